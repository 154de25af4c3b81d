/*
 * Main editing screen that connects the load, save, frame, color and text buttons, the seek bars
 * and the canvas rotation gesture to an EditorHelper, which holds the loaded image and its edits.
 * After each change the editor reports as applied, updatePicture redraws the ImageView from the
 * editor's modified image, limiting redraws that come in fast. An image arrives in one of two
 * ways: from a gallery pick that openImage starts and onActivityResult finishes, or from an
 * ACTION_SEND share handled in onCreate. The opening flag blocks a second pick while one is
 * pending. The adjustment panels share visibility state that onClick switches between, and the
 * package name decides the paid flag, which turns ads off and removes the remove-ads menu item.
 */
package nocrop;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import co.bribetix.nocropforwhatsapp.R;

import externalservices.AdService;
import externalservices.AnalyticsApplication;

import java.io.IOException;

import util.GestureHelper;
import util.OnActionResultListener;

/**
 * The activity is its own click, seek bar and gesture listener, so each callback works out the
 * source from the view id, the seek bar instance or the gesture id.
 */
public class NoCropActivity extends AppCompatActivity implements View.OnClickListener, GestureHelper.GestureListener, SeekBar.OnSeekBarChangeListener, ImageUpdater {
    /**
     * Request code given to startActivityForResult in openImage; onActivityResult only treats
     * results carrying this code as a picked image.
     */
    private static final int RESULT_LOAD_IMAGE = 2930;
    /**
     * Package name of the free build; at runtime any other package name counts as the paid
     * version.
     */
    private static final String PACKAGE_FREE = "co.bribetix.nocropforwhatsapp";
    private static final String TAG = "nocroptag";

    private static final String SCREEN_NAME = "Main";
    private static final String OPEN = "Open";
    private static final String SAVE = "Save";
    private static final String CANVAS = "Canvas";
    private static final String GALERY = "Gallery";
    private static final String TITLE = "Title";
    private static final String MENU = "Menu";
    private static final String BUTTON = "Button";

    private GestureHelper gestures;
    private EditorHelper editor;
    private Animation fade;
    /**
     * True from openImage until onActivityResult receives this request's result; while it is set,
     * the open menu item and the load button do nothing.
     */
    private boolean opening;
    private MenuActionsHandler menuHandler;
    private InsertTextPopup textPopup;
    private AnalyticsApplication analytics;
    private AdService ads;

    private TextView loadImageLabel, redHint, greenHint, blueHint, saturationHint;
    private LinearLayout contrastLayout, brightnessLayout, colorsAdjust, saveLayout;
    private View bgcolorLayout, rotateFingers;
    private ImageView image;
    private SeekBar redSeekbar, greenSeekbar, blueSeekbar, saturationSeekbar, shadeSeekbar;
    private AnimatedTitle animatedTitle;

    //Image update control
    private long updateImageTime;
    /**
     * Set while a delayed redraw thread is pending, so a burst of updatePicture calls creates at
     * most one such thread at a time; updateImageTime holds the time of the last redraw request.
     */
    private boolean scheduledUpdate;

