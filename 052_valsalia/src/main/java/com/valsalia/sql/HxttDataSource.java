/*
 * Holds the settings for a JDBC connection to a family of drivers that is chosen by a subprotocol
 * name, and exposes them as a bean-style DataSource. Settings come in through setters, through
 * setUrl (which parses a URL into subprotocol, host, port and database), or through the Properties
 * constructor. getConnection copies every setting that is set or changed from its default into a
 * Properties object. openConnection then loads the matching driver class from
 * SQLState.Driver_Infos, at most once per table row per JVM through a shared static flag array,
 * and hands off to DriverManager with the URL from getUrl. getReference exports the same settings
 * as string addresses for JNDI, under the keys that the Properties constructor reads. Many boolean
 * options are kept as strings so that null can mean unset; an unset option is left out of both the
 * Properties and the Reference.
 */
package com.valsalia.sql;

import com.valsalia.global.Context;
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

public class HxttDataSource implements DataSource, Serializable, Referenceable
{
  
  /**
   * Transient, so after deserialization the writer is null and print/println do nothing until a
   * new writer is set.
   */
  private transient PrintWriter logWriter = null;

  /**
   * Only stored and returned here; getConnection does not copy it into the connection Properties.
   */
  private int loginTimeout = 0;

  public PrintWriter getLogWriter() throws SQLException {
    return logWriter;
  }

  public void setLogWriter(PrintWriter value) throws SQLException {
    logWriter = value;
  }

  /**
   * Does nothing when no writer is set. It locks on the writer itself, so callers sharing one
   * writer do not interleave within a single print.
   */
  void print(Object s) {
    if (logWriter != null) {
      synchronized(logWriter) {
        logWriter.print(s);
      }
    }
  }
  void println(Object s) {
    if (logWriter != null) {
      synchronized(logWriter) {
        logWriter.println(s);
      }
    }
  }

  /**
   * Reports that java.util.logging is not supported by always throwing.
   */
  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  /**
   * Only unwraps to a type this object already is; any other interface gets an SQLException built
   * by SQLState with the code shown.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this)) return iface.cast(this);
    throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 139264);
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }

  public int getLoginTimeout() throws SQLException {
    return loginTimeout;
  }

  public void setLoginTimeout(int value) throws SQLException {
    loginTimeout = value;
  }

  private String subprotocol = null;
  
  public String getSubprotocol() {
    return subprotocol;
  }

  public void setSubprotocol(String value) {
    subprotocol = value;
  }
  
  /**
   * Null means no host; getUrl then leaves the host:port part out of the built URL.
   */
  private String host = null;
  public String getHost() {
    return host;
  }
  /**
   * Trims the input. A null or blank value clears the host and sets port to 0. A real host keeps
   * the current port if it is positive, otherwise it restores 8029. Example: setHost(" ") makes
   * port 0, then setHost("a") makes port 8029.
   */
  public void setHost(String value) {
    if (value == null || (value=value.trim()).length()==0) {
      host = null;
      port = 0;
    } else {
      host = value;
      if(port<=0) port = 8029;
    }
  }
  
  /**
   * serverName, portNumber and databaseName are the usual DataSource bean property names; each
   * pair of methods delegates to the matching host, port or database accessor.
   */
  public void setServerName(String value) {
    setHost(value);
  }

  public String getServerName() {
    return getHost();
  }
  /**
   * Starts at 8029. setPort only accepts positive values, so 0 can only come from clearing the
   * host in setHost.
   */
  private int port = 8029;
  public int getPort() {
    return port;
  }
  /**
   * Zero or negative input is ignored and the previous port stays, so setPort(0) cannot undo a
   * port.
   */
  public void setPort(int value) {
    if (value > 0) port = value;
  }

  public int getPortNumber() {
    return getPort();
  }

  public void setPortNumber(int value) {
    setPort(value);
  }
  
  private String serverType = null;
  public String getServerType() {
    return serverType;
  }
  public void setServerType(String value) {
    serverType = value;
  }

