/*
 * Holds the connection, its DatabaseMetaData and the type registry used by the metadata
 * implementations, and gives them a check that the connection is still open. metaData stays null
 * until a subclass calls initMetaData.
 */
package com.valsalia.data.export.metadata;

import com.valsalia.data.export.l.model.Qualifier;
import com.valsalia.data.export.l.model.Table;
import com.valsalia.data.export.jdbc.types.TypeRegistry;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;

abstract class MetadataBase implements Metadata {


	protected Connection connection=null;
	protected DatabaseMetaData metaData=null;
	TypeRegistry typeMapper=null;	//类型转换类.

	MetadataBase(Connection conn,TypeRegistry mapper) {
		this.connection=conn;
		this.typeMapper=mapper;
	}

	/**
	 * If getMetaData fails, the error is printed and metaData stays null.
	 */
	protected void initMetaData(){
		checkOpen();
		if(metaData==null){
			try {
				metaData=connection.getMetaData();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * A closed connection and a failure while checking both surface as the unchecked
     * UnsupportedOperationException, so callers that only handle SQLException do not catch it.
     */
    protected void checkOpen(){
        try {
            if(connection.isClosed()){
                throw new UnsupportedOperationException("Connection have closed");
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException("Connection have closed");
        }
    }

	public abstract List getSchemas() throws SQLException;
	public abstract boolean addSchema(Qualifier schema);
	public abstract List getTables(Qualifier schema) throws SQLException;
	public abstract boolean hasTable(Qualifier schema,String tableName) throws SQLException;
	public abstract Table findTable(Qualifier schema,String tableName) throws SQLException;
	public abstract Qualifier findSchema(String schemaName) throws SQLException;
	public abstract List getColumns(Table table) throws SQLException;
	public abstract List getIndexes(Table table) throws SQLException;
}
