/*
 * Reads lines from a process stream on its own thread, trims them and hands each non-empty line to
 * the given CheckerThread through setInputStock, which wakes a consumer blocked in getInputStock.
 * Reading ends at end of stream, on an IOException, or after kill, and the reader is then closed.
 * setIn replaces the stream that will be read.
 */
package jp.dalvalix.android.check;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * InputStreamから値を受け取ります
 * InputStreamから値を受け取ったらその後処理はCheckerThreadに任せます
 * 
 * 
 */
public class ReceiveThread extends Thread {

    private CheckerThread controller;
    private BufferedReader in;
    /**
     * Set by kill and read by the loop in run.
     */
    private boolean over;

    public ReceiveThread(InputStream in, CheckerThread controller) {
        this.in = new BufferedReader(new InputStreamReader(in));
        this.controller = controller;
    }

    /**
     * スレッドを停止させます
     */
    public synchronized void kill() {
        this.over = true;
    }

    /**
     * メイン処理
     */
    @Override
    public void run() {
        String str;

        try {
            if (in != null) {
                // over is checked only after readLine returns, so kill takes effect when the next
                // line or end of stream arrives, and the line read at that moment is dropped.
                while ((str = in.readLine()) != null && !over) {
                    str = str.trim();
                    str = str.replaceAll("\r", "");
                    str = str.replaceAll("\n", "");
                    // Blank lines are dropped, so the controller never receives an empty string
                    // from this reader.
                    if (!str.equals("")) {
                        controller.setInputStock(str);
                    }
                }
            }
        } catch (IOException e) {
            // 読み込み時のエラーは無視する
        } finally {
            // in is cleared after closing, so a second run finds it null and skips reading.
            try { in.close(); in = null; }
            catch (Exception e2) {}
        }
    }

    /**
     * このThreadが読み込むストリームを変更します
     *
     * @param nextIS
     */
    public synchronized void setIn(InputStream nextIS) {
        if (nextIS == null) {
            in = null;
        } else {
            in = new BufferedReader(new InputStreamReader(nextIS));
        }
    }
}
