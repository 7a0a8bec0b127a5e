/*
 * Builds, finds, opens, describes and deletes the index files that sit beside a Paradox table.
 * These are a primary-key file named by the "PX" child and secondary pairs named by 'X' or 'Y'
 * plus a suffix. collectIndexFiles finds the existing files, getSecondaryIndexes and loadIndexFile
 * open them as chained ParadoxTable objects, and getIndexInfo turns opened index tables into
 * metadata rows. createIndexes checks index definitions and sorts their columns into primary and
 * secondary lists, then createIndexFiles writes a new header for each file before the files are
 * attached to the table. The table header's keyFieldCount and indexState are shared state that
 * both creation and dropIndex update.
 */
package com.valsalia.sql.paradox;

import com.valsalia.expression.BooleanConstants;
import com.valsalia.expression.ColumnReference;
import com.valsalia.global.SQLState;
import com.valsalia.global.TextCodec;
import com.valsalia.global.ObjectCollection;
import com.valsalia.global.ObjectArray;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.NameUtil;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.common.ConnectionContext;
import com.valsalia.storage.AbstractStorage;
import com.valsalia.storage.ArchiveConfig;
import com.valsalia.storage.ArchiveSource;
import com.valsalia.storage.StorageFactory;

import java.sql.SQLException;

public class ParadoxIndexBuilder 
{

	/**
	 * Builds the rows returned by getIndexInfo.
	 */
	protected static ObjectArray getIndexInfo(ParadoxTable table, ParadoxTable[] indexes, int scope,boolean approximate, String charset) throws SQLException {
		// Column order:
		//TABLE_CAT>
		//TABLE_SCHEM>
		//TABLE_NAME>
		//NON_UNIQUE> x
		//INDEX_QUALIFIER>
		//INDEX_NAME>
		//TYPE>  x
		//ORDINAL_POSITION> x
		//COLUMN_NAME> x
		//ASC_OR_DESC>
		//CARDINALITY>
		//PAGES>
		//FILTER_CONDITION>
		ObjectArray result = new ObjectArray();
		// The base table is reported first and then each secondary index in array order; either
		// argument may be null and is then skipped.
		if (table != null) {
			fillIndexInfo(result, table, scope,approximate, charset);
		}
		if (indexes != null) {
			for (int i = 0; i < indexes.length; i++) {
				fillIndexInfo(result, indexes[i], scope,approximate, charset);
			}
		}
		return result;
	}

	private final static void fillIndexInfo(ObjectArray result,
			ParadoxTable table, int scope, boolean approximate, String charset) throws SQLException {
		// In approximate mode only tables whose indexKind is 2 or 3 produce rows; every other
		// table adds nothing.
		if(approximate && table.indexKind!=2 && table.indexKind!=3)return;

		// Scope 3 fills 13-column getIndexInfo rows for every index except the primary key, scope
		// 4 fills 6-column rows for the primary key only, and any other scope raises an error.
		switch (scope) {
		case 3:
			if (table.indexKind != 3) {
				Object[] row = new Object[13];
				// indexKind 3 cannot reach this line, so NON_UNIQUE is false only when indexKind
				// is 2.
				row[3] = BooleanConstants.valueOf(table.indexKind != 2 && table.indexKind != 3);
				row[4] = table.file.toString();
				if (table.header.indexName == null) {
					row[5] = "SECONDARYKEY";
				} else {
					row[5] = TextCodec.decode(table.header.indexName, charset);
				}
				// TYPE 3 matches the JDBC tableIndexOther constant.
				row[6] = new Short((short) 3);
				row[7] = new Short((short) 1);
				String[] columnNames = table.getColumnNames(charset);
				row[9] = table.header.descending?"D":"A";
				row[12] = null;
				// One row is added per column with ORDINAL_POSITION counting from 1; the row is
				// copied after each add except the last, so every added row keeps its own column
				// name, e.g. columns {A,B} give rows (1,A) and (2,B).
				for (int n = 0; n < columnNames.length; n++) {
					row[7] = new Short((short) (n + 1));
					row[8] = columnNames[n];
					result.add(row);
					if (n < columnNames.length - 1) {
						row = ArrayUtil.copy(row);
					}
				}
			}
			break;
		case 4:
			if (table.indexKind == 3) {
				// Slots 3, 4 and 5 line up with COLUMN_NAME, KEY_SEQ and PK_NAME of the JDBC
				// getPrimaryKeys layout.
				Object[] row = new Object[6];
				String[] columnNames = table.getColumnNames(charset);
				if (table.header.indexName == null) {
					row[5] = "PRIMARYKEY";
				} else {
					row[5] = TextCodec.decode(table.header.indexName, charset);
				}
				for (int n = 0; n < columnNames.length; n++) {
					row[3] = columnNames[n];
					row[4] = new Short((short) (n + 1));

					result.add(row);
					if (n < columnNames.length - 1) {
						row = ArrayUtil.copy(row);
					}
				}
			}
			break;
		default:
			throw SQLState.SQLException(new StringBuffer().append("Internal Error in getIndexInfo: ").append(scope).toString(), 393216);
		}
	}

