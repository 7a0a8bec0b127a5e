/*
 * Runs the semantic actions of a table-driven SQL parser: for each reduction, reduce receives an
 * action number and the value stack, reads the values of the right-hand-side symbols at fixed
 * offsets back from the top, and returns a ParseResult that pairs the produced symbol's kind with
 * a new value. The values it builds range from small pieces (names, flags, option pairs, column
 * types and lists) to whole statement objects, and expression pieces are turned into evaluator
 * trees through Evaluator, Predicate, FunctionCall and AggregateFunction as soon as they are
 * reduced. Nested subqueries share state through the parser: buffer and scratchBuffer hold one
 * list of collected nodes and subqueries per nesting level, indexed by parser.position, which
 * action 385 raises and action 386 lowers. Statement-level actions later attach the lists for the
 * current level to the finished statement. Grammar rules that the table alone cannot enforce are
 * checked here and rejected with SQLException from SQLState.
 */
package com.valsalia.sql;

import com.valsalia.parser.ExprNode;
import com.valsalia.parser.ParseResult;
import com.valsalia.expression.AggregateFunction;
import com.valsalia.expression.Evaluator;
import com.valsalia.expression.Variable;
import com.valsalia.expression.ExprWrapper;
import com.valsalia.expression.FunctionCall;
import com.valsalia.expression.Predicate;
import com.valsalia.global.AlterSpec;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueStack;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.HashUtil;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Semantic actions of the SQL grammar: turns the reduced parser symbols into
 * statement and expression objects.
 */
class SqlActionBuilder {
	/**
	 * The parser whose state the actions read and change. getFlags and getSqlText feed expression
	 * evaluation and error checks, tokenCount stamps the statement slot, and buffer, scratchBuffer
	 * and position hold the per-level lists of subquery nodes that actions 385 and 386 push and
	 * pop.
	 */
	SqlParser parser;

	// Set to 5 by BaseConnection for driver type 10; no action of this release reads it.
	int maxDepth;

	/**
	 * Gives a value an alias as a wrapped select item. A wrapper whose target is null is reused
	 * and changed in place. Any other value, including a wrapper that already has a target, gets a
	 * new wrapper named by its toString with the value itself as target. The alias is set on every
	 * path, so the caller always receives a wrapper.
	 */
	private static final ExprWrapper wrapValue(Object value, String alias) {
		ExprWrapper result;
		if (value instanceof ExprWrapper
				&& ((ExprWrapper) value).getTarget() == null) {
			result = (ExprWrapper) value;
		} else {
			// Null cannot supply toString, so it gets a wrapper named "null" whose target is the
			// string "null" and whose override is cleared.
			if (value == null) {
				result = new ExprWrapper("null");
				result.setTarget("null");
				result.setOverride(null);
			} else {
				result = new ExprWrapper(value.toString());
				result.setTarget(value);
			}
		}

		result.setAlias(alias);
		return result;
	}

	/**
	 * Evaluates the expression tree with the parser flags and SQL text, then asks HashUtil for the
	 * SQL type of the result. Only Types.BIT and one extra type code are accepted. Any other type
	 * raises a syntax error that quotes the original, unevaluated value. The evaluated tree, not
	 * the input, is returned, so callers store the evaluated form in place of what was on the
	 * stack.
	 */
	private static final Object checkBooleanExpression(Object value, int flags,
			String sqlText) throws SQLException {
		Object evaluated = Evaluator.evaluateTree(value, flags, sqlText);
		int type = HashUtil.sqlTypeOf(evaluated);
		if (type != Types.BIT && type != -80298029) {
			throw SQLState.SQLException(
					"Syntax Error: Can't confirm whether " + value
							+ " is a boolean expression.",
					270336);
		} else {
			return evaluated;
		}
	}

	/**
	 * Applies an alias only to AbstractTable3 and ColumnMeta targets. Every other object,
	 * including null, passes through unchanged and without an error, so for any other kind of
	 * source the alias has no effect here.
	 */
	private static final void setAlias(Object target, String alias)
			throws SQLException {
		if (target instanceof AbstractTable3) {
			((AbstractTable3) target).setAlias(alias);
		} else {
			if (target instanceof ColumnMeta) {
				((ColumnMeta) target).setAlias(alias);
			}
		}

	}

	/**
	 * Collapses single-element arrays on both operands first. For example, Object[]{5} on the left
	 * becomes 5, while a two-element array is passed on as it is. It then hands the opcode and
	 * both operands to Evaluator.applyOperator together with the parser flags and SQL text, which
	 * the evaluator receives for its own checks.
	 */
	private Object buildBinaryExpression(int opcode, Object left, Object right)
			throws SQLException {
		left = unwrapSingle(left);
		right = unwrapSingle(right);
		return Evaluator.applyOperator(opcode, left, right, this.parser
				.getFlags(), this.parser.getSqlText());
	}

	/**
	 * Only an Object[] of length exactly one is unwrapped. For example, {a} gives a, while {a, b},
	 * an empty array and any non-array value come back unchanged. Java arrays are covariant, so a
	 * String[] also passes the instanceof test and is unwrapped the same way.
	 */
	private static final Object unwrapSingle(Object value) {
		if (value instanceof Object[]) {
			Object[] arr = (Object[]) value;
			if (arr.length == 1) {
				return arr[0];
			}
		}

		return value;
	}

