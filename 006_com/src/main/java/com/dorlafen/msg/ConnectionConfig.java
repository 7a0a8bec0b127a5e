/*
 * Parses a connection's Properties into public fields in one constructor pass: host, port,
 * credentials, lock and idle limits, server type, a composed full URL and an optional Calendar.
 * Static helpers read string and boolean properties with a default or a primary/secondary key
 * fallback, and the instance versions apply them to the stored properties. When properties is null
 * the constructor only records the id, url, path and properties, and local then follows the
 * argument alone.
 */
package com.dorlafen.msg;

import com.dorlafen.global.TimeUtil;

import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

public class ConnectionConfig {
	public int connectionId;
	
	public String rawUrl = null;
	public String baseUrl = null;
	public String fullUrl = null;
	
	public String path;
	public String host = null;
	public String port = null;
	public String token;
	public String user = null;
	public String password = null;
	public String charSet = null;
	public int lockTimeout = 1000;
	/**
	 * Held in milliseconds; the maxIdleTime property is read in minutes and converted below.
	 */
	public int maxIdleMillis = 30 * 60 * 1000;
	public Calendar calendar = null;
	public boolean local;
	public boolean proxied = false;
	public int serverType;
	public boolean keepAlive = false;
	public Properties properties;

	public String getProperty(String name) {
		return properties == null ? null : properties.getProperty(name);
	}
	
	public ConnectionConfig(
		int connectionId,
		String extra,
		boolean local,
		String url,
		Properties properties,
		String path
	) {
		this.connectionId = connectionId; 
		this.properties = properties; 
		baseUrl = url;
		rawUrl = baseUrl;
		this.path = path;

		if (properties != null) {
			token = properties.getProperty("token");
			host = properties.getProperty("host");
			// An empty host is treated as absent, so it gets no port and cannot make the
			// connection proxied.
			if (host != null && host.length() == 0) {
				host = null;
			}

			if (host != null) {
				port = properties.getProperty("port");
				// A host given without a port gets 8029, the same default ServiceSession.getPort
				// applies.
				if (port == null) {
					port = "8029";
				}
			}
	
			user = properties.getProperty("user");
			password = properties.getProperty("password");
			// Read through getStringValue, so a stored "null" or empty charSet becomes null.
			charSet = getStringValue(properties, "charSet", null);
	
			String lockTimeoutText = properties.getProperty("lockTimeout");
			if (lockTimeoutText != null) {
				// Non-numeric text throws NumberFormatException; zero falls back to 1000, while a
				// negative value is kept.
				lockTimeout = Integer.parseInt(lockTimeoutText);
				if (lockTimeout == 0) {
					lockTimeout = 1000;
				}
			}
	
			String maxIdleMillisText = properties.getProperty("maxIdleTime");
			if (maxIdleMillisText != null) {
				// The value is in minutes and clamped before conversion: "0" or less gives 30,
				// above 1440 gives 1440, so "45" ends as 2,700,000 ms and "2000" as 86,400,000 ms.
				maxIdleMillis = Integer.parseInt(maxIdleMillisText);
				if (maxIdleMillis <= 0) {
					maxIdleMillis = 30;
				} else if (maxIdleMillis > (24 * 60)){
					// 24 hours is max
					maxIdleMillis = 24 * 60;
				}
				maxIdleMillis = maxIdleMillis * 60 * 1000;
			}
	
			// Any serverType other than 5 lets a host mark the connection proxied; 5 leaves
			// proxied false even with a host.
			serverType = (ServerTypes.parse(properties.getProperty("serverType")));
			if (serverType != 5) {
				// a host makes the connection proxied
				if (host != null) {
					proxied = true;
					if (serverType == 0) {
						// default server type when none is set
						serverType = 1;
						// Writes the default back into the caller's Properties object, so later
						// readers of serverType see the chosen name.
						properties.setProperty(
							"serverType", ServerTypes.NAMES[serverType]
						);
					}
				}
			}

			if (url != null) {
				// Path must be non-null whenever url is; after lowercasing, one trailing slash or
				// backslash is dropped.
				fullUrl = path.toLowerCase();
				if (
					fullUrl.length() > 0
					&& (
						fullUrl.charAt(fullUrl.length() - 1) == '/'
						|| fullUrl.charAt(fullUrl.length() - 1) == '\\'
					)
				)
					fullUrl = fullUrl.substring(0, fullUrl.length() - 1);
				if (host == null) {
					fullUrl = extra + "/" + fullUrl;
				} else {
					// Example: host h, port 8029, extra x and path Data/ give //h:8029/x, then the
					// type name with no slash before it, then /data.
					fullUrl = "//" + host + ":" + port + "/" + extra + 
						ServerTypes.NAMES[serverType] + "/" + fullUrl;
				}
				
				// The token is appended as a query after the whole URL, in either form.
				if (token != null) {
					fullUrl = fullUrl + "?token=" + token;
				}
			}

			String timezone = properties.getProperty("timezone");
			if (timezone != null) {
				// "local" in any case uses TimeUtil.localCalendar; other ids go to
				// TimeZone.getTimeZone, which yields GMT for an unknown id; without the property
				// calendar stays null.
				if (timezone.equalsIgnoreCase("local")) {
					calendar = TimeUtil.localCalendar();
				} else {
					calendar = Calendar.getInstance(TimeZone.getTimeZone(timezone));
				}
			}
		}

		// Any host overrides the local argument.
		this.local = (host == null && local);
	}
	
