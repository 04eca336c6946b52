// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview), which no registry here serves.
// Built in code from Android's own DatePicker and TimePicker (spinner style, 24-hour) in a Dialog, with a
// cancel and a confirm button. Seconds have no picker: a picked time has 0 seconds.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Builds the whole dialog in the constructor, so show() only opens it; the confirm button reads
 * both pickers through getDate, and the change listener fires on every date or time change. Unlike
 * the library, which draws its own wheels and opens as a dialog only when the builder asks for
 * one, this stub always uses a Dialog, so getDialog never gives null here.
 */
public class TimePickerView {

    private Dialog dialog;
    private LinearLayout contentContainer;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private OnTimeSelectListener timeSelectListener;
    private OnTimeSelectChangeListener timeSelectChangeListener;
    private View.OnClickListener cancelListener;
    /** The view given to show(View), handed back to onTimeSelect. */
    private View clickView;

    public TimePickerView(Context context, OnTimeSelectListener timeSelectListener,
                          OnTimeSelectChangeListener timeSelectChangeListener, Calendar startDate, Calendar endDate,
                          boolean[] type, View.OnClickListener cancelListener) {
        this.timeSelectListener = timeSelectListener;
        this.timeSelectChangeListener = timeSelectChangeListener;
        this.cancelListener = cancelListener;

        Button btnCancel = new Button(context);
        btnCancel.setText("取消");
        btnCancel.setTag("btnCancel");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TimePickerView.this.cancelListener != null) {
                    TimePickerView.this.cancelListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        Button btnSubmit = new Button(context);
        btnSubmit.setText("确定");
        btnSubmit.setTag("btnSubmit");
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TimePickerView.this.timeSelectListener != null) {
                    TimePickerView.this.timeSelectListener.onTimeSelect(getDate(), clickView);
                }
                dialog.dismiss();
            }
        });
        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.addView(btnCancel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buttonBar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
        buttonBar.addView(btnSubmit, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The old Widget.DatePicker style is the spinner mode, whose year, month and day can be hidden.
        datePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        datePicker.setTag("datePicker");
        datePicker.setCalendarViewShown(false);
        timePicker = new TimePicker(context, null, 0, styleId(context, "Widget.TimePicker"));
        timePicker.setTag("timePicker");
        timePicker.setIs24HourView(true);

        Calendar now = Calendar.getInstance();
        if (startDate != null) {
            datePicker.setMinDate(startDate.getTimeInMillis());
        }
        // A range whose end is before its start keeps only its start.
        if (endDate != null && (startDate == null || !endDate.before(startDate))) {
            datePicker.setMaxDate(endDate.getTimeInMillis());
        }
        datePicker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        timeChanged();
                    }
                });
        timePicker.setHour(now.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(now.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                timeChanged();
            }
        });

        hidePart(datePicker, "year", type[0]);
        hidePart(datePicker, "month", type[1]);
        hidePart(datePicker, "day", type[2]);
        hidePart(timePicker, "hour", type[3]);
        hidePart(timePicker, "minute", type[4]);
        if (!type[0] && !type[1] && !type[2]) {
            datePicker.setVisibility(View.GONE);
        }
        if (!type[3] && !type[4]) {
            timePicker.setVisibility(View.GONE);
        }

        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        pickers.setGravity(Gravity.CENTER);
        pickers.addView(datePicker, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pickers.addView(timePicker, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(Color.WHITE);
        contentContainer.addView(buttonBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentContainer.addView(pickers, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout rootView = new FrameLayout(context);
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
    }

    private static int styleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", "android");
    }

    /** Hides one spinner (the framework's ids year, month, day, hour, minute) of a picker. */
    private static void hidePart(ViewGroup picker, String idName, boolean shown) {
        if (shown) {
            return;
        }
        // A spinner whose framework id is not found, or is not inside this picker, stays shown,
        // whereas the library hides the wheel for each false entry of type.
        int id = picker.getResources().getIdentifier(idName, "id", "android");
        View part = id == 0 ? null : picker.findViewById(id);
        if (part != null) {
            part.setVisibility(View.GONE);
        }
    }

    private void timeChanged() {
        if (timeSelectChangeListener != null) {
            timeSelectChangeListener.onTimeSelectChanged(getDate());
        }
    }

    private Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getHour(), timePicker.getMinute(), 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public Dialog getDialog() {
        return dialog;
    }

    /** The layout holding the buttons and the pickers; its parent is a FrameLayout. */
    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    public void show() {
        dialog.show();
    }

    public void show(View v) {
        this.clickView = v;
        show();
    }
}
