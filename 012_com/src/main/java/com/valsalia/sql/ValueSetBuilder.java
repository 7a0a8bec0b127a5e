/*
 * Turns a field value into a Cursor of row numbers. A Number for sqlType 1036 becomes a one-row
 * cursor when it lies in 1..rowCount, and an empty cursor otherwise. Any other Number builds a
 * range over 1..rowCount. An Object[] keeps its numeric elements; for 1081 only in-range positive
 * ones are kept, and for 1078 it needs an ascending pair. Types 1093 and 1091 cover every row for
 * a value that is neither a Number nor an array. Any other case yields an empty cursor named by
 * the description.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class ValueSetBuilder
{
	// Build a cursor for a value, such as a row number or a row number range.
	protected static Cursor buildCondition( 
			QueryContext ctx, 
			FieldInfo fieldTypeInfo, 
			Object value,
			String valueSetDescription,
			com.valsalia.storage.ExecContext c)
		throws SQLException
	{
		// Single row number case
		if( fieldTypeInfo.sqlType == 1036 && 
				value instanceof Number )
		{
			long unitValue = ((Number) value).longValue();
			Cursor ret;
			// With 10 rows, 5 gives a cursor holding 5, while 0 or 11 gives an empty cursor.
			if( 
					unitValue >= 1 && 
			!ctx.exceedsRowCount( unitValue, c ))
			{
					com.dorlafen.global.LongList list = 
						new com.dorlafen.global.LongList( 1L );
					list.add( unitValue );
					ret = new ResultCursor( 
							valueSetDescription, list, 
							fieldTypeInfo.resultType );
			}
			else
				ret = ResultCursor.empty( valueSetDescription );
			return ret;									
		}

		com.valsalia.query.RangeCondition condition = null;
		if( value instanceof Number ) {
			// The range spans 1 to the current row count, with the field type and the single value
			// passed to RangeFactory.
			condition = 
					RangeFactory.create(
							1, 
							ctx.rowCount( false, c.scope ),
							fieldTypeInfo.sqlType,
							((Number)value).longValue() );
		}
		else if ( value instanceof Object[] ) {
			Object[] tmp = (Object[])value;
			com.dorlafen.global.LongList list = new com.dorlafen.global.LongList( tmp.length );
			for( int i = 0; i < tmp.length; i++ ) {
	            // Values that are not numbers are ignored.
	            if(tmp[i] instanceof Number) {
	            	long unitLong = ((Number)tmp[i]).longValue();
	            	// For 1081 only positive numbers within the row count are kept; other types
	            	// keep every number, negatives included.
	            	if(fieldTypeInfo.sqlType==1081) {
	            		if(unitLong > 0L && !ctx.exceedsRowCount(unitLong, c))
	            			list.add(unitLong);
	            	}
	            	else
	            		list.add(unitLong);
	            }
			}

            // For 1081 at least one number must remain; for 1078, [3, 7] builds a range, while [7,
            // 3] or [3, 5, 7] leave no condition and give an empty cursor.
            if(fieldTypeInfo.sqlType==1081 && list.size() > 0L
            	||
               fieldTypeInfo.sqlType == 1078 && list.size() == 2L && list.get(0L) <= list.get(1L)) {
            	if(fieldTypeInfo.sqlType==1081)
	            	condition = 
	            			RangeFactory.create(
	            					1L, 
	            					ctx.rowCount( false, c.scope ),
	            					fieldTypeInfo.sqlType,
	            					list.toArray() );
            	else
	            	condition = 
	            			RangeFactory.create(
	            					1, 
	            					ctx.rowCount( false, c.scope ),
	            					fieldTypeInfo.sqlType,
	            					list.get(0L), list.get(1L) );
            }
		}
		else if( fieldTypeInfo.sqlType == 1093
             || 
             fieldTypeInfo.sqlType == 1091 ) {
			// This covers every row, from 1 to the row count, and is reached only for values that
			// are neither Number nor Object[].
			condition = new com.valsalia.query.RangeCondition( 5L );
			condition.setValue( 1L, ctx.rowCount( false, c.scope ) );
		}

		Cursor ret;
		// Every path without a condition ends in an empty cursor labelled with the description.
		if( condition == null )
			ret = ResultCursor.empty( valueSetDescription );
		else
			ret = RangeFactory.create(
					valueSetDescription,
					condition
				);
		return ret;
	}
}
