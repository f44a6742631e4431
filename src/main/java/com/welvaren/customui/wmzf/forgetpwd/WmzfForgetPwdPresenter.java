/*
 * Handles the actions of the forgot-password page. A back action calls
 * BaseLoginAdapterImpl.showBack. A confirm action reads four string params and hands them to
 * changePassword. The change callback then either toasts success and goes back, or toasts the
 * returned message. The param keys match the ones WmzfForgetPwdView puts into the params it sends
 * with its confirm click.
 */
package com.welvaren.customui.wmzf.forgetpwd;

import android.content.Context;

import com.welvaren.base.plugin.base.init.resource.StringResolver;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.base.plugin.base.login.ui.action.ActionIds;
import com.welvaren.base.plugin.base.login.view.page.ViewListener;
import com.welvaren.base.plugin.base.login.view.presenter.BasePresenter;
import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.utils.Ut;

/**
 * 自定义界面：忘记密码界面逻辑
 */
public class WmzfForgetPwdPresenter extends BasePresenter<ViewListener> {

    public WmzfForgetPwdPresenter(Context context, ViewListener viewListener) {
        super(context, viewListener);
    }

    @Override
    public void onClick(int action, int actionId, boolean flag, SsjjHaiWaiParams params) {
        // Only actions in ActionIds.categoryId() are handled; any other category or action id is
        // ignored.
        if (action == ActionIds.categoryId()) {
            if (actionId == ActionIds.backId()) {
                // 返回上级界面
                BaseLoginAdapterImpl.getInstance().showBack();

            } else if (actionId == ActionIds.confirmId()) {
                // 确定
                if (params == null) {
                    // With no params there is nothing to submit, so the click does nothing and
                    // shows no message.
                    return;
                }
                // Each key must match the key the view's click listener used when it built the
                // params.
                final String userName = params.getStringParam("userName");
                final String newPwd = params.getStringParam("userPassword");
                final String confirmNewPwd = params.getStringParam("userConfirmPassword");
                final String verifyCode = params.getStringParam("verifyCode");
                BaseLoginAdapterImpl.getInstance().changePassword(
                        userName, newPwd, confirmNewPwd, verifyCode,
                        new SsjjHaiWaiListener() {
                            @Override
                            public void onCallback(int state, String msg, SsjjHaiWaiParams params) {
                                // State 0 is the only success value here; any other state shows
                                // the msg from the callback as is.
                                if (state == 0) {
                                    Ut.toastCenterRoundRectMsg(mContext,
                                            StringResolver.getString("密碼修改成功"));

                                    // 返回上级界面
                                    BaseLoginAdapterImpl.getInstance().showBack();

                                } else {
                                    Ut.toastCenterRoundRectMsg(mContext, msg);
                                }
                            }
                        }
                );

            }
        }

    }

    /**
     * Always returns null, whatever the action, id or params.
     */
    public Object getResult(int action, int actionId, SsjjHaiWaiParams params) {
        return null;
    }
}
