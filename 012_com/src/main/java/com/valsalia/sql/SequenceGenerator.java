/*
 * Fills values with ss.fetchCount numbers, advancing ss.current in place. A positive increment
 * walks upward; zero or a negative increment takes the downward branch. When the next step would
 * pass a bound, the sequence jumps to the opposite bound if cycling is on and throws otherwise.
 * Each value is boxed to the integer type of ss.sqlType.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;

class SequenceGenerator
{
	int count;
	Number lastValue;
	com.dorlafen.global.ObjectList values;
	
	SequenceGenerator() {
		values = new com.dorlafen.global.ObjectList();
	}
	
	protected void fillSequence( SequenceState ss )
		throws SQLException
	{
		if( ss.increment > 0L ) 
		for( int i = 0; i < ss.fetchCount; i++ ) { 
			// Comparing with maxValue - increment avoids computing current + increment; with max
			// 10 and increment 3, current 7 becomes 10, while current 8 wraps to minValue or
			// throws.
			if( ss.current <= ss.maxValue - ss.increment )
				ss.current += ss.increment;
			else {
				// A throw mid-batch leaves the values already added, and the advanced ss.current,
				// in place.
				if( !ss.cycle )
					throw com.dorlafen.global.SqlExceptions.create( 
						ss.current + "'s next value is bigger than " + ss.maxValue
						+ "(maxValue).",
						139264 );
				ss.current = ss.minValue;
			}
				
			values.add( toTypedNumber( ss ) );
		}
		else
		for( int i = 0; i < ss.fetchCount; i++ ) { 
			// Here the increment is zero or negative; with min 1 and increment -2, current 3
			// becomes 1, while current 2 wraps to maxValue or throws.
			if( ss.current >= ss.minValue - ss.increment )
				ss.current += ss.increment;
			else {
				if( !ss.cycle )
					throw com.dorlafen.global.SqlExceptions.create( 
						"" + ss.current + "'s next value is less than " + ss.minValue
						+ "(minValue).",
						139264 );
				ss.current = ss.maxValue;
			}

			values.add( toTypedNumber( ss ) );
		}
	}
	
	protected static Number toTypedNumber( SequenceState ss )
	{
		// The narrowing casts keep only the low bits, so 300 with TINYINT becomes 44.
		switch( ss.sqlType ) {
		case Types.TINYINT:
			return new Byte( (byte)ss.current );
		case Types.SMALLINT:
			return new Short( (short)ss.current );
		case Types.INTEGER:
			return new Integer( (int)ss.current );
		default:
			return new Long( ss.current );
		}
	}
}
