/*
 * Runs a live red-or-black betting room. The activity joins the room's video channel through
 * worker() and opens the game socket. It then renders server pushes that arrive as Messages on the
 * static reshDataHandler: room snapshots, product price, dealt cards, the player's own bet, chat,
 * gifts and like counts. User actions go back as JSON commands on the same network object (bets as
 * cmd 6, chat as cmd 4, likes as cmd 7), with model-class requests for following, cash-out, cart
 * and balance. Fields such as mRoomVersion, mState, mWin, mBet and the isFirstRed/isFirstBlack
 * flags are shared by snapshots, bet updates and clicks, and they decide when controls unlock and
 * when the winner dialog opens.
 */
package live.alice.red.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.adapter.GiftViewPageAdapter;
import live.alice.red.adapter.NewGiftAdapter;
import live.alice.red.agora.ui.GridVideoViewContainer;
import live.alice.red.agora.ui.SmallVideoViewAdapter;
import live.alice.red.agora.ui.VideoViewEventListener;
import live.alice.red.callback.CartCallback;
import live.alice.red.callback.CustomerCallback;
import live.alice.red.callback.FollowCallback;
import live.alice.red.callback.IGiftCallback;
import live.alice.red.callback.IProductCallback;
import live.alice.red.callback.IRoomCallback;
import live.alice.red.callback.PokerRbCallback;
import live.alice.red.callback.ProductCallback;
import live.alice.red.custom.view.AnimSnow;
import live.alice.red.custom.view.CustomButton;
import live.alice.red.custom.view.CustomTextView;
import live.alice.red.custom.view.DanmuView;
import live.alice.red.custom.view.GiftAnim;
import live.alice.red.custom.view.HeartLayout;
import live.alice.red.custom.view.MarqueeTextView;
import live.alice.red.custom.view.MyFontTextView;
import live.alice.red.custom.view.TestDanmu;
import live.alice.red.custom.widget.MagicTextView;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.info.CartData;
import live.alice.red.info.Danmu;
import live.alice.red.info.FollowInfo;
import live.alice.red.info.GiftInfo;
import live.alice.red.model.AGEventHandler;
import live.alice.red.model.CartModel;
import live.alice.red.model.ConfigModel;
import live.alice.red.model.ConstantApp;
import live.alice.red.model.CustomerModel;
import live.alice.red.model.FollowModel;
import live.alice.red.model.GiftModel;
import live.alice.red.model.PokerRbModel;
import live.alice.red.model.ProductModel;
import live.alice.red.model.RoomModel;
import live.alice.red.model.VideoStatusData;
import live.alice.red.network.CmdManager;
import live.alice.red.ui.dialog.CashoutDialog;
import live.alice.red.ui.dialog.CustomDialog;
import live.alice.red.ui.dialog.DanmuDialog;
import live.alice.red.ui.dialog.GameTipDialog;
import live.alice.red.ui.dialog.GiftDialog;
import live.alice.red.ui.dialog.NoviceGuideDialog;
import live.alice.red.ui.dialog.ProductDialog;
import live.alice.red.ui.dialog.ReportUserDialog;
import live.alice.red.ui.dialog.SendGiftDialog;
import live.alice.red.ui.dialog.WinnerConfirmDialog;
import live.alice.red.utils.CircleTransform;
import live.alice.red.utils.Keyboard;
import live.alice.red.utils.LangUtils;
import live.alice.red.utils.LoginUtils;
import live.alice.red.utils.QGame;
import live.alice.red.utils.QPlayer;
import live.alice.red.utils.SensitivewordFilter;
import live.alice.red.utils.StringUtils;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AGEventHandler so the video engine's callbacks (first remote frame decoded, join
 * success, user offline) reach this activity once initVideo registers it. View.OnClickListener
 * serves the cash-out area and the two ante panels wired in initView. OnTouchListener serves the
 * rlOnTouch overlay that dismisses the gift panel and the chat input.
 */
public class PokerActivity extends BaseActivity implements AGEventHandler,View.OnClickListener,View.OnTouchListener {

    /**
     * Tag for the per-card debug log in initCards; the other log calls pass literal tags.
     */
    public static String TAG = "PokerRbActivity";

    //bet colors
    public static final int COLOR_BLACK = 1;
    /**
     * The bet commands and initBet use the literal colour codes, 0 for red and 1 for black, which
     * match these constants.
     */
    public static final int COLOR_RED = 0;

    //状态定义
    public static final int STATE_WAIT_BETTING = 1;//等待下注
    /**
     * These room states come from the "state" field of room messages (case 22) and are kept in
     * mState. refreshPokerRbData enables the ante panels only in STATE_WAIT_BETTING, clears an
     * empty prompt only in STATE_WAIT_CARD, and opens the winner dialog only in STATE_WAIT_BUY.
     */
    public static final int STATE_WAIT_CARD = 2;//Hand is ready
    public static final int STATE_WAIT_BUY = 3;//等待购买
    /**
     * STATE_SOLD_OUT shows the sold-out overlay, dismisses the winner dialog and clears the streak
     * display; STATE_MOVE_NEXT shows the expired overlay instead.
     */
    public static final int STATE_SOLD_OUT = 4;//Product Sold out
    public static final int STATE_WAIT_PRODUCT = 5;//等待产品
    public static final int STATE_WAIT_START = 6;//等待开始
    public static final int STATE_MOVE_NEXT = 7;

    //Video View Types
    public static final int VIEW_TYPE_DEFAULT = 0;
    /**
     * mViewType holds one of these two values; a double-click in the grid or in the dock toggles
     * it.
     */
    public static final int VIEW_TYPE_SMALL = 1;

    //Room
    public int mRoomId = 0;
    /**
     * Version of the last room snapshot whose once-per-version block ran. Both refreshPokerRbData
     * and initProductSocket skip that work when an incoming version equals it.
     */
    public int mRoomVersion = 0;

    //Product
    private  int mProductId = 0;
    /**
     * Holds the product price in the server's integer hundredths, unlike mOriginalPrice, which is
     * stored already divided by 100. initBet subtracts the bet from it to get nowPrice.
     */
    private  double mProductPrice = 0;
    /**
     * mCoolDown and mState keep the last snapshot's countdown and state; initBet reads mState for
     * its own winner check.
     */
    private int mCoolDown = 0;
    private int mState = 0;

    private Context context;

    //video
    private final HashMap<Integer, SoftReference<SurfaceView>> mUidsList = new HashMap<>();

    //name
    private String mStreamName = "testroom";
    /**
     * mStreamName1 is the hand-camera channel joined while videoType is 1. mHandName is the latest
     * hand channel name from a room snapshot, and it is what onClickSwitchVideo joins.
     */
    private String mStreamName1 = "";
    private String mHandName = "";

    //gift
    double giftmCoins = 0;
    /**
     * giftId and giftmCoins describe the selected gift. initGiftData defaults them to the first
     * gift, and a SEND_GIFT broadcast replaces them. giftmCoins is in display units, the list
     * price divided by 100.
     */
    int giftId = 0;

    private RequestQueue mRequestQueue = null;
    /**
     * mGiftNums and mGiftNumDescriptions are parallel lists of eight entries: the count at index i
     * is labelled by the string resource at the same index.
     */
    public List<Integer> mGiftNums = Arrays.asList(1,10,30,66,188,520,999,1314);
    public List<Integer> mGiftNumDescriptions = Arrays.asList(
            R.string.com_fun_gift_list1,R.string.com_fun_gift_list10,
            R.string.com_fun_gift_list30,R.string.com_fun_gift_list66,
            R.string.com_fun_gift_list188,R.string.com_fun_gift_list520,
            R.string.com_fun_gift_list999,R.string.com_fun_gift_list1314);
    /**
     * Ends up holding the adapter of the last gift page built by initGiftData, since every page
     * gets its own adapter.
     */
    NewGiftAdapter adapter;
    GiftDialog giftDialog;
    SendGiftDialog sendGiftDialog;

    /**
     * isFirstZan makes setZanNum treat the first like count as a baseline without hearts.
     * isFirstDialog lets the winner dialog open once per cool-down cycle. oldPrompt is the last
     * marquee text, kept so the scroll does not restart. isFirstGift is set back to true after a
     * successful gift send.
     */
    boolean isFirstZan = true;
    boolean isFirstDialog = true;
    String oldPrompt = "";
    boolean isFirstGift = true;

    double mOriginalPrice = 0;
    /**
     * mDanmucolor selects the colour of the player's own messages in setDanmuTextColor (1 to 8;
     * the default 1 maps to white). mDanmuSpeed is passed to every danmaku added. A RESET_DANMU
     * broadcast replaces both.
     */
    int mDanmucolor = 1;
    float mDanmuSpeed = 0.7f;
    /**
     * Bet limits in display units. refreshPokerRbData divides the server's integers by 100, so 500
     * becomes 5.0. The bet buttons compare the typed amount against both limits inclusively.
     */
    double mMinBet = 0;
    double mMaxBet = 0;
    /**
     * switchVideo compares the incoming name against mStreamName when this is 0 and against
     * mStreamName1 when it is 1.
     */
    int videoType = 0;//0:主播;1:手

    /**
     * Grid container for remote video surfaces; initVideo looks it up again on each join.
     */
    private GridVideoViewContainer mGridVideoViewContainer;

    //view
    private ViewPager vpGift;
    /**
     * Holds one inflated GridView per gift page; it is rebuilt on every initGiftData call with a
     * non-empty list.
     */
    private List<View> viewPagerList;
    private List<GiftInfo> listDatas;
    /**
     * With a page size of 10, 23 gifts give ceil(23 / 10.0) = 3 pages and 3 indicator dots.
     */
    private int mPageSize = 10;//页容量
    private int totalPage;
    /**
     * One indicator dot per gift page. The page-change listener puts the selected image on the dot
     * whose index equals the page.
     */
    private ImageView[] ivPoints;
    private LinearLayout group;

    /**
     * Views cached by initView. The cash-out area and both ante panels use this activity as their
     * click listener.
     */
    private RelativeLayout flClickCashout;
    private RelativeLayout rlPokerAnteRed;
    private RelativeLayout rlPokerAnteBlack;
    MarqueeTextView tvPrompt;
    private CustomButton flBtnGift;


    /**
     * mDanmuView shows queued Danmu items added by initListener. giftAnim shows the banner for
     * gifts with flag 1. animSnow draws the falling gift sprites fed by addSnow.
     */
    DanmuView mDanmuView;
    GiftAnim giftAnim;
    AnimSnow animSnow;

    HeartLayout heart_layout;
    MyFontTextView tvZanNum;

    //danmu
    boolean isFirstStream = true;
    /**
     * Starts in grid mode. doRenderRemoteUi lays the video out again according to this value each
     * time a remote stream appears.
     */
    public int mViewType = VIEW_TYPE_DEFAULT;
    boolean isMarquee = true;
    DanmakuView danmuView;
    TestDanmu testDanmu;
    RelativeLayout rlSwithVideo;
    VideoView videoLoad;

    EditText etChatMessage;
    EditText etChatMsg;
    EditText etPokerRbBet;

    private ReportUserDialog mReportUserDialog;
    private RelativeLayout mSmallVideoViewDock;
    private SmallVideoViewAdapter mSmallVideoViewAdapter;
    private WinnerConfirmDialog mWinnerConfirmDialog;
    private LayoutInflater mLayoutInflater;

    LinearLayout llBetPrompt;
    TextView tvPromptBetMin;
    TextView tvPromptBetMax;

    /**
     * mWin is the streak last reported by a bet message (case 223); it returns to 0 once the
     * winner check fires. isDanmuOpen mirrors whether rlDanmu is visible.
     */
    int mWin = 0;
    boolean isDanmuOpen = true;

/**
 * The layout is set first because resetWinNum and initChat look views up by id. instance is
 * published for getInstance, and the receiver is registered. The owner record is tagged with this
 * room id and room type 2. Then the socket is opened, the room is entered with the reply ignored,
 * chat and gift views are built, and the message handler is created. Training rooms also show the
 * novice guide.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pokerrb);
        instance =this;
        Intent intent = getIntent();
        // A missing "id" extra leaves the room id at 0. The "streaming" extra is only a starting
        // value, since initUIandEvent replaces it from the room list.
        mRoomId = intent.getIntExtra("id",0);
        Log.v("aaa",CustomerModel.getInstance().getOwner().mId+"");
        mStreamName = intent.getStringExtra("streaming");

        registerBroadcastReceiver();
        addActivity(this);

        CustomerModel.getInstance().getOwner().mRoomId = mRoomId;
        CustomerModel.getInstance().getOwner().mRoomType = 2;
        QGame.getInstance().mLangId = LangUtils.instance().GetLangId(this);
        mLayoutInflater = LayoutInflater.from(this);
        mRequestQueue = Volley.newRequestQueue(this);
        context = this;

        // Puts the streak display in its plain state before any bet message arrives.
        resetWinNum();
        initNetwork();
        PokerRbModel.getInstance().enter(mRoomId, CustomerModel.getInstance().getOwner().mId, new PokerRbCallback() {
            @Override
            public void onJsonObject(JSONObject jsonObject) {

            }
        });
        initChat();

        // The handler is constructed here on the main thread, so its messages run on the main
        // looper and may touch views; onDestroy sets the static field to null.
        mReshDataHandler = new reshDataHandler();

        // Training-room players see the guide dialog; a CLOSE_NOVICEGUIDE_DIALOG broadcast
        // dismisses it.
        if ( CustomerModel.getInstance().getOwner().mTrainingRoom == 1){
            noviceGuideDialog = new NoviceGuideDialog(this);
            noviceGuideDialog.show();
        }

        }

    /**
     * Connects the game socket to the first configured server; with an empty server list nothing
     * happens. Connection errors are printed and not rethrown. It also runs on every
     * CONNECT_SOCKET broadcast, and each attempt sets QPlayer's isFirstClose to true.
     */
    private void initNetwork(){
        if ( ConfigModel.getInstance().current.mServers.size() > 0)
        {
            ConfigModel.ServerData serverData = ConfigModel.getInstance().current.mServers.get(0);
            try {
                Log.v("PokerText",serverData.mAddress+"  "+serverData.mPort);
                CustomerModel.getInstance().getNetwork().Connect(serverData.mAddress,serverData.mPort);

            } catch (Exception e) {
                e.printStackTrace();
            }
            QPlayer.getInstance().isFirstClose = true;
        }
    }

    //缩进
    private String indentText(TextView tv, String indent)
    {
        // Builds a run of spaces at least as wide as indent in this view's paint, growing three
        // spaces at a time until the measured width reaches the indent's width. If "   " measures
        // 12 px and the indent 30 px, widths go 12, 24, 36, so nine spaces are returned. A null or
        // empty indent returns an empty string.
        String content = tv.getText().toString();
        Paint tvPaint = tv.getPaint();
        float availableWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();

        String indentSpace = "";

        float indentWidth = 0f;
        if (!TextUtils.isEmpty(indent))
        {
            float rawIndentWidth = tvPaint.measureText(indent);
            while(indentWidth < rawIndentWidth)
            {
                indentSpace += "   ";
                indentWidth = tvPaint.measureText(indentSpace);
            }
        }

        return indentSpace;
    }

