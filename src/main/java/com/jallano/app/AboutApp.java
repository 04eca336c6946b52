/*
 * Shows an about screen made of clickable rows and a rich-text block with two menu labels whose
 * HTML comes from the server. Each row's click goes through one shared listener that opens another
 * activity, opens a web page in a browser, or first asks for confirmation. The HTML is fetched by
 * a POST on the first visit and stored in fields of the HfyApplication object, so later instances
 * of this screen render it without a network call. URLImageParser and URLDrawable let inline
 * images in the HTML load in the background and show up once their bitmaps arrive.
 */
package com.jallano.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jallano.app.utils.CustomDialog;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.view.HfyActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class AboutApp extends HfyActivity
{
    /**
     * Set in onCreate before any listener can fire, so the click handler and the dialog can use it
     * as the Context for intents.
     */
    private Context context;
	private TextView tvTitle;
	private ImageButton btn_back;
    private ConstraintLayout cl_xcsp;
    private ConstraintLayout cl_gywm;
    private ConstraintLayout cl_gsgw;
    private ConstraintLayout cl_gsgw2;
    private ConstraintLayout cl_zx;
    private ConstraintLayout cl_gszz;
    private TextView textView21;
    private TextView textView31;
    private TextView tv_con;

	/**
	 * One listener is attached to all six rows in onCreate and dispatches on the view id; a row id
	 * with no case does nothing.
	 */
	private View.OnClickListener btnClick = new View.OnClickListener(){
		@Override
		public void onClick(View v){
            Intent i = new Intent();
            switch (v.getId()){
                case R.id.cl_gywm:
                    i.setClass(context, About.class);
                    startActivity(i);
                    break;
                case R.id.cl_gszz:
                    i.setClass(context, Cert.class);
                    startActivity(i);
                    break;
                case R.id.cl_xcsp:
                    i.setClass(context,  AppXc.class);
                    startActivity(i);
                    break;
                case R.id.cl_gsgw:
                    Uri uri = Uri.parse("http://www.vendor.example/m/");
                    Intent ii = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(ii);
                    break;
                case R.id.cl_gsgw2:
                    Uri uri2 = Uri.parse("http://cpa.vendor.example/m/index.html");
                    Intent iii = new Intent(Intent.ACTION_VIEW, uri2);
                    startActivity(iii);
                    break;
                case R.id.cl_zx:
                    // The browser page opens only after the user confirms; the dialog text warns
                    // that closing the account deletes all its information.
                    CustomDialog.showConfirmDialog(context, "帐户注销后将删除所有信息，请问是否注销？", new CustomDialog.ResultCallBack() {
                        @Override
                        public void callback(boolean isOk) {
                            // Cancelling returns here, so nothing is opened.
                            if (!isOk) return;
                            Uri uri2 = Uri.parse("http://app.service.example/kf.html");
                            Intent ii = new Intent(Intent.ACTION_VIEW, uri2);
                            startActivity(ii);
                        }
                    });
                    break;
            }
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_about_app);

		context=this;

		tvTitle = (TextView) findViewById(R.id.label_title);
		tvTitle.setText("关于APP");

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutApp.this.finish();
            }
        });

        cl_xcsp=(ConstraintLayout)findViewById(R.id.cl_xcsp);
        cl_gywm=(ConstraintLayout)findViewById(R.id.cl_gywm);
        cl_gsgw=(ConstraintLayout)findViewById(R.id.cl_gsgw);
        cl_gsgw2=(ConstraintLayout)findViewById(R.id.cl_gsgw2);
        cl_zx=(ConstraintLayout)findViewById(R.id.cl_zx);
        cl_gszz=(ConstraintLayout)findViewById(R.id.cl_gszz);
        cl_xcsp.setOnClickListener(btnClick);
        cl_gywm.setOnClickListener(btnClick);
        cl_gsgw.setOnClickListener(btnClick);
        cl_gsgw2.setOnClickListener(btnClick);
        cl_zx.setOnClickListener(btnClick);
        cl_gszz.setOnClickListener(btnClick);

        tv_con = (TextView) findViewById(R.id.tv_con);
        // The image loader is configured before any HTML is parsed, because getDrawable in
        // URLImageParser calls ImageLoader.getInstance().loadImage while Html.fromHtml runs.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(AboutApp.this));
        // A non-null cached value means an earlier visit already fetched the tips, so the request
        // in initView is skipped.
        if (((HfyApplication) getApplication()).aboutTips != null){
            URLImageParser p = new URLImageParser(tv_con);
            Spanned htmlSpan = Html.fromHtml(((HfyApplication) getApplication()).aboutTips, p, null);
            tv_con.setText(htmlSpan);
            tv_con.setMovementMethod(LinkMovementMethod.getInstance());
        }else {
            initView();
        }

        textView21 = (TextView) findViewById(R.id.textView21);
        textView31 = (TextView) findViewById(R.id.textView31);
        // Both labels must be cached to skip the request; if either is null, initView2 fetches and
        // overwrites both.
        if (((HfyApplication) getApplication()).aboutMenu1 != null && ((HfyApplication) getApplication()).aboutMenu2 != null){
            textView21.setText(Html.fromHtml(((HfyApplication) getApplication()).aboutMenu1));
            textView31.setText(Html.fromHtml(((HfyApplication) getApplication()).aboutMenu2));
        }else {
            initView2();
        }
	}

    public void initView(){
        // The tag(this) call ties the request to this activity, and the pageName parameter picks
        // which server page is returned; initView2 uses the same endpoint with a different
        // pageName.
        OkGo.<String>post("http://app.service.example/submit_ajax.ashx").tag(this).params("action","getAppPage").params("pageName","about_tips_y")
                .execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                ((HfyApplication) getApplication()).aboutTips = response.body();
                // The body is cached before it is rendered, so the next onCreate takes the cached
                // branch even if this activity is closed before its images load.
                URLImageParser p = new URLImageParser(tv_con);
                Spanned htmlSpan = Html.fromHtml(response.body(), p, null);
                tv_con.setText(htmlSpan);
                tv_con.setMovementMethod(LinkMovementMethod.getInstance());
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    public void initView2(){
        OkGo.<String>post("http://app.service.example/submit_ajax.ashx").tag(this).params("action","getAppPage").params("pageName","about_menu_y")
                .execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The response is parsed as HTML, and only the contents of li elements with the
                // classes title1 and title2 are kept.
                Document document = Jsoup.parse(response.body());
                Elements titleLi1=document.select("li.title1");
                Elements titleLi2=document.select("li.title2");
                ((HfyApplication) getApplication()).aboutMenu1 = titleLi1.html();
                ((HfyApplication) getApplication()).aboutMenu2 = titleLi2.html();
                // Elements.html() joins the inner HTML of every match, so several title1 items end
                // up together in one label. With no match it gives an empty string, which is still
                // cached as non-null.
                textView21.setText(Html.fromHtml(titleLi1.html()));
                textView31.setText(Html.fromHtml(titleLi2.html()));
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Html.fromHtml calls getDrawable once for each img tag and places the returned drawable right
     * away, so an empty placeholder is returned and filled in later.
     */
    public class URLImageParser implements Html.ImageGetter
    {
        TextView mTextView;

        public URLImageParser(TextView t) {
            mTextView = t;
        }

        @Override
        public Drawable getDrawable(String source) {
            // The drawable starts with zero bounds and no bitmap, so the image takes no space
            // until it has loaded.
            final URLDrawable urlDrawable = new URLDrawable();
            ImageLoader.getInstance().loadImage(source,new SimpleImageLoadingListener(){
                @Override
                 public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    urlDrawable.bitmap = loadedImage;
                    // Setting bounds to the bitmap's pixel size, for example 300 by 200, is what
                    // makes the re-layout reserve that much room.
                    urlDrawable.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
                    // re-set the text so the loaded image gets laid out
                    mTextView.invalidate();
                    // Setting the same text again lays out the spans once more and picks up the
                    // new bounds. Html.fromHtml is not called again, so no new image requests are
                    // made.
                    mTextView.setText(mTextView.getText());
                 }
            });
            return urlDrawable;
        }
    }

    /**
     * Draws its bitmap field in place of the BitmapDrawable's own bitmap, which lets the image be
     * set after the drawable is already in the text.
     */
    public class URLDrawable extends BitmapDrawable {
        protected Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {
            // Before the load finishes nothing is drawn; once it is done the bitmap is drawn at
            // its own size from the top-left corner.
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, getPaint());
            }
        }
    }

}
