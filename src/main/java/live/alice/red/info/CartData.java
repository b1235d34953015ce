/*
 * Holds one cart entry with product, price, discount, quantity, option text and a check flag.
 * Price and discount each appear twice, once as an int and once as a double.
 */
package live.alice.red.info;

import android.widget.TextView;

import java.io.Serializable;

public class CartData implements Serializable
{
    public int mId = 0;
    public int mProductId = 0;
    public String mProductName = "";
    public int mPrice = 0;
    public double mPriceYuan = 0;
    public int mDiscount = 0; //折扣
    public double mDiscountYuan = 0; //折扣
    public int mAmount = 0;
    public long mResultTime = 0;
    public String colors = "";
    public String mSizes = "";
    public int mNum = 0;
    public int mCartType = 0;//4 拍賣
    public TextView textTime;
    public double originalPrice;
    public boolean isCheck;

}
