/*
 * Shows a static list of fourteen collapsible question entries, where tapping a header row expands
 * or collapses the answer panel paired with it. onCreate inflates the layout, sets the title,
 * wires the back button to close the screen, and attaches one shared listener to all fourteen
 * header rows. The listener tells the rows apart by view id and flips only the paired panel's
 * visibility. The open or closed state therefore lives entirely in the views, and several panels
 * can be open at once.
 */
package com.jallano.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallano.app.view.HfyActivity;

public class PageHelp extends HfyActivity {

    /**
     * Back arrow in the shared title bar; tapping it finishes this activity and returns to the
     * previous screen.
     */
    private ImageButton btn_back;
    private TextView tvTitle;
    /**
     * Answer panels are kept as fields because btnClick reads them long after onCreate returns.
     * linlayN is toggled by the header with id linearLayoutN, so the numbers must stay paired.
     */
    private LinearLayout linlay1,linlay2,linlay3,linlay4,linlay5,linlay6,linlay7,
            linlay8,linlay9,linlay10,linlay11,linlay12,linlay13,linlay14;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, otherwise every lookup
        // returns null and the first setText or setOnClickListener throws.
        setContentView(R.layout.activity_page_help);
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("常见问题");

        //返回事件
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Header rows only need a listener attached, so they stay local. Any id missing from the
        // layout yields null here, and the matching setOnClickListener below then throws.
        LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
        LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
        LinearLayout linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
        LinearLayout linearLayout4 = (LinearLayout) findViewById(R.id.linearLayout4);
        LinearLayout linearLayout5 = (LinearLayout) findViewById(R.id.linearLayout5);

        LinearLayout linearLayout6 = (LinearLayout) findViewById(R.id.linearLayout6);
        LinearLayout linearLayout7 = (LinearLayout) findViewById(R.id.linearLayout7);
        LinearLayout linearLayout8 = (LinearLayout) findViewById(R.id.linearLayout8);
        LinearLayout linearLayout9 = (LinearLayout) findViewById(R.id.linearLayout9);
        LinearLayout linearLayout10 = (LinearLayout) findViewById(R.id.linearLayout10);

        LinearLayout linearLayout11 = (LinearLayout) findViewById(R.id.linearLayout11);
        LinearLayout linearLayout12 = (LinearLayout) findViewById(R.id.linearLayout12);
        LinearLayout linearLayout13 = (LinearLayout) findViewById(R.id.linearLayout13);
        LinearLayout linearLayout14 = (LinearLayout) findViewById(R.id.linearLayout14);


        // Panels are looked up once here. The listener relies on them being non-null by the time a
        // header can be tapped, which holds because taps are only delivered after onCreate.
        linlay1 = (LinearLayout) findViewById(R.id.linlay1);
        linlay2 = (LinearLayout) findViewById(R.id.linlay2);
        linlay3 = (LinearLayout) findViewById(R.id.linlay3);
        linlay4 = (LinearLayout) findViewById(R.id.linlay4);
        linlay5 = (LinearLayout) findViewById(R.id.linlay5);

        linlay6 = (LinearLayout) findViewById(R.id.linlay6);
        linlay7 = (LinearLayout) findViewById(R.id.linlay7);
        linlay8 = (LinearLayout) findViewById(R.id.linlay8);
        linlay9 = (LinearLayout) findViewById(R.id.linlay9);
        linlay10 = (LinearLayout) findViewById(R.id.linlay10);

        linlay11 = (LinearLayout) findViewById(R.id.linlay11);
        linlay12 = (LinearLayout) findViewById(R.id.linlay12);
        linlay13 = (LinearLayout) findViewById(R.id.linlay13);
        linlay14 = (LinearLayout) findViewById(R.id.linlay14);



        // All fourteen headers share btnClick. Adding an entry means a new header/panel pair in
        // the layout, a new field, a lookup, a listener line here and a new case in the switch.
        linearLayout1.setOnClickListener(btnClick);
        linearLayout2.setOnClickListener(btnClick);
        linearLayout3.setOnClickListener(btnClick);
        linearLayout4.setOnClickListener(btnClick);
        linearLayout5.setOnClickListener(btnClick);

