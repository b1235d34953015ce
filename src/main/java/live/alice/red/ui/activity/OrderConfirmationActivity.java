/*
 * Shows an order confirmation screen. It builds one row per item in the shared QPlayer
 * cartOrderList and adds the discounted prices into an order total. It then fills in the shipping
 * address whose id came in the launching intent. onCreate calls init, which binds the views and
 * renders the cart at once, and then getAddress, which fills the address asynchronously. System
 * back is disabled, and onClickOrderBackHome clears the shared cart lists before finishing.
 */
package live.alice.red.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.callback.IAddressCallback;
import live.alice.red.callback.ProductCallback;
import live.alice.red.info.AddressInfo;
import live.alice.red.info.CartData;
import live.alice.red.model.AddressModel;
import live.alice.red.model.ConfigModel;
import live.alice.red.model.CustomerModel;
import live.alice.red.model.ProductModel;
import live.alice.red.utils.QPlayer;

public class OrderConfirmationActivity extends BaseActivity {

    LinearLayout llProductContent;
    LayoutInflater mLayoutInflater;

    private TextView tvOrderName;
    private TextView tvPostcode;
    private TextView tvOrderAddress;
    private TextView tvOrderPrice;
    private TextView tvSubtotal;
    private TextView tvStreet;
    /**
     * Running total of item prices in hundredths of the currency unit. It starts at zero per
     * instance and setData only adds to it, never resets it.
     */
    float cartMon = 0;

