/*
 * Turns a server payment reply into an Alipay payment and reports the outcome. handleMessage
 * parses the JSON under the "return" key: status 1 starts a worker thread that runs PayTask on the
 * "data" string, and status 2 broadcasts SHOW_DIALOG. The worker posts the SDK result map to the
 * inner Handler, which shows a toast and, on success, broadcasts REFRESH_MONEY. mActivity must be
 * set before a message arrives, because both the toasts and PayTask use it.
 */
package live.alice.red.handles;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import live.alice.red.AGApplication;
import live.alice.red.alipay.AuthResult;
import live.alice.red.alipay.PayResult;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.utils.QGame;

import org.json.JSONException;
import org.json.JSONObject;

public class CartBuyAlipayHandler extends Handler{

    public Activity mActivity = null;
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Bound to the looper of the thread that constructs this object, so results posted from the
     * payment worker are handled there rather than on the worker.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText( mActivity, "支付成功", Toast.LENGTH_SHORT).show();

                        // Sent through the application context, so receivers are reached even if
                        // mActivity has gone away.
                        Intent refreshIntent = new Intent(BroadcastInfo.REFRESH_MONEY);
                        AGApplication.getAppContext().sendBroadcast(refreshIntent);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText( mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    // Authorization succeeds only when the status is "9000" and the result code is
                    // "200"; any other pair, including a null code, takes the failure branch.
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(mActivity, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText( mActivity, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The reply text comes from the "return" key; a value that is not a JSON object, such as
        // the literal "error", throws JSONException and ends in the failure toast.
        String ret = msg.getData().getString("return");
        try {
            JSONObject json = new JSONObject(ret);
            int status = QGame.getJsonInt(json, "status");
            // Status values other than 1 and 2 are ignored without any feedback.
            if (status == 1){		//正常返回
                final String pay_data = QGame.getJsonString(json, "data");
                // payV2 runs on a separate thread, and its result map travels back through
                // mHandler tagged SDK_PAY_FLAG.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask( mActivity );
                        Map<String, String> result = alipay.payV2( pay_data,true);
                        Log.i("msp", result.toString());

                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };

                Thread payThread = new Thread( payRunnable );
                payThread.start();
            }
            else if (status == 2) {
                Intent dialogIntent = new Intent(BroadcastInfo.SHOW_DIALOG);
                AGApplication.getAppContext().sendBroadcast(dialogIntent);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            // Parse failures show the same toast as a declined payment.
            Toast.makeText( mActivity, "支付失败", Toast.LENGTH_SHORT).show();
        }
    }
}
