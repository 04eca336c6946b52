/*
 * Shows a read-only preview of a video message. The title and content come from intent extras,
 * while the video path and image are read from fields of the shared application object. The video
 * is positioned at its start, and each tap on it toggles play and pause, tracked in isplay; a tap
 * on the outer layout closes the screen.
 */
package com.jallano.app.vms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.jallano.app.R;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.view.HfyActivity;

public class VmsPreview extends HfyActivity {
    private LinearLayout ll_main;
    private HfyApplication hfy;
    private TextView tv_title;
    private TextView tv_content;
    private ImageView iv_img;
    private VideoView video_vms;//视频
    /**
     * Only the values 0 and 2 are used; a tap while the value is 0 starts playback.
     */
    private Integer isplay=0;//0尚未播放，2播放中
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vms_preview);
        ll_main =  (LinearLayout)findViewById(R.id.ll_main);
        tv_title =  (TextView)findViewById(R.id.tv_title);
        tv_content =  (TextView)findViewById(R.id.tv_content);
        iv_img =  (ImageView)findViewById(R.id.iv_img);
        video_vms =  (VideoView)findViewById(R.id.video_vms);
        hfy = (HfyApplication) getApplication();
        //获取intent信息
        Intent  intent = getIntent();
        if(intent!=null){
            // A missing extra is concatenated as the text "null" for both the title and the
            // content.
            String title="主题："+ intent.getStringExtra("title");
            String content=""+ intent.getStringExtra("content");
            intent.getStringExtra("mmsImg");
            tv_title.setText(title);
            tv_content.setText(content);
            // A video path of one character or less counts as no video, and the video view is
            // hidden.
            if (hfyApplication.vmsVideo!=null && hfyApplication.vmsVideo.length() >1){
                video_vms.setVideoPath(hfy.vmsVideo);//设置视频文件路径
                //以上路径是传递一个视频文件到videoview中
                video_vms.seekTo(1);
                video_vms.setVisibility(View.VISIBLE);
                video_vms.setOnClickListener(v -> {
                    if (isplay.equals(0)) {  video_vms.start();
                        isplay = 2;
                    }else{   video_vms.pause();
                        isplay = 0;
                    }
                });
            }else{
                video_vms.setVisibility(View.GONE);
            }
            if (hfy.vmsBitmap!=null){
                iv_img.setImageBitmap(hfy.vmsBitmap);
            }

        }


        ll_main.setOnClickListener(v -> finish());
    }

}
