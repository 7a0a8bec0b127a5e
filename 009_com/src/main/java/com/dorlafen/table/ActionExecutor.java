/*
 * Builds the value of each grammar rule the LR parser reduces. List rules start or extend a list
 * of elements, and scalar rules wrap a string, boolean, null or number. The start rule ends
 * parsing. Each returned Symbol carries the left-hand symbol of its rule as listed in
 * Parser.ruleSizes.
 */
package com.dorlafen.table;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.Symbol;

class ActionExecutor{
	Parser parser;
	/**
	 * currentStackIndex points at the last symbol of the rule being reduced, so a rule of length n
	 * reads slots from currentStackIndex-(n-1) up to currentStackIndex.
	 */
	public final Symbol execute(int action,
			LRParser parser
			,ObjectStack stack
			,int currentStackIndex)throws Exception{
	switch(action){
	
	case 0:{
		ObjectArrayList aColumns= (ObjectArrayList) ((Symbol)stack.get(currentStackIndex-1)).value;
		parser.finishParsing();
		return new Symbol(0,aColumns);
	}
	
	case 1:{
		ObjectArrayList aValues= (ObjectArrayList) ((Symbol)stack.get(currentStackIndex-1)).value;
		Object objCase=aValues;
		
		return new Symbol(2,objCase);
	}
	
	case 2:{
		 return new Symbol(3,null);
	}
	
	case 3:{
		ObjectArrayList aRows= (ObjectArrayList) ((Symbol)stack.get(currentStackIndex-0)).value;
		
		return new Symbol(3,aRows);
	}
	case 4:
	{
		Object aRow= ((Symbol)stack.get(currentStackIndex-0)).value;
		
		
		ObjectArrayList aRows=new ObjectArrayList();
		aRows.add(aRow);
		return new Symbol(4,aRows);
	}
	
	case 5:
	
	{
		// Rule 5 has three symbols, and the list built so far sits two slots below the new
		// element. The element is appended to that same list object, so [a] grows to [a, b] rather
		// than being copied.
		ObjectArrayList aRows= (ObjectArrayList) ((Symbol)stack.get(currentStackIndex-2)).value;
		aRows.add(((Symbol)stack.get(currentStackIndex-0)).value);	
		
		return new Symbol(4,aRows);
	}
	
	case 6:
	{
		String aLiterals= (String) ((Symbol)stack.get(currentStackIndex-0)).value;
		
		
		return new Symbol(1,aLiterals);
	}
	case 7:
	
	{
		Boolean aBools= Boolean.TRUE;
		
		
		return new Symbol(1,aBools);
	}
	
	case 8:
	{
		Boolean aBools= Boolean.FALSE;
		
		
		return new Symbol(1,aBools);
	}
	
	case 9:
	{
		return new Symbol(1,null);
	}
	
	case 10:
	{
		Number aNbrs=(Number) ((Symbol)stack.get(currentStackIndex-0)).value;
		return new Symbol(1,aNbrs);
	}
	
	case 11:
	{
		Number aNbrs=(Number) ((Symbol)stack.get(currentStackIndex-0)).value;
		return new Symbol(1,aNbrs);
	}
	
	case 12:
	{
		ObjectArrayList aRows=(ObjectArrayList) ((Symbol)stack.get(currentStackIndex-0)).value;
		
		return new Symbol(1,aRows);
	}
	default:
		throw new Exception("Invalid action number found in internal parse table");
	}
}
}
