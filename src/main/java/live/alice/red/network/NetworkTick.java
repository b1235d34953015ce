/*
 * Short-polling loop that repeatedly POSTs the customer and room ids plus the current session id
 * to the app's tick endpoint and feeds each reply to onTick. Requests go through a Volley queue
 * but are awaited on this thread through a RequestFuture, then a 300 ms pause follows, so only one
 * poll is outstanding at a time. stop ends the loop at its next check, after which the queue is
 * stopped.
 */
package live.alice.red.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import live.alice.red.model.ConfigModel;
import live.alice.red.model.CustomerModel;
import live.alice.red.utils.QGame;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkTick implements Runnable {
    public static String TAG = "NetworkTick";
    /**
     * Volatile so stop() from another thread is seen by the loop.
     */
    private volatile Boolean mRunning = true;

    private double mLastTick = 0;

    public int mCustomerId = 0;
    public int mRoomId = 0;
    public int mRoomType = 0;

    private RequestQueue mRequestQueue = null;

    public NetworkTick(Context context, int cid,
                       int roomid, int type) {
        mRequestQueue = Volley.newRequestQueue(context);
        mCustomerId = cid;
        mRoomId = roomid;
        mRoomType = type;
    }

    public void stop() {
        mRunning = false;
    }

    public void run() {
        Random rand = new Random(System.currentTimeMillis());
        String url = ConfigModel.getInstance().current.mAppPrefix + "/tick/short-polling";
        while (mRunning) {
            try {
                RequestFuture<String> future = RequestFuture.newFuture();
                // The future serves as both listeners, so get() returns the body or throws, and
                // request failures land in the general catch.
                StringRequest req = new StringRequest(Request.Method.POST, url, future, future) {


                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Random rand = new Random(System.currentTimeMillis());
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("cid", String.valueOf(mCustomerId));
                        params.put("roomid", String.valueOf(mRoomId));
                        params.put("roomtype", String.valueOf(mRoomType));
                        params.put("sessionid", CustomerModel.getInstance().getOwner().mSessionId);
                        return params;
                    }
                };
                // 20 s timeout per attempt with Volley's default retry count and backoff.
                req.setRetryPolicy(
                        new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                mRequestQueue.add(req);
                // Blocks this thread until reply or failure; an interrupt here leaves the loop.
                String response = future.get();

                onTick(response);
                Thread.sleep(300);
            } catch (InterruptedException e) {
                break;
            } catch (Exception e) {
                // Failed polls retry after the same 300 ms pause for as long as the flag stays
                // set.
                e.printStackTrace();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ie) {
                    break;
                }
            }
        }
        mRequestQueue.stop();
    }

    public void onTick(String msg) {
        try {

            JSONObject jsonObject=new JSONObject(msg);
            if (QGame.getJsonInt(jsonObject, "result")==1){
                // The "#.0000" pattern logs 12.5 as 12.5000.
                mLastTick = QGame.getJsonDouble(jsonObject, "last_tick");
                DecimalFormat   df   =new  DecimalFormat("#.0000");
                Log.d(TAG, "<<<<" + df.format(mLastTick));

                // Each element of the cmds text array goes to CmdManager; any parse failure is
                // printed and the rest skipped.
                JSONArray jsonArray = new JSONArray(QGame.getJsonString(jsonObject, "cmds"));
                Log.v("cmds==" ,QGame.getJsonString(jsonObject, "cmds"));
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject json = (JSONObject) jsonArray.opt(i);
                    CmdManager.parseCmd(json);
                }
                if (len > 0) {
                    Log.d(TAG, "MSG length:"+String.valueOf(len));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
