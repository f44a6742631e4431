/*
 * Asks the server, at sServerUrl + "verify", whether mail for an account needs a check, and maps
 * the reply onto VerifyCallback. One shared instance serves all calls; each reply triggers one
 * callback method.
 */
package com.welvaren.base.plugin.base.login.verify;

import android.content.Context;

import com.welvaren.base.plugin.base.init.config.WelvarenLocalConfig;
import com.welvaren.net.HttpHelper;
import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.utils.Ut;

/**
 * 发送邮件前的人机验证：向服务器申请验证票据
 */
public class VerifyManager {

    private static final VerifyManager sInstance = new VerifyManager();

    public static VerifyManager getInstance() {
        return sInstance;
    }

    public interface VerifyCallback {
        void onVerifySuc(String verifyType, String key, String id, String success, String extra, String validate);

        void onVerifyFail(String verifyType, String msg, String errorCode);

        void onVerifyCancel(String extra);

        void onNoVerify(String verifyType);

        void onLoadErr(String msg);
    }

    public void startVerify(Context context, String account, final VerifyCallback callback) {
        SsjjHaiWaiParams form = new SsjjHaiWaiParams();
        form.add("account", account);
        HttpHelper.post(WelvarenLocalConfig.sServerUrl + "verify", form, new SsjjHaiWaiListener() {
            @Override
            public void onCallback(int state, String msg, SsjjHaiWaiParams data) {
                String verifyType = data.getStringParam("verifyType");
                // Network errors are tested first because they are also non-zero. Other non-zero
                // states report failure with the state as errorCode; state 3, for example, gives
                // "3".
                if (state == HttpHelper.STATE_NET_ERROR) {
                    callback.onLoadErr(msg);
                } else if (state != 0) {
                    callback.onVerifyFail(verifyType, msg, String.valueOf(state));
                } else if (Ut.isStringEmpty(data.getStringParam("key"))) {
                    callback.onNoVerify(verifyType);
                } else {
                    callback.onVerifySuc(verifyType, data.getStringParam("key"), data.getStringParam("id"),
                            data.getStringParam("success"), data.getStringParam("extra"), data.getStringParam("validate"));
                }
            }
        });
    }
}
