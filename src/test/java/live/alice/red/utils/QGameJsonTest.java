/*
 * Pins down QGame's lenient JSON getters: missing, null and empty-string values read as 0 or "",
 * numbers stored as text are converted, and non-numeric text still throws JSONException.
 */
package live.alice.red.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** The lenient JSON getters every reply is read with (jobs.md §0). */
public class QGameJsonTest {

    @Test
    public void missingNullAndEmptyValuesReadAsZeroOrEmpty() throws Exception {
        JSONObject json = new JSONObject("{\"empty\":\"\",\"none\":null,\"text\":\"12\",\"num\":7,"
                + "\"nested\":{\"a\":1},\"cents\":\"1250.5\"}");

        assertEquals(0, QGame.getJsonInt(json, "missing"));
        assertEquals(0, QGame.getJsonInt(json, "none"));
        // An empty string reads as 0 for getJsonInt, but the test further down shows that
        // getJsonDouble rejects it.
        assertEquals(0, QGame.getJsonInt(json, "empty"));
        assertEquals(12, QGame.getJsonInt(json, "text"));
        assertEquals(7, QGame.getJsonInt(json, "num"));
        assertEquals(1250.5, QGame.getJsonDouble(json, "cents"), 0.0);
        assertEquals(0L, QGame.getJsonLong(json, "missing"));
        assertEquals("", QGame.getJsonString(json, "missing"));
        assertEquals("", QGame.getJsonString(json, "none"));
        // Numbers come back as their text, so 7 reads as "7".
        assertEquals("7", QGame.getJsonString(json, "num"));
        // A nested object comes back as JSON text that can be parsed again.
        assertEquals(1, new JSONObject(QGame.getJsonString(json, "nested")).getInt("a"));
    }

    @Test
    public void nonNumericTextStillFails() throws Exception {
        JSONObject json = new JSONObject("{\"word\":\"abc\",\"empty\":\"\"}");
        try {
            // Text that is not a number must still throw rather than read as 0, so a bad value
            // cannot pass as zero.
            QGame.getJsonInt(json, "word");
            fail("getJsonInt accepted text");
        } catch (JSONException expected) {
        }
        try {
            QGame.getJsonDouble(json, "empty");
            fail("getJsonDouble accepted an empty value");
        } catch (JSONException expected) {
        }
    }
}
