package com.dorlafen.global;

/**
 * An object that names something (a dotted name, a table) and gives its name in the lower-case
 * form that names are compared and hashed by.
 */
public interface Name {
	StringBuffer appendNormalized(StringBuffer buffer);
}
