/*
 * Shows the owner's profile screen: nickname, gem balance, a cart badge, and a round portrait with
 * a blurred copy behind it. Taps are routed to other screens or dialogs. onCreate inflates the
 * layout, registers a receiver for portrait and username broadcasts, then initData binds the views
 * and fills them from CustomerModel and QPlayer. A new portrait comes back through
 * onActivityResult: picked or camera images go to a crop step, the cropped bitmap is saved as a
 * PNG and uploaded on a background thread, and a reply with result 1 stores the new portrait URL
 * and broadcasts so this screen reloads it.
 */
package live.alice.red.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.custom.view.MyFontEditText;
import live.alice.red.custom.view.MyFontTextView;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.model.ConfigModel;
import live.alice.red.model.CustomerModel;
import live.alice.red.ui.dialog.ChangeNameDialog;
import live.alice.red.ui.dialog.UploadDialog;
import live.alice.red.utils.CircleTransform;
import live.alice.red.utils.FastBlurUtil;
import live.alice.red.utils.NetworkUtils;
import live.alice.red.utils.PhotoImgUtils;
import live.alice.red.utils.QGame;
import live.alice.red.utils.QPlayer;

/**
 * Acts as the click listener for its own views; initData wires every clickable view to the single
 * onClick below.
 */
public class ProfileActivity extends BaseActivity  implements View.OnClickListener{

    ImageView ivProfilePicturebg;
    ImageView ivProfilePicture;
    MyFontEditText tvProfileName;
    ImageView ivProfileHome;
    ImageView ivEditName;
    MyFontTextView tvCartNum;

    LinearLayout llProfileReload;
    LinearLayout llProfileFollowings;
    LinearLayout llProfileAddress;
    LinearLayout llProfileHistory;
    LinearLayout llProfileSetting;

    RelativeLayout rlProfileCart;
    TextView tvProfileMoneny;

