/*
 * Shows a list of GroupInfo entries as rows with an icon, a "name(count)" label and a checkbox,
 * and reports taps back through two listener interfaces. The list given to the constructor is
 * held, not copied, so checkbox taps write their checked flag straight into the caller's items.
 * onCreateViewHolder attaches the tap handlers once per row view, and each handler reads the
 * holder's current adapter position when the tap happens. onBindViewHolder only fills in the text,
 * the icon and the checked state. The click and long-click listeners must be set before rows can
 * be tapped, because the handlers call them without a null check.
 */
package com.jallano.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallano.app.R;
import com.jallano.app.contacts.GroupInfo;

import java.util.List;

public class GroupListAdapter  extends RecyclerView.Adapter<GroupListAdapter.ViewHolder> {
    private Context context;
    private List<GroupInfo> mGroupList;

    public GroupListAdapter(Context context,List<GroupInfo> groupList) {
        this.context = context;
        mGroupList = groupList;
    }

    /**
     * Fields are filled by onCreateViewHolder, not by this constructor.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View groupListView;
        ImageView icon;
        TextView groupName;
        CheckBox checkBox;
        public ViewHolder(View view) {
            super(view);
            groupListView = view;

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_list_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.icon = (ImageView)view.findViewById(R.id.iv_icon);
        holder.groupName = (TextView)view.findViewById(R.id.tv_groupName);
        holder.checkBox = (CheckBox)view.findViewById(R.id.checkBox4);
        view.setTag(holder);
        // By the time this runs, the CheckBox has already flipped its own state, so isChecked()
        // reads the new value and the setChecked calls below keep that same value.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition can return NO_POSITION (-1) while a layout pass is pending;
                // such a tap is ignored, as get(-1) would throw.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                Boolean isChecked = false;
                if (holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(true);
                    isChecked = true;
                }else{
                    holder.checkBox.setChecked(false);
                }
                // Storing the flag on the list item keeps the tick across scrolling, since
                // onBindViewHolder restores it from getIsChecked().
                mGroupList.get(position).setIsChecked(isChecked);
                // isTextClick is false to tell the listener that the tap came from the checkbox.
                mOnItemClickListener.onItemClick(holder.itemView, position,isChecked,false);
            }
        });
        // Returning true consumes the long press, so the name's click handler does not also fire
        // when the finger lifts.
        holder.groupName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return true;
                    mOnItemLongClickListener.onItemLongClick(holder.itemView, position);
                return true;
            }
        });
        // A tap on the name reports the checkbox's current state with isTextClick set to true, but
        // unlike a checkbox tap it leaves the stored flag unchanged.
        holder.groupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                Boolean isChecked = false;
                if (holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(true);
                    isChecked = true;
                }else{
                    holder.checkBox.setChecked(false);
                }
                mOnItemClickListener.onItemClick(holder.itemView, position,isChecked,true);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String name = mGroupList.get(position).getGroupName();
        int count = mGroupList.get(position).getCount();
        // For example, a group named Friends with a count of 12 is shown as Friends(12).
        holder.groupName.setText(name + "(" + count + ")");
        holder.checkBox.setChecked(mGroupList.get(position).getIsChecked());
        // Icons follow the row index, not the group: rows 1 to 5 get ic_1 to ic_5, while row 0 and
        // every row from 6 onward fall through to the default ic_6.
        switch (position) {
            case 1:
                holder.icon.setImageResource(R.drawable.ic_1);
                break;
            case 2:
                holder.icon.setImageResource(R.drawable.ic_2);
                break;
            case 3:
                holder.icon.setImageResource(R.drawable.ic_3);
                break;
            case 4:
                holder.icon.setImageResource(R.drawable.ic_4);
                break;
            case 5:
                holder.icon.setImageResource(R.drawable.ic_5);
                break;
            default:
                holder.icon.setImageResource(R.drawable.ic_6);
                break;
        }

    }

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
    public void setOnItemLongClickListener(final OnItemLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }
    @Override
    public int getItemCount() {
        return mGroupList.size();
    }
    // 1.自定义item回调方法，用来外部显示时候的回调方法
    public interface OnItemClickListener {
        public void onItemClick(View view, int position, boolean isChecked, boolean isTextClick);
    }
    // 2.自定义item回调方法，用来外部显示时候的回调方法
    public interface OnItemLongClickListener {
        public void onItemLongClick(View view, int position);
    }
    public Object getItem(int position) {
        return mGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
