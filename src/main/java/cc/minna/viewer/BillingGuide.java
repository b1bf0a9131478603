/*
 * Opens the billing page in a browser with ';jsessionid=' and the verifyUser value appended to the
 * URL, then finishes at once. On pause it deletes every file in internal storage.
 */
package cc.minna.viewer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class BillingGuide extends MinnaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.billing_url) + ";jsessionid=" + verifyUser()));
		startActivity(intent);
		finish();
	}

	@Override
	protected void onPause() {
		String[] filelist = fileList();
		for (int i = 0; i < filelist.length; i++) {
			deleteFile(filelist[i]);
		}
		super.onPause();
	}

	@Override
	public void onReceiveAd() {

	}

	@Override
	public void onNoReceiveAd(String errorCode) {

	}
}
