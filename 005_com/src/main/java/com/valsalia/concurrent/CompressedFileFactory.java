/*
 * Builds a CompressedFile from the create arguments, casting the context to the ResourcePath it
 * wraps and ignoring the last argument.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

class CompressedFileFactory implements ObjectFactory {
    public Object create(String name, int references, Object context, int file, StorageConfig options, Object obj) throws SQLException {
        return new CompressedFile(name, (ResourcePath) context, file, references, options);
    }
}
