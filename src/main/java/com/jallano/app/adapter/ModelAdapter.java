/*
 * Shows template rows from a list of Model, each with a title, a date, a review state label and
 * send and delete buttons. onBindViewHolder does most of the work: it turns the isCheck code into
 * a label and a button visibility, and it sets new button handlers that capture the Model of this
 * row. Sending and deleting both go through MmsUtil, which uses the MMS call when userId is null
 * and the VMS call otherwise. A confirmed delete also removes the entry from the shared dataList
 * and refreshes the list.
 */
package com.jallano.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jallano.app.R;
import com.jallano.app.mms.MmsUtil;
import com.jallano.app.utils.CustomDialog;

import java.util.List;

public class ModelAdapter extends RecyclerView.Adapter<ModelAdapter.ViewHolder> {
    List<Model> dataList;
    Context context;

    public ModelAdapter(Context context, List<Model> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public ModelAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_item, parent, false);
        ModelAdapter.ViewHolder holder = new ModelAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ModelAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        Model model = dataList.get(position);
        holder.tvTitle.setText(model.title);
        holder.tvDate.setText(model.Date);

        // Codes 0 and 3 mean pending, 7 and 8 mean reviewed, 9 means approved, and any other code
        // means rejected. Only 7, 8 and 9 make the send button visible; it is hidden first, so a
        // recycled row does not keep a visible button from an earlier bind.
        holder.btnSend.setVisibility(View.GONE);
        switch (model.isCheck){
            case 0:
            case 3:
                holder.tvState.setText("审核中");
                break;
            case 7:
            case 8:
                holder.tvState.setText("已审核");
                holder.btnSend.setVisibility(View.VISIBLE);
                break;
            case 9:
                holder.tvState.setText("审核通过");
                holder.btnSend.setVisibility(View.VISIBLE);
                break;
            default:
                holder.tvState.setText("未通过");
                break;
        }


        // A new handler is set on every bind, so a recycled holder acts on the Model it now shows
        // and not on the one from its earlier row.
        holder.btnSend.setOnClickListener(view -> {
            MmsUtil mmsUtil = new MmsUtil();
            if(model.userId == null){
                // The MMS send takes only the id, while the VMS send also takes the title.
                mmsUtil.GotoMmsSend(context,model.id);
            }else{
                mmsUtil.GotoVmsSend(context,model.id,model.title);
            }

        });

        holder.btnDel.setOnClickListener((view)->{
            // The prompt ends with the row's isCheck code, so for code 9 the question text is
            // followed by 9.
            CustomDialog.showConfirmDialog(
                    context,
                    "确定要删除当前模板吗？" + model.isCheck,
                    new CustomDialog.ResultCallBack() {
                        @Override
                        public void callback(boolean isConfirm) {
                            // Nothing happens on cancel. On confirm, the MmsUtil delete is
                            // requested first and only then does the row leave dataList.
                            if (isConfirm) {
                                MmsUtil mmsUtil = new MmsUtil();
                                if(model.userId == null){
                                    mmsUtil.DelMmsModel(context,model.id);
                                }else{
                                    mmsUtil.DelVmsModel(context,model.id);
                                }
                                dataList.remove(position);
                                notifyItemRemoved(position);
                                notifyDataSetChanged();
                            }
                        }
                    });
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return dataList == null ? 0 : dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvDate;
        private TextView tvState;
        private Button btnSend;
        private Button btnDel;

        /**
         * The five row views are looked up once here and reused on every bind.
         */
        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.model_title);
            tvDate = itemView.findViewById(R.id.model_date);
            tvState = itemView.findViewById(R.id.model_state);
            btnSend = itemView.findViewById(R.id.btn_send);
            btnDel = itemView.findViewById(R.id.btn_del);
        }
    }
}
