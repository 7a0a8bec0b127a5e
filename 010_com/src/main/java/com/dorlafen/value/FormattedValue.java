package com.dorlafen.value;

/**
 * A value that a parse-info row shows by its text (toString), as SqlParserResultSet reads it.
 */
public interface FormattedValue {
}
