package com.valsalia.sql.dbf;

import com.valsalia.sql.HxttDriver;

/**
 * DBF JDBC driver. An instance registers itself with HxttDriver when the class is loaded.
 */
public class DBFDriver extends HxttDriver{
  /**
   * Appended to "Acme DBF " by toString and shown in the banner printed by main.
   */
  private static final String version="7.1.114";
  static {
    // Runs once at class load, so loading this class is enough to make the driver available.
    register(new DBFDriver());
  }
  public DBFDriver() {
    super(1);
  }

  /**
   * Clears the table cache first, then finalization and GC run for objects that the cache no
   * longer holds.
   */
  public static final void releaseAll(){
    DbfTable.clearTableCache();
    System.runFinalization();
    System.gc();
  }

  public String toString(){
    return "Acme DBF "+version;
  }

  /**
   * Returns the banner text printed by main.
   */
  private static final String banner(){
    final String what="JDBC3.0", _type="DBF", type=(_type+' ');
    return
        ("Acme "+type+what+" Driver ")+
        ("(Version "+version+") For Evaluation Purpose. Compiled: ")+
        ("July 28, 2021\r\n")+
        "Copyright: Alex Morgan"
      ;
  }
  public static void main(String[] args) {
    System.out.println(banner());

  }

}
