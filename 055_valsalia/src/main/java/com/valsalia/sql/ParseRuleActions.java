/*
 * Runs the semantic action for each grammar reduction and turns the parsed symbols into statement,
 * table, expression and option objects. The LR parser calls reduce with an action id, its symbol
 * stack and the index of the rightmost right-hand-side symbol. Each case reads values at fixed
 * offsets below that index, builds or changes a value, and returns it in a new Symbol tagged with
 * the left-hand nonterminal code. Most lists are built the same way: one rule creates a list with
 * the first item and a repeat rule appends to that same list. Subqueries are tracked across
 * reductions through parser.position and the per-depth pendingBuffer and nullBuffer lists: case
 * 351 opens a level, case 352 closes it and files the subquery, and statement-level cases 3, 37
 * and 45 drain what was filed.
 */
package com.valsalia.sql;

import java_cup.runtime.Symbol;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Semantic actions of the SQL grammar, run by the LR parser on each reduction.
 */
class ParseRuleActions
{
    /**
     * Shared parse state that several cases read or change: session.term for new batches, url for
     * expression folding, and position with pendingBuffer and nullBuffer for subquery nesting.
     * Every case that touches it dereferences it directly, so it has to be assigned before reduce
     * is first called or those cases throw NullPointerException.
     */
    QueryExecutor parser;
    
    /**
     * Attaches alias s to a select-list value and always returns a ColumnRef with that alias. An
     * existing ColumnRef is reused only while its alias is still null. A ColumnRef that already
     * has an alias goes to the last branch and is wrapped in a new ColumnRef named by its
     * toString(), so the first alias is kept inside. A null value becomes a ColumnRef named "null"
     * whose expression is the string "null" and whose value is null.
     */
    private static final com.valsalia.cache.ColumnRef wrapNamedValue(final Object o, final String s) {
        com.valsalia.cache.ColumnRef ref;
        if (o instanceof com.valsalia.cache.ColumnRef && ((com.valsalia.cache.ColumnRef)o).getAlias() == null) {
            ref=(com.valsalia.cache.ColumnRef)o;
        }else if (o == null) {
            ref=new com.valsalia.cache.ColumnRef("null");
            ref.setExpression("null");
            ref.setValue(null);
        } else {
            ref=new com.valsalia.cache.ColumnRef(o.toString());
            ref.setExpression(o);
        }
        ref.setAlias(s);
        return ref;
    }
    
    /**
     * Simplifies o with the connection url, then asks sqlTypeOf for the type code of the
     * simplified result. Only the codes -7 and -80298029 are accepted. Any other code throws a
     * syntax error that quotes the unsimplified o. The simplified object is returned, so callers
     * store the folded form and not the raw parse tree. Cases 170, 203 and 209 send their
     * conditions through here.
     */
    private static final Object checkBooleanExpression(final Object o, final String s) throws SQLException {
        final Object simplifyExpression = com.valsalia.cache.ExprOperators.simplifyExpression(o, s);
        final int sqlTypeOf = com.valsalia.cache.ExprOperators.sqlTypeOf(simplifyExpression);
        if (sqlTypeOf != -7 && sqlTypeOf != -80298029) {
            throw SQLState.SQLException(new StringBuffer().append("Syntax Error: Can't confirm whether ").append(o).append(" is a boolean expression.").toString(), 270336);
        }
        return simplifyExpression;
    }
    
    /**
     * Sets the alias through setColumn when the table source is an AbstractTable2 or a TableInfo.
     * Any other kind of source is left unchanged, and the alias is dropped without an error. Cases
     * 161 and 162 return the same object they passed in, so the alias is applied in place.
     */
    private static final void applyAlias(final Object o, final String s) throws SQLException {
        if (o instanceof AbstractTable2) {
            ((AbstractTable2)o).setColumn(s);
        }
        else if (o instanceof com.valsalia.sql.common.TableInfo) {
            ((com.valsalia.sql.common.TableInfo)o).setColumn(s);
        }
    }
    
    /**
     * Unwraps one-element arrays on both sides before folding the operator, so a one-item
     * parenthesised list such as {5} works as the scalar 5. Operator code n is passed through
     * unchanged. The fourth argument is the constant 0 and the connection url comes from parser.
     */
    private Object computeBinary(final int n, final Object o, final Object o2) throws SQLException {
        return com.valsalia.cache.ExprOperators.operate(n, unwrapSingle(o), unwrapSingle(o2), 0, parser.url);
    }
    
    /**
     * Returns the sole element of a length-1 Object[] and otherwise returns the argument
     * unchanged. For example {x} becomes x, while {x, y}, an empty array and any non-array value
     * come back as they are. Case 239 produces these arrays for multi-item lists, which is why
     * binary operators and IN unwrap them.
     */
    private static final Object unwrapSingle(final Object o) {
        Object o2 = o;
        if (o instanceof Object[]) {
            final Object[] array = (Object[])o;
            if (array.length == 1) {
                o2=array[0];
            }
        }
        return o2;
    }
    
