/*
 * Contract for testing an arbitrary key paired with a boolean value.
 */
package com.dorlafen.global;

public interface BooleanMatcher {

    boolean test(Object key, boolean value);


}
