/*
 * Supplies the semantic actions for an LR parser of SQL text. reduce receives an action id, reads
 * the right-hand-side values from the parser's symbol stack, and returns a new Symbol that pairs a
 * nonterminal id with the value it built. Values grow bottom-up: names, types and expressions
 * become clauses, select bodies and statements, which are collected in a PendingUpdates list until
 * case 0 ends parsing. The static helpers attach aliases, unwrap one-element arrays before binary
 * operators, and check that conditions are boolean. Shared state lives in the SqlQueryParser held
 * in context: mode and source steer expression compilation, sqlText supplies statement and
 * subquery text, and statementCache, resultCache and currentRow form a per-nesting-level stack
 * that subquery actions push and pop and statement actions read.
 */
package com.valsalia.sql;

import com.dorlafen.parser.Symbol;

import java.sql.SQLException;

/**
 * Its only instance state is the context reference. Each reduce call works on the stack slots it
 * is handed plus the parser state it reaches through context, so what it builds depends on that
 * parser's state at the moment of the call.
 */
class SqlParserActions {
    /**
     * Parser state that most actions read: mode and source for compiling expressions, sqlText for
     * the text of statements and subqueries, columnCount, the session, and the per-level caches
     * with their currentRow index. This class never assigns it, so it must be set before the first
     * reduce call; otherwise those actions fail with a NullPointerException.
     */
    SqlQueryParser context;

    /**
     * Builds the aliased form of a select item or argument. An existing NamedValue is reused and
     * mutated only while it has no alias yet. An already aliased NamedValue, or any other object,
     * is wrapped in a new NamedValue named by its toString() and holding the object as its value.
     * Example: on an unaliased v, wrapValue(v, "a") returns v itself aliased "a". A second call
     * with "b" returns a new NamedValue around v, aliased "b", and v keeps "a".
     */
    private static final com.valsalia.aggregate.NamedValue wrapValue(Object obj, String alias) {
        com.valsalia.aggregate.NamedValue namedValue;
        // The instanceof test is false for null, so a null value falls through to the next branch
        // instead of failing on getAlias.
        if (obj instanceof com.valsalia.aggregate.NamedValue && ((com.valsalia.aggregate.NamedValue) obj).getAlias() == null) {
            namedValue = (com.valsalia.aggregate.NamedValue) obj;
        } else if (obj == null) {
            // A NULL literal has no object to wrap, so it becomes a NamedValue named "null" whose
            // value is the string "null" and whose preset is null. This lets the literal still
            // carry an alias.
            namedValue = new com.valsalia.aggregate.NamedValue("null");
            namedValue.setValue("null");
            namedValue.setPreset(null);
        } else {
            // At this point obj is non-null, so toString() is safe to call; its text becomes the
            // name, and the original object is kept as the value.
            namedValue = new com.valsalia.aggregate.NamedValue(obj.toString());
            namedValue.setValue(obj);
        }
        // The alias is applied last on every branch, including the reuse branch, where it mutates
        // the caller's NamedValue in place.
        namedValue.setAlias(alias);
        return namedValue;
    }

    /**
     * Compiles the expression with the parser's mode and source, asks ValueConverter for the
     * compiled result's type code, and returns the compiled form rather than the input, so callers
     * store the compiled tree. Cases 197, 225 and 237 run join, filter and group conditions
     * through it. Any type code other than the two accepted ones raises a syntax error with code
     * 270336, the code most syntax errors in this class use.
     */
    private static final Object checkBooleanExpr(Object obj, int mode, String source) throws SQLException {
        Object compiled = com.valsalia.aggregate.Operators.compileExpression(obj, mode, source);
        int typeCode = com.valsalia.sql.common.ValueConverter.getTypeCode(compiled);
        // only a BIT result or a not yet determined type is accepted
        if (typeCode != -7 && typeCode != -80298029) {
            throw com.dorlafen.global.ErrorFactory.create("Syntax Error: Can't confirm whether " + obj + " is a boolean expression.",
                    270336);
        }
        return compiled;
    }

    /**
     * Only AbstractTable and StatementInfo sources take an alias, and AbstractTable is tested
     * first. Any other source object is returned to the caller untouched and no error is raised,
     * so an alias written after such a source is dropped silently.
     */
    private static final void setAlias(Object obj, String alias) throws SQLException {
        if (obj instanceof AbstractTable) {
            ((AbstractTable) obj).setAlias(alias);
        } else if (obj instanceof com.valsalia.sql.StatementInfo) {
            ((com.valsalia.sql.StatementInfo) obj).setAlias(alias);
        }
    }

    /**
     * Unwraps each operand with unwrapSingle, so a parenthesized single value such as (a) is
     * treated like a. It then delegates to Operators.binaryOperation with the parser's mode and
     * source. Both expression groups use it for their fixed-code and token-typed binary operators.
     */
    private Object evalBinary(int operator, Object left, Object right) throws SQLException {
        return com.valsalia.aggregate.Operators.binaryOperation(operator, unwrapSingle(left), unwrapSingle(right), context.getMode(), context.getSource());
    }

    /**
     * Collapses only a one-element Object[] to its element. An empty array, a longer array, or a
     * non-array value is returned unchanged, and there is no recursion. Example: {x} gives x, {x,
     * y} stays a two-element array, and {{x}} gives {x}. The IN cases therefore still see {x} as
     * an array and reject it.
     */
    private static final Object unwrapSingle(Object obj) {
        if (obj instanceof Object[]) {
            Object[] objArr = (Object[]) obj;
            if (objArr.length == 1) {
                obj = objArr[0];
            }
        }
        return obj;
    }

