/*
 * TimerTask that moves the delayed switch from the timer thread onto the pager's switch Handler.
 */
package jp.co.privonia.gnadsdk;

import java.util.TimerTask;

class GNAdPagerSwitchTask extends TimerTask {
  final GNAdPager pager;

  GNAdPagerSwitchTask(GNAdPager pager) {
    this.pager = pager;
  }

  @Override
  public void run() {
    pager.handlerSwitch.post(pager.switcher);
  }

}