  private String database = null;
  public String getDatabase() {
    return database;
  }
  public void setDatabase(String value) {
    database = value;
  }

  public String getDatabaseName() {
    return getDatabase();
  }

  public void setDatabaseName(String value) {
    setDatabase(value);
  }

  private String username = null;
  public String getUsername() {
    return username;
  }
  /**
   * Trims the input, and a blank value becomes null, so getConnection sends no user unless a
   * caller passes one.
   */
  public void setUsername(String value) {
    if (value == null || (value=value.trim()).length()==0)
      username = null;
    else username = value;
  }

  public String getUser() {
    return getUsername();
  }

  public void setUser(String value) {
    setUsername(value);
  }

  public String getUserName() {
    return getUsername();
  }

  public void setUserName(String value) {
    setUsername(value);
  }

  private String password = null;
  /**
   * Also trimmed, so leading and trailing spaces are dropped, and a blank value becomes null.
   */
  public void setPassword(String value) {
    if (value == null || (value=value.trim()).length()==0)
      password = null;
    else
      password = value;
  }

  public String getPassword() {
    return password;
  }
  private String charSet = null;

  public String getCharSet() {
    return charSet;
  }

  public void setCharSet(String value) {
    charSet = value;
  }

  private String lockType = null;
  public String getLockType() {
    return lockType;
  }
  public void setLockType(String value) {
    lockType = value;
  }
  /**
   * The default of 1000 is still sent by getConnection and getReference, because both send any
   * value of 0 or more.
   */
  private int lockTimeout = 1000;
  public int getLockTimeout() {
    return lockTimeout;
  }
  public void setLockTimeout(int value) {
    lockTimeout = value;
  }

  private String tmpdir = null;
  public String getTmpdir() {
    return tmpdir;
  }
  public void setTmpdir(String value) {
    tmpdir = value;
  }

  /**
   * This default of 2, and the 4096 and 30 below, are sent only when changed. The same literals
   * are repeated in the comparisons in getConnection and getReference, so a new default must be
   * changed in all three places.
   */
  private int delayedClose = 2;
  public int getDelayedClose() {
    return delayedClose;
  }
  public void setDelayedClose(int value) {
    delayedClose = value;
  }
  
  private int maxCacheSize = 4096;
  public int getMaxCacheSize() {
    return maxCacheSize;
  }
  public void setMaxCacheSize(int value) {
    maxCacheSize = value;
  }

  private int maxIdleTime = 30;
  public int getMaxIdleTime() {
    return maxIdleTime;
  }
  public void setMaxIdleTime(int value) {
    maxIdleTime = value;
  }
    
  private String cryptType = null;
  public String getCryptType() {
    return cryptType;
  }
  public void setCryptType(String value) {
    cryptType = value;
  }

  private String cryptKey = null;
  public String getCryptKey() {
    return cryptKey;
  }

  public void setCryptKey(String value) {
    cryptKey = value;
  }

  /**
   * Stored as text so that null means unset; the getter reports false while it is unset.
   */
  private String storeCryptKey = null;
  public boolean getStoreCryptKey() {
    return (storeCryptKey!=null && storeCryptKey.equalsIgnoreCase("true"));
  }

  /**
   * Stores "true" or "false", and that text is what getConnection passes on.
   */
  public void setStoreCryptKey(boolean value) {
    storeCryptKey = value+"";
  }
  
  private String schemaFile = null;

  public String getSchemaFile() {
    return schemaFile;
  }

  public void setSchemaFile(String value) {
    schemaFile = value;
  }

  private String fileExtension = null;

  public String getFileExtension() {
    return fileExtension;
  }

  public void setFileExtension(String value) {
      fileExtension = value;
  }


  private String csvfileExtension = null;

  public String getCsvfileExtension() {
      return csvfileExtension;
  }

  public void setCsvfileExtension(String csvfileExtension) {
      this.csvfileExtension = csvfileExtension;
  }

  
  private String csvSeparator = null;
  
  public String get_CSV_Separator() {
    return csvSeparator;
  }
  
