/*
 * Builds and evaluates two-operand SQL conditions keyed by an integer operator code: plain binary
 * comparisons, row-value comparisons, LIKE and ILIKE, IN, BETWEEN, EXISTS and quantified subquery
 * comparisons. The static factories pack the extra parts of LIKE, IN and BETWEEN into an Object[]
 * held in right. evaluate, evaluateOperator, appendOperation and the LIKE matchers all read that
 * same slot layout. compilePattern turns a LIKE pattern into parallel character and kind arrays; a
 * pattern given as an expression is recompiled whenever its evaluated value changes, so the data
 * array is mutated during evaluation.
 */
package com.valsalia.expr;

import com.valsalia.util.ByteStrings;
import com.valsalia.global.SQLState;
import com.valsalia.global.ObjectUtils;
import com.valsalia.global.ArrayUtils;
import com.valsalia.sql.SubQueryExpression;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * Represents a SQL <tt>binary operation</tt> or <tt>predicate</tt>.
 * This kind of predicate is constructed from two sub expressions which
 * can be describted as an operand, for example "(column = 'x')" is a binary operation.
 * <tt>In</tt>, <tt>Between</tt>, <tt>Like</tt>,<tt>ILike</tt> and <tt>Exists</tt> expressions (predicates) will also be represented by this class.
 */
