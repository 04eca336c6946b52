/*
 * Lists sent messages as rows of time, recipient count, recipient names and content, with a resend
 * link whose taps go to one listener. sendType is fixed at construction and is "sms" unless the
 * three-argument constructor sets it; it decides whether rows offer the resend link at all. The
 * resend handler is attached once per row view and reads the holder's adapter position when the
 * tap happens.
 */
package com.jallano.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallano.app.R;

import java.util.List;

public class SendedAdapter extends RecyclerView.Adapter<SendedAdapter.ViewHolder> {
    private Context context;
    private List<SendedInfo> mSendedList;
    private String sendType = "sms";
    public SendedAdapter(Context context, List<SendedInfo> sendedList) {
        this.context = context;
        mSendedList = sendedList;
    }

    /**
     * type is compared with "mms" in onCreateViewHolder, and any other value keeps the resend link
     * visible.
     */
    public SendedAdapter(Context context, List<SendedInfo> sendedList,String type) {
        this.context = context;
        mSendedList = sendedList;
        sendType = type;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View sendedView;
        TextView tv_time; //发送时间
        TextView tv_recCount; //收件人数量
        TextView tv_rec; //收件人
        TextView tv_content; //发送内容
        TextView tv_sendAgain; //再次发送
        public ViewHolder(View view) {
            super(view);
            sendedView = view;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sended_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.tv_time = (TextView)view.findViewById(R.id.tv_time);
        holder.tv_recCount = (TextView)view.findViewById(R.id.tv_recCount);
        holder.tv_rec = (TextView)view.findViewById(R.id.tv_rec);
        holder.tv_content = (TextView)view.findViewById(R.id.tv_content);
        holder.tv_sendAgain = (TextView)view.findViewById(R.id.tv_sendAgain);

        view.setTag(holder);
        // The link is hidden when the view is created rather than at bind time, which holds
        // because sendType never changes after construction; the handler is still attached to the
        // hidden view.
        if(sendType.equals("mms")) {
            holder.tv_sendAgain.setVisibility(View.GONE);
        }

        holder.tv_sendAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                mOnItemClickListener.onItemClick(v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv_time.setText(mSendedList.get(position).getTime());
        // For example, a recCount of 3 is shown as "3位收件人：", the count followed by a recipients
        // label.
        holder.tv_recCount.setText(mSendedList.get(position).getRecCount() + "位收件人：");
        holder.tv_rec.setText(mSendedList.get(position).getRecName());
        holder.tv_content.setText(mSendedList.get(position).getSendContent());

    }
    private OnItemClickListener mOnItemClickListener;

    /**
     * Must be set before a resend tap, because the handler calls the listener without a null
     * check.
     */
    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
    @Override
    public int getItemCount() {
        return mSendedList.size();
    }
    // 1.自定义item回调方法，用来外部显示时候的回调方法
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public Object getItem(int position) {
        return mSendedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index.
        return position;
    }
}