  public void set_CSV_Separator(String value) {
    csvSeparator = value;
  }

  private String csvQuoter = null;

  public String get_CSV_Quoter() {
    return csvQuoter;
  }
  
  public void set_CSV_Quoter(String value) {
    csvQuoter = value;
  }

  private String csvHeader = null;

  public String get_CSV_Header() {
    return csvHeader;
  }
  
  public void set_CSV_Header(String value) {
    csvHeader = value;
  }

  private String csvComment = null;

  public String get_CSV_Comment() {
    return csvComment;
  }
  
  public void set_CSV_Comment(String value) {
    csvComment = value;
  }
  
  private String soloMode = null;
  
  /**
   * Unset counts as true here, unlike readOnlyMode, which counts unset as false.
   */
  public boolean getSoloMode() {
    return soloMode == null || soloMode.equalsIgnoreCase("true");
  }
  public void setSoloMode(boolean value) {
    soloMode = value+"";
  }
  
  private String readOnlyMode = null;
  public boolean getReadOnlyMode() {
    return (readOnlyMode!=null && readOnlyMode.equalsIgnoreCase("true"));
  }
  public void setReadOnlyMode(boolean value) {
    readOnlyMode = value+"";
  }


  private String odbcTrimBehavior = null;
  /**
   * Unset counts as true, the same as soloMode.
   */
  public boolean getODBCTrimBehavior() {
    return odbcTrimBehavior == null || odbcTrimBehavior.equalsIgnoreCase("true");
  }
  public void setODBCTrimBehavior(boolean value) {
    odbcTrimBehavior = value+"";
  }

  private String otherExtension = null;

  public String getOtherExtension() {
      return otherExtension;
  }

  public void setOtherExtension(String otherExtension) {
      this.otherExtension = otherExtension;
  }

  private String firstRowHasNames = null;

  /**
   * True unless the stored text is "false" in any case, so unset counts as true.
   */
  public boolean getFirstRowHasNames() {
    return firstRowHasNames == null || !firstRowHasNames.equalsIgnoreCase("false");
  }

  public void setFirstRowHasNames(boolean value) {
    firstRowHasNames = value+"";
  }

  
  /**
   * Sent only when changed from 10 and not negative.
   */
  private int maxScanRows = 10;

  public int getMaxScanRows() {
    return maxScanRows;
  }

  public void setMaxScanRows(int value) {
    maxScanRows = value;
  }

  private String ignoreDirtyData = null;

  public boolean getIgnoreDirtyData() {
      return ignoreDirtyData != null && ignoreDirtyData.equalsIgnoreCase("true");
  }

  public void setIgnoreDirtyData(boolean value) {
      ignoreDirtyData = value+"";
  }

  private String ignoreDirtyXml = null;

  public boolean getIgnoreDirtyXML() {
      return ignoreDirtyXml != null && ignoreDirtyXml.equalsIgnoreCase("true");
  }

  public void setIgnoreDirtyXML(boolean value) {
      ignoreDirtyXml = value+"";
  }

  private String versionNumber = null;
  public String getVersionNumber() {
    return versionNumber;
  }
  public void setVersionNumber(String value) {
    versionNumber = value;
  }

  private String blockSize = null;

  public String getBlockSize() {
      return blockSize;
  }

  public void setBlockSize(String blockSize) {
      this.blockSize = blockSize;
  }

  private String deletesAreVisible = null;

  public String getDeletesAreVisible() {
      return deletesAreVisible;
  }

  public void setDeletesAreVisible(String deletesAreVisible) {
      this.deletesAreVisible = deletesAreVisible;
  }

  private String missingMemoFile = null;

  public String getMissingMemoFile() {
      return missingMemoFile;
  }

  public void setMissingMemoFile(String missingMemoFile) {
      this.missingMemoFile = missingMemoFile;
  }
  
  private String loadIndices = null;

  public String getLoadIndices() {
      return loadIndices;
  }

  public void setLoadIndices(String value) {
      this.loadIndices = value;
  }
    
