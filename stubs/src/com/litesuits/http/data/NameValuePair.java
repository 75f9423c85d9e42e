/*
 * Stand-in for the LiteHttp library (not served by any registry): only the members this app calls,
 * doing real HTTP through HttpURLConnection.
 */
package com.litesuits.http.data;

public class NameValuePair {
	private final String name;
	private final String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
