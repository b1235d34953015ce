/*
 * Holds one request: its URL, params, method, a handler, a request count and a retry flag. Without
 * the constructor arguments, method defaults to 1, reqCount to 0 and handler to null.
 */
package live.alice.red.info;

import android.os.Handler;

public class RequestInfo {
    public RequestInfo() {

    }

    /**
     * Stores handler, url, params, method, reqCount and isRetry from the arguments given.
     */
    public RequestInfo(
            Handler handler,
            String url,
            String params,
            int method,
            String errorCode,
            int reqCount,
            boolean isRetry) {
        this.handler = handler;
        this.url = url;
        this.params = params;
        this.method = method;
        this.reqCount = reqCount;
        this.isRetry = isRetry;
    }

    public boolean isRetry;
    public String url;
    public String params;
    public int reqCount = 0;
    public Handler handler = null;
    public int method = 1;
}
