/*
 * Static helpers that format a file's last-modified time as a date string and format a millisecond
 * duration as "mm:ss".
 */
package com.zallalor.androidlame;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AudioUtils {
	
	/** 
     * 文件最后修改时间转String(yyyy-MM-dd  HH:mm:ss格式) 
     */  
    public static String stampToDate(String name){  
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        File file = new File(name);
		long lastModifiedTime = file.lastModified();
		Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastModifiedTime);
        return simpleDateFormat.format(calendar.getTime());
    }
    
    
	/**
	 * Shows only minutes and seconds, with minutes wrapped at 60, so hours are not shown: 3725000
	 * ms becomes 3725 s, minute 62 % 60 = 2, second 5, which gives "02:05".
	 */
	public static String showTime(int time) {
		StringBuffer timebuffer = new StringBuffer();
		time /= 1000;
		int hour = time / 3600;
		int minute = time / 60;
		int second = time % 60;
		minute %= 60;
		timebuffer.append(String.format("%02d:%02d", minute, second));
		return timebuffer.toString();
	}
    
	/**
	 * Same arithmetic as the int overload, for durations beyond the int range.
	 */
	public static String showTime(long time) {
		StringBuffer timebuffer = new StringBuffer();
		time /= 1000;
		long hour = time / 3600;
		long minute = time / 60;
		long second = time % 60;
		minute %= 60;
		timebuffer.append(String.format("%02d:%02d", minute, second));
		return timebuffer.toString();
	}
}
