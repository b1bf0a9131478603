/*
 * Immutable snapshot of a limit, timeout and target, copied from an AdSettingsBuilder in the
 * constructor and applied to an AdRequest by writeTo.
 */
package jp.co.mirevel;

final class AdSettings
{

    private final long     timeout;
    private final int      limit;
    private final AdTarget target;

    AdSettings(AdSettingsBuilder builder)
    {
        this.timeout = builder.timeout;
        this.limit = builder.limit;
        this.target = builder.target;
    }

    final int getLimit()
    {
        return limit;
    }

    final long getTimeout()
    {
        return timeout;
    }

    public final void writeTo(AdRequest request)
    {
        // The limit is passed as the request's max width, and the target as its callback.
        request.setMaxWidth(limit).setTimeout(timeout).setCallback(target);
    }
}
