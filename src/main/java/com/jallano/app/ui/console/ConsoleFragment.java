/*
 * Builds the console tab: it inflates a tile layout, hooks the tiles to click handlers and routes
 * each tap to another activity, the phone dialer or another bottom-navigation tab. onCreateView
 * inflates and stores the root view and wires the banner and the all-templates tile.
 * onActivityCreated, which the fragment lifecycle calls afterwards, looks up the remaining tiles
 * in that stored view and gives them all the shared btnClick listener. btnClick switches on the
 * tapped view's id. Most send, recharge and template entries first call CommonUtil.isVisitor and
 * stop if it returns true. The immediate and timed MMS entries also write a flag on the shared
 * HfyApplication object.
 */
package com.jallano.app.ui.console;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jallano.app.About;
import com.jallano.app.AboutApp;
import com.jallano.app.AboutPc;
import com.jallano.app.Cert;
import com.jallano.app.ConfigAbout;
import com.jallano.app.ConfigAccount;
import com.jallano.app.ConfigTips;
import com.jallano.app.DxTest;
import com.jallano.app.PageHelp;
import com.jallano.app.R;
import com.jallano.app.Recharge;
import com.jallano.app.Send;
import com.jallano.app.Sign;
import com.jallano.app.Video;
import com.jallano.app.mms.ImgView2;
import com.jallano.app.mms.RechargeMMS;
import com.jallano.app.mms.SendMms;
import com.jallano.app.utils.CommonUtil;
import com.jallano.app.utils.HfyApplication;
import com.jallano.app.vms.RechargeVMS;
import com.jallano.app.vms.SendVms;
import com.jallano.app.vms.VmsSendlist;
import com.jallano.app.vms.VmsTemp;

/**
 * Top-level console tab fragment; it keeps no data of its own beyond view references and the
 * application object.
 */
public class ConsoleFragment extends Fragment {

    private TextView tvTitle;
    private ImageButton btn_back;
    private TextView btn_save;

    private ImageView iv_head;
    /**
     * Clickable tiles of the console layout; every tile except temp_msg is routed through
     * btnClick, and temp_msg gets its own listener in onCreateView.
     */
    private LinearLayout cl_setSign,cl_cz,cl_wybjs,msg_cz,online_cz,cl_wdkf,cl_wxts,cl_gszz,tv_video,
            free_test,free_test2,cl_gywm,faqs, mms_cz, shipin_cz,send_caixin,send_tvmsg,fs_caixin,fs_tvmsg,time_sendcaixin,
            time_sendtvmsg,temp_tv,temp_caixin,send_msg,fs_msg,time_sendmsg,temp_msg;
    /**
     * Set from getActivity() in onActivityCreated. It is passed to CommonUtil.isVisitor before
     * any screen that needs a signed-in user is opened.
     */
    private Context context;
    /**
     * Root view returned by onCreateView; onActivityCreated looks up most tiles in it, so it must
     * already be set when that callback runs, which the lifecycle order guarantees.
     */
    private View view;

    /**
     * Shared application object; btnClick writes its isMmsTime and isVmsTime flags when the MMS
     * and voice send screens are opened.
     */
    private HfyApplication hfyApplication;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // The cast assumes the app's Application class is HfyApplication; any other class makes
        // this throw ClassCastException.
        hfyApplication = (HfyApplication)getActivity().getApplication();

        tvTitle = (TextView) view.findViewById(R.id.label_title);
        tvTitle.setText("控制台");

        btn_back = (ImageButton) view.findViewById(R.id.btn_back);
        btn_back.setVisibility(View.GONE);

        free_test = (LinearLayout) view.findViewById(R.id.free_test);
        cl_cz = (LinearLayout) view.findViewById(R.id.cl_cz);
        tv_video = (LinearLayout) view.findViewById(R.id.tv_video);
        cl_setSign = (LinearLayout) view.findViewById(R.id.cl_setSign);
        cl_wybjs = (LinearLayout) view.findViewById(R.id.cl_wybjs);
        msg_cz = (LinearLayout) view.findViewById(R.id.msg_cz);
        online_cz = (LinearLayout) view.findViewById(R.id.online_cz);
        cl_wdkf = (LinearLayout) view.findViewById(R.id.cl_wdkf);
        cl_wxts = (LinearLayout) view.findViewById(R.id.cl_wxts);
        cl_gszz = (LinearLayout) view.findViewById(R.id.cl_gszz);
        free_test2 = (LinearLayout) view.findViewById(R.id.free_test2);
        faqs = (LinearLayout) view.findViewById(R.id.faqs);
        cl_gywm = (LinearLayout) view.findViewById(R.id.cl_gywm);
        shipin_cz = (LinearLayout) view.findViewById(R.id.shipin_cz);
        mms_cz = (LinearLayout) view.findViewById(R.id.mms_cz);
        send_caixin = (LinearLayout) view.findViewById(R.id.send_caixin);
        send_tvmsg = (LinearLayout) view.findViewById(R.id.send_tvmsg);
        fs_caixin = (LinearLayout) view.findViewById(R.id.fs_caixin);
        fs_tvmsg = (LinearLayout) view.findViewById(R.id.fs_tvmsg);
        time_sendtvmsg = (LinearLayout) view.findViewById(R.id.time_sendtvmsg);
        time_sendcaixin = (LinearLayout) view.findViewById(R.id.time_sendcaixin);
        temp_tv = (LinearLayout) view.findViewById(R.id.temp_tv);
        temp_caixin = (LinearLayout) view.findViewById(R.id.temp_caixin);
        send_msg = (LinearLayout) view.findViewById(R.id.send_msg);
        time_sendmsg = (LinearLayout) view.findViewById(R.id.time_sendmsg);
        fs_msg = (LinearLayout) view.findViewById(R.id.fs_msg);

