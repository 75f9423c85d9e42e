/*
 * Stand-in for the LiteHttp library (not served by any registry): only the members this app calls,
 * doing real HTTP through HttpURLConnection.
 */
package com.litesuits.http;

import android.content.Context;

import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.request.param.HttpMethods;

import java.util.ArrayList;
import java.util.List;

public class HttpConfig {
	final Context context;
	boolean debugged;
	boolean detectNetwork;
	boolean doStatistics;
	String userAgent;
	List<NameValuePair> commonHeaders = new ArrayList<NameValuePair>();
	HttpMethods defaultHttpMethod = HttpMethods.Get;
	int connectTimeout;
	int socketTimeout;

	public HttpConfig(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public HttpConfig setDebugged(boolean debugged) {
		this.debugged = debugged;
		return this;
	}

	/**
	 * This flag is only stored: requests here never check connectivity first, whereas LiteHttp
	 * does when it is set.
	 */
	public HttpConfig setDetectNetwork(boolean detectNetwork) {
		this.detectNetwork = detectNetwork;
		return this;
	}

	public HttpConfig setDoStatistics(boolean doStatistics) {
		this.doStatistics = doStatistics;
		return this;
	}

	public HttpConfig setUserAgent(String userAgent) {
		this.userAgent = userAgent;
		return this;
	}

	public HttpConfig setCommonHeaders(List<NameValuePair> commonHeaders) {
		this.commonHeaders = commonHeaders;
		return this;
	}

	public HttpConfig setDefaultHttpMethod(HttpMethods method) {
		this.defaultHttpMethod = method;
		return this;
	}

	public HttpConfig setTimeOut(int connectTimeout, int socketTimeout) {
		this.connectTimeout = connectTimeout;
		this.socketTimeout = socketTimeout;
		return this;
	}
}
