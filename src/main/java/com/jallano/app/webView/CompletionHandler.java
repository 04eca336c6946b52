/*
 * Generic callback for a final result, progress updates of the same type, or plain completion.
 */
package com.jallano.app.webView;

public interface CompletionHandler<T> {
  public void complete(T result);

  public void setProgressData(T result);

  public void complete();
}
