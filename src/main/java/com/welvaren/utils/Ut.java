/*
 * Static helpers that need no instance: null-or-empty checks and an email format test, short
 * toasts at the default or centre position, boolean flags kept in private SharedPreferences files,
 * string resources looked up by name at runtime, and logging under a fixed tag or a caller-given
 * tag.
 */
package com.welvaren.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * 通用工具：字符串、Toast、SharedPreferences、资源与日志
 */
public class Ut {

    private static final String TAG = "welvaren";

    private static final Pattern sEmailPattern = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isStringEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmail(String str) {
        // The empty check runs first, so null never reaches the matcher.
        return !isStringEmpty(str) && sEmailPattern.matcher(str).matches();
    }

    public static void toastMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastCenterRoundRectMsg(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // CENTER with zero offsets moves the toast from its default lower position to the middle
        // of the window.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static boolean getBooleanParam(Context context, String file, String key, boolean defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void setBooleanParam(Context context, String file, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this already sees the value.
        editor.putBoolean(key, value).apply();
    }

    /**
     * 按名称读取字符串资源，不存在时抛出异常
     */
    public static String getResString(Context context, String name) {
        // The name is resolved in the context's own package, so getIdentifier gives 0 for a name
        // that package does not define, and getString(0) then throws.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getResources().getString(id);
    }

    public static void logCommonException(Throwable e) {
        Log.e(TAG, "exception", e);
    }

    public static void logCommonI(String tag, String msg) {
        Log.i(tag, msg);
    }
}
