package com.valsalia.sql;

import com.dorlafen.io.ConnectionSettings;
import java.sql.SQLException;

/**
 * Something that has a type code and can be evaluated against a filter
 * condition.
 */
public interface Expression {

	/**
	 * Returns the type code of this expression's values.
	 */
	public int getType();

	/**
	 * Evaluates a filter condition against this expression.
	 *
	 * @param f the filter condition to evaluate
	 * @param x connection settings
	 * @return the matching rows
	 */
	public ResultRows evaluate(Estimable c , FilterCondition f , Object r , String s , ConnectionSettings x , String cast) throws SQLException;

}
