package com.valsalia.sql;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.ParseStack;
import com.dorlafen.parser.ParseItem;
import com.dorlafen.parser.ParseState;
import com.valsalia.country.IndexPlan;
import com.valsalia.country.Operators;
import com.valsalia.country.SqlExpr;

class SqlParseActions {

	/**
	 * action for parse rules
	 */
	private ParseItem buildExpression( int actionNumber, ParseState rtn, ParseStack stack, int length ) throws Exception {
		// Each case reduces one grammar rule. stack.get(length - k) is the symbol k places left of
		// the rule's last symbol, so in a three-symbol rule the left operand is at length - 2, the
		// operator at length - 1 and the right operand at length - 0. Results are tagged 92 for
		// expressions, 115 for lists and 98 for escape characters.
		switch( actionNumber ) {
		case 420:
		{
			Object exprEle = null;
			ExprList list = (ExprList) ( ( (ParseItem) stack.get( length - 1 ) ).value );
			// A one-element list collapses to its element, so a single parenthesized value stays a
			// plain value rather than becoming a row value.
			exprEle = list.size() == 1 ? list.get( 0 ) : list.asValue();
			return new ParseItem( 92, exprEle );
		}

		case 421:
		{
			Object queryExpr = null;
			ExprList list = (ExprList) ( ( (ParseItem) stack.get( length - 0 ) ).value );
			IndexPlan query = new IndexPlan( -2, list.asValue() );
			return new ParseItem( 92, query );
		}

		case 422:
		{
			Object expr = null;
			expr = evalBinary( 1051, ( (ParseItem) stack.get( length - 2 ) ).value,
					( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		case 423:
		{
			Object expr = null;
			expr = evalBinary( 1061, ( (ParseItem) stack.get( length - 2 ) ).value,
					( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		case 424:
		{
			Object expr = null;
			expr = evalBinary( 1062, ( (ParseItem) stack.get( length - 2 ) ).value,
					( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		case 425:
		{
			Object expr = null;
			expr = evalBinary( 1052, ( (ParseItem) stack.get( length - 2 ) ).value,
					( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		case 426:
		{
			Object expr = null;
			expr = evalBinary( 1053, ( (ParseItem) stack.get( length - 2 ) ).value,
					( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		case 427:
		{
			Object expr = null;
			expr = evalBinary( 1054, ( (ParseItem) stack.get( length - 2 ) ).value,
					( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		case 428:
		{
			Object expr = null;
			expr = evalBinary( 1055, ( (ParseItem) stack.get( length - 2 ) ).value,
					( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		case 429:
		{
			Object expr = null;
			expr = evalBinary( 1036, ( (ParseItem) stack.get( length - 2 ) ).value,
					( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		case 430:
		{
			Object expr = null;
			Object left = ( (ParseItem) stack.get( length - 2 ) ).value;
			ParseItem op = (ParseItem) stack.get( length - 1 );
			Object right = ( (ParseItem) stack.get( length - 0 ) ).value;
			// The operator code comes from the operator token's own type, so this one rule serves
			// any operator token that can appear in this position.
			expr = evalBinary( op.type, left, right );

			return new ParseItem( 92, expr );
		}

		case 431:
		{
			Object expr = null;
			Object left = ( (ParseItem) stack.get( length - 2 ) ).value;
			ParseItem op = (ParseItem) stack.get( length - 1 );
			Object right = ( (ParseItem) stack.get( length - 0 ) ).value;
			expr = evalBinary( op.type, left, right );

			return new ParseItem( 92, expr );
		}

		case 432:
		{
			Object expr = null;
			Object left = ( (ParseItem) stack.get( length - 2 ) ).value;
			ParseItem op = (ParseItem) stack.get( length - 1 );
			Object right = ( (ParseItem) stack.get( length - 0 ) ).value;
			expr = evalBinary( op.type, left, right );

			return new ParseItem( 92, expr );
		}

		case 433:
		{
			Object expr = null;
			expr = evalBinary( 1042, ( (ParseItem) stack.get( length - 2 ) ).value,
					( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		case 434:
		{
			Object expr = null;
			expr = evalBinary( 1043, ( (ParseItem) stack.get( length - 2 ) ).value,
					( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		case 435:
		{
			Object expr = null;
			expr = Operators.wrapUnary( 1041, ( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		case 436:
		{
			Object expr = null;
			expr = Operators.wrapUnary( 1026, ( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		case 437:
		{
			Object expr = null;
			{
				// Unlike 435, 436 and 438, the operand is passed through without a unary wrapper.
				expr = ( (ParseItem) stack.get( length - 0 ) ).value;
			}
			return new ParseItem( 92, expr );
		}

		case 438:
		{
			Object expr = null;
			expr = Operators.wrapUnary( 1058, ( (ParseItem) stack.get( length - 0 ) ).value );
			return new ParseItem( 92, expr );
		}

		case 439:
		{
			Object expr = null;
			Object left = ( (ParseItem) stack.get( length - 2 ) ).value;
			Boolean b = (Boolean) ( ( (ParseItem) stack.get( length - 1 ) ).value );
			// a null flag selects 1077, any other value 1076
			expr = Operators.wrapUnary( b == null ? 1077 : 1076, left );
			return new ParseItem( 92, expr );
		}

		case 440:
//			IN with a value list
		{
			Object inExpression = null;
			Object last = ( (ParseItem) stack.get( length - 2 ) ).value;
			Boolean b = (Boolean) ( ( (ParseItem) stack.get( length - 1 ) ).value );
			Object dummy = ( (ParseItem) stack.get( length - 0 ) ).value;

			// A single-element list is reduced to its element first. Anything still an Object[]
			// has several items on the left and is rejected.
			last = unwrapSingle( last );
			if( last instanceof Object[] ) { throw ExceptionFactory.parseException( "Syntax Error on IN expression.", 270336 ); }

			// The right-hand list is unwrapped the same way before the IN node is built.
			inExpression = SqlExpr.createIn( last, b, unwrapSingle( dummy ) );
			return new ParseItem( 92, inExpression );
		}

		case 441:
		{
			Object result = null;
			Boolean b1, b2;
			Object last = ( (ParseItem) stack.get( length - 3 ) ).value;
			b1 = (Boolean) ( ( (ParseItem) stack.get( length - 2 ) ).value );

			// The left side is checked as in 440 but not kept. Only the flag reaches the result.
			last = unwrapSingle( last );
			if( last instanceof Object[] ) { throw ExceptionFactory.parseException( "Syntax Error on IN expression.", 270336 ); }

			// The result is Boolean.TRUE when the flag token carried any value, and Boolean.FALSE
			// when it was null.
			b2 = b1 == null ? Boolean.FALSE : Boolean.TRUE;
			result = b2;
			return new ParseItem( 92, result );
		}

		case 442:
		{
			Object likeExpression = null;
			Object last = ( (ParseItem) stack.get( length - 3 ) ).value; //left
			ParseItem like = (ParseItem) stack.get( length - 2 );
			Object right = ( (ParseItem) stack.get( length - 1 ) ).value;
			Character escape = (Character) ( (ParseItem) stack.get( length - 0 ) ).value;

			// The LIKE token supplies both the variant, through its type, and a Boolean flag,
			// through its value.
			likeExpression = SqlExpr.createLike( like.type, last, right, escape, (Boolean) like.value );

			return new ParseItem( 92, likeExpression );
		}

		case 443:
		{
			Object value = ( (ParseItem) stack.get( length - 0 ) ).value;
			return new ParseItem( 92, value );
		}

		case 444:
		{
			Object bticExpression = null;
			// The offsets skipped here belong to keyword tokens, and the last symbol at length - 0
			// is not read. The final TRUE argument sets this form apart from 445, which passes
			// null.
			Boolean not = (Boolean) ( (ParseItem) stack.get( length - 7 ) ).value;
			Object target = ( (ParseItem) stack.get( length - 5 ) ).value;
			Object left = ( (ParseItem) stack.get( length - 3 ) ).value;
			Object right = ( (ParseItem) stack.get( length - 1 ) ).value;
			bticExpression = SqlExpr.createBetween( target, not, left, right, Boolean.TRUE );

			return new ParseItem( 92, bticExpression );
		}

		case 445:
		{
			Object bticExpression = null;
			Object target = ( (ParseItem) stack.get( length - 4 ) ).value;
			Boolean not = (Boolean) ( (ParseItem) stack.get( length - 3 ) ).value;
			Object left = ( (ParseItem) stack.get( length - 2 ) ).value;
			Object right = ( (ParseItem) stack.get( length - 0 ) ).value;

			bticExpression = SqlExpr.createBetween( target, not, left, right, null );

			return new ParseItem( 92, bticExpression );
		}

		case 446:
		{
			ExprList query = null;
			Object simpListItem = ( (ParseItem) stack.get( length - 0 ) ).value;
			query = new ExprList( 10 );
			query.add( simpListItem );
			return new ParseItem( 115, query );
		}

		case 447:
		{
			ExprList query = null;
			// The list from the left is extended in place and handed on, so items keep their
			// source order from left to right.
			query = (ExprList) ( ( (ParseItem) stack.get( length - 2 ) ).value );
			Object simpListItem = ( (ParseItem) stack.get( length - 0 ) ).value;
			query.add( simpListItem );

			return new ParseItem( 115, query );
		}

		case 448:
//			default escape character
		{
			// Backslash is the escape character when none is written.
			Character o = new Character( '\\' );
			return new ParseItem( 98, o );
		}

		case 449:
//			explicit escape character
		{
			Character o = null;
			Object value = ( (ParseItem) stack.get( length - 0 ) ).value;
			// Only a single character is accepted. A string or any other value raises a syntax
			// error with code 270336.
			if( value instanceof Character ) {
				o = (Character) value;
			} else {
				throw ExceptionFactory.parseException(
						"Syntax Error: {escape 'escape-character'} should be used in SQL LIKE/ILIKE clause", 270336 );
			}
			return new ParseItem( 98, o );
		}

		default:
			// Unknown action numbers raise a plain Exception rather than a parse exception.
			throw new Exception( "Invalid action number found in internal parse table" );
		}
	}

	/**
	 * action for parse rules
	 */
	private ParseItem buildFunctionCall( int actionNumber, ParseState rtn, ParseStack stack, int length ) throws Exception {
		// Function-call rules use the same stack offsets as expressions. Every result is tagged
		// 100, except in 450, which is tagged 94.
		switch( actionNumber ) {
		case 450:
		{
			Object query = null;
			String basicFunc = (String) ( (ParseItem) stack.get( length - 2 ) ).value;
			Object basicQuery = ( (ParseItem) stack.get( length - 1 ) ).value;
			query = IndexPlan.functionColumn( basicFunc, basicQuery );
			return new ParseItem( 94, query );
		}

		case 451:
		{
			Object exprEle = null;
			String funname = (String) ( (ParseItem) stack.get( length - 2 ) ).value;
			exprEle = Operators.lookupFunction( funname );
			return new ParseItem( 100, exprEle );
		}

		case 452:
		{
			Object expr = null;
			String s = (String) ( (ParseItem) stack.get( length - 5 ) ).value;
			ExprList optExpList = (ExprList) ( (ParseItem) stack.get( length - 3 ) ).value;
			ExprList sortSpec = (ExprList) ( (ParseItem) stack.get( length - 2 ) ).value;
			String d = (String) ( (ParseItem) stack.get( length - 1 ) ).value;
			expr = Operators.callAggregate( s, null, optExpList, sortSpec, d );
			return new ParseItem( 100, expr );
		}

		case 453:
		{
			Object expr = null;
			// This rule has one more symbol than the one in 452, so the name sits at length - 6
			// and the flag passed is TRUE instead of null.
			String s = (String) ( (ParseItem) stack.get( length - 6 ) ).value;
			ExprList expressionList = (ExprList) ( (ParseItem) stack.get( length - 3 ) ).value;
			ExprList sortList = (ExprList) ( (ParseItem) stack.get( length - 2 ) ).value;
			String d = (String) ( (ParseItem) stack.get( length - 1 ) ).value;
			expr = Operators.callAggregate( s, Boolean.TRUE, expressionList, sortList, d );
			return new ParseItem( 100, expr );
		}

		case 454:
//			COUNT(*)
		{
			Object expr = null;
			String s = (String) ( (ParseItem) stack.get( length - 3 ) ).value;
			// The name match ignores case. Any other function written with * is rejected.
			if( s.equalsIgnoreCase( "COUNT" ) ) {
				// The star reaches the function as a one-element array whose only entry is null.
				expr = Operators.callFunction( s, new Object[1] );
				return new ParseItem( 100, expr );
			}
			throw ExceptionFactory.parseException(
					"Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.", 270336 );
		}

		case 455:
		{
			Object expr = null;
			String s = (String) ( (ParseItem) stack.get( length - 6 ) ).value;
			Object expEle1 = ( (ParseItem) stack.get( length - 4 ) ).value;
			Object expEle2 = ( (ParseItem) stack.get( length - 2 ) ).value;
			String name = (String) ( (ParseItem) stack.get( length - 1 ) ).value;
			expr = IndexPlan.createFunctionWithClause( s, expEle1, expEle2, name );
			return new ParseItem( 100, expr );
		}

		case 456:
		{
			Object expr = null;
			String s = (String) ( (ParseItem) stack.get( length - 7 ) ).value;
			Object expEle1 = ( (ParseItem) stack.get( length - 5 ) ).value;
			Object expEle2 = ( (ParseItem) stack.get( length - 3 ) ).value;
			Object expDe = ( (ParseItem) stack.get( length - 1 ) ).value;
			expr = IndexPlan.createTernaryFunction( s, expEle1, expEle2, expDe );
			return new ParseItem( 100, expr );
		}

		case 457:
		{
			Object expr = null;
			String names = (String) ( (ParseItem) stack.get( length - 5 ) ).value;
			Object expEleF = ( (ParseItem) stack.get( length - 3 ) ).value;
			Object expEleS = ( (ParseItem) stack.get( length - 1 ) ).value;

			expr = IndexPlan.createBinaryFunction( names, expEleF, expEleS );
			return new ParseItem( 100, expr );
		}

		case 458:
//			conversion to a data type without precision or scale
		{
			Object expr = null;
			Object expEle = ( (ParseItem) stack.get( length - 3 ) ).value;
			String s = (String) ( (ParseItem) stack.get( length - 1 ) ).value;

			// Zero precision and zero scale are passed when the type has neither.
			expr = IndexPlan.createCast( expEle, s, 0, 0 );
			return new ParseItem( 100, expr );
		}

		case 459:
//			conversion with precision only
		{
			Object expr = null;
			Object expEle = ( (ParseItem) stack.get( length - 6 ) ).value;
			String s = (String) ( (ParseItem) stack.get( length - 4 ) ).value;
			Number precision = (Number) ( (ParseItem) stack.get( length - 2 ) ).value;
			// Scale is 0 when only precision is given. intValue drops any fraction, so a parsed
			// 10.7 becomes 10.
			expr = IndexPlan.createCast( expEle, s, precision.intValue(), 0 );
			return new ParseItem( 100, expr );
		}

		case 460:
//			conversion with precision and scale
		{
			Object expr = null;
			Object expEle = ( (ParseItem) stack.get( length - 8 ) ).value;
			String s = (String) ( (ParseItem) stack.get( length - 6 ) ).value;
			Number precision = (Number) ( (ParseItem) stack.get( length - 4 ) ).value;
			Number decimal = (Number) ( (ParseItem) stack.get( length - 2 ) ).value;
			expr = IndexPlan.createCast( expEle, s, precision.intValue(), decimal.intValue() );
			return new ParseItem( 100, expr );
		}

		case 461:
		{
			Object exprEle = null;
			Object simpQuery = ( (ParseItem) stack.get( length - 1 ) ).value;
			// The lone operand is wrapped in a one-element array.
			IndexPlan function = new IndexPlan( 103, new Object[] { simpQuery } );
			return new ParseItem( 100, function );
		}

		case 462:
		{
			Object expr = null;
			String s = (String) ( (ParseItem) stack.get( length - 3 ) ).value;
			Object expEle = ( (ParseItem) stack.get( length - 1 ) ).value;

			// The argument order is expression, characters to trim, then side. Here the side is
			// fixed at BOTH.
			expr = IndexPlan.createTrim( expEle, s, "BOTH" );
			return new ParseItem( 100, expr );
		}

		case 463:
		{
			Object expr = null;
			String s = (String) ( (ParseItem) stack.get( length - 3 ) ).value;
			Object expEleT = ( (ParseItem) stack.get( length - 1 ) ).value;

			// Only spaces are trimmed, and s names the side.
			expr = IndexPlan.createTrim( expEleT, " ", s );

			return new ParseItem( 100, expr );
		}

		case 464:
		{
			Object expr = null;
			String s1 = (String) ( (ParseItem) stack.get( length - 4 ) ).value;
			String s2 = (String) ( (ParseItem) stack.get( length - 3 ) ).value;
			Object expEle = ( (ParseItem) stack.get( length - 1 ) ).value;

			// s1 is the side and s2 the characters, the reverse of the order in which they sit on
			// the stack.
			expr = IndexPlan.createTrim( expEle, s2, s1 );
			return new ParseItem( 100, expr );
		}

		default:
			throw new Exception( "Invalid action number found in internal parse table" );
		}
	}


}
