/*
 * ColumnValue subclass that keeps the constructor's Column in a transient field and returns it
 * from getColumn; getLength reports getOrdinal, and copyFrom also takes the Column when copying
 * another HandledElement.
 */
package com.valsalia.sql;

public class HandledElement extends ColumnValue {
    private transient Column handle;

    @Override
    public Column getColumn() {
        return this.handle;
    }

    int getLength() {
        return getOrdinal();
    }

    public HandledElement(ValueFetcher loader, com.valsalia.sql.StatementInfo name, int index, String label, Column handle, String columnName) {
        super(loader, name, index, label, handle, columnName);
        this.handle = handle;
    }

    @Override
    public void copyFrom(Column a) {
        super.copyFrom(a);
        if (a instanceof HandledElement) {
            this.handle = ((HandledElement) a).handle;
        }
    }
}
