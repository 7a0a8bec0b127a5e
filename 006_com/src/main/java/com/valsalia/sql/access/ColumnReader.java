/*
 * Translates between Access column type bytes and JDBC type codes in both directions, parses
 * stored column definition records into a Column, and prepares a Column from a declared SqlType
 * before it is written. readColumnDefinition and prepareColumn fill the same Column fields
 * (accessType, fixed, nullable, length): the first from stored bytes, the second from the declared
 * type. Byte offsets, size limits and type choices depend on the format version, which is tested
 * only through the AccessBase version helpers. As an ObjectColumn, the class also reports display
 * size, which for text depends on the jetVersion field.
 */
package com.valsalia.sql.access;

import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.ErrorFactory;
import com.valsalia.sql.ConnectionProperties;
import com.valsalia.sql.ObjectColumn;
import com.valsalia.sql.ResultReader;
import com.valsalia.sql.SqlType;

import java.sql.SQLException;
import java.sql.Types;

final class ColumnReader extends ObjectColumn {
	
	/**
	 * The format version of the database.
	 */
	protected int jetVersion;
	
    /**
     * These are the type byte stored first in each column definition record; toSqlType maps them
     * to type codes, and fromSqlType and prepareColumn pick them from type codes.
     */
    static final byte BIT_COLUMN_TYPE = 0x01; // Bit boolean
    static final byte DATE_COLUMN_TYPE = 0x02;
    static final byte SHORT_COLUMN_TYPE = 0x03; // 16-bit signed short integer
    static final byte LONG_COLUMN_TYPE = 0x04; // 32-bit signed long integer
    static final byte MONEY_COLUMN_TYPE = 0x05; // Currency
    static final byte FLOAT_COLUMN_TYPE = 0x06; // Single
    static final byte DOUBLE_COLUMN_TYPE = 0x07; // Double
    static final byte DATETIME_COLUMN_TYPE = 0x08; // Datetime
    static final byte BINARY_COLUMN_TYPE = 0x09; // binary bytes
    static final byte TEXT_COLUMN_TYPE = 0x0a; // variable-length text with compression
    static final byte OLE_COLUMN_TYPE = 0x0b; // OLE Object Byte String
    static final byte MEMO_COLUMN_TYPE = 0x0c; // memo text
    static final byte BINARY_TYPE_13 = 0x0d;
    static final byte BINARY_TYPE_14 = 0x0e;
    static final byte GUID_COLUMN_TYPE = 0x0f; // Guid
    static final byte NUMERIC_COLUMN_TYPE = 0x10; // Scaled Decimal
    static final byte OLE_TYPE_17 = 0x11;
    static final byte RESERVED_TYPE_18 = 0x12;
    static final byte BIGINT_COLUMN_TYPE = 0x13; // 64-bit signed big long integer
    static final byte BINARY_TYPE_20 = 0x14;
    static final byte BINARY_TYPE_21 = 0x15;
    static final byte BINARY_TYPE_22 = 0x16;
	
	
	/**
	 * Constructs a new ColumnReader object.
	 * @param r
	 * @param p
	 * @param resultSetColumnIndex
	 * @param column
	 * @param owner
	 * @throws SQLException
	 */
	protected ColumnReader(ResultReader r, ConnectionProperties p, int resultSetColumnIndex,
			com.valsalia.sql.Column column, String owner)  throws SQLException {
		super(r, p, resultSetColumnIndex, 
				column.getStringValueWith(owner), column, owner);
	}
	
	/**
	 * Returns the maximum character display size of the column.
	 */
	public int getDisplaySize() {
		// In Jet4 and later a VARCHAR length counts bytes at two per character, as prepareColumn
		// doubles it, so halving gives characters: a stored length of 100 reports 50. Other
		// columns defer to the owner column when one is set, else to the superclass.
		if (getSqlType()==Types.VARCHAR && AccessBase.isJet4OrLater(jetVersion))
			return getLength()/2;
		else
			return getOwner()==null?super.getDisplaySize():getOwner().getDisplaySize();
	}
	
	
	protected boolean isVarchar() {
		return (getSqlType() == Types.VARCHAR);
	}
	
