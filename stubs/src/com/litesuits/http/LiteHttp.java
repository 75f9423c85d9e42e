/*
 * Stand-in for the LiteHttp library (not served by any registry): only the members this app calls,
 * doing real HTTP through HttpURLConnection.
 */
package com.litesuits.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.ClientException;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.HttpServerException;
import com.litesuits.http.exception.NetException;
import com.litesuits.http.exception.ServerException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.StringRequest;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LiteHttp {
	private final HttpConfig config;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private LiteHttp(HttpConfig config) {
		this.config = config;
	}

	/**
	 * The name is kept for callers, but this stub makes every request through HttpURLConnection
	 * rather than the Apache HttpClient that LiteHttp builds this client on.
	 */
	public static LiteHttp newApacheHttpClient(HttpConfig config) {
		return new LiteHttp(config);
	}

	public Context getAppContext() {
		return config.context;
	}

	/** Runs the request off the main thread; the listener is called on the main looper. */
	public void executeAsync(final StringRequest request) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final HttpListener<String> listener = request.getHttpListener();
				Response<String> response = null;
				HttpException failure = null;
				try {
					response = execute(request);
				} catch (HttpException e) {
					failure = e;
				}
				if (listener == null) {
					return;
				}
				final Response<String> res = response;
				final HttpException error = failure;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (error == null) {
							listener.onSuccess(res.resToString(), res);
						} else {
							// The response passed here is always null, so a listener cannot read
							// the status or body of a failed request, while LiteHttp passes its
							// response object.
							listener.onFailure(error, null);
						}
					}
				});
			}
		});
	}

	private Response<String> execute(StringRequest request) throws HttpException {
		HttpMethods method = request.getMethod() != null ? request.getMethod() : config.defaultHttpMethod;
		String body = request.getHttpBody() != null ? request.getHttpBody().encode() : "";
		String url = request.getUrl();
		if (method == HttpMethods.Get && !body.isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + body;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(config.connectTimeout);
			conn.setReadTimeout(config.socketTimeout);
			conn.setInstanceFollowRedirects(true);
			if (config.userAgent != null) {
				conn.setRequestProperty("User-Agent", config.userAgent);
			}
			for (NameValuePair header : config.commonHeaders) {
				conn.setRequestProperty(header.getName(), header.getValue() == null ? "" : header.getValue());
			}
			for (NameValuePair header : request.getHeaders()) {
				conn.setRequestProperty(header.getName(), header.getValue());
			}
			if (method == HttpMethods.Post) {
				byte[] bytes = body.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String text = in == null ? "" : read(in);
			if (code >= 500) {
				throw new HttpServerException(ServerException.ServerInnerError, new HttpStatus(code));
			}
			if (code >= 400) {
				throw new HttpClientException(ClientException.BadRequest, new IOException("HTTP " + code + " " + text));
			}
			List<NameValuePair> headers = new ArrayList<NameValuePair>();
			for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
				if (entry.getKey() == null) {
					continue;
				}
				for (String value : entry.getValue()) {
					headers.add(new NameValuePair(canonical(entry.getKey()), value));
				}
			}
			return new Response<String>(headers.toArray(new NameValuePair[headers.size()]), text);
		} catch (UnknownHostException | ConnectException e) {
			throw new HttpNetException(NetException.NetworkUnreachable, e);
		} catch (SocketTimeoutException e) {
			throw new HttpNetException(NetException.Timeout, e);
		} catch (IOException e) {
			throw new HttpClientException(ClientException.IOException, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Header names are case-insensitive; they are handed on as "Set-Cookie", "Content-Type"... */
	private static String canonical(String name) {
		StringBuilder sb = new StringBuilder(name.toLowerCase());
		for (int i = 0; i < sb.length(); i++) {
			if (i == 0 || sb.charAt(i - 1) == '-') {
				sb.setCharAt(i, Character.toUpperCase(sb.charAt(i)));
			}
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
