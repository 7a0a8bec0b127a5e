package com.valsalia.data.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.valsalia.data.export.driver.DriverFactory;
import com.valsalia.data.export.driver.DriverStore;
import com.valsalia.data.export.exporter.ExportFactory;
import com.valsalia.data.export.exporter.ExportSession;
import com.valsalia.data.export.l.model.ColumnDefinition;
import com.valsalia.data.export.l.model.Qualifier;
import com.valsalia.data.export.l.model.Table;
import com.valsalia.data.export.metadata.Metadata;
import com.valsalia.data.export.schema.Link;
import com.valsalia.data.export.schema.LinkRegistry;
import com.valsalia.sql.text.TextDriver;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The data-export tool's jobs from its Main: the batch export from a properties file, and the
 * Swing wizard (needs a display, Xvfb in CI).
 */
class ExportJobsTest {
    @TempDir
    Path dir;

    @AfterEach
    void close() throws Exception {
        for (Window w : Window.getWindows()) {
            SwingUtilities.invokeAndWait(w::dispose);
        }
    }

    @Test
    void batchExportFromPropertiesStopsAtTheEvaluationLimit() throws Exception {
        Path props = dir.resolve("export.properties");
        Files.write(props, "source=jdbc:text:/data\ntarget=jdbc:db2://localhost/db\n".getBytes());
        UnsupportedOperationException e = assertThrows(UnsupportedOperationException.class,
                () -> Main.main(new String[] {props.toString()}));
        assertTrue(e.getMessage().contains("Enterprise version"), e.getMessage());
    }

    /** The source the wizard's Assign Source opens: its tables and columns in the export's types. */
    @Test
    void csvSourceMetadataMapsColumnsToTheExportTypes() throws Exception {
        Files.write(dir.resolve("people.csv"), "ID,NAME\n1,Ann\n".getBytes());
        Files.write(dir.resolve("items.csv"), "CODE,PRICE\nA,1.5\n".getBytes());
        ExportSession session = ExportFactory.create(false);
        Link link = LinkRegistry.findLink("TEXT(CSV) to DB2");
        session.getStatus().setConfig(link);
        Properties props = new Properties();
        props.setProperty("_CSV_Header", "true");
        session.getTarget().setSource(DriverFactory.findDriver(link.getSource().getType(),
                (String[]) link.getSource().getDriverClassNames().toArray(new String[0])), "jdbc:csv:" + dir, props);
        Metadata source = session.getTarget().getSourceDialect();
        List<?> tables = source.getTables((Qualifier) source.getSchemas().get(0));
        assertEquals("[ITEMS, PEOPLE]", tables.toString());
        StringBuilder types = new StringBuilder();
        for (Object t : tables) {
            for (Object c : source.getColumns((Table) t)) {
                types.append(((ColumnDefinition) c).getType()).append(' ');
            }
        }
        assertEquals("LONGVARCHAR DOUBLE INTEGER LONGVARCHAR ", types.toString());
        session.getTarget().close();
    }

    @Test
    void wizardTakesTheCsvSourceAndStopsAtTheDb2Target() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("java.util.prefs.userRoot", dir.resolve("prefs").toString());
        Main.main(new String[0]);
        Frame main = awaitOne(Frame.class, f -> f.isShowing());
        click(find(main, JMenuItem.class, i -> "JDBC Data Export".equals(i.getText())));
        AbstractButton next = awaitIn(main, AbstractButton.class, b -> "Next".equals(b.getText()));

        // Loading a saved export config is the enterprise version's: the choice stays off.
        assertFalse(find(main, JRadioButton.class, b -> "Load from existed data export config".equals(b.getText())).isEnabled());
        click(next); // Begin Export -> Select Type
        JRadioButton type = awaitIn(main, JRadioButton.class, b -> "TEXT(CSV) to DB2".equals(b.getText()));
        List<JRadioButton> types = new ArrayList<>();
        collect(type.getParent(), JRadioButton.class, b -> true, types);
        assertEquals(1, types.size()); // LinkRegistry.DEFAULT, Text to DB2, is the only link
        onEdt(() -> type.setSelected(true));
        click(next); // Select Type -> Assign Source
        assertNotNull(awaitIn(main, JLabel.class, l -> l.isShowing() && l.getText() != null
                && l.getText().contains("jdbc:csv:/DirectoryPathOrZipFilePath")));

        // The text driver loads and is selected; the step wants the URL of the CSV folder.
        assertEquals("Please input the jdbc url", refusal(next));
        Files.write(dir.resolve("people.csv"), "ID,NAME\n1,Ann\n".getBytes());
        JTextField url = find(main, JTextField.class, f -> f.isShowing() && f.isEditable());
        onEdt(() -> url.setText("jdbc:csv:" + dir));
        click(next); // Assign Source -> Assign Target
        assertNotNull(awaitIn(main, JLabel.class, l -> l.isShowing() && "jdbc:db2://SERVERNAME:PORT/DATABASENAME".equals(l.getText())));

