/*
 * Callback that page views hold and presenters implement to receive a click with its parameters.
 */
package com.welvaren.base.plugin.base.login.view.page;

import com.welvaren.net.SsjjHaiWaiParams;

public interface ViewListener {
    void onClick(int action, int actionId, boolean flag, SsjjHaiWaiParams params);
}
