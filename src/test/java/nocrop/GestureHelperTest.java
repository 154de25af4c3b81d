/*
 * Feeds two-finger moves from Host.fingers to a GestureHelper and records each value its listener
 * gets, to check when a turn fires and how large it is; drags are ignored.
 */
package nocrop;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.GestureHelper;

@RunWith(RobolectricTestRunner.class)
public class GestureHelperTest {
    private final List<Double> turns = new ArrayList<>();
    private final GestureHelper gestures = new GestureHelper(new GestureHelper.GestureListener() {
        @Override
        public void onGestureEvent(int type, double value) {
            turns.add(value);
        }

        @Override
        public void onDragEvent(Point origin, Point destination) {
        }
    });

    @Test
    public void turnsFireOnlyPastTheSensibilityFromTheLastFiredAngle() {
        gestures.setRotationSensibility(10);

        // With a sensibility of 10: 8 is only 8 from 0, no turn; 12 fires 12 and becomes the new
        // base; 20 is 8 past it, no turn; 25 fires 13.
        for (double degrees : new double[]{0, 8, 12, 20, 25}) {
            gestures.onTouchEvent(Host.fingers(degrees));
        }

        assertEquals(2, turns.size());
        assertEquals(12, turns.get(0), 0.01);
        assertEquals(13, turns.get(1), 0.01);
    }

    @Test
    public void aTurnAcrossTheHalfTurnStaysSmall() {
        gestures.setRotationSensibility(10);

        gestures.onTouchEvent(Host.fingers(170));
        // atan2 reads 190 degrees as -170, yet the expected turn is 20, not -340, so the jump
        // across the half turn is taken the short way round.
        gestures.onTouchEvent(Host.fingers(190));

        assertEquals(1, turns.size());
        assertEquals(20, turns.get(0), 0.01);
    }

    @Test
    public void turnsNeverFireWithoutASensibility() {
        // A sensibility of 0 turns firing off, even for a quarter turn.
        gestures.setRotationSensibility(0);

        gestures.onTouchEvent(Host.fingers(0));
        gestures.onTouchEvent(Host.fingers(90));

        assertEquals(0, turns.size());
    }
}
