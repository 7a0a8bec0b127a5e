package com.valsalia.expression;

import com.valsalia.aggregate.Converter;

import java.sql.SQLException;

/**
 * An operator over an operand and what it is tested against, as SqlParseActions builds it (missing
 * from the first commit, written from it): its code (1081 IN with its list or sub-query, LIKE under
 * the code of the parser's token with its pattern and escape character, 1082 over a sub-query with
 * the flag the parser gives, 1201 a column's element at the indexes given, which a repeated
 * subscript extends), the operand (target), what it is tested against (args), and NOT.
 */
public class FunctionExpr {
	public int opcode;
	public Object target;
	public Object args;
	public boolean negated;

	public FunctionExpr(int opcode, Object target, Object args) {
		this.opcode = opcode;
		this.target = target;
		this.args = args;
	}

	/** [NOT] IN: the operand and its list or sub-query; NOT where the parser gives a flag. */
	public static FunctionExpr ofIn(Object operand, Boolean not, Object list) {
		FunctionExpr in = new FunctionExpr(1081, operand, list);
		in.negated = not != null;
		return in;
	}

	/** [NOT] LIKE under the token's code: the operand, the pattern and the escape character. */
	public static FunctionExpr ofLike(int code, Object operand, Object pattern, Character escape, Boolean not) {
		FunctionExpr like = new FunctionExpr(code, operand, new Object[] { pattern, escape });
		like.negated = not != null && not.booleanValue();
		return like;
	}

	/**
	 * [NOT] BETWEEN as the operand at least the low bound and at most the high one (1033, 1034,
	 * joined by 1042 AND), under 1041 NOT where the parser gives a flag; worked out at once where all
	 * are values. The fifth argument, a flag only one of the parser's two forms gives, is not read.
	 */
	public static Object ofBetween(Object operand, Boolean not, Object low, Object high, Boolean form) throws SQLException {
		Object between = Converter.evaluate(1042, Converter.evaluate(1033, operand, low, 0, null),
				Converter.evaluate(1034, operand, high, 0, null), 0, null);
		if (not == null || between == null)
			return between;
		return between instanceof Boolean ? Boolean.valueOf(!((Boolean) between).booleanValue()) : Converter.unary(1041, between);
	}
}
