/*
 * Full-screen preview of a message. It shows the title and content extras and, when one is set,
 * the bitmap shared through the application object; tapping the main layout closes it.
 */
package com.jallano.app.mms;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.jallano.app.R;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.view.HfyActivity;

/**
 * 彩信预览
 */
public class MmsPreview extends HfyActivity {
    private LinearLayout ll_main;
    private TextView tv_title;

    private TextView tv_content;

    private ImageView iv_img;

    private VideoView video_vms;

    private HfyApplication hfy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mms_preview);
        ll_main=findViewById(R.id.ll_main);
        tv_title=findViewById(R.id.tv_title);
        tv_content=findViewById(R.id.tv_content);
        iv_img=findViewById(R.id.iv_img);
        video_vms=findViewById(R.id.video_vms);

        hfy= (HfyApplication) getApplication();

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra is concatenated as the text null, for example 主题：null.
            String title = "主题："+intent.getStringExtra("title");
            String content = ""+intent.getStringExtra("content");
            tv_title.setText(title);
            tv_content.setText(content);

            // The image does not travel in the intent; it comes from the application's mmsBitmap,
            // and a null bitmap leaves the view's layout default.
            if (hfy.mmsBitmap != null) {
                iv_img.setImageBitmap(hfy.mmsBitmap);
            }

        }

        // Any tap on the root layout dismisses the preview.
        ll_main.setOnClickListener(v -> {
            finish();
        });

    }
}
