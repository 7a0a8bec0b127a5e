/*
 * Turns a resolved object name into an open object: procedure metadata passes through, views
 * become queries, linked tables are opened from their external file, and all other types become an
 * AccessTable.
 */
package com.valsalia.sql.access;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.LocalFile;
import com.valsalia.concurrent.EntryFactory;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.sql.ProcedureMetadata;

import java.io.File;
import java.sql.SQLException;

class ObjectResolver implements EntryFactory {
	SharedAccessDatabase database;

	@Override
	public Object create(String req, int serverMode, Object resolvedName, int concurrency, ConnectionInfo props, Object local)
			throws SQLException {
		// Metadata passed as local is returned without a catalog lookup.
		if (local instanceof ProcedureMetadata) {
			return (ProcedureMetadata) local;
		}
		
		final String tableName = (String) resolvedName;
		TableMetadata meta = database.getTable(tableName, props.encoding, true);
		
		switch (meta.type) {
		case AccessPage.OBJ_VIEW:
			return SharedAccessDatabase.buildQuery(req, meta, database, props);
		
		case AccessPage.OBJ_LINKED_TABLE:
			// meta.schema holds the linked file's path; if that file is missing, the name after
			// its last backslash is looked for elsewhere.
			AbstractFile ref = new LocalFile(new File(meta.schema), props);
			if (!ref.exists()) {
				String tbl = meta.schema;
				int idx = tbl.lastIndexOf('\\');
				if (idx > 0 && idx < tbl.length() - 1) tbl = tbl.substring(idx + 1);
				AbstractFile r = null;
				
				// Search order: the missingFilePath property folder, then the database's folder,
				// then the link's parent folder name inside the database folder. E.g.
				// C:\data\sales\orders.mdb tries orders.mdb, then sales/orders.mdb under the
				// database folder; if none exist the original path is used.
				String path = props.properties == null ? null : props.properties.getProperty("missingFilePath");
				if (path != null && (r = new LocalFile(new File(path + File.separator + tbl), props)).exists()) ref = r;
				else {
					AbstractFile dir = database.getDatabaseFile().getParentFile();
					r = dir.getChild(tbl);
					if (r.exists()) ref = r;
					else if (idx >= 0) {
						// Try the link's folder name inside the database folder
						path = meta.schema.substring(0, idx);
						idx = path.lastIndexOf('\\');
						if (idx > 0 && idx < path.length() - 1) {
							path = path.substring(idx + 1);
							if ((r = dir.getChild(path + File.separator + tbl)).exists()) ref = r;
						}
					}
				}
				
			}
			return SharedAccessDatabase.openTable(serverMode, ref, meta.catalog, concurrency, props);

		default:
			return new AccessTable(req, database, meta, tableName, concurrency, serverMode, props);
		}
	}
	
	protected ObjectResolver(SharedAccessDatabase database) {
		this.database = database;
	}
}
