package com.valsalia.sql;

import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.Expression;
import com.dorlafen.global.ParseStack;
import com.dorlafen.global.SequenceOptions;
import com.dorlafen.parser.ParseItem;
import com.dorlafen.parser.ParseState;
import com.valsalia.country.FieldRef;
import com.valsalia.country.SqlExpr;
import com.valsalia.country.ValueRef;

// The table of actions that the SQL parser runs when it reduces a grammar rule.
class SqlParseActions
{
	// reference to parser
	QueryParser parser;

	/**
	 * Runs the reduce action for rules 60 to 89. No case pops the stack. Operands are read at
	 * fixed offsets below top, where top-0 is the rightmost symbol of the rule. The result is a
	 * new item tagged with the left-hand symbol number. The casts assume the grammar put the
	 * matching type in each slot, and a mismatch throws ClassCastException.
	 */
	private ParseItem reduceStatementAction(int act_num, ParseState state, ParseStack stack, final int top) throws Exception
	{
		switch (act_num)
		{

				/* column set value */
				case 60:
				{
					ColumnRef column = (ColumnRef)((ParseItem)stack.get(top-2)).value;
					ParseItem operator = (ParseItem)stack.get(top-1);
					String    update_value = (String)((ParseItem)stack.get(top-0)).value;
					SqlExpr   ACTION_result_1;

					// Only operator kinds 1101 and 1105 are accepted, and both build the same
					// expression that carries the kind. Any other kind is a syntax error with code
					// 270336.
					if( operator.kind == 1101 )
						ACTION_result_1 = new SqlExpr( operator.kind, new ValueRef( column ), update_value );
					else
					{
						if( operator.kind != 1105 )
							throw ExceptionFactory.create("Syntax Error: Only #> can be used for set value for column in SQL.", 270336);

						ACTION_result_1 = new SqlExpr( operator.kind, new ValueRef( column ), update_value );
					}
					return new ParseItem( 59, ACTION_result_1 );
				}

				case 61:
				{
					String    column = (String)((ParseItem)stack.get(top-0)).value;
					ExprList  ACTION_exprList_1;

					ACTION_exprList_1 = new ExprList(10);
					ACTION_exprList_1.add( column );

					return new ParseItem( 56, ACTION_exprList_1 );
				}

				case 62:
				{
					ExprList  ACTION_exprList_1 = (ExprList)((ParseItem)stack.get(top-2)).value;
					String    column = (String)((ParseItem)stack.get(top-0)).value;
					ExprList  ACTION_result_1;

					// Adds to the list built by earlier reductions and passes that same instance
					// up.
					ACTION_result_1 = ACTION_exprList_1;
					ACTION_result_1.add( column );

					return new ParseItem( 56, ACTION_result_1 );
				}

				case 63:
				{
					Object[]    whereArgs;
					ExprList    whereArgsHelp;

					whereArgs = (Object[])((ParseItem)stack.get(top-0)).value;

					whereArgsHelp = new ExprList(10);
					whereArgsHelp.add( whereArgs );

					return new ParseItem( 54, whereArgsHelp );
				}

				case 64:
				{
					ExprList delete_list_result = (ExprList)((ParseItem)stack.get(top-2)).value;
					Object[] whereArgs = (Object[])((ParseItem)stack.get(top-0)).value;

					ExprList result = delete_list_result;
					// Adds to the list from the left operand in place. The symbol at top-1 is not
					// read.
					result.add( whereArgs );

					return new ParseItem( 54, result );
				}

				/* select-cmd */
				case 65:
				{
					SelectClause          select_list_result;
					ExprList              expr_list;
					Object[]              order_by_clause;
					Boolean               lock_update;

					select_list_result = (SelectClause)((ParseItem)stack.get(top-3)).value;
					expr_list = (ExprList)((ParseItem)stack.get(top-2)).value;
					order_by_clause = (Object[])((ParseItem)stack.get(top-1)).value;
					lock_update = (Boolean)((ParseItem)stack.get(top-0)).value;

					select_list_result.options         = expr_list;
					select_list_result.params          = order_by_clause;

					if(lock_update != null)
					{
						// FOR UPDATE is rejected when the select has a join clause or names more
						// than one table. Options and params are already set on the clause by this
						// point, so a throw leaves it partly filled.
						if(select_list_result.joinClause!=null || select_list_result.tables.size() > 1)
							throw ExceptionFactory.create("Syntax Error: FOR UPDATE can only be used for one table.", 270336);

						select_list_result.lockMode = 70;
					}

					// attach the nodes collected by the parser at the current nesting level
					if(parser.operands.size() == parser.position + 1)
					{
						// The collected lists are attached only when the parser holds exactly one
						// list per level up to the current position; otherwise the clause keeps
						// what it had. This rule appends to existing nodes, while the eight-symbol
						// rule replaces them.
						select_list_result.fromNodes = TreeNode.appendArray(select_list_result.fromNodes, (ExprList)parser.operands.get(parser.position));
						select_list_result.subqueries= SubqueryValue.appendAll(select_list_result.subqueries, (ExprList)parser.operators.get(parser.position));
					}

					return new ParseItem( 12, select_list_result );
				}

				case 66:
				{
					SelectClause select_list_result = (SelectClause)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 13, select_list_result );
				}

				case 67:
				{
					CompoundSelect  ACTION_union_1;
					SelectClause    ACTION_result_1;

					ACTION_union_1  = (CompoundSelect)((ParseItem)stack.get(top-0)).value;
					// Wraps a compound so that it reduces to the same symbol, 13, as a plain
					// select.
					ACTION_result_1 = new SelectClause( ACTION_union_1 );

					return new ParseItem( 13, ACTION_result_1 );
				}

				case 68:
				{
					SelectClause       ACTION_union_clause_1, ACTION_union_clause_2;
					int                ACTION_union_all_flag;
					CompoundSelect     ACTION_result_1;

					ACTION_union_clause_1      = (SelectClause)((ParseItem)stack.get(top-2)).value;
					ACTION_union_all_flag      = ((ParseItem)stack.get(top-1)).kind;
					ACTION_union_clause_2      = (SelectClause)((ParseItem)stack.get(top-0)).value;

					ACTION_result_1 = new CompoundSelect( ACTION_union_clause_1, ACTION_union_all_flag, ACTION_union_clause_2 );

					return new ParseItem( 14, ACTION_result_1 );
				}

				case 69:
				{
					CompoundSelect  ACTION_union_clause_1;
					SelectClause    ACTION_union_clause_2;
					int             ACTION_union_all_flag;

					ACTION_union_clause_1      = (CompoundSelect)((ParseItem)stack.get(top-2)).value;
					ACTION_union_all_flag      = ((ParseItem)stack.get(top-1)).kind;
					ACTION_union_clause_2      = (SelectClause)((ParseItem)stack.get(top-0)).value;

					// Appends the new select to the existing compound in place, instead of
					// wrapping it in a new compound as the previous rule does.
					ACTION_union_clause_1.addOperand( ACTION_union_all_flag, ACTION_union_clause_2 );

					return new ParseItem( 14, ACTION_union_clause_1 );
				}

				case 70:
				{
					CompoundSelect     ACTION_union_clause_1;
					int                ACTION_union_all_flag;
					SelectClause       ACTION_union_clause_2;
					CompoundSelect     ACTION_result_1;

					ACTION_union_clause_1      = (CompoundSelect)((ParseItem)stack.get(top-3)).value;
					ACTION_union_all_flag      = ((ParseItem)stack.get(top-1)).kind;
					ACTION_union_clause_2      = (SelectClause)((ParseItem)stack.get(top-0)).value;

					// Builds a new compound around the existing one. The symbol at top-2 is not
					// read.
					ACTION_result_1 = new CompoundSelect( ACTION_union_clause_1, ACTION_union_all_flag, ACTION_union_clause_2 );

					return new ParseItem( 14, ACTION_result_1 );
				}

				case 71:
				{
					CompoundSelect    ACTION_union_list_1, ACTION_union_list_2;
					int               ACTION_union_all_flag;

					ACTION_union_list_1        = (CompoundSelect)((ParseItem)stack.get(top-4)).value;
					ACTION_union_all_flag      = ((ParseItem)stack.get(top-3)).kind;
					ACTION_union_list_2        = (CompoundSelect)((ParseItem)stack.get(top-1)).value;

					ACTION_union_list_1.addOperand( ACTION_union_all_flag, ACTION_union_list_2 );

					return new ParseItem( 14, ACTION_union_list_2 );
				}

				case 72:
				{
					CompoundSelect     ACTION_union_list_1;
					int                ACTION_union_all_flag;
					CompoundSelect     ACTION_union_list_2;
					CompoundSelect     ACTION_result_1;

					ACTION_union_list_1        = (CompoundSelect)((ParseItem)stack.get(top-5)).value;
					ACTION_union_all_flag      = ((ParseItem)stack.get(top-3)).kind;
					ACTION_union_list_2        = (CompoundSelect)((ParseItem)stack.get(top-1)).value;

					// Nests two compounds. Only top-5, top-3 and top-1 are read.
					ACTION_result_1 = new CompoundSelect(ACTION_union_list_1, ACTION_union_all_flag, ACTION_union_list_2);

					return new ParseItem( 14, ACTION_result_1 );
				}

				case 73:
				{
					SelectClause selectClause = (SelectClause)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 11, selectClause );
				}

