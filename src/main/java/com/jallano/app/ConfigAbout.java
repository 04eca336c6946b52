/*
 * Help-and-information menu screen. Six rows share one click listener, which switches on the
 * clicked view's id and starts the matching Activity: help, tips, user agreement, privacy, video
 * and feedback. The back button only finishes this screen.
 */
package com.jallano.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jallano.app.view.HfyActivity;

public class ConfigAbout extends HfyActivity {
    private Context context;
    private TextView tvTitle;
    private ImageButton btn_back;
    private ConstraintLayout cl_cjwt,cl_wxts,cl_yhxy,cl_yszc,cl_spcz,cl_yjfk;

    /**
     * Builds a fresh Intent on every click. An id with no matching case starts nothing, so the
     * click is silently ignored.
     */
    private View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            int id = v.getId();
            switch (id) {
                // Each case sets the target class on the Intent and starts it. This screen stays
                // on the back stack beneath the new one.
                case R.id.cl_cjwt:
                    intent.setClass(context, PageHelp.class);
                    startActivity(intent);
                    break;
                case R.id.cl_wxts:
                    intent.setClass(context, ConfigTips.class);
                    startActivity(intent);
                    break;
                case R.id.cl_yhxy:
                    intent.setClass(context, PageXieyi.class);
                    startActivity(intent);
                    break;
                case R.id.cl_yszc:
                    intent.setClass(context, PageYinsi.class);
                    startActivity(intent);
                    break;
                case R.id.cl_spcz:
                    intent.setClass(context, VideoPlay.class);
                    startActivity(intent);
                    break;
                case R.id.cl_yjfk:
                    intent.setClass(context, Fankui.class);
                    startActivity(intent);
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_about);
        // Stored so btnClick, created at field-initialisation time before onCreate, can use the
        // Activity when it later runs.
        context = this;
        tvTitle = findViewById(R.id.label_title);
        tvTitle.setText("帮助及说明");
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A new row needs both a case in btnClick and a setOnClickListener call below, or clicking
        // it does nothing.
        cl_cjwt = findViewById(R.id.cl_cjwt);
        cl_wxts = findViewById(R.id.cl_wxts);
        cl_yhxy = findViewById(R.id.cl_yhxy);
        cl_yszc = findViewById(R.id.cl_yszc);
        cl_spcz = findViewById(R.id.cl_spcz);
        cl_yjfk = findViewById(R.id.cl_yjfk);

        // All six rows are wired to the same btnClick instance.
        cl_cjwt.setOnClickListener(btnClick);
        cl_wxts.setOnClickListener(btnClick);
        cl_yhxy.setOnClickListener(btnClick);
        cl_yszc.setOnClickListener(btnClick);
        cl_spcz.setOnClickListener(btnClick);
        cl_yjfk.setOnClickListener(btnClick);

    }
}
