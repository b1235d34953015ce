/*
 * Holds one order record. Most strings start empty, but mSize has no initializer and stays null
 * until it is set.
 */
package live.alice.red.info;

public class StatisticsInfo {
    public String mStatus = "";
    public String mName = "";
    public String mProductName = "";
    public int mProductId;
    public String mProductColor = "";
    public int mPrice;
    public int mCartNum;
    public String mImage = "";
    public String mSize;
    public String mTime = "";
    public int mOrderId;
    public String mTracking = "";
    public String mAddress = "";
}
