/*
 * Shows VmsModel entries as RecyclerView rows, each with a name and a Glide-loaded image from the
 * entry's URL. Tapping a row flips the entry's checked flag and its check icon. It then opens
 * Addtvtemp with that entry's URL as the "vmsUrl" extra and finishes the current screen. The list
 * passed to the constructor is kept as the same reference, so changes the caller makes to it show
 * up in later binds.
 */
package com.jallano.app.vms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jallano.app.R;
import com.jallano.app.vms.Addtvtemp;
import com.luck.picture.lib.interfaces.OnItemClickListener;

import java.util.List;

public class VmsAdapter extends RecyclerView.Adapter<VmsAdapter.ViewHolder> {
    private List<VmsModel> vmsModels;
    private OnItemClickListener mItemClickListener;
    private Context context;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_img_item,parent,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tvName.setText(vmsModels.get(position).getName());
        Glide.with(context)
                .load(vmsModels.get(position).getVmsUrl())
                .into(holder.imgView);
        //点击选中
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VmsModel data = vmsModels.get(position);
                // The flag lives on the model, not the holder, so it survives view recycling. An
                // unchecked entry becomes checked with the selected icon, and a checked one goes
                // back to the normal icon.
                if(data.getIsChk() == false){
                    data.setIsChk(true);
                    holder.ivSelected.setImageResource(R.mipmap.ic_chb_selectd);
                }
                else{
                    data.setIsChk(false);
                    holder.ivSelected.setImageResource(R.mipmap.ic_chb_normal);
                }
                // Navigation follows every tap, whichever way the flag moved.
                Intent mainIntent = new Intent();
                mainIntent.setClass(context, Addtvtemp.class);
                mainIntent.putExtra("vmsUrl",data.getVmsUrl());
                // The cast that follows needs the adapter's context to be an Activity. Any other
                // Context throws ClassCastException after the new screen has already been started.
                context.startActivity(mainIntent);
                ((Activity) context).finish();
            }
        });

    }

    // 设置item的click事件
    public void setItemClickListener(OnItemClickListener itemClickListener){
        mItemClickListener = itemClickListener;
    }
    @Override
    public int getItemCount()  {
        // A null list counts as empty and gives zero rows instead of a NullPointerException.
        return vmsModels == null? 0: vmsModels.size();
    }

    public VmsAdapter(Context context, List<VmsModel> vmsModels)  {
        this.context = context;
        this.vmsModels = vmsModels;
    }
    /**
     * Looks up the three child views of activity_img_item once per inflated row, so binding does
     * not repeat findViewById.
     */
    static  class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tvName;
        private ImageView imgView;
        private ImageView ivSelected;
        ViewHolder(View itemView){
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            imgView = (ImageView) itemView.findViewById(R.id.imgView);
            ivSelected = (ImageView) itemView.findViewById(R.id.iv_selected); // 是否选中
        }
    }
}
