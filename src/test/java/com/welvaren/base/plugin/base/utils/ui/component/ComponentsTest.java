/*
 * Robolectric tests of the custom pieces the login screens are built from. They cover card buttons
 * from CustomComponentManager, MultiEditText in several input types, the DivLineView title,
 * dialogs from DialogHelper, and StringResolver's fallbacks. Each test gets a fresh Activity with
 * the login adapter initialised, builds the component directly, and lays it out through
 * setContentView when sizes or popups matter. Subviews are found by type plus content description
 * or text, and sizes are compared in pixels converted from dp.
 */
package com.welvaren.base.plugin.base.utils.ui.component;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.welvaren.base.plugin.base.utils.ui.component.MultiEditText.InputType.TYPE_NORMAL;
import static com.welvaren.base.plugin.base.utils.ui.component.MultiEditText.InputType.TYPE_NORMAL_CLEANABLE;
import static com.welvaren.base.plugin.base.utils.ui.component.MultiEditText.InputType.TYPE_NORMAL_DROP_CLEANABLE;
import static com.welvaren.base.plugin.base.utils.ui.component.MultiEditText.InputType.TYPE_PASSWORD_CHANGEABLE;
import static com.welvaren.customui.wmzf.utils.CustomComponentManager.createCenterIconTextButton;
import static com.welvaren.customui.wmzf.utils.CustomComponentManager.createCenterTextButton;
import static com.welvaren.customui.wmzf.utils.CustomComponentManager.createLeftIconTextButton;
import static com.welvaren.customui.wmzf.utils.CustomComponentManager.setThirdLoginBtnInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvaren.base.plugin.base.init.resource.StringResolver;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.base.plugin.base.login.data.model.LoginUser;
import com.welvaren.base.plugin.base.utils.DimenUtil;
import com.welvaren.base.plugin.base.utils.dialog.DialogHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi") // px/dp mix-ups show at density 2
public class ComponentsTest {
    private Activity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter is initialised with the Activity, as LoginTestBase does, before any
        // component is created.
        BaseLoginAdapterImpl.getInstance().init(mActivity);
    }

    // first T whose content description or text is key (any T if key is null)
    private static <T extends View> T find(View v, Class<T> type, String key) {
        // String.valueOf turns a null description into "null", so a null key is handled first.
        // Unlike LoginTestBase.find, an EditText matches on its text here, not its hint.
        boolean match = key == null || key.equals(String.valueOf(v.getContentDescription()))
                || v instanceof TextView && key.equals(((TextView) v).getText().toString());
        if (type.isInstance(v) && match) {
            return type.cast(v);
        }
        // The loop condition ends at once for leaf views, so only groups are searched, depth-first
        // in child order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void layOut(View v, int height) {
        // A height of -1 is MATCH_PARENT; the width always fills the parent.
        mActivity.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        idle();
    }

    private static void idle() {
        // Runs queued main-looper tasks so layout passes and posted work finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int dp(int v) {
        return DimenUtil.dip2px(mActivity, v);
    }

    private static boolean hidden(EditText in) {
        // A field counts as masked exactly when its transformation method is a
        // PasswordTransformationMethod.
        return in.getTransformationMethod() instanceof PasswordTransformationMethod;
    }

    @Test
    public void cardButtons() {
        // Index 0 and index 3 both use the left-icon layout, so the fourth button can carry the
        // bind flag on the same layout.
        IconTextCardView[] btns = {createLeftIconTextButton(mActivity), createCenterTextButton(mActivity),
                createCenterIconTextButton(mActivity), createLeftIconTextButton(mActivity)};
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < btns.length; i++) {
            // The flag is true only for index 3, which switches that button to its bind label.
            setThirdLoginBtnInfo(mActivity, btns[i], "google", i == 3);
            // Each button is 270dp by 36dp, stacked in a vertical column.
            root.addView(btns[i], new LinearLayout.LayoutParams(dp(270), dp(36)));
        }
        layOut(root, -1);
        for (int i = 0; i < btns.length; i++) {
            IconTextCardView b = btns[i];
            TextView text = find(b, TextView.class, null);
            ImageView icon = find(b, ImageView.class, null);
            // rowWidth is the width of the icon's parent row. The icon must have width, sit left
            // of the text, and the text must end inside the row.
            int rowWidth = ((View) icon.getParent()).getWidth();
            assertEquals(i == 3 ? "Bind Google" : "Google", text.getText().toString());
            assertNotNull(icon.getDrawable());
            assertTrue(icon.getWidth() > 0 && icon.getRight() <= text.getLeft() && text.getRight() <= rowWidth);
            // Left-icon buttons put the icon at a fixed offset; the other two centre icon and text
            // together.
            if (i == 0 || i == 3) {
                assertEquals(dp(32), icon.getRight()); // 16dp margin + 16dp icon
            } else {
                // The left and right gaps may differ by 1 px, to allow for rounding when the free
                // space is odd.
                assertEquals(icon.getLeft(), rowWidth - text.getRight(), 1); // content centred
            }
        }
    }

    @Test
    public void passwordToggle() {
        MultiEditText et = new MultiEditText(mActivity);
        et.setType(TYPE_PASSWORD_CHANGEABLE);
        et.setText("secret");
        EditText in = find(et, EditText.class, null);
        // The toggle is found by its content description and starts visible with the text masked.
        View toggle = find(et, View.class, "pwd_toggle");
        assertEquals(VISIBLE, toggle.getVisibility());
        assertTrue(hidden(in));
        toggle.performClick();
        assertFalse(hidden(in));
        // After revealing, the cursor sits at the end: 6 is the length of "secret".
        assertEquals(6, in.getSelectionEnd());
        toggle.performClick();
        assertTrue(hidden(in));

        // TYPE_NORMAL hides the toggle but leaves the masking as it was. TYPE_NORMAL_CLEANABLE
        // shows plain text.
        et.setType(TYPE_NORMAL);
        assertEquals(GONE, toggle.getVisibility());
        assertTrue(hidden(in));
        et.setType(TYPE_NORMAL_CLEANABLE);
        assertFalse(hidden(in));
    }

    @Test
    public void cleanButton() {
        MultiEditText et = new MultiEditText(mActivity);
        et.setType(TYPE_NORMAL_CLEANABLE);
        // The clean button is hidden while the field is empty and shows as soon as text is set.
        // Pressing it empties the field and hides it again.
        View clean = find(et, View.class, "clean");
        assertEquals(GONE, clean.getVisibility());
        find(et, EditText.class, null).setText("abc");
        assertEquals(VISIBLE, clean.getVisibility());
        clean.performClick();
        assertEquals("", et.getInputText());
        assertEquals(GONE, clean.getVisibility());

        // A one-element array lets the anonymous listener count clicks, because captured locals
        // must be effectively final.
        final int[] hits = {0};
        // A custom clean listener replaces the default clearing: the click is counted and the text
        // stays.
        et.setCleanBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hits[0]++;
            }
        });
        et.setText("abc");
        clean.performClick();
        assertEquals(1, hits[0]);
        assertEquals("abc", et.getInputText());
    }

    @Test
    public void dropDownRefresh() {
        List<LoginUser> users = new ArrayList<LoginUser>();
        for (String name : new String[]{"a@x.com", "b@x.com"}) {
            LoginUser u = new LoginUser();
            u.userName = name;
            users.add(u);
        }
        MultiEditText et = new MultiEditText(mActivity);
        // The adapter builds one plain TextView per entry of mList. The test later edits users and
        // expects refreshDropDownList to see those edits.
        et.setDropDownBoxListAdapter(new MultiEditText.DropDownAdapter(users) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = new TextView(parent.getContext());
                tv.setText(mList.get(position).userName);
                return tv;
            }
        });
        et.setType(TYPE_NORMAL_DROP_CLEANABLE);
        // The field is attached and laid out at 36dp before the arrow is clicked, so the popup can
        // open from a shown view.
        layOut(et, dp(36));
        View drop = find(et, View.class, "drop_down");
        drop.performClick();
        idle();
        PopupWindow popup = shadowOf(mActivity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        // Two child rows, one per user.
        assertEquals(2, list.getChildCount());
        assertNotNull(find(list, TextView.class, "b@x.com"));
        drop.performClick(); // the arrow toggles
        assertFalse(popup.isShowing());
        drop.performClick();
        // dismissDropDown closes the open popup from code, apart from the arrow.
        et.dismissDropDown();
        assertFalse(popup.isShowing());

        // With the popup open, refreshing after removing one user keeps it open. Refreshing after
        // removing the last user closes it, and the arrow then opens nothing.
        drop.performClick();
        users.remove(0);
        et.refreshDropDownList();
        assertTrue(popup.isShowing()); // still has an entry
        users.clear();
        et.refreshDropDownList();
        assertFalse(popup.isShowing());
        drop.performClick(); // nothing to show
        assertFalse(popup.isShowing());
    }

    @Test
    public void divLineAndDialog() {
        DivLineView div = new DivLineView(mActivity);
        TextView title = find(div, TextView.class, null);
        // Any non-empty title shows the title view; the empty string hides it.
        div.setText("或者");
        assertEquals(VISIBLE, title.getVisibility());
        assertEquals("或者", title.getText().toString());
        div.setText("");
        assertEquals(GONE, title.getVisibility());

        final int[] ok = {0};
        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok[0]++;
            }
        };
        // One dialog is shown per button. Only the OK press runs okListener, and both presses
        // close their dialog, so the count ends at 1.
        for (String button : new String[]{"OK", "Cancel"}) {
            // Cancel is given a null listener and must still close the dialog.
            Dialog dialog = DialogHelper.createDialog(DialogHelper.DialogType.TYPE_ONE, mActivity, "Notice",
                    "Delete?", "OK", okListener, "Cancel", null);
            dialog.show();
            assertTrue(dialog.isShowing());
            find(dialog.getWindow().getDecorView(), TextView.class, button).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(1, ok[0]);
    }

    @Test
    public void stringFallback() {
        // Under the test's default locale a known key returns its English text, and an unknown key
        // comes back unchanged.
        assertEquals("Confirm", StringResolver.getString("確認"));
        assertEquals("沒有這個鍵", StringResolver.getString("沒有這個鍵"));
        // The locale is restored in finally, so later tests run with the original default.
        Locale old = Locale.getDefault();
        try {
            // Under Korean the key itself comes back; under English the translation is used again.
            Locale.setDefault(Locale.KOREAN);
            assertEquals("確認", StringResolver.getString("確認"));
            Locale.setDefault(Locale.ENGLISH);
            assertEquals("Confirm", StringResolver.getString("確認"));
        } finally {
            Locale.setDefault(old);
        }
    }
}
