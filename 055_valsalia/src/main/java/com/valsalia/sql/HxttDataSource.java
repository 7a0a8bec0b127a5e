/*
 * Holds the connection settings for a JDBC data source, which can be filled in through bean
 * setters, a parsed URL or a Properties object. getConnection copies every setting that is set, or
 * that differs from its default, into a Properties map. It then looks up the subprotocol in
 * SQLState.Driver_Infos and loads the matching driver class once. Finally it asks DriverManager to
 * connect using the URL that getUrl returns. getReference exports the same settings as a JNDI
 * Reference. All instances share the static driverLoaded flags.
 */
package com.valsalia.sql;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.SQLState;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

public class HxttDataSource implements DataSource, Serializable, Referenceable {

	/**
	 * Transient, so a deserialized data source has no log writer and logs nothing until
	 * setLogWriter is called again.
	 */
	private transient PrintWriter logWriter = null;
	private int loginTimeout = 0;

	private String subprotocol = null;
	private String host = null, serverType = null;
	/**
	 * Default port. setHost puts it back to 8029 when a host is set while the port is 0 or less,
	 * and sets it to 0 when the host is cleared.
	 */
	private int port = 8029;
	private String database = null;
	private String username = null, password = null;
	private String charSet = null, lockType = null;
	/**
	 * Any value of zero or more is forwarded by getConnection and getReference, so the default of
	 * 1000 is always sent unless it is set negative.
	 */
	private int lockTimeout = 1000;
	private String tmpdir = null;
	/**
	 * These defaults act as sentinels: delayedClose is forwarded only when it is not 2, and
	 * maxCacheSize only when it is not 4096.
	 */
	private int delayedClose = 2, maxCacheSize = 4096;
	private String cryptType = null, cryptKey = null, storeCryptKey = null;
	private String schemaFile = null, fileExtension = null;
	private String csvfileExtension = null;
	private String csvSeparator = null;
	private String csvQuoter = null;
	private String csvHeader = null;
	private String csvComment = null;
	private String soloMode = null;
	private String readOnlyMode = null;
	/**
	 * Stored as the text "true" or "false" by its boolean setter, and left null while unset, so
	 * getConnection can leave out a setting the caller never touched.
	 */
	private String odbcTrimBehavior = null;
	private String otherExtension = null;
	private String firstRowHasNames = null;

	/**
	 * Forwarded only when it differs from 10 and is not negative, so both 10 and -1 leave the
	 * driver to use its own value.
	 */
	private int maxScanRows = 10;

	private String versionNumber = null;
	private String blockSize = null;
	private String deletesAreVisible = null;
	private String missingMemoFile = null;
	private String loadIndices = null;

	/**
	 * The URL as given, after trimming. urlParsed is true only after HxttDriver recognized it, and
	 * then getUrl returns it unchanged instead of building a URL from its parts.
	 */
	private String url = null;
	private boolean urlParsed = false;

	// one flag per entry of SQLState.Driver_Infos, set once its driver class is loaded
	private static boolean[] driverLoaded = new boolean[SQLState.Driver_Infos.length];

	public PrintWriter getLogWriter() throws SQLException {
		return logWriter;
	}

	public void setLogWriter(PrintWriter logWriter) throws SQLException {
		this.logWriter = logWriter;
	}

	void logPrint(Object obj) {
		// Locking on the writer keeps concurrent log lines from interleaving. With no writer set,
		// the message is simply dropped.
		if (logWriter != null) {
			synchronized (logWriter) {
				logWriter.print(obj);
			}
		}
	}

	void logPrintln(Object obj) {
		if (logWriter != null) {
			synchronized (logWriter) {
				logWriter.println(obj);
			}
		}
	}

	public int getLoginTimeout() throws SQLException {
		return loginTimeout;
	}

	public void setLoginTimeout(int loginTimeout) throws SQLException {
		this.loginTimeout = loginTimeout;
	}

	public String getSubprotocol() {
		return subprotocol;
	}