        linearLayout6.setOnClickListener(btnClick);
        linearLayout7.setOnClickListener(btnClick);
        linearLayout8.setOnClickListener(btnClick);
        linearLayout9.setOnClickListener(btnClick);
        linearLayout10.setOnClickListener(btnClick);

        linearLayout11.setOnClickListener(btnClick);
        linearLayout12.setOnClickListener(btnClick);
        linearLayout13.setOnClickListener(btnClick);
        linearLayout14.setOnClickListener(btnClick);
    }

    /**
     * The field initializer runs when the activity object is constructed, before onCreate, so
     * btnClick is already non-null when it is passed to the headers above.
     */
    private View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches on the clicked view's id. An id with no case, such as a view this
            // listener was never attached to, falls through and nothing changes.
            switch (view.getId()) {
                case R.id.linearLayout1:
                    // Any state other than VISIBLE counts as closed. A panel starting GONE or
                    // INVISIBLE opens on the first tap and goes to GONE on the second, so the
                    // collapsed panel stops taking space.
                    if(linlay1.getVisibility() == View.VISIBLE) {
                        linlay1.setVisibility(View.GONE);
                    }else{
                        linlay1.setVisibility(View.VISIBLE);
                    }
                    // break keeps one tap from also toggling the next panel in the switch.
                    break;

                // Same toggle for the second pair. Each case touches only its own panel, so other
                // open panels stay as they are.
                case R.id.linearLayout2:
                    if(linlay2.getVisibility() == View.VISIBLE) {
                        linlay2.setVisibility(View.GONE);
                    }else{
                        linlay2.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.linearLayout3:
                    if(linlay3.getVisibility() == View.VISIBLE) {
                        linlay3.setVisibility(View.GONE);
                    }else{
                        linlay3.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.linearLayout4:
                    if(linlay4.getVisibility() == View.VISIBLE) {
                        linlay4.setVisibility(View.GONE);
                    }else{
                        linlay4.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.linearLayout5:
                    if(linlay5.getVisibility() == View.VISIBLE) {
                        linlay5.setVisibility(View.GONE);
                    }else{
                        linlay5.setVisibility(View.VISIBLE);
                    }
                    break;

                // Cases six to fourteen repeat the same open/close rule for their own pairs.
                case R.id.linearLayout6:
                    if(linlay6.getVisibility() == View.VISIBLE) {
                        linlay6.setVisibility(View.GONE);
                    }else{
                        linlay6.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.linearLayout7:
                    if(linlay7.getVisibility() == View.VISIBLE) {
                        linlay7.setVisibility(View.GONE);
                    }else{
                        linlay7.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.linearLayout8:
                    if(linlay8.getVisibility() == View.VISIBLE) {
                        linlay8.setVisibility(View.GONE);
                    }else{
                        linlay8.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.linearLayout9:
                    if(linlay9.getVisibility() == View.VISIBLE) {
                        linlay9.setVisibility(View.GONE);
                    }else{
                        linlay9.setVisibility(View.VISIBLE);
                    }
                    break;

                // Tenth pair: linearLayout10 toggles linlay10, with GONE as the closed state so
                // the list reflows when it collapses.
                case R.id.linearLayout10:
                    if(linlay10.getVisibility() == View.VISIBLE) {
                        linlay10.setVisibility(View.GONE);
                    }else{
                        linlay10.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.linearLayout11:
                    if(linlay11.getVisibility() == View.VISIBLE) {
                        linlay11.setVisibility(View.GONE);
                    }else{
                        linlay11.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.linearLayout12:
                    if(linlay12.getVisibility() == View.VISIBLE) {
                        linlay12.setVisibility(View.GONE);
                    }else{
                        linlay12.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.linearLayout13:
                    if(linlay13.getVisibility() == View.VISIBLE) {
                        linlay13.setVisibility(View.GONE);
                    }else{
                        linlay13.setVisibility(View.VISIBLE);
                    }
                    break;

                // Last pair; a fifteenth entry would need its own case after this one.
                case R.id.linearLayout14:
                    if(linlay14.getVisibility() == View.VISIBLE) {
                        linlay14.setVisibility(View.GONE);
                    }else{
                        linlay14.setVisibility(View.VISIBLE);
                    }
                    break;

            }
        }
    };
}
