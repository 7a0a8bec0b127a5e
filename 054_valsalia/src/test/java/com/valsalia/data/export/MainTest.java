package com.valsalia.data.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.valsalia.data.export.dialect.DialectRegistry;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import com.valsalia.data.export.mapping2.ExportFactory;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Properties;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class MainTest {

    /** The command line's export: Main with a saved export config. */
    @Test
    void savedConfigOpensBothSidesBeforeTheTables() {
        assertEquals("This export type is not supported by this program",
                assertThrows(IllegalArgumentException.class,
                        () -> Main.doExportAccordContent("EXPORTTYPE=no such export")).getMessage());

        String config = "EXPORTTYPE=" + DialectRegistry.defaultDialect.getTypes().get(0) + "\n";
        assertEquals("There are no assigned database driver config",
                assertThrows(IllegalArgumentException.class, () -> Main.doExportAccordContent(config)).getMessage());

        String connected = config
                + "SOURCEDBDRIVERCONFIGCLASSNAME=org.h2.Driver\nSOURCECONNURL=jdbc:h2:mem:exportSource\n"
                + "TARGETDBDRIVERCONFIGCLASSNAME=org.h2.Driver\nTARGETCONNURL=jdbc:h2:mem:exportTarget\n";
        // Both connections open and the type is known; the table count is then required.
        assertEquals("Doesn't assigned the export table count",
                assertThrows(IllegalArgumentException.class, () -> Main.doExportAccordContent(connected)).getMessage());
    }

    /** A Sybase-like catalog in H2 (the sys* tables the Sybase metadata reads) is exported to the target. */
    @Test
    void exportCopiesTheSourceRows() throws Exception {
        String dst = "jdbc:h2:mem:excelTarget;DB_CLOSE_DELAY=-1";
        String config = sybaseConfig("sybaseSource", dst);
        Connection t = DriverManager.getConnection(dst);
        Main.doExportAccordContent(config);
        ResultSet rs = t.createStatement().executeQuery("select id, item from ORDERS order by id");
        rs.next();
        assertEquals("1 pen", rs.getInt(1) + " " + rs.getString(2));
        rs.next();
        assertEquals("2 ink", rs.getInt(1) + " " + rs.getString(2));
        assertEquals(false, rs.next());
        t.close();
        // The window's Save writes the loaded config back as the same settings.
        Properties loaded = new Properties();
        loaded.load(new StringReader(config));
        Properties saved = new Properties();
        ExportFactory.create(loaded).configure(saved);
        saved.remove("CONTINUEEXPORTOTHERTABLES");
        saved.remove("CONTINUEEXPORTRESTRECORDS");
        saved.remove("SOURCEDBDRIVERCONFIGNAME");
        saved.remove("DRIVERCONFIGNAME");
        saved.remove("EXP1COLUMNCOUNT");
        assertEquals(loaded, saved);
    }

    /** The window's Save of a config whose target table is still to be made writes a config that runs. */
    @Test
    void savedConfigOfANewTargetRunsAgain() throws Exception {
        String dst = "jdbc:h2:mem:savedTarget;DB_CLOSE_DELAY=-1";
        Properties loaded = new Properties();
        loaded.load(new StringReader(sybaseConfig("savedSource", dst)));
        Properties saved = new Properties();
        ExportFactory.create(loaded).configure(saved);
        StringWriter text = new StringWriter();
        saved.store(text, null);
        Main.doExportAccordContent(text.toString());
        Connection t = DriverManager.getConnection(dst);
        ResultSet rs = t.createStatement().executeQuery("select count(*) from ORDERS");
        rs.next();
        assertEquals(2, rs.getInt(1));
        t.close();
    }

    /** An existing target table with fewer columns gets the columns paired with its own, by position. */
    @Test
    void exportFillsTheColumnsOfAnExistingTarget() throws Exception {
        String dst = "jdbc:h2:mem:narrowTarget;DB_CLOSE_DELAY=-1";
        Connection t = DriverManager.getConnection(dst);
        t.createStatement().execute("create table ORDERS(code int)");
        Main.doExportAccordContent(sybaseConfig("narrowSource", dst));
        ResultSet rs = t.createStatement().executeQuery("select sum(code), count(*) from ORDERS");
        rs.next();
        assertEquals("3 2", rs.getInt(1) + " " + rs.getInt(2));
        t.close();
    }

    /** A datetime column keeps its time of day, and unichar and varbinary columns are mapped and copied. */
    @Test
    void exportMapsTheDateTimeUnicodeAndBinaryColumns() throws Exception {
        String dst = "jdbc:h2:mem:typedTarget;DB_CLOSE_DELAY=-1";
        String config = sybaseConfig("typedSource", dst);
        Connection s = DriverManager.getConnection("jdbc:h2:mem:typedSource;DATABASE_TO_UPPER=FALSE;DB_CLOSE_DELAY=-1");
        Statement st = s.createStatement();
        st.execute("insert into dbo.systypes values (12, 'datetime'), (34, 'unichar'), (4, 'varbinary')");
        st.execute("insert into dbo.syscolumns values (10, 3, 'made', 8, 0, 0, 8, null, 12), (10, 4, 'code', 4, 0, 0, 8, null, 34),"
                + " (10, 5, 'tag', 4, 0, 0, 8, null, 4)");
        st.execute("alter table dbo.orders add made timestamp");
        st.execute("alter table dbo.orders add code char(4)");
        st.execute("alter table dbo.orders add tag varbinary(4)");
        st.execute("update dbo.orders set made = timestamp '2024-05-06 07:08:09', code = 'AB', tag = X'0102'");
        s.close();
        Main.doExportAccordContent(config);
        Connection t = DriverManager.getConnection(dst);
        ResultSet rs = t.createStatement().executeQuery("select made, trim(code), rawtohex(tag) from ORDERS where id = 1");
        rs.next();
        assertEquals("2024-05-06 07:08:09.0 AB 0102", rs.getTimestamp(1) + " " + rs.getString(2) + " " + rs.getString(3));
        t.close();
    }

    /** The window: load the saved config through the window's chooser, then Execute and confirm. */
    @Test
    void windowLoadsASavedConfigAndExports() throws Exception {
        // CI runs the tests under Xvfb.
        assumeFalse(GraphicsEnvironment.isHeadless());
        String dst = "jdbc:h2:mem:guiTarget;DB_CLOSE_DELAY=-1";
        File file = File.createTempFile("export", ".properties");
        file.deleteOnExit();
        Files.write(file.toPath(), sybaseConfig("guiSource", dst).getBytes("ISO-8859-1"));
        Main.main(new String[0]);
        JButton load = waitFor(JButton.class);
        SwingUtilities.invokeLater(load::doClick);
        JFileChooser chooser = waitFor(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        JButton execute = null;
        for (int i = 0; i < 100 && execute == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                for (JButton b : buttons(w, new ArrayList<>())) {
                    if (w.isShowing() && "Execute Export".equals(b.getText())) {
                        execute = b;
                    }
                }
            }
        }
        SwingUtilities.invokeLater(execute::doClick);
        JOptionPane confirm = waitFor(JOptionPane.class);
        SwingUtilities.invokeLater(() -> confirm.setValue(JOptionPane.YES_OPTION));
        Connection t = DriverManager.getConnection(dst);
        int rows = 0;
        for (int i = 0; i < 100 && rows < 2; i++) {
            Thread.sleep(100);
            ResultSet tables = t.getMetaData().getTables(null, "PUBLIC", "ORDERS", null);
            if (tables.next()) {
                ResultSet rs = t.createStatement().executeQuery("select count(*) from ORDERS");
                rs.next();
                rows = rs.getInt(1);
            }
        }
        assertEquals(2, rows);
        t.close();
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /** A Sybase-like source (the sys* catalog tables its metadata reads) holding one table, orders. */
    private static String sybaseConfig(String db, String dst) throws Exception {
        String src = "jdbc:h2:mem:" + db + ";DATABASE_TO_UPPER=FALSE;DB_CLOSE_DELAY=-1";
        Connection s = DriverManager.getConnection(src);
        Statement st = s.createStatement();
        st.execute("create schema dbo");
        st.execute("create table dbo.sysusers(uid int, name varchar(30))");
        st.execute("insert into dbo.sysusers values (1, 'dbo')");
        st.execute("create table dbo.sysobjects(id int, uid int, name varchar(30), type char(1))");
        st.execute("insert into dbo.sysobjects values (10, 1, 'orders', 'U')");
        st.execute("create table dbo.syscolumns(id int, colid int, name varchar(30), length int, prec int,"
                + " scale int, status int, cdefault int, usertype int)");
        st.execute("insert into dbo.syscolumns values (10, 1, 'id', 4, 10, 0, 0, null, 7), (10, 2, 'item', 20, 0, 0, 8, null, 2)");
        st.execute("create table dbo.systypes(usertype int, name varchar(30))");
        st.execute("insert into dbo.systypes values (7, 'int'), (2, 'varchar')");
        st.execute("create table dbo.orders(id int, item varchar(20))");
        st.execute("insert into dbo.orders values (1, 'pen'), (2, 'ink')");
        String config = "EXPORTTYPE=" + DialectRegistry.defaultDialect.getTypes().get(0) + "\n"
                + "SOURCEDBDRIVERCONFIGCLASSNAME=org.h2.Driver\nSOURCECONNURL=" + src + "\n"
                + "TARGETDBDRIVERCONFIGCLASSNAME=org.h2.Driver\nTARGETCONNURL=" + dst + "\n"
                + "EXPORTCOUNT=1\nEXP1SOURCESCHEMA=" + db + ".dbo\nEXP1SOURCETABLE=orders\n"
                + "EXP1TARGETSCHEMA=PUBLIC\nEXP1TARGETTABLE=ORDERS\n";
        s.close();
        return config;
    }

    private static <T> T waitFor(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                T found = w.isShowing() ? find(w, type) : null;
                if (found != null) {
                    return found;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<JButton> buttons(Component c, List<JButton> into) {
        if (c instanceof JButton) {
            into.add((JButton) c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                buttons(child, into);
            }
        }
        return into;
    }
}
