/*
 * Date checks that decide whether a prompt should appear, keyed on yyyy-MM-dd strings stored in
 * Prefs. isShowDialog returns true at most once per calendar day. isShouldShowPush returns true at
 * most once every seven days, and only while notifications are disabled; it records the check day
 * under pushDate.
 */
package com.brarara.wcs.util;

import android.content.Context;

import com.brarara.service.utils.NotificationsUtils;
import com.pixplicity.easyprefs.library.Prefs;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class WcsDateFormat {
    public static boolean isShowDialog() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String str = simpleDateFormat.format(date);
        // The day-precision string makes this a same-day test: the first call on a new day stores
        // that day and returns true, and later calls that day return false.
        if (Prefs.getString("dateString", "").equals(str)) {
            return false;
        } else {
            Prefs.putString("dateString", str);
            return true;
        }
    }

    public static boolean isShouldShowPush(Context context) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date d1;
        String dd = df.format(new Date(System.currentTimeMillis()));
        try {
            d1 = df.parse(dd);

            // First run: if notifications are off, today is stamped and false returned, so the
            // first reminder waits seven days. If they are on, nothing is stored and the empty
            // check below returns false.
            if (Prefs.getString("pushDate", "").equals("")) {
                if (!NotificationsUtils.isNotificationEnabled(context)) {
                    Prefs.putString("pushDate", dd);
                    return false;
                }
            }

            String d2String = Prefs.getString("pushDate", "");
            if (StringUtils.isEmpty(d2String)) {
                return false;
            }
            Date d2 = df.parse(d2String);
            long diff = d1.getTime() - d2.getTime();
            // Both dates are parsed from day strings, so diff is a whole number of days. For
            // example, seven days apart gives 604800000 / 86400000 = 7.
            long dayDiff = diff / (24 * 60 * 60 * 1000);
            // Both branches reset the stamp to today, restarting the window; true only if
            // notifications are still disabled.
            if (dayDiff >= 7) {
                if (!NotificationsUtils.isNotificationEnabled(context)) {
                    Prefs.putString("pushDate", dd);
                    return true;
                } else {
                    Prefs.putString("pushDate", dd);
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
