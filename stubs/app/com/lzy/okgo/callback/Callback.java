// Stand-in for OkGo's callback interface (com.lzy.okgo.callback.Callback), which no registry here serves.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {

    /** Runs on the main thread with the converted body of a 2xx answer. */
    void onSuccess(Response<T> response);

    /** Runs on the main thread after a non-2xx answer, an IO failure or a failed conversion. */
    void onError(Response<T> response);

    /** Runs on OkHttp's thread: turns the raw answer into the body. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
