/*
 * Turns raw touch events into rotation and drag callbacks for one listener. With two or more
 * pointers, onTouchEvent tracks the angle between the first two and reports the turn in degrees
 * once it passes the sensibility threshold. With one pointer, it keeps a start point and reports
 * drags from it. Rotation stays off until setRotationSensibility gets a positive value, and
 * finishTouch must be called when a gesture ends so the next one starts from fresh state.
 */
package util;

import android.graphics.Point;
import android.view.MotionEvent;

public class GestureHelper {
	private static final String TAG = "nocroptag";
	private GestureListener listener;
	private double initialAngle;
	private float[][] points;
	private Point origin, destination;
	private boolean rotating;
	private double rotationSensibility = Double.MAX_VALUE;
	
	public interface GestureListener {
		
		public final int ROTATION = 0;
		
		public void onGestureEvent(int type, double value);
		
		public void onDragEvent(Point origin, Point destination);
	}
	
	public GestureHelper(GestureListener listener) {
		this.listener = listener;
		destination = new Point();
	}
	
	/**
	 * Zero or negative degrees disables rotation callbacks; for example, 5 becomes about 0.087
	 * radians.
	 */
	public void setRotationSensibility(int degrees) {
		if(degrees > 0)
			rotationSensibility = Math.toRadians(degrees);
		else
			rotationSensibility = Double.MAX_VALUE;
	}
	
	public void onTouchEvent(MotionEvent event) {

		if (event.getPointerCount() >= 2) {
			// Clearing the drag start means a drag after a pinch begins from the finger's new
			// position.
			origin = null;
			float[][] newPoints = {
					{ event.getX(0), event.getY(0) },
					{ event.getX(1), event.getY(1) } };
			double angle = Geometry.angleBetweenTwoPoints(newPoints[0][0],
					newPoints[0][1], newPoints[1][0], newPoints[1][1]);

			if (points != null) {
				// The baseline only moves after a callback, so slow turns accumulate until they
				// pass the threshold. The difference is taken within -PI..PI, so a turn across the
				// point where the angle wraps stays small.
				double difference = Math.IEEEremainder(angle - initialAngle, 2 * Math.PI);
				if (Math.abs(difference) > rotationSensibility) {
					rotating = true;
					listener.onGestureEvent(GestureListener.ROTATION,
							Math.toDegrees(difference));
					initialAngle = angle;
				}
			} else
				initialAngle = angle;
			points = newPoints;
		} else {
			if (origin == null)
				origin = new Point((int) event.getX(), (int) event.getY());
			else {
				Point dest = new Point((int) event.getX(), (int) event.getY());
				// Only a change in x fires a drag, so purely vertical motion is not reported.
				if (destination.x != dest.x) {
					destination = dest;
					listener.onDragEvent(origin, destination);
				}
			}
		}
	}
	
	public void finishTouch() {
		points = null;
		origin = null;
		rotating = false;
	}
	
	public boolean isRotating() {
		return rotating;
	}
}
