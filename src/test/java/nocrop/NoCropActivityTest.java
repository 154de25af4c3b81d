/*
 * Drives NoCropActivity under Robolectric as a user would: opening a photo by picker, share or web
 * address, cycling frames and colour presets, dragging seek bars, turning with two fingers, adding
 * labels, saving, the menu's intents, the back dialog and the ad banner. Host starts the activity,
 * waits on its threads and taps views by their id names; the helpers at the end read the bars, the
 * started intents, the saved bytes, the analytics log and pixel counts. Saves are caught by
 * streams registered on the content resolver for the media Uris they go to, so a test can check
 * the bytes written.
 */
package nocrop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import co.bribetix.nocropforwhatsapp.R;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntPredicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** One test a job, each through the activity as a user works it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoCropActivityTest {
    /**
     * No channel of this colour is near 0 or 255, so a brightness, contrast or colour change moves
     * it either way; photo() fills both halves with it, so a white or scarlet pixel can only come
     * from a label.
     */
    private static final int MID = Color.rgb(100, 120, 140);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * getNextStartedActivity hands each intent out once, so started() keeps every one here for
     * later calls in the same test.
     */
    private final List<Intent> intents = new ArrayList<>();

    @Test
    public void loadPicksAnImageOnceAndResetsTheBarsForEachPick() throws Exception {
        NoCropActivity activity = Host.start(new Intent(Intent.ACTION_MAIN));
        // The test expects two taps in a row to start only one pick.
        Host.tap(activity, "load");
        Host.tap(activity, "load");
        assertEquals(1, started(activity, Intent.ACTION_PICK).size());

        Host.pick(activity, photo(300, 200).getPath(), Activity.RESULT_OK);
        Host.waitFor(() -> Host.shown(activity) != null);
        // The save panel shows once an image is in.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.saveLayout).getVisibility());

        // A preset moves the bars off 50, so the next pick has something to reset.
        Host.tap(activity, "recolor");
        Host.tap(activity, "action_open");
        assertEquals(2, started(activity, Intent.ACTION_PICK).size());
        Host.pick(activity, photo(300, 200).getPath(), Activity.RESULT_OK);
        // Waits on the bar itself: the shown bitmap is already set by the first image, so it could
        // not tell the second load apart.
        Host.waitFor(() -> bars(activity)[0] == 50);
        assertArrayEquals(new int[]{50, 50, 50, 50}, bars(activity));
    }

    @Test
    public void cancelledPickLeavesTheCanvasEmptyAndATapOpensAgain() throws Exception {
        NoCropActivity activity = Host.start(new Intent(Intent.ACTION_MAIN));
        Host.tap(activity, "action_open");
        // The cancelled result alone must keep the canvas empty; the empty path is never asked
        // for.
        Host.pick(activity, "", Activity.RESULT_CANCELED);
        assertNull(Host.shown(activity));

        // Tapping the empty canvas opens the picker again, the second pick after the menu's.
        Host.tap(activity, "imagecanvas");

        assertEquals(2, started(activity, Intent.ACTION_PICK).size());
    }

    @Test
    public void sharedImageLoadsAndIsDrawnAsASquare() throws Exception {
        Bitmap shown = Host.shown(Host.share(photo(300, 200)));

        assertTrue(shown.getWidth() > 0);
        // A 300 × 200 photo must come out as a square.
        assertEquals(shown.getWidth(), shown.getHeight());
    }

    @Test
    public void imageAtAnHttpAddressIsDownloadedOnceDrawnAndSavedAtItsOwnSize() throws Exception {
        byte[] png = Files.readAllBytes(Host.photo(folder.newFile(), 600, 400, Color.RED, Color.BLUE).toPath());
        AtomicInteger requests = new AtomicInteger();
        // Registered before the activity starts, so a save to the first media Uri lands here.
        ByteArrayOutputStream saved = saved(1);
        // Port 0 lets the system choose a free port, read back later with getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/photo.png", exchange -> {
            // Counting requests shows the image is fetched once for both the display and the save.
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            NoCropActivity activity = Host.start(new Intent(Intent.ACTION_MAIN));
            Host.tap(activity, "load");
            // The provider hands back the web address as the image's DATA path.
            Host.pick(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/photo.png", Activity.RESULT_OK);
            Host.waitFor(() -> Host.shown(activity) != null);

            Bitmap shown = Host.shown(activity);
            // The shown square is smaller than 600, while the saved file keeps the full 600 width.
            assertTrue(shown.getWidth() < 600);
            assertEquals(shown.getWidth(), shown.getHeight());
            Host.tap(activity, "saveText");

            assertEquals(600, BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size()).getWidth());
            assertEquals(1, requests.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void frameCyclesThroughItsTypesAndReopensTheColourPanel() throws Exception {
        NoCropActivity activity = Host.share(photo(300, 200));
        View colours = activity.findViewById(R.id.bgcolorLayout);

        // First tap: a square with the shade bar; second: the empty frame, not square, with a "No
        // frame" toast; third: the colour frame, with its colour panel open.
        Host.tap(activity, "frame");
        assertTrue(square(Host.shown(activity)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shadeScroller).getVisibility());
        Host.tap(activity, "frame");
        assertFalse(square(Host.shown(activity)));
        assertEquals("No frame", ShadowToast.getTextOfLatestToast());
        Host.tap(activity, "frame");
        assertTrue(square(Host.shown(activity)));
        assertEquals(View.VISIBLE, colours.getVisibility());

        // Picking a swatch hides the panel; the fourth tap wraps round to the first frame and the
        // panel shows again.
        Host.tap(activity, "bg_black");
        assertEquals(View.INVISIBLE, colours.getVisibility());
        Host.tap(activity, "frame");
        assertEquals(View.VISIBLE, colours.getVisibility());
        assertTrue(square(Host.shown(activity)));
    }

    @Test
    public void swatchColoursTheFrame() throws Exception {
        NoCropActivity activity = Host.share(photo(300, 200));
        // Three taps reach the colour frame.
        for (int i = 0; i < 3; i++) Host.tap(activity, "frame");

        Host.tap(activity, "bg_green");

        // The corner belongs to the frame, outside the 300 × 200 photo; the bounds accept any
        // strong green.
        int corner = Host.shown(activity).getPixel(0, 0);
        assertTrue(Color.green(corner) > 190 && Color.red(corner) < 70 && Color.blue(corner) < 140);
    }

    @Test
    public void recolorStepsThroughThePresetsBackToNone() throws Exception {
        NoCropActivity activity = Host.share(photo(300, 200));
        Bitmap plain = Host.shown(activity);

        Host.tap(activity, "recolor");
        // The first preset sets red, green, blue and saturation to 53, 50, 45 and 30, shows the
        // saturation as text and brings up the filter's title.
        assertArrayEquals(new int[]{53, 50, 45, 30}, bars(activity));
        assertEquals("30", ((TextView) activity.findViewById(R.id.saturationHint)).getText().toString());
        assertFalse(plain.sameAs(Host.shown(activity)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.animatedTitle).getVisibility());
        // Four more taps, five in all, bring the presets round to none and every bar back to 50.
        for (int i = 0; i < 4; i++) Host.tap(activity, "recolor");

        assertArrayEquals(new int[]{50, 50, 50, 50}, bars(activity));
        assertEquals("No color filter", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterTitleAskedForDuringItsSlideOutSlidesInAgain() throws Exception {
        NoCropActivity activity = Host.share(photo(300, 200));
        Host.tap(activity, "recolor");
        // Sleeps just over two seconds of real time before running the queued UI tasks.
        Thread.sleep(2100);
        // Runs the UI thread's tasks one by one until the title's slide-out has started, the
        // second of its logged animations.
        while (ShadowLog.getLogsForTag("AnimatedTitle").size() < 2) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        // A second tap while the title slides out; after it and the slide's time, the title must
        // still be visible.
        activity.findViewById(R.id.recolor).performClick();
        Thread.sleep(400);
        Host.settle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.animatedTitle).getVisibility());
    }

    @Test
    public void colourBarsOpenAndADragRecolours() throws Exception {
        NoCropActivity activity = Host.share(photo(300, 200));
        // The params button opens the colour bars.
        Host.tap(activity, "params");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.colorsAdjust).getVisibility());
        Bitmap before = Host.shown(activity);

        // A tap at the far end of the red track sets it to 100.
        drag(activity, R.id.redScroller, 1);

        assertEquals(100, bars(activity)[0]);
        assertFalse(before.sameAs(Host.shown(activity)));
    }

    @Test
    public void shadeBarChangesTheBandsAndTheColourFrame() throws Exception {
        NoCropActivity activity = Host.share(photo(300, 200));
        // Opens the canvas panels before the shade bar is dragged.
        Host.tap(activity, "imagecanvas");
        Bitmap before = Host.shown(activity);
        // Dragging to 0 changes the blurred bands.
        drag(activity, R.id.shadeScroller, 0);
        assertFalse(before.sameAs(Host.shown(activity)));

        for (int i = 0; i < 3; i++) Host.tap(activity, "frame");
        // From white, moving the shade to 0 must lower the corner's red, so the colour frame
        // darkens.
        Host.tap(activity, "bg_white");
        before = Host.shown(activity);
        drag(activity, R.id.shadeScroller, 0);
        assertTrue(Color.red(Host.shown(activity).getPixel(0, 0)) < Color.red(before.getPixel(0, 0)));
    }

    @Test
    public void canvasTapOpensContrastAndBrightnessWhoseButtonsChangeThePicture() throws Exception {
        NoCropActivity activity = Host.share(photo(300, 200));
        Host.tap(activity, "imagecanvas");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contrastLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.brightnessLayout).getVisibility());

        // Each button is compared with the picture just before it, so each one must change it on
        // its own.
        for (String button : new String[]{"moreContrast", "lessContrast", "moreBrightness", "lessBrightness"}) {
            Bitmap before = Host.shown(activity);
            Host.tap(activity, button);
            assertFalse(button, before.sameAs(Host.shown(activity)));
        }
    }

    @Test
    public void twoFingerTurnRotatesEitherWay() throws Exception {
        NoCropActivity activity = Host.share(photo(300, 200));
        Bitmap plain = Host.shown(activity);

        // The first touch sets the starting angle; 5 degrees is too small to turn, 20 turns, and a
        // return to 0 turns back to the plain picture.
        fingers(activity, 0);
        fingers(activity, 5);
        assertTrue(plain.sameAs(Host.shown(activity)));
        fingers(activity, 20);
        assertFalse(plain.sameAs(Host.shown(activity)));
        fingers(activity, 0);
        assertTrue(plain.sameAs(Host.shown(activity)));
    }

    @Test
    public void labelTakesTheDialogsChoicesAndAnEmptyTextRemovesIt() throws Exception {
        NoCropActivity activity = Host.share(photo(300, 200));

        // Opens the label dialog, types HELLO, picks scarlet, places it at the top, enlarges it
        // and confirms.
        for (String tap : new String[]{"addText", "inputText=HELLO", "bg_scarlet", "topPosition", "increaseSize", "okInsertText"}) {
            Host.tap(activity, tap);
        }
        Bitmap shown = Host.shown(activity);
        // Scarlet shows in the top half only.
        assertTrue(scarletPixels(shown, 0, shown.getHeight() / 2) > 0);
        assertEquals(0, scarletPixels(shown, shown.getHeight() / 2, shown.getHeight()));

        // Confirming an empty text removes the label.
        for (String tap : new String[]{"addText", "inputText=", "okInsertText"}) {
            Host.tap(activity, tap);
        }
        assertEquals(0, scarletPixels(Host.shown(activity), 0, shown.getHeight()));
    }

    @Test
    public void aNewImagesLabelStartsAtTheBottomAgain() throws Exception {
        NoCropActivity activity = Host.share(photo(300, 200));
        // Puts a label at the top, then loads a new image.
        for (String tap : new String[]{"addText", "inputText=HELLO", "topPosition", "okInsertText"}) {
            Host.tap(activity, tap);
        }
        Host.tap(activity, "load");
        Host.pick(activity, photo(300, 200).getPath(), Activity.RESULT_OK);
        Host.waitFor(() -> activity.findViewById(R.id.saveLayout).getVisibility() == View.VISIBLE);

        // With the dialog's defaults the text is white.
        label(activity, "HELLO");

        Bitmap shown = Host.shown(activity);
        // None of the new label's white lies in the top half, so the position went back to the
        // bottom.
        assertEquals(0, pixels(shown, 0, shown.getHeight() / 2, pixel -> pixel == Color.WHITE));
        assertTrue(pixels(shown, shown.getHeight() / 2, shown.getHeight(), pixel -> pixel == Color.WHITE) > 0);
    }

    @Test
    public void labelOnASharedImageShowsWithTheDialogDefaults() throws Exception {
        NoCropActivity activity = Host.share(photo(300, 200));

        label(activity, "HELLO");

        assertTrue(whitePixels(Host.shown(activity)) > 0);
    }

    @Test
    public void labelStaysWithNoFrame() throws Exception {
        NoCropActivity activity = Host.share(photo(300, 200));
        label(activity, "HELLO");

        // Two taps reach the empty frame, which is not square.
        Host.tap(activity, "frame");
        Host.tap(activity, "frame");

        Bitmap shown = Host.shown(activity);
        assertNotEquals(shown.getWidth(), shown.getHeight());
        // The label is drawn with no frame as well.
        assertTrue(whitePixels(shown) > 0);
    }

    @Test
    public void titleAndMenuSaveWriteTheImageSendAnalyticsAndOpenIt() throws Exception {
        ByteArrayOutputStream title = saved(1), menu = saved(2);
        NoCropActivity activity = Host.share(photo(300, 200));

        // One save from the title text and one from the menu, caught by saved(1) and saved(2) in
        // that order.
        Host.tap(activity, "saveText");
        Host.tap(activity, "action_save");

        // Both saves are JPEG, the format in use until another is chosen.
        assertTrue(jpeg(title.toByteArray()) && jpeg(menu.toByteArray()));
        List<Intent> views = started(activity, Intent.ACTION_VIEW);
        // Each save opens the image it wrote, by its media Uri.
        assertEquals(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), views.get(0).getData());
        assertEquals(2, views.size());
        List<String> events = analytics();
        // Each save logs which control started it, and the edit's events are pushed with it, as
        // "Color filter, Normal" shows.
        assertTrue(events.contains("Main event: Save, Title") && events.contains("Main event: Save, Menu"));
        assertTrue(events.contains("Main event: Color filter, Normal"));
    }

    @Test
    public void saveThatCannotBeWrittenSaysSoAndOpensNothing() throws Exception {
        // The stream fails on its first byte, as a full disk would.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), new OutputStream() {
                    @Override
                    public void write(int b) throws IOException {
                        throw new IOException("No space left on device");
                    }
                });
        NoCropActivity activity = Host.share(photo(300, 200));

        Host.tap(activity, "saveText");

        // The failure shows only as this toast; no view intent follows it.
        assertEquals("The image could not be saved", ShadowToast.getTextOfLatestToast());
        assertTrue(started(activity, Intent.ACTION_VIEW).isEmpty());
    }

    @Test
    public void menuSaveWithNoImageSaysSo() {
        NoCropActivity activity = Host.start(new Intent(Intent.ACTION_MAIN));

        // Clicks the menu item directly, with no image loaded.
        shadowOf(activity).clickMenuItem(R.id.action_save);

        assertEquals("There is no image to save", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageFormatDialogSetsTheSavedFormat() throws Exception {
        ByteArrayOutputStream png = saved(1), jpeg = saved(2);
        NoCropActivity activity = Host.share(photo(300, 200));

        // In the format dialog, button2 picks PNG for the first save and button1 JPEG for the
        // second; Host.tap finds these two ids among Android's own.
        for (String tap : new String[]{"action_image_format", "button2", "saveText", "action_image_format", "button1", "saveText"}) {
            Host.tap(activity, tap);
        }

        byte[] bytes = png.toByteArray();
        // A PNG file starts with one byte and then the letters P, N and G.
        assertTrue(bytes.length > 4 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G');
        assertTrue(jpeg(jpeg.toByteArray()));
    }

    @Test
    public void resetPutsThePictureAndTheBarsBack() throws Exception {
        NoCropActivity activity = Host.share(photo(300, 200));
        Bitmap plain = Host.shown(activity);
        // Two presets, one brightness step, one contrast step and a shade drag, all undone by one
        // reset.
        for (String tap : new String[]{"recolor", "recolor", "moreBrightness", "moreContrast"}) {
            Host.tap(activity, tap);
        }
        drag(activity, R.id.shadeScroller, 0);

        Host.tap(activity, "action_reset");

        assertArrayEquals(new int[]{50, 50, 50, 50}, bars(activity));
        // 58 is the shade bar's starting position.
        assertEquals(58, ((SeekBar) activity.findViewById(R.id.shadeScroller)).getProgress());
        assertTrue(plain.sameAs(Host.shown(activity)));
        assertEquals("Reset", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuStartsFeedbackShareAboutAndStoreIntents() throws Exception {
        NoCropActivity activity = Host.start(new Intent(Intent.ACTION_MAIN));
        // Feedback, share, about and remove ads, each starting its own intent.
        for (String tap : new String[]{"action_feedback", "action_share", "action_about", "action_remove_ads"}) {
            Host.tap(activity, tap);
        }

        // The feedback mail comes wrapped in a chooser; its text begins with the app's version
        // name and code.
        Intent mail = started(activity, Intent.ACTION_CHOOSER).get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("App version: 1.0 (1)"));
        List<Intent> shares = started(activity, Intent.ACTION_SEND);
        assertEquals("text/plain", shares.get(0).getType());
        assertTrue(shares.get(0).getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=co.example.nocropforwhatsapp"));
        List<Intent> views = started(activity, Intent.ACTION_VIEW);
        assertEquals("https://example.com/nocrop", views.get(0).getDataString());
        assertEquals("market://details?id=co.example.nocropforwhatsapp", views.get(1).getDataString());

        // From here startActivity throws ActivityNotFoundException when no activity answers an
        // intent, so each tap falls back to its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Host.tap(activity, "action_feedback");
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
        Host.tap(activity, "action_remove_ads");
        assertEquals("There is no app store installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksBeforeLeavingAnUnsavedImage() throws Exception {
        NoCropActivity activity = Host.share(photo(300, 200));

        activity.onBackPressed();
        // The first dialog's button2 keeps the activity open; a second back asks again, and
        // button1 finishes it.
        Host.tap(activity, "button2");
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Host.tap(activity, "button1");

        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFinishesWithNoImageOrOnceSaved() throws Exception {
        NoCropActivity empty = Host.start(new Intent(Intent.ACTION_MAIN));
        // With nothing loaded, back finishes at once.
        empty.onBackPressed();
        assertTrue(empty.isFinishing());

        // Gives the save a stream to write to, so it succeeds and the image counts as saved.
        saved(1);
        NoCropActivity activity = Host.share(photo(300, 200));
        Host.tap(activity, "saveText");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void freeVersionShowsTheBannerAndRemoveAdsAndSendsAnalytics() throws Exception {
        NoCropActivity activity = Host.start(new Intent(Intent.ACTION_MAIN));

        // The banner is the first child of the bottom layout.
        assertTrue(((ViewGroup) activity.findViewById(R.id.bottomLayout)).getChildAt(0) instanceof AdView);
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The options menu is built on a RoboMenu so the remove-ads item can be looked up.
        assertTrue(menu.findItem(R.id.action_remove_ads) != null);
        Host.tap(activity, "load");
        // analytics() keeps the screen name in front, unlike the event lists of
        // EditionAnalyticsTest.
        assertTrue(analytics().contains("Screen: Main"));
        assertTrue(analytics().contains("Main event: Open, Button"));
    }

    /**
     * Adds a label with the dialog's default colour, size and position.
     */
    private static void label(NoCropActivity activity, String text) throws Exception {
        Host.tap(activity, "addText");
        Host.tap(activity, "inputText=" + text);
        Host.tap(activity, "okInsertText");
    }

    /**
     * A user's tap on the seek bar, at that fraction of its track, a while after the last change:
     * the editor skips a bar's redraw that comes sooner than its throttle allows.
     */
    private static void drag(Activity activity, int id, float fraction) throws InterruptedException {
        Thread.sleep(1000);
        SeekBar bar = (SeekBar) activity.findViewById(id);
        // x lies that fraction of the way along the track inside the paddings: 0 is the track's
        // start and 1 its end.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // A down and an up at the same spot, half the bar's height down, set the progress by that
        // position.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        Host.settle();
    }

    private static void fingers(Activity activity, double degrees) throws InterruptedException {
        // Sent to the activity, as the screen would send a real touch.
        activity.dispatchTouchEvent(Host.fingers(degrees));
        Host.settle();
    }

    /**
     * Red, green, blue and saturation, the order in which recolor takes its values.
     */
    private static int[] bars(Activity activity) {
        int[] ids = {R.id.redScroller, R.id.greenScroller, R.id.blueScroller, R.id.saturationScroller};
        int[] values = new int[ids.length];
        for (int i = 0; i < ids.length; i++) values[i] = ((SeekBar) activity.findViewById(ids[i])).getProgress();
        return values;
    }

    /** The intents with that action that the app has started so far, the first first. */
    private List<Intent> started(Activity activity, String action) {
        // Each intent drained in this call goes in at the same index, so within one call they end
        // up in the reverse of the order getNextStartedActivity gives them, after everything
        // drained before.
        int end = intents.size();
        for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null; intent = shadowOf(activity).getNextStartedActivity()) {
            intents.add(end, intent);
        }
        List<Intent> matching = new ArrayList<>();
        // Filters by action, keeping the stored order.
        for (Intent intent : intents) {
            if (action.equals(intent.getAction())) matching.add(intent);
        }
        return matching;
    }

    /**
     * Catches the bytes written to the image at that media Uri, so a test can decode or check
     * them.
     */
    private static ByteArrayOutputStream saved(int insert) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + insert), out);
        return out;
    }

    private static List<String> analytics() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) messages.add(item.msg);
        return messages;
    }

    private static boolean jpeg(byte[] bytes) {
        // A JPEG file starts with the bytes FF D8.
        return bytes.length > 2 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8;
    }

    private static boolean square(Bitmap bitmap) {
        return bitmap.getWidth() == bitmap.getHeight();
    }

    private static int whitePixels(Bitmap bitmap) {
        return pixels(bitmap, 0, bitmap.getHeight(), pixel -> pixel == Color.WHITE);
    }

    private static int scarletPixels(Bitmap bitmap, int fromY, int toY) {
        // Loose bounds, so the softened edges of the scarlet text count too.
        return pixels(bitmap, fromY, toY, pixel -> Color.red(pixel) > 200 && Color.green(pixel) < 100 && Color.blue(pixel) < 100);
    }

    /**
     * Counts matching pixels over every column, in rows from fromY up to but not including toY.
     */
    private static int pixels(Bitmap bitmap, int fromY, int toY, IntPredicate match) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = fromY; y < toY; y++) {
                if (match.test(bitmap.getPixel(x, y))) count++;
            }
        }
        return count;
    }

    private File photo(int width, int height) throws Exception {
        // Both halves take MID, giving one flat colour.
        return Host.photo(folder.newFile(), width, height, MID, MID);
    }
}
