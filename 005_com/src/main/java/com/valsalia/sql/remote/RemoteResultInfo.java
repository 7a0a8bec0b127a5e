/*
 * Holds a result's column descriptions and name; status is not serialized.
 */
package com.valsalia.sql.remote;

import com.dorlafen.sql.ColumnInfo;

public class RemoteResultInfo {
	ColumnInfo[] columns;
	transient int status = 1007;

	String name;
}
