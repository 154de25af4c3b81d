/*
 * Loads a photo from a URL, a content URI or a file at a size its memory budget allows, and
 * renders it with a colour matrix, contrast, brightness, rotation and an optional label. The
 * result is either the picture alone or the picture centred on a square over a plain or blurred
 * background. Importing sets original, a URL through a background download, and calculateBorders
 * then derives the square, the offsets and the blur rectangles that drawImage reads; it runs again
 * whenever original or the frame changes. Effect, shade, frame and text calls only update state.
 * drawImage(Context) refreshes the preview from that state, and getImageToExport reimports,
 * renders at a larger size and then restores the preview.
 */
package co.bribetix.nocrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.Random;

import nocrop.ImageUtility;

public class Modified {

    /**
     * Width of the background alpha range: MIN_DRK 150 plus 105 gives MAX_DRK 255, so updateShade
     * maps a fraction from 0 to 1 onto alpha 150 to 255.
     */
    private static final float DRK_GAP = 105;
    /**
     * Indices cycled by changeFrame; their order differs from the blurredType values they select,
     * so FRAME_EMPTY is 2 and FRAME_COLOR is 3.
     */
    public static final int FRAME_BLURRED_CLASSIC = 0;
    public static final int FRAME_BLURRED_FILL = 1;
    public static final int FRAME_COLOR = 3;
    public static final int FRAME_EMPTY = 2;
    private static final int MAX_DRK = 255;
    private static final int MAX_SHADE = 220;
    private static final int MIN_DRK = 150;
    private static final int MIN_SAVE_PERCENT = 20;
    private static final int MIN_SHADE = 100;
    private static final int NUMBER_OF_FRAMES = 4;
    /**
     * MIN_SHADE 100 plus this 120 gives MAX_SHADE 220, the range of blurredShade for both dragging
     * and updateShade.
     */
    private static final float SHADE_GAP = 120;
    private static final String TAG = "nocroptag";
    /**
     * Each row is red, green, blue and saturation, with 50 as neutral, then a signed count of
     * contrast steps and a brightness multiple of 15; row 0 is the neutral preset, which turns the
     * filter off.
     */
    private static final int[][] EFFECTS = {
            {50, 50, 50, 50, 0, 0},
            {53, 50, 45, 30, 0, 0},
            {50, 50, 50, 3, 1, -1},
            {48, 50, 49, 65, -1, 1},
            {51, 49, 45, 46, 0, 0}
    };
    /**
     * Each row is alpha, red, green, blue and the row's own index, which changeBackgroundColor
     * stores as bgcolorIndex.
     */
    public static final int[][] BG_COLORS = {
            {255, 0, 0, 0, 0},
            {255, 255, 255, 255, 1},
            {255, 255, 216, 248, 2},
            {255, 51, 204, 126, 3},
            {255, 16, 228, 255, 4},
            {255, 247, 51, 51, 5},
            {255, 255, 153, 51, 6},
    };
    /**
     * Degrees, accumulated by rotate and kept between -359 and 359.
     */
    private int angle;
    private int bgcolorIndex;
    /**
     * Where the stretched blurred copy lands for blurredType 2; it extends past the square on two
     * opposite sides.
     */
    private Rect blurDst;
    private Rect blurSrc;
    /**
     * Index of the current EFFECTS preset: 0 when the colour is neutral, and EFFECTS.length when a
     * custom mix is set.
     */
    private int colorFilter;
    private int frameType;
    private int height;
    /**
     * Set while a render runs, so that drawImage(Context) declines to start another.
     */
    private boolean isDrawing;
    private boolean isLoaded;
    private boolean isProcessed;
    private int labelColorIndex;
    /**
     * Background alpha when the current drag began; drag offsets are added to it.
     */
    private int lastDarkener;
    /**
     * Side in pixels derived by getBestSize from a memory budget, always a multiple of 100.
     */
    private int maxSize;
    private Bitmap original;
    /**
     * region1 and region2 are source strips of the picture, and region1 and region3 their targets
     * in the square; they are used only for blurredType 1.
     */
    private Rect region1;
    private Rect region2;
    private Rect region3;
    /**
     * Side of the square canvas, which is the picture's longer side.
     */
    private int size;
    /**
     * Offsets that centre the picture in the square; at most one of the two is non-zero.
     */
    private int startX;
    private int startY;
    private String textLabel;
    private int textLabelSize;
    private Bitmap toShow;
    private int width;
    private final int MIN_SIZE = 600;
    private PredefinedPaint paint;
    private PredefinedPaint textPaint;
    private Point dragPoint;
    private String photoPath;
    private Uri photoUri;
    /**
     * The full downloaded bitmap, kept so that later imports resize it instead of downloading
     * again.
     */
    private Bitmap downloaded;
    /**
     * 0 for no blurred background, 1 for blurred bands beside the picture, 2 for a blurred copy
     * filling the square.
     */
    private int blurredType;
    private boolean hasFrame;
    /**
     * Alpha of the blurred layer, between MIN_SHADE and MAX_SHADE.
     */
    private int blurredShade;
    /**
     * The value of blurredShade when the current drag began.
     */
    private int lastBlurredShade;
    private int blurredRadius;
    private boolean drawWithEffects;
    private float contrast;
    private float brightness;
    /**
     * Set by any failed import, including one inside the download listener.
     */
    private boolean hasErrors;


