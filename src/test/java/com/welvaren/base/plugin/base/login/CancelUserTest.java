/*
 * Robolectric tests of the account-cancellation card that cancelUser opens, driven through the
 * dialog helpers of LoginTestBase. The first two tests cover the card class configured in
 * WelvarenLocalConfig.sCancelUserVerifyViewClass and the card shown when that field is null. They
 * check the empty-input toasts, the rejection of a wrong code or password, and that a successful
 * cancel removes the signed-in user and the saved email entry. The last two check the fixed card
 * width and that the close icon leaves the account in place.
 */
package com.welvaren.base.plugin.base.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaren.base.plugin.base.init.config.WelvarenLocalConfig;
import com.welvaren.base.plugin.base.login.view.cancel.ui.BaseCancelUserVerifyView;
import com.welvaren.base.plugin.base.utils.DimenUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CancelUserTest extends LoginTestBase {

    /**
     * Clears mResult before the call, so awaitResult waits for this card's callback and not one
     * left over from register or a guest login. idle then lets the dialog show.
     */
    private void openCard() {
        mResult = null;
        mAdapter.cancelUser(mActivity, mListener);
        idle();
    }

    @Test
    public void wmzfCardCancelsTheAccountWithEmailCodeAndPassword() {
        register("eve@example.com", "secret1");
        openCard();
        find(TextView.class, String.format(t("帳號：%s"), "eve@example.com"));
        click(t("確認"));
        awaitToast(t("請輸入郵箱驗證碼"));
        type(t("驗證碼"), "1");
        click(t("確認"));
        awaitToast(t("請輸入密碼"));

        // The code is fetched only after both empty-field toasts, so the countdown label reads 60s
        // right after sending.
        String code = fetchCode("eve@example.com");
        find(TextView.class, "60s");
        // Appending a digit makes the code wrong. The card must then clear the code field and
        // leave the listener uncalled.
        type(t("驗證碼"), code + "0");
        type(t("密碼"), "secret1");
        click(t("確認"));
        awaitToast(t("驗證碼錯誤"));
        assertEquals("", textOf(t("驗證碼")));
        assertNull(mResult);

        type(t("驗證碼"), code);
        type(t("密碼"), "secret1");
        click(t("確認"));
        assertEquals(0, awaitResult());
        assertNull(mAdapter.getUserInfo());
        assertTrue(mAdapter.getEmailUserList().isEmpty());
        // A successful cancel closes the dialog as well as reporting state 0.
        assertNull(root());

        // no user any more: nothing opens
        openCard();
        assertNotEquals(0, awaitResult());
        assertNull(root());

        openPanel();
        click(t("郵件"));
        emailLogin("eve@example.com", "secret1");
        awaitToast(t("帳號不存在"));
    }

    @Test
    public void defaultCardAsksForThePasswordOnly() {
        // With the class cleared, cancelUser builds a card without a code field, as the null
        // lookup of the verification field confirms.
        WelvarenLocalConfig.sCancelUserVerifyViewClass = null;
        register("fay@example.com", "secret1");
        openCard();
        assertNull(find(root(), EditText.class, t("驗證碼")));
        click(t("確認"));
        awaitToast(t("請輸入密碼"));
        type(t("密碼"), "wrong12");
        click(t("確認"));
        awaitToast(t("密碼錯誤"));
        type(t("密碼"), "secret1");
        click(t("確認"));
        assertEquals(0, awaitResult());
        assertNull(mAdapter.getUserInfo());
    }

    @Test
    public void bothCardsKeepTheir260dpWidthInAWideWindow() {
        openPanel();
        tick();
        click(t("遊客"));
        awaitResult();
        // Runs once with the configured card class and once with null, covering both cards in one
        // test.
        for (String viewClass : new String[]{WelvarenLocalConfig.sCancelUserVerifyViewClass, null}) {
            WelvarenLocalConfig.sCancelUserVerifyViewClass = viewClass;
            openCard();
            // Proves the window is wider than 260dp, so the exact width below comes from the card
            // and not from the window.
            assertTrue(mActivity.getWindow().getDecorView().getWidth() > DimenUtil.dip2px(mActivity, 260));
            assertEquals(DimenUtil.dip2px(mActivity, 260), find(BaseCancelUserVerifyView.class, null).getWidth());
        }
    }

    @Test
    public void closeIconKeepsTheAccount() {
        openPanel();
        tick();
        click(t("遊客"));
        awaitResult();
        openCard();
        // The first ImageView in the card's tree is its close icon; closing reports a non-zero
        // state and keeps the guest signed in.
        find(ImageView.class, null).performClick();
        assertNotEquals(0, awaitResult());
        assertNull(root());
        assertNotNull(mAdapter.getUserInfo());
    }
}
