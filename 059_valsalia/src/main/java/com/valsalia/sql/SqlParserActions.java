/*
 * Supplies the semantic actions of a table-driven SQL parser. reduce receives an action number,
 * the parser tables and the symbol stack, reads right-hand-side values at fixed offsets below
 * value_loc, and returns a new ParseSymbol. That symbol's value is the node, list, map or
 * expression built from those values. Most actions pass a child value up unchanged, start a list
 * with one element, or append in place to a list an earlier reduction produced, so lists grow as
 * the parser reduces left to right. Expression actions hand off to ExpressionUtil,
 * ExpressionFormatter and FunctionExpr, and a few grammar rules are enforced by throwing
 * SQLException. Subquery nesting goes through parserState: action 352 deepens the scope, 353
 * closes it and files entries into per-depth lists, and actions 3, 37 and 45 later drain the list
 * at their own depth.
 */
package com.valsalia.sql;

import com.valsalia.expr.AliasExpr;
import com.valsalia.expr.ColumnExpr;
import com.valsalia.expr.ExpressionFormatter;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.expr.FunctionExpr;
import com.valsalia.global.EntryList;
import com.valsalia.global.IntKeyMap;
import com.valsalia.global.ParseStack;
import com.valsalia.global.SQLState;
import com.valsalia.parser.ParseSymbol;
import com.valsalia.parser.ParserTables;
import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;

/**
 * Keeps no parse state of its own apart from parserState, so every call to reduce reads that
 * object and may change it.
 */
class SqlParserActions {
    /**
     * Per-parse state shared by all reductions. mode and defaultMode are passed into node and
     * expression builders. stack and aliasStack hold one EntryList per subquery nesting level,
     * indexed by depth. It must be assigned before any action that dereferences it runs.
     */
    ParserState parserState;

    /** 修剪自己，使之成为一个AliasExpr */
    private static final AliasExpr wrapValue(Object key, String alias) {
        // Builds the aliased select item for actions 141 and 142. The three branches produce the
        // result as follows: a bare AliasExpr with no expression yet is reused as is; a null key
        // becomes an AliasExpr whose name and expression are both the text null; any other key
        // becomes the expression of a new AliasExpr named by its toString. Example: a ColumnExpr
        // whose toString is a+b, with alias total, yields an AliasExpr named a+b that holds that
        // ColumnExpr as its expression and has alias total.
        AliasExpr result;
        // Reusing the instance means the alias is written onto the object taken from the stack,
        // not onto a copy.
        if (key instanceof AliasExpr && ((AliasExpr) key).getExpression() == null) {
            result = (AliasExpr) key;
        } else {
            // A null key has no toString to call, so it gets fixed name and expression text
            // instead, and its override is cleared.
            if (key == null) {
                result = new AliasExpr("null");
                result.setExpression("null");
                result.setOverride(null);
            } else {
                result = new AliasExpr(key.toString());
                result.setExpression(key);
            }
        }
        // Runs on every branch, so the reused AliasExpr also loses any alias it carried before.
        result.setAlias(alias);
        return result;
    }

    /** 得到expr是否是一个有能力做为一个布尔表达式的对象 */
    private static final Object checkBooleanExpression(Object result, String orign)
            throws SQLException {
        // Used by actions 171, 204 and 210 before a condition is stored. The value is first
        // resolved in the given mode and only the resolved form's type is tested. The resolved
        // value, not the raw input, is what the caller receives and keeps.
        Object converted = ExpressionUtil.resolve(result, orign);
        final int resultType = ExpressionUtil.getType(converted);
        // Exactly two type codes from ExpressionUtil.getType pass. Anything else fails with code
        // 270336, the code most grammar checks in this class use.
        if (resultType != -7 && resultType != -80298029) {
            throw SQLState.SQLException(
                "Syntax Error: Can't confirm whether " + result + " is a boolean expression.",
                270336);
        }
        return converted;
    }

    /** 设置其 Alias */
    private static final void setAlias(Object o, String alias) throws SQLException {
        // Only result sets and qualified names can take an alias. Any other object is left
        // untouched and the alias is dropped without error, which lets actions 162 and 163 accept
        // every kind of table source.
        if (o instanceof BaseResultSet) {
            ((BaseResultSet) o).setAlias(alias);
        } else if (o instanceof QualifiedName) {
            ((QualifiedName) o).setAlias(alias);
        }
    }

    /** 做运算 */
    private Object evaluateOperator(int operator, Object left, Object right) throws SQLException {
        // Unwrapping first means a one-element array from any earlier action is treated as its
        // single element. Longer arrays reach ExpressionUtil.binary unchanged.
        left = unwrapSingle(left);
        right = unwrapSingle(right);

        // The fourth argument is always 0 here. The operator code comes from the calling action
        // and the mode from parserState.
        return ExpressionUtil.binary(operator, left, right, 0, parserState.mode);
    }

    /**
     * Returns the sole element of a one-element Object[]. Empty arrays, longer arrays and
     * non-arrays come back as given. Example: {x} gives x, while {x, y} stays a two-element array.
     */
    private static final Object unwrapSingle(Object left) {
        if (left instanceof Object[]) {
            Object[] al = (Object[]) left;
            if (al.length == 1) {
                left = al[0];
            }
        }
        return left;
    }

