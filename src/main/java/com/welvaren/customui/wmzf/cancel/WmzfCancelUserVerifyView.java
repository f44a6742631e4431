/*
 * Shows an identity check before an account cancel request: the current user name, a
 * verification-code field with a send link, a password field and a confirm button, positioned with
 * RelativeLayout rules by view ID. Tapping the send link runs VerifyManager first. doSendEmail
 * then asks BaseLoginAdapterImpl to mail a code, and a countdown of about 60 seconds blocks
 * resending. mCanGetVerifyCode is the gate shared by the click handler, the verify and email
 * callbacks and the timer. Confirm checks both fields and hands them to the base class listener as
 * a parameter set, and close also goes to that listener.
 */
package com.welvaren.customui.wmzf.cancel;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaren.base.plugin.base.init.resource.StringResolver;
import com.welvaren.base.plugin.base.init.resource.DrawableLoader;
import com.welvaren.base.plugin.base.init.config.ColorConfig;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.base.plugin.base.login.verify.VerifyManager;
import com.welvaren.base.plugin.base.login.verify.email.EmailVerifyCallback;
import com.welvaren.base.plugin.base.login.verify.email.EmailVerifyType;
import com.welvaren.base.plugin.base.login.view.cancel.ui.BaseCancelUserVerifyView;
import com.welvaren.base.plugin.base.utils.DimenUtil;
import com.welvaren.base.plugin.base.utils.ViewStyler;
import com.welvaren.base.plugin.base.utils.ui.component.MultiEditText;
import com.welvaren.base.plugin.base.utils.ui.component.IconTextCardView;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.utils.Ut;

/**
 * 申请注销帐号前的身份验证视图：输入邮箱验证码与密码
 */
public class WmzfCancelUserVerifyView extends BaseCancelUserVerifyView {
    /**
     * The layout rules refer to sibling views by these numbers, so each must stay distinct within
     * this view.
     */
    private static final int ID_TV_TITLE = 10001;
    private static final int ID_TV_MAIL_NAME = 10002;
    private static final int ID_ET_VERIFY_CODE = 10003;
    private static final int ID_ET_MAIL_PASSWORD = 10004;

    /**
     * Both values are in dp: the panel is 260dp wide, and each input bar and the confirm button
     * are 36dp tall. They are converted to pixels by dip2px where used.
     */
    private static final int LAYOUT_WIDTH = 260;
    private static final int INPUT_BAR_HEIGHT = 36;

    /**
     * Reused for each child, but a new instance is created before every addView, so no two
     * children share one params object.
     */
    private RelativeLayout.LayoutParams mParams;

    private TextView mTvUserName;

    private MultiEditText mEtVerifyCode;
    private MultiEditText mEtMailPassword;

