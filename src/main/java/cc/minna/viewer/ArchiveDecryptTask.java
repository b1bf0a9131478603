/*
 * Background task that decrypts an archive file into a new private temp file for ArchiveViewer and
 * reports progress through the viewer's shared progressDialog field. It is executed with the key
 * bytes and the encrypted File. onPreExecute builds and shows the dialog, and doInBackground
 * checks the key and free space, then streams the ciphertext through the cipher and publishes each
 * chunk's byte count. onPostExecute hands the result, a File for the decrypted copy or a String
 * error message, to viewer.showResult and clears the dialog. The viewer is the dialog's cancel
 * listener, and onCancelled only tears the dialog down.
 */
package cc.minna.viewer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

public final class ArchiveDecryptTask extends AsyncTask {
	private ArchiveViewer viewer = null;

	public ArchiveDecryptTask(final ArchiveViewer v) {
        super();
        viewer = v;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // The dialog is stored on the viewer so the progress callbacks, onPostExecute and the
        // viewer itself all reach the same instance.
        viewer.progressDialog = new ProgressDialog(viewer);
        viewer.progressDialog.setTitle(viewer.getString(R.string.archive_decrypt_dialog_title));
        viewer.progressDialog.setMessage(viewer.getString(R.string.archive_decrypt_dialog_message));
        viewer.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        viewer.progressDialog.setCancelable(true);
        viewer.progressDialog.setOnCancelListener(viewer);
        // Showing is skipped while the activity is finishing, since its window is going away.
        if (!viewer.isFinishing()) {
            viewer.progressDialog.show();
        }
    }

    @Override
    protected final Object doInBackground(final Object... prms) {
    	// 復号化
    	Cipher cipher = null;
    	try {
			// The transformation is joined from two string resources, and any failure here ends
			// the task with the cipher error text as its result.
			cipher = Cipher.getInstance(viewer.getString(R.string.cipher_algorythm)
					+ viewer.getString(R.string.cipher_mode));
		} catch (Exception e) {
			return viewer.getString(R.string.archive_error_cipher_failed);
		}
    	// パスワードチェック
        byte[] key = (byte[]) prms[0];
        // An empty key is rejected before any file is opened or created.
        if (key.length == 0) {
        	return viewer.getString(R.string.archive_error_wrong_key);
        }
        // 暗号化ファイル
        File datfile = (File) prms[1];

        // 復号化用の一時ファイル作成
    	// 空き容量取得
    	File fs = viewer.getFilesDir();
    	long ssize = 0;
    	if (fs != null) {
			StatFs stat = new StatFs(fs.getPath());
			// Before API 18 only the int-returning StatFs getters exist. Both branches compute
			// free bytes as available blocks times block size, so 1000 blocks of 4096 bytes give
			// 4096000.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
		        long bsize = stat.getBlockSize();
		        long bcount = stat.getAvailableBlocks();
		        ssize = bcount * bsize;
			} else {
		        long bsize = stat.getBlockSizeLong();
		        long bcount = stat.getAvailableBlocksLong();
		        ssize = bcount * bsize;
			}
    	}
    	// The encrypted length, narrowed to int, becomes the bar maximum and is compared with free
    	// space in the files directory. A negative value skips the space check and switches to an
    	// indeterminate bar.
    	int max = (int) datfile.length();
    	if (max < 0) {
    		// 暗号化ファイルサイズが取得できない場合はindeterminate表示
    		viewer.progressDialog.setIndeterminate(true);
    	} else if (max > ssize) {
    		// 空き容量チェック
    		return viewer.getString(R.string.archive_error_lack_space);
    	} else {
    		viewer.progressDialog.setMax(max);
    	}

    	// The name is the current millisecond count with its first three digits dropped, so a
    	// 13-digit value keeps its last 10 digits. The file is created in the app's private files
    	// directory.
    	String tmpfname = String.valueOf(System.currentTimeMillis()).substring(3);
    	SecretKeySpec keySpec = new SecretKeySpec(key, viewer.getString(R.string.cipher_algorythm));
    	CipherInputStream cis = null;
    	FileOutputStream fos =  null;
    	try {
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			fos = viewer.openFileOutput(tmpfname, Context.MODE_PRIVATE);
			cis = new CipherInputStream(new FileInputStream(datfile), cipher);
			// The buffer holds 1024 cipher blocks, for example 16384 bytes for a 16-byte block.
			// Each chunk written is published as its byte count.
			byte[] buf = new byte[1024 * cipher.getBlockSize()];
			int count = 0;
			while ((count = cis.read(buf)) > 0) {
				fos.write(buf, 0, count);
				publishProgress(new Integer[]{count});
			}
		} catch (Exception e) {
			// Any crypto or I/O error ends the task with the exception's message as the result.
			e.printStackTrace();
			return e.getMessage();
		} finally {
			if (cis != null) try { cis.close(); } catch (Exception ex) {}
			if (fos != null) try { fos.close(); } catch (Exception ex) {}
		}
    	// On success the result is the temp file, rebuilt from the same private directory and name
    	// that openFileOutput used.
    	return new File(viewer.getFilesDir(), tmpfname);
    }

    @Override
    protected final void onProgressUpdate(final Object... progress) {
        // Each value is one chunk's byte count, so the bar advances in bytes toward the file
        // length set as its maximum.
        Integer[] values = (Integer[]) progress;
        super.onProgressUpdate(new Integer[]{values[0]});
        if (viewer.progressDialog != null) {
        	viewer.progressDialog.incrementProgressBy(values[0]);
        }
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // showResult receives either the decrypted File or an error String.
        viewer.showResult(result);
        if (viewer.progressDialog != null) {
            viewer.progressDialog.dismiss();
            viewer.progressDialog = null;
        }
        super.onPostExecute(result);
    }

    @Override
    protected final void onCancelled() {
    	// Dismissing can throw IllegalArgumentException once the dialog's window is detached; that
    	// case is swallowed.
    	try {
			if (viewer.progressDialog != null) {
			    if (viewer.progressDialog.isShowing()) {
			        viewer.progressDialog.dismiss();
			    }
			    viewer.progressDialog = null;
			}
		} catch (IllegalArgumentException e) {
			// 無視
		}
    	super.onCancelled();
    }

}
