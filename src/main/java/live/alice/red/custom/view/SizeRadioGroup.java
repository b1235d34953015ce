/*
 * Horizontal single-choice row of size options built from inflated item layouts. Each add call
 * appends an option tagged with its name, stores its check image and label at matching indexes,
 * and sets crtSize when the option starts checked. A click takes crtSize from the clicked row's
 * tag and repaints every option by comparing tags. It then sends the RESET_GIFT_NUM broadcast
 * through the application context.
 */
package live.alice.red.custom.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.info.BroadcastInfo;

public class SizeRadioGroup extends LinearLayout implements View.OnClickListener
{
	TextView tvSizeName;
	Context context;
	LinearLayout.LayoutParams layoutParams;
	LayoutInflater mLayoutInflater;
	public List<View> lists = new ArrayList<View>();
	/**
	 * Name of the selected option, empty until an option is added checked or clicked. If several
	 * are added checked, the last one added holds it.
	 */
	public String crtSize = "";
	ArrayList<ImageView> checkList = new ArrayList<ImageView>();
	ArrayList<TextView> checktv = new ArrayList<TextView>();
	int type = 0;
	
	public SizeRadioGroup(Context context)
	{
		super(context);
		this.context = context;
		init();
	}
	
	public SizeRadioGroup(Context context , AttributeSet attr)
	{
		super(context , attr);
		this.context = context;
		init();
	}
	
	void init()
	{
		this.setOrientation(HORIZONTAL);
		mLayoutInflater = LayoutInflater.from(context);
		// Weight 1 shares the row's spare width evenly among the options.
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

	}
	
	public void addSubView(String sizeName , boolean isCheck)
	{
		View v = mLayoutInflater.inflate(R.layout.item_cart_color, null);
		v.setLayoutParams(layoutParams);
		ImageView ivCheck = (ImageView)v.findViewById(R.id.ivCheck);
		if (isCheck)
		{
			crtSize = sizeName;
			ivCheck.setBackgroundResource(R.mipmap.icon_choose);
		}else
		{
			ivCheck.setBackgroundResource(R.mipmap.btn_choose);
		}

		// onClick reads this tag back as the selected name. The check image carries the same tag
		// so each option can be matched.
		v.setTag(sizeName);
		v.setOnClickListener(this);
		addView(v);
		ivCheck.setTag(sizeName);
		checkList.add(ivCheck);
		// This row has no name label; a detached one keeps checktv in step with checkList.
		checktv.add(new TextView(context));
	}
	
	public void addShopSubView(String sizeName , boolean isCheck)
	{
		View v = mLayoutInflater.inflate(R.layout.item_shop_size, null);
		v.setLayoutParams(layoutParams);
		tvSizeName = (TextView)v.findViewById(R.id.tvSizeName);
		// onClick reads checktv at the same index as checkList, so both lists must grow together,
		// as they do here and in addSubView.
		ImageView ivCheck = (ImageView)v.findViewById(R.id.ivCheck);
		tvSizeName.setText(sizeName);
		
		if (isCheck)
		{
			crtSize = sizeName;
			tvSizeName.setTextColor(context.getResources().getColor(R.color.white));
			ivCheck.setBackgroundResource(R.mipmap.icon_choose);
		}else
		{
			tvSizeName.setTextColor(context.getResources().getColor(R.color.black));
			ivCheck.setBackgroundResource(R.mipmap.btn_choose);
		}

		v.setTag(sizeName);
		v.setOnClickListener(this);
		addView(v);
		ivCheck.setTag(sizeName);
		tvSizeName.setTag(sizeName);
		checkList.add(ivCheck);
		checktv.add(tvSizeName);
	}

	@Override
	public void onClick(View v) 
	{
		// Matching is by name, so options added with the same name all show as checked together.
		crtSize = v.getTag().toString();
		
		// Nothing is repainted and nothing is broadcast while no option has been added.
		if (checkList == null || checkList.size() <= 0)
		{
			return;
		}
		
		for (int i = 0; i < checkList.size(); i++)
		{
			// The selected option gets the white label and the chosen image, and every other
			// option is reset to black and the unchosen image.
			if (crtSize.equals(checkList.get(i).getTag()))
			{
				checktv.get(i).setTextColor(context.getResources().getColor(R.color.white));
				checkList.get(i).setBackgroundResource(R.mipmap.icon_choose);
			}else
			{
				checktv.get(i).setTextColor(context.getResources().getColor(R.color.black));
				checkList.get(i).setBackgroundResource(R.mipmap.btn_choose);
			}
		}

		// Listeners are notified after every click, even when the option clicked was already
		// selected.
		Intent intent = new Intent(BroadcastInfo.RESET_GIFT_NUM);
		AGApplication.getAppContext().sendBroadcast(intent);
	}
}