	/**
	 * Runs the action for one reduction. The rightmost right-hand-side symbol sits at index top,
	 * so top - k is the k-th symbol before it. Each case reads only the symbols whose values it
	 * needs and skips the others. The first ParseResult argument is the kind of the produced
	 * symbol. A stack value of an unexpected type fails its cast with ClassCastException, and an
	 * action number with no case reaches the exception at the end.
	 */
	public final ParseResult reduce(int action, ExprNode context,
			ValueStack stack, int top) throws Exception {
		// Shared scratch variable. Most cases first store the leftmost value they need here, and
		// some cases reassign it once they have derived a result from it.
		Object body = null;
		switch (action) {
		// Completes the input. It takes the statement slot one symbol below the top, ignores the
		// top symbol's value, and calls reset on the context before returning the slot under kind
		// 0.
		case 0:
			body = (CacheSlot) ((ParseResult) stack.get(top - 1)).value;
			context.reset();
			return new ParseResult(0, body);
		// Starts the statement list. A new CacheSlot records the parser's token count at this
		// point as its position and holds the first statement.
		case 1: {
			body = (ExpressionBase) ((ParseResult) stack.get(top - 0)).value;
			CacheSlot slot1 = new CacheSlot();
			slot1.position = this.parser.tokenCount;
			slot1.buffer.add(body);
			return new ParseResult(1, slot1);
		}
		// Appends each later statement to the same slot object. Because of this, the position
		// recorded when the first statement was reduced is kept.
		case 2: {
			body = (CacheSlot) ((ParseResult) stack.get(top - 1)).value;
			ExpressionBase stmt1 = (ExpressionBase) ((ParseResult) stack
					.get(top - 0)).value;
			CacheSlot slot2 = (CacheSlot) body;
			slot2.buffer.add(stmt1);
			return new ParseResult(1, slot2);
		}
		// Adds an optional label and the subquery data collected for this statement.
		case 3: {
			body = (ExpressionBase) ((ParseResult) stack.get(top - 1)).value;
			String value0 = (String) ((ParseResult) stack.get(top - 0)).value;
			ExpressionBase stmt2 = (ExpressionBase) body;
			// The label is kept only when it is longer than one character. For example, "ab" is
			// kept, while "a", "" and null all become "".
			stmt2.label = (value0 != null && value0.length() > 1) ? value0 : "";
			// The collected lists are attached only when the buffer's last list belongs to the
			// current nesting position, that is, when its size equals position + 1; at position 0
			// this means exactly one list. TreeNode.fromList and SubqueryResult.toArray convert
			// the node list and the scratch list into the statement's arguments and subqueries,
			// replacing whatever the statement held before.
			if (this.parser.buffer.size() == this.parser.position + 1) {
				stmt2.arguments = TreeNode
						.fromList((ObjectList) this.parser.buffer
								.get(this.parser.position));
				stmt2.subqueries = SubqueryResult
						.toArray((ObjectList) this.parser.scratchBuffer
								.get(this.parser.position));
			}

			return new ParseResult(2, stmt2);
		}
		// Actions 4 to 33 lift each concrete statement type into the shared kind 3 without
		// changing it. The cast on each line is the only check that the stack holds the expected
		// type.
		case 4:
			body = (QueryPlan) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 5:
			body = (InsertRequest) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 6:
			body = (RecordSetSource) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 7:
			body = (TypedValue2) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 8:
			body = (GroupedOperand) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 9:
			body = (DeleteRequest) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 10:
			body = (CreateIndex) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 11:
			body = (QueryTask) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 12:
			body = (ListExpression) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 13:
			body = (NamedFlag) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 14:
			body = (TypedValue) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 15:
			body = (NamedFlagExpr) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 16:
			body = (AlterStatement) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 17:
			body = (ParameterExpression) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 18:
			body = (BooleanExpression) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 19:
			body = (SourceExpression) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 20:
			body = (SingleOperandExpr) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 21:
			body = (SequenceOptions) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 22:
			body = (FlagRowSet) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 23:
			body = (AlterSequence) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 24:
			body = (SetTransaction) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 25:
			body = (TypedExpression) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 26:
			body = (EmptyMarker) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 27:
			body = (KeywordToken) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 28:
			body = (LiteralToken) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 29:
			body = (TextValue) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 30:
			body = (DefaultTableType) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 31:
			body = (FunctionExpression) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 32:
			body = (DistinctExpr) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		case 33:
			body = (KeyedRowSet) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(3, body);
		// No symbol of this rule carries a value, so a fresh DefaultTableType is the whole result.
		case 34:
			body = new DefaultTableType();
			return new ParseResult(14, body);
		// Builds a DeleteRequest from the table metadata one symbol below the top and the value of
		// the top symbol, which is passed on as it is, null included.
		case 35: {
			body = (ColumnMeta) ((ParseResult) stack.get(top - 1)).value;
			Object stmt9 = ((ParseResult) stack.get(top - 0)).value;
			DeleteRequest stmt10 = new DeleteRequest((ColumnMeta) body, stmt9);
			return new ParseResult(12, stmt10);
		}
		// Reads the table at top - 3 and the list at top - 1; the symbols at top - 2 and above the
		// list carry no value used here. The top value goes to GroupedOperand unchecked.
		case 36: {
			body = (ColumnMeta) ((ParseResult) stack.get(top - 3)).value;
			ObjectList list1 = (ObjectList) ((ParseResult) stack.get(top - 1)).value;
			Object stmt3 = ((ParseResult) stack.get(top - 0)).value;
			GroupedOperand stmt4 = new GroupedOperand((ColumnMeta) body, list1,
					stmt3);
			return new ParseResult(13, stmt4);
		}
		// Wraps the whole list in a DistinctExpr without copying it.
		case 37: {
			body = (ObjectList) ((ParseResult) stack.get(top - 0)).value;
			DistinctExpr stmt5 = new DistinctExpr((ObjectList) body);
			return new ParseResult(36, stmt5);
		}
		// The top value is either null or an Object[], and only its first element reaches
		// KeyedRowSet. A null value therefore passes null, and {x} passes x.
		case 38: {
			body = (ObjectList) ((ParseResult) stack.get(top - 2)).value;
			ColumnInfo key = (ColumnInfo) ((ParseResult) stack.get(top - 1)).value;
			Object[] value = (Object[]) ((ParseResult) stack
					.get(top - 0)).value;
			KeyedRowSet stmt8 = new KeyedRowSet((ObjectList) body, key,
					value == null ? null : value[0]);
			return new ParseResult(37, stmt8);
		}
		// Starts a list of name/value pairs. Each entry is a two-element Object[] {name, value},
		// and the symbol between name and value is skipped. Action 40 appends later pairs to the
		// same list, reading the list four symbols back and the name two symbols back.
		case 39: {
			body = (String) ((ParseResult) stack.get(top - 2)).value;
			Object stmt11 = ((ParseResult) stack.get(top - 0)).value;
			ObjectList list3 = new ObjectList(10);
			list3.add(new Object[] { body, stmt11 });
			return new ParseResult(56, list3);
		}
		case 40: {
			body = (ObjectList) ((ParseResult) stack.get(top - 4)).value;
			String column8 = (String) ((ParseResult) stack.get(top - 2)).value;
			Object value15 = ((ParseResult) stack.get(top - 0)).value;
			ObjectList list4 = (ObjectList) body;
			list4.add(new Object[] { column8, value15 });
			return new ParseResult(56, list4);
		}
		// Finishes a query with its trailing parts. The list at top - 1 replaces resultTypes, and
		// the Boolean at the top, when present, sets flagged.
		case 41: {
			body = (QueryPlan) ((ParseResult) stack.get(top - 2)).value;
			ObjectList column6 = (ObjectList) ((ParseResult) stack.get(top - 1)).value;
			Boolean postfix4 = (Boolean) ((ParseResult) stack.get(top - 0)).value;
			QueryPlan stmt42 = (QueryPlan) body;
			stmt42.resultTypes = column6;
			if (postfix4 != null) {
				stmt42.flagged = postfix4.booleanValue();
				// A flagged query may draw on only one source. A non-null keyedRows or more than
				// one entry in rows is rejected. For example, two rows with flagged true throws,
				// while one row with keyedRows null passes. A null Boolean leaves flagged and the
				// check untouched.
				if (stmt42.flagged
						&& (stmt42.keyedRows != null || stmt42.rows
								.size() > 1)) {
					throw SQLState
							.SQLException(
									"Syntax Error: FOR UPDATE can only be used for one table.",
									270336);
				}
			}

			// Under the same one-list-per-level condition as action 3, prepend and merge combine
			// the current level's nodes and subqueries with those the plan already holds, rather
			// than replacing them as actions 3 and 50 do.
			if (this.parser.buffer.size() == this.parser.position + 1) {
				stmt42.arguments = TreeNode.prepend(stmt42.arguments,
						(ObjectList) this.parser.buffer
								.get(this.parser.position));
				stmt42.subqueries = SubqueryResult.merge(stmt42.subqueries,
						(ObjectList) this.parser.scratchBuffer
								.get(this.parser.position));
			}

			return new ParseResult(17, stmt42);
		}
		case 42:
			body = (QueryPlan) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(18, body);
		// Turns a KeyedRowList into a query by passing it to a new QueryPlan, so it can appear
		// wherever a single query is expected.
		case 43: {
			body = (KeyedRowList) ((ParseResult) stack.get(top - 0)).value;
			QueryPlan stmt44 = new QueryPlan((KeyedRowList) body);
			return new ParseResult(18, stmt44);
		}
		// The middle symbol supplies only its kind, which is passed between the two queries to the
		// new KeyedRowList; its value is not read.
		case 44: {
			body = (QueryPlan) ((ParseResult) stack.get(top - 2)).value;
			ParseResult pr1 = (ParseResult) stack.get(top - 1);
			QueryPlan value2 = (QueryPlan) ((ParseResult) stack.get(top - 0)).value;
			KeyedRowList list5 = new KeyedRowList((QueryPlan) body, pr1.kind,
					value2);
			return new ParseResult(19, list5);
		}
		// Extends the existing list in place with the operator kind and the next query, instead of
		// nesting it inside a new list.
		case 45: {
			body = (KeyedRowList) ((ParseResult) stack.get(top - 2)).value;
			ParseResult pr7 = (ParseResult) stack.get(top - 1);
			QueryPlan stmt14 = (QueryPlan) ((ParseResult) stack.get(top - 0)).value;
			KeyedRowList stmt13 = (KeyedRowList) body;
			stmt13.addEntry(pr7.kind, stmt14);
			return new ParseResult(19, stmt13);
		}
		// Builds a new list with the existing list as its left side. The operator kind comes from
		// top - 1, and the symbol at top - 2 is skipped.
		case 46: {
			body = (KeyedRowList) ((ParseResult) stack.get(top - 3)).value;
			ParseResult pr3 = (ParseResult) stack.get(top - 1);
			QueryPlan query3 = (QueryPlan) ((ParseResult) stack.get(top - 0)).value;
			KeyedRowList list7 = new KeyedRowList((KeyedRowList) body,
					pr3.kind, query3);
			return new ParseResult(19, list7);
		}
		// Adds a whole KeyedRowList read from top - 1 as one entry of the left list; the top
		// symbol is skipped. The operator kind comes from top - 3.
		case 47: {
			body = (KeyedRowList) ((ParseResult) stack.get(top - 4)).value;
			ParseResult pr9 = (ParseResult) stack.get(top - 3);
			KeyedRowList stmt25 = (KeyedRowList) ((ParseResult) stack.get(top - 1)).value;
			KeyedRowList stmt24 = (KeyedRowList) body;
			stmt24.addEntry(pr9.kind, stmt25);
			return new ParseResult(19, stmt24);
		}
		// Nests both lists in a new KeyedRowList. The operator kind comes from top - 3, and the
		// symbols at top - 4, top - 2 and top are skipped.
		case 48: {
			body = (KeyedRowList) ((ParseResult) stack.get(top - 5)).value;
			ParseResult pr6 = (ParseResult) stack.get(top - 3);
			KeyedRowList stmt29 = (KeyedRowList) ((ParseResult) stack.get(top - 1)).value;
			KeyedRowList stmt28 = (KeyedRowList) body;
			KeyedRowList stmt31 = new KeyedRowList(stmt28, pr6.kind, stmt29);
			return new ParseResult(19, stmt31);
		}
		case 49:
			body = (QueryPlan) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(16, body);
		// Binds the clause values at top - 5 through top onto the plan read at top - 7. The value
		// at top - 2 is cast to ObjectList only at the bind call. The symbol at top - 6 is
		// skipped.
		case 50: {
			body = (QueryPlan) ((ParseResult) stack.get(top - 7)).value;
			ObjectList column2 = (ObjectList) ((ParseResult) stack.get(top - 5))
					.value;
			Object expr14 = ((ParseResult) stack.get(top - 4)).value;
			Object[] column1 = (Object[]) ((ParseResult) stack.get(top - 3)).value;
			Object expr = ((ParseResult) stack.get(top - 2)).value;
			Boolean flag2 = (Boolean) ((ParseResult) stack.get(top - 1)).value;
			Object stmt1 = ((ParseResult) stack.get(top - 0)).value;
			QueryPlan stmt2 = (QueryPlan) body;
			stmt2
					.bind(column2, expr14, column1, (ObjectList) expr,
							flag2, stmt1);
			// Unlike action 41, this replaces the plan's arguments and subqueries with the current
			// level's lists. It does so only when the buffer's last list belongs to the current
			// position.
			if (this.parser.buffer.size() == this.parser.position + 1) {
				stmt2.arguments = TreeNode.fromList((ObjectList) this.parser.buffer
						.get(this.parser.position));
				stmt2.subqueries = SubqueryResult
						.toArray((ObjectList) this.parser.scratchBuffer
								.get(this.parser.position));
			}

			return new ParseResult(16, stmt2);
		}
		// Passes four values straight to a new QueryPlan. The first two have no cast, so any value
		// type reaches the constructor.
		case 51: {
			body = ((ParseResult) stack.get(top - 3)).value;
			Object column = ((ParseResult) stack.get(top - 2)).value;
			ObjectList query = (ObjectList) ((ParseResult) stack.get(top - 1)).value;
			ObjectList query1 = (ObjectList) ((ParseResult) stack.get(top - 0)).value;
			QueryPlan stmt = new QueryPlan(body, column, query, query1);
			return new ParseResult(15, stmt);
		}
		// An insert with no column list passes null for the names, so InsertRequest receives the
		// same three-argument shape in both forms.
		case 52: {
			body = (ColumnMeta) ((ParseResult) stack.get(top - 1)).value;
			Object stmt6 = ((ParseResult) stack.get(top - 0)).value;
			InsertRequest stmt7 = new InsertRequest((ColumnMeta) body, null,
					stmt6);
			return new ParseResult(11, stmt7);
		}
		// Reads the column name list at top - 2 between the table at top - 4 and the values at the
		// top; the symbols at top - 3 and top - 1 are skipped.
		case 53: {
			body = (ColumnMeta) ((ParseResult) stack.get(top - 4)).value;
			ObjectList name5 = (ObjectList) ((ParseResult) stack.get(top - 2)).value;
			Object values = ((ParseResult) stack.get(top - 0)).value;
			InsertRequest request = new InsertRequest((ColumnMeta) body,
					name5, values);
			return new ParseResult(11, request);
		}
		// Actions 54 to 56 lift three differently typed insert sources, a list, a query or a
		// Variable, into the shared kind 49 unchanged.
		case 54:
			body = (ObjectList) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(49, body);
		case 55:
			body = (QueryPlan) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(49, body);
		case 56:
			body = (Variable) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(49, body);
		// Builds a FlagRowSet from the table at the top and the optional Boolean before it.
		case 57: {
			body = (Boolean) ((ParseResult) stack.get(top - 1)).value;
			ColumnMeta value30 = (ColumnMeta) ((ParseResult) stack.get(top - 0)).value;
			FlagRowSet stmt54 = new FlagRowSet(value30, (Boolean) body);
			return new ParseResult(27, stmt54);
		}
		// Creates sequence options from an optional Boolean, a name and a spec that may be null. A
		// spec that holds option 160, reported in the message as RESTART, is rejected before any
		// object is built. A null spec skips the check.
		case 58: {
			body = (Boolean) ((ParseResult) stack.get(top - 2)).value;
			ColumnMeta table3 = (ColumnMeta) ((ParseResult) stack.get(top - 1)).value;
			AlterSpec value19 = (AlterSpec) ((ParseResult) stack.get(top - 0)).value;
			if (value19 != null && value19.hasOption(160)) {
				throw SQLState
						.SQLException(
								"Syntax Error: RESTART properity can't be used in CREATE SEQUENCE.",
								270336);
			} else {
				SequenceOptions stmt69 = new SequenceOptions(table3,
						(Boolean) body, value19);
				return new ParseResult(26, stmt69);
			}
		}
		// The mirror check for ALTER SEQUENCE. A spec that holds option 158, reported as START, is
		// rejected. A null spec, which action 60 produces for an empty option list, passes.
		case 59: {
			body = (ColumnMeta) ((ParseResult) stack.get(top - 1)).value;
			AlterSpec column9 = (AlterSpec) ((ParseResult) stack.get(top - 0)).value;
			if (column9 != null && column9.hasOption(158)) {
				throw SQLState
						.SQLException(
								"Syntax Error: START properity can't be used in ALTER SEQUENCE.",
								270336);
			} else {
				AlterSequence stmt72 = new AlterSequence(
						(ColumnMeta) body, column9);
				return new ParseResult(28, stmt72);
			}
		}
		case 60:
			return new ParseResult(118, (Object) null);
		case 61:
			body = (AlterSpec) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(118, body);
		// Each option arrives as a ParseResult nested inside the symbol's value, carrying the
		// option kind and its value. SequenceSpec.setOption records it on a fresh AlterSpec.
		// Action 63 records later options on the same spec, so how a repeated kind is handled is
		// decided by setOption.
		case 62: {
			ParseResult option1 = (ParseResult) ((ParseResult) stack.get(top - 0)).value;
			AlterSpec column10 = new AlterSpec();
			SequenceSpec.setOption(column10, option1.kind, option1.value);
			return new ParseResult(119, column10);
		}
		case 63: {
			body = (AlterSpec) ((ParseResult) stack.get(top - 1)).value;
			ParseResult value20 = (ParseResult) ((ParseResult) stack
					.get(top - 0)).value;
			SequenceSpec.setOption((AlterSpec) body, value20.kind,
					value20.value);
			return new ParseResult(119, body);
		}
		// Actions 64 to 71 pass the nested option pair through unchanged under kind 117.
		case 64:
			body = (ParseResult) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(117, body);
		case 65:
			body = (ParseResult) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(117, body);
		case 66:
			body = (ParseResult) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(117, body);
		case 67:
			body = (ParseResult) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(117, body);
		case 68:
			body = (ParseResult) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(117, body);
		case 69:
			body = (ParseResult) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(117, body);
		case 70:
			body = (ParseResult) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(117, body);
		case 71:
			body = (ParseResult) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(117, body);
		// The type symbol's kind is compared with JDBC Types codes, and only SMALLINT, TINYINT,
		// INTEGER and BIGINT pass; a kind of Types.VARCHAR, for example, throws. The symbol
		// itself, not its value, becomes the result, so its kind stays available.
		case 72: {
			ParseResult typeSymbol = (ParseResult) stack.get(top - 0);
			if (typeSymbol.kind != Types.SMALLINT && typeSymbol.kind != Types.TINYINT
					&& typeSymbol.kind != Types.INTEGER && typeSymbol.kind != Types.BIGINT) {
				throw SQLState
						.SQLException(
								"Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT",
								270336);
			} else {
				return new ParseResult(109, typeSymbol);
			}
		}
		// Actions 73 to 83 change the keyword symbol in place: its value becomes the number at the
		// top, and the same object is returned under a new kind. The keyword's own kind survives
		// and is the option kind that actions 62 and 63 hand to SequenceSpec.setOption.
		case 73: {
			ParseResult option = (ParseResult) stack.get(top - 1);
			Number value31 = (Number) ((ParseResult) stack.get(top - 0)).value;
			option.value = value31;
			return new ParseResult(110, option);
		}
		case 74: {
			ParseResult option = (ParseResult) stack.get(top - 1);
			Number value4 = (Number) ((ParseResult) stack.get(top - 0)).value;
			option.value = value4;
			return new ParseResult(115, option);
		}
		case 75: {
			ParseResult option = (ParseResult) stack.get(top - 1);
			Number value32 = (Number) ((ParseResult) stack.get(top - 0)).value;
			option.value = value32;
			return new ParseResult(111, option);
		}
		// When no number follows the keyword, the option keeps its kind but its value is set to
		// null. Actions 78, 80 and 82 do the same for their kinds.
		case 76: {
			ParseResult option = (ParseResult) stack.get(top - 0);
			option.value = null;
			return new ParseResult(112, option);
		}
		case 77: {
			ParseResult option = (ParseResult) stack.get(top - 1);
			Number value33 = (Number) ((ParseResult) stack.get(top - 0)).value;
			option.value = value33;
			return new ParseResult(112, option);
		}
		case 78: {
			ParseResult option = (ParseResult) stack.get(top - 0);
			option.value = null;
			return new ParseResult(113, option);
		}
		case 79: {
			ParseResult option = (ParseResult) stack.get(top - 1);
			Number value34 = (Number) ((ParseResult) stack.get(top - 0)).value;
			option.value = value34;
			return new ParseResult(113, option);
		}
		case 80: {
			ParseResult option = (ParseResult) stack.get(top - 0);
			option.value = null;
			return new ParseResult(114, option);
		}
		case 81: {
			ParseResult option = (ParseResult) stack.get(top - 1);
			Number value35 = (Number) ((ParseResult) stack.get(top - 0)).value;
			option.value = value35;
			return new ParseResult(114, option);
		}
		case 82: {
			ParseResult option = (ParseResult) stack.get(top - 0);
			option.value = null;
			return new ParseResult(116, option);
		}
		// Passes the keyword symbol through with its original value, unlike action 82, which
		// clears it.
		case 83:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(116, body);
		case 84:
			body = new EmptyMarker();
			return new ParseResult(31, body);
		// Actions 85, 88 and 89 wrap the same raw string in three different token types:
		// KeywordToken, LiteralToken and TextValue.
		case 85: {
			body = (String) ((ParseResult) stack.get(top - 0)).value;
			KeywordToken token1 = new KeywordToken((String) body);
			return new ParseResult(32, token1);
		}
		// An optional string. The empty form yields null, and action 87 yields the string itself.
		case 86:
			return new ParseResult(124, (Object) null);
		case 87:
			body = (String) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(124, body);
		case 88: {
			body = (String) ((ParseResult) stack.get(top - 0)).value;
			LiteralToken token2 = new LiteralToken((String) body);
			return new ParseResult(33, token2);
		}
		case 89: {
			body = (String) ((ParseResult) stack.get(top - 0)).value;
			TextValue token = new TextValue((String) body);
			return new ParseResult(34, token);
		}
		// TransactionOptions.fromOptions converts the collected spec before SetTransaction and
		// TypedExpression, in action 91, are built. Action 92 passes null when no options were
		// given.
		case 90: {
			body = (AlterSpec) ((ParseResult) stack.get(top - 0)).value;
			SetTransaction stmt52 = new SetTransaction(TransactionOptions
					.fromOptions((AlterSpec) body));
			return new ParseResult(29, stmt52);
		}
		case 91: {
			body = (AlterSpec) ((ParseResult) stack.get(top - 0)).value;
			TypedExpression stmt50 = new TypedExpression(TransactionOptions
					.fromOptions((AlterSpec) body));
			return new ParseResult(30, stmt50);
		}
		case 92: {
			TypedExpression stmt51 = new TypedExpression(null);
			return new ParseResult(30, stmt51);
		}
		// Follows the same pattern as the sequence options through TransactionOptions.setOption.
		// Action 94 reads the spec at top - 2, so one symbol between options is skipped.
		case 93: {
			ParseResult option2 = (ParseResult) ((ParseResult) stack.get(top - 0)).value;
			AlterSpec column7 = new AlterSpec();
			TransactionOptions.setOption(column7, option2.kind, option2.value);
			return new ParseResult(120, column7);
		}
		case 94: {
			body = (AlterSpec) ((ParseResult) stack.get(top - 2)).value;
			ParseResult pr2 = (ParseResult) ((ParseResult) stack.get(top - 0)).value;
			TransactionOptions.setOption((AlterSpec) body, pr2.kind,
					pr2.value);
			return new ParseResult(120, body);
		}
		case 95:
			body = (ParseResult) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(121, body);
		case 96:
			body = (ParseResult) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(121, body);
		// Actions 97 to 100 each produce a fixed option of kind 167, with values 1, 2, 4 and 8.
		case 97:
			body = new ParseResult(167, new Integer(1));
			return new ParseResult(122, body);
		case 98:
			body = new ParseResult(167, new Integer(2));
			return new ParseResult(122, body);
		case 99:
			body = new ParseResult(167, new Integer(4));
			return new ParseResult(122, body);
		case 100:
			body = new ParseResult(167, new Integer(8));
			return new ParseResult(122, body);
		// Actions 101 and 102 produce option kind 176 set to TRUE or FALSE.
		case 101:
			body = new ParseResult(176, Boolean.TRUE);
			return new ParseResult(123, body);
		case 102:
			body = new ParseResult(176, Boolean.FALSE);
			return new ParseResult(123, body);
		// Without an owner, the FunctionExpression gets null as its first argument. Action 104
		// passes the Variable found at top - 5 instead.
		case 103: {
			body = (String) ((ParseResult) stack.get(top - 2)).value;
			ObjectList value1 = (ObjectList) ((ParseResult) stack.get(top - 1)).value;
			FunctionExpression stmt20 = new FunctionExpression(null, (String) body, value1);
			return new ParseResult(35, stmt20);
		}
		case 104: {
			body = (Variable) ((ParseResult) stack.get(top - 5)).value;
			String column4 = (String) ((ParseResult) stack.get(top - 2)).value;
			ObjectList object7 = (ObjectList) ((ParseResult) stack.get(top - 1)).value;
			FunctionExpression stmt18 = new FunctionExpression((Variable) body, column4, object7);
			return new ParseResult(35, stmt18);
		}
		// An optional list. Actions 105 and 106 both yield null, and action 107 takes the list
		// from inside its delimiters at top - 1.
		case 105:
			return new ParseResult(106, (Object) null);
		case 106:
			return new ParseResult(106, (Object) null);
		case 107:
			body = (ObjectList) ((ParseResult) stack.get(top - 1)).value;
			return new ParseResult(106, body);
		// Collects Variables into a list of capacity 10. Action 109 appends to the same list,
		// reading it two symbols back to skip the separator.
		case 108: {
			body = (Variable) ((ParseResult) stack.get(top - 0)).value;
			ObjectList object6 = new ObjectList(10);
			object6.add(body);
			return new ParseResult(105, object6);
		}
		case 109: {
			body = (ObjectList) ((ParseResult) stack.get(top - 2)).value;
			Variable expr17 = (Variable) ((ParseResult) stack.get(top - 0)).value;
			ObjectList value17 = (ObjectList) body;
			value17.add(expr17);
			return new ParseResult(105, value17);
		}
		case 110: {
			body = (Boolean) ((ParseResult) stack.get(top - 1)).value;
			ColumnMeta column11 = (ColumnMeta) ((ParseResult) stack.get(top - 0)).value;
			TypedValue2 stmt68 = new TypedValue2(column11, (Boolean) body);
			return new ParseResult(5, stmt68);
		}
		// Actions 111 to 113 fill RecordSetSource's third and fourth arguments differently. Action
		// 111 passes the clause fourth with null third, action 112 passes it third with null
		// fourth, and action 113 passes both.
		case 111: {
			body = (Boolean) ((ParseResult) stack.get(top - 2)).value;
			ColumnMeta column5 = (ColumnMeta) ((ParseResult) stack.get(top - 1)).value;
			Object clause = ((ParseResult) stack.get(top - 0)).value;
			RecordSetSource stmt48 = new RecordSetSource(column5, (Boolean) body, null, clause);
			return new ParseResult(4, stmt48);
		}
		case 112: {
			body = (Boolean) ((ParseResult) stack.get(top - 2)).value;
			ColumnMeta table1 = (ColumnMeta) ((ParseResult) stack.get(top - 1)).value;
			Object clause = ((ParseResult) stack.get(top - 0)).value;
			RecordSetSource stmt46 = new RecordSetSource(table1, (Boolean) body, clause, null);
			return new ParseResult(4, stmt46);
		}
		case 113: {
			body = (Boolean) ((ParseResult) stack.get(top - 3)).value;
			ColumnMeta column2 = (ColumnMeta) ((ParseResult) stack.get(top - 2)).value;
			Object expr = ((ParseResult) stack.get(top - 1)).value;
			Object clause = ((ParseResult) stack.get(top - 0)).value;
			RecordSetSource stmt45 = new RecordSetSource(column2, (Boolean) body, expr, clause);
			return new ParseResult(4, stmt45);
		}
		case 114:
			body = (ObjectList) ((ParseResult) stack.get(top - 1)).value;
			return new ParseResult(72, body);
		// Pairs the two lists at top - 6 and top - 2 into an Object[] under the same kind 72 that
		// action 114 gives a single list. Readers of kind 72 must therefore accept both shapes.
		case 115: {
			body = (ObjectList) ((ParseResult) stack.get(top - 6)).value;
			ObjectList object0 = (ObjectList) ((ParseResult) stack.get(top - 2)).value;
			Object[] pair = new Object[] { body, object0 };
			return new ParseResult(72, pair);
		}
		case 116:
			body = (QueryPlan) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(59, body);
		case 117:
			body = (Variable) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(59, body);
		// Actions 118 to 142 keep the whole token symbol as the value rather than unwrapping it,
		// so its kind and value both stay available to the rule that uses it.
		case 118:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(39, body);
		case 119:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(39, body);
		case 120:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(39, body);
		case 121:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(39, body);
		case 122:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(39, body);
		case 123:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(39, body);
		case 124:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(39, body);
		case 125:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(39, body);
		case 126:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(39, body);
		case 127:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(39, body);
		case 128:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(39, body);
		case 129:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(39, body);
		case 130:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(39, body);
		case 131:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(39, body);
		case 132:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(39, body);
		case 133:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(39, body);
		case 134:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(39, body);
		case 135:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(39, body);
		case 136:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(39, body);
		case 137:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(39, body);
		case 138:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(39, body);
		case 139:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(39, body);
		case 140:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(39, body);
		case 141:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(39, body);
		case 142:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(39, body);
		case 143:
			body = (String) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(40, body);
		// The symbol's value is itself a ParseResult, and the name is taken from that inner value.
		case 144:
			body = (String) (((ParseResult) ((ParseResult) stack.get(top - 0)).value).value);
			return new ParseResult(40, body);
		case 145:
			body = (String) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(42, body);
		// Only an ExprWrapper is accepted, and its name becomes the column name. Any other value,
		// such as a plain string, is rejected with a syntax error.
		case 146:
			body = ((ParseResult) stack.get(top - 0)).value;
			if (!(body instanceof ExprWrapper)) {
				throw SQLState
						.SQLException(
								"Syntax Error: {v 'columnName'} should be used as column name",
								270336);
			} else {
				String column12 = ((ExprWrapper) body).getName();
				return new ParseResult(42, column12);
			}
		case 147:
			body = (String) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(43, body);
		// Joins two name parts with a dot, skipping the dot symbol between them. For example, "a"
		// and "b" give "a.b". The cast on the right part fails if that value is not a String.
		case 148: {
			body = (String) ((ParseResult) stack.get(top - 2)).value;
			Object token3 = ((ParseResult) stack.get(top - 0)).value;
			StringBuffer buff1 = new StringBuffer();
			buff1.append((String) body);
			buff1.append(".");
			buff1.append((String) token3);
			return new ParseResult(43, buff1.toString());
		}
		// A single name starts a list of capacity 10. Action 150 appends later names to the same
		// list.
		case 149: {
			body = (String) ((ParseResult) stack.get(top - 0)).value;
			ObjectList value11 = new ObjectList(10);
			value11.add(body);
			return new ParseResult(67, value11);
		}
		case 150: {
			body = (ObjectList) ((ParseResult) stack.get(top - 2)).value;
			String value21 = (String) ((ParseResult) stack.get(top - 0)).value;
			ObjectList names = (ObjectList) body;
			names.add((Object) value21);
			return new ParseResult(67, names);
		}
		// Action 151 passes an item through unchanged. Actions 152 and 153 attach an alias read
		// directly after the value or two symbols after it.
		case 151:
			body = ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(60, body);
		case 152: {
			body = ((ParseResult) stack.get(top - 1)).value;
			String value25 = (String) ((ParseResult) stack.get(top - 0)).value;
			ExprWrapper value22 = wrapValue(body, value25);
			return new ParseResult(60, value22);
		}
		case 153: {
			body = ((ParseResult) stack.get(top - 2)).value;
			String value14 = (String) ((ParseResult) stack.get(top - 0)).value;
			body = wrapValue(body, value14);
			return new ParseResult(60, body);
		}
		// Actions 154 and 155 use String arrays: empty for one form, and for the other the single
		// name read two symbols below the top.
		case 154:
			body = new String[0];
			return new ParseResult(60, body);
		case 155: {
			body = (String) ((ParseResult) stack.get(top - 2)).value;
			String[] value10 = new String[] { (String) body };
			return new ParseResult(60, value10);
		}
		// Action 156 yields a Boolean, action 157 a list from inside delimiters and action 158
		// FALSE, so kind 75 can hold either type.
		case 156:
			body = (Boolean) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(75, body);
		case 157:
			body = (ObjectList) ((ParseResult) stack.get(top - 1)).value;
			return new ParseResult(75, body);
		case 158:
			body = Boolean.FALSE;
			return new ParseResult(75, body);
		case 159:
			return new ParseResult(44, (Object) null);
		case 160:
			body = Boolean.TRUE;
			return new ParseResult(44, body);
		// Count limit. Action 161 yields null when absent, action 162 yields a plain Number, and
		// action 163 wraps the number in a one-element array so that readers can tell the two
		// forms apart.
		case 161:
			return new ParseResult(76, (Object) null);
		case 162:
			body = (Number) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(76, body);
		case 163:
			body = (Number) ((ParseResult) stack.get(top - 1)).value;
			// The bound is checked on intValue, so fractions are cut first. For example, 100.7
			// becomes 100 and passes, -0.5 becomes 0 and passes, and 101 throws.
			if (((Number) body).intValue() < 0
					|| ((Number) body).intValue() > 100) {
				throw SQLState
						.SQLException(
								"Syntax Error: n of 'top n percent' should between 0~100.",
								270336);
			} else {
				Object[] value16 = new Object[] { body };
				return new ParseResult(76, value16);
			}
		// Actions 164 and 165 build a value list of capacity 10, appending past a separator.
		case 164: {
			body = ((ParseResult) stack.get(top - 0)).value;
			ObjectList value13 = new ObjectList(10);
			value13.add(body);
			return new ParseResult(68, value13);
		}
		case 165: {
			body = (ObjectList) ((ParseResult) stack.get(top - 2)).value;
			Object value24 = ((ParseResult) stack.get(top - 0)).value;
			ObjectList items = (ObjectList) body;
			items.add(value24);
			return new ParseResult(68, items);
		}
		// Actions 166 and 167 both build a ColumnMeta from a single name. Action 168 takes three
		// dotted parts at top - 4, top - 2 and top, and action 169 takes two parts with null in
		// front.
		case 166: {
			body = (String) ((ParseResult) stack.get(top - 0)).value;
			ColumnMeta column16 = new ColumnMeta((String) body);
			return new ParseResult(62, column16);
		}
		case 167: {
			body = (String) ((ParseResult) stack.get(top - 0)).value;
			ColumnMeta column15 = new ColumnMeta((String) body);
			return new ParseResult(62, column15);
		}
		case 168: {
			body = (String) ((ParseResult) stack.get(top - 4)).value;
			String value5 = (String) ((ParseResult) stack.get(top - 2)).value;
			String value6 = (String) ((ParseResult) stack.get(top - 0)).value;
			ColumnMeta column13 = new ColumnMeta((String) body, value5,
					value6, null);
			return new ParseResult(62, column13);
		}
		case 169: {
			body = (String) ((ParseResult) stack.get(top - 2)).value;
			String value7 = (String) ((ParseResult) stack.get(top - 0)).value;
			ColumnMeta column14 = new ColumnMeta(null, (String) body,
					value7, null);
			return new ParseResult(62, column14);
		}
		// A plain ColumnMeta source passes through unchanged.
		case 170:
			body = (ColumnMeta) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(64, body);
		// References the last subquery node registered at the current level. For example, a level
		// list holding three nodes gives index 2. It relies on that list existing at position, as
		// action 386 ensures, and an empty list gives -1.
		case 171:
			body = new ResultSetHolder(
					((ObjectList) this.parser.buffer.get(this.parser.position))
							.size() - 1);
			return new ParseResult(64, body);
		// The join sits one symbol below the top, so the symbol above it is skipped.
		case 172:
			body = (JoinTable) ((ParseResult) stack.get(top - 1)).value;
			return new ParseResult(64, body);
		// Builds an inline VALUES-style source from the list at top - 6, the name at top - 3 and
		// the list at top - 1. The SQL text is passed along as well.
		case 173: {
			body = (ObjectList) ((ParseResult) stack.get(top - 6)).value;
			String column9 = (String) ((ParseResult) stack.get(top - 3)).value;
			ObjectList value18 = (ObjectList) ((ParseResult) stack.get(top - 1)).value;
			ValuesResultSet stmt40 = new ValuesResultSet(column9, value18, (ObjectList) body,
					this.parser.getSqlText());
			return new ParseResult(64, stmt40);
		}
		case 174:
			body = (ColumnMeta) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(63, body);
		// Sets an alias on the ColumnMeta in place and returns the same object. Action 176 does
		// the same with the alias two symbols later.
		case 175: {
			body = (ColumnMeta) ((ParseResult) stack.get(top - 1)).value;
			String column17 = (String) ((ParseResult) stack.get(top - 0)).value;
			ColumnMeta meta2 = (ColumnMeta) body;
			setAlias(body, column17);
			return new ParseResult(63, meta2);
		}
		case 176: {
			body = (ColumnMeta) ((ParseResult) stack.get(top - 2)).value;
			String value26 = (String) ((ParseResult) stack.get(top - 0)).value;
			ColumnMeta meta1 = (ColumnMeta) body;
			setAlias(body, value26);
			return new ParseResult(63, meta1);
		}
		// Actions 177 to 179 work on untyped sources, so setAlias silently ignores an alias on
		// anything that is neither AbstractTable3 nor ColumnMeta.
		case 177:
			body = ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(65, body);
		case 178: {
			body = ((ParseResult) stack.get(top - 1)).value;
			String value27 = (String) ((ParseResult) stack.get(top - 0)).value;
			Object table8 = body;
			setAlias(body, value27);
			return new ParseResult(65, table8);
		}
		case 179: {
			body = ((ParseResult) stack.get(top - 2)).value;
			String value29 = (String) ((ParseResult) stack.get(top - 0)).value;
			Object value28 = body;
			setAlias(body, value29);
			return new ParseResult(65, value28);
		}
		// Reads six values at offsets 15, 12, 10, 7, 4 and 0 below the top. The other positions
		// carry no values used here. Action 181 reads the same six values from one position
		// shorter.
		case 180: {
			body = ((ParseResult) stack.get(top - 15)).value;
			String value3 = (String) ((ParseResult) stack.get(top - 12)).value;
			String value2 = (String) ((ParseResult) stack.get(top - 10)).value;
			String amount2 = (String) ((ParseResult) stack.get(top - 7)).value;
			ObjectList object2 = (ObjectList) ((ParseResult) stack
					.get(top - 4)).value;
			String field2 = (String) ((ParseResult) stack.get(top - 0)).value;
			AggregateResultSet stmt65 = new AggregateResultSet(body, value3,
					value2, amount2, object2, field2);
			return new ParseResult(65, stmt65);
		}
		case 181: {
			body = ((ParseResult) stack.get(top - 14)).value;
			String value9 = (String) ((ParseResult) stack.get(top - 11)).value;
			String list = (String) ((ParseResult) stack.get(top - 9)).value;
			String text = (String) ((ParseResult) stack.get(top - 6)).value;
			ObjectList stmt64 = (ObjectList) ((ParseResult) stack
					.get(top - 3)).value;
			String type3 = (String) ((ParseResult) stack.get(top - 0)).value;
			AggregateResultSet stmt63 = new AggregateResultSet(body, value9,
					list, text, stmt64, type3);
			return new ParseResult(65, stmt63);
		}
		// Actions 182 and 183 build an UnpivotResultSet from five values, with offsets that differ
		// by one between the two forms.
		case 182: {
			body = ((ParseResult) stack.get(top - 12)).value;
			String value6 = (String) ((ParseResult) stack.get(top - 9)).value;
			String text = (String) ((ParseResult) stack.get(top - 7)).value;
			ObjectList stmt58 = (ObjectList) ((ParseResult) stack
					.get(top - 4)).value;
			String type2 = (String) ((ParseResult) stack.get(top - 0)).value;
			UnpivotResultSet stmt57 = new UnpivotResultSet(body,
					value6, text, stmt58, type2);
			return new ParseResult(65, stmt57);
		}
		case 183: {
			body = ((ParseResult) stack.get(top - 11)).value;
			String value5 = (String) ((ParseResult) stack.get(top - 8)).value;
			String text = (String) ((ParseResult) stack.get(top - 6)).value;
			ObjectList stmt55 = (ObjectList) ((ParseResult) stack
					.get(top - 3)).value;
			String type1 = (String) ((ParseResult) stack.get(top - 0)).value;
			UnpivotResultSet stmt53 = new UnpivotResultSet(body,
					value5, text, stmt55, type1);
			return new ParseResult(65, stmt53);
		}
		// The join symbol at top - 2 contributes two things: its kind, and whether its value is
		// non-null, passed as a separate flag. The condition at the top may be whatever that rule
		// produced.
		case 184: {
			body = ((ParseResult) stack.get(top - 3)).value;
			ParseResult pr5 = (ParseResult) stack.get(top - 2);
			Object value23 = ((ParseResult) stack.get(top - 1)).value;
			Object condition = ((ParseResult) stack.get(top - 0)).value;
			JoinTable stmt35 = new JoinTable(body, value23, pr5.kind,
					pr5.value != null, condition);
			return new ParseResult(55, stmt35);
		}
		// Chains a further join onto an existing JoinTable, with the new JoinTable taking the
		// earlier one as its left side.
		case 185: {
			body = (JoinTable) ((ParseResult) stack.get(top - 3)).value;
			ParseResult pr4 = (ParseResult) stack.get(top - 2);
			Object symbol = ((ParseResult) stack.get(top - 1)).value;
			Object stmt37 = ((ParseResult) stack.get(top - 0)).value;
			JoinTable stmt36 = (JoinTable) body;
			JoinTable stmt39 = new JoinTable(stmt36, symbol, pr4.kind, pr4.value != null,
					stmt37);
			return new ParseResult(55, stmt39);
		}
		// A join condition. Action 186 yields null when absent, action 187 requires a boolean type
		// and keeps the evaluated tree, and action 188 takes a list from inside delimiters.
		case 186:
			return new ParseResult(54, (Object) null);
		case 187:
			body = ((ParseResult) stack.get(top - 0)).value;
			body = checkBooleanExpression(body, this.parser.getFlags(), this.parser.getSqlText());
			return new ParseResult(54, body);
		case 188:
			body = (ObjectList) ((ParseResult) stack.get(top - 1)).value;
			return new ParseResult(54, body);
		case 189:
			body = ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(66, body);
		case 190:
			body = (JoinTable) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(66, body);
		// Actions 191 to 194 build two separate lists of capacity 10 under kinds 70 and 81,
		// appending past a separator.
		case 191: {
			body = ((ParseResult) stack.get(top - 0)).value;
			ObjectList value12 = new ObjectList(10);
			value12.add(body);
			return new ParseResult(70, value12);
		}
		case 192: {
			body = (ObjectList) ((ParseResult) stack.get(top - 2)).value;
			Object object12 = ((ParseResult) stack.get(top - 0)).value;
			ObjectList list17 = (ObjectList) body;
			list17.add(object12);
			return new ParseResult(70, list17);
		}
		case 193: {
			body = ((ParseResult) stack.get(top - 0)).value;
			ObjectList object9 = new ObjectList(10);
			object9.add(body);
			return new ParseResult(81, object9);
		}
		case 194: {
			body = (ObjectList) ((ParseResult) stack.get(top - 2)).value;
			Object object3 = ((ParseResult) stack.get(top - 0)).value;
			ObjectList type4 = (ObjectList) body;
			type4.add(object3);
			return new ParseResult(81, type4);
		}
		// Evaluates each item's tree as soon as it is reduced, using the parser flags and SQL
		// text. No boolean type check is made, unlike the condition actions.
		case 195:
			body = ((ParseResult) stack.get(top - 0)).value;
			body = Evaluator.evaluateTree(body, this.parser.getFlags(), this.parser.getSqlText());
			return new ParseResult(80, body);
		// Collects column definitions. Action 197 appends to the list found two symbols back.
		case 196: {
			body = (ColumnInfo) ((ParseResult) stack.get(top - 0)).value;
			ObjectList value8 = new ObjectList(10);
			value8.add(body);
			return new ParseResult(71, value8);
		}
		case 197: {
			body = (ObjectList) ((ParseResult) stack.get(top - 2)).value;
			ColumnInfo column18 = (ColumnInfo) ((ParseResult) stack.get(top - 0)).value;
			ObjectList list9 = (ObjectList) body;
			list9.add(column18);
			return new ParseResult(71, list9);
		}
		// Finishes a column definition by changing the ColumnInfo produced by the type rule in
		// place. The name comes from top - 6, and five optional markers follow it. Each marker is
		// applied only when its value is non-null, so absent markers leave the ColumnInfo's own
		// settings.
		case 198: {
			body = (String) ((ParseResult) stack.get(top - 6)).value;
			ColumnInfo column7 = (ColumnInfo) ((ParseResult) stack.get(top - 5)).value;
			Boolean value36 = (Boolean) ((ParseResult) stack.get(top - 4)).value;
			Boolean value25 = (Boolean) ((ParseResult) stack.get(top - 3)).value;
			Object[] value23 = (Object[]) ((ParseResult) stack
					.get(top - 2)).value;
			Boolean value22 = (Boolean) ((ParseResult) stack.get(top - 1)).value;
			Boolean value20 = (Boolean) ((ParseResult) stack.get(top - 0)).value;
			column7.setColumnName((String) body);
			// A TRUE marker sets nullable to 1 and a FALSE marker sets it to 0.
			if (value36 != null) {
				column7.setNullable(value36.booleanValue() ? 1 : 0);
			}

			// For the autoincrement, primary key and index markers, only presence counts. A FALSE
			// value sets the property to true just as TRUE does.
			if (value25 != null) {
				column7.setAutoIncrement(true);
			}

			// The value arrives as a one-element array from the optional value rule, and its first
			// element is stored.
			if (value23 != null) {
				column7.setValue(value23[0]);
			}

			if (value22 != null) {
				column7.setPrimaryKey(true);
			}

			if (value20 != null) {
				column7.setIndexed(true);
			}

			return new ParseResult(57, column7);
		}
		// Actions 199 to 205 take the JDBC type from the type symbol's kind. Sizes written in
		// parentheses become the second argument, and action 205's second number becomes the
		// third. For example, a type token followed by (10, 2) gives size 10 and 2.
		case 199: {
			ParseResult typeSymbol = (ParseResult) stack.get(top - 0);
			ColumnInfo column3 = new ColumnInfo(typeSymbol.kind, 0, 0, null);
			return new ParseResult(58, column3);
		}
		case 200: {
			ParseResult typeSymbol = (ParseResult) stack.get(top - 3);
			Number value19 = (Number) ((ParseResult) stack.get(top - 1)).value;
			ColumnInfo column8 = new ColumnInfo(typeSymbol.kind,
					value19.intValue(), 0, null);
			return new ParseResult(58, column8);
		}
		case 201: {
			ParseResult typeSymbol = (ParseResult) stack.get(top - 0);
			ColumnInfo column6 = new ColumnInfo(typeSymbol.kind, 0, 0, null);
			return new ParseResult(58, column6);
		}
		case 202: {
			ParseResult typeSymbol = (ParseResult) stack.get(top - 3);
			Number value17 = (Number) ((ParseResult) stack.get(top - 1)).value;
			ColumnInfo column4 = new ColumnInfo(typeSymbol.kind,
					value17.intValue(), 0, null);
			return new ParseResult(58, column4);
		}
		case 203: {
			ParseResult typeSymbol = (ParseResult) stack.get(top - 0);
			ColumnInfo column5 = new ColumnInfo(typeSymbol.kind, 0, 0, null);
			return new ParseResult(58, column5);
		}
		case 204: {
			ParseResult typeSymbol = (ParseResult) stack.get(top - 3);
			Number value15 = (Number) ((ParseResult) stack.get(top - 1)).value;
			ColumnInfo column = new ColumnInfo(typeSymbol.kind,
					value15.intValue(), 0, null);
			return new ParseResult(58, column);
		}
		case 205: {
			ParseResult typeSymbol = (ParseResult) stack.get(top - 5);
			Number value13 = (Number) ((ParseResult) stack.get(top - 3)).value;
			Number value9 = (Number) ((ParseResult) stack.get(top - 1)).value;
			ColumnInfo column1 = new ColumnInfo(typeSymbol.kind,
					value13.intValue(), value9.intValue(),
					null);
			return new ParseResult(58, column1);
		}
		// Actions 206 to 218 ignore the token's kind and use fixed type codes. Actions 211 and 212
		// also carry the type name string, and the date, time and timestamp forms in actions 214,
		// 216 and 218 carry the string at top - 1.
		case 206: {
			body = (ParseResult) stack.get(top - 0);
			ColumnInfo column2 = new ColumnInfo(4, 0, 0, null);
			return new ParseResult(58, column2);
		}
		case 207: {
			body = (ParseResult) stack.get(top - 0);
			ColumnInfo column3 = new ColumnInfo(1115, 0, 0, null);
			return new ParseResult(58, column3);
		}
		case 208: {
			body = (ParseResult) stack.get(top - 3);
			Number value7 = (Number) ((ParseResult) stack.get(top - 1)).value;
			ColumnInfo column4 = new ColumnInfo(Types.CHAR,
					value7.intValue(), 0, null);
			return new ParseResult(58, column4);
		}
		case 209: {
			body = (ParseResult) stack.get(top - 0);
			ColumnInfo column5 = new ColumnInfo(1115, 0, 0, null);
			return new ParseResult(58, column5);
		}
		case 210: {
			body = (ParseResult) stack.get(top - 3);
			Number value5 = (Number) ((ParseResult) stack.get(top - 1)).value;
			ColumnInfo column6 = new ColumnInfo(Types.CHAR,
					value5.intValue(), 0, null);
			return new ParseResult(58, column6);
		}
		case 211: {
			body = (String) ((ParseResult) stack.get(top - 1)).value;
			ColumnInfo column7 = new ColumnInfo(1111, 0, 0,
					(String) body);
			return new ParseResult(58, column7);
		}
		case 212: {
			body = (String) ((ParseResult) stack.get(top - 3)).value;
			Number value3 = (Number) ((ParseResult) stack.get(top - 1)).value;
			ColumnInfo column8 = new ColumnInfo(1111,
					value3.intValue(), 0, (String) body);
			return new ParseResult(58, column8);
		}
		case 213: {
			body = (ParseResult) stack.get(top - 0);
			ColumnInfo column10 = new ColumnInfo(Types.DATE, 0, 0, null);
			return new ParseResult(58, column10);
		}
		case 214: {
			body = (ParseResult) stack.get(top - 3);
			String value2 = (String) ((ParseResult) stack.get(top - 1)).value;
			ColumnInfo column9 = new ColumnInfo(Types.DATE, 0, 0,
					value2);
			return new ParseResult(58, column9);
		}
		case 215: {
			body = (ParseResult) stack.get(top - 0);
			ColumnInfo column11 = new ColumnInfo(Types.TIME, 0, 0, null);
			return new ParseResult(58, column11);
		}
		case 216: {
			body = (ParseResult) stack.get(top - 3);
			String value3 = (String) ((ParseResult) stack.get(top - 1)).value;
			ColumnInfo column10 = new ColumnInfo(Types.TIME, 0, 0,
					value3);
			return new ParseResult(58, column10);
		}
		case 217: {
			body = (ParseResult) stack.get(top - 0);
			ColumnInfo column13 = new ColumnInfo(Types.TIMESTAMP, 0, 0, null);
			return new ParseResult(58, column13);
		}
		case 218: {
			body = (ParseResult) stack.get(top - 3);
			String value4 = (String) ((ParseResult) stack.get(top - 1)).value;
			ColumnInfo column12 = new ColumnInfo(Types.TIMESTAMP, 0, 0,
					value4);
			return new ParseResult(58, column12);
		}
		// Actions 219 and 220 handle an optional condition of kind 50. Absent, it yields null;
		// present, it must evaluate to a boolean type.
		case 219:
			return new ParseResult(50, (Object) null);
		case 220:
			body = ((ParseResult) stack.get(top - 0)).value;
			body = checkBooleanExpression(body, this.parser.getFlags(), this.parser.getSqlText());
			return new ParseResult(50, body);
		case 221:
			return new ParseResult(47, (Object) null);
		case 222:
			body = (ObjectList) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(47, body);
		case 223:
			return new ParseResult(45, (Object) null);
		case 224:
			body = (ObjectList) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(45, body);
		// A three-state Boolean: null when absent, otherwise TRUE or FALSE depending on which rule
		// matched.
		case 225:
			return new ParseResult(52, (Object) null);
		case 226:
			body = Boolean.TRUE;
			return new ParseResult(52, body);
		case 227:
			body = Boolean.FALSE;
			return new ParseResult(52, body);
		case 228:
			return new ParseResult(51, (Object) null);
		// The same boolean check as the join and WHERE-style conditions, applied to kind 51.
		case 229:
			body = ((ParseResult) stack.get(top - 0)).value;
			body = checkBooleanExpression(body, this.parser.getFlags(), this.parser.getSqlText());
			return new ParseResult(51, body);
		case 230:
			return new ParseResult(48, (Object) null);
		// Pairs the value at top - 3 with the value at the top. Action 230 yields null when both
		// are absent.
		case 231: {
			body = ((ParseResult) stack.get(top - 3)).value;
			Object object4 = ((ParseResult) stack.get(top - 0)).value;
			Object[] object8 = new Object[] { body, object4 };
			return new ParseResult(48, object8);
		}
		case 232:
			return new ParseResult(46, (Object) null);
		case 233:
			body = (ObjectList) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(46, body);
		case 234:
			return new ParseResult(53, (Object) null);
		case 235:
			body = Boolean.TRUE;
			return new ParseResult(53, body);
		// Actions 236 and 237 collect values of kind 83, appending past a separator.
		case 236: {
			body = ((ParseResult) stack.get(top - 0)).value;
			ObjectList object11 = new ObjectList(10);
			object11.add(body);
			return new ParseResult(83, object11);
		}
		case 237: {
			body = (ObjectList) ((ParseResult) stack.get(top - 2)).value;
			Object token2 = ((ParseResult) stack.get(top - 0)).value;
			ObjectList value29 = (ObjectList) body;
			value29.add(token2);
			return new ParseResult(83, value29);
		}
		// Action 238 passes a value through and action 239 takes the value from inside delimiters.
		// Action 240 wraps its value in a one-element array, which unwrapSingle later collapses
		// back when the value is used in a binary operator or IN.
		case 238:
			body = ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(82, body);
		case 239:
			body = ((ParseResult) stack.get(top - 1)).value;
			return new ParseResult(82, body);
		case 240: {
			body = ((ParseResult) stack.get(top - 1)).value;
			Object[] array5 = new Object[] { body };
			return new ParseResult(82, array5);
		}
		// Actions 241 to 251 keep the whole symbol so that the caller can read its kind.
		case 241:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(41, body);
		case 242:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(41, body);
		case 243:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(41, body);
		case 244:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(41, body);
		case 245:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(41, body);
		case 246:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(41, body);
		case 247:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(41, body);
		case 248:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(41, body);
		case 249:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(41, body);
		case 250:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(41, body);
		case 251:
			body = (ParseResult) stack.get(top - 0);
			return new ParseResult(41, body);
		// Primary values. Numbers and strings pass through, and action 254 wraps a name in an
		// ExprWrapper with no target. That is the form wrapValue reuses in place and the only form
		// action 146 accepts as a column name. Action 256 yields null.
		case 252:
			body = (Number) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(84, body);
		case 253:
			body = (String) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(84, body);
		case 254: {
			body = (String) ((ParseResult) stack.get(top - 0)).value;
			ExprWrapper wrapper1 = new ExprWrapper((String) body);
			return new ParseResult(84, wrapper1);
		}
		case 255:
			body = ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(84, body);
		case 256:
			return new ParseResult(84, (Object) null);
		case 257:
			body = ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(84, body);
		case 258:
			body = (Variable) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(84, body);
		// A parenthesized list collapses to its element when it has one element. Otherwise it
		// becomes a plain Object[]. For example, (x) gives x and (x, y) gives Object[]{x, y}.
		case 259:
			body = (ObjectList) ((ParseResult) stack.get(top - 1)).value;
			if (((ObjectList) body).size() == 1) {
				body = ((ObjectList) body).get(0);
			} else {
				body = ((ObjectList) body).toArray();
			}

			return new ParseResult(84, body);
		case 260:
			body = (SubqueryResult) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(84, body);
		// Wraps a list of arguments in a FunctionCall whose first argument is -1.
		case 261: {
			body = (ObjectList) ((ParseResult) stack.get(top - 0)).value;
			FunctionCall stmt33 = new FunctionCall(-1, ((ObjectList) body).toArray());
			return new ParseResult(84, stmt33);
		}
		// Actions 262 to 269 and 272 to 273 each apply a fixed opcode to the values on either side
		// of the operator symbol. Actions 270 and 271 take the opcode from the kind of the
		// operator symbol at top - 1 instead.
		case 262: {
			body = ((ParseResult) stack.get(top - 2)).value;
			Object value19 = ((ParseResult) stack.get(top - 0)).value;
			body = buildBinaryExpression(18, body, value19);
			return new ParseResult(84, body);
		}
		case 263: {
			body = ((ParseResult) stack.get(top - 2)).value;
			Object value11 = ((ParseResult) stack.get(top - 0)).value;
			body = buildBinaryExpression(22, body, value11);
			return new ParseResult(84, body);
		}
		case 264: {
			body = ((ParseResult) stack.get(top - 2)).value;
			Object value9 = ((ParseResult) stack.get(top - 0)).value;
			body = buildBinaryExpression(23, body, value9);
			return new ParseResult(84, body);
		}
		case 265: {
			body = ((ParseResult) stack.get(top - 2)).value;
			Object value7 = ((ParseResult) stack.get(top - 0)).value;
			body = buildBinaryExpression(19, body, value7);
			return new ParseResult(84, body);
		}
		case 266: {
			body = ((ParseResult) stack.get(top - 2)).value;
			Object object14 = ((ParseResult) stack.get(top - 0)).value;
			body = buildBinaryExpression(16, body, object14);
			return new ParseResult(84, body);
		}
		case 267: {
			body = ((ParseResult) stack.get(top - 2)).value;
			Object object9 = ((ParseResult) stack.get(top - 0)).value;
			body = buildBinaryExpression(20, body, object9);
			return new ParseResult(84, body);
		}
		case 268: {
			body = ((ParseResult) stack.get(top - 2)).value;
			Object object4 = ((ParseResult) stack.get(top - 0)).value;
			body = buildBinaryExpression(21, body, object4);
			return new ParseResult(84, body);
		}
		case 269: {
			body = ((ParseResult) stack.get(top - 2)).value;
			Object object20 = ((ParseResult) stack.get(top - 0)).value;
			body = buildBinaryExpression(26, body, object20);
			return new ParseResult(84, body);
		}
		case 270: {
			body = ((ParseResult) stack.get(top - 2)).value;
			ParseResult opkind1 = (ParseResult) stack.get(top - 1);
			Object value28 = ((ParseResult) stack.get(top - 0)).value;
			body = buildBinaryExpression(opkind1.kind, body, value28);
			return new ParseResult(84, body);
		}
		case 271: {
			body = ((ParseResult) stack.get(top - 2)).value;
			ParseResult opkind = (ParseResult) stack.get(top - 1);
			Object value1 = ((ParseResult) stack.get(top - 0)).value;
			body = buildBinaryExpression(opkind.kind, body, value1);
			return new ParseResult(84, body);
		}
		case 272: {
			body = ((ParseResult) stack.get(top - 2)).value;
			Object object9 = ((ParseResult) stack.get(top - 0)).value;
			body = buildBinaryExpression(59, body, object9);
			return new ParseResult(84, body);
		}
		case 273: {
			body = ((ParseResult) stack.get(top - 2)).value;
			Object object3 = ((ParseResult) stack.get(top - 0)).value;
			body = buildBinaryExpression(60, body, object3);
			return new ParseResult(84, body);
		}
		// Unary operators with fixed opcodes. Action 276 passes its operand through unchanged.
		case 274:
			body = ((ParseResult) stack.get(top - 0)).value;
			body = Evaluator.applyUnary(61, body);
			return new ParseResult(84, body);
		case 275:
			body = ((ParseResult) stack.get(top - 0)).value;
			body = Evaluator.applyUnary(68, body);
			return new ParseResult(84, body);
		case 276:
			body = ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(84, body);
		case 277:
			body = ((ParseResult) stack.get(top - 0)).value;
			body = Evaluator.applyUnary(25, body);
			return new ParseResult(84, body);
		// The opcode depends only on whether the optional marker at top - 1 is present: 150 when
		// it is absent and 151 when it is present.
		case 278: {
			body = ((ParseResult) stack.get(top - 2)).value;
			Boolean odd2 = (Boolean) ((ParseResult) stack.get(top - 1)).value;
			body = Evaluator.applyUnary(
					odd2 == null ? 150 : 151, body);
			return new ParseResult(84, body);
		}
		// Builds an IN predicate. After unwrapping, the left side must be a single value, so a
		// one-element array is accepted and a multi-element array throws. The right side is
		// unwrapped the same way before Predicate.newIn.
		case 279: {
			body = ((ParseResult) stack.get(top - 2)).value;
			Boolean negate3 = (Boolean) ((ParseResult) stack.get(top - 1)).value;
			Object value15 = ((ParseResult) stack.get(top - 0)).value;
			body = unwrapSingle(body);
			if (body instanceof Object[]) {
				throw SQLState.SQLException(
						"Syntax Error on IN expression.",
						270336);
			} else {
				value15 = unwrapSingle(value15);
				Predicate stmt27 = Predicate.newIn(body, negate3, value15);
				return new ParseResult(84, stmt27);
			}
		}
		case 280: {
			body = ((ParseResult) stack.get(top - 3)).value;
			Boolean negate2 = (Boolean) ((ParseResult) stack.get(top - 2)).value;
			// Applies the same single-value check on the left side as action 279, reading it at
			// top - 3.
			body = unwrapSingle(body);
			if (body instanceof Object[]) {
				throw SQLState.SQLException(
						"Syntax Error on IN expression.",
						270336);
			} else {
				Boolean flag = negate2 == null ? Boolean.FALSE : Boolean.TRUE;
				return new ParseResult(84, flag);
			}
		}
		// Wraps a subquery in a Predicate with operator 39 and the optional Boolean read before
		// it.
		case 281: {
			body = (Boolean) ((ParseResult) stack.get(top - 1)).value;
			SubqueryResult stmt41 = (SubqueryResult) ((ParseResult) stack.get(top - 0)).value;
			Predicate stmt38 = new Predicate(39, (Boolean) body, stmt41);
			return new ParseResult(84, stmt38);
		}
		// Actions 282 and 283 set an operator code on the subquery object itself, so the same
		// SubqueryResult instance that action 386 registered with its enclosing level carries the
		// code.
		case 282: {
			SubqueryResult subquery = (SubqueryResult) ((ParseResult) stack.get(top - 0)).value;
			subquery.operator = 136;
			return new ParseResult(84, subquery);
		}
		case 283: {
			SubqueryResult subquery = (SubqueryResult) ((ParseResult) stack.get(top - 0)).value;
			subquery.operator = 137;
			return new ParseResult(84, subquery);
		}
		// Without an escape clause, LIKE uses a backslash as the escape character.
		case 284: {
			body = ((ParseResult) stack.get(top - 2)).value;
			Boolean equalFlag5 = (Boolean) ((ParseResult) stack.get(top - 1)).value;
			Object value16 = ((ParseResult) stack.get(top - 0)).value;
			Predicate stmt34 = Predicate
					.newLike(body, value16, new Character('\\'), equalFlag5);
			return new ParseResult(84, stmt34);
		}
		case 285: {
			body = ((ParseResult) stack.get(top - 3)).value;
			Boolean equalFlag4 = (Boolean) ((ParseResult) stack.get(top - 2)).value;
			Object value14 = ((ParseResult) stack.get(top - 1)).value;
			Object object9 = ((ParseResult) stack.get(top - 0)).value;
			// An explicit escape must already be a Character. Any other value, such as a longer
			// string, is rejected.
			if (!(object9 instanceof Character)) {
				throw SQLState
						.SQLException(
								"Syntax Error: {escape 'escape-character'} should be used in SQL LIKE clause",
								270336);
			} else {
				Predicate stmt30 = Predicate.newLike(body, value14,
						(Character) object9, equalFlag4);
				return new ParseResult(84, stmt30);
			}
		}
		// ILIKE follows the same rules as LIKE in actions 284 and 285, built through
		// Predicate.newILike.
		case 286: {
			body = ((ParseResult) stack.get(top - 2)).value;
			Boolean equalFlag3 = (Boolean) ((ParseResult) stack.get(top - 1)).value;
			Object value12 = ((ParseResult) stack.get(top - 0)).value;
			Predicate stmt26 = Predicate.newILike(body, value12,
					new Character('\\'), equalFlag3);
			return new ParseResult(84, stmt26);
		}
		case 287: {
			body = ((ParseResult) stack.get(top - 3)).value;
			Boolean equalFlag2 = (Boolean) ((ParseResult) stack.get(top - 2)).value;
			Object value10 = ((ParseResult) stack.get(top - 1)).value;
			Object object8 = ((ParseResult) stack.get(top - 0)).value;
			if (!(object8 instanceof Character)) {
				throw SQLState
						.SQLException(
								"Syntax Error: {escape 'escape-character'} should be used in SQL ILIKE clause",
								270336);
			} else {
				Predicate stmt22 = Predicate.newILike(body, value10,
						(Character) object8, equalFlag2);
				return new ParseResult(84, stmt22);
			}
		}
		case 288:
			body = ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(84, body);
		// Builds a BETWEEN predicate from the operand and both bounds. This form reads its flag
		// from top - 7 and passes TRUE as the last argument, while action 290 passes null.
		case 289: {
			body = (Boolean) ((ParseResult) stack.get(top - 7)).value;
			Object value8 = ((ParseResult) stack.get(top - 5)).value;
			Object value6 = ((ParseResult) stack.get(top - 3)).value;
			Object value4 = ((ParseResult) stack.get(top - 1)).value;
			Object stmt19 = Predicate.newBetween(value8, (Boolean) body, value6, value4,
					Boolean.TRUE);
			return new ParseResult(84, stmt19);
		}
		case 290: {
			body = ((ParseResult) stack.get(top - 4)).value;
			Boolean equalFlag1 = (Boolean) ((ParseResult) stack.get(top - 3)).value;
			Object value3 = ((ParseResult) stack.get(top - 2)).value;
			Object left = ((ParseResult) stack.get(top - 0)).value;
			Object stmt17 = Predicate.newBetween(body, equalFlag1,
					value3, left, null);
			return new ParseResult(84, stmt17);
		}
		// A function name with an empty argument list is resolved through
		// Evaluator.resolveFunction. Action 292 calls the function with its argument array.
		case 291: {
			body = (String) ((ParseResult) stack.get(top - 2)).value;
			Object stmt15 = Evaluator.resolveFunction((String) body);
			return new ParseResult(87, stmt15);
		}
		case 292: {
			body = (String) ((ParseResult) stack.get(top - 3)).value;
			ObjectList value1 = (ObjectList) ((ParseResult) stack.get(top - 1)).value;
			Object stmt21 = Evaluator.callFunction((String) body, value1.toArray());
			return new ParseResult(87, stmt21);
		}
		// Only COUNT, in any letter case, may take * as its argument. It is then called with a
		// one-element array holding null.
		case 293: {
			body = (String) ((ParseResult) stack.get(top - 3)).value;
			if (!((String) body).equalsIgnoreCase("COUNT")) {
				throw SQLState
						.SQLException(
								"Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.",
								270336);
			}

			Object stmt1 = Evaluator.callFunction((String) body, new Object[1]);
			return new ParseResult(87, stmt1);
		}
		// Actions 294 and 295 take the function name from a nested symbol whose value is itself a
		// ParseResult.
		case 294: {
			body = (String) (((ParseResult) ((ParseResult) stack.get(top - 2)).value).value);
			Object expr13 = Evaluator.resolveFunction((String) body);
			return new ParseResult(87, expr13);
		}
		case 295: {
			ParseResult nameSymbol = (ParseResult) ((ParseResult) stack.get(top - 3)).value;
			ObjectList object15 = (ObjectList) ((ParseResult) stack.get(top - 1)).value;
			Object expr12 = Evaluator.callFunction((String) nameSymbol.value, object15.toArray());
			return new ParseResult(87, expr12);
		}
		// Actions 296 to 298 pass the name and three or two of its arguments to
		// FunctionCall.create. Action 296 also passes a string from top - 1.
		case 296: {
			body = (String) ((ParseResult) stack.get(top - 6)).value;
			Object obj2 = ((ParseResult) stack.get(top - 4)).value;
			Object expr10 = ((ParseResult) stack.get(top - 2)).value;
			String expr8 = (String) ((ParseResult) stack.get(top - 1)).value;
			FunctionCall stmt16 = FunctionCall.create((String) body, obj2, expr10, expr8);
			return new ParseResult(87, stmt16);
		}
		case 297: {
			body = (String) ((ParseResult) stack.get(top - 7)).value;
			Object token1 = ((ParseResult) stack.get(top - 5)).value;
			Object stmt23 = ((ParseResult) stack.get(top - 3)).value;
			Object stmt14 = ((ParseResult) stack.get(top - 1)).value;
			FunctionCall stmt12 = FunctionCall.create((String) body, token1, stmt23, stmt14);
			return new ParseResult(87, stmt12);
		}
		case 298: {
			body = (String) ((ParseResult) stack.get(top - 5)).value;
			Object object7 = ((ParseResult) stack.get(top - 3)).value;
			Object object5 = ((ParseResult) stack.get(top - 1)).value;
			FunctionCall stmt9 = FunctionCall.create((String) body, object7, object5);
			return new ParseResult(87, stmt9);
		}
		// Actions 299 to 301 pass a value, a name string and up to two integers, with a missing
		// integer given as 0. For example, two numbers 3 and 5 give 3, 5, and a single 3 gives 3,
		// 0.
		case 299: {
			body = ((ParseResult) stack.get(top - 3)).value;
			String column13 = (String) ((ParseResult) stack.get(top - 1)).value;
			FunctionCall stmt8 = FunctionCall.create(body, column13, 0, 0);
			return new ParseResult(87, stmt8);
		}
		case 300: {
			body = ((ParseResult) stack.get(top - 6)).value;
			String amount1 = (String) ((ParseResult) stack.get(top - 4)).value;
			Number val2 = (Number) ((ParseResult) stack.get(top - 2)).value;
			FunctionCall stmt7 = FunctionCall.create(body, amount1, val2
					.intValue(), 0);
			return new ParseResult(87, stmt7);
		}
		case 301: {
			body = ((ParseResult) stack.get(top - 8)).value;
			String field1 = (String) ((ParseResult) stack.get(top - 6)).value;
			Number val11 = (Number) ((ParseResult) stack.get(top - 4)).value;
			Number val22 = (Number) ((ParseResult) stack.get(top - 2)).value;
			FunctionCall stmt6 = FunctionCall.create(body, field1, val11
					.intValue(), val22.intValue());
			return new ParseResult(87, stmt6);
		}
		// Actions 302 to 305 fill defaults for the three FunctionCall.create arguments. Without a
		// character, " " is used, and without a mode, "BOTH" is used.
		case 302: {
			body = ((ParseResult) stack.get(top - 1)).value;
			FunctionCall functionObject = FunctionCall.create(body, " ", "BOTH");
			return new ParseResult(87, functionObject);
		}
		case 303: {
			body = (String) ((ParseResult) stack.get(top - 3)).value;
			Object part1 = ((ParseResult) stack.get(top - 1)).value;
			FunctionCall stmt5 = FunctionCall.create(part1, (String) body, "BOTH");
			return new ParseResult(87, stmt5);
		}
		case 304: {
			body = (String) ((ParseResult) stack.get(top - 3)).value;
			Object part2 = ((ParseResult) stack.get(top - 1)).value;
			FunctionCall stmt4 = FunctionCall.create(part2, " ", (String) body);
			return new ParseResult(87, stmt4);
		}
		case 305: {
			body = (String) ((ParseResult) stack.get(top - 4)).value;
			String age1 = (String) ((ParseResult) stack.get(top - 3)).value;
			Object from = ((ParseResult) stack.get(top - 1)).value;
			FunctionCall stmt3 = FunctionCall.create(from, age1, (String) body);
			return new ParseResult(87, stmt3);
		}
		// Builds GROUP_CONCAT with its distinct flag set by the presence of the Boolean. Its
		// single argument is an Object[] of the value array, the optional second array (null when
		// absent) and the separator string.
		case 306: {
			body = (Boolean) ((ParseResult) stack.get(top - 4)).value;
			ObjectList object10 = (ObjectList) ((ParseResult) stack
					.get(top - 3)).value;
			ObjectList object7 = (ObjectList) ((ParseResult) stack.get(top - 2)).value;
			String value5 = (String) ((ParseResult) stack.get(top - 1)).value;
			AggregateFunction stmt24 = AggregateFunction
					.create(
							"GROUP_CONCAT",
							body != null,
							new Object[] { new Object[] { object10.toArray(),
									object7 == null ? null : object7.toArray(),
									value5 } });
			return new ParseResult(87, stmt24);
		}
		// DISTINCT is passed as true only for COUNT, SUM and AVG, compared without case. Every
		// other name gets false.
		case 307: {
			String functionName = (String) ((ParseResult) stack.get(top - 4)).value;
			Object token1 = ((ParseResult) stack.get(top - 1)).value;
			AggregateFunction stmt25 = AggregateFunction
					.create(
							functionName,
							functionName.equalsIgnoreCase("COUNT")
									|| functionName.equalsIgnoreCase("SUM")
									|| functionName.equalsIgnoreCase("AVG"),
							new Object[] { token1 });
			// A null result from AggregateFunction.create means the name is not an aggregate, and
			// that is reported as a misuse of DISTINCT.
			if (stmt25 == null) {
				throw SQLState.SQLException(
						"Syntax Error: DISTINCT is only for aggregate function.",
						270336);
			} else {
				return new ParseResult(87, stmt25);
			}
		}
		case 308:
			return new ParseResult(88, (Object) null);
		// The keyword is matched without case against SEPARATOR, so "separator" passes. Any other
		// word before the string throws.
		case 309: {
			String keyword = (String) ((ParseResult) stack.get(top - 1)).value;
			String separator = (String) ((ParseResult) stack.get(top - 0)).value;
			if (!keyword.equalsIgnoreCase("SEPARATOR")) {
				throw SQLState
						.SQLException(
								"Syntax Error: you should use SEPARATOR for GROUP_CONCAT.",
								270336);
			} else {
				return new ParseResult(88, separator);
			}
		}
		// Actions 310 and 311 collect values of kind 104 into one list.
		case 310: {
			body = ((ParseResult) stack.get(top - 0)).value;
			ObjectList expr7 = new ObjectList(10);
			expr7.add(body);
			return new ParseResult(104, expr7);
		}
		case 311: {
			body = (ObjectList) ((ParseResult) stack.get(top - 2)).value;
			Object object6 = ((ParseResult) stack.get(top - 0)).value;
			((ObjectList) body).add(object6);
			return new ParseResult(104, body);
		}
		case 312:
			body = (Number) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(79, body);
		case 313:
			body = (Number) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(79, body);
		// Builds a FunctionCall from the name at top - 2 and the value at top - 1.
		case 314: {
			body = (String) ((ParseResult) stack.get(top - 2)).value;
			Object value5 = ((ParseResult) stack.get(top - 1)).value;
			Object stmt16 = FunctionCall.create((String) body, value5);
			return new ParseResult(85, stmt16);
		}
		// Action 315 yields a string and action 316 yields a Variable. Actions 317 and 318 call
		// the named function with one of those as its only argument.
		case 315:
			body = (String) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(86, body);
		case 316:
			body = (Variable) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(86, body);
		case 317: {
			body = (String) ((ParseResult) stack.get(top - 3)).value;
			String column3 = (String) ((ParseResult) stack.get(top - 1)).value;
			Object stmt13 = Evaluator.callFunction((String) body, new Object[] { column3 });
			return new ParseResult(86, stmt13);
		}
		case 318: {
			body = (String) ((ParseResult) stack.get(top - 3)).value;
			Variable column5 = (Variable) ((ParseResult) stack.get(top - 1)).value;
			Object stmt11 = Evaluator.callFunction((String) body, new Object[] { column5 });
			return new ParseResult(86, stmt11);
		}
		// Starts a flat list with two null slots at indexes 0 and 1, followed by a pair of values.
		// For example, values w1 and t1 give [null, null, w1, t1].
		case 319: {
			body = ((ParseResult) stack.get(top - 2)).value;
			Object object1 = ((ParseResult) stack.get(top - 0)).value;
			ObjectList value29 = new ObjectList(10);
			value29.add((Object) null);
			value29.add((Object) null);
			value29.add(body);
			value29.add(object1);
			return new ParseResult(108, value29);
		}
		// Appends another pair to the same flat list. For example, w2 and t2 after the list above
		// give six entries.
		case 320: {
			body = (ObjectList) ((ParseResult) stack.get(top - 4)).value;
			Object object14 = ((ParseResult) stack.get(top - 2)).value;
			Object object13 = ((ParseResult) stack.get(top - 0)).value;
			ObjectList value18 = (ObjectList) body;
			value18.add(object14);
			value18.add(object13);
			return new ParseResult(108, value18);
		}
		// Takes the list from inside its delimiters. Actions 322 to 324 then pass values to the
		// list's insert at index 0, index 1 or both, leaving what insert does with the existing
		// entries to ObjectList.
		case 321:
			body = (ObjectList) ((ParseResult) stack.get(top - 1)).value;
			return new ParseResult(107, body);
		case 322: {
			body = (ObjectList) ((ParseResult) stack.get(top - 3)).value;
			Object object13 = ((ParseResult) stack.get(top - 1)).value;
			ObjectList value19 = (ObjectList) body;
			value19.insert(1, object13);
			return new ParseResult(107, value19);
		}
		case 323: {
			body = ((ParseResult) stack.get(top - 2)).value;
			ObjectList value20 = (ObjectList) ((ParseResult) stack.get(top - 1)).value;
			ObjectList list18 = value20;
			list18.insert(0, body);
			return new ParseResult(107, list18);
		}
		case 324: {
			body = ((ParseResult) stack.get(top - 4)).value;
			ObjectList value21 = (ObjectList) ((ParseResult) stack.get(top - 3)).value;
			Object object2 = ((ParseResult) stack.get(top - 1)).value;
			ObjectList list = value21;
			list.insert(0, body);
			list.insert(1, object2);
			return new ParseResult(107, list);
		}
		// Builds a QueryTask. The constructor receives the table first, then the name, the list
		// and the optional Boolean, in the reverse of their stack order.
		case 325: {
			body = (Boolean) ((ParseResult) stack.get(top - 4)).value;
			ObjectList name5 = (ObjectList) ((ParseResult) stack.get(top - 3)).value;
			String name1 = (String) ((ParseResult) stack.get(top - 2)).value;
			ColumnMeta name2 = (ColumnMeta) ((ParseResult) stack.get(top - 0)).value;
			QueryTask stmt10 = new QueryTask(name2, name1, name5, (Boolean) body);
			return new ParseResult(21, stmt10);
		}
		case 326:
			return new ParseResult(90, (Object) null);
		case 327:
			body = (ObjectList) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(90, body);
		// Index names. A name alone is stored as a String, while actions 330 and 331 store
		// Object[]{name, length}; action 343 relies on that to tell the two apart.
		case 328: {
			body = (String) ((ParseResult) stack.get(top - 0)).value;
			ObjectList value20 = new ObjectList(10);
			value20.add(body);
			return new ParseResult(89, value20);
		}
		case 329: {
			body = (ObjectList) ((ParseResult) stack.get(top - 2)).value;
			String name3 = (String) ((ParseResult) stack.get(top - 0)).value;
			ObjectList value21 = (ObjectList) body;
			value21.add((Object) name3);
			return new ParseResult(89, value21);
		}
		case 330: {
			body = (String) ((ParseResult) stack.get(top - 3)).value;
			Number val3 = (Number) ((ParseResult) stack.get(top - 1)).value;
			ObjectList value22 = new ObjectList(10);
			value22.add(new Object[] { body, val3 });
			return new ParseResult(89, value22);
		}
		case 331: {
			body = (ObjectList) ((ParseResult) stack.get(top - 5)).value;
			String object5 = (String) ((ParseResult) stack.get(top - 3)).value;
			Number val4 = (Number) ((ParseResult) stack.get(top - 1)).value;
			ObjectList object6 = (ObjectList) body;
			object6.add(new Object[] { object5, val4 });
			return new ParseResult(89, object6);
		}
		// Builds a ListExpression from the table at the top and the list two symbols back.
		case 332: {
			body = (ObjectList) ((ParseResult) stack.get(top - 2)).value;
			ColumnMeta object3 = (ColumnMeta) ((ParseResult) stack.get(top - 0)).value;
			ListExpression stmt3 = new ListExpression(object3, (ObjectList) body);
			return new ParseResult(22, stmt3);
		}
		case 333:
			return new ParseResult(91, (Object) null);
		case 334:
			body = (ObjectList) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(91, body);
		// A possibly qualified name. For example, "s" and "t" give "s.t".
		case 335:
			body = (String) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(61, body);
		case 336: {
			body = (String) ((ParseResult) stack.get(top - 2)).value;
			String name4 = (String) ((ParseResult) stack.get(top - 0)).value;
			StringBuffer modelName = new StringBuffer();
			modelName.append((String) body);
			modelName.append(".");
			modelName.append(name4);
			return new ParseResult(61, modelName.toString());
		}
		// Actions 337 and 338 collect names into a list of capacity 10.
		case 337: {
			body = (String) ((ParseResult) stack.get(top - 0)).value;
			ObjectList value23 = new ObjectList(10);
			value23.add(body);
			return new ParseResult(69, value23);
		}
		case 338: {
			body = (ObjectList) ((ParseResult) stack.get(top - 2)).value;
			String tableName = (String) ((ParseResult) stack.get(top - 0)).value;
			ObjectList bookList = (ObjectList) body;
			bookList.add((Object) tableName);
			return new ParseResult(69, bookList);
		}
		case 339:
			return new ParseResult(96, (Object) null);
		case 340:
			body = (String) ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(96, body);
		case 341:
			return new ParseResult(93, (Object) null);
		case 342:
			body = Boolean.TRUE;
			return new ParseResult(93, body);
		// Assembles an index statement from the name list at top - 6 and the definition list at
		// top - 1, along with other parts read at fixed offsets.
		case 343: {
			body = ((ParseResult) stack.get(top - 9)).value;
			Boolean value10 = (Boolean) ((ParseResult) stack.get(top - 7)).value;
			ObjectList value8 = (ObjectList) ((ParseResult) stack.get(top - 6)).value;
			String value12 = (String) ((ParseResult) stack.get(top - 5)).value;
			ColumnMeta value20 = (ColumnMeta) ((ParseResult) stack.get(top - 3)).value;
			ObjectList value26 = (ObjectList) ((ParseResult) stack.get(top - 1)).value;
			// The two lists must have the same length, and the message reports the difference. For
			// example, three names and two definitions report one missing index expression; two
			// names and three definitions report one missing index name. Both errors use a
			// separate code from the syntax errors.
			if (value8.size() != value26.size()) {
				if (value8.size() > value26.size()) {
					throw SQLState
							.SQLException(
									"Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "
											+ (value8.size() - value26
													.size())
											+ " index expression.",
									139264);
				}

				if (value8.size() < value26.size()) {
					throw SQLState
							.SQLException(
									"Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "
											+ (value26.size() - value8
													.size())
											+ " indexName.",
									139264);
				}
			}

			// Copies the definitions into an array of exactly the list size, so the loop below can
			// index names and definitions together.
			IndexDefinition[] value6 = new IndexDefinition[value26
					.size()];
			value26.toArray(value6);

			for (int value16 = 0; value16 < value6.length; ++value16) {
				Object nameObj = value8.get(value16);
				// An Object[] name carries a key length, read through Number.intValue. A plain
				// name sets the key length to 0.
				if (nameObj instanceof Object[]) {
					value6[value16].setIndexName(((Object[]) nameObj)[0]);
					value6[value16].keyLength = ((Number) ((Object[]) nameObj)[1])
							.intValue();
				} else {
					value6[value16].setIndexName(nameObj);
					value6[value16].keyLength = 0;
				}
			}

			CreateIndex stmt5 = new CreateIndex(value20, value12, value10,
					body, value6);
			return new ParseResult(20, stmt5);
		}
		// Actions 344 and 345 collect definitions, appending past a separator.
		case 344: {
			body = (IndexDefinition) ((ParseResult) stack.get(top - 0)).value;
			ObjectList value14 = new ObjectList(10);
			value14.add(body);
			return new ParseResult(92, value14);
		}
		case 345: {
			body = (ObjectList) ((ParseResult) stack.get(top - 2)).value;
			IndexDefinition value5 = (IndexDefinition) ((ParseResult) stack
					.get(top - 0)).value;
			ObjectList object5 = (ObjectList) body;
			object5.add(value5);
			return new ParseResult(92, object5);
		}
		// Stores both the toString text of the indexed expression and the expression object itself
		// on the definition built by action 347.
		case 346: {
			body = ((ParseResult) stack.get(top - 1)).value;
			IndexDefinition is3 = (IndexDefinition) ((ParseResult) stack.get(top - 0)).value;
			is3.expression = body.toString();
			is3.keyData = body;
			return new ParseResult(94, is3);
		}
		// Builds an index definition from three optional markers and a filter.
		case 347: {
			body = (Boolean) ((ParseResult) stack.get(top - 3)).value;
			Boolean optHash1 = (Boolean) ((ParseResult) stack.get(top - 2)).value;
			Boolean optUnique1 = (Boolean) ((ParseResult) stack.get(top - 1)).value;
			Object filter1 = ((ParseResult) stack.get(top - 0)).value;
			IndexDefinition is2 = new IndexDefinition();
			// The index type starts at 1, becomes 2 when the first marker is present and 3 when
			// the second marker is present. The later assignment wins, so both markers give 3.
			is2.indexType = 1;
			if (body != null) {
				is2.indexType = 2;
			}

			if (optHash1 != null) {
				is2.indexType = 3;
			}

			is2.unique = optUnique1 != null;
			// With no filter, filterExpression and indexFilter keep the values set by the
			// IndexDefinition constructor.
			if (filter1 != null) {
				is2.filterExpression = filter1.toString();
				is2.indexFilter = filter1;
			}

			return new ParseResult(95, is2);
		}
		// Actions 348 to 363 are optional markers. Absence gives null and presence gives TRUE,
		// with action 363 giving FALSE. Action 360 wraps its value in a one-element array, which
		// is the form whose first element action 198 reads.
		case 348:
			return new ParseResult(97, (Object) null);
		case 349:
			return new ParseResult(97, (Object) null);
		case 350:
			body = Boolean.TRUE;
			return new ParseResult(97, body);
		case 351:
			return new ParseResult(98, (Object) null);
		case 352:
			body = Boolean.TRUE;
			return new ParseResult(98, body);
		case 353:
			return new ParseResult(99, (Object) null);
		case 354:
			body = Boolean.TRUE;
			return new ParseResult(99, body);
		case 355:
			return new ParseResult(100, (Object) null);
		case 356:
			body = Boolean.TRUE;
			return new ParseResult(100, body);
		case 357:
			return new ParseResult(101, (Object) null);
		case 358:
			body = ((ParseResult) stack.get(top - 0)).value;
			return new ParseResult(101, body);
		case 359:
			return new ParseResult(103, (Object) null);
		case 360: {
			body = ((ParseResult) stack.get(top - 0)).value;
			Object[] array2 = new Object[] { body };
			return new ParseResult(103, array2);
		}
		case 361:
			return new ParseResult(102, (Object) null);
		case 362:
			body = Boolean.TRUE;
			return new ParseResult(102, body);
		case 363:
			body = Boolean.FALSE;
			return new ParseResult(102, body);
		// Actions 364 to 371 build small statements from an optional Boolean and a name or table.
		// Action 366 also passes a Variable.
		case 364: {
			body = (Boolean) ((ParseResult) stack.get(top - 1)).value;
			String value30 = (String) ((ParseResult) stack.get(top - 0)).value;
			NamedFlag stmt44 = new NamedFlag(value30, (Boolean) body);
			return new ParseResult(23, stmt44);
		}
		case 365: {
			body = (Boolean) ((ParseResult) stack.get(top - 1)).value;
			String value17 = (String) ((ParseResult) stack.get(top - 0)).value;
			TypedValue stmt62 = new TypedValue(value17, (Boolean) body, null);
			return new ParseResult(24, stmt62);
		}
		case 366: {
			body = (Boolean) ((ParseResult) stack.get(top - 2)).value;
			String flag6 = (String) ((ParseResult) stack.get(top - 1)).value;
			Variable stmt61 = (Variable) ((ParseResult) stack.get(top - 0)).value;
			TypedValue stmt60 = new TypedValue(flag6, (Boolean) body, stmt61);
			return new ParseResult(24, stmt60);
		}
		case 367: {
			body = (Boolean) ((ParseResult) stack.get(top - 1)).value;
			String flag5 = (String) ((ParseResult) stack.get(top - 0)).value;
			NamedFlagExpr stmt49 = new NamedFlagExpr(flag5, (Boolean) body);
			return new ParseResult(25, stmt49);
		}
		case 368: {
			body = (Boolean) ((ParseResult) stack.get(top - 1)).value;
			ColumnMeta flag4 = (ColumnMeta) ((ParseResult) stack.get(top - 0)).value;
			ParameterExpression stmt56 = new ParameterExpression(flag4, (Boolean) body);
			return new ParseResult(7, stmt56);
		}
		case 369: {
			body = (Boolean) ((ParseResult) stack.get(top - 1)).value;
			ColumnMeta flag3 = (ColumnMeta) ((ParseResult) stack.get(top - 0)).value;
			BooleanExpression stmt43 = new BooleanExpression(flag3, (Boolean) body);
			return new ParseResult(8, stmt43);
		}
		case 370: {
			body = (ColumnMeta) ((ParseResult) stack.get(top - 0)).value;
			SourceExpression stmt47 = new SourceExpression((ColumnMeta) body);
			return new ParseResult(9, stmt47);
		}
		case 371: {
			body = (ColumnMeta) ((ParseResult) stack.get(top - 0)).value;
			SingleOperandExpr stmt66 = new SingleOperandExpr((ColumnMeta) body);
			return new ParseResult(10, stmt66);
		}
		case 372: {
			body = (ColumnMeta) ((ParseResult) stack.get(top - 1)).value;
			AlterSpec flag2 = (AlterSpec) ((ParseResult) stack.get(top - 0)).value;
			AlterStatement stmt70 = new AlterStatement((ColumnMeta) body, flag2);
			return new ParseResult(6, stmt70);
		}
		// Wraps a single name in a one-element list stored under key 78, so it reaches
		// AlterStatement in the same spec form as action 374 builds.
		case 373: {
			body = (ColumnMeta) ((ParseResult) stack.get(top - 2)).value;
			String flag1 = (String) ((ParseResult) stack.get(top - 0)).value;
			AlterSpec field = new AlterSpec();
			ObjectList list16 = new ObjectList(10);
			list16.add((Object) flag1);
			field.setList(78, list16);
			AlterStatement stmt73 = new AlterStatement((ColumnMeta) body,
					field);
			return new ParseResult(6, stmt73);
		}
		// Starts an alter spec. The item's kind selects a list, and the item's value becomes that
		// list's first entry.
		case 374: {
			ParseResult spec0 = (ParseResult) ((ParseResult) stack.get(top - 0)).value;
			AlterSpec flag = new AlterSpec();
			ObjectList bookList1 = new ObjectList(10);
			bookList1.add(spec0.value);
			flag.setList(spec0.kind, bookList1);
			return new ParseResult(73, flag);
		}
		// Groups items by kind. The list for the kind is fetched, created and stored if absent,
		// then appended to. For example, two items of the same kind end up in one list with two
		// entries.
		case 375: {
			body = (AlterSpec) ((ParseResult) stack.get(top - 2)).value;
			ParseResult spec1 = (ParseResult) ((ParseResult) stack.get(top - 0)).value;
			AlterSpec spec = (AlterSpec) body;
			ObjectList value1 = (ObjectList) spec
					.get(spec1.kind);
			if (value1 == null) {
				value1 = new ObjectList(10);
				spec.setList(spec1.kind,
						value1);
			}

			value1.add(spec1.value);
			return new ParseResult(73, spec);
		}
		// Actions 376 to 380 tag each alter item with a fixed kind (117, 121, 74, 119 or 78),
		// which action 375 uses as its grouping key. Action 379 carries a two-string array.
		case 376: {
			body = (ColumnInfo) ((ParseResult) stack.get(top - 0)).value;
			ParseResult value = new ParseResult(117, body);
			return new ParseResult(74, value);
		}
		case 377: {
			body = (ColumnInfo) ((ParseResult) stack.get(top - 0)).value;
			ParseResult result = new ParseResult(121, body);
			return new ParseResult(74, result);
		}
		case 378: {
			body = (String) ((ParseResult) stack.get(top - 0)).value;
			ParseResult result2 = new ParseResult(74, body);
			return new ParseResult(74, result2);
		}
		case 379: {
			body = (String) ((ParseResult) stack.get(top - 2)).value;
			String amount3 = (String) ((ParseResult) stack.get(top - 0)).value;
			ParseResult result3 = new ParseResult(119, new String[] {
					(String) body, amount3 });
			return new ParseResult(74, result3);
		}
		case 380: {
			body = (String) ((ParseResult) stack.get(top - 0)).value;
			ParseResult result4 = new ParseResult(78, body);
			return new ParseResult(74, result4);
		}
		// Actions 381 to 384 are optional markers: null when absent, otherwise TRUE or FALSE.
		case 381:
			return new ParseResult(77, (Object) null);
		case 382:
			body = Boolean.TRUE;
			return new ParseResult(77, body);
		case 383:
			return new ParseResult(78, (Object) null);
		case 384:
			body = Boolean.FALSE;
			return new ParseResult(78, body);
		case 385:
			// entering a nested subquery level
			body = (ParseResult) stack.get(top - 0);
			// Raising position makes nested reductions collect their nodes under the deeper level.
			// No list is created here; action 386 adds lists only when a level is left.
			this.parser.position++;
			return new ParseResult(125, (Object) null);
		// Closes a subquery level: its collected lists are attached to the plan and TreeNode, and
		// both are then registered one level up. Example: starting at position 0 with one buffer
		// list, an inner subquery raises position to 2. Its action 386 pads the buffer to two
		// lists, lowers position to 1 and adds its node to list 1. The outer action 386 then finds
		// two lists (more than position 1), attaches list 1, lowers position to 0 and adds its own
		// node to list 0.
		case 386: {
			if (((ParseResult) stack.get(top - 2)).value != null) {
				body = (SubqueryResult) ((ParseResult) stack
						.get(top - 2)).value;
			}

			body = (ParseResult) stack.get(top - 3);
			QueryPlan plan = (QueryPlan) ((ParseResult) stack
					.get(top - 1)).value;
			TreeNode node = new TreeNode(plan);
			SubqueryResult subquery = new SubqueryResult();
			// A level that registered nothing has no list at its position. In that case the node
			// and the plan keep their default children and subqueries.
			if (this.parser.buffer.size() > this.parser.position) {
				node.children = plan.arguments = TreeNode
						.fromList((ObjectList) this.parser.buffer
								.get(this.parser.position));
				subquery.children = plan.subqueries = SubqueryResult
						.toArray((ObjectList) this.parser.scratchBuffer
								.get(this.parser.position));
			}

			// Pads both buffers so that a list exists at position - 1, the level the node is added
			// to next.
			while (this.parser.buffer.size() < this.parser.position) {
				this.parser.buffer.add(new ObjectList(5));
				this.parser.scratchBuffer.add(new ObjectList(5));
			}

			// leaving the nested level: register the subquery with the enclosing one
			--this.parser.position;
			((ObjectList) this.parser.buffer.get(this.parser.position))
					.add(node);
			((ObjectList) this.parser.scratchBuffer
					.get(this.parser.position)).add(subquery);
			return new ParseResult(38, subquery);
		}
		}

		// Reached only when the action number matches no case above.
		throw new Exception("Invalid action number found in internal parse table");
	}
}
