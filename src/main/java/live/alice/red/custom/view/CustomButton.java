/*
 * Button that swaps its background among three drawables read from the customButton attributes:
 * one while pressed, one in the normal state and one when disabled. Touches switch between pressed
 * and normal, setEnabled picks normal or disabled, and setClickGapTime blocks clicks for a while
 * and restores them through a main-thread Handler.
 */
package live.alice.red.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import live.alice.red.R;

/**
 * 自定义按钮，按下、常态、禁用时切换背景
 */
public class CustomButton extends MyFontButton {
    /**
     * Resource ids from customButton attribute indexes 0, 1 and 2; they stay 0 with the
     * one-argument constructor, and setBackgroundResource(0) then clears the background.
     */
    int pressedId,normalId,enabledId;
    TypedArray typeArr;
    private Handler timeHandler = new Handler();

    public CustomButton(Context context){
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        typeArr = context.obtainStyledAttributes(attrs, R.styleable.customButton);
        pressedId = typeArr.getResourceId(0,0);
        normalId = typeArr.getResourceId(1, 0);
        enabledId = typeArr.getResourceId(2, 0);
        typeArr.recycle();
    }

    public CustomButton(Context context, AttributeSet att, int defStyle) {
        super(context,att,defStyle);
        typeArr = context.obtainStyledAttributes(att, R.styleable.customButton);
        pressedId = typeArr.getResourceId(0,0);
        normalId = typeArr.getResourceId(1, 0);
        enabledId = typeArr.getResourceId(2, 0);
        typeArr.recycle();
    }
    //在指定时间内禁止再次点击
    public void setClickGapTime(int millisecond){
        setClickable(false);
        timeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clicks made during the delay are ignored. Calling again before it runs queues a
                // second restore, and the earlier one ends the gap first.
                timeHandler.removeCallbacks(this);
                setClickable(true);
            }
        },millisecond);
    }

    public void setEnabled(boolean _enabled){
        super.setEnabled(_enabled);
        if(_enabled) this.setBackgroundResource(normalId);
        else this.setBackgroundResource(enabledId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each draw installs a new touch listener in place of the last; returning false leaves the
        // event to the button, so clicks still fire.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    v.setBackgroundResource(pressedId);
                } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundResource(normalId);
                }
                return false;
            }
        });

    }
}
