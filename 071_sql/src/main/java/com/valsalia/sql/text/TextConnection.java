package com.valsalia.sql.text;

import com.valsalia.f.ConnectionInfo;
import com.valsalia.sql.DirectoryConnection;

import java.io.File;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

/**
 * A connection on a directory of text tables: .csv and .txt files of comma separated values,
 * .tsv files of tab separated ones, each with the column names in its first line.
 */
public class TextConnection extends DirectoryConnection {
	public TextConnection(ConnectionInfo info, Properties properties, Map drivers) throws SQLException {
		super(info, properties, drivers, new String[] { "csv", "txt", "tsv" });
	}

	protected Object[][] columns(File file) throws SQLException {
		return ThreadManager.columns(file, file.getName().toLowerCase().endsWith(".tsv") ? '\t' : ',');
	}
}
