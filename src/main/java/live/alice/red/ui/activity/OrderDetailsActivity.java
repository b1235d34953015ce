/*
 * Builds the checkout screen for the items held in QPlayer's cartOrderMon list, shows a shipping
 * address, and places the order. onCreate registers a receiver, finds views in init, loads the
 * first address with getAddress(0), then runs setData. setData draws one row per item and calls
 * updateSelect, which fills cardId and cartMon; onClickOrderBuy needs both before it can send the
 * order to testPayment or payment. Broadcasts drive the rest: address changes reload the address,
 * and shop-result and player-money broadcasts start or cancel a 10-second delayed order query
 * before moving on to OrderConfirmationActivity. The last created instance is also exposed through
 * a static field.
 */
package live.alice.red.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.Runnable.RunnableBuyRechargeOrder;
import live.alice.red.callback.CartCallback;
import live.alice.red.callback.IAddressCallback;
import live.alice.red.callback.ProductCallback;
import live.alice.red.custom.view.RotationLoadingView;
import live.alice.red.info.AddressInfo;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.info.CartData;
import live.alice.red.model.AddressModel;
import live.alice.red.model.CartBuyModel;
import live.alice.red.model.CartModel;
import live.alice.red.model.ConfigModel;
import live.alice.red.model.CustomerModel;
import live.alice.red.model.ProductModel;
import live.alice.red.ui.dialog.CustomDialog;
import live.alice.red.ui.dialog.ProcessingDialog;
import live.alice.red.ui.dialog.ProductImgDialog;
import live.alice.red.utils.QPlayer;

public class OrderDetailsActivity extends BaseActivity {

    /**
     * Sum of every listed item's price minus its discount, in hundredths, since it is divided by
     * 100 for display. Only updateSelect rebuilds it.
     */
    private float cartMon = 0;
    /**
     * Ids of every listed item, each followed by a comma; for example, ids 5 and 9 give "5,9,". It
     * stays empty until updateSelect runs, and onClickOrderBuy refuses to order while it is empty.
     */
    private String cardId = "";
    /**
     * Id of the address on screen, set by getAddress or by the SEND_ADDRESS broadcast; it is
     * passed on to OrderConfirmationActivity and the payment calls.
     */
    private int addressId = 0;
    private TextView tvOrderName,tvCity,tvPostcode,tvSelectCount,tvOrderPrice,tvSubtotal;
    private TextView tvLableTitle;
    private ImageView ivlableTittleBack;
    private LinearLayout llSelects;
    /**
     * Set at the end of onCreate. onDestroy clears it only while it still points to this activity,
     * so a newer instance is not wiped by an older one's teardown.
     */
    private static OrderDetailsActivity instance = null;
    int REQUEST_CODE = 2;
    RelativeLayout llModifyAddress;
    RotationLoadingView loading;
    LinearLayout llPaypal;


    /**
     * Whether the order details panel is expanded; it starts false and each flExpand click flips
     * it.
     */
    boolean isShowDetails;
    ImageView ivExpand;
    LayoutInflater mLayoutInflater;
    FrameLayout flExpand;
    View orderDetailsView,orderPriceView;
    /**
     * The same list object as QPlayer's cartOrderMon, assigned in setData. updateSelect iterates
     * it, so updateSelect can run only after setData has assigned it.
     */
    ArrayList<CartData> dataList;

