/*
 * Wraps one fetch as a Callable so it can run on an executor. It passes the fetcher's partner,
 * media and spot ids plus the request parameters to AdClient.fetch, returns that result, and lets
 * AdException reach whoever calls call().
 */
package jp.co.mirevel;

import java.util.concurrent.Callable;

final class FetchTask
    implements Callable
{
    @Override
    public final Object call() throws AdException
    {
        return AdClient.fetch(manager.getPartnerId(),manager.getMediaId(),manager.getSpotId(), request.params());
    }

    FetchTask(AdFetcher fetcher, FetchRequest cqueue)
    {
        manager = fetcher;
        request = cqueue;
    }

    AdFetcher manager;
    FetchRequest request;
}
