/*
 * Lists the owner's cart lines in a swipe-menu list, keeps a running money total of the checked
 * lines in QPlayer.mCartListAllMon, and lets the user edit, delete or order lines. setData asks
 * CartModel for the cart, and its callback carries check states over, rebuilds the adapter, starts
 * the countdown timer through data(), and wires the swipe menu and the select-all box. A Timer
 * posts message 1 to mHandler every second to count each line's mResultTime down, and a line
 * reaching zero or a matching broadcast triggers a reload. The select-all box and the adapter's
 * AllCheckListener use mIsFromItemtype to tell a box change made by code from one made by the
 * user.
 */
package live.alice.red.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import live.alice.red.R;
import live.alice.red.adapter.CartListAdapter;
import live.alice.red.callback.CartCallback;
import live.alice.red.common.SwipeMenu;
import live.alice.red.common.SwipeMenuCreator;
import live.alice.red.custom.view.CustomCheckBox;
import live.alice.red.custom.view.RotationLoadingView;
import live.alice.red.custom.view.SwipeMenuListView;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.info.CartData;
import live.alice.red.info.SwipeMenuItem;
import live.alice.red.model.CartModel;
import live.alice.red.model.CustomerModel;
import live.alice.red.ui.dialog.CustomDialog;
import live.alice.red.ui.dialog.EditCartDialog;
import live.alice.red.utils.QPlayer;

public class CartListActivity extends BaseActivity implements View.OnClickListener {


	SwipeMenuListView lvCartList;
	private CustomCheckBox cbSelectAll;
	private Button ivCreateOrder;
	private TextView tvTotalMon;
	private float cartMon = 0;
	/**
	 * The select-all listener sets this back to 0 after acting on 1 or 2, so each flag covers one
	 * box change only.
	 */
	public int mIsFromItemtype = 0; // 1为单项取消导致取消全选 2为单项全部选中导致全选
	private RotationLoadingView item_loading_image;

	/**
	 * Replaced by a new adapter on every successful load, so it stays null until the first cart
	 * arrives.
	 */
	CartListAdapter adapter;
	ArrayList<CartData> mCartList = new ArrayList<CartData>();
	/**
	 * One timer for the whole screen; once onDestroy cancels it, no task can be scheduled on it
	 * again.
	 */
	Timer timer = new Timer();

	/**
	 * Created on the activity's thread, so the timer thread's messages are handled there, and list
	 * changes and adapter refreshes stay off the timer thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				for (int i = 0; i < mCartList.size(); i++) {
					CartData cartData = mCartList.get(i);
					// Lines at 0 or below are skipped, so each line reloads the cart only once: a
					// line at 3 reaches 0 on the third tick and calls setData then.
					if (cartData.mResultTime > 0) {
						cartData.mResultTime--;
						if (cartData.mResultTime <= 0) {
							setData();
						}
					}
				}
				// Redrawn on every tick so the shown countdowns move even when no line expired.
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

		;
	};

	@Override
	protected void initUIandEvent() {
	}

	@Override
	protected void deInitUIandEvent() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_list);
		this.addActivity(this);
		this.registerBroadcastReceiver();

		cbSelectAll = (CustomCheckBox) findViewById(R.id.cbSelectAll);
		ivCreateOrder = (Button) findViewById(R.id.ivCreateOrder);
		tvTotalMon = (TextView) findViewById(R.id.tvTotalMon);
		lvCartList = (SwipeMenuListView) findViewById(R.id.lvCartList);
		item_loading_image = (RotationLoadingView) findViewById(R.id.item_loading_image);

		ivCreateOrder.setOnClickListener(this);
		// a new cart screen starts with nothing checked
		QPlayer.getInstance().mCartListAllMon = 0;
		// The spinner keeps turning until the first cart response stops it in onArray.
		item_loading_image.setVisibility(View.VISIBLE);
		item_loading_image.startRotationAnimation();
		setData();
	}

	/**
	 * Starts one repeating 1 s task on the timer, after 1 s, the first time the cart is not empty;
	 * later reloads keep it. It is cancelled in onDestroy.
	 */
	boolean mTimerStarted = false;
	void data() {
		if (mCartList.size() > 0 && !mTimerStarted) {
			mTimerStarted = true;
			timer.schedule(new TimerTask() {
				public void run() {
					mHandler.sendEmptyMessage(1);
				}
			}, 1000, 1000);
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// CLOSE_TIME only reloads; RESH_PRODUCT_MES also restarts the spinner and clears the
			// select-all box, with mIsFromItemtype at 0, so that box change is handled like a
			// user's.
			if (action.equals(BroadcastInfo.CLOSE_TIME)) {
				setData();
			} else if (action.equals(BroadcastInfo.RESH_PRODUCT_MES)) {
				if (item_loading_image != null)
					item_loading_image.startRotationAnimation();
				setData();
				cbSelectAll.setChecked(false);
			}
		}
	};

