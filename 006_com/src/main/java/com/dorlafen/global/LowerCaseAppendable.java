/*
 * Lets an object append a lower-case form of its text to a caller's buffer.
 */
package com.dorlafen.global;

public interface LowerCaseAppendable
{
    /**
     * KeyWrapper appends its whole lower-cased key string and returns the same buffer.
     */
    StringBuffer appendLowerCase(StringBuffer buffer);
}
