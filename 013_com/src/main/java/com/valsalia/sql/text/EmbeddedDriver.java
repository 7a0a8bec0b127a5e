package com.valsalia.sql.text;

import com.valsalia.sql.HxttDriver;

import java.util.Properties;

/**
 * An embedded driver for text tables.
 */
 public class EmbeddedDriver extends HxttDriver {
  public EmbeddedDriver() throws java.sql.SQLException {
 super(4);
 }
 /**
 * Attempts to make a database connection to the given URL. Returns "null" if this driver does not accept the given URL.
 * <br><br>An error while initializing the connection, such as a database folder that isn't there, is thrown as an SQLException.
 *<br><br>
 *@param url A database url
 *@param prop A list of tag/value pairs as arbitrary string tags and
 *              values accepted by the driver during the connection process.
 *@return a <code>Connection</code> object that represents a
 *              connection to the URL
 */
 public java.sql.Connection connect(String url, Properties prop)throws java.sql.SQLException{
 if (!acceptsURL(url)) return null;
 com.valsalia.concurrent.ConnectionConfig config = com.valsalia.global.DriverRegistry.parseWithProperties(driverKind, url, prop);
 if (config.databasePath.length() == 0) {
 config.databasePath = null;
 } else if(config.databasePath.length() > 0 && (config.databasePath.charAt(config.databasePath.length() - 1) == '/' || config.databasePath.charAt(config.databasePath.length() - 1) == '\\')) {
 config.databasePath = config.databasePath.substring(0, config.databasePath.length() - 1); // drop the trailing '/' or '\\'
 }
 TextDatabase database =  new TextDatabase(config, HxttDriver.getSharedContext());
 try {
 database.initialize();
 } catch (Throwable th) {
 if (th instanceof java.sql.SQLException) throw (java.sql.SQLException) th;
 throw new java.sql.SQLException(th.toString(), th);
 }
 return database;
 }
 }
