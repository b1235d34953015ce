package live.alice.red.custom.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

import live.alice.red.R;

/**
 * Like animation: every addFavor sends a heart of random colour from the bottom centre up through
 * the layout, drifting sideways and fading out; the heart is removed at the end.
 * (FavourHeartView is not used.)
 */
public class HeartLayout extends RelativeLayout {

    private static final long DURATION = 2500;
    private Random random = new Random();

    public HeartLayout(Context context) {
        super(context);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFavor() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.mipmap.love);
        // Same tint as FavourHeartView: a random colour painted only where the heart is opaque.
        int color = Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255));
        heart.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(heart, lp);

        heart.setScaleX(0.4f);
        heart.setScaleY(0.4f);
        float drift = (random.nextFloat() - 0.5f) * getWidth() * 0.6f;
        heart.animate()
                .translationY(-getHeight() * 0.8f)
                .translationX(drift)
                .scaleX(1f)
                .scaleY(1f)
                .alpha(0f)
                .setDuration(DURATION)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(heart);
                    }
                });
    }
}
