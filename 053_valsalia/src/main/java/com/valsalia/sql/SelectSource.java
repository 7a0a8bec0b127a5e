package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * The query a statement reads its rows from, as the parser builds it; TypedColumn keeps the one
 * it belongs to. Rule 55 makes the head of a SELECT from the four parts it reduces, kept as it
 * hands them (the third, a list, taken as the column list and the fourth as the INTO target that
 * rule 45 tests); create (rule 54) completes it with the parts after them, the first a list taken
 * as the FROM tables, and holds it as its one SelectQuery, whose first column
 * ExpressionParser.parseExpression reads. A UNION of queries is made from its CompoundNode. Rule
 * 45 sets ORDER BY, the hints and FOR UPDATE's lock mode (75).
 */
class SelectSource extends AbstractStatement {
	Object head1;
	Object head2;
	ObjectList columns;
	Object into;
	ObjectList tables = new ObjectList(1);
	Object where;
	Object[] groupBy;
	ObjectList having;
	Boolean flag;
	Object tail;
	CompoundNode compound;
	ObjectList orderBy;
	Object[] hints;
	int lockMode;
	/** The queries this one is made of: the SelectQuery of each SELECT. */
	ObjectList queries = new ObjectList(1);

	SelectSource() {
		type = SymbolID.SELECT;
	}

	SelectSource(CompoundNode compound) {
		this();
		this.compound = compound;
	}

	SelectSource(Object head1, Object head2, ObjectList columns, ObjectList into) {
		this();
		this.head1 = head1;
		this.head2 = head2;
		this.columns = columns;
		this.into = into;
	}

	/** The whole SELECT: this head with its FROM tables and the clauses after them. */
	SelectSource create(ObjectList tables, Object where, Object[] groupBy, ObjectList having,
			Boolean flag, Object tail) {
		if (tables != null) this.tables = tables;
		this.where = where;
		this.groupBy = groupBy;
		this.having = having;
		this.flag = flag;
		this.tail = tail;
		queries.add(new SelectQuery(columns));
		return this;
	}
}
