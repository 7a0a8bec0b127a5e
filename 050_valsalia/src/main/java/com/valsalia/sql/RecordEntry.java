package com.valsalia.sql;

/**
 * A record lock a table lists (collectLocks); applied, it releases that lock on behalf of owner.
 */
public class RecordEntry  implements com.valsalia.sql.common.LogEntry {

    Object     owner;
    BaseTable store;
    byte[]     data;
    int        recordId;
    String     description;

    /**
     * data is kept by reference, so changes made to the array before apply are what gets written.
     */
    protected RecordEntry(Object owner,
                            BaseTable store,
                            byte[] data,
                            int recordId,
                            String description) {
        this.owner       = owner;
        this.store       = store;
        this.data        = data;
        this.recordId    = recordId;
        this.description = description;
    }

    /**
     *  Returns the type description followed by the record description.
     *
     *@return    The description prepended with the type description.
     */
    public String toString() {
        return (describeType() + ' ' + getDescription());
    }

    /**
     *  Retrieves a human-readable <code>String</code> describing the type of record
     *  that this object represents.
     *
     *@return    A description of the type of record that this object represents
     */
    @Override
    public String describeType() {
        return "RECORD " + recordId;
    }

    /**
     *  Gets a human-readable <code>String</code> describing the content of the Record this
     *  object represents.
     *
     *@return    A human-readable <code>String</code> describing the Record this object
     *      represents.
     */
    @Override
    public String getDescription() {
        return description;
    }

    /**
     *  Releases the lock this entry lists: the record's number is its data.
     *
     */
    @Override
    public void apply() {
        // Requires store to be non-null; otherwise this throws NullPointerException.
        store.unlockByKey(owner, data);
    }
}
