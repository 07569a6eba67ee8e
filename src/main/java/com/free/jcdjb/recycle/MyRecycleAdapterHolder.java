/*
 * Holds the icon and text views of one grid cell so the adapter can reach them without looking
 * them up again on every bind.
 */
package com.free.jcdjb.recycle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.free.jcdjb.R;

public class MyRecycleAdapterHolder extends RecyclerView.ViewHolder{

    public TextView tv_item;
    public ImageView iv_item_icon;

    /**
     * Leaves `tv_item` and `iv_item_icon` null; the adapter uses the two-argument constructor.
     */
    public MyRecycleAdapterHolder(View itemView) {
        super(itemView);

    }

    public MyRecycleAdapterHolder(View itemView, int viewType) {
        super(itemView);
        initView(itemView,viewType);
    }

    /**
     * `viewType` is not consulted, so the same two lookups run for the header view too.
     */
    private void initView(View itemView, int viewType) {
            this.iv_item_icon = itemView.findViewById(R.id.iv_item_icon);
            this.tv_item = itemView.findViewById(R.id.tv_item);
    }
}
