/*
 * Sends GET or POST string requests through the application's shared Volley queue and forwards
 * each reply to a caller's Handler. The Message Bundle holds the text under "return" and, when
 * set, the constructor's attachment under "attachment". The addRequest overloads differ only in
 * whether a Handler and params are given; each one picks the POST or non-POST path by method.
 * Network failures become a NETWORK_ERROR broadcast, and other failures send "error" to the
 * Handler. When no network is available neither path queues anything, so the Handler gets no
 * message.
 */
package live.alice.red.http;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.Serializable;
import java.util.Map;

import live.alice.red.AGApplication;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.info.RequestInfo;
import live.alice.red.utils.NetworkUtils;
import live.alice.red.utils.StringUtils;

/**
 * Each addRequest replaces requestInfo, and the listeners read that field when the reply arrives.
 * One instance therefore routes replies by its latest request only.
 */
public class VolleyRequest {
    /**
     * Upper bound on reqCount that retry compares against.
     */
    static final int MAX_COUNT = 3;		//请求次数
    RequestInfo requestInfo;

    /**
     * Added to every successful reply Bundle from this instance, for GET and POST alike, but never
     * to error messages.
     */
    Serializable mAttachment = null;

    public VolleyRequest() {

    }

    public VolleyRequest(Serializable obj) {
        mAttachment = obj;
    }

    /**
     * params is used only on the POST path; a GET given params sends just the URL.
     */
    public void addRequest(Handler handler,String url, String params, int method, boolean isRetry) {
        requestInfo = new RequestInfo();
        requestInfo.handler = handler;
        requestInfo.url = url;
        requestInfo.method = method;
        requestInfo.params = params;
        requestInfo.isRetry = isRetry;

        if (requestInfo.method == com.android.volley.Request.Method.POST) {
            startPostRequest();
        }
        else {
            startGetRequest();
        }
    }

    public void addRequest(Handler handler,String url, int method, boolean isRetry) {
        requestInfo = new RequestInfo();
        requestInfo.handler = handler;
        requestInfo.url = url;
        requestInfo.method = method;
        requestInfo.params = "";
        requestInfo.isRetry = isRetry;

        if (requestInfo.method == com.android.volley.Request.Method.POST) {
            startPostRequest();
        }
        else {
            startGetRequest();
        }
    }

    /**
     * Without a Handler the reply is fetched but no Message is delivered; network failures are
     * still broadcast.
     */
    public void addRequest(String url, int method, boolean isRetry) {
        requestInfo = new RequestInfo();
        requestInfo.url = url;
        requestInfo.method = method;
        requestInfo.params = "";
        requestInfo.isRetry = isRetry;

        if (requestInfo.method == com.android.volley.Request.Method.POST) {
            startPostRequest();
        }
        else {
            startGetRequest();
        }
    }

    public void addRequest(String url, String params, int method, boolean isRetry) {
        requestInfo = new RequestInfo();
        requestInfo.url = url;
        requestInfo.method = method;
        requestInfo.params = params;
        requestInfo.isRetry = isRetry;

        if (requestInfo.method == com.android.volley.Request.Method.POST) {
            startPostRequest();
        }
        else {
            startGetRequest();
        }
    }

    /**
     * A null argument is ignored and the current request stays in place; otherwise the given info,
     * with its handler and reqCount, becomes current.
     */
    public void retryRequest(RequestInfo requestInfo_) {
        if (requestInfo_ != null) {
            requestInfo = requestInfo_;

            if (requestInfo.method == com.android.volley.Request.Method.POST) {
                startPostRequest();
            }
            else {
                startGetRequest();
            }
        }
    }

