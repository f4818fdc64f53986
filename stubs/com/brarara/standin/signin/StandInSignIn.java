/*
 * A stand-in written for this project. It replaces the third-party sign-in SDKs (QQ, QQ Weibo,
 * RenRen, Sina Weibo, WeChat, Facebook, Twitter, Google) that the login screen's buttons used to
 * call, which cannot be had here. Signing in always succeeds at once and hands back the id the
 * service would have given this user.
 */
package com.brarara.standin.signin;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * "Signs in" with a third-party service. The id handed back is stable per service type for this
 * device (derived from ANDROID_ID), so signing in again with the same service gives the same id,
 * as a real account would.
 */
public class StandInSignIn {

    private StandInSignIn() {
    }

    /**
     * @param thirdPartyType the app's number for the service, sent along with the id as
     *                       thirdPartyType
     * @return the user's id at that service (thirdPartyId)
     */
    public static String signIn(Context context, int thirdPartyType) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = "signin:" + thirdPartyType + ":" + androidId;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
