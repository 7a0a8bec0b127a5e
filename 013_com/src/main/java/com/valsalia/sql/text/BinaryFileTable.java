/*
 * Opens, creates, alters, packs and drops text tables, and reads and writes the descriptor block
 * of binary data files. The static methods resolve a file's layout (CsvTableInfo) and register it
 * in the database's schemaRegistry under the key from TextTable.lookupKey. Methods that create
 * files hold the shared pool's lock for that key and release it in a finally block. A
 * BinaryFileTable instance is a cursor over a TextTable held by tableHolder: openTable builds it
 * and attaches the table, then initCursor prepares the table and opens the underlying cursor.
 */
package com.valsalia.sql.text;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.AlterSpec;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectUtil;
import com.valsalia.table.TableInfo;
import com.valsalia.concurrent.MemoryFile;
import com.valsalia.concurrent.RecordFile;
import com.valsalia.concurrent.SpecialFile;
import com.valsalia.sql.AbstractFileTable;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.BaseTableInfo;
import com.valsalia.sql.SqlUtil;
import com.valsalia.sql.SchemaRegistry;
import com.valsalia.sql.ArrayRowBatch;
import com.valsalia.sql.QueryContext;
import com.valsalia.sql.TableBase;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.TableOrigin;

import java.io.IOException;

