/*
 * Describes a SQL column type with an optional type name, and turns declared type names into
 * instances through a static registry. The registry maps each name to a pair of declaration kind
 * and type code. Factory methods look up that pair and build an instance from a bare name, a name
 * with a length, a name with precision and scale, or a name with a string argument. Each raises a
 * syntax error when the kind does not accept that form. toString renders a declaration back with
 * its length or precision suffix, and the type name is written separately during serialization.
 */
package com.valsalia.sql;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.sql.Types;

import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ErrorFactory;
import com.valsalia.sql.StatementInfo;
import com.valsalia.sql.common.ColumnInfo;

public class SqlType extends ColumnInfo {

	// Kinds of type declarations, kept with each registered type name
	public static final int	KIND_BASIC = 1,
							KIND_LENGTH = 2,
							KIND_LONG_LENGTH = 3,
							KIND_PRECISION = 4,
							KIND_NUMBER = 5,
							KIND_DATETIME = 6,
							KIND_CHAR = 7,
							KIND_OTHER = 8;

	public String   getTypeName() {
		return typeName;
	}
	//constructor
	public SqlType(
			StatementInfo context, int datatype, String columnname, Column column) {
		super(context, datatype, columnname, column);
	}
	public SqlType(StatementInfo context, int datatype, String columnname,
			int length, int precision, int options, int column_flags,
			int table_flags, String default_value) {
		super(context, datatype, columnname, length, precision, options,
				column_flags, table_flags, default_value);
	}

	public SqlType(int sqlType, int length, int scale, String typeName) {
		// The length fills both the auxiliary value and the precision, while the scale is set as
		// given; a negative precision or scale is left out by toString.
		this.setSqlType(sqlType);
		this.setAuxValue(length);
		this.setPrecision(length);
		this.setScale(scale);
		this.typeName = typeName;
	}
	/**
	 * Returns the column name, the type name and a length or
	 * precision/scale suffix where the type has one.
	 */
	@Override
	public String toString() {
		StringBuffer bufStr = new StringBuffer();
		// A null column name is left out, so the output starts with the type name.
		if (getColumnName() != null) bufStr.append(getColumnName()).append(' ');
		// name
		try {
			// If the full type name cannot be produced, it is skipped and only the suffix is
			// written.
			bufStr.append(getFullTypeName());
		} catch (SQLException ea) {
		}
		switch (getSqlType()) {
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.CHAR:
            case Types.VARCHAR:
				{
				// Binary and character types print only their precision; for example, VARCHAR with
				// precision 255 ends in (255).
				bufStr.append("(" + getPrecision() + ")");
			}
			break;

			case Types.NUMERIC:
			case Types.DECIMAL:
			{
				// Each part prints only when non-negative: precision 10 with scale 2 gives (10,2),
				// while -1 and -1 give ().
				bufStr.append("(");
				if (getPrecision() >= 0) bufStr.append(getPrecision());
				if (getScale() >= 0)
					bufStr.append(',').
							append(getScale());
				bufStr.append(")");
			}
			break;

            default: // do nothing
            break;
		}
		return bufStr.toString();
	}

    protected static SqlType wrap(ColumnInfo column)
    {
    	SqlType sqlCol;
        // An existing SqlType is returned as is; any other column is copied into a new instance
        // through copyFrom.
        if (column instanceof SqlType) {
            sqlCol = (SqlType)column;
        } else {
            sqlCol = new SqlType();
            sqlCol.copyFrom((Column) column);
        }
        return sqlCol;
    }

    private SqlType()
    {
    	super();
    }

	// Attributes
	private transient String typeName;

    private void writeObject(ObjectOutputStream oos) throws IOException {
       oos.defaultWriteObject();
        // typeName is transient, so it is written explicitly after the default fields.
        oos.writeObject(this.getTypeName());
    }

    private void readObject(ObjectInputStream ois) throws IOException {
        try {
        	ois.defaultReadObject();
            // Must be read at the same position writeObject wrote it, right after the default
            // fields.
            this.typeName = (String)ois.readObject();
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is rethrown as an IOException that carries only its message.
            throw new IOException(e.getMessage());
        }
    }
    private static final long STREAM_VERSION = 4;

