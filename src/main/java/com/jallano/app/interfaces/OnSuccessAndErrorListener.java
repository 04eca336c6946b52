/*
 * Callback pair that delivers either a JSON string on success or an error string.
 */
package com.jallano.app.interfaces;

public interface OnSuccessAndErrorListener {
    public void onSuccess(String json);
    public void onError(String error);
}
