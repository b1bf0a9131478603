package com.ixritia.android.ads;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * Holds one ad as parsed from the server, with its images and error state. Field defaults match
 * what the reset methods restore, except errorCode, which starts at 0.
 */
public final class AdData {
	private String title = ""; //広告の見出し
	private String adType = "0";
	private String description = "";
	private String text = ""; //広告本文
	private String textColor = "#FFFFFF"; //テキスト色
	private String url = "";
	private String linkUrl = "";
	private String backgroundColor = "#FFFFFF"; //背景色
	private String borderColor = "#000000";
	private String imageUrl;
	/**
	 * Not closed here. AdImageView wraps this stream and closes the wrapper on detach, which also
	 * closes this stream.
	 */
	private InputStream inputStream; //広告画像ソース
	private int durationSeconds = 30; //広告有効時間（秒）
	private Bitmap thumbnail;
	private int showEffect = 1;
	private int errorCode = 0;
	/**
	 * Only resetWithErrorCode changes this, so it keeps 101 after errorCode is overwritten.
	 */
	private int lastErrorCode = 0;
	private String errorMessage = ""; //エラーメッセージ
	private Bitmap image; //広告画像
	private Bitmap defaultBitmap; //デフォルト画像
	private String status = ""; //取得状態

	public final String getStatus() {
		return status;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Returns the background colour; setColor and getColor both use backgroundColor.
	 */
	public final String getColor() {
		return backgroundColor;
	}

	public final void setColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * @return the errorMessage
	 */
	public final String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @param errorCode the errorCode to set
	 */
	public final void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	/**
	 * @param image the image to set
	 */
	public final void setImage(Bitmap image) {
		this.image = image;
	}
	
	/**
	 * @param inputStream the inputStream to set
	 */
	public final void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	/**
	 * @param errorMessage the errorMessage to set
	 */
	public final void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * デフォルト画像を取得します。初回呼び出し時に読み込みます。
	 * 
	 * @return デフォルト画像
	 */
	public final Bitmap getDefaultImage() {
		// The first call does a blocking network load. If that load fails the field stays null, so
		// the next call tries again.
		if (defaultBitmap == null) {
			defaultBitmap = AdUtils
					.loadBitmap("http://adpimg.ads.example/advision/images/t000_0.png");
		}
		return defaultBitmap;
	}

	/**
	 * @param durationSeconds the durationSeconds to set
	 */
	public final void setDurationSeconds(int durationSeconds) {
		this.durationSeconds = durationSeconds;
	}

	/**
	 * @param thumbnail the thumbnail to set
	 */
	public final void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * @param adType the adType to set
	 */
	public final void setAdType(String adType) {
		this.adType = adType;
	}

	/**
	 * @return the thumbnail
	 */
	public final Bitmap getThumbnail() {
		return thumbnail;
	}

	/**
	 * @param showEffect the showEffect to set
	 */
	public final void setShowEffect(int showEffect) {
		this.showEffect = showEffect;
	}

	/**
	 * @param description the description to set
	 */
	public final void setDescription(String description) {
		this.description = description;
	}

	/**
	 * errorCodeを取得します。
	 * 
	 * @return errorCode
	 */
	public final int getErrorCode() {
		return errorCode;
	}

	/**
	 * @param text the text to set
	 */
	public final void setText(String text) {
		this.text = text;
	}

	/**
	 * @return the lastErrorCode
	 */
	public final int getLastErrorCode() {
		return lastErrorCode;
	}

	/**
	 * @param url the url to set
	 */
	public final void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the title
	 */
	public final String getTitle() {
		return title;
	}

	/**
	 * @param imageUrl the imageUrl to set
	 */
	public final void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * @return the adType
	 */
	public final String getAdType() {
		return adType;
	}

	/**
	 * @param borderColor the borderColor to set
	 */
	public final void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
	}

	/**
	 * imageを取得します。
	 * 
	 * @return image
	 */
	public final Bitmap getImage() {
		return this.image;
	}

	/**
	 * @param textColor the textColor to set
	 */
	public final void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	/**
	 * @return the url
	 */
	public final String getUrl() {
		return url;
	}

	/**
	 * @param linkUrl the linkUrl to set
	 */
	public final void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	/**
	 * thumbnailBitmapを取得します。
	 * 
	 * @return thumbnailBitmap
	 */
	public final Bitmap getThumbnailBitmap() {
		return thumbnail;
	}

	/**
	 * @param title the title to set
	 */
	public final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the imageUrl
	 */
	public final String getImageUrl() {
		return imageUrl;
	}

	/**
	 * @return the inputStream
	 */
	public final InputStream getInputStream() {
		return inputStream;
	}

	/**
	 * @return the text
	 */
	public final String getText() {
		return text;
	}

	/**
	 * @return the linkUrl
	 */
	public final String getLinkUrl() {
		return linkUrl;
	}

	/**
	 * @return the borderColor
	 */
	public final String getBorderColor() {
		return borderColor;
	}

	/**
	 * @return the textColor
	 */
	public final String getTextColor() {
		return textColor;
	}

	/**
	 * @return the showEffect
	 */
	public final int getShowEffect() {
		return showEffect;
	}

	/**
	 * Converts seconds to milliseconds, so the default 30 gives 30000. Values above about
	 * 2,147,483 seconds overflow int.
	 */
	public final int getDurationMillis() {
		return durationSeconds * 1000;
	}

	/**
	 * Restores the display fields and sets errorCode to 102. Status, lastErrorCode, the images and
	 * the stream keep their values.
	 */
	public final void resetDefaults() {
		// 広告情報を初期化
		this.title = "";
		this.adType = "0";
		this.description = "";
		this.text = "";
		this.textColor = "#FFFFFF";
		this.url = "";
		this.linkUrl = "";
		this.backgroundColor = "#FFFFFF";
		this.borderColor = "#000000";
		this.errorCode = 102; // 30秒後再取得
		this.durationSeconds = 30;
		this.showEffect = 1;
	}

	/**
	 * Leaves the same fields untouched as resetDefaults and sets the same code.
	 */
	public final void resetAdState() {
		// 広告情報を初期化
		this.title = "";
		this.adType = "0";
		this.description = "";
		this.text = "";
		this.textColor = "#FFFFFF";
		this.url = "";
		this.linkUrl = "";
		this.backgroundColor = "#FFFFFF";
		this.borderColor = "#000000";
		this.errorCode = 102; // 30秒後再取得

		this.durationSeconds = 30;
		this.showEffect = 1;
	}

	/**
	 * Unlike the other resets, this uses code 101 and also records it in lastErrorCode.
	 */
	public final void resetWithErrorCode() {
		// 広告情報を初期化
		this.title = "";
		this.adType = "0";
		this.description = "";
		this.text = "";
		this.textColor = "#FFFFFF";
		this.url = "";
		this.linkUrl = "";
		this.backgroundColor = "#FFFFFF";
		this.borderColor = "#000000";
		this.errorCode = 101; // 180秒後再取得
		this.lastErrorCode = 101;
		this.durationSeconds = 30;
		this.showEffect = 1;
	}
}
