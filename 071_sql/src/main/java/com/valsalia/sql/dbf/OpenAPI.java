package com.valsalia.sql.dbf;

import com.valsalia.f.aq;
import com.valsalia.f.ar;
import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

public class OpenAPI extends com.valsalia.sql.OpenAPI{
	private OpenAPI() {}

	public static void addIndexInfoToCGP(String url,String indexName ,String createTag) throws SQLException {
		ar wStream = new aq(new File(url)).do__2(indexName,"DBF");
		// When wStream.e() is false, this throws SQLException 212992 and DBFIndex.a is never
		// called.
		if(wStream.e() == false) throw SQLState.SQLException(wStream +" doesn't exist or isn't a file.",212992);
		DBFIndex.a(wStream,new String[]{url,indexName,createTag});
	}
}
