package com.welvaren.base.plugin.base.login.view.cancel.ui;

import android.content.Context;
import android.widget.RelativeLayout;

import com.welvaren.base.plugin.base.login.view.cancel.listener.CancelUserVerifyListener;

/**
 * Base for the account-cancel verification card. It holds the listener that subclasses notify.
 */
public class BaseCancelUserVerifyView extends RelativeLayout {

    protected CancelUserVerifyListener mListener;

    public BaseCancelUserVerifyView(Context context) {
        super(context);
    }

    /**
     * Replaces any earlier listener. Passing null makes later clicks do nothing.
     */
    public void setCancelUserVerifyListener(CancelUserVerifyListener listener) {
        mListener = listener;
    }

    /**
     * Called after a failed cancel so a skin can empty its inputs; the base has none.
     */
    public void clear() {
    }
}
