/*
 * Lists shared "alliance" objects in a two-column grid, filtered by one of three dataType values
 * picked with three tab buttons. onCreateView binds the views, gives mList to MainRecyclerAdapter
 * and loads type "1" first. Each tab click reloads mList through initData and highlights only that
 * tab with shape_focus. initData joins two queries so an object is listed when its "shared" field
 * is missing or equals "2". mQuery holds the latest load's subscription, so each new load disposes
 * the one before it. foot_bt opens UserAlliance.
 */
package com.free.jcdjb.ui.second;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;

import com.free.jcdjb.MainRecyclerAdapter;
import com.free.jcdjb.R;
import com.free.jcdjb.ui.third.UserAlliance;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AllianceIndex extends Fragment  {
    private Button foot_bt;
    private Button alliance_bt1, alliance_bt2, alliance_bt3;
    private static final String TYPE_ALLIANCE_TYPE1 = "1"; // 类型1
    private static final String TYPE_ALLIANCE_TYPE2 = "2"; // 类型2
    private static final String TYPE_ALLIANCE_TYPE3 = "3"; // 类型3
    private GridLayoutManager manager;
    private RecyclerView mRecyclerView;
    private MainRecyclerAdapter mRecyclerAdapter;
    /**
     * Shared with the adapter, so initData clears and refills this list in place instead of
     * replacing it.
     */
    private List<AVObject> mList  = new ArrayList<AVObject>();
    /**
     * Subscription of the latest initData query; it is set in onSubscribe and disposed when the
     * next query subscribes.
     */
    private Disposable mQuery;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alliance_index,container,false);

        alliance_bt1 = view.findViewById(R.id.alliance_bt1);
        alliance_bt2 = view.findViewById(R.id.alliance_bt2);
        alliance_bt3 = view.findViewById(R.id.alliance_bt3);
        foot_bt = view.findViewById(R.id.foot_bt);

        manager = new GridLayoutManager(getActivity(), 2);
        // Each position takes one of the two spans, so items are laid out two per row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        mRecyclerView = view.findViewById(R.id.alliance_index2_item_list);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerAdapter = new MainRecyclerAdapter(getActivity(), mList);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        ButtonListener bl = new ButtonListener();
        alliance_bt1.setOnClickListener(bl);
        alliance_bt2.setOnClickListener(bl);
        alliance_bt3.setOnClickListener(bl);
        foot_bt.setOnClickListener(bl);

        // Type "1" is loaded before any click, matching the first tab.
        initData(TYPE_ALLIANCE_TYPE1);

        return view;
    }
    class ButtonListener implements View.OnClickListener
    {
        public void onClick(View e)
        {
            if (e.getId()==R.id.alliance_bt1)
            {
                initData(TYPE_ALLIANCE_TYPE1);
                mRecyclerView.setLayoutManager(manager);
                // Exactly one tab gets shape_focus and the other two are reset to shape; the
                // branches for the second and third tabs do the same for their own button.
                alliance_bt1.setBackgroundResource(R.drawable.shape_focus);
                alliance_bt2.setBackgroundResource(R.drawable.shape);
                alliance_bt3.setBackgroundResource(R.drawable.shape);
            }
            else if (e.getId()==R.id.alliance_bt2)
            {
                initData(TYPE_ALLIANCE_TYPE2);
                mRecyclerView.setLayoutManager(manager);

                alliance_bt1.setBackgroundResource(R.drawable.shape);
                alliance_bt2.setBackgroundResource(R.drawable.shape_focus);
                alliance_bt3.setBackgroundResource(R.drawable.shape);
            }
            else if (e.getId()==R.id.alliance_bt3)
            {
                initData(TYPE_ALLIANCE_TYPE3);
                mRecyclerView.setLayoutManager(manager);
                alliance_bt1.setBackgroundResource(R.drawable.shape);
                alliance_bt2.setBackgroundResource(R.drawable.shape);
                alliance_bt3.setBackgroundResource(R.drawable.shape_focus);
            }
            else if (e.getId()==R.id.foot_bt)
            {
                Intent intent = new Intent();
                // foot_bt only opens UserAlliance; the current tab and list are left as they are.
                intent.setClass(getActivity(), UserAlliance.class);
                startActivity(intent);
            }
        }
    }

    private void initData(String dataType) {

        // Cleared immediately, while the adapter is notified only after results arrive. On error
        // the list stays empty and service_exception is toasted.
        mList.clear();
        AVQuery<AVObject> q1 = new AVQuery<>("alliance");
        // q1 matches objects with no "shared" field, and q2 matches those whose "shared" is the
        // string "2"; AVQuery.or returns the union of the two.
        q1.whereDoesNotExist("shared");
        AVQuery<AVObject> q2 = new AVQuery<>("alliance");
        q2.whereEqualTo("shared", "2");
        AVQuery<AVObject> allianceQuery = AVQuery.or(Arrays.asList(q1, q2));
        // The dataType filter and the ordering are set on the combined query, so both branches get
        // them: tab 2 lists type "2" objects that are either unshared or shared as "2", highest
        // date text first.
        allianceQuery.whereEqualTo("dataType", dataType);
        allianceQuery.orderByDescending("date");
        // Each result comes back with its owner object fetched, for the adapter to use.
        allianceQuery.include("owner");
        allianceQuery.findInBackground().subscribe(new Observer<List<AVObject>>() {
            public void onSubscribe(Disposable disposable) {
                // A query of an earlier tab still running is dropped, so only this one's results
                // follow the clear.
                if (mQuery != null) mQuery.dispose();
                mQuery = disposable;
            }
            public void onNext(List<AVObject> alliances) {
                // 查询成功，把结果存储到list集合中
                mList.addAll(alliances);
                mRecyclerAdapter.notifyDataSetChanged();
            }
            public void onError(Throwable throwable) {
                // 查询失败
                Toast.makeText(mRecyclerView.getContext(), mRecyclerView.getResources().getString(R.string.service_exception), Toast.LENGTH_SHORT).show();
            }
            public void onComplete() {}
        });
    }
}
