package com.valsalia.xml;

import com.valsalia.collect.ObjectList;
import com.valsalia.collect.TextWriter;
import com.valsalia.concurrent.ChunkBuffer;
import com.valsalia.concurrent.CompressEntry;
import com.valsalia.concurrent.FileOpener;
import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.OpenOptions;
import java.sql.SQLException;

/**
 * A parsed XQuery script backed by a file, which can be written back
 * with its prolog sections and body.
 */
public class FileBackedResult extends NodeBase {


	///////////////////////////////////////////////////
	// prolog
	///////////////////////////////////////////////////

	protected ObjectList schemaImportSection;
	protected DocType moduleSection;

	protected ObjectList variableSection;

	/**
	 * BodySection is an element expression
	 */
	public Element bodySection;

	protected ObjectList optionSection;

	////////////////////////////////////////////////////////////////////////
	// constuction
	////////////////////////////////////////////////////////////////////////


	private String encoding;
	private ChunkBuffer pagedFile;

	public FileBackedResult(FileNode connection, ChunkBuffer file,
			OpenOptions config, String encoding) {
		super(connection, config);
		this.pagedFile = file;
		this.encoding = encoding;
	}


	
	/**
	 * Close the reader and the underlying file
	 */
	public void close() throws XmlException {
		if (closed) {
			// The flag is cleared first so a nested close returns at once.
			closed = false; // close first to avoid re-entrancy
			if (statement != null) {
				statement.close();
				statement = null;
			}
			if (pagedFile != null) {
				try {
					pagedFile.close();
					// The field is cleared only after a successful close; reset reopens when it is
					// null.
					pagedFile = null;
				} catch (SQLException e) {
					throw new XmlException(2,
							"8", e.getMessage());
				}

			}
		}
	}


	/**
	 * Create file reader again to parse
	 */
	public void reset() throws XmlException{
		// reset works only on a closed result.
		if (closed) {
			throw new XmlException(2,
					"2", null);
		}

		if (pagedFile == null) {
			try {
				if(connection.isFile())
					pagedFile = FileOpener.open(connection, 6, 0, config, 4096);
				else 
					throw new XmlException(2, "app:XQE0001",
						connection + " is not a file.");

			} catch (SQLException e) {
				throw new XmlException(2,
						"8", e.getMessage());
			}
		}
		statement = new CharsetDecodingReader(
				cache, pagedFile, encoding);
		// An encoding detected by the reader replaces the configured one, and later writes use it.
		if(statement.getEncoding()!=null && !statement.getEncoding().equalsIgnoreCase(encoding)){
			encoding = statement.getEncoding();
		}
		closed = true;
	}

	private boolean detached = false;

	public boolean isDetached() {
		return detached;
	}

	public void detach() {
		detached = true;
	}


	public synchronized boolean supportsOption(int mask)
	throws SQLException {
		// Without an open buffer every mode is reported as supported.
		return pagedFile != null ? pagedFile.canAccessMode(mask) : true;
	}


	/**
	 * Write the script to the given file and return the buffer it was written to.
	 * Returns null when the file is the source file and this result is not detached.
	 */
	public ChunkBuffer acquireStorage(FileNode file) throws SQLException {
		// Writing onto its own source while attached does nothing and returns null.
		if (!detached && connection.equals(file))
			return null; 

		// When the target is the source file, output goes to its backup file. The source stays
		// readable while the script is written.
		boolean zipEntryFile = connection.equals(file) && connection.isFile();

		// the source file itself is written through a backup file
		FileNode target = zipEntryFile ? file.createTempFile("TMPB", file.getExtension()) : file;
		
		ChunkBuffer newBuffer = FileOpener.open(target, 1, 0, config, 4096);
		boolean written = false;
		try {
			// Truncation drops bytes left over from a longer earlier file.
			newBuffer.truncateAt(0);

			writePrologue(newBuffer);
			written = true;
		} finally {
			if (!written) {
				try {
					newBuffer.close();
				} catch (SQLException ignored) {
					// the original failure is reported instead
				}
				if (zipEntryFile)
					target.delete();
			}
		}

		/**
		 * If the target is the source file, release the old buffer
		 * and replace the source by the written file
		 */
		if (connection.equals(file)) {
			// Once the source is replaced, the result is attached to it again.
			detached = false;
			if (pagedFile != null) {
				pagedFile.close();
			}

			if (file instanceof CompressEntry) {
				if (zipEntryFile)
					((CompressEntry) file).replaceTarget(target);
			} else {
				// The buffer must be closed before the rename. The file is then reopened under the
				// source name.
				file.delete();
				newBuffer.close();
				target.renameTo(file);
				newBuffer = FileOpener.open(file, 1, 0, config, 4096);

			}
			pagedFile = newBuffer;
		}

		return newBuffer;
	}

	private void writePrologue(ChunkBuffer backupFile) throws SQLException {
		TextWriter flat = new TextWriter();

		// Sections are written in a fixed order: cache, schema imports, module, variables, body,
		// options. bodySection must not be null.
		cache.writeSql(backupFile, flat, "ISO8859_1");

		if (schemaImportSection != null) {
			XmlUtil.writeValue(backupFile,flat, schemaImportSection, encoding);
		}

		if (moduleSection != null) {
			moduleSection.writeSql(backupFile,flat,encoding);
		}
		if (variableSection != null) {
			XmlUtil.writeValue(backupFile,flat,variableSection, encoding);
		}

		bodySection.writeSql(backupFile, flat,encoding);

		if (optionSection != null) {
			XmlUtil.writeValue(backupFile,flat,optionSection, encoding);
		}

		XmlUtil.flushText(backupFile,flat,encoding);
	}

}
