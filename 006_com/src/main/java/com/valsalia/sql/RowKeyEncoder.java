/*
 * Builds a text key for a row lookup: '&' and the table id as a char, then for each column '&',
 * the column number as a char, '&' and the parameter value. The value goes through
 * RowSource.convert, or is appended raw if conversion throws.
 */
package com.valsalia.sql;

import com.valsalia.data.RowSource;
import com.valsalia.data.RowUtil;

import java.sql.SQLException;

/*
 * 负责行定位键的编码
 */
public class RowKeyEncoder extends RowCodec
{
	public int tableId;
	public byte[][] keyBytes;
	public RowKeyEncoder(int tableId,int[] columnNos,Object[] params)
	{
		this.columnNos=columnNos;
		this.tableId=tableId;
		this.params=params;
	}
	/**
	 * 将编码后的键追加到buf中。
	 */
	public StringBuffer appendTo(StringBuffer buf)
	{
		StringBuffer k=buf;
		k.append('&');k.append((char)tableId);
		for(int i=0;i<columnNos.length;i++)
		{
			k.append('&');k.append((char)columnNos[i]);
			k.append('&');
			//先转换参数，失败时直接追加原值
			try{RowUtil.append(k,
					RowSource.convert(tableId, params[i], 1,null));
			}
			catch(SQLException ex)
			{
				RowUtil.append(k,params[i]);
			}
		}
		return k;
	}
}