	public void setSubprotocol(String subprotocol) {
		this.subprotocol = subprotocol;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		// The host is trimmed. Null or blank input clears the host and zeroes the port, so getUrl
		// leaves out "host:port". For example, setHost("  ") gives host null and port 0, and a
		// later setHost("srv") sees port 0 and restores 8029.
		if (host != null && (host = host.trim()).length() != 0) {
			this.host = host;
			if (port <= 0) {
				port = 8029;
			}
		} else {
			this.host = null;
			port = 0;
		}
	}

	public void setServerName(String serverName) {
		setHost(serverName);
	}

	public String getServerName() {
		return getHost();
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		// Ports of zero or less are ignored. Clearing the host is therefore the only path by which
		// the port becomes 0.
		if (port > 0) {
			this.port = port;
		}
	}

	public int getPortNumber() {
		return getPort();
	}

	public void setPortNumber(int port) {
		setPort(port);
	}

	public String getServerType() {
		return serverType;
	}

	public void setServerType(String serverType) {
		this.serverType = serverType;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getDatabaseName() {
		return getDatabase();
	}

	public void setDatabaseName(String databaseName) {
		setDatabase(databaseName);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		// A blank user name becomes null. getConnection then omits "user" instead of sending an
		// empty string.
		if (username != null && (username = username.trim()).length() != 0) {
			this.username = username;
		} else {
			this.username = null;
		}
	}

	public String getUser() {
		return getUsername();
	}

	public void setUser(String user) {
		setUsername(user);
	}

	public String getUserName() {
		return getUsername();
	}

	public void setUserName(String userName) {
		setUsername(userName);
	}

	public void setPassword(String password) {
		// The password is trimmed as well, so leading and trailing spaces are never sent to the
		// driver. A blank password is stored as null.
		if (password != null && (password = password.trim()).length() != 0) {
			this.password = password;
		} else {
			this.password = null;
		}
	}

	public String getPassword() {
		return password;
	}

	public String getCharSet() {
		return charSet;
	}

	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}

	public String getLockType() {
		return lockType;
	}

	public void setLockType(String lockType) {
		this.lockType = lockType;
	}

	public int getLockTimeout() {
		return lockTimeout;
	}

	public void setLockTimeout(int lockTimeout) {
		this.lockTimeout = lockTimeout;
	}

	public String getTmpdir() {
		return tmpdir;
	}

	public void setTmpdir(String tmpdir) {
		this.tmpdir = tmpdir;
	}

	public int getDelayedClose() {
		return delayedClose;
	}

	public void setDelayedClose(int delayedClose) {
		this.delayedClose = delayedClose;
	}

	public int getMaxCacheSize() {
		return maxCacheSize;
	}

	public void setMaxCacheSize(int maxCacheSize) {
		this.maxCacheSize = maxCacheSize;
	}

	public String getCryptType() {
		return cryptType;
	}

	public void setCryptType(String cryptType) {
		this.cryptType = cryptType;
	}

	public String getCryptKey() {
		return cryptKey;
	}

	public void setCryptKey(String cryptKey) {
		this.cryptKey = cryptKey;
	}

	public String getStoreCryptKey() {
		return storeCryptKey;
	}

	public void setStoreCryptKey(String storeCryptPW) {
		this.storeCryptKey = storeCryptPW;
	}

	public String getSchemaFile() {
		return schemaFile;
	}

