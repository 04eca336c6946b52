/*
 * Single-method callback that receives one returned value of type T.
 */
package com.jallano.app.webView;

public interface OnReturnValue<T> {
  public void onValue(T returnValue);
}
