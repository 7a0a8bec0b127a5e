/*
 * Manages one open workbook per file and access mode, shared through a static cache keyed by the
 * file's directory path plus the access mode as a character. Opening runs initialize, which loads
 * an XLSX or XLS storage engine under a small state machine guarded by the object's lock, and
 * close saves and releases that engine. Create, drop, alter and pack look up sheets in the engine
 * and open ExcelTable instances, releasing each in a finally block so a failure does not leave a
 * table held.
 */
package com.valsalia.sql.excel;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

class ExcelSession extends com.valsalia.concurrent.BaseSession {

	private int openMode;
	/**
	 * One cache serves every session in the process, and clearCache empties it for all files.
	 */
	private static transient com.valsalia.concurrent.ObjectCache openCache = new com.valsalia.concurrent.ObjectCache(
			new SqlResultFactory());

	protected com.valsalia.concurrent.VirtualFile source = null;
	private StorageEngine engine;
	/**
	 * 1 means no engine loaded, 2 loading, 3 loaded and 4 closing; any value other than 1 or 3
	 * makes initialize wait.
	 */
	private int state = 1;

	protected String getTypeName() {
		return "database";
	}

	protected ExcelSession(String id, com.valsalia.concurrent.VirtualFile file, int accMode, int lockMode,
			com.valsalia.concurrent.ConnectionInfo params) throws SQLException {
		super(id, file.getBaseName(), accMode, params.timeout, params.flags);
		openMode = lockMode;
		source = file;
		initialize(accMode, params);
		valid = false;
	}

	protected com.valsalia.concurrent.ObjectCache getCache() {
		return openCache;
	}

	protected final static void clearCache() {
		openCache.clear();
	}

	protected final static ExcelSession openShared(int accMode, com.valsalia.concurrent.VirtualFile file,
			int lockMode, com.valsalia.concurrent.ConnectionInfo params) throws SQLException {
		// Appending accMode as a char keeps one session per mode, so the same file opened in two
		// modes gets two cache entries.
		String key = file.getDirectoryPath() + ((char) accMode);
		Object res = openCache.getOrCreate(key, accMode, file, lockMode, params);
		// getOrCreate reports a wait past the timeout with the TIMED_OUT sentinel rather than an
		// exception.
		if (res == com.valsalia.global.Constants.TIMED_OUT) {
			throw com.valsalia.global.ErrorFactory
					.create("Timeout Interrupted Exception: beyond " + params.timeout
							+ " msecs to open a database of " + file.getBaseName() + ".",
							721152);
		}
		return (ExcelSession) res;
	}

	public void close() throws SQLException {
		closeEngine();
	}

	private synchronized void closeEngine() throws SQLException {
		try {
			// The outer finally resets state to 1 whether or not saving succeeds.
			state = 4;
			if (engine != null) {
				try {
					// Save comes before close; a failure of either is only logged through
					// DriverManager, and the finally still drops engine and source, so unsaved
					// changes are lost.
					engine.save(source);
					engine.close();
				} catch (SQLException sqle) {
					DriverManager.println(sqle.getMessage());
				} finally {
					source = null;
					engine = null;
				}
			}
		} finally {
			state = 1;
		}
	}

	protected synchronized void initialize(int accMode, com.valsalia.concurrent.ConnectionInfo params)
			throws SQLException {
		checkOpen();
		int waitWhileOpen = 0;
		// Waiting steps 20 ms per sleep and ignores interrupts; with timeout 100 the sixth sleep
		// brings the total to 120, past 100, and throws.
		signal_loop: while (true) {
			switch (state) {
			case 3:
				break signal_loop;
			case 1:
				state = 2;
				try {
					loadEngine(accMode, params);
					state = 3;
				} finally {
					// If loadEngine throws, state goes back to 1 so a later call retries the load.
					if (state != 3) {
						state = 1;
					}
				}
				break signal_loop;
			default:
				try {
					Thread.sleep(20);
					waitWhileOpen += 20;
				} catch (InterruptedException ie) {
				}
				if (waitWhileOpen > params.timeout) {
					throw com.valsalia.global.ErrorFactory.create(
							"Timeout Interrupted Exception: beyond " + params.timeout
									+ " msecs to initialize a database of " + getDescription() + ".",
							721152);
				}
			}
		}
	}

