/*
 * Converts touch events into rotation and drag callbacks. With two or more pointers it tracks the
 * angle between the first two and reports large enough turns, while a single pointer reports drags
 * from where it started; finishTouch resets this state between gestures.
 */
package co.bribetix.util;

import android.graphics.Point;
import android.view.MotionEvent;

import util.Geometry;

public class GestureHelper {
    private static final String TAG = "nocroptag";
    private float[][] points;
    private double initialAngle;
    private Point origin, destination;
    private GestureListener listener;
    private boolean rotating;
    /**
     * No delta can exceed this default, so rotation stays silent until a positive threshold is
     * set.
     */
    private double rotationSensibility = Double.MAX_VALUE;

    public GestureHelper(GestureListener listener) {
        this.listener = listener;
        destination = new Point();
    }

    public void setRotationSensibility(int dgr) {
        if (dgr > 0) {
            rotationSensibility = Math.toRadians(dgr);
        } else {
            rotationSensibility = Double.MAX_VALUE;
        }
    }

    public void onTouchEvent(MotionEvent e) {
        if (e.getPointerCount() >= 2) {
            // A later single-pointer event then starts a fresh drag.
            origin = null;
            float pt[][] = new float[2][];
            pt[0] = new float[]{e.getX(0), e.getY(0)};
            pt[1] = new float[]{e.getX(1), e.getY(1)};

            double nAngle = Geometry.angleBetweenTwoPoints(pt[0][0], pt[0][1], pt[1][0], pt[1][1]);
            if (points != null) {

                // Taken within -PI..PI, so a turn across the point where the angle wraps stays
                // small.
                double delta = Math.IEEEremainder(nAngle - initialAngle, 2 * Math.PI);
                // The baseline moves only when an event fires, so slow turns add up: with a 5
                // degree threshold, three 2 degree steps give one 6 degree report.
                if (Math.abs(delta) > rotationSensibility) {
                    rotating = true;
                    listener.onGestureEvent(GestureListener.ROTATION, Math.toDegrees(delta));
                    initialAngle = nAngle;
                }
            } else {
                initialAngle = nAngle;
            }
            points = pt;
        } else {
            if (origin == null) {
                origin = new Point((int) e.getX(), (int) e.getY());
            } else {
                Point newPt = new Point((int) e.getX(), (int) e.getY());
                // Positions are truncated to ints, so sub-pixel moves or repeats send nothing.
                if (destination.x != newPt.x || destination.y != newPt.y) {
                    destination = newPt;
                    listener.onDragEvent(origin, newPt);
                }
            }
        }
    }

    /**
     * The next two-pointer event then sets a new baseline instead of reporting a jump.
     */
    public void finishTouch() {
        points = null;
        origin = null;
        rotating = false;
    }

    public boolean isRotating() {
        return rotating;
    }

    public interface GestureListener {
        public static final int ROTATION = 0;

        void onGestureEvent(int type, double value);

        void onDragEvent(Point origin, Point destination);
    }
}
