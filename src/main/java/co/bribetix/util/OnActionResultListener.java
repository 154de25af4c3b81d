/*
 * Callback contract handing an untyped result object back to a caller.
 */
package co.bribetix.util;

public interface OnActionResultListener {
    void onActionResult(Object result);
}
