/*
 * Stand-in for the LiteHttp library (not served by any registry): only the members this app calls,
 * doing real HTTP through HttpURLConnection.
 */
package com.litesuits.http.response;

import com.litesuits.http.data.NameValuePair;

public class Response<T> {
	private final NameValuePair[] headers;
	private final String body;

	public Response(NameValuePair[] headers, String body) {
		this.headers = headers;
		this.body = body;
	}

	public NameValuePair[] getHeaders() {
		return headers;
	}

	public String resToString() {
		return body;
	}
}