	protected final static ParadoxTable[] getSecondaryIndexes(ParadoxTable table,int indexType, int page,ArchiveConfig config) throws SQLException {
		// primary and single are both false, so the PX file is left out and each element is an {X
		// file, Y file} array.
		ObjectCollection fileLists = new ObjectArray(3);
		collectIndexFiles(fileLists,table, false, false, page, config);
		// With no secondary pairs the result is null, not an empty array.
		if(fileLists.size()==0)return null;
		ArchiveSource[][] files = new ArchiveSource[fileLists.size()][];
		fileLists.toArray(files);
		ParadoxTable[] result = new ParadoxTable[files.length];
		for (int i = 0; i < files.length; i++) {
			result[i] = loadIndexFile(files[i], table, indexType,page, config);
		}
        return result;
    }

	protected static ParadoxTable loadIndexFile(ArchiveSource[] xyFile, ParadoxTable mainTable, int indexType, int page, ArchiveConfig config)
			throws SQLException {
		// The X file is opened against the main table and the Y file against the X table; only the
		// X table is returned.
		ParadoxTable blockIndex = new ParadoxTable(xyFile[0]);
		blockIndex.open(mainTable, indexType, page, config);
		ParadoxTable dataIndex = new ParadoxTable(xyFile[1]);
		dataIndex.open(blockIndex, indexType, page, config);
		return blockIndex;
	}
	

	/**
	 * Positions below 15 (suffixes 01..0F) give type 4 for the Y file and 5 for the X file; G
	 * suffixes give 7 and 8, e.g. position 15 ("G0") gives the Y file type 7.
	 */
	private static void setFileType(ArchiveSource file, int i,boolean index) {
		int type;
		if(index){
			if(i<15){ type=4;
			}else{
				type=7;
			}
		} else{
			if(i<15){ type=5;
			}else{
				type=8;
			}
		}
		file.setFileType(type);
	}

	// Indexes over more than one field take the G* suffixes, the others the 01..0F suffixes.
	protected final static ArchiveSource[] assignSecondaryFiles(int parent, ArchiveSource parentFile, int page) throws SQLException {
		// parent is the number of indexed columns: 0 or 1 searches 01..0F, more searches G0..GF.
		// The first suffix where neither X nor Y exists is taken, e.g. with X01/Y01 present and
		// X02/Y02 absent the result is {X02, Y02}.
		int start=0,end=15;
		if(parent>1){
			start=15;
			end=fileSuffixes.length;
		}
		for(int i=start; i<end; i++){
			ArchiveSource dataFile = parentFile.child(new StringBuffer().append('X').append(fileSuffixes[i]).toString());
			if(!dataFile.exists()){
				ArchiveSource indexFile = parentFile.child(new StringBuffer().append('Y').append(fileSuffixes[i]).toString());
				if(!indexFile.exists()){
					setFileType(dataFile,i,false);
					setFileType(indexFile,i,true);
					return new ArchiveSource[]{dataFile,indexFile};
				}
			}
		}
		// Reached only when every suffix in the chosen range already has an X or Y file.
		throw SQLState.SQLException(new StringBuffer().append("Failed to create secondary file for ").append(parentFile).append(" because failed to assign a secondary file name.").toString(), 213252);
	}
	
	protected final static ArchiveSource getPrimaryKeyFile(ParadoxTable table,int page,ArchiveConfig config) throws SQLException {
		ArchiveSource pxFile = table.file.child("PX");
		pxFile.setFileType(1);
		// When PX is missing, a table without key fields gets indexState 2 and null is returned;
		// otherwise an empty PX is built from the header's keyFields using type 0.
		if(!pxFile.isFile()){
			if(table.header.keyFieldCount==0){
				table.header.indexState=2;
				return null;
			}else{
				ObjectArray fields=new ObjectArray(table.header.keyFieldCount);
				fields.insert(0,table.header.keyFields,0,table.header.keyFieldCount);
				createPrimaryKeyFile(false,pxFile,fields,table.header,0,page,config);
			}
		}
		return pxFile;
	}

