/*
 * Drives the whole login flow inside a Robolectric JVM test. It starts an AccountServer, builds an
 * Activity, initializes BaseLoginAdapterImpl, points the server URL at that AccountServer,
 * registers google and facebook sign-ins and calls login. It then runs the main looper so the
 * dialog appears and prints the panel's views. Next it ticks any unticked check box, clicks the
 * Guest entry, and polls until the game listener has fired or about five seconds pass. print and
 * tap both walk the dialog's view tree recursively.
 */
package com.welvaren.example;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welvaren.base.plugin.base.init.config.WelvarenLocalConfig;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;
import com.welvaren.base.plugin.base.loginway.LoginWayManager;
import com.welvaren.base.plugin.base.loginway.data.model.LoginWay;
import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.stub.AccountServer;
import com.welvaren.stub.StubSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The game's part, run on Robolectric: start the account server stand-in, init the SDK, register the
 * sign-ins, open the login panel and print it; then a player ticks the agreement and taps Guest.
 * Run with: mvn -B test -Dtest=LoginExample
 */
@RunWith(RobolectricTestRunner.class)
public class LoginExample {

    @Test
    public void run() throws Exception {
        AccountServer server = AccountServer.start(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseLoginAdapterImpl.getInstance().init(activity);
        // Must come after init, because init reloads local_config.properties and overwrites
        // sServerUrl; a value set earlier would be lost.
        WelvarenLocalConfig.sServerUrl = server.getUrl();
        for (String way : new String[]{"google", "facebook"}) {
            // These way codes match what BaseLoginView sends for its google and facebook buttons,
            // so thirdLoginAction can find these entries.
            LoginWayManager.getInstance().addLoginWay(new LoginWay(way, new StubSignIn(way, "player-1")));
        }
        // A one-element array lets the anonymous listener set a flag that the polling loop below
        // reads; a local boolean could not be assigned from inside it.
        final boolean[] done = new boolean[1];
        BaseLoginAdapterImpl.getInstance().login(activity, new SsjjHaiWaiListener() {
            @Override
            public void onCallback(int state, String msg, SsjjHaiWaiParams params) {
                System.out.println("game got: state=" + state + " msg=" + msg + " uid=" + params.getStringParam("uid")
                        + " userName=" + params.getStringParam("userName") + " token=" + params.getStringParam("token"));
                done[0] = true;
            }
        });
        // Runs queued main-looper work so the dialog opened by login exists before getLatestDialog
        // fetches it.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("login panel shows:");
        print(dialog.getWindow().getDecorView());

        System.out.println("a player ticks the agreement and taps Guest");
        // With null text, tap only ticks unticked check boxes and clicks nothing else.
        tap(dialog.getWindow().getDecorView(), null);
        tap(dialog.getWindow().getDecorView(), "Guest");
        // Polls at most 500 times with 10 ms sleeps, about 5 s, and stops early once the callback
        // sets done[0]. Idling each round lets results posted to the main thread run.
        for (int i = 0; i < 500 && !done[0]; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        server.stop();
    }

    private static void print(View view) {
        // CheckBox and EditText are both TextView subclasses, so they are tested first; otherwise
        // they would fall into the plain-text branch. Empty TextViews print nothing.
        if (view instanceof CheckBox) {
            System.out.println("  [" + (((CheckBox) view).isChecked() ? "x" : " ") + "] agreement box");
        } else if (view instanceof EditText) {
            System.out.println("  input: " + ((EditText) view).getHint());
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            // Descends into every child, so labels nested in containers print in tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Matches the full label exactly, with no trimming as print does, and clicks the view two
     * levels above the label rather than the label itself. Siblings are still visited, so each
     * matching label gets a click.
     */
    private static void tap(View view, String text) {
        // Only unticked boxes are clicked, so a box already ticked, for example when
        // protocol_default_checked is true, is not toggled off.
        if (text == null && view instanceof CheckBox && !((CheckBox) view).isChecked()) {
            view.performClick();
        } else if (view instanceof TextView && text != null && text.equals(((TextView) view).getText().toString())) {
            ((View) view.getParent().getParent()).performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tap(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
