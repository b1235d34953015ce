/*
 * Holds an error code, 0 by default, and its description text.
 */
package live.alice.red.data;

public class ErrorData {
    public int mCode = 0;
    public String mDescription = "";

    public ErrorData(int code, String description) {
        mCode = code;
        mDescription = description;
    }

}
