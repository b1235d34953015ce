/*
 * Confirms a purchase paid from the wallet. It shows the price, the wallet value and what would
 * remain, and on accept either adds a product to the shop cart or buys a gift. One of the two
 * setData overloads must run first, because it stores the activity, type, id, count and price that
 * buyGood and buyGift use. Accept disables itself until the server callback turns it back on.
 * Success opens the cart list or broadcasts a gift reset; failure shows a prompt that leads to the
 * reload screen.
 */
package live.alice.red.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;
import java.util.Scanner;

import live.alice.red.R;
import live.alice.red.callback.IGiftCallback;
import live.alice.red.callback.IShopCallback;
import live.alice.red.custom.view.MyFontTextView;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.info.GiftInfo;
import live.alice.red.info.ShopInfo;
import live.alice.red.model.CustomerModel;
import live.alice.red.model.GiftModel;
import live.alice.red.model.ShopModel;
import live.alice.red.ui.activity.CartListActivity;
import live.alice.red.ui.activity.ReloadActivity;
import live.alice.red.utils.QPlayer;

public class WarningDialog extends BaseDialog implements View.OnClickListener {

    MyFontTextView tvWaeningContent;
    Button btnWarningCancel;
    Button btnWarningAccept;
    MyFontTextView tvWarningMon;

    MyFontTextView tvWarWallet;
    MyFontTextView tvWarExchange;
    MyFontTextView tvWarWalletBalance;

    /**
     * onClick also sends type 2 to buyGood; unlike type 0, it sets both QPlayer flags, and a
     * successful add does not finish the activity.
     */
    int type; // 0 商品 1 禮物
    int id;
    int num;
    String size = "";
    String color = "";
    double price;
    Context mContext;
    Activity activity;


    public WarningDialog(Activity context) {
        super(context, R.style.dialog_full_style, R.layout.dialog_warning, false);
        this.mContext = context;
        init();
    }

    /**
     * Returns a run of spaces at least as wide in pixels as space, measured with the view's paint,
     * adding three spaces per step until that width is reached. If space measures 40 px and three
     * spaces measure 12 px, four steps give 12 spaces at 48 px. A null or empty space gives an
     * empty string.
     */
    private String indentText(TextView tv, String space) {
        String content = tv.getText().toString();
        Paint tvPaint = tv.getPaint();
        float width = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
        float txtSpaceWidth = 0;
        String indentSpace = "";
        if (!TextUtils.isEmpty(space)) {
            float rawSpaceWidth = tvPaint.measureText(space); // space的像素宽度
            while (txtSpaceWidth < rawSpaceWidth) {
                indentSpace += "   ";
                txtSpaceWidth = tvPaint.measureText(indentSpace);
            }
        }
        return indentSpace;
    }

    private void init() {
        tvWarningMon = (MyFontTextView) findViewById(R.id.tvWarningMon);
        tvWaeningContent = (MyFontTextView) findViewById(R.id.tvWaeningContent);
        tvWarExchange = (MyFontTextView) findViewById(R.id.tvWarExchange);
        tvWarWallet = (MyFontTextView) findViewById(R.id.tvWarWallet);
        tvWarWalletBalance = (MyFontTextView) findViewById(R.id.tvWarWalletBalance);
        btnWarningCancel = (Button) findViewById(R.id.btnWarningCancel);
        btnWarningAccept = (Button) findViewById(R.id.btnWarningAccept);
        btnWarningAccept.setOnClickListener(this);
        btnWarningCancel.setOnClickListener(this);
    }

    /**
     * 商品ui
     *
     * @param type
     * @param size
     * @param color
     * @param num
     * @param id
     * @param price
     * @param exchangePrice
     */
    public void setData(Activity activity, int type, String size, String color, int num, int id, double price, String exchangePrice) {
        this.activity = activity;
        this.type = type;
        this.size = size;
        this.color = color;
        this.id = id;
        this.num = num;
        this.price = price;
        tvWarningMon.setText(exchangePrice);
        // The message starts after a blank run as wide as the price text plus five spaces.
        String message = this.indentText(tvWaeningContent, tvWarningMon.getText().toString() + "     ") + mContext.getString(R.string
                .com_shop_to_cart);
        tvWaeningContent.setText(message);

        // The wallet rows are filled only when the layout has all three views.
        if (tvWarExchange != null && tvWarWallet != null && tvWarWalletBalance != null) {
            tvWarExchange.setText(exchangePrice);
            tvWarWallet.setText(CustomerModel.getInstance().getOwner().mFinalGems3);
            // Both strings are read as numbers in the default locale, which formatted them. For
            // example, wallet "50.00" minus exchange "12.50" shows "37.50"; the result can be
            // negative.
            double nowPrice = new Scanner(CustomerModel.getInstance().getOwner().mFinalGems3).nextDouble() - new Scanner(exchangePrice).nextDouble();
            tvWarWalletBalance.setText(String.format("%.2f", nowPrice));
        }
    }

