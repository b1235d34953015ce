/*
 * Holds one gift with its names, image, price and count.
 */
package live.alice.red.info;

import live.alice.red.utils.QGame;

public class GiftInfo {

    public int id;
    public String name_cn;
    public String name_tw;
    public String name_en;
    public String mGiftName;
    public String mGiftImage;
    public double mGiftPrice;
    public int mGiftCount; //禮物狀數
    public int mResId;

    /**
     * Returns name_en only when mLangId is 2. Any other value returns name_cn, and name_tw is
     * never chosen.
     */
    public String getName() {
        return QGame.getInstance().mLangId == 2 ? name_en : name_cn;
    }

}
