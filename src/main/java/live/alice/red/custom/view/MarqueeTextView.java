package live.alice.red.custom.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line prompt that scrolls while it is selected and its text is wider than the view.
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scrolls the text repeatLimit times (-1 = forever) once it is selected and laid out.
     */
    public void startMarquee(int repeatLimit) {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(repeatLimit);
    }

    /**
     * Same name as TextView's own stopMarquee(), which TextView calls itself (on relayout, focus
     * and selection changes), so this must keep doing TextView's work and nothing that could
     * call back into it.
     */
    public void stopMarquee() {
        super.stopMarquee();
    }
}
