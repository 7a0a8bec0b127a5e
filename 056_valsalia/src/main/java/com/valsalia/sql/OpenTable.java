/*
 * Tables are opened through one static ResourcePool shared by every instance and keyed by a
 * string. Each openTable overload builds a key, waits on the pool with the connection's settings
 * and turns a timeout into an SQLException with code 721152. It then wraps the pooled OpenTable in
 * a new TableSession. release only drops the handle.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ResourcePool;
import com.valsalia.concurrent.SharedResource;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.TypeNames;
import com.valsalia.msg.TableFile;

import java.sql.SQLException;

public class OpenTable extends SharedResource
{
	private Object handle;

	protected OpenTable(String name,String password,Object pointer,int record_count,int ordinal,int version) throws SQLException
	{
		super(name,password,record_count,ordinal,version);
		this.handle=pointer;
	}

	public Object getHandle()
	{
		return handle;
	}

	public void release() throws SQLException
	{
		handle=null;
	}

	private transient static ResourcePool cache=new ResourcePool(new OpenTableFactory());
	
	protected ResourcePool getCache()
	{
		return cache;
	}

	public static final TableSession openTable(
		DbConnection conn,
		TableFile file,
		ProcedureDef proc) throws SQLException
	{
		String key=proc.toString();
		Object table_handle=cache.acquire(key,4096,new Object[]{conn,file,proc},6,conn.getSettings());
		// A timeout comes back as the marker object, so it is detected by identity comparison.
		if(table_handle==TypeNames.TIMEOUT_MARKER)
			throw ErrorFactory.newException(
					"Timeout Interrupted Exception: "+
					"beyond "+conn.getSettings().lockTimeout+" msecs to open a table of "+
					file.getPath()+".",
					721152);
		return new TableSession(file,(OpenTable)table_handle,conn.getSettings(),conn.getSettings().openOption);
	}

	public static final TableSession openTable(
		DbConnection conn,
		TableFile file,
		String password) throws SQLException
	{
		// Prefixing the path length keeps path and password apart. Path "abc" with password "d"
		// gives "3:abcd", while path "ab" with password "cd" gives "2:abcd".
		String key=file.getPath().length()+":"+file.getPath()+password.toString();
		Object table_handle=cache.acquire(key,4096,new Object[]{conn,file,password},6,conn.getSettings());
		if(table_handle==TypeNames.TIMEOUT_MARKER)
			throw ErrorFactory.newException(
					"Timeout Interrupted Exception: "+
					"beyond "+conn.getSettings().lockTimeout+" msecs to open a table of "+
					file.getPath()+".",
					721152);
		return new TableSession(file,(OpenTable)table_handle,conn.getSettings(),conn.getSettings().openOption);
	}
}
