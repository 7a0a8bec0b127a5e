/*
 * Turns each reduction of a shift-reduce SQL parser into a piece of a statement tree. The parser
 * calls reduce with a rule number, its stack and the index of the top entry. The matching case
 * reads the right-hand symbols' values at fixed offsets below top and returns a new ParseToken
 * that tags the built value with the left-hand nonterminal's id. Small static helpers normalize
 * operands, check conditions and apply aliases. The shared parseState supplies the SQL text,
 * schema name and parse flags, and holds per-nesting-level subquery lists that the subquery rules
 * fill and the statement rules drain, so the rules depend on the parser's bottom-up order.
 */
package com.valsalia.sql;

import com.valsalia.expression.AggregateFunction;
import com.valsalia.expression.ColumnExpression;
import com.valsalia.expression.ExpressionFactory;
import com.valsalia.expression.FunctionExpression;
import com.valsalia.expression.ParameterMarker;
import com.valsalia.expression.Predicate;
import com.valsalia.global.IntHashtable;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectStack;
import com.valsalia.global.SQLState;
import com.valsalia.parser.ParseToken;
import com.valsalia.parser.ShiftReduceParser;
import com.valsalia.sql.common.RecordSetContext;
import com.valsalia.sql.common.TypeResolver;

import java.sql.SQLException;

/**
 * Semantic actions of the SQL grammar: every reduction builds the value of a
 * nonterminal from the symbols on top of the parse stack.
 */
class SqlActionReducer {
    /**
     * Shared parse context. Many branches read its SQL text, owner, source context, flags or
     * schema name, so it must be set before the first reduce call. The subquery rules also change
     * nestingLevel and the two level lists in place, and that state carries from one reduction to
     * the next.
     */
    ParseState parseState;

    /**
     * Builds an ordering item from a parsed value and an optional sort-order string. A
     * ColumnExpression with no sort order yet is reused as is. A null value becomes a new
     * ColumnExpression named "null" whose expression text is "null" and whose value is null. Any
     * other value, including a ColumnExpression that already has a sort order, is wrapped in a new
     * ColumnExpression named by its toString, with the original kept as the expression. The sort
     * order is set last in every case, so a null sortOrder clears it on a reused column.
     */
    private static final ColumnExpression toLiteral(Object value, String sortOrder) {
        ColumnExpression result;
        // The sort-order test keeps one column object from holding two orders. A column that
        // already carries one goes to the wrapping branch and gets a fresh object instead of being
        // overwritten.
        if (value instanceof ColumnExpression && ((ColumnExpression) value).getSortOrder() == null) {
            result = (ColumnExpression) value;
        } else if (value == null) {
            result = new ColumnExpression("null");
            result.setExpression("null");
            result.setValue(null);
        } else {
            result = new ColumnExpression(value.toString());
            result.setExpression(value);
        }
        result.setSortOrder(sortOrder);
        return result;
    }

    /**
     * Resolves a parsed condition through ExpressionFactory, using the caller's parse flags and
     * schema name, and accepts it only when TypeResolver reports one of the two type codes tested
     * below. Any other type, for example a bare numeric column, raises a syntax-error SQLException
     * with vendor code 270336. On success it returns the resolved value, not the raw label, so
     * callers store the resolved form.
     */
    private static final Object checkBooleanOperand(Object label, int retVal, String tag) throws SQLException {
        Object value = ExpressionFactory.resolve(label, retVal, tag);
        int type = TypeResolver.typeOf(value);
        // -7 is java.sql.Types.BIT
        if (type != -7 && type != -80298029) {
            throw SQLState.SQLException("Syntax Error: Can't confirm whether " + label + " is a boolean expression.",
                    270336);
        }
        return value;
    }

    /**
     * Sets the alias on table-like values: TableSource or RecordSetContext. Values of any other
     * type pass through unchanged and without error, so an alias written after an unsupported
     * source is dropped silently. TableSource is checked first, which matters only if one object
     * is both.
     */
    private static final void applyAlias(Object value, String id) throws SQLException {
        if (value instanceof TableSource) {
            ((TableSource) value).setAlias(id);
        } else if (value instanceof RecordSetContext) {
            ((RecordSetContext) value).setAlias(id);
        }
    }

    /**
     * Builds a binary expression for operator code op. Each operand first goes through
     * unwrapSingle, so a one-element array becomes a plain scalar operand, while arrays of two or
     * more stay row values. The current parse flags and schema name are passed to the factory.
     */
    private Object evalBinary(int op, Object left, Object right) throws SQLException {
        return ExpressionFactory.binary(op, unwrapSingle(left), unwrapSingle(right), parseState.getParseFlags(),
                parseState.getSchemaName());
    }

    /**
     * Collapses a one-element Object[] to its element and returns every other value unchanged. For
     * example {x} becomes x, while {x, y}, an empty array and a non-array are returned as given.
     * Callers use this to tell a parenthesized scalar from a true row value.
     */
    private static final Object unwrapSingle(Object value) {
        if (value instanceof Object[]) {
            Object[] args = (Object[]) value;
            if (args.length == 1) {
                value = args[0];
            }
        }
        return value;
    }

