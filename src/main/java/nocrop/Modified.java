/*
 * Loads a photo into a bitmap whose side fits a memory budget and renders it with colour, contrast
 * and brightness effects, optionally centred on a square frame whose empty sides are filled with a
 * blurred copy or a flat colour, with rotation and a text label. The constructor sizes and imports
 * the photo, and importImage ends each successful load by calling calculateBorders, which derives
 * the frame geometry (size, offsets, blur rectangles) that drawImage later reads. Frame and colour
 * setters only change fields; nothing is redrawn until drawImage(Context) fills toShow. Export
 * imports the photo again at a larger side, draws it, then restores the preview bitmap and
 * geometry. Drag and shade methods adjust either the blur shade or the paint's alpha, depending on
 * the frame type.
 */
package nocrop;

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

/**
 *
 * This class contains the actual photograph and all the transformations to it.
 * All drawn images come from here.
 */
public class Modified {

  private static final String TAG = "nocroptag";
  /**
   * changeFrame cycles through these in order and maps each to blurredType and hasFrame: classic
   * is blur type 1, fill is blur type 2, empty has no frame, and colour is a frame with blur type
   * 0.
   */
  public static final int FRAME_BLURRED_CLASSIC = 0, FRAME_BLURRED_FILL = 1, FRAME_EMPTY = 2, FRAME_COLOR = 3;
  private static final int NUMBER_OF_FRAMES = 4;
  /**
   * blurredShade is kept within MIN_SHADE..MAX_SHADE and the frame paint's alpha within
   * MIN_DRK..MAX_DRK by the drag handler; updateShade maps a fraction linearly onto the same
   * ranges.
   */
  private static final int MIN_DRK = 150, MAX_DRK = 255, MIN_SHADE = 100, MAX_SHADE = 220;
  /**
   * Float gaps make the shade fractions floating-point divisions, e.g. shade 160 gives (160 - 100)
   * / 120 = 0.5.
   */
  private static final float SHADE_GAP = MAX_SHADE - MIN_SHADE, DRK_GAP = MAX_DRK - MIN_DRK;
  
  /**
   * Smallest side getBestSize accepts before it reports lack of memory.
   */
  private final int MIN_SIZE = 600;
  
  /** red, green, blue and saturation (50 is neutral), contrast steps, brightness steps */
  private static final int[][] EFFECTS = {
    {/*r*/ 50, /*g*/ 50, /*b*/ 50, /*s*/ 50, /*c*/ 0, /*br*/ 0}, {/*r*/ 53, /*g*/ 50, /*b*/ 45, /*s*/ 30, /*c*/ 0, /*br*/ 0},
    {/*r*/ 50, /*g*/ 50, /*b*/ 50, /*s*/ 3, /*c*/ 1, /*br*/ -1}, {/*r*/ 48, /*g*/ 50, /*b*/ 49, /*s*/ 65, /*c*/ -1, /*br*/ 1},
    {/*r*/ 51, /*g*/ 49, /*b*/ 45, /*s*/ 46, /*c*/ 0, /*br*/ 0}
    
  };

  /** alpha, red, green, blue, index */
  public static final int[][] BG_COLORS = { {255, 0, 0, 0, 0}, {255, 255, 255, 255, 1},
      {255, 255, 216, 248, 2},/* Lilas */{255, 51, 204, 126, 3},/* Verde */{255, 16, 228, 255, 4},/* Azul */{255, 247, 51, 51, 5},
      /* Vermelho */{255, 255, 153, 51, 6},/* Laranjado */};

  /**
   * original is the scaled source photo; toShow is the last rendered preview returned by getImage.
   */
  private Bitmap original, toShow;
  /**
   * The public field a of paint is read and clamped as the colour frame's darkness.
   */
  private PredefinedPaint paint, textPaint;
  
