package com.ixritia.android.ads;

import android.graphics.Bitmap;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the ad server's JSON into an AdData. Images and the GIF stream are fetched synchronously,
 * so it must run off the UI thread.
 */
public final class AdJsonParser {
    private AdData result;
    private JSONObject json;
    
	public final AdData parseAd(String json) {
		try {
			this.result = new AdData();

			// An empty body from httpGet yields an AdData marked empty, not a parse error.
			if ("".equals(json)) {
				result.resetWithErrorCode();
				return this.result;
			}
			

			this.json = new JSONObject(json);
			this.result.setAdType(JsonUtils.getString(this.json, "Type"));
			// A missing or non-numeric Type throws NumberFormatException, handled like a parse error.
			int adtype = Integer.valueOf(this.result.getAdType());
			String suffix = "";

			switch (adtype) {
			case 0:
				String iconURL = JsonUtils.getString(this.json, "Icon");
				this.result.setImageUrl(iconURL);
				Bitmap bannerBitmap = AdUtils
						.loadBitmap(iconURL);
				this.result.setThumbnail(bannerBitmap);
				this.result.setText(JsonUtils.getString(this.json, "Text0"));
				// Uses getString directly, so a missing TextColor throws JSONException and ends in
				// setParseFailed.
				this.result.setTextColor("#" + this.json.getString("TextColor"));
				this.result.getDefaultImage();
				break;
			case 1:
				suffix = JsonUtils.getString(this.json, "ImgType");
				// The GIF stream is left open for GifView to read. A failure to open it is only
				// logged.
				if (suffix.equals("gif")) {
					this.result.setImageUrl(JsonUtils.getString(this.json, "ImgUrl"));

					try {
						HttpURLConnection connection = (HttpURLConnection) new URL(
								this.result.getImageUrl()).openConnection();
						connection.setDoInput(true);
						connection.connect();
						this.result.setInputStream(connection.getInputStream());
					} catch (Exception e) {
						e.printStackTrace();
						AdLog.log("AdVision_SDK",
								"JsonResolve_Exception:ADTYPE_BANNER");
					}
				} else {
					this.result.setImageUrl(JsonUtils.getString(this.json, "ImgUrl"));
					this.result.setImage(AdUtils.loadBitmap(this.result
							.getImageUrl()));

					if (this.result.getImage() != null)
						break;
					this.result.resetAdState();
					// A static image that fails to load returns null rather than a marked AdData.
					return null;
				}

				break;
			default:
				break;
			}

			// Negative types are status codes. -2 and -3 both end as code -3 with type "3".
			if (adtype == -1) {
				this.result.setErrorCode(-1);
			} else if (adtype == -3) {

				this.result.setErrorCode(-3);
				this.result.setErrorMessage("No own ads!!!");
				this.result.setAdType("3");

			} else if (adtype == -2) {

				this.result.setErrorMessage("No ads!!!");
				this.result.setErrorCode(-3);
				this.result.setAdType("3");

			} else {
				if (suffix.equals("gif")) {
					this.result.setAdType("2");
				}

				this.result.setColor("#" + JsonUtils.getString(this.json, "Color"));
				this.result.setUrl(JsonUtils
						.getString(this.json, "Url"));
				// Display time defaults to 30 and the show effect to 1 (fade) when absent.
				this.result.setDurationSeconds(JsonUtils.getInt(this.json, "Time",
						30));
				this.result.setShowEffect(JsonUtils.getInt(this.json, "ShowEffect",
						1));
				this.result.setErrorCode(3);
			}

			this.result.setStatus("ok");

		} catch (JSONException e) {
			this.result.resetDefaults();
			e.printStackTrace();
			AdLog.log("AdVision_SDK", "JSONException:JsonResolve");
		} catch (NumberFormatException e) {
			this.result.resetDefaults();
			e.printStackTrace();
		}
		return this.result;
	}
}
