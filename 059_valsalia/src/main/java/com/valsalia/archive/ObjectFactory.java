package com.valsalia.archive;

import java.sql.SQLException;

/**
 * Makes the object a pool keeps under a key, from the parent object it is opened on and the
 * driver's settings.
 */
public interface ObjectFactory {
    Object create(String type, int property, Object parent, int ol, ArchiveSettings set, Object root) throws SQLException;
}
