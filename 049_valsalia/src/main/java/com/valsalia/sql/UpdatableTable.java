/*
 * Applies an update through the cell's owner KeyFactory after queuing the cell as prepared.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.sql.common.AbstractConnection;

public class UpdatableTable extends RecordList{

	public UpdatableTable(AbstractConnection dataSource){
		super(dataSource);
	}

	public void propagateUpdate(byte[] rowKey, ArrayCell arrayCell){
		addPrepared((ObjectRow)arrayCell);
		((KeyFactory)arrayCell.owner).applyUpdate(rowKey,arrayCell);
		// Pending commands for the same old row key and the same owner are moved to the cell's
		// current rowKey.
		for(int i=0; i<pendingCommands.size(); i++){
			ArrayCell preparedCell=(ArrayCell)pendingCommands.get(i);
			if(ArrayUtil.bytesEqual(preparedCell.rowKey,rowKey) && preparedCell.owner==arrayCell.owner)
				preparedCell.rowKey=arrayCell.rowKey;
		}
	}

}
