/*
 * Controller that starts ad requests asynchronously with an ad count. beginRequestAd copies
 * adCount into the request options, wraps the caller's callback, checks readiness and, when
 * everything is ready, submits a RequestTask to the shared SDK executor and stores its Future in
 * pendingFuture. buildAdvertisements prepares the spot config and returns an empty list.
 */
package jp.co.mirevel;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

final class MixedAdFetcher extends AdController
{
    int adCount;

    MixedAdFetcher(Context context, int maxWidth, int maxHeight, int spotId)
    {
        super(context, maxWidth, maxHeight, spotId);
        this.requestOptions = new RequestOptions(maxWidth, maxHeight, spotId, this.handler, (byte) 0);
        this.adCount = 0;
    }

    private void replaceWithHouseAd(AdRequest request, AdSelection adResult, SpotConfig spotConfig){
        // A null or not-found selection is replaced by a house-ad selection only when the spot
        // config has a house ad; the log reports 0 as the source id.
        if((adResult == null || adResult.isNotFound()) && spotConfig.hasHouseAd()){
            adResult = selectHouseAd(request, spotConfig);
            SdkRuntime.info("changed it into house ad from not found ad", this, ", sourceAdvertisementId:" , String.valueOf(0),
                    ", houseAdvertisementId:" , String.valueOf(adResult.getAdvertisementId()));
        }
    }

    @Override
    protected final RequestStatus beginRequestAd(AdRequestCallback callback)
    {
        try
        {
            // adCount is copied on every call, so a change to the field takes effect on the next
            // request.
            this.requestOptions.adCount = this.adCount;
            WrappedCallback c = new WrappedCallback(this, callback);
            // Any status other than ALL_READY goes back to the caller before any work is
            // submitted.
            RequestStatus resultCode = checkStatus();
            if (resultCode != RequestStatus.ALL_READY)
            {
                return resultCode;
            }
            SdkRuntime.info("beginRequestAd -> start execute async", this);
            Future future = SdkRuntime.executor.submit(new RequestTask(this, c));
            this.pendingFuture.set(future);
        }
        catch (RejectedExecutionException ree)
        {
        }
        return RequestStatus.SUCCEED;
    }

    @Override
    final List buildAdvertisements()
    {
        List<DeliveredAd> results = new ArrayList<DeliveredAd>();
        SpotConfig spotConfig = getSpotConfig();
        spotConfig.prepare();
        return results;
    }
}
