/*
 * Runs SQL select, insert, update and delete statements on top of the base access class and adds
 * recovery paths around them. Selects and deletes that take a Where object catch a driver's "too
 * complex" error and rerun the condition list in chunks. After one chunked run succeeds, an
 * instance flag sends later large Where queries straight to chunking. Updates and inserts that
 * fail with certain SQL states retry once after "reindex all on" the table. Inserts also resolve
 * duplicate-key errors by matching an equal existing record by its GUID column, or by reinserting
 * with an id taken from an unused range. New ids come from driver-generated keys or from selecting
 * the inserted row back, and a static map caches per driver whether generated keys work.
 */
package com.syvilia.bridges.ea.core.internal.resource;

import com.syvilia.bridges.ea.core.EAResource;
import com.syvilia.bridges.ea.core.internal.EABridgeActivator;
import com.syvilia.bridges.ea.core.internal.adapters.IDs;
import com.syvilia.bridges.ea.core.internal.utils.ITableIDs;
import com.syvilia.bridges.ea.core.jdbc.IDatabaseAccess;
import com.syvilia.bridges.ea.core.utils.JoinStr;
import com.syvilia.bridges.ea.core.utils.MapUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.LongStream;

/**
 * Only the chunking flag is per instance. The generated-key cache and the sentinel exception are
 * static, so all instances share them.
 */
abstract class EADatabaseAccess extends EABasicDatabaseAccess {

    /**
     * Read by suggestChunkSizes on every call. A value made only of digits is tried before the
     * built-in sizes.
     */
    private static final String CHUNK_SIZE_SYSTEM_PROPERTY = "EABridge_queryChunkSize";
    /**
     * The arguments, in order, are: condition count, driver label, SQL state, error code, the
     * chunk size that succeeded, number of failed attempts, their durations joined with " + ",
     * estimated number of chunk queries, success seconds, this property name, and the Where
     * template.
     */
    private static final String COMPLEX_QUERY_MSG = "SQL query with %d where-segments is too complex for server (%s, sql state %s, sql code %d), so it was split into chunks of size %d. %d failed queries took %s, %d successful queries took %d seconds. You may override the chunk size with system property '%s'. Where statement (with placeholder): %s";

    /**
     * Thrown by toString(Where) and recognised by identity in isTooComplexQueryException and
     * processInChunks. Its message is never inspected.
     */
    private static final SQLException TOO_COMPLEX_QUERY_EXCEPTION = new SQLException("Recurring complex query");
    /**
     * States that update and insert treat as index trouble. They answer with a reindex of the
     * table and one retry.
     */
    private static final List<String> SQL_STATES_INDEX_RELATED = Arrays.asList("60000", "99999", "34104", "S0021", "C0104", "C0103");
    /**
     * Message of the UnsupportedOperationException thrown by each write path when the connection
     * is read-only.
     */
    private static final String READONLY_WARNING;
    /**
     * Keyed by getCurrentDriver(). A missing entry means support is still unknown, and
     * getGeneratedIds fills it in on the first insert that needs an id. The map is static and
     * synchronized because every instance and thread shares it.
     */
    private static final Map<String, Boolean> DRIVER_SUPPORTS_GENERATED_KEYS = Collections.synchronizedMap(new HashMap<>(2));
    /**
     * Set once a chunked run succeeds. From then on, toString(Where) throws the sentinel for any
     * condition list longer than the first suggested chunk size, so the full query that would fail
     * is never sent.
     */
    private boolean complexQuerySuccessfulWithChunks = false;

    static {
	// the option name is looked up by reflection so that a renamed option is noticed
	try {
	    // getField sees only public fields. If the lookup fails, the RuntimeException leaves the
	    // class unusable, because an exception from a static initialiser surfaces as
	    // ExceptionInInitializerError.
	    READONLY_WARNING = "Database connection is only open for readonly access. For write support, load resource with option: "//
		    + EAResource.class.getSimpleName() + "." + EAResource.class.getField("OPTION_READONLY").getName() + " = Boolean.FALSE";
	} catch (final Exception e) {
	    e.printStackTrace();
	    throw new RuntimeException("Please fix field name!", e);
	}
    }

    /**
     * All arguments go to the base class unchanged; nothing here is set up beyond the field
     * defaults.
     */
    public EADatabaseAccess(final String connectionString, final String username, final String password, final boolean readonly, final Object driver, final Map<?, ?> options) {
	super(connectionString, username, password, readonly, driver, options);
    }

    @Override
    public List<Map<String, Object>> select(final String table, final String where, final String... columns) throws SQLException {
	// Same as selectOrdered with no order columns.
	return selectOrdered(table, where, null, columns);
    }

    @Override
    public List<Map<String, Object>> select(final String table, final IDatabaseAccess.Where where, final String... columns) throws SQLException {
	// Taken before the first attempt, so processInChunks can report how long the failed full query
	// ran.
	final long startTime = System.currentTimeMillis();
	try {
	    // toString may throw the sentinel without touching the database; it lands in the same
	    // catch and goes straight to chunking.
	    return select(table, toString(where), columns);
	} catch (final SQLException exception) {
	    // Only complex-query failures are chunked; any other SQLException propagates unchanged.
	    if (isTooComplexQueryException(exception, where)) {
		// Rows are appended chunk after chunk, so their order follows the order of the conditions.
		final List<Map<String, Object>> rows = new ArrayList<>(1000);
		processInChunks(where, exception, startTime, whereChunk -> rows.addAll(select(table, whereChunk, columns)));
		return rows;
	    }
	    throw exception;
	}
    }

