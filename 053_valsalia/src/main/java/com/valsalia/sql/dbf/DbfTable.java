package com.valsalia.sql.dbf;

import com.valsalia.concurrent.AbstractFileAccess;
import com.valsalia.concurrent.AccessFactory;
import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.RegionLock;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.ObjectList;
import com.valsalia.global.TextCodec;

import java.sql.SQLException;

/**
 * A DBF table as DBFIndex works on it: its file, the header (version, record count, header and
 * record length, the table flags at 28, the code page mark at 29), its fields, the access it is
 * read through and its access, lock and index modes. Written from DBFIndex's calls.
 */
public class DbfTable
{
	/** The lock a table opened under lock mode 1024 holds on its file: the offset locked. */
	protected static final class TableLock
	{
		final RegionLock lock;
		final long offset;

		TableLock(RegionLock lock, long offset)
		{
			this.lock = lock;
			this.offset = offset;
		}

		long getFile()
		{
			return offset;
		}
	}

	protected final VirtualFile file;
	protected final ConnectionInfo ci;
	protected AbstractFileAccess access;
	/** The flags the file was opened with (DBFIndex's keyLength) and its access mode. */
	protected final int ioMode;
	protected int accessMode;
	protected int indexMode;
	/** The code page mark of the header. */
	protected short codePage;
	/** A dBASE 7 table (version 4), whose field descriptors take 48 bytes. */
	protected boolean longHeader;
	protected TableLock tableLock;
	protected int recordCount;
	protected int headerLength;
	protected int recordLength;
	protected BinaryColumnInfo[] columns;

	protected DbfTable(int ioMode, VirtualFile file, int openMode, ConnectionInfo ci) throws SQLException
	{
		this.ioMode = ioMode;
		this.file = file;
		this.ci = ci;
		accessMode = openMode;
		access = AccessFactory.open(file, openMode, ioMode, ci);
		try
		{
			readHeader();
			if (getLockMode() == 1024)
				tableLock = new TableLock(access.lockRegion(null, 0L, 1L, true, 0), 0L);
		} catch (SQLException e)
		{
			access.close();
			throw e;
		}
	}

	/** Opens the table file with the flags ioMode in the access mode openMode. */
	public static DbfTable open(int ioMode, VirtualFile file, int openMode, ConnectionInfo ci) throws SQLException
	{
		return new DbfTable(ioMode, file, openMode, ci);
	}

	private void readHeader() throws SQLException
	{
		byte[] head = new byte[32];
		access.readAt(0L, head);
		longHeader = (head[0] & 7) == 4;
		recordCount = ByteConverter.readIntLE(head, 4, 4);
		headerLength = ByteConverter.readIntLE(head, 8, 2);
		recordLength = ByteConverter.readIntLE(head, 10, 2);
		codePage = (short) (head[29] & 0xFF);
		int start = longHeader ? 68 : 32, size = longHeader ? 48 : 32, nameLength = longHeader ? 32 : 11;
		byte[] fields = new byte[Math.max(0, headerLength - start)];
		access.readAt(start, fields);
		ObjectList list = new ObjectList();
		int place = 1;
		for (int at = 0; at + size <= fields.length && fields[at] != 0x0D; at += size)
		{
			int end = 0;
			while (end < nameLength && fields[at + end] != 0)
				end++;
			int type = nameLength, width = fields[at + type + 5] & 0xFF;
			if (longHeader)
				width = fields[at + 33] & 0xFF;
			int decimals = fields[at + (longHeader ? 34 : 17)] & 0xFF;
			list.add(new BinaryColumnInfo(TextCodec.decode(fields, at, end, getCharsetName()),
					(char) fields[at + type], place, width, decimals, longHeader ? 0 : fields[at + 18], getCharsetName()));
			place += width;
		}
		columns = new BinaryColumnInfo[list.size()];
		list.toArray(columns);
	}

	/** The field named name in any case, or null. */
	public BinaryColumnInfo getColumn(String name)
	{
		for (int i = 0; i < columns.length; i++)
			if (columns[i].getName().equalsIgnoreCase(name))
				return columns[i];
		return null;
	}

	/** The charset of the table's text: the connection's encoding, null for the default. */
	public String getCharsetName()
	{
		return ci == null ? null : ci.encoding;
	}

	/** The lock mode of the connection (1024 locks the table and its memo keys). */
	public int getLockMode()
	{
		return ci == null ? 0 : ci.lockType;
	}

	/** The table's file, beside which its index files and index list lie. */
	public VirtualFile getDirectory()
	{
		return file;
	}

	/** The table flag 1 at 28: the table has a structural CDX. */
	public boolean isTransactional() throws SQLException
	{
		return (access.readByteAt(28L) & 1) != 0;
	}

	public void setTransactional(boolean on) throws SQLException
	{
		int flags = access.readByteAt(28L);
		access.writeByteAt(28L, on ? flags | 1 : flags & ~1);
	}

	/** The index mode changes from from to to; any other mode stays. */
	public void switchIndexMode(int from, int to)
	{
		if (indexMode == from)
			indexMode = to;
	}

	/** The file's access is raised to mode where it is lower. */
	public void upgradeAccessMode(int mode) throws SQLException
	{
		if (accessMode < mode)
		{
			access.setMode(mode);
			accessMode = mode;
		}
	}

	/** The table's index files opened; null when it has none. */
	public DBFIndex createIndex(String[] extensions, short defaultCharset, ConnectionInfo ci) throws SQLException
	{
		return DBFIndex.open(this, null, null, false, extensions, defaultCharset, accessMode, ioMode, ci);
	}

	/** The keys of every record not deleted written into the index files given. */
	public void reindexTable(VirtualFile[] indexes, String[] extensions, short defaultCharset, int keyLength,
			ConnectionInfo ci) throws SQLException
	{
		DBFIndex index = new DBFIndex(this, null, null, indexes, extensions, 1, keyLength, ci);
		try
		{
			byte[] record = new byte[recordLength];
			for (int i = 1; i <= recordCount; i++)
			{
				access.readAt(headerLength + (long) (i - 1) * recordLength, record);
				if (record[0] != '*')
					index.onRecordDelete(i, record, 0, recordLength, 0, getCharsetName());
			}
		} finally
		{
			index.close();
		}
	}
}
