/*
 * Implements one SQL aggregate call (MAX, MIN, AVG, COUNT, SUM, the deviation and variance family,
 * FIRST, LAST, GROUP_CONCAT, XMLAGG, ARRAY_AGG, STRING_AGG, PRODUCT, GROUPING and the internal
 * COUNTA and SUMIF) as an Expression that is fed rows and then asked for its value. Rows arrive
 * through evaluate with the 0x80 row flag (feedValues, feedValue, update) or through accumulate
 * (update). update either keeps running scalars in count, result and state, or, for distinct and
 * list-building aggregates, collects values into an ObjectArrayList held in state; evaluate folds
 * that into the final value. writeState, readState, loadState, storeState and rollState move one
 * group's partial state in and out of a byte slot through the lazily created CachingCodec or
 * through ValueCodec. reset clears the per-group fields so one instance can serve group after
 * group.
 */
package com.valsalia.aggregate;

import com.dorlafen.expression.Expression;
import com.dorlafen.expression.ExpressionEvaluator;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.BoolValues;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectIntHashMap;
import com.dorlafen.global.ObjectUtil;
import com.valsalia.sql.common.ValueConverter;
import com.valsalia.storage.StorageConfig;
import com.valsalia.xml.DocumentRef;
import com.valsalia.xml.Fragment;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

public final class AggregateFunction implements Expression, Serializable{

	/**
	 * The position of each name is its type code: functionTable is built from this array and
	 * functionName indexes it, so the order must stay in step with the constants below.
	 */
	private static final String[] functionNames=new String[]{
			"MAX",
			"MIN",
			"AVG",
			"COUNT",				
			"SUM",
			
			"STD",
			"STDDEV",
			
			"FIRST",				
			"LAST",
			
			"GROUP_CONCAT",
			"GROUPING",
			"XMLAGG",
			"ARRAY_AGG",			
			"STRING_AGG",
			
			"PRODUCT",
			"STDEV",
			"VAR",
			"VARP"
	};

	protected static final int MAX         = 0;	
	protected static final int MIN         = 1;	
	
	protected static final int AVG         = 2;	
	public  static final int COUNT         = 3;	
	protected static final int SUM         = 4;	
	
	protected static final int STD         = 5;
	protected static final int STDDEV      = 6;	
	
	protected static final int FIRST       = 7;	
	protected static final int LAST        = 8;	
	
	protected static final int GROUP_CONCAT= 9;
	public  static final int GROUPING      = 10;
	protected static final int XMLAGG      = 11;
	protected static final int ARRAY_AGG   = 12;
	protected static final int STRING_AGG  = 13;
	
	public  static final int PRODUCT       = 14;
	public  static final int STDEV         = 15;
	public  static final int VAR           = 16;
	public  static final int VARP          = 17;
	
	/**
	 * Default type; for it update keeps the last value seen, and evaluateCode reads value as an
	 * Integer type code.
	 */
	protected static final int SINGLE_VALUE= -1;
	

	//internal use only
	public  static final int COUNTA        = -2;
	/**
	 * SUMIF and COUNTA have no slot in functionNames, so functionName names them explicitly. For
	 * SUMIF, value is an Object[] of range, ColumnSet criteria and an optional separate range to
	 * total.
	 */
	public  static final int SUMIF         = -3;

	private static ObjectIntHashMap functionTable=ObjectIntHashMap.fromArrayIdentity(functionNames, true); 
	static {
		// Adds AVERAGE as a second spelling that maps to the same code as AVG.
		functionTable.put("AVERAGE",AVG);
	}
	
	protected static int functionIndex(String name){
		return functionTable.get(name);
	}
	
	/**
	 * Only SUMIF and COUNTA are handled among the negative codes; every other code is used
	 * directly as an index into functionNames.
	 */
	protected static String functionName(int index){
		switch(index){
		case SUMIF:return "SUMIF";
		case COUNTA:return "COUNTA";
		default:return functionNames[index];
		}
	}
	
	public static AggregateFunction create(String name,boolean distinct,Object[] arguments) throws SQLException{
		return create(functionIndex(name), distinct, arguments);
	}
	
	/**
	 * STRING_AGG with one or two arguments keeps the whole argument array as value, so the
	 * optional second argument becomes the separator. Any other non-negative type with exactly one
	 * argument stores that argument alone. With another count, MAX, MIN, FIRST and LAST return
	 * null and every other type throws; for example SUM(a,b) throws, MAX(a,b) gives null. A
	 * negative type also gives null.
	 */
	public static AggregateFunction create(int type,boolean distinct,Object[] args) throws SQLException{
		if(type>=0){
			switch(type){
				case STRING_AGG:
					if(args.length!=1&&args.length!=2){
						break;
					}
					return new AggregateFunction(type,distinct,args);
				default:
					break;
			}
			switch(args.length){
				case 1:
					return new AggregateFunction(type,distinct,args[0]);
				default:							
					switch(type){
						case MAX:
						case MIN:
						case FIRST:
						case LAST:
							break;
						default:
							throw ErrorFactory.create("aggregate function "+functionName(type)+"("+Operators.appendTextList(new StringBuffer(), args, 0, args.length)+") has an error parameters list",139299);
					}						
			}
		}		
		return null;
	}
	
    public int getType() {
		return type;
	}

	public boolean isDistinct() {
		return distinct;
	}


	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Clears only the per-group fields; type, distinct, value and accumulator survive, so the same
	 * instance can aggregate the next group.
	 */
	public void reset(){
    	hasResult=false;
    	count=0;
    	result=null;
    	state=null;
	}
	
	/**
	 * value has the shape each type's casts expect: a single expression for most types, the
	 * argument array for STRING_AGG, {argument array, orders or null, separator} for GROUP_CONCAT,
	 * {argument array, orders} for XMLAGG, and an Integer for SINGLE_VALUE.
	 */
	public AggregateFunction(int type,boolean distinct,Object value){
		this.type=type;		
		this.distinct=distinct;		
		this.value=value;
	}
    
