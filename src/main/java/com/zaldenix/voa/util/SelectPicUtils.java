/*
 * Launches the system picker and crop screens for a result and turns a returned image Uri into a
 * file path; when no app handles either Intent, a toast is shown instead of a crash.
 */
package com.zaldenix.voa.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

/**
 * 从相册选图、裁剪图片（裁剪结果以位图放在返回 Intent 的 "data" 中）
 */
public class SelectPicUtils {
	/**
	 * Crop output is 150 by 150 pixels, matching the 1:1 aspect set below.
	 */
	private static final int CROP_SIZE = 150;

	public static void selectPicture(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		// Restricts the pick to images in external media storage.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有可以选择图片的应用", Toast.LENGTH_SHORT).show();
		}
	}

	public static void cropPicture(Activity activity, Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_SIZE);
		intent.putExtra("outputY", CROP_SIZE);
		// Asks for the cropped bitmap inside the result Intent rather than as a file.
		intent.putExtra("return-data", true);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有可以裁剪图片的应用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 把选图返回的 Uri 转成文件路径
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			// Other Uris are queried for the MediaStore DATA column, and the first row's value is
			// returned.
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Used when the query throws, returns no cursor or has no row: the Uri's own path part.
		return uri.getPath();
	}
}
