package com.dorlafen.msg;

/**
 * The AbstractServiceEntry is a service with default constructors plugged in
 */
public abstract class AbstractServiceEntry extends ServiceEntry {	
	/**
	 * Constructs a new ServiceEntry with the given settings
	 */
	public AbstractServiceEntry(
		String name, boolean autoStart, boolean logMessage, String logName
	) {
		super();
		setName(name);
		setAutoStart(autoStart);
		// The log settings are stored only when logging is on, so a false flag leaves both keys
		// unset.
		if (logMessage) {
			setLogMessage(logMessage);
			setLogName(logName);
		}
	}
}
