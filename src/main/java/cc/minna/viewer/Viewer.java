/*
 * Activity that either handles a MAIN-action start by opening another screen and finishing, or
 * downloads and displays an image or video named in its intent URI. onResume reads code, file and
 * color parameters, fetches meta information, sets up the ad area it selects and starts a
 * MediaDownloadTask; showResult displays a File or an error String. onPause cancels the task,
 * releases views and bitmap and deletes the private files, so each resume downloads again. The
 * save menu item encrypts the current file into the archives directory with a key from
 * getSubscriberId2 and a timestamp id.
 */
package cc.minna.viewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Browser;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.dalvalix.android.util.AndroidUtil;
import jp.dalvalix.android.util.ImageUtils;
import jp.dalvalix.android.widget.ScalableView;

public class Viewer extends MinnaActivity implements DialogInterface.OnCancelListener {

	/** コンテンツのリクエストタスク */
	MediaDownloadTask downloadTask;

	/** コンテンツのtype */
	String contentType;

	/** 画像ビュー */
	ScalableView imageView;

	/** ビデオビュー */
	VideoView videoView;

	/** コンテンツファイル */
	File contentFile;

	/** ロード中のダイアログビュー */
	ProgressDialog loadingDialog;

	/** 保存用ダイアログ */
	ProgressDialog saveDialog;

	/** 保存用の暗号化タスク */
	ArchiveEncryptTask saveTask;

	/** ビットマップ */
	Bitmap bitmap;

	/** ハンドラ */
	Handler handler = new Handler();

	/**
	 * 保存用キーを生成する。
	 * @return byte[] キー
	 */
	private byte[] computeKey(String date) {
		// Returns the 32-byte SHA-256 of getSubscriberId2's bytes followed by the date string's
		// bytes; with no subscriber id it starts the error-and-finish path and returns an empty
		// array, which the save path's length check rejects.
		byte[] key = null;
		String subscriberId = getSubscriberId2();

		if (subscriberId == null) {
			showErrorAndFinish(getString(R.string.safecheck_error_nosim));
			key = new byte[0];
		} else {
			try {
				MessageDigest digest = MessageDigest.getInstance("SHA-256");
				digest.update(subscriberId.getBytes());
				digest.update(date.getBytes());
				key = digest.digest();
			} catch (NoSuchAlgorithmException ex) {
				//必ず存在するはずなのでここには来ない
			}
			// Covers the digest failure so callers always get an array, never null.
			if (key == null) {
				key = new byte[0];
			}
		}
		return key;
	}

	/**
	 * コンテンツ取得タスクをキャンセルします。
	 */
	private void cancelDownloadTask() {
		if (downloadTask != null) {
			// Passing true also interrupts a download that is already running.
			downloadTask.cancel(true);
		}
	}

	/**
	 * キャッシュを削除します。
	 */
	private void clearCache() {
		// fileList covers the whole private internal files directory, so every file there is
		// deleted, not only the current download.
		String fileList[] = fileList();
		for (int i = 0; i < fileList.length; i++) {
			deleteFile(fileList[i]);
		}
	}

