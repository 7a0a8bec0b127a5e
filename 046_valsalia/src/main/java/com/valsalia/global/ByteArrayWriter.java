package com.valsalia.global;

import java.io.ByteArrayOutputStream;

/**
 * A growable byte buffer that lines and records are copied into.
 */
public class ByteArrayWriter extends ByteArrayOutputStream {
}
