/*
 * Creates one FileCacheSlot per request, casting parent to FileBase and passing ol before
 * property, the reverse of create's order.
 */
package com.valsalia.archive;

import java.sql.SQLException;

class FileFactory implements ObjectFactory {

    public Object create(final String type, final int property, final Object parent, final int ol, final ArchiveSettings set, final Object root) throws SQLException {
        return new FileCacheSlot(type, (FileBase)parent, ol, property, set);
    }

}
