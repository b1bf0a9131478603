/*
 * An ImageView with only the constructor used by layout inflation, adding no behavior.
 */
package jp.dalvalix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * レイアウトから使う画像ビュー
 */
public class ScalableView extends ImageView {

    public ScalableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
