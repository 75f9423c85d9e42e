/*
 * Stand-in for the LiteHttp library (not served by any registry): only the members this app calls,
 * doing real HTTP through HttpURLConnection.
 */
package com.litesuits.http.exception;

public class HttpNetException extends HttpException {
	private final NetException type;

	public HttpNetException(NetException type, Throwable cause) {
		super(type.name(), cause);
		this.type = type;
	}

	public NetException getExceptionType() {
		return type;
	}
}
