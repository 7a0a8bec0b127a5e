/*
 * Chooses, names, finds, opens and drops the index files that belong to a DBF table, coding the
 * index formats as 101 CDX, 102 IDX, 103 MDX, 104 NTX and 105 NDX. The connection properties
 * decide the default format and can rename the file extensions, and the helpers that read them
 * feed createIndexFile. The other helpers take a table's path and work with the index files beside
 * it. The names of a table's index files are recorded in a companion CGP file: addIndexes appends
 * to it and dropIndex trims it. The command-line entry point registers index files that already
 * exist.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.FileObject;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.sql.AbstractIndexManager;
import com.valsalia.sql.ConnectionOptions;
import com.valsalia.sql.IndexManager;
import com.valsalia.sql.IndexedCommand;
import com.valsalia.sql.ItemCollector;
import com.valsalia.sql.NamedObjectList;
import com.valsalia.sql.TableNode;

import java.io.File;
import java.sql.SQLException;

public class DBFIndex
{
  // index type codes: 101 CDX, 102 IDX, 103 MDX, 104 NTX, 105 NDX
  private static final ConnectionOptions indexTypes=new ConnectionOptions(
		                      new String[] {"CDX", "IDX", "MDX", "NTX", "NDX" },
		                      new int[] {101,102,103,104,105});
  private static final String cgpFileName="CGP";
  /**
   * Arguments from index 2 onward are index file names, resolved beside the table. A name that
   * does not resolve to a file gets a warning and is skipped. The CGP file is written only when at
   * least one name resolves, so a run where every name is missing leaves it untouched.
   */
  protected static void addIndexes(ResourcePath dbf,String[] args)throws SQLException{
	  int maxCount=10;
	  ObjectList files=new ObjectList(maxCount);
	  ResourcePath cFile=null;
	  int realCount=0;
	  for(int i=2;i<args.length;i++){
		ResourcePath index=dbf.resolveSibling(args[i]);
		if(index.isFileLike()){
		  files.add(index);
		  realCount++;
		}
		else {
		  System.out.println("A warning: "+index+" doesn't exist.");
		}
	  }
	  if(realCount>0){
	    cFile=DBFIndex.getCgpFile(dbf);
	    ItemCollector.writeNamesTo(files,cFile,4096,null);
	  }
  }

  public static void main(String[] args){
  try{
	  int maxCount=500,bs=4096;
	  ResourcePath dbf;
	  // Fewer than three arguments leaves no index file to add, so only the usage text is printed.
	  switch(args.length){
	  	case 0:
	  	case 1:
	  	case 2:
	  	  System.out.println("Use it to supply existent index files");
	  	  System.out.println("Useage: java com.valsalia.sql.dbf.DBFIndex dbfTablePath tableName indexFileFullName1 [indexFileFullName2 ...]");
	  	  System.out.println("An example: java com.valsalia.sql.dbf.DBFIndex dbffiles test1 fff1.idx sss.cdx");
	  	  return;
	  	default:
	  	  break;
	  }
	  StorageConfig config=new StorageConfig(0,null,null,null);
	  // The table is args[1] with the dbf extension inside the folder args[0].
	  dbf=new FileObject(new  File(args[0]),config).resolveChild(args[1],"dbf");
	  if(dbf.isFileLike()==false) throw SqlErrors.createSqlException(dbf+" doesn't exist or isn't a file.",212992);
	  addIndexes(dbf,args);
  }catch(Exception ex){
	  // Every failure, including the missing-table error, is printed rather than thrown, so the
	  // process ends normally.
	  System.out.println(ex.toString());
  }

  }
  protected static int resolveIndexType(ConnectionOptions indexTypes,String suffix)
  {
    // DCX is accepted as another spelling of CDX. Any other suffix is looked up in the given map,
    // so suffixes renamed by buildExtensionMap are found too.
    return "DCX".equalsIgnoreCase(suffix)?101:indexTypes.indexOfName(suffix);
  }
  protected static ConnectionOptions buildExtensionMap(StorageConfig config)
  {
    // With no properties the shared static map is returned as it is. Otherwise each
    // Default...Extension property may replace the extension of its type code.
    ConnectionOptions tmpIndexTypes=indexTypes;
    if(config.properties!=null){
      tmpIndexTypes=tmpIndexTypes.withOverride(config.properties,"DefaultCDXExtension",101,indexTypes)
    		  .withOverride(config.properties,"DefaultMDXExtension",103,indexTypes)
    		  .withOverride(config.properties,"DefaultNTXExtension",104,indexTypes)
    		  .withOverride(config.properties,"DefaultNDXExtension",105,indexTypes)
    		  .withOverride(config.properties,"DefaultIDXExtension",102,indexTypes);
    }
    return tmpIndexTypes;
  }
  protected static short getIncrementalIndexType(StorageConfig config)
  {
    // A missing, empty or unrecognised "Incremental Index" value gives 0.
    int act=0;
    String s;
    s=config.getProperty("Incremental Index");
    if(s!=null){
      if(s.length()==0) act=0;
      else {
        if(s.equalsIgnoreCase("NTX")) act=104;
        else if(s.equalsIgnoreCase("IDX")) act=102;
        else if(s.equalsIgnoreCase("CDX")) act=101;
        else if(s.equalsIgnoreCase("MDX")) act=103;
        else if(s.equalsIgnoreCase("NDX")) act=105;
      }
    }
    return (short)act;
  }
  protected static int getDefaultIndexType(StorageConfig config)
  {
    // A missing "Default Index Suffix" gives 102 (IDX) and an empty one gives 0. An unrecognised
    // one gives Integer.MIN_VALUE, which createIndexFile reads as "decide from the file name".
    int ret=102;
    String value=config.getProperty("Default Index Suffix");
    if(value!=null){
      if(value.length()==0) ret=0;
      else {
		if(value.equalsIgnoreCase("IDX")) ret=102;
		else if(value.equalsIgnoreCase("CDX")) ret=101;
		else if(value.equalsIgnoreCase("MDX")) ret=103;
		else if(value.equalsIgnoreCase("NDX")) ret=105;
		else if(value.equalsIgnoreCase("NTX")) ret=104;
		else ret=Integer.MIN_VALUE;
      }
    }
    return ret;
  }
