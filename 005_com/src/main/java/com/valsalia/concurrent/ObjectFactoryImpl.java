package com.valsalia.concurrent;

import java.sql.SQLException;

// ObjectFactoryImpl - Creates the source object for a file name
//
// depends on: ObjectFactory, ObjectEntry, SftpFileSource, StorageConfig
class ObjectFactoryImpl implements ObjectFactory {

    /**
     * Always builds an SftpFileSource; hint is ignored and info must be an ObjectEntry.
     */
    public Object create(String file, int fileType, Object info, int state, StorageConfig config, Object hint) throws SQLException {
        return new SftpFileSource(file, (FileHandle) info, state, fileType, config);
    }
}
