/*
 * Opens an index over a table, building a new index file from the key expression when none exists
 * yet. In that case the key lengths are summed from the expression's parts, a header and one empty
 * page are written, and an IndexFile is created over that file. Then, on every call, the
 * definition's settings are copied onto the index, and the index is initialized and given a
 * navigator.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class IndexScan extends AbstractIndex{

	protected IndexScan(int i,String s,Object obj,com.valsalia.concurrent.ConnectionInfo fd) throws SQLException{
		super(i,s,obj,fd);
	}

	protected void openCursor(String charSet) throws SQLException{

		if(index==null){
			Object indexName=getKeyExpression();
			// A composite key arrives as an array. The total key length is the sum of each part's
			// length, and every part ascends.
			if(indexName instanceof Object[]){
				Object[] objs=(Object[])indexName;
				definition.descending=new boolean[objs.length];
				definition.keyLengths=new int[objs.length];
				definition.keyLength=0;
				for(int i=0;i<objs.length;i++){
					definition.keyLengths[i]=com.valsalia.aggregate.Converter.getKeyLength(objs[i],table.columns);
					definition.keyLength+=definition.keyLengths[i];
				}
			}else{
				definition.descending=new boolean[]{false};
				definition.keyLengths=new int[]{com.valsalia.aggregate.Converter.getKeyLength(indexName,table.columns)};
				definition.keyLength=definition.keyLengths[0];
			}

			com.valsalia.concurrent.FileAccess raf=com.valsalia.concurrent.FileOpener.openPath("TIDX",table);

			// the header is written with a placeholder expression
			String savedExpression=definition.expression;
			definition.expression="1";
			try{
				writeHeader(raf,false,definition,pageSizeFor(definition.keyLength),charSet);
			}finally{
				definition.expression=savedExpression;
			}
			index=new IndexFile(raf,0,com.valsalia.global.Defaults.INDEX_OPTION,charSet);			
			index.setKeyExpression(indexName);
		}

		index.setCharset(charSet);
		index.expression=definition.expression;
		index.options=definition.options;
		index.filter=definition.filter;
		index.descending=definition.descending;
		index.keyLengths=definition.keyLengths;
		index.keyLength=definition.keyLength;
		index.initialize();
		((IndexFile)index).navigator=new IndexNavigator((IndexFile)index);
	}

	/**
	 * Header layout: header size at 0, -1 at 4, header size plus page length at 8, key length in
	 * two bytes at 12, flags at 14, expression from 16, filter from 236, and page length in two
	 * bytes at 457. With a 1024-byte page, 512 % 1024 is 512, so the header becomes 512/1024 +
	 * 1024 = 1024 bytes.
	 */
	private final void writeHeader(com.valsalia.concurrent.FileAccess file,boolean join,ColumnDefinition columns,int length,String charSet) throws SQLException{
		int alignBoundary=512;

		if((alignBoundary%length)!=0){
			alignBoundary=(alignBoundary/length+length);
		}
		byte[] pageHeader=new byte[alignBoundary];

		com.valsalia.global.ByteCodec.putInt(alignBoundary,pageHeader,0,4);

		com.valsalia.global.ByteCodec.putInt(-1,pageHeader,4,4);

		com.valsalia.global.ByteCodec.putInt(alignBoundary+length,pageHeader,8,4);

		com.valsalia.global.ByteCodec.putInt(columns.keyLength,pageHeader,12,2);

		// byte 14 holds the index flags
		if(!join && (columns.flags&2)==0){
			if((columns.flags&4)!=0)
				pageHeader[14]|=4; 
		}else{
			pageHeader[14]|=1; 
		}

		if(columns.filter!=null){
			pageHeader[14]|=8;
		}
		pageHeader[15]=1;

		byte[] indexBytes=com.valsalia.global.ByteEncoder.encode(columns.expression,charSet);
		if(indexBytes.length>220){
			throw com.valsalia.global.ErrorFactory.newException("the length of "+columns.expression
					+" expression is over 220 bytes limitation.",139264);
		}
		com.valsalia.global.ArrayUtil.copy(indexBytes,pageHeader,16);

		if(columns.filter!=null){

			byte[] filterBytes=com.valsalia.global.ByteEncoder.encode(columns.filterExpression,charSet);
			if(filterBytes.length>220){
				throw com.valsalia.global.ErrorFactory.newException("the length of "+columns.filterExpression
						+" expression is over 220 bytes limitation.",139264);
			}
			com.valsalia.global.ArrayUtil.copy(filterBytes,pageHeader,236);
		}

		com.valsalia.global.ByteCodec.putInt(length,pageHeader,457,2);

		// The single empty page that follows the header has the key page size.
		byte[] emptyPage=new byte[length];
		IndexPage.initPage(emptyPage,3,0,-1,-1);

		// Writes the header at offset 0, followed by the empty page.
		file.writePages(0L,pageHeader,emptyPage);
	}

	protected static int pageSizeFor(int keyLength){
		if(keyLength<=32){ 
			return 1024;

		}else if(keyLength<=64){
			return 2048;
		}else
			return 4096;
	}

}
