package com.brarara.wcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.ActionMenuView;

import com.brarara.service.service.TaskService;
import com.brarara.service.service.WcsNetworkService;
import com.brarara.wcs.ui.account.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** What a test does as the device and the user would: permissions, waiting, starting screens, the stand-in's controls. */
public final class TestSupport {

    /** The permissions the start asks for (BaseSplashActivityPermissionsDispatcher): the taps a user makes. */
    public static final String[] START_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /** A customer of the stand-in server's seed. */
    public static final String PHONE = "123456789";
    public static final String PASSWORD = "secret123";

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantStartPermissions() {
        shadowOf(app()).grantPermissions(START_PERMISSIONS);
    }

    /** Runs the main looper, moving its clock on, while the app's background work (Rx, OkHttp) goes on, until done holds. */
    public static void waitUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root (breadth first) that matches, or null (also for a root not made yet). */
    public static View find(View root, Predicate<View> match) {
        LinkedList<View> views = new LinkedList<>();
        views.add(root);
        while (!views.isEmpty()) {
            View v = views.poll();
            if (match.test(v)) {
                return v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    views.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return null;
    }

    /** The screen's options menu (AppCompat keeps it in the action bar's menu view). */
    public static Menu menu(Activity a) {
        return ((ActionMenuView) find(a.getWindow().getDecorView(), v -> v instanceof ActionMenuView)).getMenu();
    }

    /** A finger pressed on the view, moved down by dy (up when negative) and lifted. */
    public static void pull(View v, int dy) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] ys = {10, 10 + dy / 20, 10 + dy, 10 + dy};
        for (int i = 0; i < 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], 50, ys[i], 0));
        }
    }

    /** No network, and no answers kept from earlier requests: every request fails. */
    public static void offline() {
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Context kept = ReflectionHelpers.getField(WcsNetworkService.getInstance(), "defaultContext"); // the first test's
        FileUtils.deleteQuietly(new File(kept.getCacheDir(), "ACache"));
    }

    /** Lets the app run for a while of its own clock and of real time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen the app opens from another: the started intent is checked and brought up as the system would. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        waitUntil(expected.getSimpleName() + " to be started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Logs the seed's customer in through LoginActivity, as a user would. */
    public static void logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editText_phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.editText_phone_password)).setText(PASSWORD);
        login.findViewById(R.id.loginBtn).performClick();
        waitUntil("the log-in", login::isFinishing);
    }

    /** Applies for the task through the app's TaskService (a test's set-up): the assignment's id. */
    public static long applied(long taskId) {
        long[] id = {0};
        TaskService.getInstance().applyForTaskV2(app(), Collections.singletonMap("taskId", taskId))
                .subscribe(r -> id[0] = r.getData().get("assignmentId").getAsLong());
        waitUntil("the application", () -> id[0] > 0);
        return id[0];
    }

    /** A call to the stand-in server's test controls (/__standin/...), outside the app. */
    public static String standin(String pathAndQuery) {
        try (InputStream in = new URL("https://127.0.0.1:8443/__standin/" + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Saves what the screen shows as target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screens.dir", "target/screens"), name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return file;
    }
}
