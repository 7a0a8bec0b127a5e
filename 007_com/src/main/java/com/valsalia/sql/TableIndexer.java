/*
 * A base for tables that keep separate index files and can create, merge and rebuild them.
 * createIndex checks for an existing file, merges or rejects definitions, and works out and limits
 * each key length. It then truncates the file, has the subclass build it, and hands it to
 * rebuildIndexes. reindex deletes and rebuilds the chosen indexes under a changed lock mode and
 * then reloads the set. setColumnValue picks one of the subclass value writers by the column's
 * storage kind.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.sql.Column;
import com.valsalia.sql.ColumnSpec;
import com.dorlafen.sql.TypeUtil;
import com.valsalia.country.Operators;

public abstract class TableIndexer extends ResultSetBase{
  protected IndexSet indexes;
	protected FileObject table=null;

  protected TableIndexer(String name,FileObject path,int type,int concurrency,int fetchSize,int holdability) throws SQLException{
    super(name,path.getAbsolutePath(),type,concurrency,fetchSize,holdability);
    table=path;
  }

  /**
   * Reads the definitions stored in indexFile, then either adds ary's definitions (mode 5) or
   * removes matching ones (mode 24), comparing texts without regard to case. Returns the new array
   * only when the count changed, and null otherwise. For example, in mode 5, two stored
   * definitions plus one new one give three. A new one that matches a stored one gives null, or
   * throws unless exist_ok is set.
   */
  protected final static IndexDefinition[] mergeIndexes(int mode,boolean exist_ok,TableIndexer src,int sqlType,FileObject indexFile,IndexDefinition[] ary,int sessionId,final ConnectOptions conn) throws SQLException{
    FileHandle fh[]=new FileHandle[1];
    fh[0]=com.dorlafen.concurrent.FileAccess.open(indexFile,
      1,
      sessionId,
      conn);
    try{
      IndexScan aa[]=src.loadFields(sqlType,fh,0,conn);
      if(aa==null){
        return ary;
      }

      ExprList list=new ExprList();
      for(int i=0;i<aa.length;i++){
        if(aa[i]!=null){
          IndexDefinition jf=new IndexDefinition();
          jf.copyFrom(aa[i]);
          list.add(jf);
        }
      }
      int loaded=list.size();
      for(int i=0;i<ary.length;i++){
        // With an empty list the inner loop would never run, so in mode 5 the definition is added
        // directly.
        if(mode==5 && list.size()==0){
          list.add(ary[i]);
          continue;
        }
        for(int j=0;j<list.size();j++){
          IndexDefinition jf=(IndexDefinition)list.get(j);
          if(ary[i].getText(conn.encoding).equalsIgnoreCase(jf.getText(conn.encoding))){
            if(mode==5){
              if(!exist_ok){
                throw ExceptionFactory.create("Failed to add index "+ary[i].getText(conn.encoding)+" into "+indexFile+
                  " because it exists.",274193);
              }
              break;
            }else if(mode==24){
              list.removeAt(j);
              break;
            }
          }else if(mode==5){
            // A new definition is appended only after it has been compared with the last entry and
            // matched none.
            if(j+1==list.size()){
              list.add(ary[i]);
              break;
            }
          }
        }
      }

      if(list.size()!=loaded){
        ary=new IndexDefinition[list.size()];
        list.copyInto(ary);
        return ary;
      }else{
        return null;
      }
    }finally{
      // The handle is closed on every path, including the early return of ary.
      fh[0].close();
      fh[0]=null;
    }
  }

  public final static FileObject createIndex(int sqlType,boolean  exist_ok,TableIndexer src,String locker,String indexName,boolean unique,IndexDefinition[] ary,int type,int sessionId,final ConnectOptions conn) throws SQLException{
    final FileObject tmpIndexFile=src.getFile().getChild(indexName);

    // Types 101, 103, 201 and 2021 merge into the existing file and stop with null when nothing
    // new is added. Other types stop with null or throw, depending on exist_ok.
    if(tmpIndexFile.exists()){
      switch(sqlType){
      case 101:
      case 103:
      case 201:
      case 2021:
        ary=mergeIndexes(5,exist_ok,src,sqlType,tmpIndexFile,ary,sessionId,conn);
        if(ary==null){
          return null;
        }
        break;
      default:
        if(exist_ok){
          return null;
        }else{
          throw ExceptionFactory.create("Failed to create index "+tmpIndexFile+" because it exists.",274193);
        }
      }
    }

    int indexType=0;
    for(int i=0;i<ary.length;i++){
      // Only definitions without a key length are resolved. Their expressions are bound against
      // the table, and the length then comes from the column type, from the column itself for
      // index type 104 on column type 2, or from the value length as a last resort.
      if(ary[i].keyLength==0){
        ary[i].resolve();

        CursorUtil.bindIndexExpressions(null,src,locker,null,null,ary[i].getExpressionValue(),ary[i].getSecondValue(),conn);

        int sqlColumnType=TypeUtil.typeOf(ary[i].getExpressionValue());
        ary[i].keyLength=IndexSet.getKeyLength(sqlColumnType);

        if(sqlType==104 && sqlColumnType==2){
          Column spec=ResultValue.toColumn(ary[i].getExpressionValue(),conn.encoding);
          ary[i].keyLength=spec.getLength();
          // indexType keeps the type of the last such column and is passed to buildIndex.
          indexType=spec.getType();
        }

        if(ary[i].keyLength==0){
          ary[i].keyLength=Operators.valueLength(ary[i].getExpressionValue(),sqlColumnType,conn.mode,conn.encoding);
        }
      }

      // Keys longer than 100 bytes are allowed only for type 101, up to 255, and type 201, up to
      // 1016. For example, a 300-byte key passes for 201 but fails for 101.
      if(ary[i].keyLength>100){
        switch(sqlType){
        case 101:
          if(ary[i].keyLength>255){
            throw ExceptionFactory.create("Failed to create index "+tmpIndexFile+" because the length of "+
              ary[i].getExpressionValue()+" expression is "+ary[i].keyLength+
              " and beyond 240 bytes limitation.",139264);
          }
          break;
        case 201:
          if(ary[i].keyLength>1016){
            throw ExceptionFactory.create("Failed to create index "+tmpIndexFile+" because the length of "+
              ary[i].getExpressionValue()+" expression is "+ary[i].keyLength+" and beyond 1016 bytes limitation.",
                139264);
          }
          break;
        default:
          throw ExceptionFactory.create("Failed to create index "+tmpIndexFile+" because the length of "+
            ary[i].getExpressionValue()+" expression is "+ary[i].keyLength+" and beyond 100 bytes limitation.",139264);
        }
      }
    }

    com.dorlafen.concurrent.FileAccess.prepare(tmpIndexFile,
      null,
      sessionId,
      conn);
    FileHandle fh=com.dorlafen.concurrent.FileAccess.open(tmpIndexFile,
      1,
      sessionId,
      conn);
    try{
      // Truncating to zero means buildIndex writes the full, possibly merged, definition set into
      // an empty file.
      fh.setLength(0);
      src.buildIndex(sqlType,locker,tmpIndexFile,fh,unique,ary,indexType,sessionId,conn);
    }finally{
      fh.close();
    }

    FileObject aw[]=new FileObject[1];
    aw[0]=tmpIndexFile;

    try{
      // A failure here is wrapped in a message that names the index file.
      src.rebuildIndexes(aw,conn);
    }catch(SQLException x){
      throw ExceptionFactory.create("Failed to create index "+tmpIndexFile+" because "+x.getMessage(),x);
    }

    return tmpIndexFile;
  }

  protected abstract void buildIndex(int sqlType,String locker,FileObject indexFile,FileHandle fh,boolean unique,IndexDefinition[] ary,int type,int sessionId,final ConnectOptions conn) throws SQLException;

  protected abstract void rebuildIndexes(FileObject[] indexFile,final ConnectOptions conn) throws SQLException;

  public final int reindex(String indexName,ExprList aIndex,int sessionId,final ConnectOptions conn) throws SQLException{
    IndexSet iis=loadIndexSet(sessionId,conn);

    // With no index files, a call without aIndex counts as nothing to do and returns 0, but a
    // request for specific indexes fails.
    if(iis==null || iis.indexFiles.length==0){
      if(aIndex==null){
        return 0;
      }else{
        throw ExceptionFactory.create("Failed to reindex "+indexName+" because it hasn't any index files.",
          393216);
      }
    }

    int mode=1;
    changeLockMode(sessionId,mode);
    FileObject aw[];
    try{
          setPosition(mode);
      iis.deleteIndexes(indexName,aIndex,this);

      aw=iis.getIndexFiles(indexName,aIndex);
      rebuildIndexes(aw,conn);
    }finally{
      changeLockMode(mode,sessionId);
    }

    // reload the index set after rebuilding
    loadIndexSet(sessionId,conn);

    // The result is the number of index files that were rebuilt.
    return aw.length;
  }
  /** The user that holds this table in mode from holds it in mode to instead. */
  private void changeLockMode(int from,int to) throws SQLException{
    retain();
    release(from,-1);
  }
  protected abstract IndexSet loadIndexSet(int sessionId,final ConnectOptions conn) throws SQLException;
	public final FileObject getFile(){
		return table;
	}

  protected final BytesValue newEmptyPage(){
    return new BytesValue(getKeyLength());
  }

  protected final BytesValue wrapBytes(final byte[] buf){
    return new BytesValue(ArgumentUtil.wrap(buf));
  }

  protected void setColumns(BytesValue buf,Column[] as,Object[] oo,int type,String encoding) throws SQLException{
    for(int i=0;i<as.length;i++){
      setColumnValue(buf,as[i],oo[i],type,encoding);
    }
  }

  /**
   * The column is unwrapped first, so the storage kind comes from the underlying column. Kind 2
   * goes to setValueWithLength along with the type, kind 4 writes through the CellWithIndex cast,
   * and any other kind uses setValue.
   */
  protected final void setColumnValue(BytesValue buf,Column col,Object v,int type,String encoding) throws SQLException{
    col=col.unwrap();
    switch(col.getStorageKind()){
    case 2:
      setValueWithLength(buf,col,v,type,encoding);
      break;
    case 4:
      writeColumn(buf,(CellWithIndex)col,v);
      break;
    default:
      setValue(buf,col,v,encoding);
      break;
    }
  }

  protected abstract void setValueWithLength(BytesValue buf,Column col,Object v,int type,String encoding) throws SQLException;
  protected abstract void setValue(BytesValue buf,Column col,Object v,String encoding) throws SQLException;
}
