package jp.co.privonia.gnadsdk;

/**
 * 広告の操作モード
 */
public enum GNTouchType {
	/** タップで遷移、フリックで広告を切り替える */
	TAP_AND_FLICK,
	/** タッチした時点で遷移する */
	TOUCHDOWN
}
