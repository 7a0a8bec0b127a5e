/*
 * Holds one long handle that process decodes from a metadata set's snapshot with NumericBytes;
 * current boxes it, getLength returns it, getBytes encodes it back, and reset sets it to 0.
 */
package com.valsalia.sql;

import com.dorlafen.global.ValueConverter;
import java.sql.SQLException;

class NativeHandleValue extends AbstractDataSource
{
    protected Object current()
    {
        return ValueConverter.newLong(handle);
    }

    private long handle;

    protected long getLength()
    {
        return handle;
    }

    protected byte[] getBytes()
    {
        return NumericBytes.toBytes(getLength());
    }

    protected void process(AbstractMetaDataSet na) throws SQLException
    {
        handle = NumericBytes.toLong(na.getSnapshot());
    }

    protected void reset()
    {
        handle = 0;
    }

    protected boolean isReady()
    {
        return handle==0L;
    }
}
