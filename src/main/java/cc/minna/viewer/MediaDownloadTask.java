/*
 * Downloads an encrypted media file over HTTP on a background thread and decrypts it chunk by
 * chunk into a private file, using the Viewer's shared loadingDialog as a progress bar.
 * onPreExecute builds and shows the dialog. doInBackground streams the data and publishes byte
 * counts, which onProgressUpdate adds to the bar. onPostExecute hands viewer.showResult either the
 * finished File or an error String. The params are positional: params[0] and params[1] feed key
 * derivation, params[1] also becomes the User-Agent header, and params[2] is the URL.
 */
package cc.minna.viewer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class MediaDownloadTask extends AsyncTask<String, Integer, Object> {
	/**
	 * The Viewer is shared state: this task writes its loadingDialog and contentType fields.
	 */
	private Viewer viewer;
	
	public MediaDownloadTask(Viewer v) {
		viewer = v;
	}
	
	@Override
	protected final void onCancelled() {
		// dismiss can throw IllegalArgumentException once the dialog's window is detached; it is
		// swallowed so that cancellation still completes.
		try {
			if(viewer.loadingDialog != null) {
				if(viewer.loadingDialog.isShowing()) viewer.loadingDialog.dismiss();
				viewer.loadingDialog = null;
			}
		} catch (IllegalArgumentException e) {}
		
		super.onCancelled();
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		// Every failure path returns a String message and success returns a File, so showResult
		// must tell them apart by type.
		viewer.showResult(result);
		
		// Nulling the field after dismissal lets the next task create a fresh dialog in
		// onPreExecute.
		if(viewer.loadingDialog != null) {
			viewer.loadingDialog.dismiss();
			viewer.loadingDialog = null;
		}
		
		super.onPostExecute(result);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		
		viewer.loadingDialog = new ProgressDialog(viewer);
		viewer.loadingDialog.setTitle(viewer.getString(R.string.download_dialog_title));
		viewer.loadingDialog.setMessage(viewer.getString(R.string.download_dialog_message));
		viewer.loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		viewer.loadingDialog.setCancelable(true);
		// A back press cancels the dialog and calls the Viewer's onCancel, while the download loop
		// sees cancellation only through isCancelled() once per pass.
		viewer.loadingDialog.setOnCancelListener(viewer);
		
		// The dialog is built but left hidden if the activity is already finishing.
		if(!viewer.isFinishing()) viewer.loadingDialog.show();
	}

	@Override
	protected final void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values[0]);
		// Each value is a byte delta added to the bar rather than an absolute position, and only
		// the first value is used.
		if(viewer.loadingDialog != null) viewer.loadingDialog.incrementProgressBy(values[0]);
	}
	
	@Override
	protected final Object doInBackground(String... params) {
		File filesDir = viewer.getFilesDir();
		
		// available stays 0 when getFilesDir returns null, so any known positive content length
		// then fails the space check.
		long available = 0;
		
		if(filesDir != null) {
			StatFs stat = new StatFs(filesDir.getPath());
			
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// Casting one factor to long stops int overflow, since 4096-byte blocks ×
				// 1,000,000 blocks = 4,096,000,000, which is above Integer.MAX_VALUE.
				available = stat.getBlockSize() * (long) stat.getAvailableBlocks();
			} else {
				available = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
			}
		}
		
		// The temp file name is the current millis without its first three digits, so
		// 1234567890123 becomes "4567890123".
		String tmpDownload = String.valueOf(System.currentTimeMillis()).substring(3);
		
		Cipher cipher = null;
		
		try {
			// The two strings are joined with no separator, so the mode resource must supply its
			// own leading "/" for Cipher.getInstance.
			cipher = Cipher.getInstance(viewer.getString(R.string.cipher_algorythm) + viewer.getString(R.string.cipher_mode));
		} catch (Exception e) {
			return viewer.getString(R.string.viewer_error_cipher_failed);
		}
		
		// params[0] is passed as the agent and params[1] as the uid; the key length must not
		// exceed the 32-byte SHA-256 digest.
		byte[] secret = deriveKey(viewer.getResources().getInteger(R.integer.cipher_key_length), params[0], params[1]);
		
		if(secret.length == 0) return viewer.getString(R.string.viewer_error_wrong_key);
		
		HttpURLConnection connection = null;
		FileOutputStream output = null;
		
		try {
			connection = (HttpURLConnection) new URL(params[2]).openConnection();
			connection.setConnectTimeout(viewer.getResources().getInteger(R.integer.timeout_media));
			connection.setReadTimeout(viewer.getResources().getInteger(R.integer.timeout_so_timeout));
			// Asks the server not to keep the socket alive, in step with the disconnect in
			// finally.
			connection.setRequestProperty("Connection", "close");
			connection.setRequestProperty("User-Agent", params[1]);
			connection.connect();
			
			if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				viewer.contentType = connection.getContentType();
				
				int totalLength = connection.getContentLength();
				
				// getContentLength returns -1 when the length is unknown; the bar then goes
				// indeterminate and no space check is possible.
				if(totalLength < 0) {
					viewer.loadingDialog.setIndeterminate(true);
				} else if(totalLength > available) {
					return viewer.getString(R.string.viewer_error_lack_space);
				} else {
					viewer.loadingDialog.setMax(totalLength);
				}
				
				InputStream in = connection.getInputStream();
				output = viewer.openFileOutput(tmpDownload, Context.MODE_PRIVATE);
				
				// The buffer holds 1024 cipher blocks, so a 16-byte block gives 16,384 bytes.
				byte[] dataIn = new byte[1024 * cipher.getBlockSize()];
				byte[] dataOut = null;
				SecretKeySpec f = new SecretKeySpec(secret, viewer.getString(R.string.cipher_algorythm));
				int readIn = 0;
				// flipLength is the length handled by the previous pass and alone picks decrypt or
				// copy. With a 16,384-byte buffer and a cipher_unit of 32,768, pass 1 decrypts
				// (0), pass 2 copies (16,384), and pass 3 decrypts again (32,768).
				int flipLength = 0;
				
				while(true) {
					if(isCancelled()) return viewer.getString(R.string.viewer_error_cancelled);
					
					// Reads accumulate in dataIn until it is full or the stream ends; a partial
					// fill loops back to read more.
					int read = in.read(dataIn, readIn, dataIn.length - readIn);
					
					if(read == -1) {
						// A partly filled buffer at end of stream is still processed once, and the
						// next pass finds readIn 0 and stops.
						if(readIn == 0) break;
					} else {
						readIn += read;
						
						if(readIn != dataIn.length) continue;
					}
					
					// Decrypt the chunk (plus one trailing block) when the previous length is a multiple of cipher_unit; otherwise copy it as is
					if(flipLength % viewer.getResources().getInteger(R.integer.cipher_unit) == 0) {
						// Re-initialising before each decrypted chunk resets the cipher, so each
						// chunk is decrypted as its own message with doFinal.
						cipher.init(Cipher.DECRYPT_MODE, f);
						
						byte[] gobbet = new byte[cipher.getBlockSize()];
						
						int got = in.read(gobbet);
						// If the stream ends exactly at the chunk boundary, the buffered bytes are
						// decrypted alone and the loop ends.
						if(got == -1) {
							output.write(cipher.doFinal(dataIn, 0, readIn));
							publishProgress(readIn);
							break;
						}
						// A short read leaves the block unfilled, so the rest of it is read too.
						while(got < gobbet.length) {
							int more = in.read(gobbet, got, gobbet.length - got);
							// If the stream ends mid-block, the partial block is appended as it
							// is.
							if(more == -1) break;
							got += more;
						}
						
						// The extra block is decrypted with the chunk but is not counted in
						// flipLength, which takes only readIn.
						dataOut = new byte[readIn + got];
						System.arraycopy(dataIn, 0, dataOut, 0, readIn);
						System.arraycopy(gobbet, 0, dataOut, readIn, got);
						// A doFinal failure such as bad padding falls to the general catch and is
						// reported as a decrypt failure.
						output.write(cipher.doFinal(dataOut, 0, dataOut.length));
						publishProgress(readIn + got);
					} else {
						output.write(dataIn, 0, readIn);
						publishProgress(readIn);
						// Copied lengths add onto the previous flipLength, which is how pass 2 in
						// the example reaches 32,768.
						readIn += flipLength;
					}
					
					flipLength = readIn;
					readIn = 0;
				}
				
				output.flush();
			} else {
				return viewer.getString(R.string.viewer_error_data_failed) + " : " + connection.getResponseCode();
			}
		} catch (SocketTimeoutException e) {
			return viewer.getString(R.string.viewer_error_data_failed) + " : timeout";
		} catch (IOException e) {
			e.printStackTrace();
			return viewer.getString(R.string.viewer_error_data_failed) + " : " + e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			return viewer.getString(R.string.viewer_error_decrypt_failed) + " : " + e.getMessage();
		} finally {
			// Runs on every return inside the try, including error and cancel returns, and
			// releases the connection and file stream.
			if(connection != null) connection.disconnect();
			
			if(output != null) {
				try {
					output.close();
				} catch (IOException e) {}
			}
		}
		
		return new File(viewer.getFilesDir(), tmpDownload);
	}
	
	// Key is the tail of SHA-256 over the hex-decoded uid followed by the agent bytes
	private static byte[] deriveKey(int length, String agent, String uid) {
		byte[] userId = null;
		
		// The uid is decoded as hex pairs, so "0aff" gives {0x0A, 0xFF}. A null or odd-length uid
		// gives no bytes, and the hash then covers the agent alone.
		if(uid != null && uid.length() % 2 == 0) {
			userId = new byte[uid.length() / 2];
			
			for(int i = 0; i < userId.length; ++i) {
				userId[i] = Integer.valueOf(uid.substring(i * 2, i * 2 + 2), 16).byteValue();
			}
		} else {
			userId = new byte[0];
		}
		
		// getBytes uses the platform default charset, which is UTF-8 on Android.
		byte[] agentArray = agent.getBytes();
		byte[] secret = null;
		
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(userId);
			md.update(agentArray);
			secret = md.digest();
		} catch (NoSuchAlgorithmException e) {
			return new byte[0];
		}
		
		byte[] key = new byte[length];
		// The key is the last length bytes of the 32-byte digest, so length 16 takes bytes 16–31.
		System.arraycopy(secret, secret.length - key.length, key, 0, key.length);
		
		return key;
	}
}
