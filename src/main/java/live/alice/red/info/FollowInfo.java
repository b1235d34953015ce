package live.alice.red.info;

/**
 * Strings without an initializer, such as activityId and mStreaming, stay null until assigned; the
 * first five start empty.
 */
public class FollowInfo {
    public int mId;
    public String mHeadImage = "";
    public String mBgImage = "";
    public String mResume = "";
    public String mAccount = "";
    public String mNickName = "";
    public int isFollow;
    public int mDealerId;
    public String activityId;
    public String mStreaming;
    public String mStreaming1;
    public String mStartTime;
    public String mEndTime;
    public int mProductId;
    public int roomType; //0直播 1倒數 2拍賣 3活動
    public int isLine;
    public int roomId;
    public int watchNum;
}
