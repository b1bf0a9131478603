package jp.co.privonia.gnadsdk;

import java.util.ArrayList;

/**
 * バナーの取得完了のイベントを扱うコールバックのインターフェイスです．<br/>
 * <i>loadFinished</i> : バナーが取得されたタイミングで発生します．<br/>
 * <i>loadFailed</i> : バナーデータが取得できなかったタイミングで発生します．<br/>
 *
 */
interface GNAdLoadEventListener {
  /**
   * バナーが取得されたタイミングで発生します．
   * @param banners 取得したバナー
   */
  void loadFinished(ArrayList banners);

  /**
   * バナーデータが取得できなかったタイミングで発生します．
   */
  void loadFailed();
}