public class SqlPredicate
implements Expression, PrecedenceAware, Serializable
{
    /**
     * Starts at the same value that hashKey tests operatorKey against; the constructor and
     * readObject always overwrite it.
     */
    public int operator = -19720829;   
    public Object left=null;
    /**
     * For 33, 34, 35 and 36 this is an Object[] whose slot 0 or 2 carries the NOT flag as a
     * nullable Boolean; for 38, 127 and 128 evaluate reads it as a SubQueryExpression.
     */
    public Object right=null;

    public SqlPredicate(int kind,Object leftArgument,Object rightArgument)
    {
        operator=kind;
        left=leftArgument;
        right=rightArgument;
        
        // A SubQueryExpression carrying 127 or 128 swaps operators with this predicate, so evaluate and
        // appendSqlFormatted can find the comparison on the subquery.
        if(rightArgument instanceof SubQueryExpression)
        {
            SubQueryExpression ne=(SubQueryExpression)rightArgument;
            if(ne.operator==127|| ne.operator==128)
            {
                // the subquery's quantifier becomes this operator, the subquery keeps the comparison
                operator=ne.operator;
                ne.operator=(kind);
            }
        }
    }
    public boolean equals(Object anObject)
    {
        for(;anObject instanceof Wrapper;anObject=((Wrapper)anObject).unwrap());
        // Wrapper layers are removed first, and operands are compared by position, so a predicate
        // with left and right swapped differs unless both sides are equal.
        if(anObject instanceof SqlPredicate && operator==((SqlPredicate)anObject).operator)
        {
        	SqlPredicate expr = ((SqlPredicate)anObject);
            return ObjectUtils.equal(left,expr.left) && ObjectUtils.equal(right,expr.right); 
        }
        return false;
    }
    
    /**
     * Evaluate the operand values of the given operator
     */    
    public static final Object evaluateOperator(int kind,Object oprendans,int rowIndex,String tableAlias) throws SQLException
    {
        // Computes only the operand value for kind, without applying the operator: the literal
        // pattern prefix for 33/34, the evaluated list for 35, the two bounds for 36, or a plain
        // evaluation of oprendans for any other kind.
        switch(kind)
        {
        case 33:
        case 34:
        	Object[] like1=(Object[])oprendans;
        	// Seven slots mean the pattern came from an expression in slot 5; slot 6 caches its
        	// last value by identity, so compilePattern runs only when a different object is
        	// produced.
        	if(like1.length==7)
        	{
	        	Object tmp=ExpressionUtil.evaluate(like1[5],rowIndex,tableAlias);
	        	if(tmp!=like1[6])
	        	{
	        	    like1[6]=tmp;
	        	    tmp=ExpressionUtil.evaluateAs(12,tmp,rowIndex,tableAlias);
	        	    if(!(tmp instanceof String) && tmp!=null)
		       	        throw SQLState.SQLException("Indexed Like expression has an unkown pattern parameters "+tmp,139299);
	        	    compilePattern(like1,(String)tmp);
	        	}
        	}
        	Object patternChars=like1[0];
        	// Slot 4 holds the length of the literal prefix before the first wildcard; for "ab%c"
        	// it is 2, so only "ab" is turned into a value.
        	int i=((Number)like1[4]).intValue();
        	return ByteStrings.fromChars((char[])patternChars,0,i,tableAlias);
        case 35:
            Object[] o=(Object[])oprendans;
            // An IN over a subquery holds just the NOT flag and the subquery, and the subquery
            // supplies the values itself.
            if(o.length==2 && o[1] instanceof SubQueryExpression)
                return ((SubQueryExpression)o[1]).evaluateValues(rowIndex,tableAlias);
            // Skips slot 0, the NOT flag, and evaluates the remaining elements into the new array.
            Object[] rc=ArrayUtils.copyElementRange(o,1,o.length-1,o.length-1);
            ExpressionUtil.evaluateInto(rc,rc,rowIndex,tableAlias);
            return rc;
        case 36:
            // Takes the two slots after the NOT flag, the low and high bounds, and leaves out the
            // trailing symmetric flag.
            Object[] rc2=ArrayUtils.copyElementRange(
                (Object[])oprendans,1,((Object[])oprendans).length-2,((Object[])oprendans).length-2);
            ExpressionUtil.evaluateInto(rc2,rc2,rowIndex,tableAlias);
            return rc2;
        default:
            return ExpressionUtil.evaluate(oprendans,rowIndex,tableAlias);
        }
    }
    
    public Object evaluate(int rowIndex,String tableAlias) throws SQLException
    {
        switch(operator)
        {
        case 34:
            return iLike(left,(Object[])right,rowIndex,tableAlias);
        case 33:
            return like(left,(Object[])right,rowIndex,tableAlias);
        case 35:
            return evaluateIn(left,(Object[])right,rowIndex,tableAlias);
        case 36:
            return evaluateBetween(left,(Object[])right,rowIndex,tableAlias);
        case 127:
        case 128:
            // The comparison operator moved onto the subquery by the constructor is applied there,
            // together with this quantifier, to the evaluated left value.
            return ((SubQueryExpression)right).compareQuantified(operator,
                    ExpressionUtil.evaluate(left,rowIndex,tableAlias),rowIndex,tableAlias);  
        case 38:
        	// For EXISTS, left is only a marker: any non-null value means NOT EXISTS and inverts
        	// the hasRows result.
        	boolean exists = ((SubQueryExpression)right).hasRows();
        	if(left != null) exists = !exists;
        	return exists ? Boolean.TRUE : Boolean.FALSE;
        default:
            // Row-value comparison: when both sides are arrays of equal length, the operator is
            // applied pair by pair and every pair must yield Boolean TRUE; the first FALSE or null
            // pair returns FALSE at once. Arrays of different lengths fall through to one
            // applyBinary over the whole arrays.
            if(left instanceof Object[] && right instanceof Object[])
            {
                Object[] a1=(Object[])left;
                Object[] a2=(Object[])right;
                if(a1.length==a2.length)
                {
                    for(int i=0;i<a1.length;i++)
                    {
                        Object val=ExpressionUtil.applyBinary(operator,    
	                            ExpressionUtil.evaluate(
	                                a1[i],rowIndex,tableAlias),
	                            ExpressionUtil.evaluate(
	                                a2[i],rowIndex,tableAlias),rowIndex,tableAlias);
                        if((val instanceof Boolean) && ((Boolean)val).booleanValue());//continue
                        else return Boolean.FALSE;
                    }
                    return Boolean.TRUE;
                }
            }
            return ExpressionUtil.applyBinary(operator,    
                ExpressionUtil.evaluate(
                    left,rowIndex,tableAlias),
                ExpressionUtil.evaluate(
                    right,rowIndex,tableAlias),rowIndex,tableAlias);
        }
    }
    
    public int estimateSize(int rowIndex)throws SQLException
    {
        // Passing hashKey lets an operator without its own key be estimated from the keys of its
        // operands.
        return ExpressionUtil.estimateBinarySize(hashKey(),
            new Object[]{left,
            right},rowIndex,this);
    }
    
    public String toString()
    {
        return appendSqlFormatted(new StringBuffer(),false).toString();
    }

    public int hashCode()
    {
        // Hashes the canonical SQL text, while toString uses the display form, so predicates that
        // print the same canonical SQL hash alike.
        return appendSql(new StringBuffer()).toString().hashCode();
    }
    
    public StringBuffer appendSql(StringBuffer buffer)
    {
        return appendSqlFormatted(buffer,true);
    }
    
    private final static StringBuffer appendValue(StringBuffer buffer,Object value,boolean canonical)
    {
        // canonical selects the SQL rendering used by appendSql and hashCode; otherwise the
        // display text form is written.
        return canonical?ExpressionUtil.appendSql(buffer,value):ExpressionUtil.appendText(buffer,value,true);
    }

    private StringBuffer appendSqlFormatted(StringBuffer buffer,boolean canonical)
    {
        switch(operator)
        {
        case 33:
        case 34:
        case 35:
        case 36:
            return appendOperation(buffer,operator,left,(Object[])right,canonical);

        case 38:
            if(left != null)	buffer.append(" NOT ");
			buffer.append("EXISTS(");
            appendValue(buffer, right, canonical);
			buffer.append(')');
			break;
        case 127:
        case 128:
            // After the constructor's swap the comparison lives on the subquery, so the output is
            // left, comparison symbol, quantifier symbol, then the subquery in parentheses.
            int op=((SubQueryExpression)right).operator;
            appendOperand(buffer, ExpressionUtil.precedenceOf(op), left, canonical);
            buffer.append(ExpressionUtil.operatorSymbol(op));
            buffer.append(ExpressionUtil.operatorSymbol(operator));
            buffer.append('(');
            appendValue(buffer, right, canonical);
            buffer.append(')');
            break;
        default:
            int  ordinal=operator;
            // appendOperand wraps either operand in parentheses only when that operand's own
            // precedence is lower than this operator's.
            int precedence=ExpressionUtil.precedenceOf(ordinal);
            appendOperand(buffer, precedence, left, canonical);
            switch(ordinal)
            {
            // Operators 58 and 59 get a space on each side of their symbol; all others are written
            // tight against their operands.
            case 58:
            case 59:
                buffer.append(' ');
            }
            buffer.append(ExpressionUtil.operatorSymbol(ordinal));
            switch(ordinal)
            {
            case 58:
            case 59:
                buffer.append(' ');
            }
            appendOperand(buffer, precedence, right, canonical);
            break;
        }    
        return buffer;
    }
    
    protected final static StringBuffer appendOperand(StringBuffer buffer,int precedence,Object operan,boolean canonical)
    {
        // Only PrecedenceAware operands can be wrapped, and equal precedence is not wrapped, so
        // plain values and literals are never parenthesised here.
        if(operan instanceof PrecedenceAware && precedence>((PrecedenceAware)operan).precedence())
        {
            buffer.append('(');
            appendValue(buffer, operan,canonical);
            buffer.append(')');
            return buffer;
        }
        else
        {
            return appendValue(buffer, operan,canonical);
        }
    }
    
    private final static StringBuffer appendOperation(StringBuffer buffer,int kind,Object opreandan,Object[] elese,boolean canonical)
    {
        switch(kind)
        {
        case 33:
        case 34:
            appendValue(buffer, opreandan,canonical);
            // Slot 2 non-null prints NOT and slot 3 adds the {ESCAPE 'c'} clause; slot 0 is
            // printed as the pattern, which is null for an expression pattern that has not yet
            // been compiled.
            if(elese[2]!=null)
                buffer.append(" NOT");
            buffer.append(' ');
            if(kind==34)
                buffer.append('I');
            buffer.append("LIKE ");
            appendValue(buffer, elese[0],canonical);
            if(elese[3]!=null)
                buffer.append(" {ESCAPE '"+elese[3]+"'}");
            break;           
        case 35:
            appendValue(buffer, opreandan,canonical);
            if(elese[0]!=null)
                buffer.append(" NOT");
            buffer.append(" IN ");
            buffer.append('(');
            // List output starts at slot 1 because slot 0 holds the NOT flag.
            if(canonical) ExpressionUtil.appendSqlList(buffer,elese,1,elese.length-1);
            else ExpressionUtil.appendTextList(buffer,elese,1,elese.length-1);
            buffer.append(')');
            break;
        default:// BETWEEN
        	// Only an exact Boolean.TRUE in slot 3 selects the symmetric form, written as
        	// BETWEEN(operand,low,high); a null or FALSE flag prints operand BETWEEN low AND high.
        	if(elese[3] == Boolean.TRUE)
        	{
                if(elese[0]!=null)
                    buffer.append(" NOT");
        		buffer.append(" BETWEEN");
                buffer.append('(');
                appendValue(buffer, opreandan,canonical);
                buffer.append(',');
                appendValue(buffer, elese[1],canonical);
                buffer.append(',');
                appendValue(buffer, elese[2],canonical);
                buffer.append(')');
                break;
        	}
            appendValue(buffer, opreandan,canonical);
            if(elese[0]!=null)
                buffer.append(" NOT");
            buffer.append(" BETWEEN ");
            appendValue(buffer, elese[1],canonical);
            buffer.append(" AND ");
            appendValue(buffer, elese[2],canonical);
            break;
        }    
        return buffer;
    }

    public int precedence()
    {
        return ExpressionUtil.precedenceOf(operator);
    }

    public final int hashKey()
    {
        int key=ExpressionUtil.operatorKey(operator);
        // When operatorKey returns this sentinel for the operator, the key is combined from the
        // two operand keys instead.
        if(key==-19720829)
        {
            key=ExpressionUtil.combineKeys(
            	ExpressionUtil.hashKeyOf(left),
            	ExpressionUtil.hashKeyOf(right));
        }
        return key;
    }

    public boolean isPredicate()
    {
        // The listed codes are always conditions; any other operator counts as one only when
        // ExpressionUtil.isNull holds for either side.
        switch(operator)
        {
        case 33:
        case 34:
        case 35:
        case 36:
        case 38:
        case 127:
        case 128:
            return true;
        default:
            return ExpressionUtil.isNull(left) || ExpressionUtil.isNull(right);
        }
    }
    
    private void writeObject(ObjectOutputStream stream) throws IOException
    {
        stream.writeInt(operator);
        stream.writeObject(left);
        stream.writeObject(right);
    }

    private void readObject(ObjectInputStream stream)throws IOException, ClassNotFoundException
    {
        operator=stream.readInt();
        left=stream.readObject();
        right=stream.readObject();
    }
    
    public void commute()
    {
        // Codes 15, 31, 32, 58 and 59 keep their code, 25 becomes 32, and 27/28 and 29/30 trade
        // places; all of these then swap operands, while any other code returns early and leaves
        // the predicate untouched.
        switch(operator)
        {
        case 15:
        case 31:
        case 32:
        case 58:
        case 59:
            break;
        case 25:
            operator=32;
            break;
        case 27:
            operator=28;
            break;
        case 28:
            operator=27;
            break;
        case 29:
            operator=30;
            break;   
        case 30:
            operator=29;
            break;   
        default:
            return;
        }
        Object tmp=left;
        left=right;
        right=tmp;
    }

    /**
     * Create a like or ilile predicate
     * @param column Column must return some char values
     * @param pattern char values or a Like Pattern
     * @param escapeChar Escape Character
     * @param negative non-null if NOT is specified
     */    
    private final static SqlPredicate create(int kind,Object column,Object pattern,Character escapeChar,Boolean negative)
    {
		// Slots: 0 pattern chars, 1 kinds, 2 NOT flag, 3 escape, 4 literal prefix length; a
		// non-String pattern adds slot 5 for its expression and slot 6, initially null, for the
		// last value it produced.
		Object[] data = new Object[pattern instanceof String ? 5 : 7];
  
        data[2]=negative;
        data[3]=escapeChar;
        if(data.length == 5)
        {
        	compilePattern(data,(String)pattern);
            // A LIKE pattern that is entirely literal becomes a plain comparison: "abc" compiles
            // to prefix length 3, equal to its 3 chars, giving operator 25 (31 with NOT) against
            // "abc". An empty pattern has prefix -1 and stays a LIKE, and ILIKE is never
            // converted.
            if(kind == 33 && ((Number)data[4]).intValue()==((char[])data[0]).length)
      		{
           	    if(negative == null)
           	        return new SqlPredicate(25,column,ObjectUtils.fromChars( (char[])data[0]));
           	    return new SqlPredicate(31,column,ObjectUtils.fromChars( (char[])data[0]));
      		}
        }
        else  data[5] = pattern;
        return new SqlPredicate(kind,column,data);
    }
    
    public final static SqlPredicate createLike(Object col,Object pattern,Character escapeChar,Boolean negative)
    {
        return create(33,col,pattern,escapeChar,negative);
    }

    public final static SqlPredicate createILike(Object col,Object pattern,Character escapeChar,Boolean negative)
    {
        return create(34,col,pattern,escapeChar,negative);
    }

    public final static Object createBetween(Object col,Boolean negative,Object low,Object high,Boolean symmetric)
    {
        // Only a non-negated BETWEEN with two non-null bounds is simplified. When operator 29 on
        // low and high gives TRUE, operator 25 on the bounds decides: TRUE reduces to operator 25
        // against low, otherwise the result is Boolean.FALSE, hence the Object return type. A
        // SQLException while comparing the bounds falls back to the general form.
        if(negative == null && !ExpressionUtil.isNull(low) && !ExpressionUtil.isNull(high))
        {
            try
            {
                Object o=ExpressionUtil.applyBinary(29,low,high,0,null);
                if(o instanceof Boolean && ((Boolean)o).booleanValue())
                {
                    o=ExpressionUtil.applyBinary(25,low,high,0,null);
                    if(((Boolean)o).booleanValue())
                        return new SqlPredicate(25,col,low);
                    else return Boolean.FALSE;
                }
            }
            catch(SQLException  ex){}
        }
        // Slot order is NOT flag, low, high, symmetric flag, as read by evaluateBetween and
        // appendOperation.
        return new SqlPredicate(36,col,new Object[]{  negative,
                                                                                    low,
                                                                                    high,
                                                                                    symmetric
                                                                              });
    }

    public final static SqlPredicate createIn(Object col,Boolean negative,Object elementsOrSubquery)
    {
        if(elementsOrSubquery instanceof Object[])
        {
            Object[] objs=(Object[])elementsOrSubquery;
            // The list is shifted right by one so slot 0 holds the NOT flag; e.g. elements {a,b}
            // give {negative,a,b}.
            Object[] tmp=new Object[objs.length+1];
            tmp[0]=negative;
            System.arraycopy(objs,0,tmp,1,objs.length);
            return new SqlPredicate(35,col,tmp);
        }
        else if(elementsOrSubquery instanceof SubQueryExpression)
        {
            // A subquery IN is always row-shaped: a single column is wrapped so evaluateIn can
            // pass it as an Object[].
            if(!(col instanceof Object[]))
            	col = new Object[]{col};
            return new SqlPredicate(35,col,new Object[]{negative,elementsOrSubquery});
        }
        // Any other single value becomes one comparison, code 25 or, with NOT, 31.
        return new SqlPredicate(negative == null ? 25 : 31,col,elementsOrSubquery);
    }
    
    /**
     * Splits a LIKE pattern into characters and their kinds
     * (0 literal, 1 '_', 2 '%') and counts the literal prefix.
     */
    private final static void compilePattern(Object[] data,String pattern)
    {
        Character escape=(Character)data[3];
        boolean hasEscape=escape!=null;
        final int cl=pattern==null?0:pattern.length();

        int matchCount=0;
        
        boolean ccMark=false;
        
        char[] values=new char[cl];
        int[] bytes=new int[cl];
        
        int nl=0;
        int preOp=0;
        
        for(int i=0;i<cl;i++)
        {
            values[nl]=pattern.charAt(i);
            // An escape character makes the following pattern character a literal; an escape in
            // the last position is treated as an ordinary character.
            if(hasEscape && values[nl]==escape.charValue() && i<cl-1)
            {
                bytes[nl]=0;
                values[nl]=pattern.charAt(++i);
            }
            else if(values[nl]=='_')
            {
                // "%_" is rewritten as "_%", and a % right after another is dropped, so a % is
                // never followed by a wildcard kind. For example, "a%%_" compiles to "a_%" with
                // kinds 0,1,2 and prefix 1. matchChars relies on this when it compares the
                // character after % literally.
                if(preOp==2)
                {
                    bytes[nl-1]=1;
                    bytes[nl]=2;
                    values[nl-1]='_';
                    values[nl]='%';
                }
                else
                {
                    bytes[nl]=1;
                    ccMark=true;
                }
            }
            else if(values[nl]=='%')
            {
                if(preOp==2)
                    continue;
                bytes[nl]=2;
                ccMark=true;
            }
            // matchCount counts characters, escaped ones included, until the first wildcard sets
            // ccMark.
            if(!ccMark)
                matchCount++;
            preOp=bytes[nl++];
        }
        
        // empty pattern
        if(matchCount==0 && ccMark == false)
            matchCount=-1;
        
        
        // Dropped % characters leave nl below the pattern length, so both arrays are trimmed to nl
        // before being stored.
        if(nl==values.length)
        {
            data[0]=values;
            data[1]=bytes;
        }
        else
        {
            char[] values2=new char[nl];
            int[]  bytes2=new int[nl];
            System.arraycopy(values,0,values2,0,nl);
            System.arraycopy(bytes,0,bytes2,0,nl);
            data[0]=values2;
            data[1]=bytes2;
        }
        data[4]=ObjectUtils.valueOf(matchCount);
    }
    
	public final static Boolean like(Object col,Object[] data,int rowIndex,String tableAlias) throws SQLException
	{
        Object value = ExpressionUtil.evaluateAs(-1,col,rowIndex,tableAlias);
        if(data.length==7)
    	{
        	Object tmp=ExpressionUtil.evaluate(data[5],rowIndex,tableAlias);
        	if(tmp!=data[6])
        	{
        	    data[6]=tmp;
        	    tmp=ExpressionUtil.evaluateAs(12,tmp,rowIndex,tableAlias);
        	    if(!(tmp instanceof String) && tmp!=null)
	        	    throw SQLState.SQLException(appendOperation(new StringBuffer(),33,col,data,false)+" has an unkown pattern parameters "+tmp,139299);
        	    compilePattern(data,(String)tmp);
        	}
    	}
    	char[] pattern = (char[])data[0];
        // An expression pattern that yields null on the first call equals the null cache in slot
        // 6, so it is never compiled and slot 0 stays null; the result is then TRUE only for a
        // null value.
        if(pattern == null)
            return ExpressionUtil.toBoolean(value == null);
        // A non-null value that is not a char array gives null. A null value is matched as empty
        // text, so pattern "%" matches it.
        if(!(value instanceof char[]) && value!=null)
            return null;
        
        char[] text = (char[])value;
		boolean matched = matchChars(pattern,(int[])data[1],0,text,0,text==null?0:text.length);
        // A non-null NOT flag in slot 2 inverts the match.
        if(data[2] == null)
    	    return ExpressionUtil.toBoolean(matched);
	    else
    	    return ExpressionUtil.toBoolean(!matched);
	}
	
	private final static boolean matchChars(char[] p,int []bytes, int pi, char[] text, int po, int al)
    {
        // Kind 0 consumes one equal char, kind 1 any one char. A trailing % accepts the rest;
        // otherwise each text position holding the next literal is tried recursively. For "a%c" on
        // "abc", 'a' matches, 'b' is skipped, and 'c' recurses to the end.
        for(;pi<p.length;pi++)
        {
            switch(bytes[pi])
            {
                case 0:
                    if(po>=al) return false;
                    if(p[pi] != text[po++]) return false;
                    break;
                case 1:
                    if(po++>=al) return false;
                    break;
                case 2:// %
                    if(++pi>=p.length) return true;
                    for(;po<al;po++)
                    {
                        if(p[pi]!=text[po])
                            continue;
                        if(matchChars(p,bytes,pi,text,po,al))
                            return true;
                    }
                    return false;
            }
        }
        // Success requires the whole text to be consumed, so "ab" against "abc" fails.
        return po==al;
    }

	/**
	 * Case-insensitive LIKE.
	 * @param col The column to compare
	 */
    public final static Boolean iLike(Object col,Object[] data,int rowIndex,String tableAlias) throws SQLException
    {
        // Same slot handling, caching and NOT inversion as like; only the matcher differs.
        Object value = ExpressionUtil.evaluateAs(-1,col,rowIndex,tableAlias);
        if(data.length==7)
    	{
        	Object tmp=ExpressionUtil.evaluate(data[5],rowIndex,tableAlias);
        	if(tmp!=data[6])
        	{
        	    data[6]=tmp;
        	    tmp=ExpressionUtil.evaluateAs(12,tmp,rowIndex,tableAlias);
        	    if(!(tmp instanceof String) && tmp!=null)
	        	    throw SQLState.SQLException(appendOperation(new StringBuffer(),34,col,data,false)+" has an unkown pattern parameters "+tmp,139299);
        	    compilePattern(data,(String)tmp);
    	    }
    	}
    	char[] pattern = (char[])data[0];
        if(pattern == null)
            return ExpressionUtil.toBoolean(value == null);
        if(!(value instanceof char[]) && value!=null)
            return null;
        
        char[] text = (char[])value;
		boolean matched = matchCharsIgnoreCase(pattern,(int[])data[1],0,text,0,text==null?0:text.length);
        if(data[2] == null)
    	    return ExpressionUtil.toBoolean(matched);
	    else
    	    return ExpressionUtil.toBoolean(!matched);
    }

    private final static boolean matchCharsIgnoreCase(char[] p,int []bytes, int pi, char[] text, int po, int al)
    {
        for(;pi<p.length;pi++)
        {
            switch(bytes[pi])
            {
                case 0:
                    if(po>=al) return false;
                    // Both sides are folded with Character.toLowerCase; the literal after % is
                    // folded once into x, and each text character is folded as it is scanned.
                    if(Character.toLowerCase(p[pi]) != Character.toLowerCase(text[po++])) return false;
                    break;
                case 1:
                    if(po++>=al) return false;
                    break;
                case 2:// %
                    if(++pi>=p.length) return true;
                    char x = Character.toLowerCase(p[pi]);
                    for(;po<al;po++)
                    {
                        if(x!=Character.toLowerCase(text[po]))
                            continue;
                        if(matchCharsIgnoreCase(p,bytes,pi,text,po,al))
                            return true;
                    }
                    return false;
            }
        }
        return po==al;
    }

	/**
	 * <B><I>col [NOT] IN (values or subquery)</I></B>
	 * @param col The column to compare
	 */
    public final static Boolean evaluateIn(Object col,Object[] data,int rowIndex,String tableAlias) throws SQLException
    {
        // A null left value returns null before any element is examined, even when the list is
        // empty.
        Object o1=ExpressionUtil.evaluate(col,rowIndex,tableAlias);
        if(ExpressionUtil.isNull(o1))
            return null;
        // Each element comparison uses code 31 under NOT and 25 otherwise.
        int operator=data[0]==null? 25 : 31;   
        
        if(data.length==2 && data[1] instanceof SubQueryExpression)
            return ((SubQueryExpression)data[1]).evaluateIn(operator,(Object[])o1,rowIndex,tableAlias);
        
        Boolean ex=null;
        boolean sawNull=false;
        // Without NOT, the first TRUE ends the loop. With NOT, the first FALSE ends it. Otherwise
        // null is returned if any comparison was null or the list is empty, else the last comparison.
        for(int i=1;i<data.length;i++)
        {
            ex=(Boolean)ExpressionUtil.applyBinary(
                operator,
                o1,
                ExpressionUtil.evaluate(data[i],rowIndex,tableAlias),rowIndex,tableAlias);
            if(ex==null)
                sawNull=true;
            else if(ex.booleanValue())
            {
                if(data[0]==null)
                    return ex;
            }
            else if(data[0]!=null)
                return ex;
        }
        return sawNull?null:ex;
    }

	/**
	 * <B><I>col [NOT] BETWEEN low AND high</I></B>
	 * @param col The column to compare
	 */
    private final static Boolean evaluateBetween(Object col,Object[] data,int rowIndex,String tableAlias) throws SQLException
    {
        Object o1=ExpressionUtil.evaluate(col,rowIndex,tableAlias);
        if(ExpressionUtil.isNull(o1))
            return null;
        
        // NOT switches the bound tests to 28 and 27. Without NOT, a failing low test returns FALSE
        // and the high bound is never evaluated; with NOT, a passing low test returns TRUE early.
        // Otherwise the high-bound test is the result.
        int lowOp=data[0]==null? 29 : 28;   
        int highOp=data[0]==null? 30 : 27;   
        
        Boolean ex=(Boolean)ExpressionUtil.applyBinary(
            lowOp,
            o1,
            ExpressionUtil.evaluate(data[1],rowIndex,tableAlias),rowIndex,tableAlias);
        if(ex.booleanValue())
        {
            if(data[0]!=null)
                return ex;
        }
        else if(data[0]==null)
            return ex;
            
        return (Boolean)ExpressionUtil.applyBinary(
            highOp,
            o1,
            ExpressionUtil.evaluate(data[2],rowIndex,tableAlias),rowIndex,tableAlias);
    }
}
