/*
 * Receives the callback intent that WeChat Pay sends and passes it to the app-wide WeChat API
 * object. That object calls onResp, which sends broadcasts and finishes, so this activity never
 * shows a screen of its own.
 */
package live.alice.red.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import live.alice.red.AGApplication;
import live.alice.red.info.BroadcastInfo;

/**
 * WeChat Pay delivers a payment's answer here. Every answer stops the reload and order screens'
 * loading; a paid one starts their order poll.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AGApplication.getInstance().mWXApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest callback when the activity is reused.
		setIntent(intent);
		AGApplication.getInstance().mWXApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// These two go out for every result, failed or cancelled too, so the screens always stop
		// loading; only ERR_OK adds the poll.
		sendBroadcast(new Intent(BroadcastInfo.FIRST_CLICK));
		sendBroadcast(new Intent(BroadcastInfo.REFRESH_RELOAD_MES));
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			sendBroadcast(new Intent(BroadcastInfo.GET_SHOP_RESULT));
		}
		finish();
	}
}
