/*
 * A VideoView with only a code constructor and an XML constructor; it adds no behaviour.
 */
package live.alice.red.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideo extends VideoView {

    public CustomVideo(Context context) {
        super(context);
    }

    public CustomVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
