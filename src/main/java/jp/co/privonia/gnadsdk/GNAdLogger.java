package jp.co.privonia.gnadsdk;

import android.util.Log;

/**
 * 広告SDKのログ出力用のクラスです．<br/>
 * ログの出力レベルは，android.util.Logの定数を利用しています．<br/>
 */
public class GNAdLogger {

  private static final String TAG = "GNAdSDK";
  private final String tag;

  private int level;

  /**
   * ログレベルinfo
   */
  public static final int INFO = Log.INFO;

  /**
   * ログレベルwarning
   */
  public static final int WARN = Log.WARN;

  /**
   * ログ出力しない事を意味する定数です．
   */
  public static final int NONE = Integer.MAX_VALUE;

  public GNAdLogger(String tag, int level) {
    super();
    this.tag = tag;
    this.level = level;
  }

  public GNAdLogger(GNAdLogger log) {
    this(log.tag, log.level);
  }

  private int println(int level, String tag, String msg) {
    // Messages below the threshold are dropped and return -1. NONE (Integer.MAX_VALUE) is above
    // every Android level, so it silences all output.
    if (level >= this.level) {
      String ls = "[" +tag +"] " +msg;
      // All output uses the fixed GNAdSDK tag, with the category as a prefix, e.g. "[GNAdLoader]
      // msg".
      return Log.println(level, TAG, ls);
    } else return -1;
  }

  /**
   * @return ログレベルを取得
   */
  public int getPriority() {
    return level;
  }

  /**
   * infoログを出力します．<br/>
   *
   * @param msg  ログの内容
   * @param category ログに出るカテゴリ(クラス名とか)
   */
  public int i(String category, String msg) {
    return println(Log.INFO, category, msg);
  }

  /**
   * ログレベルを設定します．LogCatに出力したいログの
   * 基準値となります．
   *
   * @param level ログレベル．Log.DEBUGとか．
   */
  public int setPriority(int level) {
    this.level = level;
    return level;
  }

  /**
   * warningログを出力します．<br/>
   *
   * @param msg  ログの内容
   * @param category ログに出るカテゴリ(クラス名とか)
   */
  public int w(String category, String msg) {
    return println(Log.WARN, category, msg);
  }

  /**
   * warningログをスタックトレース付きで出力します．カテゴリにはこのロガーのタグが使われます．<br/>
   *
   * @param msg  ログの内容
   * @param category 使用されません
   * @param th Exception
   */
  public int w(String category, String msg, Throwable th) {
    // The category argument is not used; this logger's tag is used instead. The stack trace is
    // appended directly after msg.
    return println(Log.WARN, tag, msg + android.util.Log.getStackTraceString(th));
  }
}