    /**
     * actionId selects the production. stack holds Symbols and top is the index of the last
     * right-hand-side symbol, so top - 0 is the rightmost symbol and top - k is k places to its
     * left. Symbols at offsets a case does not read are keyword or punctuation positions it does
     * not need. An actionId with no case reaches the default branch and throws SQLException.
     */
    public final Symbol reduce(final int actionId, final java_cup.runtime.lr_parser lrParser, final java.util.Stack stack, final int top) throws SQLException {
        Symbol marker;
        Symbol typeToken;
        switch (actionId) {
            case 0: {
                // Accepting reduction. done_parsing tells the LR driver to stop. The completed
                // batch is read one position below top, and the symbol at top itself is not used.
                final Slot batch = (Slot)((Symbol)stack.elementAt(top - 1)).value;
                lrParser.done_parsing();
                return new Symbol(0, batch);
            }
            case 1: {
                final Clause statement = (Clause)((Symbol)stack.elementAt(top - 0)).value;
                final Slot batch = new Slot();
                // The start term is captured once, when the batch is created. Case 2 only
                // appends statements.
                batch.index = parser.session.term;
                // pending keeps statements in source order. Case 2 appends later statements to
                // this same Slot object, so the whole batch grows in place and is never copied.
                batch.pending.add(statement);
                return new Symbol(1, batch);
            }
            case 2: {
                // Continues an existing batch. The statement is appended to the Slot created in
                // case 1, and index is not touched again.
                final Slot batch = (Slot)((Symbol)stack.elementAt(top - 1)).value;
                final Clause statement = (Clause)((Symbol)stack.elementAt(top - 0)).value;
                batch.pending.add(statement);
                return new Symbol(1, batch);
            }
            case 3: {
                final Clause statement = (Clause)((Symbol)stack.elementAt(top - 1)).value;
                final String trailer = (String)((Symbol)stack.elementAt(top - 0)).value;
                // Stores the trailing text as the statement name only when it is longer than one
                // character. A null or one-character trailer becomes the empty string. For example
                // a trailer "x" gives "", and "ab" is kept as "ab".
                statement.name = trailer != null && trailer.length() > 1 ? trailer : "";
                // Claims the subqueries filed for the current depth, but only when pendingBuffer
                // has exactly position + 1 entries, which means the list at index position exists
                // and is the last one. removeAt takes that list out of both buffers at the same
                // index so they stay parallel, and the next statement at this depth starts without
                // leftovers.
                if (parser.pendingBuffer.size() == parser.position + 1) {
                    statement.nodes = SubqueryPlan.collect((com.valsalia.global.ObjectArrayList)parser.pendingBuffer.removeAt(parser.position));
                    statement.args = ScalarSubquery.collect((com.valsalia.global.ObjectArrayList)parser.nullBuffer.removeAt(parser.position));
                }
                return new Symbol(2, statement);
            }
            case 4: {
                // Cases 4 to 31 wrap each kind of statement under the common nonterminal 3 without
                // changing it. The cast only checks the type. A value of any other class would
                // throw ClassCastException at this point.
                final BetweenNode statement = (BetweenNode)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 5: {
                final ObjectRequest statement = (ObjectRequest)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 6: {
                final RowSetBase statement = (RowSetBase)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 7: {
                final ConstBinding statement = (ConstBinding)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 8: {
                final TypedStatementBase statement = (TypedStatementBase)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 9: {
                final DataRequest statement = (DataRequest)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 10: {
                final CreateTableNode statement = (CreateTableNode)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 11: {
                final ColumnInfo2 statement = (ColumnInfo2)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 12: {
                final ColumnClause statement = (ColumnClause)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 13: {
                final SessionOption statement = (SessionOption)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 14: {
                final NamedFlagOption statement = (NamedFlagOption)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 15: {
                final AggregateTypeBase statement = (AggregateTypeBase)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 16: {
                final FlagClause statement = (FlagClause)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 17: {
                final SequenceCreateOp statement = (SequenceCreateOp)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 18: {
                final ExpressionNode statement = (ExpressionNode)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 19: {
                final OperandNode statement = (OperandNode)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 20: {
                final ObjectValue statement = (ObjectValue)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 21: {
                final SequenceAlterOp statement = (SequenceAlterOp)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 22: {
                final ColumnOption statement = (ColumnOption)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 23: {
                final ConnectionRef statement = (ConnectionRef)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 24: {
                final UnaryExpression statement = (UnaryExpression)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 25: {
                final IsolationOption statement = (IsolationOption)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 26: {
                final ConstantTypeOption statement = (ConstantTypeOption)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 27: {
                final NamedType statement = (NamedType)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 28: {
                final NamedOperand statement = (NamedOperand)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 29: {
                final TextConstant statement = (TextConstant)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 30: {
                final ConstantTypeBase statement = (ConstantTypeBase)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 31: {
                final IndexKeyOption statement = (IndexKeyOption)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(3, statement);
            }
            case 32: {
                // Has no right-hand-side values to read. It creates an empty ConstantTypeBase
                // directly.
                final ConstantTypeBase statement = new ConstantTypeBase();
                return new Symbol(15, statement);
            }
            case 33: {
                final com.valsalia.sql.common.TableInfo table = (com.valsalia.sql.common.TableInfo)((Symbol)stack.elementAt(top - 1)).value;
                final Object where = ((Symbol)stack.elementAt(top - 0)).value;
                // The filter value is kept untyped and may be null when the optional clause
                // produced nothing. DataRequest gets the table and that filter exactly as parsed.
                final DataRequest statement = new DataRequest(table, where);
                return new Symbol(12, statement);
            }
            case 34: {
                final com.valsalia.sql.common.TableInfo table = (com.valsalia.sql.common.TableInfo)((Symbol)stack.elementAt(top - 3)).value;
                final com.valsalia.global.ObjectArrayList assignments = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 1)).value;
                final Object where = ((Symbol)stack.elementAt(top - 0)).value;
                // Reads the table at top - 3, the assignment list at top - 1 and the optional
                // filter at top. The symbol at top - 2 is not read.
                final TypedStatementBase statement = new TypedStatementBase(table, assignments, where);
                return new Symbol(13, statement);
            }
            case 35: {
                final String column = (String)((Symbol)stack.elementAt(top - 2)).value;
                final Object value = ((Symbol)stack.elementAt(top - 0)).value;
                final com.valsalia.global.ObjectArrayList list = new com.valsalia.global.ObjectArrayList(10);
                // Starts the assignment list. Each entry is a two-element array {column, value}.
                // Case 36 appends to this same list, so two assignments a and b give [{a, va}, {b,
                // vb}] in source order.
                list.add((Object)new Object[]{column, value});
                return new Symbol(51, list);
            }
            case 36: {
                final com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 4)).value;
                final String column = (String)((Symbol)stack.elementAt(top - 2)).value;
                final Object value = ((Symbol)stack.elementAt(top - 0)).value;
                // Reads the existing list four places below top and skips the two separator
                // positions at top - 3 and top - 1. The list is then extended in place.
                list.add((Object)new Object[]{column, value});
                return new Symbol(51, list);
            }
            case 37: {
                final BetweenNode select = (BetweenNode)((Symbol)stack.elementAt(top - 2)).value;
                final com.valsalia.global.ObjectArrayList orderBy = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 1)).value;
                final Boolean forUpdate = (Boolean)((Symbol)stack.elementAt(top - 0)).value;
                // The trailing order list is stored in upperBound, and forUpdate is stored in
                // negated. When forUpdate is null, negated keeps whatever the constructor set.
                // When it is true, the code rejects a node whose type is non-null or whose first
                // list holds more than one entry. For example, two sources in first raise the "FOR
                // UPDATE can only be used for one table" error.
                select.upperBound = orderBy;
                if (forUpdate != null) {
                    select.negated = forUpdate;
                    if (select.negated && (select.type != null || select.first.size() > 1)) {
                        throw SQLState.SQLException("Syntax Error: FOR UPDATE can only be used for one table.", 270336);
                    }
                }
                if (parser.pendingBuffer.size() == parser.position + 1) {
                    // Uses the same exact-size test as case 3. Unlike case 45, it merges the
                    // drained subqueries into nodes and args that may already be set instead of
                    // replacing them, so subqueries collected earlier for the same select are
                    // kept.
                    select.nodes = SubqueryPlan.merge(select.nodes, (com.valsalia.global.ObjectArrayList)parser.pendingBuffer.removeAt(parser.position));
                    select.args = ScalarSubquery.appendAll(select.args, (com.valsalia.global.ObjectArrayList)parser.nullBuffer.removeAt(parser.position));
                }
                return new Symbol(17, select);
            }
            case 38: {
                final BetweenNode select = (BetweenNode)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(18, select);
            }
            case 39: {
                final SetOperation setOperation = (SetOperation)((Symbol)stack.elementAt(top - 0)).value;
                // A set operation reduced at this level is wrapped in a new BetweenNode, so a
                // single nonterminal 18 covers both a plain select and a combined one.
                final BetweenNode select = new BetweenNode(setOperation);
                return new Symbol(18, select);
            }
            case 40: {
                final BetweenNode left = (BetweenNode)((Symbol)stack.elementAt(top - 2)).value;
                final Symbol operator = (Symbol)stack.elementAt(top - 1);
                final BetweenNode right = (BetweenNode)((Symbol)stack.elementAt(top - 0)).value;
                // Builds a two-operand SetOperation. Only the operator token's sym code is stored
                // as the combining kind, and the token's value is ignored.
                final SetOperation setOperation = new SetOperation(left, operator.sym, right);
                return new Symbol(19, setOperation);
            }
            case 41: {
                final SetOperation left = (SetOperation)((Symbol)stack.elementAt(top - 2)).value;
                final Symbol operator = (Symbol)stack.elementAt(top - 1);
                final BetweenNode right = (BetweenNode)((Symbol)stack.elementAt(top - 0)).value;
                // Appends to the existing SetOperation in place instead of nesting it. A chain of
                // three selects joined one after another therefore stays one flat SetOperation
                // holding all three.
                left.appendSelect(operator.sym, right);
                return new Symbol(19, left);
            }
            case 42: {
                final SetOperation left = (SetOperation)((Symbol)stack.elementAt(top - 3)).value;
                final Symbol operator = (Symbol)stack.elementAt(top - 1);
                final BetweenNode right = (BetweenNode)((Symbol)stack.elementAt(top - 0)).value;
                // Reads the left side three places below top and the operator at top - 1, skipping
                // top - 2. A new SetOperation is built with the whole left operation as its first
                // operand, so the left side stays grouped instead of being flattened as in case
                // 41.
                final SetOperation setOperation = new SetOperation(left, operator.sym, right);
                return new Symbol(19, setOperation);
            }
            case 43: {
                final SetOperation left = (SetOperation)((Symbol)stack.elementAt(top - 4)).value;
                final Symbol operator = (Symbol)stack.elementAt(top - 3);
                // The right operand is itself a SetOperation read at top - 1 with the operator at
                // top - 3. appendSetOperation adds it to left in place, and left is returned.
                final SetOperation right = (SetOperation)((Symbol)stack.elementAt(top - 1)).value;
                left.appendSetOperation(operator.sym, right);
                return new Symbol(19, left);
            }
            case 44: {
                final SetOperation left = (SetOperation)((Symbol)stack.elementAt(top - 5)).value;
                final Symbol operator = (Symbol)stack.elementAt(top - 3);
                final SetOperation right = (SetOperation)((Symbol)stack.elementAt(top - 1)).value;
                // Like case 43 but wraps both sides in a new SetOperation. The left side is read
                // at top - 5, so it has one more symbol before the operator than case 43 does.
                final SetOperation setOperation = new SetOperation(left, operator.sym, right);
                return new Symbol(19, setOperation);
            }
            case 45: {
                final Object distinct = ((Symbol)stack.elementAt(top - 8)).value;
                final Object topClause = ((Symbol)stack.elementAt(top - 7)).value;
                final com.valsalia.global.ObjectArrayList selectList = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 6)).value;
                final com.valsalia.global.ObjectArrayList fromList = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 4)).value;
                final Object whereClause = ((Symbol)stack.elementAt(top - 3)).value;
                final Object[] groupClause = (Object[])((Symbol)stack.elementAt(top - 2)).value;
                final com.valsalia.global.ObjectArrayList windowList = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 1)).value;
                final Object limitClause = ((Symbol)stack.elementAt(top - 0)).value;
                // Builds a full select from nine right-hand-side symbols at fixed offsets, top - 8
                // through top. The symbol at top - 5 is not read. Each of the optional parts may
                // arrive as null, and BetweenNode receives them as they are.
                final BetweenNode select = new BetweenNode(fromList, distinct, topClause, selectList, whereClause, groupClause, windowList, limitClause);
                // Replaces nodes and args with the drained lists. A newly built node has nothing
                // earlier to keep, which is why this case uses collect where case 37 uses merge.
                if (parser.pendingBuffer.size() == parser.position + 1) {
                    select.nodes = SubqueryPlan.collect((com.valsalia.global.ObjectArrayList)parser.pendingBuffer.removeAt(parser.position));
                    select.args = ScalarSubquery.collect((com.valsalia.global.ObjectArrayList)parser.nullBuffer.removeAt(parser.position));
                }
                return new Symbol(16, select);
            }
            case 46: {
                final com.valsalia.sql.common.TableInfo table = (com.valsalia.sql.common.TableInfo)((Symbol)stack.elementAt(top - 1)).value;
                final Object source = ((Symbol)stack.elementAt(top - 0)).value;
                // With no column list, ObjectRequest receives null for its columns. Case 47 passes
                // the parsed list instead, read at top - 2.
                final ObjectRequest statement = new ObjectRequest(table, null, source);
                return new Symbol(11, statement);
            }
            case 47: {
                final com.valsalia.sql.common.TableInfo table = (com.valsalia.sql.common.TableInfo)((Symbol)stack.elementAt(top - 4)).value;
                final com.valsalia.global.ObjectArrayList columns = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 2)).value;
                final Object source = ((Symbol)stack.elementAt(top - 0)).value;
                final ObjectRequest statement = new ObjectRequest(table, columns, source);
                return new Symbol(11, statement);
            }
            case 48: {
                final com.valsalia.global.ObjectArrayList values = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 0)).value;
                // Cases 48 to 50 reduce three different row sources to nonterminal 45: a value
                // list, a select node or a single placeholder. The consumer receives them as an
                // untyped value and must check which one it holds.
                return new Symbol(45, values);
            }
            case 49: {
                final BetweenNode select = (BetweenNode)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(45, select);
            }
            case 50: {
                final com.valsalia.cache.Placeholder marker2 = (com.valsalia.cache.Placeholder)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(45, marker2);
            }
            case 51: {
                final Boolean flag = (Boolean)((Symbol)stack.elementAt(top - 1)).value;
                final com.valsalia.sql.common.TableInfo table = (com.valsalia.sql.common.TableInfo)((Symbol)stack.elementAt(top - 0)).value;
                // The flag is the optional Boolean read one place below the table. It is passed on
                // without a null check, so an absent flag arrives as null.
                final ColumnOption statement = new ColumnOption(table, flag);
                return new Symbol(26, statement);
            }
            case 52: {
                final Boolean flag = (Boolean)((Symbol)stack.elementAt(top - 2)).value;
                final com.valsalia.sql.common.TableInfo table = (com.valsalia.sql.common.TableInfo)((Symbol)stack.elementAt(top - 1)).value;
                final com.valsalia.global.IntHashMap options = (com.valsalia.global.IntHashMap)((Symbol)stack.elementAt(top - 0)).value;
                // Rejects an options map that contains key 151, which the message reports as
                // RESTART. A null map, meaning no options were given, passes the check.
                if (options != null && options.containsKey(151)) {
                    throw SQLState.SQLException("Syntax Error: RESTART properity can't be used in CREATE SEQUENCE.", 270336);
                }
                final SequenceAlterOp statement = new SequenceAlterOp(table, flag, options);
                return new Symbol(25, statement);
            }
            case 53: {
                final com.valsalia.sql.common.TableInfo table = (com.valsalia.sql.common.TableInfo)((Symbol)stack.elementAt(top - 1)).value;
                final com.valsalia.global.IntHashMap options = (com.valsalia.global.IntHashMap)((Symbol)stack.elementAt(top - 0)).value;
                // Rejects key 149, which the message reports as START. As in case 52, a null
                // options map passes the check.
                if (options != null && options.containsKey(149)) {
                    throw SQLState.SQLException("Syntax Error: START properity can't be used in ALTER SEQUENCE.", 270336);
                }
                final ConnectionRef statement = new ConnectionRef(table, options);
                return new Symbol(27, statement);
            }
            case 54:
                // When no options are given the value is null and no empty map is created. Cases
                // 52 and 53 test for null before looking up keys.
                return new Symbol(110, null);
            case 55: {
                final com.valsalia.global.IntHashMap options = (com.valsalia.global.IntHashMap)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(110, options);
            }
            case 56: {
                final Symbol option = (Symbol)((Symbol)stack.elementAt(top - 0)).value;
                final com.valsalia.global.IntHashMap options = new com.valsalia.global.IntHashMap();
                // Each option arrives as a Symbol whose sym is the option key and whose value is
                // its argument. setOption stores that pair in a new map, and case 57 adds later
                // options to the same map.
                SequenceOptions.setOption(options, option.sym, option.value);
                return new Symbol(111, options);
            }
            case 57: {
                final com.valsalia.global.IntHashMap options = (com.valsalia.global.IntHashMap)((Symbol)stack.elementAt(top - 1)).value;
                final Symbol option = (Symbol)((Symbol)stack.elementAt(top - 0)).value;
                SequenceOptions.setOption(options, option.sym, option.value);
                return new Symbol(111, options);
            }
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65: {
                // Cases 58 to 65 forward the option Symbol under nonterminal 109 unchanged,
                // keeping both its key and its value.
                final Symbol option = (Symbol)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(109, option);
            }
            case 66: {
                final Symbol token = (Symbol)stack.elementAt(top - 0);
                // Accepts only the type token codes 5, -6, 4 and -5. Any other code raises the
                // CREATE SEQUENCE type error. The token itself is passed up as the value, so its
                // code reaches the parent rule.
                if (token.sym != 5 && token.sym != -6 && token.sym != 4 && token.sym != -5) {
                    throw SQLState.SQLException("Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT", 270336);
                }
                return new Symbol(101, token);
            }
            case 67: {
                final Symbol token = (Symbol)stack.elementAt(top - 1);
                // Reuses the keyword token Symbol as the option. Its sym becomes the option key
                // and its value is overwritten with the number. For example, a keyword with code K
                // followed by 10 yields Symbol(K, 10), which case 56 stores as key K mapped to 10.
                token.value = (Number)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(102, token);
            }
            case 68: {
                final Symbol token = (Symbol)stack.elementAt(top - 1);
                token.value = (Number)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(107, token);
            }
            case 69: {
                final Symbol token = (Symbol)stack.elementAt(top - 1);
                token.value = (Number)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(103, token);
            }
            case 70: {
                final Symbol token = (Symbol)stack.elementAt(top - 0);
                // Variant with no number. The keyword token's value is set to null so that
                // setOption receives an explicit null argument for that key. Cases 72, 74 and 76
                // do the same for their own nonterminals.
                token.value = null;
                return new Symbol(104, token);
            }
            case 71: {
                final Symbol token = (Symbol)stack.elementAt(top - 1);
                token.value = (Number)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(104, token);
            }
            case 72: {
                final Symbol token = (Symbol)stack.elementAt(top - 0);
                token.value = null;
                return new Symbol(105, token);
            }
            case 73: {
                final Symbol token = (Symbol)stack.elementAt(top - 1);
                token.value = (Number)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(105, token);
            }
            case 74: {
                final Symbol token = (Symbol)stack.elementAt(top - 0);
                token.value = null;
                return new Symbol(106, token);
            }
            case 75: {
                final Symbol token = (Symbol)stack.elementAt(top - 1);
                token.value = (Number)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(106, token);
            }
            case 76: {
                final Symbol token = (Symbol)stack.elementAt(top - 0);
                token.value = null;
                return new Symbol(108, token);
            }
            case 77: {
                final Symbol token = (Symbol)stack.elementAt(top - 0);
                // Unlike case 76, which nulls it, this keeps the token's own value.
                return new Symbol(108, token);
            }
            case 78: {
                // No right-hand-side values are read. A fresh ConstantTypeOption is created.
                final ConstantTypeOption statement = new ConstantTypeOption();
                return new Symbol(30, statement);
            }
            case 79: {
                final String savepoint = (String)((Symbol)stack.elementAt(top - 0)).value;
                // The single name read at top becomes the constructor argument. Cases 82 and 83
                // wrap a name the same way in other statement types.
                final NamedType statement = new NamedType(savepoint);
                return new Symbol(31, statement);
            }
            case 80:
                // Optional name. Null when absent, and the name string when present in case 81.
                return new Symbol(116, null);
            case 81: {
                final String savepoint = (String)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(116, savepoint);
            }
            case 82: {
                final String savepoint = (String)((Symbol)stack.elementAt(top - 0)).value;
                final NamedOperand statement = new NamedOperand(savepoint);
                return new Symbol(32, statement);
            }
            case 83: {
                final String savepoint = (String)((Symbol)stack.elementAt(top - 0)).value;
                final TextConstant statement = new TextConstant(savepoint);
                return new Symbol(33, statement);
            }
            case 84: {
                final com.valsalia.global.IntHashMap options = (com.valsalia.global.IntHashMap)((Symbol)stack.elementAt(top - 0)).value;
                // TransactionOptions.fromOptions converts the collected option map into the form
                // UnaryExpression takes. Case 85 does the same for IsolationOption.
                final UnaryExpression statement = new UnaryExpression(TransactionOptions.fromOptions(options));
                return new Symbol(28, statement);
            }
            case 85: {
                final com.valsalia.global.IntHashMap options = (com.valsalia.global.IntHashMap)((Symbol)stack.elementAt(top - 0)).value;
                final IsolationOption statement = new IsolationOption(TransactionOptions.fromOptions(options));
                return new Symbol(29, statement);
            }
            case 86: {
                // Without options, IsolationOption gets null instead of a converted map.
                final IsolationOption statement = new IsolationOption(null);
                return new Symbol(29, statement);
            }
            case 87: {
                final Symbol option = (Symbol)((Symbol)stack.elementAt(top - 0)).value;
                final com.valsalia.global.IntHashMap options = new com.valsalia.global.IntHashMap();
                // Starts a map of transaction options. Case 88 reads the existing map two places
                // below top, skipping the separator, and adds each further option to that same
                // map.
                TransactionOptions.setOption(options, option.sym, option.value);
                return new Symbol(112, options);
            }
            case 88: {
                final com.valsalia.global.IntHashMap options = (com.valsalia.global.IntHashMap)((Symbol)stack.elementAt(top - 2)).value;
                final Symbol option = (Symbol)((Symbol)stack.elementAt(top - 0)).value;
                TransactionOptions.setOption(options, option.sym, option.value);
                return new Symbol(112, options);
            }
            case 89:
            case 90: {
                // Cases 89 and 90 forward the inner option Symbol unchanged.
                final Symbol option = (Symbol)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(113, option);
            }
            case 91: {
                // Cases 91 to 94 all use option key 158 and differ only in the value, which is 1,
                // 2, 4 or 8.
                final Symbol option = new Symbol(158, new Integer(1));
                return new Symbol(114, option);
            }
            case 92: {
                final Symbol option = new Symbol(158, new Integer(2));
                return new Symbol(114, option);
            }
            case 93: {
                final Symbol option = new Symbol(158, new Integer(4));
                return new Symbol(114, option);
            }
            case 94: {
                final Symbol option = new Symbol(158, new Integer(8));
                return new Symbol(114, option);
            }
            case 95: {
                // Cases 95 and 96 use option key 167 and set it to TRUE or FALSE.
                final Symbol option = new Symbol(167, Boolean.TRUE);
                return new Symbol(115, option);
            }
            case 96: {
                final Symbol option = new Symbol(167, Boolean.FALSE);
                return new Symbol(115, option);
            }
            case 97: {
                final String procedure = (String)((Symbol)stack.elementAt(top - 2)).value;
                final com.valsalia.global.ObjectArrayList arguments = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 1)).value;
                // Call without an output target passes null for the first argument. Case 98 reads
                // the output placeholder five places below top.
                final IndexKeyOption statement = new IndexKeyOption(null, procedure, arguments);
                return new Symbol(34, statement);
            }
            case 98: {
                final com.valsalia.cache.Placeholder output = (com.valsalia.cache.Placeholder)((Symbol)stack.elementAt(top - 5)).value;
                final String procedure = (String)((Symbol)stack.elementAt(top - 2)).value;
                final com.valsalia.global.ObjectArrayList arguments = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 1)).value;
                final IndexKeyOption statement = new IndexKeyOption(output, procedure, arguments);
                return new Symbol(34, statement);
            }
            case 99:
                // Cases 99 and 100 both give null arguments. Case 101 reads the argument list one
                // place below top.
                return new Symbol(98, null);
            case 100:
                return new Symbol(98, null);
            case 101: {
                final com.valsalia.global.ObjectArrayList arguments = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 1)).value;
                return new Symbol(98, arguments);
            }
            case 102: {
                final com.valsalia.cache.Placeholder argument = (com.valsalia.cache.Placeholder)((Symbol)stack.elementAt(top - 0)).value;
                // Argument lists hold Placeholder objects only. Case 103 appends to the same list
                // after skipping the separator at top - 1.
                final com.valsalia.global.ObjectArrayList list = new com.valsalia.global.ObjectArrayList(10);
                list.add(argument);
                return new Symbol(97, list);
            }
            case 103: {
                final com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 2)).value;
                final com.valsalia.cache.Placeholder argument = (com.valsalia.cache.Placeholder)((Symbol)stack.elementAt(top - 0)).value;
                list.add(argument);
                return new Symbol(97, list);
            }
            case 104: {
                final Boolean flag = (Boolean)((Symbol)stack.elementAt(top - 1)).value;
                final com.valsalia.sql.common.TableInfo table = (com.valsalia.sql.common.TableInfo)((Symbol)stack.elementAt(top - 0)).value;
                // Flag and table are read in that order and passed together to ConstBinding.
                final ConstBinding statement = new ConstBinding(table, flag);
                return new Symbol(5, statement);
            }
            case 105: {
                final Boolean flag = (Boolean)((Symbol)stack.elementAt(top - 2)).value;
                final com.valsalia.sql.common.TableInfo table = (com.valsalia.sql.common.TableInfo)((Symbol)stack.elementAt(top - 1)).value;
                final Object source = ((Symbol)stack.elementAt(top - 0)).value;
                // Cases 105 to 107 build the same RowSetBase with the definition, the source or
                // both filled in. The missing part is passed as null, so the constructor must
                // allow either one to be absent.
                final RowSetBase statement = new RowSetBase(table, flag, null, source);
                return new Symbol(4, statement);
            }
            case 106: {
                final Boolean flag = (Boolean)((Symbol)stack.elementAt(top - 2)).value;
                final com.valsalia.sql.common.TableInfo table = (com.valsalia.sql.common.TableInfo)((Symbol)stack.elementAt(top - 1)).value;
                final Object definition = ((Symbol)stack.elementAt(top - 0)).value;
                final RowSetBase statement = new RowSetBase(table, flag, definition, null);
                return new Symbol(4, statement);
            }
            case 107: {
                final Boolean flag = (Boolean)((Symbol)stack.elementAt(top - 3)).value;
                final com.valsalia.sql.common.TableInfo table = (com.valsalia.sql.common.TableInfo)((Symbol)stack.elementAt(top - 2)).value;
                final Object definition = ((Symbol)stack.elementAt(top - 1)).value;
                final Object source = ((Symbol)stack.elementAt(top - 0)).value;
                final RowSetBase statement = new RowSetBase(table, flag, definition, source);
                return new Symbol(4, statement);
            }
            case 108: {
                // Column list alone. Case 109 instead returns a two-element array {columns,
                // constraints}, so this nonterminal's value is either an ObjectArrayList or an
                // Object[] and consumers must tell the two apart.
                final com.valsalia.global.ObjectArrayList columns = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 1)).value;
                return new Symbol(66, columns);
            }
            case 109: {
                final com.valsalia.global.ObjectArrayList columns = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 6)).value;
                final com.valsalia.global.ObjectArrayList constraints = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 2)).value;
                final Object[] definition = {columns, constraints};
                return new Symbol(66, definition);
            }
            case 110: {
                // Cases 110 and 111 let this nonterminal hold either a select node or a
                // placeholder.
                final BetweenNode select = (BetweenNode)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(54, select);
            }
            case 111: {
                final com.valsalia.cache.Placeholder parameter = (com.valsalia.cache.Placeholder)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(54, parameter);
            }
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
            case 119:
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
            case 127:
            case 128:
            case 129:
            case 130: {
                // Cases 112 to 130 pass the token Symbol itself as the value, not just its
                // payload, so the parent rule can read both the token code and its value.
                final Symbol token = (Symbol)stack.elementAt(top - 0);
                return new Symbol(36, token);
            }
            case 131: {
                final String name = (String)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(37, name);
            }
            case 132: {
                // The value here is a nested Symbol, as produced by cases 112 to 130. The name is
                // that inner Symbol's value.
                final String name = (String)((Symbol)((Symbol)stack.elementAt(top - 0)).value).value;
                return new Symbol(37, name);
            }
            case 133: {
                final String name = (String)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(39, name);
            }
            case 134: {
                final Object value = ((Symbol)stack.elementAt(top - 0)).value;
                // Accepts only a ColumnRef and uses its name. Any other value raises the
                // column-name syntax error.
                if (value instanceof com.valsalia.cache.ColumnRef) {
                    final String name = ((com.valsalia.cache.ColumnRef)value).getName();
                    return new Symbol(39, name);
                }
                throw SQLState.SQLException("Syntax Error: {v 'columnName'} should be used as column name", 270336);
            }
            case 135: {
                final String name = (String)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(40, name);
            }
            case 136: {
                final String qualifier = (String)((Symbol)stack.elementAt(top - 2)).value;
                final String name = (String)((Symbol)stack.elementAt(top - 0)).value;
                // Joins two names with a dot. For example, qualifier "s" and name "t" give "s.t".
                // Case 305 repeats the same joining for nonterminal 56.
                final String qualifiedName = new StringBuffer().append(qualifier).append(".").append(name).toString();
                return new Symbol(40, qualifiedName);
            }
            case 137: {
                final String name = (String)((Symbol)stack.elementAt(top - 0)).value;
                // Single-name list. Case 138 appends each further name to it, skipping the
                // separator.
                final com.valsalia.global.ObjectArrayList list = new com.valsalia.global.ObjectArrayList(10);
                list.add(name);
                return new Symbol(61, list);
            }
            case 138: {
                final com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 2)).value;
                final String name = (String)((Symbol)stack.elementAt(top - 0)).value;
                list.add(name);
                return new Symbol(61, list);
            }
            case 139: {
                // A select item without an alias is passed through unchanged, which keeps it as
                // plain as wrapNamedValue would only when an alias is present.
                final Object value = ((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(55, value);
            }
            case 140: {
                // Case 140 reads the alias directly after the value. Case 141 reads it two places
                // after, skipping the symbol at top - 1.
                final com.valsalia.cache.ColumnRef ref = wrapNamedValue(((Symbol)stack.elementAt(top - 1)).value, (String)((Symbol)stack.elementAt(top - 0)).value);
                return new Symbol(55, ref);
            }
            case 141: {
                final com.valsalia.cache.ColumnRef ref = wrapNamedValue(((Symbol)stack.elementAt(top - 2)).value, (String)((Symbol)stack.elementAt(top - 0)).value);
                return new Symbol(55, ref);
            }
            case 142: {
                // Empty String array. Case 143 returns a one-element array holding the name at top
                // - 2, so array length separates the two forms.
                final String[] names = new String[0];
                return new Symbol(55, names);
            }
            case 143: {
                final String name = (String)((Symbol)stack.elementAt(top - 2)).value;
                final String[] names = {name};
                return new Symbol(55, names);
            }
            case 144:
                // The distinct value has four forms: null when absent, TRUE when case 145 sees a
                // null list, the list itself when one is given, and FALSE from case 146.
                return new Symbol(69, null);
            case 145: {
                final com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 0)).value;
                Object distinct;
                if (list == null) {
                    distinct = Boolean.TRUE;
                } else {
                    distinct = list;
                }
                return new Symbol(69, distinct);
            }
            case 146: {
                final Boolean distinct = Boolean.FALSE;
                return new Symbol(69, distinct);
            }
            case 147:
                return new Symbol(70, null);
            case 148: {
                // Plain count passed through as a Number. An absent count is null, from case 147.
                final Number count = (Number)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(70, count);
            }
            case 149: {
                final Number percent = (Number)((Symbol)stack.elementAt(top - 1)).value;
                // The percent is checked through intValue(), so fractions are truncated first. For
                // example, 100.5 gives 100 and passes, while 101 fails. An accepted percent is
                // wrapped in a one-element array so that later code can tell it apart from the
                // plain count of case 148.
                if (percent.intValue() >= 0 && percent.intValue() <= 100) {
                    final Object[] wrapped = {percent};
                    return new Symbol(70, wrapped);
                }
                throw SQLState.SQLException("Syntax Error: n of 'top n percent' should between 0~100.", 270336);
            }
            case 150: {
                final Object value = ((Symbol)stack.elementAt(top - 0)).value;
                // Expression list started here. Case 151 appends to the same list after skipping
                // the separator.
                final com.valsalia.global.ObjectArrayList list = new com.valsalia.global.ObjectArrayList(10);
                list.add(value);
                return new Symbol(62, list);
            }
            case 151: {
                final com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 2)).value;
                final Object value = ((Symbol)stack.elementAt(top - 0)).value;
                list.add(value);
                return new Symbol(62, list);
            }
            case 152:
            case 153: {
                final String name = (String)((Symbol)stack.elementAt(top - 0)).value;
                // Cases 152 and 153 take a bare name. Case 154 passes catalog, schema and name,
                // and case 155 passes null for the catalog. The fourth constructor argument is
                // null in both qualified forms.
                final com.valsalia.sql.common.TableInfo table = new com.valsalia.sql.common.TableInfo(name);
                return new Symbol(57, table);
            }
            case 154: {
                final String catalog = (String)((Symbol)stack.elementAt(top - 4)).value;
                final String schema = (String)((Symbol)stack.elementAt(top - 2)).value;
                final String name = (String)((Symbol)stack.elementAt(top - 0)).value;
                final com.valsalia.sql.common.TableInfo table = new com.valsalia.sql.common.TableInfo(catalog, schema, name, null);
                return new Symbol(57, table);
            }
            case 155: {
                final String schema = (String)((Symbol)stack.elementAt(top - 2)).value;
                final String name = (String)((Symbol)stack.elementAt(top - 0)).value;
                final com.valsalia.sql.common.TableInfo table = new com.valsalia.sql.common.TableInfo(null, schema, name, null);
                return new Symbol(57, table);
            }
            case 156: {
                // A named table is forwarded unchanged as a table source.
                final com.valsalia.sql.common.TableInfo table = (com.valsalia.sql.common.TableInfo)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(58, table);
            }
            case 157: {
                // refers to the last subquery collected at the current nesting level
                final ResultSetWrapper2 ref = new ResultSetWrapper2(((com.valsalia.global.ObjectArrayList)parser.pendingBuffer.get(parser.position)).size() - 1);
                // The index is the position of the most recently filed subquery in the current
                // level's list. For example, the first derived table at a level gets 0.
                // get(parser.position) expects that list to exist, which holds once case 352 has
                // filed the subquery.
                return new Symbol(58, ref);
            }
            case 158: {
                final JoinTable join = (JoinTable)((Symbol)stack.elementAt(top - 1)).value;
                // A join read one place below top is marked correlated before it is used as a
                // table source.
                join.correlated = true;
                return new Symbol(58, join);
            }
            case 159: {
                final com.valsalia.global.ObjectArrayList rows = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 6)).value;
                final String alias = (String)((Symbol)stack.elementAt(top - 3)).value;
                final com.valsalia.global.ObjectArrayList columns = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 1)).value;
                // Builds a table from literal rows with an alias and column names. The rows are
                // read at top - 6, the alias at top - 3 and the columns at top - 1.
                final ValuesResultSet table = new ValuesResultSet(alias, columns, rows, parser.url);
                return new Symbol(58, table);
            }
            case 160: {
                final Object table = ((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(59, table);
            }
            case 161: {
                final Object table = ((Symbol)stack.elementAt(top - 1)).value;
                final String alias = (String)((Symbol)stack.elementAt(top - 0)).value;
                // Alias is applied in place by applyAlias. Case 162 reads the alias two places
                // after the table, skipping the symbol in between.
                applyAlias(table, alias);
                return new Symbol(59, table);
            }
            case 162: {
                final Object table = ((Symbol)stack.elementAt(top - 2)).value;
                final String alias = (String)((Symbol)stack.elementAt(top - 0)).value;
                applyAlias(table, alias);
                return new Symbol(59, table);
            }
            case 163: {
                final Object source = ((Symbol)stack.elementAt(top - 15)).value;
                final String function = (String)((Symbol)stack.elementAt(top - 12)).value;
                final String valueColumn = (String)((Symbol)stack.elementAt(top - 10)).value;
                final String pivotColumn = (String)((Symbol)stack.elementAt(top - 7)).value;
                final com.valsalia.global.ObjectArrayList values = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 4)).value;
                final String alias = (String)((Symbol)stack.elementAt(top - 0)).value;
                // Source, function, value column, pivot column, value list and alias are read at
                // fixed offsets. Case 164 has one fewer symbol before the alias, so each offset
                // there is one smaller.
                final AggregateResultSet table = new AggregateResultSet(source, function, valueColumn, pivotColumn, values, alias);
                return new Symbol(59, table);
            }
            case 164: {
                final Object source = ((Symbol)stack.elementAt(top - 14)).value;
                final String function = (String)((Symbol)stack.elementAt(top - 11)).value;
                final String valueColumn = (String)((Symbol)stack.elementAt(top - 9)).value;
                final String pivotColumn = (String)((Symbol)stack.elementAt(top - 6)).value;
                final com.valsalia.global.ObjectArrayList values = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 3)).value;
                final String alias = (String)((Symbol)stack.elementAt(top - 0)).value;
                final AggregateResultSet table = new AggregateResultSet(source, function, valueColumn, pivotColumn, values, alias);
                return new Symbol(59, table);
            }
            case 165: {
                final Object source = ((Symbol)stack.elementAt(top - 12)).value;
                final String valueColumn = (String)((Symbol)stack.elementAt(top - 9)).value;
                final String nameColumn = (String)((Symbol)stack.elementAt(top - 7)).value;
                final com.valsalia.global.ObjectArrayList columns = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 4)).value;
                final String alias = (String)((Symbol)stack.elementAt(top - 0)).value;
                // Same pattern as cases 163 and 164, but without a function name. Case 166 shifts
                // every offset by one for the same reason.
                final MetaResultSet table = new MetaResultSet(source, valueColumn, nameColumn, columns, alias);
                return new Symbol(59, table);
            }
            case 166: {
                final Object source = ((Symbol)stack.elementAt(top - 11)).value;
                final String valueColumn = (String)((Symbol)stack.elementAt(top - 8)).value;
                final String nameColumn = (String)((Symbol)stack.elementAt(top - 6)).value;
                final com.valsalia.global.ObjectArrayList columns = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 3)).value;
                final String alias = (String)((Symbol)stack.elementAt(top - 0)).value;
                final MetaResultSet table = new MetaResultSet(source, valueColumn, nameColumn, columns, alias);
                return new Symbol(59, table);
            }
            case 167: {
                final Object left = ((Symbol)stack.elementAt(top - 3)).value;
                final Symbol joinType = (Symbol)stack.elementAt(top - 2);
                final Object right = ((Symbol)stack.elementAt(top - 1)).value;
                final Object condition = ((Symbol)stack.elementAt(top - 0)).value;
                // A non-null value on the join token becomes the boolean flag passed to
                // JoinTable. The token code selects the join type.
                final JoinTable join = new JoinTable(left, right, joinType.sym, joinType.value != null, condition);
                return new Symbol(50, join);
            }
            case 168: {
                final JoinTable left = (JoinTable)((Symbol)stack.elementAt(top - 3)).value;
                final Symbol joinType = (Symbol)stack.elementAt(top - 2);
                final Object right = ((Symbol)stack.elementAt(top - 1)).value;
                final Object condition = ((Symbol)stack.elementAt(top - 0)).value;
                // The left operand is an existing JoinTable, so three sources joined in a row give
                // JoinTable(JoinTable(a, b), c), nested to the left.
                final JoinTable join = new JoinTable(left, right, joinType.sym, joinType.value != null, condition);
                return new Symbol(50, join);
            }
            case 169:
                // No join condition gives null. Case 170 gives a condition that passed
                // checkBooleanExpression, in its simplified form.
                return new Symbol(49, null);
            case 170: {
                final Object condition = checkBooleanExpression(((Symbol)stack.elementAt(top - 0)).value, parser.url);
                return new Symbol(49, condition);
            }
            case 171: {
                final com.valsalia.global.ObjectArrayList columns = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 1)).value;
                // A join condition may also be a column list. JoinTable receives either null, a
                // checked expression, or this ObjectList.
                return new Symbol(49, columns);
            }
            case 172: {
                // Cases 172 and 173 let a plain table source or a join fill the same slot.
                final Object table = ((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(60, table);
            }
            case 173: {
                final JoinTable join = (JoinTable)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(60, join);
            }
            case 174: {
                final Object table = ((Symbol)stack.elementAt(top - 0)).value;
                // Table-source list. Case 175 appends each further source after skipping the
                // separator.
                final com.valsalia.global.ObjectArrayList list = new com.valsalia.global.ObjectArrayList(10);
                list.add(table);
                return new Symbol(64, list);
            }
            case 175: {
                final com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 2)).value;
                final Object table = ((Symbol)stack.elementAt(top - 0)).value;
                list.add(table);
                return new Symbol(64, list);
            }
            case 176: {
                // Value list. Case 177 appends to the same list after skipping the separator.
                final Object value = ((Symbol)stack.elementAt(top - 0)).value;
                final com.valsalia.global.ObjectArrayList list = new com.valsalia.global.ObjectArrayList(10);
                list.add(value);
                return new Symbol(75, list);
            }
            case 177: {
                final com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 2)).value;
                final Object value = ((Symbol)stack.elementAt(top - 0)).value;
                list.add(value);
                return new Symbol(75, list);
            }
            case 178: {
                // Simplified with the connection url before being stored. Unlike a condition, it
                // is not type-checked.
                final Object expression = com.valsalia.cache.ExprOperators.simplifyExpression(((Symbol)stack.elementAt(top - 0)).value, parser.url);
                return new Symbol(74, expression);
            }
            case 179: {
                // Column definition list. Case 180 appends to the same list.
                final ColumnDefinition column = (ColumnDefinition)((Symbol)stack.elementAt(top - 0)).value;
                final com.valsalia.global.ObjectArrayList list = new com.valsalia.global.ObjectArrayList(10);
                list.add(column);
                return new Symbol(65, list);
            }
            case 180: {
                final com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 2)).value;
                final ColumnDefinition column = (ColumnDefinition)((Symbol)stack.elementAt(top - 0)).value;
                list.add(column);
                return new Symbol(65, list);
            }
            case 181: {
                final ColumnDefinition column = (ColumnDefinition)((Symbol)stack.elementAt(top - 4)).value;
                final Boolean nullable = (Boolean)((Symbol)stack.elementAt(top - 3)).value;
                final Boolean autoIncrement = (Boolean)((Symbol)stack.elementAt(top - 2)).value;
                final Object[] defaultValue = (Object[])((Symbol)stack.elementAt(top - 1)).value;
                final Boolean primaryKey = (Boolean)((Symbol)stack.elementAt(top - 0)).value;
                // Each attribute is applied only when present. nullable maps TRUE to 1 and FALSE
                // to 0, and null leaves the column's default untouched.
                if (nullable != null) {
                    column.setNullable(nullable.booleanValue() ? 1 : 0);
                }
                // Only presence matters here. Any non-null Boolean, FALSE included, sets
                // auto-increment to true.
                if (autoIncrement != null) {
                    column.setAutoIncrement(true);
                }
                // The default arrives wrapped in a one-element array, as case 327 builds it. This
                // keeps an explicit null default, {null}, distinct from no default at all, which
                // is a null array.
                if (defaultValue != null) {
                    column.setDefaultValue(defaultValue[0]);
                }
                // As with autoIncrement, presence alone turns on the primary key.
                if (primaryKey != null) {
                    column.setPrimaryKey(true);
                }
                return new Symbol(52, column);
            }
            case 182:
            case 184:
            case 186: {
                final String name = (String)((Symbol)stack.elementAt(top - 1)).value;
                final Symbol type = (Symbol)stack.elementAt(top - 0);
                // Cases 182, 184 and 186 take the type code straight from the type token's sym and
                // set every size argument to 0.
                final ColumnDefinition column = new ColumnDefinition(name, type.sym, 0, 0, 0, null);
                return new Symbol(53, column);
            }
            case 183:
            case 185:
            case 187: {
                final String name = (String)((Symbol)stack.elementAt(top - 4)).value;
                final Symbol type = (Symbol)stack.elementAt(top - 3);
                final Number length = (Number)((Symbol)stack.elementAt(top - 1)).value;
                // Cases 183, 185 and 187 add a length read two places below top. intValue()
                // truncates a fractional length.
                final ColumnDefinition column = new ColumnDefinition(name, type.sym, length.intValue(), 0, 0, null);
                return new Symbol(53, column);
            }
            case 188: {
                final String name = (String)((Symbol)stack.elementAt(top - 6)).value;
                final Symbol type = (Symbol)stack.elementAt(top - 5);
                final Number precision = (Number)((Symbol)stack.elementAt(top - 3)).value;
                final Number scale = (Number)((Symbol)stack.elementAt(top - 1)).value;
                // The precision number is passed as both the second and third arguments, and the
                // scale as the fourth.
                final ColumnDefinition column = new ColumnDefinition(name, type.sym, precision.intValue(), precision.intValue(), scale.intValue(), null);
                return new Symbol(53, column);
            }
            case 189: {
                final String name = (String)((Symbol)stack.elementAt(top - 1)).value;
                typeToken = (Symbol)stack.elementAt(top - 0);
                // Type code 4 is fixed here. The token at top is read but its code is not used.
                final ColumnDefinition column = new ColumnDefinition(name, 4, 0, 0, 0, null);
                return new Symbol(53, column);
            }
            case 190:
            case 192: {
                final String name = (String)((Symbol)stack.elementAt(top - 1)).value;
                typeToken = (Symbol)stack.elementAt(top - 0);
                // Cases 190 and 192 fix code 1115 with no sizes. The token read at top does not
                // change the result.
                final ColumnDefinition column = new ColumnDefinition(name, 1115, 0, 0, 0, null);
                return new Symbol(53, column);
            }
            case 191:
            case 193: {
                final String name = (String)((Symbol)stack.elementAt(top - 4)).value;
                typeToken = (Symbol)stack.elementAt(top - 3);
                final Number length = (Number)((Symbol)stack.elementAt(top - 1)).value;
                // Cases 191 and 193 fix code 1 and take the length read at top - 1.
                final ColumnDefinition column = new ColumnDefinition(name, 1, length.intValue(), 0, 0, null);
                return new Symbol(53, column);
            }
            case 194: {
                final String name = (String)((Symbol)stack.elementAt(top - 4)).value;
                final String typeName = (String)((Symbol)stack.elementAt(top - 1)).value;
                // Code 1111 with the type name read at top - 1 in the last argument. Case 195 also
                // takes a length.
                final ColumnDefinition column = new ColumnDefinition(name, 1111, 0, 0, 0, typeName);
                return new Symbol(53, column);
            }
            case 195: {
                final String name = (String)((Symbol)stack.elementAt(top - 6)).value;
                final String typeName = (String)((Symbol)stack.elementAt(top - 3)).value;
                final Number length = (Number)((Symbol)stack.elementAt(top - 1)).value;
                final ColumnDefinition column = new ColumnDefinition(name, 1111, length.intValue(), 0, 0, typeName);
                return new Symbol(53, column);
            }
            case 196: {
                final String name = (String)((Symbol)stack.elementAt(top - 1)).value;
                typeToken = (Symbol)stack.elementAt(top - 0);
                // Cases 196 to 201 fix codes 91, 92 and 93. The odd-numbered case of each pair
                // passes the format string read at top - 1 as the last argument, and the
                // even-numbered case passes null.
                final ColumnDefinition column = new ColumnDefinition(name, 91, 0, 0, 0, null);
                return new Symbol(53, column);
            }
            case 197: {
                final String name = (String)((Symbol)stack.elementAt(top - 4)).value;
                typeToken = (Symbol)stack.elementAt(top - 3);
                final String format = (String)((Symbol)stack.elementAt(top - 1)).value;
                final ColumnDefinition column = new ColumnDefinition(name, 91, 0, 0, 0, format);
                return new Symbol(53, column);
            }
            case 198: {
                final String name = (String)((Symbol)stack.elementAt(top - 1)).value;
                typeToken = (Symbol)stack.elementAt(top - 0);
                final ColumnDefinition column = new ColumnDefinition(name, 92, 0, 0, 0, null);
                return new Symbol(53, column);
            }
            case 199: {
                final String name = (String)((Symbol)stack.elementAt(top - 4)).value;
                typeToken = (Symbol)stack.elementAt(top - 3);
                final String format = (String)((Symbol)stack.elementAt(top - 1)).value;
                final ColumnDefinition column = new ColumnDefinition(name, 92, 0, 0, 0, format);
                return new Symbol(53, column);
            }
            case 200: {
                final String name = (String)((Symbol)stack.elementAt(top - 1)).value;
                typeToken = (Symbol)stack.elementAt(top - 0);
                final ColumnDefinition column = new ColumnDefinition(name, 93, 0, 0, 0, null);
                return new Symbol(53, column);
            }
            case 201: {
                final String name = (String)((Symbol)stack.elementAt(top - 4)).value;
                typeToken = (Symbol)stack.elementAt(top - 3);
                final String format = (String)((Symbol)stack.elementAt(top - 1)).value;
                final ColumnDefinition column = new ColumnDefinition(name, 93, 0, 0, 0, format);
                return new Symbol(53, column);
            }
            case 202:
                // Optional condition. Null when absent, and checked and simplified in case 203.
                return new Symbol(46, null);
            case 203: {
                final Object condition = checkBooleanExpression(((Symbol)stack.elementAt(top - 0)).value, parser.url);
                return new Symbol(46, condition);
            }
            case 204:
                // Optional list. Case 205 reads it one place below top.
                return new Symbol(41, null);
            case 205: {
                final com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 1)).value;
                return new Symbol(41, list);
            }
            case 206:
                // Optional list. Case 207 reads it at top.
                return new Symbol(42, null);
            case 207: {
                final com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(42, list);
            }
            case 208:
                // A third optional condition slot. Case 209 checks it the same way as case 203.
                return new Symbol(47, null);
            case 209: {
                final Object condition = checkBooleanExpression(((Symbol)stack.elementAt(top - 0)).value, parser.url);
                return new Symbol(47, condition);
            }
            case 210:
                // Optional pair. Case 211 returns a two-element array of the values at top - 3 and
                // top.
                return new Symbol(44, null);
            case 211: {
                final Object first = ((Symbol)stack.elementAt(top - 3)).value;
                final Object second = ((Symbol)stack.elementAt(top - 0)).value;
                final Object[] pair = {first, second};
                return new Symbol(44, pair);
            }
            case 212:
                // Cases 212 and 213 give null when absent, or the list read at top.
                return new Symbol(43, null);
            case 213: {
                final com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(43, list);
            }
            case 214:
                // Presence flag. Null when absent and TRUE when present, the same convention cases
                // 310 to 329 follow.
                return new Symbol(48, null);
            case 215: {
                final Boolean flag = Boolean.TRUE;
                return new Symbol(48, flag);
            }
            case 216: {
                final Object value = ((Symbol)stack.elementAt(top - 0)).value;
                // List started here. Case 217 appends to it after skipping the separator.
                final com.valsalia.global.ObjectArrayList list = new com.valsalia.global.ObjectArrayList(10);
                list.add(value);
                return new Symbol(77, list);
            }
            case 217: {
                final com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 2)).value;
                final Object value = ((Symbol)stack.elementAt(top - 0)).value;
                list.add(value);
                return new Symbol(77, list);
            }
            case 218: {
                final Object value = ((Symbol)stack.elementAt(top - 0)).value;
                // Case 218 reads the value at top. Case 219 reads it one place lower. Case 220
                // wraps that lower value in a one-element array, so the parent can tell it apart
                // from a plain value.
                return new Symbol(76, value);
            }
            case 219: {
                final Object value = ((Symbol)stack.elementAt(top - 1)).value;
                return new Symbol(76, value);
            }
            case 220: {
                final Object value = ((Symbol)stack.elementAt(top - 1)).value;
                final Object[] wrapped = {value};
                return new Symbol(76, wrapped);
            }
            case 221:
            case 222:
            case 223:
            case 224:
            case 225:
            case 226:
            case 227:
            case 228:
            case 229:
            case 230:
            case 231: {
                final Symbol token = (Symbol)stack.elementAt(top - 0);
                // Cases 221 to 231 forward the token Symbol itself, keeping its code for the
                // parent rule.
                return new Symbol(38, token);
            }
            case 232: {
                // Cases 232 and 233 keep literals as Number or String. Case 234 turns a name into
                // a ColumnRef, and case 236 yields a null literal.
                final Number number = (Number)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(78, number);
            }
            case 233: {
                final String text = (String)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(78, text);
            }
            case 234: {
                final String name = (String)((Symbol)stack.elementAt(top - 0)).value;
                final com.valsalia.cache.ColumnRef ref = new com.valsalia.cache.ColumnRef(name);
                return new Symbol(78, ref);
            }
            case 235: {
                final Object value = ((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(78, value);
            }
            case 236:
                return new Symbol(78, null);
            case 237: {
                final Object value = ((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(78, value);
            }
            case 238: {
                final com.valsalia.cache.Placeholder parameter = (com.valsalia.cache.Placeholder)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(78, parameter);
            }
            case 239: {
                final com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 1)).value;
                // A one-item list collapses to its item and a longer list becomes an Object[]. For
                // example (a) gives a, and (a, b) gives {a, b}. This is the array form that
                // unwrapSingle and case 266 deal with.
                final Object value = list.size() == 1 ? list.get(0) : list.toArray();
                return new Symbol(78, value);
            }
            case 240: {
                final ScalarSubquery subquery = (ScalarSubquery)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(78, subquery);
            }
            case 241: {
                // Function with no arguments. Case 242 passes the argument list converted with
                // toArray().
                final Object call = com.valsalia.cache.ExprOperators.createFunction((String)((Symbol)stack.elementAt(top - 2)).value);
                return new Symbol(78, call);
            }
            case 242: {
                final Object call = com.valsalia.cache.ExprOperators.createFunctionCall((String)((Symbol)stack.elementAt(top - 3)).value,
                        ((com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 1)).value).toArray());
                return new Symbol(78, call);
            }
            case 243: {
                final String name = (String)((Symbol)stack.elementAt(top - 3)).value;
                // Only COUNT, compared without case, may take the star. It is passed as a
                // one-element array whose single argument is null. Any other name raises the
                // error.
                if (name.equalsIgnoreCase("COUNT")) {
                    final Object call = com.valsalia.cache.ExprOperators.createFunctionCall(name, new Object[1]);
                    return new Symbol(78, call);
                }
                throw SQLState.SQLException("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.", 270336);
            }
            case 244: {
                // The function name here comes from a nested Symbol, such as a forwarded keyword
                // token, so its value is read one level down.
                final Object call = com.valsalia.cache.ExprOperators.createFunction((String)((Symbol)((Symbol)stack.elementAt(top - 2)).value).value);
                return new Symbol(78, call);
            }
            case 245: {
                final Symbol name = (Symbol)((Symbol)stack.elementAt(top - 3)).value;
                final com.valsalia.global.ObjectArrayList arguments = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 1)).value;
                final Object call = com.valsalia.cache.ExprOperators.createFunctionCall((String)name.value, arguments.toArray());
                return new Symbol(78, call);
            }
            case 246: {
                // Cases 246 to 249 call FunctionCall factories whose arguments sit at fixed
                // offsets. This one passes the name, two values and a trailing unit string.
                final com.valsalia.cache.FunctionCall call = com.valsalia.cache.FunctionCall.createWithUnit((String)((Symbol)stack.elementAt(top - 6)).value, ((Symbol)stack.elementAt(top - 4)).value,
                        ((Symbol)stack.elementAt(top - 2)).value, (String)((Symbol)stack.elementAt(top - 1)).value);
                return new Symbol(78, call);
            }
            case 247: {
                final com.valsalia.cache.FunctionCall call = com.valsalia.cache.FunctionCall.createTernary((String)((Symbol)stack.elementAt(top - 7)).value, ((Symbol)stack.elementAt(top - 5)).value,
                        ((Symbol)stack.elementAt(top - 3)).value, ((Symbol)stack.elementAt(top - 1)).value);
                return new Symbol(78, call);
            }
            case 248: {
                final com.valsalia.cache.FunctionCall call = com.valsalia.cache.FunctionCall.createBinary((String)((Symbol)stack.elementAt(top - 5)).value, ((Symbol)stack.elementAt(top - 3)).value,
                        ((Symbol)stack.elementAt(top - 1)).value);
                return new Symbol(78, call);
            }
            case 249: {
                final com.valsalia.cache.FunctionCall call = com.valsalia.cache.FunctionCall.cast(((Symbol)stack.elementAt(top - 3)).value, (String)((Symbol)stack.elementAt(top - 1)).value);
                return new Symbol(78, call);
            }
            case 250: {
                final com.valsalia.global.ObjectArrayList arguments = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 0)).value;
                // Builds a FunctionCall with code -1 directly from the argument list, without
                // using a factory.
                final com.valsalia.cache.FunctionCall call = new com.valsalia.cache.FunctionCall(-1, arguments.toArray());
                return new Symbol(78, call);
            }
            case 251: {
                // Cases 251 to 258 fold binary operators with fixed codes 17, 21, 22, 18, 15, 19,
                // 20 and 25. The operands are read at top - 2 and top.
                final Object result = computeBinary(17, ((Symbol)stack.elementAt(top - 2)).value, ((Symbol)stack.elementAt(top - 0)).value);
                return new Symbol(78, result);
            }
            case 252: {
                final Object result = computeBinary(21, ((Symbol)stack.elementAt(top - 2)).value, ((Symbol)stack.elementAt(top - 0)).value);
                return new Symbol(78, result);
            }
            case 253: {
                final Object result = computeBinary(22, ((Symbol)stack.elementAt(top - 2)).value, ((Symbol)stack.elementAt(top - 0)).value);
                return new Symbol(78, result);
            }
            case 254: {
                final Object result = computeBinary(18, ((Symbol)stack.elementAt(top - 2)).value, ((Symbol)stack.elementAt(top - 0)).value);
                return new Symbol(78, result);
            }
            case 255: {
                final Object result = computeBinary(15, ((Symbol)stack.elementAt(top - 2)).value, ((Symbol)stack.elementAt(top - 0)).value);
                return new Symbol(78, result);
            }
            case 256: {
                final Object result = computeBinary(19, ((Symbol)stack.elementAt(top - 2)).value, ((Symbol)stack.elementAt(top - 0)).value);
                return new Symbol(78, result);
            }
            case 257: {
                final Object result = computeBinary(20, ((Symbol)stack.elementAt(top - 2)).value, ((Symbol)stack.elementAt(top - 0)).value);
                return new Symbol(78, result);
            }
            case 258: {
                final Object result = computeBinary(25, ((Symbol)stack.elementAt(top - 2)).value, ((Symbol)stack.elementAt(top - 0)).value);
                return new Symbol(78, result);
            }
            case 259: {
                final Object left = ((Symbol)stack.elementAt(top - 2)).value;
                final Symbol operator = (Symbol)stack.elementAt(top - 1);
                final Object right = ((Symbol)stack.elementAt(top - 0)).value;
                // The operator token's sym is passed as the operator code itself, so these token
                // codes share the numbering that operate expects.
                final Object result = computeBinary(operator.sym, left, right);
                return new Symbol(78, result);
            }
            case 260: {
                // Cases 260 and 261 use the fixed codes 58 and 59.
                final Object result = computeBinary(58, ((Symbol)stack.elementAt(top - 2)).value, ((Symbol)stack.elementAt(top - 0)).value);
                return new Symbol(78, result);
            }
            case 261: {
                final Object result = computeBinary(59, ((Symbol)stack.elementAt(top - 2)).value, ((Symbol)stack.elementAt(top - 0)).value);
                return new Symbol(78, result);
            }
            case 262: {
                // A single operand with code 60 goes through operateNullable instead of
                // computeBinary, so it is not unwrapped.
                final Object result = com.valsalia.cache.ExprOperators.operateNullable(60, ((Symbol)stack.elementAt(top - 0)).value, parser.url);
                return new Symbol(78, result);
            }
            case 263: {
                // Returns the operand unchanged without calling any operator.
                final Object value = ((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(78, value);
            }
            case 264: {
                final Object operand = ((Symbol)stack.elementAt(top - 0)).value;
                Object result;
                // A numeric literal is negated directly with code 24. Any other operand goes
                // through operateNullable with the same code.
                if (operand instanceof Number) {
                    result = com.valsalia.cache.ExprOperators.negateNumber(24, (Number)operand);
                } else {
                    result = com.valsalia.cache.ExprOperators.operateNullable(24, operand, parser.url);
                }
                return new Symbol(78, result);
            }
            case 265: {
                final Object operand = ((Symbol)stack.elementAt(top - 2)).value;
                // The optional Boolean at top - 1 chooses the code: null selects 141 and any
                // non-null value selects 142.
                final Object result = com.valsalia.cache.ExprOperators.operateNullable((Boolean)((Symbol)stack.elementAt(top - 1)).value == null ? 141 : 142, operand, parser.url);
                return new Symbol(78, result);
            }
            case 266: {
                final Object operand = ((Symbol)stack.elementAt(top - 2)).value;
                final Boolean negated = (Boolean)((Symbol)stack.elementAt(top - 1)).value;
                final Object values = ((Symbol)stack.elementAt(top - 0)).value;
                // The left side must reduce to a single value. For example (a) unwraps to a and is
                // accepted, while (a, b) stays an array and raises the IN error. The right side is
                // unwrapped as well before create is called.
                final Object single = unwrapSingle(operand);
                if (single instanceof Object[]) {
                    throw SQLState.SQLException("Syntax Error on IN expression.", 270336);
                }
                final com.valsalia.cache.BinaryExpr predicate = com.valsalia.cache.BinaryExpr.create(single, negated, unwrapSingle(values));
                return new Symbol(78, predicate);
            }
            case 267: {
                final Boolean negated = (Boolean)((Symbol)stack.elementAt(top - 1)).value;
                final ScalarSubquery subquery = (ScalarSubquery)((Symbol)stack.elementAt(top - 0)).value;
                // The subquery form uses BinaryExpr code 38 with the negation flag and no left
                // operand.
                final com.valsalia.cache.BinaryExpr predicate = new com.valsalia.cache.BinaryExpr(38, negated, subquery);
                return new Symbol(78, predicate);
            }
            case 268: {
                final ScalarSubquery subquery = (ScalarSubquery)((Symbol)stack.elementAt(top - 0)).value;
                // Cases 268 and 269 set the operator code on the subquery object in place, using
                // 127 and 128.
                subquery.operator = 127;
                return new Symbol(78, subquery);
            }
            case 269: {
                final ScalarSubquery subquery = (ScalarSubquery)((Symbol)stack.elementAt(top - 0)).value;
                subquery.operator = 128;
                return new Symbol(78, subquery);
            }
            case 270: {
                final Object operand = ((Symbol)stack.elementAt(top - 2)).value;
                final Boolean negated = (Boolean)((Symbol)stack.elementAt(top - 1)).value;
                // Without an explicit escape, a backslash is used.
                final com.valsalia.cache.BinaryExpr predicate = com.valsalia.cache.BinaryExpr.like(operand, ((Symbol)stack.elementAt(top - 0)).value, new Character('\\'), negated);
                return new Symbol(78, predicate);
            }
            case 271: {
                final Object operand = ((Symbol)stack.elementAt(top - 3)).value;
                final Boolean negated = (Boolean)((Symbol)stack.elementAt(top - 2)).value;
                final Object pattern = ((Symbol)stack.elementAt(top - 1)).value;
                final Object escape = ((Symbol)stack.elementAt(top - 0)).value;
                // Only a Character escape is accepted. Any other value raises the LIKE error.
                // Cases 272 and 273 apply the same rules to ILIKE.
                if (escape instanceof Character) {
                    final com.valsalia.cache.BinaryExpr predicate = com.valsalia.cache.BinaryExpr.like(operand, pattern, (Character)escape, negated);
                    return new Symbol(78, predicate);
                }
                throw SQLState.SQLException("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE clause", 270336);
            }
            case 272: {
                final Object operand = ((Symbol)stack.elementAt(top - 2)).value;
                final Boolean negated = (Boolean)((Symbol)stack.elementAt(top - 1)).value;
                final com.valsalia.cache.BinaryExpr predicate = com.valsalia.cache.BinaryExpr.ilike(operand, ((Symbol)stack.elementAt(top - 0)).value, new Character('\\'), negated);
                return new Symbol(78, predicate);
            }
            case 273: {
                final Object operand = ((Symbol)stack.elementAt(top - 3)).value;
                final Boolean negated = (Boolean)((Symbol)stack.elementAt(top - 2)).value;
                final Object pattern = ((Symbol)stack.elementAt(top - 1)).value;
                final Object escape = ((Symbol)stack.elementAt(top - 0)).value;
                if (escape instanceof Character) {
                    final com.valsalia.cache.BinaryExpr predicate = com.valsalia.cache.BinaryExpr.ilike(operand, pattern, (Character)escape, negated);
                    return new Symbol(78, predicate);
                }
                throw SQLState.SQLException("Syntax Error: {escape 'escape-character'} should be used in SQL ILIKE clause", 270336);
            }
            case 274: {
                // Passes the value at top through unchanged.
                final Object value = ((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(78, value);
            }
            case 275: {
                final Boolean negated = (Boolean)((Symbol)stack.elementAt(top - 7)).value;
                // The operand is read at top - 5, the negation flag at top - 7 and the bounds at
                // top - 3 and top - 1, with null as the last argument. Case 276 reads a shorter
                // layout and passes TRUE instead.
                final Object predicate = com.valsalia.cache.BinaryExpr.between(((Symbol)stack.elementAt(top - 5)).value, negated, ((Symbol)stack.elementAt(top - 3)).value,
                        ((Symbol)stack.elementAt(top - 1)).value, null);
                return new Symbol(78, predicate);
            }
            case 276: {
                final Object predicate = com.valsalia.cache.BinaryExpr.between(((Symbol)stack.elementAt(top - 4)).value, (Boolean)((Symbol)stack.elementAt(top - 3)).value,
                        ((Symbol)stack.elementAt(top - 2)).value, ((Symbol)stack.elementAt(top - 0)).value, Boolean.TRUE);
                return new Symbol(78, predicate);
            }
            case 277: {
                // By default, trims spaces from both sides. Case 278 supplies the characters, case
                // 279 the side and case 280 both.
                final com.valsalia.cache.FunctionCall call = com.valsalia.cache.FunctionCall.trim(((Symbol)stack.elementAt(top - 1)).value, " ", "BOTH");
                return new Symbol(80, call);
            }
            case 278: {
                final String characters = (String)((Symbol)stack.elementAt(top - 3)).value;
                final com.valsalia.cache.FunctionCall call = com.valsalia.cache.FunctionCall.trim(((Symbol)stack.elementAt(top - 1)).value, characters, "BOTH");
                return new Symbol(80, call);
            }
            case 279: {
                final String side = (String)((Symbol)stack.elementAt(top - 3)).value;
                final com.valsalia.cache.FunctionCall call = com.valsalia.cache.FunctionCall.trim(((Symbol)stack.elementAt(top - 1)).value, " ", side);
                return new Symbol(80, call);
            }
            case 280: {
                final String side = (String)((Symbol)stack.elementAt(top - 4)).value;
                final String characters = (String)((Symbol)stack.elementAt(top - 3)).value;
                final com.valsalia.cache.FunctionCall call = com.valsalia.cache.FunctionCall.trim(((Symbol)stack.elementAt(top - 1)).value, characters, side);
                return new Symbol(80, call);
            }
            case 281: {
                final Object value = ((Symbol)stack.elementAt(top - 0)).value;
                // List started here. Case 282 appends to it after skipping the separator.
                final com.valsalia.global.ObjectArrayList list = new com.valsalia.global.ObjectArrayList(10);
                list.add(value);
                return new Symbol(96, list);
            }
            case 282: {
                final com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 2)).value;
                final Object value = ((Symbol)stack.elementAt(top - 0)).value;
                list.add(value);
                return new Symbol(96, list);
            }
            case 283:
            case 284: {
                // Cases 283 and 284 forward a number unchanged.
                final Number number = (Number)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(73, number);
            }
            case 285: {
                // Unary FunctionCall made from the name at top - 2 and the argument at top - 1.
                final Object call = com.valsalia.cache.FunctionCall.createUnary((String)((Symbol)stack.elementAt(top - 2)).value, ((Symbol)stack.elementAt(top - 1)).value);
                return new Symbol(79, call);
            }
            case 286: {
                // Cases 286 and 287 let this slot hold either a text value or a placeholder.
                final String text = (String)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(81, text);
            }
            case 287: {
                final com.valsalia.cache.Placeholder parameter = (com.valsalia.cache.Placeholder)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(81, parameter);
            }
            case 288: {
                final Object condition = ((Symbol)stack.elementAt(top - 2)).value;
                final Object result = ((Symbol)stack.elementAt(top - 0)).value;
                // Layout of the list: slot 0 holds the operand, slot 1 the fallback value, and
                // condition and result pairs follow from slot 2. Both reserved slots start as
                // null.
                final com.valsalia.global.ObjectArrayList list = new com.valsalia.global.ObjectArrayList(10);
                list.add((Object)null);
                list.add((Object)null);
                list.add(condition);
                list.add(result);
                return new Symbol(100, list);
            }
            case 289: {
                final com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 4)).value;
                final Object condition = ((Symbol)stack.elementAt(top - 2)).value;
                final Object result = ((Symbol)stack.elementAt(top - 0)).value;
                // Each further pair is appended after the existing ones, so pairs keep their
                // source order.
                list.add(condition);
                list.add(result);
                return new Symbol(100, list);
            }
            case 290: {
                final com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 1)).value;
                return new Symbol(99, list);
            }
            case 291: {
                final com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 3)).value;
                final Object otherwise = ((Symbol)stack.elementAt(top - 1)).value;
                // Fills slot 1 with the fallback. For example, operand x, fallback 'b' and one
                // pair 1 to 'a' give [x, 'b', 1, 'a'] once case 293 has run.
                list.set(1, otherwise);
                return new Symbol(99, list);
            }
            case 292: {
                final Object operand = ((Symbol)stack.elementAt(top - 2)).value;
                final com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 1)).value;
                // Fills slot 0 with the operand. Case 293 fills both reserved slots.
                list.set(0, operand);
                return new Symbol(99, list);
            }
            case 293: {
                final Object operand = ((Symbol)stack.elementAt(top - 4)).value;
                final com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 3)).value;
                final Object otherwise = ((Symbol)stack.elementAt(top - 1)).value;
                list.set(0, operand);
                list.set(1, otherwise);
                return new Symbol(99, list);
            }
            case 294: {
                final Boolean flag = (Boolean)((Symbol)stack.elementAt(top - 4)).value;
                final com.valsalia.global.ObjectArrayList columns = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 3)).value;
                final String name = (String)((Symbol)stack.elementAt(top - 2)).value;
                final com.valsalia.sql.common.TableInfo table = (com.valsalia.sql.common.TableInfo)((Symbol)stack.elementAt(top - 0)).value;
                // The constructor receives the table, name, column list and flag in a different
                // order from the one in which they were read.
                final ColumnInfo2 statement = new ColumnInfo2(table, name, columns, flag);
                return new Symbol(21, statement);
            }
            case 295:
                // Optional list. Case 296 reads it at top.
                return new Symbol(83, null);
            case 296: {
                final com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(83, list);
            }
            case 297: {
                final String name = (String)((Symbol)stack.elementAt(top - 0)).value;
                // Entries in this list are either a plain name or, from cases 299 and 300, a
                // {name, length} array. Case 312 tells the two apart with instanceof.
                final com.valsalia.global.ObjectArrayList list = new com.valsalia.global.ObjectArrayList(10);
                list.add(name);
                return new Symbol(82, list);
            }
            case 298: {
                final com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 2)).value;
                final String name = (String)((Symbol)stack.elementAt(top - 0)).value;
                list.add(name);
                return new Symbol(82, list);
            }
            case 299: {
                final String name = (String)((Symbol)stack.elementAt(top - 3)).value;
                final Number length = (Number)((Symbol)stack.elementAt(top - 1)).value;
                final com.valsalia.global.ObjectArrayList list = new com.valsalia.global.ObjectArrayList(10);
                list.add((Object)new Object[]{name, length});
                return new Symbol(82, list);
            }
            case 300: {
                final com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 5)).value;
                final String name = (String)((Symbol)stack.elementAt(top - 3)).value;
                final Number length = (Number)((Symbol)stack.elementAt(top - 1)).value;
                list.add((Object)new Object[]{name, length});
                return new Symbol(82, list);
            }
            case 301: {
                final com.valsalia.global.ObjectArrayList names = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 2)).value;
                final com.valsalia.sql.common.TableInfo table = (com.valsalia.sql.common.TableInfo)((Symbol)stack.elementAt(top - 0)).value;
                // Names read two places below the table are passed to ColumnClause together with
                // the table.
                final ColumnClause statement = new ColumnClause(table, names);
                return new Symbol(22, statement);
            }
            case 302:
                // Optional list. Case 303 reads it at top.
                return new Symbol(84, null);
            case 303: {
                final com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(84, list);
            }
            case 304: {
                final String name = (String)((Symbol)stack.elementAt(top - 0)).value;
                // Plain name, or, in case 305, a dotted name built as in case 136.
                return new Symbol(56, name);
            }
            case 305: {
                final String qualifier = (String)((Symbol)stack.elementAt(top - 2)).value;
                final String name = (String)((Symbol)stack.elementAt(top - 0)).value;
                final String qualifiedName = new StringBuffer().append(qualifier).append(".").append(name).toString();
                return new Symbol(56, qualifiedName);
            }
            case 306: {
                final String name = (String)((Symbol)stack.elementAt(top - 0)).value;
                // Name list. Case 307 appends to it after skipping the separator.
                final com.valsalia.global.ObjectArrayList list = new com.valsalia.global.ObjectArrayList(10);
                list.add(name);
                return new Symbol(63, list);
            }
            case 307: {
                final com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 2)).value;
                final String name = (String)((Symbol)stack.elementAt(top - 0)).value;
                list.add(name);
                return new Symbol(63, list);
            }
            case 308:
                // Cases 308 and 309 give null or the name. Cases 310 and 311 give null or TRUE.
                return new Symbol(89, null);
            case 309: {
                final String name = (String)((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(89, name);
            }
            case 310:
                return new Symbol(86, null);
            case 311: {
                final Boolean flag = Boolean.TRUE;
                return new Symbol(86, flag);
            }
            case 312: {
                final Object option = ((Symbol)stack.elementAt(top - 9)).value;
                final Boolean flag = (Boolean)((Symbol)stack.elementAt(top - 7)).value;
                final com.valsalia.global.ObjectArrayList names = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 6)).value;
                final String indexFile = (String)((Symbol)stack.elementAt(top - 5)).value;
                final com.valsalia.sql.common.TableInfo table = (com.valsalia.sql.common.TableInfo)((Symbol)stack.elementAt(top - 3)).value;
                final com.valsalia.global.ObjectArrayList expressions = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 1)).value;
                // Names and index expressions must have equal counts. For example, 3 names and 2
                // expressions report 1 missing index expression, and the opposite reports missing
                // names. These errors use code 139264 instead of 270336.
                if (names.size() != expressions.size()) {
                    if (names.size() > expressions.size()) {
                        throw SQLState.SQLException(new StringBuffer()
                                .append("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed ")
                                .append(names.size() - expressions.size()).append(" index expression.").toString(), 139264);
                    }
                    if (names.size() < expressions.size()) {
                        throw SQLState.SQLException(new StringBuffer()
                                .append("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed ")
                                .append(expressions.size() - names.size()).append(" indexName.").toString(), 139264);
                    }
                }
                final IndexDefinition[] keys = new IndexDefinition[expressions.size()];
                // Copies the expression entries into an array in order, so keys[i] pairs with
                // names.get(i).
                expressions.copyInto(keys);
                for (int i = 0; i < keys.length; i++) {
                    final Object name = names.get(i);
                    // A {name, length} entry sets the index name and uses the length as extraInfo.
                    // For example, {"k", 10} gives extraInfo 10. A plain name sets extraInfo to 0.
                    if (name instanceof Object[]) {
                        keys[i].setIndexName(((Object[])name)[0]);
                        keys[i].extraInfo = ((Number)((Object[])name)[1]).intValue();
                    } else {
                        keys[i].setIndexName(name);
                        keys[i].extraInfo = 0;
                    }
                }
                final CreateTableNode statement = new CreateTableNode(table, indexFile, flag, option, keys);
                return new Symbol(20, statement);
            }
            case 313: {
                // Index key list. Case 314 appends to it after skipping the separator.
                final IndexDefinition key = (IndexDefinition)((Symbol)stack.elementAt(top - 0)).value;
                final com.valsalia.global.ObjectArrayList list = new com.valsalia.global.ObjectArrayList(10);
                list.add(key);
                return new Symbol(85, list);
            }
            case 314: {
                final com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)((Symbol)stack.elementAt(top - 2)).value;
                final IndexDefinition key = (IndexDefinition)((Symbol)stack.elementAt(top - 0)).value;
                list.add(key);
                return new Symbol(85, list);
            }
            case 315: {
                final Object expression = ((Symbol)stack.elementAt(top - 1)).value;
                final IndexDefinition key = (IndexDefinition)((Symbol)stack.elementAt(top - 0)).value;
                // The expression becomes both the key's indexName, through toString(), and its
                // columnInfo.
                key.indexName = expression.toString();
                key.columnInfo = expression;
                return new Symbol(87, key);
            }
            case 316: {
                final Boolean secondType = (Boolean)((Symbol)stack.elementAt(top - 3)).value;
                final Boolean thirdType = (Boolean)((Symbol)stack.elementAt(top - 2)).value;
                final Boolean descending = (Boolean)((Symbol)stack.elementAt(top - 1)).value;
                final Object filter = ((Symbol)stack.elementAt(top - 0)).value;
                final IndexDefinition key = new IndexDefinition();
                // position starts at 1, becomes 2 when the second flag is present and 3 when the
                // third is. The third flag is checked last, so it wins when both are set.
                key.position = 1;
                if (secondType != null) {
                    key.position = 2;
                }
                if (thirdType != null) {
                    key.position = 3;
                }
                // Descending depends only on presence. The filter is stored both as its toString()
                // text and as the object itself.
                key.descending = descending != null;
                if (filter != null) {
                    key.expression = filter.toString();
                    key.tag = filter;
                }
                return new Symbol(88, key);
            }
            case 317:
                // Cases 317 to 329 are optional flags and values: null when absent, TRUE when
                // present. Case 327 is the exception and wraps its value in a one-element array.
                return new Symbol(90, null);
            case 318:
                return new Symbol(90, null);
            case 319: {
                final Boolean flag = Boolean.TRUE;
                return new Symbol(90, flag);
            }
            case 320:
                return new Symbol(91, null);
            case 321: {
                final Boolean flag = Boolean.TRUE;
                return new Symbol(91, flag);
            }
            case 322:
                return new Symbol(92, null);
            case 323: {
                final Boolean flag = Boolean.TRUE;
                return new Symbol(92, flag);
            }
            case 324:
                return new Symbol(93, null);
            case 325: {
                final Object filter = ((Symbol)stack.elementAt(top - 0)).value;
                return new Symbol(93, filter);
            }
            case 326:
                return new Symbol(95, null);
            case 327: {
                final Object value = ((Symbol)stack.elementAt(top - 0)).value;
                final Object[] wrapped = {value};
                return new Symbol(95, wrapped);
            }
            case 328:
                return new Symbol(94, null);
            case 329: {
                final Boolean flag = Boolean.TRUE;
                return new Symbol(94, flag);
            }
            case 330:
                return new Symbol(94, null);
            case 331: {
                final Boolean flag = (Boolean)((Symbol)stack.elementAt(top - 1)).value;
                final String name = (String)((Symbol)stack.elementAt(top - 0)).value;
                // Cases 331 and 332 pass the name and the flag read one place below it.
                final SessionOption statement = new SessionOption(name, flag);
                return new Symbol(23, statement);
            }
            case 332: {
                final Boolean flag = (Boolean)((Symbol)stack.elementAt(top - 1)).value;
                final String name = (String)((Symbol)stack.elementAt(top - 0)).value;
                final NamedFlagOption statement = new NamedFlagOption(name, flag);
                return new Symbol(24, statement);
            }
            case 333: {
                final Object expression = ((Symbol)stack.elementAt(top - 0)).value;
                // Wraps the expression read at top, unchanged, in ObjectValue.
                final ObjectValue statement = new ObjectValue(expression);
                return new Symbol(14, statement);
            }
            case 334: {
                final Boolean flag = (Boolean)((Symbol)stack.elementAt(top - 1)).value;
                final com.valsalia.sql.common.TableInfo table = (com.valsalia.sql.common.TableInfo)((Symbol)stack.elementAt(top - 0)).value;
                // Cases 334 and 335 pass table and flag. Cases 336 and 337 take only the table.
                final FlagClause statement = new FlagClause(table, flag);
                return new Symbol(7, statement);
            }
            case 335: {
                final Boolean flag = (Boolean)((Symbol)stack.elementAt(top - 1)).value;
                final com.valsalia.sql.common.TableInfo table = (com.valsalia.sql.common.TableInfo)((Symbol)stack.elementAt(top - 0)).value;
                final SequenceCreateOp statement = new SequenceCreateOp(table, flag);
                return new Symbol(8, statement);
            }
            case 336: {
                final com.valsalia.sql.common.TableInfo table = (com.valsalia.sql.common.TableInfo)((Symbol)stack.elementAt(top - 0)).value;
                final ExpressionNode statement = new ExpressionNode(table);
                return new Symbol(9, statement);
            }
            case 337: {
                final com.valsalia.sql.common.TableInfo table = (com.valsalia.sql.common.TableInfo)((Symbol)stack.elementAt(top - 0)).value;
                final OperandNode statement = new OperandNode(table);
                return new Symbol(10, statement);
            }
            case 338: {
                final com.valsalia.sql.common.TableInfo table = (com.valsalia.sql.common.TableInfo)((Symbol)stack.elementAt(top - 1)).value;
                final com.valsalia.global.IntHashMap actions = (com.valsalia.global.IntHashMap)((Symbol)stack.elementAt(top - 0)).value;
                // The actions map comes from cases 340 and 341, with one list per action code.
                final AggregateTypeBase statement = new AggregateTypeBase(table, actions);
                return new Symbol(6, statement);
            }
            case 339: {
                final com.valsalia.sql.common.TableInfo table = (com.valsalia.sql.common.TableInfo)((Symbol)stack.elementAt(top - 2)).value;
                final String name = (String)((Symbol)stack.elementAt(top - 0)).value;
                // Builds by hand the same shape that a single code-70 action from case 346 would
                // produce through case 340: key 70 mapped to a one-name list.
                final com.valsalia.global.IntHashMap actions = new com.valsalia.global.IntHashMap();
                final com.valsalia.global.ObjectArrayList list = new com.valsalia.global.ObjectArrayList(10);
                list.add(name);
                actions.put(70, list);
                final AggregateTypeBase statement = new AggregateTypeBase(table, actions);
                return new Symbol(6, statement);
            }
            case 340: {
                // The action's sym becomes the map key and its value starts that key's list.
                final Symbol action = (Symbol)((Symbol)stack.elementAt(top - 0)).value;
                final com.valsalia.global.IntHashMap actions = new com.valsalia.global.IntHashMap();
                final com.valsalia.global.ObjectArrayList list = new com.valsalia.global.ObjectArrayList(10);
                list.add(action.value);
                actions.put(action.sym, list);
                return new Symbol(67, actions);
            }
            case 341: {
                final com.valsalia.global.IntHashMap actions = (com.valsalia.global.IntHashMap)((Symbol)stack.elementAt(top - 2)).value;
                final Symbol action = (Symbol)((Symbol)stack.elementAt(top - 0)).value;
                // Actions of the same kind are grouped under one key in source order. For example,
                // two code-108 actions give key 108 mapped to a list of two columns.
                com.valsalia.global.ObjectArrayList list = (com.valsalia.global.ObjectArrayList)actions.get(action.sym);
                if (list == null) {
                    list = new com.valsalia.global.ObjectArrayList(10);
                    actions.put(action.sym, list);
                }
                list.add(action.value);
                return new Symbol(67, actions);
            }
            case 342: {
                final ColumnDefinition column = (ColumnDefinition)((Symbol)stack.elementAt(top - 0)).value;
                // Cases 342 to 346 tag each action with code 108, 112, 66, 110 or 70. Case 345
                // carries an {oldName, newName} array.
                final Symbol action = new Symbol(108, column);
                return new Symbol(68, action);
            }
            case 343: {
                final ColumnDefinition column = (ColumnDefinition)((Symbol)stack.elementAt(top - 0)).value;
                final Symbol action = new Symbol(112, column);
                return new Symbol(68, action);
            }
            case 344: {
                final String name = (String)((Symbol)stack.elementAt(top - 0)).value;
                final Symbol action = new Symbol(66, name);
                return new Symbol(68, action);
            }
            case 345: {
                final String oldName = (String)((Symbol)stack.elementAt(top - 2)).value;
                final String newName = (String)((Symbol)stack.elementAt(top - 0)).value;
                final Symbol action = new Symbol(110, new String[]{oldName, newName});
                return new Symbol(68, action);
            }
            case 346: {
                final String name = (String)((Symbol)stack.elementAt(top - 0)).value;
                final Symbol action = new Symbol(70, name);
                return new Symbol(68, action);
            }
            case 347:
                // Optional flags. Case 348 gives TRUE when present, and case 350 gives FALSE
                // instead.
                return new Symbol(71, null);
            case 348: {
                final Boolean flag = Boolean.TRUE;
                return new Symbol(71, flag);
            }
            case 349:
                return new Symbol(72, null);
            case 350: {
                final Boolean flag = Boolean.FALSE;
                return new Symbol(72, flag);
            }
            case 351: {
                // entering a nested subquery
                final Object result = null;
                marker = (Symbol)stack.elementAt(top - 0);
                // Opens a new subquery level. Per-level lists in parser.pendingBuffer and
                // parser.nullBuffer are indexed by depth. Every increment here must be matched
                // by exactly one decrement in case 352, or later levels will file their subqueries
                // in the wrong list.
                parser.position++;
                // The returned value is always null, because this reduction exists only for the
                // change to position.
                return new Symbol(117, result);
            }
            case 352: {
                if (((Symbol)stack.elementAt(top - 2)).value != null) {
                    final ScalarSubquery outerExpression = (ScalarSubquery)((Symbol)stack.elementAt(top - 2)).value;
                }
                marker = (Symbol)stack.elementAt(top - 3);
                final BetweenNode select = (BetweenNode)((Symbol)stack.elementAt(top - 1)).value;
                // Each subquery gets a SubqueryPlan and a ScalarSubquery. The plan goes into
                // pendingBuffer and the expression into nullBuffer.
                final SubqueryPlan plan = new SubqueryPlan(select);
                final ScalarSubquery expression = new ScalarSubquery();
                // Any subqueries filed at the nested depth belong to this subquery and are
                // attached as children of both the plan and the select. The test is size >
                // position, not the exact-size test that the statement cases use.
                if (parser.pendingBuffer.size() > parser.position) {
                    plan.children = select.nodes = SubqueryPlan.collect((com.valsalia.global.ObjectArrayList)parser.pendingBuffer.removeAt(parser.position));
                    expression.children = select.args = ScalarSubquery.collect((com.valsalia.global.ObjectArrayList)parser.nullBuffer.removeAt(parser.position));
                }
                // make sure the enclosing level has its lists before registering this subquery
                while (parser.pendingBuffer.size() < parser.position) {
                    // Pads both buffers in step until the list for the enclosing depth exists. For
                    // example, the first subquery at depth 0 arrives with position 1 and empty
                    // buffers, so one list is added to each buffer.
                    parser.pendingBuffer.add((Object)new com.valsalia.global.ObjectArrayList(5));
                    parser.nullBuffer.add((Object)new com.valsalia.global.ObjectArrayList(5));
                }
                // Goes back to the enclosing depth before filing. In the example above, position
                // drops from 1 to 0 and the plan lands at index 0 of list 0. pendingBuffer now has
                // size 1, which equals position + 1, so case 45 or case 3 drains the list when the
                // outer statement reduces.
                parser.position--;
                ((com.valsalia.global.ObjectArrayList)parser.pendingBuffer.get(parser.position)).add(plan);
                ((com.valsalia.global.ObjectArrayList)parser.nullBuffer.get(parser.position)).add(expression);
                return new Symbol(35, expression);
            }
            default: {
                // Reached only for an actionId that no case handles.
                throw new SQLException("Invalid action number found in internal parse table");
            }
        }
    }
}
