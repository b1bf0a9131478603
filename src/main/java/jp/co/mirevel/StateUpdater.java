/*
 * When run, first refreshes the fetcher and then delivers the given ad through AdFetcher.deliver,
 * in that order.
 */
package jp.co.mirevel;

final class StateUpdater
    implements Runnable
{
    @Override
    public final void run()
    {
        manager.refresh();
        AdFetcher.deliver(manager, ad);
    }

    StateUpdater(AdFetcher fetcher, AdItem ad)
    {
        manager = fetcher;
        this.ad = ad;
    }

    final AdFetcher manager;
    private final AdItem ad;
}
