/*
 * Fixed set of banner width and height pairs; fromValue maps a pair back to its constant by
 * scanning every value and falls back to W320H50 when none matches.
 */
package jp.co.privonia.gnadsdk;

/**
 * 広告SAPIで取得するバナーのサイズを指定します．
 *
 */
public enum GNAdSize {
  W320H50(320, 50),
  W320H48(320, 48),
  W300H250(300,250),
  W728H90(728, 90),
  W460H60(468, 60),
  W120H600(120, 600),
  W160H600(160, 600),
  W320H100(320, 100);

  public final int w;
  public final int h;

  private GNAdSize(int width, int height) {
    w = width;
    h = height;
  }

  /**
   * @param width バナーの幅
   * @param height バナーの高さ
   * @return width x heightで定義されているGNAdSizeの値を返します．<br/>
   * <br/>
   * 未定義の場合は320x50を返します．<br/>
   */
  public static GNAdSize fromValue(int width, int height) {
    // For example, fromValue(300, 250) returns W300H250, while an unlisted pair such as 100x100
    // keeps this default.
    GNAdSize value = W320H50;
    for (GNAdSize type : GNAdSize.values()) {
      if ((type.getWidth() == width) && (type.getHeight() == height)) {
        value = type;
      }
    }
    return value;
  }

  final int getHeight() {
    return h;
  }

  final int getWidth() {
    return w;
  }
}
