package com.valsalia.sql.dbf;

import com.valsalia.f.TableFileResolver;
import com.valsalia.f.TableFile;
import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

public class OpenAPI extends com.valsalia.sql.OpenAPI{
	private OpenAPI() {}

	public static void addIndexInfoToCGP(String url,String indexName ,String createTag) throws SQLException {
		TableFile wStream = new TableFileResolver(new File(url)).resolve(indexName,"DBF");
		// When wStream.isPresent() is false, this throws SQLException 212992 and DBFIndex.a is never
		// called.
		if(wStream.isPresent() == false) throw SQLState.SQLException(wStream +" doesn't exist or isn't a file.",212992);
		DBFIndex.a(wStream,new String[]{url,indexName,createTag});
	}
}
