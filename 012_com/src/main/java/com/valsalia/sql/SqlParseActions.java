/*
 * Turns each reduction of a table-driven SQL parser into syntax-tree objects. reduce receives a
 * rule number, reads that rule's symbols from the SymbolStack at offsets below top, and returns a
 * new ParseSymbol carrying the built value, such as a statement, table reference, column type,
 * option map, index part or expression. Operator subexpressions go through execute, which unpacks
 * one-element arrays and passes both operands, the session options and the catalog to
 * ExpressionHelper.combine, so they are combined while parsing. The parseState field is shared by
 * every reduction: it supplies the SQL text, options, catalog and table context, and holds the
 * WITH name and query stacks with their depth counter. WITH handling depends on order: rule 394
 * raises withDepth when an entry opens, rule 395 closes it and files it one level out, and the
 * statement rules 3, 59 and 68 remove a finished level from both stacks and attach it to their
 * statement.
 */
package com.valsalia.sql;

import com.dorlafen.c.ParseSymbol;
import com.dorlafen.c.Parser;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.DottedName;
import com.dorlafen.global.IntHashMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlExceptions;
import com.dorlafen.global.SymbolStack;
import com.dorlafen.json.parse.JsonParser;
import com.valsalia.a.TableName;
import com.valsalia.aggregate.ExpressionHelper;
import com.valsalia.aggregate.ParameterMarker;
import com.valsalia.aggregate.SqlExpression;
import com.valsalia.aggregate.TypedValue;
import com.valsalia.aggregate.Wrapper;
import com.valsalia.sql.common.TypeUtil;

import java.sql.SQLException;

/**
 * Its only instance field is parseState, so everything a reduction needs beyond the stack comes
 * from there, while the static helpers act only on the arguments they are given.
 */
