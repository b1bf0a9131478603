/*
 * Builds a 300 ms entrance in which the view slides from w pixels to the right back to its place
 * while fading from transparent to opaque; both animations keep their end state.
 */
package jp.co.privonia.gnadsdk;

import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * 右側から左へフェードインしながら入ってくるアニメーションです．
 *
 */
class GNAdPagerInLeftAnim extends AnimationSet {

  /**
   * アニメーションを作成します．
   * @param b
   */
  public GNAdPagerInLeftAnim(boolean b, int w) {
    // b goes to AnimationSet, where it chooses whether the children share the set's interpolator.
    super(b);

    TranslateAnimation transAnim = new TranslateAnimation(w, 0.0f, 0.0f, 0.0f);
    transAnim.setFillAfter(true);
    transAnim.setFillEnabled(true);
    transAnim.setDuration(300);
    addAnimation(transAnim);

    AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
    alphaAnim.setDuration(300);
    alphaAnim.setFillAfter(true);
    alphaAnim.setFillEnabled(true);
    addAnimation(alphaAnim);
  }

}
