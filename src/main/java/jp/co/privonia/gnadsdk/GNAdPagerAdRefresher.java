/*
 * Runnable posted by the loop timer that asks the pager to refresh and logs only when a refresh
 * actually started.
 */
package jp.co.privonia.gnadsdk;

class GNAdPagerAdRefresher implements Runnable {
  final GNAdPager pager;

  GNAdPagerAdRefresher(GNAdPager pager) {
    this.pager = pager;
  }

  @Override
  public void run() {
    if (pager.refreshAd()) {
      pager.log.i("GNAdPager", "Banner automatically refreshing.");
    }
  }
}
