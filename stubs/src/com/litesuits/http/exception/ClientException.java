/*
 * Stand-in for the LiteHttp library (not served by any registry): only the members this app calls,
 * doing real HTTP through HttpURLConnection.
 */
package com.litesuits.http.exception;

/** A request the server refused, or one that could not be made. */
public enum ClientException {
	BadRequest, IOException
}
