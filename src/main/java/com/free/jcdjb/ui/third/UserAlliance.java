/*
 * Lists the logged-in user's "alliance" records of one type in a two-column grid, with three tab
 * buttons that switch the type. onCreate sends a user whose application flag is NOT_LOGIN to
 * Login; otherwise it loads the first type. initData refills the shared mList, which the adapter
 * draws from. The src field follows the selected tab, and the footer button hands it to
 * UserStrategyAdd, where it decides what kind of record is added.
 */
package com.free.jcdjb.ui.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;

import com.free.jcdjb.Constant;
import com.free.jcdjb.MyLeanCloudApp;
import com.free.jcdjb.R;
import com.free.jcdjb.UserAllianceRecyclerAdapter;
import com.free.jcdjb.ui.app.Login;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class UserAlliance extends Activity {
    private Button alliance_bt1;
    private Button alliance_bt2;
    private Button alliance_bt3;
    private Button foot_bt;
    private Button back_bt;
    private GridLayoutManager manager;
    private RecyclerView mRecyclerView;
    /**
     * Backing list given to the adapter when the adapter is built; initData clears and refills it
     * in place and then notifies the adapter.
     */
    private List<AVObject> mList = new ArrayList<AVObject>();
    private UserAllianceRecyclerAdapter mRecyclerAdapter;
    /**
     * Type of the selected tab, set to TYPE1 at start and by each tab click; it is read only when
     * the footer button starts UserStrategyAdd.
     */
    private String src;
    /**
     * Subscription of the latest query, kept so that a newer initData call can dispose of the
     * older one.
     */
    private Disposable mQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_alliance);

        MyLeanCloudApp application = (MyLeanCloudApp) this.getApplication();
        // finish() does not leave onCreate, so the view and listener setup below runs in both
        // branches.
        if (application.getNum() == Constant.NOT_LOGIN) {
            Intent intent = new Intent();
            intent.setClass(this, Login.class);
            startActivity(intent);
            this.finish();
        } else {
            // Only this branch queries, because initData needs AVUser.getCurrentUser() to be
            // non-null.
            initData(Constant.TYPE_ALLIANCE_TYPE1);
            src = Constant.TYPE_ALLIANCE_TYPE1;
        }

        alliance_bt1 = findViewById(R.id.user_alliance_bt1);
        alliance_bt2 = findViewById(R.id.user_alliance_bt2);
        alliance_bt3 =  findViewById(R.id.user_alliance_bt3);
        foot_bt = findViewById(R.id.foot_bt);
        back_bt = findViewById(R.id.back_bt);

        manager = new GridLayoutManager(this,2);
        // Every position takes 1 of the 2 spans, so items fill rows two at a time and no cell
        // spans the full width.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });

        mRecyclerView = findViewById(R.id.user_alliance_linear1_item_list);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerAdapter = new UserAllianceRecyclerAdapter(this, mList);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // One listener instance serves all five buttons and branches on the view id.
        UserAlliance.ButtonListener listener=new UserAlliance.ButtonListener();
        alliance_bt1.setOnClickListener(listener);
        alliance_bt2.setOnClickListener(listener);
        alliance_bt3.setOnClickListener(listener);
        foot_bt.setOnClickListener(listener);
        back_bt.setOnClickListener(listener);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Empties mList, then fills it in the background with records of dataType owned by the current
     * user, newest "date" first. Needs a logged-in AVUser, because getCurrentUser() is
     * dereferenced. A failed query leaves the grid empty and toasts service_exception.
     */
    private void initData(String dataType) {
        mList.clear();
        // 查询alliance表，按时间降序
        AVQuery<AVObject> avQuery = new AVQuery<>("alliance");
        avQuery.whereEqualTo("dataType", dataType);
        avQuery.whereEqualTo("username", AVUser.getCurrentUser().getUsername());
        avQuery.orderByDescending("date");
        avQuery.findInBackground().subscribe(new Observer<List<AVObject>>() {
            public void onSubscribe(Disposable disposable) {
                // A query of an earlier tab still running is dropped, so only this one's results
                // follow the clear.
                if (mQuery != null) mQuery.dispose();
                mQuery = disposable;
            }

            // addAll appends to the list that initData just cleared, so the grid shows only the
            // records of the requested type.
            public void onNext(List<AVObject> alliances) {
                mList.addAll(alliances);
                mRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(UserAlliance.this, getResources().getString(R.string.service_exception), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    //内部自定义点击事件
    class ButtonListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Each tab click runs the same steps: it reloads for its type, reapplies the shared
            // grid manager, gives its own button shape_focus and the other two shape, changes the
            // footer label, and stores the type in src.
            if (v.getId()==R.id.user_alliance_bt1){
                initData(Constant.TYPE_ALLIANCE_TYPE1);
                mRecyclerView.setLayoutManager(manager);
                alliance_bt1.setBackgroundResource(R.drawable.shape_focus);
                alliance_bt2.setBackgroundResource(R.drawable.shape);
                alliance_bt3.setBackgroundResource(R.drawable.shape);
                foot_bt.setText(getResources().getString(R.string.add_alliance_1));
                src = Constant.TYPE_ALLIANCE_TYPE1;
            } else if (v.getId()==R.id.user_alliance_bt2){
                initData(Constant.TYPE_ALLIANCE_TYPE2);
                mRecyclerView.setLayoutManager(manager);
                alliance_bt1.setBackgroundResource(R.drawable.shape);
                alliance_bt2.setBackgroundResource(R.drawable.shape_focus);
                alliance_bt3.setBackgroundResource(R.drawable.shape);
                foot_bt.setText(getResources().getString(R.string.add_alliance_2));
                src = Constant.TYPE_ALLIANCE_TYPE2;
            } else if (v.getId()==R.id.user_alliance_bt3) {
                initData(Constant.TYPE_ALLIANCE_TYPE3);
                mRecyclerView.setLayoutManager(manager);
                alliance_bt1.setBackgroundResource(R.drawable.shape);
                alliance_bt2.setBackgroundResource(R.drawable.shape);
                alliance_bt3.setBackgroundResource(R.drawable.shape_focus);
                foot_bt.setText(getResources().getString(R.string.add_alliance_3));
                src = Constant.TYPE_ALLIANCE_TYPE3;
            } else if (v.getId()==R.id.foot_bt) {
                Intent intent = new Intent();
                intent.setClass(UserAlliance.this, UserStrategyAdd.class);
                // UserStrategyAdd turns TYPE2 into its four-item type list and any other value
                // into the five-item list; it keeps TYPE3 and saves anything else as TYPE1.
                intent.putExtra("src",src);
                startActivity(intent);
            } else if (v.getId()==R.id.back_bt) {
                // Back only finishes this activity and passes nothing to the caller.
                UserAlliance.this.finish();
            }
        }
    }

}
