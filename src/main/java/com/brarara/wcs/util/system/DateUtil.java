/*
 * Formats the current time for dates, log file names, log lines and per-day preference keys. Also
 * turns an end time in "yyyy-MM-dd HH:mm:ss" form, plus an hour offset, into localized
 * remaining-time text. The formatters are shared static instances in the device default locale.
 * The two remaining-time methods parse with DEFAULT_DATE_FORMAT and take their unit labels from
 * string resources.
 */
package com.brarara.wcs.util.system;

import android.content.Context;

import com.brarara.service.utils.ReportErrorUtil;
import com.brarara.wcs.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class DateUtil {
    private static final SimpleDateFormat SIMPLE_DATE_FORMATTER = new SimpleDateFormat(
            "yyyyMMdd", Locale.getDefault());
    private static final SimpleDateFormat LOG_FILE_NAME_FORMATTER = new SimpleDateFormat(
            "MM-dd__HH-mm", Locale.getDefault());
    private static final SimpleDateFormat LOG_CONTENT_FORMATTER = new SimpleDateFormat(
            "MM/dd-HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat ONLY_DATE_FORMATTER = new SimpleDateFormat("yyyy/MM/dd",Locale.getDefault());

    public static final SimpleDateFormat DATETIME_FORMATTER = new SimpleDateFormat("yyyy/MM/dd HH:mm",Locale.getDefault());

    public static final SimpleDateFormat DATETIME_FORMATTER_USERPROFILE = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());

    public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());

    public static String simpleDateToStr() {
        Date date = new Date(System.currentTimeMillis());
        return SIMPLE_DATE_FORMATTER.format(date);
    }

    public static String getLogFileNameDateFormat() {
        Date date = new Date(System.currentTimeMillis());
        return LOG_FILE_NAME_FORMATTER.format(date);
    }

    public static String getLogContentDateFormat() {
        Date date = new Date(System.currentTimeMillis());
        return LOG_CONTENT_FORMATTER.format(date);
    }

    /**
     * The key changes each calendar day, so a flag stored under it applies only to the current
     * day.
     */
    public static String getKeyForCityDialog(){
        return "isShowCityDialogToday_"+simpleDateToStr();
    }

    public static String getKeyForHotCity(){
        return "isGetHotCityToday_"+simpleDateToStr();
    }

    /**
     * diffHours is added to the remaining seconds before they are split into hours and minutes,
     * and leftover seconds are dropped. Example: 9000 s gives 0 s and 150 total minutes, so 30 min
     * and 2 h. Returns "" when less than a whole minute remains or the end time has passed. A
     * parse failure is reported and also gives "".
     */
    public static String getLeftTime(Context context, int diffHours, String endTime) {
        StringBuffer leftTime = new StringBuffer(15);
        if (StringUtils.isNotEmpty(endTime)) {
            Date curDate = new Date();
            try {
                long difTime = DEFAULT_DATE_FORMAT.parse(endTime).getTime()
                        - curDate.getTime();
                int time = (int) (difTime / 1000+ diffHours*60*60);
                int second = time % 60;
                int totalMin = (time - second) / 60;
                int min = totalMin % 60;
                int hour = (time - min * 60 - second) / 3600;
                if(totalMin <= 0){
                    return "";
                }
                leftTime.append(hour)
                        .append(context.getResources().getString(R.string.msg_time_hour))
                        .append(min)
                        .append(context.getResources().getString(R.string.msg_time_min));
            } catch (ParseException e) {
                e.printStackTrace();
                ReportErrorUtil.reportError(context,e);
            }
        }
        return leftTime.toString();
    }

    /**
     * Uses the absolute distance, so a past end time prints the elapsed time. Days are shown only
     * when there is at least one, and hours are then taken modulo 24. Hours round up when any
     * minutes remain: 26 h 30 min gives 1 day and 3 hours. Seconds under a minute do not round up.
     */
    public static String getLeftTimeForGroup(Context context, int diffHours, String endTime) {
        StringBuffer leftTime = new StringBuffer(20);
        if (StringUtils.isNotEmpty(endTime)) {
            Date curDate = new Date();
            try {
                long difTime = DEFAULT_DATE_FORMAT.parse(endTime).getTime()
                        + diffHours*60*60*1000 - curDate.getTime();
                int time = Math.abs((int) (difTime / 1000));
                int min = (time / 60) % 60;
                int hours = time / 60 / 60;
                int days = hours /24;
                if(days>0){
                    leftTime.append(days)
                            .append(context.getResources().getString(R.string.msg_time_day));
                    hours = hours %24;
                }

                leftTime.append(min>0?hours+1:hours)
                        .append(context.getResources().getString(R.string.msg_time_hour));
            } catch (ParseException e) {
                e.printStackTrace();
                ReportErrorUtil.reportError(context,e);
            }
        }
        return leftTime.toString();
    }
}
