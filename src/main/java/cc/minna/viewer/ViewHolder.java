/*
 * Holds one list row's three views, so the adapter looks them up only when the row is first
 * inflated.
 */
package cc.minna.viewer;

import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {
	public TextView noteText;
	public TextView dateText;
	public ImageView imageView;
}
