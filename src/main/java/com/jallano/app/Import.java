/*
 * Lets the user pick a text file through the system file chooser, reads it as UTF-8 lines,
 * extracts mainland mobile numbers with ExcelUtil and appends them to the shared recipient draft
 * in HfyApplication. onCreate wires the back and choose buttons. The chooser's result arrives in
 * onActivityResult, which calls readText and then updates sendTmpRec and sendTmpRecCount. A read
 * failure or a file without numbers leaves the draft untouched and only shows a message in
 * tv_result.
 */
package com.jallano.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jallano.app.utils.HfyApplication;
import com.jallano.app.utils.excel.ExcelUtil;
import com.jallano.app.view.HfyActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 导入号码：选一个文本文件（txt、csv），取出其中的手机号码加到收信人里，回到发送页
 */
public class Import extends HfyActivity {
    /**
     * Request code checked in onActivityResult, so only this chooser's result is handled.
     */
    private static final int REQUEST_FILE = 1;
    private TextView tvTitle, tv_result;
    private ImageButton btn_back;
    private Button btn_choose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("导入号码");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_result = (TextView) findViewById(R.id.tv_result);
        btn_choose = (Button) findViewById(R.id.btn_choose);
        btn_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Only text MIME types are offered, and CATEGORY_OPENABLE limits the results to
                // URIs that openInputStream can read.
                intent.setType("text/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_FILE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, results for other requests and results without a URI end here without
        // any message.
        if (requestCode != REQUEST_FILE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String text;
        try {
            text = readText(data.getData());
        } catch (IOException e) {
            tv_result.setText("读取文件时出错");
            return;
        }
        String mobiles = ExcelUtil.getMobilesReturnStr(text);
        if (mobiles.length() == 0) {
            tv_result.setText("文件中没有找到手机号码");
            return;
        }
        // The count comes from the joined string, e.g. "13800000000,13900000000" splits into 2; a
        // number repeated in the file is counted each time.
        int count = mobiles.split(",").length;
        HfyApplication hfyApp = (HfyApplication) getApplication();
        // 与选联系人一样以逗号接在原收信人后面，发送页 onRestart 时去重并重新计数
        hfyApp.sendTmpRec = hfyApp.sendTmpRec + "," + mobiles;
        hfyApp.sendTmpRecCount = hfyApp.sendTmpRecCount + count;
        tv_result.setText("共导入" + count + "个手机号码");
        Toast.makeText(this, "共导入" + count + "个手机号码", Toast.LENGTH_SHORT).show();
        // The page closes right after a successful import, so the toast is what the user actually
        // sees; tv_result goes away with the activity.
        finish();
    }

    // 号码都是 ASCII 数字，UTF-8 和 GBK 文件读出来一样
    private String readText(Uri uri) throws IOException {
        // openInputStream may return null, and turning that into an IOException routes it to the
        // same error message as a failed read.
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream");
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so a newline is appended to keep numbers from
                // adjacent lines apart for the digit lookarounds in ExcelUtil.
                sb.append(line).append("\n");
            }
        } finally {
            // Closing the reader also closes the underlying stream, and the finally block does
            // this even when readLine throws.
            reader.close();
        }
        return sb.toString();
    }
}
