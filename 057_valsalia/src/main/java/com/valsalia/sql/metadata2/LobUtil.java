/*
 * Small helpers for moving large-object data between JDBC and Java strings or streams.
 */
package com.valsalia.sql.metadata2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LobUtil
{

	/**
	 * Reads line by line, so line terminators are dropped: a CLOB holding the lines "a" and "b"
	 * returns "ab". A null CLOB gives an empty string.
	 */
	static public String readClob(Clob clob) throws SQLException, IOException
	{
		String str = "";
		if (clob != null)
		{
			Reader reader = clob.getCharacterStream();
			BufferedReader bufferedreader = new BufferedReader(reader);
			String s1 = bufferedreader.readLine();
			while (s1 != null)
			{
				str = str + s1;
				s1 = bufferedreader.readLine();
			}
		}
		return str;
	}

	public void setStream(PreparedStatement pstmt,int idx,InputStream istm,int length) throws SQLException
	{
		InputStreamReader isReader = new InputStreamReader(istm);		
		// Hands the stream to the driver as binary data of the given length.
		pstmt.setBinaryStream(idx,istm,length);
	}
	
	public void skipColumn(ResultSet rset,int col)
	{
		
	}

}
