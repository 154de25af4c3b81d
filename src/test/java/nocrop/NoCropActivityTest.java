package nocrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoCropActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sharedImageLoadsAndIsDrawnAsASquare() throws Exception {
        Bitmap shown = Host.shown(Host.share(photo(300, 200)));

        assertTrue(shown.getWidth() > 0);
        assertEquals(shown.getWidth(), shown.getHeight());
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

        Host.tap(activity, "frame");
        Host.tap(activity, "frame");

        Bitmap shown = Host.shown(activity);
        assertNotEquals(shown.getWidth(), shown.getHeight());
        assertTrue(whitePixels(shown) > 0);
    }

    private static void label(NoCropActivity activity, String text) throws Exception {
        Host.tap(activity, "addText");
        Host.tap(activity, "inputText=" + text);
        Host.tap(activity, "okInsertText");
    }

    private static int whitePixels(Bitmap bitmap) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == Color.WHITE) count++;
            }
        }
        return count;
    }

    private File photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
