package com.brarara.wcs;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.brarara.mundo.controller.ControllerManager;
import com.brarara.service.WcsService;
import com.brarara.service.service.SystemService;
import com.brarara.service.sqlite.DatabaseManager;
import com.brarara.service.sqlite.WcsSQLiteHelper;
import com.brarara.service.utils.ApplicationContextManager;
import com.brarara.wcs.adapter.holder.ProjectsViewHolder;
import com.brarara.wcs.customize.FindPswCountDownTimer;
import com.brarara.wcs.customize.RegCountDownTimer;
import com.brarara.wcs.util.system.AppManager;
import com.google.firebase.FirebaseApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

/**
 * The application class (android:name in the manifest). Every screen, view holder and picker casts
 * the application context to it.
 *
 * onCreate hands the application context to the service layer and starts the libraries the
 * screens use before any of them runs. The object also keeps the state that outlives one screen:
 * the project list display mode and the SMS code countdowns of the register and phone change
 * screens.
 */
public class BaseApplication extends Application {

    /**
     * ProjectsViewHolder.MODE_PROJECT or MODE_PROJECT_WITH_TASKS. Projects are listed with their
     * tasks until the user switches.
     */
    private int projectShowMode = ProjectsViewHolder.MODE_PROJECT_WITH_TASKS;

    /**
     * Phone number the register countdown was started for.
     */
    private String regPhoneStr = "";

    private RegCountDownTimer regTimer;

    /**
     * Countdown of the phone change screens, kept while the screen is closed so it resumes with the
     * time left.
     */
    private FindPswCountDownTimer findPwdTimer;

    @Override
    public void onCreate() {
        super.onCreate();

        // The service layer reads this context everywhere (BaseService, SharedPrefsUtils, HTTP
        // utils), so it goes first.
        WcsService.init(this);
        ApplicationContextManager.initializeInstance(this);

        Logger.addLogAdapter(new AndroidLogAdapter());

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        DatabaseManager.initializeInstance(WcsSQLiteHelper.getInstance(this));

        FirebaseApp.initializeApp(this);

        // Every activity goes on the AppManager stack, so exitApp can close them all.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AppManager.getAppManager().addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                AppManager.getAppManager().removeActivity(activity);
            }
        });

        // The JS services "api" and "app" live in this package.
        ControllerManager.getInstance().registerControllerPackage("com.brarara.wcs.controller");

        SystemService.getInstance().applicationInit();
    }

    /**
     * Closes every screen. The process keeps running.
     */
    public void exitApp() {
        exitApp(false);
    }

    /**
     * Closes every screen and, when isKillProcess is true, ends the process as well.
     */
    public void exitApp(boolean isKillProcess) {
        AppManager.getAppManager().finishAllActivity();
        if (isKillProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public int getProjectShowMode() {
        return projectShowMode;
    }

    /**
     * Switches between the plain project list and the list with tasks.
     */
    public void toggleProjectShowMode() {
        if (projectShowMode == ProjectsViewHolder.MODE_PROJECT) {
            projectShowMode = ProjectsViewHolder.MODE_PROJECT_WITH_TASKS;
        } else {
            projectShowMode = ProjectsViewHolder.MODE_PROJECT;
        }
    }

    public void setRegPhoneStr(String regPhoneStr) {
        this.regPhoneStr = regPhoneStr;
    }

    public void setRegTimer(RegCountDownTimer regTimer) {
        this.regTimer = regTimer;
    }

    public FindPswCountDownTimer getFindPwdTimer() {
        return findPwdTimer;
    }

    public void setFindPwdTimer(FindPswCountDownTimer findPwdTimer) {
        this.findPwdTimer = findPwdTimer;
    }
}
