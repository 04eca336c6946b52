/*
 * Lists recharge records from RechargeList.RechargeInfo in the recharge_list_item layout, with the
 * name, price and time in its three text views. It has no tap handling, and each bind reads the
 * item straight from the list passed to the constructor, so changes to that list show after a
 * notify call.
 */
package com.jallano.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallano.app.R;
import com.jallano.app.RechargeList;

import java.util.List;

public class RechargeListAdapter extends RecyclerView.Adapter<RechargeListAdapter.ViewHolder> {
    private Context context;
    private List<RechargeList.RechargeInfo> mRechargeList;
    public RechargeListAdapter(Context context, List<RechargeList.RechargeInfo> rechargeList) {
        this.context = context;
        mRechargeList = rechargeList;
    }

    /**
     * Holds the three text views that are found once in onCreateViewHolder, so binds skip the
     * layout search.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View rechargeListView;
        TextView name;
        TextView amount;
        TextView time;
        public ViewHolder(View view) {
            super(view);
            rechargeListView = view;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recharge_list_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.name = (TextView)view.findViewById(R.id.tv_name);
        holder.amount = (TextView)view.findViewById(R.id.tv_amount);
        holder.time = (TextView)view.findViewById(R.id.tv_time);
        // Tagging the view with its holder lets code that holds only the row view reach the text
        // fields.
        view.setTag(holder);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(mRechargeList.get(position).getRechargeName());
        holder.amount.setText(mRechargeList.get(position).getRechargePrice() );
        holder.time.setText(mRechargeList.get(position).getRechargeTime());

    }

    @Override
    public int getItemCount() {
        return mRechargeList.size();
    }
    public Object getItem(int position) {
        return mRechargeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, not a value taken from the record.
        return position;
    }
}
