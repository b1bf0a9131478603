/*
 * Stand-in for the banner view of an outside ad SDK (ad type 4) that can't be had here.
 * It only shows a plain placeholder banner; no ad service is contacted.
 */
package jp.Adlantis.Android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class y extends TextView {

    public y(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(96, 0, 128));
        setTextColor(Color.WHITE);
        setText("AD 4");
    }
}
