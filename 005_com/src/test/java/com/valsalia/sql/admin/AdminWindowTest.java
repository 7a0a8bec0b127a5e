package com.valsalia.sql.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The admin window from its main under Xvfb: the services of urlconfig.properties in the user's
 * home are listed in its menus, and choosing one opens its window with the service's info page.
 */
class AdminWindowTest {
    @TempDir
    Path home;

    @Test
    void listsTheConfiguredServiceAndOpensItsInfoPage() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run in CI)");
        Path data = Files.createDirectories(home.resolve("data"));
        String url = "jdbc:dbf:///" + data.toAbsolutePath();
        Files.write(home.resolve("urlconfig.properties"), ("sales=" + url + "\nsales_autorun=false\n").getBytes());
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            Admin.main(new String[0]);
            Admin admin = null;
            for (Frame f : Frame.getFrames()) {
                if (f instanceof Admin && f.isVisible()) {
                    admin = (Admin) f;
                }
            }
            assertNotNull(admin, "the admin window is shown");
            JMenu names = admin.getJMenuBar().getMenu(1);
            JMenu urls = admin.getJMenuBar().getMenu(2);
            assertEquals("sales", ((JMenuItem) names.getMenuComponent(0)).getText());
            assertEquals(url, ((JMenuItem) urls.getMenuComponent(0)).getText());

            SwingUtilities.invokeAndWait(() -> ((JMenuItem) names.getMenuComponent(0)).doClick());
            AdminFrame service = null;
            for (Frame f : Frame.getFrames()) {
                if (f instanceof AdminFrame && f.isVisible() && ("sales: " + url).equals(f.getTitle())) {
                    service = (AdminFrame) f;
                }
            }
            assertNotNull(service, "the service's window is open");
            JList pages = find(service.getContentPane(), JList.class);
            assertEquals("Server Information", pages.getModel().getElementAt(0));
            SwingUtilities.invokeAndWait(() -> pages.setSelectedIndex(0));
            ServerStatusPanel info = find(service.getContentPane(), ServerStatusPanel.class);
            assertNotNull(info, "the info page is shown");
            assertTrue(texts(info).contains(url), texts(info));
            service.dispose();
            admin.dispose();
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    static <T> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T inner = find((Container) c, type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    static String texts(Container root) {
        StringBuilder all = new StringBuilder();
        for (Component c : root.getComponents()) {
            if (c instanceof JLabel) {
                all.append(((JLabel) c).getText()).append('|');
            } else if (c instanceof Container) {
                all.append(texts((Container) c));
            }
        }
        return all.toString();
    }
}
