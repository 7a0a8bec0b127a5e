package com.valsalia.msg;

/**
 * What a driver hands to the connections it opens: its name and version, which their metadata
 * reports.
 */
public class MessageCache {
	public final String driverName;
	public final int majorVersion;
	public final int minorVersion;
	public final String version;

	public MessageCache(String driverName, int majorVersion, int minorVersion, String version) {
		this.driverName = driverName;
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.version = version;
	}
}
