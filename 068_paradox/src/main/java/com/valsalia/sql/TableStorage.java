package com.valsalia.sql;

import com.valsalia.concurrent.TableContext;
import com.valsalia.sql.common.ColumnResolver;

/**
 * A connection's hold on an open table: the shared table file and the charset it is read in.
 */
public class TableStorage {
	protected final DatabaseConnection connection;
	protected final String name;
	protected final ColumnResolver resolver;
	protected final int mode;
	private AbstractTable file;
	private String encoding;

	public TableStorage(DatabaseConnection connection, String name, ColumnResolver resolver, int mode, TableContext context) {
		this.connection = connection;
		this.name = name;
		this.resolver = resolver;
		this.mode = mode;
		this.encoding = context.encoding;
	}

	public AbstractTable getFile() {
		return file;
	}

	public void setFile(AbstractTable file) {
		this.file = file;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/** A copy of the record, taken before a cursor overwrites it. */
	public byte[] copyRecord(byte[] record, int length) {
		return java.util.Arrays.copyOf(record, length < 0 ? record.length : length);
	}
}
