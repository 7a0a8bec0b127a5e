/*
 * A JDBC DataSource that keeps connection settings as bean properties and turns them into a
 * Properties object for DriverManager when a connection is requested. Settings arrive in three
 * ways: through setters, from a JNDI Reference or a Properties object passed to a constructor and
 * read by applyConfig, or from a URL that setUrl hands to HxttDriver.parseConnectionInfo. connect
 * copies every set or non-default value into Properties, and connectWithDriver loads the driver
 * class once per SQLState.Driver_Infos row and connects with getUrl(). getReference writes the
 * settings back as StringRefAddr entries under key names that applyConfig reads. Boolean options
 * are kept as strings, so null means "not set" and each getter applies its own default.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.Referenceable;
import javax.sql.DataSource;

public class HxttDataSource implements DataSource, Serializable, Referenceable {
	//begin: connection parameters
	private transient PrintWriter	logWriter = null; //Used to put log info for debugging.
	private int						loginTimeout = 0;

	/**
	 * Matched case-insensitively against column 0 of SQLState.Driver_Infos in connectWithDriver
	 * and placed after "jdbc:" in a URL built by getUrl; applyConfig throws if it is still null
	 * after reading the URL and the "subprotocol" key.
	 */
	private String					subprotocol = null;  //Means driver type.
	private String					host = null;
	/**
	 * The default of 8029 is also the value setHost restores. setHost sets the port to 0 when the
	 * host is cleared, and setPort never stores zero or a negative value, so 0 here always means
	 * "no host".
	 */
	private int						port = 8029;
	private String					serverType = null;
	private String					database = null;
	private String					user = null;
	private String					password = null;
	private String					charSet = null;
	private String					lockType = null;
	/**
	 * connect and getReference pass this on whenever it is zero or more, so the default 1000 is
	 * always sent and only a negative value leaves it out.
	 */
	private int						lockTimeout = 1000;
	private String					tmpdir = null;
	/**
	 * delayedClose, maxCacheSize and maxIdleTime are sent only when they differ from these initial
	 * values, and connect and getReference repeat the same literals (2, 4096, 30). A new default
	 * must be changed in all three places, or the new value will be sent as if the user had set
	 * it.
	 */
	private int						delayedClose = 2;
	private int						maxCacheSize = 1024 * 4;
	private int						maxIdleTime = 30;
	private String					cryptType = null;
	private String					cryptKey = null;
	/**
	 * Holds "true", "false" or null; getStoreCryptKey reads null as false, and connect and
	 * getReference pass the option on only when it is non-null.
	 */
	private String					storeCryptKey = null;

	private String					schemaFile = null;
	private String					odbcSchemaFile = null;
	private String					createMissingFileForOdbcSchema = null;

	private String					fileExtension = null;
	private String					csvfileExtension = null;
	private String					csvSeparator = null;
	private String					csvEol = null;
	private String					csvQuoter = null;
	private String					csvHeader = null;
	private String					csvComment = null;
	private String					csvColumnCount4EmptyFile = null;
	/**
	 * Its getter reads null as true, while readOnlyMode's getter reads null as false. Either
	 * option is passed on only after its setter has stored an explicit "true" or "false".
	 */
	private String					soloMode = null;
	private String					readOnlyMode = null;

	/**
	 * These three getters also read null as true.
	 */
	private String					odbcTrimBehavior = null;
	private String					caseInsensitive = null;
	private String					emptyDecimalAsZero = null;
	private String					otherExtension = null;
	private String					firstRowHasNames = null;

	/**
	 * Sent only when it is neither 10 nor negative. Setting -1, for example, has the same effect
	 * as keeping the default.
	 */
	private int						maxScanRows = 10;
	/**
	 * Sent only when it is not 1.
	 */
	private int						maxScanRows4ColumnCount = 1;
	private String					ignoreDirtyData = null;
	private String					ignoreDirtyXML = null;

	private String					locale = null;
	private String					dateFormat = null;
	private String					timeFormat = null;
	private String					timestampFormat = null;
	private String					decimalFormat = null;
	private String					decimalSeparator = null;
	private String					groupingSeparator = null;

	private String					versionNumber = null;
	private String					blockSize = null;
	private String					deletesAreVisible = null;
	private String					missingMemoFile = null;
	private String					loadIndices = null;
	//end: connection parameters

	private String					url = null;
	/**
	 * True only when the last non-empty setUrl value was parsed. While it is true, getUrl returns
	 * url exactly as given and ignores later changes to host, port or database.
	 */
	private boolean					urlParsed = false;

	/** The data source logs through its log writer, not java.util.logging. */
	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
		throw new java.sql.SQLFeatureNotSupportedException("java.util.logging is not used by this data source");
	}

	/**
	 * Returns true for any class or interface this object is an instance of. For example,
	 * DataSource.class and Serializable.class both give true.
	 */
	public boolean isWrapperFor(final Class iface) throws SQLException {
		return iface.isInstance(this);
	}

	/**
	 * Never returns a delegate, only this object itself, and only when isWrapperFor would be true;
	 * otherwise it throws an SQLException built by SQLState with the given code.
	 */
	public Object unwrap(final Class iface) throws SQLException {
		if (iface.isInstance(this)) {
			return this;
		}
		throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 139264);
	}

	public PrintWriter getLogWriter() throws SQLException {
		return logWriter;
	}

	public void setLogWriter(final PrintWriter logWriter) throws SQLException {
		this.logWriter = logWriter;
	}

	/**
	 * Does nothing when no log writer is set. The synchronized block means that prints made
	 * through this method and printLogLine on the same writer do not interleave.
	 */
	void printLog(final Object o) {
		if (logWriter != null) {
			synchronized (logWriter) {
				logWriter.print(o);
			}
		}
	}

	void printLogLine(final Object o) {
		if (logWriter != null) {
			synchronized (logWriter) {
				logWriter.println(o);
			}
		}
	}

	public int getLoginTimeout() throws SQLException {
		return loginTimeout;
	}

	public void setLoginTimeout(final int loginTimeout) throws SQLException {
		this.loginTimeout = loginTimeout;
	}

	public String getSubprotocol() {
		return subprotocol;
	}

	public void setSubprotocol(final String subprotocol) {
		this.subprotocol = subprotocol;
	}

	public String getHost() {
		return host;
	}

	/**
	 * Trims the input. A null or blank host clears the host and sets port 0, so getUrl leaves out
	 * "host:port". A real host restores port 8029 only if the port had been cleared. For example,
	 * setHost("") then setHost("srv") gives port 8029, while setPort(9000) then setHost("srv")
	 * keeps 9000. Call order matters: setPort(9000) followed by setHost(" ") leaves port 0.
	 */
	public void setHost(String host) {
		if ((host == null) || ((host = host.trim()).length() == 0)) {
			this.host = null;
			this.port = 0;
		}
		else {
			this.host = host;
			if (this.port <= 0) {
				this.port = 8029;
			}
		}
	}

	/**
	 * serverName, portNumber and databaseName are the standard JDBC DataSource property names.
	 * These aliases forward to host, port and database so that bean-based configuration tools find
	 * them.
	 */
	public void setServerName(final String serverName) {
		setHost(serverName);
	}

	public String getServerName() {
		return getHost();
	}

	public int getPort() {
		return port;
	}

	/**
	 * Zero and negative values are ignored, so this can never clear the port. Only a blank setHost
	 * sets it to 0.
	 */
	public void setPort(final int port) {
		if (port > 0) {
			this.port = port;
		}
	}

	public int getPortNumber() {
		return getPort();
	}

	public void setPortNumber(final int portNumber) {
		setPort(portNumber);
	}

	public String getServerType() {
		return serverType;
	}

	public void setServerType(final String serverType) {
		this.serverType = serverType;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(final String database) {
		this.database = database;
	}

	public String getDatabaseName() {
		return getDatabase();
	}

	public void setDatabaseName(final String databaseName) {
		setDatabase(databaseName);
	}

	public String getUser() {
		return user;
	}

	/**
	 * The trimmed value is assigned inside the condition, and an empty result is then replaced by
	 * null. For example, "  bob " stores "bob", while "   " or null stores null.
	 */
	public void setUser(final String user) {
		if ((user == null) || ((this.user = user.trim()).length() == 0)) {
			this.user = null;
		}
	}

	/**
	 * Both spellings, getUsername/setUsername and getUserName/setUserName, share the single user
	 * field and its trimming rule.
	 */
	public String getUsername() {
		return getUser();
	}

	public void setUsername(final String username) {
		setUser(username);
	}

	public String getUserName() {
		return getUser();
	}

	public void setUserName(final String userName) {
		setUser(userName);
	}

	/**
	 * Uses the same trim-then-null rule as setUser, so a password made only of spaces is stored as
	 * null and connect then sends no "password" key.
	 */
	public void setPassword(final String password) {
		if ((password == null) || ((this.password = password.trim()).length() == 0)) {
			this.password = null;
		}
	}

	public String getPassword() {
		return password;
	}

	public String getCharSet() {
		return charSet;
	}

	public void setCharSet(final String charSet) {
		this.charSet = charSet;
	}

	public String getLockType() {
		return lockType;
	}

	public void setLockType(final String lockType) {
		this.lockType = lockType;
	}

	public int getLockTimeout() {
		return lockTimeout;
	}

	public void setLockTimeout(final int lockTimeout) {
		this.lockTimeout = lockTimeout;
	}

	public String getTmpdir() {
		return tmpdir;
	}

	public void setTmpdir(final String tmpdir) {
		this.tmpdir = tmpdir;
	}

	public int getDelayedClose() {
		return delayedClose;
	}

	public void setDelayedClose(final int delayedClose) {
		this.delayedClose = delayedClose;
	}

	public int getMaxCacheSize() {
		return maxCacheSize;
	}

	public void setMaxCacheSize(final int maxCacheSize) {
		this.maxCacheSize = maxCacheSize;
	}

	public int getMaxIdleTime() {
		return maxIdleTime;
	}

	public void setMaxIdleTime(final int maxIdleTime) {
		this.maxIdleTime = maxIdleTime;
	}

	public String getCryptType() {
		return this.cryptType;
	}

	public void setCryptType(final String cryptType) {
		this.cryptType = cryptType;
	}

	public String getCryptKey() {
		return this.cryptKey;
	}

	public void setCryptKey(final String cryptKey) {
		this.cryptKey = cryptKey;
	}

	public boolean getStoreCryptKey() {
		return (this.storeCryptKey != null) && this.storeCryptKey.equalsIgnoreCase("true");
	}

	/**
	 * Stores the text "true" or "false" rather than a boolean, which marks the option as
	 * explicitly set. connect and getReference copy only options that are set.
	 */
	public void setStoreCryptKey(final boolean value) {
		this.storeCryptKey = value+"";
	}

	public String getSchemaFile() {
		return this.schemaFile;
	}

	public void setSchemaFile(final String schemaFile) {
		this.schemaFile = schemaFile;
	}

	public String getOdbcSchemaFile() {
		return this.odbcSchemaFile;
	}

	public void setOdbcSchemaFile(final String odbcSchemaFile) {
		this.odbcSchemaFile = odbcSchemaFile;
	}

	/**
	 * The property name uses "4odbcSchemaFile" while the field is named differently. applyConfig,
	 * connect and getReference all use the key "createMissingFile4odbcSchemaFile".
	 */
	public String getCreateMissingFile4odbcSchemaFile() {
		return this.createMissingFileForOdbcSchema;
	}

	public void setCreateMissingFile4odbcSchemaFile(final String createMissingFile4odbcSchemaFile) {
		this.createMissingFileForOdbcSchema = createMissingFile4odbcSchemaFile;
	}

	public String getFileExtension() {
		return this.fileExtension;
	}

	public void setFileExtension(final String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public String getCsvfileExtension() {
		return this.csvfileExtension;
	}

	public void setCsvfileExtension(final String csvfileExtension) {
		this.csvfileExtension = csvfileExtension;
	}

	/**
	 * These underscore-style accessors match the "_CSV_..." keys used by applyConfig, connect and
	 * getReference.
	 */
	public String get_CSV_Separator() {
		return this.csvSeparator;
	}

	public void set_CSV_Separator(final String csvSeparator) {
		this.csvSeparator = csvSeparator;
	}

	public String get_CSV_EOL() {
		return this.csvEol;
	}

	public void set_CSV_EOL(final String csvEol) {
		this.csvEol = csvEol;
	}

	public String get_CSV_Quoter() {
		return this.csvQuoter;
	}

	public void set_CSV_Quoter(final String csvQuoter) {
		this.csvQuoter = csvQuoter;
	}

	public String get_CSV_Header() {
		return this.csvHeader;
	}

	public void set_CSV_Header(final String csvHeader) {
		this.csvHeader = csvHeader;
	}

	public String get_CSV_Comment() {
		return this.csvComment;
	}

	public void set_CSV_Comment(final String csvComment) {
		this.csvComment = csvComment;
	}

	public String get_CSV_ColumnCount4EmptyFile() {
		return this.csvColumnCount4EmptyFile;
	}

	public void set_CSV_ColumnCount4EmptyFile(final String csvColumnCount4EmptyFile) {
		this.csvColumnCount4EmptyFile = csvColumnCount4EmptyFile;
	}

	/**
	 * Returns true when the option is unset or holds "true" in any letter case.
	 */
	public boolean getSoloMode() {
		return (this.soloMode == null) || this.soloMode.equalsIgnoreCase("true");
	}

	public void setSoloMode(final boolean value) {
		this.soloMode = value+"";
	}

	/**
	 * Returns true only when the option was explicitly set to "true"; unset gives false.
	 */
	public boolean getReadOnlyMode() {
		return (this.readOnlyMode != null) && this.readOnlyMode.equalsIgnoreCase("true");
	}

	public void setReadOnlyMode(final boolean value) {
		this.readOnlyMode = value + "";
	}

	public boolean getODBCTrimBehavior() {
		return (this.odbcTrimBehavior == null) || this.odbcTrimBehavior.equalsIgnoreCase("true");
	}

	public void setODBCTrimBehavior(final boolean value) {
		this.odbcTrimBehavior = value + "";
	}

	public boolean getCaseInsensitive() {
		return (this.caseInsensitive == null) || this.caseInsensitive.equalsIgnoreCase("true");
	}

	public void setCaseInsensitive(final boolean value) {
		this.caseInsensitive = value + "";
	}

	public boolean getEmptyDecimalAsZero() {
		return (this.emptyDecimalAsZero == null) || this.emptyDecimalAsZero.equalsIgnoreCase("true");
	}

	public void setEmptyDecimalAsZero(final boolean value) {
		this.emptyDecimalAsZero = value + "";
	}

	public String getOtherExtension() {
		return this.otherExtension;
	}

	public void setOtherExtension(final String otherExtension) {
		this.otherExtension = otherExtension;
	}

	public String getFirstRowHasNames() {
		return this.firstRowHasNames;
	}

	public void setFirstRowHasNames(final String firstRowHasNames) {
		this.firstRowHasNames = firstRowHasNames;
	}

	public int getMaxScanRows() {
		return this.maxScanRows;
	}

	public void setMaxScanRows(final int maxScanRows) {
		this.maxScanRows = maxScanRows;
	}

	public int getMaxScanRows4ColumnCount() {
		return this.maxScanRows4ColumnCount;
	}

	public void setMaxScanRows4ColumnCount(final int maxScanRows4ColumnCount) {
		this.maxScanRows4ColumnCount = maxScanRows4ColumnCount;
	}

	/**
	 * Like readOnlyMode, unset reads as false for both ignoreDirtyData and ignoreDirtyXML.
	 */
	public boolean getIgnoreDirtyData() {
		return (this.ignoreDirtyData != null) && this.ignoreDirtyData.equalsIgnoreCase("true");
	}

	public void setIgnoreDirtyData(final boolean value) {
		this.ignoreDirtyData = value + "";
	}

	public boolean getIgnoreDirtyXML() {
		return (this.ignoreDirtyXML != null) && this.ignoreDirtyXML.equalsIgnoreCase("true");
	}

	public void setIgnoreDirtyXML(final boolean value) {
		this.ignoreDirtyXML = value + "";
	}

	public String getLocale() {
		return this.locale;
	}

	public void setLocale(final String locale) {
		this.locale = locale;
	}

	public String getDateFormat() {
		return this.dateFormat;
	}

	public void setDateFormat(final String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getTimeFormat() {
		return this.timeFormat;
	}

	public void setTimeFormat(final String timeFormat) {
		this.timeFormat = timeFormat;
	}

	public String getTimestampFormat() {
		return this.timestampFormat;
	}

	public void setTimestampFormat(final String timestampFormat) {
		this.timestampFormat = timestampFormat;
	}

	public String getDecimalFormat() {
		return this.decimalFormat;
	}

	public void setDecimalFormat(final String decimalFormat) {
		this.decimalFormat = decimalFormat;
	}

	public String getDecimalSeparator() {
		return this.decimalSeparator;
	}

	public void setDecimalSeparator(final String decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
	}

	public String getGroupingSeparator() {
		return this.groupingSeparator;
	}

	public void setGroupingSeparator(final String groupingSeparator) {
		this.groupingSeparator = groupingSeparator;
	}

	public String getVersionNumber() {
		return this.versionNumber;
	}

	public void setVersionNumber(final String versionNumber) {
		this.versionNumber = versionNumber;
	}

	public String getBlockSize() {
		return this.blockSize;
	}

	public void setBlockSize(final String blockSize) {
		this.blockSize = blockSize;
	}

	public String getDeletesAreVisible() {
		return this.deletesAreVisible;
	}

	public void setDeletesAreVisible(final String deletesAreVisible) {
		this.deletesAreVisible = deletesAreVisible;
	}

	public String getMissingMemoFile() {
		return this.missingMemoFile;
	}

	public void setMissingMemoFile(final String missingMemoFile) {
		this.missingMemoFile = missingMemoFile;
	}

	public String getLoadIndices() {
		return this.loadIndices;
	}

	public void setLoadIndices(final String loadIndices) {
		this.loadIndices = loadIndices;
	}

	/**
	 * Trims the input; null or blank clears both the URL and urlParsed. Otherwise the trimmed URL
	 * is kept and urlParsed is reset before parsing, so a failed parse never leaves an old true.
	 * On success, subprotocol, host, port and database are overwritten through their setters, so
	 * those setters' rules apply. host is set before port, which lets a positive parsed port
	 * replace the 0 that a blank host produces.
	 */
	public void setUrl(final String url) {
		if ((url == null) || ((this.url = url.trim()).length() == 0)) {
			this.url = null;
			this.urlParsed = false;
		}
		else {
			this.urlParsed = false;
			final com.valsalia.global.ConnectionInfo info = HxttDriver.parseConnectionInfo(this.url);
			// When the parse returns null, the URL text is still stored but urlParsed stays false.
			// getUrl then rebuilds a URL from the fields, and applyConfig reports "A wrong url" if
			// no subprotocol is set.
			if (info != null) {
				setSubprotocol(SQLState.Driver_Infos[info.driverIndex][0]);
				setHost(info.host);
				setPort(info.port);
				setDatabase(info.database);
				this.urlParsed = true;
			}
		}
	}

	public String getUrl() {
		if (urlParsed) {
			return url;
		}
		else {
			String u = "jdbc:" + subprotocol + "://";
			if (host != null) {
				u += host + ":" + port;
			}
			u += "/";
			if (database != null) {
				u += database;
			}
			return u;
		}
	}

	public void setURL(final String url) {
		setUrl(url);
	}

	public String getURL() {
		return getUrl();
	}

	/**
	 * Creates an unconfigured instance for bean-style setup through setters; subprotocol must be
	 * set before connecting.
	 */
	public HxttDataSource() {
	}

	/**
	 * Rebuilds a data source from a Reference, for example one produced by getReference. Any
	 * exception from applyConfig propagates, such as a missing subprotocol or a non-numeric port.
	 */
	public HxttDataSource(final javax.naming.Reference ref) throws Exception {
		applyConfig(ref);
	}

	public HxttDataSource(final java.util.Properties props) throws Exception {
		applyConfig(props);
	}

	/**
	 * For Properties, getProperty also consults the Properties defaults. For a Reference, the
	 * RefAddr content is cast to String. A missing key, or an object of any other type, yields
	 * null.
	 */
	protected static final String getConfigValue(final Object o, final String key) {
		if (o instanceof java.util.Properties) {
			return ((java.util.Properties) o).getProperty(key);
		}
		else if (o instanceof javax.naming.Reference) {
			final javax.naming.RefAddr addr = ((javax.naming.Reference) o).get(key);
			if (addr != null) {
				return (String) addr.getContent();
			}
		}
		return null;
	}

	private static final String getConfigValueOrDefault(final Object o, final String key, final String backupKey) {
		String value = getConfigValue(o, key);
		if (value == null) {
			value = getConfigValue(o, backupKey);
		}
		return value;
	}

	/**
	 * A null source returns at once and leaves every field at its initial value. The URL is
	 * applied first so that its parsed subprotocol, host, port and database act as a base, and
	 * later non-empty "subprotocol", "host", "port" and "database" keys override them.
	 * Integer.parseInt is not guarded, so a non-numeric numeric option throws
	 * NumberFormatException out of the constructor.
	 */
	private void applyConfig(final Object o) throws Exception {
		if (o == null) {
			return;
		}

		setUrl( getConfigValueOrDefault(o, "url", "URL") );
		// "username" wins over "user". Both go through the trim-then-null rule of setUser.
		setUsername( getConfigValueOrDefault(o, "username", "user") );
		setPassword( getConfigValue(o, "password") );

		String value = getConfigValue(o, "loginTimeout");
		if (value != null) {
			setLoginTimeout( Integer.parseInt(value) );
		}

		value = getConfigValue(o, "subprotocol");
		if ((value != null) && (value.length() != 0)) {
			setSubprotocol(value);
		}

		// Checked only after the URL and the explicit "subprotocol" key have both had a chance to
		// set it. The message tells apart a URL that failed to parse from no subprotocol at all.
		if (subprotocol == null) {
			if (this.url != null && !urlParsed) {
				throw new Exception( "A wrong url: " + this.url );
			}
			else {
				throw new Exception("subprotocol can't be null! Now supports DBF, Text, CSV, Paradox, Access, Excel, XML, and Cobol.");
			}
		}

		// host, port and database replace the values parsed from the URL only when present and
		// non-empty. An empty "host" therefore does not clear a host taken from the URL.
		value = getConfigValue(o, "host");
		if ((value != null) && (value.length() != 0)) {
			setHost(value);
		}

		value = getConfigValue(o, "port");
		if ((value != null) && (value.length() != 0)) {
			setPort( Integer.parseInt(value) );
		}

		value = getConfigValue(o, "database");
		if ((value != null) && (value.length() != 0)) {
			setDatabase(value);
		}

		// These setters are called even when the key is absent, storing null. On a newly
		// constructed object that matches the initial value.
		this.setServerType( getConfigValue(o, "serverType") );
		this.setCharSet( getConfigValue(o, "charSet") );
		this.setLockType( getConfigValue(o, "lockType") );

		value = getConfigValue(o, "lockTimeout");
		if (value != null) {
			this.setLockTimeout( Integer.parseInt(value) );
		}

		this.setTmpdir( getConfigValue(o, "tmpdir") );

		value = getConfigValue(o, "delayedClose");
		if (value != null) {
			this.setDelayedClose( Integer.parseInt(value) );
		}

		value = getConfigValue(o, "maxCacheSize");
		if (value != null) {
			this.setMaxCacheSize( Integer.parseInt(value) );
		}

		value = getConfigValue(o, "maxIdleTime");
		if (value != null) {
			this.setMaxIdleTime( Integer.parseInt(value) );
		}

		this.setCryptType( getConfigValue(o, "cryptType") );
		this.setCryptKey( getConfigValue(o, "cryptKey") );

		value = getConfigValue(o, "storeCryptKey");
		if (value != null) {
			// Only "true" in any letter case gives true. Any other present text, such as "yes",
			// stores an explicit "false" rather than leaving the option unset, so it is then
			// passed on to the connection.
			this.setStoreCryptKey(value.toLowerCase().equals("true"));
		}

		this.setSchemaFile( getConfigValue(o, "schemaFile") );
		this.setOdbcSchemaFile( getConfigValue(o, "odbcSchemaFile") );
		this.setCreateMissingFile4odbcSchemaFile( getConfigValue(o, "createMissingFile4odbcSchemaFile") );
		this.setFileExtension( getConfigValue(o, "fileExtension") );
		this.setCsvfileExtension( getConfigValue(o, "csvfileExtension") );
		this.set_CSV_Separator( getConfigValue(o, "_CSV_Separator") );
		this.set_CSV_EOL( getConfigValue(o, "_CSV_EOL") );
		this.set_CSV_Quoter( getConfigValue(o, "_CSV_Quoter") );
		this.set_CSV_Header( getConfigValue(o, "_CSV_Header") );
		this.set_CSV_Comment( getConfigValue(o, "_CSV_Comment") );
		this.set_CSV_ColumnCount4EmptyFile( getConfigValue(o, "_CSV_ColumnCount4EmptyFile") );

		value = getConfigValue(o, "soloMode");
		if (value != null) {
			this.setSoloMode(value.toLowerCase().equals("true"));
		}

		value = getConfigValue(o, "readOnlyMode");
		if (value != null) {
			this.setReadOnlyMode(value.toLowerCase().equals("true"));
		}

		value = getConfigValue(o, "maxScanRows");
		if (value != null) {
			this.setMaxScanRows( Integer.parseInt(value) );
		}

		value = getConfigValue(o, "maxScanRows4ColumnCount");
		if (value != null) {
			this.setMaxScanRows4ColumnCount( Integer.parseInt(value) );
		}

		value = getConfigValue(o, "ignoreDirtyData");
		if (value != null) {
			this.setIgnoreDirtyData(value.toLowerCase().equals("true"));
		}

		value = getConfigValue(o, "ignoreDirtyXML");
		if (value != null) {
			this.setIgnoreDirtyXML(value.toLowerCase().equals("true"));
		}

		value = getConfigValue(o, "locale");
		if (value != null) {
			this.setLocale(value);
		}

		value = getConfigValue(o, "dateFormat");
		if (value != null) {
			this.setDateFormat(value);
		}

		value = getConfigValue(o, "timeFormat");
		if (value != null) {
			this.setTimeFormat(value);
		}

		value = getConfigValue(o, "timestampFormat");
		if (value != null) {
			this.setTimestampFormat(value);
		}

		value = getConfigValue(o, "decimalFormat");
		if (value != null) {
			this.setDecimalFormat(value);
		}

		value = getConfigValue(o, "decimalSeparator");
		if (value != null) {
			this.setDecimalSeparator(value);
		}

		value = getConfigValue(o, "groupingSeparator");
		if (value != null) {
			this.setGroupingSeparator(value);
		}

		this.setVersionNumber(getConfigValue(o, "versionNumber"));
		this.setBlockSize(getConfigValue(o, "blockSize"));
		// The capitalized keys are read only when the lower-case ones are missing; the same
		// pattern applies to otherExtension and firstRowHasNames below.
		this.setDeletesAreVisible(getConfigValueOrDefault(o, "deletesAreVisible", "DeletesAreVisible"));
		this.setMissingMemoFile(getConfigValueOrDefault(o, "missingMemoFile", "MissingMemoFile"));
		this.setLoadIndices(getConfigValue(o, "loadIndices"));

		value = getConfigValue(o, "ODBCTrimBehavior");
		if (value != null) {
			this.setODBCTrimBehavior(value.toLowerCase().equals("true"));
		}

		// caseInsensitive falls back to the key "ODBCCaseInsensitiveBehavior", but getReference
		// writes it back under "caseInsensitive".
		value = getConfigValueOrDefault(o, "caseInsensitive", "ODBCCaseInsensitiveBehavior");
		if (value != null) {
			this.setCaseInsensitive(value.toLowerCase().equals("true"));
		}

		value = getConfigValue(o, "emptyDecimalAsZero");
		if (value != null) {
			this.setEmptyDecimalAsZero(value.toLowerCase().equals("true"));
		}

		this.setOtherExtension(getConfigValueOrDefault(o, "otherExtension", "OtherExtension"));

		value = getConfigValueOrDefault(o, "firstRowHasNames", "FirstRowHasNames");
		if (value != null) {
			this.setFirstRowHasNames(value);
		}
	}

	/**
	 * Passes the configured user and password, so the result is the same as calling connect with
	 * both arguments null.
	 */
	public Connection getConnection() throws SQLException {
		return getConnection(getUser(), getPassword());
	}

	public Connection getConnection(final String username, final String password) throws SQLException {
		return connect(username, password);
	}

	/**
	 * Null arguments fall back to the stored user and password, so a caller can override just one
	 * of them. Every other option is copied into Properties only when it is set, or for numeric
	 * options when it differs from its initial value. The driver then receives only the values the
	 * user changed, plus a lockTimeout that is zero or more.
	 */
	protected Connection connect(final String user, final String password) throws SQLException {
		final String _user = (user == null) ? this.user : user;
		final String _password = (password == null) ? this.password : password;

		final Properties props = new Properties();
		if (subprotocol != null) {
			props.put("subprotocol", subprotocol);
		}

		if (serverType != null) {
			props.put("serverType", serverType);
		}
		if (_user != null) {
			props.put("user", _user);
		}
		if (_password != null) {
			props.put("password", _password);
		}
		if (database != null) {
			props.put("database", database);
		}

		if (charSet != null) {
			props.put("charSet", charSet);
		}
		if (lockType != null) {
			props.put("lockType", lockType);
		}
		if (lockTimeout >= 0) {
			props.put("lockTimeout", lockTimeout + "");
		}
		if (tmpdir != null) {
			props.put("tmpdir", tmpdir);
		}

		if (delayedClose != 2) {
			props.put("delayedClose", delayedClose + "");
		}
		if (maxCacheSize != 1024 * 4) {
			props.put("maxCacheSize", maxCacheSize + "");
		}
		if (maxIdleTime != 30) {
			props.put("maxIdleTime", maxIdleTime + "");
		}

		if (cryptType != null) {
			props.put("cryptType", cryptType);
		}
		if (cryptKey != null) {
			props.put("cryptKey", cryptKey);
		}
		if (storeCryptKey != null) {
			props.put("storeCryptKey", storeCryptKey + "");
		}

		if (schemaFile != null) {
			props.put("schemaFile", schemaFile);
		}
		if (odbcSchemaFile != null) {
			props.put("odbcSchemaFile", odbcSchemaFile);
		}
		if (createMissingFileForOdbcSchema != null) {
			props.put("createMissingFile4odbcSchemaFile", createMissingFileForOdbcSchema);
		}
		if (fileExtension != null) {
			props.put("fileExtension", fileExtension);
		}
		if (csvfileExtension != null) {
			props.put("csvfileExtension", csvfileExtension);
		}
		if (csvSeparator != null) {
			props.put("_CSV_Separator", csvSeparator);
		}
		if (csvEol != null) {
			props.put("_CSV_EOL", csvEol);
		}
		if (csvQuoter != null) {
			props.put("_CSV_Quoter", csvQuoter);
		}
		if (csvHeader != null) {
			props.put("_CSV_Header", csvHeader);
		}
		if (csvComment != null) {
			props.put("_CSV_Comment", csvComment);
		}
		if (csvColumnCount4EmptyFile != null) {
			props.put("_CSV_ColumnCount4EmptyFile", csvColumnCount4EmptyFile);
		}
		if (soloMode != null) {
			props.put("soloMode", soloMode + "");
		}
		if (readOnlyMode != null) {
			props.put("readOnlyMode", readOnlyMode + "");
		}
		if (odbcTrimBehavior != null) {
			props.put("ODBCTrimBehavior", odbcTrimBehavior + "");
		}
		if (caseInsensitive != null) {
			props.put("caseInsensitive", caseInsensitive + "");
		}
		if (emptyDecimalAsZero != null) {
			props.put("emptyDecimalAsZero", emptyDecimalAsZero + "");
		}
		if (otherExtension != null) {
			props.put("otherExtension", otherExtension);
		}
		if (firstRowHasNames != null) {
			props.put("firstRowHasNames", firstRowHasNames);
		}

		if ((maxScanRows != 10) && (maxScanRows >= 0)) {
			props.put("maxScanRows", maxScanRows + "");
		}
		if (maxScanRows4ColumnCount != 1) {
			props.put("maxScanRows4ColumnCount", maxScanRows4ColumnCount + "");
		}
		if (ignoreDirtyData != null) {
			props.put("ignoreDirtyData", ignoreDirtyData + "");
		}
		if (ignoreDirtyXML != null) {
			props.put("ignoreDirtyXML", ignoreDirtyXML + "");
		}

		if (locale != null) {
			props.put("locale", locale);
		}
		if (dateFormat != null) {
			props.put("dateFormat", dateFormat);
		}
		if (timeFormat != null) {
			props.put("timeFormat", timeFormat);
		}
		if (timestampFormat != null) {
			props.put("timestampFormat", timestampFormat);
		}
		if (decimalFormat != null) {
			props.put("decimalFormat", decimalFormat);
		}
		if (decimalSeparator != null) {
			props.put("decimalSeparator", decimalSeparator);
		}
		if (groupingSeparator != null) {
			props.put("groupingSeparator", groupingSeparator);
		}

		if (versionNumber != null) {
			props.put("versionNumber", this.versionNumber);
		}
		if (blockSize != null) {
			props.put("blockSize", this.blockSize);
		}
		if (deletesAreVisible != null) {
			props.put("deletesAreVisible", this.deletesAreVisible);
		}
		if (missingMemoFile != null) {
			props.put("missingMemoFile", this.missingMemoFile);
		}
		if (loadIndices != null) {
			props.put("loadIndices", this.loadIndices);
		}

		return connectWithDriver(props);
	}

	/**
	 * Shared by all instances: one flag per SQLState.Driver_Infos row, set after the row's driver
	 * class loads successfully so that later connections skip Class.forName.
	 */
	private static boolean driverLoaded[] = new boolean[SQLState.Driver_Infos.length];

	/**
	 * The search leaves index at -1 when subprotocol is null, and at Driver_Infos.length when
	 * nothing matches. Both cases skip driver loading and go straight to DriverManager with
	 * getUrl(). On a match, column 2 of the row names the class to load.
	 */
	private Connection connectWithDriver(final Properties props) throws SQLException {
		int index = -1;
		if (subprotocol != null) {
			for (index = 0; index < SQLState.Driver_Infos.length; index++) {
				if (subprotocol.equalsIgnoreCase(SQLState.Driver_Infos[index][0])) {
					break;
				}
			}
		}

		if ((index >= 0) && (index < SQLState.Driver_Infos.length)) {
			if (!driverLoaded[index]) {
				try {
					// The new instance is discarded; only the side effects of loading and
					// constructing the class are needed here.
					Class.forName(SQLState.Driver_Infos[index][2]).newInstance();
				}
				catch (final Exception e) {
					// The cause's message goes to the log writer when one is set, and a wrapped
					// SQLException is thrown. The flag stays false, so the next connection attempt
					// tries the load again.
					final SQLException ex = SQLState.SQLException("Failed to load Driver class: " + SQLState.Driver_Infos[index][2], e, 32768);
					final PrintWriter pw = getLogWriter();
					if (pw != null) {
						pw.println(e.getMessage());
					}
					throw ex;
				}
				driverLoaded[index] = true;
			}

			if ((user != null) && !props.containsKey("user")) {
				props.put("user", user);
			}

			// The URL comes from getUrl, so a parsed URL is sent exactly as given, while the
			// Properties carry the individual options.
			return DriverManager.getConnection(getUrl(), props);
		}
		else {
			return DriverManager.getConnection(getUrl(), props);
		}
	}

	/**
	 * Builds a Reference whose factory is named "com.valsalia.sql.HxttObjectFactory", using the
	 * same key names applyConfig reads. subprotocol and database are always added, even when null.
	 * host, port and serverType are added only when a host is set. The other options follow the
	 * same set or non-default rules as connect.
	 */
	public javax.naming.Reference getReference() throws javax.naming.NamingException
	{
	    String factoryName = "com.valsalia.sql.HxttObjectFactory";
	    javax.naming.Reference ref = new javax.naming.Reference(getClass().getName(), factoryName, null);

	    javax.naming.StringRefAddr addr = new javax.naming.StringRefAddr("subprotocol", this.subprotocol);
	    ref.add(addr);

	    if (this.host != null)
	    {
	    	addr = new javax.naming.StringRefAddr("host", this.host);
	    	ref.add(addr);
	    	// The port is written as decimal text so that applyConfig can read it back with
	    	// Integer.parseInt.
	    	addr = new javax.naming.StringRefAddr("port", this.port + "");
	    	ref.add(addr);

	    	addr = new javax.naming.StringRefAddr("serverType", this.serverType);
	    	ref.add(addr);
	    }

	    addr = new javax.naming.StringRefAddr("database", this.database);
	    ref.add(addr);
	    if (this.user != null)
	    {
	    	// Written under "username", which applyConfig reads before its "user" fallback.
	    	addr = new javax.naming.StringRefAddr("username", this.user);
	    	ref.add(addr);
	    }
	    if (this.password != null)
	    {
	    	addr = new javax.naming.StringRefAddr("password", this.password);
	    	ref.add(addr);
	    }
	    if (this.charSet != null)
	    {
	    	addr = new javax.naming.StringRefAddr("charSet", this.charSet);
	    	ref.add(addr);
	    }
	    if (this.lockType != null)
	    {
	    	addr = new javax.naming.StringRefAddr("lockType", this.lockType);
	    	ref.add(addr);
	    }
	    if (this.lockTimeout >= 0)
	    {
	    	addr = new javax.naming.StringRefAddr("lockTimeout", this.lockTimeout + "");
	    	ref.add(addr);
	    }
	    if (this.schemaFile != null)
	    {
	    	addr = new javax.naming.StringRefAddr("schemaFile", this.schemaFile);
	    	ref.add(addr);
	    }
	    if (this.odbcSchemaFile != null)
	    {
	    	addr = new javax.naming.StringRefAddr("odbcSchemaFile", this.odbcSchemaFile);
	    	ref.add(addr);
	    }
	    if (this.createMissingFileForOdbcSchema != null)
	    {
	    	addr = new javax.naming.StringRefAddr("createMissingFile4odbcSchemaFile", this.createMissingFileForOdbcSchema);
	    	ref.add(addr);
	    }

	    if (this.tmpdir != null)
	    {
	    	addr = new javax.naming.StringRefAddr("tmpdir", tmpdir);
	    	ref.add(addr);
	    }
	    if (delayedClose != 2)
	    {
	    	addr = new javax.naming.StringRefAddr("delayedClose", delayedClose + "");
	    	ref.add(addr);
	    }
	    if (maxCacheSize != 1024 * 4)
	    {
	    	addr = new javax.naming.StringRefAddr("maxCacheSize", maxCacheSize + "");
	    	ref.add(addr);
	    }
	    if (maxIdleTime != 30)
	    {
	    	addr = new javax.naming.StringRefAddr("maxIdleTime", maxIdleTime + "");
	    	ref.add(addr);
	    }
	    if (this.fileExtension != null)
	    {
	    	addr = new javax.naming.StringRefAddr("fileExtension", this.fileExtension);
	    	ref.add(addr);
	    }
	    if (this.csvfileExtension != null)
	    {
	    	addr = new javax.naming.StringRefAddr("csvfileExtension", this.csvfileExtension);
	    	ref.add(addr);
	    }
	    if (this.csvSeparator != null)
	    {
	    	addr = new javax.naming.StringRefAddr("_CSV_Separator", this.csvSeparator);
	    	ref.add(addr);
	    }
	    if (this.csvEol != null)
	    {
	    	addr = new javax.naming.StringRefAddr("_CSV_EOL", this.csvEol);
	    	ref.add(addr);
	    }
	    if (this.csvQuoter != null)
	    {
	    	addr = new javax.naming.StringRefAddr("_CSV_Quoter", this.csvQuoter);
	    	ref.add(addr);
	    }
	    if (this.csvHeader != null)
	    {
	    	addr = new javax.naming.StringRefAddr("_CSV_Header", this.csvHeader);
	    	ref.add(addr);
	    }
	    if (this.csvComment != null)
	    {
	    	addr = new javax.naming.StringRefAddr("_CSV_Comment", this.csvComment);
	    	ref.add(addr);
	    }
	    if (this.csvColumnCount4EmptyFile != null)
	    {
	    	addr = new javax.naming.StringRefAddr("_CSV_ColumnCount4EmptyFile", this.csvColumnCount4EmptyFile);
	    	ref.add(addr);
	    }
	    // Boolean options are copied as their stored "true" or "false" text, which applyConfig
	    // compares case-insensitively with "true" when reading them back.
	    if (this.soloMode != null)
	    {
	    	addr = new javax.naming.StringRefAddr("soloMode", this.soloMode);
	    	ref.add(addr);
	    }
	    if (this.readOnlyMode != null)
	    {
	    	addr = new javax.naming.StringRefAddr("readOnlyMode", this.readOnlyMode);
	    	ref.add(addr);
	    }

	    // Uses the same rule as connect: 10 and negative values are left out, so a reader of this
	    // Reference keeps the default of 10.
	    if (this.maxScanRows != 10 && (this.maxScanRows >= 0))
	    {
	    	addr = new javax.naming.StringRefAddr("maxScanRows", this.maxScanRows + "");
	    	ref.add(addr);
	    }
	    if (this.maxScanRows4ColumnCount != 1)
	    {
	    	addr = new javax.naming.StringRefAddr("maxScanRows4ColumnCount", this.maxScanRows4ColumnCount + "");
	    	ref.add(addr);
	    }
	    if (this.ignoreDirtyData != null)
	    {
	    	addr = new javax.naming.StringRefAddr("ignoreDirtyData", this.ignoreDirtyData);
	    	ref.add(addr);
	    }
	    if (this.ignoreDirtyXML != null)
	    {
	    	addr = new javax.naming.StringRefAddr("ignoreDirtyXML", this.ignoreDirtyXML);
	    	ref.add(addr);
	    }
	    if (this.locale != null)
	    {
	    	addr = new javax.naming.StringRefAddr("locale", this.locale);
	    	ref.add(addr);
	    }
	    if (this.dateFormat != null)
	    {
	    	addr = new javax.naming.StringRefAddr("dateFormat", this.dateFormat);
	    	ref.add(addr);
	    }
	    if (this.timeFormat != null)
	    {
	    	addr = new javax.naming.StringRefAddr("timeFormat", this.timeFormat);
	    	ref.add(addr);
	    }
	    if (this.timestampFormat != null)
	    {
	    	addr = new javax.naming.StringRefAddr("timestampFormat", this.timestampFormat);
	    	ref.add(addr);
	    }
	    if (this.decimalFormat != null)
	    {
	    	addr = new javax.naming.StringRefAddr("decimalFormat", this.decimalFormat);
	    	ref.add(addr);
	    }
	    if (this.decimalSeparator != null)
	    {
	    	addr = new javax.naming.StringRefAddr("decimalSeparator", this.decimalSeparator);
	    	ref.add(addr);
	    }
	    if (this.groupingSeparator != null)
	    {
	    	addr = new javax.naming.StringRefAddr("groupingSeparator", this.groupingSeparator);
	    	ref.add(addr);
	    }
	    if (this.versionNumber != null)
	    {
	    	addr = new javax.naming.StringRefAddr("versionNumber", this.versionNumber);
	    	ref.add(addr);
	    }
	    if (this.blockSize != null)
	    {
	    	addr = new javax.naming.StringRefAddr("blockSize", this.blockSize);
	    	ref.add(addr);
	    }
	    if (this.deletesAreVisible != null)
	    {
	    	addr = new javax.naming.StringRefAddr("deletesAreVisible", this.deletesAreVisible);
	    	ref.add(addr);
	    }
	    if (this.missingMemoFile != null)
	    {
	    	addr = new javax.naming.StringRefAddr("missingMemoFile", this.missingMemoFile);
	    	ref.add(addr);
	    }
	    if (this.loadIndices != null)
	    {
	    	addr = new javax.naming.StringRefAddr("loadIndices", this.loadIndices);
	    	ref.add(addr);
	    }
	    if (this.odbcTrimBehavior != null)
	    {
	    	addr = new javax.naming.StringRefAddr("ODBCTrimBehavior", this.odbcTrimBehavior);
	    	ref.add(addr);
	    }
	    if (this.caseInsensitive != null)
	    {
	    	addr = new javax.naming.StringRefAddr("caseInsensitive", this.caseInsensitive);
	    	ref.add(addr);
	    }
	    if (this.emptyDecimalAsZero != null)
	    {
	    	addr = new javax.naming.StringRefAddr("emptyDecimalAsZero", this.emptyDecimalAsZero);
	    	ref.add(addr);
	    }
	    if (this.otherExtension != null)
	    {
	    	addr = new javax.naming.StringRefAddr("otherExtension", this.otherExtension);
	    	ref.add(addr);
	    }
	    if (this.firstRowHasNames != null)
	    {
	    	addr = new javax.naming.StringRefAddr("firstRowHasNames", this.firstRowHasNames);
	    	ref.add(addr);
	    }
	    return ref;
	}
}