    @Override
    public List<Map<String, Object>> selectDistinct(final String table, final String where, final String... columns) throws SQLException {
	return selectDistinctOrdered(table, where, null, columns);
    }

    @Override
    public List<Map<String, Object>> selectDistinctOrdered(final String table, final String where, final String[] orderColumns, final String... columns) throws SQLException {
	// A null or empty column list returns an empty immutable list without any database access.
	if ((columns == null) || (columns.length == 0)) {
	    return Collections.emptyList();
	}
	// The true flag requests DISTINCT; selectOrdered passes false for the same statement shape.
	final String sql = buildSqlStatement(table, where, orderColumns, true, columns);
	return executeSqlAndReturnMap(new String[] { sql }, columns);
    }

    @Override
    public List<Map<String, Object>> selectOrdered(final String table, final String where, final String[] orderColumns, final String... columns) throws SQLException {
	if ((columns == null) || (columns.length == 0)) {
	    return Collections.emptyList();
	}
	final String sql = buildSqlStatement(table, where, orderColumns, false, columns);
	return executeSqlAndReturnMap(new String[] { sql }, columns);
    }

    @Override
    public <T> T selectSingleOrdered(final String table, final String where, final String[] orderColumns, final String column) throws SQLException {
	// The single column is passed as a one-element varargs array.
	final List<Map<String, Object>> rows = selectOrdered(table, where, orderColumns, column);
	if (rows.size() > 0) {
	    // With several matching rows, a warning goes to stderr but the first row's value is still
	    // returned.
	    if (rows.size() > 1) {
		System.err.println("EADatabaseAccess.selectSingleOrdered: Where condition is not precise enough, we got " + rows.size() + " results in table '" + table + "' where: " + where);
	    }
	    // A row with no entries yields null. A row with several entries means the column list was
	    // not honoured, and that is an IllegalStateException.
	    if (rows.get(0).isEmpty()) {
		return null;
	    } else if (rows.get(0).size() > 1) {
		throw new IllegalStateException("Result for one column returns " + rows.get(0).size() + " columns??");
	    }
	    // Unchecked cast: a mismatched T only fails at the caller, with ClassCastException.
	    return (T) rows.get(0).values().iterator().next();
	}
	return null;
    }

    @Override
    public <T> T selectSingle(final String table, final String where, final String column) throws SQLException {
	return selectSingleOrdered(table, where, null, column);
    }

    @Override
    public Map<String, Object> selectSingleRow(final String table, final String where, final String... columns) throws SQLException {
	// Any rows beyond the first are ignored. No match gives an immutable empty map, never null.
	final List<Map<String, Object>> rows = select(table, where, columns);
	if (rows.isEmpty()) {
	    return Collections.emptyMap();
	}
	return rows.get(0);
    }

    @Override
    public <T> List<T> selectListOrdered(final String table, final String where, final String[] orderColumns, final String column) throws SQLException {
	final List<Map<String, Object>> rows = selectOrdered(table, where, orderColumns, column);
	final List<T> result = new ArrayList<>(rows.size());
	for (final Map<String, Object> row : rows) {
	    // An alias is used as the map key. For "COUNT(x) as n" the key is "n". Only the last
	    // lowercase " as " with surrounding spaces is recognised, so " AS " is left in the key.
	    final String colName = column.contains(" as ") ? column.substring(column.lastIndexOf(" as ") + 4) : column;
	    final Object value = row.get(colName);
	    // Null values are skipped, so the list can be shorter than the row count.
	    if (value != null) {
		result.add((T) value);
	    }
	}
	return result;
    }

    @Override
    public <T> List<T> selectList(final String table, final String where, final String column) throws SQLException {
	return selectListOrdered(table, where, null, column);
    }

    @Override
    public <T> List<T> selectList(final String table, final IDatabaseAccess.Where where, final String column) throws SQLException {
	// Uses the Where overload of select, so large condition lists get the chunking fallback.
	final List<Map<String, Object>> rows = select(table, where, column);
	final List<T> result = new ArrayList<>(rows.size());
	for (final Map<String, Object> row : rows) {
	    final String colName = column.contains(" as ") ? column.substring(column.lastIndexOf(" as ") + 4) : column;
	    final Object value = row.get(colName);
	    if (value != null) {
		result.add((T) value);
	    }
	}
	return result;
    }

    @Override
    public int update(final String table, final String where, final Map<String, Object> updates) throws SQLException {
	// Checked before any statement, so read-only access never reaches the database.
	if (isReadOnly()) {
	    throw new UnsupportedOperationException(READONLY_WARNING);
	}
	try {
	    return executeSqlUpdateStatement(table, where, updates);
	} catch (final SQLException e) {
	    // One reindex and one retry. A non-matching state, including a null state, is rethrown as
	    // is.
	    if (SQL_STATES_INDEX_RELATED.contains(e.getSQLState())) {
		return fixIndexAndReUpdate(table, where, updates, e);
	    } else {
		throw e;
	    }
	}
    }

    /**
     * Returns the row count of the second update attempt.
     */
    private int fixIndexAndReUpdate(final String table, final String where, final Map<String, Object> updates, final SQLException originalException) throws SQLException {
	try {
	    // Any SQLException here is replaced by the original update failure. An exception from the
	    // retry itself propagates as it is.
	    executeSqlStatement(true, "reindex all on " + table);
	} catch (final SQLException e) {
	    throw originalException;
	}
	return executeSqlUpdateStatement(table, where, updates);
    }

