/*
 * Shows one bundled clip, the video2 raw resource, in a single VideoView under a title bar, and
 * starts it as soon as the screen is created. videoPlay takes a View so the layout can name it as
 * a click handler. It reloads the same URI, attaches the MediaController made in onCreate and
 * starts playback again, so it depends on onCreate having run first.
 */
package com.jallano.app;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.jallano.app.view.HfyActivity;

/**
 * 上传视频
 */
public class UploadTv extends HfyActivity {
    // 标题
    private TextView tvTitle;
    // 保存按钮
    private TextView btn_save;
    // 返回按钮
    private ImageButton btn_back;
    /**
     * Assigned in onCreate but not read anywhere else in this class.
     */
    private Context context;
    private VideoView VideoView1;
    private MediaController mediaC;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadtv);
        context = this;
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("上传视频");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_save = (TextView) findViewById(R.id.btn_save);
        btn_save.setText("更多");
        btn_save.setVisibility(View.VISIBLE);


        // 返回事件监听
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishing returns to the screen that opened this one, such as TvSource.
                UploadTv.this.finish();
            }
        });

        // 1.获取控件
        VideoView1 =(VideoView) findViewById(R.id.VideoView1);
        // 2.创建MediaController（控制面板）对象
        mediaC = new MediaController(this);
        // 3.定义需要播放的视频路径
        Uri uri =Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video2);
        // 4.设置播放资源的路径
        VideoView1.setVideoURI(uri);
        // 5.开始播放
        VideoView1.start();
    }
    public void videoPlay(View view) {
        // 依次重新设置播放地址、绑定控制面板、在控制面板中绑定视频视图、开始播放
        Uri uri =Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video2);
        VideoView1.setVideoURI(uri);
        VideoView1.setMediaController(mediaC);
        // Anchoring positions the controller's bar relative to the video view, so the bar appears
        // over it.
        mediaC.setAnchorView(VideoView1);
        VideoView1.start();
    }

}
