/*
 * Base class for indexes stored in an IndexFile: it works out the SQL types of the parsed key
 * expression when first needed, turns key values into fixed-size byte arrays through KeyEncoder,
 * and opens handles on the file. Callers parse the key and condition texts with parseExpressions
 * before any type or key is needed, and call computeKeyCode so that encodeKey gets the right code
 * byte. Subclasses supply matching, comparison, cursor binding, scans and lookups.
 */
package com.valsalia.sql;

import com.valsalia.global.ConversionErrors;
import java.sql.SQLException;

abstract class IndexBase extends IndexSchema
{

    public com.valsalia.concurrent.IndexFile getIndexFile()
    {
        return indexFile;
    }

    @Override
    protected final int getKeyLength()
    {
        return keyLength;
    }

    /**
     * Any SQLException from acquire is replaced by a lock error with code 721152, and the original
     * is not chained to it.
     */
    public com.valsalia.concurrent.IndexHandle open(boolean exclusive, int i)
        throws SQLException
    {
        try
        {
            return indexFile.acquire(null, 0L, keyLength, exclusive, i);
        }
        catch(SQLException e)
        {
            throw ConversionErrors.createException("Index file " + indexFile + " has been locked by another process", 721152);
        }
    }

    protected IndexBase(com.valsalia.concurrent.IndexFile file, boolean option)
    {
        super(option);
        // The value -80298029 marks the key types as not yet worked out; getIndexType and
        // getIndexTypes fill them in on first use.
        indexFile = null;
        indexType = -80298029;
        indexTypes = null;
        indexFile = file;
    }

    /**
     * For type 2003 the value is taken to be an Object[] and each element gets its own type. Any
     * other type becomes a one-element array, so getIndexTypes never returns null once it has been
     * computed.
     */
    protected void setIndexTypes(Object value)
    {
        indexType = com.valsalia.sql.common.TypeUtil.getSqlType(value);
        if(indexType == 2003)
        {
            Object values[] = (Object[])value;
            indexTypes = new int[values.length];
            for(int i = 0; i < values.length; i++)
                indexTypes[i] = com.valsalia.sql.common.TypeUtil.getSqlType(values[i]);

        } else
        {
            indexTypes = (new int[] {
                indexType
            });
        }
    }

    /**
     * Works the types out from keyExpression on first use, so keyExpression must already be set,
     * as parseExpressions does.
     */
    protected int getIndexType()
    {
        if(indexType == -80298029)
            setIndexTypes(keyExpression);
        return indexType;
    }

    protected int[] getIndexTypes()
    {
        if(indexType == -80298029)
            setIndexTypes(keyExpression);
        return indexTypes;
    }

    protected void computeKeyCode()
    {
        keyCode = keyCodeOf(getIndexType());
    }

    /**
     * Six listed types get code 17 and every other type gets 0; the code is passed on to
     * KeyEncoder.encode.
     */
    private static final byte keyCodeOf(int i)
    {
        switch(i)
        {
        case -4: 
        case -3: 
        case -2: 
        case -1: 
        case 1: 
        case 12: 
            return 17;
        }
        return 0;
    }

    /**
     * parseFlags is always 32. The error names keyExpressionText while keyExpression is still
     * null, meaning the key parse failed; otherwise it names conditionText.
     */
    protected void parseExpressions(String s)
        throws SQLException
    {
        int parseFlags = 32;
        try
        {
            if(keyExpressionText != null)
                keyExpression = ExpressionParser.parse(1, keyExpressionText, parseFlags, s);
            if(conditionText != null)
                condition = ExpressionParser.parse(1, conditionText, parseFlags, s);
        }
        catch(SQLException e)
        {
            SQLException error = ConversionErrors.createException("Can't parse index expression " + (keyExpression == null ? keyExpressionText : conditionText), 270336);
            error.setNextException(e);
            throw error;
        }
    }

    /**
     * Wraps encodeKey so that a failure reports the key expression text with code 0x60000 and
     * chains the original exception.
     */
    public byte[] computeKey(Object value, int i, String s)
        throws SQLException
    {
        byte key[] = null;
        try
        {
            key = encodeKey(value, i, s);
        }
        catch(SQLException e)
        {
            SQLException error = ConversionErrors.createException("Failed to calculate index value for index expression " + keyExpressionText + ":" + e.getMessage(), 0x60000);
            error.setNextException(e);
            throw error;
        }
        return key;
    }

    /**
     * The int argument is ignored. keyCode stays 0 until computeKeyCode has run.
     */
    @Override
    public byte[] encodeKey(Object value, int i, String s)
        throws SQLException
    {
        return buildKey(this, value, s, getIndexType(), keyCode);
    }

    protected static byte[] buildKey(IndexBase index, Object value, String s, int type, byte code)
        throws SQLException
    {
        // The key always has keySize bytes. For a compound key each part is written at the sum of
        // the earlier part sizes: with partSizes {4, 8}, part 0 fills bytes 0–3 and part 1 fills
        // bytes 4–11.
        byte key[] = new byte[index.keySize];
        if(type == 2003)
        {
            int types[] = index.getIndexTypes();
            if(value instanceof Object[])
            {
                Object values[] = (Object[])value;
                int offset = 0;
                for(int i = 0; i < types.length; offset += index.partSizes[i++])
                    com.valsalia.data.KeyEncoder.encode(types[i], values[i], key, offset, index.partSizes[i], code, s);

            } else
            if(value == null)
            {
                // A null compound value encodes null into every part, so each part still takes up
                // its full width.
                int offset = 0;
                for(int i = 0; i < types.length; offset += index.partSizes[i++])
                    com.valsalia.data.KeyEncoder.encode(types[i], null, key, offset, index.partSizes[i], code, s);

            }
        } else
        {
            com.valsalia.data.KeyEncoder.encode(type, value, key, 0, index.keySize, code, s);
        }
        return key;
    }

    protected abstract boolean matchesKey(Object value, int i, int j, String s)
        throws SQLException;

    protected abstract boolean compareKey(Object value, int i, int j, String s)
        throws SQLException;

    public abstract void bindCursor(com.valsalia.data.RecordCursor cursor)
        throws SQLException;

    protected abstract void prepare(String s)
        throws SQLException;

    public abstract com.valsalia.global.RecordIterator scan(com.valsalia.data.KeyRange range, byte keys[][])
        throws SQLException;

    public abstract int lookup(byte key[])
        throws SQLException;

    protected com.valsalia.concurrent.IndexFile indexFile;
    protected byte keyCode;
    /**
     * Key length that open passes to IndexFile.acquire.
     */
    protected int keyLength;
    private int indexType;
    private int indexTypes[];
}
