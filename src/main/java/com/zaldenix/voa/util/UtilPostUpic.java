/*
 * Uploads one file as the single "file" part of a multipart/form-data POST, labelled image/jpeg,
 * and returns the UTF-8 response body, or null when the status is not 200.
 */
package com.zaldenix.voa.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 以 multipart/form-data 上传头像图片，返回服务器应答正文
 */
public class UtilPostUpic {
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	public static String post(String actionUrl, File file) throws IOException {
		// A fresh random boundary for each request, sent in the Content-Type header and around the
		// part.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(actionUrl).openConnection();
		conn.setConnectTimeout(15000);
		// 15 s to connect and 15 s per read.
		conn.setReadTimeout(15000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "close");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try {
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes(PREFIX + boundary + LINE_END);
			out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END);
			out.writeBytes("Content-Type: image/jpeg" + LINE_END);
			out.writeBytes(LINE_END);
			// The file is streamed in 4 KB chunks; its stream is closed even if a read fails.
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			out.writeBytes(LINE_END);
			// Closing delimiter: the boundary followed by "--".
			out.writeBytes(PREFIX + boundary + PREFIX + LINE_END);
			out.flush();
			out.close();

			// Only 200 counts as success; 201 or any other status returns null without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			is.close();
			return body.toString("UTF-8");
		} finally {
			// Disconnects on every path, including the null return and exceptions.
			conn.disconnect();
		}
	}
}