    /**
     * Called with the id of the production being reduced. stack.get(top - k) returns the Symbol k
     * places left of the rule's last symbol, so higher offsets move left: case 2 reads the list at
     * top - 1 and the new statement at top - 0. Each case casts its slots to the types it expects,
     * builds or mutates a value, and returns a Symbol whose first argument is the nonterminal id
     * and whose second is that value. A slot holding another type throws ClassCastException, so
     * ids, offsets and casts must stay consistent with one another.
     */
    public final Symbol reduce(int actionId, com.dorlafen.parsing.LrParser parser, com.dorlafen.global.ObjectStack stack, int top) throws Exception {
        switch (actionId) {
            case 0: {
                // Accept action: the finished PendingUpdates one slot below top is handed on, and
                // doneParsing tells the parser to stop.
                PendingUpdates updates = (PendingUpdates) ((Symbol) stack.get(top - 1)).value;
                parser.doneParsing();
                return new Symbol(0, updates);
            }
            case 1: {
                SqlStatement statement = (SqlStatement) ((Symbol) stack.get(top - 0)).value;
                // First statement of a list. columnCount is copied from the parser state at the
                // moment this first statement is reduced. Case 2 only appends later statements to
                // the same items list and does not refresh the count.
                PendingUpdates updates = new PendingUpdates();
                updates.count = context.columnCount;
                updates.items.add(statement);
                return new Symbol(1, updates);
            }
            case 2: {
                PendingUpdates updates = (PendingUpdates) ((Symbol) stack.get(top - 1)).value;
                SqlStatement statement = (SqlStatement) ((Symbol) stack.get(top - 0)).value;
                updates.items.add(statement);
                return new Symbol(1, updates);
            }
            case 3: {
                Object prefix = ((Symbol) stack.get(top - 2)).value;
                SqlStatement statement = (SqlStatement) ((Symbol) stack.get(top - 1)).value;
                Symbol terminator = (Symbol) stack.get(top - 0);
                // Finalizes one statement. The optional prefix from cases 4 and 5 (null when
                // absent) becomes its value, and the terminator token's text becomes its
                // terminator.
                statement.value = prefix;
                statement.terminator = (String) terminator.value;
                // The statement text is cut using the terminator symbol's positions. With an end
                // of 0 or less, the whole sqlText plus ";" is used. Otherwise the cut starts one
                // character before start: start 10 and end 25 give substring(9, 25), while a start
                // of 0 stays 0 so the index cannot go negative.
                if (terminator.end <= 0L) {
                    statement.sqlText = context.sqlText + ";";
                } else {
                    statement.sqlText = context.sqlText.substring((int) (terminator.start > 0L ? terminator.start - 1L : terminator.start), (int) terminator.end);
                }
                // Nodes and subquery results registered at the current level are attached only
                // when the caches hold exactly currentRow + 1 lists. Case 395 produces that size
                // when a subquery closes at this level. Example: a statement at level 0 containing
                // one subquery leaves both caches at size 1, and list 0 is read. With no subquery
                // the caches are shorter and both fields stay unset.
                if (context.statementCache.size() == context.currentRow + 1) {
                    statement.nodes = SqlNode.readNodes((com.dorlafen.global.ObjectArrayList) context.statementCache.elementAt(context.currentRow));
                    statement.subqueries = SubqueryResult.toArray((com.dorlafen.global.ObjectArrayList) context.resultCache.elementAt(context.currentRow));
                }
                return new Symbol(2, statement);
            }
            // Cases 4 and 5 make the leading part of a statement optional: null when it is absent,
            // otherwise the value exactly as the grammar delivered it.
            case 4:
                return new Symbol(142, null);
            case 5: {
                Object value = ((Symbol) stack.get(top - 0)).value;
                return new Symbol(142, value);
            }
            case 6: {
                // Cases 6 to 40 lift each concrete statement kind into the shared statement symbol
                // 3 without changing it. The casts only confirm the type the rule delivers; the
                // same object is returned.
                SelectIntoOutfile statement = (SelectIntoOutfile) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 7: {
                InsertStatement statement = (InsertStatement) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 8: {
                CreateTableStatement statement = (CreateTableStatement) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 9: {
                BooleanOption statement = (BooleanOption) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 10: {
                UpdateStatement statement = (UpdateStatement) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 11: {
                DeleteStatement statement = (DeleteStatement) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 12: {
                CreateIndex statement = (CreateIndex) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 13: {
                DropIndex statement = (DropIndex) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 14: {
                ReindexCommand statement = (ReindexCommand) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 15: {
                BooleanColumn statement = (BooleanColumn) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 16: {
                BooleanValueRecord statement = (BooleanValueRecord) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 17: {
                BooleanExpr statement = (BooleanExpr) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 18: {
                BooleanField statement = (BooleanField) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 19: {
                CreateSchemaCommand statement = (CreateSchemaCommand) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 20: {
                DropSchemaCommand statement = (DropSchemaCommand) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 21: {
                AlterTableStatement statement = (AlterTableStatement) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 22: {
                BooleanOption statement = (BooleanOption) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 23: {
                BooleanNode statement = (BooleanNode) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 24: {
                TypedObjectBase statement = (TypedObjectBase) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 25: {
                BooleanWrapper statement = (BooleanWrapper) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 26: {
                CreateSequence statement = (CreateSequence) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 27: {
                DropSequence statement = (DropSequence) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 28: {
                AlterSequence statement = (AlterSequence) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 29: {
                SetTransaction statement = (SetTransaction) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 30: {
                BeginTransaction statement = (BeginTransaction) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 31: {
                CommitStatement statement = (CommitStatement) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 32: {
                StringOption statement = (StringOption) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 33: {
                SimpleTypeRef statement = (SimpleTypeRef) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 34: {
                SqlErrorException statement = (SqlErrorException) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 35: {
                NullValueNode statement = (NullValueNode) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 36: {
                ArrayTypeRef statement = (ArrayTypeRef) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 37: {
                FirstColumnSupplier statement = (FirstColumnSupplier) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 38: {
                SqlStatement statement = (SqlStatement) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 39: {
                CreateViewStatement statement = (CreateViewStatement) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 40: {
                DropViewStatement statement = (DropViewStatement) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 41: {
                // An empty statement produces a fresh NullValueNode, the same type case 35 lifts
                // into the statement symbol.
                NullValueNode statement = new NullValueNode();
                return new Symbol(14, statement);
            }
            case 42: {
                // The table reference and the value in the last slot go straight into
                // DeleteStatement; the last slot's value is passed without any type check.
                com.valsalia.sql.StatementInfo table = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 1)).value;
                Object values = ((Symbol) stack.get(top - 0)).value;
                DeleteStatement node = new DeleteStatement(table, values);
                return new Symbol(12, node);
            }
            case 43: {
                // Columns come from top - 3, values from top - 1 and the source from the last
                // slot. The symbol between the two list slots is not read.
                com.dorlafen.global.ObjectArrayList columns = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 3)).value;
                com.dorlafen.global.ObjectArrayList values = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 1)).value;
                Object source = ((Symbol) stack.get(top - 0)).value;
                UpdateStatement assignment = new UpdateStatement(columns, values, source);
                return new Symbol(13, assignment);
            }
            case 44: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 0)).value;
                // The list is wrapped as-is, so later changes to this list object are visible
                // through the FirstColumnSupplier.
                FirstColumnSupplier statement = new FirstColumnSupplier(list);
                return new Symbol(39, statement);
            }
            case 45: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 1)).value;
                SqlType type = (SqlType) ((Symbol) stack.get(top - 0)).value;
                // Pairs a column list with a parsed SqlType.
                KeyedColumn column = new KeyedColumn(list, type);
                return new Symbol(40, column);
            }
            case 46: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 1)).value;
                String json = (String) ((Symbol) stack.get(top - 0)).value;
                // The JSON text is parsed right away, so any error JsonParser raises surfaces from
                // reduce while the SQL is still being parsed. The third argument is true only when
                // bit 8 of the parser mode is set: mode 12 passes true, mode 4 passes false.
                KeyedColumn column = new KeyedColumn(list, com.dorlafen.json.parse.JsonParser.parse(json, false, (context.getMode() & 8) != 0));
                return new Symbol(40, column);
            }
            case 47: {
                Object[] row = (Object[]) ((Symbol) stack.get(top - 0)).value;
                // Cases 47 and 48 build a comma-separated list of rows. Case 48 appends to and
                // returns the very list object case 47 created, so the list grows in place across
                // reductions.
                com.dorlafen.global.ObjectArrayList list = new com.dorlafen.global.ObjectArrayList(10);
                list.add(row);
                return new Symbol(63, list);
            }
            case 48: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value;
                Object[] row = (Object[]) ((Symbol) stack.get(top - 0)).value;
                list.add(row);
                return new Symbol(63, list);
            }
            case 49: {
                // Turns a single {target, value} pair into {targets, value}, where targets is a
                // one-element list. This is the same shape case 50 produces when a list of targets
                // receives one value.
                Object[] pair = (Object[]) ((Symbol) stack.get(top - 0)).value;
                com.dorlafen.global.ObjectArrayList list = new com.dorlafen.global.ObjectArrayList(1);
                list.add(pair[0]);
                Object[] result = {list, pair[1]};
                return new Symbol(66, result);
            }
            case 50: {
                // The list three slots down and the value in the last slot form the pair; the two
                // slots between them are not read.
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 3)).value;
                Object value = ((Symbol) stack.get(top - 0)).value;
                Object[] result = {list, value};
                return new Symbol(66, result);
            }
            case 51: {
                // Builds one assignment pair {target, value}. When the target is a ColumnSet, the
                // assignment is rewritten to set the whole column. Kinds 1101 and 1105 turn the
                // value into function 244 over the column, the path and the new value. Kind 1201
                // turns it into function 246 over the subscripted target and the value. In these
                // three kinds the target then becomes the base column's identifier; any other kind
                // passes through unchanged.
                Object target = ((Symbol) stack.get(top - 2)).value;
                Object value = ((Symbol) stack.get(top - 0)).value;
                if (target instanceof com.valsalia.aggregate.ColumnSet) {
                    com.valsalia.aggregate.ColumnSet columnSet = (com.valsalia.aggregate.ColumnSet) target;
                    switch (columnSet.opType) {
                        case 1101:
                            // For kind 1101 the path text is wrapped in braces before it is
                            // passed, so a path a,b becomes "{a,b}"; kind 1105 passes the path
                            // unchanged.
                            value = new com.valsalia.aggregate.FunctionExpression(244, new Object[]{columnSet.operand, "{" + columnSet.value + "}", value});
                            // The cast relies on operand being a NamedValue, which is what cases
                            // 53 and 54 put there when they build these ColumnSets.
                            target = ((com.valsalia.aggregate.NamedValue) columnSet.operand).getIdent();
                            break;
                        case 1105:
                            value = new com.valsalia.aggregate.FunctionExpression(244, new Object[]{columnSet.operand, columnSet.value, value});
                            target = ((com.valsalia.aggregate.NamedValue) columnSet.operand).getIdent();
                            break;
                        case 1201:
                            // Here target is still the whole ColumnSet, so function 246 receives
                            // the base column together with every index collected by case 53.
                            value = new com.valsalia.aggregate.FunctionExpression(246, new Object[]{target, value});
                            target = ((com.valsalia.aggregate.NamedValue) columnSet.operand).getIdent();
                            break;
                        default:
                            break;
                    }
                }
                Object[] result = {target, value};
                return new Symbol(65, result);
            }
            case 52: {
                com.dorlafen.global.ColumnRef name = (com.dorlafen.global.ColumnRef) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(67, name);
            }
            case 53: {
                // Array subscript on an assignment target. Consecutive subscripts are flattened
                // into one ColumnSet. If the target is already kind 1201, its base is kept and the
                // new index is appended to its indexes; otherwise the column name becomes the base
                // with one index. Example: a[1][2] first yields ColumnSet(1201, a, {1}) and then
                // ColumnSet(1201, a, {1, 2}), not a nested set.
                Object target = ((Symbol) stack.get(top - 3)).value;
                Number index = (Number) ((Symbol) stack.get(top - 1)).value;
                Object base;
                Object[] indexes;
                if (target instanceof com.valsalia.aggregate.ColumnSet && ((com.valsalia.aggregate.ColumnSet) target).opType == 1201) {
                    com.valsalia.aggregate.ColumnSet columnSet = (com.valsalia.aggregate.ColumnSet) target;
                    base = columnSet.operand;
                    indexes = com.dorlafen.global.ArrayUtil.append((Object[]) columnSet.value, index);
                } else {
                    // In this branch the target must be a ColumnRef; any other value fails the
                    // cast.
                    base = new com.valsalia.aggregate.NamedValue((com.dorlafen.global.ColumnRef) target);
                    indexes = new Object[]{index};
                }
                com.valsalia.aggregate.ColumnSet element = new com.valsalia.aggregate.ColumnSet(1201, base, indexes);
                return new Symbol(67, element);
            }
            case 54: {
                com.dorlafen.global.ColumnRef name = (com.dorlafen.global.ColumnRef) ((Symbol) stack.get(top - 2)).value;
                Symbol operator = (Symbol) stack.get(top - 1);
                String path = (String) ((Symbol) stack.get(top - 0)).value;
                com.valsalia.aggregate.ColumnSet columnSet;
                // The operator token's type selects the kind. Only 1101 and 1105 are accepted; any
                // other operator type raises the syntax error. Both branches build the same
                // ColumnSet with the operator's type kept, and case 51 later treats the two kinds
                // differently.
                if (operator.type == 1101) {
                    columnSet = new com.valsalia.aggregate.ColumnSet(operator.type, new com.valsalia.aggregate.NamedValue(name), path);
                } else {
                    if (operator.type != 1105) {
                        throw com.dorlafen.global.ErrorFactory.create("Syntax Error: Only #> can be used for set value for column in SQL.",
                                270336);
                    }
                    columnSet = new com.valsalia.aggregate.ColumnSet(operator.type, new com.valsalia.aggregate.NamedValue(name), path);
                }
                return new Symbol(67, columnSet);
            }
            case 55: {
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                // Cases 55 and 56 collect names into one list that case 56 extends in place; the
                // separator at top - 1 is not read.
                com.dorlafen.global.ObjectArrayList list = new com.dorlafen.global.ObjectArrayList(10);
                list.add(name);
                return new Symbol(64, list);
            }
            case 56: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value;
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                list.add(name);
                return new Symbol(64, list);
            }
            case 57: {
                Object[] row = (Object[]) ((Symbol) stack.get(top - 0)).value;
                // Cases 57 and 58 collect rows under symbol 62, the same in-place pattern as cases
                // 47 and 48.
                com.dorlafen.global.ObjectArrayList list = new com.dorlafen.global.ObjectArrayList(10);
                list.add(row);
                return new Symbol(62, list);
            }
            case 58: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value;
                Object[] row = (Object[]) ((Symbol) stack.get(top - 0)).value;
                list.add(row);
                return new Symbol(62, list);
            }
            case 59: {
                SelectIntoOutfile select = (SelectIntoOutfile) ((Symbol) stack.get(top - 3)).value;
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value;
                Object[] limit = (Object[]) ((Symbol) stack.get(top - 1)).value;
                Boolean forUpdate = (Boolean) ((Symbol) stack.get(top - 0)).value;
                // Completes a select. The list from top - 2 is stored in charset and the array
                // from top - 1 in names. A non-null Boolean at top - 0 triggers the FOR UPDATE
                // check below, while null skips it.
                select.charset = list;
                select.names = limit;
                if (forUpdate != null) {
                    // FOR UPDATE is refused when a limit clause is present or more than one table
                    // is listed. Only when it passes is the kind set to 66, a query for update.
                    if (select.limitClause != null || select.buffer.size() > 1) {
                        throw com.dorlafen.global.ErrorFactory.create("Syntax Error: FOR UPDATE can only be used for one table.",
                                270336);
                    }
                    select.type = 66;
                }
                if (context.statementCache.size() == context.currentRow + 1) {
                    // Unlike cases 3 and 68, this uses appendNodes and SubqueryResult.append.
                    // Nodes and subqueries the select already holds are kept, and those of the
                    // current level are added after them, under the same size check.
                    select.nodes = SqlNode.appendNodes(select.nodes, (com.dorlafen.global.ObjectArrayList) context.statementCache.elementAt(context.currentRow));
                    select.subqueries = SubqueryResult.append(select.subqueries, (com.dorlafen.global.ObjectArrayList) context.resultCache.elementAt(context.currentRow));
                }
                return new Symbol(17, select);
            }
            case 60: {
                SelectIntoOutfile select = (SelectIntoOutfile) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(18, select);
            }
            case 61: {
                CompoundSelect compound = (CompoundSelect) ((Symbol) stack.get(top - 0)).value;
                // A compound select is wrapped in a new SelectIntoOutfile so both forms continue
                // as the same symbol 18.
                SelectIntoOutfile select = new SelectIntoOutfile(compound);
                return new Symbol(18, select);
            }
            case 62: {
                SelectIntoOutfile left = (SelectIntoOutfile) ((Symbol) stack.get(top - 2)).value;
                Symbol operator = (Symbol) stack.get(top - 1);
                SelectIntoOutfile right = (SelectIntoOutfile) ((Symbol) stack.get(top - 0)).value;
                // Starts a compound from two selects joined by the operator token's type.
                CompoundSelect compound = new CompoundSelect(left, operator.type, right);
                return new Symbol(19, compound);
            }
            case 63: {
                CompoundSelect compound = (CompoundSelect) ((Symbol) stack.get(top - 2)).value;
                Symbol operator = (Symbol) stack.get(top - 1);
                SelectIntoOutfile right = (SelectIntoOutfile) ((Symbol) stack.get(top - 0)).value;
                // Adds the right select to the existing compound and returns that same object, so
                // repeated operators extend one flat compound.
                compound.addOperand(operator.type, right);
                return new Symbol(19, compound);
            }
            case 64: {
                CompoundSelect left = (CompoundSelect) ((Symbol) stack.get(top - 3)).value;
                Symbol operator = (Symbol) stack.get(top - 1);
                SelectIntoOutfile right = (SelectIntoOutfile) ((Symbol) stack.get(top - 0)).value;
                // Makes the existing compound the left operand of a new compound, so it stays
                // grouped as one operand instead of being extended.
                CompoundSelect compound = new CompoundSelect(left, operator.type, right);
                return new Symbol(19, compound);
            }
            case 65: {
                CompoundSelect compound = (CompoundSelect) ((Symbol) stack.get(top - 4)).value;
                Symbol operator = (Symbol) stack.get(top - 3);
                CompoundSelect inner = (CompoundSelect) ((Symbol) stack.get(top - 1)).value;
                // The right side is a compound at top - 1 with the operator at top - 3; the slots
                // between are not read. Like case 63, it is appended to the existing compound.
                compound.addOperand(operator.type, inner);
                return new Symbol(19, compound);
            }
            case 66: {
                CompoundSelect left = (CompoundSelect) ((Symbol) stack.get(top - 5)).value;
                Symbol operator = (Symbol) stack.get(top - 3);
                CompoundSelect inner = (CompoundSelect) ((Symbol) stack.get(top - 1)).value;
                // Same slots as case 65 shifted one further left, but, like case 64, it wraps the
                // left compound in a new one instead of extending it.
                CompoundSelect compound = new CompoundSelect(left, operator.type, inner);
                return new Symbol(19, compound);
            }
            case 67: {
                SelectIntoOutfile select = (SelectIntoOutfile) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(16, select);
            }
            case 68: {
                // bind receives the six slots after the select body (top - 5 through top - 0; top
                // - 6 is not read), and the select it returns is what gets stored. The current
                // level's nodes and subqueries then replace, rather than extend, what the select
                // holds, under the same size check as case 3.
                SelectIntoOutfile select = ((SelectIntoOutfile) ((Symbol) stack.get(top - 7)).value)
                        .bind((com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 5)).value, ((Symbol) stack.get(top - 4)).value,
                        (Object[]) ((Symbol) stack.get(top - 3)).value,
                        (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value, (Boolean) ((Symbol) stack.get(top - 1)).value,
                        ((Symbol) stack.get(top - 0)).value);
                if (context.statementCache.size() == context.currentRow + 1) {
                    select.nodes = SqlNode.readNodes((com.dorlafen.global.ObjectArrayList) context.statementCache.elementAt(context.currentRow));
                    select.subqueries = SubqueryResult.toArray((com.dorlafen.global.ObjectArrayList) context.resultCache.elementAt(context.currentRow));
                }
                return new Symbol(16, select);
            }
            case 69: {
                Symbol keyword = (Symbol) stack.get(top - 4);
                Object columns = ((Symbol) stack.get(top - 3)).value;
                Object from = ((Symbol) stack.get(top - 2)).value;
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 1)).value;
                Object where = ((Symbol) stack.get(top - 0)).value;
                // Builds a select from the columns, from, list and where slots.
                SelectIntoOutfile select = new SelectIntoOutfile(columns, from, list, where);
                return new Symbol(15, select);
            }
            case 70: {
                com.valsalia.sql.StatementInfo table = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 1)).value;
                Object values = ((Symbol) stack.get(top - 0)).value;
                // Cases 70 and 71 build an insert without and with a column list; without one,
                // columns is passed as null.
                InsertStatement insert = new InsertStatement(table, null, values);
                return new Symbol(11, insert);
            }
            case 71: {
                com.valsalia.sql.StatementInfo table = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 4)).value;
                com.dorlafen.global.ObjectArrayList columns = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value;
                Object values = ((Symbol) stack.get(top - 0)).value;
                InsertStatement insert = new InsertStatement(table, columns, values);
                return new Symbol(11, insert);
            }
            case 72: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 0)).value;
                // Cases 72 to 74 accept the insert source as a list of rows, a select, or a
                // parameter, all as symbol 54.
                return new Symbol(54, list);
            }
            case 73: {
                SelectIntoOutfile select = (SelectIntoOutfile) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(54, select);
            }
            case 74: {
                com.valsalia.aggregate.Parameter parameter = (com.valsalia.aggregate.Parameter) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(54, parameter);
            }
            case 75: {
                Boolean flag = (Boolean) ((Symbol) stack.get(top - 1)).value;
                com.valsalia.sql.StatementInfo table = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 0)).value;
                DropSequence statement = new DropSequence(flag, table);
                return new Symbol(30, statement);
            }
            case 76: {
                Boolean flag = (Boolean) ((Symbol) stack.get(top - 2)).value;
                com.valsalia.sql.StatementInfo table = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 1)).value;
                com.dorlafen.global.IntKeyMap options = (com.dorlafen.global.IntKeyMap) ((Symbol) stack.get(top - 0)).value;
                // A CREATE SEQUENCE may have no options at all: null from case 78 skips the check.
                // Any map holding key 132 is refused before the statement is built.
                if (options != null && options.containsKey(132)) {
                    throw com.dorlafen.global.ErrorFactory.create("Syntax Error: RESTART properity can't be used in CREATE SEQUENCE.",
                            270336);
                }
                CreateSequence statement = new CreateSequence(flag, table, options);
                return new Symbol(29, statement);
            }
            case 77: {
                com.valsalia.sql.StatementInfo table = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 1)).value;
                com.dorlafen.global.IntKeyMap options = (com.dorlafen.global.IntKeyMap) ((Symbol) stack.get(top - 0)).value;
                // The ALTER form refuses key 130 instead, again only when options are present.
                if (options != null && options.containsKey(130)) {
                    throw com.dorlafen.global.ErrorFactory.create("Syntax Error: START properity can't be used in ALTER SEQUENCE.",
                            270336);
                }
                AlterSequence statement = new AlterSequence(table, options);
                return new Symbol(31, statement);
            }
            case 78:
                // Cases 78 and 79: absent options give null, otherwise the map is passed through.
                return new Symbol(135, null);
            case 79: {
                com.dorlafen.global.IntKeyMap options = (com.dorlafen.global.IntKeyMap) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(135, options);
            }
            case 80: {
                Symbol option = (Symbol) ((Symbol) stack.get(top - 0)).value;
                com.dorlafen.global.IntKeyMap options = new com.dorlafen.global.IntKeyMap();
                // Each option arrives as a Symbol held inside the stacked symbol's value; its key
                // and value are stored through SequenceOptions.setOption. Case 81 adds to and
                // returns the same map, so a repeated key is handled by whatever setOption does
                // with an existing entry.
                SequenceOptions.setOption(options, option.key, option.value);
                return new Symbol(136, options);
            }
            case 81: {
                com.dorlafen.global.IntKeyMap options = (com.dorlafen.global.IntKeyMap) ((Symbol) stack.get(top - 1)).value;
                Symbol option = (Symbol) ((Symbol) stack.get(top - 0)).value;
                SequenceOptions.setOption(options, option.key, option.value);
                return new Symbol(136, options);
            }
            case 82: {
                Symbol option = (Symbol) ((Symbol) stack.get(top - 0)).value;
                // Cases 82 to 89 lift each option symbol into the option symbol 134 unchanged.
                return new Symbol(134, option);
            }
            case 83: {
                Symbol option = (Symbol) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(134, option);
            }
            case 84: {
                Symbol option = (Symbol) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(134, option);
            }
            case 85: {
                Symbol option = (Symbol) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(134, option);
            }
            case 86: {
                Symbol option = (Symbol) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(134, option);
            }
            case 87: {
                Symbol option = (Symbol) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(134, option);
            }
            case 88: {
                Symbol option = (Symbol) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(134, option);
            }
            case 89: {
                Symbol option = (Symbol) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(134, option);
            }
            case 90: {
                Symbol option = (Symbol) stack.get(top - 1);
                // The type name is looked up with SqlType.lookupTypeInfo. It is accepted only when
                // the result exists, its first entry is 1, and its second is 5, -6, 4 or -5, the
                // java.sql.Types codes of SMALLINT, TINYINT, INTEGER and BIGINT. The keyword
                // Symbol at top - 1 is mutated so its value becomes that code as an Integer, and
                // that same Symbol is returned as the value. An unknown name (a null result) or
                // any other type raises the error.
                int[] typeInfo = SqlType.lookupTypeInfo((String) ((Symbol) stack.get(top - 0)).value);
                if (typeInfo != null && typeInfo[0] == 1 && (typeInfo[1] == 5 || typeInfo[1] == -6 || typeInfo[1] == 4 || typeInfo[1] == -5)) {
                    option.value = new Integer(typeInfo[1]);
                    return new Symbol(126, option);
                }
                throw com.dorlafen.global.ErrorFactory.create("Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT",
                        270336);
            }
            case 91: {
                Symbol option = (Symbol) stack.get(top - 1);
                // Cases 91 to 93, 95, 97 and 99 store the number in the keyword Symbol at top - 1
                // and return that mutated keyword Symbol as the value.
                option.value = (Number) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(127, option);
            }
            case 92: {
                Symbol option = (Symbol) stack.get(top - 1);
                option.value = (Number) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(132, option);
            }
            case 93: {
                Symbol option = (Symbol) stack.get(top - 1);
                option.value = (Number) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(128, option);
            }
            case 94: {
                Symbol option = (Symbol) stack.get(top - 0);
                // Cases 94, 96, 98 and 100 are one-symbol forms that set the keyword's value to
                // null, discarding whatever the token carried. Case 101 keeps the token's own
                // value.
                option.value = null;
                return new Symbol(129, option);
            }
            case 95: {
                Symbol option = (Symbol) stack.get(top - 1);
                option.value = (Number) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(129, option);
            }
            case 96: {
                Symbol option = (Symbol) stack.get(top - 0);
                option.value = null;
                return new Symbol(130, option);
            }
            case 97: {
                Symbol option = (Symbol) stack.get(top - 1);
                option.value = (Number) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(130, option);
            }
            case 98: {
                Symbol option = (Symbol) stack.get(top - 0);
                option.value = null;
                return new Symbol(131, option);
            }
            case 99: {
                Symbol option = (Symbol) stack.get(top - 1);
                option.value = (Number) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(131, option);
            }
            case 100: {
                Symbol option = (Symbol) stack.get(top - 0);
                option.value = null;
                return new Symbol(133, option);
            }
            case 101: {
                Symbol option = (Symbol) stack.get(top - 0);
                return new Symbol(133, option);
            }
            case 102: {
                // Cases 102 to 106 build simple statements from at most one name; case 103 passes
                // null where 104 passes the name.
                CommitStatement statement = new CommitStatement();
                return new Symbol(34, statement);
            }
            case 103: {
                StringOption statement = new StringOption(null);
                return new Symbol(35, statement);
            }
            case 104: {
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                StringOption statement = new StringOption(name);
                return new Symbol(35, statement);
            }
            case 105: {
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                SimpleTypeRef statement = new SimpleTypeRef(name);
                return new Symbol(36, statement);
            }
            case 106: {
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                SqlErrorException statement = new SqlErrorException(name);
                return new Symbol(37, statement);
            }
            case 107: {
                com.dorlafen.global.IntKeyMap options = (com.dorlafen.global.IntKeyMap) ((Symbol) stack.get(top - 0)).value;
                // The option map is parsed with 138 for SetTransaction and 139 for
                // BeginTransaction. Case 109 skips parsing and passes null when BEGIN has no
                // options.
                SetTransaction statement = new SetTransaction(TransactionOptions.parse(138, options));
                return new Symbol(32, statement);
            }
            case 108: {
                com.dorlafen.global.IntKeyMap options = (com.dorlafen.global.IntKeyMap) ((Symbol) stack.get(top - 0)).value;
                BeginTransaction statement = new BeginTransaction(TransactionOptions.parse(139, options));
                return new Symbol(33, statement);
            }
            case 109: {
                BeginTransaction statement = new BeginTransaction(null);
                return new Symbol(33, statement);
            }
            case 110: {
                Symbol option = (Symbol) ((Symbol) stack.get(top - 0)).value;
                // Cases 110 and 111 collect transaction options into one map; case 111 reads the
                // map at top - 2, skips the separator, and adds the next option in place.
                com.dorlafen.global.IntKeyMap options = new com.dorlafen.global.IntKeyMap();
                TransactionOptions.setOption(options, option.key, option.value);
                return new Symbol(137, options);
            }
            case 111: {
                com.dorlafen.global.IntKeyMap options = (com.dorlafen.global.IntKeyMap) ((Symbol) stack.get(top - 2)).value;
                Symbol option = (Symbol) ((Symbol) stack.get(top - 0)).value;
                TransactionOptions.setOption(options, option.key, option.value);
                return new Symbol(137, options);
            }
            case 112: {
                Symbol option = (Symbol) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(138, option);
            }
            case 113: {
                Symbol option = (Symbol) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(138, option);
            }
            case 114: {
                // Cases 114 to 117 yield four fixed values, 1, 2, 4 and 8, each a distinct bit,
                // under option id 140.
                Symbol option = new Symbol(140, new Integer(1));
                return new Symbol(139, option);
            }
            case 115: {
                Symbol option = new Symbol(140, new Integer(2));
                return new Symbol(139, option);
            }
            case 116: {
                Symbol option = new Symbol(140, new Integer(4));
                return new Symbol(139, option);
            }
            case 117: {
                Symbol option = new Symbol(140, new Integer(8));
                return new Symbol(139, option);
            }
            case 118: {
                // Cases 118 and 119 yield TRUE or FALSE under option id 147.
                Symbol option = new Symbol(147, Boolean.TRUE);
                return new Symbol(140, option);
            }
            case 119: {
                Symbol option = new Symbol(147, Boolean.FALSE);
                return new Symbol(140, option);
            }
            case 120: {
                String name = (String) ((Symbol) stack.get(top - 2)).value;
                com.dorlafen.global.ObjectArrayList args = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 1)).value;
                // Cases 120 and 121 build an ArrayTypeRef from a name and argument list; only case
                // 121 supplies the Parameter found five slots down.
                ArrayTypeRef statement = new ArrayTypeRef(null, name, args);
                return new Symbol(38, statement);
            }
            case 121: {
                com.valsalia.aggregate.Parameter result = (com.valsalia.aggregate.Parameter) ((Symbol) stack.get(top - 5)).value;
                String name = (String) ((Symbol) stack.get(top - 2)).value;
                com.dorlafen.global.ObjectArrayList args = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 1)).value;
                ArrayTypeRef statement = new ArrayTypeRef(result, name, args);
                return new Symbol(38, statement);
            }
            case 122:
                // Cases 122 and 123 both give null, so the two empty forms cannot be told apart
                // afterwards; case 124 passes the list.
                return new Symbol(122, null);
            case 123:
                return new Symbol(122, null);
            case 124: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 1)).value;
                return new Symbol(122, list);
            }
            case 125: {
                com.valsalia.aggregate.Parameter parameter = (com.valsalia.aggregate.Parameter) ((Symbol) stack.get(top - 0)).value;
                // Cases 125 and 126 collect parameters in one list that case 126 extends in place.
                com.dorlafen.global.ObjectArrayList list = new com.dorlafen.global.ObjectArrayList(10);
                list.add(parameter);
                return new Symbol(121, list);
            }
            case 126: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value;
                com.valsalia.aggregate.Parameter parameter = (com.valsalia.aggregate.Parameter) ((Symbol) stack.get(top - 0)).value;
                list.add(parameter);
                return new Symbol(121, list);
            }
            case 127: {
                Boolean flag = (Boolean) ((Symbol) stack.get(top - 1)).value;
                com.valsalia.sql.StatementInfo table = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 0)).value;
                BooleanOption statement = new BooleanOption(flag, table);
                return new Symbol(5, statement);
            }
            case 128: {
                Symbol keyword = (Symbol) stack.get(top - 3);
                Boolean flag = (Boolean) ((Symbol) stack.get(top - 2)).value;
                com.valsalia.sql.StatementInfo table = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 1)).value;
                Object source = ((Symbol) stack.get(top - 0)).value;
                // Cases 128 to 130 build CREATE TABLE with a source only, with definitions only,
                // or with both. definitions is the two-slot array from cases 131 to 133: slot 0
                // holds column types and slot 1 holds constraints, or null when none were given.
                CreateTableStatement statement = new CreateTableStatement(keyword, flag, table, null, null, source);
                return new Symbol(4, statement);
            }
            case 129: {
                Symbol keyword = (Symbol) stack.get(top - 5);
                Boolean flag = (Boolean) ((Symbol) stack.get(top - 4)).value;
                com.valsalia.sql.StatementInfo table = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 3)).value;
                com.dorlafen.global.ObjectArrayList[] definitions = (com.dorlafen.global.ObjectArrayList[]) ((Symbol) stack.get(top - 1)).value;
                CreateTableStatement statement = new CreateTableStatement(keyword, flag, table, definitions[0], definitions[1], null);
                return new Symbol(4, statement);
            }
            case 130: {
                Symbol keyword = (Symbol) stack.get(top - 6);
                Boolean flag = (Boolean) ((Symbol) stack.get(top - 5)).value;
                com.valsalia.sql.StatementInfo table = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 4)).value;
                com.dorlafen.global.ObjectArrayList[] definitions = (com.dorlafen.global.ObjectArrayList[]) ((Symbol) stack.get(top - 2)).value;
                Object source = ((Symbol) stack.get(top - 0)).value;
                CreateTableStatement statement = new CreateTableStatement(keyword, flag, table, definitions[0], definitions[1], source);
                return new Symbol(4, statement);
            }
            case 131: {
                com.dorlafen.global.ColumnRef name = (com.dorlafen.global.ColumnRef) ((Symbol) stack.get(top - 1)).value;
                SqlType type = (SqlType) ((Symbol) stack.get(top - 0)).value;
                // A column whose SqlType still reports the code -80298029, the same code
                // checkBooleanExpr tolerates, is refused here. The message says "need more
                // definition information" when lookupTypeInfo knows the type name and "is
                // incorrect" when it does not.
                if (type.getSqlType() == -80298029) {
                    throw com.dorlafen.global.ErrorFactory.create("Syntax Error: type " + type.getTypeName() + (SqlType.lookupTypeInfo(type.getTypeName()) != null
                            ? " need more definition information" : " is incorrect"), 270336);
                }
                // The first column starts a fresh two-slot array whose constraint slot stays null
                // until case 133 adds one.
                com.dorlafen.global.ObjectArrayList[] definitions = {new com.dorlafen.global.ObjectArrayList(10), null};
                // The column name is written into the SqlType object itself, which is then the
                // list entry.
                type.setColumnName(name.getName());
                definitions[0].add(type);
                return new Symbol(84, definitions);
            }
            case 132: {
                com.dorlafen.global.ObjectArrayList[] definitions = (com.dorlafen.global.ObjectArrayList[]) ((Symbol) stack.get(top - 3)).value;
                com.dorlafen.global.ColumnRef name = (com.dorlafen.global.ColumnRef) ((Symbol) stack.get(top - 1)).value;
                SqlType type = (SqlType) ((Symbol) stack.get(top - 0)).value;
                // Same type check as case 131; the column is appended to the array built there.
                if (type.getSqlType() == -80298029) {
                    throw com.dorlafen.global.ErrorFactory.create("Syntax Error: type " + type.getTypeName() + (SqlType.lookupTypeInfo(type.getTypeName()) != null
                            ? " need more definition information" : " is incorrect"), 270336);
                }
                type.setColumnName(name.getName());
                definitions[0].add(type);
                return new Symbol(84, definitions);
            }
            case 133: {
                com.dorlafen.global.ObjectArrayList[] definitions = (com.dorlafen.global.ObjectArrayList[]) ((Symbol) stack.get(top - 2)).value;
                IndexDefinition constraint = (IndexDefinition) ((Symbol) stack.get(top - 0)).value;
                // The constraint list is created lazily, so definitions[1] stays null for a table
                // with no constraints.
                if (definitions[1] == null) {
                    definitions[1] = new com.dorlafen.global.ObjectArrayList();
                }
                definitions[1].add(constraint);
                return new Symbol(84, definitions);
            }
            case 134: {
                SelectIntoOutfile select = (SelectIntoOutfile) ((Symbol) stack.get(top - 0)).value;
                // Cases 134 and 135 accept a select or a parameter as symbol 71.
                return new Symbol(71, select);
            }
            case 135: {
                com.valsalia.aggregate.Parameter parameter = (com.valsalia.aggregate.Parameter) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(71, parameter);
            }
            case 136: {
                // Cases 136 to 152 pass the whole token Symbol as the value instead of its text,
                // keeping its type, value and positions available. Case 154 reads such a value by
                // taking the String from the inner Symbol.
                Symbol symbol = (Symbol) stack.get(top - 0);
                return new Symbol(44, symbol);
            }
            case 137: {
                Symbol symbol = (Symbol) stack.get(top - 0);
                return new Symbol(44, symbol);
            }
            case 138: {
                Symbol symbol = (Symbol) stack.get(top - 0);
                return new Symbol(44, symbol);
            }
            case 139: {
                Symbol symbol = (Symbol) stack.get(top - 0);
                return new Symbol(44, symbol);
            }
            case 140: {
                Symbol symbol = (Symbol) stack.get(top - 0);
                return new Symbol(44, symbol);
            }
            case 141: {
                Symbol symbol = (Symbol) stack.get(top - 0);
                return new Symbol(44, symbol);
            }
            case 142: {
                Symbol symbol = (Symbol) stack.get(top - 0);
                return new Symbol(44, symbol);
            }
            case 143: {
                Symbol symbol = (Symbol) stack.get(top - 0);
                return new Symbol(44, symbol);
            }
            case 144: {
                Symbol symbol = (Symbol) stack.get(top - 0);
                return new Symbol(44, symbol);
            }
            case 145: {
                Symbol symbol = (Symbol) stack.get(top - 0);
                return new Symbol(44, symbol);
            }
            case 146: {
                Symbol symbol = (Symbol) stack.get(top - 0);
                return new Symbol(44, symbol);
            }
            case 147: {
                Symbol symbol = (Symbol) stack.get(top - 0);
                return new Symbol(44, symbol);
            }
            case 148: {
                Symbol symbol = (Symbol) stack.get(top - 0);
                return new Symbol(44, symbol);
            }
            case 149: {
                Symbol symbol = (Symbol) stack.get(top - 0);
                return new Symbol(44, symbol);
            }
            case 150: {
                Symbol symbol = (Symbol) stack.get(top - 0);
                return new Symbol(44, symbol);
            }
            case 151: {
                Symbol symbol = (Symbol) stack.get(top - 0);
                return new Symbol(44, symbol);
            }
            case 152: {
                Symbol symbol = (Symbol) stack.get(top - 0);
                return new Symbol(44, symbol);
            }
            case 153: {
                // Cases 153 and 155 pass a plain name through; case 154 unwraps a name stored
                // inside a token Symbol.
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(45, name);
            }
            case 154: {
                String name = (String) ((Symbol) ((Symbol) stack.get(top - 0)).value).value;
                return new Symbol(45, name);
            }
            case 155: {
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(46, name);
            }
            case 156: {
                // The value must be a NamedValue, and only its identifier's name is kept. Anything
                // else, such as a literal, raises the syntax error.
                Object value = ((Symbol) stack.get(top - 0)).value;
                if (value instanceof com.valsalia.aggregate.NamedValue) {
                    String name = ((com.valsalia.aggregate.NamedValue) value).getIdent().getName();
                    return new Symbol(46, name);
                }
                throw com.dorlafen.global.ErrorFactory.create("Syntax Error: {v 'columnName'} should be used as column name", 270336);
            }
            case 157: {
                String part = (String) ((Symbol) stack.get(top - 0)).value;
                // Cases 157 and 158 build a dotted name by appending parts to one ColumnRef in
                // place: a.b.c starts as ColumnRef("a"), and "b" and then "c" are appended.
                com.dorlafen.global.ColumnRef name = new com.dorlafen.global.ColumnRef(part);
                return new Symbol(47, name);
            }
            case 158: {
                com.dorlafen.global.ColumnRef name = (com.dorlafen.global.ColumnRef) ((Symbol) stack.get(top - 2)).value;
                String part = (String) ((Symbol) stack.get(top - 0)).value;
                name.append(part);
                return new Symbol(47, name);
            }
            case 159: {
                // Cases 159 and 160 collect names under symbol 80 in one list extended in place.
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                com.dorlafen.global.ObjectArrayList list = new com.dorlafen.global.ObjectArrayList(10);
                list.add(name);
                return new Symbol(80, list);
            }
            case 160: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value;
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                list.add(name);
                return new Symbol(80, list);
            }
            case 161: {
                // An item without an alias passes unchanged. Cases 162 and 163 differ only in
                // whether one symbol sits between the value and the alias.
                Object value = ((Symbol) stack.get(top - 0)).value;
                return new Symbol(72, value);
            }
            case 162: {
                com.valsalia.aggregate.NamedValue named = wrapValue(((Symbol) stack.get(top - 1)).value, (String) ((Symbol) stack.get(top - 0)).value);
                return new Symbol(72, named);
            }
            case 163: {
                com.valsalia.aggregate.NamedValue named = wrapValue(((Symbol) stack.get(top - 2)).value, (String) ((Symbol) stack.get(top - 0)).value);
                return new Symbol(72, named);
            }
            case 164: {
                // The empty form yields a fresh zero-length array, and case 165 yields a
                // one-element array holding the name.
                String[] names = new String[0];
                return new Symbol(72, names);
            }
            case 165: {
                String name = (String) ((Symbol) stack.get(top - 1)).value;
                String[] names = {name};
                return new Symbol(72, names);
            }
            case 166: {
                // Cases 166 to 168 yield a flag, a list, or FALSE by default.
                Boolean flag = (Boolean) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(87, flag);
            }
            case 167: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 1)).value;
                return new Symbol(87, list);
            }
            case 168: {
                Boolean flag = Boolean.FALSE;
                return new Symbol(87, flag);
            }
            case 169:
                // Cases 169 and 170 yield null when absent and TRUE when present.
                return new Symbol(48, null);
            case 170: {
                Boolean flag = Boolean.TRUE;
                return new Symbol(48, flag);
            }
            case 171:
                // Case 171 gives null, case 172 a plain count, and case 173 a percentage wrapped
                // in a one-element array, which is how a percentage differs from case 172's bare
                // Number.
                return new Symbol(88, null);
            case 172: {
                Number count = (Number) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(88, count);
            }
            case 173: {
                Number percent = (Number) ((Symbol) stack.get(top - 1)).value;
                // The range test uses intValue, which truncates: 100.9 passes as 100 and -0.5 as
                // 0, while 101 or -1 fail. The original Number, not the truncated value, is kept
                // in the array.
                if (percent.intValue() >= 0 && percent.intValue() <= 100) {
                    Object[] result = {percent};
                    return new Symbol(88, result);
                }
                throw com.dorlafen.global.ErrorFactory.create("Syntax Error: n of 'top n percent' should between 0~100.", 270336);
            }
            case 174: {
                Object value = ((Symbol) stack.get(top - 0)).value;
                // Cases 174 and 175 collect values under symbol 81 in one list extended in place.
                com.dorlafen.global.ObjectArrayList list = new com.dorlafen.global.ObjectArrayList(10);
                list.add(value);
                return new Symbol(81, list);
            }
            case 175: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value;
                Object value = ((Symbol) stack.get(top - 0)).value;
                list.add(value);
                return new Symbol(81, list);
            }
            case 176: {
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                // Cases 176 and 177 build a table reference from a single name.
                com.valsalia.sql.StatementInfo table = new com.valsalia.sql.StatementInfo(name);
                return new Symbol(74, table);
            }
            case 177: {
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                com.valsalia.sql.StatementInfo table = new com.valsalia.sql.StatementInfo(name);
                return new Symbol(74, table);
            }
            case 178: {
                String catalog = (String) ((Symbol) stack.get(top - 4)).value;
                String schema = (String) ((Symbol) stack.get(top - 2)).value;
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                // In a three-part name, a catalog spelled "_CURRENT_" in any letter case becomes
                // null; the schema is kept as written.
                if (catalog.equalsIgnoreCase("_CURRENT_")) {
                    catalog = null;
                }
                com.valsalia.sql.StatementInfo table = new com.valsalia.sql.StatementInfo(catalog, schema, name, null);
                return new Symbol(74, table);
            }
            case 179: {
                String schema = (String) ((Symbol) stack.get(top - 2)).value;
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                // In a two-part name, a schema spelled "_CURRENT_" in any letter case becomes
                // null, and the catalog is always null.
                if (schema.equalsIgnoreCase("_CURRENT_")) {
                    schema = null;
                }
                com.valsalia.sql.StatementInfo table = new com.valsalia.sql.StatementInfo(null, schema, name, null);
                return new Symbol(74, table);
            }
            case 180: {
                com.valsalia.sql.StatementInfo table = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(76, table);
            }
            case 181: {
                // Reads no stack slot. The cursor gets the index of the last entry in the current
                // level's statement cache list, plus the session. Case 395 adds such an entry when
                // a subquery closes, so with two subqueries already closed at this level the
                // cursor gets index 1. The list at currentRow must exist, or get fails.
                ResultSetCursor cursor = new ResultSetCursor(((com.dorlafen.global.ObjectArrayList) context.statementCache.get(context.currentRow)).size() - 1, context.getSession());
                return new Symbol(76, cursor);
            }
            case 182: {
                JoinTable join = (JoinTable) ((Symbol) stack.get(top - 1)).value;
                // A parenthesized join is marked correlated before it is used as a table source.
                join.correlated = true;
                return new Symbol(76, join);
            }
            case 183: {
                com.dorlafen.global.ObjectArrayList columns = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 6)).value;
                String name = (String) ((Symbol) stack.get(top - 3)).value;
                com.dorlafen.global.ObjectArrayList rows = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 1)).value;
                // Builds a VALUES-style source from the column list at top - 6, the name at top -
                // 3 and the rows at top - 1, plus the session and source from context.
                ValuesQuery query = new ValuesQuery(name, rows, columns, context.getSession(), context.getSource());
                return new Symbol(76, query);
            }
            case 184: {
                com.valsalia.sql.StatementInfo table = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(75, table);
            }
            case 185: {
                com.valsalia.sql.StatementInfo table = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 1)).value;
                String alias = (String) ((Symbol) stack.get(top - 0)).value;
                // Cases 185 and 186 set an alias on a table reference; they differ only in whether
                // one symbol sits before the alias.
                setAlias(table, alias);
                return new Symbol(75, table);
            }
            case 186: {
                com.valsalia.sql.StatementInfo table = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 2)).value;
                String alias = (String) ((Symbol) stack.get(top - 0)).value;
                setAlias(table, alias);
                return new Symbol(75, table);
            }
            case 187: {
                Object source = ((Symbol) stack.get(top - 0)).value;
                return new Symbol(77, source);
            }
            case 188: {
                Object source = ((Symbol) stack.get(top - 1)).value;
                String alias = (String) ((Symbol) stack.get(top - 0)).value;
                // Cases 188 and 189 alias any source through setAlias, so only AbstractTable and
                // StatementInfo sources actually keep the alias.
                setAlias(source, alias);
                return new Symbol(77, source);
            }
            case 189: {
                Object source = ((Symbol) stack.get(top - 2)).value;
                String alias = (String) ((Symbol) stack.get(top - 0)).value;
                setAlias(source, alias);
                return new Symbol(77, source);
            }
            case 190: {
                Object source = ((Symbol) stack.get(top - 11)).value;
                String function = (String) ((Symbol) stack.get(top - 8)).value;
                Object argument = ((Symbol) stack.get(top - 6)).value;
                Object values = ((Symbol) stack.get(top - 3)).value;
                String alias = (String) ((Symbol) stack.get(top - 0)).value;
                // Cases 190 and 191 read the same five values, with every offset in case 191 one
                // lower, and pass the session along to PivotQuery.
                PivotQuery query = new PivotQuery(source, function, argument, values, alias, context.getSession());
                return new Symbol(77, query);
            }
            case 191: {
                Object source = ((Symbol) stack.get(top - 10)).value;
                String function = (String) ((Symbol) stack.get(top - 7)).value;
                Object argument = ((Symbol) stack.get(top - 5)).value;
                Object values = ((Symbol) stack.get(top - 2)).value;
                String alias = (String) ((Symbol) stack.get(top - 0)).value;
                PivotQuery query = new PivotQuery(source, function, argument, values, alias, context.getSession());
                return new Symbol(77, query);
            }
            case 192: {
                Object source = ((Symbol) stack.get(top - 12)).value;
                com.dorlafen.global.ColumnRef first = (com.dorlafen.global.ColumnRef) ((Symbol) stack.get(top - 9)).value;
                com.dorlafen.global.ColumnRef second = (com.dorlafen.global.ColumnRef) ((Symbol) stack.get(top - 7)).value;
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 4)).value;
                String alias = (String) ((Symbol) stack.get(top - 0)).value;
                // Cases 192 and 193 follow the same pattern for IndexResultSet: source, two column
                // references, a list and an alias, with the offsets in case 193 one lower.
                IndexResultSet resultSet = new IndexResultSet(source, first, second, list, alias, context.getSession());
                return new Symbol(77, resultSet);
            }
            case 193: {
                Object source = ((Symbol) stack.get(top - 11)).value;
                com.dorlafen.global.ColumnRef first = (com.dorlafen.global.ColumnRef) ((Symbol) stack.get(top - 8)).value;
                com.dorlafen.global.ColumnRef second = (com.dorlafen.global.ColumnRef) ((Symbol) stack.get(top - 6)).value;
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 3)).value;
                String alias = (String) ((Symbol) stack.get(top - 0)).value;
                IndexResultSet resultSet = new IndexResultSet(source, first, second, list, alias, context.getSession());
                return new Symbol(77, resultSet);
            }
            case 194: {
                Object left = ((Symbol) stack.get(top - 3)).value;
                Symbol joinType = (Symbol) stack.get(top - 2);
                Object right = ((Symbol) stack.get(top - 1)).value;
                Object condition = ((Symbol) stack.get(top - 0)).value;
                // The join's flag is true only when the join-type Symbol's value is the
                // Boolean.TRUE instance; null or FALSE give false. Case 195 takes a JoinTable on
                // the left, so a chain of joins nests to the left, with each new join wrapping the
                // previous one.
                JoinTable join = new JoinTable(left, right, joinType.type, joinType.value == Boolean.TRUE, condition);
                return new Symbol(61, join);
            }
            case 195: {
                JoinTable left = (JoinTable) ((Symbol) stack.get(top - 3)).value;
                Symbol joinType = (Symbol) stack.get(top - 2);
                Object right = ((Symbol) stack.get(top - 1)).value;
                Object condition = ((Symbol) stack.get(top - 0)).value;
                JoinTable join = new JoinTable(left, right, joinType.type, joinType.value == Boolean.TRUE, condition);
                return new Symbol(61, join);
            }
            case 196:
                // Cases 196 to 198 give the join condition as null, as a compiled condition
                // checked to be boolean, or as a list.
                return new Symbol(60, null);
            case 197: {
                Object condition = checkBooleanExpr(((Symbol) stack.get(top - 0)).value, context.getMode(), context.getSource());
                return new Symbol(60, condition);
            }
            case 198: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 1)).value;
                return new Symbol(60, list);
            }
            case 199: {
                // Cases 199 and 200 accept a source or a join as symbol 78.
                Object source = ((Symbol) stack.get(top - 0)).value;
                return new Symbol(78, source);
            }
            case 200: {
                JoinTable join = (JoinTable) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(78, join);
            }
            case 201: {
                Object value = ((Symbol) stack.get(top - 0)).value;
                // Cases 201 to 204 build two more comma lists, under symbols 83 and 93, each
                // extended in place.
                com.dorlafen.global.ObjectArrayList list = new com.dorlafen.global.ObjectArrayList(10);
                list.add(value);
                return new Symbol(83, list);
            }
            case 202: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value;
                Object value = ((Symbol) stack.get(top - 0)).value;
                list.add(value);
                return new Symbol(83, list);
            }
            case 203: {
                Object value = ((Symbol) stack.get(top - 0)).value;
                com.dorlafen.global.ObjectArrayList list = new com.dorlafen.global.ObjectArrayList(10);
                list.add(value);
                return new Symbol(93, list);
            }
            case 204: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value;
                Object value = ((Symbol) stack.get(top - 0)).value;
                list.add(value);
                return new Symbol(93, list);
            }
            case 205: {
                // The expression is compiled with the parser's mode and source but, unlike
                // checkBooleanExpr, its result type is not checked.
                Object expression = com.valsalia.aggregate.Operators.compileExpression(((Symbol) stack.get(top - 0)).value, context.getMode(), context.getSource());
                return new Symbol(92, expression);
            }
            case 206: {
                // Cases 206 to 214 each set one property on the same SqlType and return it, so
                // every constraint written after a column's type ends up on that one object.
                SqlType type = (SqlType) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(68, type);
            }
            case 207: {
                SqlType type = (SqlType) ((Symbol) stack.get(top - 1)).value;
                type.setPrimaryKey(true);
                return new Symbol(68, type);
            }
            case 208: {
                SqlType type = (SqlType) ((Symbol) stack.get(top - 1)).value;
                type.setUnique(true);
                return new Symbol(68, type);
            }
            case 209: {
                SqlType type = (SqlType) ((Symbol) stack.get(top - 1)).value;
                type.setIndexed(true);
                return new Symbol(68, type);
            }
            case 210: {
                SqlType type = (SqlType) ((Symbol) stack.get(top - 2)).value;
                type.setDefaultValue(((Symbol) stack.get(top - 0)).value);
                return new Symbol(68, type);
            }
            case 211: {
                SqlType type = (SqlType) ((Symbol) stack.get(top - 1)).value;
                // Cases 211 and 212 set nullability: the two-symbol form sets 1 and the
                // three-symbol form sets 0.
                type.setNullability(1);
                return new Symbol(68, type);
            }
            case 212: {
                SqlType type = (SqlType) ((Symbol) stack.get(top - 2)).value;
                type.setNullability(0);
                return new Symbol(68, type);
            }
            case 213: {
                SqlType type = (SqlType) ((Symbol) stack.get(top - 1)).value;
                type.setAutoIncrement(true);
                return new Symbol(68, type);
            }
            case 214: {
                SqlType type = (SqlType) ((Symbol) stack.get(top - 2)).value;
                type.setRemarks((String) ((Symbol) stack.get(top - 0)).value);
                return new Symbol(68, type);
            }
            case 215: {
                // Case 216 adds a dimension of -1 when no size is given. Case 217 requires a size
                // whose intValue is above 0: 0 or -3 raise the error, and 2.7 adds 2.
                SqlType type = (SqlType) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(70, type);
            }
            case 216: {
                SqlType type = (SqlType) ((Symbol) stack.get(top - 2)).value;
                type.addDimension(-1);
                return new Symbol(70, type);
            }
            case 217: {
                SqlType type = (SqlType) ((Symbol) stack.get(top - 3)).value;
                Number dimension = (Number) ((Symbol) stack.get(top - 1)).value;
                if (dimension.intValue() <= 0) {
                    throw com.dorlafen.global.ErrorFactory.create("The dimension of array can not be " + dimension + ".", 270336);
                }
                type.addDimension(dimension.intValue());
                return new Symbol(70, type);
            }
            case 218: {
                // Cases 218 to 223 build a SqlType from a bare name, one size, a precision and
                // scale, a name with a second string (case 221 passes false, case 222 true), or a
                // name, string and size.
                SqlType type = SqlType.fromTypeInfo((com.dorlafen.global.ColumnRef) ((Symbol) stack.get(top - 0)).value);
                return new Symbol(69, type);
            }
            case 219: {
                SqlType type = SqlType.createSized((com.dorlafen.global.ColumnRef) ((Symbol) stack.get(top - 3)).value,
                        ((Number) ((Symbol) stack.get(top - 1)).value).intValue());
                return new Symbol(69, type);
            }
            case 220: {
                com.dorlafen.global.ColumnRef name = (com.dorlafen.global.ColumnRef) ((Symbol) stack.get(top - 5)).value;
                Number precision = (Number) ((Symbol) stack.get(top - 3)).value;
                Number scale = (Number) ((Symbol) stack.get(top - 1)).value;
                SqlType type = SqlType.createScaled(name, precision.intValue(), scale.intValue());
                return new Symbol(69, type);
            }
            case 221: {
                SqlType type = SqlType.createNamed((com.dorlafen.global.ColumnRef) ((Symbol) stack.get(top - 3)).value, (String) ((Symbol) stack.get(top - 1)).value,
                        false);
                return new Symbol(69, type);
            }
            case 222: {
                SqlType type = SqlType.createNamed((com.dorlafen.global.ColumnRef) ((Symbol) stack.get(top - 3)).value, (String) ((Symbol) stack.get(top - 1)).value,
                        true);
                return new Symbol(69, type);
            }
            case 223: {
                SqlType type = SqlType.createNamedSized((com.dorlafen.global.ColumnRef) ((Symbol) stack.get(top - 5)).value, (String) ((Symbol) stack.get(top - 3)).value,
                        ((Number) ((Symbol) stack.get(top - 1)).value).intValue());
                return new Symbol(69, type);
            }
            case 224:
                // Cases 224 and 225: an absent condition gives null, and a present one is compiled
                // and checked to be boolean.
                return new Symbol(55, null);
            case 225: {
                Object condition = checkBooleanExpr(((Symbol) stack.get(top - 0)).value, context.getMode(), context.getSource());
                return new Symbol(55, condition);
            }
            case 226:
                // Cases 226 to 228 yield null, a list, or a single name under symbol 51.
                return new Symbol(51, null);
            case 227: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(51, list);
            }
            case 228: {
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(51, name);
            }
            case 229: {
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                // Cases 229 and 230 collect names under symbol 52 in one list extended in place.
                com.dorlafen.global.ObjectArrayList list = new com.dorlafen.global.ObjectArrayList(10);
                list.add(name);
                return new Symbol(52, list);
            }
            case 230: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value;
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                list.add(name);
                return new Symbol(52, list);
            }
            case 231:
                // Cases 231 and 232 give null or a list.
                return new Symbol(49, null);
            case 232: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(49, list);
            }
            case 233:
                // Cases 233 to 235 give a three-way result: null when absent, otherwise TRUE or
                // FALSE depending on the rule.
                return new Symbol(57, null);
            case 234: {
                Boolean flag = Boolean.TRUE;
                return new Symbol(57, flag);
            }
            case 235: {
                Boolean flag = Boolean.FALSE;
                return new Symbol(57, flag);
            }
            case 236:
                // Cases 236 and 237 mirror cases 224 and 225 under symbol 56: null, or a condition
                // checked to be boolean.
                return new Symbol(56, null);
            case 237: {
                Object condition = checkBooleanExpr(((Symbol) stack.get(top - 0)).value, context.getMode(), context.getSource());
                return new Symbol(56, condition);
            }
            case 238:
                // Case 238 gives null when the clause is absent. Cases 239 to 242 build a
                // five-slot array {first, flag, form, second, third}.
                return new Symbol(53, null);
            case 239: {
                Object first = ((Symbol) stack.get(top - 5)).value;
                Symbol keyword = (Symbol) stack.get(top - 4);
                Object second = ((Symbol) stack.get(top - 2)).value;
                Object third = ((Symbol) stack.get(top - 0)).value;
                // Slot 1 is TRUE when the keyword Symbol's type is non-zero, otherwise null, never
                // FALSE. Slot 2 is TRUE for cases 239 and 241 and FALSE for 240 and 242. Cases 241
                // and 242 have no first value, so slot 0 is null. The second value sits at top - 2
                // in the TRUE forms and at top - 3 in the FALSE forms.
                Object[] result = {first, keyword.type != 0 ? Boolean.TRUE : null, Boolean.TRUE, second, third};
                return new Symbol(53, result);
            }
            case 240: {
                Object first = ((Symbol) stack.get(top - 5)).value;
                Symbol keyword = (Symbol) stack.get(top - 4);
                Object second = ((Symbol) stack.get(top - 3)).value;
                Object third = ((Symbol) stack.get(top - 0)).value;
                Object[] result = {first, keyword.type != 0 ? Boolean.TRUE : null, Boolean.FALSE, second, third};
                return new Symbol(53, result);
            }
            case 241: {
                Symbol keyword = (Symbol) stack.get(top - 4);
                Object second = ((Symbol) stack.get(top - 2)).value;
                Object third = ((Symbol) stack.get(top - 0)).value;
                Object[] result = {null, keyword.type != 0 ? Boolean.TRUE : null, Boolean.TRUE, second, third};
                return new Symbol(53, result);
            }
            case 242: {
                Symbol keyword = (Symbol) stack.get(top - 4);
                Object second = ((Symbol) stack.get(top - 3)).value;
                Object third = ((Symbol) stack.get(top - 0)).value;
                Object[] result = {null, keyword.type != 0 ? Boolean.TRUE : null, Boolean.FALSE, second, third};
                return new Symbol(53, result);
            }
            case 243:
                // Cases 243 and 244 give null or a list.
                return new Symbol(50, null);
            case 244: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(50, list);
            }
            case 245:
                // Cases 245 to 249 build {offset, limit}, or null when there is no clause.
                // One-value forms put null in the offset slot. In the two-value forms the left
                // value is the offset: 5 at top - 2 and 10 at top - 0 give {5, 10}. Cases 248 and
                // 249 accept parameters instead of numbers.
                return new Symbol(58, null);
            case 246: {
                Number limit = (Number) ((Symbol) stack.get(top - 0)).value;
                Object[] result = {null, limit};
                return new Symbol(58, result);
            }
            case 247: {
                Number offset = (Number) ((Symbol) stack.get(top - 2)).value;
                Number limit = (Number) ((Symbol) stack.get(top - 0)).value;
                Object[] result = {offset, limit};
                return new Symbol(58, result);
            }
            case 248: {
                com.valsalia.aggregate.Parameter limit = (com.valsalia.aggregate.Parameter) ((Symbol) stack.get(top - 0)).value;
                Object[] result = {null, limit};
                return new Symbol(58, result);
            }
            case 249: {
                com.valsalia.aggregate.Parameter offset = (com.valsalia.aggregate.Parameter) ((Symbol) stack.get(top - 2)).value;
                com.valsalia.aggregate.Parameter limit = (com.valsalia.aggregate.Parameter) ((Symbol) stack.get(top - 0)).value;
                Object[] result = {offset, limit};
                return new Symbol(58, result);
            }
            case 250:
                // Cases 250 and 251 give null or TRUE.
                return new Symbol(59, null);
            case 251: {
                Boolean flag = Boolean.TRUE;
                return new Symbol(59, flag);
            }
            case 252: {
                Object item = ((Symbol) stack.get(top - 0)).value;
                // Cases 252 and 253 collect items under symbol 95 in one list extended in place.
                com.dorlafen.global.ObjectArrayList list = new com.dorlafen.global.ObjectArrayList(10);
                list.add(item);
                return new Symbol(95, list);
            }
            case 253: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value;
                Object item = ((Symbol) stack.get(top - 0)).value;
                list.add(item);
                return new Symbol(95, list);
            }
            case 254: {
                // Case 254 passes an item through, and case 255 passes the item at top - 1. Case
                // 256 wraps it in a one-element array, so that form stays distinguishable from a
                // bare item.
                Object item = ((Symbol) stack.get(top - 0)).value;
                return new Symbol(94, item);
            }
            case 255: {
                Object item = ((Symbol) stack.get(top - 1)).value;
                return new Symbol(94, item);
            }
            case 256: {
                Object item = ((Symbol) stack.get(top - 1)).value;
                Object[] group = {item};
                return new Symbol(94, group);
            }
            case 257: {
                // Cases 257 to 263 are expression leaves: a number, a string, a column wrapped in
                // a NamedValue, other ready values, a null literal (case 261) and a parameter.
                Number number = (Number) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(96, number);
            }
            case 258: {
                String text = (String) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(96, text);
            }
            case 259: {
                com.dorlafen.global.ColumnRef name = (com.dorlafen.global.ColumnRef) ((Symbol) stack.get(top - 0)).value;
                com.valsalia.aggregate.NamedValue named = new com.valsalia.aggregate.NamedValue(name);
                return new Symbol(96, named);
            }
            case 260: {
                Object value = ((Symbol) stack.get(top - 0)).value;
                return new Symbol(96, value);
            }
            case 261:
                return new Symbol(96, null);
            case 262: {
                Object value = ((Symbol) stack.get(top - 0)).value;
                return new Symbol(96, value);
            }
            case 263: {
                com.valsalia.aggregate.Parameter parameter = (com.valsalia.aggregate.Parameter) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(96, parameter);
            }
            case 264: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 1)).value;
                // A parenthesized list with one element yields the element itself, and a longer
                // list yields an Object[]: (a) gives a, and (a, b) gives {a, b}. The IN cases
                // later reject a left side that is still an array.
                Object value = list.size() == 1 ? list.get(0) : list.toArray();
                return new Symbol(96, value);
            }
            case 265: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 0)).value;
                // The list becomes function -2 over an array of its elements.
                com.valsalia.aggregate.FunctionExpression expression = new com.valsalia.aggregate.FunctionExpression(-2, list.toArray());
                return new Symbol(96, expression);
            }
            case 266: {
                // Cases 266 to 279 are binary operators passed through evalBinary, with a fixed
                // code or, in cases 275 to 277, the operator token's own type.
                Object value = evalBinary(1051, ((Symbol) stack.get(top - 2)).value, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(96, value);
            }
            case 267: {
                Object value = evalBinary(1061, ((Symbol) stack.get(top - 2)).value, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(96, value);
            }
            case 268: {
                Object value = evalBinary(1062, ((Symbol) stack.get(top - 2)).value, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(96, value);
            }
            case 269: {
                Object value = evalBinary(1052, ((Symbol) stack.get(top - 2)).value, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(96, value);
            }
            case 270: {
                Object value = evalBinary(1053, ((Symbol) stack.get(top - 2)).value, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(96, value);
            }
            case 271: {
                Object value = evalBinary(1054, ((Symbol) stack.get(top - 2)).value, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(96, value);
            }
            case 272: {
                Object value = evalBinary(1055, ((Symbol) stack.get(top - 2)).value, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(96, value);
            }
            case 273: {
                Object left = ((Symbol) stack.get(top - 2)).value;
                Object right = ((Symbol) stack.get(top - 0)).value;
                // Unlike its neighbours, this builds function 17 directly from the raw operands,
                // so they are not passed through unwrapSingle.
                com.valsalia.aggregate.FunctionExpression expression = new com.valsalia.aggregate.FunctionExpression(17, new Object[]{left, right});
                return new Symbol(96, expression);
            }
            case 274: {
                Object value = evalBinary(1036, ((Symbol) stack.get(top - 2)).value, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(96, value);
            }
            case 275: {
                Object left = ((Symbol) stack.get(top - 2)).value;
                Symbol operator = (Symbol) stack.get(top - 1);
                Object right = ((Symbol) stack.get(top - 0)).value;
                Object value = evalBinary(operator.type, left, right);
                return new Symbol(96, value);
            }
            case 276: {
                Object left = ((Symbol) stack.get(top - 2)).value;
                Symbol operator = (Symbol) stack.get(top - 1);
                Object right = ((Symbol) stack.get(top - 0)).value;
                Object value = evalBinary(operator.type, left, right);
                return new Symbol(96, value);
            }
            case 277: {
                Object left = ((Symbol) stack.get(top - 2)).value;
                Symbol operator = (Symbol) stack.get(top - 1);
                Object right = ((Symbol) stack.get(top - 0)).value;
                Object value = evalBinary(operator.type, left, right);
                return new Symbol(96, value);
            }
            case 278: {
                Object value = evalBinary(1042, ((Symbol) stack.get(top - 2)).value, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(96, value);
            }
            case 279: {
                Object value = evalBinary(1043, ((Symbol) stack.get(top - 2)).value, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(96, value);
            }
            case 280: {
                // Cases 280, 281 and 283 apply unary operations with fixed codes; case 282 passes
                // its operand through.
                Object value = com.valsalia.aggregate.Operators.unaryOperation(1041, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(96, value);
            }
            case 281: {
                Object value = com.valsalia.aggregate.Operators.unaryOperation(1026, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(96, value);
            }
            case 282: {
                Object value = ((Symbol) stack.get(top - 0)).value;
                return new Symbol(96, value);
            }
            case 283: {
                Object value = com.valsalia.aggregate.Operators.unaryOperation(1058, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(96, value);
            }
            case 284: {
                Object operand = ((Symbol) stack.get(top - 2)).value;
                // The operand is at top - 2. Code 1077 is chosen when the flag at top - 1 is null
                // and 1076 otherwise; the last slot is not read.
                Object value = com.valsalia.aggregate.Operators.unaryOperation((Boolean) ((Symbol) stack.get(top - 1)).value == null ? 1077 : 1076, operand);
                return new Symbol(96, value);
            }
            case 285: {
                Object left = ((Symbol) stack.get(top - 2)).value;
                Boolean not = (Boolean) ((Symbol) stack.get(top - 1)).value;
                Object right = ((Symbol) stack.get(top - 0)).value;
                // Both sides are unwrapped first, so (a) IN ... behaves like a IN ..., while a
                // left side that is still an array, such as (a, b), raises the error. A subquery
                // on the right is tagged with operator 1081 before the IN ColumnSet is built.
                Object leftValue = unwrapSingle(left);
                if (leftValue instanceof Object[]) {
                    throw com.dorlafen.global.ErrorFactory.create("Syntax Error on IN expression.", 270336);
                }
                Object rightValue = unwrapSingle(right);
                if (rightValue instanceof SubqueryResult) {
                    ((SubqueryResult) rightValue).operator = 1081;
                }
                com.valsalia.aggregate.ColumnSet in = com.valsalia.aggregate.ColumnSet.newIn(leftValue, not, rightValue);
                return new Symbol(96, in);
            }
            case 286: {
                Object left = ((Symbol) stack.get(top - 3)).value;
                Boolean not = (Boolean) ((Symbol) stack.get(top - 2)).value;
                if (unwrapSingle(left) instanceof Object[]) {
                    throw com.dorlafen.global.ErrorFactory.create("Syntax Error on IN expression.", 270336);
                }
                // Only the left side and the NOT flag are read. The result is the constant FALSE
                // without NOT and TRUE with NOT, and the left side is still checked for an array.
                Boolean result = not == null ? Boolean.FALSE : Boolean.TRUE;
                return new Symbol(96, result);
            }
            case 287: {
                Object left = ((Symbol) stack.get(top - 3)).value;
                Symbol operator = (Symbol) stack.get(top - 2);
                Object pattern = ((Symbol) stack.get(top - 1)).value;
                Character escape = (Character) ((Symbol) stack.get(top - 0)).value;
                // The operator token supplies both the LIKE kind, through its type, and a Boolean,
                // through its value. The escape comes from case 321 or 322.
                com.valsalia.aggregate.ColumnSet like = com.valsalia.aggregate.ColumnSet.newLike(operator.type, left, pattern, escape, (Boolean) operator.value);
                return new Symbol(96, like);
            }
            case 288: {
                Object value = ((Symbol) stack.get(top - 0)).value;
                return new Symbol(96, value);
            }
            case 289: {
                Boolean not = (Boolean) ((Symbol) stack.get(top - 7)).value;
                // The eight-symbol form reads its flag at top - 7, the operand at top - 5 and the
                // bounds at top - 3 and top - 1, and passes TRUE last. The five-symbol form in
                // case 290 passes null there.
                Object value = com.valsalia.aggregate.ColumnSet.newBetween(((Symbol) stack.get(top - 5)).value, not, ((Symbol) stack.get(top - 3)).value,
                        ((Symbol) stack.get(top - 1)).value, Boolean.TRUE);
                return new Symbol(96, value);
            }
            case 290: {
                Object value = com.valsalia.aggregate.ColumnSet.newBetween(((Symbol) stack.get(top - 4)).value, (Boolean) ((Symbol) stack.get(top - 3)).value,
                        ((Symbol) stack.get(top - 2)).value, ((Symbol) stack.get(top - 0)).value, null);
                return new Symbol(96, value);
            }
            case 291: {
                // Case 291 passes the subquery through. Cases 292 to 294 first tag the same
                // SubqueryResult object with operator 1082, 1083 or 1084. Case 292 also wraps it
                // with its NOT flag in a ColumnSet of kind 1082.
                SubqueryResult subquery = (SubqueryResult) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(96, subquery);
            }
            case 292: {
                Boolean not = (Boolean) ((Symbol) stack.get(top - 1)).value;
                SubqueryResult subquery = (SubqueryResult) ((Symbol) stack.get(top - 0)).value;
                subquery.operator = 1082;
                com.valsalia.aggregate.ColumnSet exists = new com.valsalia.aggregate.ColumnSet(1082, not, subquery);
                return new Symbol(96, exists);
            }
            case 293: {
                SubqueryResult subquery = (SubqueryResult) ((Symbol) stack.get(top - 0)).value;
                subquery.operator = 1083;
                return new Symbol(96, subquery);
            }
            case 294: {
                SubqueryResult subquery = (SubqueryResult) ((Symbol) stack.get(top - 0)).value;
                subquery.operator = 1084;
                return new Symbol(96, subquery);
            }
            case 295: {
                Object target = ((Symbol) stack.get(top - 3)).value;
                Object index = ((Symbol) stack.get(top - 1)).value;
                Object[] indexes;
                // Same flattening as case 53, but the target may be any expression and, when it is
                // not already kind 1201, is used as the base directly instead of being wrapped in
                // a NamedValue.
                if (target instanceof com.valsalia.aggregate.ColumnSet && ((com.valsalia.aggregate.ColumnSet) target).opType == 1201) {
                    com.valsalia.aggregate.ColumnSet columnSet = (com.valsalia.aggregate.ColumnSet) target;
                    target = columnSet.operand;
                    indexes = com.dorlafen.global.ArrayUtil.append((Object[]) columnSet.value, index);
                } else {
                    indexes = new Object[]{index};
                }
                com.valsalia.aggregate.ColumnSet element = new com.valsalia.aggregate.ColumnSet(1201, target, indexes);
                return new Symbol(96, element);
            }
            case 296: {
                // Cases 296 to 309 build function calls. Case 296 takes a name alone; cases 297
                // and 298 build aggregates, and only case 298 passes TRUE as the second argument.
                Object function = com.valsalia.aggregate.Operators.newFunction((String) ((Symbol) stack.get(top - 2)).value);
                return new Symbol(104, function);
            }
            case 297: {
                Object function = com.valsalia.aggregate.Operators.newAggregate((String) ((Symbol) stack.get(top - 5)).value, null,
                        (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 3)).value,
                        (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value, (String) ((Symbol) stack.get(top - 1)).value);
                return new Symbol(104, function);
            }
            case 298: {
                String name = (String) ((Symbol) stack.get(top - 6)).value;
                com.dorlafen.global.ObjectArrayList args = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 3)).value;
                com.dorlafen.global.ObjectArrayList order = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value;
                String separator = (String) ((Symbol) stack.get(top - 1)).value;
                Object function = com.valsalia.aggregate.Operators.newAggregate(name, Boolean.TRUE, args, order, separator);
                return new Symbol(104, function);
            }
            case 299: {
                String name = (String) ((Symbol) stack.get(top - 3)).value;
                // The name is compared case-insensitively, so count(*) is accepted too. A single
                // null argument is passed for the *, and any other name with * raises the error.
                if (name.equalsIgnoreCase("COUNT")) {
                    Object function = com.valsalia.aggregate.Operators.newFunctionWithArgs(name, new Object[1]);
                    return new Symbol(104, function);
                }
                throw com.dorlafen.global.ErrorFactory.create("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.",
                        270336);
            }
            case 300: {
                // Cases 300 to 302 hand a function name and its operand slots to the
                // FunctionExpression factories.
                com.valsalia.aggregate.FunctionExpression expression = com.valsalia.aggregate.FunctionExpression.newFunctionWithSuffix((String) ((Symbol) stack.get(top - 6)).value, ((Symbol) stack.get(top - 4)).value,
                        ((Symbol) stack.get(top - 2)).value, (String) ((Symbol) stack.get(top - 1)).value);
                return new Symbol(104, expression);
            }
            case 301: {
                com.valsalia.aggregate.FunctionExpression expression = com.valsalia.aggregate.FunctionExpression.newTernaryFunction((String) ((Symbol) stack.get(top - 7)).value, ((Symbol) stack.get(top - 5)).value,
                        ((Symbol) stack.get(top - 3)).value, ((Symbol) stack.get(top - 1)).value);
                return new Symbol(104, expression);
            }
            case 302: {
                com.valsalia.aggregate.FunctionExpression expression = com.valsalia.aggregate.FunctionExpression.newBinaryFunction((String) ((Symbol) stack.get(top - 5)).value, ((Symbol) stack.get(top - 3)).value,
                        ((Symbol) stack.get(top - 1)).value);
                return new Symbol(104, expression);
            }
            case 303: {
                // Cases 303 to 305 build a cast. A missing size, precision or scale is passed as
                // 0, and the Numbers are narrowed with intValue.
                com.valsalia.aggregate.FunctionExpression expression = com.valsalia.aggregate.FunctionExpression.newCast(((Symbol) stack.get(top - 3)).value, (String) ((Symbol) stack.get(top - 1)).value, 0, 0);
                return new Symbol(104, expression);
            }
            case 304: {
                com.valsalia.aggregate.FunctionExpression expression = com.valsalia.aggregate.FunctionExpression.newCast(((Symbol) stack.get(top - 6)).value, (String) ((Symbol) stack.get(top - 4)).value,
                        ((Number) ((Symbol) stack.get(top - 2)).value).intValue(), 0);
                return new Symbol(104, expression);
            }
            case 305: {
                Object operand = ((Symbol) stack.get(top - 8)).value;
                String typeName = (String) ((Symbol) stack.get(top - 6)).value;
                Number precision = (Number) ((Symbol) stack.get(top - 4)).value;
                Number scale = (Number) ((Symbol) stack.get(top - 2)).value;
                com.valsalia.aggregate.FunctionExpression expression = com.valsalia.aggregate.FunctionExpression.newCast(operand, typeName, precision.intValue(), scale.intValue());
                return new Symbol(104, expression);
            }
            case 306: {
                Object operand = ((Symbol) stack.get(top - 1)).value;
                // A single operand becomes function 103.
                com.valsalia.aggregate.FunctionExpression expression = new com.valsalia.aggregate.FunctionExpression(103, new Object[]{operand});
                return new Symbol(104, expression);
            }
            case 307: {
                String trimChars = (String) ((Symbol) stack.get(top - 3)).value;
                // Case 307 trims both sides with explicit characters. Case 308 uses a single space
                // as the characters, and case 309 takes both the side and the characters from the
                // input.
                com.valsalia.aggregate.FunctionExpression expression = com.valsalia.aggregate.FunctionExpression.newTrim(((Symbol) stack.get(top - 1)).value, trimChars, "BOTH");
                return new Symbol(104, expression);
            }
            case 308: {
                String side = (String) ((Symbol) stack.get(top - 3)).value;
                com.valsalia.aggregate.FunctionExpression expression = com.valsalia.aggregate.FunctionExpression.newTrim(((Symbol) stack.get(top - 1)).value, " ", side);
                return new Symbol(104, expression);
            }
            case 309: {
                String side = (String) ((Symbol) stack.get(top - 4)).value;
                String trimChars = (String) ((Symbol) stack.get(top - 3)).value;
                com.valsalia.aggregate.FunctionExpression expression = com.valsalia.aggregate.FunctionExpression.newTrim(((Symbol) stack.get(top - 1)).value, trimChars, side);
                return new Symbol(104, expression);
            }
            case 310:
                // Cases 310 and 311 give null or the text.
                return new Symbol(106, null);
            case 311: {
                String text = (String) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(106, text);
            }
            case 312: {
                Object value = ((Symbol) stack.get(top - 0)).value;
                // Cases 312 to 315 build two value lists, under symbols 118 and 119, each extended
                // in place.
                com.dorlafen.global.ObjectArrayList list = new com.dorlafen.global.ObjectArrayList(10);
                list.add(value);
                return new Symbol(118, list);
            }
            case 313: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value;
                Object value = ((Symbol) stack.get(top - 0)).value;
                list.add(value);
                return new Symbol(118, list);
            }
            case 314: {
                Object value = ((Symbol) stack.get(top - 0)).value;
                com.dorlafen.global.ObjectArrayList list = new com.dorlafen.global.ObjectArrayList(10);
                list.add(value);
                return new Symbol(119, list);
            }
            case 315: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value;
                Object value = ((Symbol) stack.get(top - 0)).value;
                list.add(value);
                return new Symbol(119, list);
            }
            case 316: {
                // Case 316 passes an item through. Cases 317 and 318 alias it through wrapValue,
                // with or without one symbol before the alias.
                Object value = ((Symbol) stack.get(top - 0)).value;
                return new Symbol(123, value);
            }
            case 317: {
                Object value = wrapValue(((Symbol) stack.get(top - 1)).value, (String) ((Symbol) stack.get(top - 0)).value);
                return new Symbol(123, value);
            }
            case 318: {
                Object value = wrapValue(((Symbol) stack.get(top - 2)).value, (String) ((Symbol) stack.get(top - 0)).value);
                return new Symbol(123, value);
            }
            case 319: {
                // Cases 319 and 320 both pass a Number through under symbol 91.
                Number number = (Number) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(91, number);
            }
            case 320: {
                Number number = (Number) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(91, number);
            }
            case 321: {
                // Without an explicit escape, backslash is used. An explicit one must already be a
                // Character, so any other literal value raises the error.
                Character escape = new Character('\\');
                return new Symbol(102, escape);
            }
            case 322: {
                Object value = ((Symbol) stack.get(top - 0)).value;
                if (value instanceof Character) {
                    Character escape = (Character) value;
                    return new Symbol(102, escape);
                }
                throw com.dorlafen.global.ErrorFactory.create("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE/ILIKE clause",
                        270336);
            }
            case 323: {
                // A function name with the value at top - 1 becomes a call through newCall.
                Object value = com.valsalia.aggregate.FunctionExpression.newCall((String) ((Symbol) stack.get(top - 2)).value, ((Symbol) stack.get(top - 1)).value);
                return new Symbol(98, value);
            }
            case 324: {
                // Cases 324 to 328 give a value, a parameter, a one-argument function of a string
                // or a parameter, or a value taken from between two outer symbols.
                Object value = ((Symbol) stack.get(top - 0)).value;
                return new Symbol(100, value);
            }
            case 325: {
                com.valsalia.aggregate.Parameter parameter = (com.valsalia.aggregate.Parameter) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(100, parameter);
            }
            case 326: {
                String name = (String) ((Symbol) stack.get(top - 3)).value;
                String argument = (String) ((Symbol) stack.get(top - 1)).value;
                Object function = com.valsalia.aggregate.Operators.newFunctionWithArgs(name, new Object[]{argument});
                return new Symbol(100, function);
            }
            case 327: {
                String name = (String) ((Symbol) stack.get(top - 3)).value;
                com.valsalia.aggregate.Parameter argument = (com.valsalia.aggregate.Parameter) ((Symbol) stack.get(top - 1)).value;
                Object function = com.valsalia.aggregate.Operators.newFunctionWithArgs(name, new Object[]{argument});
                return new Symbol(100, function);
            }
            case 328: {
                Object value = ((Symbol) stack.get(top - 1)).value;
                return new Symbol(100, value);
            }
            case 329: {
                // Case 329 passes a string through. Case 330 joins the pieces with operator 1061,
                // the same code cases 267 and 418 use.
                String text = (String) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(101, text);
            }
            case 330: {
                Object value = evalBinary(1061, ((Symbol) stack.get(top - 2)).value, (String) ((Symbol) stack.get(top - 0)).value);
                return new Symbol(101, value);
            }
            case 331: {
                // Case 331 starts the list with a single null element. Case 332 starts it with one
                // value, and case 333 adds two values to the existing list in one step.
                com.dorlafen.global.ObjectArrayList list = new com.dorlafen.global.ObjectArrayList(10);
                list.add(null);
                return new Symbol(125, list);
            }
            case 332: {
                Object value = ((Symbol) stack.get(top - 0)).value;
                com.dorlafen.global.ObjectArrayList list = new com.dorlafen.global.ObjectArrayList(10);
                list.add(value);
                return new Symbol(125, list);
            }
            case 333: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 4)).value;
                Object first = ((Symbol) stack.get(top - 2)).value;
                Object second = ((Symbol) stack.get(top - 0)).value;
                list.add(first);
                list.add(second);
                return new Symbol(125, list);
            }
            case 334: {
                // Cases 334 and 335 take the list one slot in and, in case 335, append the value
                // at top - 1 to it in place.
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 1)).value;
                return new Symbol(124, list);
            }
            case 335: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 3)).value;
                Object value = ((Symbol) stack.get(top - 1)).value;
                list.add(value);
                return new Symbol(124, list);
            }
            case 336: {
                Boolean flag = (Boolean) ((Symbol) stack.get(top - 4)).value;
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 3)).value;
                String name = (String) ((Symbol) stack.get(top - 2)).value;
                com.valsalia.sql.StatementInfo table = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 0)).value;
                // Passes the flag, table, name and name list to DropIndex; the name at top - 2 and
                // the table at top - 0 are separated by one unread symbol.
                DropIndex statement = new DropIndex(flag, table, name, list);
                return new Symbol(21, statement);
            }
            case 337:
                // Case 337 gives null when absent. Cases 338 to 342 give index-name lists whose
                // entries are either plain names or {name, length} pairs, which case 352 turns
                // into a column size.
                return new Symbol(108, null);
            case 338: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(108, list);
            }
            case 339: {
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                com.dorlafen.global.ObjectArrayList list = new com.dorlafen.global.ObjectArrayList(10);
                list.add(name);
                return new Symbol(107, list);
            }
            case 340: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value;
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                list.add(name);
                return new Symbol(107, list);
            }
            case 341: {
                String name = (String) ((Symbol) stack.get(top - 3)).value;
                Number length = (Number) ((Symbol) stack.get(top - 1)).value;
                com.dorlafen.global.ObjectArrayList list = new com.dorlafen.global.ObjectArrayList(10);
                list.add(new Object[]{name, length});
                return new Symbol(107, list);
            }
            case 342: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 5)).value;
                String name = (String) ((Symbol) stack.get(top - 3)).value;
                Number length = (Number) ((Symbol) stack.get(top - 1)).value;
                list.add(new Object[]{name, length});
                return new Symbol(107, list);
            }
            case 343: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value;
                com.valsalia.sql.StatementInfo table = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 0)).value;
                // The name list and table go to ReindexCommand; the symbol between them is not
                // read.
                ReindexCommand statement = new ReindexCommand(table, list);
                return new Symbol(22, statement);
            }
            case 344:
                // Cases 344 and 345 give null or a list.
                return new Symbol(109, null);
            case 345: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(109, list);
            }
            case 346: {
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(73, name);
            }
            case 347: {
                String prefix = (String) ((Symbol) stack.get(top - 2)).value;
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                // Joins two names with a dot: "a" and "b" give "a.b".
                String fullName = prefix + "." + name;
                return new Symbol(73, fullName);
            }
            case 348: {
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                // Cases 348 and 349 collect names under symbol 82 in one list extended in place.
                com.dorlafen.global.ObjectArrayList list = new com.dorlafen.global.ObjectArrayList(10);
                list.add(name);
                return new Symbol(82, list);
            }
            case 349: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value;
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                list.add(name);
                return new Symbol(82, list);
            }
            case 350:
                // Cases 350 and 351 give null or the text.
                return new Symbol(113, null);
            case 351: {
                String text = (String) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(113, text);
            }
            case 352: {
                // Builds CREATE INDEX. The index names must pair one-to-one with the index
                // columns, or be a single name that can absorb several plain columns. Example:
                // name idx with plain columns a and b of the same kind merges into one ColumnInfo
                // whose user data is {a, b}, which then gets idx with size 0. Two names for one
                // column, or one name for a mix of kinds, raise the errors below.
                Symbol keyword = (Symbol) stack.get(top - 8);
                Boolean flag = (Boolean) ((Symbol) stack.get(top - 7)).value;
                com.dorlafen.global.ObjectArrayList indexNames = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 6)).value;
                String indexType = (String) ((Symbol) stack.get(top - 5)).value;
                com.valsalia.sql.StatementInfo table = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 3)).value;
                com.dorlafen.global.ObjectArrayList columns = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 1)).value;
                if (indexNames.size() != columns.size()) {
                    // More names than columns is always an error, and the message reports the
                    // difference: three names for one column says 2 missing.
                    if (indexNames.size() > columns.size()) {
                        throw com.dorlafen.global.ErrorFactory.create("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "
                                + (indexNames.size() - columns.size()) + " index expression.", 270336);
                    }
                    if (indexNames.size() < columns.size()) {
                        // Starts as a mismatch and is cleared only if the merge below succeeds.
                        boolean mismatch = true;
                        // a single index name may cover several plain columns of the same kind
                        if (indexNames.size() == 1) {
                            ColumnInfo merged = new ColumnInfo();
                            com.valsalia.aggregate.NamedValue[] values = new com.valsalia.aggregate.NamedValue[columns.size()];
                            boolean[] flags = new boolean[values.length];
                            int index = 0;
                            for (; index < values.length; index++) {
                                ColumnInfo column = (ColumnInfo) columns.get(index);
                                // The merge stops at the first column that carries extra data (set
                                // by case 356 from its last slot) or whose user data is not a
                                // NamedValue.
                                if (column.getExtraData() != null || !(column.getUserData() instanceof com.valsalia.aggregate.NamedValue)) {
                                    break;
                                }
                                // The first column is copied into merged; each later column must
                                // report the same getType, which case 356 sets to 1, 2 or 4.
                                if (index == 0) {
                                    column = (ColumnInfo) columns.get(index);
                                    merged.copyFrom(column);
                                } else if (merged.getType() != column.getType()) {
                                    break;
                                }
                                // Each merged column contributes its NamedValue and its
                                // nullable[0] flag at the same position, so values and flags stay
                                // aligned.
                                values[index] = (com.valsalia.aggregate.NamedValue) column.getUserData();
                                flags[index] = column.nullable[0];
                            }
                            // Only when the loop ran through every column is the list replaced by
                            // the single merged column. A break leaves mismatch set, and the error
                            // reports how many names are missing: one name for three columns gives
                            // 2.
                            if (index == columns.size()) {
                                columns.clear();
                                columns.add(merged);
                                merged.setUserData(values);
                                merged.nullable = flags;
                                merged.description = com.valsalia.aggregate.Operators.describeColumns(values);
                                mismatch = false;
                            }
                        }
                        if (mismatch) {
                            throw com.dorlafen.global.ErrorFactory.create("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "
                                    + (columns.size() - indexNames.size()) + " indexName.", 270336);
                        }
                    }
                }
                // After the size checks, names and columns have the same count. A {name, length}
                // pair sets both the index name and the size; a plain name sets the size to 0.
                for (int i = 0; i < columns.size(); i++) {
                    Object indexName = indexNames.get(i);
                    ColumnInfo column = (ColumnInfo) columns.get(i);
                    if (indexName instanceof Object[]) {
                        column.setIndexName(((Object[]) indexName)[0]);
                        column.size = ((Number) ((Object[]) indexName)[1]).intValue();
                    } else {
                        column.setIndexName(indexName);
                        column.size = 0;
                    }
                }
                // The unique argument is TRUE only when the keyword token's type is 1, otherwise
                // null.
                CreateIndex createIndex = new CreateIndex(flag, table, indexType, keyword.type == 1 ? Boolean.TRUE : null, columns);
                return new Symbol(20, createIndex);
            }
            case 353: {
                // Cases 353 and 354 collect index columns in one list extended in place.
                ColumnInfo column = (ColumnInfo) ((Symbol) stack.get(top - 0)).value;
                com.dorlafen.global.ObjectArrayList list = new com.dorlafen.global.ObjectArrayList(10);
                list.add(column);
                return new Symbol(110, list);
            }
            case 354: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value;
                ColumnInfo column = (ColumnInfo) ((Symbol) stack.get(top - 0)).value;
                list.add(column);
                return new Symbol(110, list);
            }
            case 355: {
                Object expression = ((Symbol) stack.get(top - 1)).value;
                ColumnInfo column = (ColumnInfo) ((Symbol) stack.get(top - 0)).value;
                // The expression's toString() becomes the column description, and the expression
                // itself becomes the user data that case 352's merge inspects.
                column.description = expression.toString();
                column.setUserData(expression);
                return new Symbol(111, column);
            }
            case 356: {
                Boolean uniqueSpec = (Boolean) ((Symbol) stack.get(top - 3)).value;
                Boolean pkSpec = (Boolean) ((Symbol) stack.get(top - 2)).value;
                Boolean notNullSpec = (Boolean) ((Symbol) stack.get(top - 1)).value;
                Object identitySpec = ((Symbol) stack.get(top - 0)).value;
                // The column kind starts at 1, becomes 2 with the first flag, and becomes 4 with
                // the second. Because the second check runs last, a column with both flags ends as
                // 4.
                ColumnInfo column = new ColumnInfo();
                column.setType(1);
                if (uniqueSpec != null) {
                    column.setType(2);
                }
                if (pkSpec != null) {
                    column.setType(4);
                }
                // The single-element array holds true when the flag at top - 1 is present. A
                // non-null last slot sets both the name, from its toString(), and the extra data,
                // which blocks the merge in case 352.
                column.nullable = new boolean[]{notNullSpec != null};
                if (identitySpec != null) {
                    column.name = identitySpec.toString();
                    column.setExtraData(identitySpec);
                }
                return new Symbol(112, column);
            }
            case 357:
                // Cases 357 to 365 are optional flags: each absent form gives null, and the
                // present form gives TRUE or, for case 365, the value itself.
                return new Symbol(114, null);
            case 358:
                return new Symbol(114, null);
            case 359: {
                Boolean flag = Boolean.TRUE;
                return new Symbol(114, flag);
            }
            case 360:
                return new Symbol(115, null);
            case 361: {
                Boolean flag = Boolean.TRUE;
                return new Symbol(115, flag);
            }
            case 362:
                return new Symbol(116, null);
            case 363: {
                Boolean flag = Boolean.TRUE;
                return new Symbol(116, flag);
            }
            case 364:
                return new Symbol(117, null);
            case 365: {
                Object value = ((Symbol) stack.get(top - 0)).value;
                return new Symbol(117, value);
            }
            case 366: {
                Boolean flag = (Boolean) ((Symbol) stack.get(top - 1)).value;
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                // Cases 366 to 378 build single-object statements from a flag with a name, path or
                // table; cases 377 and 378 take only the table.
                BooleanColumn statement = new BooleanColumn(flag, name);
                return new Symbol(23, statement);
            }
            case 367: {
                String path = (String) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(79, path);
            }
            case 368: {
                String left = (String) ((Symbol) stack.get(top - 2)).value;
                String right = (String) ((Symbol) stack.get(top - 0)).value;
                String path;
                // A slash is inserted only when neither side supplies one at the join: "a" and "b"
                // give "a/b", "a/" and "b" give "a/b", and "a/" and "/b" give "a//b".
                if (!left.endsWith("/") && !right.startsWith("/")) {
                    path = left + "/" + right;
                } else {
                    path = left + right;
                }
                return new Symbol(79, path);
            }
            case 369: {
                Boolean flag = (Boolean) ((Symbol) stack.get(top - 1)).value;
                String path = (String) ((Symbol) stack.get(top - 0)).value;
                // Case 369 passes a null parameter; case 370 supplies the one in the last slot.
                BooleanValueRecord statement = new BooleanValueRecord(flag, path, null);
                return new Symbol(24, statement);
            }
            case 370: {
                Boolean flag = (Boolean) ((Symbol) stack.get(top - 2)).value;
                String path = (String) ((Symbol) stack.get(top - 1)).value;
                com.valsalia.aggregate.Parameter parameter = (com.valsalia.aggregate.Parameter) ((Symbol) stack.get(top - 0)).value;
                BooleanValueRecord statement = new BooleanValueRecord(flag, path, parameter);
                return new Symbol(24, statement);
            }
            case 371: {
                Boolean flag = (Boolean) ((Symbol) stack.get(top - 1)).value;
                String path = (String) ((Symbol) stack.get(top - 0)).value;
                BooleanExpr statement = new BooleanExpr(flag, path);
                return new Symbol(25, statement);
            }
            case 372: {
                Boolean flag = (Boolean) ((Symbol) stack.get(top - 1)).value;
                String path = (String) ((Symbol) stack.get(top - 0)).value;
                BooleanField statement = new BooleanField(flag, path);
                return new Symbol(26, statement);
            }
            case 373: {
                Boolean flag = (Boolean) ((Symbol) stack.get(top - 1)).value;
                String path = (String) ((Symbol) stack.get(top - 0)).value;
                CreateSchemaCommand statement = new CreateSchemaCommand(flag, path);
                return new Symbol(27, statement);
            }
            case 374: {
                Boolean flag = (Boolean) ((Symbol) stack.get(top - 1)).value;
                String path = (String) ((Symbol) stack.get(top - 0)).value;
                DropSchemaCommand statement = new DropSchemaCommand(flag, path);
                return new Symbol(28, statement);
            }
            case 375: {
                Boolean flag = (Boolean) ((Symbol) stack.get(top - 1)).value;
                com.valsalia.sql.StatementInfo table = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 0)).value;
                BooleanOption statement = new BooleanOption(flag, table);
                return new Symbol(7, statement);
            }
            case 376: {
                Boolean flag = (Boolean) ((Symbol) stack.get(top - 1)).value;
                com.valsalia.sql.StatementInfo table = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 0)).value;
                BooleanNode statement = new BooleanNode(flag, table);
                return new Symbol(8, statement);
            }
            case 377: {
                com.valsalia.sql.StatementInfo table = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 0)).value;
                TypedObjectBase statement = new TypedObjectBase(table);
                return new Symbol(9, statement);
            }
            case 378: {
                com.valsalia.sql.StatementInfo table = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 0)).value;
                BooleanWrapper statement = new BooleanWrapper(null, table);
                return new Symbol(10, statement);
            }
            case 379: {
                Boolean flag = (Boolean) ((Symbol) stack.get(top - 2)).value;
                com.valsalia.sql.StatementInfo table = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 1)).value;
                com.dorlafen.global.IntKeyMap options = (com.dorlafen.global.IntKeyMap) ((Symbol) stack.get(top - 0)).value;
                // Passes the flag, table and option map to AlterTableStatement.
                AlterTableStatement statement = new AlterTableStatement(flag, table, options);
                return new Symbol(6, statement);
            }
            case 380: {
                com.valsalia.sql.StatementInfo table = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 2)).value;
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                // Builds the same map shape cases 381 and 382 produce: key 11 mapped to a
                // one-element list holding the name, with the flag fixed to FALSE.
                com.dorlafen.global.IntKeyMap options = new com.dorlafen.global.IntKeyMap();
                com.dorlafen.global.ObjectArrayList list = new com.dorlafen.global.ObjectArrayList(10);
                list.add(name);
                options.put(11, list);
                AlterTableStatement statement = new AlterTableStatement(Boolean.FALSE, table, options);
                return new Symbol(6, statement);
            }
            case 381: {
                Symbol option = (Symbol) ((Symbol) stack.get(top - 0)).value;
                // Cases 381 and 382 group option values by key. Each key maps to a list, a
                // repeated key appends to that key's existing list, and the map is extended in
                // place.
                com.dorlafen.global.IntKeyMap options = new com.dorlafen.global.IntKeyMap();
                com.dorlafen.global.ObjectArrayList list = new com.dorlafen.global.ObjectArrayList(10);
                list.add(option.value);
                options.put(option.key, list);
                return new Symbol(85, options);
            }
            case 382: {
                com.dorlafen.global.IntKeyMap options = (com.dorlafen.global.IntKeyMap) ((Symbol) stack.get(top - 2)).value;
                Symbol option = (Symbol) ((Symbol) stack.get(top - 0)).value;
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) options.get(option.key);
                if (list == null) {
                    list = new com.dorlafen.global.ObjectArrayList(10);
                    options.put(option.key, list);
                }
                list.add(option.value);
                return new Symbol(85, options);
            }
            case 383: {
                String name = (String) ((Symbol) stack.get(top - 1)).value;
                SqlType type = (SqlType) ((Symbol) stack.get(top - 0)).value;
                // Cases 383 to 389 wrap one ALTER action in a Symbol that pairs an option id with
                // its value. Cases 383 to 385 also write the column name into the SqlType. Cases
                // 384 and 385 both use id 98.
                type.setColumnName(name);
                Symbol option = new Symbol(95, type);
                return new Symbol(86, option);
            }
            case 384: {
                String name = (String) ((Symbol) stack.get(top - 1)).value;
                SqlType type = (SqlType) ((Symbol) stack.get(top - 0)).value;
                type.setColumnName(name);
                Symbol option = new Symbol(98, type);
                return new Symbol(86, option);
            }
            case 385: {
                String name = (String) ((Symbol) stack.get(top - 1)).value;
                SqlType type = (SqlType) ((Symbol) stack.get(top - 0)).value;
                type.setColumnName(name);
                Symbol option = new Symbol(98, type);
                return new Symbol(86, option);
            }
            case 386: {
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                Symbol option = new Symbol(69, name);
                return new Symbol(86, option);
            }
            case 387: {
                // A rename is stored as the two-element array {oldName, newName}.
                String oldName = (String) ((Symbol) stack.get(top - 2)).value;
                String newName = (String) ((Symbol) stack.get(top - 0)).value;
                Symbol option = new Symbol(96, new String[]{oldName, newName});
                return new Symbol(86, option);
            }
            case 388: {
                String name = (String) ((Symbol) stack.get(top - 0)).value;
                Symbol option = new Symbol(11, name);
                return new Symbol(86, option);
            }
            case 389: {
                IndexDefinition constraint = (IndexDefinition) ((Symbol) stack.get(top - 0)).value;
                Symbol option = new Symbol(160, constraint);
                return new Symbol(86, option);
            }
            case 390:
                // Cases 390 to 393 give null when absent and TRUE or FALSE when present.
                return new Symbol(89, null);
            case 391: {
                Boolean flag = Boolean.TRUE;
                return new Symbol(89, flag);
            }
            case 392:
                return new Symbol(90, null);
            case 393: {
                Boolean flag = Boolean.FALSE;
                return new Symbol(90, flag);
            }
            case 394: {
                // Opening a subquery raises currentRow by one, so subqueries nested inside it
                // register one level deeper until case 395 lowers it again.
                Symbol marker = (Symbol) stack.get(top - 0);
                context.currentRow++;
                return new Symbol(143, null);
            }
            case 395: {
                if (((Symbol) stack.get(top - 2)).value != null) {
                    SubqueryResult previous = (SubqueryResult) ((Symbol) stack.get(top - 2)).value;
                }
                // The subquery text runs from the start of the opening symbol at top - 3 to the
                // end of the closing symbol at top - 0, so it includes both outer symbols.
                Symbol open = (Symbol) stack.get(top - 3);
                SelectIntoOutfile select = (SelectIntoOutfile) ((Symbol) stack.get(top - 1)).value;
                Symbol close = (Symbol) stack.get(top - 0);
                select.sqlText = context.sqlText.substring((int) open.start, (int) close.end);
                SqlNode node = new SqlNode(select);
                SubqueryResult subquery = new SubqueryResult(select.sqlText);
                // The entries at index currentRow were registered by subqueries nested inside this
                // one. They are attached to both the new node and the select, and the level's lists
                // are dropped, before this level is left. When nothing was nested, the caches are
                // shorter than currentRow + 1 and the fields stay unset.
                if (context.statementCache.size() > context.currentRow) {
                    node.children = select.nodes = SqlNode.readNodes((com.dorlafen.global.ObjectArrayList) context.statementCache.elementAt(context.currentRow));
                    subquery.children = select.subqueries = SubqueryResult.toArray((com.dorlafen.global.ObjectArrayList) context.resultCache.elementAt(context.currentRow));
                    context.statementCache.removeIndex(context.currentRow);
                    context.resultCache.removeIndex(context.currentRow);
                }
                // make sure the enclosing level has its lists before registering this subquery there
                while (context.statementCache.size() < context.currentRow) {
                    context.statementCache.add(new com.dorlafen.global.ObjectArrayList(5));
                    context.resultCache.add(new com.dorlafen.global.ObjectArrayList(5));
                }
                // Worked trace for one subquery nested in another, starting from level 0 with
                // empty caches. The opening markers raise currentRow to 1 and then 2. The inner
                // close pads both caches to size 2, drops to level 1, and adds the inner node
                // there. The outer close finds size 2 > 1, takes list 1 as its children, removes
                // it, and adds the outer node to list 0.
                context.currentRow--;
                ((com.dorlafen.global.ObjectArrayList) context.statementCache.get(context.currentRow)).add(node);
                ((com.dorlafen.global.ObjectArrayList) context.resultCache.get(context.currentRow)).add(subquery);
                return new Symbol(43, subquery);
            }
            case 396: {
                // Cases 396 to 399 build column-list constraints of kinds 113 and 90, named or
                // with a null name.
                String name = (String) ((Symbol) stack.get(top - 4)).value;
                com.dorlafen.global.ObjectArrayList columns = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 1)).value;
                IndexDefinition constraint = new IndexDefinition(113, name, columns);
                return new Symbol(141, constraint);
            }
            case 397: {
                com.dorlafen.global.ObjectArrayList columns = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 1)).value;
                IndexDefinition constraint = new IndexDefinition(113, null, columns);
                return new Symbol(141, constraint);
            }
            case 398: {
                String name = (String) ((Symbol) stack.get(top - 4)).value;
                com.dorlafen.global.ObjectArrayList columns = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 1)).value;
                IndexDefinition constraint = new IndexDefinition(90, name, columns);
                return new Symbol(141, constraint);
            }
            case 399: {
                com.dorlafen.global.ObjectArrayList columns = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 1)).value;
                IndexDefinition constraint = new IndexDefinition(90, null, columns);
                return new Symbol(141, constraint);
            }
            case 400: {
                String name = (String) ((Symbol) stack.get(top - 5)).value;
                String keyword = (String) ((Symbol) stack.get(top - 2)).value;
                Object expression = ((Symbol) stack.get(top - 1)).value;
                // Builds a kind 110 constraint with no column list; the expression at top - 1 is
                // kept as its payload.
                IndexDefinition constraint = new IndexDefinition(110, name, null);
                constraint.payload = expression;
                return new Symbol(141, constraint);
            }
            case 401: {
                String name = (String) ((Symbol) stack.get(top - 10)).value;
                com.dorlafen.global.ObjectArrayList columns = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 7)).value;
                String primaryTable = (String) ((Symbol) stack.get(top - 4)).value;
                com.dorlafen.global.ObjectArrayList pkColumns = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value;
                Symbol onOptions = (Symbol) stack.get(top - 0);
                // Builds a kind 161 constraint: the columns, the referenced table name, and that
                // table's columns in expressions. The options value comes from the last Symbol's
                // type.
                IndexDefinition constraint = new IndexDefinition(161, name, columns);
                constraint.tableName = primaryTable;
                constraint.expressions = pkColumns;
                constraint.options = onOptions.type;
                return new Symbol(141, constraint);
            }
            case 402: {
                String name = (String) ((Symbol) stack.get(top - 9)).value;
                com.dorlafen.global.ObjectArrayList columns = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 6)).value;
                String primaryTable = (String) ((Symbol) stack.get(top - 3)).value;
                com.dorlafen.global.ObjectArrayList pkColumns = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 1)).value;
                IndexDefinition constraint = new IndexDefinition(161, name, columns);
                constraint.tableName = primaryTable;
                constraint.expressions = pkColumns;
                // In the form without options, the two column lists must be the same length, or an
                // error with code 270337 is raised.
                if (constraint.columns.size() != constraint.expressions.size()) {
                    throw com.dorlafen.global.ErrorFactory.create("Insert Grammar Error: primary key column-name list must correspond to foreign key column-name list",
                            270337);
                }
                return new Symbol(141, constraint);
            }
            case 403: {
                Boolean flag = (Boolean) ((Symbol) stack.get(top - 1)).value;
                com.valsalia.sql.StatementInfo view = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 0)).value;
                // Passes the flag and view to DropViewStatement.
                DropViewStatement statement = new DropViewStatement(flag, view);
                return new Symbol(42, statement);
            }
            case 404: {
                Symbol keyword = (Symbol) stack.get(top - 2);
                com.valsalia.sql.StatementInfo view = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 1)).value;
                SelectIntoOutfile body = (SelectIntoOutfile) ((Symbol) stack.get(top - 0)).value;
                // Cases 404 to 407 build a view with or without a column list; without one,
                // viewColumns is null.
                CreateViewStatement statement = new CreateViewStatement(keyword, view, null, body);
                return new Symbol(41, statement);
            }
            case 405: {
                Symbol keyword = (Symbol) stack.get(top - 5);
                com.valsalia.sql.StatementInfo view = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 4)).value;
                com.dorlafen.global.ObjectArrayList viewColumns = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value;
                SelectIntoOutfile body = (SelectIntoOutfile) ((Symbol) stack.get(top - 0)).value;
                CreateViewStatement statement = new CreateViewStatement(keyword, view, viewColumns, body);
                return new Symbol(41, statement);
            }
            case 406: {
                Symbol keyword = (Symbol) stack.get(top - 2);
                com.valsalia.sql.StatementInfo view = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 1)).value;
                SelectIntoOutfile body = (SelectIntoOutfile) ((Symbol) stack.get(top - 0)).value;
                CreateViewStatement statement = new CreateViewStatement(keyword, view, null, body);
                return new Symbol(41, statement);
            }
            case 407: {
                Symbol keyword = (Symbol) stack.get(top - 5);
                com.valsalia.sql.StatementInfo view = (com.valsalia.sql.StatementInfo) ((Symbol) stack.get(top - 4)).value;
                com.dorlafen.global.ObjectArrayList viewColumns = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value;
                SelectIntoOutfile body = (SelectIntoOutfile) ((Symbol) stack.get(top - 0)).value;
                CreateViewStatement statement = new CreateViewStatement(keyword, view, viewColumns, body);
                return new Symbol(41, statement);
            }
            case 408: {
                // Cases 408 to 440 repeat the expression rules of cases 257 to 290 under symbol
                // 97, with the same offsets and operator codes. Parenthesized lists unwrap the
                // same way: (a) gives a, and (a, b) gives {a, b}.
                Number number = (Number) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(97, number);
            }
            case 409: {
                String text = (String) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(97, text);
            }
            case 410: {
                com.dorlafen.global.ColumnRef name = (com.dorlafen.global.ColumnRef) ((Symbol) stack.get(top - 0)).value;
                com.valsalia.aggregate.NamedValue named = new com.valsalia.aggregate.NamedValue(name);
                return new Symbol(97, named);
            }
            case 411: {
                Object value = ((Symbol) stack.get(top - 0)).value;
                return new Symbol(97, value);
            }
            case 412:
                return new Symbol(97, null);
            case 413: {
                Object value = ((Symbol) stack.get(top - 0)).value;
                return new Symbol(97, value);
            }
            case 414: {
                com.valsalia.aggregate.Parameter parameter = (com.valsalia.aggregate.Parameter) ((Symbol) stack.get(top - 0)).value;
                return new Symbol(97, parameter);
            }
            case 415: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 1)).value;
                Object value = list.size() == 1 ? list.get(0) : list.toArray();
                return new Symbol(97, value);
            }
            case 416: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 0)).value;
                com.valsalia.aggregate.FunctionExpression expression = new com.valsalia.aggregate.FunctionExpression(-2, list.toArray());
                return new Symbol(97, expression);
            }
            case 417: {
                Object value = evalBinary(1051, ((Symbol) stack.get(top - 2)).value, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(97, value);
            }
            case 418: {
                Object value = evalBinary(1061, ((Symbol) stack.get(top - 2)).value, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(97, value);
            }
            case 419: {
                Object value = evalBinary(1062, ((Symbol) stack.get(top - 2)).value, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(97, value);
            }
            case 420: {
                Object value = evalBinary(1052, ((Symbol) stack.get(top - 2)).value, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(97, value);
            }
            case 421: {
                Object value = evalBinary(1053, ((Symbol) stack.get(top - 2)).value, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(97, value);
            }
            case 422: {
                Object value = evalBinary(1054, ((Symbol) stack.get(top - 2)).value, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(97, value);
            }
            case 423: {
                Object value = evalBinary(1055, ((Symbol) stack.get(top - 2)).value, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(97, value);
            }
            case 424: {
                Object value = evalBinary(1036, ((Symbol) stack.get(top - 2)).value, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(97, value);
            }
            case 425: {
                Object left = ((Symbol) stack.get(top - 2)).value;
                Symbol operator = (Symbol) stack.get(top - 1);
                Object right = ((Symbol) stack.get(top - 0)).value;
                Object value = evalBinary(operator.type, left, right);
                return new Symbol(97, value);
            }
            case 426: {
                Object left = ((Symbol) stack.get(top - 2)).value;
                Symbol operator = (Symbol) stack.get(top - 1);
                Object right = ((Symbol) stack.get(top - 0)).value;
                Object value = evalBinary(operator.type, left, right);
                return new Symbol(97, value);
            }
            case 427: {
                Object left = ((Symbol) stack.get(top - 2)).value;
                Symbol operator = (Symbol) stack.get(top - 1);
                Object right = ((Symbol) stack.get(top - 0)).value;
                Object value = evalBinary(operator.type, left, right);
                return new Symbol(97, value);
            }
            case 428: {
                Object value = evalBinary(1042, ((Symbol) stack.get(top - 2)).value, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(97, value);
            }
            case 429: {
                Object value = evalBinary(1043, ((Symbol) stack.get(top - 2)).value, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(97, value);
            }
            case 430: {
                Object value = com.valsalia.aggregate.Operators.unaryOperation(1041, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(97, value);
            }
            case 431: {
                Object value = com.valsalia.aggregate.Operators.unaryOperation(1026, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(97, value);
            }
            case 432: {
                Object value = ((Symbol) stack.get(top - 0)).value;
                return new Symbol(97, value);
            }
            case 433: {
                Object value = com.valsalia.aggregate.Operators.unaryOperation(1058, ((Symbol) stack.get(top - 0)).value);
                return new Symbol(97, value);
            }
            case 434: {
                Object operand = ((Symbol) stack.get(top - 2)).value;
                Object value = com.valsalia.aggregate.Operators.unaryOperation((Boolean) ((Symbol) stack.get(top - 1)).value == null ? 1077 : 1076, operand);
                return new Symbol(97, value);
            }
            case 435: {
                Object left = ((Symbol) stack.get(top - 2)).value;
                Boolean not = (Boolean) ((Symbol) stack.get(top - 1)).value;
                Object right = ((Symbol) stack.get(top - 0)).value;
                Object leftValue = unwrapSingle(left);
                if (leftValue instanceof Object[]) {
                    throw com.dorlafen.global.ErrorFactory.create("Syntax Error on IN expression.", 270336);
                }
                // Both sides are unwrapped and a left side that is still an array is refused, as
                // in case 285.
                com.valsalia.aggregate.ColumnSet in = com.valsalia.aggregate.ColumnSet.newIn(leftValue, not, unwrapSingle(right));
                return new Symbol(97, in);
            }
            case 436: {
                Object left = ((Symbol) stack.get(top - 3)).value;
                Boolean not = (Boolean) ((Symbol) stack.get(top - 2)).value;
                if (unwrapSingle(left) instanceof Object[]) {
                    throw com.dorlafen.global.ErrorFactory.create("Syntax Error on IN expression.", 270336);
                }
                // Only the left side and the NOT flag are read; as in case 286, the result is
                // FALSE without NOT and TRUE with NOT.
                Boolean result = not == null ? Boolean.FALSE : Boolean.TRUE;
                return new Symbol(97, result);
            }
            case 437: {
                Object left = ((Symbol) stack.get(top - 3)).value;
                Symbol operator = (Symbol) stack.get(top - 2);
                Object pattern = ((Symbol) stack.get(top - 1)).value;
                Character escape = (Character) ((Symbol) stack.get(top - 0)).value;
                com.valsalia.aggregate.ColumnSet like = com.valsalia.aggregate.ColumnSet.newLike(operator.type, left, pattern, escape, (Boolean) operator.value);
                return new Symbol(97, like);
            }
            case 438: {
                Object value = ((Symbol) stack.get(top - 0)).value;
                return new Symbol(97, value);
            }
            case 439: {
                Boolean not = (Boolean) ((Symbol) stack.get(top - 7)).value;
                Object value = com.valsalia.aggregate.ColumnSet.newBetween(((Symbol) stack.get(top - 5)).value, not, ((Symbol) stack.get(top - 3)).value,
                        ((Symbol) stack.get(top - 1)).value, Boolean.TRUE);
                return new Symbol(97, value);
            }
            case 440: {
                Object value = com.valsalia.aggregate.ColumnSet.newBetween(((Symbol) stack.get(top - 4)).value, (Boolean) ((Symbol) stack.get(top - 3)).value,
                        ((Symbol) stack.get(top - 2)).value, ((Symbol) stack.get(top - 0)).value, null);
                return new Symbol(97, value);
            }
            case 441: {
                Object value = ((Symbol) stack.get(top - 0)).value;
                // Cases 441 and 442 collect values under symbol 120 in one list extended in place.
                com.dorlafen.global.ObjectArrayList list = new com.dorlafen.global.ObjectArrayList(10);
                list.add(value);
                return new Symbol(120, list);
            }
            case 442: {
                com.dorlafen.global.ObjectArrayList list = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value;
                Object value = ((Symbol) stack.get(top - 0)).value;
                list.add(value);
                return new Symbol(120, list);
            }
            case 443: {
                // Cases 443 and 444 mirror cases 321 and 322: backslash by default, and an
                // explicit escape must be a Character.
                Character escape = new Character('\\');
                return new Symbol(103, escape);
            }
            case 444: {
                Object value = ((Symbol) stack.get(top - 0)).value;
                if (value instanceof Character) {
                    Character escape = (Character) value;
                    return new Symbol(103, escape);
                }
                throw com.dorlafen.global.ErrorFactory.create("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE/ILIKE clause",
                        270336);
            }
            case 445: {
                // Same as case 323, under symbol 99.
                Object value = com.valsalia.aggregate.FunctionExpression.newCall((String) ((Symbol) stack.get(top - 2)).value, ((Symbol) stack.get(top - 1)).value);
                return new Symbol(99, value);
            }
            case 446: {
                // Cases 446 to 459 repeat the function rules of cases 296 to 309 under symbol 105,
                // including the COUNT(*) name check and the default trim side and characters.
                Object function = com.valsalia.aggregate.Operators.newFunction((String) ((Symbol) stack.get(top - 2)).value);
                return new Symbol(105, function);
            }
            case 447: {
                Object function = com.valsalia.aggregate.Operators.newAggregate((String) ((Symbol) stack.get(top - 5)).value, null,
                        (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 3)).value,
                        (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value, (String) ((Symbol) stack.get(top - 1)).value);
                return new Symbol(105, function);
            }
            case 448: {
                String name = (String) ((Symbol) stack.get(top - 6)).value;
                com.dorlafen.global.ObjectArrayList args = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 3)).value;
                com.dorlafen.global.ObjectArrayList order = (com.dorlafen.global.ObjectArrayList) ((Symbol) stack.get(top - 2)).value;
                String separator = (String) ((Symbol) stack.get(top - 1)).value;
                Object function = com.valsalia.aggregate.Operators.newAggregate(name, Boolean.TRUE, args, order, separator);
                return new Symbol(105, function);
            }
            case 449: {
                String name = (String) ((Symbol) stack.get(top - 3)).value;
                if (name.equalsIgnoreCase("COUNT")) {
                    Object function = com.valsalia.aggregate.Operators.newFunctionWithArgs(name, new Object[1]);
                    return new Symbol(105, function);
                }
                throw com.dorlafen.global.ErrorFactory.create("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.",
                        270336);
            }
            case 450: {
                com.valsalia.aggregate.FunctionExpression expression = com.valsalia.aggregate.FunctionExpression.newFunctionWithSuffix((String) ((Symbol) stack.get(top - 6)).value, ((Symbol) stack.get(top - 4)).value,
                        ((Symbol) stack.get(top - 2)).value, (String) ((Symbol) stack.get(top - 1)).value);
                return new Symbol(105, expression);
            }
            case 451: {
                com.valsalia.aggregate.FunctionExpression expression = com.valsalia.aggregate.FunctionExpression.newTernaryFunction((String) ((Symbol) stack.get(top - 7)).value, ((Symbol) stack.get(top - 5)).value,
                        ((Symbol) stack.get(top - 3)).value, ((Symbol) stack.get(top - 1)).value);
                return new Symbol(105, expression);
            }
            case 452: {
                com.valsalia.aggregate.FunctionExpression expression = com.valsalia.aggregate.FunctionExpression.newBinaryFunction((String) ((Symbol) stack.get(top - 5)).value, ((Symbol) stack.get(top - 3)).value,
                        ((Symbol) stack.get(top - 1)).value);
                return new Symbol(105, expression);
            }
            case 453: {
                com.valsalia.aggregate.FunctionExpression expression = com.valsalia.aggregate.FunctionExpression.newCast(((Symbol) stack.get(top - 3)).value, (String) ((Symbol) stack.get(top - 1)).value, 0, 0);
                return new Symbol(105, expression);
            }
            case 454: {
                com.valsalia.aggregate.FunctionExpression expression = com.valsalia.aggregate.FunctionExpression.newCast(((Symbol) stack.get(top - 6)).value, (String) ((Symbol) stack.get(top - 4)).value,
                        ((Number) ((Symbol) stack.get(top - 2)).value).intValue(), 0);
                return new Symbol(105, expression);
            }
            case 455: {
                Object operand = ((Symbol) stack.get(top - 8)).value;
                String typeName = (String) ((Symbol) stack.get(top - 6)).value;
                Number precision = (Number) ((Symbol) stack.get(top - 4)).value;
                Number scale = (Number) ((Symbol) stack.get(top - 2)).value;
                com.valsalia.aggregate.FunctionExpression expression = com.valsalia.aggregate.FunctionExpression.newCast(operand, typeName, precision.intValue(), scale.intValue());
                return new Symbol(105, expression);
            }
            case 456: {
                Object operand = ((Symbol) stack.get(top - 1)).value;
                com.valsalia.aggregate.FunctionExpression expression = new com.valsalia.aggregate.FunctionExpression(103, new Object[]{operand});
                return new Symbol(105, expression);
            }
            case 457: {
                String trimChars = (String) ((Symbol) stack.get(top - 3)).value;
                com.valsalia.aggregate.FunctionExpression expression = com.valsalia.aggregate.FunctionExpression.newTrim(((Symbol) stack.get(top - 1)).value, trimChars, "BOTH");
                return new Symbol(105, expression);
            }
            case 458: {
                String side = (String) ((Symbol) stack.get(top - 3)).value;
                com.valsalia.aggregate.FunctionExpression expression = com.valsalia.aggregate.FunctionExpression.newTrim(((Symbol) stack.get(top - 1)).value, " ", side);
                return new Symbol(105, expression);
            }
            case 459: {
                String side = (String) ((Symbol) stack.get(top - 4)).value;
                String trimChars = (String) ((Symbol) stack.get(top - 3)).value;
                com.valsalia.aggregate.FunctionExpression expression = com.valsalia.aggregate.FunctionExpression.newTrim(((Symbol) stack.get(top - 1)).value, trimChars, side);
                return new Symbol(105, expression);
            }
            default:
                // An action id with no case means the ids in the parse table and these actions
                // have diverged; a plain Exception is raised instead of a syntax error.
                throw new Exception("Invalid action number found in internal parse table");
        }
    }
}
