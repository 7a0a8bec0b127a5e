/*
 * Contract for types that append their text form to a StringBuffer.
 */
package com.dorlafen.global;

public interface Textual {
  StringBuffer appendTo(StringBuffer buffer);
}
