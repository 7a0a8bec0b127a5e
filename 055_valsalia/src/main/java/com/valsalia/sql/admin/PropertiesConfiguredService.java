/*
 * A connection registry whose entries persist in a properties file. The constructor picks the
 * file, defaulting to urlconfig.properties in the user home directory, reads it and hands the
 * properties to the registry. Later, adds that replace and removals that succeed write the whole
 * registry back through toProperties. add and removeConnection are synchronized, so the writes
 * they trigger do not overlap.
 */
package com.valsalia.sql.admin;

import com.valsalia.sql.common.ConnectionPool;
import com.valsalia.sql.common.NamedItem;
import com.valsalia.sql.common.TransactionCallback;
import com.valsalia.sql.server.ConnectionRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.Properties;

/**
 * 注册服务<br/>
 */
public class PropertiesConfiguredService extends ConnectionRegistry {

	/**
	 * A missing file is first created empty, so a first run yields empty properties. Any I/O
	 * failure is printed to standard error, and the properties read so far are returned.
	 */
	protected static Properties loadProperties(String path) {
		File file = new File(path);
		Properties dir = new Properties();

		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			try (FileInputStream in = new FileInputStream(path)) {
				dir.load(in);
			}
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
		}
		return dir;
	}

	private String configPath = null;

	public PropertiesConfiguredService(TransactionCallback receiver, String host, int port,
			String id, String config) {
		super(receiver, host, port, id);
		if (config == null) {
			config = System.getProperty("user.home") + File.separator + "urlconfig.properties";
		}
		this.configPath = config;
		System.out.println("Load service setting from " + config);
		Properties prop = loadProperties(config);
		// This call passes a Properties object, so it resolves to the registry's overload, not the
		// static file reader above.
		loadProperties(prop);
	}

	public synchronized void add(NamedItem config, boolean addOrReplace) {
		super.add(config, addOrReplace);
		// Only add-or-replace calls are persisted; an add with false changes the registry in
		// memory alone.
		if (addOrReplace) {
			saveConfig();
		}
	}

	public synchronized ConnectionPool removeConnection(ConnectionPool item) throws SQLException {
		if (item != null) {
			// An active pool is closed before it is taken out. The file is rewritten only when the
			// registry reports it actually removed something.
			if (item.isActive()) {
				item.close();
			}
			ConnectionPool obj = super.removeConnection(item);
			if (obj != null){
				saveConfig();
			}
			return obj;
		}
		return null;
	}

	private void saveConfig() {
		try {
			// Opening the stream truncates the file, then the current registry contents are stored
			// with an empty header comment.
			try (FileOutputStream out = new FileOutputStream(configPath)) {
				toProperties().store(out, "");
			}
		} catch (Exception ex) {
		}
	}
}
