package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Holds one sequence's queue of pre-computed values with its SQL type and last value taken;
 * advance fills the queue from a SequenceState.
 */
class SequenceGenerator {
	int sqlType;
	Number currentValue;
	ObjectArrayList generator = new ObjectArrayList();
	
	/**
	 * Queues the next status.count values, restarting at the opposite bound when cycling is allowed.
	 */
	protected void advance(SequenceState status) throws SQLException {
		if (status.increment > 0) {
		    for (int i = 0; i < status.count; i++) {
		        // Testing against maxValue - increment avoids computing an overflowing sum.
		        // Example: max 10, increment 3 and current 8 fail the test, so the value cycles to
		        // minValue or the call throws.
		        if (status.current <= status.maxValue - status.increment)
					status.current += status.increment; 
		        else if (status.cycle)
					status.current = status.minValue;
		        else 
					throw SQLState.SQLException(status.current + 
							"'s next value is bigger than " + status.maxValue + "(maxValue).", 
							139264);
		        generator.add(toTypedNumber(status));
		    }
		} else {
		    for (int i = 0; i < status.count; i++) {
		        // With increment negative, minValue - increment is min plus the step: min 1,
		        // increment -2 and current 2 fail the test, since 2 < 3.
		        if (status.current >= status.minValue - status.increment)
					status.current += status.increment; 
		        else if (status.cycle)
					status.current = status.maxValue;
		        else 
					throw SQLState.SQLException(status.current + 
							"'s next value is less than " + status.minValue + "(minValue).", 
							139264);
		        generator.add(toTypedNumber(status));
		    }
		}						    		
	}
	
	/**
	 * Narrowing casts to the column type; any other type yields a Long.
	 */
	protected static Number toTypedNumber(SequenceState status) {
	    switch (status.sqlType) {
		case Types.INTEGER : return new Integer((int) status.current);
		case Types.SMALLINT : return new Short((short) status.current);
		case Types.TINYINT : return new Byte((byte) status.current);
		default : return new Long(status.current);
	    }
	}
}
