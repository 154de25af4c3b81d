package util;

/**
 * Plane geometry for touch points.
 */
public class Geometry {

	/**
	 * Angle of the line from the first point to the second, in radians (-PI..PI).
	 */
	public static double angleBetweenTwoPoints(float x1, float y1, float x2, float y2) {
		// atan2 takes y first. Screen y grows downward, so positive angles turn clockwise on
		// screen.
		return Math.atan2(y2 - y1, x2 - x1);
	}
}
