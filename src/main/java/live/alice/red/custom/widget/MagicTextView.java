/*
 * Animates the view's text from a start value to a target value with a ValueAnimator, in one of
 * two modes: whole numbers with a unit suffix, or two decimals with optional grouping. withNumber
 * picks the mode and the two end values, setDuration and setOnEnd are optional, and start() runs
 * the animation. Each frame is formatted and shown. On a normal finish the exact target is shown
 * and the end listener is called. Starting again, or detaching the view, cancels the running
 * animation, and a cancelled run neither sets the final text nor calls the listener.
 */
package live.alice.red.custom.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

import live.alice.red.utils.IRiseNumber;

/**
 * TextView that counts up to a number: set the number with withNumber, optionally the duration
 * and an end listener, then start().
 */
public class MagicTextView extends TextView implements IRiseNumber {

    /**
     * Called at most once per start(), and only when that run finishes without being cancelled.
     */
    public interface EndListener {
        void onEndFinish();
    }

    /**
     * numberType selects the branch in format; each withNumber overload sets it.
     */
    private static final int TYPE_INT = 0;
    private static final int TYPE_FLOAT = 1;

    /**
     * Start of the animated range; the float overload always resets it to 0.
     */
    private float fromNumber;
    private float number;
    private int numberType = TYPE_INT;
    private boolean useCommas;
    /**
     * Appended only in the whole-number mode.
     */
    private String unit = "";
    /**
     * In milliseconds; it is read when start() builds the animator, so changes made later affect
     * only the next run.
     */
    private long duration = 1000;
    private EndListener endListener;
    /**
     * Kept so that a new start() or a detach can cancel the run in progress.
     */
    private ValueAnimator animator;

    public MagicTextView(Context context) {
        super(context);
    }

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Counts from 0 to number, shown with two decimals (and thousands separators if useCommas).
     */
    @Override
    public MagicTextView withNumber(float number, boolean useCommas) {
        this.fromNumber = 0;
        this.number = number;
        this.useCommas = useCommas;
        this.unit = "";
        this.numberType = TYPE_FLOAT;
        return this;
    }

    /**
     * Counts from start to end in whole numbers, each followed by unit.
     */
    @Override
    public MagicTextView withNumber(int start, int end, String unit) {
        this.fromNumber = start;
        this.number = end;
        // Storing "" avoids Java's string concatenation turning a null unit into the text "null".
        this.unit = unit == null ? "" : unit;
        this.numberType = TYPE_INT;
        return this;
    }

    @Override
    public MagicTextView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    @Override
    public void setOnEnd(EndListener callback) {
        this.endListener = callback;
    }

    @Override
    public void start() {
        // Cancelling fires the old run's cancel and then its end callback; its canceled flag then
        // stops it from overwriting the text or calling the listener.
        if (animator != null) {
            animator.cancel();
        }
        // Both modes animate floats; the whole-number mode truncates each frame in format.
        animator = ValueAnimator.ofFloat(fromNumber, number);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Example: in whole-number mode with unit "%", a frame value of 41.7 shows "41%";
                // in float mode with commas, 1234.5 shows "1,234.50".
                setText(format((Float) animation.getAnimatedValue()));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // One flag per listener instance, so each start() tracks only its own animator.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    return;
                }
                // Shows the exact target from number, so the final text does not depend on which
                // frames were drawn.
                setText(format(number));
                if (endListener != null) {
                    endListener.onEndFinish();
                }
            }
        });
        animator.start();
    }

    private String format(float value) {
        if (numberType == TYPE_INT) {
            // The cast truncates toward zero, so 9.99 shows as "9" and -3.7 as "-3".
            return (int) value + unit;
        }
        // A DecimalFormat built with a pattern uses the default locale's separators. "0.00" turns
        // 0.5 into "0.50", and "#,##0.00" turns 1234567 into "1,234,567.00".
        return new DecimalFormat(useCommas ? "#,##0.00" : "0.00").format(value);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops frame updates once the view leaves the window; the run counts as cancelled, so the
        // end listener is not called.
        if (animator != null) {
            animator.cancel();
        }
    }
}
