/*
 * Sends the post once for each activity. The first resume reads every form field from the query of
 * the data URI and runs UploadTask with them; showResult then toasts the result and finishes. The
 * ad callbacks do nothing.
 */
package cc.minna.viewer;

import android.app.ProgressDialog;
import android.net.Uri;
import android.widget.Toast;

/**
 * 投稿画面
 * データURIのクエリで渡されたフォームの値をUploadTaskで送信し、結果を表示する
 */
public class Post extends MinnaActivity {

	/** 送信中のダイアログ */
	ProgressDialog progressDialog;

	/** 送信タスク */
	UploadTask uploadTask;

	@Override
	protected void onResume() {
		super.onResume();
		// uploadTask also serves as a sent flag, so later resumes do not post a second time.
		if (uploadTask != null || isFinishing()) {
			return;
		}
		Uri uri = getIntent().getData();
		uploadTask = new UploadTask(this);
		uploadTask.execute(new String[] { getString(R.string.post_url), userHash,
				field(uri, "subject"), field(uri, "name"), field(uri, "mail"),
				field(uri, "password"), field(uri, "message"), field(uri, "file"),
				field(uri, "mypre"), field(uri, "minblo"), field(uri, "subad"),
				field(uri, "cnects") });
	}

	private String field(Uri uri, String name) {
		// A missing URI or parameter becomes an empty string, so every form value handed to the
		// task is non-null.
		String value = uri == null ? null : uri.getQueryParameter(name);
		return value == null ? "" : value;
	}

	/**
	 * 送信結果を表示します
	 */
	public final void showResult(Object result) {
		Toast.makeText(this, String.valueOf(result), Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void onReceiveAd() {
	}

	@Override
	public void onNoReceiveAd(String errorCode) {
	}
}
