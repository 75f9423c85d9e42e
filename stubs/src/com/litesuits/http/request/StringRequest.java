/*
 * Stand-in for the LiteHttp library (not served by any registry): only the members this app calls,
 * doing real HTTP through HttpURLConnection.
 */
package com.litesuits.http.request;

import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethods;

import java.util.ArrayList;
import java.util.List;

public class StringRequest {
	private final String url;
	private final List<NameValuePair> headers = new ArrayList<NameValuePair>();
	private HttpMethods method;
	private UrlEncodedFormBody body;
	private HttpListener<String> listener;

	public StringRequest(String url) {
		this.url = url;
	}

	public StringRequest addHeader(String name, String value) {
		headers.add(new NameValuePair(name, value));
		return this;
	}

	public StringRequest setMethod(HttpMethods method) {
		this.method = method;
		return this;
	}

	public StringRequest setHttpBody(UrlEncodedFormBody body) {
		this.body = body;
		return this;
	}

	public StringRequest setHttpListener(HttpListener<String> listener) {
		this.listener = listener;
		return this;
	}

	public String getUrl() {
		return url;
	}

	public List<NameValuePair> getHeaders() {
		return headers;
	}

	public HttpMethods getMethod() {
		return method;
	}

	public UrlEncodedFormBody getHttpBody() {
		return body;
	}

	public HttpListener<String> getHttpListener() {
		return listener;
	}
}
