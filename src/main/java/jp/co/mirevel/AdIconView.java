/*
 * Drives an icon ad's loader from the view's window events and from client calls. Attach, focus
 * gain and VISIBLE ask the run state for an automatic start, and if it agrees the start runnable
 * is scheduled 750 ms later. Detach, focus loss and the other visibility values ask it for a stop,
 * which pauses and cleans up the loader. Client startAd schedules the start with no delay, and
 * every callback logs exceptions rather than throwing them.
 */
package jp.co.mirevel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class AdIconView extends BaseAdView
{

    /**
     * Removing before posting leaves one pending start, delayed by the latest l. The reload flag
     * is set only if the run state reports it has not started, and only while the flag is false. A
     * mixed fetcher also gets the sequence value as its ad count.
     */
    private void startDelayed(long l)
    {
        running.set(false);
        if(!stateMachine.current().hasStarted())
        {
            adLoader.reloadRequested.compareAndSet(false, true);
        }
        if((adLoader instanceof MixedAdFetcher))
        {
            ((MixedAdFetcher)adLoader).adCount = sequence;
        }
        handler.removeCallbacks(startRunnable);
        handler.postDelayed(startRunnable, l);
    }

    /**
     * Returns false and touches nothing when the run state refuses the stop; the lifecycle callers
     * ignore the result.
     */
    private boolean stopIfRunning()
    {
        if(!stateMachine.current().requestStop())
        {
            AdLog.debug("cancel adview stop for run state", this);
            return false;
        } else
        {
            stopRunning();
            return true;
        }
    }

    /**
     * Removing startRunnable keeps a start scheduled earlier from running after this stop.
     */
    private void stopRunning()
    {
        running.set(true);
        adLoader.pause();
        handler.removeCallbacks(startRunnable);
        adLoader.cleanUp();
    }

    /**
     * Several events in quick succession, such as attach then focus, yield one start 750 ms after
     * the last, because startDelayed replaces the pending one.
     */
    private boolean startWhenVisible()
    {
        if(!stateMachine.current().requestAutoStart(this))
        {
            AdLog.debug("cancel adview start for run state", this);
            return false;
        } else
        {
            startDelayed(750L);
            return true;
        }
    }

    @Override
    public final boolean startAd()
    {
        AdLog.info("start adview by client called", this);
        try
        {
            if(stateMachine.current().requestClientStart(this))
            {
                startDelayed(0L);
                return true;
            }
            AdLog.debug("cancel adview start for run state", this);
        }
        catch(Exception exception)
        {
            AdLog.error("(IM)AdIconView:", exception);
            return false;
        }
        return false;
    }

    /**
     * Unlike stopIfRunning, this skips the run-state check and always stops; it returns false only
     * when an exception is thrown.
     */
    @Override
    public final boolean stopAd()
    {
        AdLog.info("stop adview by client called", this);
        try
        {
            stateMachine.current();
            stopRunning();
            return true;
        }
        catch(Exception exception)
        {
            AdLog.error("(IM)AdIconView:", exception);
        }
        return false;
    }

    /**
     * The previous refresher is released before binding; with no current ad nothing happens, not
     * even the release.
     */
    @Override
    final void bindAd()
    {
        AdItem ad1 = (AdItem)currentAd.get();
        if(ad1 != null)
        {
            unbindAd();
            adLoader.bind(ad1);
        }
    }

    @Override
    final void unbindAd()
    {
        if(refresher != null)
        {
            adLoader.release(refresher);
        }
    }

    private AdFocusHandler focusTarget;
    private int sequence;
    private BroadcastReceiver connectivityReceiver;
    private Runnable startRunnable;
    private AtomicReference currentAd;
    /**
     * Set to false when a start is scheduled and to true when the loader is stopped.
     */
    private AtomicBoolean running;
    /**
     * Queues startRunnable; startDelayed replaces the pending copy and stopRunning removes it.
     */
    private Handler handler;
    private AdRefresher refresher;
    private BroadcastReceiver screenReceiver;
    private AdRunState stateMachine;
    private AdFetcher adLoader;
    private Context context;
    private static final boolean ENABLED = true;

    /**
     * Log context string: it begins with a comma, then gives the loader ids and the run state.
     */
    @Override
    public final String describe()
    {
        return (new StringBuilder()).append(",partnerId:").append(adLoader.getPartnerId()).append(",mediaId:").append(adLoader.getMediaId()).append(",spotId:").append(adLoader.getSpotId()).append(",").append("run state:").append(stateMachine.current().toString()).toString();
    }

    /**
     * The receivers registered here are unregistered in onDetachedFromWindow.
     */
    @Override
    protected final void onAttachedToWindow()
    {
        try
        {
            super.onAttachedToWindow();
            IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction("android.intent.action.SCREEN_ON");
            screenFilter.addAction("android.intent.action.SCREEN_OFF");
            context.registerReceiver(screenReceiver, screenFilter);
            IntentFilter connectivityFilter = new IntentFilter();
            connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(connectivityReceiver, connectivityFilter);
            AdLog.debug("prepare view by onAttachedToWindow", this);
            startWhenVisible();
        }
        catch(Exception exception)
        {
            AdLog.error("(IM)AdIconView:", exception);
        }
    }

    /**
     * If unregistering throws, the stop and cleanup below are skipped and the exception is only
     * logged. Otherwise the loader is cleaned up even when the run state refused the stop.
     */
    @Override
    protected final void onDetachedFromWindow()
    {
        try
        {
            super.onDetachedFromWindow();
            context.unregisterReceiver(screenReceiver);
            context.unregisterReceiver(connectivityReceiver);
            stopIfRunning();
            AdLog.debug("clearn up view by onDetachedFromWindow", this);
            adLoader.cleanUp();
        }
        catch(Exception exception)
        {
            AdLog.error("(IM)AdIconView:", exception);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean flag)
    {
        try
        {
            super.onWindowFocusChanged(flag);
            if(flag)
            {
                AdLog.debug("adview start window focus true", this);
                startWhenVisible();
            } else
            {
                AdLog.debug("adview stop window focus false", this);
                stopIfRunning();
            }
        }
        catch(Exception exception)
        {
            AdLog.error("(IM)AdIconView:", exception);
        }
    }

    @Override
    protected final void onWindowVisibilityChanged(int i)
    {
        try
        {
        // Only VISIBLE starts the ad, and every other value stops it.
        switch (i) {
            default:
                stopIfRunning();
                break;
            case View.GONE:
                AdLog.debug("adview stop for gone", this);
                stopIfRunning();
                break;
            case View.INVISIBLE:
                AdLog.debug("adview stop for invisible", this);
                stopIfRunning();
                break;
            case View.VISIBLE:
                AdLog.debug("adview start for visible", this);
                startWhenVisible();
                break;
        }
        }
        catch(Exception exception)
        {
            AdLog.error("(IM)AdIconView:", exception);
        }
    }

    protected AdIconView() {}
}
