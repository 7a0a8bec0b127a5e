/*
 * Declares file operations opened against a FileEntry and a name: seek, read, write, truncate and
 * flush, each failing with IOException.
 */
package com.dorlafen.io;

import java.io.IOException;

interface FileIo
{
	public abstract void open(FileEntry entry, String name) throws IOException;

	public abstract void flush() throws IOException;

	public abstract void seek(long position) throws IOException;

	public abstract void truncate(long length) throws IOException;

	public abstract int read(byte[] buffer, int offset, int length) throws IOException;

	public abstract void write(byte[] buffer, int offset, int length) throws IOException;
}
