/*
 * Turns the rule reductions of an LR parser for a SQL dialect into statement, clause and
 * expression objects. The parser calls reduce with a rule number, and the case for that rule reads
 * the rule's right-hand-side values from the value stack. The last symbol is at baseSP and earlier
 * ones are at baseSP minus their distance from the end. The case builds or changes a node and
 * returns it in a ParseResult whose code names the produced symbol. State lives on the instance
 * for one parse: depth and the parallel tableStack and columnStack record nested subqueries per
 * level, and select reductions collect those records. encoding is passed to every expression
 * builder.
 */
package com.valsalia.sql;

import com.valsalia.cursor.LrParser;
import com.valsalia.cursor.ParseResult;
import com.valsalia.expr.BinaryExpr;
import com.valsalia.expr.ColumnRef;
import com.valsalia.expr.ExprUtil;
import com.valsalia.expr.FunctionCall;
import com.valsalia.expr.Placeholder;
import com.valsalia.global.IntObjectMap;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectStack;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;

class ParserActions {
	/**
	 * Read only when the first statement is reduced, where it becomes the RowBucket's paramCount;
	 * nothing in this class assigns it.
	 */
	int mode;
	/**
	 * Current subquery nesting level, used as an index into tableStack and columnStack. Entering a
	 * subquery raises it, leaving one lowers it, and subquery references number themselves within
	 * the list at this index.
	 */
	int depth;
	/**
	 * One ObjectList per nesting level, each holding a Node for every subquery finished at that
	 * level. Entries are added in step with columnStack, so position i here always pairs with
	 * position i there.
	 */
	ObjectList tableStack;
	/**
	 * Parallel to tableStack: one ObjectList per level of the CachedResult handles for the same
	 * subqueries, in the same order.
	 */
	ObjectList columnStack;

	/**
	 * Stays null unless set from outside this class; it is handed unchanged to every ExprUtil
	 * resolve, binary and unary call.
	 */
	String encoding = null;

	// Attaches an alias to a select item; a column reference without an alias is reused as is
	private static final ColumnRef aliasColumn(Object item, String alias) {
		// A ColumnRef that has no alias yet is changed in place. One that already has an alias
		// falls to the last branch and is wrapped in a new ColumnRef, so an existing alias is
		// never overwritten.
		ColumnRef column;
		if (item instanceof ColumnRef && ((ColumnRef) item).getAlias() == null) {
			column = (ColumnRef) item;
		} else if (item == null) {
			column = new ColumnRef("null");
			column.setSource("null");
			column.setOverride(null);
		} else {
			// Any other expression is named by its toString() and kept as the source, so the alias
			// names a computed value.
			column = new ColumnRef(item.toString());
			column.setSource(item);
		}
		column.setAlias(alias);
		return column;
	}

	private static final Object toCondition(Object expr, String encoding) throws SQLException {
		// The expression is first resolved with the current encoding, and the type check then
		// looks at the resolved form rather than at the raw parse value.
		Object condition = ExprUtil.resolve(expr, encoding);
		int type = ExprUtil.typeOf(condition);
		// Only two type codes are accepted as boolean. Anything else fails with the syntax-error
		// state that most checks in this class also use.
		if (type != -7 && type != -19720829) {
			throw SQLState.SQLException(new StringBuffer().append("Syntax Error: Can't confirm whether ").append(expr)
					.append(" is a boolean expression.").toString(), 270336);
		}
		return condition;
	}

	/**
	 * Only row sets and qualified table names can carry a label. Any other source, such as a join
	 * or a subquery reference, passes through and the alias is dropped without an error.
	 */
	private static final void applyAlias(Object source, String alias) throws SQLException {
		if (source instanceof AbstractRowSet) {
			((AbstractRowSet) source).setLabel(alias);
		} else if (source instanceof QualifiedName) {
			((QualifiedName) source).setLabel(alias);
		}
	}

	/**
	 * Both operands are unwrapped first, so a parenthesised single expression, which reaches here
	 * as a one-element array, acts as a plain operand.
	 */
	private Object combine(int operator, Object left, Object right) throws SQLException {
		return ExprUtil.binary(operator, unwrapSingle(left), unwrapSingle(right), 0, encoding);
	}

	// A one-element array stands for its only element
	private static final Object unwrapSingle(Object value) {
		// Arrays of any other length are returned unchanged, so a tuple such as (a, b) stays an
		// array for the caller to accept or reject.
		if (value instanceof Object[]) {
			Object[] values = (Object[]) value;
			if (values.length == 1) {
				value = values[0];
			}
		}
		return value;
	}

