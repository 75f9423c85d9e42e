/*
 * Stand-in for the LiteHttp library (not served by any registry): only the members this app calls,
 * doing real HTTP through HttpURLConnection.
 */
package com.litesuits.http.data;

public class HttpStatus {
	private final int code;

	public HttpStatus(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
