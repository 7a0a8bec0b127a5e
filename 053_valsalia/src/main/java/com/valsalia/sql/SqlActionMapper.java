/*
 * Turns each reduction of an LR grammar for SQL into the object that reduction builds. reduce
 * receives a rule number, reads the values of that rule's right-hand side from the parse stack at
 * offsets counted back from locationCount, and returns a new ParseItem tagged with a left-hand
 * symbol number. Small rules pass a value through, or start an ObjectList or append to one in
 * place. Larger rules build statement, column, index and constraint objects, and expression rules
 * fold operands through ValueConverter, OperatorExpr, FunctionCall and AggregateExpr as they are
 * reduced. State shared between reductions lives in the parser field: the SQL text, the nesting
 * depth in state, and two parallel stacks holding one list per depth of subquery references and
 * placeholder scopes. Case 403 raises the depth, case 404 lowers it and records the subquery at
 * the enclosing depth, and the statement-level cases 3, 45 and 54 collect the lists left at their
 * own depth.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.global.ObjectList;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.ParseStack;
import com.valsalia.parser.ParseItem;
import com.valsalia.parser.LRParser;
import com.valsalia.e.AggregateExpr;
import com.valsalia.e.FunctionCall;
import com.valsalia.e.IdentifierExpr;
import com.valsalia.e.OperatorExpr;
import com.valsalia.e.ParameterExpr;
import com.valsalia.e.ValueConverter;
import com.valsalia.sql.common.ColumnName;
import com.valsalia.sql.common.SqlTypes;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Has no constructor of its own, so the parser field starts out null and must be assigned before
 * reduce runs any case that reads it.
 */
