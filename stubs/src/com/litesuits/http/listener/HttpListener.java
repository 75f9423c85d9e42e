/*
 * Stand-in for the LiteHttp library (not served by any registry): only the members this app calls,
 * doing real HTTP through HttpURLConnection.
 */
package com.litesuits.http.listener;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

public abstract class HttpListener<Data> {

	public void onSuccess(Data data, Response<Data> response) {
	}

	public void onFailure(HttpException e, Response<Data> response) {
	}
}
