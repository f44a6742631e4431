/*
 * Builds and runs the forgot-password card: a back icon, a title, email, verify-code, new-password
 * and confirm-password fields, and a confirm button, chained in a RelativeLayout. initView creates
 * and styles the views once, and showForgetPwdView later places them and blanks their text, so
 * initView must run first. The code field's "取得" label starts a VerifyManager check, then
 * sendEmailVerify asks the adapter to mail a code and starts a countdown. mCanGetVerifyCode blocks
 * repeat taps while that runs. The confirm button runs checkValid and sends the trimmed fields as
 * params to mViewListener.
 */
package com.welvaren.customui.wmzf.forgetpwd;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaren.base.plugin.base.init.config.ColorConfig;
import com.welvaren.base.plugin.base.init.resource.DrawableLoader;
import com.welvaren.base.plugin.base.init.resource.StringResolver;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.base.plugin.base.login.ui.action.ActionIds;
import com.welvaren.base.plugin.base.login.verify.VerifyManager;
import com.welvaren.base.plugin.base.login.verify.email.EmailVerifyCallback;
import com.welvaren.base.plugin.base.login.verify.email.EmailVerifyType;
import com.welvaren.base.plugin.base.login.view.page.base.BaseForgetPwdView;
import com.welvaren.base.plugin.base.utils.ViewStyler;
import com.welvaren.base.plugin.base.utils.ui.component.IconTextCardView;
import com.welvaren.base.plugin.base.utils.ui.component.MultiEditText;
import com.welvaren.customui.wmzf.utils.CustomComponentManager;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.utils.Ut;

/**
 * 自定义界面：忘记密码界面视图
 */
public class WmzfForgetPwdView extends BaseForgetPwdView {

    private ImageView mIvBack;

    private TextView mTvTitle;
    private MultiEditText mEtMailName;
    private MultiEditText mEtMailPassword;
    private MultiEditText mEtMailPasswordConfirm;
    private MultiEditText mEtVerifyCode;
    private IconTextCardView mBtnConfirm;

    /**
     * id
     */
    private static final int ID_TV_TITLE = 30001;
    /**
     * These ids are the anchors of the BELOW and ALIGN rules in showForgetPwdView; each must stay
     * distinct and be set with setId in initView before layout.
     */
    private static final int ID_ET_MAIL_NAME = 30002;
    private static final int ID_ET_MAIL_PASSWORD = 30003;
    private static final int ID_ET_MAIL_VERIFY_CODE = 30004;
    private static final int ID_ET_MAIL_PASSWORD_CONFIRM = 30005;

    /**
     * Gates the "取得" tap. It is set false when a tap starts the verification. It becomes true
     * again when the countdown ends or the verification or the send fails.
     */
    private boolean mCanGetVerifyCode = true;

