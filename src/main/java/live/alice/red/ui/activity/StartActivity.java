/*
 * Splash screen that runs the app's startup chain and then opens either the login screen or the
 * lobby. onCreate registers a receiver and calls loadConfig, which fetches server config, checks
 * sockets and goes to updateAppDown; that either checks for an update or calls loadDealerConfig
 * directly, and loadDealerConfig restores the saved login session. Broadcasts can also steer the
 * flow: they can navigate, show the retry dialog, resume dealer loading or open the store. While
 * the chain runs, a Timer posts ticks to a main-thread Handler that fades the logo. gotoActivity
 * stops the fade and finishes this activity.
 */
package live.alice.red.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.callback.Callback;
import live.alice.red.callback.CartCallback;
import live.alice.red.callback.ConfigCallback;
import live.alice.red.callback.CustomerCallback;
import live.alice.red.callback.ErrorCallback;
import live.alice.red.callback.IDealerCallback;
import live.alice.red.data.ErrorData;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.info.CartData;
import live.alice.red.model.CartModel;
import live.alice.red.model.ConfigModel;
import live.alice.red.model.CustomerModel;
import live.alice.red.model.DealerModel;
import live.alice.red.ui.dialog.CustomDialog;
import live.alice.red.utils.LoginUtils;
import live.alice.red.utils.NetworkUtils;
import live.alice.red.utils.QGame;
import live.alice.red.utils.QPlayer;
import live.alice.red.utils.UpdateManager;

public class StartActivity extends BaseActivity {

