package live.alice.red.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a fixed list of prebuilt page views; each page view is also its key object.
 */
public class PageAdapter extends PagerAdapter {
    List<View> mViews;

    public PageAdapter(List<View> views) {
        mViews = views;
    }

    /**
     * A null list (the room screen before any gift is loaded) gives no pages.
     */
    @Override
    public int getCount() {
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
