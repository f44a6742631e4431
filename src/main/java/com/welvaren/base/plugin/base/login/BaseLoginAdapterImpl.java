/*
 * Acts as the single entry object the game calls to log in, bind an email to a guest account,
 * delete an account or read the current user. init loads config and resource helpers and must
 * precede everything else. Each flow opens one non-cancelable dialog whose container shows only
 * the top page of a stack. Pages report taps through onClick, which posts forms to the server URL
 * plus an action name. Login replies go through LoginResultListener, which records the user, saves
 * email accounts as JSON in SharedPreferences, closes the dialog and calls the game's listener.
 */
package com.welvaren.base.plugin.base.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.welvaren.base.plugin.base.init.config.InitConfig;
import com.welvaren.base.plugin.base.init.config.WelvarenLocalConfig;
import com.welvaren.base.plugin.base.init.resource.DrawableLoader;
import com.welvaren.base.plugin.base.init.resource.StringResolver;
import com.welvaren.base.plugin.base.login.data.model.LoginUser;
import com.welvaren.base.plugin.base.login.ui.action.LoginActions;
import com.welvaren.base.plugin.base.login.verify.email.EmailVerifyCallback;
import com.welvaren.base.plugin.base.login.verify.email.EmailVerifyType;
import com.welvaren.base.plugin.base.login.view.cancel.listener.CancelUserVerifyListener;
import com.welvaren.base.plugin.base.login.view.cancel.ui.BaseCancelUserVerifyView;
import com.welvaren.base.plugin.base.login.view.cancel.ui.DefaultCancelUserVerifyView;
import com.welvaren.base.plugin.base.login.view.custom.base.BaseLoginView;
import com.welvaren.base.plugin.base.login.view.page.ViewListener;
import com.welvaren.base.plugin.base.login.view.page.base.BaseForgetPwdView;
import com.welvaren.base.plugin.base.loginway.LoginWayManager;
import com.welvaren.base.plugin.base.loginway.data.model.LoginWay;
import com.welvaren.net.HttpHelper;
import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.utils.Ut;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 游戏调用的登录入口：在游戏 Activity 上以对话框显示各页面（页面栈），并与帐号服务器通信
 */
public class BaseLoginAdapterImpl implements ViewListener {

    /**
     * Saved email accounts are kept as one JSON array string under SP_KEY_EMAIL_USERS; the guest
     * device id is stored in the same file.
     */
    private static final String SP_FILE = "sp_file_login_users";
    private static final String SP_KEY_EMAIL_USERS = "sp_key_email_users";
    private static final String SP_KEY_DEVICE_ID = "sp_key_device_id";

    private static final BaseLoginAdapterImpl sInstance = new BaseLoginAdapterImpl();

    /**
     * Application context from init, used for SharedPreferences; it stays null until init runs, so
     * calls that use prefs need init first.
     */
    private Context mContext;
    /**
     * mActivity and mListener belong to the flow opened last; login, bindEmail and cancelUser each
     * replace them.
     */
    private Activity mActivity;
    private SsjjHaiWaiListener mListener;
    /**
     * Set only by a successful login-type reply and cleared after a successful account deletion;
     * bindEmail and cancelUser refuse to run while it is null.
     */
    private LoginUser mUser;
    /**
     * True only when the last successful login was the guest action; email, register, bind and
     * third-party successes set it false.
     */
    private boolean mIsGuest;
    /**
     * 由 bindEmail 打开时，注册改为绑定当前游客帐号
     */
    private boolean mIsBindMode;
    private Dialog mDialog;
    private FrameLayout mContainer;
    /**
     * Page stack; the last element is the page attached to mContainer.
     */
    private final List<View> mPages = new ArrayList<View>();
    /**
     * Kept so a failed email login can clear the password field.
     */
    private BaseLoginView mLoginView;

