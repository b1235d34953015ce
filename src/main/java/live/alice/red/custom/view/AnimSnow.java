/*
 * Animates falling bitmaps. Callers set the view size with setSize or SetView, then add sprites
 * with addRandomSnow, which places them at or above the top edge. On each onDraw pass every sprite
 * moves down 40 pixels, only the sprites below the top edge are drawn, and sprites that have gone
 * well past the bottom are removed. Nothing here calls invalidate, so the caller must keep
 * triggering redraws for the sprites to move.
 */
package live.alice.red.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

import live.alice.red.R;

public class AnimSnow extends View {
	private static final Random RNG = new Random();
	private final Paint mPaint;
	private ArrayList<Snow> snows;
	int view_height = 0;
	int view_width = 0;
	private int mMinSize = 60;
	private int mMaxSize = 100;
	public AnimSnow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		snows = new ArrayList<Snow>();

		mMinSize = context.getResources().getDimensionPixelSize(R.dimen.x60);
		mMaxSize = context.getResources().getDimensionPixelSize(R.dimen.x100);
	}
	public AnimSnow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint();
		snows = new ArrayList<Snow>();

		mMinSize = context.getResources().getDimensionPixelSize(R.dimen.x60);
		mMaxSize = context.getResources().getDimensionPixelSize(R.dimen.x100);
	}
	public void SetView(int height,int width){
		view_height	= height;
		view_width	= width;
	}
	public void setSize(int height,int width){
		view_height = height;
		view_width = width;
	}
	public int GetSnowNum(){
		return snows.size();
	}
	public void clear() {
		snows.clear();
	}
	/**
	 * Chooses x in [0, view_width-200) and y in (-(view_height*h), 0]; for example, height 1000
	 * with h 0.5 gives y in (-500, 0]. Width must exceed 200, view_height*h must be at least 1,
	 * and mMaxSize must exceed mMinSize, or nextInt throws.
	 */
	public void addRandomSnow(Bitmap bmp, float h) {
		Snow c = new Snow(RNG.nextInt(view_width-200),
				-RNG.nextInt((int)(view_height*h)), bmp);
		c.width = c.height = new Random().nextInt(mMaxSize - mMinSize)
				+ mMinSize;
		snows.add(c);
	}
	/**
	 * Overwrites the stored size range, so later calls to the float overload also use these sizes;
	 * x spans the full width and y reaches up to one view height above the top.
	 */
	public void addRandomSnow(Bitmap bmp,int minSize,int maxSize) {
		mMinSize = minSize;
		mMaxSize = maxSize;
		Snow c = new Snow(RNG.nextInt(view_width),
				-RNG.nextInt(view_height), bmp);
		c.width = c.height = new Random().nextInt(mMaxSize - mMinSize)
				+ mMinSize;
		snows.add(c);
	}
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Rect rect = new Rect();
		float v = 0;
		for (int i = 0; i < snows.size(); i++) {
			Snow snow = snows.get(i);
			if (snow == null) {
				continue;
			}
			// Removes a sprite once it is 200 pixels below the bottom, and steps i back so the
			// element that shifts into slot i is not skipped.
			if (snow.y >= view_height+200) {
				snows.remove(i);
				i--;
				continue;
			}

			v = 40;
			snow.y = (int) (snow.y + v);
			if (RNG.nextBoolean()) {
				v = RNG.nextInt(3);
			}

			// Only sprites below the top edge are drawn, and each bitmap is scaled into its square
			// rect.
			if (snow.y > 0) {
				rect.left = snow.x;
				rect.top = snow.y;
				rect.right = rect.left + snow.width;
				rect.bottom = rect.top + snow.height;
				canvas.drawBitmap(snow.bitmap, null, rect, mPaint);
			}
		}
	}
	private class Snow {
		public int x = 0;
		public int y = 0;
		public int width;
		public int height;
		public Bitmap bitmap;

		public Snow(int x, int y, Bitmap bmp) {
			this.x = x;
			this.y = y;
			bitmap = bmp;
		}
		@Override
		public String toString() {
			return "Coordinate: [" + x + "," + y + "]";
		}
	}
}
