/*
 * An option value that holds a string and a Boolean, marked with type 2 on the CursorBase it
 * extends.
 */
package com.valsalia.sql;

class NamedOption extends CursorBase {
    /***********************************************************************************************
     * Named Option
     **********************************************************************************************/
    protected String stringValue;
    protected Boolean boolValue;

    protected NamedOption( String stringValue, Boolean boolValue ) {
        super( );
        // Either value may be null; both are stored as given.
        this.type = 2;
        this.stringValue = stringValue;
        this.boolValue = boolValue;
    }
}
