package com.brarara.wcs;

import static com.brarara.wcs.TestSupport.app;
import static com.brarara.wcs.TestSupport.screenshot;
import static com.brarara.wcs.TestSupport.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as a user opens it, from a launcher entry of the manifest, with the stand-in server running, and saves
 * what each screen it reaches shows as target/screens/N-Screen.png. It does only the device's and the user's part that
 * needs no choice: it allows what a screen asks permission for, and taps nothing else. Not part of the test run (the
 * name doesn't end in Test):
 * <pre>mvn -B test -Dtest=StartApp#start -Dsurefire.failIfNoSpecifiedTests=false</pre>
 * (StartApp#lite starts the Lite edition's entry).
 */
@RunWith(WcsTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        run(false);
    }

    @Test
    public void lite() throws Exception {
        run(true);
    }

    private static void run(boolean lite) throws Exception {
        Intent launch = null;
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        for (ResolveInfo entry : app().getPackageManager().queryIntentActivities(main, 0)) {
            if (entry.activityInfo.name.contains(".lite.") == lite) {
                launch = new Intent(main).setClassName(app(), entry.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        if (launch == null) {
            throw new AssertionError("no launcher entry for " + (lite ? "the Lite edition" : "the app"));
        }
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        ShadowActivity.PermissionsRequest answered = null;
        for (int n = 1; screen != null; n++) {
            settle(3000);
            System.out.println("[start] " + n + ": " + screen.getClass().getName() + " -> " + screenshot(screen,
                    n + "-" + screen.getClass().getSimpleName()));
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            if (asked != null && asked != answered) {
                // the user allows everything the screen asks for
                shadowOf(app()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                answered = asked;
                settle(3000);
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                next = shadowOf(screen).getNextStartedActivity(); // the system's own screens (the permission dialog)
            }
            screen = next == null ? null : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
    }
}
