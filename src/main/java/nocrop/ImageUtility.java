/*
 * Stateless bitmap and URI helpers. They blur a bitmap in place with RenderScript, resolve a
 * picked image's URI to a file path through MediaStore queries, scale a bitmap so one side meets a
 * limit while keeping its aspect ratio, and apply contrast and brightness through a color matrix.
 * The path lookups fall back from one ContentResolver query to another. The two public resize
 * methods share one private scaler that returns null on failure.
 */
package nocrop;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

public class ImageUtility {

    private static final String TAG = "nocroptag";

    /**
     * Blurs in place: the result is copied back over bitmapOriginal. The radius goes straight to
     * ScriptIntrinsicBlur, which accepts values above 0 up to 25.
     */
    public static void createBlurredImage(Context context, Bitmap bitmapOriginal, int difuminado) {
        RenderScript rs = RenderScript.create(context);
        Allocation tmpIn = Allocation.createFromBitmap(rs, bitmapOriginal, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SCRIPT);
        // Gets the same type as the input, so the copy back fits the bitmap exactly.
        Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.setRadius(difuminado); // DIFUMINADO
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(bitmapOriginal);
        // The allocations and the script are destroyed before their context.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();
    }

    /**
     * Resolves a picked image's URI to a file path through the MediaStore DATA column. Returns
     * null on any exception. The cursor is closed on every path.
     */
    public static String retrivePhotoPath(Intent data, Context context) {
        Cursor cursor = null;
        try {
            // The markers appended below are never returned, because each return path first
            // assigns photoPath from a lookup.
            String photoPath = "";
            Uri selectedImage = data.getData();
            Log.i(TAG, "Uri authority: " + selectedImage.getAuthority());
            Log.i(TAG, "Selected image: " + selectedImage.toString());

            if (selectedImage.getAuthority() == null) {
                photoPath = "/Uri has not Authority/";
                Log.i(TAG, "Uri has not Authority");
            }

            if (!selectedImage.toString().contains("content://")) {
                photoPath += "/Uri has not content:///";
                Log.i(TAG, "Uri has not content://");
            }

            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            // A null cursor triggers a second, identical query and then the document-id lookup. A
            // non-null path from that lookup is returned; otherwise the retried cursor is used,
            // and if it is also null the exception ends in a null result.
            if (cursor == null) {
                selectedImage.getPath();
                cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                photoPath += "/Cursor is null/";
                Log.i(TAG, "Cursor is null");

                photoPath = getAlternativeImagePath(selectedImage, context.getContentResolver());

                if (photoPath != null)
                    return photoPath;
            }
            // An empty cursor makes getString throw, which also yields null.
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            photoPath = cursor.getString(columnIndex);

            Log.i(TAG, "photoPath: " + photoPath);
            return photoPath;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    private static String getAlternativeImagePath(Uri selectedImage, ContentResolver resolver) {
        // Takes the second path segment and keeps its part after the colon, so "image:42" becomes
        // "42"; a segment without a colon is used whole. Returns the DATA column of the image row
        // with that _id, or null when no row matches.
        String document_id = selectedImage.getPathSegments().get(1);
        try {
            String[] tokens = document_id.split(":");
            document_id = tokens[1];
        } catch (IndexOutOfBoundsException e) {
        }

        String[] column = {MediaStore.Images.Media.DATA};
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, "_id=?", new String[]{document_id}, null);
        String result = null;
        int columnIndex = cursor.getColumnIndex(column[0]);

        if (cursor.moveToFirst()) {
            result = cursor.getString(columnIndex);
        } else
            Log.i(TAG, "Cursor is empty in alternative");
        cursor.close();
        return result;
    }

    /**
     * Content URIs resolve through the DATA column, file URIs give their path, and any other
     * scheme gives "unknown_" followed by the path. An empty content query leaves "unknown".
     */
    public static String getFileNameByUri(Context context, Uri uri) {
        String filename = "unknown";
        if (uri.getScheme().compareTo("content") == 0) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                Uri filePathUri = Uri.parse(cursor.getString(column_index));
                filename = filePathUri.getPath().toString();
            }
            cursor.close();
        } else if (uri.getScheme().compareTo("file") == 0) {
            filename = uri.getPath().toString();
        } else {
            filename = filename + "_" + uri.getPath();
        }
        return filename;
    }


    /**
     * Returns a mutable copy in the same config; an OutOfMemoryError reaches the caller.
     */
    public static Bitmap clone(Bitmap bitmap) throws OutOfMemoryError {
        return bitmap.copy(bitmap.getConfig(), true);
    }

    /**
     * Shrinks so that the longer side equals maxSide, keeping the aspect ratio with truncation:
     * 4000 x 3000 at 1080 becomes 1080 x 810. A bitmap already within the limit comes back as the
     * same instance, and failures give null.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxSide) {
        try {
            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();

            if (imageWidth > maxSide || imageHeight > maxSide) {
                int width, height;
                // Squares take the else branch, so both of their sides become maxSide.
                if (imageWidth > imageHeight) {
                    height = (int) ((double) imageHeight / imageWidth * maxSide);
                    width = maxSide;
                } else {
                    width = (int) ((double) imageWidth / imageHeight * maxSide);
                    height = maxSide;
                }
                return resizeBitmap(bitmap, width, height);
            } else
                return bitmap;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Scales up or down so that the shorter side equals minSide: 300 x 600 at 1080 becomes 1080 x
     * 2160. Only a square exactly minSide wide is returned as the same instance; every other
     * bitmap is rescaled.
     */
    public static Bitmap resizeBasedOnSmallBitmap(Bitmap bitmap, int minSide) {
        try {
            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();

            if (imageWidth != minSide || imageHeight != minSide) {
                int width, height;
                if (imageWidth < imageHeight) {
                    height = (int) ((double) imageHeight / imageWidth * minSide);
                    width = minSide;
                } else {
                    width = (int) ((double) imageWidth / imageHeight * minSide);
                    height = minSide;
                }
                return resizeBitmap(bitmap, width, height);
            } else
                return bitmap;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Without filtering, scaling takes the nearest pixels; any exception gives null.
     */
    private static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        try {
            return Bitmap.createScaledBitmap(bitmap, width, height, false);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Multiplies each color channel by contrast and adds brightness in units of 0 to 255, clamping
     * the result and keeping alpha: with 1.2 and 10, a red of 100 becomes 130. The result is a new
     * bitmap of the same size and config.
     */
    public static Bitmap changeBitmapContrastBrightness(Bitmap bitmap, float contrast, float brightness) {
        ColorMatrix cm = new ColorMatrix(new float[]{
                contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness,
                0, 0, 0, 1, 0});

        Bitmap ret = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        Canvas canvas = new Canvas(ret);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return ret;
    }

    /**
     * Uses the same arithmetic as resizeBitmap but returns only the target size: 3000 x 4000 at
     * 1080 gives {810, 1080}. Sizes within the limit come back as given.
     */
    public static int[] getResizeParameters(int width, int height, int maxSide) {
        if (width > maxSide || height > maxSide) {
            if (width > height) {
                height = (int) ((double) height / width * maxSide);
                width = maxSide;
            } else {
                width = (int) ((double) width / height * maxSide);
                height = maxSide;
            }
        }
        return new int[]{width, height};
    }
}
