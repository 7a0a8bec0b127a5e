/*
 * Loader that builds a ZipDatabase from the resource, file, connection id, file type and options;
 * the driver argument is not used.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

class ObjectCreator implements ObjectLoader {

    public Object load(String resource,int fileType,Object file,int connectionId, OpenOptions options,Object driver) throws SQLException{
		return new ZipDatabase(resource,(AbstractFile)file,connectionId,fileType,options);
	}
}
