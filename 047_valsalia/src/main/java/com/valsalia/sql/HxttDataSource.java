package com.valsalia.sql;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

import com.valsalia.global.ConnectionInfo;
import com.valsalia.global.ConversionErrors;

/**
 * HxttDataSource opens connections through DriverManager, using the configured
 * URL and connection properties.
 */

public class HxttDataSource implements DataSource, Serializable, Referenceable {

    /*
     * Fields ----------------------------------------------------------------------
     */
    private transient PrintWriter logWriter = null;
    private int loginTimeout = 0;
    private String subprotocol = null;
    private String host = null;
    /**
     * 8029 is the port used when a host is set and no port has been given. Clearing the host
     * clears this port as well.
     */
    private String port = "8029";
    private String serverType = null;
    private String database = null;
    private String user = null;
    private String password = null;
    private String charSet = null;
    private String lockType = null;
    private int lockTimeout = 1000;
    private String tmpdir = null;
    private int delayedClose = 2;
    private int maxCacheSize = 4096;
    private int maxIdleTime = 30;
    private String cryptType = null;
    private String cryptKey = null;
    private String storeCryptKey = null;
    private String schemaFile = null;
    private String odbcSchemaFile = null;
    private String createMissingFile4odbcSchemaFile = null;
    private String fileExtension = null;
    private String csvfileExtension = null;
    private String csvSeparator = null;
    private String csvEol = null;
    private String csvQuoter = "\"";
    private String csvHeader = null;
    private String csvComment = null;
    private String csvColumnCount4EmptyFile = null;
    private String soloMode = null;
    private String readOnlyMode = null;
    private String odbcTrimBehavior = null;
    private String caseInsensitive = null;
    private int refreshInterval = 60;
    private String emptyDecimalAsZero = null;
    private String collationSequence = null;
    private String emptyStringAsNull = null;
    private String otherExtension = null;
    private String firstRowHasNames = null;
    /**
     * -1 means the option is unset. connect sends maxScanRows only when it is zero or more.
     */
    private int maxScanRows = -1;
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
    private int width4SequenceNumberArea = 6;
    private int boundary4source = 72;
    private String versionNumber = null;
    private String blockSize = null;
    private String deletesAreVisible = null;
    private String deletesAreBlank = null;
    private String missingMemoFile = null;
    private String loadIndices = null;
    private String rowName = null;
    private String url = null;
    /**
     * This is true only when the last non-blank URL was recognised by the parser. getUrl relies on
     * it to choose between the stored URL and a rebuilt one.
     */
    private boolean urlParsed = false;

    //一个驱动的数据源只需load一次即可，故全局缓存加载情况
    private static boolean[] driverLoaded = new boolean[ConversionErrors.DRIVERS.length];

