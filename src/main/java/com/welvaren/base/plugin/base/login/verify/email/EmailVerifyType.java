/*
 * Scene of an email code; its name() is sent as the scene field.
 */
package com.welvaren.base.plugin.base.login.verify.email;

public enum EmailVerifyType {
    REGISTER_EMAIL, FIND_PASSWORD, CANCEL_USER
}
