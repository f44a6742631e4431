/*
 * Shared state flows through mResult, which the listener fills and awaitResult polls, and through
 * the dialog returned by root, from which every find, click, type and textOf call searches. Each
 * action idles the main looper afterwards, so a test can check the next screen or toast right
 * away. mResult must be cleared before each new adapter call, or awaitResult returns at once with
 * the old value. Texts go through t, so lookups use the same resolved strings the screens show.
 */
package com.welvaren.base.plugin.base.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaren.base.plugin.base.init.config.WelvarenLocalConfig;
import com.welvaren.base.plugin.base.init.resource.StringResolver;
import com.welvaren.base.plugin.base.loginway.LoginWayManager;
import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.stub.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the account server stand-in and an Activity, inits the SDK as a game does, and drives the
 * dialog's views by their texts and hints.
 */
public abstract class LoginTestBase {

    protected AccountServer mServer;
    protected Activity mActivity;
    protected final BaseLoginAdapterImpl mAdapter = BaseLoginAdapterImpl.getInstance();
    /**
     * What the game's listener got: state, msg, params; null until called.
     */
    protected Object[] mResult;

    protected final SsjjHaiWaiListener mListener = new SsjjHaiWaiListener() {
        @Override
        public void onCallback(int state, String msg, SsjjHaiWaiParams params) {
            // Index 0 holds the boxed state that awaitResult casts back to Integer, and index 2
            // holds the params that resultParam reads.
            mResult = new Object[]{state, msg, params};
        }
    };

    @Before
    public void startGame() {
        mServer = AccountServer.start(true);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mAdapter.init(mActivity);
        WelvarenLocalConfig.sServerUrl = mServer.getUrl();
        // Clearing the ways each run keeps providers added by one test out of the next.
        LoginWayManager.getInstance().getLoginWays().clear();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    protected void openPanel() {
        mResult = null;
        mAdapter.login(mActivity, mListener);
        idle();
    }

    protected void tick() {
        // Clicking only when unticked makes tick safe to call twice; it never unticks the box.
        CheckBox box = find(CheckBox.class, null);
        if (!box.isChecked()) {
            box.performClick();
        }
    }

    protected void back() {
        // The first ImageView in the dialog is used as the back arrow.
        find(ImageView.class, null).performClick();
        idle();
    }

    protected String fetchCode(String email) {
        // Waiting for the sent toast makes sure the server holds the code before it is read.
        click(t("取得"));
        awaitToast(t("驗證碼已發送"));
        return mServer.getEmailCode(email);
    }

    protected void fillRegister(String email, String code, String password, String confirm) {
        type(t("電子郵件"), email);
        type(t("驗證碼"), code);
        type(t("密碼"), password);
        type(t("確認密碼"), confirm);
    }

    protected String register(String email, String password) {
        openPanel();
        tick();
        click(t("郵件"));
        click(t("註冊新帳號"));
        type(t("電子郵件"), email);
        fillRegister(email, fetchCode(email), password, password);
        click(t("註冊"));
        // Fails the test unless the listener reports state 0, then returns the new account's uid.
        assertEquals(0, awaitResult());
        return resultParam("uid");
    }

    protected void emailLogin(String email, String password) {
        type(t("電子郵件地址"), email);
        type(t("密碼"), password);
        click(t("進入遊戲"));
    }

    protected static String t(String key) {
        return StringResolver.getString(key);
    }

    /**
     * Runs the main looper until the listener is called, and returns the state it got.
     */
    protected int awaitResult() {
        // Up to 500 rounds of idle, each with a 10 ms sleep, give requests roughly 5 seconds to
        // reach the listener.
        for (int i = 0; i < 500 && mResult == null; i++) {
            idle();
        }
        assertNotNull("the game's listener was not called", mResult);
        return (Integer) mResult[0];
    }

    protected String resultParam(String key) {
        return ((SsjjHaiWaiParams) mResult[2]).getStringParam(key);
    }

    protected void awaitToast(String text) {
        // Polls the latest toast for up to 500 idles. The final assertEquals reports the toast
        // actually seen when none matched.
        for (int i = 0; i < 500; i++) {
            if (text.equals(ShadowToast.getTextOfLatestToast())) {
                return;
            }
            idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
        try {
            // The short sleep lets work on other threads, such as server requests, move on between
            // looper runs.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as no screen, so assertNull(root()) means the panel has
        // closed.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    protected static <T extends View> T find(View view, Class<T> type, String text) {
        // A view matches if the text is null or equals its content description. Otherwise an
        // EditText matches on its hint and any other TextView on its text. EditText contents are
        // never compared, so fields are still found by hint after typing.
        if (type.isInstance(view) && (text == null || text.equals(view.getContentDescription()) || (view instanceof EditText
                ? text.equals(String.valueOf(((EditText) view).getHint())) : view instanceof TextView
                && text.equals(((TextView) view).getText().toString())))) {
            return type.cast(view);
        }
        // Depth-first search in child order, so the first match in layout order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected <T extends View> T find(Class<T> type, String text) {
        T view = find(root(), type, text);
        if (view == null) {
            // fail throws, so callers never receive null.
            fail("not on screen: " + text);
        }
        return view;
    }

    /**
     * Clicks the first clickable view that holds the given text.
     */
    protected void click(String text) {
        // Resetting first means awaitToast only sees toasts caused by this click.
        ShadowToast.reset();
        View view = find(TextView.class, text);
        // Walks up from the matched label to the nearest clickable ancestor, because a label
        // inside a button row may not take clicks itself.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    protected void type(String hint, String text) {
        // setText on the field fires its text watchers, just as typing would.
        find(EditText.class, hint).setText(text);
    }

    protected String textOf(String hint) {
        return find(EditText.class, hint).getText().toString();
    }
}
