/*
 * Lists payment records from PayList.PayInfo in the recharge_list_item layout, putting the count,
 * price and time into its three text views. Rows have no tap handling; the adapter only displays
 * the list it was given, which it holds without copying and reads again on every bind.
 */
package com.jallano.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallano.app.PayList;
import com.jallano.app.R;

import java.util.List;

public class PayListAdapter extends RecyclerView.Adapter<PayListAdapter.ViewHolder> {
    private Context context;
        private List<PayList.PayInfo> mPayList;
    public PayListAdapter(Context context, List<PayList.PayInfo> payList) {
        this.context = context;
        mPayList = payList;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View payListView;
        TextView name;
        TextView amount;
        TextView time;
        public ViewHolder(View view) {
            super(view);
            payListView = view;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recharge_list_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.name = (TextView)view.findViewById(R.id.tv_name);
        holder.amount = (TextView)view.findViewById(R.id.tv_amount);
        holder.time = (TextView)view.findViewById(R.id.tv_time);
        // The holder is kept as the view's tag, so code that holds only the row view can reach its
        // text fields.
        view.setTag(holder);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The view named name in the shared layout shows the pay count here, not a name.
        holder.name.setText(mPayList.get(position).getPayCount());
        holder.amount.setText(mPayList.get(position).getPayPrice() );
        holder.time.setText(mPayList.get(position).getPayTime());

    }

    @Override
    public int getItemCount() {
        return mPayList.size();
    }
    public Object getItem(int position) {
        return mPayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so it changes when rows shift.
        return position;
    }
}
