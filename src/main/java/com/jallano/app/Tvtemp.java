package com.jallano.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jallano.app.view.HfyActivity;

/**
 * Template selection page. At present it only sets the title bar and the back action.
 */
public class Tvtemp extends HfyActivity {
	// 标题
	private TextView tvTitle;
	// 保存按钮
	private TextView btn_save;
	// 返回按钮
	private ImageButton btn_back;
	/**
	 * These fields are declared but never assigned here, so they stay null.
	 */
	private Context context;
	private Button btn4;
	private Button btn5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the title bar views below can be found.
		setContentView(R.layout.activity_tvtemp);
		tvTitle = (TextView) findViewById(R.id.label_title);
		tvTitle.setText("选择视频短信模板");
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_save = (TextView) findViewById(R.id.btn_save);
		// As on the other pages, the right-hand title text view is relabelled "more" and shown.
		btn_save.setText("更多");
		btn_save.setVisibility(View.VISIBLE);
		// 返回事件监听
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back simply closes this page and returns to the previous activity on the stack.
				Tvtemp.this.finish();
			}
		});
	}
}