    /**
     * Converts Access type to Generic SQL "CREATE TABLE" type.
     * @param type
     * @return integer SQL type constant
     */
    protected static final int toSqlType(byte type) {
    	// Several Access types map to plain integer codes rather than java.sql.Types constants;
    	// all six binary variants collapse to VARBINARY, and both OLE variants share one code.
    	switch (type) {
            case BIT_COLUMN_TYPE:
                return Types.BIT;
            case DATE_COLUMN_TYPE:
                return 1116;
            case SHORT_COLUMN_TYPE:
                return Types.SMALLINT;
            case LONG_COLUMN_TYPE:
                return Types.INTEGER;
            case MONEY_COLUMN_TYPE:
                return 1112;
            case FLOAT_COLUMN_TYPE:
                return Types.REAL;
            case DOUBLE_COLUMN_TYPE:
                return Types.DOUBLE;
            case DATETIME_COLUMN_TYPE:
                return Types.TIMESTAMP;
            case BINARY_COLUMN_TYPE:
            case BINARY_TYPE_13:
            case BINARY_TYPE_14:
            case BINARY_TYPE_20:
            case BINARY_TYPE_21:
            case BINARY_TYPE_22:
            	return Types.VARBINARY;
            case TEXT_COLUMN_TYPE:
                return Types.VARCHAR;
            case OLE_COLUMN_TYPE:
            case OLE_TYPE_17:
                return 1114;
            case MEMO_COLUMN_TYPE:
                return Types.LONGVARCHAR;
            case GUID_COLUMN_TYPE:
                return 1117;
            case NUMERIC_COLUMN_TYPE:
                return Types.NUMERIC;
            case RESERVED_TYPE_18:
                return 1118;
            case BIGINT_COLUMN_TYPE:
                return Types.BIGINT;
        }
    	
        // Any byte no case lists, such as 0x00 or anything above 0x16, falls out of the switch to
        // this value, which no case in this class maps back to an Access type.
        return -80298029;
	}
	
    /**
     * This converts a SqlType to an Access type, if there is no direct mapping,
     * may throw exception.
     * @param formatVersion
     * @param sqlType
     * @return byte Access Type
     * @throws SQLException 
     */
    protected static byte fromSqlType(int formatVersion, int sqlType) throws SQLException {
        switch (sqlType) {
            // Placing default first changes nothing: any type code not listed below throws, while
            // BIGINT before ACE and NUMERIC/DECIMAL break out instead of returning.
            default:
                throw ErrorFactory.create(
                		"kkd has an unsupported SQL type:" + com.valsalia.sql.Column.getTypeName(sqlType), 
                		139264
                		);
                
            case Types.BIT:
            case Types.BOOLEAN:
                return BIT_COLUMN_TYPE;
            case Types.TINYINT:
            case Types.SMALLINT:
                return SHORT_COLUMN_TYPE;
            case Types.BIGINT:
            	if(AccessBase.isAceOrLater(formatVersion))
                    return BIGINT_COLUMN_TYPE;
            	// Breaking rather than returning sends a pre-ACE BIGINT to the DOUBLE_COLUMN_TYPE
            	// return after the switch, the same path NUMERIC and DECIMAL take at the break
            	// below.
            	break;
            case Types.LONGVARBINARY:
            case 1114:
            case Types.JAVA_OBJECT:
            case Types.BLOB:
                return OLE_COLUMN_TYPE;
            case Types.VARBINARY:
            case Types.BINARY:
                return BINARY_COLUMN_TYPE;
            case Types.LONGVARCHAR:
            case 1132:
            case 1133:
            case 2003:
            case Types.CLOB:
            case 2009:
                return MEMO_COLUMN_TYPE;
            case Types.CHAR:
            case Types.VARCHAR:
                return TEXT_COLUMN_TYPE;
            case Types.NUMERIC:
            case Types.DECIMAL:
            	break;
            case Types.INTEGER:
                return LONG_COLUMN_TYPE;
            case Types.FLOAT:
            case Types.DOUBLE:
                return DOUBLE_COLUMN_TYPE;
            case Types.REAL:
                return FLOAT_COLUMN_TYPE;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return DATETIME_COLUMN_TYPE;
            case 1112:
                return MONEY_COLUMN_TYPE;
            case 1117:
                return GUID_COLUMN_TYPE;
            case 1118:
                return RESERVED_TYPE_18;
        }
        // stored as Double
        return DOUBLE_COLUMN_TYPE;
    }
 
