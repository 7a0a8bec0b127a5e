/*
 * An OutputStream that can also take whole frames tagged with type, status and sequence.
 */
package com.dorlafen.msg;

import java.io.IOException;
import java.io.OutputStream;

public abstract class ByteSink extends OutputStream {
    public abstract void writeBytes(byte type, int status, int sequence, byte[] data, int off, int len) throws IOException;
}
