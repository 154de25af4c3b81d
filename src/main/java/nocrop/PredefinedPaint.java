/*
 * Paint subclass that keeps text settings and a color transform for the editor. A saturation
 * matrix and per-channel RGB scales are combined into one color filter, and an ARGB color is
 * assembled from four int fields. Callers set the fields through setScale and setArgbColor, then
 * apply them with calculateColorMatrix, setColor and setColorFilter; setColorFilter does nothing
 * until calculateColorMatrix has run. Text is drawn with a bundled bold font, centred
 * horizontally, at a size scaled to the canvas and a height chosen by verticalAlign.
 */
package nocrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;

public class PredefinedPaint extends Paint {
    private static final String TAG = "nocroptag";
    private ColorMatrixColorFilter colorMatrixColorFilter;
    private float defaultTextSize = 20f;
    public float rScale, gScale, bScale, saturation;
    public int a, r, g, b;
    /**
     * Paint.Align values are reused for vertical placement; the constructor sets RIGHT, which puts
     * text at the bottom.
     */
    private Align verticalAlign;
    private Typeface typeface;

    public PredefinedPaint(Context context) {
        super();
        setTextAlign(Paint.Align.CENTER);
        this.verticalAlign = Align.RIGHT;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SanFranciscoText-Bold.otf");
        this.setTypeface(typeface);
    }

    public void calculateColorMatrix() {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation);

        ColorMatrix changeRGBMatrix = new ColorMatrix();
        changeRGBMatrix.setScale(rScale, gScale, bScale, 1);
        // postConcat applies saturation first and then the channel scales; the alpha scale of 1
        // leaves transparency unchanged.
        colorMatrix.postConcat(changeRGBMatrix);

        colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
    }

    public void setColor() {
        // Each field is expected to be 0 to 255, for example a=255, r=255, g=0, b=0 gives
        // 0xFFFF0000; a larger value would spill into the neighbouring byte.
        int unifiedRGBAColor = (a << 24) | (r << 16) | (g << 8) | b;
        super.setColor(unifiedRGBAColor);
    }

    public void setColorFilter() {
        if (colorMatrixColorFilter != null) {
            super.setColorFilter(colorMatrixColorFilter);
        }
    }

    public void setScale(float editedRScale, float editedGScale, float editedBScale, float editedSaturation) {
        rScale = editedRScale;
        gScale = editedGScale;
        bScale = editedBScale;
        saturation = editedSaturation;
    }

    public void setArgbColor(int editedAlpha, int editedRed, int editedGreen, int editedBlue) {
        a = editedAlpha;
        r = editedRed;
        g = editedGreen;
        b = editedBlue;
    }

    public float[] getScale() {
        float[] scales = new float[4];
        scales[0] = rScale;
        scales[1] = gScale;
        scales[2] = bScale;
        scales[3] = saturation;
        return scales;
    }

    @Override
    public void setTextSize(float edittextSize) {
        // Only the base size is stored here; the size actually used is set through the superclass
        // in prepareToDrawText, scaled to the canvas.
        this.defaultTextSize = edittextSize;
    }

    public void setVerticalAlign(Align edittextAlign) {
        this.verticalAlign = edittextAlign;
    }

    public void prepareToDrawText(Canvas canvas) {
        //Refresh real displayed text size
        float realTextSize = (float) (this.defaultTextSize * (Math.sqrt(canvas.getWidth() * canvas.getHeight()) / 250d));
        super.setTextSize(realTextSize);
    }

    public void drawText(Canvas canvas, String text, int totalWidth, int totalHeight) {
        prepareToDrawText(canvas);
        float y;
        switch (verticalAlign) {
            case LEFT://Top
                // The top margin (height minus totalHeight) / 2 uses integer division; adding the
                // text size puts the baseline one line below it, for example 1000 and 800 give 100
                // plus the size.
                y = (canvas.getHeight() - totalHeight) / 2 + getTextSize();
                break;
            case RIGHT://Bottom
                y = canvas.getHeight() - (canvas.getHeight() - totalHeight) / 2 - (getTextSize() / 4F);
                break;
            default://Middle center
                y = canvas.getHeight() / 2 + getTextSize() / 3f;
                break;
        }
        // The x position is the canvas centre, which centres the text because the constructor set
        // CENTER alignment.
        canvas.drawText(text, canvas.getWidth() / 2, y, this);
    }
}
