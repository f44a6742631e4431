/*
 * Builds the screens of a login panel and switches between them: a main screen with third-party,
 * email and guest buttons, an email login form, an email registration form and a register-and-bind
 * form. initView creates every widget once. Each show...Real method sets mCurrentViewType, empties
 * the shared containers through clearAllViews, and re-adds the same widget instances with new
 * layout rules, so all screens share one set of fields. Clicks go through mOnClickListener, which
 * gates most actions on the protocol checkbox and then hands them to mViewListener or to inherited
 * login and submit methods. The verification-code flow runs from the fetch label through
 * VerifyManager, sendEmailVerify and a countdown timer, with mCanGetVerifyCode as the lock they
 * share.
 */
package com.welvaren.customui.wmzf.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvaren.base.plugin.base.LanguageHelper;
import com.welvaren.base.plugin.base.Region;
import com.welvaren.base.plugin.base.init.config.ColorConfig;
import com.welvaren.base.plugin.base.init.config.InitConfig;
import com.welvaren.base.plugin.base.init.config.WelvarenLocalConfig;
import com.welvaren.base.plugin.base.init.resource.DrawableLoader;
import com.welvaren.base.plugin.base.init.resource.StringResolver;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.base.plugin.base.login.data.model.LoginUser;
import com.welvaren.base.plugin.base.login.ui.action.LoginActions;
import com.welvaren.base.plugin.base.login.verify.VerifyManager;
import com.welvaren.base.plugin.base.login.verify.email.EmailVerifyCallback;
import com.welvaren.base.plugin.base.login.verify.email.EmailVerifyType;
import com.welvaren.base.plugin.base.login.view.custom.base.BaseLoginView;
import com.welvaren.base.plugin.base.loginway.LoginWayManager;
import com.welvaren.base.plugin.base.loginway.data.model.LoginWay;
import com.welvaren.base.plugin.base.utils.DimenUtil;
import com.welvaren.base.plugin.base.utils.ViewStyler;
import com.welvaren.base.plugin.base.utils.dialog.DialogHelper;
import com.welvaren.base.plugin.base.utils.ui.component.DivLineView;
import com.welvaren.base.plugin.base.utils.ui.component.IconTextCardView;
import com.welvaren.base.plugin.base.utils.ui.component.MultiEditText;
import com.welvaren.base.plugin.base.utils.ui.component.NoScrollListView;
import com.welvaren.customui.wmzf.utils.CustomComponentManager;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.utils.Ut;

import java.util.List;

/**
 * The layout-param fields, parentLayout, mContext, mViewListener, mIsAutoLogin, dpToPx and the
 * submit methods used here are not declared in this class, so they are inherited. This class fills
 * them with its own layouts and state.
 */
public class WmzfLoginView extends BaseLoginView {

    /**
     * View ids for the shared widgets, so that RelativeLayout rules such as BELOW and ALIGN_LEFT
     * in the show...Real methods can anchor one widget to another. Each id has to stay distinct
     * from the others used in the same container, or a rule would resolve to the wrong view.
     */
    private static final int ID_LAYOUT_MAIN = 10001;
    private static final int ID_TV_TITLE = 10002;
    private static final int ID_SV_CONTENT = 10003;
    private static final int ID_LV_LOGIN_WAY = 10004;
    private static final int ID_VIEW_DIV_LINE = 10005;
    private static final int ID_BTN_EMAIL_LOGIN = 10006;
    private static final int ID_BTN_GUEST_LOGIN = 10007;
    private static final int ID_CB_PROTOCOL = 10008;
    private static final int ID_ET_MAIL_NAME = 10009;
    private static final int ID_ET_MAIL_PASSWORD = 10010;
    private static final int ID_ET_MAIL_VERIFY_CODE = 100011;
    private static final int ID_ET_MAIL_PASSWORD_CONFIRM = 10012;
    private static final int ID_BTN_CONFIRM = 10013;
    private static final int ID_TV_FORGET_PWD = 10014;

    /**
     * All of these are created once in initView and reused by every screen. A view can have only
     * one parent, so each screen first detaches them through clearAllViews and then adds them
     * again.
     */
    private RelativeLayout mLayoutMain;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private ScrollView mSvContent;
    private RelativeLayout mRlContent;
    private NoScrollListView mLvLoginWay;
    private DivLineView mDivLine;
    private IconTextCardView mBtnEmailLogin;
    private IconTextCardView mBtnGuestLogin;
    private CheckBox mCbCheckProtocol;
    private TextView mTvProtocol;
    private MultiEditText mEtMailName;
    private MultiEditText mEtMailPassword;
    private MultiEditText mEtVerifyCode;
    private MultiEditText mEtMailPasswordConfirm;
    private IconTextCardView mBtnConfirm;
    private IconTextCardView mBtnRegister;
    private TextView mTvForgetPwd;

    /**
     * Lock for the verification-code fetch label. A tap sets it to false. It returns to true only
     * on a verify failure, cancel or load error, on a rejected or failed send, or when the
     * countdown finishes.
     */
    private boolean mCanGetVerifyCode = true;

    /**
     * The screen now shown. Each show...Real method sets it first, and the back button, the
     * confirm button and checkValid read it to decide what to do.
     */
    private ViewType mCurrentViewType = ViewType.MAIN;

    /**
     * The four screens this view can lay out. MAIN has no back button. EMAIL_REGISTER and
     * EMAIL_BIND_REGISTER share the same form and the same validation.
     */
    private enum ViewType {
        MAIN, EMAIL_LOGIN, EMAIL_REGISTER, EMAIL_BIND_REGISTER
    }

    public WmzfLoginView(Context context) {
        super(context);
    }

    /**
     * Creates and styles every widget and attaches the listeners, but adds none of them to a
     * container; the show...Real methods do the placement. Text sizes are set in COMPLEX_UNIT_PX
     * after dpToPx, so the system font-scale setting does not enlarge them.
     */
    @Override
    public void initView(final Context context) {
        // 主布局
        mLayoutMain = new RelativeLayout(context);
        mLayoutMain.setId(ID_LAYOUT_MAIN);
        mLayoutMain.setPadding(dpToPx(16), 0, dpToPx(16), 0);
        ViewStyler.setRoundBackground(mLayoutMain, ColorConfig.sRegularBgColor, dpToPx(10));

        // 返回按钮
        mIvBack = new ImageView(context);
        // The back icon is added only on the email login, register and bind screens, so the click
        // handler never receives it while the screen is MAIN.
        mIvBack.setImageDrawable(DrawableLoader.getDrawable("icon_return.png"));
        mIvBack.setOnClickListener(mOnClickListener);

        // 标题文字
        mTvTitle = new TextView(context);
        mTvTitle.setId(ID_TV_TITLE);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(12));
        mTvTitle.setTextColor(Color.parseColor(ColorConfig.sPrimaryTextColor));
        ViewStyler.applyDefaultFont(mTvTitle);

        // 滚动区域
        mSvContent = new ScrollView(context);
        mSvContent.setId(ID_SV_CONTENT);
        mSvContent.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mSvContent.setScrollbarFadingEnabled(false);

        // ScrollView子布局
        mRlContent = new RelativeLayout(context);

