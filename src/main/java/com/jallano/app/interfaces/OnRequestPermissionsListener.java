/*
 * Callback pair for code to run before and after a permission request.
 */
package com.jallano.app.interfaces;

public interface OnRequestPermissionsListener {
    public void onRequestBefore();
    public void onRequestLater();
}
