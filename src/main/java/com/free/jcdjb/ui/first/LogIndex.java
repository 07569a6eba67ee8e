/*
 * Shows the signed-in user's log entries in a two-column grid and links to LogAdd for adding new
 * ones. onCreateView checks the application's login state. When that state equals
 * Constant.NOT_LOGIN it starts Login and skips the query. Otherwise initData fetches the user's
 * "alliance" objects of dataType "4" into mList. mList is the same list given to
 * MainRecyclerAdapter, so initData refills it in place and notifies the adapter. The grid is built
 * in both branches and stays empty when Login is started.
 */
package com.free.jcdjb.ui.first;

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
import cn.leancloud.AVUser;

import com.free.jcdjb.Constant;
import com.free.jcdjb.MainRecyclerAdapter;
import com.free.jcdjb.MyLeanCloudApp;
import com.free.jcdjb.R;
import com.free.jcdjb.ui.app.Login;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class LogIndex extends Fragment {
    private static final String TYPE_ALLIANCE_TYPE4 = "4";
    private GridLayoutManager manager;
    private RecyclerView mRecyclerView;
    private MainRecyclerAdapter mRecyclerAdapter;
    /**
     * This list object is handed to the adapter, so it must be cleared and refilled in place and
     * never reassigned.
     */
    private List<AVObject> mList  = new ArrayList<AVObject>();
    private Button foot_bt;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.log_index,container,false);

        if ( ( (MyLeanCloudApp)(getActivity().getApplication())).getNum()==Constant.NOT_LOGIN)
        {
            Intent intent = new Intent();
            intent.setClass(getActivity(), Login.class);
            getActivity().startActivity(intent);
        }else {
            initData(TYPE_ALLIANCE_TYPE4);
        }
        manager = new GridLayoutManager(getActivity(), 2);
        // Every position takes one of the two spans, so items sit two per row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        mRecyclerView = view.findViewById(R.id.log_index2_item_list);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerAdapter = new MainRecyclerAdapter(getActivity(), mList);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        ButtonListener bl = new ButtonListener();
        foot_bt = view.findViewById(R.id.foot_bt);
        foot_bt.setOnClickListener(bl);

        return view;
    }

    class ButtonListener implements View.OnClickListener
    {
        public void onClick(View e)
        {
            if (e.getId()==R.id.foot_bt)
            {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LogAdd.class);
                // Opens the entry form; LogAdd goes back to MainActivity after a save or when its
                // back button is pressed.
                startActivity(intent);
            }
        }
    }

    /**
     * Replaces mList with the user's entries of this dataType, ordered by the "date" text, highest
     * first. The list is cleared at once, but the adapter is only notified when results arrive. On
     * error the list stays empty and service_exception is toasted.
     */
    private void initData(String dataType) {

        mList.clear();

        AVQuery<AVObject> query = new AVQuery<>("alliance");
        query.whereEqualTo("dataType", dataType);
        // The filter uses the stored username string rather than the owner pointer;
        // include("owner") also fetches each result's owner object.
        query.whereEqualTo("username", AVUser.getCurrentUser().getUsername() );
        query.orderByDescending("date");
        query.include("owner");
        query.findInBackground().subscribe(new Observer<List<AVObject>>() {
            public void onSubscribe(Disposable disposable) {}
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