    /**
     * Runs the action for one reduction. value_loc is the stack index of the rightmost
     * right-hand-side symbol, so elementAt(value_loc - k) is the symbol k places before it.
     * Offsets a case skips hold symbols whose values it does not need. Several cases also mutate
     * objects taken from the stack, such as lists, join nodes, ResultHolders and token symbols, so
     * anything else holding them sees the change.
     */
    public final ParseSymbol reduce(
        int action,
        ParserTables pT,
        ParseStack param,
        final int value_loc)
        throws java.sql.SQLException {
        switch (action) {
            // This is the only action that calls pT.doneParsing. It takes the select node one
            // below the top and does not read the top symbol.
            case 0 : {
                SelectNode select = (SelectNode) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                pT.doneParsing();
                return new ParseSymbol(0, select);
            }
            // Starts the SelectNode for the first statement and stamps it with
            // parserState.defaultMode. Action 2 appends later statements to this same node, so the
            // mode is set once per node.
            case 1 : {
                TableNode table = (TableNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                SelectNode select = new SelectNode();
                select.mode = parserState.defaultMode;
                select.items.add(table);
                return new ParseSymbol(1, select);
            }
            // Appends in place to the SelectNode built earlier, keeping statements in source
            // order.
            case 2 : {
                SelectNode r1 = (SelectNode) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                TableNode r2 = (TableNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                SelectNode result = r1;
                result.items.add(r2);
                return new ParseSymbol(1, result);
            }
            // Attaches an alias and any pending subquery entries to a finished statement. Entries
            // are drained only when the list at the current depth is the last one, which is when
            // the stack size equals depth + 1. For example, depth 0 with one list present
            // qualifies, while depth 0 with two lists does not.
            case 3 : {
                TableNode table = (TableNode) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                String alias = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                table.alias = (alias != null && alias.length() > 1) ? alias : "";
                // Both stacks are removed at the same index. Action 353 keeps stack and aliasStack
                // the same length, and removing from only one would misalign every later depth.
                if (parserState.stack.size() == parserState.depth + 1) {
                    table.where =
                        WhereNode.combine(
                            ((EntryList) parserState.stack.remove(parserState.depth)));
                    table.holder =
                        ResultHolder.combine(
                            ((EntryList) parserState.aliasStack.remove(parserState.depth)));
                }
                return new ParseSymbol(2, table);
            }
            // Cases 4 to 31 each lift one kind of statement node unchanged into the shared kind 3,
            // so a statement list can hold any of them. The casts only make a mismatched value
            // fail at once with a ClassCastException.
            case 4 : {
                OptionList option = (OptionList) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, option);
            }
            case 5 : {
                InsertNode insert = (InsertNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, insert);
            }
            case 6 : {
                ColumnDefNode columnDef = (ColumnDefNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, columnDef);
            }
            case 7 : {
                DropNode d = (DropNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, d);
            }
            case 8 : {
                ClauseNode clause = (ClauseNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, clause);
            }
            case 9 : {
                BinaryNode binary = (BinaryNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, binary);
            }
            case 10 : {
                IndexDefinition index = (IndexDefinition) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, index);
            }
            case 11 : {
                ColumnListNode columnList = (ColumnListNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, columnList);
            }
            case 12 : {
                ColumnBase columnBase = (ColumnBase) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, columnBase);
            }
            case 13 : {
                DataTypeNode n = (DataTypeNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, n);
            }
            case 14 : {
                LiteralNode literal = (LiteralNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, literal);
            }
            case 15 : {
                CheckNode check = (CheckNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, check);
            }
            case 16 : {
                NotNullNode notNull = (NotNullNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, notNull);
            }
            case 17 : {
                UniqueNode unique = (UniqueNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, unique);
            }
            case 18 : {
                PrimaryKeyNode p = (PrimaryKeyNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, p);
            }
            case 19 : {
                ForeignKeyNode f = (ForeignKeyNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, f);
            }
            case 20 : {
                IdentityNode identity = (IdentityNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, identity);
            }
            case 21 : {
                SequenceNode sequence = (SequenceNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, sequence);
            }
            case 22 : {
                OrderNode order = (OrderNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, order);
            }
            case 23 : {
                AlterSequenceNode alter = (AlterSequenceNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, alter);
            }
            case 24 : {
                ViewNode viewNode = (ViewNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, viewNode);
            }
            case 25 : {
                ColumnsSpec spec = (ColumnsSpec) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, spec);
            }
            case 26 : {
                SimpleNode simple = (SimpleNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, simple);
            }
            case 27 : {
                NamedNode namedNode = (NamedNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, namedNode);
            }
            case 28 : {
                ConstraintNode c = (ConstraintNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, c);
            }
            case 29 : {
                ReferenceNode r = (ReferenceNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, r);
            }
            case 30 : {
                EmptyNode empty = (EmptyNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, empty);
            }
            // TableRefNode values such as those built by actions 97 and 98 reach the statement
            // level through this case.
            case 31 : {
                TableRefNode p = (TableRefNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(3, p);
            }
            // An empty statement yields a fresh EmptyNode rather than null, so this alternative
            // never produces a null value.
            case 32 : {
                EmptyNode n = new EmptyNode();
                return new ParseSymbol(15, n);
            }
            // Pairs the name with the value on top. The value stays an untyped Object, so
            // BinaryNode must accept any expression shape.
            case 33 : {
                QualifiedName r1 = (QualifiedName) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                Object r2 = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                BinaryNode b = new BinaryNode(r1, r2);
                return new ParseSymbol(12, b);
            }
            // Reads the name three below the top, the list one below and the value on top. The
            // symbol two below the top is not read.
            case 34 : {
                QualifiedName r1 = (QualifiedName) ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                EntryList r2 = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                Object r3 = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                ClauseNode n = new ClauseNode(r1, r2, r3);
                return new ParseSymbol(13, n);
            }
            // Starts a list of name/value pairs, each stored as a two-element Object[] {name,
            // value}. The symbol one below the top is not read. Example: a name a with value 1
            // yields a list holding {a, 1}.
            case 35 : {
                String r1 = (String) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object r2 = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                EntryList result = new EntryList(10);
                result.add(new Object[] { r1, r2 });
                return new ParseSymbol(51, result);
            }
            // Appends the next pair in place to the list four below the top, skipping the symbols
            // at offsets 3 and 1. Example: after a then b the list is [{a, 1}, {b, 2}].
            case 36 : {
                EntryList r1 = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 4)).value;
                String r2 = (String) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object r3 = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                EntryList result = r1;
                result.add(new Object[] { r2, r3 });
                return new ParseSymbol(51, result);
            }
            // Finishes a query block. The OptionList two below the top gets its ORDER BY list and
            // locking flag. Pending subquery entries at this depth are then merged into it.
            case 37 : {
                OptionList result = (OptionList) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                EntryList order = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                Boolean lock = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 0)).value;

                result.orderBy = order;
                // A null lock leaves forUpdate as the OptionList already has it. FALSE sets it to
                // false without the table check.
                if (lock != null) {
                    result.forUpdate = lock.booleanValue();
                    if (result.forUpdate) {
                        // Locking is refused for any join and for more than one table. Two tables
                        // with no join still fail because the size test is separate.
                        if (result.join != null || result.tables.size() > 1) {
                            throw SQLState.SQLException(
                                "Syntax Error: FOR UPDATE can only be used for one table.",
                                270336);
                        }
                    }
                }

                // Unlike actions 3 and 45, this merge passes the existing where and holder in as
                // well, so conditions already present are kept alongside the drained ones.
                if (parserState.stack.size() == parserState.depth + 1) {
                    result.where =
                        WhereNode.combine(result.where,
                            (EntryList) parserState.stack.remove(parserState.depth));
                    result.holder =
                        ResultHolder.combine(
                            result.holder,
                            (EntryList) parserState.aliasStack.remove(parserState.depth));
                }

                return new ParseSymbol(17, result);
            }
            case 38 : {
                OptionList m = (OptionList) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(18, m);
            }
            case 39 : {
                // A join is wrapped in a new OptionList, so every kind 18 value is an OptionList
                // whether or not a join was written.
                JoinNode join = (JoinNode) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                OptionList n = new OptionList(join);
                return new ParseSymbol(18, n);
            }
            // Builds a join from two operands. The join type is the kind of the operator token one
            // below the top, not that token's value.
            case 40 : {
                OptionList r1 = (OptionList) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                ParseSymbol r2 = (ParseSymbol) param.elementAt(value_loc - 1);
                OptionList r3 = (OptionList) ((ParseSymbol) param.elementAt(value_loc - 0)).value;

                JoinNode n = new JoinNode(r1, r2.kind, r3);
                return new ParseSymbol(19, n);
            }
            // Adds the next operand to the existing JoinNode in place and returns that same node,
            // so a chain grows one node rather than nesting new ones.
            case 41 : {
                JoinNode r1 = (JoinNode) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                ParseSymbol r2 = (ParseSymbol) param.elementAt(value_loc - 1);
                OptionList r3 = (OptionList) ((ParseSymbol) param.elementAt(value_loc - 0)).value;

                JoinNode n = r1;
                n.addJoin(r2.kind, r3);

                return new ParseSymbol(19, n);
            }
            // Nests the existing join as the left operand of a new JoinNode. The operator token is
            // one below the top, and the symbol two below is not read.
            case 42 : {
                JoinNode r1 = (JoinNode) ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                ParseSymbol r2 = (ParseSymbol) param.elementAt(value_loc - 1);
                OptionList r3 = (OptionList) ((ParseSymbol) param.elementAt(value_loc - 0)).value;

                JoinNode n = new JoinNode(r1, r2.kind, r3);
                return new ParseSymbol(19, n);
            }
            // Adds a whole join, found one below the top, to r1 in place. The operator kind comes
            // from three below the top, and offsets 2 and 0 are not read.
            case 43 : {
                JoinNode r1 = (JoinNode) ((ParseSymbol) param.elementAt(value_loc - 4)).value;
                ParseSymbol r2 = (ParseSymbol) param.elementAt(value_loc - 3);
                JoinNode r3 = (JoinNode) ((ParseSymbol) param.elementAt(value_loc - 1)).value;

                r1.addJoin(r2.kind, r3);
                return new ParseSymbol(19, r1);
            }
            // Like the previous case, but it builds a new JoinNode around both joins instead of
            // extending r1. Offsets 4, 2 and 0 are not read.
            case 44 : {
                JoinNode r1 = (JoinNode) ((ParseSymbol) param.elementAt(value_loc - 5)).value;
                ParseSymbol r2 = (ParseSymbol) param.elementAt(value_loc - 3);
                JoinNode r3 = (JoinNode) ((ParseSymbol) param.elementAt(value_loc - 1)).value;

                JoinNode n = new JoinNode(r1, r2.kind, r3);
                return new ParseSymbol(19, n);
            }
            // Gathers the parts of a query block from nine stack positions and hands them to
            // OptionList in a different order from their stack order. The symbol five below the
            // top is not read.
            case 45 : {
                Object otherDistinct = ((ParseSymbol) param.elementAt(value_loc - 8)).value;
                Object fetchExpr = ((ParseSymbol) param.elementAt(value_loc - 7)).value;

                EntryList order = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 6)).value;
                EntryList groupby = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 4)).value;

                Object whereExpr = ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                Object[] havingExpr = (Object[]) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                EntryList distinctExpr = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                Object exprList = ((ParseSymbol) param.elementAt(value_loc - 0)).value;

                OptionList result =
                    new OptionList(
                        groupby,
                        otherDistinct,
                        fetchExpr,
                        order,
                        whereExpr,
                        havingExpr,
                        distinctExpr,
                        exprList);

                // Here the drained entries are assigned directly to where and holder, whereas
                // action 37 combines them with the values already present.
                if (parserState.stack.size() == parserState.depth + 1) {
                    result.where = WhereNode.combine((EntryList) parserState.stack.remove(parserState.depth));
                    result.holder =
                        ResultHolder.combine(
                            ((EntryList) parserState.aliasStack.remove(parserState.depth)));
                }

                return new ParseSymbol(16, result);
            }
            // An insert with no column list. The target name is one below the top, the source is
            // on top, and null fills the column-list slot.
            case 46 : {
                InsertNode n =
                    new InsertNode(
                        (QualifiedName) ((ParseSymbol) param.elementAt(value_loc - 1)).value,
                        null,
                        ((ParseSymbol) param.elementAt(value_loc - 0)).value);
                return new ParseSymbol(11, n);
            }
            // An insert with an explicit column list two below the top. Offsets 3 and 1 are not
            // read.
            case 47 : {
                InsertNode n =
                    new InsertNode(
                        (QualifiedName) ((ParseSymbol) param.elementAt(value_loc - 4)).value,
                        (EntryList) ((ParseSymbol) param.elementAt(value_loc - 2)).value,
                        ((ParseSymbol) param.elementAt(value_loc - 0)).value);
                return new ParseSymbol(11, n);
            }
            // Cases 48 to 50 let the insert source be an EntryList, an OptionList or a ColumnExpr.
            // Code that consumes kind 45 therefore has to test the value's type.
            case 48 : {
                EntryList h = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(45, h);
            }
            case 49 : {
                OptionList h = (OptionList) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(45, h);
            }
            case 50 : {
                ColumnExpr h = (ColumnExpr) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(45, h);
            }
            // Pairs the name on top with the Boolean below it. That Boolean may be null when its
            // optional part was absent.
            case 51 : {
                Boolean h = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                QualifiedName name = (QualifiedName) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                OrderNode n = new OrderNode(name, h);
                return new ParseSymbol(26, n);
            }
            // CREATE SEQUENCE. The property map is null when no options were given, so the key
            // test is guarded first. Key 151 is the property the error text calls RESTART, and it
            // is refused here.
            case 52 : {
                Boolean orCreate = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                QualifiedName name = (QualifiedName) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                IntKeyMap result = (IntKeyMap) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                if (result != null && result.containsKey(151)) {
                    throw SQLState.SQLException(
                        "Syntax Error: RESTART properity can't be used in CREATE SEQUENCE.",
                        270336);
                }
                SequenceNode n = new SequenceNode(name, orCreate, result);
                return new ParseSymbol(25, n);
            }
            // ALTER SEQUENCE mirrors the CREATE check. Key 149, which the message calls START, is
            // refused.
            case 53 : {
                QualifiedName name = (QualifiedName) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                IntKeyMap result = (IntKeyMap) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                if (result != null && result.containsKey(149)) {
                    throw SQLState.SQLException(
                        "Syntax Error: START properity can't be used in ALTER SEQUENCE.",
                        270336);
                }
                AlterSequenceNode n = new AlterSequenceNode(name, result);
                return new ParseSymbol(27, n);
            }
            // Absent sequence options yield null, which is why actions 52 and 53 test for null
            // before calling containsKey.
            case 54 : {
                return new ParseSymbol(110, null);
            }
            case 55 : {
                IntKeyMap opt = (IntKeyMap) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(110, opt);
            }
            // Starts the option map from the first packed property. The inner symbol's name
            // becomes the key and its value the entry, stored through SequenceHeader.put.
            case 56 : {
                ParseSymbol seqlst_PACKED =
                    (ParseSymbol) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                IntKeyMap _db = new IntKeyMap();
                SequenceHeader.put(_db, seqlst_PACKED.name, seqlst_PACKED.value);
                return new ParseSymbol(111, _db);
            }
            // Adds the next property to the same map in place. What happens to a repeated property
            // is decided by SequenceHeader.put.
            case 57 : {
                IntKeyMap _db =
                    (IntKeyMap) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                ParseSymbol seqlst_PACKED =
                    (ParseSymbol) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                SequenceHeader.put(_db, seqlst_PACKED.name, seqlst_PACKED.value);
                return new ParseSymbol(111, _db);
            }
            // Cases 58 to 65 each pass the inner ParseSymbol up as kind 109 without unwrapping it,
            // so the map-building actions can still read both its name and its value.
            case 58 : {
                ParseSymbol seqpro =
                    (ParseSymbol) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(109, seqpro);
            }
            case 59 : {
                ParseSymbol seqpro =
                    (ParseSymbol) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(109, seqpro);
            }
            case 60 : {
                ParseSymbol seqpro =
                    (ParseSymbol) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(109, seqpro);
            }
            case 61 : {
                ParseSymbol seqpro =
                    (ParseSymbol) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(109, seqpro);
            }
            case 62 : {
                ParseSymbol seqpro =
                    (ParseSymbol) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(109, seqpro);
            }
            case 63 : {
                ParseSymbol seqpro =
                    (ParseSymbol) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(109, seqpro);
            }
            case 64 : {
                ParseSymbol seqpro =
                    (ParseSymbol) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(109, seqpro);
            }
            case 65 : {
                ParseSymbol seqpro =
                    (ParseSymbol) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(109, seqpro);
            }
            // Sequence data type. Unlike the cases above, the token symbol itself is checked and
            // passed up. Only four token kinds are accepted, and any other type token raises the
            // error whose text lists the allowed types.
            case 66 : {
                ParseSymbol seqpro = (ParseSymbol) param.elementAt(value_loc - 0);
                if (seqpro.kind == 5
                    || seqpro.kind == -6
                    || seqpro.kind == 4
                    || seqpro.kind == -5) {
                    return new ParseSymbol(101, seqpro);
                } else {
                    throw SQLState.SQLException(
                        "Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT",
                        270336);
                }
            }
            // Reuses the keyword token one below the top as the property carrier. Its value is
            // overwritten with the number on top while its name is kept, so action 56 or 57 later
            // stores the number under that name. Cases 68, 69, 71, 73 and 75 follow the same
            // pattern with different produced kinds.
            case 67 : {
                ParseSymbol seqpro = (ParseSymbol) param.elementAt(value_loc - 1);
                seqpro.value = (Number) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(102, seqpro);
            }
            case 68 : {
                ParseSymbol seqpro = (ParseSymbol) param.elementAt(value_loc - 1);
                seqpro.value = (Number) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(107, seqpro);
            }
            case 69 : {
                ParseSymbol seqpro = (ParseSymbol) param.elementAt(value_loc - 1);
                seqpro.value = (Number) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(103, seqpro);
            }
            // Forms without a number clear the token's value to null, so the stored property
            // records only that the keyword appeared. Cases 72, 74 and 76 do the same.
            case 70 : {
                ParseSymbol seqpro = (ParseSymbol) param.elementAt(value_loc - 0);
                seqpro.value = null;
                return new ParseSymbol(104, seqpro);
            }
            case 71 : {
                ParseSymbol seqpro = (ParseSymbol) param.elementAt(value_loc - 1);
                seqpro.value = (Number) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(104, seqpro);
            }
            case 72 : {
                ParseSymbol seqpro = (ParseSymbol) param.elementAt(value_loc - 0);
                seqpro.value = null;
                return new ParseSymbol(105, seqpro);
            }
            case 73 : {
                ParseSymbol seqpro = (ParseSymbol) param.elementAt(value_loc - 1);
                seqpro.value = (Number) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(105, seqpro);
            }
            case 74 : {
                ParseSymbol seqpro = (ParseSymbol) param.elementAt(value_loc - 0);
                seqpro.value = null;
                return new ParseSymbol(106, seqpro);
            }
            case 75 : {
                ParseSymbol seqpro = (ParseSymbol) param.elementAt(value_loc - 1);
                seqpro.value = (Number) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(106, seqpro);
            }
            case 76 : {
                ParseSymbol seqpro = (ParseSymbol) param.elementAt(value_loc - 0);
                seqpro.value = null;
                return new ParseSymbol(108, seqpro);
            }
            // Unlike 76, this form keeps whatever value the token already carried.
            case 77 : {
                ParseSymbol seqpro = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(108, seqpro);
            }
            // Produces a fresh SimpleNode that takes nothing from the stack.
            case 78 : {
                SimpleNode result = new SimpleNode();
                return new ParseSymbol(30, result);
            }
            case 79 : {
                String name = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                NamedNode result = new NamedNode(name);
                return new ParseSymbol(31, result);
            }
            case 80 : {
                return new ParseSymbol(116, null);
            }
            case 81 : {
                String viewcmd = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(116, viewcmd);
            }
            case 82 : {
                String name = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                ConstraintNode c = new ConstraintNode(name);
                return new ParseSymbol(32, c);
            }
            case 83 : {
                String outerJoint = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                ReferenceNode r = new ReferenceNode(outerJoint);
                return new ParseSymbol(33, r);
            }
            // The raw property map is converted by ViewHeader.convert before the ViewNode is
            // built, so ViewNode never sees the IntKeyMap itself.
            case 84 : {
                IntKeyMap result = (IntKeyMap) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                ViewNode viewNode = new ViewNode(ViewHeader.convert(result));
                return new ParseSymbol(28, viewNode);
            }
            case 85 : {
                IntKeyMap h = (IntKeyMap) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                ColumnsSpec n = new ColumnsSpec(ViewHeader.convert(h));
                return new ParseSymbol(29, n);
            }
            // With no column specification the ColumnsSpec is built on null, so its users must
            // accept a null specification.
            case 86 : {
                ColumnsSpec n = new ColumnsSpec(null);
                return new ParseSymbol(29, n);
            }
            // View properties follow the sequence pattern: the packed symbol's name keys its value
            // through ViewHeader.put in a fresh map.
            case 87 : {
                ParseSymbol viewcol =
                    (ParseSymbol) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                IntKeyMap _db = new IntKeyMap();
                ViewHeader.put(_db, viewcol.name, viewcol.value);
                return new ParseSymbol(112, _db);
            }
            // Adds to the existing map in place. The symbol one below the top is not read.
            case 88 : {
                IntKeyMap _db =
                    (IntKeyMap) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                ParseSymbol viewcol =
                    (ParseSymbol) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                ViewHeader.put(_db, viewcol.name, viewcol.value);
                return new ParseSymbol(112, _db);
            }
            case 89 : {
                ParseSymbol k = (ParseSymbol) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(113, k);
            }
            case 90 : {
                ParseSymbol k = (ParseSymbol) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(113, k);
            }
            // Cases 91 to 94 each build a packed symbol with the same first argument and a fixed
            // Integer. Only that integer tells these alternatives apart downstream.
            case 91 : {
                ParseSymbol instyp_PACKED =
                    new ParseSymbol(158, new Integer(1));
                return new ParseSymbol(114, instyp_PACKED);
            }
            case 92 : {
                ParseSymbol instyp_PACKED =
                    new ParseSymbol(158, new Integer(2));
                return new ParseSymbol(114, instyp_PACKED);
            }
            case 93 : {
                ParseSymbol instyp_PACKED =
                    new ParseSymbol(158, new Integer(4));
                return new ParseSymbol(114, instyp_PACKED);
            }
            case 94 : {
                ParseSymbol instyp_PACKED =
                    new ParseSymbol(158, new Integer(8));
                return new ParseSymbol(114, instyp_PACKED);
            }
            // Cases 95 and 96 differ only in the Boolean they pack.
            case 95 : {
                ParseSymbol insbin_PACKED =
                    new ParseSymbol(167, Boolean.TRUE);
                return new ParseSymbol(115, insbin_PACKED);
            }
            case 96 : {
                ParseSymbol insbin_PACKED =
                    new ParseSymbol(167, Boolean.FALSE);
                return new ParseSymbol(115, insbin_PACKED);
            }
            // Table reference without a column expression. The first constructor argument is null,
            // the name is two below the top and the alias list one below. The top symbol is not
            // read.
            case 97 : {
                String tableName = (String) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                EntryList alias = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 1)).value;

                TableRefNode r = new TableRefNode(null, tableName, alias);
                return new ParseSymbol(34, r);
            }
            // Adds the column expression five below the top. Offsets 4, 3 and 0 are not read.
            case 98 : {
                ColumnExpr colexpr = (ColumnExpr) ((ParseSymbol) param.elementAt(value_loc - 5)).value;
                String onName = (String) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                EntryList alias = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 1)).value;

                TableRefNode r = new TableRefNode(colexpr, onName, alias);
                return new ParseSymbol(34, r);
            }
            // Both empty alternatives of kind 98 produce null, and only action 101 yields a list.
            case 99 : {
                return new ParseSymbol(98, null);
            }
            case 100 : {
                return new ParseSymbol(98, null);
            }
            case 101 : {
                EntryList list = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                return new ParseSymbol(98, list);
            }
            // Starts a ColumnExpr list. Action 103 appends to it in place and does not read the
            // symbol one below the top.
            case 102 : {
                ColumnExpr s = (ColumnExpr) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                EntryList list = new EntryList(10);
                list.add(s);
                return new ParseSymbol(97, list);
            }
            case 103 : {
                EntryList list = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                ColumnExpr s = (ColumnExpr) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                list.add(s);
                return new ParseSymbol(97, list);
            }
            // DropNode takes the name on top and the Boolean flag below it.
            case 104 : {
                Boolean columndef_PACKED = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                QualifiedName colname_PACKED =
                    (QualifiedName) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                DropNode result = new DropNode(colname_PACKED, columndef_PACKED);
                return new ParseSymbol(5, result);
            }
            // Cases 105 to 107 all build a ColumnDefNode and differ in which of the last two
            // constructor slots is filled. Here the value on top goes into the last slot and the
            // third slot is null.
            case 105 : {
                Boolean columndef_PACKED = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                QualifiedName colname_PACKED =
                    (QualifiedName) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                Object datatype_PACKED = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                ColumnDefNode result =
                    new ColumnDefNode(
                        colname_PACKED,
                        columndef_PACKED,
                        null,
                        datatype_PACKED);
                return new ParseSymbol(4, result);
            }
            // Here the same value goes into the third slot and the last slot is null.
            case 106 : {
                Boolean columndef_PACKED = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                QualifiedName colname_PACKED =
                    (QualifiedName) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                Object datatype_PACKED = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                ColumnDefNode result =
                    new ColumnDefNode(
                        colname_PACKED,
                        columndef_PACKED,
                        datatype_PACKED,
                        null);
                return new ParseSymbol(4, result);
            }
            // Fills both trailing slots from four stack symbols.
            case 107 : {
                Boolean columndef_PACKED = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                QualifiedName colname_PACKED =
                    (QualifiedName) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object datatype_PACKED = ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                Object identity_PACKED = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                ColumnDefNode result =
                    new ColumnDefNode(
                        colname_PACKED,
                        columndef_PACKED,
                        datatype_PACKED,
                        identity_PACKED);
                return new ParseSymbol(4, result);
            }
            // Kind 66 arrives either as an EntryList, as here, or in case 109 as a two-element
            // Object[] of lists. Its consumers have to test which shape they got.
            case 108 : {
                EntryList tableName = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                return new ParseSymbol(66, tableName);
            }
            // Reads the two lists six and two below the top, and nothing in between.
            case 109 : {
                EntryList final_in_fb = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 6)).value;
                EntryList partition = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                return new ParseSymbol(66, new Object[] { final_in_fb, partition });
            }
            case 110 : {
                OptionList opt = (OptionList) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(54, opt);
            }
            case 111 : {
                ColumnExpr fexpr = (ColumnExpr) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(54, fexpr);
            }
            // Cases 112 to 131 pass the whole token symbol, not its value, as the value of kind
            // 36. This keeps the token's kind available to whatever consumes it.
            case 112 : {
                ParseSymbol a = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(36, a);
            }
            case 113 : {
                ParseSymbol b = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(36, b);
            }
            case 114 : {
                ParseSymbol c = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(36, c);
            }
            case 115 : {
                ParseSymbol g = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(36, g);
            }
            case 116 : {
                ParseSymbol h = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(36, h);
            }
            case 117 : {
                ParseSymbol l = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(36, l);
            }
            case 118 : {
                ParseSymbol m = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(36, m);
            }
            case 119 : {
                ParseSymbol n = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(36, n);
            }
            case 120 : {
                ParseSymbol p = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(36, p);
            }
            case 121 : {
                ParseSymbol q = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(36, q);
            }
            case 122 : {
                ParseSymbol r = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(36, r);
            }
            case 123 : {
                ParseSymbol s = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(36, s);
            }
            case 124 : {
                ParseSymbol t = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(36, t);
            }
            case 125 : {
                ParseSymbol v = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(36, v);
            }
            case 126 : {
                ParseSymbol w = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(36, w);
            }
            case 127 : {
                ParseSymbol x = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(36, x);
            }
            case 128 : {
                ParseSymbol y = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(36, y);
            }
            case 129 : {
                ParseSymbol z = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(36, z);
            }
            case 130 : {
                ParseSymbol a = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(36, a);
            }
            case 131 : {
                ParseSymbol A = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(36, A);
            }
            // An identifier is either a plain string or the string value of a nested symbol, which
            // case 133 unwraps one level.
            case 132 : {
                String id = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(37, id);
            }
            case 133 : {
                ParseSymbol datcon = (ParseSymbol) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                String id = (String) datcon.value;
                return new ParseSymbol(37, id);
            }
            case 134 : {
                String quotedString = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(39, quotedString);
            }
            // A column name may come from a quoted string or from an AliasExpr, whose name is
            // taken. Any other value fails with the message asking for the column-name form.
            case 135 : {
                Object colNameExpr = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                if (colNameExpr instanceof AliasExpr) {
                    String columnName = ((AliasExpr) colNameExpr).getName();
                    return new ParseSymbol(39, columnName);
                } else {
                    throw SQLState.SQLException(
                        "Syntax Error: {v 'columnName'} should be used as column name",
                        270336);
                }
            }
            case 136 : {
                String name = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(40, name);
            }
            // Joins the two parts with a dot. Example: s and t give the single string s.t.
            case 137 : {
                String tableName_or_namespace = (String) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                String name = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                name = tableName_or_namespace + "." + name;
                return new ParseSymbol(40, name);
            }
            case 138 : {
                String column = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                EntryList list = new EntryList(10);
                list.add(column);
                return new ParseSymbol(61, list);
            }
            case 139 : {
                EntryList list = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                String column = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                list.add(column);
                return new ParseSymbol(61, list);
            }
            // A select item with no alias passes through unchanged.
            case 140 : {
                Object h = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(55, h);
            }
            // Case 141 reads the alias directly after the item and case 142 two places after,
            // skipping the symbol between. Both go through wrapValue.
            case 141 : {
                Object key = ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                String alias = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                AliasExpr result = wrapValue(key, alias);
                return new ParseSymbol(55, result);
            }
            case 142 : {
                Object key = ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                String alias = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                AliasExpr result = wrapValue(key, alias);
                return new ParseSymbol(55, result);
            }
            // An empty String[] is this form's value. Case 144 instead returns a one-element array
            // holding the name two below the top, so consumers can tell the two apart by length.
            case 143 : {
                String[] result = new String[0];
                return new ParseSymbol(55, result);
            }
            case 144 : {
                String tableName = (String) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                String[] result = new String[] { tableName };
                return new ParseSymbol(55, result);
            }
            // The locking clause is null when absent. Case 146 yields TRUE or a list, and case 147
            // yields FALSE.
            case 145 : {
                return new ParseSymbol(69, null);
            }
            // A null list means no names followed, so TRUE is returned. Otherwise the list itself
            // becomes the value.
            case 146 : {
                EntryList whoForUpdate = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                Object data1 = (whoForUpdate == null) ? Boolean.TRUE : whoForUpdate;
                return new ParseSymbol(69, data1);
            }
            case 147 : {
                return new ParseSymbol(69, Boolean.FALSE);
            }
            // Row limit: null when absent and the bare Number for a plain limit. The percent form
            // returns a one-element Object[], so consumers tell the two apart by type.
            case 148 : {
                return new ParseSymbol(70, null);
            }
            case 149 : {
                Number s = (Number) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(70, s);
            }
            case 150 : {
                Number n = (Number) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                // The check uses intValue, so fractions are truncated first. Example: 100.5 passes
                // as 100 and -0.5 passes as 0, while 101 and -1 are rejected.
                if (n.intValue() < 0 || n.intValue() > 100) {
                    throw SQLState.SQLException("Syntax Error: n of 'top n percent' should between 0~100.", 270336);
                }

                return new ParseSymbol(70, new Object[] { n });
            }
            case 151 : {
                Object key = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                EntryList list = new EntryList(10);
                list.add(key);
                return new ParseSymbol(62, list);
            }
            case 152 : {
                EntryList list = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object key = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                list.add(key);
                return new ParseSymbol(62, list);
            }
            // Cases 153 and 154 build the same single-part QualifiedName from different source
            // symbols.
            case 153 : {
                String columnName = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                QualifiedName qualifiedName =
                    new QualifiedName(columnName);
                return new ParseSymbol(57, qualifiedName);
            }
            case 154 : {
                String columnName = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                QualifiedName qualifiedName =
                    new QualifiedName(columnName);
                return new ParseSymbol(57, qualifiedName);
            }
            // Three-part name. The strings four, two and zero below the top fill the first three
            // constructor slots, and the fourth slot is null.
            case 155 : {
                String tableAlias = (String) ((ParseSymbol) param.elementAt(value_loc - 4)).value;
                String schemaName = (String) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                String columnName = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;

                QualifiedName qualifiedName =
                    new QualifiedName(
                        tableAlias,
                        schemaName,
                        columnName,
                        null);
                return new ParseSymbol(57, qualifiedName);
            }
            // Two-part name. The first part goes into the second constructor slot and the first
            // slot stays null, so it takes the same place as the middle part of a three-part name.
            case 156 : {
                String tableAlias_or_schemaName =
                    (String) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                String columnName = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;

                QualifiedName qualifiedName =
                    new QualifiedName(
                        null,
                        tableAlias_or_schemaName,
                        columnName,
                        null);
                return new ParseSymbol(57, qualifiedName);
            }
            // Kind 58 can be a name, a cursor over a subquery, a parenthesized Database or a
            // FromNode.
            case 157 : {
                QualifiedName outerJoint = (QualifiedName) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(58, outerJoint);
            }
            // The cursor index is the position of the last entry in the current depth's list, the
            // one action 353 most recently filed. Example: with two subqueries already closed at
            // this depth the list has two entries and the index is 1. A list must exist at this
            // depth, which 353's padding provides.
            case 158 : {
                CursorResultSet cursor =
                    new CursorResultSet(
                        ((EntryList) parserState.stack.get(parserState.depth)).size()
                            - 1);
                return new ParseSymbol(58, cursor);
            }
            // Marks the Database node found one below the top as parenthesized, on the node
            // itself.
            case 159 : {
                Database db = (Database) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                db.parenthesized = true;
                return new ParseSymbol(58, db);
            }
            // FromNode also receives the current parse mode. Only offsets 6, 3 and 1 are read.
            case 160 : {
                EntryList order = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 6)).value;
                String other = (String) ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                EntryList alias = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 1)).value;

                FromNode fromNode = new FromNode(other, alias, order, parserState.mode);
                return new ParseSymbol(58, fromNode);
            }
            case 161 : {
                Object h = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(59, h);
            }
            // Case 162 takes the alias directly after the source and case 163 two places after.
            // Either way setAlias may ignore it for types that take no alias, and the source is
            // returned regardless.
            case 162 : {
                Object result = ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                String alias = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                setAlias(result, alias);

                return new ParseSymbol(59, result);
            }
            case 163 : {
                Object result = ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                String alias = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                setAlias(result, alias);

                return new ParseSymbol(59, result);
            }
            // Cases 164 and 165 build the same CreateTableNode. In 165 every offset except the top
            // one is one smaller, so its rule has one fewer symbol between the query list and the
            // final string.
            case 164 : {
                Object fullName = ((ParseSymbol) param.elementAt(value_loc - 15)).value;
                String columnsSpec = (String) ((ParseSymbol) param.elementAt(value_loc - 12)).value;
                String viewCmd = (String) ((ParseSymbol) param.elementAt(value_loc - 10)).value;
                String viewAS = (String) ((ParseSymbol) param.elementAt(value_loc - 7)).value;
                EntryList viewQuery = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 4)).value;
                String OnCommit = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;

                CreateTableNode result =
                    new CreateTableNode(
                        fullName,
                        columnsSpec,
                        viewCmd,
                        viewAS,
                        viewQuery,
                        OnCommit);
                return new ParseSymbol(59, result);
            }
            case 165 : {
                Object fullName = ((ParseSymbol) param.elementAt(value_loc - 14)).value;
                String columnsSpec = (String) ((ParseSymbol) param.elementAt(value_loc - 11)).value;
                String viewCmd = (String) ((ParseSymbol) param.elementAt(value_loc - 9)).value;
                String viewAS = (String) ((ParseSymbol) param.elementAt(value_loc - 6)).value;
                EntryList viewQuery = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                String onCommit = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;

                CreateTableNode result =
                    new CreateTableNode(
                        fullName,
                        columnsSpec,
                        viewCmd,
                        viewAS,
                        viewQuery,
                        onCommit);
                return new ParseSymbol(59, result);
            }
            // Cases 166 and 167 relate in the same way for CreateIndexNode, again with one symbol
            // fewer before the last string.
            case 166 : {
                Object indexName = ((ParseSymbol) param.elementAt(value_loc - 12)).value;
                String columnsSpec = (String) ((ParseSymbol) param.elementAt(value_loc - 9)).value;
                String viewCmd = (String) ((ParseSymbol) param.elementAt(value_loc - 7)).value;
                EntryList viewQuery = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 4)).value;
                String onCommit = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                CreateIndexNode index =
                    new CreateIndexNode(
                        indexName,
                        columnsSpec,
                        viewCmd,
                        viewQuery,
                        onCommit);
                return new ParseSymbol(59, index);
            }
            case 167 : {
                Object indexName = ((ParseSymbol) param.elementAt(value_loc - 11)).value;
                String columnsSpec = (String) ((ParseSymbol) param.elementAt(value_loc - 8)).value;
                String viewCmd = (String) ((ParseSymbol) param.elementAt(value_loc - 6)).value;
                EntryList viewQuery = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                String onCommit = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;

                CreateIndexNode index =
                    new CreateIndexNode(
                        indexName,
                        columnsSpec,
                        viewCmd,
                        viewQuery,
                        onCommit);
                return new ParseSymbol(59, index);
            }
            // Database is built from the name, the jkwd token's kind, whether that token carried a
            // value, orient and useUNICODE. The token is read whole so both its kind and its value
            // are available.
            case 168 : {
                Object databaseName = ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                ParseSymbol jkwd = (ParseSymbol) param.elementAt(value_loc - 2);
                Object orient = ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                Object useUNICODE = ((ParseSymbol) param.elementAt(value_loc - 0)).value;

                Database db = new Database(databaseName, orient, jkwd.kind, (jkwd.value != null), useUNICODE);

                return new ParseSymbol(50, db);
            }
            // Chaining builds the new Database from the previous one instead of from a name, so
            // each step adds one node around the last.
            case 169 : {
                Database db = (Database) ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                ParseSymbol jkwd = (ParseSymbol) param.elementAt(value_loc - 2);
                Object orient = ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                Object useUNICODE = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                db = new Database(db, orient, jkwd.kind, (jkwd.value != null), useUNICODE);
                return new ParseSymbol(50, db);
            }
            // Condition of kind 49: null when absent, a checked boolean expression from 171, or
            // the list one below the top from 172.
            case 170 : {
                return new ParseSymbol(49, null);
            }
            case 171 : {
                Object h = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                h = checkBooleanExpression(h, parserState.mode);
                return new ParseSymbol(49, h);
            }
            case 172 : {
                EntryList h = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                return new ParseSymbol(49, h);
            }
            case 173 : {
                Object h = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(60, h);
            }
            case 174 : {
                Database db = (Database) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return (new ParseSymbol(60, db));
            }
            case 175 : {
                Object namlst_PACKED = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                EntryList list = new EntryList(10);
                list.add(namlst_PACKED);
                return new ParseSymbol(64, list);
            }
            case 176 : {
                EntryList list = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object namlst_PACKED = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                list.add(namlst_PACKED);
                return new ParseSymbol(64, list);
            }
            case 177 : {
                Object namlst_PACKED = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                EntryList list = new EntryList(10);
                list.add(namlst_PACKED);
                return new ParseSymbol(75, list);
            }
            case 178 : {
                EntryList list = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object namlst_PACKED = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                list.add(namlst_PACKED);
                return new ParseSymbol(75, list);
            }
            // Arithmetic values are resolved in the current mode as soon as they are reduced.
            case 179 : {
                Object arithm_PACKED = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                arithm_PACKED = ExpressionUtil.resolve(arithm_PACKED, parserState.mode);
                return new ParseSymbol(74, arithm_PACKED);
            }
            case 180 : {
                ColumnType colbut = (ColumnType) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                EntryList list = new EntryList(10);
                list.add(colbut);
                return new ParseSymbol(65, list);
            }
            case 181 : {
                EntryList list = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                ColumnType colbut = (ColumnType) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                list.add(colbut);
                return new ParseSymbol(65, list);
            }
            // Applies optional column attributes to the ColumnType in place, and each null
            // attribute leaves it unchanged. Nullable becomes 1 for TRUE and 0 for FALSE. Identity
            // and check are tested only for presence, so any non-null value sets them. A default
            // takes the first element of its array.
            case 182 : {
                ColumnType n = (ColumnType) ((ParseSymbol) param.elementAt(value_loc - 4)).value;
                Boolean defaultExpr = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                Boolean identityExpr = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object[] rangeExpr = (Object[]) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                Boolean check = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 0)).value;

                if (defaultExpr != null) {
                    n.setNullable(defaultExpr.booleanValue() ? 1 : 0);
                }
                if (identityExpr != null) {
                    n.setIdentity(true);
                }
                if (rangeExpr != null) {
                    n.setDefault(rangeExpr[0]);
                }
                if (check != null) {
                    n.setCheck(true);
                }
                return new ParseSymbol(52, n);
            }
            // In cases 183, 185 and 187 the type token's kind becomes the type code and all three
            // sizes stay 0.
            case 183 : {
                String typeName = (String) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                ParseSymbol paramName = (ParseSymbol) param.elementAt(value_loc - 0);
                ColumnType n = new ColumnType(typeName, paramName.kind, 0, 0, 0, null);
                return new ParseSymbol(53, n);
            }
            // Sized form: the token three below the top gives the code and the number one below
            // gives the first size. Cases 186 and 188 are identical.
            case 184 : {
                String typeName = (String) ((ParseSymbol) param.elementAt(value_loc - 4)).value;
                ParseSymbol typeType = (ParseSymbol) param.elementAt(value_loc - 3);
                Number valueType = (Number) ((ParseSymbol) param.elementAt(value_loc - 1)).value;

                ColumnType n =
                    new ColumnType(typeName,
                        typeType.kind,
                        valueType.intValue(),
                        0,
                        0,
                        null);
                return new ParseSymbol(53, n);
            }
            case 185 : {
                String typeName = (String) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                ParseSymbol paramName = (ParseSymbol) param.elementAt(value_loc - 0);
                ColumnType n = new ColumnType(typeName, paramName.kind, 0, 0, 0, null);
                return new ParseSymbol(53, n);
            }
            case 186 : {
                String typeName = (String) ((ParseSymbol) param.elementAt(value_loc - 4)).value;
                ParseSymbol typeType = (ParseSymbol) param.elementAt(value_loc - 3);
                Number valueType = (Number) ((ParseSymbol) param.elementAt(value_loc - 1)).value;

                ColumnType n =
                    new ColumnType(typeName, typeType.kind, valueType.intValue(), 0, 0, null);
                return new ParseSymbol(53, n);
            }
            case 187 : {
                String typeName = (String) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                ParseSymbol paramName = (ParseSymbol) param.elementAt(value_loc - 0);
                ColumnType n =
                    new ColumnType(typeName,
                        paramName.kind,
                        0,
                        0,
                        0,
                        null);
                return new ParseSymbol(53, n);
            }
            case 188 : {
                String typeName = (String) ((ParseSymbol) param.elementAt(value_loc - 4)).value;
                ParseSymbol typeType = (ParseSymbol) param.elementAt(value_loc - 3);
                Number valueType = (Number) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                ColumnType n =
                    new ColumnType(typeName,
                        typeType.kind,
                        valueType.intValue(),
                        0,
                        0,
                        null);
                return new ParseSymbol(53, n);
            }
            // Two numbers are read, three and one below the top, with the token five below giving
            // the code.
            case 189 : {
                String typeName = (String) ((ParseSymbol) param.elementAt(value_loc - 6)).value;
                ParseSymbol typeType = (ParseSymbol) param.elementAt(value_loc - 5);
                Number valueType = (Number) ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                Number valueType2 = (Number) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                ColumnType n =
                    new ColumnType(typeName,
                        typeType.kind,
                        valueType.intValue(),
                        valueType.intValue(),
                        valueType2.intValue(),
                        null);
                return new ParseSymbol(53, n);
            }
            // Cases 190 to 202 ignore the token's kind and pass fixed type codes to the
            // constructor.
            case 190 : {
                String typeName = (String) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                ParseSymbol paramName = (ParseSymbol) param.elementAt(value_loc - 0);
                ColumnType n = new ColumnType(typeName, 4, 0, 0, 0, null);
                return new ParseSymbol(53, n);
            }
            case 191 : {
                String typeName = (String) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                ParseSymbol paramName = (ParseSymbol) param.elementAt(value_loc - 0);
                ColumnType n = new ColumnType(typeName, 1115, 0, 0, 0, null);
                return new ParseSymbol(53, n);
            }
            case 192 : {
                String typeName = (String) ((ParseSymbol) param.elementAt(value_loc - 4)).value;
                ParseSymbol typeType = (ParseSymbol) param.elementAt(value_loc - 3);
                Number valueType = (Number) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                ColumnType n =
                    new ColumnType(typeName, 1, valueType.intValue(), 0, 0, null);
                return new ParseSymbol(53, n);
            }
            case 193 : {
                String typeName = (String) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                ParseSymbol paramName = (ParseSymbol) param.elementAt(value_loc - 0);
                ColumnType result =
                    new ColumnType(typeName, 1115, 0, 0, 0, null);
                return new ParseSymbol(53, result);
            }
            case 194 : {
                String typeName = (String) ((ParseSymbol) param.elementAt(value_loc - 4)).value;
                ParseSymbol typeType = (ParseSymbol) param.elementAt(value_loc - 3);
                Number valueType = (Number) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                ColumnType result =
                    new ColumnType(typeName, 1, valueType.intValue(), 0, 0, null);
                return new ParseSymbol(53, result);
            }
            // The string one below the top goes into the last constructor slot and the sizes stay
            // 0.
            case 195 : {
                String typeName = (String) ((ParseSymbol) param.elementAt(value_loc - 4)).value;
                String paramName = (String) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                ColumnType result = new ColumnType(typeName, 1111, 0, 0, 0, paramName);
                return new ParseSymbol(53, result);
            }
            // Here a string three below the top fills the last slot and the number one below the
            // top fills the first size.
            case 196 : {
                String typeName = (String) ((ParseSymbol) param.elementAt(value_loc - 6)).value;
                String typeType = (String) ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                Number valueType = (Number) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                ColumnType n = new ColumnType(typeName, 1111, valueType.intValue(), 0, 0, typeType);
                return new ParseSymbol(53, n);
            }
            case 197 : {
                String typeName = (String) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                ParseSymbol paramName = (ParseSymbol) param.elementAt(value_loc - 0);
                ColumnType n = new ColumnType(typeName, 91, 0, 0, 0, null);
                return new ParseSymbol(53, n);
            }
            // In cases 198, 200 and 202 the string one below the top is passed as the last
            // argument instead of a size.
            case 198 : {
                String typeName = (String) ((ParseSymbol) param.elementAt(value_loc - 4)).value;
                ParseSymbol typeType = (ParseSymbol) param.elementAt(value_loc - 3);
                String valueType = (String) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                ColumnType n =
                    new ColumnType(typeName, 91, 0, 0, 0, valueType);
                return new ParseSymbol(53, n);
            }
            case 199 : {
                String typeName = (String) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                ParseSymbol paramName = (ParseSymbol) param.elementAt(value_loc - 0);
                ColumnType n =
                    new ColumnType(typeName,
                        92,
                        0,
                        0,
                        0,
                        null);
                return new ParseSymbol(53, n);
            }
            case 200 : {
                String typeName = (String) ((ParseSymbol) param.elementAt(value_loc - 4)).value;
                ParseSymbol typeType = (ParseSymbol) param.elementAt(value_loc - 3);
                String valueType = (String) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                ColumnType n =
                    new ColumnType(typeName, 92, 0, 0, 0, valueType);
                return new ParseSymbol(53, n);
            }
            case 201 : {
                String typeName = (String) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                ParseSymbol paramName = (ParseSymbol) param.elementAt(value_loc - 0);
                ColumnType n =
                    new ColumnType(typeName, 93, 0, 0, 0, null);
                return new ParseSymbol(53, n);
            }
            case 202 : {
                String typeName = (String) ((ParseSymbol) param.elementAt(value_loc - 4)).value;
                ParseSymbol typeType = (ParseSymbol) param.elementAt(value_loc - 3);
                String valueType = (String) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                ColumnType n =
                    new ColumnType(typeName, 93, 0, 0, 0, valueType);
                return new ParseSymbol(53, n);
            }
            case 203 : {
                return new ParseSymbol(46, null);
            }
            // The condition is validated, and the resolved form returned by checkBooleanExpression
            // is what gets stored. Case 210 does the same for kind 47.
            case 204 : {
                Object h = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                h = checkBooleanExpression(h, parserState.mode);
                return new ParseSymbol(46, h);
            }
            case 205 : {
                return new ParseSymbol(41, null);
            }
            case 206 : {
                EntryList h = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                return new ParseSymbol(41, h);
            }
            case 207 : {
                return new ParseSymbol(42, null);
            }
            case 208 : {
                EntryList h = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(42, h);
            }
            case 209 : {
                return new ParseSymbol(47, null);
            }
            case 210 : {
                Object h = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                h = checkBooleanExpression(h, parserState.mode);
                return new ParseSymbol(47, h);
            }
            case 211 : {
                return new ParseSymbol(44, null);
            }
            // The range is stored as {start, end}. Symbols between offsets 3 and 0 are not read.
            case 212 : {
                Object start = ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                Object end = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                Object[] h = new Object[] { start, end };
                return new ParseSymbol(44, h);
            }
            case 213 : {
                return new ParseSymbol(43, null);
            }
            case 214 : {
                EntryList h = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(43, h);
            }
            // These two cases return null for absent and TRUE for present, never FALSE.
            case 215 : {
                return new ParseSymbol(48, null);
            }
            case 216 : {
                return new ParseSymbol(48, Boolean.TRUE);
            }
            case 217 : {
                Object namlst_PACKED = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                EntryList list = new EntryList(10);
                list.add(namlst_PACKED);
                return new ParseSymbol(77, list);
            }
            case 218 : {
                EntryList list = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object namlst_PACKED = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                list.add(namlst_PACKED);
                return new ParseSymbol(77, list);
            }
            // Object name forms. Case 220 takes the name one below the top. Case 221 also wraps it
            // in a one-element Object[], which unwrapSingle would reduce back to the name if it
            // reaches an operator.
            case 219 : {
                Object objnam_PACKED = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(76, objnam_PACKED);
            }
            case 220 : {
                Object objnam_PACKED = ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                return new ParseSymbol(76, objnam_PACKED);
            }
            case 221 : {
                Object objnam_PACKED = ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                return new ParseSymbol(76, new Object[] { objnam_PACKED });
            }
            // Cases 222 to 232 pass the token symbol itself as kind 38, like the kind 36 cases.
            case 222 : {
                ParseSymbol extype = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(38, extype);
            }
            case 223 : {
                ParseSymbol extype = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(38, extype);
            }
            case 224 : {
                ParseSymbol extype = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(38, extype);
            }
            case 225 : {
                ParseSymbol extype = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(38, extype);
            }
            case 226 : {
                ParseSymbol extype = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(38, extype);
            }
            case 227 : {
                ParseSymbol extype = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(38, extype);
            }
            case 228 : {
                ParseSymbol extype = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(38, extype);
            }
            case 229 : {
                ParseSymbol extype = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(38, extype);
            }
            case 230 : {
                ParseSymbol extype = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(38, extype);
            }
            case 231 : {
                ParseSymbol extype = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(38, extype);
            }
            case 232 : {
                ParseSymbol extype = (ParseSymbol) param.elementAt(value_loc - 0);
                return new ParseSymbol(38, extype);
            }
            // Expression primaries, all kind 78. Numbers and strings pass as they are, while case
            // 235 turns a name into an AliasExpr.
            case 233 : {
                Number s = (Number) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(78, s);
            }
            case 234 : {
                String s = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(78, s);
            }
            case 235 : {
                String next = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                AliasExpr result = new AliasExpr(next);
                return new ParseSymbol(78, result);
            }
            case 236 : {
                Object result = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(78, result);
            }
            // This alternative yields a null expression.
            case 237 : {
                return new ParseSymbol(78, null);
            }
            case 238 : {
                Object result = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(78, result);
            }
            case 239 : {
                ColumnExpr result = (ColumnExpr) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(78, result);
            }
            // Parenthesized list. One element unwraps to that element, and otherwise the list
            // becomes an Object[] row. Example: (a) gives a and (a, b) gives {a, b}.
            case 240 : {
                EntryList result = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                Object value =
                    (result.size() == 1) ? result.get(0) : result.toArray();
                return new ParseSymbol(78, value);
            }
            case 241 : {
                ResultHolder outerJoint = (ResultHolder) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(78, outerJoint);
            }
            // A function with no arguments is built from its name two below the top alone.
            case 242 : {
                String specialFunction = (String) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object result = ExpressionUtil.function(specialFunction);
                return new ParseSymbol(78, result);
            }
            // Arguments are passed as the array taken from the list at the moment of reduction.
            case 243 : {
                String funcName = (String) ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                EntryList funcParams = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                Object result = ExpressionUtil.function(funcName, funcParams.toArray());
                return new ParseSymbol(78, result);
            }
            // Only COUNT, matched ignoring case, may take the star. Both count(*) and COUNT(*) are
            // built with a one-element argument array holding null, and any other name fails.
            case 244 : {
                String funcName = (String) ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                if (funcName.equalsIgnoreCase("COUNT")) {
                    Object values = ExpressionUtil.function(funcName, new Object[1]);
                    return new ParseSymbol(78, values);
                } else {
                    throw SQLState.SQLException(
                        "Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.",
                        270336);
                }
            }
            case 245 : {
                ParseSymbol funcName_PACKED = (ParseSymbol) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                String funcName = (String) funcName_PACKED.value;
                Object result = ExpressionUtil.function(funcName);
                return new ParseSymbol(78, result);
            }
            case 246 : {
                ParseSymbol a = (ParseSymbol) ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                EntryList funcParams = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                Object result = ExpressionUtil.function((String) a.value, funcParams.toArray());
                return new ParseSymbol(78, result);
            }
            // Four-argument form: the name is six below the top, the two expressions four and two
            // below, and a string one below. Case 248 reads the same parts at offsets 7, 5, 3 and
            // 1 and takes the last one as an Object.
            case 247 : {
                String datepart = (String) ((ParseSymbol) param.elementAt(value_loc - 6)).value;
                Object exprFrom = ((ParseSymbol) param.elementAt(value_loc - 4)).value;
                Object exprTo = ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                String calendarOwnedNumber = (String) ((ParseSymbol) param.elementAt(value_loc - 1)).value;

                FunctionExpr result = FunctionExpr.createFunction(datepart, exprFrom, exprTo, calendarOwnedNumber);
                return new ParseSymbol(78, result);
            }
            case 248 : {
                String datepart = (String) ((ParseSymbol) param.elementAt(value_loc - 7)).value;
                Object exprFrom = ((ParseSymbol) param.elementAt(value_loc - 5)).value;
                Object exprTo = ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                Object calendarOwnedNumber = ((ParseSymbol) param.elementAt(value_loc - 1)).value;

                FunctionExpr result = FunctionExpr.createFunction(datepart, exprFrom, exprTo, calendarOwnedNumber);
                return new ParseSymbol(78, result);
            }
            case 249 : {
                String datepart = (String) ((ParseSymbol) param.elementAt(value_loc - 5)).value;
                Object exprFrom = ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                Object exprTo = ((ParseSymbol) param.elementAt(value_loc - 1)).value;

                FunctionExpr result = FunctionExpr.createFunction(datepart, exprFrom, exprTo);
                return new ParseSymbol(78, result);
            }
            case 250 : {
                Object exprFrom = ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                String exprTo = (String) ((ParseSymbol) param.elementAt(value_loc - 1)).value;

                FunctionExpr result = FunctionExpr.createFunction(exprFrom, exprTo);
                return new ParseSymbol(78, result);
            }
            // The list becomes a FunctionExpr with code -1, with the list contents as its
            // arguments.
            case 251 : {
                EntryList h = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                FunctionExpr expr = new FunctionExpr(-1, h.toArray());
                return new ParseSymbol(78, expr);
            }
            // Cases 252 to 262 differ only in the fixed operator code given to evaluateOperator.
            // The left operand is two below the top and the right one is on top.
            case 252 : {
                Object left = ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object right = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                Object result = evaluateOperator(17, left, right);
                return new ParseSymbol(78, result);
            }
            case 253 : {
                Object left = ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object right = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                Object result = evaluateOperator(21, left, right);
                return new ParseSymbol(78, result);
            }
            case 254 : {
                Object left = ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object right = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                Object result = evaluateOperator(22, left, right);
                return new ParseSymbol(78, result);
            }
            case 255 : {
                Object left = ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object right = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                Object result = evaluateOperator(18, left, right);
                return new ParseSymbol(78, result);
            }
            case 256 : {
                Object left = ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object right = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                Object result = evaluateOperator(15, left, right);
                return new ParseSymbol(78, result);
            }
            case 257 : {
                Object left = ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object right = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                Object result = evaluateOperator(19, left, right);
                return new ParseSymbol(78, result);
            }
            case 258 : {
                Object left = ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object right = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                Object result = evaluateOperator(20, left, right);
                return new ParseSymbol(78, result);
            }
            case 259 : {
                Object left = ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object right = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                Object result = evaluateOperator(25, left, right);
                return new ParseSymbol(78, result);
            }
            // Here the operator code is the kind of the operator token itself, so each operator
            // token routed to this action is evaluated under its own kind.
            case 260 : {
                Object left = ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                ParseSymbol op = (ParseSymbol) param.elementAt(value_loc - 1);
                Object right = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                Object result = evaluateOperator(op.kind, left, right);
                return new ParseSymbol(78, result);
            }
            case 261 : {
                Object left = ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object right = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                Object result = evaluateOperator(58, left, right);
                return new ParseSymbol(78, result);
            }
            case 262 : {
                Object left = ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object right = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                Object result = evaluateOperator(59, left, right);
                return new ParseSymbol(78, result);
            }
            case 263 : {
                Object operand = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                Object result =
                    ExpressionUtil.unary(60, operand, parserState.mode);
                return new ParseSymbol(78, result);
            }
            case 264 : {
                Object value = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(78, value);
            }
            // A Number uses the unary overload that takes no mode. Any other operand uses the
            // mode-aware one.
            case 265 : {
                Object result = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                if (result instanceof Number) {
                    result = ExpressionUtil.unary(24, (Number) result);
                } else {
                    result = ExpressionUtil.unary(24, result, parserState.mode);
                }
                return new ParseSymbol(78, result);
            }
            // The optional flag picks the operator code: null gives 141 and any non-null value
            // gives 142.
            case 266 : {
                Object result = ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Boolean andExpr = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                int operator = (andExpr == null) ? 141 : 142;
                result = ExpressionUtil.unary(operator, result, parserState.mode);
                return new ParseSymbol(78, result);
            }
            // IN test. A row on the left is refused after unwrapping, so (a) IN ... works but (a,
            // b) IN ... fails. The right side is unwrapped only when it holds a single element and
            // may otherwise stay an array.
            case 267 : {
                Object left = ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Boolean not_or_between = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                Object right = ((ParseSymbol) param.elementAt(value_loc - 0)).value;

                left = unwrapSingle(left);
                if (left instanceof Object[]) {
                    throw SQLState.SQLException("Syntax Error on IN expression.", 270336);
                }
                right = unwrapSingle(right);
                ExpressionFormatter inExpr = ExpressionFormatter.createIn(left, not_or_between, right);
                return new ParseSymbol(78, inExpr);
            }
            // Subquery comparison: an ExpressionFormatter with code 38, the flag and the
            // ResultHolder from the top.
            case 268 : {
                Boolean eq = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                ResultHolder outerJoint = (ResultHolder) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                ExpressionFormatter result = new ExpressionFormatter(38, eq, outerJoint);
                return new ParseSymbol(78, result);
            }
            // Cases 269 and 270 stamp a quantifier code onto the ResultHolder in place and return
            // that same object.
            case 269 : {
                ResultHolder d = (ResultHolder) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                d.quantifier = 127;
                return new ParseSymbol(78, d);
            }
            case 270 : {
                ResultHolder d = (ResultHolder) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                d.quantifier = 128;
                return new ParseSymbol(78, d);
            }
            // LIKE without ESCAPE uses backslash as the escape character.
            case 271 : {
                Object left = ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Boolean not_or_between = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                Object right = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                ExpressionFormatter inExpr =
                    ExpressionFormatter.createLike(
                        left,
                        right,
                        new Character('\\'),
                        not_or_between);
                return new ParseSymbol(78, inExpr);
            }
            // With ESCAPE the value on top must already be a Character. A string or any other type
            // is rejected. ILIKE in case 274 follows the same rule.
            case 272 : {
                Object left = ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                Boolean negative = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object right = ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                Object character = ((ParseSymbol) param.elementAt(value_loc - 0)).value;

                if (character instanceof Character) {
                    Character c = (Character) character;
                    ExpressionFormatter inExpr =
                        ExpressionFormatter.createLike(
                            left,
                            right,
                            c,
                            negative);
                    return new ParseSymbol(78, inExpr);
                } else {
                    throw SQLState.SQLException(
                        "Syntax Error: {escape 'escape-character'} should be used in SQL LIKE clause",
                        270336);
                }
            }
            case 273 : {
                Object result = ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Boolean isIn = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                Object list = ((ParseSymbol) param.elementAt(value_loc - 0)).value;

                ExpressionFormatter inExpr =
                    ExpressionFormatter.createILike(result, list, new Character('\\'), isIn);
                return new ParseSymbol(78, inExpr);
            }
            // ILIKE with an explicit escape reads four symbols, one more than case 273.
            case 274 : {
                Object result = ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                Boolean isIn = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object list = ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                Object character = ((ParseSymbol) param.elementAt(value_loc - 0)).value;

                if (character instanceof Character) {
                    Character c = (Character) character;
                    ExpressionFormatter inExpr =
                        ExpressionFormatter.createILike(result, list, c, isIn);
                    return new ParseSymbol(78, inExpr);
                } else {
                    throw SQLState.SQLException(
                        "Syntax Error: {escape 'escape-character'} should be used in SQL ILIKE clause",
                        270336);
                }
            }
            case 275 : {
                Object h = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(78, h);
            }
            // Cases 276 and 277 differ in their read offsets and in the last argument to
            // createCondition, which is null here and TRUE in 277.
            case 276 : {
                Boolean varchar = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 7)).value;
                Object lengthStart = ((ParseSymbol) param.elementAt(value_loc - 5)).value;
                Object convert = ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                Object lengthEnd = ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                Object result =
                    ExpressionFormatter.createCondition(
                        lengthStart,
                        varchar,
                        convert,
                        lengthEnd,
                        null);
                return new ParseSymbol(78, result);
            }
            case 277 : {
                Object lengthStart = ((ParseSymbol) param.elementAt(value_loc - 4)).value;
                Boolean opt_varchar = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                Object convert = ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object lengthEnd = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                Object result =
                    ExpressionFormatter.createCondition(
                        lengthStart,
                        opt_varchar,
                        convert,
                        lengthEnd,
                        Boolean.TRUE);
                return new ParseSymbol(78, result);
            }
            // Default trim removes a single space from both ends.
            case 278 : {
                Object a = ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                FunctionExpr result = FunctionExpr.trim(a, " ", "BOTH");
                return new ParseSymbol(80, result);
            }
            // The string three below the top is the set of characters to trim, and the mode stays
            // BOTH.
            case 279 : {
                String s = (String) ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                Object a = ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                FunctionExpr result = FunctionExpr.trim(a, s, "BOTH");
                return new ParseSymbol(80, result);
            }
            // Here the string is the mode and a single space is trimmed.
            case 280 : {
                String s = (String) ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                Object a = ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                FunctionExpr result = FunctionExpr.trim(a, " ", s);
                return new ParseSymbol(80, result);
            }
            // With both given, the string four below the top is the mode and the one three below
            // is the character set. FunctionExpr.trim takes them in the order value, characters,
            // mode.
            case 281 : {
                String s = (String) ((ParseSymbol) param.elementAt(value_loc - 4)).value;
                String sb = (String) ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                Object a = ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                FunctionExpr result = FunctionExpr.trim(a, sb, s);
                return new ParseSymbol(80, result);
            }
            case 282 : {
                Object argList = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                EntryList d = new EntryList(10);
                d.add(argList);
                return new ParseSymbol(96, d);
            }
            case 283 : {
                EntryList d = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object value = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                d.add(value);
                return new ParseSymbol(96, d);
            }
            case 284 : {
                Number s = (Number) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(73, s);
            }
            case 285 : {
                Number s = (Number) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(73, s);
            }
            // Builds a function from the name two below the top and the value one below, as kind
            // 79.
            case 286 : {
                String bits = (String) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object value = ((ParseSymbol) param.elementAt(value_loc - 1)).value;

                Object result = FunctionExpr.createFunction(bits, value);
                return new ParseSymbol(79, result);
            }
            case 287 : {
                String bitsName = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(81, bitsName);
            }
            case 288 : {
                ColumnExpr bitsParam = (ColumnExpr) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(81, bitsParam);
            }
            // Example layout: two pairs give [null, null, v1, a1, v2, a2], since each pair appends
            // value then arithm.
            case 289 : {
                Object value = ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object arithm = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                EntryList result = new EntryList(10);
                // the first two slots are filled in later by actions 292 to 294
                result.add(null);
                result.add(null);
                result.add(value);
                result.add(arithm);
                return new ParseSymbol(100, result);
            }
            // Appends another pair at the end, so pairs start at index 2 and sit two apart.
            case 290 : {
                EntryList result = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 4)).value;
                Object value = ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Object arithm = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                result.add(value);
                result.add(arithm);
                return new ParseSymbol(100, result);
            }
            // This form leaves both leading slots null.
            case 291 : {
                EntryList list = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                return new ParseSymbol(99, list);
            }
            case 292 : {
                EntryList list = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                // Case 292 sets only slot 1, 293 only slot 0, and 294 both.
                list.set(1, ((ParseSymbol) param.elementAt(value_loc - 1)).value);
                return new ParseSymbol(99, list);
            }
            case 293 : {
                Object str = ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                EntryList list = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                list.set(0, str);
                return new ParseSymbol(99, list);
            }
            case 294 : {
                Object str = ((ParseSymbol) param.elementAt(value_loc - 4)).value;
                EntryList list = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                Object value = ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                list.set(0, str);
                list.set(1, value);
                return new ParseSymbol(99, list);
            }
            case 295 : {
                Boolean error = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 4)).value;
                EntryList result = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                String end = (String) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                QualifiedName start = (QualifiedName) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                ColumnListNode d =
                    new ColumnListNode(start, end, result, error);
                return new ParseSymbol(21, d);
            }
            case 296 : {
                return new ParseSymbol(83, null);
            }
            case 297 : {
                EntryList specialCol = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(83, specialCol);
            }
            // The list may hold plain strings, from 298 and 299, or {literal, number} pairs, from
            // 300 and 301. Since 299 and 301 can append to a list either kind started, readers
            // must check each element's type.
            case 298 : {
                String orginal = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                EntryList list = new EntryList(10);
                list.add(orginal);
                return new ParseSymbol(82, list);
            }
            case 299 : {
                EntryList result = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                String a = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                result.add(a);
                return new ParseSymbol(82, result);
            }
            case 300 : {
                String literal = (String) ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                Number start = (Number) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                EntryList result = new EntryList(10);
                result.add(new Object[] { literal, start });
                return new ParseSymbol(82, result);
            }
            case 301 : {
                EntryList result = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 5)).value;
                String literal = (String) ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                Number arithm = (Number) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                result.add(new Object[] { literal, arithm });
                return new ParseSymbol(82, result);
            }
            case 302 : {
                EntryList h = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                QualifiedName method = (QualifiedName) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                ColumnBase colbut = new ColumnBase(method, h);
                return new ParseSymbol(22, colbut);
            }
            case 303 : {
                return new ParseSymbol(84, null);
            }
            case 304 : {
                EntryList h = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(84, h);
            }
            case 305 : {
                String methodname = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(56, methodname);
            }
            // Joins the name parts with a dot, as in case 137.
            case 306 : {
                String methodname = (String) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                methodname =
                    methodname
                        + "."
                        + (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(56, methodname);
            }
            case 307 : {
                String directory = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                EntryList extfmt = new EntryList(10);
                extfmt.add(directory);
                return new ParseSymbol(63, extfmt);
            }
            case 308 : {
                EntryList extfmt = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                String filename = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                extfmt.add(filename);
                return new ParseSymbol(63, extfmt);
            }
            case 309 : {
                return new ParseSymbol(89, null);
            }
            case 310 : {
                String extfmt = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(89, extfmt);
            }
            case 311 : {
                return new ParseSymbol(86, null);
            }
            case 312 : {
                return new ParseSymbol(86, Boolean.TRUE);
            }
            // Builds an index definition from a name list and a list of FieldSpec entries. The two
            // lists must have the same length.
            case 313 : {
                Object isUnique = ((ParseSymbol) param.elementAt(value_loc - 9)).value;
                Boolean Distribute = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 7)).value;
                EntryList nameList = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 6)).value;

                String table = (String) ((ParseSymbol) param.elementAt(value_loc - 5)).value;
                QualifiedName nameList2 =
                    (QualifiedName) ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                EntryList exprList = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 1)).value;

                // The message reports how many items are missing on the shorter side. Example:
                // three names and two expressions give "missed 1 index expression", and two names
                // and three expressions give "missed 1 indexName". Code 139264 is used here.
                if (nameList.size() != exprList.size()) {
                    if (nameList.size() > exprList.size()) {
                        throw SQLState.SQLException(
                            "Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "
                                + (nameList.size() - exprList.size())
                                + " index expression.",
                            139264);
                    } else if (nameList.size() < exprList.size()) {
                        throw SQLState.SQLException(
                            "Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "
                                + (exprList.size() - nameList.size())
                                + " indexName.",
                            139264);
                    }
                }

                // The array is filled from the expression list, and each element then gets the
                // name at the same index.
                FieldSpec result[] = new FieldSpec[exprList.size()];
                exprList.copyInto(result);
                for (int i = 0; i < result.length; i++) {
                    Object item = nameList.get(i);
                    // A name entry is either an Object[] {name, length}, whose length is read as
                    // an int, or a plain name, which gets length 0.
                    if (item instanceof Object[]) {
                        result[i].setName((((Object[]) item)[0]));
                        result[i].length = ((Number) ((Object[]) item)[1]).intValue();
                    } else {
                        result[i].setName(item);
                        result[i].length = 0;
                    }
                }

                IndexDefinition index =
                    new IndexDefinition(
                        nameList2,
                        table,
                        Distribute,
                        isUnique,
                        result);
                return new ParseSymbol(20, index);
            }
            case 314 : {
                FieldSpec d = (FieldSpec) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                EntryList list = new EntryList(10);
                list.add(d);
                return new ParseSymbol(85, list);
            }
            case 315 : {
                EntryList list = (EntryList) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                FieldSpec d = (FieldSpec) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                list.add(d);
                return new ParseSymbol(85, list);
            }
            // The ordering object is kept both as itself and as its toString text.
            case 316 : {
                Object ordering = ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                FieldSpec d = (FieldSpec) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                d.prefixText = ordering.toString();
                d.prefix = ordering;
                return new ParseSymbol(87, d);
            }
            // Type starts at 1, becomes 2 when desc is present and 3 when min is present. min wins
            // when both are given because it is checked last.
            case 317 : {
                Boolean desc = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 3)).value;
                Boolean min = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                Boolean lunamulta = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                Object reverseWith = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                FieldSpec result = new FieldSpec();
                result.type = 1;
                if (desc != null) {
                    result.type = 2;
                }
                if (min != null) {
                    result.type = 3;
                }
                result.marked = (lunamulta != null);
                if (reverseWith != null) {
                    result.suffixText = reverseWith.toString();
                    result.suffix = reverseWith;
                }
                return new ParseSymbol(88, result);
            }
            // Kind 90 has two absent forms that both yield null, and case 320 yields TRUE.
            case 318 : {
                return new ParseSymbol(90, null);
            }
            case 319 : {
                return new ParseSymbol(90, null);
            }
            case 320 : {
                return new ParseSymbol(90, Boolean.TRUE);
            }
            case 321 : {
                return new ParseSymbol(91, null);
            }
            case 322 : {
                return new ParseSymbol(91, Boolean.TRUE);
            }
            case 323 : {
                return new ParseSymbol(92, null);
            }
            case 324 : {
                return new ParseSymbol(92, Boolean.TRUE);
            }
            case 325 : {
                return new ParseSymbol(93, null);
            }
            case 326 : {
                Object distributeContext = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(93, distributeContext);
            }
            case 327 : {
                return new ParseSymbol(95, null);
            }
            // Wraps the value in a one-element Object[], so a present value is told apart from the
            // null that case 327 yields.
            case 328 : {
                Object k = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                return new ParseSymbol(95, new Object[] { k });
            }
            case 329 : {
                return new ParseSymbol(94, null);
            }
            case 330 : {
                return new ParseSymbol(94, Boolean.TRUE);
            }
            // Cases 329 and 331 both yield null, so kind 94 cannot tell those two forms apart.
            case 331 : {
                return new ParseSymbol(94, null);
            }
            case 332 : {
                Boolean typeType = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                String valueType = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                DataTypeNode n = new DataTypeNode(valueType, typeType);
                return new ParseSymbol(23, n);
            }
            case 333 : {
                Boolean e = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                String dataLiteral = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                LiteralNode result = new LiteralNode(dataLiteral, e);
                return new ParseSymbol(24, result);
            }
            case 334 : {
                Object value = ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                IdentityNode identity = new IdentityNode(value);
                return new ParseSymbol(14, identity);
            }
            case 335 : {
                Boolean e = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                QualifiedName name = (QualifiedName) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                NotNullNode n = new NotNullNode(name, e);
                return new ParseSymbol(7, n);
            }
            case 336 : {
                Boolean e = (Boolean) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                QualifiedName name = (QualifiedName) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                UniqueNode n = new UniqueNode(name, e);
                return new ParseSymbol(8, n);
            }
            case 337 : {
                QualifiedName name = (QualifiedName) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                PrimaryKeyNode n = new PrimaryKeyNode(name);
                return new ParseSymbol(9, n);
            }
            case 338 : {
                QualifiedName d = (QualifiedName) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                ForeignKeyNode result = new ForeignKeyNode(d);
                return new ParseSymbol(10, result);
            }
            case 339 : {
                QualifiedName e = (QualifiedName) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                IntKeyMap k = (IntKeyMap) ((ParseSymbol) param.elementAt(value_loc - 0)).value;

                CheckNode result = new CheckNode(e, k);
                return new ParseSymbol(6, result);
            }
            // Single-value check. The string on top becomes a one-element list under key 70 of a
            // fresh map, giving the same list-valued map shape that actions 341 and 342 build.
            case 340 : {
                QualifiedName colname_PACKED =
                    (QualifiedName) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                String integer = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                IntKeyMap _db = new IntKeyMap();
                EntryList list = new EntryList(10);
                list.add(integer);
                _db.put(70, list);
                CheckNode result = new CheckNode(colname_PACKED, _db);
                return new ParseSymbol(6, result);
            }
            // Maps each property key to a list of values. The first entry for a key starts a new
            // list.
            case 341 : {
                ParseSymbol seqpro =
                    (ParseSymbol) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                IntKeyMap _db = new IntKeyMap();
                EntryList list = new EntryList(10);
                list.add(seqpro.value);
                _db.put(seqpro.name, list);
                return new ParseSymbol(67, _db);
            }
            // Repeated keys accumulate. A second property under the same name appends to the
            // existing list, so two entries with one name give a two-element list.
            case 342 : {
                IntKeyMap _db =
                    (IntKeyMap) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                ParseSymbol seqpro =
                    (ParseSymbol) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                IntKeyMap result = _db;
                EntryList list = (EntryList) _db.get(seqpro.name);
                if (list == null) {
                    list = new EntryList(10);
                    _db.put(seqpro.name, list);
                }
                list.add(seqpro.value);
                return new ParseSymbol(67, result);
            }
            // Cases 343 to 347 each pack a value under a fixed first argument, producing the inner
            // symbol that the map actions above unpack.
            case 343 : {
                ColumnType paramType =
                    (ColumnType) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                ParseSymbol seqpro = new ParseSymbol(108, paramType);
                return new ParseSymbol(68, seqpro);
            }
            case 344 : {
                ColumnType paramType =
                    (ColumnType) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                ParseSymbol seqpro = new ParseSymbol(112, paramType);
                return new ParseSymbol(68, seqpro);
            }
            case 345 : {
                String name = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                ParseSymbol seqpro = new ParseSymbol(66, name);
                return new ParseSymbol(68, seqpro);
            }
            // Both strings are packed together as one two-element String[].
            case 346 : {
                String columnType = (String) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                String exprtype = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                ParseSymbol seqpro = new ParseSymbol(110, new String[] { columnType, exprtype });
                return new ParseSymbol(68, seqpro);
            }
            case 347 : {
                String name = (String) ((ParseSymbol) param.elementAt(value_loc - 0)).value;
                ParseSymbol seqpro = new ParseSymbol(70, name);
                return new ParseSymbol(68, seqpro);
            }
            case 348 : {
                return new ParseSymbol(71, null);
            }
            case 349 : {
                return new ParseSymbol(71, Boolean.TRUE);
            }
            case 350 : {
                return new ParseSymbol(72, null);
            }
            case 351 : {
                return new ParseSymbol(72, Boolean.FALSE);
            }
            case 352 : {
                // enters a nested query scope
                ParseSymbol start = (ParseSymbol) param.elementAt(value_loc - 0);
                // Only depth changes here, and the symbol read is not used further. Each increment
                // here is undone by one run of action 353.
                parserState.depth++;
                return new ParseSymbol(117, null);
            }
            case 353 : {
                // leaves the nested query scope and hands its collected entries to the outer one
                if (((ParseSymbol) param.elementAt(value_loc - 2)).value != null) {
                    ResultHolder d = (ResultHolder) ((ParseSymbol) param.elementAt(value_loc - 2)).value;
                }
                ParseSymbol start = (ParseSymbol) param.elementAt(value_loc - 3);

                // The subquery's OptionList is one below the top. Entries gathered from its own
                // nested subqueries are stored on both the new WhereNode and the OptionList.
                OptionList option = (OptionList) ((ParseSymbol) param.elementAt(value_loc - 1)).value;
                WhereNode k = new WhereNode(option);
                ResultHolder result = new ResultHolder();

                // The list at this depth exists only when this subquery itself contained
                // subqueries. Only then is that level removed and merged; otherwise the new nodes
                // keep their defaults.
                if (parserState.stack.size() > parserState.depth) {
                    k.where =
                        option.where =
                            WhereNode.combine(
                                ((EntryList) parserState.stack.remove(
                                    parserState.depth)));
                    result.holder =
                        option.holder =
                            ResultHolder.combine(
                                ((EntryList) parserState.aliasStack.remove(
                                    parserState.depth)));
                }
                // Pads both stacks so index depth - 1 exists before the decrement. With depth 1
                // and empty stacks, one list is added to each, which also keeps the two stacks the
                // same length.
                while (parserState.stack.size() < parserState.depth) {
                    parserState.stack.add(new EntryList(5));
                    parserState.aliasStack.add(new EntryList(5));
                }
                // After the decrement the WhereNode and ResultHolder are appended to the outer
                // level. There action 158 can find the last entry by index, and action 3, 37 or 45
                // later drains the whole list. Trace from empty stacks: 352 sets depth 1, this
                // action pads one list into each stack, depth returns to 0, and index 0 now holds
                // one entry.
                parserState.depth--;

                ((EntryList) parserState.stack.get(parserState.depth)).add(k);
                ((EntryList) parserState.aliasStack.get(parserState.depth)).add(result);
                return new ParseSymbol(35, result);
            }
        }
        // Every case returns or throws, so this line is reached only when the action number
        // matches no case, meaning the parse tables and these actions disagree.
        throw new SQLException("Invalid action number found in internal parse table");
    }
}