	@Override
	public Object clone(){
		// Only type, distinct and a deep copy of the argument are carried over, so the clone
		// starts with no collected state and no cached result.
		return new AggregateFunction(type,distinct,ObjectUtil.deepCopy(value));
	}
	
	@Override
	public String toString(){
		return appendSql(new StringBuffer(),type,distinct,value,false).toString();
	}	
	
	@Override
	public int hashCode(){		
		// Hashes the escaped SQL text that appendTo produces.
		return appendTo(new StringBuffer()).toString().hashCode();
	}

	@Override
	public StringBuffer appendTo(StringBuffer buffer){	
		return appendSql(buffer,type,distinct,value,true);
	}

	/**
	 * Renders the call as SQL; escape picks Operators.appendSql or appendText for each operand.
	 * COUNT with a null argument prints COUNT(*) and skips DISTINCT. Within an ORDER BY list, an
	 * entry wrapped in a one-element Object[] marks a descending key. For example, value
	 * {{a,b},{x,{y}},sep} renders as GROUP_CONCAT(a,b ORDER BY x,y DESC SEPARATOR followed by
	 * sep).
	 */
	private static final StringBuffer appendSql(StringBuffer buffer,int type,boolean distinct,Object value,boolean escape){
		buffer.append(functionName(type));
		buffer.append('(');
		if(type == COUNT && value == null) {
			return buffer.append("*)");
		}
		if(distinct) {
			buffer.append("DISTINCT ");
		}
		switch(type){
			case STRING_AGG:
				Object[] array = (Object[])value;
				if(escape) {
					Operators.appendSqlList(buffer,array,0, array.length);
				}else{
					Operators.appendTextList(buffer,array,0, array.length);
				}
				break;
			case XMLAGG:
				// Reads array[0] and array[1], so an XMLAGG value must have at least two slots.
				array = (Object[])value;
				Object objValue = array[0];
				if(escape) {
					Operators.appendSql(buffer,objValue);
				}else{
					Operators.appendText(buffer,objValue,true);
				}
				if(array[1] != null) {
					buffer.append(" ORDER BY ");
					Object[] orders = (Object[])array[1];
					if(orders != null) {
						for(int i=0;i<orders.length;i++) {
							Object order;
							int desc;
							if(orders[i] instanceof Object[]) {
								order = ((Object[]) orders[i])[0];
								desc = 1;
							}else{
								order = orders[i];
								desc = 0;
							}
							if(i > 0) {
								buffer.append(',');
							}
							if(escape) {
								Operators.appendSql(buffer,order);
							}else{
								Operators.appendText(buffer,order,true);
							}
							if(desc == 1) {
								buffer.append(" DESC");
							}
						}
					}
				}
				break;
			case GROUP_CONCAT:
				// GROUP_CONCAT reads array[0], array[1] and array[2], so its value must have three
				// slots; null orders or a null separator leave out that clause.
				array = (Object[])value;
				Object[] array2 = (Object[])array[0];
				if(escape) {
					Operators.appendSqlList(buffer,array2,0, array2.length);
				}else{
					Operators.appendTextList(buffer,array2,0, array2.length);
				}
				if(array[1] != null) {
					buffer.append(" ORDER BY ");
					Object[] orders = (Object[])array[1];
					if(orders != null) {
						for(int i=0;i<orders.length;i++) {
							Object order;
							int desc;
							if(orders[i] instanceof Object[]) {
								order = ((Object[]) orders[i])[0];
								desc = 1;
							}else{
								order = orders[i];
								desc = 0;
							}
							if(i > 0) {
								buffer.append(',');
							}
							if(escape) {
								Operators.appendSql(buffer,order);
							}else{
								Operators.appendText(buffer,order,true);
							}
							if(desc == 1) {
								buffer.append(" DESC");
							}
						}
					}
				}
				if(array[2] != null) {
					buffer.append(" SEPARATOR ");
					if(escape) {
						Operators.appendSql(buffer,array[2]);
					}else{
						Operators.appendText(buffer,array[2],true);
					}
				}
				break;
			default:
				if(escape) {
					Operators.appendSql(buffer,value);
				}else{
					Operators.appendText(buffer,value,true);
				}
		}
		return buffer.append(')');
	}
	
    @Override
    public boolean equals(Object obj) {
    	// Unwraps nested NamedValue wrappers so an aliased aggregate compares equal to the bare
    	// one with the same type, DISTINCT flag and argument value.
    	while(obj instanceof NamedValue){
    		obj=((NamedValue)obj).getValue();
    	}
    	if(obj instanceof AggregateFunction) {
    		AggregateFunction f=(AggregateFunction) obj;
    		if(getType() == f.getType()&& distinct==f.distinct) {
    			return ObjectUtil.valueEquals(value, f.value,false);
    		}    	
    	}
    	return false;
    }
	
	/**
	 * These three are transient and are written by writeFields instead; the runtime fields count,
	 * result and state are transient and are not saved at all.
	 */
	private transient int type=SINGLE_VALUE;	
	private transient boolean distinct=false;
	private transient Object value=null;
	/**
	 * Set by setResult; while true, evaluate returns result at once without recomputing. Only
	 * reset clears it.
	 */
	private boolean hasResult;
	
	/**
	 * Number of non-null numeric inputs for SUM, AVG and the variance family, the running total
	 * for COUNT, the number of updates for MAX and MIN, and the list size for DISTINCT COUNT.
	 */
	private transient int count=0;
	/**
	 * Running aggregate: the sum for SUM, AVG and the variance family, the best value so far for
	 * MAX and MIN, the kept value for FIRST and LAST, and the cached final value for the
	 * list-building types.
	 */
	private transient Object result=null;	
	/**
	 * Holds the ObjectArrayList of collected values for accumulator types, the BigDecimal sum of
	 * squares for the variance family, or {mask, other AggregateFunction} for GROUPING.
	 */
	private transient Object state=null;
	
	/**
	 * Created on first use by accumulateBytes; the accumulator paths of readState, loadState and
	 * rollState use it, so a writeState or storeState on this instance must come first.
	 */
	private CachingCodec accumulator=null;
	
