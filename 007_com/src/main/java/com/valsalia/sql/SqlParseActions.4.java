package com.valsalia.sql;

import com.dorlafen.global.ColumnName;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ParseStack;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.TableName;
import com.dorlafen.parser.Parser;
import com.dorlafen.parser.Symbol;
import com.valsalia.expr.Column;
import com.valsalia.expr.Operand;

/**
 * Reduce actions of the SQL grammar: each case builds the value of one
 * production from the symbols on the parse stack.
 */
class SqlParseActions {

	/**
	 * Each case reads its right-hand side back from _top, where _top - 0 is the rightmost symbol,
	 * so every offset must match the production's length. The first argument of the returned
	 * Symbol is the left-hand side's id, so any change to the grammar table must be mirrored here.
	 */
	private Symbol executeParseAction(int actionNumber,
			Parser _symbol, ParseStack _stack, int _top)
			throws Exception {

		switch (actionNumber) {

		case 120:
		{
			Object RESULT = null;
			RESULT = new Symbol(143, new Integer(8));
			return new Symbol(134, RESULT);
		}

		case 121:
		{
			Object RESULT = null;
			RESULT = new Symbol(150, Boolean.TRUE);
			return new Symbol(135, RESULT);
		}

		case 122:
		{
			Object RESULT = null;
			RESULT = new Symbol(150, Boolean.FALSE);
			return new Symbol(135, RESULT);
		}

		case 123:
		{
			Object RESULT = null;
			String t_name = (String) ((Symbol) _stack
					.valAt(_top - 2)).objValue;
			ObjectList t_LIST_exprs = (ObjectList) ((Symbol) _stack
					.valAt(_top - 1)).objValue;
			RESULT = new ColumnArrayHolder(null, t_name, t_LIST_exprs);
			return new Symbol(26, RESULT);
		}

		case 124:
		{
			Object RESULT = null;
			Column t_f = (Column) ((Symbol) _stack
					.valAt(_top - 5)).objValue;
			String t_name = (String) ((Symbol) _stack
					.valAt(_top - 2)).objValue;
			ObjectList t_LIST_exprs = (ObjectList) ((Symbol) _stack
					.valAt(_top - 1)).objValue;
			RESULT = new ColumnArrayHolder(t_f, t_name, t_LIST_exprs);
			return new Symbol(26, RESULT);
		}

		case 125:
			return new Symbol(117, null);

		case 126:
			return new Symbol(117, null);

		case 127:
		{
			Object RESULT = null;
			ObjectList t_list = (ObjectList) ((Symbol) _stack
					.valAt(_top - 1)).objValue;
			RESULT = t_list;
			return new Symbol(117, RESULT);
		}

		case 128:
		{
			Object RESULT = null;
			Column t_expr = (Column) ((Symbol) _stack
					.valAt(_top - 0)).objValue;
			ObjectList exprs = new ObjectList(10);
			exprs.add(t_expr);
			RESULT = exprs;
			return new Symbol(116, RESULT);
		}

		case 129:
		{
			Object RESULT = null;
			ObjectList t_LIST_exprs = (ObjectList) ((Symbol) _stack
					.valAt(_top - 2)).objValue;
			Column t_expr = (Column) ((Symbol) _stack
					.valAt(_top - 0)).objValue;
			ObjectList exprs = t_LIST_exprs;
			exprs.add(t_expr);
			RESULT = exprs;
			return new Symbol(116, RESULT);
		}

		case 130:
		{
			Object RESULT = null;
			Symbol t_KEYWORD_CREATE = (Symbol) _stack.valAt(_top - 3);
			Boolean t_flag = (Boolean) ((Symbol) _stack
					.valAt(_top - 2)).objValue;
			TableName t_table = (TableName) ((Symbol) _stack
					.valAt(_top - 1)).objValue;
			Object parameter = ((Symbol) _stack.valAt(_top - 0)).objValue;
			RESULT = new CreateTableCommand(t_KEYWORD_CREATE,
					t_flag, t_table, null, null, parameter);
			// The Boolean is wrapped in a nested Symbol rather than stored bare.
			return new Symbol(4, RESULT);
		}

		// The column sits five below the top. Case 123 has no column and passes null in its place.
		case 131:
		{
			Object RESULT = null;
			// The enclosed list is passed through. Cases 125 and 126 give null instead, so
			// consumers must handle a null list.
			Symbol t_KEYWORD_CREATE = (Symbol) _stack.valAt(_top - 5);
			Boolean t_flag = (Boolean) ((Symbol) _stack
					.valAt(_top - 4)).objValue;
			// With no definition list, both the column and constraint arguments are null and only
			// the trailing parameter is passed.
			TableName t_table = (TableName) ((Symbol) _stack
					.valAt(_top - 3)).objValue;
			ObjectList[] t_definitions = (ObjectList[]) ((Symbol) _stack
					.valAt(_top - 1)).objValue;
			// This appends to the same two-slot array that case 133 created. Slot 0 always holds
			// at least one column spec.
			RESULT = new CreateTableCommand(t_KEYWORD_CREATE,
					t_flag, t_table, t_definitions[0], t_definitions[1], null);
			return new Symbol(4, RESULT);
		}

		case 132:
		{
			Object RESULT = null;
			Symbol t_KEYWORD_CREATE = (Symbol) _stack.valAt(_top - 6);
			Boolean t_flag = (Boolean) ((Symbol) _stack
					.valAt(_top - 5)).objValue;
			TableName t_table = (TableName) ((Symbol) _stack
					.valAt(_top - 4)).objValue;
			ObjectList[] t_definitions = (ObjectList[]) ((Symbol) _stack
					.valAt(_top - 2)).objValue;
			Object parameter = ((Symbol) _stack.valAt(_top - 0)).objValue;
			RESULT = new CreateTableCommand(t_KEYWORD_CREATE,
					t_flag, t_table, t_definitions[0], t_definitions[1], parameter);
			return new Symbol(4, RESULT);
		}

		case 133:
		{
			Object RESULT = null;
			// Only an Operand can supply a name, and any other value is rejected as a syntax
			// error.
			ColumnName t_name = (ColumnName) ((Symbol) _stack
					.valAt(_top - 1)).objValue;
			// The alias is set on the ColumnName that case 159 built, and the same object is
			// passed up.
			ColumnSpec t_add_default = (ColumnSpec) ((Symbol) _stack
					.valAt(_top - 0)).objValue;
			// the type name could not be resolved to a column type
			if (t_add_default.typeCode() == -80298029) throw SqlErrors.create
					("Syntax Error: type " + t_add_default.getTypeName() +
							(ColumnSpec.lookup(t_add_default.getTypeName()) != null ?
									" need more definition information" : " is incorrect"), 270336);
			// [0]: column definitions, [1]: constraint definitions
			ObjectList[] exprs = new ObjectList[] {new ObjectList(10), null};
			// The spec takes the column's name as its source before it is stored, so every stored
			// spec is named.
			t_add_default.setSource(t_name.getName());
			// FALSE stands for the option being absent.
			exprs[0].add(t_add_default);
			// Here absence yields null rather than FALSE, unlike case 170.
			RESULT = exprs;
			return new Symbol(79, RESULT);
		}

		case 134:
		{
			Object RESULT = null;
			// Cases 178 and 179 build a TableName from the string in the same way.
			ObjectList[] t_definitions = (ObjectList[]) ((Symbol) _stack
					.valAt(_top - 3)).objValue;
			ColumnName t_name = (ColumnName) ((Symbol) _stack
					.valAt(_top - 1)).objValue;
			ColumnSpec t_add_default = (ColumnSpec) ((Symbol) _stack
					.valAt(_top - 0)).objValue;
			ObjectList[] exprs = t_definitions;
			t_add_default.setSource(t_name.getName());
			exprs[0].add(t_add_default);
			RESULT = exprs;
			return new Symbol(79, RESULT);
		}

		case 135:
		{
			Object RESULT = null;
			ObjectList[] t_definitions = (ObjectList[]) ((Symbol) _stack
					.valAt(_top - 2)).objValue;
			ConstraintSpec t_constraint = (ConstraintSpec) ((Symbol) _stack
					.valAt(_top - 0)).objValue;
			ObjectList[] exprs = t_definitions;
			if (exprs[1] == null) {
				exprs[1] = new ObjectList();
			}
			exprs[1].add(t_constraint);
			RESULT = exprs;
			return new Symbol(79, RESULT);
		}

		case 136:
		{
			Object RESULT = null;
			ColumnItem t_item = (ColumnItem) ((Symbol) _stack
					.valAt(_top - 0)).objValue;
			RESULT = t_item;
			return new Symbol(63, RESULT);
		}

		case 137:
		{
			Object RESULT = null;
			Column t_f = (Column) ((Symbol) _stack
					.valAt(_top - 0)).objValue;
			RESULT = t_f;
			return new Symbol(63, RESULT);
		}

		case 138:
		{
			Object RESULT = null;
			RESULT = (Symbol) _stack.valAt(_top - 0);
			return new Symbol(34, RESULT);
		}

		case 139:
		{
			Object RESULT = null;
			RESULT = (Symbol) _stack.valAt(_top - 0);
			return new Symbol(34, RESULT);
		}

		case 140:
		{
			Object RESULT = null;
			RESULT = (Symbol) _stack.valAt(_top - 0);
			return new Symbol(34, RESULT);
		}

		case 141:
		{
			Object RESULT = null;
			RESULT = (Symbol) _stack.valAt(_top - 0);
			return new Symbol(34, RESULT);
		}

		case 142:
		{
			Object RESULT = null;
			RESULT = (Symbol) _stack.valAt(_top - 0);
			return new Symbol(34, RESULT);
		}

		case 143:
		{
			Object RESULT = null;
			RESULT = (Symbol) _stack.valAt(_top - 0);
			return new Symbol(34, RESULT);
		}

		case 144:
		{
			Object RESULT = null;
			RESULT = (Symbol) _stack.valAt(_top - 0);
			return new Symbol(34, RESULT);
		}

		case 145:
		{
			Object RESULT = null;
			RESULT = (Symbol) _stack.valAt(_top - 0);
			return new Symbol(34, RESULT);
		}

		case 146:
		{
			Object RESULT = null;
			RESULT = (Symbol) _stack.valAt(_top - 0);
			return new Symbol(34, RESULT);
		}

		case 147:
		{
			Object RESULT = null;
			RESULT = (Symbol) _stack.valAt(_top - 0);
			return new Symbol(34, RESULT);
		}

		case 148:
		{
			Object RESULT = null;
			RESULT = (Symbol) _stack.valAt(_top - 0);
			return new Symbol(34, RESULT);
		}

		case 149:
		{
			Object RESULT = null;
			RESULT = (Symbol) _stack.valAt(_top - 0);
			return new Symbol(34, RESULT);
		}

		// This method handles actions 120 to 149 and executeValueParseAction handles 150 to 179,
		// so any other number falls through to this exception.
		default:
			throw new Exception(
					"Invalid action number found in internal parse table");

		}
	}

