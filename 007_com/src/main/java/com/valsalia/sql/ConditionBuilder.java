/*
 * Turns one filter condition and its value into a rowid column. Op 1036 with a number gives an
 * empty or one-row RecordSet. A number, an array, or ops 1093/1091 give interval ranges from
 * RowidScopeList, bounded by the cursor state's index and offset. Any other case gives an empty
 * RecordSet.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.global.LongList;
import com.valsalia.graph.IntervalList;
import java.sql.SQLException;

class ConditionBuilder{
	protected static AbstractColumn buildCondition(TableStatementBase st, CursorState cursorState, FilterCondition condition, Object v, String alias, ConnectOptions options) throws SQLException{
		if(condition.op==1036 && v instanceof Number){
			long nextval=((Number)v).longValue();
			long count=cursorState.findIndex(st);
			AbstractColumn c2=null;
			// A value below the cursor's index, or one for which advanceTo returns true, gives an
			// empty set; for example, index 10 and value 7 give an empty set.
			if(nextval<count || cursorState.advanceTo(nextval, options)){
				c2=RecordSet.empty(alias);
			}else{
				LongList pl=new LongList(1L);
				pl.add(nextval);
				c2=new RecordSet(alias, pl, condition.typeCode);
			}
			return c2;
		}
		IntervalList ranges=null;
		if(v instanceof Number){
			ranges=RowidScopeList.calcScope(cursorState.findIndex(st), cursorState.computeOffset(false, options.lockTimeout), condition.op, ((Number)v).longValue());
		}else if(v instanceof Object[]){
			Object[] numbers=(Object[])v;
			LongList pl=new LongList(numbers.length);
			for(int i=0;i<numbers.length;i++){
				// Null and non-numeric elements are skipped. For op 1081 only positive values are
				// kept, and any value for which advanceTo returns true is dropped.
				if(numbers[i] instanceof Number){//可能为null
					long gap=((Number)numbers[i]).longValue();
					if(condition.op!=1081){
						pl.add(gap);
					}else if(gap>0){
						if(cursorState.advanceTo(gap, options)){
							continue;
						}else{
							pl.add(gap);
						}
					}
				}
			}
			// Op 1078 needs exactly two kept values in ascending order: [3,8] builds a range,
			// while [8,3] or three values leave ranges null.
			if(condition.op==1081 && pl.size()>0 || condition.op==1078 && pl.size()==2 && pl.get(0L)<=pl.get(1L)){
				if(condition.op==1081){
					ranges=RowidScopeList.calcScope(cursorState.findIndex(st), cursorState.computeOffset(false, options.lockTimeout), condition.op, pl.toArray());
				}else{
					ranges=RowidScopeList.calcRange(cursorState.findIndex(st), cursorState.computeOffset(false, options.lockTimeout), condition.op, pl.get(0L), pl.get(1L));
				}
			}
		}else if(condition.op==1093 || condition.op==1091){
			// Reached only when the value is neither a number nor an array; it takes the whole
			// span from the cursor's index and offset.
			ranges=new IntervalList(5L);
			ranges.add(cursorState.findIndex(st), cursorState.computeOffset(false, options.lockTimeout));
		}
		AbstractColumn c=null;
		// Every path that built no ranges, including an unmatched op, ends here.
		if(ranges==null){
			c=RecordSet.empty(alias);
		}else{
			c=RowidScopeList.fromRanges(alias, ranges);
		}
		return c;
	}
}
