package com.valsalia.sql;

import com.dorlafen.global.Identifier;
import com.valsalia.sql.common.BaseConnection;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The transaction of one connection: its isolation level (0 none, else the JDBC level), whether
 * it commits each statement, the holdability and read-only flag the connection was given, the row
 * changes its tables logged for commit or rollback, and the variables DECLARE made.
 */
public class TransactionState {
    final BaseConnection connection;
    public int isolation;
    public boolean autoCommit = true;
    public int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
    public boolean readOnly;
    private final List<ChangeRecord> changes = new ArrayList<>();
    private final List<KeyedValue> variables = new ArrayList<>();

    public TransactionState(BaseConnection connection) {
        this.connection = connection;
    }

    /** Keeps a change a table made outside autocommit, with the row lock it holds. */
    public synchronized void log(ChangeRecord change) {
        changes.add(change);
    }

    /** Declares a variable; one of the same name is replaced. */
    public synchronized void addVariable(KeyedValue variable) {
        KeyedValue old = findVariable(variable.getKey());
        if (old != null) {
            variables.remove(old);
        }
        variables.add(variable);
    }

    /** The variable of that name, in any letter case, or null. */
    public synchronized KeyedValue findVariable(Identifier name) {
        for (KeyedValue v : variables) {
            if (v.getKey().getText().equalsIgnoreCase(name.getText())) {
                return v;
            }
        }
        return null;
    }
}
