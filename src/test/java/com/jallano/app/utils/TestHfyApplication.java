package com.jallano.app.utils;

import com.lzy.okgo.OkGo;

import host.AppServer;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Robolectric uses this class in place of HfyApplication (it looks for "Test" + the application's name). Before the
 * app's own onCreate, which already talks to the server, it points the app at the stand-ins on this machine: OkGo's
 * client sends each request to the server stand-in, keeping path and query, and plain HttpURLConnection fetches go
 * through it as a proxy. Nothing in src/main changes for this.
 */
public class TestHfyApplication extends HfyApplication {
    @Override
    public void onCreate() {
        final int port = AppServer.get().port();
        OkGo.getInstance().setOkHttpClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            // Only scheme, host and port change, and an https URL also goes out as plain http;
            // path and query stay, so /a?b=1 stays /a?b=1.
            HttpUrl url = request.url().newBuilder().scheme("http").host("127.0.0.1").port(port).build();
            // The Host header keeps the name the app asked for, since the URL now names 127.0.0.1.
            return chain.proceed(request.newBuilder().url(url).header("Host", request.url().host()).build());
        }).build());
        // These properties cover plain http only; https fetches through HttpURLConnection do not
        // go through this proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        super.onCreate();
    }
}