/**
 * Binary file based text table.
 */
 class BinaryFileTable extends AbstractFileTable{
  /**
   * Magic text that starts a binary descriptor file: readBinaryDescriptor compares the first
   * HEADER.length bytes against it and buildBinaryFile copies it to offset 0, so it must fit below
   * offset 128 where the kind byte goes.
   */
  private static final byte[] HEADER = "Acme's Binary Data File\r\nPlease don't modify manually any byte, otherwise it's possible to lose data!\r\n".getBytes();
 /**
  * Kind byte at offset 128 accepted by readBinaryDescriptor; unlike KIND_OBJECT it adds no extra
  * row byte.
  */
 private static final byte KIND_FIXED = (byte) 0x0F;
 /**
  * Kind byte that buildBinaryFile always writes; on reading it sets commentsAllowed and adds one
  * byte to the row offset.
  */
 protected static final byte KIND_OBJECT=(byte)0x10;

 protected boolean needsFlush()throws java.sql.SQLException{
 return getDataHandle().hasChainedRecords();
 }


 /**
  * If TextTable.openTable yields a MappedTextReader, a MappedTextCursor is returned instead of a
  * BinaryFileTable. A failing constructor releases only the raw table; a failure after it releases
  * the whole cursor. The table must be attached before initCursor, because the cursor is opened on
  * bt.tableHolder.
  */
 protected static TableCursor openTable(QueryContext origin, com.valsalia.concurrent.VirtualFile di, CsvOptions st, TextDatabase ts, TableInfo tc, int mode, int lock, com.valsalia.concurrent.ConnectionConfig config, int scrollable, boolean bl)throws java.sql.SQLException{
 Object ret = TextTable.openTable(lock, di, st, ts, mode, config);
 if (ret instanceof MappedTextReader) return new MappedTextCursor(tc, (MappedTextReader)ret, mode, config);
 BinaryFileTable bt = null;
 try {
 bt = new BinaryFileTable(origin, di, tc, mode, config);
 } catch (java.sql.SQLException e) {
 ((TextTable)ret).release(mode, -1); // close table immediately
 throw e;
 }
 try {
 bt.tableHolder.attach((TextTable)ret);
 initCursor(bt, (TextTable)ret, scrollable, mode, lock,config,bl);
 } catch (java.sql.SQLException e) {
 SqlUtil.release(bt, -1);
 throw e;
 }
 return bt;
 }

 private BinaryFileTable(QueryContext origin, com.valsalia.concurrent.VirtualFile di, TableInfo tc, int mode, com.valsalia.concurrent.ConnectionConfig config)throws java.sql.SQLException{
 // The origin is resolved from the file's base name before the superclass is built.
 super(TextDatabase.resolveOrigin(origin, di.getBaseName(),tc, mode, config), tc.getName());
 dirty = false;
 }

 /**
  * initCursor runs on the table tableHolder already holds; on failure the half-built cursor is
  * released before the exception is rethrown.
  */
 protected BinaryFileTable(TableOrigin origin, String id, int flag, int lock, com.valsalia.concurrent.ConnectionConfig config, int scrollable, boolean insert)throws java.sql.SQLException{
 super(origin,id);
 dirty = false;
 try {
 initCursor(this, getDataHandle(),scrollable, flag, lock,config,insert);
 } catch (java.sql.SQLException e) {
 SqlUtil.release(this, -1);
 throw e;
 }
 }

 /**
  * The steps run in a fixed order: prepare, raise access to the requested mode, build indexes, and
  * only then open the cursor stored in bt.cursor.
  */
 private static final void initCursor(BinaryFileTable bt,TextTable table,int scrollable,int flag,int lock,com.valsalia.concurrent.ConnectionConfig config,boolean insert)throws java.sql.SQLException{
 table.prepare(flag,config);
 table.upgradeAccess(flag);
 table.initIndexes(insert,flag,config);
 bt.cursor= table.openCursor(bt.tableHolder,scrollable);
 }
 protected TextTable getDataHandle() throws java.sql.SQLException{
 return (TextTable)tableHolder.getTable();
 }

 public boolean isWritable() throws java.sql.SQLException{
 // Writability is asked for the row the cursor is on now.
 return getDataHandle().canWrite(cursor, cursor.rowIndex);
 }

 /**
  * Columns are laid out one after another: with lengths 10 and 5 and a starting offset of 0, they
  * get offsets 0 and 10 and md.offset ends at 15. Stuffed columns do not count toward
  * quotedValues.
  */
 protected static CsvTableInfo buildColumnInfo(BaseTableInfo data, CsvOptions options, com.dorlafen.global.AbstractObjectList cols, com.valsalia.concurrent.ConnectionConfig config)throws java.sql.SQLException{
 CsvTableInfo md = new CsvTableInfo(data, options);
 md.pageIndex=cols.size();
 md.columns=new ColumnInfo[md.pageIndex];
 for (int i=0; i<cols.size(); i++) {
 ColumnDefinition col=(ColumnDefinition)cols.get2(i);
 md.columns[i]=new ColumnInfo(col, md, config.charset);
 md.columns[i].setIndex(i);
 md.columns[i].offset=md.offset;
 md.offset+=md.columns[i].getLength();
 md.stuffedColumns|=md.columns[i].stuffed;
 if (!md.columns[i].stuffed) md.quotedValues|=md.columns[i].isQuoted();
 }
 // A CSV layout with no columns drops the column array and treats values as quoted; otherwise CSV
 // or stuffed layouts allow comments and get one more row byte, such as 15 becoming 16.
 if (options!=null&&md.columns.length==0) {
 md.columns=null;
 md.quotedValues=true;
 } else if (options!=null||md.stuffedColumns) {
 md.commentsAllowed=true;
 md.offset++;
 }
 return md;
 }

 /**
  * Returns the number of files created (data file and lob file). A layout is only registered, with
  * nothing created, when the path has a wildcard or when an equal layout is already known.
  */
 protected static final int defineView(boolean bl, boolean p4, com.valsalia.concurrent.VirtualFile di, CsvOptions options, TextDatabase ts, com.dorlafen.global.AbstractObjectList cols, int mode, com.valsalia.concurrent.ConnectionConfig config)throws java.sql.SQLException{
 CsvTableInfo md = buildColumnInfo(ts.getSettings(),options, cols,config);
 if(SchemaRegistry.hasWildcard(di.getPath())){
 return ts.schemaRegistry.register(bl, di.getPath(), md);
 }

 int ret=0;
 final String key = TextTable.lookupKey(di,mode);
 CsvTableInfo tl=(CsvTableInfo)ts.schemaRegistry.lookup(key);
 // When bl is true, any layout already registered is kept as it is, even if it differs.
 boolean bl2=tl!=null&&(bl||md.equals(tl));
 if(bl2)return ret;

 // An open table under this key is compared by its own layout; when they match, the new layout is
 // registered without taking the lock.
 if (TextTable.getSharedPool().contains(key)) {
 if (bl) return ret;
 Object obj = TextTable.getSharedPool().get(key);
 if(obj instanceof TextTable){
 obj = ((TextTable)obj).layout;
 }else if(obj instanceof MappedTextReader){
 obj = ((MappedTextReader)obj).tableInfo;
 }
 if(obj instanceof CsvTableInfo){
 if(md.equals(obj)){
 ts.schemaRegistry.put(bl, key, md);
 return ret;
 }
 }
 }
 boolean exists=false;
 try{
 int ms = config.timeout;
 // The lock wait never drops below 120000: a timeout of 30000 becomes 120000.
 if (ms<120000) ms=120000;
 if(!TextTable.getSharedPool().tryLock(key,ms)){
 throw SqlErrors.create("Failed to define a table view " +di+ " because its relative table is open.",245760);
 }
 // A special file of type 5 counts as existing only when p4 is false; other special files always
 // count. p4 true forces a regular file to be created again.
 if (di.exists()) {
 if (!di.isFile()) {
 if (di instanceof SpecialFile) {
 if (((SpecialFile)di).getType() == 5) {
 exists = p4 == false && di.length() >= 0;
 } else {
 exists = true;
 }
 } else {
 throw SqlErrors.create("Failed to create table "+ di+" because there is a directory with the same name.",245760);
 }
 } else {
 exists = p4 == false;
 }
 }
 if (!exists) {
 com.valsalia.concurrent.FileFactory.create(di, null, mode, config);
 ret++;
 RecordFile chf=com.valsalia.concurrent.FileFactory.open(di,0,mode,config);
 if (options!=null) {
 StringBuffer buff = new StringBuffer();
 int bufCap=0;
 // The end-of-line marker goes first, and bufCap makes the header row start right after it.
 if (options.columnCount>0) {
 byte[] data = ObjectUtil.toBytes(options.eolMarker,config.charset);
 chf.write(0,data);
 bufCap=data.length;
 }
 if (options.hasHeader) {
 if (md.columns!=null) {
 for (int i=0; i<md.columns.length; i++) {
 buff.append(md.columns[i].getName());
 // The quoter goes only between names, never after the last one.
 if (i != md.columns.length - 1 && options.quoter != null) {
 buff.append(options.quoter);
 }
 }
 }
 buff.append(ObjectUtil.unescape(options.comment,config.charset));
 chf.write(bufCap, ObjectUtil.toBytes(buff.toString(),config.charset));
 }
 }
 chf.close();
 chf = null;
 // A lob file is made only for binary layouts with quoted values, and never for memory files.
 if (md.quotedValues) {
 if (options==null) {
 if (!(di instanceof MemoryFile )) {
 com.valsalia.concurrent.FileFactory.create(di.withExtension("lob"),new byte[0],mode,config);
 ret++;
 }
 }
 }
 }
 }finally{
 // The layout is handed to the pool when unlocking, unless its options are disabled.
 if(md!=null&&(md.options==null||md.options.enabled)){
 TextTable.getSharedPool().unlockWith(key,md);
 }else{
 TextTable.getSharedPool().unlock(key);
 }
 try{
 // The file is checked again only if it already existed and is a CSV file with a header and
 // columns, or a binary layout with no block whose last column is a two-byte _StuffedColumn
 // defaulting to CR LF.
 if (exists && ((options != null && options.hasHeader && md.columns!=null) || (options==null&&md.blockSize==0&&md.columns[md.columns.length-1].getName().equals("_StuffedColumn")&&md.columns[md.columns.length-1].getLength()==2&&md.columns[md.columns.length-1].defaultValue!=null&&md.columns[md.columns.length-1].defaultValue[0]==13&&md.columns[md.columns.length-1].defaultValue[1]==10))) {
 RecordFile is = null;
 try {
 is=com.valsalia.concurrent.FileFactory.open(di,3,mode,config);
 if (options != null) {
 is = new CsvFileReader(is, di, md, null,3,mode,config,true);
 java.sql.SQLWarning warn =((CsvFileReader)is).getSqlWarnings();
 if (warn != null) {
 ts.addWarning(warn);
 ((CsvFileReader)is).clearSqlWarnings();
 }
 } else if(is.fileLength()-1 > md.offset) {
 byte[] blt = new byte[2];
 // The last two bytes of the first row are read: with an offset of 16 and blockSize 0, bytes 14
 // and 15.
 is.read(md.blockSize + md.offset - 2, blt);
 // If the row ends in a single CR or LF, the terminator column shrinks to that one byte and the
 // row gets one byte shorter.
 if(blt[1] != '\n' && (blt[0]=='\r'||blt[0]=='\n')) {
 md.columns[md.columns.length-1].setLength(1);
 md.columns[md.columns.length-1].defaultValue=new byte[]{blt[0]};
 md.offset--;
 }
 }
 } finally {
 if (is != null)is.close();
 }
 }
 }finally{
 // The layout is registered even if the check above fails.
 ts.schemaRegistry.put(bl, key,md);
 }
 }
 return ret;
 }
 /**
  * Copies the stream into a newly created file and returns 1, or returns 0 if the file already
  * exists or, with bl, if the key is already known. Unlike defineView, a special file of type 5
  * always counts as missing here.
  */
 protected static final int createTableFromStream(boolean bl, com.valsalia.concurrent.VirtualFile di, TextDatabase ts, java.io.InputStream ins, int mode, com.valsalia.concurrent.ConnectionConfig config)throws java.sql.SQLException{
 int ret=0;
 final String key = TextTable.lookupKey(di,mode);
 if(bl&&(ts.schemaRegistry.lookup(key)!=null ||TextTable.getSharedPool().contains(key))) {
 return ret;
 }
 boolean exists=false;
 try{
 int ms = config.timeout;
 if (ms<120000) ms=120000;
 if(!TextTable.getSharedPool().tryLock(key,ms)) throw SqlErrors.create("Failed to define a table view " +di+ " because its relative table is open.",245760);
 if (di.exists()) {
 if (!di.isFile()) {
 if (di instanceof SpecialFile) {
 if (((SpecialFile)di).getType() != 5) {
 exists=true;
 }
 } else {
 throw SqlErrors.create("Failed to create table "+di+" because there is a directory with the same name.",245760);
 }
 } else {
 exists=true;
 }
 }
 if (!exists) {
 com.valsalia.concurrent.FileFactory.create(di, null, mode, config);
 ret++;
 RecordFile chf=com.valsalia.concurrent.FileFactory.open(di,0,mode,config);
 try{
 chf.writeFrom(0,ins);
 }finally{
 chf.close();
 chf = null;
 }
 }
 }finally{
 TextTable.getSharedPool().unlock(key);
 }
 return ret;
 }
 /**
  * The table is opened only to find its lob file and index files, and released before any file is
  * deleted. Returns the number of files collected, not whether each delete succeeded.
  */
 protected static final int dropTable(boolean bl, com.valsalia.concurrent.VirtualFile di, CsvOptions st, TextDatabase ts, int mode, com.valsalia.concurrent.ConnectionConfig config)throws java.sql.SQLException{
 if(!di.exists()) {
 if(bl==false){
 throw SqlErrors.create("Failed to drop table "+di+" because it doesn't exist.",212992);
 }
 return 0;
 }
 if(!di.isFile()) throw SqlErrors.create("Failed to drop table "+di+" because it is a directory, not a file.",212992);
 TextTable obj = null;
 com.dorlafen.global.AbstractObjectList col=new com.dorlafen.global.ObjectArrayList(5);
 try {
 obj = (TextTable) TextTable.openTable(mode,di,st,ts,1,config);
 boolean readOnly=st!=null;

 col.add(di);
 if (obj.lobFile != null && obj.useLobFile()) {
 col.add(obj.lobFile.getFile()); // the lob file is removed too
 }
 // Index companions are collected only when no CSV options are given.
 if (!readOnly && obj.indexSet != null) {
 removeCompanionFiles(col,di,mode,config, true);
 }
 } finally {
 if(obj!=null) {
 obj.release(1, -1); // close table immediately
 obj = null;
 }
 }
 for(int i=0;i<col.size();i++){
 ((com.valsalia.concurrent.VirtualFile)col.get2(i)).delete();
 }
 return col.size();
 }

 /**
  * Opens the table in mode 1, builds its indexes and a batch sized by record limit and row length,
  * and returns what pack returns; the table is released in every case.
  */
 protected static final int packTable(boolean bl,com.valsalia.concurrent.VirtualFile di, CsvOptions st, TextDatabase ts,int mode, com.valsalia.concurrent.ConnectionConfig config,String charset)throws java.sql.SQLException{
 if (!di.exists()) {
 if(bl) return 0;
 throw SqlErrors.create("Failed to pack table "+di+" because it doesn't exist.",212992);
 }
 if(!di.isFile()) throw SqlErrors.create("Failed to pack table "+di+" because it is a directory, not a file.",212992);
 TextTable obj=null;
 int mode2=1;
 try {
 TextTable.lookupKey(di,mode);
 obj = (TextTable) TextTable.openTable(mode,di,st,ts,mode2,config);
 obj.prepare(mode2,config);
 obj.initIndexes(true, mode2,config);
 ArrayRowBatch li = new ArrayRowBatch(1,obj.getRecordLimit(), obj.getRowLength());
 return obj.pack(di.getBaseName(),li,mode2,config);
 }finally {
 if(obj!=null) {
 obj.release(mode2, -1);
 obj=null;
 }

 }
 }
 /**
  * Only collects files and deletes nothing. The tns file gives the index files it lists; if it
  * lists none or is absent, a tnx file is added once.
  */
 protected static final void removeCompanionFiles(com.dorlafen.global.AbstractObjectList col,com.valsalia.concurrent.VirtualFile di,int mode, com.valsalia.concurrent.ConnectionConfig config, boolean delItSelf)throws java.sql.SQLException{
 int indexCount = 0;
 com.valsalia.concurrent.VirtualFile did;
 did = di.withExtension("tns");
 if (did.isFile()) {
 indexCount = TableBase.collectIndexFiles(col, did,mode,config.charset);
 if (delItSelf) {
 col.add(did);
 }
 }
 if (indexCount == 0) {
 did = di.withExtension("tnx");
 if (did.isFile() && !col.contains(did)) {
 col.add(did);
 }
 }
 }

 /**
  * tn is ignored; the index rows come from the data table.
  */
 protected ObjectArrayList getRowSet(int mode,boolean v3, String tn) throws java.sql.SQLException{
 TextTable def = getDataHandle();
 return def.getIndexRows(mode, v3);
 }

 /**
  * Returns null when the header text does not match. Otherwise the kind, total size and descriptor
  * size must be valid and the file at least the total size long, or an SQLException is thrown.
  */
 protected static CsvTableInfo readBinaryDescriptor(BaseTableInfo data,com.valsalia.concurrent.VirtualFile def, int mode,int lockType, com.valsalia.concurrent.ConnectionConfig config) throws java.sql.SQLException{
 RecordFile in=com.valsalia.concurrent.FileFactory.open(def,mode,lockType, config);
 try {
 byte[] buf = new byte[HEADER.length];
 in.read(0x00, buf);
 if (com.dorlafen.global.ArraySearch.compare(HEADER, 0, buf)!=0) return null;
 // the header text area is 128 bytes, followed by the kind byte, the total size and the descriptor size
 in.read(128, buf);
 byte type=buf[0]; // kind of stored data
 int capacity=com.dorlafen.global.ByteUtil.readInt(buf, 1,4);
 int bktSize =com.dorlafen.global.ByteUtil.readInt(buf, 5,4);
 if ((type == KIND_FIXED || type==KIND_OBJECT) && capacity>=137 && capacity>=bktSize && in.fileLength()>=capacity) {
 // buf holds HEADER.length bytes and is enlarged only when the descriptor is bigger.
 if (buf.length<bktSize) buf = new byte[bktSize];
 in.readAt(137,buf,0,bktSize);
 CsvTableInfo md=buildColumnInfo(data,null,deserializeColumns(buf,0,bktSize),config);
 // The total size becomes blockSize, where the row data starts.
 md.blockSize=capacity;
 if(type == KIND_OBJECT){md.commentsAllowed=true;md.offset++;}
 return md;
 } else {
 throw SqlErrors.create("Acme doesn't know that kind binary data file.",786689);

 }
 } finally {
 in.close();
 }
 }

 /**
  * Reads a count and then that many ColumnDefinition objects; I/O and class-loading errors become
  * an "Invalid data" SQLException.
  */
 private static AbstractObjectList deserializeColumns(byte[] byte_,int offset,int length)throws java.sql.SQLException{
 com.dorlafen.global.ObjectArrayList col=new com.dorlafen.global.ObjectArrayList();
 try {
 java.io.ByteArrayInputStream bs=new java.io.ByteArrayInputStream(byte_,offset,length);
 java.io.ObjectInputStream os=new java.io.ObjectInputStream(bs);
 // the descriptor holds the columns and their default values: the driver's own classes and JDK values only
 os.setObjectInputFilter(java.io.ObjectInputFilter.Config.createFilter("com.valsalia.**;com.dorlafen.**;java.lang.*;java.math.*;java.util.*;java.sql.*;java.time.*;!*"));
 int bt=os.readInt();
 for (int i=0; i<bt; i++) col.add((ColumnDefinition)os.readObject());
 return col;
 } catch (IOException i) {
 throw SqlErrors.create("Invalid data",i,139264);
 } catch (ClassNotFoundException c) {
 throw SqlErrors.create("Invalid data",c,139264);
 }
 }
 /**
  * Writes the same format deserializeColumns reads: a count, then each column object.
  */
 private static byte[] serializeColumns(com.dorlafen.global.AbstractObjectList col) throws java.sql.SQLException{
 try {
 java.io.ByteArrayOutputStream buffer=new java.io.ByteArrayOutputStream(2048);
 java.io.ObjectOutputStream oos=new java.io.ObjectOutputStream(buffer);
 oos.writeInt(col.size());
 for (int i=0; i<col.size(); i++) {
 oos.writeObject(col.get2(i));
 }
 return buffer.toByteArray();
 }catch(IOException i){
 throw SqlErrors.create("Invalid data",i,139264);
 }
 }
 /**
  * With 300 serialized bytes the array is 437 long, with 437 stored at offset 129 and 300 at 133.
  */
 private static final byte[] buildBinaryFile(com.dorlafen.global.AbstractObjectList col, com.valsalia.concurrent.ConnectionConfig config)throws java.sql.SQLException{
 byte[] data = serializeColumns(col);
 byte[] ret = new byte[137+data.length];
 com.dorlafen.global.ArraySearch.copyInto(HEADER,ret,0);
 ret[128]=KIND_OBJECT;
 com.dorlafen.global.ByteUtil.writeInt(ret.length,ret,129,4);
 com.dorlafen.global.ByteUtil.writeInt(data.length,ret,133,4);
 com.dorlafen.global.ArraySearch.copyInto(data,ret,137);
 return ret;
 }

 /**
  * bl turns a missing file or a directory into a return of 0. A negative result from
  * TextTable.alterTable drops the table; a rename entry (alter key 11) renames files after the
  * table is released.
  */
 protected static int alterTable(boolean bl, com.valsalia.concurrent.VirtualFile di, CsvOptions st,  TextDatabase ts, AlterSpec alter, int mode, com.valsalia.concurrent.ConnectionConfig config)throws java.sql.SQLException{
 if (!di.exists()) {
 if (bl) {
 return 0;
 }else {
 throw SqlErrors.create("Failed to alter table " + di + " because it doesn't exist.", 212992);
 }
 }
 if (!di.isFile()) {
 if (bl) {
 return 0;
 }else {
 throw SqlErrors.create("Failed to alter table " + di +
 " because it is a directory, not a file.",
 212992);
 }
 }
 TextTable obj=null;
 com.dorlafen.global.AbstractObjectList col=null;
 int mode2=1;
 int ret;
 try{
 obj=(TextTable) TextTable.openTable(mode, di,st, ts, mode2, config);
 obj.prepare(mode2,config);
 ret = obj.alterTable(st, ts, alter, mode2, mode, config);
 if (alter.get(11)!=null && ret >= 0) {
 col=new com.dorlafen.global.ObjectArrayList(5);
 col.add(di);
 }
 }finally{
 if(obj!=null){
 obj.release(mode2,-1);
 obj=null;
 }
 }
 if (ret < 0) ret = dropTable(false, di, st, ts,  mode, config);
 else if (col != null) {
 com.dorlafen.global.ObjectArrayList ol = (com.dorlafen.global.ObjectArrayList)alter.get(11);
 // The last name in the rename list is the target; the extension is kept.
 String newF = (String)ol.get2(ol.size() - 1);
 String curF = di.getBaseName();
 ret = 0;
 for (int i = 0; i < col.size(); i++) {
 com.valsalia.concurrent.VirtualFile did = (com.valsalia.concurrent.VirtualFile) col.get2(i);
 // col holds only di here, so at most one file is renamed and ret is 0 or 1.
 if (did.getBaseName().equalsIgnoreCase(curF)) {
 String newF2 = newF;
 if (did.getExtension() != null) {
 newF2 += "." + did.getExtension();
 }
 did.renameTo(did.resolveSibling(newF2));
 ret++;
 }
 }
 }
 return ret;
 }
      public Object[] getValues(int flags, String encoding) throws java.sql.SQLException{
   // One value per column, in column order.
   Object[] bt = new Object[getColumnCount()];
 for(int i = 0; i < bt.length; i++) {
 bt[i] = getValue(getColumn(i), flags, encoding);
 }
 return bt;
   }
  }
