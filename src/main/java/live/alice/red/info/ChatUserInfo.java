/*
 * Holds one chat user's name, avatar, counters, and the room id and type they entered.
 */
package live.alice.red.info;

public class ChatUserInfo {

    public String mName;
    public String headerUrl = ""; //头像
    public int mCoins = 0;
    public int mAuctions = 0;
    public int mWon = 0;
    public int mGems = 0;
    public int cid;
    public int mRoomId = 0; //登入房间id
    public int mRoomType = 0; //登入房间类型
}
