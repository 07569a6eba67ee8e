/*
 * Holds the app-wide constants: LeanCloud app credentials and server URL, the object id of a
 * switch record, a switch date string, four alliance type codes and two login-state codes.
 */
package com.free.jcdjb;

public class Constant {
    /**
     * LEANCLOUD APP配置
     */
    public final static String LC_APP_ID="YOUR_LC_APP_ID";
    public final static String LC_APP_KEY="YOUR_LC_APP_KEY";
    /**
     * LEANCLOUD 服务器地址：本机上的服务器替身（stubs/）
     */
    public final static String LC_SERVER_URL="http://127.0.0.1:3880";

    /**
     * LEANCLOUD 转台api的objectID
     */
    public final static String LC_SWITCH_OBJID ="5e6b27af98a3540008ec67b0";

    /**
     * APP切换的时间
     */
    public final static String APP_SWITCH_TIME = "2020/03/21";
    /**
     * 类型
     */
    public final  static  String TYPE_ALLIANCE_TYPE1 ="1";
    /**
     * Type codes are strings rather than numbers, so compare them with equals against values read
     * as text.
     */
    public final  static  String TYPE_ALLIANCE_TYPE2 ="2";
    public final  static  String TYPE_ALLIANCE_TYPE3 ="3";
    public final  static  String TYPE_ALLIANCE_TYPE4 ="4";

    /**
     * 登录
     */
    public final static Integer NOT_LOGIN = 1;

    /**
     * Login states are boxed Integer values, so comparing them with equals does not depend on
     * reference identity.
     */
    public final static Integer LOGIN = 2;

}