    @Override
    protected void initUIandEvent() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirmation);

        // Falls back to 0 when the extra is absent, so an address is shown only if one has id 0.
        int addressId = getIntent().getIntExtra("addressId",0);
        // init runs first so the address text views are bound before the asynchronous address
        // callback can write to them.
        init();
        getAddress(addressId);
    }
    public void init() {
        mLayoutInflater = LayoutInflater.from(this);
        llProductContent = (LinearLayout) findViewById(R.id.llProductContent);
        tvSubtotal = (TextView) findViewById(R.id.tvSubtotal);
        tvOrderPrice = (TextView) findViewById(R.id.tvOrderPrice);
        tvOrderAddress = (TextView) findViewById(R.id.tvOrderAddress);
        tvPostcode = (TextView) findViewById(R.id.tvPostcode);
        tvStreet = (TextView) findViewById(R.id.tvStreet);
        tvOrderName = (TextView) findViewById(R.id.tvOrderName);
        // setData must come after every findViewById above, because it writes tvOrderPrice and
        // tvSubtotal.
        setData();
        // Passes false for the pay icon when mIsMy is exactly 0 and true for any other value.
        if(AGApplication.getInstance().mIsMy==0){
            resetView(R.id.ivPayIcon,false);
        }else {
            resetView(R.id.ivPayIcon,true);
        }
    }

    public void setData() {
        if (QPlayer.getInstance().cartOrderList != null) {
            int len = QPlayer.getInstance().cartOrderList.size();

            Log.v("orderConfirma", "dddddlen=" + len);
            llProductContent.removeAllViews();
            for (int i = 0; i < len; i++) {
                // Net price is list price minus discount, clamped at zero. For example, 1500 minus
                // 2000 gives 0, so an oversized discount cannot lower the order total. The
                // quantity mNum is displayed but not multiplied in here.
                double price  = QPlayer.getInstance().cartOrderList.get(i).mPriceYuan-QPlayer.getInstance().cartOrderList.get(i).mDiscountYuan;
                if(price<=0){
                    price = 0;
                }
                Log.v("orderConfirma", "len=" + len);

                cartMon += price;
                final CartData data = QPlayer.getInstance().cartOrderList.get(i);

                // Inflated without a parent, so the explicit params below set full width and the
                // x240 dimension as the height.
                View view = mLayoutInflater.inflate(R.layout.item_order_details_item, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.x240));//设置宽高
                view.setLayoutParams(layoutParams);
                llProductContent.addView(view);
                final ImageView ivCartProductProfilePicture = (ImageView) view.findViewById(R.id.ivCartProductProfilePicture);
                final TextView tvCartProductName = (TextView) view.findViewById(R.id.tvOrderProductName);
                final  TextView tvCartListColor = (TextView)view.findViewById(R.id.tvCartListColor);
                final  TextView tvCartListSize = (TextView)view.findViewById(R.id.tvCartListSize);
                final  TextView tvColor = (TextView)view.findViewById(R.id.tvColor);
                final  TextView tvSize = (TextView)view.findViewById(R.id.tvSize);
                final TextView tvCartProductPrice = (TextView) view.findViewById(R.id.tvCartProductPrice);
                final TextView tvQty = (TextView)view.findViewById(R.id.tvQty);

                tvQty.setText(getString(R.string.con_cart_qty)+data.mNum);
                // Hides the divider line on every confirmation row.
                view.findViewById(R.id.viewLine).setVisibility(View.GONE);
                // An empty colour string hides both the label and the value, and a non-empty one
                // shows both. The size block below follows the same rule.
                if(data.colors.equals("")){
                    tvCartListColor.setVisibility(View.GONE);
                    tvColor.setVisibility(View.GONE);

                }else{
                    tvCartListColor.setText(data.colors);
                    tvCartListColor.setVisibility(View.VISIBLE);
                    tvColor.setVisibility(View.VISIBLE);
                }
                if(data.mSizes.equals("")){
                    tvCartListSize.setVisibility(View.GONE);
                    tvSize.setVisibility(View.GONE);
                }else{
                    tvCartListSize.setText(String.valueOf(data.mSizes));
                    tvSize.setVisibility(View.VISIBLE);
                    tvCartListSize.setVisibility(View.VISIBLE);
                }
                Log.v("tvCartProductName",data.mProductName+" , "+tvCartProductName.getText().toString());
                // The price and image are filled only when the row layout holds both views. The
                // product name is set later, inside the product callback.
                if (ivCartProductProfilePicture != null && tvCartProductPrice != null) {

                    /****
                     * Apply CartProduct Data
                     */
                    ProductModel.getInstance().data(data.mProductId, new ProductCallback() {
                        @Override
                        public void onData(ProductModel.ProductData productData) {
                            // Uses only the first product image URL. NO_CACHE and NO_STORE make
                            // Picasso skip its cache on read and not save the result, so each row
                            // loads the image from the network.
                            Uri uri = Uri.parse(productData.imgArr.get(0));
                            Picasso.with(AGApplication.getAppContext())
                                    .load(uri)
                                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                                    .into(ivCartProductProfilePicture);
                            tvCartProductName.setText(productData.mName);
                        }
                    });
                    // Converts hundredths to whole units for display. For example, price 1999 with
                    // discount 500 gives 19.99 - 5.00 = 14.99, shown as the currency mark, a space
                    // and "14.99".
                    double totalPrices = data.mPriceYuan / 100.0d;
                    double mDiscount = data.mDiscountYuan/100.0d;
                    double balance = totalPrices - mDiscount;
                    if(balance<=0){
                        balance=0;
                    }
                    String mark = ConfigModel.getInstance().current.markMoney;
                    String mFinaltotalPrices = String.format("%.2f", balance);
                    tvCartProductPrice.setText(mark + " " + mFinaltotalPrices);
                }

            }
            if (tvOrderPrice != null) {

                // Same conversion for the whole order. For example, rows of 1499 and 0 give
                // cartMon 1499, shown as 14.99 with the mark and no space, in both the order price
                // and the subtotal.
                double doubleYuan = cartMon/100.0F;
                if(doubleYuan<=0){
                    doubleYuan = 0;
                }
                String mFinalmTotal = String.format("%.2f", doubleYuan);
                String mark = ConfigModel.getInstance().current.markMoney;
                tvOrderPrice.setText(mark+""+mFinalmTotal);
                tvSubtotal.setText(mark+""+mFinalmTotal);
            }
        }
    }

    @Override
    protected void deInitUIandEvent() {

    }
        public void onClickOrderBackHome(View v){
            // When mPokerRb is set, the flag is reset and the lists are cleared, and finish
            // returns to the activity underneath. Otherwise LobbyActivity is started before
            // clearing. Both paths empty cartList and cartOrderList.
            if(QPlayer.getInstance().mPokerRb) {
                QPlayer.getInstance().mPokerRb = false;
                QPlayer.getInstance().cartList.clear();
                QPlayer.getInstance().cartOrderList.clear();
            }else{
                Intent intent = new Intent(OrderConfirmationActivity.this, LobbyActivity.class);
                startActivity(intent);
                QPlayer.getInstance().cartList.clear();
                QPlayer.getInstance().cartOrderList.clear();
            }
            finish();
        }
    /**
     * Left empty so the system back key does nothing. onClickOrderBackHome is the exit path shown
     * here.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Loads every address of the current owner and fills the fields from each entry whose id
     * equals the requested one, so if ids repeat the last match wins. With no match or an empty
     * list, the fields keep their layout values, and the result code from onResult is ignored.
     */
    void getAddress(final int id){
        AddressModel.getInstance().getAddressList(CustomerModel.getInstance().getOwner().mId, new IAddressCallback() {
            @Override
            public void onArray(ArrayList<AddressInfo> addressInfos) {
                if (addressInfos.size() > 0) {
                    for (int i = 0; i <addressInfos.size(); i++) {
                        final AddressInfo addressInfo = addressInfos.get(i);

                        if(id==addressInfo.id){
                            if (tvOrderName != null && tvOrderAddress != null) {
                                tvOrderName.setText(addressInfo.cnee);
                                tvPostcode.setText(String.valueOf(addressInfo.postcode));
                                // Street, city and full address are joined with no separator
                                // between them.
                                tvOrderAddress.setText(addressInfo.street+addressInfo.mCity+addressInfo.fulladdress);
                            }
                        }

                    }
                }
            }

            @Override
            public void onResult(int retCode) {

            }
        });
    }

}