	protected final static void collectIndexFiles(ObjectCollection fileLists,
			ParadoxTable table, boolean primary,boolean single,int page,ArchiveConfig config)
			throws SQLException {
		// PX is only looked at when primary is requested and indexState is 0; a null PX returns
		// before any secondary file is scanned.
		if(table.header.indexState==0 && primary){
			ArchiveSource pxFile = getPrimaryKeyFile(table,page,config);
			if(pxFile==null)return ;
			//PK+Secondary
			if(single){
				fileLists.add(pxFile);
			}else{
				fileLists.add(new ArchiveSource[]{pxFile});
			}
		}
		// Every suffix is checked, and a pair is reported only when both its X and Y files exist.
		for (int i = 0; i < fileSuffixes.length; i++) {
			ArchiveSource dataFile = table.file.child(new StringBuffer().append('X').append(fileSuffixes[i]).toString());
			if (dataFile.exists()) {
				ArchiveSource indexFile = table.file.child(new StringBuffer().append('Y').append(fileSuffixes[i]).toString());
				if (indexFile.exists()) {
					setFileType(dataFile,i,false);
					setFileType(indexFile,i,true);
					if (single) {
						fileLists.add(dataFile);
						fileLists.add(indexFile);
					} else {
						fileLists.add(new ArchiveSource[] { dataFile,indexFile });
					}
				}
			}
		}
	}

	protected final static int createIndexes(boolean create, ParadoxTableAccess table,String catalog, String owner, boolean unique,IndexDefinition[] fields, int type, int page, ArchiveConfig config, String charset) throws SQLException {
		ObjectArray primaryIndex=new ObjectArray(fields.length);
		ObjectArray sortIndexes=new ObjectArray(fields.length);
		ObjectArray multiFields=new ObjectArray(fields.length);
		ConnectionContext conn=new ConnectionContext(table.getConnection());
		// An index expression may be one ColumnReference or an array of them for a compound index.
		for (int i = 0; i < fields.length; i++) {
			Object[] expression;
			if(fields[i].expression instanceof Object[]){
				expression=(Object[])fields[i].expression;
			}else{
				expression=new Object[]{fields[i].expression};
			}
			for(int j=0; j<expression.length; j++){
				if(!(expression[j] instanceof ColumnReference)){
					throw SQLState.SQLException(new StringBuffer().append("An invalid index expression ").append(fields[i].expression).append(", since Paradox doesn't support complicated expression!").toString(), 270337);
				}
				ColumnReference name=(ColumnReference)expression[j];
				ParadoxField field=ParadoxTableAccess.resolveField(name, table, conn);
				if(field==null){
					throw SQLState.SQLException(new StringBuffer().append("An invalid index expression ").append(fields[i].expression).append(", since failed to find column ").append(name.getName()).append(" !").toString(), 213249);
					
				}else{
					if(ParadoxTypes.isLobType(field.type)){
						throw SQLState.SQLException(new StringBuffer().append("Failed to create index because ").append(field.getName()).append(" is a log column.").toString(), 139264);
					}
				}
				// Primary key columns must be the table's leading columns taken in order: a
				// column's position must equal the count already collected, so positions 0 then 1
				// pass but a lone position 1 fails; a repeated column is skipped.
				if( fields[i].kind==3){
					if(!primaryIndex.contains(field)){
						if(primaryIndex.size()!=field.position){
							throw SQLState.SQLException("Failed to create index because Paradox has strict limitatio for PRIMARY KEY column.", 139264);
						}else{
							primaryIndex.add(field);
						}
					}
				}else{
					// The new ParadoxField made from the column carries the index-specific unique
					// flag and sort order.
					ParadoxField newField=new ParadoxField(field);
					if(unique||fields[i].kind==2){
						newField.setUnique(true);
					}
					// The first column of each definition opens a new secondary index and stores
					// its encoded name at the same position in multiFields, so sortIndexes and
					// multiFields stay aligned.
					if(j==0){//next index
						sortIndexes.add(new ObjectArray(expression.length));
						multiFields.add(TextCodec.encode(fields[i].getName(charset), charset));
					}
					ObjectArray indexFields=(ObjectArray)sortIndexes.get(sortIndexes.size()-1);
					newField.sortOrder=newField.position+1;//sortIndex
					indexFields.add(newField);
				}
			}
		}
		
		ParadoxHeader header=table.getHeader();
		// The old values are kept so the header is written only when createIndexFiles changed the
		// key count or index state.
		int oldKeys=((ParadoxHeader)header).keyFieldCount;
		byte oldType=((ParadoxHeader)header).indexState;
		ObjectArray indexFileSet=createIndexFiles(create, table.getTable().file, (ParadoxHeader)header,primaryIndex, sortIndexes, multiFields, type,page,config);
		if(oldKeys!=header.keyFieldCount || oldType!=header.indexState){
			table.getTable().writeHeader();//save header
		}
		//Index[n][0/*PrimaryIndex*/||Data]
		ArchiveSource[][] indexFiles=new ArchiveSource[indexFileSet.size()][];
		if(indexFiles.length>0){
			indexFileSet.toArray(indexFiles);
			table.attachIndexes(indexFiles, page, config);
		}
		
		// Returns the number of files across all sets, e.g. PX plus two X/Y pairs gives 5.
		return ArrayUtil.totalLength(indexFiles);
	}