	private void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(BroadcastInfo.CLOSE_TIME);
		myIntentFilter.addAction(BroadcastInfo.RESH_PRODUCT_MES);
		// From API 33 the receiver is registered as not exported, so only this app's own
		// broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, myIntentFilter);
		}
	}

	/**
	 * Matches onBackPressed: a screen opened during recharge clears that flag and returns to its
	 * caller; otherwise the lobby is opened.
	 */
	public void onClickCartBack(View v) {
		if (QPlayer.getInstance().isRecharge) {
			QPlayer.getInstance().isRecharge = false;
			finish();
		} else {
			gotoMainActivity();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver was registered in onCreate, so it is dropped here; removing queued message
		// 1 stops a tick already posted from touching the adapter after destroy.
		unregisterReceiver(mBroadcastReceiver);
		if (timer != null) {
			timer.cancel();
		}
		mHandler.removeMessages(1);
	}

	@Override
	public void onBackPressed() {
		if (QPlayer.getInstance().isRecharge) {
			QPlayer.getInstance().isRecharge = false;
			finish();
		} else {
			gotoMainActivity();
		}
	}

	public void gotoMainActivity() {
		Intent intent = new Intent(CartListActivity.this, LobbyActivity.class);
		startActivity(intent);
		finish();
	}

	/***
	 * step1. 向服务器请求数据 step2. 根据服务器获取到的数据,加载到Cell上 ,
	 * 这里cell里面如果有其他按钮的,设置按钮的点击事件
	 * 
	 */
	public void setData() {
		// Only onArray acts; onResult is ignored. The received list goes into QPlayer.cartList
		// before the null check, and on null only the spinner stops and the shown list is kept.
		CartModel.getInstance().getCart(
				CustomerModel.getInstance().getOwner().mId,
				new CartCallback() {
					@Override
					public void onResult(int result) {
					}

					@Override
					public void onArray(
							final ArrayList<CartData> cd) {
						QPlayer.getInstance().cartList = cd;
						item_loading_image.stopRotationAnimation();
						// lines that were checked stay checked, as the running total counts them
						for (int i = 0; cd != null && i < cd.size(); i++)
							for (CartData old : mCartList)
								if (old.mId == cd.get(i).mId) cd.get(i).isCheck = old.isCheck;
						if (cd != null) {
							mCartList = cd;
							// The listener below gets flage from the adapter after a line's check
							// changes and mirrors it into the total text and the select-all box.
							adapter = new CartListAdapter(
									CartListActivity.this, mCartList,
									lvCartList, new AllCheckListener() {
										public void onCheckedChanged(
												boolean flage) {
											// 每选择个 计算
											if (QPlayer.getInstance().mCartListAllMon <= 0) {
												QPlayer.getInstance().mCartListAllMon = 0;
											}
											tvTotalMon.setText(String
													.format("%.2f",
															QPlayer.getInstance().mCartListAllMon));
											// If not all lines are checked while the box is on,
											// flag 1 unchecks the box and its listener recounts
											// only checked lines; if all lines are checked, flag 2
											// checks the box and its listener totals every line,
											// so the line states the adapter set are kept.
											if (flage || cbSelectAll.isChecked()) {
												if (!flage
														&& cbSelectAll
																.isChecked()) { // 取消选择
													mIsFromItemtype = 1;
													cbSelectAll
															.setChecked(false);
												} else if (flage) { // 选择
													mIsFromItemtype = 2;
													cbSelectAll
															.setChecked(true);
												}
											}

										}
									}, true);
							lvCartList.setAdapter(adapter);
							// Called after the adapter is set, because each tick of the timer it
							// may start calls adapter.notifyDataSetChanged.
							data();
							for (int i = 0; i < mCartList.size(); i++) {
								SwipeMenuCreator creator = new SwipeMenuCreator() {

									@Override
									public void create(SwipeMenu menu) {
										// View type 0 gets edit, a divider and delete; view type 1
										// gets no items from createMenu2.
										switch (menu.getViewType()) {
										case 0:
											createMenu1(menu);
											break;
										case 1:
											createMenu2(menu);
											break;
										}
									}
								};
								lvCartList.setMenuCreator(creator);
							}

							lvCartList
									.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
										@Override
										public boolean onMenuItemClick(
												int position, SwipeMenu menu,
												int index) {
											// index is the position of the tapped item in the menu
											// built by createMenu1.
											setItemClickLiner(position, index);
											return false;
										}
									});

							cbSelectAll
									.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

										@Override
										public void onCheckedChanged(
												CompoundButton buttonView,
												boolean isChecked) {
											if (mIsFromItemtype == 1) { // 从adapter中触发的取消全选
												mIsFromItemtype = 0;
												getCheckMon();
											} else if (mIsFromItemtype == 2) { // 从adapter中触发的全选
												mIsFromItemtype = 0;
												btnSelectAllList();
											} else { // 全部选择
												// A change by the user: checking totals every line,
												// unchecking zeroes the total; then every line takes
												// the box state and the list is redrawn.
												if (isChecked) {
													btnSelectAllList();
												} else {
													QPlayer.getInstance().mCartListAllMon = 0;
													tvTotalMon
															.setText(String
																	.format("%.2f",
																			0.0d));
												}

												for (CartData model : mCartList) {
													model.isCheck = isChecked;
												}

												adapter.notifyDataSetChanged();
											}

										}
									});
						}
					}
				});
	}

	/**
	 * Adds items in the order edit, a 1 dp white divider, then delete, giving indexes 0, 1 and 2,
	 * which setItemClickLiner relies on.
	 */
	private void createMenu1(SwipeMenu menu) {
		SwipeMenuItem item = new SwipeMenuItem(CartListActivity.this);
		item.setBackground(new ColorDrawable(getResources().getColor(
				R.color.gray)));
		item.setWidth(dp2px(90));
		item.setTitleSize(14);
		item.setTitleColor(Color.RED);
		item.setIcon(R.mipmap.icon_edit_cart);
		item.setTitle(getString(R.string.label_edit));
		menu.addMenuItem(item);
		item = new SwipeMenuItem(CartListActivity.this);
		item.setBackground(new ColorDrawable(getResources().getColor(
				R.color.white)));
		item.setWidth(dp2px(1));
		menu.addMenuItem(item);

		item = new SwipeMenuItem(CartListActivity.this);
		item.setBackground(new ColorDrawable(getResources().getColor(
				R.color.gray)));
		item.setWidth(dp2px(90));
		item.setTitleSize(14);
		item.setTitleColor(Color.RED);
		item.setIcon(R.mipmap.btn_delete);
		item.setTitle(getString(R.string.label_delete));
		menu.addMenuItem(item);

	}

	private void createMenu2(SwipeMenu menu) {

	}

	void setItemClickLiner(final int position, final int index) {
		final CartData model = mCartList.get(position);
		switch (index) {
		case 0:
			EditCartDialog dialog = new EditCartDialog(CartListActivity.this);
			dialog.setData(model);
			dialog.show();
			break;
		case 2:
			// Delete sends the id followed by a comma, e.g. id 17 gives "17,"; the confirm button
			// reads it from this field.
			mCartId = model.mId + ",";
			double price = (model.mPriceYuan - model.mDiscountYuan);
			if (price <= 0) {
				price = 0;
			}
			// Prices are kept in hundredths, e.g. 1250 - 250 = 1000, shown as 10.00. A discount
			// above the price counts as 0. Only a checked line is in the total.
			final double totalPrices = model.isCheck ? price / 100 : 0;
			showCustomDialog(totalPrices);

			break;
		default:
			break;
		}
	}

	public int dp2px(float dipValue) {
		float scale = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: at density 2.0, 90 dp gives 180.5, cut to 180; at 1.5, 1 dp
		// gives 2.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Sums every item regardless of isCheck, since it runs when everything is selected. Only the
	 * final sum is clamped at 0; it becomes mCartListAllMon.
	 */
	public void btnSelectAllList() {
		if (adapter != null && adapter.flage) {
			double allPrice = 0;
			for (int i = 0; i < mCartList.size(); i++) {
				CartData cartData = mCartList.get(i);
				double price = (cartData.mPriceYuan - cartData.mDiscountYuan);
				allPrice = allPrice + price;
			}
			if (allPrice <= 0) {
				allPrice = 0;
			}
			final double totalPrices = allPrice / 100;
			QPlayer.getInstance().mCartListAllMon = totalPrices;
			tvTotalMon.setText(String.format("%.2f", totalPrices));
		}
	}

	/**
	 * Sums only checked lines and clamps the running sum at 0 after each one: a checked -300 then
	 * 1000 gives 0, then 1000, so 10.00.
	 */
	public void getCheckMon() {
		if (adapter.flage) {
			double allPrice = 0;
			for (int i = 0; i < mCartList.size(); i++) {
				CartData cartData = mCartList.get(i);
				if (cartData.isCheck) {
					double price = (cartData.mPriceYuan - cartData.mDiscountYuan);
					allPrice = allPrice + price;
					if (allPrice <= 0) {
						allPrice = 0;
					}
					QPlayer.getInstance().mCartListAllMon = allPrice / 100;
				}
			}
			tvTotalMon.setText(String.format("%.2f",
					QPlayer.getInstance().mCartListAllMon));
		}
	}

	String mCartId = "";
	int result = 0;

	/**
	 * Only a result of 1 from deleteCart takes the line's share (0 when it was unchecked) off the
	 * total, reloads and closes the dialog; any other result leaves the dialog open.
	 */
	private void showCustomDialog(final double totalPrices) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(getString(R.string.com_fun_prompt));
		builder.setMessage(getString(R.string.label_del_product));
		builder.setPositiveButton(getString(R.string.con_notice_confirm),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which) {
						CartModel.getInstance().deleteCart(
								CustomerModel.getInstance().getOwner().mId,
								mCartId, new CartCallback() {
									@Override
									public void onResult(int result) {
										if (result == 1) {
											QPlayer.getInstance().mCartListAllMon = QPlayer
													.getInstance().mCartListAllMon
													- totalPrices;
											tvTotalMon.setText(String.format("%.2f",
													QPlayer.getInstance().mCartListAllMon));
											setData();
											dialog.dismiss();
										}
									}
								});
					}
				});

		builder.setNegativeButton(null, null);
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivCreateOrder:
			// Cleared first so lines from an earlier attempt are not carried over; with no checked
			// line the tap does nothing.
			QPlayer.getInstance().cartOrderMon.clear();
			for (CartData model : mCartList) {
				if (model.isCheck) {
					QPlayer.getInstance().cartOrderMon.add(model);
				}
			}
			if (QPlayer.getInstance().cartOrderMon.size() > 0) {
				// The checked lines now travel in cartOrderMon, so the total is reset before the
				// order screen opens and this one finishes.
				QPlayer.getInstance().mCartListAllMon = 0;
				Intent intent = new Intent(CartListActivity.this,
						OrderDetailsActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		}
	}

	/**
	 * Implemented in setData and handed to CartListAdapter, which calls back with flage after a
	 * line's check state changes.
	 */
	public interface AllCheckListener {
		public void onCheckedChanged(boolean flage);
	}
}
