/*
 * Account-deletion page events: closing it, or submitting password and verifyCode.
 */
package com.welvaren.base.plugin.base.login.view.cancel.listener;

import com.welvaren.net.SsjjHaiWaiParams;

public interface CancelUserVerifyListener {
    void onClose();

    void onSubmit(SsjjHaiWaiParams params);
}
