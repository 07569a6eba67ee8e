/*
 * Builds a screen with a two-column `GridLayoutManager` whose span lookup stretches position 0
 * across both columns. It attaches a `MyRecycleAdapter` of 20 items plus the header inflated from
 * `R.layout.head`.
 */
package com.free.jcdjb.recycle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.free.jcdjb.R;

public class RecycleViewWithHead extends Activity {

    private RecyclerView rcv;

    /**
     * Shared with `MyRecycleAdapter`, which returns these as view types and branches on them.
     */
    public static final int HEADER_RECYCLER_VIEW_ITEM = 0;
    public static final int NORMAL_RECYCLER_VIEW_ITEM = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycle);

        rcv = findViewById(R.id.rcv);

        GridLayoutManager manager = new GridLayoutManager(this, 2);

        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header at position 0 takes 2 spans, the full row; every other cell takes 1,
                // so cells 1 and 2 share the first row below it.
                if (position == 0) {
                    return 2;// 表示占两份
                } else {
                    return 1;
                }
            }
        });
        rcv.setLayoutManager(manager);

        MyRecycleAdapter adapter = new MyRecycleAdapter(this, 20);
        View headView = View.inflate(this, R.layout.head, null);
        // Set before `setAdapter`, so the header view exists by the time the adapter creates its
        // first holder.
        adapter.addHeadView(headView);

        rcv.setAdapter(adapter);
    }

}
