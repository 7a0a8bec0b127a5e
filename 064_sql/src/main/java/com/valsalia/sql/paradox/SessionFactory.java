/*
 * Table factory that builds a ParadoxSharedTable for each request, passing the session's open
 * mode, lock mode and table settings; `param` is not used.
 */
package com.valsalia.sql.paradox;

import com.valsalia.concurrent.Session;
import com.valsalia.concurrent.TableFactory;
import com.valsalia.concurrent.VirtualFile;

import java.sql.SQLException;

final class SessionFactory implements TableFactory {

    public Object create(String tableName, int type,
                                            Object instance, int tableFlags,
                                            Session config, Object param) throws
        SQLException {
        // `instance` must be a VirtualFile, or the cast throws ClassCastException.
        return new ParadoxSharedTable(tableName,
                                 (VirtualFile)
                                 instance,
                                 tableFlags,
                                 type,
                                 config.openMode,config.lockMode,config.tableSettings);
    }

    protected SessionFactory() {
    }

}