    public static BaseLoginAdapterImpl getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        // The application context outlives any Activity, so mContext ties the singleton to no
        // Activity.
        mContext = context.getApplicationContext();
        WelvarenLocalConfig.load(mContext);
        DrawableLoader.init(mContext);
        StringResolver.init(mContext);
    }

    public void login(Activity activity, SsjjHaiWaiListener listener) {
        // Reset so a register tap posts email_register; only bindEmail sets it true.
        mIsBindMode = false;
        openLoginView(activity, listener).showMainLoginView();
    }

    /**
     * 已登录的游客绑定邮箱
     */
    public void bindEmail(Activity activity, SsjjHaiWaiListener listener) {
        // Bind is offered only to a logged-in guest; the refusal reports state 1 with null params.
        if (mUser == null || !mIsGuest) {
            listener.onCallback(1, StringResolver.getString("請先以遊客登錄"), null);
            return;
        }
        mIsBindMode = true;
        openLoginView(activity, listener).showBindRegView();
    }

    public void cancelUser(Activity activity, final SsjjHaiWaiListener listener) {
        if (mUser == null) {
            listener.onCallback(1, StringResolver.getString("請先登錄"), null);
            return;
        }
        mActivity = activity;
        mListener = listener;
        final BaseCancelUserVerifyView view;
        // An empty or null class name picks the default page. Otherwise the named class must
        // extend BaseCancelUserVerifyView and have a Context constructor.
        if (Ut.isStringEmpty(WelvarenLocalConfig.sCancelUserVerifyViewClass)) {
            view = new DefaultCancelUserVerifyView(activity);
        } else {
            view = (BaseCancelUserVerifyView) newPage(WelvarenLocalConfig.sCancelUserVerifyViewClass, activity);
        }
        view.setCancelUserVerifyListener(new CancelUserVerifyListener() {
            @Override
            public void onClose() {
                // Closing first empties the page stack; then the game receives state 1.
                closeDialog();
                listener.onCallback(1, StringResolver.getString("取消註銷"), null);
            }

            @Override
            public void onSubmit(SsjjHaiWaiParams params) {
                SsjjHaiWaiParams form = new SsjjHaiWaiParams();
                form.add("uid", mUser.uid);
                form.add("password", params.getStringParam("password"));
                // The page's verifyCode field is sent to the server as code.
                form.add("code", params.getStringParam("verifyCode"));
                post("cancel_user", form, new SsjjHaiWaiListener() {
                    @Override
                    public void onCallback(int state, String msg, SsjjHaiWaiParams data) {
                        // On failure the dialog stays open and the page is cleared for another
                        // try.
                        if (state != 0) {
                            Ut.toastCenterRoundRectMsg(mActivity, msg);
                            view.clear();
                            return;
                        }
                        // Removes every saved entry with this name (keep 0) and forgets the user
                        // before the game receives state 0.
                        removeEmailUser(mUser.userName);
                        mUser = null;
                        closeDialog();
                        listener.onCallback(0, msg, null);
                    }
                });
            }
        });
        // showDialog must run before pushPage: it closes any earlier dialog, empties the stack and
        // creates the mContainer that pushPage draws into.
        showDialog(activity);
        pushPage(view);
    }

    public LoginUser getUserInfo() {
        return mUser;
    }

    /**
     * 已保存的邮箱帐号（含密码），最近登录的在前
     */
    public List<LoginUser> getEmailUserList() {
        List<LoginUser> list = new ArrayList<LoginUser>();
        try {
            // A missing key yields [] and so an empty list. If parsing fails, the error is logged
            // and the entries added so far are returned; none are returned when the string itself
            // is not valid JSON.
            JSONArray array = new JSONArray(prefs().getString(SP_KEY_EMAIL_USERS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                LoginUser user = new LoginUser();
                user.uid = obj.optString("uid");
                user.userName = obj.optString("userName");
                user.password = obj.optString("password");
                list.add(user);
            }
        } catch (Exception e) {
            Ut.logCommonException(e);
        }
        return list;
    }

    /**
     * 地址不是邮箱时提示并返回 false；否则发出请求并返回 true
     */
    public boolean sendEmailVerify(Context context, String email, String id, String success, String key,
                                   String verifyType, EmailVerifyType type, final EmailVerifyCallback callback) {
        if (!Ut.isEmail(email)) {
            Ut.toastCenterRoundRectMsg(context, StringResolver.getString("輸入郵箱地址錯誤，請重新輸入"));
            return false;
        }
        SsjjHaiWaiParams form = new SsjjHaiWaiParams();
        form.add("email", email);
        // The enum name, such as REGISTER_EMAIL, is sent as scene; id, success, key and verifyType
        // are forwarded unchanged.
        form.add("scene", type.name());
        form.add("id", id);
        form.add("success", success);
        form.add("key", key);
        form.add("verifyType", verifyType);
        post("email_code", form, new SsjjHaiWaiListener() {
            @Override
            public void onCallback(int state, String msg, SsjjHaiWaiParams data) {
                // State 0 counts as success; msg was already translated by post.
                if (state == 0) {
                    callback.onSuccess(msg);
                } else {
                    callback.onFailed(msg);
                }
            }
        });
        return true;
    }

    public void changePassword(String userName, String password, String confirmPassword, String verifyCode,
                               SsjjHaiWaiListener listener) {
        // Uses the same form fields as registration: email, password, confirm and code.
        post("change_password", passwordForm(userName, password, confirmPassword, verifyCode), listener);
    }

    /**
     * 返回上一页，没有上一页时关闭对话框
     */
    public void showBack() {
        // For a stack [login, forgot], one call pops forgot and shows login again, and a second
        // call empties the stack and closes the dialog. On an empty stack it just closes the
        // dialog.
        if (!mPages.isEmpty()) {
            mPages.remove(mPages.size() - 1);
        }
        if (mPages.isEmpty()) {
            closeDialog();
        } else {
            showTopPage();
        }
    }

    @Override
    public void onClick(int action, int actionId, boolean flag, SsjjHaiWaiParams params) {
        // Only actions carrying the login view's category are handled; any other category returns
        // at once.
        if (action != LoginActions.loginViewId()) {
            return;
        }
        if (actionId == LoginActions.guestLoginAction()) {
            SsjjHaiWaiParams form = new SsjjHaiWaiParams();
            // The same stored device id is sent on every guest login from this install.
            form.add("deviceId", getDeviceId());
            // A null password means the guest account never enters the saved email list.
            post("guest_login", form, new LoginResultListener(actionId, null));
        } else if (actionId == LoginActions.forgetPasswordAction()) {
            // The forgot-password page and its presenter are both created by reflection from
            // config names. The presenter needs a (Context, ViewListener) constructor and receives
            // this adapter as its listener.
            BaseForgetPwdView view = (BaseForgetPwdView) newPage(WelvarenLocalConfig.sForgetPwdViewClass, mActivity);
            try {
                view.setViewListener((ViewListener) Class.forName(WelvarenLocalConfig.sForgetPwdPresenterClass)
                        .getConstructor(Context.class, ViewListener.class).newInstance(mActivity, this));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // The page is built and shown before it is pushed, so it is complete when attached.
            view.initView(mActivity);
            view.showPage();
            pushPage(view);
        } else if (actionId == LoginActions.userProtocolAction()) {
            openUrl(InitConfig.getInstance().getUserAgreementUrl());
        } else if (actionId == LoginActions.privacyPolicyAction()) {
            openUrl(InitConfig.getInstance().getPrivacyPolicyUrl());
        } else if (actionId == LoginActions.deleteUserAction()) {
            // The params must carry a LoginUser under deleteUser; every saved entry with that name
            // is dropped.
            removeEmailUser(((LoginUser) params.getObj("deleteUser")).userName);
        } else if (actionId == LoginActions.emailLoginAction()) {
            SsjjHaiWaiParams form = new SsjjHaiWaiParams();
            form.add("email", params.getStringParam("userName"));
            form.add("password", params.getStringParam("password"));
            // Passing the typed password makes LoginResultListener save the account on success.
            post("email_login", form, new LoginResultListener(actionId, params.getStringParam("password")));
        } else if (actionId == LoginActions.registerAction()) {
            SsjjHaiWaiParams form = passwordForm(params.getStringParam("userName"), params.getStringParam("password"),
                    params.getStringParam("confirmPassword"), params.getStringParam("verifyCode"));
            // In bind mode the current guest's uid is added, and the request goes to email_bind
            // instead of email_register.
            if (mIsBindMode) {
                form.add("uid", mUser.uid);
            }
            post(mIsBindMode ? "email_bind" : "email_register", form,
                    new LoginResultListener(actionId, params.getStringParam("password")));
        } else if (actionId == LoginActions.thirdLoginAction()) {
            final String wayCode = params.getStringParam("loginWay");
            // Every registered way whose code matches is asked to sign in; if none matches,
            // nothing happens and no message is shown.
            for (LoginWay way : LoginWayManager.getInstance().getLoginWays()) {
                if (wayCode.equals(way.getWayCode())) {
                    way.getSignIn().signIn(mActivity, new SsjjHaiWaiListener() {
                        @Override
                        public void onCallback(int state, String msg, SsjjHaiWaiParams data) {
                            // A failed sign-in only shows a toast; the login page stays open.
                            if (state != 0) {
                                Ut.toastCenterRoundRectMsg(mActivity, StringResolver.getString(msg));
                                return;
                            }
                            SsjjHaiWaiParams form = new SsjjHaiWaiParams();
                            form.add("loginWay", wayCode);
                            form.add("openId", data.getStringParam("openId"));
                            // The server login uses the openId returned by the sign-in; no
                            // password is stored.
                            post("third_login", form, new LoginResultListener(LoginActions.thirdLoginAction(), null));
                        }
                    });
                }
            }
        }
    }

    /**
     * 登录类请求的结果：成功时保存用户、关闭对话框并通知游戏；失败时提示（邮箱登录还清空密码）
     */
    private class LoginResultListener implements SsjjHaiWaiListener {
        private final int mActionId;
        /**
         * 邮箱帐号的密码，非邮箱登录为 null
         */
        private final String mPassword;

        LoginResultListener(int actionId, String password) {
            mActionId = actionId;
            mPassword = password;
        }

        @Override
        public void onCallback(int state, String msg, SsjjHaiWaiParams data) {
            // On failure the dialog stays open and the game's listener is not called; only email
            // login also clears the password field.
            if (state != 0) {
                Ut.toastCenterRoundRectMsg(mActivity, msg);
                if (mActionId == LoginActions.emailLoginAction()) {
                    mLoginView.clearPassword();
                }
                return;
            }
            LoginUser user = new LoginUser();
            user.uid = data.getStringParam("uid");
            user.userName = data.getStringParam("userName");
            user.password = mPassword;
            mUser = user;
            mIsGuest = mActionId == LoginActions.guestLoginAction();
            // Register and bind replies also carry a password, so those accounts are saved too and
            // placed first in the list.
            if (mPassword != null) {
                saveEmailUser(user);
            }
            // The dialog closes before the game's listener runs, and the game receives the
            // server's data unchanged along with the translated msg.
            closeDialog();
            mListener.onCallback(0, msg, data);
        }
    }

    private BaseLoginView openLoginView(Activity activity, SsjjHaiWaiListener listener) {
        mActivity = activity;
        mListener = listener;
        // The class comes from login_view in the local config and must have a Context constructor.
        mLoginView = (BaseLoginView) newPage(WelvarenLocalConfig.sLoginViewClass, activity);
        // The view is wired to this adapter and built before showDialog and pushPage attach it to
        // a fresh dialog.
        mLoginView.setViewListener(this);
        mLoginView.initView(activity);
        showDialog(activity);
        pushPage(mLoginView);
        // Returned so the caller picks the first screen: main login or bind registration.
        return mLoginView;
    }

    private View newPage(String className, Context context) {
        try {
            // Any reflection failure, such as a missing class or no public (Context) constructor,
            // becomes an IllegalStateException naming the class.
            return (View) Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new IllegalStateException("page class " + className, e);
        }
    }

    private void showDialog(Activity activity) {
        // Only one dialog exists at a time; opening a flow discards the previous dialog and its
        // page stack.
        closeDialog();
        mContainer = new FrameLayout(activity);
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back key and outside taps do not dismiss it; pages leave through
        // closeDialog or showBack.
        mDialog.setCancelable(false);
        mDialog.setContentView(mContainer);
        Window window = mDialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the page's own drawing visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mDialog.show();
    }

    private void closeDialog() {
        // The stack is cleared even when no dialog is open, so a repeated call has no further
        // effect.
        mPages.clear();
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    private void pushPage(View page) {
        mPages.add(page);
        showTopPage();
    }

    private void showTopPage() {
        // Only the top page is attached; lower pages stay in mPages so showBack can re-add them.
        // This needs a non-empty stack and an existing container.
        mContainer.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View page = mPages.get(mPages.size() - 1);
        ViewGroup.LayoutParams own = page.getLayoutParams();
        if (own != null) {
            // 保留页面自己设定的宽高（如注销卡片的 260dp）
            params = new FrameLayout.LayoutParams(own.width, own.height, Gravity.CENTER);
        }
        mContainer.addView(page, params);
    }

    private void openUrl(String url) {
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * 向帐号服务器发送请求；每个回复的提示在此译为当前语言
     */
    private void post(String action, SsjjHaiWaiParams form, final SsjjHaiWaiListener listener) {
        // The URL is the configured base followed directly by the action name.
        HttpHelper.post(WelvarenLocalConfig.sServerUrl + action, form, new SsjjHaiWaiListener() {
            @Override
            public void onCallback(int state, String msg, SsjjHaiWaiParams data) {
                // Server messages are looked up as translation keys, so a msg with no entry in the
                // current language file reaches the listener unchanged.
                listener.onCallback(state, StringResolver.getString(msg), data);
            }
        });
    }

    /**
     * 注册、绑定与修改密码共用的表单
     */
    private SsjjHaiWaiParams passwordForm(String email, String password, String confirmPassword, String verifyCode) {
        // The first argument is sent as email even when the caller passes a user name.
        SsjjHaiWaiParams form = new SsjjHaiWaiParams();
        form.add("email", email);
        form.add("password", password);
        form.add("confirm", confirmPassword);
        form.add("code", verifyCode);
        return form;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
    }

    /**
     * 本机的游客标识，首次使用时生成并保存
     */
    private String getDeviceId() {
        // Generated once as a random UUID and reused afterwards. apply writes in the background,
        // but later reads through prefs see the new value at once.
        String deviceId = prefs().getString(SP_KEY_DEVICE_ID, "");
        if (Ut.isStringEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            prefs().edit().putString(SP_KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    private void saveEmailUser(LoginUser user) {
        List<LoginUser> list = getEmailUserList();
        // Putting the new entry first and keeping one copy moves this account to the front and
        // drops its older entry.
        list.add(0, user);
        storeEmailUsers(list, user.userName, 1);
    }

    private void removeEmailUser(String userName) {
        storeEmailUsers(getEmailUserList(), userName, 0);
    }

    /**
     * 保存列表：名为 userName 的帐号只保留前 keep 个
     */
    private void storeEmailUsers(List<LoginUser> list, String userName, int keep) {
        JSONArray array = new JSONArray();
        try {
            for (LoginUser user : list) {
                // keep-- runs only for matching names, so the first keep matches are written and
                // later ones are skipped. For example, [a, b, a] with keep 1 writes [a, b]; with
                // keep 0 it writes [b].
                if (user.userName.equals(userName) && keep-- <= 0) {
                    continue;
                }
                JSONObject obj = new JSONObject();
                obj.put("uid", user.uid);
                obj.put("userName", user.userName);
                obj.put("password", user.password);
                array.put(obj);
            }
        } catch (Exception e) {
            Ut.logCommonException(e);
        }
        prefs().edit().putString(SP_KEY_EMAIL_USERS, array.toString()).apply();
    }
}
