package com.valsalia.global;

/**
 * Something that writes its own text form onto a buffer and hands the buffer back.
 */
public interface StringAppender {
	StringBuffer append(StringBuffer sb);
}
