package com.brivenia.framework.exception;

/**
 * An exception whose message is meant for the user as it is.
 */
public class BusinessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * This exception is unchecked, so service methods can throw it without declaring it.
	 */
	public BusinessException(String message) {
		super(message);
	}
}
