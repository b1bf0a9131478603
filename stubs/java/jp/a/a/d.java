/*
 * Stand-in for the banner view of an outside ad SDK (ad type 3) that can't be had here.
 * It only shows a plain placeholder banner; no ad service is contacted.
 */
package jp.a.a;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class d extends TextView {

    public d(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0, 128, 64));
        setTextColor(Color.WHITE);
        setText("AD 3");
    }

    /** 広告IDの設定 */
    public void a(String first, String second) {
        setText("AD 3 " + first + "/" + second);
    }

    /** 開始 */
    public void b() {
        setText(getText() + " (running)");
    }

    /** 停止 */
    public void a() {
        setText("AD 3 (stopped)");
    }
}