    /**
     * This turns false when a tap starts the verification. It turns true again when the
     * verification or the send fails, or when the countdown finishes.
     */
    private boolean mCanGetVerifyCode = true;
    /**
     * Runs 60300ms with 1s ticks. onTick shows whole seconds by integer division, so a first tick
     * at about 60300 left shows 60300/1000 = 60s, one at 59300 shows 59s, and so on down.
     */
    private final CountDownTimer mVerifyCodeTimer = new CountDownTimer(60300, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mEtVerifyCode.setExpandText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Puts back the send label and colour that each tick replaced with the seconds left.
            showViewVerifyCodeAvailable();

            mCanGetVerifyCode = true;
        }
    };

    public WmzfCancelUserVerifyView(final Context context) {
        super(context);

        //总容器布局参数
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DimenUtil.dip2px(context, LAYOUT_WIDTH), ViewGroup.LayoutParams.WRAP_CONTENT);
        // The panel sets its own width to 260dp and wraps its height. The confirm button's 16dp
        // bottom margin therefore decides where the panel ends.
        setLayoutParams(params);

        //设置背景
        ViewStyler.setRoundBackground(this, ColorConfig.sRegularBgColor, DimenUtil.dip2px(context, 10f));

        //标题
        TextView tvTitle = new TextView(context);
        tvTitle.setId(ID_TV_TITLE);
        tvTitle.setTextColor(Color.parseColor(ColorConfig.sPrimaryTextColor));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.dip2px(context, 12f));
        tvTitle.setText(StringResolver.getString("身份驗證"));
        ViewStyler.applyDefaultFont(tvTitle);

        mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mParams.topMargin = DimenUtil.dip2px(context, 16f);
        mParams.leftMargin = DimenUtil.dip2px(context, 22f);
        addView(tvTitle, mParams);

        //关闭按钮
        ImageView ivClose = new ImageView(context);
        ivClose.setImageDrawable(DrawableLoader.getDrawable("icon_close.png"));

        mParams = new RelativeLayout.LayoutParams(DimenUtil.dip2px(context, 12f), DimenUtil.dip2px(context, 12f));
        mParams.addRule(RelativeLayout.ALIGN_TOP, ID_TV_TITLE);
        mParams.addRule(RelativeLayout.ALIGN_BOTTOM, ID_TV_TITLE);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mParams.rightMargin = DimenUtil.dip2px(context, 12f);
        addView(ivClose, mParams);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mListener comes from the base class and may be unset, in which case close does
                // nothing.
                if (mListener != null) {
                    mListener.onClose();
                }
            }
        });

        //帐号名
        mTvUserName = new TextView(context);
        mTvUserName.setId(ID_TV_MAIL_NAME);
        mTvUserName.setTextColor(Color.parseColor(ColorConfig.sPrimaryTextColor));
        mTvUserName.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.dip2px(context, 11f));
        // The user name is read once, at construction, from the login adapter's current user info,
        // and is not refreshed later.
        mTvUserName.setText(String.format(StringResolver.getString("帳號：%s"), BaseLoginAdapterImpl.getInstance().getUserInfo().userName));

        mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mParams.addRule(RelativeLayout.BELOW, ID_TV_TITLE);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mParams.topMargin = DimenUtil.dip2px(context, 14f);
        mParams.leftMargin = DimenUtil.dip2px(context, 22f);
        mParams.rightMargin = DimenUtil.dip2px(context, 22f);
        addView(mTvUserName, mParams);

        //验证码
        mEtVerifyCode = new MultiEditText(context);
        mEtVerifyCode.setId(ID_ET_VERIFY_CODE);
        mEtVerifyCode.setType(MultiEditText.InputType.TYPE_NORMAL_TEXT);
        mEtVerifyCode.setHint(StringResolver.getString("驗證碼"));
        mEtVerifyCode.setExpandTextColor(Color.parseColor(ColorConfig.sSpecialTextColor));

        // The tail text of the verify-code field doubles as the send link. Its label switches
        // between send, sending and seconds left, driven by the two showView helpers and the
        // timer.
        mEtVerifyCode.setExpandText(StringResolver.getString("取得"), new OnClickListener() {
            @Override
            public void onClick(View view) {

                // While a check, a send or the countdown is in progress the flag is false, so taps
                // fall through and do nothing.
                if (mCanGetVerifyCode) {
                    showViewVerifyCodeSending();
                    // Cleared before startVerify, so a second tap during the check is ignored.
                    mCanGetVerifyCode = false;
                    VerifyManager.getInstance().startVerify(context, BaseLoginAdapterImpl.getInstance().getUserInfo().userName, new VerifyManager.VerifyCallback() {
                        @Override
                        public void onVerifySuc(String verifyType, String key, String id, String success, String extra, String validate) {
                            // A passed check forwards its id, success and key to the email
                            // request, along with the verify type.
                            doSendEmail(context, id, success, key, verifyType);
                        }

                        @Override
                        public void onLoadErr(String msg) {
                            Ut.toastMsg(context, StringResolver.getString("驗證碼加載錯誤，請您稍後重試"));
                            showViewVerifyCodeAvailable();
                            mCanGetVerifyCode = true;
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

                        @Override
                        public void onNoVerify(String verifyType) {
                            // When no check is required, the email request goes out with empty id,
                            // success and key strings.
                            doSendEmail(context, "", "", "", verifyType);
                        }
                    });
                }
            }
        });

        // The input bars span the panel less 22dp on each side. The password field and the button
        // copy these edges through ALIGN_LEFT and ALIGN_RIGHT instead of repeating the margins.
        mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtil.dip2px(context, INPUT_BAR_HEIGHT));
        mParams.addRule(RelativeLayout.BELOW, ID_TV_MAIL_NAME);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mParams.topMargin = DimenUtil.dip2px(context, 12f);
        mParams.leftMargin = DimenUtil.dip2px(context, 22f);
        mParams.rightMargin = DimenUtil.dip2px(context, 22f);
        addView(mEtVerifyCode, mParams);

        //密码
        mEtMailPassword = new MultiEditText(context);
        mEtMailPassword.setId(ID_ET_MAIL_PASSWORD);
        mEtMailPassword.setType(MultiEditText.InputType.TYPE_NORMAL);
        mEtMailPassword.setHint(StringResolver.getString("密碼"));

        mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtil.dip2px(context, INPUT_BAR_HEIGHT));
        mParams.addRule(RelativeLayout.BELOW, ID_ET_VERIFY_CODE);
        mParams.addRule(RelativeLayout.ALIGN_LEFT, ID_ET_VERIFY_CODE);
        mParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_ET_VERIFY_CODE);
        mParams.topMargin = DimenUtil.dip2px(context, 8f);
        addView(mEtMailPassword, mParams);

        //确定按钮
        IconTextCardView confirmView = new IconTextCardView(context);
        confirmView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.dip2px(context, 12f));
        // Both margins are 0 and the gravity is CENTER, so the text sits in the middle of the
        // button. No icon drawable is set on this button.
        confirmView.setIconLeftMargin(0);
        confirmView.setTextLeftMargin(0);
        confirmView.setContentGravity(Gravity.CENTER);
        confirmView.applyDefaultFont();
        confirmView.setTextColor(Color.parseColor(ColorConfig.sPrimaryBtnTextColor));
        // This is the three-argument overload: a horizontal gradient from the main to the sub
        // button colour, with a 16dp corner radius.
        confirmView.setGradientBackground(ColorConfig.sPrimaryBtnMainBgColor, ColorConfig.sPrimaryBtnSubBgColor,
                DimenUtil.dip2px(context, 16f));
        confirmView.setText(StringResolver.getString("確認"));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so input made only of spaces counts as empty.
                String strVerifyCode = mEtVerifyCode.getInputText().trim();
                String strPassword = mEtMailPassword.getInputText().trim();

                // The verification code is checked first, so with both fields empty only the code
                // prompt is shown.
                if (Ut.isStringEmpty(strVerifyCode)) {
                    Ut.toastCenterRoundRectMsg(context, StringResolver.getString("請輸入郵箱驗證碼"));
                    return;
                }

                if (Ut.isStringEmpty(strPassword)) {
                    Ut.toastCenterRoundRectMsg(context, StringResolver.getString("請輸入密碼"));
                    return;
                }

                // Without a listener, input that passes the checks is not submitted. The values
                // are read and trimmed again, giving the same strings that were checked above.
                if (mListener != null) {
                    SsjjHaiWaiParams params = new SsjjHaiWaiParams();
                    params.add("password", mEtMailPassword.getInputText().trim());
                    params.add("verifyCode", mEtVerifyCode.getInputText().trim());
                    mListener.onSubmit(params);
                }
            }
        });

        mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtil.dip2px(context, INPUT_BAR_HEIGHT));
        mParams.addRule(RelativeLayout.BELOW, ID_ET_MAIL_PASSWORD);
        mParams.addRule(RelativeLayout.ALIGN_LEFT, ID_ET_MAIL_PASSWORD);
        mParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_ET_MAIL_PASSWORD);
        mParams.topMargin = DimenUtil.dip2px(context, 12f);
        mParams.bottomMargin = DimenUtil.dip2px(context, 16f);
        addView(confirmView, mParams);
    }

    /**
     * sendEmailVerify returns whether the request went out. Only then does the flag stay cleared,
     * so a second tap cannot send again before the result arrives.
     */
    public void doSendEmail(Context context, String id, String success, String key, String verifyType) {
        //发送邮件验证码
        if (BaseLoginAdapterImpl.getInstance().sendEmailVerify(context, BaseLoginAdapterImpl.getInstance().getUserInfo().userName, id, success, key, verifyType, EmailVerifyType.CANCEL_USER, new EmailVerifyCallback() {
            @Override
            public void onSuccess(String msg) {
                Ut.toastCenterRoundRectMsg(context, StringResolver.getString("驗證碼已發送"));
                // The countdown starts only once the mail is reported sent. Its first tick
                // replaces the sending label with the seconds left.
                mVerifyCodeTimer.start();
            }

            @Override
            public void onFailed(String msg) {
                // On failure the toast shows the message from the callback as it is, not a local
                // string.
                Ut.toastCenterRoundRectMsg(context, msg);

                showViewVerifyCodeAvailable();

                mCanGetVerifyCode = true;
            }
        })) {
            //请求已发出，结果返回前不可再次获取
            mCanGetVerifyCode = false;
        } else {
            //请求未发出，恢复显示取得
            showViewVerifyCodeAvailable();
            mCanGetVerifyCode = true;
        }
    }

    private void showViewVerifyCodeSending() {
        // Shown from the tap until the email result arrives, using the secondary text colour.
        mEtVerifyCode.setExpandText(StringResolver.getString("發送中..."));
        mEtVerifyCode.setExpandTextColor(Color.parseColor(ColorConfig.sSecondaryTextColor));
    }

    private void showViewVerifyCodeAvailable() {
        // Restores the same label and colour the constructor set at first.
        mEtVerifyCode.setExpandText(StringResolver.getString("取得"));
        mEtVerifyCode.setExpandTextColor(Color.parseColor(ColorConfig.sSpecialTextColor));
    }

    public void clear() {
        if (mEtVerifyCode != null) {
            // Only the verification code text is emptied. The password, the countdown and
            // mCanGetVerifyCode are left as they are.
            mEtVerifyCode.setText("");
        }
    }
}
