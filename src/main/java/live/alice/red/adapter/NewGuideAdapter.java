/*
 * Pages through a fixed list of pre-built NewGuideView pages. instantiateItem adds the page at a
 * position to the ViewPager and returns the view itself as the page key, so isViewFromObject is an
 * identity check, and destroyItem removes it again. Positions outside the list add or remove
 * nothing.
 */
package live.alice.red.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

import live.alice.red.agora.ui.NewGuideView;

public class NewGuideAdapter extends PagerAdapter{
    List<NewGuideView> newList;
    
	public NewGuideAdapter(List<NewGuideView> list){
		newList = list;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
    public void destroyItem( View view,int position,Object object){
        if(position < newList.size()){
            ((ViewPager) view).removeView(newList.get(position));
        }
    }

    public NewGuideView getPageByPosition(int position){
        if(position < 0 || position >= newList.size())
            return null;

        return newList.get(position);
    }
	
	@Override
	public int getCount() {
		return newList.size();
	}
	@Override
	public Object instantiateItem( View view, int position) {
		 Object rval = null;
		if (position < newList.size()) {
			((ViewPager) view).addView(newList.get(position), 0);
			rval = newList.get(position);
		}

		return rval;
	}
	 

}
