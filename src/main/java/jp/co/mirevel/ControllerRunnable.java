/*
 * Runs the owning controller's loadSpotInfo on whatever thread executes this runnable, catching
 * JSON and SDK exceptions and logging them through SdkRuntime.debug with the controller so they do
 * not propagate out of run.
 */
package jp.co.mirevel;

import org.json.JSONException;

final class ControllerRunnable implements Runnable
{
    final AdController owner;

    ControllerRunnable(AdController controller)
    {
        this.owner = controller;
    }

    @Override
    public final void run()
    {
        try
        {
            owner.loadSpotInfo();
        }
        catch (JSONException e)
        {
            SdkRuntime.debug("Unknown error", owner, "ex:", e.toString());
        }
        catch (AdSdkException e)
        {
            SdkRuntime.debug("Unknown error", owner, "ex:", e.toString());
        }
    }
}
