/*
 * Builds a fixed-width card that asks the signed-in user to enter a password again. It stacks a
 * title, a close icon at the top right, an account line, a password field and a confirm button in
 * a RelativeLayout. Every child is created and placed in the constructor, and siblings are
 * positioned against the numeric ids set on the title, account and password views. The close icon
 * calls the listener's onClose. Confirm checks that the trimmed password is not empty, shows a
 * centred toast if it is, and otherwise sends it under the key "password" to onSubmit; neither
 * click does anything until setCancelUserVerifyListener has supplied a listener.
 */
package com.welvaren.base.plugin.base.login.view.cancel.ui;

import android.content.Context;
import android.graphics.Color;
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
import com.welvaren.base.plugin.base.utils.DimenUtil;
import com.welvaren.base.plugin.base.utils.ViewStyler;
import com.welvaren.base.plugin.base.utils.ui.component.IconTextCardView;
import com.welvaren.base.plugin.base.utils.ui.component.MultiEditText;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.utils.Ut;

public class DefaultCancelUserVerifyView extends BaseCancelUserVerifyView {

    /**
     * A scratch field reused for each child: every addView gets a new instance, so after
     * construction it holds only the confirm button's params.
     */
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Filled once in the constructor from the current user info, so a later change of user name is
     * not shown here.
     */
    private TextView accountView;
    /**
     * Read by the confirm click handler, both for the empty check and for the submitted value.
     */
    private MultiEditText passwordInput;

    public DefaultCancelUserVerifyView(final Context context) {
        super(context);
        //設定自身的 LayoutParams
        ViewGroup.LayoutParams mainParams = new ViewGroup.LayoutParams(
                DimenUtil.dip2px(context, 260),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The card is 260dp wide, converted to pixels, and its height wraps the stacked children.
        setLayoutParams(mainParams);
        //設定背景
        ViewStyler.setRoundBackground(this, ColorConfig.sRegularBgColor, DimenUtil.dip2px(context, 10));
        //1.標題
        TextView titleTv = new TextView(context);
        // Id 10001 anchors the close icon's top and bottom edges and the account line's BELOW
        // rule; changing it means changing those rules too.
        titleTv.setId(10001);
        titleTv.setTextColor(Color.parseColor(ColorConfig.sPrimaryTextColor));
        // dip2px() returns pixels, so the unit is PX. A scaled unit would scale the size a second
        // time.
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.dip2px(context, 12));
        titleTv.setText(StringResolver.getString("身份驗證"));
        ViewStyler.applyDefaultFont(titleTv);
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.topMargin = DimenUtil.dip2px(context, 16);
        layoutParams.leftMargin = DimenUtil.dip2px(context, 22);
        addView(titleTv, layoutParams);
        //2.右上角點擊
        ImageView closeIv = new ImageView(context);
        closeIv.setImageDrawable(DrawableLoader.getDrawable("icon_close.png"));
        layoutParams = new RelativeLayout.LayoutParams(
                DimenUtil.dip2px(context, 12), DimenUtil.dip2px(context, 12));
        // Because both top and bottom are tied to the title, RelativeLayout sizes the icon's
        // height from the title's edges and not from the 12dp given above; the width stays 12dp.
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, 10001);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 10001);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.rightMargin = DimenUtil.dip2px(context, 12);
        addView(closeIv, layoutParams);
        // mListener is read when the click happens, so a listener set after construction still
        // receives onClose.
        closeIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClose();
                }
            }
        });
        //3.帳號
        accountView = new TextView(context);
        accountView.setId(10002);
        accountView.setTextColor(Color.parseColor(ColorConfig.sPrimaryTextColor));
        accountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.dip2px(context, 11));
        // The %s is filled with userName. getUserInfo() must return non-null at construction, or
        // this dereference throws.
        accountView.setText(String.format(StringResolver.getString("帳號：%s"), BaseLoginAdapterImpl.getInstance().getUserInfo().userName));
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Setting both left and right alignment stretches the text between the 22dp side margins,
        // so a long account name wraps instead of running off the card.
        layoutParams.addRule(RelativeLayout.BELOW, 10001);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.topMargin = DimenUtil.dip2px(context, 14);
        layoutParams.leftMargin = DimenUtil.dip2px(context, 22);
        layoutParams.rightMargin = DimenUtil.dip2px(context, 22);
        addView(accountView, layoutParams);
        //4.密碼
        passwordInput = new MultiEditText(context);
        // Id 10004 is the anchor the confirm button uses for its BELOW, ALIGN_LEFT and ALIGN_RIGHT
        // rules.
        passwordInput.setId(10004);
        passwordInput.setType(MultiEditText.InputType.TYPE_NORMAL);
        passwordInput.setHint(StringResolver.getString("密碼"));
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                DimenUtil.dip2px(context, 36));
        layoutParams.addRule(RelativeLayout.BELOW, 10002);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 10003);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 10003);
        layoutParams.topMargin = DimenUtil.dip2px(context, 8);
        layoutParams.leftMargin = DimenUtil.dip2px(context, 22);
        layoutParams.rightMargin = DimenUtil.dip2px(context, 22);
        addView(passwordInput, layoutParams);
        //5.確定按鈕
        IconTextCardView confirmBtn = new IconTextCardView(context);
        confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.dip2px(context, 12));
        confirmBtn.setIconLeftMargin(0);
        confirmBtn.setTextLeftMargin(0);
        confirmBtn.setContentGravity(Gravity.CENTER);
        confirmBtn.applyDefaultFont();
        confirmBtn.setTextColor(Color.parseColor(ColorConfig.sPrimaryBtnTextColor));
        confirmBtn.setGradientBackground(ColorConfig.sPrimaryBtnMainBgColor, ColorConfig.sPrimaryBtnSubBgColor, DimenUtil.dip2px(context, 16));
        confirmBtn.setText(StringResolver.getString("確認"));
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input made only of spaces, such as "   ", counts as empty:
                // the toast is shown and nothing is submitted.
                if (Ut.isStringEmpty(passwordInput.getInputText().trim())) {
                    Ut.toastCenterRoundRectMsg(context, StringResolver.getString("請輸入密碼"));
                    return;
                }
                if (mListener != null) {
                    SsjjHaiWaiParams params = new SsjjHaiWaiParams();
                    // The value is trimmed again here, so an entry of " abc " is submitted as
                    // "abc".
                    params.add("password", passwordInput.getInputText().trim());
                    mListener.onSubmit(params);
                }
            }
        });
        // The button takes the password field's left and right edges through 10004. Its 16dp
        // bottom margin is the space under the last child, which sets the bottom of the
        // wrap-content card.
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtil.dip2px(context, 36));
        layoutParams.addRule(RelativeLayout.BELOW, 10004);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 10004);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 10004);
        layoutParams.topMargin = DimenUtil.dip2px(context, 12);
        layoutParams.bottomMargin = DimenUtil.dip2px(context, 16);
        addView(confirmBtn, layoutParams);
    }

}
