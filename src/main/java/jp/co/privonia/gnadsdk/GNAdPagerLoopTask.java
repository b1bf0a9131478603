/*
 * TimerTask run on the loop timer's thread that hands the refresh to the pager's Handler.
 */
package jp.co.privonia.gnadsdk;

import java.util.TimerTask;

class GNAdPagerLoopTask extends TimerTask {
  final GNAdPager pager;

  GNAdPagerLoopTask(GNAdPager pager) {
    this.pager = pager;
  }

  @Override
  public void run() {
    pager.handler.post(pager.refresher);
  }

}