    /**
     * Static handle to the most recently created PokerActivity, assigned in onCreate.
     */
    private static PokerActivity instance;
    public static PokerActivity getInstance(){
        return instance;
    }
    /**
     * Static, so it can be reached without an activity reference. It is created in onCreate and
     * set to null in onDestroy.
     */
    public static reshDataHandler mReshDataHandler ;

    /**
     * Lights the three streak labels tvWin1x to tvWin3x from the left, one per win, and swaps in
     * the matching background. A streak of 1 turns one label black, 2 turns two, and 3 turns all
     * three. A streak of 0 or less leaves the display as it is.
     */
    public void setWinNum(int num){
        LinearLayout llWinBg = (LinearLayout)findViewById(R.id.llWinBg);
        if ( num > 0)
        {
            // Past three, the highlight cycles with the streak: 4 gives stage 1, 5 gives 2, 6
            // gives 3, 7 gives 1. The third stage is skipped while isFirstNum is true.
            if ( num > 3 ){
                int curId = num % 3;
                if ( curId == 0 )
                    curId = 3;
                llWinBg.setBackgroundResource(0);
                Log.v("PokerTestActivity","num" + curId);
                if ( curId == 1){
                    // Reaching stage 1 clears isFirstNum, which unlocks the stage-3 look on a
                    // later win. The winner check sets isFirstNum back to true, so after a dialog
                    // the third stage stays hidden until stage 1 has been shown again.
                    isFirstNum = false;
                    resetViewBackground(R.id.llWinBg,R.mipmap.bg_win1);
                    resetViewColor(R.id.tvWin1x,R.color.black);
                    resetViewColor(R.id.tvWin2x,R.color.titleorg);
                    resetViewColor(R.id.tvWin3x,R.color.titleorg);
                }else if ( curId == 2 ){
                    resetViewBackground(R.id.llWinBg,R.mipmap.bg_win2);
                    resetViewColor(R.id.tvWin1x,R.color.black);
                    resetViewColor(R.id.tvWin2x,R.color.black);
                    resetViewColor(R.id.tvWin3x,R.color.titleorg);
                }else {
                    if (!isFirstNum){
                        resetViewBackground(R.id.llWinBg,R.mipmap.bg_win3);
                        resetViewColor(R.id.tvWin1x,R.color.black);
                        resetViewColor(R.id.tvWin2x,R.color.black);
                        resetViewColor(R.id.tvWin3x,R.color.black);
                    }
                }
            }else if ( num == 1){
                isFirstNum = false;
                resetViewBackground(R.id.llWinBg,R.mipmap.bg_win1);
                resetViewColor(R.id.tvWin1x,R.color.black);
                resetViewColor(R.id.tvWin2x,R.color.titleorg);
                resetViewColor(R.id.tvWin3x,R.color.titleorg);
            }else if ( num == 2 ){
                resetViewBackground(R.id.llWinBg,R.mipmap.bg_win2);
                resetViewColor(R.id.tvWin1x,R.color.black);
                resetViewColor(R.id.tvWin2x,R.color.black);
                resetViewColor(R.id.tvWin3x,R.color.titleorg);
            }else {
                // While isFirstNum is true, which the winner check sets, a streak of 3 changes
                // nothing, so the display it just reset stays plain.
                if (!isFirstNum){
                    resetViewBackground(R.id.llWinBg,R.mipmap.bg_win3);
                    resetViewColor(R.id.tvWin1x,R.color.black);
                    resetViewColor(R.id.tvWin2x,R.color.black);
                    resetViewColor(R.id.tvWin3x,R.color.black);
                }
            }
        }

    }

    /**
     * Restores the plain streak display: no background and all three labels in the titleorg
     * colour.
     */
    public void resetWinNum(){
        resetViewBackground(R.id.llWinBg,0);
        resetViewColor(R.id.tvWin1x,R.color.titleorg);
        resetViewColor(R.id.tvWin2x,R.color.titleorg);
        resetViewColor(R.id.tvWin3x,R.color.titleorg);
    }