				case 74:
				{
					SelectClause selectClause;

					// Reads every slot from top-7 to top-0 except top-6.
					selectClause = ((SelectClause)((ParseItem)stack.get(top-7)).value)
							.bind( (ExprList)((ParseItem)stack.get(top-5)).value,
							((ParseItem)stack.get(top-4)).value, (Object[])((ParseItem)stack.get(top-3)).value,
							(ExprList)((ParseItem)stack.get(top-2)).value,
							(Boolean)((ParseItem)stack.get(top-1)).value, ((ParseItem)stack.get(top-0)).value );

					// take over the nodes collected by the parser at the current nesting level
					if(parser.operands.size() == parser.position + 1)
					{
						// Replaces fromNodes and subqueries rather than appending, under the same
						// size guard as the appending rule.
						selectClause.fromNodes = TreeNode.createArray((ExprList)parser.operands.get(parser.position));
						selectClause.subqueries= SubqueryValue.fromList((ExprList)parser.operators.get(parser.position));
					}

					return new ParseItem( 11, selectClause );
				}

				case 75:
				{
					Object first  = ((ParseItem)stack.get(top-3)).value;
					Object second = ((ParseItem)stack.get(top-2)).value;
					ExprList list = (ExprList)((ParseItem)stack.get(top-1)).value;
					Object last   = ((ParseItem)stack.get(top-0)).value;

					SelectClause selectClause = new SelectClause( first, second, list, last );

					return new ParseItem( 10, selectClause );
				}