class SqlParseActions {
	/**
	 * Must be set before the first reduce call, because every case that reads options, catalog,
	 * SQL text, table context or the WITH stacks dereferences it without a null check.
	 */
	ParseState parseState;
	/**
	 * Returns a Wrapper carrying dti as its alias. A Wrapper without an alias is reused and given
	 * the alias in place. A Wrapper that already has one is wrapped again, so its first alias is
	 * not overwritten. null becomes a Wrapper named and valued "null" with a null type, and any
	 * other value becomes a Wrapper named by its toString. Example: the number 5 with alias "n"
	 * gives a Wrapper named "5", holding value 5 and alias "n".
	 */
	private static final Wrapper wrapValue(Object val, String dti) {
		Wrapper w; if(val instanceof Wrapper && ((Wrapper)val).getAlias()==null)w = (Wrapper)val; else
		if(val==null){w=new Wrapper("null");w.setValue("null");w.setType(null);} else {w=new Wrapper(val.toString());w.setValue(val);}
		w.setAlias(dti);
		return w;
	}
	/**
	 * Resolves v with the given options and catalog and accepts the result only when TypeUtil
	 * reports type code -7 or -80298029. Any other code throws a syntax error that quotes the
	 * unresolved v. The resolved value, not v, is returned, so WHERE, HAVING and rule 237 store
	 * the resolved form.
	 */
	private static final Object checkBoolean(Object v, int mode, String dti) throws SQLException {
		Object resolved = ExpressionHelper.resolve(v, mode, dti);
		int t = TypeUtil.getDataType(resolved);
		if(t!=-7 && t!=-80298029)throw SqlExceptions.create("Syntax Error: Can't confirm whether "+v+" is a boolean expression.", 270336);
		return resolved;
	}
	/**
	 * Sets the alias only on AbstractTable2 and TableName instances. For any other object, such as
	 * a pivot, an unpivot or a transform table, the name is dropped without an error.
	 */
	private static final void applyName(Object object, String name) throws SQLException {
		if(object instanceof AbstractTable2) ((AbstractTable2)object).setAlias(name);
		else if(object instanceof TableName) ((TableName)object).setAlias(name);
	}
	/**
	 * Both operands are unpacked first, so a parenthesized single value like (3) is combined as 3,
	 * while a row of two or more values reaches combine as an Object[].
	 */
	private Object execute(int operator,Object value0,Object value1)throws SQLException{
		return ExpressionHelper.combine(operator, unpack(value0), unpack(value1), parseState.getOptions(), parseState.getCatalog());
	}
	/**
	 * 处理是(one column)的情况，例如 (1,2,3)和'abc'构成一个list，而(1,2)作为前面结构的中单个元素，其实是array
	 * */
	final private static Object unpack(Object value){
		// Only an array of exactly one element is opened: {7} gives 7. An empty array, a longer
		// array such as {1,2}, and any non-array value come back unchanged.
		if(value instanceof Object[])if(((Object[])value).length==1)value=((Object[])value)[0];
		return value;
	}
	/**
	 * act is the rule number from the parse table. For a rule of n symbols, stack.elementAt(top-0)
	 * is its last symbol and top-(n-1) its first, so every offset below must match that rule's
	 * layout exactly. Each case casts the values it reads, and the cast throws ClassCastException
	 * if the table puts another type in that slot. The first argument of each returned ParseSymbol
	 * tags the kind of the reduced symbol.
	 */
	final public ParseSymbol reduce(int act,Parser parser,SymbolStack stack,int top) throws Exception {
		switch(act){
case 0 : {
  // The statement list sits one below top, and finishParsing is called on the parser before the
  // final symbol is returned.
  StatementList sql = (StatementList)((ParseSymbol)stack.elementAt(top-1)).value;
parser.finishParsing();
return new ParseSymbol(0, sql);
}
case 1 : {
  ParsedStatement subquery = (ParsedStatement)((ParseSymbol)stack.elementAt(top-0)).value;
// A fresh list takes the shared statementContext from parseState, so every statement that rule 2
// later appends belongs to the same context.
StatementList sql = new StatementList();
	sql.context = parseState.statementContext;
	sql.statements.add(subquery);
return new ParseSymbol(1, sql);
}
case 2 : {
  // Rule 2 appends to the list built by rule 1 and returns that same object, so one StatementList
  // gathers all statements of the text in source order.
  StatementList sql = (StatementList)((ParseSymbol)stack.elementAt(top-1)).value;
  ParsedStatement subquery = (ParsedStatement)((ParseSymbol)stack.elementAt(top-0)).value;
sql.statements.add(subquery);
return new ParseSymbol(1, sql);
}
case 3 : {
  // The parent comes from two below top and the statement from one below. The closing symbol at
  // top supplies both the suffix text and the source positions.
  Object parent = ((ParseSymbol)stack.elementAt(top-2)).value;
  ParsedStatement sql = (ParsedStatement)((ParseSymbol)stack.elementAt(top-1)).value;
  ParseSymbol o_for=((ParseSymbol)stack.elementAt(top-0));
sql.parent = parent;
// The closing symbol's positions are offsets into parseState.sqlText. When right is 0 or less, the
// whole text plus ";" is kept. Otherwise the cut starts one before left, when left is positive,
// and ends at right. Example: left 10 and right 25 keep characters 9 to 24.
sql.suffix = (String) o_for.value;
// cut the statement text out of the SQL by the positions of the closing symbol
if(o_for.right <= 0L) sql.sqlText = parseState.sqlText+";"; else sql.sqlText = parseState.sqlText.substring((int)(o_for.left > 0L ? o_for.left-1L : o_for.left), (int)o_for.right);
// This statement's WITH entries are taken only when the name stack holds exactly withDepth+1
// levels. Both stacks are removed at the same index, which keeps names and queries paired and
// stops the level from being attached to a later statement.
if(parseState.withNameStack.size()==parseState.withDepth+1){sql.withNames = WithClause.collect((ObjectList)parseState.withNameStack.remove(parseState.withDepth));sql.withQueries = SubQuery.collect((ObjectList)parseState.withQueryStack.remove(parseState.withDepth));}
return new ParseSymbol(2, sql);
}
// Rules 4 and 5 make the optional trailing part: null when it is absent, otherwise the value of
// its single symbol.
case 4 : {
return new ParseSymbol(142, null);
}
case 5 : {
  Object add_sql = ((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(142, add_sql);
}
// Rules 6 to 40 each lift one statement node into the common statement symbol unchanged, and the
// cast only confirms that the child rule produced the expected class.
case 6 : {
  SelectStatement sel = (SelectStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 7 : {
  InsertStatement sel = (InsertStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 8 : {
  CreateTableStatement sel = (CreateTableStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 9 : {
  DropTableStatement sel = (DropTableStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 10 : {
  MultiInsertStatement sel = (MultiInsertStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 11 : {
  CreateViewStatement sel = (CreateViewStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 12 : {
  CreateIndexStatement sel = (CreateIndexStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 13 : {
  AddIndexStatement sel = (AddIndexStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 14 : {
  DeleteIndexStatement sel = (DeleteIndexStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 15 : {
  DropConstraintStatement sel = (DropConstraintStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 16 : {
  TriggerStatement sel = (TriggerStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 17 : {
  DropProcedureStatement sel = (DropProcedureStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 18 : {
  DropFunctionStatement sel = (DropFunctionStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 19 : {
  BooleanDatum sel = (BooleanDatum)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 20 : {
  DropTriggerStatement sel = (DropTriggerStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 21 : {
  AlterTableStatement sel = (AlterTableStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 22 : {
  PackTableStatement sel = (PackTableStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 23 : {
  ReindexTableStatement sel = (ReindexTableStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 24 : {
  DropViewStatement sel = (DropViewStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 25 : {
  DropIndexStatement sel = (DropIndexStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 26 : {
  CreateSequenceStatement sel = (CreateSequenceStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 27 : {
  DropSequenceStatement sel = (DropSequenceStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 28 : {
  AlterSequenceStatement sel = (AlterSequenceStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 29 : {
  SetTransactionStatement sel = (SetTransactionStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 30 : {
  StartTransactionStatement sel = (StartTransactionStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 31 : {
  CommitStatement sel = (CommitStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 32 : {
  RollbackStatement sel = (RollbackStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 33 : {
  SavepointStatement sel = (SavepointStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 34 : {
  ReleaseSavepointStatement sel = (ReleaseSavepointStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 35 : {
  EmptyStatement sel = (EmptyStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 36 : {
  CallStatement sel = (CallStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 37 : {
  RowArrayValue sel = (RowArrayValue)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 38 : {
  ParsedStatement sel = (ParsedStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 39 : {
  CreateTableAsStatement sel = (CreateTableAsStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, sel);
}
case 40 : {
  FlushTableStatement i = (FlushTableStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(3, i);
}
case 41 : {
	// Rule 41 reads no symbols and builds a new EmptyStatement on each reduction.
	EmptyStatement sel = new EmptyStatement();
return new ParseSymbol(14, sel);
}
case 42 : {
  TableName viewname = (TableName)((ParseSymbol)stack.elementAt(top-1)).value;
  Object censtr = ((ParseSymbol)stack.elementAt(top-0)).value;
// The view name is one below top and its defining value is at top.
CreateViewStatement create_view = new CreateViewStatement(viewname, censtr);
return new ParseSymbol(12, create_view);
}
case 43 : {
  // The row list is three below top, the column list one below and the source at top; the symbols
  // in between are not read.
  ObjectList pkrows = (ObjectList)((ParseSymbol)stack.elementAt(top-3)).value;
  ObjectList pkcols = (ObjectList)((ParseSymbol)stack.elementAt(top-1)).value;
  Object ftable = ((ParseSymbol)stack.elementAt(top-0)).value;
MultiInsertStatement sel = new MultiInsertStatement(pkrows, pkcols, ftable);
return new ParseSymbol(13, sel);
}
case 44 : {
  ObjectList t = (ObjectList)((ParseSymbol)stack.elementAt(top-0)).value;
			// The list is handed to RowArrayValue exactly as the list rules built it.
			RowArrayValue tn = new RowArrayValue(t);
return new ParseSymbol(39, tn);
}
case 45 : {
  ObjectList elementList = (ObjectList)((ParseSymbol)stack.elementAt(top-1)).value;
  ColumnType dt = (ColumnType)((ParseSymbol)stack.elementAt(top-0)).value;
// Rule 45 declares the listed elements with a ColumnType taken from top.
DeclareStatement u=new DeclareStatement(elementList, dt);
return new ParseSymbol(40, u);
}
case 46 : {
  ObjectList elementList = (ObjectList)((ParseSymbol)stack.elementAt(top-1)).value;
  String sql = (String)((ParseSymbol)stack.elementAt(top-0)).value;
// Rule 46 instead parses the string at top with JsonParser, passing bit 8 of the parse options as
// the third argument, and declares the elements with the parsed result.
DeclareStatement u=new DeclareStatement(elementList, JsonParser.parse(sql, false, (parseState.getOptions()&8)!=0));
return new ParseSymbol(40, u);
}
case 47 : {
  Object[] ti = (Object[])((ParseSymbol)stack.elementAt(top-0)).value;
	// Lists start with capacity 10 and grow in place, and the continuing rule reads the list two
	// below top, skipping the separator between list and item; most list rules below follow the
	// same pattern.
	ObjectList l=new ObjectList(10);
	l.add(ti);
return new ParseSymbol(63, l);
}
case 48 : {
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-2)).value;
  Object[] ti = (Object[])((ParseSymbol)stack.elementAt(top-0)).value;
l.add(ti);
return new ParseSymbol(63, l);
}
case 49 : {
  // c is a two-element pair. Its first element becomes the only member of a new list and its
  // second is kept, giving {list, value}. Rule 50 instead keeps the list from three below top and
  // pairs it with a new value from top.
  Object[] c = (Object[])((ParseSymbol)stack.elementAt(top-0)).value;
	ObjectList l=new ObjectList(1);
	l.add(c[0]);
	return new ParseSymbol(66, new Object[]{l, c[1]});
}
case 50 : {
  ObjectList oc = (ObjectList)((ParseSymbol)stack.elementAt(top-3)).value;
  Object ni = ((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(66, new Object[]{oc, ni});
}
case 51 : {
  Object left = ((ParseSymbol)stack.elementAt(top-2)).value;
  Object right = ((ParseSymbol)stack.elementAt(top-0)).value;
// Rewrites an assignment whose target is a path or index expression: the column name is split off
// to the left and the rest moves into a TypedValue on the right. Operator 1101 wraps the path in
// braces and 1105 keeps it as written, both giving TypedValue 244 of {wrapper, path, value}.
// Operator 1201 gives TypedValue 246 of {index expression, value}. Example: 1101 with path a,b
// stores "{a,b}". Any other operator leaves both sides as they are.
if(left instanceof SqlExpression){
	SqlExpression sql = (SqlExpression)left;
	switch(sql.operator){
		// The cast of sql.left to Wrapper relies on the target having been built as a Wrapper, as
		// rules 53 and 54 do.
		case 1101: right = new TypedValue(244, new Object[]{sql.left, "{"+sql.right+"}", right}); left=((Wrapper)sql.left).getName();
			break;
		case 1105: right = new TypedValue(244, new Object[]{sql.left, sql.right, right}); left=((Wrapper)sql.left).getName();
			break;
		case 1201: right = new TypedValue(246, new Object[]{left, right}); left=((Wrapper)sql.left).getName();
			break;
		default:
			break;
	}
}
return new ParseSymbol(65, new Object[]{left, right});
}
case 52 : {
  // A plain dotted name is passed through as the assignment target.
  DottedName left = (DottedName)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(67, left);
}
case 53 : {
  Object left = ((ParseSymbol)stack.elementAt(top-3)).value;
  Number right = (Number)((ParseSymbol)stack.elementAt(top-1)).value;
Object target;
Object[] indexes;
if(left instanceof SqlExpression && ((SqlExpression)left).operator==1201){ // extends the index chain of A[1][2][3]
	SqlExpression chained = (SqlExpression)left;
	// Example: A[1][2] followed by [3] takes target A from the chained node and appends 3 to
	// {1,2}, giving {1,2,3}, so the chain stays one flat node rather than nested ones.
	target = chained.left; indexes=ArrayUtil.append((Object[])chained.right, right);
} else{
	// The first index wraps the name in a Wrapper and starts a one-element index array.
	target = new Wrapper((DottedName)left); indexes=new Object[]{right};
}
SqlExpression sql = new SqlExpression(1201, target, indexes);
return new ParseSymbol(67, sql);
}
case 54 : {
  DottedName left = (DottedName)((ParseSymbol)stack.elementAt(top-2)).value;
  ParseSymbol operator=((ParseSymbol)stack.elementAt(top-1));
  String sql = (String)((ParseSymbol)stack.elementAt(top-0)).value;
SqlExpression obj;
// Only operators 1101 and 1105 are accepted. Both build the same shape, with the name wrapped and
// the path string from top, and any other operator throws the syntax error.
if(operator.code==1101)obj = new SqlExpression(operator.code, new Wrapper(left), sql);
else if(operator.code==1105)obj = new SqlExpression(operator.code, new Wrapper(left), sql);
else throw SqlExceptions.create("Syntax Error: Only #> can be used for set value for column in SQL." , 270336);
return new ParseSymbol(67, obj);
}
case 55 : {
  String tableName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
	ObjectList l=new ObjectList(10);
	l.add(tableName);
return new ParseSymbol(64, l);
}
case 56 : {
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-2)).value;
  String tableName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
l.add(tableName);
return new ParseSymbol(64, l);
}
case 57 : {
  Object[] oc = (Object[])((ParseSymbol)stack.elementAt(top-0)).value;
	ObjectList l=new ObjectList(10);
	l.add(oc);
return new ParseSymbol(62, l);
}
case 58 : {
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-2)).value;
  Object[] ni = (Object[])((ParseSymbol)stack.elementAt(top-0)).value;
l.add(ni);
return new ParseSymbol(62, l);
}
case 59 : {
  // The select comes from three below top, followed by the INTO list, the WHERE pair and the lock
  // flag at top.
  SelectStatement sel = (SelectStatement)((ParseSymbol)stack.elementAt(top-3)).value;
  ObjectList into = (ObjectList)((ParseSymbol)stack.elementAt(top-2)).value;
  Object[] where = (Object[])((ParseSymbol)stack.elementAt(top-1)).value;
  Boolean forupdate = (Boolean)((ParseSymbol)stack.elementAt(top-0)).value;
sel.into=into;
sel.where = where;
if(forupdate!=null) {
	// A lock request is refused when the select has a joined table or more than one table;
	// otherwise lockMode is set to 66.
	if(sel.joinedTable != null || sel.tables.size()>1)throw SqlExceptions.create("Syntax Error: FOR UPDATE can only be used for one table." , 270336);
	sel.lockMode = 66;
}
// Unlike rules 3 and 68, this merges the level's WITH lists into any withNames and withQueries the
// select already holds, instead of replacing them.
if(parseState.withNameStack.size()==parseState.withDepth+1){sel.withNames = WithClause.merge(sel.withNames, (ObjectList)parseState.withNameStack.remove(parseState.withDepth));sel.withQueries = SubQuery.merge(sel.withQueries, (ObjectList)parseState.withQueryStack.remove(parseState.withDepth));}
return new ParseSymbol(17, sel);
}
case 60 : {
  SelectStatement sel = (SelectStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(18, sel);
}
case 61 : {
  // A join tree on its own becomes a new SelectStatement built around it.
  JoinedTable sel1 = (JoinedTable)((ParseSymbol)stack.elementAt(top-0)).value;

SelectStatement sel = new SelectStatement(sel1);
return new ParseSymbol(18, sel);
}
case 62 : {
  SelectStatement table0 = (SelectStatement)((ParseSymbol)stack.elementAt(top-2)).value;
  ParseSymbol jointype=((ParseSymbol)stack.elementAt(top-1));
  SelectStatement table2 = (SelectStatement)((ParseSymbol)stack.elementAt(top-0)).value;

// Rule 62 starts a join from two selects, with the join kind taken from the operator symbol's
// code.
JoinedTable t = new JoinedTable(table0, jointype.code, table2);

return new ParseSymbol(19, t);
}
case 63 : {
  JoinedTable t0 = (JoinedTable)((ParseSymbol)stack.elementAt(top-2)).value;
  ParseSymbol jointype=((ParseSymbol)stack.elementAt(top-1));
  SelectStatement table2 = (SelectStatement)((ParseSymbol)stack.elementAt(top-0)).value;

// Rule 63 appends another select to the existing JoinedTable in place and returns the same object.
t0.addJoin(jointype.code, table2);
return new ParseSymbol(19, t0);
}
case 64 : {
  JoinedTable t0 = (JoinedTable)((ParseSymbol)stack.elementAt(top-3)).value;
  ParseSymbol jointype=((ParseSymbol)stack.elementAt(top-1));
  SelectStatement table2 = (SelectStatement)((ParseSymbol)stack.elementAt(top-0)).value;

// Rule 64 wraps an existing join as the left side of a new outer JoinedTable, reading it three
// below top.
JoinedTable t=new JoinedTable(t0,jointype.code,table2);
return new ParseSymbol(19, t);
}
case 65 : {
  JoinedTable t0 = (JoinedTable)((ParseSymbol)stack.elementAt(top-4)).value;
  ParseSymbol jointype=((ParseSymbol)stack.elementAt(top-3));
  JoinedTable t1 = (JoinedTable)((ParseSymbol)stack.elementAt(top-1)).value;

// Rule 65 adds a parenthesized join, one below top, as a nested join of t0, whose own position is
// four below top.
t0.addNestedJoin(jointype.code, t1);
return new ParseSymbol(19, t0);
}
case 66 : {
  JoinedTable t0 = (JoinedTable)((ParseSymbol)stack.elementAt(top-5)).value;
  ParseSymbol jointype=((ParseSymbol)stack.elementAt(top-3));
  JoinedTable t1 = (JoinedTable)((ParseSymbol)stack.elementAt(top-1)).value;

// Rule 66 builds a new JoinedTable whose left side is t0 and whose right side is the parenthesized
// join t1.
JoinedTable t=new JoinedTable(t0,jointype.code,t1);
return new ParseSymbol(19, t);
}
case 67 : {
  SelectStatement t = (SelectStatement)((ParseSymbol)stack.elementAt(top-0)).value;

return new ParseSymbol(16, t);
}
case 68 : {
  // Seven clause values are read from seven below top down to top, skipping the symbol six below.
  // complete fills the select that opened the rule and returns the select that is then kept.
  Object opr_select = ((ParseSymbol)stack.elementAt(top-7)).value;
  ObjectList topEtc = (ObjectList)((ParseSymbol)stack.elementAt(top-5)).value;
  Object distinct_mode=((ParseSymbol)stack.elementAt(top-4)).value;
  Object[] selList = (Object[])((ParseSymbol)stack.elementAt(top-3)).value;
  ObjectList sfclause = (ObjectList)((ParseSymbol)stack.elementAt(top-2)).value;
  Boolean forupdate = (Boolean)((ParseSymbol)stack.elementAt(top-1)).value;
  Object orderBy = ((ParseSymbol)stack.elementAt(top-0)).value;
SelectStatement sel = ((SelectStatement)opr_select).complete(topEtc, distinct_mode, selList, sfclause, forupdate, orderBy);
// The WITH level is collected here the same way as in rule 3, so a WITH written before a select is
// attached to that select.
if(parseState.withNameStack.size()==parseState.withDepth+1){sel.withNames = WithClause.collect((ObjectList)parseState.withNameStack.remove(parseState.withDepth));sel.withQueries = SubQuery.collect((ObjectList)parseState.withQueryStack.remove(parseState.withDepth));}
return new ParseSymbol(16, sel);
}
case 69 : {
  ParseSymbol group=((ParseSymbol)stack.elementAt(top-4));
  Object groupby_list = ((ParseSymbol)stack.elementAt(top-3)).value;
  Object having = ((ParseSymbol)stack.elementAt(top-2)).value;
  ObjectList unionList = (ObjectList)((ParseSymbol)stack.elementAt(top-1)).value;
  Object orderBy = ((ParseSymbol)stack.elementAt(top-0)).value;
// Builds a new SelectStatement from the grouping list, having condition, union list and ordering,
// read from three below top down to top.
SelectStatement sel = new SelectStatement(groupby_list, having, unionList, orderBy);
return new ParseSymbol(15, sel);
}
case 70 : {
  TableName t = (TableName)((ParseSymbol)stack.elementAt(top-1)).value;
  Object censtr = ((ParseSymbol)stack.elementAt(top-0)).value;
// Without a column list the columns argument is null. Rule 71 takes the list from two below top
// and the source from top.
InsertStatement it = new InsertStatement(t, null, censtr);
return new ParseSymbol(11, it);
}
case 71 : {
  TableName t = (TableName)((ParseSymbol)stack.elementAt(top-4)).value;
  ObjectList select_cols = (ObjectList)((ParseSymbol)stack.elementAt(top-2)).value;
  Object censtr = ((ParseSymbol)stack.elementAt(top-0)).value;
InsertStatement it = new InsertStatement(t, select_cols, censtr);
return new ParseSymbol(11, it);
}
case 72 : {
  // The insert source may be a value list, a select or a parameter marker. All three share one
  // symbol, so InsertStatement receives them as a single Object.
  ObjectList e = (ObjectList)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(54, e);
}
case 73 : {
  SelectStatement t = (SelectStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(54, t);
}
case 74 : {
  ParameterMarker star = (ParameterMarker)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(54, star);
}
case 75 : {
  Boolean UNIQUE = (Boolean)((ParseSymbol)stack.elementAt(top-1)).value;
  TableName indexname = (TableName)((ParseSymbol)stack.elementAt(top-0)).value;
// Rule 75 reads a Boolean flag and a TableName from just below top and at top.
DropSequenceStatement ci = new DropSequenceStatement(UNIQUE, indexname);
return new ParseSymbol(30, ci);
}
case 76 : {
  Boolean UNIQUE = (Boolean)((ParseSymbol)stack.elementAt(top-2)).value;
  TableName indexname = (TableName)((ParseSymbol)stack.elementAt(top-1)).value;
  IntHashMap ciOPs = (IntHashMap)((ParseSymbol)stack.elementAt(top-0)).value;
// Key 132, which the message names as RESTART, is refused in the option map. A null map passes
// because no options were written.
if(ciOPs!=null && ciOPs.containsKey(132))throw SqlExceptions.create("Syntax Error: RESTART properity can't be used in CREATE SEQUENCE." , 270336);
CreateSequenceStatement cs = new CreateSequenceStatement(UNIQUE, indexname, ciOPs);
return new ParseSymbol(29, cs);
}
case 77 : {
  TableName indexname = (TableName)((ParseSymbol)stack.elementAt(top-1)).value;
  IntHashMap cxOPs = (IntHashMap)((ParseSymbol)stack.elementAt(top-0)).value;
// Key 130, which the message names as START, is refused here in the same way, and a null map
// passes.
if(cxOPs!=null && cxOPs.containsKey(130))throw SqlExceptions.create("Syntax Error: START properity can't be used in ALTER SEQUENCE." , 270336);
AlterSequenceStatement cx = new AlterSequenceStatement(indexname, cxOPs);
return new ParseSymbol(31, cx);
}
case 78 : {
return new ParseSymbol(135, null);
}
case 79 : {
  IntHashMap ciOPs = (IntHashMap)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(135, ciOPs);
}
case 80 : {
  ParseSymbol ciOP = (ParseSymbol)((ParseSymbol)stack.elementAt(top-0)).value;
	// The first option creates the map, and each later option goes through SequenceOptions.put
	// keyed by the carrier's id, so keys come from the option symbols and not from their order.
	IntHashMap l=new IntHashMap();
	SequenceOptions.put(l,ciOP.id, ciOP.value);
return new ParseSymbol(136, l);
}
case 81 : {
  IntHashMap l = (IntHashMap)((ParseSymbol)stack.elementAt(top-1)).value;
  ParseSymbol ciOP = (ParseSymbol)((ParseSymbol)stack.elementAt(top-0)).value;
SequenceOptions.put(l,ciOP.id, ciOP.value);
return new ParseSymbol(136, l);
}
// Rules 82 to 89 pass one option carrier up unchanged, as the value of the symbol at top.
case 82 : {
  ParseSymbol ciOP = (ParseSymbol)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(134, ciOP);
}
case 83 : {
  ParseSymbol ciOP = (ParseSymbol)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(134, ciOP);
}
case 84 : {
  ParseSymbol ciOP = (ParseSymbol)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(134, ciOP);
}
case 85 : {
  ParseSymbol ciOP = (ParseSymbol)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(134, ciOP);
}
case 86 : {
  ParseSymbol ciOP = (ParseSymbol)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(134, ciOP);
}
case 87 : {
  ParseSymbol ciOP = (ParseSymbol)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(134, ciOP);
}
case 88 : {
  ParseSymbol ciOP = (ParseSymbol)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(134, ciOP);
}
case 89 : {
  ParseSymbol ciOP = (ParseSymbol)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(134, ciOP);
}
case 90 : {
  ParseSymbol ciOP = (ParseSymbol)stack.elementAt(top-1);
// The keyword symbol one below top is reused as the carrier. Its value becomes t[1] only when
// lookupType returns a non-null array with t[0] equal to 1 and t[1] one of 5, -6, 4 or -5; any
// other name, including an unknown one, throws.
int[] t = ColumnType.lookupType((String)((ParseSymbol)stack.elementAt(top-0)).value);
if(t!=null && t[0]==1 && (t[1]==5||t[1]==-6||t[1]==4||t[1]==-5)){
	ciOP.value= new Integer(t[1]);
	return new ParseSymbol(126, ciOP);
}
throw SqlExceptions.create("Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT" , 270336);
}
case 91 : {
  // Rules 91 to 100 reuse the option keyword's own symbol as the carrier: its id stays as the map
  // key, and only its value is replaced, by the number at top or by null for the one-word forms.
  ParseSymbol ciOP = (ParseSymbol)stack.elementAt(top-1);
ciOP.value= (Number)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(127, ciOP);
}
case 92 : {
  ParseSymbol ciOP = (ParseSymbol)stack.elementAt(top-1);
ciOP.value= (Number)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(132, ciOP);
}
case 93 : {
  ParseSymbol ciOP = (ParseSymbol)stack.elementAt(top-1);
ciOP.value= (Number)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(128, ciOP);
}
case 94 : {
  ParseSymbol ciOP = (ParseSymbol)stack.elementAt(top-0);
ciOP.value= null;
return new ParseSymbol(129, ciOP);
}
case 95 : {
  ParseSymbol ciOP = (ParseSymbol)stack.elementAt(top-1);
ciOP.value= (Number)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(129, ciOP);
}
case 96 : {
  ParseSymbol ciOP = (ParseSymbol)stack.elementAt(top-0);
ciOP.value= null;
return new ParseSymbol(130, ciOP);
}
case 97 : {
  ParseSymbol ciOP = (ParseSymbol)stack.elementAt(top-1);
ciOP.value= (Number)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(130, ciOP);
}
case 98 : {
  ParseSymbol ciOP = (ParseSymbol)stack.elementAt(top-0);
ciOP.value= null;
return new ParseSymbol(131, ciOP);
}
case 99 : {
  ParseSymbol ciOP = (ParseSymbol)stack.elementAt(top-1);
ciOP.value= (Number)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(131, ciOP);
}
case 100 : {
  ParseSymbol ciOP = (ParseSymbol)stack.elementAt(top-0);
	ciOP.value= null;
return new ParseSymbol(133, ciOP);
}
case 101 : {
  ParseSymbol ciOP = (ParseSymbol)stack.elementAt(top-0);
// Rule 101 keeps whatever value the keyword symbol already had.
return new ParseSymbol(133, ciOP);
}
case 102 : {
	CommitStatement sa=new CommitStatement();
return new ParseSymbol(34, sa);
}
case 103 : {
	// Rollback without a savepoint name passes null. Rules 104 to 106 take the name from top.
	RollbackStatement ca=new RollbackStatement(null);
return new ParseSymbol(35, ca);
}
case 104 : {
  String savepointName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
	RollbackStatement ca=new RollbackStatement(savepointName);
return new ParseSymbol(35, ca);
}
case 105 : {
  String savepointName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
	SavepointStatement ca=new SavepointStatement(savepointName);
return new ParseSymbol(36, ca);
}
case 106 : {
  String savepointName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
	ReleaseSavepointStatement fga=new ReleaseSavepointStatement(savepointName);
return new ParseSymbol(37, fga);
}
case 107 : {
  IntHashMap ciOPs = (IntHashMap)((ParseSymbol)stack.elementAt(top-0)).value;
// The same kind of option map is validated with 138 for SetTransactionStatement and 139 for
// StartTransactionStatement, and the checked result is given to the statement.
SetTransactionStatement fg = new SetTransactionStatement(TransactionOptions.validate(138,ciOPs));
return new ParseSymbol(32, fg);
}
case 108 : {
  IntHashMap ciOPs = (IntHashMap)((ParseSymbol)stack.elementAt(top-0)).value;
StartTransactionStatement fgs = new StartTransactionStatement(TransactionOptions.validate(139,ciOPs));
return new ParseSymbol(33, fgs);
}
case 109 : {
// With no options, rule 109 passes null and skips validation.
StartTransactionStatement fgs = new StartTransactionStatement(null);
return new ParseSymbol(33, fgs);
}
case 110 : {
  ParseSymbol ciOP = (ParseSymbol)((ParseSymbol)stack.elementAt(top-0)).value;
		IntHashMap l=new IntHashMap();
		// Transaction options are stored through TransactionOptions.put keyed by carrier id. Rule
		// 111 reads the map two below top, past a separator.
		TransactionOptions.put(l,ciOP.id, ciOP.value);
return new ParseSymbol(137, l);
}
case 111 : {
  IntHashMap l = (IntHashMap)((ParseSymbol)stack.elementAt(top-2)).value;
  ParseSymbol ciOP = (ParseSymbol)((ParseSymbol)stack.elementAt(top-0)).value;
TransactionOptions.put(l,ciOP.id, ciOP.value);
return new ParseSymbol(137, l);
}
case 112 : {
  ParseSymbol ciOP = (ParseSymbol)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(138, ciOP);
}
case 113 : {
  ParseSymbol ciOP = (ParseSymbol)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(138, ciOP);
}
case 114 : {
  // Rules 114 to 117 make carriers valued 1, 2, 4 and 8, one distinct bit each. Rules 118 and 119
  // make carriers holding Boolean TRUE and FALSE.
  ParseSymbol ciOP = new ParseSymbol(140, new Integer(1));
return new ParseSymbol(139, ciOP);
}
case 115 : {
  ParseSymbol ciOP = new ParseSymbol(140, new Integer(2));
return new ParseSymbol(139, ciOP);
}
case 116 : {
  ParseSymbol ciOP = new ParseSymbol(140, new Integer(4));
return new ParseSymbol(139, ciOP);
}
case 117 : {
  ParseSymbol ciOP = new ParseSymbol(140, new Integer(8));
return new ParseSymbol(139, ciOP);
}
case 118 : {
  ParseSymbol ciOP = new ParseSymbol(147, Boolean.TRUE);
return new ParseSymbol(140, ciOP);
}
case 119 : {
  ParseSymbol ciOP = new ParseSymbol(147, Boolean.FALSE);
return new ParseSymbol(140, ciOP);
}
case 120 : {
  String indexName = (String)((ParseSymbol)stack.elementAt(top-2)).value;
  ObjectList colNameList = (ObjectList)((ParseSymbol)stack.elementAt(top-1)).value;
// Rule 120 has no marker argument. Rule 121 takes a ParameterMarker from five below top, and both
// read the name two below top and the argument list one below.
CallStatement ci=new CallStatement(null, indexName,colNameList);
return new ParseSymbol(38, ci);
}
case 121 : {
  ParameterMarker t = (ParameterMarker)((ParseSymbol)stack.elementAt(top-5)).value;
  String indexName = (String)((ParseSymbol)stack.elementAt(top-2)).value;
  ObjectList colNameList = (ObjectList)((ParseSymbol)stack.elementAt(top-1)).value;
CallStatement ci=new CallStatement(t, indexName,colNameList);
return new ParseSymbol(38, ci);
}
case 122 : {
// Rules 122 and 123 give null when the argument list is absent, and rule 124 gives the list found
// one below top.
return new ParseSymbol(122, null);
}
case 123 : {
return new ParseSymbol(122, null);
}
case 124 : {
  ObjectList list = (ObjectList)((ParseSymbol)stack.elementAt(top-1)).value;
return new ParseSymbol(122, list);
}
case 125 : {
  ParameterMarker expr1 = (ParameterMarker)((ParseSymbol)stack.elementAt(top-0)).value;
	ObjectList l=new ObjectList(10);
	l.add(expr1);
return new ParseSymbol(121, l);
}
case 126 : {
  ObjectList list = (ObjectList)((ParseSymbol)stack.elementAt(top-2)).value;
  ParameterMarker expr1 = (ParameterMarker)((ParseSymbol)stack.elementAt(top-0)).value;
list.add(expr1);
return new ParseSymbol(121, list);
}
case 127 : {
  Boolean UNIQUE = (Boolean)((ParseSymbol)stack.elementAt(top-1)).value;
  TableName constraintName = (TableName)((ParseSymbol)stack.elementAt(top-0)).value;
// The Boolean flag one below top and the TableName at top go straight to DropTableStatement.
DropTableStatement constraint=new DropTableStatement(UNIQUE, constraintName);
return new ParseSymbol(5, constraint);
}
case 128 : {
  ParseSymbol ciOP = (ParseSymbol)stack.elementAt(top-3);
  Boolean UNIQUE = (Boolean)((ParseSymbol)stack.elementAt(top-2)).value;
  TableName constraintName = (TableName)((ParseSymbol)stack.elementAt(top-1)).value;
  Object orMomeNm = ((ParseSymbol)stack.elementAt(top-0)).value;
// Rule 128 creates a table from the value at top, with no column or constraint lists. Rule 129
// unpacks the two-slot array from the definition rules into columns and constraints, and rule 130
// passes both. The keyword symbol at the start of each rule is handed over whole.
CreateTableStatement r=new CreateTableStatement(ciOP, UNIQUE, constraintName, null,null, orMomeNm);
return new ParseSymbol(4, r);
}
case 129 : {
  ParseSymbol ciOP = (ParseSymbol)stack.elementAt(top-5);
  Boolean UNIQUE = (Boolean)((ParseSymbol)stack.elementAt(top-4)).value;
  TableName constraintName = (TableName)((ParseSymbol)stack.elementAt(top-3)).value;
  ObjectList[] pk_fkOpt = (ObjectList[])((ParseSymbol)stack.elementAt(top-1)).value;
CreateTableStatement r=new CreateTableStatement(ciOP, UNIQUE, constraintName, pk_fkOpt[0], pk_fkOpt[1], null);
return new ParseSymbol(4, r);
}
case 130 : {
  ParseSymbol ciOP = (ParseSymbol)stack.elementAt(top-6);
  Boolean UNIQUE = (Boolean)((ParseSymbol)stack.elementAt(top-5)).value;
  TableName constraintName = (TableName)((ParseSymbol)stack.elementAt(top-4)).value;
  ObjectList[] pk_fkOpt = (ObjectList[])((ParseSymbol)stack.elementAt(top-2)).value;
  Object orMomeNm = ((ParseSymbol)stack.elementAt(top-0)).value;
CreateTableStatement r=new CreateTableStatement(ciOP, UNIQUE, constraintName, pk_fkOpt[0], pk_fkOpt[1], orMomeNm);
return new ParseSymbol(4, r);
}
case 131 : {
  DottedName colName = (DottedName)((ParseSymbol)stack.elementAt(top-1)).value;
  ColumnType colType = (ColumnType)((ParseSymbol)stack.elementAt(top-0)).value;
// A ColumnType that still carries type code -80298029 is refused. The message says more definition
// is needed when lookupType knows the name, and that the type is incorrect when it does not.
if(colType.getType()==-80298029)throw SqlExceptions.create("Syntax Error: type "+colType.getTypeName() + (ColumnType.lookupType(colType.getTypeName())!=null ? " need more definition information" : " is incorrect") , 270336);
// Slot 0 holds the column types and slot 1 the table constraints. Slot 1 starts null.
ObjectList[] list=new ObjectList[]{new ObjectList(10), null};
colType.setName(colName.getName());
list[0].add(colType);
return new ParseSymbol(84, list);
}
case 132 : {
  ObjectList[] list = (ObjectList[])((ParseSymbol)stack.elementAt(top-3)).value;
  DottedName colName = (DottedName)((ParseSymbol)stack.elementAt(top-1)).value;
  ColumnType colType = (ColumnType)((ParseSymbol)stack.elementAt(top-0)).value;
if(colType.getType()==-80298029)throw SqlExceptions.create("Syntax Error: type "+colType.getTypeName() + (ColumnType.lookupType(colType.getTypeName())!=null ? " need more definition information" : " is incorrect") , 270336);
colType.setName(colName.getName());
list[0].add(colType);
return new ParseSymbol(84, list);
}
case 133 : {
  ObjectList[] list = (ObjectList[])((ParseSymbol)stack.elementAt(top-2)).value;
  TableConstraint ciOP = (TableConstraint)((ParseSymbol)stack.elementAt(top-0)).value;
// The constraint list is created only when the first table constraint arrives, so list[1] stays
// null for a table with no table-level constraints.
if(list[1]==null) list[1]=new ObjectList();
list[1].add(ciOP);
return new ParseSymbol(84, list);
}
case 134 : {
  SelectStatement t = (SelectStatement)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(71, t);
}
case 135 : {
  ParameterMarker sql = (ParameterMarker)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(71, sql);
}
case 136 : {
  // Rules 136 to 152 keep the whole keyword symbol as the value, so later code can still read its
  // code and id, not just its value.
  ParseSymbol a = (ParseSymbol)stack.elementAt(top-0);
return new ParseSymbol(44, a);
}
case 137 : {
  ParseSymbol a = (ParseSymbol)stack.elementAt(top-0);
return new ParseSymbol(44, a);
}
case 138 : {
  ParseSymbol a = (ParseSymbol)stack.elementAt(top-0);
return new ParseSymbol(44, a);
}
case 139 : {
  ParseSymbol a = (ParseSymbol)stack.elementAt(top-0);
return new ParseSymbol(44, a);
}
case 140 : {
  ParseSymbol a = (ParseSymbol)stack.elementAt(top-0);
return new ParseSymbol(44, a);
}
case 141 : {
  ParseSymbol a = (ParseSymbol)stack.elementAt(top-0);
return new ParseSymbol(44, a);
}
case 142 : {
  ParseSymbol a = (ParseSymbol)stack.elementAt(top-0);
return new ParseSymbol(44, a);
}
case 143 : {
  ParseSymbol a = (ParseSymbol)stack.elementAt(top-0);
return new ParseSymbol(44, a);
}
case 144 : {
  ParseSymbol a = (ParseSymbol)stack.elementAt(top-0);
return new ParseSymbol(44, a);
}
case 145 : {
  ParseSymbol a = (ParseSymbol)stack.elementAt(top-0);
return new ParseSymbol(44, a);
}
case 146 : {
  ParseSymbol a = (ParseSymbol)stack.elementAt(top-0);
return new ParseSymbol(44, a);
}
case 147 : {
  ParseSymbol a = (ParseSymbol)stack.elementAt(top-0);
return new ParseSymbol(44, a);
}
case 148 : {
  ParseSymbol a = (ParseSymbol)stack.elementAt(top-0);
return new ParseSymbol(44, a);
}
case 149 : {
  ParseSymbol a = (ParseSymbol)stack.elementAt(top-0);
return new ParseSymbol(44, a);
}
case 150 : {
  ParseSymbol a = (ParseSymbol)stack.elementAt(top-0);
return new ParseSymbol(44, a);
}
case 151 : {
  ParseSymbol a = (ParseSymbol)stack.elementAt(top-0);
return new ParseSymbol(44, a);
}
case 152 : {
  ParseSymbol a = (ParseSymbol)stack.elementAt(top-0);
return new ParseSymbol(44, a);
}
case 153 : {
  String action = (String)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(45, action);
}
case 154 : {
  // Rule 154 unwraps twice: the symbol at top holds another ParseSymbol, and that symbol's value
  // is the action string.
  String action = (String)((ParseSymbol)((ParseSymbol)stack.elementAt(top-0)).value).value;
return new ParseSymbol(45, action);
}
case 155 : {
  String columnName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(46, columnName);
}
case 156 : {
  Object v = ((ParseSymbol)stack.elementAt(top-0)).value;
// Only a Wrapper is accepted as a column name, and the name is taken from its DottedName. Anything
// else, such as a number, throws the syntax error.
if (v instanceof Wrapper ){
	String columnName = ((Wrapper)v).getName().getName();
	return new ParseSymbol(46, columnName);
}else
	throw SqlExceptions.create("Syntax Error: {v 'columnName'} should be used as column name", 270336);
}
case 157 : {
  String t = (String)((ParseSymbol)stack.elementAt(top-0)).value;
		// A dotted name starts from one part, and rule 158 appends each later part in place, so
		// a.b.c is one DottedName built by two appends.
		DottedName c=new DottedName(t);
return new ParseSymbol(47, c);
}
case 158 : {
  DottedName c = (DottedName)((ParseSymbol)stack.elementAt(top-2)).value;
  String columnName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
c.append(columnName);
return new ParseSymbol(47, c);
}
case 159 : {
  String columnName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
	ObjectList l=new ObjectList(10);
	l.add(columnName);
return new ParseSymbol(80, l);
}
case 160 : {
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-2)).value;
  String columnName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
l.add(columnName);
return new ParseSymbol(80, l);
}
case 161 : {
  Object unwrapped_value = ((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(72, unwrapped_value);
}
case 162 : {
	// Rule 162 reads the value just below the alias and rule 163 reads it two below, past one
	// symbol. Both attach the alias through wrapValue.
	Object v=((ParseSymbol)stack.elementAt(top-1)).value;
	String columnName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
	Wrapper wrapper = wrapValue(v, columnName);
return new ParseSymbol(72, wrapper);
}
case 163 : {
	Object v=((ParseSymbol)stack.elementAt(top-2)).value;
	String columnName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
	Wrapper wrapper = wrapValue(v, columnName);
return new ParseSymbol(72, wrapper);
}
case 164 : {
	// Rule 164 gives an empty String[] and rule 165 a one-element String[] holding the name one
	// below top. Being arrays, these items differ by type from the Wrapper items above.
	String[] wrapper = new String[0];
return new ParseSymbol(72, wrapper);
}
case 165 : {
	String columnName = (String)((ParseSymbol)stack.elementAt(top-1)).value;
	String[] wrapper = new String[]{columnName};
return new ParseSymbol(72, wrapper);
}
case 166 : {
  Boolean distinct = (Boolean)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(87, distinct);
}
case 167 : {
  // Rule 167 passes a list, taken from one below top, where rule 166 passes a Boolean. Rule 168
  // supplies FALSE when nothing is written.
  ObjectList t = (ObjectList)((ParseSymbol)stack.elementAt(top-1)).value;
return new ParseSymbol(87, t);
}
case 168 : {
	Boolean wrapper = Boolean.FALSE;
return new ParseSymbol(87, wrapper);
}
case 169 : {
return new ParseSymbol(48, null);
}
case 170 : {
		// Rule 169 yields null and rule 170 TRUE, so a missing keyword reads as null, not FALSE.
		Boolean top1=Boolean.TRUE;
return new ParseSymbol(48, top1);
}
case 171 : {
return new ParseSymbol(88, null);
}
case 172 : {
	Number topN=(Number)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(88, topN);
}
case 173 : {
	Number topN=(Number)((ParseSymbol)stack.elementAt(top-1)).value;
	// The percent form checks only the integer part against 0 to 100, so 150 is refused while 99.9
	// passes as 99. The original number is wrapped in a one-element Object[] so it can be told
	// apart from the plain count of rule 172.
	if(topN.intValue()<0 || topN.intValue()>100)throw SqlExceptions.create("Syntax Error: n of 'top n percent' should between 0~100." , 270336);
	Object[] topPerc = new Object[]{topN};
return new ParseSymbol(88, topPerc);
}
case 174 : {
  Object limitStatment = ((ParseSymbol)stack.elementAt(top-0)).value;
	ObjectList l=new ObjectList(10);
		l.add(limitStatment);
return new ParseSymbol(81, l);
}
case 175 : {
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-2)).value;
  Object limitStatment = ((ParseSymbol)stack.elementAt(top-0)).value;
l.add(limitStatment);
return new ParseSymbol(81, l);
}
case 176 : {
  String dti = (String)((ParseSymbol)stack.elementAt(top-0)).value;
	TableName table2=new TableName(dti);
return new ParseSymbol(74, table2);
}
case 177 : {
  String dti = (String)((ParseSymbol)stack.elementAt(top-0)).value;
	TableName table2=new TableName(dti);
return new ParseSymbol(74, table2);
}
case 178 : {
  // A three-part name reads catalog, owner and table from four, two and zero below top. A catalog
  // of "_CURRENT_", in any letter case, is replaced by null before the TableName is built.
  String dti = (String)((ParseSymbol)stack.elementAt(top-4)).value;
  String owner = (String)((ParseSymbol)stack.elementAt(top-2)).value;
  String ti  = (String)((ParseSymbol)stack.elementAt(top-0)).value;
	if(dti.equalsIgnoreCase("_CURRENT_"))
		dti = null;
	TableName table2=new TableName(dti, owner, ti, null);
return new ParseSymbol(74, table2);
}
case 179 : {
  String owner = (String)((ParseSymbol)stack.elementAt(top-2)).value;
  String ti  = (String)((ParseSymbol)stack.elementAt(top-0)).value;
	// In the two-part form the owner gets the same "_CURRENT_" replacement, and the catalog is
	// null.
	if(owner.equalsIgnoreCase("_CURRENT_"))
		owner = null;
	TableName table2=new TableName(null, owner, ti, null);
return new ParseSymbol(74, table2);
}
case 180 : {
  TableName table2 = (TableName)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(76, table2);
}
case 181 : {
		// The index points at the last entry in the WITH name list at the current depth, so a list
		// must already exist at withDepth. Example: with three names collected there, the index is
		// 2.
		RepeatedColumn filedRepeat=new RepeatedColumn(((ObjectList)parseState.withNameStack.get(parseState.withDepth)).size()-1, parseState.getTableContext());
return new ParseSymbol(76, filedRepeat);
}
case 182 : {
  JoinExpression table = (JoinExpression)((ParseSymbol)stack.elementAt(top-1)).value;
// The parenthesized join is marked as enclosed and passed up as the same object.
table.enclosed = true;
return new ParseSymbol(76, table);
}
case 183 : {
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-6)).value;
  String colOrderField = (String)((ParseSymbol)stack.elementAt(top-3)).value;
  ObjectList columns = (ObjectList)((ParseSymbol)stack.elementAt(top-1)).value;
		// The list six below top, the order field three below and the column list one below build
		// the TransformTable, together with the table context and catalog from parseState.
		TransformTable t=new TransformTable(colOrderField, columns, l, parseState.getTableContext(), parseState.getCatalog());
return new ParseSymbol(76, t);
}
case 184 : {
  TableName fname = (TableName)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(75, fname);
}
case 185 : {
  TableName fname = (TableName)((ParseSymbol)stack.elementAt(top-1)).value;
  String as = (String)((ParseSymbol)stack.elementAt(top-0)).value;
// The alias is applied through applyName, which sets it on this TableName in place; rule 186 reads
// the name two below top, past one symbol.
applyName(fname, as);
return new ParseSymbol(75, fname);
}
case 186 : {
  TableName fname = (TableName)((ParseSymbol)stack.elementAt(top-2)).value;
  String as = (String)((ParseSymbol)stack.elementAt(top-0)).value;
applyName(fname, as);
return new ParseSymbol(75, fname);
}
case 187 : {
  Object wd = ((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(77, wd);
}
case 188 : {
  Object table = ((ParseSymbol)stack.elementAt(top-1)).value;
  String as = (String)((ParseSymbol)stack.elementAt(top-0)).value;
// Rules 188 and 189 alias any table value, but applyName ignores values that are neither
// AbstractTable2 nor TableName.
applyName(table, as);
return new ParseSymbol(77, table);
}
case 189 : {
  Object table = ((ParseSymbol)stack.elementAt(top-2)).value;
  String as = (String)((ParseSymbol)stack.elementAt(top-0)).value;
applyName(table, as);
return new ParseSymbol(77, table);
}
case 190 : {
  Object left = ((ParseSymbol)stack.elementAt(top-11)).value;
  String ct = (String)((ParseSymbol)stack.elementAt(top-8)).value;
  Object right1= ((ParseSymbol)stack.elementAt(top-6)).value;
  Object right2 = ((ParseSymbol)stack.elementAt(top-3)).value;
  String as = (String)((ParseSymbol)stack.elementAt(top-0)).value;
// Source, column text, the two pivot operands and the alias are read from eleven, eight, six,
// three and zero below top, and the table context is added from parseState.
PivotTable fn1=new PivotTable(left,ct,right1,right2,as, parseState.getTableContext());
return new ParseSymbol(77, fn1);
}
case 191 : {
  Object left = ((ParseSymbol)stack.elementAt(top-10)).value;
  String ct = (String)((ParseSymbol)stack.elementAt(top-7)).value;
  Object right1= ((ParseSymbol)stack.elementAt(top-5)).value;
  Object right2 = ((ParseSymbol)stack.elementAt(top-2)).value;
  String as = (String)((ParseSymbol)stack.elementAt(top-0)).value;
		// Same as rule 190, with each operand one slot closer to top because the rule has one
		// symbol fewer.
		PivotTable fn1=new PivotTable(left,ct,right1,right2,as, parseState.getTableContext());
return new ParseSymbol(77, fn1);
}
case 192 : {
  Object left = ((ParseSymbol)stack.elementAt(top-12)).value;
  DottedName ct = (DottedName)((ParseSymbol)stack.elementAt(top-9)).value;
  DottedName upperCols= (DottedName)((ParseSymbol)stack.elementAt(top-7)).value;
  ObjectList as = (ObjectList)((ParseSymbol)stack.elementAt(top-4)).value;
  String dti = (String)((ParseSymbol)stack.elementAt(top-0)).value;
// Rule 192 reads the source twelve below top and two dotted names and a list before the alias at
// top. Rule 193 is the same, shifted one slot toward top.
UnpivotTable unpivot=new UnpivotTable(left,ct,upperCols,as,dti, parseState.getTableContext());
return new ParseSymbol(77, unpivot);
}
case 193 : {
  Object left = ((ParseSymbol)stack.elementAt(top-11)).value;
  DottedName ct = (DottedName)((ParseSymbol)stack.elementAt(top-8)).value;
  DottedName uppercolumns= (DottedName)((ParseSymbol)stack.elementAt(top-6)).value;
  ObjectList as = (ObjectList)((ParseSymbol)stack.elementAt(top-3)).value;
  String dti = (String)((ParseSymbol)stack.elementAt(top-0)).value;
	UnpivotTable unpivot=new UnpivotTable(left,ct,uppercolumns,as,dti, parseState.getTableContext());
return new ParseSymbol(77, unpivot);
}
case 194 : {
  Object parent = ((ParseSymbol)stack.elementAt(top-3)).value;
  ParseSymbol view_subquery=((ParseSymbol)stack.elementAt(top-2));
  Object wd = ((ParseSymbol)stack.elementAt(top-1)).value;
  Object table2 = ((ParseSymbol)stack.elementAt(top-0)).value;
			// The operator symbol gives the join kind through its code, and a flag that is true
			// only when its value is the Boolean.TRUE instance. The join condition comes from top.
			// Rule 195 chains onto an existing JoinExpression the same way.
			JoinExpression table=new JoinExpression(parent, wd, view_subquery.code, view_subquery.value==Boolean.TRUE, table2);
return new ParseSymbol(61, table);
}
case 195 : {
  JoinExpression subquery = (JoinExpression)((ParseSymbol)stack.elementAt(top-3)).value;
  ParseSymbol view_subquery=((ParseSymbol)stack.elementAt(top-2));
  Object wd = ((ParseSymbol)stack.elementAt(top-1)).value;
  Object table2 = ((ParseSymbol)stack.elementAt(top-0)).value;
			JoinExpression table=new JoinExpression(subquery, wd, view_subquery.code, view_subquery.value==Boolean.TRUE, table2);
return new ParseSymbol(61, table);
}
case 196 : {
// With no condition the clause is null.
return new ParseSymbol(60, null);
}
case 197 : {
	// The condition is replaced by its resolved form once checkBoolean accepts it, so later stages
	// receive the resolved value.
	Object where = ((ParseSymbol)stack.elementAt(top-0)).value;
	where = checkBoolean(where, parseState.getOptions(), parseState.getCatalog());
return new ParseSymbol(60, where);
}
case 198 : {
  // Rule 198 passes a list from one below top instead of a single condition, and the list is not
  // type checked here.
  ObjectList t = (ObjectList)((ParseSymbol)stack.elementAt(top-1)).value;
return new ParseSymbol(60, t);
}
case 199 : {
  Object conditionexpr = ((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(78, conditionexpr);
}
case 200 : {
  JoinExpression e = (JoinExpression)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(78, e);
}
case 201 : {
  Object expr = ((ParseSymbol)stack.elementAt(top-0)).value;
	ObjectList l=new ObjectList(10);
	l.add(expr);
return new ParseSymbol(83, l);
}
case 202 : {
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-2)).value;
  Object expr = ((ParseSymbol)stack.elementAt(top-0)).value;
	l.add(expr);
return new ParseSymbol(83, l);
}
case 203 : {
  Object expr = ((ParseSymbol)stack.elementAt(top-0)).value;
	ObjectList l=new ObjectList(10);
	l.add(expr);
return new ParseSymbol(93, l);
}
case 204 : {
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-2)).value;
  Object expr = ((ParseSymbol)stack.elementAt(top-0)).value;
	l.add(expr);
return new ParseSymbol(93, l);
}
case 205 : {
  Object wd = ((ParseSymbol)stack.elementAt(top-0)).value;
		// The expression is resolved at parse time with the session options and catalog before it
		// is passed up.
		wd = ExpressionHelper.resolve(wd, parseState.getOptions(), parseState.getCatalog());
return new ParseSymbol(92, wd);
}
case 206 : {
  ColumnType targetType = (ColumnType)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(68, targetType);
}
case 207 : {
  ColumnType t = (ColumnType)((ParseSymbol)stack.elementAt(top-1)).value;
			// Rules 207 to 214 each change the ColumnType in place and return it, so modifiers
			// written one after another all apply to the same object in source order.
			t.setNotNull(true);
return new ParseSymbol(68, t);
}
case 208 : {
  ColumnType t = (ColumnType)((ParseSymbol)stack.elementAt(top-1)).value;
			t.setPrimaryKey(true);
return new ParseSymbol(68, t);
}
case 209 : {
  ColumnType t = (ColumnType)((ParseSymbol)stack.elementAt(top-1)).value;
			t.setUnique(true);
return new ParseSymbol(68, t);
}
case 210 : {
  ColumnType t = (ColumnType)((ParseSymbol)stack.elementAt(top-2)).value;
  Object callbackClass = ((ParseSymbol)stack.elementAt(top-0)).value;
			t.setDefault(callbackClass);
return new ParseSymbol(68, t);
}
case 211 : {
  ColumnType t = (ColumnType)((ParseSymbol)stack.elementAt(top-1)).value;
			// Rule 211 sets auto increment to 1 and rule 212, which reads the type two below top,
			// sets it to 0.
			t.setAutoIncrement(1);
return new ParseSymbol(68, t);
}
case 212 : {
  ColumnType t = (ColumnType)((ParseSymbol)stack.elementAt(top-2)).value;
			t.setAutoIncrement(0);
return new ParseSymbol(68, t);
}
case 213 : {
  ColumnType t = (ColumnType)((ParseSymbol)stack.elementAt(top-1)).value;
			t.setIdentity(true);
return new ParseSymbol(68, t);
}
case 214 : {
  ColumnType t = (ColumnType)((ParseSymbol)stack.elementAt(top-2)).value;
  String fullTypeName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
			t.setReferences(fullTypeName);
return new ParseSymbol(68, t);
}
case 215 : {
  ColumnType targetType = (ColumnType)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(70, targetType);
}
case 216 : {
	ColumnType arrayType = (ColumnType)((ParseSymbol)stack.elementAt(top-2)).value;
	// Rule 216 marks an array type with dimension -1 when no size is given.
	arrayType.setArrayDimension(-1);
return new ParseSymbol(70, arrayType);
}
case 217 : {
  ColumnType arrayType = (ColumnType)((ParseSymbol)stack.elementAt(top-3)).value;
  Number dimension = (Number)((ParseSymbol)stack.elementAt(top-1)).value;
	// A written size must be positive, so [0] or a negative number throws. Example: [3] sets
	// dimension 3.
	if(dimension.intValue()<=0) throw SqlExceptions.create("The dimension of array can not be "+dimension+"." , 270336);
	arrayType.setArrayDimension(dimension.intValue());
return new ParseSymbol(70, arrayType);
}
case 218 : {
  DottedName fulltypeName = (DottedName)((ParseSymbol)stack.elementAt(top-0)).value;
	// Rules 218 to 223 pick a ColumnType factory by the form written: bare name, length, precision
	// and scale, a setting string, or a setting with a length.
	ColumnType node = ColumnType.forName(fulltypeName);
return new ParseSymbol(69, node);
}
case 219 : {
  DottedName fulltypeName = (DottedName)((ParseSymbol)stack.elementAt(top-3)).value;
	Number char_len = (Number)((ParseSymbol)stack.elementAt(top-1)).value;
	ColumnType node = ColumnType.withLength(fulltypeName, char_len.intValue());
return new ParseSymbol(69, node);
}
case 220 : {
  DottedName fulltypeName = (DottedName)((ParseSymbol)stack.elementAt(top-5)).value;
	Number precision0 = (Number)((ParseSymbol)stack.elementAt(top-3)).value;
	Number scale0 = (Number)((ParseSymbol)stack.elementAt(top-1)).value;
	ColumnType node = ColumnType.withPrecision(fulltypeName, precision0.intValue(), scale0.intValue());
return new ParseSymbol(69, node);
}
case 221 : {
  DottedName fulltypeName = (DottedName)((ParseSymbol)stack.elementAt(top-3)).value;
	String setup = (String)((ParseSymbol)stack.elementAt(top-1)).value;
	// Rules 221 and 222 differ only in the last argument to withSetting, false and true.
	ColumnType node = ColumnType.withSetting(fulltypeName, setup, false);
return new ParseSymbol(69, node);
}
case 222 : {
  DottedName fulltypeName = (DottedName)((ParseSymbol)stack.elementAt(top-3)).value;
	String setup = (String)((ParseSymbol)stack.elementAt(top-1)).value;
	ColumnType node = ColumnType.withSetting(fulltypeName, setup, true);
return new ParseSymbol(69, node);
}
case 223 : {
  DottedName fulltypeName = (DottedName)((ParseSymbol)stack.elementAt(top-5)).value;
	String setup = (String)((ParseSymbol)stack.elementAt(top-3)).value;
	Number setup_1 = (Number)((ParseSymbol)stack.elementAt(top-1)).value;
	ColumnType node = ColumnType.withSettingLength(fulltypeName, setup, setup_1.intValue());
return new ParseSymbol(69, node);
}
case 224 : {
return new ParseSymbol(55, null);
}
case 225 : {
		Object havingexpr = ((ParseSymbol)stack.elementAt(top-0)).value;
		// The having condition passes the same type check as WHERE and is stored resolved.
		havingexpr = checkBoolean(havingexpr, parseState.getOptions(), parseState.getCatalog());
return new ParseSymbol(55, havingexpr);
}
case 226 : {
return new ParseSymbol(51, null);
}
case 227 : {
  // Grouping may be a list, a single column name string, or null when absent.
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(51, l);
}
case 228 : {
  String column = (String)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(51, column);
}
case 229 : {
  String colName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
	ObjectList l=new ObjectList(10);
	l.add(colName);
return new ParseSymbol(52, l);
}
case 230 : {
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-2)).value;
  String colName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
l.add(colName);
return new ParseSymbol(52, l);
}
case 231 : {
return new ParseSymbol(49, null);
}
case 232 : {
  ObjectList cols = (ObjectList)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(49, cols);
}
case 233 : {
return new ParseSymbol(57, null);
}
case 234 : {
		// Rule 233 gives null when no direction is written, 234 gives TRUE and 235 gives FALSE.
		Boolean asc=Boolean.TRUE;
return new ParseSymbol(57, asc);
}
case 235 : {
		Boolean asc=Boolean.FALSE;
return new ParseSymbol(57, asc);
}
case 236 : {
return new ParseSymbol(56, null);
}
case 237 : {
	Object limitexpr = ((ParseSymbol)stack.elementAt(top-0)).value;
	// This value is held to the same boolean-type rule as WHERE and HAVING, and its resolved form
	// replaces it.
	limitexpr = checkBoolean(limitexpr, parseState.getOptions(), parseState.getCatalog());
return new ParseSymbol(56, limitexpr);
}
case 238 : {
return new ParseSymbol(53, null);
}
// Rules 239 to 242 build a five-slot array {subquery, flag, isExists, left, right}, where the flag
// is TRUE when the operator symbol's code is nonzero and null otherwise. Rules 239 and 241 set
// isExists TRUE and read left two below top. Rules 240 and 242 set it FALSE and read left three
// below. Rules 241 and 242 have no subquery.
case 239 : {
  Object subquery = ((ParseSymbol)stack.elementAt(top-5)).value;
  ParseSymbol andor=((ParseSymbol)stack.elementAt(top-4));
  Object left = ((ParseSymbol)stack.elementAt(top-2)).value;
  Object right = ((ParseSymbol)stack.elementAt(top-0)).value;
Object[] et=new Object[]{subquery, andor.code!=0?Boolean.TRUE:null, /*isExists:*/Boolean.TRUE, left, right};
return new ParseSymbol(53, et);
}
case 240 : {
  Object subquery = ((ParseSymbol)stack.elementAt(top-5)).value;
  ParseSymbol andor=((ParseSymbol)stack.elementAt(top-4));
  Object left = ((ParseSymbol)stack.elementAt(top-3)).value;
  Object right = ((ParseSymbol)stack.elementAt(top-0)).value;
Object[] et=new Object[]{subquery, andor.code!=0?Boolean.TRUE:null, /*isExists:*/Boolean.FALSE, left, right};
return new ParseSymbol(53, et);
}
case 241 : {
  ParseSymbol andor=((ParseSymbol)stack.elementAt(top-4));
  Object left = ((ParseSymbol)stack.elementAt(top-2)).value;
  Object right = ((ParseSymbol)stack.elementAt(top-0)).value;
Object[] et=new Object[]{null, andor.code!=0?Boolean.TRUE:null, /*isExists:*/Boolean.TRUE, left, right};
return new ParseSymbol(53, et);
}
case 242 : {
  ParseSymbol andor=((ParseSymbol)stack.elementAt(top-4));
  Object left = ((ParseSymbol)stack.elementAt(top-3)).value;
  Object right = ((ParseSymbol)stack.elementAt(top-0)).value;
Object[] et=new Object[]{null, andor.code!=0?Boolean.TRUE:null, /*isExists:*/Boolean.FALSE, left, right};
return new ParseSymbol(53, et);
}
case 243 : {
return new ParseSymbol(50, null);
}
case 244 : {
  ObjectList t = (ObjectList)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(50, t);
}
case 245 : {
return new ParseSymbol(58, null);
}
case 246 : {
  Number str_len = (Number)((ParseSymbol)stack.elementAt(top-0)).value;
		// A lone number fills only the second slot: 10 gives {null, 10}, while 5 and 10 give {5,
		// 10}. Rules 248 and 249 do the same with parameter markers.
		Object[] ti=new Object[]{null, str_len};
return new ParseSymbol(58, ti);
}
case 247 : {
  Number begin = (Number)((ParseSymbol)stack.elementAt(top-2)).value;
  Number str_len = (Number)((ParseSymbol)stack.elementAt(top-0)).value;
		Object[] ti=new Object[]{begin, str_len};
return new ParseSymbol(58, ti);
}
case 248 : {
  ParameterMarker begin = (ParameterMarker)((ParseSymbol)stack.elementAt(top-0)).value;
		Object[] ti=new Object[]{null, begin};
return new ParseSymbol(58, ti);
}
case 249 : {
  ParameterMarker begin = (ParameterMarker)((ParseSymbol)stack.elementAt(top-2)).value;
  ParameterMarker str_len = (ParameterMarker)((ParseSymbol)stack.elementAt(top-0)).value;
		Object[] ti=new Object[]{begin, str_len};
return new ParseSymbol(58, ti);
}
case 250 : {
return new ParseSymbol(59, null);
}
case 251 : {
		// Rule 250 gives null when the clause is absent, and 251 gives TRUE.
		Boolean forUpdate=Boolean.TRUE;
return new ParseSymbol(59, forUpdate);
}
case 252 : {
  Object expr = ((ParseSymbol)stack.elementAt(top-0)).value;
	ObjectList l=new ObjectList(10);
	l.add(expr);
return new ParseSymbol(95, l);
}
case 253 : {
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-2)).value;
  Object expr = ((ParseSymbol)stack.elementAt(top-0)).value;
	l.add(expr);
return new ParseSymbol(95, l);
}
case 254 : {
  Object q = ((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(94, q);
}
case 255 : {
	Object set = ((ParseSymbol)stack.elementAt(top-1)).value;
return new ParseSymbol(94, set);
}
case 256 : {
  // Rule 256 wraps the expression in a one-element Object[], which unpack later opens again. Rule
  // 255 passes its value as it is.
  Object expr = ((ParseSymbol)stack.elementAt(top-1)).value;
return new ParseSymbol(94, new Object[]{expr});
}
case 257 : {
  Number valueOrLike = (Number)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(96, valueOrLike);
}
case 258 : {
  String str_4 = (String)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(96, str_4);
}
case 259 : {
  DottedName nestedColumnName = (DottedName)((ParseSymbol)stack.elementAt(top-0)).value;
		// A dotted column reference becomes a Wrapper, so later steps can tell column names apart
		// from literal numbers and strings.
		Wrapper wrapper = new Wrapper(nestedColumnName);
return new ParseSymbol(96, wrapper);
}
case 260 : {
  Object valueOrLike = ((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(96, valueOrLike);
}
case 261 : {
// Rule 261 yields a literal null value.
return new ParseSymbol(96, null);
}
case 262 : {
  Object v = ((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(96, v);
}
case 263 : {
  ParameterMarker expr1 = (ParameterMarker)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(96, expr1);
}
case 264 : {
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-1)).value;
// A parenthesized list of one item becomes that item. Two or more items become an Object[] row,
// e.g. (1,2) gives {1,2}, which unpack keeps and IN refuses on its left side.
Object w = l.size()==1 ? l.get(0) : l.toArray();
return new ParseSymbol(96, w);
}
case 265 : {
  ObjectList ci = (ObjectList)((ParseSymbol)stack.elementAt(top-0)).value;
		// The list is turned into an array and stored as TypedValue -2.
		TypedValue tv=new TypedValue(-2,ci.toArray());
return new ParseSymbol(96, tv);
}
case 266 : {
  Object value1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  Object value2 = ((ParseSymbol)stack.elementAt(top-0)).value;
// Rules 266 to 279, except 273, combine both operands while parsing through execute with fixed
// operator codes. Rules 275 to 277 take the code from the operator symbol instead.
value1 = execute(1051, value1, value2);
return new ParseSymbol(96, value1);
}
case 267 : {
  Object value1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  Object value2 = ((ParseSymbol)stack.elementAt(top-0)).value;
value1 = execute(1061, value1, value2);
return new ParseSymbol(96, value1);
}
case 268 : {
  Object value1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  Object value2 = ((ParseSymbol)stack.elementAt(top-0)).value;
value1 = execute(1062, value1, value2);
return new ParseSymbol(96, value1);
}
case 269 : {
  Object value1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  Object value2 = ((ParseSymbol)stack.elementAt(top-0)).value;
value1 = execute(1052, value1, value2);
return new ParseSymbol(96, value1);
}
case 270 : {
  Object value1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  Object value2 = ((ParseSymbol)stack.elementAt(top-0)).value;
value1 = execute(1053, value1, value2);
return new ParseSymbol(96, value1);
}
case 271 : {
  Object value1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  Object value2 = ((ParseSymbol)stack.elementAt(top-0)).value;
value1 = execute(1054, value1, value2);
return new ParseSymbol(96, value1);
}
case 272 : {
  Object value1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  Object value2 = ((ParseSymbol)stack.elementAt(top-0)).value;
value1 = execute(1055, value1, value2);
return new ParseSymbol(96, value1);
}
case 273 : {
  Object value1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  Object value2 = ((ParseSymbol)stack.elementAt(top-0)).value;
		// Rule 273 keeps both operands in TypedValue 17 without going through execute.
		TypedValue tv=new TypedValue(17, new Object[]{value1, value2});
return new ParseSymbol(96, tv);
}
case 274 : {
	Object v1=((ParseSymbol)stack.elementAt(top-2)).value;
	Object v2=((ParseSymbol)stack.elementAt(top-0)).value;
	v1 = execute(1036, v1, v2);
return new ParseSymbol(96, v1);
}
case 275 : {
  Object v1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  ParseSymbol compare=((ParseSymbol)stack.elementAt(top-1));
  Object v2 = ((ParseSymbol)stack.elementAt(top-0)).value;
v1 = execute(compare.code, v1, v2);
return new ParseSymbol(96, v1);
}
case 276 : {
  Object v1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  ParseSymbol compare=((ParseSymbol)stack.elementAt(top-1));
  Object v2 = ((ParseSymbol)stack.elementAt(top-0)).value;
v1 = execute(compare.code, v1, v2);
return new ParseSymbol(96, v1);
}
case 277 : {
  Object v1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  ParseSymbol compare=((ParseSymbol)stack.elementAt(top-1));
  Object v2 = ((ParseSymbol)stack.elementAt(top-0)).value;
v1 = execute(compare.code, v1, v2);
return new ParseSymbol(96, v1);
}
case 278 : {
  Object v1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  Object v2 = ((ParseSymbol)stack.elementAt(top-0)).value;
v1 = execute(1042, v1, v2);
return new ParseSymbol(96, v1);
}
case 279 : {
  Object v1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  Object v2 = ((ParseSymbol)stack.elementAt(top-0)).value;
v1 = execute(1043, v1, v2);
return new ParseSymbol(96, v1);
}
case 280 : {
  Object v = ((ParseSymbol)stack.elementAt(top-0)).value;
// Rules 280, 281 and 283 apply unary codes 1041, 1026 and 1058, and rule 282 passes the value
// unchanged.
v = ExpressionHelper.applyUnary(1041, v);
return new ParseSymbol(96, v);
}
case 281 : {
  Object v = ((ParseSymbol)stack.elementAt(top-0)).value;
v = ExpressionHelper.applyUnary(1026, v);
return new ParseSymbol(96, v);
}
case 282 : {
  Object v = ((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(96, v);
}
case 283 : {
  Object v = ((ParseSymbol)stack.elementAt(top-0)).value;
v = ExpressionHelper.applyUnary(1058, v);
return new ParseSymbol(96, v);
}
case 284 : {
  Object v1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  Boolean isNot=(Boolean)((ParseSymbol)stack.elementAt(top-1)).value;
// A null marker in the middle selects code 1077, and any Boolean there selects 1076.
v1 = ExpressionHelper.applyUnary(isNot==null ? 1077 : 1076, v1);
return new ParseSymbol(96, v1);
}
case 285 : {
  Object leftExpr = ((ParseSymbol)stack.elementAt(top-2)).value;
  Boolean isIn = (Boolean)((ParseSymbol)stack.elementAt(top-1)).value;
  Object right = ((ParseSymbol)stack.elementAt(top-0)).value;
// A left side that is still an array after unpack, such as (a,b), is refused. A right side that
// unpacks to a SubQuery is marked with predicate type 1081 before createIn builds the node.
Object left =unpack(leftExpr);
if(left instanceof Object[])throw SqlExceptions.create("Syntax Error on IN expression." , 270336);
Object rightValue = unpack(right);
	if(rightValue instanceof SubQuery) ((SubQuery)rightValue).predicateType = 1081;
SqlExpression in=SqlExpression.createIn(left, isIn, rightValue);
return new ParseSymbol(96, in);
}
case 286 : {
	Object leftExpr = ((ParseSymbol)stack.elementAt(top-3)).value;
	Boolean isIn = (Boolean)((ParseSymbol)stack.elementAt(top-2)).value;
	// Rule 286 builds no IN node. After the same row check, it reduces to the constant FALSE when
	// the marker two below top is null, and TRUE otherwise.
	if(unpack(leftExpr) instanceof Object[])throw SqlExceptions.create("Syntax Error on IN expression." , 270336);
	Boolean yes = (isIn==null ? Boolean.FALSE : Boolean.TRUE);
return new ParseSymbol(96, yes);
}
case 287 : {
  Object left = ((ParseSymbol)stack.elementAt(top-3)).value;
  ParseSymbol likeIlike=((ParseSymbol)stack.elementAt(top-2));
  Object right = ((ParseSymbol)stack.elementAt(top-1)).value;
  Character escapeChar = (Character)((ParseSymbol)stack.elementAt(top-0)).value;
// The operator symbol supplies both the operator code and, as its value, a Boolean for createLike.
// The escape character comes from rules 321 and 322.
SqlExpression like=SqlExpression.createLike(likeIlike.code, left, right, escapeChar, (Boolean)likeIlike.value);
return new ParseSymbol(96, like);
}
case 288 : {
  Object v = ((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(96, v);
}
case 289 : {
	Boolean not=(Boolean)((ParseSymbol)stack.elementAt(top-7)).value;
	// Rule 289 reads its Boolean seven below top and passes TRUE as the last argument. Rule 290
	// reads its Boolean three below top and passes null.
	Object between = SqlExpression.createBetween(((ParseSymbol)stack.elementAt(top-5)).value, not, ((ParseSymbol)stack.elementAt(top-3)).value, ((ParseSymbol)stack.elementAt(top-1)).value, Boolean.TRUE);
return new ParseSymbol(96, between);
}
case 290 : {
	Object between = SqlExpression.createBetween(((ParseSymbol)stack.elementAt(top-4)).value, (Boolean)((ParseSymbol)stack.elementAt(top-3)).value, ((ParseSymbol)stack.elementAt(top-2)).value, ((ParseSymbol)stack.elementAt(top-0)).value, null);
return new ParseSymbol(96, between);
}
case 291 : {
  SubQuery subquery = (SubQuery)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(96, subquery);
}
case 292 : {
  Boolean allReverse = (Boolean)((ParseSymbol)stack.elementAt(top-1)).value;
  SubQuery subquery = (SubQuery)((ParseSymbol)stack.elementAt(top-0)).value;
	// Rules 292 to 294 tag the SubQuery with predicate types 1082, 1083 and 1084. Only rule 292
	// also wraps it in an SqlExpression together with the Boolean one below top.
	subquery.predicateType = 1082;
SqlExpression exists=new SqlExpression(1082, allReverse,subquery);
return new ParseSymbol(96, exists);
}
case 293 : {
  SubQuery subquery = (SubQuery)((ParseSymbol)stack.elementAt(top-0)).value;
subquery.predicateType = 1083;
return new ParseSymbol(96, subquery);
}
case 294 : {
  SubQuery subquery = (SubQuery)((ParseSymbol)stack.elementAt(top-0)).value;
subquery.predicateType = 1084;
return new ParseSymbol(96, subquery);
}
case 295 : {
  Object table = ((ParseSymbol)stack.elementAt(top-3)).value;
  Object column = ((ParseSymbol)stack.elementAt(top-1)).value;
Object[] right;
if(table instanceof SqlExpression && ((SqlExpression)table).operator==1201){ // extends the index chain of A[1][2][3]
	SqlExpression chained = (SqlExpression)table;
	// The index comes from one below top, past the closing bracket. Example: t[1] followed by [2]
	// extends {1} to {1,2} under the same target.
	table = chained.left; right=ArrayUtil.append((Object[])chained.right, column);
} else{
	right=new Object[]{column};
}
SqlExpression access = new SqlExpression(1201, table, right);
return new ParseSymbol(96, access);
}
case 296 : {
		// The function name is two below top, and the function takes no arguments.
		Object t = ExpressionHelper.createNoArgFunction((String)((ParseSymbol)stack.elementAt(top-2)).value);
return new ParseSymbol(104, t);
}
case 297 : {
			// Rule 297 passes null as the second argument and rule 298 passes TRUE. Both pass the
			// argument lists and the window string read near top.
			Object t = ExpressionHelper.createFunctionCall((String)((ParseSymbol)stack.elementAt(top-5)).value, null, (ObjectList)((ParseSymbol)stack.elementAt(top-3)).value, (ObjectList)((ParseSymbol)stack.elementAt(top-2)).value, (String)((ParseSymbol)stack.elementAt(top-1)).value);
return new ParseSymbol(104, t);
}
case 298 : {
  String function = (String)((ParseSymbol)stack.elementAt(top-6)).value;
  ObjectList castExpr_itemList = (ObjectList)((ParseSymbol)stack.elementAt(top-3)).value;
  ObjectList funcArgs = (ObjectList)((ParseSymbol)stack.elementAt(top-2)).value;
  String window = (String)((ParseSymbol)stack.elementAt(top-1)).value;
			Object t = ExpressionHelper.createFunctionCall(function, Boolean.TRUE, castExpr_itemList, funcArgs, window);
return new ParseSymbol(104, t);
}
case 299 : {
  String quantifier = (String)((ParseSymbol)stack.elementAt(top-3)).value;
    // Only COUNT may take * as its argument, and the aggregate gets a one-slot array holding null
    // in place of a column.
    if(!quantifier.equalsIgnoreCase("COUNT"))throw SqlExceptions.create("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter." , 270336);
		Object t = ExpressionHelper.createAggregate(quantifier, new Object[1]);
return new ParseSymbol(104, t);
}
case 300 : {
		// Rules 300 to 302 hand the name and operands read from fixed offsets to the matching
		// TypedValue factories.
		TypedValue t= TypedValue.createWithOption((String)((ParseSymbol)stack.elementAt(top-6)).value, ((ParseSymbol)stack.elementAt(top-4)).value, ((ParseSymbol)stack.elementAt(top-2)).value, (String)((ParseSymbol)stack.elementAt(top-1)).value);
return new ParseSymbol(104, t);
}
case 301 : {
		TypedValue t=TypedValue.createWithArgument((String)((ParseSymbol)stack.elementAt(top-7)).value, ((ParseSymbol)stack.elementAt(top-5)).value, ((ParseSymbol)stack.elementAt(top-3)).value, ((ParseSymbol)stack.elementAt(top-1)).value);
return new ParseSymbol(104, t);
}
case 302 : {
		TypedValue t=TypedValue.createFunction((String)((ParseSymbol)stack.elementAt(top-5)).value, ((ParseSymbol)stack.elementAt(top-3)).value, ((ParseSymbol)stack.elementAt(top-1)).value);
return new ParseSymbol(104, t);
}
case 303 : {
		// A cast without precision and scale passes 0 for both. Rule 304 passes its precision with
		// scale 0, and rule 305 passes both numbers as ints.
		TypedValue t=TypedValue.createCast(((ParseSymbol)stack.elementAt(top-3)).value, (String)((ParseSymbol)stack.elementAt(top-1)).value, 0, 0);
return new ParseSymbol(104, t);
}
case 304 : {
		TypedValue t=TypedValue.createCast(((ParseSymbol)stack.elementAt(top-6)).value, (String)((ParseSymbol)stack.elementAt(top-4)).value, ((Number)((ParseSymbol)stack.elementAt(top-2)).value).intValue(), 0);
return new ParseSymbol(104, t);
}
case 305 : {
  Object funcName = ((ParseSymbol)stack.elementAt(top-8)).value;
  String fromFeild = (String)((ParseSymbol)stack.elementAt(top-6)).value;
  Number x = (Number)((ParseSymbol)stack.elementAt(top-4)).value;
  Number y = (Number)((ParseSymbol)stack.elementAt(top-2)).value;
		TypedValue t=TypedValue.createCast(funcName,fromFeild,x.intValue(),y.intValue());
return new ParseSymbol(104, t);
}
case 306 : {
  Object fromFeild = ((ParseSymbol)stack.elementAt(top-1)).value;
		// The operand one below top is stored alone in TypedValue 103.
		TypedValue t=new TypedValue(103, new Object[]{fromFeild});
return new ParseSymbol(104, t);
}
case 307 : {
  String target_1 = (String)((ParseSymbol)stack.elementAt(top-3)).value;
		// Rule 307 trims the given characters from both sides, rule 308 trims a single space in
		// the given mode, and rule 309 takes both the mode and the characters.
		TypedValue t=TypedValue.createTrim(((ParseSymbol)stack.elementAt(top-1)).value, target_1, "BOTH");
return new ParseSymbol(104, t);
}
case 308 : {
  String mode = (String)((ParseSymbol)stack.elementAt(top-3)).value;
		TypedValue t=TypedValue.createTrim(((ParseSymbol)stack.elementAt(top-1)).value, " ", mode);
return new ParseSymbol(104, t);
}
case 309 : {
  String mode = (String)((ParseSymbol)stack.elementAt(top-4)).value;
  String t1 = (String)((ParseSymbol)stack.elementAt(top-3)).value;
		TypedValue t=TypedValue.createTrim(((ParseSymbol)stack.elementAt(top-1)).value, t1, mode);
return new ParseSymbol(104, t);
}
case 310 : {
return new ParseSymbol(106, null);
}
case 311 : {
	// Rule 310 gives null when no window string is written, and 311 gives the string at top.
	String value=(String)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(106, value);
}
case 312 : {
	Object dataValue=((ParseSymbol)stack.elementAt(top-0)).value;
	ObjectList l=new ObjectList(10);
	// Rules 312 to 315 build two lists of values by the usual start and append pattern.
	l.add(dataValue);
return new ParseSymbol(118, l);
}
case 313 : {
	ObjectList l=(ObjectList)((ParseSymbol)stack.elementAt(top-2)).value;
	Object dataValue=((ParseSymbol)stack.elementAt(top-0)).value;
	l.add(dataValue);
return new ParseSymbol(118, l);
}
case 314 : {
	Object traceForm=((ParseSymbol)stack.elementAt(top-0)).value;
	ObjectList l=new ObjectList(10);
	l.add(traceForm);
return new ParseSymbol(119, l);
}
case 315 : {
	ObjectList l=(ObjectList)((ParseSymbol)stack.elementAt(top-2)).value;
	Object traceForm=((ParseSymbol)stack.elementAt(top-0)).value;
	l.add(traceForm);
return new ParseSymbol(119, l);
}
case 316 : {
	Object arrayValue=((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(123, arrayValue);
}
case 317 : {
	Object arrayValue=((ParseSymbol)stack.elementAt(top-1)).value;
	String attributeName=(String)((ParseSymbol)stack.elementAt(top-0)).value;
	// Member access from rule 317 takes the attribute name right after the value, while rule 318
	// reads the value two below top.
	Object t = TypedValue.createMemberAccess(arrayValue,attributeName);
return new ParseSymbol(123, t);
}
case 318 : {
	Object table=((ParseSymbol)stack.elementAt(top-2)).value;
	String attributeName=(String)((ParseSymbol)stack.elementAt(top-0)).value;
	Object t = TypedValue.createMemberAccess(table,attributeName);
return new ParseSymbol(123, t);
}
case 319 : {
  Number integerValue = (Number)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(91, integerValue);
}
case 320 : {
  Number float_val = (Number)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(91, float_val);
}
case 321 : {
	// When no escape is written, backslash is used.
	Character escape=new Character('\\');
return new ParseSymbol(102, escape);
}
case 322 : {
  Object escape = ((ParseSymbol)stack.elementAt(top-0)).value;
	// Only a Character is accepted as escape, so a value of any other type throws the syntax
	// error.
	if(escape instanceof Character){
		Character ch = (Character)escape;
return new ParseSymbol(102, ch);
	}else throw SqlExceptions.create("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE/ILIKE clause" , 270336);
}
case 323 : {
  String dti = (String)((ParseSymbol)stack.elementAt(top-2)).value;
  Object columnName= ((ParseSymbol)stack.elementAt(top-1)).value;
	// The name two below top and the value one below go to createNamed.
	Object t=TypedValue.createNamed(dti, columnName);
return new ParseSymbol(98, t);
}
case 324 : {
  Object unwrapped_column = ((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(100, unwrapped_column);
}
case 325 : {
  ParameterMarker Aggregate_expr = (ParameterMarker)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(100, Aggregate_expr);
}
case 326 : {
	String aggregateFuncName=(String)((ParseSymbol)stack.elementAt(top-3)).value;
	String view_name=(String)((ParseSymbol)stack.elementAt(top-1)).value;
	// Rules 326 and 327 build an aggregate whose single argument is a name or a parameter marker.
	// Rule 328 passes the inner expression from one below top.
	Object expr = ExpressionHelper.createAggregate(aggregateFuncName, new Object[]{view_name});
return new ParseSymbol(100, expr);
}
case 327 : {
	String aggregateFuncName = (String)((ParseSymbol)stack.elementAt(top-3)).value;
	ParameterMarker marker = (ParameterMarker)((ParseSymbol)stack.elementAt(top-1)).value;
	Object expr = ExpressionHelper.createAggregate(aggregateFuncName, new Object[]{marker});
return new ParseSymbol(100, expr);
}
case 328 : {
	Object expr=((ParseSymbol)stack.elementAt(top-1)).value;
return new ParseSymbol(100, expr);
}
case 329 : {
  String columnName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(101, columnName);
}
case 330 : {
// Rule 330 combines the value two below top with the string at top through execute using code
// 1061.
Object expr = execute(1061, ((ParseSymbol)stack.elementAt(top-2)).value, (String)((ParseSymbol)stack.elementAt(top-0)).value);
return new ParseSymbol(101, expr);
}
case 331 : {
	ObjectList l=new ObjectList(10);
	// Rule 331 starts the list with a null element. Rule 333 appends two values per reduction, so
	// after the first element the list grows in pairs.
	l.add(null);
return new ParseSymbol(125, l);
}
case 332 : {
  Object ci = ((ParseSymbol)stack.elementAt(top-0)).value;
	ObjectList l=new ObjectList(10);
	l.add(ci);
return new ParseSymbol(125, l);
}
case 333 : {
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-4)).value;
  Object elseValue = ((ParseSymbol)stack.elementAt(top-2)).value;
  Object elseValue2 = ((ParseSymbol)stack.elementAt(top-0)).value;
l.add(elseValue);
l.add(elseValue2);
return new ParseSymbol(125, l);
}
case 334 : {
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-1)).value;
return new ParseSymbol(124, l);
}
case 335 : {
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-3)).value;
  Object elseValue = ((ParseSymbol)stack.elementAt(top-1)).value;
// Rule 335 appends one more value from one below top to the list three below.
l.add(elseValue);
return new ParseSymbol(124, l);
}
case 336 : {
  Boolean unique = (Boolean)((ParseSymbol)stack.elementAt(top-4)).value;
  ObjectList columnList = (ObjectList)((ParseSymbol)stack.elementAt(top-3)).value;
  String indexName = (String)((ParseSymbol)stack.elementAt(top-2)).value;
  TableName table_1 = (TableName)((ParseSymbol)stack.elementAt(top-0)).value;
// The values are read in written order but passed to AddIndexStatement as flag, table, index name
// and column list.
AddIndexStatement node = new AddIndexStatement(unique, table_1, indexName, columnList);
return new ParseSymbol(21, node);
}
case 337 : {
return new ParseSymbol(108, null);
}
case 338 : {
  ObjectList colList = (ObjectList)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(108, colList);
}
case 339 : {
  String colName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
	ObjectList l=new ObjectList(10);
	l.add(colName);
return new ParseSymbol(107, l);
}
case 340 : {
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-2)).value;
  String colName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
l.add(colName);
return new ParseSymbol(107, l);
}
case 341 : {
  String colName = (String)((ParseSymbol)stack.elementAt(top-3)).value;
  Number stringLen = (Number)((ParseSymbol)stack.elementAt(top-1)).value;
	ObjectList l=new ObjectList(10);
	// A column with a prefix length is stored as the pair {name, length}, so the list mixes plain
	// strings and pairs. Rule 352 tells them apart by type.
	l.add(new Object[]{colName, stringLen});
return new ParseSymbol(107, l);
}
case 342 : {
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-5)).value;
  String colName = (String)((ParseSymbol)stack.elementAt(top-3)).value;
  Number stringLen = (Number)((ParseSymbol)stack.elementAt(top-1)).value;
l.add(new Object[]{colName, stringLen});
return new ParseSymbol(107, l);
}
case 343 : {
  ObjectList colName = (ObjectList)((ParseSymbol)stack.elementAt(top-2)).value;
  TableName indexName = (TableName)((ParseSymbol)stack.elementAt(top-0)).value;
// The column list two below top and the index name at top build the DeleteIndexStatement.
DeleteIndexStatement n = new DeleteIndexStatement(indexName, colName);
return new ParseSymbol(22, n);
}
case 344 : {
return new ParseSymbol(109, null);
}
case 345 : {
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(109, l);
}
case 346 : {
  String t = (String)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(73, t);
}
case 347 : {
  String dti = (String)((ParseSymbol)stack.elementAt(top-2)).value;
  String t = (String)((ParseSymbol)stack.elementAt(top-0)).value;
// Two names are joined with a single dot, e.g. s and t give "s.t".
String joined = dti+"."+t;
return new ParseSymbol(73, joined);
}
case 348 : {
  String ci = (String)((ParseSymbol)stack.elementAt(top-0)).value;
	ObjectList l=new ObjectList(10);
	l.add(ci);
return new ParseSymbol(82, l);
}
case 349 : {
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-2)).value;
  String ci = (String)((ParseSymbol)stack.elementAt(top-0)).value;
l.add(ci);
return new ParseSymbol(82, l);
}
case 350 : {
return new ParseSymbol(113, null);
}
case 351 : {
  String toTableName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(113, toTableName);
}
case 352 : {
  ParseSymbol down_tree_name=((ParseSymbol)stack.elementAt(top-8));
  Boolean get_select=(Boolean)((ParseSymbol)stack.elementAt(top-7)).value;
  ObjectList names = (ObjectList)((ParseSymbol)stack.elementAt(top-6)).value;
  String indexName = (String)((ParseSymbol)stack.elementAt(top-5)).value;
  TableName table_1 = (TableName)((ParseSymbol)stack.elementAt(top-3)).value;
  ObjectList colList = (ObjectList)((ParseSymbol)stack.elementAt(top-1)).value;
	// Index names and index expressions must pair one to one. Extra names always throw, reporting
	// how many expressions are missing.
	if(names.size()!=colList.size()){
		if(names.size()>colList.size()) throw SqlExceptions.create("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "+(names.size()-colList.size())+" index expression." , 270336);
		if(names.size()<colList.size()){
			boolean throwEX=true;
			// one index name for several plain columns: merge them into a single index part
			if(names.size()==1){
				// With one name and several expressions, they are merged into one IndexPart when
				// every part is a plain Wrapper column without a condition and all share the first
				// part's flags. Example: name idx over a, b DESC, c gives one part with
				// expressions [a,b,c] and descending [false,true,false].
				IndexPart l0=new IndexPart();
				Wrapper[] vl=new Wrapper[colList.size()];
				boolean[] desc=new boolean[vl.length];
				int i=0;
				Object v=null;
				for(;i<vl.length;i++){
					IndexPart part = (IndexPart)colList.get(i);
					// The scan stops at the first part with a condition, a non-Wrapper expression
					// or different flags, which leaves i below the list size and leads to the
					// error below.
					if(part.getCondition()!=null || !(part.getExpression() instanceof Wrapper))break;
					if(i==0){
						part = (IndexPart)colList.get(i);
						l0.copyFrom(part);
					} else if(l0.getFlags() != part.getFlags()) break;
					vl[i]=(Wrapper)part.getExpression();
					desc[i]=part.descending[0];
				}
				// Only a full scan replaces the list with the single merged part and rebuilds its
				// text from the joined names.
				if(i==colList.size()) {
					colList.clear();
					colList.add(l0);
					l0.setExpression(vl);l0.descending=desc;l0.expressionText=ExpressionHelper.joinNames(vl);
					throwEX = false;
				}
			}
			// The count in this message is the number of expressions minus the number of names.
			if(throwEX)throw SqlExceptions.create("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "+(colList.size()-names.size())+" indexName." , 270336);
		}
	}
	for(int i=0;i<colList.size();i++){
		Object name = names.get(i);
		IndexPart part = (IndexPart)colList.get(i);
		// A name given as {name, length} sets the prefix length from its second slot. A plain name
		// resets the prefix length to 0.
		if(name instanceof Object[]){
			part.setName(((Object[])name)[0]);
			part.prefixLength = ((Number)((Object[])name)[1]).intValue();
		} else{
			part.setName(name);
			part.prefixLength = 0;
		}
	}
// The first keyword symbol's code decides the Boolean passed on: code 1 gives TRUE, any other code
// gives null.
CreateIndexStatement ci=new CreateIndexStatement(get_select, table_1, indexName, down_tree_name.code==1 ? Boolean.TRUE : null, colList);
return new ParseSymbol(20, ci);
}
case 353 : {
  IndexPart oneIndexPart = (IndexPart)((ParseSymbol)stack.elementAt(top-0)).value;
	ObjectList l=new ObjectList(10);
	l.add(oneIndexPart);
return new ParseSymbol(110, l);
}
case 354 : {
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-2)).value;
  IndexPart oneIndexPart = (IndexPart)((ParseSymbol)stack.elementAt(top-0)).value;
l.add(oneIndexPart);
return new ParseSymbol(110, l);
}
case 355 : {
  Object indexExpr = ((ParseSymbol)stack.elementAt(top-1)).value;
  IndexPart oneIndexPart = (IndexPart)((ParseSymbol)stack.elementAt(top-0)).value;
// The expression text is taken from toString before the expression is stored, so it records the
// expression as parsed.
oneIndexPart.expressionText=indexExpr.toString();
oneIndexPart.setExpression(indexExpr);
return new ParseSymbol(111, oneIndexPart);
}
case 356 : {
  Boolean LAZY = (Boolean)((ParseSymbol)stack.elementAt(top-3)).value;
  Boolean SPATIAL = (Boolean)((ParseSymbol)stack.elementAt(top-2)).value;
  Boolean desc = (Boolean)((ParseSymbol)stack.elementAt(top-1)).value;
  Object l = ((ParseSymbol)stack.elementAt(top-0)).value;
	IndexPart oneIndexPart=new IndexPart();
	// Bit 1 is always set, bit 2 is added when the first marker is present and bit 4 when the
	// second is, so a part with both has flags 7. Merging in rule 352 compares these flags.
	oneIndexPart.addFlag(1);
	if(LAZY!=null)oneIndexPart.addFlag(2);
	if(SPATIAL!=null)oneIndexPart.addFlag(4);
	// descending holds one entry per column, and here there is a single column whose entry is true
	// when the marker one below top is present.
	oneIndexPart.descending = new boolean[]{desc!=null};
	if(l!=null) {
		// The condition text is kept next to the condition object only when a condition was
		// written.
		oneIndexPart.conditionText=l.toString();
		oneIndexPart.setCondition(l);
	}
return new ParseSymbol(112, oneIndexPart);
}
case 357 : {
return new ParseSymbol(114, null);
}
case 358 : {
return new ParseSymbol(114, null);
}
case 359 : {
		// Rules 357 to 365 give null for an absent marker and TRUE or the written value otherwise.
		Boolean desc=Boolean.TRUE;
return new ParseSymbol(114, desc);
}
case 360 : {
return new ParseSymbol(115, null);
}
case 361 : {
		Boolean desc=Boolean.TRUE;
return new ParseSymbol(115, desc);
}
case 362 : {
return new ParseSymbol(116, null);
}
case 363 : {
		Boolean desc=Boolean.TRUE;
return new ParseSymbol(116, desc);
}
case 364 : {
return new ParseSymbol(117, null);
}
case 365 : {
  Object l = ((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(117, l);
}
case 366 : {
  Boolean foreignTable = (Boolean)((ParseSymbol)stack.elementAt(top-1)).value;
  String constraintName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
// The Boolean one below top and the name at top go straight to DropConstraintStatement.
DropConstraintStatement cn = new DropConstraintStatement(foreignTable, constraintName);
return new ParseSymbol(23, cn);
}
case 367 : {
  String targetTableName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(79, targetTableName);
}
case 368 : {
  String p1 = (String)((ParseSymbol)stack.elementAt(top-2)).value;
  String p2 = (String)((ParseSymbol)stack.elementAt(top-0)).value;
    // A "/" is inserted only when neither side has one at the join: "a" and "b" give "a/b", "a/"
    // and "b" give "a/b", and "a/" and "/b" give "a//b".
    if(!p1.endsWith("/") && !p2.startsWith("/")) p1+="/"+p2;
		else p1+=p2;
return new ParseSymbol(79, p1);
}
case 369 : {
  Boolean foreignTable = (Boolean)((ParseSymbol)stack.elementAt(top-1)).value;
  String triggerName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
// Rule 369 passes null for the marker, and rule 370 passes the ParameterMarker found at top.
TriggerStatement ct = new TriggerStatement(foreignTable, triggerName, null);
return new ParseSymbol(24, ct);
}
case 370 : {
  Boolean foreignTable = (Boolean)((ParseSymbol)stack.elementAt(top-2)).value;
  String triggerName = (String)((ParseSymbol)stack.elementAt(top-1)).value;
  ParameterMarker trigList = (ParameterMarker)((ParseSymbol)stack.elementAt(top-0)).value;
TriggerStatement ct = new TriggerStatement(foreignTable, triggerName, trigList);
return new ParseSymbol(24, ct);
}
case 371 : {
  Boolean ProcedureOrFunction = (Boolean)((ParseSymbol)stack.elementAt(top-1)).value;
  String procedureName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
// Rules 371 to 374 share one layout, a Boolean one below top and a name at top, and differ only in
// the node built.
DropProcedureStatement ct = new DropProcedureStatement(ProcedureOrFunction, procedureName);
return new ParseSymbol(25, ct);
}
case 372 : {
  Boolean ProcedureOrFunction = (Boolean)((ParseSymbol)stack.elementAt(top-1)).value;
  String procedureName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
DropFunctionStatement ct = new DropFunctionStatement(ProcedureOrFunction, procedureName);
return new ParseSymbol(26, ct);
}
case 373 : {
  Boolean ProcedureOrFunction = (Boolean)((ParseSymbol)stack.elementAt(top-1)).value;
  String procedureName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
BooleanDatum ct = new BooleanDatum(ProcedureOrFunction, procedureName);
return new ParseSymbol(27, ct);
}
case 374 : {
  Boolean ProcedureOrFunction = (Boolean)((ParseSymbol)stack.elementAt(top-1)).value;
  String procedureName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
DropTriggerStatement ct = new DropTriggerStatement(ProcedureOrFunction, procedureName);
return new ParseSymbol(28, ct);
}
case 375 : {
  Boolean foreignTable = (Boolean)((ParseSymbol)stack.elementAt(top-1)).value;
  TableName constraintName = (TableName)((ParseSymbol)stack.elementAt(top-0)).value;
// Rules 375 and 376 pass a Boolean and a TableName from the same positions.
PackTableStatement n = new PackTableStatement(foreignTable, constraintName);
return new ParseSymbol(7, n);
}
case 376 : {
  Boolean foreignTable = (Boolean)((ParseSymbol)stack.elementAt(top-1)).value;
  TableName constraintName = (TableName)((ParseSymbol)stack.elementAt(top-0)).value;
ReindexTableStatement n = new ReindexTableStatement(foreignTable, constraintName);
return new ParseSymbol(8, n);
}
case 377 : {
  TableName viewName = (TableName)((ParseSymbol)stack.elementAt(top-0)).value;
DropViewStatement n = new DropViewStatement(viewName);
return new ParseSymbol(9, n);
}
case 378 : {
  TableName indexName = (TableName)((ParseSymbol)stack.elementAt(top-0)).value;
DropIndexStatement n = new DropIndexStatement(indexName);
return new ParseSymbol(10, n);
}
case 379 : {
  Boolean table_or_view = (Boolean)((ParseSymbol)stack.elementAt(top-2)).value;
  TableName referenceName = (TableName)((ParseSymbol)stack.elementAt(top-1)).value;
  IntHashMap cdsOPs = (IntHashMap)((ParseSymbol)stack.elementAt(top-0)).value;
// The option map at top groups options by id, as built by rules 381 and 382.
AlterTableStatement n = new AlterTableStatement(table_or_view, referenceName, cdsOPs);
return new ParseSymbol(6, n);
}
case 380 : {
  TableName referenceName = (TableName)((ParseSymbol)stack.elementAt(top-2)).value;
  String newTableName = (String)((ParseSymbol)stack.elementAt(top-0)).value;
	IntHashMap cdsOPs=new IntHashMap();
	ObjectList l=new ObjectList(10);
	l.add(newTableName);
	// The rename form builds its own map, with key 11 holding a one-element list of the new name,
	// and passes Boolean.FALSE as the flag.
	cdsOPs.put(11, l);
	AlterTableStatement n=new AlterTableStatement(Boolean.FALSE, referenceName,cdsOPs);
return new ParseSymbol(6, n);
}
case 381 : {
  ParseSymbol ciOP = (ParseSymbol)((ParseSymbol)stack.elementAt(top-0)).value;
	IntHashMap l=new IntHashMap();
	ObjectList l0=new ObjectList(10);
	// Options are grouped by carrier id into lists, so repeated options of the same kind
	// accumulate in source order. Rule 382 creates a group only when the id is new.
	l0.add(ciOP.value);
	l.put(ciOP.id, l0);
return new ParseSymbol(85, l);
}
case 382 : {
  IntHashMap l = (IntHashMap)((ParseSymbol)stack.elementAt(top-2)).value;
  ParseSymbol ciOP = (ParseSymbol)((ParseSymbol)stack.elementAt(top-0)).value;
		ObjectList l0=(ObjectList)l.get(ciOP.id);
		if(l0==null){
			l0=new ObjectList(10);
			l.put(ciOP.id, l0);
		}
l0.add(ciOP.value);
return new ParseSymbol(85, l);
}
case 383 : {
  String key = (String)((ParseSymbol)stack.elementAt(top-1)).value;
  ColumnType valueType = (ColumnType)((ParseSymbol)stack.elementAt(top-0)).value;
valueType.setName(key);
// Rules 383 to 389 each wrap their value in an inner ParseSymbol whose first argument differs by
// form, and rules 384 and 385 use the same one. The column-type forms first set the type's name
// from the key one below top.
ParseSymbol l = new ParseSymbol(95, valueType);
return new ParseSymbol(86, l);
}
case 384 : {
  String key = (String)((ParseSymbol)stack.elementAt(top-1)).value;
  ColumnType valueType = (ColumnType)((ParseSymbol)stack.elementAt(top-0)).value;
valueType.setName(key);
ParseSymbol l = new ParseSymbol(98, valueType);
return new ParseSymbol(86, l);
}
case 385 : {
	String key = (String)((ParseSymbol)stack.elementAt(top-1)).value;
	ColumnType valueType = (ColumnType)((ParseSymbol)stack.elementAt(top-0)).value;
	valueType.setName(key);
	ParseSymbol l = new ParseSymbol(98, valueType);
return new ParseSymbol(86, l);
}
case 386 : {
  String value = (String)((ParseSymbol)stack.elementAt(top-0)).value;
ParseSymbol l = new ParseSymbol(69, value);
return new ParseSymbol(86, l);
}
case 387 : {
  String key = (String)((ParseSymbol)stack.elementAt(top-2)).value;
  String value = (String)((ParseSymbol)stack.elementAt(top-0)).value;
// The key and value strings are kept as a two-element String[].
ParseSymbol l = new ParseSymbol(96, new String[]{key, value});
return new ParseSymbol(86, l);
}
case 388 : {
  String value = (String)((ParseSymbol)stack.elementAt(top-0)).value;
ParseSymbol l = new ParseSymbol(11, value);
return new ParseSymbol(86, l);
}
case 389 : {
  TableConstraint value = (TableConstraint)((ParseSymbol)stack.elementAt(top-0)).value;
ParseSymbol l = new ParseSymbol(160, value);
return new ParseSymbol(86, l);
}
case 390 : {
return new ParseSymbol(89, null);
}
case 391 : {
		// Rules 390 and 391 give null or TRUE, and rules 392 and 393 give null or FALSE.
		Boolean R=Boolean.TRUE;
return new ParseSymbol(89, R);
}
case 392 : {
return new ParseSymbol(90, null);
}
case 393 : {
		Boolean R=Boolean.FALSE;
return new ParseSymbol(90, R);
}
case 394 : {
  Object result = null;
  ParseSymbol start = (ParseSymbol)stack.elementAt(top-0);
// Opening a WITH entry raises the depth, so any WITH nested inside its query is filed one level
// deeper until rule 395 closes it.
parseState.withDepth++;
return new ParseSymbol(143, result);
}
case 395 : {
	if(((ParseSymbol)stack.elementAt(top-2)).value!=null){
		SubQuery withQuery=(SubQuery)((ParseSymbol)stack.elementAt(top-2)).value;
	}
	ParseSymbol p=(ParseSymbol)stack.elementAt(top-3);
	SelectStatement insert_merge_update = (SelectStatement)((ParseSymbol)stack.elementAt(top-1)).value;
	ParseSymbol r=(ParseSymbol)stack.elementAt(top-0);

// The entry's text is cut from the start of the first symbol to the end of the last, and the same
// text seeds the SubQuery.
insert_merge_update.sqlText=parseState.sqlText.substring((int)p.left, (int)r.right);
WithClause names=new WithClause(insert_merge_update);
SubQuery with=new SubQuery(insert_merge_update.sqlText);
// WITH entries collected at the inner depth belong to this entry's own query and are moved onto it
// before the depth drops.
if(parseState.withNameStack.size()>parseState.withDepth){
	names.entries=insert_merge_update.withNames=WithClause.collect((ObjectList)parseState.withNameStack.remove(parseState.withDepth));
	with.withQueries=insert_merge_update.withQueries=SubQuery.collect((ObjectList)parseState.withQueryStack.remove(parseState.withDepth));
}
// Empty levels are added until both stacks reach withDepth entries, so the outer level exists when
// the entry is filed. Example: first entry at the top level: rule 394 makes depth 1, the empty
// stacks grow to size 1, depth returns to 0 and the entry goes into level 0. Rule 68 then sees
// size 1 equal to depth+1 and collects it.
while(parseState.withNameStack.size()<parseState.withDepth){
	parseState.withNameStack.add(new ObjectList(5));
	parseState.withQueryStack.add(new ObjectList(5));
}
parseState.withDepth--;
((ObjectList)parseState.withNameStack.get(parseState.withDepth)).add(names);
((ObjectList)parseState.withQueryStack.get(parseState.withDepth)).add(with);
return new ParseSymbol(43, with);
}
case 396 : {
  String table_3 = (String)((ParseSymbol)stack.elementAt(top-4)).value;
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-1)).value;
// Rules 396 to 399 build constraints of kinds 113 and 90, with a name from four below top or null
// when none is written.
TableConstraint n=new TableConstraint(113, table_3, l);
return new ParseSymbol(141, n);
}
case 397 : {
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-1)).value;
TableConstraint n=new TableConstraint(113, null, l);
return new ParseSymbol(141, n);
}
case 398 : {
  String table_3 = (String)((ParseSymbol)stack.elementAt(top-4)).value;
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-1)).value;
TableConstraint n=new TableConstraint(90, table_3, l);
return new ParseSymbol(141, n);
}
case 399 : {
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-1)).value;
TableConstraint n=new TableConstraint(90, null, l);
return new ParseSymbol(141, n);
}
case 400 : {
  String table_3 = (String)((ParseSymbol)stack.elementAt(top-5)).value;
  String checkName = (String)((ParseSymbol)stack.elementAt(top-2)).value;
  Object exprObj=((ParseSymbol)stack.elementAt(top-1)).value;
// The check constraint stores the condition from one below top, and the constraint name comes from
// five below.
TableConstraint n=new TableConstraint(110, table_3, null);
n.checkCondition=exprObj;
return new ParseSymbol(141, n);
}
case 401 : {
	String t=(String)((ParseSymbol)stack.elementAt(top-10)).value;
	ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-7)).value;
	String t2=(String)((ParseSymbol)stack.elementAt(top-4)).value;
	ObjectList l2=(ObjectList)((ParseSymbol)stack.elementAt(top-2)).value;
	ParseSymbol flag=(ParseSymbol)stack.elementAt(top-0);
	TableConstraint n=new TableConstraint(161, t, l);
	// The referenced table and columns are set after construction, and the final symbol's code is
	// stored as the referential action.
	n.referencedTable=t2;n.referencedColumns=l2;n.referentialAction=flag.code;
return new ParseSymbol(141, n);
}
case 402 : {
	String t=(String)((ParseSymbol)stack.elementAt(top-9)).value;
	ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-6)).value;
	String t2=(String)((ParseSymbol)stack.elementAt(top-3)).value;
	ObjectList l2=(ObjectList)((ParseSymbol)stack.elementAt(top-1)).value;
	TableConstraint n=new TableConstraint(161, t, l);
	n.referencedTable=t2;n.referencedColumns=l2;
	// Rule 402 requires equal column counts on both sides, so (a,b) referencing (x) throws.
	if(n.columns.size()!=n.referencedColumns.size())throw SqlExceptions.create("Insert Grammar Error: primary key column-name list must correspond to foreign key column-name list" , 270337);
return new ParseSymbol(141, n);
}
case 403 : {
  Boolean flag = (Boolean)((ParseSymbol)stack.elementAt(top-1)).value;
  TableName table_ddc = (TableName)((ParseSymbol)stack.elementAt(top-0)).value;
// The flag one below top and the table at top go straight to FlushTableStatement.
FlushTableStatement ddc = new FlushTableStatement(flag, table_ddc);
return new ParseSymbol(42, ddc);
}
case 404 : {
  ParseSymbol group=((ParseSymbol)stack.elementAt(top-2));
  TableName alias = (TableName)((ParseSymbol)stack.elementAt(top-1)).value;
  SelectStatement someSelect = (SelectStatement)((ParseSymbol)stack.elementAt(top-0)).value;
// Rules 404 and 406 pass no column list; rules 405 and 407 take one from two below top. All four
// hand over the opening symbol whole.
CreateTableAsStatement d4=new CreateTableAsStatement(group, alias, null, someSelect);
return new ParseSymbol(41, d4);
}
case 405 : {
  ParseSymbol group=((ParseSymbol)stack.elementAt(top-5));
  TableName alias = (TableName)((ParseSymbol)stack.elementAt(top-4)).value;
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-2)).value;
  SelectStatement someSelect = (SelectStatement)((ParseSymbol)stack.elementAt(top-0)).value;
CreateTableAsStatement d4=new CreateTableAsStatement(group, alias, l, someSelect);
return new ParseSymbol(41, d4);
}
case 406 : {
	ParseSymbol group=((ParseSymbol)stack.elementAt(top-2));
	TableName alias = (TableName)((ParseSymbol)stack.elementAt(top-1)).value;
	SelectStatement someSelect = (SelectStatement)((ParseSymbol)stack.elementAt(top-0)).value;
	CreateTableAsStatement d4=new CreateTableAsStatement(group, alias, null, someSelect);
return new ParseSymbol(41, d4);
}
case 407 : {
	ParseSymbol group=((ParseSymbol)stack.elementAt(top-5));
	TableName alias = (TableName)((ParseSymbol)stack.elementAt(top-4)).value;
	ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-2)).value;
	SelectStatement someSelect = (SelectStatement)((ParseSymbol)stack.elementAt(top-0)).value;
	CreateTableAsStatement d4=new CreateTableAsStatement(group, alias, l, someSelect);
return new ParseSymbol(41, d4);
}
case 408 : {
  // Rules 408 to 440 rebuild the value and condition rules 257 to 290 under another symbol tag,
  // with the same reads and codes, except that rule 273 has no counterpart.
  Number integerValue = (Number)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(97, integerValue);
}
case 409 : {
  String str_4 = (String)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(97, str_4);
}
case 410 : {
  DottedName nestedColumnName = (DottedName)((ParseSymbol)stack.elementAt(top-0)).value;
		Wrapper wrapper = new Wrapper(nestedColumnName);
return new ParseSymbol(97, wrapper);
}
case 411 : {
  Object valueOrLike = ((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(97, valueOrLike);
}
case 412 : {
return new ParseSymbol(97, null);
}
case 413 : {
  Object v = ((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(97, v);
}
case 414 : {
  ParameterMarker expr1 = (ParameterMarker)((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(97, expr1);
}
case 415 : {
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-1)).value;
Object w = l.size()==1 ? l.get(0) : l.toArray();
return new ParseSymbol(97, w);
}
case 416 : {
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-0)).value;
TypedValue tv=new TypedValue(-2,l.toArray());
return new ParseSymbol(97, tv);
}
case 417 : {
  Object value1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  Object value2 = ((ParseSymbol)stack.elementAt(top-0)).value;
value1 = execute(1051, value1, value2);
return new ParseSymbol(97, value1);
}
case 418 : {
  Object value1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  Object value2 = ((ParseSymbol)stack.elementAt(top-0)).value;
value1 = execute(1061, value1, value2);
return new ParseSymbol(97, value1);
}
case 419 : {
  Object value1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  Object value2 = ((ParseSymbol)stack.elementAt(top-0)).value;
value1 = execute(1062, value1, value2);
return new ParseSymbol(97, value1);
}
case 420 : {
  Object value1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  Object value2 = ((ParseSymbol)stack.elementAt(top-0)).value;
value1 = execute(1052, value1, value2);
return new ParseSymbol(97, value1);
}
case 421 : {
  Object value1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  Object value2 = ((ParseSymbol)stack.elementAt(top-0)).value;
value1 = execute(1053, value1, value2);
return new ParseSymbol(97, value1);
}
case 422 : {
  Object value1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  Object value2 = ((ParseSymbol)stack.elementAt(top-0)).value;
value1 = execute(1054, value1, value2);
return new ParseSymbol(97, value1);
}
case 423 : {
  Object value1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  Object value2 = ((ParseSymbol)stack.elementAt(top-0)).value;
value1 = execute(1055, value1, value2);
return new ParseSymbol(97, value1);
}
case 424 : {
	Object v1=((ParseSymbol)stack.elementAt(top-2)).value;
	Object v2=((ParseSymbol)stack.elementAt(top-0)).value;
	v1 = execute(1036, v1, v2);
return new ParseSymbol(97, v1);
}
case 425 : {
  Object v1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  ParseSymbol compare=((ParseSymbol)stack.elementAt(top-1));
  Object v2 = ((ParseSymbol)stack.elementAt(top-0)).value;
v1 = execute(compare.code, v1, v2);
return new ParseSymbol(97, v1);
}
case 426 : {
  Object v1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  ParseSymbol compare=((ParseSymbol)stack.elementAt(top-1));
  Object v2 = ((ParseSymbol)stack.elementAt(top-0)).value;
v1 = execute(compare.code, v1, v2);
return new ParseSymbol(97, v1);
}
case 427 : {
  Object v1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  ParseSymbol compare=((ParseSymbol)stack.elementAt(top-1));
  Object v2 = ((ParseSymbol)stack.elementAt(top-0)).value;
v1 = execute(compare.code, v1, v2);
return new ParseSymbol(97, v1);
}
case 428 : {
  Object v1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  Object v2 = ((ParseSymbol)stack.elementAt(top-0)).value;
v1 = execute(1042, v1, v2);
return new ParseSymbol(97, v1);
}
case 429 : {
  Object v1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  Object v2 = ((ParseSymbol)stack.elementAt(top-0)).value;
v1 = execute(1043, v1, v2);
return new ParseSymbol(97, v1);
}
case 430 : {
  Object v = ((ParseSymbol)stack.elementAt(top-0)).value;
v = ExpressionHelper.applyUnary(1041, v);
return new ParseSymbol(97, v);
}
case 431 : {
  Object v = ((ParseSymbol)stack.elementAt(top-0)).value;
v = ExpressionHelper.applyUnary(1026, v);
return new ParseSymbol(97, v);
}
case 432 : {
  Object v = ((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(97, v);
}
case 433 : {
  Object v = ((ParseSymbol)stack.elementAt(top-0)).value;
v = ExpressionHelper.applyUnary(1058, v);
return new ParseSymbol(97, v);
}
case 434 : {
  Object v1 = ((ParseSymbol)stack.elementAt(top-2)).value;
  Boolean isNot=(Boolean)((ParseSymbol)stack.elementAt(top-1)).value;
v1 = ExpressionHelper.applyUnary(isNot==null ? 1077 : 1076, v1);
return new ParseSymbol(97, v1);
}
case 435 : {
  Object leftExpr = ((ParseSymbol)stack.elementAt(top-2)).value;
  Boolean isIn = (Boolean)((ParseSymbol)stack.elementAt(top-1)).value;
  Object right = ((ParseSymbol)stack.elementAt(top-0)).value;
Object left =unpack(leftExpr);
if(left instanceof Object[])throw SqlExceptions.create("Syntax Error on IN expression." , 270336);
// Unlike rule 285, the right side here is unpacked without a SubQuery check, so no predicate type
// is set on it.
SqlExpression in=SqlExpression.createIn(left, isIn, unpack(right));
return new ParseSymbol(97, in);
}
case 436 : {
	Object leftExpr = ((ParseSymbol)stack.elementAt(top-3)).value;
	Boolean isIn = (Boolean)((ParseSymbol)stack.elementAt(top-2)).value;
	if(unpack(leftExpr) instanceof Object[])throw SqlExceptions.create("Syntax Error on IN expression." , 270336);
	Boolean yes = (isIn==null ? Boolean.FALSE : Boolean.TRUE);
return new ParseSymbol(97, yes);
}
case 437 : {
  Object left = ((ParseSymbol)stack.elementAt(top-3)).value;
  ParseSymbol likeIlike=((ParseSymbol)stack.elementAt(top-2));
  Object right = ((ParseSymbol)stack.elementAt(top-1)).value;
  Character escapeChar = (Character)((ParseSymbol)stack.elementAt(top-0)).value;
SqlExpression like=SqlExpression.createLike(likeIlike.code, left, right, escapeChar, (Boolean)likeIlike.value);
return new ParseSymbol(97, like);
}
case 438 : {
  Object v = ((ParseSymbol)stack.elementAt(top-0)).value;
return new ParseSymbol(97, v);
}
case 439 : {
	Boolean not=(Boolean)((ParseSymbol)stack.elementAt(top-7)).value;
	Object between = SqlExpression.createBetween(((ParseSymbol)stack.elementAt(top-5)).value, not, ((ParseSymbol)stack.elementAt(top-3)).value, ((ParseSymbol)stack.elementAt(top-1)).value, Boolean.TRUE);
return new ParseSymbol(97, between);
}
case 440 : {
	Object between = SqlExpression.createBetween(((ParseSymbol)stack.elementAt(top-4)).value, (Boolean)((ParseSymbol)stack.elementAt(top-3)).value, ((ParseSymbol)stack.elementAt(top-2)).value, ((ParseSymbol)stack.elementAt(top-0)).value, null);
return new ParseSymbol(97, between);
}
case 441 : {
	Object expr=((ParseSymbol)stack.elementAt(top-0)).value;
	ObjectList l=new ObjectList(10);l.add(expr);
return new ParseSymbol(120, l);
}
case 442 : {
  ObjectList l = (ObjectList)((ParseSymbol)stack.elementAt(top-2)).value;
  Object expr=((ParseSymbol)stack.elementAt(top-0)).value;
l.add(expr);
return new ParseSymbol(120, l);
}
case 443 : {
	// Rules 443 and 444 repeat the escape rules 321 and 322 under another symbol tag.
	Character escape=new Character('\\');
return new ParseSymbol(103, escape);
}
case 444 : {
  Object escape = ((ParseSymbol)stack.elementAt(top-0)).value;
	if(escape instanceof Character){
		Character ch = (Character)escape;
return new ParseSymbol(103, ch);
	}else throw SqlExceptions.create("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE/ILIKE clause" , 270336);
}
case 445 : {
  String dti = (String)((ParseSymbol)stack.elementAt(top-2)).value;
  Object columnName= ((ParseSymbol)stack.elementAt(top-1)).value;
	// Same as rule 323, with the result tagged for the second expression grammar.
	Object w=TypedValue.createNamed(dti, columnName);
return new ParseSymbol(99, w);
}
case 446 : {
	// Rules 446 to 459 repeat the function rules 296 to 309 with identical reads and factories,
	// tagging the results for the second expression grammar.
	Object t = ExpressionHelper.createNoArgFunction((String)((ParseSymbol)stack.elementAt(top-2)).value);
return new ParseSymbol(105, t);
}
case 447 : {
			Object t = ExpressionHelper.createFunctionCall((String)((ParseSymbol)stack.elementAt(top-5)).value, null, (ObjectList)((ParseSymbol)stack.elementAt(top-3)).value, (ObjectList)((ParseSymbol)stack.elementAt(top-2)).value, (String)((ParseSymbol)stack.elementAt(top-1)).value);
return new ParseSymbol(105, t);
}
case 448 : {
  String function = (String)((ParseSymbol)stack.elementAt(top-6)).value;
  ObjectList castExpr_itemList = (ObjectList)((ParseSymbol)stack.elementAt(top-3)).value;
  ObjectList funcArgs = (ObjectList)((ParseSymbol)stack.elementAt(top-2)).value;
  String window = (String)((ParseSymbol)stack.elementAt(top-1)).value;
			Object t = ExpressionHelper.createFunctionCall(function, Boolean.TRUE, castExpr_itemList, funcArgs, window);
return new ParseSymbol(105, t);
}
case 449 : {
  String quantifier = (String)((ParseSymbol)stack.elementAt(top-3)).value;
    if(!quantifier.equalsIgnoreCase("COUNT"))throw SqlExceptions.create("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter." , 270336);
		Object t = ExpressionHelper.createAggregate(quantifier, new Object[1]);
return new ParseSymbol(105, t);
}
case 450 : {
		TypedValue t= TypedValue.createWithOption((String)((ParseSymbol)stack.elementAt(top-6)).value, ((ParseSymbol)stack.elementAt(top-4)).value, ((ParseSymbol)stack.elementAt(top-2)).value, (String)((ParseSymbol)stack.elementAt(top-1)).value);
return new ParseSymbol(105, t);
}
case 451 : {
		TypedValue t=TypedValue.createWithArgument((String)((ParseSymbol)stack.elementAt(top-7)).value, ((ParseSymbol)stack.elementAt(top-5)).value, ((ParseSymbol)stack.elementAt(top-3)).value, ((ParseSymbol)stack.elementAt(top-1)).value);
return new ParseSymbol(105, t);
}
case 452 : {
		TypedValue t=TypedValue.createFunction((String)((ParseSymbol)stack.elementAt(top-5)).value, ((ParseSymbol)stack.elementAt(top-3)).value, ((ParseSymbol)stack.elementAt(top-1)).value);
return new ParseSymbol(105, t);
}
case 453 : {
		TypedValue t=TypedValue.createCast(((ParseSymbol)stack.elementAt(top-3)).value, (String)((ParseSymbol)stack.elementAt(top-1)).value, 0, 0);
return new ParseSymbol(105, t);
}
case 454 : {
		TypedValue t=TypedValue.createCast(((ParseSymbol)stack.elementAt(top-6)).value, (String)((ParseSymbol)stack.elementAt(top-4)).value, ((Number)((ParseSymbol)stack.elementAt(top-2)).value).intValue(), 0);
return new ParseSymbol(105, t);
}
case 455 : {
  Object funcName = ((ParseSymbol)stack.elementAt(top-8)).value;
  String fromFeild = (String)((ParseSymbol)stack.elementAt(top-6)).value;
  Number x = (Number)((ParseSymbol)stack.elementAt(top-4)).value;
  Number y = (Number)((ParseSymbol)stack.elementAt(top-2)).value;
		TypedValue t=TypedValue.createCast(funcName,fromFeild,x.intValue(),y.intValue());
return new ParseSymbol(105, t);
}
case 456 : {
  Object fromFeild = ((ParseSymbol)stack.elementAt(top-1)).value;
		TypedValue t=new TypedValue(103, new Object[]{fromFeild});
return new ParseSymbol(105, t);
}
case 457 : {
  String target_1 = (String)((ParseSymbol)stack.elementAt(top-3)).value;
		TypedValue t=TypedValue.createTrim(((ParseSymbol)stack.elementAt(top-1)).value, target_1, "BOTH");
return new ParseSymbol(105, t);
}
case 458 : {
  String mode = (String)((ParseSymbol)stack.elementAt(top-3)).value;
		TypedValue t=TypedValue.createTrim(((ParseSymbol)stack.elementAt(top-1)).value, " ", mode);
return new ParseSymbol(105, t);
}
case 459 : {
  String mode = (String)((ParseSymbol)stack.elementAt(top-4)).value;
  String t1 = (String)((ParseSymbol)stack.elementAt(top-3)).value;
		TypedValue t=TypedValue.createTrim(((ParseSymbol)stack.elementAt(top-1)).value, t1, mode);
return new ParseSymbol(105, t);
}
// An action number with no case means the parse table and this method disagree, and it stops
// parsing with an exception.
default: throw new Exception("Invalid action number found in internal parse table");
 		}
 	}
 }
