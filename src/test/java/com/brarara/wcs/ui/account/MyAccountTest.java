/*
 * Drives the account screens of the logged-in customer through Robolectric, each test building
 * real activities and acting on them by view id. Most tests start from info(), which logs in and
 * opens the account overview, then follow a child screen through next(...) and hand its controller
 * back with result(...) so the overview sees the child's outcome. Server-side effects are checked
 * afterwards, either through user() and UserService or by opening a fresh activity and reading
 * what it loads. Tests that change account data or the edition run reset(), and edition(was) where
 * they switched it, in a finally block, so the cleanup also runs when an assertion or wait throws.
 */
package com.brarara.wcs.ui.account;

import static com.brarara.wcs.TestSupport.*;
import static com.brarara.wcs.ui.account.AccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.WcsTestRunner;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.mine.CropperActivity;
import com.brarara.wcs.ui.mine.CustomerInfoActivity;
import com.brarara.wcs.ui.mine.DialogBankActivity;
import com.brarara.wcs.ui.mine.ImageBrowserActivity;
import com.brarara.wcs.ui.mine.MyInfoActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The logged-in customer's account jobs: overview, log-out, deletion, name, password, phone, payout, profile. */
@RunWith(WcsTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyAccountTest {

    /** The account screen as the "mine" header opens it, once its data has come. */
    static CustomerInfoActivity info() {
        // Permissions are granted before logIn() and before the activity is built, the same order
        // every other test here uses.
        grantStartPermissions();
        logIn();
        // The flag lets the overview offer the nickname change; changeNicknameOnce depends on the
        // username row being tappable.
        Intent intent = new Intent(app(), CustomerInfoActivity.class).putExtra("isUsernameCanModify", true);
        CustomerInfoActivity info = Robolectric.buildActivity(CustomerInfoActivity.class, intent).setup().get();
        // The icon strip filling up is the sign used here that the account data has arrived;
        // callers can read the other fields without waiting again.
        waitUntil("the account", () -> ((ViewGroup) info.findViewById(R.id.layout_icons)).getChildCount() > 0);
        return info;
    }

    /**
     * Every editing screen here submits through the same menu item id, so the tests press it
     * through this one wrapper.
     */
    static void menu(Activity a) {
        AccountTest.menu(a, R.id.menuItem);
    }

    @Test
    public void mineHeaderOpensTheAccountOverview() {
        grantStartPermissions();
        logIn();
        // The account overview is reached here from the main screen rather than by building
        // CustomerInfoActivity directly, so this test also covers the intent the header sends.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mine).performClick();
        // The null check comes first because the header view may not exist until the mine tab has
        // been shown.
        waitUntil("the mine tab", () -> main.findViewById(R.id.layout_mine_header_login) != null
                && main.findViewById(R.id.layout_mine_header_login).isShown());
        tap(main, R.id.layout_mine_header_login);
        CustomerInfoActivity info = next(main, CustomerInfoActivity.class).get();
        waitUntil("the account", () -> !text(info, R.id.txtV_cellphone).isEmpty());
        // Masking keeps the last four digits: the stored phone ends in 6789 and five stars stand
        // in front of it.
        assertEquals("*****6789", text(info, R.id.txtV_cellphone));
        assertEquals("*minah Binti Ali", text(info, R.id.txtV_alipay));
        // Two icons in the strip for the seeded account; a different count means the overview read
        // other data.
        assertEquals(2, ((ViewGroup) info.findViewById(R.id.layout_icons)).getChildCount());
        screenshot(info, "account-overview");
    }

    @Test
    public void logOut() {
        CustomerInfoActivity info = info();
        tap(info, R.id.btn_logout);
        // The log-out asks for confirmation, and only the positive button ends the session.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the log-out", info::isFinishing);
        assertFalse(UserService.getInstance().isLogin());
    }

    @Test
    public void deleteAccountNeedsTheBoxTicked() {
        try {
            CustomerInfoActivity info = info();
            tap(info, R.id.cancel_customer);
            AlertDialog dialog = alert();
            // Pressing confirm with the box unticked must show the hint toast and leave the dialog
            // open, checked by the two assertions below.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(info.getString(R.string.cancle_customer_hint2_ms), ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
            ((CheckBox) dialog.findViewById(R.id.checkbox_cancle_customer)).setChecked(true);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil("the deletion", info::isFinishing);
            assertFalse(UserService.getInstance().isLogin());
            // After deletion, logging in again with the old credentials must be refused, which
            // shows up as a non-empty hint instead of the screen finishing.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(login, R.id.editText_phone, PHONE);
            type(login, R.id.editText_phone_password, PASSWORD);
            tap(login, R.id.loginBtn);
            waitUntil("the refusal", () -> !text(login, R.id.textView_hint).isEmpty());
        } finally {
            reset();
        }
    }

    @Test
    public void changeNicknameOnce() {
        try {
            CustomerInfoActivity info = info();
            tap(info, R.id.layout_username);
            ActivityController<UpdateCustomerNameActivity> name = next(info, UpdateCustomerNameActivity.class);
            // "12345" is refused with the userinfo_newusername1 toast and no request is confirmed,
            // so the next attempt starts from the same screen.
            type(name.get(), R.id.edittext_new_username, "12345");
            menu(name.get());
            assertEquals(name.get().getString(R.string.userinfo_newusername1), ShadowToast.getTextOfLatestToast());
            type(name.get(), R.id.edittext_new_username, "aminah2");
            menu(name.get());
            // A valid name still needs the confirm dialog before it is saved.
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil("the new name", () -> "aminah2".equals(user().getUserName()));
            // Once changed, the input layout is hidden, so the name can be changed only once.
            assertFalse(name.get().findViewById(R.id.layout_newusername).isShown());
            name.get().onBackPressed();
            // The default of true makes the assertion fail when the extra is missing, so it proves
            // the screen actively reports that no further change is allowed.
            assertFalse(shadowOf(name.get()).getResultIntent().getBooleanExtra("isCanModify", true));
        } finally {
            reset();
        }
    }

    @Test
    public void changePasswordChecksTheOldOne() {
        try {
            CustomerInfoActivity info = info();
            tap(info, R.id.layout_psw);
            UpdatePasswordActivity pwd = next(info, UpdatePasswordActivity.class).get();
            type(pwd, R.id.edittext_old_psw, "wrong99");
            type(pwd, R.id.edittext_new_psw, "newpass3");
            type(pwd, R.id.edittext_psw_ensure, "newpass4");
            menu(pwd);
            // The mismatch between the new password and its confirmation is reported at once,
            // without a wait, before anything reaches the server.
            assertEquals(pwd.getString(R.string.userinfo_pwd_notequal), text(pwd, R.id.textView_hint));
            type(pwd, R.id.edittext_psw_ensure, "newpass3");
            menu(pwd);
            // With matching new passwords but a wrong old one, the refusal text comes back
            // asynchronously, hence the wait on this exact message.
            waitUntil("the refusal", () -> text(pwd, R.id.textView_hint).equals("The current password is wrong."));
            type(pwd, R.id.edittext_old_psw, PASSWORD);
            menu(pwd);
            waitUntil("the change", pwd::isFinishing);
            // Logging in with "newpass3" on a fresh screen proves the change reached the server,
            // not just that the screen closed.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(login, R.id.editText_phone, PHONE);
            type(login, R.id.editText_phone_password, "newpass3");
            tap(login, R.id.loginBtn);
            waitUntil("the log-in", login::isFinishing);
        } finally {
            reset();
        }
    }

    @Test
    public void changePhoneNumber() {
        try {
            CustomerInfoActivity info = info();
            tap(info, R.id.layout_cellphone);
            ActivityController<ModifyCellphoneActivity> modify = next(info, ModifyCellphoneActivity.class);
            ModifyCellphoneActivity m = modify.get();
            // The old number is shown masked in the same five-stars-plus-four form as on the
            // overview.
            assertEquals("*****6789", text(m, R.id.edt_old_phone));
            tap(m, R.id.btn_get_verify1);
            waitUntil("the code", () -> !text(m, R.id.textView_hint_old).isEmpty());
            type(m, R.id.edt_old_code, smsCode(PHONE, 5));
            tap(m, R.id.btn_check_next);
            // The layout_save section appearing marks the switch from verifying the old number to
            // entering the new one.
            waitUntil("the new number step", () -> m.findViewById(R.id.layout_save).isShown());
            type(m, R.id.edt_new_phone, "300555666");
            tap(m, R.id.btn_get_verify2);
            waitUntil("the code", () -> !text(m, R.id.textView_hint_new).isEmpty());
            type(m, R.id.edt_new_code, smsCode("300555666", 6));
            tap(m, R.id.btn_save);
            waitUntil("the change", m::isFinishing);
            // Handing the finished controller back lets the overview apply the result, which the
            // next assertion reads.
            result(info, modify);
            // "300555666" has nine digits, so it shows as five stars plus "5666".
            assertEquals("*****5666", text(info, R.id.txtV_cellphone));
            assertEquals("300555666", user().getUserNumberPhone());
        } finally {
            reset();
        }
    }

    /** The older phone-change screen, which nothing opens, reached by its app link. */
    @Test
    public void changePhoneNumberByLink() {
        try {
            grantStartPermissions();
            logIn();
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ActivityUtility.switchTo(host, new Intent().setData(Uri.parse("wcs://updateCellphone")));
            // The link opens the screen from a bare host activity, so the test does not depend on
            // any app screen having opened it.
            UpdateCellphoneActivity u = next(host, UpdateCellphoneActivity.class).get();
            assertEquals("*****6789", text(u, R.id.edt_cellphone));
            tap(u, R.id.btn_get_verify);
            // The same edt_code and btn_check views serve both steps; the title changing to
            // update_phone_new is what marks the second one.
            sentToast();
            type(u, R.id.edt_code, smsCode(PHONE, 5));
            tap(u, R.id.btn_check);
            waitUntil("the new number step", () -> text(u, R.id.txtV_title).equals(u.getString(R.string.update_phone_new)));
            type(u, R.id.edt_cellphone, "300666777");
            tap(u, R.id.btn_get_verify);
            sentToast();
            type(u, R.id.edt_code, smsCode("300666777", 6));
            tap(u, R.id.btn_check);
            waitUntil("the change", u::isFinishing);
            assertEquals("300666777", user().getUserNumberPhone());
        } finally {
            reset();
        }
    }

    @Test
    public void changeBankAccountWithSmsCode() {
        try {
            CustomerInfoActivity info = info();
            tap(info, R.id.layout_alipay);
            ActivityController<PaymentBankActivity> bankCtl = next(info, PaymentBankActivity.class);
            PaymentBankActivity bank = bankCtl.get();
            // The saved bank name loading is the cue that the account has been read before the
            // masked card number is checked.
            waitUntil("the account", () -> text(bank, R.id.textView_bankname).equals("Maybank"));
            assertEquals("9001****5678", text(bank, R.id.textView_icnum));
            menu(bank);
            // Pressing the menu on an already-set account reveals the SMS-code field.
            assertTrue(bank.findViewById(R.id.layout_code).isShown());
            tap(bank, R.id.layout_selectbank);
            ActivityController<DialogBankActivity> picker = next(bank, DialogBankActivity.class);
            ListView banks = picker.get().findViewById(R.id.listview_sort1);
            waitUntil("the banks", () -> banks.getChildCount() > 1);
            // The picker's second row is chosen; the short settle gives the selection time to
            // register before the positive button reads it.
            banks.getChildAt(1).findViewById(R.id.radio_btn).performClick();
            settle(200);
            picker.get().findViewById(R.id.positiveButton).performClick();
            result(bank, picker);
            assertEquals("CIMB Bank", text(bank, R.id.textView_select_bank));
            type(bank, R.id.edt_bank_number, "7000111222");
            menu(bank);
            // Submitting a new account number without a code is stopped with the verify-code
            // toast.
            assertEquals(bank.getString(R.string.reg_hint_verifycode), ShadowToast.getTextOfLatestToast());
            tap(bank, R.id.btn_get_verify);
            sentToast();
            // The code goes to the login phone, not to the bank account.
            type(bank, R.id.edt_code, smsCode(PHONE, 2));
            menu(bank);
            waitUntil("the save", bank::isFinishing);
            result(info, bankCtl);
            // The payout holder name on the overview stays as before, since only the bank and
            // number changed.
            assertEquals("*minah Binti Ali", text(info, R.id.txtV_alipay));
            // A fresh screen with isAliPaySet reloads the account from the server, so the checks
            // below test what was stored.
            PaymentBankActivity again = Robolectric.buildActivity(PaymentBankActivity.class,
                    new Intent(app(), PaymentBankActivity.class).putExtra("isAliPaySet", true)).setup().get();
            waitUntil("the account", () -> text(again, R.id.textView_bankname).equals("CIMB Bank"));
            // The ten-digit "7000111222" shows as seven stars plus its last three digits, "222".
            assertEquals("*******222", text(again, R.id.textView_bankcode));
            // The identity number was not edited and comes back with the same mask as before.
            assertEquals("9001****5678", text(again, R.id.textView_icnum));
        } finally {
            reset();
        }
    }

    @Test
    public void surveysOpenTheirPages() {
        CustomerInfoActivity info = info();
        tap(info, R.id.layout_detailinfo);
        CustomerProfilesActivity surveys = next(info, CustomerProfilesActivity.class).get();
        ViewGroup rows = surveys.findViewById(R.id.layout_container);
        // Two survey rows are expected; the second one is opened.
        waitUntil("the surveys", () -> rows.getChildCount() == 2);
        rows.getChildAt(1).performClick();
        Intent page = started(surveys, com.brarara.wcs.ui.WebActivity.class);
        // Only the path suffix is compared, so the test holds whatever host the web page URL uses.
        assertTrue(page.getStringExtra("url").endsWith("/static/pages/survey-shopping.html"));
    }

    /** A session the server no longer knows sends the user to the log-in screen. */
    @Test
    public void invalidSessionGoesToLogIn() {
        grantStartPermissions();
        logIn();
        com.brarara.service.entity.UserV2 u = user();
        // Replacing the stored token with one the server does not know is what makes the session
        // invalid.
        u.setToken("expired-token");
        UserService.getInstance().saveUser(u);
        // Built without the username extra, because the screen is expected to leave for the log-in
        // screen rather than show data.
        CustomerInfoActivity info = Robolectric.buildActivity(CustomerInfoActivity.class).setup().get();
        started(info, LoginActivity.class);
        assertFalse(UserService.getInstance().isLogin());
    }

    /** Avatar from the gallery, then from the camera: cropped, uploaded, then shown full-screen by its link. */
    @Test
    public void changeAvatarFromGalleryAndCamera() throws Exception {
        try {
            CustomerInfoActivity info = info();
            // The old path is kept so that waiting for a different path shows the upload went
            // through.
            String before = user().getUserImagePath();
            File picture = new File(app().getCacheDir(), "gallery.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                // A real PNG is written so that the picked file can be decoded and cropped.
                Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            tap(info, R.id.layout_headimg);
            // Item 1 of the chooser is the gallery, confirmed by the ACTION_PICK check; item 0
            // below is the camera.
            shadowOf(alert()).clickOnItem(1);
            Intent pick = shadowOf(info).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // The gallery result carries the picture's file Uri as its data, as a picker would
            // return it.
            shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            crop(info);
            waitUntil("the upload", () -> !before.equals(user().getUserImagePath()));
            // The gallery result becomes the baseline for detecting the camera upload.
            String fromGallery = user().getUserImagePath();

            tap(info, R.id.layout_headimg);
            shadowOf(alert()).clickOnItem(0);
            Intent camera = shadowOf(info).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // The camera intent's EXTRA_OUTPUT Uri is where the screen expects the photo, so the
            // test writes a JPEG there itself.
            try (OutputStream out = app().getContentResolver().openOutputStream(
                    (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Null data is passed because a capture written to EXTRA_OUTPUT comes back without a
            // data Uri.
            shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
            crop(info);
            waitUntil("the upload", () -> !fromGallery.equals(user().getUserImagePath()));

            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // The uploaded path is put into the link's headImg parameter as it stands, without
            // encoding.
            ActivityUtility.switchTo(host, new Intent().setData(Uri.parse("wcs://imageBrowser?headImg=" + user().getUserImagePath())));
            ImageBrowserActivity browser = next(host, ImageBrowserActivity.class).get();
            ImageView big = browser.findViewById(R.id.img);
            waitUntil("the avatar", () -> big.getDrawable() != null);
            tap(browser, R.id.layout_parent);
            // A single tap anywhere on the parent layout closes the browser at once, so no wait is
            // needed.
            assertTrue(browser.isFinishing());
        } finally {
            reset();
        }
    }

    /**
     * Shared by both avatar sources: save the crop, wait for the cropper to close, then return its
     * result to the overview so the upload can begin.
     */
    static void crop(CustomerInfoActivity info) {
        ActivityController<CropperActivity> cropper = next(info, CropperActivity.class);
        tap(cropper.get(), R.id.btn_save);
        waitUntil("the crop", cropper.get()::isFinishing);
        result(info, cropper);
    }

    @Test
    public void profileFieldsAreSaved() {
        try {
            grantStartPermissions();
            logIn();
            MyInfoActivity my = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
            ListView rows = my.findViewById(R.id.lv_userInfo);
            // Four profile fields are expected; row 0 is set from a choice dialog and row 2
            // through a text input screen.
            waitUntil("the fields", () -> rows.getChildCount() == 4);
            rows.getChildAt(0).findViewById(R.id.layout_item).performClick();
            // Choosing item 0 in row 0's dialog is what later reads back as "Male".
            shadowOf(alert()).clickOnItem(0);
            rows.getChildAt(2).findViewById(R.id.layout_item).performClick();
            ActivityController<InputInfoActivity> input = next(my, InputInfoActivity.class);
            type(input.get(), R.id.et_value, "not-a-mail");
            menu(input.get());
            // A value without a mail format keeps the input screen open.
            assertFalse(input.get().isFinishing());
            type(input.get(), R.id.et_value, "aminah@mail.example");
            menu(input.get());
            result(my, input);
            // Leaving the profile screen asks whether to save, and only the positive button stores
            // the edits.
            my.onBackPressed();
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil("the save", my::isFinishing);
            // A second profile screen reads the fields back, so the checks below test what was
            // saved rather than what is still on screen.
            MyInfoActivity again = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
            ListView saved = again.findViewById(R.id.lv_userInfo);
            waitUntil("the fields", () -> saved.getChildCount() == 4);
            assertEquals("Male", ((TextView) saved.getChildAt(0).findViewById(R.id.tv_value)).getText().toString());
            assertEquals("aminah@mail.example", ((TextView) saved.getChildAt(2).findViewById(R.id.tv_value)).getText().toString());
        } finally {
            reset();
        }
    }

    /** Screens nothing in the app opens, reached by their app links. */
    @Test
    public void unreferencedScreensOpenByTheirLinks() {
        grantStartPermissions();
        logIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Each link is opened from the same host; next() picks up the screen just started.
        ActivityUtility.switchTo(host, new Intent().setData(Uri.parse("wcs://selectProfileValue")));
        assertNotNull(next(host, SelectProfileValueActivity.class).get().findViewById(R.id.lv_optionValues));
        ActivityUtility.switchTo(host, new Intent().setData(Uri.parse("wcs://auth")));
        assertFalse(next(host, AuthActivity.class).get().isFinishing());
    }

    /** China edition: the payout account is an Alipay one; setting it the first time needs no SMS code. */
    @Test
    public void alipayAccountInChinaEdition() {
        // edition() returns the edition in force before, which the finally block restores ahead of
        // reset().
        String was = edition("zh");
        try {
            CustomerInfoActivity info = info();
            tap(info, R.id.layout_alipay);
            PaymentActivity pay = next(info, PaymentActivity.class).get();
            // The pause lets the screen load its current state before the menu is pressed, which
            // here happens before any field is typed.
            settle(500);
            menu(pay);
            type(pay, R.id.edt_alipay_username, "aminah@alipay.example");
            type(pay, R.id.edt_alipayRealName, "Aminah");
            type(pay, R.id.edt_identity_card, "12345678901234");
            menu(pay);
            // A 14-digit identity number is refused with hint_error_identity_card; the 18-digit
            // one below is accepted.
            assertEquals(pay.getString(R.string.hint_error_identity_card), text(pay, R.id.textView_hint));
            type(pay, R.id.edt_identity_card, "123456789012345678");
            menu(pay);
            // Success is seen only through the toast, so the wait compares it with
            // msg_save_success.
            waitUntil("the save", () -> pay.getString(R.string.msg_save_success).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            edition(was);
            reset();
        }
    }

    /** Cambodia edition: a Smart Pay account; changing one already set needs the code sent to that account. */
    @Test
    public void smartPayAccountInCambodiaEdition() {
        String was = edition("km");
        try {
            grantStartPermissions();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // The Cambodia edition preselects +855, so the eight-digit local number is enough to
            // log in.
            waitUntil("the country", () -> text(login, R.id.textView_code).equals("+ 855"));
            type(login, R.id.editText_phone, "12345678");
            type(login, R.id.editText_phone_password, PASSWORD);
            tap(login, R.id.loginBtn);
            waitUntil("the log-in", login::isFinishing);
            PaymentSmartActivity pay = Robolectric.buildActivity(PaymentSmartActivity.class).setup().get();
            settle(500);
            type(pay, R.id.edt_alipayRealName, "Sokha");
            type(pay, R.id.edt_smart_ic, "123456789");
            type(pay, R.id.edt_smart_account, "10200300");
            // The first save of a Smart Pay account goes through without a code field.
            menu(pay);
            waitUntil("the save", pay::isFinishing);
            PaymentSmartActivity again = Robolectric.buildActivity(PaymentSmartActivity.class,
                    new Intent(app(), PaymentSmartActivity.class).putExtra("isAliPaySet", true)).setup().get();
            // The nine-digit identity number is masked to its first three and last three digits.
            waitUntil("the account", () -> text(again, R.id.textView_icnum).equals("123***789"));
            menu(again);
            assertTrue(again.findViewById(R.id.layout_code).isShown());
            type(again, R.id.edt_smart_account, "10200311");
            tap(again, R.id.btn_get_verify);
            sentToast();
            // The code for this change is drawn for the new account number "10200311", not for the
            // login phone.
            type(again, R.id.edt_code, smsCode("10200311", 8));
            menu(again);
            waitUntil("the save", again::isFinishing);
            // The result intent carries the holder name back to the screen that opened this one.
            assertEquals("Sokha", shadowOf(again).getResultIntent().getStringExtra("alipayName"));
        } finally {
            edition(was);
            reset();
        }
    }
}
