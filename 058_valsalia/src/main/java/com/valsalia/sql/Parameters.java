/*
 * Contract for per-statement parameter state; HxttStatement calls close when it replaces the set
 * or is closed itself.
 */
package com.valsalia.sql;

interface Parameters {
	public void close();
}