    /**
     * Builds the winner dialog, then requests the room list of type 2 and looks for this room's
     * id. On a match it copies the stream names, dealer id and follow flag into fields and
     * QPlayer, fills the dealer header and portrait, and calls init(), which joins the video. If
     * no entry matches, nothing more happens. An empty list sends the player to the lobby and
     * finishes this activity.
     */
    @Override
    protected void initUIandEvent() {
        mWinnerConfirmDialog = new WinnerConfirmDialog(this);

       // Captured because inside the callback "this" refers to the callback object, while the
       // lobby intent needs the activity.
       Activity activity = this;

    //load room info
        RoomModel.getInstance().getRoomList(2,new IRoomCallback() {
            @Override
            public void onData(int result, RoomModel.RoomData roomData) {

            }

            @Override
            public void onArray(ArrayList<RoomModel.RoomData> roomDatas) {
                // Every entry whose roomId matches runs the block, so a list holding the same id
                // twice would call init() twice.
                int size = roomDatas.size();
                if ( size > 0) {
                    for (int i = 0; i < size; i++) {
                        RoomModel.RoomData roomData = roomDatas.get(i);
                        if ( roomData.roomId == mRoomId) {
                            mStreamName = roomData.mStreaming;
                            mStreamName1 = roomData.mStreaming1;
                            QPlayer.getInstance().mDealerId = roomData.mDealerId;
                            QPlayer.getInstance().isFollow = roomData.mIsFollow;
                            Button btnFollow = (Button) findViewById(R.id.btnFollow);
                            if (roomData.mIsFollow == 0)
                            {
                                btnFollow.setText(getString(R.string.con_follow));
                            }else
                            {
                                btnFollow.setText(getString(R.string.con_follow_unfollow));
                            }
                            TextView tvDealerName = (TextView)findViewById(R.id.tvDealerName);
                            TextView tvViewers = (TextView)findViewById(R.id.tvViewers);
                            if ( tvDealerName != null && tvViewers != null  ){
                                tvDealerName.setText(roomData.mDealerName);
                                tvViewers.setText(""+roomData.watchNum);
                            }
                            ImageView ivBroadcastDealerProfilePicture = (ImageView)findViewById(R.id.ivBroadcastDealerProfilePicture);
                            if ( ivBroadcastDealerProfilePicture != null)
                            {
                                Uri uri = Uri.parse(roomData.mDealerPortrait);
                                // CircleTransform crops the portrait round, and the guest image
                                // shows while loading and on failure. NO_CACHE skips reading
                                // Picasso's disk cache and NO_STORE skips writing to it, so each
                                // visit fetches the image again.
                                Picasso.with(AGApplication.getAppContext())
                                        .load(uri)
                                        .placeholder(R.mipmap.login_guest)
                                        .error(R.mipmap.login_guest)
                                        .networkPolicy(NetworkPolicy.NO_CACHE,NetworkPolicy.NO_STORE)
                                        .transform(new CircleTransform())
                                        .into(ivBroadcastDealerProfilePicture);
                                // Tapping the portrait opens the dealer page with the dealer id
                                // and viewer count, and writes the dealer id and follow flag to
                                // QPlayer again.
                                ivBroadcastDealerProfilePicture.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        Intent intent = new Intent(context, DealerContentActivity.class);
                                        intent.putExtra("dealerid", roomData.mDealerId);
                                        intent.putExtra("watchnum", roomData.watchNum);
                                        QPlayer.getInstance().mDealerId = roomData.mDealerId;
                                        QPlayer.getInstance().isFollow = roomData.mIsFollow;
                                        startActivity(intent);
                                    }
                                });
                            }

                            init();


                        }
                    }
                }else {
                    Intent intent = new Intent(activity, LobbyActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

}

    /**
     * Toggles following for the dealer that initUIandEvent stored in QPlayer: a follow flag of 1
     * sends an unfollow, anything else sends a follow. Only a result code of 1 or more flips the
     * button label and QPlayer's flag; lower codes leave both unchanged.
     */
    public void onClickFollow(View view){
        if (QPlayer.getInstance().isFollow == 1)
        {
            FollowModel.getInstance().cancelFollowDealer(QPlayer.getInstance().mDealerId, new FollowCallback() {
                @Override
                public void onResult(int code) {
                    if (code >= 1) {
                        Button btnFollow = (Button) findViewById(R.id.btnFollow);
                        btnFollow.setText(getString(R.string.con_follow));
                        QPlayer.getInstance().isFollow = 0;
                    }
                }

                @Override
                public void onArray(List<FollowInfo> data) {

                }
            });
        }else
        {
            FollowModel.getInstance().followDealer(QPlayer.getInstance().mDealerId, new FollowCallback() {
                @Override
                public void onResult(int code) {
                    if (code >= 1) {
                        Button btnFollow = (Button) findViewById(R.id.btnFollow);
                        btnFollow.setText(getString(R.string.con_follow_unfollow));
                        QPlayer.getInstance().isFollow = 1;
                    }
                }

                @Override
                public void onArray(List<FollowInfo> data) {

                }
            });
        }
    }

    /**
     * betType remembers the colour of the last bet sent: 0 for red, 1 for black, -1 before any
     * bet. setBetData uses it to pick the prompt and the selection marks once the server accepts.
     */
    boolean isBetButton=true;
    int betType = -1;
    /**
     * Runs once the room is found. It joins the main stream, requests the product list (whose
     * callbacks do nothing), and wires the bet-field watcher. It then shows the cached balance
     * text and calls betFocusable(false), which leaves the bet field and the plus and minus
     * buttons enabled.
     */
    private void init(){

        initVideo(mStreamName);
        initProductData();

        etPokerRbBet = (EditText)findViewById(R.id.etPokerRbBet);
        llBetPrompt = (LinearLayout)findViewById(R.id.llBetPrompt);
        tvPromptBetMin = (TextView) findViewById(R.id.tvPromptBetMin);
        tvPromptBetMax = (TextView)findViewById(R.id.tvPromptBetMax);

        // The watcher rewrites the text from inside onTextChanged. Each setText re-enters it, but
        // the corrected text passes all three checks, so the recursion stops after one level.
        etPokerRbBet.addTextChangedListener(new TextWatcher() {  //add edittext listener
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().contains(".")) {
                    // Trims to two decimals. For "12.345" the point is at index 2 and 6 - 1 - 2 =
                    // 3 digits follow, so subSequence(0, 5) gives "12.34".
                    if(s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        etPokerRbBet.setText(s);
                        etPokerRbBet.setSelection(s.length());
                    }
                }
                // trim().substring(0) is just the trimmed text, so this fires only when the field
                // holds a lone "."; it becomes "0." with the cursor after the point.
                if(s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    etPokerRbBet.setText(s);
                    etPokerRbBet.setSelection(2);
                }

                // A leading zero may be followed only by a point: "0.5" stays, while "07" is cut
                // back to "0" and the method returns.
                if(s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if(!s.toString().substring(1, 2).equals(".")) {
                        etPokerRbBet.setText(s.subSequence(0, 1));
                        etPokerRbBet.setSelection(1);
                        return;
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {

            }
        });

        TextView tvPokerRbGems = (TextView)findViewById(R.id.tvPokerRbGems);
        if ( tvPokerRbGems != null)
        {
            // mFinalGems3 is already a two-decimal string, written by whichever balance update ran
            // last.
            tvPokerRbGems.setText(CustomerModel.getInstance().getOwner().mFinalGems3);
        }
        // Passing false unlocks input; in betFocusable the argument means that a bet has been
        // placed, and true freezes the field.
        betFocusable(false);
    }

    /**
     * Looks the chat field up again, shows it and raises the keyboard; sending a message hides it.
     */
    public void onChatSwitch(View view) {

        etChatMsg = (EditText) findViewById(R.id.etChatMsg);
        if (etChatMsg != null) {
            etChatMsg.setVisibility(View.VISIBLE);
            showSoftInputFromWindow(this, etChatMsg);
        }
    }

    /**
     * Same confirmation as the back key: training-room players get the newcomer title and message,
     * others the standard exit warning.
     */
    public void onClickBroadcastGotoHome(View v) {
        String title = getString(R.string.com_shop_warning);
        String msg = getString(R.string.con_exit_game_poker);
        if ( CustomerModel.getInstance().getOwner().mTrainingRoom == 1){
            title = getString(R.string.com_fun_prompt);
            msg = getString(R.string.com_newpalyer_exit);
        }
        exitPokerRb(msg,title);
    }

    /**
     * Publishes the current product id to QPlayer before the dialog loads it, and passes the
     * original price already divided by 100.
     */
    public void onClickProductContent(View view)
    {
        QPlayer.getInstance().mProductId = mProductId;
        ProductDialog dialog = new ProductDialog(this);
        dialog.originalPrice = mOriginalPrice;
        dialog.initProduct(mProductId);
        dialog.show();
    }

    public void onClickSwitchVideo(View view){
        // Switching needs both the main and the hand channel names; with either empty the tap does
        // nothing. mHandName comes only from room snapshots, so the button has no effect until the
        // first snapshot arrives.
        if(mStreamName.equals("") || mHandName.equals("")){

        }else
        {
            // isFirstStream turns false 5 s after moving to the hand stream. Switching back waits
            // 5 s before leaving the channel. A tap within those first 5 s repeats the switch to
            // the hand stream.
            if ( isFirstStream)
            {
                doLeaveChannel();
                initVideo(mHandName);
                videoType = 1;
                // Recording the hand channel here lets switchVideo notice a later rename of it.
                mStreamName1 = mHandName;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isFirstStream = false;
                    }
                },5000);
            }else
            {
                // Switching back happens only after 5 s, and isFirstStream turns true only then.
                // Taps made during that wait each queue another delayed switch.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doLeaveChannel();
                        initVideo(mStreamName);
                        videoType = 0;
                        isFirstStream = true;
                    }
                },5000);
            }
        }
    }

    /**
     * Shows an OK-only notice whose OK calls finishAll; the CMD_CUSTOMER_LEAVE broadcast uses it.
     */
    public void customerLeaveDialog(String message){

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.com_fun_prompt));
        builder.setType(1);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.label_ok,new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();
                finishAll();
            }
        });
        builder.setNegativeButton(null,null);
        builder.create().show();
    }

    /**
     * Asks before leaving. OK clears the training flag, leaves the video channel, notifies the
     * server through exitRoom with the reply ignored, closes the socket, opens the lobby and
     * finishes. Cancel only dismisses the dialog.
     */
    public void exitPokerRb(String msg,String title){

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.label_ok,new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();
                CustomerModel.getInstance().getOwner().mTrainingRoom = 0;
                doLeaveChannel();
                PokerRbModel.getInstance().exitRoom(mRoomId,CustomerModel.getInstance().getOwner().mId, new PokerRbCallback() {
                    @Override
                    public void onJsonObject(JSONObject jsonObject) {

                    }
                });
                CustomerModel.getInstance().getNetwork().CloseSocket();

                Intent intent = new Intent(PokerActivity.this, LobbyActivity.class);
                startActivity(intent);
                PokerActivity.this.finish();

            }
        });
        builder.setNegativeButton(getString(R.string.label_cancel),new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();

            }
        });
        builder.create().show();
    }

    /**
     * initView must run first because initGiftData fills vpGift and group, which initView looks
     * up. Then the danmu, gift-banner, snow and like views are cached, the snow view is sized to
     * the screen in pixels, and the chat field is set to send on the IME send action or Enter.
     * Last, the touch overlay becomes visible with this activity as its listener.
     */
    private void initChat(){
        initView();
        initGiftData(GiftModel.getInstance().getLists());
        mDanmuView = (DanmuView)findViewById(R.id.danmuCus);
        giftAnim = (GiftAnim)findViewById(R.id.giftAnim);
        animSnow = (AnimSnow)findViewById(R.id.animsnow);
        giftAnim.setVisibility(View.VISIBLE);
        animSnow.setVisibility(View.VISIBLE);
        heart_layout = (HeartLayout)findViewById(R.id.heart_layout);
        tvZanNum = (MyFontTextView)findViewById(R.id.tvZanNum);


        danmuView = (DanmakuView) findViewById(R.id.danmuView);
        testDanmu = new TestDanmu(this, danmuView);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // SetView receives the screen height first, then the width.
        animSnow.SetView(dm.heightPixels,dm.widthPixels);
        mDanmuView.startPlay(false);

        etChatMsg = (EditText) findViewById(R.id.etChatMsg);
        etChatMsg.setSingleLine(true);

        etChatMsg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // IME actions deliver a null KeyEvent, so the null check comes before reading the
                // key code.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (!etChatMsg.getText().toString().equals("")) {

                        String content = etChatMsg.getText().toString();
                        if (!TextUtils.isEmpty(content)) {
                            sendChatMessage(0, etChatMsg.getText().toString());
                            etChatMsg.setText("");
                            Keyboard.closeKeyboard(etChatMsg, PokerActivity.this);
                            etChatMsg.setVisibility(View.GONE);
                        }
                    }
                    // Returns true for Send or Enter even when the field was blank, so the editor
                    // treats the key as handled either way.
                    return true;
                }

                return false;
            }
        });
        RelativeLayout rlOnTouch = (RelativeLayout) findViewById(R.id.rlOnTouch);
        rlOnTouch.setVisibility(View.VISIBLE);
        rlOnTouch.setOnTouchListener(this);

    }

    /**
     * Queues one item in mDanmuView with a header image URL, colour, count and text.
     */
    private void initListener(String str,String url,int color,int num){
        Danmu danmu = new Danmu();
        danmu.setHeaderUrl(url);
        danmu.mColor = color;
        danmu.num = num;
        danmu.setInfo(str);
        mDanmuView.add(danmu);
    }

    /**
     * Opens the danmaku settings dialog; the receiver's RESET_DANMU branch stores the colour and
     * speed.
     */
    public void onClickDanmuSet(View v){
        DanmuDialog danmuDialog = new DanmuDialog(this);
        danmuDialog.show();
    }

    /**
     * Loads a fixed image and, once it is decoded, drops 10 copies of it into the snow animation;
     * a failed load does nothing.
     */
    public void giftAnim(){

        Uri uri = Uri.parse("https://cdn-resource.example/products/1506476006.png");

        Picasso.with(AGApplication.getAppContext())
                .load(uri)
                .networkPolicy(NetworkPolicy.NO_CACHE,NetworkPolicy.NO_STORE)
                .into(new Target() {
                    @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        addSnow(bitmap,10);
                    }

                    @Override public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
    }

    /**
     * Palette for other users' danmaku. Random.nextInt(8) yields 0 to 7, so every one of the eight
     * entries can be drawn.
     */
    int[] mDanmuColor = {R.color.white,R.color.titleorg,R.color.red,R.color.textorg,R.color.textgreen2,R.color.blue,R.color.textblue2,R.color.textzi};

    /**
     * Caches the gift pager, its dot row, the cash-out area, both ante panels, the prompt, the
     * gift button and the video-switch area. It registers this activity as click handler for the
     * three areas that onClick dispatches on. The gift button shows only when the config enables
     * gifts.
     */
    private void initView() {

        vpGift = (ViewPager) findViewById(R.id.vpGift);
        group = (LinearLayout) findViewById(R.id.points);
        flClickCashout = (RelativeLayout)findViewById(R.id.rlCheckCash);
        rlPokerAnteRed = (RelativeLayout) findViewById(R.id.rlPokerAnteRed);
        rlPokerAnteBlack = (RelativeLayout) findViewById(R.id.rlPokerAnteBlack);
        tvPrompt = (MarqueeTextView) findViewById(R.id.tvPrompt);
        flBtnGift = (CustomButton)findViewById(R.id.btnGift);
        rlSwithVideo = (RelativeLayout)findViewById(R.id.rlSwithVideo);

        if ( ConfigModel.getInstance().current.mGift)
        {
            flBtnGift.setVisibility(View.VISIBLE);
         }else
        {
            flBtnGift.setVisibility(View.GONE);
        }
        videoLoad = (VideoView)findViewById(R.id.videoLoad);

        flClickCashout.setOnClickListener(this);
        rlPokerAnteBlack.setOnClickListener(this);
        rlPokerAnteRed.setOnClickListener(this);

    }

    //one grid page per mPageSize gifts, with a dot indicator per page
    private void initGiftData(List<GiftInfo> lists) {
        // A null or empty list builds no pages: totalPage and viewPagerList keep their previous
        // values, and the pager and dots below are rebuilt from those.
        if (lists != null && lists.size() > 0) {
            totalPage = (int) Math.ceil(lists.size() * 1.0 / mPageSize);
            // The first gift, shown selected, is the chosen one until the user taps another.
            if (giftId == 0) {
                giftId = lists.get(0).mResId;
                // Prices arrive in hundredths, so a list price of 500 becomes 5.0.
                giftmCoins = lists.get(0).mGiftPrice / 100.00;
            }
            viewPagerList = new ArrayList<>();
            for (int i = 0; i < totalPage; i++) {
                final GridView gridView = (GridView) View.inflate(this, R.layout.item_gridview, null);
                // Each page adapter gets the full list plus its page index and the page size, and
                // shows its own slice.
                adapter = new NewGiftAdapter(this, lists, i, mPageSize);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Grid taps only print the tapped gift; giftId changes only through the
                        // default above and the SEND_GIFT broadcast.
                        Object obj = gridView.getItemAtPosition(position);
                        if (obj != null && obj instanceof GiftInfo) {
                            System.out.println(obj);
                        }
                    }
                });
                viewPagerList.add(gridView);
            }
        }
        vpGift.setAdapter(new GiftViewPageAdapter(viewPagerList));
        // The old dots are removed first, so repeated calls from resetGift do not stack extra
        // indicators.
        group.removeAllViews();
        // Every dot shares this one LayoutParams object, with a 5 px margin on each side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.x40), getResources().getDimensionPixelSize(R.dimen.x4));
        ivPoints = new ImageView[totalPage];
        for (int i = 0; i < totalPage; i++) {
            ivPoints[i] = new ImageView(this);
            if (i == 0) {
                ivPoints[i].setImageResource(R.mipmap.icon_indicator_click);
            } else {
                ivPoints[i].setImageResource(R.mipmap.bg_view_grayline);
            }
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            ivPoints[i].setLayoutParams(layoutParams);
            group.addView(ivPoints[i]);
        }
        // The listener reads totalPage and ivPoints as they stand when a page is selected, so a
        // later rebuild is picked up.
        vpGift.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < totalPage; i++) {
                    if (i == position) {
                        ivPoints[i].setImageResource(R.mipmap.icon_indicator_click);
                    } else {
                        ivPoints[i].setImageResource(R.mipmap.bg_view_grayline);
                    }
                }
            }
        });
    }

    /**
     * Turns server pushes into UI calls, keyed by msg.what. The codes are 1 event list, 222
     * product, 22 room snapshot, 221 dealt cards, 223 own bet state, 6 bet reply, 11 chat, 12 gift
     * shown, 5 gift-send reply and 15 like count. Each case reads its fields from the message
     * Bundle, mostly with 0 as default, and unknown codes are ignored.
     */
    public class reshDataHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle;
            int result;
            int balance;
            String strEvents;

            switch (msg.what){
                case 1://events
                    bundle = msg.getData();
                    strEvents = bundle.getString("events");
                    try {
                      // A JSON error is printed and stops processing of the remaining events in
                      // that batch.
                      eventdata( strEvents);
                  } catch (JSONException e) {
                        e.printStackTrace();
                  }
                    break;
                case 222://product
                    bundle = msg.getData();
                    // The product case also reads bet limits and a name, but only id, price,
                    // original price and version reach initProductSocket.
                    double maxBet = bundle.getDouble("maxBet",0);
                    double minBet = bundle.getDouble("minBet",0);
                    int productId = bundle.getInt("productId",0);
                    int productPrice = bundle.getInt("productPrice",0);
                    int originalPrice = bundle.getInt("originalPrice",0);
                    int productVersion = bundle.getInt("version",0);
                    String productName = bundle.getString("productName");

                    initProductSocket(productId,productPrice,originalPrice,productVersion);
                    break;
                case 22://room
                     bundle = msg.getData();
                     int roomId = bundle.getInt("roomId", 0);
                     int version = bundle.getInt("version", 0);
                     int state = bundle.getInt("state", 0);
                     int win = bundle.getInt("win",0);
                     int coolDown = bundle.getInt("coolDown",0);
                     int round =  bundle.getInt("round",0);
                     int online = bundle.getInt("online", 0);
                     int running = bundle.getInt("running",0);
                     // The room message carries the bet limits as ints. They are widened here and
                     // divided by 100 in refreshPokerRbData.
                     double maxBet1 = bundle.getInt("maxBet", 0);
                     double minBet1 = bundle.getInt("minBet",0);
                     int color = bundle.getInt("color");
                     String fee = bundle.getString("fee");
                     String prompt = bundle.getString("prompt");
                     String streaming = bundle.getString("streaming");
                     String handStreaming = bundle.getString("handStreaming");

                     // The argument order matters: win, coolDown and round come first, then
                     // roomId, version, state, online, running and the strings, with the limits
                     // last.
                     refreshPokerRbData(win,coolDown,round,roomId,version,state,online,running,fee,prompt,streaming,handStreaming,maxBet1,minBet1);

                    break;
                case 221://cards
                    bundle = msg.getData();
                    // The dealt cards arrive as an integer list in the encoding that getCardFont
                    // and getCardGround decode.
                    ArrayList<Integer> pokerCards = bundle.getIntegerArrayList("cards");
                    initCards(pokerCards);
                    break;
                case 223://betting
                    bundle = msg.getData();
                    int mcid = bundle.getInt("cid",0);
                    int mVersion = bundle.getInt("version",0);
                    int mTime = bundle.getInt("time",0);
                    int mcolor = bundle.getInt("color",0);
                    int mbet = bundle.getInt("bet",0);
                    int mwin = bundle.getInt("win",0);
                    int mbalance = bundle.getInt("balance",0);

                    // The argument order differs from the read order: colour comes before win and
                    // bet, and version comes last.
                    initBet(mcid,mcolor,mwin,mbet,mbalance,mVersion);

                    break;

                case 6://押宝

                    bundle = msg.getData();
                    result = bundle.getInt("result",0);
                    balance = bundle.getInt("balance",0);
                    String betFee = bundle.getString("fee");
                    String message = bundle.getString("message");
                    // The balance is widened to double here; setBetData divides it by 100.
                    double mBet = balance;
                    setBetData(result,mBet,message,betFee);

                    break;

                case 11://聊天
                    bundle = msg.getData();
                    final int cid = bundle.getInt("cid", 0);
                    int type = bundle.getInt("type",0);
                    String name = bundle.getString("name");
                    // Trimming also removes the trailing space that sendChatMessage appends.
                    String content = bundle.getString("content").trim();
                    String time = bundle.getString("time");

                    chatData(cid,type,name,content);
                    break;
                case 12://送礼物
                   bundle = msg.getData();
                   int gift = bundle.getInt("gift",0);
                    int num = bundle.getInt("num",0);
                    int toId = bundle.getInt("toId",0);
                    int fromId = bundle.getInt("fromId",0);
                    result = bundle.getInt("result",0);
                    int flag = bundle.getInt("flag",0);
                    String fromName = bundle.getString("fromName");

                    // Gift effects are drawn only when the config enables gifts.
                    if (ConfigModel.getInstance().current.mGift)
                    {
                        giftData(fromName,gift,fromId,num,flag);
                    }

                    break;
                case 5://送礼事件

                    bundle = msg.getData();
                    result = bundle.getInt("result",0);
                    balance = bundle.getInt("balance",0);

                    // The balance goes into setGiftData's giftmCoins parameter, which there holds
                    // a balance in hundredths.
                    setGiftData(result,balance);

                    break;

                case 15://点赞更新
                    bundle = msg.getData();
                    int count = bundle.getInt("count",0);
                    setZanNum(count);
                    break;
                default:
                    break;
               }
        }
    }

    /**
     * Shows "Like N" and floats one heart per new like since the previous update. The first count
     * is only a baseline: with 40 first and 43 next, the first update adds no hearts and the
     * second adds 3. A count that drops adds none but becomes the new baseline.
     */
    void setZanNum(int mNum){

        if ( tvZanNum != null)
        {
            tvZanNum.setText("Like "+String.valueOf(mNum));
        }
        if ( isFirstZan)
        {
            mZanNumList = mNum;
            isFirstZan = false;
        }
        if ( mZanNumList != mNum)
        {
            int listNum = mNum - mZanNumList;
            for ( int i = 0 ;i < listNum;i++)
            {
                if ( heart_layout != null)
                    heart_layout.addFavor();
            }
            mZanNumList = mNum;
        }
    }

    int mZanNumList;

    /**
     * Result 1 means the gift went out: the gift list reloads, isFirstGift is re-armed, and the
     * balance is shown, 12345 becoming "123.45". Any other result opens the gift dialog for the
     * selected gift.
     */
    void setGiftData(int result, double giftmCoins){

        if ( result == 1){
            resetGift();
            isFirstGift = true;
            CustomerModel.getInstance().getOwner().mGems2 = (giftmCoins / 100);
            CustomerModel.getInstance().getOwner().mFinalGems3 = String.format("%.2f",CustomerModel.getInstance().getOwner().mGems2);
            TextView tvPokerRbGems = (TextView)findViewById(R.id.tvPokerRbGems);
            if ( tvPokerRbGems != null)
            {
                tvPokerRbGems.setText(String.valueOf(CustomerModel.getInstance().mOwner.mFinalGems3));
            }
        }else {

            GiftDialog dialog = new GiftDialog(PokerActivity.this);
            dialog.mGiftId = giftId;
            dialog.setData();
            dialog.show();
        }

    }

    /**
     * Handles the server's reply to a bet, and every path re-arms both bet buttons and hides the
     * limits prompt. Result 1 freezes the amount controls and stores the new balance. It also
     * resets the streak display on the first accepted bet after a loss and marks the chosen colour
     * from betType. Result 2 shows a dialog whose OK opens the reload screen. Any other result
     * shows the server's message in the prompt.
     */
    void setBetData(int result,double mBan,String message,String fee){
        if ( result == 1){

            betFocusable(true);
            isFirstRed = true;
            isFirstBlack = true;
            // The balance arrives in hundredths: 25000 becomes 250.0 and shows as "250.00".
            CustomerModel.getInstance().getOwner().mGems2 = mBan;
            CustomerModel.getInstance().getOwner().mGems2 = CustomerModel.getInstance().getOwner().mGems2 / 100;
            CustomerModel.getInstance().getOwner().mFinalGems3 = String.format("%.2f",CustomerModel.getInstance().getOwner().mGems2);
            TextView tvPokerRbGems = (TextView)findViewById(R.id.tvPokerRbGems);
            if ( tvPokerRbGems != null)
            {
                tvPokerRbGems.setText(String.valueOf(CustomerModel.getInstance().mOwner.mFinalGems3));
            }
            // Clears the streak display on the first accepted bet after a loss; eventdata sets
            // isFirstWin back to true.
            if ( isFirstWin) {
                resetWinNum();
               isFirstWin = false;
            }

           TextView tvPromptbet = (TextView) findViewById(R.id.tvPrompt);
           if ( tvPromptbet != null)
           {
               // betType is the colour of the last bet sent from this activity; while it is -1 the
               // prompt and marks are left untouched.
               if ( betType == 0)
               {
                   tvPromptbet.setText(getString(R.string.con_poker_bet_red));
                   resetView(R.id.ivBetRedSelectMark,true);
                   resetView(R.id.tvBetRedText,false);
                   resetView(R.id.ivBetBlackSelectMark,false);
                   resetView(R.id.tvBetBlackText,true);
               }else if ( betType == 1 ){
                   tvPromptbet.setText(getString(R.string.con_poker_bet_black));
                   resetView(R.id.ivBetRedSelectMark,false);
                   resetView(R.id.tvBetRedText,true);
                   resetView(R.id.ivBetBlackSelectMark,true);
                   resetView(R.id.tvBetBlackText,false);
               }
           }
            resetView(R.id.llBetPrompt,false);
        }else if ( result == 2){
            showCustomDialog(getString(R.string.con_Amount_not),getString(R.string.con_reload_title),1);
            isFirstRed = true;
            isFirstBlack = true;
            resetView(R.id.llBetPrompt,false);
        }
        else {
            TextView tvPrompt = (TextView)findViewById(R.id.tvPrompt);
            if ( tvPrompt != null)
            {
                tvPrompt.setText(message);
            }
            isFirstRed = true;
            isFirstBlack = true;
            resetView(R.id.llBetPrompt,false);
        }
    }

    /**
     * Refreshes the cart badge from the cached QPlayer list, the same first step onResume takes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MyFontTextView tvCartNum = (MyFontTextView)findViewById(R.id.tvCartNum);
        int size = QPlayer.getInstance().cartList.size();
        if ( size > 0)
        {
            resetView(R.id.rlRedCon,true);
            tvCartNum.setText(String.valueOf(size));
        }else
        {
            resetView(R.id.rlRedCon,false);
        }
    }

    /**
     * Updates the cart badge from the cached list and rejoins the main stream if a home press or
     * screen-off left the channel. It then asks the server for the cart and the balance, whose
     * replies update the badge and the balance text again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyFontTextView tvCartNum = (MyFontTextView)findViewById(R.id.tvCartNum);
        int size = QPlayer.getInstance().cartList.size();
        if ( size > 0)
        {
            resetView(R.id.rlRedCon,true);
            tvCartNum.setText(String.valueOf(size));
        }else
        {
            resetView(R.id.rlRedCon,false);
        }
        if ( isFirstLeave){
            initVideo(mStreamName);
            isFirstLeave = false;
        }

        refreshCartData();
        refreshMoney();
    }

    /**
     * Fetches the owner's balance, and only result 1 updates it. A nonzero total is divided by 100
     * and formatted to two decimals; a zero total is stored as 0 and shown as "0.00".
     */
    public void refreshMoney(){
        CustomerModel.getInstance().getBalance(CustomerModel.getInstance().getOwner().mId,0, new CustomerCallback(){
            @Override
            public void onRecharge(CustomerModel.RechargeData rechargeData) {
                super.onRecharge(rechargeData);
                if (rechargeData.mResult == 1){

                    if (rechargeData.mTotalBalance != 0) {
                        CustomerModel.getInstance().getOwner().mGems2 = rechargeData.mTotalBalance / 100 ;// change Money Value
                        CustomerModel.getInstance().getOwner().mFinalGems3 = String.format("%.2f", CustomerModel.getInstance().getOwner().mGems2);
                    }else
                    {
                        CustomerModel.getInstance().getOwner().mGems2 = rechargeData.mTotalBalance;
                        CustomerModel.getInstance().getOwner().mFinalGems3 = String.format("%.2f", 0.0);
                    }

                    TextView tvPokerRbGems = (TextView)findViewById(R.id.tvPokerRbGems);
                    if ( tvPokerRbGems != null)
                    {
                        tvPokerRbGems.setText(CustomerModel.getInstance().getOwner().mFinalGems3);
                    }
                }
            }
        });
    }

    /**
     * Opens the gift panel; a touch on the overlay or opening the send dialog hides it.
     */
    public void onGiftSwitch(View view){
        RelativeLayout llBroadcastGiftPanel = (RelativeLayout)findViewById(R.id.rlGiftChat);
        if ( llBroadcastGiftPanel != null)
        {
            llBroadcastGiftPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Joins a video channel. It clears mUidsList, the map from remote uid to a soft reference of
     * its render surface that doRenderRemoteUi fills, and registers this activity for engine
     * events. It configures the engine with the fixed role value 2 and the saved profile, then
     * installs the double-click handler that toggles grid and single view. Last, it joins roomName
     * with the configured uid.
     */
    private void initVideo(final String roomName){

        if ( mUidsList.size() > 0)
            mUidsList.clear();
        event().addEventHandler(this);

        Intent i = getIntent();
        int cRole = 2;

        if (cRole == 0) {
            throw new RuntimeException("Should not reach here");
        }

        // config engine
        doConfigEngine(cRole);

        mGridVideoViewContainer = ((GridVideoViewContainer) findViewById(R.id.grid_video_view_container));
        mGridVideoViewContainer.setItemEventHandler(new VideoViewEventListener() {

            @Override
            public void onItemDoubleClick(View v, Object item) {
                if (mViewType == VIEW_TYPE_DEFAULT) {
                    switchToSmallVideoView(((VideoStatusData) item).mUid);
                } else {
                    switchToDefaultVideoView();
                }
            }
        });

        worker().joinChannel(roomName, config().mUid);
        // The video prompt stays until a VIDEO_VISIBILITY broadcast hides it.
        resetView(R.id.rlVideoPrompt,true);
    }

    /**
     * Reads the saved profile index, default 2. An index past the end of VIDEO_PROFILES falls back
     * to 2, so with five profiles a stored 7 uses entry 2.
     */
    private void doConfigEngine(int cRole) {
        int prefIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt("pref_profile_index", 2);
        if (prefIndex > ConstantApp.VIDEO_PROFILES.length - 1) {
            prefIndex = 2;
        }
        int vProfile = ConstantApp.VIDEO_PROFILES[prefIndex];

        worker().configEngine(cRole, vProfile);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver goes first so no broadcast reaches views being torn down. The snow redraw
        // loop, queued danmu messages and the danmu query thread are then stopped.
        unregisterReceiver(mBroadcastReceiver);
        // Leaves the channel and removes this event handler, so engine callbacks stop reaching the
        // destroyed activity.
        doLeaveChannel();
        event().removeEventHandler(this);
        // After this the static field no longer refers to this activity's handler.
        mReshDataHandler = null;

        mDanmuView.mQueryHandler.removeMessages(0);
        mDanmuView.mQueryHandler.getLooper().quit();
        mRedrawHandler.removeCallbacks(runnable);
        animSnow.clear();
        giftAnim.clear();
    }

    /**
     * Does the same channel teardown as onDestroy: leaves the channel and stops receiving engine
     * events.
     */
    @Override
    protected void deInitUIandEvent() {
        doLeaveChannel();
        event().removeEventHandler(this);
    }

    /**
     * Leaves the configured channel; the local preview is stopped only when the configured role is
     * broadcaster.
     */
    private void doLeaveChannel() {
        worker().leaveChannel(config().mChannel);
        if (isBroadcaster()) {
            worker().preview(false, null, 0);
        }
    }

    private boolean isBroadcaster(int cRole) {
        return cRole == Constants.CLIENT_ROLE_BROADCASTER;
    }

    private boolean isBroadcaster() {
        return isBroadcaster(config().mClientRole);
    }

    /**
     * Cash-out request, sent on each CASHOUT_RESH broadcast. A positive result unlocks the amount
     * controls and re-arms both bet buttons. It also stores and shows the balance divided by 100,
     * clears the colour marks and resets the streak display. Errors are caught and discarded.
     */
    public void initData(){

        PokerRbModel.getInstance().cashOut(mRoomId,CustomerModel.getInstance().getOwner().mId, new PokerRbCallback() {
            @Override
            public void onJsonObject(JSONObject jsonObject) {
                try
                {
                    int result = QGame.getJsonInt(jsonObject, "result");

                    if ( result > 0 )
                    {
                        betFocusable(false);

                        double balance = QGame.getJsonInt(jsonObject,"balance");

                        isFirstBlack = true;
                        isFirstRed = true;

                        CustomerModel.getInstance().getOwner().mGems2 = balance;
                        CustomerModel.getInstance().getOwner().mGems2 = CustomerModel.getInstance().getOwner().mGems2 / 100;
                        CustomerModel.getInstance().getOwner().mFinalGems3 = String.format("%.2f",CustomerModel.getInstance().getOwner().mGems2);

                        TextView tvPokerRbGems = (TextView)findViewById(R.id.tvPokerRbGems);
                        if ( tvPokerRbGems != null)
                        {
                            tvPokerRbGems.setText(String.valueOf(CustomerModel.getInstance().mOwner.mFinalGems3));
                        }

                        resetView(R.id.ivBetRedSelectMark,false);
                        resetView(R.id.tvBetRedText,true);
                        resetView(R.id.ivBetBlackSelectMark,false);
                        resetView(R.id.tvBetBlackText,true);
                        resetWinNum();

                    }

                }catch (Exception e)
                {
                    // getStackTrace only returns the trace; nothing is printed.
                    e.getStackTrace();
                }
            }
        });

    }

    /**
     * Sends a chat line as cmd 4 with room, sender, type and session id, every number travelling
     * as a string. A space is appended to the content, and the handler trims incoming chat. A
     * failed send is only printed.
     */
    public void sendChatMessage(int type, String content) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", 4);
            jsonObject.put("roomid", String.valueOf(mRoomId));
            jsonObject.put("cid", String.valueOf(CustomerModel.getInstance().getOwner().mId));
            jsonObject.put("type", String.valueOf(type));
            jsonObject.put("content", content + " ");
            jsonObject.put("sessionid", CustomerModel.getInstance().getOwner().mSessionId);
            CustomerModel.getInstance().getNetwork().SendMessage(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is made focusable in touch mode before requesting focus, because requestFocus has
     * no effect on a view that cannot take focus.
     */
    public void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        Keyboard.openKeyboard(editText, activity);
    }

    public void onClickChatSendGift(View v){
        sendGift();
    }

    /**
     * If the owner holds none of the selected gift, the gift dialog opens for it. Otherwise the
     * gift panel hides and the send dialog opens with the gift id, sender id, held count and room
     * id.
     */
    public void  sendGift(){
        String s = ConfigModel.getInstance().current.mAppPrefix + "/gift/send";

        int fid = CustomerModel.getInstance().getOwner().mId;//当前用户id
        double giftmCoins = this.giftmCoins;
        double mGems2 = CustomerModel.getInstance().getOwner().mGems2;
        GiftInfo giftInfo = GiftModel.getInstance().getGiftInfo(giftId);
        if ( giftInfo.mGiftCount < 1) {
            giftDialog = new GiftDialog(this);
            giftDialog.mGiftId = giftId;
            giftDialog.setData();
            giftDialog.show();
        }else {
            final RelativeLayout rlGiftChat = (RelativeLayout) findViewById(R.id.rlGiftChat);
            if ( rlGiftChat != null)
            {
                rlGiftChat.setVisibility(View.GONE);
            }

            sendGiftDialog = new SendGiftDialog(this);
            sendGiftDialog.mGiftId = giftId;
            sendGiftDialog.fid = fid;
            sendGiftDialog.mGiftNum = giftInfo.mGiftCount;
            sendGiftDialog.mRoomId = mRoomId;
            sendGiftDialog.setData();
            sendGiftDialog.show();
        }
    }

    /**
     * pictureId is the id of the last product loaded by initProduct; productImg is that product's
     * first image URL, which errorPic's retries reuse.
     */
    int pictureId = 0;
    String productImg = "";
    /**
     * A loss event sets this to true, and the first accepted bet after it clears it and resets the
     * streak display.
     */
    boolean isFirstWin = true;
    /**
     * Applies one room snapshot. Every call stores the limits, the hand channel name, countdown
     * and state. It then updates the stream choice, the bet field, pause and timer visibility, the
     * prompt, cash-out clickability, viewer count and countdown text, and runs the winner check.
     * The block at the end runs only when the version differs from mRoomVersion.
     */
    public void refreshPokerRbData(int win,int coolDown,int round,int roomId,int version,int state,int online,int running,String fee,String prompt,String streaming,String handStreaming,double maxBet,double minBet){

        // The limits arrive in hundredths: maxBet 50000 and minBet 500 become 500.0 and 5.0.
        mMinBet = minBet / 100;
        mMaxBet = maxBet / 100;
        mHandName = handStreaming;
        // Rejoins video when the channel for the current view type has changed.
        switchVideo(streaming,handStreaming);
        MagicTextView tvBetCoolDown = (MagicTextView) findViewById(R.id.tvBetCoolDown);

        mCoolDown = coolDown;
        mState = state;


        if ( etPokerRbBet != null)
        {
            betMon = etPokerRbBet.getText().toString().trim();
            // An empty field is filled with the minimum. A typed amount below the minimum is
            // raised to it only while the field is not being edited. The field always holds a
            // point as its decimal separator, as its watcher and the parses expect.
            if(!betMon.equals(""))
            {
                double mInputBet = Double.parseDouble(betMon);
                if ( mMinBet > mInputBet )
                {
                    // A below-minimum amount is corrected only while the user is not editing the
                    // field, so a half-typed value is not overwritten.
                    if (!etPokerRbBet.hasFocus()){
                        String mFinalmMinBet = String.format(Locale.US, "%.2f",mMinBet);
                        etPokerRbBet.setText(mFinalmMinBet);
                    }

                }
            }else
            {
                String mFinalmMinBet = String.format(Locale.US, "%.2f",mMinBet);
                etPokerRbBet.setText(mFinalmMinBet);
            }

        }

        // A running value of 0 shows the pause image and hides the timer and countdown; any other
        // value hides the pause image and shows the timer.
        if ( running == 0 ) {
            resetView(R.id.ivVideoPause, true);
            resetView(R.id.flTimeCol,false);
            tvBetCoolDown.setVisibility(View.GONE);
         }else {
            resetView(R.id.ivVideoPause,false);
            resetView(R.id.flTimeCol,true);
        }

        MarqueeTextView tvPrompt = (MarqueeTextView)findViewById(R.id.tvPrompt);

        tvPrompt.setSelected(true);
        if ( tvPrompt != null){

            // Each snapshot hides the bet-limits prompt.
            resetView(R.id.llBetPrompt,false);
            // A non-empty prompt restarts the marquee only when it differs from oldPrompt, so
            // repeated snapshots with the same text do not reset the scroll. An empty prompt
            // clears the text only in STATE_WAIT_CARD; in other states the previous text stays.
            if ( ! prompt.equals(""))
            {

                if (prompt.equals(oldPrompt)){

                }else
                {
                    tvPrompt.startMarquee(2);
                    tvPrompt.setSelected(true);
                    tvPrompt.setText(prompt);
                    oldPrompt = prompt;
                }

            }else {

                if ( state == STATE_WAIT_CARD){
                    tvPrompt.stopMarquee();
                    tvPrompt.setText("");
                }
            }
        }

        // A countdown of 0 or less hides the limits prompt and makes the cash-out area not
        // clickable; a positive countdown makes it clickable.
        if ( coolDown <= 0)
        {
            if ( llBetPrompt != null)
            {
                llBetPrompt.setVisibility(View.GONE);
            }
            flClickCashout.setFocusable(false);
            flClickCashout.setClickable(false);
        }else
        {
            flClickCashout.setFocusable(true);
            flClickCashout.setClickable(true);
        }
        TextView tvViewers = (TextView)findViewById(R.id.tvViewers);
        if ( tvViewers != null)
        {
            tvViewers.setText(String.valueOf(online));
        }

        // A countdown of exactly 0 re-arms the winner dialog for the next round.
        if ( mCoolDown == 0 ){
            isFirstDialog = true;
        }

        StringUtils.setTextfonts(tvBetCoolDown);
        if ( tvBetCoolDown != null)
        {
            // Negative countdowns are shown as "0".
            if ( coolDown > 0 )
            {
                tvBetCoolDown.setText(String.valueOf(coolDown));
            } else {
                tvBetCoolDown.setText("0");
            }
        }

        // A win streak that is a positive multiple of three in state 3 opens the winner dialog.
        // initBet has the same check, and both clear mWin afterwards, so one streak triggers it
        // once. isFirstDialog keeps the dialog from reopening until a cool-down of 0 re-arms it.
        if ( mWin >= 3 && mWin % 3 ==0 && state == STATE_WAIT_BUY){
            Log.v("init22","state="+state+"win="+win);

            if ( etChatMsg != null)
            {
                Keyboard.closeKeyboard(etChatMsg, AGApplication.getAppContext());
                etChatMsg.setVisibility(View.GONE);
            }

            // Opening the winner dialog resets the streak display and sets isFirstNum, which holds
            // back the stage-3 highlight until stage 1 shows again.
            resetWinNum();
            isFirstNum = true;

            if ( isFirstDialog){
                isFirstWinner = false;
                if (!isFinishing())
                {
                mWinnerConfirmDialog.pokerActivity = this;
                // nowPrice is the product price minus the bet, both in hundredths, as the last
                // initBet computed it; mBet is that bet.
                mWinnerConfirmDialog.adapterData("", mProductId, nowPrice, mBet);
                mWinnerConfirmDialog.show();
                }
                isFirstDialog = false;
            }
            mWin = 0;
        }
        // The dialog's countdown is updated on every snapshot, whether or not the dialog is
        // showing.
        if ( mWinnerConfirmDialog != null)
            mWinnerConfirmDialog.setCoolDown(coolDown);

        // Once-per-version block: minimum bet label, sold-out or expired overlay, the
        // isFirstWinner re-arm and the ante panels' focus.
        if ( mRoomVersion != version){
            TextView tvMinBet = (TextView)findViewById(R.id.tvMinBet);
            if ( tvMinBet != null)
            {
                String nowMinBet = String.format("%.2f",mMinBet);
                tvMinBet.setText(nowMinBet);
            }

            ImageView ivSoldOut = (ImageView)findViewById(R.id.ivSoldOut);
            if ( ivSoldOut != null){

                ivSoldOut.setBackgroundResource(0);
                ivSoldOut.setImageResource(0);
                // Sold out dismisses any open winner dialog and clears the streak display.
                if ( state == STATE_SOLD_OUT)
                {
                    ivSoldOut.setVisibility(View.VISIBLE);
                    ivSoldOut.setImageResource(R.mipmap.bg_sold_out);
                    if ( mWinnerConfirmDialog != null)
                        mWinnerConfirmDialog.dismiss();

                    resetWinNum();
                }else if ( state == STATE_MOVE_NEXT )
                {
                    ivSoldOut.setVisibility(View.VISIBLE);
                    ivSoldOut.setImageResource(R.mipmap.bg_expired);
                }else
                {
                    ivSoldOut.setVisibility(View.GONE);
                }
            }
            // Outside STATE_WAIT_BUY, isFirstWinner is set back to true.
            if (state == STATE_WAIT_BUY) {
                resetView(R.id.llBetPrompt,false);
            }else {
                isFirstWinner = true;
            }

            // Both ante panels are first made focusable. The branch below leaves them that way
            // only in STATE_WAIT_BETTING. In any other state it covers them with ivBgDisable,
            // turns their focus off and re-arms both bet flags.
            resetFocusable(R.id.rlPokerAnteBlack,true);
            resetFocusable(R.id.rlPokerAnteRed,true);
            if ( state == STATE_WAIT_BETTING)
            {
                resetView(R.id.ivBgDisable,false);
                resetFocusable(R.id.rlPokerAnteBlack,true);
                resetFocusable(R.id.rlPokerAnteRed,true);
            }else
            {

                resetView(R.id.ivBgDisable,true);

                resetFocusable(R.id.rlPokerAnteRed,false);
                resetFocusable(R.id.rlPokerAnteBlack,false);
                isFirstRed = true;
                isFirstBlack = true;
            }

            // Stored after the block, so from now on a product update carrying this same version
            // is skipped.
            mRoomVersion = version;
        }
    }

    public void initProductSocket(int productId,int productPrice,int originalPrice,int version){
        // Product updates are applied only when their version differs from mRoomVersion, the last
        // room version stored by refreshPokerRbData. If a room update with the same version was
        // processed first, this product update is skipped.
        if ( mRoomVersion != version) {

            // A new product id loads its image before the id is stored; the same id skips the
            // image load.
            if (productId != mProductId)
            {
                initProduct(productId);
                mProductId = productId;
            }

            CustomTextView tvPokerRBPrice = (CustomTextView) findViewById(R.id.tvPokerRBPrice);
            // Prices arrive in hundredths, so 12999 shows as the currency mark followed by
            // "129.99". mProductPrice keeps the raw 12999, while mOriginalPrice keeps the divided
            // value.
            double productPriceYuan = (double)productPrice/100;
            String mFinalPrice = String.format("%.2f",productPriceYuan);
            String mark = ConfigModel.getInstance().current.markMoney;

            tvPokerRBPrice.setText(mark+mFinalPrice);

          mProductPrice = productPrice;
           mOriginalPrice = (double)originalPrice / 100;

            TextView tvOriginalPrice = (TextView) findViewById(R.id.tvOriginalPrice);
            if ( tvOriginalPrice != null)
            {
               String mOrlPrice = String.format("%.2f",mOriginalPrice);
               tvOriginalPrice.setText(mark+mOrlPrice);
           }
    }

    }
    /**
     * nowPrice is the price left after the bet, in hundredths and never below 0. mBet is the last
     * bet in hundredths, and onClick opens the cash-out dialog only while it is positive.
     */
    double nowPrice = 0;
    double mBet = 0;
    boolean isFirstNum = false;
    boolean isWaitBuy = true;
    /**
     * Last text read from the bet field by refreshPokerRbData.
     */
    String betMon = "";

    /**
     * Applies the player's own bet state. A bet of 0 clears both colour marks. A nonzero bet
     * freezes the amount controls and marks colour 1 as black or 0 as red. The method then
     * computes nowPrice, updates the streak display, stores mWin and mBet, runs the winner check,
     * and shows the bet and balance.
     */
    public void initBet(int cid,int color,int win,int bet,int balance,int version){

        if ( bet == 0 )
        {
            resetView(R.id.ivBetRedSelectMark,false);
            resetView(R.id.tvBetRedText,true);
            resetView(R.id.ivBetBlackSelectMark,false);
            resetView(R.id.tvBetBlackText,true);
        }else {
            betFocusable(true);
            if ( color == 1)
            {
                resetView(R.id.ivBetRedSelectMark,false);
                resetView(R.id.tvBetRedText,true);
                resetView(R.id.ivBetBlackSelectMark,true);
                resetView(R.id.tvBetBlackText,false);
            }else if ( color == 0){
                resetView(R.id.ivBetRedSelectMark,true);
                resetView(R.id.tvBetRedText,false);
                resetView(R.id.ivBetBlackSelectMark,false);
                resetView(R.id.tvBetBlackText,true);
            }
        }

        // With a price of 10000 and a bet of 2500, nowPrice is 7500; a bet at or above the price
        // gives 0.
        nowPrice = mProductPrice - bet;
        if ( nowPrice <= 0)
            nowPrice = 0;

        // A positive streak goes to setWinNum; 0 or below resets the display.
        if ( win > 0){
            setWinNum(win);
        }else {
            resetWinNum();
        }
        mWin = win;
        mBet = bet;

        Log.v("initBet","mWin="+win+"bet="+bet);
        // This is the same winner trigger as in refreshPokerRbData, checked with the streak just
        // received. mState is the state from the last room update.
        if ( win >= 3 && win % 3 ==0 && mState == STATE_WAIT_BUY){

            if ( etChatMsg != null)
            {
                Keyboard.closeKeyboard(etChatMsg, AGApplication.getAppContext());
                etChatMsg.setVisibility(View.GONE);
            }

            Log.v("initBet","state="+mState);
            resetWinNum();
            isFirstNum = true;

            if ( isFirstDialog){
                isFirstWinner = false;
                if (!isFinishing())
                {
                    mWinnerConfirmDialog.pokerActivity = this;
                    mWinnerConfirmDialog.adapterData("", mProductId, nowPrice, bet);
                    mWinnerConfirmDialog.show();
                }
                isFirstDialog = false;
            }
            mWin = 0;
        }

        CustomTextView tvPokerRBBet = (CustomTextView)findViewById(R.id.tvPokerRBBet);
        if ( tvPokerRBBet != null)
        {
            // Shows the bet in display units, 2500 becoming "25.00", and keeps that text in
            // QPlayer's mCashoutWin.
            double mPokerBetwin = Double.parseDouble(String.valueOf(bet)) / 100;
            String betText = String.format("%.2f",mPokerBetwin);
            QPlayer.getInstance().mCashoutWin = betText;
            tvPokerRBBet.setText(":"+betText);
        }

        double balanceYuan = balance;

        // Only a positive balance is divided by 100: 0 shows as "0.00", and a negative value keeps
        // its raw number.
        if ( balanceYuan > 0){
            balanceYuan = (double)balance / 100;
        }
        // The owner's balance fields are updated only when the balance view is found.
        TextView tvPokerRbGems = (TextView)findViewById(R.id.tvPokerRbGems);
        if ( tvPokerRbGems != null)
        {
           CustomerModel.getInstance().getOwner().mGems2 = balanceYuan ;// change Money Value
           CustomerModel.getInstance().getOwner().mFinalGems3 = String.format("%.2f",CustomerModel.getInstance().getOwner().mGems2);
           tvPokerRbGems.setText(String.valueOf(CustomerModel.getInstance().getOwner().mFinalGems3));
        }

    }

    /**
     * Fetches the product and loads its first image into the product view, with a spinner as
     * placeholder; a load error hands over to errorPic. pictureId is stored whether or not the
     * product has an image.
     */
    private void initProduct(int productId){

        ProductModel.getInstance().data(productId, new ProductCallback() {
            @Override
            public void onData(ProductModel.ProductData pd) {
                ImageView ivPokerRbRedProduct = (ImageView)findViewById(R.id.ivPokerRbRedProduct);
                if ( ivPokerRbRedProduct != null) {
                    if ( pd.imgArr.size() > 0) {
                        productImg = pd.imgArr.get(0);
                        Uri uri = Uri.parse(pd.imgArr.get(0));
                        Picasso.with(AGApplication.getAppContext())
                                .load(uri)
                                .placeholder(R.mipmap.icon_loading_spinner)
                                .error(R.mipmap.icon_loading_spinner)
                                .networkPolicy(NetworkPolicy.NO_CACHE,NetworkPolicy.NO_STORE)
                                .into(ivPokerRbRedProduct, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {
                                        errorPic(productImg);
                                    }
                                });
                    }
                }

                pictureId = pd.mId;

            }
        });
    }

    /**
     * Reloads the stored image without placeholders. On each error it calls itself again with
     * productImg, so loading repeats until an attempt succeeds or the product view is not found.
     */
    public void errorPic(String img){
        ImageView ivPokerRbRedProduct = (ImageView)findViewById(R.id.ivPokerRbRedProduct);
        if ( ivPokerRbRedProduct != null) {
            Uri uri = Uri.parse(img);
            Picasso.with(AGApplication.getAppContext())
                    .load(uri)
                    .networkPolicy(NetworkPolicy.NO_CACHE,NetworkPolicy.NO_STORE)
                    .into(ivPokerRbRedProduct, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            errorPic(productImg);
                        }
                    });
        }
    }

    /**
     * Delay in milliseconds between snow redraws; addSnow recomputes it.
     */
    int speed = 20;
    /**
     * Toggles the danmaku layer and swaps the button icon to match.
     */
    public void onClickDanmu(View view){

        if ( isDanmuOpen)
        {
            resetView(R.id.rlDanmu,false);
            resetViewIcon(R.id.ivDanmuImg,R.mipmap.btn_bullet_screen);
            isDanmuOpen = false;
        }else {
            resetView(R.id.rlDanmu,true);
            resetViewIcon(R.id.ivDanmuImg,R.mipmap.btn_bullet_screen_click);
            isDanmuOpen = true;
        }
    }

    /**
     * Both start true, so the first tap on each panel can place a bet.
     */
    boolean isFirstRed = true;
    boolean isFirstBlack = true;

    /**
     * Sends a red bet. An empty field only gets focus and the keyboard. An amount within mMinBet
     * and mMaxBet goes out as cmd 6 with colour 0 and the amount times 100 as text, so 12.5 is
     * sent as "1250.0"; then betType is set and the keyboard closed. Out of range, the button is
     * re-armed and the limits prompt shows both bounds.
     */
    public void onClickBetRed(){

        EditText etPokerRbBet = (EditText)findViewById(R.id.etPokerRbBet);
        if ( etPokerRbBet != null)
        {
            String strPokerRbBet = etPokerRbBet.getText().toString();
            if( strPokerRbBet.equals("")) {
                etPokerRbBet.requestFocus();
                Keyboard.openKeyboard(etPokerRbBet, this);
            }else {

                // Cleared before sending so a second tap is ignored until the reply; the
                // out-of-range branch sets it back.
                isFirstRed = false;
                double bet = Double.parseDouble(strPokerRbBet);

                if (bet >= mMinBet && bet <= mMaxBet)
                {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("cmd", 6);                  //cmd
                        jsonObject.put("cid", String.valueOf(CustomerModel.getInstance().getOwner().mId));                       //cid
                        jsonObject.put("roomid",String.valueOf(mRoomId));
                        jsonObject.put("color",String.valueOf(0));
                        jsonObject.put("bet", String.valueOf(bet * 100));
                        jsonObject.put("sessionid",CustomerModel.getInstance().getOwner().mSessionId);

                        CustomerModel.getInstance().getNetwork().SendMessage(jsonObject.toString());
                        betType = 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Keyboard.closeKeyboard(etPokerRbBet,this);
                }else {
                    isFirstRed = true;
                    if ( llBetPrompt != null)
                    {
                        String mFinalmMaxBet = String.format("%.2f",mMaxBet);
                        String mFinalmMinBet = String.format("%.2f",mMinBet);

                        llBetPrompt.setVisibility(View.VISIBLE);
                        tvPromptBetMin.setText(mFinalmMinBet);
                        tvPromptBetMax.setText(mFinalmMaxBet);
                        tvPrompt.setText("");
                    }
                }
            }
        }
    }

    boolean isFirstWinner = true;

    /**
     * Same flow as onClickBetRed with colour 1; here the limits prompt also requires the prompt
     * view to be found.
     */
    public void onClickBetBlack(){
        EditText etPokerRbBet = (EditText)findViewById(R.id.etPokerRbBet);
        if ( etPokerRbBet != null) {
            String strPokerRbBet = etPokerRbBet.getText().toString();
            if( strPokerRbBet.equals("")) {
                etPokerRbBet.requestFocus();
                Keyboard.openKeyboard(etPokerRbBet, this);
            }else {

                isFirstBlack = false;
                double bet = Double.parseDouble(strPokerRbBet);

                if (bet >= mMinBet && bet <= mMaxBet)
                {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("cmd", 6);                  //cmd
                        jsonObject.put("cid", String.valueOf(CustomerModel.getInstance().getOwner().mId));                       //cid
                        jsonObject.put("roomid",String.valueOf(mRoomId));
                        jsonObject.put("color",String.valueOf(1));
                        jsonObject.put("bet", String.valueOf(bet * 100));
                        jsonObject.put("sessionid",CustomerModel.getInstance().getOwner().mSessionId);

                        CustomerModel.getInstance().getNetwork().SendMessage(jsonObject.toString());
                        betType = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Keyboard.closeKeyboard(etPokerRbBet,this);
                }else {
                    isFirstBlack = true;

                    TextView tvPrompt = (TextView)findViewById(R.id.tvPrompt);
                    if ( llBetPrompt != null && tvPrompt != null)
                    {
                        String mFinalmMaxBet = String.format("%.2f",mMaxBet);
                        String mFinalmMinBet = String.format("%.2f",mMinBet);

                        llBetPrompt.setVisibility(View.VISIBLE);
                        tvPromptBetMin.setText(mFinalmMinBet);
                        tvPromptBetMax.setText(mFinalmMaxBet);
                        tvPrompt.setText("");
                    }

                }
            }
        }
    }

    /**
     * Raises the bet by 5 when it is already 5 or more, otherwise by 1, capped at mMaxBet. So 3
     * gives "4.00", 7 gives "12.00", and with a maximum of 10, 8 becomes "10.00". An empty field
     * is set to the minimum, and each step shows the limits prompt.
     */
    public void onClickBetAddMoneny(View view){
        int num = 0;

        if ( etPokerRbBet != null)
        {
            String betMoney = etPokerRbBet.getText().toString();

            if( !betMoney.equals("")) {

                float betNum = Float.parseFloat(betMoney);
                if ( betNum >= 5)
                    num = num + 5;
                else
                    num += 1;

                // The cap applies when the sum reaches or passes the maximum, so the field never
                // shows more than mMaxBet.
                if ((num + betNum) >= mMaxBet)
                {
                    num = 0;
                    betNum = (float)mMaxBet;
                }

                // Locale.US keeps the point as decimal separator, so the watcher and the later
                // parses read the value back.
                String mFinalmTotal = String.format(Locale.US, "%.2f",num + betNum);

                TextView tvPrompt = (TextView)findViewById(R.id.tvPrompt);
                if ( llBetPrompt != null && tvPrompt != null)
                {
                    String mFinalmMin = String.format("%.2f",mMinBet);
                    String mFinalmMax = String.format("%.2f",mMaxBet);

                    llBetPrompt.setVisibility(View.VISIBLE);
                    tvPromptBetMin.setText(mFinalmMin);
                    tvPromptBetMax.setText(mFinalmMax);
                    tvPrompt.setText("");
                }

                etPokerRbBet.setText(mFinalmTotal);

            }else {
                String mFinalmMin = String.format(Locale.US, "%.2f",mMinBet);
                etPokerRbBet.setText(mFinalmMin);
            }



        }
    }



    /**
     * Lowers the bet by 5 when it is above 5, otherwise by 1, never below 0 and then never below
     * mMinBet. With a minimum of 5, 12 gives "7.00", 8 gives "5.00" and 5 gives "5.00". An empty
     * field is set to the minimum.
     */
    public void onClickBetSubtract(View view){
        double num ;
        if ( etPokerRbBet != null)
        {
            String betMoney = etPokerRbBet.getText().toString();

            if( !betMoney.equals("")) {

                double betNum = Double.parseDouble(betMoney);
                String mFinalmTotal;
                if ( betNum > 5) {

                    num = 5;
                    betNum = betNum - num;

                    if ( betNum <= mMinBet)
                        betNum = mMinBet;

                    mFinalmTotal = String.format(Locale.US, "%.2f",betNum);
                }else {
                    num =1;
                    betNum = betNum - num;

                    if ( betNum < 0 )
                        betNum = 0;
                    if ( betNum <= mMinBet)
                        betNum =  mMinBet;
                    mFinalmTotal  = String.format(Locale.US, "%.2f",betNum);

                }

                etPokerRbBet.setText(mFinalmTotal);

            }else {
                String mFinalmMin = String.format(Locale.US, "%.2f",mMinBet);
                etPokerRbBet.setText(mFinalmMin);
            }

        }
    }

    /**
     * Requests the product list; both callbacks are empty, so the reply changes nothing here.
     */
    public void initProductData(){

        ProductModel.getInstance().list(new IProductCallback() {
            @Override
            public void onData(ProductModel.ProductData productData) {

            }

            @Override
            public void onArray(ArrayList<ProductModel.ProductData> productDatas) {

            }
        });

    }

    /**
     * isRecharge is set after starting the reload screen; onClickCart and the type-1 dialog do the
     * same.
     */
    public void onClickToWallet(View view) {
        Intent intent = new Intent(this, ReloadActivity.class);
        startActivity(intent);
        QPlayer.getInstance().isRecharge = true;
    }

    public void onClickCart(View v) {
        Intent intent = new Intent(this, CartListActivity.class);
        startActivity(intent);
        QPlayer.getInstance().isRecharge = true;
    }


    /**
     * Replaces QPlayer's cart list with the server's list and updates the badge. The old list
     * object is emptied before the field is pointed at the new one.
     */
    void  refreshCartData()
    {
        CartModel.getInstance().getCart(CustomerModel.getInstance().getOwner().mId, new CartCallback(){
            @Override
            public void onResult(int code) {

            }
            @Override
            public void onArray(ArrayList<CartData> carts) {
                super.onArray(carts);

                QPlayer.getInstance().cartList.clear();
                QPlayer.getInstance().cartList = carts;
                MyFontTextView tvCartNum = (MyFontTextView)findViewById(R.id.tvCartNum);
                int size = QPlayer.getInstance().cartList.size();
                if ( size > 0)
                {
                    resetView(R.id.rlRedCon,true);
                    tvCartNum.setText(String.valueOf(size));
                }else
                {
                    resetView(R.id.rlRedCon,false);
                }
            }
        });
    }

    /**
     * Dismisses the winner dialog and asks the server to add the current product to the cart. On a
     * positive result it unlocks the amount controls, clears the marks, sets QPlayer's auction
     * state to 2 and opens the cart. On failure the server's message goes to the prompt.
     */
    public void onAddToCart() {
        if ( mWinnerConfirmDialog != null)
            mWinnerConfirmDialog.dismiss();
        QPlayer.getInstance().isRecharge = true;
        PokerRbModel.getInstance().addToCart(mRoomId, CustomerModel.getInstance().getOwner().mId, mProductId, new PokerRbCallback() {
            @Override
            public void onJsonObject(JSONObject jsonObject) {
                try
                {
                    int result = QGame.getJsonInt(jsonObject, "result");


                    if ( result > 0)
                    {
                        betFocusable(false);

                        resetView(R.id.ivBetRedSelectMark,false);
                        resetView(R.id.tvBetRedText,true);
                        resetView(R.id.ivBetBlackSelectMark,false);
                        resetView(R.id.tvBetBlackText,true);

                        QPlayer.getInstance().mAuctionsState = 2;
                        QPlayer.getInstance().mPokerRb = true;

                        Intent intent = new Intent(PokerActivity.this.context, CartListActivity.class);
                        startActivity(intent);

                        // A training-room player leaves the room after adding to cart: flags are
                        // cleared, the socket is closed and the activity finishes. Other players
                        // keep isRecharge and mPokerRb true.
                        if (CustomerModel.getInstance().getOwner().mTrainingRoom == 1)
                        {
                            CustomerModel.getInstance().getOwner().mTrainingRoom = 0;
                            QPlayer.getInstance().isRecharge = false;
                            QPlayer.getInstance().mPokerRb = false;

                           CustomerModel.getInstance().getNetwork().CloseSocket();
                           finish();
                        }else
                        {
                            QPlayer.getInstance().mPokerRb = true;
                            QPlayer.getInstance().isRecharge = true;
                        }

                    }else {
                        String message = QGame.getJsonString(jsonObject, "message");

                        TextView tvPrompt = (TextView)findViewById(R.id.tvPrompt);
                        if ( tvPrompt != null)
                        {
                            tvPrompt.setText(message);
                        }

                        resetView(R.id.llBetPrompt,false);
                    }
                }
                catch (Exception e)
                {
                    e.getStackTrace();
                }

            }
        });


    }

    /**
     * Set when a home-key press or screen-off leaves the channel; while it is true, onResume and
     * screen-on rejoin mStreamName and then clear it.
     */
    boolean isFirstLeave = false;
    boolean isFirstSocket = true;
    boolean isFirstSocketSuccess = true;

    /**
     * Dispatches broadcasts by action. The three strings match the "reason" extra of
     * ACTION_CLOSE_SYSTEM_DIALOGS.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Records the gift chosen elsewhere as the current selection, together with its price.
            if ( action.equals(BroadcastInfo.SEND_GIFT))
            {
                double mCoins = intent.getDoubleExtra("mCoins",0);
                giftId = intent.getIntExtra("giftId", 0);
                giftmCoins = mCoins;

            }else if ( action.equals(BroadcastInfo.CASHOUT_RESH))
            {
                initData();

            }else if ( action.equals(BroadcastInfo.CONNECT_SOCKET))
            {
                initNetwork();
                // Reconnects on every CONNECT_SOCKET, but the disconnect notice shows once until
                // OPEN_SOCKET re-arms it. The two flags alternate, so each notice appears once per
                // drop and recovery.
                if ( isFirstSocket)
                {
                    isFirstSocket = false;
                    isFirstSocketSuccess = true;
                    // The colour from the danmaku setting is overwritten by a random palette
                    // entry, so the disconnect notice always appears in a random colour.
                    int color = setDanmuTextColor();
                    color = getResources().getColor(mDanmuColor[new Random().nextInt(8)]);
                    testDanmu.addDanmaku(true, getString(R.string.mobile_fun_disconnect), color, mDanmuSpeed);
                }
            }else if ( action.equals(BroadcastInfo.OPEN_SOCKET))
            {

                if ( isFirstSocketSuccess)
                {
                    isFirstSocketSuccess = false;
                    isFirstSocket = true;
                    int color = setDanmuTextColor();
                    color = getResources().getColor(mDanmuColor[new Random().nextInt(8)]);
                    testDanmu.addDanmaku(true, getString(R.string.mobile_fun_open), color, mDanmuSpeed);
                }
                // Every OPEN_SOCKET sets QPlayer's isFirstClose, even when the notice is skipped.
                QPlayer.getInstance().isFirstClose = true;
            }else if ( action.equals(BroadcastInfo.CMD_CUSTOMER_LEAVE)){
                customerLeaveDialog(getString(R.string.mobile_leave));
            } else if ( action.equals(BroadcastInfo.CMD_CHAT_SAY))
            {

            }else if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // The home key leaves the channel. isFirstLeave makes onResume or screen-on rejoin
                // mStreamName.
                if(TextUtils.equals(reason, SYSTEM_HOME_KEY)){
                    //表示按了home键,程序到了后台
                    doLeaveChannel();
                    // Only a short home press leaves the channel; the long-press recent-apps
                    // reason changes nothing.
                    isFirstLeave = true;
                }else if(TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)){
                    //表示长按home键,显示最近使用的程序列表
                }
            }else if ( action.equals(Intent.ACTION_SCREEN_ON)){
                if ( isFirstLeave )
                {
                    initVideo(mStreamName);
                    isFirstLeave = false;
                  }
            }else if ( action.equals(Intent.ACTION_SCREEN_OFF)){
                doLeaveChannel();
                isFirstLeave = true;
            }else if ( action.equals(BroadcastInfo.START_VIDEO)){
                resetView(R.id.rlVideoPrompt,true);
            } else if ( action.equals(BroadcastInfo.ADD_TO_CART))
            {
                onAddToCart();
            }else if ( action.equals(BroadcastInfo.REPORT_TYPE)){
                if ( mReportUserDialog != null)
                {
                    String mReportForName = intent.getStringExtra("reporttype");
                    mReportUserDialog.setReportForName(mReportForName);
                }
            }else if ( action.equals(BroadcastInfo.VIDEO_VISIBILITY))
            {
                resetView(R.id.rlVideoPrompt,false);
            }else if ( action.equals(BroadcastInfo.RESET_GIFT)){
                resetGift();
            }else if ( action.equals(BroadcastInfo.RESET_DANMU)){
                // A missing colour extra gives 0, which setDanmuTextColor maps to colour value 0;
                // a missing speed gives 0.
                mDanmucolor = intent.getIntExtra("color",0);
                mDanmuSpeed = intent.getFloatExtra("speed",0);
            }else if ( action.equals(BroadcastInfo.RESET_GIFT_NUM)){
                if ( giftDialog != null)
                    giftDialog.setGiftNum();
                if ( sendGiftDialog != null)
                    sendGiftDialog.setGiftNum();
            }else if ( action.equals(BroadcastInfo.RESET_GIFT_EFFECT)){
                // Hiding the effect also stops the redraw loop and clears the sprites. Showing it
                // only makes the view visible; the loop restarts when addSnow next finds the
                // sprite count equal to its own count.
                boolean isShow = intent.getBooleanExtra("isShow",true);
                if (animSnow != null){
                    if ( isShow)
                    {
                        animSnow.setVisibility(View.VISIBLE);
                    }else
                    {
                        animSnow.setVisibility(View.GONE);
                        mRedrawHandler.removeCallbacks(runnable);
                        animSnow.clear();
                    }
                }
            }else if ( action.equals(BroadcastInfo.CLOSE_NOVICEGUIDE_DIALOG)){
                if ( noviceGuideDialog != null){
                    noviceGuideDialog.dismiss();
                }
            }
        }
    };

    /**
     * Registers for the app's own actions and for the system screen and dialog-close actions.
     * EVENT_MESSAGE, CHAT_MESSAGE, GIFT_MESSAGE, POKER_RB_MESSAGE and CMD_CHAT_SAY are registered
     * but have no work in onReceive. On Android 13 and later the receiver is not exported, so
     * other apps cannot deliver the custom actions; system broadcasts still arrive.
     */
    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(BroadcastInfo.EVENT_MESSAGE);
        myIntentFilter.addAction(BroadcastInfo.CHAT_MESSAGE);
        myIntentFilter.addAction(BroadcastInfo.GIFT_MESSAGE);
        myIntentFilter.addAction(BroadcastInfo.POKER_RB_MESSAGE);
        myIntentFilter.addAction(BroadcastInfo.SEND_GIFT);
        myIntentFilter.addAction(BroadcastInfo.CASHOUT_RESH);
        myIntentFilter.addAction(BroadcastInfo.CONNECT_SOCKET);
        myIntentFilter.addAction(BroadcastInfo.OPEN_SOCKET);
        myIntentFilter.addAction(BroadcastInfo.CMD_CUSTOMER_LEAVE);
        myIntentFilter.addAction(BroadcastInfo.CMD_CHAT_SAY);
        myIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        myIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        myIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        myIntentFilter.addAction(BroadcastInfo.START_VIDEO);
        myIntentFilter.addAction(BroadcastInfo.ADD_TO_CART);
        myIntentFilter.addAction(BroadcastInfo.REPORT_TYPE);
        myIntentFilter.addAction(BroadcastInfo.VIDEO_VISIBILITY);
        myIntentFilter.addAction(BroadcastInfo.RESET_GIFT);
        myIntentFilter.addAction(BroadcastInfo.RESET_DANMU);
        myIntentFilter.addAction(BroadcastInfo.RESET_GIFT_NUM);
        myIntentFilter.addAction(BroadcastInfo.RESET_GIFT_EFFECT);
        myIntentFilter.addAction(BroadcastInfo.CLOSE_NOVICEGUIDE_DIALOG);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }

    /**
     * Reloads the gift list and rebuilds the gift pages from it; the result callback is ignored.
     */
    void resetGift(){
        GiftModel.getInstance().resetGift(new IGiftCallback() {
            @Override
            public void onResult(int code, String message) {

            }

            @Override
            public void onData(List<GiftInfo> giftInfos) {
                initGiftData(giftInfos);
            }
        });
    }

    /**
     * Masks sensitive words with "*" and shows the line as a danmaku. The player's own messages
     * use the colour from setDanmuTextColor, others a random palette colour. Nothing happens when
     * the chat container view is not found.
     */
    void chatData(int cid,int type,String name, String content){
        final LinearLayout llChatContent = (LinearLayout) findViewById(R.id.llChatContent);
        if (llChatContent != null) {
            String info = SensitivewordFilter.getInstance().replaceSensitiveWord(content,2,"*") ;
            if (cid == CustomerModel.getInstance().getOwner().mId) {

                int color = setDanmuTextColor();
                testDanmu.addDanmaku(true, info, color, mDanmuSpeed);

            } else {
                int randomColor = getResources().getColor(mDanmuColor[new Random().nextInt(8)]);
                testDanmu.addDanmaku(true, info, randomColor, mDanmuSpeed);
            }
        }
    }

    /**
     * Needs a gift id above 0. With a count above 0, it shows falling sprites when the user
     * enabled gift effects and a banner when flag is 1. Flag 0 shows a danmaku with the image and
     * sender name instead. The player's own gifts also reload the gift list, so held counts
     * refresh.
     */
    void giftData(String fName,int gift,int cid,int num,int flag){

            if ( gift > 0){
                GiftInfo giftInfo = GiftModel.getInstance().getGiftInfo(gift);
                String str   = giftInfo.mGiftImage;

                if (num > 0){
                    boolean isShowEffect =  LoginUtils.instance().getGiftEffect(this);
                    if (isShowEffect)
                        loadGift(str,num);
                    if ( flag == 1)
                        giftAnim.addAnim(fName, str, num, giftInfo.getName());
                }
                if (cid == CustomerModel.getInstance().getOwner().mId) {

                    int color = setDanmuTextColor();
                    resetGift();
                    if ( flag == 0)
                           testDanmu.addDanmaKuShowTextAndImage(str, fName, color, true, mDanmuSpeed, num);

                } else {
                    int randomColor = getResources().getColor(mDanmuColor[new Random().nextInt(8)]);
                     if ( flag == 0)
                           testDanmu.addDanmaKuShowTextAndImage(str, fName, randomColor, true, mDanmuSpeed, num);
                }
            }
    }

    /**
     * Decodes the gift image and hands the bitmap to addSnow with the gift count; a failed load is
     * only logged.
     */
    void loadGift(String url,int num){
        Log.v("gggg",url+" ,  "+num);
        Uri uri = Uri.parse(url);

        Picasso.with(AGApplication.getAppContext())
                .load(uri)
                .networkPolicy(NetworkPolicy.NO_CACHE,NetworkPolicy.NO_STORE)
                .into(new Target() {
                    @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        addSnow(bitmap,num);
                    }

                    @Override public void onBitmapFailed(Drawable errorDrawable) {
                        Log.v("errorDrawable","errorDrawable");
                    }

                    @Override public void onPrepareLoad(Drawable placeHolderDrawable) {
                        Log.v("onPrepareLoad","onPrepareLoad");
                    }
                });
    }

    /**
     * Appends a line of the given string resource to the chat column. It then scrolls to the
     * bottom in a posted runnable, which runs after the new view has been laid out.
     */
    void addChatMesg(int strId){
        final LinearLayout llChatContent = (LinearLayout) findViewById(R.id.llChatContent);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.x20), 1, 0, 0);
        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.x25));
        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setText(getString(strId));
        textView.setLayoutParams(layoutParams);

        llChatContent.addView(textView);
        final ScrollView svChatContent = (ScrollView) findViewById(R.id.svChatContent);
        if (svChatContent != null)
        {
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    if (svChatContent != null)
                    {
                        svChatContent.fullScroll(View.FOCUS_DOWN);
                    }
                }
            });
        }
    }

    /**
     * Follows stream renames from room snapshots for the view type in use. On the main stream a
     * new name rejoins and updates mStreamName. On the hand stream only mStreamName1 is compared
     * and updated, so main-stream renames are not recorded meanwhile.
     */
    public void switchVideo(String streaming,String handStreaming){

      if ( videoType == 0)
      {
          if ( !streaming.equals(mStreamName)){
              doLeaveChannel();
              initVideo(streaming);
              mStreamName = streaming;

          }
      }else {
          if ( !handStreaming.equals(mStreamName1)){
              doLeaveChannel();
              initVideo(handStreaming);
              mStreamName1 = handStreaming;
          }
      }


    }

    /**
     * Cycles four text colours through startIndex, each call advancing one step: textorg,
     * textviolet, textgreen, textblue, then back to the first.
     */
    void setTextColor(TextView textView){

        int colorT = 0;
        switch (startIndex){
            case 0:
                colorT = context.getResources().getColor(R.color.textorg);
                startIndex++;
                break;
            case 1:
                colorT = context.getResources().getColor(R.color.textviolet);
                startIndex++;
                break;
            case 2:
                colorT = context.getResources().getColor(R.color.textgreen);
                startIndex++;
                break;
            case 3:
                colorT = context.getResources().getColor(R.color.textblue);
                startIndex = 0;
                break;
            default:
                break;
        }

        textView.setTextColor(colorT);
    }

    /**
     * Maps mDanmucolor values 1 to 8 onto eight colour resources; any other value returns 0.
     */
    int setDanmuTextColor(){

        int colorT = 0;
        switch (mDanmucolor){
            case 1:
                colorT = context.getResources().getColor(R.color.white);
                break;
            case 2:
                colorT = context.getResources().getColor(R.color.textyellow);
                break;
            case 3:
                colorT = context.getResources().getColor(R.color.red);
                break;
            case 4:
                colorT = context.getResources().getColor(R.color.textorg);
                break;
            case 5:
                colorT = context.getResources().getColor(R.color.textgreen2);
                break;
            case 6:
                colorT = context.getResources().getColor(R.color.blue);
                break;
            case 7:
                colorT = context.getResources().getColor(R.color.textblue2);
                break;
            case 8:
                colorT = context.getResources().getColor(R.color.textzi);
                break;
            default:
                break;
        }

        return colorT;
    }

    /**
     * Back does not close the activity directly. It opens the same exit confirmation as the home
     * button, and only OK finishes.
     */
    @Override
    public void onBackPressed() {
        String title = getString(R.string.com_shop_warning);
        String msg = getString(R.string.con_exit_game_poker);
        if ( CustomerModel.getInstance().getOwner().mTrainingRoom == 1){
            title = getString(R.string.com_fun_prompt);
            msg = getString(R.string.com_newpalyer_exit);
        }
        exitPokerRb(msg,title);
    }

    /**
     * OK-only dialog; with type 1, OK also opens the reload screen and sets isRecharge.
     */
    void showCustomDialog(String message,String prompt,final int type) {

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(prompt);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.label_ok,new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();
                if ( type == 1){ // type==1,slide to Reload
                    Intent intent = new Intent(PokerActivity.this, ReloadActivity.class);
                    startActivity(intent);
                    QPlayer.getInstance().isRecharge = true;
                }

            }
        });
        builder.setNegativeButton(null,null);

        builder.create().show();
    }

    /**
     * The cash-out dialog opens only after a bet has been recorded, that is while mBet is above 0.
     * For the ante panels, when the saved game-tip setting is 0, the first tap in this activity
     * shows the tip and places no bet; later taps bet.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rlCheckCash:
                if ( mBet > 0){
                    CashoutDialog dialog = new CashoutDialog(this);
                    dialog.show();
                }
                break;
            case R.id.rlPokerAnteRed:
                if ( LoginUtils.instance().getGameTipType(this) == 0)
                {
                    if ( isFirstGameTip)
                    {
                        showGameTip();
                        isFirstGameTip = false;
                    }else
                    {
                        // isFirstRed and isFirstBlack gate the bet buttons. onClickBetRed and
                        // onClickBetBlack set them to false before sending. setBetData, cash-out,
                        // a state change or an out-of-range amount set them back to true. A second
                        // tap while a bet is pending is ignored.
                        if ( isFirstRed){
                            onClickBetRed();
                        }
                    }
                }else
                {
                    if ( isFirstRed){
                        onClickBetRed();
                    }
                }
                break;
            case R.id.rlPokerAnteBlack:
                if ( LoginUtils.instance().getGameTipType(this) == 0)
                {
                    if ( isFirstGameTip)
                    {
                        showGameTip();
                        isFirstGameTip = false;
                    }else
                    {
                        if ( isFirstBlack){
                            onClickBetBlack();
                        }
                    }
                }else
                {
                    if ( isFirstBlack){
                        onClickBetBlack();
                    }
                }
                break;
        }
    }

    boolean isFirstGameTip = true;
    void showGameTip(){
        GameTipDialog gameTipDialog = new GameTipDialog(this);
        gameTipDialog.show();
    }

    /**
     * On touch-down anywhere on the overlay, hides the gift panel and the chat input. Returns
     * false, so the touch is not consumed here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()){
            case R.id.rlOnTouch:
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN://点击down

                        RelativeLayout llBroadcastGiftPanel = (RelativeLayout) findViewById(R.id.rlGiftChat);
                        if ( llBroadcastGiftPanel != null )
                        {
                            llBroadcastGiftPanel.setVisibility(View.GONE);
                        }

                        if ( etChatMsg != null)
                        {
                            Keyboard.closeKeyboard(etChatMsg, AGApplication.getAppContext());
                            etChatMsg.setVisibility(View.GONE);
                        }

                        break;
                    case MotionEvent.ACTION_MOVE://滑动
                        break;
                    case MotionEvent.ACTION_UP://up
                        break;
                }
                break;
        }
        return false;
    }

    /**
     * Reads a JSON array of events and reacts to the win and lose ids; other ids are ignored. A
     * win only changes the prompt text.
     */
    void eventdata(String strEvents) throws JSONException {

        JSONArray jsonArray = new JSONArray(strEvents);
        int len = jsonArray.length();
        for ( int i = 0;i < len;i++)
        {
            JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
            int id = QGame.getJsonInt(jsonObject, "id");

            if ( id == CmdManager.EVENT_POKER_RB_WIN){

                if ( tvPrompt != null)
                {
                    tvPrompt.setText(getString(R.string.con_celebrate_you_win));
                }
            }else if ( id == CmdManager.EVENT_POKER_RB_LOSE){

                if ( tvPrompt != null){
                    tvPrompt.setText(getString(R.string.con_you_lost));
                }

                // A loss unlocks input, clears the marks and sets isFirstWin, so the next accepted
                // bet resets the streak display.
                betFocusable(false);

                resetView(R.id.ivBetRedSelectMark,false);
                resetView(R.id.tvBetRedText,true);
                resetView(R.id.ivBetBlackSelectMark,false);
                resetView(R.id.tvBetBlackText,true);

                resetWinNum();
                isFirstWin = true;
            }
        }

    }

    /**
     * true freezes the amount controls after a bet, so plus, minus and the field stop taking
     * focus. false re-enables them and focuses the field.
     */
    void betFocusable(boolean isFocusable){
        if ( isFocusable)
        {
            resetFocusable(R.id.ivPokerRbbuttonSubtract,false);
            resetFocusable(R.id.ivPokerRbbuttonAdd,false);

            if ( etPokerRbBet != null)
            {
                etPokerRbBet.setFocusableInTouchMode(false);
                etPokerRbBet.setFocusable(false);
            }

        }else
        {
            resetFocusable(R.id.ivPokerRbbuttonSubtract,true);
            resetFocusable(R.id.ivPokerRbbuttonAdd,true);

            if ( etPokerRbBet != null)
            {
                etPokerRbBet.setFocusableInTouchMode(true);
                etPokerRbBet.setFocusable(true);
                etPokerRbBet.requestFocus();

            }
        }

    }

    /**
     * Floats a heart immediately, then sends cmd 7 with one like toward target "0"; the server's
     * updated count comes back through case 15.
     */
    public void onClickZan(View view)
    {
        if ( heart_layout != null){
            heart_layout.addFavor();
            sendZan();
        }
    }

    void sendZan(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", 7);                  //cmd
            jsonObject.put("roomid", String.valueOf(mRoomId));
            jsonObject.put("fid",String.valueOf(CustomerModel.getInstance().getOwner().mId));
            jsonObject.put("tid", "0");
            jsonObject.put("num",String.valueOf(1));
            jsonObject.put("sessionid",CustomerModel.getInstance().getOwner().mSessionId);
            CustomerModel.getInstance().getNetwork().SendMessage(jsonObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows every remote surface in the grid and hides the dock. It then requests the high stream
     * for up to the first four grid items other than the local uid.
     */
    private void switchToDefaultVideoView() {
        if (mSmallVideoViewDock != null) {
            mSmallVideoViewDock.setVisibility(View.GONE);
        }

        mGridVideoViewContainer.initViewContainer(getApplicationContext(), config().mUid, mUidsList);
        mViewType = VIEW_TYPE_DEFAULT;

        int sizeLimit = mUidsList.size();
        if (sizeLimit > 4) {
            sizeLimit = 4;
        }
        for (int i = 0; i < sizeLimit; i++) {
            int uid = mGridVideoViewContainer.getItem(i).mUid;
            if (config().mUid != uid) {
                rtcEngine().setRemoteVideoStreamType(uid, Constants.VIDEO_STREAM_HIGH);
            }
        }
    }

    /**
     * Shows only the chosen uid in the grid and puts the others in the dock. After 500 ms it
     * reassigns stream quality by view height.
     */
    private void switchToSmallVideoView(int uid) {
        HashMap<Integer, SoftReference<SurfaceView>> slice = new HashMap<>(1);
        slice.put(uid, mUidsList.get(uid));
        mGridVideoViewContainer.initViewContainer(getApplicationContext(), uid, slice);

        bindToSmallVideoView(uid);

        mViewType = VIEW_TYPE_SMALL;

        requestRemoteStreamType(mUidsList.size());
    }

    /**
     * The dock stub is inflated once and cached, because a ViewStub leaves the hierarchy after
     * inflating. The adapter is built once with stable ids, and later calls refresh it with the
     * current map and the excluded uid. The dock uses a three-column grid.
     */
    private void bindToSmallVideoView(int exceptUid) {
        if (mSmallVideoViewDock == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.small_video_view_dock);
            mSmallVideoViewDock = (RelativeLayout) stub.inflate();
        }

        RecyclerView recycler = (RecyclerView) findViewById(R.id.small_video_view_container);

        boolean create = false;

        if (mSmallVideoViewAdapter == null) {
            create = true;
            mSmallVideoViewAdapter = new SmallVideoViewAdapter(this, exceptUid, mUidsList,

                    new VideoViewEventListener() {


                        @Override
                        public void onItemDoubleClick(View v, Object item) {
                            switchToDefaultVideoView();
                        }
                    });
            mSmallVideoViewAdapter.setHasStableIds(true);
        }

        recycler.setHasFixedSize(true);

        recycler.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));

        recycler.setAdapter(mSmallVideoViewAdapter);
        recycler.setDrawingCacheEnabled(true);
        recycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

        if (!create) {
            mSmallVideoViewAdapter.notifyUiChanged(mUidsList, exceptUid, null, null);
        }

        recycler.setVisibility(View.VISIBLE);
        mSmallVideoViewDock.setVisibility(View.VISIBLE);
    }

    /**
     * The first decoded frame from a remote user triggers building its render view.
     */
    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        doRenderRemoteUi(uid);
    }

    @Override
    public void onJoinChannelSuccess(final String channel, final int uid, final int elapsed) {

    }

    /**
     * On the UI thread, creates a render surface for uid, stacks it above other surfaces, maps uid
     * to it, binds it to the engine in hidden render mode and rebuilds the current layout. In
     * single view, the uid that the dock excludes stays the large one.
     */
    private void doRenderRemoteUi(final int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SurfaceView surfaceV = RtcEngine.CreateRendererView(getApplicationContext());
                surfaceV.setZOrderOnTop(true);
                surfaceV.setZOrderMediaOverlay(true);

                mUidsList.put(uid, new SoftReference<>(surfaceV)); // add list

                rtcEngine().setupRemoteVideo(new VideoCanvas(surfaceV, VideoCanvas.RENDER_MODE_HIDDEN, uid));

                if (mViewType == VIEW_TYPE_DEFAULT) {
                    switchToDefaultVideoView();
                } else {
                    int bigBg = mSmallVideoViewAdapter.getExceptedUid();
                    switchToSmallVideoView(bigBg);
                }
            }
        });
    }

    @Override
    public void onUserOffline(int uid, int reason) {

    }

    //the tallest remote view gets the high stream, all others the low stream
    private void requestRemoteStreamType(final int currentHostCount) {
        // After 500 ms, scans the map and keeps the tallest non-local view. Each displaced or
        // shorter view is set to the low stream, and the winner gets the high stream unless its
        // uid is 0. Visiting heights 300, 200 and 400 in that order: 300 leads, 200 goes low, 400
        // displaces 300, which goes low, and 400 ends high.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HashMap<Integer, SoftReference<SurfaceView>> videos = mUidsList;

                Map.Entry<Integer, SoftReference<SurfaceView>> highest = null;
                for (Map.Entry<Integer, SoftReference<SurfaceView>> pair : videos.entrySet()) {
                    if (pair.getKey() != config().mUid && (highest == null
                            || highest.getValue().get().getHeight() < pair.getValue().get().getHeight())) {
                        if (highest != null) {
                            rtcEngine().setRemoteVideoStreamType(highest.getKey(), Constants.VIDEO_STREAM_LOW);
                        }
                        highest = pair;
                    } else if (pair.getKey() != config().mUid && highest != null
                            && highest.getValue().get().getHeight() >= pair.getValue().get().getHeight()) {
                        rtcEngine().setRemoteVideoStreamType(pair.getKey(), Constants.VIDEO_STREAM_LOW);
                    }
                }

                if (highest != null && highest.getKey() != 0) {
                    rtcEngine().setRemoteVideoStreamType(highest.getKey(), Constants.VIDEO_STREAM_HIGH);
                }
            }
        }, 500);
    }

    //card codes: optional +1000 marks a missed card, hundreds give the suit, remainder the value
    private String getCardFont(Integer card){
        // Example: 1213 drops the 1000 flag to 213, falls in the 200s and gives "13_1", while 305
        // gives "5_2". Codes of 100 or less give "0_0".
        if ( card > 1000){
            card = card - 1000;
        }

        int type=0;
        int value = 0;

        // The 400s and 200s share type 1; the 300s and 100s share type 2.
        if ( card > 400){
            type = 1;
            value = card % 400;
        }else if ( card > 300){
            type = 2;
            value = card % 300;
        }else if ( card > 200){
            type = 1;
            value = card % 200;
        }else if ( card > 100 ){
            type = 2;
            value = card % 100;
        }
        return String.format("%d_%d",value,type);
    }

    /**
     * Picks the background number from the hundreds band: 400s give "2", 300s "1", 200s "4", 100s
     * "3", and anything else "0". For example, 1305 gives "1".
     */
    private String getCardGround(Integer card){

        if ( card > 1000)
            card = card - 1000;

        int color = 0;
        if ( card > 400){
            color = 2 ;
        }else if ( card > 300 ){
            color = 1 ;
        }else if ( card > 200){
            color = 4 ;
        }else if(card > 100){
            color = 3 ;
        }

        return String.format("%d",color);
    }

    /**
     * Position in setTextColor's four-colour cycle.
     */
    int startIndex;

    /**
     * Redraws the dealt cards. The last list element goes to ivNextCard, with the miss mark shown
     * when its code was above 1000. Earlier elements are inflated into the row from the
     * second-last down, so the row runs newest to oldest. Images come from mipmap names
     * "cardground_" plus the band number and "cardfont_" plus value and type; a value of 1 uses
     * background 5 and font "1_1". Any card whose font image is not found turns ivNextCard to the
     * card back.
     */
    public void initCards(ArrayList<Integer> cards){

        LinearLayout llPokerRbCards = (LinearLayout) findViewById(R.id.llPokerRbCards);
        if (llPokerRbCards != null) {
            llPokerRbCards.removeAllViews();

            int len = cards.size();
            for (int i = len - 1;i >= 0;i--)
            {
                Integer card = cards.get(i);
                Log.d(TAG,"Card"+String.valueOf(i)+":"+card.toString());
                String font = getCardFont(card);
                String ground = getCardGround(card);

                boolean bool = false;

                if ( card > 1000)
                    bool = true;

                Log.v("card","font = "+font+"<<");
                Log.v("card","ground = "+ground+"<<");

                int groundResId,fontResId;

                if ( font.equals("1_1") || font.equals("1_2"))
                {
                    groundResId = getResources().getIdentifier("cardground_"+5, "mipmap", context.getPackageName());
                    fontResId = getResources().getIdentifier("cardfont_"+"1_1","mipmap",context.getPackageName());
                }else {
                    groundResId = getResources().getIdentifier("cardground_" + ground, "mipmap", context.getPackageName());
                    fontResId = getResources().getIdentifier("cardfont_" + font, "mipmap", context.getPackageName());
                }

                ImageView ivNextCard = (ImageView) findViewById(R.id.ivNextCard);
                if ( fontResId > 0  ){

                    if ( i == len -1)
                    {
                        if ( ivNextCard != null)
                        {
                            ivNextCard.setBackgroundResource(0);
                            ivNextCard.setImageResource(0);

                            ivNextCard.setBackgroundResource(groundResId);
                            ivNextCard.setImageResource(fontResId);
                            ivNextCard.setAdjustViewBounds(true);

                            if ( bool)
                            {
                                resetView(R.id.ivmissCard,true);
                            }else {
                                resetView(R.id.ivmissCard,false);
                            }
                        }
                    }
                    else {

                        View view = LayoutInflater.from(this).inflate(R.layout.item_card, null);
                        ImageView ivCard = (ImageView) view.findViewById(R.id.ivCard);
                        ImageView ivMisscards = (ImageView) view.findViewById(R.id.ivMisscards);

                        if ( bool )
                        {
                            ivMisscards.setVisibility(View.VISIBLE);
                        }else {
                            ivMisscards.setVisibility(View.GONE);
                        }

                        Log.v("fontResId",">>"+fontResId+"<<");
                        ivCard.setBackgroundResource(groundResId);
                        ivCard.setImageResource(fontResId);
                        ivCard.setAdjustViewBounds(true);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.leftMargin= getResources().getDimensionPixelSize(R.dimen.y5);
                        view.setLayoutParams(params);

                        llPokerRbCards.addView(view);
                    }
                }else {
                    if ( ivNextCard != null){
                        ivNextCard.setBackgroundResource(R.mipmap.icon_cardbottom);
                        ivNextCard.setImageResource(R.mipmap.icon_cardbottom);
                    }
                }
            }


            // After layout, scrolls to the left end, where the newest card in the row sits.
            final HorizontalScrollView hsvPokerRbCards = (HorizontalScrollView) findViewById(R.id.hsvPokerRbCards);
            if (hsvPokerRbCards != null) {
                hsvPokerRbCards.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hsvPokerRbCards != null) {
                            hsvPokerRbCards.fullScroll(View.FOCUS_LEFT);
                        }
                    }
                });
            }
        }
      return;

    }

    /**
     * Adds num sprites of the bitmap, each scaled by surfaceNum: 1 for up to 99 sprites and num /
     * 99 beyond, so 198 gives 2.0. speed becomes 20 - (int)surfaceNum / 50 with integer division,
     * so it stays 20 until surfaceNum reaches 50 (4950 sprites give 19). The redraw loop starts
     * only when animSnow reports exactly num sprites.
     */
    public void addSnow(Bitmap bitmap,int num){

        if ( num > 0) {
            float surfaceNum = 1;
            if (num > 99) {
                surfaceNum = (float) num / 99;
            }

            if (surfaceNum == 0)
                surfaceNum = (float) 0.1;

            for (int i = 0; i < num; i++) {
                animSnow.addRandomSnow(bitmap, surfaceNum);
            }

            speed = 20 - ((int) surfaceNum / 50);

            if (animSnow.GetSnowNum() == num) {
                mRedrawHandler.postDelayed(runnable, 10);
            }
        }
    }

    /**
     * Drives the snow redraw loop on the main thread. Each run invalidates the view and reposts
     * itself after speed milliseconds, until onDestroy or a hidden-effect broadcast removes it.
     */
    private Handler mRedrawHandler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            animSnow.invalidate();
            mRedrawHandler.postDelayed(runnable, speed);
        }
    };

    /**
     * Another redraw loop: each message invalidates the snow view and schedules the next one after
     * 100 ms. sleep drops any pending message first, so only one is ever queued.
     */
    class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            animSnow.invalidate();
            this.sleep(100);
        }
        public void sleep(long delayMillis) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }

    /**
     * Guide dialog shown in training rooms; the receiver dismisses it on CLOSE_NOVICEGUIDE_DIALOG.
     */
    NoviceGuideDialog noviceGuideDialog;

}
