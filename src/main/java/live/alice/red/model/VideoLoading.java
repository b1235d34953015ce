package live.alice.red.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;

public class VideoLoading extends ProgressBar {

    RotateAnimation rotateAnimation;

    public  VideoLoading(Context context){
        super(context);
    }

    public VideoLoading(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public void start(){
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
            rotateAnimation.start();
        }

    }

    public void setDuration(long durationMillis){
        if(rotateAnimation != null){
            rotateAnimation.setDuration(durationMillis);
        }
    }

    public void stop(){
        if(rotateAnimation != null){
            this.rotateAnimation.cancel();
            this.rotateAnimation = null;
            this.stop();
        }
    }
}
