/*
 * Reads welvaren/local_config.properties from the app's assets into public static fields and hands
 * the same Properties to InitConfig. Each load overwrites every field, so values assigned
 * beforehand are lost.
 */
package com.welvaren.base.plugin.base.init.config;

import android.content.Context;

import com.welvaren.utils.Ut;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 本地配置：初始化时从 assets/welvaren/local_config.properties 读取
 */
public class WelvarenLocalConfig {
    public static boolean sIsOpenExamineMode = false;
    public static String sArea = "";
    public static String sServerUrl = "";
    public static String sLoginViewClass = "";
    public static String sForgetPwdViewClass = "";
    public static String sForgetPwdPresenterClass = "";
    /**
     * 为空时使用 DefaultCancelUserVerifyView
     */
    public static String sCancelUserVerifyViewClass = null;

    public static void load(Context context) {
        Properties properties = new Properties();
        try {
            // If the asset is missing or unreadable, the error is only logged, and the empty
            // Properties below reset every field to its default.
            InputStream in = context.getAssets().open("welvaren/local_config.properties");
            properties.load(new InputStreamReader(in, "UTF-8"));
            in.close();
        } catch (Exception e) {
            Ut.logCommonException(e);
        }
        sIsOpenExamineMode = Boolean.parseBoolean(properties.getProperty("examine_mode", "false"));
        sArea = properties.getProperty("area", "");
        // Used as a plain prefix: request URLs append the action name directly, as in sServerUrl +
        // "guest_login".
        sServerUrl = properties.getProperty("server_url", "");
        sLoginViewClass = properties.getProperty("login_view", "");
        sForgetPwdViewClass = properties.getProperty("forget_pwd_view", "");
        sForgetPwdPresenterClass = properties.getProperty("forget_pwd_presenter", "");
        // No default is given, so a missing key leaves null rather than empty.
        sCancelUserVerifyViewClass = properties.getProperty("cancel_user_verify_view");
        InitConfig.getInstance().load(properties);
    }
}
