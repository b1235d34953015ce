/*
 * Holds one news entry: an id, the time text, two image strings and a title.
 */
package live.alice.red.info;

public class NewsInfo {
    public int mId;
    public String mTime = "";
    public String mImgFir = "";
    public String mImgSec = "";
    public String mTitle = "";
}