    UpdateManager manager;
    /**
     * Alpha change per 100 ms logo tick. It is positive while the logo fades in, and the handler
     * switches it to -0.05 once the logo is fully opaque.
     */
    public float mIncrease = 0.05f;
    /**
     * Stays -1 until a session broadcast sets it to 1 (login) or 0 (lobby), and is then passed to
     * gotoActivity.
     */
    public int SESSIONTYPE = -1;
    /**
     * Dispatches the startup broadcasts listed in registerBroadcastReceiver. The receiver runs on
     * the main thread, so it may show dialogs and start activities directly.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BroadcastInfo.SESSION_TO_LOGIN)) {
                SESSIONTYPE = 1;
                gotoActivity(SESSIONTYPE);
            }else if (action.equals(BroadcastInfo.SESSION_TO_MAIN)) {
                SESSIONTYPE = 0;

                // Before the lobby opens, the owner's cart is fetched so QPlayer.cartList is
                // already filled. Navigation happens only in onArray; onResult does nothing, so a
                // result that arrives only there leaves the splash open.
                CartModel.getInstance().getCart(CustomerModel.getInstance().getOwner().mId, new CartCallback() {
                    @Override
                    public void onResult(int result) {

                    }

                    @Override
                    public void onArray(ArrayList<CartData> arrayList) {
                        super.onArray(arrayList);
                        QPlayer.getInstance().cartList = arrayList;

                        gotoActivity(SESSIONTYPE);
                    }
                });

            }else if (action.equals(BroadcastInfo.NETWORK_ERROR)) {
                showCustomDialog();
            }else if(action.equals(BroadcastInfo.UPDATE_MESSAGE)) {
                // A result of 0, including when the extra is missing, shows the connection dialog;
                // any other value continues the chain with loadDealerConfig.
                int result = intent.getIntExtra("result", 0);

                if (result == 0) {
                    showCustomDialog();
                }else {
                    isLoadGame = true;
                    if (isLoadGame == true) {
                        loadDealerConfig();
                    }
                }

            }else if(action.equals(BroadcastInfo.UPDATE_APK)) {
                gotoGooglePlay();
            }

        }
    };
    boolean isLoadGame = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);
        // Registered before loadConfig starts, so broadcasts sent during the startup chain are not
        // missed.
        registerBroadcastReceiver();
        addActivity(this);

        loadConfig();

    }

    @Override
    public void onBackPressed() {
        this.finish();
        // Back kills the whole process instead of only closing the splash, so no partial startup
        // state survives.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public void registerBroadcastReceiver(){
        //注册广播接收器
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(BroadcastInfo.SESSION_TO_LOGIN);
        myIntentFilter.addAction(BroadcastInfo.SESSION_TO_MAIN);
        myIntentFilter.addAction(BroadcastInfo.NETWORK_ERROR);
        myIntentFilter.addAction(BroadcastInfo.UPDATE_MESSAGE);
        myIntentFilter.addAction(BroadcastInfo.UPDATE_APK);

        // On API 33 and above a dynamically registered receiver must state whether it is exported;
        // not-exported means broadcasts from other apps are not delivered.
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

    private void updateAppDown() {

        // The update check runs only when the application's run module matches QGame's. In that
        // case this class reaches loadDealerConfig only through the UPDATE_MESSAGE broadcast;
        // otherwise it goes there directly.
        if (AGApplication.getInstance().mRun_Module == QGame.getInstance().mRunModule) {
            try {
                ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(),
                        PackageManager.GET_META_DATA);
                // Reads the UPDATE and APP_NAME entries from the manifest meta-data. If meta-data
                // is absent, the resulting NullPointerException is caught below.
                manager = new UpdateManager(this, appInfo.metaData.getString("UPDATE"));
                String appName = appInfo.metaData.getString("APP_NAME");
                manager.checkUpdate(appName, ConfigModel.getInstance().current.mClientBuild,
                        ConfigModel.getInstance().current.mAppDownload, 100);

            }
            catch (Exception e) {
                // Any failure ends up here. The exception is not logged or shown, and the chain
                // does not continue to loadDealerConfig from this path.
                e.getStackTrace();
            }
        }
        else
            loadDealerConfig();

    }

    void gotoGooglePlay(){
        String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            // Tries the store app's market scheme first; if no app handles it, the same details
            // page is opened over https in a browser.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }


    /**
     * First step of the startup chain. It builds the device and app parameters, requests config,
     * then checks socket availability before continuing to updateAppDown.
     */
    public void loadConfig() {
        QGame game = QGame.getInstance();
        final TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        final String tmSerial, androidId;
        // Concatenating with "" turns a null result into the text "null", so the hashCode calls
        // below never see null.
        androidId = ""
                + android.provider.Settings.Secure.getString(this.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        final UUID deviceUuid;

        game.mIMEI = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        // The UUID's high 64 bits come from the sign-extended hash of the Android ID. Its low 64
        // bits OR the IMEI hash, shifted left 32, with the SIM serial hash.
        deviceUuid = new UUID(androidId.hashCode(), ((long) game.mIMEI.hashCode() << 32) | tmSerial.hashCode());
        game.mUUID = deviceUuid.toString();

        Map<String, String> param = new HashMap<String, String>();
        param.put("store", game.mStore);
        param.put("platform", game.mPlatform);
        param.put("device", game.mDevice);
        param.put("os", game.mOS);
        param.put("uuid", game.mUUID);
        param.put("version", game.mVersion);
        param.put("versioncode", String.valueOf(game.mVersionCode));

        // When there is no network, the retry dialog is shown instead, and its OK button calls
        // loadConfig again.
        if (NetworkUtils.isNetworkAvailable() == true) {
            ConfigModel.getInstance().data(param, new ConfigCallback() {
                @Override
                public void onData(ConfigModel.ConfigData data) {

                    // Must be stored before updateAppDown runs, because that method reads
                    // mClientBuild and mAppDownload from current.
                    ConfigModel.getInstance().current = data;

                    ConfigModel.getInstance().socketAvailables(new Callback() {
                        @Override
                        public void onCallback() {
                            super.onCallback();

                            updateAppDown();
                        }
                    }, new ErrorCallback() {
                        @Override
                        public void onError(ErrorData error) {
                            super.onError(error);

                            // Socket errors show a plain alert with the server's description. It
                            // has no retry action, so startup stops at this point.
                            AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
                            builder.setTitle(StartActivity.this.getString(R.string.com_fun_prompt));
                            builder.setMessage(error.mDescription);
                            builder.show();
                        }
                    });
                }
            });
        }else{
            showCustomDialog();
        }
    }
    /**
     * Connection-error prompt. OK dismisses it and restarts the chain from loadConfig; the
     * negative button is given no label or listener.
     */
    void showCustomDialog(){
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.com_fun_prompt));
        String msg = getString(R.string.com_pop_sys_connecting_err);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                loadConfig();
            }
        });
        builder.setNegativeButton(null, null);
        Dialog dialog = builder.create();
        dialog.show();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; onDestroy follows the finish call in gotoActivity.
        unregisterReceiver(mBroadcastReceiver);
    }

    Timer timer = new Timer();
    /**
     * Runs on the Timer's background thread, so it only posts message 1 to the handler instead of
     * touching the view itself.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {

            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };
    boolean isFirst = true;
    /**
     * Loads dealer config and then restores the login session stored by LoginUtils. It also starts
     * the logo fade timer on its first run.
     */
    void loadDealerConfig() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.v("设备信息","heightPixels=" + dm.heightPixels +" , widthPixels=" + dm.widthPixels +" , density=" + dm.density + " , densityDpi=" + dm.densityDpi);
        DealerModel.getInstance().getDealerConfig(new IDealerCallback() {
            @Override
            public void onData(DealerModel.DealerData data) {

            }

            @Override
            public void onArray(ArrayList<DealerModel.DealerData> arrayList) {
                String loginSession = LoginUtils.instance().getLoginSession(AGApplication.getAppContext());
                CustomerModel.getInstance().loginSession(loginSession, new CustomerCallback() {
                    @Override
                    public void onData(CustomerModel.CustomerData data) {
                        super.onData(data);

                        // Saving the owner here lets a later SESSION_TO_MAIN broadcast read its
                        // id. An empty session id sends the user to login; any other value opens
                        // the lobby.
                        CustomerModel.getInstance().mOwner = data;
                        if (data.mSessionId.equals(""))
                            gotoActivity(1);
                        else
                            gotoActivity(0);
                    }
                });

                // First tick after 100 ms, then every 100 ms. A TimerTask can be scheduled only
                // once, and gotoActivity cancels timer, so only the first run of the chain
                // schedules it.
                if (isFirst) {
                    isFirst = false;
                    timer.schedule(task, 100, 100);
                }

            }

            @Override
            public void onImageArray(DealerModel.DealerImgInfo imgInfos) {

            }
        });
    }

    /**
     * Created while the activity object is constructed on the main thread, so it binds to the main
     * looper and can update the ImageView.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    ImageView ivStartLogo  = (ImageView)findViewById(R.id.ivStartLogo);
                    if(ivStartLogo != null){
                        float alpha = ivStartLogo.getAlpha();
                        ivStartLogo.setAlpha(alpha + mIncrease);
                        // The check uses the alpha read before the update, so one extra step is
                        // applied. For example, reading 0.95 sets 1.0 without a flip; the next
                        // tick reads 1.0, sets 1.05 and switches the step to -0.05.
                        if(alpha >= 1f && mIncrease > 0){
                            mIncrease = -0.05f;
                        }
                        if(alpha <= 0f&& mIncrease < 0){
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Type 0 opens the lobby and any other value opens login. Cancelling the timer first stops
     * ticks from reaching a finished activity.
     */
    public void gotoActivity(int type) {
        timer.cancel();
        if (type != 0) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);

        }else{
            Intent intent = new Intent(this, LobbyActivity.class);
            startActivity(intent);
        }

        // Removes the splash from the back stack, so Back in the next screen does not return here.
        finish();
    }

}