    /**
     * Serves every method other than POST, since the method value is passed straight through, and
     * none of them use params. The retry policy times out the first attempt after 10 s and allows
     * one retry whose timeout doubles to 20 s, so the error listener may run about 30 s after
     * sending.
     */
    void startGetRequest() {
        if (NetworkUtils.isNetworkAvailable()) {
            CustomStringRequest stringRequest = new CustomStringRequest(requestInfo.method, requestInfo.url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse( String s) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            //去掉字符串前的BOM
                            if (s != null && s.startsWith("\uFEFF")) {
                                s = s.substring(1);
                            }
                            data.putString("return", s);
                            if (mAttachment != null) {
                                data.putSerializable("attachment", mAttachment);
                            }
                            msg.setData(data);
                            // requestInfo is read when the reply arrives, not when the request was
                            // sent.
                            if (requestInfo.handler != null) {
                                requestInfo.handler.sendMessage(msg);
                            }
                        }
                    },
                    new ErrorListener());

        /* 配置请求超时时 间和超时尝试次数 */
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        /* 最为关键一步，使用add方法将这个请求添加到之前获得的请求队列中，此时便已发出请求 */
            AGApplication.getInstance().requestQueue.add(stringRequest);
        }
    }

    /**
     * Uses a single attempt with a 20 s timeout and no Volley retry.
     */
    void startPostRequest() {
        if (NetworkUtils.isNetworkAvailable()) {
            final Map<String, String> finalMap;
            Map<String, String> map = null;
            // Null or empty params leave the map null, so getParams returns null.
            if (requestInfo.params != null && !requestInfo.params.equals("")) {
                map = StringUtils.transStringToMap(requestInfo.params);
            }
            // Copied into a final local because the anonymous subclass below can capture only
            // effectively final variables, and map itself is reassigned.
            finalMap = map;
            CustomStringRequest stringRequest = new CustomStringRequest(requestInfo.method, requestInfo.url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {

                            Message msg = new Message();
                            Bundle data = new Bundle();
                            //去掉字符串前的BOM
                            if (s != null && s.startsWith("\uFEFF")) {
                                s = s.substring(1);
                            }
                            data.putString("return", s);
                            if (mAttachment != null) {
                                data.putSerializable("attachment", mAttachment);
                            }
                            msg.setData(data);
                            if (requestInfo.handler != null) {
                                requestInfo.handler.sendMessage(msg);
                            }
                        }
                    },
                    new ErrorListener()) {
                @Override
                protected Map<String, String> getParams() {
                    //在这里设置需要post的参数
                    return finalMap;
                }
            };
        /* 配置请求超时时 间和超时尝试次数 */
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        /* 最为关键一步，使用add方法将这个请求添加到之前获得的请求队列中，此时便已发出请求 */
            AGApplication.getInstance().requestQueue.add(stringRequest);
        }
    }
    /**
     * 利用tag，取消相同请求
     * @param tag
     */
    public void cancel(String tag) {
        // Cancels every request in the shared queue that carries this tag, including requests
        // added by other instances.
        AGApplication.getInstance().requestQueue.cancelAll(tag);
    }

    /**
     * Inner class so that it reads the enclosing requestInfo at failure time and can call retry.
     */
    class ErrorListener implements com.android.volley.Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Log.v("volleyError",volleyError.toString());
            // Only NetworkError or NoConnectionError cases count here; these are broadcast
            // app-wide and the Handler gets nothing. Timeouts, server errors and auth errors take
            // the other branch.
            if (VolleyErrorHelper.isNetWorkError(volleyError)) {
                Intent refreshIntent = new Intent(BroadcastInfo.NETWORK_ERROR);
                AGApplication.getAppContext().sendBroadcast(refreshIntent);
            }
            else {
                Message msg = new Message();
                Bundle data = new Bundle();

                // The Handler receives the literal "error" in place of a reply body, with no
                // attachment.
                data.putString("return", "error");

                msg.setData(data);
                if (requestInfo.handler != null) {
                    requestInfo.handler.sendMessage( msg );
                }
                // Passes the current request info to retry after the Handler has already been
                // notified.
                VolleyRequest.this.retry( VolleyRequest.this.requestInfo );
            }
        }
    }

    void retry(RequestInfo requestInfo) {
        if (requestInfo.isRetry && requestInfo.reqCount < MAX_COUNT) {
        }
    }
}
