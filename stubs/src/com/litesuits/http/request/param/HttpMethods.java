/*
 * Stand-in for the LiteHttp library (not served by any registry): only the members this app calls,
 * doing real HTTP through HttpURLConnection.
 */
package com.litesuits.http.request.param;

public enum HttpMethods {
	/**
	 * LiteHttp has more methods, such as Put and Delete, but this stub has only these two.
	 */
	Get, Post
}
