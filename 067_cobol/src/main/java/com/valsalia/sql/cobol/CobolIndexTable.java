/*
 * Handles the index files of one COBOL table. It opens them with their key definitions, builds
 * index and primary-key metadata rows, creates and rebuilds index files, and adds keys when a
 * record is inserted. The constructor opens every file, loads and compiles its keys, and collects
 * keys of keyType 3 and 2 into indexColumns, with keyType 3 first. insertRecord walks only that
 * list. createIndex writes key definitions into a new file and then has the shared table rebuild
 * it, while reindex picks files by name and switches the table's mode around the rebuild.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.StorageFile;
import com.valsalia.global.SQLState;
import com.valsalia.global.Values;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.AbstractIndexTable;
import com.valsalia.sql.DataTable;
import com.valsalia.sql.ExpressionCompiler;
import com.valsalia.sql.IndexCatalog;
import com.valsalia.sql.ConflictAwareTable;
import com.valsalia.sql.IndexKey;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
Index files of a COBOL table.
*/
public class CobolIndexTable extends AbstractIndexTable{

   /**
    * Extension that findMetaFile puts on the directory path to reach the catalog file, which
    * createIndex passes to IndexCatalog.
    */
   private static final String metaExtension="cns";
   private static final String indexExtension="cnx";

   /**
    * Holds only keys of keyType 3 (inserted at the front) and keyType 2 (appended), so keys of any
    * other type never get entries from insertRecord.
    */
   private ObjectList indexColumns=new ObjectList(2);

   /**
    * @param type 3 for index information rows, 4 for primary key rows
    * @param onlyGetKeys only primary and unique keys are used
    */
   protected ObjectList buildIndexInfo(int type,boolean onlyGetKeys) throws SQLException{
      ObjectList r=new ObjectList(keyColumns.length*4);
      for(int i=0;i<keyColumns.length;i++){
         for(int j=0;j<keyColumns[i].length;j++){
            // With onlyGetKeys, keys other than keyType 2 or 3 are dropped before either kind of
            // row is built.
            if(onlyGetKeys && keyColumns[i][j].keyType!=2 && keyColumns[i][j].keyType!=3) continue;
            switch(type){
               case 3:
                  // Index rows leave out keyType 3 keys, so type 3 with onlyGetKeys yields only
                  // keyType 2 keys.
                  if(keyColumns[i][j].keyType!=3){
                     r.add(indexInfoRow(keyColumns[i][j]));
                  }
                  break;
               case 4:
                  if(keyColumns[i][j].keyType==3){
                     // Slots 0 to 2 of the six-slot row are left null here.
                     Object[] row=new Object[6];
                     row[3]=keyColumns[i][j].expression.toString();//COLUMN_NAME
                     row[4]=new Short((short)keyColumns[i][j].position);//KEY_SEQ
                     row[5]=keyColumns[i][j].getName((String)null);//PK_NAME
                     r.add(row);
                  }
                  break;
               default:
                  // Only types 3 and 4 are handled, and the check runs only once a key reaches the
                  // switch, so an invalid type with no keys returns an empty list.
                  throw SQLState.SQLException("Internal Error in getIndexInfo: "+type,393216);
            }
         }
      }
      return r;
   }

   private final static Object[] indexInfoRow(IndexKey index) throws SQLException{
      Object[] ret=new Object[13];
      // NON_UNIQUE is FALSE for keyType 2 and 3 and TRUE for every other key type.
      ret[3]=(index.keyType!=2 && index.keyType!=3)?Boolean.TRUE:Boolean.FALSE;//NON_UNIQUE
      ret[4]=index.getQualifier().toString();//INDEX_QUALIFIER
      ret[5]=index.getName((String)null);//INDEX_NAME
      ret[6]=new Short(DatabaseMetaData.tableIndexOther);
      ret[7]=new Short((short)index.position);//ORDINAL_POSITION
      ret[8]=index.expression.toString();//column name
      // Only the first sort flag decides the direction: true gives "D" and false gives "A".
      ret[9]=index.sortFlags[0]?"D":"A";
      ret[12]=index.filter;
      return ret;
   }

   protected static StorageFile findMetaFile(StorageFile tp) throws SQLException{
      // Replaces the extension of the given path; it does not check that the file exists.
      return tp.withExtension(metaExtension);
   }

   protected final static String getIndexExtension(){
      return indexExtension;
   }

   protected final static StorageFile findIndexFile(StorageFile tp,int flags) throws SQLException{
      StorageFile r=tp.withExtension(getIndexExtension());
      // Returns null when no index file with this extension exists next to the given path.
      return r.exists()?r:null;
   }

