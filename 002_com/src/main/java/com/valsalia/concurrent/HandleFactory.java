/*
 * Builds a handle object from the given text, file type, default result, mode, options and node.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public interface HandleFactory{
	Object createHandle(String dialogText,int fileType,Object defaultResult,int mode,OpenOptions options,Object fileNode)throws SQLException;
}
