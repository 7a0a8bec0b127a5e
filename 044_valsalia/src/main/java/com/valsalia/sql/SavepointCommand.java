/*
 * Statement record for SAVEPOINT, holding the savepoint name in text.
 */
package com.valsalia.sql;

class SavepointCommand extends RecordBase
{
    String text;
    
    protected SavepointCommand(String savepoint)
    {
        typeCode = SymbolID.SAVEPOINT;
        text = savepoint;
    }
}
