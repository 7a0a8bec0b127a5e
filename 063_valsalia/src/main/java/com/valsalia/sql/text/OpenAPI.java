package com.valsalia.sql.text;

import com.valsalia.concurrent.AbstractFile;

import java.sql.SQLException;

/**
 * Adds schema.ini conversion to the shared OpenAPI for text databases.
 */
public class OpenAPI extends com.valsalia.sql.OpenAPI {
	/**
	 * Convert a AbstractFile type of schema.ini to plain text data.
	 * 
	 * @param iniFile an AbstractFile instance for schema.ini
	 * @return the schema text
	 * @throws SQLException if the schema cannot be loaded
	 */
	public static String loadSchemaIniFile(AbstractFile iniFile) throws SQLException {
		// Returns the schema.ini content of the given source as text.
		return SchemaIni.buildSchemaString(iniFile, null);
	}

}
