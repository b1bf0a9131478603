/*
 * Builds the in-app browser's bottom bar of five equal-width buttons: close, back, next, reload
 * and open in browser. Each button's listener reaches the activity through this bar. Only back and
 * next are kept, so that updateState can hide them.
 */
package jp.co.privonia.gnadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

class GNAdWebToolBar extends LinearLayout {

	final GNAdWebActivity activity;
	private Button backBtn;
	private Button fowardBtn;
	
	public GNAdWebToolBar(GNAdWebActivity activity, Context context) {
		super(context);
		this.activity = activity;
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// The close, reload and browser buttons are not kept because their visibility never
		// changes.
		addMenu("Close", new GNAdWebToolBarCloseListener(this));
		backBtn = addMenu("Prev", new GNAdWebToolBarBackListener(this));
		fowardBtn = addMenu("Next", new GNAdWebToolBarForwardListener(this));
		addMenu("Reload", new GNAdWebToolBarReloadListener(this));
		addMenu("Browser", new GNAdWebToolBarBrowserListener(this));
	}

	/**
	 * The side padding is zeroed and the background removed, so five labels fit across the bar in
	 * white text.
	 */
	private Button addMenu (String title, OnClickListener l) {
		final Button button = new Button(getContext());
		button.setGravity(Gravity.CENTER);
		button.setPadding(0, button.getPaddingTop(), 0, button.getPaddingBottom());
		button.setText(title);
		button.setTextColor(Color.WHITE);
		button.setBackgroundDrawable(null);
		button.setOnClickListener(l);
		// Width 0 with weight 1 gives each button an equal share of the bar's width.
		addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		return button;
	}

	/**
	 * Hidden buttons use INVISIBLE rather than GONE, so they keep their space and the layout does
	 * not shift.
	 */
	public void updateState(boolean backEnable, boolean fowardEnable) {
		backBtn.setVisibility(backEnable ? View.VISIBLE : View.INVISIBLE);
		fowardBtn.setVisibility(fowardEnable ? View.VISIBLE : View.INVISIBLE);
	}

}
