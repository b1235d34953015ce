/*
 * Drives a DanmakuView that shows scrolling right-to-left comments. The constructor configures one
 * DanmakuContext with stroked text, up to five scroll lines and a spanned-text cache stuffer. It
 * hands that context, with an empty parser, to the view, and starts the view once it reports
 * prepared. addDanmaku pushes plain text at once at the view's current time.
 * addDanmaKuShowTextAndImage first loads an image with Picasso, and only on success builds a
 * circular icon with the message and a count, then pushes it. Such a comment therefore appears
 * only after the download and is dropped if the load fails.
 */
package live.alice.red.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.HashSet;

import live.alice.red.AGApplication;
import live.alice.red.R;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

public class TestDanmu
{
	/**
	 * The parser yields an empty collection, so the view starts with no comments and every comment
	 * shown comes from the add methods.
	 */
	public BaseDanmakuParser parser = new BaseDanmakuParser()
	{
		@Override
		protected IDanmakus parse()
		{
			return new Danmakus();
		}
	};
	private DanmakuView mDanmakuView;
	private DanmakuContext mDanmakuContext;
	private Context mContext;
	/**
	 * Picasso holds an image target only weakly, so each stays here until its image answers.
	 */
	private HashSet<Target> mTargets = new HashSet<Target>();

	public TestDanmu(Context mContext, DanmakuView mDanmakuView)
	{
		this.mContext = mContext;
		this.mDanmakuView = mDanmakuView;
		initDanmuConfig();
	}

	/**
	 * Empty hooks registered alongside the SpannedCacheStuffer: no per-comment preparation or
	 * release work is done.
	 */
	private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy()
	{
		
		@Override
		public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread)
		{
		}
		
