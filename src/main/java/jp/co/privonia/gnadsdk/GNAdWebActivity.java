/*
 * Hosts the in-app browser for ad links: a WebView that fills the screen above a toolbar of
 * navigation buttons. It loads the URL passed in the "URL" intent extra. The back key steps back
 * through the page history before leaving.
 */
package jp.co.privonia.gnadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class GNAdWebActivity extends Activity {

	WebView webView;
	GNAdWebToolBar toolbar;
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On a back-key press the page history is used first; the key leaves the activity only
		// when there is nothing to go back to.
		boolean defaultAction = true;
		if(event.getAction() == KeyEvent.ACTION_DOWN 
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& webView.canGoBack()) {
			defaultAction = false;
			
			webView.goBack();
			
		}
		return defaultAction ? super.dispatchKeyEvent(event) : true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String url = getIntent().getStringExtra("URL");
		webView = new WebView(this);
		// JavaScript and plugins are on and local file access is off for pages opened here.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.setWebViewClient(new GNAdWebActivityClient(this));
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		toolbar = new GNAdWebToolBar(this, this);
		final LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 lets the WebView take all space the wrap-height toolbar leaves.
		content.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f));
		content.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(content);
		
		// Loaded after the client and toolbar exist, so the client's page callbacks can update the
		// toolbar.
		webView.loadUrl(url);
	}
}