  /**
   * Used only for blur type 2: the whole photo stretched over the square, keeping its aspect.
   */
  private Rect blurSrc;
  private Rect blurDst;
  /**
   * Used only for blur type 1: region1 is the leading strip of the photo, drawn in place; region2
   * is the trailing strip, drawn into region3 at the far end of the square.
   */
  private Rect region1;
  private Rect region2;
  private Rect region3;

  /**
   * size is the longer side, startX and startY centre the photo inside the size-by-size square,
   * and angle is in degrees, kept between -359 and 359 by rotate.
   */
  private int width, height, size, startX, startY, frameType, blurredType, blurredShade, blurredRadius, colorFilter, bgcolorIndex,
      angle, maxSize;
  /**
   * Values captured when a drag starts, so each drag event applies its offset to them rather than
   * accumulating.
   */
  private int lastBlurredShade, lastDarkener;
  
  private String textLabel, photoPath;
  private int textLabelSize;
  private int labelColorIndex;
  
  /**
   * contrast is a multiplier with 1 as neutral; brightness is an offset changed in steps of 15.
   */
  private float contrast, brightness;

  /**
   * isDrawing keeps drawImage(Context) from starting a second render while one is running.
   */
  private boolean isLoaded, isProcessed, isDrawing, drawWithEffects, hasFrame, hasErrors;

  /** ressizes image to maxSize */
  public Modified(String path, Uri photoUri, long totalPreviewMemory, int maxSize, Context ctx) throws Exception {
    paint = new PredefinedPaint(ctx);
    textPaint = new PredefinedPaint(ctx);
    textPaint.setColor(Color.WHITE);
    dragPoint = new Point();
    photoPath = path;
    this.photoUri = photoUri;
    blurredType = 1;
    hasFrame = true;
    lastBlurredShade = blurredShade = 170;
    blurredRadius = 16;
    drawWithEffects = true;
    contrast = 1;
    brightness = 0;
    // Neutral preset: contrast 1, brightness 0, colorFilter 0 and a unit colour scale.
    recolor(EFFECTS[0]);
    Random rand = new Random();
    // The random value modulo the row count picks one of the seven background rows.
    changeBackgroundColor(BG_COLORS[rand.nextInt(25432) % BG_COLORS.length]);
    
    // Retries at 100%, 90% ... 20% of the preview budget; getBestSize throws OutOfMemoryError once
    // the side falls below MIN_SIZE, which ends the loop by propagating. The photo is imported at
    // the given side, or at the budget's side where that is smaller; a started download ends the
    // loop too.
    for(int i = 100; i > 10; i-=10){
      double percent = (i/100.0);
      // Worked example: a budget of 136,000,000 gives a side of 1000; at 90% it gives
      // sqrt(900,000) = 948, floored to 900.
      long allowed = (long)(totalPreviewMemory*percent);
      
      try{
        getBestSize(allowed, false);
        importImage(ctx, Math.min(maxSize, this.maxSize));
        
        if(original != null || photoPath.contains("http")){
          Log.i(TAG, "Image imported at "+i+"% size");
          // Setting i to 0 makes the next decrement end the loop.
          i = 0;
        }
        else{
          Log.i(TAG, i+"% fail");
          System.gc();
        }
      }
      catch(Exception e){
        hasErrors = true;
        Log.i(TAG, "Exception: "+e.getMessage());
        throw e;
      }
      catch(Error e){
        hasErrors = true;
        Log.i(TAG, "Error: "+e.getMessage());
        throw e;
      }
    }
  }
  