	private Symbol executeValueParseAction(int actionNumber,
			Parser _symbol,
			ParseStack _stack, int _top)
			throws Exception {

		switch (actionNumber) {

		case 150:
		{
			Object RESULT = null;
			RESULT = (Symbol) _stack.valAt(_top - 0);
			return new Symbol(34, RESULT);
		}

		case 151:
		{
			Object RESULT = null;
			RESULT = (Symbol) _stack.valAt(_top - 0);
			return new Symbol(34, RESULT);
		}

		case 152:
		{
			Object RESULT = null;
			RESULT = (Symbol) _stack.valAt(_top - 0);
			return new Symbol(34, RESULT);
		}

		case 153:
		{
			Object RESULT = null;
			RESULT = (Symbol) _stack.valAt(_top - 0);
			return new Symbol(34, RESULT);
		}

		case 154:
		{
			Object RESULT = null;
			RESULT = (Symbol) _stack.valAt(_top - 0);
			return new Symbol(34, RESULT);
		}

		case 155:
		{
			Object RESULT = null;
			String t_LITERAL_STRING = (String) ((Symbol) _stack
					.valAt(_top - 0)).objValue;
			RESULT = t_LITERAL_STRING;
			return new Symbol(35, RESULT);
		}

		case 156:
		{
			Object RESULT = null;
			// the value on the stack is itself a symbol holding the string
			String t_LITERAL_STRING = (String) ((Symbol) ((Symbol) _stack
					.valAt(_top - 0)).objValue).objValue;
			RESULT = t_LITERAL_STRING;
			return new Symbol(35, RESULT);
		}

		case 157:
		{
			Object RESULT = null;
			String t_s = (String) ((Symbol) _stack
					.valAt(_top - 0)).objValue;
			RESULT = t_s;
			return new Symbol(36, RESULT);
		}

		case 158:
		{
			Object RESULT = null;
			Object t_value = ((Symbol) _stack.valAt(_top - 0)).objValue;
			if (t_value instanceof Operand) {
				RESULT = ((Operand) t_value).getName();
				return new Symbol(36, RESULT);
			}
			throw SqlErrors.create("Syntax Error: {v 'columnName'} should be used as column name", 270336);
		}

		case 159:
		{
			Object RESULT = null;
			String t_LITERAL_STRING = (String) ((Symbol) _stack
					.valAt(_top - 0)).objValue;
			RESULT = new ColumnName(t_LITERAL_STRING);
			return new Symbol(37, RESULT);
		}

		case 160:
		{
			Object RESULT = null;
			ColumnName t_f = (ColumnName) ((Symbol) _stack
					.valAt(_top - 2)).objValue;
			String t_LITERAL_STRING = (String) ((Symbol) _stack
					.valAt(_top - 0)).objValue;
			t_f.setAlias(t_LITERAL_STRING);
			RESULT = t_f;
			return new Symbol(37, RESULT);
		}

		case 161:
		{
			Object RESULT = null;
			String t_LITERAL_STRING = (String) ((Symbol) _stack
					.valAt(_top - 0)).objValue;
			ObjectList t_list = new ObjectList(10);
			t_list.add(t_LITERAL_STRING);
			RESULT = t_list;
			return new Symbol(75, RESULT);
		}

		case 162:
		{
			Object RESULT = null;
			ObjectList t_COMMA_LITERAL_STRING = (ObjectList) ((Symbol) _stack
					.valAt(_top - 2)).objValue;
			String t_LITERAL_STRING = (String) ((Symbol) _stack
					.valAt(_top - 0)).objValue;
			ObjectList t_list = t_COMMA_LITERAL_STRING;
			t_list.add(t_LITERAL_STRING);
			RESULT = t_list;
			return new Symbol(75, RESULT);
		}

		case 163:
		{
			Object RESULT = null;
			Object t_value = ((Symbol) _stack.valAt(_top - 0)).objValue;
			RESULT = t_value;
			return new Symbol(64, RESULT);
		}

		case 164:
		{
			Object RESULT = null;
			RESULT = toNamedValue(((Symbol) _stack.valAt(_top - 1)).objValue,
					(String) ((Symbol) _stack.valAt(_top - 0)).objValue);
			return new Symbol(64, RESULT);
		}

		case 165:
		{
			Object RESULT = null;
			RESULT = toNamedValue(((Symbol) _stack.valAt(_top - 2)).objValue,
					(String) ((Symbol) _stack.valAt(_top - 0)).objValue);
			return new Symbol(64, RESULT);
		}

		case 166:
		{
			Object RESULT = null;
			RESULT = new String[0];
			return new Symbol(64, RESULT);
		}

		case 167:
		{
			Object RESULT = null;
			String t_name = (String) ((Symbol) _stack
					.valAt(_top - 1)).objValue;
			RESULT = new String[] {t_name};
			return new Symbol(64, RESULT);
		}

		case 168:
		{
			Object RESULT = null;
			Boolean t_flag = (Boolean) ((Symbol) _stack
					.valAt(_top - 0)).objValue;
			RESULT = t_flag;
			return new Symbol(82, RESULT);
		}

		case 169:
		{
			Object RESULT = null;
			ObjectList t_cm = (ObjectList) ((Symbol) _stack
					.valAt(_top - 1)).objValue;
			RESULT = t_cm;
			return new Symbol(82, RESULT);
		}

		case 170:
		{
			Object RESULT = null;
			RESULT = Boolean.FALSE;
			return new Symbol(82, RESULT);
		}

		case 171:
			return new Symbol(38, null);

		case 172:
		{
			Object RESULT = null;
			RESULT = Boolean.TRUE;
			return new Symbol(38, RESULT);
		}

		case 173:
			return new Symbol(83, null);

		case 174:
		{
			Object RESULT = null;
			Number t_TERM_INT = (Number) ((Symbol) _stack
					.valAt(_top - 0)).objValue;
			RESULT = t_TERM_INT;
			return new Symbol(83, RESULT);
		}

		case 175:
		{
			Object RESULT = null;
			// The number sits one below the top because the token after it is on top.
			Number t_TERM_INT = (Number) ((Symbol) _stack
					.valAt(_top - 1)).objValue;
			// The bounds are inclusive, so 0 and 100 are accepted while -1 or 101 throw.
			if (t_TERM_INT.intValue() >= 0 && t_TERM_INT.intValue() <= 100) {
				// wrapped in an array to mark a percentage
				RESULT = new Object[] {t_TERM_INT};
				return new Symbol(83, RESULT);
			}
			throw SqlErrors.create(
					"Syntax Error: n of 'top n percent' should between 0~100.",
					270336);
		}

		case 176:
		{
			Object RESULT = null;
			Object t_fetch_field = ((Symbol) _stack.valAt(_top - 0)).objValue;
			ObjectList t_list = new ObjectList(10);
			t_list.add(t_fetch_field);
			RESULT = t_list;
			return new Symbol(76, RESULT);
		}

		case 177:
		{
			Object RESULT = null;
			ObjectList t_fetch_fields = (ObjectList) ((Symbol) _stack
					.valAt(_top - 2)).objValue;
			Object t_fetch_field = ((Symbol) _stack.valAt(_top - 0)).objValue;
			ObjectList t_list = t_fetch_fields;
			t_list.add(t_fetch_field);
			RESULT = t_list;
			return new Symbol(76, RESULT);
		}

		case 178:
		{
			Object RESULT = null;
			String t_LITERAL_STRING = (String) ((Symbol) _stack
					.valAt(_top - 0)).objValue;
			RESULT = new TableName(t_LITERAL_STRING);
			return new Symbol(69, RESULT);
		}

		case 179:
		{
			Object RESULT = null;
			String t_LITERAL_STRING = (String) ((Symbol) _stack
					.valAt(_top - 0)).objValue;
			RESULT = new TableName(t_LITERAL_STRING);
			return new Symbol(69, RESULT);
		}

		// Actions below 150 belong to executeParseAction and end up here if routed to this method.
		default:
			throw new Exception(
					"Invalid action number found in internal parse table");

		}
	}
}
