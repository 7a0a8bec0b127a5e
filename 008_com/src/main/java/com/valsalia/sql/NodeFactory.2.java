package com.valsalia.sql;

import com.dorlafen.global.CompoundName;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;
import com.valsalia.expr.Expression;
import com.valsalia.expr.NamedValue;

// Reduce actions of the SQL parser: each rule number builds the parse node for
// table creation, column lists, names and select options from the symbols on
// top of the parser stack.
class NodeFactory {
    /**
     * Builds parse nodes for rules 120 to 149; any other number raises the parse-table exception.
     * iTopIndex is the stack slot of the rule's rightmost symbol, so iTopIndex - k reads the
     * symbol k places before it, and a slot no offset reads is never used.
     */
    private ParseNode reduceNodes(final int aiRuleNum, final LRParser lRParser,
			final ObjectStack oStack, int iTopIndex) throws Exception {

		switch (aiRuleNum) {
		case 120: {
			ParseNode PR0 = new ParseNode(143, new Integer(8));
			return new ParseNode(132, PR0);
		}

		case 121: {
			ParseNode PR0 = new ParseNode(150, Boolean.TRUE);
			return new ParseNode(133, PR0);
		}

		case 122: {
			ParseNode PR0 = new ParseNode(150, Boolean.FALSE);
			return new ParseNode(133, PR0);
		}

		case 123: {
			// A column reached by this rule gets a null parent; rule 124 takes the parent
			// expression from five slots below the top.
			String clause_1 = (String) (((ParseNode) oStack.get(iTopIndex - 2)).value);
			ObjectArrayList ObjectArrayList_2 = (ObjectArrayList) ((ParseNode) oStack.get(iTopIndex - 1)).value;
			ArrayPart column = new ArrayPart(null, clause_1, ObjectArrayList_2);
			return new ParseNode(26, column);
		}

		case 124: {
			Expression parent = (Expression) (((ParseNode) oStack.get(iTopIndex - 5)).value);
			String clause_2 = (String) (((ParseNode) oStack.get(iTopIndex - 2)).value);
			ObjectArrayList list = (ObjectArrayList) (((ParseNode) oStack.get(iTopIndex - 1)).value);
			ArrayPart column = new ArrayPart(parent, clause_2, list);
			return new ParseNode(26, column);
		}

		case 125: {
			// Rules 125 and 126 give this symbol a null value, so whatever reads it must take null
			// to mean no list.
			return new ParseNode(115, null);
		}

		case 126: {
			return new ParseNode(115, null);
		}

		case 127: {
			ObjectArrayList list = (ObjectArrayList) ((ParseNode) oStack.get(iTopIndex - 1)).value;
			return new ParseNode(115, list);
		}

		case 128: {
			Expression value = (Expression) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			ObjectArrayList list = new ObjectArrayList(10);
			list.append(value);
			return new ParseNode(114, list);
		}

		case 129: {
			// The list built by rule 128 is extended in place and passed up, so every item ends up
			// in one list in source order.
			ObjectArrayList list = (ObjectArrayList) (((ParseNode) oStack.get(iTopIndex - 2)).value);
			Expression value = (Expression) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			list.append(value);
			return new ParseNode(114, list);
		}

		case 130: {
			// The whole action node is passed on, not its value.
			ParseNode action = (ParseNode) (oStack.get(iTopIndex - 3));
			Boolean avgCase = (Boolean) (((ParseNode) oStack.get(iTopIndex - 2)).value);
			QualifiedName name = (QualifiedName) (((ParseNode) oStack.get(iTopIndex - 1)).value);
			Object columnBody = ((ParseNode) oStack.get(iTopIndex - 0)).value;
			CreateTableCommand statement = new CreateTableCommand(action, avgCase,
					name, null, null, columnBody);
			return new ParseNode(4, statement);
		}

		case 131: {
			ParseNode action = (ParseNode) (oStack.get(iTopIndex - 5));
			Boolean avgCase = (Boolean) (((ParseNode) oStack.get(iTopIndex - 4)).value);
			QualifiedName name = (QualifiedName) (((ParseNode) oStack.get(iTopIndex - 3)).value);
			// This is the two-slot array from rules 133 to 135; pair[1] is still null when no
			// condition was given.
			ObjectArrayList pair[] = (ObjectArrayList[]) (((ParseNode) oStack.get(iTopIndex - 1)).value);
			CreateTableCommand statement = new CreateTableCommand(action, avgCase,
					name, pair[0], pair[1], null);
			return new ParseNode(4, statement);
		}

		case 132: {
			ParseNode action = (ParseNode) (oStack.get(iTopIndex - 6));
			Boolean avgCase = (Boolean) (((ParseNode) oStack.get(iTopIndex - 5)).value);
			QualifiedName name = (QualifiedName) (((ParseNode) oStack.get(iTopIndex - 4)).value);
			ObjectArrayList pair[] = (ObjectArrayList[]) (((ParseNode) oStack.get(iTopIndex - 2)).value);
			Object body = ((ParseNode) oStack.get(iTopIndex - 0)).value;
			CreateTableCommand statement = new CreateTableCommand(action, avgCase,
					name, pair[0], pair[1], body);
			return new ParseNode(4, statement);
		}

		case 133: {
			CompoundName clause_1 = (CompoundName) (((ParseNode) oStack.get(iTopIndex - 1)).value);
			SqlType type = (SqlType) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			// A type with this code is rejected; the message separates a name SqlType.lookup knows
			// from one it does not.
			if (type.getTypeCode() == -80298029)
				throw SqlErrors.create("Syntax Error: type "
						+ type.getTypeName()
						+ ((SqlType.lookup(type.getTypeName()) != null) ? " need more definition information"
								: " is incorrect"), 270336);
			// Slot 0 collects the column types and slot 1 the conditions. Slot 1 stays null until
			// rule 135 adds the first condition.
			ObjectArrayList pair[] = { new ObjectArrayList(10), null };
			// The joined column name is stored on the type itself, since the list holds types
			// only.
			type.setName(clause_1.joinAll());
			pair[0].append(type);
			return new ParseNode(77, pair);
		}

		case 134: {
			ObjectArrayList pair[] = (ObjectArrayList[]) (((ParseNode) oStack.get(iTopIndex - 3)).value);
			CompoundName clause_1 = (CompoundName) (((ParseNode) oStack.get(iTopIndex - 1)).value);
			SqlType type = (SqlType) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			type.setName(clause_1.joinAll());
			pair[0].append(type);
			return new ParseNode(77, pair);
		}

		case 135: {
			ObjectArrayList pair[] = (ObjectArrayList[]) (((ParseNode) oStack.get(iTopIndex - 2)).value);
			Condition Condition_1 = (Condition) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			// The condition list is created on first use, so a definition without conditions keeps
			// pair[1] null.
			if (pair[1] == null)
				pair[1] = new ObjectArrayList();
			pair[1].append(Condition_1);
			return new ParseNode(77, pair);
		}

		case 136: {
			SelectQuery query = (SelectQuery) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			return new ParseNode(61, query);
		}

		case 137: {
			Expression expr = (Expression) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			return new ParseNode(61, expr);
		}

		case 138: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 139: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 140: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 141: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 142: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 143: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 144: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 145: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 146: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 147: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 148: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 149: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		default:
			throw new Exception(
					"Invalid action number found in internal parse table");

		}
	}