  private String url = null;
  // true when the url was parsed successfully and is returned as given
  private boolean urlParsed = false;

  /**
   * Trims the input, and a blank value clears the URL. For a non-blank value,
   * HxttDriver.parseConnectionInfo is run. A null result returns early with only the url field
   * changed. A non-null result copies the subprotocol (column 0 of Driver_Infos row driverIndex),
   * the host, the port and the database, then marks the URL as parsed. setHost runs before setPort
   * so that a parsed positive port overrides the 8029 that setHost may restore, while a host of
   * null followed by a port of 0 leaves the port at 0.
   */
  public void setUrl(String value) {
    if (value == null || (value=value.trim()).length()==0) {
      url = null;
      urlParsed = false;
    } else {
      url = value;
      Context info = HxttDriver.parseConnectionInfo(value);
      if (info == null) return;
      setSubprotocol(SQLState.Driver_Infos[info.driverIndex][0]);
      setHost(info.host);
      setPort(info.port);
      setDatabase(info.database);
      urlParsed = true;
    }
  }

  public String getUrl() {
    if (urlParsed) {
      return url;
    } else {
      String uri = "jdbc:"+subprotocol+"://";
      if (host != null) uri += host + ":" + port;
      uri += "/";
      if (database != null) uri += database;
      return uri;
    }
  }

  public void setURL(String value) {
    setUrl(value);
  }

  public String getURL() {
    return getUrl();
  }
  
  public HxttDataSource() {}
  
  /**
   * The url key is applied first, so the explicit subprotocol, host, port and database keys
   * override the parsed parts; an empty value for those four keys is ignored. Numeric keys go
   * through Integer.parseInt, so non-numeric text throws NumberFormatException. A boolean key
   * becomes true only for "true" in any case; any other text becomes false, and an absent key
   * leaves the option unset.
   */
  public HxttDataSource(Properties info) throws Exception{ 
        
    String url = info.getProperty("url");
    setUrl(url);
    String sub = info.getProperty("subprotocol");
    if(sub != null) {
      if(sub.length() != 0)
        setSubprotocol(sub);
    }
    // A subprotocol is required. Because this object is new, a URL that is set but not marked
    // parsed means the parser rejected it, which gives the first message. Otherwise no subprotocol
    // was supplied at all.
    if(subprotocol == null){
        if(this.url != null && !urlParsed) throw new Exception(
                "A wrong url: "+this.url);
        else throw new Exception("subprotocol can't be null! Now supports " +
                "DBF, Text, Paradox, Access, and Excel.");
    }
    String host = info.getProperty("host");
    if(host != null) {
      if(host.length() != 0)
        setHost(host);
    }
    String port = info.getProperty("port");
    if(port != null) {
      if(port.length() != 0)
        setPort(Integer.parseInt(port));
    }
    String db = info.getProperty("database");
    if(db != null) {
      if(db.length() != 0)
        setDatabase(db);
    }
    // Absent keys give null here, which leaves these fields unset; setUsername and setPassword
    // also turn blank text into null.
    setServerType(info.getProperty("serverType"));
    setUsername(info.getProperty("username"));
    setPassword(info.getProperty("password"));
    setCharSet(info.getProperty("charSet"));
    setLockType(info.getProperty("lockType"));
    
    String lockTimeout = info.getProperty("lockTimeout");
    if(lockTimeout != null) setLockTimeout(Integer.parseInt(lockTimeout));
	
    
    setTmpdir(info.getProperty("tmpdir"));
    
    String delayedClose = info.getProperty("delayedClose");
    if(delayedClose != null) setDelayedClose(Integer.parseInt(delayedClose));
    
    String maxCacheSize  = info.getProperty("maxCacheSize");
    if(maxCacheSize != null) setMaxCacheSize(Integer.parseInt(maxCacheSize));
    
    String maxIdleTime  = info.getProperty("maxIdleTime");
    if(maxIdleTime != null) setMaxIdleTime(Integer.parseInt(maxIdleTime));

    setCryptType(info.getProperty("cryptType"));
    setCryptKey(info.getProperty("cryptKey"));
    
    String storeCryptKey  = info.getProperty("storeCryptKey");
    if(storeCryptKey != null) setStoreCryptKey(
            "true".equalsIgnoreCase(storeCryptKey));
    
    setSchemaFile(info.getProperty("schemaFile"));
    
    setFileExtension(info.getProperty("fileExtension"));

    setCsvfileExtension(info.getProperty("csvfileExtension"));

    set_CSV_Separator(info.getProperty("_CSV_Separator"));
    set_CSV_Quoter(info.getProperty("_CSV_Quoter"));
    set_CSV_Header(info.getProperty("_CSV_Header"));
    set_CSV_Comment(info.getProperty("_CSV_Comment"));

    String soloMode = info.getProperty("soloMode");
    if(soloMode != null) setSoloMode("true".equalsIgnoreCase(soloMode));
    
    String rom = info.getProperty("readOnlyMode");
    if(rom != null) setReadOnlyMode("true".equalsIgnoreCase(rom));
    
    String maxScanRows = info.getProperty("maxScanRows");
    if(maxScanRows != null) setMaxScanRows(Integer.parseInt(maxScanRows));
    
    String ignoreDirtyData = info.getProperty("ignoreDirtyData");
    if(ignoreDirtyData != null) setIgnoreDirtyData(
            "true".equalsIgnoreCase(ignoreDirtyData));
    
    String ignoreDirtyXml = info.getProperty("ignoreDirtyXML");
    if(ignoreDirtyXml != null) setIgnoreDirtyXML(
            "true".equalsIgnoreCase(ignoreDirtyXml));

    setVersionNumber(info.getProperty("versionNumber"));
    
    setBlockSize(info.getProperty("blockSize"));

    setDeletesAreVisible(info.getProperty("DeletesAreVisible"));
    
    setMissingMemoFile(info.getProperty("MissingMemoFile"));
    
    setLoadIndices(info.getProperty("loadIndices"));

    String ODBCTrimBehavior = info.getProperty("ODBCTrimBehavior");
    if(ODBCTrimBehavior != null) setODBCTrimBehavior(
            "true".equalsIgnoreCase(ODBCTrimBehavior));

    setOtherExtension(info.getProperty("OtherExtension"));

    String FirstRowHasNames = info.getProperty("FirstRowHasNames");
    if(FirstRowHasNames != null) {
        setFirstRowHasNames("true".equalsIgnoreCase(FirstRowHasNames));
    }
  }
  
