/*
 * Shows a two-column grid with one full-width header followed by `count` ordinary cells.
 * `RecycleViewWithHead` creates the adapter and hands it the header view through `addHeadView`
 * before attaching it. `getItemViewType` sends position 0 to the header type, and
 * `onCreateViewHolder` and `onBindViewHolder` both branch on that type. Ordinary cells number from
 * 0 in their click toast.
 */
package com.free.jcdjb.recycle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.free.jcdjb.R;

public class MyRecycleAdapter extends RecyclerView.Adapter<MyRecycleAdapterHolder>{
    private int count;
    private View headView;
    private Context mContext;

    public MyRecycleAdapter(Context mContext, int  count) {
        this.count = count;
        this.mContext = mContext;

    }

    @Override
    public int getItemCount()
    {
        // The extra slot is the header. With a count of 20 there are 21 positions: 0 is the header
        // and 1 to 20 are ordinary cells.
        return count + 1;
    }


    @Override
    public void onBindViewHolder(MyRecycleAdapterHolder holder, final int position) {
        int viewType = getItemViewType(position);

        // The header view is supplied ready-made, so nothing is bound to it.
        if(viewType == RecycleViewWithHead.HEADER_RECYCLER_VIEW_ITEM){// 第一个

        }else if(viewType == RecycleViewWithHead.NORMAL_RECYCLER_VIEW_ITEM){// 普通的条目
            holder.iv_item_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The header's slot is subtracted so that the cell at position 1 toasts "0"
                    // and the one at position 20 toasts "19".
                    Toast.makeText(mContext, "" + (position - 1), Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    @Override
    public MyRecycleAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        if(viewType == RecycleViewWithHead.HEADER_RECYCLER_VIEW_ITEM){

            // The one header view from `addHeadView` is reused as is, so `addHeadView` has to be
            // called before the adapter is attached.
            itemView = headView;
        }else if(viewType == RecycleViewWithHead.NORMAL_RECYCLER_VIEW_ITEM){

            itemView = LayoutInflater.from(mContext).inflate(R.layout.item, parent, false);
        }

        return new MyRecycleAdapterHolder(itemView,viewType);
    }

    public void addHeadView(View headView) {
        this.headView = headView;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return RecycleViewWithHead.HEADER_RECYCLER_VIEW_ITEM;// 头部
        }
        return RecycleViewWithHead.NORMAL_RECYCLER_VIEW_ITEM; // 正常的条目
    }

}
