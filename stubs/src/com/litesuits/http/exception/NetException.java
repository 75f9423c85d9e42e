/*
 * Stand-in for the LiteHttp library (not served by any registry): only the members this app calls,
 * doing real HTTP through HttpURLConnection.
 */
package com.litesuits.http.exception;

/** Why the server could not be reached. */
public enum NetException {
	NetworkUnreachable, Timeout
}
