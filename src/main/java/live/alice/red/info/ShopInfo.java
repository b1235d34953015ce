/*
 * Holds one shop product. imgShopArr starts as an empty list, so images can be added without a
 * null check, while mShopIcon starts out null.
 */
package live.alice.red.info;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopInfo implements Serializable {
    public int mId = 0;
    public String mShopName = "";
    public double mShopPrice;
    public String mShopIcon;
    public int mMaxBuyNum = 0;
    public String mShopProductDetails = "";
    public String mSize = "";
    public String mColor = "";
    public ArrayList<String> imgShopArr = new ArrayList<>();
}