    @Override
    public int insert(final String table, final String idColumnName, final Map<String, Object> insertion) throws SQLException {
	// The map's iteration order fixes the column order, and values stay aligned with columns index
	// by index.
	final List<String> columns = new ArrayList<String>(insertion.size());
	final List<Object> values = new ArrayList<Object>(insertion.size());
	for (final Map.Entry<String, Object> entry : insertion.entrySet()) {
	    columns.add(entry.getKey());
	    values.add(entry.getValue());
	}
	final int[] ids = insert(table, idColumnName, columns, Collections.singletonList(values));
	// Returns 0 when doInsert returns null (no id column, or all records already present) or an
	// empty array (empty input).
	return (ids == null) || (ids.length == 0) ? 0 : ids[0];
    }

    @Override
    public int[] insert(final String table, final String idColumnName, final List<String> columns, final List<List<Object>> values) throws SQLException {
	try {
	    // Index states are handled before duplicate keys, and other errors propagate.
	    return doInsert(table, idColumnName, columns, values);
	} catch (final SQLException e) {
	    if (SQL_STATES_INDEX_RELATED.contains(e.getSQLState())) {
		return fixIndexAndReInsert(table, idColumnName, columns, values, e);
	    } else if (isDuplicateKeyException(e)) {
		// Each row is resolved on its own. checkForEqualDuplicateRecord pairs columns with that
		// row's values and may throw the original exception, which ends the loop.
		final int[] ids = new int[values.size()];
		for (int i = 0; i < ids.length; i++) {
		    final Map<String, Object> insertion = MapUtils.asLinkedHashMap(columns, values.get(i));
		    ids[i] = checkForEqualDuplicateRecord(table, idColumnName, insertion, e);
		}
		return ids;
	    } else {
		throw e;
	    }
	}
    }

    private boolean isDuplicateKeyException(final SQLException e) {
        // Matching "uplicate" without its first letter accepts both "Duplicate" and "duplicate" in
        // driver messages with SQL state 23000.
        if (("23000".equals(e.getSQLState())) && (e.getMessage() != null) && (e.getMessage().contains("uplicate key") || e.getMessage().contains("uplicate entry"))) {
            return true;
        }
        // Covers drivers that report the SQLite primary-key constraint only by message prefix,
        // with no SQL state.
        if (((e.getSQLState() == null) || e.getSQLState().isEmpty()) && (e.getMessage() != null) && e.getMessage().startsWith("[SQLITE_CONSTRAINT_PRIMARYKEY]")) {
            return true;
        }
        return false;
    }

    /**
     * Reindexes, then uses the GUID column to find which rows already exist. It returns null when
     * all exist without an id column, reuses ids when every GUID maps to a valid id, and otherwise
     * inserts fresh (after deleting matches when some id was invalid).
     */
    private int[] fixIndexAndReInsert(final String table, final String idColumnName, final List<String> columns, final List<List<Object>> values, final SQLException e) throws SQLException {
        try {
            // Any SQLException in this block, including from the lookup selects and the delete,
            // rethrows the original insert failure.
            executeSqlStatement(true, "reindex all on " + table);
            // ea_guid wins when the caller supplied it; otherwise the per-table GUID column comes
            // from ITableIDs. Without a GUID column the code goes straight to the plain reinsert.
            final String guidColumnName = columns.contains("ea_guid") ? "ea_guid" : ITableIDs.TABLE_TO_GUID_COLUMN.get(table);
            if ((guidColumnName != null) && columns.contains(guidColumnName)) {
                final int guidColumnIndex = columns.indexOf(guidColumnName);
                // A single row skips the stream.
                final List<String> guids = (values.size() == 1) ? //
                        Collections.singletonList((String) values.get(0).get(guidColumnIndex)) : //
                        values.stream().map(list -> (String) list.get(guidColumnIndex)).collect(Collectors.toList());
                // Single quotes are doubled, so O'Neil becomes O''Neil. Null GUIDs stay null in
                // the list.
                final List<String> quotedGuids = guids.stream().map(guid -> guid == null ? null : escapeStringLiteral(guid)).collect(Collectors.toList());
                // As processInChunks shows, the template's %s is filled with the conditions joined
                // by the delimiter, so GUIDs a and b give IN ('a','b'). Using a Where lets a long
                // batch be chunked.
                final IDatabaseAccess.Where where = new IDatabaseAccess.Where(guidColumnName + " IN ('%s')", quotedGuids, "','");
                // Without an id column there is nothing to reuse, so existing rows are only
                // filtered out of the batch.
                if (idColumnName == null) {
                    // no id column ===> should be text columns with GUIDs
                    final List<String> existingGuids = selectList(table, where, guidColumnName);
                    // The decision rests on counts. As many existing GUIDs as rows means
                    // everything is present, and null is returned as "no ids".
                    if ((existingGuids == null) || existingGuids.isEmpty()) {
                        // none of the records to be reinserted already exist
                    } else if (existingGuids.size() == values.size()) {
                        // all of the records already exist ==> we do not do anything
                        return null;
                    } else {
                        // some of the records already exist ==> insert missing records
                        final List<List<Object>> valuesToReInsert = new ArrayList<>();
                        final Set<String> existingGuidsLookup = new HashSet<>(existingGuids);
                        for (final List<Object> rowValues : values) {
                            final String guid = (String) rowValues.get(guidColumnIndex);
                            // Rows with a null GUID are dropped from the reinsert set, as are rows
                            // whose GUID already exists.
                            if ((guid != null) && !existingGuidsLookup.contains(guid)) {
                                valuesToReInsert.add(rowValues);
                            }
                        }
                        // retainAll mutates the caller's values list in place, matching rows by
                        // list equality, before the final doInsert.
                        if (valuesToReInsert.isEmpty()) {
                            // all of the records already exist ==> we do not do anything
                            return null;
                        } else if (valuesToReInsert.size() != values.size()) {
                            // some of the records already exist, filter them out of the records to be inserted
                            values.retainAll(valuesToReInsert);
                        }
                    }
                } else {
                    // we do have a reference to the record to be reinserted ==> we try to remind ourselves what the id was
                    final List<Map<String, Object>> existingIds = select(table, where, guidColumnName, idColumnName);
                    if ((existingIds == null) || existingIds.isEmpty()) {
                        // let's just hope we're lucky and there are no other duplicate (= colliding) guids
                    } else {
                        // Collectors.toMap throws IllegalStateException if two rows share a GUID.
                        final Map<String, Integer> guidToId = existingIds.stream().collect(Collectors.toMap(row -> (String) row.get(guidColumnName), row -> (Integer) row.get(idColumnName)));
                        boolean allIdsValid = true;
                        final int[] ids = new int[values.size()];
                        for (int i = 0; i < ids.length; i++) {
                            final String guid = (String) values.get(i).get(guidColumnIndex);
                            // remove() consumes each id, so a GUID repeated in the batch finds no
                            // second id and counts as invalid.
                            final Integer id = guid == null ? null : guidToId.remove(guid);
                            // The first invalid id aborts reuse for the whole batch. All matching
                            // rows are then deleted and the batch is inserted anew.
                            if (!IDs.isValidId(id)) {
                                // a single invalid ID kills the game, also existing IDs
                                allIdsValid = false;
                                break;
                            }
                            ids[i] = id.intValue();
                        }
                        if (allIdsValid) {
                            // all of the records already exist, reuse IDs
                            return ids;
                        } else {
                            // some IDs are invalid ==> delete and retry
                            delete(table, where);
                        }
                    }
                }
            }
        } catch (final SQLException e1) {
            // reindex also failed, forget about insert
            throw e;
        }
        // Reached when nothing existed, after filtering, after the delete, or when no GUID column
        // applied.
        return doInsert(table, idColumnName, columns, values);
    }

