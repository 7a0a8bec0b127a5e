/*
 * Single-method callback: invoke takes a file name, flags and open options, and returns an Object.
 */
package com.valsalia.concurrent;

import com.valsalia.global.OpenOptions;

import java.sql.SQLException;

public interface RemoteCall {
	public Object invoke(String fileName, int fileflag, Object s, int newOption, OpenOptions openOptions, Object ex
		) throws SQLException;
}
