/*
 * Backs a temporary index with a BaseTable; metadata records the TEMP_INDEX name, the option
 * flags, the given name and the owner key. Writes and removals reach storage only while the stream
 * is active, and deactivate closes and drops the storage's store. Lookups and key encoding go
 * straight to storage.
 */
package com.valsalia.sql;

import com.dorlafen.global.IntList;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.data.RowSource;
import java.sql.SQLException;

abstract class TempIndexStream extends BaseStream {

    protected ColumnSpec metadata = new ColumnSpec();

    protected ConnectionConfig lock;

    protected BaseTable storage;

    public int getFlags() {
        // The open state is added to metadata.flags: 0x100 while open, 0x80 once closed.
        return metadata.flags | (active ? 0x100 : 0x80);
    }

    protected Object getOwner() {
        return metadata.key;
    }

    protected Object getHandle() {
        return metadata.handle;
    }

    protected TempIndexStream(int options, String n,
                              Object k, ConnectionConfig lock) throws SQLException {
        metadata.setName("TEMP_INDEX");
        metadata.flags = options;
        metadata.name = n;
        metadata.key = k;
        this.lock = lock;
    }

    protected synchronized void deactivate() {
        // Clearing active first makes a second call do nothing. A close failure is ignored, and
        // store is still set to null.
        if (active) {
            active = false;
            if(storage.store!=null){
                try{
                    storage.store.close();
                }catch(SQLException ex){
                }
                storage.store = null;
            }
        }
    }

    /**
     * Removes the key from storage. It does nothing once closed.
     */
    protected synchronized void updateKey(Object ref, int pos, int len, String enc) throws
        SQLException {
        if (active) {
            storage.removeValue(ref, pos, len, enc);
        }
    }

    protected synchronized void checkDuplicate(Object ref, int pos, int len, String enc) throws
        SQLException {
        if (active) {
            storage.writeValue(ref, pos, len, enc);
        }
    }

    protected synchronized IntList findMatchingRows(RowSource data, Object[] refs, int bo) throws SQLException {
        // refs must hold byte arrays, since they are cast to byte[][]. Unlike the write and remove
        // paths, this runs whether the stream is active or not.
        return storage.matchRows(data, (byte[][]) refs);
    }

    protected int findRow(Object chunk, int pos, String enc) throws SQLException {
        return storage.lookupIndex(storage.encode(chunk, pos, enc));
    }

    public byte[] encodeKey(Object src,int pos,String enc) throws SQLException{
        // prepare runs with the encoding before storage encodes the key.
        prepare(enc);
        //Encode anyway...
        return storage.encode(src,pos,enc);
    }

    protected abstract void prepare(String cp) throws SQLException;
}
