/*
 * Describes a table column by SQL type, precision, scale and an optional type name. It also turns
 * the type keywords of CREATE-style SQL into such descriptions. A static table maps each keyword
 * to a pair of category and JDBC type code. The factory methods fromName, withPrecision,
 * withPrecisionScale, withLiteral and withLiteralSize pick a type, precision and scale by that
 * category and the numbers written after the keyword. They raise a syntax error for combinations
 * that a category does not allow. The type name is transient, so custom serialization writes it
 * after the default fields and reads it back in the same order.
 */
package com.valsalia.sql;

import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.Expression;
import com.dorlafen.global.ObjectMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.sql.Types;

public class ColumnSpec extends com.dorlafen.sql.Column implements com.dorlafen.sql.ArrayValue
{
    /**
     * Holds the declared or literal type name. Because it is transient, default serialization
     * skips it, and writeTypeName and readTypeName carry it by hand.
     */
    private transient String typeName;
    private static final long serialVersion = 4L;

    //~ MEMBERS
    public static final int CATEGORY_NUMERIC = 1;
    public static final int CATEGORY_STRING = 2;
    public static final int CATEGORY_LONG = 3;
    public static final int CATEGORY_DECIMAL = 4;
    public static final int CATEGORY_NUMBER = 5;
    public static final int CATEGORY_DATETIME = 6;
    public static final int CATEGORY_CHAR = 7;
    public static final int CATEGORY_OTHER = 8;
    /**
     * Holds a pair {category, JDBC type code} for each keyword, filled once by the static block
     * through register. Entries that are not registered read as null.
     */
    private static ObjectMap TYPE_MAP = new ObjectMap(64, true);
    
    public String getTypeName()
    {
        return typeName;
    }

