/*
 * Contract for turning an implementing object into a string under a boolean flag.
 */
package com.valsalia.xml;

public interface Formatter {
   String format(boolean pretty);
}