    /**
     * Retries the import with 100%, 90% ... 20% of the given memory budget and stops at the first
     * size that yields a bitmap or starts a download; an exception or error is rethrown at once
     * rather than retried. The import side is imageSize, or the budget's side where that is smaller.
     */
    public Modified(String photoPath, Uri imageUri, long availableBytes, final int imageSize,
            Context context) throws Exception{

        paint = new PredefinedPaint(context);
        textPaint = new PredefinedPaint(context);
        textPaint.setColor(Color.WHITE);
        dragPoint = new Point();
        this.photoPath = photoPath;
        photoUri = imageUri;
        blurredType = 1;
        hasFrame = true;
        blurredShade = 170;
        lastBlurredShade = blurredShade;
        blurredRadius = 16;
        drawWithEffects = true;
        contrast = 1;
        brightness = 0;
        // Starts from the neutral preset: colorFilter 0, contrast 1, brightness 0 and identity
        // scales in the colour matrix.
        recolor(EFFECTS[0]);
        // Picks a random background row: nextInt gives 0 to 25431, and the remainder by the 7 rows
        // selects one of them.
        changeBackgroundColor(BG_COLORS[new Random().nextInt(25432) %
                BG_COLORS.length]);

        // Import image
        final int RANGE = 10;
        for (int i = 100; i > RANGE; i -= RANGE) {
            try {
                long availableMemory = (long) (availableBytes * (i / 100.0));
                // Below MIN_SIZE this throws OutOfMemoryError, which the catch below rethrows, so
                // the loop ends at the first budget too small for 600 pixels.
                getBestSize(availableMemory, false);
                importImage(context, Math.min(imageSize, maxSize));
                // A URL source counts as done with original still null, because the download
                // listener fills it in later.
                if (original == null && !photoPath.contains("http")) {
                    Log.i(TAG, i + "% fail");
                    System.gc();
                } else {
                    Log.i(TAG, "Image imported at " + i + "% size");
                    break;
                }
            } catch (Exception e) {
                hasErrors = true;
                Log.i(TAG, "Exception: " + e.getMessage());
                throw e;
            } catch (Error e) {
                hasErrors = true;
                Log.i(TAG, "Error: " + e.getMessage());
                throw e;
            }
        }
    }