class SqlActionMapper {
	/**
	 * Shared per-parse state read by many cases. sql is sliced for statement text and size is
	 * copied into new blocks. state is the current nesting depth, and stack and valueStack hold
	 * one ObjectList per depth. getType, getName and session are handed on to the converters and
	 * node constructors.
	 */
	ExpressionParser parser;
	/**
	 * Returns an IdentifierExpr that carries the alias label. An unqualified IdentifierExpr is
	 * reused and changed in place, so the caller's own object gets the alias. Any other value,
	 * including a qualified identifier, is wrapped in a new IdentifierExpr named by its toString,
	 * with the original object kept as its value.
	 */
	private static final IdentifierExpr withAlias(final Object obj, final String label) {
		IdentifierExpr e;
		if (obj instanceof IdentifierExpr && ((IdentifierExpr) obj).getQualifier()==null) {
			e = (IdentifierExpr) obj;
		} else {
			// A null expression cannot be turned into a name by toString, so it becomes an
			// identifier named "null" with the string "null" as its value and no owner.
			if (obj == null) {
				e = new IdentifierExpr("null");
				e.setValue("null");
				e.setOwner(null);
			} else {
				e = new IdentifierExpr(obj.toString());
				e.setValue(obj);
			}
		}
		e.setAlias(label);
		return e;
	}
	/**
	 * Converts the operand with ValueConverter, using the parser's type and name, and accepts the
	 * converted result only when SqlTypes.typeOf reports one of the two listed codes. Any other
	 * type raises a syntax error that quotes the operand as written. Cases 191, 222 and 231 run
	 * their optional condition through here before storing it.
	 */
	private static final Object requireBoolean(final Object obj,final int type,final String name) throws SQLException {
		final Object e=ValueConverter.convert(obj, type, name);
		switch(SqlTypes.typeOf(e)) {
		case -7:
		case -80298029:
			return e;
		default:throw SQLState.SQLException("Syntax Error: Can't confirm whether "+obj+" is a boolean expression.",270336);
		}
	}
	/**
	 * Applies an alias by setting the name of a QueryNode or the label of a ColumnName. Any other
	 * object, such as a function call or a null, is left unchanged and no error is raised.
	 */
	private static final void setLabel(Object e, final String label) throws SQLException {
		if(e instanceof QueryNode) {
			((QueryNode)e).setName(label);
		} else if(e instanceof ColumnName) {
			((ColumnName)e).setLabel(label);
		}
	}
	/**
	 * Both operands are unwrapped first, so a parenthesized single value such as (a) reaches
	 * convertOperation as a rather than as a one-element Object[]. The parser's type and name go
	 * along as context for the conversion.
	 */
	private Object operation(final int kind,final Object arg1, final Object arg2) throws SQLException {
		return ValueConverter.convertOperation(kind, unwrap(arg1), unwrap(arg2), parser.getType(), parser.getName());
	}
	/**
	 * Only a one-element Object[] is unwrapped. An empty array, an array of two or more values,
	 * and any non-array value are returned unchanged.
	 */
	private static final Object unwrap(Object obj) {
		if(obj instanceof Object[]) {
			Object[] vs=(Object[])obj;
			if(vs.length==1) obj=vs[0];//a parenthesized single value
		}
		return obj;
	}
	/**
	 * Runs once per reduction. The symbol at locationCount - 0 is the rightmost symbol of the rule
	 * and locationCount - k is the symbol k places to its left, so a rule of n symbols spans
	 * offsets 0 to n-1. Offsets that a case skips hold symbols whose values it does not need. Each
	 * cast assumes the grammar put that type at that offset; any other type fails with a
	 * ClassCastException.
	 */
	public final ParseItem reduce(final int action, final LRParser ctx, final ParseStack popStack, final int locationCount)
			throws Exception {
		switch(action) {

		case 0:
		{
			// Two-symbol rule: the finished SelectBlock sits one place below the top, and the top
			// symbol's value is not read.
			SelectBlock v1 = (SelectBlock)((ParseItem)popStack.get(locationCount - 1)).value;
			// The whole input has been reduced, so the parser's state is reset (beginParse) before
			// the finished block is handed back.
			ctx.beginParse(); return new ParseItem(0, v1);
		}

		case 1:
		{
			AbstractStatement s1 = (AbstractStatement)((ParseItem)popStack.get(locationCount - 0)).value;
			// The first statement starts a new block. size is copied from the parser only here, so
			// statements added later by case 2 do not refresh it.
			SelectBlock v1 = new SelectBlock();
			v1.size = parser.size; v1.statements.add(s1); return new ParseItem(1, v1);
		}

		case 2:
		{
			SelectBlock v1 = (SelectBlock)((ParseItem)popStack.get(locationCount - 1)).value;
			AbstractStatement s2 = (AbstractStatement)((ParseItem)popStack.get(locationCount - 0)).value;
			// Left-recursive list rule: the same block object is extended, so statements keep
			// their source order.
			v1.statements.add(s2); return new ParseItem(1, v1);
		}

		case 3:
		{
			AbstractStatement s1 = (AbstractStatement)((ParseItem)popStack.get(locationCount - 1)).value;
			// The terminator item carries the statement name as its value and its span within
			// parser.sql as start and end.
			ParseItem v2 = (ParseItem)popStack.get(locationCount - 0);
			s1.name = (String)v2.value;
			// An end of zero or less means no span was recorded, so the whole SQL text with a
			// semicolon appended is used. Otherwise substring takes the half-open span; for
			// example, start 0 and end 8 over "SELECT 1;SELECT 2" give "SELECT 1".
			if(v2.end<=0) {
				s1.sqlText = parser.sql + ";";
			} else {
				s1.sqlText = parser.sql.substring(v2.start, v2.end);
			}
			// The lists for the current depth are taken only when stack holds exactly state+1
			// entries. They are removed from both stacks at the same index, which keeps stack and
			// valueStack in step and leaves the next statement with no lists. If the sizes differ,
			// source and placeholders are not touched.
			if(parser.stack.size()==parser.state+1) {
				s1.source = SubqueryRef.parse((ObjectList)parser.stack.remove(parser.state));
				s1.placeholders=Placeholder.parse((ObjectList)parser.valueStack.remove(parser.state));
			}
			return new ParseItem(2, s1);
		}

		case 4:
		{
			// Cases 4 to 37 are unit rules: each kind of statement object passes through unchanged
			// under the common symbol 3.
			SelectSource s1 = (SelectSource)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 5:
		{
			InsertSpec s1 = (InsertSpec)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 6:
		{
			CreateTableStatement s1 = (CreateTableStatement)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 7:
		{
			DropSpec s1 = (DropSpec)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 8:
		{
			ParamStatement s1 = (ParamStatement)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 9:
		{
			SubqueryRequest s1 = (SubqueryRequest)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 10:
		{
			CreateIndexSpec s1 = (CreateIndexSpec)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 11:
		{
			IndexDefinition s1 = (IndexDefinition)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 12:
		{
			ColumnList s1 = (ColumnList)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 13:
		{
			ColumnCheck s1 = (ColumnCheck)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 14:
		{
			DefaultValue s1 = (DefaultValue)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 15:
		{
			IndexSpec s1 = (IndexSpec)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 16:
		{
			TableSpec s1 = (TableSpec)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 17:
		{
			ViewSpec s1 = (ViewSpec)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 18:
		{
			ParamBinder s1 = (ParamBinder)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 19:
		{
			OptionHolder s1 = (OptionHolder)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 20:
		{
			UniqueSpec s1 = (UniqueSpec)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 21:
		{
			ColumnExpr s1 = (ColumnExpr)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 22:
		{
			SchemaSpec s1 = (SchemaSpec)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 23:
		{
			SequenceSpec s1 = (SequenceSpec)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 24:
		{
			NullableColumn s1 = (NullableColumn)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 25:
		{
			ParamHolder s1 = (ParamHolder)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 26:
		{
			ValueNode s1 = (ValueNode)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 27:
		{
			TagHolder s1 = (TagHolder)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 28:
		{
			ScanNode s1 = (ScanNode)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 29:
		{
			TextLiteral s1 = (TextLiteral)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 30:
		{
			OrderSpec s1 = (OrderSpec)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 31:
		{
			HintSpec s1 = (HintSpec)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 32:
		{
			EmptySpec s1 = (EmptySpec)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 33:
		{
			GrantSpec s1 = (GrantSpec)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 34:
		{
			SetStatement s1 = (SetStatement)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 35:
		{
			DeclareStatement s1 = (DeclareStatement)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 36:
		{
			TypedColumn s1 = (TypedColumn)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 37:
		{
			SetOp s1 = (SetOp)((ParseItem)popStack.get(locationCount - 0)).value;
			 return new ParseItem(3, s1);
		}

		case 38:
		{
			// Empty rule: no symbol is read, and each reduction yields a fresh EmptySpec.
			EmptySpec n = new EmptySpec(); return new ParseItem(14, n);
		}

		case 39:
		{
			ColumnName s1 = (ColumnName)((ParseItem)popStack.get(locationCount - 1)).value;
			Object s2 = ((ParseItem)popStack.get(locationCount - 0)).value;
			// The second value is passed on unconverted; SubqueryRequest receives whatever object
			// the grammar placed there.
			SubqueryRequest n=new SubqueryRequest(s1,s2);
			return new ParseItem(12, n);
		}

		case 40:
		{
			// Reads offsets 3, 1 and 0; offset 2 holds a symbol whose value is not used.
			ColumnName s1 = (ColumnName)((ParseItem)popStack.get(locationCount - 3)).value;
			ObjectList s2 = (ObjectList)((ParseItem)popStack.get(locationCount - 1)).value;
			Object s3 = ((ParseItem)popStack.get(locationCount - 0)).value;
			ParamStatement n=new ParamStatement(s1,s2,s3);
			return new ParseItem(13, n);
		}

		case 41:
		{
			ObjectList s1 = (ObjectList)((ParseItem)popStack.get(locationCount - 0)).value;
			SetStatement n=new SetStatement(s1);
			return new ParseItem(38, n);
		}

		case 42:
		{
			ObjectList s1 = (ObjectList)((ParseItem)popStack.get(locationCount - 2)).value;
			ColumnDefinition s2 = (ColumnDefinition)((ParseItem)popStack.get(locationCount - 1)).value;
			Object[] s3 = (Object[])((ParseItem)popStack.get(locationCount - 0)).value;
			// The optional third part arrives as a one-element holder, so a null holder means it
			// was not given, while a holder whose element is null still passes that null on.
			DeclareStatement n=new DeclareStatement(s1,s2,s3==null?null:s3[0]);
			return new ParseItem(39, n);
		}

		case 43:
		{
			String s1 = (String)((ParseItem)popStack.get(locationCount - 2)).value;
			Object s2 = ((ParseItem)popStack.get(locationCount - 0)).value;
			// Starts a list of {name, value} pairs; the symbol between name and value, at offset
			// 1, is not read.
			ObjectList u=new ObjectList(10);
			u.add((Object)new Object[] {s1,s2});
			return new ParseItem(61, u);
		}

		case 44:
		{
			ObjectList u0 = (ObjectList)((ParseItem)popStack.get(locationCount - 4)).value;
			String s1 = (String)((ParseItem)popStack.get(locationCount - 2)).value;
			Object s2 = ((ParseItem)popStack.get(locationCount - 0)).value;
			// Appends to the list built so far and returns the same object, so every earlier pair
			// stays in it.
			ObjectList u=u0;
			u.add((Object)new Object[] {s1,s2});
			return new ParseItem(61, u);
		}

		case 45:
		{
			SelectSource n0 = (SelectSource)((ParseItem)popStack.get(locationCount - 3)).value;
			ObjectList s1 = (ObjectList)((ParseItem)popStack.get(locationCount - 2)).value;
			Object[] s3 = (Object[])((ParseItem)popStack.get(locationCount - 1)).value;
			Boolean s4 = (Boolean)((ParseItem)popStack.get(locationCount - 0)).value;
			// The trailing clauses are stored on the query object itself rather than on a copy.
			n0.orderBy=s1;
			n0.hints=s3;
			// A non-null s4 requests locking. It is refused when the query has an into target or
			// reads from more than one table; otherwise lockMode is set to the fixed code 75.
			if(s4!=null) {
				if(n0.into!=null||n0.tables.size()>1)
				throw SQLState.SQLException("Syntax Error: FOR UPDATE can only be used for one table.",270336);
				n0.lockMode=75;
			}
			// Uses the same depth test as case 3, but merge keeps the source and placeholders the
			// query already had and adds the ones collected at the current depth.
			if(parser.stack.size()==parser.state+1) {
				n0.source = SubqueryRef.merge(n0.source,(ObjectList)parser.stack.remove(parser.state));
				n0.placeholders=Placeholder.merge(n0.placeholders,(ObjectList)parser.valueStack.remove(parser.state));
			}
			return new ParseItem(17, n0);
		}

		case 46:
		{
			SelectSource n0 = (SelectSource)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(18, n0);
		}

		case 47:
		{
			CompoundNode s1 = (CompoundNode)((ParseItem)popStack.get(locationCount - 0)).value;
			// A compound node becomes a query by wrapping it in a new SelectSource, so set
			// operations can appear wherever a plain query is accepted.
			SelectSource n=new SelectSource(s1);
			return new ParseItem(18, n);
		}

		case 48:
		{
			SelectSource s1 = (SelectSource)((ParseItem)popStack.get(locationCount - 2)).value;
			ParseItem s2 = (ParseItem)popStack.get(locationCount - 1);
			SelectSource s3 = (SelectSource)((ParseItem)popStack.get(locationCount - 0)).value;
			// The set operator is taken from the middle token's type, not from its value.
			CompoundNode n=new CompoundNode(s1,s2.type,s3);
			return new ParseItem(19, n);
		}

		case 49:
		{
			CompoundNode n0 = (CompoundNode)((ParseItem)popStack.get(locationCount - 2)).value;
			ParseItem s1 = (ParseItem)popStack.get(locationCount - 1);
			SelectSource s2 = (SelectSource)((ParseItem)popStack.get(locationCount - 0)).value;
			// Extends the existing compound node by one branch instead of nesting a new node, so a
			// chain A op B op C is built on one node.
			n0.addBranch(s1.type,s2);
			return new ParseItem(19, n0);
		}

		case 50:
		{
			CompoundNode s1 = (CompoundNode)((ParseItem)popStack.get(locationCount - 3)).value;
			ParseItem s2 = (ParseItem)popStack.get(locationCount - 1);
			SelectSource s3  = (SelectSource)((ParseItem)popStack.get(locationCount - 0)).value;
			// Unlike case 49, the existing compound node becomes the left operand of a new node,
			// so the chain is nested rather than extended; offset 2 is not read.
			CompoundNode n=new CompoundNode(s1,s2.type,s3);
			return new ParseItem(19, n);
		}

		case 51:
		{
			CompoundNode n0 = (CompoundNode)((ParseItem)popStack.get(locationCount - 4)).value;
			ParseItem s1 = (ParseItem)popStack.get(locationCount - 3);
			CompoundNode n1 = (CompoundNode)((ParseItem)popStack.get(locationCount - 1)).value;
			// The right operand is itself a compound node read at offset 1, with unread symbols at
			// offsets 2 and 0 around it, and it is added as a branch of n0.
			n0.addBranch(s1.type,n1);
			return new ParseItem(19, n0);
		}

		case 52:
		{
			CompoundNode s1 = (CompoundNode)((ParseItem)popStack.get(locationCount - 5)).value;
			ParseItem s2 = (ParseItem)popStack.get(locationCount - 3);
			CompoundNode n1 = (CompoundNode)((ParseItem)popStack.get(locationCount - 1)).value;
			// Nests a new node from a compound node on each side; offsets 4, 2 and 0 are not read.
			CompoundNode n=new CompoundNode(s1,s2.type,n1);
			return new ParseItem(19, n);
		}

		case 53:
		{
			SelectSource n1 = (SelectSource)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(16, n1);
		}

		case 54:
		{
			// Eight-symbol rule: the first symbol's SelectSource builds the query through create,
			// which receives the values at offsets 5 to 0 in order; offset 6 is not read.
			SelectSource n=((SelectSource)((ParseItem)popStack.get(locationCount - 7)).value).create(
				(ObjectList)((ParseItem)popStack.get(locationCount - 5)).value,
				((ParseItem)popStack.get(locationCount - 4)).value,
				(Object[])((ParseItem)popStack.get(locationCount - 3)).value,
				(ObjectList)((ParseItem)popStack.get(locationCount - 2)).value,
				(Boolean)((ParseItem)popStack.get(locationCount - 1)).value,
				((ParseItem)popStack.get(locationCount - 0)).value
			);
			// Unlike case 45, parse replaces, without merging, whatever source and placeholders
			// create produced.
			if(parser.stack.size()==parser.state+1) {
				n.source = SubqueryRef.parse((ObjectList)parser.stack.remove(parser.state));
				n.placeholders=Placeholder.parse((ObjectList)parser.valueStack.remove(parser.state));
			}
			return new ParseItem(16, n);
		}

		case 55:
		{
			Object s1 = ((ParseItem)popStack.get(locationCount - 3)).value;
			Object s2 = ((ParseItem)popStack.get(locationCount - 2)).value;
			ObjectList s3 = (ObjectList)((ParseItem)popStack.get(locationCount - 1)).value;
			ObjectList s4 = (ObjectList)((ParseItem)popStack.get(locationCount - 0)).value;
			// Builds a query from four adjacent symbols, taking their values in order.
			SelectSource n=new SelectSource(s1,s2,s3,s4);
			return new ParseItem(15, n);
		}

		case 56:
		{
			ColumnName s1 = (ColumnName)((ParseItem)popStack.get(locationCount - 1)).value;
			Object s2=((ParseItem)popStack.get(locationCount - 0)).value;
			// Without a column list, null is passed for the insert columns.
			InsertSpec n=new InsertSpec(s1,null,s2);
			return new ParseItem(11, n);
		}

		case 57:
		{
			ColumnName s1 = (ColumnName)((ParseItem)popStack.get(locationCount - 4)).value;
			ObjectList s2 = (ObjectList)((ParseItem)popStack.get(locationCount - 2)).value;
			Object s3 = ((ParseItem)popStack.get(locationCount - 0)).value;
			// The column list sits at offset 2, between two symbols whose values are not read.
			InsertSpec n=new InsertSpec(s1, s2,s3);
			return new ParseItem(11, n);
		}

		case 58:
		{
			ObjectList s1=(ObjectList)((ParseItem)popStack.get(locationCount -0)).value;
			// Cases 58 to 60 accept a value list, a query or a parameter as the insert source, all
			// passed through unchanged under symbol 53.
			return new ParseItem(53, s1);
		}

		case 59:
		{
			SelectSource s1=(SelectSource)((ParseItem)popStack.get(locationCount -0)).value;
			return new ParseItem(53, s1);
		}

		case 60:
		{
			ParameterExpr s0=(ParameterExpr)((ParseItem)popStack.get(locationCount -0)).value;
			return new ParseItem(53, s0);
		}

		case 61:
		{
			Boolean s1 = (Boolean)((ParseItem)popStack.get(locationCount - 1)).value;
			ColumnName s0 = (ColumnName)((ParseItem)popStack.get(locationCount - 0)).value;
			// The flag comes before the name in the input, but NullableColumn takes the name
			// first.
			NullableColumn n=new NullableColumn(s0, s1);
			return new ParseItem(29, n);
		}

		case 62:
		{
			Boolean s1 = (Boolean)((ParseItem)popStack.get(locationCount - 2)).value;
			ColumnName s2 = (ColumnName)((ParseItem)popStack.get(locationCount - 1)).value;
			IntHashMap s3=(IntHashMap)((ParseItem)popStack.get(locationCount - 0)).value;
			// Option maps are keyed by option codes, and a map holding code 161 is refused here. A
			// null map, from the empty option rule of case 64, skips the check.
			if(s3!=null&&s3.containsKey(161)) {
				throw SQLState.SQLException("Syntax Error: RESTART properity can't be used in CREATE SEQUENCE.",270336);
			}
			SequenceSpec n=new SequenceSpec(s2, s1, s3);
			return new ParseItem(28, n);
		}

		case 63:
		{
			ColumnName s1 = (ColumnName)((ParseItem)popStack.get(locationCount - 1)).value;
			IntHashMap s3=(IntHashMap)((ParseItem)popStack.get(locationCount - 0)).value;
			// Same check as case 62, but the refused code is 159.
			if(s3!=null&&s3.containsKey(159)) {
				throw SQLState.SQLException("Syntax Error: START properity can't be used in ALTER SEQUENCE.",270336);
			}
			ParamHolder n=new ParamHolder(s1,s3);
			return new ParseItem(30, n);
		}

		case 64:
		{
			// The option map is optional: null stands for none given, otherwise the map built by
			// cases 66 and 67 passes through.
			return new ParseItem(128, null);
		}

		case 65:
		{
			IntHashMap s1=(IntHashMap)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(128, s1);
		}

		case 66:
		{
			ParseItem x=(ParseItem)((ParseItem)popStack.get(locationCount - 0)).value;
			IntHashMap u0 = new IntHashMap();
			// Each option arrives as an inner ParseItem whose key and value are stored through
			// setOptionOnce; the first option starts a new map.
			SequenceOptions.setOptionOnce(u0,x.key, x.value);
			return new ParseItem(129, u0);
		}

		case 67:
		{
			IntHashMap v1 = (IntHashMap)((ParseItem)popStack.get(locationCount - 1)).value;
			ParseItem x=(ParseItem)((ParseItem)popStack.get(locationCount - 0)).value;
			// Later options go into the same map object, so every option of one statement ends up
			// in one map.
			SequenceOptions.setOptionOnce(v1,x.key, x.value);
			return new ParseItem(129, v1);
		}

		case 68:
		{
			ParseItem x=(ParseItem)((ParseItem)popStack.get(locationCount - 0)).value;
			// Cases 68 to 75 pass the inner key and value item through unchanged, whichever option
			// form matched.
			return new ParseItem(127, x);
		}

		case 69:
		{
			ParseItem x=(ParseItem)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(127, x);
		}

		case 70:
		{
			ParseItem x=(ParseItem)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(127, x);
		}

		case 71:
		{
			ParseItem x=(ParseItem)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(127, x);
		}

		case 72:
		{
			ParseItem x=(ParseItem)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(127, x);
		}

		case 73:
		{
			ParseItem x=(ParseItem)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(127, x);
		}

		case 74:
		{
			ParseItem x=(ParseItem)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(127, x);
		}

		case 75:
		{
			ParseItem x=(ParseItem)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(127, x);
		}

		case 76:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			// Only the four integer codes of java.sql.Types are accepted. The token item itself,
			// not its value, is passed on so later rules can read its type.
			if( x.type!=Types.SMALLINT && x.type!=Types.TINYINT &&
				x.type!=Types.INTEGER && x.type!=Types.BIGINT) {
				throw SQLState.SQLException("Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT",270336);
			}
			return new ParseItem(119, x);
		}

		case 77:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 1);
			// The keyword item at offset 1 is reused: its value is replaced by the number that
			// follows, and its other fields are kept. Cases 78 to 85 follow the same pattern under
			// different symbols.
			x.value=(Number)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(120, x);
		}

		case 78:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 1);
			x.value=(Number)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(125, x);
		}

		case 79:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 1);
			x.value=(Number)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(121, x);
		}

		case 80:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			// The single-token form stores null as the value, so it can be told apart from the
			// numeric form of case 81.
			x.value=null;
			return new ParseItem(122, x);
		}

		case 81:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 1);
			x.value=(Number)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(122, x);
		}

		case 82:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			x.value=null;
			return new ParseItem(123, x);
		}

		case 83:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 1);
			x.value=(Number)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(123, x);
		}

		case 84:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			x.value=null;
			return new ParseItem(124, x);
		}

		case 85:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 1);
			x.value=(Number)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(124, x);
		}

		case 86:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			x.value=null;
			return new ParseItem(126, x);
		}

		case 87:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			// Passes the token item as it is, keeping whatever value it already holds.
			return new ParseItem(126, x);
		}

		case 88:
		{
			// Empty rule that creates a fresh ScanNode.
			ScanNode n0=new ScanNode();
			return new ParseItem(33, n0);
		}

		case 89:
		{
			String xi=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			// Wraps the matched string in a TextLiteral.
			TextLiteral x=new TextLiteral(xi);
			return new ParseItem(34, x);
		}

		case 90:
		{
			// Optional string: null when absent, otherwise the string itself (case 91).
			return new ParseItem(134, null);
		}

		case 91:
		{
			String scan=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(134, scan);
		}

		case 92:
		{
			String xi=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			OrderSpec x=new OrderSpec(xi);
			return new ParseItem(35, x);
		}

		case 93:
		{
			String xi=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			HintSpec x=new HintSpec(xi);
			return new ParseItem(36, x);
		}

		case 94:
		{
			IntHashMap s1=(IntHashMap)((ParseItem)popStack.get(locationCount - 0)).value;
			// The option map is resolved by DatabaseLink.resolve, and the result, not the raw map,
			// goes into the node.
			ValueNode n=new ValueNode(DatabaseLink.resolve(s1));
			return new ParseItem(31, n);
		}

		case 95:
		{
			IntHashMap s1=(IntHashMap)((ParseItem)popStack.get(locationCount - 0)).value;
			TagHolder n=new TagHolder(DatabaseLink.resolve(s1));
			return new ParseItem(32, n);
		}

		case 96:
		{
			// Without options the TagHolder gets null rather than a resolved empty map.
			TagHolder n=new TagHolder(null);
			return new ParseItem(32, n);
		}

		case 97:
		{
			ParseItem x=(ParseItem)((ParseItem)popStack.get(locationCount - 0)).value;
			IntHashMap u0 = new IntHashMap();
			// Starts the option map for the first option; DatabaseLink.applyOption decides how the
			// key and value are stored.
			DatabaseLink.applyOption(u0, x.key, x.value);
			return new ParseItem(130, u0);
		}

		case 98:
		{
			IntHashMap v1 = (IntHashMap)((ParseItem)popStack.get(locationCount - 2)).value;
			ParseItem x=(ParseItem)((ParseItem)popStack.get(locationCount - 0)).value;
			// The existing map sits two places below the top, with a separator at offset 1, and is
			// extended in place.
			DatabaseLink.applyOption(v1, x.key, x.value);
			return new ParseItem(130, v1);
		}

		case 99:
		{
			ParseItem x=(ParseItem)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(131, x);
		}

		case 100:
		{
			ParseItem x=(ParseItem)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(131, x);
		}

		case 101:
		{
			// Cases 101 to 104 build fixed option items that share key 169 and differ only in the
			// Integer value 1, 2, 4 or 8, chosen by which rule matched.
			ParseItem x=new ParseItem(169,new Integer(1));
			return new ParseItem(132, x);
		}

		case 102:
		{
			ParseItem x=new ParseItem(169,new Integer(2));
			return new ParseItem(132, x);
		}

		case 103:
		{
			ParseItem x=new ParseItem(169,new Integer(4));
			return new ParseItem(132, x);
		}

		case 104:
		{
			ParseItem x=new ParseItem(169,new Integer(8));
			return new ParseItem(132, x);
		}

		case 105:
		{
			// Cases 105 and 106 share key 178 and carry TRUE or FALSE.
			ParseItem x=new ParseItem(178,Boolean.TRUE);
			return new ParseItem(133, x);
		}

		case 106:
		{
			ParseItem x=new ParseItem(178,Boolean.FALSE);
			return new ParseItem(133, x);
		}

		case 107:
		{
			String s1 = (String)((ParseItem)popStack.get(locationCount - 2)).value;
			ObjectList s2 = (ObjectList)((ParseItem)popStack.get(locationCount - 1)).value;
			// Without a leading parameter, GrantSpec receives null as its first argument.
			GrantSpec n=new GrantSpec(null, s1, s2);
			return new ParseItem(37, n);
		}

		case 108:
		{
			// The parameter sits five places below the top, and the values at offsets 4 and 3 are
			// not read.
			ParameterExpr s0 = (ParameterExpr)((ParseItem)popStack.get(locationCount - 5)).value;
			String s1 = (String)((ParseItem)popStack.get(locationCount - 2)).value;
			ObjectList s2 = (ObjectList)((ParseItem)popStack.get(locationCount - 1)).value;
			GrantSpec n=new GrantSpec(s0, s1, s2);
			return new ParseItem(37, n);
		}

		case 109:
		{
			// Two separate empty forms, cases 109 and 110, both yield null; case 111 takes the
			// list at offset 1.
			return new ParseItem(116, null);
		}

		case 110:
		{
			return new ParseItem(116, null);
		}

		case 111:
		{
			ObjectList s1 = (ObjectList)((ParseItem)popStack.get(locationCount - 1)).value;
			return new ParseItem(116, s1);
		}

		case 112:
		{
			ParameterExpr s0 = (ParameterExpr)((ParseItem)popStack.get(locationCount - 0)).value;
			// Starts a list of parameters; case 113 appends to it in place.
			ObjectList u=new ObjectList(10);
			u.add(s0);
			return new ParseItem(115, u);
		}

		case 113:
		{
			ObjectList u1 = (ObjectList)((ParseItem)popStack.get(locationCount -2)).value;
			ParameterExpr s2 = (ParameterExpr)((ParseItem)popStack.get(locationCount - 0)).value;
			ObjectList u=u1;
			u.add(s2);
			return new ParseItem(115, u);
		}

		case 114:
		{
			Boolean s1=(Boolean)((ParseItem)popStack.get(locationCount -1)).value;
			ColumnName s2=(ColumnName)((ParseItem)popStack.get(locationCount - 0)).value;
			// The flag comes before the name, but DropSpec takes the name first.
			DropSpec n=new DropSpec(s2, s1);
			return new ParseItem(5, n);
		}

		case 115:
		{
			Boolean s1=(Boolean)((ParseItem)popStack.get(locationCount -2)).value;
			ColumnName s2=(ColumnName)((ParseItem)popStack.get(locationCount - 1)).value;
			Object s3=((ParseItem)popStack.get(locationCount - 0)).value;
			// Form without a column list: null goes into both the column and the constraint slots,
			// and the trailing value into the last argument.
			CreateTableStatement n=new CreateTableStatement(s2, s1, null, null,s3);
			return new ParseItem(4, n);
		}

		case 116:
		{
			Boolean s1=(Boolean)((ParseItem)popStack.get(locationCount - 4)).value;
			ColumnName s2=(ColumnName)((ParseItem)popStack.get(locationCount - 3)).value;
			// s3 is the two-slot array built by cases 118 to 120: slot 0 holds column definitions
			// and slot 1 holds constraints, or null when none were given.
			ObjectList[] s3=(ObjectList[])((ParseItem)popStack.get(locationCount - 1)).value;
			CreateTableStatement n=new CreateTableStatement(s2, s1, s3[0], s3[1],null);
			return new ParseItem(4, n);
		}

		case 117:
		{
			Boolean s1=(Boolean)((ParseItem)popStack.get(locationCount - 5)).value;
			ColumnName s2=(ColumnName)((ParseItem)popStack.get(locationCount - 4)).value;
			ObjectList[] s3=(ObjectList[])((ParseItem)popStack.get(locationCount - 2)).value;
			// Same as case 116, plus a trailing value at offset 0.
			Object s4=((ParseItem)popStack.get(locationCount - 0)).value;
			CreateTableStatement n=new CreateTableStatement(s2, s1, s3[0], s3[1],s4);
			return new ParseItem(4, n);
		}

		case 118:
		{
			ColumnDefinition s1=(ColumnDefinition)((ParseItem)popStack.get(locationCount - 0)).value;
			// Column and constraint definitions are kept side by side in a two-slot array. Slot 1
			// stays null until the first constraint arrives.
			ObjectList[] u0=new ObjectList[] {new ObjectList(10),null};
			u0[0].add(s1);
			return new ParseItem(76, u0);
		}

		case 119:
		{
			ObjectList[] u0=(ObjectList[])((ParseItem)popStack.get(locationCount - 2)).value;
			ColumnDefinition s1=(ColumnDefinition)((ParseItem)popStack.get(locationCount - 0)).value;
			ObjectList[] u=u0;
			u[0].add(s1);
			return new ParseItem(76, u);
		}

		case 120:
		{
			ObjectList[] u0=(ObjectList[])((ParseItem)popStack.get(locationCount - 2)).value;
			ConstraintDefinition s1=(ConstraintDefinition)((ParseItem)popStack.get(locationCount - 0)).value;
			ObjectList[] u=u0;
			// The constraint list is created only when the first constraint appears, so a table
			// with columns only keeps null in slot 1.
			if(u[1]==null) {
				u[1]=new ObjectList();
			}
			u[1].add(s1);
			return new ParseItem(76, u);
		}

		case 121:
		{
			// Cases 121 and 122 allow either a query or a parameter under symbol 64.
			SelectSource n0=(SelectSource)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(64, n0);
		}

		case 122:
		{
			ParameterExpr n0=(ParameterExpr)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(64, n0);
		}

		case 123:
		{
			// Cases 123 to 146 pass the matched token item itself, not its value, so a later rule
			// can read the token's type.
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(43, x);
		}

		case 124:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(43, x);
		}

		case 125:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(43, x);
		}

		case 126:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(43, x);
		}

		case 127:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(43, x);
		}

		case 128:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(43, x);
		}

		case 129:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(43, x);
		}

		case 130:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(43, x);
		}

		case 131:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(43, x);
		}

		case 132:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(43, x);
		}

		case 133:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(43, x);
		}

		case 134:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(43, x);
		}

		case 135:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(43, x);
		}

		case 136:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(43, x);
		}

		case 137:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(43, x);
		}

		case 138:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(43, x);
		}

		case 139:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(43, x);
		}

		case 140:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(43, x);
		}

