/*
 * Resolves a named index file of DBF type under the url path and hands it, with the url, index
 * name and creation tag, to DBFIndex.addToCGP.
 */
package com.valsalia.sql.dbf;

import com.valsalia.f.TableFileResolver;
import com.valsalia.f.TableFile;
import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

public class OpenAPI extends com.valsalia.sql.OpenAPI{
	/**
	 * The private constructor keeps callers on the static method.
	 */
	private OpenAPI() {}

	public static void addIndexInfoToCGP(String url,String indexName ,String createTag) throws SQLException {
		TableFile tableFile = new TableFileResolver(new File(url)).resolve(indexName,"DBF");
		// When tableFile.isPresent() is false, this throws SQLException 212992 and DBFIndex.addToCGP is never
		// called.
		if(tableFile.isPresent() == false) throw SQLState.SQLException(tableFile +" doesn't exist or isn't a file.",212992);
		// The array order is url, indexName, createTag.
		DBFIndex.addToCGP(tableFile,new String[]{url,indexName,createTag});
	}
}
