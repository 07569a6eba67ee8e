package com.free.jcdjb.ui.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimeUtil {
    /**
     * The midnight of a "yyyy/MM/dd" date as epoch milliseconds, in decimal digits.
     */
    public static String dateToStamp(String s) {
        try {
            return String.valueOf(new SimpleDateFormat("yyyy/MM/dd").parse(s).getTime());
        } catch (ParseException e) {
            throw new IllegalArgumentException(s, e);
        }
    }
}
