/*
 * Turns each reduction of a table-driven SQL parser into a semantic value: performAction reads the
 * rule's items at stack.get(idx - k) and returns a new ParseItem carrying the built object under a
 * fixed tag number. The objects range from statements and option tables to column types, join
 * trees and expressions made through ParamUtil, ComparisonExpr, FunctionExpr and
 * AggregateFunction. Nested queries share parser state: parser.state is the nesting level, and
 * voidStack and nullStack hold its parallel TreeNode and SubqueryResult lists. Case 387 opens a
 * level, case 388 closes it into the enclosing level, and cases 3, 41 and 50 move a level's lists
 * onto the finished statement.
 */
package com.valsalia.sql;

import com.valsalia.expr.AggregateFunction;
import com.valsalia.expr.ColumnRef;
import com.valsalia.expr.ComparisonExpr;
import com.valsalia.expr.FunctionExpr;
import com.valsalia.expr.ParamUtil;
import com.valsalia.expr.Wrapper;
import com.valsalia.global.AbstractHashTable;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.parse.ParseItem;
import com.valsalia.parse.ParseState;
import com.valsalia.sql.common.ConnectionInfo;
import com.valsalia.sql.common.TypeUtil;

import java.sql.SQLException;

/**
 * Keeps no state besides the parser reference. What the actions change lives either in stack items
 * and lists they mutate in place, such as the property items of cases 73 to 83, or in the parser's
 * nesting fields.
 */
class ParserActions {

	/**
	 * Parser whose fields the actions read and change: state, voidStack, nullStack and tokenCount,
	 * plus getMode() and getName(). It has to be assigned before performAction runs, since the
	 * cases that use it dereference it directly.
	 */
	SqlParser parser;

	/**
	 * Wraps a column, expression or other value into a Wrapper and sets its
	 * alias.
	 * 
	 * @param baseNameOrCursorHolderOrObj
	 *            Object
	 * @param alias
	 *            String
	 * @return Wrapper
	 */
	private static final Wrapper toExpression(Object baseNameOrCursorHolderOrObj, String alias) {
		Wrapper ew;
		// A Wrapper whose getSource() is null is reused as it is, so the alias lands on the
		// caller's own object; a Wrapper that has a source falls through to the last branch and is
		// wrapped again inside a new one.
		if (baseNameOrCursorHolderOrObj instanceof Wrapper && ((Wrapper) baseNameOrCursorHolderOrObj).getSource() == null) {
			ew = (Wrapper) baseNameOrCursorHolderOrObj;
		} else if (baseNameOrCursorHolderOrObj == null){
		  // A null value becomes a Wrapper whose name and value are both the four-letter string
		  // "null", with its source object set to null.
		  ew=new Wrapper("null");
		  ew.setValue("null");
		  ew.setSourceObject(null);
		}
		else{
			// Any other value, for example a ColumnRef or an operation tree, is named by its
			// toString() and kept whole as the wrapper's value, so this branch leaves the original
			// object's own alias untouched.
			ew = new Wrapper(baseNameOrCursorHolderOrObj.toString());
			ew.setValue(baseNameOrCursorHolderOrObj);
		}
		// Set last, so on a reused Wrapper any earlier alias is overwritten; a null alias is
		// passed to setAlias as it is.
		ew.setAlias(alias);
		return ew;
	}

	/**
	 * Resolves the operand through ParamUtil.resolveValue with mode i and name which, then accepts
	 * it only when TypeUtil.typeOf reports one of the two type codes -7 and -80298029. Any other
	 * code raises a syntax error that quotes the unresolved operand. Callers keep the returned,
	 * resolved value in place of the one they passed in.
	 */
	private static final Object checkBoolean(Object opParam, int i, String which)
			throws SQLException {
		Object op = ParamUtil.resolveValue(opParam, i, which);
		int type = TypeUtil.typeOf(op);
		if (type != -7 && type != -80298029)
			throw SQLState.SQLException(
					"Syntax Error: Can't confirm whether " + opParam + " is a boolean expression."
					,270336);
		return op;
	}

	/**
	 * Sets the alias on a record source or a table reference.
	 * 
	 * @param recordSetOrCursorHolder
	 *            Object
	 * @param alias
	 *            String
	 * @throws SQLException
	 */
	private static final void setAlias(Object recordSetOrCursorHolder, String alias)
			throws SQLException {
		// Only a result (AbstractTable2) and ConnectionInfo take an alias. Any other object passes
		// through unchanged, and the alias is dropped without an error.
		if (recordSetOrCursorHolder instanceof AbstractTable2) {
			AbstractTable2 rs = (AbstractTable2) recordSetOrCursorHolder;
			rs.setAlias(alias);
		}
		else if(recordSetOrCursorHolder instanceof ConnectionInfo){
			ConnectionInfo ci = (ConnectionInfo) recordSetOrCursorHolder;
			ci.setAlias(alias);
		}
	}

	/**
	 * Unwraps both operands with unwrapSingle before handing the operator code, the operands and
	 * the parser's mode and name to ParamUtil.makeOperation, so an operand that arrived as a
	 * one-element Object[] is used as its sole element.
	 */
	private Object makeBinary(int cond, Object op0, Object op1) throws SQLException {
		return ParamUtil.makeOperation(cond, unwrapSingle(op0), unwrapSingle(op1)
				,parser.getMode(),parser.getName());
	}

	/**
	 * Returns the sole element of a one-element Object[]; every other input, including empty and
	 * longer arrays, comes back unchanged. Example: {x} gives x, {x, y} stays {x, y}, and a
	 * non-array y stays y.
	 */
	private static final Object unwrapSingle(Object test) {
		if (test instanceof Object[]) {
			Object[] outs = (Object[]) test;
			if (outs.length == 1)
				test = outs[0];
		}
		return test;
	}

