/*
 * Turns each reduction of the SQL grammar into a value for the parser's value stack. reduce
 * receives the rule number, the stack and the index of its top entry, reads the rule's symbols at
 * base minus their distance from the end, builds or forwards an object, and returns it wrapped in
 * a ParseItem tagged with a symbol number. Expression rules combine operands at once through
 * ExpressionOperators, BinaryOperation, Function and AggregateFunction, and the where, having and
 * rule 184 conditions must pass a boolean type check. Nested statements share state held in the
 * parser: rule 378 raises parser.position, rule 379 lowers it again and files the finished
 * sub-statement into parser.buffer and parser.auxBuffer at the enclosing level, and rules 3, 40,
 * 49 and 168 read those lists back.
 */
package com.valsalia.sql;

import com.valsalia.encoder.AggregateFunction;
import com.valsalia.encoder.BinaryOperation;
import com.valsalia.encoder.ColumnRef;
import com.valsalia.encoder.ExpressionOperators;
import com.valsalia.encoder.Function;
import com.valsalia.encoder.Parameter;
import com.valsalia.global.OptionMap;
import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueStack;
import com.valsalia.parser.ParseContext;
import com.valsalia.parser.ParseItem;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.TypeNames;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Semantic actions run by the SQL parser when it reduces a grammar rule.
 */
class SqlParserActions {

	/**
	 * Parser whose state the actions share: sqlContext for evaluating expressions, columnCount for
	 * a new statement, and the per-level lists buffer and auxBuffer indexed by position. Many
	 * rules dereference it, so it must be assigned before the first call to reduce.
	 */
	SelectParser parser;

	/**
	 * Wraps a value into a column reference that carries the given alias as its table name.
	 */
	private static final ColumnRef wrapValue( Object value, String alias ) {

		ColumnRef column;

		// A column reference with no table name is reused and receives the alias directly. A
		// reference that already has a table name does not match here; it falls to the last branch
		// and is wrapped in a new ColumnRef named by its toString.
		if( value instanceof ColumnRef && ( ( ColumnRef ) value ).getTableName() == null ) {

			column = ( ColumnRef ) value;
		}
		else if( value == null ) {

			// A null value still yields a column, named and targeted by the string "null" and
			// holding a null value, so an alias can be attached to it like to any other column.
			column = new ColumnRef( "null" );
			column.setTarget( "null" );
			column.setValue( null );
		}
		else {

			// Any other value becomes a column named by its toString, with the original object
			// kept as target; for example a Number 5 yields a column named "5" whose target is
			// that Number.
			column = new ColumnRef( value.toString() );
			column.setTarget( value );
		}

		// Runs on every branch, so the returned column always carries the given alias, even when
		// that alias is null.
		column.setTableName( alias );

		return column;
	}

	/**
	 * Evaluates expr in the given SQL context and accepts the evaluated result only when TypeNames
	 * reports Types.BIT or -80298029 for it; the result, not the original expression, is returned.
	 * Any other type raises a syntax error with state code 270336. Rules 184, 217 and 226 run
	 * their conditions through here, so a condition of the wrong type fails while the statement is
	 * still being parsed.
	 */
	private static final Object checkBooleanExpr( Object expr, String ctx )
		throws SQLException {

		Object result = ExpressionOperators.evaluateExpression( expr, ctx );
		int type = TypeNames.typeOf( result );

		if( type == Types.BIT || 
			type == -80298029 ) {

			return result;
		}
		// The message embeds the unevaluated expression through its toString, so it shows what was
		// written rather than what it evaluated to.
		throw SQLState.SQLException( "Syntax Error: Can't confirm whether "
			+ expr + " is a boolean expression.", 270336 );
	}

	/**
	 * Sets the alias only on TableBase and QualifiedName instances. Any other data source is left
	 * untouched and raises no error, so rules 172 to 176 then return their input with no alias
	 * recorded.
	 */
	private static final void setAlias( Object ds, String alias )
		throws SQLException {

		if( ds instanceof TableBase ) {

			( ( TableBase ) ds ).setAlias( alias );
		}
		else if( ds instanceof QualifiedName ) {

			( ( QualifiedName ) ds ).setAlias( alias );
		}
	}

	/**
	 * Both operands go through unwrapSingle first, so a one-element array acts like its element,
	 * and the operation is then handed to ExpressionOperators.operate with the operator code, a
	 * fixed 0 and the parser's SQL context. Rules 259 to 270 build every binary expression through
	 * here.
	 */
	private Object evalBinary( int op, Object left, Object right )
		throws SQLException {

		return ExpressionOperators.operate( op, unwrapSingle( left ),
			unwrapSingle( right ), 0, parser.sqlContext );
	}

	/**
	 * Returns the sole element of a one-element Object[]; anything else comes back unchanged,
	 * including empty arrays, longer arrays and non-arrays. For example {7} becomes 7 while {1, 2}
	 * stays an array, which is what rules 276 and 277 test to reject a multi-value left side of
	 * IN.
	 */
	private static final Object unwrapSingle( Object value ) {

		if( value instanceof Object[] ) {

			Object[] values = ( Object[] ) value;

			if( values.length == 1 ) {

				value = values[ 0 ];
			}
		}
		return value;
	}