    /**
     * Gets the logging writer
     */
    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return logWriter;
    }


    /**
     * Sets the log writer. The log writer is a character output stream to which
     * logging messages for this DataSource will be printed.
     */
    @Override
    public void setLogWriter(PrintWriter logWriter) throws SQLException {
        this.logWriter = logWriter;
    }


    /**
     * Printing is synchronized on the writer so that one call's output does not interleave with
     * other threads using the same writer. The writer is transient, so after deserialization it is
     * null and logging is skipped.
     */
    void log(Object x){
        if(logWriter!=null){
            synchronized(logWriter){
                logWriter.print(x);
            }
        }
    }

    /**
     * Same as log, but ends the line.
     */
    void logln(Object x){
        if(logWriter!=null){
            synchronized(logWriter){
                logWriter.println(x);
            }
        }
    }

    /**
     * Gets the login timeout of this data source.
     */
    @Override
    public int getLoginTimeout() throws SQLException {
        return loginTimeout;
    }


    /**
     * Sets the login timeout of this data source. When a DataSource object is created,
     * the login timeout is initialized to zero.
     */
    @Override
    public void setLoginTimeout(int loginTimeout) throws SQLException {
        this.loginTimeout = loginTimeout;
    }


    /*
     * getters and setters --------------------------------------------------------------
     */
    
    /**
     * Gets the subprotocol part of the  Url Property, for example, Access, Excel.
     */
     public String getSubprotocol() {
         return subprotocol;
     }


    /**
     * Sets the subprotocol part of the URL Property, for example, Access, Excel.
     * The subprotocol is required.
     */
    public void setSubprotocol(String subprotocol) {
        this.subprotocol =  subprotocol;
    }

    /**
     * Gets the server host of the Url Property, for example, 127.0.0.1.
     */
     public String getHost() {
         return host;
     }


    /**
     * Sets the server host of the URL Property, for example, 127.0.0.1.
     * An empty host clears both the host and the port.
     */
    public void setHost(String host) {
        // The host is trimmed. A null or blank host also clears the port. A non-blank host brings
        // the port back to 8029 only when the port is null, so an explicit port survives a host
        // change.
        if(host==null || null==(host=host.trim()) || host.length()==0){
            this.host = null;
            this.port = null;
            return;
        }

        this.host = host;
        if(port==null){
            port = "8029";
        }
    }

    public void setServerName(String host) {
        setHost(host);
    }

    public String getServerName() {
        return getHost();
    }

    /**
     * Gets the server port of the Url Property, for example, 8029.
     */
     public String getPort() {
         return port;
     }


    /**
     * Sets the server port of the URL Property, for example, 8029.
     */
    public void setPort(String port) {
        this.port =  port;
    }

    public String getPortNumber() {
        return getPort();
    }

    public void setPortNumber(String port) {
        setPort(port);
    }


    /**
     * Gets the serverType part of the Connection Information!
     */
    public String getServerType() {
        return serverType;
    }


    /**
     * Sets the serverType part of the Connection Information!
     */
    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    /**
     * Gets the database part of the Url Property, for example, file path.
     */
     public String getDatabase() {
         return database;
     }


    /**
     * Sets the database part of the Url Property, for example, file path.
     */
    public void setDatabase(String database) {
        this.database =  database;
    }

    public String getDatabaseName() {
        return getDatabase();
    }

    public void setDatabaseName(String name) {
        setDatabase(name);
    }

    /**
     * Gets the user part of the Url Property.
     */
     public String getUser() {
         return user;
     }


    /**
     * Sets the user part of the URL Property.
     */
    public void setUser(String user) {
        // The user is trimmed, and a blank user is stored as null so it is never sent.
        if(user==null || null==(user=user.trim()) || user.length()==0){
            this.user = null;
            return;
        }

        this.user =  user;
    }

    public String getUsername() {
        return getUser();
    }

    public void setUsername(String user) {
        setUser(user);
    }

    public String getUserName() {
        return getUser();
    }

    public void setUserName(String user) {
        setUser(user);
    }


    /**
     * Sets the password part of the URL Property.
     */
    public void setPassword(String password) {
        if(password==null || null==(password=password.trim()) ||
           password.length()==0){
            this.password = null;
            return;
        }

        this.password = password;
    }


    /**
     * Gets the password part of the URL Property.
     */
    public String getPassword() {
        return password;
    }


    /**
     * Gets the charSet of the Connection Information.
     */
    public String getCharSet() {
        return charSet;
    }

    /**
     * Sets the charSet of the Connection Information.
     */
    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }

    /**
     * Gets the lockType of the Connection Information.
     */
    public String getLockType() {
        return lockType;
    }

    /**
     * Sets the lockType of the Connection Information.
     */
    public void setLockType(String lockType) {
        this.lockType = lockType;
    }

    /**
     * Gets the lockTimeout of the Connection Information.
     */
    public int getLockTimeout() {
        return lockTimeout;
    }

    /**
     * Sets the lockTimeout of the Connection Information.
     */
    public void setLockTimeout(int lockTimeout) {
        this.lockTimeout = lockTimeout;
    }

    /**
     * Gets the tmpdir of the Connection Information!
     */
    public String getTmpdir() {
        return tmpdir;
    }

    /**
     * Sets the tmpdir of the Connection Information!
     */
    public void setTmpdir(String tmpdir) {
        this.tmpdir = tmpdir;
    }

    /**
     * Gets the delayedClose of the Connection Information!
     */
    public int getDelayedClose() {
        return delayedClose;
    }

    /**
     * Sets the delayedClose of the Connection Information!
     */
    public void setDelayedClose(int delayedClose) {
        this.delayedClose = delayedClose;
    }

    /**
     * Gets the maxCacheSize of the Connection Information!
     */
    public int getMaxCacheSize() {
        return maxCacheSize;
    }

    /**
     * Sets the maxCacheSize of the Connection Information!
     */
    public void setMaxCacheSize(int maxCacheSize) {
        this.maxCacheSize = maxCacheSize;
    }

    /**
     * Gets the maxIdleTime of the Connection Information!
     */
    public int getMaxIdleTime() {
        return maxIdleTime;
    }

    /**
     * Sets the maxIdleTime of the Connection Information!
     */
    public void setMaxIdleTime(int maxIdleTime) {
        this.maxIdleTime = maxIdleTime;
    }

    /**
     * Gets the cryptType of the Connection Information!
     */
    public String getCryptType() {
        return cryptType;
    }

    /**
     * Sets the cryptType of the Connection Information!
     */
    public void setCryptType(String cryptType) {
        this.cryptType = cryptType;
    }

    /**
     * Gets the cryptKey of the Connection Information!
     */
    public String getCryptKey() {
        return cryptKey;
    }

    /**
     * Sets the cryptKey of the Connection Information!
     */
    public void setCryptKey(String cryptKey) {
        this.cryptKey = cryptKey;
    }

    /**
     * Tells if storeCryptKey or not. Defaults to false.
     */
    public boolean getStoreCryptKey() {
        return storeCryptKey != null && storeCryptKey.equalsIgnoreCase("true");
    }

    /**
     * See getStoreCryptKey().
     */
    public void setStoreCryptKey(boolean storeCryptKey) {
        // The flag is stored as the string "true" or "false". That way null can still mean "never
        // set", and connect and getReference skip it in that case.
        this.storeCryptKey = storeCryptKey + "";
    }

    /**
     * Gets the schemaFile of the Connection Information!
     */
    public String getSchemaFile() {
        return schemaFile;
    }

    /**
     * Sets the schemaFile of the Connection Information!
     */
    public void setSchemaFile(String schemaFile) {
        this.schemaFile = schemaFile;
    }

    /**
     * Gets the ODBC schema file of the Connection Information!
     */
    public String getOdbcSchemaFile() {
        return odbcSchemaFile;
    }

    /**
     * Sets the ODBC schema file of the Connection Information!
     */
    public void setOdbcSchemaFile(String odbcSchemaFile) {
        this.odbcSchemaFile = odbcSchemaFile;
    }

    /**
     * Gets the createMissingFile4odbcSchemaFile of the Connection Information!
     */
    public String getCreateMissingFile4odbcSchemaFile() {
        return createMissingFile4odbcSchemaFile;
    }

    /**
     * Sets the createMissingFile4odbcSchemaFile of the Connection Information!
     */
    public void setCreateMissingFile4odbcSchemaFile(String createMissingFile4odbcSchemaFile) {
        this.createMissingFile4odbcSchemaFile = createMissingFile4odbcSchemaFile;
    }

    /**
     * Gets the FileExtension of the Connection Information!
     */
    public String getFileExtension() {
        return fileExtension;
    }

    /**
     * Sets the FileExtension of the Connection Information!
     */
    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    /**
     * Gets CsvfileExtension of the Connection Information!
     */
    public String getCsvfileExtension() {
        return csvfileExtension;
    }

    /**
     * Sets CsvfileExtension of the Connection Information!
     */
    public void setCsvfileExtension(String csvfileExtension) {
        this.csvfileExtension = csvfileExtension;
    }

    /**
     * Gets CSV_Separator
     */
    public String get_CSV_Separator() {
        return csvSeparator;
    }

    /**
     * Sets CSV_Separator
     */
    public void set_CSV_Separator(String csvSeparator) {
        this.csvSeparator = csvSeparator;
    }

    /**
     * Gets CSV_EOL
     */
    public String get_CSV_EOL() {
        return csvEol;
    }

    /**
     * Sets CSV_EOL
     */
    public void set_CSV_EOL(String csvEol) {
        this.csvEol = csvEol;
    }

    /**
     * Gets CSV_Quoter
     */
    public String get_CSV_Quoter() {
        return csvQuoter;
    }

    /**
     * Sets CSV_Quoter. The default is '"'.
     */
    public void set_CSV_Quoter(String csvQuoter) {
        this.csvQuoter = csvQuoter;
    }

    /**
     * Gets CSV_Header
     */
    public String get_CSV_Header() {
        return csvHeader;
    }

    /**
     * Sets CSV_Header
     */
    public void set_CSV_Header(String csvHeader) {
        this.csvHeader = csvHeader;
    }

    /**
     * Gets CSV_Comment
     */
    public String get_CSV_Comment() {
        return csvComment;
    }

    /**
     * Sets CSV_Comment
     */
    public void set_CSV_Comment(String csvComment) {
        this.csvComment = csvComment;
    }

    /**
     * Gets CSV_ColumnCount4EmptyFile
     */
    public String get_CSV_ColumnCount4EmptyFile() {
        return csvColumnCount4EmptyFile;
    }

    /**
     * Sets CSV_ColumnCount4EmptyFile
     */
    public void set_CSV_ColumnCount4EmptyFile(String column) {
        csvColumnCount4EmptyFile = column;
    }

    /**
     * Gets the soloMode of the Connection Information! Defaults to true.
     */
    public boolean getSoloMode() {
        return soloMode==null || soloMode.equalsIgnoreCase("true");
    }

    /**
     * Sets the soloMode of the Connection Information!
     */
    public void setSoloMode(boolean soloMode) {
        // The flag is stored as a string. The getter treats null as true, but connect and
        // getReference pass the option only once it has been set.
        this.soloMode = soloMode + "";
    }

    /**
     * Gets the readOnlyMode of the Connection Information! Defaults to false.
     */
    public boolean getReadOnlyMode() {
        return readOnlyMode!=null && readOnlyMode.equalsIgnoreCase("true");
    }

    /**
     * Sets the readOnlyMode of the Connection Information!
     */
    public void setReadOnlyMode(boolean readOnlyMode) {
        this.readOnlyMode = readOnlyMode+"";
    }


    /**
     * Gets the odbcTrimBehavior of the Connection Information! Defaults to true.
     */
    public boolean getODBCTrimBehavior() {
        return odbcTrimBehavior==null || odbcTrimBehavior.equalsIgnoreCase("true");
    }

    /**
     * Sets the odbcTrimBehavior of the Connection Information!
     */
    public void setODBCTrimBehavior(boolean odbcTrimBehavior) {
        this.odbcTrimBehavior = odbcTrimBehavior+"";
    }

    /**
     * Gets the caseInsensitive of the Connection Information! Defaults to true.
     */
    public boolean getCaseInsensitive() {
        return caseInsensitive==null || caseInsensitive.equalsIgnoreCase("true");
    }

    /**
     * Sets the caseInsensitive of the Connection Information!
     */
    public void setCaseInsensitive(boolean caseInsensitive) {
        this.caseInsensitive = caseInsensitive+"";
    }

    /**
     * Gets the refreshInterval of the Connection Information!
     */
    public int getRefreshInterval() {
        return refreshInterval;
    }

    /**
     * Sets the refreshInterval of the Connection Information!
     */
    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    /**
     * Gets the emptyDecimalAsZero of the Connection Information! Defaults to true.
     */
    public boolean getEmptyDecimalAsZero() {
        return emptyDecimalAsZero==null || emptyDecimalAsZero.equalsIgnoreCase("true");
    }

    /**
     * Sets if an empty decimal should be seen as a zero or a null object.
     */
    public void setEmptyDecimalAsZero(boolean zeroEmptyDecimal) {
        this.emptyDecimalAsZero = zeroEmptyDecimal+"";
    }

    /**
     * Gets the collationSequence of the Connection Information!
     */
    public String getCollationSequence() {
        return collationSequence;
    }

    /**
     * Sets the collationSequence of the Connection Information!
     */
    public void setCollationSequence(String collationSequence) {
        this.collationSequence = collationSequence;
    }

    /**
     * Gets the emptyStringAsNull of the Connection Information! Defaults to true.
     */
    public boolean getEmptyStringAsNull() {
        return emptyStringAsNull==null || emptyStringAsNull.equalsIgnoreCase("true");
    }

    /**
     * Sets if an empty string should be treated as a null object.
     */
    public void setEmptyStringAsNull(boolean emptyStringAsNull) {
        this.emptyStringAsNull = emptyStringAsNull+"";
    }

    /**
     * Gets the otherExtension of the Connection Information!
     */
    public String getOtherExtension() {
        return otherExtension;
    }

    /**
     * Sets the otherExtension of the Connection Information!
     */
    public void setOtherExtension(String otherExtension) {
        this.otherExtension = otherExtension;
    }

    /**
     * Gets the firstRowHasNames of the Connection Information!
     */
    public String getFirstRowHasNames() {
        return firstRowHasNames;
    }

    /**
     * Sets if the first row should be viewed as column names.
     */
    public void setFirstRowHasNames(String firstRowHasNames) {
        this.firstRowHasNames = firstRowHasNames;
    }

    /**
     * Gets the maxScanRows of the Connection Information!
     */
    public int getMaxScanRows() {
        return maxScanRows;
    }

    /**
     * Sets the maxScanRows of the Connection Information!
     */
    public void setMaxScanRows(int maxScanRows) {
        this.maxScanRows = maxScanRows;
    }

    /**
     * Gets the maxScanRows4ColumnCount of the Connection Information!
     */
    public int getMaxScanRows4ColumnCount() {
        return maxScanRows4ColumnCount;
    }

    /**
     * Sets the maxScanRows4ColumnCount of the Connection Information!
     */
    public void setMaxScanRows4ColumnCount(int maxScanRows4ColumnCount) {
        this.maxScanRows4ColumnCount = maxScanRows4ColumnCount;
    }

    /**
     * Gets the ignoreDirtyData of the Connection Information! Defaults to false.
     */
    public boolean getIgnoreDirtyData() {
        return ignoreDirtyData!=null && ignoreDirtyData.equalsIgnoreCase("true");
    }

    /**
     * Sets the ignoreDirtyData of the Connection Information!
     */
    public void setIgnoreDirtyData(boolean ignoreDirtyData) {
        this.ignoreDirtyData = ignoreDirtyData+"";
    }

    /**
     * Gets the ignoreDirtyXML of the Connection Information! Defaults to false.
     */
    public boolean getIgnoreDirtyXML() {
        return ignoreDirtyXML!=null && ignoreDirtyXML.equalsIgnoreCase("true");
    }

    /**
     * Sets the ignoreDirtyXML of the Connection Information!
     */
    public void setIgnoreDirtyXML(boolean ignoreDirtyXML) {
        this.ignoreDirtyXML = ignoreDirtyXML+"";
    }

    /**
     * Gets the locale of the Connection Information!
     */
    public String getLocale() {
        return locale;
    }

    /**
     * Sets the locale of the Connection Information!
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Gets the DateFormat of the Connection Information!
     */
    public String getDateFormat() {
        return dateFormat;
    }

    /**
     * Sets the DateFormat of the Connection Information!
     */
    public void setDateFormat(String value) {
        this.dateFormat = value;
    }

    /**
     * Gets the TimeFormat of the Connection Information!
     */
    public String getTimeFormat() {
        return timeFormat;
    }

    /**
     * Sets the TimeFormat of the Connection Information!
     */
    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    /**
     * Gets the TimestampFormat of the Connection Information!
     */
    public String getTimestampFormat() {
        return timestampFormat;
    }

    /**
     * Sets the TimestampFormat of the Connection Information!
     */
    public void setTimestampFormat(String timestampFormat) {
        this.timestampFormat = timestampFormat;
    }

    /**
     * Gets the DecimalFormat of the Connection Information!
     */
    public String getDecimalFormat() {
        return decimalFormat;
    }

    /**
     * Sets the DecimalFormat of the Connection Information!
     */
    public void setDecimalFormat(String decimalFormat) {
        this.decimalFormat = decimalFormat;
    }

    /**
     * Gets the decimal Separator of the Connection Information!
     */
    public String getDecimalSeparator() {
        return decimalSeparator;
    }

    /**
     * Sets the decimal Separator of the Connection Information!
     */
    public void setDecimalSeparator(String decimalSeparator) {
        this.decimalSeparator = decimalSeparator;
    }

    /**
     * Gets the grouping Separator of the Connection Information!
     */
    public String getGroupingSeparator() {
        return groupingSeparator;
    }

    /**
     * Sets the grouping Separator of the Connection Information!
     */
    public void setGroupingSeparator(String groupingSeparator) {
        this.groupingSeparator = groupingSeparator;
    }

    /**
     * Gets the fileDescriptionExtension of the Connection Information!
     */
    public String getFileDescriptionExtension() {
        return fileDescriptionExtension;
    }

    /**
     * Sets the fileDescriptionExtension of the Connection Information!
     */
    public void setFileDescriptionExtension(String fileDescriptionExtension) {
        this.fileDescriptionExtension = fileDescriptionExtension;
    }

    /**
     * Gets the dir4fileDescription of the Connection Information!
     */
    public String getDir4fileDescription() {
        return dir4fileDescription;
    }

    /**
     * Sets the dir4fileDescription of the Connection Information!
     */
    public void setDir4fileDescription(String dir4fileDescription) {
        this.dir4fileDescription = dir4fileDescription;
    }

    /**
     * Gets the dialect of the Connection Information!
     */
    public String getDialect() {
        return dialect;
    }

    /**
     * Sets the dialect of the Connection Information!
     */
    public void setDialect(String dialect) {
        this.dialect = dialect;
    }

    /**
     * Gets the Width4SequenceNumberArea of the Connection Information!
     */
    public int getWidth4SequenceNumberArea() {
        return width4SequenceNumberArea;
    }

    /**
     * Sets the Width4SequenceNumberArea of the Connection Information!
     */
    public void setWidth4SequenceNumberArea(int width4SequenceNumberArea) {
        this.width4SequenceNumberArea = width4SequenceNumberArea;
    }

    /**
     * Gets the boundary4source of the Connection Information!
     */
    public int getBoundary4source() {
        return boundary4source;
    }

    /**
     * Sets the boundary4source of the Connection Information!
     */
    public void setBoundary4source(int boundary4source) {
        this.boundary4source = boundary4source;
    }

    /**
     * Gets the versionNumber of the Connection Information!
     */
    public String getVersionNumber() {
        return versionNumber;
    }

    /**
     * Sets the versionNumber of the Connection Information!
     */
    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    /**
     * Gets the blockSize of the Connection Information!
     */
    public String getBlockSize() {
        return blockSize;
    }

    /**
     * Sets the blockSize of the Connection Information!
     */
    public void setBlockSize(String blockSize) {
        this.blockSize = blockSize;
    }

    /**
     * Gets the deletesAreVisible of the Connection Information!
     */
    public String getDeletesAreVisible() {
        return deletesAreVisible;
    }

    /**
     * Sets the deletesAreVisible of the Connection Information!
     */
    public void setDeletesAreVisible(String deletesAreVisible) {
        this.deletesAreVisible = deletesAreVisible;
    }

    /**
     * Gets the deletesAreBlank of the Connection Information! 
     */
    public String getDeletesAreBlank() {
        return deletesAreBlank;
    }

    /**
     * Sets the deletesAreBlank of the Connection Information!
     */
    public void setDeletesAreBlank(String deletesAreBlank) {
        this.deletesAreBlank = deletesAreBlank;
    }

    /**
     * Gets the missingMemoFile of the Connection Information! 
     */
    public String getMissingMemoFile() {
        return missingMemoFile;
    }

    /**
     * Sets the missingMemoFile of the Connection Information!
     */
    public void setMissingMemoFile(String missingMemoFile) {
        this.missingMemoFile = missingMemoFile;
    }

    /**
     * Gets the loadIndices of the Connection Information!
     */
    public String getLoadIndices() {
        return loadIndices;
    }

    /**
     * Sets the loadIndices of the Connection Information!
     */
    public void setLoadIndices(String loadIndices) {
        this.loadIndices = loadIndices;
    }

    /**
     * Gets the rowName of the Connection Information!
     */
    public String getRowName() {
        return rowName;
    }

    /**
     * Sets the rowName of the Connection Information!
     */
    public void setRowName(String rowName) {
        this.rowName = rowName;
    }

    /**
     * Sets the URL of the Connection. The URL form is same as the url parameter in DriverManager.getConnection(url,...) method.
     * A URL that can be parsed also sets the subprotocol, host, port and database.
     */
    public void setUrl(String url) {
        // A null or blank URL clears the URL and urlParsed, so getUrl goes back to building from
        // the parts. The parts set by an earlier URL are not reset.
        if(url==null || null==(url=url.trim()) || url.length()==0){
            this.url = null;
            urlParsed = false;
            return;
        }

        this.url = url;
        // The parser may return null for a URL it does not recognise. The URL is still kept, but
        // urlParsed stays false and subprotocol, host, port and database keep their earlier
        // values.
        ConnectionInfo conninfo = HxttDriver.parseConnectionInfo( url );
        if(conninfo!=null){
            // Column 0 of a DRIVERS row holds the subprotocol name. connect(Properties) matches
            // against the same column, so a parsed URL always maps back to the same row.
            setSubprotocol(ConversionErrors.DRIVERS[conninfo.driverIndex][0]);
            // setHost must run before setPort. A null or blank host clears the port, and the next
            // line then puts back the port taken from the URL.
            setHost(conninfo.host);
            setPort(conninfo.port);
            setDatabase(conninfo.database);
            urlParsed = true;
        }
    }
    /**
     * Gets the URL of the Connection.
     */
    public String getUrl() {
        if(urlParsed){
            return url;
        }
        String url = "jdbc:" + subprotocol + "://";
        if(this.host!=null){
            url += this.host + ":" + port;
        }
        url += "/";
        if(this.database!=null){
            url += this.database;
        }
        return url;
    }

    /**
     * Sets the URL of the Connection.
     */
    public void setURL(String url) {
        setUrl(url);
    }
    /**
     * Gets the URL of the Connection.
     */
    public String getURL() {
        return getUrl();
    }




    /*
     * Construction ----------------------------------------------------------
     */


    /**
     * Creates a DataSource object that retrieves connections with the specified
     * default values.
     */
    public HxttDataSource(){
    }


    /**
     * Creates a DataSource object that retrieves connections with the values in
     * the specified reference object.
     */
    public HxttDataSource(Reference ref) throws Exception {
        applyProperties(ref);
    }


    /**
     * Creates a DataSource object that retrieves connections with the values in
     * the specified properties object.
     */
    public HxttDataSource(Properties prop) throws Exception {
        applyProperties(prop);
    }


    /**
     * Only Properties and Reference sources are read. Any other type, or a missing key, yields
     * null. Reference content is cast to String, so a non-String RefAddr content throws
     * ClassCastException.
     */
    protected static final String getPropertyValue(Object props, String key){
        if (props instanceof Properties) {
            return ((Properties)props).getProperty(key);
        } else if (props instanceof Reference) {
            RefAddr ra = ((Reference)props).get(key);
            if (ra != null){ 
                return (String)ra.getContent();
            }
        }
        return null;
    }


    /**
     * The first key wins when both are present. For example, "url" is used over "URL". The second
     * key is read only when the first is absent.
     */
    private static final String getPropertyValue(Object props, String name, String name2){
        String value = getPropertyValue(props, name);
        if(value==null){
            value = getPropertyValue(props, name2);
        }
        return value;
    }

    /**
     * A null argument returns at once and leaves every field at its initial value. In that case
     * the subprotocol check below is also skipped.
     */
    private void applyProperties(Object prop) throws Exception {
        if (prop == null)
            return;

        // The URL is applied first so that its parsed parts fill in subprotocol, host, port and
        // database. The explicit keys read later override those parts.
        setUrl(getPropertyValue(prop, "url", "URL"));
        // "username" is tried before "user". setUser trims the value and turns a blank one into
        // null.
        setUsername(getPropertyValue(prop, "username", "user"));
        // setPassword trims the value, so leading and trailing spaces are lost. A blank password
        // becomes null.
        setPassword(getPropertyValue(prop, "password"));
        {
            // Numeric keys go through Integer.parseInt. A non-numeric or empty value throws
            // NumberFormatException out of the constructor.
            String loginTimeout = getPropertyValue(prop, "loginTimeout");
            if(loginTimeout!=null){
                setLoginTimeout(Integer.parseInt(loginTimeout));
            }
        }

        {
            // An empty "subprotocol" value is ignored, so it cannot clear a subprotocol that came
            // from the URL.
            String subprotocol = getPropertyValue(prop, "subprotocol");
            if(subprotocol!=null && subprotocol.length()!=0){
                setSubprotocol(subprotocol);
            }
        }

        // This check runs after both the URL and the "subprotocol" key have been applied. An
        // unparsable URL is reported as a wrong URL. Otherwise the error lists the supported
        // subprotocols.
        if (subprotocol == null) {
            if(url!=null && !urlParsed){
                throw new Exception("A wrong url: "+url);
            }else{
                throw new Exception("subprotocol can't be null! Now supports Access, Cobol, CSV, DBF, Excel, Paradox, PDF, Text, Word, and XML.");
            }
        }

        {
            // Empty host, port and database values are skipped, so they leave the URL's parts as
            // they are. A non-empty host goes through setHost, which restores port 8029 when the
            // port is null.
            String host = getPropertyValue(prop, "host");
            if(host!=null && host.length()!=0){
                setHost(host);
            }
            String port = getPropertyValue(prop, "port");
            if(port!=null && port.length()!=0){
                setPort(port);
            }
            String database = getPropertyValue(prop, "database");
            if(database!=null && database.length()!=0){
                setDatabase(database);
            }
        }

        // These setters run even when the key is absent, so a missing key sets the field to null.
        setServerType(getPropertyValue(prop, "serverType"));
        setCharSet(getPropertyValue(prop, "charSet"));
        setLockType(getPropertyValue(prop, "lockType"));
        {
            String lockTimeout = getPropertyValue(prop, "lockTimeout");
            if(lockTimeout!=null){
                setLockTimeout(Integer.parseInt(lockTimeout));
            }
        }

        setTmpdir(getPropertyValue(prop, "tmpdir"));
        {
            String delayedClose = getPropertyValue(prop, "delayedClose");
            if(delayedClose!=null){
                setDelayedClose(Integer.parseInt(delayedClose));
            }
        }
        {
            String maxCacheSize = getPropertyValue(prop, "maxCacheSize");
            if(maxCacheSize!=null){
                setMaxCacheSize(Integer.parseInt(maxCacheSize));
            }
        }
        {
            String maxIdleTime = getPropertyValue(prop, "maxIdleTime");
            if(maxIdleTime!=null){
                setMaxIdleTime(Integer.parseInt(maxIdleTime));
            }
        }
        setCryptType(getPropertyValue(prop, "cryptType"));
        setCryptKey(getPropertyValue(prop, "cryptKey"));
        {
            String storeCryptKey = getPropertyValue(prop, "storeCryptKey");
            if(storeCryptKey!=null){
                // Boolean keys become true only for "true" in any letter case. Any other present
                // value stores false, and an absent key leaves the field untouched.
                setStoreCryptKey("true".equalsIgnoreCase(storeCryptKey));
            }
        }

        setSchemaFile(getPropertyValue(prop, "schemaFile"));
        setOdbcSchemaFile(getPropertyValue(prop, "odbcSchemaFile"));
        setFileExtension(getPropertyValue(prop, "fileExtension"));
        setCsvfileExtension(getPropertyValue(prop, "csvfileExtension"));
        set_CSV_Separator(getPropertyValue(prop, "_CSV_Separator"));
        set_CSV_EOL(getPropertyValue(prop, "_CSV_EOL"));
        set_CSV_Quoter(getPropertyValue(prop, "_CSV_Quoter"));
        set_CSV_Header(getPropertyValue(prop, "_CSV_Header"));
        set_CSV_Comment(getPropertyValue(prop, "_CSV_Comment"));
        set_CSV_ColumnCount4EmptyFile(getPropertyValue(prop, "_CSV_ColumnCount4EmptyFile"));
        {
            String soloMode = getPropertyValue(prop, "soloMode");
            if(soloMode!=null){
                setSoloMode("true".equalsIgnoreCase(soloMode));
            }
        }
        {
            String readOnlyMode = getPropertyValue(prop, "readOnlyMode");
            if(readOnlyMode!=null){
                setReadOnlyMode("true".equalsIgnoreCase(readOnlyMode));
            }
        }
        {
            String maxScanRows = getPropertyValue(prop, "maxScanRows");
            if(maxScanRows!=null){
                setMaxScanRows(Integer.parseInt(maxScanRows));
            }
        }
        {
            String maxScanRows4ColumnCount = getPropertyValue(prop, "maxScanRows4ColumnCount");
            if(maxScanRows4ColumnCount!=null){
                setMaxScanRows4ColumnCount(Integer.parseInt(maxScanRows4ColumnCount));
            }
        }
        {
            String ignoreDirtyData = getPropertyValue(prop, "ignoreDirtyData");
            if(ignoreDirtyData!=null){
                setIgnoreDirtyData("true".equalsIgnoreCase(ignoreDirtyData));
            }
        }
        {
            String ignoreDirtyXML = getPropertyValue(prop, "ignoreDirtyXML");
            if(ignoreDirtyXML!=null){
                setIgnoreDirtyXML("true".equalsIgnoreCase(ignoreDirtyXML));
            }
        }
        {
            String locale = getPropertyValue(prop, "locale");
            if(locale!=null){
                setLocale(locale);
            }
        }
        {
            String dateFormat = getPropertyValue(prop, "dateFormat");
            if(dateFormat!=null){
                setDateFormat(dateFormat);
            }
        }
        {
            String timeFormat = getPropertyValue(prop, "timeFormat");
            if(timeFormat!=null){
                setTimeFormat(timeFormat);
            }
        }
        {
            String timestampFormat = getPropertyValue(prop, "timestampFormat");
            if(timestampFormat!=null){
                setTimestampFormat(timestampFormat);
            }
        }
        {
            String decimalFormat = getPropertyValue(prop, "decimalFormat");
            if(decimalFormat!=null){
                setDecimalFormat(decimalFormat);
            }
        }
        {
            String decimalSeparator = getPropertyValue(prop, "decimalSeparator");
            if(decimalSeparator!=null){
                setDecimalSeparator(decimalSeparator);
            }
        }
        {
            String groupingSeparator = getPropertyValue(prop, "groupingSeparator");
            if(groupingSeparator!=null){
                setGroupingSeparator(groupingSeparator);
            }
        }

        setFileDescriptionExtension(getPropertyValue(prop, "fileDescriptionExtension"));
        setDir4fileDescription(getPropertyValue(prop, "dir4fileDescription"));
        setDialect(getPropertyValue(prop, "dialect"));
        {
            String width4SequenceNumberArea = getPropertyValue(prop, "width4SequenceNumberArea");
            if(width4SequenceNumberArea!=null){
                setWidth4SequenceNumberArea(Integer.parseInt(width4SequenceNumberArea));
            }
        }
        {
            String boundary4source = getPropertyValue(prop, "boundary4source");
            if(boundary4source!=null){
                setBoundary4source(Integer.parseInt(boundary4source));
            }
        }
        setVersionNumber(getPropertyValue(prop, "versionNumber"));
        setBlockSize(getPropertyValue(prop, "blockSize"));
        // The capitalised key is read only when "deletesAreVisible" is absent.
        setDeletesAreVisible(getPropertyValue(prop, "deletesAreVisible", "DeletesAreVisible"));
        setDeletesAreBlank(getPropertyValue(prop, "deletesAreBlank"));
        // The capitalised key is read only when "missingMemoFile" is absent.
        setMissingMemoFile(getPropertyValue(prop, "missingMemoFile", "MissingMemoFile"));
        setLoadIndices(getPropertyValue(prop, "loadIndices"));
        setRowName(getPropertyValue(prop, "rowName"));
        {
            String ODBCTrimBehavior = getPropertyValue(prop, "ODBCTrimBehavior");
            if(ODBCTrimBehavior!=null){
                setODBCTrimBehavior("true".equalsIgnoreCase(ODBCTrimBehavior));
            }
        }
        {
            // "ODBCCaseInsensitiveBehavior" is read only when "caseInsensitive" is absent.
            String caseInsensitive = getPropertyValue(prop, "caseInsensitive", "ODBCCaseInsensitiveBehavior");
            if(caseInsensitive!=null){
                setCaseInsensitive("true".equalsIgnoreCase(caseInsensitive));
            }
        }
        {
            String refreshInterval = getPropertyValue(prop, "refreshInterval");
            // Unlike the other numeric keys, an empty refreshInterval is skipped instead of
            // failing in Integer.parseInt.
            if(refreshInterval!=null && refreshInterval.length()!=0){
                setRefreshInterval(Integer.parseInt(refreshInterval));
            }
        }
        {
            String emptyDecimalAsZero = getPropertyValue(prop, "emptyDecimalAsZero");
            if(emptyDecimalAsZero!=null){
                setEmptyDecimalAsZero("true".equalsIgnoreCase(emptyDecimalAsZero));
            }
        }
        {
            String emptyStringAsNull = getPropertyValue(prop, "emptyStringAsNull");
            if(emptyStringAsNull!=null){
                setEmptyStringAsNull("true".equalsIgnoreCase(emptyStringAsNull));
            }
        }
        {
            String collationSequence = getPropertyValue(prop, "collationSequence");
            if(collationSequence!=null){
                setCollationSequence(collationSequence);
            }
        }
        // The capitalised key is read only when "otherExtension" is absent.
        setOtherExtension(getPropertyValue(prop, "otherExtension", "OtherExtension"));
        {
            // The capitalised key is read only when "firstRowHasNames" is absent.
            String firstRowHasNames = getPropertyValue(prop, "firstRowHasNames", "FirstRowHasNames");
            if(firstRowHasNames!=null){
                setFirstRowHasNames(firstRowHasNames);
            }
        }
    }



    /*
     * JDBC driver methods -----------------------------------------------------
     */


    /**
     * @see #getConnection(String, String)
     */
    @Override
    public Connection getConnection() throws SQLException {
        // The configured user and password are used. connect falls back to them again if either is
        // null.
        return getConnection( getUser(), getPassword() );
    }


    /**
     * Gets a SQL connection.
     */
    @Override
    public Connection getConnection(String u, String p) throws SQLException {
        return connect(u, p);
    }


    protected Connection connect (String u, String p) throws SQLException {

        // A null argument falls back to the configured user or password. Both may still be null,
        // and then no entry is added for them.
        if(u == null)
            u = this.user;
        if(p == null)
            p = this.password;

        // Only string fields that were set and int fields that differ from their initial values go
        // into this map. Unset options are left out.
        Properties prop = new Properties();
        if(subprotocol!=null)
            prop.put("subprotocol", subprotocol);
        if(serverType!=null)
            prop.put("serverType", serverType);
        if(u != null)
            prop.put("user", u);
        if(p != null)
            prop.put("password", p);
        if(database!=null)
            prop.put("database", database);
        if(charSet!=null)
            prop.put("charSet", charSet);
        if(lockType!=null)
            prop.put("lockType", lockType);
        // lockTimeout is sent whenever it is non-negative, including the initial 1000. A negative
        // value leaves it out.
        if(lockTimeout>=0)
            prop.put("lockTimeout", ""+lockTimeout);
        if(tmpdir!=null)
            prop.put("tmpdir", tmpdir);
        // 0x2 is 2, the initial delayedClose, so only a changed value is sent.
        if(delayedClose!=0x2)
            prop.put("delayedClose", ""+delayedClose);
        // 0x1000 is 4096, the initial maxCacheSize.
        if(maxCacheSize!=0x1000)
            prop.put("maxCacheSize", ""+ maxCacheSize);
        // 0x1E is 30, the initial maxIdleTime.
        if(maxIdleTime!=0x1E)
            prop.put("maxIdleTime", ""+ maxIdleTime);

        if(cryptType!=null)
            prop.put("cryptType", cryptType);
        if(cryptKey!=null)
            prop.put("cryptKey", cryptKey);
        if(storeCryptKey!=null)
            prop.put("storeCryptKey", storeCryptKey);
        if(schemaFile!=null)
            prop.put("schemaFile", schemaFile);
        if(odbcSchemaFile!=null)
            prop.put("odbcSchemaFile", odbcSchemaFile);
        if(createMissingFile4odbcSchemaFile!=null)
            prop.put("createMissingFile4odbcSchemaFile", createMissingFile4odbcSchemaFile);
        if(fileExtension!=null)
            prop.put("fileExtension", fileExtension);
        if(csvfileExtension!=null)
            prop.put("csvfileExtension", csvfileExtension);
        if(csvSeparator!=null)
            prop.put("_CSV_Separator", csvSeparator);
        if(csvEol!=null)
            prop.put("_CSV_EOL", csvEol);
        // The quoter is sent only when it differs from the initial double quote.
        if(!"\"".equals(csvQuoter))
            prop.put("_CSV_Quoter", csvQuoter + "");
        if(csvHeader!=null)
            prop.put("_CSV_Header", csvHeader);
        if(csvComment!=null)
            prop.put("_CSV_Comment", csvComment);
        if(csvColumnCount4EmptyFile!=null)
            prop.put("_CSV_ColumnCount4EmptyFile", csvColumnCount4EmptyFile);
        if(soloMode!=null)
            prop.put("soloMode", soloMode);
        // The initial -1 and all other negative values are left out. Only non-negative row counts
        // are sent.
        if(maxScanRows!=-1 && maxScanRows>=0)
            prop.put("maxScanRows", maxScanRows+"");
        // 0x1 is 1, the initial maxScanRows4ColumnCount.
        if(maxScanRows4ColumnCount!=0x1)
            prop.put("maxScanRows4ColumnCount", maxScanRows4ColumnCount+"");

        if(ignoreDirtyData!=null)
            prop.put("ignoreDirtyData", ignoreDirtyData);
        if(ignoreDirtyXML!=null)
            prop.put("ignoreDirtyXML", ignoreDirtyXML);
        if(locale!=null)
            prop.put("locale", locale);
        if(dateFormat!=null)
            prop.put("dateFormat", dateFormat);
        if(timeFormat!=null)
            prop.put("timeFormat", timeFormat);
        if(timestampFormat!=null)
            prop.put("timestampFormat", timestampFormat);
        if(decimalFormat!=null)
            prop.put("decimalFormat", decimalFormat);
        if(decimalSeparator!=null)
            prop.put("decimalSeparator", decimalSeparator);
        if(groupingSeparator!=null)
            prop.put("groupingSeparator", groupingSeparator);
        if(versionNumber!=null)
            prop.put("versionNumber", versionNumber);
        if(blockSize!=null)
            prop.put("blockSize", blockSize);
        if(deletesAreVisible!=null)
            prop.put("deletesAreVisible", deletesAreVisible);
        if(deletesAreBlank!=null)
            prop.put("deletesAreBlank", deletesAreBlank);
        if(missingMemoFile!=null)
            prop.put("missingMemoFile", missingMemoFile);
        if(loadIndices!=null)
            prop.put("loadIndices", loadIndices);
        if(fileDescriptionExtension!=null)
            prop.put("fileDescriptionExtension", fileDescriptionExtension);
        if(dir4fileDescription!=null)
            prop.put("dir4fileDescription", dir4fileDescription);
        if(dialect!=null)
            prop.put("dialect", dialect);
        // 0x6 is 6, the initial width4SequenceNumberArea.
        if(width4SequenceNumberArea!=0x6)
            prop.put("width4SequenceNumberArea", width4SequenceNumberArea+"");
        // 0x48 is 72, the initial boundary4source.
        if(boundary4source!=0x48)
            prop.put("boundary4source", boundary4source+"");
        if(rowName!=null)
            prop.put("rowName", rowName);

        if(blockSize!=null)
            prop.put("blockSize", blockSize);
        if(caseInsensitive!=null)
            prop.put("caseInsensitive", caseInsensitive);
        if(emptyDecimalAsZero!=null)
            prop.put("emptyDecimalAsZero", emptyDecimalAsZero);
        if(emptyStringAsNull!=null)
            prop.put("emptyStringAsNull", emptyStringAsNull);
        // 0x3C is 60, the initial refreshInterval.
        if(refreshInterval!=0x3C)
            prop.put("refreshInterval", refreshInterval+"");
        if(collationSequence!=null)
            prop.put("collationSequence", collationSequence);
        if(firstRowHasNames!=null)
            prop.put("firstRowHasNames", firstRowHasNames);
        if(groupingSeparator!=null)
            prop.put("groupingSeparator", groupingSeparator);
        if(host!=null)
            prop.put("host", host);
        // The login timeout is sent only when it is nonzero. Zero is its initial value.
        if(loginTimeout!=0)
            prop.put("loginTimeout", loginTimeout+"");
        if(maxIdleTime!=30)
            prop.put("maxIdleTime", maxIdleTime+"");
        if(odbcTrimBehavior!=null)
            prop.put("ODBCTrimBehavior", odbcTrimBehavior);
        if(otherExtension!=null)
            prop.put("otherExtension", otherExtension);
        if(port!=null)
            prop.put("port", port);
        if(readOnlyMode!=null)
            prop.put("readOnlyMode", readOnlyMode);
        if(serverType!=null)
            prop.put("serverType", serverType);
    	// The URL as it was set is also passed as a property, separately from the URL handed to
    	// DriverManager.
    	if(url!=null)
    		prop.put("url", url);

        return connect(prop);
    }

    private Connection connect (Properties prop) throws SQLException {
        // The index stays -1 when no subprotocol is set. When no row matches, the loop ends with
        // index equal to DRIVERS.length. Both cases skip driver loading and go straight to
        // DriverManager.
        int index = -1;
        if(subprotocol!=null){
            // The comparison ignores letter case, so "csv" and "CSV" select the same driver row.
            for(index=0; index<ConversionErrors.DRIVERS.length; index++){
                if(subprotocol.equalsIgnoreCase(ConversionErrors.DRIVERS[index][0])){
                    break;
                }
            }
        }
        if(index>=0 && index<ConversionErrors.DRIVERS.length){
            // The driver class is loaded at most once per entry. Later connects reuse the flag
            // instead of calling Class.forName again.
            if(driverLoaded[index]==false){
                {
                    try{
                        // Column 2 of the DRIVERS row names the driver class. It is loaded and
                        // instantiated here so that DriverManager can resolve getUrl() afterwards.
                        Class.forName(ConversionErrors.DRIVERS[index][2]).newInstance();
                    }catch(Exception e){
                        // The cause's message goes to the log writer, if one is set, before the
                        // wrapped exception is thrown. driverLoaded[index] stays false in this
                        // case.
                        SQLException sqle = ConversionErrors.createSQLException("Failed to load Driver class: "+ ConversionErrors.DRIVERS[index][2], e, 0x8000);
                        PrintWriter logWriter = getLogWriter();
                        if(logWriter != null){
                            logWriter.println( e.getMessage() );
                        }
                        throw sqle;
                    }
                }

                driverLoaded[index] = true;
            }

            // This runs only on the matched-subprotocol path. A configured user is added only when
            // connect(u, p) put no "user" in, so one passed in explicitly is kept.
            if(user!=null && prop.get("user")==null){
                prop.put("user", user);
            }

            // The URL comes from getUrl(): either the URL as it was set, or one rebuilt from
            // subprotocol, host, port and database. Everything else travels in prop.
            Connection connection = DriverManager.getConnection(getUrl(), prop);

            return connection;
        }else{
            Connection connection = DriverManager.getConnection(getUrl(), prop);

            return connection;
        }

    }

    /**
     * 该函数支持jndi数据源服务。
     *
     * @see javax.naming.Referenceable#getReference()
     */
    @Override
    public Reference getReference() throws NamingException {
        // JNDI rebuilds this DataSource through the factory class named here. The factory receives
        // the addresses added below.
        String cname = getClass().getName();
        String fname = "com.valsalia.sql.HxttObjectFactory";
        Reference ref = new Reference(cname, fname, null );
        // Subprotocol and database are always added, even when null. The other options are added
        // only when set or changed from their initial values.
        ref.add(new StringRefAddr("subprotocol", subprotocol));
        // Port and serverType are stored only together with a host, because a missing host means a
        // local connection with no port.
        if(host!=null){
            ref.add(new StringRefAddr("host", host));
            ref.add(new StringRefAddr("port", port+""));
            ref.add(new StringRefAddr("serverType", serverType));
        }
        ref.add(new StringRefAddr("database", database));
        // The user is stored under "username", which applyProperties reads before "user".
        if(user!=null)
            ref.add(new StringRefAddr("username", user));
        if(password!=null)
            ref.add(new StringRefAddr("password", password));

        if(charSet!=null)
            ref.add(new StringRefAddr("charSet", charSet));
        if(lockType!=null)
            ref.add(new StringRefAddr("lockType", lockType));
        if(lockTimeout>=0)
            ref.add(new StringRefAddr("lockTimeout", lockTimeout+""));
        if(schemaFile!=null)
            ref.add(new StringRefAddr("schemaFile", schemaFile ));
        if(odbcSchemaFile!=null)
            ref.add(new StringRefAddr("odbcSchemaFile", odbcSchemaFile ));
        if(createMissingFile4odbcSchemaFile!=null)
            ref.add(new StringRefAddr("createMissingFile4odbcSchemaFile", createMissingFile4odbcSchemaFile ));
        if(tmpdir!=null)
            ref.add(new StringRefAddr("tmpdir", tmpdir));
        // 0x2 is 2, the initial delayedClose.
        if(delayedClose!=0x2)
            ref.add(new StringRefAddr("delayedClose", delayedClose+"" ));
        // 0x1000 is 4096, the initial maxCacheSize.
        if(maxCacheSize!=0x1000)
            ref.add(new StringRefAddr("maxCacheSize", maxCacheSize+"" ));
        if(maxIdleTime!=30)
            ref.add(new StringRefAddr("maxIdleTime", maxIdleTime+"" ));
        if(fileExtension!=null)
            ref.add(new StringRefAddr("fileExtension", fileExtension));
        if(csvfileExtension!=null)
            ref.add(new StringRefAddr("csvfileExtension", csvfileExtension));
        if(csvSeparator!=null)
            ref.add(new StringRefAddr("_CSV_Separator", csvSeparator));
        if(csvEol!=null)
            ref.add(new StringRefAddr("_CSV_EOL", csvEol));
        if(!"\"".equals(csvQuoter))
            ref.add(new StringRefAddr("_CSV_Quoter", csvQuoter));
        if(csvHeader!=null)
            ref.add(new StringRefAddr("_CSV_Header", csvHeader));
        if(csvComment!=null)
            ref.add(new StringRefAddr("_CSV_Comment", csvComment));
        if(csvColumnCount4EmptyFile!=null)
            ref.add(new StringRefAddr("_CSV_ColumnCount4EmptyFile", csvColumnCount4EmptyFile ));
        if(soloMode!=null)
            ref.add(new StringRefAddr("soloMode", soloMode));
        if(readOnlyMode!=null)
            ref.add(new StringRefAddr("readOnlyMode", readOnlyMode));
        if(maxScanRows!=-1)
            ref.add(new StringRefAddr("maxScanRows", maxScanRows+"" ));
        if(maxScanRows4ColumnCount!=0x1 && maxScanRows4ColumnCount>=0)
            ref.add(new StringRefAddr("maxScanRows4ColumnCount", maxScanRows4ColumnCount+"" ));
        if(ignoreDirtyData!=null)
            ref.add(new StringRefAddr("ignoreDirtyData", ignoreDirtyData ));
        if(ignoreDirtyXML!=null)
            ref.add(new StringRefAddr("ignoreDirtyXML", ignoreDirtyXML ));
        if(locale!=null)
            ref.add(new StringRefAddr("locale", locale ));
        if(dateFormat!=null)
            ref.add(new StringRefAddr("dateFormat", dateFormat ));
        if(timeFormat!=null)
            ref.add(new StringRefAddr("timeFormat", timeFormat ));
        if(timestampFormat!=null)
            ref.add(new StringRefAddr("timestampFormat", timestampFormat ));
        if(decimalFormat!=null)
            ref.add(new StringRefAddr("decimalFormat", decimalFormat ));
        if(decimalSeparator!=null)
            ref.add(new StringRefAddr("decimalSeparator", decimalSeparator ));
        if(groupingSeparator!=null)
            ref.add(new StringRefAddr("groupingSeparator", groupingSeparator ));
        if(fileDescriptionExtension!=null)
            ref.add(new StringRefAddr("fileDescriptionExtension", fileDescriptionExtension ));
        if(dir4fileDescription!=null)
            ref.add(new StringRefAddr("dir4fileDescription", dir4fileDescription ));
        if(dialect!=null)
            ref.add(new StringRefAddr("dialect", dialect ));
        // 0x6 is 6, the initial width4SequenceNumberArea.
        if(width4SequenceNumberArea!=0x6)
            ref.add(new StringRefAddr("width4SequenceNumberArea", width4SequenceNumberArea+"" ));
        // 0x48 is 72, the initial boundary4source.
        if(boundary4source!=0x48)
            ref.add(new StringRefAddr("boundary4source", boundary4source+"" ));
        if(rowName!=null)
            ref.add(new StringRefAddr("rowName", rowName ));
        if(versionNumber!=null)
            ref.add(new StringRefAddr("versionNumber", versionNumber ));
        if(blockSize!=null)
            ref.add(new StringRefAddr("blockSize", blockSize ));
        if(deletesAreVisible!=null)
            ref.add(new StringRefAddr("deletesAreVisible", deletesAreVisible ));
        if(deletesAreBlank!=null)
            ref.add(new StringRefAddr("deletesAreBlank", deletesAreBlank ));
        if(missingMemoFile!=null)
            ref.add(new StringRefAddr("missingMemoFile", missingMemoFile ));
        if(loadIndices!=null)
            ref.add(new StringRefAddr("loadIndices", loadIndices ));
        // The key is spelled "ODBCTrimBehavior", the same key applyProperties reads back.
        if(odbcTrimBehavior!=null)
            ref.add(new StringRefAddr("ODBCTrimBehavior", odbcTrimBehavior ));

        if(caseInsensitive!=null)
            ref.add(new StringRefAddr("caseInsensitive", caseInsensitive ));
        if(emptyDecimalAsZero!=null)
            ref.add(new StringRefAddr("emptyDecimalAsZero", emptyDecimalAsZero ));
        if(collationSequence!=null)
            ref.add(new StringRefAddr("collationSequence", collationSequence ));
        // 0x3C is 60, the initial refreshInterval.
        if(refreshInterval!=0x3C)
            ref.add(new StringRefAddr("refreshInterval", refreshInterval+"" ));
        if(emptyStringAsNull!=null)
            ref.add(new StringRefAddr("emptyStringAsNull", emptyStringAsNull ));
        if(otherExtension!=null)
            ref.add(new StringRefAddr("otherExtension", otherExtension ));
        if(firstRowHasNames!=null)
            ref.add(new StringRefAddr("firstRowHasNames", firstRowHasNames ));

        return ref;

    }


    /**
     * Returns this object cast to the given class, or throws an SQLException
     * if this object is not an instance of it.
     */
    @Override
    public Object unwrap(Class cls) throws SQLException {
        try{
            // Class.cast throws ClassCastException when this object is not an instance of cls.
            // That exception is converted to an SQLException.
            return cls.cast(this);
        }catch(ClassCastException e){
            throw ConversionErrors.newSQLException("Unable to unwrap to "+ cls.toString(), 217353);
        }
    }

    /**
     * Returns true if this object is an instance of the given class.
     */
    @Override
    public boolean isWrapperFor(Class cls) throws SQLException {
        // A null class gives false here instead of throwing.
        return cls != null && cls.isInstance(this);
    }

    /**
     * Always throws SQLFeatureNotSupportedException, since java.util.logging is not used.
     */
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException{
        throw new SQLFeatureNotSupportedException("Datalink driver does not use java.util.logging.", ConversionErrors.getSQLState(0xA000), 0xA000);
    }
}
