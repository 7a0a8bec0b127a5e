package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * A file stored deflated after a header (createHeader). Opening inflates its content into a
 * FileBuffer, which this storage reads and writes; closing writes a changed content back deflated.
 */
class CompressedStorage extends LockingStorage
{
	private static final byte[] MAGIC = {'V', 'S', 'Z', 1};

	/** The magic bytes and the deflate level. */
	private static final int HEADER_SIZE = MAGIC.length + 1;

	private final AbstractStorage packed;

	private final FileBuffer content;

	private final int level;

	private boolean changed;

	private boolean closed;

	static byte[] createHeader(CompressOptions options)
	{
		byte[] header = new byte[HEADER_SIZE];
		System.arraycopy(MAGIC, 0, header, 0, MAGIC.length);
		header[MAGIC.length] = (byte) (options.parameters == null ? Deflater.DEFAULT_COMPRESSION : options.parameters.intValue());
		return header;
	}

	static boolean isCompressed(AbstractStorage storage) throws SQLException
	{
		if (storage.size() < HEADER_SIZE)
			return false;
		byte[] header = new byte[MAGIC.length];
		storage.readAt(0, header);
		return java.util.Arrays.equals(header, MAGIC);
	}

	/** Opens the compressed file; level, when not null, replaces the header's on write back. */
	CompressedStorage(AbstractStorage packed, Integer level) throws SQLException
	{
		this(packed, new FileBuffer(CompressedFileHandle.defaultOptions.getTempDirectory(), 8388608), level);
	}

	private CompressedStorage(AbstractStorage packed, FileBuffer content, Integer level) throws SQLException
	{
		super(packed.toString(), content, packed instanceof ManagedFile ? ((ManagedFile) packed).mode : 6, 10 * 60);
		this.packed = packed;
		this.content = content;
		byte[] data = new byte[(int) packed.size()];
		packed.readAt(0, data);
		this.level = level != null ? level.intValue() : data[MAGIC.length];
		Inflater inflater = new Inflater();
		try
		{
			inflater.setInput(data, HEADER_SIZE, data.length - HEADER_SIZE);
			byte[] chunk = new byte[4096];
			long pos = 0;
			while (!inflater.finished())
			{
				int count = inflater.inflate(chunk);
				if (count == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					break;
				content.write(pos, chunk, 0, count);
				pos += count;
			}
		}
		catch (DataFormatException e)
		{
			content.release();
			throw SQLState.SQLException(packed + " isn't a valid compressed file: " + e.getMessage(), 393216);
		}
		finally
		{
			inflater.end();
		}
	}

	public void write(byte[] b, int offset, int length) throws SQLException
	{
		changed = true;
		super.write(b, offset, length);
	}

	protected void truncateImpl(long size) throws SQLException
	{
		changed = true;
		super.truncateImpl(size);
	}

	protected void closeStream() throws SQLException
	{
		if (closed)
			return;
		closed = true;
		try
		{
			if (changed)
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(MAGIC, 0, MAGIC.length);
				out.write(level);
				Deflater deflater = new Deflater(level);
				byte[] chunk = new byte[4096];
				byte[] packedChunk = new byte[4096];
				long length = content.length();
				for (long pos = 0; pos < length; )
				{
					int count = content.read(pos, chunk, 0, chunk.length);
					deflater.setInput(chunk, 0, count);
					while (!deflater.needsInput())
						out.write(packedChunk, 0, deflater.deflate(packedChunk));
					pos += count;
				}
				deflater.finish();
				while (!deflater.finished())
					out.write(packedChunk, 0, deflater.deflate(packedChunk));
				deflater.end();
				packed.truncateAt(0);
				packed.writeAt(0, out.toByteArray());
			}
		}
		finally
		{
			super.closeStream();
			content.release();
			packed.close();
		}
	}
}