    /**
     * A path containing "http" is loaded asynchronously, so original, its borders and isLoaded are
     * set later by the listener; the download is kept, so that an export resizes it again at once.
     */
    private void importImage(Context context, final int importSize) throws Exception, Error {

        if (photoPath == null) {
            hasErrors = true;
            Log.i(TAG, "Image path is null");
            throw new Exception("Image path not found.");
        }
        // Only the first import of a URL downloads; once downloaded is set, the other branch
        // resizes it synchronously.
        if (photoPath.contains("http") && downloaded == null) {
            Log.i(TAG, "Downloading image");
            DownloadImage image = new DownloadImage();
            image.setOnPostExecuteListener(new DownloadImage.OnPostExecuteListener() {

                @Override
                public void onFinishJob() {
                    Log.i(TAG, "finish download");
                    try {
                        // The assignment keeps the full-size download in downloaded, while
                        // original gets the resized copy.
                        original = ImageUtility
                                .resizeBitmap(downloaded = image.getBitmap(), importSize);
                        if (original == null) {
                            hasErrors = true;
                            return;
                        }
                    }
                    catch (Exception e) {
                        hasErrors = true;
                        return;
                    }
                    Log.i(TAG, "finish resize");
                    // Borders must follow the new original, since drawImage reads the width,
                    // height and offsets from them.
                    calculateBorders();
                    isLoaded = true;
                    Log.i(TAG, "finish loaded");
                }
            });
            image.execute(photoPath);
        }
        else {
            Log.i(TAG, "Importing image");
            // A kept download takes precedence over the URI and the file path.
            if (downloaded != null) {
                original = ImageUtility.resizeBitmap(downloaded, importSize);
            }
            else if (photoUri != null) {
                original = ImageUtility.resizeBitmap(MediaStore.Images.Media.getBitmap(
                        context.getContentResolver(), photoUri), importSize);
                // When the content resolver gives no bitmap, the file path is tried instead.
                if (original == null) {
                    original = ImageUtility.resizeBitmap(BitmapFactory.decodeFile(photoPath),
                            importSize);
                }
            }
            else {
                original = ImageUtility.resizeBitmap(BitmapFactory.decodeFile(photoPath),
                        importSize);
            }
            if (original == null) {
                isLoaded = false;
                hasErrors = true;
                // Reported as OutOfMemoryError, so that export retries at a smaller size; the
                // constructor rethrows it.
                throw new OutOfMemoryError("Could not resize image");
            } else {
                isLoaded = true;
                Log.i(TAG, "Image imported");

                calculateBorders();
            }
        }
    }
    
    private void getBestSize(long availableMemory, boolean forExport) 
            throws OutOfMemoryError {

        // The side is the square root of the budget over 136 bytes per pixel, rounded down to a
        // multiple of 100: 200,000,000 / 34 / 4 = 1,470,588, whose root 1212 becomes 1200.
        maxSize = (int) Math.sqrt(availableMemory / 34 / 4);
        maxSize = maxSize / 100 * 100;

        // A budget of 40,000,000 gives a root of 542 and a side of 500, which throws here.
        if (maxSize < MIN_SIZE) {
            Log.i(TAG, "Mermoria insuficiente!!!");
            throw new OutOfMemoryError();
        }
        else {
            Log.i(TAG, "Picture size will be: " + maxSize);
        }
    }