    private int checkForEqualDuplicateRecord(final String table, final String idColumnName, final Map<String, Object> insertion, final SQLException originalException) throws SQLException {
        // Parameter names within one operation are compared trimmed and case-insensitively. A
        // clash throws a new SQLException that wraps the original and keeps its state; any other
        // failure of this check is printed and ignored.
        if ("t_operationparams".equals(table) && insertion.containsKey("OperationID")) {
            // check for duplicate parameter names
            try {
                final int operationId = (Integer) insertion.get("OperationID");
                final String paramName = (String) insertion.get("Name");
                final List<Object> existingNames = selectList(table, "OperationID=" + operationId, "Name");
                if (containsIgnoreCase(existingNames, paramName)) {
                    final String msg = "Duplicate parameter names not allowed '" + paramName + "', existing parameter names for operation with id=" + operationId + ": " + existingNames;
                    throw new SQLException(msg, originalException.getSQLState(), originalException);
                }
            } catch (final Exception e) {
                // The exception built above is recognised because its cause is the original
                // exception, and it is the only one rethrown.
                if ((e instanceof SQLException) && (e.getCause() == originalException)) {
                    throw (SQLException) e;
                }
                e.printStackTrace();
            }
        }

        // The existing record is looked up by GUID only. With no GUID column, this step is
        // skipped.
        final String guidColumnName = insertion.containsKey("ea_guid") ? "ea_guid" : ITableIDs.TABLE_TO_GUID_COLUMN.get(table);
        final String idColumn = idColumnName != null ? idColumnName : ITableIDs.TABLE_TO_ID_COLUMN.get(table);
        if (guidColumnName != null) {
            // maybe this is a duplicate of an existing record, then we should simply return this record's id
            try {
                // The GUID is inlined with doubled quotes. A null GUID becomes the text "null"
                // through String.valueOf.
                final String where = guidColumnName + "='" + escapeStringLiteral(insertion.get(guidColumnName)) + "'";
                final String[] columns = insertion.keySet().toArray(new String[insertion.size()]);
                // Selects exactly the inserted columns, so isEqualRecord compares matching key
                // sets.
                final Map<String, Object> existingMap = selectSingleRow(table, where, columns);
                // No row means another constraint collided, so the code falls through to the
                // new-id path. A differing row rethrows the original. An equal row returns its id,
                // or 0 when no id column is known.
                if ((existingMap == null) || existingMap.isEmpty()) {
                    // nothing to do, this duplicate has been caused by a different constraint
                } else if (!isEqualRecord(insertion, existingMap)) {
                    // the existing record differs from the one to be inserted
                    throw originalException;
                } else if (idColumn == null) {
                    // no way to retrieve the ID, but we could at least prevent the exception
                    return 0;
                } else {
                    final Object id = existingMap.get(idColumn);
                    if (IDs.isValidId(id)) {
                        return (Integer) id;
                    }
                }
            } catch (final SQLException e) {
                // The original exception escapes. Other select failures are printed, and the code
                // falls through to the new-id attempt.
                if (e == originalException) {
                    throw e;
                }
                e.printStackTrace();
            }
        }
        // An id chosen by the caller, or no known id column, leaves nothing to renumber.
        if ((idColumn == null) || insertion.containsKey(idColumn)) {
            throw originalException;
        }

        // The sequence value is the base that findFreeIdRange starts stepping from.
        final Long currentIdValue = getCurrentIdValue(table, idColumn);
        if ((currentIdValue == null) || !IDs.isValidId(currentIdValue.intValue())) {
            throw originalException;
        }

        // let's try to insert with a new id
        final Integer newIdValue = findFreeIdRange(table, idColumn, currentIdValue.intValue());
        // The id is overwritten if present, otherwise appended, and the row is inserted again
        // through doInsert, which may throw on its own.
        if (IDs.isValidId(newIdValue)) {
            final List<String> columns = new ArrayList<String>(insertion.size());
            final List<Object> values = new ArrayList<Object>(insertion.size());
            for (final Map.Entry<String, Object> entry : insertion.entrySet()) {
                columns.add(entry.getKey());
                values.add(entry.getValue());
            }
            final int idColumnIndex = columns.indexOf(idColumn);
            if (idColumnIndex >= 0) {
                values.set(idColumnIndex, newIdValue.intValue());
            } else {
                columns.add(idColumn);
                values.add(newIdValue.intValue());
            }
            return doInsert(table, idColumn, columns, Collections.singletonList(values))[0];
        } else {
            throw originalException;
        }
    }

