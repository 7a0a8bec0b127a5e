/*
 * Runs the semantic actions of a SQL grammar. The parser calls reduce with a rule number and its
 * parse stack. reduce reads the symbols on the right side of that rule, builds or updates a
 * statement, expression or option object, and returns a new Symbol tagged with the left-side
 * number. The shared QueryRunner context supplies the table name used when expressions are
 * evaluated and a row count copied into the result. It also holds a nesting depth and two
 * per-depth lists that collect nested subqueries. Actions 357 and 358 bracket each nested query by
 * raising and lowering the depth. The statement-level actions 3, 37 and 45 attach the lists kept
 * for the current depth. The static helpers normalise values before they are stored or evaluated.
 */
package com.valsalia.sql;


import com.valsalia.expr.ColumnName;
import com.valsalia.expr.ColumnRef;
import com.valsalia.expr.Condition;
import com.valsalia.expr.FunctionCall;
import com.valsalia.expr.ValueOps;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ParamMap;
import com.valsalia.global.SQLState;
import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.SqlTypes;

import java.sql.SQLException;
import java.util.Stack;

/**
 * Semantic actions of the SQL grammar, run by the parser on each reduction.
 */
class Session {
    /**
     * The runner that every reduction reads and writes. tableName goes into each expression
     * evaluation, and rowCount is copied into a new ExecContext. mode is the current subquery
     * nesting depth. voidBuffers and nullBuffers are per-depth lists of WhereClause and
     * SubqueryResult objects, filled by action 358. The field has to be set before reduce runs,
     * because many actions dereference it without a null check.
     */
    QueryRunner context;

    /**
     * Gives an alias to one select-list item and returns the ColumnName that carries it. A
     * ColumnName that has no alias yet is renamed in place. Any other value, including a
     * ColumnName that already has an alias, gets a new ColumnName wrapper. Actions 144 and 145 are
     * the only callers, and they differ only in where the alias sits on the stack.
     */
    private static final ColumnName makeNamedValue(Object value, String alias) {
        ColumnName named;
        // Reusing the object keeps one node per item. It also means the ColumnName from the stack
        // is changed directly, so nothing else should still rely on its old alias.
        if (value instanceof ColumnName && ((ColumnName) value).getAlias() == null) {
            named = (ColumnName) value;
        } else if (value == null) {
            named = new ColumnName("null");
            named.setExpr("null");
            named.setOverride(null);
        } else {
            // Any other value is named by its toString text and kept as the expression for later
            // evaluation. For example, a number literal 42 gives a column named "42" whose
            // expression is that number.
            named = new ColumnName(value.toString());
            named.setExpr(value);
        }

        // The alias is set after the branch is chosen, so it applies the same way to a reused
        // ColumnName, to the null literal and to a new wrapper.
        named.setAlias(alias);
        return named;
    }

    /**
     * Checks at parse time that an ON-style, WHERE-style or similar condition is boolean. It first
     * evaluates the expression against the current table name, then asks SqlTypes for the type of
     * the result. The evaluated value, not the original expression, is returned and stored, so
     * callers keep the reduced form. Actions 174, 207 and 213 use it.
     */
    private static final Object evaluateBooleanCondition(Object expression, String tableName) throws SQLException {
        Object evaluated = ValueOps.evaluate(expression, tableName);
        int sqlType = SqlTypes.getSqlType(evaluated);
        // Only the two listed type codes pass. Because the test runs on the evaluated value, an
        // expression that ValueOps folds to a constant is judged by that constant's type. Any
        // other result ends parsing with a syntax error that quotes the expression.
        if (sqlType != -7 && sqlType != -80298029) {
            throw SQLState.SQLException("Syntax Error: Can't confirm whether " + expression + " is a boolean expression.", 270336);
        } else {
            return evaluated;
        }
    }

    /**
     * Sets an alias on a table source in place. Only AbstractRowSet and QualifiedName sources take
     * a name. For any other source type the alias is not recorded here, and the source is still
     * returned unchanged by actions 165 and 166.
     */
    private static final void assignName(Object source, String alias) throws SQLException {
        if (source instanceof AbstractRowSet) {
            ((AbstractRowSet) source).setName(alias);
        } else if (source instanceof QualifiedName) {
            ((QualifiedName) source).setAlias(alias);
        }

    }

    /**
     * Applies a binary operator code to two operands. Each operand is first passed through
     * unwrapSingleElement, so a parenthesised single value such as (a) in (a) * 2 is used as a
     * itself. The fixed 0 argument and the current table name are handed to ValueOps.applyOperator
     * unchanged.
     */
    private Object evaluateBinary(int operator, Object left, Object right) throws SQLException {
        return ValueOps.applyOperator(operator, unwrapSingleElement(left), unwrapSingleElement(right), 0, this.context.tableName);
    }

    /**
     * Turns a one-element Object array into its only element. Empty arrays, arrays with two or
     * more elements and non-array values come back unchanged. For example, {5} becomes 5, while
     * {5, 6} stays an array so callers such as action 270 can reject it.
     */
    private static final Object unwrapSingleElement(Object value) {
        if (value instanceof Object[]) {
            Object[] values = (Object[]) value;
            if (values.length == 1) {
                value = values[0];
            }
        }

        return value;
    }

