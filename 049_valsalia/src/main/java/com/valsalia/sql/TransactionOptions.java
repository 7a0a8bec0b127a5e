/*
 * Collects SET TRANSACTION options into an AlterSpec and rejects a second setting of the same
 * option. fromOptions then reads them into an access mode (key 176) and an isolation level (key
 * 167).
 */
package com.valsalia.sql;

import com.valsalia.global.AlterSpec;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

class TransactionOptions {
	/* transaction_access_mode */
	Boolean accessMode=null;
	/* isolation_level */
	int isolationLevel=-80298029;

	protected static void setOption(AlterSpec options, int type, Object val)throws SQLException{
		if(options.has(type))
		throw SQLState.SQLException(new StringBuffer().append("Syntax Error: SET TRANSACTION ").append(optionName(type)).append("properity more than one time.").toString(),270336);
		else options.put(type,val);	
	}
	
	private static String optionName(int type){
		switch(type){
			case 167:return "isolation level";
			case 176:return "transaction access mode";
		}
		return new StringBuffer().append("UNKNOWN OPTION ").append(type).toString();
	}
	
	protected static TransactionOptions fromOptions(AlterSpec options) throws SQLException {
		TransactionOptions tx = new TransactionOptions();
		if(options.has(176)) tx.accessMode = (Boolean)options.get(176);
		if (options.has(167)) tx.isolationLevel = ((Number)options.get(167)).intValue();
		return tx;
	} 
}
