package nocrop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import co.bribetix.nocropforwhatsapp.R;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part under Robolectric, for the start and the tests: a phone's memory class, the
 * launch or share that starts NoCropActivity, waits for its threads, and taps on its views.
 */
class Host {

    static NoCropActivity start(Intent intent) {
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setMemoryClass(256);
        return Robolectric.buildActivity(NoCropActivity.class, intent).setup().get();
    }

    /** Shares the image into the app, as a gallery's share does, and waits until it is shown. */
    static NoCropActivity share(File image) throws InterruptedException {
        NoCropActivity activity = start(new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image.getAbsoluteFile())));
        waitFor(() -> shown(activity) != null);
        return activity;
    }

    static Bitmap shown(Activity activity) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.imagecanvas)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the redraw threads post their work, and runs it. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the view of that id in the open dialog or the activity, or else selects the options
     * menu item; "name=text" types the text into that EditText instead.
     */
    static void tap(Activity activity, String tap) throws InterruptedException {
        String[] parts = tap.split("=", 2);
        int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(parts[0], "id", "android");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = activity.findViewById(id);
        }
        if (parts.length == 2) {
            ((EditText) view).setText(parts[1]);
        } else if (view != null) {
            view.performClick();
        } else {
            shadowOf(activity).clickMenuItem(id);
        }
        settle();
    }
}
