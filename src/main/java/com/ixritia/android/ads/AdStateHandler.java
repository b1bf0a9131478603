package com.ixritia.android.ads;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class AdStateHandler extends Handler {
	final AdVision adVision;

	AdStateHandler(AdVision adVision) {
		super();
		this.adVision = adVision;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (adVision.visibilityState) {
		// 広告が無い場合
		case -2:
			if (adVision.adListener != null && !adVision.isRunning) {
				adVision.adListener.onNoReceiveAd(adVision.adInfoHolder.getAdData()
						.getErrorMessage());
				adVision.isRunning = true;
			}
			if (adVision.secondCountDown == null) {
				// 60秒後に広告を再取得へ
				NoAdRetryTimer noAdRetryTimer = new NoAdRetryTimer(this);
				adVision.secondCountDown = noAdRetryTimer.start();
			}
			break;
		case -1:
			adVision.stopAllTask();
			break;
		case 0:
			adVision.visibilityState = 1;
			break;
		case 1:
			// 広告データ取得処理に進む
			adVision.adInfoHolder = new AdFetchTask(adVision);
			adVision.visibilityState = 2;
			adVision.adInfoHolder.execute();
			break;
		case 2:
		case 3:
			// 取得処理中/取得済みは無視
			break;
		case 101:
			if (adVision.firstCountDown == null) {
				// 180秒後に広告を再取得へ
				Log.i(adVision.logTag, "REQUEST_CONNECT_ERROR:180s restart");
				Restart180sTimer restart180sTimer = new Restart180sTimer(this);
				adVision.firstCountDown = restart180sTimer.start();
			}
			break;
		case 102:
			if (adVision.thirdCountDown == null) {
				// 30秒後再リクエスト
				Retry30sTimer retry30sTimer = new Retry30sTimer(this);
				adVision.thirdCountDown = retry30sTimer.start();
			}
			break;
		default:
			adVision.showAdContent(); // 広告表示
			if (adVision.adListener != null && !adVision.isRunning) {
				adVision.adListener.onNoReceiveAd(adVision.adInfoHolder.getAdData()
						.getErrorMessage());
				adVision.isRunning = true;
			}
			if (adVision.secondCountDown == null) {
				// 60秒後に広告を再取得へ
				AdRetryTimer adRetryTimer = new AdRetryTimer(this);
				adVision.secondCountDown = adRetryTimer.start();
			}
			break;
		}

		switch (adVision.windowVisibility) {
		case 0:
			adVision.windowVisibility = 1;
			break;
		case 1:
			if (adVision.visibilityState == 3) {
				// 広告を取得済みの場合
				adVision.windowVisibility = 2;
			}
			break;
		case 2:
			if (adVision.adListener != null && adVision.isRunning) {
				adVision.adListener.onReceiveAd();
				adVision.isRunning = false;
			}
			adVision.showAdContent(); // 広告表示
			adVision.windowVisibility = 3;
			if (adVision.fourthCountDown == null
					&& adVision.visibilityState == 3) {
				int minusOneSecond = 1000;
				if (adVision.adInfoHolder.getAdData().getDurationMillis() > 0) {
					// バナーの有効時間経過後に広告を再取得
					DisplayTimer displayTimer = new DisplayTimer(this,
							adVision.adInfoHolder.getAdData().getDurationMillis()
									- minusOneSecond * 2);
					adVision.fourthCountDown = displayTimer.start();
					break;
				}
				adVision.showDefaultAd();
			}
			break;
		case 3:
			if (adVision.fifthCountDown == null
					&& adVision.adInfoHolder.getAdData().getDurationMillis() > 0) {
				// バナーの有効時間経過後に表示状態を更新
				PhaseTimer phaseTimer = new PhaseTimer(this, adVision.adInfoHolder
						.getAdData().getDurationMillis());
				adVision.fifthCountDown = phaseTimer.start();
			}
			break;
		case 101:
			if (adVision.sixthCountDown == null) {
				// 180秒後に表示状態を戻す
				PhaseResetTimer phaseReset = new PhaseResetTimer(this);
				adVision.sixthCountDown = phaseReset.start();
			}
			break;
		default:
			break;
		}

		super.handleMessage(message);
	}
}
