package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectUtil;
import com.valsalia.expr.Expressions;

import java.sql.SQLException;

/**
 * A statement that defers its changes: new rows get provisional numbers (0, -1, -2, ...) until
 * commit, and the moves of index keys and the records read are kept with it.
 */
public class IndexedStatement extends TableCommand {
    private int provisional = 1;
    private final ObjectArrayList moves = new ObjectArrayList();
    private final ObjectArrayList keys = new ObjectArrayList();

    public IndexedStatement(int statementType, TableTransaction transaction) {
        super(statementType, transaction);
    }

    public synchronized int getNextRecord() {
        return --provisional;
    }

    /** Keeps a key move: 62 insert, 65 update, 66 delete, -66 recall. */
    public synchronized void addMove(int type, IndexMove move) {
        moves.add(new Object[] {Integer.valueOf(type), move});
    }

    public synchronized void addKey(int recordNumber, RecordKey record, int length) {
        keys.add(new Object[] {Integer.valueOf(recordNumber), record, Integer.valueOf(length)});
    }

    /** Forgets the moves of the change's record. */
    public synchronized void rollbackChange(RecordChange change) {
        for (int i = moves.size() - 1; i >= 0; i--) {
            IndexMove move = (IndexMove) ((Object[]) moves.get(i))[1];
            if (move.recordNumber == change.recordNumber) {
                moves.removeAt(i);
            }
        }
    }

    /**
     * The record that holds the key once this statement's pending changes count: a row it
     * inserted or updated to that key, else found unless this statement moved found off the key.
     */
    public synchronized int checkDuplicate(int found, byte[] key, Object keyValue, CurrentRecord lock, IndexEntry entry,
            int flags, String charset) throws SQLException {
        int pending = 0;
        boolean held = false;
        for (int i = 0; i < moves.size(); i++) {
            Object[] m = (Object[]) moves.get(i);
            int type = ((Integer) m[0]).intValue();
            IndexMove move = (IndexMove) m[1];
            Object value;
            synchronized (lock) {
                lock.setCurrentRecord(move.recordNumber, move.after);
                value = Expressions.evaluate(entry.expression, flags, charset);
            }
            boolean holdsKey = ObjectUtil.equalValues(value, keyValue, false);
            if ((type == 62 || type == 65) && holdsKey) {
                pending = move.recordNumber;
                held = true;
            } else if (held && move.recordNumber == pending && (type == 66 || type == 65)) {
                held = false;
            }
            if (move.recordNumber == found && (type == 66 || type == 65 && !holdsKey)) {
                found = 0;
            }
        }
        return held ? pending : found;
    }
}
