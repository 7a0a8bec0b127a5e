/*
 * Declares lookups of named items by position, name or connection string, and their export as
 * Properties.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.common.NamedItem;

import java.util.Properties;

public interface ServerIndex {
	public int size();

	public NamedItem getByIndex(int index);

	public NamedItem findByName(String name);

	public NamedItem findByConnectionString(String connectionString);

	public Properties toProperties();
}