		case 141:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(43, x);
		}

		case 142:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(43, x);
		}

		case 143:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(43, x);
		}

		case 144:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(43, x);
		}

		case 145:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(43, x);
		}

		case 146:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(43, x);
		}

		case 147:
		{
			String xi=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(44, xi);
		}

		case 148:
		{
			// The value here is itself a ParseItem, and its inner value is the string that is
			// kept.
			String sp=(String)((ParseItem)((ParseItem)popStack.get(locationCount - 0)).value).value;
			return new ParseItem(44, sp);
		}

		case 149:
		{
			String xi=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(46, xi);
		}

		case 150:
		{
			Object sp=((ParseItem)popStack.get(locationCount - 0)).value;
			// A column name may also be written as an identifier expression. Only an
			// IdentifierExpr is accepted, and only its column name string is kept.
			if(sp instanceof IdentifierExpr) {
				String columnName=((IdentifierExpr)sp).getColumnName();
				return new ParseItem(46, columnName);
			} else {
				throw SQLState.SQLException("Syntax Error: {v 'columnName'} should be used as column name",270336);
			}
		}

		case 151:
		{
			String xi=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(47, xi);
		}

		case 152:
		{
			String xi1=(String)((ParseItem)popStack.get(locationCount - 2)).value;
			String xi2=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			// Joins two name parts with a dot; for example, "s" and "t" give "s.t".
			String xi = xi1+"."+xi2;
			return new ParseItem(47, xi);
		}

		case 153:
		{
			String xi1=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			// Starts a name list; case 154 appends to the same list, skipping the separator at
			// offset 1.
			ObjectList u=new ObjectList(10);
			u.add((Object)xi1);
			return new ParseItem(72, u);
		}

		case 154:
		{
			ObjectList u1=(ObjectList)((ParseItem)popStack.get(locationCount -2)).value;
			String xi2=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			ObjectList u=u1;
			u.add((Object)xi2);
			return new ParseItem(72, u);
		}

		case 155:
		{
			Object sp=((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(65, sp);
		}

		case 156:
		{
			// Alias directly after the expression. withAlias may return the expression object
			// itself, now carrying the label.
			IdentifierExpr n=withAlias(((ParseItem)popStack.get(locationCount - 1)).value,(String)((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(65, n);
		}

		case 157:
		{
			// Alias after one unread symbol at offset 1; it is handled the same way as case 156.
			IdentifierExpr n=withAlias(((ParseItem)popStack.get(locationCount - 2)).value,(String)((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(65, n);
		}

		case 158:
		{
			// Cases 158 and 159 yield a String array instead of an expression: empty, or holding
			// the one name read at offset 2.
			String[] names=new String[0];
			return new ParseItem(65, names);
		}

		case 159:
		{
			String xi1=(String)((ParseItem)popStack.get(locationCount - 2)).value;
			String[] names=new String[] {xi1};
			return new ParseItem(65, names);
		}

		case 160:
		{
			Boolean s1=(Boolean)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(79, s1);
		}

		case 161:
		{
			// Symbol 79 may hold a Boolean or a list; the list sits between two unread symbols.
			// When nothing is given (case 162), FALSE is used rather than null.
			ObjectList s1=(ObjectList)((ParseItem)popStack.get(locationCount - 1)).value;
			return new ParseItem(79, s1);
		}

		case 162:
		{
			Boolean s1=Boolean.FALSE;
			return new ParseItem(79, s1);
		}

		case 163:
		{
			// Optional flag: null when absent, TRUE when present.
			return new ParseItem(48, null);
		}

		case 164:
		{
			Boolean s1=Boolean.TRUE;
			return new ParseItem(48, s1);
		}

		case 165:
		{
			// Optional count: null when absent, the plain Number when given (case 166).
			return new ParseItem(80, null);
		}

		case 166:
		{
			Number s1=(Number)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(80, s1);
		}

		case 167:
		{
			Number xi1=(Number)((ParseItem)popStack.get(locationCount - 1)).value;
			// The percent value must lie between 0 and 100 inclusive, checked on intValue, so
			// fractions are cut off first: 100.5 passes as 100 and -0.5 as 0. The number is
			// wrapped in a one-element array, which tells it apart from the plain Number of case
			// 166.
			if(xi1.intValue()>100||xi1.intValue()<0) {
				throw SQLState.SQLException("Syntax Error: n of 'top n percent' should between 0~100.",270336);
			}
			Object[] u=new Object[] {xi1};
			return new ParseItem(80, u);
		}

		case 168:
		{
			Object sp=((ParseItem)popStack.get(locationCount - 0)).value;
			// Starts a list of items; case 169 appends to the same list.
			ObjectList u=new ObjectList(10);
			u.add(sp);
			return new ParseItem(73, u);
		}

		case 169:
		{
			ObjectList u1=(ObjectList)((ParseItem)popStack.get(locationCount -2)).value;
			Object sp=((ParseItem)popStack.get(locationCount - 0)).value;
			ObjectList u=u1;
			u.add(sp);
			return new ParseItem(73, u);
		}

		case 170:
		{
			String xi=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			// Cases 170 and 171 build a one-part name from either token form.
			ColumnName c=new ColumnName(xi);
			return new ParseItem(67, c);
		}

		case 171:
		{
			String xi=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			ColumnName c=new ColumnName(xi);
			return new ParseItem(67, c);
		}

		case 172:
		{
			String xi0=(String)((ParseItem)popStack.get(locationCount - 4)).value;
			String xi1=(String)((ParseItem)popStack.get(locationCount - 2)).value;
			String xi2=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			// Three dotted parts fill the first three ColumnName slots, and the fourth is null.
			ColumnName c=new ColumnName(xi0,xi1,xi2,null);
			return new ParseItem(67, c);
		}

		case 173:
		{
			String xi1=(String)((ParseItem)popStack.get(locationCount - 2)).value;
			String xi2=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			// Two dotted parts leave the first slot null, so they fill the same slots as the last
			// two parts of case 172.
			ColumnName c=new ColumnName(null,xi1,xi2,null);
			return new ParseItem(67, c);
		}

		case 174:
		{
			ColumnName s0 = (ColumnName)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(69, s0);
		}

		case 175:
		{
			// Refers to the last entry in the current depth's list, the one case 404 appends, by
			// its position: a list of three entries gives index 2, and an empty list would give
			// -1.
			TableRef n=new TableRef(((ObjectList)parser.stack.get(parser.state)).size()-1,parser.session);
			return new ParseItem(69, n);
		}

		case 176:
		{
			ScanColumn s=(ScanColumn)((ParseItem)popStack.get(locationCount - 1)).value;
			// The parenthesized scan column is marked on the same object instead of being copied.
			s.parenthesized=true;
			return new ParseItem(69, s);
		}

		case 177:
		{
			ObjectList function = (ObjectList)((ParseItem)popStack.get(locationCount - 6)).value;
			String s2 = (String)((ParseItem)popStack.get(locationCount - 3)).value;
			ObjectList s3 = (ObjectList)((ParseItem)popStack.get(locationCount - 1)).value;
			// Table function built from the list at offset 6, the name at offset 3 and the list at
			// offset 1, together with the parser's session and name.
			TableFunction n=new TableFunction(s2,s3,function, parser.session, parser.getName());
			return new ParseItem(69, n);
		}

		case 178:
		{
			ColumnName s0 = (ColumnName)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(68, s0);
		}

		case 179:
		{
			ColumnName s1 = (ColumnName)((ParseItem)popStack.get(locationCount - 1)).value;
			String label = (String)((ParseItem)popStack.get(locationCount - 0)).value;
			// The alias is set on the ColumnName in place through setLabel, and the same object is
			// returned.
			setLabel(s1,label);
			return new ParseItem(68, s1);
		}

		case 180:
		{
			ColumnName s1 = (ColumnName)((ParseItem)popStack.get(locationCount - 2)).value;
			String label = (String)((ParseItem)popStack.get(locationCount - 0)).value;
			setLabel(s1,label);
			return new ParseItem(68, s1);
		}

		case 181:
		{
			Object s0 = ((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(70, s0);
		}

		case 182:
		{
			Object s1 = ((ParseItem)popStack.get(locationCount - 1)).value;
			String label = (String)((ParseItem)popStack.get(locationCount - 0)).value;
			// Any table-source object may take an alias, but setLabel quietly leaves alone every
			// type except QueryNode and ColumnName.
			setLabel(s1,label);
			return new ParseItem(70, s1);
		}

		case 183:
		{
			Object s1 = ((ParseItem)popStack.get(locationCount - 2)).value;
			String label = (String)((ParseItem)popStack.get(locationCount - 0)).value;
			setLabel(s1,label);
			return new ParseItem(70, s1);
		}

		case 184:
		{
			Object s1=((ParseItem)popStack.get(locationCount - 11)).value;
			String q1=(String)((ParseItem)popStack.get(locationCount - 8)).value;
			Object s2=((ParseItem)popStack.get(locationCount - 6)).value;
			Object s3=((ParseItem)popStack.get(locationCount - 3)).value;
			String q2=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			// Cases 184 and 185 differ only in length, twelve symbols against eleven. Both pass
			// two qualifier strings and the parser's session to ConditionNode.
			ConditionNode n=new ConditionNode(s1,q1,s2,s3,q2,parser.session);
			return new ParseItem(70, n);
		}

		case 185:
		{
			Object s1=((ParseItem)popStack.get(locationCount - 10)).value;
			String q1=(String)((ParseItem)popStack.get(locationCount - 7)).value;
			Object s2=((ParseItem)popStack.get(locationCount - 5)).value;
			Object s3=((ParseItem)popStack.get(locationCount - 2)).value;
			String q2=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			ConditionNode n=new ConditionNode(s1,q1,s2,s3,q2,parser.session);
			return new ParseItem(70, n);
		}

		case 186:
		{
			Object s=((ParseItem)popStack.get(locationCount - 12)).value;
			String jointType=(String)((ParseItem)popStack.get(locationCount - 9)).value;
			String joined=(String)((ParseItem)popStack.get(locationCount - 7)).value;
			ObjectList s5=(ObjectList)((ParseItem)popStack.get(locationCount - 4)).value;
			String q2=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			// Cases 186 and 187 build the same JoinNode from forms one symbol apart in length.
			JoinNode n=new JoinNode(s,jointType,joined,s5,q2,parser.session);
			return new ParseItem(70, n);
		}

		case 187:
		{
			Object s=((ParseItem)popStack.get(locationCount - 11)).value;
			String q1=(String)((ParseItem)popStack.get(locationCount - 8)).value;
			String joined=(String)((ParseItem)popStack.get(locationCount - 6)).value;
			ObjectList s5=(ObjectList)((ParseItem)popStack.get(locationCount - 3)).value;
			String q2=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			JoinNode n=new JoinNode(s,q1,joined,s5,q2,parser.session);
			return new ParseItem(70, n);
		}

		case 188:
		{
			Object xi1=((ParseItem)popStack.get(locationCount - 3)).value;
			ParseItem type=(ParseItem)popStack.get(locationCount - 2);
			Object indexed=((ParseItem)popStack.get(locationCount - 1)).value;
			Object key=((ParseItem)popStack.get(locationCount - 0)).value;
			// The index type token supplies both its type code and a flag that is true when its
			// value is non-null.
			ScanColumn sc=new ScanColumn(xi1,indexed,type.type,type.value!=null,key);
			return new ParseItem(60, sc);
		}

		case 189:
		{
			ScanColumn s7=(ScanColumn)((ParseItem)popStack.get(locationCount - 3)).value;
			ParseItem indexType=(ParseItem)popStack.get(locationCount - 2);
			Object keyCase=((ParseItem)popStack.get(locationCount - 1)).value;
			Object range=((ParseItem)popStack.get(locationCount - 0)).value;
			// Builds a new ScanColumn on top of an existing one, passing the key and range values
			// read after the index type token.
			ScanColumn sc=new ScanColumn(s7,keyCase,indexType.type,indexType.value!=null,range);
			return new ParseItem(60, sc);
		}

		case 190:
		{
			// Optional condition: null when absent, a value checked by requireBoolean (case 191),
			// or a list read between two unread symbols (case 192).
			return new ParseItem(59, null);
		}

		case 191:
		{
			Object s=requireBoolean(((ParseItem)popStack.get(locationCount - 0)).value, parser.getType(), parser.getName());
			return new ParseItem(59, s);
		}

		case 192:
		{
			ObjectList s0=(ObjectList)((ParseItem)popStack.get(locationCount - 1)).value;
			return new ParseItem(59, s0);
		}

		case 193:
		{
			Object s1=((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(71, s1);
		}

		case 194:
		{
			ScanColumn s7=(ScanColumn)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(71, s7);
		}

		case 195:
		{
			Object xi0=((ParseItem)popStack.get(locationCount - 0)).value;
			// Cases 195 to 198 build two separate lists the same way: a new list of ten for the
			// first item, appended in place afterwards.
			ObjectList u=new ObjectList(10);
			u.add(xi0);
			return new ParseItem(75, u);
		}

		case 196:
		{
			ObjectList xi=(ObjectList)((ParseItem)popStack.get(locationCount -2)).value;
			Object xi0=((ParseItem)popStack.get(locationCount - 0)).value;
			ObjectList u=xi;
			u.add(xi0);
			return new ParseItem(75, u);
		}

		case 197:
		{
			Object xi0=((ParseItem)popStack.get(locationCount - 0)).value;
			ObjectList u=new ObjectList(10);
			u.add(xi0);
			return new ParseItem(85, u);
		}

		case 198:
		{
			ObjectList xi=(ObjectList)((ParseItem)popStack.get(locationCount -2)).value;
			Object xi0=((ParseItem)popStack.get(locationCount - 0)).value;
			ObjectList u=xi;
			u.add(xi0);
			return new ParseItem(85, u);
		}

		case 199:
		{
			// The value is converted with the parser's type and name context, but no type is
			// enforced on it.
			Object s=ValueConverter.convert(
			  ((ParseItem)popStack.get(locationCount - 0)).value, parser.getType(), parser.getName()
			 );
			return new ParseItem(84, s);
		}

		case 200:
		{
			// Column definition with its modifiers. Each optional modifier is null when absent,
			// and only a non-null value changes the definition.
			String typeName=(String)((ParseItem)popStack.get(locationCount - 7)).value;
			ColumnDefinition definition=(ColumnDefinition)((ParseItem)popStack.get(locationCount - 6)).value;
			Boolean notNull=(Boolean)((ParseItem)popStack.get(locationCount - 5)).value;
			Boolean identity=(Boolean)((ParseItem)popStack.get(locationCount - 4)).value;
			Object[] defaultValue=(Object[])((ParseItem)popStack.get(locationCount - 3)).value;
			Boolean unique=(Boolean)((ParseItem)popStack.get(locationCount - 2)).value;
			Boolean primaryKey=(Boolean)((ParseItem)popStack.get(locationCount - 1)).value;
			String comment=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			definition.setTypeName(typeName);
			// A present flag sets flags to 1 for TRUE and 0 for FALSE.
			if(notNull!=null) definition.setFlags(notNull.booleanValue()?1:0);
			// Only the presence of the identity marker is checked: TRUE or FALSE both force
			// setNotNull(true).
			if(identity!=null) definition.setNotNull(true);
			// The default comes in a one-element holder, so a default whose value is null still
			// counts as given.
			if(defaultValue!=null) definition.setDefault(defaultValue[0]);
			// Unique and primary key are likewise set by presence alone, whatever Boolean the
			// symbol holds.
			if(unique!=null) definition.setUnique(true);
			if(primaryKey!=null) definition.setPrimaryKey(true);
			if(comment!=null) definition.setComment(comment);
			return new ParseItem(62, definition);
		}

		case 201:
		{
			ParseItem type = (ParseItem)popStack.get(locationCount - 0);
			// Cases 201 to 207 take the data type from the token's type. The length, and for case
			// 207 the decimal count, go in the second and third arguments, and 0 is used when they
			// are not given.
			ColumnDefinition definition=new ColumnDefinition(type.type,0,0,null);
			return new ParseItem(63, definition);
		}

		case 202:
		{
			ParseItem type = (ParseItem)popStack.get(locationCount - 3);
			Number length=(Number)((ParseItem)popStack.get(locationCount - 1)).value;
			ColumnDefinition definition=new ColumnDefinition(type.type,length.intValue(),0,null);
			return new ParseItem(63, definition);
		}

		case 203:
		{
			ParseItem type = (ParseItem)popStack.get(locationCount - 0);
			ColumnDefinition definition=new ColumnDefinition(type.type,0,0,null);
			return new ParseItem(63, definition);
		}

		case 204:
		{
			ParseItem type = (ParseItem)popStack.get(locationCount - 3);
			Number length=(Number)((ParseItem)popStack.get(locationCount - 1)).value;
			ColumnDefinition definition=new ColumnDefinition(type.type,length.intValue(),0,null);
			return new ParseItem(63, definition);
		}

		case 205:
		{
			ParseItem type = (ParseItem)popStack.get(locationCount - 0);
			ColumnDefinition definition=new ColumnDefinition(type.type,0,0,null);
			return new ParseItem(63, definition);
		}

		case 206:
		{
			ParseItem type = (ParseItem)popStack.get(locationCount - 3);
			Number length=(Number)((ParseItem)popStack.get(locationCount - 1)).value;
			ColumnDefinition definition=new ColumnDefinition(type.type,length.intValue(),0,null);
			return new ParseItem(63, definition);
		}

		case 207:
		{
			ParseItem type = (ParseItem)popStack.get(locationCount - 5);
			Number len=(Number)((ParseItem)popStack.get(locationCount - 3)).value;
			Number dec=(Number)((ParseItem)popStack.get(locationCount - 1)).value;
			ColumnDefinition definition=new ColumnDefinition(type.type,len.intValue(),dec.intValue(),null);
			return new ParseItem(63, definition);
		}

		case 208:
		{
			ParseItem type = (ParseItem)popStack.get(locationCount - 0);
			// The token is read but its type is ignored; this definition always uses
			// Types.INTEGER.
			ColumnDefinition definition=new ColumnDefinition(Types.INTEGER,0,0,null);
			return new ParseItem(63, definition);
		}

		case 209:
		{
			ParseItem type = (ParseItem)popStack.get(locationCount - 0);
			// Cases 209 to 212 use fixed type codes instead of the token's type: 1115 without a
			// length, 1 with one.
			ColumnDefinition definition=new ColumnDefinition(1115,0,0,null);
			return new ParseItem(63, definition);
		}

		case 210:
		{
			ParseItem type = (ParseItem)popStack.get(locationCount - 3);
			Number length=(Number)((ParseItem)popStack.get(locationCount - 1)).value;
			ColumnDefinition definition=new ColumnDefinition(1,length.intValue(),0,null);
			return new ParseItem(63, definition);
		}

		case 211:
		{
			ParseItem type = (ParseItem)popStack.get(locationCount - 0);
			ColumnDefinition definition=new ColumnDefinition(1115,0,0,null);
			return new ParseItem(63, definition);
		}

		case 212:
		{
			ParseItem type = (ParseItem)popStack.get(locationCount - 3);
			Number length=(Number)((ParseItem)popStack.get(locationCount - 1)).value;
			ColumnDefinition definition=new ColumnDefinition(1,length.intValue(),0,null);
			return new ParseItem(63, definition);
		}

		case 213:
		{
			String classPath=(String)((ParseItem)popStack.get(locationCount - 1)).value;
			// The class path string goes into the fourth slot, with fixed code 1111; case 214 adds
			// a length.
			ColumnDefinition definition=new ColumnDefinition(1111,0,0,classPath);
			return new ParseItem(63, definition);
		}

		case 214:
		{
			String classPath=(String)((ParseItem)popStack.get(locationCount - 3)).value;
			Number length=(Number)((ParseItem)popStack.get(locationCount -1)).value;
			ColumnDefinition definition=new ColumnDefinition(1111,length.intValue(),0,classPath);
			return new ParseItem(63, definition);
		}

		case 215:
		{
			ParseItem type = (ParseItem)popStack.get(locationCount - 0);
			// Cases 215 to 220 use the DATE, TIME and TIMESTAMP codes. An optional format string
			// takes the fourth slot, the same slot that holds the class path in case 213.
			ColumnDefinition definition=new ColumnDefinition(Types.DATE,0,0,null);
			return new ParseItem(63, definition);
		}

		case 216:
		{
			ParseItem type = (ParseItem)popStack.get(locationCount - 3);
			String format=(String)((ParseItem)popStack.get(locationCount - 1)).value;
			ColumnDefinition definition=new ColumnDefinition(Types.DATE, 0,0,format);
			return new ParseItem(63, definition);
		}

		case 217:
		{
			ParseItem type = (ParseItem)popStack.get(locationCount - 0);
			ColumnDefinition definition=new ColumnDefinition(Types.TIME,0,0,null);
			return new ParseItem(63, definition);
		}

		case 218:
		{
			ParseItem type = (ParseItem)popStack.get(locationCount - 3);
			String format=(String)((ParseItem)popStack.get(locationCount - 1)).value;
			ColumnDefinition definition=new ColumnDefinition(Types.TIME,0,0,format);
			return new ParseItem(63, definition);
		}

		case 219:
		{
			ParseItem type = (ParseItem)popStack.get(locationCount - 0);
			ColumnDefinition definition=new ColumnDefinition(Types.TIMESTAMP,0,0,null);
			return new ParseItem(63, definition);
		}

		case 220:
		{
			ParseItem type = (ParseItem)popStack.get(locationCount - 3);
			String format=(String)((ParseItem)popStack.get(locationCount - 1)).value;
			ColumnDefinition definition=new ColumnDefinition(Types.TIMESTAMP,0,0,format);
			return new ParseItem(63, definition);
		}

		case 221:
		{
			// Optional condition: null when absent, otherwise the value after requireBoolean.
			return new ParseItem(54, null);
		}

		case 222:
		{
			Object s=requireBoolean(((ParseItem)popStack.get(locationCount - 0)).value, parser.getType(), parser.getName());
			return new ParseItem(54, s);
		}

		case 223:
		{
			return new ParseItem(51, null);
		}

		case 224:
		{
			ObjectList s0=(ObjectList)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(51, s0);
		}

		case 225:
		{
			 return new ParseItem(49, null);
		}

		case 226:
		{
			ObjectList s0=(ObjectList)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(49, s0);
		}

		case 227:
		{
			// Three-state option: null when absent, TRUE or FALSE depending on which form matched.
			return new ParseItem(56, null);
		}

		case 228:
		{
			Boolean s0=Boolean.TRUE;
			return new ParseItem(56, s0);
		}

		case 229:
		{
			Boolean s0=Boolean.FALSE;
			return new ParseItem(56, s0);
		}

		case 230:
		{
			return new ParseItem(55, null);
		}

		case 231:
		{
			Object s=requireBoolean(((ParseItem)popStack.get(locationCount - 0)).value, parser.getType(), parser.getName());
			return new ParseItem(55, s);
		}

		case 232:
		{
			return new ParseItem(52, null);
		}

		case 233:
		{
			Object s1=((ParseItem)popStack.get(locationCount - 5)).value;
			ParseItem c1=(ParseItem)popStack.get(locationCount - 4);
			Object comment=((ParseItem)popStack.get(locationCount - 2)).value;
			Object typeSpec=((ParseItem)popStack.get(locationCount - 0)).value;
			// Builds a five-slot array: the value at offset 5, TRUE when c1's type is nonzero and
			// null otherwise, a fixed Boolean, the comment, and the type spec. Cases 233 and 235
			// read the comment at offset 2 and set TRUE; cases 234 and 236 read it at offset 3 and
			// set FALSE.
			Object[] dataSpec=new Object[] {s1,c1.type!=0?Boolean.TRUE:null,Boolean.TRUE,comment,typeSpec};
			return new ParseItem(52, dataSpec);
		}

		case 234:
		{
			Object s1=((ParseItem)popStack.get(locationCount - 5)).value;
			ParseItem c1=(ParseItem)popStack.get(locationCount - 4);
			Object comment=((ParseItem)popStack.get(locationCount - 3)).value;
			Object typeSpec=((ParseItem)popStack.get(locationCount - 0)).value;
			Object[] dataSpec=new Object[] {s1,c1.type!=0?Boolean.TRUE:null,Boolean.FALSE,comment,typeSpec};
			return new ParseItem(52, dataSpec);
		}

		case 235:
		{
			ParseItem c1=(ParseItem)popStack.get(locationCount - 4);
			Object comment=((ParseItem)popStack.get(locationCount - 2)).value;
			Object typeSpec=((ParseItem)popStack.get(locationCount - 0)).value;
			// Cases 235 and 236 have no leading value, so the first slot is null.
			Object[] dataSpec=new Object[] {null,c1.type!=0?Boolean.TRUE:null,Boolean.TRUE,comment,typeSpec};
			return new ParseItem(52, dataSpec);
		}

		case 236:
		{
			ParseItem c1=(ParseItem)popStack.get(locationCount - 4);
			Object comment=((ParseItem)popStack.get(locationCount - 3)).value;
			Object typeSpec=((ParseItem)popStack.get(locationCount - 0)).value;
			Object[] dataSpec=new Object[] {null,c1.type!=0?Boolean.TRUE:null,Boolean.FALSE,comment,typeSpec};
			return new ParseItem(52, dataSpec);
		}

		case 237:
		{
			return new ParseItem(50, null);
		}

		case 238:
		{
			ObjectList s0=(ObjectList)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(50, s0);
		}

		case 239:
		{
			return new ParseItem(57, null);
		}

		case 240:
		{
			Number s2=(Number)((ParseItem)popStack.get(locationCount - 0)).value;
			// Cases 239 to 243 give a two-slot array, or null when absent. The single-value forms
			// leave slot 0 null, and the values may be Numbers or ParameterExprs.
			Object[] s=new Object[] {null,s2};
			return new ParseItem(57, s);
		}

		case 241:
		{
			Number growth=(Number)((ParseItem)popStack.get(locationCount - 2)).value;
			Number decimals=(Number)((ParseItem)popStack.get(locationCount - 0)).value;
			Object[] s=new Object[] {growth,decimals};
			return new ParseItem(57, s);
		}

		case 242:
		{
			ParameterExpr s2=(ParameterExpr)((ParseItem)popStack.get(locationCount - 0)).value;
			Object[] s=new Object[] {null,s2};
			return new ParseItem(57, s);
		}

		case 243:
		{
			ParameterExpr growth=(ParameterExpr)((ParseItem)popStack.get(locationCount - 2)).value;
			ParameterExpr decimals=(ParameterExpr)((ParseItem)popStack.get(locationCount - 0)).value;
			Object[] s=new Object[] {growth,decimals};
			return new ParseItem(57, s);
		}

		case 244:
		{
			return new ParseItem(58, null);
		}

		case 245:
		{
			Boolean s0=Boolean.TRUE;
			return new ParseItem(58, s0);
		}

		case 246:
		{
			Object xi0=((ParseItem)popStack.get(locationCount - 0)).value;
			ObjectList u=new ObjectList(10);
			u.add(xi0);
			return new ParseItem(87, u);
		}

		case 247:
		{
			ObjectList xi=(ObjectList)((ParseItem)popStack.get(locationCount -2)).value;
			Object xi0=((ParseItem)popStack.get(locationCount - 0)).value;
			ObjectList u=xi;
			u.add(xi0);
			return new ParseItem(87, u);
		}

		case 248:
		{
			// Case 248 passes its value on and case 249 takes the value between two unread
			// symbols. Case 250 wraps that value in a one-element array, which unwrap would later
			// collapse back to the value.
			Object s1=((ParseItem)popStack.get(locationCount -0)).value;
			return new ParseItem(86, s1);
		}

		case 249:
		{
			Object s2=((ParseItem)popStack.get(locationCount -1)).value;
			return new ParseItem(86, s2);
		}

		case 250:
		{
			Object s2=((ParseItem)popStack.get(locationCount -1)).value;
			Object[] s=new Object[] {s2};
			return new ParseItem(86, s);
		}

		case 251:
		{
			// Cases 251 to 261 pass the matched token item itself under symbol 45.
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(45, x);
		}

		case 252:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(45, x);
		}

		case 253:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(45, x);
		}

		case 254:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(45, x);
		}

		case 255:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(45, x);
		}

		case 256:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(45, x);
		}

		case 257:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(45, x);
		}

		case 258:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(45, x);
		}

		case 259:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(45, x);
		}

		case 260:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(45, x);
		}

		case 261:
		{
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			return new ParseItem(45, x);
		}

		case 262:
		{
			// Cases 262 to 268 are the expression operands: a number, a string, a new
			// IdentifierExpr built from a name string, any other value, null, or a parameter.
			Number column=(Number)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(88, column);
		}

		case 263:
		{
			String column=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(88, column);
		}

		case 264:
		{
			String column=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			IdentifierExpr e=new IdentifierExpr(column);
			return new ParseItem(88, e);
		}

		case 265:
		{
			Object column=((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(88, column);
		}

		case 266:
		{
			return new ParseItem(88, null);
		}

		case 267:
		{
			Object column=((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(88, column);
		}

		case 268:
		{
			ParameterExpr sp=(ParameterExpr)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(88, sp);
		}

		case 269:
		{
			ObjectList s1 = (ObjectList)((ParseItem)popStack.get(locationCount - 1)).value;
			// A parenthesized list of one element becomes that element; longer lists become an
			// Object[]. For example, (a) gives a, and (a, b) gives a two-element array.
			Object s=s1.size()==1?s1.get(0):s1.toArray();
			return new ParseItem(88,s);
		}

		case 270:
		{
			ObjectList s1 = (ObjectList)((ParseItem)popStack.get(locationCount - 0)).value;
			// A bare list becomes a FunctionCall with the fixed code -2 and the items as
			// arguments.
			FunctionCall n=new FunctionCall(-2, s1.toArray());
			return new ParseItem(88, n);
		}

		case 271:
		{
			// Cases 271 to 278 are binary operators whose kind code is fixed by the rule; both
			// operands pass through operation, which unwraps them.
			Object s=operation(22, ((ParseItem)popStack.get(locationCount - 2)).value, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(88,s);
		}

		case 272:
		{
			Object s=operation(26, ((ParseItem)popStack.get(locationCount - 2)).value, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(88,s);
		}

		case 273:
		{
			Object s=operation(27, ((ParseItem)popStack.get(locationCount - 2)).value, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(88,s);
		}

		case 274:
		{
			Object s=operation(23, ((ParseItem)popStack.get(locationCount - 2)).value, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(88,s);
		}

		case 275:
		{
			Object s=operation(20, ((ParseItem)popStack.get(locationCount - 2)).value, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(88,s);
		}

		case 276:
		{
			Object s=operation(24, ((ParseItem)popStack.get(locationCount - 2)).value, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(88,s);
		}

		case 277:
		{
			Object s=operation(25, ((ParseItem)popStack.get(locationCount - 2)).value, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(88,s);
		}

		case 278:
		{
			Object s=operation(37, ((ParseItem)popStack.get(locationCount - 2)).value, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(88,s);
		}

		case 279:
		{
			Object s2 = ((ParseItem)popStack.get(locationCount - 2)).value;
			ParseItem s1 = ((ParseItem)popStack.get(locationCount - 1));
			Object s3 = ((ParseItem)popStack.get(locationCount - 0)).value;
			// Cases 279 and 280 take the operator kind from the middle token's type, so one rule
			// covers a whole family of operators.
			Object s=operation(s1.type,s2,s3);
			return new ParseItem(88,s);
		}

		case 280:
		{
			Object s2 = ((ParseItem)popStack.get(locationCount - 2)).value;
			ParseItem s1 = ((ParseItem)popStack.get(locationCount - 1));
			Object s3 = ((ParseItem)popStack.get(locationCount - 0)).value;
			Object s=operation(s1.type,s2,s3);
			return new ParseItem(88,s);
		}

		case 281:
		{
			Object s=operation(63, ((ParseItem)popStack.get(locationCount - 2)).value, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(88,s);
		}

		case 282:
		{
			Object s=operation(64, ((ParseItem)popStack.get(locationCount - 2)).value, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(88,s);
		}

		case 283:
		{
			// Unary forms call unaryOperation directly, without unwrap, so a parenthesized
			// one-element array reaches it unchanged.
			Object s=ValueConverter.unaryOperation(65, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(88,s);
		}

		case 284:
		{
			Object s=ValueConverter.unaryOperation(72, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(88,s);
		}

		case 285:
		{
			Object s=((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(88,s);
		}

		case 286:
		{
			Object s=ValueConverter.unaryOperation(29, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(88, s);
		}

		case 287:
		{
			Object s2 = ((ParseItem)popStack.get(locationCount - 2)).value;
			// The optional flag between the operand and the last symbol picks code 151 when absent
			// and 152 when present.
			Object s=ValueConverter.unaryOperation((Boolean)((ParseItem)popStack.get(locationCount - 1)).value==null?151:152,s2);
			return new ParseItem(88,s);
		}

		case 288:
		{
			Object s2 = ((ParseItem)popStack.get(locationCount - 2)).value;
			Boolean s5=(Boolean)((ParseItem)popStack.get(locationCount - 1)).value;
			Object s1=((ParseItem)popStack.get(locationCount - 0)).value;
			// The left operand is unwrapped, so (x) is accepted, but a row of several values is
			// refused. The right side is unwrapped as well, so a one-element list reaches inList
			// as its single value.
			s2=unwrap(s2);
			if(s2 instanceof Object[]) throw SQLState.SQLException("Syntax Error on IN expression.",270336);
			OperatorExpr e=OperatorExpr.inList(s2, s5, unwrap(s1));
			return new ParseItem(88, e);
		}

		case 289:
		{
			Object s2 = ((ParseItem)popStack.get(locationCount - 3)).value;
			Boolean s5=(Boolean)((ParseItem)popStack.get(locationCount - 2)).value;
			// Same left-side check as case 288, but the result is only a Boolean: FALSE when the
			// flag is absent, TRUE when present. The two topmost symbols are not read.
			if(unwrap(s2) instanceof Object[]) throw SQLState.SQLException("Syntax Error on IN expression.",270336);
			s5=s5==null?Boolean.FALSE : Boolean.TRUE;
			return new ParseItem(88, s5);
		}

		case 290:
		{
			Object s2 = ((ParseItem)popStack.get(locationCount - 2)).value;
			Boolean s5=(Boolean)((ParseItem)popStack.get(locationCount - 1)).value;
			// Without an ESCAPE clause, a backslash is the escape character.
			OperatorExpr e=OperatorExpr.likeExpr(s2, ((ParseItem)popStack.get(locationCount - 0)).value, new Character('\\'), s5);
			return new ParseItem(88, e);
		}

		case 291:
		{
			Object s2 = ((ParseItem)popStack.get(locationCount - 3)).value;
			Boolean s5=(Boolean)((ParseItem)popStack.get(locationCount - 2)).value;
			Object s1=((ParseItem)popStack.get(locationCount - 1)).value;
			Object escapeCharacter=((ParseItem)popStack.get(locationCount - 0)).value;
			// The escape value must already be a Character; a string or any other value is refused
			// with a syntax error.
			if(escapeCharacter instanceof Character) {
				OperatorExpr e = OperatorExpr.likeExpr(s2, s1, (Character)escapeCharacter, s5);
				return new ParseItem(88, e);
			} else {
				throw SQLState.SQLException("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE clause",270336);
			}
		}

		case 292:
		{
			Object s2 = ((ParseItem)popStack.get(locationCount - 2)).value;
			Boolean s5=(Boolean)((ParseItem)popStack.get(locationCount - 1)).value;
			// Same as case 290, but it builds a case-insensitive match through ilikeExpr.
			OperatorExpr e=OperatorExpr.ilikeExpr(s2, ((ParseItem)popStack.get(locationCount - 0)).value, new Character('\\'), s5);
			return new ParseItem(88, e);
		}

		case 293:
		{
			Object s2 = ((ParseItem)popStack.get(locationCount - 3)).value;
			Boolean s5=(Boolean)((ParseItem)popStack.get(locationCount - 2)).value;
			Object s1=((ParseItem)popStack.get(locationCount - 1)).value;
			Object escapeCharacter=((ParseItem)popStack.get(locationCount - 0)).value;
			if(escapeCharacter instanceof Character) {
				OperatorExpr e = OperatorExpr.ilikeExpr(s2, s1, (Character)escapeCharacter,s5);
				return new ParseItem(88, e);
			} else {
				throw SQLState.SQLException("Syntax Error: {escape 'escape-character'} should be used in SQL ILIKE clause",270336);
			}
		}

		case 294:
		{
			Object condition=((ParseItem)(popStack.get(locationCount - 0))).value;
			return new ParseItem(88, condition);
		}

		case 295:
		{
			Boolean attr=(Boolean)((ParseItem)popStack.get(locationCount - 7)).value;
			// Case 295 reads a leading flag at offset 7 and passes TRUE as the last argument. Case
			// 296 is four symbols shorter and passes null there.
			Object s1=OperatorExpr.between(((ParseItem)popStack.get(locationCount - 5)).value, attr,
			  ((ParseItem)popStack.get(locationCount - 3)).value, ((ParseItem)popStack.get(locationCount - 1)).value, Boolean.TRUE);
			return new ParseItem(88, s1);
		}

		case 296:
		{
			Object s1=OperatorExpr.between(((ParseItem)popStack.get(locationCount - 4)).value,
			 (Boolean)((ParseItem)popStack.get(locationCount - 3)).value, ((ParseItem)popStack.get(locationCount - 2)).value,
			 ((ParseItem)popStack.get(locationCount - 0)).value, null);
			return new ParseItem(88, s1);
		}

		case 297:
		{
			Placeholder s6=(Placeholder)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(88, s6);
		}

		case 298:
		{
			Boolean notSign=(Boolean)((ParseItem)popStack.get(locationCount - 1)).value;
			Placeholder s6=(Placeholder)((ParseItem)popStack.get(locationCount - 0)).value;
			// The flag and the Placeholder are wrapped in an OperatorExpr with the fixed kind 43.
			OperatorExpr n=new OperatorExpr(43,notSign, s6);
			return new ParseItem(88, n);
		}

		case 299:
		{
			Placeholder s6=(Placeholder)((ParseItem)popStack.get(locationCount - 0)).value;
			// Cases 299 and 300 change the Placeholder's kind in place to 137 or 138 instead of
			// wrapping it.
			s6.kind=137;
			return new ParseItem(88, s6);
		}

		case 300:
		{
			Placeholder s6=(Placeholder)((ParseItem)popStack.get(locationCount - 0)).value;
			s6.kind=138;
			return new ParseItem(88, s6);
		}

		case 301:
		{
			// The name at offset 2 becomes a column reference; the two symbols after it are not
			// read.
			Object column = ValueConverter.toColumn((String)((ParseItem)popStack.get(locationCount - 2)).value);
			return new ParseItem(94,column);
		}

		case 302:
		{
			Object n=ValueConverter.toFunction((String)((ParseItem)popStack.get(locationCount - 3)).value,
			  ((ObjectList)((ParseItem)popStack.get(locationCount - 1)).value).toArray());
			return new ParseItem(94,n);
		}

		case 303:
		{
			String name=(String)((ParseItem)popStack.get(locationCount - 3)).value;
			// Only COUNT, in any letter case, may take *. The star becomes a one-element argument
			// array holding null.
			if(name.equalsIgnoreCase("COUNT")) {
				Object n = ValueConverter.toFunction(name, new Object[1]);
				return new ParseItem(94,n);
			}
			throw SQLState.SQLException("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.",270336);
		}

		case 304:
		{
			// The name is two levels deep: the symbol's value is a ParseItem whose own value is
			// the string.
			Object n = ValueConverter.toColumn((String)(((ParseItem)(((ParseItem)popStack.get(locationCount - 2)).value)).value));
			return new ParseItem(94,n);
		}

		case 305:
		{
			ParseItem scan0=(ParseItem)((ParseItem)popStack.get(locationCount - 3)).value;
			ObjectList u=(ObjectList)((ParseItem)popStack.get(locationCount - 1)).value;
			Object n=ValueConverter.toFunction((String)scan0.value, u.toArray());
			return new ParseItem(94,n);
		}

		case 306:
		{
			// Cases 306 to 308 build function calls of four, four and three parts. Case 306 casts
			// the last part to String; case 307 passes it uncast.
			FunctionCall n=FunctionCall.create(
			 ((String)((ParseItem)popStack.get(locationCount - 6)).value),
			  ((ParseItem)popStack.get(locationCount - 4)).value,
			  ((ParseItem)popStack.get(locationCount - 2)).value,
			  (((String)((ParseItem)popStack.get(locationCount - 1)).value))
			);
			return new ParseItem(94,n);
		}

		case 307:
		{
			FunctionCall n = FunctionCall.create(
			 ((String)((ParseItem)popStack.get(locationCount - 7)).value),
			  ((ParseItem)popStack.get(locationCount - 5)).value,
			  ((ParseItem)popStack.get(locationCount - 3)).value,
			  ((ParseItem)popStack.get(locationCount - 1)).value
			);
			return new ParseItem(94,n);
		}

		case 308:
		{
			FunctionCall n=FunctionCall.create(
			 ((String)((ParseItem)popStack.get(locationCount - 5)).value),
			  ((ParseItem)popStack.get(locationCount - 3)).value,
			  ((ParseItem)popStack.get(locationCount - 1)).value
			);
			return new ParseItem(94,n);
		}

		case 309:
		{
			// Cast without precision: length and scale both go as 0. Case 310 supplies a length,
			// and case 311 supplies length and scale.
			FunctionCall n=FunctionCall.createCast(
			 ((ParseItem)popStack.get(locationCount - 3)).value,
			  ((String)((ParseItem)popStack.get(locationCount - 1)).value),
			  0,0
			);
			return new ParseItem(94,n);
		}

		case 310:
		{
			FunctionCall n=FunctionCall.createCast(
			  ((ParseItem)popStack.get(locationCount - 6)).value,
			  (String)((ParseItem)popStack.get(locationCount - 4)).value,
			  ((Number)((ParseItem)popStack.get(locationCount - 2)).value).intValue(),
			  0
			);
			return new ParseItem(94,n);
		}

		case 311:
		{
			Object s2=((ParseItem)popStack.get(locationCount - 8)).value;
			String c1=(String)((ParseItem)popStack.get(locationCount - 6)).value;
			Number n1=(Number)((ParseItem)popStack.get(locationCount - 4)).value;
			Number n2=(Number)((ParseItem)popStack.get(locationCount - 2)).value;
			FunctionCall n=FunctionCall.createCast(s2,c1,n1.intValue(),n2.intValue());
			return new ParseItem(94,n);
		}

		case 312:
		{
			// Plain trim removes spaces on both sides.
			FunctionCall n=FunctionCall.createTrim(((ParseItem)popStack.get(locationCount - 1)).value," ", "BOTH");
			return new ParseItem(94,n);
		}

		case 313:
		{
			String f2=(String)((ParseItem)popStack.get(locationCount - 3)).value;
			// Custom characters at offset 3, trimmed on both sides.
			FunctionCall n=FunctionCall.createTrim(((ParseItem)popStack.get(locationCount - 1)).value,f2, "BOTH");
			return new ParseItem(94,n);
		}

		case 314:
		{
			String f2=(String)((ParseItem)popStack.get(locationCount - 3)).value;
			// The side is given at offset 3, with a space as the character.
			FunctionCall n=FunctionCall.createTrim(((ParseItem)popStack.get(locationCount - 1)).value," ", f2);
			return new ParseItem(94,n);
		}

		case 315:
		{
			String f1=(String)((ParseItem)popStack.get(locationCount - 4)).value;
			String f2=(String)((ParseItem)popStack.get(locationCount - 3)).value;
			// The side comes first in the input at offset 4 and the characters at offset 3, but
			// createTrim takes the characters before the side.
			FunctionCall n=FunctionCall.createTrim(((ParseItem)popStack.get(locationCount - 1)).value,f2, f1);
			return new ParseItem(94,n);
		}

		case 316:
		{
			Boolean distinct=(Boolean)((ParseItem)popStack.get(locationCount - 4)).value;
			ObjectList orderBy=(ObjectList)((ParseItem)popStack.get(locationCount - 3)).value;
			ObjectList xi3 = (ObjectList)((ParseItem)popStack.get(locationCount - 2)).value;
			String separator=(String)((ParseItem)popStack.get(locationCount - 1)).value;
			// distinct is true when its flag is present. orderBy is used without a null check, so
			// the grammar must supply a list there, while the second list may be null. The three
			// parts travel to create as one nested array.
			AggregateExpr n=AggregateExpr.create("GROUP_CONCAT", distinct!=null,
			  new Object[]{new Object[] {orderBy.toArray(),xi3==null?null:xi3.toArray(),separator}}
			);
			return new ParseItem(94, n);
		}

		case 317:
		{
			String f1=(String)((ParseItem)popStack.get(locationCount - 4)).value;
			Object s7=((ParseItem)popStack.get(locationCount - 1)).value;
			// The second argument to create depends only on the name: true for COUNT, SUM and AVG
			// in any letter case, false for every other name. A null result from create is
			// reported as DISTINCT used outside an aggregate.
			AggregateExpr n=AggregateExpr.create(f1,f1.equalsIgnoreCase("COUNT")||f1.equalsIgnoreCase("SUM")||f1.equalsIgnoreCase("AVG"), new Object[] {s7});
			if(n==null) throw SQLState.SQLException("Syntax Error: DISTINCT is only for aggregate function.",270336);
			return new ParseItem(94,n);
		}

		case 318:
		{
			return new ParseItem(96,null);
		}

		case 319:
		{
			String f1=(String)((ParseItem)popStack.get(locationCount - 1)).value;
			String s7=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			// The keyword must read SEPARATOR in any letter case; any other word is refused. Case
			// 318 gives null when no separator is written.
			if(f1.equalsIgnoreCase("SEPARATOR")) {
				return new ParseItem(96,s7);
			} else {
				throw SQLState.SQLException("Syntax Error: you should use SEPARATOR for GROUP_CONCAT.",270336);
			}
		}

		case 320:
		{
			Object s7=((ParseItem)popStack.get(locationCount - 0)).value;
			// Starts a list of items; case 321 appends to the same list.
			ObjectList x=new ObjectList(10);
			x.add(s7);
			return new ParseItem(113,x);
		}

		case 321:
		{
			ObjectList x=(ObjectList)((ParseItem)popStack.get(locationCount -2)).value;
			Object s7=((ParseItem)popStack.get(locationCount - 0)).value;
			x.add(s7);
			return new ParseItem(113,x);
		}

		case 322:
		{
			Number n0 = (Number)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(83, n0);
		}

		case 323:
		{
			Number m=(Number)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(83, m);
		}

		case 324:
		{
			// Two-part function call; the last symbol's value is not read.
			Object n=FunctionCall.create((String)((ParseItem)popStack.get(locationCount - 2)).value,((ParseItem)popStack.get(locationCount - 1)).value);
			return new ParseItem(90, n);
		}

		case 325:
		{
			Object x = ((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(92, x);
		}

		case 326:
		{
			ParameterExpr sp=(ParameterExpr)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(92, sp);
		}

		case 327:
		{
			String IF=(String)((ParseItem)popStack.get(locationCount - 3)).value;
			String f2=(String)((ParseItem)popStack.get(locationCount - 1)).value;
			// The name at offset 3 is called with one string argument taken from offset 1.
			Object n=ValueConverter.toFunction(IF,new Object[] {f2});
			return new ParseItem(92, n);
		}

		case 328:
		{
			String IF=(String)((ParseItem)popStack.get(locationCount - 3)).value;
			ParameterExpr s7=(ParameterExpr)((ParseItem)popStack.get(locationCount - 1)).value;
			// Same as case 327, but the single argument is a parameter.
			Object n=ValueConverter.toFunction(IF,new Object[] {s7});
			return new ParseItem(92, n);
		}

		case 329:
		{
			Object s7=((ParseItem)popStack.get(locationCount - 1)).value;
			return new ParseItem(92, s7);
		}

		case 330:
		{
			String scan=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(93, scan);
		}

		case 331:
		{
			// Folds a string onto the previous value with operation kind 26, the same kind case
			// 272 uses.
			Object s=operation(26,((ParseItem)popStack.get(locationCount - 2)).value,(String)((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(93,s);
		}

		case 332:
		{
			// Case 332 starts the list with a null entry and case 333 with a value. Case 334
			// appends two values at once, so entries after the first come in pairs.
			ObjectList u=new ObjectList(10);
			u.add((Object)null);
			return new ParseItem(118, u);
		}

		case 333:
		{
			Object x=((ParseItem)popStack.get(locationCount - 0)).value;
			ObjectList u=new ObjectList(10);
			u.add(x);
			return new ParseItem(118, u);
		}

		case 334:
		{
			ObjectList u=(ObjectList)((ParseItem)popStack.get(locationCount - 4)).value;
			Object s7=((ParseItem)popStack.get(locationCount - 2)).value;
			Object s8=((ParseItem)popStack.get(locationCount - 0)).value;
			u.add(s7);
			u.add(s8);
			return new ParseItem(118, u);
		}

		case 335:
		{
			ObjectList u=(ObjectList)((ParseItem)popStack.get(locationCount - 1)).value;
			// Case 335 takes the list between two unread symbols, and case 336 appends one more
			// value read at offset 1.
			return new ParseItem(117, u);
		}

		case 336:
		{
			ObjectList u=(ObjectList)((ParseItem)popStack.get(locationCount - 3)).value;
			Object s7=((ParseItem)popStack.get(locationCount - 1)).value;
			u.add(s7);
			return new ParseItem(117, u);
		}

		case 337:
		{
			Boolean u1=(Boolean)((ParseItem)popStack.get(locationCount - 4)).value;
			ObjectList COLUMNS=(ObjectList)((ParseItem)popStack.get(locationCount - 3)).value;
			String type=(String)((ParseItem)popStack.get(locationCount - 2)).value;
			ColumnName u2=(ColumnName)((ParseItem)popStack.get(locationCount - 0)).value;
			// The values are read in the order flag, columns, type, name, but IndexDefinition
			// takes the name first.
			IndexDefinition n=new IndexDefinition(u2,type, COLUMNS, u1);
			return new ParseItem(21, n);
		}

		case 338:
		{
			return new ParseItem(98, null);
		}

		case 339:
		{
			ObjectList columns=(ObjectList)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(98, columns);
		}

		case 340:
		{
			String xi=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			// Entries are either a plain name (cases 340 and 341) or a {name, number} pair (cases
			// 342 and 343); case 355 accepts both shapes.
			ObjectList u=new ObjectList(10);
			u.add((Object)xi);
			return new ParseItem(97, u);
		}

		case 341:
		{
			ObjectList xi=(ObjectList)((ParseItem)popStack.get(locationCount -2)).value;
			String x=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			ObjectList u=xi;
			u.add((Object)x);
			return new ParseItem(97, u);
		}

		case 342:
		{
			String xi=(String)((ParseItem)popStack.get(locationCount - 3)).value;
			Number x=(Number)((ParseItem)popStack.get(locationCount - 1)).value;
			ObjectList u=new ObjectList(10);
			u.add((Object)new Object[] {xi,x});
			return new ParseItem(97, u);
		}

		case 343:
		{
			ObjectList xi=(ObjectList)((ParseItem)popStack.get(locationCount -5)).value;
			String xi1=(String)((ParseItem)popStack.get(locationCount -3)).value;
			Number x=(Number)((ParseItem)popStack.get(locationCount -1)).value;
			ObjectList u=xi;
			u.add((Object)new Object[] {xi1,x});
			return new ParseItem(97, u);
		}

		case 344:
		{
			ObjectList columns=(ObjectList)((ParseItem)popStack.get(locationCount - 2)).value;
			ColumnName onCn=(ColumnName)((ParseItem)popStack.get(locationCount - 0)).value;
			// The name at offset 0 comes after the column list in the input, but ColumnList takes
			// it first.
			ColumnList n=new ColumnList(onCn, columns);
			return new ParseItem(22, n);
		}

		case 345:
		{
			return new ParseItem(99, null);
		}

		case 346:
		{
			ObjectList s0 = (ObjectList)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(99, s0);
		}

		case 347:
		{
			String xi=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(66,xi);
		}

		case 348:
		{
			String schema=(String)((ParseItem)popStack.get(locationCount - 2)).value;
			String simpleName=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			// Dotted table name; for example, "app" and "users" give "app.users".
			String tableName=schema+"."+simpleName;
			return new ParseItem(66,tableName);
		}

		case 349:
		{
			String xi0=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			ObjectList u=new ObjectList(10);
			u.add((Object)xi0);
			return new ParseItem(74,u);
		}

		case 350:
		{
			ObjectList xi=(ObjectList)((ParseItem)popStack.get(locationCount -2)).value;
			String sp=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			ObjectList u=xi;
			u.add((Object)sp);
			return new ParseItem(74,u);
		}

		case 351:
		{
			return new ParseItem(104,null);
		}

		case 352:
		{
			String sp=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(104,sp);
		}

		case 353:
		{
			return new ParseItem(101, null);
		}

		case 354:
		{
			Boolean xi=Boolean.TRUE;
			return new ParseItem(101, xi);
		}

		case 355:
		{
			// Index creation: columnVector holds one name entry per index column and s holds the
			// IndexColumn expressions. The counts must match, except when a single name covers
			// several plain identifier columns, which are then merged.
			Object xi0=((ParseItem)popStack.get(locationCount - 9)).value;
			Boolean ordered=(Boolean)((ParseItem)popStack.get(locationCount - 7)).value;
			ObjectList columnVector=(ObjectList)((ParseItem)popStack.get(locationCount - 6)).value;
			String preparse=(String)((ParseItem)popStack.get(locationCount - 5)).value;
			ColumnName tableName=(ColumnName)((ParseItem)popStack.get(locationCount - 3)).value;
			ObjectList s=(ObjectList)((ParseItem)popStack.get(locationCount - 1)).value;
			if(columnVector.size()!=s.size()) {
				// More names than expressions is always an error. The message gives the shortfall:
				// three names and two expressions report 1 missing expression.
				if(columnVector.size()>s.size()) {
					throw SQLState.SQLException("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "+(columnVector.size()-s.size())+" index expression.",270336);
				}
				if (columnVector.size()<s.size()) {
					boolean rt=true;
					if(columnVector.size()==1) {
						// one index name over plain columns: merge them into a single compound index column
						IndexColumn ref=new IndexColumn();
						IdentifierExpr[] nameOperands=new IdentifierExpr[s.size()];
						boolean nullFlags[]=new boolean[nameOperands.length];
						int i0=0;
						for(;i0<nameOperands.length;i0++) {
							IndexColumn column=(IndexColumn)s.get(i0);
							// The merge stops at the first column that has a condition, whose raw
							// value is not an IdentifierExpr, or whose kind differs from the first
							// column's. The first column's settings are copied into ref.
							if(column.condition!=null||!(column.rawValue instanceof IdentifierExpr)) break;
							if(i0==0) {
								column=(IndexColumn)s.get(i0);
								ref.copyFrom(column);
							} else if(ref.kind!=column.kind) {
								break;
							}
							nameOperands[i0]=(IdentifierExpr)column.rawValue;
							// Each column contributes its first null flag; case 359 gives every
							// IndexColumn a one-element flag array.
							nullFlags[i0]=column.nullFlags[0];
						}
						// The merge takes place only when the loop ran through every column. The
						// list is then replaced by the single merged column, whose raw value is
						// the identifier array, whose flags are gathered per column, and whose key
						// comes from ValueConverter.toNames. For example, one name over columns a
						// and b gives one IndexColumn with raw value [a, b].
						if(i0==s.size()) {
							s.clear();
							s.add(ref);
							ref.rawValue=nameOperands;
							ref.nullFlags=nullFlags;
							ref.key=ValueConverter.toNames(nameOperands);
							rt=false;
						}
					}
					// Still true when more than one name was given, or when the merge stopped
					// early; the message reports the number of names missing.
					if(rt) {
						throw SQLState.SQLException("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "+(s.size()-columnVector.size())+" indexName.",270336);
					}
				}
			}
			// At this point the counts are equal, so position i pairs the i-th name with the i-th
			// column. A {name, number} entry takes its sortOrder from the number; a plain name
			// gets sortOrder 0.
			IndexColumn[] indexColumns=new IndexColumn[s.size()];
			s.toArray(indexColumns);
			for(int i=0;i<indexColumns.length;i++) {
				Object indexName=columnVector.get(i);
				if(indexName instanceof Object[]) {
					indexColumns[i].setValue(((Object[])indexName)[0]);
					indexColumns[i].sortOrder=((Number)((Object[])indexName)[1]).intValue();
				} else {
					indexColumns[i].setValue(indexName);
					indexColumns[i].sortOrder=0;
				}
			}
			CreateIndexSpec n=new CreateIndexSpec(tableName,preparse,ordered,xi0,indexColumns);
			return new ParseItem(20,n);
		}

		case 356:
		{
			IndexColumn indexExpression=(IndexColumn)((ParseItem)popStack.get(locationCount - 0)).value;
			// Starts a list of index expressions; case 357 appends to the same list.
			ObjectList u=new ObjectList(10);
			u.add(indexExpression);
			return new ParseItem(100,u);
		}

		case 357:
		{
			ObjectList u=(ObjectList)((ParseItem)popStack.get(locationCount -2)).value;
			IndexColumn xi1=(IndexColumn)((ParseItem)popStack.get(locationCount -0)).value;
			u.add(xi1);
			return new ParseItem(100,u);
		}

		case 358:
		{
			Object name=((ParseItem)popStack.get(locationCount -1)).value;
			IndexColumn expression=(IndexColumn)((ParseItem)popStack.get(locationCount -0)).value;
			// Stores the name's string form as the key and keeps the name object itself as
			// rawValue; a null name would fail on toString.
			expression.key=name.toString();
			expression.rawValue=name;
			return new ParseItem(102,expression);
		}

		case 359:
		{
			Boolean xi0=(Boolean)((ParseItem)popStack.get(locationCount -3)).value;
			Boolean xi1=(Boolean)((ParseItem)popStack.get(locationCount -2)).value;
			Boolean xi2=(Boolean)((ParseItem)popStack.get(locationCount -1)).value;
			Object expression=((ParseItem)popStack.get(locationCount - 0)).value;
			IndexColumn indexCol=new IndexColumn();
			// kind starts at 1. A present first flag sets it to 2, and a present second flag sets
			// it to 3; with both present the later assignment wins, giving 3.
			indexCol.kind=1;
			if(xi0!=null) indexCol.kind=2;
			if(xi1!=null) indexCol.kind=3;
			// The flag array always has exactly one element, true when the third flag is present.
			indexCol.nullFlags=new boolean[] {xi2!=null};
			// When no expression is given, text and condition stay unset; case 355 merges only
			// columns whose condition is null.
			if(expression!=null) {
				indexCol.text=expression.toString();
				indexCol.condition=expression;
			}
			return new ParseItem(103,indexCol);
		}

		case 360:
		{
			// Cases 360 and 361 are two empty forms that both yield null; case 362 yields TRUE.
			return new ParseItem(105,null);
		}

		case 361:
		{
			return new ParseItem(105,null);
		}

		case 362:
		{
			Boolean xi=Boolean.TRUE;
			return new ParseItem(105,xi);
		}

		case 363:
		{
			return new ParseItem(106,null);
		}

		case 364:
		{
			Boolean xi=Boolean.TRUE;
			return new ParseItem(106,xi);
		}

		case 365:
		{
			return new ParseItem(107,null);
		}

		case 366:
		{
			Boolean xi=Boolean.TRUE;
			return new ParseItem(107,xi);
		}

		case 367:
		{
			return new ParseItem(108,null);
		}

		case 368:
		{
			Boolean xi=Boolean.TRUE;
			return new ParseItem(108,xi);
		}

		case 369:
		{
			return new ParseItem(109,null);
		}

		case 370:
		{
			String scan=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(109, scan);
		}

		case 371:
		{
			return new ParseItem(110,null);
		}

		case 372:
		{
			Object xi=((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(110, xi);
		}

		case 373:
		{
			return new ParseItem(112,null);
		}

		case 374:
		{
			Object xi1=((ParseItem)popStack.get(locationCount - 0)).value;
			// The optional value is wrapped in a one-element holder, so a present value of null
			// can be told apart from a missing one, which is null.
			Object[] u=new Object[] {xi1};
			return new ParseItem(112,u);
		}

		case 375:
		{
			return new ParseItem(111,null);
		}

		case 376:
		{
			// Three-state option: null when absent, TRUE or FALSE depending on which form matched.
			Boolean xi=Boolean.TRUE;
			return new ParseItem(111, xi);
		}

		case 377:
		{
			Boolean xi=Boolean.FALSE;
			return new ParseItem(111, xi);
		}

		case 378:
		{
			Boolean value=(Boolean)((ParseItem)popStack.get(locationCount -1)).value;
			String preparse=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			// Cases 378 to 383 build specs from a string plus the flag before it. DefaultValue
			// also takes an optional parameter, given in case 380 and null in case 379.
			ColumnCheck n=new ColumnCheck(preparse, value);
			return new ParseItem(23, n);
		}

		case 379:
		{
			Boolean value=(Boolean)((ParseItem)popStack.get(locationCount -1)).value;
			String preparse=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			DefaultValue n=new DefaultValue(preparse, value, null);
			return new ParseItem(24, n);
		}

		case 380:
		{
			Boolean value=(Boolean)((ParseItem)popStack.get(locationCount -2)).value;
			String preparse=(String)((ParseItem)popStack.get(locationCount -1)).value;
			ParameterExpr sp=(ParameterExpr)((ParseItem)popStack.get(locationCount - 0)).value;
			DefaultValue n=new DefaultValue(preparse, value, sp);
			return new ParseItem(24, n);
		}

		case 381:
		{
			Boolean value=(Boolean)((ParseItem)popStack.get(locationCount -1)).value;
			String preparse=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			IndexSpec n=new IndexSpec(preparse, value);
			return new ParseItem(25, n);
		}

		case 382:
		{
			Boolean value=(Boolean)((ParseItem)popStack.get(locationCount -1)).value;
			String preparse=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			TableSpec n=new TableSpec(preparse, value);
			return new ParseItem(26, n);
		}

		case 383:
		{
			Boolean value=(Boolean)((ParseItem)popStack.get(locationCount -1)).value;
			String preparse=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			ViewSpec n=new ViewSpec(preparse, value);
			return new ParseItem(27, n);
		}

		case 384:
		{
			Boolean value=(Boolean)((ParseItem)popStack.get(locationCount -1)).value;
			ColumnName onCn=(ColumnName)((ParseItem)popStack.get(locationCount - 0)).value;
			// Cases 384 to 387 build specs around a ColumnName, with a flag where the form has
			// one.
			OptionHolder n=new OptionHolder(onCn, value);
			return new ParseItem(7, n);
		}

		case 385:
		{
			Boolean value=(Boolean)((ParseItem)popStack.get(locationCount -1)).value;
			ColumnName onCn=(ColumnName)((ParseItem)popStack.get(locationCount - 0)).value;
			UniqueSpec n=new UniqueSpec(onCn, value);
			return new ParseItem(8, n);
		}

		case 386:
		{
			ColumnName onCn=(ColumnName)((ParseItem)popStack.get(locationCount - 0)).value;
			ColumnExpr n=new ColumnExpr(onCn);
			return new ParseItem(9, n);
		}

		case 387:
		{
			ColumnName onCn=(ColumnName)((ParseItem)popStack.get(locationCount - 0)).value;
			SchemaSpec n=new SchemaSpec(onCn);
			return new ParseItem(10, n);
		}

		case 388:
		{
			ColumnName onCn=(ColumnName)((ParseItem)popStack.get(locationCount - 1)).value;
			IntHashMap xi2=(IntHashMap)((ParseItem)popStack.get(locationCount - 0)).value;
			ParamBinder n=new ParamBinder(onCn,xi2);
			return new ParseItem(6, n);
		}

		case 389:
		{
			ColumnName onCn=(ColumnName)((ParseItem)popStack.get(locationCount - 2)).value;
			String method=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			// A method name on its own becomes an option map that holds key 83 mapped to a
			// one-element list containing the name.
			IntHashMap xi2=new IntHashMap();
			ObjectList u0=new ObjectList(10);
			u0.add((Object)method);
			xi2.put(83, u0);
			ParamBinder n=new ParamBinder(onCn,xi2);
			return new ParseItem(6, n);
		}

		case 390:
		{
			ParseItem x=(ParseItem)((ParseItem)popStack.get(locationCount - 0)).value;
			IntHashMap xi2=new IntHashMap();
			ObjectList u0=new ObjectList(10);
			// In these maps each key maps to a list of values; the first option creates its key's
			// list with one value.
			u0.add(x.value);
			xi2.put(x.key,u0);
			return new ParseItem(77, xi2);
		}

		case 391:
		{
			IntHashMap xi2=(IntHashMap)((ParseItem)popStack.get(locationCount -2)).value;
			ParseItem x=(ParseItem)((ParseItem)popStack.get(locationCount - 0)).value;
			IntHashMap u1=xi2;
			// Repeated keys collect their values: a second option with the same key appends to the
			// existing list, so two options with key 83 give a list of two values.
			ObjectList u0=(ObjectList)xi2.get(x.key);
			if(u0==null) {
				u0=new ObjectList(10);
				xi2.put(x.key, u0);
			}
			u0.add(x.value);
			return new ParseItem(77, u1);
		}

		case 392:
		{
			ColumnDefinition column=(ColumnDefinition)((ParseItem)popStack.get(locationCount - 0)).value;
			// Cases 392 to 398 wrap each option value in an item tagged with a fixed number; cases
			// 393 and 394 share the tag 124.
			ParseItem x=new ParseItem(120,column);
			return new ParseItem(78, x);
		}

		case 393:
		{
			ColumnDefinition column=(ColumnDefinition)((ParseItem)popStack.get(locationCount - 0)).value;
			ParseItem x=new ParseItem(124,column);
			return new ParseItem(78, x);
		}

		case 394:
		{
			ColumnDefinition column=(ColumnDefinition)((ParseItem)popStack.get(locationCount - 0)).value;
			ParseItem x=new ParseItem(124,column);
			return new ParseItem(78, x);
		}

		case 395:
		{
			String n1=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			ParseItem x=new ParseItem(78, n1);
			return new ParseItem(78, x);
		}

		case 396:
		{
			String n1=(String)((ParseItem)popStack.get(locationCount - 2)).value;
			String n2=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			// Two names are kept together as a String array inside a single item.
			ParseItem x=new ParseItem(122,new String[] {n1,n2});
			return new ParseItem(78, x);
		}

		case 397:
		{
			String n1=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			ParseItem x=new ParseItem(83, n1);
			return new ParseItem(78, x);
		}

		case 398:
		{
			ConstraintDefinition constraint=(ConstraintDefinition)((ParseItem)popStack.get(locationCount - 0)).value;
			ParseItem x=new ParseItem(194, constraint);
			return new ParseItem(78, x);
		}

		case 399:
		{
			// Optional flags: null when absent; case 400 gives TRUE and case 402 gives FALSE.
			return new ParseItem(81, null);
		}

		case 400:
		{
			Boolean xi=Boolean.TRUE;
			return new ParseItem(81, xi);
		}

		case 401:
		{
			return new ParseItem(82, null);
		}

		case 402:
		{
			Boolean xi=Boolean.FALSE;
			return new ParseItem(82, xi);
		}

		case 403:
		{
			Object s1=null;
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			// Raises the nesting depth before the subquery's own symbols are reduced, so lists
			// recorded while it is raised belong to the deeper level; case 404 lowers it again.
			// Neither the token read here nor s1 affects the result.
			parser.state++;
			return new ParseItem(137, s1);
		}

		case 404:
		{
			if(((ParseItem)popStack.get(locationCount -2)).value!=null) {
				Placeholder outer=(Placeholder)((ParseItem)popStack.get(locationCount -2)).value;
			}
			ParseItem x=(ParseItem)popStack.get(locationCount - 3);
			SelectSource source=(SelectSource)((ParseItem)popStack.get(locationCount - 1)).value;
			SubqueryRef subquerySource=new SubqueryRef(source);
			Placeholder innerScope=new Placeholder();
			// When lists exist at the current depth, they are removed and become both the
			// subquery's source and its placeholder scope.
			if(parser.stack.size()>parser.state) {
				subquerySource.source=source.source=SubqueryRef.parse((ObjectList)parser.stack.remove(parser.state));
				innerScope.contexts=source.placeholders=Placeholder.parse((ObjectList)parser.valueStack.remove(parser.state));
			}
			// Pads both stacks with empty lists until stack holds at least state entries, so index
			// state-1, the enclosing depth, exists. For example, with state 2 and empty stacks,
			// two lists are added to each, state drops to 1, and the subquery goes into list 1.
			while(parser.stack.size()<parser.state) {
				parser.stack.add((Object)new ObjectList(5));
				parser.valueStack.add((Object)new ObjectList(5));
			}
			// The subquery and its scope are recorded at the enclosing depth, where the enclosing
			// statement or an outer case 404 later collects them.
			parser.state--;
			((ObjectList)parser.stack.get(parser.state)).add(subquerySource);
			((ObjectList)parser.valueStack.get(parser.state)).add(innerScope);
			return new ParseItem(42, innerScope);
		}

		case 405:
		{
			String s2=(String)((ParseItem)popStack.get(locationCount - 4)).value;
			ObjectList u=(ObjectList)((ParseItem)popStack.get(locationCount - 1)).value;
			// Cases 405 to 407 build column constraints with fixed kind codes: 139 named or
			// unnamed, and 114 named.
			ConstraintDefinition constraint=new ConstraintDefinition(139,s2,u);
			return new ParseItem(135, constraint);
		}

		case 406:
		{
			ObjectList u=(ObjectList)((ParseItem)popStack.get(locationCount - 1)).value;
			ConstraintDefinition constraint=new ConstraintDefinition(139,null,u);
			return new ParseItem(135, constraint);
		}

		case 407:
		{
			String s2=(String)((ParseItem)popStack.get(locationCount - 4)).value;
			ObjectList u=(ObjectList)((ParseItem)popStack.get(locationCount - 1)).value;
			ConstraintDefinition constraint=new ConstraintDefinition(114,s2,u);
			return new ParseItem(135, constraint);
		}

		case 408:
		{
			String s2=(String)((ParseItem)popStack.get(locationCount - 5)).value;
			String s3=(String)((ParseItem)popStack.get(locationCount - 2)).value;
			Object s4=((ParseItem)popStack.get(locationCount - 1)).value;
			// The constraint carries no column list; the value at offset 1 becomes its source, and
			// the string at offset 2 is not passed on.
			ConstraintDefinition constraint=new ConstraintDefinition(136,s2,null);
			constraint.constraintSource=s4;
			return new ParseItem(135, constraint);
		}

		case 409:
		{
			String s2=(String)((ParseItem)popStack.get(locationCount - 10)).value;
			ObjectList u=(ObjectList)((ParseItem)popStack.get(locationCount - 7)).value;
			String s3=(String)((ParseItem)popStack.get(locationCount - 4)).value;
			ObjectList u2=(ObjectList)((ParseItem)popStack.get(locationCount - 2)).value;
			ParseItem x=(ParseItem)popStack.get(locationCount - 0);
			ConstraintDefinition constraint=new ConstraintDefinition(195,s2,u);
			constraint.expression=s3;
			constraint.refColumns=u2;
			// The reference action is taken from the last token's type.
			constraint.referenceAction=x.type;
			return new ParseItem(135, constraint);
		}

		case 410:
		{
			String s2=(String)((ParseItem)popStack.get(locationCount - 9)).value;
			ObjectList u=(ObjectList)((ParseItem)popStack.get(locationCount - 6)).value;
			String s3=(String)((ParseItem)popStack.get(locationCount - 3)).value;
			ObjectList u2=(ObjectList)((ParseItem)popStack.get(locationCount - 1)).value;
			ConstraintDefinition constraint=new ConstraintDefinition(195,s2,u);
			constraint.expression=s3;
			constraint.refColumns=u2;
			// The two column lists must have the same size; for example, two local columns against
			// one referenced column are refused.
			if(constraint.columns.size()!=constraint.refColumns.size()) {
				throw SQLState.SQLException("Insert Grammar Error: primary key column-name list must correspond to foreign key column-name list",270337);
			}
			return new ParseItem(135, constraint);
		}

		case 411:
		{
			Boolean notNull=(Boolean)((ParseItem)popStack.get(locationCount - 1)).value;
			ColumnName onCn=(ColumnName)((ParseItem)popStack.get(locationCount - 0)).value;
			// Flag first in the input, but SetOp takes the name first.
			SetOp n=new SetOp(onCn, notNull);
			return new ParseItem(41, n);
		}

		case 412:
		{
			ParseItem x=(ParseItem)((ParseItem)popStack.get(locationCount - 3)).value;
			ColumnName onCn=(ColumnName)((ParseItem)popStack.get(locationCount - 1)).value;
			SelectSource source=(SelectSource)((ParseItem)popStack.get(locationCount - 0)).value;
			// Without a column list, TypedColumn receives null in that slot; case 413 passes the
			// list read at offset 2.
			TypedColumn n=new TypedColumn(x, onCn, null, source);
			return new ParseItem(40, n);
		}

		case 413:
		{
			ParseItem x=(ParseItem)((ParseItem)popStack.get(locationCount - 6)).value;
			ColumnName onCn=(ColumnName)((ParseItem)popStack.get(locationCount - 4)).value;
			ObjectList u2=(ObjectList)((ParseItem)popStack.get(locationCount - 2)).value;
			SelectSource source=(SelectSource)((ParseItem)popStack.get(locationCount - 0)).value;
			TypedColumn n=new TypedColumn(x, onCn, u2, source);
			return new ParseItem(40, n);
		}

		case 414:
		{
			ParseItem x = (ParseItem)popStack.get(locationCount - 0);
			return new ParseItem( 136, x);
		}

		case 415:
		{
			ParseItem x = (ParseItem)popStack.get(locationCount - 0);
			return new ParseItem( 136, x);
		}

		case 416:
		{
			// Cases 416 and 417 change the token item at offset 1 in place, setting its type to 1
			// before passing it on.
			ParseItem x= (ParseItem)popStack.get(locationCount - 1);
			x.type=1;
			return new ParseItem( 136, x);
		}

		case 417:
		{
			ParseItem x= (ParseItem)popStack.get(locationCount - 1);
			x.type=1;
			return new ParseItem( 136, x);
		}

		case 418:
		{
			// Cases 418 to 452 repeat the operand and operator rules of cases 262 to 296,
			// producing symbol 89 instead of 88; a change to one set usually needs the same change
			// in the other.
			Number n2=(Number)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem( 89, n2);
		}

		case 419:
		{
			String scan=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem( 89, scan);
		}

		case 420:
		{
			String column=(String)((ParseItem)popStack.get(locationCount - 0)).value;
			IdentifierExpr e=new IdentifierExpr(column);
			return new ParseItem( 89, e);
		}

		case 421:
		{
			Object column=((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem( 89, column);
		}

		case 422:
		{
			return new ParseItem( 89, null);
		}

		case 423:
		{
			Object column=((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem( 89, column);
		}

		case 424:
		{
			ParameterExpr column=(ParameterExpr)((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem( 89, column);
		}

		case 425:
		{
			ObjectList s1 = (ObjectList)((ParseItem)popStack.get(locationCount - 1)).value;
			// As in case 269: a one-element list gives its element, and two or more elements give
			// an Object[].
			Object s = s1.size() == 1 ? s1.get(0) : s1.toArray();
			return new ParseItem(89, s);
		}

		case 426:
		{
			ObjectList s1 = (ObjectList)((ParseItem)popStack.get(locationCount - 0)).value;
			FunctionCall n = new FunctionCall(-2, s1.toArray());
			return new ParseItem(89, n);
		}

		case 427:
		{
			Object s = operation(22, ((ParseItem)popStack.get(locationCount - 2)).value, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(89, s);
		}

		case 428:
		{
			Object s = operation(26, ((ParseItem)popStack.get(locationCount - 2)).value, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(89, s);
		}

		case 429:
		{
			Object s = operation(27, ((ParseItem)popStack.get(locationCount - 2)).value, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(89, s);
		}

		case 430:
		{
			Object s = operation(23, ((ParseItem)popStack.get(locationCount - 2)).value, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(89, s);
		}

		case 431:
		{
			Object s = operation(20, ((ParseItem)popStack.get(locationCount - 2)).value, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(89, s);
		}

		case 432:
		{
			Object s = operation(24, ((ParseItem)popStack.get(locationCount - 2)).value, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(89, s);
		}

		case 433:
		{
			Object s = operation(25, ((ParseItem)popStack.get(locationCount - 2)).value, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(89, s);
		}

		case 434:
		{
			Object s = operation(37, ((ParseItem)popStack.get(locationCount - 2)).value, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(89, s);
		}

		case 435:
		{
			Object s2 = ((ParseItem)popStack.get(locationCount - 2)).value;
			ParseItem s1 = ((ParseItem)popStack.get(locationCount - 1));
			Object s3 = ((ParseItem)popStack.get(locationCount - 0)).value;
			// The operator kind comes from the token's type, as in cases 279 and 280.
			Object s = operation(s1.type, s2, s3);
			return new ParseItem(89, s);
		}

		case 436:
		{
			Object s2 = ((ParseItem)popStack.get(locationCount - 2)).value;
			ParseItem s1 = ((ParseItem)popStack.get(locationCount - 1));
			Object s3 = ((ParseItem)popStack.get(locationCount - 0)).value;
			Object s = operation(s1.type, s2, s3);
			return new ParseItem(89, s);
		}

		case 437:
		{
			Object s = operation(63, ((ParseItem)popStack.get(locationCount - 2)).value, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(89, s);
		}

		case 438:
		{
			Object s = operation(64, ((ParseItem)popStack.get(locationCount - 2)).value, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(89, s);
		}

		case 439:
		{
			Object s = ValueConverter.unaryOperation(65, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(89, s);
		}

		case 440:
		{
			Object s = ValueConverter.unaryOperation(72, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(89, s);
		}

		case 441:
		{
			Object s = ((ParseItem)popStack.get(locationCount - 0)).value;
			return new ParseItem(89, s);
		}

		case 442:
		{
			Object s = ValueConverter.unaryOperation(29, ((ParseItem)popStack.get(locationCount - 0)).value);
			return new ParseItem(89, s);
		}

		case 443:
		{
			Object s2 = ((ParseItem)popStack.get(locationCount - 2)).value;
			Object s = ValueConverter.unaryOperation((Boolean)((ParseItem)popStack.get(locationCount - 1)).value == null ? 151 : 152, s2);
			return new ParseItem(89, s);
		}

		case 444:
		{
			Object s2 = ((ParseItem)popStack.get(locationCount - 2)).value;
			Boolean s5 = (Boolean)((ParseItem)popStack.get(locationCount - 1)).value;
			Object s1 = ((ParseItem)popStack.get(locationCount - 0)).value;
			// The left operand is unwrapped before the row check and the right operand before
			// inList, so (x) IN (y) reaches inList as x and y.
			s2 = unwrap(s2);
			if (s2 instanceof Object[]) throw SQLState.SQLException("Syntax Error on IN expression.", 270336);
			OperatorExpr e = OperatorExpr.inList(s2, s5, unwrap(s1));
			return new ParseItem(89, e);
		}

		case 445:
		{
			Object s2 = ((ParseItem)popStack.get(locationCount - 3)).value;
			Boolean s5 = (Boolean)((ParseItem)popStack.get(locationCount - 2)).value;
			if (unwrap(s2) instanceof Object[]) throw SQLState.SQLException("Syntax Error on IN expression.", 270336);
			// Gives only a Boolean that reflects the optional flag, as case 289 does.
			s5 = s5 == null ? Boolean.FALSE : Boolean.TRUE;
			return new ParseItem(89, s5);
		}

		case 446:
		{
			Object s2 = ((ParseItem)popStack.get(locationCount - 2)).value;
			Boolean s5 = (Boolean)((ParseItem)popStack.get(locationCount - 1)).value;
			// A backslash is the default escape character here too.
			OperatorExpr e = OperatorExpr.likeExpr(s2, ((ParseItem)popStack.get(locationCount - 0)).value, new Character('\\'), s5);
			return new ParseItem(89, e);
		}

		case 447:
		{
			Object s2 = ((ParseItem)popStack.get(locationCount - 3)).value;
			Boolean s5 = (Boolean)((ParseItem)popStack.get(locationCount - 2)).value;
			Object s1 = ((ParseItem)popStack.get(locationCount - 1)).value;
			Object escapeCharacter = ((ParseItem)popStack.get(locationCount - 0)).value;
			// A non-Character escape value is refused, as in case 291.
			if (escapeCharacter instanceof Character) {
				OperatorExpr e = OperatorExpr.likeExpr(s2, s1, (Character)escapeCharacter, s5);
				return new ParseItem(89, e);
			} else {
				throw SQLState
						.SQLException("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE clause",
								270336);
			}
		}

		case 448:
		{
			Object s2 = ((ParseItem)popStack.get(locationCount - 2)).value;
			Boolean s5 = (Boolean)((ParseItem)popStack.get(locationCount - 1)).value;
			OperatorExpr e = OperatorExpr.ilikeExpr(s2, ((ParseItem)popStack.get(locationCount - 0)).value, new Character('\\'), s5);
			return new ParseItem(89, e);
		}

		case 449:
		{
			Object s2 = ((ParseItem)popStack.get(locationCount - 3)).value;
			Boolean s5 = (Boolean)((ParseItem)popStack.get(locationCount - 2)).value;
			Object s1 = ((ParseItem)popStack.get(locationCount - 1)).value;
			Object escapeCharacter = ((ParseItem)popStack.get(locationCount - 0)).value;
			if (escapeCharacter instanceof Character) {
				OperatorExpr e = OperatorExpr.ilikeExpr(s2, s1, (Character)escapeCharacter, s5);
				return new ParseItem(89, e);
			} else {
				throw SQLState.SQLException(
						"Syntax Error: {escape 'escape-character'} should be used in SQL ILIKE clause",
						270336);
			}
		}

		case 450:
		{
			Object condition = ((ParseItem)(popStack.get(locationCount - 0))).value;
			return new ParseItem(89, condition);
		}

		case 451:
		{
			Boolean attr = (Boolean)((ParseItem)popStack.get(locationCount - 7)).value;
			Object s1 = OperatorExpr.between(((ParseItem)popStack.get(locationCount - 5)).value, attr,
					((ParseItem)popStack.get(locationCount - 3)).value, ((ParseItem)popStack.get(locationCount - 1)).value, Boolean.TRUE);
			return new ParseItem(89, s1);
		}

		case 452:
		{
			Object s1 = OperatorExpr.between(((ParseItem)popStack.get(locationCount - 4)).value, (Boolean)((ParseItem)popStack.get(locationCount - 3)).value,
					((ParseItem)popStack.get(locationCount - 2)).value, ((ParseItem)popStack.get(locationCount - 0)).value, null);
			return new ParseItem(89, s1);
		}

		case 453:
		{
			Object xi0 = ((ParseItem)popStack.get(locationCount - 0)).value;
			ObjectList u = new ObjectList(10);
			u.add(xi0);
			return new ParseItem(114, u);
		}

		case 454:
		{
			ObjectList xi = (ObjectList)((ParseItem)popStack.get(locationCount - 2)).value;
			Object xi0 = ((ParseItem)popStack.get(locationCount - 0)).value;
			ObjectList u = xi;
			u.add(xi0);
			return new ParseItem(114, u);
		}

		case 455:
		{
			// Mirrors case 324, producing symbol 91.
			Object s = FunctionCall.create((String)((ParseItem)popStack.get(locationCount - 2)).value, ((ParseItem)popStack.get(locationCount - 1)).value);
			return new ParseItem(91, s);
		}

		case 456:
		{
			// Cases 456 to 472 repeat the function rules of cases 301 to 317, producing symbol 95
			// instead of 94.
			Object column = ValueConverter.toColumn((String)((ParseItem)popStack.get(locationCount - 2)).value);
			return new ParseItem(95, column);
		}

		case 457:
		{
			String name = (String)((ParseItem)popStack.get(locationCount - 3)).value;
			ObjectList u = (ObjectList)((ParseItem)popStack.get(locationCount - 1)).value;
			Object n = ValueConverter.toFunction(name, u.toArray());
			return new ParseItem(95, n);
		}

		case 458:
		{
			String name = (String)((ParseItem)popStack.get(locationCount - 3)).value;
			// Only COUNT accepts *, which is passed as an argument array holding a single null.
			if (name.equalsIgnoreCase("COUNT")) {
				Object n = ValueConverter.toFunction(name, new Object[1]);
				return new ParseItem(95, n);
			}
			throw SQLState.SQLException("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.", 270336);
		}

		case 459:
		{
			Object n = ValueConverter.toColumn((String)(((ParseItem)(((ParseItem)popStack.get(locationCount - 2)).value)).value));
			return new ParseItem(95, n);
		}

		case 460:
		{
			ParseItem scan0 = (ParseItem)((ParseItem)popStack.get(locationCount - 3)).value;
			ObjectList u = (ObjectList)((ParseItem)popStack.get(locationCount - 1)).value;
			Object n = ValueConverter.toFunction((String)scan0.value, u.toArray());
			return new ParseItem(95, n);
		}

		case 461:
		{
			// The last part is cast to String here, while case 462 passes it uncast.
			FunctionCall n = FunctionCall.create(((String)((ParseItem)popStack.get(locationCount - 6)).value), ((ParseItem)popStack.get(locationCount - 4)).value,
					((ParseItem)popStack.get(locationCount - 2)).value, (((String)((ParseItem)popStack.get(locationCount - 1)).value)));
			return new ParseItem(95, n);
		}

		case 462:
		{
			FunctionCall n = FunctionCall.create(((String)((ParseItem)popStack.get(locationCount - 7)).value), ((ParseItem)popStack.get(locationCount - 5)).value,
					((ParseItem)popStack.get(locationCount - 3)).value, ((ParseItem)popStack.get(locationCount - 1)).value);
			return new ParseItem(95, n);
		}

		case 463:
		{
			FunctionCall n = FunctionCall.create(((String)((ParseItem)popStack.get(locationCount - 5)).value), ((ParseItem)popStack.get(locationCount - 3)).value,
					((ParseItem)popStack.get(locationCount - 1)).value);
			return new ParseItem(95, n);
		}

		case 464:
		{
			// Cast without precision: both sizes go as 0.
			FunctionCall n = FunctionCall.createCast(((ParseItem)popStack.get(locationCount - 3)).value, ((String)((ParseItem)popStack.get(locationCount - 1)).value), 0, 0);
			return new ParseItem(95, n);
		}

		case 465:
		{
			FunctionCall n = FunctionCall.createCast(((ParseItem)popStack.get(locationCount - 6)).value, (String)((ParseItem)popStack.get(locationCount - 4)).value,
					((Number)((ParseItem)popStack.get(locationCount - 2)).value).intValue(), 0);
			return new ParseItem(95, n);
		}

		case 466:
		{
			Object s2 = ((ParseItem)popStack.get(locationCount - 8)).value;
			String c1 = (String)((ParseItem)popStack.get(locationCount - 6)).value;
			Number n1 = (Number)((ParseItem)popStack.get(locationCount - 4)).value;
			Number n2 = (Number)((ParseItem)popStack.get(locationCount - 2)).value;
			FunctionCall n = FunctionCall.createCast(s2, c1, n1.intValue(), n2.intValue());
			return new ParseItem(95, n);
		}

		case 467:
		{
			// A space trimmed on both sides, the default used when no characters or side are
			// given.
			FunctionCall n = FunctionCall.createTrim(((ParseItem)popStack.get(locationCount - 1)).value, " ", "BOTH");
			return new ParseItem(95, n);
		}

		case 468:
		{
			String f2 = (String)((ParseItem)popStack.get(locationCount - 3)).value;
			FunctionCall n = FunctionCall.createTrim(((ParseItem)popStack.get(locationCount - 1)).value, f2, "BOTH");
			return new ParseItem(95, n);
		}

		case 469:
		{
			String f2 = (String)((ParseItem)popStack.get(locationCount - 3)).value;
			FunctionCall n = FunctionCall.createTrim(((ParseItem)popStack.get(locationCount - 1)).value, " ", f2);
			return new ParseItem(95, n);
		}

		case 470:
		{
			String f1 = (String)((ParseItem)popStack.get(locationCount - 4)).value;
			String f2 = (String)((ParseItem)popStack.get(locationCount - 3)).value;
			// The side is read at offset 4 and the characters at offset 3; createTrim takes the
			// characters first.
			FunctionCall n = FunctionCall.createTrim(((ParseItem)popStack.get(locationCount - 1)).value, f2, f1);
			return new ParseItem(95, n);
		}

		case 471:
		{
			Boolean distinct = (Boolean)((ParseItem)popStack.get(locationCount - 4)).value;
			ObjectList orderBy = (ObjectList)((ParseItem)popStack.get(locationCount - 3)).value;
			ObjectList xi3 = (ObjectList)((ParseItem)popStack.get(locationCount - 2)).value;
			String separator = (String)((ParseItem)popStack.get(locationCount - 1)).value;
			// orderBy must not be null here, while the second list may be.
			AggregateExpr n = AggregateExpr.create("GROUP_CONCAT", distinct != null,
					new Object[] { new Object[] { orderBy.toArray(), xi3 == null ? null : xi3.toArray(), separator } });
			return new ParseItem(95, n);
		}

		case 472:
		{
			String f1 = (String)((ParseItem)popStack.get(locationCount - 4)).value;
			Object s7 = ((ParseItem)popStack.get(locationCount - 1)).value;
			// The distinct argument is true only for COUNT, SUM and AVG, and a null result from
			// create is reported as an error.
			AggregateExpr n = AggregateExpr.create(f1, f1.equalsIgnoreCase("COUNT") || f1.equalsIgnoreCase("SUM") || f1.equalsIgnoreCase("AVG"), new Object[] { s7 });
			if (n == null) throw SQLState.SQLException("Syntax Error: DISTINCT is only for aggregate function.", 270336);
			return new ParseItem(95, n);
		}

		default:
			// An action number with no matching case, anything outside 0 to 472, is raised as a
			// plain Exception rather than an SQLException.
			throw new Exception("Invalid action number found in internal parse table");
		}

	}
}
