/*
 * Describes one index: flag bits, a name kept as a String or byte[], key expression text with its
 * parsed values, key layout arrays and a removal range. Static helpers test flag sets, and
 * sqlTypeFor picks the SQL type code from them. resolve turns an array of value references into
 * one composite expression and refreshes its text, while getIndexObject pulls the column out of a
 * single reference.
 */
package com.valsalia.sql;

import com.dorlafen.global.ValueUtil;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.StringUtil;
import com.valsalia.country.CompositeValue;
import com.valsalia.country.Operators;
import com.valsalia.country.ValueRef;
import java.sql.SQLException;

public class IndexDefinition {

    /**
     * Bit values meant to be combined with |. UNIQUE and DESCENDING drive getSqlType, and
     * CASE_SENSITIVE and BINARY drive isBinaryFlags.
     */
    public static final int NONE = 0;
    public static final int ASCENDING = 1;
    public static final int UNIQUE = 2;
    public static final int DESCENDING = 4;
    public static final int PRIMARY = 8;
    public static final int NULLABLE = 16;
    public static final int FULLTEXT = 32;
    public static final int SPATIAL = 64;
    public static final int CASE_SENSITIVE = 128;
    public static final int BINARY = 256;
    public static final int DESC = 512;

    private int flags;
    private Object name;
    public String expression;
    public String secondExpression = null;
    public boolean[] ascending;
    public int[] columnIndexes;
    private Object expressionValue;
    private Object secondValue = null;

    public int keyLength;
    /** The length of each field of a composite key; they add up to keyLength. */
    public int[] keyLengths;

    public int ordinal;

    /** 0 while the definition's entries are still to be removed. */
    public int state;
    private Object lowerBound, upperBound;

    /** Clears the key range whose entries are removed. */
    public void reset() {
        lowerBound = upperBound = null;
    }

    public Object getLowerBound() {
        return lowerBound;
    }

    public Object getUpperBound() {
        return upperBound;
    }

    public final int getSqlType() {
        return sqlTypeFor( getFlags() );
    }

    public static final int sqlTypeFor( int flags ) {
        // Either UNIQUE or DESCENDING selects 1091 and anything else selects 1093; for example,
        // flags 3 (ASCENDING|UNIQUE) give 1091 and flags 1 give 1093.
        return isAscendingFlags( flags ) ?
                1091 : 1093;
    }

    public boolean isUniqueFlag() {
        // True when UNIQUE or DESCENDING is set, because it reuses isAscendingFlags; isUnique
        // tests UNIQUE alone.
        return isAscendingFlags( getFlags() );
    }

    public static final boolean isAscendingFlags( int flags ) {
        return ( flags & UNIQUE ) != 0 || ( flags & DESCENDING ) != 0;
    }

    public static final boolean isBinaryFlags( int flags ) {
        return ( flags & CASE_SENSITIVE ) != 0 || ( flags & BINARY ) != 0;
    }

    /** Whether the index keeps its keys unique (UNIQUE set). */
    public boolean isUnique() {
        return ( getFlags() & UNIQUE ) != 0;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags( int v ) {
        this.flags = v;
    }

    public String getText( String encoding ) {

        if ( name instanceof String ) {
            return ( String ) name;
        } else {
            return StringUtil.decode( ( byte[] ) name, encoding );
        }
    }

    public void setName( Object o )
            throws SQLException {

        // A String, a byte[] or null is kept as given, and a char[] goes through
        // ValueUtil.fromChars; anything else fails with code 139264.
        if ( !( o instanceof String ) && !( o instanceof byte[] ) && o != null ) {

            if ( o instanceof char[] ) {
                name = ValueUtil.fromChars( ( char[] ) o );
            } else {

                throw ExceptionFactory.create( "Inner error: unexpected index name object type " +
                        ValueUtil.toText( o, null ), 139264 );
            }

        } else {
            name = o;
        }
    }

    public boolean isNullable() {
        return false;
    }

    public Object getExpressionValue() {
        return expressionValue;
    }

    public void setExpressionValue( Object v ) {
        expressionValue = v;
    }

    public Object getSecondValue() {
        return secondValue;
    }

    public void setSecondValue( Object v ) {
        secondValue = v;
    }

    public void copyFrom( IndexDefinition other ) {

        // Arrays are copied by reference, so both definitions then share ascending and
        // columnIndexes; the expression values, keyLengths, ordinal and bounds keep their current
        // values.
        flags = other.flags;
        name = other.name;
        expression = other.expression;
        secondExpression = other.secondExpression;
        ascending = other.ascending;
        columnIndexes = other.columnIndexes;
        keyLength = other.keyLength;
    }

    public void resolve()
            throws SQLException {

        // Only an array of ValueRef is rewritten: it is wrapped in a CompositeValue of kind 1051
        // and expression is regenerated as its SQL text, so text and value stay in step.
        if ( getExpressionValue() instanceof ValueRef[] ) {

            setExpressionValue( new CompositeValue(
                    1051, ( ValueRef[] ) getExpressionValue() ) );

            expression = Operators.toSqlString( getExpressionValue() );
        }
    }

    protected static com.dorlafen.sql.Column getIndexObject(
            IndexDefinition definition ) {

        // Gives the unwrapped column only when the expression value is a single ValueRef holding a
        // Column; a composite or any other value gives null.
        if ( definition.getExpressionValue() != null && definition.getExpressionValue() instanceof ValueRef
                && ( ( ValueRef ) definition.getExpressionValue() ).getValue() instanceof com.dorlafen.sql.Column ) {

            com.dorlafen.sql.Column column = ( com.dorlafen.sql.Column )
                    ( ( ValueRef ) definition.getExpressionValue() ).getValue();
            return column.unwrap();
        } else {
            return null;
        }
    }
}