	/**
	 * コンテンツの取得結果を表示をします
	 */
	public final void showResult(Object results) {
		// Only File and String results are handled; anything else, including null, changes
		// nothing.
		if (results instanceof File) {
			contentFile = (File) results;
			// A null or unlisted contentType deletes the downloaded file and closes the viewer
			// with the content type error.
			if (contentType == null) {
				showErrorAndFinish(getString(R.string.viewer_error_content_type));
				contentFile.delete();
			} else if (contentType.equals("image/jpeg")
					|| contentType.equals("image/png")
					|| contentType.equals("image/gif")) {
 
				// The decode is scaled to the display with the scale_default resource; a null
				// bitmap is reported as a decrypt failure.
				bitmap = ImageUtils.resizeBitmapToDisplaySize(this,
						contentFile.getAbsolutePath(), getResources()
								.getInteger(R.integer.scale_default));
				if (bitmap == null) {
					showErrorAndFinish(getString(R.string.viewer_error_decrypt_failed));
				} else {
					imageView = (ScalableView) findViewById(R.id.image_content);
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageBitmap(bitmap);
				}
			} else if (contentType.equals("video/3gpp")
					|| contentType.equals("video/mp4")) {
				// The image view is set GONE so the video view takes its space; playback starts at
				// once with standard controls.
				ScalableView sv = (ScalableView) findViewById(R.id.image_content);
				sv.setVisibility(View.GONE);
				videoView = (VideoView) findViewById(R.id.video_content);
				videoView.setVideoPath(contentFile.getAbsolutePath());
				videoView.setMediaController(new MediaController(this));
				videoView.setVisibility(View.VISIBLE);
				videoView.requestFocus();
				videoView.start();
			} else {
				showErrorAndFinish(getString(R.string.viewer_error_content_type));
				contentFile.delete();
			}
		} else if (results instanceof String) {
			this.showErrorAndFinish((String) results);
		}
	}

	@Override
	protected final void showErrorAndFinish(String message) {
		// Download and cached files are dropped before the base class shows the message and
		// finishes.
		cancelDownloadTask();
		clearCache();
		super.showErrorAndFinish(message);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume and menu keys return false without calling super, so they reach no view; any
		// other key event, press or release, finishes the viewer.
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
				|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
				|| event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			return false;
		}