    /**
     * Worked out from the package name in onCreate, before ads, the menu handler and the options
     * menu read it.
     */
    private boolean PAID_VERSION = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_crop_activity);
        // Storage permission is requested at startup; both save paths request it again when saving
        // throws IOException.
        Permissions.verifyStoragePermissions(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.window_title);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);


        initVisualObjects();

        String packageName = getPackageName();
        // Equal to the free package name gives false, so ads are shown; any other package name
        // gives true.
        PAID_VERSION = !PACKAGE_FREE.equals(packageName);

        // Ads are enabled only when this is not the paid version; the banner and interstitial are
        // always set up, and the service receives that flag.
        ads = new AdService(!PAID_VERSION);
        /**
         * ONLY FOR ADS
         */
        LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        ads.initBanner(this, bannerLayout);
        ads.initInterstitial(this);

        //Send screen open analytics
        analytics = (AnalyticsApplication) getApplication();
        analytics.startAnalyticsService(SCREEN_NAME);

        // The editor must exist before the menu handler and the text popup are built, because both
        // receive it in their constructors.
        editor = new EditorHelper(this, analytics);
        menuHandler = new MenuActionsHandler(editor, analytics, PAID_VERSION);
        textPopup = new InsertTextPopup(this, editor, this);
        gestures = new GestureHelper(this);
        gestures.setRotationSensibility(10);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                analytics.sendAnalyticsEvent(OPEN, GALERY);

                Uri receivedUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (editor.handleOpensFromGallery(receivedUri)) {
                    loadImageLabel.setVisibility(View.INVISIBLE);
                    // The load is posted to the view's queue, so the canvas width and height are
                    // read after layout instead of in onCreate, where they would still be 0.
                    image.post(new Runnable() {
                        @Override
                        public void run() {
                            editor.startModifiedImage(intent, image.getWidth(), image.getHeight(), result -> runOnUiThread(() -> updatePicture()));
                        }
                    });

                    // The listener above redraws once the shared image is loaded, however long that
                    // takes; a redraw is also forced after a fixed 2 s wait.
                    new Thread(new Runnable() {
                        public void run() {
                            try {Thread.sleep(2000);} catch (InterruptedException e) {}
                            runOnUiThread(new Runnable() {
                                public void run() {updatePicture();}
                            });
                        }
                    }).start();
                } else {
                    // Reached when the editor rejects the shared stream, for example because
                    // EXTRA_STREAM was missing.
                    Log.i(TAG, "Uri was null");
                }
            }
        }
    }

    /**
     * Binds every view field and registers this activity as listener; it runs in onCreate before
     * any callback can read these fields.
     */
    private void initVisualObjects() {
        //Buttons
        findViewById(R.id.load).setOnClickListener(this);
        findViewById(R.id.saveImage).setOnClickListener(this);
        findViewById(R.id.saveText).setOnClickListener(this);
        findViewById(R.id.params).setOnClickListener(this);
        findViewById(R.id.frame).setOnClickListener(this);
        findViewById(R.id.addText).setOnClickListener(this);
        findViewById(R.id.moreContrast).setOnClickListener(this);
        findViewById(R.id.lessContrast).setOnClickListener(this);
        findViewById(R.id.moreBrightness).setOnClickListener(this);
        findViewById(R.id.lessBrightness).setOnClickListener(this);
        findViewById(R.id.bg_black).setOnClickListener(this);
        findViewById(R.id.bg_white).setOnClickListener(this);
        findViewById(R.id.bg_pink).setOnClickListener(this);
        findViewById(R.id.bg_green).setOnClickListener(this);
        findViewById(R.id.bg_blue).setOnClickListener(this);
        findViewById(R.id.bg_scarlet).setOnClickListener(this);
        findViewById(R.id.bg_orange).setOnClickListener(this);
        image = (ImageView) findViewById(R.id.imagecanvas);
        image.setOnClickListener(this);
        loadImageLabel = (TextView) findViewById(R.id.loadImageLabel);
        contrastLayout = (LinearLayout) findViewById(R.id.contrastLayout);
        brightnessLayout = (LinearLayout) findViewById(R.id.brightnessLayout);
        saveLayout = (LinearLayout) findViewById(R.id.saveLayout);

        animatedTitle = new AnimatedTitle((ImageView) findViewById(R.id.animatedTitle), this, getApplicationContext());

        rotateFingers = findViewById(R.id.rotateHint);
        bgcolorLayout = findViewById(R.id.bgcolorLayout);

        //Init fading animation
        fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setInterpolator(new DecelerateInterpolator());
        // With a 1500 ms start offset and a 1000 ms duration, the rotate hint stays fully visible
        // for 1.5 s after the animation starts and has gone by 2.5 s; fill after keeps it at zero
        // alpha afterwards.
        fade.setStartOffset(1500);
        fade.setFillAfter(true);
        fade.setFillBefore(true);
        fade.setDuration(1000);

        View view = findViewById(R.id.recolor);
        view.setOnClickListener(this);
        colorsAdjust = (LinearLayout) findViewById(R.id.colorsAdjust);
        redSeekbar = (SeekBar) findViewById(R.id.redScroller);
        greenSeekbar = (SeekBar) findViewById(R.id.greenScroller);
        blueSeekbar = (SeekBar) findViewById(R.id.blueScroller);
        saturationSeekbar = (SeekBar) findViewById(R.id.saturationScroller);
        shadeSeekbar = (SeekBar) findViewById(R.id.shadeScroller);
        redHint = (TextView) findViewById(R.id.redHint);
        greenHint = (TextView) findViewById(R.id.greenHint);
        blueHint = (TextView) findViewById(R.id.blueHint);
        saturationHint = (TextView) findViewById(R.id.saturationHint);

        redSeekbar.setOnSeekBarChangeListener(this);
        greenSeekbar.setOnSeekBarChangeListener(this);
        blueSeekbar.setOnSeekBarChangeListener(this);
        saturationSeekbar.setOnSeekBarChangeListener(this);
        shadeSeekbar.setOnSeekBarChangeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        //Hide ads action only if paid version
        if (PAID_VERSION) {
            // The paid version removes the remove-ads item after inflation, so it never shows in
            // that build.
            menu.removeItem(R.id.action_remove_ads);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Any gesture being tracked is ended before a menu action runs, so a half-finished
        // rotation does not carry over into the next touches.
        gestures.finishTouch();

        switch (item.getItemId()) {
            case R.id.action_open:
                if (!opening) {
                    openImage();
                    analytics.sendAnalyticsEvent(OPEN, MENU);
                }
                break;
            case R.id.action_save:
                // The menu save checks for a loaded image first and shows a no-image message,
                // instead of calling the editor with nothing to save.
                if (editor.hasLoadedImage()) {
                    boolean result = true;
                    try {
                        // The ad service goes to the editor with the save; a false result means
                        // the save failed without an exception.
                        result = editor.saveImage(ads);
                        if (!result) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_saving), Toast.LENGTH_SHORT).show();
                        } else {
                            analytics.sendAnalyticsEvent(SAVE, MENU);
                        }
                    } catch (IOException e) {
                        // A save that throws IOException may lack storage access, so the error is
                        // shown and permission is requested again.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_saving), Toast.LENGTH_SHORT).show();
                        Permissions.verifyStoragePermissions(this);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_image_to_save), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_reset:
                resetImage();
                break;
            case R.id.action_feedback:
                menuHandler.sendFeedBack(this);
                break;
            case R.id.action_share:
                menuHandler.shareApp(this);
                break;
            case R.id.action_about:
                menuHandler.aboutUs(this);
                break;
            case R.id.action_image_format:
                menuHandler.imageFormat(this, editor);
                break;
            case R.id.action_remove_ads:
                menuHandler.goToStore(this);
                break;

            default:
                // Unknown item ids fall through to the framework, and its result becomes the
                // return value.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.load:
                if (!opening) {
                    openImage();
                    analytics.sendAnalyticsEvent(OPEN, BUTTON);
                }
                break;
            case R.id.saveText:
            // Both save views in the title area share this path; a success is logged with the
            // TITLE label, unlike the MENU label used by the menu save.
            case R.id.saveImage:
                boolean result = true;
                try {
                    result = editor.saveImage(ads);
                    if (!result) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_saving), Toast.LENGTH_SHORT).show();
                    } else {
                        analytics.sendAnalyticsEvent(SAVE, TITLE);
                    }
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_saving), Toast.LENGTH_SHORT).show();
                    Permissions.verifyStoragePermissions(this);
                }
                break;
            case R.id.moreBrightness:
            case R.id.lessBrightness:
                // The direction is taken from which button was tapped: true for the more button,
                // false for the less button; the same pattern is used for contrast.
                if (editor.modifyBrightness(v.getId() == R.id.moreBrightness)) {
                    updatePicture();
                }
                break;
            case R.id.moreContrast:
            case R.id.lessContrast:
                if (editor.modifyContrast(v.getId() == R.id.moreContrast)) {
                    updatePicture();
                }
                break;
            case R.id.bg_black:
            case R.id.bg_white:
            case R.id.bg_pink:
            case R.id.bg_green:
            case R.id.bg_blue:
            case R.id.bg_scarlet:
            case R.id.bg_orange:
                // The editor gets the tapped view id as the color choice; whatever the result, the
                // color panel closes and the shade bar is shown in sync with the editor's shade.
                if (editor.changeBackgroundColor(v.getId())) {
                    updatePicture();
                }
                bgcolorLayout.setVisibility(View.INVISIBLE);
                shadeSeekbar.setVisibility(View.VISIBLE);
                shadeSeekbar.setProgress(editor.getShadePercent());
                break;
            case R.id.frame:
                if (editor.hasLoadedImage()) {
                    // The color frame uses a background color. When it is already selected and
                    // the color panel is hidden, a tap reopens the panel rather than moving on to
                    // the next frame. Other panels are hidden so only one shows at a time.
                    if (editor.getModified().getFrameTypeIndex() == Modified.FRAME_COLOR && bgcolorLayout.getVisibility() == View.INVISIBLE) {
                        bgcolorLayout.setVisibility(View.VISIBLE);
                        brightnessLayout.setVisibility(View.INVISIBLE);
                        contrastLayout.setVisibility(View.INVISIBLE);
                        shadeSeekbar.setVisibility(View.INVISIBLE);
                        shadeSeekbar.setProgress(editor.getShadePercent());
                        colorsAdjust.setVisibility(View.INVISIBLE);
                    } else if (editor.changeFrame()) {
                        // The empty and color frames hide the shade bar. Every other frame type
                        // shows it, synced to the editor's current shade.
                        if (editor.getModified().getFrameTypeIndex() == Modified.FRAME_EMPTY || editor.getModified().getFrameTypeIndex() == Modified.FRAME_COLOR) {
                            shadeSeekbar.setVisibility(View.INVISIBLE);
                        } else {
                            shadeSeekbar.setVisibility(View.VISIBLE);
                            shadeSeekbar.setProgress(editor.getShadePercent());
                        }
                        updatePicture();

                        if (!editor.getModified().hasFrame()) {
                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.no_frame), Toast.LENGTH_SHORT).show();
                        }

                        if (editor.getModified().getFrameTypeIndex() == Modified.FRAME_COLOR) {
                            bgcolorLayout.setVisibility(View.VISIBLE);
                            brightnessLayout.setVisibility(View.INVISIBLE);
                            contrastLayout.setVisibility(View.INVISIBLE);
                            colorsAdjust.setVisibility(View.INVISIBLE);
                        } else {
                            bgcolorLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                break;
            case R.id.addText:
                if (editor.hasLoadedImage()) {
                    textPopup.show();
                }
                break;
            case R.id.params:
                if (editor.hasLoadedImage()) {
                    // The params button toggles the color sliders. Opening them closes brightness
                    // and contrast and shows the shade bar; closing them also hides the shade bar.
                    if (colorsAdjust.getVisibility() == View.INVISIBLE) {
                        contrastLayout.setVisibility(View.INVISIBLE);
                        brightnessLayout.setVisibility(View.INVISIBLE);
                        shadeSeekbar.setVisibility(View.VISIBLE);
                        shadeSeekbar.setProgress(editor.getShadePercent());
                        colorsAdjust.setVisibility(View.VISIBLE);
                    } else {
                        colorsAdjust.setVisibility(View.INVISIBLE);
                        shadeSeekbar.setVisibility(View.INVISIBLE);
                    }
                    bgcolorLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.recolor:
                bgcolorLayout.setVisibility(View.INVISIBLE);
                // A non-null result holds four slider values in the order red, green, blue,
                // saturation; null leaves the sliders and the picture as they are.
                int[] scales = editor.recolor();
                if (scales != null) {
                    redSeekbar.setProgress(scales[0]);
                    redHint.setText("" + scales[0]);
                    greenSeekbar.setProgress(scales[1]);
                    greenHint.setText("" + scales[1]);
                    blueSeekbar.setProgress(scales[2]);
                    blueHint.setText("" + scales[2]);
                    saturationSeekbar.setProgress(scales[3]);
                    saturationHint.setText("" + scales[3]);
                    updatePicture();

                    // The title animates for the editor's new filter index; a false return is
                    // shown to the user as no color filter.
                    if (!animatedTitle.animate(editor.getModified().getColorFilterIndex())) {
                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.no_color_filter), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.imagecanvas:
                if (editor.hasLoadedImage()) {
                    // A canvas tap closes any open adjustment panel, or one made during a
                    // rotation. Otherwise it opens brightness and contrast. The shade bar stays
                    // hidden for the empty frame.
                    if (gestures.isRotating() || colorsAdjust.getVisibility() != View.INVISIBLE || contrastLayout.getVisibility() != View.INVISIBLE) {
                        contrastLayout.setVisibility(View.INVISIBLE);
                        brightnessLayout.setVisibility(View.INVISIBLE);
                        if (colorsAdjust.getVisibility() == View.INVISIBLE) {
                            shadeSeekbar.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        contrastLayout.setVisibility(View.VISIBLE);
                        brightnessLayout.setVisibility(View.VISIBLE);
                        if (editor.getModified().getFrameTypeIndex() != Modified.FRAME_EMPTY) {
                            shadeSeekbar.setVisibility(View.VISIBLE);
                            shadeSeekbar.setProgress(editor.getShadePercent());
                        }
                    }
                } else {
                    openImage();
                    analytics.sendAnalyticsEvent(OPEN, CANVAS);
                }
                break;
        }

        // Every click ends any gesture tracking, including a canvas tap made during a rotation.
        gestures.finishTouch();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // Only user drags apply edits; the setProgress calls in recolor, reset and image loading
        // also fire this callback, with fromUser false, and so do not re-apply changes.
        if (fromUser) {
            if (seekBar == shadeSeekbar) {
                if (editor.updateShade(shadeSeekbar.getProgress())) {
                    updatePicture();
                }
            } else {
                // Any of the four color sliders refreshes all four hints and sends all four values
                // to the editor together, so the editor always receives a full set of scales.
                redHint.setText("" + redSeekbar.getProgress());
                greenHint.setText("" + greenSeekbar.getProgress());
                blueHint.setText("" + blueSeekbar.getProgress());
                saturationHint.setText("" + saturationSeekbar.getProgress());
                if (editor.recolor(redSeekbar.getProgress(), greenSeekbar.getProgress(), blueSeekbar.getProgress(), saturationSeekbar.getProgress()))
                    updatePicture();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    //Captura los movimientos realizados por encima del canvas para la deteccion de gestos
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only move events go to the gesture helper; every event, move or not, still goes through
        // normal dispatch so buttons and the canvas keep receiving taps.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            gestures.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onGestureEvent(int gestureID, double factor) {
        switch (gestureID) {
            // The sign of factor picks the direction, and each event turns the image by a fixed 15
            // degrees.
            case ROTATION:
                if (factor > 0) {
                    if (editor.rotate(15)) updatePicture();
                } else {
                    if (editor.rotate(-15)) updatePicture();
                }
                break;
        }
        // Any gesture event hides the shade bar, whichever gesture id arrived.
        shadeSeekbar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDragEvent(Point origin, Point target) {}

    private void resetImage() {
        // Sliders and hints are resynced only when the editor reports a reset; if the modified
        // image has no scales, only the picture is redrawn.
        if (editor.reset()) {
            int[] scales = editor.getModified().getScales();
            if (scales != null) {
                redSeekbar.setProgress(scales[0]);
                redHint.setText("" + scales[0]);
                greenSeekbar.setProgress(scales[1]);
                greenHint.setText("" + scales[1]);
                blueSeekbar.setProgress(scales[2]);
                blueHint.setText("" + scales[2]);
                saturationSeekbar.setProgress(scales[3]);
                saturationHint.setText("" + scales[3]);
                shadeSeekbar.setProgress(editor.getShadePercent());
            }
            updatePicture();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.reset), Toast.LENGTH_SHORT).show();
        }
    }

    private void openImage() {
        try {
            opening = true;
            // ACTION_PICK on the external images collection asks a gallery app to return one
            // picked image.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Start the Intent
            startActivityForResult(intent, RESULT_LOAD_IMAGE);
        } catch (Exception e) {
            // Starting the pick can fail when no app handles the intent; opening is cleared so the
            // user can try again.
            Toast.makeText(this, "No gallery found to handle this operation!", Toast.LENGTH_LONG).show();
            opening = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When an Image is picked

        if (requestCode == RESULT_LOAD_IMAGE) {
            // A cancelled pick or a missing data intent leaves the current image and label
            // untouched, but opening is still cleared below.
            if (resultCode == RESULT_OK && data != null) {
                loadImageLabel.setVisibility(View.INVISIBLE);
                // Get the Image from data

                try {
                    // The listener wraps its UI work in runOnUiThread, so the editor may call it
                    // from any thread once the modified image is ready at the canvas size.
                    editor.handleLoadingImage(data);
                    editor.startModifiedImage(data, image.getWidth(), image.getHeight(), new OnActionResultListener() {
                        @Override
                        public void onActionResult(Object data) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    updatePicture();
                                    // Each of the four color sliders and its hint is set to 50 for
                                    // the new image, with the color panel closed and the shade bar
                                    // and save layout shown.
                                    redSeekbar.setProgress(50);
                                    redHint.setText("50");
                                    greenSeekbar.setProgress(50);
                                    greenHint.setText("50");
                                    blueSeekbar.setProgress(50);
                                    blueHint.setText("50");
                                    saturationSeekbar.setProgress(50);
                                    saturationHint.setText("50");
                                    colorsAdjust.setVisibility(View.INVISIBLE);
                                    shadeSeekbar.setVisibility(View.VISIBLE);
                                    shadeSeekbar.setProgress(editor.getShadePercent());
                                    saveLayout.setVisibility(View.VISIBLE);
                                }
                            });

                            // The hint fade starts 1 s after loading; with the animation's 1.5 s
                            // offset, the rotate hint fades between about 2.5 s and 3.5 s after
                            // the image appears.
                            new Thread(new Runnable() {
                                public void run() {
                                    try {Thread.sleep(1000);} catch (InterruptedException e) {}
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            rotateFingers.startAnimation(fade);
                                            System.out.println();
                                        }
                                    });
                                }
                            }).start();

                            textPopup.resetToDefaults();
                        }
                    });
                } catch (final Exception e) {
                    // A load failure is reported to analytics and shown to the user with the
                    // exception message on the UI thread.
                    analytics.sendException(e, "onActivityResult", false);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.fail_load_image) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            // Cleared for every result of this request, including a cancel, so the open actions
            // work again.
            opening = false;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The menu handler handles back presses; the default back action is not called here.
        menuHandler.onBackPressed(this);
    }

    /**
     * This method is thread-safe and control the modification frequency.
     * If a new frame was changed in less than 50ms only set a flag to
     * modify after 20ms because this process is invoked manually by the
     * user, so, we garantee the real time usability.
     */
    @Override
    public void updatePicture() {
        boolean createLatterProcess = false;
        synchronized (this) {//Se mantiene la coherencia de las secuencias reduciendo la velocidad si es necesario
            // Example: the last request was at t=0 and a new one comes at t=30, so difTime is 30,
            // which is at most 50; with nothing pending, a delayed redraw is scheduled instead of
            // drawing now. A request after more than 50 ms draws at once.
            long difTime = (System.currentTimeMillis() - updateImageTime);
            if (editor.hasLoadedImage()) {
                if (difTime > 50) {//Si ya pasaron mas de 50 ms se refresca inmediatamente la imagen
                    image.setImageBitmap(editor.getModified().getImage());
                } else if (!scheduledUpdate) {//Se programa solo si no se ha hecho un repintado recientemente
                    scheduledUpdate = true;
                    createLatterProcess = true;
                }//si ya hay un repintado programado y se pide otro entonces no se hace nada
                // The time is stamped on every call with a loaded image, whether it drew,
                // scheduled or did nothing, so calls that keep coming less than 50 ms apart keep
                // the immediate path closed.
                updateImageTime = System.currentTimeMillis();
            }
        }

        if (createLatterProcess) {
            new Thread(new Runnable() {
                public void run() {
                    // The flag is cleared before the sleep, so a request that comes during the
                    // wait can schedule another thread.
                    scheduledUpdate = false;
                    try {Thread.sleep(20);} catch (InterruptedException e) {}

                    // Continuing the example, the thread started at t=30 wakes near t=50; 50 minus
                    // 30 is 20, which is above 19, so it draws and stamps the time. If a request
                    // had stamped t=40, 10 is not above 19 and this thread does not draw.
                    if ((System.currentTimeMillis() - updateImageTime) > 19) {
                        updateImageTime = System.currentTimeMillis();
                        runOnUiThread(new Runnable() {
                            // Setting the bitmap touches the view, so it is posted to the UI
                            // thread from this worker thread.
                            public void run() {image.setImageBitmap(editor.getModified().getImage());}
                        });
                    }
                }
            }).start();
        }
    }
}
