package com.valsalia.sql;

import com.dorlafen.global.CompoundName;
import com.dorlafen.global.IntKeyHashMap;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;
import com.valsalia.expr.Expression;
import com.valsalia.expr.FunctionExpression;
import com.valsalia.expr.NameExpression;

/**
 * Holds the semantic actions of the LR parser. Each case reads its right-hand-side values from the
 * parse stack, where yyvsp - 0 is the rightmost symbol and yyvsp - k is the k-th symbol to its
 * left. Each case returns the left-hand side as a ParseNode tagged with the rule's symbol number.
 */
class NodeFactory
{
    /**
     * Shared parser state read and mutated by the actions: the SQL text, the per-level tokenStack
     * and valueStack, currentState as the current nesting level, and the config.
     */
    SqlParser sqlParser;

    // Semantic actions run by the LR parser on each reduction; the result is wrapped in a ParseNode keyed by the rule's symbol.
    private ParseNode reduceValues360to389(int action, LRParser parser, ObjectStack stack, int yyvsp) throws Exception {
        switch(action) {
            case 360: {
                final Object yyval = null;
                return new ParseNode(107, yyval);
            }
            case 361: {
                final Object yyval = null;
                return new ParseNode(107, yyval);
            }
            case 362: {
                final Object yyval = null;
                final Object yyn1util0 = Boolean.TRUE;
                return new ParseNode(107, yyn1util0);
            }
            case 363: {
                final Object yyval = null;
                return new ParseNode(108, yyval);
            }
            case 364: {
                final Object yyval = null;
                final Object yyn1util0 = Boolean.TRUE;
                return new ParseNode(108, yyn1util0);
            }
            case 365: {
                final Object yyval = null;
                return new ParseNode(109, yyval);
            }
            case 366: {
                final Object yyval = null;
                final Object yyn1util0 = Boolean.TRUE;
                return new ParseNode(109, yyn1util0);
            }
            case 367: {
                final Object yyval = null;
                return new ParseNode(110, yyval);
            }
            case 368: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                return new ParseNode(110, yyn1util0);
            }
            case 369: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
                final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn3util0;
                yyn3util0 = new TypedName((Boolean) yyn1util0, (String) yyn2util0);
                return new ParseNode(18, yyn3util0);
            }
            case 370: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn2util0;
                yyn2util0 = (String) yyn1util0;
                return new ParseNode(72, yyn2util0);
            }
            case 371: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
                final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn3util0;
                if (!((String) yyn1util0).endsWith("/") && !((String) yyn2util0).startsWith("/")) {
                    yyn3util0 = (String) yyn1util0 + '/'+ (String) yyn2util0;
                }
                else {
                    yyn3util0 = (String) yyn1util0 + ((String) yyn2util0);
                }
                return new ParseNode(72, yyn3util0);
            }
            case 372: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
                final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn3util0;
                yyn3util0 = new Selection((Boolean) yyn1util0, (QualifiedName) yyn2util0, null);
                return new ParseNode(19, yyn3util0);
            }
            case 373: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
                final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
                final Object yyn3util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn4util0;
                yyn4util0 = new Selection((Boolean) yyn1util0, (QualifiedName) yyn2util0, (Expression) yyn3util0);
                return new ParseNode(19, yyn4util0);
            }
            case 374: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
                final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
                final Object yyn3util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn4util0;
                yyn4util0 = new InsertSpec((Boolean) yyn1util0,(QualifiedName) yyn2util0,(IntKeyHashMap) yyn3util0);
                return new ParseNode(5, yyn4util0);
            }
            case 375: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
                final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn3util0;
                IntKeyHashMap columnValues;
                ObjectArrayList cv = new ObjectArrayList(10);
                cv.append((String) yyn2util0);
                (columnValues = new IntKeyHashMap()).put(15, cv);
                yyn3util0 = new InsertSpec(Boolean.FALSE, (QualifiedName) yyn1util0, (IntKeyHashMap) columnValues);
                return new ParseNode(5, yyn3util0);
            }
            case 376: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn2util0;
                IntKeyHashMap columns;
                final ParseNode pn = (ParseNode) yyn1util0;
                ObjectArrayList cv = new ObjectArrayList(10);
                cv.append(pn.value);
                (columns = new IntKeyHashMap()).put(pn.key, cv);
                yyn2util0 = columns;
                return new ParseNode(78, yyn2util0);
            }
            case 377: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
                final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn3util0;
                IntKeyHashMap columns = (IntKeyHashMap) yyn1util0;
                final ParseNode pn = (ParseNode) yyn2util0;
                ObjectArrayList cv = (ObjectArrayList) columns.get(pn.key);
                if (cv == null) {
                    cv = new ObjectArrayList(10);
                    columns.put(pn.key, cv);
                }
                cv.append(pn.value);
                yyn3util0 = columns;
                return new ParseNode(78, yyn3util0);
            }
            case 378: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
                final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn3util0;
                ((Column) yyn2util0).setLabel((String) yyn1util0);
                yyn3util0 = new ParseNode(99, yyn2util0);
                return new ParseNode(79, yyn3util0);
            }
            case 379: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
                final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn3util0;
                ((Column) yyn2util0).setLabel((String) yyn1util0);
                yyn3util0 = new ParseNode(102, yyn2util0);
                return new ParseNode(79, yyn3util0);
            }
            case 380: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
                final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn3util0;
                ((Column) yyn2util0).setLabel((String) yyn1util0);
                yyn3util0 = new ParseNode(102, yyn2util0);
                return new ParseNode(79, yyn3util0);
            }
            case 381: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn2util0;
                yyn2util0 = new ParseNode(73, (String) yyn1util0);
                return new ParseNode(79, yyn2util0);
            }
            case 382: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
                final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn3util0;
                yyn3util0 = new ParseNode(100, new String[] {(String) yyn1util0, (String) yyn2util0} );
                return new ParseNode(79, yyn3util0);
            }
            case 383: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn2util0;
                yyn2util0 = new ParseNode(15, (String) yyn1util0);
                return new ParseNode(79, yyn2util0);
            }
            case 384: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn2util0;
                yyn2util0 = new ParseNode(165, (Condition) yyn1util0);
                return new ParseNode(79, yyn2util0);
            }
            case 385: {
                final Object yyval = null;
                return new ParseNode(82, yyval);
            }
            case 386: {
                final Object yyval = null;
                final Object yyn1util0 = Boolean.TRUE;
                return new ParseNode(82, yyn1util0);
            }
            case 387: {
                final Object yyval = null;
                return new ParseNode(83, yyval);
            }
            case 388: {
                final Object yyval = null;
                final Object yyn1util0 = Boolean.FALSE;
                return new ParseNode(83, yyn1util0);
            }
            case 389: {
                final Object yyval = null;
                final ParseNode yyn1util0 = (ParseNode) stack.get(yyvsp - 0);
                // Opens a new nesting level for a subquery. Case 390 removes this level's
                // collected children and where values and then decrements.
                this.sqlParser.currentState ++;
                return new ParseNode(136, yyval);
            }
        }
        // An action number outside this range means the parse tables and this method disagree.
        // Parsing stops with an exception.
        throw new Exception("Invalid action number found in internal parse table");
    }//action:389

    private ParseNode reduceValues390to419(int action, LRParser parser, ObjectStack stack, int yyvsp) throws Exception {
        switch(action) {
            case 390: {
            final Object yyval = null;
            final Object yyn1util0 = (((ParseNode)stack.get(yyvsp - 2)).value);
            final ExprNode expr1 = (ExprNode) (yyn1util0 != null ?  ((ExprNode) (((ParseNode)stack.get(yyvsp - 2)).value)) : null);
            final Object yyn2util0 = (((ParseNode)stack.get(yyvsp - 3)).value);
            final ParseNode  statOff = (ParseNode) ((ParseNode)stack.get(yyvsp - 3));
            final Object yyn3util0 = (((ParseNode)stack.get(yyvsp - 1)).value);
            final SelectQuery query = (SelectQuery) yyn3util0;
            final Object yyn4util0 = (((ParseNode)stack.get(yyvsp - 0)).value);
            final ParseNode  stat2off = (ParseNode) ((ParseNode)stack.get(yyvsp - 0));
            // The query text spans from the start of the first symbol of the rule (yyvsp - 3) to
            // the end of the last (yyvsp - 0). Both offsets are narrowed to int before substring.
            query.sqlText = this.sqlParser.sql.substring((int)statOff.begin, (int)stat2off.finish);
            final TreeNode selectNode = new TreeNode(query);
            final ExprNode expr2 = new ExprNode(query.sqlText);
            // When no list exists at the current nesting level, the query gets no child nodes and
            // its where stays unset. Otherwise the entries at this level are removed, so the level
            // is not reused by a later sibling query.
            if (sqlParser.tokenStack.size() <= sqlParser.currentState) {
            }
            else {
                // the children collected at this nesting level move into the finished query
                selectNode.children = query.childNodes = TreeNode.readChildren((ObjectArrayList) sqlParser.tokenStack.remove(sqlParser.currentState));
                query.where = ExprNode.of((ObjectArrayList) sqlParser.valueStack.remove(sqlParser.currentState));
                expr2.expr = query.where;
            }
                // Pads both stacks until their size reaches currentState, so that the
                // get(currentState) calls after the decrement stay in range. For example, with
                // currentState 3 and size 1, two lists are appended, size becomes 3, and after the
                // decrement get(2) is valid. When the remove above ran with size currentState + 1,
                // the size is already currentState and the loop does nothing.
                for (; sqlParser.tokenStack.size() < sqlParser.currentState; ) {
                    sqlParser.tokenStack.append(new ObjectArrayList(5));
                    sqlParser.valueStack.append(new ObjectArrayList(5));
                }
            // Closes the nesting level opened by the increment in case 389. These two cases must
            // stay paired, or every later level index is off by one.
            this.sqlParser.currentState --;
            final ObjectArrayList stack3 = (ObjectArrayList) this.sqlParser.tokenStack.get(this.sqlParser.currentState);
            // The finished select node and its ExprNode go onto the enclosing level at the same
            // position in tokenStack and valueStack. The two stacks are kept parallel by index.
            stack3.append(selectNode);
            final ObjectArrayList valueStack3 = (ObjectArrayList) this.sqlParser.valueStack.get(this.sqlParser.currentState);
            valueStack3.append(expr2);
            return new ParseNode(30, expr2);
        }
        case 391: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
            final Object yyn3util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            ((ExprNode)yyn3util0).setResolved(true);
            Object yyn4util0;
            final ObjectArrayList stack3 = (ObjectArrayList) this.sqlParser.tokenStack.get(this.sqlParser.currentState);
            // The reference binds to the last TreeNode at the current level, which is the select
            // node case 390 appended just before this reduction. The list must be non-empty here.
            final int n = stack3.size() - 1;
            final Reference r = new Reference(n, (TreeNode) stack3.get(n),sqlParser.getConfig());
            r.setName((String) yyn1util0);
            yyn4util0 = r;
            return new ParseNode(31, yyn4util0);
        }
        case 392: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 5)).value;
            final Object     yyn2util0 = ((ParseNode) stack.get(yyvsp - 3)).value;
            final Object yyn3util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
            final Object yyn4util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            ((ExprNode)yyn4util0).setResolved(true);
            Object yyn5util0;
            // Same binding as case 391: the last TreeNode at the current level becomes the
            // referenced node, and the column list is attached as extraColumns.
            final ObjectArrayList stack4 = (ObjectArrayList) this.sqlParser.tokenStack.get(this.sqlParser.currentState);
            final int n = stack4.size() - 1;
            final Reference r = new Reference(n, (TreeNode) stack4.get(n),sqlParser.getConfig());
            r.setName((String) yyn1util0);
            r.extraColumns = (ObjectArrayList) yyn2util0;
            yyn5util0 = r;
            return new ParseNode(31, yyn5util0);
        }
        case 393: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn2util0;
            final ObjectArrayList refs = new ObjectArrayList(10);
            refs.append((Reference)yyn1util0);
            yyn2util0 = refs;
            return new ParseNode(32, yyn2util0);
        }
        case 394: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn3util0;
            final ObjectArrayList refs = (ObjectArrayList) yyn1util0;
            refs.append((Reference)yyn2util0);
            yyn3util0 = refs;
            return new ParseNode(32, yyn3util0);
        }
        case 395: {
            final Object yyval = null;
            return new ParseNode(33, yyval);
        }
        case 396: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn2util0;
            yyn2util0 = (ObjectArrayList) yyn1util0;
            return new ParseNode(33, yyn2util0);
        }
        case 397: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 4)).value;
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
            Object yyn3util0;
            final Condition cond = new Condition(116, (String) yyn1util0, (ObjectArrayList) yyn2util0);
            yyn3util0 = cond;
            return new ParseNode(134, yyn3util0);
        }
        case 398: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
            Object yyn2util0;
            final Condition cond = new Condition(116, null, (ObjectArrayList) yyn1util0);
            yyn2util0 = cond;
            return new ParseNode(134, yyn2util0);
        }
        case 399: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 4)).value;
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
            Object yyn3util0;
            final Condition cond = new Condition(94, (String) yyn1util0, (ObjectArrayList) yyn2util0);
            yyn3util0 = cond;
            return new ParseNode(134, yyn3util0);
        }
        case 400: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
            Object yyn2util0;
            final Condition cond = new Condition(94, null, (ObjectArrayList) yyn1util0);
            yyn2util0 = cond;
            return new ParseNode(134, yyn2util0);
        }
        // The flag may be null when the optional part was empty, per the rules above.
        case 401: {
            final Object yyval = null;
            // Joins two path parts with exactly one '/' added only when neither side already has
            // one. "a" and "b" give "a/b", and "a/" and "b" give "a/b". When both sides carry a
            // '/', both are kept, so "a/" and "/b" give "a//b".
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 5)).value;
            final String yyn2util0 = (String) ((ParseNode) stack.get(yyvsp - 2)).value;
            final Object yyn3util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
            Object yyn5util0;
            // Builds an InsertSpec with a FALSE flag and a single-entry map whose key 15 holds a
            // one-element list with the string at yyvsp - 0.
            final Condition cond = new Condition(113, (String) yyn1util0, null);
            // Starts the map with one list holding the first item, keyed by that item's inner
            // ParseNode key.
            cond.value = yyn3util0;
            // Groups items by the key of their inner ParseNode. The list for a key is created on
            // first use, and later items with the same key are appended in source order. The map
            // from the left operand is mutated and passed on.
            yyn5util0 = cond;
            // The column is labelled in place before wrapping. The same Column object is then
            // carried inside a ParseNode keyed 99, which case 377 uses as the grouping key.
            return new ParseNode(134, yyn5util0);
        }
        case 402: {
            final Object yyval = null;
            // The two names are kept in source order as a two-element String array under key 100.
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 10)).value;
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 7)).value;
            final Object yyn3util0 = ((ParseNode) stack.get(yyvsp - 4)).value;
            final Object yyn4util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
            final ParseNode onUpdateClause = (ParseNode) stack.get(yyvsp - 0);
            Object yyn6util0;
            // This optional form is the reverse of the others: absent gives null and present gives
            // Boolean.FALSE.
            final Condition cond = new Condition(166, (String) yyn1util0, (ObjectArrayList) yyn2util0);
            cond.refTable = (String) yyn3util0;
            cond.refColumns = (ObjectArrayList) yyn4util0;
            // The option is read from the info of the last symbol's ParseNode, not from its value.
            cond.option = onUpdateClause.info;
            yyn6util0 = cond;
            // Starts a reference list. Case 394 appends to the same list object in source order.
            return new ParseNode(134, yyn6util0);
        }
        // An absent reference list yields null rather than an empty list.
        case 403: {
            final Object yyval = null;
            // The constraint name is optional. Cases 398 and 400 pass null where 397 and 399 pass
            // the name, and the column list is taken from yyvsp - 1 in every form.
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 9)).value;
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 6)).value;
            final Object yyn3util0 = ((ParseNode) stack.get(yyvsp - 3)).value;
            final Object yyn4util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
            // This condition carries no column list. Its payload is the value at yyvsp - 1, stored
            // in value.
            Object yyn5util0;
            final Condition cond = new Condition(166, (String) yyn1util0, (ObjectArrayList) yyn2util0);
            // The referencing and referenced column lists must have the same length. A mismatch
            // raises SqlErrors code 270337 at parse time.
            cond.refTable = (String) yyn3util0;
            // The first symbol's ParseNode itself is passed, not its value. Forms without a column
            // list pass null for the columns.
            cond.refColumns = (ObjectArrayList) yyn4util0;
            if(cond.columns.size() != cond.refColumns.size()) {
                throw SqlErrors.create("Insert Grammar Error: primary key column-name list must correspond to foreign key column-name list",270337);
            }
            // The casts fail with ClassCastException if a rule delivers a value of another type.
            yyn5util0 = cond;
            return new ParseNode(134, yyn5util0);
        }
        case 404: {
            // This alternative yields a null value.
            final Object yyval = null;
            final ParseNode pcuOff = (ParseNode) stack.get(yyvsp - 2);
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
            // A parenthesized list of one element unwraps to that element itself. A longer list
            // becomes an Object[]. For example, (5) yields 5, while (5, 6) yields an array of
            // length 2.
            final Object yyn3util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            // All list elements are passed as one array to the function expression. An empty list
            // gives an empty array.
            Object yyn4util0;
            // Both operands are passed unchanged to evalBinary. Only the operator code differs
            // between cases 417, 418 and 419.
            yyn4util0 = new IndexScanBase(pcuOff, (QualifiedName) yyn2util0, null, (SelectQuery) yyn3util0);
            return new ParseNode(29, yyn4util0);
        }
        case 405: {
            final Object yyval = null;
            final ParseNode pcuOff = (ParseNode) stack.get(yyvsp - 5);
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 4)).value;
            final Object yyn3util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
            final Object yyn4util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn5util0;
            yyn5util0 = new IndexScanBase(pcuOff,(QualifiedName) yyn2util0, (ObjectArrayList) yyn3util0, (SelectQuery) yyn4util0);
            return new ParseNode(29, yyn5util0);
        }
        case 406: {
            final Object yyval = null;
            final ParseNode pcuOff = (ParseNode) stack.get(yyvsp - 2);
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
            final Object yyn3util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn4util0;
            yyn4util0 = new IndexScanBase(pcuOff, (QualifiedName) yyn2util0, null, (SelectQuery) yyn3util0);
            return new ParseNode(29, yyn4util0);
        }
        case 407: {
            final Object yyval = null;
            final ParseNode pcuOff = (ParseNode) stack.get(yyvsp - 5);
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 4)).value;
            final Object yyn3util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
            final Object yyn4util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn5util0;
            yyn5util0 = new IndexScanBase(pcuOff, (QualifiedName) yyn2util0,  (ObjectArrayList) yyn3util0, (SelectQuery) yyn4util0);
            return new ParseNode(29, yyn5util0);
        }
        case 408: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn2util0;
            final Number n = (Number) yyn1util0;
            yyn2util0 = n;
            return new ParseNode(90, yyn2util0);
        }
        case 409: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn2util0;
            yyn2util0 = (String) yyn1util0;
            return new ParseNode(90, yyn2util0);
        }
        case 410: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn2util0;
            final NameExpression s = new NameExpression((CompoundName) yyn1util0);
            yyn2util0 = s;
            return new ParseNode(90, yyn2util0);
        }
        case 411: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn2util0;
            yyn2util0 = yyn1util0;
            return new ParseNode(90, yyn2util0);
        }
        case 412: {
            final Object yyval = null;
            return new ParseNode(90, yyval);
        }
        case 413: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn2util0;
            yyn2util0 = (yyn1util0);
            return new ParseNode(90, yyn2util0);
        }
        case 414: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn2util0;
            yyn2util0 = ((Expression) yyn1util0);
            return new ParseNode(90, yyn2util0);
        }
        case 415: {
            final Object yyval = null;
            final ObjectArrayList expr_list = (ObjectArrayList) ((ParseNode)stack.get(yyvsp - 1)).value;
            Object yyn2util0;
            if (expr_list.size() == 1) {
                yyn2util0 = expr_list.get(0);
            }
            else {
                yyn2util0 = expr_list.toArray();
            }
            return new ParseNode(90, yyn2util0);
        }
        case 416: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            final ObjectArrayList expr_list = (ObjectArrayList) yyn1util0;
            Object yyn2util0;
            yyn2util0 = new FunctionExpression(-2, expr_list.toArray());
            return new ParseNode(90, yyn2util0);
        }
        case 417: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn3util0;
            yyn3util0 = (evalBinary(1051, yyn1util0, yyn2util0));
            return new ParseNode(90, yyn3util0);
        }
        case 418: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn3util0;
            yyn3util0 = (evalBinary(1061, yyn1util0, yyn2util0));
            return new ParseNode(90, yyn3util0);
        }
        case 419: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn3util0;
            yyn3util0 = (evalBinary(1062, yyn1util0, yyn2util0));
            return new ParseNode(90, yyn3util0);
        }
    }
        // Same guard as above for actions outside 390 to 419.
        throw new Exception("Invalid action number found in internal parse table");
    }//action:419
}//class NodeFactory
