/*
 * Callback contract: handle takes a case number, an action number and text, returns an int, and
 * may throw SQLException.
 */
package com.dorlafen.table;

import com.dorlafen.global.BufferAppender;
import com.dorlafen.global.Copyable;
import com.dorlafen.global.Countable;

import java.sql.SQLException;

public interface ParseHandler
extends XPathName,Countable,BufferAppender,Copyable{
	int handle(int oCase,int action,String str)throws SQLException;
}
