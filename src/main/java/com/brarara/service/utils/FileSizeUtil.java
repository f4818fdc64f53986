/*
 * Measures a single file, or a folder by summing every file beneath it, and formats byte counts in
 * 1024-based units. The result is either a number rounded to two decimals or text with a unit
 * suffix. Failures while measuring are logged and count as zero bytes.
 */
package com.brarara.service.utils;

import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 文件大小单位换算
 */
public class FileSizeUtil {

    /**
     * Unit selectors for getFileOrFilesSize; any other value gives 0.
     */
    public final static int SIZETYPE_B = 1;//获取文件大小单位为B的double值
    public final static int SIZETYPE_KB = 2;//获取文件大小单位为KB的double值
    public final static int SIZETYPE_MB = 3;//获取文件大小单位为MB的double值
    public final static int SIZETYPE_GB = 4;//获取文件大小单位为GB的double值

    /**
     * Binary factors: 1 KB is 1024 bytes, 1 MB is 1024 KB and 1 GB is 1024 MB.
     */
    private static final double KB_FACTOR = 1024.0;
    private static final double MB_FACTOR = 1024.0 * 1024.0;
    private static final double GB_FACTOR = 1024.0 * 1024.0 * 1024.0;

    /**
     * 获取文件指定文件的指定单位的大小
     *
     * @param filePath 文件路径
     * @param sizeType 获取大小的类型1为B、2为KB、3为MB、4为GB
     * @return double值的大小
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        File file = new File(filePath);
        long blockSize = 0;
        try {
            // A missing path is not a directory, so it goes to getFileSize, which logs and returns
            // 0; any exception also leaves blockSize at 0.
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
     * 调用此方法自动计算指定文件或指定文件夹的大小
     *
     * @param filePath 文件路径
     * @return 计算好的带B、KB、MB、GB的字符串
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
     * 获取指定文件夹
     */
    public static long getFileSizes(File f) throws Exception {
        long size = 0;
        // listFiles returns null when f is not a directory or cannot be read, which counts as 0;
        // subfolders are summed recursively.
        File flist[] = f.listFiles();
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
     * 转换文件大小,指定转换的类型
     */
    private static double FormetFileSize(long fileSize, int sizeType) {
        // fixed symbols so the formatted text can always be parsed back
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        // The value is formatted to two decimals and parsed back, so it comes out rounded: 1536
        // bytes as SIZETYPE_KB gives 1.5. An unknown sizeType falls to default and returns 0.
        double fileSizeLong = 0;
        switch (sizeType) {
            case SIZETYPE_B:
                fileSizeLong = Double.valueOf(df.format((double) fileSize));
                break;
            case SIZETYPE_KB:
                fileSizeLong = Double.valueOf(df.format((double) fileSize / KB_FACTOR));
                break;
            case SIZETYPE_MB:
                fileSizeLong = Double.valueOf(df.format((double) fileSize / MB_FACTOR));
                break;
            case SIZETYPE_GB:
                fileSizeLong = Double.valueOf(df.format((double) fileSize / GB_FACTOR));
                break;
            default:
                break;
        }
        return fileSizeLong;
    }

    /**
     * 转换文件大小
     *
     * @param fileS 传入的文件大小
     * @return 返回的带B、KB、MB、GB的字符串
     */
    public static String FormetFileSize(long fileS) {
        // Uses the default locale's symbols. Each unit is used while the size stays below the next
        // factor: 1536 gives "1.50KB" and 1048576 gives "1.00MB".
        DecimalFormat df = new DecimalFormat("#0.00");
        String fileSizeString = "";
        if (fileS == 0) {
            fileSizeString = "0B";
        } else if (fileS < 1024) {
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

    /**
     * long转String保留两位小数
     *
     * @param fileS 传入的文件大小
     * @return 返回的带KB、MB、GB的字符串
     */
    public static String formatString(long fileS) {

        // Never reports bytes: GB is tried first, then MB, and anything under 1 MB is shown in KB,
        // so 512 gives "0.50KB".
        DecimalFormat df = new DecimalFormat("#0.00");
        String result;
        double tempfile;
        if ((tempfile = fileS / MB_FACTOR / 1024) >= 1) {
            result = df.format(tempfile) + "GB";
        } else if ((tempfile = fileS / MB_FACTOR) >= 1) {
            result = df.format(tempfile) + "MB";
        } else {
            result = df.format((double) fileS / KB_FACTOR) + "KB";
        }

        return result;
    }
}
