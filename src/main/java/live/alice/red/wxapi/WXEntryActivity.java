/*
 * Receives WeChat SDK callbacks through the API object held by the application instance, and
 * passes the auth code from a successful login response on as a broadcast to this app.
 */
package live.alice.red.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import live.alice.red.AGApplication;
import live.alice.red.info.BroadcastInfo;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static String TAG = "WXEntryActivity";
	public static BaseResp mResp = null;
	public static boolean hasNewAuth = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate<-----------------------------");
		// When the application or its WeChat API is not ready, the intent is left unhandled.
		if (AGApplication.getInstance()==null||AGApplication.getInstance().mWXApi == null) {
			return;
		}
		Log.v("WXEntryActivity1", ""+AGApplication.getInstance());
		Log.v("WXEntryActivity11", ""+AGApplication.getInstance().mWXApi);
		Log.v("WXEntryActivity111", ""+getIntent());
		Log.v("WXEntryActivity1111", ""+this);
		AGApplication.getInstance().mWXApi.handleIntent(getIntent(), this);
		
		Log.i(TAG, "onCreate----------------------------->");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent makes later getIntent() calls return it instead of the launch
		// intent.
		setIntent(intent);
		AGApplication.getInstance().mWXApi.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
		Log.i(TAG, "onReq<------------------------------");
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			// Successful responses are cast to login responses, so this handler expects only auth
			// results.
			SendAuth.Resp auth = (SendAuth.Resp) resp;
			Intent mIntent = new Intent(BroadcastInfo.WXLOGIN_CODE);
			// Limiting the broadcast to this package keeps the auth code inside the app.
			mIntent.setPackage(AGApplication.getAppContext().getPackageName());
			mIntent.putExtra("code", auth.code);
			AGApplication.getAppContext().sendBroadcast(mIntent);
		}
		// Closes the activity after every response, whether or not it succeeded.
		finish();
	}


}
