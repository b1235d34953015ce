/*
 * Edits the colour and size of one cart line. setData stores the line and fills the price rows,
 * then asks ProductModel for the product so the colour spinner, size choices, name and image can
 * be built. The user's choices are held in mChoseColor and sizeRadioGroup.crtSize. Every dismissal
 * sends them to CartModel.editCart, and a successful edit broadcasts RESH_PRODUCT_MES.
 */
package live.alice.red.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.adapter.ColorAdapter;
import live.alice.red.callback.ICartCallback;
import live.alice.red.callback.IProductCallback;
import live.alice.red.custom.view.SizeRadioGroup;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.info.CartData;
import live.alice.red.model.CartModel;
import live.alice.red.model.ConfigModel;
import live.alice.red.model.ProductModel;
import live.alice.red.utils.QPlayer;

public class EditCartDialog extends BaseDialog {
    Activity mContext;
    ImageView ivCartListIcon;
    TextView tvCartListName;
    SizeRadioGroup sizeRadioGroup;
    Spinner spinnerColor;
    TextView tvColorNA, tvSizeNA;
    CartData mCartData;
    /**
     * Starts empty, is replaced by the line's own colour in setData, and then by each spinner
     * selection.
     */
    String mChoseColor = "";

    public EditCartDialog(Activity context) {
        super(context, R.style.dialog_full_style, R.layout.activity_edit_cart, true);
        mContext = context;
        init();
    }

