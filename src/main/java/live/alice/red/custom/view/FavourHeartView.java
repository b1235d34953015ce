/*
 * Draws one heart bitmap from mipmap love, tinted with a random color, at the bitmap's own size,
 * and tells an optional listener each time it has drawn. Each instance decodes its own bitmap and
 * recycles it when the view leaves its window.
 */
package live.alice.red.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Log;
import android.view.View;

import java.util.Random;

import live.alice.red.R;

public class FavourHeartView extends View {

    int mWidth, mHeight;
    Paint mPaint;
    IsDrawFinishListenr isDrawFinishListener;
    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.love);

    public FavourHeartView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint();
        Log.e("devlog", "initPaint");
        mPaint.setAntiAlias(true);
        Random random = new Random();
        // nextInt(255) yields 0 to 254 per channel; SRC_ATOP paints that color over the bitmap's
        // opaque pixels only and leaves its transparent areas clear.
        int color = Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255));
        mPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        Log.e("devlog", "...");
    }

    /**
     * @param widthMeasureSpec  父控件对自己的要求
     * @param heightMeasureSpec 父控件对自己的要求
     *                          MeasureSpec.EXACTLY 具体的值 和 math_parent 对应
     *                          MeasureSpec.AT_MOST wrap_cotent 对应
     *                          MeasureSpec 0 未定
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.e("devlog", "onMeasure");
        // The size always follows the bitmap, whatever the parent asks; a 100 × 90 bitmap measures
        // 100 × 90.
        mWidth = bitmap.getWidth() ;
        mHeight = bitmap.getHeight() ;
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.e("devlog11", "w:" + w + " h:" + h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.e("devlog", "onDraw");
        super.onDraw(canvas);

        // An identity matrix draws the bitmap unscaled at the top-left corner.
        Matrix matrix = new Matrix();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, mPaint);
        }
        // Called on every draw, not only the first, with true each time.
        if(isDrawFinishListener!=null){
            isDrawFinishListener.isDrawFinish(true);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bitmap is recycled once the view leaves the window, as it may be drawn again until
        // then.
        if (bitmap!=null&&!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public void setOnDrawFinishListener(IsDrawFinishListenr isDrawFinishListener) {
        this.isDrawFinishListener = isDrawFinishListener;

    }

    /**
     * Callback set through setOnDrawFinishListener and run at the end of each onDraw.
     */
    public interface IsDrawFinishListenr {

        void isDrawFinish(boolean isDraw);
    }

}