    /**
     * Runs 60300 ms with a 1000 ms tick; the first tick reports about 60300 ms, which shows "60s"
     * rather than "59s".
     */
    private final CountDownTimer mVerifyCodeTimer = new CountDownTimer(60300, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: 45999 ms shows "45s".
            mEtVerifyCode.setExpandText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // The label is restored and the flag cleared only when the whole countdown has run
            // out.
            showViewVerifyCodeAvailable();
            mCanGetVerifyCode = true;
        }
    };

    public WmzfForgetPwdView(Context context) {
        super(context);
    }

    @Override
    protected void showForgetPwdView() {
        // Clearing comes before the addView calls below, which reuse the same view objects built
        // in initView on every call.
        clearAllViews();

        // The card is 312dp wide and its height follows its children; 12dp bottom padding sits
        // under the button.
        mFrameParams = new FrameLayout.LayoutParams(
                dpToPx(312),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        parentLayout.setLayoutParams(mFrameParams);
        parentLayout.setPadding(0, 0, 0, dpToPx(12));

        // Back icon is 12×12dp, set 16dp in from the top-left corner.
        mRelativeParams = new RelativeLayout.LayoutParams(dpToPx(12), dpToPx(12));
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        mRelativeParams.topMargin = dpToPx(16);
        mRelativeParams.leftMargin = dpToPx(16);
        parentLayout.addView(mIvBack, mRelativeParams);

        mRelativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mRelativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mRelativeParams.topMargin = dpToPx(16);
        parentLayout.addView(mTvTitle, mRelativeParams);

        // The email field spans the card minus 24dp on each side. Each later field aligns its left
        // and right to the field above it, so all share this width.
        mRelativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(36));
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_TV_TITLE);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mRelativeParams.topMargin = dpToPx(12);
        mRelativeParams.leftMargin = dpToPx(24);
        mRelativeParams.rightMargin = dpToPx(24);
        parentLayout.addView(mEtMailName, mRelativeParams);
        // Clearing the text each time the page is shown means an earlier visit leaves no input
        // behind.
        mEtMailName.setText("");

        mRelativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(36));
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_ET_MAIL_NAME);
        mRelativeParams.addRule(RelativeLayout.ALIGN_LEFT, ID_ET_MAIL_NAME);
        mRelativeParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_ET_MAIL_NAME);
        mRelativeParams.topMargin = dpToPx(8);
        parentLayout.addView(mEtVerifyCode, mRelativeParams);
        mEtVerifyCode.setText("");

        mRelativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(36));
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_ET_MAIL_VERIFY_CODE);
        mRelativeParams.addRule(RelativeLayout.ALIGN_LEFT, ID_ET_MAIL_VERIFY_CODE);
        mRelativeParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_ET_MAIL_VERIFY_CODE);
        mRelativeParams.topMargin = dpToPx(8);
        parentLayout.addView(mEtMailPassword, mRelativeParams);
        mEtMailPassword.setType(MultiEditText.InputType.TYPE_NORMAL);
        mEtMailPassword.setText("");

        mRelativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(36));
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_ET_MAIL_PASSWORD);
        mRelativeParams.addRule(RelativeLayout.ALIGN_LEFT, ID_ET_MAIL_PASSWORD);
        mRelativeParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_ET_MAIL_PASSWORD);
        mRelativeParams.topMargin = dpToPx(8);
        parentLayout.addView(mEtMailPasswordConfirm, mRelativeParams);
        mEtMailPasswordConfirm.setText("");

        // The confirm button sits 12dp below the confirm field and keeps the same side alignment.
        mRelativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(36));
        mRelativeParams.addRule(RelativeLayout.BELOW, ID_ET_MAIL_PASSWORD_CONFIRM);
        mRelativeParams.addRule(RelativeLayout.ALIGN_LEFT, ID_ET_MAIL_PASSWORD_CONFIRM);
        mRelativeParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_ET_MAIL_PASSWORD_CONFIRM);
        mRelativeParams.topMargin = dpToPx(12);
        mRelativeParams.bottomMargin = dpToPx(4);
        parentLayout.addView(mBtnConfirm, mRelativeParams);
    }

    /**
     * This page has no repeat view, so nothing is added here.
     */
    @Override
    protected void showForgetPwdRepeatView() {

    }

    @Override
    public void initView(final Context context) {
        ViewStyler.setRoundBackground(parentLayout, ColorConfig.sRegularBgColor, dpToPx(10));

        mIvBack = new ImageView(context);
        mIvBack.setImageDrawable(DrawableLoader.getDrawable("icon_return.png"));
        // The back icon shares mOnClickListener with the confirm button; the listener tells them
        // apart by identity.
        mIvBack.setOnClickListener(mOnClickListener);

        mTvTitle = new TextView(context);
        mTvTitle.setId(ID_TV_TITLE);
        mTvTitle.setText(StringResolver.getString("找回密碼"));
        // dpToPx already gives pixels, so the size is set in COMPLEX_UNIT_PX to avoid scaling it a
        // second time.
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(14));
        mTvTitle.setTextColor(Color.parseColor(ColorConfig.sPrimaryTextColor));
        ViewStyler.applyDefaultFont(mTvTitle);

        mEtMailName = new MultiEditText(context);
        mEtMailName.setId(ID_ET_MAIL_NAME);
        // 电子邮箱輸入框：普通輸入類型、可清空
        mEtMailName.setType(MultiEditText.InputType.TYPE_NORMAL_CLEANABLE);
        mEtMailName.setHint(StringResolver.getString("電子郵件"));

        mEtVerifyCode = new MultiEditText(context);
        mEtVerifyCode.setId(ID_ET_MAIL_VERIFY_CODE);
        // 验证码輸入框：普通文本輸入類型、拓展按钮
        mEtVerifyCode.setType(MultiEditText.InputType.TYPE_NORMAL_TEXT);
        mEtVerifyCode.setHint(StringResolver.getString("驗證碼"));
        // 拓展区域颜色
        mEtVerifyCode.setExpandTextColor(Color.parseColor(ColorConfig.sSpecialTextColor));
        // 拓展区域文本
        mEtVerifyCode.setExpandText(StringResolver.getString("取得"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a check, a send or a countdown is in progress.
                if (mCanGetVerifyCode) {
                    //  展示发送中界面
                    showViewVerifyCodeSending();
                    // The flag is cleared before startVerify, so a second tap during the check
                    // does nothing.
                    mCanGetVerifyCode = false;
                    VerifyManager.getInstance().startVerify(
                            context,
                            mEtMailName.getInputText().trim(),
                            new VerifyManager.VerifyCallback() {
                                // 加载验证码出错
                                @Override
                                public void onLoadErr(String msg) {
                                    // On a load error the label and the flag are reset, so the
                                    // user can tap "取得" again.
                                    Ut.toastMsg(context,
                                            StringResolver.getString("驗證碼加載錯誤，請您稍後重試"));
                                    // 恢复显示重新获取验证码
                                    showViewVerifyCodeAvailable();
                                    mCanGetVerifyCode = true;
                                }

                                // 验证成功
                                @Override
                                public void onVerifySuc(String verifyType, String key,
                                                        String id, String success,
                                                        String extra, String validate) {
                                    // The values are reordered to sendEmailVerify's order (id,
                                    // success, key, verifyType); extra and validate are not passed
                                    // on.
                                    sendEmailVerify(context, id, success, key, verifyType);
                                }

                                //  验证失败
                                @Override
                                public void onVerifyFail(String verifyType, String msg, String errorCode) {
                                    // A failed check resets the label and the flag, the same way a
                                    // load error does.
                                    Ut.toastMsg(context,
                                            StringResolver.getString("驗證錯誤，請您稍後重試"));
                                    // 恢复显示重新获取验证码
                                    showViewVerifyCodeAvailable();
                                    mCanGetVerifyCode = true;
                                }

                                // 取消验证
                                @Override
                                public void onVerifyCancel(String extra) {
                                    // Cancelling also toasts an error and frees the "取得" tap.
                                    Ut.toastMsg(context,
                                            StringResolver.getString("驗證錯誤"));
                                    // 恢复显示重新获取验证码
                                    showViewVerifyCodeAvailable();
                                    mCanGetVerifyCode = true;
                                }

                                //  无需验证
                                @Override
                                public void onNoVerify(String verifyType) {
                                    // No check was required, so the first three values are empty
                                    // and verifyType goes in the last position.
                                    sendEmailVerify(context, "", "", "", verifyType);
                                }
                            }
                    );
                }
            }
        });

        mEtMailPassword = new MultiEditText(context);
        mEtMailPassword.setId(ID_ET_MAIL_PASSWORD);
        // 密码輸入框：普通輸入類型
        mEtMailPassword.setType(MultiEditText.InputType.TYPE_NORMAL);
        mEtMailPassword.setHint(StringResolver.getString("密碼"));

        mEtMailPasswordConfirm = new MultiEditText(context);
        mEtMailPasswordConfirm.setId(ID_ET_MAIL_PASSWORD_CONFIRM);
        // 确认密码輸入框：普通輸入類型
        mEtMailPasswordConfirm.setType(MultiEditText.InputType.TYPE_NORMAL);
        mEtMailPasswordConfirm.setHint(StringResolver.getString("確認密碼"));

        // Unlike the fields, the button comes from CustomComponentManager and is then given its
        // font, text color and gradient here.
        mBtnConfirm = CustomComponentManager.createCenterTextButton(context);
        mBtnConfirm.applyDefaultFont();
        mBtnConfirm.setTextColor(Color.parseColor(ColorConfig.sPrimaryBtnTextColor));
        mBtnConfirm.setGradientBackground(
                ColorConfig.sPrimaryThemeColor,
                ColorConfig.sSecondaryThemeColor,
                dpToPx(16));
        // The same listener as the back icon; the click branches on which view was tapped.
        mBtnConfirm.setOnClickListener(mOnClickListener);
        mBtnConfirm.setText(StringResolver.getString("確認"));

    }

    /**
     * 点击事件监听
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Without a listener both buttons do nothing.
            if (mViewListener == null) {
                return;
            }

            if (v == mIvBack) {
                mViewListener.onClick(ActionIds.categoryId(), ActionIds.backId(),
                        false, null);

            } else if (v == mBtnConfirm) {
                // 提交前校验
                if (!checkValid()) {
                    return;
                }

                SsjjHaiWaiParams params = new SsjjHaiWaiParams();
                // loginType carries the inherited mType through addObj, while the four text fields
                // go in as trimmed strings through add.
                params.addObj("loginType", mType);
                params.add("userName", mEtMailName.getInputText().trim());
                params.add("userPassword", mEtMailPassword.getInputText().trim());
                params.add("userConfirmPassword", mEtMailPasswordConfirm.getInputText().trim());
                params.add("verifyCode", mEtVerifyCode.getInputText().trim());

                // The presenter reads the four text values back by these same keys.
                mViewListener.onClick(ActionIds.categoryId(), ActionIds.confirmId(),
                        false, params);
            }
        }
    };

    /**
     * 检查邮箱提交是否准确
     */
    private boolean checkValid() {
        String accountName;
        String psw;
        String confirmPsw;
        String verifyCode;

        // The checks run in order: account, code, password, confirm password. The first failure
        // toasts and returns false. The later fields also take focus; the account field does not.
        accountName = mEtMailName.getInputText().trim();
        if (Ut.isStringEmpty(accountName)) {
            Ut.toastCenterRoundRectMsg(mContext,
                    StringResolver.getString("請輸入用戶名或郵箱"));
            return false;
        }

        verifyCode = mEtVerifyCode.getInputText().trim();
        if (Ut.isStringEmpty(verifyCode)) {
            Ut.toastCenterRoundRectMsg(mContext,
                    StringResolver.getString("請輸入郵箱驗證碼"));
            mEtVerifyCode.requestFocus();
            return false;
        }

        psw = mEtMailPassword.getInputText().trim();
        if (Ut.isStringEmpty(psw)) {
            Ut.toastCenterRoundRectMsg(mContext,
                    StringResolver.getString("請輸入密碼"));
            mEtMailPassword.requestFocus();
            return false;
        } else if (!checkPsw(psw)) {
            Ut.toastCenterRoundRectMsg(mContext,
                    StringResolver.getString("請輸入6-32位密碼"));
            mEtMailPassword.requestFocus();
            return false;
        }

        confirmPsw = mEtMailPasswordConfirm.getInputText().trim();
        if (Ut.isStringEmpty(confirmPsw)) {
            Ut.toastCenterRoundRectMsg(mContext,
                    StringResolver.getString("請輸入確認密碼"));
            mEtMailPasswordConfirm.requestFocus();
            return false;
        } else if (!checkPsw(confirmPsw)) {
            Ut.toastCenterRoundRectMsg(mContext,
                    StringResolver.getString("請輸入6-32位確認密碼"));
            mEtMailPasswordConfirm.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * 检查密码是否是6到32内字符串
     */
    private boolean checkPsw(String psw) {
        // Both bounds are inclusive and the input is already trimmed: " abcde " trims to 5 chars
        // and fails, while 32 chars pass and 33 fail.
        return psw.length() >= 6 && psw.length() <= 32;
    }

    /**
     * 发送邮箱验证码
     */
    private void sendEmailVerify(Context context, String id, String success,
                                 String key, String verifyType) {
        // True means the send was accepted, and the tap stays blocked until the countdown ends or
        // onFailed runs. False restores the label and the flag at once.
        if (BaseLoginAdapterImpl.getInstance().sendEmailVerify(context,
                mEtMailName.getInputText().trim(), id, success, key, verifyType,
                EmailVerifyType.FIND_PASSWORD,
                new EmailVerifyCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        Ut.toastCenterRoundRectMsg(mContext,
                                StringResolver.getString("驗證碼已發送"));
                        if (mVerifyCodeTimer != null) {
                            // Starting the timer replaces the "發送中..." label with the seconds
                            // countdown from onTick.
                            mVerifyCodeTimer.start();
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        Ut.toastCenterRoundRectMsg(mContext, msg);
                        // 恢复显示重新获取验证码
                        showViewVerifyCodeAvailable();
                        // A failed send resets the label and the flag straight away, without
                        // waiting for a countdown.
                        mCanGetVerifyCode = true;
                    }
                }
        )) {
            // The tap stays blocked until onSuccess's countdown ends or onFailed resets it.
            mCanGetVerifyCode = false;
        } else {
            // 恢复显示重新获取验证码
            showViewVerifyCodeAvailable();
            mCanGetVerifyCode = true;
        }
    }

    /**
     * 显示验证码发送中...的界面
     */
    private void showViewVerifyCodeSending() {
        // The sending label uses the secondary text color; showViewVerifyCodeAvailable switches
        // back to the special color used by "取得".
        mEtVerifyCode.setExpandText(StringResolver.getString("發送中..."));
        mEtVerifyCode.setExpandTextColor(Color.parseColor(ColorConfig.sSecondaryTextColor));
    }

    /**
     * 显示可重新获取验证码界面
     */
    private void showViewVerifyCodeAvailable() {
        // Both the text and its color are set, so each of the four reset paths restores the first
        // look of the label.
        mEtVerifyCode.setExpandText(StringResolver.getString("取得"));
        mEtVerifyCode.setExpandTextColor(Color.parseColor(ColorConfig.sSpecialTextColor));
    }
}