    /**
     * Renders img at its own size into an RGB_565 layer. With a frame, that layer is centred on a
     * size-by-size square and rotated about its centre over a plain or blurred background; without
     * one, a rotated copy of the layer is returned. width, height and the offsets must already
     * come from calculateBorders for img's dimensions.
     */
    private Bitmap drawImage(Bitmap img, Context context) throws OutOfMemoryError {

        isDrawing = true;
        Bitmap drawingOfProject = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        drawingOfProject.prepareToDraw();
        Canvas canvas = new Canvas(drawingOfProject);
        paint.reset();

        Bitmap result;

        // Draw image
        if (drawWithEffects) {
            // colorFilter 0 is the neutral preset, so no colour matrix is applied in that case.
            if (colorFilter > 0) {
                paint.setColorFilter();
            }
            canvas.drawBitmap(ImageUtility.changeBitmapContrastBrightness(img, contrast,
                    brightness), 0, 0, paint);
            // The filter is cleared before the frame steps, which set it again only for the
            // blurred layers.
            paint.setColorFilter(null);
        }
        else {
            paint.setColorFilter(null);
            canvas.drawBitmap(img, 0, 0, paint);
        }

        if (hasFrame) {

            // The layer is later drawn onto this square without a paint, since the filter,
            // contrast and brightness are already in it.
            result = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            result.prepareToDraw();
            canvas = new Canvas(result);

            // blurredType 0: plain colour background
            boolean singleColorBackground = blurredType == 0;
            if (singleColorBackground) {
                paint.setStyle(Paint.Style.FILL);
                // The black is replaced at once by setColor(), which packs the background's a, r,
                // g and b, so a lower alpha lets more of what is beneath show through.
                paint.setColor(Color.BLACK);
                paint.setColor();
                canvas.drawRect(0, 0, size, size, paint);
            }

            // Draw rotation
            Matrix matrix = new Matrix();
            // The rotation stays on this canvas, so the blurred layers, the picture and the label
            // drawn after it all turn together about the square's centre.
            matrix.setRotate(angle, size / 2, size / 2);
            canvas.setMatrix(matrix);

            // Draw thumbnail
            if (blurredType == 2 && blurDst != null) {
                paint.setColorFilter();
                // Black with blurredShade as its alpha, so the paint draws the blurred copy at
                // that opacity: 170 gives 0xAA000000.
                paint.setColor(blurredShade << 24); // shade to alpha
                Bitmap canvasBitmap;
                try {
                    canvasBitmap = ImageUtility.clone(ImageUtility.changeBitmapContrastBrightness(
                            img, contrast, brightness));
                }
                catch (OutOfMemoryError e) {
                    // Logged and rethrown, so that an export can retry with a smaller budget.
                    Log.i(TAG, "drawImage: OutOfMemoryError");
                    throw e;
                }
                ImageUtility.createBlurredImage(context, canvasBitmap, blurredRadius);
                canvas.drawBitmap(canvasBitmap, blurSrc, blurDst, paint);
            }

            // Draw image
            canvas.drawBitmap(drawingOfProject, startX, startY, null);
        }
        else {
            // The label goes on the picture first, so that the rotated copy holds it.
            if (textLabel != null) {
                textPaint.drawText(canvas, textLabel, img.getWidth(), img.getHeight());
            }
            // Draw rotation of simple image
            Matrix m = new Matrix();
            // With a 90 or 270 degree angle, the copy's width and height swap; the true flag
            // filters the rotated pixels.
            m.postRotate(angle);
            result = Bitmap.createBitmap(drawingOfProject, 0, 0, drawingOfProject.getWidth(),
                    drawingOfProject.getHeight()
                    , m, true);
        }

        // Draw background
        if (blurredType == 1 && region3 != null) {
            paint.setColorFilter();
            paint.setColor(blurredShade << 24); // shade to alpha
            Bitmap canvasBitmap;
            try {
                canvasBitmap = ImageUtility.clone(ImageUtility.changeBitmapContrastBrightness(
                        img, contrast, brightness));
            }
            catch (OutOfMemoryError e) {
                Log.i(TAG, "drawImage: OutOfMemoryError");
                throw e;
            }
            ImageUtility.createBlurredImage(context, canvasBitmap, blurredRadius);
            // region1 copies the picture's first strip to the same place, which is the first band;
            // region2 takes its last strip, and region3 places that strip in the opposite band,
            // both through the blur and shade.
            canvas.drawBitmap(canvasBitmap, region1, region1, paint);
            canvas.drawBitmap(canvasBitmap, region2, region3, paint);
        }

        // The label is drawn last on the framed square, so it sits above the background and turns
        // with it.
        if (textLabel != null && hasFrame) {
            textPaint.drawText(canvas, textLabel, img.getWidth(), img.getHeight());
        }
        isProcessed = true;
        isDrawing = false;
        return result;
    }

