/*
 * Fetches one advertisement for a spot, choosing between a regular ad and the spot's house ad.
 * buildAdvertisements prepares the spot config, fills an AdRequest from the controller and then
 * from the ad settings, and refreshes installed-app info. It then picks the source: the regular
 * selection when house ads are off, otherwise a random draw against the house-ad deliver rate,
 * with a house-ad fallback when the regular selection reports not found. The request is wrapped in
 * an AdContent and returned as a single DeliveredAd whose status records whether a house ad was
 * used.
 */
package jp.co.mirevel;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

final class HouseAdFetcher extends AdController
{

    HouseAdFetcher(Context context, int maxWidth, int maxHeight, int spotId)
    {
        super(context, maxWidth, maxHeight, spotId);
        // Replaces requestOptions after the base constructor has run, passing the controller's
        // handler.
        this.requestOptions = new RequestOptions(maxWidth, maxHeight, spotId, this.handler);
    }

    @Override
    final List buildAdvertisements()
    {
        // prepare runs before any settings or house-ad values are read from the config below.
        getSpotConfig().prepare();
        AdRequest request = new AdRequest();
        AdSettings adSettings = getSpotConfig().getAdSettings();
        fillRequest(request);
        adSettings.writeTo(request);
        SpotConfig spotConfig = getSpotConfig();
        Context context = getContext();
        // When getContext returns null the installed-app check is skipped and selection continues
        // with whatever the config already holds.
        if(context == null){
            SdkRuntime.debug("removed week ref", this, "type:", "buildAdv");
        }
        else{
            spotConfig.checkInstalledApps(context.getPackageManager());
        }

        // With house ads disabled, the regular selection is used as is, with no house-ad fallback
        // even when nothing is found.
        if (!spotConfig.isHouseAdEnabled())
        {
            selectAd(request, getAdSpot());
        }
        else
        {
            // A rate of zero or less skips the random draw; the else branch below still falls back
            // to a house ad when the regular selection finds nothing.
            if (spotConfig.getHouseAdDeliverRate() > 0)
            {
                // nextInt(100) + 1 draws 1 to 100, so a deliver rate of 30 takes the house ad when
                // the draw is 1 to 30, 30 of 100 cases; a rate of 100 or more passes every draw.
                int probability = SdkRuntime.random.nextInt(100) + 1;
                int deliverRate = spotConfig.getHouseAdDeliverRate();
                SdkRuntime.debug("house ad probability ", this, ", houseAd deliverRage:" , String.valueOf(deliverRate), ", probability:" , String.valueOf(probability));

                // A missed draw, or a spot with no house ad, goes to the regular selection, which
                // can still fall back to a house ad when it finds nothing.
                if (deliverRate >= probability && spotConfig.hasHouseAd())
                {
                    // 指定された確率の場合のみ、自社広告を使う
                    AdSelection adResult = selectHouseAd(request, spotConfig);
                    SdkRuntime.info("select house ad", this, ", advertisementId:" , String.valueOf(adResult.getAdvertisementId()));
                }
                else
                {
                    AdSelection adResult = selectAd(request, getAdSpot());
                    if(adResult.isNotFound() && spotConfig.hasHouseAd()){
                        AdSelection houseAdResult = selectHouseAd(request, spotConfig);
                        SdkRuntime.info("changed it into house ad from not found ad", this, ", sourceAdvertisementId:" , String.valueOf(adResult.getAdvertisementId()),
                                ", houseAdvertisementId:" , String.valueOf(houseAdResult.getAdvertisementId()));
                    }
                }
            }
            else
            {
                AdSelection adResult = selectAd(request, getAdSpot());
                if(adResult.isNotFound() && spotConfig.hasHouseAd()){
                    AdSelection houseAdResult = selectHouseAd(request, spotConfig);
                    SdkRuntime.info("changed it into house ad from not found ad", this, ", sourceAdvertisementId:" , String.valueOf(adResult.getAdvertisementId()),
                            ", houseAdvertisementId:" , String.valueOf(houseAdResult.getAdvertisementId()));
                }
            }
        }

        // AdContent is built from request alone, so the selections above shape the result only
        // through request; its isHouseAd then chooses SUCCEED_HOUSE_AD or SUCCEED_DELIVER for the
        // payload.
        AdContent controller = new AdContent(request);

        List<DeliveredAd> results = new ArrayList<DeliveredAd>();
        BrandPayloadBuilder brandPayloadBuilder = BrandPayloadBuilder.create(getSpotConfig(), getAdSpot(), controller.isHouseAd() ? DeliverStatus.SUCCEED_HOUSE_AD : DeliverStatus.SUCCEED_DELIVER);
        results.add(new DeliveredAd(controller, brandPayloadBuilder));

        return results;
    }
}
