/*
 * Shows a list of ImgModel entries as name-and-image rows and turns a tap on a row into
 * navigation. The tap flips the entry's checked flag and its check icon, then opens either the MMS
 * send screen or the TV template screen with the image URL, and finishes the hosting activity. The
 * adapter keeps the caller's list reference rather than a copy, so changes to that list show once
 * the caller notifies the adapter. The context must be an Activity, because the click handler
 * casts it in order to finish it.
 */
package com.jallano.app.pictureSelector;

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
import com.jallano.app.mms.SendMms;
import com.jallano.app.vms.Addtvtemp;
import com.luck.picture.lib.interfaces.OnItemClickListener;

import java.util.List;

public class ImgAdapter extends RecyclerView.Adapter<ImgAdapter.ViewHolder> {
    private Context context;
    private List<ImgModel> imgModels;
    /**
     * Defaults to "mms"; any other value sends taps to the TV template screen instead of the MMS
     * send screen.
     */
    private String sendType="mms";
    private OnItemClickListener mItemClickListener;

    public ImgAdapter(Context context, List<ImgModel> infos) {
        this.context = context;
        this.imgModels = infos;
    }

    public ImgAdapter(Context context, List<ImgModel> infos,String type) {
        this.context = context;
        this.imgModels = infos;
        this.sendType = type;
    }

    @Override
    public ImgAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_img_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ImgAdapter.ViewHolder holder, final int position) {
        holder.tvName.setText(imgModels.get(position).getName());

        Glide.with(context).load(imgModels.get(position).getImageUrl())
                .into(holder.imgView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time, so the tap acts on whichever entry this
                // row was last bound to.
                ImgModel model = imgModels.get(position);
                if (!model.getIsChk()) {
                    model.setIsChk(true);
                    holder.ivSelected.setImageResource(R.mipmap.ic_chb_selectd);
                } else {
                    model.setIsChk(false);
                    holder.ivSelected.setImageResource(R.mipmap.ic_chb_normal);
                }
                Intent intent=new Intent();
                if(sendType.equals("mms")){
                    intent.setClass(context,SendMms.class);
                }else{
                    intent.setClass(context, Addtvtemp.class);
                }

                // The receiving screen gets the tapped entry's URL under the key "imgUrl".
                intent.putExtra("imgUrl",model.getImageUrl());
                context.startActivity(intent);
                ((Activity)context).finish();
            }
        });

    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows rather than a crash.
        return imgModels == null ? 0 : imgModels.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ImageView imgView;
        private ImageView ivSelected;

        ViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tvName);
            imgView = (ImageView) view.findViewById(R.id.imgView);
            ivSelected = (ImageView) view.findViewById(R.id.iv_selected);
        }
    }
}
