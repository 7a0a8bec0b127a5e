/*
 * Pairs an entry source with an optional FileNode handle and classifies them: a null source is
 * missing (4), a ZipEntry gives 2 or 1 by isDirectory, an InputStream or an attached handle gives
 * 1, and anything else gives 2.
 */
package com.valsalia.concurrent;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.zip.ZipEntry;

class EntryHolder {

    protected Object source;
    protected FileNode handle;

    protected EntryHolder( Object ze ) {
        this.source = ze;
    }

    //1 file, 2 directory, 4 missing
    protected int getType() {
        if( source == null ) {
            return 4;
        } else if( source instanceof ZipEntry ) {
            if( ( (ZipEntry) source ).isDirectory() ) {
                return 2;
            } else {
                return 1;
            }
        } else if( source instanceof InputStream || handle != null ) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * On collection, deletes a LocalFile or StreamPumpFile handle, ignores any SQLException, then
     * drops the reference.
     */
    protected void finalize() {
        if( handle != null ) {
            if( handle instanceof LocalFile || handle instanceof StreamPumpFile ) {
                try {
                    handle.delete();
                } catch( SQLException e ) {
                }
            }
            handle = null;
        }
    }
}
