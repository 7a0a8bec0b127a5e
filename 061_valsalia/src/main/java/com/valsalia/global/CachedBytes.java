/*
 * A ByteRange that also records its owning ByteBuilder and a last-access time, which starts at
 * zero.
 */
package com.valsalia.global;

public class CachedBytes extends ByteRange {

    public ByteBuilder owner;
    public long lastAccess;

    public CachedBytes( byte[] bytes, int offset, int length, ByteBuilder owner ) {
        super( bytes, offset, length );
        this.owner = owner;
    }

}