				case 76:
				{
					Expression expression = (Expression)((ParseItem)stack.get(top-1)).value;
					Object extra = ((ParseItem)stack.get(top-0)).value;

					// A null list marks the form without the list that the next rule reads.
					ExpressionItem item = new ExpressionItem( expression, null, extra );

					return new ParseItem( 6, item );
				}

				case 77:
				{
					Expression expression = (Expression)((ParseItem)stack.get(top-4)).value;
					ExprList list = (ExprList)((ParseItem)stack.get(top-2)).value;
					Object extra = ((ParseItem)stack.get(top-0)).value;

					ExpressionItem item = new ExpressionItem( expression, list, extra );

					return new ParseItem( 6, item );
				}

				case 78:
				{
					ExprList optAsc = (ExprList)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 44, optAsc );
				}

				case 79:
				{
					SelectClause selectClause = (SelectClause)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 44, selectClause );
				}

				case 80:
				{
					FieldRef fieldRef = (FieldRef)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 44, fieldRef );
				}

				/* create-sequence */
				case 81:
				{
					Boolean          dbName;
					Expression       seqName;
					SequenceOptions  options;

					dbName  = (Boolean)((ParseItem)stack.get(top-2)).value;
					seqName = (Expression)((ParseItem)stack.get(top-1)).value;
					options = (SequenceOptions)((ParseItem)stack.get(top-0)).value;

					// Option 135 is refused here, and option 133 is refused in ALTER SEQUENCE, as
					// the messages say. A null options object means no options were given.
					if( options!=null && options.hasOption( 135 ) )
						throw ExceptionFactory.create( "Syntax Error: RESTART properity can't be used in CREATE SEQUENCE.", 270336 );

					ExtendedCommand createSeq = new ExtendedCommand( dbName, seqName, options );

					return new ParseItem( 20, createSeq );
				}

				/* alter-sequence */
				case 82:
				{
					Expression       seqName;
					SequenceOptions  options;

					seqName = (Expression)((ParseItem)stack.get(top-1)).value;
					options = (SequenceOptions)((ParseItem)stack.get(top-0)).value;

					if( options!=null && options.hasOption( 133 ) )
						throw ExceptionFactory.create( "Syntax Error: START properity can't be used in ALTER SEQUENCE.", 270336 );

					DescriptorHolder holder = new DescriptorHolder( seqName, options );

					return new ParseItem( 21, holder );
				}

				/* no sequence options */
				case 83:
					// An empty option list reduces to null, which is why the CREATE and ALTER
					// rules test options for null first.
					return new ParseItem( 130, null );

				case 84:
				{
					SequenceOptions shared_options = (SequenceOptions)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 130, shared_options );
				}

				/* first sequence option */
				case 85:
				{
					ParseItem shared_option_value;
					SequenceOptions shared_options;

					shared_option_value = (ParseItem)((ParseItem)stack.get(top-0)).value;

					// The first option creates the options object, and each later option is added
					// into that same instance.
					shared_options = new SequenceOptions();

					Sequence.setOption( shared_options, shared_option_value.option, shared_option_value.value );

					return new ParseItem( 131, shared_options );
				}

				/* further sequence option */
				case 86:
				{
					ParseItem shared_option_value;
					SequenceOptions shared_options;

					shared_options = (SequenceOptions)((ParseItem)stack.get(top-1)).value;
					shared_option_value = (ParseItem)((ParseItem)stack.get(top-0)).value;

					// The options object from the left operand is mutated in place, not copied.
					Sequence.setOption( shared_options, shared_option_value.option, shared_option_value.value );

					return new ParseItem( 131, shared_options );
				}

				case 87:
				{
					ParseItem option = (ParseItem)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 129, option );
				}

				case 88:
				{
					ParseItem option = (ParseItem)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 129, option );
				}

				case 89:
				{
					ParseItem option = (ParseItem)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 129, option );
				}

				// Numbers outside 60 to 89 fail with a plain Exception, not a coded syntax error.
				default:
					throw new Exception("Invalid action number found in internal parse table");

		}
	}

	/**
	 * Runs the reduce actions for rules 90 to 119 in the same way. Any other number reaches the
	 * default and throws.
	 */
	private ParseItem reduceSequenceOptionAction(int act_num, ParseState state, ParseStack stack, final int top) throws Exception
	{
		switch (act_num)
		{

				case 90:
				{
					ParseItem option = (ParseItem)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 129, option );
				}

				case 91:
				{
					ParseItem option = (ParseItem)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 129, option );
				}

				case 92:
				{
					ParseItem option = (ParseItem)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 129, option );
				}

				case 93:
				{
					ParseItem option = (ParseItem)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 129, option );
				}

				case 94:
				{
					ParseItem option = (ParseItem)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 129, option );
				}

				/* sequence data type */
				case 95:
				{
					ParseItem type_action;
					int[] type;

					type_action = (ParseItem)stack.get(top-1);

					type = ColumnSpec.lookup((String)((ParseItem)stack.get(top-0)).value);

					// A type is accepted only when the lookup gives 1 in the first slot and a
					// SMALLINT, TINYINT, INTEGER or BIGINT JDBC code in the second. A null lookup
					// falls through to the error.
					if( type != null && type[0] == 1 && (type[1] == java.sql.Types.SMALLINT || type[1] == java.sql.Types.TINYINT || type[1] == java.sql.Types.INTEGER || type[1] == java.sql.Types.BIGINT) )
					{
						// The JDBC code is stored on the keyword's own item, so whatever option
						// that item already carries goes with the value.
						type_action.value = new Integer(type[1]);
						return new ParseItem( 121, type_action );
					}
					throw ExceptionFactory.create("Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT", 270336);
				}

				case 96:
				{
					ParseItem option;

					option   = (ParseItem)stack.get(top-1);
					// The keyword item is reused with its value replaced by the number. A
					// non-Number operand fails the cast with ClassCastException.
					option.value = (Number) ((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 122, option );
				}

				case 97:
				{
					ParseItem option;

					option   = (ParseItem)stack.get(top-1);
					option.value = (Number) ((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 127, option );
				}

				case 98:
				{
					ParseItem option;

					option   = (ParseItem)stack.get(top-1);
					option.value = (Number) ((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 123, option );
				}

				case 99:
				{
					ParseItem option;

					option   = (ParseItem)stack.get(top-0);
					// The value is cleared to null, so the option is recorded with no number. The
					// paired rule below stores one.
					option.value = null;

					return new ParseItem( 124, option );
				}

				case 100:
				{
					ParseItem option;

					option   = (ParseItem)stack.get(top-1);
					option.value = (Number) ((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 124, option );
				}

				case 101:
				{
					ParseItem option;

					option   = (ParseItem)stack.get(top-0);
					option.value = null;

					return new ParseItem( 125, option );
				}

				case 102:
				{
					ParseItem option;

					option   = (ParseItem)stack.get(top-1);
					option.value = (Number) ((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 125, option );
				}

				case 103:
				{
					ParseItem option;

					option   = (ParseItem)stack.get(top-0);
					option.value = null;

					return new ParseItem( 126, option );
				}

				case 104:
				{
					ParseItem option;

					option   = (ParseItem)stack.get(top-1);
					option.value = (Number) ((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 126, option );
				}

				case 105:
				{
					ParseItem option;

					option   = (ParseItem)stack.get(top-0);
					option.value = null;

					return new ParseItem( 128, option );
				}

				case 106:
				{
					ParseItem option;

					// Unlike its neighbours, this rule leaves the keyword item's value as it was.
					option   = (ParseItem)stack.get(top-0);

					return new ParseItem( 128, option );
				}

				case 107:
				{
					NullType nullType = new NullType();

					return new ParseItem( 24, nullType );
				}

				case 108:
				{
					StringToken stringToken;

					// With no text operand the token gets null text; the one-operand rule below
					// passes the text.
					stringToken = new StringToken(152, null);

					return new ParseItem( 25, stringToken );
				}

				case 109:
				{
					StringToken stringToken;
					String text;

					text = (String)((ParseItem)stack.get(top-0)).value;

					stringToken = new StringToken(152, text);

					return new ParseItem( 25, stringToken );
				}

				case 110:
				{
					SequenceOptions options;

					options = (SequenceOptions) ((ParseItem)stack.get(top-0)).value;
					OptionsStatement statement = new OptionsStatement(Node.create(141, options));

					return new ParseItem( 22, statement );
				}

				case 111:
				{
					SequenceOptions options;

					options = (SequenceOptions) ((ParseItem)stack.get(top-0)).value;
					NodeWrapper node = new NodeWrapper(Node.create(142, options));

					return new ParseItem( 23, node );
				}

				case 112:
				{
					// With no options the item holds a wrapper around a null node, not a null
					// value.
					NodeWrapper node = new NodeWrapper(null);

					return new ParseItem( 23, node );
				}

				/* first option */
				case 113:
				{
					ParseItem option;
					SequenceOptions seed;

					option = (ParseItem)((ParseItem)stack.get(top-0)).value;

					seed = new SequenceOptions();
					Node.setOption( seed, option.option, option.value );

					return new ParseItem( 132, seed );
				}

				/* further option */
				case 114:
				{
					ParseItem option;

					// The seed sits two slots down, and the symbol between it and the new option
					// is not read.
					SequenceOptions seed = (SequenceOptions) ((ParseItem)stack.get(top-2)).value;
					option = (ParseItem)((ParseItem)stack.get(top-0)).value;

					Node.setOption( seed, option.option, option.value );

					return new ParseItem( 132, seed );
				}

				case 115:
				{
					ParseItem option = (ParseItem)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 133, option );
				}

				case 116:
				{
					ParseItem option = (ParseItem)((ParseItem)stack.get(top-0)).value;

					return new ParseItem( 133, option );
				}

				case 117:
				{
					// These three rules give the values 1, 2 and 4 under the same item kind 143,
					// each a distinct single bit.
					ParseItem opt = new ParseItem(143, new Integer(1));

					return new ParseItem( 134, opt );
				}

				case 118:
				{
					ParseItem opt = new ParseItem(143, new Integer(2));

					return new ParseItem( 134, opt );
				}

				case 119:
				{
					ParseItem opt = new ParseItem(143, new Integer(4));

					return new ParseItem( 134, opt );
				}

				default:
					throw new Exception("Invalid action number found in internal parse table");

		}
	}

}
