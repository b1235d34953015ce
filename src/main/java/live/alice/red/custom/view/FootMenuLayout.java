/*
 * Plain RelativeLayout that adds no behavior; both constructors forward to the superclass, filling
 * missing arguments with null or 0.
 */
package live.alice.red.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

//自定义控件
public class FootMenuLayout extends RelativeLayout {

    public FootMenuLayout(Context context) {
        super(context, null);
    }

    public FootMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }
}
