/*
 * Writes a bitmap as a quality-100 JPEG to a full path, creating missing parent directories; the
 * three-argument form joins a directory and a file name and delegates.
 */
package com.zaldenix.voa.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把位图存成 JPEG 文件
 */
public class SaveImage {

	/**
	 * @param path 文件完整路径
	 */
	public static boolean saveImage(String path, Bitmap bitmap) {
		// A null bitmap returns false without touching the file system.
		if (bitmap == null) {
			return false;
		}
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					// Closed on every path, success or failure.
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @param dir 目录
	 * @param fileName 文件名
	 */
	public static boolean saveImage(String dir, Bitmap bitmap, String fileName) {
		return saveImage(new File(dir, fileName).getAbsolutePath(), bitmap);
	}
}
