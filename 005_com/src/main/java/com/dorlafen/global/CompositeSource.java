/*
 * Combines Indexable, ValueMatcher and SqlCallback into one type without adding members.
 */
package com.dorlafen.global;

public interface CompositeSource extends Indexable, ValueMatcher, SqlCallback {
}
