/*
 * A RelativeLayout that adds only the code and XML constructors and no behaviour of its own.
 */
package live.alice.red.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Container of the lobby's like area.
 */
public class FavourLayout extends RelativeLayout {

    public FavourLayout(Context context) {
        super(context);
    }

    public FavourLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
