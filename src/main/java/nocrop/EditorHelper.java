/*
 * Coordinates the editing of one picture for an activity. A handle method sets photoPath;
 * startModifiedImage then builds a Modified from it, and a background thread polls until loading
 * ends, redraws and notifies the listener. Each edit method checks hasLoadedImage, forwards to the
 * Modified and calls redraw, which throttles drawing with an adaptive waitTime. saveImage asks the
 * Modified for an export bitmap, writes it through MediaStore, records analytics and opens the
 * result in a viewer after an interstitial ad. The modified field and the loadedImage, savedImage
 * and saving flags are the state these calls share.
 */
package nocrop;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import co.bribetix.nocropforwhatsapp.R;
import externalservices.AdService;
import externalservices.AnalyticsApplication;
import util.OnActionResultListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class EditorHelper {

    private static final String TAG = "nocroptag";
    private static final String STORAGE_FOLDER = "no_crop";
    private static final String NOT_SAVED = "Not saved";
    private static final String NOT_PROCESSED = "Not saved";
    private static final String SAVED = "Saved";
    private static final String SAVING = "Saving";

    /**
     * A draw that takes longer than this many milliseconds resets waitTime to twice its duration;
     * a shorter draw leaves waitTime as it is.
     */
    private static final int MIN_REPAINT_TIME = 15;

    private Activity activity;
    private Context context;
    private Resources resources;

    private Modified modified;
    private EditionAnalytics editionAnalytics;

    /**
     * Smallest gap in milliseconds between two non-urgent redraws. It starts at 30 and then
     * follows the last slow draw: a 40 ms draw makes it 80, so once changed it is never below 32.
     */
    private long waitTime;
    /**
     * Start time of the last draw, which redraw compares against waitTime.
     */
    private long lastRedraw;

    /**
     * Set by startModifiedImage even when building the Modified fails, so hasLoadedImage also
     * checks the field itself.
     */
    private boolean loadedImage;
    private boolean savedImage;
    /**
     * Blocks a second saveImage while one is running; it is cleared on every exit from the save
     * path.
     */
    private boolean saving;
    private Bitmap.CompressFormat savingFormat = Bitmap.CompressFormat.JPEG;

    private String photoPath;

    public EditorHelper(Activity activity, AnalyticsApplication analytics) {
        this.activity = activity;
        this.editionAnalytics = new EditionAnalytics(analytics);
        this.context = activity.getApplicationContext();
        this.resources = context.getResources();
        this.waitTime = 30;
    }

    /**
     * A null URI returns false and leaves photoPath as it was.
     */
    public boolean handleOpensFromGallery(Uri data) {
        if (data != null) {
            photoPath = ImageUtility.getFileNameByUri(context, data);
            Log.i(TAG, "Image received: " + photoPath);
            return true;
        } else
            return false;
    }

    public void handleLoadingImage(Intent data) throws Exception {
        // The old Modified is dropped before the new path is resolved. retrivePhotoPath yields
        // null on failure, so photoPath can end up null.
        cleanMemory();
        photoPath = ImageUtility.retrivePhotoPath(data, context);
        Log.i(TAG, "Image loaded: " + photoPath);
    }

    public void startModifiedImage(Intent data, int width, int height, final OnActionResultListener listener) {
        loadedImage = true;
        savedImage = false;

        // The smaller window side is the size limit: a 1080 x 1920 window gives 1080.
        final int maxSide = Math.min(width, height);
        Log.i(TAG, "Window size: " + maxSide);

        try {
            // If construction throws, the field is not assigned. An Exception shows the
            // image-not-found toast, and an Error such as running out of memory shows the
            // image-too-big one; both toasts are posted to the UI thread.
            modified = new Modified(photoPath, data.getData(), getAllocatedBytes(), maxSide, context);
        } catch (Exception e) {
            Log.i(TAG, "Exception: Fail to load image");
            activity.runOnUiThread(() -> Toast.makeText(context, resources.getString(R.string.image_not_found), Toast.LENGTH_SHORT).show());
        } catch (Error e) {
            Log.i(TAG, "Error: Fail to load image");
            activity.runOnUiThread(() -> Toast.makeText(context, resources.getString(R.string.image_too_big), Toast.LENGTH_SHORT).show());
        }

        (new Thread(() -> {
            // Polls every 100 ms off the UI thread. After each sleep, a failed load ends the
            // thread with a toast, and neither a redraw nor a callback follows.
            if (modified != null) {
                while (!modified.isLoaded()) {
                    Log.i(TAG, "still not loaded");
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) { }
                    if (modified.imageCouldNotBeProcessed()) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(context, resources.getString(R.string.not_load), Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                }

                // An urgent redraw, so the throttle delays it instead of dropping it.
                redraw(true);

                // The listener is told only when the Modified reports itself processed, and it
                // always receives null.
                if (listener != null && modified.isProcessed())
                    listener.onActionResult(null);
            }
        })).start();
    }

    public boolean saveImage(AdService ads) throws IOException {
        // Allows one save at a time, and only for a processed image; otherwise the else branch
        // logs which condition failed and false is returned.
        if (!saving && modified != null && modified.isProcessed()) {

            saving = true;
            ProgressDialog progress = ProgressDialog.show(activity, resources.getString(R.string.saving_image), resources.getString(R.string.please_wait), true);
            progress.show();

            try {
                String rootPath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/" + STORAGE_FOLDER;

                File root = new File(rootPath);
                root.mkdir();

                File old = new File(photoPath);
                // The name is the source name up to its first dot, a marker, a number from 14 to
                // 128 and the format name: "IMG.1.jpg" becomes "IMG__nocrop_57.JPEG". A source
                // name with no dot makes substring throw, and the generic Exception branch turns
                // that into false.
                File file = new File(root, old.getName().substring(0, old.getName().indexOf('.'))
                        + "__nocrop_" + randomNumber(14, 129) + "." + savingFormat.name());

                Log.i(TAG, "File to save: " + file.getAbsolutePath());
                Log.i(TAG, "Saving image...");
                long startSavingTime = System.currentTimeMillis();

                // The export bitmap is built within the app's heap class; a null result dismisses
                // the dialog and returns false.
                Bitmap bitmap = modified.getImageToExport(getAllocatedBytes(), context);

                Log.i(TAG, "Image to export!");

                if (bitmap != null) {

                    Uri uri = saveBitmap(activity, bitmap, file);

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "image/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    progress.dismiss();

                    // Analytics are pushed only for a save that produced a bitmap, and before the
                    // ad is shown.
                    editionAnalytics.pushAnalytics(modified);
                    // The viewer starts from the ad callback, after the interstitial, whatever
                    // result the callback passes. FLAG_ACTIVITY_NEW_TASK is needed because the
                    // application context launches the viewer.
                    ads.displayInterstitial(result -> context.startActivity(intent));

                    Log.i(TAG, "Image saved in " + (System.currentTimeMillis() - startSavingTime) + "ms -> Successful!");
                    savedImage = true;
                    return true;
                }

                progress.dismiss();
                return false;
            } catch (FileNotFoundException fnfe) {
                Log.i(TAG, "FileNotFoundException -> " + fnfe.getMessage());
                try {
                    progress.dismiss();
                } catch (Exception ignored) {
                }
                throw fnfe;
            } catch (IOException ioe) {
                Log.i(TAG, "IOException -> " + ioe.getMessage());
                try {
                    progress.dismiss();
                } catch (Exception ignored) {
                }
                throw ioe;
            } catch (Exception e) {
                Log.i(TAG, "Exception default");
                try {
                    progress.dismiss();
                } catch (Exception ignored) {
                }
            } catch (Error er) {
                Log.i(TAG, "Error default");
                try {
                    progress.dismiss();
                } catch (Exception ignored) {
                }
            } finally {
                // Runs on every exit, including the rethrows, so a failed save never blocks the
                // next one.
                saving = false;
            }
        } else {
            Log.i(TAG, "Error saving the image");

            Log.i(TAG, "!saving -> " + !saving);

            if (modified == null)
                Log.i(TAG, "modified is null");
            else
                Log.i(TAG, "modified.isProcessed() -> " + modified.isProcessed());
        }
        saving = false;
        return false;
    }

    /**
     * Inserts a MediaStore image row named after the file, with a MIME type such as image/jpeg
     * taken from the format, then compresses the bitmap at quality 100 into the row's stream. A
     * false from compress becomes an IOException, and the stream is closed on every path.
     */
    private Uri saveBitmap(Activity context, Bitmap bitmap, File file) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/" + savingFormat.name().toLowerCase());
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        // The MediaStore entry goes under the Pictures directory; the file built in saveImage only
        // lends its name to the entry and the log.
        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        OutputStream fos = null;
        try {
            fos = resolver.openOutputStream(imageUri);
            if (!bitmap.compress(savingFormat, 100, fos))
                throw new IOException("The image could not be written");
            Log.i(TAG, "Image saved in " + imageUri.toString() + " -> Successful!");
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (fos != null)
                fos.close();
        }
        return imageUri;
    }


    /**
     * Draws uniformly from min up to max minus one because the cast truncates: (14, 129) gives 14
     * to 128.
     */
    int randomNumber(int min, int max) {
        return (int) (Math.random() * (max - min) + min);
    }


    /**
     * Each edit method from here on changes nothing without a loaded image and then returns false
     * or null. Otherwise a boolean result is redraw's, so true means drawImage reported success.
     */
    public boolean rotate(int degrees) {
        if (hasLoadedImage()) {
            modified.rotate(degrees);
            return redraw(true);
        }
        return false;
    }

    public boolean modifyContrast(boolean up) {
        if (hasLoadedImage()) {
            modified.setContrast(up);
            return redraw(true);
        }
        return false;
    }

    public boolean modifyBrightness(boolean up) {
        if (hasLoadedImage()) {
            modified.setBrightness(up);
            return redraw(true);
        }
        return false;
    }

    public boolean changeFrame() {
        if (hasLoadedImage()) {
            modified.changeFrame();
            return redraw(true);
        }
        return false;
    }

    /**
     * Returns the colors chosen by the Modified, or null without an image; the redraw result is
     * ignored.
     */
    public int[] recolor() {
        if (hasLoadedImage()) {
            int[] newColors = modified.recolor();
            redraw(true);
            return newColors;
        } else
            return null;
    }

    public boolean recolor(int red, int green, int blue, int saturation) {
        if (hasLoadedImage()) {
            modified.recolor(red, green, blue, saturation);
            // A non-urgent redraw: within waitTime of the last draw, nothing is drawn and false is
            // returned, though the Modified already holds the new values.
            return redraw(false);
        }
        return false;
    }

    public int getShadePercent() {
        // The fraction becomes a truncated percent, so 0.457 gives 45; without an image the result
        // is 50.
        if (hasLoadedImage())
            return (int) (modified.getShadePercent() * 100);
        return 50;
    }

    public boolean updateShade(int percent) {
        if (hasLoadedImage()) {
            // The percent becomes a fraction again, so 45 gives 0.45. A redraw happens only when
            // updateShade returns true.
            if (modified.updateShade(percent / 100f))
                return redraw(false);
        }
        return false;
    }

    public boolean onDragEvent(Point from, Point to, int width, int height) {
        if (hasLoadedImage()) {
            try {
                // Any Exception or Error from the drag is swallowed and reported as false.
                if (modified.onDragEvent(from, to, width, height))
                    return redraw(false);
            } catch (Exception ignored) { } catch (Error ignored) { }
        }
        return false;
    }

    public boolean changeText(String text, int size, Paint.Align align, int color, int colorIndex) {
        if (hasLoadedImage()) {
            modified.changeText(text, size, align, color, colorIndex);
            return redraw(true);
        }
        return false;
    }

    public boolean overviewEdition(boolean drawWithEffects) {
        if (hasLoadedImage()) {
            // Redraws only when setDrawWithEffects returns true.
            if (modified.setDrawWithEffects(drawWithEffects))
                return redraw(true);
        }
        return false;
    }

    public boolean reset() {
        if (hasLoadedImage()) {
            modified.reset();
            return redraw(true);
        }
        return false;
    }

    /**
     * Throttles drawing. Once more than waitTime has passed since the last draw, it draws and may
     * adapt waitTime. Before then, an urgent call sleeps for half of waitTime and draws without
     * adapting, while a non-urgent call draws nothing and returns false. Example: with waitTime 30
     * and the last draw 10 ms ago, an urgent call sleeps 15 ms, then draws.
     */
    private boolean redraw(boolean important) {
        long now = System.currentTimeMillis();
        if (now - lastRedraw > waitTime) {
            // Stamped before drawing, so the gap is measured between draw starts.
            lastRedraw = now;
            if (modified.drawImage(context)) {
                // Duration of this draw: 40 ms sets waitTime to 80.
                long wait = System.currentTimeMillis() - now;
                if (wait > MIN_REPAINT_TIME)
                    waitTime = wait * 2;
                return true;
            }
        } else if (important) {
            try {
                Thread.sleep(waitTime / 2);
            } catch (InterruptedException ignored) {
            }

            lastRedraw = System.currentTimeMillis();
            return modified.drawImage(context);
        }
        return false;
    }

    /**
     * Drops the Modified and requests a garbage collection, logging the memory figures in
     * megabytes; loadedImage stays as it is.
     */
    public void cleanMemory() {
        Log.i(TAG, "Cleaning memory...");
        long memoryBytes = getAllocatedBytes();
        if (modified != null)
            modified = null;
        System.gc();
        Log.i(TAG, ">>> Memory: " + memoryBytes / 1048576 + "Mb >> " + getAllocatedBytes() / 1048576 + "Mb");
    }

    private long getAllocatedBytes() {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
        // A memory class of 256 gives 268435456 bytes.
        long bytes = activityManager.getMemoryClass() * 1024 * 1024;//(numeric value)expresses in bytes how much heap space is allocated to your app
        Log.i(TAG, "Memory: " + bytes);
        return bytes;
    }

    public boolean changeBackgroundColor(int viewId) {
        // The ids follow the order of BGAvailableColors, so the index found here selects the enum
        // constant; an unknown id returns false.
        int[] ids = {R.id.bg_black, R.id.bg_white, R.id.bg_pink, R.id.bg_green, R.id.bg_blue, R.id.bg_scarlet, R.id.bg_orange};
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == viewId)
                return changeBackgroundColor(BGAvailableColors.values()[i]);
        }
        return false;
    }

    public boolean changeBackgroundColor(BGAvailableColors color) {
        if (hasLoadedImage()) {
            // Each constant selects the BG_COLORS entry at its own ordinal.
            switch (color) {
                case BLACK:
                    modified.changeBackgroundColor(Modified.BG_COLORS[0]);
                    break;
                case WHITE:
                    modified.changeBackgroundColor(Modified.BG_COLORS[1]);
                    break;
                case PINK:
                    modified.changeBackgroundColor(Modified.BG_COLORS[2]);
                    break;
                case GREEN:
                    modified.changeBackgroundColor(Modified.BG_COLORS[3]);
                    break;
                case BLUE:
                    modified.changeBackgroundColor(Modified.BG_COLORS[4]);
                    break;
                case SCARLET:
                    modified.changeBackgroundColor(Modified.BG_COLORS[5]);
                    break;
                case ORANGE:
                    modified.changeBackgroundColor(Modified.BG_COLORS[6]);
                    break;
            }
            return redraw(true);
        }
        return false;
    }

    public Modified getModified() {
        return modified;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    /**
     * cleanMemory nulls modified without clearing loadedImage, so both checks are needed.
     */
    public boolean hasLoadedImage() {
        return loadedImage && (modified != null);
    }

    public boolean hasSavedImage() {
        return savedImage;
    }

    public boolean isSaving() {
        return saving;
    }

    /**
     * The format sets the extension, MIME type and compression of later saves.
     */
    public void setSavingFormat(Bitmap.CompressFormat savingFormat) {
        this.savingFormat = savingFormat;
    }
}
