/*
 * Extends Paint with stored background channels, a colour matrix built from channel scales and
 * saturation, a bundled font, and label text sized to the canvas at draw time. setScale and
 * setArgbColor only store values: calculateColorMatrix must run before setColorFilter() picks up
 * new scales, and setColor() turns the stored channels into the paint's colour.
 */
package co.bribetix.nocrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;

public class PredefinedPaint extends Paint {

    private static final String TAG = "nocroptag";
    /**
     * a, r, g and b hold the background colour as separate 0 to 255 channels; Modified also drags
     * a as the darkening level.
     */
    public int a;
    public int b;
    public float bScale;
    private ColorMatrixColorFilter colorMatrixColorFilter;
    public int g;
    public float gScale;
    public int r;
    public float rScale;
    public float saturation;
    private float defaultTextSize = 20;
    private Align verticalAlign;
    private Typeface typeface;

    public PredefinedPaint(Context context) {

        setTextAlign(Align.CENTER);
        verticalAlign = Align.RIGHT;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SanFranciscoText-Bold.otf");
        setTypeface(typeface);
    }

    /**
     * Saturation is applied first and the channel scales after it, with alpha left untouched.
     */
    public void calculateColorMatrix() {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(saturation);
        ColorMatrix cmScales = new ColorMatrix ();
        cmScales.setScale(rScale, gScale, bScale, 1);
        cm.postConcat(cmScales);
        colorMatrixColorFilter = new ColorMatrixColorFilter (cm);
    }

    public void setColor() {

        // For example, 255, 51, 204 and 126 pack to 0xFF33CC7E.
        setColor((a << 24) | (r << 16) | (g << 8) | b);
    }
    
    public void setColorFilter() {

        if (colorMatrixColorFilter != null) {
            setColorFilter(colorMatrixColorFilter);
        }
    }

    public void prepareToDrawText(Canvas canvas) {

        // The base size is multiplied by the square root of the canvas area over 250: a base of 20
        // on a 1000 by 1000 canvas gives 80.
        super.setTextSize((float) (defaultTextSize * (Math.sqrt(canvas.getWidth() *
                canvas.getHeight()) / 250)));
    }

    public void drawText(Canvas canvas, String text, int width, int height) {

        prepareToDrawText(canvas);
        float y;
        // Horizontal Align values stand for vertical placement: LEFT puts the text just inside the
        // top of a picture of the given height centred in the canvas, RIGHT just above its bottom,
        // and CENTER in the middle.
        switch (verticalAlign) {
        case LEFT:
            y = ((canvas.getHeight() - height) / 2) + getTextSize();
            break;
        case RIGHT:
            y = canvas.getHeight() - ((canvas.getHeight() - height) / 2) - getTextSize() / 4;
            break;
        default: // case Align.CENTER
            y = canvas.getHeight() / 2 + getTextSize() / 3;
            break;
        }
        canvas.drawText(text, canvas.getWidth() / 2, y, this);
    }

    public float[] getScale() {

        return new float[] { rScale, gScale, bScale, saturation };
    }

    public void setArgbColor(int a, int r, int g, int b) {
        
        this.a = a;
        this.r = r;
        this.g = g;
        this.b = b;
    }
    
    public void setScale(float r, float g, float b, float s) {

        rScale = r;
        gScale = g;
        bScale = b;
        saturation = s;
    }

    /**
     * Stores only the base size; prepareToDrawText sets the real size through super before each
     * draw.
     */
    @Override
    public void setTextSize(float textSize) {

        defaultTextSize = textSize;
    }

    public void setVerticalAlign(Align vertAlign) {
        verticalAlign = vertAlign;
    }
}
