/*
 * Static helpers to show a blocking progress dialog and later dismiss it through the returned
 * handle.
 */
package com.free.jcdjb.ui.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class LoadDialogUtil {
    /**
     * Shows a loading dialog with the message and returns it.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        // With cancelable off, the back key does not close it, so callers must keep the returned
        // dialog and pass it to closeDialog.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void closeDialog(Dialog dialog) {
        dialog.dismiss();
    }
}
