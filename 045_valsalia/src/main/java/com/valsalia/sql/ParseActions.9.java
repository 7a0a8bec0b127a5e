package com.valsalia.sql;

import com.dorlafen.parser.ParseSymbol;
import com.dorlafen.parser.ParseValue;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlException;
import com.dorlafen.global.ValueStack;
import com.valsalia.expr.ExprNode;
import com.valsalia.expr.ParseNode;
import com.valsalia.expr.SqlUtil;

/**
 * Each reduce action reads the values of its right-hand side from yystack, where yysp is the
 * rightmost symbol and yysp - k lies k symbols to its left. Changing a production's length means
 * changing every offset in its case.
 */
class ParseActions
{
	// Reduce actions 420 to 449 of the internal parse table.
	private ParseValue reduceExpression2( int action , ParseSymbol spitem , ValueStack yystack ,
			final int yysp ) throws Exception
	{
		ParseValue ret = null;
		Object oper = null;
		switch ( action )
		{
			case 420: // <expression> ::= <expression> <other_binary_operator> <expression>
				oper = evaluateOperator( 1043 ,
						( (ParseValue) yystack.get( yysp - 2 ) ).value ,
						( (ParseValue) yystack.get( yysp - 0 ) ).value );
				ret = new ParseValue( 84 , oper );
				break;
			case 421: // <expression> ::= NOT <expression>
				oper = SqlUtil.unaryOperator( 1041 ,
						( (ParseValue) yystack.get( yysp - 0 ) ).value );
				ret = new ParseValue( 84 , oper );
				break;
			case 422: // <expression> ::= '+' <expression>
				oper = SqlUtil.unaryOperator( 1026 ,
						( (ParseValue) yystack.get( yysp - 0 ) ).value );
				ret = new ParseValue( 84 , oper );
				break;
			case 423:
				oper = ( (ParseValue) yystack.get( yysp - 0 ) ).value;
				ret = new ParseValue( 84 , oper );
				break;
			case 424: // <expression> ::= '-' <expression>
				oper = SqlUtil.unaryOperator( 1058 ,
						( (ParseValue) yystack.get( yysp - 0 ) ).value );
				ret = new ParseValue( 84 , oper );
				break;
			case 425:
				// a null flag selects operator 1077, otherwise 1076
				oper = ( (Boolean) ( (ParseValue) yystack.get( yysp - 1 ) ).value ) == null ? SqlUtil
						.unaryOperator(
								1077 ,
								( (ParseValue) yystack.get( yysp - 2 ) ).value )
						: SqlUtil
								.unaryOperator(
										1076 ,
										( (ParseValue) yystack.get( yysp - 2 ) ).value );
				ret = new ParseValue( 84 , oper );
				break;
			case 426: // <expression> ::= <expression> <in_operator> <expression>
				Object left = ( (ParseValue) yystack
						.get( yysp - 2 ) ).value;
				Boolean notted = (Boolean) ( (ParseValue) yystack
						.get( yysp - 1 ) ).value;
				Object right = ( (ParseValue) yystack
						.get( yysp - 0 ) ).value;

				// The left side of IN is unwrapped and must not be an array, so a list on the left
				// is rejected with a syntax error. The right side is unwrapped but may still be a
				// list.
				Object leftElements = unwrapSingleValue( left );
				if ( leftElements instanceof Object[] )
					throw SqlException
							.create(
									"Syntax Error on IN expression." , 270336 );

				Object node = ParseNode.create( leftElements , notted ,
						unwrapSingleValue( right ) );
				ret = new ParseValue( 84 , node );
				break;
			case 427:
				left = ( (ParseValue) yystack.get( yysp - 3 ) ).value;

				// A null flag makes notted true, which yields Boolean.FALSE. Any non-null flag
				// yields Boolean.TRUE. The left operand is only checked here and is not kept in
				// the result.
				notted = ( (Boolean) ( (ParseValue) yystack.get( yysp - 2 ) ).value ) == null;

				leftElements = unwrapSingleValue( left );
				if ( leftElements instanceof Object[] )
					throw SqlException
							.create(
									"Syntax Error on IN expression." , 270336 );

				oper = notted ? Boolean.FALSE : Boolean.TRUE;
				ret = new ParseValue( 84 , oper );
				break;
			case 428: // <expression> ::= <expression1> <like_operator>
				// <expression1> <escape_HJ>
				left = ( (ParseValue) yystack.get( yysp - 3 ) ).value;

				right = ( (ParseValue) yystack.get( yysp - 1 ) ).value;

				// The escape must already be a Character, as produced by actions 434 and 435 under
				// type 90.
				Character escape = (Character) ( (ParseValue) yystack
						.get( yysp - 0 ) ).value;
				ValueStack yys3 = yystack;
				// The operator symbol is read whole because both its type and its Boolean value
				// are handed to the node.
				ParseValue sk = (ParseValue) yys3.get( yysp - 2 );
				ParseNode xn = ParseNode.create( sk.type , left , right , escape ,
						(Boolean) sk.value );

				ret = new ParseValue( 84 , xn );
				break;
			case 429:
				oper = ( (ParseValue) yystack.get( yysp - 0 ) ).value;
				ret = new ParseValue( 84 , oper );
				break;
			case 430:
				notted = (Boolean) ( (ParseValue) yystack.get( yysp - 7 ) ).value;

				oper = ParseNode
						.create(
								( (ParseValue) yystack.get( yysp - 5 ) ).value ,
								notted ,
								( (ParseValue) yystack.get( yysp - 3 ) ).value ,
								( (ParseValue) yystack.get( yysp - 1 ) ).value ,
								Boolean.TRUE );
				ret = new ParseValue( 84 , oper );
				break;
			case 431:
				oper = ParseNode.create(
						( (ParseValue) yystack.get( yysp - 4 ) ).value ,
						(Boolean) ( (ParseValue) yystack
								.get( yysp - 3 ) ).value ,
						( (ParseValue) yystack.get( yysp - 2 ) ).value ,
						( (ParseValue) yystack.get( yysp - 0 ) ).value , null );
				ret = new ParseValue( 84 , oper );
				break;
			case 432: // <expression_list> ::= <expression>
				oper = ( (ParseValue) yystack.get( yysp - 0 ) ).value;
				// A capacity of 10 is only a starting size; later items are added by action 433.
				ObjectList yyo2 = new ObjectList( 10 );
				yyo2.add( oper );
				ret = new ParseValue( 107 , yyo2 );
				break;
			case 433: // <expression_list> ::= <expression_list> ','
				// <expression>
				yyo2 = (ObjectList) ( (ParseValue) yystack.get( yysp - 2 ) ).value;
				oper = ( (ParseValue) yystack.get( yysp - 0 ) ).value;
				yyo2.add( oper );
				ret = new ParseValue( 107 , yyo2 );
				break;
			case 434:
				// default escape character for LIKE
				final Character c = new Character( '\\' );
				ret = new ParseValue( 90 , c );
				break;
			case 435:
				oper = ( (ParseValue) yystack.get( yysp - 0 ) ).value;
				// Only a Character is accepted as the escape value; any other value is a syntax
				// error.
				if ( oper instanceof Character )
				{
					ret = new ParseValue( 90 , (Character) oper );
				} else
					throw SqlException
							.create(
									"Syntax Error: {escape 'escape-character'} should be used in SQL LIKE/ILIKE clause" ,
									270336 );
				break;
			case 436:
				oper = ( (ParseValue) yystack.get( yysp - 2 ) ).value;
				oper = ExprNode.create( (String) oper ,
						( (ParseValue) yystack.get( yysp - 1 ) ).value );
				ret = new ParseValue( 86 , oper );
				break;
			case 437:
				oper = ( (ParseValue) yystack.get( yysp - 2 ) ).value;
				oper = SqlUtil.makeFunction( (String) oper );
				ret = new ParseValue( 92 , oper );
				break;
			case 438:
				oper = ( (ParseValue) yystack.get( yysp - 5 ) ).value;
				oper = SqlUtil.makeFunction( (String) oper , null ,
						(ObjectList) ( (ParseValue) yystack.get( yysp - 3 ) ).value ,
						(ObjectList) ( (ParseValue) yystack.get( yysp - 2 ) ).value ,
						(String) ( (ParseValue) yystack.get( yysp - 1 ) ).value );
				ret = new ParseValue( 92 , oper );
				break;
			case 439:
				oper = SqlUtil
						.makeFunction(
								(String) ( (ParseValue) yystack.get( yysp - 6 ) ).value ,
								Boolean.TRUE ,
								(ObjectList) ( (ParseValue) yystack
										.get( yysp - 3 ) ).value ,
								(ObjectList) ( (ParseValue) yystack
										.get( yysp - 2 ) ).value ,
								(String) ( (ParseValue) yystack.get( yysp - 1 ) ).value );
				ret = new ParseValue( 92 , oper );
				break;
			case 440: // <expression> ::= COUNT '(' '*' ')'
				String name = (String) ( (ParseValue) yystack
						.get( yysp - 3 ) ).value;
				// The name comparison ignores case, so count(*) is accepted as well. Any other
				// name with * is an error.
				if ( name.equalsIgnoreCase( "COUNT" ) )
				{
					// A one-element array holding null is passed in place of an argument list.
					oper = SqlUtil.makeFunction( name , new Object[ 1 ] );
					ret = new ParseValue( 92 , oper );
				} else
					throw SqlException
							.create(
									"Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter." ,
									270336 );
				break;
			case 441:
				oper = ExprNode.create(
						(String) ( (ParseValue) yystack.get( yysp - 6 ) ).value ,
						( (ParseValue) yystack.get( yysp - 4 ) ).value ,
						( (ParseValue) yystack.get( yysp - 2 ) ).value ,
						(String) ( (ParseValue) yystack.get( yysp - 1 ) ).value );
				ret = new ParseValue( 92 , oper );
				break;
			case 442:
				oper = ExprNode.create(
						(String) ( (ParseValue) yystack.get( yysp - 7 ) ).value ,
						( (ParseValue) yystack.get( yysp - 5 ) ).value ,
						( (ParseValue) yystack.get( yysp - 3 ) ).value ,
						( (ParseValue) yystack.get( yysp - 1 ) ).value );
				ret = new ParseValue( 92 , oper );
				break;
			case 443:
				oper = ExprNode.create(
						(String) ( (ParseValue) yystack.get( yysp - 5 ) ).value ,
						( (ParseValue) yystack.get( yysp - 3 ) ).value ,
						( (ParseValue) yystack.get( yysp - 1 ) ).value );
				ret = new ParseValue( 92 , oper );
				break;
			case 444:
				oper = ExprNode.create( ( (ParseValue) yystack
						.get( yysp - 3 ) ).value ,
						(String) ( (ParseValue) yystack.get( yysp - 1 ) ).value , 0 , 0 );
				ret = new ParseValue( 92 , oper );
				break;
			case 445:
				oper = ExprNode
						.create(
								( (ParseValue) yystack.get( yysp - 6 ) ).value ,
								(String) ( (ParseValue) yystack
										.get( yysp - 4 ) ).value ,
								( (Number) ( (ParseValue) yystack
										.get( yysp - 2 ) ).value ).intValue() ,
								0 );
				ret = new ParseValue( 92 , oper );
				break;
			case 446:
				oper = ExprNode
						.create( ( (ParseValue) yystack.get( yysp - 8 ) ).value ,
								(String) ( (ParseValue) yystack
										.get( yysp - 6 ) ).value ,
								( (Number) ( (ParseValue) yystack
										.get( yysp - 4 ) ).value ).intValue() ,
								( (Number) ( (ParseValue) yystack
										.get( yysp - 2 ) ).value ).intValue() );
				ret = new ParseValue( 92 , oper );
				break;
			case 447: // <yfunction_list> ::= '[' <literal_string> ']'
				oper = ( (ParseValue) yystack.get( yysp - 1 ) ).value;
				ExprNode en = new ExprNode( 103 , new Object[] { oper } );
				ret = new ParseValue( 92 , en );
				break;
			// Unlike action 449, the side is fixed to BOTH, and the name read here is passed as
			// the characters.
			case 448: // trim with the given characters from both ends
				name = (String) ( (ParseValue) yystack.get( yysp - 3 ) ).value;
				oper = ExprNode.create( ( (ParseValue) yystack
						.get( yysp - 1 ) ).value , name , "BOTH" );
				ret = new ParseValue( 92 , oper );
				break;
			// Unlike action 448, the characters are fixed to a single blank, and the name read
			// here is passed as the side.
			case 449: // trim blanks from the given side
				name = (String) ( (ParseValue) yystack.get( yysp - 3 ) ).value;
				oper = ExprNode.create( ( (ParseValue) yystack
						.get( yysp - 1 ) ).value , " " , name );
				ret = new ParseValue( 92 , oper );
				break;
		// The caller must route only actions 420 to 449 here; any other number throws.
		default :
			throw new Exception( "Invalid action number found in internal parse table" );
		}
		return ret;
	}

	// Reduce action 450 of the internal parse table: trim with a side and characters.
	private ParseValue reduceTrimChar( int action , ParseSymbol spitem ,
			ValueStack yystack , final int yysp ) throws Exception
	{
		ParseValue ret = null;
		Object oper = null;
		switch ( action )
		{
			case 450:
				String name = (String) ( (ParseValue) yystack
						.get( yysp - 4 ) ).value;
				String param = (String) ( (ParseValue) yystack
						.get( yysp - 3 ) ).value;

				// The order of the arguments matches actions 448 and 449: the operand, then the
				// characters, then the side.
				oper = ExprNode.create( ( (ParseValue) yystack
						.get( yysp - 1 ) ).value , param , name );
				ret = new ParseValue( 92 , oper );
				break;
		// Only action 450 is handled here; any other number throws.
		default :
			throw new Exception( "Invalid action number found in internal parse table" );
		}
		return ret;
	}


}
