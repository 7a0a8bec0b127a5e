package com.valsalia.sql;

/**
 * A row value that a row buffer keeps and refills in place instead of replacing.
 */
public interface ReusableValue {

	public void set(Object value);

	public void reset();
}
