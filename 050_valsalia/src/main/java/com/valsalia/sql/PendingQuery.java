package com.valsalia.sql;

import com.valsalia.concurrent.Lockable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * 表示需要重新发起的查询，如果查询本身需要参数，在setParams方法中传入参数
 */
public interface PendingQuery {
	/**
	 * 返回结果集的名称
	 */
	public String getName();
	/**
	 * 获得锁
	 */
	public Lockable getLock();
	/**
	 * 返回查询SQL语句
	 */
	public String getSqlText();
	/**
	 * 判断是否有ResultSet
	 */
	boolean isReady();
	/**
	 * reset the result to unready
	 * @throws SQLException
	 */
	public void reset() throws SQLException;
	/**
	 * 通过SQL及可能的参数，获取结果集
	 * 
	 * @throws SQLException
	 */
	public ResultSet fetchResult() throws SQLException;
	/**
	 * set query params to enable performing the query or updating the SQL.
	 * @param params null for no params
	 * @throws SQLException
	 */
	public void setParams(Vector params) throws SQLException;
}
