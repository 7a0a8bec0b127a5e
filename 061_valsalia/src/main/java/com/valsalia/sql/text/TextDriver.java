package com.valsalia.sql.text;

import com.valsalia.sql.HxttDriver;

/**Text (CSV) JDBC driver.
 * @see java.sql.Driver*/
public class TextDriver extends HxttDriver {

static{
  // Registering in the static initializer makes loading this class enough to make the driver
  // available.
  HxttDriver.registerDriver(new TextDriver());
}

public TextDriver() {
   super(3);
}                                                                                    

public static final void releaseAll() {
   SharedTextTable.resetOpener();
}

/** The driver's name, its row's in SQLState.Driver_Infos. */
static String getName() {
    return com.valsalia.global.SQLState.Driver_Infos[3][0];
}

protected static String getTrialVersion(){
    return "30 day Trial Version 4.2";
}


/**
 * Returns the banner text.
 */
private static final String getBanner() {
    return "Acme Text (CSV) JDBC3.0 Driver (Version 4.2.193) For Evaluation Purpose. Compiled: December 02, 2010";
}

/**
 * Prints the banner text.
 */

public static void main(String[] args) {

    // Running the class only prints the banner.
    System.out.println(getBanner());

}



}
