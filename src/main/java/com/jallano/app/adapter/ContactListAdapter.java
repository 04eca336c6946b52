/*
 * Shows a RecyclerView list of ContactInfo rows, each with a name, a number, a checkbox and a
 * letter header, and keeps each contact's checked flag in step with taps. Tapping the checkbox or
 * anywhere on the row toggles selection, writes the new state into the ContactInfo and reports it
 * through OnItemClickListener. onBindViewHolder restores the checkbox from the stored flag. It
 * shows a header only where the sort letters change from the previous row, so the list is expected
 * to arrive sorted by them.
 */
package com.jallano.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallano.app.R;
import com.jallano.app.contacts.ContactInfo;

import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ViewHolder>{
	/**
	 * The constructor keeps the caller's list reference, so this adapter and its owner work on the
	 * same entries.
	 */
	private List<ContactInfo> mContactList;
	private Context context;
	


	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView firstPinYin;
		TextView contactName;
		TextView userNumber;
		CheckBox checkBox;
		View contactView;
		public ViewHolder(View view) {
			super(view);
			contactView = view;
		}
	}
	
	/**
	 * Both click handlers call this listener with no null check, so it has to be set before any
	 * row can be tapped.
	 */
	private OnItemClickListener mOnItemClickListener;
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int position, boolean isChecked);
    }
    
    public ContactListAdapter(Context context, List<ContactInfo> contactList) {
    	this.context=context;
    	this.mContactList = contactList;
    }
    public Object getItem(int position) {
        return mContactList.get(position);
    }
    
    private void removeItemAt(int position) {
        if (mContactList.size() > 0) {
            mContactList.remove(position);
            notifyItemRemoved(position);
            if (position != 0) {
                notifyItemChanged(position - 1, Boolean.FALSE);
            }
        }
    }
	
	@Override
	public ContactListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_list_item, parent, false);
		final ContactListAdapter.ViewHolder holder = new ContactListAdapter.ViewHolder(view);
		holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		holder.firstPinYin = (TextView) view.findViewById(R.id.tv_firstPinYin);
		holder.contactName = (TextView) view.findViewById(R.id.tv_contactName);
		holder.userNumber = (TextView) view.findViewById(R.id.tv_userNumber);
		view.setTag(holder);
		
		holder.checkBox.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	final int position = holder.getAdapterPosition();
            	Boolean isChecked;
            	// The CheckBox has already toggled itself by the time this runs, so isChecked()
            	// reads the new state and the setChecked calls only re-apply it.
            	if(holder.checkBox.isChecked()){
            		holder.checkBox.setChecked(true);
            		isChecked = true;
            	}else{
            		holder.checkBox.setChecked(false);
            		isChecked = false;
            	}
            	// Saving the flag in the model lets a recycled view show the right state when
            	// onBindViewHolder runs again.
            	mContactList.get(position).setIsChecked(isChecked);
            	mOnItemClickListener.onItemClick(holder.itemView, position, isChecked);
            }  
        }); 

		holder.contactView.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                final int position = holder.getAdapterPosition();
            	Boolean isChecked;
            	// A tap on the row itself does not toggle the CheckBox, so this handler flips its
            	// state by hand before storing and reporting it.
            	if(holder.checkBox.isChecked()){
            		holder.checkBox.setChecked(false);
            		isChecked = false;
            	}else{
            		holder.checkBox.setChecked(true);
            		isChecked = true;
            	}
            	mContactList.get(position).setIsChecked(isChecked);
            	mOnItemClickListener.onItemClick(holder.itemView, position, isChecked);
            }  
        });  
		return holder;
	}
	
	@Override  
	public void onBindViewHolder(ViewHolder holder, final int position) {  

		if (mContactList != null && mContactList.size() > 0) {
			holder.contactName.setText(mContactList.get(position).getContactName());
			holder.userNumber.setText(mContactList.get(position).getUserNumber());
			holder.checkBox.setChecked(mContactList.get(position).getIsChecked());
			
			String lastPinYin = mContactList.get(position).getSortLetters();
			//判断如果是第一个item，或者是上个item的val和自己的不一样，那么firstPinYin显示，否则隐藏
			if (position == 0) {
				holder.firstPinYin.setVisibility(View.VISIBLE);
			} else {
				// For sort letters A, A, B at positions 0, 1, 2, the header shows at 0 and 2 and
				// is hidden at 1.
				if (!TextUtils.equals(lastPinYin,mContactList.get(position - 1).getSortLetters())) {
					holder.firstPinYin.setVisibility(View.VISIBLE);
				} else {
					holder.firstPinYin.setVisibility(View.GONE);
				}
			}
			
			holder.firstPinYin.setText(lastPinYin);
		}
		
	} 
    
	@Override
	public int getItemCount() {
		return mContactList.size();
	}
    
	@Override
	public long getItemId(int position) {
		return position;
	}
    
}
