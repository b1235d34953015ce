/*
 * Shows a dealer's page: the name as title, following and follower counts, a swipeable image
 * banner with a row of indicators, and a cart badge. onCreate reads dealerid and watchnum from the
 * intent, then init binds the views, takes the name from DealerModel, sets the badge from the size
 * of QPlayer.cartList and asks for the dealer's images. The image callback fills mImageViews,
 * bannerViews and tips in step, and attaches the pager adapter only after that, since the
 * adapter's count comes from mImageViews. The home button may first confirm leaving a running
 * game, closing the owner's network socket before returning to the lobby.
 */
package live.alice.red.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.callback.IDealerCallback;
import live.alice.red.custom.view.MyFontTextView;
import live.alice.red.model.CustomerModel;
import live.alice.red.model.DealerModel;
import live.alice.red.ui.dialog.CustomDialog;
import live.alice.red.utils.QPlayer;

public class DealerContentActivity extends BaseActivity implements
		View.OnClickListener {

	ViewPager dalerViewPage;
	int dealerid;
	int watchnum;
	FrameLayout ivProfileBack;
	ImageView ivProfileHome;
	TextView tvProfileTitleName;
	TextView tvFollowing;
	TextView tvFollowers;
	RelativeLayout rlProfileCart;
	MyFontTextView tvCartNum;
	LinearLayout llDealerIcon;
	/**
	 * Filled in onImageArray; getCount reads its length, so the pager adapter must not be attached
	 * before this array exists.
	 */
	ImageView[] mImageViews;
	/**
	 * One indicator per banner image, at the same index as bannerViews, so setImageBackground can
	 * use either list's size.
	 */
	private ImageView[] tips;

	@Override
	protected void initUIandEvent() {
	}

	@Override
	protected void deInitUIandEvent() {
	}

	ArrayList<ImageView> bannerViews = null;

	PagerAdapter mPagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return mImageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Pages are not removed in destroyItem, so coming back to a page adds a view that
			// already has a parent; the exception addView throws then is swallowed and the
			// existing view is returned.
			try {
				((ViewPager) container).addView(
						mImageViews[position % mImageViews.length], 0);
			} catch (Exception e) {
			}
			return mImageViews[position % mImageViews.length];
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dealer_content);
		this.addActivity(this);
		Intent intent = getIntent();
		// A missing extra gives 0 for either value.
		dealerid = intent.getIntExtra("dealerid", 0);
		watchnum = intent.getIntExtra("watchnum", 0);
		this.init();
	}

	public void init() {
		dalerViewPage = (ViewPager) findViewById(R.id.dalerViewPage);
		llDealerIcon = (LinearLayout) findViewById(R.id.llDealerIcon);
		ivProfileBack = (FrameLayout) findViewById(R.id.ivProfileBack);
		ivProfileHome = (ImageView) findViewById(R.id.ivProfileHome);
		rlProfileCart = (RelativeLayout) findViewById(R.id.rlProfileCart);
		tvProfileTitleName = (TextView) findViewById(R.id.tvProfileTitleName);
		tvFollowing = (TextView) findViewById(R.id.tvFollowing);
		tvFollowers = (TextView) findViewById(R.id.tvFollowers);
		tvCartNum = (MyFontTextView) findViewById(R.id.tvCartNum);
		DealerModel.getInstance().getDealerFollowById(dealerid);
		String dealername = DealerModel.getInstance().getDealerNameById(
				dealerid);
		tvProfileTitleName.setText(dealername);
		ivProfileBack.setOnClickListener(this);
		ivProfileHome.setOnClickListener(this);
		rlProfileCart.setOnClickListener(this);
		bannerViews = new ArrayList<ImageView>();
		// QPlayer.cartList is the list CartListActivity stores on each cart load; its size is the
		// number shown on the badge.
		int size = QPlayer.getInstance().cartList.size();
		if (size > 0) {
			resetView(R.id.rlRedCon, true);
			tvCartNum.setText(String.valueOf(size));
		} else {
			resetView(R.id.rlRedCon, false);
		}
		getDealerImgs();
	}

	void getDealerImgs() {
		DealerModel.getInstance().getDealerImages(dealerid,
				new IDealerCallback() {
					@Override
					public void onData(DealerModel.DealerData dc) {
					}

					@Override
					public void onArray(ArrayList<DealerModel.DealerData> al) {
					}

					@Override
					public void onImageArray(DealerModel.DealerImgInfo imgInfo) {
						int size = imgInfo.mImgList.size();
						mImageViews = new ImageView[size];
						for (int i = 0; i < size; i++) {
							final String img = imgInfo.mImgList.get(i);
							ImageView imageView = new ImageView(DealerContentActivity.this);
							mImageViews[i] = imageView;
							Uri imgUrl = Uri.parse(img);
							// Both policies make Picasso neither read the image from its disk
							// cache nor write it there.
							Picasso
									.with(AGApplication.getAppContext())
									.load(imgUrl)
									.networkPolicy(NetworkPolicy.NO_CACHE,
											NetworkPolicy.NO_STORE)
									.into(imageView);

							bannerViews.add(imageView);
						}
						if (tvFollowers != null && tvFollowing != null) {
							// Followers shows mDealerNumbers and following shows mCustomerNumbers
							// from the same response.
							tvFollowers
									.setText(String.valueOf(imgInfo.mDealerNumbers));
							tvFollowing
									.setText(String
											.valueOf(imgInfo.mCustomerNumbers));
						}
						tips = new ImageView[bannerViews.size()];
						for (int i = 0; i < bannerViews.size(); i++) {
							ImageView imageView = new ImageView(DealerContentActivity.this);
							imageView.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
							tips[i] = imageView;
							// The first indicator starts highlighted to match the pager opening on
							// page 0.
							if (i == 0) {
								tips[i].setBackgroundResource(R.mipmap.icon_indicator_click);
							} else {
								tips[i]
										.setBackgroundResource(R.mipmap.bg_view_grayline);
							}
							// These params, passed to addView, size each indicator by the x40 and
							// x4 dimensions with 5 px on each side.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									getResources().getDimensionPixelSize(
											R.dimen.x40), getResources()
											.getDimensionPixelSize(R.dimen.x4));
							params.leftMargin = 5;
							params.rightMargin = 5;
							llDealerIcon.addView(imageView, params);
						}
						// 设置Adapter
						dalerViewPage.setAdapter(mPagerAdapter);
						// 设置监听
						dalerViewPage
								.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
									@Override
									public void onPageScrollStateChanged(int state) {
									}

									@Override
									public void onPageScrolled(int position,
											float positionOffset, int positionOffsetPixels) {
									}

									@Override
									public void onPageSelected(int index) {
										// Keeps the highlighted indicator in step with the page
										// the user swiped to.
										setImageBackground(index);
									}
								});
						dalerViewPage.setCurrentItem(0);
					}
				});
	}

	/**
	 * Highlights only the indicator at selectItems and greys every other one.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < bannerViews.size(); i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.mipmap.icon_indicator_click);
			} else {
				tips[i].setBackgroundResource(R.mipmap.bg_view_grayline);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlProfileCart:
			// Opening the cart also closes this page.
			Intent r = new Intent(DealerContentActivity.this,
					CartListActivity.class);
			startActivity(r);
			finish();
			break;
		case R.id.ivProfileBack:
			finish();
			break;
		case R.id.ivProfileHome:
			// Outside recharge, home only closes this page; during recharge a confirm dialog
			// opens, with text chosen by whether the owner is in training room 1.
			if (QPlayer.getInstance().isRecharge) {
				String title = "";
				String msg = "";
				if (CustomerModel.getInstance().getOwner().mTrainingRoom == 1) {
					title = getString(R.string.com_fun_prompt);
					msg = getString(R.string.com_newpalyer_exit);
				} else {
					title = getString(R.string.com_shop_warning);
					msg = getString(R.string.con_exit_game_poker);
				}
				exitPokerRb(msg, title);
			} else {
				finish();
			}
			break;
		}
	}

	/**
	 * OK closes the running PokerActivity if there is one, resets mTrainingRoom to 0, closes the
	 * socket, opens the lobby and finishes this page; Cancel only dismisses the dialog.
	 */
	public void exitPokerRb(String msg, String title) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.label_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (PokerActivity.getInstance() != null) {
							PokerActivity.getInstance().finish();
						}
						CustomerModel.getInstance().getOwner().mTrainingRoom = 0;
						CustomerModel.getInstance().getNetwork().CloseSocket();
						Intent i = new Intent(DealerContentActivity.this,
								LobbyActivity.class);
						startActivity(i);
						finish();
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
}
