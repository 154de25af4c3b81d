/*
 * Checks which events one analytics push sends for an edited photo, by reading them back from the
 * Android log that AnalyticsApplication writes under "Analytics". Each test builds a Modified from
 * a small red and blue PNG and edits its frame, shade, colours or label. It then pushes and
 * compares the logged events by position: the frame first, then the colour filter, then the
 * label's type, size and length.
 */
package nocrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Paint;

import externalservices.AnalyticsApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditionAnalyticsTest {
    /**
     * The cast throws ClassCastException unless the Application that Robolectric builds for the
     * run is AnalyticsApplication.
     */
    private final AnalyticsApplication application = (AnalyticsApplication) RuntimeEnvironment.getApplication();
    private final EditionAnalytics analytics = new EditionAnalytics(application);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void blurredFramesReportTheShadeBucket() throws Exception {
        Modified modified = modified();

        // Each row pairs a shade fraction with the bucket the frame event must name: 0 is "min", 1
        // is "max" and 0.35 falls in "30-40". A push follows each update, so every row is checked
        // on its own.
        for (Object[] shade : new Object[][]{{0f, "min"}, {1f, "max"}, {0.35f, "30-40"}}) {
            modified.updateShade((float) shade[0]);
            assertEquals("Frame used, Blurred classic, " + shade[1], events(modified).get(0));
        }
    }

    @Test
    public void emptyFrameReportsFramedOnlyAtRightAngles() throws Exception {
        Modified modified = modified();
        // Two frame changes step from the starting blurred classic frame to the empty one.
        modified.changeFrame();
        modified.changeFrame();

        // A turn of -180 leaves the picture on a right angle, reported as "Framed"; the following
        // turn of 45 takes it off, reported as "Turned".
        for (Object[] turn : new Object[][]{{-180, "Framed"}, {45, "Turned"}}) {
            modified.rotate((int) turn[0]);
            assertEquals("Frame used, Empty, " + turn[1], events(modified).get(0));
        }
    }

    @Test
    public void colourNamesOutOfRangeReportDefault() throws Exception {
        Modified modified = modified();
        // Three frame changes reach the colour frame.
        for (int i = 0; i < 3; i++) modified.changeFrame();
        // The test expects this colour and the label type -1 both to fall outside their lists of
        // names, so each is reported as "Default", while the size and the length of "HELLO" come
        // through as plain numbers.
        modified.changeBackgroundColor(new int[]{255, 0, 0, 0, 12});
        modified.changeText("HELLO", 16, Paint.Align.RIGHT, Color.WHITE, -1);

        List<String> events = events(modified);

        assertEquals("Frame used, Color frame, Default", events.get(0));
        assertEquals("Color filter, Normal", events.get(1));
        assertEquals("Text Label, Label type, Default", events.get(2));
        assertEquals("Text Label, Label size, 16", events.get(3));
        assertEquals("Text Label, Label length, 5", events.get(4));
    }

    @Test
    public void customColourAndNoLabelAreNamed() throws Exception {
        Modified modified = modified();
        // Channels that are not all 50 make the colour filter custom.
        modified.recolor(60, 50, 50, 50);

        List<String> events = events(modified);

        assertEquals("Color filter, Custom", events.get(1));
        // With no text set the label type is "None"; only the end of the line is checked.
        assertTrue(events.get(2).endsWith("Label type, None"));
    }

    private Modified modified() throws Exception {
        String path = Host.photo(folder.newFile(), 60, 40, Color.RED, Color.BLUE).getPath();
        return new Modified(path, null, 256L * 1024 * 1024, 1000, application);
    }

    /** The events that one push sends, without the screen in front. */
    private List<String> events(Modified modified) {
        // Clearing first leaves only this push's lines in the log.
        ShadowLog.clear();
        analytics.pushAnalytics(modified);
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            // "event: " is seven characters long, so the substring starts just after it and drops
            // the screen name in front.
            events.add(item.msg.substring(item.msg.indexOf("event: ") + 7));
        }
        return events;
    }
}
