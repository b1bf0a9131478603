/*
 * Starts a shell process, sends it su and then id, and uses the replies to judge whether su was
 * refused and whether id shows root. Two ReceiveThreads feed the shell's output and error lines
 * into this object's inherited queue. run takes one line per command with getInputStock, which
 * blocks until a line arrives or kill calls terminate. su and id start true and are cleared only
 * by a matching reply, and an IOException sets both back to true.
 */
package jp.dalvalix.android.check;

import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Pattern;

/**
 * プロセスで各種チェックを行います
 * 
 * 
 */
public class RootCheck extends CheckerThread implements Runnable {
    public static final String TAG = "RootCheck";

    /**
     * Stays true unless the first reply after su is one of the refusal messages checked in run.
     */
    private boolean su = true;

    /**
     * Stays true unless the reply to id lacks a root uid and gid at its start.
     */
    private boolean id = true;

    private boolean timeout;

    ReceiveThread inThread;

    ReceiveThread errorThread;

    private Process process;

    public boolean isId() {
        return id;
    }

    public boolean isSu() {
        return su;
    }

    public boolean isTimeout() {
        return timeout;
    }

    /**
     * スレッドを終了させます
     */
    public synchronized void kill() {
        // The readers stop only at their next line; terminate is what releases run if it is
        // blocked in getInputStock.
        if (process != null) {
            process.destroy();
        }
        if (inThread != null) {
            inThread.kill();
        }
        if (errorThread != null) {
            errorThread.kill();
        }
        terminate();
    }

    /**
     * このスレッドの本体です
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        Log.v("test", "root check start.");
        long start = System.currentTimeMillis();
        try {
            process = Runtime.getRuntime().exec("/system/bin/sh");

            // Both streams feed the same queue, so an error message and normal output are taken by
            // the same getInputStock calls, in arrival order.
            inThread = new ReceiveThread(process.getInputStream(), this);
            inThread.start();
            errorThread = new ReceiveThread(process.getErrorStream(), this);
            errorThread.start();

            Log.v("test", "1");
            PrintWriter writer = new PrintWriter(process.getOutputStream());

            writer.println("su"); // ROOTコマンド
            writer.flush();
            Log.v("test", "2");

            // Blocks until either stream yields a line; if the shell prints nothing, run waits
            // here until kill, and the empty string then leaves su true.
            String str = getInputStock().trim();
            Log.v("test", "3");
            // suが拒否された場合のエラーメッセージを判定する
            if (Pattern.matches("su: uid .* not allowed to su", str)) {
                setSu(false);
            } else if (str.contains("su: permission denied")) {
                setSu(false);
            } else if (str.contains("su: not found")) {
                setSu(false);
            }
            Log.v("test", "4");
            writer.println("id");
            writer.flush();
            Log.v("test", "5");
            // Takes the next queued line, which may still be left over from su if su printed more
            // than one line; after kill it is empty, so id becomes false.
            str = getInputStock();
            Log.v("test", "6");
            // Groups or a security context may follow gid.
            if (!str.startsWith("uid=0(root) gid=0(root)")) {
                setId(false);
            }
            Log.v("test", "7");
        } catch (IOException e) {
            Log.v("test", "9");
            e.printStackTrace();
            // If the shell cannot be started or written to, both results are reported as true.
            setSu(true);
            setId(true);
        }
        Log.v("test", "8");
        // process is null if exec threw.
        if (process != null) {
            process.destroy();
        }
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "RootCheck is over in "
                    + (System.currentTimeMillis() - start) + " ms");
        }
    }

    public void setId(boolean id) {
        this.id = id;
    }

    public void setSu(boolean su) {
        this.su = su;
    }

    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }

}
