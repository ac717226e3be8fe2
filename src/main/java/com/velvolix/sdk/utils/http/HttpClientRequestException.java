/*
 * A checked exception that carries an optional message and cause through the four standard
 * Exception constructors, so callers must catch or declare it.
 */
package com.velvolix.sdk.utils.http;

public class HttpClientRequestException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpClientRequestException() {
		super();
	}

	public HttpClientRequestException(String message) {
		super(message);
	}

	public HttpClientRequestException(Throwable throwable) {
		super(throwable);
	}

	public HttpClientRequestException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