    /**
     * Reads column info.
     * @param formatVersion The format version number.
     * @param column
	 * @param definition The buffer that stores the column info.
	 * @param position The offset of the column info in the buffer.
     * @throws SQLException for fail to read a column definition section.
     */
    protected static void readColumnDefinition(int formatVersion, Column column, 
    		byte[] definition, int position) throws SQLException {
    	// Jet3 layout: type at 0, columnIndex at 1, variableOffset at 3, sortKey at 5, flags at 13,
    	// fixedOffset at 14, size at 16, 18 bytes in all. Jet4 shifts these: columnIndex at 5,
    	// variableOffset at 7, sortKey at 9, flags at 15, a second flag byte at 16,
    	// fixedOffset at 21, size at 23, 25 bytes in all (as TableDefPage.writeTablePage writes them).
    	column.accessType = definition[position];
    	// The type byte is consumed first, and the SQL type is set from it at once, because the
    	// NUMERIC, BIT and autoincrement checks further down all read getSqlType.
    	position += 1;
    	column.setSqlType(toSqlType(column.accessType));
    	if(AccessBase.isJet4OrLater(formatVersion)) {
	    	position += 4;
    	}
    	column.columnIndex = ByteUtils.getIntSwapped(definition, position, 2);
    	position += 2;
    	column.variableOffset = ByteUtils.getIntSwapped(definition, position, 2);
    	position += 2;
    	column.sortKey = ByteUtils.getIntSwapped(definition, position, 2);
        position += 2;
    	
    	if (AccessBase.isJet3(formatVersion)) {
    		position += 2;
	    	// For Jet3, position is now 9 relative to the record start, so precision is read at
	    	// offset 9 and scale at offset 10; numeric values always get a length of 17 bytes.
	    	if (column.getSqlType() == Types.NUMERIC) {
	    		column.setLength(17);
	    		column.setPrecision(Byte.toUnsignedInt(definition[position]));
	    		column.setScale(Byte.toUnsignedInt(definition[position + 1]));
	    	}

	    	position += 2;
            position += 2;
    	}
    	else {
	    	// For Jet4, no skip comes first, so precision sits at offset 11 and scale at offset
	    	// 12; the four-byte step that follows lands on the flags byte at 15.
	    	if (column.getSqlType() == Types.NUMERIC) {
	    		column.setLength(17);
	    		column.setPrecision(Byte.toUnsignedInt(definition[position]));
	    		column.setScale(Byte.toUnsignedInt(definition[position + 1]));
	    	}
    		
	    	position += 4; 
    	}
    	
    	column.flags = definition[position];
    	// Bit 0x01 of the first flags byte marks a fixed-length column. The autoincrement bit
    	// differs by type: 0x04 for INTEGER and code 1118 columns, 0x40 for code 1117. Every other
    	// type leaves autoincrement untouched.
    	column.fixed = (column.flags & 0x01) != 0;
    	
    	if(column.getSqlType() == Types.INTEGER || column.getSqlType() == 1118)
	    	column.setAutoIncrement((column.flags & 0x04) != 0);
    	else if(column.getSqlType() == 1117)
	    	column.setAutoIncrement((column.flags & 0x40) != 0);
    	
    	position++;
    	
    	if (AccessBase.isJet4OrLater(formatVersion)) {
    		column.nullable = (definition[position] & 0x01) != 0;
    		column.autoGenerated = (definition[position] & 0x20) != 0;
    		position++;
    		position+=4;
    	}
    	column.fixedOffset = ByteUtils.getIntSwapped(definition, position, 2);
        position += 2;
    	
        // Bit columns have no stored size
        if (column.getSqlType() == Types.BIT)
    		column.setLength(0);
        else
    		column.setLength(ByteUtils.getIntSwapped(definition, position, 2));
        position += 2;
        
    	column.setSegmentCount(1);
    }
    
