/*
 * Runnable that performs the pager's view switch on the handler's thread.
 */
package jp.co.privonia.gnadsdk;

class GNAdPagerSwitcher implements Runnable {
  final GNAdPager pager;

  GNAdPagerSwitcher(GNAdPager pager) {
    this.pager = pager;
  }

  @Override
  public void run() {
    pager.switchNextView();
  }

}
