/*
 * Declares a callback that receives an action's outcome as an untyped object.
 */
package util;

public interface OnActionResultListener {
	public void onActionResult(Object result);
}