      private static void register(String name, int kind, int type)
      {
          // Each entry is a two-element array of declaration kind and type code, which every
          // lookup reads as info[0] and info[1].
          typeMap.put(name, new int[] {kind, type});
      }

    private static EncodingMap typeMap = new EncodingMap(64, true);
    protected static int[] lookupTypeInfo(String name)
    {
        return (int[])typeMap.get(name);
    }

    protected static SqlType fromTypeInfo(ColumnRef name) throws SQLException
    {
        // For a bare name, kinds 1, 3 and 6 keep their code with no length, and kind 2 gets length
        // 255. Kind 4 gets precision and scale -1, kind 7 maps to a fixed code, and kind 5 becomes
        // Types.INTEGER.
        int info[] = (int[])typeMap.get(name);
        if(info != null)
            switch(info[0])
            {
            case 6: // '\006'
            case 3: // '\003'
            case 1: // '\001'
                return new SqlType(info[1], 0, 0, null);

            case 2: // '\002'
                return new SqlType(info[1], 255, 0, null);

            case 7: // '\007'
                return new SqlType(1115, 0, 0, null);

            case 4: // '\004'
                return new SqlType(info[1], -1, -1, null);

            case 5: // '\005'
                return new SqlType(4, 0, 0, null);
            }
        // Unknown names and kind 8 fall through to a fixed code that keeps the given name as the
        // type name.
        return new SqlType(-80298029, 0, 0, name.getName());
    }

    protected static SqlType createSized(ColumnRef name, int length) throws SQLException
    {
        int info[] = (int[])typeMap.get(name);
        if(info != null)
            switch(info[0])
            {
            case 3: // '\003'
            case 2: // '\002'
                return new SqlType(info[1], length, 0, null);

            case 4: // '\004'
                // A precision type given one number uses it as precision and its negation as
                // scale; DECIMAL(8) gives precision 8 and scale -8, printed as DECIMAL(8).
                return new SqlType(info[1], length, -length, null);

            case 5: // '\005'
            	int sqlType;
                // NUMBER(n) picks an integer code by digit count: under 5 gives SMALLINT, up to 10
                // gives INTEGER, and above that BIGINT. For example, NUMBER(7) becomes INTEGER
                // with no length.
                if(length < 3)
                	sqlType = 5;
                else if(length < 5)
                	sqlType = 5;
                else if(length <= 10)
                	sqlType = 4;
                else
                	sqlType = -5;
                return new SqlType(sqlType, 0, 0, null);

            case 7: // '\007'
                // Character-kind names with a length become Types.CHAR (code 1) of that length.
                return new SqlType(1, length, 0, null);
            }
        // Kinds 1, 6 and 8, and unknown names, reject a single length with a syntax error.
        throw ErrorFactory.createException((new StringBuffer()).append("Syntax Error: type ").append(name).append("(").append(length).append(") is ").append(" incorrect").toString(), 270336);
    }

    protected static SqlType createScaled(ColumnRef name, int precision, int scale) throws SQLException
    {
        int info[] = (int[])typeMap.get(name);
        if(info != null)
        {
            // Starts from DECIMAL (3); only kind 4 replaces it with its own registered code.
            int sqlType = 3;
            switch(info[0])
            {
            case 4: // '\004'
                sqlType = info[1];
                break;
            }
            switch(info[0])
            {
            case 4: // '\004'
                return new SqlType(sqlType, precision, scale, null);

            case 5: // '\005'
                // NUMBER(p,0) is narrowed to an integer type by digit count, with precision reset
                // to 0; NUMBER(12,0) gives BIGINT. A nonzero scale keeps DECIMAL with the given
                // precision and scale.
                if(scale == 0)
                {
                    if(precision < 3)
                        sqlType = 5;
                    else
                    if(precision < 5)
                        sqlType = 5;
                    else
                    if(precision <= 10)
                        sqlType = 4;
                    else
                        sqlType = -5;
                    precision = 0;
                }
                return new SqlType(sqlType, precision, scale, null);
            }
        }
        throw ErrorFactory.createException((new StringBuffer()).append("Syntax Error: type ").append(name).append("(").append(precision).append(",").append(scale).append(") is ").append(" incorrect").toString(), 270336);
    }

