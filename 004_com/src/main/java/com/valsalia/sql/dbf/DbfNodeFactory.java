/*
 * Builds a DbfTable for a name, using the table argument as its VirtualFile and taking the open
 * mode, flags and options from the connection spec.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.ConnectionSpec;
import com.valsalia.concurrent.TableFactory;
import com.valsalia.concurrent.VirtualFile;

import java.sql.SQLException;

final class DbfNodeFactory implements TableFactory {
    @Override
    public Object create(String name, int bufferLength, Object table, int f, ConnectionSpec cgp, Object charBuf) throws SQLException {
        return new DbfTable(name, (VirtualFile) table, f, bufferLength, cgp.openMode, cgp.openFlags, cgp.openOptions);
    }
    
    protected DbfNodeFactory(){}
}
