/*
 * ProgressBar that the start call makes visible and spins endlessly around its centre, one turn
 * per 600 ms at a steady pace. The stop call cancels the spin and hides the view.
 */
package live.alice.red.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;

/**
 * Loading spinner: shown and rotating between startRotationAnimation and stopRotationAnimation,
 * hidden after the stop (several screens only call stop when their data arrives).
 */
public class RotationLoadingView extends ProgressBar {

    RotateAnimation rotateAnimation;

    public RotationLoadingView(Context context){
        super(context);
    }

    public RotationLoadingView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public void startRotationAnimation(){
        setVisibility(VISIBLE);
        // A running animation is not replaced, so repeated start calls keep the current spin
        // going.
        if(rotateAnimation == null){
            rotateAnimation = new RotateAnimation(0.0f, 359.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(600);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            LinearInterpolator lin = new LinearInterpolator();
            rotateAnimation.setInterpolator(lin);
            startAnimation(rotateAnimation);
        }

    }

    public void stopRotationAnimation(){
        // Clearing the animation to null lets the next start build and run a new one. The view is
        // hidden even when no spin was running.
        if(rotateAnimation != null){
            rotateAnimation.cancel();
            rotateAnimation = null;
            clearAnimation();
        }
        setVisibility(GONE);
    }
}
