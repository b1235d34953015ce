/*
 * Builds a three-page guide: a ViewPager plus a row of dot indicators, both inflated from one
 * layout. InitViewPager is the entry point. It first calls initView so the dots exist before
 * setcurrentPoint indexes them, then creates three NewGuideView pages, the last using the video
 * layout. Swiping calls OnPageChangeListener, which moves the "current" dot, and tapping a dot
 * tells the pager to go to that page. The current dot is marked by disabling it, and currentIndex
 * tracks which dot to re-enable next.
 */
package live.alice.red.agora.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import live.alice.red.R;
import live.alice.red.adapter.NewGuideAdapter;

public class NewGuidePageView extends RelativeLayout {

    public List<NewGuideView> lists = new ArrayList<NewGuideView>();
    /**
     * Number of dots. The pages are built with a separate literal 3, so the two must match for
     * every page to get a dot.
     */
    private int count = 3;
    public int currentIndex;
    public Context context;
    private NewGuideAdapter pageAdapter;
    public ViewPager viewPager;
    private CustomImage[] buttons;

    public NewGuidePageView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_page_new_guide, this, true);
    }

    public NewGuidePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_page_new_guide, this, true);
    }

    public void initView() {
        LinearLayout llPage = (LinearLayout) findViewById(R.id.llPage);
        // Clearing first keeps repeated calls from stacking duplicate dots.
        llPage.removeAllViews();
        // One LayoutParams instance is shared by all dots: square, sized by x28, with an x10 left
        // gap.
        LayoutParams dotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dotParams.width = this.getResources().getDimensionPixelOffset(R.dimen.x28);
        dotParams.height = this.getResources().getDimensionPixelOffset(R.dimen.x28);

        dotParams.leftMargin = this.getResources().getDimensionPixelOffset(R.dimen.x10);
        int pId = 0;
        int nId = 0;
        this.buttons = new CustomImage[this.count];
        for (int i = 0; i < this.count; i++) {
            CustomImage pageButton = new CustomImage(this.context);

            // The drawables are resolved by name, and getIdentifier returns 0 if a name is
            // missing, which would leave that state with no background.
            pId = this.context.getResources().getIdentifier("banner_dot", "mipmap", this.context.getPackageName());
            nId = this.context.getResources().getIdentifier("banner_dot_current", "mipmap", this.context.getPackageName());

            pageButton.setAttribute(pId, nId);
            pageButton.setClickable(true);
            pageButton.setTag(i);
            // Every dot starts enabled, showing banner_dot. Only the current page's dot is
            // disabled, to show banner_dot_current.
            pageButton.setEnabled(true);
            pageButton.setLayoutParams(dotParams);
            pageButton.setOnClickListener(new OnClickPointListener(i));
            llPage.addView(pageButton);
            this.buttons[i] = pageButton;
        }
        // With count at 3 this always runs, resetting the selection to the first page.
        if (this.buttons.length != 0) {
            this.currentIndex = 0;
        }
    }

    public void InitViewPager() {
        initView();
        viewPager = (ViewPager) findViewById(R.id.vpageList);
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(param);
        // Clearing first keeps repeated calls from appending a second set of pages.
        lists.clear();
        int layId = 0;
        for (int i = 0; i < 3; i++) {
            NewGuideView newGuideView = new NewGuideView(context);
            if (i == 2) {
                layId = context.getResources().getIdentifier("view_new_guide_video", "layout", context.getPackageName());
                newGuideView.init(layId, i);
            } else {
                layId = context.getResources().getIdentifier("item_new_guide_img", "layout", context.getPackageName());
                newGuideView.init(layId, i);
            }
            lists.add(newGuideView);
        }

        if (lists.size() > 0) {

            pageAdapter = new NewGuideAdapter(lists);
            //绑定适配器
            viewPager.setAdapter(pageAdapter);
            //绑定监听器
            viewPager.setOnPageChangeListener(new OnPageChangeListener());
            // Selects the first page and disables its dot directly, so the indicator is correct
            // before any swipe happens.
            viewPager.setCurrentItem(currentIndex);
            setcurrentPoint(currentIndex);

        } else {
            pageAdapter = new NewGuideAdapter(lists);
            //绑定适配器
            viewPager.setAdapter(pageAdapter);

        }

    }

    private void setcurrentPoint(int pos) {
        // Positions outside 0 to count-1 are ignored, so buttons is never indexed out of range.
        if (pos < 0 || pos > count - 1)
            return;

        // currentIndex must still hold the old page here. For a swipe from 0 to 1, dot 0 is
        // re-enabled and dot 1 is disabled, and only then does onPageSelected set currentIndex to
        // 1.
        buttons[currentIndex].setEnabled(true);
        buttons[pos].setEnabled(false);
    }


    public class OnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            setcurrentPoint(position);
            // Updated after setcurrentPoint on purpose; see the order rule in setcurrentPoint.
            currentIndex = position;
        }

    }

    /**
     * Each dot gets its own listener holding its page index. The pager's page change then updates
     * the dots through onPageSelected.
     */
    public class OnClickPointListener implements OnClickListener {
        private int index = 0;

        public OnClickPointListener(int pos) {
            index = pos;
        }

        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }

    }
}
