/*
 * Turns each reduction of an LR parse into a value: reduce receives an action number, hands it to
 * one of five group methods chosen by action / 30, and the group's switch reads the values of the
 * reduced symbols from the ObjectStack at offsets below top, where top - 0 is the most recently
 * pushed entry. Each case combines those values into BinaryExpr, UnaryExpr, FunctionExpr,
 * PredicateChain, PredicatedExpr, ConstantNode, LocationStep or ObjectList objects. It returns
 * them in a new ParseNode whose first argument is a result number that alternative rules share.
 * Later reductions read these values back from the stack, so the trees grow bottom up. Action 0 is
 * the one case that calls parser.stop(), and any number without a case ends in SQLException.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.ObjectStack;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;
import com.valsalia.xml.ExpressionEvaluator;
import com.valsalia.xml.VariableReference;

import java.sql.SQLException;

class NamespaceAware {

	XPathStatement statement;

	/**
	 * Returns the step it is given as is, so the field argument does not change the result. The
	 * function cases pass 0x0000, 0x0002 or 0x0003, and in each of them the LocationStep from the
	 * stack reaches FunctionExpr itself.
	 */
	private LocationStep adjustStep(LocationStep ls, int field)
			throws SQLException {
		return ls;
	}

	/**
	 * Never returns normally: it always throws an SQLException whose message begins with 0A000 and
	 * embeds the variable's string form, with 787202 as the second argument. The
	 * ExpressionEvaluator return type lets case 91 call it inside a ParseNode constructor, which
	 * is then never reached.
	 */
	private ExpressionEvaluator unsupportedVariable(VariableReference v)
			throws SQLException {
		throw SqlErrors.createSqlException("0A000 Variable " + v
				+ " doesn't be supported now", 787202);
	}

	/**
	 * Wraps a step and its predicate chain in one FunctionExpr. Case 94 is the only caller and
	 * passes the values found at top - 3 and top - 1.
	 */
	private ExpressionEvaluator makeFunction(LocationStep ls, PredicateChain pc)
			throws SQLException {
		return (new FunctionExpr(ls, pc));
	}

	// Reduce actions are split into groups of 30 action numbers each.
	public final ParseNode reduce(int action, LRParser parser,
			ObjectStack stack, int top) throws SQLException {
		// Java integer division truncates toward zero, so 75 goes to reduceGroup2 and 135 to
		// reduceGroup4. Numbers 0 to 29, any negative number and any quotient of 5 or more, such
		// as 150, fall through to reduceGroup0, whose default throws for everything outside 0 to
		// 29.
		switch (action / 30) {
		case 1:
			return reduceGroup1(action, parser, stack, top);
		case 2:
			return reduceGroup2(action, parser, stack, top);
		case 3:
			return reduceGroup3(action, parser, stack, top);
		case 4:
			return reduceGroup4(action, parser, stack, top);
		}
		return reduceGroup0(action, parser, stack, top);
	}

	private ParseNode reduceGroup0(int action, LRParser parser,
			ObjectStack stack, int top) throws SQLException {
		// In every case top - 0 is the last symbol of the reduced rule and top - n lies n entries
		// below it. Each read casts the entry to ParseNode and then its value to the type the case
		// expects, so an entry of another type ends the parse with ClassCastException rather than
		// SQLException.
		switch (action) {

		case 0:
		{
			// The result is the value at top - 1, so the entry at top - 0 is not read.
			// parser.stop() is called before the ParseNode is built, and no other action touches
			// parser.
			Object _thisNT = null;
			PredicateChain predicate_Predicate = (PredicateChain) ((ParseNode) stack
					.get(top - 1)).value;
			parser.stop();
			return new ParseNode(0, predicate_Predicate);
		}

		case 1:
		{
			Object _thisNT = null;
			PredicateChain pc_PredicateChain = (PredicateChain) ((ParseNode) stack
					.get(top - 0)).value;
			return new ParseNode(1, pc_PredicateChain);
		}

		case 2:
		{
			Object _thisNT = null;
			ExpressionEvaluator predicate_Expr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			// Starts a chain from a single expression that case 3 then extends. A chain of three
			// expressions therefore reduces once through this case and twice through case 3.
			PredicateChain THIS = new PredicateChain(predicate_Expr);
			_thisNT = THIS;
			return new ParseNode(2, _thisNT);
		}

		case 3:
		{
			Object _thisNT = null;
			PredicateChain pc_PredicateChain = (PredicateChain) ((ParseNode) stack
					.get(top - 2)).value;
			ExpressionEvaluator predicate_Expr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			// The value is whatever the static PredicateChain.append returns, not
			// pc_PredicateChain itself. The chain comes from top - 2 and the new expression from
			// top - 0, and the entry at top - 1 is not read.
			PredicateChain THIS = PredicateChain.append(pc_PredicateChain,
					predicate_Expr);
			_thisNT = THIS;
			return new ParseNode(2, _thisNT);
		}

		// actions 4 to 7 read their operands but produce no value
		case 4:
		{
			Object _thisNT = null;
			ObjectList args_Arguments = (ObjectList) ((ParseNode) stack
					.get(top - 2)).value;
			ExpressionEvaluator argExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			return new ParseNode(3, _thisNT);
		}

		case 5:
		{
			Object _thisNT = null;
			ObjectList args_Arguments = (ObjectList) ((ParseNode) stack
					.get(top - 2)).value;
			ExpressionEvaluator argExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			return new ParseNode(3, _thisNT);
		}

		case 6:
		{
			Object _thisNT = null;
			ObjectList args_Arguments = (ObjectList) ((ParseNode) stack
					.get(top - 2)).value;
			ExpressionEvaluator argExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			return new ParseNode(3, _thisNT);
		}

		case 7:
		{
			Object _thisNT = null;
			PredicateChain predicate_Predicate = (PredicateChain) ((ParseNode) stack
					.get(top - 5)).value;
			ExpressionEvaluator ee_Expr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 2)).value;
			ExpressionEvaluator lastExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			return new ParseNode(3, _thisNT);
		}

		case 8:
			// Number 3 can thus hold either the null value produced by cases 4 to 7 or the
			// expression passed through here, so anything reading it must accept both.
			return new ParseNode(3, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 9:
		{
			Object _thisNT = null;
			VariableReference vr_VariableReference = (VariableReference) ((ParseNode) stack
					.get(top - 2)).value;
			ExpressionEvaluator e_Expr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			// Starts a fresh list holding one BinaryExpr with code 71 that pairs the variable
			// reference at top - 2 with the expression at top - 0. The entry at top - 1 is not
			// read.
			ObjectList list = new ObjectList();
			list.add(new BinaryExpr(71, vr_VariableReference, e_Expr));
			return new ParseNode(4, list);
		}

		case 10:
		{
			Object _thisNT = null;
			ObjectList list = (ObjectList) ((ParseNode) stack.get(top - 4)).value;
			VariableReference vr_VariableReference = (VariableReference) ((ParseNode) stack
					.get(top - 2)).value;
			ExpressionEvaluator e_Expr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			// Appends to the list object taken from top - 4 instead of copying it, so entries keep
			// source order. Two bindings reduce once by case 9 and once here, giving that same
			// list with two BinaryExpr entries.
			list.add(new BinaryExpr(71, vr_VariableReference, e_Expr));
			return new ParseNode(4, list);
		}

		case 11:
			return new ParseNode(5, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 12:
		{
			Object _thisNT = null;
			// Binary rules read the left operand at top - 2 and the right at top - 0 and skip top
			// - 1. This case and several below use the factory BinaryExpr.create, whose result is
			// typed only as ExpressionEvaluator, while others call the BinaryExpr constructor
			// directly.
			ExpressionEvaluator THIS = BinaryExpr.create(12,
					(ExpressionEvaluator) ((ParseNode) stack.get(top - 2)).value,
					(ExpressionEvaluator) ((ParseNode) stack.get(top - 0)).value);
			return new ParseNode(5, THIS);
		}

		case 13:
			return new ParseNode(6, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 14:
		{
			Object _thisNT = null;
			ExpressionEvaluator THIS = BinaryExpr.create(11,
					(ExpressionEvaluator) ((ParseNode) stack.get(top - 2)).value,
					(ExpressionEvaluator) ((ParseNode) stack.get(top - 0)).value);
			return new ParseNode(6, THIS);
		}

		case 15:
			return new ParseNode(7, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 16:
		{
			Object _thisNT = null;
			ExpressionEvaluator equality_expr_EqualityExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 2)).value;
			// The operator code is the flags of the ParseNode stored as the value of the entry at
			// top - 1. That is one level deeper than cases 75, 79 and 107, which read flags from
			// the stack entry itself. Cases 17 and 18 read it the same way.
			ParseNode eq_op_EqOp = (ParseNode) ((ParseNode) stack.get(top - 1)).value;
			ExpressionEvaluator relational_expr_RelationalExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			BinaryExpr THIS = new BinaryExpr(eq_op_EqOp.flags,
					equality_expr_EqualityExpr, relational_expr_RelationalExpr);
			_thisNT = THIS;
			return new ParseNode(7, _thisNT);
		}

		case 17:
		{
			Object _thisNT = null;
			ExpressionEvaluator expr_Expr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 2)).value;
			ParseNode eq_op_EqOp = (ParseNode) ((ParseNode) stack.get(top - 1)).value;
			ExpressionEvaluator rightExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			BinaryExpr THIS = new BinaryExpr(eq_op_EqOp.flags, expr_Expr,
					rightExpr);
			_thisNT = THIS;
			return new ParseNode(7, _thisNT);
		}

		case 18:
		{
			Object _thisNT = null;
			ExpressionEvaluator expr_Expr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 2)).value;
			ParseNode eq_op_EqOp = (ParseNode) ((ParseNode) stack.get(top - 1)).value;
			ExpressionEvaluator rightExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			BinaryExpr THIS = new BinaryExpr(eq_op_EqOp.flags, expr_Expr,
					rightExpr);
			_thisNT = THIS;
			return new ParseNode(7, _thisNT);
		}

		case 19:
			return new ParseNode(8, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 20:
		{
			Object _thisNT = null;
			ExpressionEvaluator expr_Expr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 2)).value;
			// The middle entry's value is read, but the fixed code 41 is passed. The BinaryExpr
			// built here is therefore the same kind whatever the operator symbol held.
			Object eq_op_EqOp = ((ParseNode) stack.get(top - 1)).value;
			ExpressionEvaluator rightExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			BinaryExpr THIS = new BinaryExpr(41, expr_Expr, rightExpr);
			_thisNT = THIS;
			return new ParseNode(8, _thisNT);
		}

		case 21:
			return new ParseNode(9, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 22:
		{
			Object _thisNT = null;
			ExpressionEvaluator result = BinaryExpr.create(1,
					(ExpressionEvaluator) ((ParseNode) stack.get(top - 2)).value,
					(ExpressionEvaluator) ((ParseNode) stack.get(top - 0)).value);
			return new ParseNode(9, result);
		}

		case 23:
		{
			Object _thisNT = null;
			ExpressionEvaluator leftExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 2)).value;
			ExpressionEvaluator rightExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			BinaryExpr THIS = new BinaryExpr(2, leftExpr, rightExpr);
			_thisNT = THIS;
			return new ParseNode(9, _thisNT);
		}

		case 24:
			// Cases 24 to 28 all produce number 13. Case 24 passes its operand through, 25 uses
			// the factory with code 3, and 26 to 28 construct BinaryExpr with codes 4, 5 and 6.
			return new ParseNode(13, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 25:
		{
			Object _thisNT = null;
			ExpressionEvaluator result = BinaryExpr.create(3,
					(ExpressionEvaluator) ((ParseNode) stack.get(top - 2)).value,
					(ExpressionEvaluator) ((ParseNode) stack.get(top - 0)).value);
			return new ParseNode(13, result);
		}

		case 26:
		{
			Object _thisNT = null;
			ExpressionEvaluator leftExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 2)).value;
			ExpressionEvaluator rightExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			BinaryExpr THIS = new BinaryExpr(4, leftExpr, rightExpr);
			_thisNT = THIS;
			return new ParseNode(13, _thisNT);
		}

		case 27:
		{
			Object _thisNT = null;
			ExpressionEvaluator leftExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 2)).value;
			ExpressionEvaluator rightExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			BinaryExpr THIS = new BinaryExpr(5, leftExpr, rightExpr);
			_thisNT = THIS;
			return new ParseNode(13, _thisNT);
		}

		case 28:
		{
			Object _thisNT = null;
			ExpressionEvaluator leftExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 2)).value;
			ExpressionEvaluator rightExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			BinaryExpr THIS = new BinaryExpr(6, leftExpr, rightExpr);
			_thisNT = THIS;
			return new ParseNode(13, _thisNT);
		}

		case 29:
			return new ParseNode(14, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		default:
			// From reduce, numbers of 30 or more arrive here only when the quotient is 5 or
			// higher, as with 150. Negative numbers also arrive here, and all of these throw.
			throw new SQLException(
					"Invalid action number found in internal parse table");

		}
	}

	private ParseNode reduceGroup1(int action, LRParser parser,
			ObjectStack stack, int top) throws SQLException {
		switch (action) {

		case 30:
		{
			Object _thisNT = null;
			// Cases 30 and 31 make the same BinaryExpr.create call with code 21 under number 14,
			// so either rule yields the same kind of node.
			ExpressionEvaluator result = BinaryExpr.create(21,
					(ExpressionEvaluator) ((ParseNode) stack.get(top - 2)).value,
					(ExpressionEvaluator) ((ParseNode) stack.get(top - 0)).value);
			return new ParseNode(14, result);
		}

		case 31:
		{
			Object _thisNT = null;
			ExpressionEvaluator result = BinaryExpr.create(21,
					(ExpressionEvaluator) ((ParseNode) stack.get(top - 2)).value,
					(ExpressionEvaluator) ((ParseNode) stack.get(top - 0)).value);
			return new ParseNode(14, result);
		}

		case 32:
			return new ParseNode(15, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 33:
		{
			Object _thisNT = null;
			ExpressionEvaluator result = BinaryExpr.create(22,
					(ExpressionEvaluator) ((ParseNode) stack.get(top - 2)).value,
					(ExpressionEvaluator) ((ParseNode) stack.get(top - 0)).value);
			return new ParseNode(15, result);
		}

		case 34:
		{
			Object _thisNT = null;
			ExpressionEvaluator leftExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 2)).value;
			ExpressionEvaluator rightExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			BinaryExpr THIS = new BinaryExpr(23, leftExpr, rightExpr);
			_thisNT = THIS;
			return new ParseNode(15, _thisNT);
		}

		case 35:
			return new ParseNode(16, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 36:
		{
			Object _thisNT = null;
			ExpressionEvaluator leftExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 2)).value;
			ExpressionEvaluator rightExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			BinaryExpr THIS = new BinaryExpr(42, leftExpr, rightExpr);
			_thisNT = THIS;
			return new ParseNode(16, _thisNT);
		}

		case 37:
			return new ParseNode(17, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 38:
		{
			Object _thisNT = null;
			ExpressionEvaluator expr_Expr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 2)).value;
			ExpressionEvaluator rightExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			BinaryExpr THIS = new BinaryExpr(43, expr_Expr, rightExpr);
			_thisNT = THIS;
			return new ParseNode(17, _thisNT);
		}

		case 39:
			return new ParseNode(18, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 40:
		{
			Object _thisNT = null;
			ExpressionEvaluator leftExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 2)).value;
			ExpressionEvaluator rightExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			BinaryExpr THIS = new BinaryExpr(44, leftExpr, rightExpr);
			_thisNT = THIS;
			return new ParseNode(18, _thisNT);
		}

		case 41:
			return new ParseNode(20, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 42:
		{
			Object _thisNT = null;
			ExpressionEvaluator leftExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 2)).value;
			ExpressionEvaluator rightExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			// Uses code 44 like case 40, but the result is filed under number 20 instead of 18.
			BinaryExpr THIS = new BinaryExpr(44, leftExpr, rightExpr);
			_thisNT = THIS;
			return new ParseNode(20, _thisNT);
		}

		case 43:
			return new ParseNode(21, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 44:
		{
			Object _thisNT = null;
			// Wraps the single operand through UnaryExpr.make with code 2. Cases 43 and 45 pass
			// their operand through unchanged under the same number 21.
			ExpressionEvaluator THIS = UnaryExpr.make(2,
					(ExpressionEvaluator) ((ParseNode) stack.get(top - 0)).value);
			_thisNT = THIS;
			return new ParseNode(21, _thisNT);
		}

		case 45:
			return new ParseNode(21, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 46:
			return new ParseNode(22, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 47:
		{
			Object _thisNT = null;
			// Cases 47 to 52 wrap the whole stack entry, not its value, so the new node's value is
			// itself a ParseNode that a reader must unwrap twice. That is the shape cases 16 to 18
			// read for their middle operand. Cases 53 to 61 do the same under numbers 10 and 12.
			ParseNode axis_PathExpr = (ParseNode) stack.get(top - 0);
			return new ParseNode(11, axis_PathExpr);
		}

		case 48:
		{
			Object _thisNT = null;
			ParseNode var_PathExpr = (ParseNode) stack.get(top - 0);
			return new ParseNode(11, var_PathExpr);
		}

		case 49:
		{
			Object _thisNT = null;
			ParseNode prefix_PathExpr = (ParseNode) stack.get(top - 0);
			return new ParseNode(11, prefix_PathExpr);
		}

		case 50:
		{
			Object _thisNT = null;
			ParseNode word_PathExpr = (ParseNode) stack.get(top - 0);
			return new ParseNode(11, word_PathExpr);
		}

		case 51:
		{
			Object _thisNT = null;
			ParseNode dollor_axis_PathExpr = (ParseNode) stack.get(top - 0);
			return new ParseNode(11, dollor_axis_PathExpr);
		}

		case 52:
			return new ParseNode(11, ((ParseNode) stack.get(top - 0)));

		case 53:
			return new ParseNode(10, ((ParseNode) stack.get(top - 0)));

		case 54:
			return new ParseNode(10, ((ParseNode) stack.get(top - 0)));

		case 55:
			return new ParseNode(10, ((ParseNode) stack.get(top - 0)));

		case 56:
			return new ParseNode(10, ((ParseNode) stack.get(top - 0)));

		case 57:
			return new ParseNode(10, ((ParseNode) stack.get(top - 0)));

		case 58:
			return new ParseNode(10, ((ParseNode) stack.get(top - 0)));

		case 59:
			return new ParseNode(12, ((ParseNode) stack.get(top - 0)));

		default:
			throw new SQLException(
					"Invalid action number found in internal parse table");

		}
	}

	private ParseNode reduceGroup2(int action, LRParser parser,
			ObjectStack stack, int top) throws SQLException {
		switch (action) {

		case 60:
			return new ParseNode(12, ((ParseNode) stack.get(top - 0)));

		case 61:
			return new ParseNode(12, ((ParseNode) stack.get(top - 0)));

		case 62:
		{
			Object _thisNT = null;
			// Reads nothing from the stack. It builds a new list holding only the marker Integer
			// 31 and hands it to UnaryExpr.fromArgs.
			ObjectList list_Arguments = new ObjectList();
			list_Arguments.add(new Integer(31));
			ExpressionEvaluator THIS = UnaryExpr.fromArgs(list_Arguments);
			_thisNT = THIS;
			return new ParseNode(23, _thisNT);
		}

		case 63:
		{
			Object _thisNT = null;
			ObjectList args_Arguments = (ObjectList) ((ParseNode) stack
					.get(top - 0)).value;
			// Mutates the list from the stack in place, putting the marker at index 0 before
			// fromArgs sees it. The list [a, 31, b] built by cases 66 and 67 becomes [31, a, 31,
			// b], so markers and expressions alternate with a marker first. Case 64 does the same
			// with 32, and case 65 passes the list unchanged.
			args_Arguments.insert(0, new Integer(31));
			ExpressionEvaluator THIS = UnaryExpr.fromArgs(args_Arguments);
			return new ParseNode(23, THIS);
		}

		case 64:
		{
			Object _thisNT = null;
			ObjectList args_Arguments = (ObjectList) ((ParseNode) stack
					.get(top - 0)).value;
			args_Arguments.insert(0, new Integer(32));
			ExpressionEvaluator THIS = UnaryExpr.fromArgs(args_Arguments);
			return new ParseNode(23, THIS);
		}

		case 65:
			return new ParseNode(
					23,
					UnaryExpr.fromArgs((ObjectList) ((ParseNode) stack
							.get(top - 0)).value));

		case 66:
		{
			Object _thisNT = null;
			ExpressionEvaluator e_Expr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			// Starts an argument list with one expression. Cases 67 and 68 append a marker, 31 or
			// 32, and then the expression at top - 0 to the list at top - 2, so every expression
			// after the first is preceded by its marker.
			ObjectList THIS = new ObjectList();
			THIS.add(e_Expr);
			return new ParseNode(24, THIS);
		}

		case 67:
		{
			Object _thisNT = null;
			ObjectList list_Arguments = (ObjectList) ((ParseNode) stack
					.get(top - 2)).value;
			ExpressionEvaluator e_Expr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			list_Arguments.add(new Integer(31));
			list_Arguments.add(e_Expr);
			return new ParseNode(24, list_Arguments);
		}

		case 68:
		{
			Object _thisNT = null;
			ObjectList list_Arguments = (ObjectList) ((ParseNode) stack
					.get(top - 2)).value;
			ExpressionEvaluator e_Expr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			list_Arguments.add(new Integer(32));
			list_Arguments.add(e_Expr);
			return new ParseNode(24, list_Arguments);
		}

		case 69:
			return new ParseNode(25, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 70:
			return new ParseNode(25, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 71:
			return new ParseNode(26, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 72:
		{
			Object _thisNT = null;
			// The base expression is at top - 3 and the chain at top - 1, and the entries at top -
			// 2 and top - 0 are not read. Case 89 builds the same shape under number 35.
			PredicatedExpr predicated = PredicatedExpr.withPredicate(
					(ExpressionEvaluator) ((ParseNode) stack.get(top - 3)).value,
					(PredicateChain) ((ParseNode) stack.get(top - 1)).value);
			return new ParseNode(26, predicated);
		}

		case 73:
			return new ParseNode(27, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 74:
			return new ParseNode(27, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 75:
		{
			Object _thisNT = null;
			// Unlike case 16, the operator code is the flags of the stack entry at top - 1 itself.
			// The operand at top - 0 becomes the UnaryExpr's argument, and case 79 repeats this
			// under number 30.
			ParseNode multi_op_MultiOp = ((ParseNode) stack.get(top - 1));
			ExpressionEvaluator path_expr_PrimaryExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			ExpressionEvaluator unary_expr_UnaryExpr = UnaryExpr.make(
					multi_op_MultiOp.flags, path_expr_PrimaryExpr);
			return new ParseNode(28, unary_expr_UnaryExpr);
		}

		case 76:
		{
			Object _thisNT = null;
			ExpressionEvaluator unary_expr_UnaryExpr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			return new ParseNode(28, unary_expr_UnaryExpr);
		}

		case 77:
			return new ParseNode(29, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 78:
		{
			Object _thisNT = null;
			// Always uses code 76, whatever symbol preceded the operand, because only top - 0 is
			// read.
			ExpressionEvaluator path_expr_PlusUnaryExpr = UnaryExpr.make(76,
					(ExpressionEvaluator) ((ParseNode) stack.get(top - 0)).value);
			return new ParseNode(29, path_expr_PlusUnaryExpr);
		}

		case 79:
		{
			Object _thisNT = null;
			ParseNode opNode = (ParseNode) stack.get(top - 1);
			ExpressionEvaluator operand = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value;
			ExpressionEvaluator path_expr_PathExpr = UnaryExpr.make(
					opNode.flags, operand);
			return new ParseNode(30, path_expr_PathExpr);
		}

		case 80:
			// Reads nothing from the stack and passes a null operand, so the UnaryExpr with code
			// 96 is built without any input value.
			return new ParseNode(30, UnaryExpr.make(96, null));

		case 81:
			return new ParseNode(31, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 82:
			return new ParseNode(31, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 83:
			// Cases 83 and 84 put either a LocationStep or an ExpressionEvaluator under number 33.
			// The casts only check the runtime type, so readers of 33 receive whichever object was
			// stored.
			return new ParseNode(33, (LocationStep) ((ParseNode) stack
					.get(top - 0)).value);

		case 84:
			return new ParseNode(33, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 85:
		{
			Object _thisNT = null;
			// A new LocationStep for "*" is created on each reduction, so separate results never
			// share one instance.
			LocationStep abbr_WILDCARD = new LocationStep("*");
			_thisNT = abbr_WILDCARD;
			return new ParseNode(34, _thisNT);
		}

		case 86:
			return new ParseNode(34, UnaryExpr.make(102,
					(LocationStep) ((ParseNode) stack.get(top - 0)).value));

		case 87:
			return new ParseNode(34, UnaryExpr.make(103,
					(LocationStep) ((ParseNode) stack.get(top - 0)).value));

		case 88:
			return new ParseNode(35, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 89:
		{
			Object _thisNT = null;
			PredicatedExpr predicated = PredicatedExpr.withPredicate(
					(ExpressionEvaluator) ((ParseNode) stack.get(top - 3)).value,
					(PredicateChain) ((ParseNode) stack.get(top - 1)).value);
			return new ParseNode(35, predicated);
		}

		default:
			throw new SQLException(
					"Invalid action number found in internal parse table");

		}
	}

	private ParseNode reduceGroup3(int action, LRParser parser,
			ObjectStack stack, int top) throws SQLException {
		switch (action) {

		case 90:
		{
			Object _thisNT = null;
			Object literal_Literal = ((ParseNode) stack.get(top - 0)).value;
			// The stack value is wrapped without a cast, so a Number, a String or any other object
			// becomes the constant.
			ConstantNode THIS = new ConstantNode(literal_Literal);
			_thisNT = THIS;
			return new ParseNode(36, _thisNT);
		}

		case 91:
			// unsupportedVariable always throws, so reducing a variable reference here aborts the
			// parse with SQLException and no ParseNode is built.
			return new ParseNode(
					36,
					unsupportedVariable((VariableReference) ((ParseNode) stack
							.get(top - 0)).value));

		case 92:
			return new ParseNode(36, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 93:
		{
			Object _thisNT = null;
			Object literal = ((ParseNode) stack.get(top - 0)).value;
			// The literal at top - 0 is read, but the result is UnaryExpr.make(97, null) whatever
			// the literal holds.
			ExpressionEvaluator result = UnaryExpr.make(97, null);
			return new ParseNode(36, result);
		}

		case 94:
			return new ParseNode(
					36,
					makeFunction((LocationStep) ((ParseNode) stack.get(top - 3)).value,
							(PredicateChain) ((ParseNode) stack.get(top - 1)).value));

		case 95:
			// Puts a null value under number 39, while case 96 puts a PredicateChain there, so any
			// reader of number 39 must accept null.
			return new ParseNode(39, null);

		case 96:
			return new ParseNode(39, (PredicateChain) ((ParseNode) stack
					.get(top - 0)).value);

		case 97:
		{
			Object _thisNT = null;
			Object eq_NCNAME = ((ParseNode) stack.get(top - 0)).value;
			_thisNT = eq_NCNAME;
			return new ParseNode(37, _thisNT);
		}

		case 98:
			// Cases 98 and 99 require a Number and case 100 a String, throwing ClassCastException
			// otherwise, while case 97 accepts any object. In all four the value goes up
			// unchanged.
			return new ParseNode(37, (Number) ((ParseNode) stack.get(top - 0)).value);

		case 99:
			return new ParseNode(37, (Number) ((ParseNode) stack.get(top - 0)).value);

		case 100:
			return new ParseNode(37, (String) ((ParseNode) stack.get(top - 0)).value);

		case 101:
		{
			Object _thisNT = null;
			// Case 101 builds FunctionExpr(331) with no argument, and case 102 uses the same code
			// with the chain at top - 1.
			FunctionExpr function_NT = new FunctionExpr(331);
			_thisNT = function_NT;
			return new ParseNode(38, function_NT);
		}

		case 102:
		{
			Object _thisNT = null;
			FunctionExpr function_NT = new FunctionExpr(331,
					(PredicateChain) ((ParseNode) stack.get(top - 1)).value);
			_thisNT = function_NT;
			return new ParseNode(38, function_NT);
		}

		case 103:
			return new ParseNode(19, (LocationStep) ((ParseNode) stack
					.get(top - 0)).value);

		case 104:
		{
			Object _thisNT = null;
			// The step sits at top - 1, and the entry at top - 0 is not read.
			ExpressionEvaluator result = UnaryExpr.make(111,
					(LocationStep) ((ParseNode) stack.get(top - 1)).value);
			return new ParseNode(19, result);
		}

		case 105:
			return new ParseNode(40, new FunctionExpr(219));

		case 106:
			return new ParseNode(40, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 107:
		{
			Object _thisNT = null;
			ExpressionEvaluator ee_NodeType = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 1)).value;
			// The operand is at top - 1 and the operator code is the flags of the entry at top -
			// 0. This is the reverse of cases 75 and 79, where the operator precedes the operand.
			ExpressionEvaluator result = UnaryExpr.make(
					((ParseNode) stack.get(top - 0)).flags, ee_NodeType);
			return new ParseNode(40, result);
		}

		case 108:
			return new ParseNode(41, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 109:
			return new ParseNode(41, new FunctionExpr(269));

		case 110:
		{
			// Because adjustStep returns its argument, the value is the LocationStep from top - 0
			// itself. It shares number 41 with the FunctionExpr of case 109 and the expression of
			// case 108.
			LocationStep abbr_LocationPath = adjustStep(
					(LocationStep) ((ParseNode) stack.get(top - 0)).value, 0x0002);
			return new ParseNode(41, abbr_LocationPath);
		}

		case 111:
		{
			Object _thisNT = null;
			ExpressionEvaluator argument = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 1)).value;
			// Most cases from here to 135 build a FunctionExpr with a fixed leading code and read
			// their argument at top - 1 or lower. The entry at top - 0 is not read by them.
			FunctionExpr function = new FunctionExpr(225, argument);
			_thisNT = function;
			return new ParseNode(32, _thisNT);
		}

		case 112:
		{
			Object _thisNT = null;
			ExpressionEvaluator argument = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 1)).value;
			FunctionExpr function = new FunctionExpr(201, argument);
			return new ParseNode(32, function);
		}

		case 113:
		{
			Object _thisNT = null;
			FunctionExpr function = new FunctionExpr(201);
			return new ParseNode(32, function);
		}

		case 114:
			return new ParseNode(32, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 115:
		{
			// Code 229 appears in three forms: with no argument here, with one expression in case
			// 117, and with an expression plus a step in case 119.
			FunctionExpr function = new FunctionExpr(229);
			return new ParseNode(32, function);
		}

		case 116:
		{
			LocationStep location = adjustStep((LocationStep) ((ParseNode) stack
					.get(top - 1)).value, 0x0000);
			FunctionExpr function = new FunctionExpr(202, location);
			return new ParseNode(32, function);
		}

		case 117:
		{
			Object _thisNT = null;
			ExpressionEvaluator argument = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 1)).value;
			FunctionExpr function = new FunctionExpr(229, argument);
			return new ParseNode(32, function);
		}

		case 118:
		{
			Object _thisNT = null;
			LocationStep firstStep = (LocationStep) ((ParseNode) stack
					.get(top - 3)).value;
			LocationStep secondStep = (LocationStep) ((ParseNode) stack
					.get(top - 1)).value;
			LocationStep adjustedFirst = adjustStep(firstStep, 0x0000);
			LocationStep adjustedSecond = adjustStep(secondStep, 0x0003);
			// Two steps are read, at top - 3 and top - 1, and pass through adjustStep with 0x0000
			// and 0x0003 in that order before both go to FunctionExpr(202). Case 116 uses the same
			// code with one step.
			FunctionExpr function = new FunctionExpr(202, adjustedFirst,
					adjustedSecond);
			return new ParseNode(32, function);
		}

		case 119:
		{
			Object _thisNT = null;
			ExpressionEvaluator argument = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 3)).value;
			LocationStep location = adjustStep((LocationStep) ((ParseNode) stack
					.get(top - 1)).value, 0x0003);
			FunctionExpr function = new FunctionExpr(229, argument, location);
			return new ParseNode(32, function);
		}

		default:
			throw new SQLException(
					"Invalid action number found in internal parse table");

		}
	}

	private ParseNode reduceGroup4(int action, LRParser parser,
			ObjectStack stack, int top) throws SQLException {
		switch (action) {

		case 120:
			return new ParseNode(32, (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 0)).value);

		case 121:
		{
			Object _thisNT = null;
			LocationStep location = adjustStep((LocationStep) ((ParseNode) stack
					.get(top - 1)).value, 0x0000);
			FunctionExpr function = new FunctionExpr(231, location);
			return new ParseNode(32, function);
		}

		case 122:
		{
			Object _thisNT = null;
			FunctionExpr function = new FunctionExpr(379);
			return new ParseNode(32, function);
		}

		case 123:
		{
			Object _thisNT = null;
			LocationStep location = (LocationStep) ((ParseNode) stack
					.get(top - 1)).value;
			// This step does not go through adjustStep, unlike the steps in the neighbouring
			// function cases. Case 124 uses the same code 228 with a literal wrapped in
			// ConstantNode.
			FunctionExpr function = new FunctionExpr(228, location);
			return new ParseNode(32, function);
		}

		case 124:
		{
			Object _thisNT = null;
			// The cast requires a String, so any other literal type fails here with
			// ClassCastException.
			String literal = (String) ((ParseNode) stack.get(top - 1)).value;
			FunctionExpr function = new FunctionExpr(228,
					new ConstantNode(literal));
			return new ParseNode(32, function);
		}

		case 125:
		{
			Object _thisNT = null;
			FunctionExpr function = new FunctionExpr(227);
			return new ParseNode(32, function);
		}

		case 126:
		{
			Object _thisNT = null;
			FunctionExpr function = new FunctionExpr(226);
			return new ParseNode(32, function);
		}

		case 127:
		{
			Object _thisNT = null;
			FunctionExpr function = new FunctionExpr(224);
			return new ParseNode(32, function);
		}

		case 128:
		{
			Object _thisNT = null;
			// Cases 128 to 134 produce number 42 with codes 233 and 234. Code 233 takes no
			// argument, an expression, or an expression and a step, while 234 takes one step or
			// two.
			FunctionExpr function = new FunctionExpr(233);
			return new ParseNode(42, function);
		}

		case 129:
		{
			Object _thisNT = null;
			LocationStep location = adjustStep((LocationStep) ((ParseNode) stack
					.get(top - 1)).value, 0x0000);
			FunctionExpr function = new FunctionExpr(234, location);
			return new ParseNode(42, function);
		}

		case 130:
		{
			Object _thisNT = null;
			ExpressionEvaluator expr_Expr = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 1)).value;
			FunctionExpr function = new FunctionExpr(233, expr_Expr);
			return new ParseNode(42, function);
		}

		case 131:
		{
			Object _thisNT = null;
			LocationStep firstStep = (LocationStep) ((ParseNode) stack
					.get(top - 3)).value;
			LocationStep secondStep = (LocationStep) ((ParseNode) stack
					.get(top - 1)).value;
			LocationStep adjustedFirst = adjustStep(firstStep, 0x0000);
			LocationStep adjustedSecond = adjustStep(secondStep, 0x0003);
			FunctionExpr function = new FunctionExpr(234, adjustedFirst,
					adjustedSecond);
			return new ParseNode(42, function);
		}

		case 132:
		{
			Object _thisNT = null;
			ExpressionEvaluator argument = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 3)).value;
			LocationStep location = adjustStep((LocationStep) ((ParseNode) stack
					.get(top - 1)).value, 0x0003);
			FunctionExpr function = new FunctionExpr(233, argument, location);
			return new ParseNode(42, function);
		}

		case 133:
		{
			Object _thisNT = null;
			// Reads the steps at top - 4 and top - 2, one entry lower than case 131, so its rule
			// has one more symbol after the second step. The first step also gets 0x0002 instead
			// of 0x0000.
			LocationStep firstStep = (LocationStep) ((ParseNode) stack
					.get(top - 4)).value;
			LocationStep secondStep = (LocationStep) ((ParseNode) stack
					.get(top - 2)).value;
			LocationStep adjustedFirst = adjustStep(firstStep, 0x0002);
			LocationStep adjustedSecond = adjustStep(secondStep, 0x0003);
			FunctionExpr function = new FunctionExpr(234, adjustedFirst,
					adjustedSecond);
			return new ParseNode(42, function);
		}

		case 134:
		{
			Object _thisNT = null;
			// The same one-entry shift as case 133 relative to case 132: the argument is at top -
			// 4 and the step at top - 2.
			ExpressionEvaluator argument = (ExpressionEvaluator) ((ParseNode) stack
					.get(top - 4)).value;
			LocationStep location = adjustStep((LocationStep) ((ParseNode) stack
					.get(top - 2)).value, 0x0003);
			FunctionExpr function = new FunctionExpr(233, argument, location);
			return new ParseNode(42, function);
		}

		case 135:
		{
			Object _thisNT = null;
			LocationStep abbr_LocationPath = adjustStep(
					(LocationStep) ((ParseNode) stack.get(top - 1)).value, 0x0000);
			// The only case producing number 43: it wraps the single step at top - 1 in
			// FunctionExpr(235).
			FunctionExpr function = new FunctionExpr(235, abbr_LocationPath);
			return new ParseNode(43, function);
		}

		default:
			// Numbers 136 to 149 reach this group through reduce and end here, since no case
			// covers them.
			throw new SQLException(
					"Invalid action number found in internal parse table");

		}
	}
}
