/*
 * Runs the lobby screen: a pull-to-refresh list of rooms, the player's balance and cart count, and
 * a side drawer whose entries open other screens or dialogs. onCreate registers a receiver for
 * five app broadcasts and looks up the views, then starts the room list, balance and avatar loads,
 * whose callbacks write back into the views and into the shared singletons CustomerModel, QPlayer
 * and QGame. Broadcasts and most drawer taps start another activity and finish this one. The
 * newest instance is kept in a static field for getInstance until it is destroyed, and Back closes
 * an open drawer before asking whether to exit.
 */
package live.alice.red.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.Runnable.RunnableRechargeOrder;
import live.alice.red.adapter.PokerRBAdapter;
import live.alice.red.callback.CustomerCallback;
import live.alice.red.callback.IRoomCallback;
import live.alice.red.callback.NewGuideCallback;
import live.alice.red.custom.view.FavourLayout;
import live.alice.red.custom.view.GiftAnim;
import live.alice.red.custom.view.HeartLayout;
import live.alice.red.custom.view.MyFontTextView;
import live.alice.red.custom.view.RotationLoadingView;
import live.alice.red.custom.view.SimpleSwipeRefreshLayout;
import live.alice.red.custom.view.TestDanmu;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.model.ConfigModel;
import live.alice.red.model.CustomerModel;
import live.alice.red.model.FinshNewGuideModel;
import live.alice.red.model.GiftModel;
import live.alice.red.model.RoomModel;
import live.alice.red.ui.dialog.CustomDialog;
import live.alice.red.ui.dialog.FAQDialog;
import live.alice.red.ui.dialog.GamePlayDialog;
import live.alice.red.ui.dialog.NewGuideDialog;
import live.alice.red.ui.dialog.WelcomeLuckyDialog;
import live.alice.red.utils.CircleTransform;
import live.alice.red.utils.FastBlurUtil;
import live.alice.red.utils.LangUtils;
import live.alice.red.utils.LoginUtils;
import live.alice.red.utils.QGame;
import live.alice.red.utils.QPlayer;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * Serves as the click listener for every drawer entry and for the menu and cart buttons, and as
 * the refresh listener for the room list; all of it is wired in onCreate.
 */
