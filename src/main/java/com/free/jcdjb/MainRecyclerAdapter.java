/*
 * Feeds a list of LeanCloud AVObject records into a RecyclerView, using one item_list row per
 * record. Each row shows the record's "tag" (cut to 8 characters), its "type" and its "date". The
 * row's button starts AllianceDetail with that record's objectId as an extra. The list is kept by
 * reference, so the caller owns it and must notify the adapter after changing it.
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

public class MainRecyclerAdapter extends RecyclerView.Adapter<MainRecyclerAdapter.MainViewHolder> {
    /**
     * Used both to inflate rows and to start the detail activity.
     */
    private Context mContext;
    private List<AVObject> mList;

    public MainRecyclerAdapter(Context context, List<AVObject> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing false attaches nothing yet and lets the RecyclerView add the row itself, while
        // parent still supplies layout params.
        return new MainViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {
        // "tag" must hold a non-null CharSequence. For example, a 12-character tag is shown as its
        // first 8 characters, and a 5-character tag is shown whole.
        CharSequence s = (CharSequence) mList.get(position).get("tag") ;
        if(s.length()>8){
            s=s.subSequence(0,8);
        }
        holder.tag.setText(s);
        holder.type.setText((CharSequence) mList.get(position).get("type"));
        holder.date.setText((CharSequence) mList.get(position).get("date"));
        // The listener captures the position given at bind time and reads the record at that index
        // when clicked.
        holder.bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AllianceDetail.class);
                intent.putExtra("objectId",mList.get(position).getObjectId());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so an empty list shows no rows.
        return mList.size();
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