    /** The type as SQL text names it: the declared name, else that of the JDBC type. */
    public String getSqlTypeName() throws SQLException
    {
        return typeName != null ? typeName : typeName(getSqlType());
    }
    //-----------------------------------------------------
    static {
        // Each register call stores the keyword with its category, which chooses how the factory
        // methods size the column, and the JDBC type the column gets. Several keywords map to one
        // type, for example INT and INTEGER.
        register("INTEGER", CATEGORY_NUMERIC, Types.INTEGER);
        register("INT", CATEGORY_NUMERIC, Types.INTEGER);
        register("TINYINT", CATEGORY_NUMERIC, Types.TINYINT);
        register("SMALLINT", CATEGORY_NUMERIC, Types.SMALLINT);
        register("BIGINT", CATEGORY_NUMERIC, Types.BIGINT);
        register("REAL", CATEGORY_NUMERIC, Types.REAL);
        register("DOUBLE", CATEGORY_NUMERIC, Types.DOUBLE);
        register("BIT", CATEGORY_NUMERIC, Types.BIT);
        register("BOOLEAN", CATEGORY_NUMERIC, Types.BOOLEAN);
        register("CLOB", CATEGORY_NUMERIC, Types.CLOB);
        register("BLOB", CATEGORY_NUMERIC, Types.BLOB);
                
        register("VARCHAR", CATEGORY_STRING, Types.VARCHAR);
        register("BINARY", CATEGORY_STRING, Types.BINARY);
        register("VARBINARY", CATEGORY_STRING, Types.VARBINARY);
                
        register("LONGVARCHAR", CATEGORY_LONG, Types.LONGVARCHAR);
        register("LONGVARBINARY", CATEGORY_LONG, Types.LONGVARBINARY);
        register("JAVA_OBJECT", CATEGORY_LONG, Types.JAVA_OBJECT);
        register("LONGCHAR", CATEGORY_LONG, Types.LONGVARCHAR);                   
        register("FLOAT", CATEGORY_LONG, Types.FLOAT);
    //-----
        register("NUMERIC", CATEGORY_DECIMAL, Types.NUMERIC);
        register("DECIMAL", CATEGORY_DECIMAL, Types.DECIMAL);
        register("NUMBER", CATEGORY_NUMBER, Types.DECIMAL);
    //-----
        register("DATE", CATEGORY_DATETIME, Types.DATE);
        register("TIME", CATEGORY_DATETIME, Types.TIME);
        register("TIMESTAMP", CATEGORY_DATETIME, Types.TIMESTAMP);
    //-----
        register("CHAR", CATEGORY_CHAR, Types.VARCHAR);
        register("CHARACTER", CATEGORY_CHAR, Types.VARCHAR);
    //-----
        register("OTHER", CATEGORY_OTHER, Types.OTHER);
        // JSON and JSONB are stored with raw integer type codes rather than java.sql.Types
        // constants.
        register("JSON",   CATEGORY_NUMERIC, 1132);
        register("JSONB",  CATEGORY_NUMERIC, 1133);
        register("XML",    CATEGORY_NUMERIC, Types.SQLXML);
        register("ARRAY",  CATEGORY_NUMERIC, Types.ARRAY);   
    }
    //-----------------------------------------------------
    //建立一个列描述符
    public ColumnSpec(
        Expression    parent,
        int           ordinal,
        String        name,
        int           sqlType,
        int           nullability,
        int           precision,
        int           scale,
        int           displaySize,
        String        defaultValue)
    {
        super(parent, ordinal, name, sqlType, nullability, precision, scale, displaySize, defaultValue);
    }
    public ColumnSpec(
        Expression    parent,
        int           ordinal,
        String        name,
        com.dorlafen.sql.Column    col)
    {
        super(parent, ordinal, name, col);
    }
    /**
     * Builds a bare spec with no parent or ordinal. The display size is set equal to the
     * precision, so VARCHAR(40) shows 40 wide, and typeName overrides the JDBC name in
     * getSqlTypeName.
     */
    public ColumnSpec(int sqlType, int precision, int scale, String typeName)
    {
        setSqlType(sqlType);
        setPrecision(precision);
        setDisplaySize(precision);
        setScale(scale);
        this.typeName = typeName;
    }
    //-----------------------------------------------------
    /** AUTO_INCREMENT and IDENTITY as CREATE TABLE writes them on the column. */
    private boolean autoIncrement, identity;
    /**
     * The type of an ARRAY column, as Operators.castToArray takes it: the element type, length and
     * scale, then one size per dimension (-1 when unbounded); null for no array.
     */
    private int[] arrayType;

    public void setAutoIncrement(boolean autoIncrement)
    {
        this.autoIncrement = autoIncrement;
    }

    public void setIdentity(boolean identity)
    {
        this.identity = identity;
    }

    /** Adds a dimension of the given size; the first makes the column an ARRAY of its type. */
    public void setArrayDimension(int arrayDimension)
    {
        if (arrayType == null) {
            // On the first call the element type, precision and scale are captured before the SQL
            // type is switched to ARRAY. Doing it in this order records the element type and not
            // ARRAY. For example, an INTEGER column with precision 10 and scale 0 given dimension
            // 5 becomes {INTEGER, 10, 0, 5}, and a further call with -1 makes it {INTEGER, 10, 0,
            // 5, -1}.
            arrayType = new int[] {getSqlType(), getPrecision(), getScale(), arrayDimension};
            setSqlType(Types.ARRAY);
        } else {
            // Every later call grows the array by one slot and appends the new size, so the
            // dimensions stay in the order they were declared.
            int[] type = new int[arrayType.length + 1];
            System.arraycopy(arrayType, 0, type, 0, arrayType.length);
            type[arrayType.length] = arrayDimension;
            arrayType = type;
        }
    }

    public int[] getElementTypes()
    {
        return arrayType;
    }

    /** The precision (or length) and the scale. */
    public int[] getSizes()
    {
        return new int[] {getPrecision(), getScale()};
    }

