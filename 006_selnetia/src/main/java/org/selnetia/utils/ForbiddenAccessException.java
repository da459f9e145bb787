/*
 * A checked exception whose constructors pass a message and cause straight to Exception, adding no
 * state of its own.
 */
package org.selnetia.utils;

public class ForbiddenAccessException extends Exception {
	/**
	 * A fixed serialization id keeps serialized instances readable after the class is recompiled.
	 */
	private static final long serialVersionUID = -1962060737938348154L;

	public ForbiddenAccessException() {
	}

	public ForbiddenAccessException(String message, Throwable cause) {
		super(message, cause);
	}

	public ForbiddenAccessException(String message) {
		super(message);
	}

	public ForbiddenAccessException(Throwable cause) {
		super(cause);
	}

}
