/*
 * A blocking first-in first-out queue of strings. Producer threads append with setInputStock, and
 * a consumer takes items in arrival order with getInputStock, waiting while the queue is empty.
 * terminate wakes any waiters, and once nothing is left they return an empty string. All methods
 * synchronize on the instance, and the notifyAll in setInputStock is what releases a waiting
 * getInputStock. The array is replaced on each add or take, so a copy returned by getInpuStock
 * does not change with later calls.
 */
package jp.dalvalix.android.check;

/**
 * 他スレッドから受け取った文字列を蓄えて受け渡します
 */
public class CheckerThread {

    private static final Object stockMonitor = new Object();

    /**
     * Queue contents in arrival order, where index 0 is the next item handed out; it starts empty.
     */
    private String[] inputStock = new String[0];

    /**
     * Set once by terminate; each read here also happens under the instance lock.
     */
    private volatile boolean over = false;

    public CheckerThread() {
    }

    /**
     * inputStockのコピーを返します。<br />
     * この関数は呼び出したスレッドをブロックする場合があります。
     *
     * @return inputStock
     */
    public synchronized String[] getInpuStock() {
        // The copy is taken under the instance lock, so it is a consistent snapshot that the
        // caller may change without touching the queue.
        String newStock[] = new String[inputStock.length];
        System.arraycopy(inputStock, 0, newStock, 0, newStock.length);
        return newStock;
    }

    /**
     * inputStockが空っぽの場合スレッドをブロックし、1つ以上あるときは最初の１つを受け渡します。
     * 受け渡しが終わったら、1つ前へ詰めてinputStockの長さを１つ減らします。<br />
     * 終了済みの場合は空文字列を返します。<br />
     * この関数は呼び出したスレッドをブロックする場合があります。<br />
     * 
     * @return inputStock
     */
    public synchronized String getInputStock() {
        while (inputStock.length == 0) {
            // Checked before each wait, so a terminate that came first is seen; elements still
            // queued are handed out before "" is returned.
            if (over) {
                return "";
            }
            try {
                // wait releases the instance lock so setInputStock or terminate can run; after
                // their notifyAll the loop checks the length again, and an interrupt just leads to
                // another wait.
                wait();
            } catch (InterruptedException e) {
            }
        }
        String s = inputStock[0];
        synchronized (stockMonitor) {
            // Drops the head: for example [a, b, c] becomes [b, c] and a is returned.
            String newStock[] = new String[inputStock.length - 1];
            if (newStock.length == 0) {
                this.inputStock = newStock;
            } else {
                System.arraycopy(inputStock, 1, newStock, 0, newStock.length);
                this.inputStock = newStock;
            }
        }
        return s;
    }

    /**
     * Thread内から値を配置するときに使用します。<br />
     * 値を末尾に追加し、待機中のスレッドに通知します。
     * 
     * @param s
     *            配列に追加したいデータ
     */
    public synchronized void setInputStock(String s) {
        synchronized (stockMonitor) {
            String newStock[] = new String[inputStock.length + 1];
            System.arraycopy(inputStock, 0, newStock, 0, inputStock.length);
            newStock[newStock.length - 1] = s;
            this.inputStock = newStock;
        }
        // Every waiting getInputStock wakes; those that find the queue already emptied by another
        // consumer wait again.
        this.notifyAll();
    }

    /**
     * スレッドを終了させます
     */
    public synchronized void terminate() {
        // This only wakes waiters and does not clear queued items.
        over = true;
        notifyAll();
    }
}
