/*
 * Sets up the image-upload screen's title bar: it loads the layout, sets the title text and makes
 * the back button finish the activity. Nothing else is wired here.
 */
package com.jallano.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jallano.app.view.HfyActivity;

/**
 * 上传图片
 */
public class Uploadimg extends HfyActivity {
    // 标题
    private TextView tvTitle;
    // 保存按钮
    private TextView btn_save;
    // 返回按钮
    private ImageButton btn_back;
    /**
     * Set to this activity in onCreate but not used elsewhere in this class.
     */
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadimg);
        context = this;
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("上传图片");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        // 返回事件监听
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishing the activity returns to whichever screen started it.
                Uploadimg.this.finish();
            }
        });
    }
}