        // All tiles share one listener, so a tap does something only if its view id has a matching
        // case in btnClick's switch.
        free_test.setOnClickListener(btnClick);
        cl_cz.setOnClickListener(btnClick);
        tv_video.setOnClickListener(btnClick);
        cl_setSign.setOnClickListener(btnClick);
        cl_wybjs.setOnClickListener(btnClick);
        msg_cz.setOnClickListener(btnClick);
        online_cz.setOnClickListener(btnClick);
        cl_wdkf.setOnClickListener(btnClick);
        cl_wxts.setOnClickListener(btnClick);
        cl_gszz.setOnClickListener(btnClick);
        free_test2.setOnClickListener(btnClick);
        faqs.setOnClickListener(btnClick);
        cl_gywm.setOnClickListener(btnClick);
        shipin_cz.setOnClickListener(btnClick);
        mms_cz.setOnClickListener(btnClick);
        send_caixin.setOnClickListener(btnClick);
        send_tvmsg.setOnClickListener(btnClick);
        fs_caixin.setOnClickListener(btnClick);
        fs_tvmsg.setOnClickListener(btnClick);
        time_sendtvmsg.setOnClickListener(btnClick);
        time_sendcaixin.setOnClickListener(btnClick);
        temp_tv.setOnClickListener(btnClick);
        temp_caixin.setOnClickListener(btnClick);
        send_msg.setOnClickListener(btnClick);
        time_sendmsg.setOnClickListener(btnClick);
        fs_msg.setOnClickListener(btnClick);
    }
    /**
     * Runs before onActivityCreated, so the view field set here is ready for the lookups done
     * there.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_console, container, false);
        iv_head = (ImageView)view.findViewById(R.id.console_banner);
        iv_head.setOnClickListener(btnClick);

        //查看所有模板
        temp_msg = (LinearLayout)view.findViewById(R.id.temp_msg);
        // This tile opens no activity; it selects the navigation_ad item in the host activity's
        // bottom navigation, which switches tabs the same way a user tap on that item would.
        temp_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
                // If the host layout has no nav_view, the lookup returns null and the tap is
                // ignored rather than crashing.
                if (navView!= null){
                    navView.setSelectedItemId(R.id.navigation_ad);
                }

            }
        });
        return view;
    }

    private View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One fresh Intent per tap, reused by every case that opens an activity; the dialer
            // case builds its own Intent instead.
            Intent intent = new Intent();
            switch (v.getId()) {
                // The banner image and the customer-service tile share this case and both open the
                // dialer.
                case R.id.console_banner:
                case R.id.cl_wdkf:
                    // ACTION_DIAL only opens the dialer with the number filled in and leaves
                    // placing the call to the user, so no call permission is needed.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    Uri uri = Uri.parse("tel:" + "400-000-0000");
                    dialIntent.setData(uri);
                    startActivity(dialIntent);
                    break;
                case R.id.cl_wybjs:
                    intent.setClass(getActivity(), AboutPc.class);
                    startActivity(intent);
                    break;
                case R.id.shipin_cz:  //语音充值
                    // When isVisitor returns true the handler returns before starting anything;
                    // the same guard is repeated in every case that needs a signed-in user.
                    if (CommonUtil.isVisitor(context)){return;}
                    intent.setClass(getActivity(), RechargeVMS.class);
                    startActivity(intent);
                    break;
                case R.id.tv_video: //语音短信视频
                    if (CommonUtil.isVisitor(context)){return;}
                    intent.setClass(getActivity(), Video.class);
                    startActivity(intent);
                    break;
                case R.id.mms_cz:
                    if (CommonUtil.isVisitor(context)){return;}
                    intent.setClass(getActivity(), RechargeMMS.class);
                    startActivity(intent);
                    break;
                // online_cz and msg_cz share this case, and cl_cz below repeats the same guarded
                // Recharge launch, so all three tiles open the same screen.
                case R.id.online_cz: //在线充值
                case R.id.msg_cz:
                    if (CommonUtil.isVisitor(context)){return;}
                    intent.setClass(getActivity(), Recharge.class);
                    startActivity(intent);
                    break;
                case R.id.cl_cz:
                    if (CommonUtil.isVisitor(context)){return;}
                    intent.setClass(getActivity(), Recharge.class);
                    startActivity(intent);
                    break;
                // Both free-test tiles open DxTest after the visitor check.
                case R.id.free_test:
                case R.id.free_test2:
                    if (CommonUtil.isVisitor(context)){return;}
                    intent.setClass(getActivity(), DxTest.class);
                    startActivity(intent);
                    break;
                // Help, certificate, about and tips screens below open without the visitor check.
                case R.id.faqs:  //页面帮助
                    intent.setClass(getActivity(), PageHelp.class);
                    startActivity(intent);
                    break;
                case R.id.cl_gszz: //企业证书
                    intent.setClass(getActivity(), Cert.class);
                    startActivity(intent);
                    break;
                case R.id.cl_help:
                    intent.setClass(getActivity(), ConfigAbout.class);
                    startActivity(intent);
                    break;
                case R.id.cl_zhgl:
                    intent.setClass(getActivity(), ConfigAccount.class);
                    startActivity(intent);
                    break;
                case R.id.cl_gywm://关于我们
                    intent.setClass(getActivity(), About.class);
                    startActivity(intent);
                    break;
                case R.id.cl_wxts://温馨提示
                    intent.setClass(getActivity(), ConfigTips.class);
                    startActivity(intent);
                    break;
                case R.id.cl_setSign:  //设置签名
                    if (CommonUtil.isVisitor(context)){return;}
                    intent.setClass(getActivity(), Sign.class);
                    startActivity(intent);
                    break;
                case R.id.cl_aboutApp://关于本应用
                    intent.setClass(getActivity(), AboutApp.class);
                    startActivity(intent);
                    break;
                case R.id.fs_caixin:
                case R.id.send_caixin:
                    if (CommonUtil.isVisitor(context)){return;}
                    intent.setClass(getActivity(), SendMms.class);
                    startActivity(intent);
                    // startActivity returns before the new activity is created, so this flag is
                    // already false by the time SendMms runs its lifecycle on the main thread.
                    hfyApplication.isMmsTime = false;
                    break;
                case R.id.send_tvmsg: //发送语音
                case R.id.fs_tvmsg:
                    if (CommonUtil.isVisitor(context)){return;}
                    intent.setClass(getActivity(), SendVms.class);
                    startActivity(intent);
                    // The immediate voice send clears isVmsTime the same way, after queuing
                    // SendVms.
                    hfyApplication.isVmsTime = false;
                    break;
                case R.id.time_sendcaixin:  //定时彩信
                    if (CommonUtil.isVisitor(context)){return;}
                    // The timed MMS and timed SMS cases both send sendType "2" with an empty
                    // sendTime, while the plain SMS case sends "1"; for example, tapping
                    // time_sendmsg opens Send with "2", and tapping fs_msg opens Send with "1".
                    intent.putExtra("sendTime","");
                    intent.putExtra("sendType","2");
                    intent.setClass(getActivity(), SendMms.class);
                    startActivity(intent);
                    // Same target as the immediate MMS case; only the extras and this true flag
                    // tell the two apart.
                    hfyApplication.isMmsTime = true;
                    break;
                case R.id.time_sendtvmsg: //定时语音
                    if (CommonUtil.isVisitor(context)){return;}
                    // The timed voice entry opens the VmsSendlist screen rather than SendVms, and
                    // it leaves isVmsTime unchanged.
                    intent.setClass(getActivity(),VmsSendlist.class);
                    startActivity(intent);
                    break;
                case R.id.temp_tv:  //语音模板
                    if (CommonUtil.isVisitor(context)){return;}
                    intent.setClass(getActivity(), VmsTemp.class);
                    startActivity(intent);
                    break;
                case R.id.temp_caixin:  //彩信模板
                    if (CommonUtil.isVisitor(context)){return;}
                    // With SINGLE_TOP, if ImgView2 is already at the top of the task, that
                    // instance is reused and receives the intent through onNewIntent instead of a
                    // second copy being created.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setClass(getActivity(),ImgView2.class);
                    startActivity(intent);
                    break;
                case R.id.time_sendmsg:  //定时短信
                    if (CommonUtil.isVisitor(context)){return;}
                    intent.putExtra("sendTime","");
                    intent.putExtra("sendType","2");
                    // The timed SMS launch uses SINGLE_TOP, but the plain SMS case below does not,
                    // so repeated plain taps can stack new Send instances.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setClass(getActivity(), Send.class);
                    startActivity(intent);
                    break;
                case R.id.send_msg:
                case R.id.fs_msg: //发送短信
                    if (CommonUtil.isVisitor(context)){return;}
                    intent.setClass(getActivity(), Send.class);
                    // The extras are added after setClass here, but the order does not matter
                    // because the intent is read only when startActivity is called.
                    intent.putExtra("sendTime","");
                    intent.putExtra("sendType","1");
                    startActivity(intent);
                    break;

            }
        }
    };
}