    /**
     * Reimports at the export size found by getBestSize, renders, then restores the preview bitmap
     * and its borders, also when either step fails, so the preview keeps working at its own size.
     */
    private Bitmap getImageToExport(Context context) throws Exception,
            Error {

        Bitmap backup = original;
        try {
            // The calculateBorders call inside importImage gives drawImage the export dimensions.
            importImage(context, maxSize);
            return drawImage(original, context);
        }
        finally {
            isDrawing = false;
            original = backup;
            // Borders are recomputed for the restored preview bitmap.
            calculateBorders();
        }
    }
    
    /**
     * Restores the effect settings but keeps the frame, angle, label and background colour.
     */
    public void reset() {

        drawWithEffects = true;
        contrast = 1;
        brightness = 0;
        blurredShade = 170;
        blurredRadius = 16;
        lastBlurredShade = blurredShade;
        recolor(EFFECTS[0]); 
        paint.calculateColorMatrix();
    }

    /**
     * Replaces toShow with a fresh render, unless one is already marked as running, in which case
     * it returns false; an exception from rendering reaches the caller after the flag is cleared.
     */
    public boolean drawImage(Context context) {

        if (!isDrawing) {
            try {
                toShow = drawImage(original, context);
            }
            finally {
                isDrawing = false;
            }
            return true;
        }
        return false;
    }
    
    public void changeFrame() {

        // Cycles 0, 1, 2, 3, 0; the frame index is not the blurredType it sets: blurredType 1 draws
        // the blurred bands, 2 the blurred fill and 0 no blurred background.
        frameType = ++frameType % NUMBER_OF_FRAMES;
        switch (frameType) {
        case FRAME_EMPTY:
            blurredType = 0;
            hasFrame = false;
            break;
        case FRAME_COLOR: 
            blurredType = 0;
            hasFrame = true;
            break;
        case FRAME_BLURRED_CLASSIC:
            blurredType = 1;
            hasFrame = true;
            break;
        case FRAME_BLURRED_FILL:
            blurredType = 2;
            hasFrame = true;
            break;
        }
        // Frame and blur type change the offsets and regions, so these are recomputed at once.
        calculateBorders();
    }
    
    /** The preset's row of EFFECTS, or null for a custom colour, which has none. */
    public int[] getScales() {

        return colorFilter < EFFECTS.length ? EFFECTS[colorFilter] : null;
    }

    /**
     * Advances to the next preset and wraps around: with 5 rows, a custom mix at index 5 goes to 6
     * % 5 = 1, and index 4 goes to the neutral 0.
     */
    public int[] recolor() {

        colorFilter = ++colorFilter % EFFECTS.length;
        recolor(EFFECTS[colorFilter]);
        return EFFECTS[colorFilter];
    }
    
    public void changeBackgroundColor(int[] argb) {

        // argb is a BG_COLORS row.
        bgcolorIndex = argb[4];
        paint.setArgbColor(argb[0], argb[1], argb[2], argb[3]);
        // The next drag starts from the new alpha.
        lastDarkener = paint.a;
    }
    
    public float[] recolor(int[] effect) {

        // Contrast restarts at 1 before stepping: a count of 1 gives 1.25 and -1 gives 0.875,
        // while a brightness entry of 1 or -1 gives 15 or -15.
        contrast = 1;
        // The count's sign tells whether each step raises or lowers the contrast.
        for (int i = 0; i < Math.abs(effect[4]); i++) {
            setContrast(effect[4] > 0);
        }
        brightness = effect[5] * 15;
        return recolor(effect[0], effect[1], effect[2], effect[3]);
    }

