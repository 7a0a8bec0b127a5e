package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** Reads a metadata result set in the tests: each row the given columns joined by spaces. */
public final class MetaRows {
	private MetaRows() {
	}

	public static List<String> rows(ResultSet rs, String... columns) throws SQLException {
		List<String> rows = new ArrayList<String>();
		while (rs.next()) {
			StringBuilder row = new StringBuilder();
			for (String column : columns) {
				row.append(row.length() == 0 ? "" : " ").append(rs.getString(column));
			}
			rows.add(row.toString());
		}
		return rows;
	}
}
