package com.dorlafen.table;

import com.dorlafen.global.BufferAppender;
import com.dorlafen.global.Copyable;
import com.dorlafen.global.Sized2;

import java.sql.SQLException;

public interface ParseHandler
extends XPathName,Sized2,BufferAppender,Copyable{
	/**
	 * Returns an int for each case, action and text, and may fail with SQLException.
	 */
	int handle(int oCase,int action,String str)throws SQLException;
}