    public float[] recolor(int red, int green, int blue, int saturation) {
        
        // Hand colorFilter to nullify when there are no changes in the image
        if (red == 50 && green == 50 && blue == 50 && saturation == 50) {
            colorFilter = 0;
        }
        else if (colorFilter == 0) {
            // Moving off the neutral preset marks the mix as custom; a preset index that is
            // already set is kept.
            colorFilter = EFFECTS.length;
        }

        if (colorFilter > 0) {
            // Set saturation 
            float sat = saturation / 50.0f;

            // Set 3 colors
            float maxScale = Math.max(Math.max(red, green), blue);
            // Scales are normalised so that the strongest channel is 1: the row {53, 50, 45, 30}
            // gives 1, 0.943, 0.849 and a saturation of 0.6.
            float rTemp, gTemp, bTemp;
            if (maxScale > 0) {
                rTemp = red / maxScale;
                gTemp = green / maxScale;
                bTemp = blue / maxScale;

            }
            else {
                // All-zero channels would divide by zero, so they fall back to unscaled.
                rTemp = gTemp = bTemp = 1;
            }
            // A saturation of 50 gives 1, which is unchanged; 0 removes colour and 100 doubles it.
            paint.setScale(rTemp, gTemp, bTemp, sat);
        }
        else { // Reset colors
            paint.setScale(1, 1, 1, 1);
        }
        // The matrix is rebuilt, so the next setColorFilter() uses these scales.
        paint.calculateColorMatrix();
        return paint.getScale();
    }

    public void rotate(int degrees) throws OutOfMemoryError {

        angle += degrees;
        // Java's remainder keeps the sign: an angle of -300 rotated by -90 gives -390 % 360 = -30.
        angle = angle % 360;
    }

    /**
     * Change the actual contrast step up or down
     * 
     * @param increases true to raise the contrast, false to lower it
     */
    public void setContrast(boolean increases) {

        // Steps are finer below 1: 0.125 up to 1, 0.25 up to 2.5 and 0.5 up to 6, and the way down
        // mirrors them, ending at 0.25. Every value is a binary fraction, so the comparisons hit
        // the boundaries exactly: 2.25 steps up to 2.5, and 2.5 steps up to 3.
        if (increases) {
            if (contrast < 1)
                contrast += .125;
            else if (contrast < 2.5) 
                contrast += .25;
            else if (contrast < 6)
                contrast += .5;
        }
        else {
            if (contrast > 2.5)
                contrast -= .5;
            else if (contrast > 1)
                contrast -= .25;
            else if (contrast > .25)
                contrast -= .125;
        }
        Log.i(TAG, "Contrast: " + contrast);
    }

    public void setBrightness(boolean increases) {

        if (increases) {
            // Moves in steps of 15 and stops once past +/-220, so the extremes are +/-225.
            if (brightness < 220)
                brightness += 15;
        }
        else {
            if (brightness > -220)
                brightness -= 15;
        }
        Log.i(TAG, "Brightness: " + brightness);
    }
    
    /**
     * Tries budgets from 100% down to 20% of availableMemory and returns the first bitmap
     * produced. It returns null only when every budget above MIN_SIZE ran out of memory or
     * produced nothing.
     */
    public Bitmap getImageToExport(long availableMemory, Context context) throws Exception,
            Error {

        Bitmap bmp = null;
        Log.i(TAG, "Exporting image with " + availableMemory + " bytes available");
        final int RANGE = 10;
        for (int i = 100; i > RANGE; i -= RANGE) {
            try {
                long newAvailableMemory = (long) (availableMemory * (i / 100.0));
                getBestSize(newAvailableMemory, true);
                bmp = getImageToExport(context);
                if (bmp == null) {
                    Log.i(TAG, i + "% fail");
                    System.gc();
                } else {
                    Log.i(TAG, "Image saved at " + i + "% size");
                    break;
                }
            } catch (Exception e) {
                Log.i(TAG, "Image could not be processed due to run time Exception"); 
                throw e;
            } catch (Error e) {
                Log.i(TAG, "Image could not be processed due to run time Error");
                // Running out of memory tries the next smaller size, until getBestSize finds it
                // below MIN_SIZE.
                if (!(e instanceof OutOfMemoryError) || maxSize < MIN_SIZE) {
                    throw e;
                }
                System.gc();
            }
        }
        return bmp;
    }
    