public class LobbyActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Left empty: the view setup these base-class hooks would hold is done directly in onCreate.
     */
    @Override
    protected void initUIandEvent() {

    }

    @Override
    protected void deInitUIandEvent() {

    }

    private DrawerLayout drawer;
    ImageView ivMenuPicturebg;
    ListView lvPokerRb;
    ImageView ivIcon;
    TextView tvLobbyName;
    RotationLoadingView item_loading_image;
    TextView tvPokerMoneny;
    TextView tvCH;
    TextView tvEn;
    TextView tvVersion;
    ImageView ivChangeName;
    /**
     * Header view inflated into the navigation drawer; the drawer entries are looked up in it and
     * it is the root passed to resetViewBackground when entries are highlighted or cleared.
     */
    View view;
    NavigationView navigationView;
    WelcomeLuckyDialog dialog;


    ImageView ivLanguage;
    ImageView ivPokerMenu;

    LinearLayout llProfile;
    LinearLayout llFAQ;
    LinearLayout llGameplay;
    LinearLayout llHome;
    LinearLayout llNews;
    LinearLayout llShop;
    LinearLayout llTutroial;

    FrameLayout llLanguage;
    LinearLayout llLogout;

    RelativeLayout rlRoot;

    private SimpleSwipeRefreshLayout mSwipeLayout;
    private PokerRBAdapter adapter;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this object, so
     * getInstance returns null once no lobby is alive.
     */
    private static LobbyActivity instance;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread for the five actions registered in
            // registerBroadcastReceiver; any other action matches no branch and is ignored.
            String action = intent.getAction();
            if (action.equals(BroadcastInfo.GOTO_POKERACTIVITY)) {
                // A missing roomId extra falls back to 0 and is still forwarded to PokerActivity.
                int roomId = intent.getIntExtra("roomId", 0);
                String streaming = intent.getStringExtra("streaming");
                gotoPokerRbActivity(roomId,streaming);
            } else if (action.equals(BroadcastInfo.GET_SHOP_RESULT)) {
                // Waits 10 seconds before starting the recharge order check; each broadcast posts
                // one more delayed run, and onDestroy removes any that have not fired yet.
                delayGetOrder.postDelayed(reqOrderResult, 10 * 1000);
            } else if (action.equals(BroadcastInfo.GOTO_ROOMACTIVITY)) {
                String streaming = intent.getStringExtra("streaming");
                intent.getStringExtra("streaming1");
                int roomId = intent.getIntExtra("roomId", 0);
                // Unlike gotoPokerRbActivity, this branch opens PokerActivity without storing the
                // room id and stream in QPlayer.
                Intent mIntent = new Intent(LobbyActivity.this, PokerActivity.class);
                mIntent.putExtra("id", roomId);
                mIntent.putExtra("streaming", streaming);
                startActivity(mIntent);
                finish();
            } else if (action.equals(BroadcastInfo.CLOSE_NEWGUIDE_DIALOG)) {
                // Refreshes the balance label from the cached formatted balance in CustomerModel,
                // not from a new server request.
                if (tvPokerMoneny != null)
                    tvPokerMoneny.setText(CustomerModel.getInstance().getOwner().mFinalGems3);
            } else if (action.equals(BroadcastInfo.RESH_LOBBY_CHECK)) {
                // Passes 0 as the background for the tutorial, FAQ and gameplay entries, the three
                // that open dialogs and leave the lobby showing, so their highlight from
                // setBackground is cleared.
                resetViewBackground(R.id.llGameplay, 0, view);
                resetViewBackground(R.id.llFAQ, 0, view);
                resetViewBackground(R.id.llTutroial, 0, view);
            }
        }
    };

    /**
     * Created during construction on the main thread, so the delayed order check is posted to the
     * main looper; the runnable itself only starts a worker thread.
     */
    Handler delayGetOrder = new Handler();

    Runnable reqOrderResult = new Runnable() {
        @Override
        public void run() {
            // The recharge order request runs on a fresh thread each time so the network work
            // stays off the main thread.
            RunnableRechargeOrder orderIdRunnable = new RunnableRechargeOrder();
            new Thread(orderIdRunnable).start();
        }
    };

    public static LobbyActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lobby);
        // Assigned before any async request starts, so callbacks and other classes calling
        // getInstance see this lobby.
        instance = this;
        LangUtils.instance().changeAppLanguage(this);
        // Caches the language id in QGame; the label colours below and changeLanguage both read
        // mLangId.
        QGame.getInstance().mLangId = LangUtils.instance().GetLangId(this);
        registerBroadcastReceiver();
        addActivity(this);
        GiftModel.getInstance().getGift();

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);

        rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
        navigationView = (NavigationView) findViewById(R.id.nav_view);


        // Drawer entries, avatar, name, language switch and version label live in the drawer
        // header, while the cart badge, balance, room list and menu button are in the activity
        // layout itself.
        view = navigationView.inflateHeaderView(R.layout.nav_header_main);
        llProfile = (LinearLayout) view.findViewById(R.id.llProfile);
        llHome = (LinearLayout) view.findViewById(R.id.llHome);
        llNews = (LinearLayout) view.findViewById(R.id.llNews);
        llShop = (LinearLayout) view.findViewById(R.id.llShop);
        llTutroial = (LinearLayout) view.findViewById(R.id.llTutroial);
        llLanguage = (FrameLayout) view.findViewById(R.id.llLanguage);
        llFAQ = (LinearLayout) view.findViewById(R.id.llFAQ);
        llGameplay = (LinearLayout) view.findViewById(R.id.llGameplay);
        llLogout = (LinearLayout) view.findViewById(R.id.llLogout);
        ivMenuPicturebg = (ImageView) view.findViewById(R.id.ivMenuPicturebg);
        ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        ivChangeName = (ImageView) view.findViewById(R.id.ivChangeName);
        tvLobbyName = (TextView) view.findViewById(R.id.tvLobbyName);
        ivLanguage = (ImageView) view.findViewById(R.id.ivLanguage);
        tvEn = (TextView) view.findViewById(R.id.tvEn);
        tvCH = (TextView) view.findViewById(R.id.tvCH);
        rlProfileCart = (RelativeLayout) findViewById(R.id.rlProfileCart);
        tvCartNum = (MyFontTextView) findViewById(R.id.tvCartNum);
        tvPokerMoneny = (TextView) findViewById(R.id.tvPokerMoneny);

        tvVersion = (TextView) view.findViewById(R.id.tvVersion);
        lvPokerRb = (ListView) findViewById(R.id.lvPokerRb);
        mSwipeLayout = (SimpleSwipeRefreshLayout) findViewById(R.id.mSwipeLayout);
        item_loading_image = (RotationLoadingView) findViewById(R.id.item_loading_image);
        ivPokerMenu = (ImageView) findViewById(R.id.ivPokerMenu);
        favourLayout = (FavourLayout) findViewById(R.id.favourLayout);
        heart_layout = (HeartLayout) findViewById(R.id.heart_layout);
        danmuView = (DanmakuView) findViewById(R.id.danmuView);
        testDanmu = new TestDanmu(LobbyActivity.this, danmuView);
        llProfile.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llNews.setOnClickListener(this);
        llShop.setOnClickListener(this);
        llTutroial.setOnClickListener(this);
        llLanguage.setOnClickListener(this);
        llFAQ.setOnClickListener(this);
        llGameplay.setOnClickListener(this);
        llLogout.setOnClickListener(this);
        rlProfileCart.setOnClickListener(this);
        ivPokerMenu.setOnClickListener(this);
        // Cart badge: with 3 items in QPlayer.cartList the red counter is shown with "3"; with 0
        // it is hidden.
        int size = QPlayer.getInstance().cartList.size();
        if (size > 0) {
            resetView(R.id.rlRedCon, true);
            tvCartNum.setText(String.valueOf(size));
        } else {
            resetView(R.id.rlRedCon, false);
        }
        refreshMoney();

        initRoomData();
        // The spinner keeps turning until initRoomData's onArray callback stops and hides it.
        item_loading_image.startRotationAnimation();

        // The swipe layout is told which list it watches, so a pull on lvPokerRb triggers
        // onRefresh.
        mSwipeLayout.setViewGroup(lvPokerRb);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light);
        mSwipeLayout.setDistanceToTriggerSync(400);
        mSwipeLayout.setProgressBackgroundColor(R.color.white);
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);


        initHeadUrl();
        tvVersion.setText(getString(R.string.mobile_version) + " " + QGame.getInstance().mVersion);

        // Language id 2 shows tvCH black, tvEn white and the clicked switch image; any other id
        // shows the reverse.
        if (2 == QGame.getInstance().mLangId) {
            tvCH.setTextColor(getResources().getColor(R.color.black));
            tvEn.setTextColor(getResources().getColor(R.color.white));
            ivLanguage.setBackgroundResource(R.mipmap.btn_bullet_screen_click);
        } else {

            tvCH.setTextColor(getResources().getColor(R.color.white));
            tvEn.setTextColor(getResources().getColor(R.color.black));
            ivLanguage.setBackgroundResource(R.mipmap.btn_bullet_screen);
        }
        // Only when isNewGuide is 1: if the server answers 1, the flag is cleared locally and the
        // welcome dialog is shown; any other result leaves the flag set.
        if (QPlayer.getInstance().isNewGuide == 1) {
            FinshNewGuideModel.getInstance().data(new NewGuideCallback() {
                @Override
                public void onResult(int result) {
                    if (result == 1) {
                        QPlayer.getInstance().isNewGuide = 0;
                        dialog = new WelcomeLuckyDialog(LobbyActivity.this);
                        dialog.show();
                    }

                }
            });
        }

    }

    //注册广播
    public void registerBroadcastReceiver() {
        // 定义意图过滤器
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(BroadcastInfo.GOTO_POKERACTIVITY);
        myIntentFilter.addAction(BroadcastInfo.GET_SHOP_RESULT);
        myIntentFilter.addAction(BroadcastInfo.GOTO_ROOMACTIVITY);
        myIntentFilter.addAction(BroadcastInfo.CLOSE_NEWGUIDE_DIALOG);
        myIntentFilter.addAction(BroadcastInfo.RESH_LOBBY_CHECK);
        // 注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above the receiver is registered as not exported, so broadcasts sent
            // by other apps are not delivered to it.
            registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }

    /**
     * Stores the room id and stream in QPlayer as well as in the intent extras, then finishes the
     * lobby so it is not left on the back stack.
     */
    public void gotoPokerRbActivity(int id, String streaming) {
        Intent intent = new Intent(this, PokerActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("streaming", streaming);
        QPlayer.getInstance().roomId = id;
        QPlayer.getInstance().mStreaming = streaming;

        startActivity(intent);
        finish();
    }

    public void initRoomData() {
        // onData is left empty; the list is filled only through onArray.
        RoomModel.getInstance().getRoomList(2, new IRoomCallback() {
            @Override
            public void onData(int result, RoomModel.RoomData data) {

            }

            @Override
            public void onArray(final ArrayList<RoomModel.RoomData> arrayList) {
                // Each call builds a new adapter from the returned list and replaces the previous
                // one, so a refresh shows the full fresh list.
                adapter = new PokerRBAdapter(arrayList, lvPokerRb, LobbyActivity.this);
                if (adapter != null) {
                    lvPokerRb.setAdapter(adapter);
                }
                // Guarded by a null check, so a late callback leaves a missing loader view alone.
                if (item_loading_image != null) {
                    item_loading_image.stopRotationAnimation();
                    item_loading_image.setVisibility(View.GONE);
                }
            }
        });
    }

    TestDanmu testDanmu;
    DanmakuView danmuView;
    MyFontTextView tvCartNum;
    RelativeLayout rlProfileCart;
    HeartLayout heart_layout;
    FavourLayout favourLayout;

    public void refreshMoney() {
        // Requests the balance for the current owner's id; the label is updated only when the
        // response's mResult is 1, and other results leave the shown value unchanged.
        CustomerModel.getInstance().getBalance(CustomerModel.getInstance().getOwner().mId, 0, new CustomerCallback() {
            @Override
            public void onRecharge(CustomerModel.RechargeData data) {
                super.onRecharge(data);
                if (data.mResult == 1) {
                    if (data.mTotalBalance != 0) {
                        // The server balance is divided by 100 and formatted with two decimals:
                        // 12345 becomes 123.45 and is shown as "123.45".
                        CustomerModel.getInstance().getOwner().mGems2 = data.mTotalBalance / 100.00;
                        CustomerModel.getInstance().getOwner().mFinalGems3 = String.format("%.2f",
                                CustomerModel.getInstance().getOwner().mGems2);
                    } else {
                        // A zero balance stores 0 and displays "0.00".
                        CustomerModel.getInstance().getOwner().mGems2 = data.mTotalBalance;
                        CustomerModel.getInstance().getOwner().mFinalGems3 = String.format("%.2f", 0.0);
                    }

                    if (tvPokerMoneny != null)
                        tvPokerMoneny.setText(CustomerModel.getInstance().getOwner().mFinalGems3);
                }
            }
        });
    }

    public void onClickTest(View v) {
        giftAnim = (GiftAnim) findViewById(R.id.giftAnim);
        // Queues 100 gift animations per call; index cycles from 0 to 12 and survives across
        // calls, so the amount (index + 1) * 50 runs from 50 to 650 and wraps.
        for (int i = 0; i < 100; i++) {
            giftAnim.addAnim("玩家名字玩家名字" + index, "https://cdn.example/products/1506475101.png",
                    (index + 1) * 50, "Just Candy Jelly Beans Sweets");
            index++;
            if (index == 13) {
                index = 0;
            }
        }

    }


    GiftAnim giftAnim;
    int index = 0;

    /**
     * Loads the owner's avatar into the drawer header as a circle and a blurred copy as the header
     * background; both are skipped when ivMenuPicturebg is null, because url then stays empty.
     */
    void initHeadUrl() {
        String url = "";
        if (ivMenuPicturebg != null) {
            CustomerModel.CustomerData customerData = CustomerModel.getInstance().getOwner();
            tvLobbyName.setText(customerData.mNickName);
            // An empty portrait falls back to the default profile image under the configured app
            // prefix; the same address is kept in url for the blur step.
            if (customerData.mPortrait.equals("")) {
                Uri uri = Uri.parse(ConfigModel.getInstance().current.mAppPrefix+ "/images/customers/profiles/0.png");
                url = ConfigModel.getInstance().current.mAppPrefix + "/images/customers/profiles/0.png";
                // NO_CACHE and NO_STORE make Picasso fetch the avatar from the network every time
                // and not save it, so a changed portrait appears on the next visit.
                Picasso.with(AGApplication.getAppContext()).load(uri)
                        .transform(new CircleTransform())
                        .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                        .into(ivIcon);
            } else {
                url = customerData.mPortrait;
                Picasso.with(AGApplication.getAppContext()).load(customerData.mPortrait)
                        .transform(new CircleTransform())
                        .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                        .into(ivIcon);
            }
        }
        final String finalUrl = url;
        if (!finalUrl.equals("")) {
            // Blurring runs on a worker thread; only the resulting bitmap is handed back to the UI
            // thread, and a null result leaves the background unchanged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap blurBitmap = FastBlurUtil.blur(finalUrl, ivMenuPicturebg, 2);
                    if (blurBitmap != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ivMenuPicturebg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                ivMenuPicturebg.setImageBitmap(blurBitmap);
                            }
                        });
                    }
                }
            }).start();
        }


    }

    /**
     * Moves v horizontally over 4000 ms after startOffset; the same fromYDelta is passed as both
     * start and end, so the vertical offset stays fixed.
     */
    public void slideView(final View v, float fromXDelta, float toXDelta, float fromYDelta, long startOffset) {
        TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, fromYDelta);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(4000);
        animation.setStartOffset(startOffset);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the slide ends the view is removed from rlRoot, so v must be a direct child
                // of rlRoot.
                v.clearAnimation();
                rlRoot.removeView(v);
            }
        });
        v.startAnimation(animation);
    }


    // 监听返回键
    @Override
    public void onBackPressed() {
        // An open drawer is closed first; only a Back press with the drawer shut shows the exit
        // confirmation.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            exitPokerRb();
        }
    }

    public void onClickStore(View view) {
        NewGuideDialog dialog = new NewGuideDialog(LobbyActivity.this);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; the pending order check is removed too, so it
        // cannot start after the lobby is gone.
        unregisterReceiver(mBroadcastReceiver);
        delayGetOrder.removeCallbacks(reqOrderResult);
        // A lobby restarted by changeLanguage may already have replaced instance when this one is
        // destroyed, so the field is cleared only if it still refers to this object.
        if (instance == this) instance = null;
    }

    /**
     * Highlights one drawer entry by code: 0 profile, 1 home, 2 news, 3 shop, 4 tutorial, 5
     * logout, 6 FAQ, 7 gameplay; any other value changes nothing.
     */
    public void setBackground(int type) {
        switch (type) {
            case 0:
                resetViewBackground(R.id.llProfile, R.mipmap.bg_menuchoose, view);
                break;
            case 1:
                resetViewBackground(R.id.llHome, R.mipmap.bg_menuchoose, view);
                break;
            case 2:
                resetViewBackground(R.id.llNews, R.mipmap.bg_menuchoose, view);
                break;
            case 3:
                resetViewBackground(R.id.llShop, R.mipmap.bg_menuchoose, view);

                break;
            case 4:
                resetViewBackground(R.id.llTutroial, R.mipmap.bg_menuchoose, view);
                break;
            case 5:
                resetViewBackground(R.id.llLogout, R.mipmap.bg_menuchoose, view);
                break;
            case 6:
                resetViewBackground(R.id.llFAQ, R.mipmap.bg_menuchoose, view);
                break;
            case 7:
                resetViewBackground(R.id.llGameplay, R.mipmap.bg_menuchoose, view);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cart opens on top of the lobby without finishing it, so Back returns here.
            case R.id.rlProfileCart:
                Intent intent = new Intent(this, CartListActivity.class);
                startActivity(intent);

                break;
            case R.id.llProfile:
                setBackground(0);
                drawer.closeDrawer(Gravity.START);
                intent = new Intent(this, ProfileActivity.class);
                startActivity(intent);
                finish();
                break;
            // Home only highlights the entry and closes the drawer, since the lobby is already
            // shown.
            case R.id.llHome:
                setBackground(1);
                drawer.closeDrawer(Gravity.START);

                break;
            case R.id.llNews:
                setBackground(2);
                intent = new Intent(this, NewsActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.llShop:
                setBackground(3);
                intent = new Intent(this, ShopActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.llTutroial:
                setBackground(4);
                NewGuideDialog dialog = new NewGuideDialog(LobbyActivity.this);
                dialog.show();
                break;
            case R.id.llGameplay:
                setBackground(7);

                GamePlayDialog gamePlayDialog = new GamePlayDialog(this);
                gamePlayDialog.show();
                break;
            case R.id.llFAQ:
                setBackground(6);
                FAQDialog faqDialog = new FAQDialog(this);
                faqDialog.show();
                break;
            case R.id.llLanguage:
                changeLanguage();
                break;
            case R.id.llLogout:
                setBackground(5);
                // Logout writes empty login info and an empty access token before opening the
                // login screen and finishing the lobby.
                LoginUtils.instance().setLoginInfo(this, "");
                LoginUtils.instance().setAccessTokenSharedPreferences("", this);
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.ivPokerMenu:
                drawer.openDrawer(Gravity.START);
                break;
            default:
                break;
        }
    }

    void changeLanguage() {
        if (ivLanguage != null) {
            int langType;
            // Toggles the language id: 2 becomes 1 and any other value becomes 2.
            if (QGame.getInstance().mLangId == 2) {
                langType = 1;
            } else {
                langType = 2;
            }

            LangUtils.instance().setLanguage(this, langType);
            // Restart the lobby so the new language takes effect
            Intent it = new Intent(LobbyActivity.this, LobbyActivity.class);
            // Starts a new lobby and finishes this one, so onCreate runs again and applies the new
            // language to every view.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
            finish();
        }
    }

    public void exitPokerRb() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.com_fun_prompt));
        String msg = getString(R.string.con_exit_game);
        builder.setMessage(msg);
        // Confirming dismisses the dialog and calls the base class's finishAll; cancelling only
        // dismisses it.
        builder.setPositiveButton(R.string.label_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishAll();
                    }
                });
        builder.setNegativeButton(getString(R.string.label_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onRefresh() {

        // Waits 5 seconds before reloading; the refresh indicator is hidden as soon as the request
        // is sent, without waiting for onArray to return the list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initRoomData();
                mSwipeLayout.setRefreshing(false);
            }
        }, 5000);
    }
}
