/*
 * Starts the exporter in one of two modes: with no arguments it opens the Swing main window, and
 * with one argument it treats args[0] as a properties file path and runs a console export. The
 * file and in-memory content entry points both turn their source into an InputStream, load it as
 * Properties, and pass those to ExportFactory to get an ExportSession that runs with a
 * ConsoleLogger. Each entry point closes its stream in a finally block.
 */
package com.valsalia.data.export;

import com.valsalia.data.export.exporter.ConsoleLogger;
import com.valsalia.data.export.exporter.ExportFactory;
import com.valsalia.data.export.exporter.ExportSession;
import com.valsalia.data.export.ui.MainFrame;

import java.awt.EventQueue;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Properties;

public class  Main {
    private Main() {
        //Cannot instantiate
    }

    public static void main(String[] args) throws FileNotFoundException, IOException, Exception {
        if (args.length == 0) {
            // The frame is created and shown on the Swing event dispatch thread, where Swing
            // components must be built.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    MainFrame frame = new MainFrame();
                    frame.setVisible(true);
                }
            });
        } else {
            String propertiesFilePath = args[0];
            File f = new File(propertiesFilePath);
            if (f.exists() && f.canRead()) {
                doExportAccordFile(propertiesFilePath);
            } else {
                // A missing or unreadable path only prints an empty line; no export runs and main
                // returns normally.
                System.out.println();
            }
        }
    }

    public static void doExportAccordFile(String configPath) throws IOException, SQLException {
        InputStream stream = null;
        try {
            File f = new File(configPath);
            // This public method can be called without main's check, so it checks the path itself
            // and names it in the exception message.
            if (f.exists() == false) {
                throw new FileNotFoundException(configPath + " is not exists in this machine");
            }
            stream = new FileInputStream(f);
            exportFromStream(stream);
        } finally {
            // Close failures are swallowed so they cannot replace an exception thrown by the
            // export itself.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public static void doExportAccordContent(String configContent) throws IOException, SQLException {
        InputStream stream = null;
        try {
            // The string is turned into bytes with the platform default charset before Properties
            // parses it.
            stream = new ByteArrayInputStream(configContent.getBytes());
            exportFromStream(stream);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    private static void exportFromStream(InputStream stream) throws SQLException, IOException {
        Properties properties = new Properties();
        properties.load(stream);
        exportProperties(properties);
    }

    private static void exportProperties(Properties properties) throws SQLException {
        ExportSession session = null;
        try {
            session = ExportFactory.createFromProperties(properties);
            session.execute(new ConsoleLogger());
        } finally {
            if (session != null) {
                session.start();
            }
            session = null;
        }
    }
}