	/**
	 * Runs the action of grammar rule i on the top of the value stack and returns the reduced symbol.
	 */
	public final ParseItem reduce( int i, ParseContext context,
		ValueStack values, int base ) throws SQLException {

		Object rtn = null;
		ParseItem it2 = null;
		// In every case the rule's symbols end at index base of the value stack, so
		// values.get(base - 0) is the rule's last symbol and values.get(base - k) the one k places
		// before it. Each stack entry is a ParseItem whose value field holds the symbol's object,
		// and the first constructor argument of the returned item is the symbol number the result
		// stands for.
		switch( i ) {

			case 0:
				{
					rtn = null;
					// The statement list sits one place below the top. context.accept() is called
					// in this case alone, which ends the parse once the complete list has been
					// reduced.
					ParsedStatement res = ( ParsedStatement ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					context.accept();
					return new ParseItem( 0, res );
				}
			case 1:
				{
					rtn = null;
					BaseNode node = ( BaseNode ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					// The first statement creates the ParsedStatement and copies
					// parser.columnCount at that moment; rule 2 appends each later statement to
					// the same object without updating columns.
					ParsedStatement res = new ParsedStatement();
					res.columns = parser.columnCount;
					res.nodes.add( node );
					return new ParseItem( 1, res );
				}
			case 2:
				{
					rtn = null;
					ParsedStatement res = ( ParsedStatement ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					BaseNode node = ( BaseNode ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					res.nodes.add( node );
					return new ParseItem( 1, res );
				}
			case 3:
				{
					rtn = null;
					BaseNode node = ( BaseNode ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					String ln = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					// An alias that is null or a single character is stored as the empty string;
					// for example "t" becomes "" while "tx" is kept as it is.
					node.alias = ( ln == null || ln.length() <= 1 ) ? "" : ln;

					// Collected sub-statements are attached only when the buffer's last index
					// equals position, meaning a list exists for the current level and none for a
					// deeper one; at position 0 that requires exactly one list in the buffer.
					if( parser.buffer.size() == parser.position + 1 ) {

						// Children come from buffer and the row buffer from auxBuffer at the same
						// index; rule 379 appends to both lists in step, so the entries correspond
						// by position.
						node.children = TreeNode.toNodeArray( ( RecordList )parser.buffer.elementAt( parser.position ) );
						node.buffer = RowBuffer.fromRecords( ( RecordList )parser.auxBuffer.elementAt( parser.position ) );
					}
					return new ParseItem( 2, node );
				}
			case 4:
				{
					rtn = null;
					// Rules 4 to 32 each forward a finished statement object unchanged under
					// symbol 3; the cast only checks that the expected kind of object reached the
					// rule and throws ClassCastException otherwise.
					ResultRow res = ( ResultRow ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 5:
				{
					rtn = null;
					ColumnValue res = ( ColumnValue ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 6:
				{
					rtn = null;
					ArgumentHolder res = ( ArgumentHolder ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 7:
				{
					rtn = null;
					ColumnFlag res = ( ColumnFlag ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 8:
				{
					rtn = null;
					ValueSpec res = ( ValueSpec ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 9:
				{
					rtn = null;
					NamedValue res = ( NamedValue ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 10:
				{
					rtn = null;
					CreateIndexSpec res = ( CreateIndexSpec ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 11:
				{
					rtn = null;
					ParamSpec res = ( ParamSpec ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 12:
				{
					rtn = null;
					ColumnGroup res = ( ColumnGroup ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 13:
				{
					rtn = null;
					CharsetSpec res = ( CharsetSpec ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 14:
				{
					rtn = null;
					SqlTypeDescriptor res = ( SqlTypeDescriptor ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 15:
				{
					rtn = null;
					TableRef res = ( TableRef ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 16:
				{
					rtn = null;
					FlaggedSource res = ( FlaggedSource ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 17:
				{
					rtn = null;
					ColumnOption res = ( ColumnOption ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 18:
				{
					rtn = null;
					UniqueRef res = ( UniqueRef ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 19:
				{
					rtn = null;
					IndexRef res = ( IndexRef ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 20:
				{
					rtn = null;
					SequenceSpec res = ( SequenceSpec ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 21:
				{
					rtn = null;
					CheckSpec res = ( CheckSpec ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 22:
				{
					rtn = null;
					TableHandleBase res = ( TableHandleBase ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 23:
				{
					rtn = null;
					TableOptions res = ( TableOptions ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 24:
				{
					rtn = null;
					StartTransactionRequest res = ( StartTransactionRequest ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 25:
				{
					rtn = null;
					BaseTypeInfo res = ( BaseTypeInfo ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 26:
				{
					rtn = null;
					NameRef res = ( NameRef ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 27:
				{
					rtn = null;
					NameSpec res = ( NameSpec ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 28:
				{
					rtn = null;
					IdentRef res = ( IdentRef ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 29:
				{
					rtn = null;
					SelectItem res = ( SelectItem ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 30:
				{
					rtn = null;
					ReferenceSpec res = ( ReferenceSpec ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 31:
				{
					rtn = null;
					ColumnList res = ( ColumnList ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 32:
				{
					rtn = null;
					ChunkHolder res = ( ChunkHolder ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 3, res );
				}
			case 33:
				{
					rtn = null;
					// Consumes no stack value; an empty SelectItem is produced for its alternative
					// of symbol 14.
					SelectItem res = new SelectItem();
					return new ParseItem( 14, res );
				}
			case 34:
				{
					rtn = null;
					QualifiedName col = ( QualifiedName ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					Object alias = ( ( ParseItem ) values.get( base - 0 ) ).value;

					// The alias is passed as whatever object the last symbol carries, without a
					// type check, while the name must be a QualifiedName.
					NamedValue res = new NamedValue( col, alias );
					return new ParseItem( 12, res );
				}
			case 35:
				{
					rtn = null;
					// The name sits three places below the top and the argument list one place
					// below it; the symbols between them are not read.
					QualifiedName obj = ( QualifiedName ) ( ( ParseItem ) values.get( base - 3 ) ).value;
					RecordList args = ( RecordList ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					Object alias = ( ( ParseItem ) values.get( base - 0 ) ).value;

					ValueSpec res = new ValueSpec( obj, args, alias );
					return new ParseItem( 13, res );
				}
			case 36:
				{
					rtn = null;
					RecordList pair = ( RecordList ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					// The record list of pairs is wrapped as is; the ColumnList keeps the list
					// object the pair rules built.
					ColumnList res = new ColumnList( pair );
					return new ParseItem( 35, res );
				}
			case 37:
				{
					rtn = null;
					RecordList head = ( RecordList ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					ColumnInfo type = ( ColumnInfo ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					Object[] other = ( Object[] ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					// Only the first element of the trailing array is passed on, and a null array
					// passes null, so an absent trailing clause leaves the third argument empty.
					ChunkHolder res = new ChunkHolder( head, type, other == null ? null : other[ 0 ] );
					return new ParseItem( 36, res );
				}
			case 38:
				{
					rtn = null;
					String token = ( String ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					Object ref = ( ( ParseItem ) values.get( base - 0 ) ).value;

					// Starts a list of {token, ref} pairs with initial room for 10; the symbol
					// between token and ref is not read. Rule 39 appends further pairs to the same
					// list, so two pairs give a list of two two-element arrays.
					RecordList list = new RecordList( 10 );
					list.add( new Object[] { token, ref } );
					return new ParseItem( 55, list );
				}
			case 39:
				{
					rtn = null;
					RecordList list = ( RecordList ) ( ( ParseItem ) values.get( base - 4 ) ).value;
					String token = ( String ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					Object ref = ( ( ParseItem ) values.get( base - 0 ) ).value;

					list.add( new Object[] { token, ref } );

					return new ParseItem( 55, list );
				}
			case 40:
				{
					rtn = null;
					ResultRow column = ( ResultRow ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					RecordList filter = ( RecordList ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					Boolean update = ( Boolean ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					// The filter list is stored before the update check, and a null update flag
					// leaves forUpdate as it was.
					column.fromList = filter;
					if( update != null ) {

						column.forUpdate = update;

						// Once forUpdate is set, a statement with a tableRef or with more than one
						// entry in selectList is rejected with code 270336, so only a single-entry
						// selectList with no tableRef passes.
						if( column.forUpdate ) {

							if( column.tableRef != null || column.selectList.size() > 1 ) {

								throw SQLState.SQLException( "Syntax Error: FOR UPDATE can only be used for one table.", 270336 );
							}
						}
					}

					// Unlike rule 49, which replaces nodes and buffer, this rule appends the
					// current level's sub-statement nodes to those the row already has and merges
					// the row buffers.
					if( parser.buffer.size() == parser.position + 1 ) {

						column.nodes = TreeNode.appendNodes( column.nodes, ( RecordList )parser.buffer.elementAt( parser.position ) );
						column.buffer = RowBuffer.merge( column.buffer, ( RecordList )parser.auxBuffer.elementAt( parser.position ) );
					}

					return new ParseItem( 17, column );
				}
			case 41:
				{
					rtn = null;
					ResultRow filter = ( ResultRow ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 18, filter );
				}
			case 42:
				{
					rtn = null;
					JoinSpec join = ( JoinSpec ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					// A single join is wrapped in a ResultRow, so both alternatives of symbol 18
					// deliver a ResultRow to the rules above them.
					ResultRow res = new ResultRow( join );
					return new ParseItem( 18, res );
				}
			case 43:
				{
					rtn = null;
					ResultRow left = ( ResultRow ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					// The operator is kept as its whole stack item because its code, not its
					// value, selects how the two sides are combined.
					ParseItem op = ( ParseItem ) values.get( base - 1 );
					ResultRow right = ( ResultRow ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					// Rule 43 starts a JoinSpec from two rows; rule 44 extends an existing
					// JoinSpec in place with add, rules 45 and 47 nest the existing JoinSpec as
					// the left side of a new one, and rule 46 adds a whole JoinSpec to the left
					// one.
					JoinSpec res = new JoinSpec( left, op.code, right );
					return new ParseItem( 19, res );
				}
			case 44:
				{
					rtn = null;
					JoinSpec expr = ( JoinSpec ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					ParseItem op = ( ParseItem ) values.get( base - 1 );
					ResultRow right = ( ResultRow ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					expr.add( op.code, right );
					return new ParseItem( 19, expr );
				}
			case 45:
				{
					rtn = null;
					JoinSpec left = ( JoinSpec ) ( ( ParseItem ) values.get( base - 3 ) ).value;
					ParseItem op = ( ParseItem ) values.get( base - 1 );
					ResultRow right = ( ResultRow ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					JoinSpec res = new JoinSpec( left, op.code, right );
					return new ParseItem( 19, res );
				}
			case 46:
				{
					rtn = null;
					JoinSpec left = ( JoinSpec ) ( ( ParseItem ) values.get( base - 4 ) ).value;
					ParseItem op = ( ParseItem ) values.get( base - 3 );
					JoinSpec right = ( JoinSpec ) ( ( ParseItem ) values.get( base - 1 ) ).value;

					left.add( op.code, right );
					return new ParseItem( 19, left );
				}
			case 47:
				{
					rtn = null;
					JoinSpec left = ( JoinSpec ) ( ( ParseItem ) values.get( base - 5 ) ).value;
					ParseItem op = ( ParseItem ) values.get( base - 3 );
					JoinSpec right = ( JoinSpec ) ( ( ParseItem ) values.get( base - 1 ) ).value;

					JoinSpec res = new JoinSpec( left, op.code, right );
					return new ParseItem( 19, res );
				}
			case 48:
				{
					rtn = null;
					ResultRow res = ( ResultRow ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 16, res );
				}
			case 49:
				{
					rtn = null;
					// Reads seven of eight symbols: the row seven places down, then list, filter,
					// group, having, separator and ln from the last six places; the symbol six
					// places down is not read.
					ResultRow column = ( ResultRow ) ( ( ParseItem ) values.get( base - 7 ) ).value;
					RecordList list = ( RecordList ) ( ( ParseItem ) values.get( base - 5 ) ).value;
					Object filter = ( ( ParseItem ) values.get( base - 4 ) ).value;

					Object[] group = ( Object[] ) ( ( ParseItem ) values.get( base - 3 ) ).value;
					RecordList having = ( RecordList ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					Boolean separator = ( Boolean ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					Object ln = ( ( ParseItem ) values.get( base - 0 ) ).value;

					// setQuery stores every clause value on the existing row object, and that same
					// object is returned, so no new ResultRow is created here.
					column.setQuery( list, filter, group, having, separator, ln );

					ResultRow res = column;
					// When the current level has its sub-statement lists, they replace the row's
					// nodes and buffer outright rather than being merged with earlier ones.
					if( parser.buffer.size() == parser.position + 1 ) {

						res.nodes = TreeNode.toNodeArray( ( RecordList )parser.buffer.elementAt( parser.position ) );
						res.buffer = RowBuffer.fromRecords( ( RecordList )parser.auxBuffer.elementAt( parser.position ) );
					}

					return new ParseItem( 16, res );
				}
			case 50:
				{
					rtn = null;
					Object column = ( ( ParseItem ) values.get( base - 3 ) ).value;
					Object filter = ( ( ParseItem ) values.get( base - 2 ) ).value;
					RecordList list = ( RecordList ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					RecordList desc = ( RecordList ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					// Builds a ResultRow straight from four consecutive symbols, without
					// consulting the sub-statement buffers.
					ResultRow res = new ResultRow( column, filter, list, desc );
					return new ParseItem( 15, res );
				}
			case 51:
				{
					rtn = null;
					QualifiedName column = ( QualifiedName ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					Object full = ( ( ParseItem ) values.get( base - 0 ) ).value;

					// Rule 51 has no argument list and passes null for it; rule 52 reads the name
					// four places down and the argument list two places down.
					ColumnValue res = new ColumnValue( column, null, full );
					return new ParseItem( 11, res );
				}
			case 52:
				{
					rtn = null;
					QualifiedName obj = ( QualifiedName ) ( ( ParseItem ) values.get( base - 4 ) ).value;
					RecordList args = ( RecordList ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					Object full = ( ( ParseItem ) values.get( base - 0 ) ).value;

					ColumnValue res = new ColumnValue( obj, args, full );
					return new ParseItem( 11, res );
				}
			case 53:
				{
					rtn = null;
					RecordList recordset = ( RecordList ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					// Rules 53 to 55 put a record list, a row or a parameter under the same symbol
					// 48, so any consumer has to check the runtime type.
					return new ParseItem( 48, recordset );
				}
			case 54:
				{
					rtn = null;
					ResultRow filter = ( ResultRow ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 48, filter );
				}
			case 55:
				{
					rtn = null;
					Parameter obj = ( Parameter ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 48, obj );
				}
			case 56:
				{
					rtn = null;
					Boolean check = ( Boolean ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					QualifiedName expr = ( QualifiedName ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					// The Boolean flag is passed as it came from the stack, null included,
					// together with the qualified name.
					CheckSpec res = new CheckSpec( expr, check );
					return new ParseItem( 26, res );
				}
			case 57:
				{
					rtn = null;
					Boolean create = ( Boolean ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					QualifiedName generate = ( QualifiedName ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					OptionMap option = ( OptionMap ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					// CREATE SEQUENCE rejects an option map containing key 159, which the message
					// reports as RESTART; a null map passes without a check.
					if( option != null && option.contains( 159 ) ) {

						throw SQLState.SQLException( "Syntax Error: RESTART properity can't be used in CREATE SEQUENCE.", 270336 );
					}

					SequenceSpec res = new SequenceSpec( generate, create, option );
					return new ParseItem( 25, res );
				}
			case 58:
				{
					rtn = null;
					QualifiedName generate = ( QualifiedName ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					OptionMap option = ( OptionMap ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					// ALTER SEQUENCE instead rejects key 157, which the message reports as START;
					// a null map again passes.
					if( option != null && option.contains( 157 ) ) {

						throw SQLState.SQLException( "Syntax Error: START properity can't be used in ALTER SEQUENCE.", 270336 );
					}
					TableHandleBase res = new TableHandleBase( generate, option );
					return new ParseItem( 27, res );
				}
			case 59:
				// An empty option clause yields a null value rather than an empty map.
				return new ParseItem( 117, null );
			case 60:
				{
					rtn = null;
					OptionMap option = ( OptionMap ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 117, option );
				}
			case 61:
				{
					rtn = null;
					ParseItem option = ( ParseItem ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					// Rule 61 creates the map for the first option and rule 62 adds each later one
					// to it, with SequenceInfo.addOption receiving the key and value of the inner
					// ParseItem.
					OptionMap map = new OptionMap();
					SequenceInfo.addOption( map, option.key, option.value );
					return new ParseItem( 118, map );
				}
			case 62:
				{
					rtn = null;
					OptionMap map = ( OptionMap ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					ParseItem option = ( ParseItem ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					SequenceInfo.addOption( map, option.key, option.value );
					return new ParseItem( 118, map );
				}
			case 63:
				{
					rtn = null;
					// Rules 63 to 70 forward the inner option item, itself a ParseItem carrying
					// key and value, unchanged under symbol 116.
					ParseItem item = ( ParseItem ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 116, item );
				}
			case 64:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 116, item );
				}
			case 65:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 116, item );
				}
			case 66:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 116, item );
				}
			case 67:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 116, item );
				}
			case 68:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 116, item );
				}
			case 69:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 116, item );
				}
			case 70:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 116, item );
				}
			case 71:
				{
					rtn = null;
					ParseItem token = ( ParseItem ) values.get( base - 0 );
					// Only a type token whose code is Types.SMALLINT, TINYINT, INTEGER or BIGINT
					// passes; any other type code is rejected with 270336. The token item itself,
					// not its value, becomes the result so its code stays readable.
					if( token.code != Types.SMALLINT && token.code != Types.TINYINT && token.code != Types.INTEGER && token.code != Types.BIGINT ) {

						throw SQLState.SQLException( "Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT", 270336 );
					}
					return new ParseItem( 108, token );
				}
			case 72:
				{
					rtn = null;
					ParseItem token = ( ParseItem ) values.get( base - 1 );
					// Rules 72 to 82 reuse the keyword's own stack item and overwrite its value,
					// with the Number that follows or with null for forms without a number, so the
					// keyword's code and the amount travel together; rule 82 keeps the existing
					// value.
					token.value = ( Number ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 109, token );
				}
			case 73:
				{
					rtn = null;
					ParseItem token = ( ParseItem ) values.get( base - 1 );
					token.value = ( Number ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 114, token );
				}
			case 74:
				{
					rtn = null;
					ParseItem token = ( ParseItem ) values.get( base - 1 );
					token.value = ( Number ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 110, token );
				}
			case 75:
				{
					rtn = null;
					ParseItem token = ( ParseItem ) values.get( base - 0 );
					token.value = null;
					return new ParseItem( 111, token );
				}
			case 76:
				{
					rtn = null;
					ParseItem token = ( ParseItem ) values.get( base - 1 );
					token.value = ( Number ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 111, token );
				}
			case 77:
				{
					rtn = null;
					ParseItem token = ( ParseItem ) values.get( base - 0 );
					token.value = null;
					return new ParseItem( 112, token );
				}
			case 78:
				{
					rtn = null;
					ParseItem token = ( ParseItem ) values.get( base - 1 );
					token.value = ( Number ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 112, token );
				}
			case 79:
				{
					rtn = null;
					ParseItem token = ( ParseItem ) values.get( base - 0 );
					token.value = null;
					return new ParseItem( 113, token );
				}
			case 80:
				{
					rtn = null;
					ParseItem token = ( ParseItem ) values.get( base - 1 );
					token.value = ( Number ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 113, token );
				}
			case 81:
				{
					rtn = null;
					ParseItem token = ( ParseItem ) values.get( base - 0 );
					token.value = null;
					return new ParseItem( 115, token );
				}
			case 82:
				{
					rtn = null;
					ParseItem token = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 115, token );
				}
			case 83:
				{
					rtn = null;
					// Consumes no stack value and yields a fresh BaseTypeInfo.
					BaseTypeInfo res = new BaseTypeInfo();
					return new ParseItem( 30, res );
				}
			case 84:
				{
					rtn = null;
					String ref = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					NameRef res = new NameRef( ref );
					return new ParseItem( 31, res );
				}
			case 85:
				// Rules 85 and 86 give symbol 123 either null or the string on top of the stack.
				return new ParseItem( 123, null );
			case 86:
				{
					rtn = null;
					String re2 = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 123, re2 );
				}
			case 87:
				{
					rtn = null;
					String ref = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					NameSpec res = new NameSpec( ref );
					return new ParseItem( 32, res );
				}
			case 88:
				{
					rtn = null;
					String ref = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					IdentRef res = new IdentRef( ref );
					return new ParseItem( 33, res );
				}
			case 89:
				{
					rtn = null;
					OptionMap options = ( OptionMap ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					// The parsed option map is converted by OptionHelper.toOptions before it is
					// stored; rule 90 does the same for a transaction start, and rule 91 passes
					// null when no options were written.
					TableOptions res = new TableOptions( OptionHelper.toOptions( options ) );
					return new ParseItem( 28, res );
				}
			case 90:
				{
					rtn = null;
					OptionMap options = ( OptionMap ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					StartTransactionRequest first = new StartTransactionRequest( OptionHelper.toOptions( options ) );
					return new ParseItem( 29, first );
				}
			case 91:
				{
					rtn = null;
					StartTransactionRequest first = new StartTransactionRequest( null );
					return new ParseItem( 29, first );
				}
			case 92:
				{
					rtn = null;
					ParseItem option = ( ParseItem ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					// Same scheme as rules 61 and 62 but through OptionHelper.addOption; in rule
					// 93 the map lies two places down because one symbol between map and option is
					// not read.
					OptionMap map = new OptionMap();
					OptionHelper.addOption( map, option.key, option.value );
					return new ParseItem( 119, map );
				}
			case 93:
				{
					rtn = null;
					OptionMap map = ( OptionMap ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					ParseItem option = ( ParseItem ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					OptionHelper.addOption( map, option.key, option.value );
					return new ParseItem( 119, map );
				}
			case 94:
				{
					rtn = null;
					ParseItem aux = ( ParseItem ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					return new ParseItem( 120, aux );
				}
			case 95:
				{
					rtn = null;
					ParseItem aux = ( ParseItem ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					return new ParseItem( 120, aux );
				}
			case 96:
				{
					rtn = null;
					// Rules 96 to 99 each build an inner item with the number 166 and a different
					// Integer, 1, 2, 4 or 8, while rules 100 and 101 use 175 with TRUE or FALSE;
					// rules 94 and 95 pass such inner items through unchanged.
					ParseItem aux = new ParseItem( 166, new Integer( 1 ) );

					return new ParseItem( 121, aux );
				}
			case 97:
				{
					rtn = null;
					ParseItem aux = new ParseItem( 166, new Integer( 2 ) );

					return new ParseItem( 121, aux );
				}
			case 98:
				{
					rtn = null;
					ParseItem aux = new ParseItem( 166, new Integer( 4 ) );

					return new ParseItem( 121, aux );
				}
			case 99:
				{
					rtn = null;
					ParseItem aux = new ParseItem( 166, new Integer( 8 ) );

					return new ParseItem( 121, aux );
				}
			case 100:
				{
					rtn = null;
					ParseItem aux = new ParseItem( 175, Boolean.TRUE );

					return new ParseItem( 122, aux );
				}
			case 101:
				{
					rtn = null;
					ParseItem aux = new ParseItem( 175, Boolean.FALSE );

					return new ParseItem( 122, aux );
				}
			case 102:
				{
					rtn = null;
					String name = ( String ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					RecordList columns = ( RecordList ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					// Rule 102 has no leading parameter and passes null; rule 103 takes the
					// Parameter five places down, with the name and column list in the same places
					// as here.
					ReferenceSpec res = new ReferenceSpec( null, name, columns );
					return new ParseItem( 34, res );
				}
			case 103:
				{
					rtn = null;
					Parameter param = ( Parameter ) ( ( ParseItem ) values.get( base - 5 ) ).value;
					String name = ( String ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					RecordList columns = ( RecordList ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					ReferenceSpec res = new ReferenceSpec( param, name, columns );
					return new ParseItem( 34, res );
				}
			case 104:
				// Both empty alternatives, rules 104 and 105, yield null; rule 106 yields the list
				// one place below the top.
				return new ParseItem( 105, null );
			case 105:
				return new ParseItem( 105, null );
			case 106:
				{
					rtn = null;
					RecordList re2 = ( RecordList ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					return new ParseItem( 105, re2 );
				}
			case 107:
				{
					rtn = null;
					Parameter res = ( Parameter ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					// Starts a parameter list with initial room for 10; rule 108 appends to it,
					// reading the list two places down so the symbol between list and parameter is
					// skipped.
					RecordList list = new RecordList( 10 );
					list.add( res );
					return new ParseItem( 104, list );
				}
			case 108:
				{
					rtn = null;
					RecordList list = ( RecordList ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					Parameter obj = ( Parameter ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					list.add( obj );

					return new ParseItem( 104, list );
				}
			case 109:
				{
					rtn = null;
					Boolean op = ( Boolean ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					QualifiedName val = ( QualifiedName ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					// op is an optional Boolean passed straight on; rules 110 to 112 differ in
					// which of the two trailing values they supply, passing null for the one that
					// is missing.
					ColumnFlag res = new ColumnFlag( val, op );
					return new ParseItem( 5, res );
				}
			case 110:
				{
					rtn = null;
					Boolean op = ( Boolean ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					QualifiedName ref = ( QualifiedName ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					Object val = ( ( ParseItem ) values.get( base - 0 ) ).value;

					ArgumentHolder res = new ArgumentHolder( ref, op, null, val );
					return new ParseItem( 4, res );
				}
			case 111:
				{
					rtn = null;
					Boolean op = ( Boolean ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					QualifiedName obj = ( QualifiedName ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					Object full = ( ( ParseItem ) values.get( base - 0 ) ).value;

					ArgumentHolder res = new ArgumentHolder( obj, op, full, null );
					return new ParseItem( 4, res );
				}
			case 112:
				{
					rtn = null;
					Boolean op = ( Boolean ) ( ( ParseItem ) values.get( base - 3 ) ).value;
					QualifiedName obj = ( QualifiedName ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					Object full = ( ( ParseItem ) values.get( base - 1 ) ).value;
					Object val = ( ( ParseItem ) values.get( base - 0 ) ).value;

					ArgumentHolder res = new ArgumentHolder( obj, op, full, val );
					return new ParseItem( 4, res );
				}
			case 113:
				{
					rtn = null;
					RecordList ref = ( RecordList ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					// Rule 113 yields a single list and rule 114 a two-element array of lists read
					// six and two places down, so the two forms of symbol 71 differ by type.
					return new ParseItem( 71, ref );
				}
			case 114:
				{
					rtn = null;
					RecordList re3 = ( RecordList ) ( ( ParseItem ) values.get( base - 6 ) ).value;
					RecordList ref = ( RecordList ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					Object[] res = { re3, ref };
					return new ParseItem( 71, res );
				}
			case 115:
				{
					rtn = null;
					ResultRow r1 = ( ResultRow ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					// Rules 115 and 116 put either a row or a parameter under symbol 58.
					return new ParseItem( 58, r1 );
				}
			case 116:
				{
					rtn = null;
					Parameter set = ( Parameter ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 58, set );
				}
			case 117:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					// Rules 117 to 139 keep the whole token item, not just its value, so the code
					// of the matched keyword remains readable by later rules.
					return new ParseItem( 38, item );
				}
			case 118:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 38, item );
				}
			case 119:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 38, item );
				}
			case 120:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 38, item );
				}
			case 121:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 38, item );
				}
			case 122:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 38, item );
				}
			case 123:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 38, item );
				}
			case 124:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 38, item );
				}
			case 125:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 38, item );
				}
			case 126:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 38, item );
				}
			case 127:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 38, item );
				}
			case 128:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 38, item );
				}
			case 129:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 38, item );
				}
			case 130:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 38, item );
				}
			case 131:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 38, item );
				}
			case 132:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 38, item );
				}
			case 133:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 38, item );
				}
			case 134:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 38, item );
				}
			case 135:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 38, item );
				}
			case 136:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 38, item );
				}
			case 137:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 38, item );
				}
			case 138:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 38, item );
				}
			case 139:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 38, item );
				}
			case 140:
				{
					rtn = null;
					String string = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 39, string );
				}
			case 141:
				{
					rtn = null;
					// Unwraps one more level: the stack value is itself a ParseItem whose value is
					// the string.
					String string = ( String ) ( ( ParseItem ) ( ( ParseItem ) values.get( base - 0 ) ).value ).value;
					return new ParseItem( 39, string );
				}
			case 142:
				{
					rtn = null;
					String string = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 41, string );
				}
			case 143:
				{
					rtn = null;
					Object value = ( ( ParseItem ) values.get( base - 0 ) ).value;
					// Only a ColumnRef is accepted here and its name becomes the identifier; any
					// other value is a syntax error with code 270336.
					if( value instanceof ColumnRef ) {

						String string = ( ( ColumnRef ) value ).getName();
						return new ParseItem( 41, string );
					}
					throw SQLState.SQLException( "Syntax Error: {v 'columnName'} should be used as column name", 270336 );
				}
			case 144:
				{
					rtn = null;
					String string = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 42, string );
				}
			case 145:
				{
					rtn = null;
					String ln = ( String ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					String ref = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					// Joins two identifiers with a dot, for example "s" and "t" give "s.t"; the
					// symbol between them is not read.
					String res = ln + "." + ref;
					return new ParseItem( 42, res );
				}
			case 146:
				{
					rtn = null;
					String value = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					// Rules 146 and 147 build a list of strings, the second reading the list two
					// places down and appending the string on top.
					RecordList list = new RecordList( 10 );
					list.add( value );
					return new ParseItem( 66, list );
				}
			case 147:
				{
					rtn = null;
					RecordList list = ( RecordList ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					String bin = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					list.add( bin );
					return new ParseItem( 66, list );
				}
			case 148:
				{
					rtn = null;
					Object token = ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 59, token );
				}
			case 149:
				{
					rtn = null;
					// The value one place down becomes a ColumnRef carrying the string on top as
					// its table name; rule 150 does the same with the value two places down.
					ColumnRef res = wrapValue( ( ( ParseItem ) values.get( base - 1 ) ).value, ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value );
					return new ParseItem( 59, res );
				}
			case 150:
				{
					rtn = null;
					ColumnRef res = wrapValue( ( ( ParseItem ) values.get( base - 2 ) ).value, ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value );
					return new ParseItem( 59, res );
				}
			case 151:
				{
					rtn = null;
					// An empty String array and a one-name array share symbol 59 with column
					// values, so they can only be told apart from those by type.
					String[] array = new String[ 0 ];
					return new ParseItem( 59, array );
				}
			case 152:
				{
					rtn = null;
					String name = ( String ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					String[] array = { name };
					return new ParseItem( 59, array );
				}
			case 153:
				{
					rtn = null;
					// Symbol 74 carries a Boolean from rule 153, a list from rule 154 or FALSE
					// from rule 155, again distinguishable only by type.
					Boolean select = ( Boolean ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 74, select );
				}
			case 154:
				{
					rtn = null;
					RecordList column = ( RecordList ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					return new ParseItem( 74, column );
				}
			case 155:
				{
					rtn = null;
					Boolean fix = Boolean.FALSE;
					return new ParseItem( 74, fix );
				}
			case 156:
				return new ParseItem( 43, null );
			case 157:
				{
					rtn = null;
					// Symbol 43 is null when absent and TRUE when present; there is no FALSE form.
					Boolean fix = Boolean.TRUE;
					return new ParseItem( 43, fix );
				}
			case 158:
				return new ParseItem( 75, null );
			case 159:
				{
					rtn = null;
					// Rule 158 gives null when no limit is written; otherwise the Number is
					// forwarded as it is.
					Number limit = ( Number ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 75, limit );
				}
			case 160:
				{
					rtn = null;
					Number value = ( Number ) ( ( ParseItem ) values.get( base - 1 ) ).value;

					// The check uses intValue, which truncates, so 100.5 passes as 100 and -0.5
					// passes as 0, while 101 or -1 fail. The one-element array keeps this result
					// distinguishable by type from the plain Number of rule 159.
					if( value.intValue() >= 0  && value.intValue() <= 100 ) {

						Object[] array = { value };
						return new ParseItem( 75, array );
					}
					throw SQLState.SQLException( "Syntax Error: n of 'top n percent' should between 0~100.", 270336 );
				}
			case 161:
				{
					rtn = null;
					Object ref = ( ( ParseItem ) values.get( base - 0 ) ).value;
					RecordList list = new RecordList( 10 );
					// Rules 161 and 162 collect arbitrary values into a list, the second appending
					// to the list two places down.
					list.add( ref );
					return new ParseItem( 67, list );
				}
			case 162:
				{
					rtn = null;
					RecordList list = ( RecordList ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					Object ref = ( ( ParseItem ) values.get( base - 0 ) ).value;

					list.add( ref );
					return new ParseItem( 67, list );
				}
			case 163:
				{
					rtn = null;
					String ln = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					// Rules 163 and 164 build a QualifiedName from one string; rule 165 passes
					// three parts and rule 166 two parts with the first position null.
					QualifiedName res = new QualifiedName( ln );
					return new ParseItem( 61, res );
				}
			case 164:
				{
					rtn = null;
					String ln = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					QualifiedName res = new QualifiedName( ln );
					return new ParseItem( 61, res );
				}
			case 165:
				{
					rtn = null;
					String ln = ( String ) ( ( ParseItem ) values.get( base - 4 ) ).value;
					String ref = ( String ) ( ( ParseItem ) values.get( base - 2 ) ).value;

					String db = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					QualifiedName res = new QualifiedName( ln, ref, db, null );
					return new ParseItem( 61, res );
				}
			case 166:
				{
					rtn = null;
					String ln = ( String ) ( ( ParseItem ) values.get( base - 2 ) ).value;

					String ref = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					QualifiedName res = new QualifiedName( null, ln, ref, null );
					return new ParseItem( 61, res );
				}
			case 167:
				{
					rtn = null;
					QualifiedName co = ( QualifiedName ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					return new ParseItem( 63, co );
				}
			case 168:
				{
					rtn = null;
					// Points at the newest sub-statement node at the current level: if the list at
					// position holds 3 nodes, the cursor gets index 2. It depends on rule 379
					// having appended that node first; an empty list would give -1.
					ResultSetCursor co = new ResultSetCursor( ( ( RecordList )parser.buffer.get( parser.position ) ).size() - 1 );
					return new ParseItem( 63, co );
				}
			case 169:
				{
					rtn = null;
					// The JoinTable one place down is forwarded; the symbols around it are not
					// read.
					JoinTable join = ( JoinTable ) ( ( ParseItem ) values.get( base - 1 ) ).value;

					return new ParseItem( 63, join );
				}
			case 170:
				{
					rtn = null;
					RecordList option = ( RecordList ) ( ( ParseItem ) values.get( base - 6 ) ).value;
					String token = ( String ) ( ( ParseItem ) values.get( base - 3 ) ).value;
					RecordList args = ( RecordList ) ( ( ParseItem ) values.get( base - 1 ) ).value;

					// The option list six places down, the name three places down and the argument
					// list one place down are combined with the parser's SQL context.
					QueryRef join = new QueryRef( token, args, option, parser.sqlContext );

					return new ParseItem( 63, join );
				}
			case 171:
				{
					rtn = null;
					QualifiedName ref = ( QualifiedName ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					return new ParseItem( 62, ref );
				}
			case 172:
				{
					rtn = null;
					QualifiedName resultSet = ( QualifiedName ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					String alias = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					// setAlias changes the object in place and the same object is returned, so the
					// alias is part of the returned name.
					setAlias( resultSet, alias );

					return new ParseItem( 62, resultSet );
				}
			case 173:
				{
					rtn = null;
					QualifiedName name = ( QualifiedName ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					String al = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					setAlias( name, al );

					return new ParseItem( 62, name );
				}
			case 174:
				{
					rtn = null;
					// Rules 174 to 176 forward a data source of any type, with or without an
					// alias; the alias is applied only when setAlias recognizes the type.
					Object table = ( ( ParseItem ) values.get( base - 0 ) ).value;

					return new ParseItem( 64, table );
				}
			case 175:
				{
					rtn = null;
					Object ref = ( ( ParseItem ) values.get( base - 1 ) ).value;
					String al = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					setAlias( ref, al );

					return new ParseItem( 64, ref );
				}
			case 176:
				{
					rtn = null;
					Object ref = ( ( ParseItem ) values.get( base - 2 ) ).value;
					String al = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					setAlias( ref, al );

					return new ParseItem( 64, ref );
				}
			case 177:
				{
					rtn = null;
					// Reads six of sixteen symbols, at offsets 15, 12, 10, 7, 4 and 0 from the
					// top; the tokens between them are not read. Rule 178 is the same form one
					// symbol shorter, so each of its offsets except the last is one smaller.
					Object left = ( ( ParseItem ) values.get( base - 15 ) ).value;
					String mode = ( String ) ( ( ParseItem ) values.get( base - 12 ) ).value;
					String inc = ( String ) ( ( ParseItem ) values.get( base - 10 ) ).value;

					String con = ( String ) ( ( ParseItem ) values.get( base - 7 ) ).value;
					RecordList left2 = ( RecordList ) ( ( ParseItem ) values.get( base - 4 ) ).value;
					String right1 = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					AggregateResultSet res = new AggregateResultSet( left, mode, inc, con, left2, right1 );
					return new ParseItem( 64, res );
				}
			case 178:
				{
					rtn = null;
					Object left = ( ( ParseItem ) values.get( base - 14 ) ).value;
					String mode = ( String ) ( ( ParseItem ) values.get( base - 11 ) ).value;
					String inc = ( String ) ( ( ParseItem ) values.get( base - 9 ) ).value;

					String con = ( String ) ( ( ParseItem ) values.get( base - 6 ) ).value;
					RecordList right = ( RecordList ) ( ( ParseItem ) values.get( base - 3 ) ).value;
					String root = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					AggregateResultSet res = new AggregateResultSet( left, mode, inc, con, right, root );
					return new ParseItem( 64, res );
				}
			case 179:
				{
					rtn = null;
					Object ve = ( ( ParseItem ) values.get( base - 12 ) ).value;
					String mode = ( String ) ( ( ParseItem ) values.get( base - 9 ) ).value;
					String inc = ( String ) ( ( ParseItem ) values.get( base - 7 ) ).value;
					RecordList join = ( RecordList ) ( ( ParseItem ) values.get( base - 4 ) ).value;
					String left = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					// Rules 179 and 180 follow the same pattern with five values, the shorter rule
					// 180 reading each value except the last one place closer to the top.
					ForeignKeySpec res = new ForeignKeySpec( ve, mode, inc, join, left );
					return new ParseItem( 64, res );
				}
			case 180:
				{
					rtn = null;
					Object ve = ( ( ParseItem ) values.get( base - 11 ) ).value;
					String mode = ( String ) ( ( ParseItem ) values.get( base - 8 ) ).value;
					String inc = ( String ) ( ( ParseItem ) values.get( base - 6 ) ).value;
					RecordList join = ( RecordList ) ( ( ParseItem ) values.get( base - 3 ) ).value;
					String left = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					ForeignKeySpec res = new ForeignKeySpec( ve, mode, inc, join, left );
					return new ParseItem( 64, res );
				}
			case 181:
				{
					rtn = null;
					Object res = ( ( ParseItem ) values.get( base - 3 ) ).value;
					ParseItem item = ( ParseItem ) values.get( base - 2 );
					Object ref = ( ( ParseItem ) values.get( base - 1 ) ).value;
					Object full = ( ( ParseItem ) values.get( base - 0 ) ).value;

					// The join kind comes from the item's code, and any non-null item value
					// becomes a true flag; rule 182 builds a further JoinTable with the existing
					// one as its left side, so chained joins nest to the left.
					JoinTable resSet = new JoinTable( res, ref, item.code, item.value != null, full );
					return new ParseItem( 54, resSet );
				}
			case 182:
				{
					rtn = null;
					JoinTable left = ( JoinTable ) ( ( ParseItem ) values.get( base - 3 ) ).value;
					ParseItem item = ( ParseItem ) values.get( base - 2 );
					Object ref = ( ( ParseItem ) values.get( base - 1 ) ).value;
					Object full = ( ( ParseItem ) values.get( base - 0 ) ).value;

					JoinTable resSet = new JoinTable( left, ref, item.code, item.value != null, full );

					return new ParseItem( 54, resSet );
				}
			case 183:
				// Symbol 53 holds null when no condition is written, a checked expression from
				// rule 184, or a list from rule 185.
				return new ParseItem( 53, null );
			case 184:
				{
					rtn = null;
					Object res = checkBooleanExpr( ( ( ParseItem ) values.get( base - 0 ) ).value, parser.sqlContext );

					return new ParseItem( 53, res );
				}
			case 185:
				{
					rtn = null;
					RecordList list = ( RecordList ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					return new ParseItem( 53, list );
				}
			case 186:
				{
					rtn = null;
					Object clause = ( ( ParseItem ) values.get( base - 0 ) ).value;
					// Rules 186 and 187 forward either a plain clause value or a JoinTable under
					// symbol 65.
					return new ParseItem( 65, clause );
				}
			case 187:
				{
					rtn = null;
					JoinTable ref = ( JoinTable ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 65, ref );
				}
			case 188:
				{
					rtn = null;
					Object clause = ( ( ParseItem ) values.get( base - 0 ) ).value;
					// Rules 188 to 191 build two separate lists of arbitrary values, each starting
					// with room for 10 and appending the value two places after the list.
					RecordList list = new RecordList( 10 );
					list.add( clause );
					return new ParseItem( 69, list );
				}
			case 189:
				{
					rtn = null;
					RecordList list = ( RecordList ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					Object obj = ( ( ParseItem ) values.get( base - 0 ) ).value;
					list.add( obj );

					return new ParseItem( 69, list );
				}
			case 190:
				{
					rtn = null;
					Object clause = ( ( ParseItem ) values.get( base - 0 ) ).value;
					RecordList list = new RecordList( 10 );
					list.add( clause );
					return new ParseItem( 80, list );
				}
			case 191:
				{
					rtn = null;
					RecordList list = ( RecordList ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					Object obj = ( ( ParseItem ) values.get( base - 0 ) ).value;
					list.add( obj );

					return new ParseItem( 80, list );
				}
			case 192:
				{
					rtn = null;
					// The expression is evaluated now in the parser's SQL context, and the result,
					// not the expression, is stored.
					Object object = ExpressionOperators.evaluateExpression( ( ( ParseItem ) values.get( base - 0 ) ).value, parser.sqlContext );
					return new ParseItem( 79, object );
				}
			case 193:
				{
					rtn = null;
					ColumnInfo title = ( ColumnInfo ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					// Rules 193 and 194 collect column definitions into one list in the order they
					// are written.
					RecordList list = new RecordList( 10 );
					list.add( title );
					return new ParseItem( 70, list );
				}
			case 194:
				{
					rtn = null;
					RecordList list = ( RecordList ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					ColumnInfo title = ( ColumnInfo ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					list.add( title );

					return new ParseItem( 70, list );
				}
			case 195:
				{
					rtn = null;
					String name = ( String ) ( ( ParseItem ) values.get( base - 6 ) ).value;
					ColumnInfo type = ( ColumnInfo ) ( ( ParseItem ) values.get( base - 5 ) ).value;
					Boolean allow = ( Boolean ) ( ( ParseItem ) values.get( base - 4 ) ).value;

					Boolean auto_incremental = ( Boolean ) ( ( ParseItem ) values.get( base - 3 ) ).value;
					Object[] def = ( Object[] ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					Boolean cst = ( Boolean ) ( ( ParseItem ) values.get( base - 1 ) ).value;

					Boolean uniq = ( Boolean ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					// The ColumnInfo built by the type rules is completed in place. Nullable is
					// set to 1 or 0 only when the flag is present, while auto increment, primary
					// key and unique are turned on by the mere presence of their flags, whatever
					// Boolean they hold. A default arrives as an array and only its first element
					// is used.
					type.setColumnName( name );
					if( allow != null ) type.setNullable( allow.booleanValue() ? 1 : 0 );
					if( auto_incremental != null ) type.setAutoIncrement( true );
					if( def != null ) type.setDefaultValue( def[ 0 ] );
					if( cst != null ) type.setPrimaryKey( true );
					if( uniq != null ) type.setUnique( true );

					return new ParseItem( 56, type );
				}
			case 196:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					// The type code comes from the keyword token's code, with both size fields 0
					// and no format; rules 198 and 200 do the same.
					ColumnInfo res = new ColumnInfo( item.code, 0, 0, null );
					return new ParseItem( 57, res );
				}
			case 197:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 3 );
					Number token = ( Number ) ( ( ParseItem ) values.get( base - 1 ) ).value;

					// The size is the Number two places down, truncated by intValue, and the token
					// three places down supplies the code; rules 199 and 201 repeat this form.
					ColumnInfo res = new ColumnInfo( item.code, token.intValue(), 0, null );
					return new ParseItem( 57, res );
				}
			case 198:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					ColumnInfo res = new ColumnInfo( item.code, 0, 0, null );
					return new ParseItem( 57, res );
				}
			case 199:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 3 );
					Number token = ( Number ) ( ( ParseItem ) values.get( base - 1 ) ).value;

					ColumnInfo res = new ColumnInfo( item.code, token.intValue(), 0, null );
					return new ParseItem( 57, res );
				}
			case 200:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 0 );
					ColumnInfo res = new ColumnInfo( item.code, 0, 0, null );
					return new ParseItem( 57, res );
				}
			case 201:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 3 );
					Number token = ( Number ) ( ( ParseItem ) values.get( base - 1 ) ).value;

					ColumnInfo res = new ColumnInfo( item.code, token.intValue(), 0, null );
					return new ParseItem( 57, res );
				}
			case 202:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) values.get( base - 5 );

					Number first = ( Number ) ( ( ParseItem ) values.get( base - 3 ) ).value;
					Number second = ( Number ) ( ( ParseItem ) values.get( base - 1 ) ).value;

					// Two numbers fill both size fields in order, so a written pair 10, 2 gives 10
					// and 2.
					ColumnInfo res = new ColumnInfo( item.code, first.intValue(), second.intValue(), null );
					return new ParseItem( 57, res );
				}
			case 203:
				{
					rtn = null;
					it2 = ( ParseItem ) values.get( base - 0 );

					// Rules 203 to 215 fix the type code themselves instead of reading it from the
					// token: INTEGER, 1115, CHAR with a length, OTHER with a format string, and
					// DATE, TIME or TIMESTAMP with an optional format.
					ColumnInfo res = new ColumnInfo( Types.INTEGER, 0, 0, null );
					return new ParseItem( 57, res );
				}
			case 204:
				{
					rtn = null;
					it2 = ( ParseItem ) values.get( base - 0 );

					ColumnInfo res = new ColumnInfo( 1115, 0, 0, null );
					return new ParseItem( 57, res );
				}
			case 205:
				{
					rtn = null;
					it2 = ( ParseItem ) values.get( base - 3 );
					Number token = ( Number ) ( ( ParseItem ) values.get( base - 1 ) ).value;

					ColumnInfo res = new ColumnInfo( Types.CHAR, token.intValue(), 0, null );
					return new ParseItem( 57, res );
				}
			case 206:
				{
					rtn = null;
					it2 = ( ParseItem ) values.get( base - 0 );

					ColumnInfo res = new ColumnInfo( 1115, 0, 0, null );
					return new ParseItem( 57, res );
				}
			case 207:
				{
					rtn = null;
					it2 = ( ParseItem ) values.get( base - 3 );
					Number token = ( Number ) ( ( ParseItem ) values.get( base - 1 ) ).value;

					ColumnInfo res = new ColumnInfo( Types.CHAR, token.intValue(), 0, null );
					return new ParseItem( 57, res );
				}
			case 208:
				{
					rtn = null;
					String format = ( String ) ( ( ParseItem ) values.get( base - 1 ) ).value;

					// The format string, not a type code from the input, distinguishes these OTHER
					// columns.
					ColumnInfo res = new ColumnInfo( Types.OTHER, 0, 0, format );
					return new ParseItem( 57, res );
				}
			case 209:
				{
					rtn = null;
					String format = ( String ) ( ( ParseItem ) values.get( base - 3 ) ).value;
					Number token = ( Number ) ( ( ParseItem ) values.get( base - 1 ) ).value;

					ColumnInfo res = new ColumnInfo( Types.OTHER, token.intValue(), 0, format );
					return new ParseItem( 57, res );
				}
			case 210:
				{
					rtn = null;
					it2 = ( ParseItem ) values.get( base - 0 );

					ColumnInfo res = new ColumnInfo( Types.DATE, 0, 0, null );
					return new ParseItem( 57, res );
				}
			case 211:
				{
					rtn = null;
					it2 = ( ParseItem ) values.get( base - 3 );
					String format = ( String ) ( ( ParseItem ) values.get( base - 1 ) ).value;

					ColumnInfo res = new ColumnInfo( Types.DATE, 0, 0, format );
					return new ParseItem( 57, res );
				}
			case 212:
				{
					rtn = null;
					it2 = ( ParseItem ) values.get( base - 0 );

					ColumnInfo res = new ColumnInfo( Types.TIME, 0, 0, null );
					return new ParseItem( 57, res );
				}
			case 213:
				{
					rtn = null;
					it2 = ( ParseItem ) values.get( base - 3 );
					String format = ( String ) ( ( ParseItem ) values.get( base - 1 ) ).value;

					ColumnInfo res = new ColumnInfo( Types.TIME, 0, 0, format );
					return new ParseItem( 57, res );
				}
			case 214:
				{
					rtn = null;
					it2 = ( ParseItem ) values.get( base - 0 );

					ColumnInfo res = new ColumnInfo( Types.TIMESTAMP, 0, 0, null );
					return new ParseItem( 57, res );
				}
			case 215:
				{
					rtn = null;
					it2 = ( ParseItem ) values.get( base - 3 );
					String format = ( String ) ( ( ParseItem ) values.get( base - 1 ) ).value;

					ColumnInfo res = new ColumnInfo( Types.TIMESTAMP, 0, 0, format );
					return new ParseItem( 57, res );
				}
			case 216:
				// Symbol 49 is null when absent; otherwise the expression must pass
				// checkBooleanExpr and its evaluated result is stored.
				return new ParseItem( 49, null );
			case 217:
				{
					rtn = null;
					Object where = checkBooleanExpr( ( ( ParseItem ) values.get( base - 0 ) ).value, parser.sqlContext );

					return new ParseItem( 49, where );
				}
			case 218:
				// Rules 218 to 221 and 229 to 230 give each optional list-valued clause either
				// null or the list.
				return new ParseItem( 46, null );
			case 219:
				{
					rtn = null;
					RecordList list = ( RecordList ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 46, list );
				}
			case 220:
				return new ParseItem( 44, null );
			case 221:
				{
					rtn = null;
					RecordList distinct = ( RecordList ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 44, distinct );
				}
			case 222:
				return new ParseItem( 51, null );
			case 223:
				{
					rtn = null;
					// Symbol 51 is null when absent, otherwise TRUE or FALSE depending on the
					// alternative.
					Boolean exists = Boolean.TRUE;
					return new ParseItem( 51, exists );
				}
			case 224:
				{
					rtn = null;
					Boolean exists = Boolean.FALSE;
					return new ParseItem( 51, exists );
				}
			case 225:
				return new ParseItem( 50, null );
			case 226:
				{
					rtn = null;
					// The having expression is validated and evaluated just like the where
					// expression in rule 217.
					Object having = checkBooleanExpr( ( ( ParseItem ) values.get( base - 0 ) ).value, parser.sqlContext );
					return new ParseItem( 50, having );
				}
			case 227:
				return new ParseItem( 47, null );
			case 228:
				{
					rtn = null;
					Object unit = ( ( ParseItem ) values.get( base - 3 ) ).value;
					Object boolOpt = ( ( ParseItem ) values.get( base - 0 ) ).value;
					// Packs the value three places down and the trailing option into a two-element
					// array, while rule 227 gives null when the clause is absent.
					Object[] res = { unit, boolOpt };

					return new ParseItem( 47, res );
				}
			case 229:
				return new ParseItem( 45, null );
			case 230:
				{
					rtn = null;
					RecordList col = ( RecordList ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 45, col );
				}
			case 231:
				return new ParseItem( 52, null );
			case 232:
				{
					rtn = null;
					Boolean op = Boolean.TRUE;
					return new ParseItem( 52, op );
				}
			case 233:
				{
					rtn = null;
					Object col = ( ( ParseItem ) values.get( base - 0 ) ).value;
					// Rules 233 and 234 build a list of values, the second appending after one
					// skipped symbol.
					RecordList ref = new RecordList( 10 );
					ref.add( col );

					return new ParseItem( 82, ref );
				}
			case 234:
				{
					rtn = null;
					RecordList ref = ( RecordList ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					Object col = ( ( ParseItem ) values.get( base - 0 ) ).value;
					ref.add( col );
					return new ParseItem( 82, ref );
				}
			case 235:
				{
					rtn = null;
					Object inc = ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 81, inc );
				}
			case 236:
				{
					rtn = null;
					Object join = ( ( ParseItem ) values.get( base - 1 ) ).value;
					return new ParseItem( 81, join );
				}
			case 237:
				{
					rtn = null;
					Object join2 = ( ( ParseItem ) values.get( base - 1 ) ).value;
					// Rule 236 forwards the inner value as is, while rule 237 wraps it in a
					// one-element array, so the two forms differ by type.
					Object[] join = { join2 };
					return new ParseItem( 81, join );
				}
			case 238:
				{
					rtn = null;
					// Rules 238 to 248 keep the operator's whole stack item, so its code stays
					// available to the rule that uses it.
					ParseItem add = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 40, add );
				}
			case 239:
				{
					rtn = null;
					ParseItem con = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 40, con );
				}
			case 240:
				{
					rtn = null;
					ParseItem minus = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 40, minus );
				}
			case 241:
				{
					rtn = null;
					ParseItem plus = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 40, plus );
				}
			case 242:
				{
					rtn = null;
					ParseItem tech = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 40, tech );
				}
			case 243:
				{
					rtn = null;
					ParseItem and = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 40, and );
				}
			case 244:
				{
					rtn = null;
					ParseItem or = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 40, or );
				}
			case 245:
				{
					rtn = null;
					ParseItem or = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 40, or );
				}
			case 246:
				{
					rtn = null;
					ParseItem or = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 40, or );
				}
			case 247:
				{
					rtn = null;
					ParseItem or = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 40, or );
				}
			case 248:
				{
					rtn = null;
					ParseItem or = ( ParseItem ) values.get( base - 0 );
					return new ParseItem( 40, or );
				}
			case 249:
				{
					rtn = null;
					Number value = ( Number ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 83, value );
				}
			case 250:
				{
					rtn = null;
					String string = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 83, string );
				}
			case 251:
				{
					rtn = null;
					String string = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					// A string in this position becomes a ColumnRef, while rule 250 keeps a string
					// as a plain value.
					ColumnRef column = new ColumnRef( string );
					return new ParseItem( 83, column );
				}
			case 252:
				{
					rtn = null;
					Object sep = ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 83, sep );
				}
			case 253:
				return new ParseItem( 83, null );
			case 254:
				{
					rtn = null;
					Object clause = ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 83, clause );
				}
			case 255:
				{
					rtn = null;
					Parameter item = ( Parameter ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 83, item );
				}
			case 256:
				{
					rtn = null;
					RecordList list = ( RecordList ) ( ( ParseItem ) values.get( base - 1 ) ).value;

					// A parenthesized list of one element yields that element and a longer list an
					// Object[]; for example a list holding only x gives x, and one holding x and y
					// gives a two-element array.
					Object res = list.size() == 1 ? list.get( 0 ) : list.toArray();
					return new ParseItem( 83, res );
				}
			case 257:
				{
					rtn = null;
					RowBuffer list = ( RowBuffer ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 83, list );
				}
			case 258:
				{
					rtn = null;
					RecordList set = ( RecordList ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					// The list's elements become the arguments of a Function created with -1 as
					// its first value.
					Function func = new Function( -1, set.toArray() );
					return new ParseItem( 83, func );
				}
			case 259:
				{
					rtn = null;
					// Rules 259 to 266, 269 and 270 combine the operands two places down and on
					// top with a fixed operator code through evalBinary, skipping the operator
					// symbol; rules 267 and 268 take the code from that symbol instead.
					Object join = evalBinary( 17, ( ( ParseItem ) values.get( base - 2 ) ).value, ( ( ParseItem ) values.get( base - 0 ) ).value );
					return new ParseItem( 83, join );
				}
			case 260:
				{
					rtn = null;
					Object join = evalBinary( 21, ( ( ParseItem ) values.get( base - 2 ) ).value, ( ( ParseItem ) values.get( base - 0 ) ).value );
					return new ParseItem( 83, join );
				}
			case 261:
				{
					rtn = null;
					Object join = evalBinary( 22, ( ( ParseItem ) values.get( base - 2 ) ).value, ( ( ParseItem ) values.get( base - 0 ) ).value );
					return new ParseItem( 83, join );
				}
			case 262:
				{
					rtn = null;
					Object join = evalBinary( 18, ( ( ParseItem ) values.get( base - 2 ) ).value, ( ( ParseItem ) values.get( base - 0 ) ).value );
					return new ParseItem( 83, join );
				}
			case 263:
				{
					rtn = null;
					Object join = evalBinary( 15, ( ( ParseItem ) values.get( base - 2 ) ).value, ( ( ParseItem ) values.get( base - 0 ) ).value );
					return new ParseItem( 83, join );
				}
			case 264:
				{
					rtn = null;
					Object join = evalBinary( 19, ( ( ParseItem ) values.get( base - 2 ) ).value, ( ( ParseItem ) values.get( base - 0 ) ).value );
					return new ParseItem( 83, join );
				}
			case 265:
				{
					rtn = null;
					Object join = evalBinary( 20, ( ( ParseItem ) values.get( base - 2 ) ).value, ( ( ParseItem ) values.get( base - 0 ) ).value );
					return new ParseItem( 83, join );
				}
			case 266:
				{
					rtn = null;
					Object join = evalBinary( 25, ( ( ParseItem ) values.get( base - 2 ) ).value, ( ( ParseItem ) values.get( base - 0 ) ).value );
					return new ParseItem( 83, join );
				}
			case 267:
				{
					rtn = null;
					Object left = ( ( ParseItem ) values.get( base - 2 ) ).value;
					ParseItem tok = ( ParseItem ) values.get( base - 1 );
					Object right = ( ( ParseItem ) values.get( base - 0 ) ).value;

					Object res = evalBinary( tok.code, left, right );

					return new ParseItem( 83, res );
				}
			case 268:
				{
					rtn = null;
					Object left = ( ( ParseItem ) values.get( base - 2 ) ).value;
					ParseItem op = ( ParseItem ) values.get( base - 1 );
					Object right = ( ( ParseItem ) values.get( base - 0 ) ).value;

					Object res = evalBinary( op.code, left, right );

					return new ParseItem( 83, res );
				}
			case 269:
				{
					rtn = null;
					Object res = evalBinary( 58, ( ( ParseItem ) values.get( base - 2 ) ).value, ( ( ParseItem ) values.get( base - 0 ) ).value );
					return new ParseItem( 83, res );
				}
			case 270:
				{
					rtn = null;
					Object join = evalBinary( 59, ( ( ParseItem ) values.get( base - 2 ) ).value, ( ( ParseItem ) values.get( base - 0 ) ).value );
					return new ParseItem( 83, join );
				}
			case 271:
				{
					rtn = null;
					// Rules 271, 272 and 274 apply one operator through evaluateUnary with codes
					// 60, 67 and 24; rule 273 forwards its operand unchanged.
					Object join = ExpressionOperators.evaluateUnary( 60, ( ( ParseItem ) values.get( base - 0 ) ).value, parser.sqlContext );
					return new ParseItem( 83, join );
				}
			case 272:
				{
					rtn = null;
					Object join = ExpressionOperators.evaluateUnary( 67, ( ( ParseItem ) values.get( base - 0 ) ).value, parser.sqlContext );
					return new ParseItem( 83, join );
				}
			case 273:
				{
					rtn = null;
					Object left = ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 83, left );
				}
			case 274:
				{
					rtn = null;
					Object result = ExpressionOperators.evaluateUnary( 24, ( ( ParseItem ) values.get( base - 0 ) ).value, parser.sqlContext );
					return new ParseItem( 83, result );
				}
			case 275:
				{
					rtn = null;
					Object left = ( ( ParseItem ) values.get( base - 2 ) ).value;
					// The optional flag one place down chooses the operator for the operand two
					// places down: a null flag gives 149 and any Boolean gives 150.
					Object cond = ExpressionOperators.evaluateUnary( ( Boolean ) ( ( ParseItem ) values.get( base - 1 ) ).value == null ? 149 : 150, left, parser.sqlContext );
					return new ParseItem( 83, cond );
				}
			case 276:
				{
					rtn = null;
					Object expr1 = ( ( ParseItem ) values.get( base - 2 ) ).value;
					Boolean reverse = ( Boolean ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					Object arg = ( ( ParseItem ) values.get( base - 0 ) ).value;

					// A left side that is still an array after unwrapping has zero or several
					// elements and is rejected; {a} becomes a and passes, while {a, b} fails with
					// 270336.
					Object single = unwrapSingle( expr1 );
					if( single instanceof Object[] ) {

						throw SQLState.SQLException( "Syntax Error on IN expression.", 270336 );
					}

					// The right side is unwrapped too, so a one-element array becomes a single
					// value, and the reverse flag, possibly null, is passed on to createIn.
					BinaryOperation otherExpr = BinaryOperation.createIn( single, reverse, unwrapSingle( arg ) );
					return new ParseItem( 83, otherExpr );
				}
			case 277:
				{
					rtn = null;
					Object obj = ( ( ParseItem ) values.get( base - 3 ) ).value;
					Boolean bool = ( Boolean ) ( ( ParseItem ) values.get( base - 2 ) ).value;

					// Same left-side check as rule 276, but the result is only a Boolean: TRUE
					// when the flag two places down is present and FALSE when it is null.
					if( unwrapSingle( obj ) instanceof Object[] ) throw SQLState.SQLException( "Syntax Error on IN expression.", 270336 );

					Boolean res = bool == null ? Boolean.FALSE : Boolean.TRUE;
					return new ParseItem( 83, res );
				}
			case 278:
				{
					rtn = null;
					Boolean arg = ( Boolean ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					RowBuffer reverse = ( RowBuffer ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					// The optional flag and the RowBuffer become the two operands of a
					// BinaryOperation with code 38.
					BinaryOperation between = new BinaryOperation( 38, arg, reverse );
					return new ParseItem( 83, between );
				}
			case 279:
				{
					rtn = null;
					RowBuffer reverse = ( RowBuffer ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					// Rules 279 and 280 mark the RowBuffer in place by setting kind to 135 or 136
					// and return the same object.
					reverse.kind = 135;
					return new ParseItem( 83, reverse );
				}
			case 280:
				{
					rtn = null;
					RowBuffer reverse = ( RowBuffer ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					reverse.kind = 136;
					return new ParseItem( 83, reverse );
				}
			case 281:
				{
					rtn = null;
					Object arg = ( ( ParseItem ) values.get( base - 2 ) ).value;
					Boolean reverse = ( Boolean ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					// Without an escape clause the pattern gets a backslash as escape character;
					// rule 283 does the same for ILIKE.
					BinaryOperation like = BinaryOperation.createLike( arg, ( ( ParseItem ) values.get( base - 0 ) ).value, new Character( '\\' ), reverse );

					return new ParseItem( 83, like );
				}
			case 282:
				{
					rtn = null;
					Object arg = ( ( ParseItem ) values.get( base - 3 ) ).value;
					Boolean reverse = ( Boolean ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					Object ctr = ( ( ParseItem ) values.get( base - 1 ) ).value;

					Object escape = ( ( ParseItem ) values.get( base - 0 ) ).value;
					// An explicit escape must already be a Character; any other value, such as a
					// String, is a syntax error with code 270336, and rule 284 applies the same
					// check for ILIKE.
					if( escape instanceof Character ) {

						BinaryOperation otherExp = BinaryOperation.createLike( arg, ctr, ( Character ) escape, reverse );
						return new ParseItem( 83, otherExp );
					}
					throw SQLState.SQLException( "Syntax Error: {escape 'escape-character'} should be used in SQL LIKE clause", 270336 );
				}
			case 283:
				{
					rtn = null;
					Object arg = ( ( ParseItem ) values.get( base - 2 ) ).value;
					Boolean reverse = ( Boolean ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					BinaryOperation like = BinaryOperation.createILike( arg, ( ( ParseItem ) values.get( base - 0 ) ).value, new Character( '\\' ), reverse );

					return new ParseItem( 83, like );
				}
			case 284:
				{
					rtn = null;
					Object arg = ( ( ParseItem ) values.get( base - 3 ) ).value;
					Boolean reverse = ( Boolean ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					Object ctr = ( ( ParseItem ) values.get( base - 1 ) ).value;

					Object escape = ( ( ParseItem ) values.get( base - 0 ) ).value;

					if( escape instanceof Character ) {

						BinaryOperation otherExp = BinaryOperation.createILike( arg, ctr, ( Character ) escape, reverse );
						return new ParseItem( 83, otherExp );
					}
					throw SQLState.SQLException( "Syntax Error: {escape 'escape-character'} should be used in SQL ILIKE clause", 270336 );
				}
			case 285:
				{
					rtn = null;
					Object joins = ( ( ParseItem ) values.get( base - 0 ) ).value;

					return new ParseItem( 83, joins );
				}
			case 286:
				{
					rtn = null;
					Boolean exists = ( Boolean ) ( ( ParseItem ) values.get( base - 7 ) ).value;
					// Rule 286 reads its three operands five, three and one places down and passes
					// TRUE last; rule 287 reads them four, two and zero places down and passes
					// null instead.
					Object origin = BinaryOperation.createBetween( ( ( ParseItem ) values.get( base - 5 ) ).value, exists, ( ( ParseItem ) values.get( base - 3 ) ).value,
						( ( ParseItem ) values.get( base - 1 ) ).value, Boolean.TRUE );
					return new ParseItem( 83, origin );
				}
			case 287:
				{
					rtn = null;
					Object origin = BinaryOperation.createBetween( ( ( ParseItem ) values.get( base - 4 ) ).value, ( Boolean ) ( ( ParseItem ) values.get( base - 3 ) ).value,
						( ( ParseItem ) values.get( base - 2 ) ).value, ( ( ParseItem ) values.get( base - 0 ) ).value, null );
					return new ParseItem( 83, origin );
				}
			case 288:
				{
					rtn = null;
					// Rule 288 creates a function with no arguments, rule 289 passes the argument
					// list one place down as an array.
					Object ctr = ExpressionOperators.createFunction( ( String ) ( ( ParseItem ) values.get( base - 2 ) ).value );
					return new ParseItem( 86, ctr );
				}
			case 289:
				{
					rtn = null;
					Object ctr = ExpressionOperators.createFunctionCall( ( String ) ( ( ParseItem ) values.get( base - 3 ) ).value,
						( ( RecordList ) ( ( ParseItem ) values.get( base - 1 ) ).value ).toArray() );
					return new ParseItem( 86, ctr );
				}
			case 290:
				{
					rtn = null;
					String arg1 = ( String ) ( ( ParseItem ) values.get( base - 3 ) ).value;
					// A star argument is accepted only for COUNT, compared without regard to case;
					// the call then gets an argument array of length 1 whose element is null.
					if( arg1.equalsIgnoreCase( "COUNT" ) ) {

						Object ctr = ExpressionOperators.createFunctionCall( arg1, new Object[ 1 ] );
						return new ParseItem( 86, ctr );
					}

					throw SQLState.SQLException( "Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.", 270336 );
				}
			case 291:
				{
					rtn = null;
					// Rules 291 and 292 read the function name from a nested ParseItem one level
					// deeper than rules 288 and 289 do.
					Object ctr = ExpressionOperators.createFunction( ( String ) ( ( ParseItem ) ( ( ParseItem ) values.get( base - 2 ) ).value ).value );
					return new ParseItem( 86, ctr );
				}
			case 292:
				{
					rtn = null;
					ParseItem arg1 = ( ParseItem ) ( ( ParseItem ) values.get( base - 3 ) ).value;
					RecordList args = ( RecordList ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					Object ctr = ExpressionOperators.createFunctionCall( ( String ) arg1.value, args.toArray() );
					return new ParseItem( 86, ctr );
				}
			case 293:
				{
					rtn = null;
					// Rules 293 to 296 pass their operands to the matching Function.create
					// overload, with the name first in 293 to 295.
					Function func = Function.create( ( String ) ( ( ParseItem ) values.get( base - 6 ) ).value, ( ( ParseItem ) values.get( base - 4 ) ).value,
						( ( ParseItem ) values.get( base - 2 ) ).value, ( String ) ( ( ParseItem ) values.get( base - 1 ) ).value );
					return new ParseItem( 86, func );
				}
			case 294:
				{
					rtn = null;
					Function func = Function.create( ( String ) ( ( ParseItem ) values.get( base - 7 ) ).value, ( ( ParseItem ) values.get( base - 5 ) ).value,
						( ( ParseItem ) values.get( base - 3 ) ).value, ( ( ParseItem ) values.get( base - 1 ) ).value );
					return new ParseItem( 86, func );
				}
			case 295:
				{
					rtn = null;
					Function func = Function.create( ( String ) ( ( ParseItem ) values.get( base - 5 ) ).value, ( ( ParseItem ) values.get( base - 3 ) ).value,
						( ( ParseItem ) values.get( base - 1 ) ).value );
					return new ParseItem( 86, func );
				}
			case 296:
				{
					rtn = null;
					Function func = Function.create( ( ( ParseItem ) values.get( base - 3 ) ).value, ( String ) ( ( ParseItem ) values.get( base - 1 ) ).value );
					return new ParseItem( 86, func );
				}
			case 297:
				{
					rtn = null;
					// Rule 297 supplies a single space and "BOTH" as defaults; rules 298 and 299
					// replace the characters or the mode, and rule 300 takes both from the input.
					Function exp = Function.create( ( ( ParseItem ) values.get( base - 1 ) ).value, " ", "BOTH" );
					return new ParseItem( 86, exp );
				}
			case 298:
				{
					rtn = null;
					String chr = ( String ) ( ( ParseItem ) values.get( base - 3 ) ).value;
					Function exp = Function.create( ( ( ParseItem ) values.get( base - 1 ) ).value, chr, "BOTH" );
					return new ParseItem( 86, exp );
				}
			case 299:
				{
					rtn = null;
					String mode = ( String ) ( ( ParseItem ) values.get( base - 3 ) ).value;
					Function exp = Function.create( ( ( ParseItem ) values.get( base - 1 ) ).value, " ", mode );
					return new ParseItem( 86, exp );
				}
			case 300:
				{
					rtn = null;
					String side = ( String ) ( ( ParseItem ) values.get( base - 4 ) ).value;
					String string = ( String ) ( ( ParseItem ) values.get( base - 3 ) ).value;
					Function func = Function.create( ( ( ParseItem ) values.get( base - 1 ) ).value, string, side );
					return new ParseItem( 86, func );
				}
			case 301:
				{
					rtn = null;
					Boolean bool = ( Boolean ) ( ( ParseItem ) values.get( base - 4 ) ).value;
					RecordList list = ( RecordList ) ( ( ParseItem ) values.get( base - 3 ) ).value;
					RecordList group = ( RecordList ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					String op = ( String ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					// GROUP_CONCAT gets one argument, an array of the value list, the optional
					// group list or null, and the separator; the presence of the first Boolean
					// turns on the distinct flag.
					AggregateFunction grp = AggregateFunction.create( "GROUP_CONCAT", bool != null, new Object[]{ new Object[]{ list.toArray(), group == null ? null : group.toArray(), op } } );
					return new ParseItem( 86, grp );
				}
			case 302:
				{
					rtn = null;
					String funName = ( String ) ( ( ParseItem ) values.get( base - 4 ) ).value;
					Object arg2 = ( ( ParseItem ) values.get( base - 1 ) ).value;
					// The flag argument is true only for COUNT, SUM and AVG, compared ignoring
					// case; a null result from AggregateFunction.create ends in the DISTINCT
					// error.
					AggregateFunction exp = AggregateFunction.create( funName, funName.equalsIgnoreCase( "COUNT" ) || funName.equalsIgnoreCase( "SUM" ) || funName.equalsIgnoreCase( "AVG" ), new Object[]{ arg2 } );
					if( exp == null ) throw SQLState.SQLException( "Syntax Error: DISTINCT is only for aggregate function.", 270336 );
					return new ParseItem( 86, exp );
				}
			case 303:
				return new ParseItem( 87, null );
			case 304:
				{
					rtn = null;
					String indi = ( String ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					String separator = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					// The keyword must read SEPARATOR in any letter case, otherwise a syntax error
					// with code 270336 is raised.
					if( indi.equalsIgnoreCase( "SEPARATOR" ) ) {

						return new ParseItem( 87, separator );
					}
					throw SQLState.SQLException( "Syntax Error: you should use SEPARATOR for GROUP_CONCAT.", 270336 );
				}
			case 305:
				{
					rtn = null;
					Object column = ( ( ParseItem ) values.get( base - 0 ) ).value;
					RecordList list = new RecordList( 10 );
					list.add( column );

					// Rules 305 and 306 collect values in written order, the second appending
					// after a skipped symbol.
					return new ParseItem( 103, list );
				}
			case 306:
				{
					rtn = null;
					RecordList list = ( RecordList ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					Object ref = ( ( ParseItem ) values.get( base - 0 ) ).value;
					list.add( ref );

					return new ParseItem( 103, list );
				}
			case 307:
				{
					rtn = null;
					Number token = ( Number ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					// Rules 307 and 308 forward the same kind of Number under symbol 78.
					return new ParseItem( 78, token );
				}
			case 308:
				{
					rtn = null;
					Number token = ( Number ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					return new ParseItem( 78, token );
				}
			case 309:
				{
					rtn = null;
					// Builds a Function from the name two places down and the value one place
					// down.
					Object label = Function.create( ( String ) ( ( ParseItem ) values.get( base - 2 ) ).value, ( ( ParseItem ) values.get( base - 1 ) ).value );

					return new ParseItem( 84, label );
				}
			case 310:
				{
					rtn = null;
					String name = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 85, name );
				}
			case 311:
				{
					rtn = null;
					Parameter token = ( Parameter ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					return new ParseItem( 85, token );
				}
			case 312:
				{
					rtn = null;
					String cmd1 = ( String ) ( ( ParseItem ) values.get( base - 3 ) ).value;
					String cmd2 = ( String ) ( ( ParseItem ) values.get( base - 1 ) ).value;

					// Rules 312 and 313 call the named function with exactly one argument, a
					// string or a Parameter.
					Object command = ExpressionOperators.createFunctionCall( cmd1, new Object[]{ cmd2 } );
					return new ParseItem( 85, command );
				}
			case 313:
				{
					rtn = null;
					String cmd1 = ( String ) ( ( ParseItem ) values.get( base - 3 ) ).value;
					Parameter cmd2 = ( Parameter ) ( ( ParseItem ) values.get( base - 1 ) ).value;

					Object command = ExpressionOperators.createFunctionCall( cmd1, new Object[]{ cmd2 } );
					return new ParseItem( 85, command );
				}
			case 314:
				{
					rtn = null;
					Object a1 = ( ( ParseItem ) values.get( base - 2 ) ).value;
					Object a3 = ( ( ParseItem ) values.get( base - 0 ) ).value;
					RecordList list = new RecordList( 10 );
					// Starts with two null slots followed by the first pair; rule 315 appends
					// further pairs, so after pairs a, b and c, d the list holds null, null, a, b,
					// c, d.
					list.add( null );
					list.add( null );
					list.add( a1 );
					list.add( a3 );

					return new ParseItem( 107, list );
				}
			case 315:
				{
					rtn = null;
					RecordList list = ( RecordList ) ( ( ParseItem ) values.get( base - 4 ) ).value;

					Object a1 = ( ( ParseItem ) values.get( base - 2 ) ).value;

					Object a3 = ( ( ParseItem ) values.get( base - 0 ) ).value;

					list.add( a1 );
					list.add( a3 );

					return new ParseItem( 107, list );
				}
			case 316:
				{
					rtn = null;
					RecordList list = ( RecordList ) ( ( ParseItem ) values.get( base - 1 ) ).value;

					return new ParseItem( 106, list );
				}
			case 317:
				{
					rtn = null;
					RecordList list = ( RecordList ) ( ( ParseItem ) values.get( base - 3 ) ).value;
					Object a1 = ( ( ParseItem ) values.get( base - 1 ) ).value;

					// Rules 317 to 319 insert at the two leading positions that rule 314 fills
					// with null: 317 at index 1, 318 at index 0, and 319 at index 0 first and then
					// index 1.
					list.insert( 1, a1 );

					return new ParseItem( 106, list );
				}
			case 318:
				{
					rtn = null;
					Object a1 = ( ( ParseItem ) values.get( base - 2 ) ).value;
					RecordList list = ( RecordList ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					list.insert( 0, a1 );

					return new ParseItem( 106, list );
				}
			case 319:
				{
					rtn = null;
					Object a1 = ( ( ParseItem ) values.get( base - 4 ) ).value;
					RecordList list = ( RecordList ) ( ( ParseItem ) values.get( base - 3 ) ).value;
					Object a2 = ( ( ParseItem ) values.get( base - 1 ) ).value;
					list.insert( 0, a1 );
					list.insert( 1, a2 );

					return new ParseItem( 106, list );
				}
			case 320:
				{
					rtn = null;
					Boolean verb1 = ( Boolean ) ( ( ParseItem ) values.get( base - 4 ) ).value;
					RecordList inc = ( RecordList ) ( ( ParseItem ) values.get( base - 3 ) ).value;
					String con = ( String ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					QualifiedName right_value = ( QualifiedName ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					// The name on top, the string and list below it and the leading flag are
					// handed to ParamSpec as they are.
					ParamSpec expr = new ParamSpec( right_value, con, inc, verb1 );

					return new ParseItem( 21, expr );
				}
			case 321:
				return new ParseItem( 89, null );
			case 322:
				{
					rtn = null;
					RecordList ln = ( RecordList ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 89, ln );
				}
			case 323:
				{
					rtn = null;
					String k = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					RecordList ref = new RecordList( 10 );
					// Rules 323 and 324 store plain names, rules 325 and 326 store two-element
					// arrays {name, number}, so one list can mix both forms.
					ref.add( k );

					return new ParseItem( 88, ref );
				}
			case 324:
				{
					rtn = null;
					RecordList ref = ( RecordList ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					String k = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					ref.add( k );

					return new ParseItem( 88, ref );
				}
			case 325:
				{
					rtn = null;
					String k = ( String ) ( ( ParseItem ) values.get( base - 3 ) ).value;
					Number v1 = ( Number ) ( ( ParseItem ) values.get( base - 1 ) ).value;

					RecordList join = new RecordList( 10 );
					join.add( new Object[]{ k, v1 } );

					return new ParseItem( 88, join );
				}
			case 326:
				{
					rtn = null;
					RecordList ref = ( RecordList ) ( ( ParseItem ) values.get( base - 5 ) ).value;
					String docking = ( String ) ( ( ParseItem ) values.get( base - 3 ) ).value;
					Number v1 = ( Number ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					ref.add( new Object[]{ docking, v1 } );

					return new ParseItem( 88, ref );
				}
			case 327:
				{
					rtn = null;
					RecordList join = ( RecordList ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					QualifiedName right_value = ( QualifiedName ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					// The list two places down and the name on top form the ColumnGroup.
					ColumnGroup cg = new ColumnGroup( right_value, join );

					return new ParseItem( 22, cg );
				}
			case 328:
				return new ParseItem( 90, null );
			case 329:
				{
					rtn = null;
					RecordList table_alias = ( RecordList ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 90, table_alias );
				}
			case 330:
				{
					rtn = null;
					String ln = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					return new ParseItem( 60, ln );
				}
			case 331:
				{
					rtn = null;
					String ln = ( String ) ( ( ParseItem ) values.get( base - 2 ) ).value;

					String ref = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					// Joins two identifiers with a dot, so "a" and "b" give "a.b".
					String res = ln + "." + ref;
					return new ParseItem( 60, res );
				}
			case 332:
				{
					rtn = null;
					String value = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					RecordList list = new RecordList( 10 );
					// Rules 332 and 333 collect strings, the second appending after a skipped
					// symbol.
					list.add( value );

					return new ParseItem( 68, list );
				}
			case 333:
				{
					rtn = null;
					RecordList ref = ( RecordList ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					String value = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					ref.add( value );

					return new ParseItem( 68, ref );
				}
			case 334:
				return new ParseItem( 95, null );
			case 335:
				{
					rtn = null;
					String value = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 95, value );
				}
			case 336:
				return new ParseItem( 92, null );
			case 337:
				{
					rtn = null;
					// Rules 336 and 337 give symbol 92 null or TRUE.
					Boolean flag = Boolean.TRUE;
					return new ParseItem( 92, flag );
				}
			case 338:
				{
					rtn = null;
					Object option = ( ( ParseItem ) values.get( base - 9 ) ).value;
					Boolean alter = ( Boolean ) ( ( ParseItem ) values.get( base - 7 ) ).value;
					RecordList address = ( RecordList ) ( ( ParseItem ) values.get( base - 6 ) ).value;

					String buffered = ( String ) ( ( ParseItem ) values.get( base - 5 ) ).value;
					QualifiedName table = ( QualifiedName ) ( ( ParseItem ) values.get( base - 3 ) ).value;

					RecordList mappingPairList = ( RecordList ) ( ( ParseItem ) values.get( base - 1 ) ).value;

					// Name and expression counts must match. For example three names against two
					// expressions report 1 missed index expression, and one name against three
					// expressions report 2 missed indexName; both use code 139264 instead of
					// 270336.
					if( address.size() != mappingPairList.size() ) {

						if( address.size() > mappingPairList.size() ) {

							throw SQLState.SQLException( "Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed " + ( address.size() - mappingPairList.size() ) + " index expression.", 139264 );
						}

						if( address.size() < mappingPairList.size() ) {

							throw SQLState.SQLException( "Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed " + ( mappingPairList.size() - address.size() ) + " indexName.", 139264 );
						}
					}

					IndexDef[] res = new IndexDef[ mappingPairList.size() ];
					// The expression list is copied into an IndexDef array of equal length, and
					// entry j is then paired with name j by position.
					mappingPairList.fillArray( res );

					for( int j = 0; j < res.length; j ++ ) {

						Object parameter = address.get( j );
						// A name entry that is an array supplies the name at index 0 and a Number
						// record length at index 1, the shape rules 325 and 326 build; a plain
						// entry sets the name and record length 0.
						if( parameter instanceof Object[] ) {

							res[ j ].setIndexName( ( ( Object[] ) parameter )[ 0 ] );
							res[ j ].recordLength = ( ( Number ) ( ( Object[] ) parameter )[ 1 ] ).intValue();
						}
						else {

							res[ j ].setIndexName( parameter );
							res[ j ].recordLength = 0;
						}
					}

					// The table, the string five places down, the flag and the option ten places
					// down are stored with the completed definitions.
					CreateIndexSpec ref = new CreateIndexSpec( table, buffered, alter, option, res );
					return new ParseItem( 20, ref );
				}
			case 339:
				{
					rtn = null;
					IndexDef column = ( IndexDef ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					RecordList list = new RecordList( 10 );
					// Rules 339 and 340 collect index definitions in written order.
					list.add( column );

					return new ParseItem( 91, list );
				}
			case 340:
				{
					rtn = null;
					RecordList ref = ( RecordList ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					IndexDef column = ( IndexDef ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					ref.add( column );

					return new ParseItem( 91, ref );
				}
			case 341:
				{
					rtn = null;
					Object column = ( ( ParseItem ) values.get( base - 1 ) ).value;
					IndexDef name = ( IndexDef ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					// The expression's toString becomes its text and the object itself is kept in
					// defaultValue.
					name.expression = column.toString();
					name.defaultValue = column;

					return new ParseItem( 93, name );
				}
			case 342:
				{
					rtn = null;
					Boolean strategy = ( Boolean ) ( ( ParseItem ) values.get( base - 3 ) ).value;

					Boolean faster = ( Boolean ) ( ( ParseItem ) values.get( base - 2 ) ).value;

					Boolean faster1 = ( Boolean ) ( ( ParseItem ) values.get( base - 1 ) ).value;

					Object rule = ( ( ParseItem ) values.get( base - 0 ) ).value;

					IndexDef index = new IndexDef();

					// indexType starts at 1, becomes 2 with the first flag and 3 with the second;
					// with both present the later assignment leaves 3.
					index.indexType = 1;

					if( strategy != null ) index.indexType = 2;
					if( faster != null ) index.indexType = 3;

					// unique depends on presence alone, so even a FALSE flag makes the index
					// unique.
					index.unique = faster1 != null;

					if( rule != null ) {

						// A filter condition is stored both as text and as the original object.
						index.condition = rule.toString();
						index.filter = rule;
					}

					return new ParseItem( 94, index );
				}
			case 343:
				return new ParseItem( 96, null );
			case 344:
				return new ParseItem( 96, null );
			case 345:
				{
					rtn = null;
					// Rules 343 and 344 both give null, rule 345 gives TRUE.
					Boolean alter = Boolean.TRUE;
					return new ParseItem( 96, alter );
				}
			case 346:
				return new ParseItem( 97, null );
			case 347:
				{
					rtn = null;
					Boolean flag = Boolean.TRUE;
					return new ParseItem( 97, flag );
				}
			case 348:
				return new ParseItem( 98, null );
			case 349:
				{
					rtn = null;
					// Rules 346 to 351 each give null or TRUE for one optional keyword.
					Boolean flag = Boolean.TRUE;
					return new ParseItem( 98, flag );
				}
			case 350:
				return new ParseItem( 99, null );
			case 351:
				{
					rtn = null;
					Boolean flag = Boolean.TRUE;
					return new ParseItem( 99, flag );
				}
			case 352:
				return new ParseItem( 100, null );
			case 353:
				{
					rtn = null;
					Object res = ( ( ParseItem ) values.get( base - 0 ) ).value;
					return new ParseItem( 100, res );
				}
			case 354:
				return new ParseItem( 102, null );
			case 355:
				{
					rtn = null;
					Object field = ( ( ParseItem ) values.get( base - 0 ) ).value;

					// Rule 354 gives null and rule 355 wraps the value in a one-element array, so
					// presence is tested by null.
					Object[] array = { field };
					return new ParseItem( 102, array );
				}
			case 356:
				return new ParseItem( 101, null );
			case 357:
				{
					rtn = null;
					// Symbol 101 is null when absent, otherwise TRUE or FALSE depending on the
					// alternative.
					Boolean pk = Boolean.TRUE;
					return new ParseItem( 101, pk );
				}
			case 358:
				{
					rtn = null;
					Boolean pk = Boolean.FALSE;
					return new ParseItem( 101, pk );
				}
			case 359:
				{
					rtn = null;
					Boolean noindex = ( Boolean ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					String charset = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					// Rules 359 to 364 wrap a name or string with an optional flag into small
					// holder objects, passing the flag through as it came.
					CharsetSpec spec = new CharsetSpec( charset, noindex );
					return new ParseItem( 23, spec );
				}
			case 360:
				{
					rtn = null;
					Boolean ref = ( Boolean ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					String info = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					SqlTypeDescriptor res = new SqlTypeDescriptor( info, ref );
					return new ParseItem( 24, res );
				}
			case 361:
				{
					rtn = null;
					Boolean no = ( Boolean ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					QualifiedName file = ( QualifiedName ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					FlaggedSource res = new FlaggedSource( file, no );
					return new ParseItem( 7, res );
				}
			case 362:
				{
					rtn = null;
					Boolean ref = ( Boolean ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					QualifiedName sql = ( QualifiedName ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					ColumnOption res = new ColumnOption( sql, ref );
					return new ParseItem( 8, res );
				}
			case 363:
				{
					rtn = null;
					QualifiedName sql = ( QualifiedName ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					UniqueRef res = new UniqueRef( sql );
					return new ParseItem( 9, res );
				}
			case 364:
				{
					rtn = null;
					QualifiedName core = ( QualifiedName ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					IndexRef res = new IndexRef( core );
					return new ParseItem( 10, res );
				}
			case 365:
				{
					rtn = null;
					QualifiedName res = ( QualifiedName ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					OptionMap sql = ( OptionMap ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					// The name and option map are wrapped as they are; the map may come from rules
					// 367 and 368.
					TableRef map = new TableRef( res, sql );
					return new ParseItem( 6, map );
				}
			case 366:
				{
					rtn = null;
					QualifiedName key = ( QualifiedName ) ( ( ParseItem ) values.get( base - 2 ) ).value;

					String indi = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					OptionMap value = new OptionMap();
					RecordList ref = new RecordList( 10 );
					ref.add( indi );
					// A single name is filed under key 77 as a one-element list, the same number
					// rule 373 gives its inner item.
					value.put( 77, ref );

					TableRef map = new TableRef( key, value );
					return new ParseItem( 6, map );
				}
			case 367:
				{
					rtn = null;
					ParseItem item = ( ParseItem ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					OptionMap aux = new OptionMap();
					RecordList list = new RecordList( 10 );
					list.add( item.value );
					// Values are grouped by key: the first item with a key creates its list and
					// later items with that key append, so two items with key 77 give one list of
					// two values.
					aux.put( item.key, list );

					return new ParseItem( 72, aux );
				}
			case 368:
				{
					rtn = null;
					OptionMap aux = ( OptionMap ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					ParseItem hion = ( ParseItem ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					RecordList list = ( RecordList ) aux.get( hion.key );
					if( list == null ) {

						list = new RecordList( 10 );
						aux.put( hion.key, list );
					}

					list.add( hion.value );

					return new ParseItem( 72, aux );
				}
			case 369:
				{
					rtn = null;
					ColumnInfo ifno1 = ( ColumnInfo ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					// Rules 369 to 373 each wrap their value in an inner ParseItem built with a
					// different number, 116, 120, 73, 118 or 77, and return it under symbol 73.
					ParseItem type = new ParseItem( 116, ifno1 );
					return new ParseItem( 73, type );
				}
			case 370:
				{
					rtn = null;
					ColumnInfo ifno1 = ( ColumnInfo ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					ParseItem type = new ParseItem( 120, ifno1 );
					return new ParseItem( 73, type );
				}
			case 371:
				{
					rtn = null;
					String ifno1 = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					ParseItem type = new ParseItem( 73, ifno1 );
					return new ParseItem( 73, type );
				}
			case 372:
				{
					rtn = null;
					String ifno1 = ( String ) ( ( ParseItem ) values.get( base - 2 ) ).value;

					String re6 = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					// Two parts are kept separately in a String array rather than joined with a
					// dot as in rule 331.
					ParseItem item = new ParseItem( 118, new String[]{ ifno1, re6 } );
					return new ParseItem( 73, item );
				}
			case 373:
				{
					rtn = null;
					String value = ( String ) ( ( ParseItem ) values.get( base - 0 ) ).value;

					ParseItem name = new ParseItem( 77, value );
					return new ParseItem( 73, name );
				}
			case 374:
				return new ParseItem( 76, null );
			case 375:
				{
					rtn = null;
					Boolean inc = Boolean.TRUE;
					return new ParseItem( 76, inc );
				}
			case 376:
				return new ParseItem( 77, null );
			case 377:
				{
					rtn = null;
					Boolean inc = Boolean.FALSE;
					return new ParseItem( 77, inc );
				}
			case 378:
				{
					Object full = null;
					it2 = ( ParseItem ) values.get( base - 0 );
					// entering a nested statement
					parser.position ++;
					// The value is null; this rule only moves to the next level, and rule 379
					// lowers position again when the sub-statement is complete.
					return new ParseItem( 124, full );
				}
			case 379:
				{
					rtn = null;
					RowBuffer info = null;
					// The RowBuffer two places down is optional and a null value leaves info null.
					if( ( ( ParseItem ) values.get( base - 2 ) ).value != null ) {

						info = ( RowBuffer ) ( ( ParseItem ) values.get( base - 2 ) ).value;
					}

					it2 = ( ParseItem ) values.get( base - 3 );
					ResultRow from = ( ResultRow ) ( ( ParseItem ) values.get( base - 1 ) ).value;
					// The finished sub-query becomes a tree node; when this level already has
					// lists, its nested nodes and row buffers are attached to both the node and
					// the row.
					TreeNode ptr = new TreeNode( from );
					RowBuffer info2 = new RowBuffer();

					if( parser.buffer.size() > parser.position ) {

						RecordList uap = ( RecordList )parser.buffer.elementAt( parser.position );
						ptr.children = from.nodes = TreeNode.toNodeArray( uap );

						uap = ( RecordList )parser.auxBuffer.elementAt( parser.position );
						info2.source = from.buffer = RowBuffer.fromRecords( uap );
					}

					// Pads both lists so that index position minus one exists after the decrement.
					// On the first sub-query under an empty buffer, position is 1, one list is
					// added to each, and index 0 is then valid.
					while( parser.buffer.size() < parser.position ){

						parser.buffer.add( new RecordList( 5 ) );
						parser.auxBuffer.add( new RecordList( 5 ) );
					}
					// leaving the nested statement: register it with the enclosing level
					parser.position --;

					// The node and its RowBuffer go to the same index of the enclosing level,
					// keeping buffer and auxBuffer parallel, and rule 168 can then point at the
					// node through that list's size minus one.
					RecordList node = ( RecordList )parser.buffer.get( parser.position );
					node.add( ptr );

					node = ( RecordList )parser.auxBuffer.get( parser.position );
					node.add( info2 );

					// The RowBuffer, not the tree node, is what the grammar receives for this
					// symbol.
					return new ParseItem( 37, info2 );
				}

			default:
				// Any rule number outside 0 to 379 ends here as a plain SQLException with no state
				// code.
				throw new SQLException( "Invalid action number found in internal parse table" );
		}
	}
}
