/*
 * Asks the server for the state of the order whose id is in QGame.mbuyOrderId, then broadcasts the
 * outcome. run builds a URL with query parameters from the current config prefix, the order id and
 * the owner's session id, and hands it with the handler to VolleyRequest. The reply arrives in
 * ResultHandler as the "return" string of the message data. A "result" of 1 sends
 * GET_PLAYER_MONEY; any other value sends GET_SHOP_RESULT.
 */
package live.alice.red.Runnable;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import live.alice.red.AGApplication;
import live.alice.red.http.VolleyRequest;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.model.ConfigModel;
import live.alice.red.model.CustomerModel;
import live.alice.red.utils.QGame;

import org.json.JSONException;
import org.json.JSONObject;

public class RunnableBuyRechargeOrder implements Runnable {

    public ResultHandler handler;

    public RunnableBuyRechargeOrder() {
        // A Handler built without a Looper binds to the Looper of the constructing thread, so this
        // object must be created on a thread that has one, and replies are handled there.
        this.handler = new ResultHandler();
    }

    @Override
    public void run() {

        try {
            String url = ConfigModel.getInstance().current.mAppPrefix;
            url += "/order/get-order" +
                    "?orderid=" + QGame.getInstance().mbuyOrderId +
                    "&sessionid=" + CustomerModel.getInstance().getOwner().mSessionId;
            VolleyRequest volleyRequest = new VolleyRequest();
            volleyRequest.addRequest(handler, url, 1, true);
        } catch (Exception e) {
            // Any exception while building or queuing the request, for example from reading the
            // config or the owner, is only logged, and nothing is broadcast.
            Log.e("ShopOrderRunnable", e.getMessage());
        }
    }

    class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            String result = b.getString("return");
            // A reply containing neither "[" nor "{" is dropped without a broadcast; text that
            // then fails to parse as a JSON object is dropped in the catch below.
            if (result.indexOf("[") >= 0 || result.indexOf("{") >= 0) {
                try {
                    JSONObject json = new JSONObject(result);

                    int state = QGame.getJsonInt(json, "result");
                    Log.v("shoporderRunnable", state + "====+" + result);
                    if (json != null && state == 1) {
                        Intent mIntent = new Intent(BroadcastInfo.GET_PLAYER_MONEY);
                        AGApplication.getAppContext().sendBroadcast(mIntent);
                    } else {
                        Intent mIntent = new Intent(BroadcastInfo.GET_SHOP_RESULT);
                        AGApplication.getAppContext().sendBroadcast(mIntent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
