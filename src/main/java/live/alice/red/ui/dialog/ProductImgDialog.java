/*
 * Shows a product's images as swipeable pages in a full-screen dialog, with a row of indicator
 * marks beneath them. The caller builds the dialog and then calls initPage with a product id. The
 * ProductModel callback creates one ImageView per image URL and one indicator per page, and only
 * then attaches the adapter, so mImageViews, bannerViews and tips are filled before the pager asks
 * for pages. A page-change listener keeps the indicator row in step with the page shown.
 */
package live.alice.red.ui.dialog;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.callback.ProductCallback;
import live.alice.red.model.ProductModel;

public class ProductImgDialog extends BaseDialog {

    Activity mContext;
    /**
     * Indicator views, one per page, with the same indexes as mImageViews; index 0 starts
     * highlighted.
     */
    private ImageView[] tips;
    ArrayList<ImageView> bannerViews = null;
    ImageView[] mImageViews;
    LinearLayout llPokerRbTitleIcon;
    ViewPager shopViewPage;

    public ProductImgDialog(Activity context) {
        super(context, R.style.dialog_full_style, R.layout.view_product_img, true);
        this.mContext = context;
        llPokerRbTitleIcon = (LinearLayout) findViewById(R.id.llPokerRbTitleIcon);
        shopViewPage = (ViewPager) findViewById(R.id.shopViewPage);
    }

    /**
     * Requests the product by id and builds every view inside the callback; each call starts a
     * fresh bannerViews list and fresh arrays.
     */
    public void initPage(int productId) {
        bannerViews = new ArrayList<ImageView>();
        ProductModel.getInstance().data(productId, new ProductCallback() {
            @Override
            public void onData(final ProductModel.ProductData data) {
                ArrayList<String> imgArr = data.imgArr;
                int size = imgArr.size();
                mImageViews = new ImageView[size];
                int i = 0;
                for (i = 0; i < mImageViews.length; i++) {
                    ImageView imageView = new ImageView(mContext);
                    mImageViews[i] = imageView;

                    Uri uri = Uri.parse(imgArr.get(i));
                    // Both no-cache policies make each load go to the network; the spinner icon
                    // shows while loading and also when a load fails.
                    Picasso.with(AGApplication.getAppContext()).load(uri).placeholder(R.mipmap.icon_loading_spinner).error(R.mipmap.icon_loading_spinner)
                            .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).into(imageView);
                    bannerViews.add(imageView);
                }
                tips = new ImageView[bannerViews.size()];
                for (i = 0; i < bannerViews.size(); i++) {
                    ImageView imageView = new ImageView(mContext);
                    // addView below is given its own layoutParams, sized from the x40 and x4
                    // dimensions, and those take the place of these 10x10 params.
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
                    tips[i] = imageView;
                    // The first indicator is highlighted to match page 0, which setCurrentItem(0)
                    // selects below.
                    if (i == 0) {
                        tips[i].setBackgroundResource(R.mipmap.icon_indicator_click);
                    } else {
                        tips[i].setBackgroundResource(R.mipmap.bg_view_grayline);
                    }

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mContext.getResources()
                            .getDimensionPixelOffset(R.dimen.x40), mContext.getResources().getDimensionPixelOffset(R.dimen.x4));
                    if (layoutParams != null) {
                        layoutParams.leftMargin = 5;
                        layoutParams.rightMargin = 5;
                        llPokerRbTitleIcon.addView(imageView, layoutParams);
                    }
                }

                // The adapter is attached only after mImageViews is built, because getCount reads
                // its length.
                shopViewPage.setAdapter(mPagerAdapter);
                shopViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        setImageBackground(position);
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
                // 设置ViewPager的默认项
                shopViewPage.setCurrentItem(0);
            }
        });
    }

    /**
     * PagerAdapter 就是适配器，三部曲
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return mImageViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The position is reduced modulo the array length; with 3 images, position 4 gives
            // mImageViews[1]. Any exception from addView is swallowed, and the same view is
            // returned either way.
            try {
                ((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);
            } catch (Exception e) {
            }
            return mImageViews[position % mImageViews.length];
        }
    };

    /**
     * 设置选中的tip的背景 设置指示灯的选中颜色
     *
     * @param selectItems
     */
    private void setImageBackground(int selectItems) {
        // Highlights only the tip at selectItems and greys every other one; with 4 pages and
        // selectItems 2, only tips[2] is highlighted.
        for (int i = 0; i < bannerViews.size(); i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.mipmap.icon_indicator_click);
            } else {
                tips[i].setBackgroundResource(R.mipmap.bg_view_grayline);
            }
        }
    }
}
