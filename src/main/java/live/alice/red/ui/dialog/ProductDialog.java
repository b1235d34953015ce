/*
 * Shows a product's name, retail price, description and an image pager with one indicator strip
 * per image. The constructor only shows a spinner. initProduct asks ProductModel for the data, and
 * the callback builds everything: it fills the texts, creates one ImageView per image URL, adds
 * the matching indicators and attaches the adapter. A page change recolours the indicators through
 * setImageBackground.
 */
package live.alice.red.ui.dialog;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.callback.ProductCallback;
import live.alice.red.custom.view.RotationLoadingView;
import live.alice.red.model.ConfigModel;
import live.alice.red.model.ProductModel;

public class ProductDialog extends BaseDialog {
	ViewPager productViewPage;
	LinearLayout llPokerRbTitleIcon;
	private TextView tvProductName, tvProductPrice, tvProductIntroduce;
	/**
	 * One page view per product image, created in onData; it stays null until then, so the adapter
	 * is attached only after it is filled.
	 */
	ImageView[] mImageViews;

	int currentItem;
	ArrayList<ImageView> bannerViews = null;
	int mProductId = 0;
	public RotationLoadingView item_loading_image;
	/**
	 * Shown as the retail price; callers must set it before the data arrives, because onData
	 * formats this field rather than a value from the data.
	 */
	public double originalPrice = 0;
	/**
	 * Indicator strips, one per image, whose indexes match bannerViews.
	 */
	private ImageView[] tips;
	PagerAdapter mPagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return mImageViews.length;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// position % length maps a position to its view, and a failing addView is ignored;
			// destroyItem removes nothing, so pages stay attached to the pager.
			try {
				((ViewPager) container).addView(
						mImageViews[position % mImageViews.length], 0);
			} catch (Exception e) {

			}
			return mImageViews[position % mImageViews.length];
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

		}
	};
	private Activity mContext;

	public ProductDialog(Activity context) {
		super(context, R.style.dialog_full_style, R.layout.dialog_product_view, true);

		mContext = context;

		init();
	}

	private void init() {
		productViewPage = (ViewPager) findViewById(R.id.productViewPage);
		tvProductName = (TextView) findViewById(R.id.tvProductName);
		tvProductPrice = (TextView) findViewById(R.id.tvProductPrice);
		tvProductIntroduce = (TextView) findViewById(R.id.tvProductIntroduce);
		llPokerRbTitleIcon = (LinearLayout) findViewById(R.id.llPokerRbTitleIcon);
		item_loading_image = (RotationLoadingView) findViewById(R.id.item_loading_image);
		item_loading_image.startRotationAnimation();
		item_loading_image.setVisibility(View.VISIBLE);
	}

	/**
	 * Requests the product by id; all view setup happens in the callback.
	 */
	public void initProduct(int id) {

		ProductModel.getInstance().data(id, new ProductCallback() {
			@Override
			public void onData(ProductModel.ProductData data) {
				if (item_loading_image != null) {
					item_loading_image.stopRotationAnimation();
					item_loading_image.setVisibility(View.GONE);
				}
				TextView tvProductName = (TextView) findViewById(R.id.tvProductName);
				TextView tvProductPrice = (TextView) findViewById(R.id.tvProductPrice);
				TextView tvProductIntroduce = (TextView) findViewById(R.id.tvProductIntroduce);
				if (tvProductName != null && tvProductIntroduce != null && tvProductPrice != null) {
					tvProductName.setText(data.mName);
					// For example, 12.5 becomes 12.50 and is shown after the con_retail label and
					// the configured currency mark; String.format uses the default locale's
					// decimal separator.
					String mOrlPrice = String.format("%.2f", originalPrice);
					String mark = ConfigModel.getInstance().current.markMoney;
					tvProductPrice.setText(mContext.getString(R.string.con_retail) + mark + mOrlPrice);
					tvProductIntroduce.setText(data.mDescription);

				}
				mProductId = data.mId;
				bannerViews = new ArrayList<>();
				int size = data.imgArr.size();
				// An empty imgArr gives zero pages and no indicators.
				mImageViews = new ImageView[size];
				for (int i = 0; i < size; i++) {
					ImageView imageView = new ImageView(mContext);
					mImageViews[i] = imageView;
					Uri uri = Uri.parse(data.imgArr.get(i));
					Picasso.with(AGApplication.getAppContext())
							.load(uri)
							.placeholder(R.mipmap.icon_loading_spinner)
							.error(R.mipmap.icon_loading_spinner)
							.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
							.into(imageView);
					bannerViews.add(imageView);
				}

				tips = new ImageView[bannerViews.size()];
				for (int i = 0; i < bannerViews.size(); i++) {
					ImageView imageView = new ImageView(mContext);
					imageView.setLayoutParams(new LinearLayout.LayoutParams(mContext.getResources().getDimensionPixelOffset(R.dimen.x40), mContext.getResources().getDimensionPixelOffset(R.dimen.x4)));
					tips[i] = imageView;
					// The first indicator starts highlighted to match setCurrentItem(0) below.
					if (i == 0) {
						tips[i].setBackgroundResource(R.mipmap.icon_indicator_click);
					} else {
						tips[i].setBackgroundResource(R.mipmap.bg_view_grayline);
					}
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mContext.getResources().getDimensionPixelOffset(R.dimen.x40), mContext.getResources().getDimensionPixelOffset(R.dimen.x4));
					layoutParams.leftMargin = 5;
					layoutParams.rightMargin = 5;
					// Indicators are appended without clearing llPokerRbTitleIcon, so a second
					// initProduct call adds another set; the margins of 5 are in pixels.
					llPokerRbTitleIcon.addView(imageView, layoutParams);
				}
				productViewPage.setAdapter(mPagerAdapter);
				productViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {
						setImageBackground(position);

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
				productViewPage.setCurrentItem(0);
			}
		});
	}

	/**
	 * Highlights the indicator at selectItems and greys every other one; onPageSelected calls this
	 * with the new page position.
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
}
