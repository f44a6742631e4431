/*
 * Result of an email code request: success or failure, with translated message.
 */
package com.welvaren.base.plugin.base.login.verify.email;

public interface EmailVerifyCallback {
    void onSuccess(String msg);

    void onFailed(String msg);
}
