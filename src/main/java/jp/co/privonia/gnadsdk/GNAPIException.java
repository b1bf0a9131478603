/*
 * Checked exception whose message is the text of a GNAPIExceptionType, optionally wrapping the
 * failure behind it.
 */
package jp.co.privonia.gnadsdk;

/**
 * 広告SDKで発生した例外をラップします．
 */
class GNAPIException extends Exception {

    public GNAPIException(GNAPIExceptionType type) {
        super(type.message);
    }

    public GNAPIException(GNAPIExceptionType type, Throwable e) {
        super(type.message, e);
    }

}
