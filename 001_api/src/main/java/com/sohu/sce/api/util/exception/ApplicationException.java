package com.sohu.sce.api.util.exception;

/**
 * Unchecked failure of the API client: bad credentials, or a signing error.
 */
public class ApplicationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ApplicationException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause, so its stack trace travels with it.
	 */
	public ApplicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
