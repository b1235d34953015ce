/*
 * Lets the signed-in owner top up a balance, and shows that balance and a day count. onCreate
 * registers a receiver, binds the views, then asks PaypalModel for the day count. onClickReload
 * parses the amount and saves the email through CustomerModel. It then calls WXPayModel.Prepay
 * when mIsMy is 1, or CustomerModel.paymentMoney otherwise. Broadcasts drive the rest:
 * GET_SHOP_RESULT schedules an order-result check on a worker thread after 10 seconds, and
 * GET_PLAYER_MONEY cancels it, reloads the balance and allows a new payment. The tap handler, its
 * callbacks and the receiver share the isFrstClick flag and the coins field.
 */
package live.alice.red.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.Runnable.RunnableRechargeOrder;
import live.alice.red.callback.CustomerCallback;
import live.alice.red.callback.EmailCallback;
import live.alice.red.callback.IPayCallback;
import live.alice.red.custom.view.CustomCheckBox;
import live.alice.red.custom.view.MyFontTextView;
import live.alice.red.custom.view.RotationLoadingView;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.model.CustomerModel;
import live.alice.red.model.PaypalModel;
import live.alice.red.model.WXPayModel;
import live.alice.red.ui.dialog.EmailDialog;
import live.alice.red.ui.dialog.ProcessingDialog;
import live.alice.red.utils.QPlayer;

