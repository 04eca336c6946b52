/*
 * Plays one remote video with the JZVideo player library and shows like, favourite and share icons
 * beneath it. onCreate binds the three icons to one shared listener, then calls init, which sets
 * the title, the back button and the player source. The like and favourite icons each flip between
 * two drawables, and isDz and isXx record which one is shown. The share icon opens a text chooser
 * that hides some target apps on Android N and later. onBackPressed and onPause pass control to
 * the player's static helpers, so the player can handle back itself and every player is released
 * when the screen pauses.
 */
package com.jallano.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.jallano.app.view.HfyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频介绍
 */
public class Video extends HfyActivity {

    // 返回按钮
    private ImageButton btn_back;
   // 标题
    private TextView tvTitle;

    // 点赞 转发 喜欢
    private ImageView ivDz,ivZf,ivXx;
    /**
     * false shows the dz drawable and true shows dz_2. It flips on each tap and is not saved, so
     * it returns to false whenever the activity is recreated.
     */
    private boolean isDz = false;
    /**
     * The same two-state toggle, for the xx / xx_2 icon.
     */
    private boolean isXx = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        context = this;
        ivDz = (ImageView) findViewById(R.id.img_dz);
        ivZf = (ImageView) findViewById(R.id.img_zf);
        ivXx = (ImageView) findViewById(R.id.img_xx);
        ivDz.setOnClickListener(imgClick);
        ivZf.setOnClickListener(imgClick);
        ivXx.setOnClickListener(imgClick);
        init();

    }

    private void init(){
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("视频介绍");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        // 返回事件监听
        btn_back.setOnClickListener(view -> finish());
        //初始化播放地址和播放的title
        JzvdStd jzvdStd = (JzvdStd) findViewById(R.id.jz_video);
        // Gives the player its remote URL and the title text it displays. The poster drawable set
        // next is what the player shows as its cover image.
        jzvdStd.setUp("http://video.bluewhale.example/xinwenzhongxin/video/appJs.mp4", "蓝鲸传媒");
        jzvdStd.posterImageView.setImageResource(R.drawable.app_video);
        jzvdStd.startVideoAfterPreloading();

    }
    // 单击事件监听
    private View.OnClickListener imgClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Ids not listed here fall through with no action.
            switch (v.getId()){
                case R.id.img_dz:
                    if(!isDz){
                        ivDz.setImageResource(R.drawable.dz_2);
                        isDz = true;
                    }else{
                        ivDz.setImageResource(R.drawable.dz);
                        isDz = false;
                    }
                    break;
                case R.id.img_xx:
                    if(!isXx){
                        ivXx.setImageResource(R.drawable.xx_2);
                        isXx = true;
                    }else{
                        ivXx.setImageResource(R.drawable.xx);
                        isXx = false;
                    }
                    break;
                case R.id.img_zf:
                    share();
                    break;
            }
        }
    };

    //----------------分享---------------------------


    private void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        // setTypeAndNormalize lowercases the MIME type and strips any parameters before storing
        // it.
        send.setTypeAndNormalize("text/html");
        send.putExtra(Intent.EXTRA_TEXT, "蓝鲸短信群发APP500条仅需36元！\n" +
                "【总下载量超千万次的】蓝鲸短信群发APP是获工信部颁发SP证单位，国家高新技术企业，中国广告协会会员单位“蓝鲸传媒”旗下的一款在线群发106短信广告推广营销的APP。主要面向客户提供，广告推广营销短信群发、宣传通知祝福短信群发、新店开业打折促销定时短信群发、2022商业广告宣传短信群发等，已上架应用市场6年的蓝鲸短信群发APP，注册成功即可群发106短信广告推广营销。\n" +
                "免费下载免费测试，请点击蓝鲸短信群发APP官网：http://app.bluewhale.example/");
        // The exclusion list is put on the chooser Intent, not on send itself.
        Intent sendIntent = Intent.createChooser(send, "蓝鲸短信平台");
        // The chooser only honours EXTRA_EXCLUDE_COMPONENTS from API 24, so older releases skip
        // the lookup and list every matching app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ArrayList<ComponentName> excludes = new ArrayList<>();
            PackageManager pm = getPackageManager();
            // Lists the activities that can handle the raw send Intent. Each one whose lowercased
            // package name contains any of the four keywords is excluded as a package/activity
            // pair. For example, a package containing ".mms" is hidden, while one matching no
            // keyword stays in the chooser.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(send, 0);
            for (ResolveInfo ri : resInfo) {
                String packageName = ri.activityInfo.packageName;

                if (packageName.toLowerCase().contains(".bluetooth") //排除的APP关键字
                        || packageName.toLowerCase().contains(".mms") //排除的APP关键字
                        || packageName.toLowerCase().contains("instantshare") //排除的APP关键字
                        || packageName.toLowerCase().contains(".wfdft")) { //排除的APP关键字
                    excludes.add(new ComponentName(packageName, ri.activityInfo.name));
                }
                // Logs every candidate package, whether it was excluded or not.
                Log.e("hfytest", packageName);
            }
            sendIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS,
                    excludes.toArray(new ComponentName[] {}));
        }
        startActivity(sendIntent);
    }
    @Override
    public void onBackPressed() {
        // When the player handles the back press itself, backPress returns true and the activity
        // must not close.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every player instance when the activity loses the foreground, so playback does
        // not continue behind other screens.
        Jzvd.releaseAllVideos();
    }
}