   /**
    * Gives a fixed key length in bytes for each JDBC type, for example INTEGER gives 4 and DATE
    * gives 8. Binary and character types give 0, and createIndex then takes the length from the
    * expression itself. Unlisted types throw.
    */
   private final static int keyLengthForType(int dataType) throws SQLException{
      switch(dataType){
         case Types.BIT:
            return 1;
         case Types.TINYINT:
         case Types.INTEGER:
         case Types.SMALLINT:
            return 4;
         case Types.BIGINT:
         case Types.NUMERIC:
         case Types.DECIMAL:
         case Types.FLOAT:
         case Types.REAL:
         case Types.DOUBLE:
         case Types.DATE:
         case Types.TIME:
         case Types.TIMESTAMP:
            return 8;
         case Types.LONGVARBINARY:
         case Types.VARBINARY:
         case Types.BINARY:
         case Types.LONGVARCHAR:
         case Types.CHAR:
         case Types.VARCHAR:
            return 0;//depending on user input
         case 1115:
            return 2;
         default:
            throw SQLState.SQLException("Failed to get key length for data type: "+dataType+".",139264);
      }
   }

   /**
   Sets the access mode of all index file handles.
   */
   protected synchronized void setHandleMode(int mode) throws SQLException{
      // indexHandles has the same length as indexFiles because the constructor sizes both from it.
      for(int i=0;i<indexFiles.length;i++){
         indexHandles[i].setMode(mode);
      }
   }

   protected CobolIndexTable(final CobolSharedTable dd,final ObjectList allColumns,final com.valsalia.global.ProgressListener progress,
                               final StorageFile[] indexFiles,int mode,final int flags,final com.valsalia.concurrent.ConnectionInfo cp) throws SQLException{
      recordBuffer=new com.valsalia.sql.RecordBuffer(dd);
      this.indexFiles=indexFiles;
      // One handle and one key array per index file, filled at the same position by
      // openIndexFiles.
      indexHandles=new com.valsalia.concurrent.RandomFile[indexFiles.length];
      keyColumns=new IndexKey[indexFiles.length][];
      // If any file fails to open or compile, close() runs before the exception is rethrown. At
      // that point later handle slots may still be null.
      try{
         openIndexFiles(dd,allColumns,progress,mode,flags,cp);
      }catch(SQLException e){
         close();
         throw e;
      }
   }

   private void openIndexFiles(final CobolSharedTable dd,final ObjectList allColumns,final com.valsalia.global.ProgressListener progress,final int mode,
                                 final int flags,final com.valsalia.concurrent.ConnectionInfo cp) throws SQLException{
      for(int i=0;i<indexFiles.length;i++){
         indexHandles[i]=com.valsalia.concurrent.FileFactory.openBuffered(indexFiles[i],mode,flags,cp,2048);
         // Reads the key definitions of file i through its handle.
         keyColumns[i]=IndexKey.load(indexHandles,i,cp.caseSensitive);
         for(int j=0;j<keyColumns[i].length;j++){
            // Compiles each key's expression and condition against recordBuffer, which
            // insertIntoIndex later loads with record bytes before evaluating.
            ExpressionCompiler.compile(recordBuffer,dd,indexFiles[i].toString(),this,
                        keyColumns[i][j],keyColumns[i][j].expression,keyColumns[i][j].condition);
            QualifiedName.registerType(keyColumns[i][j]);
            //primary keys go first
            if(keyColumns[i][j].keyType==3){
               indexColumns.insert(0,keyColumns[i][j]);
            }else if(keyColumns[i][j].keyType==2){
               indexColumns.add(keyColumns[i][j]);
            }
            // allColumns grows only when a progress listener is given. The listener receives the
            // list size before the key is added.
            if(progress!=null){
               progress.progress(com.valsalia.expression.Expressions.appendText(new StringBuffer(),keyColumns[i][j].expression).toString(),allColumns.size());
               allColumns.add(keyColumns[i][j]);
            }
         }
      }
   }

   /**
   Opens all index files found in the directory of the table.
   @return null if there are no index files.
   */
   protected final static CobolIndexTable openIndexTable(final CobolSharedTable dd,final ObjectList allColumns,final com.valsalia.global.ProgressListener progress,
                                 int mode,final int flags,final com.valsalia.concurrent.ConnectionInfo cp) throws SQLException{
      ObjectList found=new ObjectList();
      // found is filled with the table's files by this call. When it stays empty, null is returned
      // and no index table exists.
      CobolTableHandle.removeTableFiles(found,dd.getDirectory(),flags,cp,false);
      if(found.size()==0) return null;
      StorageFile[] files=new StorageFile[found.size()];
      found.copyInto(files);
      return new CobolIndexTable(dd,allColumns,progress,files,mode,flags,cp);
   }