    /**
     * 禮物ui
     *
     * @param type
     * @param num
     * @param id
     * @param price
     */
    public void setData(Activity activity, int type, int num, int id, double price) {
        this.activity = activity;
        this.type = type;
        this.id = id;
        this.num = num;
        this.price = price;
        // The price is divided by 100 and then multiplied by num; price 250 with num 3 gives 3 *
        // 2.5, shown as "7.50".
        double mGiftPrice = price / 100;
        String exchangePrice = String.format("%.2f", num * mGiftPrice);
        tvWarningMon.setText(exchangePrice);
        String message = this.indentText(tvWaeningContent, tvWarningMon.getText().toString() + "     ") + mContext.getString(R.string
                .com_shop_to_cart);
        tvWaeningContent.setText(message);
        if (tvWarExchange != null && tvWarWallet != null && tvWarWalletBalance != null) {

            tvWarExchange.setText(exchangePrice);
            tvWarWallet.setText(CustomerModel.getInstance().getOwner().mFinalGems3);
            // This is the same wallet-minus-cost sum as in the product overload, using the cost
            // string formatted just above.
            double nowPrice = new Scanner(CustomerModel.getInstance().getOwner().mFinalGems3).nextDouble() - new Scanner(exchangePrice).nextDouble();
            tvWarWalletBalance.setText(String.format("%.2f", nowPrice));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnWarningAccept:
                // Blocks repeat taps until the shop or gift callback makes the button clickable
                // again.
                btnWarningAccept.setClickable(false);
                // Type 0 clears both QPlayer flags and any other type sets both; types 0 and 2
                // then go to buyGood, and every other type goes to buyGift.
                if (this.type == 0) {
                    //換購釣魚
                    QPlayer.getInstance().isRecharge = false;
                    QPlayer.getInstance().mPokerRb = false;
                } else {
                    //充值釣魚
                    QPlayer.getInstance().mPokerRb = true;
                    QPlayer.getInstance().isRecharge = true;
                }
                if (this.type == 0 || this.type == 2) {
                    buyGood();
                } else {
                    buyGift();
                }
                break;
            case R.id.btnWarningCancel:
                dismiss();
                break;
        }
    }

    /**
     * 整合賣場跟購物車
     */
    void buyGood() {
        // Adds size, colour, count, product id and price to the cart for the owner's id; only the
        // two-argument onResult acts on the answer.
        ShopModel.getInstance().addShopCart(size, color, num, CustomerModel.getInstance().getOwner().mId, id, price, new IShopCallback() {
            @Override
            public void onResult(int result) {

            }

            @Override
            public void onResult(int result, String msg) {
                btnWarningAccept.setClickable(true);
                // Result 1 opens the cart list, and for type 0 it also finishes the calling
                // activity. Any other result shows msg, and this dialog stays open.
                if (result == 1) {
                    Intent mIntent = new Intent(activity, CartListActivity.class);
                    activity.startActivity(mIntent);
                    if (type == 0) {
                        activity.finish();
                    }
                    dismiss();
                } else {
                    showCustomDialog(msg);
                }
            }

            @Override
            public void onData(List<ShopInfo> data) {

            }
        });
    }

    /**
     * 送禮物
     */
    void buyGift() {
        // Buys num of gift id with the literal "gift". Result 1 broadcasts RESET_GIFT through
        // mContext and dismisses; any other result shows msg.
        GiftModel.getInstance().giftBuy(id, "gift", num, new IGiftCallback() {

            @Override
            public void onResult(int result, String msg) {
                btnWarningAccept.setClickable(true);
                if (result == 1) {
                    Intent intent = new Intent(BroadcastInfo.RESET_GIFT);
                    mContext.sendBroadcast(intent);
                    dismiss();
                } else {
                    showCustomDialog(msg);
                }
            }

            @Override
            public void onData(List<GiftInfo> data) {

            }
        });
    }

    /**
     * 提示有不符合的
     */
    void showCustomDialog(String message) {
        // Builds the prompt on the activity stored by setData, so one of the setData calls must
        // come first. OK dismisses the prompt and opens ReloadActivity; no negative button is set.
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.com_fun_prompt));
        builder.setMessage(message);

        builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(activity, ReloadActivity.class);
                activity.startActivity(intent);
            }
        });

        builder.setNegativeButton(null, null);
        builder.create().show();
    }
}
