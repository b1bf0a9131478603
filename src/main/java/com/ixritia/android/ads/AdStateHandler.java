/*
 * Drives ad fetching and display on each message, using two AdVision fields: visibilityState for
 * fetching and windowVisibility for showing. The timers it starts change these fields later, and
 * while a timer's reference is set no duplicate timer is started.
 */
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
		// Fetch states: -2 means no ad, -1 stops everything, 0 and 1 lead to a fetch, 2 is
		// fetching, 3 is fetched, and 101 and 102 wait 180 s and 30 s before retrying.
		switch (adVision.visibilityState) {
		// 広告が無い場合
		case -2:
			// isRunning pairs the listener calls: it is set after onNoReceiveAd and cleared after
			// onReceiveAd, so each call fires once per change.
			if (adVision.adListener != null && !adVision.isRunning) {
				adVision.adListener.onNoReceiveAd(adVision.adInfoHolder.getAdData()
						.getErrorMessage());
				adVision.isRunning = true;
			}
			if (adVision.refetchCountDown == null) {
				// 60秒後に広告を再取得へ
				adVision.refetchCountDown = new NoAdRetryTimer(this).start();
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
			// Moving to state 2 before execute makes later messages ignore the fetch while it
			// runs.
			adVision.visibilityState = 2;
			adVision.adInfoHolder.execute();
			break;
		case 2:
		case 3:
			// 取得処理中/取得済みは無視
			break;
		case 101:
			if (adVision.restartCountDown == null) {
				// 180秒後に広告を再取得へ
				Log.i(adVision.logTag, "REQUEST_CONNECT_ERROR:180s restart");
				adVision.restartCountDown = new Restart180sTimer(this).start();
			}
			break;
		case 102:
			if (adVision.retryCountDown == null) {
				// 30秒後再リクエスト
				adVision.retryCountDown = new Retry30sTimer(this).start();
			}
			break;
		default:
			adVision.showAdContent(); // 広告表示
			if (adVision.adListener != null && !adVision.isRunning) {
				adVision.adListener.onNoReceiveAd(adVision.adInfoHolder.getAdData()
						.getErrorMessage());
				adVision.isRunning = true;
			}
			if (adVision.refetchCountDown == null) {
				// 60秒後に広告を再取得へ
				adVision.refetchCountDown = new AdRetryTimer(this).start();
			}
			break;
		}

		// Window states: 0 moves to 1, 1 waits for a fetched ad, 2 shows it and schedules the
		// refetch, 3 schedules the next show, and 101 waits 180 s.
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
			if (adVision.displayCountDown == null
					&& adVision.visibilityState == 3) {
				// The refetch timer ends 2 s before the display period does: a 30 s duration gives
				// 28000 ms, so refetching begins 2 s before PhaseTimer's 30000 ms ends.
				if (adVision.adInfoHolder.getAdData().getDurationMillis() > 0) {
					// バナーの有効時間経過後に広告を再取得
					adVision.displayCountDown = new DisplayTimer(this,
							adVision.adInfoHolder.getAdData().getDurationMillis()
									- 2000).start();
					break;
				}
				// Reached only when the duration is zero or less, because the timer branch breaks
				// out before this call.
				adVision.showDefaultAd();
			}
			break;
		case 3:
			if (adVision.phaseCountDown == null
					&& adVision.adInfoHolder.getAdData().getDurationMillis() > 0) {
				// バナーの有効時間経過後に表示状態を更新
				adVision.phaseCountDown = new PhaseTimer(this, adVision.adInfoHolder
						.getAdData().getDurationMillis()).start();
			}
			break;
		case 101:
			if (adVision.phaseResetCountDown == null) {
				// 180秒後に表示状態を戻す
				adVision.phaseResetCountDown = new PhaseResetTimer(this).start();
			}
			break;
		default:
			break;
		}

		super.handleMessage(message);
	}
}