    /**
     * Renders the column as the name and a space when a name is set, then the type name, then a
     * size suffix that depends on the SQL type.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        if (getColumnName() != null )
        {
            buf.append(getColumnName());
            buf.append(' ');
        }
        try
        {
            // If the type name cannot be got, the text goes on without it.
            buf.append(this.getSqlTypeName());
        }
        catch (SQLException ex)
        {}

        switch (getSqlType())
        {
            case Types.CHAR: 
            case Types.VARCHAR:
            case Types.VARBINARY : case Types.BINARY :
                // Character and binary types show their length, for example "(40)".
                buf.append("(" + getPrecision() + ")");

                break;

            // For decimals, a negative precision or scale is left out. Precision 10 with scale 2
            // gives "(10,2)", while fromName's -1 and -1 give "()".
            case Types.DECIMAL: 
            case Types.NUMERIC : 
                buf.append("(");

                if (getPrecision() >= 0)
                {
                    buf.append(getPrecision());
                }

                if (getScale() >= 0)
                {
                    buf.append(",");
                    buf.append(getScale());
                }
                buf.append(")");
                break;

            default: ;
        }
        return buf.toString();
    }
    //-----------------------------------------------------
    static protected ColumnSpec fromColumn(com.dorlafen.sql.Column c)
    {
        ColumnSpec spec;

        if (c instanceof ColumnSpec)
        {
            spec = (ColumnSpec) c;
        }
        else
        {
            spec = new ColumnSpec();
            spec.assign(c);
        }

        return spec;
    }
    //-----------------------------------------------------
    private ColumnSpec()
    {
        super();
    }
    //-----------------------------------------------------
    private void writeTypeName(ObjectOutputStream stream) throws IOException  
    {
        // The default fields go first and typeName after them, and readTypeName must read them
        // back in that same order.
        stream.defaultWriteObject();

        stream.writeObject(getTypeName());
    }
    private void readTypeName(ObjectInputStream stream) throws IOException
    {
        try
        {
            stream.defaultReadObject();
            typeName = ((String)stream.readObject());
        }
        catch (ClassNotFoundException e)
        {
            // A ClassNotFoundException is rewrapped, keeping only its message, so that readObject
            // throws only IOException.
            throw new IOException(e.getMessage());
        }
    }

    private void writeObject(ObjectOutputStream stream) throws IOException
    {
        writeTypeName(stream);
    }
    private void readObject(ObjectInputStream stream) throws IOException
    {
        readTypeName(stream);
    }
    //-----------------------------------------------------
    private static void register(String typeName, int category, int sqlType)
    {
        TYPE_MAP.put(typeName, new int[]{category, sqlType});
    }
    /**
     * Finds the {category, type} pair for a keyword string, or null when the keyword is not
     * registered.
     */
    protected static int[] lookup(String sc)
    {
        return (int [])TYPE_MAP.get(sc);
    }

