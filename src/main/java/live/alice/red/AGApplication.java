/*
 * Builds the app-wide state when the process starts. onCreate keeps this instance in a static
 * field and reads the manifest meta-data and package info. It then fills the QGame singleton and
 * this object's public fields with store, device, version, network, OS, the IWXAPI client, a
 * Volley queue and a font. Other code reaches that state through the static getters. A
 * WorkerThread is created on demand by initWorkerThread and torn down by deInitWorkerThread; both,
 * like getWorkerThread, are synchronized on this object.
 */
package live.alice.red;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import live.alice.red.model.WorkerThread;
import live.alice.red.utils.QGame;

public class AGApplication extends Application {
    private static AGApplication sInstance;

    private WorkerThread mWorkerThread;


    //wx info
    public IWXAPI mWXApi;
    public String mWXAppId;
    public String mWXParentTXKey;
    public String mWXAppSecret = "";
    public String mWXParentAPIKey;
    public RequestQueue requestQueue;

    public Typeface TEXT_TYPE;


    public String mPACKAGE_NAME;
    public int mRun_Module;
    public int mIsMy = 0;
    public String mConfigUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before initGameInfo so getAppContext and getInstance already return this object
        // while setup runs.
        sInstance = this;

        // Any exception while reading meta-data or filling fields is only printed, and the steps
        // after the failing one are skipped, so later fields such as requestQueue or TEXT_TYPE
        // stay null.
        try {
            ApplicationInfo info = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            initGameInfo(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Context getAppContext() {
        return sInstance;
    }

    public static AGApplication getInstance() {
        return sInstance;
    }

    public synchronized void initWorkerThread() {
        // The null check under the lock makes repeated calls reuse the running thread instead of
        // starting a second one.
        if (mWorkerThread == null) {
            mWorkerThread = new WorkerThread(getApplicationContext());
            mWorkerThread.start();
            // waitForReady is called before returning, so callers of getWorkerThread get a thread
            // that has been started and waited on.
            mWorkerThread.waitForReady();
        }
    }

    public synchronized WorkerThread getWorkerThread() {
        return mWorkerThread;
    }

    public synchronized void deInitWorkerThread() {
        mWorkerThread.exit();
        try {
            // join waits for the thread to end after exit, before the reference is cleared and a
            // later initWorkerThread can start a new one.
            mWorkerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mWorkerThread = null;
    }

    public void initGameInfo(ApplicationInfo info) throws Exception {
        QGame game = QGame.getInstance();

        // metaData is the bundle loaded with GET_META_DATA in onCreate; it is null when the
        // manifest declares no meta-data, and this line then throws and ends setup.
        game.mStore = info.metaData.getString("APP_STORE");
        game.mPlatform = "android";
        game.mDevice = Build.MODEL;

        PackageManager packMan = this.getPackageManager();
        PackageInfo packInfo = packMan.getPackageInfo(this.getPackageName(), 0);

        game.mVersion = packInfo.versionName;
        game.mVersionCode = packInfo.versionCode;

        getNetWorkType(this, game);

        game.mOS = "Android " + Build.VERSION.RELEASE;

        this.mWXAppId = info.metaData.getString("WX_APP_ID");
        this.mPACKAGE_NAME = info.metaData.getString("POKER_PACK_NAME");
        // Bundle.getInt returns 0 when RUN_MODE or IS_MY is absent or not stored as an integer.
        this.mRun_Module = info.metaData.getInt("RUN_MODE");
        this.mIsMy = info.metaData.getInt("IS_MY");
        this.mConfigUrl = info.metaData.getString("CONFIG_URL");

        initWXInfo(); // these info has been filled above

        requestQueue = Volley.newRequestQueue(this);

        TEXT_TYPE = Typeface.createFromAsset(getAssets(), "fonts/AG Book Rounded.ttf");
    }

    public void getNetWorkType(Context context, QGame game) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // mNetwork is written only when a network is active and connected; otherwise it keeps its
        // previous value.
        if (networkInfo != null && networkInfo.isConnected()) {
            game.mNetwork = networkInfo.getTypeName();

        }
    }

    public boolean initWXInfo() {
        try {
            this.mWXApi = WXAPIFactory.createWXAPI(this, this.mWXAppId, false);
            Log.v("WXEntryActivity", "" + this.mWXApi);
            boolean result = this.mWXApi.registerApp(this.mWXAppId);
            // True only when registration succeeded and the client reports the app both installed
            // and supporting the API.
            if (result && this.mWXApi.isWXAppInstalled() && this.mWXApi.isWXAppSupportAPI()) {
                return true;
            }else{
                return false;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        return true;
    }
}
