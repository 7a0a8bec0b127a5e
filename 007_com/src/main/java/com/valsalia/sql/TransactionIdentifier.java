/*
 * Implements Xid as a value object holding a format id plus global and branch byte arrays, taken
 * from another Xid or passed in directly. The getters hand out clones, equality compares all three
 * parts, and the hash comes from the text form.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArgumentUtil;
import javax.transaction.xa.Xid;

public class TransactionIdentifier implements Xid {

    private int formatId;
    private byte[] globalId, branchId;

    /**
     * Keeps whatever arrays the given Xid's getters return.
     */
    public TransactionIdentifier( Xid xid ) {

        formatId = xid.getFormatId();
        globalId = xid.getGlobalTransactionId();
        branchId = xid.getBranchQualifier();
    }

    public TransactionIdentifier(
            int formatId, byte[] globalId, byte[] branchId ) {

        this.formatId = formatId;
        this.globalId = globalId;
        this.branchId = branchId;
    }

    public int getFormatId() {
        return formatId;
    }

    public byte[] getBranchQualifier() {
        // Returns a clone, so a caller's changes never reach the stored array.
        return branchId.clone();
    }

    public byte[] getGlobalTransactionId() {
        return globalId.clone();
    }

    public boolean equals( Object e ) {

        if ( e == this ) {
            return true;
        }

        // Only another TransactionIdentifier can be equal; any other Xid with the same parts
        // compares unequal.
        if ( e instanceof TransactionIdentifier ) {

            TransactionIdentifier t = ( TransactionIdentifier ) e;
            return formatId == t.getFormatId() &&
                    ArgumentUtil.bytesEqual( globalId, t.getGlobalTransactionId() ) &&
                    ArgumentUtil.bytesEqual( branchId, t.getBranchQualifier() );
        } else {
            return false;
        }
    }

    public String toString() {
        return describe( this );
    }

    private static String describe( Xid xid ) {

        if ( xid == null ) {
            return "[NULL Xid]";
        }

        StringBuffer sb = new StringBuffer( 256 );

        String fqcn = xid.getClass().getName();
        // Keeps the text after the last dot, so the output reads like
        // "TransactionIdentifier[Format=1, Global=0x..., Branch=0x...]".
        String h = fqcn.substring( fqcn.lastIndexOf( '.' ) + 1 );

        sb.append( h );
        sb.append( "[Format=" );
        sb.append( xid.getFormatId() );
        sb.append( ", Global=0x" );
        sb.append( ArgumentUtil.toHex( xid.getGlobalTransactionId() ) );
        sb.append( ", Branch=0x" );
        sb.append( ArgumentUtil.toHex( xid.getBranchQualifier() ) );
        sb.append( ']' );
        return sb.toString();
    }

    public int hashCode() {
        // Equal identifiers of this exact class produce the same string and therefore the same
        // hash.
        return toString().hashCode();
    }
}
