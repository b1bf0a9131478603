/*
 * Runnable that, when run, calls onRequestFinished on its owning controller on whichever thread
 * executes it.
 */
package jp.co.mirevel;

final class TaskRunnable implements Runnable
{
    final         AdController        owner;
    private final BrandPayloadBuilder callback;

    TaskRunnable(AdController controller, BrandPayloadBuilder callback)
    {
        this.owner = controller;
        this.callback = callback;
    }

    @Override
    public final void run()
    {
        owner.onRequestFinished();
    }
}
