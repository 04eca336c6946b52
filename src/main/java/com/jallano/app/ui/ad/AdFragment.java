/*
 * Builds the advertising bulk-send screen: a grid of nine labels, eight of which open the message
 * list screen for a fixed template group while the ninth opens the help page, plus a tips area.
 * Views are looked up in onActivityCreated, after onCreateView has stored the inflated root in
 * view. The tips HTML is cached on the application object. When the cache is empty it is fetched
 * from the server with an OkGo POST and saved there; otherwise the cached text is rendered without
 * a request.
 */
package com.jallano.app.ui.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jallano.app.DxList;
import com.jallano.app.PageHelp;
import com.jallano.app.R;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.view.HfyFragment;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class AdFragment extends HfyFragment {
    /**
     * Root view inflated in onCreateView; onActivityCreated needs it to be set before it runs its
     * lookups.
     */
    private View view;
    private TextView tvTitle;
    private ImageButton btn_back;

    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_4;
    private TextView tv_5;
    private TextView tv_6;
    private TextView tv_7;
    private TextView tv_8;
    private TextView tv_9;
    private TextView tv_tips;
    private Context context;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.fragment_ad, container, false);
        return view;
    }

    /**
     * One listener shared by all nine labels. It dispatches on the clicked view's id and adds
     * groupId and groupName extras that tell DxList which template group to show; for example,
     * tapping tv_3 opens DxList with groupId 236.
     */
    private View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), DxList.class);
            switch (v.getId()) {
                case R.id.tv_1:
                    intent.putExtra("groupId", 231);
                    intent.putExtra("groupName", "通知短信");
                    startActivity(intent);
                    break;
                case R.id.tv_2:
                    intent.putExtra("groupId", 232);
                    intent.putExtra("groupName", "会员短信");
                    startActivity(intent);
                    break;
                case R.id.tv_3:
                    intent.putExtra("groupId", 236);
                    intent.putExtra("groupName", "祝福短信");
                    startActivity(intent);
                    break;
                case R.id.tv_4:
                    intent.putExtra("groupId", 238);
                    intent.putExtra("groupName", "营销短信");
                    startActivity(intent);
                    break;
                case R.id.tv_5:
                    intent.putExtra("groupId", 270);
                    intent.putExtra("groupName", "招生短信");
                    startActivity(intent);
                    break;
                case R.id.tv_6:
                    intent.putExtra("groupId", 271);
                    intent.putExtra("groupName", "餐饮短信");
                    startActivity(intent);
                    break;
                case R.id.tv_7:
                    intent.putExtra("groupId", 274);
                    intent.putExtra("groupName", "促销短信");
                    startActivity(intent);
                    break;

                case R.id.tv_8:
                    intent.putExtra("groupId", 275);
                    intent.putExtra("groupName", "温馨短信");
                    startActivity(intent);
                    break;
                case R.id.tv_9:
                    // Starts again from a fresh intent aimed at PageHelp, so the help page gets no
                    // group extras and no DxList target.
                    intent = new Intent();
                    intent.setClass(getActivity(), PageHelp.class);
                    startActivity(intent);
                    break;
            }
        }
    };
    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // userInfo is inherited from HfyFragment and is filled from the application-wide user
        // state.
        HfyApplication app= (HfyApplication) getActivity().getApplication();
        userInfo = app.userInfo;
        context = getActivity();

        tvTitle = (TextView) view.findViewById(R.id.label_title);
        tvTitle.setText("广告群发");
        btn_back = (ImageButton) view.findViewById(R.id.btn_back);
        // Hides the back button, so the title bar shows only the title.
        btn_back.setVisibility(View.GONE);

        tv_1 = (TextView) view.findViewById(R.id.tv_1);
        tv_2 = (TextView) view.findViewById(R.id.tv_2);
        tv_3 = (TextView) view.findViewById(R.id.tv_3);
        tv_4 = (TextView) view.findViewById(R.id.tv_4);
        tv_5 = (TextView) view.findViewById(R.id.tv_5);
        tv_6 = (TextView) view.findViewById(R.id.tv_6);
        tv_7 = (TextView) view.findViewById(R.id.tv_7);
        tv_8 = (TextView) view.findViewById(R.id.tv_8);
        tv_9 = (TextView) view.findViewById(R.id.tv_9);
        tv_1.setOnClickListener(btnClick);
        tv_2.setOnClickListener(btnClick);
        tv_3.setOnClickListener(btnClick);
        tv_4.setOnClickListener(btnClick);
        tv_5.setOnClickListener(btnClick);
        tv_6.setOnClickListener(btnClick);
        tv_7.setOnClickListener(btnClick);
        tv_8.setOnClickListener(btnClick);
        tv_9.setOnClickListener(btnClick);

        tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        // The tips HTML lives on the application object, so it outlives this fragment and is
        // reused when the screen is shown again.
        String configTips = ((HfyApplication) getActivity().getApplication()).configTips;
        if (configTips != null) {
            tv_tips.setText(Html.fromHtml(configTips));
            // LinkMovementMethod makes the links inside the rendered HTML tappable.
            tv_tips.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            initView();
        }
    }
    public void initView() {

        // Posts action=getAppPage and pageName=config_tips_y; tagging the request with this
        // fragment lets OkGo cancel it by that tag.
        OkGo.<String>post("https://app.sms-service.example/submit_ajax.ashx")
                .tag(this)
                .params("action", "getAppPage")
                .params("pageName", "config_tips_y")
                .execute(new StringCallback() {
            @Override
            public void onSuccess(final Response<String> response) {
                ((HfyApplication)getActivity().getApplication()).configTips=response.body();
                tv_tips.setText(Html.fromHtml(response.body()));
                tv_tips.setMovementMethod(LinkMovementMethod.getInstance());
            }
            @Override
            public void onError(Response<String> response) {
                // Errors only get the default handling, which leaves the tips blank and the cache
                // unset, so the next visit tries the request again.
                super.onError(response);
            }
        });
    }
}