    /**
     * Points at a fixed-name file in the external storage root; only the camera branch of
     * onActivityResult assigns it, just before handing its Uri to the crop step.
     */
    private File tempFile;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        addActivity(this);
        // Registering here and unregistering in onDestroy keeps the receiver active for the
        // activity's whole life.
        registerBroadcastReceiver();
        initData();
    }

    public void initData(){

        // The owner record is dereferenced without a null check, both here and in initPortrait, so
        // it must already be loaded before this screen opens.
        CustomerModel.CustomerData customerData = CustomerModel.getInstance().getOwner();
        ivProfilePicture = (ImageView)findViewById(R.id.ivProfilePicture);
        ivProfilePicturebg = (ImageView)findViewById(R.id.ivProfilePicturebg);
        ivProfileHome = (ImageView)findViewById(R.id.ivProfileHome);
        ivEditName = (ImageView)findViewById(R.id.ivEditName);
        rlProfileCart = (RelativeLayout)findViewById(R.id.rlProfileCart);
        tvProfileName = (MyFontEditText)findViewById(R.id.tvProfileName);
        tvProfileMoneny = (TextView)findViewById(R.id.tvProfileMoneny);

        llProfileReload = (LinearLayout)findViewById(R.id.llProfileReload);
        llProfileFollowings = (LinearLayout)findViewById(R.id.llProfileFollowings);
        llProfileAddress = (LinearLayout)findViewById(R.id.llProfileAddress);
        llProfileHistory = (LinearLayout)findViewById(R.id.llProfileHistory);
        llProfileSetting = (LinearLayout)findViewById(R.id.llProfileSetting);
        tvCartNum = (MyFontTextView)findViewById(R.id.tvCartNum);
        llProfileReload.setOnClickListener(this);
        llProfileFollowings.setOnClickListener(this);
        llProfileAddress.setOnClickListener(this);
        llProfileHistory.setOnClickListener(this);
        llProfileSetting.setOnClickListener(this);
        ivProfileHome.setOnClickListener(this);
        rlProfileCart.setOnClickListener(this);
        ivProfilePicture.setOnClickListener(this);
        tvProfileName.setText(customerData.mNickName);
        // The name field starts read-only; renaming goes through ChangeNameDialog, and the
        // RESET_USERNAME broadcast writes the new text back.
        tvProfileName.setFocusable(false);
        tvProfileName.setFocusableInTouchMode(false);
        ivEditName.setOnClickListener(this);

        // Cart badge, e.g. three items: rlRedCon is passed true and tvCartNum shows "3"; an empty
        // cart passes false and leaves tvCartNum's text untouched.
        int size = QPlayer.getInstance().cartList.size();
        if (size > 0){
            resetView(R.id.rlRedCon, true);
            tvCartNum.setText(String.valueOf(size));
        }else {
            resetView(R.id.rlRedCon, false);
        }
        tvProfileMoneny.setText(CustomerModel.getInstance().getOwner().mFinalGems3);
        initPortrait(customerData);

    }

    /**
     * Loads the portrait and its blurred background. An empty mPortrait falls back to the default
     * image under mAppPrefix + "/images/customers/profiles/0.png", loaded without CircleTransform;
     * otherwise the stored URL is loaded with it. Both loads skip reading and writing the HTTP
     * disk cache, so a call after an upload goes to the network; the in-memory entry is cleared
     * separately by the receiver. Called from initData and from the receiver.
     */
    public void initPortrait(CustomerModel.CustomerData customerData){
        String url = "";
        // When the view is missing, url stays empty and the blur step below is skipped too.
        if (ivProfilePicture != null){
            if (customerData.mPortrait.equals("")){
                Uri uri = Uri.parse(ConfigModel.getInstance().current.mAppPrefix + "/images/customers/profiles/0.png");
                url = ConfigModel.getInstance().current.mAppPrefix + "/images/customers/profiles/0.png";
                Picasso.with(AGApplication.getAppContext()).load(uri).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).into(ivProfilePicture);
            }else {
                url = customerData.mPortrait;
                Picasso.with(AGApplication.getAppContext()).load(customerData.mPortrait).transform(new CircleTransform()).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).into(ivProfilePicture);
            }
        }

        // Copied into a final local so the anonymous Runnable can capture it.
        final String finalUrl = url;
        if (!finalUrl.equals("") && finalUrl != null){
            // The blur is computed from the URL on a new thread; only the finished bitmap is
            // handed back through runOnUiThread, because views may only be changed on the UI
            // thread. A null result leaves the background unchanged.
            new Thread( new Runnable() {
                @Override
                public void run() {
                    final Bitmap blurBitmap = FastBlurUtil.blur(finalUrl, ivProfilePicturebg, 2.0F);
                    if (blurBitmap != null){
                        runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                ivProfilePicturebg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                ivProfilePicturebg.setImageBitmap(blurBitmap);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * On API 33 (TIRAMISU) and later the receiver is registered as not exported, so broadcasts
     * from other apps cannot reach it; older releases use the two-argument form.
     */
    public void registerBroadcastReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(BroadcastInfo.RESHUPDATE_PORTRAIT);
        myIntentFilter.addAction(BroadcastInfo.RESET_USERNAME);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }

    /**
     * Left empty; all view setup happens in initData.
     */
    @Override
    protected void initUIandEvent() {

    }

    @Override
    protected void deInitUIandEvent() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must match the registration in onCreate: unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        // Cart and home replace this screen by finishing it; the list entries open on top, so back
        // returns here. Picture and pencil open dialogs without leaving.
        switch (v.getId()){
            case R.id.rlProfileCart:
                Intent mIntent = new Intent(this, CartListActivity.class);
                startActivity(mIntent);
                finish();
                break;
            case R.id.ivProfileHome:
                Intent mIn = new Intent(this, LobbyActivity.class);
                startActivity(mIn);
                finish();
                break;
            case R.id.ivProfilePicture:
                UploadDialog uploadDialog = new UploadDialog(this);
                uploadDialog.show();
                break;
            case R.id.ivEditName:
                ChangeNameDialog changeNameDialog = new ChangeNameDialog(this);
                changeNameDialog.show();
                break;
            case R.id.llProfileReload:
                Intent reloadIntent = new Intent(this, ReloadActivity.class);
                startActivity(reloadIntent);
                break;
            case R.id.llProfileFollowings:
                Intent followIntent = new Intent(this, FollowingActivity.class);
                startActivity(followIntent);
                break;
            case R.id.llProfileAddress:
                Intent addressIntent = new Intent(this, AddressListActivity.class);
                startActivity(addressIntent);
                break;
            case R.id.llProfileHistory:
                Intent historyIntent = new Intent(this, HistoryActivity.class);
                startActivity(historyIntent);
                break;
            // The settings entry opens LanguageActivity.
            case R.id.llProfileSetting:
                startActivity(new Intent(this, LanguageActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * True only when external storage is mounted with read and write access.
     */
    private boolean hasSdcard()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        PhotoImgUtils imgUtils = PhotoImgUtils.getInstance();
        // 101: picked image, 100: camera photo, 102: cropped result
        if (requestCode == 101)
        {
            // With no Intent returned, nothing is cropped and the screen stays as it was.
            if (data != null)
            {
                Uri uri = data.getData();
                imgUtils.crop(this, uri);
            }
        }
        else if (requestCode == 100)
        {
            // The camera result is handled only on RESULT_OK; it is read back from the fixed file
            // in the external storage root and passed to the crop step as a file Uri.
            if (android.app.Activity.RESULT_OK == resultCode)
            {
                if (imgUtils.hasSdcard())
                {
                    tempFile = new File(Environment.getExternalStorageDirectory(),
                            "pink_user_photo.jpg");
                    if (tempFile != null)
                    {
                        imgUtils.crop(this, Uri.fromFile(tempFile));
                    }
                }
                else
                {
                    Toast.makeText(this, " fff", Toast.LENGTH_LONG).show();
                }
            }
        }
        else
        {
            try
            {
                // The cropped image is read from the static PhotoImgUtils.uri rather than from the
                // returned Intent; data is only checked for presence.
                if (requestCode == 102 && null != data)
                {
                    if (null != PhotoImgUtils.uri)
                    {
                        // Stored in the bitmap field declared below the method.
                        bitmap = imgUtils
                                .getBitmapFromUri(this, PhotoImgUtils.uri);
                        if (bitmap != null)
                        {
                            imgUtils.sendPhoto(bitmap);
                            // Looked up again here, shadowing the field of the same name; the
                            // picture is shown at once, before the upload finishes.
                            ImageView ivProfilePicture = (ImageView) findViewById(R.id.ivProfilePicture);
                            if (ivProfilePicture != null)
                            {
                                ivProfilePicture.setImageBitmap(bitmap);
                            }
                            final Map<String, String> params = new HashMap<String, String>();
                            params.put("id", String.valueOf(CustomerModel.getInstance().getOwner().mId));
                            // The PNG is written to img.png in the external storage root,
                            // replacing any earlier copy. It is fully written and closed on this
                            // thread before the upload thread starts, so the upload reads a
                            // complete file. PNG is lossless, so the quality value 100 has no
                            // effect.
                            final File file = new File(Environment.getExternalStorageDirectory(), "img.png");
                            OutputStream os = new BufferedOutputStream(
                                    new FileOutputStream(file));
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                            os.close();
                            // Network access is not allowed on the main thread, so the upload runs
                            // on its own thread. Any failure is caught there and shown in a toast;
                            // nothing is retried.
                            Thread uploadThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try
                                    {
                                        // The reply is parsed as JSON; only result 1 counts as
                                        // success. Any other value leaves the portrait unchanged
                                        // and shows nothing, while a network or parse error lands
                                        // in the catch below.
                                        JSONObject reply = new JSONObject(NetworkUtils.uploadFile(ConfigModel.getInstance().current.mAppPrefix+ "/customer/upload-profile-picture", "img", file, params, "UTF-8"));
                                        if (QGame.getJsonInt(reply, "result") == 1) {
                                            CustomerModel.getInstance().getOwner().mPortrait = QGame.getJsonString(reply, "portrait");
                                            // Caught by this activity's own receiver, which clears
                                            // Picasso's cached copy and reloads both images from
                                            // the new URL.
                                            sendBroadcast(new Intent(BroadcastInfo.RESHUPDATE_PORTRAIT));
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(ProfileActivity.this, R.string.com_fun_server_failure, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            });
                            uploadThread.start();

                        }
                    }
                }
            }
            catch (Exception e)
            {
                // File-writing or decoding errors end up here: they are only logged, and the user
                // sees no message.
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the most recent cropped bitmap; onActivityResult assigns it.
     */
    Bitmap bitmap;

    /**
     * 接收广播
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only the two actions registered above, so action is always one of
            // them here.
            if (action.equals(BroadcastInfo.RESHUPDATE_PORTRAIT)) {
                CustomerModel.CustomerData  customerData = CustomerModel.getInstance().getOwner();
                if (customerData != null){
                    Uri uri = Uri.parse(customerData.mPortrait);
                    // Upload replies may reuse the same URL, so the cached copy is invalidated
                    // first; otherwise initPortrait could show the old image from Picasso's memory
                    // cache.
                    Picasso.with(AGApplication.getAppContext()).invalidate(uri);
                    initPortrait(customerData);
                }
            }else if (action.equals(BroadcastInfo.RESET_USERNAME)){
                // Rereads the owner record rather than using the intent, because the dialog stores
                // the new name there before broadcasting.
                tvProfileName.setText(CustomerModel.getInstance().getOwner().mNickName);
            }
        }
    };

    /**
     * Same destination as the home button: opens the lobby and finishes this screen.
     */
    void backLuckLive(){
        Intent intent = new Intent(this, LobbyActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Overrides the default back behaviour, so back always leads to the lobby instead of the
        // previous screen.
        backLuckLive();
    }

}
