/*
 * Measures a file or a whole folder tree by summing file lengths recursively. It formats byte
 * counts as readable sizes, with two decimals from 1 KB upward.
 */
package com.zaldenix.voa.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件（夹）大小的计算与格式化
 */
public class FileSizeUtils {

    /**
     * 文件夹（含子文件夹）的总大小，格式化后返回；不存在时为 0B
     */
    public static String getFormatFolderSize(File file) {
        return formatFileSize(getFolderSize(file));
    }

    /**
     * Returns 0 for a null or missing path. A plain file adds its length, and a directory whose
     * listing returns null counts as 0.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 字节数转为 B、KB、MB、GB
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Thresholds are powers of 1024, so 1023 gives "1023B" and 1536 gives 1.5 in two-decimal
        // form followed by "KB". 1024 * 1024 * 1024 still fits in an int, so these comparisons do
        // not overflow.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        } else {
            return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
        }
    }
}