		@Override
		public void releaseResource(BaseDanmaku danmaku)
		{
		}
	};

	private void initDanmuConfig()
	{
		// The five-line limit applies only to right-to-left scrolling comments.
		HashMap<Integer, Integer> maxLines = new HashMap<Integer, Integer>();
		maxLines.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行
		HashMap<Integer, Boolean> overlapping = new HashMap<Integer, Boolean>();
		overlapping.put(BaseDanmaku.TYPE_SCROLL_RL, true);
		overlapping.put(BaseDanmaku.TYPE_FIX_TOP, true);

		// 设置最大显示行数
		mDanmakuContext = DanmakuContext.create();
		// Stroke width 3 outlines the text, and duplicate merging is off so repeated messages each
		// show. Scrolling runs at 1.2 times the base speed.
		mDanmakuContext
				.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3)
				.setDuplicateMergingEnabled(false)
				.setScrollSpeedFactor(1.2f)
				.setCacheStuffer(new SpannedCacheStuffer(),
						mCacheStufferAdapter) // 图文混排使用SpannedCacheStuffer
				.setMaximumLines(maxLines).preventOverlapping(null); // 设置防弹幕重叠 null为允许重叠

		if (mDanmakuView != null)
		{
			mDanmakuView.setCallback(new DrawHandler.Callback()
			{
				@Override
				public void updateTimer(DanmakuTimer timer)
				{

				}

				@Override
				public void drawingFinished()
				{

				}

				@Override
				public void danmakuShown(BaseDanmaku danmaku)
				{
				}

				@Override
				public void prepared()
				{
					// Playback begins only after the view finishes preparing with the parser and
					// context given below.
					mDanmakuView.start();
				}
			});
		}

		mDanmakuView.prepare(parser, mDanmakuContext);
		mDanmakuView.showFPS(false);
		mDanmakuView.enableDanmakuDrawingCache(true);
	}

	public void addDanmaku(boolean islive, String message, int color, float mSpeed)
	{
		BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory
				.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
		// Returns without effect when the factory yields no comment or no view is attached.
		if (danmaku == null || mDanmakuView == null)
		{
			return;
		}
		danmaku.text = message;
		danmaku.padding = 5;
		danmaku.priority = 1;
		danmaku.isLive = islive;
		// Stamping the view's current time makes the comment enter now rather than at some later
		// timeline position.
		danmaku.setTime(mDanmakuView.getCurrentTime());
		// Text size scales with display density minus 0.6: at density 2.0 it is 17 * 1.4 = 23.8.
		danmaku.textSize = 17 * (parser.getDisplayer().getDensity() - 0.6f);
		danmaku.textColor = color;
		// mSpeed is applied as the factor on the comment's on-screen duration.
		danmaku.duration.setFactor(mSpeed);
		danmaku.textShadowColor = Color.TRANSPARENT;

		mDanmakuView.addDanmaku(danmaku);
	}
	
	public void addDanmaKuShowTextAndImage(String mImgUrl,
			final String msg, final int textColor, final boolean islive,
			final float speed, final int mNum)
	{
		final BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory
				.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
		if (danmaku == null)
		{
			return;
		}

		Uri uri = Uri.parse(mImgUrl);

		// NO_CACHE skips reading and NO_STORE skips writing the cache, so each call downloads the
		// image again.
		Picasso.with(AGApplication.getAppContext()).load(uri)
				.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
				.into(new Target()
				{
					{
						// The instance initializer registers the target as soon as it is created,
						// before Picasso can answer.
						mTargets.add(this);
					}

					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable)
					{
					}

					@Override
					public void onBitmapLoaded(Bitmap bitmap,
							Picasso.LoadedFrom from)
					{
						// The reference is dropped on success and on failure, so the set holds
						// only targets still waiting.
						mTargets.remove(this);
						if (bitmap != null)
						{
							// 创建圆角的Drawable
							RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory
									.create(AGApplication.getAppContext()
											.getResources(), bitmap);
							rbd.setCircular(true);
							rbd.setAntiAlias(true);
							// Circular mode with a radius of the larger side, 120 for a 120 x 80
							// bitmap, gives a round icon.
							int roundPx = Math.max(bitmap.getWidth(),
									bitmap.getHeight());
							rbd.setCornerRadius(roundPx);
							// ImageSpan draws the drawable within these bounds, here a square with
							// the x90 dimension on each side.
							rbd.setBounds(
									0,
									0,
									AGApplication.getAppContext()
											.getResources()
											.getDimensionPixelSize(R.dimen.x90),
									AGApplication.getAppContext()
											.getResources()
											.getDimensionPixelSize(R.dimen.x90));
							// The count follows the message as "x " and the number, for example "x
							// 3" when mNum is 3.
							final SpannableStringBuilder spannable = createSpannable(
									rbd, msg, "x " + mNum);

							danmaku.text = spannable;
							danmaku.padding = 5;
							danmaku.priority = 1; // 一定会显示, 一般用于本机发送的弹幕
							danmaku.isLive = islive;
							danmaku.duration.setFactor(speed);
							// The time is taken when the image arrives, so the comment enters
							// then, not when the method was called.
							danmaku.setTime(mDanmakuView.getCurrentTime());
							danmaku.textSize = 17 * (parser.getDisplayer()
									.getDensity() - 0.6f);
							danmaku.textColor = textColor;
							danmaku.textShadowColor = Color.TRANSPARENT;

							mDanmakuView.addDanmaku(danmaku);

						}
					}

					@Override
					public void onBitmapFailed(Drawable errorDrawable)
					{
						// On failure the comment is dropped and never shown.
						mTargets.remove(this);
					}
				});
	}
	
	private SpannableStringBuilder createSpannable(Drawable drawable,
			String text, String num)
	{
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				text);

		spannableStringBuilder.append(text);
		spannableStringBuilder.append(num);

		ImageSpan span = new ImageSpan(drawable);

		spannableStringBuilder.setSpan(span, text.length(),
				text.length() + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// A fully transparent background span over the whole text leaves the comment's backing
		// unpainted.
		BackgroundColorSpan colorSpan = new BackgroundColorSpan(
				Color.parseColor("#00000000"));
		spannableStringBuilder.setSpan(colorSpan, 0,
				spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spannableStringBuilder;
	}
}
