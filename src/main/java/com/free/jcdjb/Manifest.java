/*
 * Holds the app's custom JPUSH_MESSAGE permission name as a nested constant.
 */
package com.free.jcdjb;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.free.jcdjb.permission.JPUSH_MESSAGE";
    }
}
