/*
 * Holds one reload record with its time, order id, amount, payment type and an int status.
 */
package live.alice.red.info;

public class ReloadHistoryInfo {
    public String mTime = "";
    public String mOrderId;
    public double mReloadMoney;
    public String mPaymentType;
    public int mStatus; //SUCCESSFUL PENDING CANCELLED FAILED
}
