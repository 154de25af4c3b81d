/*
 * Checks small editor pieces under Robolectric with native graphics: the text dialog's size
 * buttons, bitmap scaling, file-name lookup from a URI, the interstitial callback and the title
 * animation. Tests that need an activity start one through Host.start with a MAIN intent. The path
 * test registers Host.Media as the "media" provider so content URIs resolve. Each test builds its
 * own objects and shares only the application context.
 */
package nocrop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import co.bribetix.nocropforwhatsapp.R;

import externalservices.AdService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules of the editor's smaller parts: the text dialog, image sizing and paths, ads and titles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartsTest {
    /**
     * Robolectric's application, used for URI lookups and as the title's context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void labelSizeStaysWithin6And40InStepsOf2() {
        InsertTextPopup popup = new InsertTextPopup(Host.start(new Intent(Intent.ACTION_MAIN)), null, null);
        EditText size = (EditText) popup.findViewById(R.id.textSize);

        // One decrease gives 14. At two per click, ten more would reach -6 without a floor, so
        // seeing 6 proves the lower clamp.
        popup.findViewById(R.id.decreaseSize).performClick();
        assertEquals("14", size.getText().toString());
        for (int i = 0; i < 10; i++) popup.findViewById(R.id.decreaseSize).performClick();
        assertEquals("6", size.getText().toString());
        // Twenty increases from 6 would reach 46, so 40 proves the upper clamp.
        for (int i = 0; i < 20; i++) popup.findViewById(R.id.increaseSize).performClick();
        assertEquals("40", size.getText().toString());
    }

    @Test
    public void resizingKeepsTheAspectAndLeavesSmallImages() {
        // The longer side is scaled to 100 and the other keeps the ratio: 300 * 100 / 400 = 75.
        Bitmap landscape = ImageUtility.resizeBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), 100);
        Bitmap portrait = ImageUtility.resizeBitmap(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), 100);
        Bitmap small = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);

        assertArrayEquals(new int[]{100, 75}, new int[]{landscape.getWidth(), landscape.getHeight()});
        assertArrayEquals(new int[]{75, 100}, new int[]{portrait.getWidth(), portrait.getHeight()});
        // Both sides of 30x40 are within 100, so the same object comes back rather than a copy.
        assertSame(small, ImageUtility.resizeBitmap(small, 100));
        assertArrayEquals(new int[]{1000, 750}, ImageUtility.getResizeParameters(4000, 3000, 1000));
        assertArrayEquals(new int[]{750, 1000}, ImageUtility.getResizeParameters(3000, 4000, 1000));
        // 500x400 already fits within 1000, so the size is returned unchanged.
        assertArrayEquals(new int[]{500, 400}, ImageUtility.getResizeParameters(500, 400, 1000));
    }

    @Test
    public void fileNameComesFromTheFileTheMediaStoreOrTheSchemesPath() {
        // Set before the provider is registered, because its query answers with this path.
        Host.Media.path = "/sdcard/DCIM/photo.jpg";
        Robolectric.setupContentProvider(Host.Media.class, "media");

        assertEquals("/sdcard/a.png", ImageUtility.getFileNameByUri(context, Uri.parse("file:///sdcard/a.png")));
        assertEquals("/sdcard/DCIM/photo.jpg", ImageUtility.getFileNameByUri(context, Uri.parse("content://media/external/images/media/7")));
        // File URIs give their path, content URIs go through the provider, and other schemes get
        // "unknown_" in front of the path.
        assertEquals("unknown_/b.png", ImageUtility.getFileNameByUri(context, Uri.parse("http://example.com/b.png")));
    }

    @Test
    public void interstitialListenerIsCalledOnceWhenNoAdIsReady() {
        NoCropActivity activity = Host.start(new Intent(Intent.ACTION_MAIN));
        // The loop covers ads both on and off, and the callback must behave the same way in each.
        for (boolean showAds : new boolean[]{true, false}) {
            AdService ads = new AdService(showAds);
            ads.initInterstitial(activity);
            List<Object> results = new ArrayList<>();

            ads.displayInterstitial(results::add);

            // Equality with a one-element list proves the listener ran exactly once, with false.
            assertEquals(List.of(false), results);
        }
    }

    @Test
    public void titleAnimatesOnlyTheFourFilters() {
        NoCropActivity activity = Host.start(new Intent(Intent.ACTION_MAIN));
        AnimatedTitle title = new AnimatedTitle(new ImageView(activity), activity, context);

        // 0 and 5 are refused and 4 is accepted, which marks the edges of the animated range.
        assertFalse(title.animate(0));
        assertFalse(title.animate(5));
        assertTrue(title.animate(4));
    }
}
