package com.valsalia.sql.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorlafen.msg.server.ServiceHost;
import com.valsalia.sql.dbf.DbfDriverTest;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The admin's service host as Admin opens it: the Auto Run services of urlconfig.properties in the
 * user's home start with it, two RMI services on one registry, and each serves its folder of .dbf
 * files to the remote driver through DriverManager.
 */
class AutoRunServicesTest {
    @TempDir
    Path home;

    @Test
    void startsTheAutoRunServicesAndEachServesItsFolder() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Registry registry = LocateRegistry.createRegistry(port);
        List<String> urls = new ArrayList<>();
        StringBuilder config = new StringBuilder();
        for (String name : new String[] {"db1", "db2"}) {
            Path folder = Files.createDirectories(home.resolve(name));
            DbfDriverTest.writeDbf(folder.resolve(name + "_orders.dbf"), new String[][] {{"ID", "N", "5", "0"}},
                    new String[][] {{"1"}});
            urls.add("//127.0.0.1:" + port + "/jdbc:dbf:///" + folder.toAbsolutePath() + "?serverType=RMI");
            config.append(name).append('=').append(urls.get(urls.size() - 1)).append('\n');
            config.append(name).append("_autorun=true\n");
        }
        Files.write(home.resolve("urlconfig.properties"), config.toString().getBytes());
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        ServiceHost host = null;
        try {
            host = AdminHelper.openConnection(0, "localhost", null, null, null, null, new ConnectionTableModel());
            for (int i = 0; i < urls.size(); i++) {
                try (Connection conn = DriverManager.getConnection(urls.get(i));
                        ResultSet rs = conn.getMetaData().getTables(null, null, "%", null)) {
                    rs.next();
                    assertEquals("db" + (i + 1) + "_orders", rs.getString("TABLE_NAME"));
                }
            }
        } finally {
            System.setProperty("user.home", userHome);
            if (host != null) {
                host.close();
            }
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }
}
