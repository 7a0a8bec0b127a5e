/*
 * Describes one column of a DBF table and converts between the single-byte DBF field type codes
 * and java.sql.Types values. Reading runs in one direction: isWideField and toSqlType classify a
 * type code taken from an existing field entry. Creating a table runs in the other:
 * configureColumn adjusts a ColumnDefinition to sizes the format can hold. It also fills in the
 * FieldInfo type code, memo and hidden flags, and the encoded upper-case name. Once built, each
 * column keeps its FieldInfo in spec, which getDisplaySize consults.
 */
package com.valsalia.sql.dbf;

import com.valsalia.global.SQLState;
import com.valsalia.global.TextCodec;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.RowCursor2;
import com.valsalia.sql.ColumnDescriptor;
import com.valsalia.sql.SqlStateHolder;
import com.valsalia.sql.common.ColumnName;
import com.valsalia.sql.common.SqlTypes;

import java.sql.SQLException;
import java.sql.Types;

final class DbfColumn2 extends SqlStateHolder
{
    /**
     * FieldInfo the column was built from; transient, so it is skipped by Java serialization, and
     * a clone shares this same reference.
     */
    transient FieldInfo spec;

    /**
     * The base class receives the field length and the name decoded with the given encoding; extra
     * text is decoded only when the field carries it.
     */
    protected DbfColumn2( RowCursor2 pk, int columnIndex, ColumnName id, FieldInfo field, String encoding )
    {
        super( pk, columnIndex, id, field.length, field.getString( encoding ), field, encoding );
        spec = field;
        if ( field.extra != null )
            setExtra( TextCodec.decode( field.extra, encoding ) );
    }

    /**
     * Used only by clone, which fills every value through copyFrom.
     */
    private DbfColumn2()
    {}

    protected Object clone()
    {
        DbfColumn2 d = new DbfColumn2();
        d.copyFrom( this );
        return d;
    }

    /**
     * The cast runs after super.copyFrom, so any descriptor that is not a DbfColumn2 throws
     * ClassCastException with the base state already copied.
     */
    public void copyFrom( ColumnDescriptor f )
    {
        super.copyFrom( f );
        this.spec = ( (DbfColumn2) f ).spec;
    }

    /**
     * M, G, P, '0' and W are always wide; B only when compat is set or specSubChar is 0x8b, the
     * same test that makes toSqlType return LONGVARBINARY instead of DOUBLE; V only when longer
     * than 4 and not marked '2', so V of length 10 with subchar '2' returns false.
     */
    protected final static boolean isWideField( byte type, boolean compat, short specSubChar, int fieldLength )
    {
        return ( type == 'M' ) || ( type == 'G' ) || ( type == 'P' ) || ( type == '0' ) || ( type == 'W' )
                || ( ( type == 'B' ) && ( compat || ( specSubChar == 0x8b ) ) )
                || ( ( type == 'V' ) && ( fieldLength > 4 ) && ( specSubChar != '2' ) );
    }

    /**
     * Upper- and lower-case letters are both accepted for F, N, C, D and L; every other code
     * matches one exact byte, and an unmatched code returns -80298029.
     */
    protected final static int toSqlType( byte dbfType, boolean compatDb3, short specialChar )
    {
        switch ( dbfType )
        {
        case 'F':
        case 'f':
        case 'N':
        case 'n':
            return Types.NUMERIC;
        case 'C':
        case 'c':
            // The sub-character '2' makes a fixed CHAR column; any other value gives VARCHAR.
            switch ( specialChar )
            {
            default:
                return Types.VARCHAR;
            case '2':
                return Types.CHAR;
            }

        case 'Y':
            return 1112;

        case 'D':
        case 'd':
            return Types.DATE;

        case '@':
        case 'T':
            return Types.TIMESTAMP;

        case 'I':
        case '+':
            return Types.INTEGER;

        case 'L':
        case 'l':
            return Types.BIT;

        case 'M':
            return Types.LONGVARCHAR;

        case 'G':
            return Types.JAVA_OBJECT;

        case 'P':
            return 1113;

        case 'B':
            if ( compatDb3 || ( specialChar == 0x8b ) )
                return Types.LONGVARBINARY;
            return Types.DOUBLE;

        case 'V':
            // The V code inverts that choice: '2' gives VARCHAR, anything else LONGVARCHAR.
            switch ( specialChar )
            {
            default:
                return Types.LONGVARCHAR;
            case '2':
                return Types.VARCHAR;
            }

        case '0':
            return Types.LONGVARBINARY;

        case '1':
            return Types.VARBINARY;

        case '2':
            return Types.BINARY;

        case 'W':
            return Types.BLOB;

        case 'Q':
            return Types.VARBINARY;
        case 'O':
            return Types.DOUBLE;

        }
        return -80298029;
    }

