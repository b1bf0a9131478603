/*
 * Stand-in for the banner view of an outside ad SDK (ad type 2) that can't be had here.
 * It only shows a plain placeholder banner; no ad service is contacted.
 */
package jp.co.a.a;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class d extends TextView {

    private d(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0, 96, 160));
        setTextColor(Color.WHITE);
        setText("AD 2");
    }

    /** 広告ビューを作る */
    public static d a(Context context) {
        return new d(context);
    }

    /** 開始 */
    public void a() {
        setText("AD 2 (running)");
    }

    /** 停止 */
    public void b() {
        setText("AD 2 (stopped)");
    }
}