    /**
     * Moves the blurred shade, or for a plain framed background the background alpha, by one unit
     * per 5 pixels of horizontal drag from its value at the drag's start, clamped to its range. It
     * returns true only when the value changed, so the caller can redraw; with neither blur nor
     * frame, nothing moves.
     */
    public boolean onDragEvent(Point actualPoint, Point newPoint, int width, int height) {

        if (blurredType != 0) {
            // A start x that differs from the stored one marks a new drag, so the current shade
            // becomes its base.
            if (actualPoint.x != dragPoint.x) {
                dragPoint = actualPoint;
                lastBlurredShade = blurredShade;
            }
            // Integer division truncates toward zero: a drag of 100 pixels from a shade of 170
            // gives 190, a drag of 4 pixels changes nothing, and 300 pixels gives 230, which is
            // clamped to 220.
            int moveX = (newPoint.x - actualPoint.x) / 5;
            Log.i(TAG, "moveX = " + newPoint.x + " - " + actualPoint.x + " = " + moveX);
            int shade = blurredShade;
            blurredShade = lastBlurredShade + moveX;
            if (blurredShade < MIN_SHADE) {
                blurredShade = MIN_SHADE;
            }
            else if (blurredShade > MAX_SHADE) {
                blurredShade = MAX_SHADE;
            }
            if (blurredShade == shade) {
                return false;
            }
            return true;
        }
        if (!hasFrame) {
            return false;
        }
        if (actualPoint.x != dragPoint.x) {
            dragPoint = actualPoint;
            lastDarkener = paint.a;
        }
        int moveX = (newPoint.x - actualPoint.x) / 5;
        int darkener = paint.a;
        paint.a = lastDarkener + moveX;
        if (paint.a < MIN_DRK) {
            paint.a = MIN_DRK;
        }
        else if (paint.a > MAX_DRK) {
            paint.a = MAX_DRK;
        }
        if (paint.a == darkener) {
            return false;
        }
        return true;
    }
    
    public boolean updateShade(float percent) {

        if (blurredType != 0) {
            int shade = blurredShade;
            // percent is a fraction of the range: 0.5 gives 100 + 60 = 160.
            blurredShade = (int) (MIN_SHADE + SHADE_GAP * percent);
            if (blurredShade == shade) {
                return false;
            }
            return true;
        }
        if (!hasFrame) {
            return false;
        }
        int darkener = paint.a;
        // 0.5 gives 150 + 52.5, which is truncated to 202.
        paint.a = (int) (MIN_DRK + DRK_GAP * percent);
        if (paint.a == darkener) {
            return false;
        }
        return true;
    }

    public float getShadePercent() {

        float result;
        // The inverse of updateShade, as a fraction of the active range; with neither blur nor
        // frame it returns 50.
        result = blurredType != 0 ? (blurredShade - MIN_SHADE) / SHADE_GAP : hasFrame ? 
                (paint.a - MIN_DRK) / DRK_GAP : 50f;
        return result;
    }

