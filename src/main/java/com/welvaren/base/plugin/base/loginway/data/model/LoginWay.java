/*
 * Immutable pairing of a login way code with the SignIn callback that performs that platform's
 * login. LoginWayManager stores these, and callers run getSignIn().signIn with an activity and a
 * listener.
 */
package com.welvaren.base.plugin.base.loginway.data.model;

import android.app.Activity;

import com.welvaren.net.SsjjHaiWaiListener;

/**
 * 游戏注册的第三方登录方式：方式代码与该平台的登录
 */
public class LoginWay {

    /**
     * 平台登录：成功时回调 state 0 与参数 openId
     */
    public interface SignIn {
        void signIn(Activity activity, SsjjHaiWaiListener listener);
    }

    private final String mWayCode;
    private final SignIn mSignIn;

    public LoginWay(String wayCode, SignIn signIn) {
        mWayCode = wayCode;
        mSignIn = signIn;
    }

    public String getWayCode() {
        return mWayCode;
    }

    public SignIn getSignIn() {
        return mSignIn;
    }
}
