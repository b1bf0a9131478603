/*
 * A WebView that can be inflated from layout XML; the two-argument constructor delegates to the
 * styled one with style 0.
 */
package com.ixritia.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class AdWebView extends WebView {
	
    public AdWebView(Context context, AttributeSet attrs)
    {
       this(context, attrs, 0);
    }
    
	public AdWebView(Context context, AttributeSet attrs, int defStyle)
    {
	   super(context, attrs, defStyle);
    }
    

}
