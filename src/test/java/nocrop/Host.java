package nocrop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import co.bribetix.nocropforwhatsapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
        // Set before setup(), which runs onCreate through onResume at once, so anything read while
        // the activity is created sees a memory class of 256.
        shadowOf(manager).setMemoryClass(256);
        return Robolectric.buildActivity(NoCropActivity.class, intent).setup().get();
    }

    /** Shares the image into the app, as a gallery's share does, and waits until it is shown. */
    static NoCropActivity share(File image) throws InterruptedException {
        NoCropActivity activity = start(new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image.getAbsoluteFile())));
        // The image shows only after the activity's threads finish, so the share waits for it
        // before returning.
        waitFor(() -> shown(activity) != null);
        return activity;
    }

    /**
     * Answers the gallery's pick with that content Uri, as the picker would; the media provider
     * gives the path of the image behind it.
     */
    static void pick(Activity activity, String path, int resultCode) throws InterruptedException {
        // Static, and set before the provider is registered: whatever Uri the app queries, it gets
        // this path back.
        Media.path = path;
        Robolectric.setupContentProvider(Media.class, "media");
        Intent picker = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The Uri's number is arbitrary, as the provider ignores the Uri it is asked about.
        shadowOf(activity).receiveResult(picker, resultCode, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        settle();
    }

    /** The media provider's part that the app uses: the DATA column of one image, and a saved image's entry. */
    public static class Media extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One row with only the DATA column, whatever projection or selection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert gets the same Uri ending in /1, so a save after pick() writes to a
            // stream registered for that Uri.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** A PNG photo in two colours, split across its shorter side: first is the top or left half. */
    static File photo(File file, int width, int height, int first, int second) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(second);
        Canvas canvas = new Canvas(bitmap);
        // Clips to the first half of the longer side: a 60×80 photo gets its left 30 columns in
        // first, an 80×60 one its top 30 rows.
        canvas.clipRect(0, 0, width < height ? width / 2 : width, width < height ? height : height / 2);
        canvas.drawColor(first);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored and the colours come back exact.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Two fingers moving on the screen, the second at that angle from the first. */
    static MotionEvent fingers(double degrees) {
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointers[1].id = 1;
        MotionEvent.PointerCoords first = new MotionEvent.PointerCoords(), second = new MotionEvent.PointerCoords();
        // The first finger sits at the origin and the second 100 pixels off at that angle; screen
        // y grows downward.
        second.x = (float) (100 * Math.cos(Math.toRadians(degrees)));
        second.y = (float) (100 * Math.sin(Math.toRadians(degrees)));
        // A lone ACTION_MOVE with both pointers down and no DOWN before it; all times are 0 and
        // both precisions 1.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, pointers, new MotionEvent.PointerCoords[]{first, second}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static Bitmap shown(Activity activity) {
        // Null until an image has been set on the canvas.
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.imagecanvas)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms and fails the test after 10 seconds. Each pass idles the main looper,
        // so work the threads posted gets to run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the redraw threads post their work, and runs it. */
    static void settle() throws InterruptedException {
        // About 200 ms in eight steps lets work posted during one sleep run on the next idle. The
        // last idle catches what came in during the final sleep.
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
        // A limit of 2 keeps any '=' inside the text, and keeps "name=" as two parts, so an empty
        // text can be typed.
        String[] parts = tap.split("=", 2);
        int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
        if (id == 0) {
            // Falls back to framework ids, such as an alert dialog's button1 and button2.
            id = activity.getResources().getIdentifier(parts[0], "id", "android");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The showing dialog is searched first; a dismissed one is skipped.
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = activity.findViewById(id);
        }
        if (parts.length == 2) {
            ((EditText) view).setText(parts[1]);
        } else if (view != null) {
            view.performClick();
        } else {
            // With no view of that id, the id is taken for an options menu item.
            shadowOf(activity).clickMenuItem(id);
        }
        settle();
    }
}
