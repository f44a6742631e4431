/*
 * Robolectric tests that drive the login dialog opened by login the way a player would. They tick
 * the agreement box, tap the guest, email and third-party ways, register, bind, reset a password
 * and walk back through screens. Each test starts from the state LoginTestBase sets up: a running
 * account server and no login ways. Third-party ways are added to LoginWayManager with StubSignIn
 * before the panel opens, so their buttons appear. Assertions read toasts, the listener's state
 * and params, the stored user and saved email list, and whether the dialog is still showing.
 */
package com.welvaren.base.plugin.base.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvaren.base.plugin.base.init.config.InitConfig;
import com.welvaren.base.plugin.base.init.config.WelvarenLocalConfig;
import com.welvaren.base.plugin.base.loginway.LoginWayManager;
import com.welvaren.base.plugin.base.loginway.data.model.LoginWay;
import com.welvaren.stub.AccountServer;
import com.welvaren.stub.StubSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends LoginTestBase {

    /**
     * Looks among the checkbox's siblings for the text holding the user-agreement title. The loop
     * has no bound and ends only by returning, so that row must contain such a text.
     */
    private TextView protocolText() {
        ViewGroup parent = (ViewGroup) find(CheckBox.class, null).getParent();
        for (int i = 0; ; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().contains(t("《用戶協議》"))) {
                return (TextView) child;
            }
        }
    }

    /**
     * Opens the saved-account drop-down of the email login screen and returns the row of its first entry.
     */
    private View firstSavedAccountRow() {
        // The arrow is found by its content description inside the email field's parent. The popup
        // it opens is read back as the latest PopupWindow Robolectric recorded for the
        // application.
        find((View) find(EditText.class, t("電子郵件地址")).getParent(), View.class, "drop_down").performClick();
        ListView list = find(shadowOf(mActivity.getApplication()).getLatestPopupWindow().getContentView(), ListView.class, null);
        // getView(0, null, list) builds a fresh row for the first saved account instead of reading
        // a laid-out child.
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void mainScreenShowsTheWaysAndEveryActionWaitsForTheAgreement() {
        // Registering one way before openPanel adds its button, so the agreement rule is also
        // tried on a third-party button.
        LoginWayManager.getInstance().addLoginWay(new LoginWay("google", new StubSignIn("google", "ann")));
        openPanel();
        find(TextView.class, t("登錄"));
        find(TextView.class, t("郵件"));
        assertTrue(protocolText().getText().toString().contains(t("《隱私政策》")));
        assertFalse(find(CheckBox.class, null).isChecked());
        // While the box is unticked, guest and third-party buttons only show the agreement toast.
        // The email button still opens its screen, and the listener stays uncalled.
        click(t("遊客"));
        awaitToast(t("請先閱讀用戶協議和隱私協議，並將其選中"));
        click("Google");
        awaitToast(t("請先閱讀用戶協議和隱私協議，並將其選中"));
        click(t("郵件"));
        find(TextView.class, t("遊客"));
        assertNull(mResult);

        // Ticking, closing with showBack and reopening shows that the tick is kept for the next
        // panel.
        tick();
        mAdapter.showBack();
        assertNull(root());
        openPanel();
        assertTrue(find(CheckBox.class, null).isChecked());
    }

    @Test
    public void guestLoginKeepsTheUidOfThisDevice() {
        openPanel();
        tick();
        click(t("遊客"));
        assertEquals(0, awaitResult());
        String uid = resultParam("uid");
        assertFalse(resultParam("token").isEmpty());
        assertEquals(uid, mAdapter.getUserInfo().uid);
        assertNull(root());

        // A second guest login on the same device must return the same uid as the first.
        openPanel();
        click(t("遊客"));
        assertEquals(0, awaitResult());
        assertEquals(uid, resultParam("uid"));
    }

    @Test
    public void eachRegisteredWaySignsInThroughItsProvider() {
        // codes[i] and names[i] pair a way's code with its button label. The loop below indexes
        // codes by uids.size(), which grows by one per login only while every uid is new; a
        // repeated uid would pair the next label with the wrong code and fail startsWith.
        String[] codes = {"google", "huawei", "twitter", "vk", "apple", "facebook"};
        String[] names = {"Google", "HUAWEI", "Twitter", "VK", "Apple", "Facebook"};
        for (String code : codes) {
            LoginWayManager.getInstance().addLoginWay(new LoginWay(code, new StubSignIn(code, "ann")));
        }
        Set<String> uids = new HashSet<String>();
        for (String name : names) {
            openPanel();
            tick();
            click(name);
            assertEquals(0, awaitResult());
            assertTrue(resultParam("userName").startsWith(codes[uids.size()]));
            uids.add(resultParam("uid"));
        }
        // Six distinct uids mean each provider got its own account.
        assertEquals(6, uids.size());
    }

    @Test
    public void emailLoginChecksItsInputAndOffersTheSavedAccount() {
        String uid = register("ann@example.com", "secret1");
        openPanel();
        click(t("郵件"));
        // The checks run in order: empty name, empty password, a 5-character password below the
        // 6-32 range, then a wrong password. Each shows its own toast.
        click(t("進入遊戲"));
        awaitToast(t("請輸入用戶名或郵箱"));
        emailLogin("ann@example.com", "");
        awaitToast(t("請輸入密碼"));
        emailLogin("ann@example.com", "12345");
        awaitToast(t("請輸入6-32位密碼"));
        emailLogin("ann@example.com", "wrong12");
        awaitToast(t("密碼錯誤"));
        // A rejected password is wiped from the field, and the listener is not called.
        assertEquals("", textOf(t("密碼")));
        assertNull(mResult);
        emailLogin("ann@example.com", "secret1");
        assertEquals(0, awaitResult());
        assertEquals(uid, resultParam("uid"));

        // picking the saved account fills the mask and logs in with the stored password
        openPanel();
        click(t("郵件"));
        firstSavedAccountRow().performClick();
        assertEquals("ann@example.com", textOf(t("電子郵件地址")));
        assertEquals("********", textOf(t("密碼")));
        click(t("進入遊戲"));
        assertEquals(0, awaitResult());
        assertEquals(uid, resultParam("uid"));

        // a typed password replaces the mask again
        openPanel();
        click(t("郵件"));
        firstSavedAccountRow().performClick();
        // Typing the same eight asterisks still counts as typed input, so they are sent as the
        // password and rejected.
        type(t("密碼"), "********");
        click(t("進入遊戲"));
        awaitToast(t("密碼錯誤"));

        // The row's ImageView removes the saved entry once the confirmation dialog's confirm
        // button is pressed, leaving the saved list empty.
        find(firstSavedAccountRow(), ImageView.class, null).performClick();
        click(t("確定"));
        assertTrue(mAdapter.getEmailUserList().isEmpty());
    }

    @Test
    public void registerSendsACodeCountsDownAndCreatesTheAccount() {
        openPanel();
        tick();
        click(t("郵件"));
        click(t("註冊新帳號"));
        // With an empty address the get-code button shows the verification-error toast; with a
        // malformed address it shows the address-error toast. Both times it keeps its label, so no
        // countdown starts.
        click(t("取得"));
        awaitToast(t("驗證錯誤，請您稍後重試"));
        type(t("電子郵件"), "not-an-address");
        click(t("取得"));
        awaitToast(t("輸入郵箱地址錯誤，請重新輸入"));
        find(TextView.class, t("取得"));

        type(t("電子郵件"), "bob@example.com");
        String code = fetchCode("bob@example.com");
        // Clicking the running 60s label does nothing: it still reads 60s after idling. The
        // get-code label returns only after 61 simulated seconds.
        click("60s");
        idle();
        find(TextView.class, "60s");
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        find(TextView.class, t("取得"));
        // The countdown ending does not replace the code stored on the server.
        assertEquals(code, mServer.getEmailCode("bob@example.com"));

        // Different password and confirmation are refused first; matching ones then register and
        // sign in under the address as userName.
        fillRegister("bob@example.com", code, "secret1", "secret2");
        click(t("註冊"));
        awaitToast(t("兩次輸入的密碼不一致"));
        fillRegister("bob@example.com", code, "secret1", "secret1");
        click(t("註冊"));
        assertEquals(0, awaitResult());
        assertEquals("bob@example.com", resultParam("userName"));
    }

    @Test
    public void aLostServerIsReportedAndAServerWithoutVerificationTakesNoTicket() {
        // With the server stopped, asking for a code gives the code-loading error toast.
        mServer.stop();
        openPanel();
        tick();
        click(t("郵件"));
        click(t("註冊新帳號"));
        type(t("電子郵件"), "gil@example.com");
        click(t("取得"));
        awaitToast(t("驗證碼加載錯誤，請您稍後重試"));

        // A new server started with false needs its URL set again in WelvarenLocalConfig.
        // Registration then completes against it.
        mServer = AccountServer.start(false);
        WelvarenLocalConfig.sServerUrl = mServer.getUrl();
        fillRegister("gil@example.com", fetchCode("gil@example.com"), "secret1", "secret1");
        click(t("註冊"));
        assertEquals(0, awaitResult());
    }

    @Test
    public void bindEmailTurnsTheGuestIntoAnEmailAccount() {
        // register leaves an email account signed in, and bindEmail called for it reports a
        // non-zero state.
        register("hal@example.com", "secret1");
        mResult = null;
        mAdapter.bindEmail(mActivity, mListener);
        assertNotEquals(0, awaitResult());
        openPanel();
        tick();
        click(t("遊客"));
        awaitResult();
        String guestUid = resultParam("uid");

        // Going back from the bind screen closes the dialog without calling the listener.
        mAdapter.bindEmail(mActivity, mListener);
        idle();
        back();
        assertNull(root());

        mResult = null;
        mAdapter.bindEmail(mActivity, mListener);
        idle();
        type(t("電子郵件"), "cal@example.com");
        fillRegister("cal@example.com", fetchCode("cal@example.com"), "secret1", "secret1");
        // Binding keeps the guest's uid, and a later email login with the bound address returns
        // that same uid.
        click(t("註冊並綁定"));
        assertEquals(0, awaitResult());
        assertEquals(guestUid, resultParam("uid"));

        openPanel();
        click(t("郵件"));
        emailLogin("cal@example.com", "secret1");
        assertEquals(0, awaitResult());
        assertEquals(guestUid, resultParam("uid"));
    }

    @Test
    public void agreementLinksOpenTheirPagesAndBackWalksTheScreens() {
        openPanel();
        // links[0] and links[1] are the first two clickable spans of the agreement text. Each one
        // starts an ACTION_VIEW intent for the user-agreement or privacy-policy URL that
        // InitConfig gives.
        Spanned text = (Spanned) protocolText().getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(protocolText());
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(InitConfig.getInstance().getUserAgreementUrl(), intent.getDataString());
        links[1].onClick(protocolText());
        assertEquals(InitConfig.getInstance().getPrivacyPolicyUrl(), shadowOf(mActivity).getNextStartedActivity().getDataString());

        tick();
        click(t("郵件"));
        click(t("註冊新帳號"));
        // Back goes from register to the email screen, and from there to the main screen with the
        // guest button.
        back();
        find(EditText.class, t("電子郵件地址"));
        back();
        find(TextView.class, t("遊客"));
    }

    @Test
    public void forgottenPasswordIsChangedByEmailCode() {
        register("dan@example.com", "secret1");
        openPanel();
        click(t("郵件"));
        // Opening forgot-password, going back and opening it again checks that the screen can be
        // entered twice.
        click(t("忘記密碼?"));
        back();
        click(t("忘記密碼?"));
        type(t("電子郵件"), "dan@example.com");
        type(t("驗證碼"), fetchCode("dan@example.com"));
        type(t("密碼"), "newpass1");
        type(t("確認密碼"), "newpass1");
        click(t("確認"));
        awaitToast(t("密碼修改成功"));

        // After the change the old password is refused and the new one signs in.
        emailLogin("dan@example.com", "secret1");
        awaitToast(t("密碼錯誤"));
        emailLogin("dan@example.com", "newpass1");
        assertEquals(0, awaitResult());
    }

    @Test
    public void examineModeInVietnamOpensOnEmailLoginWithoutRegister() {
        // Examine mode with area vn makes the panel open straight on the email login screen, with
        // no register link in the dialog.
        WelvarenLocalConfig.sIsOpenExamineMode = true;
        WelvarenLocalConfig.sArea = "vn";
        openPanel();
        find(EditText.class, t("電子郵件地址"));
        assertNull(find(root(), TextView.class, t("註冊新帳號")));
    }
}
