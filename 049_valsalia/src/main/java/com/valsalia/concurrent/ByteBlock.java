/*
 * Wraps one byte array in a Node subclass, keeping the array itself.
 */
package com.valsalia.concurrent;

class ByteBlock extends com.valsalia.global.Node

{

    protected ByteBlock(byte[] buffer) {
        this.buffer = buffer;

    }

    byte[] buffer;

}
