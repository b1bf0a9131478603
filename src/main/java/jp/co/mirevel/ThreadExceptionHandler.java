/*
 * Logs any throwable that ends a thread as an error through SdkRuntime's logger, with the thread's
 * name and the throwable.
 */
package jp.co.mirevel;

final class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler
{
    @Override
    public final void uncaughtException(Thread thread, Throwable t)
    {
        SdkRuntime.logger().error("AdControllerBase Thread",
                "thread uncaught exception[params]thread name:" + thread.getName(), t);
    }
}
