package com.valsalia.sql;

import com.dorlafen.global.NameList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ObjectMap;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlException;
import com.valsalia.a.Operand;
import com.valsalia.c.ExprNode;
import com.valsalia.c.NameOperand;
import com.valsalia.c.SqlValue;

/**
 * Semantic actions run when a rule is reduced. Each case builds the ParseValue for the rule's
 * left-hand side, tagged with that symbol's number. In every case, stack.elementAt(valptr - k) is
 * the value of the k-th symbol counted back from the right end of the rule.
 */
class ParseActions {

	ParserState state;

	/**
	 * Handles actions 360 to 389. Any other number reaching this method is a parse table error.
	 */
	private com.dorlafen.c.ParseValue reduceGroupOne(int action,
			com.dorlafen.c.ParseSymbol lhs, com.dorlafen.global.ValueStack stack,
			int valptr) throws Exception {
		switch (action) {
		// The null and Boolean.TRUE values here record whether an optional token was absent or
		// present.
		case 360:
			return new com.dorlafen.c.ParseValue(102, null);
		case 361:
			return new com.dorlafen.c.ParseValue(102, Boolean.TRUE);
		case 362:
			return new com.dorlafen.c.ParseValue(103, null);
		case 363:
			return new com.dorlafen.c.ParseValue(103, Boolean.TRUE);
		case 364:
			return new com.dorlafen.c.ParseValue(104, null);
		case 365:
			return new com.dorlafen.c.ParseValue(104,
					((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value);
		case 366:
			return new com.dorlafen.c.ParseValue(18,
					new TypedValue(
							(Boolean) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 1)).value,
							(String) ((com.dorlafen.c.ParseValue) stack
									.elementAt(valptr - 0)).value));
		case 367:
			return new com.dorlafen.c.ParseValue(66,
					(String) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value);
		case 368:
			// Joins two path parts with a single "/". For example, "a/"+"b", "a"+"/b" and "a"+"b"
			// all give "a/b".
			return new com.dorlafen.c.ParseValue(
					66,
					((String) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 2)).value).endsWith("/")
							|| ((String) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value)
									.startsWith("/") ? (Object) ((String) ((com.dorlafen.c.ParseValue) stack
							.elementAt(valptr - 2)).value)
							// do not insert "/" if it already ends with "/"
							// or the next item starts with "/"
									+ ((String) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value)
							: ((String) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 2)).value) + "/"
									+ ((String) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value)
					);
		case 369:
			return new com.dorlafen.c.ParseValue(19, new ColumnDef(
					(Boolean) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 1)).value,
					(Operand) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value, null));
		case 370:
			return new com.dorlafen.c.ParseValue(19, new ColumnDef(
					(Boolean) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 2)).value,
					(Operand) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 1)).value,
					(SqlValue) ((com.dorlafen.c.ParseValue) stack
							.elementAt(valptr - 0)).value));
		case 371:
			return new com.dorlafen.c.ParseValue(5, new ColumnSpec(
					(Boolean) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 2)).value,
					(Operand) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 1)).value,
					(ObjectMap) ((com.dorlafen.c.ParseValue) stack
							.elementAt(valptr - 0)).value));
		case 372:
			// Builds the same option-map shape as case 373, with key 15 holding the single string,
			// so that later code can read both forms alike.
			ObjectMap m11 = new ObjectMap();
			ObjectList l11 = new ObjectList(10);
			l11.add((String) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value);
			m11.put(15, l11);
			return new com.dorlafen.c.ParseValue(5, new ColumnSpec(
					(Boolean) Boolean.FALSE,
					(Operand) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 2)).value,
					m11));
		case 373:
			// Starts a map from each option's symbol number to the list of values given for it, in
			// source order.
			ObjectMap map = new ObjectMap();
			ObjectList list = new ObjectList(10);
			com.dorlafen.c.ParseValue p = (com.dorlafen.c.ParseValue) ((com.dorlafen.c.ParseValue) stack
					.elementAt(valptr - 0)).value;
			list.add(p.value);
			map.put(p.sym, list);
			return new com.dorlafen.c.ParseValue(72, map);
		case 374:
			// A repeated option appends to the existing list instead of replacing it. The first
			// occurrence of a symbol creates its list.
			map = (ObjectMap) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 2)).value;
			list = (ObjectList) map
					.get(((com.dorlafen.c.ParseValue) ((com.dorlafen.c.ParseValue) stack
							.elementAt(valptr - 0)).value).sym);

			if (list == null) {
				list = new ObjectList(10);
				map.put(((com.dorlafen.c.ParseValue) ((com.dorlafen.c.ParseValue) stack
						.elementAt(valptr - 0)).value).sym, list);
			}

			list
					.add(((com.dorlafen.c.ParseValue) ((com.dorlafen.c.ParseValue) stack
							.elementAt(valptr - 0)).value).value);

			return new com.dorlafen.c.ParseValue(
					72, map);
		// The alias is set on the TableRef object itself. The inner ParseValue's symbol number
		// then tags which kind of item the outer value carries.
		case 375:
			((TableRef) ((com.dorlafen.c.ParseValue) stack
					.elementAt(valptr - 0)).value)
					.setAlias((String) ((com.dorlafen.c.ParseValue) stack.elementAt(
							valptr - 1)).value);
			return new com.dorlafen.c.ParseValue(
					73,
					new com.dorlafen.c.ParseValue(99,
							((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value));
		case 376:
			((TableRef) ((com.dorlafen.c.ParseValue) stack
					.elementAt(valptr - 0)).value)
					.setAlias((String) ((com.dorlafen.c.ParseValue) stack.elementAt(
							valptr - 1)).value);
			return new com.dorlafen.c.ParseValue(
					73,
					new com.dorlafen.c.ParseValue(102,
							((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value));
		case 377:
			((TableRef) ((com.dorlafen.c.ParseValue) stack
					.elementAt(valptr - 0)).value)
					.setAlias((String) ((com.dorlafen.c.ParseValue) stack.elementAt(
							valptr - 1)).value);
			return new com.dorlafen.c.ParseValue(
					73,
					new com.dorlafen.c.ParseValue(102,
							((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value));
		case 378:
			return new com.dorlafen.c.ParseValue(
					73, new com.dorlafen.c.ParseValue(
							73, (String) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value));
		// Both names are kept in order as a two-element array under tag 100.
		case 379:
			return new com.dorlafen.c.ParseValue(
					73,
					new com.dorlafen.c.ParseValue(100,
							new String[] {
									(String) ((com.dorlafen.c.ParseValue) stack
											.elementAt(valptr - 2)).value,
									(String) ((com.dorlafen.c.ParseValue) stack.elementAt(
											valptr - 0))
											.value }));
		case 380:
			return new com.dorlafen.c.ParseValue(
					73,
					new com.dorlafen.c.ParseValue(15,
							(String) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value));
		case 381:
			return new com.dorlafen.c.ParseValue(
					73,
					new com.dorlafen.c.ParseValue(
							164, (CreateStatement) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value));
		case 382:
			return new com.dorlafen.c.ParseValue(76, null);
		case 383:
			return new com.dorlafen.c.ParseValue(76, Boolean.TRUE);
		case 384:
			return new com.dorlafen.c.ParseValue(77, null);
		case 385:
			return new com.dorlafen.c.ParseValue(77, Boolean.FALSE);
		case 386:
			// Each nested subquery start raises the depth. Case 387 lowers it again, and the lists
			// there are indexed by this depth.
			com.dorlafen.c.ParseValue top = (com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0);
			// enter the next subquery level
			state.subqueryDepth++;
			return new com.dorlafen.c.ParseValue(130, null);
		case 387:
			if (((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 2)).value != null) {
				// the alias is ignored
				IndexSpec alias = (IndexSpec) ((com.dorlafen.c.ParseValue) stack.elementAt(
						valptr - 2)).value;
			}
			com.dorlafen.c.ParseValue first = (com.dorlafen.c.ParseValue) stack.elementAt(valptr - 3);
			ExpressionNode expr = (ExpressionNode) ((com.dorlafen.c.ParseValue) stack
					.elementAt(valptr - 1)).value;
			com.dorlafen.c.ParseValue last = (com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0);

			// The recorded text is the exact source span from the first symbol's start to the last
			// symbol's end, taken from the original SQL rather than rebuilt.
			expr.text = state.sqlText
					.substring((int) first.left, (int) last.right);

			ColumnRef measured = new ColumnRef(expr);
			// Closes the subquery level opened in case 386, so the two cases must stay paired.
			// Example: for an outer and an inner subquery, the inner one closes at depth 2 with no
			// lists yet, so two empty lists are padded in and it registers in list 1. The outer
			// one closes at depth 1, removes list 1 as its own refs, and registers in list 0.
			IndexSpec spec = new IndexSpec(expr.text);

			// data collected for the subquery level being closed
			if (state.subqueryRefs.size() > state.subqueryDepth) {
				measured.subqueryRefs = expr.subqueryRefs = ColumnRef
						.collect((ObjectList) state.subqueryRefs.remove(state.subqueryDepth));
				spec.subquerySpecs = expr.subquerySpecs = IndexSpec
						.collect((ObjectList) state.subquerySpecs.remove(state.subqueryDepth));
			}

			// Pads both lists so that index depth - 1 exists after the decrement. The add below
			// would fail otherwise.
			while (state.subqueryRefs.size() < state.subqueryDepth) {
				state.subqueryRefs.add(new ObjectList(5));
				state.subquerySpecs.add(new ObjectList(5));
			}

			state.subqueryDepth--;
			// register with the enclosing level
			((ObjectList) state.subqueryRefs.get(state.subqueryDepth)).add(measured);
			((ObjectList) state.subquerySpecs.get(state.subqueryDepth)).add(spec);

			return new com.dorlafen.c.ParseValue(30, spec);
		case 388:
			// The name is null when the rule omits it, as in case 389.
			return new com.dorlafen.c.ParseValue(128,
					new CreateStatement(117,
							(String) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 4)).value,
							(ObjectList) ((com.dorlafen.c.ParseValue) stack
									.elementAt(valptr - 1)).value
					));
		case 389:
			return new com.dorlafen.c.ParseValue(128,
					new CreateStatement(117,
							null,
							(ObjectList) ((com.dorlafen.c.ParseValue) stack
									.elementAt(valptr - 1)).value
					));
		default:
			throw new Exception(
					"Invalid action number found in internal parse table");

		}
	}

	/**
	 * Handles actions 390 to 419. Any other number reaching this method is a parse table error.
	 */
	private com.dorlafen.c.ParseValue reduceGroupTwo(int action,
			com.dorlafen.c.ParseSymbol lhs, com.dorlafen.global.ValueStack stack,
			int valptr) throws Exception {
		switch (action) {
		case 390:
			return new com.dorlafen.c.ParseValue(128,
					new CreateStatement(94,
							(String) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 4)).value,
							(ObjectList) ((com.dorlafen.c.ParseValue) stack
									.elementAt(valptr - 1)).value
					));
		case 391:
			return new com.dorlafen.c.ParseValue(128,
					new CreateStatement(94,
							null,
							(ObjectList) ((com.dorlafen.c.ParseValue) stack
									.elementAt(valptr - 1)).value
					));
		case 392:
			// The object built here is stored under source and wrapped with tag 128.
			CreateStatement join = new CreateStatement(114,
					(String) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 5)).value, null);
			String name = (String) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 2)).value;
			join.source = ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 1)).value;
			return new com.dorlafen.c.ParseValue(128, join);
		case 393:
			// Fills a foreign-key style statement from fixed stack offsets. The offsets depend on
			// this rule's exact symbol count.
			CreateStatement cts = null;
			{
				ObjectList columns = (ObjectList) ((com.dorlafen.c.ParseValue) stack
						.elementAt(valptr - 7)).value;
				cts = new CreateStatement(165,
						(String) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 10)).value,
						columns);
				cts.referencedTable = (String) ((com.dorlafen.c.ParseValue) stack.elementAt(
						valptr - 4)).value;
				cts.referencedColumns = (ObjectList) ((com.dorlafen.c.ParseValue) stack
						.elementAt(valptr - 2)).value;
				cts.referenceAction = ((com.dorlafen.c.ParseValue) stack.elementAt(
						valptr - 0)).intValue;
			}
			return new com.dorlafen.c.ParseValue(128,
					cts);
		case 394:
			CreateStatement cts2 = new CreateStatement(165,
					(String) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 9)).value,
					(ObjectList) ((com.dorlafen.c.ParseValue) stack
							.elementAt(valptr - 6)).value
			);
			cts2.referencedTable = (String) ((com.dorlafen.c.ParseValue) stack.elementAt(
					valptr - 3)).value;
			cts2.referencedColumns = (ObjectList) ((com.dorlafen.c.ParseValue) stack
					.elementAt(valptr - 1)).value;
			// Each listed column must pair with one referenced column. Differing list lengths are
			// rejected with error code 270337.
			if (cts2.columns.size() != cts2.referencedColumns
					.size()) {
				throw SqlException
						.newException("Insert Grammar Error: primary key column-name list must correspond to foreign key column-name list",
								270337);
			}
			return new com.dorlafen.c.ParseValue(128, cts2);
		case 395:
			// The first argument is the whole stack entry, not its value, so the constructor
			// receives its symbol number and positions as well. Cases 395 and 397 pass null for
			// the column list, and cases 396 and 398 supply it.
			return new com.dorlafen.c.ParseValue(29,
					new ForeignKeySpec((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 2),
							(Operand) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 1)).value, null,
							(ExpressionNode) ((com.dorlafen.c.ParseValue) stack
									.elementAt(valptr - 0)).value));
		case 396:
			return new com.dorlafen.c.ParseValue(29,
					new ForeignKeySpec((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 5),
							(Operand) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 4)).value,
							(ObjectList) ((com.dorlafen.c.ParseValue) stack
									.elementAt(valptr - 2)).value,
							(ExpressionNode) ((com.dorlafen.c.ParseValue) stack
									.elementAt(valptr - 0)).value));
		case 397:
			return new com.dorlafen.c.ParseValue(29,
					new ForeignKeySpec((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 2),
							(Operand) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 1)).value, null,
							(ExpressionNode) ((com.dorlafen.c.ParseValue) stack
									.elementAt(valptr - 0)).value));
		case 398:
			return new com.dorlafen.c.ParseValue(29,
					new ForeignKeySpec((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 5),
							(Operand) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 4)).value,
							(ObjectList) ((com.dorlafen.c.ParseValue) stack
									.elementAt(valptr - 2)).value,
							(ExpressionNode) ((com.dorlafen.c.ParseValue) stack
									.elementAt(valptr - 0)).value));
		case 399:
			return new com.dorlafen.c.ParseValue(
					84, (Number) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value);
		case 400:
			return new com.dorlafen.c.ParseValue(
					84, (String) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value);
		case 401:
			return new com.dorlafen.c.ParseValue(
					84,
					new NameOperand((QualifiedName) ((com.dorlafen.c.ParseValue) stack.elementAt(
							valptr - 0)).value));
		case 402:
			return new com.dorlafen.c.ParseValue(
					84, ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value);
		case 403:
			return new com.dorlafen.c.ParseValue(84, null);
		case 404:
			return new com.dorlafen.c.ParseValue(
					84, ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value);
		case 405:
			return new com.dorlafen.c.ParseValue(
					84, (SqlValue) ((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value);
		// An empty list also becomes an empty array.
		case 406:
			// a single element stands for itself, several become an array
			ObjectList vals = (ObjectList) ((com.dorlafen.c.ParseValue) stack
					.elementAt(valptr - 1)).value;
			return new com.dorlafen.c.ParseValue(84,
					vals.size() == 1 ? vals.get(0) : vals.toArray());

		case 407:
			// The list is always turned into an array under node code -2, even with one element.
			return new com.dorlafen.c.ParseValue(84,
					new ExprNode(-2, ((ObjectList) ((com.dorlafen.c.ParseValue) stack.elementAt(
							valptr - 0)).value).toArray()));

		case 408:
			// The operand order is left then right, taken from two and zero places back. The
			// middle symbol is the operator token.
			return new com.dorlafen.c.ParseValue(84, evaluateOperator(1051,
					((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 2)).value,
					((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value));
		case 409:
			return new com.dorlafen.c.ParseValue(84, evaluateOperator(1061,
					((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 2)).value,
					((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value));
		case 410:
			return new com.dorlafen.c.ParseValue(84, evaluateOperator(1062,
					((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 2)).value,
					((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value));
		case 411:
			return new com.dorlafen.c.ParseValue(84, evaluateOperator(1052,
					((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 2)).value,
					((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value));
		case 412:
			return new com.dorlafen.c.ParseValue(84, evaluateOperator(1053,
					((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 2)).value,
					((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value));
		case 413:
			return new com.dorlafen.c.ParseValue(84, evaluateOperator(1054,
					((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 2)).value,
					((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value));
		case 414:
			return new com.dorlafen.c.ParseValue(84, evaluateOperator(1055,
					((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 2)).value,
					((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value));
		case 415:
			return new com.dorlafen.c.ParseValue(84, evaluateOperator(1036,
					((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 2)).value,
					((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value));
		case 416:
			// Here the operator code comes from the middle symbol's intValue rather than a fixed
			// constant. Cases 416 to 418 share this form.
			return new com.dorlafen.c.ParseValue(
					84,
					evaluateOperator(((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 1)).intValue,
							((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 2)).value,
							((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value));

		case 417:
			return new com.dorlafen.c.ParseValue(
					84,
					evaluateOperator(((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 1)).intValue,
							((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 2)).value,
							((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value));

		case 418:
			return new com.dorlafen.c.ParseValue(
					84,
					evaluateOperator(((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 1)).intValue,
							((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 2)).value,
							((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value));

		case 419:
			return new com.dorlafen.c.ParseValue(84, evaluateOperator(1042,
					((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 2)).value,
					((com.dorlafen.c.ParseValue) stack.elementAt(valptr - 0)).value));
		default:
			throw new Exception(
					"Invalid action number found in internal parse table");

		}
	}

}
