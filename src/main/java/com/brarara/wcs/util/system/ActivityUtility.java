package com.brarara.wcs.util.system;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;

import com.brarara.core.common.Params;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.SearchResultActivity;
import com.brarara.wcs.ui.WebActivity;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * Starts screens. The target reads what it is given from its intent extras (getXxxExtra), so
 * every Params entry becomes one extra under its key, with the type of its value.
 *
 * An intent whose data is an app link, wcs://host[?key=value...] (or the older weichaishi://),
 * is routed by its host: main, home, tasks, mine and more open MainActivity, which reads the link
 * itself to pick its tab; any other host names the screen of the app whose class name, without
 * the "Activity" suffix, matches it (case ignored): wcs://task?id=1 opens TaskActivity with the
 * string extra id=1, wcs://taskSubmits opens TaskSubmitsActivity. The query parameters become
 * string extras, and the Params go on top of them.
 * An intent with neither target nor action whose data is a web page opens it in WebActivity
 * (extra "url").
 */
public class ActivityUtility {

    private static final String TAG = ActivityUtility.class.getSimpleName();

    private static final String SCHEME_WCS = "wcs";
    private static final String SCHEME_WEICHAISHI = "weichaishi";

    /**
     * Only screens of the app itself can be named by a link.
     */
    private static final String SCREEN_PACKAGE = "com.brarara.wcs.";

    /**
     * Hosts that MainActivity handles itself (its tabs).
     */
    private static final String[] MAIN_HOSTS = {"main", "home", "tasks", "mine", "more"};

    private ActivityUtility() {
    }

    public static void switchTo(Context context, Class<?> cls) {
        switchTo(context, cls, null, -1);
    }

    public static void switchTo(Context context, Class<?> cls, Params params) {
        switchTo(context, cls, params, -1);
    }

    public static void switchTo(Context context, Class<?> cls, int requestCode) {
        switchTo(context, cls, null, requestCode);
    }

    /**
     * Opens the screen with the params as extras; a request code of 0 or more starts it for a
     * result of the calling activity.
     */
    public static void switchTo(Context context, Class<?> cls, Params params, int requestCode) {
        Intent intent = new Intent(context, cls);
        putParams(intent, params);
        startActivity(context, intent, requestCode);
    }

    public static void switchTo(Context context, Intent intent) {
        switchTo(context, intent, null, -1);
    }

    public static void switchTo(Context context, Intent intent, Params params) {
        switchTo(context, intent, params, -1);
    }

    public static void switchTo(Context context, Intent intent, int requestCode) {
        switchTo(context, intent, null, requestCode);
    }

    /**
     * App links are routed to their screen and web pages with no target open in WebActivity (see
     * the class comment); any other intent is started as it is. A link that names no screen is
     * dropped.
     */
    public static void switchTo(Context context, Intent intent, Params params, int requestCode) {
        Uri uri = intent.getData();
        if (uri != null && isAppLink(uri)) {
            Intent target = routeAppLink(context, intent, uri);
            if (target == null) {
                Log.w(TAG, "No screen for " + uri);
                return;
            }
            intent = target;
        } else if (uri != null && intent.getComponent() == null && intent.getAction() == null) {
            if (URLUtil.isHttpUrl(uri.toString()) || URLUtil.isHttpsUrl(uri.toString())) {
                Intent target = new Intent(context, WebActivity.class);
                target.setData(uri);
                target.addFlags(intent.getFlags());
                target.putExtras(intent);
                target.putExtra("url", uri.toString());
                intent = target;
            } else {
                intent.setAction(Intent.ACTION_VIEW);
            }
        }
        putParams(intent, params);
        startActivity(context, intent, requestCode);
    }

    /**
     * Handles a scanned code: an app link is routed and a web address opens in WebActivity.
     * Plain text opens the search results for the params given (keyword, tagId...); without
     * params nothing is opened.
     *
     * @return true if a screen was opened, false if the caller has to deal with the code itself
     */
    public static boolean dispatcherAfterScanCode(Context context, String code, Params params) {
        Uri uri = Uri.parse(code);
        if (isAppLink(uri)) {
            Intent intent = new Intent();
            intent.setData(uri);
            switchTo(context, intent, params);
            return true;
        }
        if (URLUtil.isHttpUrl(code) || URLUtil.isHttpsUrl(code)) {
            Params webParams = new Params();
            webParams.put("url", code);
            switchTo(context, WebActivity.class, webParams);
            return true;
        }
        if (params != null) {
            switchTo(context, SearchResultActivity.class, params);
            return true;
        }
        return false;
    }