    /**
     * Created in init; the GET_SHOP_RESULT broadcast shows it and GET_PLAYER_MONEY dismisses it.
     */
    ProcessingDialog processDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_order_details);
        registerBroadcastReceiver();
        addActivity(this);
        init();
        getAddress(0);
        setData();
        instance = this;
    }

    /**
     * Subscribes mBroadcastReceiver to seven actions, all handled in its onReceive; onDestroy
     * unregisters it.
     */
    void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(BroadcastInfo.UPDATE_ADDRESS);
        myIntentFilter.addAction(BroadcastInfo.SEND_ADDRESS);
        myIntentFilter.addAction(BroadcastInfo.SHOW_DIALOG);
        myIntentFilter.addAction(BroadcastInfo.REFRESH_MONEY);
        myIntentFilter.addAction(BroadcastInfo.GET_SHOP_RESULT);
        myIntentFilter.addAction(BroadcastInfo.GET_PLAYER_MONEY);
        myIntentFilter.addAction(BroadcastInfo.REFRESH_RELOAD_MES);

        //注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, myIntentFilter);
        }

    }

    @Override
    protected void initUIandEvent() {

    }

    @Override
    protected void deInitUIandEvent() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            RunnableBuyRechargeOrder orderIdRunnable = new RunnableBuyRechargeOrder();
            new Thread(orderIdRunnable).start();
        }
    }

    /**
     * Dispatches on the broadcast action. Several branches leave this screen for
     * OrderConfirmationActivity, carrying the current addressId.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(BroadcastInfo.UPDATE_ADDRESS)){
                getAddress(0);
            }else  if(action.equals(BroadcastInfo.SEND_ADDRESS)){
                int id = intent.getIntExtra("id",0);
                addressId = id;
                getAddress(id);
            }else  if(action.equals(BroadcastInfo.SHOW_DIALOG)){
                showDialog();
            }else  if(action.equals(BroadcastInfo.REFRESH_MONEY)){
                Intent intent1 = new Intent(OrderDetailsActivity.this, OrderConfirmationActivity.class);
                intent1.putExtra("addressId",addressId);
                startActivity(intent1);
                finish();
            }else  if(action.equals(BroadcastInfo.GET_SHOP_RESULT)){
                // Queues reqOrderResult to run after 10000 ms on the main-thread handler as a
                // fallback query. GET_PLAYER_MONEY or onDestroy removes it, and removeCallbacks
                // drops every pending post of that runnable if this action arrived more than once.
                delayGetOrder.postDelayed(reqOrderResult, 10000);
                if(processDialog!=null){
                    processDialog.show();
                }
            }else  if(action.equals(BroadcastInfo.GET_PLAYER_MONEY)){
                // The player-money answer ends the wait: the dialog closes and the delayed query
                // is cancelled before the screen moves on.
                if(processDialog!=null){
                    processDialog.dismiss();
                }
                delayGetOrder.removeCallbacks(reqOrderResult);
                Intent intent1 = new Intent(OrderDetailsActivity.this, OrderConfirmationActivity.class);
                intent1.putExtra("addressId",addressId);
                startActivity(intent1);
                finish();
            }else if(action.equals(BroadcastInfo.REFRESH_RELOAD_MES)){
                // This action only stops the spinner started in init.
                if(loading != null) {
                    loading.stopRotationAnimation();
                }
            }


        }
    };

    /**
     * Builds a CustomDialog with a single OK button. OK dismisses it, opens
     * OrderConfirmationActivity with the current addressId and finishes this screen.
     */
    public void showDialog(){
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.com_fun_prompt));

        String mess = getString(R.string.label_msg8);
        builder.setMessage(mess);
        builder.setType(1);
        builder.setPositiveButton(  R.string.label_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(OrderDetailsActivity.this, OrderConfirmationActivity.class);
                intent.putExtra("addressId", addressId);
                startActivity(intent);
                finish();
            }
        });
        CustomDialog customDialog = builder.create();
        customDialog.show();
    }

    /**
     * When QPlayer's mPokerRb flag is set, this screen only finishes and the flag is cleared, so
     * it acts once. Otherwise it opens LobbyActivity and finishes.
     */
    public void refreshData() {
        if (QPlayer.getInstance().mPokerRb) {
            this.finish();
            QPlayer.getInstance().mPokerRb = false;
        } else {
            Intent mIntent = new Intent(this, LobbyActivity.class);
            startActivity(mIntent);
            finish();
        }
    }

    /**
     * Returns null before any instance has finished onCreate and after the current one is
     * destroyed.
     */
    public static OrderDetailsActivity getInstance(){
        return instance;
    }

    /**
     * 获取地址
     */
   void getAddress(final int id){
       // Loads the owner's address list. With id 0 the first entry is shown and its id stored;
       // with a nonzero id only the entry with that id is shown. For example, with ids [7, 12] and
       // id 12, addressId becomes 12 and the views show the second entry. If no entry matches, the
       // views keep what they had. A null or empty list opens AddressActivity instead.
       AddressModel.getInstance().getAddressList(CustomerModel.getInstance().getOwner().mId, new IAddressCallback() {
            @Override
            public void onResult(int code) {
            }

            @Override
            public void onArray(ArrayList<AddressInfo> addressList) {
                if(addressList!=null && addressList.size()!=0){
                    if(addressList.size()>0){
                        for(int i=0;i<addressList.size();i++){
                            AddressInfo _addressInfo = addressList.get(i);
                            if(id == 0) {
                                if (i == 0) {
                                    addressId = _addressInfo.id;
                                    // The views come from init. If any of them is absent, only the
                                    // display is skipped; addressId has already been set.
                                    if(tvOrderName!=null && tvCity!=null && tvPostcode!=null){
                                        tvOrderName.setText(_addressInfo.cnee);
                                        // Street, city and full address are joined with no
                                        // separator between them.
                                        tvCity.setText(_addressInfo.street+_addressInfo.mCity+_addressInfo.fulladdress);
                                        tvPostcode.setText(_addressInfo.postcode+"");
                                    }
                                }
                            }else{
                                if(id == _addressInfo.id){
                                    addressId = _addressInfo.id;
                                    if(tvOrderName!=null && tvCity!=null && tvPostcode!=null){
                                        tvOrderName.setText(_addressInfo.cnee);
                                        tvCity.setText(_addressInfo.street+_addressInfo.mCity+_addressInfo.fulladdress);
                                        tvPostcode.setText(_addressInfo.postcode+"");
                                    }
                                }
                            }
                        }
                    }
                }else{
                    // Having no address at all sends the user to create one, with hideDefault set
                    // to true.
                    Intent intent = new Intent(OrderDetailsActivity.this, AddressActivity.class);
                    intent.putExtra("hideDefault", true);
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and removes any pending order query so it cannot fire after
        // teardown. isAddress is set back to true, undoing the false set when the address list was
        // opened.
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        delayGetOrder.removeCallbacks(reqOrderResult);
        if (instance == this) instance = null;
        QPlayer.getInstance().isAddress=true;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Blocks repeated order taps. It is cleared once an order is dispatched and set back to true
     * in onPause.
     */
    boolean isBuy = true;
    @SuppressLint("WrongConstant")
    void init(){

        mLayoutInflater = LayoutInflater.from(this);
        orderDetailsView = findViewById(R.id.item_order_details);
        orderPriceView = findViewById(R.id.item_order_price);
        ivExpand= (ImageView) findViewById(R.id.ivExpand);
        flExpand = (FrameLayout) findViewById(R.id.flExpand);

        flExpand.setOnClickListener(new Oncclick());

        loading = (RotationLoadingView) findViewById(R.id.loading);
        tvOrderPrice = (TextView) findViewById(R.id.tvOrderPrice);
        tvSubtotal = (TextView) findViewById(R.id.tvSubtotal);
        tvOrderName = (TextView) findViewById(R.id.tvOrderName);
        tvSelectCount = (TextView) findViewById(R.id.tvSelectCount);
        llModifyAddress = (RelativeLayout) findViewById(R.id.llModifyAddress);
        llSelects = (LinearLayout) findViewById(R.id.llSelects);
        tvCity = (TextView) findViewById(R.id.tvCity);
        tvPostcode = (TextView) findViewById(R.id.tvPostcode);
        tvLableTitle= (TextView) findViewById(R.id.tvHeadTitle);
        ivlableTittleBack= (ImageView) findViewById(R.id.ivlableTittleBack);
        llPaypal=(LinearLayout) findViewById(R.id.llPaypal);

        processDialog = new ProcessingDialog(this);

        // Overrides the field's initial value of 1, so payment() takes the cartBuyPayPal branch.
        paymentId = 3;
        llPaypal.setOnClickListener(new Oncclick());

        tvLableTitle.setText(R.string.con_check_out);
        ivlableTittleBack.setOnClickListener(new Oncclick());

        //修改地址
        llModifyAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isAddress is cleared while the address list is open; onDestroy sets it back to
                // true.
                QPlayer.getInstance().isAddress=false;
                Intent intent = new Intent(OrderDetailsActivity.this, AddressListActivity.class);
                startActivity(intent);
            }
        });

        // The spinner keeps running until setData finds items, a REFRESH_RELOAD_MES broadcast
        // arrives, or the testPayment callback returns.
        loading.startRotationAnimation();
        // mIsMy == 0 also makes onClickOrderBuy use testPayment instead of payment.
        if(AGApplication.getInstance().mIsMy == 0){
            resetView(R.id.rlPayment,false);
        }else{
            resetView(R.id.rlPayment,true);
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Re-arms ordering whenever the screen pauses, for example while a payment screen is in
        // front, so the user can try again on return.
        isBuy = true;
    }

    /**
     * 下单
     * @param view
     */
    public void onClickOrderBuy(View view) {
        // Ordering needs address text, a non-empty cardId and a nonzero addressId; otherwise only
        // a toast is shown. After a dispatch, further taps are ignored until onPause.
        if(isBuy){
            if (tvCity.getText().toString().equals("") || cardId.equals("") || addressId == 0){
                // cardId为空 购物车没有商品， addressId = 0没有地址
                Toast.makeText(this, getString(R.string.label_msg5), Toast.LENGTH_LONG).show();
            }else {
                if(AGApplication.getInstance().mIsMy == 0){
                    testPayment();
                }else{
                    payment();
                }
                isBuy = false;
            }
        }
    }

    /**
     * Created when the activity is constructed on the main thread, so its posted runnables run on
     * the main looper.
     */
    Handler delayGetOrder = new Handler();
    /**
     * Delayed follow-up that starts RunnableBuyRechargeOrder on a fresh thread; the
     * GET_SHOP_RESULT branch posts it.
     */
    Runnable reqOrderResult = new Runnable() {
        @Override
        public void run() {
            RunnableBuyRechargeOrder orderIdRunnable = new RunnableBuyRechargeOrder();
            new Thread(orderIdRunnable).start();
        }
    };

    public void testPayment(){
        // Removes the listed items (cardId) from the owner's cart. Only result code 1 moves on to
        // OrderConfirmationActivity; any other code just stops the spinner, and isBuy stays false
        // until onPause.
        loading.startRotationAnimation();
            CartModel.getInstance().deleteCart(CustomerModel.getInstance().getOwner().mId, cardId, new CartCallback() {
                    @Override
                    public void onResult(int code) {
                        loading.stopRotationAnimation();
                        if(code == 1){
                            Intent intent1 = new Intent(OrderDetailsActivity.this, OrderConfirmationActivity.class);
                            intent1.putExtra("addressId",addressId);
                            startActivity(intent1);
                            finish();
                        }
                    }
                });

    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed normally finishes this activity; backCart then opens
        // CartListActivity, so pressing back lands on the cart.
        super.onBackPressed();
        backCart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public  void payment(){
        // Picks the CartBuyModel call by paymentId: 1, 2 or 3. Any other value sends nothing. The
        // Alipay and PayPal calls also receive this activity.
        CartBuyModel intanse=CartBuyModel.getInstance();
        if(paymentId==1){
            intanse.cartBuyPayWechat(paymentId,addressId,cardId);
        }else if(paymentId==2){
            intanse.cartBuyPayAlipay(paymentId,addressId,cardId,this);
        }else if(paymentId==3){
            intanse.cartBuyPayPal(paymentId,addressId,cardId,this);
        }

    }

    /**
     * Initialised to 1 here, but init sets it to 3 before any order can be placed.
     */
    int paymentId=1;

    /**
     * 返回到购物车
     */
    public void backCart(){
        // Opens the cart list and finishes this screen; both the back arrow and the back key use
        // it.
        Intent intent = new Intent(this, CartListActivity.class);
        startActivity(intent);
        finish();
    }

    public void setData() {
        // Does nothing when cartOrderMon is empty. In that case the spinner keeps running and
        // cardId stays empty, so ordering is refused. The list is also stored as QPlayer's
        // cartOrderList.
        if (QPlayer.getInstance().cartOrderMon.size() > 0) {
            loading.stopRotationAnimation();
            QPlayer.getInstance().cartOrderList = QPlayer.getInstance().cartOrderMon;
            dataList = QPlayer.getInstance().cartOrderMon;
            // Clears the rows from an earlier call so that calling setData again does not
            // duplicate them.
            llSelects.removeAllViews();
            for (int i = 0; i < QPlayer.getInstance().cartOrderMon.size(); i++) {
                ImageView ivCartProductProfilePicture;
                // Every item after the first gets a freshly inflated item_order_details_item row,
                // with its height taken from the x240 dimension, added to llSelects.
                if(i > 0){
                    final CartData data = QPlayer.getInstance().cartOrderMon.get(i);
                    View view = mLayoutInflater.inflate(R.layout.item_order_details_item, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.x240));
                    view.setLayoutParams(layoutParams);
                    llSelects.addView(view);
                    ivCartProductProfilePicture = (ImageView) view.findViewById(R.id.ivCartProductProfilePicture);                       //图
                    final TextView tvCartProductName = (TextView) view.findViewById(R.id.tvOrderProductName);                              //商品名字
                    final TextView tvCartListColor = (TextView) view.findViewById(R.id.tvCartListColor);                            //颜色
                    final TextView tvCartListSize = (TextView) view.findViewById(R.id.tvCartListSize);                              //大小
                    final TextView tvCartProductPrice = (TextView) view.findViewById(R.id.tvCartProductPrice);                            //价格


                   TextView tvSize=(TextView) view.findViewById(R.id.tvSize);       //大小
                   TextView tvColor=(TextView) view.findViewById(R.id.tvColor);       //颜色
                   TextView tvQty=(TextView) view.findViewById(R.id.tvQty);           //数量

                    tvQty.setText(getString(R.string.con_cart_qty)+data.mNum);
                    // The tag carries the CartData so the shared click listener below can find the
                    // product id.
                    ivCartProductProfilePicture.setTag(data);

                    // An empty colors string hides both the label and the value; colors must not
                    // be null here.
                    if(data.colors.equals("")){
                        tvCartListColor.setVisibility(View.GONE);
                        tvColor.setVisibility(View.GONE);
                    }else{
                        tvCartListColor.setVisibility(View.VISIBLE);
                        tvColor.setVisibility(View.VISIBLE);
                        tvCartListColor.setText(data.colors);
                    }

                    if(data.mSizes.equals("")){
                        tvCartListSize.setVisibility(View.GONE);
                        tvSize.setVisibility(View.GONE);
                    }else{
                        tvCartListSize.setVisibility(View.VISIBLE);
                        tvSize.setVisibility(View.VISIBLE);
                        tvCartListSize.setText(String.valueOf(data.mSizes));
                    }


                    tvCartProductName.setText(data.mProductName);                                       //商品名字

                    if (ivCartProductProfilePicture!=null&&tvCartProductPrice!=null){
                        // The image URL is built from the app prefix and product id; for example,
                        // product 42 gives prefix + "/images/products/details/42/1.png". Caching
                        // is turned off.
                        Uri uri = Uri.parse(String.format(ConfigModel.getInstance().current.mAppPrefix + "/images/products/details/%d/1.png", data.mProductId));
                        Picasso.with(AGApplication.getAppContext()).load(uri)
                                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                                .into(ivCartProductProfilePicture);
                        // Once the product data arrives, the image is replaced with the first
                        // imgArr entry and the name with the fetched name. Picasso cancels the
                        // earlier request on the same ImageView.
                        ProductModel.getInstance().data(data.mProductId, new ProductCallback() {
                            @Override
                            public void onData(final ProductModel.ProductData productData) {
                                Uri uri = Uri.parse(productData.imgArr.get(0));
                                Picasso.with(AGApplication.getAppContext()).load(uri)
                                        .placeholder(R.mipmap.icon_loading_spinner)
                                        .error(R.mipmap.icon_loading_spinner)
                                        .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                                        .into(ivCartProductProfilePicture);
                                tvCartProductName.setText(productData.mName);
                            }
                        });
                        // Price and discount are in hundredths. For example, 1999 and 500 give
                        // 19.99 − 5.00 = 14.99, shown as markMoney + " 14.99". A discount larger
                        // than the price shows 0.00.
                        double totalPrices = data.mPriceYuan/100.0;
                        double mDiscount = data.mDiscountYuan/100.0;

                        double mFinaltotalPrices = totalPrices - mDiscount;
                        if(mFinaltotalPrices<=0){
                            mFinaltotalPrices = 0;
                        }
                        String str= ConfigModel.getInstance().current.markMoney;
                        String mFinalmTotal=String.format("%.2f",mFinaltotalPrices);

                        tvCartProductPrice.setText(str + " " + mFinalmTotal);
                    }
                }else{
                    // The first item fills views already in the content layout rather than an
                    // inflated row. Otherwise it is handled exactly like the later items.
                    final CartData data = QPlayer.getInstance().cartOrderMon.get(0);
                    ivCartProductProfilePicture =  (ImageView) findViewById(R.id.ivCartProductProfilePicture);                      //图
                    final TextView tvCartProductName = (TextView) findViewById(R.id.tvOrderProductName);                              //商品名字
                    final TextView tvCartListColor = (TextView) findViewById(R.id.tvCartListColor);                            //颜色
                    final TextView tvCartListSize = (TextView) findViewById(R.id.tvCartListSize);                              //大小
                    final TextView tvCartProductPrice = (TextView) findViewById(R.id.tvCartProductPrice);                            //价格

                   TextView tvSize= (TextView) findViewById(R.id.tvSize);       //大小
                   TextView tvColor=(TextView) findViewById(R.id.tvColor);       //颜色
                   TextView tvQty=(TextView) findViewById(R.id.tvQty);           //数量

                    tvQty.setText(getString(R.string.con_cart_qty)+data.mNum);
                    ivCartProductProfilePicture.setTag(data);

                    if(data.colors.equals("")){
                        tvCartListColor.setVisibility(View.GONE);
                        tvColor.setVisibility(View.GONE);
                    }else{
                        tvCartListColor.setVisibility(View.VISIBLE);
                        tvColor.setVisibility(View.VISIBLE);
                        tvCartListColor.setText(data.colors);
                    }

                    if(data.mSizes.equals("")){
                        tvCartListSize.setVisibility(View.GONE);
                        tvSize.setVisibility(View.GONE);
                    }else{
                        tvCartListSize.setVisibility(View.VISIBLE);
                        tvSize.setVisibility(View.VISIBLE);
                        tvCartListSize.setText(String.valueOf(data.mSizes));
                    }


                    tvCartProductName.setText(data.mProductName);                                       //商品名字

                    if (ivCartProductProfilePicture!=null&&tvCartProductPrice!=null){
                        Uri uri = Uri.parse(String.format(ConfigModel.getInstance().current.mAppPrefix + "/images/products/details/%d/1.png", data.mProductId));
                        Picasso.with(AGApplication.getAppContext()).load(uri)
                                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                                .into(ivCartProductProfilePicture);
                        ProductModel.getInstance().data(data.mProductId, new ProductCallback() {
                            @Override
                            public void onData(final ProductModel.ProductData productData) {
                                Uri uri = Uri.parse(productData.imgArr.get(0));
                                Picasso.with(AGApplication.getAppContext()).load(uri)
                                        .placeholder(R.mipmap.icon_loading_spinner)
                                        .error(R.mipmap.icon_loading_spinner)
                                        .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                                        .into(ivCartProductProfilePicture);
                                tvCartProductName.setText(productData.mName);
                            }
                        });
                        double totalPrices = data.mPriceYuan/100.0;
                        double mDiscount = data.mDiscountYuan/100.0;

                        double mFinaltotalPrices = totalPrices - mDiscount;
                        if(mFinaltotalPrices<=0){
                            mFinaltotalPrices = 0;
                        }
                        String str= ConfigModel.getInstance().current.markMoney;
                        String mFinalmTotal=String.format("%.2f",mFinaltotalPrices);

                        tvCartProductPrice.setText(str + " " + mFinalmTotal);
                    }
                }

                // Tapping an item's picture opens a ProductImgDialog for the product in its tag.
                if(ivCartProductProfilePicture!=null){
                    ivCartProductProfilePicture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CartData data = (CartData) v.getTag();
                            ProductImgDialog dialog = new ProductImgDialog(OrderDetailsActivity.this);
                            dialog.initPage(data.mProductId);
                            dialog.show();
                        }
                    });
                }

            }
            // Totals are computed only when there is at least one item.
            updateSelect();
        }
    }


    /**
     * Counts every item in dataList and adds max(price − discount, 0) to cartMon, in hundredths.
     * For example, items 1000−200 and 500−0 give cartMon 1300, shown as 13.00, with a count of 2
     * and cardId "a,b," for item ids a and b.
     */
    void updateSelect(){
        int selectCount = 0;
        cartMon = 0;
        cardId = "";
        for(int i=0;i<dataList.size();i++){
            CartData data = dataList.get(i);
            selectCount ++;
            double totalPrices = data.mPriceYuan - data.mDiscountYuan;
            if(totalPrices<=0){
                totalPrices = 0;
            }
            cartMon +=totalPrices;
            cardId+=(data.mId+",");
        }
        if(cartMon<0){
            cartMon = 0;
        }
        tvSelectCount.setText(String.valueOf(selectCount));
        if (tvOrderPrice != null) {
            // Converts hundredths to the two-decimal amount. Unlike the item rows, the currency
            // mark here is followed directly by the amount with no space.
            double _priceMon = cartMon/100.0f;
            String str = ConfigModel.getInstance().current.markMoney;
            String mFinalmTotal=String.format("%.2f",_priceMon);
            tvOrderPrice.setText(str + mFinalmTotal);
            tvSubtotal.setText(str+mFinalmTotal);
        }
    }


    /**
     * Click listener shared by the back arrow, the expand toggle and the PayPal row; it chooses
     * what to do by view id.
     */
    public class Oncclick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){

                case R.id.ivlableTittleBack:
                    backCart();
                    break;

                case R.id.flExpand:
                    // Flipping isShowDetails shows or hides the details panel and swaps the icon
                    // to match.
                    isShowDetails = !isShowDetails;
                    if(isShowDetails){
                        orderDetailsView.setVisibility(View.VISIBLE);
                        ivExpand.setBackgroundResource(R.mipmap.btn_subtract);
                    }else{
                        orderDetailsView.setVisibility(View.GONE);
                        ivExpand.setBackgroundResource(R.mipmap.ben_add);
                    }
                    break;
            }
        }
    }
}
