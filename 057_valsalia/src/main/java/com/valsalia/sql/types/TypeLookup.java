package com.valsalia.sql.types;

import java.util.List;

/**
 * Read side of a type collection: one lookup by name and one full listing, returned as a raw List.
 */
public interface TypeLookup {
	/**
	 * Finds a type by name.
	 */
	public SqlType findType(String name);

	/**
	 * Lists all types.
	 */
	public List listTypes();
	
}
