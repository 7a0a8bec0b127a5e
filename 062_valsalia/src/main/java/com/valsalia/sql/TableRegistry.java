/*
 * Keeps two maps keyed by path, one for tables and one for other entries, and finds a table by a
 * wildcard pattern. Registering returns 1 when the value is stored and 0 when it is skipped.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class TableRegistry{

	private com.valsalia.global.ObjectHashtable tables=new com.valsalia.global.ObjectHashtable(2,true);

	private com.valsalia.global.ObjectHashtable entries=new com.valsalia.global.ObjectHashtable(50,true);

	/**
	 * A duplicate path is skipped only when ignoreError is set; otherwise the new object replaces
	 * the old one.
	 */
	public synchronized int register(boolean ignoreError,String path,Object obj)throws SQLException{
		if(tables.get(path)!=null){
			if(ignoreError)
				return 0;
		}
		tables.put(path,obj);
		return 1;
	}

	public synchronized int dropTable(boolean ifExists,String path) throws SQLException{
		if(tables.remove(path)==null){
			if(ifExists){
				return 0;
			}
			throw com.valsalia.global.ErrorFactory.newException("Failed to drop table "+path+" because it doesn't exist.",
					212992);
		}
		return 1;
	}

	/**
	 * Each registered path serves as the pattern and the argument as the text to match, so the
	 * first key whose wildcards match wins; with no match the result is null.
	 */
	public synchronized Object findMatching(String pattern) throws SQLException{
		Object result=null;
		if(tables.size()>0){
			Object[] files=tables.keys();
			for(int i=0;i<files.length;i++){
				if(matchesPattern(pattern,(String)files[i])){
					return tables.get(files[i]);
				}
			}
		}
		return result;
	}

	public int putEntry(boolean ignoreError,String path,Object entry) throws SQLException{
		synchronized(entries){
			if(entries.get(path)!=null && ignoreError){
				return 0;
			}
			entries.put(path,entry);
		}
		return 1;
	}

	public synchronized Object getEntry(String key){
		synchronized(entries){
			return entries.get(key);
		}
	}

	public static final boolean hasWildcard(String prefix){
		return (prefix.indexOf('*')>=0||prefix.indexOf('?')>=0);
	}

	// Turns a file pattern with * and ? into a LIKE pattern and matches it.
	public static final boolean matchesPattern(String match,String pattern)
			throws SQLException{
		Character esc=null;
		if(pattern.indexOf('%')>=0){
			esc=new Character('\\');
			pattern=com.valsalia.global.ByteEncoder.replace(pattern,"%","\\%");
		}
		if(pattern.indexOf('_')>=0){
			if(esc==null)
				esc=new Character('\\');
			pattern=com.valsalia.global.ByteEncoder.replace(pattern,"_","\\_");
		}
		if(pattern.indexOf('*')>=0){
			pattern=com.valsalia.global.ByteEncoder.replace(pattern,"*","%");
		}
		if(pattern.indexOf('?')>=0){
			pattern=com.valsalia.global.ByteEncoder.replace(pattern,"?","_");
		}
		return com.valsalia.core.TokenUtil.matches(match,pattern,esc);
	}
}
