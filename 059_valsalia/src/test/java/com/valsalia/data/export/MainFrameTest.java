package com.valsalia.data.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import com.valsalia.sql.driver.DriverEntry;
import com.valsalia.sql.driver.TableFilter;
import com.valsalia.sql.metadata.ColumnInfo;
import com.valsalia.sql.metadata.Namespace;
import com.valsalia.sql.metadata.SchemaName;
import com.valsalia.sql.text.TextDriver;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the export window from its main, opens the export wizard from the Start menu, steps from
 * the export type to the source driver step, opens a folder of .csv files there through the text
 * driver and reaches the target driver step. The JDBC Driver Config window scans a chosen package
 * for driver classes and saves a config over it, which the wizard's source step then offers.
 * Needs a display (Xvfb in CI).
 */
class MainFrameTest {

    @AfterEach
    void close() throws Exception {
        for (Window w : Window.getWindows()) {
            SwingUtilities.invokeAndWait(w::dispose);
        }
    }

    private static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(find((Container) c, type));
        }
        return found;
    }

    private static AbstractButton button(Container root, String text) {
        for (AbstractButton b : find(root, AbstractButton.class)) {
            if (text.equals(b.getText())) return b;
        }
        return null;
    }

    @Test
    void opensTheExportWizardAndReadsTheSourceFolder(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        MainFrame.main(new String[0]);
        SwingUtilities.invokeAndWait(() -> { });
        MainFrame frame = null;
        for (Frame f : Frame.getFrames()) {
            if (f instanceof MainFrame && f.isShowing()) frame = (MainFrame) f;
        }
        assertNotNull(frame);

        JMenu start = frame.getJMenuBar().getMenu(0);
        JMenuItem exportItem = null;
        for (int i = 0; i < start.getItemCount(); i++) {
            if (start.getItem(i) != null && "JDBC Data Export".equals(start.getItem(i).getText())) exportItem = start.getItem(i);
        }
        final JMenuItem item = exportItem;
        SwingUtilities.invokeAndWait(item::doClick);

        List<JInternalFrame> frames = find(frame.getContentPane(), JInternalFrame.class);
        assertEquals(1, frames.size());
        assertEquals(1, frame.panels.size());
        JInternalFrame wizardFrame = frames.get(0);

        List<JRadioButton> types = find(wizardFrame.getContentPane(), JRadioButton.class);
        List<String> labels = new ArrayList<>();
        for (JRadioButton b : types) if (b.isVisible()) labels.add(b.getText());
        assertTrue(labels.contains("CSV/PSV/TSV Data To Oracle Database"), labels.toString());

        AbstractButton next = button(wizardFrame.getContentPane(), "Next");
        assertNotNull(next);
        SwingUtilities.invokeAndWait(next::doClick);
        List<DriverConfigPanel> source = find(wizardFrame.getContentPane(), DriverConfigPanel.class);
        assertEquals(1, source.size());

        // The source step offers the text driver; its connection opens the folder of .csv files.
        Files.write(dir.resolve("t1.csv"), "id,name\r\n1,Ann\r\n".getBytes(StandardCharsets.US_ASCII));
        SwingUtilities.invokeAndWait(() -> source.get(0).setUrl("jdbc:text:" + dir));
        SwingUtilities.invokeAndWait(next::doClick);
        // The family's own dialect reads the folder as a catalog with its table and columns.
        com.valsalia.sql.Dialect sourceDb = ((ExportWizardPanel) frame.panels.get(0)).context.getSourceDatabase();
        assertTrue(sourceDb instanceof com.valsalia.sql.NativeDialect, sourceDb.getDialectName());
        Namespace folder = (Namespace) sourceDb.getChildren().get(0);
        SchemaName t1 = (SchemaName) sourceDb.getTables(folder).get(0);
        assertEquals("T1", t1.getName());
        assertEquals("name", ((ColumnInfo) sourceDb.getColumns(t1).get(1)).getName());
        // The next step, the target driver, needs an Oracle driver on the class path.
        assertEquals(1, find(wizardFrame.getContentPane(), DriverConfigPanel.class).size());
        assertTrue(find(wizardFrame.getContentPane(), DriverConfigPanel.class).get(0) != source.get(0));

        // An evaluation allows one export window at a time.
        assertEquals(frame.frameCounter, 1);
    }

    @Test
    void driverConfigWindowScansAPackageAndSavesTheConfig(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Path jar = dir.resolve("text.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar));
             InputStream in = TextDriver.class.getResourceAsStream("TextDriver.class")) {
            out.putNextEntry(new JarEntry("com/valsalia/sql/text/TextDriver.class"));
            in.transferTo(out);
        }
        MainFrame.main(new String[0]);
        SwingUtilities.invokeAndWait(() -> { });
        MainFrame frame = null;
        for (Frame f : Frame.getFrames()) {
            if (f instanceof MainFrame && f.isShowing()) frame = (MainFrame) f;
        }
        JMenu start = frame.getJMenuBar().getMenu(0);
        for (int i = 0; i < start.getItemCount(); i++) {
            JMenuItem item = start.getItem(i);
            if (item != null && "JDBC Driver Config".equals(item.getText())) SwingUtilities.invokeAndWait(item::doClick);
        }
        DriverConfigPanel panel = find(frame.getContentPane(), DriverConfigPanel.class).get(0);

        // Remove Package with no package chosen does nothing: no question, no error.
        SwingUtilities.invokeLater(button(panel, "Remove Package")::doClick);
        SwingUtilities.invokeAndWait(() -> { });
        for (Window w : Window.getWindows()) {
            assertTrue(!w.isShowing() || find(w, JOptionPane.class).isEmpty(), "a dialog asked to remove nothing");
        }

        // Add Package opens a file chooser; the package chosen there is scanned for driver classes.
        SwingUtilities.invokeLater(button(panel, "Add Package")::doClick);
        JFileChooser chooser = null;
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && !find(w, JFileChooser.class).isEmpty()) chooser = find(w, JFileChooser.class).get(0);
            }
        }
        final JFileChooser files = chooser;
        SwingUtilities.invokeAndWait(() -> {
            files.setSelectedFiles(new File[] {jar.toFile()});
            files.approveSelection();
        });
        JList classes = null;
        for (int i = 0; i < 100 && classes == null; i++) {
            Thread.sleep(50);
            for (JList l : find(panel, JList.class)) {
                if (l.getModel().getSize() > 0 && l.getModel().getElementAt(0) instanceof DriverEntry) classes = l;
            }
        }
        assertEquals("com.valsalia.sql.text.TextDriver", ((DriverEntry) classes.getModel().getElementAt(0)).getClassName());

        final JList driverList = classes;
        Field name = DriverConfigPanel.class.getDeclaredField("configNameField");
        name.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {
            driverList.setSelectedIndex(0);
            ((JTextField) get(name, panel)).setText("csv folder");
            button(panel, "Save Config").doClick();
        });
        TableFilter saved = TableFilter.getConfig("csv folder");
        assertEquals("com.valsalia.sql.text.TextDriver", saved.getDriverInfo().getClassName());
        assertEquals(jar.toFile().getAbsolutePath(), saved.getPackages().get(0));

        // The export wizard's source step offers the saved config.
        for (int i = 0; i < start.getItemCount(); i++) {
            JMenuItem item = start.getItem(i);
            if (item != null && "JDBC Data Export".equals(item.getText())) SwingUtilities.invokeAndWait(item::doClick);
        }
        JInternalFrame wizard = null;
        for (JInternalFrame f : find(frame.getContentPane(), JInternalFrame.class)) {
            if (!find(f, JRadioButton.class).isEmpty()) wizard = f;
        }
        SwingUtilities.invokeAndWait(button(wizard.getContentPane(), "Next")::doClick);
        JComboBox configs = find(find(wizard, DriverConfigPanel.class).get(0), JComboBox.class).get(0);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < configs.getItemCount(); i++) names.add(configs.getItemAt(i));
        assertTrue(names.contains("csv folder"), names.toString());
    }

    private static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