    /**
     * Runs the action of the given grammar rule on the top of the parse stack
     * and returns the symbol that replaces the reduced items.
     */
    public final Symbol reduce(int action, lr_parser parser, Stack stack, int top) throws SQLException {
        Object result;
        Symbol openToken;
        Symbol typeToken;
        // stack.elementAt(top - k) is the k-th symbol counting back from the right end of the rule
        // being reduced. The number passed to each returned Symbol has to match the parse
        // table, or later reductions read the wrong symbols.
        switch (action) {
            // Accept rule. The finished ExecContext sits one below the top. done_parsing tells the
            // parser loop to stop, and symbol 0 carries the result out of the parse.
            case 0:
                {
                    result = null;
                    ExecContext execContext = (ExecContext) ((Symbol) stack.elementAt(top - 1)).value;
                    parser.done_parsing();
                    return new Symbol(0, execContext);
                }
            // The first statement of the input opens a new ExecContext. rowCount is copied from
            // the runner at this point, so it reflects the runner's value when the first statement
            // is reduced.
            case 1:
                {
                    result = null;
                    CursorBase cursor = (CursorBase) ((Symbol) stack.elementAt(top - 0)).value;
                    ExecContext execContext = new ExecContext();
                    execContext.rowCount = this.context.rowCount;
                    execContext.items.add(cursor);
                    return new Symbol(1, execContext);
                }
            // Each further statement is appended to the same ExecContext, so items keep the order
            // in which the statements appear in the text.
            case 2:
                {
                    result = null;
                    ExecContext execContext = (ExecContext) ((Symbol) stack.elementAt(top - 1)).value;
                    CursorBase cursor = (CursorBase) ((Symbol) stack.elementAt(top - 0)).value;
                    execContext.items.add(cursor);
                    return new Symbol(1, execContext);
                }
            // Finishes a cursor-level statement with an optional trailing alias taken from the top
            // of the stack.
            case 3:
                {
                    result = null;
                    CursorBase cursor = (CursorBase) ((Symbol) stack.elementAt(top - 1)).value;
                    String alias = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    // Only an alias longer than one character is kept. A null alias or a
                    // one-character alias becomes the empty string. For example, "ab" stays "ab",
                    // while "x" becomes "".
                    cursor.alias = alias != null && alias.length() > 1 ? alias : "";
                    // Subqueries registered at the current depth are attached only when the list
                    // for this depth is the last one, so size equals mode + 1. At depth 0 with one
                    // collected list they are attached. With no lists, nothing is attached and
                    // where and subquery keep their earlier values.
                    if (this.context.voidBuffers.size() == this.context.mode + 1) {
                        cursor.where = WhereClause.fromList((ObjectList) this.context.voidBuffers.elementAt(this.context.mode));
                        cursor.subquery = SubqueryResult.createArray((ObjectList) this.context.nullBuffers.elementAt(this.context.mode));
                    }

                    return new Symbol(2, cursor);
                }
            // Actions 4 to 31 each pass one complete statement object through unchanged under the
            // shared statement number 3. The only thing that differs between them is the cast,
            // which fails at once if the stack holds another type.
            case 4:
                {
                    result = null;
                    ColumnBinding statement = (ColumnBinding) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 5:
                {
                    result = null;
                    ValueHolder statement = (ValueHolder) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 6:
                {
                    result = null;
                    BufferedRecordSet statement = (BufferedRecordSet) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 7:
                {
                    result = null;
                    DeleteSpec statement = (DeleteSpec) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 8:
                {
                    result = null;
                    UpdateNode statement = (UpdateNode) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 9:
                {
                    result = null;
                    ConnectionHandle statement = (ConnectionHandle) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 10:
                {
                    result = null;
                    OptionSpec statement = (OptionSpec) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 11:
                {
                    result = null;
                    ValueHolder2 statement = (ValueHolder2) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 12:
                {
                    result = null;
                    UpdateSpec statement = (UpdateSpec) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 13:
                {
                    result = null;
                    NamedOption statement = (NamedOption) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 14:
                {
                    result = null;
                    NamedFlag statement = (NamedFlag) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 15:
                {
                    result = null;
                    AlterSpec statement = (AlterSpec) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 16:
                {
                    result = null;
                    SequenceAlterParams statement = (SequenceAlterParams) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 17:
                {
                    result = null;
                    TableCommand statement = (TableCommand) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 18:
                {
                    result = null;
                    ConstantExpression statement = (ConstantExpression) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 19:
                {
                    result = null;
                    NamedConstant statement = (NamedConstant) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 20:
                {
                    result = null;
                    ObjectValue statement = (ObjectValue) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 21:
                {
                    result = null;
                    SequenceCreateParams statement = (SequenceCreateParams) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 22:
                {
                    result = null;
                    ColumnMeta statement = (ColumnMeta) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 23:
                {
                    result = null;
                    IndexDefinition statement = (IndexDefinition) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 24:
                {
                    result = null;
                    QueryNode statement = (QueryNode) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 25:
                {
                    result = null;
                    ParamStatement statement = (ParamStatement) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 26:
                {
                    result = null;
                    Wildcard statement = (Wildcard) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 27:
                {
                    result = null;
                    SavepointSpec statement = (SavepointSpec) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 28:
                {
                    result = null;
                    SavepointCreateSpec statement = (SavepointCreateSpec) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 29:
                {
                    result = null;
                    SavepointReleaseSpec statement = (SavepointReleaseSpec) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 30:
                {
                    result = null;
                    Marker statement = (Marker) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 31:
                {
                    result = null;
                    ProcedureCall statement = (ProcedureCall) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(3, statement);
                }
            case 32:
                {
                    // The statement built here carries no data. Only its type matters to whatever
                    // runs it.
                    result = null;
                    Marker marker = new Marker();
                    return new Symbol(15, marker);
                }
            case 33:
                {
                    // The target table is one below the top and the source is on top. The source
                    // is kept as a plain Object, so it can be whatever the source rule produced.
                    result = null;
                    QualifiedName table = (QualifiedName) ((Symbol) stack.elementAt(top - 1)).value;
                    Object source = ((Symbol) stack.elementAt(top - 0)).value;
                    ConnectionHandle handle = new ConnectionHandle(table, source);
                    return new Symbol(12, handle);
                }
            case 34:
                {
                    // The table name is three below the top and the column list one below. The
                    // items at top-2 and top-0 carry the separators around the list, so only the
                    // source on top is read from that end.
                    result = null;
                    QualifiedName table = (QualifiedName) ((Symbol) stack.elementAt(top - 3)).value;
                    ObjectList columns = (ObjectList) ((Symbol) stack.elementAt(top - 1)).value;
                    Object source = ((Symbol) stack.elementAt(top - 0)).value;
                    UpdateNode assign = new UpdateNode(table, columns, source);
                    return new Symbol(13, assign);
                }
            case 35:
                {
                    // Starts a list of name and value pairs. Each entry is a two-element array
                    // {name, value}. The name is two below the top because one token separates it
                    // from the value.
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 2)).value;
                    Object value = ((Symbol) stack.elementAt(top - 0)).value;
                    ObjectList list = new ObjectList(10);
                    list.add((Object) new Object[]{name, value});
                    return new Symbol(51, list);
                }
            case 36:
                {
                    // Adds another {name, value} pair to the list from action 35. The list is four
                    // below the top, and the same list object is returned, so all pairs end up in
                    // one list in source order.
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 4)).value;
                    String name = (String) ((Symbol) stack.elementAt(top - 2)).value;
                    Object value = ((Symbol) stack.elementAt(top - 0)).value;
                    list.add((Object) new Object[]{name, value});
                    return new Symbol(51, list);
                }
            case 37:
                {
                    // Completes a select with its lock column list and an optional FOR UPDATE
                    // flag. The flag stays null when the clause is absent.
                    result = null;
                    ColumnBinding select = (ColumnBinding) ((Symbol) stack.elementAt(top - 2)).value;
                    ObjectList lockColumns = (ObjectList) ((Symbol) stack.elementAt(top - 1)).value;
                    Boolean forUpdate = (Boolean) ((Symbol) stack.elementAt(top - 0)).value;
                    select.lockColumns = lockColumns;
                    // A null flag leaves closed untouched. A present flag is unboxed into closed,
                    // so both TRUE and FALSE are written.
                    if (forUpdate != null) {
                        select.closed = forUpdate;
                        // With FOR UPDATE set, a second source or more than one lower bound is
                        // rejected. For example, a select whose lowerBound holds two entries fails
                        // here, while one with a single entry and no source passes.
                        if (select.closed && (select.source != null || select.lowerBound.size() > 1)) {
                            throw SQLState.SQLException("Syntax Error: FOR UPDATE can only be used for one table.", 270336);
                        }
                    }

                    // Here the lists for the current depth are merged into the select's existing
                    // where and subquery instead of replacing them, because action 45 may already
                    // have attached lists to this select.
                    if (this.context.voidBuffers.size() == this.context.mode + 1) {
                        select.where = WhereClause.merge(select.where, (ObjectList) this.context.voidBuffers.elementAt(this.context.mode));
                        select.subquery = SubqueryResult.appendArray(select.subquery, (ObjectList) this.context.nullBuffers.elementAt(this.context.mode));
                    }

                    return new Symbol(17, select);
                }
            // Actions 38 and 39 lift a simple select, or a set-operation chain wrapped in a new
            // ColumnBinding, to the same select number 18, so later rules accept either form.
            case 38:
                {
                    result = null;
                    ColumnBinding select = (ColumnBinding) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(18, select);
                }
            case 39:
                {
                    result = null;
                    RowSource union = (RowSource) ((Symbol) stack.elementAt(top - 0)).value;
                    ColumnBinding select = new ColumnBinding(union);
                    return new Symbol(18, select);
                }
            case 40:
                {
                    // Starts a set-operation chain from two selects. The operator token's sym, not
                    // its value, is stored as the operation code.
                    result = null;
                    ColumnBinding left = (ColumnBinding) ((Symbol) stack.elementAt(top - 2)).value;
                    Symbol operator = (Symbol) stack.elementAt(top - 1);
                    ColumnBinding right = (ColumnBinding) ((Symbol) stack.elementAt(top - 0)).value;
                    RowSource union = new RowSource(left, operator.sym, right);
                    return new Symbol(19, union);
                }
            case 41:
                {
                    // Extends an existing chain in place with the next operator and select. The
                    // left RowSource is returned itself, so a run such as A op B op C builds one
                    // flat chain.
                    result = null;
                    RowSource left = (RowSource) ((Symbol) stack.elementAt(top - 2)).value;
                    Symbol operator = (Symbol) stack.elementAt(top - 1);
                    ColumnBinding right = (ColumnBinding) ((Symbol) stack.elementAt(top - 0)).value;
                    left.append(operator.sym, right);
                    return new Symbol(19, left);
                }
            case 42:
                {
                    // Builds a new RowSource around the existing chain instead of appending to it.
                    // The item two below the top is not read. The operator token is one below the
                    // top.
                    result = null;
                    RowSource left = (RowSource) ((Symbol) stack.elementAt(top - 3)).value;
                    Symbol operator = (Symbol) stack.elementAt(top - 1);
                    ColumnBinding right = (ColumnBinding) ((Symbol) stack.elementAt(top - 0)).value;
                    RowSource union = new RowSource(left, operator.sym, right);
                    return new Symbol(19, union);
                }
            case 43:
                {
                    // Appends a whole RowSource as the right side. The operator is three below the
                    // top and the right chain one below, and the items at top-2 and top-0 around
                    // it are not read.
                    result = null;
                    RowSource left = (RowSource) ((Symbol) stack.elementAt(top - 4)).value;
                    Symbol operator = (Symbol) stack.elementAt(top - 3);
                    RowSource right = (RowSource) ((Symbol) stack.elementAt(top - 1)).value;
                    left.append(operator.sym, right);
                    return new Symbol(19, left);
                }
            case 44:
                {
                    // Like action 43, but the left chain is nested in a new RowSource instead of
                    // being extended. The extra stack item shifts the left side to top-5.
                    result = null;
                    RowSource left = (RowSource) ((Symbol) stack.elementAt(top - 5)).value;
                    Symbol operator = (Symbol) stack.elementAt(top - 3);
                    RowSource right = (RowSource) ((Symbol) stack.elementAt(top - 1)).value;
                    RowSource union = new RowSource(left, operator.sym, right);
                    return new Symbol(19, union);
                }
            // Builds a full select from its nine parts in the fixed stack order: quantifier, top
            // clause, select list, from list, condition, grouping, ordering and limit. One item at
            // top-5 is not read.
            case 45:
                {
                    result = null;
                    Object quantifier = ((Symbol) stack.elementAt(top - 8)).value;
                    Object topClause = ((Symbol) stack.elementAt(top - 7)).value;
                    ObjectList selectList = (ObjectList) ((Symbol) stack.elementAt(top - 6)).value;
                    ObjectList fromList = (ObjectList) ((Symbol) stack.elementAt(top - 4)).value;
                    Object whereCondition = ((Symbol) stack.elementAt(top - 3)).value;
                    Object[] grouping = (Object[]) ((Symbol) stack.elementAt(top - 2)).value;
                    ObjectList ordering = (ObjectList) ((Symbol) stack.elementAt(top - 1)).value;
                    Object limit = ((Symbol) stack.elementAt(top - 0)).value;
                    ColumnBinding select = new ColumnBinding(fromList, quantifier, topClause, selectList, whereCondition, grouping, ordering, limit);
                    // Replaces where and subquery with the lists collected at this depth. The size
                    // test is the same as in action 3, so when no list exists for this depth, the
                    // values set by the constructor stay.
                    if (this.context.voidBuffers.size() == this.context.mode + 1) {
                        select.where = WhereClause.fromList((ObjectList) this.context.voidBuffers.elementAt(this.context.mode));
                        select.subquery = SubqueryResult.createArray((ObjectList) this.context.nullBuffers.elementAt(this.context.mode));
                    }

                    return new Symbol(16, select);
                }
            case 46:
                {
                    // Action 46 has no column list and passes null for it. Action 47 takes the
                    // column list from two below the top. Both keep the source as a plain Object.
                    result = null;
                    QualifiedName table = (QualifiedName) ((Symbol) stack.elementAt(top - 1)).value;
                    Object source = ((Symbol) stack.elementAt(top - 0)).value;
                    ValueHolder holder = new ValueHolder(table, null, source);
                    return new Symbol(11, holder);
                }
            case 47:
                {
                    result = null;
                    QualifiedName table = (QualifiedName) ((Symbol) stack.elementAt(top - 4)).value;
                    ObjectList columns = (ObjectList) ((Symbol) stack.elementAt(top - 2)).value;
                    Object source = ((Symbol) stack.elementAt(top - 0)).value;
                    ValueHolder holder = new ValueHolder(table, columns, source);
                    return new Symbol(11, holder);
                }
            case 48:
                {
                    // Actions 48 to 50 give the source of these statements as a value list, a
                    // select or a column reference, all under number 45. The consumer has to check
                    // the runtime type.
                    result = null;
                    ObjectList values = (ObjectList) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(45, values);
                }
            case 49:
                {
                    result = null;
                    ColumnBinding select = (ColumnBinding) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(45, select);
                }
            case 50:
                {
                    result = null;
                    ColumnRef ref = (ColumnRef) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(45, ref);
                }
            case 51:
                {
                    // Pairs an optional flag, which is null when absent, with a qualified name.
                    result = null;
                    Boolean flag = (Boolean) ((Symbol) stack.elementAt(top - 1)).value;
                    QualifiedName name = (QualifiedName) ((Symbol) stack.elementAt(top - 0)).value;
                    ColumnMeta meta = new ColumnMeta(name, flag);
                    return new Symbol(26, meta);
                }
            case 52:
                {
                    // CREATE SEQUENCE rejects the option key 151, which the error message names as
                    // RESTART. The options map may be null when no options were written, so null
                    // is checked first.
                    result = null;
                    Boolean flag = (Boolean) ((Symbol) stack.elementAt(top - 2)).value;
                    QualifiedName name = (QualifiedName) ((Symbol) stack.elementAt(top - 1)).value;
                    ParamMap options = (ParamMap) ((Symbol) stack.elementAt(top - 0)).value;
                    if (options != null && options.containsKey(151)) {
                        throw SQLState.SQLException("Syntax Error: RESTART properity can't be used in CREATE SEQUENCE.", 270336);
                    }

                    SequenceCreateParams sequence = new SequenceCreateParams(name, flag, options);
                    return new Symbol(25, sequence);
                }
            case 53:
                {
                    // The matching ALTER rule rejects key 149, which the message names as START.
                    // The result is still built when options is null.
                    result = null;
                    QualifiedName name = (QualifiedName) ((Symbol) stack.elementAt(top - 1)).value;
                    ParamMap options = (ParamMap) ((Symbol) stack.elementAt(top - 0)).value;
                    if (options != null && options.containsKey(149)) {
                        throw SQLState.SQLException("Syntax Error: START properity can't be used in ALTER SEQUENCE.", 270336);
                    }

                    IndexDefinition sequence = new IndexDefinition(name, options);
                    return new Symbol(27, sequence);
                }
            // Actions 54 and 55 make the option list optional. Absence gives null, which is why
            // actions 52 and 53 test options against null before using it.
            case 54:
                return new Symbol(111, null);
            case 55:
                {
                    result = null;
                    ParamMap options = (ParamMap) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(111, options);
                }
            case 56:
                {
                    // Starts the sequence option map. The option arrives as a Symbol whose sym is
                    // the option key and whose value is its argument, and SequenceSpec.apply
                    // stores it under that key.
                    result = null;
                    Symbol option = (Symbol) ((Symbol) stack.elementAt(top - 0)).value;
                    ParamMap options = new ParamMap();
                    SequenceSpec.apply(options, option.sym, option.value);
                    return new Symbol(112, options);
                }
            case 57:
                {
                    result = null;
                    // Each further option is applied to the same ParamMap, so the order of options
                    // decides which one is applied last when a key repeats.
                    ParamMap options = (ParamMap) ((Symbol) stack.elementAt(top - 1)).value;
                    Symbol option = (Symbol) ((Symbol) stack.elementAt(top - 0)).value;
                    SequenceSpec.apply(options, option.sym, option.value);
                    return new Symbol(112, options);
                }
            case 58:
                {
                    // Actions 58 to 65 pass each kind of sequence option Symbol through unchanged,
                    // keeping its sym key and value for actions 56 and 57.
                    result = null;
                    Symbol option = (Symbol) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(110, option);
                }
            case 59:
                {
                    result = null;
                    Symbol option = (Symbol) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(110, option);
                }
            case 60:
                {
                    result = null;
                    Symbol option = (Symbol) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(110, option);
                }
            case 61:
                {
                    result = null;
                    Symbol option = (Symbol) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(110, option);
                }
            case 62:
                {
                    result = null;
                    Symbol option = (Symbol) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(110, option);
                }
            case 63:
                {
                    result = null;
                    Symbol option = (Symbol) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(110, option);
                }
            case 64:
                {
                    result = null;
                    Symbol option = (Symbol) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(110, option);
                }
            case 65:
                {
                    result = null;
                    Symbol option = (Symbol) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(110, option);
                }
            case 66:
                {
                    // Only four type codes are accepted for a sequence. The error message names
                    // them SMALLINT, TINYINT, INT and BIGINT. The whole type token is passed on so
                    // its sym keeps the type.
                    result = null;
                    Symbol typeItem = (Symbol) stack.elementAt(top - 0);
                    if (typeItem.sym != 5 && typeItem.sym != -6 && typeItem.sym != 4 && typeItem.sym != -5) {
                        throw SQLState.SQLException("Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT", 270336);
                    }

                    return new Symbol(102, typeItem);
                }
            case 67:
                {
                    // Reuses the option keyword token as the option itself. Its sym stays as the
                    // key that SequenceSpec.apply reads, and its value is overwritten with the
                    // number on top of the stack. Actions 68 to 75 follow the same pattern with
                    // their own result numbers.
                    result = null;
                    Symbol option = (Symbol) stack.elementAt(top - 1);
                    option.value = (Number) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(103, option);
                }
            case 68:
                {
                    result = null;
                    Symbol option = (Symbol) stack.elementAt(top - 1);
                    option.value = (Number) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(108, option);
                }
            case 69:
                {
                    result = null;
                    Symbol option = (Symbol) stack.elementAt(top - 1);
                    option.value = (Number) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(104, option);
                }
            case 70:
                {
                    // The form without a number sets the token's value to null, so the option key
                    // is still recorded without an argument. Actions 72, 74 and 76 do the same.
                    result = null;
                    Symbol option = (Symbol) stack.elementAt(top - 0);
                    option.value = null;
                    return new Symbol(105, option);
                }
            case 71:
                {
                    result = null;
                    Symbol option = (Symbol) stack.elementAt(top - 1);
                    option.value = (Number) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(105, option);
                }
            case 72:
                {
                    result = null;
                    Symbol option = (Symbol) stack.elementAt(top - 0);
                    option.value = null;
                    return new Symbol(106, option);
                }
            case 73:
                {
                    result = null;
                    Symbol option = (Symbol) stack.elementAt(top - 1);
                    option.value = (Number) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(106, option);
                }
            case 74:
                {
                    result = null;
                    Symbol option = (Symbol) stack.elementAt(top - 0);
                    option.value = null;
                    return new Symbol(107, option);
                }
            case 75:
                {
                    result = null;
                    Symbol option = (Symbol) stack.elementAt(top - 1);
                    option.value = (Number) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(107, option);
                }
            case 76:
                {
                    result = null;
                    Symbol option = (Symbol) stack.elementAt(top - 0);
                    option.value = null;
                    return new Symbol(109, option);
                }
            case 77:
                {
                    // Unlike action 76, this form keeps whatever value the token already carried.
                    result = null;
                    Symbol option = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(109, option);
                }
            case 78:
                {
                    // A wildcard object with no fields set.
                    result = null;
                    Wildcard wildcard = new Wildcard();
                    return new Symbol(30, wildcard);
                }
            case 79:
                {
                    // Actions 79 to 83 wrap a single name. Actions 80 and 81 make that name
                    // optional, with null when absent.
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    SavepointSpec identifier = new SavepointSpec(name);
                    return new Symbol(31, identifier);
                }
            case 80:
                return new Symbol(117, null);
            case 81:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(117, name);
                }
            case 82:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    SavepointCreateSpec ref = new SavepointCreateSpec(name);
                    return new Symbol(32, ref);
                }
            case 83:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    SavepointReleaseSpec ref = new SavepointReleaseSpec(name);
                    return new Symbol(33, ref);
                }
            case 84:
                {
                    // Actions 84 and 85 convert the collected option map through
                    // TransactionOptions.parse before storing it. Action 86 has no options and
                    // passes null directly.
                    result = null;
                    ParamMap options = (ParamMap) ((Symbol) stack.elementAt(top - 0)).value;
                    QueryNode node = new QueryNode(TransactionOptions.parse(options));
                    return new Symbol(28, node);
                }
            case 85:
                {
                    result = null;
                    ParamMap options = (ParamMap) ((Symbol) stack.elementAt(top - 0)).value;
                    ParamStatement statement = new ParamStatement(TransactionOptions.parse(options));
                    return new Symbol(29, statement);
                }
            case 86:
                {
                    result = null;
                    ParamStatement statement = new ParamStatement(null);
                    return new Symbol(29, statement);
                }
            case 87:
                {
                    // Starts a transaction option map. TransactionOptions.setOption stores each
                    // option's value under its sym key.
                    result = null;
                    Symbol option = (Symbol) ((Symbol) stack.elementAt(top - 0)).value;
                    ParamMap options = new ParamMap();
                    TransactionOptions.setOption(options, option.sym, option.value);
                    return new Symbol(113, options);
                }
            case 88:
                {
                    // The next option is two below the map, with a separator token between them.
                    // The same map object is returned.
                    result = null;
                    ParamMap options = (ParamMap) ((Symbol) stack.elementAt(top - 2)).value;
                    Symbol option = (Symbol) ((Symbol) stack.elementAt(top - 0)).value;
                    TransactionOptions.setOption(options, option.sym, option.value);
                    return new Symbol(113, options);
                }
            case 89:
                {
                    // Actions 89 and 90 pass a nested option Symbol up unchanged.
                    result = null;
                    Symbol option = (Symbol) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(114, option);
                }
            case 90:
                {
                    result = null;
                    Symbol option = (Symbol) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(114, option);
                }
            case 91:
                {
                    // Actions 91 to 94 map four alternatives to the values 1, 2, 4 and 8 under key
                    // 158. Each value is a separate bit.
                    result = null;
                    Symbol option = new Symbol(158, new Integer(1));
                    return new Symbol(115, option);
                }
            case 92:
                {
                    result = null;
                    Symbol option = new Symbol(158, new Integer(2));
                    return new Symbol(115, option);
                }
            case 93:
                {
                    result = null;
                    Symbol option = new Symbol(158, new Integer(4));
                    return new Symbol(115, option);
                }
            case 94:
                {
                    result = null;
                    Symbol option = new Symbol(158, new Integer(8));
                    return new Symbol(115, option);
                }
            case 95:
                {
                    // Actions 95 and 96 record TRUE or FALSE under key 167.
                    result = null;
                    Symbol option = new Symbol(167, Boolean.TRUE);
                    return new Symbol(116, option);
                }
            case 96:
                {
                    result = null;
                    Symbol option = new Symbol(167, Boolean.FALSE);
                    return new Symbol(116, option);
                }
            case 97:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 2)).value;
                    ObjectList columns = (ObjectList) ((Symbol) stack.elementAt(top - 1)).value;
                    // The call keeps its name only, as executeProcedure reads no more.
                    ProcedureCall columnList = new ProcedureCall(name);
                    return new Symbol(34, columnList);
                }
            case 98:
                {
                    result = null;
                    ColumnRef ref = (ColumnRef) ((Symbol) stack.elementAt(top - 5)).value;
                    String name = (String) ((Symbol) stack.elementAt(top - 2)).value;
                    ObjectList columns = (ObjectList) ((Symbol) stack.elementAt(top - 1)).value;
                    ProcedureCall columnList = new ProcedureCall(name);
                    return new Symbol(34, columnList);
                }
            // Actions 99 to 101 make the argument list optional. Actions 99 and 100 give null, and
            // action 101 takes the list from inside its brackets.
            case 99:
                return new Symbol(99, null);
            case 100:
                return new Symbol(99, null);
            case 101:
                {
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 1)).value;
                    return new Symbol(99, list);
                }
            case 102:
                {
                    // Collects column references into a list. The separator between items keeps
                    // the existing list two below the top.
                    result = null;
                    ColumnRef ref = (ColumnRef) ((Symbol) stack.elementAt(top - 0)).value;
                    ObjectList list = new ObjectList(10);
                    list.add(ref);
                    return new Symbol(98, list);
                }
            case 103:
                {
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 2)).value;
                    ColumnRef ref = (ColumnRef) ((Symbol) stack.elementAt(top - 0)).value;
                    list.add(ref);
                    return new Symbol(98, list);
                }
            case 104:
                {
                    // Pairs an optional flag with a table name.
                    result = null;
                    Boolean flag = (Boolean) ((Symbol) stack.elementAt(top - 1)).value;
                    QualifiedName name = (QualifiedName) ((Symbol) stack.elementAt(top - 0)).value;
                    DeleteSpec tableRef = new DeleteSpec(name, flag);
                    return new Symbol(5, tableRef);
                }
            case 105:
                {
                    // Actions 105 to 107 fill the two trailing parts of a BufferedRecordSet. When
                    // only one part is written, the other slot is null. The part's grammar rule,
                    // not its position, decides which slot it goes into.
                    result = null;
                    Boolean flag = (Boolean) ((Symbol) stack.elementAt(top - 2)).value;
                    QualifiedName name = (QualifiedName) ((Symbol) stack.elementAt(top - 1)).value;
                    Object second = ((Symbol) stack.elementAt(top - 0)).value;
                    BufferedRecordSet recordSet = new BufferedRecordSet(name, flag, null, second);
                    return new Symbol(4, recordSet);
                }
            case 106:
                {
                    result = null;
                    Boolean flag = (Boolean) ((Symbol) stack.elementAt(top - 2)).value;
                    QualifiedName name = (QualifiedName) ((Symbol) stack.elementAt(top - 1)).value;
                    Object first = ((Symbol) stack.elementAt(top - 0)).value;
                    BufferedRecordSet recordSet = new BufferedRecordSet(name, flag, first, null);
                    return new Symbol(4, recordSet);
                }
            case 107:
                {
                    result = null;
                    Boolean flag = (Boolean) ((Symbol) stack.elementAt(top - 3)).value;
                    QualifiedName name = (QualifiedName) ((Symbol) stack.elementAt(top - 2)).value;
                    Object first = ((Symbol) stack.elementAt(top - 1)).value;
                    Object second = ((Symbol) stack.elementAt(top - 0)).value;
                    BufferedRecordSet recordSet = new BufferedRecordSet(name, flag, first, second);
                    return new Symbol(4, recordSet);
                }
            case 108:
                {
                    // The value under number 66 is an ObjectList in action 108 but a two-element
                    // Object array of lists in action 109, so whatever reads it must check the
                    // type.
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 1)).value;
                    return new Symbol(66, list);
                }
            case 109:
                {
                    result = null;
                    ObjectList first = (ObjectList) ((Symbol) stack.elementAt(top - 6)).value;
                    ObjectList second = (ObjectList) ((Symbol) stack.elementAt(top - 2)).value;
                    Object[] pair = new Object[]{first, second};
                    return new Symbol(66, pair);
                }
            case 110:
                {
                    // Actions 110 and 111 give either a select or a column reference under number
                    // 54.
                    result = null;
                    ColumnBinding select = (ColumnBinding) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(54, select);
                }
            case 111:
                {
                    result = null;
                    ColumnRef ref = (ColumnRef) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(54, ref);
                }
            case 112:
                {
                    // Actions 112 to 134 pass the whole token Symbol, not just its value, so the
                    // consumer receives both the token's sym and its value. Action 136 relies on
                    // this when it reads the name from the nested Symbol.
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(36, item);
                }
            case 113:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(36, item);
                }
            case 114:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(36, item);
                }
            case 115:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(36, item);
                }
            case 116:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(36, item);
                }
            case 117:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(36, item);
                }
            case 118:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(36, item);
                }
            case 119:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(36, item);
                }
            case 120:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(36, item);
                }
            case 121:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(36, item);
                }
            case 122:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(36, item);
                }
            case 123:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(36, item);
                }
            case 124:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(36, item);
                }
            case 125:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(36, item);
                }
            case 126:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(36, item);
                }
            case 127:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(36, item);
                }
            case 128:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(36, item);
                }
            case 129:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(36, item);
                }
            case 130:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(36, item);
                }
            case 131:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(36, item);
                }
            case 132:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(36, item);
                }
            case 133:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(36, item);
                }
            case 134:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(36, item);
                }
            case 135:
                {
                    // Action 135 takes a plain identifier string. Action 136 takes a keyword token
                    // produced by actions 112 to 134.
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(37, name);
                }
            case 136:
                {
                    result = null;
                    // The name is nested one level deeper: the stack item's value is itself a
                    // Symbol whose value is the string.
                    String name = (String) ((Symbol) ((Symbol) stack.elementAt(top - 0)).value).value;
                    return new Symbol(37, name);
                }
            case 137:
                {
                    // Column-name forms. A plain string is kept. An escape-style value must be a
                    // ColumnName and is replaced by its name, otherwise parsing fails.
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(39, name);
                }
            case 138:
                {
                    result = null;
                    Object value = ((Symbol) stack.elementAt(top - 0)).value;
                    if (!(value instanceof ColumnName)) {
                        throw SQLState.SQLException("Syntax Error: {v 'columnName'} should be used as column name", 270336);
                    }

                    String name = ((ColumnName) value).getName();
                    return new Symbol(39, name);
                }
            case 139:
                {
                    // Actions 139 and 140 build a possibly qualified name. String.valueOf turns a
                    // null qualifier into the text "null", so the result is never null. For
                    // example, qualifier s and name t give "s.t".
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(40, name);
                }
            case 140:
                {
                    result = null;
                    String qualifier = (String) ((Symbol) stack.elementAt(top - 2)).value;
                    String name = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    String fullName = String.valueOf(qualifier) + "." + name;
                    return new Symbol(40, fullName);
                }
            case 141:
                {
                    // Builds a plain list of names, one added per reduction in source order.
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    ObjectList list = new ObjectList(10);
                    list.add((Object) name);
                    return new Symbol(61, list);
                }
            case 142:
                {
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 2)).value;
                    String name = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    list.add((Object) name);
                    return new Symbol(61, list);
                }
            case 143:
                {
                    // A select item without an alias is passed on as is. Actions 144 and 145 run
                    // it through makeNamedValue, with the alias on top and the value one or two
                    // below, depending on whether a keyword sits between them.
                    result = null;
                    Object value = ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(55, value);
                }
            case 144:
                {
                    result = null;
                    ColumnName named = makeNamedValue(((Symbol) stack.elementAt(top - 1)).value, (String) ((Symbol) stack.elementAt(top - 0)).value);
                    return new Symbol(55, named);
                }
            case 145:
                {
                    result = null;
                    ColumnName named = makeNamedValue(((Symbol) stack.elementAt(top - 2)).value, (String) ((Symbol) stack.elementAt(top - 0)).value);
                    return new Symbol(55, named);
                }
            case 146:
                {
                    // Name-list forms as String arrays. Action 146 gives an empty array. Action
                    // 147 gives a one-element array with the name two below the top.
                    result = null;
                    String[] names = new String[0];
                    return new Symbol(55, names);
                }
            case 147:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 2)).value;
                    String[] names = new String[]{name};
                    return new Symbol(55, names);
                }
            // Actions 148 to 150 produce a three-way option: null when absent, FALSE for one
            // keyword, and either a list or TRUE for the other. Action 149 gives TRUE when its
            // optional list is null.
            case 148:
                return new Symbol(69, null);
            case 149:
                {
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 0)).value;
                    Object value = list == null ? Boolean.TRUE : list;
                    return new Symbol(69, value);
                }
            case 150:
                {
                    result = null;
                    Boolean flag = Boolean.FALSE;
                    return new Symbol(69, flag);
                }
            // Actions 151 to 153 give the top clause as null, a plain Number for a row count, or a
            // one-element array that marks a percentage.
            case 151:
                return new Symbol(70, null);
            case 152:
                {
                    result = null;
                    Number count = (Number) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(70, count);
                }
            case 153:
                {
                    result = null;
                    Number percent = (Number) ((Symbol) stack.elementAt(top - 1)).value;
                    // The range check uses intValue, so fractions are truncated first. For
                    // example, 100.7 becomes 100 and passes, and -0.5 becomes 0 and passes, while
                    // 101 fails with a syntax error.
                    if (percent.intValue() >= 0 && percent.intValue() <= 100) {
                        Object[] wrapped = new Object[]{percent};
                        return new Symbol(70, wrapped);
                    }

                    throw SQLState.SQLException("Syntax Error: n of 'top n percent' should between 0~100.", 270336);
                }
            case 154:
                {
                    // Builds a general value list, one item per reduction.
                    result = null;
                    Object value = ((Symbol) stack.elementAt(top - 0)).value;
                    ObjectList list = new ObjectList(10);
                    list.add(value);
                    return new Symbol(62, list);
                }
            case 155:
                {
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 2)).value;
                    Object value = ((Symbol) stack.elementAt(top - 0)).value;
                    list.add(value);
                    return new Symbol(62, list);
                }
            case 156:
                {
                    // Actions 156 and 157 wrap a single name. Action 158 builds a three-part name
                    // from the items at top-4, top-2 and top-0. Action 159 builds a two-part name
                    // with a null first part.
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    QualifiedName qualifiedName = new QualifiedName(name);
                    return new Symbol(57, qualifiedName);
                }
            case 157:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    QualifiedName qualifiedName = new QualifiedName(name);
                    return new Symbol(57, qualifiedName);
                }
            case 158:
                {
                    result = null;
                    String catalog = (String) ((Symbol) stack.elementAt(top - 4)).value;
                    String schema = (String) ((Symbol) stack.elementAt(top - 2)).value;
                    String table = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    QualifiedName qualifiedName = new QualifiedName(catalog, schema, table, null);
                    return new Symbol(57, qualifiedName);
                }
            case 159:
                {
                    result = null;
                    String schema = (String) ((Symbol) stack.elementAt(top - 2)).value;
                    String table = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    QualifiedName qualifiedName = new QualifiedName(null, schema, table, null);
                    return new Symbol(57, qualifiedName);
                }
            case 160:
                {
                    // Actions 160 to 163 give the kinds of table reference under number 58: a
                    // named table, a subquery reference, a bracketed join or a value-derived
                    // table.
                    result = null;
                    QualifiedName qualifiedName = (QualifiedName) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(58, qualifiedName);
                }
            case 161:
                {
                    result = null;
                    // The reference holds the index of the last WhereClause registered at the
                    // current depth. Action 358 has just added the subquery to that list, so with
                    // two entries the index is 1. The list for this depth must already exist, or
                    // get fails.
                    SubqueryRef subqueryRef = new SubqueryRef(((ObjectList) this.context.voidBuffers.get(this.context.mode)).size() - 1);
                    return new Symbol(58, subqueryRef);
                }
            case 162:
                {
                    result = null;
                    DerivedTable join = (DerivedTable) ((Symbol) stack.elementAt(top - 1)).value;
                    // A join read from inside brackets is marked as correlated before it is passed
                    // on. The brackets sit on both sides of it on the stack.
                    join.correlated = true;
                    return new Symbol(58, join);
                }
            case 163:
                {
                    result = null;
                    ObjectList values = (ObjectList) ((Symbol) stack.elementAt(top - 6)).value;
                    String name = (String) ((Symbol) stack.elementAt(top - 3)).value;
                    ObjectList columns = (ObjectList) ((Symbol) stack.elementAt(top - 1)).value;
                    // Builds a derived table from its values list (top-6), name (top-3) and column
                    // list (top-1), together with the runner's current table name.
                    JoinSpec joinSpec = new JoinSpec(name, columns, values, this.context.tableName);
                    return new Symbol(58, joinSpec);
                }
            case 164:
                {
                    // Actions 164 to 166 take a table source with an optional alias. The alias is
                    // set through assignName, and the same source object is returned.
                    result = null;
                    Object source = ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(59, source);
                }
            case 165:
                {
                    result = null;
                    Object source = ((Symbol) stack.elementAt(top - 1)).value;
                    String alias = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    assignName(source, alias);
                    return new Symbol(59, source);
                }
            case 166:
                {
                    result = null;
                    Object source = ((Symbol) stack.elementAt(top - 2)).value;
                    String alias = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    assignName(source, alias);
                    return new Symbol(59, source);
                }
            case 167:
                {
                    // Actions 167 and 168 read the same six parts. Action 168 has one item fewer,
                    // so every position is one lower. The source is the deepest item, and the
                    // alias is on top.
                    result = null;
                    Object source = ((Symbol) stack.elementAt(top - 15)).value;
                    String first = (String) ((Symbol) stack.elementAt(top - 12)).value;
                    String second = (String) ((Symbol) stack.elementAt(top - 10)).value;
                    String third = (String) ((Symbol) stack.elementAt(top - 7)).value;
                    ObjectList columns = (ObjectList) ((Symbol) stack.elementAt(top - 4)).value;
                    String alias = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    AggregateStatement aggregate = new AggregateStatement(source, first, second, third, columns, alias);
                    return new Symbol(59, aggregate);
                }
            case 168:
                {
                    result = null;
                    Object source = ((Symbol) stack.elementAt(top - 14)).value;
                    String first = (String) ((Symbol) stack.elementAt(top - 11)).value;
                    String second = (String) ((Symbol) stack.elementAt(top - 9)).value;
                    String third = (String) ((Symbol) stack.elementAt(top - 6)).value;
                    ObjectList columns = (ObjectList) ((Symbol) stack.elementAt(top - 3)).value;
                    String alias = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    AggregateStatement aggregate = new AggregateStatement(source, first, second, third, columns, alias);
                    return new Symbol(59, aggregate);
                }
            case 169:
                {
                    // Actions 169 and 170 are the two-name variants of actions 167 and 168, again
                    // offset by one item, and build a CreateTableSpec.
                    result = null;
                    Object source = ((Symbol) stack.elementAt(top - 12)).value;
                    String first = (String) ((Symbol) stack.elementAt(top - 9)).value;
                    String second = (String) ((Symbol) stack.elementAt(top - 7)).value;
                    ObjectList columns = (ObjectList) ((Symbol) stack.elementAt(top - 4)).value;
                    String alias = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    CreateTableSpec spec = new CreateTableSpec(source, first, second, columns, alias);
                    return new Symbol(59, spec);
                }
            case 170:
                {
                    result = null;
                    Object source = ((Symbol) stack.elementAt(top - 11)).value;
                    String first = (String) ((Symbol) stack.elementAt(top - 8)).value;
                    String second = (String) ((Symbol) stack.elementAt(top - 6)).value;
                    ObjectList columns = (ObjectList) ((Symbol) stack.elementAt(top - 3)).value;
                    String alias = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    CreateTableSpec spec = new CreateTableSpec(source, first, second, columns, alias);
                    return new Symbol(59, spec);
                }
            case 171:
                {
                    // Builds a join from a left and a right source and an optional condition. The
                    // join token's sym gives the join type, and whether its value is non-null is
                    // passed as a boolean flag.
                    result = null;
                    Object left = ((Symbol) stack.elementAt(top - 3)).value;
                    Symbol joinType = (Symbol) stack.elementAt(top - 2);
                    Object right = ((Symbol) stack.elementAt(top - 1)).value;
                    Object condition = ((Symbol) stack.elementAt(top - 0)).value;
                    DerivedTable join = new DerivedTable(left, right, joinType.sym, joinType.value != null, condition);
                    return new Symbol(50, join);
                }
            case 172:
                {
                    // Action 172 chains a further join onto an existing one. The left side is the
                    // previous join object, so a run of joins nests to the left.
                    result = null;
                    DerivedTable left = (DerivedTable) ((Symbol) stack.elementAt(top - 3)).value;
                    Symbol joinType = (Symbol) stack.elementAt(top - 2);
                    Object right = ((Symbol) stack.elementAt(top - 1)).value;
                    Object condition = ((Symbol) stack.elementAt(top - 0)).value;
                    DerivedTable join = new DerivedTable(left, right, joinType.sym, joinType.value != null, condition);
                    return new Symbol(50, join);
                }
            // Actions 173 to 175 give the join condition: null when absent, a checked boolean
            // condition, or a bracketed list.
            case 173:
                return new Symbol(49, null);
            case 174:
                {
                    result = null;
                    Object condition = evaluateBooleanCondition(((Symbol) stack.elementAt(top - 0)).value, this.context.tableName);
                    return new Symbol(49, condition);
                }
            case 175:
                {
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 1)).value;
                    return new Symbol(49, list);
                }
            case 176:
                {
                    // Actions 176 and 177 accept either a plain table source or a join as one FROM
                    // item.
                    result = null;
                    Object source = ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(60, source);
                }
            case 177:
                {
                    result = null;
                    DerivedTable join = (DerivedTable) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(60, join);
                }
            case 178:
                {
                    // Actions 178 to 181 build two separate lists under numbers 64 and 75. Each
                    // keeps an existing list two below the top.
                    result = null;
                    Object value = ((Symbol) stack.elementAt(top - 0)).value;
                    ObjectList list = new ObjectList(10);
                    list.add(value);
                    return new Symbol(64, list);
                }
            case 179:
                {
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 2)).value;
                    Object value = ((Symbol) stack.elementAt(top - 0)).value;
                    list.add(value);
                    return new Symbol(64, list);
                }
            case 180:
                {
                    result = null;
                    Object value = ((Symbol) stack.elementAt(top - 0)).value;
                    ObjectList list = new ObjectList(10);
                    list.add(value);
                    return new Symbol(75, list);
                }
            case 181:
                {
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 2)).value;
                    Object value = ((Symbol) stack.elementAt(top - 0)).value;
                    list.add(value);
                    return new Symbol(75, list);
                }
            case 182:
                {
                    // The value is evaluated against the current table name right away, so it is
                    // stored in its evaluated form.
                    result = null;
                    Object value = ValueOps.evaluate(((Symbol) stack.elementAt(top - 0)).value, this.context.tableName);
                    return new Symbol(74, value);
                }
            case 183:
                {
                    // Builds the list of column definitions, each added in declaration order.
                    result = null;
                    ColumnInfo column = (ColumnInfo) ((Symbol) stack.elementAt(top - 0)).value;
                    ObjectList list = new ObjectList(10);
                    list.add(column);
                    return new Symbol(65, list);
                }
            case 184:
                {
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 2)).value;
                    ColumnInfo column = (ColumnInfo) ((Symbol) stack.elementAt(top - 0)).value;
                    list.add(column);
                    return new Symbol(65, list);
                }
            case 185:
                {
                    // Applies the optional attributes that follow a column type. For four of them,
                    // only whether the attribute was written matters: any non-null value sets the
                    // property. The default value arrives wrapped in a one-element array, so an
                    // explicit null default can still be told apart from no default.
                    result = null;
                    ColumnInfo column = (ColumnInfo) ((Symbol) stack.elementAt(top - 5)).value;
                    Boolean radixFlag = (Boolean) ((Symbol) stack.elementAt(top - 4)).value;
                    Boolean writable = (Boolean) ((Symbol) stack.elementAt(top - 3)).value;
                    Object[] defaultValue = (Object[]) ((Symbol) stack.elementAt(top - 2)).value;
                    Boolean nullable = (Boolean) ((Symbol) stack.elementAt(top - 1)).value;
                    Boolean readOnly = (Boolean) ((Symbol) stack.elementAt(top - 0)).value;
                    // This flag keeps its value: TRUE gives radix 1 and FALSE gives 0. A null flag
                    // leaves the radix unchanged.
                    if (radixFlag != null) {
                        column.setRadix(radixFlag.booleanValue() ? 1 : 0);
                    }

                    if (writable != null) {
                        column.setWritable(true);
                    }

                    if (defaultValue != null) {
                        column.setValue(defaultValue[0]);
                    }

                    if (nullable != null) {
                        column.setNullable(true);
                    }

                    if (readOnly != null) {
                        column.setReadOnly(true);
                    }

                    return new Symbol(52, column);
                }
            case 186:
                {
                    // Actions 186 to 191 take the type code from the type token's sym. The length,
                    // when written, sits between brackets, so it is one below the top and the name
                    // is four below.
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 1)).value;
                    Symbol typeItem = (Symbol) stack.elementAt(top - 0);
                    ColumnInfo column = new ColumnInfo(name, typeItem.sym, 0, 0, 0, null);
                    return new Symbol(53, column);
                }
            case 187:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 4)).value;
                    Symbol typeItem = (Symbol) stack.elementAt(top - 3);
                    Number length = (Number) ((Symbol) stack.elementAt(top - 1)).value;
                    ColumnInfo column = new ColumnInfo(name, typeItem.sym, length.intValue(), 0, 0, null);
                    return new Symbol(53, column);
                }
            case 188:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 1)).value;
                    Symbol typeItem = (Symbol) stack.elementAt(top - 0);
                    ColumnInfo column = new ColumnInfo(name, typeItem.sym, 0, 0, 0, null);
                    return new Symbol(53, column);
                }
            case 189:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 4)).value;
                    Symbol typeItem = (Symbol) stack.elementAt(top - 3);
                    Number length = (Number) ((Symbol) stack.elementAt(top - 1)).value;
                    ColumnInfo column = new ColumnInfo(name, typeItem.sym, length.intValue(), 0, 0, null);
                    return new Symbol(53, column);
                }
            case 190:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 1)).value;
                    Symbol typeItem = (Symbol) stack.elementAt(top - 0);
                    ColumnInfo column = new ColumnInfo(name, typeItem.sym, 0, 0, 0, null);
                    return new Symbol(53, column);
                }
            case 191:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 4)).value;
                    Symbol typeItem = (Symbol) stack.elementAt(top - 3);
                    Number length = (Number) ((Symbol) stack.elementAt(top - 1)).value;
                    ColumnInfo column = new ColumnInfo(name, typeItem.sym, length.intValue(), 0, 0, null);
                    return new Symbol(53, column);
                }
            case 192:
                {
                    // With precision and scale, the precision is passed as both the second and the
                    // third size argument, and the scale as the fourth. For example, (10, 2) gives
                    // 10, 10, 2.
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 6)).value;
                    Symbol typeItem = (Symbol) stack.elementAt(top - 5);
                    Number precision = (Number) ((Symbol) stack.elementAt(top - 3)).value;
                    Number scale = (Number) ((Symbol) stack.elementAt(top - 1)).value;
                    ColumnInfo column = new ColumnInfo(name, typeItem.sym, precision.intValue(), precision.intValue(), scale.intValue(), null);
                    return new Symbol(53, column);
                }
            case 193:
                {
                    // Actions 193 to 205 use a fixed type code for each rule and do not read the
                    // token's sym. The token is only kept in typeToken.
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 1)).value;
                    typeToken = (Symbol) stack.elementAt(top - 0);
                    ColumnInfo column = new ColumnInfo(name, 4, 0, 0, 0, null);
                    return new Symbol(53, column);
                }
            case 194:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 1)).value;
                    typeToken = (Symbol) stack.elementAt(top - 0);
                    ColumnInfo column = new ColumnInfo(name, 1115, 0, 0, 0, null);
                    return new Symbol(53, column);
                }
            case 195:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 4)).value;
                    typeToken = (Symbol) stack.elementAt(top - 3);
                    Number length = (Number) ((Symbol) stack.elementAt(top - 1)).value;
                    ColumnInfo column = new ColumnInfo(name, 1, length.intValue(), 0, 0, null);
                    return new Symbol(53, column);
                }
            case 196:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 1)).value;
                    typeToken = (Symbol) stack.elementAt(top - 0);
                    ColumnInfo column = new ColumnInfo(name, 1115, 0, 0, 0, null);
                    return new Symbol(53, column);
                }
            case 197:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 4)).value;
                    typeToken = (Symbol) stack.elementAt(top - 3);
                    Number length = (Number) ((Symbol) stack.elementAt(top - 1)).value;
                    ColumnInfo column = new ColumnInfo(name, 1, length.intValue(), 0, 0, null);
                    return new Symbol(53, column);
                }
            case 198:
                {
                    // Actions 198 and 199 take a user-given type name as the last argument, with
                    // the same fixed type code and an optional length.
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 4)).value;
                    String typeName = (String) ((Symbol) stack.elementAt(top - 1)).value;
                    ColumnInfo column = new ColumnInfo(name, 1111, 0, 0, 0, typeName);
                    return new Symbol(53, column);
                }
            case 199:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 6)).value;
                    String typeName = (String) ((Symbol) stack.elementAt(top - 3)).value;
                    Number length = (Number) ((Symbol) stack.elementAt(top - 1)).value;
                    ColumnInfo column = new ColumnInfo(name, 1111, length.intValue(), 0, 0, typeName);
                    return new Symbol(53, column);
                }
            case 200:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 1)).value;
                    typeToken = (Symbol) stack.elementAt(top - 0);
                    ColumnInfo column = new ColumnInfo(name, 91, 0, 0, 0, null);
                    return new Symbol(53, column);
                }
            case 201:
                {
                    // For actions 201, 203 and 205, the string one below the top is passed in the
                    // last slot, where actions 198 and 199 pass a type name.
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 4)).value;
                    typeToken = (Symbol) stack.elementAt(top - 3);
                    String format = (String) ((Symbol) stack.elementAt(top - 1)).value;
                    ColumnInfo column = new ColumnInfo(name, 91, 0, 0, 0, format);
                    return new Symbol(53, column);
                }
            case 202:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 1)).value;
                    typeToken = (Symbol) stack.elementAt(top - 0);
                    ColumnInfo column = new ColumnInfo(name, 92, 0, 0, 0, null);
                    return new Symbol(53, column);
                }
            case 203:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 4)).value;
                    typeToken = (Symbol) stack.elementAt(top - 3);
                    String format = (String) ((Symbol) stack.elementAt(top - 1)).value;
                    ColumnInfo column = new ColumnInfo(name, 92, 0, 0, 0, format);
                    return new Symbol(53, column);
                }
            case 204:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 1)).value;
                    typeToken = (Symbol) stack.elementAt(top - 0);
                    ColumnInfo column = new ColumnInfo(name, 93, 0, 0, 0, null);
                    return new Symbol(53, column);
                }
            case 205:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 4)).value;
                    typeToken = (Symbol) stack.elementAt(top - 3);
                    String format = (String) ((Symbol) stack.elementAt(top - 1)).value;
                    ColumnInfo column = new ColumnInfo(name, 93, 0, 0, 0, format);
                    return new Symbol(53, column);
                }
            // Actions 206 and 207 give an optional condition: null when absent, otherwise one
            // checked by evaluateBooleanCondition.
            case 206:
                return new Symbol(46, null);
            case 207:
                {
                    result = null;
                    Object condition = evaluateBooleanCondition(((Symbol) stack.elementAt(top - 0)).value, this.context.tableName);
                    return new Symbol(46, condition);
                }
            // Actions 208 to 219 each give null when their optional clause is absent. Otherwise
            // they give the clause's list, a checked condition, a pair, or TRUE.
            case 208:
                return new Symbol(41, null);
            case 209:
                {
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 1)).value;
                    return new Symbol(41, list);
                }
            case 210:
                return new Symbol(42, null);
            case 211:
                {
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(42, list);
                }
            case 212:
                return new Symbol(47, null);
            case 213:
                {
                    result = null;
                    Object condition = evaluateBooleanCondition(((Symbol) stack.elementAt(top - 0)).value, this.context.tableName);
                    return new Symbol(47, condition);
                }
            case 214:
                return new Symbol(44, null);
            case 215:
                {
                    result = null;
                    // The first part sits three below the second, with the stack items between
                    // them not read. Both parts are packed into a two-element array.
                    Object first = ((Symbol) stack.elementAt(top - 3)).value;
                    Object second = ((Symbol) stack.elementAt(top - 0)).value;
                    Object[] pair = new Object[]{first, second};
                    return new Symbol(44, pair);
                }
            case 216:
                return new Symbol(43, null);
            case 217:
                {
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(43, list);
                }
            case 218:
                return new Symbol(48, null);
            case 219:
                {
                    result = null;
                    Boolean flag = Boolean.TRUE;
                    return new Symbol(48, flag);
                }
            case 220:
                {
                    // Builds a list of items, each added in order, with a separator between them.
                    result = null;
                    Object value = ((Symbol) stack.elementAt(top - 0)).value;
                    ObjectList list = new ObjectList(10);
                    list.add(value);
                    return new Symbol(77, list);
                }
            case 221:
                {
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 2)).value;
                    Object value = ((Symbol) stack.elementAt(top - 0)).value;
                    list.add(value);
                    return new Symbol(77, list);
                }
            case 222:
                {
                    // Action 222 passes a value on. Action 223 takes it from inside brackets.
                    // Action 224 wraps the bracketed value in a one-element array, which
                    // unwrapSingleElement later turns back into the value itself.
                    result = null;
                    Object value = ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(76, value);
                }
            case 223:
                {
                    result = null;
                    Object value = ((Symbol) stack.elementAt(top - 1)).value;
                    return new Symbol(76, value);
                }
            case 224:
                {
                    result = null;
                    Object value = ((Symbol) stack.elementAt(top - 1)).value;
                    Object[] wrapped = new Object[]{value};
                    return new Symbol(76, wrapped);
                }
            case 225:
                {
                    // Actions 225 to 235 pass whole token Symbols, so the sym of an operator or
                    // type keyword stays available to the consumer.
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(38, item);
                }
            case 226:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(38, item);
                }
            case 227:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(38, item);
                }
            case 228:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(38, item);
                }
            case 229:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(38, item);
                }
            case 230:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(38, item);
                }
            case 231:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(38, item);
                }
            case 232:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(38, item);
                }
            case 233:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(38, item);
                }
            case 234:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(38, item);
                }
            case 235:
                {
                    result = null;
                    Symbol item = (Symbol) stack.elementAt(top - 0);
                    return new Symbol(38, item);
                }
            case 236:
                {
                    // Primary expressions under number 78: numbers and strings as themselves, a
                    // bare name as a new ColumnName, and null for the null literal.
                    result = null;
                    Number number = (Number) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(78, number);
                }
            case 237:
                {
                    result = null;
                    String text = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(78, text);
                }
            case 238:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    ColumnName columnName = new ColumnName(name);
                    return new Symbol(78, columnName);
                }
            case 239:
                {
                    result = null;
                    Object value = ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(78, value);
                }
            case 240:
                return new Symbol(78, null);
            case 241:
                {
                    result = null;
                    Object value = ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(78, value);
                }
            case 242:
                {
                    result = null;
                    ColumnRef ref = (ColumnRef) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(78, ref);
                }
            case 243:
                {
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 1)).value;
                    // A bracketed list with one element gives just that element, so (a) acts like
                    // a. Two or more give an Object array. For example, (a, b) becomes {a, b},
                    // which action 270 later rejects on the left of IN.
                    Object value = list.size() == 1 ? list.get(0) : list.toArray();
                    return new Symbol(78, value);
                }
            case 244:
                {
                    result = null;
                    SubqueryResult subquery = (SubqueryResult) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(78, subquery);
                }
            case 245:
                {
                    result = null;
                    // A function called with no arguments, named by the string two below the top.
                    Object function = ValueOps.createFunction((String) ((Symbol) stack.elementAt(top - 2)).value);
                    return new Symbol(78, function);
                }
            case 246:
                {
                    result = null;
                    // A function with arguments. The argument list is converted to an array before
                    // the call.
                    Object function = ValueOps.createFunction((String) ((Symbol) stack.elementAt(top - 3)).value,
                            ((ObjectList) ((Symbol) stack.elementAt(top - 1)).value).toArray());
                    return new Symbol(78, function);
                }
            case 247:
                {
                    result = null;
                    String functionName = (String) ((Symbol) stack.elementAt(top - 3)).value;
                    // A star argument is accepted only for COUNT, in any letter case. COUNT gets a
                    // one-element argument array whose only entry is null.
                    if (!functionName.equalsIgnoreCase("COUNT")) {
                        throw SQLState.SQLException("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.", 270336);
                    }

                    Object function = ValueOps.createFunction(functionName, new Object[1]);
                    return new Symbol(78, function);
                }
            case 248:
                {
                    result = null;
                    // Action 248 is the no-argument form of a function whose name is a keyword
                    // token. The string is the value of the nested Symbol.
                    Object function = ValueOps.createFunction((String) ((Symbol) ((Symbol) stack.elementAt(top - 2)).value).value);
                    return new Symbol(78, function);
                }
            case 249:
                {
                    result = null;
                    Symbol functionItem = (Symbol) ((Symbol) stack.elementAt(top - 3)).value;
                    ObjectList arguments = (ObjectList) ((Symbol) stack.elementAt(top - 1)).value;
                    // The function name comes from the nested Symbol's value.
                    Object function = ValueOps.createFunction((String) functionItem.value, arguments.toArray());
                    return new Symbol(78, function);
                }
            case 250:
                {
                    result = null;
                    // Actions 250 to 253 pass different numbers of stack items to the
                    // FunctionCall.create overloads. The positions skip the separators and
                    // keywords between the arguments.
                    FunctionCall call = FunctionCall.create((String) ((Symbol) stack.elementAt(top - 6)).value,
                            ((Symbol) stack.elementAt(top - 4)).value, ((Symbol) stack.elementAt(top - 2)).value,
                            (String) ((Symbol) stack.elementAt(top - 1)).value);
                    return new Symbol(78, call);
                }
            case 251:
                {
                    result = null;
                    FunctionCall call = FunctionCall.create((String) ((Symbol) stack.elementAt(top - 7)).value,
                            ((Symbol) stack.elementAt(top - 5)).value, ((Symbol) stack.elementAt(top - 3)).value,
                            ((Symbol) stack.elementAt(top - 1)).value);
                    return new Symbol(78, call);
                }
            case 252:
                {
                    result = null;
                    FunctionCall call = FunctionCall.create((String) ((Symbol) stack.elementAt(top - 5)).value,
                            ((Symbol) stack.elementAt(top - 3)).value, ((Symbol) stack.elementAt(top - 1)).value);
                    return new Symbol(78, call);
                }
            case 253:
                {
                    result = null;
                    FunctionCall call = FunctionCall.create(((Symbol) stack.elementAt(top - 3)).value,
                            (String) ((Symbol) stack.elementAt(top - 1)).value);
                    return new Symbol(78, call);
                }
            case 254:
                {
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 0)).value;
                    // A FunctionCall with the fixed code -1 over all items of a list.
                    FunctionCall call = new FunctionCall(-1, list.toArray());
                    return new Symbol(78, call);
                }
            case 255:
                {
                    result = null;
                    // Actions 255 to 262 each apply a fixed operator code to the operands two
                    // below the top and on top, through evaluateBinary.
                    Object value = this.evaluateBinary(17, ((Symbol) stack.elementAt(top - 2)).value, ((Symbol) stack.elementAt(top - 0)).value);
                    return new Symbol(78, value);
                }
            case 256:
                {
                    result = null;
                    Object value = this.evaluateBinary(21, ((Symbol) stack.elementAt(top - 2)).value, ((Symbol) stack.elementAt(top - 0)).value);
                    return new Symbol(78, value);
                }
            case 257:
                {
                    result = null;
                    Object value = this.evaluateBinary(22, ((Symbol) stack.elementAt(top - 2)).value, ((Symbol) stack.elementAt(top - 0)).value);
                    return new Symbol(78, value);
                }
            case 258:
                {
                    result = null;
                    Object value = this.evaluateBinary(18, ((Symbol) stack.elementAt(top - 2)).value, ((Symbol) stack.elementAt(top - 0)).value);
                    return new Symbol(78, value);
                }
            case 259:
                {
                    result = null;
                    Object value = this.evaluateBinary(15, ((Symbol) stack.elementAt(top - 2)).value, ((Symbol) stack.elementAt(top - 0)).value);
                    return new Symbol(78, value);
                }
            case 260:
                {
                    result = null;
                    Object value = this.evaluateBinary(19, ((Symbol) stack.elementAt(top - 2)).value, ((Symbol) stack.elementAt(top - 0)).value);
                    return new Symbol(78, value);
                }
            case 261:
                {
                    result = null;
                    Object value = this.evaluateBinary(20, ((Symbol) stack.elementAt(top - 2)).value, ((Symbol) stack.elementAt(top - 0)).value);
                    return new Symbol(78, value);
                }
            case 262:
                {
                    result = null;
                    Object value = this.evaluateBinary(25, ((Symbol) stack.elementAt(top - 2)).value, ((Symbol) stack.elementAt(top - 0)).value);
                    return new Symbol(78, value);
                }
            case 263:
                {
                    result = null;
                    Object left = ((Symbol) stack.elementAt(top - 2)).value;
                    Symbol operator = (Symbol) stack.elementAt(top - 1);
                    Object right = ((Symbol) stack.elementAt(top - 0)).value;
                    // The operator code is not fixed here. It comes from the sym of the token
                    // between the two operands.
                    Object value = this.evaluateBinary(operator.sym, left, right);
                    return new Symbol(78, value);
                }
            case 264:
                {
                    result = null;
                    // Actions 264 and 265 use operator codes 58 and 59 in the same way as the
                    // other binary rules.
                    Object value = this.evaluateBinary(58, ((Symbol) stack.elementAt(top - 2)).value, ((Symbol) stack.elementAt(top - 0)).value);
                    return new Symbol(78, value);
                }
            case 265:
                {
                    result = null;
                    Object value = this.evaluateBinary(59, ((Symbol) stack.elementAt(top - 2)).value, ((Symbol) stack.elementAt(top - 0)).value);
                    return new Symbol(78, value);
                }
            case 266:
                {
                    result = null;
                    // A unary operator with code 60 is applied to the operand on top.
                    Object value = ValueOps.applyUnaryOp(60, ((Symbol) stack.elementAt(top - 0)).value, this.context.tableName);
                    return new Symbol(78, value);
                }
            case 267:
                {
                    result = null;
                    Object value = ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(78, value);
                }
            case 268:
                {
                    result = null;
                    Object operand = ((Symbol) stack.elementAt(top - 0)).value;
                    Object value;
                    // A Number operand goes to applyUnaryNumber. Any other operand goes to
                    // applyUnaryOp with the current table name.
                    if (operand instanceof Number) {
                        value = ValueOps.applyUnaryNumber(24, (Number) operand);
                    } else {
                        value = ValueOps.applyUnaryOp(24, operand, this.context.tableName);
                    }
                    return new Symbol(78, value);
                }
            case 269:
                {
                    result = null;
                    Object operand = ((Symbol) stack.elementAt(top - 2)).value;
                    // The operand is two below the top. A null flag one below the top selects
                    // operator 141, and any non-null flag selects 142.
                    Object value = ValueOps.applyUnaryOp((Boolean) ((Symbol) stack.elementAt(top - 1)).value == null ? 141 : 142, operand,
                            this.context.tableName);
                    return new Symbol(78, value);
                }
            case 270:
                {
                    result = null;
                    Object left = ((Symbol) stack.elementAt(top - 2)).value;
                    Boolean negated = (Boolean) ((Symbol) stack.elementAt(top - 1)).value;
                    Object values = ((Symbol) stack.elementAt(top - 0)).value;
                    // The left side is unwrapped first, so (a) IN list works. An operand that is
                    // still an array, such as (a, b), is a syntax error. The list on the right is
                    // unwrapped too, so a single bracketed value passes as that value.
                    Object operand = unwrapSingleElement(left);
                    if (operand instanceof Object[]) {
                        throw SQLState.SQLException("Syntax Error on IN expression.", 270336);
                    }

                    Condition condition = Condition.createIn(operand, negated, unwrapSingleElement(values));
                    return new Symbol(78, condition);
                }
            case 271:
                {
                    result = null;
                    Boolean negated = (Boolean) ((Symbol) stack.elementAt(top - 1)).value;
                    SubqueryResult subquery = (SubqueryResult) ((Symbol) stack.elementAt(top - 0)).value;
                    // A condition with code 38 over a subquery, carrying the optional negation
                    // flag.
                    Condition condition = new Condition(38, negated, subquery);
                    return new Symbol(78, condition);
                }
            case 272:
                {
                    result = null;
                    SubqueryResult subquery = (SubqueryResult) ((Symbol) stack.elementAt(top - 0)).value;
                    // Actions 272 and 273 change the subquery object in place, setting its type to
                    // 127 or 128 before passing it on.
                    subquery.type = 127;
                    return new Symbol(78, subquery);
                }
            case 273:
                {
                    result = null;
                    SubqueryResult subquery = (SubqueryResult) ((Symbol) stack.elementAt(top - 0)).value;
                    subquery.type = 128;
                    return new Symbol(78, subquery);
                }
            case 274:
                {
                    result = null;
                    Object left = ((Symbol) stack.elementAt(top - 2)).value;
                    Boolean negated = (Boolean) ((Symbol) stack.elementAt(top - 1)).value;
                    // LIKE without an escape clause uses backslash as the escape character.
                    Condition condition = Condition.createLike(left, ((Symbol) stack.elementAt(top - 0)).value, new Character('\\'), negated);
                    return new Symbol(78, condition);
                }
            case 275:
                {
                    result = null;
                    Object left = ((Symbol) stack.elementAt(top - 3)).value;
                    Boolean negated = (Boolean) ((Symbol) stack.elementAt(top - 2)).value;
                    Object pattern = ((Symbol) stack.elementAt(top - 1)).value;
                    Object escape = ((Symbol) stack.elementAt(top - 0)).value;
                    // An explicit escape must already be a Character. Any other value, such as a
                    // longer string, ends parsing with a syntax error.
                    if (escape instanceof Character) {
                        Condition condition = Condition.createLike(left, pattern, (Character) escape, negated);
                        return new Symbol(78, condition);
                    }

                    throw SQLState.SQLException("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE clause", 270336);
                }
            case 276:
                {
                    result = null;
                    Object left = ((Symbol) stack.elementAt(top - 2)).value;
                    Boolean negated = (Boolean) ((Symbol) stack.elementAt(top - 1)).value;
                    // Actions 276 and 277 build the case-insensitive form, with the same default
                    // backslash and the same Character check.
                    Condition condition = Condition.createLikeIgnoreCase(left, ((Symbol) stack.elementAt(top - 0)).value, new Character('\\'), negated);
                    return new Symbol(78, condition);
                }
            case 277:
                {
                    result = null;
                    Object left = ((Symbol) stack.elementAt(top - 3)).value;
                    Boolean negated = (Boolean) ((Symbol) stack.elementAt(top - 2)).value;
                    Object pattern = ((Symbol) stack.elementAt(top - 1)).value;
                    Object escape = ((Symbol) stack.elementAt(top - 0)).value;
                    if (escape instanceof Character) {
                        Condition condition = Condition.createLikeIgnoreCase(left, pattern, (Character) escape, negated);
                        return new Symbol(78, condition);
                    }

                    throw SQLState.SQLException("Syntax Error: {escape 'escape-character'} should be used in SQL ILIKE clause", 270336);
                }
            case 278:
                {
                    result = null;
                    // A value passed on unchanged as an expression.
                    Object value = ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(78, value);
                }
            case 279:
                {
                    result = null;
                    // Actions 279 and 280 build a range condition. Action 279 reads its negation
                    // flag seven below the top and passes TRUE as the last argument. Action 280
                    // reads its flag from between the operand and the lower bound and passes null.
                    Boolean negated = (Boolean) ((Symbol) stack.elementAt(top - 7)).value;
                    Object condition = Condition.createBetween(((Symbol) stack.elementAt(top - 5)).value, negated,
                            ((Symbol) stack.elementAt(top - 3)).value, ((Symbol) stack.elementAt(top - 1)).value, Boolean.TRUE);
                    return new Symbol(78, condition);
                }
            case 280:
                {
                    result = null;
                    Object condition = Condition.createBetween(((Symbol) stack.elementAt(top - 4)).value,
                            (Boolean) ((Symbol) stack.elementAt(top - 3)).value, ((Symbol) stack.elementAt(top - 2)).value,
                            ((Symbol) stack.elementAt(top - 0)).value, null);
                    return new Symbol(78, condition);
                }
            case 281:
                {
                    result = null;
                    // Actions 281 to 284 build a trim call. When the characters are not given they
                    // default to a single space, and when the mode is not given it defaults to
                    // "BOTH".
                    FunctionCall call = FunctionCall.create(((Symbol) stack.elementAt(top - 1)).value, " ", "BOTH");
                    return new Symbol(80, call);
                }
            case 282:
                {
                    result = null;
                    String trimCharacters = (String) ((Symbol) stack.elementAt(top - 3)).value;
                    FunctionCall call = FunctionCall.create(((Symbol) stack.elementAt(top - 1)).value, trimCharacters, "BOTH");
                    return new Symbol(80, call);
                }
            case 283:
                {
                    result = null;
                    String trimMode = (String) ((Symbol) stack.elementAt(top - 3)).value;
                    FunctionCall call = FunctionCall.create(((Symbol) stack.elementAt(top - 1)).value, " ", trimMode);
                    return new Symbol(80, call);
                }
            case 284:
                {
                    result = null;
                    String trimMode = (String) ((Symbol) stack.elementAt(top - 4)).value;
                    String trimCharacters = (String) ((Symbol) stack.elementAt(top - 3)).value;
                    FunctionCall call = FunctionCall.create(((Symbol) stack.elementAt(top - 1)).value, trimCharacters, trimMode);
                    return new Symbol(80, call);
                }
            case 285:
                {
                    // Builds a list of values, each added in order.
                    result = null;
                    Object value = ((Symbol) stack.elementAt(top - 0)).value;
                    ObjectList list = new ObjectList(10);
                    list.add(value);
                    return new Symbol(97, list);
                }
            case 286:
                {
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 2)).value;
                    Object value = ((Symbol) stack.elementAt(top - 0)).value;
                    list.add(value);
                    return new Symbol(97, list);
                }
            case 287:
                {
                    // Actions 287 and 288 pass a Number on unchanged.
                    result = null;
                    Number number = (Number) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(73, number);
                }
            case 288:
                {
                    result = null;
                    Number number = (Number) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(73, number);
                }
            case 289:
                {
                    // A named call built from a name and a single argument.
                    result = null;
                    Object call = FunctionCall.create((String) ((Symbol) stack.elementAt(top - 2)).value,
                            ((Symbol) stack.elementAt(top - 1)).value);
                    return new Symbol(79, call);
                }
            case 290:
                {
                    // Actions 290 and 291 give either a string or a column reference under number
                    // 81.
                    result = null;
                    String text = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(81, text);
                }
            case 291:
                {
                    result = null;
                    ColumnRef ref = (ColumnRef) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(81, ref);
                }
            case 292:
                {
                    result = null;
                    // Starts a CASE list with two null slots at positions 0 and 1. The first
                    // condition and value pair follows. Actions 295 to 297 pass the subject to
                    // insert at position 0 and the ELSE value to insert at position 1.
                    Object condition = ((Symbol) stack.elementAt(top - 2)).value;
                    Object value = ((Symbol) stack.elementAt(top - 0)).value;
                    ObjectList list = new ObjectList(10);
                    list.add((Object) null);
                    list.add((Object) null);
                    list.add(condition);
                    list.add(value);
                    return new Symbol(101, list);
                }
            case 293:
                {
                    result = null;
                    // Each further WHEN adds its condition and value as two more entries, so pairs
                    // are read two at a time from position 2 onward.
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 4)).value;
                    Object condition = ((Symbol) stack.elementAt(top - 2)).value;
                    Object value = ((Symbol) stack.elementAt(top - 0)).value;
                    list.add(condition);
                    list.add(value);
                    return new Symbol(101, list);
                }
            case 294:
                {
                    // Actions 294 to 297 give the four CASE shapes: with or without a subject, and
                    // with or without an ELSE value. In action 297 the subject is inserted before
                    // the ELSE value.
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 1)).value;
                    return new Symbol(100, list);
                }
            case 295:
                {
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 3)).value;
                    Object otherwise = ((Symbol) stack.elementAt(top - 1)).value;
                    list.insert(1, otherwise);
                    return new Symbol(100, list);
                }
            case 296:
                {
                    result = null;
                    Object subject = ((Symbol) stack.elementAt(top - 2)).value;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 1)).value;
                    list.insert(0, subject);
                    return new Symbol(100, list);
                }
            case 297:
                {
                    result = null;
                    Object subject = ((Symbol) stack.elementAt(top - 4)).value;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 3)).value;
                    Object otherwise = ((Symbol) stack.elementAt(top - 1)).value;
                    list.insert(0, subject);
                    list.insert(1, otherwise);
                    return new Symbol(100, list);
                }
            case 298:
                {
                    result = null;
                    // The flag, column list, name and table are read from four separate positions,
                    // and the item one below the top is not read.
                    Boolean flag = (Boolean) ((Symbol) stack.elementAt(top - 4)).value;
                    ObjectList columns = (ObjectList) ((Symbol) stack.elementAt(top - 3)).value;
                    String name = (String) ((Symbol) stack.elementAt(top - 2)).value;
                    QualifiedName table = (QualifiedName) ((Symbol) stack.elementAt(top - 0)).value;
                    ValueHolder2 holder = new ValueHolder2(table, name, columns, flag);
                    return new Symbol(21, holder);
                }
            // Actions 299 and 300 make a list optional, with null when absent.
            case 299:
                return new Symbol(83, null);
            case 300:
                {
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(83, list);
                }
            case 301:
                {
                    // Actions 301 to 304 build a name list. A name written with a length is added
                    // as a two-element array {name, length}, while a plain name is added as a
                    // String. Action 316 tells the two apart by type.
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    ObjectList list = new ObjectList(10);
                    list.add((Object) name);
                    return new Symbol(82, list);
                }
            case 302:
                {
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 2)).value;
                    String name = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    list.add((Object) name);
                    return new Symbol(82, list);
                }
            case 303:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 3)).value;
                    Number length = (Number) ((Symbol) stack.elementAt(top - 1)).value;
                    ObjectList list = new ObjectList(10);
                    list.add((Object) new Object[]{name, length});
                    return new Symbol(82, list);
                }
            case 304:
                {
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 5)).value;
                    String name = (String) ((Symbol) stack.elementAt(top - 3)).value;
                    Number length = (Number) ((Symbol) stack.elementAt(top - 1)).value;
                    list.add((Object) new Object[]{name, length});
                    return new Symbol(82, list);
                }
            case 305:
                {
                    // The list is two below the table name, with a keyword between them.
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 2)).value;
                    QualifiedName table = (QualifiedName) ((Symbol) stack.elementAt(top - 0)).value;
                    UpdateSpec orderBy = new UpdateSpec(table, list);
                    return new Symbol(22, orderBy);
                }
            // Actions 306 to 315 cover an optional list, a possibly qualified name, a name list,
            // an optional name and an optional TRUE flag, in the same patterns used above.
            case 306:
                return new Symbol(84, null);
            case 307:
                {
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(84, list);
                }
            case 308:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(56, name);
                }
            case 309:
                {
                    result = null;
                    String qualifier = (String) ((Symbol) stack.elementAt(top - 2)).value;
                    String name = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    String fullName = String.valueOf(qualifier) + "." + name;
                    return new Symbol(56, fullName);
                }
            case 310:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    ObjectList list = new ObjectList(10);
                    list.add((Object) name);
                    return new Symbol(63, list);
                }
            case 311:
                {
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 2)).value;
                    String name = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    list.add((Object) name);
                    return new Symbol(63, list);
                }
            case 312:
                return new Symbol(89, null);
            case 313:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(89, name);
                }
            case 314:
                return new Symbol(86, null);
            case 315:
                {
                    result = null;
                    Boolean flag = Boolean.TRUE;
                    return new Symbol(86, flag);
                }
            case 316:
                {
                    result = null;
                    // Builds an index definition. The option, the unique flag, the name list, the
                    // tag name, the table and the expression list sit at fixed depths from top-9
                    // down to top-1.
                    Object indexOption = ((Symbol) stack.elementAt(top - 9)).value;
                    Boolean unique = (Boolean) ((Symbol) stack.elementAt(top - 7)).value;
                    ObjectList indexNames = (ObjectList) ((Symbol) stack.elementAt(top - 6)).value;
                    String tagName = (String) ((Symbol) stack.elementAt(top - 5)).value;
                    QualifiedName table = (QualifiedName) ((Symbol) stack.elementAt(top - 3)).value;
                    ObjectList expressions = (ObjectList) ((Symbol) stack.elementAt(top - 1)).value;
                    // The two lists must have the same length. The message states the difference.
                    // For example, 3 names and 2 expressions report 1 missing index expression,
                    // while 2 names and 3 expressions report 1 missing indexName.
                    if (indexNames.size() != expressions.size()) {
                        if (indexNames.size() > expressions.size()) {
                            throw SQLState.SQLException("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed " + (indexNames.size() - expressions.size()) + " index expression.", 139264);
                        }

                        if (indexNames.size() < expressions.size()) {
                            throw SQLState.SQLException("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed " + (expressions.size() - indexNames.size()) + " indexName.", 139264);
                        }
                    }

                    // The expressions are placed into an IndexColumn array of the same size, so
                    // the loop can set each column's name by position.
                    IndexColumn[] columns = new IndexColumn[expressions.size()];
                    expressions.toArray(columns);
                    for (int i = 0; i < columns.length; i++) {
                        Object indexName = indexNames.get(i);
                        // a name given with a length arrives as {name, length}
                        if (indexName instanceof Object[]) {
                            // A {name, length} pair sets both the value and the length. A plain
                            // name sets the value with length 0.
                            columns[i].setValue(((Object[]) indexName)[0]);
                            columns[i].length = ((Number) ((Object[]) indexName)[1]).intValue();
                        } else {
                            columns[i].setValue(indexName);
                            columns[i].length = 0;
                        }
                    }

                    // The index option and unique flag go in as they were parsed, and may be null.
                    OptionSpec statement = new OptionSpec(table, tagName, unique, indexOption, columns);
                    return new Symbol(20, statement);
                }
            case 317:
                {
                    // Collects index columns in order for action 316.
                    result = null;
                    IndexColumn column = (IndexColumn) ((Symbol) stack.elementAt(top - 0)).value;
                    ObjectList list = new ObjectList(10);
                    list.add(column);
                    return new Symbol(85, list);
                }
            case 318:
                {
                    result = null;
                    ObjectList list = (ObjectList) ((Symbol) stack.elementAt(top - 2)).value;
                    IndexColumn column = (IndexColumn) ((Symbol) stack.elementAt(top - 0)).value;
                    list.add(column);
                    return new Symbol(85, list);
                }
            case 319:
                {
                    result = null;
                    // Sets an index column's expression and its text. The text comes from toString
                    // at parse time.
                    Object expression = ((Symbol) stack.elementAt(top - 1)).value;
                    IndexColumn column = (IndexColumn) ((Symbol) stack.elementAt(top - 0)).value;
                    column.expressionText = expression.toString();
                    column.expression = expression;
                    return new Symbol(87, column);
                }
            case 320:
                {
                    result = null;
                    // Builds an index column from three optional flags and an optional filter.
                    Boolean secondKind = (Boolean) ((Symbol) stack.elementAt(top - 3)).value;
                    Boolean thirdKind = (Boolean) ((Symbol) stack.elementAt(top - 2)).value;
                    Boolean descending = (Boolean) ((Symbol) stack.elementAt(top - 1)).value;
                    Object option = ((Symbol) stack.elementAt(top - 0)).value;
                    IndexColumn column = new IndexColumn();
                    // The kind starts at 1. The second flag raises it to 2, and the third to 3.
                    // The third check runs last, so when both flags are present the kind is 3.
                    column.indexType = 1;
                    if (secondKind != null) {
                        column.indexType = 2;
                    }

                    if (thirdKind != null) {
                        column.indexType = 3;
                    }

                    // Only the flag's presence counts, so any non-null value means descending.
                    column.descending = descending != null;
                    // A filter, when given, is stored together with its toString text, the same
                    // way action 319 stores the expression.
                    if (option != null) {
                        column.filterText = option.toString();
                        column.filter = option;
                    }

                    return new Symbol(88, column);
                }
            // Actions 321 to 336 are optional markers. Absence gives null, and presence gives
            // TRUE, FALSE or a value. Action 333 wraps its value in a one-element array, so a null
            // value is still distinct from no value.
            case 321:
                return new Symbol(90, null);
            case 322:
                return new Symbol(90, null);
            case 323:
                {
                    result = null;
                    Boolean flag = Boolean.TRUE;
                    return new Symbol(90, flag);
                }
            case 324:
                return new Symbol(91, null);
            case 325:
                {
                    result = null;
                    Boolean flag = Boolean.TRUE;
                    return new Symbol(91, flag);
                }
            case 326:
                return new Symbol(92, null);
            case 327:
                {
                    result = null;
                    Boolean flag = Boolean.TRUE;
                    return new Symbol(92, flag);
                }
            case 328:
                return new Symbol(93, null);
            case 329:
                {
                    result = null;
                    Boolean flag = Boolean.TRUE;
                    return new Symbol(93, flag);
                }
            case 330:
                return new Symbol(94, null);
            case 331:
                {
                    result = null;
                    Object value = ((Symbol) stack.elementAt(top - 0)).value;
                    return new Symbol(94, value);
                }
            case 332:
                return new Symbol(96, null);
            case 333:
                {
                    result = null;
                    Object value = ((Symbol) stack.elementAt(top - 0)).value;
                    Object[] wrapped = new Object[]{value};
                    return new Symbol(96, wrapped);
                }
            case 334:
                return new Symbol(95, null);
            case 335:
                {
                    result = null;
                    Boolean flag = Boolean.TRUE;
                    return new Symbol(95, flag);
                }
            case 336:
                {
                    result = null;
                    Boolean flag = Boolean.FALSE;
                    return new Symbol(95, flag);
                }
            case 337:
                {
                    result = null;
                    // Actions 337 to 343 pair an optional flag or nothing with a name to build
                    // simple statements.
                    Boolean flag = (Boolean) ((Symbol) stack.elementAt(top - 1)).value;
                    String name = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    NamedOption option = new NamedOption(name, flag);
                    return new Symbol(23, option);
                }
            case 338:
                {
                    result = null;
                    Boolean flag = (Boolean) ((Symbol) stack.elementAt(top - 1)).value;
                    String name = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    NamedFlag namedFlag = new NamedFlag(name, flag);
                    return new Symbol(24, namedFlag);
                }
            case 339:
                {
                    result = null;
                    Object value = ((Symbol) stack.elementAt(top - 0)).value;
                    ObjectValue objectValue = new ObjectValue(value);
                    return new Symbol(14, objectValue);
                }
            case 340:
                {
                    result = null;
                    Boolean flag = (Boolean) ((Symbol) stack.elementAt(top - 1)).value;
                    QualifiedName name = (QualifiedName) ((Symbol) stack.elementAt(top - 0)).value;
                    SequenceAlterParams statement = new SequenceAlterParams(name, flag);
                    return new Symbol(7, statement);
                }
            case 341:
                {
                    result = null;
                    Boolean flag = (Boolean) ((Symbol) stack.elementAt(top - 1)).value;
                    QualifiedName name = (QualifiedName) ((Symbol) stack.elementAt(top - 0)).value;
                    TableCommand ordering = new TableCommand(name, flag);
                    return new Symbol(8, ordering);
                }
            case 342:
                {
                    result = null;
                    QualifiedName name = (QualifiedName) ((Symbol) stack.elementAt(top - 0)).value;
                    ConstantExpression expression = new ConstantExpression(name);
                    return new Symbol(9, expression);
                }
            case 343:
                {
                    result = null;
                    QualifiedName name = (QualifiedName) ((Symbol) stack.elementAt(top - 0)).value;
                    NamedConstant constant = new NamedConstant(name);
                    return new Symbol(10, constant);
                }
            case 344:
                {
                    result = null;
                    QualifiedName name = (QualifiedName) ((Symbol) stack.elementAt(top - 1)).value;
                    // ALTER with a list of actions keeps the map built by actions 346 and 347.
                    ParamMap options = (ParamMap) ((Symbol) stack.elementAt(top - 0)).value;
                    AlterSpec alter = new AlterSpec(name, options);
                    return new Symbol(6, alter);
                }
            case 345:
                {
                    result = null;
                    QualifiedName name = (QualifiedName) ((Symbol) stack.elementAt(top - 2)).value;
                    String newName = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    // RENAME TO is stored in the same shape as the action list: a map with key 70
                    // holding a one-element list with the new name. This is the key action 352
                    // uses.
                    ParamMap options = new ParamMap();
                    ObjectList list = new ObjectList(10);
                    list.add((Object) newName);
                    options.put(70, list);
                    AlterSpec alter = new AlterSpec(name, options);
                    return new Symbol(6, alter);
                }
            case 346:
                {
                    result = null;
                    // Starts the ALTER action map. Each action's sym is the key, and its value
                    // goes into a list under that key.
                    Symbol option = (Symbol) ((Symbol) stack.elementAt(top - 0)).value;
                    ParamMap options = new ParamMap();
                    ObjectList list = new ObjectList(10);
                    list.add(option.value);
                    options.put(option.sym, list);
                    return new Symbol(67, options);
                }
            case 347:
                {
                    result = null;
                    ParamMap options = (ParamMap) ((Symbol) stack.elementAt(top - 2)).value;
                    Symbol option = (Symbol) ((Symbol) stack.elementAt(top - 0)).value;
                    // A key seen for the first time gets a new list. A repeated key adds to the
                    // existing list. For example, two actions with key 108 give one list holding
                    // both ColumnInfo objects in source order.
                    ObjectList list = (ObjectList) options.get(option.sym);
                    if (list == null) {
                        list = new ObjectList(10);
                        options.put(option.sym, list);
                    }

                    list.add(option.value);
                    return new Symbol(67, options);
                }
            case 348:
                {
                    result = null;
                    ColumnInfo column = (ColumnInfo) ((Symbol) stack.elementAt(top - 0)).value;
                    // Each ALTER action is wrapped in a Symbol whose key picks the kind of
                    // action; cases 346 and 347 group them by that key.
                    Symbol option = new Symbol(108, column);
                    return new Symbol(68, option);
                }
            case 349:
                {
                    result = null;
                    ColumnInfo column = (ColumnInfo) ((Symbol) stack.elementAt(top - 0)).value;
                    // Actions 349 to 352 wrap a column, a name or an {oldName, newName} pair under
                    // the keys 112, 66, 110 and 70.
                    Symbol option = new Symbol(112, column);
                    return new Symbol(68, option);
                }
            case 350:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    Symbol option = new Symbol(66, name);
                    return new Symbol(68, option);
                }
            case 351:
                {
                    result = null;
                    String oldName = (String) ((Symbol) stack.elementAt(top - 2)).value;
                    String newName = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    Symbol option = new Symbol(110, new String[]{oldName, newName});
                    return new Symbol(68, option);
                }
            case 352:
                {
                    result = null;
                    String name = (String) ((Symbol) stack.elementAt(top - 0)).value;
                    Symbol option = new Symbol(70, name);
                    return new Symbol(68, option);
                }
            // Actions 353 to 356 give null when the word is absent, and TRUE or FALSE when it is
            // present.
            case 353:
                return new Symbol(71, null);
            case 354:
                {
                    result = null;
                    Boolean flag = Boolean.TRUE;
                    return new Symbol(71, flag);
                }
            case 355:
                return new Symbol(72, null);
            case 356:
                {
                    result = null;
                    Boolean flag = Boolean.FALSE;
                    return new Symbol(72, flag);
                }
            case 357:
                {
                    // entering a nested subquery
                    Object empty = null;
                    // Raises the nesting depth, so subqueries found inside this query are
                    // collected under a deeper index. It must be matched by exactly one action
                    // 358, or later depth checks in actions 3, 37, 45 and 161 look at the wrong
                    // lists.
                    openToken = (Symbol) stack.elementAt(top - 0);
                    this.context.mode++;
                    return new Symbol(118, empty);
                }
            case 358:
                {
                    // leaving a nested subquery: register it with the enclosing level
                    result = null;
                    // The value two below the top is checked and cast, but nothing further is done
                    // with it here.
                    if (((Symbol) stack.elementAt(top - 2)).value != null) {
                        SubqueryResult previous = (SubqueryResult) ((Symbol) stack.elementAt(top - 2)).value;
                    }
                    openToken = (Symbol) stack.elementAt(top - 3);
                    // The inner select is wrapped both as a WhereClause and as a SubqueryResult.
                    // These two objects are what get registered with the enclosing level.
                    ColumnBinding select = (ColumnBinding) ((Symbol) stack.elementAt(top - 1)).value;
                    WhereClause clause = new WhereClause(select);
                    SubqueryResult subquery = new SubqueryResult();
                    // At this point mode is still the inner depth. If a list exists for it, the
                    // inner query's own nested subqueries are attached to both the select and the
                    // new wrappers.
                    if (this.context.voidBuffers.size() > this.context.mode) {
                        clause.where = select.where = WhereClause.fromList((ObjectList) this.context.voidBuffers.elementAt(this.context.mode));
                        subquery.children = select.subquery = SubqueryResult.createArray((ObjectList) this.context.nullBuffers.elementAt(this.context.mode));
                    }

                    // Pads both lists until there is an entry for each depth below the current
                    // one, so that after the decrement, get(mode) finds a list. For example, at
                    // mode 1 with empty lists, one list is added to each, and depth 0 then
                    // receives the clause.
                    while (this.context.voidBuffers.size() < this.context.mode) {
                        this.context.voidBuffers.add((Object) new ObjectList(5));
                        this.context.nullBuffers.add((Object) new ObjectList(5));
                    }

                    // Lowering the depth before adding places the clause and subquery in the
                    // enclosing level's lists. There action 161 can refer to them by index, and
                    // actions 3, 37 and 45 attach them.
                    this.context.mode--;
                    ((ObjectList) this.context.voidBuffers.get(this.context.mode)).add(clause);
                    ((ObjectList) this.context.nullBuffers.get(this.context.mode)).add(subquery);
                    return new Symbol(35, subquery);
                }
            default:
                // Any action number outside 0 to 358 means the parse tables and this switch
                // disagree, so reduction stops with an exception.
                throw new SQLException("Invalid action number found in internal parse table");
        }
    }
}
