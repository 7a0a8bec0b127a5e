package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.sql.CachedResultSet;
import com.dorlafen.sql.ResultColumn;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Carries a scalar value or a list of rows as a result.
 */
public class ResultHolder {
	/** A scalar value result. */
	public Object value;

	/**
	 * The result column descriptor.
	 */
	public ResultColumn column;

	public ObjectArrayList rows;

	public int[] indexes;

	public int[] offsets;


	public ResultHolder() {
		super();
	}

	public ResultHolder(Object value) {
		super();
		this.value = value;
	}


	public static boolean isPresent(ResultHolder result) {
		// A holder that has only rows and a null value counts as absent.
		return (result != null) && (result.value != null);
	}


	public ResultSet toResultSet() throws SQLException {
		// Returns null when there are no rows; the result set has the single column given by
		// column.
		return rows == null ? null
				: new CachedResultSet(new ResultColumn[] { column }, rows, null);
	}

}