	public void setSchemaFile(String schemaFile) {
		this.schemaFile = schemaFile;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public String getCsvfileExtension() {
		return csvfileExtension;
	}

	public void setCsvfileExtension(String csvfileExtension) {
		this.csvfileExtension = csvfileExtension;
	}

	public String get_CSV_Separator() {
		return csvSeparator;
	}

	public void set_CSV_Separator(String csvSeparator) {
		this.csvSeparator = csvSeparator;
	}

	public String get_CSV_Quoter() {
		return csvQuoter;
	}

	public void set_CSV_Quoter(String csvQuoter) {
		this.csvQuoter = csvQuoter;
	}

	public String get_CSV_Header() {
		return csvHeader;
	}

	public void set_CSV_Header(String csvHeader) {
		this.csvHeader = csvHeader;
	}

	public String get_CSV_Comment() {
		return csvComment;
	}

	public void set_CSV_Comment(String csvComment) {
		this.csvComment = csvComment;
	}

	public String getSoloMode() {
		return soloMode;
	}

	public void setSoloMode(String soloMode) {
		this.soloMode = soloMode;
	}

	public String getReadOnlyMode() {
		return readOnlyMode;
	}

	public void setReadOnlyMode(String readOnlyMode) {
		this.readOnlyMode = readOnlyMode;
	}

	public boolean getODBCTrimBehavior() {
		// An unset value counts as true. Any stored text other than "true" (ignoring case) reads
		// as false.
		return odbcTrimBehavior == null || odbcTrimBehavior
				.equalsIgnoreCase("true");
	}

	public void setODBCTrimBehavior(boolean ODBCTrimBehavior) {
		this.odbcTrimBehavior = ODBCTrimBehavior + "";
	}

	public String getOtherExtension() {
		return otherExtension;
	}

	public void setOtherExtension(String otherExtension) {
		this.otherExtension = otherExtension;
	}

	public boolean getFirstRowHasNames() {
		// True unless the stored text is "false" (ignoring case), so an unset value reads as true.
		return !(firstRowHasNames != null && firstRowHasNames
				.equalsIgnoreCase("false"));
	}

	public void setFirstRowHasNames(boolean firstRowHasNames) {
		this.firstRowHasNames = firstRowHasNames + "";
	}

	public int getMaxScanRows() {
		return maxScanRows;
	}

	public void setMaxScanRows(int maxScanRows) {
		this.maxScanRows = maxScanRows;
	}

	public String getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	public String getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(String blockSize) {
		this.blockSize = blockSize;
	}

	public String getDeletesAreVisible() {
		return deletesAreVisible;
	}

	public void setDeletesAreVisible(String deletesAreVisible) {
		this.deletesAreVisible = deletesAreVisible;
	}

	public String getMissingMemoFile() {
		return missingMemoFile;
	}

	public void setMissingMemoFile(String missingMemoFile) {
		this.missingMemoFile = missingMemoFile;
	}

	public String getLoadIndices() {
		return loadIndices;
	}

	public void setLoadIndices(String loadIndices) {
		this.loadIndices = loadIndices;
	}

	public void setUrl(String url) {
		// On a successful parse, the URL's subprotocol, host, port and database overwrite any
		// earlier values. setPort skips a non-positive parsed port, so in that case the port that
		// setHost left stays. When the parser returns null, the URL is stored but none of the
		// parts change.
		if (url != null && (url = url.trim()).length() != 0) {
			this.url = url;
			ConnectionConfig cc = HxttDriver.parseConnectionInfo(url);
			if (cc != null) {
				// The subprotocol is column 0 of the driver table row that the parser selected.
				setSubprotocol(SQLState.Driver_Infos[cc.driverIndex][0]);
				setHost(cc.host);
				setPort(cc.port);
				setDatabase(cc.databaseName);
				urlParsed = true;
			}
		} else {
			this.url = null;
			urlParsed = false;
		}
	}

	public String getUrl() {
		if (urlParsed) {
			return url;
		}

		String ret = "jdbc:" + subprotocol + "://";
		if (host != null) {
			ret += host + ":" + port;
		}
		ret += "/";
		if (database != null) {
			ret += database;
		}
		return ret;
	}

	public void setURL(String url) {
		setUrl(url);
	}

	public String getURL() {
		return getUrl();
	}

	public HxttDataSource() {
	}

	/**
	 * The url property is applied first, so explicit subprotocol, host, port and database
	 * properties afterwards override the values parsed from it. Keys such as delayedClose,
	 * maxCacheSize and maxScanRows are not read here and keep their field defaults.
	 */
	public HxttDataSource(Properties p) throws Exception {
		setUrl(p.getProperty("url"));
		String s = p.getProperty("subprotocol");
		if (s != null && s.length() != 0) {
			setSubprotocol(s);
		}

		// After the url and subprotocol keys, a subprotocol is required. The message tells a URL
		// that failed to parse apart from no information being given at all.
		if (subprotocol == null) {
			if (url != null && !urlParsed) {
				throw new Exception("A wrong url: " + url);
			} else {
				throw new Exception(
						"subprotocol can't be null! Now supports DBF, Text, Paradox, Access, and Excel.");
			}
		}

		s = p.getProperty("host");
		if (s != null && s.length() != 0) {
			setHost(s);
		}
		// A non-numeric port throws NumberFormatException out of the constructor.
		s = p.getProperty("port");
		if (s != null && s.length() != 0) {
			setPort(Integer.parseInt(s));
		}
		s = p.getProperty("database");
		if (s != null && s.length() != 0) {
			setDatabase(s);
		}
		// These keys are passed through even when absent, which leaves the field null. User name
		// and password are trimmed and blanks are nulled.
		setServerType(p.getProperty("serverType"));
		setUsername(p.getProperty("username"));
		setPassword(p.getProperty("password"));
		setCharSet(p.getProperty("charSet"));
		setLockType(p.getProperty("lockType"));
		s = p.getProperty("lockTimeout");
		// Only null is checked here, so an empty lockTimeout value reaches parseInt and throws
		// NumberFormatException.
		if (s != null) {
			setLockTimeout(Integer.parseInt(s));
		}

		setTmpdir(p.getProperty("tmpdir"));
		setCryptType(p.getProperty("cryptType"));
		setCryptKey(p.getProperty("cryptKey"));
		setStoreCryptKey(p.getProperty("storeCryptKey"));

		setSchemaFile(p.getProperty("schemaFile"));
		setFileExtension(p.getProperty("fileExtension"));
		setCsvfileExtension(p.getProperty("csvfileExtension"));
		set_CSV_Separator(p.getProperty("_CSV_Separator"));
		set_CSV_Quoter(p.getProperty("_CSV_Quoter"));
		set_CSV_Header(p.getProperty("_CSV_Header"));
		set_CSV_Comment(p.getProperty("_CSV_Comment"));
		setSoloMode(p.getProperty("soloMode"));
		setReadOnlyMode(p.getProperty("readOnlyMode"));

		setVersionNumber(p.getProperty("versionNumber"));
		setBlockSize(p.getProperty("blockSize"));
		setDeletesAreVisible(p.getProperty("DeletesAreVisible"));
		setMissingMemoFile(p.getProperty("MissingMemoFile"));
		setLoadIndices(p.getProperty("loadIndices"));
	}

	public Connection getConnection() throws SQLException {
		// Uses the stored credentials. Null arguments to the two-argument form fall back to these
		// same fields.
		return getConnection(username, password);
	}

	public Connection getConnection(String username, String password)
			throws SQLException {
		// Only null falls back to the stored values. An empty string argument is sent as given.
		if (username == null) {
			username = this.username;
		}
		if (password == null) {
			password = this.password;
		}

		// Only settings that are set or changed from their default are added, so the driver
		// applies its own defaults for the rest. The user name goes under "user", and the key
		// capitalization below is what the driver receives.
		Properties p = new Properties();

		if (subprotocol != null) {
			p.put("subprotocol", subprotocol);
		}
		if (serverType != null) {
			p.put("serverType", serverType);
		}
		if (username != null) {
			p.put("user", username);
		}
		if (password != null) {
			p.put("password", password);
		}
		if (database != null) {
			p.put("database", database);
		}
		if (charSet != null) {
			p.put("charSet", charSet);
		}
		if (lockType != null) {
			p.put("lockType", lockType);
		}
		// Zero and above are sent, including the default of 1000. Only a negative value omits the
		// key.
		if (lockTimeout >= 0) {
			p.put("lockTimeout", lockTimeout + "");
		}

		if (tmpdir != null) {
			p.put("tmpdir", tmpdir);
		}
		if (delayedClose != 2) {
			p.put("delayedClose", delayedClose + "");
		}
		if (maxCacheSize != 4096) {
			p.put("maxCacheSize", maxCacheSize + "");
		}
		if (cryptType != null) {
			p.put("cryptType", cryptType);
		}
		if (cryptKey != null) {
			p.put("cryptKey", cryptKey);
		}
		if (storeCryptKey != null) {
			p.put("storeCryptKey", storeCryptKey);
		}
		if (schemaFile != null) {
			p.put("schemaFile", schemaFile);
		}
		if (fileExtension != null) {
			p.put("fileExtension", fileExtension);
		}
		if (csvfileExtension != null) {
			p.put("csvfileExtension", csvfileExtension);
		}
		if (csvSeparator != null) {
			p.put("_CSV_Separator", csvSeparator);
		}
		if (csvQuoter != null) {
			p.put("_CSV_Quoter", csvQuoter);
		}
		if (csvHeader != null) {
			p.put("_CSV_Header", csvHeader);
		}
		if (csvComment != null) {
			p.put("_CSV_Comment", csvComment);
		}
		if (soloMode != null) {
			p.put("soloMode", soloMode);
		}
		// Not sent when 10 or negative, for the same reason as in the field comment.
		if (maxScanRows != 10
				&& maxScanRows >= 0) {
			p.put("maxScanRows", maxScanRows + "");
		}

		if (versionNumber != null) {
			p.put("versionNumber", versionNumber);
		}
		if (blockSize != null) {
			p.put("blockSize", blockSize);
		}
		if (deletesAreVisible != null) {
			p.put("DeletesAreVisible", deletesAreVisible);
		}
		if (missingMemoFile != null) {
			p.put("MissingMemoFile", missingMemoFile);
		}
		if (loadIndices != null) {
			p.put("loadIndices", loadIndices);
		}
		if (readOnlyMode != null) {
			p.put("readOnlyMode", readOnlyMode);
		}
		if (odbcTrimBehavior != null) {
			p.put("ODBCTrimBehavior", odbcTrimBehavior);
		}
		if (otherExtension != null) {
			p.put("OtherExtension", otherExtension);
		}
		if (firstRowHasNames != null) {
			p.put("FirstRowHasNames", firstRowHasNames);
		}

		return connectWithProperties(p);
	}

	/**
	 * The subprotocol is matched case-insensitively against column 0 of each row. index ends at
	 * the table length when nothing matches, and stays -1 when the subprotocol is null. Both cases
	 * fall through to DriverManager without loading a class.
	 */
	private Connection connectWithProperties(Properties p) throws SQLException {
		Connection conn = null;
		int index = -1;
		if (subprotocol != null) {
			for (
					index = 0; index < SQLState.Driver_Infos.length
							&& !subprotocol.equalsIgnoreCase(SQLState.Driver_Infos[index][0]); index++) {
			}
		}
		if (index >= 0 && index < SQLState.Driver_Infos.length) { // driver class name
			// found, load
			// driver class
			if (!driverLoaded[index]) {
				try {
					(Class.forName(SQLState.Driver_Infos[index][2])).newInstance();
				} catch (Exception ex) {
					// The original exception is wrapped as the cause. Its message is also written
					// to the log writer, if one is set, before the wrapped exception is thrown.
					SQLException ex2 = SQLState.SQLException(
							"Failed to load Driver class: "
									+ SQLState.Driver_Infos[index][2],
							ex,
							32768);
					PrintWriter wr = getLogWriter();
					if (wr != null) {
						wr.println(ex.getMessage());
					}
					throw ex2;
				}
				driverLoaded[index] = true;
			}
			if (username != null && p.get("user") == null) {
				p.put("user", username);
			}
			// With the driver class loaded, DriverManager chooses whichever registered driver
			// accepts the URL from getUrl.
			conn = DriverManager.getConnection(getUrl(), p);
		} else { // driver class name not found, directly invoke drivermanager to
			// find appropriate driver
			conn = DriverManager.getConnection(getUrl(), p);
		}

		return conn;
	}

	public Reference getReference() throws NamingException {
		// The reference names the factory class that rebuilds the object and carries its settings
		// as string pairs. The URL itself is not exported, only its parts.
		Reference ref = new Reference(
				getClass().getName(),
				"com.valsalia.sql.HxttObjectFactory",
				null);
		// The subprotocol and database are always added, even when null. The other settings are
		// added only when set or changed from their default.
		ref.add(new StringRefAddr("subprotocol", subprotocol));
		if (host != null) {
			ref.add(new StringRefAddr("host", host));
			ref.add(new StringRefAddr("port", port + ""));
			// Port and serverType are exported only together with a host. Without a host they are
			// left out even if set.
			ref.add(new StringRefAddr("serverType", serverType));
		}

		ref.add(new StringRefAddr("database", database));

		if (username != null) {
			// Exported under "username", the key the Properties constructor reads, and not under
			// "user" as getConnection sends it.
			ref.add(new StringRefAddr("username", username));
		}
		if (password != null) {
			ref.add(new StringRefAddr("password", password));
		}
		if (charSet != null) {
			ref.add(new StringRefAddr("charSet", charSet));
		}
		if (lockType != null) {
			ref.add(new StringRefAddr("lockType", lockType));
		}
		// Uses the same rule as getConnection: sent when zero or more.
		if (lockTimeout >= 0) {
			ref.add(new StringRefAddr("lockTimeout", lockTimeout + ""));
		}

		if (schemaFile != null) {
			ref.add(new StringRefAddr("schemaFile", schemaFile));
		}
		if (tmpdir != null) {
			ref.add(new StringRefAddr("tmpdir", tmpdir));
		}
		if (delayedClose != 2) {
			ref.add(new StringRefAddr("delayedClose", delayedClose + ""));
		}
		if (maxCacheSize != 4096) {
			ref.add(new StringRefAddr("maxCacheSize", maxCacheSize + ""));
		}
		if (fileExtension != null) {
			ref.add(new StringRefAddr("fileExtension", fileExtension));
		}
		if (csvfileExtension != null) {
			ref.add(new StringRefAddr("csvfileExtension", csvfileExtension));
		}
		if (csvSeparator != null) {
			ref.add(new StringRefAddr("_CSV_Separator", csvSeparator));
		}
		if (csvQuoter != null) {
			ref.add(new StringRefAddr("_CSV_Quoter", csvQuoter));
		}
		if (csvHeader != null) {
			ref.add(new StringRefAddr("_CSV_Header", csvHeader));
		}
		if (csvComment != null) {
			ref.add(new StringRefAddr("_CSV_Comment", csvComment));
		}
		if (soloMode != null) {
			ref.add(new StringRefAddr("soloMode", soloMode));
		}
		if (readOnlyMode != null) {
			ref.add(new StringRefAddr("readOnlyMode", readOnlyMode));
		}
		// Uses the same rule as getConnection: left out at 10 or below zero.
		if (maxScanRows != 10
				&& maxScanRows >= 0) {
			ref.add(new StringRefAddr("maxScanRows", maxScanRows + ""));
		}
		if (versionNumber != null) {
			ref.add(new StringRefAddr("versionNumber", versionNumber));
		}
		if (blockSize != null) {
			ref.add(new StringRefAddr("blockSize", blockSize));
		}
		if (deletesAreVisible != null) {
			ref.add(new StringRefAddr("DeletesAreVisible", deletesAreVisible));
		}
		if (missingMemoFile != null) {
			ref.add(new StringRefAddr("MissingMemoFile", missingMemoFile));
		}
		if (loadIndices != null) {
			ref.add(new StringRefAddr("loadIndices", loadIndices));
		}

		if (odbcTrimBehavior != null) {
			ref.add(new StringRefAddr("ODBCTrimBehavior", odbcTrimBehavior));
		}
		if (otherExtension != null) {
			ref.add(new StringRefAddr("OtherExtension", otherExtension));
		}
		if (firstRowHasNames != null) {
			ref.add(new StringRefAddr("FirstRowHasNames", firstRowHasNames));
		}

		return ref;
	}

	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
		// No parent logger is provided. Logging goes only through the PrintWriter set with
		// setLogWriter.
		throw new java.sql.SQLFeatureNotSupportedException("getParentLogger");
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// The only object that can be unwrapped is this data source itself. It succeeds when this
		// class implements or extends iface, and throws otherwise.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException("Not a wrapper for " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

}
