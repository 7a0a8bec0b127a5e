package com.valsalia.sql.text;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import com.valsalia.global.SQLState;
import com.valsalia.sql.HxttDriver;

/**
 * A connection of the text driver on a folder of delimited text files, one table a file. Its
 * metadata reads the tables and their columns from the files; SQL statements need the SQL parser,
 * which this release doesn't hold, so they are refused.
 */
public class TextConnection implements Connection
{
	private final String url;

	private final File directory;

	private final Properties info;

	private final HxttDriver.OpenConnections owner;

	private boolean closed = false;

	private boolean autoCommit = true;

	private boolean readOnly = false;

	private String catalog;

	private int holdability = java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT;

	private SQLWarning warnings = null;

	private Properties clientInfo = new Properties();

	public TextConnection(String url, File directory, Properties info, HxttDriver.OpenConnections owner)
	{
		this.url = url;
		this.directory = directory;
		this.info = info == null ? new Properties() : info;
		this.owner = owner;
		this.catalog = directory.getName();
	}

	String getURL()
	{
		return url;
	}

	File getDirectory()
	{
		return directory;
	}

	String getProperty(String name, String defaultValue)
	{
		String value = info.getProperty(name);
		return value == null || value.length() == 0 ? defaultValue : value;
	}

	/** The extensions of the table files: fileExtension or csvfileExtension, else csv and txt. */
	private List extensions()
	{
		String extension = getProperty("fileExtension", getProperty("csvfileExtension", null));
		return extension == null ? Arrays.asList(new String[] {"csv", "txt"}) : Arrays.asList(new String[] {extension.toLowerCase()});
	}

	/** The table files of the folder, sorted by name. */
	File[] tableFiles() throws SQLException
	{
		checkOpen();
		List extensions = extensions();
		File[] files = directory.listFiles();
		List tables = new ArrayList();
		for (int i = 0; files != null && i < files.length; i++)
		{
			String name = files[i].getName();
			int dot = name.lastIndexOf('.');
			if (files[i].isFile() && dot > 0 && extensions.contains(name.substring(dot + 1).toLowerCase()))
			{
				tables.add(files[i]);
			}
		}
		File[] result = (File[]) tables.toArray(new File[tables.size()]);
		Arrays.sort(result);
		return result;
	}

	/** A table's name: its file name without the extension. */
	static String tableName(File file)
	{
		String name = file.getName();
		return name.substring(0, name.lastIndexOf('.'));
	}

	/**
	 * The lines of a table file, each split into its values at the _CSV_Separator (a comma unless
	 * set) outside the _CSV_Quoter quotes (a double quote unless set). The first line names the
	 * columns. A loaded Schema.ini section for the file sets the separator (Format) and the column
	 * names (Col1 ...), which take the place of the file's first line unless ColNameHeader=False.
	 */
	List readLines(File file) throws SQLException
	{
		SchemaIni.Section schema = SchemaIni.section(directory.getAbsolutePath(), file.getName());
		String separator = schema != null && schema.separator != null ? schema.separator : getProperty("_CSV_Separator", ",");
		char quote = getProperty("_CSV_Quoter", "\"").charAt(0);
		List lines = new ArrayList();
		if (schema != null && !schema.columnNames.isEmpty())
		{
			lines.add(schema.columnNames.toArray(new String[schema.columnNames.size()]));
		}
		try
		{
			FileInputStream in = new FileInputStream(file);
			BufferedReader reader;
			try
			{
				reader = new BufferedReader(new InputStreamReader(in, getProperty("charSet", "ISO-8859-1")));
			}
			catch (IOException e)
			{
				in.close();
				throw e;
			}
			try
			{
				String line = reader.readLine();
				if (line != null && line.startsWith("\uFEFF"))
				{
					line = line.substring(1);
				}
				if (line != null && schema != null && !schema.columnNames.isEmpty() && schema.hasHeader)
				{
					line = reader.readLine();
				}
				for (; line != null; line = reader.readLine())
				{
					lines.add(split(line, separator, quote));
				}
			}
			finally
			{
				reader.close();
			}
		}
		catch (IOException e)
		{
			throw SQLState.SQLException("Failed to read " + file, e, 393216);
		}
		return lines;
	}

