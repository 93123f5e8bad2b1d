/*
 * Sends one multipart/form-data POST over HttpURLConnection and returns the response body as UTF-8
 * text. post opens the connection through toUrl, writes every text part, then every file part
 * streamed from disk through copy, then the closing boundary. Extra headers are applied after the
 * default ones, so a header of the same name replaces the default. Any status other than 200
 * becomes an IOException before the body is read.
 */
package com.milelio.gongqing.http;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

/**
 * multipart/form-data 上传：每个 params 键一个文本段，每个 files 键一个文件段，返回应答正文
 */
public class UploadUtil {

	/**
	 * The boundary separates the parts, so it must never appear inside a text value or file
	 * content.
	 */
	private static final String BOUNDARY = "----GongQingUploadBoundary";
	private static final String LINE_END = "\r\n";

	public String post(String url, Map<String, String> params, Map<String, File> files,
			Map<String, String> headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) toUrl(url).openConnection();
		// Both connecting and reading give up after 30 seconds, which surfaces as an IOException
		// from this method.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Each text part is the boundary line, a Content-Disposition header naming the
				// key, a blank line, the value and a line end; a null map writes no text parts.
				out.write(("--" + BOUNDARY + LINE_END + "Content-Disposition: form-data; name=\""
						+ param.getKey() + "\"" + LINE_END + LINE_END + param.getValue() + LINE_END)
						.getBytes("utf-8"));
			}
		}
		if (files != null) {
			for (Map.Entry<String, File> file : files.entrySet()) {
				// Every file part is labelled image/jpeg and named after the file's own name,
				// whatever the file really holds.
				out.write(("--" + BOUNDARY + LINE_END + "Content-Disposition: form-data; name=\""
						+ file.getKey() + "\"; filename=\"" + file.getValue().getName() + "\""
						+ LINE_END + "Content-Type: image/jpeg" + LINE_END + LINE_END).getBytes("utf-8"));
				// The file stream is closed in finally, so a failing copy does not leave the file
				// open.
				InputStream in = new FileInputStream(file.getValue());
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				// The line end after the file bytes is needed so the next boundary starts on its
				// own line.
				out.write(LINE_END.getBytes("utf-8"));
			}
		}
		// The trailing "--" after the boundary marks the end of the body; without it the server
		// cannot tell the last part has ended.
		out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("utf-8"));
		out.flush();
		out.close();
		// getResponseCode sends the request and waits for the status; e.g. a 500 throws "upload
		// response status not OK:500".
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("upload response status not OK:" + conn.getResponseCode());
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		try {
			copy(in, bos);
		} finally {
			in.close();
			// The connection is released in finally even when reading the body fails.
			conn.disconnect();
		}
		return bos.toString("utf-8");
	}

	/** 地址的查询部分可含原样的 JSON，按 URL 规则转义后再连接 */
	private static URL toUrl(String url) throws IOException {
		int q = url.indexOf('?');
		try {
			URI base = new URI(q < 0 ? url : url.substring(0, q));
			return new URI(base.getScheme(), base.getRawAuthority(), base.getPath(),
					q < 0 ? null : url.substring(q + 1), null).toURL();
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Streams in 8 KB chunks until read returns -1, and closes neither stream; the callers close
	 * them.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}
}
