package com.valsalia.sql.text;

import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.RemoteCall;
import com.valsalia.global.ConnectionConfig;

import java.sql.SQLException;

/**
 * Creates the text table for a data file path and its format.
 */
final class TextTableFactory implements RemoteCall{

	//obj2 holds {data file path, csv format}
	public Object invoke(String url, int fileMark, Object obj2, int mark2, ConnectionConfig info, Object info2)
		throws SQLException{

		DbFile path=(DbFile)((Object[])obj2)[0];
		CsvFormat csv=(CsvFormat)((Object[])obj2)[1];
		CsvTableInfo format=null;

		// A format passed in info2 wins. Otherwise one is built from csv only when the data file
		// exists, and its first row is taken as a header.
		if(info2 instanceof CsvTableInfo){
			format=(CsvTableInfo)info2;
		}else if(csv!=null && DbFile.existsIn(path,fileMark)){
			format=new CsvTableInfo(csv);
			format.hasHeaderRow=true;
		}

		if(format!=null){
			return(new TextFileTable(url,path,format,mark2,fileMark,
				info.lockTimeout,info.maxCacheSize));
		}
		// No format means no table.
		return null;
	}

	protected TextTableFactory(){
	}
}
