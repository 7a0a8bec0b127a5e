/*
 * Holds one index definition, with its kind, name, key expression, optional filter condition and
 * record length, which IndexManager.writePage serializes into an index page.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;
import com.valsalia.global.ValueConverter;

import java.sql.SQLException;

public class IndexDef {

    public boolean unique;

    public Object defaultValue;

    /**
     * Kept as either a String or raw bytes, so decodeName needs the encoding only for the byte
     * form.
     */
    private Object indexName;

    public String expression;

    public String condition = null;

    /**
     * Holds one of the MODE_ constants; writePage sets page flags for MODE_PRIMARY, MODE_INDEX and
     * MODE_FOREIGN.
     */
    public int indexType;

    public Object filter = null;

    public int recordLength;

    public final static int MODE_PRIMARY = 2;

    public final static int MODE_INDEX = 3;

    public final static int MODE_FOREIGN = 4;

    public final static int MODE_NONE = 0;

    public final static int MODE_UNIQUE = 1;

    /**
     * Returns a String name unchanged and decodes a byte name with the given encoding.
     */
    public String decodeName(String encoding) {
        if (indexName instanceof String) {
            return (String) indexName;
        }
        return StringCodec.decode(((byte[]) indexName), encoding);
    }

    /**
     * Accepts String, byte[] or null as they are; a char[] is converted first, and any other type
     * fails with an SQLException naming that type.
     */
    public void setIndexName(final Object indexName) throws SQLException {
        if (indexName instanceof String || indexName instanceof byte[]
                || indexName == null) {
            this.indexName = indexName;
        } else if (indexName instanceof char[]) {
            this.indexName = ValueConverter.fromChars((char[]) indexName);
        } else {
            throw SQLState.SQLException("Inner error: unexpected index name object type " + (ValueConverter.getTypeName(indexName, null)), 139264);
        }
    }

    /**
     * Copies six definition fields; defaultValue and filter keep this object's own values.
     */
    public void copyFrom(final IndexDef other) {
        indexType = other.indexType;
        indexName = other.indexName;
        expression = other.expression;
        condition = other.condition;
        unique = other.unique;
        recordLength = other.recordLength;
    }
}
