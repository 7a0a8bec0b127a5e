/*
 * Extends Predicate with grouping modes and helpers for query strings and decimal comparisons.
 * When mode is AND, OR or NAMED, evaluate treats left as an Object[] of sub-values and stops at
 * the first boolean conversion that decides the result; any other mode defers to Predicate.
 * toQueryString serialises a clause with its argument into a StringBuffer. paddedSize and
 * paddedSizeReversed map an op sign and a type code to a small size. applyDecimalCast rewrites
 * comparisons on scaled decimal columns into margin-widened bounds and mutates the clause it is
 * given.
 */
package com.valsalia.sql;

import com.valsalia.expression.Evaluator;
import com.valsalia.expression.ExprWrapper;
import com.valsalia.expression.Expression;
import com.valsalia.expression.Predicate;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.BaseValue;

import java.math.BigDecimal;
import java.sql.SQLException;

/*
 * 查询子句
 */
public class QueryClause extends Predicate {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_AND = 1;
    public static final int TYPE_OR = 2;
    public static final int TYPE_NAMED = 3;

    /**
     * Chooses the evaluate path and the toQueryString format; it is separate from the evaluate
     * parameter of the same name.
     */
    public int mode;
    public boolean resolved = false;
    public boolean reverse;
    public String name;
    /**
     * The initial 90 is replaced by the constructor argument.
     */
    public int type = 90;
    /**
     * When non-zero, toQueryString writes it as a character followed by '&' ahead of everything
     * else.
     */
    public int prefix;

    /**
     * Single-bit values that can be combined with bitwise OR.
     */
    public static final int FLAG_NULLABLE = 1;
    public static final int FLAG_UNIQUE = 1 << 1;
    public final static int FLAG_INDEXED = 1 << 2;
    public final static int FLAG_DECIMAL = 1 << 3;

    @Override
	public Object evaluate(int mode, String currentName)
	throws java.sql.SQLException {
	// The switch tests the field this.mode, while the parameter mode is only forwarded to
	// Evaluator.convertValue.
	switch (this.mode) {
	    case TYPE_AND :
	    case TYPE_OR :
	    case TYPE_NAMED :
	        // Every element must convert to true for AND and NAMED, and at least one for OR; an
	        // empty array returns TRUE, or FALSE for OR.
	        Object[] values = (Object[]) this.left;
	        // The cast of left requires an Object[] in these modes, and elements are converted one
	        // at a time, so none after the deciding one is evaluated.
	        for (int i = 0; i < values.length; i++) {
	            Object value =
	                Evaluator.convertValue(values[i], mode, currentName);
	            if (this.mode == TYPE_OR) {
	                if (ValueConverter.toBoolean(value))
	                    return Boolean.TRUE;
	            } else if (!ValueConverter.toBoolean(value))
	                return Boolean.FALSE;
	        }
	        return this.mode == TYPE_OR ? Boolean.FALSE : Boolean.TRUE;
	    default :
	        return super.evaluate(mode, currentName);
	}
    }

    /**
     * reverse starts false and resolved keeps its default of false.
     */
    public QueryClause(int mode, int op, Object left, Object right,
		       String name, int type) {
        super(op, left, right);
        this.mode = mode;
        this.name = name;
        this.type = type;
        reverse = false;
    }

    public static StringBuffer toQueryString(QueryClause clause,
                                                 Object arg) {
        StringBuffer sb = new StringBuffer(64);
        // A zero prefix writes nothing, so the output then starts directly with the mode-specific
        // part.
        if (clause.prefix != 0) {
            sb.append(((char) clause.prefix));
            sb.append('&');
        }
        switch (clause.mode) {
            // Named form: the operator character, the name, '&', then the argument value.
            case QueryClause.TYPE_NAMED: {
                sb.append((char) clause.operator);
                sb.append(clause.name);
                sb.append('&');
                Evaluator.appendValue(sb, arg);
                return sb;
            }
            case QueryClause.TYPE_AND:
            case QueryClause.TYPE_OR: {
                // Grouped form: the name followed by whatever the IndexedValues argument appends;
                // arg must be an IndexedValues or the cast throws.
                sb.append(clause.name);
                ( (IndexedValues) arg).appendTo(sb);
                return sb;
            }
            default: {
                switch (clause.operator) {
                    // Operator 34 appends the clause itself as the value and ignores arg.
                    case 34: {
                        Evaluator.appendValue(sb, clause);
                        return sb;
                    }
                    // Operator 84 writes the operator character and the name only, with no '&' or
                    // argument.
                    case 84:
                    {
                        sb.append((char) clause.operator);
						Evaluator.appendValue(sb, clause.name);
                        return sb;
                    }
                    // op name&value
                    default: {
                        sb.append((char) clause.operator);
                        Evaluator.appendValue(sb, clause.name);
                        sb.append('&');
                        Evaluator.appendValue(sb, arg);
                        return sb;
                    }
                } // case
            }
        } // case
    }

    /**
     * Gives the same values as paddedSize except that every 2 becomes 4 and every 4 becomes 2;
     * e.g. type 33 with op 7 gives 2 here and 4 there, while op 0 gives 1 in both.
     */
    public static final int paddedSizeReversed(int op, int type) {
        int paddedSize = 0;
        switch (type) {
            case 26:
                // op values 0 and Integer.MAX_VALUE both fall to the single-unit branch.
                if (op != 0 && op != Integer.MAX_VALUE)
                    paddedSize += op > 0 ? 2 : 4;
                else
                    paddedSize++;
                break;
            case 28:
                paddedSize += op > 0 ? 1 : 4;
                break;
            case 29:
                paddedSize += op < 0 ? 1 : 2;
                break;
            case 30:
                paddedSize += op > 0 ? 1 : (op == 0 ? 9 : 4);
                break;
            case 31:
                paddedSize += op < 0 ? 1 : (op == 0 ? 9 : 2);
                break;
            case 32:
                if (op != 0)
                    paddedSize++;
                break;
            case 33:
                paddedSize += op == 0 ? 1 : (op > 0 ? 2 : 4);
                break;
        }
        return paddedSize;
    }

