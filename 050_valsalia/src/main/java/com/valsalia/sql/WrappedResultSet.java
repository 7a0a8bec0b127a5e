/*
 * Adapts either a supplied CommonResultSet or a clone of a cached VirtualResultSet into a
 * CursorRowSource. Each constructor sets the columns through initColumns and keeps the result set,
 * which openCursor hands back. release frees the parent's resources and then the cache handle,
 * result set and statement held here.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.CommonResultSet;
import com.valsalia.sql.common.TableName;
import com.valsalia.sql.common.VirtualResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;

public class WrappedResultSet extends CursorRowSource {
	private CachedTableHandle source;
	private ResultSet resultSet;
	private DatabaseStatement closer;

	/**
	 * 初始化表的列信息，将v作为虚拟表数据
	 * 
	 * @param tableName
	 *            TableName
	 * @param columnLabels
	 *            列别名，为null时沿用原列名
	 * @param v
	 *            提供列信息和数据的结果集
	 * @param closer
	 *            释放资源时一并关闭的DatabaseStatement
	 * @throws SQLException
	 */
	public WrappedResultSet(TableName tableName, ObjectList columnLabels, CommonResultSet v, DatabaseStatement closer, ExecutionContext eCtx, String schema) throws SQLException {
		super(tableName.getName(), eCtx);
		this.setAlias(tableName.getAlias());
		Object[] f = v.getColumns();
		// When columnLabels is given, entry i relabels column i, so it must not hold more entries
		// than there are columns.
		if (columnLabels != null) { // 按列别名重命名
			for (int i = 0; i < columnLabels.size(); i++) {
				// The relabeled descriptor is a copy (ColumnDescriptor.fromColumns), so f[i] is
				// replaced rather than having its own label changed.
				ColumnDescriptor cd = ColumnDescriptor.fromColumns(new Object[] { f[i] }, schema)[0];
				cd.setLabel((String) columnLabels.get(i));
				f[i] = cd;
			}
		}
		super.initColumns(f, true, schema);
		resultSet = v;
		this.closer = closer;
	}

	/**
	 * 初始化表的列信息
	 * 
	 * @param tableName
	 *            TableName
	 * @param handle
	 *            CachedTableHandle
	 * @exception SQLException
	 */
	protected WrappedResultSet(TableName tableName, CachedTableHandle handle, ExecutionContext eCtx, String schema) throws SQLException {
		super(tableName.getName(), eCtx);
		this.setAlias(tableName.getAlias());
		this.source = handle;
		// 使用缓存的VirtualResultSet的克隆
		VirtualResultSet virtualResult = (VirtualResultSet) handle.getHandle();
		virtualResult = (VirtualResultSet) virtualResult.clone();
		super.initColumns(virtualResult.getColumns(), true, schema);
		resultSet = virtualResult;
	}

	// 获取用于得到结果集和元信息的Cursor
	@Override
	protected ResultSet openCursor() throws SQLException {
		return resultSet;
	}

	@Override
	protected void release(int flag) throws SQLException {
		// Parent resources are released first, then the cache handle, result set and closer. Each
		// field is nulled in finally, so a repeated release skips it. Close failures are ignored,
		// but a failure of sendCommand propagates after source is cleared, and the later steps do
		// not run.
		super.release(flag);
		if (source != null) {
			try {
				source.sendCommand(6, 0);
			} finally {
				source = null;
			}
		}
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException ex) {
			} finally {
				resultSet = null;
			}
		}
		if (closer != null) {
			try {
				closer.close();
			} catch (SQLException ex) {
			} finally {
				closer = null;
			}
		}
	}
}
