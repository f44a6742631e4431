/*
 * Rounded input field: a single-line EditText followed by an optional text action, a clear icon,
 * an account drop-down icon and a password eye icon, all created once in that order. setType
 * decides which extras show and whether input is masked, and every text change reruns onTextEdited
 * so the clear icon follows the content. The drop-down lists a DropDownAdapter's login users in a
 * PopupWindow that is built on first open and sized to the field's current width. Replacing the
 * adapter discards the popup.
 */
package com.welvaren.base.plugin.base.utils.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvaren.base.plugin.base.init.config.ColorConfig;
import com.welvaren.base.plugin.base.init.resource.DrawableLoader;
import com.welvaren.base.plugin.base.login.data.model.LoginUser;
import com.welvaren.base.plugin.base.utils.DimenUtil;
import com.welvaren.base.plugin.base.utils.ViewStyler;

import java.util.List;

/**
 * 输入框：EditText + 右侧可选按钮（取得文字 / 清除 / 下拉帐号 / 显示隐藏密码）
 */
public class MultiEditText extends LinearLayout {

    /**
     * TYPE_NORMAL_TEXT shows the text action, TYPE_NORMAL_CLEANABLE the clear icon,
     * TYPE_NORMAL_DROP_CLEANABLE the clear and drop-down icons, and TYPE_PASSWORD_CHANGEABLE the
     * eye icon.
     */
    public enum InputType {
        TYPE_NORMAL, TYPE_NORMAL_TEXT, TYPE_NORMAL_CLEANABLE, TYPE_NORMAL_DROP_CLEANABLE, TYPE_PASSWORD_CHANGEABLE
    }

    private final EditText mEditText;
    private final TextView mTvExpand;
    private final ImageView mIvClean;
    private final ImageView mIvDropDown;
    private final ImageView mIvPwdToggle;

    /**
     * Current type, read by onTextEdited to decide whether the clear icon may show.
     */
    private InputType mType;
    /**
     * Whether input is in clear text; each click on the eye icon flips it.
     */
    private boolean mPwdVisible;
    /**
     * When set, it runs in place of the clear icon's default of emptying the field.
     */
    private View.OnClickListener mCleanListener;
    private DropDownAdapter mAdapter;
    /**
     * Created on the first showDropDown and reused until setDropDownBoxListAdapter drops it.
     */
    private PopupWindow mPopup;

