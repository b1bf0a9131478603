/*
 * Builds a 300 ms exit in which the view slides w pixels to the left while fading from half to
 * fully transparent, keeping the end state so the view stays hidden afterwards.
 */
package jp.co.privonia.gnadsdk;

import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * 左へフェードアウトしながら出ていくアニメーションです．
 *
 */
class GNAdPagerOutLeftAnim extends AnimationSet {

  /** アニメーションを作成します．
   * @param b
   */
  public GNAdPagerOutLeftAnim(boolean b, int w) {
    // b goes to AnimationSet, where it chooses whether the children share the set's interpolator.
    super(b);

    TranslateAnimation transAnim = new TranslateAnimation(0.0f, -w, 0.0f, 0.0f);
    transAnim.setFillAfter(true);
    transAnim.setFillEnabled(true);
    transAnim.setDuration(300);
    addAnimation(transAnim);

    AlphaAnimation alphaAnim = new AlphaAnimation(0.5f, 0.f);
    alphaAnim.setDuration(300);
    alphaAnim.setFillAfter(true);
    alphaAnim.setFillEnabled(true);
    addAnimation(alphaAnim);
  }

}