	public synchronized boolean hasRecord(int index) throws SQLException {
		checkOpen();
		return engine.hasRecord(index);
	}

	private void loadEngine(int accMode, com.valsalia.concurrent.ConnectionInfo params) throws SQLException {
		try {
			com.valsalia.concurrent.FileAccess raf = com.valsalia.concurrent.FileOpener.openFile(source, accMode, openMode,
					params, 4096);
			// raf is rewound after the XLSX probe; the XLSX engine is built from source, while the
			// XLS engine reads from raf.
			if (ExcelUtil.isXlsx(raf)) {
				raf.rewind();
				engine = new XlsxWorkbook(source, params);
			} else {
				engine = new XlsFile(source, raf, params);
			}
		} catch (SQLException ex) {
			throw com.valsalia.global.ErrorFactory.create(
					"Failed to load database " + getDescription() + ":" + ex.getMessage(), ex);
		}
	}

	protected String[] getColumnNames(String table) {
		return engine.listNames(table);
	}

	protected final SheetBase getTable(String table, String owner) throws SQLException {
		return engine.findTable(table, owner);
	}

	protected int dropTable(boolean exist, com.valsalia.sql.common.ObjectName table, int accMode,
			com.valsalia.concurrent.ConnectionInfo params, ExcelDatabase database) throws SQLException {
		// With exist true a missing table returns 0; otherwise it is an error.
		SheetBase entry = engine.findTable(table.asText(), params.owner);
		if (entry == null) {
			if (exist) {
				return 0;
			} else {
				throw com.valsalia.global.ErrorFactory.create(
						"Failed to drop table " + table
								+ " because it doesn't exists.",
						212992);
			}
		}
		// The table is opened and released before it is removed from the engine, and the removal
		// happens even if openTable returns null.
		ExcelTable file1 = ExcelTable.openTable(accMode, source, table.asText(), database, 1, params);
		if (file1 != null) {
			file1.release(1, -1);
			file1 = null;
		}
		engine.removeTable(entry);
		return 1;
	}

	protected int createTable(boolean exist, com.valsalia.sql.common.ObjectName table,
			com.valsalia.global.ObjectArrayList cols,
			com.valsalia.global.ObjectArrayList[] constraints,
			com.valsalia.concurrent.ConnectionInfo params, ExcelDatabase database) throws SQLException {
		SheetBase entry = engine.findTable(table.asText(), params.owner);
		// An existing sheet is reused only when it is in state 0, is named Sheet1 in any case, and
		// holds fewer records than the new column count; any other match counts as already
		// existing.
		if (entry != null && (entry.getSheetState() != 0
				|| !table.asText().equalsIgnoreCase("Sheet1")
				|| entry.getRecordCount() >= cols.size())) {
			if (exist) {
				return 0;
			} else {
				throw com.valsalia.global.ErrorFactory.create(
						"Failed to create table " + table
								+ " because it exists.",
						786710);
			}
		}
		if (entry == null) {
			entry = engine.createTable(65536, table.asText());
		} else {
			entry.touch();
		}
		ExcelColumn[] column = new ExcelColumn[cols.size()];
		for (int i = 0; i < cols.size(); ++i) {
			Object obj = cols.getElement(i);
			ExcelColumn def = null;
			if (obj instanceof ExcelColumn) {
				def = new ExcelColumn((ExcelColumn) obj);
			} else {
				def = new ExcelColumn((com.valsalia.sql.DataType) obj, database.getClientProperties());
			}
			def.length = i;
			column[i] = def;
			switch (def.size()) {
			case -1:
			case 12:
			case 91:
			case 92:
			case 93:
				// Display size is capped at 64 and applied only when positive: 200 gives width 64,
				// and 0 leaves the width unset.
				int ap = def.getDisplaySize();
				if (ap > 64) {
					ap = 64;
				}
				if (ap > 0) {
					entry.setColumnWidth(i, ap);
				}
				break;
			}
			// When firstRowNames is n above 0, row n-1 holds the column names, so n = 1 writes
			// names into row 0.
			if (database.firstRowNames > 0) {
				if (entry.getColumnCount() < database.firstRowNames) {
					entry.setRowCount(database.firstRowNames - 1);
				}
				entry.setCell(database.firstRowNames - 1, i, def.describeAs(params.owner));
			}
		}
		if (database.firstRowNames == 0) {
			entry.setColumnCount(column.length);
		}
		// The result counts 1 for the table plus the update count of any index statement built
		// from the constraints.
		int ret = 1;
		String sql = com.valsalia.sql.TableConstraint.toCreateIndexSql(
				table, constraints);
		if (sql != null) {
			Statement sta = database.createStatement();
			try {
				ret += sta.executeUpdate(sql);
			} finally {
				sta.close();
			}
		}
		return ret;
	}

