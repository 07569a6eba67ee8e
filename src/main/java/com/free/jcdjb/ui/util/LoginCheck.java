package com.free.jcdjb.ui.util;

import android.app.Activity;
import android.content.Intent;

import com.free.jcdjb.Constant;
import com.free.jcdjb.MyLeanCloudApp;
import com.free.jcdjb.ui.app.Login;

public class LoginCheck {
    /**
     * When the app's flag says not logged in, opens Login and closes the screen.
     */
    public static void check(Activity activity) {
        if (((MyLeanCloudApp) activity.getApplication()).getNum() == Constant.NOT_LOGIN) {
            Intent intent = new Intent();
            intent.setClass(activity, Login.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
