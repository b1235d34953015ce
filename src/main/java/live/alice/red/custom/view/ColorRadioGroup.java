/*
 * Horizontal single-select row of colors. addSubView inflates one item per color name and tags
 * both the item and its check image with that name. A click stores the name in crtColor and shows
 * the chosen icon only on the check image whose tag matches. If several items are added with
 * isCheck true, all of them appear selected until the first click, and crtColor holds the last
 * one.
 */
package live.alice.red.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import live.alice.red.R;

public class ColorRadioGroup extends LinearLayout implements View.OnClickListener {
	
	LayoutInflater   							mLayoutInflater;
	LinearLayout.LayoutParams					 layoutParams;
	public List<View> lists = new ArrayList<View>();

	public String crtColor = "";
	ArrayList<ImageView> checkList = new ArrayList<ImageView>();
	Context context;
	
	public ColorRadioGroup(Context context) {
		super(context);
		this.context	=	context;
		init();
	}
	
	public ColorRadioGroup(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context	=	context;
		init();
	}
	
	void	init(){
		setOrientation(LinearLayout.HORIZONTAL);
		mLayoutInflater	=	LayoutInflater.from(context);
		// Weight 1 on the shared params spreads the items evenly across the row's width.
		layoutParams	=	new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1f);
	}
	
	public void addSubView(String colorName,boolean isCheck){
		View v	=	mLayoutInflater.inflate(R.layout.item_cart_color, null);
		
		v.setLayoutParams(layoutParams);
		
		ImageView	ivCheck	=	(ImageView) v.findViewById(R.id.ivCheck);
		if(isCheck){
			crtColor = colorName;
			ivCheck.setBackgroundResource(R.mipmap.icon_choose);
		}else{
			ivCheck.setBackgroundResource(R.mipmap.btn_choose);
		}
		
		v.setTag(colorName);
		v.setOnClickListener(this);
		
		addView(v);
		ivCheck.setTag(colorName);
		// checkList keeps the items in the order they were added, and onClick matches them by tag.
		checkList.add(ivCheck);
	}
	
	@Override
	public void onClick(View v) {
		// This listener is set only in addSubView, which tags every item with its color name.
		crtColor	= 	v.getTag().toString();

		if(checkList!=null&&checkList.size()>0){
			for(int i = 0;i<checkList.size();i++){
				// equals is called on the string, so a check image whose tag differs, or is null,
				// simply gets the unselected icon.
				if(crtColor.equals(checkList.get(i).getTag())){
					checkList.get(i).setBackgroundResource(R.mipmap.icon_choose);
				}else{
					checkList.get(i).setBackgroundResource(R.mipmap.btn_choose);
				}
			}
		}

	}

}
