/*
 * Background task that encrypts a plaintext working file into an archive file for Viewer, with
 * progress shown in the viewer's saveDialog. It is executed with the key bytes, the plaintext File
 * and the destination File. encryptFile streams one file into the other and publishes each chunk's
 * byte count. It returns a String, either an error text or the success message, which
 * onPostExecute shows as a toast after dismissing the dialog.
 */
package cc.minna.viewer;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public final class ArchiveEncryptTask extends AsyncTask {
	private Viewer viewer = null;

	public ArchiveEncryptTask(final Viewer v) {
        super();
        viewer = v;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // The dialog is stored on the viewer, which also serves as its cancel listener, so both
        // the task and the viewer act on the same instance.
        viewer.saveDialog = new ProgressDialog(viewer);
		viewer.saveDialog.setTitle(viewer.getString(R.string.archive_encrypt_dialog_title));
		viewer.saveDialog.setMessage(viewer.getString(R.string.archive_encrypt_dialog_message));
		viewer.saveDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		viewer.saveDialog.setCancelable(true);
		viewer.saveDialog.setOnCancelListener(viewer);
        if (!viewer.isFinishing()) {
        	viewer.saveDialog.show();
        }
    }

    @Override
    protected final Object doInBackground(final Object... prms) {
    	return encryptFile(prms);
    }

    @Override
    protected final void onProgressUpdate(final Object... progress) {
        Integer[] values = (Integer[]) progress;
        super.onProgressUpdate(new Integer[]{values[0]});
        if (viewer.saveDialog != null) {
        	viewer.saveDialog.incrementProgressBy(values[0]);
        }
    }

    @Override
    protected final void onPostExecute(final Object result) {
    	// The result is the message String from encryptFile, shown as a short toast.
    	String message = (String) result;
        if (viewer.saveDialog != null) {
        	viewer.saveDialog.dismiss();
        }
        Toast.makeText(viewer, message, Toast.LENGTH_SHORT).show();
        super.onPostExecute(message);
    }

    @Override
    protected final void onCancelled() {
    	// Dismissing can throw IllegalArgumentException once the window is detached; that case is
    	// ignored.
    	try {
			if (viewer.saveDialog != null) {
			    if (viewer.saveDialog.isShowing()) {
			    	viewer.saveDialog.dismiss();
			    }
			    viewer.saveDialog = null;
			}
		} catch (IllegalArgumentException e) {
			// 無視
		}
    	super.onCancelled();
    }

    /**
     * prms[0] is read as the key bytes, prms[1] as the plaintext source and prms[2] as the
     * encrypted destination. Errors caught here come back as message strings rather than
     * exceptions.
     */
    private String encryptFile(Object... prms) {
    	// 暗号化
    	Cipher cipher = null;
    	try {
			cipher = Cipher.getInstance(viewer.getString(R.string.cipher_algorythm)
					+ viewer.getString(R.string.cipher_mode));
		} catch (Exception e) {
			return viewer.getString(R.string.archive_error_cipher_failed);
		}
    	// パスワードチェック
        byte[] key = (byte[]) prms[0];
        if (key.length == 0) {
        	return viewer.getString(R.string.archive_error_wrong_key);
        }
        // 暗号化処理
        File workingfile = (File) prms[1];
        File datfile = (File) prms[2];
        SecretKeySpec keySpec = new SecretKeySpec(key, viewer.getString(R.string.cipher_algorythm));
        CipherOutputStream cos = null;
        FileInputStream fis = null;
        try {
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			// FileOutputStream replaces any existing content of the destination file.
			cos = new CipherOutputStream(new FileOutputStream(datfile), cipher);
			fis = new FileInputStream(workingfile);
			byte[] buf = new byte[1024 * cipher.getBlockSize()];
			int count = 0;
			// The loop reads until end of stream, and each chunk's byte count drives the progress
			// bar.
			while ((count = fis.read(buf)) != -1) {
				cos.write(buf, 0, count);
				publishProgress(new Integer[]{count});
			}
			// Closing inside the try writes the cipher's final block, so a failure there is
			// reported as the result instead of being lost in the finally block.
			cos.close();
		} catch (Exception e) {
			return e.getMessage();
		} finally {
			if (fis != null) try { fis.close(); } catch (Exception ex) {}
			if (cos != null) try { cos.close(); } catch (Exception ex) {}
		}
    	return viewer.getString(R.string.archive_success_message);
    }

}
