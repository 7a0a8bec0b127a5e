/*
 * Two groups of byte codes: type codes 0 to 5 and mode codes 0 to 3. Values repeat across the
 * groups, so the group must be known.
 */
package com.valsalia.sql.excel;

class RecordKinds {

    protected static byte typeInt = 0;
    protected static byte typeIf = 1;
    protected static byte typeDo = 2;
    protected static byte typeCase = 3;
    protected static byte typeFor = 4;
    protected static byte typeChar = 5;

    protected static byte modeDefault = 0;
    protected static byte modeByte = 1;
    protected static byte modeNew = 2;
    protected static byte modeTry = 3;
    
}