	public void setResult(Object v){
		result=v;
		hasResult=true;
	}
	
    /**
     * COUNTA turns any non-null value into TRUE. COUNT does this only for numbers, booleans and
     * strings that convert to a decimal; other values are fed as null.
     */
    private void feedValue(Object value,int row,String charset) throws SQLException {
    	switch(this.type){
    	case COUNTA:
    		if(value != null){
    			value = BoolValues.TRUE;
    		}
    		break;
    	case COUNT:
    		if(value instanceof Number
    		 ||value instanceof Boolean
    		 ||value instanceof String && ObjectUtil.toBigDecimal(value,null)!=null){
    			value = BoolValues.TRUE;
    		}else{
    			value = null;
    		}
    		break;
    	}    	
    	update(value,row,charset);
    }
    
    private void feedValues(Object value,int row,String charset) throws SQLException{
    	// A two-dimensional array, such as a multi-cell range, is fed one cell at a time in
    	// row-major order. Anything else, including a one-dimensional array, is fed as one value.
    	if(value instanceof Object[][]){
    		Object[][] values=(Object[][])value;    		
			for(int k=0;k<values.length;k++){
				for(int i=0;i<values[k].length;i++){
					feedValue(values[k][i],row,charset);									
				}
			}
    	}else{
    		feedValue(value,row,charset);
    	}    	
    }
    
