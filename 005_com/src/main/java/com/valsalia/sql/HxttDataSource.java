/*
 * Holds the settings of a JDBC data source as bean properties, turns them into a driver Properties
 * set and opens connections through DriverManager. Settings come in through the setters, or
 * through applyProperties from a java.util.Properties or a JNDI Reference. They go out through
 * connectWithCredentials to the driver and through getReference to JNDI. Boolean settings are kept
 * as the strings "true"/"false" or null, so null means "not set" and each getter picks its own
 * default. Numeric settings start at a default and are mostly passed on only when changed. setUrl
 * can fill subprotocol, host, port and database from one URL, and getUrl either returns that URL
 * or rebuilds one from those fields.
 */
package com.valsalia.sql;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.msg.ConnectionProperties;
import com.dorlafen.sql.JdbcDrivers;

/**
 * Instances are mutable and the setters take no locks. Fields are read only when a connection or a
 * Reference is built, so a setter call affects only connections and references made after it.
 */
public class HxttDataSource
		implements DataSource, Serializable, Referenceable {

	//App shall call setLogWriter after deserialization.
	private transient PrintWriter logWriter = null;

	/**
	 * Seconds. It is forwarded to the driver as "loginTimeout" only when non-zero. It is not
	 * handed to DriverManager by this class.
	 */
	private int loginTimeout = 0;

	private String subprotocol = null;
	private String host = null;
	/**
	 * Set even while host is null. setHost clears it when given a blank host, and restores this
	 * same default when a host arrives while port is null.
	 */
	private String port = "8029";

	/**
	 * getReference stores this only when host is set, but connectWithCredentials forwards it
	 * whenever it is non-null.
	 */
	private String serverType = null;

	private String database = null;
	
	private String user = null;
	private String password = null;

	private String charSet = null;
	private String lockType = null;
	/**
	 * Forwarded to the driver and the Reference whenever it is zero or more, the default 1000
	 * included, so only a negative value keeps the key out.
	 */
	private int lockTimeout = 1000;

	private String tmpdir = null;

	/**
	 * The defaults of delayedClose, maxCacheSize and maxIdleTime are repeated as literals in
	 * connectWithCredentials and getReference, which send a value only when it differs from them.
	 * Changing a default here without changing those comparisons would make the new default never
	 * be sent.
	 */
	private int delayedClose = 2;
	private int maxCacheSize = 4096;

	private int maxIdleTime = 30;
	
	private String cryptType = null;
	private String cryptKey = null;

	/**
	 * Holds "true", "false" or null. Once any value is set, the key is forwarded even when it is
	 * "false".
	 */
	private String storeCryptKey = null;

	private String schemaFile = null;
	
	private String odbcSchemaFile = null;
	private String createMissingFile4odbcSchemaFile = null;

	private String fileExtension = null;
	
	private String csvfileExtension = null;

	private String csvSeparator = null;
	private String csvEol = null;
	/**
	 * Compared against a single double quote in connectWithCredentials and getReference, and sent
	 * only when it differs.
	 */
	private String csvQuoter = "\"";
	private String csvHeader = null;
	private String csvComment = null;
	private String csvColumnCount4EmptyFile = null;
	
	/**
	 * null here reads as true through getSoloMode, while readOnlyMode below reads as false when
	 * null.
	 */
	private String soloMode = null;

	private String readOnlyMode = null;
	
	private String odbcTrimBehavior = null;
	private String caseInsensitive = null;
	private int refreshInterval = 60;
	private String emptyDecimalAsZero = null;
	private String collationSequence = null;
	private String emptyStringAsNull = null;
	/**
	 * The only Date-valued setting. It is filled either from a Date or from text parsed by
	 * ValueConverter.
	 */
	private Date emptyDateAsNull = null;
	private String otherExtension = null;
	private String firstRowHasNames = null;

	/**
	 * -1 means unset. connectWithCredentials sends only values of zero or more, while getReference
	 * sends any value other than -1.
	 */
	private int maxScanRows = -1;
	/**
	 * The reverse of maxScanRows. connectWithCredentials sends any value other than 1, while
	 * getReference sends only values of zero or more that are not 1.
	 */
	private int maxScanRows4ColumnCount = 1;
	private String ignoreDirtyData = null;

	private String ignoreDirtyXML = null;
	
	private String locale = null;
	private String dateFormat = null;
	private String timeFormat = null;
	private String timestampFormat = null;
	private String decimalFormat = null;
	private String decimalSeparator = null;
	private String groupingSeparator = null;

	private String fileDescriptionExtension = null;
	private String dir4fileDescription = null;
	private String dialect = null;
	/**
	 * This default and boundary4source's 72 are forwarded only when changed, as in
	 * connectWithCredentials and getReference.
	 */
	private int width4SequenceNumberArea = 6;

	private int boundary4source = 72;
	
	private String versionNumber = null;
	private String blockSize = null;
	private String deletesAreVisible = null;	
	private String deletesAreBlank = null;
	private String missingMemoFile = null;		
	private String loadIndices = null;
	private String rowName = null;

	/**
	 * When urlParsed is true, getUrl returns this string verbatim. Otherwise getUrl builds a URL
	 * from subprotocol, host, port and database, and applyProperties uses a non-null url with
	 * urlParsed false to report an unrecognised URL.
	 */
	private String url = null;
	private boolean urlParsed = false;

	public PrintWriter getLogWriter() throws SQLException {
		return logWriter;
	}

	/**
	 *
	 * @param out the new log writer; to disable, set to null
	 */
	public void setLogWriter(PrintWriter out) throws SQLException {
		logWriter = out;
	}

	/**
	 * Both print helpers do nothing while no writer is set. Each one synchronizes on the writer
	 * object, so calls through these helpers from different threads are serialised.
	 */
	void printObject(Object object) {
		if (logWriter != null) {
			synchronized (logWriter) {
				logWriter.print(object);
			}
		}
	}

	void printlnObject(Object object) {
		if (logWriter != null) {
			synchronized (logWriter) {
				logWriter.println(object);
			}
		}
	}

	public int getLoginTimeout() throws SQLException {
		return loginTimeout;
	}

	/**
	 * Not validated. A negative value is stored and, being non-zero, forwarded to the driver.
	 */
	public void setLoginTimeout(int seconds) throws SQLException {
		this.loginTimeout = seconds;
	}

	public String getSubprotocol() {
		return subprotocol;
	}

	public void setSubprotocol(String type) {
		this.subprotocol = type;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		// Trims first. Null or blank input clears both host and port, so getUrl then leaves out
		// "host:port" and no "port" key is sent. Example: setHost("  ") gives host null and port
		// null. A later setHost(" srv ") gives host "srv" and port "8029" because the port was
		// null.
		if ((host == null) || ((host = host.trim()).length() == 0)) {
			this.host = null;
			this.port = null;
		} else {
			this.host = host;
			if (port == null) {
				port = "8029";
			}
		}
	}
	
	/**
	 * The standard DataSource bean names serverName, portNumber and databaseName map onto the same
	 * fields as host, port and database.
	 */
	public void setServerName(String serverName)
	{
		setHost(serverName);
	}
	
	public String getServerName()
	{
		return getHost();
	}
	
	public String getPort() {
		return port;
	}

	/**
	 * Neither trimmed nor checked. The text is put verbatim into getUrl and the driver properties.
	 */
	public void setPort(String port) {
		this.port = port;
	}
	
	public String getPortNumber()
	{
		return getPort();
	}
	
	public void setPortNumber(String portNumber)
	{
		setPort(portNumber);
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
	
	public String getDatabaseName() 
	{
		return getDatabase();
	}
	
	public void setDatabaseName(String databaseName) 
	{
		setDatabase(databaseName);
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		// Trims. Null or blank becomes null, so no "user" key is sent unless getConnection is
		// given one. The username and userName accessors below are aliases for this field.
		if ((user == null) || ((user = user.trim()).length() == 0)) {
			this.user = null;
		} else {
			this.user = user;
		}
	}

	public String getUsername() {
		return getUser();
	}

	public void setUsername(String username) {
		setUser(username);
	}
	
	public String getUserName() {
		return getUser();
	}
	
	public void setUserName(String userName) {
		setUser(userName);
	}

	public void setPassword(String password) {
		// Surrounding spaces are removed from the password as well. A blank password becomes null,
		// and then connectWithCredentials sends no "password" key.
		if ((password == null) || ((password = password.trim()).length() == 0)) {
			this.password = null;
		} else {
			this.password = password;
		}
	}

	public String getPassword() {
		return password;
	}
	
	public String getCharSet()
	{
		return charSet;
	}

	public void setCharSet(String charSet)
	{
		this.charSet = charSet;
	}
	
	public String getLockType()
	{
		return lockType;
	}
	
	public void setLockType(String lockType)
	{
		this.lockType = lockType;
	}

	public int getLockTimeout()
	{
		return lockTimeout;
	}

	public void setLockTimeout(int lockTimeout)
	{
		this.lockTimeout = lockTimeout;
	}

	public String getTmpdir() 
	{
		return tmpdir;
	}

	public void setTmpdir(String tmpdir) 
	{
		this.tmpdir = tmpdir;
	}

	public int getDelayedClose() 
	{
		return delayedClose;
	}

	public void setDelayedClose(int delayedClose) 
	{
		this.delayedClose = delayedClose;
	}

	public int getMaxCacheSize() 
	{
		return maxCacheSize;
	}

	public void setMaxCacheSize(int maxCacheSize) 
	{
		this.maxCacheSize = maxCacheSize;
	}

	public int getMaxIdleTime() 
	{
		return maxIdleTime;
	}

	public void setMaxIdleTime(int maxIdleTime) 
	{
		this.maxIdleTime = maxIdleTime;
	}
	
	public String getCryptType()
	{
		return cryptType;
	}

	public void setCryptType(String cryptType)
	{
		this.cryptType = cryptType;
	}

	public String getCryptKey()
	{
		return cryptKey;
	}

	public void setCryptKey(String cryptKey)
	{
		this.cryptKey = cryptKey;
	}

	public boolean getStoreCryptKey()
	{
		// null or any text other than "true" (case ignored) gives false.
		return (storeCryptKey != null) && storeCryptKey.equalsIgnoreCase("true");
	}

	public void setStoreCryptKey(boolean storeCryptKey)
	{
		// Boolean concatenation stores "true" or "false". Every boolean setter below uses the same
		// form.
		this.storeCryptKey = storeCryptKey + "";
	}

	public String getSchemaFile()
	{
		return schemaFile;
	}

	public void setSchemaFile(String schemaFile)
	{
		this.schemaFile = schemaFile;
	}
	
	public String getOdbcSchemaFile()
	{
		return odbcSchemaFile;
	}

	public void setOdbcSchemaFile(String odbcSchemaFile)
	{
		this.odbcSchemaFile = odbcSchemaFile;
	}
	
	public String getCreateMissingFile4odbcSchemaFile()
	{
		return createMissingFile4odbcSchemaFile;
	}

	public void setCreateMissingFile4odbcSchemaFile(String createMissingFile4odbcSchemaFile)
	{
		this.createMissingFile4odbcSchemaFile = createMissingFile4odbcSchemaFile;
	}

	public String getFileExtension()
	{
		return fileExtension;
	}

	public void setFileExtension(String fileExtension)
	{
		this.fileExtension = fileExtension;
	}
	
	public String getCsvfileExtension()
	{
		return csvfileExtension;
	}

	public void setCsvfileExtension(String csvfileExtension)
	{
		this.csvfileExtension = csvfileExtension;
	}
	

	/**
	 * The underscore names match the "_CSV_..." keys used in applyProperties,
	 * connectWithCredentials and getReference.
	 */
	public String get_CSV_Separator()
	{
		return csvSeparator;
	}

	public void set_CSV_Separator(String csvSeparator)
	{
		this.csvSeparator = csvSeparator;
	}

	public String get_CSV_EOL()
	{
		return csvEol;
	}

	public void set_CSV_EOL(String csvEol)
	{
		this.csvEol = csvEol;
	}
	public String get_CSV_Quoter()
	{
		return csvQuoter;
	}

	public void set_CSV_Quoter(String csvQuoter)
	{
		this.csvQuoter = csvQuoter;
	}

	public String get_CSV_Header()
	{
		return csvHeader;
	}

	public void set_CSV_Header(String csvHeader)
	{
		this.csvHeader = csvHeader;
	}

	public String get_CSV_Comment()
	{
		return csvComment;
	}

	public void set_CSV_Comment(String csvComment)
	{
		this.csvComment = csvComment;
	}

	public String get_CSV_ColumnCount4EmptyFile()
	{
		return csvColumnCount4EmptyFile;
	}

	public void set_CSV_ColumnCount4EmptyFile(String csvColumnCount4EmptyFile)
	{
		this.csvColumnCount4EmptyFile = csvColumnCount4EmptyFile;
	}
	
	
	
	public boolean getSoloMode()
	{
		// An unset value counts as true, as in the getters for ODBCTrimBehavior, caseInsensitive,
		// emptyDecimalAsZero and emptyStringAsNull. To the getter, unset and "true" look the same,
		// but only an explicit value is forwarded to the driver.
		return ((soloMode == null) || soloMode.equalsIgnoreCase("true"));
	}
	
	public void setSoloMode(boolean soloMode)
	{
		this.soloMode = soloMode + "";
	}
	
	public boolean getReadOnlyMode()
	{
		// Unlike soloMode, an unset value counts as false here, as it does for ignoreDirtyData and
		// ignoreDirtyXML.
		return ((readOnlyMode != null) && readOnlyMode.equalsIgnoreCase("true"));
	}
	
	public void setReadOnlyMode(boolean readOnlyMode)
	{
		this.readOnlyMode = readOnlyMode + "";
	}

	public boolean getODBCTrimBehavior()
	{
		return ((odbcTrimBehavior == null) || odbcTrimBehavior.equalsIgnoreCase("true"));
	}

	public void setODBCTrimBehavior(boolean odbcTrimBehavior)
	{
		this.odbcTrimBehavior = odbcTrimBehavior + "";
	}

	public boolean getCaseInsensitive()
	{
		return ((caseInsensitive == null) || caseInsensitive.equalsIgnoreCase("true"));
	}

	public void setCaseInsensitive(boolean caseInsensitive)
	{
		this.caseInsensitive = caseInsensitive + "";
	}

	public int getRefreshInterval()
	{
		return refreshInterval;
	}
	
	public void setRefreshInterval(int refreshInterval)
	{
		this.refreshInterval = refreshInterval;
	}

	public boolean getEmptyDecimalAsZero()
	{
		return ((emptyDecimalAsZero == null) || emptyDecimalAsZero.equalsIgnoreCase("true"));
	}

	public void setEmptyDecimalAsZero(boolean emptyDecimalAsZero)
	{
		this.emptyDecimalAsZero = emptyDecimalAsZero + "";
	}
	
	public String getCollationSequence()
	{
		return collationSequence;
	}
	
	public void setCollationSequence(String collationSequence)
	{
		this.collationSequence = collationSequence;
	}
	
	public boolean getEmptyStringAsNull()
	{
		return ((emptyStringAsNull == null) || emptyStringAsNull.equalsIgnoreCase("true"));
	}

	public void setEmptyStringAsNull(boolean emptyStringAsNull)
	{
		this.emptyStringAsNull = emptyStringAsNull + "";
	}
	
	public Date getEmptyDateAsNull()
	{
		return emptyDateAsNull;
	}
	
	public void setEmptyDateAsNull(Object emptyDateAsNull)
	{
		// Takes Object because applyProperties passes raw values. A String is parsed and a Date is
		// stored as is. Anything else, null included, is ignored, so this setter cannot clear the
		// field.
		if (emptyDateAsNull instanceof String) {
			try {
				this.emptyDateAsNull = ValueConverter.toUtilDate(emptyDateAsNull, null);
			} catch (SQLException se) {
				// an unparsable value leaves the current date unchanged
			}
			return;
		}
		if (emptyDateAsNull instanceof Date) {
			this.emptyDateAsNull = (Date) emptyDateAsNull;
			return;
		}
	}
	
	public String getOtherExtension()
	{
		return otherExtension;
	}
	
	public void setOtherExtension(String otherExtension)
	{
		this.otherExtension = otherExtension;
	}
	
	public String getFirstRowHasNames()
	{
		return firstRowHasNames;
	}
	
	public void setFirstRowHasNames(String firstRowHasNames)
	{
		this.firstRowHasNames = firstRowHasNames;
	}

	public int getMaxScanRows() {
		return maxScanRows;
	}

	public void setMaxScanRows(int maxScanRows) {
		this.maxScanRows = maxScanRows;
	}

	public int getMaxScanRows4ColumnCount() {
		return maxScanRows4ColumnCount;
	}

	public void setMaxScanRows4ColumnCount(int maxScanRows4ColumnCount) {
		this.maxScanRows4ColumnCount = maxScanRows4ColumnCount;
	}

	public boolean getIgnoreDirtyData() {
		return (ignoreDirtyData!= null) && ignoreDirtyData.equalsIgnoreCase("true");
	}

	public void setIgnoreDirtyData(boolean ignoreDirtyData) {
		this.ignoreDirtyData = ignoreDirtyData + "";
	}

	public boolean getIgnoreDirtyXML() {
		return (ignoreDirtyXML!= null) && ignoreDirtyXML.equalsIgnoreCase("true");
	}

	public void setIgnoreDirtyXML(boolean ignoreDirtyXML) {
		this.ignoreDirtyXML = ignoreDirtyXML + "";
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	public String getTimestampFormat() {
		return timestampFormat;
	}

	public void setTimestampFormat(String timestampFormat) {
		this.timestampFormat = timestampFormat;
	}

	public String getDecimalFormat() {
		return decimalFormat;
	}

	public void setDecimalFormat(String decimalFormat) {
		this.decimalFormat = decimalFormat;
	}

	public String getDecimalSeparator() {
		return decimalSeparator;
	}

	public void setDecimalSeparator(String decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
	}

	public String getGroupingSeparator() {
		return groupingSeparator;
	}

	public void setGroupingSeparator(String groupingSeparator) {
		this.groupingSeparator = groupingSeparator;
	}

	public String getFileDescriptionExtension() {
		return fileDescriptionExtension;
	}
	
	public void setFileDescriptionExtension(String fileDescriptionExtension) {
		this.fileDescriptionExtension = fileDescriptionExtension;
	}
	
	public String getDir4fileDescription() {
		return dir4fileDescription;
	}
	
	public void setDir4fileDescription(String dir4fileDescription) {
		this.dir4fileDescription = dir4fileDescription;
	}
	
	
	public String getDialect() {
		return dialect;
	}
	
	public void setDialect(String dialect) {
		this.dialect = dialect;
	}
	
	public int getWidth4SequenceNumberArea() {
		return width4SequenceNumberArea;
	}
	
	public void setWidth4SequenceNumberArea(int width4SequenceNumberArea) {
		this.width4SequenceNumberArea = width4SequenceNumberArea;
	}	
	
	
	public int getBoundary4source() {
		return boundary4source;
	}
	
	public void setBoundary4source(int boundary4source) {
		this.boundary4source = boundary4source;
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
	
	public String getDeletesAreBlank() {
		return deletesAreBlank;
	}

	public void setDeletesAreBlank(String deletesAreBlank) {
		this.deletesAreBlank = deletesAreBlank;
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

	public String getRowName() {
		return rowName;
	}

	public void setRowName(String rowName) {
		this.rowName = rowName;
	}
	
	public void setUrl(String url)
	{
		// A null or blank URL clears url and urlParsed but leaves subprotocol, host, port and
		// database as they were.
		if ((url == null) || ((url = url.trim()).length() == 0)) {
			this.url = null;
			this.urlParsed = false;
			return;
		}

		this.url = url;
		// A null result means the URL was not recognised. The string is then kept, and the other
		// fields and urlParsed stay as they were.
		ConnectionProperties cp = JdbcDrivers.connectByUrl(url);
		if (cp != null) {
			// cp.kind indexes DRIVER_TABLE. Column 0 is the subprotocol name, the same column
			// connectWithProperties matches against.
			setSubprotocol(JdbcDrivers.DRIVER_TABLE[cp.kind][0]);
			// setHost runs before setPort, so the parsed port replaces the default that setHost
			// may have restored.
			setHost(cp.host);
			setPort(cp.port);
			setDatabase(cp.database);
			urlParsed = true;
		}
	}
	
	public String getUrl()
	{
		if (urlParsed) {
			return url;
		}
		
		String ret = "jdbc:" + subprotocol + "://";
		if (host != null) {
			ret += (host + ":" + port);
		}
		ret += "/";
		if (database != null) {
			ret += database;
		}
		return ret;
	}
	
	public void setURL(String url)
	{
		setUrl(url);
	}
	
	public String getURL()
	{
		return getUrl();
	}
	
	public HxttDataSource() {
	}
	
	/**
	 * Both constructors take their settings from applyProperties. They throw when no subprotocol
	 * can be found or when a numeric value fails Integer.parseInt.
	 */
	public HxttDataSource(Reference ref) throws Exception {
		applyProperties(ref);
	}

	public HxttDataSource(Properties prop) throws Exception {
		applyProperties(prop);
	}
	
    /**
     * Used only for emptyDateAsNull, so Reference content keeps its type. For a Properties source,
     * getProperty returns null for a value that is not a String.
     */
    protected static final Object lookupRaw(Object source, String key) {
        if(source instanceof Properties) {
            return ((Properties)source).getProperty(key);
        } else if(source instanceof Reference) {
            RefAddr addr = ((Reference) source).get(key);
            if (addr != null) {
                return addr.getContent();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
	
    /**
     * Reference content is cast to String, so non-String content throws ClassCastException. A
     * source that is neither Properties nor Reference yields null for every key.
     */
    protected static final String lookupString(Object source, String key) {
        if(source instanceof Properties) {
            return ((Properties)source).getProperty(key);
        } else if(source instanceof Reference) {
            RefAddr addr = ((Reference) source).get(key);
            if (addr != null) {
                return (String) addr.getContent();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The first key wins whenever it is present, even with empty text. The second key is read only
     * when the first lookup returns null. Example: {"user":"a"} looked up as "username","user"
     * gives "a".
     */
    private static final String lookupWithAlias(Object source, String key1, String key2) {
    	String value = lookupString(source, key1);
    	if (value == null) {
    		value = lookupString(source, key2);
    	}
    	return value;
    }
    
    /**
     * A null source leaves all defaults in place. The order matters: the URL is applied first, so
     * the explicit "subprotocol", "host", "port" and "database" keys below override parsed values,
     * but only when they are non-empty.
     */
    private void applyProperties(Object source) throws Exception {
    	
    	if (source == null) {
    		return;
    	}
    	
    	setUrl(lookupWithAlias(source, "url", "URL"));
    	setUsername(lookupWithAlias(source, "username", "user"));
    	setPassword(lookupString(source, "password"));
    	// An empty or non-numeric value makes Integer.parseInt throw NumberFormatException out of
    	// the constructor. The same holds for the other numeric keys below except refreshInterval,
    	// which skips empty text.
    	String loginTimeout = lookupString(source, "loginTimeout");
    	if (loginTimeout != null) {
    		setLoginTimeout(Integer.parseInt(loginTimeout));
    	}
    	
    	String value = lookupString(source, "subprotocol");
    	if (value != null && value.length() != 0) {
    		setSubprotocol(value);
    	}
    	// Reached after both the URL and the explicit key have had their chance. A URL that was
    	// present but not recognised gets its own message.
    	if (subprotocol == null) {
    		if (url != null && !urlParsed) {
    			throw new Exception("A wrong url: " + url);
    		}
    		throw new Exception("subprotocol can't be null! "
    				+ "Now supports Access, Cobol, CSV, DBF, "
    				+ "Excel, Paradox, PDF, Text, Word, and XML.");
    	}
    	
    	value = lookupString(source, "host");
    	if (value != null && value.length() != 0) {
    		// Host is set before port, so an explicit "port" key replaces any default that setHost
    		// restored.
    		setHost(value);
    	}
    	value = lookupString(source, "port");
    	if (value != null && value.length() != 0) {
    		setPort(value);
    	}
    	
    	value = lookupString(source, "database");
    	if (value != null && value.length() != 0) {
    		setDatabase(value);
    	}
    	
    	setServerType(lookupString(source, "serverType"));
    	setCharSet(lookupString(source, "charSet"));
    	setLockType(lookupString(source, "lockType"));
    	value = lookupString(source, "lockTimeout");
    	if (value != null) {
    		setLockTimeout(Integer.parseInt(value));
    	}
    	
    	setTmpdir(lookupString(source, "tmpdir"));

    	value = lookupString(source, "delayedClose");
    	if (value != null) {
    		setDelayedClose(Integer.parseInt(value));
    	}
    	value = lookupString(source, "maxCacheSize");
    	if (value != null) {
    		setMaxCacheSize(Integer.parseInt(value));
    	}
    	value = lookupString(source, "maxIdleTime");
    	if (value != null) {
    		setMaxIdleTime(Integer.parseInt(value));
    	}
    	
    	setCryptType(lookupString(source, "cryptType"));
    	setCryptKey(lookupString(source, "cryptKey"));

    	value = lookupString(source, "storeCryptKey");
    	if (value != null) {
    		// Any text other than "true" (case ignored) stores "false". For example, "yes" stores
    		// "false". An absent key leaves the field null, so the getter's default applies.
    		setStoreCryptKey("true".equalsIgnoreCase(value));
    	}
    	
    	setSchemaFile(lookupString(source, "schemaFile"));
    	setOdbcSchemaFile(lookupString(source, "odbcSchemaFile"));
    	setFileExtension(lookupString(source, "fileExtension"));
    	setCsvfileExtension(lookupString(source, "csvfileExtension"));
    	
    	set_CSV_Separator(lookupString(source, "_CSV_Separator"));
    	set_CSV_EOL(lookupString(source, "_CSV_EOL"));
    	set_CSV_Quoter(lookupString(source, "_CSV_Quoter"));
    	set_CSV_Header(lookupString(source, "_CSV_Header"));
    	set_CSV_Comment(lookupString(source, "_CSV_Comment"));
    	set_CSV_ColumnCount4EmptyFile(lookupString(source, "_CSV_ColumnCount4EmptyFile"));
    	
    	value = lookupString(source, "soloMode");
    	if (value != null) {
    		setSoloMode("true".equalsIgnoreCase(value));
    	}
    	value = lookupString(source, "readOnlyMode");
    	if (value != null) {
    		setReadOnlyMode("true".equalsIgnoreCase(value));
    	}
    	
    	value = lookupString(source, "maxScanRows");
    	if (value != null) {
    		setMaxScanRows(Integer.parseInt(value));
    	}   
    	value = lookupString(source, "maxScanRows4ColumnCount");
    	if (value != null) {
    		setMaxScanRows4ColumnCount(Integer.parseInt(value));
    	}  

    	value = lookupString(source, "ignoreDirtyData");
    	if (value != null) {
    		setIgnoreDirtyData("true".equalsIgnoreCase(value));
    	}

    	value = lookupString(source, "ignoreDirtyXML");
    	if (value != null) {
    		setIgnoreDirtyXML("true".equalsIgnoreCase(value));
    	}

    	value = lookupString(source, "locale");
    	if (value != null) {
    		setLocale(value);
    	}

    	value = lookupString(source, "dateFormat");
    	if (value != null) {
    		setDateFormat(value);
    	}

    	value = lookupString(source, "timeFormat");
    	if (value != null) {
    		setTimeFormat(value);
    	}
    	value = lookupString(source, "timestampFormat");
    	if (value != null) {
    		setTimestampFormat(value);
    	}
    	value = lookupString(source, "decimalFormat");
    	if (value != null) {
    		setDecimalFormat(value);
    	}
    	value = lookupString(source, "decimalSeparator");
    	if (value != null) {
    		setDecimalSeparator(value);
    	}
    	value = lookupString(source, "groupingSeparator");
    	if (value != null) {
    		setGroupingSeparator(value);
    	}

    	setFileDescriptionExtension(lookupString(source, "fileDescriptionExtension"));
    	setDir4fileDescription(lookupString(source, "dir4fileDescription"));
    	setDialect(lookupString(source, "dialect"));
    	value = lookupString(source, "width4SequenceNumberArea");
    	if (value != null) {
    		setWidth4SequenceNumberArea(Integer.parseInt(value));
    	}  
    	value = lookupString(source, "boundary4source");
    	if (value != null) {
    		setBoundary4source(Integer.parseInt(value));
    	}  

    	setVersionNumber(lookupString(source, "versionNumber"));
    	setBlockSize(lookupString(source, "blockSize"));
    	setDeletesAreVisible(lookupWithAlias(source, "deletesAreVisible", "DeletesAreVisible"));
    	setDeletesAreBlank(lookupString(source, "deletesAreBlank"));
    	setMissingMemoFile(lookupWithAlias(source, "missingMemoFile", "MissingMemoFile"));
    	setLoadIndices(lookupString(source, "loadIndices"));

    	setRowName(lookupString(source, "rowName"));

    	value = lookupString(source, "ODBCTrimBehavior");
    	if (value != null) {
    		setODBCTrimBehavior("true".equalsIgnoreCase(value));
    	}
    	// "ODBCCaseInsensitiveBehavior" is read only when "caseInsensitive" is absent.
    	value = lookupWithAlias(source, "caseInsensitive", "ODBCCaseInsensitiveBehavior");
    	if (value != null) {
    		setCaseInsensitive("true".equalsIgnoreCase(value));
    	}
    	value = lookupString(source, "refreshInterval");
    	if (value != null && value.length() != 0) {
    		setRefreshInterval(Integer.parseInt(value));
    	}
    	value = lookupString(source, "emptyDecimalAsZero");
    	if (value != null) {
    		setEmptyDecimalAsZero("true".equalsIgnoreCase(value));
    	}
    	value = lookupString(source, "emptyStringAsNull");
    	if (value != null) {
    		setEmptyStringAsNull("true".equalsIgnoreCase(value));
    	}
    	// Read raw so that a Reference can hand over either text or a Date.
    	Object rawValue = lookupRaw(source, "emptyDateAsNull");
    	if (rawValue != null) {
    		setEmptyDateAsNull(rawValue);
    	}
    	value = lookupString(source, "collationSequence");
    	if (value != null) {
    		setCollationSequence(value);
    	}
    	
    	setOtherExtension(lookupWithAlias(source, "otherExtension", "OtherExtension"));
    	
    	value = lookupWithAlias(source, "firstRowHasNames", "FirstRowHasNames");
    	if (value != null) {
    		// Stored as given, not reduced to "true"/"false" like the boolean settings.
    		setFirstRowHasNames(value);
    	}
    }
    
	/**
	 * Attempts to establish a connection to the database that this
	 * <code>DataSource</code> object represents.
	 *
	 * @return the connection
	 * @exception SQLException if a database access error occurs or the correct
	 * driver is not found
	 */
	public Connection getConnection() throws SQLException {
		// Passes the stored credentials. connectWithCredentials would fall back to them for null
		// arguments anyway.
		return getConnection(getUser(), getPassword());
	}

	/**
	 * Attempts to establish a connection to the database that this
	 * <code>DataSource</code> object represents.
	 *
	 * @param username the database user on whose behalf the connection is
	 * being made
	 * @param password the user's password
	 * @return the connection
	 * @throws java.sql.SQLException if a database access error occurs or the correct
	 * driver is not found
	 */
	public Connection getConnection(String username, String password) throws SQLException {
		return connectWithCredentials(username, password);
	}

	/**
	 *
	 * @param u Usually <code>user</code>
	 * @param p Usually <code>password</code>
	 */
	protected Connection connectWithCredentials(String u, String p) throws SQLException {
		// Only null arguments fall back to the stored values. An empty string is passed on as it
		// is.
		if (u == null) {
			u = this.user;
		}
		if (p == null) {
			p = this.password;
		}

		// Keys are added only for non-null strings and changed numbers, so an unset value leaves
		// its key out of prop entirely.
		Properties prop = new Properties();
		if (subprotocol != null) {
			prop.put("subprotocol", subprotocol);
		}
		if (serverType != null) {
			prop.put("serverType", serverType);
		}
		if (u != null) {
			prop.put("user", u);
		}
		if (p != null) {
			prop.put("password", p);
		}
		if (database != null) {
			prop.put("database", database);
		}
		
		if (charSet != null) {
			prop.put("charSet", charSet);
		}
		if (lockType != null) {
			prop.put("lockType", lockType);
		}
		if (lockTimeout >= 0) {
			prop.put("lockTimeout", "" + lockTimeout);
		}
		if (tmpdir != null) {
			prop.put("tmpdir", tmpdir);
		}
		if (delayedClose != 2) {
			prop.put("delayedClose", "" + delayedClose);
		}
		if (maxCacheSize != 4096) {
			prop.put("maxCacheSize", "" + maxCacheSize);
		}
		if (maxIdleTime != 30) {
			prop.put("maxIdleTime", "" + maxIdleTime);						
		}	
		
		if (cryptType != null) {
			prop.put("cryptType", cryptType);
		}	
		if (cryptKey != null) {
			prop.put("cryptKey", cryptKey);
		}	
		if (storeCryptKey != null) {
			prop.put("storeCryptKey", storeCryptKey);
		}	
		if (schemaFile != null) {
			prop.put("schemaFile", schemaFile);
		}	
		if (odbcSchemaFile != null) {
			prop.put("odbcSchemaFile", odbcSchemaFile);
		}	
		if (createMissingFile4odbcSchemaFile != null) {
			prop.put("createMissingFile4odbcSchemaFile", createMissingFile4odbcSchemaFile);
		}	
		if (fileExtension != null) {
			prop.put("fileExtension", fileExtension);
		}		
		if (csvfileExtension != null) {
			prop.put("csvfileExtension", csvfileExtension);
		}	
		if (csvSeparator != null) {
			prop.put("_CSV_Separator", csvSeparator);
		}	
		if (csvEol != null) {
			prop.put("_CSV_EOL", csvEol);
		}	
		if (!"\"".equals(csvQuoter)) {
			prop.put("_CSV_Quoter", csvQuoter + "");
		}	
		if (csvHeader != null) {
			prop.put("_CSV_Header", csvHeader);
		}	
		if (csvComment != null) {
			prop.put("_CSV_Comment", csvComment);
		}	
		if (csvColumnCount4EmptyFile != null) {
			prop.put("_CSV_ColumnCount4EmptyFile", csvColumnCount4EmptyFile);
		}	
		
		if (soloMode != null) {
			prop.put("soloMode", soloMode);
		}	
		
		if ((maxScanRows != -1) && (maxScanRows >= 0)) {
			prop.put("maxScanRows", maxScanRows + "");
		}	
		if (maxScanRows4ColumnCount != 1) {
			prop.put("maxScanRows4ColumnCount", maxScanRows4ColumnCount + "");
		}	

		if (ignoreDirtyData != null) {
			prop.put("ignoreDirtyData", ignoreDirtyData);
		}	

		if (ignoreDirtyXML != null) {
			prop.put("ignoreDirtyXML", ignoreDirtyXML);
		}	
		
		if (locale != null) {
			prop.put("locale", locale);
		}
		if (dateFormat != null) {
			prop.put("dateFormat", dateFormat);
		}
		if (timeFormat != null) {
			prop.put("timeFormat", timeFormat);
		}
		if (timestampFormat != null) {
			prop.put("timestampFormat", timestampFormat);
		}
		if (decimalFormat != null) {
			prop.put("decimalFormat", decimalFormat);
		}
		if (decimalSeparator != null) {
			prop.put("decimalSeparator", decimalSeparator);
		}
		if (groupingSeparator != null) {
			prop.put("groupingSeparator", groupingSeparator);
		}

		if (versionNumber != null) {
			prop.put("versionNumber", versionNumber);
		}
		if (blockSize != null) {
			prop.put("blockSize", blockSize);
		}
		if (deletesAreVisible != null) {
			prop.put("deletesAreVisible", deletesAreVisible);
		}
		if (deletesAreBlank != null) {
			prop.put("deletesAreBlank", deletesAreBlank);
		}
		if (missingMemoFile != null) {
			prop.put("missingMemoFile", missingMemoFile);
		}
		if (loadIndices != null) {
			prop.put("loadIndices", loadIndices);
		}

		if (fileDescriptionExtension != null) {
			prop.put("fileDescriptionExtension", fileDescriptionExtension);
		}

		if (dir4fileDescription != null) {
			prop.put("dir4fileDescription", dir4fileDescription);
		}

		if (dialect != null) {
			prop.put("dialect", dialect);
		}
		if (width4SequenceNumberArea != 6) {
			prop.put("width4SequenceNumberArea", width4SequenceNumberArea + "");
		}	
		if (boundary4source != 72) {
			prop.put("boundary4source", boundary4source + "");
		}	
		
		if (rowName != null) {
			prop.put("rowName", rowName);
		}

		if (blockSize != null) {
			prop.put("blockSize", blockSize);
		}

		if (caseInsensitive != null) {
			prop.put("caseInsensitive", caseInsensitive);
		}
		if (emptyStringAsNull != null) {
			prop.put("emptyStringAsNull", emptyStringAsNull);
		}
		if (emptyDecimalAsZero != null) {
			prop.put("emptyDecimalAsZero", emptyDecimalAsZero);
		}
		// The Date itself goes in, making it the only value in prop that is not a String.
		if (emptyDateAsNull != null) {
			prop.put("emptyDateAsNull", emptyDateAsNull);
		}
		if (refreshInterval != 60) {
			prop.put("refreshInterval", refreshInterval + "");
		}
		if (collationSequence != null) {
			prop.put("collationSequence", collationSequence);
		}
		
		if (firstRowHasNames != null) {
			prop.put("firstRowHasNames", firstRowHasNames);
		}
		
		if (groupingSeparator != null) {
			prop.put("groupingSeparator", groupingSeparator);
		}
		if (host != null) {
			prop.put("host", host);
		}
		if (loginTimeout != 0) {
			prop.put("loginTimeout", loginTimeout + "");
		}		
		if (maxIdleTime != 30) {
			prop.put("maxIdleTime", maxIdleTime + "");
		}

		if (odbcTrimBehavior != null) {
			prop.put("ODBCTrimBehavior", odbcTrimBehavior);
		}
		if (otherExtension != null) {
			prop.put("otherExtension", otherExtension);
		}


		if (port != null) {
			prop.put("port", port);
		}
		if (readOnlyMode != null) {
			prop.put("readOnlyMode", readOnlyMode);
		}
		if (serverType != null) {
			prop.put("serverType", serverType);
		}
		if (url != null) {
			prop.put("url", url);
		}
		// The driver lookup, class loading and connection all happen in connectWithProperties.
		return connectWithProperties(prop);
	}

	/**
	 * One flag per DRIVER_TABLE row, shared by all instances. A flag is set only after the class
	 * was instantiated without error, so a failed load is tried again on the next connection.
	 */
	private static boolean[] driverLoaded = new boolean[JdbcDrivers.DRIVER_TABLE.length];
	
	private Connection connectWithProperties(Properties prop) throws SQLException {
		
		//Find the driver entry for the subprotocol and load its class once.
		int driver = -1;
		if (subprotocol != null) {
			// Linear search on column 0, ignoring case. If nothing matches, driver ends equal to
			// the table length. If subprotocol is null, it stays -1, and either way the code below
			// skips class loading.
			for (driver = 0 ; (driver < JdbcDrivers.DRIVER_TABLE.length) ; driver ++) {
				if (subprotocol.equalsIgnoreCase(JdbcDrivers.DRIVER_TABLE[driver][0])) {
					break;
				}
			}
		}
		
		if ((driver >= 0) && (driver < JdbcDrivers.DRIVER_TABLE.length)) {
			if (!driverLoaded[driver]) {
			    try {
			        // Column 2 of the matched row names the driver class.
			        Class.forName(JdbcDrivers.DRIVER_TABLE[driver][2]).newInstance();
			    } catch (Exception exception) {
			        // The original exception is kept as the cause. Its message is also written to
			        // the log writer, if one is set, before the SQLException is thrown.
			        SQLException sqe = SqlErrors.createSqlExceptionWithCause("Failed to load Driver class: "
			                + JdbcDrivers.DRIVER_TABLE[driver][2],
			                exception, 32768);
			        PrintWriter pw = getLogWriter();
			        if (pw != null) {
			        	pw.println(exception.getMessage());
			        }
			        throw sqe;
			    }					
				driverLoaded[driver] = true;
			}
			if ((user != null) && (prop.get("user") == null)) {
				prop.put("user", user);
			}			
			// When a driver entry matched, the stored user is added only if prop has no "user" yet,
			// so a username passed to getConnection(username, password) is kept. The password
			// argument is left as passed.
			return DriverManager.getConnection(getUrl(), prop);
		}
		
		// With no matching row, no class is loaded here, so DriverManager must already have a
		// driver that accepts getUrl().
		return DriverManager.getConnection(getUrl(), prop);
	}
	
	// Implementation of javax.naming.Referenceable interface
	// ------------------------------------------------------
	/**
	 * Creates a new instance of Reference using the current values of the
	 * parameters of this data source, to be rebuilt by
	 * <code>com.valsalia.sql.HxttObjectFactory</code>.
	 *
	 * @return Reference a new Reference object for this data source
	 */

	public Reference getReference() throws NamingException {
		//
		// The classname information must be ordered as follows:
		//    1) Full classname of the data source to instantiate
		//    2) Full classname of the factory that is to instantiate it.
		//
		Reference ref = new Reference(getClass().getName(),
				"com.valsalia.sql.HxttObjectFactory",
				null);

		// Store the state of this data source in the
		// Reference object.
		ref.add(new StringRefAddr("subprotocol", subprotocol));
		// Host, port and serverType are stored together and only when a host is set.
		if (host != null) {
			ref.add(new StringRefAddr("host", host));
			ref.add(new StringRefAddr("port", "" + port));
			ref.add(new StringRefAddr("serverType", serverType));
		}
		// Added even when null, like subprotocol above.
		ref.add(new StringRefAddr("database", database));
		if (user != null) {
			// Stored under "username", the key applyProperties reads before "user". The password
			// is stored as plain text, as held in the field.
			ref.add(new StringRefAddr("username", user));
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
		if (lockTimeout >= 0) {
			ref.add(new StringRefAddr("lockTimeout", "" + lockTimeout));
		}
		if (schemaFile != null) {
			ref.add(new StringRefAddr("schemaFile", schemaFile));
		}
		if (odbcSchemaFile != null) {
			ref.add(new StringRefAddr("odbcSchemaFile", odbcSchemaFile));
		}		
		if (createMissingFile4odbcSchemaFile != null) {
			ref.add(new StringRefAddr("createMissingFile4odbcSchemaFile", createMissingFile4odbcSchemaFile));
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
		if (maxIdleTime != 30) {
			ref.add(new StringRefAddr("maxIdleTime", maxIdleTime + ""));						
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
		if (csvEol != null) {
			ref.add(new StringRefAddr("_CSV_EOL", csvEol));
		}	
		if (!"\"".equals(csvQuoter)) {
			ref.add(new StringRefAddr("_CSV_Quoter", csvQuoter));
		}	
		if (csvHeader != null) {
			ref.add(new StringRefAddr("_CSV_Header", csvHeader));
		}	
		if (csvComment != null) {
			ref.add(new StringRefAddr("_CSV_Comment", csvComment));
		}	
		if (csvColumnCount4EmptyFile != null) {
			ref.add(new StringRefAddr("_CSV_ColumnCount4EmptyFile", csvColumnCount4EmptyFile));
		}	
		
		if (soloMode != null) {
			ref.add(new StringRefAddr("soloMode", soloMode));
		}
		if (readOnlyMode != null) {
			ref.add(new StringRefAddr("readOnlyMode", readOnlyMode));
		}
		
		// Any value other than -1 is stored here, including other negatives.
		if (maxScanRows != -1) {
			ref.add(new StringRefAddr("maxScanRows", maxScanRows + ""));
		}	
		if ((maxScanRows4ColumnCount != 1) && (maxScanRows4ColumnCount >= 0)) {
			ref.add(new StringRefAddr("maxScanRows4ColumnCount", maxScanRows4ColumnCount + ""));
		}	
		
		if (ignoreDirtyData != null) {
			ref.add(new StringRefAddr("ignoreDirtyData", ignoreDirtyData));
		}	
		
		if (ignoreDirtyXML != null) {
			ref.add(new StringRefAddr("ignoreDirtyXML", ignoreDirtyXML));
		}	
		
		if (locale != null) {
			ref.add(new StringRefAddr("locale", locale));
		}
		if (dateFormat != null) {
			ref.add(new StringRefAddr("dateFormat", dateFormat));
		}
		if (timeFormat != null) {
			ref.add(new StringRefAddr("timeFormat", timeFormat));
		}
		if (timestampFormat != null) {
			ref.add(new StringRefAddr("timestampFormat", timestampFormat));
		}
		if (decimalFormat != null) {
			ref.add(new StringRefAddr("decimalFormat", decimalFormat));
		}
		if (decimalSeparator != null) {
			ref.add(new StringRefAddr("decimalSeparator", decimalSeparator));
		}
		if (groupingSeparator != null) {
			ref.add(new StringRefAddr("groupingSeparator", groupingSeparator));
		}

		if (fileDescriptionExtension != null) {
			ref.add(new StringRefAddr("fileDescriptionExtension", fileDescriptionExtension));
		}

		if (dir4fileDescription != null) {
			ref.add(new StringRefAddr("dir4fileDescription", dir4fileDescription));
		}

		if (dialect != null) {
			ref.add(new StringRefAddr("dialect", dialect));
		}
		if (width4SequenceNumberArea != 6) {
			ref.add(new StringRefAddr("width4SequenceNumberArea", width4SequenceNumberArea + ""));
		}		
		if (boundary4source != 72) {
			ref.add(new StringRefAddr("boundary4source", boundary4source + ""));
		}	
		
		if (rowName != null) {
			ref.add(new StringRefAddr("rowName", rowName));
		}
		
		if (versionNumber != null) {
			ref.add(new StringRefAddr("versionNumber", versionNumber));
		}

		if (blockSize != null) {
			ref.add(new StringRefAddr("blockSize", blockSize));
		}
		if (deletesAreVisible != null) {
			ref.add(new StringRefAddr("deletesAreVisible", deletesAreVisible));
		}
		if (deletesAreBlank != null) {
			ref.add(new StringRefAddr("deletesAreBlank", deletesAreBlank));
		}
		if (missingMemoFile != null) {
			ref.add(new StringRefAddr("missingMemoFile", missingMemoFile));
		}
		if (loadIndices != null) {
			ref.add(new StringRefAddr("loadIndices", loadIndices));
		}
		
		if (odbcTrimBehavior != null) {
			ref.add(new StringRefAddr("ODBCTrimBehavior", odbcTrimBehavior));
		}	
		if (caseInsensitive != null) {
			ref.add(new StringRefAddr("caseInsensitive", caseInsensitive));
		}
		if (emptyDecimalAsZero != null) {
			ref.add(new StringRefAddr("emptyDecimalAsZero", emptyDecimalAsZero));
		}
		if (emptyDateAsNull != null) {
			// Stored as Date.toString() text. On rebuilding, applyProperties reads it raw and
			// setEmptyDateAsNull parses it with ValueConverter.
			ref.add(new StringRefAddr("emptyDateAsNull", emptyDateAsNull.toString()));
		}
		if (collationSequence != null) {
			ref.add(new StringRefAddr("collationSequence", collationSequence));
		}
		if (refreshInterval != 60) {
			ref.add(new StringRefAddr("refreshInterval", refreshInterval + ""));
		}
		if (emptyStringAsNull != null) {
			ref.add(new StringRefAddr("emptyStringAsNull", emptyStringAsNull));
		}
		
		if (otherExtension != null) {
			ref.add(new StringRefAddr("otherExtension", otherExtension));
		}
		
		if (firstRowHasNames != null) {
			ref.add(new StringRefAddr("firstRowHasNames", firstRowHasNames));
		}
		
		return ref;
	}

	// ---- JDBC 4 members ----

	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
		// Always throws. Logging in this class goes only through the PrintWriter set with
		// setLogWriter.
		throw new java.sql.SQLFeatureNotSupportedException("No java.util.logging logger");
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// This class wraps nothing, so unwrap can only return this object itself when it
		// implements iface.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw SqlErrors.createSqlException(getClass().getName() + " does not wrap " + iface.getName(), 32768);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// True exactly when unwrap would succeed for the same iface.
		return iface.isInstance(this);
	}
}