    void init() {
        sizeRadioGroup = (SizeRadioGroup) findViewById(R.id.sizeGroup);
        tvColorNA = (TextView) findViewById(R.id.tvColorNA);
        tvSizeNA = (TextView) findViewById(R.id.tvSizeNA);
        ivCartListIcon = (ImageView) findViewById(R.id.ivCartListIcon);
        tvCartListName = (TextView) findViewById(R.id.tvCartListName);
        spinnerColor = (Spinner) findViewById(R.id.spinnerColor);

        // This replaces the dismiss listener set in BaseDialog, so every dismissal, including one
        // through the close button, submits the edit.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
                                 @Override
                                 public void onDismiss(DialogInterface dialog) {
                                     gotoCart();
                                 }
                             });
    }

    /**
     * Call this before showing the dialog. mCartData is assigned first because getProductColors
     * and gotoCart read it; the line's own colour and size are sent until the user changes them.
     */
    public void setData(CartData cartData) {
        mCartData = cartData;
        mChoseColor = cartData.colors;
        // The size group starts from the line's size; updateSize overwrites it when the product
        // lists a single size.
        sizeRadioGroup.crtSize = cartData.mSizes;
        setProductData(cartData);
    }

    void setProductData(CartData data) {
        getProductColors();


        TextView tvOriginalPrice = (TextView) findViewById(R.id.tvOriginalPrice);
        TextView tvReducedPrice = (TextView) findViewById(R.id.tvReducedPrice);
        TextView tvWinnings = (TextView) findViewById(R.id.tvWinnings);
        TextView tvSubtotal = (TextView) findViewById(R.id.tvSubtotal);
        TextView tvFinalPrice = (TextView) findViewById(R.id.tvFinalPrice);

        // Prices are held in hundredths and shown with two decimals after the currency mark; for
        // example, mPriceYuan 1999 shows 19.99.
        String mark = ConfigModel.getInstance().current.markMoney;

        tvOriginalPrice.setText(mark + String.format("%.2f", data.originalPrice / 100.0));
        tvReducedPrice.setText(mark + String.format("%.2f", data.mPriceYuan / 100.0));
        tvWinnings.setText(String.format("%.2f", data.mDiscountYuan / 100.0));
        // Subtotal is price minus discount, floored at zero: 1999 and 500 give 14.99, while 500
        // and 800 would give -3.00 and show 0.00. The same text fills both the subtotal and the
        // final price.
        double subtotalNum = (data.mPriceYuan - data.mDiscountYuan) / 100.0;
        if(subtotalNum < 0){
            subtotalNum = 0;
        }
        String subtotal = String.format("%.2f", subtotalNum);
        tvSubtotal.setText(mark + subtotal);
        tvFinalPrice.setText(mark + subtotal);
    }

    void getProductColors() {
        // The colour, size, name and image widgets are filled only from this callback; onArray is
        // not used here.
        ProductModel.getInstance().data(mCartData.mProductId, new IProductCallback() {
            @Override
            public void onData(ProductModel.ProductData data) {
                updateColor(data.colors);
                updateSize(data.sizes);
                tvCartListName.setText(data.mName);
                // Only the first image URL is shown. NO_CACHE and NO_STORE make Picasso skip both
                // reading it from and saving it to the disk cache, so the image is fetched over
                // the network each time.
                Uri uri = Uri.parse(data.imgArr.get(0));
                Picasso.with(AGApplication.getAppContext())
                        .load(uri)
                        .placeholder(R.mipmap.icon_loading_spinner)
                        .error(R.mipmap.icon_loading_spinner)
                        .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                        .into(ivCartListIcon);
            }

            @Override
            public void onArray(ArrayList<ProductModel.ProductData> arrayList) {

            }
        });
    }

    void updateSize(String sizes) {
        // With two or more sizes a choice group is built and the one equal to the line's current
        // size is checked; for example, "S,M,L" with current "M" checks M.
        String[] strings = sizes.split(",");
        if (strings.length > 1) {
            tvSizeNA.setVisibility(View.GONE);
            sizeRadioGroup.setVisibility(View.VISIBLE);
            sizeRadioGroup.removeAllViews();

            for (int i = 0; i < strings.length; i++) {
                if (mCartData.mSizes.equals(strings[i])) {
                    sizeRadioGroup.addShopSubView(strings[i], true);
                } else {
                    sizeRadioGroup.addShopSubView(strings[i], false);
                }
            }
        } else {
            // One entry, including the single empty string that an empty list splits into, becomes
            // the size to send. Only separator-only text such as "," splits to nothing and leaves
            // crtSize as setData set it.
            if(strings.length > 0){
                sizeRadioGroup.crtSize = strings[0];
            }
            tvSizeNA.setVisibility(View.VISIBLE);
            sizeRadioGroup.setVisibility(View.GONE);
        }
    }

    private void updateColor(String colors) {
        /**
         * Set data to the spinner
         */
        final String[] strings = colors.split(",");
        // As with sizes, an empty list still yields one blank entry and shows the spinner; only
        // separator-only text reaches the N/A branch.
        if (strings.length > 0) {
            tvColorNA.setVisibility(View.GONE);
            ColorAdapter adapter = new ColorAdapter(mContext, strings);
            spinnerColor.setAdapter(adapter);
            // Preselects the position of the line's current colour in the product's list.
            spinnerColor.setSelection(Arrays.asList(strings).indexOf(mChoseColor), true);

            spinnerColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                       @Override
                                                       public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                                           // The colour text goes into the edit request. Its
                                                           // index is kept on QPlayer.
                                                           mChoseColor = strings[pos];
                                                           QPlayer.getInstance().mChoseColorId = pos;
                                                       }

                                                       @Override
                                                       public void onNothingSelected(AdapterView<?> parent) {
                                                       }
                                                   }
            );
        } else {
            tvColorNA.setVisibility(View.VISIBLE);
        }
    }

    void gotoCart() {
        // Sends the cart line id with the chosen colour and size. Only result 1 triggers the
        // refresh broadcast; other results are dropped with no message.
        CartModel.getInstance().editCart(mCartData.mId, mChoseColor, sizeRadioGroup.crtSize, new ICartCallback() {
            @Override
            public void onData(CartData data) {

            }

            @Override
            public void onArray(ArrayList<CartData> arrayList) {

            }

            @Override
            public void onResult(int result) {
                if (result == 1) {
                    Intent intent = new Intent(BroadcastInfo.RESH_PRODUCT_MES);
                    AGApplication.getInstance().sendBroadcast(intent);
                }
            }
        });
    }
}
