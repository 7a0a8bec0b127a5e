package com.valsalia.msg.support;

import com.valsalia.collect.ErrorFactory;
import com.valsalia.msg.TransactionListener;
import com.valsalia.msg.channel.ServiceRegistry;
import com.valsalia.sql.admin.AdminSupport;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Properties;

/** Builds the registry the server service runs. */
public final class RegistryFactory {
    private RegistryFactory() {
    }

    /**
     * A registry on host with the driver's provider. The handler is told of every transaction. The
     * services listed in the urlConfig file (name=url, name_autorun, name_log, name_logfile) are
     * added. With a port, the registry listens there for remote-control clients, who need the
     * password (its bytes key the remote-control cipher).
     */
    public static ServiceRegistry create(int type, String host, String port, String password, String socketClass,
            String urlConfig, TransactionListener handler) throws SQLException {
        byte[] key = password == null || password.length() == 0 ? null : password.getBytes();
        ServiceRegistry registry = new ServiceRegistry(host, null, key, password, new AdminSupport());
        if (handler != null)
            registry.onOpen(handler);
        if (urlConfig != null) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(urlConfig)) {
                p.load(in);
            } catch (IOException e) {
                throw ErrorFactory.create("Failed to read " + urlConfig + ": " + e, e, 0x60000);
            }
            registry.loadProperties(p);
        }
        if (port != null && host != null)
            registry.listen(host, port, socketClass);
        return registry;
    }
}
