/*
 * Shows HolidayInfo entries as rows of name, date and weekday, and turns taps on any of four text
 * views into calls to one listener. The tap handlers are attached once per row view in
 * onCreateViewHolder and read the holder's adapter position when the tap happens, while
 * onBindViewHolder only sets the three texts. Taps on the name, date or weekday pass isSendTime
 * false with the action "send". A tap on the dsqf view passes true with "sendTime", so the
 * listener can tell the two kinds of tap apart.
 */
package com.jallano.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallano.app.R;
import com.jallano.app.utils.HolidayInfo;

import java.util.List;

public class HolidayListAdapter extends RecyclerView.Adapter<HolidayListAdapter.ViewHolder> {
    private Context context;
    private List<HolidayInfo> mHolidayList;
    public HolidayListAdapter(Context context, List<HolidayInfo> holidayList) {
        this.context = context;
        mHolidayList = holidayList;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View holidayListView;
        TextView holidayName;
        TextView date;
        TextView week;
        TextView dsqf;

        public ViewHolder(View view) {
            super(view);
            holidayListView = view;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holiday_list_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.holidayName = (TextView)view.findViewById(R.id.tv_holidayName);
        holder.date = (TextView)view.findViewById(R.id.tv_date);
        holder.week = (TextView)view.findViewById(R.id.tv_week);
        holder.dsqf = (TextView)view.findViewById(R.id.tv_dsqf);
        view.setTag(holder);
        // The same call is made from the name, date and week views, so the text area of a row acts
        // as one target; the view passed on is the one that was tapped, not the whole row.
        holder.holidayName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                mOnItemClickListener.onItemClick(v, position, false, "send");
            }
        });
        holder.date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                mOnItemClickListener.onItemClick(v, position, false, "send");
            }
        });
        holder.week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                mOnItemClickListener.onItemClick(v, position, false, "send");
            }
        });
        holder.dsqf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                mOnItemClickListener.onItemClick(v, position, true, "sendTime");
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.holidayName.setText(mHolidayList.get(position).getHolidayName());
        holder.date.setText(mHolidayList.get(position).getDate());
        holder.week.setText(mHolidayList.get(position).getWeek());
    }

    /**
     * This one listener is shared by all four tap targets, and the handlers call it without a null
     * check, so it must be set before rows can be tapped.
     */
    private OnItemClickListener mOnItemClickListener;
    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mHolidayList.size();
    }
    // 1.自定义item回调方法，用来外部显示时候的回调方法
    public interface OnItemClickListener {
        public void onItemClick(View view, int position, boolean isSendTime, String action);
    }
    public Object getItem(int position) {
        return mHolidayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so it follows the position rather than the holiday itself.
        return position;
    }
}
