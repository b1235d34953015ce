package live.alice.red.http;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * The string request VolleyRequest sends; callers subclass it to supply POST parameters.
 */
public class CustomStringRequest extends StringRequest {

    public CustomStringRequest(int method, String url, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
