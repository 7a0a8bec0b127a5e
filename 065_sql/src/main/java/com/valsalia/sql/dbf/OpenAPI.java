package com.valsalia.sql.dbf;

import com.valsalia.file.PathResolver;
import com.valsalia.file.TablePath;
import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

/**
 *  API that offers advanced features of the DBF driver. 
 */
public class OpenAPI extends com.valsalia.sql.OpenAPI
{
    /**
     * Private constructor, because the class offers only static methods.
     */
    private OpenAPI()
    {
    }
    
    /**
     * Append .indexname element to a table of an existing .cgp file.
     * @param cgpPath the index information file(.cgp) relative/absolute path.
     * @param tableName name of the table(not including its extention e.g .dbf)
     * @param indexName name of an index of other table.
     */
    public static void addIndexInfoToCGP(String cgpPath, String tableName, String indexName) throws SQLException 
    {
        // The table is resolved relative to the .cgp file. An SQLException is thrown when the
        // resolved path is not an existing file.
        TablePath tp = new PathResolver(new File(cgpPath)).resolve(tableName, "DBF");
        if(! tp.isFile()) throw SQLState.SQLException(tp+" doesn't exist or isn't a file.", 212992);
        DBFIndex.rebuildNamedIndexes(tp, new String[]{cgpPath, tableName, indexName});
    }
}
