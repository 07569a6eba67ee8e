package com.free.jcdjb;

import android.app.Application;

import cn.leancloud.AVOSCloud;

/**
 * The application: starts the LeanCloud SDK and holds the login flag (Constant.NOT_LOGIN or
 * Constant.LOGIN) that the screens read and set.
 */
public class MyLeanCloudApp extends Application {
    private int num = Constant.NOT_LOGIN;

    @Override
    public void onCreate() {
        super.onCreate();
        AVOSCloud.initialize(this, Constant.LC_APP_ID, Constant.LC_APP_KEY, Constant.LC_SERVER_URL);
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