	@Override
	public Object evaluate(int row,String charset) throws SQLException {
		// flag 0x80: feed the current row's argument before the result is read
        if((row & 0x80)!=0){
        	Object totalValue;        	
	    	switch(type){
	    	// Tests each cell of array[0] against the criteria and, where it holds, feeds the
	    	// matching cell of array[2], or of array[0] when there is no third slot. Unequal
	    	// lengths are cut to the shorter one: with 3 tested cells and 2 total cells, only the
	    	// first 2 pairs are used.
	    	case SUMIF:{
	    		Object[] array=(Object[]) value;
	    	    totalValue=array.length<3?array[0]:array[2];
	    		Object leftValue=Operators.evaluate(array[0],row,charset);	    		
	    		Object[] leftValues=leftValue instanceof Object[] ? (Object[]) leftValue : new Object[]{leftValue};
	    		
	    		Object rightValue=Operators.evaluate(totalValue,row,charset);	    			
	    		Object[] rightValues=rightValue instanceof Object[] ? (Object[]) rightValue : new Object[]{rightValue};
	    			
	    		if(rightValues.length!=leftValues.length){
	    			if(rightValues.length>leftValues.length){
	    				rightValues=ArrayUtil.truncate(rightValues,leftValues.length);
	    			}else{
	    				leftValues=ArrayUtil.truncate(leftValues,rightValues.length);
	    			}	    				
	    		}	    			
		        ColumnSet criteria=(ColumnSet)array[1];
		        for(int i=0;i<leftValues.length;i++){
		            // The ColumnSet reads the candidate from its testValue field, so it must be
		            // set before each evaluate call; this mutates the shared criteria object.
		            criteria.testValue=leftValues[i];
		            if(ObjectUtil.isTrue(criteria.evaluate(row, charset),charset)){
		            	feedValues(rightValues[i],row,charset);
		            }
		        }
	    		
		        break;
	    	}
	    	default:
	    		totalValue=value;	    	
	    	}
	    	
        	// SUMIF has already fed its values above. For other types, an Object[] argument
        	// evaluates to an Object[] whose elements are each fed through feedValues.
        	if(type!=SUMIF){
        	Object multiRows=Operators.evaluate(totalValue, row, charset);
        	if(totalValue instanceof Object[]){
        		Object[] multiRowsArray=(Object[])multiRows;        		
        		for(int i=0;i<multiRowsArray.length;i++){
        			feedValues(multiRowsArray[i],row,charset);
        		}	
        	}else{
        		feedValues(multiRows,row,charset);
        	}
        	}
    	}
    	
        // Types that call setResult (STRING_AGG, GROUP_CONCAT, XMLAGG, ARRAY_AGG, and any type
        // restored by loadState's default path) are computed once per group and then served from
        // this cache.
        if(this.hasResult)
            return this.result;

	    switch(this.type){
	    // A DISTINCT SUM holds its values in state and folds them in list order with the same
	    // calculate code that update uses for plain SUM. hasResult is not set, so the fold runs
	    // again on each call. A non-distinct SUM just returns result.
	    case SUM:
	    	if(this.distinct){
	    		ObjectArrayList items=(ObjectArrayList)this.state;
	    		
	    		if(items==null||items.getSize()==0){
	    			return null;
	    		}
	    		
	    		this.result=(Number)items.get(0);
	    		for(int i=1;i<items.getSize();i++){
	    			this.result=Operators.calculate(1051,(Number)this.result,(Number)items.get(i));
	    		}
	    	}
	    	break;
	    // The separator is evaluated as VARCHAR from the second argument on every call and
	    // defaults to a comma; a null separator joins items with nothing between them. For
	    // example, items a, b, c with "; " give "a; b; c".
	    case STRING_AGG:{
	    	Object[]  array = (Object[])this.value;
	    	String split;
	    	ObjectArrayList items = (ObjectArrayList)this.state;
	    	
	    	if(items==null||items.getSize()==0){
    			return null;
    		}
	    	if(array.length == 2) {
	    		split = (String)ExpressionEvaluator.evaluateAs(Types.VARCHAR,array[1],row,charset);
	    	}else{
	    		split = ",";
	    	}
	    	StringBuffer concatValues=new StringBuffer(2048);
			for(int i=0;i<items.getSize();i++){
				Object fieldValue=items.get(i);
				if(i>0 && split != null){
					concatValues.append(split);
				}
	    		concatValues.append(ObjectUtil.toText(fieldValue,charset));
			}
	    	this.setResult(concatValues.toString());
	    	break;
	    }
	    // DISTINCT COUNT reports the size of the collected list, and null when the list is empty.
	    // Plain COUNT returns the running count, 0 included.
	    case COUNT:
	    case COUNTA:
	    	if(this.distinct){
	    		ObjectArrayList items=(ObjectArrayList)this.state;

	    		if(items==null||items.getSize()==0){
	    			return null;
	    		}	    		
	    		
	    		this.count=items.getSize();	    			    		
	    	}
			return ObjectUtil.toInteger(this.count);  
	    // DISTINCT AVG first folds the collected values into result and takes the list size as
	    // count. The quotient then comes from calculate code 1054. With count 0 it falls through
	    // and returns result, which is null unless loadState put something there.
	    case AVG:
	    	if(this.distinct){
	    		ObjectArrayList objects=(ObjectArrayList)this.state;
	    		
	    		if(objects==null||objects.getSize()==0){
	    			return null;
	    		}
	    		
	    		this.result=(Number)objects.get(0);
	    		for(int i=1;i<objects.getSize();i++){
	    			this.result=Operators.calculate(1051,(Number)this.result,(Number)objects.get(i));
	    		}
	    		this.count=objects.getSize();
	    	}
	    	if(this.count>0)
	    		return Operators.calculate(1054,(Number)this.result,ObjectUtil.toInteger(this.count));  
	    	break;
	    // Uses the sum S kept in result and the sum of squares Q kept in state: variance = (Q -
	    // S*S/n) / d, where d is n-1 for STDEV and n for STD and STDDEV. Values 2 and 4 give S=6,
	    // Q=20, S*S/n=18, Q-18=2, so STDEV is sqrt(2), about 1.414, and STD is sqrt(1), which is
	    // 1.0. Fewer than two inputs give null.
	    case STD:
	    case STDDEV:
	    case STDEV:
	    	if(this.count>1&&result!=null){
	    		BigDecimal sumValue=ObjectUtil.toBigDecimal(result,charset);
	    		// Divisions keep 10 more fractional digits than the sum carries, unless its scale
	    		// is already above Short.MAX_VALUE.
	    		int scale=sumValue.scale();	    		
	    		if(scale<=Short.MAX_VALUE){
	    			scale+=10;
	    		}
	    		
	    		BigDecimal sum2=sumValue.multiply(sumValue).divide(BigDecimal.valueOf(this.count),scale, BigDecimal.ROUND_HALF_UP);
	    		double variance=ObjectUtil.toBigDecimal(this.state,charset).subtract(sum2).divide(BigDecimal.valueOf(this.type==STDEV? this.count-1: this.count),scale,BigDecimal.ROUND_HALF_UP).doubleValue();
	    		// A slightly negative variance left by rounding is returned as 0 so Math.sqrt
	    		// never receives a negative number.
	    		if(variance<0){
	    			return new Double(0);
	    		}
	    		return new Double(Math.sqrt(variance)); 
	    	}
	    	return null;
	    // Same S and Q formula, but the BigDecimal variance itself is returned: VARP divides by n
	    // and VAR by n-1, so values 2 and 4 give VARP 1 and VAR 2. A negative result becomes
	    // Double 0.
	    case VAR:
	    case VARP:
	    	if(this.count>1&&result!=null){
	    		BigDecimal sumValue=ObjectUtil.toBigDecimal(result,charset);
	    		int scale=sumValue.scale();	    		
	    		if(scale<=Short.MAX_VALUE){
	    			scale+=10;
	    		}
	    		
	    		BigDecimal sum2=sumValue.multiply(sumValue).divide(BigDecimal.valueOf(this.count),scale, BigDecimal.ROUND_HALF_UP);
	    		BigDecimal variance=ObjectUtil.toBigDecimal(this.state,charset).subtract(sum2).divide(BigDecimal.valueOf(this.type==VARP? this.count: this.count-1),scale,BigDecimal.ROUND_HALF_UP);	    		 
	    		
	    		return variance.doubleValue()<0?new Double(0):variance;
	    	}
	    	return null;
	    // For DISTINCT, state is the sorted collected list, so MIN is its first entry and MAX its
	    // last; otherwise the running result from update is returned.
	    case MAX:
	    case MIN:
	    	if(this.distinct){
	    		ObjectArrayList items=(ObjectArrayList)this.state;
	    		if(items==null||items.getSize()==0){
	    			return null;
	    		}
	    		return items.get(this.type==MIN?0:items.getSize()-1);
	    	}
	    	break;
	    case PRODUCT:
	    case FIRST:
	    case LAST:
	    case SINGLE_VALUE:
	    	break;	   
	    // Passes a fresh row of args.length nulls to items.remove before the emptiness check, then
	    // builds the joined text once and caches it with setResult.
	    case GROUP_CONCAT:{
	    	Object[] array=(Object[])value;
	    	Object[] args=(Object[])array[0];
	    	ObjectArrayList items=(ObjectArrayList)this.state;
	    	if(items!=null){
	    		items.remove(new Object[args.length]);
	    	}
	    	
	    	if(items==null||items.getSize()==0){
    			return null;
    		}
	    	
	    	// Each ORDER BY entry is looked up among the argument expressions, and only those
	    	// found become sort columns; others are dropped. For args {a,b} and orders {b,{a}},
	    	// the sort is column 1 ascending, then column 0 descending.
	    	Object[] orders=(Object[])array[1];
	    	if(orders!=null){
	    		int[] arrangedOrders=new int[orders.length];
	    		boolean[] arrangedDescs=new boolean[orders.length];
	    		int pos=0;
	    		for(int i=0;i<orders.length;i++){
	    			boolean desc;
	    			Object order=orders[i];
	    			if(order instanceof Object[]){
	    				order=((Object[])order)[0];
	    				desc=true;
	    			}else{
	    				desc=false;
	    			}
	    			int j=ArrayUtil.indexOf(args, order);
	    			if(j>=0){
	    				arrangedOrders[pos]=j;
	    				arrangedDescs[pos++]=desc;
	    			}
	    		}	    		
	    		if(this.distinct){
	    			// distinct rows are already kept in ascending column order
	    			boolean sameOrder=true;
	    			// For example, args {a,b} with orders {a} resolves to column 0 ascending, so
	    			// the sort is skipped.
	    			for(int i=0;i<pos;i++){
	    				if(arrangedOrders[i]!=i||arrangedDescs[i]){
	    					sameOrder=false;
	    					break;
	    				}
	    			}
	    			if(sameOrder){
	    				pos=0;
	    			}
	    		}
	    		if(pos>0){
	    			// Unmatched ORDER BY entries leave unused slots at the end, so the arrays are
	    			// trimmed to the pos resolved keys before sorting.
	    			if(pos!=arrangedOrders.length){
	    				arrangedOrders=ArrayUtil.copyInts(arrangedOrders, 0, pos);
	    				arrangedDescs=ArrayUtil.copyBooleans(arrangedDescs, 0, pos);
	    			}
	    			items.sortByColumns(arrangedOrders, arrangedDescs, charset);
	    		}
	    	}
	    	String separator=(String)array[2];	    		    			
			// Only the first character of the separator is used, and null or empty means a comma;
			// a separator of "; " therefore joins with ';' alone.
			char splitor=separator==null||separator.length()==0?',':separator.charAt(0);
	    	StringBuffer builder=new StringBuffer(2048);
	    	for(int k=0;k<items.getSize();k++){
	    		Object[] rowValue=(Object[])items.get(k);
	    		if(k>0){
	    			builder.append(splitor);
	    		}
	    		// A single-argument row is written as plain text; a multi-argument row is written
	    		// as {x,y}, with inner commas whatever the separator.
	    		if(args.length==1){
	    			builder.append(ObjectUtil.toText(rowValue[0],charset));
	    		}else{
	    			builder.append('{');
	    			for(int i=0;i<rowValue.length;i++){
	    				if(i>0){
	    					builder.append(',');
	    				}
	    				builder.append(ObjectUtil.toText(rowValue[i],charset));
	    			}
	    			builder.append('}');
	    		}	    		
	    	}
	    	this.setResult(builder.toString());
	    	break;
	    }
	    // Sorts the same way as GROUP_CONCAT, then appends every column of every row as XML
	    // through XmlAggregator.appendNode, passing back the DocumentRef each call returns. A
	    // document that has an encoding but no version is given version 1.0, and the nodes are
	    // wrapped in a Fragment.
	    case XMLAGG:{
	    	Object[] array=(Object[])value;
	    	Object[] args=(Object[])array[0];
	    	ObjectArrayList xItems=(ObjectArrayList)this.state;
	    	if(xItems!=null){
	    		xItems.remove(new Object[args.length]);
	    	}
	    	
	    	if(xItems==null||xItems.getSize()==0){
    			return null;
    		}
	    	
	    	Object[] orders=(Object[])array[1];
	    	if(orders!=null){
	    		int[] arrangedOrders=new int[orders.length];
	    		boolean[] arrangedDescs=new boolean[orders.length];
	    		int pos=0;
	    		for(int i=0;i<orders.length;i++){
	    			boolean desc;
	    			Object order=orders[i];
	    			if(order instanceof Object[]){
	    				order=((Object[])order)[0];
	    				desc=true;
	    			}else{
	    				desc=false;
	    			}
	    			int j=ArrayUtil.indexOf(args, order);
	    			if(j>=0){
	    				arrangedOrders[pos]=j;
	    				arrangedDescs[pos++]=desc;
	    			}
	    		}	    		
	    		if(this.distinct){
	    			// distinct rows are already kept in ascending column order
	    			boolean sameOrder=true;
	    			for(int i=0;i<pos;i++){
	    				if(arrangedOrders[i]!=i||arrangedDescs[i]){
	    					sameOrder=false;
	    					break;
	    				}
	    			}
	    			if(sameOrder){
	    				pos=0;
	    			}
	    		}
	    		if(pos>0){
	    			if(pos!=arrangedOrders.length){
	    				arrangedOrders=ArrayUtil.copyInts(arrangedOrders, 0, pos);
	    				arrangedDescs=ArrayUtil.copyBooleans(arrangedDescs, 0, pos);
	    			}
	    			xItems.sortByColumns(arrangedOrders, arrangedDescs, charset);
	    		}
	    	}
	    	
	    	ObjectArrayList concatValues=new ObjectArrayList();
	    	DocumentRef doc=null;
	    	for(int k=0;k<xItems.getSize();k++){
	    		Object[] rowValue=(Object[])xItems.get(k);
	    		for(int i=0;i<rowValue.length;i++){
    				doc=XmlAggregator.appendNode(concatValues,doc,rowValue[i],charset);
    			}
	    	}
	    	if(doc!=null&&doc.encoding!=null&&doc.version==null) {
	    		doc.version="1.0";
			}
	    	this.setResult(new Fragment(concatValues));
	    	break;
	    }
	    // Returns the collected values as an array, in insertion order or, for DISTINCT, in sorted
	    // order; update adds null values to this list as well.
	    case ARRAY_AGG:{
	    	ObjectArrayList items =(ObjectArrayList)this.state;
	    	if(items==null||items.getSize()==0){
    			return null;
    		}
	    	this.setResult(items.toArray());
	    	break;    	
	    }
	    // state, installed through setState, is {mask, other aggregate}. The result is TRUE when
	    // the mask and that aggregate's result share a bit: mask 2 with result 6 gives TRUE, with
	    // result 5 gives FALSE. With no state it gives FALSE.
	    case GROUPING:{	    	
	    	if(this.state==null){
	    		return BoolValues.FALSE;
	    	}
	    	Object[] ints=(Object[])this.state;	    	
	    	int value_=ObjectUtil.toInt(ints[0],charset);
	    	int result_=ObjectUtil.toInt(((AggregateFunction)ints[1]).result ,charset);
	    	return (value_&result_)==0?BoolValues.FALSE: BoolValues.TRUE;   
	    }
	    }	    
	    return this.result;
	}
	
