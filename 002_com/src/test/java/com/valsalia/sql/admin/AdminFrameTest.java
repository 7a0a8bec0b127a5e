package com.valsalia.sql.admin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.msg.ServerInfo;
import com.valsalia.msg.channel.ServiceRegistry;
import com.valsalia.msg.support.RegistryFactory;

import java.awt.GraphicsEnvironment;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/** The admin window of a server: its sections, and stopping and starting the server from it. */
class AdminFrameTest {
    @Test
    void controlsTheServerItShows() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb in CI)");
        int rmiPort;
        try (ServerSocket s = new ServerSocket(0)) {
            rmiPort = s.getLocalPort();
        }
        ServiceRegistry registry = RegistryFactory.create(0, null, null, null, null, null, new ServiceEventHandler());
        registry.addService(0, 0, 0, "orders", "jdbc:text://localhost:" + rmiPort + "/orders?serverType=RMI", false,
                false, null);
        ServerInfo server = registry.getServiceByName("orders");
        registry.getServiceByName("orders").start();
        Registry rmi = LocateRegistry.getRegistry("localhost", rmiPort);
        assertArrayEquals(new String[] {"textRMI/orders"}, rmi.list());

        AdminFrame[] frame = new AdminFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new AdminFrame(registry);
            frame[0].showServer(server);
            frame[0].setVisible(true);
        });
        try {
            AdminNavigator navigator = frame[0].navigator;
            assertEquals(4, navigator.getListModel().getSize());
            ServerInfoPanel info = (ServerInfoPanel) navigator.getPanel(0);
            ServerControlPanel control = (ServerControlPanel) navigator.getPanel(2);
            SwingUtilities.invokeAndWait(() -> control.stopButton.doClick());
            assertEquals(0, rmi.list().length);
            waitFor(() -> navigator.getListModel().getSize() == 1);
            SwingUtilities.invokeAndWait(() -> control.startButton.doClick());
            assertArrayEquals(new String[] {"textRMI/orders"}, rmi.list());
            waitFor(() -> navigator.getListModel().getSize() == 4);
            SwingUtilities.invokeAndWait(info::refresh);
            assertTrue(registry.isServiceRunning(server));
        } finally {
            SwingUtilities.invokeAndWait(() -> frame[0].close(null));
            registry.getServiceByName("orders").stop();
        }
    }

    @Test
    void showsTheSectionsOfAServerStartedAfterItOpened() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb in CI)");
        int rmiPort;
        try (ServerSocket s = new ServerSocket(0)) {
            rmiPort = s.getLocalPort();
        }
        ServiceRegistry registry = RegistryFactory.create(0, null, null, null, null, null, new ServiceEventHandler());
        registry.addService(0, 0, 0, "later", "jdbc:text://localhost:" + rmiPort + "/later?serverType=RMI", false,
                false, null);
        ServerInfo server = registry.getServiceByName("later");
        AdminFrame[] frame = new AdminFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new AdminFrame(registry);
            frame[0].showServer(server);
            frame[0].setVisible(true);
        });
        try {
            AdminNavigator navigator = frame[0].navigator;
            assertEquals(1, navigator.getListModel().getSize());
            registry.getServiceByName("later").start();
            waitFor(() -> navigator.getListModel().getSize() == 4);
            // the sections the start added open their panels, as a selection does on the event thread
            AdminPanel[] connections = new AdminPanel[1];
            SwingUtilities.invokeAndWait(() -> connections[0] = navigator.getPanel(1));
            assertTrue(connections[0] instanceof ConnectionsPanel);
        } finally {
            SwingUtilities.invokeAndWait(() -> frame[0].close(null));
            registry.getServiceByName("later").stop();
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            SwingUtilities.invokeAndWait(() -> { });
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
