package com.dorlafen.msg.admin;

import com.dorlafen.msg.server.ServerOptions;
import com.dorlafen.msg.server.ServiceHost;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A service host on this machine whose services are kept in a properties file: they are loaded
 * from it when the host is created, and ServerOptions.saveProperties writes them back.
 */
public abstract class ConfigurableAdminService extends ServiceHost {
	public ConfigurableAdminService(String host, String serverName, byte[] password, String lockKey, String configFile,
			ServerOptions options) {
		super(host, serverName, password, lockKey, options);
		File file = configFile == null ? null : new File(configFile);
		if (file != null && file.isFile()) {
			Properties services = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				services.load(in);
			} catch (IOException ex) {
				System.err.println(ex);
			}
			loadProperties(services);
		}
	}
}