   /**
   Rebuilds the given index files, or all index files when indexNames is null.
   @return the number of index files rebuilt.
   */
   protected final static int reindex(final CobolSharedTable dd,final String tableName,final ObjectList indexNames,int mode,final int flags,
                                 final com.valsalia.concurrent.ConnectionInfo cp) throws SQLException{
      CobolIndexTable indexTable=dd.getIndexSet(cp);
      // With no index set or no files, control falls through to the checks at the end.
      if(indexTable!=null && indexTable.indexFiles.length!=0){
         int[] positions;
         StorageFile[] files;
         // A null name list selects every file, with positions 0 to n-1.
         if(indexNames==null){
            positions=new int[indexTable.indexFiles.length];
            files=new StorageFile[positions.length];
            for(int i=0;i<positions.length;i++){
               positions[i]=i;
               files[i]=indexTable.indexFiles[i];
            }
         }else{
            positions=new int[indexNames.size()];
            files=new StorageFile[positions.length];
            for(int i=0;i<indexNames.size();i++){
               int j;
               for(j=0;j<indexTable.indexFiles.length;j++){
                  // A name matches file j when resolving it against that file gives the same file
                  // back.
                  if(indexTable.indexFiles[j].equals(indexTable.indexFiles[j].resolve((String)indexNames.get(i)))){
                     positions[i]=j;
                     files[i]=indexTable.indexFiles[j];
                     break;
                  }
               }
               // The inner loop ran past the last file, so the name matched none of them.
               if(j>=indexTable.indexFiles.length){
                  throw SQLState.SQLException("Failed to reindex "+indexNames.get(i)
                        +" because it isn't an index file of "+tableName+".",393216);
               }
            }
         }
         // The table is switched from the caller's mode to mode 1 for the rebuild. The finally
         // block switches it back even when reindexTable fails.
         dd.switchMode(mode,1);
         dd.setAccessLevel(1);
         try{
            dd.reindexTable(files,flags,cp);
         }finally{
            dd.switchMode(1,mode);
         }
         // Counts the selected names, so a name given twice is counted twice.
         return positions.length;
      }
      // Having nothing to rebuild is an error only when names were asked for.
      if(indexNames==null) return 0;
      throw SQLState.SQLException("Failed to reindex "+tableName+" because it hasn't any index files.",393216);
   }

   /**
   Creates a new index file and builds it.
   @return 0 if the index file exists and ifNotExists is true.
   */
   protected final static int createIndex(final boolean ifNotExists,final CobolTableHandle tableInfo,String indexFileName,final boolean unique,
                                 final IndexDefinition[] definitions,final int flags,final com.valsalia.concurrent.ConnectionInfo cp) throws SQLException{
      CobolSharedTable dd=tableInfo.getCobolState();
      if(indexFileName==null){
         if(definitions.length==1){
            indexFileName=definitions[0].getName(cp.caseSensitive);
            // A derived name keeps its extension only if it is at least 5 characters long with a
            // dot fourth from the end. For example, "CUST.IDX" is kept, while "NAME" becomes
            // "NAME.cnx".
            if(indexFileName.length()<5 || indexFileName.charAt(indexFileName.length()-4)!='.'){
               indexFileName=indexFileName+"."+getIndexExtension();
            }
         }else{
            indexFileName=tableInfo.getTableName()+"."+getIndexExtension();
         }
      }else if(indexFileName.lastIndexOf('.')!=indexFileName.length()-4 || indexFileName.length()<5){
         indexFileName=indexFileName+"."+getIndexExtension();
      }
      StorageFile indexFile=dd.getDirectory().resolve(indexFileName);
      if(indexFile.exists()){
         if(ifNotExists) return 0;
         throw SQLState.SQLException("Failed to create index "+indexFile+" because it exists.",274193);
      }
      for(int i=0;i<definitions.length;i++){
         // A key length of 0 means it must be computed. The definition is prepared and compiled
         // without a record buffer, and its type is resolved, before a fixed length is looked up.
         // Character and binary types fall back to the length of the expression.
         if(definitions[i].keyLength==0){
            definitions[i].prepare();
            ExpressionCompiler.compile(null,dd,indexFileName,null,null,definitions[i].expression,definitions[i].condition);
            int dataType=com.valsalia.sql.common.TypeResolver.getType(definitions[i].expression);
            definitions[i].keyLength=keyLengthForType(dataType);
            if(definitions[i].keyLength==0){
               definitions[i].keyLength=com.valsalia.expression.Expressions.getKeyLength(definitions[i].expression,1);
            }
         }
         // The 100-byte limit also applies to lengths that were given rather than computed.
         if(definitions[i].keyLength>100){
            throw SQLState.SQLException("Failed to create index "+indexFile+" because the length of "+definitions[i].expression
                  +" expression is "+definitions[i].keyLength+" and beyond 100 bytes limitation.",139264);
         }
      }
      com.valsalia.concurrent.FileFactory.createFile(indexFile,null,flags,cp);
      // The new file is opened in mode 1 only to write the key definitions, and it is closed
      // before the table rebuild reopens it.
      com.valsalia.concurrent.RandomFile handle=com.valsalia.concurrent.FileFactory.open(indexFile,1,flags,cp);
      writeKeyDefinitions(handle,unique,definitions,cp.caseSensitive);
      handle.close();
      int count=1;
      ObjectList createdFiles=new ObjectList(10);
      createdFiles.add(indexFile);
      // The returned total is this one file plus whatever IndexCatalog.addIndexFiles returns for
      // the catalog file.
      int total=count+IndexCatalog.addIndexFiles(createdFiles,findMetaFile(dd.getDirectory()),flags,null);
      StorageFile[] files=new StorageFile[1];
      files[0]=indexFile;
      try{
         // Only the new file is rebuilt. A failure is rethrown as a create-index error, with the
         // original error chained behind it.
         dd.reindexTable(files,flags,cp);
         return total;
      }catch(SQLException e){
         SQLException e1=SQLState.SQLException("Failed to create index "+indexFile+" because "+e.getMessage(),
               393216);
         e1.setNextException(e);
         throw e1;
      }
   }