  /**
   * Uses the stored username and password, which may be null.
   */
  public Connection getConnection() throws SQLException {
    return getConnection(username, password);
  }

  /**
   * A null argument falls back to the stored value. Host and port are not put in the Properties;
   * they reach the driver only inside the URL from getUrl. The user goes in under the key "user",
   * while the constructor and getReference use "username".
   */
  public Connection getConnection(String user, String pwd) throws SQLException {

    if (user == null) user = username;
    if (pwd == null) pwd = password;
    
    Properties info = new Properties();
    if (this.subprotocol != null) info.put("subprotocol", subprotocol);
    if (this.serverType != null) info.put("serverType", serverType);
    if (user != null) info.put("user", user);
    if (pwd != null) info.put("password", pwd);
    if (database != null) info.put("database", database);
    if (charSet != null) info.put("charSet",charSet);
    if (lockType != null) info.put("lockType",lockType);
    // Sent whenever it is 0 or more, so the default of 1000 is included.
    if (lockTimeout >= 0) info.put("lockTimeout",""+lockTimeout);
    if (tmpdir != null) info.put("tmpdir",tmpdir);
    if (delayedClose != 2) info.put("delayedClose",""+delayedClose);
    if (maxCacheSize != 4096) info.put("maxCacheSize", ""+maxCacheSize);
    if (maxIdleTime != 30) info.put("maxIdleTime", ""+maxIdleTime);
    if (cryptType != null) info.put("cryptType", cryptType);
    if (cryptKey != null) info.put("cryptKey", cryptKey);
    if (storeCryptKey != null) info.put("storeCryptKey", storeCryptKey);
    if (schemaFile != null) info.put("schemaFile", schemaFile);
    if (fileExtension != null) info.put("fileExtension", fileExtension);
    if (csvfileExtension != null) info.put("csvfileExtension", 
            csvfileExtension);
    if (csvSeparator != null) info.put("_CSV_Separator", csvSeparator);
    if (csvQuoter != null) info.put("_CSV_Quoter", csvQuoter);
    if (csvHeader != null) info.put("_CSV_Header", csvHeader);
    if (csvComment != null) info.put("_CSV_Comment", csvComment);
    if (soloMode != null) info.put("soloMode", soloMode);
    // 10 is the default; negative values are also skipped.
    if (maxScanRows != 10 && maxScanRows>=0) 
        info.put("maxScanRows", ""+maxScanRows);
    if (ignoreDirtyData != null) info.put("ignoreDirtyData", 
            ignoreDirtyData);
    if (ignoreDirtyXml != null) info.put("ignoreDirtyXML", ignoreDirtyXml);
    if (versionNumber != null) info.put("versionNumber", versionNumber);
    if (blockSize != null) info.put("blockSize", blockSize);
    if (deletesAreVisible != null) info.put("DeletesAreVisible", deletesAreVisible);
    if (missingMemoFile != null) info.put("MissingMemoFile", missingMemoFile);
    if (loadIndices != null) info.put("loadIndices", loadIndices);
    if (readOnlyMode != null) info.put("readOnlyMode", readOnlyMode);
    if (odbcTrimBehavior != null) info.put("ODBCTrimBehavior", odbcTrimBehavior);
    if (otherExtension != null) info.put("OtherExtension", otherExtension);
    if (firstRowHasNames != null) info.put("FirstRowHasNames", firstRowHasNames);
    return openConnection(info);
  }

