package com.valsalia.sql.common;

/**
 * An element known by its name.
 */
public interface Identifiable
{
	public String getName();
}
