package com.jallano.app.webView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 提示页用的 WebView。QinsonWebView 已经是这个 WebView（loadLocalUrl 加载 assets/www 下的页面），
 * 这里只是它的另一个名字。
 */
public class HfyWebView extends QinsonWebView {

    public HfyWebView(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this two-argument constructor.
     */
    public HfyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
