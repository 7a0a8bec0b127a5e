/*
 * Base for a key index over a KeyContainer: subclasses supply the key object and the prepare,
 * find, insert and delete steps, while this class caches the key hash and reports 128 bits, or 256
 * when wide is set.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.HashCodes;

import java.sql.SQLException;

public abstract class AbstractKeyIndex implements KeyIndex
{
    protected KeyContainer container;
    // -80298029 marks the hash as not yet computed
    private int keyHash = -80298029;
    protected boolean wide = false;

    public AbstractKeyIndex(KeyContainer fileField)
    {
        container = fileField;
    }

    public int getBitSize()
    {
        return wide ? 256 : 128;
    }

    protected abstract Object getKeyObject();

    protected Object getAux()
    {
        return null;
    }

    /**
     * Hashes getKeyObject on the first call only; a later change to the key object is not
     * reflected in the cached value.
     */
    protected int getKeyHash()
    {
        if (keyHash == -80298029)
        {
            keyHash = HashCodes.hashOf(getKeyObject());
        }

        return keyHash;
    }

    protected abstract void prepare();

    protected abstract long find(Object value, int conn, String sql)
            throws SQLException;

    protected abstract void insert(Object value, long rec_no, int conn, String sql)
            throws SQLException;

    protected abstract void delete(Object value, long rec_no, int conn, String sql)
            throws SQLException;
}
