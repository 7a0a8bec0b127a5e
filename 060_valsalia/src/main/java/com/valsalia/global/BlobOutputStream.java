package com.valsalia.global;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

public class BlobOutputStream extends ByteArrayOutputStream
{
	LobSink sink;
	public BlobOutputStream(LobSink sink)
	{
		super();
		this.sink = sink;
	}

	/**
	 * Each close call hands the whole buffer to the sink, with 1 as the first argument. An
	 * SQLException from the sink is rethrown as an IOException.
	 */
	public void close() throws IOException
	{
		super.close();
		if (sink != null)
		{
			try
			{
				sink.write(1, toByteArray());
			} catch (SQLException se)
			{
				throw new IOException(se);
			}
		}
	}
}
