/*
 * Reads one XML document from positioned storage, which is opened from the context's entry when
 * none was given, and writes the document out to a chosen entry. open wraps the storage in an
 * EncodingAwareReader and adopts the encoding it detects. openStream serialises the document in
 * that encoding, going through a temp file when it rewrites the source entry itself.
 */
package com.valsalia.xml.parse;

import com.dorlafen.global.TextBuffer;
import com.valsalia.storage.PositionedStorage;
import com.valsalia.storage.ArchiveEntry;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.StorageFactory;
import com.valsalia.storage.VfsEntry;
import com.valsalia.xml.Document;
import com.valsalia.xml.XQueryException;

import java.sql.SQLException;

/**
 * XML InputSource from some storage.
 */
public class FileSource extends ParseContext {
	private Document source;
	private String encoding; 
	private PositionedStorage storage;
	/**
	 * return underlying XML data source
	 * @return source
	 */
	public Document getSource() {
		return source;
	}
	/**
	 * When false, openStream to the source's own entry returns null; a same-entry rewrite resets
	 * it to false.
	 */
	private transient boolean busy = false;

	/**
	 * @param source
	 * @param files
	 * @param storage
	 * @param props 
	 * @param encoding 
	 */
	public FileSource(Document source, VfsEntry files,
			PositionedStorage storage, StorageConfig props, String encoding) {
		super(files, props);
		this.source = source;
		this.storage = storage;
		this.encoding = encoding;
	}

	/**
	 * return underlying storage to XML contents to analyse.
	 * @return storage
	 */
	public PositionedStorage getStorage() {
		return storage;
	}
	/**
	 * if reader is opened, reader and storage will be closed.
	 * 
	 * @throws XQueryException
	 */
	@Override
	public void close() throws XQueryException {
		// Acts only while open. The storage field is nulled only after a successful close, and a
		// SQLException becomes an XQueryException with code 8.
		if (opened) {
			opened = false;
			if (reader != null) {
				reader.close();
				reader = null;
			}
			if (storage != null) {
				try {
					storage.close();
					storage = null;
				} catch (SQLException e) {
					throw new XQueryException(
							2, "8",
							e.getMessage());
				}
			}
		}
	}

	/**
	 * @throws XQueryException
	 */
	@Override
	public void open() throws XQueryException {
		if (opened) {
			throw new XQueryException(2,
					"2", null);
		}
		// A storage given to the constructor is reused; otherwise only a file-like entry can be
		// opened.
		if (this.storage == null) {
			try {
				if (this.entry.isFileLike()) {
					storage = StorageFactory.openWithDefaultBuffer(
							entry, 6, 4096, this.config);
				} else {
					throw new XQueryException(2,
							"app:XQE0001",
							this.entry + " is not a entry.");
				}
			} catch (SQLException e) {
				throw new XQueryException(2, "8",
						e.getMessage());
			}
		}
		this.reader = new EncodingAwareReader(true, storage, encoding);
		// A reported encoding that differs, ignoring case, replaces the hint, so openStream writes
		// in it.
		if (this.reader.getEncoding() != null && !this.reader.getEncoding().equalsIgnoreCase(this.encoding)) {
			this.encoding = this.reader.getEncoding();
		}
		opened = true;
	}

	/**
	 * create a new storage and write the XML contents into it.
	 * 
	 * @param backup
	 * @return new created storage
	 * @throws SQLException
	 */
	public PositionedStorage openStream(VfsEntry backup) throws SQLException {
		PositionedStorage newStorage;
		boolean same = this.entry.equals(backup);
		if (!isBusy() && same) {
			return null;
		}
		// A temp file is used only when rewriting the same entry and that entry is file-like and
		// not cached; otherwise the data goes straight to backup.
		boolean makeTemp = same && this.entry.isFileLike()
				&& !this.entry.isCached();
		VfsEntry tempFile = makeTemp ? backup.createTempFile() : backup;
		newStorage = StorageFactory.openWithDefaultBuffer(tempFile,
				1, 4096, this.config);
		boolean written = false;
		// If writeTo throws, the new storage is closed before the exception propagates.
		try {
			newStorage.seek(0L);
			source.writeTo(newStorage, new TextBuffer(), this.encoding);
			written = true;
		} finally {
			if (!written) {
				newStorage.close();
			}
		}
		if (same) {
			setBusy(false);
			if (storage != null) {
				storage.close();
			}
			// With a temp file, an ArchiveEntry gets it as its target. Any other entry is deleted,
			// the temp storage is closed, tempFile.assignFrom(backup) is called and storage is
			// reopened on backup.
			if (backup instanceof ArchiveEntry) {
				if (makeTemp) {
					((ArchiveEntry) backup).replaceTarget(tempFile);
				}
			} else {
				if (makeTemp) {
					backup.delete();
					newStorage.close();
					tempFile.assignFrom(backup);
					newStorage = StorageFactory
							.openWithDefaultBuffer(backup,
									1, 4096,
									this.config);
				}
			}
			// The field takes the new storage only when it still held the old one.
			if (storage != null) {
				this.storage = newStorage;
			}
		}
		return newStorage;
	}

	public synchronized void setPosition(int position) throws SQLException {
		if (storage != null) {
			storage.isValid(position);
		}
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}
}
