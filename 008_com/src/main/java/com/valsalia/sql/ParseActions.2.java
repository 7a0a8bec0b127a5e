package com.valsalia.sql;

import com.dorlafen.global.ArrayUtils;
import com.dorlafen.global.CompoundName;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;

/**
 * Builds the semantic value of each reduced grammar rule. Values come from the symbol stack and
 * are returned as a ParseNode that is tagged with the nonterminal number.
 */
class ParseActions {
	/**
	 * This is read only by case 50, for its default mode.
	 */
	SelectParser parseContext;

	// Semantic actions of the grammar productions 30 to 59.
	private ParseNode buildAction(int k, LRParser parse_stack,
			ObjectStack symbol_stack, int RHS_size) throws Exception {
		// Offsets are counted back from RHS_size, so offset 0 is the value of the rightmost symbol
		// of the rule.
		switch (k) {

		case 30:
		{
			Object RESULT = null;
			final DkExpression x = (DkExpression) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			RESULT = new ParseNode(3, x);
			return (ParseNode) RESULT;
		}
		case 31:
		{
			Object RESULT = null;
			final NullType x = (NullType) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			RESULT = new ParseNode(3,
					x);
			return (ParseNode) RESULT;
		}
		case 32:
		{
			Object RESULT = null;
			final NamedItem x = (NamedItem) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			RESULT = new ParseNode(3,
					x);
			return (ParseNode) RESULT;
		}
		case 33:
		{
			Object RESULT = null;
			final String x = (String) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;
			NamedItem ni;
			ni = new NamedItem(
					154, x);
			// A dotted or indexed target is reduced to its plain column name, and the selector
			// moves into the value as a function call. Only signals 1101, 1105 and 1201 are
			// rewritten; any other target passes through unchanged. node.left must be a
			// ColumnExpression, or the cast throws ClassCastException.
			RESULT = new ParseNode(3,
					ni);
			return (ParseNode) RESULT;
		}
		case 34:
		{
			Object RESULT = null;
			final String x = (String) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;
			NamedItem ni = new NamedItem(155, x);
			RESULT = new ParseNode(3,
					ni);
			return (ParseNode) RESULT;
		}
		case 35:
		{
			Object RESULT = null;
			final NullDefaultValue x = (NullDefaultValue) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			RESULT = new ParseNode(3, x);
			return (ParseNode) RESULT;
		}
		case 36:
		{
			Object RESULT = null;
			final ArrayPart x = (ArrayPart) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			RESULT = new ParseNode(3, x);
			return (ParseNode) RESULT;
		}
		case 37:
		{
			Object RESULT = null;
			final UnaryNode x = (UnaryNode) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			RESULT = new ParseNode(3, x);
			return (ParseNode) RESULT;
		}
		case 38:
		{
			Object RESULT = null;
			final BaseBuffer2 x = (BaseBuffer2) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			RESULT = new ParseNode(3, x);
			return (ParseNode) RESULT;
		}
		case 39:
		{
			Object RESULT = null;
			final ObjectArrayList ob = (ObjectArrayList) ((ParseNode) (symbol_stack
					.get(RHS_size - 1))).value;
			final IndexScanBase unit = (IndexScanBase) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			// The list is stored on the unit itself before it is wrapped, so the returned node
			// carries the same unit object.
			unit.setList(ob);
			RESULT = new ParseNode(3,
					unit);
			return (ParseNode) RESULT;
		}
		case 40:
		{
			Object RESULT = null;
			final Boolean typeSign = (Boolean) ((ParseNode) (symbol_stack
					.get(RHS_size - 1))).value;
			final QualifiedName source = (QualifiedName) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			CompareNode ret = new CompareNode(25, typeSign,
					source);

			RESULT = new ParseNode(3, ret);
			return (ParseNode) RESULT;
		}
		case 41:
		{
			Object RESULT = null;
			final Boolean sign = (Boolean) ((ParseNode) (symbol_stack
					.get(RHS_size - 3))).value;
			// Cases 41 to 44 all read offsets 3, 2 and 0 and skip offset 1. Each passes the
			// offset-2 name before the offset-0 name, even though the local variable names swap
			// between cases.
			final QualifiedName destination = (QualifiedName) ((ParseNode) (symbol_stack
					.get(RHS_size - 2))).value;
			final QualifiedName source = (QualifiedName) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			DestinationDeclaration ret = new DestinationDeclaration(10, sign,
					destination, source);

			RESULT = new ParseNode(3, ret);
			return (ParseNode) RESULT;
		}
		case 42:
		{
			Object RESULT = null;
			final Boolean sign = (Boolean) ((ParseNode) (symbol_stack
					.get(RHS_size - 3))).value;
			final QualifiedName source = (QualifiedName) ((ParseNode) (symbol_stack
					.get(RHS_size - 2))).value;
			final QualifiedName destination = (QualifiedName) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			SourceColumnInfo ret = new SourceColumnInfo(9, sign, source,
					destination);

			RESULT = new ParseNode(3, ret);
			return (ParseNode) RESULT;
		}
		case 43:
		{
			Object RESULT = null;
			final Boolean sign = (Boolean) ((ParseNode) (symbol_stack
					.get(RHS_size - 3))).value;
			final QualifiedName source = (QualifiedName) ((ParseNode) (symbol_stack
					.get(RHS_size - 2))).value;
			final QualifiedName destination = (QualifiedName) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			DestinationDeclaration ret = new DestinationDeclaration(12, sign, source,
					destination);
			RESULT = new ParseNode(3, ret);
			return (ParseNode) RESULT;
		}
		case 44:
		{
			Object RESULT = null;
			final Boolean sign = (Boolean) ((ParseNode) (symbol_stack
					.get(RHS_size - 3))).value;
			final QualifiedName source = (QualifiedName) ((ParseNode) (symbol_stack
					.get(RHS_size - 2))).value;
			final QualifiedName destination = (QualifiedName) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			SourceColumnInfo ret = new SourceColumnInfo(11,
					sign, source, destination);

			RESULT = new ParseNode(3, ret);
			return (ParseNode) RESULT;
		}
		case 45:
		{
			// This rule reads no symbols from the stack and always yields a new NullDefaultValue.
			Object RESULT = null;

			NullDefaultValue ret = new NullDefaultValue();

			RESULT = new ParseNode(9, ret);
			return (ParseNode) RESULT;
		}
		case 46:
		{
			Object RESULT = null;
			final QualifiedName left = (QualifiedName) ((ParseNode) (symbol_stack
					.get(RHS_size - 1))).value;
			final Object right = (Object) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;
			ValueNode retobj = new ValueNode(left, right);
			RESULT = new ParseNode(7, retobj);
			return (ParseNode) RESULT;
		}
		case 47:
		{
			Object RESULT = null;
			final ObjectArrayList beforeValues = (ObjectArrayList) ((ParseNode) (symbol_stack
					.get(RHS_size - 3))).value;
			final ObjectArrayList keys = (ObjectArrayList) ((ParseNode) (symbol_stack
					.get(RHS_size - 1))).value;
			final Object allvalues = (Object) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;
			InsertNode irb = new InsertNode(beforeValues, keys, allvalues);
			RESULT = new ParseNode(8, irb);
			return (ParseNode) RESULT;
		}
		case 48:
		{
			Object RESULT = null;
			final ObjectArrayList values = (ObjectArrayList) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			UnaryNode ui = new UnaryNode(values);
			RESULT = new ParseNode(27,
					ui);
			return (ParseNode) RESULT;
		}
		case 49:
		{
			Object RESULT = null;
			final ObjectArrayList keys = (ObjectArrayList) ((ParseNode) (symbol_stack
					.get(RHS_size - 1))).value;
			final SqlType values = (SqlType) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			KeyedRowList irb = new KeyedRowList(keys, values);
			RESULT = new ParseNode(28, irb);
			return (ParseNode) RESULT;
		}
		case 50:
		{
			Object RESULT = null;
			final ObjectArrayList keys = (ObjectArrayList) ((ParseNode) (symbol_stack
					.get(RHS_size - 1))).value;
			final String sub = (String) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			// Bit 8 of the default mode is passed through as the subquery parser's third flag.
			// parseContext must be set before this rule is reduced.
			KeyedRowList irb = new KeyedRowList(keys, com.dorlafen.json.parse.SubqueryParser.parse(
					sub, false, (parseContext
							.getDefaultMode() & 8) != 0));
			RESULT = new ParseNode(28, irb);
			return (ParseNode) RESULT;
		}
		case 51:
		{
			Object RESULT = null;
			final String objType = (String) ((ParseNode) (symbol_stack
					.get(RHS_size - 4))).value;
			final ObjectArrayList[] lists = (ObjectArrayList[]) (ObjectArrayList[]) ((ParseNode) (symbol_stack
					.get(RHS_size - 1))).value;

			// lists must hold at least two entries, or this throws ArrayIndexOutOfBoundsException.
			// Cases 51 and 52 differ only in how far back the type name sits: offset 4 here,
			// offset 3 below.
			DeclareColumnsNode irb = new DeclareColumnsNode(objType, lists[0],
					lists[1]);

			RESULT = new ParseNode(28, irb);
			return (ParseNode) RESULT;
		}
		case 52:
		{
			Object RESULT = null;
			final String objType = (String) ((ParseNode) (symbol_stack
					.get(RHS_size - 3))).value;
			final ObjectArrayList[] lists = (ObjectArrayList[]) (ObjectArrayList[]) ((ParseNode) (symbol_stack
					.get(RHS_size - 1))).value;

			DeclareColumnsNode irb = new DeclareColumnsNode(objType, lists[0],
					lists[1]);
			RESULT = new ParseNode(28, irb);
			return (ParseNode) RESULT;
		}
		case 53:
		{
			Object RESULT = null;
			final Object[] items = (Object[]) (Object[]) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			ObjectArrayList conds = new ObjectArrayList(10);
			conds.append(items);
			RESULT = new ParseNode(53, conds);
			return (ParseNode) RESULT;
		}
		case 54:
		{
			Object RESULT = null;
			final ObjectArrayList currentValues = (ObjectArrayList) ((ParseNode) (symbol_stack
					.get(RHS_size - 2))).value;
			final Object[] values = (Object[]) (Object[]) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			// The list from the left-hand symbol is extended in place and handed on, so every
			// reduction of this rule shares one list object.
			currentValues.append(values);

			RESULT = new ParseNode(53, currentValues);
			return (ParseNode) RESULT;
		}
		case 55:
		{
			Object RESULT = null;
			final Object[] pair = (Object[]) (Object[]) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			ObjectArrayList names = new ObjectArrayList(1);
			// A single name starts a list of one. Case 56 extends the pair by taking an existing
			// name list from offset 3 instead.
			names.append(pair[0]);
			Object[] namesAndValue = { names, pair[1] };
			RESULT = new ParseNode(56, namesAndValue);
			return (ParseNode) RESULT;
		}
		case 56:
		{
			Object RESULT = null;
			final ObjectArrayList names = (ObjectArrayList) ((ParseNode) (symbol_stack
					.get(RHS_size - 3))).value;
			final Object value = (Object) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			Object[] namesAndValue = { names, value };
			RESULT = new ParseNode(56, namesAndValue);
			return (ParseNode) RESULT;
		}
		case 57:
		{
			Object RESULT = null;
			final Object column = (Object) ((ParseNode) (symbol_stack
					.get(RHS_size - 2))).value;
			final Object value = (Object) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			Object targetColumn = column;

			Object targetValue = value;

			if (targetColumn instanceof com.valsalia.expression.OperatorExpression) {
				final com.valsalia.expression.OperatorExpression node = (com.valsalia.expression.OperatorExpression) targetColumn;

				switch (node.signal) {
				// node.right is wrapped in braces as text before being passed. For example, a
				// right side of abc becomes the string "{abc}".
				case 1101:
					targetValue = new com.valsalia.expression.FunctionExpression(
							244,
							new Object[] {
									node.left,
									new StringBuffer("{")
											.append(node.right)
											.append("}").toString(),
									value });
					targetColumn = ((com.valsalia.expression.ColumnExpression) node.left).getName();
					break;
				case 1105:
					targetValue = new com.valsalia.expression.FunctionExpression(
							244,
							new Object[] { node.left, node.right,
									value });
					targetColumn = ((com.valsalia.expression.ColumnExpression) node.left).getName();
					break;
				// Unlike the two cases above, the whole indexed expression (column) is passed as
				// the first argument, not just node.left.
				case 1201:
					targetValue = new com.valsalia.expression.FunctionExpression(
							246,
							new Object[] { column, value });
					targetColumn = ((com.valsalia.expression.ColumnExpression) node.left).getName();
					break;
				default:
					break;
				}
			}
			Object[] subSubConds = { targetColumn, targetValue };

			RESULT = new ParseNode(
					55,
					subSubConds);
			return (ParseNode) RESULT;
		}
		case 58:
		{
			Object RESULT = null;
			final CompoundName plain = (CompoundName) ((ParseNode) (symbol_stack
					.get(RHS_size - 0))).value;

			RESULT = new ParseNode(57, plain);
			return (ParseNode) RESULT;
		}
		case 59:
		{
			Object RESULT = null;
			final Object column = (Object) ((ParseNode) (symbol_stack
					.get(RHS_size - 3))).value;
			final Number value = (Number) ((ParseNode) (symbol_stack
					.get(RHS_size - 1))).value;

			Object[] nv;
			Object targetName;

			// Subscripts chain left-recursively. Each further subscript is appended to the
			// existing index array, so a column followed by subscripts 1 and then 2 ends as signal
			// 1201 with that column and the array {1, 2}. unit.right must already be an Object[].
			if (column instanceof com.valsalia.expression.OperatorExpression
					&& ((com.valsalia.expression.OperatorExpression) column).signal == 1201) {
				final com.valsalia.expression.OperatorExpression unit = (com.valsalia.expression.OperatorExpression) column;
				targetName = unit.left;
				nv = ArrayUtils.appendElement((Object[]) unit.right, value);
			} else {
				// The first subscript wraps the bare name. column must be a CompoundName here, or
				// the cast throws ClassCastException.
				targetName = new com.valsalia.expression.ColumnExpression((CompoundName) column);
				nv = new Object[] { value };
			}

			Object ret = new com.valsalia.expression.OperatorExpression(1201,
					targetName, nv);
			RESULT = new ParseNode(57, ret);
			return (ParseNode) RESULT;
		}
		// Any rule number outside 30 to 59 means the parse table and these actions disagree, so
		// parsing is aborted.
		default:
			throw new Exception("Invalid action number found in internal parse table");
		}
	}

}
