/*
 * Marker interface that bundles the Sized, BooleanMatcher and BaseTable contracts under one type.
 */
package com.dorlafen.global;

public interface CombinedHandler extends Sized, BooleanMatcher, BaseTable {

}
