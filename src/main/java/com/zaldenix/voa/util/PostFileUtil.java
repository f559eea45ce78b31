/*
 * Sends one synchronous multipart/form-data POST and returns the response body as UTF-8 text.
 * Every text field becomes its own text/plain part, then every file is streamed as an
 * application/octet-stream part, then the closing boundary is written. Text parts always come
 * before file parts, and within each group the map's iteration order decides the part order. Null
 * maps are skipped, so two nulls send only the closing boundary.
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
import java.util.Map;

/**
 * 以 multipart/form-data 方式上传文件(同步，须在工作线程调用)
 */
public class PostFileUtil {
	/**
	 * Each part opens with "--" plus this boundary on its own line, and the body ends with the
	 * boundary followed by "--".
	 */
	private static final String BOUNDARY = "----VoaFormBoundary7MA4YWxkTrZu0gW";
	private static final String LINE_END = "\r\n";

	/**
	 * @return the response body; an HTTP status other than 2xx throws IOException
	 */
	public static String post(String url, Map<String, String> textParams, Map<String, File> fileParams)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 15 s to connect, then 30 s per read while waiting for the answer.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "close");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		try {
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (textParams != null) {
				for (Map.Entry<String, String> e : textParams.entrySet()) {
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(BOUNDARY).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"")
							.append(LINE_END);
					sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END).append(LINE_END);
					// The CRLF after the value ends the part, so the next "--boundary" starts on a
					// fresh line.
					sb.append(e.getValue()).append(LINE_END);
					out.write(sb.toString().getBytes("UTF-8"));
				}
			}
			if (fileParams != null) {
				for (Map.Entry<String, File> e : fileParams.entrySet()) {
					File file = e.getValue();
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(BOUNDARY).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(e.getKey())
							.append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
					sb.append("Content-Type: application/octet-stream").append(LINE_END).append(LINE_END);
					out.write(sb.toString().getBytes("UTF-8"));
					// Copies the file in 8 KB chunks so it is never held whole in memory; the file
					// stream is closed even if a read fails.
					InputStream in = new FileInputStream(file);
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
					} finally {
						in.close();
					}
					// Ends the file part with CRLF before the next boundary.
					out.write(LINE_END.getBytes("UTF-8"));
				}
			}
			out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			// Closing the request stream completes the upload; only then is the status read.
			out.close();

			int code = conn.getResponseCode();
			// Any status outside 200..299, e.g. 404 or 500, becomes an IOException naming the code
			// and URL, and the body is not read.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					body.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			return body.toString("UTF-8");
		} finally {
			// Runs on success and on every exception, releasing the connection.
			conn.disconnect();
		}
	}
}