    public MultiEditText(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ViewStyler.setRoundBackground(this, ColorConfig.sInputBgColor, DimenUtil.dip2px(context, 4));

        // 输入框
        mEditText = new EditText(context);
        // Without its own background the EditText lets the container's rounded background show
        // through.
        mEditText.setBackground(null);
        mEditText.setSingleLine(true);
        mEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mEditText.setPadding(DimenUtil.dip2px(context, 10), 0, DimenUtil.dip2px(context, 4), 0);
        // Pixel size from 12 dp, so system font scaling does not apply.
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.dip2px(context, 12));
        mEditText.setTextColor(Color.parseColor(ColorConfig.sPrimaryTextColor));
        mEditText.setHintTextColor(Color.parseColor(ColorConfig.sInputHintColor));
        mEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit, including setText and clearing, reruns onTextEdited, so the clear
                // icon appears and hides with the content.
                onTextEdited();
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Width 0 with weight 1 gives the input all the width that the visible extras leave.
        addView(mEditText, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        // 右侧文字（如"取得"）
        mTvExpand = new TextView(context);
        mTvExpand.setContentDescription("expand");
        mTvExpand.setGravity(Gravity.CENTER);
        mTvExpand.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.dip2px(context, 12));
        mTvExpand.setPadding(DimenUtil.dip2px(context, 8), 0, DimenUtil.dip2px(context, 10), 0);
        addView(mTvExpand, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 清除按钮
        mIvClean = createIconButton(context, "btn_clean.png", "clean");
        // A custom clean listener replaces the default, so the field is emptied only if that
        // listener does it.
        mIvClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCleanListener != null) {
                    mCleanListener.onClick(v);
                } else {
                    mEditText.setText("");
                }
            }
        });

        // 下拉帐号按钮
        mIvDropDown = createIconButton(context, "icon_drop_down.png", "drop_down");
        mIvDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon toggles: a click while the popup is open closes it instead of reopening
                // it.
                if (mPopup != null && mPopup.isShowing()) {
                    dismissDropDown();
                } else {
                    showDropDown();
                }
            }
        });

        // 显示/隐藏密码按钮
        mIvPwdToggle = createIconButton(context, "icon_pwd_hide.png", "pwd_toggle");
        mIvPwdToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordVisible(!mPwdVisible);
            }
        });

        // Must come after all extras exist, because setType changes the visibility of each one.
        setType(InputType.TYPE_NORMAL);
    }

    /**
     * Each call appends to this layout, so the call order in the constructor fixes the icons'
     * left-to-right order; each icon is 16 dp square with a 10 dp right margin.
     */
    private ImageView createIconButton(Context context, String image, String description) {
        ImageView iv = new ImageView(context);
        iv.setImageDrawable(DrawableLoader.getDrawable(image));
        iv.setContentDescription(description);
        int size = DimenUtil.dip2px(context, 16);
        LayoutParams params = new LayoutParams(size, size);
        params.rightMargin = DimenUtil.dip2px(context, 10);
        addView(iv, params);
        return iv;
    }

    public void setType(InputType type) {
        mType = type;
        // Any open popup is closed first, since the drop-down icon may be about to hide.
        dismissDropDown();
        mTvExpand.setVisibility(type == InputType.TYPE_NORMAL_TEXT ? VISIBLE : GONE);
        mIvDropDown.setVisibility(type == InputType.TYPE_NORMAL_DROP_CLEANABLE ? VISIBLE : GONE);
        mIvPwdToggle.setVisibility(type == InputType.TYPE_PASSWORD_CHANGEABLE ? VISIBLE : GONE);
        // 密码类默认隐藏，其余明文
        setPasswordVisible(type != InputType.TYPE_NORMAL && type != InputType.TYPE_PASSWORD_CHANGEABLE);
        // Rerun because whether the clear icon may show depends on the new mType.
        onTextEdited();
    }

    private void setPasswordVisible(boolean visible) {
        mPwdVisible = visible;
        // HideReturnsTransformationMethod shows the text plainly; PasswordTransformationMethod
        // masks each character.
        mEditText.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        // The eye icon shows the current state: open when visible, closed when masked.
        mIvPwdToggle.setImageDrawable(DrawableLoader.getDrawable(visible ? "icon_pwd_show.png" : "icon_pwd_hide.png"));
        // Puts the cursor back at the end of the text after the mask changes.
        mEditText.setSelection(mEditText.length());
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    public void setText(String text) {
        mEditText.setText(text);
        // The cursor goes to the end, so further typing continues after the set text.
        mEditText.setSelection(mEditText.length());
    }

    public String getInputText() {
        // Never returns null; a null Editable yields an empty string.
        return mEditText.getText() == null ? "" : mEditText.getText().toString();
    }

    public void addTextChangedListener(TextWatcher watcher) {
        // Watchers added here run alongside the internal one that updates the clear icon.
        mEditText.addTextChangedListener(watcher);
    }

    // 有内容时才显示清除按钮
    public void onTextEdited() {
        // Only the two cleanable types qualify; for example, TYPE_NORMAL_DROP_CLEANABLE with text
        // "a" shows the icon, while the same type with empty text, or TYPE_NORMAL with text, hides
        // it.
        boolean cleanable = mType == InputType.TYPE_NORMAL_CLEANABLE || mType == InputType.TYPE_NORMAL_DROP_CLEANABLE;
        mIvClean.setVisibility(cleanable && getInputText().length() > 0 ? VISIBLE : GONE);
    }

    public void setExpandText(String text) {
        mTvExpand.setText(text);
    }

    public void setExpandText(String text, View.OnClickListener listener) {
        mTvExpand.setText(text);
        // The listener goes on the text action; the one-argument setExpandText keeps any listener
        // set earlier.
        mTvExpand.setOnClickListener(listener);
    }

    /**
     * Takes a color int, unlike the hex strings the other setters in these components take.
     */
    public void setExpandTextColor(int color) {
        mTvExpand.setTextColor(color);
    }

    public void setCleanBtnClickListener(View.OnClickListener listener) {
        mCleanListener = listener;
    }

    public void setDropDownBoxListAdapter(DropDownAdapter adapter) {
        // The old popup's ListView is bound to the previous adapter, so it is closed and dropped,
        // and the next showDropDown builds one for the new adapter.
        dismissDropDown();
        mPopup = null;
        mAdapter = adapter;
    }

    public void refreshDropDownList() {
        if (mAdapter == null) {
            return;
        }
        // Call after changing the adapter's list; if the list is now empty, an open popup closes,
        // since there is nothing to pick.
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getCount() == 0) {
            dismissDropDown();
        }
    }

    public void dismissDropDown() {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    private void showDropDown() {
        // With no adapter or no rows, a click on the drop-down icon does nothing.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        if (mPopup == null) {
            ListView listView = new ListView(getContext());
            listView.setDivider(null);
            listView.setAdapter(mAdapter);
            ViewStyler.setRoundBackground(listView, ColorConfig.sInputBgColor, DimenUtil.dip2px(getContext(), 4));
            // Width comes from the field's current measured width; focusable true lets the popup
            // take touches and the back key.
            mPopup = new PopupWindow(listView, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background drawable is set together with outside touchability, so a touch outside
            // closes the popup.
            mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopup.setOutsideTouchable(true);
        }
        // The width is refreshed on every show, since the field may have been resized since the
        // popup was built.
        mPopup.setWidth(getWidth());
        // Anchored below this whole layout, so the list lines up with the rounded box and not just
        // the EditText.
        mPopup.showAsDropDown(this);
    }

    /**
     * 下拉帐号列表的适配器，getView 由使用方实现
     */
    public abstract static class DropDownAdapter extends BaseAdapter {
        /**
         * Login users behind the rows; a null list counts as zero rows.
         */
        protected List<LoginUser> mList;

        public DropDownAdapter(List<LoginUser> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Needs a non-null list and an in-range position; getCount keeps the ListView's
            // positions within range.
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's id is its position, so ids shift when rows move.
            return position;
        }
    }
}
