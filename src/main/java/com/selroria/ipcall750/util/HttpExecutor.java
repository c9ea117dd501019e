/*
 * Sends one HTTP request and returns the whole response body as bytes. The Builder collects the
 * try count, host and path. create() checks the host and builds the URL once. get() and post()
 * share one retry loop, with a null or non-null body. Each attempt opens a fresh connection, and
 * any IOException, a non-200 status included, starts the next attempt.
 */
package com.selroria.ipcall750.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A plain HTTP GET or POST to "http://" + host + "/" + dosql, tried up to tryTimes times.
 */
public class HttpExecutor {

	static final int TIMEOUT = 10 * 1000;

	public static class Result {
		public byte[] response;
	}

	public static class Builder {
		int mTryTimes = 1;
		String mHostUrl;
		String mDosqlUrl;

		public Builder(Context context) {
			Contract.require(context != null, "context == null");
		}

		public Builder setTryTimes(int tryTimes) {
			mTryTimes = tryTimes;
			return this;
		}

		/** host, maybe with a port: "localhost:8080" */
		public Builder setHostUrl(String host) {
			mHostUrl = host;
			return this;
		}

		/** path and query, without the leading "/" */
		public Builder setDosqlUrl(String dosql) {
			mDosqlUrl = dosql;
			return this;
		}

		public HttpExecutor create() {
			Contract.require(Strings.notEmpty(mHostUrl), "host url is empty");
			return new HttpExecutor(this);
		}
	}

	final int mTryTimes;
	final String mUrl;

	HttpExecutor(Builder builder) {
		// Values below 1 become 1, so execute always makes at least one attempt and last is set
		// before it is thrown.
		mTryTimes = Math.max(1, builder.mTryTimes);
		mUrl = "http://" + builder.mHostUrl + "/" + (builder.mDosqlUrl == null ? "" : builder.mDosqlUrl);
	}

	public Result get() throws IOException {
		return execute(null);
	}

	/** Posts a form body (application/x-www-form-urlencoded). */
	public Result post(byte[] body) throws IOException {
		Contract.require(body != null, "body == null");
		return execute(body);
	}

	Result execute(byte[] body) throws IOException {
		IOException last = null;
		// With 3 tries, two failures then a success return the third result; three failures
		// rethrow only the last exception.
		for (int i = 0; i < mTryTimes; ++i) {
			try {
				return connect(body);
			} catch (IOException e) {
				last = e;
			}
		}
		throw last;
	}

	Result connect(byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// The known length sets Content-Length and lets the body stream out without
				// buffering.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			// Any other status, such as 204 or 404, counts as a failure and is retried by execute.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("http status " + code + " from " + mUrl);
			}
			Result result = new Result();
			result.response = readAll(conn.getInputStream());
			return result;
		} finally {
			conn.disconnect();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}
}
