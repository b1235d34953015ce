/*
 * Button that sets its own size, background and placement, with layout params built for either a
 * RelativeLayout or a LinearLayout parent.
 */
package live.alice.red.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import live.alice.red.AGApplication;
import live.alice.red.R;

public class CustomSizeButton extends MyFontButton { //可设置尺寸和背景的按钮
    private Context mContext;

    public CustomSizeButton(Context context) {
        super(context);
        this.mContext = context;
    }

    public CustomSizeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public void setSize(int width, int height, int resource) {
        // Centered in a RelativeLayout parent; the new params replace earlier ones, so side rules
        // and margins from the four-argument setSize are dropped.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.setBackgroundResource(0);
        this.setBackgroundResource(resource);
        this.setLayoutParams(params);
    }

    public void setSizeLinear(int width, int height, int resource) {
        // Plain width and height with no weight or gravity, for a LinearLayout parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        this.setBackgroundResource(0);
        this.setBackgroundResource(resource);
        this.setLayoutParams(params);
    }

    public void setSize(int width, int height, int resource, int num) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        // num 0 aligns right with the x30 dimension as right margin; any other value, such as 1,
        // aligns left with it as left margin.
        if (num == 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.rightMargin = AGApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.x30);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.leftMargin = AGApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.x30);
        }
        this.setBackgroundResource(resource);
        this.setLayoutParams(params);
    }
}
