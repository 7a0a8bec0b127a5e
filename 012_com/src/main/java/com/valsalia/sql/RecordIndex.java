/*
 * Holds an in-memory index from column key values to row ids, backed by one of three stores chosen
 * at construction: a sorted list of nodes, a hash map of nodes, or a long-valued hash map holding
 * one row id per key. Every lookup or change first turns the raw value into a key through toKey,
 * so stored keys and probe keys are converted the same way. Changes are applied only while the
 * loaded flag is set. scanRecords asks the handler to initialize the index when it is not loaded,
 * then collects matching row ids for an operator code and returns them as a ResultCursor.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.Buffer;
import com.dorlafen.global.Constants;
import com.dorlafen.global.LongList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlExceptions;
import com.valsalia.c.Session;
import com.valsalia.aggregate.SqlExpression;
import com.valsalia.aggregate.ValueOps;
import com.valsalia.aggregate.Wrapper;
import com.valsalia.global.LongHashMap;
import com.valsalia.sql.common.TypeResolver;

public class RecordIndex extends IndexBase {

    /**
     * Mode bits passed to the constructor; getFlags adds a bit for the loaded state, and addEntry
     * tests bit 4.
     */
    private int flags;
    /**
     * Template for key conversion: an Object[] makes keys composite, and the type of each element
     * decides how the matching part of a value is converted.
     */
    private Object keyValue;
    protected static final int TYPE_SORTED = 1;
    protected static final int TYPE_HASHED = 2;
    protected static final int TYPE_LONG = 3;
    private final int storageType;
    /**
     * Holds an ObjectList, ObjectHashMap or LongHashMap to match storageType, and every access
     * casts it by that type.
     */
    private Object storage;

    @Override
    public int getFlags() {
        // Adds 256 to the stored mode bits when loaded and 128 when not.
        return flags | (loaded ? 256 : 128);
    }

    @Override
    protected Object getKeyValue() {
        return keyValue;
    }

    /**
     * Converts a stored or probe value into the form the store compares by.
     */
    public Object toKey(Object value, int mode, String tracker) throws SQLException {
        Object keyValue = getKeyValue();

        // Composite key: element i of value is converted to the type of keyValue[i] and appended
        // to one buffer in column order. The value array must have at least values.length
        // elements, or the indexing throws.
        if (keyValue instanceof Object[]) {
            Object[] values = (Object[]) keyValue;
            Buffer buf = new Buffer();
            if (value instanceof Object[]) {
                Object[] v = (Object[]) value;
                for (int index = 0; index < values.length; ++index) {
                    int type = TypeResolver.typeOf(values[index]);
                    buf.write(ValueOps.convert(type, v[index], tracker));
                }
            }
            return buf.toArray();
        }
        // A null value maps to Constants.NULL_VALUE only when the column type is 12, mode bit 0x20
        // is set and the key template is a Wrapper. Every other case, including other nulls, goes
        // through ValueOps.convert.
        if (value == null
                && getColumnType() == 12
                && (mode & 0x20) != 0) {
            if (keyValue instanceof Wrapper) {
                return Constants.NULL_VALUE;
            }
        }
        return ValueOps.convert(getColumnType(), value, tracker);
    }

    /**
     * Storage type 1 picks a sorted ObjectList and 2 picks an ObjectHashMap; 3 or any other value
     * picks a LongHashMap created with the argument 32.
     */
    protected RecordIndex(int storageType, CursorHandler handler, int mode, Object keyValue) {
        super(handler);
        this.storageType = storageType;
        this.flags = mode;
        this.keyValue = keyValue;
        switch (storageType) {
        case TYPE_SORTED:
            storage = new ObjectList();
            break;
        case TYPE_HASHED:
            storage = new ObjectHashMap();
            break;
        case TYPE_LONG:
        default:
            storage = new LongHashMap(32);
            break;
        }
    }

    @Override
    protected synchronized void clearStorage() {
        // Clearing an unloaded index does nothing. Resetting loaded turns later addEntry and
        // removeEntry calls into no-ops until the index is loaded again.
        if (loaded) {
            loaded = false;
            switch (storageType) {
            case TYPE_SORTED:
                ((ObjectList) storage).clear();
                break;
            case TYPE_HASHED:
                ((ObjectHashMap) storage).clear();
                break;
            case TYPE_LONG:
            default:
                ((LongHashMap) storage).clear();
                break;
            }
        }
    }

    @Override
    protected synchronized void addEntry(Object value, long rowID, int mode, String tracker) throws SQLException {
        // While the index is unloaded, the entry is not recorded anywhere.
        if (loaded) {
            Object key = toKey(value, mode, tracker);
            switch (storageType) {
            case TYPE_SORTED:
                ObjectList list = (ObjectList) storage;
                // search returns the match position, or -(insertionPoint+1) when the key is
                // absent. For keys [10,20,30] and key 25 it returns -3, so the new leaf goes in at
                // position 2 and the list stays sorted.
                int index = list.search(key, tracker);
                if (index >= 0) {
                    ((IndexNode) list.get(index)).addRowId(rowID);
                } else {
                    list.insert(-(index + 1), new LeafNode(key, rowID));
                }
                break;
            case TYPE_HASHED:
                // Equal keys share one node that accumulates row ids; a new key gets its own
                // LeafNode.
                Object current = ((ObjectHashMap) storage).get(key);
                if (current != null) {
                    ((IndexNode) current).addRowId(rowID);
                } else {
                    ((ObjectHashMap) storage).put(key, new LeafNode(key, rowID));
                }
                break;

            case TYPE_LONG:
            default:
                // flag 4 marks an index that rejects duplicate keys
                long previous = ((LongHashMap) storage).put(key, rowID);
                // put returns the displaced row id, or Long.MIN_VALUE when the key was new. For a
                // unique index the old id is put back before throwing, so the failed insert leaves
                // the map as it was.
                if (previous != Long.MIN_VALUE && (getFlags() & 4) != 0) {
                    ((LongHashMap) storage).put(key, previous);
                    throw SqlExceptions.create("Failed to insert duplicate key", 143360);
                }
                break;
            }
        }
    }

    @Override
    protected synchronized void removeEntry(Object value, long rowID, int mode, String tracker) throws SQLException {
        // Removal only drops the row id from the key's node. The node stays in the store even when
        // it has no ids left, and a missing key is ignored.
        if (loaded) {
            Object key = toKey(value, mode, tracker);
            switch (storageType) {
            case TYPE_SORTED:
                ObjectList list = (ObjectList) storage;
                int index = list.search(key, tracker);
                if (index >= 0) {
                    ((IndexNode) list.get(index)).removeRowId(rowID);
                }
                break;
            case TYPE_HASHED:
                Object current = ((ObjectHashMap) storage).get(key);
                if (current != null) {
                    ((IndexNode) current).removeRowId(rowID);
                }
                break;
            case TYPE_LONG:
            default:
                key = toKey(value, mode, tracker);
                long data = ((LongHashMap) storage).get(key);
                if (data != rowID && data != Long.MIN_VALUE) {
                    ((LongHashMap) storage).put(key, rowID);
                }
                break;
            }

        }
    }

    @Override
    protected long findRecord(Object value, int mode, String tracker) throws SQLException {
        // Returns the first row id found for the key, or 0 when nothing matches, so 0 also means
        // not found.
        Object key = toKey(value, mode, tracker);

        switch (storageType) {
        case TYPE_SORTED:
            int index = ((ObjectList) storage).search(key, tracker);
            if (index >= 0) {
                IndexNode current = (IndexNode) ((ObjectList) storage).get(index);
                // A leaf gives its first stored row id. Any other node is cast to BranchNode and
                // asked for its child's first row id, where a negative answer means none.
                if (current instanceof LeafNode) {
                    if (((LeafNode) current).rowIds.size() > 0L) {
                        return ((LeafNode) current).rowIds.get(0L);
                    }
                } else {
                    int child = ((BranchNode) current).child.firstRowId();
                    if (child >= 0) {
                        return child;
                    }
                }
            }
            return 0;
        case TYPE_HASHED:
            Object current = ((ObjectHashMap) storage).get(key);
            if (current != null) {
                if (current instanceof LeafNode) {
                    if (((LeafNode) current).rowIds.size() > 0L) {
                        return ((LeafNode) current).rowIds.get(0L);
                    }
                } else {
                    int child = ((BranchNode) current).child.firstRowId();
                    if (child >= 0) {
                        return child;
                    }
                }
            }
            return 0;

        case TYPE_LONG:
        default:
            // Long.MIN_VALUE is the map's no-entry result and becomes 0, as in the other store
            // types.
            long ret = ((LongHashMap) storage).find(key);
            return (ret == Long.MIN_VALUE ? 0L : ret);
        }

    }

    /**
     * Gathers row ids from length nodes starting at start through LeafNode.collectRows;
     * start+length must not exceed the list size.
     */
    private void collectRange(LongList rowSet, int start, int length) {
        int end = length + start;
        for (int index = start; index < end; ++index) {
            LeafNode.collectRows(rowSet, (IndexNode) ((ObjectList) storage).get(index));
        }
    }

    /**
     * Does the same walk as collectRange but through LeafNode.collectRowsOf, and is used by
     * operators 1082 and 1091.
     */
    private void collectRangeRecords(LongList rowSet, int start, int length) {
        int end = length + start;
        for (int index = start; index < end; ++index) {
            LeafNode.collectRowsOf(rowSet, (IndexNode) ((ObjectList) storage).get(index));
        }
    }

    @Override
    public Cursor scanRecords(QueryContext context, FieldInfo field, Object value, String name, int mode, Session session, String tracker)
            throws SQLException {
        // The loaded test runs before locking. The lock serializes initEntry with clearStorage,
        // addEntry and removeEntry, which also synchronize on this index.
        if (!loaded) {
            synchronized (this) {
                handler.initEntry(this, session, tracker);
            }
        }

        // Row ids are gathered here; an operator that the store type does not handle leaves the
        // set empty.
        LongList rowSet = new LongList(5L);
        switch (storageType) {

        case TYPE_SORTED:
            ObjectList list = (ObjectList) storage;
            switch (field.operator) {

            case 1031: // greater than
                // Strict greater-than starts just past an exact match or at the insertion point.
                // With keys [10,20,30], key 20 gives 2 and key 25 gives -3, which becomes 2, so
                // only the node for 30 is collected.
                int index = list.search(toKey(value, mode, tracker), tracker);
                if (index < 0) {
                    index = -(index + 1);
                } else {
                    index += 1;
                }
                if (index < list.size()) {
                    collectRange(rowSet, index, list.size() - index);
                }
                break;
            case 1032: // less than
                // Less-than keeps every node before the match or insertion point. With [10,20,30],
                // key 20 gives 1 and key 15 gives -2, which also becomes 1, so only 10 is
                // collected.
                index = list.search(toKey(value, mode, tracker), tracker);
                if (index < 0) {
                    index = -(index + 1);
                }
                if (index > 0) {
                    collectRange(rowSet, 0, index);
                }
                break;
            case 1033: // greater or equal
                index = list.search(toKey(value, mode, tracker), tracker);
                if (index < 0) {
                    index = -(index + 1);
                }
                if (index < list.size()) {
                    collectRange(rowSet, index, list.size() - index);
                }
                break;
            case 1034: // less or equal
                // Less-or-equal steps past an exact match so that it is included: key 20 gives 2,
                // which collects 10 and 20.
                index = list.search(toKey(value, mode, tracker), tracker);
                if (index < 0) {
                    index = -(index + 1);
                } else {
                    index += 1;
                }
                if (index > 0) {
                    collectRange(rowSet, 0, index);
                }
                break;
            case 1035: // not equal
                // Not-equal collects both sides of an exact match and skips only that node;
                // without a match, every node is taken.
                index = list.search(toKey(value, mode, tracker), tracker);
                if (index >= 0) {
                    if (index > 0) {
                        collectRange(rowSet, 0, index);
                    }
                    if (index + 1 < list.size()) {
                        collectRange(rowSet, index + 1, list.size() - index - 1);
                    }
                } else {
                    collectRange(rowSet, 0, list.size());
                }
                break;

            case 1036: // equal
            case 1037:
                // Codes 1036 and 1037 both take only the node at an exact match.
                index = list.search(toKey(value, mode, tracker), tracker);
                if (index >= 0) {
                    collectRange(rowSet, index, 1);
                }
                break;

            case 1071: // pattern match
                // Scanning starts at the key's position and runs forward while compareTo returns 0
                // or Integer.MAX_VALUE. Each node in that run is tested against the operands with
                // SqlExpression.likeMatch, and only a Boolean true adds its rows.
                Object key = toKey(value, mode, tracker);
                index = list.search(key, tracker);
                if (index < 0) {
                    index = -(index + 1);
                }

                while (index < list.size()) {
                    IndexNode node = (IndexNode) list.get(index);
                    int sign = node.compareTo(key);
                    if (sign != 0 && sign != 2147483647) {
                        break; // past the candidate keys
                    }
                    Object match = SqlExpression.likeMatch(node.fieldValues, (Object[]) field.operands, mode, null);

                    if (match instanceof Boolean && ((Boolean) match).booleanValue()) {
                        collectRange(rowSet, index, 1);
                    }
                    ++index;
                }
                break;

            case 1078: // between
                // value holds the lower bound at index 0 and the upper bound at index 1, and an
                // exact upper match is included. With [10,20,30], between 15 and 25 gives first 1
                // and last 2, so only 20 is collected.
                Object[] bounds = (Object[]) value;
                int first = list.search(toKey(bounds[0], mode, tracker), tracker);
                if (first < 0) {
                    first = -(first + 1);
                }
                if (first < list.size()) {
                    int last = list.search(toKey(bounds[1], mode, tracker), tracker);
                    if (last < 0) {
                        last = -(last + 1);
                    } else {
                        ++last;
                    }
                    if (last >= first) {
                        collectRange(rowSet, first, last - first);
                    }
                }
                break;

            case 1081: // in list
                // Each listed value is probed separately. A value whose insertion point is at the
                // end of the list stops the loop, so the values after it are not probed.
                Object[] inValues = (Object[]) value;
                for (int index0 = 0, index1; index0 < inValues.length; ++index0) {
                    index1 = list.search(toKey(inValues[index0], mode, tracker), tracker);
                    if (index1 >= 0) {
                        collectRange(rowSet, index1, 1);
                        ++index1;
                    } else if ((-(index1 + 1)) >= list.size()) {
                        break;
                    }
                }
                break;

            case 1082:
                // Matches exactly like 1036, but rows come through collectRangeRecords.
                index = list.search(toKey(value, mode, tracker), tracker);
                if (index >= 0) {
                    collectRangeRecords(rowSet, index, 1);
                }
                break;

            case 1091:
                // 1091 takes every node through collectRowsOf, while 1093 takes every node through
                // collectRange.
                collectRangeRecords(rowSet, 0, list.size());
                break;

            case 1093:
                collectRange(rowSet, 0, list.size());
                break;
            }
            break;
        case TYPE_HASHED:
            // A hash store handles only the exact-match, not-equal, in-list and 1091 operators;
            // range and pattern operators leave the cursor empty here.
            ObjectHashMap map = (ObjectHashMap) storage;
            switch (field.operator) {
            case 1036:
            case 1037:
            case 1082:
                IndexNode node = (IndexNode) map.get(toKey(value, mode, tracker));
                if (node != null) {
                    LeafNode.collectRows(rowSet, node);
                }
                break;
            case 1035:
                // Not-equal compares nodes by identity and skips only the node found for the key.
                node = (IndexNode) map.get(toKey(value, mode, tracker));
                Object[] nodes = map.values();
                if (node != null) {
                    for (int index = 0; index < nodes.length; ++index) {
                        if (nodes[index] != node) {
                            LeafNode.collectRows(rowSet, (IndexNode) nodes[index]);
                        }
                    }
                } else {
                    for (int index = 0; index < nodes.length; ++index) {
                        LeafNode.collectRows(rowSet, (IndexNode) nodes[index]);
                    }
                }
                break;
            case 1081:
                Object[] bounds = (Object[]) value;
                for (int index = 0; index < bounds.length; ++index) {
                    node = (IndexNode) map.get(toKey(bounds[index], mode, tracker));
                    if (node != null) {
                        LeafNode.collectRows(rowSet, node);
                    }
                }
                break;

            case 1091:
                Object[] values = ((ObjectHashMap) storage).values();
                for (int index = 0; index < values.length; ++index) {
                    LeafNode.collectRowsOf(rowSet, (IndexNode) values[index]);
                }
                break;
            }
            break;

        case TYPE_LONG:
        default:
            // The long map keeps one row id per key, so each probe adds at most one id.
            LongHashMap longs = (LongHashMap) storage;
            switch (field.operator) {
            case 1036:
            case 1037:
            case 1082:
                long result = longs.find(toKey(value, mode, tracker));
                if (result != Long.MIN_VALUE) {
                    rowSet.add(result);
                }
                break;

            case 1091:
                long[] allRows = longs.longValues();
                for (int index = 0; index < allRows.length; ++index) {
                    rowSet.add(allRows[index]);
                }
                break;

            case 1035:
                // Not-equal filters longValues by the row id found for the key; without a match,
                // all ids are returned.
                result = longs.find(toKey(value, mode, tracker));
                long[] longTable = longs.longValues();
                if (result != Long.MIN_VALUE) {
                    for (int index = 0; index < longTable.length; ++index) {
                        if (longTable[index] != result) {
                            rowSet.add(longTable[index]);
                        }
                    }
                } else {
                    for (int index = 0; index < longTable.length; ++index) {
                        rowSet.add(longTable[index]);
                    }
                }
                break;

            case 1081:
                Object[] inValues = (Object[]) value;
                for (int index = 0; index < inValues.length; ++index) {
                    result = longs.find(toKey(inValues[index], mode, tracker));
                    if (result != Long.MIN_VALUE) {
                        rowSet.add(result);
                    }
                }
                break;
            }
            break;
        }
        return new ResultCursor(name, rowSet, 80);
    }

}
