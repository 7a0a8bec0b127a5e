/*
 * Picks a metadata implementation from the database type and the case flag.
 */
package com.valsalia.data.export.metadata;

import com.valsalia.data.export.util2.Preconditions;
import com.valsalia.data.export.jdbc.types.TypeRegistry;
import com.valsalia.data.export.jdbc.util.DbType;

import java.sql.Connection;

public class MetadataFactory {
	private MetadataFactory() {
	}
	
	public static Metadata create(Connection conn,DbType type,TypeRegistry mapper,boolean ignoreCase){
		Metadata md=null;
		// With ignoreCase true the method returns null whatever the type; otherwise TEXT gives
		// IgnoreCaseMetadata and DB2 gives Db2Metadata.
		if(type==DbType.TEXT){
			if(ignoreCase) return null;
			md=new IgnoreCaseMetadata(conn,mapper);
			return md;
		}
		if (ignoreCase) return null;
		if(type==DbType.DB2){
			md=new Db2Metadata(conn,mapper);
		}
		// Any type other than TEXT or DB2 reaches this check with md still null.
		Preconditions.check(md!=null,"Unsupport database ");
		return md;
	}
}
