/*
 * Stand-in for the LiteHttp library (not served by any registry): only the members this app calls,
 * doing real HTTP through HttpURLConnection.
 */
package com.litesuits.http.exception;

public class HttpClientException extends HttpException {
	private final ClientException type;

	public HttpClientException(ClientException type, Throwable cause) {
		super(type.name(), cause);
		this.type = type;
	}

	public ClientException getExceptionType() {
		return type;
	}
}