    /**
     * Needs original to be set.
     */
    private void calculateBorders() {

        Log.i(TAG, "Calculating borders");
        width = original.getWidth();
        height = original.getHeight();
        size = Math.max(width, height);
        // Only a framed picture is centred: 600 by 900 gives a size of 900, startX 150 and startY
        // 0, while without a frame both offsets are 0.
        startX = hasFrame && width < height ? (height - width) / 2 : 0;
        startY = hasFrame && height < width ? (width - height) / 2 : 0;
        if (blurredType == 1) {
            blurSrc = blurDst = null;
            if (startX != 0 || startY != 0) {
                // For 600 by 900: region1 is (0, 0, 150, 900), region2 is (450, 0, 600, 900), and
                // region3 is (750, 0, 900, 900), the band to the right of the picture, which is
                // placed from 150 to 750.
                region1 = new Rect(0, 0, startX > 0 ? startX : width, startY > 0 ? startY : height);
                region2 = new Rect(startX > 0 ? width - startX : 0,
                        startY > 0 ? height - startY : 0, width, height);
                region3 = new Rect(startX > 0 ? width + startX : 0, startY > 0 ? height + startY : 0,
                        size, size);
            }
        }
        else {
            region1 = region2 = region3 = null;
            if (blurredType == 2) {
                if (startX > startY) {
                    // Scales the picture so its width fills the square, then centres it so the
                    // blurred copy overflows the square evenly at the top and bottom.
                    int thumbnailHeight = size * height / width;
                    // For 600 by 900: thumbnailHeight is 1350 and dY is 225, so blurDst runs from
                    // -225 to 1125, 1.5 times the picture in both directions.
                    int dY = (thumbnailHeight - height) / 2;
                    blurSrc = new Rect(0, 0, width, height);
                    blurDst = new Rect(0, -dY, size, size + dY);
                }
                else if (startY > startX) {
                    // The landscape case fills the height and overflows left and right: 900 by 600
                    // gives a blurDst running from -225 to 1125 across.
                    int thumbnailWidth = size * width / height;
                    int dX = (thumbnailWidth - width) / 2;
                    blurSrc = new Rect(0, 0, width, height);
                    blurDst = new Rect(-dX, 0, size + dX, size);
                }
            }
        }
    }

    public int getAngle() {

        return angle;
    }

    public int getBackgroundColorIndex() {

        return bgcolorIndex;
    }

    public int getBlurredShadePercent() {

        // A whole percent, truncated: 170 gives 70 / 120 = 0.583, so 58.
        return (int) (((blurredShade - MIN_SHADE) / SHADE_GAP) * 100);
    }

    public float getBrightness() {

        return brightness;
    }

    public int getColorFilterIndex() {

        return colorFilter;
    }

    public float getContrast() {

        return contrast;
    }

    public int getFrameTypeIndex() {

        return frameType;
    }

    public Bitmap getImage() {

        return toShow;
    }

    public int getLabelColorIndex() {

        return labelColorIndex;
    }

    public int getLabelSize() {

        return textLabelSize;
    }

    public String getTextLabel() {

        return textLabel;
    }
    
    public boolean hasFrame() {

        return hasFrame;
    }

    public boolean imageCouldNotBeProcessed() {

        return hasErrors;
    }

    public boolean isLoaded() {

        return isLoaded;
    }

    public boolean isProcessed() {

        return isProcessed;
    }

    /**
     * Returns whether the setting changed, so that a caller redraws only then.
     */
    public boolean setDrawWithEffects(boolean drawWithEffects) {
        if (this.drawWithEffects == drawWithEffects) {
            return false;
        }
        this.drawWithEffects = drawWithEffects;
        return true;
    }

    /**
     * The paint gets the align, size and colour only for non-empty text, and empty text clears the
     * label. size is the base that PredefinedPaint scales to the canvas when drawing.
     */
    public void changeText(String text, int size, Paint.Align align, int color, int colorIndex) {

        textLabelSize = size;
        labelColorIndex = colorIndex;
        if (text.length() == 0) {
            textLabel = null;
        }
        else {
            textLabel = text;
            textPaint.setVerticalAlign(align);
            textPaint.setTextSize(size);
            textPaint.setColor(color);
        }
    }
}
