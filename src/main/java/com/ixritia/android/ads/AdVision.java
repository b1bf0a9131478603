/*
 * A ViewAnimator that shows one ad at a time and is driven through its package-private fields and
 * static helpers. When the window becomes visible, the view clears its state and starts a Timer
 * that runs SendMessageTask every second. When the window is hidden, or the view detaches,
 * stopAllTask cancels everything, hides the view and drops its children. showAdContent turns the
 * AdData held by adInfoHolder into a child view with an in/out animation, and keeps only the
 * newest child. A touch hides the banner and, when a network is connected, starts
 * ClickEffectParser on the ad link. runAdAction performs an action from the stored strings and
 * frees clickState.
 */
package com.ixritia.android.ads;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class AdVision extends ViewAnimator {
	String adId = "";

    /**
     * Built anew on each visible window change, because a cancelled java.util.Timer cannot
     * schedule again; only stopAllTask cancels it.
     */
    private Timer refreshTimer;
	String logTag = "AdVision_SDK";


	boolean isRunning = false;

	int windowVisibility;
	
	int visibilityState;
	
	TimerTask refreshTask;

	AdVisionListener adListener;

	int clickEffect;

	/**
	 * Arguments for runAdAction, by action type: adUrl for 1, downloadUrl for 2, the three email
	 * fields for 3, and so on up to videoUrl and targetUrl for 8.
	 */
	String adUrl;
	String downloadUrl;
	String emailAddress;
	String emailTitle;
	String emailContent;
	String telNumber;
	String searchKey;
	String mapAddress;
	String smsPhone;
	String smsContent;
	String videoUrl;
	String targetUrl;

	/**
	 * All six are cancelled by cancelTasks and stopAllTask, and set to null when the window turns
	 * visible, so each visible cycle starts with none.
	 */
	CountDownTimer restartCountDown;
	CountDownTimer refetchCountDown;
	CountDownTimer retryCountDown;
	CountDownTimer displayCountDown;
	CountDownTimer phaseCountDown;
	CountDownTimer phaseResetCountDown;

	Context context;

    /**
     * Holds the AdData that showAdContent and showDefaultAd read; it must be set before either
     * runs, because both dereference it directly.
     */
    AdFetchTask adInfoHolder;

    AdBannerView bannerView;
    private GradientBannerView gradientView;
    private AdImageView streamView;
    private BlankAdView blankView;

    private String adLink;
	private int adType;
	
	/**
	 * 0 while no click is pending. A touch with a connected network turns 0 into 1, and
	 * runAdAction and a visible-window change set it back to 0.
	 */
	int clickState;
	
	private AlphaAnimation fadeOutAnimation;
	
	ProgressDialog loadingDialog;
	

	public AdVision(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	Handler switchHandler = new AdStateHandler(this);

	Handler refreshHandler = new HideHandler(this);
	

	/**
	 * Sends a GET with device details as request headers, with 5-second connect and read timeouts.
	 * Only a 200 body is read: each non-empty line is trimmed and appended with no separator, so
	 * the lines "{", "  "Type": 0" and "}" become {"Type": 0}. Any other status, any exception and
	 * an empty body all return "", which parseAd treats as an empty ad. The reader and the
	 * connection are closed on every path.
	 */
	static String httpGet(String urlString) {
		
		String info = null;

		StringBuilder sb = new StringBuilder();
		HttpURLConnection httpUrlConnection = null;
		BufferedReader reader = null;

		try {
			URL url = new URL(urlString);
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			httpUrlConnection.addRequestProperty("yichaadv-uid", DeviceInfo.getAndroidId());
			httpUrlConnection.addRequestProperty("yichaadv-sys",
					DeviceInfo.getOsName());
			httpUrlConnection.addRequestProperty("yichaadv-appid",
					DeviceInfo.getPackageName());
			httpUrlConnection.addRequestProperty("yichaadv-model",
					DeviceInfo.getModel());
			httpUrlConnection.addRequestProperty("yichaadv-osver",
					DeviceInfo.getOsVersion());
			httpUrlConnection.addRequestProperty("yichaadv-sdkver",
					DeviceInfo.getVersionName());
			
			httpUrlConnection.addRequestProperty("yichaad-carriername", DeviceInfo.getCarrierName());
			httpUrlConnection.addRequestProperty("yichaad-carrierno", DeviceInfo.getNetworkOperator());
			httpUrlConnection.addRequestProperty("yichaad-nettype", DeviceInfo.getNetworkType());
			httpUrlConnection.addRequestProperty("yichaad-manufacturer", DeviceInfo.getManufacturer());
			httpUrlConnection.addRequestProperty("yichaad-brand", DeviceInfo.getBrand());
			httpUrlConnection.addRequestProperty("yichaad-fingerprint", DeviceInfo.getFingerprint());

			httpUrlConnection.setRequestMethod("GET");
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setConnectTimeout(5000);
			httpUrlConnection.setReadTimeout(5000);
			
			if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

				InputStreamReader isr = new InputStreamReader(
						httpUrlConnection.getInputStream());

				reader = new BufferedReader(isr, 8 * 1024);

				String line = null;
				while ((line = reader.readLine()) != null) {
					if (line.length() > 0) {
						sb.append(line.trim());
					}
				}
				info = sb.toString();
				
			}

		} catch (MalformedURLException e) {
			
			e.printStackTrace();

		} catch (IOException e) {
			
			e.printStackTrace();

		} catch (Throwable e) {
			
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {

				}

			if (httpUrlConnection != null)
				httpUrlConnection.disconnect();
		}

		if ("".equals(info) || info == null)
			return "";

		return info;

	}

	/**
	 * Dispatches the click action by type with the values stored for that type. Types outside 1..8
	 * do nothing. clickState is reset to 0 in every case, so another click can be taken.
	 */
	static void runAdAction(AdVision vision, int actionType) {
		switch (actionType) {
		case 1:
			AdAction.perform(1, vision.getContext(), new String[] { vision.adUrl });
			break;
		case 2:
			AdAction.perform(2, vision.getContext(), new String[] { vision.downloadUrl });
			break;
		case 3:
			AdAction.perform(3, vision.getContext(), new String[] { vision.emailAddress, vision.emailTitle, vision.emailContent });
			break;
		case 4:
			AdAction.perform(4, vision.getContext(), new String[] { vision.telNumber });
			break;
		case 5:
			AdAction.perform(5, vision.getContext(), vision.searchKey);
			break;
		case 6:
			AdAction.perform(6, vision.getContext(), new String[] { vision.mapAddress });
			break;
		case 7:
			AdAction.perform(7, vision.getContext(), new String[] { vision.smsPhone, vision.smsContent });
			break;
		case 8:
			AdAction.perform(8, vision.context, new String[] { vision.videoUrl, vision.targetUrl });
			break;
		default:
			break;
		}
		vision.clickState = 0;
	}

	// Cancels all timers and the loading dialog, leaving the views in place
	static void cancelTasks(AdVision vision) {
		// Unlike stopAllTask, this leaves refreshTimer uncancelled and does not hide the view or
		// remove its children; cancelling refreshTask alone stops its periodic runs.
		if (vision.refreshTask != null) {
			vision.refreshTask.cancel();
		}
		if (vision.restartCountDown != null) {
			vision.restartCountDown.cancel();
		}
		if (vision.refetchCountDown != null) {
			vision.refetchCountDown.cancel();
		}
		if (vision.retryCountDown != null) {
			vision.retryCountDown.cancel();
		}
		if (vision.displayCountDown != null) {
			vision.displayCountDown.cancel();
		}
		if (vision.phaseCountDown != null) {
			vision.phaseCountDown.cancel();
		}
		if (vision.phaseResetCountDown != null) {
			vision.phaseResetCountDown.cancel();
		}
		if (vision.loadingDialog != null) {
			vision.loadingDialog.dismiss();
		}
	}

	public void AdStart(String Aid) {

		this.adId = Aid;
	}

	/* 以下显示不同类型广告的方法 */
	
	

	protected final void showAdContent() {
		
		// An empty status leaves the view and its children untouched. parseAd sets "ok" when it
		// reaches the end of a response without an exception.
		if(!adInfoHolder.getAdData().getStatus().equals("")){
			setVisibility(View.VISIBLE);
			
			// Effect 1, and any unknown value, fades in over 500 ms and out over 300 ms; 2 and 3
			// slide, and 4 turns the banner about its vertical axis.
			switch (adInfoHolder.getAdData().getShowEffect()) {
			case 1:
				setInAnimation(AdAnimations.createFadeIn());
				setOutAnimation(AdAnimations.createFadeOut());
				break;
			case 2:
				// Moves on Y only: the new view enters from half its own height above its place,
				// and the old one drops by its full height.
				TranslateAnimation slideLeftIn = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -0.5f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				slideLeftIn.setDuration(500);
				setInAnimation(slideLeftIn);

				TranslateAnimation slideLeftOut = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1f);
				slideLeftOut.setDuration(500);
				setOutAnimation(slideLeftOut);
				break;
			case 3:
				// Moves on X only: the new view comes in from one full width to the left, while
				// the old one leaves one full width to the right.
				TranslateAnimation slideRightIn = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, -1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				slideRightIn.setDuration(500);
				setInAnimation(slideRightIn);

				TranslateAnimation slideRightOut = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				slideRightOut.setDuration(500);
				setOutAnimation(slideRightOut);
				break;
			case 4:
				// The new view turns from 90 to 0 degrees about the Y axis, pivoting on the centre
				// of DeviceInfo's screen size, while the old view turns from 0 to -90. fillAfter
				// keeps the final pose after the 500 ms run.
				Rotate3dAnimation rotateIn = new Rotate3dAnimation(90f, 0f, DeviceInfo.getScreenWidth() / 2, DeviceInfo.getScreenHeight() / 2);
				rotateIn.setDuration(500);
				rotateIn.setFillAfter(true);
				rotateIn.setInterpolator(new AccelerateInterpolator());
				setInAnimation(rotateIn);

				Rotate3dAnimation rotateOut = new Rotate3dAnimation(0f, -90f, DeviceInfo.getScreenWidth() / 2, DeviceInfo.getScreenHeight() / 2);
				rotateOut.setDuration(500);
				rotateOut.setFillAfter(true);
				rotateOut.setInterpolator(new AccelerateInterpolator());
				setOutAnimation(rotateOut);
				break;

			default:
				setInAnimation(AdAnimations.createFadeIn());
				setOutAnimation(AdAnimations.createFadeOut());
				break;
			}
			
			// The type string comes from parseAd: 0 is a text banner, 1 a static image and 2 a GIF
			// stream. Anything else, such as the "3" set for no-ad responses, gets a blank view.
			adType = Integer.valueOf(adInfoHolder.getAdData().getAdType());
			adLink = adInfoHolder.getAdData().getUrl();

			switch (adType) {
			case 0:
				// A text banner with empty text adds no child, so showNext below only cycles among
				// the existing children.
				if ("".equals(adInfoHolder.getAdData().getText()))
					break;
				bannerView = new AdBannerView(getContext(),
						adInfoHolder.getAdData().getColor(), adInfoHolder
								.getAdData().getThumbnail(),
						adInfoHolder.getAdData().getText(),
						adInfoHolder.getAdData().getTextColor(),
						adInfoHolder.getAdData().getDefaultImage(), DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight());
				addView(bannerView);
				break;
			case 1:
				gradientView = new GradientBannerView(getContext(),
						adInfoHolder.getAdData().getColor(),
						 adInfoHolder.getAdData().getImage(),
						DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight());
				addView(gradientView);
				break;
			case 2:
				streamView = new AdImageView(getContext(), adInfoHolder.getAdData().getInputStream());
				addView(streamView);
				break;
			default:
				blankView = new BlankAdView(getContext());
				addView(blankView);
				break;
			}
			// The new child is last; showNext animates to it, and the child at count-2, the one
			// shown before, is removed. For example, [A] plus B gives [A,B], B is shown, and index
			// 0 is removed, leaving [B].
			showNext();
			// 删除前一视图
			if (getChildCount() > 1)
				removeViewAt(getChildCount() - 2);
		}
	}

	/**
	 * 表示時間のない広告の代わりにデフォルト画像を表示します。
	 */
	final void showDefaultAd() {
		// Uses the same add, showNext and drop-previous steps as showAdContent, but shows the
		// default image on the ad colour and keeps whatever animations were set last.
		gradientView = new GradientBannerView(getContext(),
				adInfoHolder.getAdData().getColor(),
				adInfoHolder.getAdData().getDefaultImage(),
				DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight());
		addView(gradientView);
		showNext();
		if (getChildCount() > 1)
			removeViewAt(getChildCount() - 2);
	}

	@Override
	protected void onDetachedFromWindow() {

		stopAllTask();

		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		int screenWidth, screenHeight;

		// The width is the shorter display side, or 320 when that side is 0 or less, and the
		// height is 3/20 of it. A 480x800 display gives 480x72, whatever the measure spec asks
		// for.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		if(screenWidth<=screenHeight) screenHeight = screenWidth;
		if(screenHeight<=0) screenHeight = 320;

		new DeviceInfo(getContext(), screenHeight,
				screenHeight*3/20);

		setMeasuredDimension(screenHeight, screenHeight*3/20);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The banner is hidden at once. A click action only starts when a network is connected;
		// otherwise the touch just hides the ad.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
			fadeOutAnimation = new AlphaAnimation(1.0f,0.0f);
			fadeOutAnimation.setDuration(100);
			startAnimation(fadeOutAnimation);

			setVisibility(View.INVISIBLE);

			boolean isNetworkOn = false;

			ConnectivityManager connManager = (ConnectivityManager) getContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connManager.getActiveNetworkInfo() != null
					&& connManager.getActiveNetworkInfo().isConnected())
				isNetworkOn = true;

			if (isNetworkOn) {
				
				if(clickState==0)clickState=1;
				
				if (loadingDialog == null) {
					loadingDialog = new ProgressDialog(getContext());
					loadingDialog.setMessage("Loading... Please Wait.");
				}
				loadingDialog.show();
				
				new ClickEffectParser(this, adLink).start();
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setVisibility(View.INVISIBLE);
		}

		// Returning true claims the whole gesture, so the ACTION_UP branch above also receives its
		// event.
		return true;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {

		super.onWindowVisibilityChanged(visibility);

		// stopAllTask also hides the view and removes its children. Every countdown reference is
		// then dropped, and a new task runs at once and then every 1000 ms.
		switch (visibility) {
		case View.VISIBLE:
			windowVisibility = 1;

			stopAllTask();

			visibilityState = 1;
			windowVisibility = 1;
			clickState = 0;

			refreshTask = null;
			restartCountDown = null;
			refetchCountDown = null;
			retryCountDown = null;
			displayCountDown = null;
			phaseCountDown = null;
			phaseResetCountDown = null;

			// A cancelled TimerTask cannot be scheduled again, so both the task and its Timer are
			// created new here.
			refreshTask = new SendMessageTask(this);
			refreshTimer = new Timer();

			refreshTimer.schedule(refreshTask, 0, 1000);

			
			break;
		case View.INVISIBLE:
			windowVisibility = 4;
			
			stopAllTask();
			
			break;
		case View.GONE:
			windowVisibility = 4;
			
			stopAllTask();
			
			break;
		default:
			break;
		}
	}

	public void setAdVisionListener(AdVisionListener listener) {
		adListener = listener;
	}

	/**
	 * Cancels the task, the timer and all six countdowns, hides the view, removes every child and
	 * dismisses the dialog. It runs on detach and on each window visibility change.
	 */
	public void stopAllTask() {
		if (refreshTask != null) {
			refreshTask.cancel();
		}
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		if (restartCountDown != null) {
			restartCountDown.cancel();
		}
		if (refetchCountDown != null) {
			refetchCountDown.cancel();
		}
		if (retryCountDown != null) {
			retryCountDown.cancel();
		}
		if (displayCountDown != null) {
			displayCountDown.cancel();
		}
		if (phaseCountDown != null) {
			phaseCountDown.cancel();
		}
		if (phaseResetCountDown != null) {
			phaseResetCountDown.cancel();
		}

		setVisibility(View.INVISIBLE);
		removeAllViews();
		
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		
	}


	

}
