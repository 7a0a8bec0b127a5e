/*
 * Reports an int count through one abstract size method.
 */
package com.valsalia.sql;

abstract class SizeProvider {
    public abstract int size();
}
