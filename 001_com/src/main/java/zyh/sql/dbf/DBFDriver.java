/*
 * Driver under a second package that inherits everything from the parent driver and, when loaded,
 * instantiates that parent, printing any failure.
 */
package zyh.sql.dbf;

import java.sql.SQLException;

public class DBFDriver extends com.valsalia.sql.dbf.DBFDriver {
    
    static{
        try {
            Class.forName("com.valsalia.sql.dbf.DBFDriver").newInstance();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    public DBFDriver() throws SQLException {
    }
}