        // 第三方登录列表
        mLvLoginWay = new NoScrollListView(context);
        mLvLoginWay.setId(ID_LV_LOGIN_WAY);
        // ThirdLoginWayAdapter supplies one row per login way known to LoginWayManager. The list
        // sits inside mSvContent, and that ScrollView does the scrolling.
        mLvLoginWay.setAdapter(new ThirdLoginWayAdapter());
        mLvLoginWay.setDivider(null); // 去除list的分割线
        mLvLoginWay.setCacheColorHint(Color.TRANSPARENT); // 去除list拖动时的背景色
        mLvLoginWay.setFadingEdgeLength(0);
        mLvLoginWay.setVerticalScrollBarEnabled(false);
        mLvLoginWay.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去除list点击黑色背景

        // 分割线
        mDivLine = new DivLineView(context);
        mDivLine.setId(ID_VIEW_DIV_LINE);
        mDivLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(10));
        mDivLine.setLineColor(ColorConfig.sPrimaryDividerColor);
        mDivLine.setTitleColor(ColorConfig.sSecondaryTextColor);

        // 邮箱登录按钮
        mBtnEmailLogin = CustomComponentManager.createLeftIconTextButton(context);
        mBtnEmailLogin.setOnClickListener(mOnClickListener);
        mBtnEmailLogin.setId(ID_BTN_EMAIL_LOGIN);
        mBtnEmailLogin.setContentDescription("view_login_btn_email");
        mBtnEmailLogin.setTextColor(Color.parseColor(ColorConfig.sLoginWayBtnTextColor));
        mBtnEmailLogin.setStrokeBackground(ColorConfig.sLoginWayBtnBgColor, ColorConfig.sLoginWayBtnStrokeColor, DimenUtil.dip2px(context, 1), DimenUtil.dip2px(context, 16));
        mBtnEmailLogin.setIconDrawable(DrawableLoader.getDrawable("icon_mail.png"));
        mBtnEmailLogin.setText(StringResolver.getString("郵件"));

        // 游客登录按钮
        mBtnGuestLogin = CustomComponentManager.createLeftIconTextButton(context);
        mBtnGuestLogin.setContentDescription("view_login_btn_guest");
        mBtnGuestLogin.setOnClickListener(mOnClickListener);
        mBtnGuestLogin.setId(ID_BTN_GUEST_LOGIN);
        mBtnGuestLogin.setTextColor(Color.parseColor(ColorConfig.sLoginWayBtnTextColor));
        mBtnGuestLogin.setStrokeBackground(ColorConfig.sLoginWayBtnBgColor, ColorConfig.sLoginWayBtnStrokeColor, DimenUtil.dip2px(context, 1), DimenUtil.dip2px(context, 16));
        mBtnGuestLogin.setIconDrawable(DrawableLoader.getDrawable("icon_guest.png"));
        mBtnGuestLogin.setText(StringResolver.getString("遊客"));

        // 用户协议
        mCbCheckProtocol = new CheckBox(context);
        mCbCheckProtocol.setId(ID_CB_PROTOCOL);
        mCbCheckProtocol.setButtonDrawable(null);
        mCbCheckProtocol.setBackground(ViewStyler.createCheckedSelector(DrawableLoader.getDrawable("login_btn_checked.png"), DrawableLoader.getDrawable("login_btn_unchecked.png")));
        // The initial state is read from the "sp_key_protocol_check" entry in
        // "sp_file_login_view", with InitConfig's default as the fallback. The listener below
        // writes every change back under the same file and key, so the next read returns the
        // user's last choice.
        mCbCheckProtocol.setChecked(Ut.getBooleanParam(context, "sp_file_login_view", "sp_key_protocol_check", InitConfig.getInstance().isProtocolDefaultChecked()));
        mCbCheckProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    Ut.setBooleanParam(context, "sp_file_login_view", "sp_key_protocol_check", true);
                } else {
                    Ut.setBooleanParam(context, "sp_file_login_view", "sp_key_protocol_check", false);
                }
            }
        });
        mTvProtocol = new TextView(context);
        // Russian uses a 9 dp text size instead of 10 dp. Arabic text is right-aligned, which
        // matches the screens placing the checkbox on the right for that language.
        if ("ru".equals(LanguageHelper.getCurrentLanguage())) {
            mTvProtocol.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(9));
        } else {
            mTvProtocol.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(10));
        }
        mTvProtocol.setLineSpacing(0, 1.3f);
        if ("ar".equals(LanguageHelper.getCurrentLanguage())) {
            mTvProtocol.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            mTvProtocol.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        // 邮箱名编辑框
        mEtMailName = new MultiEditText(context);
        mEtMailName.setId(ID_ET_MAIL_NAME);
        // Clearing the email also clears both password fields, so a password typed or filled for
        // one account is not left in place for another.
        mEtMailName.setCleanBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEtMailName.setText("");
                mEtMailPassword.setText("");
                mEtMailPasswordConfirm.setText("");
            }
        });
        // The drop-down lists the stored email users. AccountAdapter re-reads that list from
        // BaseLoginAdapterImpl each time it is notified.
        mEtMailName.setDropDownBoxListAdapter(new AccountAdapter(BaseLoginAdapterImpl.getInstance().getEmailUserList()));

        mEtMailName.setType(MultiEditText.InputType.TYPE_NORMAL_DROP_CLEANABLE);
        // Any edit to the email drops mIsAutoLogin. The flag set by picking a saved account in
        // AccountItem therefore does not survive a manual change of the name.
        mEtMailName.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mIsAutoLogin = false;
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // 密码编辑框
        mEtMailPassword = new MultiEditText(context);
        mEtMailPassword.setId(ID_ET_MAIL_PASSWORD);
        // Typing in the password field, including over the mask text a saved account puts there,
        // also drops mIsAutoLogin.
        mEtMailPassword.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mEtMailPassword.onTextEdited();
                mIsAutoLogin = false;
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        mEtMailPassword.setHint(StringResolver.getString("密碼"));

        // Code field for the registration screens. Its trailing expand text is the fetch control,
        // and the label is switched by showViewVerifyCodeSending, showViewVerifyCodeAvailable and
        // the countdown timer.
        mEtVerifyCode = new MultiEditText(context);
        mEtVerifyCode.setId(ID_ET_MAIL_VERIFY_CODE);
        mEtVerifyCode.setType(MultiEditText.InputType.TYPE_NORMAL_TEXT);
        mEtVerifyCode.setHint(StringResolver.getString("驗證碼"));
        mEtVerifyCode.setText("");
        mEtVerifyCode.setExpandTextColor(Color.parseColor(ColorConfig.sSpecialTextColor));
        // The lock is taken before startVerify, so a second tap while a check or send is running
        // returns at once. Each of the five VerifyManager callbacks below does one of two things:
        // it hands over to sendEmailVerify, or it shows a toast, restores the label and releases
        // the lock.
        mEtVerifyCode.setExpandText(StringResolver.getString("取得"), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mCanGetVerifyCode) {
                    return;
                }
                showViewVerifyCodeSending();
                mCanGetVerifyCode = false;
                // The email is trimmed here, which is the same form sendEmailVerify later reads
                // from the field.
                VerifyManager.getInstance().startVerify(context, mEtMailName.getInputText().trim(), new VerifyManager.VerifyCallback() {
                    @Override
                    public void onVerifySuc(String verifyType, String key, String id, String success,
                                            String extra, String validate) {
                        // The callback delivers (verifyType, key, id, success), and they are
                        // reordered here to fit sendEmailVerify's (id, success, key, verifyType)
                        // parameters. The lock stays held until that send resolves.
                        sendEmailVerify(id, success, key, verifyType);
                    }

                    @Override
                    public void onVerifyFail(String verifyType, String msg, String errorCode) {
                        Ut.toastMsg(context, StringResolver.getString("驗證錯誤，請您稍後重試"));
                        showViewVerifyCodeAvailable();
                        mCanGetVerifyCode = true;
                    }

                    @Override
                    public void onVerifyCancel(String extra) {
                        Ut.toastMsg(context, StringResolver.getString("驗證錯誤"));
                        showViewVerifyCodeAvailable();
                        mCanGetVerifyCode = true;
                    }

                    // This path does not release the lock; as after a passed check,
                    // sendEmailVerify decides when it is freed.
                    @Override
                    public void onNoVerify(String verifyType) {
                        // 无需验证，直接发邮件
                        sendEmailVerify("", "", "", "");
                    }

                    @Override
                    public void onLoadErr(String msg) {
                        Ut.toastMsg(context, StringResolver.getString("驗證碼加載錯誤，請您稍後重試"));
                        showViewVerifyCodeAvailable();
                        mCanGetVerifyCode = true;
                    }
                });
            }
        });

        // The confirm-password field appears only on the two registration screens, and checkValid
        // reads it only for those view types.
        mEtMailPasswordConfirm = new MultiEditText(context);
        mEtMailPasswordConfirm.setId(ID_ET_MAIL_PASSWORD_CONFIRM);
        mEtMailPasswordConfirm.setType(MultiEditText.InputType.TYPE_NORMAL);
        mEtMailPasswordConfirm.setHint(StringResolver.getString("確認密碼"));
        mEtMailPasswordConfirm.setText("");

        // 确定按钮
        mBtnConfirm = CustomComponentManager.createCenterTextButton(context);
        // One confirm button serves every form screen. Each show...Real method sets its label, and
        // the click handler picks login or registration from mCurrentViewType.
        mBtnConfirm.setId(ID_BTN_CONFIRM);
        mBtnConfirm.applyDefaultFont();
        mBtnConfirm.setTextColor(Color.parseColor(ColorConfig.sPrimaryBtnTextColor));
        mBtnConfirm.setGradientBackground(ColorConfig.sPrimaryThemeColor, ColorConfig.sSecondaryThemeColor, dpToPx(16));
        mBtnConfirm.setOnClickListener(mOnClickListener);

        mTvForgetPwd = new TextView(context);
        mTvForgetPwd.setId(ID_TV_FORGET_PWD);
        mTvForgetPwd.setTextColor(Color.parseColor(ColorConfig.sSpecialTextColor));
        mTvForgetPwd.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(10));
        mTvForgetPwd.setText(StringResolver.getString("忘記密碼?"));
        mTvForgetPwd.setOnClickListener(mOnClickListener);

        // 注册按钮
        mBtnRegister = CustomComponentManager.createCenterIconTextButton(context);
        mBtnRegister.setIconSize(dpToPx(12), dpToPx(12));
        mBtnRegister.setContentPadding(0, 0, 0, 0);
        mBtnRegister.setIconDrawable(DrawableLoader.getDrawable("icon_register.png"));
        mBtnRegister.setText(StringResolver.getString("註冊新帳號"));
        mBtnRegister.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(10));
        mBtnRegister.setTextColor(Color.parseColor(ColorConfig.sSpecialTextColor));
        mBtnRegister.setBackground(null);
        mBtnRegister.setElevationEnabled(false);
        mBtnRegister.setOnClickListener(mOnClickListener);
    }

    /**
     * A single click handler serves the back icon and the email, guest, confirm, register and
     * forgot-password views. Nothing happens at all while mViewListener is null, not even going
     * back.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mViewListener == null) {
                return;
            }

            // Back moves one step: register goes to email login, email login goes to main, and the
            // bind form hands control to BaseLoginAdapterImpl.showBack. Back is handled before the
            // protocol gate, so it works even while the box is unchecked.
            if (v == mIvBack) { // 标题--返回
                if (mCurrentViewType == ViewType.EMAIL_REGISTER) {
                    showEmailLoginView();
                } else if (mCurrentViewType == ViewType.EMAIL_LOGIN) {
                    showMainLoginView();
                } else if (mCurrentViewType == ViewType.EMAIL_BIND_REGISTER) {
                    BaseLoginAdapterImpl.getInstance().showBack();
                }
                return;
            }

            // Every other action needs the protocol box ticked. Otherwise a centered toast asks
            // the user to accept the agreements and nothing else runs.
            if (v != mCbCheckProtocol) {
                if (!mCbCheckProtocol.isChecked()) { // 如果没有勾选用户协议框
                    Ut.toastCenterRoundRectMsg(mContext, StringResolver.getString("請先閱讀用戶協議和隱私協議，並將其選中"));
                    return;
                }
            }

            if (v == mBtnEmailLogin) { // 邮箱登录按钮
                showEmailLoginView();
            } else if (v == mBtnGuestLogin) { // 游客登录按钮
                mViewListener.onClick(LoginActions.loginViewId(), LoginActions.guestLoginAction(), false, null);
            } else if (v == mBtnConfirm) { // 确定按钮
                // checkValid shows its own toast and moves focus itself, so a failed check only
                // needs to stop here.
                if (!checkValid()) {
                    return;
                }
                // Any confirm outside EMAIL_LOGIN is treated as a registration, which covers both
                // EMAIL_REGISTER and EMAIL_BIND_REGISTER; the button is never placed on MAIN. All
                // four inputs are trimmed before they are passed on.
                if (mCurrentViewType == ViewType.EMAIL_LOGIN) {
                    doEmailLogin(mEtMailName.getInputText().trim(), mEtMailPassword.getInputText().trim());
                } else {
                    doEmailRegister(mEtMailName.getInputText().trim(), mEtMailPassword.getInputText().trim(), mEtMailPasswordConfirm.getInputText().trim(), mEtVerifyCode.getInputText().trim());
                }
            } else if (v == mBtnRegister) {
                showRegisterView();
            } else if (v == mTvForgetPwd) {
                mViewListener.onClick(LoginActions.loginViewId(), LoginActions.forgetPasswordAction(), false, null);
            }
        }
    };

    /**
     * Supplies the rows of the third-party list. Both the count and the row contents read
     * LoginWayManager at call time rather than a copy held here.
     */
    private class ThirdLoginWayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return LoginWayManager.getInstance().getLoginWayCount();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position itself rather than a LoginWay. The click path reads the
            // way code from the button's tag instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled. A new ThirdBtnListItem is stored as its row's tag and fetched back
         * from convertView on reuse. The way code written into the button tag is the value
         * mOnClickThirdBtnListener switches on.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ThirdBtnListItem item;
            View view;
            if (convertView == null) {
                item = new ThirdBtnListItem(WmzfLoginView.this.getContext());
                view = item.layoutItem;
                view.setTag(item);
            } else {
                item = (ThirdBtnListItem) convertView.getTag();
                view = convertView;
            }
            List<LoginWay> list = LoginWayManager.getInstance().getLoginWays();
            // When the list is null or empty, or the position is not below the way count, the row
            // is returned without being rebound. A recycled row then keeps the button text and tag
            // it showed before.
            if (list != null && !list.isEmpty()) {
                if (position < LoginWayManager.getInstance().getLoginWayCount()) {
                    LoginWay loginWay = list.get(position);
                    CustomComponentManager.setThirdLoginBtnInfo(mContext, item.button, loginWay.getWayCode(), false);
                    item.button.setTag(loginWay.getWayCode());
                }
            }
            return view;
        }
    }

    /**
     * Holds one third-party row: a full-width FrameLayout that wraps a single 270 x 36 dp button.
     */
    private class ThirdBtnListItem {

        final FrameLayout layoutItem;

        final IconTextCardView button;

        public ThirdBtnListItem(Context context) {

            layoutItem = new FrameLayout(context);
            // The row is the direct child of a ListView, so its params are
            // AbsListView.LayoutParams rather than FrameLayout params.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutItem.setLayoutParams(layoutParams);

            button = CustomComponentManager.createLeftIconTextButton(context);
            button.setOnClickListener(mOnClickThirdBtnListener);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dpToPx(270), dpToPx(36));
            // 3 dp above and below each button gives 6 dp between buttons in adjacent rows, and 1
            // dp on each side.
            params.bottomMargin = params.topMargin = dpToPx(3);
            params.leftMargin = dpToPx(1);
            params.rightMargin = dpToPx(1);
            layoutItem.addView(button, params);
        }
    }

    /**
     * Handles taps on the third-party buttons. They do not go through mOnClickListener, so the
     * protocol check is repeated here.
     */
    private View.OnClickListener mOnClickThirdBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!mCbCheckProtocol.isChecked()) {
                Ut.toastCenterRoundRectMsg(mContext, StringResolver.getString("請先閱讀用戶協議和隱私協議，並將其選中"));
                return;
            }
            // The tag set in getView picks the inherited submit method. An empty code, or one not
            // in the switch, does nothing.
            String code = v.getTag().toString();
            if (!Ut.isStringEmpty(code)) {
                switch (code) {
                    case "google":
                        doGSubmit();
                        break;
                    case "huawei":
                        doHuaWeiSubmit();
                        break;
                    case "twitter":
                        doTwitterSubmit();
                        break;
                    case "vk":
                        doVKSubmit();
                        break;
                    case "apple":
                        doAppleSubmit();
                        break;
                    case "facebook":
                        doFBSubmit();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Detaches the shared widgets from the three containers this class owns before a screen is
     * rebuilt. Each show...Real method re-adds the same instances, and Android throws
     * IllegalStateException when a view that still has a parent is added again. The scroll
     * position is reset to the top, so a new screen does not open partway down.
     */
    @Override
    protected void clearAllViews() {
        super.clearAllViews();
        if (mLayoutMain != null) {
            mLayoutMain.removeAllViews();
        }
        if (mSvContent != null) {
            mSvContent.scrollTo(0,0);
            mSvContent.removeAllViews();
        }
        if (mRlContent != null) {
            mRlContent.removeAllViews();
        }
    }

    /**
     * 显示主页面
     */
    @Override
    public void showMainLoginView() {
        // In examine mode within the Vietnam area the main screen is replaced by the email login
        // screen. The divider and register link are then removed from mLayoutMain, so that screen
        // shows without them. In every other case the base class handles the request.
        if(WelvarenLocalConfig.sIsOpenExamineMode && Region.isVietnamArea()){
            showEmailLoginView();
            if(mLayoutMain != null){
                if(mDivLine!=null){
                    mLayoutMain.removeView(mDivLine);
                }
                if (mBtnRegister != null){
                    mLayoutMain.removeView(mBtnRegister);
                }
            }
        }else{
            super.showMainLoginView();
        }
    }
    /**
     * Lays out the main screen in a 312 x 250 dp frame. The title is at the top, then a 144 dp
     * scroll area holding the third-party list, the captioned divider and the email and guest
     * buttons, then the protocol text and checkbox below the scroll area.
     */
    @Override
    public void showMainLoginViewReal() {
        mCurrentViewType = ViewType.MAIN;
        // The view type is set before clearing and before any addView, because the widgets are
        // still attached to the previous screen's containers.
        clearAllViews();
        mFrameParams = new FrameLayout.LayoutParams(dpToPx(312), dpToPx(250));
        parentLayout.setLayoutParams(mFrameParams);

        // 主布局
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        parentLayout.addView(mLayoutMain, mRelativeParams);

        // 标题文字
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mRelativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mRelativeParams.topMargin = dpToPx(16);
        mLayoutMain.addView(mTvTitle, mRelativeParams);
        mTvTitle.setText(StringResolver.getString("登錄"));

        // 滚动区域
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(144));
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_TV_TITLE);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRelativeParams.topMargin = dpToPx(12);
        mLayoutMain.addView(mSvContent, mRelativeParams);

        // ScrollView子布局
        mLinearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // mRlContent is the scroll view's only child. A ScrollView accepts a single direct child,
        // so all scrolling content is added to mRlContent.
        mSvContent.addView(mRlContent, mLinearParams);

        // 第三方登录列表
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mRlContent.addView(mLvLoginWay, mRelativeParams);

        // 分割线
        mDivLine.setText(StringResolver.getString("或者"));
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_LV_LOGIN_WAY);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRelativeParams.topMargin = dpToPx(4);
        mRelativeParams.bottomMargin = dpToPx(4);
        mRelativeParams.rightMargin = dpToPx(4);
        mRlContent.addView(mDivLine, mRelativeParams);

        // 邮箱登录按钮
        mRelativeParams = new RelativeLayout.LayoutParams(dpToPx(132), dpToPx(36));
        // The email and guest buttons are each 132 dp wide. They are pinned to the left and right
        // edges of the divider and share one row below it.
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_VIEW_DIV_LINE);
        mRelativeParams.addRule(RelativeLayout.ALIGN_LEFT, ID_VIEW_DIV_LINE);
        mRelativeParams.bottomMargin = dpToPx(4);
        mRlContent.addView(mBtnEmailLogin, mRelativeParams);

        // 游客登录按钮
        mRelativeParams = new RelativeLayout.LayoutParams(dpToPx(132), dpToPx(36));
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_VIEW_DIV_LINE);
        mRelativeParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_VIEW_DIV_LINE);
        mRelativeParams.bottomMargin = dpToPx(4);
        mRelativeParams.rightMargin = dpToPx(4);
        mRlContent.addView(mBtnGuestLogin, mRelativeParams);

        // 用户协议
        initProtocolContent();
        // The protocol text is rebuilt each time a screen is shown, then placed below the scroll
        // area.
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_SV_CONTENT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRelativeParams.topMargin = dpToPx(12);
        mLayoutMain.addView(mTvProtocol, mRelativeParams);

        // 用户协议选项框
        mRelativeParams = new RelativeLayout.LayoutParams(dpToPx(14), dpToPx(14));
        // The 14 dp checkbox uses the same anchor and top margin as the protocol text, so it
        // overlaps the start of that text, where initProtocolContent puts eight spaces. For Arabic
        // it goes to the right edge, matching the text's right gravity.
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_SV_CONTENT);
        if ("ar".equals(LanguageHelper.getCurrentLanguage())) {
            mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        mRelativeParams.topMargin = dpToPx(12);
        mLayoutMain.addView(mCbCheckProtocol, mRelativeParams);
    }

    /**
     * Lays out the email login screen: back arrow and title; the email field with the
     * saved-account drop-down; a password field of type TYPE_PASSWORD_CHANGEABLE; the protocol
     * row; the confirm button; and, under a blank divider, the register link on the left and the
     * forgot-password text on the right.
     */
    @Override
    public void showEmailLoginViewReal() {
        mCurrentViewType = ViewType.EMAIL_LOGIN;
        clearAllViews();
        mFrameParams = new FrameLayout.LayoutParams(dpToPx(312), dpToPx(250));
        parentLayout.setLayoutParams(mFrameParams);

        // 主布局
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        parentLayout.addView(mLayoutMain, mRelativeParams);

        // 返回按钮
        mRelativeParams = new RelativeLayout.LayoutParams(dpToPx(12), dpToPx(28));
        mRelativeParams.topMargin = dpToPx(12);
        mLayoutMain.addView(mIvBack, mRelativeParams);

        // 标题文字
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mRelativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mRelativeParams.topMargin = dpToPx(16);
        mLayoutMain.addView(mTvTitle, mRelativeParams);
        mTvTitle.setText(StringResolver.getString("郵件登錄"));

        // 邮箱名编辑框
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(36));
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_TV_TITLE);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRelativeParams.topMargin = dpToPx(12);
        mLayoutMain.addView(mEtMailName, mRelativeParams);
        // The type is set on every screen because the register screens switch this same field to
        // TYPE_NORMAL_CLEANABLE.
        mEtMailName.setType(MultiEditText.InputType.TYPE_NORMAL_DROP_CLEANABLE);
        mEtMailName.setHint(StringResolver.getString("電子郵件地址"));
        // The field is emptied, so the screen never opens filled in from an earlier visit, and the
        // drop-down list is refreshed.
        mEtMailName.setText("");
        mEtMailName.refreshDropDownList();

        // 密码编辑框
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(36));
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_ET_MAIL_NAME);
        mRelativeParams.addRule(RelativeLayout.ALIGN_LEFT, ID_ET_MAIL_NAME);
        mRelativeParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_ET_MAIL_NAME);
        mRelativeParams.topMargin = dpToPx(8);
        mLayoutMain.addView(mEtMailPassword, mRelativeParams);
        mEtMailPassword.setType(MultiEditText.InputType.TYPE_PASSWORD_CHANGEABLE);
        mEtMailPassword.setText("");

        // 用户协议
        initProtocolContent();
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_ET_MAIL_PASSWORD);
        mRelativeParams.addRule(RelativeLayout.ALIGN_LEFT, ID_ET_MAIL_PASSWORD);
        mRelativeParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_ET_MAIL_PASSWORD);
        mRelativeParams.topMargin = dpToPx(8);
        mLayoutMain.addView(mTvProtocol, mRelativeParams);

        // 用户协议选项框
        mRelativeParams = new RelativeLayout.LayoutParams(dpToPx(14), dpToPx(14));
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_ET_MAIL_PASSWORD);
        if ("ar".equals(LanguageHelper.getCurrentLanguage())) {
            mRelativeParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_ET_MAIL_PASSWORD);
        } else {
            mRelativeParams.addRule(RelativeLayout.ALIGN_LEFT, ID_ET_MAIL_PASSWORD);
        }
        mRelativeParams.topMargin = dpToPx(8);
        mLayoutMain.addView(mCbCheckProtocol, mRelativeParams);

        // 确定按钮
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(36));
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_ET_MAIL_PASSWORD);
        mRelativeParams.addRule(RelativeLayout.ALIGN_LEFT, ID_ET_MAIL_PASSWORD);
        mRelativeParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_ET_MAIL_PASSWORD);
        // The 46 dp gap below the password field leaves space for the protocol row, which sits 8
        // dp below that field.
        mRelativeParams.topMargin = dpToPx(46);
        mLayoutMain.addView(mBtnConfirm, mRelativeParams);
        mBtnConfirm.setText(StringResolver.getString("進入遊戲"));


        // 分割线
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_BTN_CONFIRM);
        mRelativeParams.topMargin = dpToPx(10);
        mLayoutMain.addView(mDivLine, mRelativeParams);
        // The divider carries no caption on this screen, while the main screen gives it one.
        mDivLine.setText("");

        // 注册按钮
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_VIEW_DIV_LINE);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mRelativeParams.topMargin = dpToPx(6);
        mLayoutMain.addView(mBtnRegister, mRelativeParams);
        // 忘记密码
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_VIEW_DIV_LINE);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRelativeParams.topMargin = dpToPx(8);
        mLayoutMain.addView(mTvForgetPwd, mRelativeParams);
    }

    /**
     * Lays out the registration screen. The email, code, password and confirm fields and the
     * protocol row all go inside the 144 dp scroll area. The register button is added to
     * mLayoutMain below that area, so it does not scroll out of view.
     */
    @Override
    public void showRegisterViewReal() {
        mCurrentViewType = ViewType.EMAIL_REGISTER;
        clearAllViews();
        mFrameParams = new FrameLayout.LayoutParams(dpToPx(312), dpToPx(250));
        parentLayout.setLayoutParams(mFrameParams);

        // 主布局
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        parentLayout.addView(mLayoutMain, mRelativeParams);

        // 返回按钮
        mRelativeParams = new RelativeLayout.LayoutParams(dpToPx(12), dpToPx(28));
        mRelativeParams.topMargin = dpToPx(12);
        mLayoutMain.addView(mIvBack, mRelativeParams);

        // 标题文字
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mRelativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mRelativeParams.topMargin = dpToPx(16);
        mLayoutMain.addView(mTvTitle, mRelativeParams);
        mTvTitle.setText(StringResolver.getString("註冊新帳號"));

        // 滚动区域
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(144));
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_TV_TITLE);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRelativeParams.topMargin = dpToPx(12);
        mLayoutMain.addView(mSvContent, mRelativeParams);

        // ScrollView子布局
        mLinearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSvContent.addView(mRlContent, mLinearParams);

        // 邮箱名编辑框
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(36));
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRlContent.addView(mEtMailName, mRelativeParams);
        // This screen uses TYPE_NORMAL_CLEANABLE, where the login screen uses
        // TYPE_NORMAL_DROP_CLEANABLE on the same field.
        mEtMailName.setType(MultiEditText.InputType.TYPE_NORMAL_CLEANABLE);
        mEtMailName.setHint(StringResolver.getString("電子郵件"));
        mEtMailName.setText("");

        // 验证码编辑框
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(36));
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_ET_MAIL_NAME);
        mRelativeParams.addRule(RelativeLayout.ALIGN_LEFT, ID_ET_MAIL_NAME);
        mRelativeParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_ET_MAIL_NAME);
        mRelativeParams.topMargin = dpToPx(8);
        // Only the code text is cleared. mCanGetVerifyCode and the countdown are left as they are,
        // so a timer started on an earlier visit keeps running and keeps the fetch label locked.
        mEtVerifyCode.setText("");
        mRlContent.addView(mEtVerifyCode, mRelativeParams);

        // 密码编辑框
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(36));
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_ET_MAIL_VERIFY_CODE);
        mRelativeParams.addRule(RelativeLayout.ALIGN_LEFT, ID_ET_MAIL_VERIFY_CODE);
        mRelativeParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_ET_MAIL_VERIFY_CODE);
        mRelativeParams.topMargin = dpToPx(8);
        mRlContent.addView(mEtMailPassword, mRelativeParams);
        // The password field is TYPE_NORMAL here, unlike the login screen's
        // TYPE_PASSWORD_CHANGEABLE. Because the field is shared, each screen sets the type it
        // needs.
        mEtMailPassword.setType(MultiEditText.InputType.TYPE_NORMAL);
        mEtMailPassword.setText("");

        // 确认密码编辑框
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(36));
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_ET_MAIL_PASSWORD);
        mRelativeParams.addRule(RelativeLayout.ALIGN_LEFT, ID_ET_MAIL_PASSWORD);
        mRelativeParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_ET_MAIL_PASSWORD);
        mRelativeParams.topMargin = dpToPx(8);
        mEtMailPasswordConfirm.setText("");
        mRlContent.addView(mEtMailPasswordConfirm, mRelativeParams);

        // 用户协议
        initProtocolContent();
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_ET_MAIL_PASSWORD_CONFIRM);
        mRelativeParams.addRule(RelativeLayout.ALIGN_LEFT, ID_ET_MAIL_PASSWORD_CONFIRM);
        mRelativeParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_ET_MAIL_PASSWORD_CONFIRM);
        mRelativeParams.topMargin = dpToPx(12);
        mRlContent.addView(mTvProtocol, mRelativeParams);

        // 用户协议选项框
        mRelativeParams = new RelativeLayout.LayoutParams(dpToPx(14), dpToPx(14));
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_ET_MAIL_PASSWORD_CONFIRM);
        if ("ar".equals(LanguageHelper.getCurrentLanguage())) {
            mRelativeParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_ET_MAIL_PASSWORD_CONFIRM);
        } else {
            mRelativeParams.addRule(RelativeLayout.ALIGN_LEFT, ID_ET_MAIL_PASSWORD_CONFIRM);
        }
        mRelativeParams.topMargin = dpToPx(12);
        mRlContent.addView(mCbCheckProtocol, mRelativeParams);

        // 注册按钮
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(36));
        // Anchored below ID_SV_CONTENT, so the button sits in mLayoutMain under the scroll area.
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_SV_CONTENT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_LEFT, ID_ET_MAIL_PASSWORD_CONFIRM);
        mRelativeParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_ET_MAIL_PASSWORD_CONFIRM);
        mRelativeParams.topMargin = dpToPx(12);
        mLayoutMain.addView(mBtnConfirm, mRelativeParams);
        mBtnConfirm.setText(StringResolver.getString("註冊"));
    }

    /**
     * Lays out the register-and-bind form. It repeats showRegisterViewReal with the same title,
     * and differs only in its view type and the button label. Confirm still runs doEmailRegister,
     * while back goes to BaseLoginAdapterImpl.showBack instead of the email login screen.
     */
    @Override
    public void showBindRegViewReal() {
        mCurrentViewType = ViewType.EMAIL_BIND_REGISTER;
        clearAllViews();
        mFrameParams = new FrameLayout.LayoutParams(dpToPx(312), dpToPx(250));
        parentLayout.setLayoutParams(mFrameParams);

        // 主布局
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        parentLayout.addView(mLayoutMain, mRelativeParams);

        // 返回按钮
        mRelativeParams = new RelativeLayout.LayoutParams(dpToPx(12), dpToPx(28));
        mRelativeParams.topMargin = dpToPx(12);
        mLayoutMain.addView(mIvBack, mRelativeParams);

        // 标题文字
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mRelativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mRelativeParams.topMargin = dpToPx(16);
        mLayoutMain.addView(mTvTitle, mRelativeParams);
        mTvTitle.setText(StringResolver.getString("註冊新帳號"));

        // 滚动区域
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(144));
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_TV_TITLE);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRelativeParams.topMargin = dpToPx(12);
        mLayoutMain.addView(mSvContent, mRelativeParams);

        // ScrollView子布局
        mLinearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSvContent.addView(mRlContent, mLinearParams);

        // 邮箱名编辑框
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(36));
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRlContent.addView(mEtMailName, mRelativeParams);
        mEtMailName.setType(MultiEditText.InputType.TYPE_NORMAL_CLEANABLE);
        mEtMailName.setHint(StringResolver.getString("電子郵件"));
        mEtMailName.setText("");

        // 验证码编辑框
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(36));
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_ET_MAIL_NAME);
        mRelativeParams.addRule(RelativeLayout.ALIGN_LEFT, ID_ET_MAIL_NAME);
        mRelativeParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_ET_MAIL_NAME);
        mRelativeParams.topMargin = dpToPx(8);
        mEtVerifyCode.setText("");
        mRlContent.addView(mEtVerifyCode, mRelativeParams);

        // 密码编辑框
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(36));
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_ET_MAIL_VERIFY_CODE);
        mRelativeParams.addRule(RelativeLayout.ALIGN_LEFT, ID_ET_MAIL_VERIFY_CODE);
        mRelativeParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_ET_MAIL_VERIFY_CODE);
        mRelativeParams.topMargin = dpToPx(8);
        mRlContent.addView(mEtMailPassword, mRelativeParams);
        mEtMailPassword.setType(MultiEditText.InputType.TYPE_NORMAL);
        mEtMailPassword.setText("");

        // 确认密码编辑框
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(36));
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_ET_MAIL_PASSWORD);
        mRelativeParams.addRule(RelativeLayout.ALIGN_LEFT, ID_ET_MAIL_PASSWORD);
        mRelativeParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_ET_MAIL_PASSWORD);
        mRelativeParams.topMargin = dpToPx(8);
        mEtMailPasswordConfirm.setText("");
        mRlContent.addView(mEtMailPasswordConfirm, mRelativeParams);

        // 用户协议
        initProtocolContent();
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_ET_MAIL_PASSWORD_CONFIRM);
        mRelativeParams.addRule(RelativeLayout.ALIGN_LEFT, ID_ET_MAIL_PASSWORD_CONFIRM);
        mRelativeParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_ET_MAIL_PASSWORD_CONFIRM);
        mRelativeParams.topMargin = dpToPx(12);
        mRlContent.addView(mTvProtocol, mRelativeParams);

        // 用户协议选项框
        mRelativeParams = new RelativeLayout.LayoutParams(dpToPx(14), dpToPx(14));
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_ET_MAIL_PASSWORD_CONFIRM);
        if ("ar".equals(LanguageHelper.getCurrentLanguage())) {
            mRelativeParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_ET_MAIL_PASSWORD_CONFIRM);
        } else {
            mRelativeParams.addRule(RelativeLayout.ALIGN_LEFT, ID_ET_MAIL_PASSWORD_CONFIRM);
        }
        mRelativeParams.topMargin = dpToPx(12);
        mRlContent.addView(mCbCheckProtocol, mRelativeParams);

        // 确认按钮
        mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(36));
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_SV_CONTENT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_LEFT, ID_ET_MAIL_PASSWORD_CONFIRM);
        mRelativeParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_ET_MAIL_PASSWORD_CONFIRM);
        mRelativeParams.topMargin = dpToPx(12);
        mLayoutMain.addView(mBtnConfirm, mRelativeParams);
        mBtnConfirm.setText(StringResolver.getString("註冊並綁定"));
    }

    /**
     * Builds the protocol line from plain text and two clickable spans, one for the user agreement
     * and one for the privacy policy, and each reports its own LoginActions value to
     * mViewListener. The line opens with eight spaces that the checkbox covers. For Korean the
     * order is spaces, agreement, "and", policy, then the agree phrase. Otherwise it is spaces,
     * agree phrase, space, agreement, "and", policy.
     */
    private void initProtocolContent() {
        String agreeText = "        " + StringResolver.getString("我同意");
        SpannableString userProtocol = new SpannableString(StringResolver.getString("《用戶協議》"));
        userProtocol.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mViewListener.onClick(LoginActions.loginViewId(), LoginActions.userProtocolAction(), false, null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super runs first so the default link paint is set, and then the color and the
                // underline are overridden: the special text color is used and no underline is
                // drawn.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor(ColorConfig.sSpecialTextColor));
                ds.setUnderlineText(false);
            }
        }, 0, userProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String andText = StringResolver.getString("和");
        SpannableString privacyProtocol = new SpannableString(StringResolver.getString("《隱私政策》"));
        privacyProtocol.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mViewListener.onClick(LoginActions.loginViewId(), LoginActions.privacyPolicyAction(), false, null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor(ColorConfig.sSpecialTextColor));
                ds.setUnderlineText(false);
            }
        }, 0, privacyProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what passes taps on to a ClickableSpan; without it the spans are
        // drawn but never fire. The transparent highlight hides the tint a tapped span would
        // otherwise get.
        mTvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        mTvProtocol.setHighlightColor(Color.TRANSPARENT); // 设置点击后的颜色为透明
        // Korean moves the agree phrase to the end of the sentence, after the policy span, instead
        // of putting it before the agreement.
        if ("ko".equals(LanguageHelper.getCurrentLanguage())) {
            mTvProtocol.setText("        ");
            mTvProtocol.append(userProtocol);
            mTvProtocol.append(" " + andText + " ");
            mTvProtocol.append(privacyProtocol);
            mTvProtocol.append(StringResolver.getString("我同意"));

        } else {
            mTvProtocol.setText(agreeText + " ");
            mTvProtocol.append(userProtocol);
            mTvProtocol.append(" " + andText + " ");
            mTvProtocol.append(privacyProtocol);
        }
    }

    /**
     * Returns true only when every check for the current screen passes. On the first failure it
     * shows a centered toast, moves focus for most checks and returns false. Each field is trimmed
     * before checking, so "  abc123 " counts as six characters.
     */
    private boolean checkValid() {

        if (Ut.isStringEmpty(mEtMailName.getInputText().trim())) {
            Ut.toastCenterRoundRectMsg(mContext, StringResolver.getString("請輸入用戶名或郵箱"));
            return false;
        }

        // Login needs a non-empty password of 6 to 32 characters. The email is only checked for
        // being non-empty, so a plain user name also passes.
        if (mCurrentViewType == ViewType.EMAIL_LOGIN) {
            if (Ut.isStringEmpty(mEtMailPassword.getInputText().trim())) {
                Ut.toastCenterRoundRectMsg(mContext, StringResolver.getString("請輸入密碼"));
                mEtMailPassword.requestFocus();
                return false;
            }
            if (!checkPsw(mEtMailPassword.getInputText().trim())) {
                Ut.toastCenterRoundRectMsg(mContext, StringResolver.getString("請輸入6-32位密碼"));
                mEtMailPassword.requestFocus();
                return false;
            }
        } else if (mCurrentViewType == ViewType.EMAIL_REGISTER || mCurrentViewType == ViewType.EMAIL_BIND_REGISTER) {
            // Both registration screens also need the email to pass Ut.isEmail, a non-empty code,
            // and a confirm password that is non-empty and 6 to 32 characters long.
            if (!Ut.isEmail(mEtMailName.getInputText().trim())) {
                Ut.toastCenterRoundRectMsg(mContext, StringResolver.getString("輸入郵箱地址錯誤，請重新輸入"));
                return false;
            }
            if (Ut.isStringEmpty(mEtVerifyCode.getInputText().trim())) {
                Ut.toastCenterRoundRectMsg(mContext, StringResolver.getString("請輸入郵箱驗證碼"));
                mEtVerifyCode.requestFocus();
                return false;
            }
            if (Ut.isStringEmpty(mEtMailPassword.getInputText().trim())) {
                Ut.toastCenterRoundRectMsg(mContext, StringResolver.getString("請輸入密碼"));
                mEtMailPassword.requestFocus();
                return false;
            }
            if (!checkPsw(mEtMailPassword.getInputText().trim())) {
                Ut.toastCenterRoundRectMsg(mContext, StringResolver.getString("請輸入6-32位密碼"));
                mEtMailPassword.requestFocus();
                return false;
            }

            if (Ut.isStringEmpty(mEtMailPasswordConfirm.getInputText().trim())) {
                Ut.toastCenterRoundRectMsg(mContext, StringResolver.getString("請輸入確認密碼"));
                mEtMailPasswordConfirm.requestFocus();
                return false;
            }
            if (!checkPsw(mEtMailPasswordConfirm.getInputText().trim())) {
                Ut.toastCenterRoundRectMsg(mContext, StringResolver.getString("請輸入6-32位確認密碼"));
                mEtMailPasswordConfirm.requestFocus();
                return false;
            }
        }
        // MAIN and any other type fall through with only the email check.
        return true;
    }

    /**
     * The length check is inclusive: "abc12" (5) fails, "abc123" (6) passes, and 33 characters
     * fail. length() counts UTF-16 units, so a character outside the Basic Multilingual Plane
     * counts as two.
     */
    private boolean checkPsw(final String password) {
        if (password.length() >= 6 && password.length() <= 32) {
            return true;
        }
        return false;
    }

    /**
     * Asks BaseLoginAdapterImpl to send a REGISTER_EMAIL code to the trimmed email, passing on the
     * verification values (four empty strings when no check was needed). On success the countdown
     * starts. On failure the error text is shown, the label is restored and the lock is released.
     */
    private void sendEmailVerify(final String id, final String success, final String key, final String verifyType) {
        boolean sent = BaseLoginAdapterImpl.getInstance().sendEmailVerify(mContext, mEtMailName.getInputText().trim(), id, success, key,
                verifyType, EmailVerifyType.REGISTER_EMAIL, new EmailVerifyCallback() {
            @Override
            public void onSuccess(String result) {
                Ut.toastCenterRoundRectMsg(mContext, StringResolver.getString("驗證碼已發送"));
                // The countdown starts only after the server confirms. mCanGetVerifyCode is
                // already false from the tap, and onFinish sets it back to true.
                mVerifyCodeTimer.start();
            }

            @Override
            public void onFailed(String error) {
                Ut.toastCenterRoundRectMsg(mContext, error);
                showViewVerifyCodeAvailable();
                mCanGetVerifyCode = true;
            }
        });

        // The fetch button stays locked only when the send request was accepted. A rejected
        // request puts the "fetch" label back right away and unlocks the button.
        if (sent) {
            mCanGetVerifyCode = false;
        } else {
            showViewVerifyCodeAvailable();
            mCanGetVerifyCode = true;
        }
    }

    /**
     * Label shown while a check or send is in flight, in the secondary text color. Taps are
     * ignored during this time because of mCanGetVerifyCode, not because of this text.
     */
    private void showViewVerifyCodeSending() {
        mEtVerifyCode.setExpandText(StringResolver.getString("發送中..."));
        mEtVerifyCode.setExpandTextColor(Color.parseColor(ColorConfig.sSecondaryTextColor));
    }

    /**
     * Restores the fetch label in the special text color. Every caller releases mCanGetVerifyCode
     * next to it, since the label alone does not unlock anything.
     */
    private void showViewVerifyCodeAvailable() {
        mEtVerifyCode.setExpandText(StringResolver.getString("取得"));
        mEtVerifyCode.setExpandTextColor(Color.parseColor(ColorConfig.sSpecialTextColor));
    }

    /**
     * Runs for 60300 ms with one tick per second, so the label starts at "60s" and counts down
     * before onFinish. One instance is created per view and started by each successful send.
     */
    private final CountDownTimer mVerifyCodeTimer = new CountDownTimer(60300, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates. For example, 59300 ms shows "59s" and 1700 ms shows "1s".
            mEtVerifyCode.setExpandText(millisUntilFinished / 1000 + "s");
        }

        // After a successful send this is the only place that makes the code fetchable again.
        @Override
        public void onFinish() {
            showViewVerifyCodeAvailable();
            mCanGetVerifyCode = true;
        }
    };

    /**
     * 清除密码输入框中的内容
     */
    @Override
    public void clearPassword() {
        // Empties only the shared password field, which the login and register screens both use.
        // It does nothing before initView has created the field.
        if (mEtMailPassword != null) {
            mEtMailPassword.setText("");
        }
    }

    /**
     * Holds one saved-account row in the email drop-down: a 36 dp row with the user name on the
     * left and a delete icon on the right. AccountAdapter.getView binds user, and both click
     * handlers read it.
     */
    private class AccountItem {

        /**
         * The delete icon's id needs to be unique only inside its own row, because that row layout
         * is the container that resolves the LEFT_OF rule below.
         */
        private static final int ID_IV_CLEAN = 10000;

        final RelativeLayout layoutItem;

        TextView tvName;

        ImageView ivClean;

        private RelativeLayout.LayoutParams mLayoutParams;

        LoginUser user = null;

        AccountItem(final Context context) {
            layoutItem = new RelativeLayout(context);
            // A tap fills the email field with the row's user name. If a password is stored, the
            // password field gets PSW_MASK rather than the password itself and mIsAutoLogin is
            // set. If none is stored, the field is cleared and the flag is dropped.
            layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(user != null){
                        mEtMailName.setText(user.userName);

                        if(!Ut.isStringEmpty(user.password)){
                            mEtMailPassword.setText(PSW_MASK);
                            // The flag is set after both setText calls, so it stays true even if
                            // those calls run the text watchers, which clear it.
                            mIsAutoLogin = true;
                        }else{
                            mEtMailPassword.setText("");
                            mIsAutoLogin = false;
                        }
                    }
                    // The drop-down closes on every row tap, including a row with no user bound.
                    mEtMailName.dismissDropDown();
                }
            });

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(36));
            layoutItem.setLayoutParams(params);

            ivClean = new ImageView(context);
            ivClean.setId(ID_IV_CLEAN);
            ivClean.setImageDrawable(DrawableLoader.getDrawable("btn_clean.png"));
            ivClean.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no user bound there is nothing to delete. The context is cast to
                    // Activity for the dialog, so rows must be built with an Activity context, or
                    // the cast throws ClassCastException.
                    if (user == null) {
                        return;
                    }
                    // On confirm, the deletion goes to mViewListener with the user under the
                    // "deleteUser" key. The cancel button is given no handler.
                    DialogHelper.createDialog(DialogHelper.DialogType.TYPE_ONE, (Activity) context, StringResolver.getString("提示"), StringResolver.getString("確定刪除用戶") + user.userName + "?", StringResolver.getString("確定"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mViewListener != null) {
                                SsjjHaiWaiParams params = new SsjjHaiWaiParams();
                                params.addObj("deleteUser", user);
                                mViewListener.onClick(LoginActions.loginViewId(), LoginActions.deleteUserAction(), false, params);
                            }

                            // The list is refreshed even when mViewListener is null and nothing
                            // was deleted.
                            mEtMailName.refreshDropDownList();
                        }
                    }, StringResolver.getString("取消"), null).show();
                }
            });
            // The delete icon is 16 x 16 dp, pinned to the right edge 12 dp in, and centered
            // vertically.
            mLayoutParams = new RelativeLayout.LayoutParams(dpToPx(16), dpToPx(16));
            mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mLayoutParams.rightMargin = dpToPx(12);
            layoutItem.addView(ivClean, mLayoutParams);

            tvName = new TextView(context);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(12));
            tvName.setTextColor(Color.parseColor(ColorConfig.sPrimaryTextColor));
            tvName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // The name view is declared 16 dp wide, but ALIGN_PARENT_LEFT and LEFT_OF fix both of
            // its edges. RelativeLayout then measures it to span from the 12 dp left margin to the
            // delete icon, and the top and bottom rules stretch it to the row height.
            mLayoutParams = new RelativeLayout.LayoutParams(dpToPx(16), dpToPx(16));
            mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mLayoutParams.addRule(RelativeLayout.LEFT_OF, ID_IV_CLEAN);
            mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mLayoutParams.leftMargin = dpToPx(12);
            layoutItem.addView(tvName, mLayoutParams);
        }

    }

    /**
     * 可清除帐号列表
     */
    private class AccountAdapter extends MultiEditText.DropDownAdapter {

        /**
         * The constructor receives the starting list. mList is inherited from DropDownAdapter and
         * is replaced on each notifyDataSetChanged.
         */
        public AccountAdapter(List<LoginUser> userList) {
            super(userList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AccountItem item;
            View view;
            if (convertView == null) {
                item = new AccountItem(WmzfLoginView.this.getContext());
                view = item.layoutItem;
                view.setTag(item);
            } else {
                item = (AccountItem) convertView.getTag();
                view = convertView;
            }
            // A recycled row keeps the user of the row it last showed, so the field is reset
            // first. For a null entry the field stays null: tapping that row only closes the
            // drop-down, and its delete icon does nothing.
            item.user = null;
            if (mList != null && position < mList.size()) {
                LoginUser user = mList.get(position);
                if (user != null) {
                    item.user = user;
                    item.tvName.setText(user.userName);
                }
            }
            return view;
        }

        /**
         * Reloads mList from BaseLoginAdapterImpl before notifying, so every refresh shows the
         * stored email users as they are at that moment rather than the list given to the
         * constructor.
         */
        @Override
        public void notifyDataSetChanged() {
            mList = BaseLoginAdapterImpl.getInstance().getEmailUserList();
            super.notifyDataSetChanged();
        }
    }
}