  /**
   * Fills original at the given side and recalculates borders; the remote path instead loads later
   * on the download callback.
   */
  private void importImage(final Context ctx, final int maxSize) throws Exception, Error {
    
    if(photoPath == null){
      hasErrors = true;
      throw new Exception("Image path not found.");
    }
    
    // Any path containing "http" is downloaded asynchronously, so original stays null and isLoaded
    // stays false until onFinishJob runs, which then calculates the borders. The download is kept,
    // so that an export resizes it again at once.
    if(photoPath.contains("http") && downloaded == null){
      final DownloadImage img = new DownloadImage();
      
      img.setOnPostExecuteListener(new DownloadImage.OnPostExecuteListener() {
        
        @Override
        public void onFinishJob() {
          Log.i(TAG, "finish download");
          try{
            original = ImageUtility.resizeBitmap(downloaded = img.getBitmap(), maxSize);
            
            if(original == null){
              hasErrors = true;
              return;
            }
          }
          catch(Exception e){
            hasErrors = true;
            return;
          }
          Log.i(TAG, "finish resize");
          calculateBorders();
          isLoaded = true;
          Log.i(TAG, "finish loaded");
        }
      });
      
      img.execute(photoPath);
    }
    else{
      
      // After a download, every later import resizes the kept bitmap instead of fetching again.
      if(downloaded != null){
        original = ImageUtility.resizeBitmap(downloaded, maxSize);
      }
      else if(photoUri != null){
        // The content Uri is tried first; when it yields null, the file path is decoded instead.
        original = ImageUtility.resizeBitmap(MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), photoUri), maxSize);

        if(original == null){
          original = ImageUtility.resizeBitmap(BitmapFactory.decodeFile(photoPath), maxSize);
        }
      }
      else{
        original = ImageUtility.resizeBitmap(BitmapFactory.decodeFile(photoPath), maxSize);
      }
      
      if(original == null){
        hasErrors = true;
        isLoaded = false;
        // Reporting a failed decode as OutOfMemoryError lets the export loop retry it at a smaller
        // side, as it does for lack of memory.
        throw new OutOfMemoryError("Could not resize image");
      }
      
