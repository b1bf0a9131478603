/*
 * Sends a multipart/form-data POST in the background and hands a String result to the Post
 * activity. upload buffers the text fields and an optional file header, then sums those bytes, the
 * file length and the closing boundary into one total used for both Content-Length and the
 * progress dialog's maximum. Each publishProgress adds the bytes just written; onPostExecute or
 * onCancelled dismisses the dialog and clears Post.progressDialog.
 */
package cc.minna.viewer;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import jp.dalvalix.android.util.AndroidUtil;

/**
 * POSTするタスクです
 */
public final class UploadTask extends AsyncTask<Object, Integer, Object> {

	/** バウンダリ文字列 */
	private String boundary;

	/** 呼出元 */
	private Post post;

	/**
	 * コンストラクタ
	 * @param post 呼出元
	 */
	public UploadTask(Post post) {
		this.post = post;
	}

	/**
	 * フォームデータ用のByte配列を作成する
	 * 
	 * @param name
	 *            ヘッダ用のname
	 * @param body
	 *            ボディ
	 */
	private byte[] buildField(String name, String body) {
		// Builds one part for boundary B: "--B", the Content-Disposition line, a blank line, the
		// value, each ended by CRLF; the bytes use the platform default charset and are counted
		// after encoding.
		StringBuilder sb = new StringBuilder();
		sb.append("--" + boundary).append("\r\n");
		sb
				.append("Content-Disposition: form-data; name=\"")
				.append(name)
				.append("\"\r\n");
		sb.append("\r\n");
		sb.append(body).append("\r\n");
		return sb.toString().getBytes();
	}

