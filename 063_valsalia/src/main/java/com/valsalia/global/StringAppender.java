/*
 * Declares a type that appends its text to a StringBuffer.
 */
package com.valsalia.global;

public interface StringAppender {
	StringBuffer appendTo(StringBuffer ap);
}
