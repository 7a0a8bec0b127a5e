package com.valsalia.sql;

import com.dorlafen.parser.ParseItem;
import com.dorlafen.parser.ParseState;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.ParseStack;
import com.valsalia.sql.ColumnSpec;
import com.valsalia.country.IndexPlan;
import com.valsalia.country.Operators;
import com.valsalia.country.SqlExpr;
import com.valsalia.country.ValueRef;

/**
 * Reduce actions for the generated parse table. Each case reads the right-hand symbols of one rule
 * from the stack, where stackTop - 0 is the rightmost symbol and stackTop - n lies n positions to
 * its left. It returns a ParseItem whose type is the left-hand nonterminal.
 */
class SqlParseActions {

	/**
	 * Used only for the mode and text checks in action 242.
	 */
	QueryParser parser;
	
	// Reduce actions 240-269 of the generated parse table.
	private ParseItem reduceAction(int actionIndex, ParseState parseState, ParseStack stack,
			int stackTop) throws Exception {
		Object parseValue = null;
				
		switch(actionIndex) {
			case 240:
			{
				parseValue = null;
				
				Boolean bool = Boolean.FALSE;
				
				ParseItem parseItem = new ParseItem(47, bool);
				return parseItem;
			}
			case 241:
				return new ParseItem(46, null);
			case 242:
			{
				parseValue = null;
				
				Object value = ((ParseItem)stack.get(stackTop - 0)).value;
				Object rs = checkBooleanExpr(value, parser.getMode(), parser.getText());
				
				ParseItem parseItem = new ParseItem(46, rs);
				return parseItem;
			}
			case 243:
				return new ParseItem(43, null);
			case 244:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 5)).value;
				ParseItem parseItem = (ParseItem)stack.get(stackTop - 4);
				Object objectValue2 = ((ParseItem)stack.get(stackTop - 2)).value;
				Object objectValue3 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object[] var_n_tag_bTag = new Object[]{objectValue, parseItem.type != 0 ?Boolean.TRUE:null, Boolean.TRUE, objectValue2, objectValue3};
				ParseItem parseItem6 = new ParseItem(43, var_n_tag_bTag);
				return parseItem6;
			}
			case 245:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 5)).value;
				ParseItem parseItem = (ParseItem)stack.get(stackTop - 4);
				Object objectValue2 = ((ParseItem)stack.get(stackTop - 3)).value;
				Object objectValue3 = ((ParseItem)stack.get(stackTop - 0)).value;
				
				Object[] var_n_tag_bTag = new Object[]{objectValue, parseItem.type != 0 ?Boolean.TRUE:null, Boolean.FALSE,  objectValue2, objectValue3};
				ParseItem parseItem6 = new ParseItem(43, var_n_tag_bTag);
				return parseItem6;
			}
			case 246:
			{
				parseValue = null;
				
				ParseItem parseItem = (ParseItem)stack.get(stackTop - 4);
				Object objectValue = ((ParseItem)stack.get(stackTop - 2)).value;
				Object objectValue2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object[] var_n_tag_bTag = new Object[]{null, parseItem.type != 0?Boolean.TRUE:null,Boolean.TRUE,  objectValue, objectValue2};
					
				ParseItem parseItem6 = new ParseItem(43, var_n_tag_bTag);
				return parseItem6;
			}
			case 247:
			{
				parseValue = null;
				
				ParseItem parseItem = (ParseItem)stack.get(stackTop - 4);
				Object objectValue = ((ParseItem)stack.get(stackTop - 3)).value;
				Object objectValue2 = ((ParseItem)stack.get(stackTop - 0)).value;
				
				Object[] var_n_tag_bTag = new Object[]{null, parseItem.type != 0?Boolean.TRUE:null,Boolean.FALSE,  objectValue, objectValue2};
					
				ParseItem parseItem6 = new ParseItem(43, var_n_tag_bTag);
				return parseItem6;
			}
			case 248:
				return new ParseItem(40, null);
			case 249:
			{
				parseValue = null;
				
				ExprList vector = (ExprList)((ParseItem)stack.get(stackTop - 0)).value;
				
				ParseItem parseItem = new ParseItem(40, vector);
				return parseItem;
			}
			case 250:
				return new ParseItem(49, null);
			case 251:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 0)).value;
				Object[] objects = new Object[]{null, objectValue};
				
				ParseItem parseItem = new ParseItem(49, objects);
				return parseItem;
			}
			case 252:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 2)).value;
				Object objectValue2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object[] objects = new Object[]{objectValue, objectValue2};
				
				ParseItem parseItem = new ParseItem(49, objects);
				return parseItem;
			}
			case 253:
			{
				parseValue = null;
				
				Object[] selectClauseVector = (Object[])((ParseItem)stack.get(stackTop - 0)).value;
				
				ParseItem parseItem = new ParseItem(49, selectClauseVector);
				return parseItem;
			}
			case 254:
			{
				parseValue = null;
				
				Object[] selectClauseVector = (Object[])((ParseItem)stack.get(stackTop - 1)).value;
				Object[] selectClauseVector2 = (Object[])((ParseItem)stack.get(stackTop - 0)).value;
				
				if( ( selectClauseVector[ 0 ] == null  ) && ( selectClauseVector2[ 0 ] == null ) )
            		throw ExceptionFactory.create( "Syntax Error with more than one FETCH clause.", 270336 );
				if( ( selectClauseVector[ 1 ] == null  ) && ( selectClauseVector2[ 1 ] == null ) )
            		throw ExceptionFactory.create( "Syntax Error with more than one OFFSET clause.", 270336 );
					
				// Only slot 1 is carried over from the second array. Slot 0 of the result stays as
				// the first array had it.
				selectClauseVector[ 1 ] = selectClauseVector2[ 1 ];
				ParseItem parseItem = new ParseItem(49, selectClauseVector);
				return parseItem;
			}
			case 255:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 0)).value;
				
				Object[] vec_limit = new Object[]{objectValue, null};
						
				ParseItem parseItem = new ParseItem(48, vec_limit);
				return parseItem;
			}
			case 256:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 1)).value;
				
				Object[] vec_limit = new Object[]{objectValue, null};
				
				ParseItem parseItem = new ParseItem(48, vec_limit);
				return parseItem;
			}
			case 257:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 1)).value;
				
				Object[] vec_limit = new Object[]{null, objectValue};
				
				ParseItem parseItem = new ParseItem(48, vec_limit);
				return parseItem;
			}
			case 258:
			{
				parseValue = null;
				
				Number objectValue = (Number)((ParseItem)stack.get(stackTop - 0)).value;
				
				ParseItem parseItem = new ParseItem(51,objectValue);
				return parseItem;
			}
			case 259:
			{
				parseValue = null;
				
				ColumnSpec objectValue = (ColumnSpec)((ParseItem)stack.get(stackTop - 0)).value;
				
				ParseItem parseItem = new ParseItem(51,objectValue);
				return parseItem;
			}
			case 260:
				return new ParseItem(50, null);
			case 261:
			{
				parseValue = null;
				
				Boolean bool = Boolean.TRUE;
				
				ParseItem parseItem = new ParseItem(50,bool);
				return parseItem;
			}
			case 262:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 0)).value;
				ExprList vector = new ExprList(10);
					vector.add(objectValue);
				
				ParseItem parseItem = new ParseItem(90,vector);
				return parseItem;
			}
			case 263:
			{
				parseValue = null;
				
				ExprList vector = (ExprList)((ParseItem)stack.get(stackTop - 2)).value;
				Object objectValue = ((ParseItem)stack.get(stackTop - 0)).value;
					vector.add(objectValue);
				
				ParseItem parseItem = new ParseItem(90,vector);
				// An empty production here yields FALSE rather than null, so callers can test it
				// without a null check.
				return parseItem;
			}
			// The value is checked against the parser's current mode and its text before it
			// becomes nonterminal 46.
			case 264:
			{
				// Builds a five-slot array: the operand at -5, TRUE when the item at -4 has a
				// nonzero type (otherwise null), a form flag, and two more values. TRUE in slot 2
				// marks that slot 3 came from -2. Action 245 takes it from -3 and stores FALSE
				// instead.
				parseValue = null;
				
				// Same layout as action 244 but with no leading operand, so slot 0 is always null.
				// Action 247 is the FALSE-flag form.
				Object vector = ((ParseItem)stack.get(stackTop - 0)).value;
				
				ParseItem parseItem = new ParseItem(89,vector);
				return parseItem;
			}
			// Pair layout is [first, second]. With only one operand, slot 0 is null and the
			// operand goes in slot 1.
			case 265:
			{
				parseValue = null;

				Object vector = ((ParseItem)stack.get(stackTop - 1)).value;
				
				ParseItem parseItem = new ParseItem(89,vector);
				// The cast fails with ClassCastException if the symbol's value is not a Number.
				// Action 259 expects a ColumnSpec in the same way.
				return parseItem;
			}
			case 266:
			{
				// Starts the list that action 263 grows.
				parseValue = null;
				
				Object value = ((ParseItem)stack.get(stackTop - 1)).value;
				
				// Wraps the single value in a one-element array so that it differs from the bare
				// value passed up by action 264.
				Object[] objects = new Object[]{value};
				
				ParseItem parseItem = new ParseItem(89,objects);
				// A column reference is wrapped as a ValueRef before it enters an expression.
				return parseItem;
			}
			case 267:
			{
				parseValue = null;
				
				// The marker -2 wraps the whole list as a single value, unlike action 274, which
				// unwraps a one-element list.
				Number number = (Number)((ParseItem)stack.get(stackTop - 0)).value;
				
				ParseItem parseItem = new ParseItem(91,number);
				return parseItem;
			}
			case 268:
			{
				parseValue = null;
				
				String string = (String)((ParseItem)stack.get(stackTop - 0)).value;
				
				ParseItem parseItem = new ParseItem(91,string);
				return parseItem;
			}
			case 269:
			{
				parseValue = null;
				
				ColumnRef columnRef = (ColumnRef)((ParseItem)stack.get(stackTop - 0)).value;
				// The middle symbol's value is null when no NOT marker was parsed, which selects
				// 1077. Any non-null Boolean, even FALSE, selects 1076.
				ValueRef value = new ValueRef(columnRef);
				
				// The result is a constant and the right side is never read: FALSE without the NOT
				// marker, TRUE with it. The left operand is still checked so that the same syntax
				// error is raised as in action 295.
				ParseItem parseItem = new ParseItem(91,value);
				// The middle token carries two things: its type selects the LIKE variant and its
				// value is the Boolean flag. escapeChar is null when no escape was given only if
				// the reducing rule supplies null.
				return parseItem;
			}
			// Operands sit at every second position (-7, -5, -3, -1). The symbols between them
			// carry no value here. secNot is always TRUE for this rule.
			default:
				throw new Exception("Invalid action number found in internal parse table");
		}
	}
		
	// Reduce actions 270-299 of the generated parse table.
	private ParseItem reduceCase(int actionIndex, ParseState parseState, ParseStack stack,
			int stackTop) throws Exception {
		Object parseValue = null;
				
		switch(actionIndex) {
			case 270:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 0)).value;
				
				ParseItem parseItem = new ParseItem(91,objectValue);
				return parseItem;
			}
			case 271:
			{
				parseValue = null;
				
				ParseItem parseItem = new ParseItem(91,null);
				return parseItem;
			}
			case 272:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 0)).value;
				
				ParseItem parseItem = new ParseItem(91,objectValue);
				return parseItem;
			}
			case 273:
			{
				parseValue = null;
				
				ColumnSpec columnRef = (ColumnSpec)((ParseItem)stack.get(stackTop - 0)).value;
				
				ParseItem parseItem = new ParseItem(91,columnRef);
				return parseItem;
			}
			case 274:
			{
				parseValue = null;
				ExprList vector = (ExprList)((ParseItem)stack.get(stackTop - 1)).value;
				
				// a single parenthesized expression is unwrapped
				Object result = (vector.size() == 1) ? vector.get(0) : vector.asValue();
				
				ParseItem parseItem = new ParseItem(91,result);
				return parseItem;
			}
			case 275:
			{
				parseValue = null;
				
				ExprList vector = (ExprList)((ParseItem)stack.get(stackTop - 0)).value;
				Object newValueExpr = vector.asValue();
				IndexPlan valueExprIndex = new IndexPlan(-2, newValueExpr);
				
				ParseItem parseItem = new ParseItem(91,valueExprIndex);
				return parseItem;
			}			
			case 276:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( 1051, object1, object2 );
				
				ParseItem parseItem = new ParseItem(91,value);
				return parseItem;
			}
			case 277:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( 1061, object1, object2 );

			    
				ParseItem parseItem = new ParseItem(91,value);
				return parseItem;
			}
			case 278:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( 1062, object1, object2 );
				
				ParseItem parseItem = new ParseItem(91,value);
				return parseItem;
			}
			case 279:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( 1052, object1, object2 );
				
				ParseItem parseItem = new ParseItem(91,value);
				return parseItem;
			}
			case 280:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( 1053, object1, object2 );
				
				ParseItem parseItem = new ParseItem(91,value);
				return parseItem;
			}
			case 281:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( 1054, object1, object2 );
				
				ParseItem parseItem = new ParseItem(91,value);
				return parseItem;
			}
			case 282:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( 1055, object1, object2 );
				
				ParseItem parseItem = new ParseItem(91,value);
				return parseItem;
			}
			case 283:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				IndexPlan newValueExpr = new IndexPlan(17, new Object[]{object1,object2} );
				
				ParseItem parseItem = new ParseItem(91,newValueExpr);
				return parseItem;
			}
			case 284:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( 1036, object1, object2 ); 
				
				ParseItem parseItem = new ParseItem(91,value);
				return parseItem;
			}
			case 285:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				int comparisionOp = ((ParseItem)stack.get(stackTop - 1)).type;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( comparisionOp, object1, object2 );

				ParseItem parseItem = new ParseItem(91,value);
				return parseItem;
			}
			case 286:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				int comparisionOp = ((ParseItem)stack.get(stackTop - 1)).type;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( comparisionOp, object1, object2 );
				
				ParseItem parseItem = new ParseItem(91,value);
				return parseItem;
			}
			case 287:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				int comparisionOp = ((ParseItem)stack.get(stackTop - 1)).type;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( comparisionOp, object1, object2 );

				ParseItem parseItem = new ParseItem(91,value);
				return parseItem;
			}
			case 288:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( 1042, object1, object2 );
				
				ParseItem parseItem = new ParseItem(91,value);
				return parseItem;
			}
			case 289:
			{
				parseValue = null;
				
				Object object1 = ((ParseItem)stack.get(stackTop - 2)).value;
				Object object2 = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = evalBinary( 1043, object1, object2 );
				
				ParseItem parseItem = new ParseItem(91,value);
				return parseItem;
			}
			case 290:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = Operators.wrapUnary( 1041, objectValue);
				
				ParseItem parseItem = new ParseItem(91,value);
				return parseItem;
			}
			case 291:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = Operators.wrapUnary( 1026, objectValue);
				
				ParseItem parseItem = new ParseItem(91,value);
				return parseItem;
			}
			case 292:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 0)).value;
				
				ParseItem parseItem = new ParseItem(91,objectValue);
				return parseItem;
			}
			case 293:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 0)).value;
				Object value = Operators.wrapUnary( 1058, objectValue);

				ParseItem parseItem = new ParseItem(91,value);
				return parseItem;
			}
			case 294:
			{
				parseValue = null;
				
				int comparisionOp = 0;
				Object objectValue = ((ParseItem)stack.get(stackTop - 2)).value;
				
				Boolean notOrNull = (Boolean)((ParseItem)stack.get(stackTop - 1)).value;
				
				comparisionOp = notOrNull == null ? 1077 : 1076;
				Object value = Operators.wrapUnary( comparisionOp, objectValue );				
				ParseItem parseItem = new ParseItem(91,value);
							
				return parseItem;
			}
			
			
			case 295:
			{
				parseValue = null;
				
				Object objectValue1 = ((ParseItem)stack.get(stackTop - 2)).value;
				Boolean negative = (Boolean)((ParseItem)stack.get(stackTop - 1)).value;
				Object objectValue2 = ((ParseItem)stack.get(stackTop - 0)).value;
				
				objectValue1 = unwrapSingle( objectValue1 );
				if( objectValue1 instanceof Object[] )
					throw ExceptionFactory.create( "Syntax Error on IN expression.", 270336 );
				objectValue2 = unwrapSingle( objectValue2 );
				if( objectValue2 instanceof SubqueryValue ) 
					((SubqueryValue) objectValue2).operator = 1081;
						
				Object value = SqlExpr.createIn(objectValue1, negative, objectValue2 );

				ParseItem parseItem = new ParseItem(91,value);
				return parseItem;
			}
			case 296:
			{
				parseValue = null;
				
				Object objectValue1 = ((ParseItem)stack.get(stackTop - 3)).value;
				Boolean notOp = (Boolean)((ParseItem)stack.get(stackTop - 2)).value;
				
				objectValue1 = unwrapSingle( objectValue1 );
				if( objectValue1 instanceof Object[] )
					throw ExceptionFactory.create( "Syntax Error on IN expression.", 270336 );
		
				Boolean value = notOp == null ? Boolean.FALSE : Boolean.TRUE;
					
				ParseItem parseItem = new ParseItem(91,value);
				return parseItem;
			}
			case 297:
			{
				parseValue = null;
				
				Object leftOperand = ((ParseItem)stack.get(stackTop - 3)).value;
				ParseItem parseItem = (ParseItem)stack.get(stackTop - 2);
				Object rightOperand = ((ParseItem)stack.get(stackTop - 1)).value;
				Character escapeChar = (Character)((ParseItem)stack.get(stackTop - 0)).value;
				
				int eacgh = parseItem.type;
				Boolean has_like = (Boolean)parseItem.value;
				
		 		Object wraper = SqlExpr.createLike( eacgh, leftOperand, rightOperand, escapeChar, has_like );
	
				ParseItem parseItem2 = new ParseItem(91,wraper);
				return parseItem2;
			}
			case 298:
			{
				parseValue = null;
				
				Object objectValue = ((ParseItem)stack.get(stackTop - 0)).value;
				
				ParseItem parseItem = new ParseItem(91,objectValue);
				return parseItem;
			}
			case 299:
			{
				parseValue = null;
				
				Boolean firstNot = (Boolean)((ParseItem)stack.get(stackTop - 7)).value;
				Object mainOperand = ((ParseItem)stack.get(stackTop - 5)).value;
				Object left_bound = ((ParseItem)stack.get(stackTop - 3)).value;
				Object right_bound = ((ParseItem)stack.get(stackTop - 1)).value;
				Boolean secNot = Boolean.TRUE;
				
				Object andOperator = SqlExpr.createBetween( mainOperand, firstNot, left_bound, right_bound, secNot );
				
				ParseItem parseItem = new ParseItem(91,andOperator);

				return parseItem;				
			}
			default:
				throw new Exception("Invalid action number found in internal parse table");
		}
	}
	

}
