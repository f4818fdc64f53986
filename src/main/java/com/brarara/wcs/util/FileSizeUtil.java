/*
 * Measures a file or a whole directory tree in bytes and turns the count into a number or a label
 * in B, KB, MB or GB, with 1024 as the step. The two getters pick getFileSizes, which recurses
 * through directories, or getFileSize for a single file, then pass the total to one of the
 * FormetFileSize overloads. formatString is a separate formatter with no B range.
 */
package com.brarara.wcs.util;

import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * 获取文件大小的工具类
 */
public class FileSizeUtil {
	/**
	 * Unit selectors for getFileOrFilesSize; any other value makes it return 0.
	 */
	public static final int SIZETYPE_B = 1;// 获取文件大小单位为B的double值
	public static final int SIZETYPE_KB = 2;// 获取文件大小单位为KB的double值
	public static final int SIZETYPE_MB = 3;// 获取文件大小单位为MB的double值
	public static final int SIZETYPE_GB = 4;// 获取文件大小单位为GB的double值

	/**
	 * 获取指定文件或文件夹(目录)大小
	 * @param filePath
	 * 传入的文件或目录路径
	 * @return 文件大小
	 */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		File file = new File(filePath);
		long blockSize = 0;
		try {
			// A missing path is not a directory, so it goes to getFileSize, which logs and returns
			// 0.
			if (file.isDirectory()) {
				blockSize = getFileSizes(file);
			} else {
				blockSize = getFileSize(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("获取文件大小", "文件不存在!");
		}
		return FormetFileSize(blockSize, sizeType);
	}

	/**
	 * 获取指定文件或文件夹(目录)大小，返回结果带文件大小单位
	 * @param filePath
	 *            传入的文件或目录路径
	 * @return 文件大小
	 */
	public static String getAutoFileOrFilesSize(String filePath) {
		File file = new File(filePath);
		long blockSize = 0;
		try {
			if (file.isDirectory()) {
				blockSize = getFileSizes(file);
			} else {
				blockSize = getFileSize(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("获取文件大小", "文件不存在!");
		}
		return FormetFileSize(blockSize);
	}
	/**
	 * 获取指定文件大小
	 */
	public static long getFileSize(File file) throws Exception {
		long size = 0;
		if (file.exists()) {
			size = file.length();
		} else {
			Log.e("获取文件大小", "文件不存在!");
		}
		return size;
	}

	/**
	 * 获取指定文件夹大小
	 */
	public static long getFileSizes(File f) throws Exception {
		long size = 0;
		File flist[] = f.listFiles();
		// listFiles returns null for a non-directory or an unreadable one, which counts as 0
		// bytes.
		if (flist == null) {
			return size;
		}
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSizes(flist[i]);
			} else {
				size = size + getFileSize(flist[i]);
			}
		}
		return size;
	}
	/**
	 * 转换文件大小
	 */
	public static String FormetFileSize(long fileS) {
		NumberFormat df = new DecimalFormat("#0.00");
		String fileSizeString = "";
		String wrongSize = "0B";
		// Zero returns "0B" rather than "0.00B".
		if (fileS == 0) {
			return wrongSize;
		}
		// The thresholds are 1024, 1048576 (1024²) and 1073741824 (1024³); for example, 1536 bytes
		// is 1.5 KB and prints "1.50KB".
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}

	private static double FormetFileSize(long fileS, int sizeType) {
		// Locale.US keeps the decimal separator a '.', so Double.valueOf can parse the rounded
		// text in any device locale. "#.00" rounds to two places, so 1536 bytes as KB gives "1.50"
		// and then 1.5.
		DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		double fileSizeLong = 0;
		switch (sizeType) {
			case SIZETYPE_B:
				fileSizeLong = Double.valueOf(df.format((double) fileS));
				break;
			case SIZETYPE_KB:
				fileSizeLong = Double.valueOf(df.format((double) fileS / 1024));
				break;
			case SIZETYPE_MB:
				fileSizeLong = Double.valueOf(df.format((double) fileS / 1048576));
				break;
			case SIZETYPE_GB:
				fileSizeLong = Double.valueOf(df.format((double) fileS / 1073741824));
				break;
			default:
				break;
		}
		return fileSizeLong;
	}

	/**
	 * 将文件大小转换成GB 、MB、 KB
	 */
	public static String formatString(long length) {
		NumberFormat df = new DecimalFormat("#0.00");
		double f;
		// Tries GB first, then MB, else KB, so values under 1 KB still print in KB: 512 bytes
		// becomes "0.50KB".
		f = 1.0 * length / (1024 * 1024 * 1024);
		if (f >= 1) {
			return df.format(f) + "GB";
		}
		f= 1.0 * length / (1024 * 1024);
		if (f >= 1) {
			return df.format(f) + "MB";
		}
		f= 1.0 * length / (1024);
		return df.format(f) + "KB";

	}

}