  // one flag per entry of SQLState.Driver_Infos, set once its driver class is loaded
  private static boolean[] driverLoaded = new boolean[SQLState.Driver_Infos.length];
  /**
   * Finds the Driver_Infos row whose column 0 matches the subprotocol, ignoring case, and loads
   * and instantiates the class named in column 2 of that row. The shared static flag is set only
   * after that succeeds, so a failed load is tried again on the next call. With no matching row,
   * no class is loaded and DriverManager searches the drivers it already has.
   */
  private Connection openConnection(Properties info) throws SQLException{
    int driverNum = -1;
    if (subprotocol != null)
      for (int i=0; i<SQLState.Driver_Infos.length; i++)
        if (subprotocol.equalsIgnoreCase(
            SQLState.Driver_Infos[i][0])) {
          driverNum = i;
          break;
        }
    
    if (driverNum >= 0  && driverNum < SQLState.Driver_Infos.length) {
      if (!driverLoaded[driverNum]) {
        try {
          Class.forName(SQLState.Driver_Infos[driverNum][2]).newInstance();
        } catch (Exception e) {
          // Wraps the cause with the code shown, writes the cause's message to the log writer if
          // one is set, and then throws.
          SQLException e1 = SQLState.SQLException
            ("Failed to load Driver class: "+
             SQLState.Driver_Infos[driverNum][2], e, 32768);
          PrintWriter pw = getLogWriter();
          if (pw != null) 
            pw.println(e.getMessage());
          throw e1;
        }
        driverLoaded[driverNum] = true;
      }
      if (username != null && info.get("user") == null)
        info.put("user", username);
      // Both branches use the same URL; the matching branch differs only in having made sure its
      // driver class is loaded.
      return DriverManager.getConnection(getUrl(), info);
    } else {
      return DriverManager.getConnection(getUrl(), info);
    }
  }
  
