/*
 * Lets an object write its text into a supplied StringBuffer and return that buffer.
 */
package com.dorlafen.global;

public interface StringAppendable {
    public StringBuffer appendTo(StringBuffer out);
}
