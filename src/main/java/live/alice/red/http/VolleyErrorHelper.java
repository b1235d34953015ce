package live.alice.red.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Maps Volley errors to message keys or server text for display.
 */
public class VolleyErrorHelper {
    /**
     * Returns appropriate message which is to be displayed to the user against
     * the specified error object.
     */
    public static String getMessage(Object error, Context context) {
        if (error instanceof TimeoutError) {
            return "generic_server_down";
        }
        else if (isServerProblem(error)) {
            return handleServerError(error, context);
        }
        else if (isNetworkProblem(error)) {
            return "generic_server_down";
        }
        return "generic_server_down";
    }

    public static boolean isNetWorkError(Object error) {
        // True only for a NetworkError or NoConnectionError that is neither a timeout nor a server
        // or auth error.
        if (!(error instanceof TimeoutError) && !isServerProblem(error) && isNetworkProblem(error)) {
            return true;
        }
        return false;
    }

    /**
     * Determines whether the error is related to network
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }
    /**
     * Determines whether the error is related to server
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }
    /**
     * Handles the server error, tries to determine whether to show a stock message or to 
     * show a message retrieved from the server.
     */
    private static String handleServerError(Object err, Context context) {
        // The cast holds because this is reached only after isServerProblem matched, and both
        // matched types are VolleyError subclasses.
        VolleyError error = (VolleyError) err;

        NetworkResponse response = error.networkResponse;

        if (response != null) {
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    // For these statuses the error's own message is returned as is, which can be
                    // null.
                    return error.getMessage();
                default:
                    break;
            }
        }
        if (response == null) {
            return "generic_server_down";
        }
        // Any other status is returned as text; for example, a 500 gives "500".
        return "" + response.statusCode;
    }
}