		finish();
		return true;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		cancelDownloadTask();
		showErrorAndFinish(getString(R.string.viewer_error_cancelled));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// downloadTask is null after onPause or a failed meta fetch, and then nothing is re-decoded.
		if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.FINISHED) {
			// Re-decodes from contentFile so the image fits the new display size; with no live
			// bitmap, as for video, nothing happens.
			if (bitmap != null && bitmap.isRecycled() == false) {
				bitmap = ImageUtils.resizeBitmapToDisplaySize(this,
						contentFile.getAbsolutePath(), getResources()
								.getInteger(R.integer.scale_default));
				if (bitmap == null) {
					showErrorAndFinish(getString(R.string.viewer_error_decrypt_failed));
				} else {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ネットワークに接続されているかをチェック
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = conMan.getActiveNetworkInfo();
		// A MAIN-action start without a connected network opens the archive list and closes this
		// activity with a message.
		if ((info == null || info.isConnected() == false)
				&& "android.intent.action.MAIN".equals(getIntent().getAction())) {
			startActivity(new Intent(this, ArchiveSelector.class));
			showErrorAndFinish(getString(R.string.start_gallery_no_network));
			return;
		}

		// アプリ起動
		if ("android.intent.action.MAIN".equals(getIntent().getAction())) {
			// Otherwise a MAIN-action start opens the app_url page in the browser, tagged with
			// this package name as application id.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(getString(R.string.app_url)));
			intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
			startActivity(intent);

			// 初回起動
			boolean firstTime = mainPrefs.getBoolean(
					getString(R.string.main_preference_key_first_time), true);
			// verifyUser runs only on the first MAIN-action start; committing false skips it
			// later.
			if (firstTime) {
				verifyUser();
				SharedPreferences.Editor edit = mainPrefs.edit();
				edit.putBoolean(
						getString(R.string.main_preference_key_first_time),
						false);
				edit.commit();
			}

			// Android skips onResume when finish is called from onCreate, which matters because
			// onResume needs intent data a MAIN start lacks.
			finish();
			return;
		}

		setContentView(R.layout.viewer);

		// フルスクリーン/キャプチャ抑止
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// FLAG_SECURE keeps the window out of screenshots and non-secure displays, from
		// ICE_CREAM_SANDWICH upward.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		// A further broadcast naming this package asks a device-specific receiver to block
		// screenshots; with no receiver it has no effect.
		Intent intent = new Intent();
		intent.setAction("jp.co.sharp.android.intent.action.DISABLE_SCREENSHOT");
		intent.putExtra("jp.co.sharp.android.intent.extra.disable.PACKAGE_ACTIVITY_NAME",
				getPackageName());
		sendBroadcast(intent);

	}

	/* dialog ids */
	final static int DIALOG_UPDATE = 0;

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case DIALOG_UPDATE:
			// The yes button opens the update page through UpdateClickListener; cancelling only
			// closes the dialog.
			return new AlertDialog.Builder(this)
					.setTitle(R.string.update_dialog_title)
					.setMessage(R.string.update_dialog_message)
					.setPositiveButton(android.R.string.yes,
							new UpdateClickListener(this)).setCancelable(true)
					.create();
		default:
			break;
		}
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.viewer_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.viewer_menu_save: {
			// Saving is skipped while contentType is null, as after onPause.
			if (contentType != null) {

				String extension = AndroidUtil.getExtension(contentType);
				// The timestamp id names both files and seeds the key; e.g. id 123 with extension
				// ext gives 123.ext.dat and the hidden thumbnail .123.jpg.
				String id = String.valueOf(System.currentTimeMillis());

				File archive = new File(getExternalFilesDir(null), "archives");
				File archiveFile = new File(archive, id + "." + extension
						+ ".dat");

				archive.mkdirs();

				if (contentType.startsWith("image")) {
					File thumbnailFile = new File(archive, "." + id + ".jpg");
					Bitmap bitmap = ImageUtils.resizeBitmap(contentFile
							.getAbsolutePath(), 72, 72);
					ImageUtils.writeJpeg(bitmap, thumbnailFile);
				} else if (contentType.startsWith("video")) {
					File thumbnailFile = new File(archive, "." + id + ".jpg");
					Bitmap bitmap = ThumbnailUtils.extractThumbnail(ThumbnailUtils
							.createVideoThumbnail(contentFile.getAbsolutePath(),
									MediaStore.Images.Thumbnails.MINI_KIND), 72, 72);
					// フレームが取れない場合はサムネイルなし
					if (bitmap != null) {
						ImageUtils.writeJpeg(bitmap, thumbnailFile);
					}
				}

				// Encryption starts only with a 32-byte key and an existing content file;
				// thumbnails may already be written when it is skipped.
				byte[] key = computeKey(id);
				if (key.length == 32 && contentFile != null
						&& contentFile.exists()) {
					saveTask = new ArchiveEncryptTask(this);
					saveTask.execute(key, contentFile, archiveFile);
				}
			}
			break;
		}
		case R.id.viewer_menu_gallery: {
			startActivity(new Intent(this, ArchiveSelector.class));
			finish();
			break;
		}
		}
		return true;
	}

	@Override
	public void onNoReceiveAd(String error) {
		// Fallback when no ad arrives: the ad view is stopped and hidden and the web banner loads
		// with code, width and height, without onResume's color parameters.
		if (adVision != null) {
			adVision.stopAllTask();
			adVision.setVisibility(View.GONE);
		}
		setupAdWebView();
		StringBuilder sb = new StringBuilder();
		sb.append(getString(R.string.banner_url));
		sb.append("?code=").append(queryCode);
		sb.append("&width=").append(displayWidth);
		sb.append("&height=").append(adBarHeight);
		adWebView.loadUrl(sb.toString());
	}

	@Override
	protected void onPause() {
		// タスクを中止
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}

		contentType = null;

		if (imageView != null) {
			imageView.setVisibility(View.INVISIBLE);
			imageView.setImageDrawable(null);
			imageView = null;
		}

		if (videoView != null) {
			videoView.setVisibility(View.INVISIBLE);
			videoView = null;
		}

		if (bitmap != null && bitmap.isRecycled() == false) {
			bitmap.recycle();
			bitmap = null;
		}

		// With the private files deleted, the next onResume fetches the content again.
		clearCache();

		super.onPause();
	}

	@Override
	public void onReceiveAd() {
	}

	@Override
	protected void onResume() {
		super.onResume();

		// URLからコードとファイル名・背景・色を取得
		Uri uri = getIntent().getData();
		// The intent data URI must be present; color and bgcolor default to 000000 and FFFFFF and
		// get a "#" prefix for Color.parseColor.
		queryCode = uri.getQueryParameter("code");
		String queryFile = uri.getQueryParameter("file");
		String queryColor = "000000";
		if (uri.getQueryParameter("color") != null) {
			queryColor = uri.getQueryParameter("color");
		}
		String queryBgColor = "FFFFFF";
		if (uri.getQueryParameter("bgcolor") != null) {
			queryBgColor = uri.getQueryParameter("bgcolor");
		}

		// レイアウト
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		contentLayout.setBackgroundColor(Color.parseColor("#" + queryBgColor));

		// コンテンツを閉じる
		((Button) findViewById(R.id.viewer_button_close))
				.setOnClickListener(new CloseClickListener(this));

		// コンテンツの種類から広告フラグを決定
		int adFlag = 0;
		// The flag follows the lowercased name ending: "Photo.JPG" gives 2, "clip.mp4" gives 3,
		// other names 0; the gif test has no dot.
		if (queryFile.toLowerCase().endsWith(".jpg")
				|| queryFile.toLowerCase().endsWith(".png")
				|| queryFile.toLowerCase().endsWith("gif")
				|| queryFile.toLowerCase().endsWith(".bmp")) {
			adFlag = 2;
		} else if (queryFile.toLowerCase().endsWith(".3gp")
				|| queryFile.toLowerCase().endsWith(".mp4")) {
			adFlag = 3;
		}

		// ベーシックパックの場合は広告を取得しない
		if (this.basicPurchased) {
			// A purchased basic pack overrides the type-based value with 1.
			adFlag = 1;
		}

		// メタ情報を取得
		metaInfo = this.fetchMetaInfo(queryHost, queryCode, userHash, adFlag);

		// A null result ends the viewer before any ad or download is set up.
		if (metaInfo == null) {
			showErrorAndFinish(getString(R.string.viewer_error_meta_failed));
		} else {

			// アップデート確認
			boolean updated = false;
			if (metaInfo.isUpdateAvailable()) {
				showDialog(DIALOG_UPDATE);
				updated = true;
			}

			if (!basicPurchased) {
				adContainer.setBackgroundColor(Color.parseColor("#"
						+ queryBgColor));
				// Ad types 1 to 6 each select their own setup; any other value falls back to the
				// web banner, which also receives both colors.
				if (metaInfo.getAdType() == 1) {
					initAdVision(this);
				} else if (metaInfo.getAdType() == 2) {
					initFirstAdView();
				} else if (metaInfo.getAdType() == 3) {
					initSecondAdView();
				} else if (metaInfo.getAdType() == 4) {
					initFourthAdView();
				} else if (metaInfo.getAdType() == 5) {
					initThirdAdView();
				} else if (metaInfo.getAdType() == 6) {
					initGnAdView();
				} else {
					setupAdWebView();
					adWebView.setBackgroundColor(Color.parseColor("#"
							+ queryBgColor));
					StringBuilder sb = new StringBuilder();
					sb.append(getString(R.string.banner_url));
					sb.append("?code=").append(queryCode);
					sb.append("&width=").append(displayWidth);
					sb.append("&height=").append(adBarHeight);
					sb.append("&color=").append(queryColor);
					sb.append("&bgcolor=").append(queryBgColor);
					sb.append("&update=").append(metaInfo.isUpdateAvailable() && !updated);
					adWebView.loadUrl(sb.toString());
				}
			} else {
				// Without ads the container is hidden and orientation follows the sensor.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				adContainer.setVisibility(View.GONE);
			}

			// コンテンツ取得
			downloadTask = new MediaDownloadTask(this);
			// Arguments are the meta agent, the user hash and the content URL with the file name
			// encoded by URLEncoder in the platform default charset.
			downloadTask.execute(metaInfo.getAgent(), userHash, metaInfo.getContentUrl() + "?file="
					+ URLEncoder.encode(queryFile));
		}
	}
}
