/*
 * Shows the login screen, with guest, Facebook and WeChat sign-in plus links to the terms and
 * privacy dialogs. Guest and WeChat logins go through CustomerModel, store the returned customer
 * as the owner and then call gotoActivity, which requests that owner's cart and switches to the
 * lobby. The WeChat code, the SESSION_TO_MAIN signal and network errors reach this screen as
 * broadcasts, so the receiver registered in onCreate and released in onDestroy drives the later
 * steps of those flows. The guest and WeChat paths share one stored access token, which is created
 * once as a random UUID.
 */
package live.alice.red.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.callback.CartCallback;
import live.alice.red.callback.CustomerCallback;
import live.alice.red.custom.view.CustomButton;
import live.alice.red.custom.view.RotationLoadingView;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.info.CartData;
import live.alice.red.model.CartModel;
import live.alice.red.model.CustomerModel;
import live.alice.red.model.FackBookModel;
import live.alice.red.ui.dialog.CustomDialog;
import live.alice.red.ui.dialog.PrivacyPolicyDialog;
import live.alice.red.utils.LangUtils;
import live.alice.red.utils.LoginUtils;
import live.alice.red.utils.QGame;
import live.alice.red.utils.QPlayer;

public class LoginActivity extends BaseActivity implements  View.OnClickListener {

    private ImageView ivLoginFackBook, ivLoginWeichat;
    CustomButton ivLoginGuest;
    private TextView tvLoginVesion;
    private TextView tvLoginPolicyTerms, tvLoginPolicyPrivacy, tvLoginChoose;
    public  int SESSIONTYPE = -1;

    /**
     * Read permissions requested from Facebook when the Facebook button is tapped.
     */
    public List<String> permissionNeeds = Arrays.asList("user_photos", "user_likes", "user_friends");
    RotationLoadingView item_loading_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Registered before init so that login broadcasts are caught for the whole life of the
        // screen; onDestroy unregisters the same receiver.
        registerBroadcastReceiver();