    protected static SqlType createNamed(ColumnRef name, String path, boolean today) throws SQLException
    {
        int info[] = (int[])typeMap.get(name);
        // Kind 8 accepts the string only when today is false, and kind 6 only when it is true;
        // every other combination is a syntax error.
        if(info != null && (info[0] == 8 && !today || info[0] == 6 && today))
        {
            return new SqlType(info[1], 0, 0, path);
        } else
        {
        	throw ErrorFactory.createException((new StringBuffer()).append("Syntax Error: type ").append(name).append("(").append(path).append(") is ").append(" incorrect").toString(), 270336);
        }
    }

    protected static SqlType createNamedSized(ColumnRef name, String path, int length) throws SQLException
    {
        int info[] = (int[])typeMap.get(name);
        if(info != null)
            switch(info[0])
            {
            // Only kind 8 accepts both a string and a length, which become the type name and the
            // length.
            case 8: // '\b'
                return new SqlType(info[1], length, 0, path);
            }
        throw ErrorFactory.createException((new StringBuffer()).append("Syntax Error: type ").append(name).append("(").append(path).append(") is ").append(" incorrect").toString(), 270336);
    }

    static 
    {
        // Several names share one code, such as INT and INTEGER, while CHAR and CHARACTER register
        // VARCHAR under kind 7, which the factories then map to other codes.
        register("INTEGER", KIND_BASIC, Types.INTEGER);
        register("INT", KIND_BASIC, Types.INTEGER);
        register("TINYINT", KIND_BASIC, Types.TINYINT);
        register("SMALLINT", KIND_BASIC, Types.SMALLINT);
        register("BIGINT", KIND_BASIC, Types.BIGINT);
        register("REAL", KIND_BASIC, Types.REAL);
        register("DOUBLE", KIND_BASIC, Types.DOUBLE);
        register("BIT", KIND_BASIC, Types.BIT);
        register("BOOLEAN", KIND_BASIC, Types.BOOLEAN);
        register("CLOB", KIND_BASIC, Types.CLOB);
        register("BLOB", KIND_BASIC, Types.BLOB);
        register("VARCHAR", KIND_LENGTH, Types.VARCHAR);
        register("BINARY", KIND_LENGTH, Types.BINARY);
        register("VARBINARY", KIND_LENGTH, Types.VARBINARY);
        register("LONGVARCHAR", KIND_LONG_LENGTH, Types.LONGVARCHAR);
        register("LONGVARBINARY", KIND_LONG_LENGTH, Types.LONGVARBINARY);
        register("JAVA_OBJECT", KIND_LONG_LENGTH, Types.JAVA_OBJECT);
        register("LONGCHAR", KIND_LONG_LENGTH, Types.LONGVARCHAR);
        register("FLOAT", KIND_LONG_LENGTH, Types.FLOAT);
        register("NUMERIC", KIND_PRECISION, Types.NUMERIC);
        register("DECIMAL", KIND_PRECISION, Types.DECIMAL);
        register("NUMBER", KIND_NUMBER, Types.DECIMAL);
        register("DATE", KIND_DATETIME, Types.DATE);
        register("TIME", KIND_DATETIME, Types.TIME);
        register("TIMESTAMP", KIND_DATETIME, Types.TIMESTAMP);
        register("CHAR", KIND_CHAR, Types.VARCHAR);
        register("CHARACTER", KIND_CHAR, Types.VARCHAR);
        register("OTHER", KIND_OTHER, Types.OTHER);
        register("JSON", KIND_BASIC, 1132);
        register("JSONB", KIND_BASIC, 1133);
        register("XML", KIND_BASIC, Types.SQLXML);
        register("ARRAY", KIND_BASIC, Types.ARRAY);
    }

}