    /**
     * Steps up from currentIdValue by range, at most 999 times, and returns the first candidate
     * whose window holds no ids. A null count, a SQLException or exhausted steps give null.
     */
    private Integer findFreeIdRange(final String table, final String idColumn, final int currentIdValue) {
        // Integer.MAX_VALUE as a float is 2147483648, and divided by 10000 rounds to 214748.
        final int range = Math.round(Integer.MAX_VALUE / 10000f);
        int newIdValue = currentIdValue;
        try {
            for (int i = 1; i < 1000; i++) {
                newIdValue += range;
                // Checked before the next addition, so newIdValue never overflows; past the top it
                // restarts near Integer.MIN_VALUE with the same offset within a range. The second
                // branch adds one more range when a negative candidate's step would pass zero.
                if (newIdValue > Integer.MAX_VALUE - range) {
                    // max id was already inserted, go negative and try from the beginning
                    newIdValue = Integer.MIN_VALUE + range / 2 + currentIdValue % range;
                } else if ((newIdValue < 0) && (newIdValue + range > 0)) {
                    // got over zero jumping into full range, try to not overlap zero
                    newIdValue += range;
                }
                // Window from newIdValue - range/2 inclusive to newIdValue + range exclusive; %1$s
                // repeats the column name. From 1000 the first candidate is 215748, which checks
                // ids 108374 up to 430496.
                final String where = String.format("%s>=%d AND %1$s<%d", idColumn, newIdValue - range / 2, newIdValue + range);
                // Any count other than 0 moves to the next candidate; null ends the search.
                final Integer count = selectSingle(table, where, "COUNT(" + idColumn + ")");
                if (count == null) {
                    break;
                } else if (count.intValue() == 0) {
                    return newIdValue;
                }
            }
        } catch (final SQLException e) {
            // The failure is printed and the search gives up with null.
            e.printStackTrace();
        }
        if (EABridgeActivator.DEBUG_MODE) {
            System.err.println("EADatabaseAccess.findFreeIdRange(" + table + "." + idColumn + ") failed for id=" + currentIdValue);
        }
        return null;
    }

