/*
 * Stand-ins for the classes of an outside ad SDK of which jp.co.mirevel holds a fragment. The SDK
 * can't be had and nothing in this program uses the fragment: these hold only the members that
 * the fragment calls, so that the package compiles. They do no ad work.
 */
package jp.co.mirevel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseAdView extends View {
    BaseAdView() {
        super(null);
    }

    public abstract boolean startAd();

    public abstract boolean stopAd();

    abstract void bindAd();

    abstract void unbindAd();

    public abstract String describe();
}

final class AdLog {
    static void debug(String message, Object source) {
        Log.d("mirevel", message);
    }

    static void info(String message, Object source) {
        Log.i("mirevel", message);
    }

    static void error(String message, Exception e) {
        Log.e("mirevel", message, e);
    }
}

final class SdkRuntime {
    static final Random random = new Random();
    static final AtomicInteger threadCounter = new AtomicInteger();
    static final Thread.UncaughtExceptionHandler uncaughtHandler = new ThreadExceptionHandler();
    static final ExecutorService executor = Executors.newCachedThreadPool(new SdkThreadFactory());

    static void debug(String message, Object source, String... details) {
        Log.d("mirevel", message);
    }

    static void info(String message, Object source, String... details) {
        Log.i("mirevel", message);
    }

    static SdkLogger logger() {
        return new SdkLogger();
    }
}

final class SdkLogger {
    void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}

final class AdRunState {
    AdRunState current() {
        return this;
    }

    boolean hasStarted() {
        return false;
    }

    boolean requestStop() {
        return false;
    }

    boolean requestAutoStart(BaseAdView view) {
        return false;
    }

    boolean requestClientStart(BaseAdView view) {
        return false;
    }
}

class AdFetcher {
    final AtomicBoolean reloadRequested = new AtomicBoolean();

    static void deliver(AdFetcher fetcher, AdItem item) {
    }

    void pause() {
    }

    void cleanUp() {
    }

    void bind(AdItem item) {
    }

    void release(AdRefresher refresher) {
    }

    void refresh() {
    }

    int getPartnerId() {
        return 0;
    }

    int getMediaId() {
        return 0;
    }

    int getSpotId() {
        return 0;
    }
}

abstract class AdController extends AdFetcher {
    RequestOptions requestOptions;
    final Handler handler = null;
    final AtomicReference pendingFuture = new AtomicReference();

    AdController(Context context, int maxWidth, int maxHeight, int spotId) {
    }

    abstract List buildAdvertisements();

    protected RequestStatus beginRequestAd(AdRequestCallback callback) {
        return RequestStatus.SUCCEED;
    }

    RequestStatus checkStatus() {
        return RequestStatus.ALL_READY;
    }

    SpotConfig getSpotConfig() {
        return new SpotConfig();
    }

    Object getAdSpot() {
        return null;
    }

    Context getContext() {
        return null;
    }

    void fillRequest(AdRequest request) {
    }

    AdSelection selectAd(AdRequest request, Object spot) {
        return new AdSelection();
    }

    AdSelection selectHouseAd(AdRequest request, SpotConfig config) {
        return new AdSelection();
    }

    void loadSpotInfo() throws JSONException, AdSdkException {
    }

    void onRequestFinished() {
    }
}

final class RequestOptions {
    int adCount;

    RequestOptions(int maxWidth, int maxHeight, int spotId, Handler handler) {
    }

    RequestOptions(int maxWidth, int maxHeight, int spotId, Handler handler, byte kind) {
    }
}

final class SpotConfig {
    void prepare() {
    }

    AdSettings getAdSettings() {
        return new AdSettings(new AdSettingsBuilder());
    }

    void checkInstalledApps(PackageManager manager) {
    }

    boolean isHouseAdEnabled() {
        return false;
    }

    int getHouseAdDeliverRate() {
        return 0;
    }

    boolean hasHouseAd() {
        return false;
    }
}

final class AdSelection {
    long getAdvertisementId() {
        return 0;
    }

    boolean isNotFound() {
        return true;
    }
}

final class AdContent {
    AdContent(AdRequest request) {
    }

    boolean isHouseAd() {
        return false;
    }
}

final class DeliveredAd {
    DeliveredAd(AdContent content, BrandPayloadBuilder builder) {
    }
}

final class BrandPayloadBuilder {
    static BrandPayloadBuilder create(SpotConfig config, Object spot, DeliverStatus status) {
        return new BrandPayloadBuilder();
    }
}

enum DeliverStatus {
    SUCCEED_DELIVER, SUCCEED_HOUSE_AD
}

enum RequestStatus {
    ALL_READY, SUCCEED
}

interface AdRequestCallback {
}

final class WrappedCallback {
    WrappedCallback(AdController controller, AdRequestCallback callback) {
    }
}

final class RequestTask implements Runnable {
    RequestTask(AdController controller, WrappedCallback callback) {
    }

    public void run() {
    }
}

final class AdItem {
}

final class AdClient {
    static Object fetch(int partnerId, int mediaId, int spotId, Object params) throws AdException {
        throw new AdException();
    }
}

final class FetchRequest {
    Object params() {
        return null;
    }
}

class AdException extends Exception {
}

class AdSdkException extends Exception {
}

interface AdCallback {
}

interface AdTarget extends AdCallback {
}

interface AdLayout {
}

interface AdListener {
}

interface AdFocusHandler {
}

interface AdRefresher {
}

final class ResultItem {
    JSONObject toJson() throws JSONException {
        return new JSONObject();
    }
}

final class AdCandidate {
    boolean isReady() {
        return false;
    }
}
