/*
 * Steps a Sequence forward cache times and appends each new value, typed by its SQL type, to
 * valueList. The sequence's start field is updated in place, so afterwards it holds the last value
 * issued.
 */
package com.valsalia.sql;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import java.sql.SQLException;
import java.sql.Types;

class SequenceGenerator{
	int offset;
	ExprList valueList=new ExprList();//补足cache个数的产生的值
	Number lastValue;
	protected void generateValues(Sequence sequence)throws SQLException{
		if(sequence.increment>0){
			for(int i=0;i<sequence.cache;i++){
				// start plus increment is never computed. With max 10 and increment 3, start 7
				// steps to 10, while start 8 wraps to minValue or throws.
				if(sequence.start<=sequence.maxValue-sequence.increment){
					sequence.start+=sequence.increment;
				}else{
					if(sequence.cycle){
						sequence.start=sequence.minValue;
					}else{
						throw ExceptionFactory.createSQLException(new StringBuffer().append(sequence.start).append("'s next value is bigger than ").append(sequence.maxValue).append("(maxValue).").toString(),139264);
					}
				}
				valueList.add(toNumber(sequence));
			}
		}else{
			for(int i=0;i<sequence.cache;i++){
				// With a negative increment, minValue minus increment is the lowest start that can
				// still step down. Below it the sequence wraps to maxValue or throws.
				if(sequence.start>=sequence.minValue-sequence.increment){
					sequence.start+=sequence.increment;
				}else{
					if(sequence.cycle){
						sequence.start=sequence.maxValue;
					}else{
						throw ExceptionFactory.createSQLException(new StringBuffer().append(sequence.start).append("'s next value is less than ").append(sequence.minValue).append("(minValue).").toString(),139264);
					}
				}
				valueList.add(toNumber(sequence));
			}
		}
	}
	protected static Number toNumber(Sequence sequence){
		switch(sequence.sqlType){
		// Types other than the three listed give a Long; the narrower types truncate start by
		// cast.
		default:return new Long(sequence.start);
		case Types.TINYINT:return new Byte((byte)sequence.start);
		case Types.SMALLINT:return new Short((short)sequence.start);
		case Types.INTEGER:return new Integer((int)sequence.start);
		}
	}
}