	protected void setState(Object value){
		state = value;
	}
		
	/**
	 * These types collect values in a list held in state and store it through the CachingCodec;
	 * all other types keep scalars.
	 */
	private boolean usesAccumulator(){
		return distinct
			|| type==GROUP_CONCAT
			|| type==XMLAGG
			|| type==ARRAY_AGG
			|| type==STRING_AGG;
	}
	
	/**
	 * Synchronized so concurrent callers create only one codec; the config of the first call fixes
	 * it.
	 */
	private synchronized void accumulateBytes(Object value,byte[] bytes,int offset,StorageConfig config) throws SQLException {
		if(accumulator == null) accumulator = new CachingCodec(true,config);
		accumulator.writeValue(value, bytes, offset);
	}

	/**
	 * The parameter named type is an evaluation mode passed to Operators.evaluate and then to
	 * update. List aggregates evaluate only slot 0, their argument list.
	 */
	public void accumulate(int type,String charset) throws SQLException{		
		Object o;
		switch(this.type){
			case GROUP_CONCAT:
			case XMLAGG:
			case STRING_AGG:
				o=((Object[])value)[0];
				break;
			default:
				o=value;
		}
		Object value=Operators.evaluate(o,type,charset);
		// COUNT(*), with a null argument, counts every row. Plain COUNT turns any non-null value
		// into the TRUE marker that update adds up. DISTINCT COUNT keeps the raw value so the
		// sorted list can hold each distinct value.
		if(this.type==COUNT){
			if(this.value== null){
				value=BoolValues.TRUE;
			}else if(value!=null&&!this.distinct){
				value=BoolValues.TRUE;
			}
		}
        update(value,type,charset);
	}
	
