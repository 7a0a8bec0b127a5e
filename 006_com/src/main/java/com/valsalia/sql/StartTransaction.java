package com.valsalia.sql;

class StartTransaction 
     extends BaseDdl
{
    TransactionOptions owner;

    protected StartTransaction(TransactionOptions gw)
    {
        this.commandType=139;
        owner=gw;
    }
    
    /**
     * Adds this command's own entry before the base class's output.
     */
    protected void emit(com.dorlafen.global.ObjectArrayList buff)
    {
        buff.add(new Object[] {"START TRANSACTION","TRANSACTION",owner,clauses});
        super.emit(buff);
    }
}
