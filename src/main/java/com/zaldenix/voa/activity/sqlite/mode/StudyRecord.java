/*
 * Carries one study session and formats it for upload as URL-encoded POST parameters plus a
 * separate signature parameter. isRecordLegal reports whether both BeginTime and EndTime are
 * non-empty.
 */
package com.zaldenix.voa.activity.sqlite.mode;

import com.zaldenix.voa.util.MD5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 该类用于记录和计算发送到后台的一段学习时间
 * 
 */
public class StudyRecord {
	private static final String TAG = StudyRecord.class.getSimpleName();
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd");


	public int uid;

	// app名
	public String appName;

	// 开始时间
	public String BeginTime = "";

	// 结束时间
	public String EndTime = "";

	// 记录的课程标识
	public String Lesson;

	// 课程ID
	public int LessonId;

	// 标识开始时间或结束时间的标识
	public int EndFlg;

	public boolean isRecordLegal() {
		return !(BeginTime.equals("") || EndTime.equals(""));
	}

	/**
	 * 释义：获得用于后台的POST参数<br>
	 * 
	 * @return POST所需的键值对集合
	 */
	public String buildRequestParams() {
		StringBuilder sb = new StringBuilder();

		sb.append("&uid=").append(uid);
		// Text fields are UTF-8 URL-encoded; if encoding fails, the remaining text fields in this
		// block are skipped, but LessonId and EndFlg are still appended.
		try {
			sb.append("&BeginTime=").append(
					URLEncoder.encode(BeginTime, "UTF-8"));
			sb.append("&EndTime=").append(URLEncoder.encode(EndTime, "UTF-8"));
			sb.append("&Lesson=").append(URLEncoder.encode(Lesson, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sb.append("&LessonId=").append(LessonId).append("&EndFlg=")
				.append(EndFlg);

		return sb.toString();
	}

	public String buildSign() {
		StringBuilder sb = new StringBuilder();
		// The signature is the MD5 of uid, BeginTime and today's date as yyyy-MM-dd joined
		// together; for example, uid 7 and BeginTime B hash "7" + B + the date, so the same record
		// signs differently on another day.
		sb.append("&sign=").append(MD5.getMD5ofStr(uid + BeginTime + sdf.format(new Date())));
		return sb.toString();
	}
}
