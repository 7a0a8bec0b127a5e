/*
 * Keeps the index structures of one table and maintains their keys as records change. The
 * constructor opens or borrows one page cache per index file handle and builds AbstractIndex
 * descriptors from each file. It then binds their key expressions to table columns through one
 * shared RecordBuffer. The runtime methods lock the affected index files and evaluate each index's
 * filter and key expression against the record loaded into that buffer, then insert, remove or
 * check the key; update and delete undo the indexes already handled if a later one fails. Static
 * helpers work on index files by name: createIndex derives the file name and format and checks key
 * lengths, dropIndex deletes files, and reindexTable validates names and upgrades table access.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.RegionLock;
import com.valsalia.concurrent.PageCache;
import com.valsalia.concurrent.PageCacheFactory;
import com.valsalia.concurrent.Environment;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ParseList;
import com.valsalia.sql.AppendState;
import com.valsalia.sql.ExpressionCompiler;
import com.valsalia.sql.RecordBuffer;
import com.valsalia.sql.common.TypeNames;

import java.sql.SQLException;
import java.sql.Types;

public class TableInfo{

  protected com.valsalia.concurrent.FileHandle[] indexes= null; // index file handles of the table

  protected PageCache[] indexFiles= null; // opened index files, one per handle


  protected transient AbstractIndex[] keys= null;	// description arrays of all indexes on current table


  protected RecordBuffer recordBuffer= null; // holds the record whose keys are evaluated. Allocated in constructor.


  protected static final int DEFAULT_FORMAT= 0; // IDX suffix

  protected static final int IDX_FORMAT= 1; // VIX suffix

  protected static final int NULL_FORMAT= 2; // no suffix

  protected static final int UNKNOWN_FORMAT= 3;// unrecognized suffix

  /**
   * Maps a file extension to its position in suffixes, compared ignoring case; null gives
   * NULL_FORMAT and no match gives UNKNOWN_FORMAT. With INDEX_SUFFIXES, an extension of vix gives
   * 1.
   */
  private static final int indexOfSuffix(String sqlext, String[] suffixes){
    if(sqlext==null)
      return NULL_FORMAT;
    for(int i= 0; i < suffixes.length; i++)
      if(suffixes[i].equalsIgnoreCase(sqlext))
        return i;
    return UNKNOWN_FORMAT; // index format unknown
  }

  protected static final String[] INDEX_SUFFIXES= {"IDX","VIX"};// internal index suffixes

  private boolean isShared; // index files are not owned by this handler and are not closed here

  /**
   * Character set id passed to openCursor whenever index files are locked.
   */
  private int charsetId;

  /**
   * Builds metadata rows, one Object array per listed index, with unused slots left null. With
   * unique set, only keys whose attributes carry bit 2 or 4 are listed. Type 52 lists just keys
   * with bit 4 as six-slot rows of expression, flags and name; type 51 lists every other key
   * through describeIndex; any other type throws.
   */
  protected ParseList getIndexInfo(int type,boolean unique) throws SQLException{
    ParseList list= new ParseList(keys.length*4);

    for(int i= 0; i < keys.length; i++){
      if(unique&&(keys[i].attributes&(2|4))==0)
        continue;
      switch(type){
        case 52:
        if((keys[i].attributes&4)!=0){
          Object[] line= new Object[6];

          line[3]= keys[i].expression.toString();
          line[4]= new Short((short)keys[i].flags);
          line[5]= keys[i].getName(null);
          list.add(line);       
        }
        break;

        case 51:
        if((keys[i].attributes&4)!=0)
          break;
        list.add(describeIndex(keys[i]));
        break;

        default:
        throw ErrorFactory.newException("Internal Error in getIndexInfo: "+type, 393216);
      }// of switch
    }// of for
    return list;
  } // of method 

  private static final Object[] describeIndex(AbstractIndex handle) throws SQLException{
    Object[] moreData= new Object[13];
    moreData[3]= (handle.isUnique()?
      Boolean.FALSE:Boolean.TRUE); // non-unique

    moreData[4]= handle.getCurrentIndex().toString();
    moreData[5]= handle.getName(null);
    moreData[6]= new Short((short)3);
    moreData[7]= new Short((short)handle.flags);
    moreData[8]= handle.expression.toString();
    // Only the direction of the first key column is reported.
    moreData[9]= (handle.descending[0])?"D":"A"; // "D" for descending, else "A"
    moreData[12]= handle.filterCondition;
    return moreData;
  }

  // internal storage management routines

  public synchronized void close()throws SQLException{
    // Descriptors are dropped first. Files are closed only when this handler opened them, but both
    // arrays are cleared in every case, so a second close finds nothing to close.
    keys= null;

    if (indexFiles!=null){
      if (!isShared){
        for (int i= 0; i < indexFiles.length; i++){
          if(indexFiles[i] != null){
            indexFiles[i].close();
            indexFiles[i]= null;
          }
        }
      }
      indexFiles= null;
      indexes= null;
    }
  }

  /**
   * Fixed key width in bytes: 1 for BIT, 4 for the integer types including TINYINT, and 8 for
   * BIGINT, code 1112, and the decimal, floating and date/time types. Character and binary types
   * give 0 so that the caller measures the expression instead; any other type throws.
   */
  private static final int keyLength(int typeID,int format)throws SQLException{
    switch(typeID){
      case Types.LONGVARBINARY:
      case Types.VARBINARY:
      case Types.BINARY:
      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.VARCHAR:
      return 0;// special length -- computed from the key expression

      
      case Types.BIT:
      return 1;
      
      case Types.TINYINT:
      case Types.INTEGER:
      case Types.SMALLINT:
      return 4;

      case Types.BIGINT:
      case 1112:
      return 8;

      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
      return 8;

      default:
      throw ErrorFactory.newException("Failed to get key length for data type: "
      +typeID+".", 139264);
    }
  }

  /**
   * Does nothing for shared files. Must not be called after close, which sets both arrays to null.
   */
  protected synchronized void setIndexOption(int option)throws SQLException{
    if(isShared)
      return;
    for (int i= 0; i < indexes.length; i++)
      indexFiles[i].setOption(option);
  }


  protected TableInfo(CobolTable dt,com.valsalia.concurrent.FileHandle[] hList,int accessMode,int cs,Environment context)
  throws SQLException{

    charsetId= cs;
    indexes= hList;
    indexFiles= new PageCache[hList.length];
    // Files are shared when the table's append state has file type 3 or the table already carries
    // index information; each slot then reuses the table's data file instead of opening a buffered
    // cache.
    isShared= (dt.appendState!=null&&dt.appendState.fileType==3) || dt.indexInfo!=null;
    // create and open index files
    boolean built= false;
    try{
    for(int i= 0;i<hList.length;i++){
      if(!isShared)
        indexFiles[i]= PageCacheFactory.openBuffered(hList[i],accessMode,cs,context,2048);
      else
        indexFiles[i]= dt.dataFile;
      
      // The extension of each handle selects the format used to read it; for example VIX gives
      // IDX_FORMAT (1) and no extension gives NULL_FORMAT.
      AbstractIndex[] ii= AbstractIndex.createIndexes(indexOfSuffix(hList[i].getExtension(),INDEX_SUFFIXES),
      dt, indexFiles, i);
      
      if(ii!=null)for(int j= 0;j<ii.length;j++){
        //we collect all handle information here
        allKeys.add(ii[j]);
        // uniqueKeys keeps bit-4 keys ahead of bit-2 keys; for example, adding K2 (bit 2), then S
        // (bit 4), then K3 (bit 2) yields S, K2, K3, the order insertRecord checks them in.
        if((ii[j].attributes&4)!=0)
          uniqueKeys.insert(0, ii[j]);// special keys are checked first
        else if ((ii[j].attributes&2)!=0)
          uniqueKeys.add(ii[j]);
        // distinctCount starts as the number of key columns.
        ii[j].distinctCount= ii[j].columnIds.length;
      }
    }

    // The order of allKeys fixes the index order used by getIndexInfo and by every update, delete
    // and replace.
    keys= new AbstractIndex[allKeys.size()];
    allKeys.toArray(keys);

    // The buffer must exist before binding, since each resolved column is tied to it and later key
    // evaluation reads the record loaded into it.
    recordBuffer= new RecordBuffer(dt);

    // bind every key expression to the columns of the table
    com.valsalia.msg.MessageBundle  sensor= new com.valsalia.msg.MessageBundle(dt.getMessageSource());
    for(int k= 0;k<keys.length;k++){
      AbstractIndex _key= keys[k];
      // A single Literal is bound to the first column id; otherwise the expression is an array of
      // Literals bound to columnIds by position.
      if(_key.expression instanceof com.valsalia.expr.Literal){
        ((com.valsalia.expr.Literal)_key.expression).bind(
        dt.resolveColumn(recordBuffer,-1,sensor,_key.columnIds[0],dt.getColumnOptions())
        );
      }else{
        com.valsalia.expr.Literal[] array= (com.valsalia.expr.Literal[])_key.expression;
        for(int l= 0;l<array.length;l++){
          array[l].bind(
          dt.resolveColumn(recordBuffer,-1,sensor,_key.columnIds[l],dt.getColumnOptions())
          );
        }
      }// if
    }// for
    built= true;
    }finally{
      // On any failure before built is set, caches opened here are closed with their own errors
      // ignored, so the original exception propagates; shared caches belong to the table and stay
      // open.
      if(!built&&!isShared)
        for(int i= 0;i<indexFiles.length;i++)
          if(indexFiles[i]!=null)
            try{ indexFiles[i].close(); }catch(Exception e){}
    }
  }// end of constructor

  // -----------------------------------------------------------------------------------
  // low level index operation methods
  // -----------------------------------------------------------------------------------

  private static final void addIndexPlaceholder(PageCache cf,boolean unique,
  com.valsalia.sql.IndexKey[] indexKeys,int type,String tableName)throws SQLException{
  }

  protected static final int reindexTable(CobolTable dt,String tableName,ParseList indexes,
  int CobolType,int TableInfoModes,Environment context)
  throws SQLException{
    TableInfo handler= dt.indexHandler;

    // A table without a handler or without index files succeeds only when no index names were
    // requested.
    if(handler==null||handler.indexes.length==0){
      if(indexes==null)
        return 0; // no indexes, no errors
      else
        throw ErrorFactory.newException("Failed to reindex "+tableName+" " +
        "because it hasn't any index files.",393216);
    }

    int[] indexIDs;
    com.valsalia.concurrent.FileHandle[] fileHandles;
    // With no names, every index file is taken in order. Otherwise each name is resolved against
    // each handle and matched by equality, and a name that matches none of them throws.
    if(indexes==null){
      indexIDs= new int[handler.indexes.length];
      fileHandles= new com.valsalia.concurrent.FileHandle[indexIDs.length];
      for(int i= 0;i<indexIDs.length;i++){
        indexIDs[i]= i;
        fileHandles[i]= handler.indexes[i];
      }
    }else{
      indexIDs= new int[indexes.size()];
      fileHandles= new com.valsalia.concurrent.FileHandle[indexIDs.length];
      for(int i= 0;i<indexes.size();i++){
        int j= 0;
        for(;j<handler.indexes.length;j++)
          if(handler.indexes[j].equals(handler.indexes[j].resolve((String)indexes.get(i)))){
            indexIDs[i]= j;
            fileHandles[i]= handler.indexes[j];
            break;
          }
        if(j>=handler.indexes.length)
          throw ErrorFactory.newException("Failed to reindex "+indexes.get(i)+
          " because it isn't an index file of "+tableName+".", 393216);
      }
    }

    // upgrade table access
    dt.checkAccess(CobolType,1);
    // Access is checked and upgraded to level 1 only after every requested name has been matched.
    dt.upgradeAccess(1);

    return 0;
  }


  protected final void checkFields(String func,int[] index,int column,String fieldName)
  throws SQLException{
    for(int k= 0;k<index.length;k++){
      int columnId= index[k];
    }
  }

  /**
   * Merges the keys in more with those stored in an existing index file and returns the full new
   * key array, or null when the key count is unchanged. Action 5 appends keys whose names are new,
   * compared ignoring case; action 20 removes keys with matching names. Example: stored A, B plus
   * C under action 5 gives A, B, C, while adding B with duplicate set leaves two keys and returns
   * null.
   */
  private static final com.valsalia.sql.IndexKey[] mergeIndexKeys(int action,boolean duplicate,CobolTable dt,
  int format,com.valsalia.concurrent.FileHandle h,com.valsalia.sql.IndexKey[] more,int cs,Environment context)
  throws SQLException{
    // action 5 adds keys, action 20 drops keys

    PageCache[] oldIndexFiles= new PageCache[1];
    // The file is opened only to read its key descriptors, and the finally block closes it on
    // every path, including the early return.
    oldIndexFiles[0]= PageCacheFactory.open(h,1,cs,context);

    try{
      AbstractIndex[] olds= AbstractIndex.createIndexes(format,dt,oldIndexFiles,0);
      // When no descriptors can be read, the new keys are returned unchanged.
      if(olds==null)
        return more;

      ParseList indexKeyList= new ParseList();
      for(int i= 0;i<olds.length;i++){
        if(olds[i]==null)
          continue;
        com.valsalia.sql.IndexKey key= new com.valsalia.sql.IndexKey();
        key.copyFrom(olds[i]);
        indexKeyList.add(key);
      }
      int oldCount= indexKeyList.size();

      for(int i= 0;i<more.length;i++){
        // An empty stored list gives the inner scan no entry to reach, so the key is appended
        // directly.
        if(action==5&&indexKeyList.size()==0){
          indexKeyList.add(more[i]);
          continue;
        }
        for(int j= 0;j<indexKeyList.size();j++){
          com.valsalia.sql.IndexKey key= (com.valsalia.sql.IndexKey)indexKeyList.get(j);
          if(more[i].getName(context.nameMode).equalsIgnoreCase(key.getName(context.nameMode))){
            if(action==5){
              if(duplicate)
                break;
              else
                throw ErrorFactory.newException("Failed to add index "+more[i].getName(context.nameMode)+
                " into "+h+" because it exists.",274193);
            }else if(action==20){
              indexKeyList.remove(j);
              break;
            }
          }else{
            // A new key is appended only after it has been compared with the last stored entry
            // without a match; break then keeps the scan from visiting the entry just added.
            if(action==5&&j+1==indexKeyList.size()){
              indexKeyList.add(more[i]);
              break;
            }
          }
        }
      }

      // Comparing sizes makes a request that changes nothing, such as dropping an absent name,
      // return null.
      if(indexKeyList.size()!=oldCount){
        more= new com.valsalia.sql.IndexKey[indexKeyList.size()];
        indexKeyList.toArray(more);
        return  more;
      }else
        return null;
    }finally{
      oldIndexFiles[0].close();
      oldIndexFiles[0]= null;
    }// of try
  }// of method

  /**
   * Derives the index file name and format, merges the keys into an existing file of the internal
   * formats, then computes and checks each key length; every successful path returns 0.
   */
  protected static final int createIndex(boolean duplicate,CobolTable dt,String tableName,
  int format,String suffix,String indexName,boolean update,
  com.valsalia.sql.IndexKey[] keys,int cs,Environment context)
  throws SQLException{
    // compute real index file name
    switch(indexName==null?0:1){
      case 0:
      // A single key names the file after itself; for example, key CUST with DEFAULT_FORMAT
      // becomes CUST.IDX, while a name already ending in a dot and three characters is kept.
      // Several keys share one file named after the table, using IDX_FORMAT unless the format is
      // DEFAULT_FORMAT.
      if(keys.length==1){
        indexName= keys[0].getName(context.nameMode);
        if(indexName.length()<5||indexName.charAt(indexName.length()-4)!='.')
          switch(format){
              case TableInfo.DEFAULT_FORMAT:
              case TableInfo.IDX_FORMAT:
              indexName+="."+INDEX_SUFFIXES[format];
              break;

              case TableInfo.NULL_FORMAT:
              // No suffix is added here; the format is read back later from the resolved file's
              // extension.
              format= TableInfo.UNKNOWN_FORMAT;
              break;

              case TableInfo.UNKNOWN_FORMAT:
              // The caller's suffix is appended as given, without adding a dot.
              indexName+=suffix;
              break;

              default:
              // Any other format value falls back to DEFAULT_FORMAT.
              format= 0;
              indexName+="."+INDEX_SUFFIXES[format];
          }
      }else{
        if(format==TableInfo.DEFAULT_FORMAT)
          indexName= tableName+"."+INDEX_SUFFIXES[TableInfo.DEFAULT_FORMAT];
        else{
          indexName= tableName+"."+INDEX_SUFFIXES[TableInfo.IDX_FORMAT];
          format= TableInfo.IDX_FORMAT;
        }
      }
      break;

      case 1:
      int point= indexName.lastIndexOf('.');
      // A given name with a recognised extension overrides the requested format; for example,
      // ORDERS.VIX requested as DEFAULT_FORMAT becomes IDX_FORMAT. An unrecognised extension keeps
      // the requested format.
      if(point==indexName.length()-4&&indexName.length()>=5){
        int indexFormat= indexOfSuffix(indexName.substring(point+1),
        INDEX_SUFFIXES);
        if(indexFormat!=format&&indexFormat!=UNKNOWN_FORMAT&&indexFormat!=NULL_FORMAT)
          format= indexFormat;
      }else{
        switch(format){
            case TableInfo.DEFAULT_FORMAT:
            case TableInfo.IDX_FORMAT:
            indexName+="."+INDEX_SUFFIXES[format];
            break;

            case TableInfo.NULL_FORMAT:
            format= TableInfo.UNKNOWN_FORMAT;
            break;

            case TableInfo.UNKNOWN_FORMAT:
            indexName+=suffix;
            break;

            default:
            format= 0;
            indexName+="."+INDEX_SUFFIXES[TableInfo.DEFAULT_FORMAT];
        }
      }
      break;
    }// of switch

    com.valsalia.concurrent.FileHandle indexHandle= dt.getHandle().resolve(indexName);
    // Existing files of the internal formats are merged with the new keys, and a null result means
    // no key was added, so there is nothing left to do. Other existing files are accepted only
    // when duplicate is set.
    if(indexHandle.exists()){
      if(format==TableInfo.DEFAULT_FORMAT||
      format==TableInfo.IDX_FORMAT)
      {
        keys= mergeIndexKeys(5,duplicate,dt,
        format,
        indexHandle,keys,cs,context);

        if(keys==null)
          return 0;
      }else
        if(duplicate)
          return 0;
        else
          throw ErrorFactory.newException("Failed to create index "+indexHandle+" because it exists.",
          274193);
    }

    if(format==UNKNOWN_FORMAT){
      // NULL_FORMAT was turned into UNKNOWN_FORMAT above; here the real format is taken from the
      // resolved handle's extension.
      format= indexOfSuffix(indexHandle.getExtension(),INDEX_SUFFIXES);
    }

    for(int k= 0;k<keys.length;k++){
      if(keys[k].keyLength==0){ // no computed key length presents
        // The key is prepared and its expression compiled against the table before its SQL type
        // can be read.
        keys[k].prepare();

        ExpressionCompiler.compile(null,dt,indexName,
        null,null,keys[k].expression,
        keys[k].filter);
        int sqlType= TypeNames.getSqlType(keys[k].expression);        
        keys[k].keyLength= keyLength(sqlType,format);
        // Character and binary types have no fixed width, so the length is measured from the
        // compiled expression.
        if(keys[k].keyLength==0){
          keys[k].keyLength= com.valsalia.expr.Evaluator.getLength(keys[k].expression,1);
        }
      }
      // Keys up to 100 bytes fit every format, and only DEFAULT_FORMAT accepts up to 1016; for
      // example, a 200-byte key passes there but fails for IDX_FORMAT.
      if(keys[k].keyLength>100){
        if(format!= TableInfo.DEFAULT_FORMAT)
          throw ErrorFactory.newException("Failed to create index "+indexHandle+" because the length of "+
          keys[k].expression+" expression is "+keys[k].keyLength+" and beyond 100"+
          " bytes limitation.",
          139264);
        else if (keys[k].keyLength>1016)
          throw ErrorFactory.newException("Failed to create index "+indexHandle+" because the length of "+
          keys[k].expression+" expression is "+keys[k].keyLength+" and beyond 1016"+
          " bytes limitation.",
          139264);
      }
    }

    return 0;
  }

  // Drops index files. With neither indexName nor indexes given, every index file
  // collected for the table is dropped.
  protected static final int dropIndex(boolean ignoreMiss,CobolTable dt,String tableName,String indexName,
  ParseList indexes,int CobolType,Environment context)
  throws SQLException{

    ParseList indexHandles= new ParseList(5); // a list of indexHandle
    // compute file name
    String fileName= indexName;
    // A one-entry list names the file after that entry, a longer list uses the table's own name,
    // and a given name without a three-character extension gets the table's index suffix.
    if(fileName==null){
      if(indexes==null){
        CobolTable2.collectTableFiles(indexHandles,dt,CobolType,context);
      }else{
        if(indexes.size()==1){
          fileName= (String)indexes.get(0)+"."+dt.getIndexSuffix();
        }else
          fileName= tableName+"."+dt.getIndexSuffix();
      }
    }else if(fileName.length()<5||fileName.charAt(fileName.length()-4)!='.')
      fileName+="."+dt.getIndexSuffix();

    if (fileName!=null) {
      // delete only one specified handle
      com.valsalia.concurrent.FileHandle indexHandle= dt.getHandle().resolve(fileName);
      // A missing file is ignored when ignoreMiss is set, reporting 0 files dropped.
      if(!indexHandle.exists()){
        if(ignoreMiss)
          return 0;

        throw ErrorFactory.newException("Failed to drop index from "+indexHandle+" because it doesn't exist.",
        393216);
      }
      // Only whole files can be dropped: a list is accepted only with exactly one entry and no
      // explicit name. For example, a two-entry list reaches this check with the table's file and
      // throws.
      if(indexes!=null&&(indexName!=null||indexes.size()!= 1))
        throw ErrorFactory.newException(
        "Now Cobol can't remove one index name from a compound index file",393216);
      indexHandles.add(indexHandle);
    }

    for(int j= 0;j<indexHandles.size();j++)
      ((com.valsalia.concurrent.FileHandle)indexHandles.get(j)).delete();
    // Returns the number of files deleted.
    return indexHandles.size();
  }// of dropIndex

  // -----------------------------------------------------------------------------------
  // high level runtime index operation methods

  // following are data handling or update table related methods

  private ParseList allKeys= new ParseList(20);// all indexes of the table

  /**
   * Field initializers run before the constructor body, so this list and allKeys already exist
   * when the constructor fills them.
   */
  private ParseList uniqueKeys= new ParseList(2);// indexes checked for duplicate keys on insert

  /**
   * Locks the index files of the given indexes. An index whose file is already
   * locked for an earlier index gets no lock of its own.
   */
  private RegionLock[] lockIndexes(ParseList indexes,int powerLock)throws SQLException{
    // Locks are indexed like the input list, and an index whose file already holds an earlier lock
    // keeps a null slot. Example: A and B on file F and C on file G give A's lock, null, C's lock.
    RegionLock[] locks= new RegionLock[indexes.size()];
    for(int i= 0;i<indexes.size();i++){
      PageCache indexFile= ((AbstractIndex)indexes.get(i)).getCurrentIndex();
      int j= 0;
      for(;j<i;j++)
        if(locks[j]!=null&&indexFile==((AbstractIndex)indexes.get(j)).getCurrentIndex())
          break;

      if(j==i)try{
        locks[i]= ((AbstractIndex)indexes.get(i)).openCursor(charsetId,false,powerLock);
      }catch(SQLException ex){
        // Locks taken so far are released before rethrowing, so a failed call holds none.
        RegionLock.releaseAll(locks);
        throw ex;
      }
    }
    return locks;
  }

  /**
   * Adds the record's keys to every index of the table in allKeys order, under the index file
   * locks.
   */
  protected void updateRecord(byte[] o,byte[] n,int unique,int indexTableInfoMode,String tableName)
  throws SQLException
  {
    updateIndexes(allKeys,o,n,unique,indexTableInfoMode,tableName);
  }
  
  private synchronized void updateIndexes(ParseList indexes,byte[] o,byte[] n,
  int unique,int indexTableInfoMode,String tableName)
  throws SQLException{
    // The unique argument is passed to each cursor as its lock mode.
    RegionLock[] locks= lockIndexes(indexes,unique);

    try{
      int i= 0;
      // i counts the indexes finished. On failure only those first i are rolled back by removing
      // the same key, and the first exception is rethrown with any rollback errors chained after
      // it.
      try{
        for(;i<indexes.size();i++)
          updateKey((AbstractIndex)indexes.get(i),o,n,indexTableInfoMode,tableName);
      }catch(SQLException ex){
        SQLException last= ex;
        for(int j= 0;j<i;j++){// undo the indexes already updated, chaining further errors to ex
          try{
            deleteKey((AbstractIndex)indexes.get(j),o,n,indexTableInfoMode,tableName);
          }catch(SQLException ex2){
            last.setNextException(ex2);
            last= ex2;
          }
        }
        throw ex;
      }
    }finally{
      RegionLock.releaseAll(locks);
    }
  }

  /**
   * Removes the record's keys from every index; if a later removal fails, the keys already removed
   * are inserted again.
   */
  protected void deleteRecord(byte[] o,byte[] n,int unique,int CobolType,String tableName)
  throws SQLException
  {
    deleteIndexes(allKeys,o,n,unique,CobolType,tableName);
  }

  private synchronized void deleteIndexes(ParseList indexs,byte[] o,byte[] n,int unique,int CobolType,
  String tableName)throws SQLException{
    RegionLock[] locks= lockIndexes(indexs,unique);

    int i= 0;

    try{
      for(;i<indexs.size();i++)
        deleteKey((AbstractIndex)indexs.get(i),o,n,CobolType,tableName);
    }catch(SQLException ex){
      SQLException last= ex;
      for(int j= 0;j<i;j++){// restore the keys already deleted, chaining further errors to ex
        try{
          updateKey((AbstractIndex)indexs.get(j),o,n,CobolType,tableName);
        }catch(SQLException ex2){
          last.setNextException(ex2);
          last= ex2;
        }
      }
      throw ex;
    }finally{
      RegionLock.releaseAll(locks);
    }
  }

  /**
   * Returns false without touching the index when the filter excludes the record. Otherwise it
   * removes the evaluated key for the pointer decoded from o and returns the result of removeKey.
   */
  protected boolean deleteKey(AbstractIndex keys,byte[] o,byte[] n,int ignoreNull,String tableName)
  throws SQLException{

    Object oKey= null;

    // Loading and evaluating run under the buffer's monitor because every index evaluates through
    // this one shared buffer; the index call is made after the monitor is released.
    synchronized(recordBuffer){
      recordBuffer.load(o,n);

      if(keys.filter==null||com.valsalia.expr.Evaluator.matches(
      keys.filter, 1,tableName))
      {
        oKey= com.valsalia.expr.Evaluator.evaluate(keys.expression,
        1,tableName);
      }else
        return false;// record not covered by the filter

    }
    return keys.removeKey(oKey,CobolTable.decodePointer(o),
    ignoreNull,tableName);
  }

  /**
   * Inserts the key evaluated from the loaded record under the pointer decoded from o; a record
   * the filter excludes returns false.
   */
  private boolean updateKey(AbstractIndex keys,byte[] o,byte[] n,int CobolType,String tableName)
  throws SQLException{

    Object nKey= null;

    synchronized(recordBuffer){
      recordBuffer.load(o,n);

      if(keys.filter==null||com.valsalia.expr.Evaluator.matches(
      keys.filter, 1,tableName))
      {
        nKey= com.valsalia.expr.Evaluator.evaluate(keys.expression,
        1,tableName);
      }else
      return false; // record not covered by the filter
    }

    return keys.insertKey(nKey,CobolTable.decodePointer(o),CobolType,tableName);
  }

  protected void replaceRecord(byte[] oldPtr,byte[] data,byte[] o,int unique,int CobolType,
  String tableName)throws SQLException
  {
    replaceIndexes(allKeys,oldPtr,data,o,
    unique,CobolType,tableName);
  }

  /**
   * Unlike update and delete, a failure here stops at the failing index without undoing the
   * earlier ones; the locks are still released.
   */
  protected synchronized void replaceIndexes(ParseList indexs,byte[] oldPtr,byte[] data,byte[] o,
  int unique,int CobolType,String tableName)throws SQLException{
    RegionLock[] locks= lockIndexes(indexs,unique);

    try{
      for(int i= 0;i<indexs.size();i++)
        replaceKey((AbstractIndex)indexs.get(i),oldPtr,data,o,CobolType,tableName);
    }finally{
      RegionLock.releaseAll(locks);
    }
  }

  /**
   * Adds the key computed from data, then removes the key computed from o, both under the pointer
   * in oldPtr; a failure in either step is reported as a corrupted index with the cause chained.
   */
  private void replaceKey(AbstractIndex key,byte[] oldPtr,byte[] data,byte[] o,
  int CobolType,String tableName)
  throws SQLException
  {
    SQLException ex2= null;

    try{
      updateKey(key,oldPtr,data,CobolType,tableName);
      deleteKey(key,oldPtr,o,CobolType,tableName);
    }catch(SQLException ex){
      ex2= ErrorFactory.newException("Failed to update Record "+CobolTable.decodePointer(oldPtr)+
      " because of corrupted index file:"+ex.getMessage(),143360);
      ex2.setNextException(ex);
    }
    if(ex2!=null)
      throw ex2;
  }

  protected void insertRecord(com.valsalia.sql.DataSet ds,CobolTable dt,
  byte[] oldPtr,byte[] data,byte[] n,int unique,int CobolType,
  String tableName)
  throws SQLException
  {
    // Only uniqueKeys are checked, in their stored order; the first conflict throws and leaves the
    // later indexes unchecked.
    for(int i= 0;i<uniqueKeys.size();i++){
      insertKey(ds,dt,(AbstractIndex)uniqueKeys.get(i),
      oldPtr,data,n,unique,CobolType,tableName);
    }
  }// of insertRecord

  /**
   * Checks one unique index for a conflicting key while holding its cursor lock, which the finally
   * block releases. n is the record's new image; when data gives its previous image and both keys
   * are equal, the check is skipped.
   */
  private void insertKey(com.valsalia.sql.DataSet ds,CobolTable dt,
  AbstractIndex key,byte[] oldPtr,byte[] data,byte[] n,
  int unique,int CobolType,String tableName) throws SQLException{
    RegionLock lock= key.openCursor(charsetId, false, unique);
    try{

      Object nKey= null;
      synchronized(recordBuffer){
        recordBuffer.load(oldPtr,n);
        if(key.filter==null||com.valsalia.expr.Evaluator.matches(
        key.filter,CobolType, tableName))
        {
          nKey= com.valsalia.expr.Evaluator.evaluate(key.expression,
          CobolType, tableName);
        }else
          return;// record not covered by the filter

      }

      if(data!=null){
        synchronized(recordBuffer){
          recordBuffer.load(oldPtr,data);
          if(key.filter==null||com.valsalia.expr.Evaluator.matches(
          key.filter, CobolType,tableName))
          {
            Object oKey= com.valsalia.expr.Evaluator.evaluate(key.expression,
            CobolType,tableName);

            if(com.valsalia.global.ValueUtil.keysEqual(nKey,oKey,false))
              return;// key is unchanged
          }
        }
      }

      // A lookup result of 0 is treated as no match. A result equal to this record's own pointer
      // is its own entry and passes; any other nonzero result is a duplicate.
      byte[] signature= key.encodeKey(nKey,CobolType,tableName);
      long point= key.lookupKey(signature);

      byte[] uniqueData= CobolTable.encodePointer(point);

      // An AppendState records the key and lookup result before the duplicate check, so it is
      // called even when the insert then fails.
      if(ds instanceof AppendState){
        AppendState as= (AppendState)ds;
        as.recordKey(uniqueData,signature,nKey,recordBuffer,
        key,CobolType,tableName);
      }

      // the key already belongs to another record
      if(point!=0&&point!=CobolTable.decodePointer(oldPtr)){
        throw ErrorFactory.newException("Failed to insert a duplicate key for " +
        "conflict with record "+point,
        143360);
      }
    }finally{
      RegionLock.release(lock);
    }
    return;
  }// of insertKey

}// end of TableInfo