	/**
	 * Dispatches on the rule number. A rule with n symbols finds its first symbol at baseSP - (n -
	 * 1) and its last at baseSP. Cases that skip offsets are skipping keywords or punctuation
	 * whose values are not needed. The returned code is the produced symbol, and the value is the
	 * node built for it, or null when an optional part is absent. The casts act as checks: a value
	 * of the wrong class fails with ClassCastException, not SQLException.
	 */
	public final ParseResult reduce(int actionNum, LrParser parser, ObjectStack stack, int baseSP) throws SQLException {
		Object r;
		ParseResult result, result2;
		switch (actionNum) {
		// Reached only when the table gives a rule number with no case here.
		default:
			throw new SQLException(
					"Invalid action number found in internal parse table");

		// Accepting rule: the statement bucket sits one below the top, and parser.accept() ends
		// the parse with that bucket as the final value.
		case 0:
		{
			r = null;
			RowBucket stmt = (RowBucket) ((ParseResult) stack.get(baseSP - 1)).value;
			parser.accept();
			return new ParseResult(0, stmt);
		}

		// The first statement of the input starts a new RowBucket. paramCount is copied from mode
		// at this moment, so later changes to mode do not reach this bucket.
		case 1:
		{
			r = null;
			RecordBase select = (RecordBase) ((ParseResult) stack.get(baseSP - 0)).value;
			RowBucket stmt = new RowBucket();
			stmt.paramCount = mode;
			stmt.entries.add(select);
			return new ParseResult(1, stmt);
		}

		// Each further statement is appended to the same bucket, so entries keep source order.
		case 2:
		{
			r = null;
			RowBucket stmt = (RowBucket) ((ParseResult) stack.get(baseSP - 1)).value;
			RecordBase select = (RecordBase) ((ParseResult) stack.get(baseSP - 0)).value;
			RowBucket stmt2 = stmt;
			stmt2.entries.add(select);
			return new ParseResult(1, stmt2);
		}

		// The label is kept only when it has two or more characters. For example, "ab" is kept,
		// while "a", "" and null all become "". When exactly one level list is present, the
		// subqueries recorded at the current depth are detached and attached to this statement.
		case 3:
		{
			r = null;
			RecordBase select0 = (RecordBase) ((ParseResult) stack.get(baseSP - 1)).value;
			String name = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			RecordBase select1 = select0;
			select0.label = (name != null && name.length() > 1) ? name : "";
			if (tableStack.elements() == 1) {
				select0.columns = Node.fromList((ObjectList) tableStack.remove(depth));
				select0.handles = CachedResult.fromList((ObjectList) columnStack.remove(depth));
			}
			return new ParseResult(2, select1);
		}

		// This case and the following ones up to EmptyStatement each forward one finished
		// statement node unchanged under the common statement code.
		case 4:
		{
			r = null;
			SelectNode expr = (SelectNode) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(3, expr);
		}

		case 5:
		{
			r = null;
			BoundExpression expr = (BoundExpression) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(3, expr);
		}

		case 6:
		{
			r = null;
			TableDefinition expr = (TableDefinition) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(3, expr);
		}

		case 7:
		{
			r = null;
			DropTableCommand expr = (DropTableCommand) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(3, expr);
		}

		case 8:
		{
			r = null;
			ParamStatementBase clause = (ParamStatementBase) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(3, clause);
		}

		case 9:
		{
			r = null;
			ConvertedExpression expr = (ConvertedExpression) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(3, expr);
		}

		case 10:
		{
			r = null;
			IndexSpec expr = (IndexSpec) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(3, expr);
		}

		case 11:
		{
			r = null;
			IndexSpec expr = (IndexSpec) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(3, expr);
		}

		case 12:
		{
			r = null;
			ColumnListExpression expr = (ColumnListExpression) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(3, expr);
		}

		case 13:
		{
			r = null;
			NamedFlagCommand expr = (NamedFlagCommand) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(3, expr);
		}

		case 14:
		{
			r = null;
			TableOption expr = (TableOption) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(3, expr);
		}

		case 15:
		{
			r = null;
			TypedValueBase expr = (TypedValueBase) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(3, expr);
		}

		case 16:
		{
			r = null;
			TableFlagCommand expr = (TableFlagCommand) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(3, expr);
		}

		case 17:
		{
			r = null;
			BlobSpec expr = (BlobSpec) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(3, expr);
		}

		case 18:
		{
			r = null;
			ResultValue expr = (ResultValue) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(3, expr);
		}

		case 19:
		{
			r = null;
			TableFlagCommand expr = (TableFlagCommand) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(3, expr);
		}

		case 20:
		{
			r = null;
			BooleanExpression expr = (BooleanExpression) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(3, expr);
		}

		case 21:
		{
			r = null;
			ConnectionHolder expr = (ConnectionHolder) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(3, expr);
		}

		case 22:
		{
			r = null;
			TransactionHolder expr = (TransactionHolder) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(3, expr);
		}

		case 23:
		{
			r = null;
			OptionsRecord expr = (OptionsRecord) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(3, expr);
		}

		case 24:
		{
			r = null;
			NullExpression expr = (NullExpression) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(3, expr);
		}

		case 25:
		{
			r = null;
			LiteralToken expr = (LiteralToken) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(3, expr);
		}

		case 26:
		{
			r = null;
			SavepointCommand expr = (SavepointCommand) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(3, expr);
		}

		case 27:
		{
			r = null;
			NamedType expr = (NamedType) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(3, expr);
		}

		case 28:
		{
			r = null;
			EmptyStatement expr = (EmptyStatement) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(3, expr);
		}

		// Empty right-hand side: no stack value is read, and a fresh EmptyStatement stands for an
		// empty statement.
		case 29:
		{
			r = null;
			EmptyStatement expr = new EmptyStatement();
			return new ParseResult(13, expr);
		}

		// The table name is one below the condition. The condition is stored as parsed and is not
		// checked here with toCondition.
		case 30:
		{
			r = null;
			QualifiedName table = (QualifiedName) ((ParseResult) stack.get(baseSP - 1)).value;
			Object condition = ((ParseResult) stack.get(baseSP - 0)).value;
			ConvertedExpression ddl0 = new ConvertedExpression(table, condition);
			return new ParseResult(10, ddl0);
		}

		// The table is three below the top and the assignment list one below; the two symbols
		// between are not read.
		case 31:
		{
			r = null;
			QualifiedName table = (QualifiedName) ((ParseResult) stack.get(baseSP - 3)).value;
			ObjectList list = (ObjectList) ((ParseResult) stack.get(baseSP - 1)).value;
			Object condition = ((ParseResult) stack.get(baseSP - 0)).value;
			ParamStatementBase ddl1 = new ParamStatementBase(table, list, condition);
			return new ParseResult(11, ddl1);
		}

		// Starts a name/value list with a single pair stored as a two-element Object array. The
		// token between name and value is skipped.
		case 32:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 2)).value;
			Object value = ((ParseResult) stack.get(baseSP - 0)).value;
			ObjectList elist = new ObjectList(10);
			elist.add(new Object[]{name, value});
			return new ParseResult(47, elist);
		}

		// Appends another pair to the list from the left-hand side in place. The same list object
		// moves up, so pairs stay in source order.
		case 33:
		{
			r = null;
			ObjectList lst = (ObjectList) ((ParseResult) stack.get(baseSP - 4)).value;
			String name = (String) ((ParseResult) stack.get(baseSP - 2)).value;
			Object value = ((ParseResult) stack.get(baseSP - 0)).value;
			ObjectList elist = lst;
			elist.add(new Object[]{name, value});
			return new ParseResult(47, elist);
		}

		// Attaches the grouping list. FOR UPDATE is checked only when the flag symbol is present:
		// a true flag on a node with a child or with more than one source fails. After that,
		// subqueries still recorded at the current level are appended to any the node already
		// holds.
		case 34:
		{
			r = null;
			SelectNode dml = (SelectNode) ((ParseResult) stack.get(baseSP - 2)).value;
			ObjectList groupBy = (ObjectList) ((ParseResult) stack.get(baseSP - 1)).value;
			Boolean forUpdate = (Boolean) ((ParseResult) stack.get(baseSP - 0)).value;
			dml.groupBy = groupBy;
			if (forUpdate != null) {
				dml.forUpdate = forUpdate;
				if (dml.forUpdate && (dml.child != null || dml.source.elements() > 1)) {
					throw SQLState.SQLException("Syntax Error: FOR UPDATE can only be used for one table.",
							270336);
				}
			}
			if (tableStack.elements() == 1) {
				dml.columns = Node.appendList(dml.columns, (ObjectList) tableStack.remove(depth));
				dml.handles = CachedResult.append(dml.handles, (ObjectList) columnStack.remove(depth));
			}
			return new ParseResult(15, dml);
		}

		case 35:
		{
			r = null;
			SelectNode limit = (SelectNode) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(16, limit);
		}

		// A set-operation chain is wrapped in a SelectNode so it can stand wherever a single query
		// can.
		case 36:
		{
			r = null;
			IndexedValues values = (IndexedValues) ((ParseResult) stack.get(baseSP - 0)).value;
			SelectNode select = new SelectNode(values);
			return new ParseResult(16, select);
		}

		// The middle symbol is the set operator token, and its code, not its value, selects the
		// operation.
		case 37:
		{
			r = null;
			SelectNode left = (SelectNode) ((ParseResult) stack.get(baseSP - 2)).value;
			result = (ParseResult) stack.get(baseSP - 1);
			SelectNode right = (SelectNode) ((ParseResult) stack.get(baseSP - 0)).value;
			IndexedValues values = new IndexedValues(left, result.code, right);
			return new ParseResult(17, values);
		}

		// Extends an existing chain in place with another operator and operand, for example
		// turning A UNION B into A UNION B EXCEPT C in one IndexedValues.
		case 38:
		{
			r = null;
			IndexedValues values = (IndexedValues) ((ParseResult) stack.get(baseSP - 2)).value;
			result = (ParseResult) stack.get(baseSP - 1);
			SelectNode right = (SelectNode) ((ParseResult) stack.get(baseSP - 0)).value;
			values.add(result.code, right);
			return new ParseResult(17, values);
		}

		// Here the left chain is three below the top, so one extra symbol between it and the
		// operator is skipped, and a new IndexedValues nests the old chain instead of extending
		// it.
		case 39:
		{
			r = null;
			IndexedValues left = (IndexedValues) ((ParseResult) stack.get(baseSP - 3)).value;
			result = (ParseResult) stack.get(baseSP - 1);
			SelectNode right = (SelectNode) ((ParseResult) stack.get(baseSP - 0)).value;
			IndexedValues values = new IndexedValues(left, result.code, right);
			return new ParseResult(17, values);
		}

		// A parenthesised right-hand chain is added to the left chain in place, with the operator
		// at baseSP - 3.
		case 40:
		{
			r = null;
			IndexedValues left = (IndexedValues) ((ParseResult) stack.get(baseSP - 4)).value;
			result = (ParseResult) stack.get(baseSP - 3);
			IndexedValues right = (IndexedValues) ((ParseResult) stack.get(baseSP - 1)).value;
			left.add(result.code, right);
			return new ParseResult(17, left);
		}

		// Like the case above, but it nests the left chain in a new IndexedValues instead of
		// mutating it.
		case 41:
		{
			r = null;
			IndexedValues left = (IndexedValues) ((ParseResult) stack.get(baseSP - 5)).value;
			result = (ParseResult) stack.get(baseSP - 3);
			IndexedValues right = (IndexedValues) ((ParseResult) stack.get(baseSP - 1)).value;
			IndexedValues values = new IndexedValues(left, result.code, right);
			return new ParseResult(17, values);
		}

		// Full query rule of nine symbols. The symbol five below the top is not read. The parts
		// are passed to SelectNode in constructor order, not source order. Subqueries recorded at
		// the current level are attached here when exactly one level list is present.
		case 42:
		{
			r = null;
			Object upperFlag = ((ParseResult) stack.get(baseSP - 8)).value;
			Object filterLimit = ((ParseResult) stack.get(baseSP - 7)).value;
			ObjectList select = (ObjectList) ((ParseResult) stack.get(baseSP - 6)).value;
			ObjectList table = (ObjectList) ((ParseResult) stack.get(baseSP - 4)).value;
			Object whereClause = ((ParseResult) stack.get(baseSP - 3)).value;
			Object[] orderBy = (Object[]) ((ParseResult) stack.get(baseSP - 2)).value;
			ObjectList groupBy = (ObjectList) ((ParseResult) stack.get(baseSP - 1)).value;
			Object ob = ((ParseResult) stack.get(baseSP - 0)).value;
			SelectNode select0 = new SelectNode(table, upperFlag, filterLimit, select,
					whereClause, orderBy, groupBy, ob);
			if (tableStack.elements() == 1) {
				select0.columns = Node.fromList((ObjectList) tableStack.remove(depth));
				select0.handles = CachedResult.fromList((ObjectList) columnStack.remove(depth));
			}
			return new ParseResult(14, select0);
		}

		// Without a column list the column argument is null, so the target table's own column
		// order applies to the values.
		case 43:
		{
			r = null;
			QualifiedName table = (QualifiedName) ((ParseResult) stack.get(baseSP - 1)).value;
			Object values = ((ParseResult) stack.get(baseSP - 0)).value;
			BoundExpression column = new BoundExpression(table, null, values);
			return new ParseResult(9, column);
		}

		// With a column list the columns sit two below the top, between parentheses, and the
		// values are the last symbol.
		case 44:
		{
			r = null;
			QualifiedName table = (QualifiedName) ((ParseResult) stack.get(baseSP - 4)).value;
			ObjectList columns = (ObjectList) ((ParseResult) stack.get(baseSP - 2)).value;
			Object values = ((ParseResult) stack.get(baseSP - 0)).value;
			BoundExpression dcolumn = new BoundExpression(table, columns, values);
			return new ParseResult(9, dcolumn);
		}

		// A parenthesised list is forwarded without its parentheses. A query or a placeholder in
		// the next two cases shares the same code.
		case 45:
		{
			r = null;
			ObjectList result3 = (ObjectList) ((ParseResult) stack.get(baseSP - 1)).value;
			return new ParseResult(41, result3);
		}

		case 46:
		{
			r = null;
			SelectNode result3 = (SelectNode) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(41, result3);
		}

		case 47:
		{
			r = null;
			Placeholder result3 = (Placeholder) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(41, result3);
		}

		// The flag symbol is null when its optional keyword is absent, and the constructor
		// receives it as is.
		case 48:
		{
			r = null;
			Boolean flag = (Boolean) ((ParseResult) stack.get(baseSP - 1)).value;
			QualifiedName name = (QualifiedName) ((ParseResult) stack.get(baseSP - 0)).value;
			BooleanExpression ddl = new BooleanExpression(name, flag);
			return new ParseResult(24, ddl);
		}

		// Rejects an option map that contains the key the message calls RESTART; a null map,
		// meaning no options, passes.
		case 49:
		{
			r = null;
			Boolean flag = (Boolean) ((ParseResult) stack.get(baseSP - 2)).value;
			QualifiedName name = (QualifiedName) ((ParseResult) stack.get(baseSP - 1)).value;
			IntObjectMap param = (IntObjectMap) ((ParseResult) stack.get(baseSP - 0)).value;
			if (param != null && param.containsKey(152)) {
				throw SQLState.SQLException("Syntax Error: RESTART properity can't be used in CREATE SEQUENCE.",
						270336);
			}
			TableFlagCommand ddl = new TableFlagCommand(name, flag, param);
			return new ParseResult(23, ddl);
		}

		// Rejects the key the message calls START, so the create and alter rules each refuse the
		// option the other one allows.
		case 50:
		{
			r = null;
			QualifiedName name = (QualifiedName) ((ParseResult) stack.get(baseSP - 1)).value;
			IntObjectMap param = (IntObjectMap) ((ParseResult) stack.get(baseSP - 0)).value;
			if (param != null && param.containsKey(150)) {
				throw SQLState.SQLException("Syntax Error: START properity can't be used in ALTER SEQUENCE.",
						270336);
			}
			ConnectionHolder ddl = new ConnectionHolder(name, param);
			return new ParseResult(25, ddl);
		}

		// Optional option list absent: the value is null, not an empty map.
		case 51:
			return new ParseResult(104, null);

		case 52:
		{
			r = null;
			IntObjectMap param = (IntObjectMap) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(104, param);
		}

		// The inner ParseResult carries the option key as its code and the option setting as its
		// value. SequenceOptions.setOption stores it in a new map sized for ten entries.
		case 53:
		{
			r = null;
			ParseResult option = (ParseResult) ((ParseResult) stack.get(baseSP - 0)).value;
			IntObjectMap param = new IntObjectMap(10);
			SequenceOptions.setOption(param, option.code, option.value);
			return new ParseResult(105, param);
		}

		// Further options go into the same map through setOption, which therefore decides what
		// happens when one key appears twice.
		case 54:
		{
			r = null;
			IntObjectMap param = (IntObjectMap) ((ParseResult) stack.get(baseSP - 1)).value;
			ParseResult option = (ParseResult) ((ParseResult) stack.get(baseSP - 0)).value;
			SequenceOptions.setOption(param, option.code, option.value);
			return new ParseResult(105, param);
		}

		// Each single-option rule forwards the option's ParseResult unchanged, so its key and
		// value reach the list rules above.
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		case 62:
		{
			r = null;
			ParseResult option = (ParseResult) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(103, option);
		}

		// The type token's code must be one of the four integer types the message names; any other
		// type fails before an option is built.
		case 63:
		{
			r = null;
			result = (ParseResult) stack.get(baseSP - 0);
			if (result.code != 5 && result.code != -6 && result.code != 4 && result.code != -5) {
				throw SQLState.SQLException("Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT",
						270336);
			}
			return new ParseResult(95, result);
		}

		// The keyword's own ParseResult is reused: its code stays as the option key, and its value
		// is replaced with the number that follows. Mutating the stack entry is harmless because
		// the rule's symbols are popped after reduction.
		case 64:
		{
			r = null;
			result = (ParseResult) stack.get(baseSP - 1);
			result.value = (Number) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(96, result);
		}

		case 65:
		{
			r = null;
			result = (ParseResult) stack.get(baseSP - 1);
			result.value = (Number) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(101, result);
		}

		case 66:
		{
			r = null;
			result = (ParseResult) stack.get(baseSP - 1);
			result.value = (Number) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(97, result);
		}

		// Single-keyword form: the value is cleared to null, so this option is recorded with no
		// number rather than omitted.
		case 67:
		{
			r = null;
			result = (ParseResult) stack.get(baseSP - 0);
			result.value = null;
			return new ParseResult(98, result);
		}

		case 68:
		{
			r = null;
			result = (ParseResult) stack.get(baseSP - 1);
			result.value = (Number) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(98, result);
		}

		case 69:
		{
			r = null;
			result = (ParseResult) stack.get(baseSP - 0);
			result.value = null;
			return new ParseResult(99, result);
		}

		case 70:
		{
			r = null;
			result = (ParseResult) stack.get(baseSP - 1);
			result.value = (Number) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(99, result);
		}

		case 71:
		{
			r = null;
			result = (ParseResult) stack.get(baseSP - 0);
			result.value = null;
			return new ParseResult(100, result);
		}

		case 72:
		{
			r = null;
			result = (ParseResult) stack.get(baseSP - 1);
			result.value = (Number) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(100, result);
		}

		// As the previous null forms, the keyword's ParseResult keeps its code with a null value.
		case 73:
		{
			r = null;
			result = (ParseResult) stack.get(baseSP - 0);
			result.value = null;
			return new ParseResult(102, result);
		}

		// Forwarded as is, so the value is whatever the scanner attached to the keyword.
		case 74:
		{
			r = null;
			result = (ParseResult) stack.get(baseSP - 0);
			return new ParseResult(102, result);
		}

		// Built from a rule with no values to read.
		case 75:
		{
			r = null;
			NullExpression ddl = new NullExpression();
			return new ParseResult(28, ddl);
		}

		case 76:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			LiteralToken ddl = new LiteralToken(name);
			return new ParseResult(29, ddl);
		}

		// Optional name absent gives null; present gives the identifier string.
		case 77:
			return new ParseResult(110, null);

		case 78:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(110, name);
		}

		case 79:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			SavepointCommand ddl = new SavepointCommand(name);
			return new ParseResult(30, ddl);
		}

		case 80:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			NamedType ddl = new NamedType(name);
			return new ParseResult(31, ddl);
		}

		// TransactionOptions.fromOptions turns the collected key/value map into the options object
		// both statement kinds hold.
		case 81:
		{
			r = null;
			IntObjectMap param = (IntObjectMap) ((ParseResult) stack.get(baseSP - 0)).value;
			TransactionHolder ddl = new TransactionHolder(TransactionOptions.fromOptions(param));
			return new ParseResult(26, ddl);
		}

		case 82:
		{
			r = null;
			IntObjectMap param = (IntObjectMap) ((ParseResult) stack.get(baseSP - 0)).value;
			OptionsRecord ddl = new OptionsRecord(TransactionOptions.fromOptions(param));
			return new ParseResult(27, ddl);
		}

		// Form without options: OptionsRecord receives null, not an empty options object.
		case 83:
		{
			r = null;
			OptionsRecord ddl = new OptionsRecord(null);
			return new ParseResult(27, ddl);
		}

		// Same pattern as sequence options, but each further option is two symbols above the map
		// because a separator token sits between them.
		case 84:
		{
			r = null;
			ParseResult option = (ParseResult) ((ParseResult) stack.get(baseSP - 0)).value;
			IntObjectMap param = new IntObjectMap(10);
			TransactionOptions.setOption(param, option.code, option.value);
			return new ParseResult(106, param);
		}

		case 85:
		{
			r = null;
			IntObjectMap param = (IntObjectMap) ((ParseResult) stack.get(baseSP - 2)).value;
			ParseResult option = (ParseResult) ((ParseResult) stack.get(baseSP - 0)).value;
			TransactionOptions.setOption(param, option.code, option.value);
			return new ParseResult(106, param);
		}

		case 86:
		case 87:
		{
			r = null;
			ParseResult option = (ParseResult) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(107, option);
		}

		// These four rules each yield an option under key 159 and differ only in the integer
		// value.
		case 88:
		{
			r = null;
			ParseResult option = new ParseResult(159, new Integer(1));
			return new ParseResult(108, option);
		}

		case 89:
		{
			r = null;
			ParseResult option = new ParseResult(159, new Integer(2));
			return new ParseResult(108, option);
		}

		case 90:
		{
			r = null;
			ParseResult option = new ParseResult(159, new Integer(4));
			return new ParseResult(108, option);
		}

		case 91:
		{
			r = null;
			ParseResult option = new ParseResult(159, new Integer(8));
			return new ParseResult(108, option);
		}

		// These two rules set key 168 to TRUE or FALSE.
		case 92:
		{
			r = null;
			ParseResult option = new ParseResult(168, Boolean.TRUE);
			return new ParseResult(109, option);
		}

		case 93:
		{
			r = null;
			ParseResult option = new ParseResult(168, Boolean.FALSE);
			return new ParseResult(109, option);
		}

		case 94:
		{
			r = null;
			Boolean flag = (Boolean) ((ParseResult) stack.get(baseSP - 1)).value;
			QualifiedName name = (QualifiedName) ((ParseResult) stack.get(baseSP - 0)).value;
			DropTableCommand ddl = new DropTableCommand(name, flag);
			return new ParseResult(5, ddl);
		}

		// Of the two optional definition slots, this rule fills only the second one; the next rule
		// fills only the first, and the one after that fills both.
		case 95:
		{
			r = null;
			Boolean flag = (Boolean) ((ParseResult) stack.get(baseSP - 2)).value;
			QualifiedName name = (QualifiedName) ((ParseResult) stack.get(baseSP - 1)).value;
			Object definition = ((ParseResult) stack.get(baseSP - 0)).value;
			TableDefinition ddl = new TableDefinition(name, flag, null, definition);
			return new ParseResult(4, ddl);
		}

		case 96:
		{
			r = null;
			Boolean flag = (Boolean) ((ParseResult) stack.get(baseSP - 2)).value;
			QualifiedName name = (QualifiedName) ((ParseResult) stack.get(baseSP - 1)).value;
			Object definition = ((ParseResult) stack.get(baseSP - 0)).value;
			TableDefinition ddl = new TableDefinition(name, flag, definition, null);
			return new ParseResult(4, ddl);
		}

		case 97:
		{
			r = null;
			Boolean flag = (Boolean) ((ParseResult) stack.get(baseSP - 3)).value;
			QualifiedName name = (QualifiedName) ((ParseResult) stack.get(baseSP - 2)).value;
			Object definition = ((ParseResult) stack.get(baseSP - 1)).value;
			Object definition2 = ((ParseResult) stack.get(baseSP - 0)).value;
			TableDefinition ddl = new TableDefinition(name, flag, definition, definition2);
			return new ParseResult(4, ddl);
		}

		// Single parenthesised list: the list itself is the value.
		case 98:
		{
			r = null;
			ObjectList list = (ObjectList) ((ParseResult) stack.get(baseSP - 1)).value;
			return new ParseResult(62, list);
		}

		// Two lists six and two below the top are paired in a two-element Object array, so
		// consumers must check for Object[] versus ObjectList.
		case 99:
		{
			r = null;
			ObjectList list = (ObjectList) ((ParseResult) stack.get(baseSP - 6)).value;
			ObjectList list2 = (ObjectList) ((ParseResult) stack.get(baseSP - 2)).value;
			Object[] lists = {list, list2};
			return new ParseResult(62, lists);
		}

		case 100:
		{
			r = null;
			SelectNode select = (SelectNode) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(50, select);
		}

		case 101:
		{
			r = null;
			Placeholder placeholder = (Placeholder) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(50, placeholder);
		}

		// These token rules wrap the token's whole ParseResult, so both its code and its value
		// survive under the shared code.
		case 102:
		case 103:
		case 104:
		case 105:
		case 106:
		case 107:
		case 108:
		case 109:
		case 110:
		case 111:
		case 112:
		case 113:
		case 114:
		case 115:
		{
			r = null;
			result = (ParseResult) stack.get(baseSP - 0);
			return new ParseResult(33, result);
		}

		case 116:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(34, name);
		}

		// Lets a keyword token serve as a name by taking the string value out of its ParseResult.
		case 117:
		{
			r = null;
			String name = (String) ((ParseResult) ((ParseResult) stack.get(baseSP - 0)).value).value;
			return new ParseResult(34, name);
		}

		case 118:
		{
			r = null;
			String expr = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(36, expr);
		}

		// A value written in the escaped column-name form arrives as a ColumnRef and yields its
		// name; any other expression in that position is a syntax error.
		case 119:
		{
			r = null;
			Object expr5 = ((ParseResult) stack.get(baseSP - 0)).value;
			if (expr5 instanceof ColumnRef) {
				String name = ((ColumnRef) expr5).getName();
				// Starts a name list of capacity ten that the next rule extends in place.
				return new ParseResult(36, name);
			}
			throw SQLState.SQLException("Syntax Error: {v 'columnName'} should be used as column name", 270336);
		}

		case 120:
		{
			r = null;
			String iName = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			ObjectList list = new ObjectList(10);
			list.add(iName);
			return new ParseResult(57, list);
		}

		case 121:
		{
			r = null;
			ObjectList list = (ObjectList) ((ParseResult) stack.get(baseSP - 2)).value;
			String iName = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			ObjectList list2 = list;
			list2.add(iName);
			return new ParseResult(57, list2);
		}

		// Select item without alias: forwarded as parsed.
		case 122:
		{
			r = null;
			Object values = ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(51, values);
		}

		// Select item with an alias: aliasColumn decides whether the item is changed in place or
		// wrapped.
		case 123:
		{
			r = null;
			ColumnRef column = aliasColumn(((ParseResult) stack.get(baseSP - 1)).value,
					(String) ((ParseResult) stack.get(baseSP - 0)).value);
			return new ParseResult(51, column);
		}

		// Empty String array: a select item with no qualifying names.
		case 124:
		{
			r = null;
			String[] names = new String[0];
			return new ParseResult(51, names);
		}

		// One-element name array taken from two below the top.
		case 125:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 2)).value;
			String[] names = {name};
			return new ParseResult(51, names);
		}

		// The quantifier value is null when absent, TRUE when its keyword has no column list, the
		// list when one follows, and FALSE for the opposite keyword.
		case 126:
			return new ParseResult(65, null);

		case 127:
		{
			r = null;
			ObjectList dist = (ObjectList) ((ParseResult) stack.get(baseSP - 0)).value;
			Object value;
			if (dist == null) {
				value = Boolean.TRUE;
			} else {
				value = dist;
			}
			return new ParseResult(65, value);
		}

		case 128:
		{
			r = null;
			Boolean value = Boolean.FALSE;
			return new ParseResult(65, value);
		}

		// A plain number is returned as is. The percent form wraps it in a one-element array so
		// consumers can tell the two apart.
		case 129:
			return new ParseResult(66, null);

		case 130:
		{
			r = null;
			Number top = (Number) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(66, top);
		}

		// The bound check uses intValue, so fractions truncate first: 100.5 becomes 100 and
		// passes, and -0.5 becomes 0 and passes, while 101 and -1 fail.
		case 131:
		{
			r = null;
			Number top = (Number) ((ParseResult) stack.get(baseSP - 1)).value;
			if (top.intValue() >= 0 && top.intValue() <= 100) {
				Object[] percent = {top};
				return new ParseResult(66, percent);
			}
			throw SQLState.SQLException("Syntax Error: n of 'top n percent' should between 0~100.", 270336);
		}

		case 132:
		{
			r = null;
			Object expr = ((ParseResult) stack.get(baseSP - 0)).value;
			ObjectList list = new ObjectList(10);
			list.add(expr);
			return new ParseResult(58, list);
		}

		case 133:
		{
			r = null;
			ObjectList list = (ObjectList) ((ParseResult) stack.get(baseSP - 2)).value;
			Object expr = ((ParseResult) stack.get(baseSP - 0)).value;
			ObjectList list2 = list;
			list2.add(expr);
			return new ParseResult(58, list2);
		}

		// A bare name becomes a QualifiedName whose only part is that name.
		case 134:
		case 135:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			QualifiedName qn = new QualifiedName(name);
			return new ParseResult(53, qn);
		}

		// Three-part name a.b.c: the arguments are rotated, with the last part c first, followed
		// by a and b, and a null fourth argument.
		case 136:
		{
			r = null;
			String first = (String) ((ParseResult) stack.get(baseSP - 4)).value;
			String second = (String) ((ParseResult) stack.get(baseSP - 2)).value;
			String last = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			QualifiedName qn = new QualifiedName(last, first, second, null);
			return new ParseResult(53, qn);
		}

		// Two-part name a.b is passed as (b, null, a, null), while the next rule passes its two
		// parts as (null, a, b, null). The two rules therefore fill different slots.
		case 137:
		{
			r = null;
			String first = (String) ((ParseResult) stack.get(baseSP - 2)).value;
			String last = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			QualifiedName qn = new QualifiedName(last, null, first, null);
			return new ParseResult(53, qn);
		}

		case 138:
		{
			r = null;
			String first = (String) ((ParseResult) stack.get(baseSP - 2)).value;
			String last = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			QualifiedName qn = new QualifiedName(null, first, last, null);
			return new ParseResult(53, qn);
		}

		case 139:
		{
			r = null;
			QualifiedName qn = (QualifiedName) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(54, qn);
		}

		// References the most recently recorded subquery at the current level: the index is that
		// level's list size minus one. For example, after two subqueries are recorded the index is
		// 1. The level's list must already exist, which only happens after a subquery has been
		// closed at this depth.
		case 140:
		{
			r = null;
			IndexedStatementHolder ref = new IndexedStatementHolder(((ObjectList) tableStack.get(depth)).elements() - 1);
			return new ParseResult(54, ref);
		}

		// Parenthesised join, one below the top, is marked correlated and forwarded.
		case 141:
		{
			r = null;
			Context ref = (Context) ((ParseResult) stack.get(baseSP - 1)).value;
			ref.correlated = true;
			return new ParseResult(54, ref);
		}

		case 142:
		{
			r = null;
			Object source = ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(55, source);
		}

		// The alias is applied to the source object in place, and the same object is returned.
		case 143:
		{
			r = null;
			Object source = ((ParseResult) stack.get(baseSP - 1)).value;
			String alias = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			Object aliased = source;
			applyAlias(source, alias);
			return new ParseResult(55, aliased);
		}

		// Join of two sources. The join token's code gives the kind, and whether its value is
		// non-null gives the boolean flag. The condition is forwarded as built by the condition
		// rules below.
		case 144:
		{
			r = null;
			Object left = ((ParseResult) stack.get(baseSP - 3)).value;
			result = (ParseResult) stack.get(baseSP - 2);
			Object right = ((ParseResult) stack.get(baseSP - 1)).value;
			Object condition = ((ParseResult) stack.get(baseSP - 0)).value;
			Context qd = new Context(left, right, result.code, result.value != null, condition);
			return new ParseResult(46, qd);
		}

		// Same as the case above, but the left side is an existing join, so chained joins nest to
		// the left.
		case 145:
		{
			r = null;
			Context left = (Context) ((ParseResult) stack.get(baseSP - 3)).value;
			result = (ParseResult) stack.get(baseSP - 2);
			Object right = ((ParseResult) stack.get(baseSP - 1)).value;
			Object condition = ((ParseResult) stack.get(baseSP - 0)).value;
			Context qd = new Context(left, right, result.code, result.value != null, condition);
			return new ParseResult(46, qd);
		}

		// The join condition is null when absent, a checked boolean expression, or a parenthesised
		// column list one below the top.
		case 146:
			return new ParseResult(45, null);

		case 147:
		{
			r = null;
			Object condition = toCondition(((ParseResult) stack.get(baseSP - 0)).value, encoding);
			return new ParseResult(45, condition);
		}

		case 148:
		{
			r = null;
			ObjectList columns = (ObjectList) ((ParseResult) stack.get(baseSP - 1)).value;
			return new ParseResult(45, columns);
		}

		case 149:
		{
			r = null;
			Object source = ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(56, source);
		}

		case 150:
		{
			r = null;
			Context join = (Context) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(56, join);
		}

		// Source lists start with capacity ten and grow in place; the comma between items is
		// skipped.
		case 151:
		{
			r = null;
			Object source = ((ParseResult) stack.get(baseSP - 0)).value;
			ObjectList flist = new ObjectList(10);
			flist.add(source);
			return new ParseResult(60, flist);
		}

		case 152:
		{
			r = null;
			ObjectList wwww = (ObjectList) ((ParseResult) stack.get(baseSP - 2)).value;
			Object source = ((ParseResult) stack.get(baseSP - 0)).value;
			ObjectList flist = wwww;
			flist.add(source);
			return new ParseResult(60, flist);
		}

		case 153:
		{
			r = null;
			Object item = ((ParseResult) stack.get(baseSP - 0)).value;
			ObjectList list = new ObjectList(10);
			list.add(item);
			return new ParseResult(71, list);
		}

		case 154:
		{
			r = null;
			ObjectList list = (ObjectList) ((ParseResult) stack.get(baseSP - 2)).value;
			Object item = ((ParseResult) stack.get(baseSP - 0)).value;
			ObjectList list2 = list;
			list2.add(item);
			return new ParseResult(71, list2);
		}

		// Each item is resolved with the encoding here, at reduction time, rather than later.
		case 155:
		{
			r = null;
			Object orr = ExprUtil.resolve(((ParseResult) stack.get(baseSP - 0)).value, encoding);
			return new ParseResult(70, orr);
		}

		case 156:
		{
			r = null;
			ColumnDefinition column = (ColumnDefinition) ((ParseResult) stack.get(baseSP - 0)).value;
			ObjectList flist = new ObjectList(10);
			flist.add(column);
			return new ParseResult(61, flist);
		}

		case 157:
		{
			r = null;
			ObjectList uuuu = (ObjectList) ((ParseResult) stack.get(baseSP - 2)).value;
			ColumnDefinition column = (ColumnDefinition) ((ParseResult) stack.get(baseSP - 0)).value;
			ObjectList flist = uuuu;
			flist.add(column);
			return new ParseResult(61, flist);
		}

		// Column constraints. Each part applies only when present. nullable becomes 1 or 0. The
		// presence of the auto-increment or key symbol is enough, whatever its value. The default
		// value arrives wrapped in a one-element array, so a NULL default (element null) differs
		// from no default (array null).
		case 158:
		{
			r = null;
			ColumnDefinition ttt = (ColumnDefinition) ((ParseResult) stack.get(baseSP - 4)).value;
			Boolean nullable = (Boolean) ((ParseResult) stack.get(baseSP - 3)).value;
			Boolean autoIncrement = (Boolean) ((ParseResult) stack.get(baseSP - 2)).value;
			Object[] defaultValue = (Object[]) ((ParseResult) stack.get(baseSP - 1)).value;
			Boolean primaryKey = (Boolean) ((ParseResult) stack.get(baseSP - 0)).value;
			if (nullable != null) {
				ttt.setNullable(nullable.booleanValue() ? 1 : 0);
			}
			if (autoIncrement != null) {
				ttt.setAutoIncrement(true);
			}
			if (defaultValue != null) {
				ttt.setDefaultValue(defaultValue[0]);
			}
			if (primaryKey != null) {
				ttt.setReadOnly(true);
			}
			return new ParseResult(48, ttt);
		}

		// The type comes from the type token's code; precision and scale are zero.
		case 159:
		case 161:
		case 163:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 1)).value;
			result = (ParseResult) stack.get(baseSP - 0);
			ColumnDefinition qxxx = new ColumnDefinition(name, result.code, 0, 0, null);
			return new ParseResult(49, qxxx);
		}

		// Precision is read from inside the parentheses, three below the type token's position.
		// intValue truncates a fractional precision.
		case 160:
		case 162:
		case 164:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 4)).value;
			result = (ParseResult) stack.get(baseSP - 3);
			Number precision = (Number) ((ParseResult) stack.get(baseSP - 1)).value;
			ColumnDefinition ttt = new ColumnDefinition(name, result.code, precision.intValue(), 0, null);
			return new ParseResult(49, ttt);
		}

		// Precision and scale sit three and one below the top; both truncate through intValue.
		case 165:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 6)).value;
			result = (ParseResult) stack.get(baseSP - 5);
			Number precision = (Number) ((ParseResult) stack.get(baseSP - 3)).value;
			Number scale = (Number) ((ParseResult) stack.get(baseSP - 1)).value;
			ColumnDefinition ttt = new ColumnDefinition(name, result.code, precision.intValue(),
					scale.intValue(), null);
			return new ParseResult(49, ttt);
		}

		// These rules ignore the type token's value and use a fixed type code per rule.
		case 166:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 1)).value;
			result2 = (ParseResult) stack.get(baseSP - 0);
			ColumnDefinition ttt = new ColumnDefinition(name, 4, 0, 0, null);
			return new ParseResult(49, ttt);
		}

		case 167:
		case 169:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 1)).value;
			result2 = (ParseResult) stack.get(baseSP - 0);
			ColumnDefinition ttt = new ColumnDefinition(name, 1115, 0, 0, null);
			return new ParseResult(49, ttt);
		}

		case 168:
		case 170:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 4)).value;
			result2 = (ParseResult) stack.get(baseSP - 3);
			Number precision = (Number) ((ParseResult) stack.get(baseSP - 1)).value;
			ColumnDefinition ttt = new ColumnDefinition(name, 1, precision.intValue(), 0, null);
			return new ParseResult(49, ttt);
		}

		// A named type keeps its name as the fifth constructor argument, with a fixed type code.
		case 171:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 4)).value;
			String typeName = (String) ((ParseResult) stack.get(baseSP - 1)).value;
			ColumnDefinition ttt = new ColumnDefinition(name, 1111, 0, 0, typeName);
			return new ParseResult(49, ttt);
		}

		case 172:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 6)).value;
			String typeName = (String) ((ParseResult) stack.get(baseSP - 3)).value;
			Number precision = (Number) ((ParseResult) stack.get(baseSP - 1)).value;
			ColumnDefinition ttt = new ColumnDefinition(name, 1111, precision.intValue(), 0, typeName);
			return new ParseResult(49, ttt);
		}

		case 173:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 1)).value;
			result2 = (ParseResult) stack.get(baseSP - 0);
			ColumnDefinition ttt = new ColumnDefinition(name, 91, 0, 0, null);
			return new ParseResult(49, ttt);
		}

		// The string in parentheses is passed as the fifth argument, where the named-type rules
		// pass the type name.
		case 174:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 4)).value;
			result2 = (ParseResult) stack.get(baseSP - 3);
			String format = (String) ((ParseResult) stack.get(baseSP - 1)).value;
			ColumnDefinition ttt = new ColumnDefinition(name, 91, 0, 0, format);
			return new ParseResult(49, ttt);
		}

		case 175:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 1)).value;
			result2 = (ParseResult) stack.get(baseSP - 0);
			ColumnDefinition ttt = new ColumnDefinition(name, 92, 0, 0, null);
			return new ParseResult(49, ttt);
		}

		case 176:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 4)).value;
			result2 = (ParseResult) stack.get(baseSP - 3);
			String format = (String) ((ParseResult) stack.get(baseSP - 1)).value;
			ColumnDefinition ttt = new ColumnDefinition(name, 92, 0, 0, format);
			return new ParseResult(49, ttt);
		}

		case 177:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 1)).value;
			result2 = (ParseResult) stack.get(baseSP - 0);
			ColumnDefinition ttt = new ColumnDefinition(name, 93, 0, 0, null);
			return new ParseResult(49, ttt);
		}

		case 178:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 4)).value;
			result2 = (ParseResult) stack.get(baseSP - 3);
			String format = (String) ((ParseResult) stack.get(baseSP - 1)).value;
			ColumnDefinition ttt = new ColumnDefinition(name, 93, 0, 0, format);
			return new ParseResult(49, ttt);
		}

		// Optional clauses below each return null when absent, so consumers test for null and not
		// for emptiness.
		case 179:
			return new ParseResult(42, null);

		// A filter clause must pass the boolean check before it is stored.
		case 180:
		{
			r = null;
			Object condition = toCondition(((ParseResult) stack.get(baseSP - 0)).value, encoding);
			return new ParseResult(42, condition);
		}

		case 181:
			return new ParseResult(37, null);

		case 182:
		{
			r = null;
			ObjectList list = (ObjectList) ((ParseResult) stack.get(baseSP - 1)).value;
			return new ParseResult(37, list);
		}

		case 183:
			return new ParseResult(38, null);

		case 184:
		{
			r = null;
			ObjectList list = (ObjectList) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(38, list);
		}

		case 185:
			return new ParseResult(43, null);

		case 186:
		{
			r = null;
			Object condition = toCondition(((ParseResult) stack.get(baseSP - 0)).value, encoding);
			return new ParseResult(43, condition);
		}

		case 187:
			return new ParseResult(40, null);

		// Pairs the first and the last value of a four-symbol rule; the middle tokens are skipped.
		case 188:
		{
			r = null;
			Object first = ((ParseResult) stack.get(baseSP - 3)).value;
			Object second = ((ParseResult) stack.get(baseSP - 0)).value;
			Object[] pair = {first, second};
			return new ParseResult(40, pair);
		}

		case 189:
			return new ParseResult(39, null);

		case 190:
		{
			r = null;
			ObjectList list = (ObjectList) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(39, list);
		}

		case 191:
			return new ParseResult(44, null);

		case 192:
		{
			r = null;
			Boolean value = Boolean.TRUE;
			return new ParseResult(44, value);
		}

		case 193:
		{
			r = null;
			Object expr = ((ParseResult) stack.get(baseSP - 0)).value;
			ObjectList list = new ObjectList(10);
			list.add(expr);
			return new ParseResult(73, list);
		}

		case 194:
		{
			r = null;
			ObjectList list = (ObjectList) ((ParseResult) stack.get(baseSP - 2)).value;
			Object expr = ((ParseResult) stack.get(baseSP - 0)).value;
			ObjectList list2 = list;
			list2.add(expr);
			return new ParseResult(73, list2);
		}

		// A bare expression passes through unchanged.
		case 195:
		{
			r = null;
			Object expr = ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(72, expr);
		}

		// A parenthesised expression, taken from one below the top, is forwarded without wrapping.
		case 196:
		{
			r = null;
			Object expr = ((ParseResult) stack.get(baseSP - 1)).value;
			return new ParseResult(72, expr);
		}

		// This parenthesised form wraps its content in a one-element array. unwrapSingle undoes
		// that for operators and IN, and other consumers can recognise the parentheses.
		case 197:
		{
			r = null;
			Object expr = ((ParseResult) stack.get(baseSP - 1)).value;
			Object[] wrapped = {expr};
			return new ParseResult(72, wrapped);
		}

		// Operator and keyword tokens are forwarded as whole ParseResults, so their codes stay
		// available to the rules that use them.
		case 198:
		case 199:
		case 200:
		case 201:
		case 202:
		case 203:
		case 204:
		case 205:
		case 206:
		case 207:
		case 208:
		{
			r = null;
			result = (ParseResult) stack.get(baseSP - 0);
			return new ParseResult(35, result);
		}

		case 209:
		{
			r = null;
			Number number = (Number) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(74, number);
		}

		case 210:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(74, name);
		}

		case 211:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			ColumnRef ref = new ColumnRef(name);
			return new ParseResult(74, ref);
		}

		case 212:
		{
			r = null;
			ParseResult token = (ParseResult) ((ParseResult) stack.get(baseSP - 0)).value;
			ColumnRef ref = new ColumnRef((String) token.value);
			return new ParseResult(74, ref);
		}

		// A dotted reference a.b becomes one ColumnRef named "a.b" and is not split into table and
		// column.
		case 213:
		{
			r = null;
			String first = (String) ((ParseResult) stack.get(baseSP - 2)).value;
			String second = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			ColumnRef ref = new ColumnRef(new StringBuffer().append(first).append(".").append(second)
					.toString());
			return new ParseResult(74, ref);
		}

		case 214:
		case 216:
		case 242:
		case 253:
		{
			r = null;
			Object expr = ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(74, expr);
		}

		// Literal NULL: the expression value itself is null.
		case 215:
			return new ParseResult(74, null);

		case 217:
		{
			r = null;
			Placeholder placeholder = (Placeholder) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(74, placeholder);
		}

		// A list with one element yields that element. For example, (x) yields x while (x, y)
		// yields a two-element array.
		case 218:
		{
			r = null;
			ObjectList list = (ObjectList) ((ParseResult) stack.get(baseSP - 1)).value;
			Object value = list.elements() == 1 ? list.get(0) : list.toArray();
			return new ParseResult(74, value);
		}

		case 219:
		{
			r = null;
			CachedResult cached = (CachedResult) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(74, cached);
		}

		// A call with empty parentheses goes to noArgFunction with the name two below the top.
		case 220:
		{
			r = null;
			Object fun = ExprUtil.noArgFunction((String) ((ParseResult) stack.get(baseSP - 2)).value);
			return new ParseResult(74, fun);
		}

		case 221:
		{
			r = null;
			Object fun = ExprUtil.function((String) ((ParseResult) stack.get(baseSP - 3)).value,
					((ObjectList) ((ParseResult) stack.get(baseSP - 1)).value).toArray());
			return new ParseResult(74, fun);
		}

		// The star argument is accepted only for COUNT, matched without regard to case, and is
		// passed as a one-element array holding null.
		case 222:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 3)).value;
			if (name.equalsIgnoreCase("COUNT")) {
				Object fun = ExprUtil.function(name, new Object[1]);
				return new ParseResult(74, fun);
			}
			throw SQLState.SQLException("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.",
					270336);
		}

		// As the name-based call rules, but the function name comes from a keyword token's
		// ParseResult.
		case 223:
		{
			r = null;
			Object fun = ExprUtil.noArgFunction((String) ((ParseResult) ((ParseResult) stack.get(baseSP - 2)).value).value);
			return new ParseResult(74, fun);
		}

		case 224:
		{
			r = null;
			ParseResult token = (ParseResult) ((ParseResult) stack.get(baseSP - 3)).value;
			ObjectList args = (ObjectList) ((ParseResult) stack.get(baseSP - 1)).value;
			Object fun = ExprUtil.function((String) token.value, args.toArray());
			return new ParseResult(74, fun);
		}

		case 225:
		{
			r = null;
			FunctionCall fun = FunctionCall.createWithKeyword((String) ((ParseResult) stack.get(baseSP - 6)).value,
					((ParseResult) stack.get(baseSP - 4)).value, ((ParseResult) stack.get(baseSP - 2)).value,
					(String) ((ParseResult) stack.get(baseSP - 1)).value);
			return new ParseResult(74, fun);
		}

		case 226:
		{
			r = null;
			FunctionCall fun = FunctionCall.createTernary((String) ((ParseResult) stack.get(baseSP - 7)).value,
					((ParseResult) stack.get(baseSP - 5)).value, ((ParseResult) stack.get(baseSP - 3)).value,
					((ParseResult) stack.get(baseSP - 1)).value);
			return new ParseResult(74, fun);
		}

		case 227:
		{
			r = null;
			FunctionCall fun = FunctionCall.createBinary((String) ((ParseResult) stack.get(baseSP - 5)).value,
					((ParseResult) stack.get(baseSP - 3)).value, ((ParseResult) stack.get(baseSP - 1)).value);
			return new ParseResult(74, fun);
		}

		case 228:
		{
			r = null;
			FunctionCall fun = FunctionCall.createTyped(((ParseResult) stack.get(baseSP - 2)).value,
					(String) ((ParseResult) stack.get(baseSP - 1)).value);
			return new ParseResult(74, fun);
		}

		// A FunctionCall with kind -1 and the list's elements as arguments.
		case 229:
		{
			r = null;
			ObjectList args = (ObjectList) ((ParseResult) stack.get(baseSP - 0)).value;
			FunctionCall fun = new FunctionCall(-1, args.toArray());
			return new ParseResult(74, fun);
		}

		// Each of these rules combines the operands around a skipped operator token using the
		// fixed operator code of that rule.
		case 230:
		{
			r = null;
			Object expr = combine(17, ((ParseResult) stack.get(baseSP - 2)).value, ((ParseResult) stack.get(baseSP - 0)).value);
			return new ParseResult(74, expr);
		}

		case 231:
		{
			r = null;
			Object expr = combine(21, ((ParseResult) stack.get(baseSP - 2)).value, ((ParseResult) stack.get(baseSP - 0)).value);
			return new ParseResult(74, expr);
		}

		case 232:
		{
			r = null;
			Object expr = combine(22, ((ParseResult) stack.get(baseSP - 2)).value, ((ParseResult) stack.get(baseSP - 0)).value);
			return new ParseResult(74, expr);
		}

		case 233:
		{
			r = null;
			Object expr = combine(18, ((ParseResult) stack.get(baseSP - 2)).value, ((ParseResult) stack.get(baseSP - 0)).value);
			return new ParseResult(74, expr);
		}

		case 234:
		{
			r = null;
			Object expr = combine(15, ((ParseResult) stack.get(baseSP - 2)).value, ((ParseResult) stack.get(baseSP - 0)).value);
			return new ParseResult(74, expr);
		}

		case 235:
		{
			r = null;
			Object expr = combine(19, ((ParseResult) stack.get(baseSP - 2)).value, ((ParseResult) stack.get(baseSP - 0)).value);
			return new ParseResult(74, expr);
		}

		case 236:
		{
			r = null;
			Object expr = combine(20, ((ParseResult) stack.get(baseSP - 2)).value, ((ParseResult) stack.get(baseSP - 0)).value);
			return new ParseResult(74, expr);
		}

		case 237:
		{
			r = null;
			Object expr = combine(25, ((ParseResult) stack.get(baseSP - 2)).value, ((ParseResult) stack.get(baseSP - 0)).value);
			return new ParseResult(74, expr);
		}

		// Here the operator token's own code picks the operation, so one rule covers a family of
		// operators.
		case 238:
		{
			r = null;
			Object left = ((ParseResult) stack.get(baseSP - 2)).value;
			result = (ParseResult) stack.get(baseSP - 1);
			Object right = ((ParseResult) stack.get(baseSP - 0)).value;
			Object expr = combine(result.code, left, right);
			return new ParseResult(74, expr);
		}

		case 239:
		{
			r = null;
			Object expr = combine(58, ((ParseResult) stack.get(baseSP - 2)).value, ((ParseResult) stack.get(baseSP - 0)).value);
			return new ParseResult(74, expr);
		}

		case 240:
		{
			r = null;
			Object expr = combine(59, ((ParseResult) stack.get(baseSP - 2)).value, ((ParseResult) stack.get(baseSP - 0)).value);
			return new ParseResult(74, expr);
		}

		case 241:
		{
			r = null;
			Object expr = ExprUtil.unary(60, ((ParseResult) stack.get(baseSP - 0)).value, encoding);
			return new ParseResult(74, expr);
		}

		// A numeric operand is folded into a constant at once; any other operand becomes a unary
		// expression evaluated later.
		case 243:
		{
			r = null;
			Object operand = ((ParseResult) stack.get(baseSP - 0)).value;
			Object expr;
			if (operand instanceof Number) {
				expr = ExprUtil.unaryConstant(24, (Number) operand);
			} else {
				expr = ExprUtil.unary(24, operand, encoding);
			}
			return new ParseResult(74, expr);
		}

		// The operator code is 142 when the optional middle symbol is absent and 143 when it is
		// present.
		case 244:
		{
			r = null;
			Object operand = ((ParseResult) stack.get(baseSP - 2)).value;
			Object expr = ExprUtil.unary((Boolean) ((ParseResult) stack.get(baseSP - 1)).value == null ? 142 : 143, operand,
					encoding);
			return new ParseResult(74, expr);
		}

		// The left operand is unwrapped first. A single parenthesised value passes, but a tuple
		// such as (a, b) is still an array afterwards and is rejected. The value side is unwrapped
		// the same way before createIn.
		case 245:
		{
			r = null;
			Object left = ((ParseResult) stack.get(baseSP - 2)).value;
			Boolean negated = (Boolean) ((ParseResult) stack.get(baseSP - 1)).value;
			Object values = ((ParseResult) stack.get(baseSP - 0)).value;
			Object operand = unwrapSingle(left);
			if (operand instanceof Object[]) {
				throw SQLState.SQLException("Syntax Error on IN expression.", 270336);
			}
			BinaryExpr in = BinaryExpr.createIn(operand, negated, unwrapSingle(values));
			return new ParseResult(74, in);
		}

		// The negation flag is null when the NOT symbol is absent and is passed through unchanged.
		case 246:
		{
			r = null;
			Boolean negated = (Boolean) ((ParseResult) stack.get(baseSP - 1)).value;
			CachedResult subquery = (CachedResult) ((ParseResult) stack.get(baseSP - 0)).value;
			BinaryExpr exists = new BinaryExpr(38, negated, subquery);
			return new ParseResult(74, exists);
		}

		// The two rules mark the subquery handle with different operator codes, changing the
		// shared CachedResult in place.
		case 247:
		{
			r = null;
			CachedResult result13 = (CachedResult) ((ParseResult) stack.get(baseSP - 0)).value;
			result13.operator = 127;
			return new ParseResult(74, result13);
		}

		case 248:
		{
			r = null;
			CachedResult result13 = (CachedResult) ((ParseResult) stack.get(baseSP - 0)).value;
			result13.operator = 128;
			return new ParseResult(74, result13);
		}

		// Without an ESCAPE part the escape character defaults to a backslash.
		case 249:
		{
			r = null;
			Object lhs = ((ParseResult) stack.get(baseSP - 2)).value;
			Boolean negated = (Boolean) ((ParseResult) stack.get(baseSP - 1)).value;
			BinaryExpr like = BinaryExpr.createLike(lhs, ((ParseResult) stack.get(baseSP - 0)).value, new Character('\\'),
					negated);
			return new ParseResult(74, like);
		}

		// An explicit escape is accepted only when it arrived as a Character. A string escape,
		// even a single character long, is a syntax error.
		case 250:
		{
			r = null;
			Object lhs = ((ParseResult) stack.get(baseSP - 3)).value;
			Boolean negated = (Boolean) ((ParseResult) stack.get(baseSP - 2)).value;
			Object pattern = ((ParseResult) stack.get(baseSP - 1)).value;
			Object escape = ((ParseResult) stack.get(baseSP - 0)).value;
			if (escape instanceof Character) {
				BinaryExpr like = BinaryExpr.createLike(lhs, pattern, (Character) escape, negated);
				return new ParseResult(74, like);
			}
			throw SQLState.SQLException("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE clause",
					270336);
		}

		// Case-insensitive version of the two LIKE rules, with the same default and the same
		// Character check.
		case 251:
		{
			r = null;
			Object lhs = ((ParseResult) stack.get(baseSP - 2)).value;
			Boolean negated = (Boolean) ((ParseResult) stack.get(baseSP - 1)).value;
			BinaryExpr like = BinaryExpr.createILike(lhs, ((ParseResult) stack.get(baseSP - 0)).value, new Character('\\'),
					negated);
			return new ParseResult(74, like);
		}

		case 252:
		{
			r = null;
			Object lhs = ((ParseResult) stack.get(baseSP - 3)).value;
			Boolean negated = (Boolean) ((ParseResult) stack.get(baseSP - 2)).value;
			Object pattern = ((ParseResult) stack.get(baseSP - 1)).value;
			Object escape = ((ParseResult) stack.get(baseSP - 0)).value;
			if (escape instanceof Character) {
				BinaryExpr like = BinaryExpr.createILike(lhs, pattern, (Character) escape, negated);
				return new ParseResult(74, like);
			}
			throw SQLState.SQLException("Syntax Error: {escape 'escape-character'} should be used in SQL ILIKE clause",
					270336);
		}

		// This form reads the negation flag seven below the top, ahead of the operand, and passes
		// null as the last argument. The next form passes TRUE as the last argument.
		case 254:
		{
			r = null;
			Boolean negated = (Boolean) ((ParseResult) stack.get(baseSP - 7)).value;
			Object between = BinaryExpr.createBetween(((ParseResult) stack.get(baseSP - 5)).value, negated,
					((ParseResult) stack.get(baseSP - 3)).value, ((ParseResult) stack.get(baseSP - 1)).value, null);
			return new ParseResult(74, between);
		}

		case 255:
		{
			r = null;
			Object between = BinaryExpr.createBetween(((ParseResult) stack.get(baseSP - 4)).value,
					(Boolean) ((ParseResult) stack.get(baseSP - 3)).value, ((ParseResult) stack.get(baseSP - 2)).value,
					((ParseResult) stack.get(baseSP - 0)).value, Boolean.TRUE);
			return new ParseResult(74, between);
		}

		// Default trim: spaces from both ends. The next rules replace the characters, the side, or
		// both.
		case 256:
		{
			r = null;
			FunctionCall fun = FunctionCall.trim(((ParseResult) stack.get(baseSP - 1)).value, " ", "BOTH");
			return new ParseResult(76, fun);
		}

		case 257:
		{
			r = null;
			String trimChars = (String) ((ParseResult) stack.get(baseSP - 3)).value;
			FunctionCall fun = FunctionCall.trim(((ParseResult) stack.get(baseSP - 1)).value, trimChars, "BOTH");
			return new ParseResult(76, fun);
		}

		case 258:
		{
			r = null;
			String side = (String) ((ParseResult) stack.get(baseSP - 3)).value;
			FunctionCall fun = FunctionCall.trim(((ParseResult) stack.get(baseSP - 1)).value, " ", side);
			return new ParseResult(76, fun);
		}

		case 259:
		{
			r = null;
			String side = (String) ((ParseResult) stack.get(baseSP - 4)).value;
			String trimChars = (String) ((ParseResult) stack.get(baseSP - 3)).value;
			FunctionCall fun = FunctionCall.trim(((ParseResult) stack.get(baseSP - 1)).value, trimChars, side);
			return new ParseResult(76, fun);
		}

		case 260:
		{
			r = null;
			Object expr = ((ParseResult) stack.get(baseSP - 0)).value;
			ObjectList list = new ObjectList(10);
			list.add(expr);
			return new ParseResult(92, list);
		}

		case 261:
		{
			r = null;
			ObjectList list = (ObjectList) ((ParseResult) stack.get(baseSP - 2)).value;
			Object expr = ((ParseResult) stack.get(baseSP - 0)).value;
			ObjectList list2 = list;
			list2.add(expr);
			return new ParseResult(92, list2);
		}

		case 262:
		case 263:
		{
			r = null;
			Number number = (Number) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(69, number);
		}

		case 264:
		{
			r = null;
			Object fun = FunctionCall.createNamed((String) ((ParseResult) stack.get(baseSP - 2)).value,
					((ParseResult) stack.get(baseSP - 1)).value);
			return new ParseResult(75, fun);
		}

		// A name and a placeholder share the same code.
		case 265:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(77, name);
		}

		case 266:
		{
			r = null;
			Placeholder placeholder = (Placeholder) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(77, placeholder);
		}

		// CASE branches live in one flat list: index 0 holds the operand, index 1 the ELSE value,
		// then condition/value pairs. For example, WHEN c1 THEN v1 WHEN c2 THEN v2 gives [null,
		// null, c1, v1, c2, v2]. The first branch seeds the two null slots.
		case 267:
		{
			r = null;
			Object condition = ((ParseResult) stack.get(baseSP - 2)).value;
			Object value = ((ParseResult) stack.get(baseSP - 0)).value;
			ObjectList list = new ObjectList(10);
			list.add(null);
			list.add(null);
			list.add(condition);
			list.add(value);
			return new ParseResult(94, list);
		}

		// Later branches append their condition and value after the pairs already present, keeping
		// branch order.
		case 268:
		{
			r = null;
			ObjectList list = (ObjectList) ((ParseResult) stack.get(baseSP - 4)).value;
			Object condition = ((ParseResult) stack.get(baseSP - 2)).value;
			Object value = ((ParseResult) stack.get(baseSP - 0)).value;
			ObjectList list2 = list;
			list2.add(condition);
			list2.add(value);
			return new ParseResult(94, list2);
		}

		case 269:
		{
			r = null;
			ObjectList list = (ObjectList) ((ParseResult) stack.get(baseSP - 1)).value;
			return new ParseResult(93, list);
		}

		// ELSE overwrites slot 1 and leaves the branch pairs untouched.
		case 270:
		{
			r = null;
			ObjectList list = (ObjectList) ((ParseResult) stack.get(baseSP - 3)).value;
			Object otherwise = ((ParseResult) stack.get(baseSP - 1)).value;
			ObjectList list2 = list;
			list2.set(1, otherwise);
			return new ParseResult(93, list2);
		}

		// Simple CASE form: the operand goes into slot 0, and the null there marks the searched
		// form.
		case 271:
		{
			r = null;
			Object operand = ((ParseResult) stack.get(baseSP - 2)).value;
			ObjectList list = (ObjectList) ((ParseResult) stack.get(baseSP - 1)).value;
			list.set(0, operand);
			return new ParseResult(93, list);
		}

		case 272:
		{
			r = null;
			Object operand = ((ParseResult) stack.get(baseSP - 4)).value;
			ObjectList list = (ObjectList) ((ParseResult) stack.get(baseSP - 3)).value;
			Object otherwise = ((ParseResult) stack.get(baseSP - 1)).value;
			ObjectList list2 = list;
			list2.set(0, operand);
			list2.set(1, otherwise);
			return new ParseResult(93, list2);
		}

		// The flag is five symbols below the top, ahead of the column list, index name and table.
		case 273:
		{
			r = null;
			Boolean flag = (Boolean) ((ParseResult) stack.get(baseSP - 4)).value;
			ObjectList list = (ObjectList) ((ParseResult) stack.get(baseSP - 3)).value;
			String name = (String) ((ParseResult) stack.get(baseSP - 2)).value;
			QualifiedName table = (QualifiedName) ((ParseResult) stack.get(baseSP - 0)).value;
			IndexSpec ddl = new IndexSpec(table, name, list, flag);
			return new ParseResult(19, ddl);
		}

		case 274:
			return new ParseResult(79, null);

		case 275:
		{
			r = null;
			ObjectList list = (ObjectList) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(79, list);
		}

		case 276:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			ObjectList list = new ObjectList(10);
			list.add(name);
			return new ParseResult(78, list);
		}

		case 277:
		{
			r = null;
			ObjectList list = (ObjectList) ((ParseResult) stack.get(baseSP - 2)).value;
			String name = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			ObjectList list2 = list;
			list2.add(name);
			return new ParseResult(78, list2);
		}

		// A name with a size in parentheses is stored as {name, size}, while a bare name is stored
		// as a string. Consumers such as the index rule below test for Object[] to tell them
		// apart.
		case 278:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 3)).value;
			Number size = (Number) ((ParseResult) stack.get(baseSP - 1)).value;
			ObjectList list = new ObjectList(10);
			list.add(new Object[]{name, size});
			return new ParseResult(78, list);
		}

		case 279:
		{
			r = null;
			ObjectList list = (ObjectList) ((ParseResult) stack.get(baseSP - 5)).value;
			String name = (String) ((ParseResult) stack.get(baseSP - 3)).value;
			Number size = (Number) ((ParseResult) stack.get(baseSP - 1)).value;
			ObjectList list2 = list;
			list2.add(new Object[]{name, size});
			return new ParseResult(78, list2);
		}

		case 280:
		{
			r = null;
			ObjectList list = (ObjectList) ((ParseResult) stack.get(baseSP - 2)).value;
			QualifiedName table = (QualifiedName) ((ParseResult) stack.get(baseSP - 0)).value;
			ColumnListExpression ddl = new ColumnListExpression(table, list);
			return new ParseResult(20, ddl);
		}

		case 281:
			return new ParseResult(80, null);

		case 282:
		{
			r = null;
			ObjectList list = (ObjectList) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(80, list);
		}

		case 283:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(52, name);
		}

		// Joins two identifiers as "a.b" into a single string.
		case 284:
		{
			r = null;
			String Name = (String) ((ParseResult) stack.get(baseSP - 2)).value;
			String iName = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			String joined = new StringBuffer().append(Name).append(".").append(iName).toString();
			return new ParseResult(52, joined);
		}

		case 285:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			ObjectList list = new ObjectList(10);
			list.add(name);
			return new ParseResult(59, list);
		}

		case 286:
		{
			r = null;
			ObjectList list = (ObjectList) ((ParseResult) stack.get(baseSP - 2)).value;
			String name = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			ObjectList list2 = list;
			list2.add(name);
			return new ParseResult(59, list2);
		}

		case 287:
			return new ParseResult(85, null);

		case 288:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(85, name);
		}

		case 289:
			return new ParseResult(82, null);

		case 290:
		{
			r = null;
			Boolean value = Boolean.TRUE;
			return new ParseResult(82, value);
		}

		// The name list and the expression list must have the same length. For example, three
		// names and two expressions fail with "missed 1 index expression", and one name with three
		// expressions fails with "missed 2 indexName". This error uses a different SQL state from
		// the other syntax checks.
		case 291:
		{
			r = null;
			Object first = ((ParseResult) stack.get(baseSP - 9)).value;
			Boolean flag = (Boolean) ((ParseResult) stack.get(baseSP - 7)).value;
			ObjectList uuuu = (ObjectList) ((ParseResult) stack.get(baseSP - 6)).value;
			String indexName = (String) ((ParseResult) stack.get(baseSP - 5)).value;
			QualifiedName table = (QualifiedName) ((ParseResult) stack.get(baseSP - 3)).value;
			ObjectList expressions = (ObjectList) ((ParseResult) stack.get(baseSP - 1)).value;
			if (uuuu.elements() != expressions.elements()) {
				if (uuuu.elements() > expressions.elements()) {
					throw SQLState.SQLException(new StringBuffer()
							.append("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed ")
							.append(uuuu.elements() - expressions.elements()).append(" index expression.").toString(), 139264);
				}
				if (uuuu.elements() < expressions.elements()) {
					throw SQLState.SQLException(new StringBuffer()
							.append("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed ")
							.append(expressions.elements() - uuuu.elements()).append(" indexName.").toString(), 139264);
				}
			}
			// The expressions are copied into a typed array, and each entry is named from the name
			// at the same index. A {name, size} pair also sets keySize, while a bare name leaves
			// keySize at 0.
			IndexInfo[] indexedList = new IndexInfo[expressions.elements()];
			expressions.toArray(indexedList);
			for (int i = 0; i < indexedList.length; i++) {
				Object f = uuuu.get(i);
				if (f instanceof Object[]) {
					indexedList[i].setName(((Object[]) f)[0]);
					indexedList[i].keySize = ((Number) ((Object[]) f)[1]).intValue();
				} else {
					indexedList[i].setName(f);
					indexedList[i].keySize = 0;
				}
			}
			FuncNode alterTableDDL = new FuncNode(table, indexName, flag, first, indexedList);
			return new ParseResult(18, alterTableDDL);
		}

		case 292:
		{
			r = null;
			IndexInfo index = (IndexInfo) ((ParseResult) stack.get(baseSP - 0)).value;
			ObjectList flist = new ObjectList(10);
			flist.add(index);
			return new ParseResult(81, flist);
		}

		case 293:
		{
			r = null;
			ObjectList dcs = (ObjectList) ((ParseResult) stack.get(baseSP - 2)).value;
			IndexInfo index = (IndexInfo) ((ParseResult) stack.get(baseSP - 0)).value;
			ObjectList flist = dcs;
			flist.add(index);
			return new ParseResult(81, flist);
		}

		// The expression's text and the parsed form are both stored on the IndexInfo built from
		// the trailing options.
		case 294:
		{
			r = null;
			Object c = ((ParseResult) stack.get(baseSP - 1)).value;
			IndexInfo d = (IndexInfo) ((ParseResult) stack.get(baseSP - 0)).value;
			d.expression = c.toString();
			d.compiledExpression = c;
			return new ParseResult(83, d);
		}

		// indexType starts at 1 and becomes 2 or 3 when the matching symbol is present. When both
		// are present, the later assignment wins and gives 3. Any non-null unique symbol marks the
		// index unique, and an optional filter keeps both its text and its parsed form.
		case 295:
		{
			r = null;
			Boolean second = (Boolean) ((ParseResult) stack.get(baseSP - 3)).value;
			Boolean third = (Boolean) ((ParseResult) stack.get(baseSP - 2)).value;
			Boolean unique = (Boolean) ((ParseResult) stack.get(baseSP - 1)).value;
			Object extra = ((ParseResult) stack.get(baseSP - 0)).value;
			IndexInfo index = new IndexInfo();
			index.indexType = 1;
			if (second != null) {
				index.indexType = 2;
			}
			if (third != null) {
				index.indexType = 3;
			}
			index.unique = unique != null;
			if (extra != null) {
				index.filterExpression = extra.toString();
				index.compiledFilter = extra;
			}
			return new ParseResult(84, index);
		}

		// Both of these alternatives give null, and only the third one sets TRUE.
		case 296:
			return new ParseResult(86, null);

		case 297:
			return new ParseResult(86, null);

		case 298:
		{
			r = null;
			Boolean value = Boolean.TRUE;
			return new ParseResult(86, value);
		}

		case 299:
			return new ParseResult(87, null);

		case 300:
		{
			r = null;
			Boolean value = Boolean.TRUE;
			return new ParseResult(87, value);
		}

		case 301:
			return new ParseResult(88, null);

		case 302:
		{
			r = null;
			Boolean value = Boolean.TRUE;
			return new ParseResult(88, value);
		}

		case 303:
			return new ParseResult(89, null);

		case 304:
		{
			r = null;
			Object value = ((ParseResult) stack.get(baseSP - 0)).value;
			return new ParseResult(89, value);
		}

		case 305:
			return new ParseResult(91, null);

		// The default expression is wrapped in a one-element array, so a NULL default differs from
		// a missing one; the column rule reads element 0.
		case 306:
		{
			r = null;
			Object value = ((ParseResult) stack.get(baseSP - 0)).value;
			Object[] exp0 = {value};
			return new ParseResult(91, exp0);
		}

		case 307:
			return new ParseResult(90, null);

		case 308:
		{
			r = null;
			Boolean value = Boolean.TRUE;
			return new ParseResult(90, value);
		}

		case 309:
			return new ParseResult(90, null);

		case 310:
		{
			r = null;
			Boolean flag = (Boolean) ((ParseResult) stack.get(baseSP - 1)).value;
			String name = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			NamedFlagCommand ddl = new NamedFlagCommand(name, flag);
			return new ParseResult(21, ddl);
		}

		case 311:
		{
			r = null;
			Boolean flag = (Boolean) ((ParseResult) stack.get(baseSP - 1)).value;
			String name = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			TableOption ddl = new TableOption(name, flag);
			return new ParseResult(22, ddl);
		}

		case 312:
		{
			r = null;
			Object expr = ((ParseResult) stack.get(baseSP - 0)).value;
			ResultValue ddl = new ResultValue(expr);
			return new ParseResult(12, ddl);
		}

		case 313:
		{
			r = null;
			Boolean flag = (Boolean) ((ParseResult) stack.get(baseSP - 1)).value;
			QualifiedName table = (QualifiedName) ((ParseResult) stack.get(baseSP - 0)).value;
			ConnectionRecord ddl = new ConnectionRecord(table, flag);
			return new ParseResult(7, ddl);
		}

		case 314:
		{
			r = null;
			Boolean flag = (Boolean) ((ParseResult) stack.get(baseSP - 1)).value;
			QualifiedName table = (QualifiedName) ((ParseResult) stack.get(baseSP - 0)).value;
			BlobSpec ddl = new BlobSpec(table, flag);
			return new ParseResult(8, ddl);
		}

		// The alteration map groups actions by code, each code mapping to a list of values.
		case 315:
		{
			r = null;
			QualifiedName table = (QualifiedName) ((ParseResult) stack.get(baseSP - 1)).value;
			IntObjectMap actions = (IntObjectMap) ((ParseResult) stack.get(baseSP - 0)).value;
			TypedValueBase ddl = new TypedValueBase(table, actions);
			return new ParseResult(6, ddl);
		}

		// Single-action shortcut: it builds the same map shape directly, with the name in a list
		// under code 70.
		case 316:
		{
			r = null;
			QualifiedName table = (QualifiedName) ((ParseResult) stack.get(baseSP - 2)).value;
			String name = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			IntObjectMap actions = new IntObjectMap(5);
			ObjectList list = new ObjectList(10);
			list.add(name);
			actions.put(70, list);
			TypedValueBase ddl = new TypedValueBase(table, actions);
			return new ParseResult(6, ddl);
		}

		// The action's code becomes the map key, and its value starts a new list.
		case 317:
		{
			r = null;
			ParseResult action = (ParseResult) ((ParseResult) stack.get(baseSP - 0)).value;
			IntObjectMap actions = new IntObjectMap(5);
			ObjectList list = new ObjectList(10);
			list.add(action.value);
			actions.put(action.code, list);
			return new ParseResult(63, actions);
		}

		// A repeated code appends to the existing list, and a new code gets its own list. For
		// example, two actions with the same code followed by one with another give two keys with
		// lists of two and one.
		case 318:
		{
			r = null;
			IntObjectMap actions = (IntObjectMap) ((ParseResult) stack.get(baseSP - 2)).value;
			ParseResult action = (ParseResult) ((ParseResult) stack.get(baseSP - 0)).value;
			IntObjectMap actions2 = actions;
			ObjectList list = (ObjectList) actions.get(action.code);
			if (list == null) {
				list = new ObjectList(10);
				actions.put(action.code, list);
			}
			list.add(action.value);
			return new ParseResult(63, actions2);
		}

		// Each alteration rule wraps its value in a ParseResult whose code names the action, ready
		// for the map rules above.
		case 319:
		{
			r = null;
			ColumnDefinition column = (ColumnDefinition) ((ParseResult) stack.get(baseSP - 0)).value;
			ParseResult action = new ParseResult(107, column);
			return new ParseResult(64, action);
		}

		case 320:
		{
			r = null;
			ColumnDefinition column = (ColumnDefinition) ((ParseResult) stack.get(baseSP - 0)).value;
			ParseResult action = new ParseResult(111, column);
			return new ParseResult(64, action);
		}

		case 321:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			ParseResult action = new ParseResult(66, name);
			return new ParseResult(64, action);
		}

		// A rename carries the old and new names as a two-element String array.
		case 322:
		{
			r = null;
			String oldName = (String) ((ParseResult) stack.get(baseSP - 2)).value;
			String newName = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			ParseResult action = new ParseResult(109, new String[]{oldName, newName});
			return new ParseResult(64, action);
		}

		case 323:
		{
			r = null;
			String name = (String) ((ParseResult) stack.get(baseSP - 0)).value;
			ParseResult action = new ParseResult(70, name);
			return new ParseResult(64, action);
		}

		case 324:
			return new ParseResult(67, null);

		case 325:
		{
			r = null;
			Boolean value = Boolean.TRUE;
			return new ParseResult(67, value);
		}

		case 326:
			return new ParseResult(68, null);

		case 327:
		{
			r = null;
			Boolean value = Boolean.FALSE;
			return new ParseResult(68, value);
		}

		// Enters a nested subquery level
		case 328:
		{
			// Opening a subquery raises the level before its body is reduced, so subqueries nested
			// inside it are recorded one level deeper.
			Object marker = null;
			result = (ParseResult) stack.get(baseSP - 0);
			depth++;
			return new ParseResult(111, marker);
		}

		// Leaves the nested subquery level and registers the subquery with the enclosing level
		case 329:
		{
			r = null;
			// The value two below the top is only cast here and has no effect on the result.
			if (((ParseResult) stack.get(baseSP - 2)).value != null) {
				CachedResult prefix = (CachedResult) ((ParseResult) stack.get(baseSP - 2)).value;
			}
			result = (ParseResult) stack.get(baseSP - 3);
			SelectNode subquery = (SelectNode) ((ParseResult) stack.get(baseSP - 1)).value;
			Node node = new Node(subquery);
			CachedResult cached = new CachedResult();
			// If the subquery's own level has a list, its nested subqueries are detached and given
			// to both the new Node and the handle.
			if (tableStack.elements() > depth) {
				node.children = subquery.columns = Node.fromList((ObjectList) tableStack.remove(depth));
				cached.children = subquery.handles = CachedResult.fromList((ObjectList) columnStack.remove(depth));
			}
			// Pads both stacks in step until the level list at the current depth exists. For
			// example, the first subquery under a top-level query enters at depth 1 with empty
			// stacks: nothing is detached, one list is added to each stack, depth drops to 0, and
			// the subquery is recorded at index 0.
			while (tableStack.elements() < depth) {
				tableStack.add(new ObjectList(5));
				columnStack.add(new ObjectList(5));
			}
			// Lowering depth before adding places the subquery in its enclosing level. Adding to
			// both stacks together keeps each Node and its handle at the same index, which the
			// subquery reference rule relies on.
			depth--;
			((ObjectList) tableStack.get(depth)).add(node);
			((ObjectList) columnStack.get(depth)).add(cached);
			return new ParseResult(32, cached);
		}
		}
	}
}
