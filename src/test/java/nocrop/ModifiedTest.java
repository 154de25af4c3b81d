/*
 * Exercises Modified directly, with no activity: the limits of the contrast and brightness steps,
 * the shade, recolor's scaling, the frame cycle, where the photo and its bands land in the drawn
 * square, and how the memory budget caps or refuses an import. Photos mostly come from Host.photo,
 * red then blue across the shorter side, so sampled pixel colours show where each half went.
 */
package nocrop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModifiedTest {
    private static final long MEMORY = 256L * 1024 * 1024;
    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void contrastStepsGrowWithContrastAndStopAtTheirEnds() throws Exception {
        Modified modified = modified(60, 40, MEMORY);

        // One step down from the start gives 0.875 and two up from there give 1.25; at the top, 6,
        // one step down gives 5.5, so steps grow with the value. The ends are 0.25 and 6, reached
        // well within 30 and 20 steps.
        modified.setContrast(false);
        assertEquals(0.875f, modified.getContrast(), 0);
        modified.setContrast(true);
        modified.setContrast(true);
        assertEquals(1.25f, modified.getContrast(), 0);
        for (int i = 0; i < 20; i++) modified.setContrast(true);
        assertEquals(6f, modified.getContrast(), 0);
        modified.setContrast(false);
        assertEquals(5.5f, modified.getContrast(), 0);
        for (int i = 0; i < 30; i++) modified.setContrast(false);
        assertEquals(0.25f, modified.getContrast(), 0);
    }

    @Test
    public void brightnessStopsAt225EitherWay() throws Exception {
        Modified modified = modified(60, 40, MEMORY);

        // Twenty steps up and forty down are enough to reach either cap.
        for (int i = 0; i < 20; i++) modified.setBrightness(true);
        assertEquals(225f, modified.getBrightness(), 0);
        for (int i = 0; i < 40; i++) modified.setBrightness(false);
        assertEquals(-225f, modified.getBrightness(), 0);
    }

    @Test
    public void shadeFractionSetsTheBandsOrTheColourFramesDarkness() throws Exception {
        Modified modified = modified(60, 40, MEMORY);

        // updateShade returns true only when the value changes, so the same 0.5 again returns
        // false.
        assertTrue(modified.updateShade(0.5f));
        assertFalse(modified.updateShade(0.5f));
        assertEquals(50, modified.getBlurredShadePercent());
        assertEquals(0.5f, modified.getShadePercent(), 0.01f);

        // Three changes reach the colour frame, which takes 0 and 1; three more reach the empty
        // frame, where the update is refused and 50 is read back.
        for (int i = 0; i < 3; i++) modified.changeFrame();
        assertTrue(modified.updateShade(0));
        assertEquals(0f, modified.getShadePercent(), 0);
        assertTrue(modified.updateShade(1));
        assertEquals(1f, modified.getShadePercent(), 0);

        for (int i = 0; i < 3; i++) modified.changeFrame();
        assertFalse(modified.updateShade(0.2f));
        assertEquals(50f, modified.getShadePercent(), 0);
    }

    @Test
    public void recolorScalesByTheStrongestChannelAndMarksACustomColour() throws Exception {
        Modified modified = modified(60, 40, MEMORY);

        // Red, 53, is the strongest channel, so each colour channel is divided by it: 53/53 = 1,
        // 50/53 and 45/53; the fourth value, saturation 30, becomes 30/50 = 0.6. Such a colour
        // counts as custom, index 5, with no preset scales.
        assertArrayEquals(new float[]{1, 50 / 53f, 45 / 53f, 0.6f}, modified.recolor(53, 50, 45, 30), 0.0001f);
        assertEquals(5, modified.getColorFilterIndex());
        assertNull(modified.getScales());
        // All four at 50 is the neutral filter, index 0, with scales of 1.
        assertArrayEquals(new float[]{1, 1, 1, 1}, modified.recolor(50, 50, 50, 50), 0);
        assertEquals(0, modified.getColorFilterIndex());
    }

    @Test
    public void frameCyclesThroughItsFourTypes() throws Exception {
        Modified modified = modified(60, 40, MEMORY);

        for (int expected : new int[]{1, 2, 3, 0}) {
            modified.changeFrame();
            assertEquals(expected, modified.getFrameTypeIndex());
            assertEquals(expected != Modified.FRAME_EMPTY, modified.hasFrame());
        }
    }

    @Test
    public void bandsOfAPortraitAndALandscapePhotoRepeatTheirNearEdges() throws Exception {
        // The square's side is the longer side, 80; the photo spans 60 of it, and the bands
        // outside, sampled at 4 and 76, must repeat the red and blue halves next to them. Loose
        // bounds accept colours that are not pure.
        for (int[] size : new int[][]{{60, 80}, {80, 60}}) {
            Modified modified = modified(size[0], size[1], MEMORY);
            assertTrue(modified.drawImage(context));
            Bitmap drawn = modified.getImage();
            assertEquals(80, drawn.getWidth());
            assertEquals(80, drawn.getHeight());

            boolean portrait = size[0] < size[1];
            int start = portrait ? drawn.getPixel(4, 40) : drawn.getPixel(40, 4);
            int end = portrait ? drawn.getPixel(76, 40) : drawn.getPixel(40, 76);
            assertTrue(Color.red(start) > 100 && Color.blue(start) < 30);
            assertTrue(Color.blue(end) > 100 && Color.red(end) < 30);
        }
    }

    @Test
    public void fillFrameCentresThePhotoScaledToCoverTheSquare() throws Exception {
        // The photo is built by hand so that its halves stack top and bottom; Host.photo would
        // split a tall photo left and right.
        int[] pixels = new int[300 * 600];
        Arrays.fill(pixels, 0, 300 * 300, Color.RED);
        Arrays.fill(pixels, 300 * 300, pixels.length, Color.BLUE);
        Bitmap stacked = Bitmap.createBitmap(pixels, 300, 600, Bitmap.Config.ARGB_8888);
        File file = folder.newFile("stacked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            stacked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Modified modified = new Modified(file.getPath(), null, MEMORY, 1000, context);
        // One change selects the fill frame.
        modified.changeFrame();

        assertTrue(modified.drawImage(context));

        // If the 300-wide photo is scaled to 600 across and centred, it is 1200 high and runs from
        // -300, so red covers rows -300 to 300 and blue 300 to 900: row 150 is red and row 450
        // blue.
        int top = modified.getImage().getPixel(10, 150), bottom = modified.getImage().getPixel(10, 450);
        assertTrue(Color.red(top) > 100 && Color.blue(top) < 30);
        assertTrue(Color.blue(bottom) > 100 && Color.red(bottom) < 30);
    }

    @Test
    public void memoryBudgetCapsTheImportedSide() throws Exception {
        // A budget of 700 × 700 × 136 bytes must cap the 1200-wide import at 700 across.
        Modified modified = modified(1200, 800, 700L * 700 * 136);

        assertTrue(modified.drawImage(context));

        assertEquals(700, modified.getImage().getWidth());
    }

    @Test
    public void memoryForASideBelow600Throws() throws Exception {
        // Exactly 600 × 600 × 136 bytes is accepted and one byte less throws OutOfMemoryError,
        // even for a 60 × 40 photo, so the floor comes from the budget, not from the photo.
        modified(60, 40, 600L * 600 * 136);
        assertThrows(OutOfMemoryError.class, () -> modified(60, 40, 600L * 600 * 136 - 1));
    }

    private Modified modified(int width, int height, long memory) throws Exception {
        String path = Host.photo(folder.newFile(), width, height, Color.RED, Color.BLUE).getPath();
        return new Modified(path, null, memory, 1000, context);
    }
}
