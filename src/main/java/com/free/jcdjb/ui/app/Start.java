/*
 * Splash screen that starts a LeanCloud fetch of one `iframe` object on a new thread, shows a
 * loading dialog and posts message 1 for 2000 ms later. When that message arrives, a fetched
 * `switch` of "1" with a non-null `url` opens `Target` with the url. Any other result opens
 * `MainActivity` only while the current time is before a fixed cutoff from `TimeUtil.dateToStamp`.
 * The handler does not wait for the fetch: whatever it has stored by then decides the route.
 */
package com.free.jcdjb.ui.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.leancloud.AVObject;

import com.free.jcdjb.MainActivity;
import com.free.jcdjb.R;
import com.free.jcdjb.ui.util.LoadDialogUtil;
import com.free.jcdjb.ui.util.TimeUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class Start extends Activity {
    private static final String TAG = "Start";
    /**
     * Start empty, so if the fetch has not delivered within 2000 ms the handler sees no "1" and
     * takes the cutoff branch.
     */
    private String switchValue="";
    private String url="";
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_start);
        new GetDataThread().start();
        mDialog  = LoadDialogUtil.createLoadingDialog(Start.this, getResources().getString(R.string.loading));
        // Message 1 is the only one the handler acts on.
        mHandler.sendEmptyMessageDelayed(1,2000);

    }
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                // Both values come straight from the fetched object and may be null; a null `url`
                // falls through to the cutoff branch.
                if(switchValue!=null &&switchValue.equals("1") && url != null){
                    LoadDialogUtil.closeDialog(mDialog);
                    Intent intent = new Intent(Start.this, Target.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else {
                    // 仅在截止日期之前进入主界面
                    Long now = System.currentTimeMillis();
                    String deadlineDate = TimeUtil.dateToStamp("2020/03/21");
                    // Parses the stamp string as decimal milliseconds. A non-numeric result throws
                    // `NumberFormatException` on the main thread.
                    Long deadline  =  new Long(deadlineDate);
                    // After the cutoff neither branch starts an activity, so the loading dialog
                    // stays open.
                    if(now<=deadline){
                        LoadDialogUtil.closeDialog(mDialog);
                        Intent intent = new Intent(Start.this, MainActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                }
            }
        }
    };

    /**
     * Only triggers the fetch; its result comes back through the observer callbacks.
     */
    class GetDataThread extends Thread {
        public void run(){
            getData();
        }
    }

    private void getData(){
        // Refers to one object by a fixed id in the `iframe` class and includes the `owner` key in
        // the fetch.
        AVObject iframe = AVObject.createWithoutData("iframe", "5e6b27af98a3540008ec67b0");
        iframe.fetchInBackground("owner").subscribe(new Observer<AVObject>() {
            public void onSubscribe(Disposable disposable) {}

            public void onNext(AVObject todo) {
                // Read later by the handler without waiting; an `onError` leaves both fields at
                // their empty defaults.
                switchValue = todo.getString("switch");
                url = todo.getString("url");
            }

            public void onError(Throwable throwable) {}

            public void onComplete() {}
        });
    }
}
