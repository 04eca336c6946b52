/*
 * Shows DxList.DxInfo entries as single-text rows in a RecyclerView and reports row taps through
 * OnItemClickListener with the tapped position. The click listener is attached once per holder in
 * onCreateViewHolder, while onBindViewHolder only fills in the content text.
 */
package com.jallano.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallano.app.DxList;
import com.jallano.app.R;

import java.util.List;

public class DxListAdapter extends RecyclerView.Adapter<DxListAdapter.ViewHolder>{
	/**
	 * Holds the caller's list exactly as passed to the constructor; the item count and the bound
	 * text are read from it directly.
	 */
	private List<DxList.DxInfo> mDxList;
	private Context context;
	


	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView content;
		View dxListView;
		public ViewHolder(View view) {
			super(view);
			dxListView = view;
		}
	}
	
	private OnItemClickListener mOnItemClickListener;
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    
    public DxListAdapter(Context context, List<DxList.DxInfo> dxList) {
    	this.context=context;
    	this.mDxList = dxList;
    }
    public Object getItem(int position) {
        return mDxList.get(position);
    }
	
	@Override
	public DxListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dx_list_item, parent, false);
		final DxListAdapter.ViewHolder holder = new DxListAdapter.ViewHolder(view);
		holder.content = (TextView) view.findViewById(R.id.tv_content);
		view.setTag(holder);
		
		holder.itemView.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                // The position is read at tap time rather than captured at bind time, so it
                // follows rows that have moved. The listener is called without a null check and
                // must be set first.
                final int position = holder.getAdapterPosition();
                mOnItemClickListener.onItemClick(v, position);
            }  
        });  
		return holder;
	}
	
	@Override  
	public void onBindViewHolder(ViewHolder holder, final int position) {  
		holder.content.setText(mDxList.get(position).getContent());
	} 
    
	@Override
	public int getItemCount() {
		return mDxList.size();
	}
    
	@Override
	public long getItemId(int position) {
		// The id is just the current position, so a row's id changes whenever rows shift.
		return position;
	}
    
}
