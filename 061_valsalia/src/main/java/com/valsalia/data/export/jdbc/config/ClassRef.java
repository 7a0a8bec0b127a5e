package com.valsalia.data.export.jdbc.config;

/**
 * Describe a class path
 * 
 */
public interface ClassRef {

	/**
	 * Retrieval jar file path on file system
	 */
	String getPackagePath();

	/**
	 * Retrieval class name
	 */
	String getClassName();
}