    //-----------------------------------------------------
    protected static ColumnSpec fromName(ColumnRef column)
    throws SQLException
    {
        int[] i = (int[])TYPE_MAP.get(column);
        if (i != null)
            {
                switch (i[0])
                {
                    case CATEGORY_NUMBER: 
                        return new ColumnSpec(Types.INTEGER, 0, 0, null);
                    case CATEGORY_DECIMAL: 
                        return new ColumnSpec(i[1], -1, -1, null);
                    case CATEGORY_CHAR: 
                        return new ColumnSpec(1115, 0, 0, null);
                    case CATEGORY_STRING: 
                        return new ColumnSpec(i[1], 255, 0, null);
                    case CATEGORY_DATETIME: 
                    case CATEGORY_NUMERIC: 
                    case CATEGORY_LONG: 
                        return new ColumnSpec(i[1], 0, 0, null);
                }
            }
        return new ColumnSpec(-80298029, 0, 0, column.getText());
    }
    //-----------------------------------------------------
    protected static ColumnSpec withPrecision(ColumnRef column, int precision)
    throws SQLException
    {
        int[] i = (int[])TYPE_MAP.get(column);
        if (i != null)
        {
            switch (i[0])
            {
            case CATEGORY_NUMBER: 
                int csd;
                if (precision < 3)
                {
                    csd = Types.SMALLINT;
                }
                else if (precision < 5)
                {
                    csd = Types.SMALLINT;
                }
                else if (precision <= 10)
                {
                    csd = Types.INTEGER;
                }
                else
                {
                    csd = Types.BIGINT;
                }
                return new ColumnSpec(csd, 0, 0, null);
            case CATEGORY_DECIMAL: 
                return new ColumnSpec(i[1], precision, -precision, null);
            case CATEGORY_CHAR: 
                return new ColumnSpec(Types.CHAR, precision, 0, null);
            case CATEGORY_STRING: 
            case CATEGORY_LONG :
                return new ColumnSpec(i[1], precision, 0, null);
        }
        }
        throw ExceptionFactory.create("Syntax Error: type "+ column + "(" + precision + ")" + " is  incorrect",
                                      270336);
    }
    //-----------------------------------------------------
    protected static ColumnSpec withPrecisionScale(ColumnRef column,
                                                   int precision,
                                                   int scale) 
    throws SQLException
    {
        int[] i = (int[])TYPE_MAP.get(column);
        if (i != null)
        {
            switch (i[0])
            {
            case CATEGORY_NUMBER: 
                int csd = Types.DECIMAL;
                // A scale of 0 turns NUMBER into an integer type by the same digit thresholds as
                // withPrecision, and precision is reset to 0. So NUMBER(10,0) gives INTEGER, while
                // NUMBER(10,2) stays DECIMAL(10,2).
                if (scale == 0)
                {
                    if (precision < 3)
                    {
                        csd = Types.SMALLINT;
                    }
                    else if (precision < 5)
                    {
                        csd = Types.SMALLINT;
                    }
                    else if (precision <= 10)
                    {
                        csd = Types.INTEGER;
                    }
                    else
                    {
                        csd = Types.BIGINT;
                    }
                    precision = 0;
                }
                return new ColumnSpec(csd, precision, scale, null);
            case CATEGORY_DECIMAL: 
                return new ColumnSpec(i[1], precision, scale, null);
        }
        }
        throw ExceptionFactory.create("Syntax Error: type "  + column  + "(" + precision + "," + scale + ")" + " is  incorrect",
                                      270336);
    }
    /**
     * Accepts a literal only in two cases: an OTHER-category keyword when isDate is false, or a
     * date/time keyword when isDate is true. The literal becomes the type name with size 0. Every
     * other case raises a syntax error.
     */
    protected static ColumnSpec withLiteral(ColumnRef column, String value, boolean isDate)
    throws SQLException
    {
        int[] i = (int[])TYPE_MAP.get(column);
        if (i != null && 
           ((i[0] == CATEGORY_OTHER && !isDate) || (i[0] == CATEGORY_DATETIME && isDate))
           )
        {
            return new ColumnSpec(i[1], 0, 0, value);
        }
        throw ExceptionFactory.create("Syntax Error: type "  + column  + "(" + value + ")" + " is  incorrect",
                                      270336);
    }
    /**
     * Accepts only OTHER-category keywords. The size becomes both precision and display size, and
     * the literal becomes the type name.
     */
    protected static ColumnSpec withLiteralSize(ColumnRef column, 
                                                String value,
                                                int    size)
    throws SQLException
    {
        int[] i = (int[])TYPE_MAP.get(column);

        if (i != null)
            {
            switch (i[0])
            {
            case CATEGORY_OTHER :
                    return new ColumnSpec(i[1], size, 0, value);
                }
        }
        throw ExceptionFactory.create("Syntax Error: type "  + column  + "(" + value + ")" + " is  incorrect",
                                      270336);
    }
}