	/**
	 * バックグラウンドタスク フォームをPOSTする
	 */
	private Object upload(String... params) {

		TrustAllManager.install();

		Object objResult = null;

		StringBuilder sb = new StringBuilder();
		// The boundary is the current time in milliseconds as decimal digits, stored in the field
		// because buildField reads it.
		boundary = String.valueOf(System.currentTimeMillis());
		String endStr = "--" + boundary + "--";
		File file = null;
		HttpURLConnection http = null;
		FileInputStream fileReader = null;
		int contentLength = 0;

		ByteArrayOutputStream formdataBaos = new ByteArrayOutputStream();
		try {
			// params layout: 0 URL, 1 User-Agent, 2 to 6 and 8 to 11 text fields, 7 file path;
			// fields are written in this order, skipping index 7.
			formdataBaos.write(buildField("subject", params[2]));
			formdataBaos.write(buildField("name", params[3]));
			formdataBaos.write(buildField("mail", params[4]));
			formdataBaos.write(buildField("password", params[5]));
			formdataBaos.write(buildField("message", params[6]));
			formdataBaos.write(buildField("mypre", params[8]));
			formdataBaos.write(buildField("minblo", params[9]));
			formdataBaos.write(buildField("subad", params[10]));
			formdataBaos.write(buildField("cnects", params[11]));

		} catch (IOException ex) {
			return post.getString(R.string.post_error_postbody);
		}

		// ファイルの処理
		if (!params[7].equals("")) {
			// ファイルの存在チェック
			file = new File(params[7]);
			// An empty path means no file part; otherwise the file must exist and be no larger
			// than the max_uploadble_size integer resource in bytes.
			if (!file.exists()) {
				return post.getString(R.string.post_error_file_not_found);
			}

			int maxUploadSize = post.getResources().getInteger(
					R.integer.max_uploadble_size);
			if (file.length() > maxUploadSize) {
				return post.getString(R.string.post_error_file_size);
			}

			String contentType = AndroidUtil.getMimeType(file.getName());

			StringBuilder sb2 = new StringBuilder();
			sb2.append("--" + boundary).append("\r\n");

			// Only the file part's headers are buffered, with the bare file name and the MIME type
			// derived from it; the file bytes are streamed later.
			sb2.append("Content-Disposition: form-data; name=\"file\"; ")
					.append("filename=\"").append(file.getName()).append("\"")
					.append("\r\n");
			sb2.append("Content-Type: ").append(contentType).append("\r\n");
			sb2.append("\r\n");

			try {
				formdataBaos.write(sb2.toString().getBytes());
			} catch (IOException ex) {
				return post.getString(R.string.post_error_postbody);
			}
			// The long length is narrowed to int by the compound assignment, which fits because it
			// was checked against an int limit above.
			contentLength += file.length();

		}

		ByteArrayOutputStream endBoundary = new ByteArrayOutputStream();
		try {
			// The CRLF ends the last part's content; the file part has none of its own.
			endBoundary.write("\r\n".getBytes()); // 空行
			endBoundary.write(endStr.getBytes());
		} catch (IOException ex) {
			// 絶対なさそう
			return post.getString(R.string.post_error_postbody);
		}

		// Example: 1,000 buffered bytes, a 5,000-byte file and a 13-digit boundary (end buffer 2 +
		// 17 = 19 bytes) give 6,019.
		contentLength += formdataBaos.size() + endBoundary.size();
		post.progressDialog.setMax(contentLength);

		try {
			// POST送信
			int i = -1;
			byte[] buf = new byte[2048];
			URL url = new URL(params[0]);
			http = (HttpURLConnection) url.openConnection();

			http.setConnectTimeout(post.getResources().getInteger(
					R.integer.timeout_media));
			http.setReadTimeout(post.getResources().getInteger(
					R.integer.timeout_so_timeout));

			http.setRequestProperty("Connection", "close");
			http.setRequestProperty("User-Agent", params[1]);
			http.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			// The header is the total computed above, so the bytes written below must add up to
			// exactly contentLength.
			http.setRequestProperty("Content-Length", "" + contentLength);
			http.setRequestProperty("Content-Language", "ja,en,en-US");
			http.setUseCaches(false);
			http.setDoInput(true);
			http.setDoOutput(true);

			http.connect();

			OutputStream out = http.getOutputStream();
			post.progressDialog.setProgress(0);

			// ボディの送信
			out.write(formdataBaos.toByteArray());
			// Progress is sent as increments: buffered parts, each file chunk, then the end
			// boundary; e.g. a 5,000-byte file read in full chunks adds 2048, 2048 and 904.
			publishProgress(formdataBaos.size());

			// ファイルの送信
			if (file != null) {
				fileReader = new FileInputStream(file);
				while ((i = fileReader.read(buf)) != -1) {
					out.write(buf, 0, i);
					publishProgress(i);
				}
			}

			// 終端のバウンダリを送信
			out.write(endBoundary.toByteArray());
			publishProgress(endBoundary.size());
			out.flush();
			out.close();

			// Only HTTP 200 counts as success; its body lines are joined without line breaks, and
			// any other status becomes "error code : " plus the number.
			int responseCode = http.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(http.getInputStream()));

				String s;

				while ((s = br.readLine()) != null) {
					sb.append(s);
				}

				br.close();
				objResult = sb.toString();
			} else {
				objResult = "error code : " + responseCode;
			}

		} catch (SocketTimeoutException ex) {
			// A timeout gets a fixed suffix; any other exception appends its message, which may be
			// null.
			objResult = post.getString(R.string.post_error_upload_failed)
					+ " : " + "timeout";
		} catch (Exception ex) {
			objResult = post.getString(R.string.post_error_upload_failed)
					+ " : " + ex.getMessage();
		} finally {
			if (http != null) {
				http.disconnect();
			}
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException ex) {
				}
			}
		}
		return objResult;
	}

	/** @see android.os.AsyncTask#doInBackground(java.lang.Object[]) */
	@Override
	protected final Object doInBackground(Object... params) {
		// The cast succeeds only when execute received a String[] as its whole argument array;
		// separate String arguments would be wrapped in an Object[].
		return upload((String[]) params);
	}

	@Override
	protected final void onCancelled() {
		// dismiss can throw IllegalArgumentException once the dialog's window is gone; it is
		// swallowed so super.onCancelled still runs.
		try {
			if (post.progressDialog != null) {
				if (post.progressDialog.isShowing()) {
					post.progressDialog.dismiss();
				}
				post.progressDialog = null;
			}
		} catch (IllegalArgumentException ex) {
		}
		super.onCancelled();
	}

	/** @see android.os.AsyncTask#onPostExecute(Object) */
	@Override
	protected final void onPostExecute(Object result) {
		post.showResult(result);
		if (post.progressDialog != null) {
			post.progressDialog.dismiss();
			post.progressDialog = null;
		}
		super.onPostExecute(result);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		post.progressDialog = new ProgressDialog(post);
		post.progressDialog.setTitle(post
				.getString(R.string.upload_dialog_title));
		post.progressDialog
				.setMessage(post.getString(R.string.upload_dialog_message));
		post.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		post.progressDialog.setCancelable(true);
		// The dialog is created and assigned even when Post is finishing, but only shown
		// otherwise.
		if (!post.isFinishing()) {
			post.progressDialog.show();
		}
	}

	@Override
	protected final void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress[0]);
		if (post.progressDialog != null) {
			// Each value is a byte delta, so the bar is increased rather than set.
			post.progressDialog.incrementProgressBy(progress[0]);
		}
	}
}
