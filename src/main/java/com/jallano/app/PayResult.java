/*
 * Shows the outcome of a recharge and leads back to the main screen. The OK button opens
 * MainActivity with defaultNav set to "my". init records HfyApplication.rechargeType, which
 * PayCallback sets before paying, through userInfo.setAmount and turns it into an SMS count for
 * the message.
 */
package com.jallano.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallano.app.utils.HfyApplication;
import com.jallano.app.view.HfyActivity;

public class PayResult extends HfyActivity {

    private TextView tipMsg;

    private Button btn_define;  //确定按钮

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        context = this;

        tipMsg = (TextView) findViewById(R.id.tipMsg);

        btn_define = (Button) findViewById(R.id.btn_define);

        btn_define.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Starts a new MainActivity without finishing this screen.
                intent.setClass(context,MainActivity.class);
                intent.putExtra("defaultNav","my");
                startActivity(intent);
            }
        });

    }

    /**
     * Only the eight SMS codes map to a count; for example, 33 gives 5000. MMS, video and unknown
     * codes keep num at 0. init needs tipMsg, so it must run after onCreate.
     */
    public void init(){

        userInfo.setAmount(HfyApplication.rechargeType);
        Integer num = 0;
        //根据充值编号 进行处理
        switch(HfyApplication.rechargeType){

            case 31:
                num = 500;
                break;
            case 32:
                num = 2000;
                break;
            case 33:
                num = 5000;
                break;
            case 34:
                num = 10000;
                break;
            case 45:
                num = 18888;
                break;
            case 46:
                num = 46888;
                break;
            case 47:
                num = 95888;
                break;
            case 49:
                num = 200000;
                break;

        }
        tipMsg.setText("本次已成功充值"+num+"条短信");

    }
}
