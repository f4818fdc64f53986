/*
 * Robolectric UI tests for the account flows: log-in by phone, user name and quick log-in, country
 * choice, registration with invite and picture codes, third-party and partner accounts, password
 * reset and the China-edition privacy terms. Helpers act the way a user does: tap refuses views
 * that are hidden, disabled or unsized, and taps by label find controls by their visible text. SMS
 * and picture codes are read back through standin once the app has asked for them. Tests that
 * change server data or the configured edition undo it in finally through reset() or edition(was),
 * because UserService and WcsNetworkService are process-wide singletons shared by every test.
 */
package com.brarara.wcs.ui.account;

import static com.brarara.wcs.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.brarara.service.entity.UserV2;
import com.brarara.service.service.UserService;
import com.brarara.service.service.WcsNetworkService;
import com.brarara.wcs.R;
import com.brarara.wcs.WcsTestRunner;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.ui.widget.Dialog.CustomPicDialog;
import com.brarara.wcs.ui.widget.Dialog.PrivacyPolicyDialog;
import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: log in, register, forgotten password, third-party and partner accounts, country. */
@RunWith(WcsTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    /**
     * Sets the text directly, without key events; the view must be an EditText or the cast throws.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A tap as the user makes it: only on a shown, enabled view that has a size. */
    static void tap(Activity a, int id) {
        // A width or height of 0 means the view was never laid out or is collapsed, so a user
        // could not have hit it.
        View v = a.findViewById(id);
        assertTrue(a.getResources().getResourceEntryName(id) + " shown and enabled",
                v.isShown() && v.isEnabled() && v.getWidth() > 0 && v.getHeight() > 0);
        v.performClick();
    }

    /** A tap on the control that shows these words, as a user finds it on the screen. */
    static void tap(Activity a, String words) {
        // This takes the first shown, clickable TextView whose text matches exactly; buttons are
        // TextViews, so their labels match too.
        View v = find(a.getWindow().getDecorView(), x -> x instanceof TextView && x.isShown() && x.isClickable()
                && words.equals(((TextView) x).getText().toString()));
        assertNotNull("\"" + words + "\" shown", v);
        v.performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The SMS code the stand-in sends to the phone for the channel (waits until it is sent). */
    static String smsCode(String phone, int channel) {
        String[] code = new String[1];
        waitUntil("the SMS code", () -> {
            // standin throws an AssertionError until the code exists, and that counts as not sent
            // yet so the wait polls again. Any other exception ends the test.
            try {
                code[0] = JsonParser.parseString(standin("lastCode?cellphone=" + phone + "&channelId=" + channel))
                        .getAsJsonObject().get("code").getAsString();
                return true;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        return code[0];
    }

    /** Waits for the app's toast that a code was sent (the app then holds the code's token). */
    static void sentToast() {
        // String.valueOf turns an absent toast into "null", so the check fails instead of
        // throwing.
        waitUntil("the code to be sent", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("A verification code"));
        // The reset keeps a later wait from matching this same toast.
        ShadowToast.reset();
    }

    /** A tap on the action bar's menu item, as the user makes it. */
    static void menu(Activity a, int id) {
        // Idling first lets the menu be built; idling after the action runs any work the click
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = a.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar);
        assertNotNull(bar.getMenu().findItem(id));
        bar.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the app starts next, as an intent (not brought up). */
    static Intent started(Activity from, Class<?> expected) {
        // peek leaves the intent queued, and getNextStartedActivity then consumes it, so each
        // started screen is checked once.
        waitUntil(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void result(Activity to, ActivityController<?> from) {
        // Precondition: the started screen has finished. The caller then receives its result code
        // and intent as onActivityResult would get them.
        assertTrue(from.get().isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from.get()).getResultCode(),
                shadowOf(from.get()).getResultIntent());
    }

    /** The dialog the app shows next (not a progress dialog). */
    static AlertDialog alert() {
        waitUntil("a dialog", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so it is excluded explicitly.
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the app as another edition (its EDITION meta-data); answers the edition it had. */
    static String edition(String edition) {
        // This changes the shared system config in place. Callers restore it in finally with the
        // value returned here.
        String was = WcsNetworkService.getInstance().getSysConfig().edition;
        WcsNetworkService.getInstance().getSysConfig().edition = edition;
        return was;
    }

    /** Back to the stand-in's seed; the app's session of the changed data goes with it. */
    static void reset() {
        // The data is reset and the session dropped together, so no later test logs in with a
        // token for data that no longer exists.
        standin("reset");
        UserService.getInstance().removeUser();
    }

    static UserV2 user() {
        return UserService.getInstance().getUser();
    }

    static LoginActivity login() {
        grantStartPermissions();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void logInByPhoneRefusesWrongPasswordAndEmptyFields() {
        LoginActivity login = login();
        // With the fields empty the button starts disabled.
        assertFalse(login.findViewById(R.id.loginBtn).isEnabled());
        type(login, R.id.editText_phone, PHONE);
        type(login, R.id.editText_phone_password, "   ");
        // A password of blanks is refused on the device, with the input-password hint and no
        // server call.
        tap(login, login.getString(R.string.menu_title_login));
        assertEquals(login.getString(R.string.login_tip_input_password), text(login, R.id.textView_hint));
        type(login, R.id.editText_phone_password, "wrong99");
        tap(login, R.id.loginBtn);
        // The server's refusal appears in the hint, and the screen stays open.
        waitUntil("the refusal", () -> text(login, R.id.textView_hint).equals("Wrong account or password."));
        assertFalse(login.isFinishing());
        type(login, R.id.editText_phone_password, PASSWORD);
        tap(login, R.id.loginBtn);
        waitUntil("the log-in", login::isFinishing);
        // A good log-in finishes the screen with RESULT_OK and stores user 1001 with the typed
        // phone.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(1001, user().getUserId());
        assertEquals(PHONE, user().getUserNumberPhone());
    }

    @Test
    public void logInByUserName() {
        LoginActivity login = login();
        tap(login, login.getString(R.string.userinfo_username));
        // After switching to user-name mode by its label, the quick log-in button is no longer
        // shown.
        assertFalse(login.findViewById(R.id.quickLoginBtn).isShown());
        type(login, R.id.editText_username, "aminah");
        type(login, R.id.editText_username_password, PASSWORD);
        tap(login, R.id.loginBtn);
        waitUntil("the log-in", login::isFinishing);
        assertEquals("aminah", user().getUserName());
    }

    @Test
    public void quickLogInRegistersANewNumber() {
        LoginActivity login = login();
        tap(login, login.getString(R.string.login_quick));
        // Before a number is typed, the hint asks for one.
        assertEquals(login.getString(R.string.reg_input_mobile), text(login, R.id.textView_hint));
        type(login, R.id.editText_phone, "300111222");
        tap(login, R.id.quickLoginBtn);
        AlertDialog dialog = alert();
        ((EditText) shadowOf(dialog).getView()).setText(smsCode("300111222", 4));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the log-in", login::isFinishing);
        assertEquals("300111222", user().getUserNumberPhone());
    }

    @Test
    public void pickedCountryIsUsedToLogIn() {
        LoginActivity login = login();
        tap(login, R.id.layout_countrycode);
        ActivityController<CountrySelectActivity> picker = next(login, CountrySelectActivity.class);
        ListView list = picker.get().findViewById(R.id.listview_sort1);
        waitUntil("the countries", () -> list.getAdapter() != null);
        // position 1 is clicked with no view. The chosen code then reaches the log-in screen
        // through result().
        list.performItemClick(null, 1, 1);
        result(login, picker);
        // The number is logged in with the chosen code, and the expected account name comes from
        // the reset data.
        assertEquals("+ 855", text(login, R.id.textView_code));
        type(login, R.id.editText_phone, "12345678");
        type(login, R.id.editText_phone_password, PASSWORD);
        tap(login, R.id.loginBtn);
        waitUntil("the log-in", login::isFinishing);
        assertEquals("sokha", user().getUserName());
    }

    @Test
    public void registerWithInviteCode() {
        LoginActivity login = login();
        // Menu item 1 of the log-in screen opens RegisterActivity.
        menu(login, 1);
        RegisterActivity reg = next(login, RegisterActivity.class).get();
        type(reg, R.id.et_mobile, "300222333");
        tap(reg, R.id.button_get_verify);
        waitUntil("the code", () -> !text(reg, R.id.textView_hint).isEmpty());
        type(reg, R.id.et_verifycode, smsCode("300222333", 1));
        type(reg, R.id.et_invite_code, "NOSUCH");
        tap(reg, R.id.btn_next);
        // A refused invite code changes the hint and leaves the first step, layout_next, shown.
        waitUntil("the refused invite code", () -> !text(reg, R.id.textView_hint).contains("sent"));
        assertTrue(reg.findViewById(R.id.layout_next).isShown());
        type(reg, R.id.et_invite_code, "AMINA8");
        tap(reg, R.id.btn_next);
        waitUntil("the password step", () -> reg.findViewById(R.id.layout_pwd).isShown());
        type(reg, R.id.et_pwd, "abc");
        // The short password "abc" is typed first, and the button stays disabled until the terms
        // box is ticked.
        assertFalse("no registering before the terms are ticked", reg.findViewById(R.id.btn_reg).isEnabled());
        tap(reg, R.id.checkBox_login);
        tap(reg, R.id.btn_reg);
        // Once the terms are ticked, "abc" is refused on the device with the password hint.
        assertEquals(reg.getString(R.string.login_pwd_hint1), text(reg, R.id.textView_hint_pwd));
        type(reg, R.id.et_pwd, "newpass1");
        tap(reg, R.id.btn_reg);
        AlertDialog offer = alert();
        assertEquals("300222333", user().getUserNumberPhone());
        // The offer shown after registering is declined, and MainActivity starts.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        started(reg, MainActivity.class);
    }

    /** A third-party id with no account: the user links it to an existing account, then logs in with it directly. */
    @Test
    public void thirdPartyLogInLinksAnExistingAccount() {
        // Linking changes the server's accounts, so finally resets them even if an assertion
        // fails.
        try {
            LoginActivity login = login();
            ((SlidingDrawer) login.findViewById(R.id.slidingdrawer_en)).open();
            tap(login, R.id.ib_share2facebook);
            RegisterActivity reg = next(login, RegisterActivity.class).get();
            tap(reg, R.id.tv_bind_wcs);
            ActivityAfterThirdPartLogin bind = next(reg, ActivityAfterThirdPartLogin.class).get();
            type(bind, R.id.editText_phone, PHONE);
            // The short password is refused on the device with msg_toast_pwd, before any request
            // is sent.
            type(bind, R.id.editText_phone_password, "12345");
            tap(bind, R.id.loginBtn);
            assertEquals(bind.getString(R.string.msg_toast_pwd), text(bind, R.id.textView_hint));
            type(bind, R.id.editText_phone_password, "wrongpass1");
            tap(bind, R.id.loginBtn);
            // The latest dialog is the progress dialog of the link request; its closing marks the
            // refusal as handled.
            Dialog progress = ShadowDialog.getLatestDialog();
            waitUntil("the refused link's progress to close", () -> !progress.isShowing());
            type(bind, R.id.editText_phone_password, PASSWORD);
            tap(bind, R.id.loginBtn);
            started(bind, MainActivity.class);
            // The session is dropped, and the same third-party button now logs in directly because
            // the id is linked.
            UserService.getInstance().removeUser();
            LoginActivity again = login();
            ((SlidingDrawer) again.findViewById(R.id.slidingdrawer_en)).open();
            tap(again, R.id.ib_share2facebook);
            waitUntil("the log-in", again::isFinishing);
            assertEquals(1001, user().getUserId());
        } finally {
            reset();
        }
    }

    /** A third-party id with no account registers a new one by SMS code, the password left out. */
    @Test
    public void thirdPartyLogInRegistersWithoutPassword() {
        try {
            LoginActivity login = login();
            ((SlidingDrawer) login.findViewById(R.id.slidingdrawer_en)).open();
            tap(login, R.id.ib_share2google);
            RegisterActivity reg = next(login, RegisterActivity.class).get();
            // This checks the title RegisterActivity shows when opened from the third-party
            // button.
            assertEquals(reg.getString(R.string.welcome_en), reg.getTitle().toString());
            type(reg, R.id.et_mobile, "300444555");
            tap(reg, R.id.button_get_verify);
            waitUntil("the code", () -> !text(reg, R.id.textView_hint).isEmpty());
            type(reg, R.id.et_verifycode, smsCode("300444555", 1));
            tap(reg, R.id.btn_next);
            waitUntil("the password step", () -> reg.findViewById(R.id.layout_pwd).isShown());
            ((CheckBox) reg.findViewById(R.id.checkBox_login)).setChecked(true);
            tap(reg, R.id.btn_reg);
            // The test only waits for the dialog after registering; it is not answered.
            alert();
            assertEquals("300444555", user().getUserNumberPhone());
            UserService.getInstance().removeUser();
            LoginActivity again = login();
            ((SlidingDrawer) again.findViewById(R.id.slidingdrawer_en)).open();
            tap(again, R.id.ib_share2google);
            waitUntil("the log-in", again::isFinishing);
            assertEquals("300444555", user().getUserNumberPhone());
        } finally {
            reset();
        }
    }

    /** The partner app opens the running app with its user: an account is made for that user and logged in. */
    @Test
    public void partnerLinkLogsInItsAccount() {
        grantStartPermissions();
        UserService.getInstance().removeUser();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The deep link goes to the running MainActivity through newIntent. Its cellphone becomes
        // the new account's phone.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wcs://main?channel=ishanggang&uid=p77&cellphone=300777888&ref=")));
        waitUntil("the partner account", () -> UserService.getInstance().isLogin());
        assertEquals("300777888", user().getUserNumberPhone());
        // A non-empty token shows the account was logged in, not just created.
        assertFalse(user().getToken().isEmpty());
    }

    @Test
    public void forgottenPasswordIsResetAndLogsIn() {
        LoginActivity login = login();
        tap(login, login.getString(R.string.login_forgot_password));
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class).get();
        // The country code loads asynchronously, and the number is typed only after it shows.
        waitUntil("the country", () -> text(forget, R.id.textView_code).contains("60"));
        type(forget, R.id.et_mobile, "123456789");
        tap(forget, R.id.btn_get_verify);
        waitUntil("the code", () -> !forget.findViewById(R.id.btn_get_verify).isEnabled());
        // The code is requested with channel 3 for PHONE, not for the number typed above.
        type(forget, R.id.et_verifycode, smsCode(PHONE, 3));
        // After 121 s of main-looper time the resend countdown is over: the button shows its label
        // again and is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(forget.getString(R.string.reg_sms_code), text(forget, R.id.btn_get_verify));
        assertTrue(forget.findViewById(R.id.btn_get_verify).isEnabled());
        // The code typed before the countdown ended is still accepted.
        tap(forget, R.id.btn_check);
        waitUntil("the password step", () -> forget.findViewById(R.id.layout_setPwd).isShown());
        type(forget, R.id.et_reset_psw, "newpass2");
        // Setting the new password changes server data, so finally resets it.
        try {
            tap(forget, R.id.btn_modify);
            started(forget, MainActivity.class);
            assertEquals(1001, user().getUserId());
        } finally {
            reset();
        }
    }

    /** China edition: a mainland number is required and a picture code is checked before the SMS goes out. */
    @Test
    public void registerInChinaEditionAsksForThePictureCode() {
        String was = edition("zh");
        try {
            LoginActivity login = login();
            menu(login, 1);
            RegisterActivity reg = next(login, RegisterActivity.class).get();
            type(reg, R.id.et_mobile, "300888999");
            tap(reg, R.id.button_get_verify);
            // A number that is not a mainland one is refused on the device with reg_input_mobile1.
            assertEquals(reg.getString(R.string.reg_input_mobile1), text(reg, R.id.textView_hint));
            type(reg, R.id.et_mobile, "13800138000");
            tap(reg, R.id.button_get_verify);
            Dialog pic = ShadowDialog.getLatestDialog();
            assertTrue(pic instanceof CustomPicDialog);
            ImageView image = pic.findViewById(R.id.imageView_piccode);
            waitUntil("the picture", () -> image.getDrawable() != null);
            ((EditText) pic.findViewById(R.id.et_pic_code)).setText("XXXX");
            pic.findViewById(R.id.positiveButton).performClick();
            settle(1000);
            assertTrue(pic.isShowing());
            // The real picture code is read back through standin for the same number.
            String code = JsonParser.parseString(standin("lastPicCode?cellphone=13800138000")).getAsJsonObject()
                    .get("code").getAsString();
            ((EditText) pic.findViewById(R.id.et_pic_code)).setText(code);
            pic.findViewById(R.id.positiveButton).performClick();
            waitUntil("the code", () -> text(reg, R.id.textView_hint).startsWith("A verification code"));
            assertFalse(pic.isShowing());
            // Once the SMS is sent, the dialog closes and the request button is disabled.
            assertFalse(reg.findViewById(R.id.button_get_verify).isEnabled());
            assertNotNull(smsCode("13800138000", 1));
        } finally {
            edition(was);
        }
    }

    /** China edition: the privacy terms are asked for until accepted; refusing ends the app, links open the pages. */
    @Test
    public void privacyTermsMustBeAcceptedInChinaEdition() {
        String was = edition("zh");
        try {
            grantStartPermissions();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitUntil("the privacy terms", () -> ShadowDialog.getLatestDialog() instanceof PrivacyPolicyDialog);
            Dialog terms = ShadowDialog.getLatestDialog();
            TextView message = terms.findViewById(R.id.privacy_message);
            // Only links[1] is used below; it opens a WebActivity whose url ends with
            // privacy.html.
            ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
            links[1].onClick(message);
            assertTrue(started(main, WebActivity.class).getStringExtra("url").endsWith("privacy.html"));
            // Refusing the terms kills the process, as ShadowProcess records, and finishes the
            // activity.
            terms.findViewById(R.id.negativeButton).performClick();
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
            assertTrue(main.isFinishing());
            // Because nothing was accepted, a new MainActivity asks again with a new
            // PrivacyPolicyDialog.
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitUntil("the privacy terms", () -> ShadowDialog.getLatestDialog() != terms
                    && ShadowDialog.getLatestDialog() instanceof PrivacyPolicyDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            Dialog accepted = ShadowDialog.getLatestDialog();
            // On the third launch the latest dialog is still the accepted one after settling, so
            // no terms dialog appeared and the acceptance was kept.
            Robolectric.buildActivity(MainActivity.class).setup();
            settle(1500);
            assertSame(accepted, ShadowDialog.getLatestDialog());
        } finally {
            edition(was);
        }
    }
}