	protected void insertRecord(final DataTable t,final int recordNo,byte[] buffer0,final int k,final int ylen0,final byte[] newrec,final int k2,final int ylen1,final int resumeKey,final int insertedFileIndex,final String key_) throws SQLException{
		// Keys are processed in indexColumns order, so keyType 3 keys are checked for duplicates
		// before keyType 2 keys.
		for(int i=0;i<indexColumns.size();i++){
			insertIntoIndex(t,(IndexKey)indexColumns.get(i),recordNo,buffer0,k,ylen0,newrec,k2,ylen1,insertedFileIndex,resumeKey,key_);
		}
	}

	/**
	Inserts the key of a record into one index. Nothing is inserted when the
	condition of the index doesn't hold or when the old record has the same key.
	*/
	private void insertIntoIndex(final DataTable t,final IndexKey column,final int recordNo,final byte[] buffer0,final int k,final int ylen0,final byte[] newrec,final int k2,final int ylen1,final int insertedFileIndex,final int resumeKey,final String key_) throws SQLException{
		// The key's lock for insertedFileIndex is held for the whole method and released in
		// finally, including on the early returns.
		final com.valsalia.concurrent.FileLock handle=column.lock(false,insertedFileIndex);
		try{
	      final Object keyValue;
			// recordBuffer is shared across keys, so loading a record and evaluating against it
			// must happen under one lock. If the condition fails for the new record, nothing is
			// inserted.
			synchronized(recordBuffer){
				recordBuffer.load(recordNo,newrec,k2,ylen1);
				if(column.condition==null || com.valsalia.expression.Expressions.evaluateCondition(column.condition,resumeKey,key_)){
					keyValue=com.valsalia.expression.Expressions.evaluate(column.expression,resumeKey,key_);
				}else return;
			}
			// A non-null buffer0 holds the old record. If it also passes the condition and yields
			// an equal key, that key is already in the index and the insert is skipped.
			if(buffer0!=null){
				synchronized(recordBuffer){
					recordBuffer.load(recordNo,buffer0,k,ylen0);
					if((column.condition==null || com.valsalia.expression.Expressions.evaluateCondition(column.condition,resumeKey,key_)) && Values.isEqual(keyValue,com.valsalia.expression.Expressions.evaluate(column.expression,resumeKey,key_))){
						return;
					}
				}
			}
      	//insert key into index
			byte[][] key=column.encodeKey(keyValue,key_);
         // insert returns the number of a record that already holds the key, and a
         // ConflictAwareTable may replace that number.
         int conflictRecord=column.getTree().insert(key);
			if(t instanceof ConflictAwareTable){
				conflictRecord=((ConflictAwareTable)t).resolveConflict(conflictRecord,key[0],keyValue,recordBuffer,column,resumeKey,key_);
			}
			// A conflict with the record itself is accepted; only a different, nonzero record
			// number counts as a duplicate.
			if(conflictRecord!=0 && conflictRecord!=recordNo)
			throw SQLState.SQLException("Failed to insert a duplicate key for conflict with record "+conflictRecord,143360);
		}finally{
			com.valsalia.concurrent.FileLock.release(handle);
		}
	}

}
