/*
 * Lazily created, process-wide singleton for the current user's state. It holds profile counters,
 * room and dealer info, cart lists and their total, display settings, and references to a few
 * views and a web view shared between screens. Its fields are public and are read and written
 * directly. LoginUtils keeps mAccessToken in step with the stored preferences.
 */
package live.alice.red.utils;

import android.widget.ImageView;

import java.util.ArrayList;

import live.alice.red.custom.view.CustomWebView;
import live.alice.red.info.CartData;

public class QPlayer {
	private static QPlayer sInstance = null;

	public static QPlayer getInstance() {
		if (sInstance == null) {
			sInstance = new QPlayer();
		}

		return sInstance;
	}
	
	/**
	 * Stays empty until LoginUtils sets or reads the stored token.
	 */
	public String mAccessToken = "";
	public int mId = 0;
	public String mNickName = "";
	public int mCoins = 0;
	public int mAuctions = 0;
	public int mWon = 0;
	public int mGems = 0;

    public int mRoomType = 0;//房间的信息 0--->普通房 1--->vip房

	public boolean isAddress = true;//个人信息最下面地址栏最上面横线

	public int mDealerId = 0;
	/**
	 *荷官名称
	 * */
	public String mDealerName="";
	/**
	 *是否关注，或者是否在线  0:不在线 ,1:在线
	 * */
	public  int isFollow = 0;
	public  int mAuctionsState = 0;//0 拍卖中，1下台
	public  int currIndex = 1;
	public  boolean isRecharge=false;
	public  boolean mPokerRb = false;
	public  boolean isReload = false;
	public  int roomId = 0;//roomId=1普通房，roomId=2五星房
    public String mStreaming = "";//直播推流地址
	/**
	 * 默认地址
	 * */
	public int mAddressId = 0;
	public int isNewGuide = 0; //是否第一次新手进入play页面

	/**
	 * The three cart lists are created with the singleton and start empty.
	 */
	public ArrayList<CartData> cartList = new ArrayList<>();//购物车
	public ArrayList<CartData> cartOrderList = new ArrayList<>();//结账界面
	public ArrayList<CartData> cartOrderMon = new ArrayList<>();//结账界面
	/**
	 * Has no initialiser, so it starts at 0.0.
	 */
	public double mCartListAllMon ;//购物车总金额

	//礼包的显示与隐藏
	public ImageView ivGiftBox,ivAddressBox,ivAddresIcon;

	public int mBonus = 0 ;//红包积分
	public CustomWebView customWebView;

	public boolean isClose = false;

	public String mCashoutWin = "";

	public int mProductId = 0;
	public int mBraintreeOrderId = 0;

	public boolean isFirstSocket = true;
	public boolean isFirstClose = false;
	//自选项颜色
	public int mChoseColorId = 0;
	//弹幕颜色
	public int mDanmuColorId = 0; //默认白色
	public String mDanmuNum = "";
	public int mDanmuProgress = 0;

}
