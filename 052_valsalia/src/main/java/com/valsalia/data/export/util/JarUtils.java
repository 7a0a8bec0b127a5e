/*
 * Writes a new jar to a caller's stream. It copies every entry of an existing jar, with its
 * manifest when one exists, and then appends extra entries read from given input streams.
 * addFileToJarAs wraps a single file as one such extra entry under a chosen name. IO errors are
 * printed, not thrown.
 */
package com.valsalia.data.export.util;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class JarUtils {
	private JarUtils() {
	}

	public static void copyJarWithEntries(String jarPath, InputStream[] streams,
			String[] names, OutputStream os) {
		// streams and names are parallel arrays; a length mismatch returns before anything is
		// written. names is not read when streams is null.
		if (streams != null && streams.length != names.length)
			return;
		JarInputStream jarInput = null;
		JarOutputStream jos = null;
		try {
			jarInput = new JarInputStream(new FileInputStream(
					jarPath));
			jos = null;
			// JarInputStream consumes the manifest, so getNextJarEntry does not return it. Passing
			// it to the JarOutputStream constructor writes it first in the new jar.
			Manifest manifest = jarInput.getManifest();
			if (manifest == null) {
				jos = new JarOutputStream(os);
			} else {
				jos = new JarOutputStream(os, manifest);
			}

			byte[] buffer = null;
			buffer = new byte[1024];
			JarEntry entry;
			int len;
			while ((entry = jarInput.getNextJarEntry()) != null) {
				// Reusing the input entry carries over its name and metadata. read returns -1 at
				// the end of each entry, which ends the inner loop for that entry.
				jos.putNextEntry(entry);
				while ((len = jarInput.read(buffer)) > 0) {
					jos.write(buffer, 0, len);
				}
			}

			if (streams != null) {
				for (int i = 0; i < streams.length; i++) {
					// A null stream is skipped, and its name produces no entry.
					if (streams[i] != null) {
						jos.putNextEntry(new JarEntry(names[i]));
						while ((len = streams[i].read(buffer)) > 0) {
							jos.write(buffer, 0, len);
						}
					}
				}
			}

			jarInput.close();
			jos.closeEntry();
			// Closing jos also closes the caller's os, so the caller cannot write to it
			// afterwards.
			jos.close();
		} catch (IOException ex) {
			printError(ex);
			closeQuietly(jarInput);
			closeQuietly(jos);
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			// already reporting the original error
		}
	}

	public static void addFileToJar(String jarPath, String filePath, OutputStream os) {
		// The file path doubles as the entry name.
		addFileToJarAs(jarPath, filePath, filePath, os);
	}

	public static void addFileToJarAs(String jarPath, String filePath,
			String fileName, OutputStream os) {
		try {
			FileInputStream fis = new FileInputStream(filePath);
			copyJarWithEntries(jarPath, new InputStream[] { fis },
					new String[] { fileName }, os);

			// The file stream is closed here, after the copy, because copyJarWithEntries does not
			// close the streams it is given.
			fis.close(); 
		} catch (FileNotFoundException ex1) {
			ex1.printStackTrace();
			// When the source file cannot be opened, the caller's output stream is closed.
			closeQuietly(os);
		} catch (IOException ex2) {
			ex2.printStackTrace();
		}
	}

	public static void printError(Exception e) {
		e.printStackTrace();
	}

	/**
	 * Appends one file to a jar under a fixed entry name and prints the clock before and after.
	 */
	public static void main(String args[]) {
		String SOURCE = "c:\\Access_JDBC30.jar";
		String EXTEND = "c:\\PMig.log";
		String ENTRY_NAME = "com.valsalia.licence";

		try {
			System.out.println(System.currentTimeMillis());
			FileOutputStream fos;

			fos = new FileOutputStream("c:\\testa.jar");

			addFileToJarAs(SOURCE, EXTEND, ENTRY_NAME, fos);

			fos.close();
			System.out.println(System.currentTimeMillis());
		} catch (FileNotFoundException ex) {
			printError(ex);
		} catch (IOException ex) {
			printError(ex);
		}
	}
}
