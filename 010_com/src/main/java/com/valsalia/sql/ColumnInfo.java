/*
 * Metadata for a column or index, held as a bit mask of FLAG_ values plus name, description,
 * nullable and position arrays, and opaque user and extra data. The static helpers classify a
 * mask: bit 2 or 4 marks a text type and gives type code 1091, and bit 128 or 256 marks a binary
 * type. The index name is kept as a String or as bytes decoded on read with a caller-given
 * encoding. prepareDescription and getBlobIndex interpret the user data when it holds NamedValue
 * objects.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.StringCodec;
import com.valsalia.aggregate.NamedValue;
import com.valsalia.aggregate.Operation;
import com.valsalia.aggregate.Operators;
import java.sql.SQLException;

public class ColumnInfo {
    /**
     * Single-bit values that are combined in type and tested with bitwise AND.
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_FOUR = 4;
    public static final int FLAG_EIGHT = 8;
    public static final int FLAG_SIXTEEN = 16;
    public static final int FLAG_THIRTY_TWO = 32;
    public static final int FLAG_SIXTY_FOUR = 64;
    public static final int FLAG_ONE_TWENTY_EIGHT = 128;
    public static final int FLAG_TWO_FIFTY_SIX = 256;
    public static final int FLAG_FIVE_TWELVE = 512;
    private int type;
    /**
     * Holds a String, a byte[] or null; setIndexName converts char[] to bytes and rejects other
     * types.
     */
    private Object indexName;
    public String description;
    public String name = null;
    public boolean[] nullable;
    public int[] positions;
    private Object userData;
    private Object extraData = null;
    public int size;
    public int scale;

    /**
     * Type 6 (bits 2 and 4) gives 1091; type 128 gives 1093.
     */
    public final int getTypeCode() {
        return typeCodeOf(getType());
    }

    public static final int typeCodeOf(int dataType) {
        boolean cat = isTextType(dataType);
        return cat ? 1091 : 1093;
    }

    public boolean isBinaryOrText() {
        return isTextType(getType());
    }

    /**
     * Tests the same two bits as isUnique, so for one mask these two always agree.
     */
    public static final boolean isTextType(int dataType) {
        return (FLAG_TWO & dataType) != 0 || (FLAG_FOUR & dataType) != 0;
    }

    public static final boolean isBinaryType(int dataType) {
        return (FLAG_ONE_TWENTY_EIGHT & dataType) != 0 || (FLAG_TWO_FIFTY_SIX & dataType) != 0;
    }

    public int getType() {
        return this.type;
    }

    /** Whether the index keeps each key once: a unique (flag 2) or candidate (flag 4) index. */
    public boolean isUnique() {
        return (this.type & (FLAG_TWO | FLAG_FOUR)) != 0;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIndexName(String encoding) {
        if (this.indexName instanceof String) {
            return (String) this.indexName;
        }
        return StringCodec.decode((byte[]) this.indexName, encoding);
    }

    public void setIndexName(Object obj) throws SQLException {
        if ((obj instanceof String) || (obj instanceof byte[]) || obj == null) {
            this.indexName = obj;
        } else if (obj instanceof char[]) {
            this.indexName = ObjectUtil.charsToBytes((char[]) obj);
        } else {
            // Any other object type fails with error code 139264.
            throw ErrorFactory.create("Inner error: unexpected index name object type " + ObjectUtil.toStr(obj, (String) null), 139264);
        }
    }

    /**
     * Returns false whatever the nullable array holds.
     */
    public boolean isNullable() {
        return false;
    }

    public Object getUserData() {
        return this.userData;
    }

    public void setUserData(Object obj) {
        this.userData = obj;
    }

    public Object getExtraData() {
        return this.extraData;
    }

    public void setExtraData(Object obj) {
        this.extraData = obj;
    }

    /**
     * userData, extraData and scale are not copied. The nullable and positions arrays are shared
     * by reference, so changing one column's array changes the other's.
     */
    public void copyFrom(ColumnInfo othercol) {
        this.type = othercol.type;
        this.indexName = othercol.indexName;
        this.description = othercol.description;
        this.name = othercol.name;
        this.nullable = othercol.nullable;
        this.positions = othercol.positions;
        this.size = othercol.size;
    }

    /**
     * Acts only while the user data is a NamedValue[]. After it is replaced by an Operation, later
     * calls do nothing.
     */
    public void prepareDescription() throws SQLException {
        if (getUserData() instanceof NamedValue[]) {
            setUserData(new Operation(1051, (NamedValue[]) getUserData()));
            this.description = Operators.describe(getUserData());
        }
    }

    /**
     * Returns null unless the user data is a NamedValue whose value is a Column; then it returns
     * that Column's getColumn().
     */
    protected static Column getBlobIndex(ColumnInfo info) {
        Object value;
        if (info.getUserData() == null || !(info.getUserData() instanceof NamedValue) || (value = ((NamedValue) info.getUserData()).getValue()) == null || !(value instanceof Column)) {
            return null;
        }
        return ((Column) value).getColumn();
    }
}
