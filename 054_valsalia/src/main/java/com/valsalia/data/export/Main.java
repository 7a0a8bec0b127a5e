package com.valsalia.data.export;

import com.valsalia.data.export.mapping2.ConsoleListener;
import com.valsalia.data.export.mapping2.ExportFactory;
import com.valsalia.data.export.mapping2.ExportJob;
import com.valsalia.data.export.ui.ExportFrame;

import java.awt.EventQueue;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Properties;

/**
 * <p>Description: This java program will transfer other data source to Excel, SQL,..., i.e. it will export data from other type database
 * to the Excel, SQL,...</p>
 */
public class Main {
	private Main() {
	}

	/**
	 * Main function,the function get parameters and enter to the main program.
	 */
	public static void main(String[] args) throws FileNotFoundException,
			IOException, Exception {

		// If no arguments passed in,then invoke the gui application
		if (args.length == 0) {
			// The window is built on the Swing event dispatch thread, not on the main thread.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					new ExportFrame().setVisible(true);
				}
			});
		} else {
			String file = args[0];
			File f = new File(file);
			// A missing or unreadable file only prints an empty line and exports nothing.
			if (f.exists() && f.canRead()) {
				// Execute export work.
				doExportAccordFile(file);
			} else {
				System.out
						.println();
			}
		}
	}

	/**
	 * Export data according a property that in a file.
	 * 
	 * @param propertiesFile
	 *            The properties should be in this file.
	 */
	public static void doExportAccordFile(String propertiesFile)
			throws IOException, SQLException {
		// Declared outside the try so the finally block can close it. It stays null when the
		// existence check throws.
		FileInputStream in = null;
		try {
			File f = new File(propertiesFile);
			if (!f.exists()) {
				throw new FileNotFoundException(propertiesFile
						+ " is not exists in this machine");
			}
			in = new FileInputStream(f);
			exportFromStream(in);
		} finally {
			// Close failures are swallowed so they cannot replace an exception thrown by the
			// export.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ee) {
			}
		}
	}

	/**
	 * Export data according a property that in a string content.
	 * 
	 * @param propertiesAsContent
	 *            The properties content, in the properties file format.
	 */
	public static void doExportAccordContent(String propertiesAsContent)
			throws IOException, SQLException {
		ByteArrayInputStream in = null;
		try {
			in = new ByteArrayInputStream(propertiesAsContent.getBytes());
			exportFromStream(in);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ee) {
			}
		}
	}

	/**
	 * Export data according a property that in a input stream.
	 * 
	 * @param in
	 *            an InputStream to read data
	 */
	private static void exportFromStream(InputStream in) throws SQLException,
			IOException {
		Properties properties = new Properties();
		// Properties.load reads key=value lines. The keys must be the ones ExportFactory.create
		// expects.
		properties.load(in);
		exportFromProperties(properties);
	}

	/**
	 * Export data according a properties.
	 * 
	 * @param properties
	 *            The properties configures the export work.
	 */
	private static void exportFromProperties(Properties properties)
			throws SQLException {

		// If create throws, job stays null and nothing is started. Once a job exists, start runs
		// from finally even when attachListener throws.
		ExportJob job = null;
		try {
			job = ExportFactory.create(properties);
			job.attachListener(new ConsoleListener());
		} finally {
			if (job != null) {
				job.start();
			}
			job = null;
		}
	}
}
