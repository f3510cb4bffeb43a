/*
 * An unchecked exception that carries only a message string.
 */
package com.alibaba.mobileim.channel.exception;

public class WXRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WXRuntimeException(String message) {
		super(message);
	}
}
