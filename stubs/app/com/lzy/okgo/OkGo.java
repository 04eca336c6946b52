// Stand-in for the OkGo HTTP library (com.lzy.okgo), which no registry here serves. It keeps only the
// members the app calls and hands every request on to OkHttp 3.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {

    private static OkGo instance = new OkGo();

    private OkHttpClient okHttpClient = new OkHttpClient();

    private OkGo() {
    }

    public static OkGo getInstance() {
        return instance;
    }

    /** The start and the tests give a client whose interceptor sends each request to this machine. */
    public OkGo setOkHttpClient(OkHttpClient okHttpClient) {
        // A null client is stored here as given, unlike OkGo, which throws.
        this.okHttpClient = okHttpClient;
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }
}