    /**
     * Runs the semantic action for rule actionId. The symbol at stack index top is the rightmost
     * symbol of the rule, top - 1 the one before it, and so on, so offsets that skip numbers step
     * over keyword or punctuation tokens whose values are not needed. Each case casts the values
     * to the types the grammar puts there; a wrong rule table would show up as ClassCastException.
     * Validation failures raise SQLException with vendor code 270336 (270337 for one foreign-key
     * check). An id outside the table raises a plain Exception.
     */
    public final ParseToken reduce(int actionId, ShiftReduceParser parser, ObjectStack stack, int top)
            throws Exception {
        ParseToken token;
        switch (actionId) {
            // Accepting rule. The finished StatementList sits one entry below top. doneParsing is
            // called before returning so the parser stops after this reduction.
            case 0: {
                StatementList program = (StatementList) ((ParseToken) stack.get(top - 1)).value;
                parser.doneParsing();
                return new ParseToken(0, program);
            }
            // First statement of a program: a new StatementList takes the owner from parseState
            // and receives the single statement.
            case 1: {
                SqlStatement unit = (SqlStatement) ((ParseToken) stack.get(top - 0)).value;
                StatementList program = new StatementList();
                program.owner = parseState.owner;
                program.statements.add(unit);
                return new ParseToken(1, program);
            }
            // Later statements are appended to the same StatementList object, so the list grows in
            // source order and no new list is made.
            case 2: {
                StatementList program = (StatementList) ((ParseToken) stack.get(top - 1)).value;
                SqlStatement unit = (SqlStatement) ((ParseToken) stack.get(top - 0)).value;
                program.statements.add(unit);
                return new ParseToken(1, program);
            }
            // Finishes one statement. The label token's value becomes the statement label, and its
            // left/right fields give the statement's span inside the full SQL text.
            case 3: {
                SqlStatement unit = (SqlStatement) ((ParseToken) stack.get(top - 1)).value;
                ParseToken labelPlacer = (ParseToken) stack.get(top - 0);
                unit.label = (String) labelPlacer.value;
                // A right bound of zero or less means no span was recorded, so the whole SQL text
                // plus a trailing ";" is used. Otherwise the text is cut out, e.g. with sqlText
                // "SELECT 1;SELECT 2", left 9 and right 17, the text is "SELECT 2".
                if (labelPlacer.right <= 0) {
                    unit.sqlText = parseState.sqlText + ";";
                } else {
                    unit.sqlText = parseState.sqlText.substring(labelPlacer.left, labelPlacer.right);
                }
                // Take over the subqueries collected at the current nesting level.
                if (parseState.subqueryCallLevels.size() == parseState.nestingLevel + 1) {
                    // Both level lists are removed at the same index so they stay parallel; the
                    // subquery rules add and remove entries in pairs and rely on equal sizes. The
                    // list exists only if a subquery was closed at this level, hence the size test
                    // above.
                    unit.subqueryCalls = QueryCall.fromLevel(
                            (ObjectList) parseState.subqueryCallLevels.removeAt(parseState.nestingLevel));
                    unit.subqueryNodes = SubqueryExpression.fromLevel(
                            (ObjectList) parseState.subqueryNodeLevels.removeAt(parseState.nestingLevel));
                }
                return new ParseToken(2, unit);
            }
            // Rules 4 through 37 each pass one statement object up unchanged as nonterminal 3. The
            // casts only assert the expected type; a mismatch fails here rather than later.
            case 4: {
                SelectQuery query = (SelectQuery) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, query);
            }
            case 5: {
                InsertStatement exec = (InsertStatement) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 6: {
                CreateTableStatement exec = (CreateTableStatement) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 7: {
                DropTableStatement exec = (DropTableStatement) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 8: {
                ParamBinding exec = (ParamBinding) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 9: {
                ExpressionValues exec = (ExpressionValues) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 10: {
                CreateIndexStatement exec = (CreateIndexStatement) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 11: {
                ListNode exec = (ListNode) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 12: {
                DropIndexStatement exec = (DropIndexStatement) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 13: {
                NamedOption exec = (NamedOption) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 14: {
                CreateDatabaseStatement exec = (CreateDatabaseStatement) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 15: {
                DropDatabaseStatement exec = (DropDatabaseStatement) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 16: {
                UseDatabaseStatement exec = (UseDatabaseStatement) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 17: {
                TextFlag exec = (TextFlag) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 18: {
                ExpressionHolder exec = (ExpressionHolder) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 19: {
                TruncateTableStatement exec = (TruncateTableStatement) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 20: {
                PackTableStatement exec = (PackTableStatement) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 21: {
                ZapTableStatement exec = (ZapTableStatement) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 22: {
                ReindexTableStatement exec = (ReindexTableStatement) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 23: {
                CreateSequenceStatement exec = (CreateSequenceStatement) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 24: {
                BooleanOption exec = (BooleanOption) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 25: {
                AlterSequenceStatement exec = (AlterSequenceStatement) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 26: {
                SetTransactionStatement exec = (SetTransactionStatement) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 27: {
                StartTransactionStatement exec = (StartTransactionStatement) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 28: {
                EmptyToken exec = (EmptyToken) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 29: {
                RollbackStatement exec = (RollbackStatement) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 30: {
                SavepointStatement exec = (SavepointStatement) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 31: {
                ReleaseSavepointStatement exec = (ReleaseSavepointStatement) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 32: {
                FixedTypeValue exec = (FixedTypeValue) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 33: {
                CallStatement exec = (CallStatement) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 34: {
                SetStatement exec = (SetStatement) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 35: {
                DeclareStatement exec = (DeclareStatement) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 36: {
                ParamDescriptor exec = (ParamDescriptor) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            case 37: {
                DropViewStatement exec = (DropViewStatement) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(3, exec);
            }
            // Empty rule: makes a fresh FixedTypeValue with no input symbols.
            case 38: {
                FixedTypeValue exec = new FixedTypeValue();
                return new ParseToken(14, exec);
            }
            // Builds an ExpressionValues from the table context and an optional condition; the
            // condition is whatever the condition rule left, which may be null.
            case 39: {
                RecordSetContext table = (RecordSetContext) ((ParseToken) stack.get(top - 1)).value;
                Object condition = ((ParseToken) stack.get(top - 0)).value;
                ExpressionValues exec = new ExpressionValues(table, condition);
                return new ParseToken(12, exec);
            }
            // Builds a ParamBinding from the table, the list of {name, value} pairs made by rules
            // 43 and 44, and the optional condition. The two skipped offsets are tokens without
            // values.
            case 40: {
                RecordSetContext table = (RecordSetContext) ((ParseToken) stack.get(top - 3)).value;
                ObjectList assignments = (ObjectList) ((ParseToken) stack.get(top - 1)).value;
                Object condition = ((ParseToken) stack.get(top - 0)).value;
                ParamBinding exec = new ParamBinding(table, assignments, condition);
                return new ParseToken(13, exec);
            }
            // Wraps the same {name, value} assignment list in a SetStatement, with no table.
            case 41: {
                ObjectList assignments = (ObjectList) ((ParseToken) stack.get(top - 0)).value;
                SetStatement exec = new SetStatement(assignments);
                return new ParseToken(38, exec);
            }
            // The default value arrives as a one-element array, or null when absent. Only element
            // 0 is passed on, so a declared default of SQL NULL ({null}) and no default (null)
            // both reach DeclareStatement as null.
            case 42: {
                ObjectList names = (ObjectList) ((ParseToken) stack.get(top - 2)).value;
                ColumnDefinition typeAttrs = (ColumnDefinition) ((ParseToken) stack.get(top - 1)).value;
                Object[] defaultValue = (Object[]) ((ParseToken) stack.get(top - 0)).value;
                DeclareStatement exec = new DeclareStatement(names, typeAttrs,
                        defaultValue == null ? null : defaultValue[0]);
                return new ParseToken(39, exec);
            }
            // Starts an assignment list with one {name, value} pair; the token between them is
            // skipped. Initial capacity 10 is only a size hint.
            case 43: {
                String name = (String) ((ParseToken) stack.get(top - 2)).value;
                Object value = ((ParseToken) stack.get(top - 0)).value;
                ObjectList out = new ObjectList(10);
                out.add(new Object[]{name, value});
                return new ParseToken(62, out);
            }
            // Appends a further {name, value} pair to the list from four symbols back, reusing
            // that list object.
            case 44: {
                ObjectList out = (ObjectList) ((ParseToken) stack.get(top - 4)).value;
                String name = (String) ((ParseToken) stack.get(top - 2)).value;
                Object value = ((ParseToken) stack.get(top - 0)).value;
                out.add(new Object[]{name, value});
                return new ParseToken(62, out);
            }
            // Completes a query with ORDER BY list, limit array and an update flag. A non-null
            // update flag is the only thing checked; its Boolean value is not read.
            case 45: {
                SelectQuery query = (SelectQuery) ((ParseToken) stack.get(top - 3)).value;
                ObjectList orderBy = (ObjectList) ((ParseToken) stack.get(top - 2)).value;
                Object[] limit = (Object[]) ((ParseToken) stack.get(top - 1)).value;
                Boolean update = (Boolean) ((ParseToken) stack.get(top - 0)).value;
                query.orderBy = orderBy;
                query.limit = limit;
                if (update != null) {
                    // The lock is allowed only on a plain query over one table: a compound query
                    // or more than one entry in tables raises a syntax error before any lock mode
                    // is set.
                    if (query.compoundQuery != null || query.tables.size() > 1) {
                        throw SQLState.SQLException("Syntax Error: FOR UPDATE can only be used for one table.",
                                270336);
                    }
                    // Lock mode code 75 is stored only when the flag is present; otherwise the
                    // query keeps its own default.
                    query.lockMode = 75;
                }
                // Unlike rule 3, subqueries found in ORDER BY or LIMIT are merged into lists the
                // query may already hold from rule 54, rather than replacing them.
                if (parseState.subqueryCallLevels.size() == parseState.nestingLevel + 1) {
                    query.subqueryCalls = QueryCall.mergeLevel(query.subqueryCalls,
                            (ObjectList) parseState.subqueryCallLevels.removeAt(parseState.nestingLevel));
                    query.subqueryNodes = SubqueryExpression.mergeLevel(query.subqueryNodes,
                            (ObjectList) parseState.subqueryNodeLevels.removeAt(parseState.nestingLevel));
                }
                return new ParseToken(17, query);
            }
            // Passes an existing query up as nonterminal 18.
            case 46: {
                SelectQuery query = (SelectQuery) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(18, query);
            }
            // Turns a set-operation chain into a SelectQuery via the IndexedValueList constructor.
            case 47: {
                IndexedValueList indexedList = (IndexedValueList) ((ParseToken) stack.get(top - 0)).value;
                SelectQuery query = new SelectQuery(indexedList);
                return new ParseToken(18, query);
            }
            // Starts a set-operation chain: left query, operator token and right query. The
            // operator is identified by the token's code, not its value.
            case 48: {
                SelectQuery query = (SelectQuery) ((ParseToken) stack.get(top - 2)).value;
                ParseToken type = (ParseToken) stack.get(top - 1);
                SelectQuery plus = (SelectQuery) ((ParseToken) stack.get(top - 0)).value;
                IndexedValueList indexedList = new IndexedValueList(query, type.code, plus);
                return new ParseToken(19, indexedList);
            }
            // Extends an existing chain in place with another operator and query.
            case 49: {
                IndexedValueList indexedList = (IndexedValueList) ((ParseToken) stack.get(top - 2)).value;
                ParseToken type = (ParseToken) stack.get(top - 1);
                SelectQuery plus = (SelectQuery) ((ParseToken) stack.get(top - 0)).value;
                indexedList.addEntry(type.code, plus);
                return new ParseToken(19, indexedList);
            }
            // Wraps the whole existing chain as the left side of a new chain object rather than
            // extending it, so this rule yields a new nesting level. The token at top - 2 is
            // skipped.
            case 50: {
                IndexedValueList indexedList = (IndexedValueList) ((ParseToken) stack.get(top - 3)).value;
                ParseToken type = (ParseToken) stack.get(top - 1);
                SelectQuery plus = (SelectQuery) ((ParseToken) stack.get(top - 0)).value;
                IndexedValueList query2 = new IndexedValueList(indexedList, type.code, plus);
                return new ParseToken(19, query2);
            }
            // Adds a bracketed sub-chain (found between skipped tokens at top - 2 and top) to the
            // chain in place, under the operator code at top - 3.
            case 51: {
                IndexedValueList indexedList = (IndexedValueList) ((ParseToken) stack.get(top - 4)).value;
                ParseToken type = (ParseToken) stack.get(top - 3);
                IndexedValueList indexedList2 = (IndexedValueList) ((ParseToken) stack.get(top - 1)).value;
                indexedList.addNestedEntry(type.code, indexedList2);
                return new ParseToken(19, indexedList);
            }
            // Like rule 51 but builds a new chain object with the existing chain on the left and
            // the bracketed sub-chain on the right.
            case 52: {
                IndexedValueList indexedList = (IndexedValueList) ((ParseToken) stack.get(top - 5)).value;
                ParseToken type = (ParseToken) stack.get(top - 3);
                IndexedValueList indexedList2 = (IndexedValueList) ((ParseToken) stack.get(top - 1)).value;
                IndexedValueList query2 = new IndexedValueList(indexedList, type.code, indexedList2);
                return new ParseToken(19, query2);
            }
            // Passes a query up as nonterminal 16 unchanged.
            case 53: {
                SelectQuery query = (SelectQuery) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(16, query);
            }
            // Lets the head query from rule 55 absorb the remaining clauses in one complete call:
            // a list, one untyped value, an array, a second list, a Boolean and a final untyped
            // value. complete returns the query to use, which need not be the same object.
            case 54: {
                SelectQuery query2 = ((SelectQuery) ((ParseToken) stack.get(top - 7)).value)
                        .complete((ObjectList) ((ParseToken) stack.get(top - 5)).value,
                                ((ParseToken) stack.get(top - 4)).value,
                                (Object[]) ((ParseToken) stack.get(top - 3)).value,
                                (ObjectList) ((ParseToken) stack.get(top - 2)).value,
                                (Boolean) ((ParseToken) stack.get(top - 1)).value,
                                ((ParseToken) stack.get(top - 0)).value);
                // Subqueries gathered at the current level replace, not merge, the query's lists
                // here, since this is the first point the query is assembled. Rule 45 later merges
                // any gathered after it.
                if (parseState.subqueryCallLevels.size() == parseState.nestingLevel + 1) {
                    query2.subqueryCalls = QueryCall.fromLevel(
                            (ObjectList) parseState.subqueryCallLevels.removeAt(parseState.nestingLevel));
                    query2.subqueryNodes = SubqueryExpression.fromLevel(
                            (ObjectList) parseState.subqueryNodeLevels.removeAt(parseState.nestingLevel));
                }
                return new ParseToken(16, query2);
            }
            // Builds the head of a query from the distinct flag, top clause, column list and into
            // value; each may be null when absent.
            case 55: {
                Object distinct = ((ParseToken) stack.get(top - 3)).value;
                Object topClause = ((ParseToken) stack.get(top - 2)).value;
                ObjectList columns = (ObjectList) ((ParseToken) stack.get(top - 1)).value;
                Object into = ((ParseToken) stack.get(top - 0)).value;
                SelectQuery query = new SelectQuery(distinct, topClause, columns, into);
                return new ParseToken(15, query);
            }
            // Builds an InsertStatement with no column list; the values may be a row list, a query
            // or a parameter marker (rules 58 to 60).
            case 56: {
                RecordSetContext table = (RecordSetContext) ((ParseToken) stack.get(top - 1)).value;
                Object values = ((ParseToken) stack.get(top - 0)).value;
                InsertStatement result = new InsertStatement(table, null, values);
                return new ParseToken(11, result);
            }
            // Same as rule 56 with an explicit column-name list, read from between skipped tokens.
            case 57: {
                RecordSetContext table = (RecordSetContext) ((ParseToken) stack.get(top - 4)).value;
                ObjectList names = (ObjectList) ((ParseToken) stack.get(top - 2)).value;
                Object values = ((ParseToken) stack.get(top - 0)).value;
                InsertStatement result = new InsertStatement(table, names, values);
                return new ParseToken(11, result);
            }
            // Rules 58 to 60 let the insert source be a row list, a query or a parameter marker,
            // all under nonterminal 54.
            case 58: {
                ObjectList rows = (ObjectList) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(54, rows);
            }
            case 59: {
                SelectQuery query2 = (SelectQuery) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(54, query2);
            }
            case 60: {
                ParameterMarker exec = (ParameterMarker) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(54, exec);
            }
            // The Boolean may be null when the optional flag is absent; it is passed as is to
            // BooleanOption.
            case 61: {
                Boolean removeAll = (Boolean) ((ParseToken) stack.get(top - 1)).value;
                RecordSetContext table = (RecordSetContext) ((ParseToken) stack.get(top - 0)).value;
                BooleanOption exec = new BooleanOption(table, removeAll);
                return new ParseToken(29, exec);
            }
            // Key 162 in the option table is rejected here, as the message says it is RESTART.
            // Options are keyed by symbol id by rules 66 and 67.
            case 62: {
                Boolean nOption = (Boolean) ((ParseToken) stack.get(top - 2)).value;
                RecordSetContext table = (RecordSetContext) ((ParseToken) stack.get(top - 1)).value;
                IntHashtable sequenceOptions = (IntHashtable) ((ParseToken) stack.get(top - 0)).value;
                if (sequenceOptions != null && sequenceOptions.containsKey(162)) {
                    throw SQLState.SQLException("Syntax Error: RESTART properity can't be used in CREATE SEQUENCE.",
                            270336);
                }
                CreateSequenceStatement exec = new CreateSequenceStatement(table, nOption, sequenceOptions);
                return new ParseToken(28, exec);
            }
            // For the altering form the rejected key is 160, START per the message; rule 62
            // rejects the other one, so each statement refuses exactly one option key.
            case 63: {
                RecordSetContext table = (RecordSetContext) ((ParseToken) stack.get(top - 1)).value;
                IntHashtable sequenceOptions = (IntHashtable) ((ParseToken) stack.get(top - 0)).value;
                if (sequenceOptions != null && sequenceOptions.containsKey(160)) {
                    throw SQLState.SQLException("Syntax Error: START properity can't be used in ALTER SEQUENCE.",
                            270336);
                }
                AlterSequenceStatement exec = new AlterSequenceStatement(table, sequenceOptions);
                return new ParseToken(30, exec);
            }
            // The option table is optional: null when absent, otherwise passed through.
            case 64:
                return new ParseToken(129, null);
            case 65: {
                IntHashtable sequenceOptions = (IntHashtable) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(129, sequenceOptions);
            }
            // First option creates the table. Each option arrives as a ParseToken whose symbolId
            // selects the key and whose value holds the number or null.
            case 66: {
                ParseToken entry = (ParseToken) ((ParseToken) stack.get(top - 0)).value;
                IntHashtable sequenceOptions = new IntHashtable();
                SequenceOptions.setOption(sequenceOptions, entry.symbolId, entry.value);
                return new ParseToken(130, sequenceOptions);
            }
            // Adds a later option to the same table; what a repeated key does depends on
            // SequenceOptions.setOption.
            case 67: {
                IntHashtable sequenceOptions = (IntHashtable) ((ParseToken) stack.get(top - 1)).value;
                ParseToken entry = (ParseToken) ((ParseToken) stack.get(top - 0)).value;
                SequenceOptions.setOption(sequenceOptions, entry.symbolId, entry.value);
                return new ParseToken(130, sequenceOptions);
            }
            // Rules 68 to 75 pass a single option entry up unchanged, whichever option rule built
            // it.
            case 68: {
                ParseToken entry = (ParseToken) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(128, entry);
            }
            case 69: {
                ParseToken entry = (ParseToken) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(128, entry);
            }
            case 70: {
                ParseToken entry = (ParseToken) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(128, entry);
            }
            case 71: {
                ParseToken entry = (ParseToken) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(128, entry);
            }
            case 72: {
                ParseToken entry = (ParseToken) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(128, entry);
            }
            case 73: {
                ParseToken entry = (ParseToken) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(128, entry);
            }
            case 74: {
                ParseToken entry = (ParseToken) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(128, entry);
            }
            case 75: {
                ParseToken entry = (ParseToken) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(128, entry);
            }
            // The type token's code must be one of the four integer codes listed; e.g. a DECIMAL
            // code raises the error. The token itself becomes the entry.
            case 76: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                // java.sql.Types SMALLINT, TINYINT, INTEGER and BIGINT
                if (entry.code != 5 && entry.code != -6 && entry.code != 4 && entry.code != -5) {
                    throw SQLState.SQLException("Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT",
                            270336);
                }
                return new ParseToken(120, entry);
            }
            // Reuses the option keyword token as the entry and overwrites its value with the
            // number after it, so the entry's symbolId names the option and value holds its
            // argument.
            case 77: {
                ParseToken entry = (ParseToken) stack.get(top - 1);
                entry.value = (Number) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(121, entry);
            }
            case 78: {
                ParseToken entry = (ParseToken) stack.get(top - 1);
                entry.value = (Number) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(126, entry);
            }
            case 79: {
                ParseToken entry = (ParseToken) stack.get(top - 1);
                entry.value = (Number) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(122, entry);
            }
            // Rules 80, 82, 84 and 86 keep the keyword token but clear its value to null, so
            // setOption receives the option key with no number; rules 81, 83 and 85 store a number
            // under the same nonterminal.
            case 80: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                entry.value = null;
                return new ParseToken(123, entry);
            }
            case 81: {
                ParseToken entry = (ParseToken) stack.get(top - 1);
                entry.value = (Number) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(123, entry);
            }
            case 82: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                entry.value = null;
                return new ParseToken(124, entry);
            }
            case 83: {
                ParseToken entry = (ParseToken) stack.get(top - 1);
                entry.value = (Number) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(124, entry);
            }
            case 84: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                entry.value = null;
                return new ParseToken(125, entry);
            }
            case 85: {
                ParseToken entry = (ParseToken) stack.get(top - 1);
                entry.value = (Number) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(125, entry);
            }
            case 86: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                entry.value = null;
                return new ParseToken(127, entry);
            }
            // Keeps the token's current value instead of clearing it, unlike rule 86 under the
            // same nonterminal.
            case 87: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(127, entry);
            }
            // Builds an EmptyToken with no input symbols.
            case 88: {
                EmptyToken exec = new EmptyToken();
                return new ParseToken(33, exec);
            }
            // The savepoint reference may be null when rule 90 reduced the optional name to
            // nothing.
            case 89: {
                String ref = (String) ((ParseToken) stack.get(top - 0)).value;
                RollbackStatement exec = new RollbackStatement(ref);
                return new ParseToken(34, exec);
            }
            case 90:
                return new ParseToken(135, null);
            case 91: {
                String name = (String) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(135, name);
            }
            case 92: {
                String ref = (String) ((ParseToken) stack.get(top - 0)).value;
                SavepointStatement exec = new SavepointStatement(ref);
                return new ParseToken(35, exec);
            }
            case 93: {
                String ref = (String) ((ParseToken) stack.get(top - 0)).value;
                ReleaseSavepointStatement exec = new ReleaseSavepointStatement(ref);
                return new ParseToken(36, exec);
            }
            // Turns the collected option table into TransactionOptions before building the
            // statement.
            case 94: {
                IntHashtable ht = (IntHashtable) ((ParseToken) stack.get(top - 0)).value;
                SetTransactionStatement exec = new SetTransactionStatement(TransactionOptions.fromOptions(ht));
                return new ParseToken(31, exec);
            }
            case 95: {
                IntHashtable ht = (IntHashtable) ((ParseToken) stack.get(top - 0)).value;
                StartTransactionStatement exec = new StartTransactionStatement(TransactionOptions.fromOptions(ht));
                return new ParseToken(32, exec);
            }
            // Without options the StartTransactionStatement receives null rather than an empty
            // options object.
            case 96: {
                StartTransactionStatement exec = new StartTransactionStatement(null);
                return new ParseToken(32, exec);
            }
            // Creates the transaction option table from the first entry, keyed by the entry's
            // symbolId.
            case 97: {
                ParseToken entry = (ParseToken) ((ParseToken) stack.get(top - 0)).value;
                IntHashtable ht = new IntHashtable();
                TransactionOptions.setOption(ht, entry.symbolId, entry.value);
                return new ParseToken(131, ht);
            }
            // Later entries are added to the same table; the separator token between entries is
            // skipped.
            case 98: {
                IntHashtable ht = (IntHashtable) ((ParseToken) stack.get(top - 2)).value;
                ParseToken entry = (ParseToken) ((ParseToken) stack.get(top - 0)).value;
                TransactionOptions.setOption(ht, entry.symbolId, entry.value);
                return new ParseToken(131, ht);
            }
            // Rules 99 and 100 pass one option entry up unchanged.
            case 99: {
                ParseToken entry = (ParseToken) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(132, entry);
            }
            case 100: {
                ParseToken entry = (ParseToken) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(132, entry);
            }
            // Isolation levels as in java.sql.Connection
            case 101: {
                // Isolation entries use symbol id 170, the key that TransactionOptions.setOption
                // receives; 8 is TRANSACTION_SERIALIZABLE and 1 is TRANSACTION_READ_UNCOMMITTED.
                ParseToken entry = new ParseToken(170, new Integer(1));
                return new ParseToken(133, entry);
            }
            case 102: {
                ParseToken entry = new ParseToken(170, new Integer(2));
                return new ParseToken(133, entry);
            }
            case 103: {
                ParseToken entry = new ParseToken(170, new Integer(4));
                return new ParseToken(133, entry);
            }
            case 104: {
                ParseToken entry = new ParseToken(170, new Integer(8));
                return new ParseToken(133, entry);
            }
            // Rules 105 and 106 make entries under symbol id 179 carrying TRUE or FALSE.
            case 105: {
                ParseToken entry = new ParseToken(179, Boolean.TRUE);
                return new ParseToken(134, entry);
            }
            case 106: {
                ParseToken entry = new ParseToken(179, Boolean.FALSE);
                return new ParseToken(134, entry);
            }
            // Call without a return parameter: the return slot is null. The procedure name and
            // argument list are read around skipped tokens.
            case 107: {
                String procedureName = (String) ((ParseToken) stack.get(top - 2)).value;
                ObjectList args = (ObjectList) ((ParseToken) stack.get(top - 1)).value;
                CallStatement exec = new CallStatement(null, procedureName, args);
                return new ParseToken(37, exec);
            }
            // Call whose result is bound to a parameter marker found five symbols below top.
            case 108: {
                ParameterMarker returnParam = (ParameterMarker) ((ParseToken) stack.get(top - 5)).value;
                String procedureName = (String) ((ParseToken) stack.get(top - 2)).value;
                ObjectList args = (ObjectList) ((ParseToken) stack.get(top - 1)).value;
                CallStatement exec = new CallStatement(returnParam, procedureName, args);
                return new ParseToken(37, exec);
            }
            // Rules 109 and 110 both give a null argument list, so an absent list and empty
            // parentheses cannot be told apart later.
            case 109:
                return new ParseToken(117, null);
            case 110:
                return new ParseToken(117, null);
            case 111: {
                ObjectList args = (ObjectList) ((ParseToken) stack.get(top - 1)).value;
                return new ParseToken(117, args);
            }
            // Call arguments are only parameter markers: the list starts with one and rule 113
            // appends more.
            case 112: {
                ParameterMarker param = (ParameterMarker) ((ParseToken) stack.get(top - 0)).value;
                ObjectList args = new ObjectList(10);
                args.add(param);
                return new ParseToken(116, args);
            }
            case 113: {
                ObjectList args = (ObjectList) ((ParseToken) stack.get(top - 2)).value;
                ParameterMarker param = (ParameterMarker) ((ParseToken) stack.get(top - 0)).value;
                args.add(param);
                return new ParseToken(116, args);
            }
            // The flag may be null; DropTableStatement receives it as is.
            case 114: {
                Boolean hasParentheses = (Boolean) ((ParseToken) stack.get(top - 1)).value;
                RecordSetContext key = (RecordSetContext) ((ParseToken) stack.get(top - 0)).value;
                DropTableStatement exec = new DropTableStatement(key, hasParentheses);
                return new ParseToken(5, exec);
            }
            // Table creation from a source value and no column list: both column and constraint
            // lists are null.
            case 115: {
                Boolean hasParentheses = (Boolean) ((ParseToken) stack.get(top - 2)).value;
                RecordSetContext key = (RecordSetContext) ((ParseToken) stack.get(top - 1)).value;
                Object adds = ((ParseToken) stack.get(top - 0)).value;
                CreateTableStatement exec = new CreateTableStatement(key, hasParentheses, null, null, adds);
                return new ParseToken(4, exec);
            }
            // exps is the two-slot array from rules 118 to 120: slot 0 holds column definitions,
            // slot 1 table constraints or null.
            case 116: {
                Boolean hasParentheses = (Boolean) ((ParseToken) stack.get(top - 4)).value;
                RecordSetContext key = (RecordSetContext) ((ParseToken) stack.get(top - 3)).value;
                ObjectList[] exps = (ObjectList[]) ((ParseToken) stack.get(top - 1)).value;
                CreateTableStatement exec = new CreateTableStatement(key, hasParentheses, exps[0], exps[1], null);
                return new ParseToken(4, exec);
            }
            // Same as rule 116 plus the trailing source value, so columns and a source can both be
            // given.
            case 117: {
                Boolean hasParentheses = (Boolean) ((ParseToken) stack.get(top - 5)).value;
                RecordSetContext key = (RecordSetContext) ((ParseToken) stack.get(top - 4)).value;
                ObjectList[] exps = (ObjectList[]) ((ParseToken) stack.get(top - 2)).value;
                Object adds = ((ParseToken) stack.get(top - 0)).value;
                CreateTableStatement exec = new CreateTableStatement(key, hasParentheses, exps[0], exps[1], adds);
                return new ParseToken(4, exec);
            }
            case 118: {
                ColumnDefinition column = (ColumnDefinition) ((ParseToken) stack.get(top - 0)).value;
                // [0] holds the column definitions, [1] the table constraints
                ObjectList[] myRt = {new ObjectList(10), null};
                // The constraint slot stays null until a constraint appears; rule 120 creates it
                // on demand.
                myRt[0].add(column);
                return new ParseToken(77, myRt);
            }
            // Appends a column definition to slot 0 of the same array; order follows the source
            // text.
            case 119: {
                ObjectList[] myRt = (ObjectList[]) ((ParseToken) stack.get(top - 2)).value;
                ColumnDefinition column = (ColumnDefinition) ((ParseToken) stack.get(top - 0)).value;
                myRt[0].add(column);
                return new ParseToken(77, myRt);
            }
            case 120: {
                ObjectList[] myRt = (ObjectList[]) ((ParseToken) stack.get(top - 2)).value;
                TableConstraint constraint = (TableConstraint) ((ParseToken) stack.get(top - 0)).value;
                // Lazy creation means a table with columns only keeps null in slot 1, which rules
                // 116 and 117 pass on as is.
                if (myRt[1] == null) {
                    myRt[1] = new ObjectList();
                }
                myRt[1].add(constraint);
                return new ParseToken(77, myRt);
            }
            // Rules 121 and 122 allow either a query or a parameter marker as the value of
            // nonterminal 65.
            case 121: {
                SelectQuery query = (SelectQuery) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(65, query);
            }
            case 122: {
                ParameterMarker param = (ParameterMarker) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(65, param);
            }
            // Rules 123 to 146 pass the raw token itself, not its value, so later rules can read
            // its code; typically a type keyword whose code is a type number.
            case 123: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(43, entry);
            }
            case 124: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(43, entry);
            }
            case 125: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(43, entry);
            }
            case 126: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(43, entry);
            }
            case 127: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(43, entry);
            }
            case 128: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(43, entry);
            }
            case 129: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(43, entry);
            }
            case 130: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(43, entry);
            }
            case 131: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(43, entry);
            }
            case 132: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(43, entry);
            }
            case 133: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(43, entry);
            }
            case 134: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(43, entry);
            }
            case 135: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(43, entry);
            }
            case 136: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(43, entry);
            }
            case 137: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(43, entry);
            }
            case 138: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(43, entry);
            }
            case 139: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(43, entry);
            }
            case 140: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(43, entry);
            }
            case 141: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(43, entry);
            }
            case 142: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(43, entry);
            }
            case 143: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(43, entry);
            }
            case 144: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(43, entry);
            }
            case 145: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(43, entry);
            }
            case 146: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(43, entry);
            }
            // Rule 148 reads a name nested one level deeper: the token's value is itself a
            // ParseToken whose value is the string.
            case 147: {
                String constraintName = (String) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(44, constraintName);
            }
            case 148: {
                String constraintName = (String) ((ParseToken) ((ParseToken) stack.get(top - 0)).value).value;
                return new ParseToken(44, constraintName);
            }
            // Rule 150 accepts only a ColumnExpression and takes its name; any other expression
            // type raises the error.
            case 149: {
                String constraintName = (String) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(46, constraintName);
            }
            case 150: {
                Object column = ((ParseToken) stack.get(top - 0)).value;
                if (column instanceof ColumnExpression) {
                    String constraintName = ((ColumnExpression) column).getName();
                    return new ParseToken(46, constraintName);
                }
                throw SQLState.SQLException("Syntax Error: {v 'columnName'} should be used as column name", 270336);
            }
            // A qualified name is joined with a dot, e.g. "sales" and "orders" give
            // "sales.orders".
            case 151: {
                String constraintName = (String) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(47, constraintName);
            }
            case 152: {
                String tableName = (String) ((ParseToken) stack.get(top - 2)).value;
                String subName = (String) ((ParseToken) stack.get(top - 0)).value;
                String constraintName = tableName + "." + subName;
                return new ParseToken(47, constraintName);
            }
            // Starts a name list with one name; rule 154 appends more after a skipped comma.
            case 153: {
                String constraintName = (String) ((ParseToken) stack.get(top - 0)).value;
                ObjectList cols = new ObjectList(10);
                cols.add(constraintName);
                return new ParseToken(73, cols);
            }
            case 154: {
                ObjectList cols = (ObjectList) ((ParseToken) stack.get(top - 2)).value;
                String constraintName = (String) ((ParseToken) stack.get(top - 0)).value;
                cols.add(constraintName);
                return new ParseToken(73, cols);
            }
            // Rule 155 passes an ordering item unchanged, so it keeps any sort order it already
            // has.
            case 155: {
                Object orderColumn = ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(66, orderColumn);
            }
            case 156: {
                // toLiteral attaches the sort-order string that follows the expression.
                ColumnExpression expr = toLiteral(((ParseToken) stack.get(top - 1)).value,
                        (String) ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(66, expr);
            }
            case 157: {
                // Same as rule 156 with one skipped token between the expression and the sort
                // order.
                ColumnExpression expr = toLiteral(((ParseToken) stack.get(top - 2)).value,
                        (String) ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(66, expr);
            }
            // Rule 158 gives an empty String array and rule 159 a one-element array, so readers
            // can tell none from one by length.
            case 158: {
                String[] strings = new String[0];
                return new ParseToken(66, strings);
            }
            case 159: {
                String szTypes = (String) ((ParseToken) stack.get(top - 2)).value;
                String[] strings = {szTypes};
                return new ParseToken(66, strings);
            }
            // Rules 160 to 162 put either a Boolean or a list under nonterminal 80; consumers must
            // check the type.
            case 160: {
                Boolean hasAscOrDesc = (Boolean) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(80, hasAscOrDesc);
            }
            case 161: {
                ObjectList columnExp = (ObjectList) ((ParseToken) stack.get(top - 1)).value;
                return new ParseToken(80, columnExp);
            }
            case 162: {
                Boolean hasAscOrDesc = Boolean.FALSE;
                return new ParseToken(80, hasAscOrDesc);
            }
            // Optional flag: null when absent, TRUE when present. Absence is never FALSE here.
            case 163:
                return new ParseToken(48, null);
            case 164: {
                Boolean hasAscOrDesc = Boolean.TRUE;
                return new ParseToken(48, hasAscOrDesc);
            }
            // Top clause: null when absent, a plain Number for a count.
            case 165:
                return new ParseToken(81, null);
            case 166: {
                Number flag = (Number) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(81, flag);
            }
            // Percentage form: the Number is wrapped in a one-element array so it differs from the
            // plain count of rule 166. The range test uses intValue, so a fractional 100.5
            // truncates to 100 and passes, while 101 or -1 fail.
            case 167: {
                Number flag = (Number) ((ParseToken) stack.get(top - 1)).value;
                if (flag.intValue() >= 0 && flag.intValue() <= 100) {
                    Object[] params = {flag};
                    return new ParseToken(81, params);
                }
                throw SQLState.SQLException("Syntax Error: n of 'top n percent' should between 0~100.", 270336);
            }
            // Starts a select-column list; rule 169 appends after a skipped comma.
            case 168: {
                Object columnExp = ((ParseToken) stack.get(top - 0)).value;
                ObjectList out = new ObjectList(10);
                out.add(columnExp);
                return new ParseToken(74, out);
            }
            case 169: {
                ObjectList out = (ObjectList) ((ParseToken) stack.get(top - 2)).value;
                Object columnExp = ((ParseToken) stack.get(top - 0)).value;
                out.add(columnExp);
                return new ParseToken(74, out);
            }
            // Rules 170 and 171 build a table context from a single name.
            case 170: {
                String tableName = (String) ((ParseToken) stack.get(top - 0)).value;
                RecordSetContext table = new RecordSetContext(tableName);
                return new ParseToken(68, table);
            }
            case 171: {
                String tableName = (String) ((ParseToken) stack.get(top - 0)).value;
                RecordSetContext table = new RecordSetContext(tableName);
                return new ParseToken(68, table);
            }
            // Three-part name: catalog, schema and table are read two symbols apart, skipping the
            // dots; the last constructor argument is null.
            case 172: {
                String catalogName = (String) ((ParseToken) stack.get(top - 4)).value;
                String schemaName = (String) ((ParseToken) stack.get(top - 2)).value;
                String tableName = (String) ((ParseToken) stack.get(top - 0)).value;
                RecordSetContext fResult = new RecordSetContext(catalogName, schemaName, tableName, null);
                return new ParseToken(68, fResult);
            }
            // Two-part name with no catalog.
            case 173: {
                String schemaName = (String) ((ParseToken) stack.get(top - 2)).value;
                String tableName = (String) ((ParseToken) stack.get(top - 0)).value;
                RecordSetContext fResult = new RecordSetContext(null, schemaName, tableName, null);
                return new ParseToken(68, fResult);
            }
            // A named table passes through as a table reference.
            case 174: {
                RecordSetContext table = (RecordSetContext) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(70, table);
            }
            // The index is the size of the current level's subquery list minus one, i.e. the
            // subquery that rule 407 has just closed and added. With one subquery so far at level
            // 0, the index is 0. This rule must run right after that close; another subquery
            // closing first would shift the index.
            case 175: {
                // Refers to the subquery just registered at the current nesting level.
                UQT fResult = new UQT(
                        ((ObjectList) parseState.subqueryCallLevels.elementAt(parseState.nestingLevel)).size() - 1,
                        parseState.sourceContext);
                return new ParseToken(70, fResult);
            }
            // A parenthesized join is marked so later code knows the brackets were written.
            case 176: {
                JoinedTable ref = (JoinedTable) ((ParseToken) stack.get(top - 1)).value;
                ref.parenthesized = true;
                return new ParseToken(70, ref);
            }
            // Builds an inline values table from the rows, table name and column names, with the
            // parse source context and schema name.
            case 177: {
                ObjectList rows = (ObjectList) ((ParseToken) stack.get(top - 6)).value;
                String tableName = (String) ((ParseToken) stack.get(top - 3)).value;
                ObjectList columnNames = (ObjectList) ((ParseToken) stack.get(top - 1)).value;
                ValuesTable fResult = new ValuesTable(tableName, columnNames, rows, parseState.sourceContext,
                        parseState.getSchemaName());
                return new ParseToken(70, fResult);
            }
            // Rule 178 keeps the table as is; rules 179 and 180 set an alias, the latter with one
            // skipped token before it.
            case 178: {
                RecordSetContext fResult = (RecordSetContext) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(69, fResult);
            }
            case 179: {
                RecordSetContext fResult = (RecordSetContext) ((ParseToken) stack.get(top - 1)).value;
                String tableAlias = (String) ((ParseToken) stack.get(top - 0)).value;
                applyAlias(fResult, tableAlias);
                return new ParseToken(69, fResult);
            }
            case 180: {
                RecordSetContext fResult = (RecordSetContext) ((ParseToken) stack.get(top - 2)).value;
                String tableAlias = (String) ((ParseToken) stack.get(top - 0)).value;
                applyAlias(fResult, tableAlias);
                return new ParseToken(69, fResult);
            }
            // Rules 181 to 183 do the same for any table reference; applyAlias ignores types that
            // take no alias.
            case 181: {
                Object expr = ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(71, expr);
            }
            case 182: {
                Object expr = ((ParseToken) stack.get(top - 1)).value;
                String tableAlias = (String) ((ParseToken) stack.get(top - 0)).value;
                applyAlias(expr, tableAlias);
                return new ParseToken(71, expr);
            }
            case 183: {
                Object expr = ((ParseToken) stack.get(top - 2)).value;
                String tableAlias = (String) ((ParseToken) stack.get(top - 0)).value;
                applyAlias(expr, tableAlias);
                return new ParseToken(71, expr);
            }
            // Builds a PivotTable from the source at top - 11, a function name, its argument, a
            // further value and an alias. Rule 185 has the same shape one symbol shorter, so all
            // its offsets are one less.
            case 184: {
                Object expr = ((ParseToken) stack.get(top - 11)).value;
                String functionName = (String) ((ParseToken) stack.get(top - 8)).value;
                Object expr2 = ((ParseToken) stack.get(top - 6)).value;
                Object x = ((ParseToken) stack.get(top - 3)).value;
                String alias = (String) ((ParseToken) stack.get(top - 0)).value;
                PivotTable exec = new PivotTable(expr, functionName, expr2, x, alias, parseState.sourceContext);
                return new ParseToken(71, exec);
            }
            case 185: {
                Object expr = ((ParseToken) stack.get(top - 10)).value;
                String functionName = (String) ((ParseToken) stack.get(top - 7)).value;
                Object expr2 = ((ParseToken) stack.get(top - 5)).value;
                Object x = ((ParseToken) stack.get(top - 2)).value;
                String alias = (String) ((ParseToken) stack.get(top - 0)).value;
                PivotTable exec = new PivotTable(expr, functionName, expr2, x, alias, parseState.sourceContext);
                return new ParseToken(71, exec);
            }
            // Builds an UnpivotTable from a source, two column names, a column list and an alias.
            // Rule 187 is the one-symbol-shorter variant.
            case 186: {
                Object expr = ((ParseToken) stack.get(top - 12)).value;
                String valueColumn = (String) ((ParseToken) stack.get(top - 9)).value;
                String nameColumn = (String) ((ParseToken) stack.get(top - 7)).value;
                ObjectList columns = (ObjectList) ((ParseToken) stack.get(top - 4)).value;
                String alias = (String) ((ParseToken) stack.get(top - 0)).value;
                UnpivotTable evExec = new UnpivotTable(expr, valueColumn, nameColumn, columns, alias,
                        parseState.sourceContext);
                return new ParseToken(71, evExec);
            }
            case 187: {
                Object expr = ((ParseToken) stack.get(top - 11)).value;
                String valueColumn = (String) ((ParseToken) stack.get(top - 8)).value;
                String nameColumn = (String) ((ParseToken) stack.get(top - 6)).value;
                ObjectList columns = (ObjectList) ((ParseToken) stack.get(top - 3)).value;
                String alias = (String) ((ParseToken) stack.get(top - 0)).value;
                UnpivotTable evExec = new UnpivotTable(expr, valueColumn, nameColumn, columns, alias,
                        parseState.sourceContext);
                return new ParseToken(71, evExec);
            }
            // Joins two references; the middle token's code gives the join kind and a non-null
            // token value sets the Boolean flag. The last value is the join condition or column
            // list.
            case 188: {
                Object expr = ((ParseToken) stack.get(top - 3)).value;
                ParseToken type = (ParseToken) stack.get(top - 2);
                Object expr2 = ((ParseToken) stack.get(top - 1)).value;
                Object x = ((ParseToken) stack.get(top - 0)).value;
                JoinedTable exec = new JoinedTable(expr, expr2, type.code, type.value != null, x);
                return new ParseToken(61, exec);
            }
            // Same as rule 188 but with a JoinedTable on the left, so chains of joins nest
            // leftward.
            case 189: {
                JoinedTable left = (JoinedTable) ((ParseToken) stack.get(top - 3)).value;
                ParseToken type = (ParseToken) stack.get(top - 2);
                Object expr2 = ((ParseToken) stack.get(top - 1)).value;
                Object x = ((ParseToken) stack.get(top - 0)).value;
                JoinedTable exec = new JoinedTable(left, expr2, type.code, type.value != null, x);
                return new ParseToken(61, exec);
            }
            // Join condition: null when absent, a checked boolean expression in rule 191, or a
            // column list in rule 192.
            case 190:
                return new ParseToken(60, null);
            case 191: {
                Object expr3 = checkBooleanOperand(((ParseToken) stack.get(top - 0)).value,
                        parseState.getParseFlags(), parseState.getSchemaName());
                return new ParseToken(60, expr3);
            }
            case 192: {
                ObjectList columns = (ObjectList) ((ParseToken) stack.get(top - 1)).value;
                return new ParseToken(60, columns);
            }
            // Rules 193 and 194 pass a table reference or a join as the item of the source list.
            case 193: {
                Object whichAggregateFunc = ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(72, whichAggregateFunc);
            }
            case 194: {
                JoinedTable statement = (JoinedTable) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(72, statement);
            }
            // Rules 195 to 198 build two separate lists the same way: start with one element,
            // append after a skipped comma.
            case 195: {
                Object columnName = ((ParseToken) stack.get(top - 0)).value;
                ObjectList fResult = new ObjectList(10);
                fResult.add(columnName);
                return new ParseToken(76, fResult);
            }
            case 196: {
                ObjectList fResult = (ObjectList) ((ParseToken) stack.get(top - 2)).value;
                Object columnName = ((ParseToken) stack.get(top - 0)).value;
                fResult.add(columnName);
                return new ParseToken(76, fResult);
            }
            case 197: {
                Object columnName = ((ParseToken) stack.get(top - 0)).value;
                ObjectList fResult = new ObjectList(10);
                fResult.add(columnName);
                return new ParseToken(86, fResult);
            }
            case 198: {
                ObjectList fResult = (ObjectList) ((ParseToken) stack.get(top - 2)).value;
                Object columnName = ((ParseToken) stack.get(top - 0)).value;
                fResult.add(columnName);
                return new ParseToken(86, fResult);
            }
            // Resolves an expression against the current flags and schema before storing it.
            case 199: {
                Object expr2 = ExpressionFactory.resolve(((ParseToken) stack.get(top - 0)).value,
                        parseState.getParseFlags(), parseState.getSchemaName());
                return new ParseToken(85, expr2);
            }
            // Assembles a column definition. typeAttrs comes from rules 201 to 220 and receives
            // the name here; each optional part below is applied only when its symbol is non-null,
            // so absent parts keep the defaults set by the type rule.
            case 200: {
                String str = (String) ((ParseToken) stack.get(top - 7)).value;
                ColumnDefinition typeAttrs = (ColumnDefinition) ((ParseToken) stack.get(top - 6)).value;
                Boolean commaNull = (Boolean) ((ParseToken) stack.get(top - 5)).value;
                Boolean hasSave = (Boolean) ((ParseToken) stack.get(top - 4)).value;
                Object[] defaultValue = (Object[]) ((ParseToken) stack.get(top - 3)).value;
                Boolean isNoNull = (Boolean) ((ParseToken) stack.get(top - 2)).value;
                Boolean autoGenerated = (Boolean) ((ParseToken) stack.get(top - 1)).value;
                String remarks = (String) ((ParseToken) stack.get(top - 0)).value;
                typeAttrs.setName(str);
                // A present flag is mapped to nullable 1 when TRUE and 0 when FALSE.
                if (commaNull != null) {
                    typeAttrs.setNullable(commaNull.booleanValue() ? 1 : 0);
                }
                // Only presence matters for the next four parts: their Boolean values are not
                // read.
                if (hasSave != null) {
                    typeAttrs.setUnique(true);
                }
                // The default arrives wrapped as {value}, so a default of SQL NULL is still
                // applied.
                if (defaultValue != null) {
                    typeAttrs.setDefaultValue(defaultValue[0]);
                }
                if (isNoNull != null) {
                    typeAttrs.setPrimaryKey(true);
                }
                if (autoGenerated != null) {
                    typeAttrs.setAutoIncrement(true);
                }
                if (remarks != null) {
                    typeAttrs.setRemarks(remarks);
                }
                return new ParseToken(63, typeAttrs);
            }
            // Rules 201 to 207 build a definition from the type token's code: precision and scale
            // default to 0, and the last argument, a user type name, is null.
            case 201: {
                ParseToken type = (ParseToken) stack.get(top - 0);
                ColumnDefinition typeAttrs = new ColumnDefinition(type.code, 0, 0, null);
                return new ParseToken(64, typeAttrs);
            }
            case 202: {
                ParseToken type = (ParseToken) stack.get(top - 3);
                Number precision = (Number) ((ParseToken) stack.get(top - 1)).value;
                ColumnDefinition typeAttrs = new ColumnDefinition(type.code, precision.intValue(), 0, null);
                return new ParseToken(64, typeAttrs);
            }
            case 203: {
                ParseToken type = (ParseToken) stack.get(top - 0);
                ColumnDefinition typeAttrs = new ColumnDefinition(type.code, 0, 0, null);
                return new ParseToken(64, typeAttrs);
            }
            case 204: {
                ParseToken type = (ParseToken) stack.get(top - 3);
                Number precision = (Number) ((ParseToken) stack.get(top - 1)).value;
                ColumnDefinition typeAttrs = new ColumnDefinition(type.code, precision.intValue(), 0, null);
                return new ParseToken(64, typeAttrs);
            }
            case 205: {
                ParseToken type = (ParseToken) stack.get(top - 0);
                ColumnDefinition typeAttrs = new ColumnDefinition(type.code, 0, 0, null);
                return new ParseToken(64, typeAttrs);
            }
            case 206: {
                ParseToken type = (ParseToken) stack.get(top - 3);
                Number precision = (Number) ((ParseToken) stack.get(top - 1)).value;
                ColumnDefinition typeAttrs = new ColumnDefinition(type.code, precision.intValue(), 0, null);
                return new ParseToken(64, typeAttrs);
            }
            // Both precision and scale are given; intValue truncates any fractional number.
            case 207: {
                ParseToken type = (ParseToken) stack.get(top - 5);
                Number precision = (Number) ((ParseToken) stack.get(top - 3)).value;
                Number numScal = (Number) ((ParseToken) stack.get(top - 1)).value;
                ColumnDefinition typeAttrs = new ColumnDefinition(type.code, precision.intValue(),
                        numScal.intValue(), null);
                return new ParseToken(64, typeAttrs);
            }
            // Fixed type codes; the standard ones follow java.sql.Types.
            case 208: {
                token = (ParseToken) stack.get(top - 0);
                // Rules 208 to 220 use fixed type codes instead of the token's code; the token is
                // read but only assigned.
                ColumnDefinition typeAttrs = new ColumnDefinition(4, 0, 0, null);
                return new ParseToken(64, typeAttrs);
            }
            case 209: {
                token = (ParseToken) stack.get(top - 0);
                ColumnDefinition typeAttrs = new ColumnDefinition(1115, 0, 0, null);
                return new ParseToken(64, typeAttrs);
            }
            case 210: {
                token = (ParseToken) stack.get(top - 3);
                Number precision = (Number) ((ParseToken) stack.get(top - 1)).value;
                // Code 1, java.sql.Types.CHAR, with the given length as precision.
                ColumnDefinition typeAttrs = new ColumnDefinition(1, precision.intValue(), 0, null);
                return new ParseToken(64, typeAttrs);
            }
            case 211: {
                token = (ParseToken) stack.get(top - 0);
                ColumnDefinition typeAttrs = new ColumnDefinition(1115, 0, 0, null);
                return new ParseToken(64, typeAttrs);
            }
            case 212: {
                token = (ParseToken) stack.get(top - 3);
                Number precision = (Number) ((ParseToken) stack.get(top - 1)).value;
                ColumnDefinition typeAttrs = new ColumnDefinition(1, precision.intValue(), 0, null);
                return new ParseToken(64, typeAttrs);
            }
            case 213: {
                String userDefined = (String) ((ParseToken) stack.get(top - 1)).value;
                // Code 1111, java.sql.Types.OTHER, carrying the user type name from the input.
                ColumnDefinition typeAttrs = new ColumnDefinition(1111, 0, 0, userDefined);
                return new ParseToken(64, typeAttrs);
            }
            case 214: {
                String userDefined = (String) ((ParseToken) stack.get(top - 3)).value;
                Number precision = (Number) ((ParseToken) stack.get(top - 1)).value;
                ColumnDefinition typeAttrs = new ColumnDefinition(1111, precision.intValue(), 0, userDefined);
                return new ParseToken(64, typeAttrs);
            }
            case 215: {
                token = (ParseToken) stack.get(top - 0);
                // Codes 91, 92 and 93 are java.sql.Types DATE, TIME and TIMESTAMP. The bracketed
                // variants keep a string in the user name slot.
                ColumnDefinition typeAttrs = new ColumnDefinition(91, 0, 0, null);
                return new ParseToken(64, typeAttrs);
            }
            case 216: {
                token = (ParseToken) stack.get(top - 3);
                String userDefined = (String) ((ParseToken) stack.get(top - 1)).value;
                ColumnDefinition typeAttrs = new ColumnDefinition(91, 0, 0, userDefined);
                return new ParseToken(64, typeAttrs);
            }
            case 217: {
                token = (ParseToken) stack.get(top - 0);
                ColumnDefinition typeAttrs = new ColumnDefinition(92, 0, 0, null);
                return new ParseToken(64, typeAttrs);
            }
            case 218: {
                token = (ParseToken) stack.get(top - 3);
                String userDefined = (String) ((ParseToken) stack.get(top - 1)).value;
                ColumnDefinition typeAttrs = new ColumnDefinition(92, 0, 0, userDefined);
                return new ParseToken(64, typeAttrs);
            }
            case 219: {
                token = (ParseToken) stack.get(top - 0);
                ColumnDefinition typeAttrs = new ColumnDefinition(93, 0, 0, null);
                return new ParseToken(64, typeAttrs);
            }
            case 220: {
                token = (ParseToken) stack.get(top - 3);
                String userDefined = (String) ((ParseToken) stack.get(top - 1)).value;
                ColumnDefinition typeAttrs = new ColumnDefinition(93, 0, 0, userDefined);
                return new ParseToken(64, typeAttrs);
            }
            // Optional condition: null when absent, or a checked boolean expression.
            case 221:
                return new ParseToken(55, null);
            case 222: {
                Object expr2 = checkBooleanOperand(((ParseToken) stack.get(top - 0)).value,
                        parseState.getParseFlags(), parseState.getSchemaName());
                return new ParseToken(55, expr2);
            }
            // Nonterminal 51 holds null, a list of names, or one plain name; consumers must check
            // which.
            case 223:
                return new ParseToken(51, null);
            case 224: {
                ObjectList names = (ObjectList) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(51, names);
            }
            case 225: {
                String tableName = (String) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(51, tableName);
            }
            // Builds a name list, one per element, appending after skipped commas.
            case 226: {
                String tableName = (String) ((ParseToken) stack.get(top - 0)).value;
                ObjectList out = new ObjectList(10);
                out.add(tableName);
                return new ParseToken(52, out);
            }
            case 227: {
                ObjectList out = (ObjectList) ((ParseToken) stack.get(top - 2)).value;
                String tableName = (String) ((ParseToken) stack.get(top - 0)).value;
                out.add(tableName);
                return new ParseToken(52, out);
            }
            case 228:
                return new ParseToken(49, null);
            case 229: {
                ObjectList names = (ObjectList) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(49, names);
            }
            // Three-state flag: null when absent, TRUE or FALSE for the two present forms.
            case 230:
                return new ParseToken(57, null);
            case 231: {
                Boolean parallelFlag = Boolean.TRUE;
                return new ParseToken(57, parallelFlag);
            }
            case 232: {
                Boolean parallelFlag = Boolean.FALSE;
                return new ParseToken(57, parallelFlag);
            }
            // Optional checked condition, as in rule 222.
            case 233:
                return new ParseToken(56, null);
            case 234: {
                Object fResult = checkBooleanOperand(((ParseToken) stack.get(top - 0)).value,
                        parseState.getParseFlags(), parseState.getSchemaName());
                return new ParseToken(56, fResult);
            }
            case 235:
                return new ParseToken(53, null);
            // Builds a five-slot item: left operand, a flag that is TRUE when the token's code is
            // non-zero and null otherwise, the constant TRUE, the quantifier, and the right
            // operand. Rules 419 and 420 set that code to 1.
            case 236: {
                Object left = ((ParseToken) stack.get(top - 5)).value;
                ParseToken oid = (ParseToken) stack.get(top - 4);
                Object quantifier = ((ParseToken) stack.get(top - 2)).value;
                Object right = ((ParseToken) stack.get(top - 0)).value;
                Object[] item = {left, oid.code != 0 ? Boolean.TRUE : null, Boolean.TRUE, quantifier, right};
                return new ParseToken(53, item);
            }
            // Same as rule 236 but slot 2 is FALSE and the quantifier sits one symbol further from
            // top.
            case 237: {
                Object left = ((ParseToken) stack.get(top - 5)).value;
                ParseToken oid = (ParseToken) stack.get(top - 4);
                Object quantifier = ((ParseToken) stack.get(top - 3)).value;
                Object right = ((ParseToken) stack.get(top - 0)).value;
                Object[] item = {left, oid.code != 0 ? Boolean.TRUE : null, Boolean.FALSE, quantifier, right};
                return new ParseToken(53, item);
            }
            // Rules 238 and 239 leave slot 0 null for forms without a left operand.
            case 238: {
                ParseToken oid = (ParseToken) stack.get(top - 4);
                Object quantifier = ((ParseToken) stack.get(top - 2)).value;
                Object right = ((ParseToken) stack.get(top - 0)).value;
                Object[] item = {null, oid.code != 0 ? Boolean.TRUE : null, Boolean.TRUE, quantifier, right};
                return new ParseToken(53, item);
            }
            case 239: {
                ParseToken oid = (ParseToken) stack.get(top - 4);
                Object quantifier = ((ParseToken) stack.get(top - 3)).value;
                Object right = ((ParseToken) stack.get(top - 0)).value;
                Object[] item = {null, oid.code != 0 ? Boolean.TRUE : null, Boolean.FALSE, quantifier, right};
                return new ParseToken(53, item);
            }
            // Optional name list: null when absent.
            case 240:
                return new ParseToken(50, null);
            case 241: {
                ObjectList names = (ObjectList) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(50, names);
            }
            // Limit array: null when absent. One number gives {null, n}; two give {first, second}.
            // Rules 245 and 246 do the same with parameter markers.
            case 242:
                return new ParseToken(58, null);
            case 243: {
                Number res = (Number) ((ParseToken) stack.get(top - 0)).value;
                Object[] item = {null, res};
                return new ParseToken(58, item);
            }
            case 244: {
                Number res = (Number) ((ParseToken) stack.get(top - 2)).value;
                Number lenter = (Number) ((ParseToken) stack.get(top - 0)).value;
                Object[] item = {res, lenter};
                return new ParseToken(58, item);
            }
            case 245: {
                ParameterMarker res = (ParameterMarker) ((ParseToken) stack.get(top - 0)).value;
                Object[] item = {null, res};
                return new ParseToken(58, item);
            }
            case 246: {
                ParameterMarker res = (ParameterMarker) ((ParseToken) stack.get(top - 2)).value;
                ParameterMarker lenter = (ParameterMarker) ((ParseToken) stack.get(top - 0)).value;
                Object[] item = {res, lenter};
                return new ParseToken(58, item);
            }
            // Optional flag: null or TRUE.
            case 247:
                return new ParseToken(59, null);
            case 248: {
                Boolean check = Boolean.TRUE;
                return new ParseToken(59, check);
            }
            // Builds a list of row values, appending after skipped commas.
            case 249: {
                Object usv = ((ParseToken) stack.get(top - 0)).value;
                ObjectList out = new ObjectList(10);
                out.add(usv);
                return new ParseToken(88, out);
            }
            case 250: {
                ObjectList out = (ObjectList) ((ParseToken) stack.get(top - 2)).value;
                Object usv = ((ParseToken) stack.get(top - 0)).value;
                out.add(usv);
                return new ParseToken(88, out);
            }
            // Rule 252 unwraps a parenthesized value; rule 253 keeps it as a one-element array,
            // which unwrapSingle later collapses again.
            case 251: {
                Object usv = ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(87, usv);
            }
            case 252: {
                Object usv = ((ParseToken) stack.get(top - 1)).value;
                return new ParseToken(87, usv);
            }
            case 253: {
                Object usv = ((ParseToken) stack.get(top - 1)).value;
                Object[] objList = {usv};
                return new ParseToken(87, objList);
            }
            // Rules 254 to 264 pass the raw token up so its code can be read later, e.g. by rules
            // 282 and 283.
            case 254: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(45, entry);
            }
            case 255: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(45, entry);
            }
            case 256: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(45, entry);
            }
            case 257: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(45, entry);
            }
            case 258: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(45, entry);
            }
            case 259: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(45, entry);
            }
            case 260: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(45, entry);
            }
            case 261: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(45, entry);
            }
            case 262: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(45, entry);
            }
            case 263: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(45, entry);
            }
            case 264: {
                ParseToken entry = (ParseToken) stack.get(top - 0);
                return new ParseToken(45, entry);
            }
            // Rules 265 to 271 turn a literal, a name or a marker into an expression operand; only
            // rule 267 turns a string into a ColumnExpression, and rule 269 gives null.
            case 265: {
                Number res = (Number) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(89, res);
            }
            case 266: {
                String res = (String) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(89, res);
            }
            case 267: {
                String res = (String) ((ParseToken) stack.get(top - 0)).value;
                ColumnExpression expr2 = new ColumnExpression(res);
                return new ParseToken(89, expr2);
            }
            case 268: {
                Object res = ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(89, res);
            }
            case 269:
                return new ParseToken(89, null);
            case 270: {
                Object res = ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(89, res);
            }
            case 271: {
                ParameterMarker res = (ParameterMarker) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(89, res);
            }
            case 272: {
                ObjectList res = (ObjectList) ((ParseToken) stack.get(top - 1)).value;
                // One element gives the element itself; two or more give an Object[] row value,
                // e.g. (a, b) becomes {a, b}.
                Object expr2 = res.size() == 1 ? res.elementAt(0) : res.toArray();
                return new ParseToken(89, expr2);
            }
            case 273: {
                ObjectList res = (ObjectList) ((ParseToken) stack.get(top - 0)).value;
                // A list becomes a FunctionExpression with code -2 and the elements as arguments.
                FunctionExpression expr2 = new FunctionExpression(-2, res.toArray());
                return new ParseToken(89, expr2);
            }
            // Rules 274 to 281 build binary expressions with fixed operator codes through
            // evalBinary.
            case 274: {
                Object res = evalBinary(22, ((ParseToken) stack.get(top - 2)).value,
                        ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(89, res);
            }
            case 275: {
                Object res = evalBinary(26, ((ParseToken) stack.get(top - 2)).value,
                        ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(89, res);
            }
            case 276: {
                Object res = evalBinary(27, ((ParseToken) stack.get(top - 2)).value,
                        ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(89, res);
            }
            case 277: {
                Object res = evalBinary(23, ((ParseToken) stack.get(top - 2)).value,
                        ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(89, res);
            }
            case 278: {
                Object res = evalBinary(20, ((ParseToken) stack.get(top - 2)).value,
                        ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(89, res);
            }
            case 279: {
                Object res = evalBinary(24, ((ParseToken) stack.get(top - 2)).value,
                        ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(89, res);
            }
            case 280: {
                Object res = evalBinary(25, ((ParseToken) stack.get(top - 2)).value,
                        ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(89, res);
            }
            case 281: {
                Object res = evalBinary(37, ((ParseToken) stack.get(top - 2)).value,
                        ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(89, res);
            }
            // Rules 282 and 283 take the operator code from the middle token, e.g. a comparison
            // token's code.
            case 282: {
                Object left = ((ParseToken) stack.get(top - 2)).value;
                ParseToken x = (ParseToken) stack.get(top - 1);
                Object y = ((ParseToken) stack.get(top - 0)).value;
                Object res = evalBinary(x.code, left, y);
                return new ParseToken(89, res);
            }
            case 283: {
                Object left = ((ParseToken) stack.get(top - 2)).value;
                ParseToken x = (ParseToken) stack.get(top - 1);
                Object y = ((ParseToken) stack.get(top - 0)).value;
                Object res = evalBinary(x.code, left, y);
                return new ParseToken(89, res);
            }
            case 284: {
                Object res = evalBinary(63, ((ParseToken) stack.get(top - 2)).value,
                        ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(89, res);
            }
            case 285: {
                Object res = evalBinary(64, ((ParseToken) stack.get(top - 2)).value,
                        ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(89, res);
            }
            // Rules 286, 287 and 289 build unary expressions with fixed codes; rule 288 passes its
            // operand through.
            case 286: {
                Object res = ExpressionFactory.unary(65, ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(89, res);
            }
            case 287: {
                Object res = ExpressionFactory.unary(72, ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(89, res);
            }
            case 288: {
                Object res = ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(89, res);
            }
            case 289: {
                Object res = ExpressionFactory.unary(29, ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(89, res);
            }
            // The middle flag selects the unary code: 152 when absent, 153 when present.
            case 290: {
                Object operand = ((ParseToken) stack.get(top - 2)).value;
                Object res = ExpressionFactory.unary(
                        (Boolean) ((ParseToken) stack.get(top - 1)).value == null ? 152 : 153, operand);
                return new ParseToken(89, res);
            }
            // Left operand must be a single value after unwrapping; a row value such as {a, b} is
            // rejected. The value list is unwrapped too, so a one-element list becomes a scalar.
            case 291: {
                Object operand = ((ParseToken) stack.get(top - 2)).value;
                Boolean neg = (Boolean) ((ParseToken) stack.get(top - 1)).value;
                Object inValues = ((ParseToken) stack.get(top - 0)).value;
                Object res = unwrapSingle(operand);
                if (res instanceof Object[]) {
                    throw SQLState.SQLException("Syntax Error on IN expression.", 270336);
                }
                Predicate inRes = Predicate.in(res, neg, unwrapSingle(inValues));
                return new ParseToken(89, inRes);
            }
            // Checks the left operand as rule 291 does, then yields a Boolean constant instead of
            // a predicate: TRUE when the flag is present, FALSE otherwise.
            case 292: {
                Object operand = ((ParseToken) stack.get(top - 3)).value;
                Boolean neg = (Boolean) ((ParseToken) stack.get(top - 2)).value;
                if (unwrapSingle(operand) instanceof Object[]) {
                    throw SQLState.SQLException("Syntax Error on IN expression.", 270336);
                }
                Boolean data = neg == null ? Boolean.FALSE : Boolean.TRUE;
                return new ParseToken(89, data);
            }
            // Without an explicit escape, backslash is the escape character.
            case 293: {
                Object operand = ((ParseToken) stack.get(top - 2)).value;
                Boolean neg = (Boolean) ((ParseToken) stack.get(top - 1)).value;
                Predicate res = Predicate.like(operand, ((ParseToken) stack.get(top - 0)).value,
                        new Character('\\'), neg);
                return new ParseToken(89, res);
            }
            // An explicit escape must have parsed as a Character; a string or any other value
            // raises the error.
            case 294: {
                Object operand = ((ParseToken) stack.get(top - 3)).value;
                Boolean neg = (Boolean) ((ParseToken) stack.get(top - 2)).value;
                Object pattern = ((ParseToken) stack.get(top - 1)).value;
                Object escape = ((ParseToken) stack.get(top - 0)).value;
                if (escape instanceof Character) {
                    Predicate res = Predicate.like(operand, pattern, (Character) escape, neg);
                    return new ParseToken(89, res);
                }
                throw SQLState.SQLException("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE clause",
                        270336);
            }
            // Rules 295 and 296 mirror 293 and 294 for the case-insensitive predicate.
            case 295: {
                Object operand = ((ParseToken) stack.get(top - 2)).value;
                Boolean neg = (Boolean) ((ParseToken) stack.get(top - 1)).value;
                Predicate res = Predicate.ilike(operand, ((ParseToken) stack.get(top - 0)).value,
                        new Character('\\'), neg);
                return new ParseToken(89, res);
            }
            case 296: {
                Object operand = ((ParseToken) stack.get(top - 3)).value;
                Boolean neg = (Boolean) ((ParseToken) stack.get(top - 2)).value;
                Object pattern = ((ParseToken) stack.get(top - 1)).value;
                Object escape = ((ParseToken) stack.get(top - 0)).value;
                if (escape instanceof Character) {
                    Predicate res = Predicate.ilike(operand, pattern, (Character) escape, neg);
                    return new ParseToken(89, res);
                }
                throw SQLState.SQLException("Syntax Error: {escape 'escape-character'} should be used in SQL ILIKE clause",
                        270336);
            }
            case 297: {
                Object res = ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(89, res);
            }
            // The first form passes TRUE as the last argument and reads its operands between
            // skipped tokens; the second passes null.
            case 298: {
                Boolean neg = (Boolean) ((ParseToken) stack.get(top - 7)).value;
                Object res = Predicate.between(((ParseToken) stack.get(top - 5)).value, neg,
                        ((ParseToken) stack.get(top - 3)).value, ((ParseToken) stack.get(top - 1)).value,
                        Boolean.TRUE);
                return new ParseToken(89, res);
            }
            case 299: {
                Object res = Predicate.between(((ParseToken) stack.get(top - 4)).value,
                        (Boolean) ((ParseToken) stack.get(top - 3)).value, ((ParseToken) stack.get(top - 2)).value,
                        ((ParseToken) stack.get(top - 0)).value, null);
                return new ParseToken(89, res);
            }
            // A subquery expression passes through unchanged.
            case 300: {
                SubqueryExpression cl = (SubqueryExpression) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(89, cl);
            }
            // Predicate code 43 combines the optional flag with the subquery.
            case 301: {
                Boolean al = (Boolean) ((ParseToken) stack.get(top - 1)).value;
                SubqueryExpression cl = (SubqueryExpression) ((ParseToken) stack.get(top - 0)).value;
                Predicate res = new Predicate(43, al, cl);
                return new ParseToken(89, res);
            }
            // Rules 302 and 303 set quantifier codes 138 and 139 on the same subquery object, in
            // place.
            case 302: {
                SubqueryExpression cl = (SubqueryExpression) ((ParseToken) stack.get(top - 0)).value;
                cl.quantifier = 138;
                return new ParseToken(89, cl);
            }
            case 303: {
                SubqueryExpression cl = (SubqueryExpression) ((ParseToken) stack.get(top - 0)).value;
                cl.quantifier = 139;
                return new ParseToken(89, cl);
            }
            // Functions without arguments and with an argument list. Rules 307 and 308 read the
            // name from a nested token value.
            case 304: {
                Object res = ExpressionFactory.function((String) ((ParseToken) stack.get(top - 2)).value);
                return new ParseToken(95, res);
            }
            case 305: {
                Object res = ExpressionFactory.functionWithArgs((String) ((ParseToken) stack.get(top - 3)).value,
                        ((ObjectList) ((ParseToken) stack.get(top - 1)).value).toArray());
                return new ParseToken(95, res);
            }
            // The star form is allowed only for COUNT, in any case; it becomes a call with one
            // null argument.
            case 306: {
                String exec = (String) ((ParseToken) stack.get(top - 3)).value;
                if (exec.equalsIgnoreCase("COUNT")) {
                    Object res = ExpressionFactory.functionWithArgs(exec, new Object[1]);
                    return new ParseToken(95, res);
                }
                throw SQLState.SQLException("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.",
                        270336);
            }
            case 307: {
                Object res = ExpressionFactory.function(
                        (String) ((ParseToken) ((ParseToken) stack.get(top - 2)).value).value);
                return new ParseToken(95, res);
            }
            case 308: {
                ParseToken nameToken = (ParseToken) ((ParseToken) stack.get(top - 3)).value;
                ObjectList exp = (ObjectList) ((ParseToken) stack.get(top - 1)).value;
                Object res = ExpressionFactory.functionWithArgs((String) nameToken.value, exp.toArray());
                return new ParseToken(95, res);
            }
            // Rules 309 to 311 build special function calls from their parts; offsets skip
            // keywords and brackets.
            case 309: {
                FunctionExpression res = FunctionExpression.callWithKeyword(
                        (String) ((ParseToken) stack.get(top - 6)).value, ((ParseToken) stack.get(top - 4)).value,
                        ((ParseToken) stack.get(top - 2)).value, (String) ((ParseToken) stack.get(top - 1)).value);
                return new ParseToken(95, res);
            }
            case 310: {
                FunctionExpression res = FunctionExpression.callWithExtra(
                        (String) ((ParseToken) stack.get(top - 7)).value, ((ParseToken) stack.get(top - 5)).value,
                        ((ParseToken) stack.get(top - 3)).value, ((ParseToken) stack.get(top - 1)).value);
                return new ParseToken(95, res);
            }
            case 311: {
                FunctionExpression res = FunctionExpression.call((String) ((ParseToken) stack.get(top - 5)).value,
                        ((ParseToken) stack.get(top - 3)).value, ((ParseToken) stack.get(top - 1)).value);
                return new ParseToken(95, res);
            }
            // Cast forms: precision and scale default to 0 when not given, and given numbers are
            // truncated by intValue.
            case 312: {
                FunctionExpression res = FunctionExpression.cast(((ParseToken) stack.get(top - 3)).value,
                        (String) ((ParseToken) stack.get(top - 1)).value, 0, 0);
                return new ParseToken(95, res);
            }
            case 313: {
                FunctionExpression res = FunctionExpression.cast(((ParseToken) stack.get(top - 6)).value,
                        (String) ((ParseToken) stack.get(top - 4)).value,
                        ((Number) ((ParseToken) stack.get(top - 2)).value).intValue(), 0);
                return new ParseToken(95, res);
            }
            case 314: {
                Object exp = ((ParseToken) stack.get(top - 8)).value;
                String typeName = (String) ((ParseToken) stack.get(top - 6)).value;
                Number lennest = (Number) ((ParseToken) stack.get(top - 4)).value;
                Number data = (Number) ((ParseToken) stack.get(top - 2)).value;
                FunctionExpression res = FunctionExpression.cast(exp, typeName, lennest.intValue(), data.intValue());
                return new ParseToken(95, res);
            }
            // Trim forms: the character defaults to a single space and the side to "BOTH"; rule
            // 318 takes both from the input.
            case 315: {
                FunctionExpression res = FunctionExpression.trim(((ParseToken) stack.get(top - 1)).value, " ",
                        "BOTH");
                return new ParseToken(95, res);
            }
            case 316: {
                String exp2 = (String) ((ParseToken) stack.get(top - 3)).value;
                FunctionExpression res = FunctionExpression.trim(((ParseToken) stack.get(top - 1)).value, exp2,
                        "BOTH");
                return new ParseToken(95, res);
            }
            case 317: {
                String exp2 = (String) ((ParseToken) stack.get(top - 3)).value;
                FunctionExpression res = FunctionExpression.trim(((ParseToken) stack.get(top - 1)).value, " ",
                        exp2);
                return new ParseToken(95, res);
            }
            case 318: {
                String exec = (String) ((ParseToken) stack.get(top - 4)).value;
                String exp2 = (String) ((ParseToken) stack.get(top - 3)).value;
                FunctionExpression res = FunctionExpression.trim(((ParseToken) stack.get(top - 1)).value, exp2,
                        exec);
                return new ParseToken(95, res);
            }
            // Group-concat aggregate: the distinct flag is its presence; the single argument is an
            // array holding the column array, the order array or null, and the separator or null.
            case 319: {
                Boolean distinct = (Boolean) ((ParseToken) stack.get(top - 4)).value;
                ObjectList columns = (ObjectList) ((ParseToken) stack.get(top - 3)).value;
                ObjectList orderByClause = (ObjectList) ((ParseToken) stack.get(top - 2)).value;
                String separator = (String) ((ParseToken) stack.get(top - 1)).value;
                AggregateFunction param = AggregateFunction.create("GROUP_CONCAT", distinct != null,
                        new Object[]{new Object[]{columns.toArray(),
                                orderByClause == null ? null : orderByClause.toArray(), separator}});
                return new ParseToken(95, param);
            }
            // Named aggregate over one argument. The second argument to create is true only for
            // COUNT, SUM or AVG (case ignored). A null result from create raises the error.
            case 320: {
                String expName = (String) ((ParseToken) stack.get(top - 4)).value;
                Object expValue = ((ParseToken) stack.get(top - 1)).value;
                AggregateFunction param = AggregateFunction.create(expName,
                        expName.equalsIgnoreCase("COUNT") || expName.equalsIgnoreCase("SUM")
                                || expName.equalsIgnoreCase("AVG"),
                        new Object[]{expValue});
                if (param == null) {
                    throw SQLState.SQLException("Syntax Error: DISTINCT is only for aggregate function.", 270336);
                }
                return new ParseToken(95, param);
            }
            // Separator clause: null when absent. The keyword string must equal SEPARATOR ignoring
            // case, otherwise an error.
            case 321:
                return new ParseToken(97, null);
            case 322: {
                String keyword = (String) ((ParseToken) stack.get(top - 1)).value;
                String separator = (String) ((ParseToken) stack.get(top - 0)).value;
                if (keyword.equalsIgnoreCase("SEPARATOR")) {
                    return new ParseToken(97, separator);
                }
                throw SQLState.SQLException("Syntax Error: you should use SEPARATOR for GROUP_CONCAT.", 270336);
            }
            // Builds an argument list for the aggregate above, appending after skipped commas.
            case 323: {
                Object columnExp = ((ParseToken) stack.get(top - 0)).value;
                ObjectList out = new ObjectList(10);
                out.add(columnExp);
                return new ParseToken(114, out);
            }
            case 324: {
                ObjectList out = (ObjectList) ((ParseToken) stack.get(top - 2)).value;
                Object columnExp = ((ParseToken) stack.get(top - 0)).value;
                out.add(columnExp);
                return new ParseToken(114, out);
            }
            // Rules 325 and 326 pass a number up unchanged.
            case 325: {
                Number index = (Number) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(84, index);
            }
            case 326: {
                Number index = (Number) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(84, index);
            }
            // Keyword-style function call from the name and one value.
            case 327: {
                Object i = FunctionExpression.keywordCall((String) ((ParseToken) stack.get(top - 2)).value,
                        ((ParseToken) stack.get(top - 1)).value);
                return new ParseToken(91, i);
            }
            // Rules 330 and 331 call the named function with one argument, a string or a marker,
            // read between skipped brackets.
            case 328: {
                Object columnName = ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(93, columnName);
            }
            case 329: {
                ParameterMarker columnName = (ParameterMarker) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(93, columnName);
            }
            case 330: {
                String name = (String) ((ParseToken) stack.get(top - 3)).value;
                String scopeName = (String) ((ParseToken) stack.get(top - 1)).value;
                Object en = ExpressionFactory.functionWithArgs(name, new Object[]{scopeName});
                return new ParseToken(93, en);
            }
            case 331: {
                String name = (String) ((ParseToken) stack.get(top - 3)).value;
                ParameterMarker scopeName = (ParameterMarker) ((ParseToken) stack.get(top - 1)).value;
                Object en = ExpressionFactory.functionWithArgs(name, new Object[]{scopeName});
                return new ParseToken(93, en);
            }
            case 332: {
                Object column = ((ParseToken) stack.get(top - 1)).value;
                return new ParseToken(93, column);
            }
            // A name, or a dotted name built as a binary expression with operator 26 and the
            // string on the right.
            case 333: {
                String biValue = (String) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(94, biValue);
            }
            case 334: {
                Object biValue = evalBinary(26, ((ParseToken) stack.get(top - 2)).value,
                        (String) ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(94, biValue);
            }
            // The table-name list starts with null in rule 335 or with one name in rule 336. Rule
            // 337 adds two entries at once, a name and then a second value, so the list length
            // grows by two.
            case 335: {
                ObjectList tableNames = new ObjectList(10);
                tableNames.add(null);
                return new ParseToken(119, tableNames);
            }
            case 336: {
                Object tableName = ((ParseToken) stack.get(top - 0)).value;
                ObjectList tableNames = new ObjectList(10);
                tableNames.add(tableName);
                return new ParseToken(119, tableNames);
            }
            case 337: {
                ObjectList tableNames = (ObjectList) ((ParseToken) stack.get(top - 4)).value;
                Object tableName = ((ParseToken) stack.get(top - 2)).value;
                Object partitionName = ((ParseToken) stack.get(top - 0)).value;
                tableNames.add(tableName);
                tableNames.add(partitionName);
                return new ParseToken(119, tableNames);
            }
            // Rule 339 appends one key to a list read three symbols below top.
            case 338: {
                ObjectList idx = (ObjectList) ((ParseToken) stack.get(top - 1)).value;
                return new ParseToken(118, idx);
            }
            case 339: {
                ObjectList idx = (ObjectList) ((ParseToken) stack.get(top - 3)).value;
                Object key = ((ParseToken) stack.get(top - 1)).value;
                idx.add(key);
                return new ParseToken(118, idx);
            }
            // Builds a ListNode from the table, a string, the name list and the flag, which may be
            // null.
            case 340: {
                Boolean explicitAs = (Boolean) ((ParseToken) stack.get(top - 4)).value;
                ObjectList tableNames = (ObjectList) ((ParseToken) stack.get(top - 3)).value;
                String joinSql = (String) ((ParseToken) stack.get(top - 2)).value;
                RecordSetContext table = (RecordSetContext) ((ParseToken) stack.get(top - 0)).value;
                ListNode query2 = new ListNode(table, joinSql, tableNames, explicitAs);
                return new ParseToken(21, query2);
            }
            // Optional name list: null when absent.
            case 341:
                return new ParseToken(99, null);
            case 342: {
                ObjectList exp = (ObjectList) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(99, exp);
            }
            // Items here are plain names, or {name, length} pairs in rules 345 and 346; rule 358
            // reads both forms.
            case 343: {
                String feedback = (String) ((ParseToken) stack.get(top - 0)).value;
                ObjectList out = new ObjectList(10);
                out.add(feedback);
                return new ParseToken(98, out);
            }
            case 344: {
                ObjectList out = (ObjectList) ((ParseToken) stack.get(top - 2)).value;
                String feedback = (String) ((ParseToken) stack.get(top - 0)).value;
                out.add(feedback);
                return new ParseToken(98, out);
            }
            case 345: {
                String name = (String) ((ParseToken) stack.get(top - 3)).value;
                Number lengths = (Number) ((ParseToken) stack.get(top - 1)).value;
                ObjectList out = new ObjectList(10);
                out.add(new Object[]{name, lengths});
                return new ParseToken(98, out);
            }
            case 346: {
                ObjectList out = (ObjectList) ((ParseToken) stack.get(top - 5)).value;
                String name = (String) ((ParseToken) stack.get(top - 3)).value;
                Number lengths = (Number) ((ParseToken) stack.get(top - 1)).value;
                out.add(new Object[]{name, lengths});
                return new ParseToken(98, out);
            }
            // The drop-index statement gets the table and the list of names.
            case 347: {
                ObjectList exp = (ObjectList) ((ParseToken) stack.get(top - 2)).value;
                RecordSetContext idx = (RecordSetContext) ((ParseToken) stack.get(top - 0)).value;
                DropIndexStatement query = new DropIndexStatement(idx, exp);
                return new ParseToken(22, query);
            }
            // Optional name list.
            case 348:
                return new ParseToken(100, null);
            case 349: {
                ObjectList names = (ObjectList) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(100, names);
            }
            // A qualified name is joined with a dot, as in rule 152.
            case 350: {
                String tableName = (String) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(67, tableName);
            }
            case 351: {
                String tables = (String) ((ParseToken) stack.get(top - 2)).value;
                String tableName = (String) ((ParseToken) stack.get(top - 0)).value;
                String feedback = tables + "." + tableName;
                return new ParseToken(67, feedback);
            }
            // Builds a name list after skipped commas.
            case 352: {
                String tableName = (String) ((ParseToken) stack.get(top - 0)).value;
                ObjectList out = new ObjectList(10);
                out.add(tableName);
                return new ParseToken(75, out);
            }
            case 353: {
                ObjectList out = (ObjectList) ((ParseToken) stack.get(top - 2)).value;
                String tableName = (String) ((ParseToken) stack.get(top - 0)).value;
                out.add(tableName);
                return new ParseToken(75, out);
            }
            // Optional string name: null when absent.
            case 354:
                return new ParseToken(105, null);
            case 355: {
                String txnName = (String) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(105, txnName);
            }
            // Optional flag: null or TRUE.
            case 356:
                return new ParseToken(102, null);
            case 357: {
                Boolean txnName = Boolean.TRUE;
                return new ParseToken(102, txnName);
            }
            // Creates an index. cols1 holds the index names, plain or {name, length}; cols2 holds
            // IndexColumn specs. Counts must match, except that one name over several plain-column
            // specs is merged into one compound spec.
            case 358: {
                Object indexOption = ((ParseToken) stack.get(top - 9)).value;
                Boolean clustered = (Boolean) ((ParseToken) stack.get(top - 7)).value;
                ObjectList cols1 = (ObjectList) ((ParseToken) stack.get(top - 6)).value;
                String indexName = (String) ((ParseToken) stack.get(top - 5)).value;
                RecordSetContext indexName2 = (RecordSetContext) ((ParseToken) stack.get(top - 3)).value;
                ObjectList cols2 = (ObjectList) ((ParseToken) stack.get(top - 1)).value;
                if (cols1.size() != cols2.size()) {
                    // More names than specs is always an error; the message gives the shortfall,
                    // e.g. 3 names and 2 specs gives "missed 1 index expression".
                    if (cols1.size() > cols2.size()) {
                        throw SQLState.SQLException("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "
                                + (cols1.size() - cols2.size()) + " index expression.", 270336);
                    }
                    // More specs than names; allowed only if the merge below succeeds.
                    if (cols1.size() < cols2.size()) {
                        boolean conv = true;
                        // One tag over plain columns of the same index type becomes a single compound index.
                        if (cols1.size() == 1) {
                            IndexColumn tag = new IndexColumn();
                            ColumnExpression[] columns = new ColumnExpression[cols2.size()];
                            boolean[] isDsc = new boolean[columns.length];
                            int i = 0;
                            for (; i < columns.length; i++) {
                                IndexColumn cl = (IndexColumn) cols2.elementAt(i);
                                // The merge stops at the first spec that has a condition or whose
                                // expression is not a plain column.
                                if (cl.forCondition != null || !(cl.expression instanceof ColumnExpression)) {
                                    break;
                                }
                                // The first spec's settings become the compound spec's settings;
                                // each later spec must share its index type.
                                if (i == 0) {
                                    cl = (IndexColumn) cols2.elementAt(i);
                                    tag.copyFrom(cl);
                                } else if (tag.indexType != cl.indexType) {
                                    break;
                                }
                                columns[i] = (ColumnExpression) cl.expression;
                                isDsc[i] = cl.descending[0];
                            }
                            // Reaching the end means every spec qualified. For example, one name
                            // over columns a, b and c, all type 1, becomes one spec with
                            // expression {a, b, c}, their descending flags, and the names joined
                            // by joinNames; cols2 then holds one element, matching cols1.
                            if (i == cols2.size()) {
                                cols2.clear();
                                cols2.add(tag);
                                tag.expression = columns;
                                tag.descending = isDsc;
                                tag.expressionText = ExpressionFactory.joinNames(columns);
                                conv = false;
                            }
                        }
                        // Any break above leaves conv true and raises the error, e.g. 2 names and
                        // 3 specs gives "missed 1 indexName".
                        if (conv) {
                            throw SQLState.SQLException("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "
                                    + (cols2.size() - cols1.size()) + " indexName.", 270336);
                        }
                    }
                }
                // The counts now match, so each spec gets the name at the same position.
                IndexColumn[] columns = new IndexColumn[cols2.size()];
                cols2.copyInto(columns);
                for (int i = 0; i < columns.length; i++) {
                    Object o = cols1.elementAt(i);
                    // A {name, length} pair sets the key length; a plain name leaves it 0.
                    if (o instanceof Object[]) {
                        columns[i].setTagName(((Object[]) o)[0]);
                        columns[i].keyLength = ((Number) ((Object[]) o)[1]).intValue();
                    } else {
                        columns[i].setTagName(o);
                        columns[i].keyLength = 0;
                    }
                }
                CreateIndexStatement out2 = new CreateIndexStatement(indexName2, indexName, clustered, indexOption,
                        columns);
                return new ParseToken(20, out2);
            }
            // Builds a spec list, appending after skipped commas.
            case 359: {
                IndexColumn index = (IndexColumn) ((ParseToken) stack.get(top - 0)).value;
                ObjectList columns = new ObjectList(10);
                columns.add(index);
                return new ParseToken(101, columns);
            }
            case 360: {
                ObjectList columns = (ObjectList) ((ParseToken) stack.get(top - 2)).value;
                IndexColumn index = (IndexColumn) ((ParseToken) stack.get(top - 0)).value;
                columns.add(index);
                return new ParseToken(101, columns);
            }
            // Stores the expression and its text on the spec from rule 362.
            case 361: {
                Object column = ((ParseToken) stack.get(top - 1)).value;
                IndexColumn i = (IndexColumn) ((ParseToken) stack.get(top - 0)).value;
                i.expressionText = column.toString();
                i.expression = column;
                return new ParseToken(103, i);
            }
            // Starts a spec: index type 1, or 2 when the first flag is present, or 3 when the
            // second is present. Since 3 is set last it wins if both are given.
            case 362: {
                Boolean clustered = (Boolean) ((ParseToken) stack.get(top - 3)).value;
                Boolean unique = (Boolean) ((ParseToken) stack.get(top - 2)).value;
                Boolean bSortTag = (Boolean) ((ParseToken) stack.get(top - 1)).value;
                Object condition = ((ParseToken) stack.get(top - 0)).value;
                IndexColumn out = new IndexColumn();
                out.indexType = 1;
                if (clustered != null) {
                    out.indexType = 2;
                }
                if (unique != null) {
                    out.indexType = 3;
                }
                // One descending flag per spec; rule 358 merges them into arrays.
                out.descending = new boolean[]{bSortTag != null};
                // The condition keeps both its text and its object form.
                if (condition != null) {
                    out.forConditionText = condition.toString();
                    out.forCondition = condition;
                }
                return new ParseToken(104, out);
            }
            // Rules 363 to 380 are optional clauses: null when absent, else a flag, string, value
            // or {value}; rules 363 and 364 both give null.
            case 363:
                return new ParseToken(106, null);
            case 364:
                return new ParseToken(106, null);
            case 365: {
                Boolean nulls = Boolean.TRUE;
                return new ParseToken(106, nulls);
            }
            case 366:
                return new ParseToken(107, null);
            case 367: {
                Boolean sort = Boolean.TRUE;
                return new ParseToken(107, sort);
            }
            case 368:
                return new ParseToken(108, null);
            case 369: {
                Boolean sort = Boolean.TRUE;
                return new ParseToken(108, sort);
            }
            case 370:
                return new ParseToken(109, null);
            case 371: {
                Boolean dup = Boolean.TRUE;
                return new ParseToken(109, dup);
            }
            case 372:
                return new ParseToken(110, null);
            case 373: {
                String pri = (String) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(110, pri);
            }
            case 374:
                return new ParseToken(111, null);
            case 375: {
                Object size = ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(111, size);
            }
            case 376:
                return new ParseToken(113, null);
            case 377: {
                Object collate = ((ParseToken) stack.get(top - 0)).value;
                Object[] col = {collate};
                return new ParseToken(113, col);
            }
            case 378:
                return new ParseToken(112, null);
            case 379: {
                Boolean disallow = Boolean.TRUE;
                return new ParseToken(112, disallow);
            }
            case 380: {
                Boolean disallow = Boolean.FALSE;
                return new ParseToken(112, disallow);
            }
            // Rules 381 to 386 build named-object statements from the flag and the name; rule 383
            // adds an optional parameter marker.
            case 381: {
                Boolean cluster = (Boolean) ((ParseToken) stack.get(top - 1)).value;
                String indexName = (String) ((ParseToken) stack.get(top - 0)).value;
                NamedOption out = new NamedOption(indexName, cluster);
                return new ParseToken(23, out);
            }
            case 382: {
                Boolean clustered = (Boolean) ((ParseToken) stack.get(top - 1)).value;
                String indexName = (String) ((ParseToken) stack.get(top - 0)).value;
                CreateDatabaseStatement exec = new CreateDatabaseStatement(indexName, clustered, null);
                return new ParseToken(24, exec);
            }
            case 383: {
                Boolean clustered = (Boolean) ((ParseToken) stack.get(top - 2)).value;
                String indexName = (String) ((ParseToken) stack.get(top - 1)).value;
                ParameterMarker req = (ParameterMarker) ((ParseToken) stack.get(top - 0)).value;
                CreateDatabaseStatement exec = new CreateDatabaseStatement(indexName, clustered, req);
                return new ParseToken(24, exec);
            }
            case 384: {
                Boolean clustered = (Boolean) ((ParseToken) stack.get(top - 1)).value;
                String indexName = (String) ((ParseToken) stack.get(top - 0)).value;
                DropDatabaseStatement exec = new DropDatabaseStatement(indexName, clustered);
                return new ParseToken(25, exec);
            }
            case 385: {
                Boolean clustered = (Boolean) ((ParseToken) stack.get(top - 1)).value;
                String indexName = (String) ((ParseToken) stack.get(top - 0)).value;
                UseDatabaseStatement exec = new UseDatabaseStatement(indexName, clustered);
                return new ParseToken(26, exec);
            }
            case 386: {
                Boolean clustered = (Boolean) ((ParseToken) stack.get(top - 1)).value;
                String indexName = (String) ((ParseToken) stack.get(top - 0)).value;
                TextFlag exec = new TextFlag(indexName, clustered);
                return new ParseToken(27, exec);
            }
            // Rules 387 to 390 build table statements from the table, with an optional flag in the
            // first two.
            case 387: {
                Boolean clustered = (Boolean) ((ParseToken) stack.get(top - 1)).value;
                RecordSetContext indexName2 = (RecordSetContext) ((ParseToken) stack.get(top - 0)).value;
                TruncateTableStatement exec = new TruncateTableStatement(indexName2, clustered);
                return new ParseToken(7, exec);
            }
            case 388: {
                Boolean clustered = (Boolean) ((ParseToken) stack.get(top - 1)).value;
                RecordSetContext indexName2 = (RecordSetContext) ((ParseToken) stack.get(top - 0)).value;
                PackTableStatement exec = new PackTableStatement(indexName2, clustered);
                return new ParseToken(8, exec);
            }
            case 389: {
                RecordSetContext indexName2 = (RecordSetContext) ((ParseToken) stack.get(top - 0)).value;
                ZapTableStatement exec = new ZapTableStatement(indexName2);
                return new ParseToken(9, exec);
            }
            case 390: {
                RecordSetContext indexName2 = (RecordSetContext) ((ParseToken) stack.get(top - 0)).value;
                ReindexTableStatement exec = new ReindexTableStatement(indexName2);
                return new ParseToken(10, exec);
            }
            // Wraps the table and its option table, built by rules 393 and 394.
            case 391: {
                RecordSetContext indexName2 = (RecordSetContext) ((ParseToken) stack.get(top - 1)).value;
                IntHashtable ht = (IntHashtable) ((ParseToken) stack.get(top - 0)).value;
                ExpressionHolder exec = new ExpressionHolder(indexName2, ht);
                return new ParseToken(6, exec);
            }
            // The short form builds the same table as rule 400 would, with the new name in a
            // one-element list under key 83.
            case 392: {
                RecordSetContext indexName2 = (RecordSetContext) ((ParseToken) stack.get(top - 2)).value;
                String newName = (String) ((ParseToken) stack.get(top - 0)).value;
                IntHashtable ht = new IntHashtable();
                ObjectList columns = new ObjectList(10);
                columns.add(newName);
                ht.put(83, columns);
                ExpressionHolder exec = new ExpressionHolder(indexName2, ht);
                return new ParseToken(6, exec);
            }
            // Starts the option table: each key maps to a list of values.
            case 393: {
                ParseToken entry = (ParseToken) ((ParseToken) stack.get(top - 0)).value;
                IntHashtable ht = new IntHashtable();
                ObjectList columns = new ObjectList(10);
                columns.add(entry.value);
                ht.put(entry.symbolId, columns);
                return new ParseToken(78, ht);
            }
            // Repeated keys collect in order, so two entries with key 83 give one list of two
            // values.
            case 394: {
                IntHashtable ht = (IntHashtable) ((ParseToken) stack.get(top - 2)).value;
                ParseToken entry = (ParseToken) ((ParseToken) stack.get(top - 0)).value;
                ObjectList columns = (ObjectList) ht.get(entry.symbolId);
                if (columns == null) {
                    columns = new ObjectList(10);
                    ht.put(entry.symbolId, columns);
                }
                columns.add(entry.value);
                return new ParseToken(78, ht);
            }
            // Rules 395 to 401 tag each option with its table key. Rules 396 and 397 use the same
            // key 125; rule 399 stores a {old, new} string pair.
            case 395: {
                ColumnDefinition column = (ColumnDefinition) ((ParseToken) stack.get(top - 0)).value;
                ParseToken entry = new ParseToken(121, column);
                return new ParseToken(79, entry);
            }
            case 396: {
                ColumnDefinition column = (ColumnDefinition) ((ParseToken) stack.get(top - 0)).value;
                ParseToken entry = new ParseToken(125, column);
                return new ParseToken(79, entry);
            }
            case 397: {
                ColumnDefinition column = (ColumnDefinition) ((ParseToken) stack.get(top - 0)).value;
                ParseToken entry = new ParseToken(125, column);
                return new ParseToken(79, entry);
            }
            case 398: {
                String indexName = (String) ((ParseToken) stack.get(top - 0)).value;
                ParseToken entry = new ParseToken(78, indexName);
                return new ParseToken(79, entry);
            }
            case 399: {
                String oldName = (String) ((ParseToken) stack.get(top - 2)).value;
                String value = (String) ((ParseToken) stack.get(top - 0)).value;
                ParseToken entry = new ParseToken(123, new String[]{oldName, value});
                return new ParseToken(79, entry);
            }
            case 400: {
                String dbname = (String) ((ParseToken) stack.get(top - 0)).value;
                ParseToken entry = new ParseToken(83, dbname);
                return new ParseToken(79, entry);
            }
            case 401: {
                TableConstraint cl = (TableConstraint) ((ParseToken) stack.get(top - 0)).value;
                ParseToken entry = new ParseToken(195, cl);
                return new ParseToken(79, entry);
            }
            // Rules 402 to 405: null when absent, else a constant flag.
            case 402:
                return new ParseToken(82, null);
            case 403: {
                Boolean attachSafe = Boolean.TRUE;
                return new ParseToken(82, attachSafe);
            }
            case 404:
                return new ParseToken(83, null);
            case 405: {
                Boolean check = Boolean.FALSE;
                return new ParseToken(83, check);
            }
            // Entering a subquery raises the nesting level. It must pair with exactly one rule
            // 407, which lowers it; an unbalanced level would make later subqueries file into the
            // wrong list.
            case 406: {
                Object as = null;
                token = (ParseToken) stack.get(top - 0);
                // Entering a subquery.
                parseState.nestingLevel++;
                return new ParseToken(138, as);
            }
            // Closes a subquery: wraps the query in a QueryCall and a new SubqueryExpression, then
            // files them in the parent level.
            case 407: {
                if (((ParseToken) stack.get(top - 2)).value != null) {
                    SubqueryExpression previous = (SubqueryExpression) ((ParseToken) stack.get(top - 2)).value;
                }
                token = (ParseToken) stack.get(top - 3);
                SelectQuery query = (SelectQuery) ((ParseToken) stack.get(top - 1)).value;
                QueryCall exec = new QueryCall(query);
                SubqueryExpression cl = new SubqueryExpression();
                // Hand the subqueries nested inside this one to it, then register it one level up.
                if (parseState.subqueryCallLevels.size() > parseState.nestingLevel) {
                    // Lists at the inner level hold subqueries nested inside this one; both are
                    // removed so the level is clear for any later sibling.
                    exec.subqueryCalls = query.subqueryCalls = QueryCall.fromLevel(
                            (ObjectList) parseState.subqueryCallLevels.removeAt(parseState.nestingLevel));
                    cl.subqueryNodes = query.subqueryNodes = SubqueryExpression.fromLevel(
                            (ObjectList) parseState.subqueryNodeLevels.removeAt(parseState.nestingLevel));
                }
                // Pads both lists so the parent's index exists. For a first subquery at level 0
                // the inner level is 1 and the lists are empty, so one empty pair is added.
                while (parseState.subqueryCallLevels.size() < parseState.nestingLevel) {
                    parseState.subqueryCallLevels.add(new ObjectList(5));
                    parseState.subqueryNodeLevels.add(new ObjectList(5));
                }
                // Back at the parent level, the pair is appended. Its position is the index rule
                // 175 computes.
                parseState.nestingLevel--;
                ((ObjectList) parseState.subqueryCallLevels.elementAt(parseState.nestingLevel)).add(exec);
                ((ObjectList) parseState.subqueryNodeLevels.elementAt(parseState.nestingLevel)).add(cl);
                return new ParseToken(42, cl);
            }
            // Rules 408 to 410 build key-style constraints with codes 140 and 115 from an optional
            // name and a column list.
            case 408: {
                String feedback = (String) ((ParseToken) stack.get(top - 4)).value;
                ObjectList cluster = (ObjectList) ((ParseToken) stack.get(top - 1)).value;
                TableConstraint exec = new TableConstraint(140, feedback, cluster);
                return new ParseToken(136, exec);
            }
            case 409: {
                ObjectList cluster = (ObjectList) ((ParseToken) stack.get(top - 1)).value;
                TableConstraint exec = new TableConstraint(140, null, cluster);
                return new ParseToken(136, exec);
            }
            case 410: {
                String feedback = (String) ((ParseToken) stack.get(top - 4)).value;
                ObjectList cluster = (ObjectList) ((ParseToken) stack.get(top - 1)).value;
                TableConstraint exec = new TableConstraint(115, feedback, cluster);
                return new ParseToken(136, exec);
            }
            // Constraint code 137 holds an expression; the string at top - 2 is read but not
            // stored.
            case 411: {
                String dbname = (String) ((ParseToken) stack.get(top - 5)).value;
                String scopeName = (String) ((ParseToken) stack.get(top - 2)).value;
                Object en = ((ParseToken) stack.get(top - 1)).value;
                TableConstraint cl = new TableConstraint(137, dbname, null);
                cl.checkExpression = en;
                return new ParseToken(136, cl);
            }
            // Reference constraint, code 196, with the referenced table and columns and the action
            // taken from the last token's code.
            case 412: {
                String dbname = (String) ((ParseToken) stack.get(top - 10)).value;
                ObjectList cluster = (ObjectList) ((ParseToken) stack.get(top - 7)).value;
                String loadName = (String) ((ParseToken) stack.get(top - 4)).value;
                ObjectList column = (ObjectList) ((ParseToken) stack.get(top - 2)).value;
                ParseToken action = (ParseToken) stack.get(top - 0);
                TableConstraint cl = new TableConstraint(196, dbname, cluster);
                cl.referencedTable = loadName;
                cl.referencedColumns = column;
                cl.referentialAction = action.code;
                return new ParseToken(136, cl);
            }
            // Form with no action token; the column counts of both sides must match, else an error
            // with code 270337.
            case 413: {
                String dbname = (String) ((ParseToken) stack.get(top - 9)).value;
                ObjectList cluster = (ObjectList) ((ParseToken) stack.get(top - 6)).value;
                String loadName = (String) ((ParseToken) stack.get(top - 3)).value;
                ObjectList column = (ObjectList) ((ParseToken) stack.get(top - 1)).value;
                TableConstraint cl = new TableConstraint(196, dbname, cluster);
                cl.referencedTable = loadName;
                cl.referencedColumns = column;
                if (cl.columns.size() != cl.referencedColumns.size()) {
                    throw SQLState.SQLException("Insert Grammar Error: primary key column-name list must correspond to foreign key column-name list",
                            270337);
                }
                return new ParseToken(136, cl);
            }
            // Builds a DropViewStatement from the flag and the table.
            case 414: {
                Boolean clustered = (Boolean) ((ParseToken) stack.get(top - 1)).value;
                RecordSetContext indexName2 = (RecordSetContext) ((ParseToken) stack.get(top - 0)).value;
                DropViewStatement exec = new DropViewStatement(indexName2, clustered);
                return new ParseToken(41, exec);
            }
            // Builds a ParamDescriptor from a token, the table, an optional column list and a
            // query.
            case 415: {
                ParseToken obj = (ParseToken) ((ParseToken) stack.get(top - 3)).value;
                RecordSetContext indexName2 = (RecordSetContext) ((ParseToken) stack.get(top - 1)).value;
                SelectQuery query2 = (SelectQuery) ((ParseToken) stack.get(top - 0)).value;
                ParamDescriptor unifExec = new ParamDescriptor(obj, indexName2, null, query2);
                return new ParseToken(40, unifExec);
            }
            case 416: {
                ParseToken obj = (ParseToken) ((ParseToken) stack.get(top - 6)).value;
                RecordSetContext indexName2 = (RecordSetContext) ((ParseToken) stack.get(top - 4)).value;
                ObjectList columns = (ObjectList) ((ParseToken) stack.get(top - 2)).value;
                SelectQuery query2 = (SelectQuery) ((ParseToken) stack.get(top - 0)).value;
                ParamDescriptor unifExec = new ParamDescriptor(obj, indexName2, columns, query2);
                return new ParseToken(40, unifExec);
            }
            // Rules 417 and 418 pass the token as is; rules 419 and 420 set its code to 1, which
            // rules 236 to 239 turn into TRUE.
            case 417: {
                ParseToken oid = (ParseToken) stack.get(top - 0);
                return new ParseToken(137, oid);
            }
            case 418: {
                ParseToken oid = (ParseToken) stack.get(top - 0);
                return new ParseToken(137, oid);
            }
            case 419: {
                ParseToken oid = (ParseToken) stack.get(top - 1);
                oid.code = 1;
                return new ParseToken(137, oid);
            }
            case 420: {
                ParseToken oid = (ParseToken) stack.get(top - 1);
                oid.code = 1;
                return new ParseToken(137, oid);
            }
            // Rules 421 to 455 build expressions exactly as rules 265 to 299 do, but under
            // nonterminal 90; changes to one set must be copied to the other.
            case 421: {
                Number res = (Number) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(90, res);
            }
            case 422: {
                String res = (String) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(90, res);
            }
            case 423: {
                String res = (String) ((ParseToken) stack.get(top - 0)).value;
                ColumnExpression expr2 = new ColumnExpression(res);
                return new ParseToken(90, expr2);
            }
            case 424: {
                Object res = ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(90, res);
            }
            case 425:
                return new ParseToken(90, null);
            case 426: {
                Object res = ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(90, res);
            }
            case 427: {
                ParameterMarker res = (ParameterMarker) ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(90, res);
            }
            case 428: {
                ObjectList res = (ObjectList) ((ParseToken) stack.get(top - 1)).value;
                Object expr2 = res.size() == 1 ? res.elementAt(0) : res.toArray();
                return new ParseToken(90, expr2);
            }
            case 429: {
                ObjectList res = (ObjectList) ((ParseToken) stack.get(top - 0)).value;
                FunctionExpression expr2 = new FunctionExpression(-2, res.toArray());
                return new ParseToken(90, expr2);
            }
            case 430: {
                Object res = evalBinary(22, ((ParseToken) stack.get(top - 2)).value,
                        ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(90, res);
            }
            case 431: {
                Object res = evalBinary(26, ((ParseToken) stack.get(top - 2)).value,
                        ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(90, res);
            }
            case 432: {
                Object res = evalBinary(27, ((ParseToken) stack.get(top - 2)).value,
                        ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(90, res);
            }
            case 433: {
                Object res = evalBinary(23, ((ParseToken) stack.get(top - 2)).value,
                        ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(90, res);
            }
            case 434: {
                Object res = evalBinary(20, ((ParseToken) stack.get(top - 2)).value,
                        ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(90, res);
            }
            case 435: {
                Object res = evalBinary(24, ((ParseToken) stack.get(top - 2)).value,
                        ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(90, res);
            }
            case 436: {
                Object res = evalBinary(25, ((ParseToken) stack.get(top - 2)).value,
                        ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(90, res);
            }
            case 437: {
                Object res = evalBinary(37, ((ParseToken) stack.get(top - 2)).value,
                        ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(90, res);
            }
            case 438: {
                Object left = ((ParseToken) stack.get(top - 2)).value;
                ParseToken x = (ParseToken) stack.get(top - 1);
                Object y = ((ParseToken) stack.get(top - 0)).value;
                Object res = evalBinary(x.code, left, y);
                return new ParseToken(90, res);
            }
            case 439: {
                Object left = ((ParseToken) stack.get(top - 2)).value;
                ParseToken x = (ParseToken) stack.get(top - 1);
                Object y = ((ParseToken) stack.get(top - 0)).value;
                Object res = evalBinary(x.code, left, y);
                return new ParseToken(90, res);
            }
            case 440: {
                Object res = evalBinary(63, ((ParseToken) stack.get(top - 2)).value,
                        ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(90, res);
            }
            case 441: {
                Object res = evalBinary(64, ((ParseToken) stack.get(top - 2)).value,
                        ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(90, res);
            }
            case 442: {
                Object res = ExpressionFactory.unary(65, ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(90, res);
            }
            case 443: {
                Object res = ExpressionFactory.unary(72, ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(90, res);
            }
            case 444: {
                Object res = ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(90, res);
            }
            case 445: {
                Object res = ExpressionFactory.unary(29, ((ParseToken) stack.get(top - 0)).value);
                return new ParseToken(90, res);
            }
            case 446: {
                Object operand = ((ParseToken) stack.get(top - 2)).value;
                Object res = ExpressionFactory.unary(
                        (Boolean) ((ParseToken) stack.get(top - 1)).value == null ? 152 : 153, operand);
                return new ParseToken(90, res);
            }
            case 447: {
                Object operand = ((ParseToken) stack.get(top - 2)).value;
                Boolean neg = (Boolean) ((ParseToken) stack.get(top - 1)).value;
                Object inValues = ((ParseToken) stack.get(top - 0)).value;
                Object res = unwrapSingle(operand);
                if (res instanceof Object[]) {
                    throw SQLState.SQLException("Syntax Error on IN expression.", 270336);
                }
                Predicate inRes = Predicate.in(res, neg, unwrapSingle(inValues));
                return new ParseToken(90, inRes);
            }
            case 448: {
                Object operand = ((ParseToken) stack.get(top - 3)).value;
                Boolean neg = (Boolean) ((ParseToken) stack.get(top - 2)).value;
                if (unwrapSingle(operand) instanceof Object[]) {
                    throw SQLState.SQLException("Syntax Error on IN expression.", 270336);
                }
                Boolean data = neg == null ? Boolean.FALSE : Boolean.TRUE;
                return new ParseToken(90, data);
            }
            case 449: {
                Object operand = ((ParseToken) stack.get(top - 2)).value;
                Boolean neg = (Boolean) ((ParseToken) stack.get(top - 1)).value;
                Predicate res = Predicate.like(operand, ((ParseToken) stack.get(top - 0)).value,
                        new Character('\\'), neg);
                return new ParseToken(90, res);
            }
            case 450: {
                Object operand = ((ParseToken) stack.get(top - 3)).value;
                Boolean neg = (Boolean) ((ParseToken) stack.get(top - 2)).value;
                Object pattern = ((ParseToken) stack.get(top - 1)).value;
                Object escape = ((ParseToken) stack.get(top - 0)).value;
                if (escape instanceof Character) {
                    Predicate res = Predicate.like(operand, pattern, (Character) escape, neg);
                    return new ParseToken(90, res);
                }
                throw SQLState.SQLException("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE clause",
                        270336);
            }
            case 451: {
                Object operand = ((ParseToken) stack.get(top - 2)).value;
                Boolean neg = (Boolean) ((ParseToken) stack.get(top - 1)).value;
                Predicate res = Predicate.ilike(operand, ((ParseToken) stack.get(top - 0)).value,
                        new Character('\\'), neg);
                return new ParseToken(90, res);
            }
            case 452: {
                Object operand = ((ParseToken) stack.get(top - 3)).value;
                Boolean neg = (Boolean) ((ParseToken) stack.get(top - 2)).value;
                Object pattern = ((ParseToken) stack.get(top - 1)).value;
                Object escape = ((ParseToken) stack.get(top - 0)).value;
                if (escape instanceof Character) {
                    Predicate res = Predicate.ilike(operand, pattern, (Character) escape, neg);
                    return new ParseToken(90, res);
                }
                throw SQLState.SQLException("Syntax Error: {escape 'escape-character'} should be used in SQL ILIKE clause",
                        270336);
            }
            case 453: {
                Object res = ((ParseToken) stack.get(top - 0)).value;
                return new ParseToken(90, res);
            }
            case 454: {
                Boolean neg = (Boolean) ((ParseToken) stack.get(top - 7)).value;
                Object res = Predicate.between(((ParseToken) stack.get(top - 5)).value, neg,
                        ((ParseToken) stack.get(top - 3)).value, ((ParseToken) stack.get(top - 1)).value,
                        Boolean.TRUE);
                return new ParseToken(90, res);
            }
            case 455: {
                Object res = Predicate.between(((ParseToken) stack.get(top - 4)).value,
                        (Boolean) ((ParseToken) stack.get(top - 3)).value, ((ParseToken) stack.get(top - 2)).value,
                        ((ParseToken) stack.get(top - 0)).value, null);
                return new ParseToken(90, res);
            }
            // Builds a list under nonterminal 115, as rules 323 and 324 do.
            case 456: {
                Object columnExp = ((ParseToken) stack.get(top - 0)).value;
                ObjectList out = new ObjectList(10);
                out.add(columnExp);
                return new ParseToken(115, out);
            }
            case 457: {
                ObjectList out = (ObjectList) ((ParseToken) stack.get(top - 2)).value;
                Object columnExp = ((ParseToken) stack.get(top - 0)).value;
                out.add(columnExp);
                return new ParseToken(115, out);
            }
            // Mirrors rule 327 under nonterminal 92.
            case 458: {
                Object i = FunctionExpression.keywordCall((String) ((ParseToken) stack.get(top - 2)).value,
                        ((ParseToken) stack.get(top - 1)).value);
                return new ParseToken(92, i);
            }
            // Rules 459 to 475 mirror the function rules 304 to 320 under nonterminal 96, with the
            // same checks and errors.
            case 459: {
                Object sync = ExpressionFactory.function((String) ((ParseToken) stack.get(top - 2)).value);
                return new ParseToken(96, sync);
            }
            case 460: {
                Object sync = ExpressionFactory.functionWithArgs((String) ((ParseToken) stack.get(top - 3)).value,
                        ((ObjectList) ((ParseToken) stack.get(top - 1)).value).toArray());
                return new ParseToken(96, sync);
            }
            case 461: {
                String exec = (String) ((ParseToken) stack.get(top - 3)).value;
                if (exec.equalsIgnoreCase("COUNT")) {
                    Object sync = ExpressionFactory.functionWithArgs(exec, new Object[1]);
                    return new ParseToken(96, sync);
                }
                throw SQLState.SQLException("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.",
                        270336);
            }
            case 462: {
                Object sync = ExpressionFactory.function(
                        (String) ((ParseToken) ((ParseToken) stack.get(top - 2)).value).value);
                return new ParseToken(96, sync);
            }
            case 463: {
                ParseToken nameToken = (ParseToken) ((ParseToken) stack.get(top - 3)).value;
                ObjectList exp = (ObjectList) ((ParseToken) stack.get(top - 1)).value;
                Object sync = ExpressionFactory.functionWithArgs((String) nameToken.value, exp.toArray());
                return new ParseToken(96, sync);
            }
            case 464: {
                FunctionExpression sync = FunctionExpression.callWithKeyword(
                        (String) ((ParseToken) stack.get(top - 6)).value, ((ParseToken) stack.get(top - 4)).value,
                        ((ParseToken) stack.get(top - 2)).value, (String) ((ParseToken) stack.get(top - 1)).value);
                return new ParseToken(96, sync);
            }
            case 465: {
                FunctionExpression sync = FunctionExpression.callWithExtra(
                        (String) ((ParseToken) stack.get(top - 7)).value, ((ParseToken) stack.get(top - 5)).value,
                        ((ParseToken) stack.get(top - 3)).value, ((ParseToken) stack.get(top - 1)).value);
                return new ParseToken(96, sync);
            }
            case 466: {
                FunctionExpression sync = FunctionExpression.call((String) ((ParseToken) stack.get(top - 5)).value,
                        ((ParseToken) stack.get(top - 3)).value, ((ParseToken) stack.get(top - 1)).value);
                return new ParseToken(96, sync);
            }
            case 467: {
                FunctionExpression sync = FunctionExpression.cast(((ParseToken) stack.get(top - 3)).value,
                        (String) ((ParseToken) stack.get(top - 1)).value, 0, 0);
                return new ParseToken(96, sync);
            }
            case 468: {
                FunctionExpression sync = FunctionExpression.cast(((ParseToken) stack.get(top - 6)).value,
                        (String) ((ParseToken) stack.get(top - 4)).value,
                        ((Number) ((ParseToken) stack.get(top - 2)).value).intValue(), 0);
                return new ParseToken(96, sync);
            }
            case 469: {
                Object exp = ((ParseToken) stack.get(top - 8)).value;
                String typeName = (String) ((ParseToken) stack.get(top - 6)).value;
                Number lennest = (Number) ((ParseToken) stack.get(top - 4)).value;
                Number data = (Number) ((ParseToken) stack.get(top - 2)).value;
                FunctionExpression sync = FunctionExpression.cast(exp, typeName, lennest.intValue(),
                        data.intValue());
                return new ParseToken(96, sync);
            }
            case 470: {
                FunctionExpression sync = FunctionExpression.trim(((ParseToken) stack.get(top - 1)).value, " ",
                        "BOTH");
                return new ParseToken(96, sync);
            }
            case 471: {
                String exp2 = (String) ((ParseToken) stack.get(top - 3)).value;
                FunctionExpression sync = FunctionExpression.trim(((ParseToken) stack.get(top - 1)).value, exp2,
                        "BOTH");
                return new ParseToken(96, sync);
            }
            case 472: {
                String exp2 = (String) ((ParseToken) stack.get(top - 3)).value;
                FunctionExpression sync = FunctionExpression.trim(((ParseToken) stack.get(top - 1)).value, " ",
                        exp2);
                return new ParseToken(96, sync);
            }
            case 473: {
                String exec = (String) ((ParseToken) stack.get(top - 4)).value;
                String exp2 = (String) ((ParseToken) stack.get(top - 3)).value;
                FunctionExpression sync = FunctionExpression.trim(((ParseToken) stack.get(top - 1)).value, exp2,
                        exec);
                return new ParseToken(96, sync);
            }
            case 474: {
                Boolean distinct = (Boolean) ((ParseToken) stack.get(top - 4)).value;
                ObjectList columns = (ObjectList) ((ParseToken) stack.get(top - 3)).value;
                ObjectList orderByClause = (ObjectList) ((ParseToken) stack.get(top - 2)).value;
                String separator = (String) ((ParseToken) stack.get(top - 1)).value;
                AggregateFunction param = AggregateFunction.create("GROUP_CONCAT", distinct != null,
                        new Object[]{new Object[]{columns.toArray(),
                                orderByClause == null ? null : orderByClause.toArray(), separator}});
                return new ParseToken(96, param);
            }
            case 475: {
                String expName = (String) ((ParseToken) stack.get(top - 4)).value;
                Object expValue = ((ParseToken) stack.get(top - 1)).value;
                AggregateFunction param = AggregateFunction.create(expName,
                        expName.equalsIgnoreCase("COUNT") || expName.equalsIgnoreCase("SUM")
                                || expName.equalsIgnoreCase("AVG"),
                        new Object[]{expValue});
                if (param == null) {
                    throw SQLState.SQLException("Syntax Error: DISTINCT is only for aggregate function.", 270336);
                }
                return new ParseToken(96, param);
            }
            // Reached only when the parser passes a rule number with no case, i.e. when the parse
            // table and this switch disagree.
            default:
                throw new Exception("Invalid action number found in internal parse table");
        }
    }
}