        // The target must be DB2, whose driver isn't here, so no target config is found.
        assertEquals(null, find(main, JComboBox.class, c -> c.isShowing()).getSelectedItem());
        assertEquals("Please select a fituable database driver config", refusal(next));
    }

    /**
     * The driver config screen finds the tool's drivers in a jar and saves a config, which the
     * store lists for the text source's driver class only, not for the DB2 target's.
     */
    @Test
    void driverConfigScreenSavesAConfigForTheTextSideOnly() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("java.util.prefs.userRoot", dir.resolve("prefs").toString());
        Path jar = dir.resolve("text.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar));
                InputStream in = TextDriver.class.getResourceAsStream("TextDriver.class")) {
            out.putNextEntry(new JarEntry("com/valsalia/sql/text/TextDriver.class"));
            in.transferTo(out);
        }
        Main.main(new String[0]);
        Frame main = awaitOne(Frame.class, f -> f.isShowing());
        click(find(main, JMenuItem.class, i -> "JDBC Driver Config".equals(i.getText())));
        SwingUtilities.invokeLater(awaitIn(main, AbstractButton.class, b -> "Add Package".equals(b.getText()))::doClick);
        JFileChooser chooser = find(awaitOne(JDialog.class, d -> d.isShowing()), JFileChooser.class, c -> true);
        onEdt(() -> {
            chooser.setSelectedFile(jar.toFile());
            chooser.approveSelection();
        });
        JList<?> classes = awaitIn(main, JList.class, l -> l.getModel().getSize() == 1
                && TextDriver.class.getName().equals(l.getModel().getElementAt(0).toString()));
        onEdt(() -> classes.setSelectedIndex(0));
        onEdt(() -> find(main, JTextField.class, f -> f.isShowing() && f.isEditable()).setText("csv"));
        click(find(main, AbstractButton.class, b -> "Save Config".equals(b.getText())));

        DriverStore store = DriverFactory.getDriverStore();
        try {
            // Remove Package, confirmed with no package selected, does nothing and throws nothing.
            List<Throwable> errors = new ArrayList<>();
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
            SwingUtilities.invokeLater(find(main, AbstractButton.class, b -> "Remove Package".equals(b.getText()))::doClick);
            JDialog confirm = awaitOne(JDialog.class, d -> d.isShowing());
            onEdt(() -> {
                find(confirm, JOptionPane.class, p -> true).setValue(JOptionPane.OK_OPTION);
                confirm.dispose();
            });
            onEdt(() -> { });
            Thread.setDefaultUncaughtExceptionHandler(null);
            assertEquals("[]", errors.toString());
            assertEquals("[csv]", Arrays.toString(store.listDrivers(DriverFactory.createFilter(new String[] {TextDriver.class.getName()}))));
            assertEquals("[]", Arrays.toString(store.listDrivers(DriverFactory.createFilter(
                    (String[]) LinkRegistry.findLink("TEXT(CSV) to DB2").getTarget().getDriverClassNames().toArray(new String[0])))));
        } finally {
            store.removeDriver(store.readDriver("csv")); // the wizard's test would list it
        }
    }

    private static Object refusal(AbstractButton next) throws Exception {
        SwingUtilities.invokeLater(next::doClick);
        JDialog dialog = awaitOne(JDialog.class, d -> d.isShowing());
        Object message = find(dialog, JOptionPane.class, p -> true).getMessage();
        onEdt(dialog::dispose);
        return message;
    }

    private static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** A modal dialog the click opens leaves the test running, to fail on what it then finds. */
    private static void click(AbstractButton b) throws Exception {
        SwingUtilities.invokeLater(b::doClick);
        onEdt(() -> { });
    }

    private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p) {
        List<T> found = new ArrayList<>();
        collect(root, type, p, found);
        if (root instanceof Frame && ((Frame) root).getMenuBar() == null) {
            collectMenus(root, type, p, found);
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T extends Component> void collectMenus(Container root, Class<T> type, Predicate<T> p, List<T> found) {
        if (root instanceof javax.swing.JFrame && ((javax.swing.JFrame) root).getJMenuBar() != null) {
            for (Component m : ((javax.swing.JFrame) root).getJMenuBar().getComponents()) {
                if (m instanceof javax.swing.JMenu) {
                    for (Component item : ((javax.swing.JMenu) m).getMenuComponents()) {
                        if (type.isInstance(item) && p.test(type.cast(item))) {
                            found.add(type.cast(item));
                        }
                    }
                }
            }
        }
    }

    private static <T extends Component> void collect(Component c, Class<T> type, Predicate<T> p, List<T> found) {
        if (type.isInstance(c) && p.test(type.cast(c))) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, type, p, found);
            }
        }
    }

    private static <T extends Component> T awaitIn(Container root, Class<T> type, Predicate<T> p) throws Exception {
        for (int i = 0; i < 100; i++) {
            T t = find(root, type, p);
            if (t != null) {
                return t;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " appeared");
    }

    private static <T extends Window> T awaitOne(Class<T> type, Predicate<T> p) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && p.test(type.cast(w))) {
                    return type.cast(w);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " appeared");
    }
}