	protected final static ObjectArray createIndexFiles(boolean create, ArchiveSource parent, ParadoxHeader header, ObjectArray primaryIndex, ObjectArray sortIndexes, ObjectArray multiFields, int type,int page,ArchiveConfig config) throws SQLException {
		//Index[n][0/*PrimaryIndex*/||Data]
		ObjectArray result=new ObjectArray(10);
		if(primaryIndex!=null&&primaryIndex.size()>0){
			ArchiveSource pxFile = parent.child("PX");
			pxFile.setFileType(1);
			// An existing PX with create set returns 0, so no entry is added and keyFieldCount is
			// left as it was.
			if(createPrimaryKeyFile(create, pxFile, primaryIndex, header, type,page,config)>0){
				header.keyFieldCount=primaryIndex.size();
				ArchiveSource[] pxFiles={pxFile};
				result.add(pxFiles);
			}
		}
		if(sortIndexes!=null&&sortIndexes.size()>0){
			byte[] newSort=null;
			for(int i=0; i<sortIndexes.size(); i++){
				ObjectArray fields=(ObjectArray)sortIndexes.get(i);
				int indexes=fields.size();
				if(indexes>0){
					// A secondary index needs primary key columns supplied in this same call.
					if (primaryIndex == null || primaryIndex.size()==0) {
						throw SQLState.SQLException("Failed to create secondary index "
								+ " because Paradox requires PRIMARY KEY column as precondition.", 139264);
					}
					// Copies of the primary key columns follow the indexed columns, with positions
					// continuing after them, e.g. two indexed columns and one key column give the
					// key column position 2.
					for(int j=0; j<primaryIndex.size(); j++){
						Object field=primaryIndex.get(j);
						if(field instanceof ParadoxField){
							ParadoxField newField= new ParadoxField((ParadoxField)field);
							newField.position=indexes+j;
							newField.sortOrder=0;//normal ascending order
							field=newField;
						}
						fields.add(field);
					}
					if(multiFields!=null){
						newSort = (byte[])multiFields.get(i);
					}
					// Each field list ends with one more column whose name depends on whether the
					// header version is 9 or lower.
					fields.add(new ColumnDefinition(header.version<=9?"Hint":"Blk Num", 5, 2, 0, 0, null));
					
					result.add(createSecondaryIndexFile(parent, fields, indexes, newSort, header, type,page,config));
				}
			}
		}
		// Creating any file turns indexState 2 back to 0.
		if(result.size()>0 && header.indexState==2)((ParadoxHeader)header).indexState=0;
		return result;
	}
	
	final static private String[] fileSuffixes={
		"01","02","03","04","05","06","07","08","09","0A","0B","0C","0D","0E","0F",
		"G0","G1","G2","G3","G4",
		"G5","G6","G7","G8","G9",
		"GA","GB","GC","GD","GE","GF",
	};
	