  /**
   * Builds a Reference that names this class and the factory class
   * com.valsalia.sql.HxttObjectFactory, with no factory location. Each address key matches a key
   * read by the Properties constructor, for example "username" rather than "user". The same skip
   * rules as in getConnection apply to defaults and nulls.
   */
  public Reference getReference() throws NamingException {

    Reference ref = new Reference(getClass().getName(),
                                  "com.valsalia.sql.HxttObjectFactory",
                                  null);
    
    // subprotocol and database are added even when null; the other string settings are added only
    // when set.
    ref.add(new StringRefAddr("subprotocol", subprotocol));
    // Port and serverType are exported only together with a host, so a data source without a host
    // carries neither of them.
    if (host != null) {
      ref.add(new StringRefAddr("host", host));
      ref.add(new StringRefAddr("port", ""+port));
      ref.add(new StringRefAddr("serverType", serverType));
    }
    ref.add(new StringRefAddr("database", database));
    if (username != null)
      ref.add(new StringRefAddr("username", username));
    if (password != null)
      ref.add(new StringRefAddr("password", password));
    if (charSet != null)
      ref.add(new StringRefAddr("charSet",charSet));
    if (lockType != null)
      ref.add(new StringRefAddr("lockType",lockType));
    if (lockTimeout >= 0)
      ref.add(new StringRefAddr("lockTimeout",""+lockTimeout));
    if (schemaFile != null)
      ref.add(new StringRefAddr("schemaFile",schemaFile));
    if (tmpdir != null)
      ref.add(new StringRefAddr("tmpdir",tmpdir));
    if (delayedClose != 2)
      ref.add(new StringRefAddr("delayedClose",""+delayedClose));
    if (maxCacheSize != 4096)
      ref.add(new StringRefAddr("maxCacheSize",""+maxCacheSize));
    if (maxIdleTime != 30)
      ref.add(new StringRefAddr("maxIdleTime",""+maxIdleTime));
    if (fileExtension != null)
      ref.add(new StringRefAddr("fileExtension",fileExtension));
    if (csvfileExtension != null)
      ref.add(new StringRefAddr("csvfileExtension",csvfileExtension));
    if (csvSeparator != null)
      ref.add(new StringRefAddr("_CSV_Separator",csvSeparator));
    if (csvQuoter != null)
      ref.add(new StringRefAddr("_CSV_Quoter",csvQuoter));
    if (csvHeader != null)
      ref.add(new StringRefAddr("_CSV_Header",csvHeader));
    if (csvComment != null)
      ref.add(new StringRefAddr("_CSV_Comment",csvComment));
    if (soloMode != null)
      ref.add(new StringRefAddr("soloMode",soloMode));
    if (readOnlyMode != null)
      ref.add(new StringRefAddr("readOnlyMode",readOnlyMode));
    // Same rule as in getConnection: skipped at the default of 10 or when negative.
    if (maxScanRows != 10 && maxScanRows >= 0)
      ref.add(new StringRefAddr("maxScanRows", ""+maxScanRows));
    
    if (ignoreDirtyData != null)
      ref.add(new StringRefAddr("ignoreDirtyData", ignoreDirtyData));
    if (ignoreDirtyXml != null)
      ref.add(new StringRefAddr("ignoreDirtyXML", ignoreDirtyXml));
    if (versionNumber != null)
      ref.add(new StringRefAddr("versionNumber", versionNumber));
    if (blockSize != null)
      ref.add(new StringRefAddr("blockSize", blockSize));
    if (deletesAreVisible != null)
      ref.add(new StringRefAddr("DeletesAreVisible", deletesAreVisible));
    if (missingMemoFile != null)
      ref.add(new StringRefAddr("MissingMemoFile", missingMemoFile));
    if (loadIndices != null)
      ref.add(new StringRefAddr("loadIndices", loadIndices));
    
    if (odbcTrimBehavior != null)
      ref.add(new StringRefAddr("ODBCTrimBehavior", odbcTrimBehavior));
    if (otherExtension != null)
      ref.add(new StringRefAddr("OtherExtension", otherExtension));
    if (firstRowHasNames != null)
      ref.add(new StringRefAddr("FirstRowHasNames", firstRowHasNames));

    return ref;
  }
  
}