        // The language id is set here and again in onResume, so a change made while another screen
        // was on top is picked up on return.
        QGame.getInstance().mLangId = LangUtils.instance().GetLangId(this);
        addActivity(this);
        init();
    }

    public void init(){
        ivLoginFackBook = (ImageView) findViewById(R.id.ivLoginFackBook);
        ivLoginGuest = (CustomButton) findViewById(R.id.ivLoginGuest);
        tvLoginPolicyTerms = (TextView) findViewById(R.id.tvLoginPolicyTerms);
        tvLoginPolicyPrivacy = (TextView) findViewById(R.id.tvLoginPolicyPrivacy);
        tvLoginVesion = (TextView) findViewById(R.id.tvLoginVesion);
        item_loading_image = (RotationLoadingView) findViewById(R.id.item_loading_image);

        AGApplication application = AGApplication.getInstance();
        // initWXInfo runs before mWXApi is queried below for whether the WeChat app is installed.
        application.initWXInfo();

        // The spinner starts hidden and is only shown while a Facebook login is pending.
        item_loading_image.setVisibility(View.GONE);
        tvLoginVesion.setText(getString(R.string.mobile_version) + " " + QGame.getInstance().mVersion);

        tvLoginPolicyPrivacy.setOnClickListener(this);
        tvLoginPolicyTerms.setOnClickListener(this);
        // The WeChat button gets resetView true only when mIsMy equals 1 and the WeChat app is
        // installed; both other cases pass false.
        if(AGApplication.getInstance().mIsMy ==1) {
            boolean mIsWXAppInstalled = application.mWXApi.isWXAppInstalled();
            if (mIsWXAppInstalled) {
                resetView(R.id.ivLoginWeichat, true);
            } else {
                resetView(R.id.ivLoginWeichat, false);
            }
        }else{
            resetView(R.id.ivLoginWeichat, false);
        }
    }

    public void onClickLoginFackBook(View view) {
        // The Facebook button is made unfocusable and unclickable so a second tap cannot start
        // another login. The button and the spinner are restored only in the SESSION_TO_MAIN
        // branch of the receiver.
        item_loading_image.setVisibility(View.VISIBLE);
        item_loading_image.startRotationAnimation();
        ivLoginFackBook.setFocusable(false);
        ivLoginFackBook.setClickable(false);
        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds, new LoginManager.Callback() {
            @Override
            public void onSuccess(AccessToken accessToken) {
                // Only the token string of the granted AccessToken is handed to FackBookModel.
                FackBookModel.getInstance().getFackBookLogin(accessToken.getToken());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads getOwner().mId, so the owner must already be set, as the guest and WeChat callbacks do
     * just before calling it. The cart lands in QPlayer's cartList only when onArray fires, while
     * the lobby is started and this screen finished right after the request is issued rather than
     * from the callback.
     */
    public void gotoActivity() {
        CartModel.getInstance().getCart(CustomerModel.getInstance().getOwner().mId, new CartCallback() {
            @Override
            public void onResult(int eventId) {

            }
            @Override
            public void onArray(ArrayList<CartData> array) {
                super.onArray(array);
                QPlayer.getInstance().cartList = array;
            }
        });

        Intent intent = new Intent(this, LobbyActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back leaves through finishAll rather than finish; this screen added itself with
        // addActivity in onCreate.
        finishAll();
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

    public void onClickLoginGuest(View v) {
        // The stored token is reused across launches. Only when it is empty is a random UUID made
        // and saved, so the device keeps logging in with the same guest token.
        String mToken = LoginUtils.instance().getAccessTokenSharedPreferences(LoginActivity.this);
        if (mToken.equals("")) {
            UUID uuid = UUID.randomUUID();
            mToken = uuid.toString();
            LoginUtils.instance().setAccessTokenSharedPreferences(mToken, LoginActivity.this);
        }

        CustomerModel.getInstance().loginGuest(mToken, new CustomerCallback() {
            @Override
            public void onData(CustomerModel.CustomerData data) {
                super.onData(data);
                // The owner is set before gotoActivity because that method reads the owner's id
                // for the cart request.
                CustomerModel.getInstance().mOwner = data;
                gotoActivity();
            }
        });
    }

    public void onClickLoginGoogle(View view) {

    }

    public void onClickLoginWeichat(View v) {
        // A token is ensured here as well because the WXLOGIN_CODE handler reads the same stored
        // token and sends it with the WeChat code to loginWechat.
        String mToken = LoginUtils.instance().getAccessTokenSharedPreferences(LoginActivity.this);

        if(mToken.equals("")) {
            UUID uuid = UUID.randomUUID();
            mToken = uuid.toString();
            LoginUtils.instance().setAccessTokenSharedPreferences(mToken, LoginActivity.this);
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // Nothing waits on this call; the receiver below handles WXLOGIN_CODE broadcasts by
        // reading their code extra.
        AGApplication.getInstance().mWXApi.sendReq(req);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Three actions are handled. A WeChat code leads to loginWechat, SESSION_TO_MAIN goes
            // straight to the lobby and resets the Facebook button and spinner, and NETWORK_ERROR
            // shows the connection error dialog.
            if (action.equals(BroadcastInfo.WXLOGIN_CODE)) {
                String code = intent.getStringExtra("code");
                String token = LoginUtils.instance().getAccessTokenSharedPreferences(LoginActivity.this);

                CustomerModel.getInstance().loginWechat(token, code, new CustomerCallback() {
                    @Override
                    public void onData(CustomerModel.CustomerData data) {
                        super.onData(data);
                        CustomerModel.getInstance().mOwner = data;
                        gotoActivity();
                    }
                });
            }else if(action.equals(BroadcastInfo.SESSION_TO_MAIN)){
                // No owner is set in this branch, so gotoActivity uses whatever owner
                // CustomerModel already holds.
                gotoActivity();
                if(item_loading_image!=null) {
                    item_loading_image.stopRotationAnimation();
                    item_loading_image.setVisibility(View.GONE);
                    ivLoginFackBook.setFocusable(true);
                    ivLoginFackBook.setClickable(true);
                }
            }else if(action.equals(BroadcastInfo.NETWORK_ERROR)){
                showCustomDialog();
            }
        }
    };

    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(BroadcastInfo.WXLOGIN_CODE);
        myIntentFilter.addAction(BroadcastInfo.SESSION_TO_MAIN);
        myIntentFilter.addAction(BroadcastInfo.NETWORK_ERROR);

        // On API 33 and later the receiver is registered as not exported, so other apps cannot
        // deliver these actions to it; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }

    void showCustomDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.com_fun_prompt));
        String strPrompt = getString(R.string.com_pop_sys_connecting_err);
        builder.setMessage(strPrompt);
        builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Only the OK button is set, and it just dismisses the dialog.
        builder.setNegativeButton(null, null);

        builder.create().show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        QGame.getInstance().mLangId = LangUtils.instance().GetLangId(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both policy links open the same dialog class and differ only in type, 0 for the
            // terms link and 1 for the privacy link, which is assigned before init() runs.
            case R.id.tvLoginPolicyTerms:
                PrivacyPolicyDialog policyDialog = new PrivacyPolicyDialog(LoginActivity.this);
                policyDialog.type = 0;
                policyDialog.init();
                policyDialog.show();
                break;
            case R.id.tvLoginPolicyPrivacy:
                PrivacyPolicyDialog policyDialog1 = new PrivacyPolicyDialog(LoginActivity.this);
                policyDialog1.type = 1;
                policyDialog1.init();
                policyDialog1.show();
                break;
        }
    }

}
