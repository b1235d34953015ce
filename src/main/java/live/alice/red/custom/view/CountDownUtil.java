/*
 * Countdown timer that shows the remaining time, formatted by DateUtil.getMinTime, in the given
 * TextView on each tick, and sends a CLOSE_TIME broadcast through the application instance when it
 * finishes.
 */
package live.alice.red.custom.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.TextView;

import live.alice.red.AGApplication;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.utils.city.DateUtil;

public class CountDownUtil extends CountDownTimer {
	
	private TextView tv;

	public CountDownUtil(long millisInFuture, long countDownInterval,TextView tv) {
		super(millisInFuture, countDownInterval);
		this.tv=tv;
	}

	@SuppressLint("NewApi")
	@Override
	public void onTick(long millisUntilFinished) {
		tv.setText(DateUtil.getMinTime(millisUntilFinished));
	}

	@SuppressLint("NewApi")
	@Override
	public void onFinish() {
		// The final tick does not clear the TextView; only receivers registered for this action
		// learn that the countdown has ended.
		Intent intent = new Intent(BroadcastInfo.CLOSE_TIME);
		AGApplication.getInstance().sendBroadcast(intent);
	}
}
