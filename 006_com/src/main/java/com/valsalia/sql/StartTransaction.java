/*
 * DDL node with type code 139 that writes a START TRANSACTION entry, holding its
 * TransactionOptions and name, before the base class output.
 */
package com.valsalia.sql;

class StartTransaction 
     extends BaseDdl
{
    TransactionOptions owner;

    protected StartTransaction(TransactionOptions gw)
    {
        this.type=139;
        owner=gw;
    }
    
    protected void writeTo(com.dorlafen.global.ObjectArrayList buff)
    {
        buff.add(new Object[] {"START TRANSACTION","TRANSACTION",owner,name});
        super.writeTo(buff);
    }
}
