/*
 * Runs the ps command once and scans its output for a process line that starts with one of the
 * user names in graphicsUser, recording a hit through setGraphicsProcess. run is executed on a
 * thread of its own. Another thread can call kill to destroy the child process and set the
 * inherited termination flag, then read the result with isGraphicsProcess. Lines ending in certain
 * shell, debug bridge, log and vibrator command paths are skipped, and on one manufacturer's
 * devices lines ending in sleep are skipped as well. timeout is only stored here and read back.
 */
package jp.dalvalix.android.check;

import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * グラフィックス系ユーザのプロセスが動いているかを確認します
 *
 *
 */
public class GraphicsProcessCheck extends CheckerThread implements Runnable {
    public static final String TAG = "GraphicsProcessChecker";

    /**
     * Starts false and is set only by run on a match; it is never reset to false here.
     */
    private boolean graphicsProcess;
    private Process process;
    private boolean timeout;

    /**
     * Prefixes compared against the start of each ps line, where ps prints the owning user first.
     */
    private static final String graphicsUser[] = { "graphics", "shell" };

    public GraphicsProcessCheck() {
    }

    /**
     * @return graphicsProcess
     */
    public boolean isGraphicsProcess() {
        return graphicsProcess;
    }

    /**
     * @return timeout
     */
    public boolean isTimeout() {
        return timeout;
    }

    /**
     * スレッドを終了させます
     */
    public synchronized void kill() {
        // process is null until run has called exec; destroying it cuts ps short, so the read loop
        // in run sees end of stream or an IOException.
        if (process != null) {
            process.destroy();
        }
        terminate();
    }

    /**
     * スレッドの本体
     */
    @Override
    public void run() {

        BufferedInputStream bis = null;
        long start = System.currentTimeMillis();
        try {
            process = Runtime.getRuntime().exec("ps");
            try {
                // An interrupt is swallowed, so reading may start before ps has finished.
                process.waitFor();
            } catch (InterruptedException e) {
            }

            bis = new BufferedInputStream(process.getInputStream());

            // Lines are read from the stream to its end, not only what is buffered now.
            BufferedReader br = new BufferedReader(new InputStreamReader(bis, "UTF-8"));
            String str;

            // The label lets a match stop both the prefix loop and the line loop at once.
            LOOP: while ((str = br.readLine()) != null) {
                for (int i = 0; i < graphicsUser.length; i++) {
                    if (str.startsWith(graphicsUser[i])) {
                        // Lines with these command endings do not count even when the user
                        // matches; continue moves on to the next prefix in graphicsUser.
                        if (str.endsWith("/system/bin/sh")
                                || str.endsWith("/sbin/adbd")
                                || str.endsWith("logcat")
                                || str.endsWith("/system/bin/immvibed")) {
                            continue;
                        }
                        // This extra exclusion applies only when the brand or the manufacturer
                        // equals the given name, ignoring case.
                        if (Build.BRAND.equalsIgnoreCase("samsung")
                                || Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                            if (str.endsWith("sleep"))
                                continue;
                        }
                        // The first qualifying line decides; for example, a line starting with
                        // shell and ending in any other command sets true and ends the scan.
                        setGraphicsProcess(true);
                        break LOOP;
                    }
                }
            }
            br.close();
        } catch (IOException e) {
        } finally {
            // If exec failed, bis is still null, and the resulting exception is caught and ignored
            // here.
            try { bis.close(); }
            catch (Exception e) {}
        }
        // process is null if exec itself threw.
        if (process != null) {
            process.destroy();
        }
        // Elapsed time is logged only when the tag is loggable at debug level.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "GraphicsProcessCheck is over in "
                    + (System.currentTimeMillis() - start) + " ms");
        }
    }

    public void setGraphicsProcess(boolean graphicsProcess) {
        this.graphicsProcess = graphicsProcess;
    }

    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }
}
