package com.valsalia.sql.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdminServiceTest {

    @AfterEach
    void stopService() {
        AdminState.stop();
    }

    static void collect(Container c, List<Component> into) {
        for (Component child : c.getComponents()) {
            into.add(child);
            if (child instanceof Container)
                collect((Container) child, into);
        }
    }

    @Test
    void connectStartsTheServiceAndOpensTheAdminFrame(@TempDir Path dir) throws Exception {
        Path settings = dir.resolve("urlconfig.properties");
        Files.writeString(settings, "");
        SwingUtilities.invokeAndWait(() -> {
            Admin admin = new Admin();
            List<Component> all = new ArrayList<>();
            collect(admin.getContentPane(), all);
            List<JTextField> fields = new ArrayList<>();
            for (Component c : all)
                if (c instanceof JTextField)
                    fields.add((JTextField) c);
            fields.get(4).setText(settings.toString()); // settings file
            for (Component c : all)
                if (c instanceof JButton && "Connect".equals(((JButton) c).getText()))
                    ((JButton) c).doClick();
        });
        AdminFrame shown = null;
        for (Frame f : Frame.getFrames())
            if (f instanceof AdminFrame && f.isVisible())
                shown = (AdminFrame) f;
        assertTrue(shown != null);
        assertEquals("localhost", shown.getTitle());
        SwingUtilities.invokeAndWait(shown::dispose);
    }

    @Test
    void theSocketServerAnswersTheRemoteClient(@TempDir Path dir) throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        Path settings = dir.resolve("urlconfig.properties");
        Files.writeString(settings, "");
        AdminState.start(0, settings.toString(), "localhost", port, "", "");
        Class.forName("com.valsalia.sql.dbf.DBFDriver");
        String address = "//localhost:" + port + "/data";
        SQLException e = assertThrows(SQLException.class,
                () -> DriverManager.getConnection("jdbc:dbf:" + address));
        assertEquals("No suitable remote service for " + address, e.getMessage());
    }
}
