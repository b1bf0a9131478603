/*
 * Collects app and device attributes in a string map, builds a banner request URL from them, and
 * starts the background task that fetches banners. Most string setters ignore null or empty input,
 * so a key that was set once keeps its old value rather than being cleared. setAdTagRequestURL has
 * to run after the setters and before loadAd, because the task reads adTagURL as it stands when it
 * runs. The bAdLoading flag, shared with GNAdLoaderAPITask, keeps a second load from starting
 * while one is in flight.
 */
package jp.co.privonia.gnadsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 広告SAPIからのバナー広告取得を行うクラスです．<br/>
 */
class GNAdLoader {

  private ArrayList tags;

  private static final String baseURL = "http://mobile.adssp.example/yie/ld/ms";
  private static final String verSDK = "1.4.0";
  
  private static final String GN_YIELD = "1";
  private static final String TAG = "GNAdLoader";

  private static final int TIMEOUT_CONNECTION = 1000;
  private static final int TIMEOUT_SO = 10000;

  private String appId = null;
  /**
   * Query parameters keyed by their wire names; HashMap iteration order decides their order in the
   * URL, so that order is not fixed.
   */
  private final HashMap params = new HashMap();
  final GNAdLogger log;
  

  /**
   * Empty until setAdTagRequestURL runs; GNAdLoaderAPITask reads it on its background thread.
   */
  String adTagURL = "";
  /**
   * Set in loadAd and cleared by GNAdLoaderAPITask.onPostExecute when that task has a listener.
   */
  boolean bAdLoading = false;
  
  private String strLatitude = "";
  private String strLongitude = "";

  protected GNAdLoader(GNAdLogger log) {
    this.log = log;
    tags = new ArrayList();
  }

  protected String getApId() {
    return (String) params.get("ap_id");
  }

  protected String getApName() {
    return (String) params.get("ap_name");
  }

  protected String getAppId() {
    return appId;
  }

  protected int getGender() {
    String data = (String) params.get("GenderID");
    // setGender stores decimal strings, so this parses them back; 0 means the value was never set.
    return (data != null) ? Integer.valueOf(data) : 0;
  }

  protected int getGeneration() {
    String data = (String) params.get("GenerationID");
    return (data != null) ? Integer.valueOf(data) : 0;
  }

  protected String getLocale() {
    return (String) params.get("LocaleID");
  }

  protected String getLocation() {
    return (String) params.get("Location");
  }

  protected ArrayList getTags() {
    return tags;
  }

  protected String getTerminalKey() {
    return (String) params.get("a_adid");
  }
  
  /**
   * バナーの取得を非同期タスクで実行します．
   *
   * @param listener コールバックとして利用します．
   */
  protected void loadAd(GNAdLoadEventListener listener) {
    // A call made while a previous load is pending is dropped, and its listener is never called.
    if (bAdLoading) return;
    bAdLoading =true;
    // The app id is captured now, but the URL is read only when the task runs.
    new GNAdLoaderAPITask(this, listener, appId).execute();
  }

  /**
   * 広告タグ取得のためのHTTPのURLを作成
   */
  protected void setAdTagRequestURL() {

    // For appId "abc" this gives baseURL?ver=1.4.0&zoneid=abc&app_id=abc&yield=1, then each stored
    // entry such as &GenderID=1 is appended as given, without encoding.
    String tagURL = baseURL +"?ver=" +verSDK +"&zoneid=" +appId +"&app_id=" +appId +"&yield=" +GN_YIELD;

    if (params != null){
      for (Iterator i = params.entrySet().iterator(); i.hasNext();) {
        Map.Entry e = (Map.Entry) i.next();
        tagURL += "&" +e.getKey() +"=" +e.getValue();
      }
    }
    
    // Replaced whole, so parameters set after this call are not sent until it runs again.
    adTagURL = tagURL;

  }

  /**
   * アプリIDをセットします．
   *
   * @param apid アプリID
   */
  protected void setApId(String apid) {
    if (apid != null && apid.length() > 0) {
      params.put("ap_id", apid);
    }
  }

  /**
   * アプリ名をセットします．
   *
   * @param apname アプリ名
   */
  protected void setApName(String apname) {
    if (apname != null && apname.length() > 0) {
      params.put("ap_name", apname);
    }
  }

  protected void setAppId(String id) {
    appId = id;
  }

  protected void setCarrier(String carrier) {
    if (carrier != null && carrier.length() > 0) {
      params.put("carrie", carrier);
    }
  }

  /**
   * ユーザーの性別をセットします．
   *
   * @param gender ユーザーの性別
   */
  protected void setGender(int gender) {
    // Unlike the string setters, every int is stored, including 0 and negative values.
    params.put("GenderID", String.valueOf(gender));
  }

  /**
   * ユーザーの年代をセットします．
   *
   * @param generation ユーザーの年代
   */
  protected void setGeneration(int generation) {
    params.put("GenerationID", String.valueOf(generation));
  }

  protected void setLan(String lan) {
    if (lan != null && lan.length() > 0) {
      params.put("lan", lan);
    }
  }

  /**
   * アプリの国際化対応のロケールをセットします．2文字の場合のみ設定されます．
   *
   * @param locale 地域 (例 : JP)
   */
  protected void setLocale(String locale) {
    // A value such as "JPN" is ignored and any earlier locale stays.
    if (locale != null && locale.length() == 2) {
      params.put("LocaleID", locale);
    }
  }

  /**
   * 端末の位置情報をセットします．
   *
   * @param location 位置情報を表す文字列
   */
  protected void setLocation(String location) {
    if (location != null && location.length() > 0) {
      params.put("Location", location);
    }
  }

  protected void setModelName(String modelName) {
    if (modelName != null && modelName.length() > 0) {
      params.put("dv_model", modelName);
    }
  }

  protected void setTerminalKey(String tid) {
    if (tid != null && tid.length() > 0) {
      params.put("a_adid", tid);
    }
  }

  protected void setUa(String ua) {
    if (ua != null && ua.length() > 0) {
      params.put("ua", ua);
    }
  }
  
  /**
   * 端末の位置情報をセットします．
   * 
   * @param strLatitude 緯度
   * @param strLongitude 経度
   * @return 位置情報を更新した場合はtrue / 変化のない場合等更新をしなかった場合はfalse
   */
  protected boolean updateGeoLocation(String strLatitude, String strLongitude) {
		// Updates only when both strings are non-empty and at least one differs from the stored
		// pair: stored 35.6/139.7 and a call with 35.6/139.8 rewrites both fields and both map
		// entries and returns true, while repeating 35.6/139.8 returns false. New values reach the
		// request only after setAdTagRequestURL runs again.
		boolean isUpdated = false;
    if (strLatitude != null && strLongitude != null) {
			if (strLatitude.length() > 0 && strLongitude.length() > 0) {
    if (!(strLatitude.equals(this.strLatitude)) || !(strLongitude.equals(this.strLongitude))) {
					this.strLatitude = strLatitude;
    		params.put("geo_lat", strLatitude);
					this.strLongitude = strLongitude;
    		params.put("geo_lng", strLongitude);
    		isUpdated = true;
    }
  }
			}
		return isUpdated;
		}
}
