/*
 * Creates threads named with an incrementing counter shared through SdkRuntime and installs
 * SdkRuntime's uncaught-exception handler on each one.
 */
package jp.co.mirevel;

import java.util.concurrent.ThreadFactory;

final class SdkThreadFactory implements ThreadFactory
{
    @Override
    public final Thread newThread(Runnable r)
    {
        Thread result = new Thread(r, "i-mobile SDK #" + SdkRuntime.threadCounter.incrementAndGet());
        result.setUncaughtExceptionHandler(SdkRuntime.uncaughtHandler);
        return result;
    }
}
