package com.valsalia.sql;

import com.dorlafen.global.CompoundName;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;
import com.valsalia.expression.ExpressionFactory;

// Semantic actions of the SQL grammar: each action reads the values of the
// reduced symbols from the parser's stack and wraps the built object in a
// new parse node.
class NodeFactory {
    ParseContext parseContext;

    /**
     * Runs the semantic action for a grammar rule with a number from 180 to 209. The rule's
     * symbols sit on the stack with the last one at index top, so top - k is the symbol k places
     * before it. Skipped offsets are keywords or punctuation that carry no value. The new node's
     * first argument is the symbol the rule reduces to.
     */
    private ParseNode createAction(int action, LRParser parser, ObjectStack stack, int top)
            throws Exception {
        ParseNode result = null;
        Object value = null;
        Object obj1 = null;
        Object obj2 = null;
        Object obj3 = null;
        Object obj4 = null;
        Object obj5 = null;
        Object obj6 = null;
        ParseNode parseNode1 = null;

        switch (action) {
        
        case 180:
            obj1 = ((ParseNode)stack.get(top - 4)).value;
            obj2 = ((ParseNode)stack.get(top - 2)).value;
            obj3 = ((ParseNode)stack.get(top - 0)).value;

            // A leading "_CURRENT_", matched without regard to case, becomes null. The name then
            // has no first part, the same as the shorter form in case 181.
            if ( ((String)obj1).equalsIgnoreCase("_CURRENT_") )
                obj1 = null;

            value = new QualifiedName((String)obj1,(String)obj2,(String)obj3,null);
            result = new ParseNode(67,value);
            break;
        case 181:
            obj2 = ((ParseNode)stack.get(top - 2)).value;
            obj3 = ((ParseNode)stack.get(top - 0)).value;

            if ( ((String)obj2).equalsIgnoreCase("_CURRENT_") )
                obj2 = null;

            value = new QualifiedName(null,(String)obj2,(String)obj3,null);
            result = new ParseNode(67,value);
            break;
        case 182:

            obj1 = (QualifiedName)((ParseNode)stack.get(top - 0)).value;

            result = new ParseNode(69, obj1);

            break;
        case 183:

            obj2 = ((ParseNode)stack.get(top - 3)).value;
            obj3 = ((ParseNode)stack.get(top - 1)).value;

            value = new FunctionCall( ExpressionFactory.createFunction((String)obj2,
                ((ObjectArrayList)obj3).toArray() ) );
            result = new ParseNode(69, value);

            break;
        case 184:

            // refers to the last entry of the current list
            ObjectArrayList list = (ObjectArrayList) parseContext.tokenStack.get(parseContext.currentState);
            int last = list.size()-1;

            value = new Reference(last, (TreeNode)list.get(last),
                parseContext.getConfig() );
            result = new ParseNode(69, value);

            break;
        case 185:

                obj1 = ((ParseNode)stack.get(top - 1)).value;

                value = obj1;

                ((JoinTable)value).correlated = true;
                result = new ParseNode(69, value);

                break;
        case 186:

            obj1 = ((ParseNode)stack.get(top - 6)).value;
            obj2 = ((ParseNode)stack.get(top - 3)).value;
            obj3 = ((ParseNode)stack.get(top - 1)).value;

            value = new DerivedTable((String)obj2,(ObjectArrayList)obj3, (ObjectArrayList)obj1, 
                parseContext.getConfig(),parseContext.getDefaultName());
            result = new ParseNode(69,value);

            break;
        case 187:

            result = new ParseNode(64, null);

            break;
        case 188:

            obj1 = (String)((ParseNode)stack.get(top - 0)).value;

            result = new ParseNode(64,obj1);

            break;
        case 189:

            obj2 = (String)((ParseNode)stack.get(top - 0)).value;
            result = new ParseNode(64,obj2);
            break;
        case 190:

            obj1 = (QualifiedName)((ParseNode)stack.get(top - 1)).value;
            obj2 = (String)((ParseNode)stack.get(top - 0)).value;

            value = obj1;

            // The alias is applied only when one was given; a null alias leaves the name
            // unchanged.
            if (obj2!=null) setAlias(obj1,(String)obj2);
            result = new ParseNode(68, value);

            break;
        case 191:

            obj1 = ((ParseNode)stack.get(top - 0)).value;

            // A single item fills both slots of a two-element array, so it is its own start and
            // end. Cases 192 and 193 later overwrite slot 1 in place, so "A" gives {A, A} and "A"
            // then "B" gives {A, B}.
            obj2 = new Object[]{obj1,obj1};
            result = new ParseNode(65, obj2);

            break;
        case 192:

            // Same as case 193 except that the end value directly follows the pair, with no
            // separator between them.
            obj1 = ((ParseNode)stack.get(top - 1)).value;
            obj2 = ((ParseNode)stack.get(top - 0)).value;
            value = ((Object[])obj1);
            ((Object[])value)[1] = obj2;
            result = new ParseNode(65, value);

            break;
        case 193:

            obj1 = ((ParseNode)stack.get(top - 2)).value;
            obj2 = ((ParseNode)stack.get(top - 0)).value;
            value = ((Object[])obj1);
            ((Object[])value)[1] = obj2;
            result = new ParseNode(65, value);

            break;
        case 194:

            obj1 = ((ParseNode)stack.get(top - 0)).value;

            // List rules come in pairs. The single-item rule starts a new list with capacity 10,
            // and the recursive rule appends to that same list in place and passes it on.
            value = new ObjectArrayList(10);

        ((ObjectArrayList)value).append(((Object[])obj1));
            result = new ParseNode(66, value);

            break;
        case 195:
            obj1 = ((ParseNode)stack.get(top - 2)).value;
            obj2 = ((ParseNode)stack.get(top - 0)).value;
            value = ((ObjectArrayList)obj1);
        ((ObjectArrayList)value).append(((Object[])obj2));
            result = new ParseNode(66, value);

            break;
        case 196:

            obj1 = ((ParseNode)stack.get(top - 1)).value;
            obj2 = (String)((ParseNode)stack.get(top - 0)).value;
            value = obj1;
            if (obj2!=null) setAlias(obj1,(String)obj2);
            result = new ParseNode(70, value);
            break;
        case 197:

            obj1 = ((ParseNode)stack.get(top - 14)).value;
            obj2 = ((ParseNode)stack.get(top - 11)).value;
            obj3 = ((ParseNode)stack.get(top - 9)).value;
            obj4 = ((ParseNode)stack.get(top - 6)).value;
            obj5 = ((ParseNode)stack.get(top - 3)).value;
            obj6 = ((ParseNode)stack.get(top - 0)).value;
            value = new IndexDef(obj1,(String)obj2,obj3,(CompoundName)obj4,
            (ObjectArrayList)obj5,(String)obj6,parseContext.getConfig());
            result = new ParseNode(70, value);
            break;
        case 198:
            obj1 = ((ParseNode)stack.get(top - 11)).value;
            obj2 = ((ParseNode)stack.get(top - 8)).value;
            obj3 = ((ParseNode)stack.get(top - 6)).value;
            obj4 = ((ParseNode)stack.get(top - 3)).value;
            obj5 = ((ParseNode)stack.get(top - 0)).value;
            value = new ConstraintDef(obj1,(CompoundName)obj2,
            (CompoundName)obj3,(ObjectArrayList)obj4,(String)obj5,parseContext.getConfig());
            result = new ParseNode(70, value);
            break;
        case 199:

            obj1 = ((ParseNode)stack.get(top - 3)).value;
            parseNode1 = (ParseNode)stack.get(top - 2);
            obj3 = ((ParseNode)stack.get(top - 1)).value;
            obj4 = ((ParseNode)stack.get(top - 0)).value;
            // The join flag is compared by identity, so only the shared Boolean.TRUE instance, as
            // produced by case 239, counts as true. Null or any other value counts as false. The
            // join kind travels in the node's count field, not its value.
            value = new JoinTable(obj1,obj3,parseNode1.count, parseNode1.value==Boolean.TRUE,obj4,
            parseContext.getConfig());

            result = new ParseNode(51, value);
            break;
        case 200:
            obj1 = ((ParseNode)stack.get(top - 3)).value;
            parseNode1 = (ParseNode)stack.get(top - 2);
            obj3 = ((ParseNode)stack.get(top - 1)).value;
            obj4 = ((ParseNode)stack.get(top - 0)).value;
            // The left operand is itself a join, so chained joins nest left to right, e.g. a JOIN
            // b JOIN c becomes (a JOIN b) JOIN c.
            value = new JoinTable((JoinTable)obj1,obj3,parseNode1.count, parseNode1.value==Boolean.TRUE,obj4,
            parseContext.getConfig());

            result = new ParseNode(51, value);
            break;
        case 201:

            result = new ParseNode(50, null);
            break;
        case 202:

            obj1 = ((ParseNode)stack.get(top - 0)).value;

            value = checkBoolean(obj1,
                (parseContext.getDefaultMode()),
                (parseContext.getDefaultName()));
            result = new ParseNode(50,value);

            break;
        case 203:

            obj1 = (ObjectArrayList)((ParseNode)stack.get(top - 1)).value;
            result = new ParseNode(50,obj1);
            break;
        case 204:
            obj2 = ((ParseNode)stack.get(top - 0)).value;
            result = new ParseNode(71, obj2);
            break;
        case 205:
            obj1 = (JoinTable)((ParseNode)stack.get(top - 0)).value;
            result = new ParseNode(71, obj1);
            break;
        case 206:
            obj1 = ((ParseNode)stack.get(top - 0)).value;
            value = new ObjectArrayList(10);
        ((ObjectArrayList)value).append(obj1);
            result = new ParseNode(76, value);
            break;
        case 207:
            obj1 = ((ParseNode)stack.get(top - 2)).value;
            obj2 = ((ParseNode)stack.get(top - 0)).value;
            value = ((ObjectArrayList)obj1);
        ((ObjectArrayList)value).append(obj2);
            result = new ParseNode(76, value);
            break;
        case 208:

            obj1 = ((ParseNode)stack.get(top - 0)).value;

            value = new ObjectArrayList(10);
        ((ObjectArrayList)value).append(obj1);
            result = new ParseNode(86, value);

            break;
        case 209:

            obj1 = ((ParseNode)stack.get(top - 2)).value;
            obj2 = ((ParseNode)stack.get(top - 0)).value;
            value = ((ObjectArrayList)obj1);
        ((ObjectArrayList)value).append(obj2);
            result = new ParseNode(86, value);

            break;

        default:
            // Action numbers outside 180 to 209 mean the parse table and this switch do not match.
            throw new Exception("Invalid action number found in internal parse table");
        }
        return result;
    }
    /**
     * Runs the semantic actions for rules 210 to 239 on the same stack layout as createAction. Any
     * other number is rejected.
     */
    private ParseNode createCaseAction(int action, LRParser parser, ObjectStack stack, int top)
            throws Exception {
        ParseNode result = null;
        Object value = null;
        Object obj1 = null;
        Object obj2 = null;
        Object obj3 = null;

        switch (action) {
        
        case 210:
            obj1 = ((ParseNode)stack.get(top - 0)).value;
            value = ExpressionFactory.convert(obj1,
                (parseContext.getDefaultMode()),
                (parseContext.getDefaultName()));
            result = new ParseNode(85,value);

            break;

        case 211:
            obj1 = (SqlType)((ParseNode)stack.get(top - 0)).value;
            result = new ParseNode(58, obj1);
            // Column modifiers change the incoming SqlType in place and pass the same object up.
            // Several modifiers on one column therefore add up on a single instance.
            break;
        case 212:
            obj1 = ((ParseNode)stack.get(top - 1)).value;
            ((SqlType)obj1).setAutoIncrement(true);
            result = new ParseNode(58, obj1);
            break;
        case 213:
            obj1 = ((ParseNode)stack.get(top - 1)).value;
            ((SqlType)obj1).setUnsigned(true);
            result = new ParseNode(58, obj1);
            break;
        case 214:
            obj1 = ((ParseNode)stack.get(top - 1)).value;
            ((SqlType)obj1).setArray(true);
            result = new ParseNode(58, obj1);
            break;
        case 215:
            obj1 = ((ParseNode)stack.get(top - 2)).value;
            obj2 = ((ParseNode)stack.get(top - 0)).value;
            ((SqlType)obj1).setDefaultValue(obj2);
            result = new ParseNode(58, obj1);
            break;
        case 216:
            // The two-symbol form sets nullable to 1 and the three-symbol form in case 217 sets it
            // to 0.
            obj1 = ((ParseNode)stack.get(top - 1)).value;
            ((SqlType)obj1).setNullable(1);
            result = new ParseNode(58, obj1);
            break;
        case 217:
            obj1 = ((ParseNode)stack.get(top - 2)).value;
            ((SqlType)obj1).setNullable(0);
            result = new ParseNode(58, obj1);
            break;
        case 218:
            obj1 = ((ParseNode)stack.get(top - 1)).value;
            ((SqlType)obj1).setPrimaryKey(true);
            result = new ParseNode(58, obj1);
            break;
        case 219:
            obj1 = ((ParseNode)stack.get(top - 2)).value;
            obj2 = ((ParseNode)stack.get(top - 0)).value;
            ((SqlType)obj1).setRemarks((String)obj2);
            result = new ParseNode(58, obj1);
            break;
        case 220:
            obj1 = (SqlType)((ParseNode)stack.get(top - 0)).value;
            result = new ParseNode(60, obj1);
            break;
        case 221:
            // A dimension written without a size is recorded as -1.
            obj1 = ((ParseNode)stack.get(top - 2)).value;
            ((SqlType)obj1).addArrayDimension(-1);
            result = new ParseNode(60, obj1);
            break;
        case 222:
            obj1 = (SqlType)((ParseNode)stack.get(top - 3)).value;
            obj2 = ((ParseNode)stack.get(top - 1)).value;
            // An explicit array dimension must be at least 1, e.g. [0] or [-2]. Anything lower
            // raises SQL error 270336 before the type is changed.
            if ( ((Number)obj2).intValue() <=0 )
                throw SqlErrors.create("The dimension of array "+
                "can not be "+obj2+".", 270336);

            ((SqlType)obj1).addArrayDimension( ((Number)obj2).intValue() );
            result = new ParseNode(60, obj1);
            break;
        case 223:
            obj1 = ((ParseNode)stack.get(top - 0)).value;
            value = SqlType.defaultFor((CompoundName)obj1);
            result = new ParseNode(59, value);

            break;
        case 224:

        int size;
        obj1 = ((ParseNode)stack.get(top - 3)).value;

            obj2 = ((ParseNode)stack.get(top - 1)).value;

            // intValue() drops any fraction and wraps values outside the int range, so 10.7
            // becomes 10.
            size = ((Number)obj2).intValue();

            value = SqlType.forSize((CompoundName)obj1, size);

            result = new ParseNode(59, value);

            break;
        case 225:

            int precision;
            obj1 = ((ParseNode)stack.get(top - 5)).value;
            obj2 = ((ParseNode)stack.get(top - 3)).value;
            obj3 = ((ParseNode)stack.get(top - 1)).value;

            precision = ((Number)obj2).intValue();
            int scale = ((Number)obj3).intValue();

            value = SqlType.forPrecision((CompoundName)obj1, precision, scale);
            result = new ParseNode(59, value);

            break;
        case 226:

            obj1 = ((ParseNode)stack.get(top - 3)).value;
            obj2 = ((ParseNode)stack.get(top - 1)).value;

            String literal = (String)obj2;

            // Cases 226 and 227 differ only in the final flag passed to forLiteral: false here and
            // true in case 227.
            value = SqlType.forLiteral((CompoundName)obj1, literal, false);

            result = new ParseNode(59, value);

            break;
        case 227:

            obj1 = ((ParseNode)stack.get(top - 3)).value;
            obj2 = ((ParseNode)stack.get(top - 1)).value;

            literal = (String)obj2;

            value = SqlType.forLiteral((CompoundName)obj1, literal, true);

            result = new ParseNode(59, value);

            break;
        case 228:

            obj1 = ((ParseNode)stack.get(top - 5)).value;
            obj2 = ((ParseNode)stack.get(top - 3)).value;
            obj3 = ((ParseNode)stack.get(top - 1)).value;

            value = SqlType.forTextLength((CompoundName)obj1,
                (String)obj2,
                ((Number)obj3).intValue());

            result = new ParseNode(59, value);

            break;
        case 229:

            // An empty alternative yields a node whose value is null.
            result = new ParseNode(45, null);

            break;
        case 230:

        obj1 = ((ParseNode)stack.get(top - 0)).value;

            value = checkBoolean(obj1,
                (parseContext.getDefaultMode()),
                (parseContext.getDefaultName()));
            result = new ParseNode(45,value);

            break;
        case 231:

            result = new ParseNode(41, null);
            break;
        case 232:
            obj2 = (ObjectArrayList)((ParseNode)stack.get(top - 0)).value;
            result = new ParseNode(41, obj2);
            break;
        case 233:
            obj1 = (String)((ParseNode)stack.get(top - 0)).value;
            result = new ParseNode(41, obj1);
            break;
        case 234:
            obj1 = (String)((ParseNode)stack.get(top - 0)).value;
            value = new ObjectArrayList(10);
        ((ObjectArrayList)value).append(obj1);
            result = new ParseNode(42, value);
            break;
        case 235:
            obj1 = ((ParseNode)stack.get(top - 2)).value;
            obj2 = (String)((ParseNode)stack.get(top - 0)).value;
            value = ((ObjectArrayList)obj1);
        ((ObjectArrayList)value).append(obj2);
            result = new ParseNode(42, value);
            break;
        case 236:

            result = new ParseNode(39, null);

            break;
        case 237:
            obj1 = (ObjectArrayList)((ParseNode)stack.get(top - 0)).value;
            result = new ParseNode(39, obj1);
            break;
        case 238:

            result = new ParseNode(47, null);

            break;
        case 239:

            // This is the shared Boolean.TRUE instance, which the identity test in the join cases
            // depends on.
            value = Boolean.TRUE;
            result = new ParseNode(47, value);

            break;


        default:
            throw new Exception("Invalid action number found in internal parse table");
        }
        return result;
    }
}
