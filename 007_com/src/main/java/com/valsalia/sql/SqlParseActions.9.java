package com.valsalia.sql;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.ParseStack;
import com.dorlafen.global.RawValue;
import com.dorlafen.global.TableName;
import com.dorlafen.parser.ParseItem;
import com.dorlafen.parser.ParseState;
import com.valsalia.values.LiteralValue;
import com.valsalia.values.WrappedValue;

/**
 * Reduce actions for a table-driven parser. Each case reads the right-hand symbols of one rule
 * from the parse stack and returns a ParseItem for the rule's left-hand symbol. The item at
 * parseStackTop-0 is the rightmost symbol, and larger offsets reach further left.
 */
class SqlParseActions
{
	SqlParser sqlParser;

	/**
	 * Runs the action numbered state against the current stack; any number without a case is
	 * rejected.
	 */
	private ParseItem performAction(
		int  state
		, ParseState parser
		, ParseStack  stack
		, int           parseStackTop
	) throws Exception {
		switch (state)
		{
	case 390:
		return new ParseItem (84, null);
	case 391:
		{
			Object result = null;
			Boolean flag = Boolean.TRUE;
			return new ParseItem (84, flag);
		}
	case 392:
		return new ParseItem (85, null);
	case 393:
		{
			Object result = null;
			Boolean flag = Boolean.FALSE;
			return new ParseItem (85, flag);
		}
	case 394:
		{
			Object result = null;
			ParseItem openItem = (ParseItem) stack.getParseItem (parseStackTop-0);
			// entering a nested subquery
			sqlParser.nestingLevel ++;
			return new ParseItem (138, result);
		}
	case 395:
		{
			Object result = null;
			if (((ParseItem) stack.getParseItem (parseStackTop-2)).value != null) {
				TableScope alias = (TableScope) ((ParseItem) stack.getParseItem (parseStackTop-2)).value;
			}
			ParseItem startItem = (ParseItem) stack.getParseItem (parseStackTop-3);
			SubQuery subQuery = (SubQuery) ((ParseItem) stack.getParseItem (parseStackTop-1)).value;
			ParseItem endItem = (ParseItem) stack.getParseItem (parseStackTop-0);
			// The subquery's SQL is cut from the source text, from where the first symbol starts
			// to where the last one ends; for example left 10 and right 25 take 15 characters.
			subQuery.sql = sqlParser.sqlText.substring ((int) startItem.left, (int) endItem.right);
			SelectScope selectScope = new SelectScope (subQuery);
			TableScope tableScope = new TableScope (subQuery.sql);
			// link to the scopes of the enclosing level, if any
			if (sqlParser.selectScopes.size () > sqlParser.nestingLevel) {
				// The outer link is the most recently added scope at that index, not the whole
				// list.
				selectScope.outer = subQuery.outerSelect = SelectScope.lastOf ((ExprList) sqlParser.selectScopes.elementAt (sqlParser.nestingLevel));
				tableScope.outer = subQuery.outerTable = TableScope.lastOf ((ExprList) sqlParser.tableScopes.elementAt (sqlParser.nestingLevel));
			}
			// Both lists grow together so that index nestingLevel-1 exists after the decrement and
			// select and table scopes keep the same index; with nestingLevel 2 and empty lists,
			// indexes 0 and 1 are added.
			while (sqlParser.selectScopes.size () < sqlParser.nestingLevel) {
				sqlParser.selectScopes.add (new ExprList (5));
				sqlParser.tableScopes.add (new ExprList (5));
			}
			// This undoes the increment made when the subquery was opened, so the two actions must
			// always pair. The new scopes are then filed one index below the level just read for
			// the outer link.
			sqlParser.nestingLevel --;
			((ExprList) sqlParser.selectScopes.get (sqlParser.nestingLevel)).add (selectScope);
			((ExprList) sqlParser.tableScopes.get (sqlParser.nestingLevel)).add (tableScope);
			return new ParseItem (30, tableScope);
		}
	case 396:
		{
			Object result = null;
			String name = (String) ((ParseItem) stack.getParseItem (parseStackTop-2)).value;
			ParseItem asItem = (ParseItem) stack.getParseItem (parseStackTop-1);
			((TableScope) ((ParseItem) stack.getParseItem (parseStackTop-0)).value).setReferenced (true);
			ExprList scopes = (ExprList) sqlParser.selectScopes.get (sqlParser.nestingLevel);
			// The last scope at this level is the one the subquery reduction just added, so that
			// reduction must come first; an empty list gives index -1 and the lookup fails.
			int index = scopes.size () - 1;
			WithQuery withQuery = new WithQuery (index, (SelectScope) scopes.get (index), sqlParser.getConfig ());
			withQuery.setName (name);
			return new ParseItem (31, withQuery);
		}
	case 397:
		{
			Object result = null;
			String name = (String) ((ParseItem) stack.getParseItem (parseStackTop-5)).value;
			ExprList columnNames = (ExprList) ((ParseItem) stack.getParseItem (parseStackTop-3)).value;
			ParseItem asItem = (ParseItem) stack.getParseItem (parseStackTop-1);
			((TableScope) ((ParseItem) stack.getParseItem (parseStackTop-0)).value).setReferenced (true);
			ExprList scopes = (ExprList) sqlParser.selectScopes.get (sqlParser.nestingLevel);
			int index = scopes.size () - 1;
			WithQuery withQuery = new WithQuery (index, (SelectScope) scopes.get (index), sqlParser.getConfig ());
			withQuery.setName (name);
			withQuery.columnNames = columnNames;
			return new ParseItem (31, withQuery);
		}
	case 398:
		{
			Object result = null;
			WithQuery withQuery = (WithQuery) ((ParseItem) stack.getParseItem (parseStackTop-0)).value;
			ExprList v = new ExprList (10);
			v.add (withQuery);
			return new ParseItem (32, v);
		}
	case 399:
		{
			Object result = null;
			ExprList list = (ExprList) ((ParseItem) stack.getParseItem (parseStackTop-2)).value;
			WithQuery withQuery = (WithQuery) ((ParseItem) stack.getParseItem (parseStackTop-0)).value;
			// The list from the left-hand side is appended to in place, so each new element keeps
			// source order.
			ExprList v = list;
			v.add (withQuery);
			return new ParseItem (32, v);
		}
	case 400:
		return new ParseItem (33, null);
	case 401:
		{
			Object result = null;
			ExprList list = (ExprList) ((ParseItem) stack.getParseItem (parseStackTop-0)).value;
			return new ParseItem (33, list);
		}
	case 402:
		{
			Object result = null;
			String name = (String) ((ParseItem) stack.getParseItem (parseStackTop-4)).value;
			ExprList columns = (ExprList) ((ParseItem) stack.getParseItem (parseStackTop-1)).value;
			Constraint constraint = new Constraint (116, name, columns);
			return new ParseItem (136, constraint);
		}
	case 403:
		{
			Object result = null;
			ExprList columns = (ExprList) ((ParseItem) stack.getParseItem (parseStackTop-1)).value;
			Constraint constraint = new Constraint (116, null, columns);
			return new ParseItem (136, constraint);
		}
	case 404:
		{
			Object result = null;
			String name = (String) ((ParseItem) stack.getParseItem (parseStackTop-4)).value;
			ExprList columns = (ExprList) ((ParseItem) stack.getParseItem (parseStackTop-1)).value;
			Constraint constraint = new Constraint (94, name, columns);
			return new ParseItem (136, constraint);
		}
	case 405:
		{
			Object result = null;
			ExprList columns = (ExprList) ((ParseItem) stack.getParseItem (parseStackTop-1)).value;
			Constraint constraint = new Constraint (94, null, columns);
			return new ParseItem (136, constraint);
		}
	case 406:
		{
			Object result = null;
			String name = (String) ((ParseItem) stack.getParseItem (parseStackTop-5)).value;
			String text = (String) ((ParseItem) stack.getParseItem (parseStackTop-2)).value;
			Object condition = ((ParseItem) stack.getParseItem (parseStackTop-1)).value;
			Constraint constraint = new Constraint (113, name, null);
			constraint.checkValue = condition;
			return new ParseItem (136, constraint);
		}
	case 407:
		{
			Object result = null;
			String name = (String) ((ParseItem) stack.getParseItem (parseStackTop-10)).value;
			ExprList columns = (ExprList) ((ParseItem) stack.getParseItem (parseStackTop-7)).value;
			String refTable = (String) ((ParseItem) stack.getParseItem (parseStackTop-4)).value;
			ExprList refColumns = (ExprList) ((ParseItem) stack.getParseItem (parseStackTop-2)).value;
			ParseItem actionItem = (ParseItem) stack.getParseItem (parseStackTop-0);
			Constraint constraint = new Constraint (166, name, columns);
			constraint.refTable = refTable;
			constraint.refColumns = refColumns;
			// The referential action is kept as the token's symbol number, not as its value.
			constraint.refAction = actionItem.sym;
			return new ParseItem (136, constraint);
		}
	case 408:
		{
			Object result = null;
			String name = (String) ((ParseItem) stack.getParseItem (parseStackTop-9)).value;
			ExprList columns = (ExprList) ((ParseItem) stack.getParseItem (parseStackTop-6)).value;
			String refTable = (String) ((ParseItem) stack.getParseItem (parseStackTop-3)).value;
			ExprList refColumns = (ExprList) ((ParseItem) stack.getParseItem (parseStackTop-1)).value;
			Constraint constraint = new Constraint (166, name, columns);
			constraint.refTable = refTable;
			constraint.refColumns = refColumns;
			// Both column lists must have the same length, for example FOREIGN KEY (a, b)
			// REFERENCES t (x) is rejected with 2 against 1.
			if (constraint.columns.size () != constraint.refColumns.size ()) {
				throw ExceptionFactory.create ("Insert Grammar Error: primary key column-name list must correspond to foreign key column-name list",
						270337);
			}
			return new ParseItem (136, constraint);
		}
	case 409:
		{
			Object result = null;
			ParseItem keywordItem = (ParseItem) stack.getParseItem (parseStackTop-2);
			TableName tableName = (TableName) ((ParseItem) stack.getParseItem (parseStackTop-1)).value;
			SubQuery subQuery = (SubQuery) ((ParseItem) stack.getParseItem (parseStackTop-0)).value;
			QueryDefinition definition = new QueryDefinition (keywordItem, tableName, null, subQuery);
			return new ParseItem (29, definition);
		}
	case 410:
		{
			Object result = null;
			ParseItem keywordItem = (ParseItem) stack.getParseItem (parseStackTop-5);
			TableName tableName = (TableName) ((ParseItem) stack.getParseItem (parseStackTop-4)).value;
			ExprList columns = (ExprList) ((ParseItem) stack.getParseItem (parseStackTop-2)).value;
			SubQuery subQuery = (SubQuery) ((ParseItem) stack.getParseItem (parseStackTop-0)).value;
			QueryDefinition definition = new QueryDefinition (keywordItem, tableName, columns, subQuery);
			return new ParseItem (29, definition);
		}
	case 411:
		{
			Object result = null;
			ParseItem keywordItem = (ParseItem) stack.getParseItem (parseStackTop-2);
			TableName tableName = (TableName) ((ParseItem) stack.getParseItem (parseStackTop-1)).value;
			SubQuery subQuery = (SubQuery) ((ParseItem) stack.getParseItem (parseStackTop-0)).value;
			QueryDefinition definition = new QueryDefinition (keywordItem, tableName, null, subQuery);
			return new ParseItem (29, definition);
		}
	case 412:
		{
			Object result = null;
			ParseItem keywordItem = (ParseItem) stack.getParseItem (parseStackTop-5);
			TableName tableName = (TableName) ((ParseItem) stack.getParseItem (parseStackTop-4)).value;
			ExprList columns = (ExprList) ((ParseItem) stack.getParseItem (parseStackTop-2)).value;
			SubQuery subQuery = (SubQuery) ((ParseItem) stack.getParseItem (parseStackTop-0)).value;
			QueryDefinition definition = new QueryDefinition (keywordItem, tableName, columns, subQuery);
			return new ParseItem (29, definition);
		}
	case 413:
		{
			Object result = null;
			Number number = (Number) ((ParseItem) stack.getParseItem (parseStackTop-0)).value;
			return new ParseItem (92, number);
		}
	case 414:
		{
			Object result = null;
			String text = (String) ((ParseItem) stack.getParseItem (parseStackTop-0)).value;
			return new ParseItem (92, text);
		}
	case 415:
		{
			Object result = null;
			RawValue raw = (RawValue) ((ParseItem) stack.getParseItem (parseStackTop-0)).value;
			// Raw values are wrapped so every literal in this rule is stored as an expression
			// object.
			WrappedValue wrapped = new WrappedValue (raw);
			return new ParseItem (92, wrapped);
		}
	case 416:
		{
			Object result = null;
			Object value = ((ParseItem) stack.getParseItem (parseStackTop-0)).value;
			return new ParseItem (92, value);
		}
	case 417:
		return new ParseItem (92, null);
	case 418:
		{
			Object result = null;
			Object value = ((ParseItem) stack.getParseItem (parseStackTop-0)).value;
			return new ParseItem (92, value);
		}
	case 419:
		{
			Object result = null;
			LiteralValue literal = (LiteralValue) ((ParseItem) stack.getParseItem (parseStackTop-0)).value;
			return new ParseItem (92, literal);
		}
	default:
		// Only reached when the parse table holds an action number that this switch has no case
		// for.
		throw new Exception ("Invalid action number found in internal parse table");
		}
	}
}
