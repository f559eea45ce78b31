/*
 * On each change it is told of, reads the newest inbox message, extracts the first run of 4 to 6
 * digits that is not part of a longer number and passes it to the listener on the main thread.
 * Because the main-looper Handler is handed to the superclass, onChange itself is delivered on the
 * main thread, so the query runs there too.
 */
package com.zaldenix.voa.util;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信库，收到新短信时取出其中的验证码（4~6 位数字），在主线程交给监听者
 */
public class VerifyCodeSmsObserver extends ContentObserver {
	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
	/**
	 * The lookarounds reject digits on either side: "code 123456." yields 123456, while "12345678"
	 * yields nothing.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

	private final ContentResolver resolver;
	private final Handler mainHandler;
	private OnReceiveVerifyCodeSMSListener listener;

	public VerifyCodeSmsObserver(ContentResolver resolver) {
		this(resolver, new Handler(Looper.getMainLooper()));
	}

	private VerifyCodeSmsObserver(ContentResolver resolver, Handler handler) {
		super(handler);
		this.resolver = resolver;
		this.mainHandler = handler;
	}

	public void setOnReceiveVerifyCodeSMSListener(OnReceiveVerifyCodeSMSListener listener) {
		this.listener = listener;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		final String code = readNewestCode();
		// Nothing is posted when no code is found or no listener is set.
		if (code != null && listener != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again because the listener may be cleared before the posted task
					// runs.
					if (listener != null) {
						listener.onReceive(code);
					}
				}
			});
		}
	}

	private String readNewestCode() {
		Cursor cursor = null;
		try {
			// Sorted newest first, so only the latest message is examined.
			cursor = resolver.query(SMS_INBOX, new String[]{"body"}, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				String body = cursor.getString(0);
				if (body != null) {
					Matcher matcher = CODE.matcher(body);
					if (matcher.find()) {
						return matcher.group(1);
					}
				}
			}
		} catch (SecurityException e) {
			// 没有读短信权限
		} catch (RuntimeException e) {
			// 没有短信库
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// A missing message, an empty body, no match or a failed query all give null.
		return null;
	}

	public interface OnReceiveVerifyCodeSMSListener {
		void onReceive(String vcodeContent);
	}
}