public class ReloadActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout rlPayment, rlReloadHistory;
    LinearLayout llPaymentType;
    FrameLayout ivProfileBack;
    ImageView ivProfileHome, ivReloadMoney, ivEmailInfo;
    MyFontTextView tvCartNum;
    RelativeLayout rlProfileCart;
    TextView tvProfileTitleName, tvDay, tvReloadMoneny;
    CustomCheckBox checkPaymenyPay;
    EditText editMoneny, editEmail;
    RotationLoadingView item_loading_image;
    // 判断充值方式 是否选择
    boolean mIsChecked = true;
    int REQUEST_CODE = 2;
    // 防止重复充值
    boolean isFrstClick = true;
    /**
     * Built once in initData; a GET_SHOP_RESULT broadcast shows it and a GET_PLAYER_MONEY
     * broadcast dismisses it.
     */
    ProcessingDialog processDialog;

    /**
     * Only receives the five actions added in registerBroadcastReceiver. It is registered in
     * onCreate and unregistered in onDestroy, so it lives exactly as long as the activity.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BroadcastInfo.REFRESH_MONEY)) {
                // 刷新金额
                refreshMoney();
            } else if (action.equals(BroadcastInfo.GET_SHOP_RESULT)) {//广播，开启定时获取充值结果
                // 10秒后获取充值结果
                delayGetOrder.postDelayed(reqOrderResult, 10 * 1000);
                if (processDialog != null){
                    processDialog.show();
                }
            } else if (action.equals(BroadcastInfo.GET_PLAYER_MONEY)) {
                // 查询成功，到账成功 取消delay
                delayGetOrder.removeCallbacks(reqOrderResult);
                refreshMoney();
                if (processDialog != null){
                    processDialog.dismiss();
                }
                isFrstClick = true;
            } else if (action.equals(BroadcastInfo.FIRST_CLICK)) {
                // 取消充值loading
                if (item_loading_image != null) {
                    item_loading_image.stopRotationAnimation();
                    item_loading_image.setVisibility(View.GONE);
                }
                // From here on onClickReload ignores taps until GET_PLAYER_MONEY arrives.
                isFrstClick = false;
            } else if (action.equals(BroadcastInfo.REFRESH_RELOAD_MES)) {
                if (item_loading_image != null) {
                    item_loading_image.stopRotationAnimation();
                }
            }
        }
    };
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so the
     * delayed runnable is posted back to that thread.
     */
    Handler delayGetOrder = new Handler();
    /**
     * Starts RunnableRechargeOrder on a new Thread, so the work runs off the Handler's thread;
     * onActivityResult starts the same runnable the same way.
     */
    Runnable reqOrderResult = new Runnable() {

        @Override
        public void run() {
            RunnableRechargeOrder orderIdRunnable = new RunnableRechargeOrder();
            new Thread(orderIdRunnable).start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reload);
        addActivity(this);
        // The receiver is registered here and unregistered in onDestroy, keeping the two calls
        // paired.
        registerBroadcastReceiver();
        initData();
        // Shows 0 days until the getPayGapDay callback writes the real count.
        tvDay.setText(getString(R.string.mobile_fun_pay_day, "0"));
        getPayGapDay();
    }

    /**
     * Asks PaypalModel for the owner's day count. The callback writes the count into tvDay and
     * makes ivReloadMoney clickable again, undoing the lock that onReshMoneny sets before it calls
     * here.
     */
    void getPayGapDay() {
        PaypalModel.getInstance().getPayGapDay(CustomerModel.getInstance().getOwner().mId, new IPayCallback() {
            @Override
            public void onData(int day) {
                tvDay.setText(getString(R.string.mobile_fun_pay_day, String.valueOf(day)));
                ivReloadMoney.setClickable(true);
            }
        });
    }

    /**
     * 刷新金额
     */
    public void refreshMoney() {
        CustomerModel.getInstance().getBalance(CustomerModel.getInstance().getOwner().mId, 0, new CustomerCallback() {
            @Override
            public void onRecharge(CustomerModel.RechargeData data) {
                super.onRecharge(data);
                if (data.mResult == 1) {
                    if (data.mTotalBalance != 0) {
                        CustomerModel.getInstance().getOwner().mGems2 = data.mTotalBalance / 100.0;
                        CustomerModel.getInstance().getOwner().mFinalGems3 = String.format("%.2f", CustomerModel.getInstance().getOwner().mGems2);
                    } else {
                        CustomerModel.getInstance().getOwner().mGems2 = data.mTotalBalance;
                        CustomerModel.getInstance().getOwner().mFinalGems3 = String.format("%.2f", 0.0);
                    }
                    if (tvReloadMoneny != null)
                        tvReloadMoneny.setText(CustomerModel.getInstance().getOwner().mFinalGems3);
                }
            }
        });
    }

    /**
     * Makes the icon unclickable first, so repeat taps can't start more requests. It stays locked
     * until getPayGapDay's answer arrives. Only the day count is fetched; the balance is not.
     */
    public void onReshMoneny(View view) {
        ivReloadMoney.setClickable(false);
        getPayGapDay();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        tvDay = (TextView) findViewById(R.id.tvDays);
        ivReloadMoney = (ImageView) findViewById(R.id.ivReloadMoney);
        editMoneny = (EditText) findViewById(R.id.editMoneny);
        ivProfileBack = (FrameLayout) findViewById(R.id.ivProfileBack);
        rlReloadHistory = (RelativeLayout) findViewById(R.id.rlReloadHistory);
        rlPayment = (RelativeLayout) findViewById(R.id.rlPayment);
        checkPaymenyPay = (CustomCheckBox) findViewById(R.id.checkPaymenyPay);
        tvReloadMoneny = (TextView) findViewById(R.id.tvReloadMoneny);
        // 充值Loading
        item_loading_image = (RotationLoadingView) findViewById(R.id.item_loading_image);
        tvProfileTitleName = (TextView) findViewById(R.id.tvProfileTitleName);
        ivEmailInfo = (ImageView) findViewById(R.id.ivEmailInfo);
        editEmail = (EditText) findViewById(R.id.editEmail);
        llPaymentType = (LinearLayout) findViewById(R.id.llPaymentType);
        tvProfileTitleName.setText(getString(R.string.con_reload_title));
        tvReloadMoneny.setText(CustomerModel.getInstance().getOwner().mFinalGems3);
        checkPaymenyPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsChecked = isChecked;
            }
        });
        // Limits the keyboard to digits and a decimal point, so onClickReload's Float.parseFloat
        // sees a number or a bare point.
        editMoneny.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        ivProfileBack.setOnClickListener(this);
        rlReloadHistory.setOnClickListener(this);
        ivEmailInfo.setOnClickListener(this);
        processDialog = new ProcessingDialog(this);
        editEmail.setText(CustomerModel.getInstance().mOwner.mEmail);
        // The same mIsMy == 1 test picks WXPayModel.Prepay in onClickReload; only in that case is
        // the payment row shown.
        if (AGApplication.getInstance().mIsMy == 1) {
            rlPayment.setVisibility(View.VISIBLE);
        } else {
            rlPayment.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void initUIandEvent() {

    }

    @Override
    protected void deInitUIandEvent() {

    }

    /**
     * 注册广播
     */
    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(BroadcastInfo.REFRESH_MONEY);
        myIntentFilter.addAction(BroadcastInfo.GET_SHOP_RESULT);
        myIntentFilter.addAction(BroadcastInfo.GET_PLAYER_MONEY);
        myIntentFilter.addAction(BroadcastInfo.FIRST_CLICK);
        myIntentFilter.addAction(BroadcastInfo.REFRESH_RELOAD_MES);
        // On API 33 and up, the flag form of registerReceiver is used. RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering these actions to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any result with RESULT_OK starts the order-result
        // runnable on a new thread.
        if (resultCode == RESULT_OK) {
            //get Prepay Result
            RunnableRechargeOrder orderIdRunnable = new RunnableRechargeOrder();
            new Thread(orderIdRunnable).start();
        }
    }

    /**
     * 充值
     *
     * @param view
     */
    public void onClickReload(View view) {
        // An empty field leaves coins at its previous value (0 at first); a field that is no number
        // (only a point) gives 0, so the tap does nothing.
        if (!editMoneny.getText().toString().equals(""))
            try {
                coins = Float.parseFloat(editMoneny.getText().toString());
            } catch (NumberFormatException e) {
                coins = 0;
            }
        // 是否选择支付方式
        if (mIsChecked) {
            // Both gates must pass: no payment may be in progress, and the parsed amount must be
            // above zero. Otherwise the tap is dropped without a message.
            if (isFrstClick && coins > 0) {
                // A blank email, spaces included, opens EmailDialog instead of paying.
                if (!editEmail.getText().toString().trim().equals("")) {
                    if (item_loading_image != null) {
                        // The spinner started here stops in the paymentMoney callback, or on a
                        // FIRST_CLICK or REFRESH_RELOAD_MES broadcast.
                        item_loading_image.startRotationAnimation();
                        item_loading_image.setVisibility(View.VISIBLE);
                    }
                    // The email is saved before any payment. Only a status of exactly "success"
                    // goes on. Any other status leaves the spinner running and isFrstClick true,
                    // so the user can tap again.
                    CustomerModel.getInstance().setEmail(editEmail.getText().toString().trim(), new EmailCallback() {
                        @Override
                        public void onStatus(String status) {
                            if (status.equals("success")) {
                                if (AGApplication.getInstance().mIsMy == 1) {
                                    CustomerModel.CustomerData customerData = CustomerModel.getInstance().getOwner();
                                    // Prepay is given coins as typed, for example 12.5, not the
                                    // hundredths that paymentMoney takes.
                                    WXPayModel.getInstance().Prepay(customerData.mId, coins);
                                } else {
                                    // paymentMoney takes hundredths, so 12.5 becomes 1250; coins
                                    // itself keeps the amount typed.
                                    CustomerModel.getInstance().paymentMoney(CustomerModel.getInstance().getOwner().mId, coins * 100, new CustomerCallback() {
                                        @Override
                                        public void onRecharge(CustomerModel.RechargeData data) {
                                            super.onRecharge(data);
                                            if (item_loading_image != null)
                                                item_loading_image.stopRotationAnimation();
                                            // Same conversion as refreshMoney: a returned total of
                                            // 3050 shows as "30.50", and a success toast follows.
                                            // Any other mResult only stops the spinner.
                                            if (data.mResult == 1) {
                                                if (data.mTotalBalance != 0) {
                                                    CustomerModel.getInstance().getOwner().mGems2 = data.mTotalBalance / 100.0;
                                                    CustomerModel.getInstance().getOwner().mFinalGems3 = String.format("%.2f", CustomerModel.getInstance().getOwner().mGems2);
                                                } else {
                                                    CustomerModel.getInstance().getOwner().mGems2 = data.mTotalBalance;
                                                    CustomerModel.getInstance().getOwner().mFinalGems3 = String.format("%.2f", 0.0);
                                                }
                                                tvReloadMoneny.setText(CustomerModel.getInstance().getOwner().mFinalGems3);
                                                Toast.makeText(ReloadActivity.this, getString(R.string.com_fun_Recharge_Success), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                                // Runs as soon as either payment call is made, before its answer,
                                // so repeat taps are blocked until GET_PLAYER_MONEY resets the
                                // flag.
                                isFrstClick = false;
                            }
                        }
                    });
                } else {
                    //输入邮箱
                    EmailDialog dialog = new EmailDialog(this);
                    dialog.show();
                }
            }
        } else {
            // With the payment-type box unchecked, only this toast appears; the amount and email
            // are not looked at.
            Toast.makeText(this, getString(R.string.com_reload_mon), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows message in a plain dialog whose OK button only closes it.
     */
    protected void showReloadDialog(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 监听返回键
     */
    @Override
    public void onBackPressed() {
        // 如果不是从此界面充值，则跳回Profile界面
        if (!QPlayer.getInstance().isRecharge) {
            // The profile screen is opened only when isRecharge is false.
            Intent intent = new Intent(this, ProfileActivity.class);
            startActivity(intent);
        }
        // Reset on every exit, so the flag's value does not carry over to the next visit to this
        // screen.
        QPlayer.getInstance().isRecharge = false;
        this.finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Cart and the back and home icons all finish this screen. Back and home open their target
        // only when isRecharge is false, and reset the flag either way.
        switch (v.getId()) {
            case R.id.rlProfileCart:
                // 跳转到购物车界面
                Intent mIntent = new Intent(this, CartListActivity.class);
                startActivity(mIntent);
                this.finish();
                break;
            case R.id.ivProfileBack:
                // 如果不是从此界面充值，则跳回Profile界面
                if (!QPlayer.getInstance().isRecharge) {
                    intent = new Intent(this, ProfileActivity.class);
                    startActivity(intent);
                }
                QPlayer.getInstance().isRecharge = false;
                this.finish();
                break;
            case R.id.ivProfileHome:
                if (!QPlayer.getInstance().isRecharge) {
                    // 跳转到首页
                    intent = new Intent(this, LobbyActivity.class);
                    startActivity(intent);
                }
                QPlayer.getInstance().isRecharge = false;
                this.finish();
                break;
            // History opens without finishing this screen, so returning from it lands here again.
            case R.id.rlReloadHistory:
                Intent mIntentHis = new Intent(this, ReloadHistoryActivity.class);
                startActivity(mIntentHis);
                break;
            case R.id.ivEmailInfo:
                EmailDialog dialog = new EmailDialog(this);
                dialog.show();
                break;
        }
    }

    /**
     * A field rather than a local, because the email callback reads it after onClickReload has
     * returned. An empty amount field keeps the last parsed value.
     */
    float coins = 0;

}
