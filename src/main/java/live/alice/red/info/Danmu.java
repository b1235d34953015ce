package live.alice.red.info;

/**
 * One on-screen chat line for DanmuView: text, colour, an optional icon (headerUrl, "" = none)
 * and a count shown as "xN" (0 = no count).
 */
public class Danmu {
    public int mColor;
    public int num;
    private String headerUrl = "";
    private String info = "";

    public Danmu() {
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    /**
     * null is kept as "".
     */
    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl == null ? "" : headerUrl;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
