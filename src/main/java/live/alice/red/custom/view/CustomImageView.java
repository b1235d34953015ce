/*
 * Image view that sizes and places itself inside a RelativeLayout parent, either centered or
 * against one side with a fixed margin.
 */
package live.alice.red.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import live.alice.red.AGApplication;
import live.alice.red.R;

public class CustomImageView extends ImageView {

    private Context mContext;

    public CustomImageView(Context context) {
        super(context);
        this.mContext = context;
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public void setSize(int width, int height,int resource) {
        // The new params replace any earlier ones, so rules and margins from a previous setSize
        // call do not carry over.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Clears both image and background before showing the new image, so only the given
        // resource remains.
        this.setImageResource(0);
        this.setBackgroundResource(0);
        this.setImageResource(resource);
        this.setLayoutParams(params);
    }

    public void setSize(int width, int height,int resource,int num) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        // num 0 pins the view to the right edge; any other value pins it to the left, each with
        // the x30 dimension as margin.
        if(num==0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.rightMargin = AGApplication
                    .getAppContext().getResources().getDimensionPixelOffset(R.dimen.x30);
        }else{
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.leftMargin = AGApplication
                    .getAppContext().getResources().getDimensionPixelOffset(R.dimen.x30);
        }
        this.setImageResource(resource);
        this.setLayoutParams(params);
    }
}