    /**
     * Changes both arguments in place: the definition's type, length, precision and scale are
     * rewritten first, then copied into specInfo with its name, so callers should read sizes from
     * the definition afterwards.
     */
    protected static void configureColumn( FieldInfo specInfo, com.valsalia.sql.ColumnDefinition definition,
            boolean compat, boolean saveMemo, String encoding ) throws SQLException
    {
        // OTHER is resolved by type name only ("Currency" becomes 1112, "Graphics" 1113); any
        // other name fails before the switch.
        if ( definition.getSqlType() == Types.OTHER )
        {
            if ( "Currency".equalsIgnoreCase( definition.getTypeName() ) )
            {
                definition.setType( 1112 );
            }
            else if ( "Graphics".equalsIgnoreCase( definition.getTypeName() ) )
            {
                definition.setType( 1113 );
            }
            else
            {
                throw SQLState.SQLException( "DBF driver don't know the SQL type " + definition.getTypeName() + " of "
                        + definition.getName(), 139264 );
            }
        }
        else if ( ( definition.getSqlType() == Types.NUMERIC || definition.getSqlType() == Types.DECIMAL )
                && definition.getPrecision() <= 0 )
            definition.setType( Types.DOUBLE );

        // NUMERIC or DECIMAL with precision 0 or less was already turned into DOUBLE above, so it
        // lands in the 8-byte 'B' case.
        switch ( definition.getSqlType() )
        {
        default:
            throw SQLState.SQLException( definition.getName() + " has an unsupported SQL type:"
                    + SqlTypes.getTypeName( definition.getSqlType(), false ), 139264 );
        case Types.BIT:
        case Types.BOOLEAN:
            definition.setLength( 1 );
            specInfo.type2 = 'L';
            break;
        // These types are widened to INTEGER and fall through to the 4-byte 'I' storage.
        case Types.TINYINT:
        case Types.SMALLINT:
        case 1115:
        case 1116:
            definition.setType( Types.INTEGER );
            // pass through
        case Types.INTEGER:
            definition.setLength( 4 );
            specInfo.type2 = 'I';
            specInfo.hidden = true;
            break;
        // The length of 20 set here is replaced in the next case from the precision, since scale 0
        // or less sets length to precision.
        case Types.BIGINT:
            definition.setType( Types.NUMERIC );
            definition.setLength( 20 ); // pass through
        case Types.NUMERIC:
        case Types.DECIMAL:
            // Example: precision 10, scale 2 gives length 11; precision 8, scale 0 gives length 8;
            // a scale above precision is first lowered to it.
            if ( definition.getScale() <= 0 )
            {
                definition.setScale( 0 );
                definition.setLength( definition.getPrecision() );
            }
            else
            {
                if ( definition.getScale() > definition.getPrecision() )
                    definition.setScale( definition.getPrecision() );
                definition.setLength( definition.getPrecision() + 1 );
            }

            // Precision 25 with scale 3 gives length 26, which is cut to 20 with precision 19,
            // scale 3 kept.
            if ( definition.getLength() > 20 )
            {
                definition.setLength( 20 );
                if ( definition.getScale() == 0 )
                    definition.setPrecision( 20 );
                else
                    definition.setPrecision( 19 );
                if ( definition.getScale() > definition.getPrecision() )
                    definition.setScale( definition.getPrecision() );
            }

            // Only NUMERIC gets 'N'; DECIMAL is stored with 'F'.
            specInfo.type2 = definition.getSqlType() == Types.NUMERIC ? (byte) 'N' : (byte) 'F';
            break;
        // Memo-backed types store a 4-byte field when compat is set and a 10-byte field otherwise.
        case Types.LONGVARBINARY:
            if ( compat )
                definition.setLength( 4 );
            else
                definition.setLength( 10 );
            specInfo.type2 = '0';
            specInfo.memo = true;
            specInfo.hidden = true;
            break;
        case Types.VARBINARY:
            if ( definition.getLength() > 255 )
                definition.setLength( 255 );
            specInfo.type2 = '1';
            specInfo.hidden = true;
            break;
        case Types.BINARY:
            if ( definition.getLength() > 255 )
                definition.setLength( 255 );
            specInfo.type2 = '2';
            specInfo.hidden = true;
            break;
        case Types.LONGVARCHAR:
        case Types.CLOB:
            if ( compat )
                definition.setLength( 4 );
            else
                definition.setLength( 10 );
            specInfo.type2 = 'M';
            specInfo.memo = true;
            specInfo.hidden = true;
            break;
        case Types.CHAR:
        case Types.VARCHAR:
            // Text over 255 bytes is capped at 1024 when saveMemo is set and at 255 otherwise, so
            // a length of 2000 becomes 1024 or 255.
            if ( definition.getLength() > 255 )
                if ( saveMemo )
                {
                    if ( definition.getLength() > 1024 )
                        definition.setLength( 1024 );
                }
                else
                    definition.setLength( 255 );
            specInfo.type2 = 'C';
            break;
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
            definition.setLength( 8 );
            specInfo.type2 = 'B';
            specInfo.hidden = true;
            // Scales outside 0 to 18 leave the field's decimals untouched.
            if ( definition.getScale() >= 0 && definition.getScale() <= 18 )
                specInfo.setDecimals( definition.getScale() );
            break;
        case Types.DATE:
            definition.setLength( 8 );
            specInfo.type2 = 'D';
            break;
        // TIME has no own code and is stored as an 8-byte TIMESTAMP 'T' field.
        case Types.TIME:
            definition.setType( Types.TIMESTAMP );
            // pass through
        case Types.TIMESTAMP:
            definition.setLength( 8 );
            specInfo.type2 = 'T';
            specInfo.hidden = true;
            break;
        // Fixed at 8 bytes with scale 4, whatever the definition asked for.
        case 1112:
            definition.setLength( 8 );
            definition.setScale( 4 );
            specInfo.type2 = 'Y';
            specInfo.hidden = true;
            break;
        case 1113:
            if ( compat )
                definition.setLength( 4 );
            else
                definition.setLength( 10 );
            specInfo.type2 = 'P';
            specInfo.memo = true;
            specInfo.hidden = true;
            break;
        // These types are turned into BLOB and share the 'G' memo storage below.
        case 1114:
        case 1117:
        case 1118:
            definition.setType( Types.BLOB );
            // pass through
        case Types.JAVA_OBJECT:
        case Types.BLOB:
            if ( compat )
                definition.setLength( 4 );
            else
                definition.setLength( 10 );
            specInfo.type2 = 'G';
            specInfo.memo = true;
            specInfo.hidden = true;
            break;
        }
        // Only reached after a successful case, so specInfo never receives a definition with an
        // unsupported type.
        specInfo.setDefinition( definition );
        specInfo.data = TextCodec.encode( definition.getName().toUpperCase(), encoding );
    }

    public int getDisplaySize()
    {
        int length = super.getDisplaySize();
        // A positive size grows by one when the field is not-null; a size of 0 stays 0.
        if ( length > 0 && spec.notNull )
            length++;
        return length;
    }

    public int getColumnWidth()
    {
        // NUMERIC and DECIMAL widths are one more than the stored length, e.g. length 11 gives 12.
        switch ( getSqlType() )
        {
        case Types.NUMERIC:
        case Types.DECIMAL:
            return getLength() + 1;
        }
        return getLength();
    }
}