	private static String[] split(String line, String separator, char quote)
	{
		List values = new ArrayList();
		StringBuffer value = new StringBuffer();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++)
		{
			char c = line.charAt(i);
			if (c == quote)
			{
				quoted = !quoted;
			}
			else if (!quoted && line.startsWith(separator, i))
			{
				values.add(value.toString().trim());
				value.setLength(0);
				i += separator.length() - 1;
			}
			else
			{
				value.append(c);
			}
		}
		values.add(value.toString().trim());
		return (String[]) values.toArray(new String[values.size()]);
	}

	private void checkOpen() throws SQLException
	{
		if (closed)
		{
			throw SQLState.SQLException("Connection is closed.", 0x08003);
		}
	}

	private SQLException noParser()
	{
		return new SQLFeatureNotSupportedException("SQL statements need the SQL parser, which this release doesn't hold", "0A000");
	}

	public Statement createStatement() throws SQLException
	{
		checkOpen();
		throw noParser();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
	{
		return createStatement();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		return createStatement();
	}

	public java.sql.PreparedStatement prepareStatement(String sql) throws SQLException
	{
		checkOpen();
		throw noParser();
	}

	public java.sql.PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		return prepareStatement(sql);
	}

	public java.sql.PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException
	{
		return prepareStatement(sql);
	}

	public java.sql.PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
	{
		return prepareStatement(sql);
	}

	public java.sql.PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
	{
		return prepareStatement(sql);
	}

	public java.sql.PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
	{
		return prepareStatement(sql);
	}

	public java.sql.CallableStatement prepareCall(String sql) throws SQLException
	{
		checkOpen();
		throw noParser();
	}

	public java.sql.CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		return prepareCall(sql);
	}

	public java.sql.CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException
	{
		return prepareCall(sql);
	}

	public String nativeSQL(String sql) throws SQLException
	{
		checkOpen();
		return sql;
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		checkOpen();
		this.autoCommit = autoCommit;
	}

	public boolean getAutoCommit() throws SQLException
	{
		checkOpen();
		return autoCommit;
	}

	/** Nothing is written through this connection, so there is nothing to commit or undo. */
	public void commit() throws SQLException
	{
		checkOpen();
	}

	public void rollback() throws SQLException
	{
		checkOpen();
	}

	public void rollback(java.sql.Savepoint savepoint) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("Savepoints are not supported");
	}

	public void close() throws SQLException
	{
		if (!closed)
		{
			closed = true;
			owner.remove(this);
		}
	}

	public boolean isClosed() throws SQLException
	{
		return closed;
	}

	public DatabaseMetaData getMetaData() throws SQLException
	{
		checkOpen();
		return new TextDatabaseMetaData(this);
	}

	public void setReadOnly(boolean readOnly) throws SQLException
	{
		checkOpen();
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() throws SQLException
	{
		checkOpen();
		return readOnly;
	}

	public void setCatalog(String catalog) throws SQLException
	{
		checkOpen();
	}

	public String getCatalog() throws SQLException
	{
		checkOpen();
		return catalog;
	}

	public void setTransactionIsolation(int level) throws SQLException
	{
		checkOpen();
	}

	public int getTransactionIsolation() throws SQLException
	{
		checkOpen();
		return TRANSACTION_NONE;
	}

	public SQLWarning getWarnings() throws SQLException
	{
		checkOpen();
		return warnings;
	}

	public void clearWarnings() throws SQLException
	{
		warnings = null;
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException
	{
		checkOpen();
		return new java.util.HashMap<String, Class<?>>();
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("setTypeMap is not supported");
	}

	public void setHoldability(int holdability) throws SQLException
	{
		checkOpen();
		this.holdability = holdability;
	}

	public int getHoldability() throws SQLException
	{
		checkOpen();
		return holdability;
	}

	public boolean isValid(int timeout) throws SQLException
	{
		if (timeout < 0)
		{
			throw SQLState.SQLException("Negative timeout: " + timeout, 0x22023);
		}
		return !closed && directory.isDirectory();
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException
	{
		clientInfo.setProperty(name, value);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException
	{
		clientInfo = (Properties) properties.clone();
	}

	public String getClientInfo(String name) throws SQLException
	{
		return clientInfo.getProperty(name);
	}

	public Properties getClientInfo() throws SQLException
	{
		return (Properties) clientInfo.clone();
	}

	public void setSchema(String schema) throws SQLException
	{
		checkOpen();
	}

	public String getSchema() throws SQLException
	{
		checkOpen();
		return null;
	}

	public void abort(Executor executor) throws SQLException
	{
		close();
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
	{
		checkOpen();
	}

	public int getNetworkTimeout() throws SQLException
	{
		return 0;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this))
		{
			return iface.cast(this);
		}
		throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 139264);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}

	public java.sql.Savepoint setSavepoint() throws SQLException
	{
		throw new SQLFeatureNotSupportedException("setSavepoint is not supported");
	}

	public java.sql.Savepoint setSavepoint(String name) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("setSavepoint is not supported");
	}

	public void releaseSavepoint(java.sql.Savepoint savepoint) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("releaseSavepoint is not supported");
	}

	public java.sql.Clob createClob() throws SQLException
	{
		throw new SQLFeatureNotSupportedException("createClob is not supported");
	}

	public java.sql.Blob createBlob() throws SQLException
	{
		throw new SQLFeatureNotSupportedException("createBlob is not supported");
	}

	public java.sql.NClob createNClob() throws SQLException
	{
		throw new SQLFeatureNotSupportedException("createNClob is not supported");
	}

	public java.sql.SQLXML createSQLXML() throws SQLException
	{
		throw new SQLFeatureNotSupportedException("createSQLXML is not supported");
	}

	public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("createArrayOf is not supported");
	}

	public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("createStruct is not supported");
	}
}