	protected int alterTable(com.valsalia.sql.common.ObjectName table, com.valsalia.global.HashTable info,
			com.valsalia.concurrent.ConnectionInfo params, ExcelDatabase database) throws SQLException {
		ExcelTable file1 = null;
		try {
			file1 = ExcelTable.openTable(openMode, source, table.asText(), database, 1, params);
			if (file1 == null) {
				throw com.valsalia.global.ErrorFactory.create(
						"Failed to alter table " + table
								+ " because it doesn't exist.",
						212992);
			}
			com.valsalia.global.ObjectArrayList il = (com.valsalia.global.ObjectArrayList) info
					.get(11);
			// Key 11 lists rename targets, and the last one is the new name. The collision check
			// runs before alterTable applies anything.
			String newName = null;
			if (il != null) {
				newName = (String) il.getElement(il.size() - 1);
				if (engine.findTable(newName, params.owner) != null) {
					throw com.valsalia.global.ErrorFactory.create(
							"Failed to rename table " + table
									+ " to an existent table " + newName + ".",
							245760);
				}
			}
			int ret = file1.alterTable(info, database);
			// The rename is applied only after file1.alterTable succeeds; ret is then reset to 1
			// and increased by the update count of index statements built from key 156.
			if (il != null) {
				engine.renameTable(file1.rowStore, newName);
				ret = 1;
				com.valsalia.global.ObjectArrayList
						constraints = (com.valsalia.global.ObjectArrayList) info
								.get(156);
				if (constraints != null) {
					String sql = com.valsalia.sql.TableConstraint.toCreateIndexSql(
							table,
							com.valsalia.sql.TableConstraint
									.groupConstraints(null, constraints));
					if (sql != null) {
						Statement stmt = database
								.createStatement();
						try {
							ret += stmt.executeUpdate(sql);
						} finally {
							stmt.close();
						}
					}
				}
			}
			return ret;
		} finally {
			if (file1 != null) {
				file1.release(1, -1);
				file1 = null;
			}
		}
	}

	protected int packTable(boolean exist, com.valsalia.sql.common.ObjectName table,
			com.valsalia.concurrent.ConnectionInfo params, ExcelDatabase database) throws SQLException {
		ExcelTable file = null;
		try {
			file = ExcelTable.openTable(openMode, source, table.asText(), database, 1, params);
			if (file != null) {
				// Returns what pack reports; a missing table gives 0 when exist is true and an
				// error otherwise.
				return file.rowStore.pack();
			} else if (exist) {
				return 0;
			} else {
				throw com.valsalia.global.ErrorFactory.create(
						"Failed to pack table " + table
								+ " because it doesn't exist.",
						212992);
			}
		} finally {
			if (file != null) {
				file.release(1, -1);
				file = null;
			}
		}
	}

}
