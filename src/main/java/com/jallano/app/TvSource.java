/*
 * Shows a screen of six video previews and plays each one from a clip bundled as a raw resource in
 * the app package. A title bar holds a back button that closes the screen and an upload button
 * that opens UploadTv. onCreate finds each VideoView, points it at an android.resource URI built
 * from the package name and a raw resource id, and starts it at once. videoPlay takes a View, so
 * the layout can name it as a click handler; it reloads every view, attaches the shared
 * MediaController to each one and starts playback again. mediaC is the one controller left after
 * onCreate, and videoPlay moves it from view to view.
 */
package com.jallano.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.jallano.app.view.HfyActivity;

/**
 * 视频素材库
 */
public class TvSource extends HfyActivity {
    // 标题
    private TextView tvTitle;
    // 保存按钮
    private TextView btn_save;
    // 返回按钮
    private ImageButton btn_back;
    /**
     * Set to this activity in onCreate. The upload listener uses it as the source context for its
     * explicit Intent.
     */
    private Context context;

    private Button btn_upload;

    /**
     * All six views are filled by findViewById in onCreate. videoPlay dereferences them, so it may
     * only run after onCreate.
     */
    private VideoView VideoView1, VideoView2, VideoView3,
            VideoView4, VideoView5, VideoView6;
    /**
     * onCreate replaces this with a new MediaController before setting up each view, so only the
     * last instance survives. videoPlay anchors that instance to each view in turn.
     */
    private MediaController mediaC;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or those calls return null and the
        // setText calls throw.
        setContentView(R.layout.activity_tvsource);
        context = this;
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("选择视频素材");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_save = (TextView) findViewById(R.id.btn_save);
        // The title bar's save slot is reused here as a visible "更多" label. This class attaches no
        // listener to it.
        btn_save.setText("更多");
        btn_save.setVisibility(View.VISIBLE);

        // 返回事件监听
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishing pops this screen and returns to the activity that started it.
                TvSource.this.finish();
            }
        });
        btn_upload = (Button) findViewById(R.id.btn_upload);
        // btnClick is a field initializer, so it is already assigned when onCreate runs.
        btn_upload.setOnClickListener(btnClick);

        // 1.获取控件
        VideoView1 =(VideoView) findViewById(R.id.VideoView1);
        // 2.创建MediaController（控制面板）对象
        mediaC = new MediaController(this);
        // 3.定义需要播放的视频路径
        Uri uri =Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video1);
        // 4.设置播放资源的路径
        VideoView1.setVideoURI(uri);
        // 5.开始播放
        VideoView1.start();

        // 1.获取控件
        VideoView2 = (VideoView) findViewById(R.id.VideoView2);
        // 2.创建MediaController（控制面板）对象
        mediaC = new MediaController(this);
        // 3.定义需要播放的视频路径
        Uri uri2 = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video2);
        // 4.设置播放资源的路径
        VideoView2.setVideoURI(uri2);
        // 5.开始播放
        VideoView2.start();
        // 1.获取控件
        VideoView3 = (VideoView) findViewById(R.id.VideoView3);
        // 2.创建MediaController（控制面板）对象
        mediaC = new MediaController(this);
        // 3.定义需要播放的视频路径
        Uri uri3 = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video3);
        // 4.设置播放资源的路径
        VideoView3.setVideoURI(uri3);
        // 5.开始播放
        VideoView3.start();

        // 1.获取控件
        VideoView4 = (VideoView) findViewById(R.id.VideoView4);
        // 2.创建MediaController（控制面板）对象
        mediaC = new MediaController(this);
        // 3.定义需要播放的视频路径
        Uri uri4 = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video3);
        // 4.设置播放资源的路径
        VideoView4.setVideoURI(uri4);
        // 5.开始播放
        VideoView4.start();

        // 1.获取控件
        VideoView5 = (VideoView) findViewById(R.id.VideoView5);
        // 2.创建MediaController（控制面板）对象
        mediaC = new MediaController(this);
        // 3.定义需要播放的视频路径
        Uri uri5 = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video3);
        // 4.设置播放资源的路径
        VideoView5.setVideoURI(uri5);
        // 5.开始播放
        VideoView5.start();

        VideoView6 = (VideoView) findViewById(R.id.VideoView6);
        // 2.创建MediaController（控制面板）对象
        mediaC = new MediaController(this);
        // 3.定义需要播放的视频路径
        Uri uri6 = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video3);
        // 4.设置播放资源的路径
        VideoView6.setVideoURI(uri4);
        // 5.开始播放
        VideoView6.start();
    }
    /**
     * 重新播放全部视频并绑定控制面板
     */
    public void videoPlay(View view) {
        // 依次重新设置播放地址、绑定控制面板、在控制面板中绑定视频视图、开始播放
        Uri uri =Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video1);
        // 4.设置播放资源的路径
        VideoView1.setVideoURI(uri);
        // 将控制面板和具体的VideoView进行双向的关联
        VideoView1.setMediaController(mediaC);
        // 将VideoView和控制面板再次进行关联
        mediaC.setAnchorView(VideoView1);
        // 5.开始播放
        VideoView1.start();

        Uri uri2 = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video2);
        VideoView2.setVideoURI(uri2);
        VideoView2.setMediaController(mediaC);
        // All six views share one controller. Each setAnchorView call moves it, so when this
        // method returns it sits over VideoView6.
        mediaC.setAnchorView(VideoView2);
        VideoView2.start();

        Uri uri3 = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video3);
        VideoView3.setVideoURI(uri3);
        VideoView3.setMediaController(mediaC);
        mediaC.setAnchorView(VideoView3);
        VideoView3.start();

        Uri uri4 = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video3);
        VideoView4.setVideoURI(uri3);
        VideoView4.setMediaController(mediaC);
        mediaC.setAnchorView(VideoView4);
        VideoView4.start();

        Uri uri5 = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video3);
        VideoView5.setVideoURI(uri3);
        VideoView5.setMediaController(mediaC);
        mediaC.setAnchorView(VideoView5);
        VideoView5.start();

        Uri uri6 = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video3);
        VideoView6.setVideoURI(uri6);
        VideoView6.setMediaController(mediaC);
        mediaC.setAnchorView(VideoView6);
        VideoView6.start();

    }
    // 单击事件监听
    private View.OnClickListener btnClick = new View.OnClickListener() {
        // Only btn_upload registers this listener. The id check keeps any other view a no-op,
        // although the Intent is still created.
        public void onClick(View v) {
            Intent in = new Intent();
            if (v.getId() == R.id.btn_upload) {
                // Opens UploadTv on top of this activity, which is not finished, so back returns
                // here.
                in.setClass(context, UploadTv.class);
                startActivity(in);
            }
        }
    };

}
