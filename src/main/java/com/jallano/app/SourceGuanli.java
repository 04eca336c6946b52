/*
 * Screen titled 素材管理 that only sets its title and turns the shared save button into a visible "更多"
 * label; onCreate attaches no click handling to it.
 */
package com.jallano.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SourceGuanli extends AppCompatActivity {

	private Context context;

	private TextView tvTitle;
	private ImageButton btn_back;
	private TextView btn_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sourceguanli);

		//初始化标题
		this.tvTitle = this.findViewById(R.id.label_title);
		this.tvTitle.setText("素材管理");
		this.btn_back = this.findViewById(R.id.btn_back);
		this.btn_save = this.findViewById(R.id.btn_save);
		this.btn_save.setText("更多");
		this.btn_save.setVisibility(View.VISIBLE);
	}
}
