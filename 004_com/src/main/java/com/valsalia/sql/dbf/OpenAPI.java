package com.valsalia.sql.dbf;

import com.dorlafen.global.ExceptionFactory;
import com.valsalia.concurrent.VirtualFile;

import java.io.File;
import java.sql.SQLException;

public class OpenAPI extends com.valsalia.sql.OpenAPI {
    /**
     * The private constructor prevents instances; only the static methods are meant to be used.
     */
    private OpenAPI() {
    }
    
    /**
     * Add index information to the CGP.
     * @param cgp CGP file path.
     * @param dbfId DBF ID.
     * @param indexId index ID.
     */
    public static void addIndexInfoToCGP(String cgp, String dbfId, String indexId) throws SQLException {
        // The dbfId is resolved against the cgp path with the extension "dbf".
        final VirtualFile dbf = new VirtualFile(new File(cgp)).resolve(dbfId, "dbf");
        // Nothing is attached unless the resolved file exists as a regular file; otherwise error
        // 212992 is thrown.
        if (!dbf.isFile()){
            throw ExceptionFactory.create(dbf + " doesn't exist or isn't a file.", 
                    212992);
        }
        DBFIndex.addIndexFiles(dbf, new String[]{cgp, dbfId, indexId});
    }
}
