/*
 * Paged grid container. The constructor reads the page size, the column count and dimension
 * resource ids from chatFaceView attributes. initView splits total into count pages and builds one
 * clickable indicator per page. InitViewPager then inflates one grid per page and passes the grids
 * to a PageAdapter. total must be set before initView runs, and initView must run before
 * InitViewPager because both depend on count. Subclasses fill each grid by overriding InitGifts.
 */
package live.alice.red.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import live.alice.red.R;
import live.alice.red.adapter.PageAdapter;

public class BasePageView extends LinearLayout{
	public  List<View> lists = new ArrayList<View>();
	private PageAdapter   pageAdapter;
	public ViewPager     viewPager;
	private int           count;
	private ImageView[]   imgs;
	private int           currentIndex;
	/**
	 * Items per page, used as the divisor in initView, so the value read from attribute index 0
	 * must be nonzero.
	 */
	int  SHOW_COUNT= 4 ;
	int lineCount = 2;
	int tabId = 0;
	public Context context;
	
	TypedArray typeArr;
	
	 /**
	  * These fields hold dimension resource ids, not pixel values, and are resolved with
	  * getDimensionPixelSize when they are used.
	  */
	 int faceW;
	 int faceH;
	 int pageViewW;
	 int pageViewH;
	 int gapH;
	 int gapV;
	 int faceLayoutId;
	 
	public int  total;
	/**
	 * This constructor skips inflation and attribute reading, which leaves context null and the
	 * view without its indicator strip or pager.
	 */
	public BasePageView(Context context) {
		super(context);
	}
	public BasePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_page_list, this, true);

		typeArr	=	context.obtainStyledAttributes(attrs,R.styleable.chatFaceView);
		SHOW_COUNT	=	typeArr.getInt(0,0);
		lineCount	=	typeArr.getInt(1,0);

		 faceW			=	typeArr.getResourceId(2,0);
		 faceH			=	typeArr.getResourceId(3,0);

		 pageViewW		=	typeArr.getResourceId(4,0);
		 pageViewH		=	typeArr.getResourceId(5,0);

		 gapH			=	typeArr.getResourceId(6,0);
		 gapV			=	typeArr.getResourceId(7,0);
		 faceLayoutId	=	typeArr.getResourceId(8,0);
		 
		typeArr.recycle();



	}


	public  void initView(int type){
		tabId	=	type;
		initView();
	}

	public  void initView(){
		LinearLayout llPage = (LinearLayout)findViewById(R.id.llPage);
		llPage.removeAllViews();

		// Ceiling division: total 10 with 4 items per page gives 2 full pages plus a remainder, so
		// count is 3.
		int temp = total % SHOW_COUNT;
		count = total/SHOW_COUNT ;
		if (temp != 0) {
			count = total/SHOW_COUNT + 1;
		}
		if(count > 0){
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			layoutParams.width =  getResources().getDimensionPixelSize(faceW);
			layoutParams.height =  getResources().getDimensionPixelSize(faceH);
			imgs = new ImageView[count];
			for(int i=0;i<count;i++){
				ImageView imageView = new ImageView(context);
				// tabId, set by initView(int), serves as each indicator's background resource.
				imageView.setBackgroundResource(tabId);
				imageView.setClickable(true);
				imageView.setTag(i);
				imageView.setEnabled(true);
				imageView.setLayoutParams(layoutParams);
				imageView.setOnClickListener(new OnClickPointListener(i));		
				llPage.addView(imageView);
				imgs[i] = imageView;
			}				

			// The first indicator starts disabled to mark page 0 as current; setcurrentPoint later
			// moves this disabled state.
			if(imgs.length != 0){
				currentIndex = 0;
				imgs[currentIndex].setEnabled(false);
			}

		}
	}

	public  void InitViewPager(){
		viewPager =  (ViewPager)findViewById(R.id.vpageList);

		int width =  getResources().getDimensionPixelSize(pageViewW);
		int height =  getResources().getDimensionPixelSize(pageViewH);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.width = width;
		params.height = height;
		viewPager.setLayoutParams(params);
		LayoutInflater mInflater = LayoutInflater.from(context); 
		lists.clear();
		for(int i=0;i<count;i++){
			View view =  mInflater.inflate(R.layout.view_grid, null);
			GridView gvGifts = (GridView)view.findViewById(R.id.myGridView);
			gvGifts.setNumColumns(lineCount);
			lists.add(view);
			// Passes each grid with its zero-based page index; the base InitGifts does nothing.
			InitGifts(gvGifts, i);
		}

		// With zero pages an empty adapter is still set, but no page-change listener is attached.
		if(lists.size() > 0){
			pageAdapter = new PageAdapter(lists);
			viewPager.setAdapter(pageAdapter);
			viewPager.setCurrentItem(0);
			viewPager.setOnPageChangeListener(new OnPageChangeListener());
		}else{
			pageAdapter = new PageAdapter(lists);
			viewPager.setAdapter(pageAdapter);

		}
	}

	/**
	 * Needs InitViewPager to have created at least one page; getChildAt returns null if the grid
	 * has no children yet.
	 */
	public  View getFirstItem(){
		GridView gridView = (GridView)lists.get(0).findViewById(R.id.myGridView);
		return gridView.getChildAt(0);
	}

	public void InitGifts(GridView gvGifts, int page){
		return;
	}



	public class  OnClickPointListener  implements View.OnClickListener{
		private int  index = 0;
		public OnClickPointListener(int index) {
			this.index = index;
		}
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}		
	}
	public class OnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {


		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// setcurrentPoint reads the old currentIndex, so it must run before currentIndex is
			// updated.
			setcurrentPoint(position);	
			currentIndex = position;
		}		
	}

	public void setPageIndex(int page){
		if(page <= count){
			if(viewPager != null){
				viewPager.setCurrentItem(page);
			}		
		}		
	}


	/**
	 * Ignores positions outside [0, count-1] and reselection of the current page; otherwise it
	 * re-enables the old indicator and disables the new one.
	 */
	private void  setcurrentPoint(int position){
		if(position <0 
				|| position > count-1
				|| currentIndex == position){
			return;
		}
		imgs[currentIndex].setEnabled(true);
		imgs[position].setEnabled(false);
	}
}
