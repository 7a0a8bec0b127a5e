package com.valsalia.util;

import java.sql.SQLException;

/**
 * <font color=red color=red>LargeObject存取</font>
 * 
 */
public interface LobAccess extends RowCache {

	/**
	 * 获得长度
	 */
	public int getLength()throws SQLException;

	/**
	 * 返回数据段
	 */
	public byte[] getBytes()throws SQLException;

}
