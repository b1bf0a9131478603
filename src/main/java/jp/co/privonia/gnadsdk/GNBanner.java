/*
 * Parses the ad server's JSON into a list of banners, each holding a refresh cycle, a browser type
 * and HTML sized to fill the view. fromJson updates the caller's existing GNBanner objects in
 * place, appends new ones and trims the surplus, so the list ends with one entry per ad. A
 * malformed entry throws GNAPIException, and entries before it have already been changed by then.
 */
package jp.co.privonia.gnadsdk;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GNBanner {

    private static final String KEY_CYCLE = "cycle";
    private static final String KEY_BROWSER_TYPE = "browser_type";
    private static final String KEY_JS_TAG = "js_tag";

    /**
     * 0 when the source value was 0 or negative; any other value is 15000 to 120000.
     */
    int cycle; // in milliseconds
    GNBrowserType browserType;
    String tag;

    private GNBanner(int cycle, int browserType, String tag) {

        // Clamps seconds before converting: -3 gives 0, 5 gives 15000, 60 gives 60000 and 200
        // gives 120000.
        if (cycle < 0) {
            cycle = 0;
        } else if (cycle > 0 && cycle < 15) {
            cycle = 15;
        } else if (cycle > 120) {
            cycle = 120;
        }

        this.cycle = (cycle > 0 ? cycle * 1000 : 0);
        this.browserType = GNBrowserType.fromId(browserType);
        this.tag = tag;
    }

    /**
     * The doubled percent signs become single ones after String.format, and %s receives the
     * decoded tag; the img rule stretches an image to fill the page.
     */
    private static final String HTML_FORMAT =
            "<html><head><style type=\"text/css\">" +
            "html, body{height: 100%%;} " +
            "body{padding: 0px; margin: 0px;}" +
            "img{width:100%%; height: 100%%;} " +
            "</style></head><body>%s</body></html>";


    /**
     * @param banners can be empty, banners.size() could be different with returning value.
     *
     * @return all banners retrieved
     */
    static ArrayList fromJson (String bannerData, ArrayList banners) throws GNAPIException {

        JSONArray ads;
        try {
            ads = new JSONObject(bannerData).getJSONArray("ads");
        } catch (JSONException e) {
            throw new GNAPIException(GNAPIExceptionType.INVALID_BANNER_DATA, e);
        }

        int length = ads.length();
        // An empty ads array is treated as an error, not as an empty result.
        if (length <= 0) {
            throw new GNAPIException(GNAPIExceptionType.BANNER_EMPTY);
        }

        int bannersSize = banners.size();
        for (int i = 0; i < length; ++i) {
            try {
                JSONObject ad = ads.getJSONObject(i);

                // The tag is decoded first and then passed as a format argument, so percent signs
                // inside it are not read as format codes.
                String js_tag = String.format(HTML_FORMAT, URLDecoder.decode(ad.getString(KEY_JS_TAG), "UTF-8"));
                int cycle = ad.getInt(KEY_CYCLE);
                int browserType = ad.getInt(KEY_BROWSER_TYPE);

                // Existing objects are reused at the same index, so views that hold them see the
                // new values.
                if (i < bannersSize) {
                    ((GNBanner)banners.get(i)).setGNBanner(cycle, browserType, js_tag);
                } else {
                    banners.add(new GNBanner(cycle, browserType, js_tag));
                }
            } catch (JSONException e) {
                throw new GNAPIException(GNAPIExceptionType.INVALID_BANNER_DATA, e);
            } catch (UnsupportedEncodingException e) {
                throw new GNAPIException(GNAPIExceptionType.INVALID_BANNER_DATA, e);
            }
        }

        // Removes from the end so the indices still to be removed stay valid; with 5 existing
        // banners and 3 ads, indices 4 and 3 go and the list keeps 3.
        for (int i = bannersSize; i > length; --i) {
            banners.remove(i - 1);
        }

        // The same list object that was passed in, now with exactly one entry per ad.
        return banners;
    }

    /**
     * Applies the same clamping as the constructor; both must stay in step.
     */
    private void setGNBanner(int cycle, int browserType, String tag) {
        if (cycle < 0) {
            cycle = 0;
        } else if (cycle > 0 && cycle < 15) {
            cycle = 15;
        } else if (cycle > 120) {
            cycle = 120;
        }

        this.cycle = (cycle > 0 ? cycle * 1000 : 0);
        this.browserType = GNBrowserType.fromId(browserType);
        this.tag = tag;
    }
}
