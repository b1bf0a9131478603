package jp.dalvalix.android.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 画像を簡単に扱えます
 * 
 * 
 */
public class ImageUtils {

    /**
     * 指定のサイズまでリサイズされたBitmapを取得します
     * 
     * @param path
     *            ファイルへのパス
     * @param width
     *            リサイズした後の画像の対象とする幅
     * @param height
     *            リサイズした後の画像の対象とする高さ
     * @return リサイズされたBitmap
     */
    public static Bitmap resizeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Integer ratios of source to target size; a source smaller than the target gives 0, which
        // the decoder treats as 1.
        int k1 = options.outWidth / width;
        int k2 = options.outHeight / height;

        options.inJustDecodeBounds = false;
        // The larger ratio is used so both sides end up no bigger than the target, within the
        // decoder's sampling.
        options.inSampleSize = Math.max(k1, k2); // 大きい比率に合わせる
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 自動でスクリーンのサイズに合ったサイズにリサイズされたBitmapを取得します
     * 
     * @param activity
     *            表示するActivity
     * @param path
     *            ファイルへのパス
     * @param threshold
     *            縮小率がこの値を超える場合、さらに2倍に縮小します
     * @return リサイズされたBitmap
     */
    public static Bitmap resizeBitmapToDisplaySize(Activity activity,
            String path, int threshold) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);

        int Width = displayMetrics.widthPixels;
        int Height = displayMetrics.heightPixels;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // resultはnull
        BitmapFactory.decodeFile(path, options);

        // Screen width and height are compared against the file's own orientation, not rotated to
        // match.
        int inSampleSize = Math.max((options.outWidth / Width),
                options.outHeight / Height);
        // The doubling applies on every manufacturer other than "HTC"; the Sony test adds nothing,
        // since a name starting with "Sony " is already not "HTC".
        if (inSampleSize > threshold && (!Build.MANUFACTURER.equals("HTC")
                || Build.MANUFACTURER.startsWith("Sony "))) {
            inSampleSize *= 2;
        }

        options.inJustDecodeBounds = false;

        options.inSampleSize = inSampleSize; // 大きい比率に合わせる
        // These flags let the decoder drop pixel data under memory pressure and decode it again
        // from the kept input.
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(path, options);
    }
}