	/**
	 * Builds parse nodes for rules 150 to 179; any other number raises the parse-table exception.
	 * Stack offsets work as in reduceNodes.
	 */
	private ParseNode reduceValues2(final int aiRuleNum, final LRParser lRParser,
			final ObjectStack oStack, int iTopIndex) throws Exception {

		switch (aiRuleNum) {
		case 150: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 151: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 152: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 153: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 154: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 155: {
			String clause_1 = (String) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			return new ParseNode(35, clause_1);
		}

		case 156: {
			// Here the symbol's value is itself a ParseNode, and the name is that node's value.
			ParseNode PR0 = (ParseNode) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			String clause_1 = (String) (PR0.value);
			return new ParseNode(35, clause_1);
		}

		case 157: {
			String clause_1 = (String) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			return new ParseNode(36, clause_1);
		}

		case 158: {
			Object pameter = ((ParseNode) oStack.get(iTopIndex - 0)).value;
			// Only a NamedValue can supply a column name. Any other parameter value is a syntax
			// error.
			if (pameter instanceof NamedValue) {
				String lastKey = ((NamedValue) pameter).getName();
				return new ParseNode(36, lastKey);
			}
			throw SqlErrors.create(
					"Syntax Error: {v 'columnName'} should be used as column name",
					270336);
		}

		case 159: {
			String subPart1 = (String) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			CompoundName path = new CompoundName(subPart1);
			return new ParseNode(37, path);
		}

		case 160: {
			CompoundName path = (CompoundName) (((ParseNode) oStack.get(iTopIndex - 2)).value);
			String clause_1 = (String) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			// Grows the path from rule 159 in place, one part per reduction.
			path.add(clause_1);
			return new ParseNode(37, path);
		}

		case 161: {
			String value = (String) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			ObjectArrayList list = new ObjectArrayList(10);
			list.append(value);
			return new ParseNode(73, list);
		}

		case 162: {
			ObjectArrayList list = (ObjectArrayList) (((ParseNode) oStack.get(iTopIndex - 2)).value);
			String value = (String) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			list.append(value);
			return new ParseNode(73, list);
		}

		case 163: {
			Object clause_1 = ((ParseNode) oStack.get(iTopIndex - 0)).value;
			return new ParseNode(62, clause_1);
		}

		case 164: {
			Object clause_1 = ((ParseNode) oStack.get(iTopIndex - 1)).value;
			String clause_2 = (String) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			NamedValue parameter = wrapNamed(clause_1, clause_2);
			return new ParseNode(62, parameter);
		}

		case 165: {
			Object clause_1 = ((ParseNode) oStack.get(iTopIndex - 2)).value;
			String clause_2 = (String) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			NamedValue parameter = wrapNamed(clause_1, clause_2);
			return new ParseNode(62, parameter);
		}

		case 166: {
			// No name gives an empty array and one name gives a one-element array. Both stay apart
			// from the plain value of rule 163 and the NamedValue of rules 164 and 165.
			String strs2[] = new String[0];
			return new ParseNode(62, strs2);
		}

		case 167: {
			String clause_1 = (String) (((ParseNode) oStack.get(iTopIndex - 1)).value);
			String strs2[] = { clause_1 };
			return new ParseNode(62, strs2);
		}

		case 168: {
			Boolean rs = (Boolean) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			return new ParseNode(80, rs);
		}

		case 169: {
			ObjectArrayList list = (ObjectArrayList) (((ParseNode) oStack.get(iTopIndex - 1)).value);
			return new ParseNode(80, list);
		}

		case 170: {
			// The absent form yields FALSE rather than null, unlike rule 171.
			Boolean rs = Boolean.FALSE;
			return new ParseNode(80, rs);
		}

		case 171: {
			return new ParseNode(38, null);
		}

		case 172: {
			Boolean rs = Boolean.TRUE;
			return new ParseNode(38, rs);
		}

		case 173: {
			// Null means no limit was given.
			return new ParseNode(81, null);
		}

		case 174: {
			Number limit = (Number) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			return new ParseNode(81, limit);
		}

		case 175: {
			Number limit = (Number) (((ParseNode) oStack.get(iTopIndex - 1)).value);
			// The bounds are inclusive and are checked on intValue, which truncates. A limit of
			// 100.5 passes as 100, and -0.5 passes as 0.
			if (limit.intValue() < 0 || limit.intValue() > 100)
				throw SqlErrors.create(
						"Syntax Error: n of 'top n percent' should between 0~100.",
						270336);
			// Wrapping the limit in a one-element array marks the percent form, which the bare
			// Number from rule 174 does not.
			Object rs[] = { limit };
			return new ParseNode(81, rs);
		}

		case 176: {
			Object clause_1 = ((ParseNode) oStack.get(iTopIndex - 0)).value;
			ObjectArrayList list = new ObjectArrayList(10);
			list.append(clause_1);
			return new ParseNode(74, list);
		}

		case 177: {
			ObjectArrayList list = (ObjectArrayList) (((ParseNode) oStack.get(iTopIndex - 2)).value);
			Object clause_1 = ((ParseNode) oStack.get(iTopIndex - 0)).value;
			list.append(clause_1);
			return new ParseNode(74, list);
		}

		case 178: {
			String clause_1 = (String) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			// Rules 178 and 179 build the same one-part name.
			QualifiedName Q1 = new QualifiedName(clause_1);
			return new ParseNode(67, Q1);
		}

		case 179: {
			String clause_1 = (String) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			QualifiedName Q1 = new QualifiedName(clause_1);
			return new ParseNode(67, Q1);
		}

		default:
			throw new Exception(
					"Invalid action number found in internal parse table");

		}
	}

}