    /**
     * Apart from the Integer.MAX_VALUE case of type 26, only the sign of op matters; e.g. type 30
     * gives 1 for op 5, 9 for op 0 and 2 for op -5, and type 27 or any type outside 26 to 33 gives
     * 0.
     */
    public static final int paddedSize(int op, int type) {
        int paddedSize = 0;
        switch (type) {
            case 26:
                if (op != 0 && op != Integer.MAX_VALUE)
                    paddedSize += op > 0 ? 4 : 2;
                else
                    paddedSize++;
                break;
            case 28:
                paddedSize += op > 0 ? 1 : 2;
                break;
            case 29:
                paddedSize += op < 0 ? 1 : 4;
                break;
            case 30:
                paddedSize += op > 0 ? 1 : (op == 0 ? 9 : 2);
                break;
            case 31:
                paddedSize += op < 0 ? 1 : (op == 0 ? 9 : 4);
                break;
            case 32:
                if (op != 0)
                    paddedSize++;
                break;
            case 33:
                paddedSize += op == 0 ? 1 : (op > 0 ? 4 : 2);
                break;
        }
        return paddedSize;
    }

    /**
     * Builds "0." then scale zeros then fractionValue, e.g. (5, 3) gives 0.0005 and (5, 1) gives
     * 0.05; scale must be at least 1.
     */
    private static BigDecimal fractionDecimal(int fractionValue,
			int scale) {
		StringBuffer sb = new StringBuffer(scale + 2);
		sb.append('0');
		sb.append('.');
		for (int i = 0; i < scale; i++)
		    sb.append('0');
		sb.append(fractionValue + "");
		return new BigDecimal(sb.toString());
	}

    /**
     * Rewrites clause.operator and clause.right in place and returns the new arg, so callers must use
     * the returned value.
     */
    protected static final Object applyDecimalCast(QueryClause clause, Object arg, int mode, String currentName)
			throws SQLException {
		// optimization for decimal columns
		BaseValue baseValue = null;
		// baseValue stays null unless left is an ExprWrapper around a BaseValue, and a null fails
		// the instanceof test below, so arg is then returned untouched.
		if (clause.left instanceof ExprWrapper
				&& ((ExprWrapper) clause.left).getTarget() instanceof BaseValue)
		    baseValue = (BaseValue) ((ExprWrapper) clause.left).getTarget();
		// Only SQL type code 8 with a positive scale is rewritten, which also meets
		// fractionDecimal's need for a scale of at least 1.
		if (baseValue instanceof BaseValue
				&& baseValue.getSqlType() == 8
				&& baseValue.getScale() > 0) {
		    // Operators other than 26, 33, 30 and 31 leave both the clause and arg unchanged.
		    switch (clause.operator) {
			case 26:
			case 33: {
			    // Half a unit in the last decimal place, e.g. scale 2 gives 0.005.
			    BigDecimal floor = fractionDecimal(5,
					    baseValue.getScale());
			    // Both bounds apply operator codes 19 and 18 to arg and the margin; with scale 2,
			    // each combines arg with 0.005.
			    Object bottom = Evaluator.applyOperator(
					    19, arg, floor, mode,
									currentName);
			    Object ceil = Evaluator.applyOperator(18,
							    arg, floor, mode,
								currentName);
			    // The clause becomes operator 37, and its argument becomes a two-element array
			    // with bottom first and ceil second.
			    clause.operator = 37;
			    // The original arg is kept because arg is reassigned next, and the Predicates
			    // below must be built from the unshifted operand.
			    Object operand = arg;
			    arg = new Object[] {bottom, ceil};
			    // An Expression right side gets unevaluated Predicates, so the bounds are computed
			    // later; otherwise it receives the same array that is returned.
			    if (clause.right instanceof Expression)
					clause.right = (Object) new Object[] {
							new Predicate(19,
									operand, floor),
							new Predicate(18, operand, floor)};
			    else
			    	clause.right = arg;
			    break;
			}
			case 30: {
			    BigDecimal floor = fractionDecimal(5,
							    baseValue.getScale());
			    Object f = Evaluator.applyOperator(19,
					    arg, floor, mode, currentName);
			    // Operator 30 turns into 28 with only the code-19 bound kept.
			    clause.operator = 28;
			    arg = f;
			    if (clause.right instanceof Expression)
				clause.right = new Predicate(19, f,
							floor);
			    else
				clause.right = f;
			    break;
			}
			case 31: {
			    BigDecimal floor = fractionDecimal(5,
					    baseValue.getScale());
			    Object ceil = Evaluator.applyOperator(18,
							    arg, floor, mode,
													currentName);
			    // Operator 31 turns into 29 with only the code-18 bound kept.
			    clause.operator = 29;
			    arg = ceil;
			    if (clause.right instanceof Expression)
			    	clause.right = new Predicate(18,
									ceil, floor);
			    else
			    	clause.right = ceil;
			    break;
			}
		    }
		}
		// When no rewrite applied, this is the arg that was passed in.
		return arg;
    }
}
