/*
 * Stand-in for the banner view of an outside ad SDK (ad type 5) that can't be had here.
 * It only shows a plain placeholder banner; no ad service is contacted.
 */
package a.a.a;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class p extends TextView {

    public p(Context context, String apiKey) {
        super(context);
        setBackgroundColor(Color.rgb(160, 64, 0));
        setTextColor(Color.WHITE);
        setText("AD 5");
    }

    /** 開始 */
    public void a() {
        setText("AD 5 (running)");
    }

    /** 停止 */
    public void b() {
        setText("AD 5 (stopped)");
    }
}
