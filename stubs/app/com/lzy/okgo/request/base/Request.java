// Stand-in for OkGo's base request (com.lzy.okgo.request.base.Request), which no registry here serves.
// The call is made with OkHttp's enqueue and the callback runs on the Android main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

/**
 * Collects url, tag and parameters, then execute sends generateRequest's result through OkGo's
 * shared client, converts a 2xx body on OkHttp's thread and posts onSuccess or onError to the main
 * thread; unlike OkGo, there is no cache, retry, onStart or onFinish step.
 */
@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    protected String url;
    protected Object tag;
    /** Parameters in the order they were given; a key can hold several values. */
    protected LinkedHashMap<String, List<String>> params = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R params(String key, String value, boolean... isReplace) {
        put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, int value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
        return (R) this;
    }

    /** As in OkGo: a null key or value is left out; a value replaces the key's earlier ones unless isReplace is false. */
    private void put(String key, String value, boolean... isReplace) {
        if (key == null || value == null) {
            return;
        }
        boolean replace = isReplace.length > 0 ? isReplace[0] : true;
        List<String> values = params.get(key);
        if (values == null) {
            values = new ArrayList<>();
            params.put(key, values);
        }
        if (replace) {
            values.clear();
        }
        values.add(value);
    }

    protected abstract okhttp3.Request generateRequest();

    public void execute(final Callback<T> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        OkGo.getInstance().getOkHttpClient().newCall(generateRequest()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(handler, callback, e, null);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response rawResponse) {
                if (!rawResponse.isSuccessful()) {
                    rawResponse.close();
                    postError(handler, callback, new IOException("HTTP " + rawResponse.code()), rawResponse);
                    return;
                }
                final T body;
                try {
                    body = callback.convertResponse(rawResponse);
                } catch (Throwable t) {
                    postError(handler, callback, t, rawResponse);
                    return;
                } finally {
                    rawResponse.close();
                }
                final Response<T> response = Response.success(body, rawResponse);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }
        });
    }

    private void postError(Handler handler, final Callback<T> callback, Throwable t, okhttp3.Response rawResponse) {
        final Response<T> response = Response.error(t, rawResponse);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(response);
            }
        });
    }
}
