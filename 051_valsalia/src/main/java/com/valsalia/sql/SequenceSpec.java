/*
 * Holds the settings of a sequence (type, step, bounds, start, next value, cache size and cycling)
 * and builds or changes them from a map of parsed options, keyed by the integer codes that
 * optionName names. setOption rejects a repeated key. fromOptions builds a new spec, and
 * alterOptions edits an existing one in place. Both set type defaults before reading explicit
 * bounds, then check that minValue < maxValue and that start lies within the bounds, throwing
 * SQLException otherwise.
 */
package com.valsalia.sql;

import com.valsalia.global.IntHashMap;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.sql.Types;

class SequenceSpec{
	int sqlType = Types.INTEGER;
	long increment = 1;
	long start ;
	/** The next value to hand out. */
	long currentValue ;
	long minValue ;
	long maxValue ;
	int cacheSize = 1;
	boolean cycle = false ;
	/**
	 * Throws if the key is already in the map, so each option can appear only once in a given map.
	 */
	protected static void setOption(IntHashMap option,int key,Object value) throws SQLException{
		if(option.containsKey(key))
			throw SQLState.SQLException("Syntax Error: Set sequence "+optionName(key)+"properity more than one time.", 270336);
		option.put(key,value);
	}
	private static String optionName(int key){
		switch(key){
			case 0x59 :{return "AS sqltype";}
			case 0x93 :{return "INCREMENT";}
			case 0x94 :{return "MINVALUE";}
			case 0x95 :{return "MAXVALUE";}
			case 0x96 :{return "START";}
			case 0x97 :{return "CACHE";}
			case 0x98 :{return "RESTART";}
			case 0x99 :{return "CYCLE";}
			default:{return "UNKNOWN OPTION "+key;}
		}
	}
	/**
	 * Sets the bounds and start from the type and the sign of the step. For TINYINT, a positive
	 * step gives 1..127 starting at 1, and a negative step gives Byte.MIN_VALUE..-1 starting at
	 * -1. A zero step or any other type throws.
	 */
	private static final void applyDefaults(SequenceSpec info)throws SQLException{
		if(info.increment==0){
			throw SQLState.SQLException("SEQUENCE's increment can't be zero.", 139264);
		} else if(info.sqlType==Types.INTEGER){
			if(info.increment>0){
				info.minValue = 1;
				info.maxValue = Integer.MAX_VALUE;
				info.start = info.minValue;
			}else{
				info.minValue = Integer.MIN_VALUE;
				info.maxValue = -1;
				info.start = info.maxValue;
			}
		} else if(info.sqlType==Types.BIGINT){
			if(info.increment>0){
				info.minValue = 1;
				info.maxValue = Long.MAX_VALUE;
				info.start = info.minValue;
			}else{
				info.minValue = Long.MIN_VALUE;
				info.maxValue = -1;
				info.start = info.maxValue;
			}
		} else if(info.sqlType==Types.SMALLINT){
			if(info.increment>0){
				info.minValue = 1;
				info.maxValue = Short.MAX_VALUE;
				info.start = info.minValue;
			}else{
				info.minValue = Short.MIN_VALUE;
				info.maxValue = -1;
				info.start = info.maxValue;
			}
		} else if(info.sqlType==Types.TINYINT){
			if(info.increment>0){
				info.minValue = 1;
				info.maxValue = Byte.MAX_VALUE;
				info.start = info.minValue;
			}else{
				info.minValue = Byte.MIN_VALUE;
				info.maxValue = -1;
				info.start = info.maxValue;
			}
		} else{
			throw SQLState.SQLException("SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT", 139264);
		}
	}
	protected static SequenceSpec fromOptions(IntHashMap options)throws SQLException{
		SequenceSpec info = new SequenceSpec();
		if(options.containsKey(89)){
			info.sqlType = ((Number)options.get(89)).intValue();// INT BIGINT SMALLINT TINYINT;
		}
		if(options.containsKey(147)){
			info.increment = ((Number)options.get(147)).longValue();// 步长
		}
		// Runs after the type and step are read, because the defaults depend on both, and before
		// MINVALUE and MAXVALUE, so those explicit values override the defaults.
		applyDefaults(info);
		if(options.containsKey(148)){
			info.minValue = ((Number)options.get(148)).longValue();// 最小值
		}
		if(options.containsKey(149)){
			info.maxValue = ((Number)options.get(149)).longValue();// 最大值
		}
		if(info.minValue>=info.maxValue){
			throw SQLState.SQLException(info.minValue+"(minValue)>="+info.maxValue+"(maxValue).",139264);
		}
		if(options.containsKey(150)){
			info.start = ((Number)options.get(150)).longValue();;// 起始值
		}else{
			// With no START given, the start is taken from the bounds after any override. For
			// example, an increment of -2 with MAXVALUE 100 starts at 100.
			info.start = info.increment > 0 ? info.minValue : info.maxValue;
		}
		info.currentValue = info.start;
		if(info.minValue>info.start){
			throw SQLState.SQLException(info.minValue+"(minValue)>"+info.start+"(start).",139264);
		}
		if(info.maxValue<info.start){
			throw SQLState.SQLException(info.maxValue+"(maxValue)<"+info.start+"(start).",139264);
		}
		if(options.containsKey(151)){// 缓存
			info.cacheSize = ((Number)options.get(151)).intValue();
		}
		// A cache size of zero or below falls back to 1.
		if(info.cacheSize<=0)
			info.cacheSize=1;
		if(options.containsKey(153)){ // 循环
			// Cycling is turned on whenever the option's value is not null.
			info.cycle = options.get(153)!=null;
		}
		return info;
	}
	protected static void alterOptions(SequenceSpec info,IntHashMap options)throws SQLException{
		if(options.containsKey(89)){
			info.sqlType = ((Number)options.get(89)).intValue();// INT BIGINT SMALLINT TINYINT;
		}
		if(options.containsKey(147)){
			long stepvar = ((Number)options.get(147)).longValue();
			// True when the new step is zero or has the opposite sign to the old one. In that case
			// the defaults and the next value are reset for the new direction; a zero step reaches
			// applyDefaults and throws.
			boolean stepChanged = stepvar * info.increment<=0;
			info.increment = stepvar;// 步长
			if(stepChanged){
				applyDefaults(info);
				info.currentValue = info.start;
			}
		}
		if(options.containsKey(148)){
			info.minValue = ((Number)options.get(148)).longValue();// 最小值
		}
		if(options.containsKey(149)){
			info.maxValue = ((Number)options.get(149)).longValue();// 最大值
		}

		if(info.minValue>=info.maxValue){
			throw SQLState.SQLException(info.minValue+"(minValue)>="+info.maxValue+"(maxValue).",139264);
		}

		// When altering, only the RESTART key (152) changes the start, and it also resets the next
		// value to be handed out.
		if(options.containsKey(152)){
			info.start = ((Number)options.get(152)).longValue();;// 起始值
			info.currentValue = info.start;
		}

		if(info.minValue>info.start){
			throw SQLState.SQLException(info.minValue+"(minValue)>"+info.start+"(start).",139264);
		}
		if(info.maxValue<info.start){
			throw SQLState.SQLException(info.maxValue+"(maxValue)<"+info.start+"(start).",139264);
		}
		if(options.containsKey(151)){// 缓存
			info.cacheSize = ((Number)options.get(151)).intValue();
		}
		if(info.cacheSize<=0)
			info.cacheSize=1;
		if(options.containsKey(153)){ // 循环
			info.cycle = options.get(153)!=null;
		}
	}
}
