package com.valsalia.expr;

import com.valsalia.sql.common.RowFormat;

import java.sql.SQLException;
import java.sql.Types;

/**
 * An aggregate function of a select list (in no file; the parser's actions name it
 * AggregateExpr), written from its callers: the parser's actions and the aggregate cursor make
 * one by name with its DISTINCT flag and arguments, and get null for a name that is no aggregate
 * (COUNT, SUM, AVG, MIN, MAX, GROUP_CONCAT); the aggregate cursor reads its result column's
 * format from it. Its value comes from the grouping plan, which gives it the rows of a group.
 */
public class AggregateFunction extends RowFormat implements Operand {
	private static final String[] NAMES = { "COUNT", "SUM", "AVG", "MIN", "MAX", "GROUP_CONCAT" };
	public final String name;
	public final boolean distinct;
	public final Object[] args;

	private AggregateFunction(String name, boolean distinct, Object[] args) {
		this.name = name;
		this.distinct = distinct;
		this.args = args;
		int type = Types.VARCHAR;
		if (name.equals("COUNT"))
			type = Types.INTEGER;
		else if (name.equals("SUM") || name.equals("AVG"))
			type = Types.DOUBLE;
		else if (!name.equals("GROUP_CONCAT") && args != null && args.length > 0)
			type = com.valsalia.sql.common.TypeUtil.sqlTypeOf(args[0]);
		setSqlType(type);
		setPrecision(ParamUtil.valueSize(type) > 0 ? 15 : 255);
		setDisplaySize(getPrecision());
		setNullable(!name.equals("COUNT"));
	}

	public static AggregateFunction forName(String name, boolean distinct, Object[] args) {
		for (int i = 0; i < NAMES.length; i++)
			if (NAMES[i].equalsIgnoreCase(name))
				return new AggregateFunction(NAMES[i], distinct, args);
		return null;
	}

	public Object evaluate(int row, String encoding) throws SQLException {
		throw com.valsalia.global.SQLState.SQLException(name + " is evaluated only over the rows of a group", 393216);
	}

	/** The SQL type of the function's result. */
	public int getType() {
		return getSqlType();
	}

	public int compare(int row) throws SQLException {
		return ParamUtil.valueSize(getSqlType());
	}

	public StringBuffer appendTo(StringBuffer buffer) {
		buffer.append(name).append('(');
		if (distinct)
			buffer.append("DISTINCT ");
		return ParamUtil.appendTyped(buffer, args == null ? new Object[0] : args, 0, args == null ? 0 : args.length).append(')');
	}
}
