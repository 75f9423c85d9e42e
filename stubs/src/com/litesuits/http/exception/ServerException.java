/*
 * Stand-in for the LiteHttp library (not served by any registry): only the members this app calls,
 * doing real HTTP through HttpURLConnection.
 */
package com.litesuits.http.exception;

/** The server failed (a status of 500 or more). */
public enum ServerException {
	ServerInnerError
}