	/**
	 * Encodes one row's contribution into bytes at offset, in the layout readState merges: a
	 * one-item value list for accumulator types; {TRUE, value} for SUM and AVG; {TRUE, value,
	 * value squared} for the variance family, where the square is null if value is not numeric;
	 * the marker or the evaluated argument through ValueCodec for the rest; nothing for GROUPING.
	 */
	protected static void writeState(AggregateFunction select,int aggregator,byte[] bytes,int offset,int length,StorageConfig config) throws SQLException {		
		if(select.usesAccumulator()){
			ObjectArrayList value=new ObjectArrayList();
    		switch(select.type){
    			case GROUP_CONCAT:
    			case XMLAGG:
    			case STRING_AGG:
    				value.add(Operators.evaluate((Object[])((Object[])select.value)[0], config.mode,config.charset));
    				break;
    			default:
    				value.add(Operators.evaluate(select.value,config.mode,config.charset));
    		}
    		select.accumulateBytes(value, bytes, offset, config);
    	}else{
	    	switch(select.getType()){
	    	case AVG:
	    	case SUM:{
	    		Object value=Operators.evaluate(select.getValue(),config.mode,config.charset);
	    		select.accumulateBytes(new Object[]{BoolValues.TRUE,value}, bytes, offset,config);
	    		break;
	    	}
	    	case VAR:
	    	case VARP:
	    	case STDEV:
	    	case STD:
	    	case STDDEV:{
	    		Object value=Operators.evaluate(select.getValue(),config.mode,config.charset);
	    		BigDecimal power2=ObjectUtil.toBigDecimal(value,config.charset);
	    		if(power2!=null){
	    			power2=power2.multiply(power2);
	    		}
	    		select.accumulateBytes(new Object[]{BoolValues.TRUE,value,power2}, bytes, offset,config);
	    		break;
	    	}
	    	case SINGLE_VALUE:     		
	    		ValueCodec.objectToBytes(aggregator,select.result,bytes, offset, length,config.charset);
	    		break;
	    	case COUNT:{        	
	    		Integer value;
	    		// Writes FALSE only when an argument exists and evaluates to null; COUNT(*) and
	    		// non-null arguments write TRUE.
	    		if(select.getValue()!= null&&Operators.evaluate(select.getValue(),config.mode,config.charset)==null){
	    			value=BoolValues.FALSE;
	    		}else{
	    			value=BoolValues.TRUE;
	    		}
	    		ValueCodec.objectToBytes(aggregator,value,bytes, offset, length,config.charset);
	    		break;
	    	}
	        case GROUPING:
	        	break;
	        default:
	    		ValueCodec.objectToBytes(aggregator,Operators.evaluate(select.getValue(),config.mode,config.charset),bytes, offset, length, config.charset);
	    	}
    	}
	}
	
	/**
	 * Merges one stored slot into the current state instead of replacing it. Accumulator types
	 * replay each stored value through update. SUM and AVG add the stored count and the stored sum
	 * as BigDecimal: count 2 with sum 5, merged with {1, 3}, becomes count 3 with sum 8. The
	 * variance family also adds the sum of squares. When count is still 0, the stored tuple is
	 * taken as it is.
	 */
	protected void readState(int aggregator,byte[] bytes,int offset,int length,int row,String charset)  throws SQLException {
		if(usesAccumulator()){
			ObjectArrayList value=(ObjectArrayList)accumulator.readValue(bytes,offset);
	    	for(int i=0;i<value.getSize();i++){
	    		update(value.get(i),row,charset);
	    	}	    		    		
    	}else{	    		
    		switch(this.type){
    		case SUM:
    		case AVG:{
    			Object[] values=(Object[])accumulator.readValue(bytes,offset);    			
    			if(this.count==0){
    				this.count=((Number)values[0]).intValue();
    				this.result=values[1];        				
    			}else if(((Number)values[0]).intValue()>0){
    				this.count+=((Number)values[0]).intValue();
    				if(this.result==null){
    					this.result=values[1];
    				}else if(values[1]!=null){
    					this.result=ObjectUtil.toBigDecimal(this.result,charset).add(ObjectUtil.toBigDecimal(values[1],charset));
    				}     					
    			}
    			break;
    		}
    		case VAR:
    		case VARP:
    		case STDEV:
    		case STD:
        	case STDDEV:{
        		Object[] values=(Object[])accumulator.readValue(bytes,offset);
    			if(this.count==0){
    				this.count=((Number)values[0]).intValue();
    				this.result=values[1];
    				this.state=values[2];    				    				
    			}else if(((Number)values[0]).intValue()>0){
    				this.count+=((Number)values[0]).intValue();
    				if(this.result==null){
    					this.result=values[1];
    					this.state=values[2];    					 
    				}else if(values[1]!=null){
    					this.result=ObjectUtil.toBigDecimal(this.result,charset).add(ObjectUtil.toBigDecimal(values[1],charset));
    					this.state=ObjectUtil.toBigDecimal(this.state,charset).add(ObjectUtil.toBigDecimal(values[2],charset));
    				}          				    				
    			}
    			break;
    		}
    		default:
    			// Other types replay the decoded value through update, as if a row had arrived.
    			update(ValueCodec.bytesToObject(aggregator,bytes, offset, length,charset),row,charset);
    		}
    	}	    		    		
	}
	
