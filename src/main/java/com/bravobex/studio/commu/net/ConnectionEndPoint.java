/*
 * addTask hands each RequestTask to one static pool of four daemon threads shared by every
 * instance, so a new ConnectionEndPoint per request still uses the same threads. On a worker,
 * execute asks the listener for the network state, and request opens the connection and writes
 * either a form or a multipart body. request then reads the whole reply, and the task's parser
 * turns it into a Response. Each caught failure becomes a HandlerException whose message depends
 * on the exception type and on the network state.
 */
package com.bravobex.studio.commu.net;

import com.bravobex.studio.commu.parse.IResponseParser;
import com.bravobex.studio.commu.parse.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 执行网络任务：在后台线程池里发送 HTTP 请求，解析返回并回调监听者。
 * Callbacks, all on the worker thread and none when the listener is null: checkNetworkState,
 * showConnectionProgress (if the task shows progress), onProgress while uploading,
 * closeConnectionProgress (if shown), then onFinished or onError.
 */
public class ConnectionEndPoint {

	/** 会话编号放在这个请求头里 */
	private static final String SESSION_HEADER = "STOKEN";
	private static final String CHARSET = "UTF-8";

	private static final ExecutorService pool = Executors.newFixedThreadPool(4,
			new ThreadFactory() {
				private int count;

				@Override
				public synchronized Thread newThread(Runnable r) {
					// newThread is synchronized so the shared counter gives each new thread a
					// distinct name; daemon threads do not keep the JVM alive.
					Thread t = new Thread(r, "commu-" + (++count));
					t.setDaemon(true);
					return t;
				}
			});

	public ConnectionEndPoint() {
	}

	public void addTask(final RequestTask task) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				execute(task);
			}
		});
	}

	/**
	 * Without a listener the request still runs and its body is parsed, but the result is dropped;
	 * with one, the callbacks follow the order in the class comment.
	 */
	private void execute(RequestTask task) {
		ICommuDataListener listener = task.getCommuDataListener();
		// The network state only chooses the error text: the request is tried in any case.
		int netState = listener == null ? 1 : listener.checkNetworkState();
		boolean progress = listener != null && task.isShowProgress();
		if (progress) {
			listener.showConnectionProgress(task);
		}
		// response stays null when the task has no parser or the parser returns null; then neither
		// onFinished nor onError fires, only the progress callbacks.
		Response response = null;
		HandlerException error = null;
		try {
			byte[] body = request(task, listener);
			IResponseParser parser = task.getResponseParser();
			if (parser != null) {
				response = parser.parseResponse(body, task);
			}
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException and HttpStatusException are both IOExceptions, so they must
			// be caught before the generic IOException branch or their own texts would never be
			// chosen.
			error = new HandlerException(task, "网络连接超时，请稍后再试", e);
		} catch (HttpStatusException e) {
			error = new HandlerException(task, "服务器繁忙，请稍后再试（" + e.getMessage() + "）", e);
		} catch (IOException e) {
			error = new HandlerException(task, netState == 0 ? "网络不可用，请检查网络设置"
					: "网络连接失败，请稍后再试", e);
		} catch (RuntimeException e) {
			// Any RuntimeException, including one thrown by the parser, gets the parse-error text.
			error = new HandlerException(task, "数据解析出错，请稍后再试", e);
		}
		// The indicator is closed before the result callback, on success and on every caught
		// failure alike.
		if (progress) {
			listener.closeConnectionProgress(task);
		}
		if (listener == null) {
			return;
		}
		if (error != null) {
			listener.onError(error);
		} else if (response != null) {
			listener.onFinished(task, response);
		}
	}

	/**
	 * Returns the raw body of a 2xx reply. Any other status throws HttpStatusException with "HTTP"
	 * and the code, which execute puts inside the busy-server text.
	 */
	private byte[] request(RequestTask task, ICommuDataListener listener)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(task.getUrl())
				.openConnection();
		try {
			// A timeout of 0 or less means 30 seconds: setTimeout(0) gives 30000 ms. The same
			// value bounds both connecting and each read.
			int timeout = task.getTimeout() > 0 ? task.getTimeout() : 30 * 1000;
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			String session = task.getSessionId();
			// A null or empty session id sends no session header at all.
			if (session != null && session.length() > 0) {
				conn.setRequestProperty(SESSION_HEADER, session);
			}
			// Transport 30 selects multipart; every other value, 12 included, sends a url-encoded
			// form.
			if (task.getTransport() == 30) {
				writeMultipart(conn, task, listener);
			} else {
				writeForm(conn, task);
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new HttpStatusException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			// disconnect runs even when the status check or the read throws, so the connection is
			// released on every path.
			conn.disconnect();
		}
	}

	/** 每个参数一个字段，按加入的顺序；null 值发送为空串 */
	private void writeForm(HttpURLConnection conn, RequestTask task)
			throws IOException {
		// Example: params a="x y" then b=null give a=x+y&b=, since URLEncoder turns a space into a
		// plus.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : task.getParams().entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=');
			if (e.getValue() != null) {
				sb.append(URLEncoder.encode(e.getValue(), CHARSET));
			}
		}
		byte[] data = sb.toString().getBytes(CHARSET);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		// The body is built in memory first so its exact length can be declared before the stream
		// opens.
		conn.setFixedLengthStreamingMode(data.length);
		OutputStream out = conn.getOutputStream();
		out.write(data);
		out.close();
	}

	/** 参数作为文本段，附件的每个文件一段，字段名为附件名，文件名为文件自己的名字 */
	private void writeMultipart(HttpURLConnection conn, RequestTask task,
			ICommuDataListener listener) throws IOException {
		String boundary = "----CommuBoundary" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="
				+ boundary);
		// Chunked mode streams the body without a precomputed length, so large files are not
		// buffered in memory.
		conn.setChunkedStreamingMode(8192);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> e : task.getParams().entrySet()) {
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ e.getKey() + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
					+ (e.getValue() == null ? "" : e.getValue()) + "\r\n");
		}
		AttachElement attach = task.getAttach();
		if (attach != null) {
			// total is summed over all files up front so progress is a share of the whole upload,
			// not of one file.
			long total = 0, sent = 0;
			for (File f : attach.getFiles()) {
				if (f != null) {
					total += f.length();
				}
			}
			int percent = -1;
			byte[] buf = new byte[8192];
			for (File f : attach.getFiles()) {
				if (f == null) {
					continue;
				}
				write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ attach.getName() + "\"; filename=\"" + f.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				InputStream in = new FileInputStream(f);
				try {
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
						sent += len;
						// Example: total 200000 and sent 8192 give 819200/200000 = 4. onProgress
						// fires only when this whole percent changes, and percent starts at -1 so
						// the first chunk always reports.
						int p = (int) (sent * 100 / total);
						if (listener != null && p != percent) {
							percent = p;
							listener.onProgress(task, p);
						}
					}
				} finally {
					in.close();
				}
				write(out, "\r\n");
			}
		}
		// The closing boundary ends the body even when there are no params and no attach.
		write(out, "--" + boundary + "--\r\n");
		out.close();
	}

	private static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(CHARSET));
	}

	private static class HttpStatusException extends IOException {
		HttpStatusException(String message) {
			super(message);
		}
	}
}
