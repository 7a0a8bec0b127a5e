package com.dorlafen.msg.admin;

import com.dorlafen.msg.Service;
import com.dorlafen.msg.server.AdminContext;
import com.dorlafen.msg.server.ServerRegistry;
import com.dorlafen.msg.server.ServiceEntry;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The host of a program's services: it runs them and their listeners (ServiceEntry) and finds them
 * for its listeners' sessions (ServerRegistry) by index, name, host, URL, or driver type and
 * database. Its settings are read from the properties file at filePath when there is one, as the
 * sibling release's admin reads its service settings (010 AdminService).
 */
public abstract class AbstractAdmin extends ServiceEntry implements ServerRegistry {
	protected final AdminContext context;
	private final Properties properties = new Properties();

	protected AbstractAdmin(String verify, String logPath, byte[] fileData, String filePath, AdminContext context) {
		this.context = context;
		if (filePath != null) {
			try (InputStream in = new FileInputStream(filePath)) {
				properties.load(in);
			} catch (IOException e) {
				System.err.println("No service settings in " + filePath + ": " + e);
			}
		}
	}

	public Properties getProperties() {
		return properties;
	}

	public int getCount() {
		return services.size();
	}

	public com.dorlafen.msg.ServiceEntry getEntry(int idx) {
		return (Service) services.elementAt(idx);
	}

	/** The service of the name (ServiceEntry.equals takes a name). */
	public com.dorlafen.msg.ServiceEntry findEntry(String name) {
		for (int i = 0; i < getCount(); i++) {
			if (getEntry(i).equals(name)) {
				return getEntry(i);
			}
		}
		return null;
	}

	public com.dorlafen.msg.ServiceEntry lookupEntry(String host) {
		for (int i = 0; i < getCount(); i++) {
			Service service = (Service) getEntry(i);
			if (host != null && host.equalsIgnoreCase(service.getConfig().host)) {
				return service;
			}
		}
		return null;
	}

	public Service findService(String url) {
		for (int i = 0; i < getCount(); i++) {
			Service service = (Service) getEntry(i);
			if (url != null && url.equalsIgnoreCase(service.getUrl())) {
				return service;
			}
		}
		return null;
	}

	/** The service whose settings are of the driver type (their id) over the database (their path). */
	public Service findServiceByType(int type, String database) {
		for (int i = 0; i < getCount(); i++) {
			Service service = (Service) getEntry(i);
			if (service.getConfig().connectionId == type && database != null
					&& database.equalsIgnoreCase(service.getConfig().path)) {
				return service;
			}
		}
		return null;
	}
}
