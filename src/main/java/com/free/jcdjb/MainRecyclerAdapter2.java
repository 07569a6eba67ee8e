/*
 * Adapts a list of LeanCloud AVObject records to item_list rows, in the same way as
 * MainRecyclerAdapter. Each row shows the "tag" cut to 8 characters, along with "type" and "date".
 * Its button opens AllianceDetail for that record's objectId. The list is held by reference, so
 * changes made by the caller need an adapter notification before they are shown.
 */
package com.free.jcdjb;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVObject;

import com.free.jcdjb.ui.second.AllianceDetail;

import java.util.List;

public class MainRecyclerAdapter2 extends RecyclerView.Adapter<MainRecyclerAdapter2.MainViewHolder> {
    /**
     * Every count and bind reads this list directly, so its size and order decide what appears.
     */
    private List<AVObject> mList;
    private Context mContext;

    public MainRecyclerAdapter2(Context context, List<AVObject> list) {
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        // Zero when the list is empty, which renders nothing.
        return mList.size();
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_list, parent, false));
    }


    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {

        // "tag" has to be a non-null CharSequence. For example, "ABCDEFGHIJ" is displayed as
        // "ABCDEFGH".
        CharSequence s = (CharSequence) mList.get(position).get("tag") ;
        if(s.length()>8){
            s=s.subSequence(0,8);
        }
        holder.tag.setText(s);
        holder.type.setText((CharSequence) mList.get(position).get("type"));
        holder.date.setText((CharSequence) mList.get(position).get("date"));
        // Uses the index bound here, so a click looks up mList at that position at click time and
        // sends its objectId to the detail screen.
        holder.bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AllianceDetail.class);
                intent.putExtra("objectId",mList.get(position).getObjectId());
                mContext.startActivity(intent);
            }
        });
    }
    class MainViewHolder extends RecyclerView.ViewHolder {
        private TextView tag;
        private TextView type;
        private TextView date;
        private Button bt;

        public MainViewHolder(View itemView) {
            super(itemView);
            tag = itemView.findViewById(R.id.alliance_index2_relative_tag);
            type = itemView.findViewById(R.id.alliance_index2_relative_type);
            date = itemView.findViewById(R.id.alliance_index2_relative_date);
            bt = itemView.findViewById(R.id.alliance_index2_relative_bt);

        }
    }
}
