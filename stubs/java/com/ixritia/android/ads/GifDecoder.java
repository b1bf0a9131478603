/*
 * Stand-in for the ad SDK's animated GIF decoder, which is not part of this program.
 * It hands the decoding to the platform (BitmapFactory) and so gives the first frame only.
 */
package com.ixritia.android.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

final class GifDecoder {

    int width;
    int height;
    private Bitmap frame;

    void read(InputStream in) {
        frame = BitmapFactory.decodeStream(in);
        if (frame != null) {
            width = frame.getWidth();
            height = frame.getHeight();
        }
    }

    int getFrameCount() {
        return frame == null ? 0 : 1;
    }

    int getDelay(int index) {
        return 100;
    }

    Bitmap getFrame(int index) {
        return frame;
    }
}