	/**
	 * Replaces the state with what a slot holds instead of merging it. Accumulator types reset
	 * first and restore the stored list, leaving state empty when bytes is null. Other scalar
	 * types restore the final value with setResult, so evaluate returns it directly.
	 */
	protected void loadState(int aggregator,byte[] bytes,int offset,int length,String charset) throws SQLException{
		if(usesAccumulator()){
			this.reset();
			if(bytes!=null){
				state=accumulator.readObjectAt(bytes,offset);
			}
		}else{
			switch(type){
				case SUM:
				case AVG:{
		    		Object[] values=(Object[])accumulator.readObjectAt(bytes,offset);	        		
		    		this.count=((Number)values[0]).intValue();
		    		this.result=values[1];		    		
					break;
				}
				case VAR:
				case VARP:
				case STDEV:
				case STD:
				case STDDEV:{
		    		Object[] values=(Object[])accumulator.readObjectAt(bytes,offset);
		    		this.count=((Number)values[0]).intValue();
		    		this.result=values[1];
		    		this.state=values[2];    		    
					break;
					}
				default:
					this.setResult(ValueCodec.bytesToObject(aggregator,bytes, offset, length,charset));
			}			
		}
	}
	
	/**
	 * Reads the stored object at offset and writes it back at the same offset through the codec;
	 * this only happens for accumulator types and for the SUM, AVG and variance tuples.
	 */
	protected void rollState(int aggregator,byte[] bytes,int offset,int length,int type) throws SQLException{
		if(usesAccumulator()){
			Object value=accumulator.readObjectAt(bytes,offset);
			accumulator.writeValue(value, bytes, offset);			
		}else{
			switch(this.type){
				case SUM:
				case AVG:
				case VAR:
				case VARP:
				case STDEV:
				case STD:
				case STDDEV:{
		    		Object value=accumulator.readObjectAt(bytes,offset);
		    		accumulator.writeValue(value, bytes, offset);				
					break;
					}
			}
		}
	}
	
	/**
	 * Writes the current state to the slot and then clears it, so the next group starts empty. SUM
	 * and AVG write {count, sum} and the variance family {count, sum, sum of squares}, the same
	 * layout readState and loadState expect. Other types write the value of evaluate, called with
	 * this method's type argument as its row.
	 */
	protected void storeState(int aggregator,byte[] bytes,int offset,int length,int type,String charset,StorageConfig config) throws SQLException {
		if(usesAccumulator()){
			accumulateBytes(state, bytes, offset,config);
			state=null;
		}else{
			switch(this.type){
				case SUM:
				case AVG:
					Object[] values=new Object[]{ObjectUtil.toInteger(count),result};
		    		accumulator.writeValue(values, bytes, offset);
		    		count=0;
		    		result=null;
					break;
				case VAR:
				case VARP:
				case STDEV:
				case STD:
				case STDDEV:
					values=new Object[]{ObjectUtil.toInteger(count),result,state};
		    		accumulator.writeValue(values, bytes, offset);
		    		count=0;
		    		result=null;
		    		state=null;
					break;
				default:
		    		ValueCodec.objectToBytes(aggregator,evaluate(type,charset),bytes, offset, length, charset);
			}
		}		    	
	}
	
