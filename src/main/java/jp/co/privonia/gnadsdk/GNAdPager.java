/*
 * Shows banners in a ViewSwitcher with two GNAdWebView instances that take turns: one stays
 * visible while the other loads the next banner. renderAd picks the next slot, loads the first
 * banner into it, and either shows it at once (first time) or schedules switchNextView, which
 * brings it forward and removes the old view. One Timer repeatedly triggers refreshAd and the
 * other delays the switch; both post to Handlers, so view work runs on the thread that built the
 * pager. bAdSwitching blocks renders and refreshes while a switch is pending.
 */
package jp.co.privonia.gnadsdk;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.Timer;

/**
 * ローテーション可能なバナーのViewクラスです．Viewの2枚持ちで実装しています．
 *
 **/
class GNAdPager extends ViewSwitcher {

  private ArrayList banners;
  private GNAdWebView[] pager;
  /**
   * Starts at -1 so that the first renderAd lands on slot 0.
   */
  private int currentPosition = -1;
  private int loadingPosition = 0;

  private boolean isScrollable = true;

  /**
   * Milliseconds between automatic refreshes; replaced by the banner's cycle, and set to 0 when
   * rotation is off.
   */
  private int loopCycle = 30 * 1000;
  private boolean isPaused = false;
  private Timer timer = null;
  private Timer timerSwitch = null;
  private boolean bAdSwitching = false;

  final GNAdLogger log;

  private static final String TAG = "GNAdPager";

  private final GNAdSize size;
  private final GNAdView adView;
  private final GNAdWebView.GNAdWebViewEventListener listener;

  GNAdPager(Context context, GNAdLogger log, GNAdWebView.GNAdWebViewEventListener listener,
      GNAdSize size, GNAdView adView) {
    super(context);

    this.log = log;
    this.listener = listener;
    this.size = size;
    this.adView = adView;

    pager = new GNAdWebView[2];
  }

  private boolean setCurrentItem(final int position, GNAdPagerAnimType anime) {
    // Set first so that renderAd and refreshAd ignore calls until the switch completes.
    bAdSwitching = true;

    // Alternates between the two slots: positions 0, 1, 2 map to slots 0, 1, 0.
    loadingPosition = position % 2;

    if (pager[loadingPosition] == null) {
      // Each slot's view is created once and reused afterwards; only the first banner in the list
      // is displayed.
      pager[loadingPosition] = new GNAdWebView(getContext(), log, size,
          (GNBanner) banners.get(0), listener, this);
      pager[loadingPosition].setEnableHitTest(false);
      pager[loadingPosition].setShowedFlag(false);
      pager[loadingPosition].loadData();
    }
    else {
      pager[loadingPosition].setBanner((GNBanner) banners.get(0));
      pager[loadingPosition].setEnableHitTest(false);
      pager[loadingPosition].setShowedFlag(false);
      pager[loadingPosition].loadData();
    }
    currentPosition = loadingPosition;

    // With no child yet, the view is shown straight away and no switch is scheduled.
    if (super.getChildCount() <= 0) {
      super.addView(pager[loadingPosition]);
      pager[loadingPosition].setShowedFlag(true);
      bAdSwitching = false;
    } else {
      // Otherwise the switch happens after 5000 ms unless prepareShowView reschedules it.
      setSwitchViewTimer(5000);
    }

    return true;
  }

  protected boolean isLoaded() {
    return (banners != null);
  }

  @Override
  public boolean performClick() {
    View v = getChildAt(0);
    v.performClick();
    return true;
  }

  /**
   * 出力の準備が終わった後、2秒待ってからスイッチングを実行
   */
  protected void prepareShowView() {
    // Replaces any pending switch timer, so the switch now happens 2000 ms from this call.
    setSwitchViewTimer(2000);
  }

  protected boolean refreshAd() {
    boolean isAdRefresh = false;
    // Refreshes only while rotation is on, not paused and no switch is pending; the pending load
    // and switch timer are cancelled before the GNAdView is asked for new banners.
    if (isScrollable && !isPaused) {
      if (!bAdSwitching) {
        stopLoadingAd();
        adView.startLoadNewAd();
        isAdRefresh = true;
      }
    }
    return isAdRefresh;
  }

  protected void renderAd(ArrayList banners) {
    // A render that arrives during a switch is dropped entirely.
    if (!bAdSwitching) {
      // The first banner's cycle drives rotation: 60000 restarts the loop at 60 s intervals, an
      // unchanged value leaves the running timer alone, and 0 or less stops it.
      int banner_cycle = ((GNBanner) banners.get(0)).cycle;
      if (banner_cycle > 0) {
        isScrollable = true;

        if (loopCycle != banner_cycle) {
          loopCycle = banner_cycle;
          startLoop();
        }
      } else {
        isScrollable = false;
        stopLoop();
        loopCycle = 0;
      }

      this.banners = banners;
      setCurrentItem(currentPosition + 1, GNAdPagerAnimType.None);
    }
  }

  protected void setLoopCycle(int _loopCycle) {
    loopCycle = _loopCycle;
  }

  /**
   * Pauseフラグを設定します。
   */
  protected void setPause(boolean _is_paused) {
    isPaused = _is_paused;
  }

  protected void setSwitchViewTimer(int loadInterval) {
    if (timerSwitch != null) {
      timerSwitch.cancel();
      timerSwitch.purge();
    } 
    // The task only posts to handlerSwitch, so the views are touched on the handler's thread and
    // not on the timer thread.
    timerSwitch = new Timer(false);
    timerSwitch.schedule(new GNAdPagerSwitchTask(this), loadInterval);
  }

  protected void startLoop() {
    if (isScrollable) {
      if (timer != null) {
        timer.cancel();
        timer.purge();
      }
      timer = new Timer(false);
      // The first refresh comes after one full cycle and then one per cycle; with 30000 that is at
      // 30 s, 60 s and so on.
      timer.schedule(new GNAdPagerLoopTask(this), loopCycle, loopCycle);
    }
  }

  protected void stopLoadingAd() {
    if (pager[loadingPosition] != null) {
      pager[loadingPosition].stopLoading();
    }
    if (timerSwitch != null) {
      timerSwitch.cancel();
      timerSwitch.purge();
    }
  }

  protected void stopLoop() {
    if (timer != null) {
      timer.cancel();
      timer.purge();
    }
  }

  protected void switchNextView() {

    log.i(TAG, "Banner swithing.");

    if (timerSwitch != null) {
      timerSwitch.cancel();
      timerSwitch.purge();
    }

    // Trace: children [A] with B loaded in slot 1; B is added to give [A,B], showNext shows B,
    // then A at index 0 is removed, leaving [B] for the next round.
    if (super.getChildCount() < 2) {
      //まだ２枚揃ってなければviewを足す
      super.addView(pager[loadingPosition]);
    }
    super.showNext();

    if (pager[loadingPosition] != null) {
      pager[loadingPosition].setShowedFlag(true);
    }

    if (super.getChildCount() > 1) {
      //二枚以上あるなら広告切り替え
      super.removeViewAt(0);
    }

    bAdSwitching = false;
  }

  /**
   * Field initializers run before the constructor body, so these Handlers bind to the constructing
   * thread's Looper, and the runnables hold this pager.
   */
  final Handler handlerSwitch = new Handler();
  GNAdPagerSwitcher switcher = new GNAdPagerSwitcher(this);
  GNAdPagerAdRefresher refresher = new GNAdPagerAdRefresher(this);
  final Handler handler = new Handler();
}
