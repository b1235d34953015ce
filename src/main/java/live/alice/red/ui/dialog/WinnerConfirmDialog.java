/*
 * Shows a full-screen confirmation for a won product. adapterData loads the product's name and
 * first image asynchronously through ProductModel, writes the formatted price, and makes the buy
 * button broadcast an add-to-cart intent through pokerActivity. A countdown can run two ways.
 * setCoolDown prints a given value and dismisses at zero. timerTask decrements mCoolDown on the
 * timer's thread and passes each tick to handler, which updates the label and dismisses the dialog
 * on the handler's thread.
 */
package live.alice.red.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.callback.ProductCallback;
import live.alice.red.custom.view.MyFontButton;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.model.ConfigModel;
import live.alice.red.model.ProductModel;
import live.alice.red.ui.activity.PokerActivity;

public class WinnerConfirmDialog extends BaseDialog {
    private Activity mContext;
    ImageView ivPokerRbConfirmProductImage;
    TextView tvPokerRbConfirmWinName;
    TextView tvPokerRbConfirmPrice;
    TextView tvPokerRbConfirmCoolDown;
    MyFontButton tvPokerRbConfirmBuy;
    public PokerActivity pokerActivity;
    public WinnerConfirmDialog(Activity context) {
        super(context, R.style.dialog_full_style, R.layout.dialog_poker_rb_winner_confirm, true);

        // init runs after the super call that receives the layout id, since the view lookups need
        // the dialog's content in place.
        init();
    }

    private void init() {
        ivPokerRbConfirmProductImage = findViewById(R.id.ivPokerRbConfirmProductImage);
        tvPokerRbConfirmWinName = findViewById(R.id.tvPokerRbConfirmWinName);
        tvPokerRbConfirmPrice = findViewById(R.id.tvPokerRbConfirmPrice);
        tvPokerRbConfirmCoolDown = findViewById(R.id.tvPokerRbConfirmCoolDown);
        tvPokerRbConfirmBuy = findViewById(R.id.tvPokerRbConfirmBuy);
    }

    /**
     * price is in hundredths of the shown unit, and the text is markMoney plus two decimals.
     * For example, 12345 shows as mark + "123.45".
     */
    public void adapterData(String RoomNumber,int productId,double price,double betNum){
        if (ivPokerRbConfirmProductImage != null) {
            // Clearing the image and background first stops the previous product's picture from
            // showing while new data loads. It also leaves the view blank when the product has no
            // images.
            ivPokerRbConfirmProductImage.setImageResource(0);
            ivPokerRbConfirmProductImage.setBackgroundResource(0);
            ProductModel.getInstance().data(productId, new ProductCallback() {
                @Override
                public void onData(ProductModel.ProductData data) {
                    super.onData(data);
                    // The name and image are applied only when at least one image URL exists;
                    // otherwise the name label keeps its old text.
                    if (data.imgArr.size() > 0) {
                        if (tvPokerRbConfirmWinName != null) {
                            tvPokerRbConfirmWinName.setText(data.mName);
                        }
                        Uri uri = Uri.parse(data.imgArr.get(0));
                        // NO_CACHE skips Picasso's memory-cache lookup and NO_STORE keeps the
                        // result out of that cache, so each call fetches the image again.
                        Picasso.with(AGApplication.getAppContext()).load(uri).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                                .into(ivPokerRbConfirmProductImage);
                    }
                }
            });
        }

        if (tvPokerRbConfirmPrice != null) {
            String mark = ConfigModel.getInstance().current.markMoney;
            double mPrice = price / 100;
            // String.format uses the default locale, so some devices show a comma as the decimal
            // separator.
            String mFinaltotalPrices = String.format("%.2f",mPrice);
            tvPokerRbConfirmPrice.setText(mark + mFinaltotalPrices);
        }

        // Each call replaces the previous listener, so repeated adapterData calls do not stack
        // broadcasts.
        tvPokerRbConfirmBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加到购物车
                Intent intent = new Intent(BroadcastInfo.ADD_TO_CART);
                // pokerActivity must be assigned before the button can be tapped.
                pokerActivity.sendBroadcast(intent);
            }
        });

    }

    int mCoolDown = 0;
    public void setCoolDown(int coolDown){
        // Looks the view up again by id instead of using the field; after init both refer to the
        // same view.
        TextView tvPokerRbConfirmCoolDown = findViewById(R.id.tvPokerRbConfirmCoolDown);
        if(tvPokerRbConfirmCoolDown != null) {
            tvPokerRbConfirmCoolDown.setText(String.valueOf(coolDown));
        }
        // Only an exact zero dismisses; a negative value is printed and the dialog stays open.
        if(coolDown == 0){
            dismiss();
        }
    }

    Timer timer;

    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer's background thread, so no view is touched here; the message
            // carries the tick to handler.
            mCoolDown --;
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the dialog, and
     * handleMessage runs there.
     */
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    tvPokerRbConfirmCoolDown.setText("" + mCoolDown);
                    // The label shows 0 for one tick, and the countdown ends when it reaches -1.
                    // At that point the label is hidden, the timer is cancelled so no more ticks
                    // arrive, and the dialog is dismissed.
                    if(mCoolDown < 0){
                        tvPokerRbConfirmCoolDown.setVisibility(View.GONE);
                        timer.cancel();
                        dismiss();
                    }
                    break;
            }
        }
    };

}
