/*
 * Base server factory that validates monitor URLs, turns numeric event codes into short labels and
 * pipe-separated log lines, and writes the host's properties to a file. Each log case casts the
 * event to the type that code carries: MessageConnection for 200 to 203, OpenTableInfo for
 * 300/301, and Server for 100/101 and 999. setFilePath must be called before saveProperties.
 */
package com.valsalia.sql.admin;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.DateFormats;
import com.dorlafen.global.Clock;
import com.dorlafen.msg.Event;
import com.dorlafen.msg.MessageContext;
import com.dorlafen.msg.Server;
import com.dorlafen.msg.MessageConnection;
import com.dorlafen.msg.server.ServiceHost;
import com.valsalia.global.DriverRegistry;
import com.valsalia.monitor.OpenTableInfo;

import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.Date;

public abstract class AbstractServerMonitor implements com.dorlafen.msg.server.ServerFactory{
	public void setFilePath(String path) {
		this.filePath=path;
	}
	private String filePath;
	/**
	 * Chooses which of the two rejection messages parseUrl throws.
	 */
	private boolean filePath2=false;

	@Override
	public MessageContext parseUrl(String url) throws SQLException {
		MessageContext info=DriverRegistry.getMessageContext(url);
		// A null result from DriverRegistry means the URL was rejected. Both messages use error code
		// 32771.
		if( info==null ){
			 if(filePath2){
				 throw ErrorFactory.createException(url+"不是正确的监控地址,正确范例erp:dcs:////erp!",32771);
			 } else {
				 throw ErrorFactory.createException(url+" is not a valid jdbc urll!",32771);
			 }
		}
		return info;
	}

	@Override
	public String describeEvent(int eventType){
		// Codes 100 and 101 are logged by formatLogEntry but get " unknown " here.
		switch(eventType){
		   case 200:
				return " added ";
			case 201:
				return " removed ";
			case 202:
				return " begin execute sql: ";
			case 203:
				return " complete execute sql: ";
			case 300:
				return " open table ";
			case 301:
				return " close table ";
			case 999:
				return " sql exception ";
		}
		return " unknown ";
	}

	@Override
	public String formatLogEntry(int eventType,Event event){
		// Lines are pipe-separated, starting with the current time, for example
		// time|connection|connected|id2|description for code 200.
		StringBuffer buffer=new StringBuffer(255);
		// Codes not handled below return an empty string.
		switch(eventType){
			case 200:
			case 201:
				{
					buffer.append(DateFormats.formatDateTime(new Date(Clock.currentTimeMillis()))+"|");
					buffer.append("connection|");
					buffer.append((eventType==200)?"connected|":"closed|");
					MessageConnection connection=(MessageConnection)event;
					buffer.append(connection.getId2()+"|");
					buffer.append(connection.describe());
				}
				break;
			case 300:
			case 301:
				{
					buffer.append(DateFormats.formatDateTime(new Date(Clock.currentTimeMillis()))+"|");
					buffer.append("table|");
					buffer.append((eventType==300)?" opened|":"closed|");
					OpenTableInfo dbEvent=(OpenTableInfo)event;
					MessageConnection connection=dbEvent.getConnection();
					buffer.append(connection.getId2()+"|");
					buffer.append(dbEvent.getId()+"|");
					buffer.append(dbEvent.getTableName()+"|");
					buffer.append(dbEvent.getState());
				}
				break;
			case 100:
			case 101:
				{
					buffer.append(DateFormats.formatDateTime(new Date(Clock.currentTimeMillis()))+"|");
					buffer.append("server|");
					buffer.append((eventType==100)?"started|":"stopped|");
					Server connection=(Server)event;
					buffer.append(connection.getId2()+"|");
					buffer.append(connection.getName()+"|");
					buffer.append(connection.getUrl());
				}
				break;
			case 999:
				{
					// The stored error is cleared after reading, so each error is logged once;
					// with no error the result is empty.
					Server connection=(Server)event;
					Exception e=connection.getError();
					if(e==null) break;
					connection.setError(null);
					buffer.append(DateFormats.formatDateTime(new Date(Clock.currentTimeMillis()))+"|");
					if(e instanceof SQLException){
						SQLException o=(SQLException)e;
						buffer.append("sqlexception|");
						buffer.append(connection.getId2());
						// Follows the getNextException chain, adding one SQL state and message
						// pair per linked exception.
						while(o!=null){
							buffer.append("|"+o.getSQLState());
							buffer.append("|"+o.getMessage());
							o=o.getNextException();
						}
					} else {
						buffer.append("exception|");
						buffer.append(connection.getId2());
						buffer.append("|"+e.getMessage());
					}
				}
				break;
			case 202:
			case 203:
				{
					buffer.append(DateFormats.formatDateTime(new Date(Clock.currentTimeMillis()))+"|");
					buffer.append("sql|");
					buffer.append((eventType==202)?"started|":"completed|");
					MessageConnection connection=(MessageConnection)event;
					buffer.append(connection.getId2()+"|");
					buffer.append(connection.getLabel());
				}
				break;
		}
		return buffer.toString();
	}

	@Override
	public void saveProperties(ServiceHost sm){
		// The stream is closed by try-with-resources; any failure, including an unset path, is not
		// reported to the caller.
		try (FileOutputStream out = new FileOutputStream(filePath)) {
			sm.getProperties().store(out, "");
		} catch (Exception e) {
		}
	}
}