protected static final ResourcePath findExistingIndex(ResourcePath dbf,boolean fp,ConnectionOptions indexTypes,int times)throws SQLException{
	  ResourcePath index=null;
	  int[] search=null;
	  // fp puts CDX before IDX in the search, and otherwise IDX comes first. NTX, MDX and NDX
	  // follow in that order. The first candidate that resolves to a file is returned, and null is
	  // returned when none does.
	  if(fp){
		  search=new int[]{101,102,104,103,105};
	  }else{
		  search=new int[]{102,101,104,103,105};
	  }
	  for(int i=0;i<search.length;i++){
		  index=dbf.withParentPrefix(indexTypes.getName(search[i]));
	      if(index.isFileLike()){
	        break;
	      }else{
	    	 index=null;
	      }
	  }
	  return index;
}

  protected static ResourcePath getCgpFile(ResourcePath dbf)throws SQLException
  {
    return dbf.withParentPrefix(cgpFileName);
  }

  protected static IndexedCommand[] createIndexReaders(int selectedTag,DbfTable dbf,
                                                  AbstractByteStore[] fileReferenceChain,
                                                  int rootIndex,
                                                  StorageConfig config
                                                  )throws SQLException
  {
    IndexedCommand[] objects=null;
    // CDX and IDX share a first-byte check. 'R' or 0x81 opens the file as one DbfIndexFile, and
    // any other byte goes to TableNode.loadChildren. A tag outside 101 to 105 returns null.
    if (selectedTag==101 || selectedTag==102) {
      byte originFirstByte=(byte)fileReferenceChain[rootIndex].readByteAt(0L);
      if(originFirstByte==(byte)'R'||originFirstByte==(byte)0x81){
        objects=new IndexedCommand[]{new DbfIndexFile(fileReferenceChain,rootIndex,0,null,1,config,dbf.getIndexContext())};
      }
      else {
        objects=TableNode.loadChildren(fileReferenceChain,rootIndex,dbf.dbfVersion,config,dbf.getIndexContext());
      }
    }
    else if(selectedTag==103){
      objects=DbfIndex.openIndexes(fileReferenceChain,rootIndex,config,dbf.getIndexContext(),dbf.codePageId);
    }
    else if(selectedTag==105) {
      objects=new IndexedCommand[]{new DbfDataFile(fileReferenceChain,rootIndex,config,dbf.getIndexContext())};
    }
    else if(selectedTag==104) {
      // NTX keys are compared with the collator named by the collationSequence property. When
      // there are no properties, null is passed to DbfCollator.forName.
      objects=new IndexedCommand[]{new NtxIndex(fileReferenceChain,rootIndex,config,dbf.getIndexContext(),DbfCollator.forName(config.properties==null?null:config.properties.getProperty("collationSequence")))};
    }
    return objects;
  }
  protected final static IndexManager openIndexSet(DbfTable dbf,
  		     NamedObjectList dbfReferenceChain,
                 boolean readAndWrite,int dbfReferenceLength,
                 int mode,StorageConfig config)
                 throws SQLException{
	  ObjectList indexFiles=new ObjectList();
	  DbfTable.collectIndexFiles(indexFiles,dbf,mode,config,false);
	  
      // A table with no index files gets no manager at all, so callers must allow for null.
      if(indexFiles.size()==0) return null;
      ResourcePath[] indexArray=new ResourcePath[indexFiles.size()];
      indexFiles.setElements(indexArray);
      return new IndexManager(dbf,dbfReferenceChain,indexArray,
                                            dbfReferenceLength,
                                            mode,
                                            config);
  }

  protected final static ResourcePath createIndexFile(boolean fp,
			DbfTable dbf,
			   String indexName,
			   String fileKey,
               boolean alwaysCreate,
               com.valsalia.sql.ColumnInfo[] keyDescription,
               int indexOptions,
               int cdxTagOption,
               StorageConfig config
               ) throws SQLException{
      // "Incremental Index" falls back to IDX. It only supplies the extension appended when the
      // default suffix setting was not recognised.
      String defaultIncrementalStr=config.getPropertyOrDefault("Incremental Index","IDX");
      int selectedIndexType=DBFIndex.getDefaultIndexType(config);
      ConnectionOptions indexDefine=DBFIndex.buildExtensionMap(config);
      if(fileKey==null){
    	if(keyDescription.length==1) {
          fileKey=keyDescription[0].getIndexName(config.charset);
          // The name counts as having an extension only if a dot sits fourth from the end. For
          // example "a.cdx" keeps its name, while "NAME" (length 4) gets one appended: "NAME.IDX"
          // when the default type is 102.
          if(fileKey.length()<5||fileKey.charAt(fileKey.length()-4)!='.') {
            switch(selectedIndexType){
              case 102:
            	fileKey+="."+indexDefine.getName(selectedIndexType);
            	break;
              case 101: case 104: case 103: case 105:
              	fileKey+="."+indexDefine.getName(selectedIndexType);
                
            	break;
              // An empty default suffix appends nothing and leaves the type to be found from the
              // name at the end.
              case 0:
            	selectedIndexType=Integer.MIN_VALUE;
              break;
              case Integer.MIN_VALUE:
            	fileKey+="."+defaultIncrementalStr;
              break;
              default:
            	selectedIndexType=102;
              	fileKey+="."+indexDefine.getName(selectedIndexType);
              break;
            }
          }
    	}else{
          // A compound key with no file name becomes indexName plus the MDX extension when MDX is
          // the default. In every other case it becomes indexName plus the CDX extension.
          if(selectedIndexType==103){
            fileKey=indexName+"."+indexDefine.getName(103);
          }
          else {
            selectedIndexType=101;
            fileKey=indexName+"."+indexDefine.getName(101);
          }
    	}
      }else {
        int suffixLoc=fileKey.lastIndexOf('.');
        // The same three-letter-extension test as for a derived name, done with lastIndexOf:
        // "emp.ntx" has its dot at length-4, but "emp.ab" does not and gets an extension appended.
        if(suffixLoc!=fileKey.length()-4||fileKey.length()<5){
          switch (selectedIndexType) {
            case 101:
            case 104:
            case 102:
            case 103:fileKey+="."+indexDefine.getName(selectedIndexType);
              break;
            case 105:
              // NDX is kept only for a single-column key. A compound key switches to CDX.
              if(keyDescription.length>1) {
            	selectedIndexType=101;
                fileKey+="."+indexDefine.getName(selectedIndexType);
              }
              else {
                fileKey+="."+indexDefine.getName(selectedIndexType);
              }
              break;
            case 0:
              selectedIndexType=Integer.MIN_VALUE;
              break;
            case Integer.MIN_VALUE:
              fileKey+="."+defaultIncrementalStr;
              break;
            default:
              selectedIndexType=102;
              // a compound key cannot be kept in an IDX file
              if(keyDescription.length>1) selectedIndexType=101;
              fileKey+="."+indexDefine.getName(selectedIndexType);
              break;
          }
        }
        else {
          // An explicit extension wins over the configured default, unless it resolves to
          // Integer.MIN_VALUE or 0.
          int tmpType=DBFIndex.resolveIndexType(indexDefine,fileKey.substring(suffixLoc+1));
          if(tmpType!=selectedIndexType){
            if(tmpType!=Integer.MIN_VALUE&&tmpType!=0
                 ) selectedIndexType=tmpType;
          }
        }
	  }
      if(selectedIndexType==Integer.MIN_VALUE){
        // still undetermined: take the type from the file name's extension
        int dotPos=fileKey.lastIndexOf('.');
    	// With no usable extension after the dot, null is passed as the suffix. An NDX result is
    	// promoted to MDX here.
    	selectedIndexType=resolveIndexType(indexDefine,
    	    dotPos>0&&dotPos+1<fileKey.length()?fileKey.substring(dotPos+1):null);
        if(selectedIndexType==105)selectedIndexType=103;
      }
      return AbstractIndexManager.createIndex(selectedIndexType,fp, dbf,indexName,fileKey,alwaysCreate,
        keyDescription,indexOptions,cdxTagOption,config);
  }
  protected final static int dropIndex(boolean retry,DbfTable dbf,
  		  String indexName,String indexFileName,
                          ObjectList indexTags,
                          int limitedQueryStartPos,
                          StorageConfig config)throws SQLException
  {
	int tagCount=0;
	ResourcePath cd=null;
	ResourcePath dbfObject=dbf.getFile();
    ObjectList fileDropped=new ObjectList(5);
    String failedToRemove=null;
    // With no file name and no tags, every index file of the table is collected for deletion. One
    // tag names tag.IDX, and several name indexName.CDX.
    if(indexFileName==null){
      if(indexTags==null){
        DbfTable.collectIndexFiles(fileDropped,dbf,limitedQueryStartPos,
                                  config,true);
      }
      else if(indexTags.size()==1){
        failedToRemove=(String)indexTags.get(0)+".IDX";
      }
      else{
        failedToRemove=indexName+".CDX";
      }
    }
    else {
      // Holds the character fourth from the end, or 0 for names shorter than five. This checks
      // whether the name already has a three-letter extension.
      int sufPos=indexFileName.length()<5?
                 0:indexFileName.charAt(indexFileName.length()-4);
      if(sufPos!='.'){
        if(indexTags==null||indexTags.size()==1){
          failedToRemove=indexFileName+".IDX";
        }
        else{
          failedToRemove=indexFileName+".CDX";
        }
      }
      else failedToRemove=indexFileName;
    }
    ResourcePath iObject=null;
    if(failedToRemove!=null){
      iObject=dbfObject.resolveSibling(failedToRemove);
      // When isNotLocked() returns false, a retry returns 0 quietly, and a first attempt throws
      // with code 393216.
      if(iObject.isNotLocked()==false) {
        if(retry){
          return tagCount;
        }else
        throw SqlErrors.createSqlException("Failed to drop index from "+iObject+" because it doesn't exist.",393216);
      }
      // Removing single tags is refused whenever a file name was given together with tags, or more
      // than one tag was given.
      if(indexTags!=null&&(indexFileName!=null||indexTags.size()!=1)){
        throw SqlErrors.createSqlException("Now DBF can't remove one index name from a compound index file",393216);
      }
      fileDropped.add(iObject);
      cd=getCgpFile(dbf.getFile());
      // Removes the dropped file's entry from the table's CGP file before the file itself is
      // deleted.
      ItemCollector.truncateAfter(cd,iObject,limitedQueryStartPos,config.charset);
    }
    for(int i=0;i<fileDropped.size();i++){
      iObject=(ResourcePath)fileDropped.get(i);
      iObject.delete();
    }
    // The MDX flag is cleared once indexName with the cdx extension no longer resolves to a file
    // beside the table.
    if(dbf.hasMdx()){
      ResourcePath mdx=dbf.getFile().resolveWith(indexName,"cdx");
      if(!mdx.isFileLike())dbf.setHasMdx(false);
    }
    // The count is the number of files deleted, not the number of tags.
    return fileDropped.size();
  }

  
}
