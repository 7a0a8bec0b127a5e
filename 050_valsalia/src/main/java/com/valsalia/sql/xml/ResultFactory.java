package com.valsalia.sql.xml;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.ResourceFactory;
import com.valsalia.xml.XmlElement;

import java.sql.SQLException;

class ResultFactory implements ResourceFactory {
	@Override
	public Object create(String handle, int bType, Object param,
	                int atm, ExecutionContext ctx,
	                Object res) throws SQLException {
		// A table passed as the existing resource is returned as it is.
		if(res instanceof XmlTableStore){
			return (XmlTableStore)res;
		}
		// param must be an Object[] holding the cursor source, table name, TableInfo and
		// XmlDatabase, in that order.
		Object[] paras=(Object[])param;
		DatabaseFile cursorSource=(DatabaseFile)paras[0];
		String tableName=(String)paras[1];
		TableInfo tableInfo=(TableInfo)((Object[])param)[2];
		XmlDatabase db=(XmlDatabase)paras[3];
		SharedXmlDatabase db2 = SharedXmlDatabase.acquire(bType,cursorSource, 6, ctx);
		try{
			XmlElement table2=db2.findTable(db, tableName);
			return new XmlTableStore(handle,db2, table2, tableName, tableInfo,db.getFieldFormat(),
			        atm, bType,ctx.timeout, ctx.lockWait,ctx.sessionInfo);
		}finally{
			// The access taken by acquire is released even when the lookup or the XmlTableStore
			// constructor throws.
			db2.releaseAccess(6, ctx.lockWait);
		}
	}
	protected ResultFactory(){
	}
}