    /**
     * Asks the database's currval function for the table and column. A result that is not exactly
     * one row with one value, any exception, or a non-Long value (its ClassCastException is caught
     * too) yields null.
     */
    private Long getCurrentIdValue(final String table, final String numericIdColumn) {
        final String sql = String.format("select currval('%s','%s') as id", table, numericIdColumn);
        try {
            final List<Map<String, Object>> result = executeSqlAndReturnMap(new String[] { sql }, numericIdColumn);
            if ((result.size() == 1) && (result.get(0).size() == 1)) {
                return (Long) result.get(0).values().iterator().next();
            } else {
                return null;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * String.valueOf turns null into "null". Doubling quotes keeps values inlined in single-quoted
     * SQL literals intact.
     */
    private static String escapeStringLiteral(final Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * An exact contains() check comes first. The fallback compares trimmed strings ignoring case
     * and skips entries that are not strings; a null or empty list or a null name gives false.
     */
    private boolean containsIgnoreCase(final List<Object> list, final String string) {
        if ((list == null) || list.isEmpty() || (string == null)) {
            return false;
        } else if (list.contains(string)) {
            return true;
        }
        for (final Object entry : list) {
            if ((entry instanceof String) && ((String) entry).trim().equalsIgnoreCase(string.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Equal when key sets match and each value matches. Strings that are null or blank after
     * trimming count as equal to each other, so "" equals null; non-blank strings must match
     * exactly without trimming, so " a" differs from "a".
     */
    private boolean isEqualRecord(final Map<String, Object> newMap, final Map<String, Object> existingMap) {
        if (newMap.isEmpty()) {
            return existingMap.isEmpty();
        } else if (existingMap.equals(newMap)) {
            return true;
        } else if (!newMap.keySet().equals(existingMap.keySet())) {
            return false;
        }
        for (final String colunm : newMap.keySet()) {
            final Object existingValue = existingMap.get(colunm);
            final Object newValue = newMap.get(colunm);
            if ((existingValue instanceof String) || (newValue instanceof String)) {
                final boolean newValueEmpty = (newValue == null) || ((String) newValue).trim().isEmpty();
                final boolean existingValueEmpty = (existingValue == null) || ((String) existingValue).trim().isEmpty();
                if (newValueEmpty ^ existingValueEmpty) {
                    // empty string equals to null (but only both does not contain content)
                    return false;
                } else if (!newValueEmpty && !newValue.equals(existingValue)) {
                    return false;
                }
            } else if (!Objects.equals(newValue, existingValue)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empty or null inputs return an empty array before the read-only check. A null idColumnName
     * makes the method return null after inserting.
     */
    private int[] doInsert(final String table, final String idColumnName, final List<String> columns, final List<List<Object>> allValues) throws SQLException {
	if ((table == null) || table.isEmpty() || (columns == null) || columns.isEmpty() || (allValues == null) || allValues.isEmpty()) {
	    return new int[0];
	} else if (isReadOnly()) {
	    throw new UnsupportedOperationException(READONLY_WARNING);
	}
	// Verified before the connection is used to prepare the statement.
	checkConnection();
	// On replication, s_Generation is appended as the last column with value 0, unless the caller
	// already supplied it.
	final boolean addReplicaColumn = isReplication() && !columns.contains("s_Generation");
	final int columnCount = addReplicaColumn ? columns.size() + 1 : columns.size();
	final List<String> orderedColumns = new ArrayList<>(columns);
	if (addReplicaColumn) {
	    orderedColumns.add("s_Generation");
	}
	final String escapedColumns = escapeAndJoinColumnNames(orderedColumns, c -> escapeColumn(c));
	// Builds "?,?,?" for three columns; 2n-1 is its exact length.
	final StringBuilder valuePlaceholder = new StringBuilder(2 * columnCount - 1);
	for (int i = 0; i < columnCount; i++) {
	    valuePlaceholder.append(i == 0 ? "?" : ",?");
	}
	final String insertSql = "insert into " + table + " (" + escapedColumns + ") values (" + valuePlaceholder + ")";
	// Naming the id column asks the driver to return it as a generated key.
	final PreparedStatement stmt = idColumnName != null ? eaConnection.getConnection().prepareStatement(insertSql, new String[] { idColumnName }) : eaConnection.getConnection()
		.prepareStatement(insertSql);

	final Boolean driverSupportsGeneratedKeys = DRIVER_SUPPORTS_GENERATED_KEYS.get(getCurrentDriver());
	final boolean batchMode = allValues.size() > 1;
	// The WHERE fallback is built only for a single row with an id column, a driver not yet known
	// to return keys, and no ea_guid. With ea_guid, getGeneratedIds matches by GUID alone.
	final boolean buildWhere = !batchMode && (idColumnName != null) && !Boolean.TRUE.equals(driverSupportsGeneratedKeys) && !columns.contains("ea_guid");
	final String[] where = buildWhere ? new String[columnCount] : null;
	for (final List<Object> values : allValues) {
	    for (int i = 0; i < columnCount; i++) {
		final String column = orderedColumns.get(i);
		// The appended s_Generation slot always gets 0. Every other slot reads the row by index,
		// so each row must have at least as many values as columns.
		final Object value = addReplicaColumn && (i == columnCount - 1) ? Integer.valueOf(0) : values.get(i);

		// Each supported type is bound by its own setter and mirrored as one WHERE fragment. A
		// null is bound as VARCHAR NULL and adds no fragment.
		if (value instanceof String) {
		    stmt.setString(i + 1, (String) value);
		    if (buildWhere) {
			where[i] = String.format("%s='%s'", escapeColumn(column), ((String) value).replace("'", "''"));
		    }
		} else if (value instanceof Integer) {
		    stmt.setInt(i + 1, (Integer) value);
		    if (buildWhere) {
			where[i] = String.format("%s=%s", escapeColumn(column), value);
		    }
		} else if (value instanceof Boolean) {
		    stmt.setBoolean(i + 1, (Boolean) value);
		    if (buildWhere) {
			where[i] = String.format("%s=%s", escapeColumn(column), value);
		    }
		} else if (value instanceof Double) {
		    stmt.setDouble(i + 1, (Double) value);
		    if (buildWhere) {
			where[i] = String.format("%s=%s", escapeColumn(column), value);
		    }
		} else if (value == null) {
		    stmt.setNull(i + 1, Types.VARCHAR);
		} else {
		    // Any other value type, such as Long or Date, closes the statement and aborts before
		    // anything executes.
		    stmt.close();
		    throw new UnsupportedOperationException("Type not implemented: " + value.getClass().getName());
		}
	    }
	    if (batchMode) {
		stmt.addBatch();
	    }
	}
	try {
	    if (batchMode) {
		stmt.executeBatch();
	    } else {
		stmt.executeUpdate();
	    }
	} catch (final SQLException e) {
	    // Closing errors are ignored, so the execute failure is what the caller sees.
	    try {
		stmt.close();
	    } catch (Exception e1) {
		// can't do much
	    }
	    throw e;
	}
	// Generated keys are read only when the caller did not supply the id itself.
	final int[] genIds = ((idColumnName != null) && !columns.contains(idColumnName)) ? getGeneratedId(stmt, allValues.size()) : null;
	stmt.close();
	changingQueryExecuted();
	// Without an id column the insert returns null, which callers read as "no ids".
	if (idColumnName == null) {
	    return null;
	} else {
	    return getGeneratedIds(table, idColumnName, columns, allValues, driverSupportsGeneratedKeys, where, genIds);
	}
    }

    private int[] getGeneratedIds(final String table, final String idColumnName, final List<String> columns, final List<List<Object>> allValues, final Boolean driverSupportsGeneratedKeys,
	    final String[] where, final int[] genIds) throws SQLException {
	// Ids supplied by the caller are returned straight from the row values and must be Integers.
	final int idColumnIndex = columns.indexOf(idColumnName);
	// When the driver's key support is still unknown, the first insert that needs an id stores
	// whether keys came back, and later single-row inserts use that to skip building the WHERE.
	if (idColumnIndex >= 0) {
	    final int[] ids = allValues.stream().mapToInt(values -> (Integer) values.get(idColumnIndex)).toArray();
	    // nothing to do, caller specified the ID
	    return ids;
	} else if (driverSupportsGeneratedKeys == null) {
	    // first insert after resource opening, we can determine whether we have to fall back to WHERE retrieval of the ID
	    DRIVER_SUPPORTS_GENERATED_KEYS.put(getCurrentDriver(), genIds != null);
	    if (EABridgeActivator.DEBUG_MODE) {
		System.out.println("EADatabaseAccess.insert: DB driver (" + getCurrentDriver() + ") support for generated key retrieval: " + (genIds != null));
	    }
	}

	// Ids that IDs.isValidId rejects, such as a 0 from the driver, are repaired one row at a time
	// by fixIdZeroAndReInsert.
	if (genIds != null) {
	    for (int i = 0; i < genIds.length; i++) {
		if (!IDs.isValidId(genIds[i])) {
		    genIds[i] = fixIdZeroAndReInsert(table, idColumnName, columns, allValues.get(i));
		}
	    }
	    return genIds;
	} else if (where == null) {
	    // No keys came back and no WHERE was built, so there is no way left to find the new row.
	    throw new IllegalStateException("Auto-generated ID " + table + "." + idColumnName + " should have been returned but it wasn't (DB driver: " + getCurrentDriver() + ")");
	} else {
	    // With ea_guid present, matching by GUID replaces the column-by-column conditions.
	    final int guidColumnIndex = columns.indexOf("ea_guid");
	    final String whereClause = (guidColumnIndex >= 0) ? "ea_guid='" + escapeStringLiteral(allValues.get(0).get(guidColumnIndex)) + "'" : JoinStr.join(" AND ", where);
	    final Integer foundId = selectSingle(table, whereClause, idColumnName);
	    if (IDs.isValidId(foundId)) {
		return new int[] { foundId.intValue() };
	    } else {
		// retry with a wildcard in place of the leading '{' of the GUID
		if (whereClause.contains("ea_guid='{")) {
		    // The opening '{' becomes a one-character LIKE wildcard, so ea_guid='{ABC}' turns into
		    // ea_guid like '_ABC}'.
		    final String likeWhereClause = whereClause.replace("ea_guid='{", "ea_guid like '_");
		    final Integer likeFoundId = selectSingle(table, likeWhereClause, idColumnName);
		    if (IDs.isValidId(likeFoundId)) {
			return new int[] { likeFoundId.intValue() };
		    } else if (likeFoundId != null) {
			System.err.println("EADatabaseAccess.insert() retrieval of auto-incremented ID failed (0 was returned) for DB driver '" + getCurrentDriver() + "': " + table + " WHERE "
				+ whereClause);
		    }
		}

		// Selects again only to show the result in the message, then aborts with a
		// RuntimeException.
		System.err.println("EADatabaseAccess.insert() - Select failed (" + table + ": " + whereClause + "): " + selectSingle(table, whereClause, idColumnName));
		throw new RuntimeException("Could not retrieve id of newly created element.\nIs '" + idColumnName + "' the id column for table '" + table + "'?\nWhere condition: " + whereClause);
	    }
	}
    }

    /**
     * An explicit id of 0, or any other explicit id, is an error. Otherwise the method picks an id
     * from the range search started at 0, deletes rows with id 0 and inserts the row again with
     * the new id.
     */
    private int fixIdZeroAndReInsert(final String table, final String idColumnName, final List<String> columns, final List<Object> values) throws SQLException {
	final String idColumn = idColumnName != null ? idColumnName : ITableIDs.TABLE_TO_ID_COLUMN.get(table);
	final int idColumnIndex = columns.indexOf(idColumn);
	if ((idColumnIndex >= 0) && Objects.equals(Integer.valueOf(0), values.get(idColumnIndex))) {
	    throw new SQLException(String.format("Inserting %s.%s = 0 is not a valid primary key ID", table, idColumn));
	} else if ((idColumnIndex >= 0) && (values.get(idColumnIndex) != null)) {
	    throw new SQLException(String.format("Insert yields %s.%s = 0 although %s was requested to set", table, idColumn, values.get(idColumnIndex)));
	} else {
	    final Integer newId = findFreeIdRange(table, idColumn, 0);
	    if (!IDs.isValidId(newId)) {
		throw new SQLException(String.format(
			"Insert yields %s.%s = 0 which is not a valid primary key ID, your data is probably corrupt. Please consider resetting your IDs in Enterprise Architect.", table, idColumn));
	    }
	    // Removes every row whose id is 0 in the table, not only the one just inserted.
	    delete(table, idColumn + "=0");
	    if (idColumnIndex >= 0) {
		// Mutates the caller's columns and row lists in place.
		values.set(idColumnIndex, newId);
	    } else {
		columns.add(idColumn);
		values.add(newId);
	    }

	    return doInsert(table, idColumn, columns, Collections.singletonList(values))[0];
	}
    }

    @Override
    public void delete(final String table, final String where) throws SQLException {
	if (isReadOnly()) {
	    throw new UnsupportedOperationException(READONLY_WARNING);
	}
	// A null where deletes every row of the table.
	final String sql = (where == null) ? "delete from " + table : "delete from " + table + " where " + where;
	executeSqlStatement(true, sql);
    }

    @Override
    public void delete(final String table, final IDatabaseAccess.Where where) throws SQLException {
	// Same timing and chunk fallback as the Where-based select.
	final long startTime = System.currentTimeMillis();
	try {
	    delete(table, toString(where));
	} catch (final SQLException exception) {
	    if (isTooComplexQueryException(exception, where)) {
		processInChunks(where, exception, startTime, whereChunk -> delete(table, whereChunk));
	    } else {
		throw exception;
	    }
	}
    }

    /**
     * The sentinel always qualifies. A driver-reported complexity error qualifies only with at
     * least 100 conditions, so small lists fail normally.
     */
    private boolean isTooComplexQueryException(final SQLException exception, final IDatabaseAccess.Where where) {
        if (exception == TOO_COMPLEX_QUERY_EXCEPTION) {
            return true;
        }
        if (eaConnection.currentDriver.isComplexQueryError(exception) && (where != null) && (where.getConditionCount() >= 100)) {
            return true;
        }
        return false;
    }

    private String toString(final IDatabaseAccess.Where where) throws SQLException {
        if (where == null) {
            return null;
        } else if (complexQuerySuccessfulWithChunks && (where.getConditionCount() > suggestChunkSizes(Integer.MAX_VALUE)[0])) {
            throw TOO_COMPLEX_QUERY_EXCEPTION;
        } else {
            return where.toString();
        }
    }

    private void processInChunks(final IDatabaseAccess.Where where, final SQLException originalException, final long timeBeforeFailure, final WhereConsumer chunkConsumer) throws SQLException {
        // Holds the start time, the time of the first failure, and one entry per later failed
        // size; consecutive differences give each failure's duration.
        final LongStream.Builder times = LongStream.builder().add(timeBeforeFailure).add(System.currentTimeMillis());
        final int segmentCount = where.getConditionCount();
        // Chunk sizes are tried largest first. A chunk that is still too complex abandons the
        // current size and continues with the next one from the first unprocessed condition. If
        // every size fails, the original exception is thrown.
        int chunkIndex = 0;
        // chunkIndex persists across sizes, so conditions already processed are never sent again
        // when a smaller size takes over.
        chunkSizes: for (final int chunkSize : suggestChunkSizes(segmentCount)) {
            for (; chunkIndex < segmentCount; ) {
                final int chunkToIndex = Math.min(chunkIndex + chunkSize, segmentCount);
                // Fills the Where template with just this slice of conditions, joined by its
                // delimiter.
                final List<?> whereSegmentsChunk = where.conditions.subList(chunkIndex, chunkToIndex);
                final String whereChunk = String.format(where.where, JoinStr.join(where.delimiter, whereSegmentsChunk));
                try {
                    chunkConsumer.process(whereChunk);
                    // May pass segmentCount on the last chunk, which simply ends the loop.
                    chunkIndex += chunkSize;
                } catch (final SQLException nestedException) {
                    // Any error other than a complexity error is logged, and the original
                    // exception is thrown instead of the nested one.
                    if (eaConnection.currentDriver.isComplexQueryError(nestedException)) {
                        // still too complex, try the next smaller chunk size
                        times.add(System.currentTimeMillis());
                        continue chunkSizes;
                    } else {
                        System.err.println(String.format("EADatabaseAccess.processInChunks(..) chunk size %d / %d failed unexpectedly on index %d with %s: %s", chunkSize, segmentCount, chunkIndex,
                                nestedException.getClass().getSimpleName(), nestedException.getMessage()));
                        throw originalException;
                    }
                }
            }
            // Runs started from the sentinel are not logged, so the message appears once per
            // instance, for the first chunked success.
            if (originalException != TOO_COMPLEX_QUERY_EXCEPTION) {
                // log how the query was split and how long the attempts took
                final List<Long> failureTimesList = times.build().boxed().collect(Collectors.toList());
                final List<String> failureTimes = new ArrayList<>(failureTimesList.size());
                // Timestamps t0, t0+30000 and t0+32000 give "30sec" and "2sec".
                for (int index = 1; index < failureTimesList.size(); index++) {
                    final long duration = failureTimesList.get(index).longValue() - failureTimesList.get(index - 1).longValue();
                    failureTimes.add(duration / 1000L + "sec");
                }
                // Measured from the last recorded failure.
                final long successTime = System.currentTimeMillis() - failureTimesList.get(failureTimesList.size() - 1).longValue();
                final String msg = String.format(COMPLEX_QUERY_MSG, //
                        segmentCount, eaConnection.currentDriver.getLabel(), originalException.getSQLState(), originalException.getErrorCode(), chunkSize, //
                        failureTimes.size(), JoinStr.join(" + ", failureTimes), //
                        (segmentCount / chunkSize) + 1, successTime / 1000L, CHUNK_SIZE_SYSTEM_PROPERTY, where.where);
                EABridgeActivator.log(msg, 2, originalException, false, false);
            }

            // Makes later oversized Where queries on this instance skip the full query.
            complexQuerySuccessfulWithChunks = true;
            return;
        }
        // Reached when every suggested size failed with a complexity error.
        throw originalException;
    }

    /**
     * Returns sizes largest first, after an optional user value: 990, 490 and 90, each only if
     * count reaches it. A count of 500 gives [490, 90].
     */
    private int[] suggestChunkSizes(final int count) {
	final IntStream.Builder chunks = IntStream.builder();
	final String userValue = System.getProperty(CHUNK_SIZE_SYSTEM_PROPERTY);
	// Only plain digit strings are accepted, so signs or spaces inside the value make it ignored.
	if ((userValue != null) && !userValue.trim().isEmpty() && userValue.matches("\\d+")) {
	    chunks.add(Integer.parseInt(userValue));
	}
	if (count >= 990) {
	    chunks.add(990);
	}
	if (count >= 490) {
	    chunks.add(490);
	}
	if (count >= 90) {
	    chunks.add(90);
	}
	return chunks.build().toArray();
    }

    private interface WhereConsumer {
        /**
         * A throwing callback, since java.util.function.Consumer cannot throw the checked
         * SQLException.
         */
        void process(String whereChunk) throws SQLException;
    }
}
