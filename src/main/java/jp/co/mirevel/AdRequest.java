/*
 * Holds the display, sizing, timing and callback settings for one ad request in package-visible
 * fields. Each setter assigns one field and returns this same instance, so a request is built by
 * chaining calls. Fields that are never set keep Java defaults: false, 0 or null.
 */
package jp.co.mirevel;

import android.graphics.drawable.Drawable;

final class AdRequest
{

   /**
    * False until set; a new instance is not clickable.
    */
   final AdRequest setClickable(boolean flag)
    {
        clickable = flag;
        return this;
    }

    final AdRequest setVisible(boolean flag)
    {
        visible = flag;
        return this;
    }

    final AdRequest setLayout(AdLayout layout)
    {
        this.layout = layout;
        return this;
    }

    final AdRequest setMaxWidth(int i)
    {
        maxWidth = i;
        return this;
    }

    final AdRequest setMinWidth(int i)
    {
        minWidth = i;
        return this;
    }

    final AdRequest setMinHeight(int i)
    {
        minHeight = i;
        return this;
    }

    /**
     * Stored as given; no check here rejects zero or negative values.
     */
    final AdRequest setTimeout(long l)
    {
        timeout = l;
        return this;
    }

    final AdRequest setTarget(AdTarget target)
    {
        this.target = target;
        return this;
    }

    final AdRequest setMarginLeft(int i)
    {
        marginLeft = i;
        return this;
    }

    final AdRequest setMarginTop(int i)
    {
        marginTop = i;
        return this;
    }

    /**
     * padding and paddingTop are separate fields, and setting one leaves the other unchanged.
     */
    final AdRequest setPadding(int i)
    {
        padding = i;
        return this;
    }

    final AdRequest setPaddingTop(int i)
    {
        paddingTop = i;
        return this;
    }

    final AdRequest setTitle(String s)
    {
        title = s;
        return this;
    }

    final AdRequest setSubtitle(String s)
    {
        subtitle = s;
        return this;
    }

    final AdRequest setIcon(Drawable drawable)
    {
        icon = drawable;
        return this;
    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    final AdRequest setListener(AdListener adListener)
    {
        listener = adListener;
        return this;
    }

    final AdRequest setTag(String s)
    {
        tag = s;
        return this;
    }

    final AdRequest setCallback(AdCallback callback)
    {
        this.callback = callback;
        return this;
    }

    /**
     * These fields are package-visible, so code in this package can read or write them directly
     * without the setters.
     */
    AdLayout layout;
    boolean visible;
    int marginLeft;
    int marginTop;
    int padding;
    int paddingTop;
    String title;
    String subtitle;
    Drawable icon;
    int minWidth;
    int minHeight;
    int maxWidth;
    long timeout;
    AdTarget target;
    AdListener listener;
    AdCallback callback;
    String tag;
    boolean clickable;
}
