package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

/**
 * An in-memory file ("_memory_/name"): its bytes stand in a FileBuffer, which spills to the
 * temporary directory when they outgrow memory.
 */
class FileDataSpec extends ArchiveSource
{
    private final FileBuffer buffer;

    private final String node;

    private FileDataSpec(FileBuffer buffer, String node, String expectedExtension)
    {
	this.buffer = buffer;
	this.node = node == null ? "" : node;
	initName(this, this.node, expectedExtension);
    }

    /** A memory file over the buffer, or over a new empty one when buffer is null. */
    static FileDataSpec createMemoryFile(FileBuffer buffer, String node, String expectedExtension)
    {
	if (buffer == null)
	    buffer = new FileBuffer(CompressedFileHandle.defaultOptions.getTempDirectory(), 8388608);
	return new FileDataSpec(buffer, node, expectedExtension);
    }

    FileBuffer getBuffer()
    {
	return buffer;
    }

    public File getFile() throws SQLException
    {
	throw SQLState.SQLException(getFullPath() + " is a memory file, with no file on disk", 393216);
    }

    public ArchiveSource getParent()
    {
	return null;
    }

    public ArchiveSource createChild(String name, String extension)
    {
	return createMemoryFile(null, name, extension);
    }

    public String getFullPath()
    {
	return "_memory_/" + node;
    }
}
