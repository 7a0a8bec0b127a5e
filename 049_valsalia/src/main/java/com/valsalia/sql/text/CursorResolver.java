/*
 * Builds the table cursor for a named text table from a handle array holding the file, an optional
 * CSV format and the connection, in that order. It first finds the table state: the passed entry,
 * then the connection's registry by name, then by the file's full path, or else metadata read from
 * the file. It then wraps that state in a memory-mapped table or a buffered text store. A null
 * result means no state was found or built, as when the file is missing and nothing is registered.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.EntryFactory;
import com.valsalia.concurrent.FileDataSource;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

final class CursorResolver implements EntryFactory {
	public Object create(String name, int readOnly, Object handle,
			int maxEntryNumber, FileOptions resolveOptions, Object entry)
			throws SQLException {
		AbstractFile file = (AbstractFile) ((Object[]) handle)[0];
		CsvFormat csvFormat = (CsvFormat) ((Object[]) handle)[1];
		TextConnection conn = (TextConnection) ((Object[]) handle)[2];

		CsvTableState index = null;
		if (entry == null) {
			entry = conn.indexRegistry.getObject(name);
			if (entry == null) {
				entry = conn.indexRegistry.lookupByPath(file.getFullName());
			}
		}
		if (entry instanceof CsvTableState) {
			index = (CsvTableState) entry;
			// A registered state without a format gets its metadata read from the file; if that
			// read yields null, the registered state is kept.
			if (index.format == null) {
				CsvTableState newIndex = BinaryTableFile.readTableMeta(conn.getSettings(),
								file, maxEntryNumber, readOnly, resolveOptions);
				if (newIndex != null) {
					index = newIndex;
				}
			}
		} else if (file.exists()) {
			// With a CSV format supplied, the state is built from that format with enabled turned
			// off and is marked variable length, instead of being read from the file.
			if (csvFormat != null) {
				csvFormat = new CsvFormat(csvFormat);
				csvFormat.enabled = false;
				index = new CsvTableState(conn.getSettings(),
						csvFormat);
				index.variableLength = true;
			} else {
				index = BinaryTableFile.readTableMeta(conn
						.getSettings(), file, maxEntryNumber, readOnly,
						resolveOptions);
			}
		}
		if (index != null) {
			// MappedTextTable is used only on VM version 14 or later, for a trimmed format with a
			// one-byte line end, no comment character, no flagD, on a local file; anything else
			// uses TextTableStore.
			if (SQLState.currentVMVersion >= 14
					&& index.format != null
					&& index.format.trimmed
					&& index.format.eolBytes != null
					&& index.format.eolBytes.length == 1
					&& index.format.commentChar == null
					&& !index.format.flagD
					&& file instanceof FileDataSource) {

				entry = MappedTextTable.open(name, (FileDataSource) file,
						index, maxEntryNumber, resolveOptions);
			} else {
				entry = new TextTableStore(name, file, index,
						maxEntryNumber, readOnly, resolveOptions.maxCacheSize,
						resolveOptions.delayedCloseMillis,
						resolveOptions.maxCacheSize);
			}
		} else {
			entry = null;
		}
		return entry;
	}

	protected CursorResolver() {
	}
}
