package com.valsalia.sql.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;

import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs on a display: CI starts the tests under Xvfb. */
class AdminWindowTest {

    @TempDir
    Path dir;

    @AfterEach
    void stop() throws Exception {
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        SwingUtilities.invokeAndWait(() -> {
            while (!BaseAdminFrame.getOpenFrames().isEmpty()) {
                ((BaseAdminFrame) BaseAdminFrame.getOpenFrames().get(0)).detach(null);
            }
        });
        AdminState.stop();
    }

    @Test
    void startWindowOpensTheWindowOfAService() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        Path data = Files.createDirectory(dir.resolve("data"));
        Files.writeString(data.resolve("people.csv"), "1,Ann\n");
        Properties services = new Properties();
        services.setProperty("csvdb", "jdbc:hxtt:text:" + data);
        Path config = dir.resolve("urlconfig.properties");
        try (Writer out = Files.newBufferedWriter(config)) {
            services.store(out, null);
        }
        // No port: the admin runs the services here without listening for clients.
        AdminState.startService(0, config.toString(), "localhost", 0, null);

        AtomicReference<Admin> start = new AtomicReference<>();
        AtomicReference<AdminFrame> window = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            Admin admin = new Admin();
            admin.setVisible(true);
            start.set(admin);
            assertEquals(1, admin.services.getSize());
            admin.serviceList.setSelectedIndex(0);
            window.set(admin.openSelected());
        });
        SwingUtilities.invokeAndWait(() -> {
            AdminFrame frame = window.get();
            assertEquals(data.toString(), frame.getTitle());
            assertTrue(frame.isVisible());
            // The service runs, so its window has all four pages.
            assertEquals(4, frame.listController.getTabModel().getSize());
            ServerInfoPanel info = (ServerInfoPanel) frame.listController.getPanel(0);
            assertEquals("Service: csvdb", info.nameLabel.getText());
            assertEquals(frame, BaseAdminFrame.findOpenFrame(data.toString()));
            assertEquals("URL: jdbc:hxtt:text:" + data, info.urlLabel.getText());
            // Build Conn on the Server Catalogs page opens the service's database.
            try (ResultSet tables = ((SqlExecutePanel) frame.listController.getPanel(3)).getConnection()
                    .getMetaData().getTables(null, null, "%", null)) {
                assertTrue(tables.next());
                assertEquals("people", tables.getString("TABLE_NAME"));
            } catch (SQLException e) {
                throw new AssertionError(e);
            }
        });
    }
}
