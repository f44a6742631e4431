/*
 * Stand-in for a provider's sign-in (Google, Huawei, Twitter, VK, Apple, Facebook are sign-in
 * services that cannot be had here). It signs in the given provider account at once and answers
 * with that provider's openId for it, as the real sign-in hands one back to the SDK.
 */
package com.welvaren.stub;

import android.app.Activity;

import com.welvaren.base.plugin.base.loginway.data.model.LoginWay;
import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.SsjjHaiWaiParams;

public class StubSignIn implements LoginWay.SignIn {

    private final String mWayCode;
    private final String mAccount;

    public StubSignIn(String wayCode, String account) {
        mWayCode = wayCode;
        mAccount = account;
    }

    @Override
    public void signIn(Activity activity, SsjjHaiWaiListener listener) {
        SsjjHaiWaiParams params = new SsjjHaiWaiParams();
        params.add("openId", mWayCode + "-" + Integer.toHexString(mAccount.hashCode()));
        listener.onCallback(0, "", params);
    }
}
