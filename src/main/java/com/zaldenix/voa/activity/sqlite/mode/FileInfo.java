package com.zaldenix.voa.activity.sqlite.mode;

/**
 * 文件列表中的一项（FileComparator 按它排序：文件夹在前，再按名称）
 */
public class FileInfo {
	public String Name;
	public boolean IsDirectory;
}
