/*
 * Carries a severity level (warning, error or fatal error) and a code string with the message. Its
 * own cause field replaces Throwable's chained cause.
 */
package com.valsalia.xml;

/**
 * Exception raised while processing XML.
 */
public class XmlException extends Exception {
	public static final int SEVERITY_WARNING = 1;
	public static final int SEVERITY_ERROR = 2;
	public static final int SEVERITY_FATAL_ERROR = 3;
	private static final long serialVersionUID = -1356901123456634234L;
	private int severity;
	private String code;
	// this means no cause was given
	private Throwable cause = this;

	public int getSeverity() {
		return severity;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Throwable's stack printing reads getCause, so it sees this field; the sentinel reads as no
	 * cause.
	 */
	public Throwable getCause() {
		return cause == this ? null : cause;
	}

	/**
	 * A message-only exception gets error severity and a fixed default code.
	 */
	public XmlException(String message) {
		this(SEVERITY_ERROR, "app:XQE0001", message);
	}

	public XmlException(int severity, String code, String message) {
		super(message);
		this.code = code;
		this.severity = severity;
	}

	/**
	 * An explicit null cause also reads back as null.
	 */
	public XmlException(int severity, String code, String message, Throwable cause) {
		super(message);
		this.cause = cause;
		this.code = code;
		this.severity = severity;
	}
}