	public final String getPropertyFallback(
		String primary, String secondary
	) {
		return getPropertyFallback(properties, primary, secondary);
	}

	/**
	 * The primary key wins whenever present, even if empty; null properties give null.
	 */
	public final static String getPropertyFallback(
		Properties properties, String primary, String secondary
	) {
		String propertyValue = null;
		if (properties != null) {
			propertyValue = properties.getProperty(primary);
			if (propertyValue == null) {
				propertyValue = properties.getProperty(secondary);
			}
		}

		return propertyValue;
	}

	public final String getStringValue(String name, String default_) {
		return getStringValue(properties, name, default_);
	}
	
	/**
	 * A missing key or null properties give default_, but a stored "null" or empty value gives
	 * null rather than the default.
	 */
	public final static String getStringValue(
		Properties properties, String name, String default_
	) {
		String propertyValue = null;
		if (properties != null) {
			propertyValue = properties.getProperty(name);
			if (propertyValue == null) {
				propertyValue = default_;
			} else if ("null".equals(propertyValue) || propertyValue.length() ==  0) {
				propertyValue = null;
			}
		} else {
			propertyValue = default_;
		}
		return propertyValue;
	}
	
	public final boolean getBooleanProperty(String name, boolean default_) {
		return getBooleanProperty(properties, name, default_);
	}
	
	/**
	 * Only a present value equal to true, ignoring case, gives true; any other present text gives
	 * false, and only a missing key or null properties give default_.
	 */
	public final static boolean getBooleanProperty(
		Properties properties, String name, boolean default_
	) {
		String propertyValue;
		if (properties != null) {
			propertyValue = properties.getProperty(name);
			if (propertyValue != null) {
				return propertyValue.equalsIgnoreCase("true");
			}
		}
		return default_;
	}
	
	public final boolean getBooleanFallback(String primary, String secondary, boolean default_) {
		return getBooleanFallback(properties, primary, secondary, default_);
	}

	/**
	 * The primary key's value is tested if present, else the secondary's; if neither is present,
	 * default_ is returned.
	 */
	public final static boolean getBooleanFallback(
		Properties properties, String primary, String secondary, boolean default_) {
		String propertyValue;
		if (properties != null) {
			propertyValue = getPropertyFallback(properties, primary, secondary);
			if (propertyValue != null) {
				return propertyValue.equalsIgnoreCase("true");
			}
		}
		return default_;
	}
}
