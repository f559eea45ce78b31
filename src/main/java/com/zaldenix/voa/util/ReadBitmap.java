/*
 * Decodes a bitmap from a stream as RGB_565, two bytes per pixel with no alpha, and closes the
 * stream whether decoding succeeds, returns null or throws.
 */
package com.zaldenix.voa.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从输入流解码位图，读完后关闭流
 */
public class ReadBitmap {
	public static Bitmap readBitmap(InputStream is) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
