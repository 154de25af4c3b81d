package nocrop;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import co.bribetix.nocropforwhatsapp.R;

/**
 * Control del título animado
 */
public class AnimatedTitle implements Animation.AnimationListener {
    private Animation slideIn;
    private Animation slideOut;
    private ImageView image;
    private boolean visible;
    private boolean whileAnimation;
    private static final String TAG = "AnimatedTitle";
    private static final int ANIMATION_TIME = 300;
    private static final int SHOW_TIME = 2000;
    private long dismissAt;
    private Activity activity;

    // Constructor
    public AnimatedTitle(ImageView imageview, Activity activity, Context ctx) {
        this.image = imageview;
        this.activity = activity;
        slideIn = AnimationUtils.loadAnimation(ctx, R.anim.slide_in);
        slideOut = AnimationUtils.loadAnimation(ctx, R.anim.slide_out);
        slideIn.setAnimationListener(this);
        slideOut.setAnimationListener(this);
    }

    /**
     * Ejecuta la animación (slide in) con el título correspondiente a
     * @param position y tras un tiempo suficiente ejecuta una salida (slide out); con cualquier otro
     *                 valor no muestra nada y oculta el título si estaba visible
     */
    public boolean animate(int position) {
        int drawable = 0;
        switch (position) {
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
                // Long.MAX_VALUE makes every pending scheduled animation skip, so nothing
                // reappears after an unknown position.
                dismissAt = Long.MAX_VALUE;
                if (visible) image.startAnimation(slideOut);
                return false;
        }

        if (drawable != 0) {
            // Each call pushes the hide instant forward; older scheduled slide-outs then find the
            // time not yet reached and do nothing, so only the newest one hides the title.
            dismissAt = System.currentTimeMillis() + SHOW_TIME - 1;
            int timeOut = SHOW_TIME;
            image.setImageResource(drawable);
            if (!visible) {
                // A slide-out is still running, so the slide-in is delayed by one animation length
                // and the hide deadline grows by the same amount, e.g. 2000 + 300 = 2300 ms.
                if (whileAnimation) {
                    timeOut += ANIMATION_TIME;
                    programAnimation(slideIn, ANIMATION_TIME);
                } else {
                    image.startAnimation(slideIn);
                }
            }
            programAnimation(slideOut, timeOut);
        }
        return true;
    }

    /**
     * y aquí se programa la ejecución de cualquiera de las animaciones enviadas como argumento
     */
    private void programAnimation(final Animation animation, final int time){
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(time);
                } catch (InterruptedException ignored) {
                }
                // A slide-in runs unless an unknown position cancelled it; a slide-out only once
                // the hide instant has passed.
                if (animation == slideIn ? dismissAt != Long.MAX_VALUE : System.currentTimeMillis() > dismissAt) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            image.startAnimation(animation);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Cleared in onAnimationEnd; animate uses it to tell whether the image is mid-animation.
        whileAnimation = true;
        if (animation == slideIn) {
            Log.i(TAG, "onAnimationStart: slideIn");
            // Visible is set when the slide-in starts, not when it ends, so a call during the
            // slide-in does not start it again.
            image.setVisibility(View.VISIBLE);
            visible = true;
        } else if (animation == slideOut) {
            Log.i(TAG, "onAnimationStart: slideOut");
            // Cleared when the slide-out starts, so a call during it slides the title in again.
            visible = false;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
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
}
