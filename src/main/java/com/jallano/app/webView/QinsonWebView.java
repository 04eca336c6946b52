package com.jallano.app.webView;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class QinsonWebView extends WebView {

	@SuppressLint("JavascriptInterface")
	@SuppressWarnings({ "deprecation", "unused" })
	public QinsonWebView(Context context) {
		super(context);
		// init reads getContext() rather than mContext, so it works even though mContext is
		// assigned only afterwards.
		this.init();
		this.mContext = context;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public QinsonWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
		this.mContext = context;
	}

	private String APP_CACHE_DIRNAME;

	/**
	 * Field initialisers run before the constructor body, so mWebViewClient and mWebChromeClient
	 * are already non-null when this runs. Both are installed through super because this class's
	 * setWebChromeClient override only stores its argument.
	 */
	private void init() {
		// For example, this gives <filesDir>/webcache.
		this.APP_CACHE_DIRNAME = this.getContext().getFilesDir().getAbsolutePath() + "/webcache";
		WebSettings settings = this.getSettings();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Third-party cookies are accepted for this view, while mixed HTTP content on HTTPS
			// pages is blocked.
			CookieManager.getInstance().setAcceptThirdPartyCookies(this,true);
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		settings.setJavaScriptEnabled(true);
		settings.setAppCachePath(this.APP_CACHE_DIRNAME);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		// With LOAD_NO_CACHE, resources are fetched from the network rather than the HTTP cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setAppCacheEnabled(true);


		// 使用扩展的WebViewClient处理链接跳转
		super.setWebViewClient(this.mWebViewClient);

		// 扩展WebChromeClient以支持window.alert和window.confirm
		super.setWebChromeClient(this.mWebChromeClient);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			this.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
	}

	private Context mContext;

	/**
	 * 为了HTML5中的Js调用，执行回调
	 * 
	 * @param jsName
	 * @param callback
	 */
	public void execJs(final String jsName, final ValueCallback<String> callback) {
		this.post(new Runnable() {
			@Override
			public void run() {
				// evaluateJavascript must run on the UI thread. Posting lets callers on the
				// JavaBridge thread use this, and the result callback may be null.
				QinsonWebView.super.evaluateJavascript(jsName, callback);
			}
		});
	}

	/**
	 * 加载本地页面
	 * 
	 * @param url
	 */
	public void loadLocalUrl(final String url) {
		if (url != null && url.startsWith("javascript:")) {
			super.loadUrl(url);
		} else {
			super.loadUrl("file:///android_asset/www/" + url);
		}
	}

	private WebViewClient webViewClient;
	/**
	 * Client stored by the setWebChromeClient override and consulted only in onJsAlert.
	 */
	private WebChromeClient webChromeClient;

	private String mTitle;
	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Kept for getTitle.
			mTitle = title;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// An outside client that returns true owns the JsResult. Otherwise a non-cancelable
			// dialog confirms the result on OK, which unblocks the page's alert(). Both branches
			// return true, so WebView shows no default dialog.
			if (QinsonWebView.this.webChromeClient != null
					&& QinsonWebView.this.webChromeClient.onJsAlert(view, url, message, result)) {
				return true;
			} else {
				new AlertDialog.Builder(QinsonWebView.this.getContext()).setMessage(message).setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								result.confirm();
							}
						}).create().show();
			}
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// Confirm always uses this built-in dialog. The positive button confirms and the
			// negative one cancels, which the page's confirm() sees as true or false. The dialog
			// is not cancelable, so the user has to pick one.
			new AlertDialog.Builder(QinsonWebView.this.mContext).setTitle("").setMessage(message)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					}).setCancelable(false).show();
			return true;
		}
	};

	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		// 重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// 如果是拨打电话的地址，交给系统处理
			if (url.startsWith("tel:")) {
				// tel: URLs open through ACTION_VIEW, and all others load in this same view.
				// Returning true stops WebView's default handling in both cases.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				QinsonWebView.this.getContext().startActivity(intent);
			} else {
				view.loadUrl(url);
			}
			return true;
		}
		@Override
		public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
			// cancel() abandons loading the page whose certificate failed.
			sslErrorHandler.cancel();
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			System.out.println("网页开始加载了");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			System.out.println("网页加载结束了");
		}
	};

	/**
	 * 返回键时在网页内后退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while there is page history. Otherwise it falls through so the
		// host can handle it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && this.canGoBack()) {
			this.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * rewrite method calling of this.setWebChromeClient, so that we can support the
	 * onJsAlert event.
	 * 
	 */
	@Override
	public void setWebChromeClient(WebChromeClient webChromeClient) {
		// This does not call super, so the built-in chrome client stays installed and the given
		// client is reached only through onJsAlert.
		this.webChromeClient = webChromeClient;
	}

	public String getTitle() {
		// Before any title arrives, this returns "" instead of null.
		if (mTitle == null) {
			mTitle = "";
		}
		return mTitle;
	}

}
