package com.valsalia.sql;

/**
 * Base of the drivers' OpenAPI classes, which offer their tools as static methods.
 */
public class OpenAPI {
	protected OpenAPI() {
	}
}
