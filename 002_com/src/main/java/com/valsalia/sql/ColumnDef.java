/*
 * Represents a search condition node that evaluates AND, OR, NOT and leaf kinds over arrays of
 * parts, writes itself out as text, and compares encoded key bytes against sorted arrays of bound
 * values. The byte matchers feed into searchBytes() or searchKey(), which compare with
 * ArrayOps.compareRange() and map the sign to a bit mask through evalSign() or evalSignInverted().
 * matchSchemaColumns() folds these masks across columns into one vote. adjustDecimalOperand()
 * rewrites operator and right in place for scaled decimal columns, so later matching sees the
 * rewritten condition.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.ExprUtil;
import com.valsalia.aggregate.BinaryValue;
import com.valsalia.aggregate.Expression;
import com.valsalia.aggregate.NamedExpression;
import com.valsalia.aggregate.ParameterValue;
import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.TypeConverter;
import com.valsalia.sql.common.ColumnBase;
import java.math.BigDecimal;
import java.sql.SQLException;

//----------------------------------------------------------------------
// A single search condition. It can be evaluated as a boolean
// expression or matched against encoded index keys.
//----------------------------------------------------------------------
public class ColumnDef extends BinaryValue 
{
    /**
     * Values for kind. evaluate() and serialize() branch on them, and any other kind goes to their
     * default branch.
     */
    public static final int OP_NONE = 0;
    public static final int OP_AND  = 1;
    public static final int OP_OR   = 2;
    public static final int OP_NOT  = 3;
    public static final int OP_LEAF = 4;

	/**
	 * Set only by the constructor here; it decides whether evaluate() reads left as an Object[] of
	 * parts or as one expression.
	 */
	public int kind;	// condition kind, see the OP_ constants
	
	public boolean inverted = false;
	
    public boolean active;

    /** The row sets found for this condition are not kept in the table's cache (RowHandler, AbstractTable). */
    public boolean skipCache;

    /**
     * serialize() appends this text directly for the AND, OR, NOT and leaf kinds, and through
     * ExprUtil.appendSql() for other kinds.
     */
    public String key;
    public int escapeChar = '^';
    // Optional character that serialize() writes in front of the condition
    public int prefix; 
    public static final int
        FLAG_NEGATE = 0x0001,
        FLAG_REVERSE = 0x0002,
        FLAG_IGNORE_CASE = 0x0004,
        FLAG_ESCAPE = 0x0008
        ;
    /**
     * Used to handle logical boolean operations
     */
    public Object evaluate(int lcid, String zone) 
        throws SQLException
    {
        // AND, OR and NOT evaluate an array of parts here; any other kind falls back to
        // Expression.evaluate().
        switch(kind) {
        case OP_AND:
        case OP_NOT:
            // For these kinds left must hold an Object[] of parts. For AND the result is FALSE at the
            // first part that is not true, and TRUE when every part is true, including an empty
            // array. NOT gives the negation of that result.
            Object[] parts = (Object[])this.left;
            for (int i = 0; i < parts.length; i++) {
                // A part that converts to false ends the loop, so the parts after it are never
                // evaluated.
                if (!TypeConverter.toBooleanValue(ExprUtil.evaluate(parts[i], lcid, zone)))
                    return (kind == OP_NOT) ? Boolean.TRUE : Boolean.FALSE;
            }
            return (kind == OP_NOT) ? Boolean.FALSE : Boolean.TRUE;
        case OP_OR:
            // For OR left must hold an Object[] of parts. The result is TRUE at the first true
            // part, and FALSE when no part is true, including an empty array.
            Object[] orParts = (Object[])this.left;
            for (int i = 0; i < orParts.length; i++) {
                // The first true part ends the loop, so the parts after it are never evaluated.
                if (TypeConverter.toBooleanValue(ExprUtil.evaluate(orParts[i], lcid, zone)))
                    return Boolean.TRUE;
            }
            return Boolean.FALSE;
        case OP_LEAF:
            // A leaf evaluates the single expression held in left, not an array, and converts it
            // with toBoolean() instead of toBooleanValue().
            return TypeConverter.toBoolean(ExprUtil.evaluate(this.left, lcid, zone));
        default:
            // Kinds other than the four above, OP_NONE included, are evaluated as the plain binary
            // expression built by the superclass.
            return super.evaluate(lcid, zone);
        }
    }
    
    /**
     * kind chooses how evaluate() and serialize() treat left. op, o1 and o2 go to the BinaryValue
     * constructor.
     */
    public ColumnDef(int kind, int op, Object o1, Object o2, String key, int option)
    {
        super(op, o1, o2);
        this.kind = kind;
        this.key = key;
        this.active = false;
    }
    
    /**
     * Writes the optional prefix character plus '&' first, then text chosen by kind. For example,
     * prefix 'p', a leaf with operator 61 and key "k" gives "p&=k".
     */
    public static String serialize(ColumnDef cd, Object param) {
    	StringBuffer sb = new StringBuffer(64);
    	if (cd.prefix != 0) {
    	    sb.append((char) cd.prefix);
            sb.append('&');
    	}
        switch(cd.kind) {
        case OP_AND:
        case OP_OR:
            sb.append(cd.key);
            ((IndexedValueList)param).appendTo(sb);
            break;
        case OP_NOT:
            sb.append((char)cd.operator);
            sb.append(cd.key);
            sb.append('&');
            ExprUtil.appendSql(sb, param);
            break;
        case OP_LEAF:
            sb.append((char)cd.operator);
            sb.append(cd.key);
            break;
        default:
            switch(cd.operator) {
            default:
                sb.append((char)cd.operator);
                ExprUtil.appendSql(sb, cd.key);
                sb.append('&');
                ExprUtil.appendSql(sb, param);
                break;
            // Operator 99 writes the operator character and key only, with no '&' or param.
            case 99:
                sb.append((char)cd.operator);
                ExprUtil.appendSql(sb, cd.key);
                break;
            // Operator 38 passes the whole condition to appendSql(); after the optional prefix,
            // nothing else is written.
            case 38:
                ExprUtil.appendSql(sb, cd);
            }
        }
        return sb.toString();
    }

    // Maps a comparison sign to the match bits of the given operator
    public static final int evalSign(int sign, int op) {
        switch(op) {
        case 30:
            if(sign==0||sign==Integer.MAX_VALUE) return 1;
            if(sign>0) return 2;
            return 4;
        case 32:
            if(sign>0) return 1;
            return 4;
        case 33: 
            if(sign<0) return 1; 
            return 2;
        case 34:
            if(sign>0) return 1; 
            if(sign==0) return 9; 
            return 4;
        case 35:
            if(sign<0) return 1;
            if(sign==0) return 9;
            return 2;
        case 36:
            if(sign!=0) return 1;
            return 0;
        case 37:
        case 43:
            if(sign==0) return 1;
            if(sign>0) return 2;
            return 4;
        }        
        return 0;
    }
    
    // Same as evalSign() with the two beyond bits swapped
    public static final int evalSignInverted(int sign, int op) {
    	switch(op) {
        case 30:
            if(sign==0||sign==Integer.MAX_VALUE) return 1;
            if(sign>0) return 4;
            return 2;
        case 32:
            if(sign>0) return 1;
            return 2;
        case 33: 
            if(sign<0) return 1; 
            return 4;
        case 34:
            if(sign>0) return 1; 
            if(sign==0) return 9; 
            return 2;
        case 35:
            if(sign<0) return 1;
            if(sign==0) return 9;
            return 4;
        case 36:
            if(sign!=0) return 1;
            return 0;
        case 37:
        case 43:
            if(sign==0) return 1;
            if(sign>0) return 4;
            return 2;
        }        
        return 0;
	}

	// Builds the decimal 0.0...0<base> with base at the given decimal place
	private static BigDecimal makeDecimalFraction(int base, int places) {
        StringBuffer sb = new StringBuffer(places + 2);
        sb.append('0');
        sb.append('.');
        for (int i = 1; i < places; i++) {
            sb.append('0');
        }
        sb.append(base + "");
        return new BigDecimal(sb.toString());
    }
    
    // For a scaled decimal column, widens the operand by half of the last decimal place
    protected final static Object adjustDecimalOperand(ColumnDef cd, Object scaledNumberParam, int lcid, String zone) 
        throws SQLException
    {
        ColumnBase cb = null;
        if (cd.left instanceof NamedExpression && 
            ((NamedExpression)cd.left).getTarget() instanceof ColumnBase) 
        {
            cb = (ColumnBase)((NamedExpression)cd.left).getTarget();
        }
        // The instanceof test also rejects a null cb, so a left side that did not resolve to a
        // column skips the adjustment.
        if (cb instanceof ColumnBase && 
            cb.getSqlType() == 8 && cb.getScale() > 0) 
        {
            switch(cd.operator) {
            case 30:
            case 37:
            case 43: {
                BigDecimal half = makeDecimalFraction(5, cb.getScale());
                scaledNumberParam = new Object[] {
                    ExprUtil.compute(23, scaledNumberParam, half, lcid, zone), 
                    ExprUtil.compute(22, scaledNumberParam, half, lcid, zone)
                };
                // The operator change persists on cd, so later matching treats the right side as
                // the two bounds of op 41.
                cd.operator = 41;
                // A ParameterValue right side is wrapped in BinaryValue nodes with the same ops,
                // instead of being replaced by the computed value.
                if (cd.right instanceof ParameterValue) {
                    cd.right = new Object[] {
                        new BinaryValue(23, cd.right, half),
                        new BinaryValue(22, cd.right, half)
                    };
                } else {
                    cd.right = scaledNumberParam;
                }
                break;
            }
            case 34: {
                BigDecimal half = makeDecimalFraction(5, cb.getScale());
                scaledNumberParam = ExprUtil.compute(23, scaledNumberParam, half, lcid, zone);
                cd.operator = 32;
                if (cd.right instanceof ParameterValue) {
                    cd.right = new BinaryValue(23, cd.right, half);
                } else {
                    cd.right = scaledNumberParam;
                }
                break;
            }
            case 35: {
                BigDecimal half = makeDecimalFraction(5, cb.getScale());
                scaledNumberParam = ExprUtil.compute(22, scaledNumberParam, half, lcid, zone);
                cd.operator = 33;
                if (cd.right instanceof ParameterValue) {
                    cd.right = new BinaryValue(22, cd.right, half);
                } else {
                    cd.right = scaledNumberParam;
                }
                break;
            }
            default:
                break;
            }
        }
        return scaledNumberParam;
    }
    
    /**
     * Starts at the middle index (ary.length-1)/2 over the range 0 to ary.length-1. ary must be
     * non-empty unless op is 99, because ary[i] is read next; an empty array gives index 0 and
     * throws.
     */
    public final static int matchBytes(
        boolean asc, byte[] search, int lcid, int len, 
        byte[][] ary, int op, Object param)
        throws SQLException
    {
        return searchBytes(asc, search, lcid, len, ary, op, param, (ary.length-1)/2, 0, ary.length-1);
    }
    
    /**
     * first becomes lcid, the start offset passed to compareRange(), and second becomes the
     * compared length.
     */
    public final static int matchBytesAt(
        boolean asc, byte[] search, IntPair offset_scale,
        byte[][] ary, int op, Object param)
        throws SQLException
    {
        int lcid = offset_scale.first;
        int len = offset_scale.second;
        return searchBytes(asc, search, lcid, len, ary, op, param, (ary.length-1)/2, 0, ary.length-1);
    }
    
    /**
     * Reads the column layout from metaInfo: types[col] is added to rowStart as the offset,
     * precisions[col] is the length and nullable[col] sets asc. Example: rowStart 10 and
     * types[col] 4 compare bytes from offset 14.
     */
    public final static int matchBytesInRecord(
    	byte[] search, 
        int rowStart, 
        ColumnMeta metaInfo, 
        int col, 
        byte[][] ary, 
        int op, 
        Object param
    ) throws SQLException
    {
        int mode = metaInfo.types[col];
        int precision = metaInfo.precisions[col];
        boolean asc = metaInfo.nullable[col];
        return searchBytes(asc, search, rowStart + mode, precision, ary, op, param, (ary.length-1)/2, 0, ary.length-1);
    }
    
    // Compares the searched bytes with ary[i]; x0 and x1 bound the remaining search range
    private final static int searchBytes(
        boolean asc, byte[] search, int lcid, int len, 
        byte[][] ary, int op, Object param, int i, int x0, int x1)
        throws SQLException
    {
        // Op 99 gives 1 without comparing, so neither ary nor param is read.
        if (op == 99) return 1;
        
        int sign = ArrayOps.compareRange(search, lcid, len, ary[i]);
        switch(op) {
        case 38:
            // A sign other than 0 or Integer.MAX_VALUE gives 2 or 4 by sign, swapped by asc.
            // Otherwise the bytes become a string and are tested against param with matchesAny():
            // TRUE gives 1, anything else gives 0.
            if (sign != 0 && sign != Integer.MAX_VALUE) {
	            if(sign > 0) return asc ? 4 : 2;
	            return asc ? 2 : 4;
            }
            // A one-element array is unwrapped, so that element must itself be an Object[] for the
            // cast below.
            if (((Object[]) param).length == 1) {
                param = ((Object[]) param)[0];
            }
            String value = com.valsalia.collect.CharsetUtil.bytesToStringRange(search, lcid, len, null);
            Boolean result = Expression.matchesAny(value, (Object[]) param, 32, null);
            if (result instanceof Boolean && result.booleanValue()) return 1;
            return 0;
        // A binary search for an equal element. A positive sign moves x0 past i, and a negative
        // sign moves x1 below i. When the range empties or the middle repeats, a key past the last
        // or before the first element gives 4 or 2, swapped by asc, and a key between elements
        // gives 0. Example with three elements and the key above all: i goes 1 then 2, x0 becomes
        // 3, and the result is 4 when asc.
        case 40: {
            if(sign==0) return 1;
            if (sign > 0) {
                x0 = i + 1;
            } else {
                x1 = i - 1;
            }
            int mid = (x0 + x1) / 2;
            if (x0 <= x1 && mid != i) {
                return searchBytes(asc, search, lcid, len, ary, op, param, mid, x0, x1);
            }
            if (sign > 0) {
                if (i >= ary.length - 1) return asc ? 4 : 2;
                return 0;
            }
            if (i <= 0) return asc ? 2 : 4;
            return 0;
        }
        // Walks upward from i while the key is at or above ary[i], and an equal element gives 1.
        // With asc true, a key below a bound gives 2, a key at or below the last bound gives 1,
        // and a key above the last bound gives 4. asc false swaps 2 and 4. With two bounds, the
        // walk starts at the first.
        case 41:
            if(sign==0) return 1;
            if (i < x1) {
	            if(sign >= 0) return searchBytes(asc, search, lcid, len, ary, op, param, i + 1, x0, x1);
	            return asc ? 2 : 4;
            }
            if(sign <= 0) return 1;
            return asc ? 4 : 2;
        default:
            // Other ops use evalSignInverted() when asc is true and evalSign() when it is false.
            return asc ? evalSignInverted(sign, op) : evalSign(sign, op);
        }

    }
    
    /**
     * Matches a key record from offset 0 using the column indexes, operators, encoded bound arrays
     * and values held in req.
     */
    public static int matchSchema(
        byte[] schema, 
        Index ifile, 
        KeyedValueList req, 
        ColumnMeta metaInfo)
        throws SQLException
    {
        return matchSchemaColumns(schema, 0, ifile, req.indexes, req.keys, req.encodedValues, req.valueArray, metaInfo);
    }
    
    /**
     * Each column's mask comes from matchBytesInRecord(), and only the column equal to the index's
     * first key column ORs its mask into vote. The first column without bit 1 clears bit 1 of vote
     * and stops the scan. Example: the key column gives 4 and the next column gives 0, so vote
     * goes from 1|4=5 to 4.
     */
    public static int matchSchemaColumns(
        byte[] schema, 
        int rowStart, 
        Index ifile, 
        int[] indexes, 
        int[] ops, 
        byte[][][] encodedValues, 
        Object[] valueArray, 
        ColumnMeta metaInfo)
        throws SQLException
    {
        int vote = 0x01;
        for(int colIndex=0;colIndex<indexes.length;colIndex++) {
            int _vote = matchBytesInRecord(schema, rowStart, metaInfo, colIndex, encodedValues[colIndex], ops[colIndex], valueArray[colIndex]); 
            // only the key column of the index adds to the vote
            if (indexes[colIndex] == ifile.keyColumn(0))
                vote |= _vote;

            // stop at the first column that does not match
            if ((_vote & 1) == 0) {
                // The decrement clears only bit 1, since that bit is known to be set here; the
                // other bits stay as they were.
                if ((vote & 1) != 0) {
                    vote--;
                }
                break;
            }
            if ((_vote & 2) != 0) {
                break;
            }
        }
        return vote;
    }
    
    /**
     * Searches like matchBytes() but gives the results of its asc-false branches, with evalSign()
     * for other ops. Op 38 only compares, giving 1 on a sign of 0 or Integer.MAX_VALUE, and never
     * tests a pattern.
     */
    public static final int matchKey(
        byte[] search, int lcid, int len, byte[][] ary, int op
        ) throws SQLException
    {
        return searchKey(search, lcid, len, ary, op, (ary.length-1)/2, 0,ary.length-1);
    }

    private final static int searchKey(byte[] search, int lcid, int len, byte[][] ary, int op, int i, int x0, int x1)
        throws SQLException
    {
        if (op == 99) return 1;
        
        int sign=ArrayOps.compareRange(search,lcid,len,ary[i]);
        switch(op) {
        case 38:
            if(sign!=0 && sign!=Integer.MAX_VALUE) {
                if(sign>0) return 2;
                return 4;
            }
            return 1;
        case 40: {
            if(sign==0) return 1;
            if (sign > 0) {
                x0 = i + 1;
            } else {
                x1 = i - 1;
            }
            int mid = (x0 + x1) / 2;
            if (x0 <= x1 && mid != i) {
                return searchKey(search, lcid, len, ary, op, mid, x0, x1);
            }
            if (sign > 0) {
                if (i >= ary.length - 1) return 2;
                return 0;
            }
            if (i <= 0) return 4;
            return 0;
        }
        case 41:
            if(sign==0) return 1;
            if (i < x1) {
                if(sign >= 0) return searchKey(search, lcid, len, ary, op, i + 1, x0, x1);
                return 4;
            }
            if(sign <= 0) return 1;
            return 2;
        default:
            return evalSign(sign, op);
        }
    }

}	//end of class ColumnDef
