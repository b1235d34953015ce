/*
 * Shows gift notices as rows that slide across this layout from right to left, one inflated row
 * per gift. addAnim queues a Gift and plays it at once while isStart is true. play fills in the
 * row, takes the gift off the queue, and sets the row's height and delay from a rolling slot
 * index. Once twelve rows have started in a batch, isStart turns false and new gifts wait in
 * giftList. When a row's animation ends, the row is removed, the gate reopens and the head of the
 * queue plays.
 */
package live.alice.red.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import live.alice.red.R;

public class GiftAnim extends RelativeLayout
{
	/* 动画执行的时长 */
	long duration = 5000;
	/**
	 * Slot of the next row within a batch, from 0 to MAX_COUNT - 1. It sets both the row's height
	 * and its start delay.
	 */
	int index = 0;
	int MAX_COUNT = 12 ;
	/**
	 * Gate for addAnim: while true a new gift plays at once, otherwise it waits in giftList.
	 */
	public boolean isStart = true;
	int pointY = 100;
	int fromX;
	int startOffset = 300;
	Context context;
	ArrayList<Gift> giftList = new ArrayList<Gift>();

	public GiftAnim(Context context)
	{
		super(context);
		this.context = context;
		// One pixel value gives the start offset to the right and, negated, the end offset to the
		// left.
		fromX = context.getResources().getDimensionPixelSize(R.dimen.x750);
		pointY = context.getResources().getDimensionPixelSize(R.dimen.x80);
	}

	public GiftAnim(Context context ,AttributeSet attrs)
	{
		super(context,attrs);
		this.context = context;
		fromX = context.getResources().getDimensionPixelSize(R.dimen.x750);
		pointY = context.getResources().getDimensionPixelSize(R.dimen.x80);
	}

	/**
	 * Empties the waiting queue and reopens the gate. Rows already on screen keep animating, and
	 * index is left unchanged.
	 */
	public void clear()
	{
		giftList.clear();
		isStart = true;
	}
	
	public void addAnim(String username , String imgUrl , int num , String giftName)
	{
		Gift gift = new Gift(username, imgUrl, num, giftName);
		this.giftList.add(gift);
		// With the gate closed the gift stays in giftList and is played later from onAnimationEnd.
		if (isStart)
		{
			play(gift);
		}
	}
	
	void play(Gift gift)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.item_gift_anim, null);
		addView(view);
		view.setTag(gift);

		TextView tvUserName = (TextView)view.findViewById(R.id.tvUserName);
		ImageView ivGiftPicture = (ImageView)view.findViewById(R.id.ivGiftPicture);
		TextView tvGiftNum = (TextView)view.findViewById(R.id.tvGiftNum);
		TextView tvGiftName = (TextView)view.findViewById(R.id.tvGiftName);

		tvUserName.setText(gift.userName);
		String giftName;
		// Names longer than ten characters keep their first ten plus an ellipsis, so a
		// 14-character name shows as the first ten characters followed by "...", all inside
		// brackets.
		if (gift.giftName.length() > 10)
		{
			giftName = "["+gift.giftName.substring(0 , 10)+"...]";
		}else
		{
			giftName = "["+gift.giftName+"]";
		}

		tvGiftName.setText(giftName);
		tvGiftNum.setText("x"+gift.num);

		Picasso.with(getContext())
				.load(gift.imgUrl)
				.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
				.placeholder(R.mipmap.icon_loading_spinner)
				.into(ivGiftPicture);

		// Removing the gift here keeps it from playing twice, since onAnimationEnd plays the head
		// of giftList.
		giftList.remove(gift);
		
		// Rows are stacked and staggered by slot: at index 2 the row runs at y = 3 * pointY and
		// starts after 2 * 300 = 600 ms.
		slideView(view, fromX, -fromX, (index +1)*pointY, index*startOffset);
		index++;
		// After the twelfth row of a batch the slot wraps to 0, and the gate stays closed until
		// some row finishes.
		if (index == MAX_COUNT)
		{
			index = 0;
			isStart = false;
		}
	}
	
	/**
	 * 平移动画
	 * @param fromX   开始的x位置在一个像素为from的x位置
	 * @param toX     x轴移动到一个像素toX的位置
	 * @param fromY	     开始的y轴在一个像素为y的位置
	 */
	public void slideView(final View v , float fromX, float toX, float fromY, long startOffset) 
	{
		// Start and end y are equal, so the row moves only sideways at a fixed height.
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, fromY);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setDuration(duration);
		animation.setStartOffset(startOffset);
		
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The finished row leaves the layout, then the gate reopens and the oldest waiting
				// gift, if any, is played.
				v.clearAnimation();
				removeView(v);
				isStart = true;
				if (giftList.size() > 0)
				{
					play(giftList.get(0));
				}
			}
		});
		v.startAnimation(animation);
	}
	
	class Gift
	{
		String userName;
		String imgUrl;
		int num;
		String giftName;
		
		public Gift(String userName , String imgUrl , int num , String giftName)
		{
			this.userName = userName;
			this.imgUrl = imgUrl;
			this.num = num;
			this.giftName = giftName;
		}
	}
}
