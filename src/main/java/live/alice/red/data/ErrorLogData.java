/*
 * Provides one lazily created shared instance; it is built with the no-name constructor, so it
 * never joins the shared name list.
 */
package live.alice.red.data;

import live.alice.red.http.VolleyRequest;

public class ErrorLogData extends BaseData {
    private static ErrorLogData _instance;

    public static ErrorLogData getInstance() {
        if (_instance == null) {
            _instance = new ErrorLogData();
        }
        return _instance;
    }

    public void uploadErrorLog(String errMsg) {
        VolleyRequest vr = new VolleyRequest();
    }
}
