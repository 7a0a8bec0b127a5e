package com.valsalia.expr;

import com.valsalia.global.SQLState;
import com.valsalia.sql.common.TypeUtil;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * A parameter marker of a statement: its position among the statement's parameters, and a name
 * for one made for an unbound name. Its value is the one at that position in the current row of
 * the parameter rows it is bound to (a RowSet: the statement's parameter rows and the row being
 * run). The lexer makes one a marker; DatabaseConnection binds and reads them (bind,
 * getParameterIndex), ExpressionBinder2 binds the ones it meets.
 */
public class ParameterExpression implements Evaluable, Serializable {
	private static final long serialVersionUID = 1L;

	private final int index;
	private final String name;
	private transient RowSet values;

	public ParameterExpression(int index, String name) {
		this.index = index;
		this.name = name;
	}

	/** The position among the statement's parameters, 0 for the first. */
	public int getParameterIndex() {
		return index;
	}

	public void bind(RowSet values) {
		this.values = values;
	}

	@Override
	public Object evaluate(int languageId, String threadId) throws SQLException {
		if (values == null || values.rows == null || values.rows[values.rowIndex] == null
				|| index >= values.rows[values.rowIndex].length)
			throw SQLState.SQLException("Parameter #" + (index + 1) + " has not been set.", 139264);
		return values.getValue(index);
	}

	/** The length in bytes of the parameter's value. */
	@Override
	public int collate(int languageId) throws SQLException {
		Object v = evaluate(languageId, null);
		return v == null ? 0 : com.valsalia.global.Converter.toBytes(v, null).length;
	}

	@Override
	public StringBuffer appendTo(StringBuffer sb) {
		return name == null ? sb.append('?') : sb.append(':').append(name);
	}

	/** The type of the value set, once set. */
	@Override
	public int getType() {
		try {
			return TypeUtil.typeCode(evaluate(0, null));
		} catch (SQLException e) {
			return TypeUtil.UNKNOWN;
		}
	}

	@Override
	public String toString() {
		return appendTo(new StringBuffer()).toString();
	}
}
