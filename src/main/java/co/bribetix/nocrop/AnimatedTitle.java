package co.bribetix.nocrop;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import co.bribetix.nocropforwhatsapp.R;

/**
 * Slides a title image in for a short time and back out, keeping track of whether it is shown and
 * whether an animation is running.
 */
public class AnimatedTitle implements Animation.AnimationListener {

    private static final int ANIMATION_TIME = 300;
    private static final int SHOW_TIME = 2000;
    private static final String TAG = "AnimatedTitle";

    private ImageView image;

    private boolean visible;
    private boolean whileAnimation;
    private long dismissAt;

    private Activity activity;
    private Animation slideIn;
    private Animation slideOut;

    public AnimatedTitle(ImageView image, Activity activity, Context context) {
        this.image = image;
        this.activity = activity;

        slideIn = AnimationUtils.loadAnimation(context, R.anim.slide_in);
        slideOut = AnimationUtils.loadAnimation(context, R.anim.slide_out);

        slideIn.setAnimationListener(this);
        slideOut.setAnimationListener(this);
    }

    public boolean animate(int type) {
        int drawable = 0;

        switch (type) {
            case 1:
                drawable = R.drawable.t70s;
                break;
            case 2:
                drawable = R.drawable.dark_city;
                break;
            case 3:
                drawable = R.drawable.colorful;
                break;
            case 4:
                drawable = R.drawable.professional;
                break;
            default:
                // Pushing dismissAt to the maximum makes every pending delayed slide-in and
                // slide-out skip its animation.
                dismissAt = Long.MAX_VALUE;
                if (visible)
                    image.startAnimation(slideOut);
                return false;
        }

        if (drawable != 0) {
            // The minus one lets a delayed check that wakes exactly SHOW_TIME later still see the
            // deadline as passed.
            dismissAt = System.currentTimeMillis() + SHOW_TIME - 1;
            image.setImageResource(drawable);

            int sleep = SHOW_TIME;

            if (!visible) {
                // If a slide-out is still running, the slide-in is delayed by one animation length
                // and the slide-out moves back by the same amount.
                if (whileAnimation) {
                    programAnimation(slideIn, ANIMATION_TIME);
                    sleep += ANIMATION_TIME;
                } else {
                    image.startAnimation(slideIn);
                }
            }

            // Scheduled on every call; only the newest call's deadline lets its slide-out run,
            // since earlier ones wake before it.
            programAnimation(slideOut, sleep);
        }

        return true;
    }

    /**
     * Sleeps on a background thread, then starts the animation on the UI thread: a slide-out only if
     * dismissAt has passed, so a newer animate call that moves dismissAt forward cancels it.
     */
    private void programAnimation(Animation animation, int time) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(time);
                } catch (InterruptedException e) { }
                // A slide-in runs unless an unknown type cancelled it; a slide-out only once the
                // hide instant has passed.
                if (animation == slideIn ? dismissAt != Long.MAX_VALUE : System.currentTimeMillis() > dismissAt)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            image.startAnimation(animation);
                        }
                    });
            }
        }).start();
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Set for both animations; cleared in onAnimationEnd whichever one ends.
        whileAnimation = true;
        if (animation == slideIn) {
            Log.i(TAG, "onAnimationStart: slideIn");
            // Made visible at the start so the slide-in is seen; hidden again only when a
            // slide-out ends.
            image.setVisibility(View.VISIBLE);
            visible = true;
        } else if (animation == slideOut) {
            Log.i(TAG, "onAnimationStart: slideOut");
            // Cleared when the slide-out starts, so a call during it slides the title in again.
            visible = false;
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        whileAnimation = false;
        if (animation == slideOut) {
            Log.i(TAG, "onAnimationEnd: slideOut");
            visible = false;
            image.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
