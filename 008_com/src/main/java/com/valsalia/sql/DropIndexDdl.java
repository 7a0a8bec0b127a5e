/*
 * Describes a DROP INDEX statement and writes it to an ObjectArrayList as rows of four objects,
 * after whatever rows the parent class writes.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.QualifiedName;

/**
 *   描述DROP INDEX数据定义语言的指令类
 */

class DropIndexDdl extends CompareNode{

	// 要删除的索引
	protected String indexFile;
	protected ObjectArrayList indexList;
	
	protected DropIndexDdl(Boolean modifier, QualifiedName tableName, String indexFile, ObjectArrayList indexList){
		super(24, modifier, tableName);
		this.indexFile = indexFile;
		this.indexList = indexList;
	}

	@Override
	protected void writeTo(ObjectArrayList buffer){
		super.writeTo(buffer);
		if(indexFile != null){
			buffer.append(new Object[]{
				"DROP INDEX",
				"INDEX_FILE",
				indexFile,
				name
			});
		}

		// Writes one row per entry of indexList, and each row repeats the inherited name, so
		// indexList must be non-null, though it may be empty.
		for(int i = 0; i < indexList.size(); i++){
			buffer.append(new Object[]{
				"DROP INDEX",
				"INDEX",
				indexList.get(i),
				name
			});
		}
	}
}
