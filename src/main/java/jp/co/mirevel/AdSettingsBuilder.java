/*
 * Collects limit, timeout and target through setters that return the builder for chaining;
 * AdSettings copies the fields, so unset ones stay zero or null.
 */
package jp.co.mirevel;

final class AdSettingsBuilder
{
    int      limit;
    long     timeout;
    AdTarget target;

    final AdSettingsBuilder setLimit(int limit)
    {
        this.limit = limit;
        return this;
    }

    final AdSettingsBuilder setTimeout(long timeout)
    {
        this.timeout = timeout;
        return this;
    }

    final AdSettingsBuilder setTarget(AdTarget target)
    {
        this.target = target;
        return this;
    }

}
