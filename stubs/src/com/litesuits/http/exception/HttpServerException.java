/*
 * Stand-in for the LiteHttp library (not served by any registry): only the members this app calls,
 * doing real HTTP through HttpURLConnection.
 */
package com.litesuits.http.exception;

import com.litesuits.http.data.HttpStatus;

public class HttpServerException extends HttpException {
	private final ServerException type;
	private final HttpStatus status;

	public HttpServerException(ServerException type, HttpStatus status) {
		super(type.name() + " " + status.getCode(), null);
		this.type = type;
		this.status = status;
	}

	public ServerException getExceptionType() {
		return type;
	}

	public HttpStatus getHttpStatus() {
		return status;
	}
}