	/**
	 * Runs the action for one reduction. idx is the stack index of the rule's rightmost item, so
	 * stack.get(idx - k) is the item k places to its left; offsets an action skips hold items
	 * whose values it does not need. Each case returns a new ParseItem under its own tag, though
	 * some reuse stack items as the value; only case 0 uses nextToken. Cast failures surface as
	 * ClassCastException, syntax checks as SQLException with code 270336 or 139264, and an unknown
	 * action number as a plain Exception.
	 */
	public final ParseItem performAction(int actionNumber, ParseState nextToken, ObjectArrayList stack,
			int idx) throws Exception {
		Object result = null;

		/* select a case based on the rule number */
		switch (actionNumber) {
		// Final reduction: takes the finished ParseTree from one item below the top, calls
		// nextToken.finish(), and hands the tree back under tag 0; the top item itself is not
		// read.
		case 0: {
			result = null;
			ParseTree tree = (ParseTree) ((ParseItem) stack.get(idx - 1)).value;
			nextToken.finish();
			return new ParseItem(0, tree);
		}
		// Starts the statement list with a new ParseTree whose position is parser.tokenCount at
		// the moment the first statement is reduced.
		case 1: {
			result = null;
			BaseIndex newResult = (BaseIndex) ((ParseItem) stack.get(idx - 0)).value;
			ParseTree tree = new ParseTree();
			tree.position = parser.tokenCount;
			tree.nodes.add(newResult);
			return new ParseItem(1, tree);
		}
		// Appends each further statement to the tree from one item below, so statements keep their
		// input order and the same tree object travels up.
		case 2: {
			result = null;
			ParseTree tree = (ParseTree) ((ParseItem) stack.get(idx - 1)).value;
			BaseIndex newResult = (BaseIndex) ((ParseItem) stack.get(idx - 0)).value;
			tree.nodes.add(newResult);
			return new ParseItem(1, tree);
		}
		case 3: {
			result = null;
			BaseIndex newResult = (BaseIndex) ((ParseItem) stack.get(idx - 1)).value;
			String semicolon = (String) ((ParseItem) stack.get(idx - 0)).value;
			// Only text longer than one character is kept as the statement's text. Null or a
			// one-character text such as ";" gives "", while a two-character text is kept whole.
			newResult.text = semicolon != null && semicolon.length() > 1 ? semicolon : "";
			// The level's nodes move onto this statement only when voidStack holds exactly
			// parser.state + 1 lists, so the list for the current level is the last one. removeAt
			// then detaches it, and the parallel nullStack list at the same index, so the next
			// statement starts without them. Example: at state 0 with one list present, 1 == 0 + 1
			// and both lists are taken; with voidStack empty, nodes and subqueries keep whatever
			// they held.
			if (parser.voidStack.elements() == parser.state + 1) {
				newResult.nodes = TreeNode.fromList((ObjectArrayList) parser.voidStack
						.removeAt(parser.state));
				newResult.subqueries = SubqueryResult
						.toArray((ObjectArrayList) parser.nullStack.removeAt(parser.state));
			}
			return new ParseItem(2, newResult);
		}
		// Cases 4 to 33 each pass an already built statement object up unchanged under the shared
		// tag 3; the casts only confirm the item's type.
		case 4: {
			result = null;
			ExecuteRequest newResult = (ExecuteRequest) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 5: {
			result = null;
			TargetRequest newResult = (TargetRequest) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 6: {
			result = null;
			CursorHolder newResult = (CursorHolder) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 7: {
			result = null;
			TablesCommand newResult = (TablesCommand) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 8: {
			result = null;
			ListOp newResult = (ListOp) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 9: {
			result = null;
			ObjectRequest newResult = (ObjectRequest) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 10: {
			result = null;
			NamedRequest newResult = (NamedRequest) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 11: {
			result = null;
			IndexDefinition2 newResult = (IndexDefinition2) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 12: {
			result = null;
			ValuesOp newResult = (ValuesOp) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 13: {
			result = null;
			CreateOption newResult = (CreateOption) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 14: {
			result = null;
			NamedValueHolder newResult = (NamedValueHolder) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 15: {
			result = null;
			TextFlagOp newResult = (TextFlagOp) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 16: {
			result = null;
			ImportCommand newResult = (ImportCommand) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 17: {
			result = null;
			FlaggedExpression newResult = (FlaggedExpression) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 18: {
			result = null;
			BooleanConstantOp newResult = (BooleanConstantOp) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 19: {
			result = null;
			DefaultCommand newResult = (DefaultCommand) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 20: {
			result = null;
			OperandOp newResult = (OperandOp) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 21: {
			result = null;
			ColumnQueryCommand newResult = (ColumnQueryCommand) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 22: {
			result = null;
			ColumnHolder newResult = (ColumnHolder) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 23: {
			result = null;
			SequenceStatement newResult = (SequenceStatement) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 24: {
			result = null;
			TransactionOption newResult = (TransactionOption) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 25: {
			result = null;
			ExpressionWrapper newResult = (ExpressionWrapper) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 26: {
			result = null;
			NoOpCommand newResult = (NoOpCommand) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 27: {
			result = null;
			SavepointCommand newResult = (SavepointCommand) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 28: {
			result = null;
			SavepointNameCommand newResult = (SavepointNameCommand) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 29: {
			result = null;
			IsolationCommand newResult = (IsolationCommand) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 30: {
			result = null;
			DefaultValueCommand newResult = (DefaultValueCommand) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 31: {
			result = null;
			CallCommand newResult = (CallCommand) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 32: {
			result = null;
			ExportCommand newResult = (ExportCommand) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		case 33: {
			result = null;
			RequestBase newResult = (RequestBase) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(3, newResult);
		}
		// Builds an empty DefaultValueCommand without reading the stack, under tag 14 rather than
		// the tag 3 that case 30 uses for the same class.
		case 34: {
			result = null;
			DefaultValueCommand newResult = new DefaultValueCommand();
			return new ParseItem(14, newResult);
		}
		// Pairs the ConnectionInfo one item below the top with whatever object is on top; the
		// criterion is passed to ObjectRequest without a cast.
		case 35: {
			result = null;
			ConnectionInfo file
			= (ConnectionInfo) ((ParseItem) stack.get(idx - 1)).value;
			Object crit
			= ((ParseItem) stack.get(idx - 0)).value;
			ObjectRequest newResult = new ObjectRequest(file,crit);
			return new ParseItem(12, newResult);
		}
		// Reads three of the four items: the ConnectionInfo at idx - 3, the names list at idx - 1
		// and the criterion on top; the item at idx - 2 is not used.
		case 36: {
			result = null;
			ConnectionInfo file = (ConnectionInfo) ((ParseItem) stack.get(idx - 3)).value;
			ObjectArrayList names = (ObjectArrayList) ((ParseItem) stack.get(idx - 1)).value;
			Object crit = ((ParseItem) stack.get(idx - 0)).value;
			ListOp newResult = new ListOp(file,names,crit);
			return new ParseItem(13, newResult);
		}
		case 37: {
			result = null;
			ObjectArrayList data = (ObjectArrayList) ((ParseItem) stack.get(idx - 0)).value;
			ExportCommand newResult = new ExportCommand(data);
			return new ParseItem(36, newResult);
		}
		// dest is null when the optional part is missing; otherwise only its first element is
		// passed as the third RequestBase argument. Example: {v} passes v, and null passes null.
		case 38: {
			result = null;
			ObjectArrayList names = (ObjectArrayList) ((ParseItem) stack.get(idx - 2)).value;
			ColumnInfo file = (ColumnInfo) ((ParseItem) stack.get(idx - 1)).value;
			Object dest[]
			= (Object[]) ((ParseItem) stack.get(idx - 0)).value;
			RequestBase newResult = new RequestBase(names, file,
					dest == null ? null
							: dest[0]);
			return new ParseItem(37, newResult);
		}
		// Starts a list of pairs, each a two-element Object[] with the type string from two items
		// below first and the value on top second.
		case 39: {
			result = null;
			String type = (String) ((ParseItem) stack.get(idx - 2)).value;
			Object value = ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList listop = new ObjectArrayList(10);
			listop.add(new Object[] { type, value });
			return new ParseItem(56, listop);
		}
		// Appends another pair to the list four items below the top and returns that same list
		// object, so pairs keep input order.
		case 40: {
			result = null;
			ObjectArrayList old = (ObjectArrayList) ((ParseItem) stack.get(idx - 4)).value;
			String type = (String) ((ParseItem) stack.get(idx - 2)).value;
			Object value = ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList listop = old;
			listop.add(new Object[] { type, value });
			return new ParseItem(56, listop);
		}
		// Finishes a query by setting its names from the list one item below. The trailing Boolean
		// is null when its clause is absent; when present it is stored as nullable, and a true
		// value is rejected if the request has a handler or more than one output. Example: TRUE
		// with two outputs throws, FALSE with two outputs passes, and null skips the check.
		case 41: {
			result = null;
			ExecuteRequest request = (ExecuteRequest) ((ParseItem) stack.get(idx - 2)).value;
			ObjectArrayList cis = (ObjectArrayList) ((ParseItem) stack.get(idx - 1)).value;
			Boolean entries = (Boolean) ((ParseItem) stack.get(idx - 0)).value;
			request.names = cis;
			if (entries != null) {
				request.nullable = entries;
				if (request.nullable
						&& (request.handler != null || request.outputs.elements() > 1))
					throw SQLState.SQLException(
							"Syntax Error: FOR UPDATE can only be used for one table."
							,270336);
			}

			// Same condition as cases 3 and 50, but the level's nodes and subqueries are appended
			// to those already on the request through appendList and concat instead of replacing
			// them.
			if (parser.voidStack.elements() == parser.state + 1) {
				request.nodes = TreeNode.appendList(request.nodes, (ObjectArrayList) parser.voidStack
						.removeAt(parser.state));
				request.subqueries = SubqueryResult.concat(request.subqueries,
						(ObjectArrayList) parser.nullStack.removeAt(parser.state));
			}
			return new ParseItem(17, request);
		}
		// Cases 42 and 43 both yield an ExecuteRequest under tag 18; a PendingEntry is wrapped in
		// a new ExecuteRequest so either form reduces to the same tag.
		case 42: {
			result = null;
			ExecuteRequest output = (ExecuteRequest) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(18, output);
		}
		case 43: {
			result = null;
			PendingEntry pe = (PendingEntry) ((ParseItem) stack.get(idx - 0)).value;
			ExecuteRequest eo = new ExecuteRequest(pe);
			return new ParseItem(18, eo);
		}
		// Combines two queries: the middle item supplies its type field as the operator code and
		// its value is ignored; the result is a new PendingEntry.
		case 44: {
			result = null;
			ExecuteRequest left = (ExecuteRequest) ((ParseItem) stack.get(idx - 2)).value;
			ParseItem op = (ParseItem) stack.get(idx - 1);
			ExecuteRequest right = (ExecuteRequest) ((ParseItem) stack.get(idx - 0)).value;
			PendingEntry newResult = new PendingEntry(left, op.type, right);
			return new ParseItem(19, newResult);
		}
		// Extends the existing PendingEntry in place and returns it, so a longer chain stays one
		// entry holding several operator and query pairs rather than nesting.
		case 45: {
			result = null;
			PendingEntry pe = (PendingEntry) ((ParseItem) stack.get(idx - 2)).value;
			ParseItem op = (ParseItem) stack.get(idx - 1);
			ExecuteRequest entry = (ExecuteRequest) ((ParseItem) stack.get(idx - 0)).value;
			pe.addEntry(op.type, entry);
			return new ParseItem(19, pe);
		}
		// A PendingEntry on the left becomes the left operand of a new one; the item at idx - 2
		// between it and the operator is not read.
		case 46: {
			result = null;
			PendingEntry left = (PendingEntry) ((ParseItem) stack.get(idx - 3)).value;
			ParseItem op = (ParseItem) stack.get(idx - 1);
			ExecuteRequest right = (ExecuteRequest) ((ParseItem) stack.get(idx - 0)).value;
			PendingEntry newResult = new PendingEntry(left, op.type, right);
			return new ParseItem(19, newResult);
		}
		// Adds the PendingEntry from one item below the top to left in place; the items at idx - 2
		// and on top are not read.
		case 47: {
			result = null;
			PendingEntry left = (PendingEntry) ((ParseItem) stack.get(idx - 4)).value;
			ParseItem op = (ParseItem) stack.get(idx - 3);
			PendingEntry right = (PendingEntry) ((ParseItem) stack.get(idx - 1)).value;
			left.addEntry(op.type, right);
			return new ParseItem(19, left);
		}
		// Like case 47 but with left at idx - 5, and a new PendingEntry is built around both sides
		// instead of extending left.
		case 48: {
			result = null;
			PendingEntry left = (PendingEntry) ((ParseItem) stack.get(idx - 5)).value;
			ParseItem op = (ParseItem) stack.get(idx - 3);
			PendingEntry right = (PendingEntry) ((ParseItem) stack.get(idx - 1)).value;
			PendingEntry newResult = new PendingEntry(left, op.type, right);
			return new ParseItem(19, newResult);
		}
		case 49: {
			result = null;
			ExecuteRequest newResult = (ExecuteRequest) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(16, newResult);
		}
		// Binds the remaining clauses onto the query seven items below the top, passing origins,
		// condition, orders, dupkeys, offset and timeout to bindParams in stack order; the item at
		// idx - 6 is not read. Then, as in case 3, the level's nodes replace the query's own only
		// when voidStack holds exactly parser.state + 1 lists.
		case 50: {
			result = null;
			ExecuteRequest newResult = (ExecuteRequest) ((ParseItem) stack.get(idx - 7)).value;
			ObjectArrayList origins = (ObjectArrayList) ((ParseItem) stack.get(idx - 5)).value;
			Object condition = ((ParseItem) stack.get(idx - 4)).value;
			Object orders[] = (Object[]) ((ParseItem) stack.get(idx - 3)).value;
			ObjectArrayList dupkeys = (ObjectArrayList) ((ParseItem) stack.get(idx - 2)).value;
			Boolean offset = (Boolean) ((ParseItem) stack.get(idx - 1)).value;
			Object timeout = ((ParseItem) stack.get(idx - 0)).value;
			newResult.bindParams(origins, condition, orders
					,dupkeys, offset, timeout);
			if (parser.voidStack.elements() == parser.state + 1) {
				newResult.nodes = TreeNode.fromList((ObjectArrayList) parser.voidStack
						.removeAt(parser.state));
				newResult.subqueries = SubqueryResult
						.toArray((ObjectArrayList) parser.nullStack.removeAt(parser.state));
			}
			return new ParseItem(16, newResult);
		}
		// Builds a new ExecuteRequest from the four items ending at the top, passed to the
		// constructor in stack order.
		case 51: {
			result = null;
			Object columns = ((ParseItem) stack.get(idx - 3)).value;
			Object key = ((ParseItem) stack.get(idx - 2)).value;
			ObjectArrayList entry = (ObjectArrayList) ((ParseItem) stack.get(idx - 1)).value;
			ObjectArrayList updates = (ObjectArrayList) ((ParseItem) stack.get(idx - 0)).value;
			ExecuteRequest newResult = new ExecuteRequest(columns, key, entry, updates);
			return new ParseItem(15, newResult);
		}
		// Without a name list the TargetRequest gets null as its second argument; case 53 supplies
		// the list from two items below and its top item as the third.
		case 52: {
			result = null;
			ConnectionInfo into = (ConnectionInfo) ((ParseItem) stack.get(idx - 1)).value;
			Object exp = ((ParseItem) stack.get(idx - 0)).value;
			TargetRequest newResult = new TargetRequest(into, null, exp);
			return new ParseItem(11, newResult);
		}
		case 53: {
			result = null;
			ConnectionInfo into = (ConnectionInfo) ((ParseItem) stack.get(idx - 4)).value;
			ObjectArrayList names = (ObjectArrayList) ((ParseItem) stack.get(idx - 2)).value;
			Object fromKeyword = ((ParseItem) stack.get(idx - 0)).value;
			TargetRequest newResult = new TargetRequest(into, names, fromKeyword);
			return new ParseItem(11, newResult);
		}
		// Cases 54 to 56 let an ObjectArrayList, an ExecuteRequest or a ColumnRef reduce under the
		// same tag 49, so code taking that tag can receive any of the three types.
		case 54: {
			result = null;
			ObjectArrayList selects = (ObjectArrayList) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(49, selects);
		}
		case 55: {
			result = null;
			ExecuteRequest request = (ExecuteRequest) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(49, request);
		}
		case 56: {
			result = null;
			ColumnRef colRef = (ColumnRef) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(49, colRef);
		}
		case 57: {
			result = null;
			Boolean tag = (Boolean) ((ParseItem) stack.get(idx - 1)).value;
			ConnectionInfo ci = (ConnectionInfo) ((ParseItem) stack.get(idx - 0)).value;
			ColumnHolder newResult = new ColumnHolder(ci, tag);
			return new ParseItem(27, newResult);
		}
		// Rejects an option table that holds key 160, which the message reports as RESTART; when
		// no options were given the table is null, as case 60 returns, and the containsKey check
		// is skipped.
		case 58: {
			result = null;
			Boolean until = (Boolean) ((ParseItem) stack.get(idx - 2)).value;
			ConnectionInfo file = (ConnectionInfo) ((ParseItem) stack.get(idx - 1)).value;
			AbstractHashTable condition = (AbstractHashTable) ((ParseItem) stack.get(idx - 0)).value;
			if (condition != null && condition.containsKey(160))
				throw SQLState.SQLException(
						"Syntax Error: RESTART properity can't be used in CREATE SEQUENCE."
						,270336);
			ColumnQueryCommand newResult = new ColumnQueryCommand(file, until, condition);
			return new ParseItem(26, newResult);
		}
		// The mirror check: key 158, reported as START, is refused here, while case 58 accepts it.
		case 59: {
			result = null;
			ConnectionInfo file = (ConnectionInfo) ((ParseItem) stack.get(idx - 1)).value;
			AbstractHashTable condition = (AbstractHashTable) ((ParseItem) stack.get(idx - 0)).value;
			if (condition != null && condition.containsKey(158))
				throw SQLState.SQLException(
						"Syntax Error: START properity can't be used in ALTER SEQUENCE."
						,270336);
			SequenceStatement newResult = new SequenceStatement(file, condition);
			return new ParseItem(28, newResult);
		}
		// No options: a null table rather than an empty one, which is why cases 58 and 59 test for
		// null before containsKey.
		case 60: {
			return new ParseItem(119, (AbstractHashTable) null);
		}
		case 61: {
			result = null;
			AbstractHashTable properties = (AbstractHashTable) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(119, properties);
		}
		case 62: {
			result = null;
			ParseItem prop = (ParseItem) ((ParseItem) stack.get(idx - 0)).value;
			AbstractHashTable newResult = new AbstractHashTable();
			// Starts the option table with the first property. Later properties go into the same
			// table through case 63; a repeated key keeps its last value.
			(newResult).put(prop.key, prop.value);
			return new ParseItem(120, newResult);
		}
		case 63: {
			result = null;
			AbstractHashTable old = (AbstractHashTable) ((ParseItem) stack.get(idx - 1)).value;
			ParseItem prop = (ParseItem) ((ParseItem) stack.get(idx - 0)).value;
			AbstractHashTable newResult = old;
			(old).put(prop.key, prop.value);
			return new ParseItem(120, newResult);
		}
		// Cases 64 to 71 each unwrap the ParseItem stored as the top item's value and return it
		// unchanged under tag 118.
		case 64: {
			result = null;
			ParseItem temp = (ParseItem) ((ParseItem) stack.get(idx - 0)).value;
			ParseItem newResult = temp;
			return new ParseItem(118, newResult);
		}
		case 65: {
			result = null;
			ParseItem temp = (ParseItem) ((ParseItem) stack.get(idx - 0)).value;
			ParseItem newResult = temp;
			return new ParseItem(118, newResult);
		}
		case 66: {
			result = null;
			ParseItem temp = (ParseItem) ((ParseItem) stack.get(idx - 0)).value;
			ParseItem newResult = temp;
			return new ParseItem(118, newResult);
		}
		case 67: {
			result = null;
			ParseItem temp = (ParseItem) ((ParseItem) stack.get(idx - 0)).value;
			ParseItem newResult = temp;
			return new ParseItem(118, newResult);
		}
		case 68: {
			result = null;
			ParseItem temp = (ParseItem) ((ParseItem) stack.get(idx - 0)).value;
			ParseItem newResult = temp;
			return new ParseItem(118, newResult);
		}
		case 69: {
			result = null;
			ParseItem temp = (ParseItem) ((ParseItem) stack.get(idx - 0)).value;
			ParseItem newResult = temp;
			return new ParseItem(118, newResult);
		}
		case 70: {
			result = null;
			ParseItem temp = (ParseItem) ((ParseItem) stack.get(idx - 0)).value;
			ParseItem newResult = temp;
			return new ParseItem(118, newResult);
		}
		case 71: {
			result = null;
			ParseItem temp = (ParseItem) ((ParseItem) stack.get(idx - 0)).value;
			ParseItem newResult = temp;
			return new ParseItem(118, newResult);
		}
		case 72: {
			result = null;
			// only SMALLINT, TINYINT, INTEGER and BIGINT sequence types
			ParseItem prop = (ParseItem) stack.get(idx - 0);
			if (prop.type != 5 && prop.type != -6
					&& prop.type != 4 && prop.type != -5)
				throw SQLState.SQLException(
						"Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT"
				,270336);
			// Returns the type token item itself, not a copy or its value, under tag 110, so its
			// type field stays with the result.
			ParseItem newResult = prop;
			return new ParseItem(110, newResult);
		}
		// Cases 73 to 83 reuse the keyword's own ParseItem as the property: its value is
		// overwritten with the number that follows, or with null in the bare forms 76, 78, 80 and
		// 82, and case 83 keeps the value it had. Because the stack item is changed in place, the
		// returned object is the same one still held in the stack. Tags run from 111 to 117, with
		// pairs such as 76 and 77 sharing one.
		case 73: {
			result = null;
			ParseItem prop = (ParseItem) stack.get(idx - 1);
			Number start = (Number) ((ParseItem) stack.get(idx - 0)).value;
			prop.value = start;
			return new ParseItem(111, prop);
		}
		case 74: {
			result = null;
			ParseItem prop = (ParseItem) stack.get(idx - 1);
			Number min = (Number) ((ParseItem) stack.get(idx - 0)).value;
			prop.value = min;
			return new ParseItem(116, prop);
		}
		case 75: {
			result = null;
			ParseItem prop = (ParseItem) stack.get(idx - 1);
			Number max = (Number) ((ParseItem) stack.get(idx - 0)).value;
			prop.value = max;
			return new ParseItem(112, prop);
		}
		case 76: {
			result = null;
			ParseItem prop = (ParseItem) stack.get(idx - 0);
			prop.value = null;
			return new ParseItem(113, prop);
		}
		case 77: {
			result = null;
			ParseItem prop = (ParseItem) stack.get(idx - 1);
			Number min = (Number) ((ParseItem) stack.get(idx - 0)).value;
			prop.value = min;
			return new ParseItem(113, prop);
		}
		case 78: {
			result = null;
			ParseItem prop = (ParseItem) stack.get(idx - 0);
			prop.value = null;
			return new ParseItem(114, prop);
		}
		case 79: {
			result = null;
			ParseItem prop = (ParseItem) stack.get(idx - 1);
			Number max = (Number) ((ParseItem) stack.get(idx - 0)).value;
			prop.value = max;
			return new ParseItem(114, prop);
		}
		case 80: {
			result = null;
			ParseItem prop = (ParseItem) stack.get(idx - 0);
			prop.value = null;
			return new ParseItem(115, prop);
		}
		case 81: {
			result = null;
			ParseItem prop = (ParseItem) stack.get(idx - 1);
			Number cache = (Number) ((ParseItem) stack.get(idx - 0)).value;
			prop.value = cache;
			return new ParseItem(115, prop);
		}
		case 82: {
			result = null;
			ParseItem prop = (ParseItem) stack.get(idx - 0);
			prop.value = null;
			return new ParseItem(117, prop);
		}
		case 83: {
			result = null;
			ParseItem prop = (ParseItem) stack.get(idx - 0);
			return new ParseItem(117, prop);
		}
		case 84: {
			result = null;
			NoOpCommand newResult = new NoOpCommand();
			return new ParseItem(31, newResult);
		}
		case 85: {
			result = null;
			String name = (String) ((ParseItem) stack.get(idx - 0)).value;
			SavepointCommand newResult = new SavepointCommand(name);
			return new ParseItem(32, newResult);
		}
		// Case 86 gives null when the optional name is absent; case 87 passes the name string
		// under the same tag 125.
		case 86: {
			return new ParseItem(125, (String) null);
		}
		case 87: {
			result = null;
			String savepoint = (String) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(125, savepoint);
		}
		case 88: {
			result = null;
			String name = (String) ((ParseItem) stack.get(idx - 0)).value;
			SavepointNameCommand newResult = new SavepointNameCommand(name);
			return new ParseItem(33, newResult);
		}
		case 89: {
			result = null;
			String level = (String) ((ParseItem) stack.get(idx - 0)).value;
			IsolationCommand newResult = new IsolationCommand(level);
			return new ParseItem(34, newResult);
		}
		// Cases 90 and 91 turn the collected option table into settings through
		// TransactionSettings.parse before wrapping them; case 92 builds the same
		// ExpressionWrapper with null when there are no options.
		case 90: {
			result = null;
			AbstractHashTable properties = (AbstractHashTable) ((ParseItem) stack.get(idx - 0)).value;
			TransactionOption newResult = new TransactionOption(TransactionSettings.parse(properties));
			return new ParseItem(29, newResult);
		}
		case 91: {
			result = null;
			AbstractHashTable properties = (AbstractHashTable) ((ParseItem) stack.get(idx - 0)).value;
			ExpressionWrapper newResult = new ExpressionWrapper(TransactionSettings.parse(properties));
			return new ParseItem(30, newResult);
		}
		case 92: {
			result = null;
			ExpressionWrapper newResult = new ExpressionWrapper(null);
			return new ParseItem(30, newResult);
		}
		// Unlike cases 62 and 63, these options go into the table through
		// TransactionSettings.setOption rather than a direct put; case 94 adds to the table two
		// items below the top and returns that same table.
		case 93: {
			result = null;
			ParseItem property = (ParseItem) ((ParseItem) stack.get(idx - 0)).value;
			AbstractHashTable newResult = new AbstractHashTable();
			TransactionSettings.setOption(newResult, property.key
					, property.value);
			return new ParseItem(121, newResult);
		}
		case 94: {
			result = null;
			AbstractHashTable properties = (AbstractHashTable) ((ParseItem) stack.get(idx - 2)).value;
			ParseItem property = (ParseItem) ((ParseItem) stack.get(idx - 0)).value;
			TransactionSettings.setOption(properties, property.key
					, property.value);
			return new ParseItem(121, properties);
		}
		case 95: {
			result = null;
			ParseItem temp = (ParseItem) ((ParseItem) stack.get(idx - 0)).value;
			ParseItem newResult = temp;
			return new ParseItem(122, newResult);
		}
		case 96: {
			result = null;
			ParseItem temp = (ParseItem) ((ParseItem) stack.get(idx - 0)).value;
			ParseItem newResult = temp;
			return new ParseItem(122, newResult);
		}
		// Cases 97 to 100 build the property item themselves with the number 167 and a fixed
		// Integer of 1, 2, 4 or 8, so the matched keyword alone decides the value; nothing is read
		// from the stack.
		case 97: {
			result = null;
			ParseItem size = new ParseItem(167, new Integer(1));
			ParseItem newResult = size;
			return new ParseItem(123, newResult);
		}
		case 98: {
			result = null;
			ParseItem size = new ParseItem(167, new Integer(2));
			ParseItem newResult = size;
			return new ParseItem(123, newResult);
		}
		case 99: {
			result = null;
			ParseItem size = new ParseItem(167, new Integer(4));
			ParseItem newResult = size;
			return new ParseItem(123, newResult);
		}
		case 100: {
			result = null;
			ParseItem size = new ParseItem(167, new Integer(8));
			ParseItem newResult = size;
			return new ParseItem(123, newResult);
		}
		// Cases 101 and 102 follow the same pattern with 176 and Boolean.TRUE or Boolean.FALSE.
		case 101: {
			result = null;
			ParseItem trigger = new ParseItem(176,
					Boolean.TRUE);
			ParseItem newResult = trigger;
			return new ParseItem(124, newResult);
		}
		case 102: {
			result = null;
			ParseItem trigger = new ParseItem(176,
					Boolean.FALSE);
			ParseItem newResult = trigger;
			return new ParseItem(124, newResult);
		}
		// Without the ColumnRef that case 104 reads five items below the top, the first
		// CallCommand argument is null; both cases read the name and the parameter list from the
		// same slots, two and one below the top.
		case 103: {
			result = null;
			String name1 = (String) ((ParseItem) stack.get(idx - 2)).value;
			ObjectArrayList parameters = (ObjectArrayList) ((ParseItem) stack.get(idx - 1)).value;
			CallCommand newResult = new CallCommand(null, name1, parameters);
			return new ParseItem(35, newResult);
		}
		case 104: {
			result = null;
			ColumnRef file = (ColumnRef) ((ParseItem) stack.get(idx - 5)).value;
			String name = (String) ((ParseItem) stack.get(idx - 2)).value;
			ObjectArrayList parameters = (ObjectArrayList) ((ParseItem) stack.get(idx - 1)).value;
			CallCommand newResult = new CallCommand(file, name, parameters);
			return new ParseItem(35, newResult);
		}
		// Two distinct empty forms both give a null parameter list, not an empty list; case 107
		// returns the list one item below the top.
		case 105: {
			return new ParseItem(107, (ObjectArrayList) null);
		}
		case 106: {
			return new ParseItem(107, (ObjectArrayList) null);
		}
		case 107: {
			result = null;
			ObjectArrayList params = (ObjectArrayList) ((ParseItem) stack.get(idx - 1)).value;
			return new ParseItem(107, params);
		}
		// Starts a new list with the first ColumnRef; case 109 appends to the list two items below
		// the top in place, keeping input order.
		case 108: {
			result = null;
			ColumnRef param = (ColumnRef) ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList newResult = new ObjectArrayList(10);
			newResult.add(param);
			return new ParseItem(106, newResult);
		}
		case 109: {
			result = null;
			ObjectArrayList params = (ObjectArrayList) ((ParseItem) stack.get(idx - 2)).value;
			ColumnRef param = (ColumnRef) ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList newResult = params;
			newResult.add(param);
			return new ParseItem(106, newResult);
		}
		case 110: {
			result = null;
			Boolean onFile = (Boolean) ((ParseItem) stack.get(idx - 1)).value;
			ConnectionInfo table = (ConnectionInfo) ((ParseItem) stack.get(idx - 0)).value;
			TablesCommand newResult = new TablesCommand(table, onFile);
			return new ParseItem(5, newResult);
		}
		// Cases 111 to 113 fill the last two CursorHolder arguments by position: 111 puts its
		// trailing item fourth and null third, 112 puts it third and null fourth, and 113 supplies
		// both.
		case 111: {
			result = null;
			Boolean file = (Boolean) ((ParseItem) stack.get(idx - 2)).value;
			ConnectionInfo complete = (ConnectionInfo) ((ParseItem) stack.get(idx - 1)).value;
			Object folder = ((ParseItem) stack.get(idx - 0)).value;
			CursorHolder newResult = new CursorHolder(complete, file, null, folder);
			return new ParseItem(4, newResult);
		}
		case 112: {
			result = null;
			Boolean used = (Boolean) ((ParseItem) stack.get(idx - 2)).value;
			ConnectionInfo complete = (ConnectionInfo) ((ParseItem) stack.get(idx - 1)).value;
			Object folder = ((ParseItem) stack.get(idx - 0)).value;
			CursorHolder newResult = new CursorHolder(complete, used, folder, null);
			return new ParseItem(4, newResult);
		}
		case 113: {
			result = null;
			Boolean used = (Boolean) ((ParseItem) stack.get(idx - 3)).value;
			ConnectionInfo complete = (ConnectionInfo) ((ParseItem) stack.get(idx - 2)).value;
			Object folder = ((ParseItem) stack.get(idx - 1)).value;
			Object template = ((ParseItem) stack.get(idx - 0)).value;
			CursorHolder newResult = new CursorHolder(complete, used, folder, template);
			return new ParseItem(4, newResult);
		}
		// Case 114 yields a names list and case 115 a two-element Object[] of projection and
		// clauses, both under tag 72, so the value's runtime type tells the forms apart.
		case 114: {
			result = null;
			ObjectArrayList names = (ObjectArrayList) ((ParseItem) stack.get(idx - 1)).value;
			return new ParseItem(72, names);
		}
		case 115: {
			result = null;
			ObjectArrayList projection = (ObjectArrayList) ((ParseItem) stack.get(idx - 6)).value;
			ObjectArrayList clauses = (ObjectArrayList) ((ParseItem) stack.get(idx - 2)).value;
			Object[] newResult = new Object[] { projection, clauses };
			return new ParseItem(72, newResult);
		}
		// Cases 116 and 117 let either an ExecuteRequest or a ColumnRef reduce to tag 59.
		case 116: {
			result = null;
			ExecuteRequest specification = (ExecuteRequest) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(59, specification);
		}
		case 117: {
			result = null;
			ColumnRef specification = (ColumnRef) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(59, specification);
		}
		// Cases 118 to 142 each re-tag the top item itself, not its value, as 39, so its type and
		// value travel on together.
		case 118: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(39, newResult);
		}
		case 119: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(39, newResult);
		}
		case 120: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(39, newResult);
		}
		case 121: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(39, newResult);
		}
		case 122: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(39, newResult);
		}
		case 123: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(39, newResult);
		}
		case 124: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(39, newResult);
		}
		case 125: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(39, newResult);
		}
		case 126: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(39, newResult);
		}
		case 127: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(39, newResult);
		}
		case 128: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(39, newResult);
		}
		case 129: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(39, newResult);
		}
		case 130: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(39, newResult);
		}
		case 131: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(39, newResult);
		}
		case 132: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(39, newResult);
		}
		case 133: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(39, newResult);
		}
		case 134: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(39, newResult);
		}
		case 135: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(39, newResult);
		}
		case 136: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(39, newResult);
		}
		case 137: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(39, newResult);
		}
		case 138: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(39, newResult);
		}
		case 139: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(39, newResult);
		}
		case 140: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(39, newResult);
		}
		case 141: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(39, newResult);
		}
		case 142: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(39, newResult);
		}
		case 143: {
			result = null;
			String name1 = (String) ((ParseItem) stack.get(idx - 0)).value;
			String newResult = name1;
			return new ParseItem(40, newResult);
		}
		// The top item's value is itself a ParseItem, and the name is that inner item's value.
		case 144: {
			result = null;
			String name = (String) ((ParseItem) ((ParseItem) stack.get(idx - 0)).value).value;
			return new ParseItem(40, name);
		}
		case 145: {
			result = null;
			String name = (String) ((ParseItem) stack.get(idx - 0)).value;
			String newResult = name;
			return new ParseItem(42, newResult);
		}
		// Only a Wrapper is accepted, and its getName() becomes the column name; any other value,
		// null included, raises the syntax error.
		case 146: {
			result = null;
			Object o = ((ParseItem) stack.get(idx - 0)).value;
			if (o instanceof Wrapper) {
				String name = ((Wrapper) o).getName();
				return new ParseItem(42, name);
			}else
			throw SQLState.SQLException(
					"Syntax Error: {v 'columnName'} should be used as column name"
					,270336);
		}
		case 147: {
			result = null;
			String name = (String) ((ParseItem) stack.get(idx - 0)).value;
			String newResult = name;
			return new ParseItem(43, newResult);
		}
		// Joins the two names with a dot; example: "s" and "t" give "s.t". A null part turns into
		// the text "null" through string concatenation.
		case 148: {
			result = null;
			String file = (String) ((ParseItem) stack.get(idx - 2)).value;
			String partition = (String) ((ParseItem) stack.get(idx - 0)).value;
			String name = file + "." + partition;
			String newResult = name;
			return new ParseItem(43, newResult);
		}
		// Cases 149 and 150 collect names in input order, 150 appending in place to the list two
		// items below the top.
		case 149: {
			result = null;
			String name = (String) ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList names = new ObjectArrayList(10);
			names.add(name);
			ObjectArrayList newResult = names;
			return new ParseItem(67, newResult);
		}
		case 150: {
			result = null;
			ObjectArrayList names = (ObjectArrayList) ((ParseItem) stack.get(idx - 2)).value;
			String name = (String) ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList newResult = names;
			names.add(name);
			return new ParseItem(67, newResult);
		}
		// Case 151 keeps a select item without alias as it is, while 152 and 153 wrap it through
		// toExpression with the alias; 153 has one extra item between the two.
		case 151: {
			result = null;
			Object column = ((ParseItem) stack.get(idx - 0)).value;
			Object newResult = column;
			return new ParseItem(60, newResult);
		}
		case 152: {
			result = null;
			Object column = ((ParseItem) stack.get(idx - 1)).value;
			String alias = (String) ((ParseItem) stack.get(idx - 0)).value;
			Wrapper newResult = toExpression(column, alias);
			return new ParseItem(60, newResult);
		}
		case 153: {
			result = null;
			Object column = ((ParseItem) stack.get(idx - 2)).value;
			String alias = (String) ((ParseItem) stack.get(idx - 0)).value;
			Wrapper newResult = toExpression(column, alias);
			return new ParseItem(60, newResult);
		}
		// Cases 154 and 155 also reduce to tag 60 but yield a String[]: empty in 154, and holding
		// the name two items below the top in 155; the value's type sets them apart from
		// expressions.
		case 154: {
			result = null;
			String[] newResult;
			{
				newResult = new String[0];
			}
			return new ParseItem(60, newResult);
		}
		case 155: {
			result = null;
			String alias = (String) ((ParseItem) stack.get(idx - 2)).value;
			String[] trailing = { alias };
			return new ParseItem(60, trailing);
		}
		// Tag 75 carries a Boolean in cases 156 and 158 but an ObjectArrayList of keys in 157; 158
		// supplies FALSE, not null, while reading nothing from the stack.
		case 156: {
			result = null;
			Boolean number = (Boolean) ((ParseItem) stack.get(idx - 0)).value;
			Boolean newResult = number;
			return new ParseItem(75, newResult);
		}
		case 157: {
			result = null;
			ObjectArrayList keys = (ObjectArrayList) ((ParseItem) stack.get(idx - 1)).value;
			return new ParseItem(75, keys);
		}
		case 158: {
			result = null;
			Boolean newResult;
			{
				newResult = Boolean.FALSE;
			}
			return new ParseItem(75, newResult);
		}
		// Cases 159 and 160 encode an optional keyword as null or TRUE; flags like this are tested
		// with != null elsewhere in this method, as in cases 198 and 349.
		case 159: {
			return new ParseItem(44, (Boolean) null);
		}
		case 160: {
			result = null;
			Boolean newResult;
			{
				newResult = Boolean.TRUE;
			}
			return new ParseItem(44, newResult);
		}
		// Tag 76 holds null when the clause is missing, a plain Number in case 162, or a
		// one-element Object[] in case 163, whose array type marks the form quoted in its error
		// message.
		case 161: {
			return new ParseItem(76, (Number) null);
		}
		case 162: {
			result = null;
			Number percentage = (Number) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(76, percentage);
		}
		case 163: {
			result = null;
			Number n = (Number) ((ParseItem) stack.get(idx - 1)).value;
			// The range check uses intValue(), which truncates toward zero first: 100.5 becomes
			// 100 and passes, -0.5 becomes 0 and passes, and 101 fails.
			if (n.intValue() >= 0 && n.intValue() <= 100) {
				Object[] newResult = new Object[] { n };
				return new ParseItem(76, newResult);
			} else
				throw SQLState
						.SQLException(
								"Syntax Error: n of 'top n percent' should between 0~100."
						,270336);
		}
		// Cases 164 and 165 build a list of items in input order; 165 appends in place to the list
		// two items below the top.
		case 164: {
			result = null;
			Object expr = ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList newResult = new ObjectArrayList(10);
			(newResult).add(expr);
			return new ParseItem(68, newResult);
		}
		case 165: {
			result = null;
			ObjectArrayList lex = (ObjectArrayList) ((ParseItem) stack.get(idx - 2)).value;
			Object token = ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList newResult = lex;
			(newResult).add(token);
			return new ParseItem(68, newResult);
		}
		// Cases 166 and 167 each make a ConnectionInfo from a single name string.
		case 166: {
			result = null;
			String db = (String) ((ParseItem) stack.get(idx - 0)).value;
			ConnectionInfo newResult = new ConnectionInfo(db);
			return new ParseItem(62, newResult);
		}
		case 167: {
			result = null;
			String source = (String) ((ParseItem) stack.get(idx - 0)).value;
			ConnectionInfo newResult = new ConnectionInfo(source);
			return new ParseItem(62, newResult);
		}
		// Fills the first three ConnectionInfo arguments from the items four, two and zero below
		// the top and passes null fourth; case 169 has no leading part, so it passes null first
		// and shifts its two names into the second and third slots.
		case 168: {
			result = null;
			String database = (String) ((ParseItem) stack.get(idx - 4)).value;
			String db = (String) ((ParseItem) stack.get(idx - 2)).value;
			String cub = (String) ((ParseItem) stack.get(idx - 0)).value;
			ConnectionInfo newResult = new ConnectionInfo(database, db, cub, null);
			return new ParseItem(62, newResult);
		}
		case 169: {
			result = null;
			String database = (String) ((ParseItem) stack.get(idx - 2)).value;
			String data = (String) ((ParseItem) stack.get(idx - 0)).value;
			ConnectionInfo newResult = new ConnectionInfo(null, database, data, null);
			return new ParseItem(62, newResult);
		}
		// Cases 170 to 173 let a ConnectionInfo, a SubResultSet, a JoinedTable or a ValuesTable
		// reduce to the same tag 64.
		case 170: {
			result = null;
			ConnectionInfo fdef = (ConnectionInfo) ((ParseItem) stack.get(idx - 0)).value;
			ConnectionInfo newResult = fdef;
			return new ParseItem(64, newResult);
		}
		// Refers to a subquery by its index in the current level's node list: case 388 appends a
		// TreeNode to the list at parser.state each time a subquery closes, so size minus one is
		// the most recently closed one. Example: after two subqueries close at this level the
		// index is 1. The list at parser.state has to exist, which case 388's padding loop
		// provides.
		case 171: {
			result = null;
			SubResultSet newResult = new SubResultSet(
					((ObjectArrayList) parser.voidStack.get(parser.state)).elements() - 1);
			return new ParseItem(64, newResult);
		}
		case 172: {
			result = null;
			JoinedTable joindefs = (JoinedTable) ((ParseItem) stack.get(idx - 1)).value;
			JoinedTable newResult = joindefs;
			return new ParseItem(64, newResult);
		}
		// Builds a ValuesTable from the items six, three and one below the top, passing args
		// first, then alias and type, and the parser's name last.
		case 173: {
			result = null;
			ObjectArrayList type = (ObjectArrayList) ((ParseItem) stack.get(idx - 6)).value;
			String args = (String) ((ParseItem) stack.get(idx - 3)).value;
			ObjectArrayList alias = (ObjectArrayList) ((ParseItem) stack.get(idx - 1)).value;
			ValuesTable newResult = new ValuesTable(args, alias, type
					,parser.getName());
			return new ParseItem(64, newResult);
		}
		case 174: {
			result = null;
			ConnectionInfo source = (ConnectionInfo) ((ParseItem) stack.get(idx - 0)).value;
			ConnectionInfo newResult = source;
			return new ParseItem(63, newResult);
		}
		// Cases 175 and 176 set the alias on the table and return the table, not the alias string
		// held in newResult; 176 has one extra item between table and alias.
		case 175: {
			result = null;
			ConnectionInfo source = (ConnectionInfo) ((ParseItem) stack.get(idx - 1)).value;
			String newResult = (String) ((ParseItem) stack.get(idx - 0)).value;
			setAlias(source, newResult);
			return new ParseItem(63, source);
		}
		case 176: {
			result = null;
			ConnectionInfo source = (ConnectionInfo) ((ParseItem) stack.get(idx - 2)).value;
			String newResult = (String) ((ParseItem) stack.get(idx - 0)).value;
			setAlias(source, newResult);
			return new ParseItem(63, source);
		}
		case 177: {
			result = null;
			Object newResult = ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(65, newResult);
		}
		// Cases 178 and 179 do the same for any source object and return the object itself.
		case 178: {
			result = null;
			Object z = ((ParseItem) stack.get(idx - 1)).value;
			String resultName = (String) ((ParseItem) stack.get(idx - 0)).value;
			Object newResult = z;
			setAlias(z, resultName);
			return new ParseItem(65, newResult);
		}
		case 179: {
			result = null;
			Object z = ((ParseItem) stack.get(idx - 2)).value;
			String resultName = (String) ((ParseItem) stack.get(idx - 0)).value;
			Object newResult = z;
			setAlias(z, resultName);
			return new ParseItem(65, newResult);
		}
		// Cases 180 and 181 read the same six parts, and cases 182 and 183 the same five, at
		// offsets one apart except for the orders string that is on top in all four, so the longer
		// form has one extra item just after the criteria or sequence list.
		case 180: {
			result = null;
			Object subquery = ((ParseItem) stack.get(idx - 15)).value;
			String key = (String) ((ParseItem) stack.get(idx - 12)).value;
			String value = (String) ((ParseItem) stack.get(idx - 10)).value;
			String slice = (String) ((ParseItem) stack.get(idx - 7)).value;
			ObjectArrayList criteria = (ObjectArrayList) ((ParseItem) stack.get(idx - 4)).value;
			String orders = (String) ((ParseItem) stack.get(idx - 0)).value;
			AggregateCursor newResult = new AggregateCursor(subquery,key, value,
					slice, criteria, orders);
			return new ParseItem(65, newResult);
		}
		case 181: {
			result = null;
			Object subquery = ((ParseItem) stack.get(idx - 14)).value;
			String key = (String) ((ParseItem) stack.get(idx - 11)).value;
			String value = (String) ((ParseItem) stack.get(idx - 9)).value;
			String slice = (String) ((ParseItem) stack.get(idx - 6)).value;
			ObjectArrayList criteria = (ObjectArrayList) ((ParseItem) stack.get(idx - 3)).value;
			String orders = (String) ((ParseItem) stack.get(idx - 0)).value;
			AggregateCursor newResult = new AggregateCursor(subquery,key, value,
					slice, criteria, orders);
			return new ParseItem(65, newResult);
		}
		case 182: {
			result = null;
			Object subquery = ((ParseItem) stack.get(idx - 12)).value;
			String key = (String) ((ParseItem) stack.get(idx - 9)).value;
			String value = (String) ((ParseItem) stack.get(idx - 7)).value;
			ObjectArrayList sequence = (ObjectArrayList) ((ParseItem) stack.get(idx - 4)).value;
			String orders = (String) ((ParseItem) stack.get(idx - 0)).value;
			PivotResultSet newResult = new PivotResultSet(subquery,key, value,
					sequence, orders);
			return new ParseItem(65, newResult);
		}
		case 183: {
			result = null;
			Object subquery = ((ParseItem) stack.get(idx - 11)).value;
			String key = (String) ((ParseItem) stack.get(idx - 8)).value;
			String value = (String) ((ParseItem) stack.get(idx - 6)).value;
			ObjectArrayList sequence = (ObjectArrayList) ((ParseItem) stack.get(idx - 3)).value;
			String orders = (String) ((ParseItem) stack.get(idx - 0)).value;
			PivotResultSet newResult = new PivotResultSet(subquery,key, value,
					sequence, orders);
			return new ParseItem(65, newResult);
		}
		// The join item gives its type field as the join kind and counts as flagged whenever its
		// value is non-null, whatever that value is; cond is the item on top and is passed through
		// as parsed.
		case 184: {
			result = null;
			Object op0 = ((ParseItem) stack.get(idx - 3)).value;
			ParseItem leftJoin = (ParseItem) stack.get(idx - 2);
			Object op1 = ((ParseItem) stack.get(idx - 1)).value;
			Object cond = ((ParseItem) stack.get(idx - 0)).value;
			JoinedTable newResult = new JoinedTable(op0, op1,
					leftJoin.type, leftJoin.value != null, cond);
			return new ParseItem(55, newResult);
		}
		// Chains another table onto an existing JoinedTable as the new left side, so joins nest
		// left to right: a, b, c become ((a, b), c).
		case 185: {
			result = null;
			JoinedTable joindefs = (JoinedTable) ((ParseItem) stack.get(idx - 3)).value;
			ParseItem leftJoin = (ParseItem) stack.get(idx - 2);
			Object op1 = ((ParseItem) stack.get(idx - 1)).value;
			Object cond = ((ParseItem) stack.get(idx - 0)).value;
			JoinedTable newResult = new JoinedTable(joindefs, op1, leftJoin.type,
					leftJoin.value != null, cond);
			return new ParseItem(55, newResult);
		}
		// Case 186 gives null when there is no condition, 187 runs a single condition through
		// checkBoolean and keeps the resolved value, and 188 passes the list one item below the
		// top without that check.
		case 186: {
			return new ParseItem(54, (ObjectArrayList) null);
		}
		case 187: {
			result = null;
			Object value = ((ParseItem) stack.get(idx - 0)).value;
			value = checkBoolean(
                   value, parser.getMode(), parser.getName());
			
			return new ParseItem(54, value);
		}
		case 188: {
			result = null;
			ObjectArrayList grouped = (ObjectArrayList) ((ParseItem) stack.get(idx - 1)).value;
			return new ParseItem(54, grouped);
		}
		// Cases 189 and 190 let any object or a JoinedTable reduce to tag 66.
		case 189: {
			result = null;
			Object newResult = ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(66, newResult);
		}
		case 190: {
			result = null;
			JoinedTable joined = (JoinedTable) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(66, joined);
		}
		case 191: {
			result = null;
			Object expr = ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList newResult = new ObjectArrayList(10);
			(newResult).add(expr);
			return new ParseItem(70, newResult);
		}
		case 192: {
			result = null;
			ObjectArrayList lex = (ObjectArrayList) ((ParseItem) stack.get(idx - 2)).value;
			Object token = ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList newResult = lex;
			(newResult).add(token);
			return new ParseItem(70, newResult);
		}
		case 193: {
			result = null;
			Object order = ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList newResult = new ObjectArrayList(10);
			(newResult).add(order);
			return new ParseItem(81, newResult);
		}
		case 194: {
			result = null;
			ObjectArrayList orders = (ObjectArrayList) ((ParseItem) stack.get(idx - 2)).value;
			Object order = ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList newResult = orders;
			(newResult).add(order);
			return new ParseItem(81, newResult);
		}
		// Each order item is resolved through ParamUtil.resolveValue with the parser's mode and
		// name before it is stored, unlike the items of cases 191 and 192, which stay as parsed.
		case 195: {
			result = null;
			Object order = ((ParseItem) stack.get(idx - 0)).value;
			order = ParamUtil.resolveValue(
					order, parser.getMode(), parser.getName());
			return new ParseItem(80, order);
		}
		case 196: {
			result = null;
			ColumnInfo column = (ColumnInfo) ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList newResult = new ObjectArrayList(10);
			(newResult).add(column);
			return new ParseItem(71, newResult);
		}
		case 197: {
			result = null;
			ObjectArrayList columns = (ObjectArrayList) ((ParseItem) stack.get(idx - 2)).value;
			ColumnInfo column = (ColumnInfo) ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList newResult = columns;
			(newResult).add(column);
			return new ParseItem(71, newResult);
		}
		// Applies the optional column clauses to the ColumnInfo from the type rule; each is null
		// when its clause is absent. The String six items below the top becomes the table name,
		// nullable maps TRUE to flag 1 and FALSE to 0, the default is the first element of its
		// one-element array, and the autoIncrement, threadSafe and sharded items only need to be
		// present, so their Boolean values are not read.
		case 198: {
			result = null;
			String type = (String) ((ParseItem) stack.get(idx - 6)).value;
			ColumnInfo column = (ColumnInfo) ((ParseItem) stack.get(idx - 5)).value;
			Boolean nullable = (Boolean) ((ParseItem) stack.get(idx - 4)).value;
			Boolean autoIncrement = (Boolean) ((ParseItem) stack.get(idx - 3)).value;
			Object[] _default = (Object[]) ((ParseItem) stack.get(idx - 2)).value;
			Boolean threadSafe = (Boolean) ((ParseItem) stack.get(idx - 1)).value;
			Boolean sharded = (Boolean) ((ParseItem) stack.get(idx - 0)).value;
			ColumnInfo newResult = column;
			column.setTableName(type);
			if (nullable != null)
				column.setFlags(nullable.booleanValue() ? 1 : 0);
			if (autoIncrement != null)
				column.setAutoIncrement(true);
			if (_default != null)
				column.setDefaultValue(_default[0]);
			if (threadSafe != null)
				column.setNullable(true);
			if (sharded != null)
				column.setSharded(true);
			return new ParseItem(57, newResult);
		}
		// Cases 199 to 205 take the type code from the type token's type field, with precision 0
		// and fraction 0 unless the form supplies them; numbers pass through intValue(), so 10.9
		// gives 10.
		case 199: {
			result = null;
			ParseItem sqltype = (ParseItem) stack.get(idx - 0);
			ColumnInfo newResult = new ColumnInfo(sqltype.type, 0, 0, null);
			return new ParseItem(58, newResult);
		}
		case 200: {
			result = null;
			ParseItem sqltype = (ParseItem) stack.get(idx - 3);
			Number precision = (Number) ((ParseItem) stack.get(idx - 1)).value;
			ColumnInfo newResult = new ColumnInfo(sqltype.type, precision.intValue(), 0,
					null);
			return new ParseItem(58, newResult);
		}
		case 201: {
			result = null;
			ParseItem sqltype = (ParseItem) stack.get(idx - 0);
			ColumnInfo newResult = new ColumnInfo(sqltype.type, 0, 0, null);
			return new ParseItem(58, newResult);
		}
		case 202: {
			result = null;
			ParseItem sqltype = (ParseItem) stack.get(idx - 3);
			Number precision = (Number) ((ParseItem) stack.get(idx - 1)).value;
			ColumnInfo newResult = new ColumnInfo(sqltype.type, precision.intValue(), 0,
					null);
			return new ParseItem(58, newResult);
		}
		case 203: {
			result = null;
			ParseItem sqltype = (ParseItem) stack.get(idx - 0);
			ColumnInfo newResult = new ColumnInfo(sqltype.type, 0, 0, null);
			return new ParseItem(58, newResult);
		}
		case 204: {
			result = null;
			ParseItem sqltype = (ParseItem) stack.get(idx - 3);
			Number precision = (Number) ((ParseItem) stack.get(idx - 1)).value;
			ColumnInfo newResult = new ColumnInfo(sqltype.type, precision.intValue(), 0,
					null);
			return new ParseItem(58, newResult);
		}
		case 205: {
			result = null;
			ParseItem sqltype = (ParseItem) stack.get(idx - 5);
			Number precision = (Number) ((ParseItem) stack.get(idx - 3)).value;
			Number fraction = (Number) ((ParseItem) stack.get(idx - 1)).value;
			ColumnInfo newResult = new ColumnInfo(sqltype.type, precision.intValue(), fraction
					.intValue(), null);
			return new ParseItem(58, newResult);
		}
		// Cases 206 to 218 ignore the token's type field and use a fixed code instead, 4, 1115, 1,
		// 1111, 91, 92 or 93 depending on the form; the sqltype items they read are not used.
		case 206: {
			result = null;
			ParseItem sqltype = (ParseItem) stack.get(idx - 0);
			ColumnInfo newResult = new ColumnInfo(4, 0, 0, null);
			return new ParseItem(58, newResult);
		}
		case 207: {
			result = null;
			ParseItem sqltype = (ParseItem) stack.get(idx - 0);
			ColumnInfo newResult = new ColumnInfo(1115, 0, 0, null);
			return new ParseItem(58, newResult);
		}
		case 208: {
			result = null;
			ParseItem sqltype = (ParseItem) stack.get(idx - 3);
			Number precision = (Number) ((ParseItem) stack.get(idx - 1)).value;
			ColumnInfo newResult = new ColumnInfo(1, precision.intValue(), 0,
					null);
			return new ParseItem(58, newResult);
		}
		case 209: {
			result = null;
			ParseItem sqltype = (ParseItem) stack.get(idx - 0);
			ColumnInfo newResult = new ColumnInfo(1115, 0, 0, null);
			return new ParseItem(58, newResult);
		}
		case 210: {
			result = null;
			ParseItem sqltype = (ParseItem) stack.get(idx - 3);
			Number precision = (Number) ((ParseItem) stack.get(idx - 1)).value;
			ColumnInfo newResult = new ColumnInfo(1, precision.intValue(), 0,
					null);
			return new ParseItem(58, newResult);
		}
		// Cases 211 and 212 pass a string as the fourth ColumnInfo argument, as do the format
		// forms 214, 216 and 218; every other type form here passes null there.
		case 211: {
			result = null;
			String mask = (String) ((ParseItem) stack.get(idx - 1)).value;
			ColumnInfo newResult = new ColumnInfo(1111, 0, 0, mask);
			return new ParseItem(58, newResult);
		}
		case 212: {
			result = null;
			String format = (String) ((ParseItem) stack.get(idx - 3)).value;
			Number precision = (Number) ((ParseItem) stack.get(idx - 1)).value;
			ColumnInfo newResult = new ColumnInfo(1111, precision
					.intValue(), 0, format);
			return new ParseItem(58, newResult);
		}
		case 213: {
			result = null;
			ParseItem sqltype = (ParseItem) stack.get(idx - 0);
			ColumnInfo newResult = new ColumnInfo(91, 0, 0, null);
			return new ParseItem(58, newResult);
		}
		case 214: {
			result = null;
			ParseItem sqltype = (ParseItem) stack.get(idx - 3);
			String format = (String) ((ParseItem) stack.get(idx - 1)).value;
			ColumnInfo newResult = new ColumnInfo(91, 0, 0, format);
			return new ParseItem(58, newResult);
		}
		case 215: {
			result = null;
			ParseItem sqltype = (ParseItem) stack.get(idx - 0);
			ColumnInfo newResult = new ColumnInfo(92, 0, 0, null);
			return new ParseItem(58, newResult);
		}
		case 216: {
			result = null;
			ParseItem sqltype = (ParseItem) stack.get(idx - 3);
			String format = (String) ((ParseItem) stack.get(idx - 1)).value;
			ColumnInfo newResult = new ColumnInfo(92, 0, 0, format);
			return new ParseItem(58, newResult);
		}
		case 217: {
			result = null;
			ParseItem sqltype = (ParseItem) stack.get(idx - 0);
			ColumnInfo newResult = new ColumnInfo(93, 0, 0, null);
			return new ParseItem(58, newResult);
		}
		case 218: {
			result = null;
			ParseItem sqltype = (ParseItem) stack.get(idx - 3);
			String format = (String) ((ParseItem) stack.get(idx - 1)).value;
			ColumnInfo newResult = new ColumnInfo(93, 0, 0, format);
			return new ParseItem(58, newResult);
		}
		// Cases 219 to 235 follow one pattern for optional clauses: the empty form gives null
		// under the clause's tag and the filled form gives the parsed part. Conditions in 220 and
		// 229 go through checkBoolean, so a non-boolean condition fails while parsing.
		case 219: {
			return new ParseItem(50, (Object) null);
		}
		case 220: {
			result = null;
			Object newResult = ((ParseItem) stack.get(idx - 0)).value;
			newResult = checkBoolean(
					       newResult, parser.getMode(), parser.getName());
			return new ParseItem(50, newResult);
		}
		case 221: {
			return new ParseItem(47, (ObjectArrayList) null);
		}
		case 222: {
			result = null;
			ObjectArrayList updates = (ObjectArrayList) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(47, updates);
		}
		case 223: {
			return new ParseItem(45, (ObjectArrayList) null);
		}
		case 224: {
			result = null;
			ObjectArrayList sets = (ObjectArrayList) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(45, sets);
		}
		case 225: {
			return new ParseItem(52, (Boolean) null);
		}
		// Cases 225 to 227 give three states under one tag: null when absent, TRUE or FALSE for
		// the two keywords.
		case 226: {
			result = null;
			Boolean newResult;
			{
				newResult = Boolean.TRUE;
			}
			return new ParseItem(52, newResult);
		}
		case 227: {
			result = null;
			Boolean newResult;
			{
				newResult = Boolean.FALSE;
			}
			return new ParseItem(52, newResult);
		}
		case 228: {
			return new ParseItem(51, (Object) null);
		}
		case 229: {
			result = null;
			Object secondPart = ((ParseItem) stack.get(idx - 0)).value;
			secondPart = checkBoolean(
					  secondPart, parser.getMode(), parser.getName());
			return new ParseItem(51, secondPart);
		}
		case 230: {
			return new ParseItem(48, (Object[]) null);
		}
		// Reads the offset three items below the top and the count on top and keeps both as parsed
		// objects in a two-element array, offset first.
		case 231: {
			result = null;
			Object offset = ((ParseItem) stack.get(idx - 3)).value;
			Object count = ((ParseItem) stack.get(idx - 0)).value;
			Object[] newResult = new Object[] { offset, count };
			return new ParseItem(48, newResult);
		}
		case 232: {
			return new ParseItem(46, (ObjectArrayList) null);
		}
		case 233: {
			result = null;
			ObjectArrayList columns = (ObjectArrayList) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(46, columns);
		}
		case 234: {
			return new ParseItem(53, (Boolean) null);
		}
		case 235: {
			result = null;
			Boolean newResult;
			{
				newResult = Boolean.TRUE;
			}
			return new ParseItem(53, newResult);
		}
		case 236: {
			result = null;
			Object expr = ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList newResult = new ObjectArrayList(10);
			(newResult).add(expr);
			return new ParseItem(83, newResult);
		}
		case 237: {
			result = null;
			ObjectArrayList keys = (ObjectArrayList) ((ParseItem) stack.get(idx - 2)).value;
			Object token = ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList newResult = keys;
			(newResult).add(token);
			return new ParseItem(83, newResult);
		}
		// Tag 82 carries the bare value in cases 238 and 239 but a one-element array in 240, so
		// the wrapping marks which form was used.
		case 238: {
			result = null;
			Object timeout = ((ParseItem) stack.get(idx - 0)).value;
			Object newResult = timeout;
			return new ParseItem(82, newResult);
		}
		case 239: {
			result = null;
			Object timeout = ((ParseItem) stack.get(idx - 1)).value;
			Object newResult = timeout;
			return new ParseItem(82, newResult);
		}
		case 240: {
			result = null;
			Object timeout = ((ParseItem) stack.get(idx - 1)).value;
			Object[] newResult = new Object[] { timeout };
			return new ParseItem(82, newResult);
		}
		// Cases 241 to 251 each re-tag the top item itself as 41, keeping its type and value
		// together.
		case 241: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(41, newResult);
		}
		case 242: {
			result = null;
			ParseItem ri = (ParseItem) stack.get(idx - 0);
			return new ParseItem(41, ri);
		}
		case 243: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(41, newResult);
		}
		case 244: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(41, newResult);
		}
		case 245: {
			result = null;
			ParseItem newResult = (ParseItem) stack.get(idx - 0);
			return new ParseItem(41, newResult);
		}
		case 246: {
			result = null;
			ParseItem ri = (ParseItem) stack.get(idx - 0);
			return new ParseItem(41, ri);
		}
		case 247: {
			result = null;
			ParseItem ri = (ParseItem) stack.get(idx - 0);
			return new ParseItem(41, ri);
		}
		case 248: {
			result = null;
			ParseItem ri = (ParseItem) stack.get(idx - 0);
			return new ParseItem(41, ri);
		}
		case 249: {
			result = null;
			ParseItem ri = (ParseItem) stack.get(idx - 0);
			return new ParseItem(41, ri);
		}
		case 250: {
			result = null;
			ParseItem ri = (ParseItem) stack.get(idx - 0);
			return new ParseItem(41, ri);
		}
		case 251: {
			result = null;
			ParseItem ri = (ParseItem) stack.get(idx - 0);
			return new ParseItem(41, ri);
		}
		// Cases 252 to 290 all produce operands and conditions under the shared tag 84.
		case 252: {
			result = null;
			Number n = (Number) ((ParseItem) stack.get(idx - 0)).value;
			Number newResult = n;
			return new ParseItem(84, newResult);
		}
		case 253: {
			result = null;
			String s = (String) ((ParseItem) stack.get(idx - 0)).value;
			String newResult = s;
			return new ParseItem(84, newResult);
		}
		// A string becomes a Wrapper named by it here, while case 253 keeps a string as a plain
		// String value.
		case 254: {
			result = null;
			String s = (String) ((ParseItem) stack.get(idx - 0)).value;
			Wrapper newResult = new Wrapper(s);
			return new ParseItem(84, newResult);
		}
		case 255: {
			result = null;
			Object value = ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(84, value);
		}
		// A null operand tagged 84; toExpression would turn it into a "null" Wrapper if an alias
		// were applied to it.
		case 256: {
			return new ParseItem(84, (Object) null);
		}
		case 257: {
			result = null;
			Object token = ((ParseItem) stack.get(idx - 0)).value;
			Object newResult = token;
			return new ParseItem(84, newResult);
		}
		case 258: {
			result = null;
			ColumnRef cr = (ColumnRef) ((ParseItem) stack.get(idx - 0)).value;
			ColumnRef newResult = cr;
			return new ParseItem(84, newResult);
		}
		// A list of one element yields that element, and any other size, empty included, the whole
		// list as an Object[]. Example: [x] gives x, [x, y] gives {x, y}.
		case 259: {
			result = null;
			ObjectArrayList fn = (ObjectArrayList) ((ParseItem) stack.get(idx - 1)).value;
			Object newResult;
			if (fn.elements() == 1)
				newResult = fn.get(0);
			else
				newResult = fn.toArray();
			return new ParseItem(84, newResult);
		}
		case 260: {
			result = null;
			SubqueryResult subquery = (SubqueryResult) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(84, subquery);
		}
		// Builds a FunctionExpr with code -2 whose arguments are the list's elements in order.
		case 261: {
			result = null;
			ObjectArrayList list = (ObjectArrayList) ((ParseItem) stack.get(idx - 0)).value;
			FunctionExpr newResult = new FunctionExpr(-2,
					list.toArray());
			return new ParseItem(84, newResult);
		}
		// Cases 262 to 273 build binary operations through makeBinary with a fixed operator code,
		// except 270 and 271, which take the code from the type field of the item between the
		// operands.
		case 262: {
			result = null;
			Object newResult = makeBinary(18,
					((ParseItem) stack.get(idx - 2)).value, ((ParseItem) stack.get(idx - 0)).value);
			return new ParseItem(84, newResult);
		}
		case 263: {
			result = null;
			Object newResult = makeBinary(22,
					((ParseItem) stack.get(idx - 2)).value, ((ParseItem) stack.get(idx - 0)).value);
			return new ParseItem(84, newResult);
		}
		case 264: {
			result = null;
			Object newResult = makeBinary(23,
					((ParseItem) stack.get(idx - 2)).value, ((ParseItem) stack.get(idx - 0)).value);
			return new ParseItem(84, newResult);
		}
		case 265: {
			result = null;
			Object newResult = makeBinary(19,
					((ParseItem) stack.get(idx - 2)).value, ((ParseItem) stack.get(idx - 0)).value);
			return new ParseItem(84, newResult);
		}
		case 266: {
			result = null;
			Object newResult = makeBinary(16,
					((ParseItem) stack.get(idx - 2)).value, ((ParseItem) stack.get(idx - 0)).value);
			return new ParseItem(84, newResult);
		}
		case 267: {
			result = null;
			Object newResult = makeBinary(20,
					((ParseItem) stack.get(idx - 2)).value, ((ParseItem) stack.get(idx - 0)).value);
			return new ParseItem(84, newResult);
		}
		case 268: {
			result = null;
			Object newResult = makeBinary(21,
					((ParseItem) stack.get(idx - 2)).value, ((ParseItem) stack.get(idx - 0)).value);
			return new ParseItem(84, newResult);
		}
		case 269: {
			result = null;
			Object newResult = makeBinary(26,
					((ParseItem) stack.get(idx - 2)).value, ((ParseItem) stack.get(idx - 0)).value);
			return new ParseItem(84, newResult);
		}
		case 270: {
			result = null;
			Object op0 = ((ParseItem) stack.get(idx - 2)).value;
			ParseItem op = (ParseItem) stack.get(idx - 1);
			Object op1 = ((ParseItem) stack.get(idx - 0)).value;
			Object newResult = makeBinary(op.type, op0, op1);
			return new ParseItem(84, newResult);
		}
		case 271: {
			result = null;
			Object op0 = ((ParseItem) stack.get(idx - 2)).value;
			ParseItem op = (ParseItem) stack.get(idx - 1);
			Object op1 = ((ParseItem) stack.get(idx - 0)).value;
			Object newResult = makeBinary(op.type, op0, op1);
			return new ParseItem(84, newResult);
		}
		case 272: {
			result = null;
			Object newResult = makeBinary(59,
					((ParseItem) stack.get(idx - 2)).value, ((ParseItem) stack.get(idx - 0)).value);
			return new ParseItem(84, newResult);
		}
		case 273: {
			result = null;
			Object newResult = makeBinary(60,
					((ParseItem) stack.get(idx - 2)).value, ((ParseItem) stack.get(idx - 0)).value);
			return new ParseItem(84, newResult);
		}
		// Cases 274, 275 and 277 build unary operations with codes 61, 68 and 25 on the top item;
		// case 276 passes its operand through unchanged.
		case 274: {
			result = null;
			Object rightPart = ((ParseItem) stack.get(idx - 0)).value;
			Object newResult = ParamUtil.makeUnary(61,
					rightPart);
			return new ParseItem(84, newResult);
		}
		case 275: {
			result = null;
			Object rightPart = ((ParseItem) stack.get(idx - 0)).value;
			Object newResult = ParamUtil.makeUnary(68,
					rightPart);
			return new ParseItem(84, newResult);
		}
		case 276: {
			result = null;
			Object value = ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(84, value);
		}
		case 277: {
			result = null;
			Object zero = ((ParseItem) stack.get(idx - 0)).value;
			Object newResult = ParamUtil.makeUnary(25,
					zero);
			return new ParseItem(84, newResult);
		}
		// Picks operator 150 when the optional item one below the top is absent and 151 when it is
		// present, applied to the operand two items below; the top item is not read.
		case 278: {
			result = null;
			Object left = ((ParseItem) stack.get(idx - 2)).value;
			Boolean nullable = (Boolean) ((ParseItem) stack.get(idx - 1)).value;
			Object newResult = ParamUtil.makeUnary(nullable == null
					? 150
					: 151, left);
			return new ParseItem(84, newResult);
		}
		case 279: {
			result = null;
			Object left = ((ParseItem) stack.get(idx - 2)).value;
			Boolean notIn = (Boolean) ((ParseItem) stack.get(idx - 1)).value;
			Object list = ((ParseItem) stack.get(idx - 0)).value;
			// left must reduce to a single value: a one-element array is unwrapped to its element
			// and accepted, while a longer array throws. The list side is unwrapped too, so a
			// one-item list reaches ComparisonExpr.create as the bare item. Example: left {a}
			// passes as a, left {a, b} raises the IN syntax error.
			left = unwrapSingle(left);
			if (left instanceof Object[])
				throw SQLState.SQLException(
						"Syntax Error on IN expression."
						,270336);
			else{
				ComparisonExpr newResult = ComparisonExpr
						.create(left, notIn, unwrapSingle(list));
			return new ParseItem(84, (Object) newResult);}
		}
		case 280: {
			result = null;
			Object left = ((ParseItem) stack.get(idx - 3)).value;
			Boolean notIn = (Boolean) ((ParseItem) stack.get(idx - 2)).value;
			// Applies the same single-value check to left, then returns only a Boolean, FALSE when
			// the negation item is absent and TRUE when present; left itself and the two top items
			// are not kept.
			if (unwrapSingle(left) instanceof Object[])
				throw SQLState.SQLException(
						"Syntax Error on IN expression."
						,270336);
			else {
				Boolean newResult = notIn == null ? Boolean.FALSE : Boolean.TRUE;
				return new ParseItem(84, newResult);
			}
		}
		// Case 281 wraps the subquery in a comparison of kind 39; cases 282 and 283 instead set
		// the subquery's opType to 136 or 137 and return that same object, so the change is made
		// on it rather than on a copy.
		case 281: {
			result = null;
			Boolean notIn = (Boolean) ((ParseItem) stack.get(idx - 1)).value;
			SubqueryResult subquery = (SubqueryResult) ((ParseItem) stack.get(idx - 0)).value;
			ComparisonExpr newResult = new ComparisonExpr(39,
					notIn, subquery);
			return new ParseItem(84, newResult);
		}
		case 282: {
			result = null;
			SubqueryResult subquery = (SubqueryResult) ((ParseItem) stack.get(idx - 0)).value;
			subquery.opType = 136;
			return new ParseItem(84, subquery);
		}
		case 283: {
			result = null;
			SubqueryResult subquery = (SubqueryResult) ((ParseItem) stack.get(idx - 0)).value;
			subquery.opType = 137;
			return new ParseItem(84, subquery);
		}
		// Cases 284 and 286 default the escape character to a backslash; 285 and 287 accept an
		// explicit escape only when it was parsed as a Character and throw otherwise. 284 and 285
		// call createLike, while 286 and 287 call the four-argument create with the operands in
		// the same order.
		case 284: {
			result = null;
			Object left = ((ParseItem) stack.get(idx - 2)).value;
			Boolean notLike = (Boolean) ((ParseItem) stack.get(idx - 1)).value;
			Object right = ((ParseItem) stack.get(idx - 0)).value;
			ComparisonExpr newResult = ComparisonExpr.createLike(left,
					right, new Character('\\'), notLike);
			return new ParseItem(84, newResult);
		}
		case 285: {
			result = null;
			Object left = ((ParseItem) stack.get(idx - 3)).value;
			Boolean notLike = (Boolean) ((ParseItem) stack.get(idx - 2)).value;
			Object right = ((ParseItem) stack.get(idx - 1)).value;
			Object _escape = ((ParseItem) stack.get(idx - 0)).value;
			if (_escape instanceof Character){
				ComparisonExpr newResult = ComparisonExpr.createLike(left,
						right, (Character) _escape, notLike);
				return new ParseItem(84, newResult);
			} else {
				throw SQLState.SQLException(
						"Syntax Error: {escape 'escape-character'} should be used in SQL LIKE clause"
						,270336);
			}
		}
		case 286: {
			result = null;
			Object left = ((ParseItem) stack.get(idx - 2)).value;
			Boolean notLike = (Boolean) ((ParseItem) stack.get(idx - 1)).value;
			Object right = ((ParseItem) stack.get(idx - 0)).value;
			ComparisonExpr newResult = ComparisonExpr.create(left, right,
					new Character('\\'), notLike);
			return new ParseItem(84, newResult);
		}
		case 287: {
			result = null;
			Object left = ((ParseItem) stack.get(idx - 3)).value;
			Boolean notLike = (Boolean) ((ParseItem) stack.get(idx - 2)).value;
			Object right = ((ParseItem) stack.get(idx - 1)).value;
			Object _escape = ((ParseItem) stack.get(idx - 0)).value;
			if (_escape instanceof Character){
				ComparisonExpr newResult = ComparisonExpr.create(left, right,
						(Character) _escape, notLike);
				return new ParseItem(84, newResult);
			} else {
				throw SQLState.SQLException(
						"Syntax Error: {escape 'escape-character'} should be used in SQL ILIKE clause"
						,270336);
			}
		}
		case 288: {
			result = null;
			Object condition = ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(84, condition);
		}
		// Both build a range test through the five-argument ComparisonExpr.create; 289 reads the
		// negation seven items below the top and passes TRUE last, 290 reads it three below and
		// passes null last.
		case 289: {
			result = null;
			Boolean _not = (Boolean) ((ParseItem) stack.get(idx - 7)).value;
			Object left = ((ParseItem) stack.get(idx - 5)).value;
			Object lowerBound = ((ParseItem) stack.get(idx - 3)).value;
			Object upperBound = ((ParseItem) stack.get(idx - 1)).value;
			Object newResult = ComparisonExpr.create(left, _not,
					lowerBound, upperBound, Boolean.TRUE);
			return new ParseItem(84, newResult);
		}
		case 290: {
			result = null;
			Object left = ((ParseItem) stack.get(idx - 4)).value;
			Boolean _not = (Boolean) ((ParseItem) stack.get(idx - 3)).value;
			Object lowerBound = ((ParseItem) stack.get(idx - 2)).value;
			Object upperBound = ((ParseItem) stack.get(idx - 0)).value;
			Object newResult = ComparisonExpr.create(left, _not,
					lowerBound, upperBound, null);
			return new ParseItem(84, newResult);
		}
		// Cases 291 to 295 call makeFunction with the name alone when there are no arguments, or
		// with the argument list as an array; in 294 and 295 the name is the value of a ParseItem
		// nested in the stack item.
		case 291: {
			result = null;
			String function = (String) ((ParseItem) stack.get(idx - 2)).value;
			Object newResult = ParamUtil.makeFunction(function);
			return new ParseItem(88, newResult);
		}
		case 292: {
			result = null;
			String fcn = (String) ((ParseItem) stack.get(idx - 3)).value;
			ObjectArrayList params = (ObjectArrayList) ((ParseItem) stack.get(idx - 1)).value;
			Object newResult = ParamUtil.makeFunction(fcn,
					params.toArray());
			return new ParseItem(88, newResult);
		}
		case 293: {
			result = null;
			String fcn = (String) ((ParseItem) stack.get(idx - 3)).value;
			// COUNT(*) only
			if (fcn.equalsIgnoreCase("COUNT")) {
				// The star is passed as a single null argument, new Object[1], so the function
				// still receives one parameter.
				Object newResult = ParamUtil.makeFunction(fcn, new Object[1]);
				return new ParseItem(88, newResult);
			} else {
				throw SQLState.SQLException(
						"Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter."
						,270336);
			}
		}
		case 294: {
			result = null;
			ParseItem fcn = (ParseItem) ((ParseItem) stack.get(idx - 2)).value;
			Object newResult = ParamUtil.makeFunction((String) fcn.value);
			return new ParseItem(88, newResult);
		}
		case 295: {
			result = null;
			ParseItem fcn = (ParseItem) ((ParseItem) stack.get(idx - 3)).value;
			ObjectArrayList params = (ObjectArrayList) ((ParseItem) stack.get(idx - 1)).value;
			Object newResult = ParamUtil.makeFunction((String) fcn.value,
					params.toArray());
			return new ParseItem(88, newResult);
		}
		// Cases 296 to 298 pass their parts, read at the offsets shown, straight to the matching
		// FunctionExpr.create overload in stack order.
		case 296: {
			result = null;
			String inputstr = (String) ((ParseItem) stack.get(idx - 6)).value;
			Object start = ((ParseItem) stack.get(idx - 4)).value;
			Object count = ((ParseItem) stack.get(idx - 2)).value;
			String hint = (String) ((ParseItem) stack.get(idx - 1)).value;
			FunctionExpr newResult = FunctionExpr.create(inputstr, start,
					count, hint);
			return new ParseItem(88, newResult);
		}
		case 297: {
			result = null;
			String fcn = (String) ((ParseItem) stack.get(idx - 7)).value;
			Object expression = ((ParseItem) stack.get(idx - 5)).value;
			Object indexOf = ((ParseItem) stack.get(idx - 3)).value;
			Object format = ((ParseItem) stack.get(idx - 1)).value;
			FunctionExpr newResult = FunctionExpr.create(fcn, expression,
					indexOf, format);
			return new ParseItem(88, newResult);
		}
		case 298: {
			result = null;
			String fcn = (String) ((ParseItem) stack.get(idx - 5)).value;
			Object left = ((ParseItem) stack.get(idx - 3)).value;
			Object right = ((ParseItem) stack.get(idx - 1)).value;
			FunctionExpr newResult = FunctionExpr.create(fcn, left, right);
			return new ParseItem(88, newResult);
		}
		// Cases 299 to 301 use the same four-argument create, filling the two trailing ints with 0
		// where the form omits them: 299 passes 0 and 0, 300 the index and 0, 301 start and limit,
		// each through intValue().
		case 299: {
			result = null;
			Object sourceStr = ((ParseItem) stack.get(idx - 3)).value;
			String target = (String) ((ParseItem) stack.get(idx - 1)).value;
			FunctionExpr newResult = FunctionExpr.create(sourceStr, target, 0, 0);
			return new ParseItem(88, newResult);
		}
		case 300: {
			result = null;
			Object sourceStr = ((ParseItem) stack.get(idx - 6)).value;
			String target = (String) ((ParseItem) stack.get(idx - 4)).value;
			Number index = (Number) ((ParseItem) stack.get(idx - 2)).value;
			FunctionExpr newResult = FunctionExpr.create(sourceStr, target, index.intValue(), 0);
			return new ParseItem(88, newResult);
		}
		case 301: {
			result = null;
			Object mainstr = ((ParseItem) stack.get(idx - 8)).value;
			String tostr = (String) ((ParseItem) stack.get(idx - 6)).value;
			Number start = (Number) ((ParseItem) stack.get(idx - 4)).value;
			Number limit = (Number) ((ParseItem) stack.get(idx - 2)).value;
			FunctionExpr newResult = FunctionExpr.create(mainstr, tostr,
					start.intValue(), limit.intValue());
			return new ParseItem(88, newResult);
		}
		// Cases 302 to 305 default the second argument to a single space and the third to "BOTH"
		// when the form leaves them out; in all four the origin expression is one item below the
		// top.
		case 302: {
			result = null;
			Object origin = ((ParseItem) stack.get(idx - 1)).value;
			FunctionExpr newResult = FunctionExpr.create(origin, " ", "BOTH");
			return new ParseItem(88, newResult);
		}
		case 303: {
			result = null;
			String needle = (String) ((ParseItem) stack.get(idx - 3)).value;
			Object origin = ((ParseItem) stack.get(idx - 1)).value;
			FunctionExpr newResult = FunctionExpr.create(origin, needle, "BOTH");
			return new ParseItem(88, newResult);
		}
		case 304: {
			result = null;
			String dir = (String) ((ParseItem) stack.get(idx - 3)).value;
			Object origin = ((ParseItem) stack.get(idx - 1)).value;
			FunctionExpr newResult = FunctionExpr.create(origin, " ", dir);
			return new ParseItem(88, newResult);
		}
		case 305: {
			result = null;
			String dir = (String) ((ParseItem) stack.get(idx - 4)).value;
			String needle = (String) ((ParseItem) stack.get(idx - 3)).value;
			Object origin = ((ParseItem) stack.get(idx - 1)).value;
			FunctionExpr newResult = FunctionExpr.create(origin, needle, dir);
			return new ParseItem(88, newResult);
		}
		// Packs all parts into one argument: an Object[] holding the column array, the order array
		// or null, and the delimiter, which may be null; distinct only matters as being non-null.
		case 306: {
			result = null;
			Boolean distinct = (Boolean) ((ParseItem) stack.get(idx - 4)).value;
			ObjectArrayList columns = (ObjectArrayList) ((ParseItem) stack.get(idx - 3)).value;
			ObjectArrayList orders = (ObjectArrayList) ((ParseItem) stack.get(idx - 2)).value;
			String delim = (String) ((ParseItem) stack.get(idx - 1)).value;
			AggregateFunction newResult = AggregateFunction.forName(
					"GROUP_CONCAT", distinct != null, new Object[] { new Object[] {
							columns.toArray(),
							orders == null ? null : orders.toArray(),
							delim } });
			return new ParseItem(88, newResult);
		}
		case 307: {
			result = null;
			String fcn = (String) ((ParseItem) stack.get(idx - 4)).value;
			Object param = ((ParseItem) stack.get(idx - 1)).value;
			// The second argument is true only for COUNT, SUM and AVG, in any case. A null result
			// from AggregateFunction.forName is reported as a misuse of DISTINCT.
			AggregateFunction newResult = AggregateFunction.forName(
					fcn,
					fcn.equalsIgnoreCase("COUNT")
							|| fcn.equalsIgnoreCase("SUM")
							|| fcn.equalsIgnoreCase("AVG"),
					new Object[] { param });
			if (newResult != null)
				return new ParseItem(88, newResult);
			else
				throw SQLState
						.SQLException(
								"Syntax Error: DISTINCT is only for aggregate function."
						,270336);
		}
		case 308: {
			return new ParseItem(89, (String) null);
		}
		// Accepts the keyword item one below the top only when it reads SEPARATOR in any letter
		// case; case 308 gives null when the clause is absent.
		case 309: {
			result = null;
			String delimiter = (String) ((ParseItem) stack.get(idx - 1)).value;
			String delim = (String) ((ParseItem) stack.get(idx - 0)).value;
			if (delimiter.equalsIgnoreCase("SEPARATOR"))
				return new ParseItem(89, delim);
			else
				throw SQLState.SQLException(
						"Syntax Error: you should use SEPARATOR for GROUP_CONCAT."
				,270336);
		}
		// Cases 310 and 311 collect order items in input order, 311 appending in place to the list
		// two items below the top.
		case 310: {
			result = null;
			Object order = ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList newResult = new ObjectArrayList(10);
			(newResult).add(order);
			return new ParseItem(105, newResult);
		}
		case 311: {
			result = null;
			ObjectArrayList expressions = (ObjectArrayList) ((ParseItem) stack.get(idx - 2)).value;
			Object order = ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList newResult = expressions;
			(newResult).add(order);
			return new ParseItem(105, newResult);
		}
		case 312: {
			result = null;
			Number n = (Number) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(79, n);
		}
		case 313: {
			result = null;
			Number n = (Number) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(79, n);
		}
		// Passes the items two and one below the top to the two-argument FunctionExpr.create.
		case 314: {
			result = null;
			String dir = (String) ((ParseItem) stack.get(idx - 2)).value;
			Object works = ((ParseItem) stack.get(idx - 1)).value;
			Object newResult = FunctionExpr.create(dir, works);
			return new ParseItem(85, newResult);
		}
		case 315: {
			result = null;
			Object d = ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(86, d);
		}
		case 316: {
			result = null;
			ColumnRef ref = (ColumnRef) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(86, ref);
		}
		// Cases 317 and 318 call makeFunction with the name three items below the top and a
		// one-element argument array, a String in 317 and a ColumnRef in 318.
		case 317: {
			result = null;
			String d = (String) ((ParseItem) stack.get(idx - 3)).value;
			String z = (String) ((ParseItem) stack.get(idx - 1)).value;
			Object newResult = ParamUtil.makeFunction(d,
					new Object[] { z });
			return new ParseItem(86, newResult);
		}
		case 318: {
			result = null;
			String d = (String) ((ParseItem) stack.get(idx - 3)).value;
			ColumnRef colname = (ColumnRef) ((ParseItem) stack.get(idx - 1)).value;
			Object newResult = ParamUtil.makeFunction(d,
					new Object[] { colname });
			return new ParseItem(86, newResult);
		}
		case 319: {
			result = null;
			Object z = ((ParseItem) stack.get(idx - 1)).value;
			return new ParseItem(86, z);
		}
		case 320: {
			result = null;
			String z = (String) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(87, z);
		}
		// Uses operator code 22, the same code case 263 passes, with a String right operand.
		case 321: {
			result = null;
			Object newResult = makeBinary(22,
					((ParseItem) stack.get(idx - 2)).value, (String) ((ParseItem) stack.get(idx - 0)).value);
			return new ParseItem(87, newResult);
		}
		// Case 322 starts the list with a single null entry and 323 with the value on top; case
		// 324 appends two bounds per step, so after the first entry values come in pairs. Example:
		// a first value followed by two bound pairs gives five entries.
		case 322: {
			result = null;
			ObjectArrayList newResult = new ObjectArrayList(10);
			newResult.add(null);
			return new ParseItem(109, newResult);
		}
		case 323: {
			result = null;
			Object oldResult = ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList newResult = new ObjectArrayList(10);
			(newResult).add(oldResult);
			return new ParseItem(109, newResult);
		}
		case 324: {
			result = null;
			ObjectArrayList conditions = (ObjectArrayList) ((ParseItem) stack.get(idx - 4)).value;
			Object leftBound = ((ParseItem) stack.get(idx - 2)).value;
			Object rightBound = ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList newResult = conditions;
			(newResult).add(leftBound);
			(newResult).add(rightBound);
			return new ParseItem(109, newResult);
		}
		case 325: {
			result = null;
			ObjectArrayList conditions = (ObjectArrayList) ((ParseItem) stack.get(idx - 1)).value;
			return new ParseItem(108, conditions);
		}
		// Appends the item one below the top to the list three below it, in place.
		case 326: {
			result = null;
			ObjectArrayList conditions = (ObjectArrayList) ((ParseItem) stack.get(idx - 3)).value;
			Object token = ((ParseItem) stack.get(idx - 1)).value;
			ObjectArrayList newResult = conditions;
			(newResult).add(token);
			return new ParseItem(108, newResult);
		}
		// IndexDefinition2 receives its parts in reverse of stack order: the ConnectionInfo on top
		// first, then the index name, the column names and the flag four items below.
		case 327: {
			result = null;
			Boolean ifNotExists = (Boolean) ((ParseItem) stack.get(idx - 4)).value;
			ObjectArrayList columnNames = (ObjectArrayList) ((ParseItem) stack.get(idx - 3)).value;
			String indexName = (String) ((ParseItem) stack.get(idx - 2)).value;
			ConnectionInfo into = (ConnectionInfo) ((ParseItem) stack.get(idx - 0)).value;
			IndexDefinition2 newResult = new IndexDefinition2(into, indexName, columnNames,
					ifNotExists);
			return new ParseItem(21, newResult);
		}
		// Cases 328 and 329 give null when the optional list is absent, else the list itself.
		case 328: {
			return new ParseItem(91, (ObjectArrayList) null);
		}
		case 329: {
			result = null;
			ObjectArrayList exceptColumns = (ObjectArrayList) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(91, exceptColumns);
		}
		case 330: {
			result = null;
			String origin = (String) ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList newResult = new ObjectArrayList(10);
			(newResult).add(origin);
			return new ParseItem(90, newResult);
		}
		case 331: {
			result = null;
			ObjectArrayList args = (ObjectArrayList) ((ParseItem) stack.get(idx - 2)).value;
			String name = (String) ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList newResult = args;
			(newResult).add(name);
			return new ParseItem(90, newResult);
		}
		// Entries of tag 90 lists vary in type: Strings from cases 330 and 331, and two-element
		// {dir, limitStart} arrays from 332 and 333.
		case 332: {
			result = null;
			String dir = (String) ((ParseItem) stack.get(idx - 3)).value;
			Number limitStart = (Number) ((ParseItem) stack.get(idx - 1)).value;
			ObjectArrayList newResult = new ObjectArrayList(10);
			(newResult).add(new Object[] { dir, limitStart });
			return new ParseItem(90, newResult);
		}
		case 333: {
			result = null;
			ObjectArrayList list = (ObjectArrayList) ((ParseItem) stack.get(idx - 5)).value;
			String dir = (String) ((ParseItem) stack.get(idx - 3)).value;
			Number limitStart = (Number) ((ParseItem) stack.get(idx - 1)).value;
			ObjectArrayList newResult = list;
			(newResult).add(new Object[] { dir,
					limitStart });
			return new ParseItem(90, newResult);
		}
		// Builds a ValuesOp from the ConnectionInfo on top and the list two items below, passing
		// the connection first.
		case 334: {
			result = null;
			ObjectArrayList files = (ObjectArrayList) ((ParseItem) stack.get(idx - 2)).value;
			ConnectionInfo api = (ConnectionInfo) ((ParseItem) stack.get(idx - 0)).value;
			ValuesOp newResult = new ValuesOp(api, files);
			return new ParseItem(22, newResult);
		}
		case 335: {
			return new ParseItem(92, (ObjectArrayList) null);
		}
		case 336: {
			result = null;
			ObjectArrayList tables = (ObjectArrayList) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(92, tables);
		}
		case 337: {
			result = null;
			String tableName = (String) ((ParseItem) stack.get(idx - 0)).value;
			String newResult = tableName;
			return new ParseItem(61, newResult);
		}
		// Cases 337 and 338 give a table name, 338 joining its two parts with a dot, so "d" and
		// "t" become "d.t".
		case 338: {
			result = null;
			String db = (String) ((ParseItem) stack.get(idx - 2)).value;
			String tableName = (String) ((ParseItem) stack.get(idx - 0)).value;
			String fullName = db + "." + tableName;
			String newResult = fullName;
			return new ParseItem(61, newResult);
		}
		case 339: {
			result = null;
			String tableName = (String) ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList newResult = new ObjectArrayList(10);
			(newResult).add(tableName);
			return new ParseItem(69, newResult);
		}
		case 340: {
			result = null;
			ObjectArrayList tableNames = (ObjectArrayList) ((ParseItem) stack.get(idx - 2)).value;
			String remove = (String) ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList newResult = tableNames;
			(newResult).add(remove);
			return new ParseItem(69, newResult);
		}
		// Cases 341 to 344 give null when the optional part is absent; 342 passes the specifier
		// string and 344 passes TRUE.
		case 341: {
			return new ParseItem(97, (String) null);
		}
		case 342: {
			result = null;
			String specifier = (String) ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(97, specifier);
		}
		case 343: {
			return new ParseItem(94, (Boolean) null);
		}
		case 344: {
			result = null;
			return new ParseItem(94, Boolean.TRUE);
		}
		// Builds a NamedRequest from the location, table name, flag, unique item and definitions
		// read at the offsets shown; the unique item is passed on as a plain Object.
		case 345: {
			result = null;
			Object unique = ((ParseItem) stack.get(idx - 9)).value;
			Boolean notExists = (Boolean) ((ParseItem) stack.get(idx - 7)).value;
			ObjectArrayList keys = (ObjectArrayList) ((ParseItem) stack.get(idx - 6)).value;
			String tableName = (String) ((ParseItem) stack.get(idx - 5)).value;
			ConnectionInfo location = (ConnectionInfo) ((ParseItem) stack.get(idx - 3)).value;
			ObjectArrayList defs = (ObjectArrayList) ((ParseItem) stack.get(idx - 1)).value;
			// Each index name needs exactly one definition; a mismatch throws with code 139264 and
			// reports how many of the shorter side are missing. Example: three names and one
			// definition report 2 missing index expressions.
			if (keys.elements() != defs.elements()) {
				if (keys.elements() > defs.elements())
					throw SQLState
							.SQLException(
									"Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "
											+ (keys.elements() - defs.elements())
											+ " index expression."
											,139264
											);
				else if (keys.elements() < defs.elements())
					throw SQLState
							.SQLException(
									"Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "
											+ (defs.elements() - keys.elements()) + " indexName."
											,139264
											);
			}
			// After the check both lists have the same size, so keys.get(i) is valid for every
			// slot of the array sized by defs.
			IndexDefinition idefs[] = new IndexDefinition[defs.elements()];
			defs.copyTo(idefs);
			for (int i = 0; i < idefs.length; i++) {
				Object key = keys.get(i);
				// A key given as an array carries the name at index 0 and a key length at index 1;
				// a plain key gets keyLength 0. Example: {name, 10} sets keyLength 10.
				if (key instanceof Object[]) {
					idefs[i].setName(((Object[]) key)[0]);
					idefs[i].keyLength = ((Number) ((Object[]) key)[1]).intValue();
				} else {
					idefs[i].setName(key);
					idefs[i].keyLength = 0;
				}
			}
			NamedRequest newResult = new NamedRequest(location, tableName, notExists
					,unique, idefs);
			return new ParseItem(20, newResult);
		}
		case 346: {
			result = null;
			IndexDefinition indexDef = (IndexDefinition) ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList newResult = new ObjectArrayList(10);
			(newResult).add(indexDef);
			return new ParseItem(93, newResult);
		}
		case 347: {
			result = null;
			ObjectArrayList defs = (ObjectArrayList) ((ParseItem) stack.get(idx - 2)).value;
			IndexDefinition indexDef = (IndexDefinition) ((ParseItem) stack.get(idx - 0)).value;
			ObjectArrayList newResult = defs;
			(newResult).add(indexDef);
			return new ParseItem(93, newResult);
		}
		// Stores the expression both as its toString() text and as the object itself on the
		// definition from the top item, and returns that same definition.
		case 348: {
			result = null;
			Object exp = ((ParseItem) stack.get(idx - 1)).value;
			IndexDefinition indexDef = (IndexDefinition) ((ParseItem) stack.get(idx - 0)).value;
			indexDef.expression = exp.toString();
			indexDef.keyValue = exp;
			IndexDefinition newResult = indexDef;
			return new ParseItem(95, newResult);
		}
		// indexType starts at 1, becomes 2 when primary is present and 3 when unique is present;
		// unique is tested last, so with both present the type is 3. The ascOrDesc item only sets
		// flagged when present, and a condition fills sortExpression with its text and filter with
		// the object.
		case 349: {
			result = null;
			Boolean primary = (Boolean) ((ParseItem) stack.get(idx - 3)).value;
			Boolean unique = (Boolean) ((ParseItem) stack.get(idx - 2)).value;
			Boolean ascOrDesc = (Boolean) ((ParseItem) stack.get(idx - 1)).value;
			Object condition = ((ParseItem) stack.get(idx - 0)).value;
			IndexDefinition indexDef = new IndexDefinition();
			indexDef.indexType = 1;
			if (primary != null)
				indexDef.indexType = 2;
			if (unique != null)
				indexDef.indexType = 3;
			indexDef.flagged = (ascOrDesc != null);
			if (condition != null) {
				indexDef.sortExpression = condition.toString();
				indexDef.filter = condition;
			}
			return new ParseItem(96, indexDef);
		}
		// Cases 350 to 358 and 363 to 365 encode optional keywords: absent gives null, present
		// gives TRUE, and 365 adds FALSE as a third state; 350 and 351 are two empty forms with
		// the same result.
		case 350: {
			return new ParseItem(98, (Boolean) null);
		}
		case 351: {
			return new ParseItem(98, (Boolean) null);
		}
		case 352: {
			result = null;
			return new ParseItem(98, Boolean.TRUE);
		}
		case 353: {
			return new ParseItem(99, (Boolean) null);
		}
		case 354: {
			result = null;
			return new ParseItem(99, Boolean.TRUE);
		}
		case 355: {
			return new ParseItem(100, (Boolean) null);
		}
		case 356: {
			result = null;
			return new ParseItem(100, Boolean.TRUE);
		}
		case 357: {
			return new ParseItem(101, (Boolean) null);
		}
		case 358: {
			result = null;
			return new ParseItem(101, Boolean.TRUE);
		}
		// Case 360 passes the value on top as it is, while 362 wraps it in a one-element array;
		// 359 and 361 give null when the part is missing.
		case 359: {
			return new ParseItem(102, (Object) null);
		}
		case 360: {
			result = null;
			Object number = ((ParseItem) stack.get(idx - 0)).value;
			return new ParseItem(102, number);
		}
		case 361: {
			return new ParseItem(104, (Object[]) null);
		}
		case 362: {
			result = null;
			Object ret = ((ParseItem) stack.get(idx - 0)).value;
			Object[] newResult = new Object[] { ret };
			return new ParseItem(104, newResult);
		}
		case 363: {
			return new ParseItem(103, (Boolean) null);
		}
		case 364: {
			result = null;
			return new ParseItem(103, Boolean.TRUE);
		}
		case 365: {
			result = null;
			return new ParseItem(103, Boolean.FALSE);
		}
		// Cases 366 to 373 hand the name or table and, where present, the Boolean flag to the
		// matching statement constructor; in cases 366 to 371 the flag is the second constructor
		// argument.
		case 366: {
			result = null;
			Boolean ifNotExists = (Boolean) ((ParseItem) stack.get(idx - 1)).value;
			String tableName = (String) ((ParseItem) stack.get(idx - 0)).value;
			CreateOption newResult = new CreateOption(tableName, ifNotExists);
			return new ParseItem(23, newResult);
		}
		case 367: {
			result = null;
			Boolean testing = (Boolean) ((ParseItem) stack.get(idx - 1)).value;
			String value = (String) ((ParseItem) stack.get(idx - 0)).value;
			NamedValueHolder newResult = new NamedValueHolder(value, testing, null);
			return new ParseItem(24, newResult);
		}
		case 368: {
			result = null;
			Boolean testing = (Boolean) ((ParseItem) stack.get(idx - 2)).value;
			String name = (String) ((ParseItem) stack.get(idx - 1)).value;
			ColumnRef where = (ColumnRef) ((ParseItem) stack.get(idx - 0)).value;
			NamedValueHolder newResult = new NamedValueHolder(name, testing, where);
			return new ParseItem(24, newResult);
		}
		case 369: {
			result = null;
			Boolean bool = (Boolean) ((ParseItem) stack.get(idx - 1)).value;
			String text = (String) ((ParseItem) stack.get(idx - 0)).value;
			TextFlagOp newResult = new TextFlagOp(text, bool);
			return new ParseItem(25, newResult);
		}
		case 370: {
			result = null;
			Boolean testing = (Boolean) ((ParseItem) stack.get(idx - 1)).value;
			ConnectionInfo name = (ConnectionInfo) ((ParseItem) stack.get(idx - 0)).value;
			FlaggedExpression newResult = new FlaggedExpression(name, testing);
			return new ParseItem(7, newResult);
		}
		case 371: {
			result = null;
			Boolean enable = (Boolean) ((ParseItem) stack.get(idx - 1)).value;
			ConnectionInfo table = (ConnectionInfo) ((ParseItem) stack.get(idx - 0)).value;
			BooleanConstantOp newResult = new BooleanConstantOp(table, enable);
			return new ParseItem(8, newResult);
		}
		case 372: {
			result = null;
			ConnectionInfo table = (ConnectionInfo) ((ParseItem) stack.get(idx - 0)).value;
			DefaultCommand newResult = new DefaultCommand(table);
			return new ParseItem(9, newResult);
		}
		case 373: {
			result = null;
			ConnectionInfo table = (ConnectionInfo) ((ParseItem) stack.get(idx - 0)).value;
			OperandOp newResult = new OperandOp(table);
			return new ParseItem(10, newResult);
		}
		// Case 374 uses the collected option table as is; case 375 builds one itself, storing the
		// single file name in a new list under key 78, the number case 382 also builds its items
		// with.
		case 374: {
			result = null;
			ConnectionInfo into = (ConnectionInfo) ((ParseItem) stack.get(idx - 1)).value;
			AbstractHashTable input = (AbstractHashTable) ((ParseItem) stack.get(idx - 0)).value;
			ImportCommand newResult = new ImportCommand(into, input);
			return new ParseItem(6, newResult);
		}
		case 375: {
			result = null;
			ConnectionInfo into = (ConnectionInfo) ((ParseItem) stack.get(idx - 2)).value;
			String filename = (String) ((ParseItem) stack.get(idx - 0)).value;
			AbstractHashTable options = new AbstractHashTable();
			ObjectArrayList filenames = new ObjectArrayList(10);
			filenames.add(filename);
			options.put(78, filenames);
			ImportCommand newResult = new ImportCommand(into, options);
			return new ParseItem(6, newResult);
		}
		// Options are grouped by key into lists: the first value for a key starts a new list, and
		// a repeated key appends to its existing list instead of replacing it. Example: two items
		// with the same key give one list of two values in input order.
		case 376: {
			result = null;
			ParseItem more = (ParseItem) ((ParseItem) stack.get(idx - 0)).value;
			AbstractHashTable newResult = new AbstractHashTable();
			ObjectArrayList filenames = new ObjectArrayList(10);
			filenames.add(more.value);
			newResult.put(more.key, filenames);
			return new ParseItem(73, newResult);
		}
		case 377: {
			result = null;
			AbstractHashTable old = (AbstractHashTable) ((ParseItem) stack.get(idx - 2)).value;
			ParseItem more = (ParseItem) ((ParseItem) stack.get(idx - 0)).value;
			AbstractHashTable newResult = old;
			ObjectArrayList filenames = (ObjectArrayList) old.get(more.key);
			if (filenames == null) {
				filenames = new ObjectArrayList(10);
				old.put(more.key, filenames);
			}
			filenames.add(more.value);
			return new ParseItem(73, newResult);
		}
		// Cases 378 to 382 wrap each option value in a new ParseItem built with a fixed number,
		// 117, 121, 74, 119 or 78; case 381 packs its two strings into a String[] of name then
		// data.
		case 378: {
			result = null;
			ColumnInfo column = (ColumnInfo) ((ParseItem) stack.get(idx - 0)).value;
			ParseItem newResult = new ParseItem(117, column);
			return new ParseItem(74, newResult);
		}
		case 379: {
			result = null;
			ColumnInfo file = (ColumnInfo) ((ParseItem) stack.get(idx - 0)).value;
			ParseItem newResult = new ParseItem(121, file);
			return new ParseItem(74, newResult);
		}
		case 380: {
			result = null;
			String data = (String) ((ParseItem) stack.get(idx - 0)).value;
			ParseItem newResult = new ParseItem(74, data);
			return new ParseItem(74, newResult);
		}
		case 381: {
			result = null;
			String name = (String) ((ParseItem) stack.get(idx - 2)).value;
			String data = (String) ((ParseItem) stack.get(idx - 0)).value;
			ParseItem newResult = new ParseItem(119, new String[] {
					name, data });
			return new ParseItem(74, newResult);
		}
		case 382: {
			result = null;
			String data = (String) ((ParseItem) stack.get(idx - 0)).value;
			ParseItem newResult = new ParseItem(78, data);
			return new ParseItem(74, newResult);
		}
		// Cases 383 and 384 give null or TRUE; cases 385 and 386 give null or FALSE for their
		// keyword.
		case 383: {
			return new ParseItem(77, (Boolean) null);
		}
		case 384: {
			result = null;
			Boolean newResult = Boolean.TRUE;
			return new ParseItem(77, newResult);
		}
		case 385: {
			return new ParseItem(78, (Boolean) null);
		}
		case 386: {
			result = null;
			Boolean newResult = Boolean.FALSE;
			return new ParseItem(78, newResult);
		}
		case 387: {
			// Opens a subquery by raising parser.state, the index that cases 3, 41, 50, 171 and
			// 388 use into voidStack and nullStack; no list is created here, and case 388 pads the
			// stacks when it closes the level.
			Object newResult = null;
			ParseItem marker = (ParseItem) stack.get(idx - 0);
			// enter a nested query level
			parser.state++;
			return new ParseItem(126, newResult);
		}
		case 388: {
			result = null;
			if (((ParseItem) stack.get(idx - 2)).value != null) {
				SubqueryResult subquery = (SubqueryResult) ((ParseItem) stack.get(idx - 2)).value;
			}
			ParseItem left = (ParseItem) stack.get(idx - 3);
			ExecuteRequest simpleselect = (ExecuteRequest) ((ParseItem) stack.get(idx - 1)).value;
			// The subquery's query becomes a TreeNode, and a fresh SubqueryResult stands for it in
			// the enclosing level.
			TreeNode node = new TreeNode(simpleselect);
			SubqueryResult subquery = new SubqueryResult();
			// Uses > rather than the == test of cases 3 and 50, so any lists at index parser.state
			// become the children of both the node and the subquery, and are also stored on the
			// query itself.
			if (parser.voidStack.elements() > parser.state) {
				node.children = simpleselect.nodes = TreeNode
						.fromList((ObjectArrayList) parser.voidStack
								.removeAt(parser.state));
				subquery.children = simpleselect.subqueries = SubqueryResult
						.toArray((ObjectArrayList) parser.nullStack
								.removeAt(parser.state));
			}
			// make sure every level up to the current one has its lists
			while (parser.voidStack.elements() < parser.state) {
				// Each pass adds one list to both stacks, keeping them the same length. Example:
				// closing from state 1 with both stacks empty, no lists are taken, the loop adds
				// one pair at index 0, and state drops to 0, so the node and subquery land in that
				// new pair.
				parser.voidStack.add(new ObjectArrayList(5));
				parser.nullStack.add(new ObjectArrayList(5));
			}
			// back to the enclosing query level
			parser.state--;
			((ObjectArrayList) parser.voidStack.get(parser.state)).add(node);
			((ObjectArrayList) parser.nullStack.get(parser.state)).add(subquery);
			// The same SubqueryResult object is both returned and kept in the enclosing level's
			// list, so a later change to the returned object is seen through the list as well.
			return new ParseItem(38, subquery);
		}
		// Any action number without a case, that is outside 0 to 388, ends in a plain Exception
		// rather than an SQLException.
		default:
			throw new Exception("Invalid action number found in internal parse table");
		}
	}
}