    public static void finish(Activity activity) {
        activity.finish();
    }

    /**
     * Hides the soft keyboard shown for the view's window.
     */
    public static void closeSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the soft keyboard for the view. Called from onCreate the window is not shown yet, so
     * the activity also asks for the keyboard when its window appears.
     */
    public static void showSoftInput(Context context, View view) {
        if (context instanceof Activity) {
            ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Size of the screen in pixels (x width, y height).
     */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    private static boolean isAppLink(Uri uri) {
        return SCHEME_WCS.equalsIgnoreCase(uri.getScheme()) || SCHEME_WEICHAISHI.equalsIgnoreCase(uri.getScheme());
    }

    /**
     * Builds the intent for the screen the link names, keeping the link as data and the flags and
     * extras of the given intent. Null if no screen matches.
     */
    private static Intent routeAppLink(Context context, Intent intent, Uri uri) {
        String host = uri.getHost();
        if (StringUtils.isEmpty(host)) {
            return null;
        }
        Class<?> screen = null;
        boolean isMain = false;
        for (String mainHost : MAIN_HOSTS) {
            if (mainHost.equalsIgnoreCase(host)) {
                isMain = true;
                screen = MainActivity.class;
                break;
            }
        }
        if (screen == null) {
            screen = findScreen(context, host);
        }
        if (screen == null) {
            return null;
        }

        Intent target = new Intent(context, screen);
        target.setData(uri);
        target.addFlags(intent.getFlags());
        if (isMain) {
            // Back to the running MainActivity, which gets the link in onNewIntent.
            target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        target.putExtras(intent);
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                target.putExtra(name, uri.getQueryParameter(name));
            }
        }
        return target;
    }

    /**
     * The activity of the app, as declared in the manifest, whose simple class name without the
     * "Activity" suffix equals the host, case ignored.
     */
    private static Class<?> findScreen(Context context, String host) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (info.activities == null) {
                return null;
            }
            for (ActivityInfo activityInfo : info.activities) {
                String name = activityInfo.name;
                if (!name.startsWith(SCREEN_PACKAGE)) {
                    continue;
                }
                String pageName = StringUtils.removeEnd(name.substring(name.lastIndexOf('.') + 1), "Activity");
                if (pageName.equalsIgnoreCase(host)) {
                    return Class.forName(name);
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void putParams(Intent intent, Params params) {
        if (params == null) {
            return;
        }
        for (String key : params.keySet()) {
            putExtra(intent, key, params.get(key));
        }
    }

    /**
     * Puts the value with its own type, so getLongExtra, getIntExtra... of the target find it.
     * Values of no extra type go as their text.
     */
    private static void putExtra(Intent intent, String key, Object value) {
        if (value == null || value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (value instanceof Long) {
            intent.putExtra(key, (Long) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (Boolean) value);
        } else if (value instanceof Double) {
            intent.putExtra(key, (Double) value);
        } else if (value instanceof Float) {
            intent.putExtra(key, (Float) value);
        } else if (value instanceof Short) {
            intent.putExtra(key, (Short) value);
        } else if (value instanceof Byte) {
            intent.putExtra(key, (Byte) value);
        } else if (value instanceof Character) {
            intent.putExtra(key, (Character) value);
        } else if (value instanceof CharSequence) {
            intent.putExtra(key, (CharSequence) value);
        } else if (value instanceof Parcelable) {
            intent.putExtra(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            intent.putExtra(key, (Serializable) value);
        } else {
            intent.putExtra(key, value.toString());
        }
    }

    /**
     * A request code of 0 or more starts the screen for a result of the calling activity. A
     * context that is no activity starts it in a new task.
     */
    private static void startActivity(Context context, Intent intent, int requestCode) {
        try {
            if (context instanceof Activity) {
                if (requestCode >= 0) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    context.startActivity(intent);
                }
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            // A link from a server or a page that no app on the device handles.
            Log.w(TAG, "No activity for " + intent, e);
        }
    }
}
