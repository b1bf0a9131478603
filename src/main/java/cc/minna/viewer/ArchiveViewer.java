/*
 * Full-screen viewer for one encrypted archive named by the intent's data URI. onCreate either
 * forwards a launcher start to a web page or sets up a secure full-screen layout. onResume derives
 * a key and starts an ArchiveDecryptTask, and showResult then takes a decrypted File or an error
 * String. Images go to a ScalableView and video or audio to a VideoView, and each type writes a
 * 72x72 thumbnail beside the archive. onPause cancels the task, drops the views and bitmap, and
 * deletes every internal-storage file.
 */
package cc.minna.viewer;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.dalvalix.android.util.AndroidUtil;
import jp.dalvalix.android.util.ImageUtils;
import jp.dalvalix.android.widget.ScalableView;

/**
 * アーカイブ閲覧画面
 * 
 */
public class ArchiveViewer extends MinnaActivity implements DialogInterface.OnCancelListener {

	VideoView videoView;

	ScalableView imageView;

	Bitmap bitmap;

	ProgressDialog progressDialog;

	File archiveFile;

	File decryptedFile;

	ArchiveDecryptTask decryptTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// A launcher start has no archive, so it only opens the app page in a browser.
		if ("android.intent.action.MAIN".equals(intent.getAction())) {
			Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_url)));
			startActivity(activityIntent);
			finish();
		} else {
			setContentView(R.layout.archive_viewer);
			// 全画面表示
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// FLAG_SECURE keeps the window out of screenshots on API 14 and later.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
			// スクリーンショット禁止（SHARP 端末）
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("jp.co.sharp.android.intent.action.DISABLE_SCREENSHOT");
			broadcastIntent.putExtra("jp.co.sharp.android.intent.extra.disable.PACKAGE_ACTIVITY_NAME", getPackageName());
			sendBroadcast(broadcastIntent);

			if (basicPurchased) {
				// プレミアムユーザは自動回転
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key except volume closes the viewer and is consumed. Volume keys return false so
		// the system still handles them.
		boolean dispatched = false;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			break;
		default:
			finish();
			dispatched = true;
			break;
		}
		return dispatched;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After a configuration change, the image is decoded again from the decrypted file to fit
		// the new display size.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap = ImageUtils.resizeBitmapToDisplaySize(this, decryptedFile.getAbsolutePath(), getResources().getInteger(R.integer.scale_default));
			if (bitmap == null) {
				showErrorAndFinish(getString(R.string.viewer_error_decrypt_failed));
			} else {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	@Override
	protected void onPause() {
		// Everything is cancelled and released so each resume starts a fresh decrypt, and
		// clearCache then empties internal file storage.
		if (decryptTask != null) {
			decryptTask.cancel(true);
			decryptTask = null;
		}
		if (archiveFile != null) {
			archiveFile = null;
		}
		if (imageView != null) {
			imageView.setVisibility(View.INVISIBLE);
			imageView.setImageDrawable(null);
			imageView = null;
		}
		if (videoView != null) {
			videoView.setVisibility(View.INVISIBLE);
			videoView = null;
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		clearCache();
		super.onPause();
	}

	public final void showResult(Object result) {
		if (result instanceof File) {
			String mimeType;
			try {
				// A name with no dot throws and gets the generic binary type, which is rejected
				// below.
				mimeType = AndroidUtil.getMimeType(archiveFile.getName().substring(0, archiveFile.getName().lastIndexOf(".")));
			} catch (Exception e) {
				mimeType = "application/octet-stream";
			}
			decryptedFile = (File) result;
			if (mimeType.equals("application/octet-stream")) {
				showErrorAndFinish(getString(R.string.archive_error_wrong_file));
				decryptedFile.delete();
				return;
			} else if (mimeType.startsWith("image/")) {
				// 画像ファイル
				bitmap = ImageUtils.resizeBitmapToDisplaySize(this, decryptedFile.getAbsolutePath(), getResources().getInteger(R.integer.scale_default));
				if (bitmap == null) {
					showErrorAndFinish(getString(R.string.archive_error_decrypt_failed));
				} else {
					imageView = (ScalableView) findViewById(R.id.image_content);
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageBitmap(bitmap);
					// アーカイバ用サムネイル
					File thumbnail = new File(archiveFile.getParentFile(), "." + archiveFile.getName().substring(0, archiveFile.getName().indexOf(".")) + ".jpg");
					if (!thumbnail.exists()) {
						Bitmap thum = ImageUtils.resizeBitmap(decryptedFile.getAbsolutePath(), 72, 72);
						ImageUtils.writeJpeg(thum, thumbnail);
					}
				}
			} else if (mimeType.startsWith("video/") | mimeType.startsWith("audio/")) {
				// 画像ではなく、動画ファイルの場合
				((ScalableView) findViewById(R.id.image_content)).setVisibility(View.GONE);
				videoView = (VideoView) findViewById(R.id.video_content);
				videoView.setVideoPath(decryptedFile.getAbsolutePath());
				videoView.setMediaController(new MediaController(this));
				videoView.setVisibility(View.VISIBLE);
				videoView.requestFocus();
				videoView.start();
				// アーカイバ用サムネイル（もし存在しなければ）
				File thumbnail = new File(archiveFile.getParentFile(), "." + archiveFile.getName().substring(0, archiveFile.getName().indexOf(".")) + ".jpg");
				if (!thumbnail.exists()) {
					// A MINI_KIND frame is centre-cropped and scaled to 72x72.
					Bitmap frame = ThumbnailUtils.createVideoThumbnail(decryptedFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
					Bitmap thum = ThumbnailUtils.extractThumbnail(frame, 72, 72);
					// 音声などフレームが取れない場合はサムネイルなし
					if (thum != null) {
						ImageUtils.writeJpeg(thum, thumbnail);
					}
				}
			} else {
				// 画像でも動画でもないファイルの場合
				showErrorAndFinish(getString(R.string.archive_error_wrong_file));
				decryptedFile.delete();
			}
		} else if (result instanceof String) {
			showErrorAndFinish((String) result);
		}
	}

	private void clearCache() {
		// 内部ストレージのファイルをすべて削除する
		String[] filelist = fileList();
		for (int i = 0; i < filelist.length; i++) {
			deleteFile(filelist[i]);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		cancelDecryptTask();
		showErrorAndFinish(getString(R.string.archive_error_cancelled));
	}

	private void cancelDecryptTask() {
		if (decryptTask != null) {
			decryptTask.cancel(true);
		}
	}

	@Override
	protected final void showErrorAndFinish(String message) {
		// Every error path cancels the task and wipes internal files before the base class shows
		// the message.
		cancelDecryptTask();
		clearCache();
		super.showErrorAndFinish(message);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		try {
			// A null or malformed data string throws and leaves archiveFile null, which the next
			// check reports.
			archiveFile = new File(URI.create(intent.getDataString()));
		} catch (Exception e) {

		}

		if (archiveFile == null || !archiveFile.exists()) {
			showErrorAndFinish("file not found");
			return;
		}

		((Button) findViewById(R.id.archive_button_close)).setOnClickListener(new ViewerCloseListener(this));
		adContainer.setVisibility(View.GONE);

		// The key input is the name before its first dot, the same prefix used for the thumbnail.
		byte[] key = deriveKey(archiveFile.getName().substring(0, archiveFile.getName().indexOf(".")));
		decryptTask = new ArchiveDecryptTask(this);
		decryptTask.execute(key, archiveFile);
	}

	@Override
	public void onReceiveAd() {
	}

	@Override
	public void onNoReceiveAd(String errorCode) {
	}

	/**
	 * The key is the SHA-256 of the subscriber id bytes followed by the timestamp bytes, 32 bytes,
	 * using the default charset. With no id, the viewer errors out and returns an empty key; a
	 * missing SHA-256 also yields an empty key.
	 */
	private byte[] deriveKey(String timestamp) {
		byte[] secretKey = null;
		String phoneID = getSubscriberId2();
		if (phoneID == null) {
			showErrorAndFinish(getString(R.string.safecheck_error_nosim));
			return new byte[0];
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(phoneID.getBytes());
			md.update(timestamp.getBytes());
			secretKey = md.digest();
		} catch (NoSuchAlgorithmException e) {
			// アルゴリズムがない
		}
		if (secretKey == null) {
			secretKey = new byte[0];
		}
		return secretKey;
	}
}
