package jp.co.privonia.gnadsdk;

/**
 * 広告SDKの例外の種類<br/>
 * <br/>
 * <i>W001</i> : App Idが設定されていない．<br/>
 * <i>W002</i> : 取得したバナーデータが不正．<br/>
 * <i>W003</i> : 取得したバナーデータが空．<br/>
 * <i>W004</i> : HTTP Request発行時のエラー．<br/>
 */
public enum GNAPIExceptionType {
  APP_ID_IS_REQUIRED("App Id is required.[W001]"),
  INVALID_BANNER_DATA("Invalid banner data.[W002]"),
  BANNER_EMPTY("Banner data is empty.[W003]"),
  NETWORK_ERROR("An error occured while loading banner data.[W004]");

  /**
   * GNAPIException uses this text as its message; the bracketed code identifies the case in the
   * logs.
   */
  String message;
  GNAPIExceptionType(String message) {
    this.message = message;
  }
}
