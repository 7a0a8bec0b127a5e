package com.syvilia.bridges.ea.core;

/**
 * Thrown when a change cannot be stored in the EA model.
 */
@SuppressWarnings("serial")
public class InEANotSupportedException extends RuntimeException {

	public InEANotSupportedException(String message, Throwable cause) {
		super(message, cause);
	}
}
