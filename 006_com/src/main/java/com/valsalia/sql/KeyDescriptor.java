/*
 * Describes one index key: a bit set of key properties in flags, plus name, columns and part data.
 * Static helpers test bits of any flag value. The name is held as a String or byte[] and decoded
 * on demand with the caller's encoding.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.TextCodec;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;

/**
 * Index key descriptor
 *
 */
public class KeyDescriptor {

    /**
     * Each constant uses its own bit, so they can be ORed together; UNIQUE|ASCENDING is 0x3.
     */
    public static final int NONE= 0;
    public static final int UNIQUE= 0x1;
    public static final int ASCENDING= 0x2;
    public static final int HASHED= 0x4;
    public static final int CASE_INSENSITIVE= 0x8;
    public static final int DESCENDING= 0x10;
    public static final int PRIMARY= 0x20;
    public static final int NULLABLE= 0x40;
    public static final int BLOB= 0x80;
    public static final int TEXT= 0x100;
    public static final int BINARY= 0x200;

    public int flags;
    private Object indexName;
    public int[] columnIndexes;
    public boolean[] booleanFlags;
    public String name= null;
    public Object partsBlock;
    public Object extra= null;
    public int length;
    public int offset;
    public String description;

    public int getTypeCode() {
        return typeCodeOf(flags);
    }

    /**
     * Returns 1091 when isHashed holds, otherwise 1093: flags 0x3 gives 1091 and flags 0x1 gives
     * 1093.
     */
    public static final int typeCodeOf(int i) {
        return isHashed(i)? 1091 : 1093;
    }

    public boolean hasHashedType() {
        return isHashed(flags);
    }

    /**
     * True when either the ASCENDING or the HASHED bit is set.
     */
    public static final boolean isHashed(int i) {
        return (i & ASCENDING) != 0 || (i & HASHED) != 0;
    }

    /**
     * True when the BLOB or the TEXT bit is set, e.g. 0x180 or 0x100.
     */
    public static final boolean isBlobType(int i) {
        return (i & BLOB) != 0 || (i & TEXT) != 0;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * A String name is returned as stored; any other value is cast to byte[] and decoded with
     * strEncode.
     */
    public String getName(String strEncode) {
        String result;
        if (indexName instanceof String)
            result= (String) indexName;
        else {
            result= TextCodec.decode((byte[]) indexName, strEncode);
        }
        return result;
    }

    /**
     * String, byte[] and null are stored as given, and char[] is converted first. Any other type
     * fails with code 139264.
     */
    public void setIndexName(Object strEncode) throws SQLException {
        if (strEncode instanceof String || strEncode instanceof byte[]
                || strEncode == null) {
            indexName= strEncode;
        }
        else if (strEncode instanceof char[]) {
            indexName= Equality.fromChars((char[]) strEncode);
        }
        else
            throw ErrorFactory.create("Inner error: unexpected index name object type "+strEncode.getClass().getName(),139264);
    }

    /**
     * Copies the descriptor fields from another key descriptor
     * 
     * @param keydescription key description
     */
    public void copyFrom(KeyDescriptor keydescription) {
        // Arrays are assigned by reference, so both descriptors share booleanFlags and
        // columnIndexes. partsBlock, extra and offset are not copied.
        flags= keydescription.flags;
        indexName= keydescription.indexName;
        description= keydescription.description;
        name= keydescription.name;
        booleanFlags= keydescription.booleanFlags;
        columnIndexes= keydescription.columnIndexes;
        length= keydescription.length;
    }

    /**
     * Wraps a DbValue array parts block into an array value and updates the description
     * @throws SQLException
     */
    public void buildParts() throws SQLException {
        // Once wrapped, partsBlock is an ArrayValue and no longer an array, so a second call does
        // nothing.
        if (partsBlock instanceof com.valsalia.data.DbValue[]) {
            partsBlock= new com.valsalia.data.ArrayValue(
                    1051,(com.valsalia.data.DbValue[]) partsBlock);
            description= com.valsalia.data.RowUtil.toExpressionString(partsBlock);
        }
    }
}
