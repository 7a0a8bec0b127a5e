package com.valsalia.sql.xml;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.EntryFactory;
import com.valsalia.concurrent.FileDataSource;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

final class CursorFactory implements EntryFactory {

	/**
	 * Opens a data file and associates it with a {@link TableInfo}.
	 */
	public Object create(String fullTableName, int openMode, Object inputParams, int connectionType,
			FileOptions settings, Object cachedCursorInfo) throws SQLException {
		// inputParams must be an Object[] holding the file, descriptor and database at indexes 0,
		// 1 and 2.
		AbstractFile sourceFile = (AbstractFile) ((Object[]) inputParams)[0];
		CharsetDescriptor descriptor = ((CharsetDescriptor) ((Object[]) inputParams)[1]);
		XmlDatabase database = (XmlDatabase) ((Object[]) inputParams)[2];

		TableInfo info = null;

		// Figure out what TableInfo object this Cursor should use, if any
		if (cachedCursorInfo == null) {
			// Looks up by table name first, then by file path.
			cachedCursorInfo = database.indexManager.getObject(fullTableName);
			if (cachedCursorInfo == null) {
				cachedCursorInfo = database.indexManager.lookupByPath(sourceFile.getFullName());
			}
		}
		if (cachedCursorInfo instanceof TableInfo) {
			info = (TableInfo) cachedCursorInfo;
		} else if ((descriptor != null) && sourceFile.exists()) {
			// Create a new TableInfo if the file exists
			CharsetDescriptor newDescriptor = new CharsetDescriptor(descriptor);
			newDescriptor.isEnabled = false;
			info = new TableInfo(database.getOptions(), newDescriptor);
			info.hasFooter = true;
		}

		// If a valid TableInfo was found, open the file.
		// Otherwise, return null.
		if (info != null) {
			// Unicode text without an encoding tag or BOM check opens through TextFileTable, but
			// only on a plain file with VM version 14 or later.
			if (SQLState.currentVMVersion >= 14 && info.owner != null
					&& info.owner.isUnicode && (info.owner.encodingTag == null) && !info.owner.checkBom
					&& (sourceFile instanceof FileDataSource)) {
				return TextFileTable.open(fullTableName, (FileDataSource) sourceFile, info, connectionType,
						settings);
			}
			return new XmlTable(fullTableName, sourceFile, info, connectionType, openMode, settings.maxCacheSize,
					settings.delayedCloseMillis, settings.maxCacheSize);
		} else {
			// Reached when no cached info exists and the descriptor is null or the file is
			// missing.
			return null;
		}
	}

	protected CursorFactory() {
	}

}
