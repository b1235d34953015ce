package live.alice.red.utils;

import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import live.alice.red.AGApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class StringUtils {

    /**
     * true when the whole text is one JSON object or array.
     */
    public static boolean isJson(String str) {
        if (str == null) {
            return false;
        }
        try {
            JSONTokener tokener = new JSONTokener(str);
            Object value = tokener.nextValue();
            if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
                return false;
            }
            // nothing but whitespace may follow the value
            return tokener.nextClean() == 0;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Gives the view the app font (AGApplication.TEXT_TYPE). A null view is skipped.
     */
    public static void setTextfonts(TextView textView) {
        if (textView == null) {
            return;
        }
        Typeface typeface = AGApplication.getInstance().TEXT_TYPE;
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    /**
     * "a=1&b=2" to {a=1, b=2}. A pair without "=" maps to "".
     */
    public static Map<String, String> transStringToMap(String str) {
        Map<String, String> map = new HashMap<String, String>();
        if (str == null) {
            return map;
        }
        String[] pairs = str.split("&");
        for (String pair : pairs) {
            if (pair.length() == 0) {
                continue;
            }
            int index = pair.indexOf('=');
            if (index < 0) {
                map.put(pair, "");
            } else {
                map.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
        return map;
    }
}
