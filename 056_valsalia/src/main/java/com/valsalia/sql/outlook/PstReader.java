/*
 * Opens a storage file through a PageCache and checks its 512-byte header: a fixed magic number at
 * offset 0, then a version byte at offset 10. Only one version is accepted. For it, the encryption
 * byte and four 4-byte offsets are read from the header. The other named version and unknown
 * versions raise an SQLException.
 */
package com.valsalia.sql.outlook;

import com.valsalia.concurrent.PageCache;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ErrorFactory;

import java.sql.SQLException;

/**
 * The reader of Outlook Personal Storage File.<br>
 * 
 */
class PstReader
{
	private PageCache file;

	private static final byte OUTLOOK2000_TYPE=14;
	private static final byte OUTLOOK2003_TYPE=23;

	private byte encryption;

	private long ndbOffsetLong;
	private int rootOffset;
	private int ndbOffset;
	private int nbtOffset;
	private int bbtOffset;

	protected void finalize() throws SQLException
	{
		close();
	}

	protected void close() throws SQLException
	{
		// Nulling the field in finally leaves the reader closed even when the cache's close
		// throws, and makes a second close do nothing.
		if(file!=null)
			try
			{
				this.file.close();
			}
			finally
			{
				this.file=null;
			}
	}

	protected void open(PageCache file,String filePath) throws SQLException
	{
		// Closing first releases any cache from an earlier open before the new one replaces it.
		close();
		this.file=file;

		byte[] b=new byte[512];

		if(this.file.read(0,b)!=b.length)
			throw ErrorFactory.newException(
						"An invalid Outlook PST file",
						786689);

		if(ByteUtil.readInt(b,0,4)!= 0x4E444221)
			throw ErrorFactory.newException(
						"An invalid Outlook PST file",
						786689);

		byte version=b[10];
		if(version==OUTLOOK2000_TYPE)
		{
			encryption  =b[461];
			rootOffset  =ByteUtil.readInt(b,184,4);
			ndbOffset   =ByteUtil.readInt(b,188,4);
			nbtOffset   =ByteUtil.readInt(b,192,4);
			bbtOffset   =ByteUtil.readInt(b,196,4);
			// Reads the same four bytes as ndbOffset, kept again as a long.
			ndbOffsetLong=ByteUtil.readInt(b,188,4);
		}
		else if(version==OUTLOOK2003_TYPE)
			throw ErrorFactory.newException(
						"Now it doesn't support Outlook 2003 PST file",
						0xa000);

		else throw ErrorFactory.newException(
						"An unkown Outlook PST file",
						786689);

		initialize(file,filePath);
	}

	private void initialize(PageCache file,String filePath) throws SQLException
	{

	}


}