	private void update(Object value,int type,String charset)  throws SQLException{	
		 // For numeric types outside this list (SUM, AVG, PRODUCT, the variance family, COUNTA,
		 // SUMIF), non-Number input is turned into BigDecimal first; other types keep the raw
		 // value.
		 switch(this.type){
        	case SINGLE_VALUE:
        	case MAX:
        	case MIN:
        	case COUNT:
        	case FIRST:
        	case LAST:
        	case GROUP_CONCAT:
        	case GROUPING:
        	case XMLAGG:
        	case ARRAY_AGG:
        	case STRING_AGG:
        		break;
        	default:
        		if(value!=null&&!(value instanceof Number)){
        			value=ObjectUtil.toBigDecimal(value,charset);        			
        		}
        		break;
        }
        
		if(usesAccumulator()){
			if(this.state==null){
				this.state=new ObjectArrayList();
			}
			
			ObjectArrayList values=(ObjectArrayList)this.state;
			
			switch(this.type){
				// A null COUNT value is skipped; any other value falls through into addSorted, and
				// evaluate then reports the list size as the distinct count.
				case COUNT:
					if(value==null)break;
				case SUM:
				case AVG:
					values.addSorted(value,charset);
					break;
				case STRING_AGG:
				case GROUP_CONCAT:
				case XMLAGG:
					// This guard covers the whole if and else below, so null values are never
					// collected for these three types.
					if(value!=null)
					if(this.distinct){	        					
						values.addSorted(value,charset);
					}else{
						values.add(value);	        					
					}
					break;
				case MAX:
				case MIN:
					if(value!=null)values.addSorted(value,charset);
					break;
				case ARRAY_AGG:
					if(this.distinct){	        					
						values.addSorted(value,charset);
					}else{
						values.add(value);	        					
					}
			}
			
		}else{    
	        switch(this.type){
	        // The first update always sets result; after that the new value replaces it when
	        // Operators.evaluate with code 1032 on (result, value) gives true. MIN does the same
	        // with code 1031.
	        case MAX:
	            this.count++;
	            if(this.count==1||(Boolean)Operators.evaluate(1032, this.result, value,type,charset))this.result=value;
	            break;
	        case MIN:
	            this.count++;
	            if(this.count==1||(Boolean)Operators.evaluate(1031, this.result, value, type,charset))this.result=value;
	            break;
	        case COUNT:
	            // Adds the integer value of the marker from accumulate or feedValue; null rows add
	            // nothing.
	            if(value!=null)this.count+=((Integer)value).intValue();
	            break;
	        case SUM:
	            Number newValue=(Number)value;
	            if(newValue==null)break;
	            this.count++;
	            if(this.count==1){
	            	this.result=newValue;
	            	// Numbers that are not precise are converted to BigDecimal before any later
	            	// value is added.
	            	if(!Operators.isPreciseNumber(this.result)){
	            		this.result=ObjectUtil.toBigDecimal(this.result,charset);
	            	}
	            }else{
	            	this.result=Operators.calculate(1051,(Number)this.result,newValue);
	            }
	            break;
	        case AVG:
	            newValue=(Number)value;
	            if(newValue==null)break;
	            this.count++;
	            if(this.count==1){
	            	this.result=newValue;
	            	if(!Operators.isPreciseNumber(this.result)){
	            		this.result=ObjectUtil.toBigDecimal(this.result,charset);
	            	}
	            }else{
	            	this.result=Operators.calculate(1051,(Number)this.result,newValue);
	            }
	            
	            break;
	        case PRODUCT:
	            newValue=(Number)value;
	            if(newValue==null)break;
	            // PRODUCT keeps no count; a null result means no non-null input has arrived yet,
	            // and null inputs are skipped.
	            if(this.result==null){
	            	this.result=newValue;
	            }else{
	            	this.result=Operators.calculate(1053,(Number)this.result,newValue);
	            }
	            break;
	        case STD:
	        case STDDEV:
	        case STDEV:
	        case VAR:
	        case VARP:{
	            newValue=(Number)value;
	            if(newValue==null)break;
	            this.count++;
	            // result holds the BigDecimal sum and state the sum of squares: inputs 2 and 4
	            // leave result 6 and state 20, which evaluate turns into the variance.
	            if(this.count==1){
	            	result=ObjectUtil.toBigDecimal(newValue,charset);
	            	state=((BigDecimal)result).multiply((BigDecimal)result);
	            }else{
	            	BigDecimal decimal=ObjectUtil.toBigDecimal(newValue,charset);
	            	result=ObjectUtil.toBigDecimal(result,charset).add(decimal);
	            	state=ObjectUtil.toBigDecimal(state,charset).add(decimal.multiply(decimal));	            
	            }
	            break;
	            }
	        case FIRST:{
	            // Keeps the first non-null value, since result is replaced only while it is still
	            // null; LAST below overwrites on every row, nulls included.
	            if(this.result==null){
	                this.result=value;
	            }
	            break;
	            }
	        case SINGLE_VALUE:
	        case LAST:
	        case GROUPING:
	        	this.result=value;
	            break; 
	        }
		}
	}

	@Override
	public int evaluateCode(int type) throws SQLException {
		switch(this.type){
			case FIRST:
			case MIN:
			case MAX:
				break;
			case COUNT:
				if(this.distinct){
					return Types.INTEGER;
				}
				break;
			case SUM:
			case AVG:
			case STD:
			case STDDEV:
			case STDEV:
			case VAR:
			case VARP:
			case ARRAY_AGG:
			case GROUP_CONCAT:
			case XMLAGG:
			case STRING_AGG:
				return Types.INTEGER;
			case SINGLE_VALUE:
				return ((Integer)this.value).intValue();
		}
		return Operators.resolveValueType(this.getSqlType(), this.value,type);
	}
	
	@Override
	public int getSqlType(){	
		switch(this.type){
			case SUMIF:
			case STD:
			case STDDEV:
			case STDEV:
			case VAR:
			case VARP:
				return Types.DECIMAL;
			case COUNTA:
			case SINGLE_VALUE:
			case COUNT:
			case GROUPING:
				return Types.INTEGER;
			case AVG:
			case PRODUCT:
				return Types.DECIMAL;
			case STRING_AGG:
			case GROUP_CONCAT:
				return Types.VARCHAR;
			case XMLAGG:
				return Types.SQLXML;
			case ARRAY_AGG:
				return Types.ARRAY;
			// Only MAX, MIN, FIRST, LAST and SUM reach this branch. The first four keep the
			// argument's type code; SUM widens the integer family and code 1116 to BIGINT and
			// anything else to DECIMAL, so SUM over SMALLINT reports BIGINT and SUM over DOUBLE
			// reports DECIMAL.
			default:{
				int type=ValueConverter.getTypeCode(this.value);
				switch(this.type){
					case MIN:
					case MAX:
					case FIRST:
					case LAST:
						return type;						
				}
				
				switch(type){
					case Types.BIGINT:
					case Types.INTEGER:
					case Types.SMALLINT:
					case Types.TINYINT:
					case 1116:
						type=Types.BIGINT;
						break;
					default:
						type=Types.DECIMAL;
				}
				return type;
			}
		}		
	}	
	
	/**
	 * readFields must read type, distinct and value in the same order these are written.
	 */
	private void writeFields(ObjectOutputStream stream) throws IOException {		
		stream.writeInt(type);
		stream.writeBoolean(distinct);
		stream.writeObject(value);
	}
	
	private void readFields(ObjectInputStream stream) throws IOException,ClassNotFoundException {
		type=stream.readInt();
		distinct=stream.readBoolean();
		value=stream.readObject();
	}

	/**
	 * defaultWriteObject covers the non-transient hasResult and accumulator; the transient type,
	 * distinct and value follow explicitly. After reading, count, result and state keep Java's
	 * defaults of 0 and null.
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
		writeFields(stream);
	}

	private void readObject(ObjectInputStream stream) throws IOException,ClassNotFoundException {
		stream.defaultReadObject();
		readFields(stream);
	}
}
