package com.free.jcdjb.ui.util;

import android.content.Context;

public class LanguageUtil {
    /**
     * The country code of the device's locale, "" when it has none.
     */
    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }
}
