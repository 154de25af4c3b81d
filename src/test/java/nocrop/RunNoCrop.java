package nocrop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the editor under Robolectric: mvn -q test -Dtest=RunNoCrop [-Dimage=PATH] [-Dtaps=a,b=text,…].
 * The image is shared into the app; each tap clicks the view of that id in the open dialog or the
 * activity, or selects that menu item. Writes the screen to target/screen.png and a saved image to
 * target/saved-image, and prints the toasts and the intents that the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunNoCrop {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Image URIs ending in 1 to 20 all write to the same file, so the last save wins.
        for (int n = 1; n <= 20; n++) {
            shadowOf(app.getContentResolver()).registerOutputStreamSupplier(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("" + n).build(), () -> {
                        try {
                            return new FileOutputStream("target/saved-image");
                        } catch (IOException e) {
                            // The supplier lambda cannot throw a checked exception, so the
                            // IOException is wrapped.
                            throw new UncheckedIOException(e);
                        }
                    });
        }
        // An empty image property opens the editor without a shared image.
        String image = System.getProperty("image", "");
        NoCropActivity activity = image.isEmpty() ? Host.start(new Intent(Intent.ACTION_MAIN)) : Host.share(new File(image));
        report(app);
        // Splitting an empty string gives one empty element, which the isEmpty check skips.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.isEmpty()) {
                System.out.println("tap: " + tap);
                Host.tap(activity, tap);
                // The report runs after each tap, so toasts and intents print under the tap that
                // caused them.
                report(app);
            }
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view must be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }

    /**
     * This counts the toasts already printed.
     */
    private int toasts;

    private void report(Application app) {
        // Only the latest toast is printed, so if several toasts show between reports, only the
        // last one appears.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // getNextStartedActivity removes each intent it returns, so each intent prints once.
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            Bundle extras = intent.getExtras();
            System.out.println("intent: " + intent + (extras == null ? "" : " " + extras.keySet().stream().map(key -> key + "=" + extras.get(key)).toList()));
        }
    }
}