    /**
     * Prepares a column for columnDefinition section storage.
     * @param formatVersion The format version number.
     * @param column
     * @param sqlType
     * @param name
     * @throws SQLException 
     */
    protected static void prepareColumn(int formatVersion, Column column, SqlType sqlType, String name) 
    		throws SQLException {
    	// Types.OTHER is resolved from its type spec text: Currency, OLE and GUID, in any letter
    	// case, become codes 1112, 1114 and 1117, and anything else throws. NUMERIC or DECIMAL
    	// with a precision of zero or less is demoted to DOUBLE before the switch sees it.
    	if (sqlType.getType() == Types.OTHER) {
    		if("Currency".equalsIgnoreCase(sqlType.getTypeSpec()))
    			sqlType.setType(1112);
    		else if("OLE".equalsIgnoreCase(sqlType.getTypeSpec()))
    			sqlType.setType(1114);
    		else if("GUID".equalsIgnoreCase(sqlType.getTypeSpec()))
    			sqlType.setType(1117);
    		else
    			throw ErrorFactory.create("Access driver don't know the SQL type " +
    					sqlType.getTypeSpec()+" of "+sqlType.getName(), 139264);
    	}
    	else if ((sqlType.getType() == Types.NUMERIC || sqlType.getType() == Types.DECIMAL) 
    			&& sqlType.getPrecision() <= 0)
    		sqlType.setType(Types.DOUBLE);
    	
    	// In each case the display size set here is the storage size in bytes. Several cases
    	// rewrite the type and then deliberately fall through into the next case, so reordering
    	// cases changes the results.
    	switch(sqlType.getType()) {
            default:
            	throw ErrorFactory.create(
            			sqlType.getName() + " has an unsupported SQL type:" + sqlType.getTypeName(),
            			139264
            			);
            		
            case Types.BIT:
            case Types.BOOLEAN:
            	sqlType.setDisplaySize(0);
            	column.fixed = false;
            	column.accessType = BIT_COLUMN_TYPE; // Boolean
            	break;
            // TINYINT and codes 1115 and 1116 are rewritten to SMALLINT and then fall through, so
            // all of them are stored as the 2-byte Short type.
            case Types.TINYINT:
            case 1115:
            case 1116:
            	sqlType.setType(Types.SMALLINT);
            case Types.SMALLINT:
            	sqlType.setDisplaySize(2);
            	column.accessType = SHORT_COLUMN_TYPE; // Short
            	column.fixed = true;
            	break;
            case Types.BIGINT:
        		// Only ACE stores an 8-byte BIGINT. Older formats rewrite it as NUMERIC with
        		// precision 20 and fall through, so in Jet3 it ends up as an 8-byte DOUBLE.
        		if(AccessBase.isAceOrLater(formatVersion)) {
	            	sqlType.setDisplaySize(8);
	            	column.accessType = BIGINT_COLUMN_TYPE;
	            	column.fixed = true;
	            	break;
        		}
        		// stored as a number with precision 20
        		sqlType.setType(Types.NUMERIC);
        		sqlType.setPrecision(20);
            case Types.NUMERIC:
            case Types.DECIMAL:
            	if(AccessBase.isJet3(formatVersion)) {
                	sqlType.setDisplaySize(8);
                	column.accessType = DOUBLE_COLUMN_TYPE; // Double
                	column.fixed = true;
                	break;
            	}
            	// Jet4 and later store numeric values in 17 bytes, matching the length
            	// readColumnDefinition assigns. Precision is capped at 28, then scale is clamped
            	// into the range 0 to precision: a declared precision of 30 with scale 35 becomes
            	// 28 and 28.
            	sqlType.setDisplaySize(17); // Numeric storage
            	if (sqlType.getPrecision() > 28) // Access max precision is 28
            		sqlType.setPrecision(28);
            	
            	if (sqlType.getScale() < 0)
            		sqlType.setScale(0);
            	else if (sqlType.getScale() > sqlType.getPrecision())
            		sqlType.setScale(sqlType.getPrecision());
                column.accessType = NUMERIC_COLUMN_TYPE;
                column.fixed = true;
                break;
            case Types.OTHER:
            case 1113:
            	// Code 1113 is rewritten to 1114 and falls into the OLE case, so it is stored as a
            	// variable-length OLE column with a display size of 0.
            	sqlType.setType(1114);
            case Types.LONGVARBINARY:
            case 1114:
            case Types.JAVA_OBJECT:
            case Types.BLOB:
                sqlType.setDisplaySize(0);
            	column.accessType = OLE_COLUMN_TYPE; // OLE Object
            	column.fixed = false;
                break;
            case Types.VARBINARY:
            case Types.BINARY:
            	// Unlike the other cases, binary keeps the caller's display size, so a request of
            	// more than the format's byte limit fails at the size check below.
            	column.accessType = BINARY_COLUMN_TYPE;
            	column.fixed = true;
            	break;
            case Types.LONGVARCHAR:
            case 1132:
            case 1133:
            case 2003:
            case Types.CLOB:
            case 2009:
                sqlType.setDisplaySize(0);
            	column.accessType = MEMO_COLUMN_TYPE; // Memo
            	column.nullable = true;
            	column.fixed = false;
            	break;
            case Types.CHAR:
            case Types.VARCHAR:
            	column.accessType = TEXT_COLUMN_TYPE;
            	column.fixed = false;
            	column.nullable = true;
            	// Jet4 and later store two bytes per character, so 100 characters become 200
            	// bytes. Anything above 255 characters is capped at 510 bytes instead of being
            	// rejected. Jet3 keeps the size as given, so 300 characters fails the check below.
            	if (AccessBase.isJet4OrLater(formatVersion)) {
	            	if(sqlType.getDisplaySize() > 255) {
	            		sqlType.setDisplaySize(510);
	            		break;
	            	}
            		sqlType.setDisplaySize(sqlType.getDisplaySize()<<1); // two bytes per character
            	}
            	break;
            case Types.INTEGER:
            	sqlType.setDisplaySize(4);
            	column.accessType = LONG_COLUMN_TYPE; // Long Integer
            	column.fixed = true;
            	break;
            case Types.FLOAT:
            case Types.DOUBLE:
            	sqlType.setDisplaySize(8);
            	column.accessType = DOUBLE_COLUMN_TYPE; // Double
            	column.fixed = true;
            	break;
            case Types.REAL:
            	sqlType.setDisplaySize(4);
            	column.accessType = FLOAT_COLUMN_TYPE; // Float
            	column.fixed = true;
            	break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            	sqlType.setDisplaySize(8);
            	column.accessType = DATETIME_COLUMN_TYPE; // DateTime
            	column.fixed = true;
            	break;
            case 1112:
            	sqlType.setDisplaySize(8);
            	sqlType.setScale(4); // Scale
            	column.accessType = MONEY_COLUMN_TYPE; // Money
            	column.fixed = true;
            	break;
            case 1117:
            	sqlType.setDisplaySize(16); // GUID 16 bytes
            	column.accessType = GUID_COLUMN_TYPE;
            	column.fixed = true;
            	break;
            case 1118:
            	sqlType.setDisplaySize(4);
            	column.accessType = RESERVED_TYPE_18;
            	column.fixed = true;
            	break;
    	}
    	
    	// The limit applies to the byte size set above: 255 bytes for Jet3 and 510 later. In
    	// practice only Jet3 text and binary columns can exceed it, because the Jet4 text path is
    	// already capped at 510.
    	int nMaxColumnSize = 255;
    	if (AccessBase.isJet4OrLater(formatVersion))
    		nMaxColumnSize = 510;
    		
    	if (sqlType.getDisplaySize() > nMaxColumnSize)
        	throw ErrorFactory.create(
        			sqlType.getName() + " has a too long column size " + sqlType.getDisplaySize()+".",
        			139264
        			);
    	
    	// The SqlType is applied to the column only after every rewrite, cap and clamp above, so
    	// the column receives the adjusted type, precision, scale and size, not the declared ones.
    	column.applyFrom(sqlType);
    	column.setValue(sqlType.getName());
    }    
}
