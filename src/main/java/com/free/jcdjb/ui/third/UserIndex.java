/*
 * Builds the user menu fragment. It shows login and register buttons when the application flag is
 * not LOGIN, and logout and account-deletion buttons otherwise. The nested ButtonListener routes
 * each button by view id: alliance opens UserAlliance, log reopens MainActivity with a flag, and
 * the two account actions first ask for confirmation in an AlertDialog. Logout and deletion both
 * end with AVUser.logOut() and setNum(NOT_LOGIN), so the SDK session and the shared application
 * flag agree afterwards. Deletion runs in UnRegisterThread, which returns to the UI thread for its
 * toasts and navigation.
 */
package com.free.jcdjb.ui.third;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;

import com.free.jcdjb.Constant;
import com.free.jcdjb.MainActivity;
import com.free.jcdjb.MyLeanCloudApp;
import com.free.jcdjb.R;
import com.free.jcdjb.ui.app.Login;
import com.free.jcdjb.ui.app.Register;

public class UserIndex extends Fragment {
    private Button userAllianceBt, userLogBt, user_login_bt, user_register_bt, user_logout_bt, user_cancel_bt;
    /**
     * Cached in onCreateView; the logout dialog and the deletion thread read it again to reset the
     * login flag.
     */
    private MyLeanCloudApp application;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_index, container,false);

        userAllianceBt=view.findViewById(R.id.user_alliance_bt);
        userLogBt=view.findViewById(R.id.user_log_bt);
        user_login_bt=view.findViewById(R.id.user_login_bt);
        user_register_bt=view.findViewById(R.id.user_register_bt);
        user_logout_bt=view.findViewById(R.id.user_logout_bt);
        user_cancel_bt=view.findViewById(R.id.user_cancel_bt);

        application = (MyLeanCloudApp) getActivity().getApplication();
        // The flag is read once per view creation, so the buttons keep their visibility until the
        // view is inflated again.
        if (application.getNum() == Constant.LOGIN) {
            user_login_bt.setVisibility(View.GONE);
            user_register_bt.setVisibility(View.GONE);
            user_logout_bt.setVisibility(View.VISIBLE);
            user_cancel_bt.setVisibility(View.VISIBLE);
        } else {
            user_login_bt.setVisibility(View.VISIBLE);
            user_register_bt.setVisibility(View.VISIBLE);
            user_logout_bt.setVisibility(View.GONE);
            user_cancel_bt.setVisibility(View.GONE);
        }

        // A single listener instance handles all six buttons.
        UserIndex.ButtonListener listener=new UserIndex.ButtonListener();
        userAllianceBt.setOnClickListener(listener);
        userLogBt.setOnClickListener(listener);
        user_login_bt.setOnClickListener(listener);
        user_register_bt.setOnClickListener(listener);
        user_logout_bt.setOnClickListener(listener);
        user_cancel_bt.setOnClickListener(listener);

        return view;
    }

    //内部自定义点击事件
    class ButtonListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if (v.getId()==R.id.user_alliance_bt){
                Intent intent = new Intent();
                intent.setClass(getActivity(), UserAlliance.class);
                startActivity(intent);
            } else if (v.getId()==R.id.user_log_bt){
                Intent intent = new Intent();
                intent.setClass(getActivity(), MainActivity.class);
                // MainActivity is started anew with "log" under fragment_flag, instead of this
                // fragment changing screens itself.
                intent.putExtra("fragment_flag", "log");
                startActivity(intent);
            } else if (v.getId()==R.id.user_login_bt) {
                Intent intent=new Intent(getActivity(), Login.class);
                startActivity(intent);
            } else if (v.getId()==R.id.user_register_bt) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), Register.class);
                startActivity(intent);
            } else if (v.getId()==R.id.user_logout_bt) {
                // The dialog is only a prompt: nothing changes until the positive button's
                // listener runs, and cancel just shows a toast.
                new AlertDialog.Builder(getActivity())
                        .setTitle(getResources().getString(R.string.logout_mini))//标题
                        .setMessage(getResources().getString(R.string.logout_tip))//内容
                        .setIcon(R.mipmap.ic_launcher)//图标
                        .setPositiveButton(getResources().getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //退出登录
                                        AVUser.logOut();
                                        // 现在的 currentUser 是 null 了
                                        Toast.makeText(getActivity(), getResources().getString(R.string.logout_success), Toast.LENGTH_SHORT).show();
                                        // Without this reset the flag would still read LOGIN, and
                                        // UserAlliance, which checks only this flag before calling
                                        // initData, would query with a null current user.
                                        application.setNum(Constant.NOT_LOGIN);
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), MainActivity.class);
                                        startActivity(intent);
                                        // The host activity is closed so that only the newly
                                        // started MainActivity remains.
                                        getActivity().finish();
                                    }
                                }).setNegativeButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //点击取消后执行的方法
                                Toast.makeText(getActivity(), getResources().getString(R.string.logout_cancel), Toast.LENGTH_SHORT).show();
                            }
                        })
                        .create().show();
            } else if (v.getId()==R.id.user_cancel_bt) {
                // As with logout, nothing is deleted unless the positive button is pressed; cancel
                // only shows a toast.
                new AlertDialog.Builder(getActivity())
                        .setTitle(getResources().getString(R.string.unregister_mini))
                        .setMessage(getResources().getString(R.string.unregister_tip))
                        .setIcon(R.mipmap.ic_launcher)
                        .setPositiveButton(getResources().getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The deletion runs on its own thread because
                                        // AVObject.delete() is a blocking network call. The thread
                                        // toasts, logs out and opens Login once the delete is done.
                                        new UnRegisterThread().start();
                                    }
                                }).setNegativeButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //点击取消后执行的方法
                                Toast.makeText(getActivity(), getResources().getString(R.string.unregister_cancel), Toast.LENGTH_SHORT).show();
                            }
                        })
                        .create().show();
            }
        }
    }

    //删除用户表中当前用户的线程
    class UnRegisterThread extends Thread{
        public void run() {
            // The activity is read once when the thread starts and used for both outcomes, because
            // getActivity() returns null once the fragment is detached.
            final Activity activity = getActivity();
            // createWithoutData builds a reference from the objectId alone, with no fetch, and
            // that is all delete() needs to remove the _User row.
            AVObject object = AVObject.createWithoutData("_User", AVUser.getCurrentUser().getObjectId());
            try {
                // delete() blocks this worker thread until the server answers; a failure arrives
                // as the RuntimeException caught below.
                object.delete();
            } catch (RuntimeException e) {
                // A failed delete keeps the account and the login; the screen stays.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, activity.getResources().getString(R.string.service_exception), Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            // Toasts and activity starts are posted to the main thread, because this code runs on
            // the worker thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The deleted account's SDK session and the application flag are cleared, as
                    // logout does.
                    AVUser.logOut();
                    application.setNum(Constant.NOT_LOGIN);
                    Toast.makeText(activity, activity.getResources().getString(R.string.unregister_success), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    // Unlike logout, deletion opens Login rather than MainActivity, then finishes
                    // the host activity.
                    intent.setClass(activity, Login.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
            });
        }
    }

}