      isLoaded = true;
      calculateBorders();
    }
  }
  
  private Uri photoUri;
  private Bitmap downloaded;

  /**
   * Treats size as a byte budget and takes the square root of size / 136, floored to a multiple of
   * 100.
   */
  private void getBestSize(long size, boolean forExport) throws OutOfMemoryError {
    
    maxSize = (int)Math.sqrt(size/17/8);
    maxSize = maxSize/100*100;
    
    if(maxSize < MIN_SIZE){
      Log.i(TAG, "Mermoria insuficiente!!!");
      //Memory Problems
      throw new OutOfMemoryError();
    }
    else{
      Log.i(TAG, "Picture size will be: "+maxSize);
    }
  }

  /**
   * Renders the photo with effects into b at its own size, then either centres b in a rotated
   * square or rotates b itself, adds the blur strips for type 1, and finally the label.
   */
  private Bitmap drawImage(Bitmap original, Context ctx) throws OutOfMemoryError {
    isDrawing = true;
    Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    b.prepareToDraw();
    Canvas c = new Canvas(b);
    paint.reset();
    if(drawWithEffects){
      // The colour matrix is applied only for a non-neutral preset or a custom colour.
      if (colorFilter > 0) {
        paint.setColorFilter();
      }
      c.drawBitmap(ImageUtility.changeBitmapContrastBrightness(original, contrast, brightness), 0, 0, paint);
      paint.setColorFilter(null);
    }
    else{
    	paint.setColorFilter(null);
    	c.drawBitmap(original, 0, 0, paint);
    }

    
    Bitmap result;
    if(hasFrame){
      result = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
      result.prepareToDraw();
      c = new Canvas(result);
      
      // The colour frame fills the whole square before the rotation and the photo are applied over
      // it.
      if(blurredType == 0){
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setColor();
        c.drawRect(0, 0, size, size, paint);
      }

      Matrix m = new Matrix(); 
      // The rotation is about the square's centre and affects everything drawn on c afterwards,
      // including blur and label.
      m.setRotate(angle, (size/2), (size/2));
      c.setMatrix(m);

      // The blurred copy is stretched to blurDst, which overflows the square on the long axis, and
      // the photo is then drawn over its centre.
      if (blurredType == 2 && blurDst != null) {
        paint.setColorFilter();
        // Shifting puts the shade in the alpha byte, e.g. 170 becomes 0xAA000000, so the blurred
        // layer is drawn partly transparent.
        paint.setColor(blurredShade << 24);

        Bitmap blurred;
        try{
          blurred = ImageUtility.clone(ImageUtility.changeBitmapContrastBrightness(original, contrast, brightness));
        }
        catch (OutOfMemoryError ome){
          Log.i(TAG, "drawImage: OutOfMemoryError");
          throw ome;
        }
        ImageUtility.createBlurredImage(ctx, blurred, blurredRadius);
        c.drawBitmap(blurred, blurSrc, blurDst, paint);
      }
      // No paint is needed because b already holds the effects.
      c.drawBitmap(b, startX, startY, null);
    }
    else{
    	// Without a frame the rotation is applied to the bitmap itself, so the output size follows
    	// the rotated bounds. The label is drawn on the photo first, so that the copy holds it.
    	if (textLabel != null) {
    	  textPaint.drawText(c, textLabel, original.getWidth(), original.getHeight());
    	}
    	Matrix m = new Matrix();
    	m.postRotate(angle);
    	result = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }

    
    // With the type 1 blur, the blurred copy's strips fill the empty sides: region1 is drawn in
    // place and region2 is drawn into region3.
    if (blurredType == 1 && region3 != null) {
      paint.setColorFilter();
      paint.setColor(blurredShade << 24);

      try{
        b = ImageUtility.clone(ImageUtility.changeBitmapContrastBrightness(original, contrast, brightness));
      }
      catch (OutOfMemoryError ome){
        Log.i(TAG, "drawImage: OutOfMemoryError");
        throw ome;
      }
      
      ImageUtility.createBlurredImage(ctx, b, blurredRadius);

      c.drawBitmap(b, region1, region1, paint);
      c.drawBitmap(b, region2, region3, paint);
    }

    // With a frame, the label is drawn on the square last, above the blur strips.
    if (textLabel != null && hasFrame) {
      textPaint.drawText(c, textLabel, original.getWidth(), original.getHeight());
    }

    isProcessed = true;
    isDrawing = false;
    return result;
  }

  private Bitmap getImageToExport(Context ctx) throws Exception, Error {
    // Export reimports the photo at the export maxSize, draws it, then restores the preview bitmap
    // and its borders, also when either step fails, so later preview draws use the smaller image
    // again.
    Bitmap originalInQuality = original;
    try{
      // importImage reads this.maxSize, which the calling loop has just set through getBestSize.
      importImage(ctx, maxSize);
      return drawImage(original, ctx);
    }
    finally{
      isDrawing = false;
      original = originalInQuality;
      calculateBorders();
    }
  }

  public boolean imageCouldNotBeProcessed(){
    return hasErrors;
  }
  
  public boolean isLoaded() {
    return isLoaded;
  }

  public boolean isProcessed() {
    return isProcessed;
  }

  public Bitmap getImage() {
    return toShow;
  }

  /**
   * Restores the effect settings only; frame, rotation, background and label are kept.
   */
  public void reset() {
    drawWithEffects = true;
    contrast = 1;
    brightness = 0;
    lastBlurredShade = blurredShade = 170;
    blurredRadius = 16;
    recolor(EFFECTS[0]);
    paint.calculateColorMatrix();
  }

  /**
   * Returns false without drawing while a render is running; an error from drawing propagates
   * after the flag is cleared.
   */
  public boolean drawImage(Context ctx) {
    if (!isDrawing) {
      try{
        toShow = drawImage(original, ctx);
      }
      finally{
        isDrawing = false;
      }
      return true;
    }
    return false;
  }

  public void changeFrame() {
    frameType += 1;
    frameType %= NUMBER_OF_FRAMES;
    switch (frameType) {
    case FRAME_BLURRED_CLASSIC:
      blurredType = 1;
      hasFrame = true;
      break;
    case FRAME_BLURRED_FILL:
      blurredType = 2;
      hasFrame = true;
      break;
    case FRAME_EMPTY:
      blurredType = 0;
      hasFrame = false;
      break;
    case FRAME_COLOR:
    	blurredType = 0;
    	hasFrame = true;
    }
    calculateBorders();
  }

  /** The preset's row of EFFECTS, or null for a custom colour, which has none. */
  public int[] getScales() {
    // colorFilter equal to EFFECTS.length marks a custom colour.
    return colorFilter < EFFECTS.length ? EFFECTS[colorFilter] : null;
  }
  
  /**
   * Advances to the next preset; from the custom index 5 it goes to (5 + 1) % 5 = 1.
   */
  public int[] recolor(){
    colorFilter += 1;
    colorFilter %= EFFECTS.length;
    recolor(EFFECTS[colorFilter]);
    return EFFECTS[colorFilter];
  }
  
  public void changeBackgroundColor(int[] bcolor) {
    // Each row holds alpha, red, green, blue and its own index; lastDarkener starts at the alpha
    // that paint now holds.
    bgcolorIndex = bcolor[4];
    paint.setArgbColor(bcolor[0], bcolor[1], bcolor[2], bcolor[3]);
    lastDarkener = paint.a;
  }
  
  /**
   * Contrast is rebuilt from 1 by stepping setContrast: one step up gives 1.25, one step down
   * gives 0.875; brightness is effect[5] times 15.
   */
  public float[] recolor(int[] effect){
    contrast = 1;
    for(int i = 0; i < Math.abs(effect[4]); i++){
      setContrast(effect[4] > 0);
    }
    brightness = effect[5]*15;
    return recolor(effect[0], effect[1], effect[2], effect[3]);
  }

  /**
   * Channels are divided by the largest of them and saturation by 50; e.g. {53, 50, 45, 30} gives
   * r 1, g 0.943, b 0.849, s 0.6. A neutral input sets colorFilter to 0, a non-neutral input from
   * 0 marks the colour as custom, and a preset index stays.
   */
  public float[] recolor(int vermelho, int verde, int azul, int saturation) {

    if (vermelho == 50 && verde == 50 && azul == 50 && saturation == 50) {
      colorFilter = 0;
    }
    else if (colorFilter == 0) {
      colorFilter = EFFECTS.length;
    }

    if (colorFilter > 0) {
      float s = ((float) saturation) / 50;

      float r, g, b;
      float max = Math.max(Math.max(vermelho, verde), azul);
      if (max > 0) {
        r = ((float) vermelho) / max;
        g = ((float) verde) / max;
        b = ((float) azul) / max;
      }
      else {
        r = g = b = 1;
      }

      paint.setScale(r, g, b, s);
    }
    else {
      paint.setScale(1, 1, 1, 1);
    }
    paint.calculateColorMatrix();
    return paint.getScale();
  }

  /**
   * Returns whether the setting changed, so the caller can skip a redraw.
   */
  public boolean setDrawWithEffects(boolean activate) {
    if (drawWithEffects == activate){
      return false;
    }

    drawWithEffects = activate;
    return true;
  }
  
  public void rotate(int scale) throws OutOfMemoryError {
    angle += scale;
    // Java's remainder keeps the sign, so a negative angle such as -90 stays -90.
    angle %= 360;
  }

  /**
   * Steps are 0.125 below 1, 0.25 from 1 to 2.5 and 0.5 above; from 1 the values run down to 0.25
   * and up to 6.
   */
  public void setContrast(boolean more){
    if(more){
      if (contrast < 1f) {
        contrast += 0.125;
      }
      else if (contrast < 2.5) {
        contrast += 0.25;
      }
      else if (contrast < 6) {
        contrast += 0.5;
      }
    }
    else{
      if (contrast > 2.5) {
        contrast -= 0.5;
      }
      else if (contrast > 1f) {
        contrast -= 0.25;
      }
      else if (contrast > 0.25) {
        contrast -= 0.125;
      }
    }
    Log.i(TAG, "Contrast: "+contrast);
  }

  public void setBrightness(boolean more) {
    
    if(more){
      // Starting from 0, steps of 15 stop at 225 and -225, the first values past the ±220 limits.
      if(brightness < 220){
        brightness += 15;
      }
    }
    else{
      if(brightness > -220){
        brightness -= 15;
      }
    }
    Log.i(TAG, "Brightness: "+brightness);
  }

  public boolean hasFrame() {
    return hasFrame;
  }

  public int getAngle() {
    return angle;
  }

  public Bitmap getImageToExport(long size, Context ctx) throws Exception, Error {
    Bitmap ret = null;
    
    // Same shrinking loop as the constructor, applied to the export memory budget; running out of
    // memory tries the next smaller size, until getBestSize finds it below MIN_SIZE.
    for(int i = 100; i > 10; i-=10){
      double percent = (i/100.0);
      long allowed = (long)(size*percent);
      
      try{
        getBestSize(allowed, true);
        ret = getImageToExport(ctx);
        
        if(ret != null){
          Log.i(TAG, "Image saved at "+i+"% size");
          i = 0;
        }
        else{
          Log.i(TAG, i+"% fail");
          System.gc();
        }
      }
      catch(Exception e){
        Log.i(TAG, "Image could not be processed due to run time Exception");
        throw e;
      }
      catch(Error e){
        Log.i(TAG, "Image could not be processed due to run time Error");
        // Errors other than OutOfMemoryError, and the one getBestSize raises below MIN_SIZE, end
        // the export.
        if(!(e instanceof OutOfMemoryError) || maxSize < MIN_SIZE){
          throw e;
        }
        System.gc();
      }
    }
    
    return ret;
  }
  
  /**
   * Origin of the current drag; a new origin x marks the start of a new drag.
   */
  private Point dragPoint;

  /**
   * Adds one fifth of the horizontal drag distance to the value captured at the drag's start and
   * clamps it; e.g. a 100-pixel drag right from shade 170 gives 190. Returns whether the value
   * changed.
   */
  public boolean onDragEvent(Point origin, Point destination, int width, int height) {

    if (blurredType != 0) {
      if (origin.x != dragPoint.x) {
        dragPoint = origin;
        lastBlurredShade = blurredShade;
      }

      int moveX = ((destination.x - origin.x) / 5);

      Log.i(TAG, "moveX = " + destination.x + " - " + origin.x + " = " + moveX);
      int comparator = blurredShade;
      blurredShade = lastBlurredShade + moveX;
      if (blurredShade < MIN_SHADE) {
        blurredShade = MIN_SHADE;
      }
      else if (blurredShade > MAX_SHADE) {
        blurredShade = MAX_SHADE;
      }
      return blurredShade != comparator;
    }
    else if (hasFrame) {
      // The colour frame adjusts the paint's alpha instead; the empty frame has nothing to adjust.
      if (origin.x != dragPoint.x) {
        dragPoint = origin;
        lastDarkener = paint.a;
      }

      int moveX = ((destination.x - origin.x) / 5);

      int comparator = paint.a;
      paint.a = lastDarkener + moveX;
      if (paint.a < MIN_DRK) {
        paint.a = MIN_DRK;
      }
      else if (paint.a > MAX_DRK) {
        paint.a = MAX_DRK;
      }
      return paint.a != comparator;
    }
    return false;
  }

  /**
   * 
   * @param percent
   *          number between 0 and 1 (to be a percentage)
   * @return true if the shade changed
   */
  public boolean updateShade(float percent) {
    // No clamp is applied here; a fraction of 0.5 gives shade 100 + 60 = 160 or darkness 150 +
    // 52.5, truncated to 202.
    if (blurredType != 0) {
      int comparator = blurredShade;
      blurredShade = (int) (MIN_SHADE + (SHADE_GAP * percent));
      return blurredShade != comparator;
    }
    else if (hasFrame) {
      int comparator = paint.a;
      paint.a = (int) (MIN_DRK + (DRK_GAP * percent));
      return paint.a != comparator;
    }
    return false;
  }

  public float getShadePercent() {
    if (blurredType != 0) {
      return (blurredShade - MIN_SHADE) / SHADE_GAP;
    }
    else if (hasFrame) {
      return (paint.a - MIN_DRK) / DRK_GAP;
    }
    return 50;
  }
  
  /**
   * Empty text clears the label, but size and colour index are stored either way.
   */
  public void changeText(String text, int size, Paint.Align align, int color, int colorIndex){
    textLabelSize = size;
    labelColorIndex = colorIndex;
    
    if(text.length() == 0){
      textLabel = null;
    }
    else{
      textLabel = text;
      textPaint.setVerticalAlign(align);
      textPaint.setTextSize(size);
      textPaint.setColor(color);
    }
  }
  
  /**
   * Worked example for an 800x600 photo with a frame: size 800, startX 0, startY 100, so the photo
   * sits between rows 100 and 700 of the square.
   */
  private void calculateBorders(){
    width = original.getWidth();
    height = original.getHeight();
    size = Math.max(width, height);
    startX = hasFrame ? (width < height ? (height - width) / 2 : 0) : 0;
    startY = hasFrame ? (height < width ? (width - height) / 2 : 0) : 0;
    
    if(blurredType == 1){
      
      blurDst = blurSrc = null;
      
      // A square photo, or no frame, leaves no side to fill.
      if(startX == 0 && startY == 0){
        return;
      }
      
      // For 800x600: region1 is (0,0,800,100), region2 is (0,500,800,600) and region3 is
      // (0,700,800,800), so the photo's bottom 100 rows fill the square's bottom 100 rows.
      region1 = (new Rect(0, 0, startX > 0 ? startX : width, startY > 0 ? startY : height));
      region2 = new Rect(startX > 0 ? (width - startX) : 0, startY > 0 ? (height - startY) : 0, width, height);
      region3 = new Rect(startX > 0 ? (startX + width) : 0, startY > 0 ? (startY + height) : 0, size, size);

    }
    else{
      region1 = null;
      region2 = null;
      region3 = null;
      
      if (blurredType == 2) {
        
        // Portrait photo: the blurred copy is scaled to the square's width and its height
        // overflows equally above and below.
        if (startX > startY) {
          int nHeight = size*height/width;
          int scaleY = (nHeight - height) / 2;
          blurSrc = new Rect(0, 0, width, height);
          blurDst = new Rect(0, -scaleY, size, size + scaleY);
        }
        else if (startY > startX) {
          // For 800x600: nWidth is 1066, scaleX is 133, and blurDst is (-133,0,933,800), cropped
          // by the square.
          int nWidth = size*width/height;
          int scaleX = (nWidth - width) / 2;
          blurSrc = new Rect(0, 0, width, height);
          blurDst = new Rect(-scaleX, 0, size + scaleX, size);
        }
      }
    }
  }

  public int getColorFilterIndex() {
      return colorFilter;
  }

  public int getFrameTypeIndex() {
    return frameType;
  }

  public int getBackgroundColorIndex() {
    return bgcolorIndex;
  }

  public String getTextLabel() {
    return textLabel;
  }
  
  public int getLabelColorIndex(){
    return labelColorIndex;
  }
  
  public int getLabelSize(){
    return textLabelSize;
  }
  
  public float getContrast(){
    return contrast;
  }
  
  public float getBrightness(){
    return brightness;
  }

  public int getBlurredShadePercent() {
    // Shade as a whole percentage, e.g. 160 gives 50.
    return ((int)(((float)(blurredShade - MIN_SHADE) / SHADE_GAP) * 100));
  }

}
