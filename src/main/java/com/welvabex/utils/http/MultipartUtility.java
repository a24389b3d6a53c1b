package com.welvabex.utils.http;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the HTTP work for HttpServer and SendToServer: a GET when there are no fields, otherwise a
 * multipart/form-data POST of the fields and files. A status of 400 or more throws IOException, so
 * the callers fall back to their next URL.
 */
public class MultipartUtility implements SendUtility {

	private static final String LINE_FEED = "\r\n";
	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 60000;

	private final HashMap<String, String> mRequestHeaders = new HashMap<String, String>();
	private int mResponseCode = -1;
	private Map<String, List<String>> mResponseHeaders;

	public MultipartUtility() {
	}

	/**
	 * Adds a request header to the next request.
	 */
	public void addHeader(String name, String value) {
		mRequestHeaders.put(name, value);
	}

	/**
	 * Status code of the last request, or -1 before any answer.
	 */
	public int getResponseCode() {
		return mResponseCode;
	}

	/**
	 * A response header of the last request, or null.
	 */
	public String getHeaderField(String name) {
		if (mResponseHeaders == null)
			return null;
		for (Map.Entry<String, List<String>> header : mResponseHeaders.entrySet()) {
			if (header.getKey() != null && header.getKey().equalsIgnoreCase(name)
					&& header.getValue() != null && !header.getValue().isEmpty())
				return header.getValue().get(header.getValue().size() - 1);
		}
		return null;
	}

	@Override
	public String contentFromURL(String name, HttpServer s) throws IOException {
		return request(name, null, null, s);
	}

	@Override
	public String contentFromURL(String addr, HashMap<String, String> dataUploadInfo, HashMap<String, File> dataUploadFile, HttpServer s)
			throws IOException {
		return request(addr, dataUploadInfo, dataUploadFile, s);
	}

	/**
	 * GET when both maps are null or empty, otherwise a multipart POST. Returns the body as UTF-8
	 * text, or null when the task was cancelled meanwhile.
	 */
	public String request(String addr, HashMap<String, String> fields, HashMap<String, File> files, AsyncTask<?, ?, ?> task)
			throws IOException {
		boolean post = (fields != null && !fields.isEmpty()) || (files != null && !files.isEmpty());
		mResponseCode = -1;
		mResponseHeaders = null;
		HttpURLConnection conn = (HttpURLConnection) new URL(addr).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			for (Map.Entry<String, String> header : mRequestHeaders.entrySet())
				conn.setRequestProperty(header.getKey(), header.getValue());

			if (post) {
				String boundary = "===" + System.currentTimeMillis() + "===";
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream out = conn.getOutputStream();
				PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, CHARSET), true);
				if (fields != null) {
					for (Map.Entry<String, String> field : fields.entrySet()) {
						writer.append("--").append(boundary).append(LINE_FEED);
						writer.append("Content-Disposition: form-data; name=\"").append(field.getKey()).append("\"")
								.append(LINE_FEED);
						writer.append("Content-Type: text/plain; charset=" + CHARSET).append(LINE_FEED);
						writer.append(LINE_FEED);
						writer.append(field.getValue() == null ? "" : field.getValue()).append(LINE_FEED);
						writer.flush();
					}
				}
				if (files != null) {
					for (Map.Entry<String, File> file : files.entrySet()) {
						File upload = file.getValue();
						String type = URLConnection.guessContentTypeFromName(upload.getName());
						writer.append("--").append(boundary).append(LINE_FEED);
						writer.append("Content-Disposition: form-data; name=\"").append(file.getKey())
								.append("\"; filename=\"").append(upload.getName()).append("\"").append(LINE_FEED);
						writer.append("Content-Type: ").append(type == null ? "application/octet-stream" : type)
								.append(LINE_FEED);
						writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
						writer.append(LINE_FEED);
						writer.flush();
						FileInputStream in = new FileInputStream(upload);
						try {
							byte[] buffer = new byte[8192];
							int read;
							while ((read = in.read(buffer)) != -1) {
								out.write(buffer, 0, read);
								if (task != null && task.isCancelled())
									return null;
							}
						} finally {
							in.close();
						}
						out.flush();
						writer.append(LINE_FEED);
						writer.flush();
					}
				}
				writer.append("--").append(boundary).append("--").append(LINE_FEED);
				writer.close();
			} else {
				conn.setRequestMethod("GET");
			}

			mResponseCode = conn.getResponseCode();
			mResponseHeaders = conn.getHeaderFields();
			if (mResponseCode >= 400)
				throw new IOException("HTTP " + mResponseCode + " from " + addr);
			if (task != null && task.isCancelled())
				return null;

			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					body.write(buffer, 0, read);
					if (task != null && task.isCancelled())
						return null;
				}
				return body.toString(CHARSET);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
