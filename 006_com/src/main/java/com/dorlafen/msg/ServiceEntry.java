package com.dorlafen.msg;

import com.dorlafen.global.ObjectHashtable;
import com.dorlafen.json.JsonObject;
import com.dorlafen.json.PairList;

/**
 * The ServiceEntry is a entry for a service that can be used to decide of 
 * the service should be started up automatically
 */
public class ServiceEntry extends JsonObject implements Comparable {
	/**
	 * Constructs a new ServiceEntry
	 */
	public ServiceEntry() {
		super();
	}

	public ServiceEntry(JsonObject o) {
		// Works on a clone of the source's map, so later puts here do not change o's map.
		super((ObjectHashtable)o.getMap().clone());
	}
	
	public ServiceEntry(PairList propertyList) {
		super(propertyList.getPairs(), true);
	}
	
	/**
	 * The getName method returns the name of the service
	 *
	 * @return 	the service name, or an empty string if none is set
	 *
	 */
	public String getName() {
		String name = findString("name");
		// A missing name reads as "", so unnamed entries equal each other and the empty string.
		return name == null ? "" : name;
	}
	
	/**
	 * The setName method sets the name of the service
	 */
	public final void setName(String name) {
		this.put("name", name);
	}

	/**
	 * The getUrl method returns the URL used to reference the service's 
	 * default database
	 *
	 * @return 	the default url reference for the service
	 *
	 */
	public String getUrl() {
		return findString("url");
	}
	
	/**
	 * The isAutoStart method returns the auto start property of the service.
	 *
	 * @return 	if the service starts when the application is started
	 *
	 */
	public boolean isAutoStart() {
		return getBoolean("autoStart");
	}
	
	/**
	 * The setAutoStart method sets the auto start property of the service.
	 *
	 */
	public final void setAutoStart(boolean autoStart) {
		this.put("autoStart", autoStart ? Boolean.TRUE : Boolean.FALSE);
	}
	
	/**
	 * The equals method compares two ServiceEntry objects for equality.
	 *
	 * @return  if the ServiceEntry objects are equal
	 */
	public final boolean equals(Object object) {
		// Equality uses the exact name, while compareTo ignores case, so "Abc" and "abc" compare
		// as 0 but are not equal. A plain String name also matches.
		if (object instanceof ServiceEntry) {
			return getName().equals(((ServiceEntry)object).getName());
		} else if (object instanceof String) {
			return getName().equals((String)object);
		}
		return false;
	}
	
	/**
	 * The compareTo method defines a natural ordering for 
	 * ServiceEntry objects.
	 *
	 * @return  an indication of the comparison between two 
	 ServiceEntry objects
	 */
	public int compareTo(Object object) {
		if (object instanceof ServiceEntry) {
			return getName().compareToIgnoreCase(
				((ServiceEntry)object).getName()
			);
		} else if (object instanceof String) {
			return getName().compareToIgnoreCase((String)object);
		}
		// Objects that are neither entries nor strings always sort before this entry.
		return 1;
	}
	
	/**
	 * The isLogMessage method returns if a particular service object should
	 * log network transport messages for debugging purposes.
	 *
	 * @return 	if the service logs its messages
	 *
	 */
	public boolean isLogMessage() {
		return getBoolean("logMessage");
	}
	
	/**
	 * The setLogMessage method sets if a particular service object should
	 * log network transport messages for debugging purposes.
	 *
	 */
	public final void setLogMessage(boolean logMessage) {
		this.put("logMessage", logMessage ? Boolean.TRUE : Boolean.FALSE);
	}
	
	/**
	 * The getLogName method returns the message log file name.
	 *
	 * @return 	the log file name.
	 *
	 */
	public String getLogName() {
		return findString("logName");
	}
	
	/**
	 * The setLogName method sets the message log file name.
	 */
	public final void setLogName(String logName) {
		this.put("logName", logName);
	}
}
