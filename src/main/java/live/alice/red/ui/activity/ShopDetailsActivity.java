/*
 * Shows one shop item from the ShopInfo intent extra: its name, prices, description, size options,
 * colour spinner and an image pager with one indicator dot per image. onCreate must run init()
 * before setData(), because setData writes into the views that init() binds. The plus and minus
 * buttons change the quantity and recompute the total price. The exchange button either warns that
 * no size is chosen or hands size, colour, quantity and price to a WarningDialog. A receiver for
 * SHOP_MESSAGE broadcasts shows a prompt, and the "res" code it stores decides what that prompt's
 * OK button does.
 */
package live.alice.red.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.adapter.ColorAdapter;
import live.alice.red.custom.view.MyFontTextView;
import live.alice.red.custom.view.SizeRadioGroup;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.info.ShopInfo;
import live.alice.red.ui.dialog.CustomDialog;
import live.alice.red.ui.dialog.WarningDialog;
import live.alice.red.utils.QPlayer;

/**
 * @Description 商店详情
 */
public class ShopDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to the newest instance in onCreate and returned by getInstance().
     */
    private static ShopDetailsActivity instance;

    LinearLayout llPokerRbTitleIcon;

    ImageView[] mImageViews;
    FrameLayout ivProfileBack;
    MyFontTextView tvProfileTitleName;
    ImageView ivProfileHome;
    ImageView ivShopAdd;
    ImageView ivShopMinus;
    RelativeLayout rlProfileCart;
    RelativeLayout rlBtnExchangeFor;
    RelativeLayout rlShopSize;
    Spinner spinnerColor;
    MyFontTextView tvCartNum;
    ViewPager shopViewPage;
    SizeRadioGroup sizeRadioGroup;
    MyFontTextView tvShopDetName;
    MyFontTextView tvShopAddNum;
    MyFontTextView tvShopPrcie;
    MyFontTextView tvShopIntroduce;
    MyFontTextView tvShopDetailsPrice;
    /**
     * Read from the "ShopInfo" extra; its mShopPrice is in hundredths and is divided by 100 for
     * display.
     */
    ShopInfo shopInfo;

    private ImageView[] tips;
    ArrayList<ImageView> bannerViews = null;
    int resType = 0;

    boolean isFirstCheck = true;
    boolean isFirstMes = true;
    /**
     * Stays empty until the spinner reports a selection, so it is still "" when the item has no
     * colours; it is passed to WarningDialog as the chosen colour.
     */
    String mChoseColor = "";

    public static ShopDetailsActivity getInstance() {
        return instance;
    }

    /**
     * Each SHOP_MESSAGE broadcast stores its "res" code before showing the dialog. That code later
     * decides what the dialog's OK button does.
     */
    private BroadcastReceiver    mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter only registers SHOP_MESSAGE, so other actions are not expected here.
            if (action.equals(BroadcastInfo.SHOP_MESSAGE)) {
                String message = intent.getStringExtra("message");
                // A missing "res" extra gives 0, which makes the dialog's OK button only dismiss.
                resType = intent.getIntExtra("res", 0);
                showCustomDialog(message);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_details);
        addActivity(this);
        instance = this;
        registerBroadcastReceiver();
        init();
        // setData dereferences shopInfo right away, so the extra must be present.
        shopInfo = (ShopInfo) getIntent().getSerializableExtra("ShopInfo");
        setData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadcastReceiver() called in onCreate.
        this.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Serves the image views built in initPage; the count is the number of images, so mImageViews
     * must be set before the pager gets this adapter.
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mImageViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // Pages are never removed, so their views stay attached to the pager.
        @Override
        public void destroyItem(View container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(View container, int position) {
            // 对ViewPager页号求模取出View列表中要显示的项
            try {
                ((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);
            } catch (Exception e) {

            }
            return mImageViews[position % mImageViews.length];
        }
    };
    /**
     * Total for the current quantity in whole currency units, e.g. 1999 hundredths gives 19.99.
     */
    double nowPrice = 0;

    private void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(BroadcastInfo.SHOP_MESSAGE);
        // The three-argument overload with RECEIVER_NOT_EXPORTED exists from API 33 and keeps
        // broadcasts from other apps from reaching this receiver; older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }

    private void init() {
        ivProfileBack = (FrameLayout) findViewById(R.id.ivProfileBack);
        ivProfileHome = (ImageView) findViewById(R.id.ivProfileHome);
        rlProfileCart = (RelativeLayout) findViewById(R.id.rlProfileCart);
        tvCartNum = (MyFontTextView) findViewById(R.id.tvCartNum);
        ivProfileHome.setVisibility(View.GONE);
        tvProfileTitleName = (MyFontTextView) findViewById(R.id.tvProfileTitleName);
        sizeRadioGroup = (SizeRadioGroup) findViewById(R.id.sizeGroup);
        rlShopSize = (RelativeLayout) findViewById(R.id.rlShopSize);
        tvShopDetName = (MyFontTextView) findViewById(R.id.tvShopDetName);
        tvShopAddNum = (MyFontTextView) findViewById(R.id.tvShopAddNum);
        tvShopPrcie = (MyFontTextView) findViewById(R.id.tvShopPrcie);
        llPokerRbTitleIcon = (LinearLayout) findViewById(R.id.llPokerRbTitleIcon);
        shopViewPage = (ViewPager) findViewById(R.id.shopViewPage);
        tvShopIntroduce = (MyFontTextView) findViewById(R.id.tvShopIntroduce);
        ivShopMinus = (ImageView) findViewById(R.id.ivShopMinus);
        ivShopAdd = (ImageView) findViewById(R.id.ivShopAdd);
        rlBtnExchangeFor = (RelativeLayout) findViewById(R.id.rlBtnExchangeFor);
        tvShopDetailsPrice = (MyFontTextView) findViewById(R.id.tvShopDetailsPrice);
        spinnerColor = (Spinner) findViewById(R.id.spinnerColor);
        tvProfileTitleName.setText(getString(R.string.com_shop_mochi));
        rlProfileCart.setOnClickListener(this);
        ivProfileHome.setOnClickListener(this);
        ivProfileBack.setOnClickListener(this);
        rlBtnExchangeFor.setOnClickListener(this);
        ivShopAdd.setOnClickListener(this);
        ivShopMinus.setOnClickListener(this);
        // The cart badge shows the size of the shared cart list; an empty cart hides the red badge
        // container.
        int size = QPlayer.getInstance().cartList.size();
        if (size > 0) {
            resetView(R.id.rlRedCon, true);
            tvCartNum.setText(String.valueOf(size));
        } else {
            resetView(R.id.rlRedCon, false);
        }
    }

    private void setData() {
        tvShopDetName.setText(shopInfo.mShopName);
        // Example: mShopPrice 1999 gives "19.99". %.2f formats with the default locale, so the
        // decimal separator can differ by device.
        String shopPrice = String.format("%.2f", shopInfo.mShopPrice / 100.0);
        nowPrice = shopInfo.mShopPrice/100.0;
        tvShopPrcie.setText(shopPrice);
        tvShopDetailsPrice.setText(shopPrice);
        tvShopIntroduce.setText(shopInfo.mShopProductDetails);
        // Size runs before colour; either one can make the shared rlShopSize section visible.
        updateSize(shopInfo.mSize);
        updateColor(shopInfo.mColor);
        initPage();
    }

    private void updateColor(String mColor) {
        // split drops trailing empty strings. "" gives one empty entry and a string of only
        // commas such as ",," an empty array; both take the else branch.
        final String[] strings = mColor.split(",");
        // Example: "Red,Blue" gives two spinner entries.
        if (strings.length > 0 && !mColor.equals("")) {
            rlShopSize.setVisibility(View.VISIBLE);
            resetView(R.id.tvColorNA, false);
            ColorAdapter colorAdapter = new ColorAdapter(this, strings);
            spinnerColor.setAdapter(colorAdapter);
            spinnerColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The position indexes the same array that was given to the adapter.
                    mChoseColor = strings[i];
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } else {
            // A non-empty string of only commas ends here: the section is shown, but no adapter is
            // set.
            if (!mColor.equals("")) {
                resetView(R.id.tvColorNA, false);
                rlShopSize.setVisibility(View.VISIBLE);
            } else {
                resetView(R.id.tvColorNA, true);
            }
        }
    }

    private void initPage() {
        bannerViews = new ArrayList<>();
        // With no images the pager is empty and no indicator dots are added.
        int size = shopInfo.imgShopArr.size();
        mImageViews = new ImageView[size];
        for (int i = 0; i < size; i++) {
            //显示图片
            ImageView bannerView = new ImageView(this);
            mImageViews[i] = bannerView;
            Uri uri = Uri.parse(shopInfo.imgShopArr.get(i));
            // Both NetworkPolicy flags skip reading from and writing to the disk cache. The
            // spinner icon is shown while loading and also on failure.
            Picasso.with(AGApplication.getAppContext())
                    .load(uri)
                    .placeholder(R.mipmap.icon_loading_spinner)
                    .error(R.mipmap.icon_loading_spinner)
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .into(bannerView);
            //添加图片到视图数组中
            bannerViews.add(bannerView);
        }

        // One dot per image. The first dot is highlighted to match setCurrentItem(0) below.
        tips = new ImageView[bannerViews.size()];
        for (int i = 0; i < bannerViews.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.mipmap.icon_indicator_click);
            } else {
                tips[i].setBackgroundResource(R.mipmap.bg_view_grayline);
            }
            // The parameters passed to addView replace the 10x10 ones set above, so the real dot
            // size comes from the x40 and x4 dimensions, with 5 px side margins.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources()
                    .getDimensionPixelOffset(R.dimen.x40), getResources()
                    .getDimensionPixelOffset(R.dimen.x4));
            if (layoutParams != null) {
                layoutParams.leftMargin = 5;
                layoutParams.rightMargin = 5;
                llPokerRbTitleIcon.addView(imageView, layoutParams);
            }
        }

        shopViewPage.setAdapter(mPagerAdapter);
        shopViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Moves the highlight to the dot of the newly selected page.
                setImageBackground(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        shopViewPage.setCurrentItem(0);
    }

    /**
     * 设置选中的tip的背景
     */
    private void setImageBackground(int selectItems) {
        // bannerViews and tips always have the same length, because tips is sized from
        // bannerViews.
        for (int i = 0; i < bannerViews.size(); i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.mipmap.icon_indicator_click);
            } else {
                tips[i].setBackgroundResource(R.mipmap.bg_view_grayline);
            }
        }
    }

    @Override
    protected void initUIandEvent() {

    }

    @Override
    protected void deInitUIandEvent() {

    }

    /**
     * Example: "S,M,L" adds three unselected options. A single value such as "M", or "M," after
     * split drops the trailing empty entry, adds one option preselected. "" shows the
     * not-available label.
     */
    void updateSize(String sizes) {
        final String[] strings = sizes.split(",");
        if (strings.length > 1) {
            rlShopSize.setVisibility(View.VISIBLE);
            resetView(R.id.tvSizeNA, false);
            sizeRadioGroup.removeAllViews();
            for (int i = 0; i < strings.length; i++) {
                sizeRadioGroup.addShopSubView(strings[i], false);
            }
        } else {
            if (!sizes.equals("")) {
                resetView(R.id.tvSizeNA, false);
                rlShopSize.setVisibility(View.VISIBLE);
                sizeRadioGroup.removeAllViews();
                sizeRadioGroup.addShopSubView(strings[0], true);
            } else {
                resetView(R.id.tvSizeNA, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening the cart also closes this page.
            case R.id.rlProfileCart:
                Intent intent = new Intent(ShopDetailsActivity.this, CartListActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.ivProfileBack:
                finish();
                break;
            // getAddNum takes 1 for minus and any other value for plus.
            case R.id.ivShopMinus://减
                getAddNum(1);
                break;
            case R.id.ivShopAdd://加
                getAddNum(0);
                break;
            case R.id.rlBtnExchangeFor:
                getToExchange();
                break;
            default:
                break;
        }
    }

    void getToExchange() {
        if (shopInfo != null) {
            // Blocks the exchange when the item has sizes but none is chosen. resType is reset to
            // 0 so that OK only dismisses the warning.
            if ((sizeRadioGroup.crtSize.equals("") && !shopInfo.mSize.equals(""))) {
                resType = 0;
                showCustomDialog(getString(R.string.com_shop_warning_size));
            } else {
                WarningDialog dialog = new WarningDialog(ShopDetailsActivity.this);
                // Sends the displayed total and the quantity text. The quantity must parse as an
                // integer, and getAddNum only ever writes String.valueOf(int) into it.
                String exchangePrice = tvShopPrcie.getText().toString();
                String addNum = tvShopAddNum.getText().toString();
                int num = Integer.parseInt(addNum);
                // Sends the unit price in hundredths as well as the formatted total string.
                dialog.setData(ShopDetailsActivity.this, 0, sizeRadioGroup.crtSize, mChoseColor, num, shopInfo.mId, shopInfo.mShopPrice, exchangePrice);
                dialog.show();
            }
        }
    }


    void showCustomDialog(String message) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);

        builder.setTitle(getString(R.string.com_fun_prompt));
        builder.setMessage(message);
        builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isFirstMes = true;
                dialog.dismiss();
                // resType keeps the code of the last broadcast; the size warning sets it to 0.
                // With 0, OK only dismisses. 3 opens ReloadActivity; 2 closes this page.
                if (resType == 3) {
                    Intent intent = new Intent(ShopDetailsActivity.this, ReloadActivity.class);
                    startActivity(intent);
                }
                if (resType == 2) {
                    finish();
                }
            }
        });
        builder.setNegativeButton(null, null);
        builder.create().show();
    }

    /**
     * Minus lowers the quantity but never below 1; plus raises it up to mMaxBuyNum. A count
     * already at or above the cap is set to mMaxBuyNum. The total is the unit price in hundredths
     * times the quantity, then divided by 100. Example: 1250 with a new quantity of 2 gives 2500,
     * shown as "25.00".
     */
    void getAddNum(int type) {
        String addNum = tvShopAddNum.getText().toString();
        int num = Integer.parseInt(addNum);
        if (type == 1) {//minus
            if (num == 1) {
                num = 1;
            } else {
                num--;
            }
            tvShopAddNum.setText(String.valueOf(num));
            nowPrice = shopInfo.mShopPrice*num;
            nowPrice = nowPrice/100.0;
            String shopPrice = String.format("%.2f", nowPrice);
            tvShopPrcie.setText(shopPrice);
        } else {
            // When mMaxBuyNum is lower than the current count, this step lowers the quantity to
            // that cap.
            if (num >= shopInfo.mMaxBuyNum) {
                num = shopInfo.mMaxBuyNum;
            } else {
                num++;
            }
            tvShopAddNum.setText(String.valueOf(num));
            nowPrice = shopInfo.mShopPrice*num;
            nowPrice = nowPrice/100.0;
            String shopPrice = String.format("%.2f", nowPrice);
            tvShopPrcie.setText(shopPrice);
        }
    }

}
