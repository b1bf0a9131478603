/*
 * Decodes image files into Bitmaps that are scaled down by an integer sample size. The size comes
 * from the file's dimensions, read in a first bounds-only decode, and is set either against a
 * requested size or against an activity's screen size. A Bitmap can also be written to a file as
 * JPEG.
 */
package jp.dalvalix.android.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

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
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
        // decoded.
        BitmapFactory.decodeFile(path, options);

        // Integer division: a 4000x3000 image with a target of 800x600 gives 5 and 5, while an
        // image smaller than the target gives 0.
        int k1 = options.outWidth / width;
        int k2 = options.outHeight / height;

        options.inJustDecodeBounds = false;
        // The larger factor drives the reduction; for example 3000x1000 into 1000x800 gives 3 and
        // 1, so the sample size is 3, and 0 or 1 decodes at full size.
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

        // For example, a 2400x1600 file on a 1080x1920 screen gives max(2, 0) = 2.
        int inSampleSize = Math.max((options.outWidth / Width),
                options.outHeight / Height);
        // Doubling happens only when the factor exceeds threshold and the manufacturer check
        // passes; for example, a factor of 5 with threshold 4 becomes 10.
        if (inSampleSize > threshold && (!Build.MANUFACTURER.equals("HTC")
                || Build.MANUFACTURER.startsWith("Sony "))) {
            inSampleSize *= 2;
        }

        options.inJustDecodeBounds = false;

        options.inSampleSize = inSampleSize; // 大きい比率に合わせる
        // These flags let the decoded pixels be reclaimed under memory pressure and decoded again
        // from the input when needed.
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * BitmapをJPEG(品質100)でファイルに書き出します
     * 
     * @param bitmap
     *            書き出すBitmap
     * @param file
     *            書き出し先のファイル
     */
    public static void writeJpeg(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the top of compress's 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not compress ran, and close errors are ignored.
            if (out != null) try { out.close(); } catch (Exception ex) {}
        }
    }
}
