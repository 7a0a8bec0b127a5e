/*
 * Adds a declared type name and a column name to column information, and stores lists of such
 * columns in its own binary form. serialize writes a count, then each column's fields in a fixed
 * order through writeFields. deserialize reads the same count and order through readFields, so
 * those two methods must change together. load copies a ColumnDescriptor's attributes and its
 * declared type name. toString combines the type name, the SQL type name and a size suffix.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.SqlTypes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Column information with a type name and a column name.
 *
 */

public class TypedColumn extends ColumnInfo {
    private String typeName;
    private String columnName;

    @Override
    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean nullable;

    /**
     * The length was given in characters rather than bytes.
     */
    public boolean lengthInChars;

    public TypedColumn(final int jdbcType, final int maxLength,
            final int decimalDigits, String columnName) {
        // Precision and display size both come from maxLength.
        setSqlType(jdbcType);
        setPrecision(maxLength);
        setDisplaySize(maxLength);
        setScale(decimalDigits);
        this.columnName = columnName;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // The type name prefix, if any, is followed by a space.
        if (typeName != null) {
            buf.append(typeName);
            buf.append(' ');
        }
        // If the SQL type name cannot be produced, the exception is dropped and only the prefix
        // and suffix remain.
        try {
            buf.append(SqlTypes.typeName(getSqlType(), isExtended()));
        } catch (SQLException e) {

        }

        // CHAR, VARCHAR, BINARY and VARBINARY add "(precision)"; DECIMAL and NUMERIC add
        // "(precision,scale)", e.g. "(10,2)"; other types add nothing.
        switch (getSqlType()) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.BINARY:
        case Types.VARBINARY:
            buf.append("(" + getPrecision() + ")");
            break;
        case Types.DECIMAL:
        case Types.NUMERIC:
            buf.append("(" + getPrecision() + "," + getScale() + ")");
            break;
        }

        return buf.toString();
    }

    /**
     * A null descriptor leaves every field at its default; deserialize relies on this before
     * readFields fills them.
     */
    protected TypedColumn(ColumnDescriptor cd) {
        load(cd);
    }

    public void load(ColumnDescriptor cd) {
        if (cd != null) {
            // Null is ignored; columnName is never changed by load.
            super.copyFrom(cd);
            typeName = cd.getDeclaredTypeName();
        }
    }

    public static com.valsalia.global.AbstractObjectList deserialize(
            byte[] data, int offset, int length) throws SQLException {
        com.valsalia.global.ObjectList columns = new com.valsalia.global.ObjectList();
        try {
            ByteArrayInputStream byteStream =
                    new ByteArrayInputStream(data, offset, length);
            ObjectInputStream s = new ObjectInputStream(byteStream);
            // The count comes first; each column is created empty and then filled in stream order.
            final int count = s.readInt();
            for (int i = 0; i < count; ++i) {
                TypedColumn col = new TypedColumn((ColumnDescriptor) null);
                col.readFields(s);
                columns.add(col);
            }
            return columns;
        } catch (IOException e) {
            // Both stream errors and class lookup errors arrive here as IOException, because
            // readFields wraps the latter.
            throw SQLState.SQLException("Invalid data", e,
                    139264);
        }
    }

    public static byte[] serialize(com.valsalia.global.AbstractObjectList columns)
            throws SQLException {
        try {
            ByteArrayOutputStream byteStream =
                    new ByteArrayOutputStream(2048);
            ObjectOutputStream s = new ObjectOutputStream(byteStream);
            // Every element must be a TypedColumn, or the cast below throws ClassCastException.
            s.writeInt(columns.size());
            for (int i = 0; i < columns.size(); ++i)
                ((TypedColumn) columns.get(i)).writeFields(s);
            s.flush();
            return byteStream.toByteArray();
        } catch (IOException e) {
            throw SQLState.SQLException("Invalid data", e,
                    139264);
        }
    }

    private void writeFields(ObjectOutputStream out) throws IOException {
        out.writeInt(getSqlType());
        out.writeInt(getPrecision());
        out.writeInt(getDisplaySize());
        out.writeInt(getScale());
        out.writeInt(getAttributes());
        out.writeBoolean(isExtended());
        out.writeBoolean(hasDefaultValue());
        // The default value is written only when present, after a flag that readFields reads to
        // decide whether to expect it.
        if (hasDefaultValue())
            out.writeObject(getDefaultValue());
        out.writeBoolean(isRequired());
        out.writeBoolean(isAutoIncrement());
        // Both names are written as objects, so null values survive the round trip.
        out.writeObject(getTypeName());
        out.writeObject(getColumnName());
    }

    private void readFields(ObjectInputStream in) throws IOException {
        try {
            setSqlType(in.readInt());
            setPrecision(in.readInt());
            setDisplaySize(in.readInt());
            setScale(in.readInt());
            setAttributes(in.readInt());
            setExtended(in.readBoolean());
            if (in.readBoolean())
                setDefaultValue(in.readObject());
            setRequired(in.readBoolean());
            setAutoIncrement(in.readBoolean());

            setTypeName((String) in.readObject());
            // Set directly because there is no setter for the column name.
            columnName = (String) in.readObject();
        } catch (ClassNotFoundException e) {
            // Wrapped so that deserialize's single IOException handler also covers unknown
            // classes.
            throw new IOException(e.getMessage());
        }
    }

    private static final long VERSION = 2L;
}
