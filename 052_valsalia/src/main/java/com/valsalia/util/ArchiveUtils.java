/*
 * Validates jar and zip archives by streaming every entry through JarInputStream or ZipInputStream
 * and rewriting it into a NullOutputStream, and builds a new jar by copying a source jar while
 * inserting extra entries. isValidJar first runs checkJarCrc, which recomputes each file entry's
 * CRC32, then makes a second pass that requires each entry's read length to equal its reported
 * size. checkZipFile only requires that reading and rewriting finish without an exception.
 * injectJarEntries writes to a caller-supplied stream, and injectFile and injectFileAs wrap it for
 * one file on disk. Each method opens its own streams and closes them in finally, so no state is
 * shared between calls.
 */
package com.valsalia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * @对压缩包文件的一些操作工具类
 * 
 */
public class ArchiveUtils {

	/**
	 * Returns true only when checkJarCrc passes and a second full pass reads and rewrites every
	 * entry without an exception, with each entry's read length equal to its reported size.
	 */
	public static boolean isValidJar(String jarPath) {
		if (!checkJarCrc(jarPath)) // check crc by full scan.
			return false;

		JarOutputStream jos_outs = null;
		FileInputStream fis_ins = null;
		JarInputStream jis_ins = null;
		File tempFile = null;
		try {
			// Rewriting into a NullOutputStream exercises JarOutputStream's entry handling without
			// producing any output.
			NullOutputStream nullout = new NullOutputStream();
			tempFile = new File(jarPath);
			fis_ins = new FileInputStream(tempFile);
			jis_ins = new JarInputStream(fis_ins);
			Manifest manifest = jis_ins.getManifest();
			// The manifest is passed to the writer when present, because JarInputStream consumes
			// it and does not return it as an entry.
			if (manifest == null)
				jos_outs = new JarOutputStream(nullout);
			else
				jos_outs = new JarOutputStream(nullout, manifest);

			String path = null;
			byte[] buffer = new byte[1024];
			int i = 0;
			JarEntry jarEntry;
			while ((jarEntry = jis_ins.getNextJarEntry()) != null) {
				jos_outs.putNextEntry(jarEntry);
				i = 0;
				int totalRead = 0;
				while ((i = jis_ins.read(buffer)) > 0) {
					jos_outs.write(buffer, 0, i);
					totalRead += i;
				}
				// getSize gives the uncompressed size from the entry header, so an entry that
				// declares 1000 bytes but yields 800 fails validation.
				final long expectedLen = jarEntry.getSize();
				if (expectedLen != totalRead) {
					return false;
				}

				// 获取上级目录
				int j = jarEntry.getName().lastIndexOf("/");
				if (j > 0) {
					jarEntry.getName().substring(0, j);
				}
			}
		} catch (Exception e) {
			// Any exception, such as a missing file or a corrupt entry, is reported as an invalid
			// jar rather than thrown.
			return false;
		} finally {
			tempFile = null;
			// Inputs are closed before the output; closeZipQuietly finishes the open entry and
			// closes the writer, whose only target is the null stream.
			closeQuietly(fis_ins);
			fis_ins = null;
			closeQuietly(jis_ins);
			jis_ins = null;
			closeZipQuietly(jos_outs);
			jos_outs = null;
		}

		return true;
	}

