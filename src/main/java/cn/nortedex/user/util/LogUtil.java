/*
 * Both overloads ignore their arguments and only call UserApplication.getInstance(), so nothing is
 * written.
 */
package cn.nortedex.user.util;

import cn.nortedex.user.UserApplication;

/**
 * ClassName: LogUtil
 * Description: 日志输出已关闭
 */
public class LogUtil {
    public static void log(String msg) {
        UserApplication.getInstance();
    }

    public static void log(String tag, String msg) {
        UserApplication.getInstance();
    }
}
