/*
 * Runs one banner request off the UI thread: doInBackground calls callAPI, which issues an HTTP
 * GET to the loader's current adTagURL and turns the body into a banner list with
 * GNBanner.fromJson. Each failure is logged and becomes a null result. onPostExecute runs on the
 * UI thread, clears the loader's loading flag, and reports a list through loadFinished or null
 * through loadFailed.
 */
package jp.co.privonia.gnadsdk;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * バナーの取得処理を非同期で行うタスクです．
 */
class GNAdLoaderAPITask extends AsyncTask<Void, Void, ArrayList> {

  GNAdLoadEventListener listener;
  String appId;

  final GNAdLoader loader;

  /**
   * コンストラクタ
   * @param appid アプリID
   */
  public GNAdLoaderAPITask(GNAdLoader loader, GNAdLoadEventListener listener,
      String appid) {
    this.loader = loader;
    this.listener = listener;
    appId = appid;
  }

  /**
   * バナーの取得処理<br/>
   * <br/>
   * バナー用のHTTP <i>GET</i> APIを叩き，バナーを取得します．<br/>
   *
   * @param appid アプリID
   * @return 取得したバナーデータ
   * @throws GNAPIException バナー処理の例外
   */
  private ArrayList callAPI(String appid) throws GNAPIException {
    ArrayList tag = null;

    // A null or empty id skips the request and yields null, which ends in loadFailed.
    if (appid == null || "".equals(appid)) {
      loader.log.w("GNAdLoader", "App Id is required.[W001].");
    } else {
      loader.log.i("GNAdLoader", "willStartLoadURL : " +loader.adTagURL);

//    HTTP GET
      HttpGet adTagGet = new HttpGet(loader.adTagURL);
      DefaultHttpClient httpclient = new DefaultHttpClient();
      HttpParams hparams = httpclient.getParams();
      // 1000 ms to connect and 10000 ms of silence while reading; either timeout surfaces as an
      // IOException below.
      HttpConnectionParams.setConnectionTimeout(hparams,1000);
      HttpConnectionParams.setSoTimeout(hparams,10000);
  
      try {
        HttpResponse resp = httpclient.execute(adTagGet);
        String jsonStr = EntityUtils.toString(resp.getEntity());
        loader.log.i("GNAdLoader", "didReceiveResponse : " +jsonStr);

        // The loader's tag list is passed through to the parser; an exception caught below leaves
        // tag null.
        tag = GNBanner.fromJson(jsonStr, loader.getTags());

      } catch (ClientProtocolException e) {
        loader.log.w("GNAdLoader","An error occured while loading banner data.[W004].");
      } catch (IOException e) {
        loader.log.w("GNAdLoader","An error occured while loading banner data.[W004].");
      } catch (ParseException e) {
        loader.log.w("GNAdLoader","Invalid banner data.[W002].");
      } finally {
        // Runs on success and failure alike, so the client's connections are released after each
        // call.
        httpclient.getConnectionManager().shutdown();
      }
    }

    return tag;
  }


  /**
   * バックグランドでバナーの取得を行います．
   */
  @Override
  protected ArrayList doInBackground(Void... params) {
    ArrayList tag = null;
    try {
      tag = callAPI(appId);
    } catch (GNAPIException e) {
      // The three-argument w logs under the logger's own tag with the stack trace appended.
      loader.log.w("GNAdLoader", "Failed loading Ad tag data.", e);
    }

    return tag;
  }

  /**
   * コールバック用のリスナーを呼び出します．
   */
  @Override
  protected void onPostExecute(ArrayList banner) {
    if (listener != null) {
    	// Cleared before the callback so that a listener can start the next loadAd from inside it.
    	loader.bAdLoading = false;
      if (banner != null) {
        listener.loadFinished(banner);
      } else {
        listener.loadFailed();
      }

    }
  }
}