	// 校验jar包的crc.
	private static boolean checkJarCrc(String jarFile) {
		// Opens its own stream over the file, so this check is independent of the second pass in
		// isValidJar.
		FileInputStream fis_ins = null;
		JarInputStream jis_ins = null;
		File tempFile = null;
		try {
			tempFile = new File(jarFile);
			fis_ins = new FileInputStream(tempFile);
			jis_ins = new JarInputStream(fis_ins);
			// getManifest is called only to move past the manifest; its value is not used.
			jis_ins.getManifest();

			byte[] buffer = new byte[1024];
			int count;
			JarEntry jarEntry;
			while ((jarEntry = jis_ins.getNextJarEntry()) != null) {
				// Directory entries carry no data to checksum.
				if (jarEntry.isDirectory()) // 忽略目录
					continue;
				// A fresh CRC32 per entry is fed every decompressed byte until read returns -1.
				java.util.zip.CRC32 crc32 = new java.util.zip.CRC32();
				count = 0;
				while ((count = jis_ins.read(buffer)) >= 0) {
					crc32.update(buffer, 0, count);
				}
				long crc = jarEntry.getCrc();
				// A value of -1 means the entry had no CRC when read from the stream, which counts
				// as failure here, as does any mismatch with the recomputed value.
				if (crc == -1) {
					return false;
				} // crc校验和计算不正确
				if (crc != crc32.getValue()) { // report crc is error
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		} finally {
			tempFile = null;
			closeQuietly(fis_ins);
			fis_ins = null;
			closeQuietly(jis_ins);
			jis_ins = null;
		}

		return true;
	}

	/**
	 * Succeeds when every entry can be read fully and written by name into a ZipOutputStream over
	 * a NullOutputStream; unlike isValidJar it compares no sizes or CRCs beyond what
	 * ZipInputStream itself enforces while reading.
	 */
	public static boolean checkZipFile(String zipFile) {
		ZipOutputStream zos_outs = null;
		FileInputStream fis_ins = null;
		ZipInputStream zis_ins = null;
		File tempFile = null;
		try {
			NullOutputStream nullout = new NullOutputStream();
			tempFile = new File(zipFile);
			fis_ins = new FileInputStream(tempFile);
			zis_ins = new ZipInputStream(fis_ins);
			zos_outs = new ZipOutputStream(nullout);

			String path = null;
			byte[] buffer = new byte[1024];
			int i = 0;
			ZipEntry zipEntry;
			while ((zipEntry = zis_ins.getNextEntry()) != null) {
				// A new entry carrying only the name is written, so the source's size, CRC and
				// time are not reused and ZipOutputStream works them out itself.
				zos_outs.putNextEntry(new ZipEntry(zipEntry.getName()));
				i = 0;
				while ((i = zis_ins.read(buffer)) > 0) {
					zos_outs.write(buffer, 0, i);
					buffer = new byte[1024];
				}
				// 获取上级目录
				int j = zipEntry.getName().lastIndexOf("/");
				if (j > 0) {
					zipEntry.getName().substring(0, j);
				}
			}
		} catch (Exception e) {
			return false;
		} finally {
			tempFile = null;
			closeQuietly(fis_ins);
			fis_ins = null;
			closeQuietly(zis_ins);
			zis_ins = null;
			closeZipQuietly(zos_outs);
			zos_outs = null;
		}
		return true;
	}

	/**
	 * 向指定的jar包中增加指定的资源数据，并新产生一个jar包文件
	 * 
	 * @param jarFile
	 *            源Jar包路径
	 * @param insertEntryData
	 *            待加入的资源数据
	 * @param insertEntryName
	 *            资源数据在jar中的名称
	 * @param os
	 *            存储新的jar文件的OutputStream
	 */
	public static void injectJarEntries(String jarFile, InputStream[] insertEntryData, String[] insertEntryName,
			OutputStream os) {
		// If the number of data streams differs from the number of names, the method returns
		// without writing anything to os; a null data array means a plain copy.
		if (null != insertEntryData && insertEntryData.length != insertEntryName.length)
			return;

		JarOutputStream jos_outs = null;
		FileInputStream fis_ins = null;
		JarInputStream jis_ins = null;
		File tempFile = null;
		// inserted[s] marks the extra entries already written, so each one is added at most once.
		boolean[] inserted = new boolean[null == insertEntryData ? 0 : insertEntryData.length];
		for (int s = 0; s < inserted.length; s++) {
			inserted[s] = false;
		}
		try {
			tempFile = new File(jarFile);
			fis_ins = new FileInputStream(tempFile);
			jis_ins = new JarInputStream(fis_ins);
			Manifest manifest = jis_ins.getManifest();

			if (manifest == null)
				jos_outs = new JarOutputStream(os);
			else
				jos_outs = new JarOutputStream(os, manifest);

			byte[] buffer = new byte[1024];
			int i = 0;
			JarEntry jarEntry;
			// 先copy原Jar中的文件
			while ((jarEntry = jis_ins.getNextJarEntry()) != null) {
				// Each source entry is written with its original JarEntry, which keeps its name,
				// time and other header fields.
				jos_outs.putNextEntry(jarEntry);
				i = 0;
				while ((i = jis_ins.read(buffer)) > 0) {
					jos_outs.write(buffer, 0, i);
				}
				// 获取上级目录
				int j = jarEntry.getName().lastIndexOf("/");
				// After an entry inside a directory, each pending extra entry whose name starts
				// with that directory string is written directly behind it. For com/a/B.class the
				// directory is com/a, which matches com/a/x.txt and also com/ab/y.txt. Entries at
				// the root trigger nothing.
				if (j > 0) {
					String dir = jarEntry.getName().substring(0, j);
					if (null != insertEntryData) {
						for (int s = 0; s < insertEntryData.length; s++) {
							// Null streams are skipped here and in the final pass, so their names
							// never appear in the output.
							if (inserted[s] || null == insertEntryData[s] || insertEntryName[s].indexOf(dir) != 0)
								continue;
							JarEntry je = new JarEntry(insertEntryName[s]);
							long val = jarEntry.getTime();
							Date d = new Date(val);
							je.setTime(jarEntry.getTime());
							jos_outs.putNextEntry(je);
							i = 0;
							// The extra stream is read to its end but not closed, so the caller
							// keeps ownership of it.
							while ((i = insertEntryData[s].read(buffer)) > 0) {
								jos_outs.write(buffer, 0, i);
							}
							inserted[s] = true;
						}
					}
				}
			}
			// Extra entries that matched no directory are appended after all copied entries and
			// stamped with the source file's modification time.
			if (null != insertEntryData)
				for (int s = 0; s < insertEntryData.length; s++) {
					if (null != insertEntryData[s] && false == inserted[s]) {
						JarEntry je = new JarEntry(insertEntryName[s]);
						je.setTime(tempFile.lastModified());
						jos_outs.putNextEntry(je);

						i = 0;
						while ((i = insertEntryData[s].read(buffer)) > 0) {
							jos_outs.write(buffer, 0, i);
						}
					}
				}
		} catch (IOException e) {
			// Only IOException is caught and logged; the partial jar is still closed in finally,
			// and closing the JarOutputStream also closes os.
			ArchiveUtils.logException(e);
		} finally {
			tempFile = null;
			closeQuietly(fis_ins);
			fis_ins = null;
			closeQuietly(jis_ins);
			jis_ins = null;
			closeZipQuietly(jos_outs);
			jos_outs = null;
		}
	}

	/**
	 * Swallows IOException so that cleanup in finally cannot replace the method's result.
	 */
	private static void closeQuietly(InputStream inputStream) {
		if (null != inputStream) {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
			inputStream = null;
		}
	}

	/**
	 * closeEntry runs first so the current entry is finished before close writes the archive's
	 * central directory; each step's IOException is ignored on its own.
	 */
	private static void closeZipQuietly(ZipOutputStream zout) {
		if (null != zout) {
			try {
				zout.closeEntry();
			} catch (IOException e) {
			}
			try {
				zout.close();
			} catch (IOException e) {
			}
			zout = null;
		}
	}

	public static void injectFile(String jarFile, String insertFileName, OutputStream os) {
		injectFileAs(jarFile, insertFileName, insertFileName, os);
	}

	/**
	 * Injects the file at path insertFile under insertEntryName; its input stream is opened here
	 * and closed after the injection.
	 */
	public static void injectFileAs(String jarFile, String insertFile, String insertEntryName, OutputStream os) {
		try {
			FileInputStream ins = new FileInputStream(insertFile);
			injectJarEntries(jarFile, new InputStream[] { ins }, new String[] { insertEntryName }, os);
			ins.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// When the insert file does not exist, no jar is written, so os is closed here to
			// release the caller's stream.
			if (null != os) {
				try {
					os.close();
				} catch (IOException ignored) {
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void logException(Exception e1) {
		e1.printStackTrace();
	}

	// test only
	public static void testArchives(String[] args) {
		// Runs isValidJar and checkZipFile on fixed local paths and prints a message for each
		// failure.
		final String jarFile = "d:/test/lib/Access_JDBC20.jar";
		boolean b = isValidJar(jarFile);
		if (!b) {
			System.out.println("testJarFile ERROR");
		}

		final String jarFile2 = "c:\\error.jar";
		b = isValidJar(jarFile2);
		if (!b) {
			System.out.println("testJarFile ERROR");
		}

		final String zipFile = "c:\\test.zip";
		b = checkZipFile(zipFile);
		if (!b) {
			System.out.println("testZipFile ERROR");
		}

		final String zipFile2 = "c:\\error.zip";
		b = checkZipFile(zipFile2);
		if (!b) {
			System.out.println("testZipFile ERROR");
		}
	}
}
