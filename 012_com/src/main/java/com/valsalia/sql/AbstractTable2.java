/*
 * Provides shared behaviour for tables whose current value is the current row number, boxed as a
 * Long. Subclasses supply row counting, value acceptance, column lookup by index, type or name,
 * and resource closing. The class builds on these to check row bounds, copy rows with an optional
 * bound value, write the current row as a long, and fill metadata rows for columns and column
 * privileges, including a _rowid_ pseudo column. extendRow changes the current value through
 * accept and always restores the previous one through accept.
 */
package com.valsalia.sql;

import com.dorlafen.global.Equality;
import com.dorlafen.global.JdbcTypes;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlExceptions;
import com.valsalia.aggregate.ExpressionHelper;
import com.valsalia.base.TableBase;

import java.sql.SQLException;
import java.sql.Types;

abstract public class AbstractTable2
	extends TableBase implements RowSource, com.valsalia.query.Queryable,com.dorlafen.global.Name
{
	public abstract long rowCount(  boolean isAppending  )throws SQLException ;

	/**
	 * A row number equal to rowCount(false) is still in range; with 10 rows, 10 passes and 11
	 * exceeds.
	 */
	public boolean exceedsRowCount(  long rowNo, com.valsalia.storage.ExecContext c  )throws SQLException {
		return rowNo > rowCount( false );
	}

	/**
	 * extendRow saves and restores this value, and writeData converts it back to a long before
	 * writing it.
	 */
	public Object getCurrentValue()throws SQLException {
		return Equality.boxLong( getCurrentRow() );
	}

	public abstract boolean accept(  Object value  )throws SQLException ;

	public abstract boolean validate(  com.valsalia.query.Condition condition  )throws SQLException ;

	/**
	 * These defaults grant access, report no property, process no batch, create no column and fill
	 * no rows.
	 */
	protected boolean allowsAccess(  com.valsalia.storage.ExecContext c  )throws SQLException {
		return true;
	}

	@Override
	public boolean isReadOnly()throws SQLException {
		return false;
	}

	public boolean isUpdatable()throws SQLException {
		return false;
	}

	protected Object getProperty(  String key  )throws SQLException {
		return null;
	}

	protected int processBatch(  int mode, String id, Object[] args  )throws SQLException {
		return 0;
	}

	protected ColumnValue createColumn(  FieldInfo info, int index  )throws SQLException {
		return null;
	}

	protected void fillRows(  int mode  , ObjectList rows, ObjectList extraRows, int offset, boolean  flag, com.valsalia.storage.ExecContext context)throws SQLException {
	}

	protected AbstractTable2(  String dest  ) {
		super( dest );
	}

	@Override
	public StringBuffer appendName(  StringBuffer buffer  ) {
		// The name is the lowercased toString, so two tables whose toString differs only in case
		// share a name and a hash code.
		return buffer.append( toString().toLowerCase() );
	}

	@Override
	public int hashCode() {
		return appendName( new StringBuffer() ).toString().hashCode();
	}

	// Builds a copy of firstPart, optionally followed by a bound value for secondPart.
	// The current value is restored afterwards.
	protected Object[] extendRow(
			  boolean isVirtual,
			  Object[] firstPart,
			  Object secondPart,
			  int offset,
			  String newString
			) throws SQLException
	{
		// The value is saved before accept changes it, so the finally block can restore it even
		// when accept or the copy throws.
		Object oldUnitValue = getCurrentValue();
		try {
			// A rejected value returns null, and the finally block still restores the saved value.
			if( !accept( secondPart ) )
				return null;
			// The extra slot exists only for virtual rows; a three-element firstPart gives a
			// four-element row with the BoundValue at index 3.
			Object[] ret = new Object[ firstPart.length + (isVirtual ? 1 : 0) ];
			ExpressionHelper.copyValues( firstPart, ret, offset, newString );
			// Write a virtual column
			if( isVirtual )
				ret[ firstPart.length ] = new BoundValue( secondPart, isReadOnly() );
			return ret;
		}
		finally {
			// This runs on every exit path, including the null return and any exception.
			accept( oldUnitValue );
		}
	}

	@Override
	protected void finalize()
		throws SQLException
	{
		closeResource( -1 );
	}

	protected abstract void closeResource(  int flags  )throws SQLException ;

	protected abstract int getColumnCount()throws SQLException ;

	protected abstract ColumnInfo findColumn(  int index, SqlTypes sqlType  );

	/**
	 * getColumn passes a null type, while getColumnFor passes Integer.MIN_VALUE as the index
	 * together with the wanted type.
	 */
	protected final ColumnInfo getColumn(  int index  ) {
		return findColumn( index, null );
	}

	protected ColumnInfo getColumnFor(  SqlTypes tipo  ) {
		return findColumn( Integer.MIN_VALUE, tipo );
	}

	protected abstract ColumnInfo lookupColumn(  com.dorlafen.global.DottedName name  )throws SQLException ;

	public final ColumnInfo getColumnByName(  String name  )throws SQLException {
		return lookupColumn( new com.dorlafen.global.DottedName( name ) );
	}

	///////////////////////////////////////////////////////////////////////////
	// DatabaseMetaData support
	///////////////////////////////////////////////////////////////////////////

	protected MetaCursor createMetaData()
		throws SQLException
	{
		// The same default type and precision also describe the _rowid_ pseudo column in
		// addColumnInfo.
		return new MetaCursor(
		  this,
		  getDefaultType(),
		  getPrecision()
		);
	}

	protected int getDefaultType() {
		return -5;
	}

	protected int getPrecision()
		throws SQLException
	{
		return 8;
	}

	protected void writeData(
		com.valsalia.aggregate.DataWriter writer,
		byte[] into, int offset )
		throws SQLException
	{
		// The current row number is written as a long into the byte array at the given offset.
		writer.writeLong( ValueConverter.toLong( getCurrentValue() ),
									into, offset );
	}

	///////////////////////////////////////////////////////////////////////////
	// ResultSetMetaData / DatabaseMetaData methods
	///////////////////////////////////////////////////////////////////////////

	protected ObjectList createResult(  int what, boolean isDatabaseMetaData, String columnName  )throws SQLException {
		return new ObjectList( 0 );
	}

	// what: 31 for column rows, 32 for column privilege rows
	protected static final void addColumnInfo(
		int what, ObjectList result, AbstractTable2 table, String catalog,
		String schema, String columnName
	) throws SQLException {
		// A null catalog is replaced so that every produced row carries a catalog string.
		if( catalog == null )
			catalog = "_CURRENT_";

		String tableName = table.getTableName();
		// A column's label, when set, replaces its name for both the pattern match and the
		// COLUMN_NAME field.
		for( int col = 0; col < table.getColumnCount(); col++ ) {
			ColumnInfo c = table.getColumn( col );
			String cn = c.getName();
			if( c.getLabel() != null )
				cn = c.getLabel();
			if( NameMatch.matches( cn, columnName ) ) {
				Object [] entry;
				// The exception for an unknown what is raised only when some column matches; when
				// no column matches, any what value returns without error.
				switch( what ) {
				case 31: {
					entry = new Object[18];

		    /*0 TABLE_CAT */    entry[0] = catalog;
		    /*1 TABLE_SCHEM*/   entry[1] = schema;
		    /*2 TABLE_NAME*/ 	entry[2] = tableName;
		    /*3 COLUMN_NAME*/	entry[3] = cn;
		    /*4 DATA_TYPE*/ 	entry[4] = Equality.boxInt( JdbcTypes
							  	    .toJdbcType( c.getType() ) );
		    /*5 TYPE_NAME*/ 	entry[5] = c.getTypeName();
		    /*6 COLUMN_SIZE*/  switch( c.getType() ) {
								// LOB and long types report JdbcTypes.MAX_SIZE
				        case  Types.LONGVARBINARY:
				        case  Types.LONGVARCHAR:
				        case  1113:
				        case  1114:
				        case  1117:
				        case  1118:
				        case  1132:
				        case  1133:
				        case  Types.JAVA_OBJECT:
				        case  Types.BLOB:
				        case  Types.CLOB:
				          	entry[6] = JdbcTypes.MAX_SIZE;
							    	break;

			          default:
							    	entry[6] = Equality.boxInt( c.getColumnSize() );
				    				break;
						    }

		    	/*7 BUFFER_LENGTH not used*/
				    entry[7] = null;
					  // A negative scale is reported as zero, so a scale of -2 gives
					  // DECIMAL_DIGITS 0.
					  int colLength = c.getScale();
						if( colLength < 0 ) colLength = 0;

		    	/*8 DECIMAL_DIGITS*/
					  entry[8] = Equality.boxInt( colLength );
  	      	/*9 NUM_PREC_RADIX*/
		    	entry[9] = Equality.boxInt( 10 );
    	  	/*10 NULLABLE*/
	      	entry[10] = Equality.boxInt( c.getNullable() );
		    	/*11 REMARKS*/
  	      entry[11] = c.getRemarks() != null ? c.getRemarks() : c.getLabel();
		    	/*12 COLUMN_DEF*/
		    	entry[12] = c.getDefault();
		    	// A TextValue default is turned into its String form before it goes into the row.
		    	if( entry[12] instanceof com.dorlafen.text.TextValue )
  		    	entry[12] = entry[12].toString();
		    	/*13 SQL_DATA_TYPE unused*/
		    	entry[13] = null;
		    	/*14 SQL_DATETIME_SUB unused*/
		    	entry[14] = null;
		    	/*15 CHAR_OCTET_LENGTH*/
		    	entry[15] = Equality.boxInt( 254 );
		    	/*16 ORDINAL_POSITION*/
		    	entry[16] = Equality.boxInt( c.getIndex() + 1 );
		    	/*17 IS_NULLABLE*/
		    	switch( c.getNullable() ) {
		    	// A NULLABLE code of 0 gives "NO" and 1 gives "YES"; any other code, such as 2,
		    	// gives an empty string.
		    	case 0:
		    		entry[17] = "NO";
		    		break;
		    	case 1:
		    		entry[17] = "YES";
		    		break;
		    	default:
		    		entry[17] = "";
		    		break;
		    	}
		    	break;
				}

				case 32:
					entry = new Object[ 8 ];

	    		/*0 TABLE_CAT*/ 		entry[0] = catalog;
		    	/*1 TABLE_SCHEM*/ 		entry[1] = schema;
		    	/*2 TABLE_NAME*/ 		entry[2] = tableName;
			    /*3 COLUMN_NAME*/		entry[3] = cn;
			    /*4 GRANTOR*/			entry[4] = null;
			    /*5 GRANTEE*/			entry[5] = "";
			    /*6 PRIVILEGE*/			entry[6] = "SELECT, INSERT, UPDATE,REFRENCES,...";
			    /*7 IS_GRANTABLE*/		entry[7] = "YES";
			    break;

				default:
					throw SqlExceptions.create(
								"Pleae report this bug in "+
								"addColumnInfo", 393216 );
				}
				// One row is added per matching column, in column index order.
				result.add( entry );
			}
		}

		// The _rowid_ pseudo column
		if( columnName != null && !"%".equals( columnName ) ) {
			// The pseudo column is listed only for an explicit pattern that is not "%"; a null or
			// "%" pattern leaves it out, and the pattern must still match "_rowid_".
			if( NameMatch.matches( "_rowid_", columnName ) ) {
	  		switch( what ) {
		  	case 31: {
		    	// ORDINAL_POSITION 0 places the pseudo column before the real columns, which are
		    	// numbered from getIndex() + 1.
		    	result.add( new Object[] {
			    		catalog,					// TABLE_CAT
		    			schema, 					// TABLE_SCHEM
	  	  			tableName, 				// TABLE_NAME
			  	  	"_rowid_",				// COLUMN_NAME
				    	Equality.boxInt( table.getDefaultType() ),
					  	// DATA_TYPE
					  	SqlTypes.typeName( table.getDefaultType() ) +
							" AUTO_INCREMENT", // TYPE_NAME
						Equality.boxInt( table.getPrecision() ),// COLUMN_SIZE
						null, 							// BUFFER_LENGTH not used
		        Equality.boxInt( 0 ), 				// DECIMAL_DIGITS
 		        Equality.boxInt( 10 ), 			// NUM_PREC_RADIX
		        // NULLABLE
		        Equality.boxInt( 1 ),
		        "pseudo column", // REMARKS
					  null, 							// COLUMN_DEF
	        	null, 							// SQL_DATA_TYPE unused
						null,								// SQL_DATETIME_SUB unused
						Equality.boxInt( 254 ), // CHAR_OCTET_LENGTH
	        	Equality.boxInt( 0 ),       // ORDINAL_POSITION
	        	"YES"
					} );
					break;
					}
        case 32: {
		    	result.add(
		    		new Object[] {
		    			catalog,  	 // TABLE_CAT
		    			schema,  	 // TABLE_SCHEM
	  	  			tableName,   // TABLE_NAME
	    				"_rowid_",
	    				null, 			 // GRANTOR
	    				"",
	    				"SELECT, INSERT, UPDATE,REFRENCES,...", // PRIVILEGE
	        	"YES"
		    	} );
		    	break;
	    	}
        // Unlike the column loop above, an unknown what adds nothing here and raises no error.
        default:
        	break;
        }
      }
    }
  }

	public Object[] getRow(  int endIndex, String destination  )throws SQLException 	{
		// Each slot is filled through getColumnValue with the same endIndex and destination, one
		// slot per column.
		Object[] row = new Object[ getColumnCount() ];
		for( int c = 0; c < row.length; c++ )
			row[c] = getColumnValue( getColumn( c ),
										 endIndex, destination );

		return row;
	}
}
