/*
 * Builds a SourceReader from the name, the options cast to Metadata, the inline length, the
 * minimum and the connection.
 */
package com.dorlafen.cache;

import java.sql.SQLException;

class DefaultFactory implements StreamFactory
{
    @Override
    public Object create(String name, int minimum, Object options, int maxInlineLength, CacheConfig connection, Object stream) throws SQLException
    {

        return new SourceReader(name, (Metadata)options, maxInlineLength, minimum, connection);
    }
}