	private final static int createPrimaryKeyFile(boolean recreate, ArchiveSource file, ObjectArray fields, ParadoxHeader srcHeader, int type,int page,ArchiveConfig config) throws SQLException{
		// An existing regular file returns 0 when recreate is set and raises an error otherwise; a
		// directory of the same name is always an error.
		if(file.exists()){
			if(file.isFile()){
				if(recreate)return 0;
				else throw SQLState.SQLException(new StringBuffer().append("Failed to create primary key file ")
						.append(file).append(" because it exists.").toString(), 274193);
			} else{
				throw SQLState.SQLException(new StringBuffer().append("Failed to create primary key file ")
						.append(file).append(" because there is a directory with the same name.").toString(), 213252);
			}
		}else{
			ParadoxHeader header=new ParadoxHeader();
			
			// The new header uses the file type set on the file beforehand, e.g. 1 for PX.
			byte fileType = (byte)file.getFileType();
			header.initFromTable(fields, 0,
					fileType, srcHeader.version, type, ParadoxHeader.headerPadding(srcHeader,fileType),
					NameUtil.resolveName(file.getName(),config.tempDirectory), null,config.tempDirectory);
			StorageFactory.initialize(file, null, page, config);
			AbstractStorage s=StorageFactory.open(file, 1, page, config);
			// The storage is closed even when initHeader throws.
			try{
				ParadoxTable.initHeader(s, header);
			}finally{
				s.close();s=null;
			}
			return 1;
		}
	}
	
	private final static ArchiveSource[] createSecondaryIndexFile(ArchiveSource parent, ObjectArray fields, int indexes, byte[] sort, ParadoxHeader srcHeader, int type,int page,ArchiveConfig config) throws SQLException{
		// result[0] is the X file and gets a header over all fields; result[1], the Y file, is
		// built as a key file over every field except the trailing one.
		ArchiveSource[] result=assignSecondaryFiles(indexes,parent,page);
		// A single-column index stores its first field under the name "Sec Key".
		if(indexes==1){
			((ParadoxField)fields.get(0)).nameBytes="Sec Key".getBytes();
		}
		ParadoxHeader header=new ParadoxHeader();
		byte fileType = (byte)result[0].getFileType();
		header.initFromTable(fields, fields.size()-1,
				fileType, srcHeader.version, type, ParadoxHeader.headerPadding(srcHeader,fileType),
				NameUtil.resolveName(result[0].getName(),config.tempDirectory), sort,config.tempDirectory);
		StorageFactory.initialize(result[0], null, page, config);
		AbstractStorage s=StorageFactory.open(result[0], 1, page, config);
		try{
			ParadoxTable.initHeader(s, header);
		}finally{
			s.close();s=null;
		}

		ObjectArray sub=new ObjectArray(fields.size()-1);
		sub.addAll(fields, 0, fields.size()-1);
		createPrimaryKeyFile(false,result[1], sub, header, type,page,config);
		
		return result;
	}
	
	protected final static int dropIndex(boolean ignore, ParadoxTable table,String catalog, String index,ObjectCollection indexNames,int page,ArchiveConfig config) throws SQLException {
		int dropped=config.accessMode;
		ObjectCollection toDel=new ObjectArray(5);
		ObjectCollection fileLists = new ObjectArray(5);
		collectIndexFiles(fileLists,table, true, false, page, config);
		// Without an index name or name list, every collected set is removed, including the PX
		// set.
		if(index==null && indexNames==null){
			toDel=fileLists;
		}else{
			if(indexNames!=null){
				throw SQLState.SQLException("Now HXTT Paradox doesn't support remove one index name from a compound index file.", 393216);
			}
			if(index!=null){
				for(int i=0; i<fileLists.size(); i++){
					ArchiveSource[] xyFiles=(ArchiveSource[])fileLists.get(i);
					// Sets are matched by a case-insensitive compare of their first file's name,
					// which is the X file for a pair or PX for the primary set.
					if(xyFiles[0].getName().equalsIgnoreCase(index)){
						toDel.add(xyFiles);
					}
				}
				if(toDel.size()==0){
					if(ignore)return 0;
					else throw SQLState.SQLException(new StringBuffer().append("Failed to drop index from ").append(index).append(" because it doesn't exist or isn't an index file.").toString(),
							393216);
				}
			}
		}
		
		// The count restarts so that only deleted files are counted.
		dropped=0;
		for(int i=0; i<toDel.size(); i++){
			ArchiveSource[] xyFiles=(ArchiveSource[])toDel.get(i);
			for(int n=0; n<xyFiles.length; n++){
				xyFiles[n].delete();
			}
			dropped+=xyFiles.length;
		}
		
		//cleanup index state
		ArchiveSource pxFile=table.file.resolve(catalog, "PX");
		// Once PX is no longer a file while indexState is 0, the state becomes 2 in memory and is
		// also written through storage.writeByteAt.
		if(!pxFile.isFile() && table.header.indexState==0){
			table.header.indexState=2;
			table.storage.writeByteAt(4L, 0);
		}
		return dropped;
	}

}
