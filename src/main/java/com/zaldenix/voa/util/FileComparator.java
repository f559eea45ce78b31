/*
 * Orders FileInfo entries so that directories come before plain files. Entries of the same kind
 * sort by Name using String.compareTo, which is case-sensitive.
 */
package com.zaldenix.voa.util;

import com.zaldenix.voa.activity.sqlite.mode.FileInfo;

import java.util.Comparator;

/**
 * 根据文件是否为文件夹而定义的排序实现类
 */
public class FileComparator implements Comparator<FileInfo> {
    @Override
    public int compare(FileInfo object1, FileInfo object2) {
        if (object1.IsDirectory && !object2.IsDirectory) {
            return -1000;
        } else if (!object1.IsDirectory && object2.IsDirectory) {
            return 1000;
        } else {
            return object1.Name.compareTo(object2.Name);
        }
    }
}
