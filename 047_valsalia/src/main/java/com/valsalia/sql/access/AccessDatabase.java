package com.valsalia.sql.access;

import com.valsalia.concurrent.ConcurrentFile;
import com.valsalia.concurrent.SessionOptions;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BigEndianWriter;
import com.valsalia.global.ByteBuilder;
import com.valsalia.global.CharsetCodec;
import com.valsalia.global.ConversionErrors;
import com.valsalia.global.HashBucketBase;
import com.valsalia.global.BoundedCache;
import com.valsalia.global.IntList;
import com.valsalia.global.IntObjectMap;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.ResultTable;

import java.io.File;
import java.sql.SQLException;
import java.sql.Types;

/**
 * An AccessDatabase represents a whole Access database.
 */
class AccessDatabase extends AccessPage {
    // Key blocks (placeholders).
    private static final byte[] headerKeyStart=new byte[32];
    private static final byte[] encryptionMarker=new byte[]{(byte)0xFB,(byte)0x8A,(byte)0xBC,0x4E};
    private static final byte[] passwordSeed=new byte[14]; // Password XOR mask (placeholder)
    private static final byte[] headerKeyPart=new byte[6];
    private static final byte[] headerKeyEnd=new byte[62];
    private static final byte[] headerKeyTrailer=new byte[38];
    private static final byte[] altHeaderKey=new byte[40];

    int headerField56;
    int headerField58;
    int headerField60;
    int headerField110;
    PageCipher pageCipher; // Non-null for encrypted databases.

    // XOR key for the header bytes from offset 24 (placeholder).
    private static final byte[] encryptionKey=new byte[128];

    /**
     * Null when the header stores no password.
     */
    private Object password; // A byte[] for version 0 files, a String for version 1.

    UsageMapPage pageAllocator;
    SharedAccessDatabase lockHolder;
    /**
     * Null when the database was built without caches.
     */
    private BoundedCache[] pageCaches; // Page cache for this database
    private String charsetName; // This database's charset.

    // Built lazily under the lock on 'this'.
    private volatile HashBucketBase entryCache=null;

    protected int tablesObjectId;
    protected int relationshipsObjectId;
    private ObjectArrayList[] catalogGroups; // TableMetadata lists indexed by object type; index 12 holds all other types.

    private ResultTable objectsTable; // A cache for performance
    private final static String[] objectsColumnNames=new String[]{"Id","Name","Type","Flags","ParentId"};
    private ResultTable relationshipsTable;
    private final static String[] relationshipsColumnNames=new String[]{"szRelationship","szColumn","szReferencedObject",
            "szReferencedColumn","grbit","icolumn","szObject"};
    private ResultTable complexColumnsTable;
    private final static String[] complexColumnsColumnNames=new String[]{"ColumnName","ConceptualTableID","FlatTableID","ComplexTypeObjectID","ComplexID","ConceptualTableID"};
    private ResultTable queriesTable;
    private final static String[] queriesColumnNames=new String[]{"Attribute","Name1","Name2","Expression","Flag","ObjectId","Order"};

    private static final byte[] jet4PropertiesSignature=new byte[]{(byte)'K',(byte)'K',(byte)'D',0};
    private static final byte[] jet3PropertiesSignature=new byte[]{(byte)'M',(byte)'R',(byte)'2',0};

    /**
     * Indexed by page type: 1 gives slot 0, 2 gives slot 1, 3 and 4 give slot 2, and 5 gives slot
     * 3.
     */
    private static final int[] pageCacheTypes=new int[]{-1,0,1,2,2,3};
    private static final int[] pageCacheSizes=new int[]{1200,150,150,250};

    /**
     * Returns a copy of length bytes from offset, with the XOR key applied to whatever part
     * overlaps the key window that starts at offset 24. Formats other than 0 and 1 get the copy
     * unchanged. Example: offset 0x3e and length 4 cover positions 62..65 and use key bytes
     * 38..41.
     */
    private byte[] readDecryptedHeader(int offset,int length){
        byte[] decrypted=ArrayUtil.copyBytes(data,offset,length,length);

        if (options==0 || options==1) {
            final int encryptionKeyOffset=24;
            // The window is 126 bytes for version 0 and 128 for version 1.
            int count=(options==0)?encryptionKey.length-2:encryptionKey.length; // Version 0 leaves out the last two key bytes.
            // fromPos and toPos clamp to the overlap of the request and the key window; with no
            // overlap the copy stays as read.
            int fromPos=(offset>encryptionKeyOffset)?offset:encryptionKeyOffset;
            int toPos=(offset+length>encryptionKeyOffset+count)?encryptionKeyOffset+count:offset+length;
            if (fromPos<toPos) {
                for (int pos=fromPos; pos<toPos; pos++){
                    decrypted[pos-offset]^=encryptionKey[pos-encryptionKeyOffset];
                }
            }
        }
        return decrypted;
    }

    public String getPassword(String charset) throws SQLException{
        if (password instanceof String) return (String) password;
        return CharsetCodec.decode((byte[])password,charset);
    }

    /**
     * This method re-loads all resources for this database.
     * @param f The file to get data of the database.
     */
    protected synchronized void refresh(ConcurrentFile f)throws SQLException{
        // Invalidate all pages
        for (int i=0; pageCaches!=null && i<pageCaches.length; i++){
            // Each cache is cleared under its own lock.
            BoundedCache pc=pageCaches[i];
            synchronized(pc){
                pc.clear();
            }
        }
        // Only type 1 and 3 entries are flagged deleted before the catalog is reread and new
        // entries are built.
        for (int i=0; i<catalogGroups.length; i++) {
            if (i!=3 && i!=1) continue;
            for (int j=0;j<catalogGroups[i].size(); j++)
                ((TableMetadata)catalogGroups[i].elementAt(j)).deleted=true;
        }
        reloadHeader(f);
    }

    protected AccessDatabase(SharedAccessDatabase lh,String charset,boolean createCache)throws SQLException{
        lockHolder=lh;
        charsetName=charset;
        // Without caches, every page request reads and parses the page again.
        if (createCache) {
            pageCaches=new BoundedCache[4];
            for (int i=0; i<pageCaches.length; i++){
                pageCaches[i]=new BoundedCache(pageCacheSizes[i],pageCacheSizes[i]);
            }
        }
    }

    protected void evictPage(AccessPage page)throws SQLException{
        if (pageCaches!=null) pageCaches[toCacheIndex(page.getPageType())].remove(page.pageNumber);
    }

    /**
     * A page missing from its type's cache is parsed into a fresh buffer and cached under the type
     * it actually has. reqType -1 accepts either index page type.
     */
    private static AccessPage loadPage(byte reqType,int pagenum,AccessPage parent,AccessDatabase ab,ConcurrentFile f)throws SQLException{
        AccessPage ap=null;
        if (ab.pageCaches!=null) {
            ab.lockHolder.refreshHeader(false);
            if (reqType==-1) { // detect Any index page
                ap=(AccessPage) ab.pageCaches[toCacheIndex((byte)4)].get(pagenum);
                if (ap==null) ap=(AccessPage)ab.pageCaches[toCacheIndex((byte)3)].get(pagenum);
            }
            else ap=(AccessPage)ab.pageCaches[toCacheIndex(reqType)].get(pagenum);
        }
        if (ap==null) {
            ap=parsePage(reqType,pagenum,new byte[ab.pageSize],parent,ab,f);
            if (ab.pageCaches!=null) ab.pageCaches[toCacheIndex(ap.getPageType())].put(ap.pageNumber,ap);
        }
        return ap;
    }

    private static AccessPage parsePage(byte reqType,int pagenum,byte[] data,AccessPage parent,AccessDatabase ab,ConcurrentFile f)throws SQLException{
        // Page numbers are limited to 0..0xFFFFFE.
        if (pagenum>=0xFFFFFF || pagenum<0) throw ConversionErrors.newSQLException("An invalid Access database page "+pagenum, 139264);

        final AccessPage ap;
        ab.readPage(pagenum,data,f);
        // The type byte must equal reqType; an index request (-1) also accepts types 3 and 4.
        if (reqType!=data[0] && (reqType!=-1 || (data[0]!=0x04 && data[0]!=0x03)))
            throw ConversionErrors.newSQLException( "A corrupted "+pageTypeName(reqType)+" "+pagenum,139264);
        
        switch (data[0]) {
            case 2:
                TableDefinition td=new TableDefinition(parent,pagenum,data);
                td.parseTableDefinition(ab,f);
                ap=td;
                break;
            case 1:
                DataPage dp=new DataPage(parent,pagenum,data);
                dp.readHeader();
                ap=dp;
                break;
            // An index request also passes a page whose type byte is 0xFF, since that equals
            // reqType.
            case -1:
            case 3:
            case 4:
                IndexPage ip=new IndexPage(parent,pagenum,data);
                ip.parseHeader();
                ap=ip;
                break;
            case 5:
                UsageMapDataPage p=new UsageMapDataPage(parent,pagenum,data);
                p.validateHeader();
                ap=p;
                break;
            default:
                throw ConversionErrors.newSQLException("An unknown Access database page "+pagenum,139264);
        }
        return ap;
    }

    protected static TableDefinition getTableDefPage(int pageIndex,AccessDatabase ab,ConcurrentFile f)throws SQLException{
        return (TableDefinition)loadPage((byte)2,pageIndex,ab,ab,f);
    }

    protected static DataPage getDataPage(int pagenum,AccessPage parent,AccessDatabase ab,ConcurrentFile f)throws SQLException{
        return (DataPage) loadPage((byte)1,pagenum,parent,ab,f);
    }

    protected static UsageMapDataPage getUsageMapPage(int pagenum,AccessDatabase ab,ConcurrentFile f)throws SQLException{
        return (UsageMapDataPage) loadPage((byte)5,pagenum,ab,ab,f);
    }

    protected static IndexPage getIndexPage(int pagenum,AccessPage parent,TableDefinition td,ConcurrentFile f)throws SQLException{
        return (IndexPage) loadPage((byte)-1,pagenum,parent,td.database,f);
    }

    // It will automatically decrease the depth of returned result.
    protected static IndexPage releaseIndexPage(int pagenum,AccessPage parent,TableDefinition td,ConcurrentFile f)throws SQLException{
        // With caches on, this is the cached instance, so the decrement is seen by every other
        // user of the page.
        IndexPage ip=getIndexPage(pagenum,parent,td,f);
        ip.depth--;
        return ip;
    }

    /**
     * It finds all tables whose type is in the parameter 'types', or all tables
     * if 'types' is null.
     */
    protected TableMetadata[] findCatalogEntries(String[] types,String charset,boolean noQuery)throws SQLException{
        // Linked tables are listed only when Connect is empty, ForeignName and Database are set,
        // and Database names an existing file. PROCEDURE_TYPES is matched by reference and also
        // admits query flags 0x20, 0x30 and 0x40.
        ObjectArrayList entries=new ObjectArrayList(catalogGroups[1].size()); // Not necessarily this size
        for (int i=0; i<catalogGroups[1].size(); i++){
            TableMetadata te=(TableMetadata)catalogGroups[1].elementAt(i);
            if (types==null || ArrayUtil.indexOf(types,te.getTypeName())>=0)
                entries.add(te);
        }
        if (types==null || ArrayUtil.indexOf(types,objectTypeName(6))>=0) {
            for (int i=0; i<catalogGroups[6].size(); i++){ // Linked tables
                TableMetadata te=(TableMetadata)catalogGroups[6].elementAt(i);
                if (te.remarks==null && te.catalog!=null && te.schema!=null && new File(te.schema).isFile())
                    entries.add(te); // Connect must be null
            }
        }
        if (types==null || ArrayUtil.indexOf(types,objectTypeName(5))>=0) {
            for (int i=0; i<catalogGroups[5].size(); i++){ // Queries
                TableMetadata te=(TableMetadata)catalogGroups[5].elementAt(i);
                if (te==null) continue;
                if (te.flags==0 ||
                        (te.flags&0x80)!=0 ||
                        te.flags==16 ||
                        (te.flags&0x10000000)!=0 ||
                        (te.flags&0x8000000)!=0)
                    entries.add(te);
            }
        }
        if (types==AccessDatabaseMetaData.PROCEDURE_TYPES) {
            for (int i=0; i<catalogGroups[5].size(); i++){ // Queries
                TableMetadata te=(TableMetadata)catalogGroups[5].elementAt(i);
                if (te==null) continue;
                if (te.flags==0 ||
                        (te.flags&0x80)!=0 ||
                        te.flags==16 ||
                        te.flags==0x20 ||
                        te.flags==0x30 ||
                        te.flags==0x40 ||
                        (te.flags&0x10000000)!=0 ||
                        (te.flags&0x8000000)!=0)
                    entries.add(te);
            }
        }
        TableMetadata[] ret=new TableMetadata[entries.size()];
        entries.copyInto(ret);
        return ret;
    }

    /**
     * With allowRename, type 3 and then type 1 entries are tried first. The fallback then tries
     * tables, linked tables, and queries whose flags pass the procedure test.
     */
    protected TableMetadata findEntry(String tableName,String charset,boolean allowRename){
        TableMetadata ret;
        if (allowRename) {
            ret=findEntryByType(3,tableName,charset);
            if (ret==null) ret=findEntryByType(1,tableName,charset);
            if (ret!=null) return ret;
        }
        return findEntryFallback(tableName,charset);
    }

    private TableMetadata findEntryFallback(String tableName,String charset){
        TableMetadata ret;
        ret=findEntryByType(1,tableName,charset);
        if (ret==null) ret=findEntryByType(6,tableName,charset);
        if (ret==null) {
            ret=findEntryByType(5,tableName,charset);
            if (ret!=null &&
                    (ret.flags!=0 &&
                    (ret.flags&0x80)==0 &&
                    ret.flags!=16 &&
                    ret.flags!=0x20 &&
                    ret.flags!=0x30 &&
                    ret.flags!=0x40 &&
                    (ret.flags&0x10000000)==0 &&
                    (ret.flags&0x8000000)==0)) ret=null;
        }
        return ret;
    }

    /**
     * The definition is reparsed when none is attached or refreshHeader returns true. readOnly is
     * set only for type 1 entries that have neither of the bits in 0x80000002.
     */
    protected TableDefinition openTableDef(TableMetadata entry,boolean noQuery,ConcurrentFile f,String charset)throws SQLException{
        TableDefinition cols=entry.columns;
        if (cols==null || lockHolder.refreshHeader(noQuery)) {
            cols=getTableDefPage(entry.id,this,f);
            cols.readOnly=entry.type==1 && (entry.flags&0x80000002)==0;
            applyProperties(cols,entry.rawName,charset);
            entry.columns=cols;
        }
        return cols;
    }

    /**
     * Cache keys are "name&type" built with getName(null), so a hit needs the exact name. On a
     * miss, a case-insensitive scan runs only for the 2048-byte format with a charset given. A
     * type of -1 or outside 0..12 scans every group, and -1 matches any type.
     */
    private TableMetadata findEntryByType(int type,String tableName,String charset){
        String tt=tableName+"&"+type;
        if (entryCache==null) {
            synchronized(this) {
                if (entryCache==null) {
                    HashBucketBase cache=new HashBucketBase(1000,true);
                    for (int i=0;i<catalogGroups.length; i++) for (int j=0; j<catalogGroups[i].size(); j++){
                        TableMetadata entry=(TableMetadata)catalogGroups[i].elementAt(j);
                        cache.put(entry.getName(null)+"&"+entry.type,entry);
                    }
                    entryCache=cache; // Publish only when complete
                }
            }
        }
        Object te=entryCache.get(tt);
        if (te!=null) return (TableMetadata)te; else if (!AccessPage.isZero(options) || charset==null) return null;
        int start=0,end=catalogGroups.length;
        if (type>=start && type<end) {start=type; end=type+1;}
        for (int i=start;i<end; i++) for (int j=0; j<catalogGroups[i].size(); j++){
            TableMetadata entry=(TableMetadata)catalogGroups[i].elementAt(j);
            if (tableName.equalsIgnoreCase(entry.getName(charset)) && (type==entry.type || type==-1)) return entry;
        }
        return null;
    }

    protected synchronized int allocatePage(ConcurrentFile f)throws SQLException{
        int pid=pageAllocator.nextRow(0,this,f);
        // 0x7FFFFF from nextRow means the usage map has no free page, so the file grows by three
        // pages past its current end. Example: 4096-byte pages and a 40960-byte file give pid 10
        // and a new length of 13*4096 = 53248 bytes.
        if (pid==0x7FFFFF) {
            pid=(int)(f.length()/pageSize); // File size / pageSize = page index
            long physicalSize=(long)(pid+3)*pageSize;
            // The 2048-byte page format refuses files over 1GB, and every format refuses files
            // over 2GB.
            if (physicalSize>1024*1024*1024 && (physicalSize>2048L*1024*1024 || AccessPage.isZero(options)))
                throw ConversionErrors.newSQLException("Database file "+f+" can't beyond a maximum file size of "+
                        (AccessPage.isZero(options)?"1":"2")+"GB.",786950);
            // Writing one zero byte at the last offset extends the file to its new length before
            // the new pages are recorded in the usage map.
            f.writeByte(physicalSize-1,0); // re-position file size
            final int sp,dp;
            sp=UsageMapPage.findFreeInlineRow(pid,pid+2,pageAllocator);
            // The three new pages are recorded through whichever map row can cover them. Passing
            // true to setRowUsed marks a page free, as freePage does. In every branch pid+1 ends
            // up free.
            if (sp>0) {
                UsageMapPage.setRowUsedAt(sp,true,pageAllocator,
                        new int[]{(sp==pid)?pid+2:pid,pid+1},this,f);
                if (pageAllocator.usageMap[0]==0) {
                    UsageMapPage.setRowUsed(pid+1,true,pageAllocator,this,f);
                    if (sp==pid) pid+=2;
                }
                else {
                    UsageMapPage.setRowUsed(sp,false,pageAllocator,this,f);
                    pid=sp;
                }
            }
            else if ((dp=UsageMapPage.findFreeReferenceRow(pid,pid+2,pageAllocator,this)) > 0) {
                UsageMapPage.setRowUsedAt(dp,false,pageAllocator,
                        new int[]{(dp==pid)?pid+2:pid},this,f);
                UsageMapPage.setRowUsed(pid+1,true,pageAllocator,this,f);
                pid=dp;
            }
            else {
                // No row covers the new pages: pid is taken, and pid+1 and pid+2 stay free for
                // later calls.
                UsageMapPage.setRowUsed(pid,false,pageAllocator,this,f);
                UsageMapPage.setRowUsed(pid+1,true,pageAllocator,this,f);
                UsageMapPage.setRowUsed(pid+2,true,pageAllocator,this,f);
            }
        }
        else {
            UsageMapPage.setRowUsed(pid,false,pageAllocator,this,f);
            // A page handed out by the map can lie past the current end, so the file is extended
            // to cover it. Example: pid 20 with 4096-byte pages needs at least 86016 bytes.
            if ((long)(pid+1)*pageSize>f.length()) f.writeByte((long)(pid+1)*pageSize-1,0); // re-position
        }
        return pid;
    }

    protected void freePage(AccessPage page,ConcurrentFile f)throws SQLException{
        // Passing true marks the page free. The page is also dropped from its cache so it is not
        // served again.
        UsageMapPage.setRowUsed(page.pageNumber,true,pageAllocator,this,f);
        evictPage(page);
    }

    /**
     * Reads page 0, fixes the page size from the format field at offset 20, then builds the usage
     * map and the catalog. The read must return exactly 2048 or 4096 bytes.
     */
    protected void readHeader(ConcurrentFile f)throws SQLException{
        pageNumber=0; // It is always 0
        data=new byte[4096];
        int len=f.read(0L,data);
        if (!(len==2048 || len==4096)) throw ConversionErrors.newSQLException("An invalid Access database file",786689);
        options=BigEndianWriter.readInt(this.data,20,4);
        if (options==0x103) options=0x03; // 0x103 is treated as version 3.
        // The 2048-byte format trims the buffer to one page; the 4096-byte formats need a full
        // 4096-byte read.
        if (AccessPage.isZero(options)) {
            pageSize=2048;
            data=ArrayUtil.subArray(data,0,pageSize);
        }
        else if (isNonZero(options)){
            pageSize=4096;
            if (len==2048) throw ConversionErrors.newSQLException("An invalid Access database file",786689);
        }
        else throw ConversionErrors.newSQLException("An unknown Access database file",786689);
        // Page 0 must have type 0, the value 1 in bytes 1..3, the signature of its format family
        // in bytes 4..18, and a zero in byte 19.
        if (!(getPageType()==0 && BigEndianWriter.readInt(data,1,3)==1 &&
                ((options==0 || options==1) && ArrayUtil.compareRegion(JET_SIGNATURE,data,4,15)==0 ||
                (options==2 || options==3 || options==5) && ArrayUtil.compareRegion(ACE_SIGNATURE,data,4,15)==0) &&
                data[19]==0)) throw ConversionErrors.newSQLException("An invalid Access database page "+pageNumber,139264);

        headerField56=BigEndianWriter.readInt(this.data,0x38,2);
        headerField58=BigEndianWriter.readInt(this.data,0x3a,2);
        headerField60=BigEndianWriter.readInt(this.data,0x3C,2);
        headerField110=BigEndianWriter.readInt(this.data,0x6E,3);
        // Any difference from encryptionMarker marks the file as encrypted. Only versions 0 and 1
        // can be read that way, with the page cipher keyed by the decrypted four bytes at 0x3e.
        if (ArrayUtil.compareRegion(encryptionMarker,this.data,0x3e,4)!=0) {
            switch (options) {
                case 0:
                case 1:
                    pageCipher=new PageCipher(pageSize,readDecryptedHeader(0x3e,4));
                    break;
                default:
                    throw ConversionErrors.newSQLException("An unsupported encrypted Access database file",786689);
            }
        }

        switch (options) { // Parse password
            // The 14 bytes at 0x42 are XORed with passwordSeed and cut at the first zero byte. An
            // empty result leaves password null.
            case 0: {
                byte[] passwordData;
                passwordData=ArrayUtil.cloneBytes(passwordSeed);
                for (int i=0;i<passwordData.length; i++){
                    passwordData[i]^=this.data[0x42+i];
                }
                byte[] pwd=ArrayUtil.trimAt(passwordData,(byte)0);
                if (pwd!=null && pwd.length>0) password=pwd;
                break;
            }
            case 1: {
                byte[] pasw=new byte[128];
                ArrayUtil.copy(this.data,0x18,pasw,0,pasw.length);
                // RC4 over the 128 bytes from offset 0x18.
                int[] rc4Key={0,0,0,0}; // placeholder
                // Slots 256 and 257 hold the stream indexes x and y, and both start at 0.
                int[] state=new int[258];
                for (int i=0;i<=255;i++) state[i]=i;
                int j=0,keyPos=0;
                for (int i=0;i<=255;i++){
                    j=rc4Key[keyPos]+state[i]+j&0x800000ff;
                    int t=state[i];
                    state[i]=state[j];
                    state[j]=t;
                    keyPos=(keyPos+1)%4;
                }
                int x=state[256],y=state[257];
                for (int n=0;n<128;n++){
                    x++;
                    x&=0x800000ff;
                    int xi=x&0xff;
                    y=state[xi]+(y&0xff)&0x800000ff;
                    int t=state[x];
                    state[xi]=state[y];
                    state[y]=t;
                    int k=state[xi]+state[y&0xff]&0x800000ff;
                    pasw[n]^=state[k];
                }
                state[256]=x;
                state[257]=y;

                // The eight bytes at 0x5A of the decrypted block are read as a double and
                // truncated to an int, which masks the password units below.
                long encryptionFlags=(int)Double.longBitsToDouble(BigEndianWriter.readLong(pasw,0x5A,8));
                ByteBuilder decodedPassword=new ByteBuilder(20);
                for (int i=0;i<20;i++){
                    // Twenty 16-bit units start at offset 42 of the decrypted block. Zero bytes
                    // are dropped and the rest is decoded as UTF-8, so an all-zero field leaves
                    // password null.
                    int pd=pasw[i*2+42]+256*pasw[i*2+43];
                    if (i%2==0) pd=(int)(pd^encryptionFlags); // Only even units are scrambled.
                    byte b=(byte)pd; // Upper bytes are discarded.
                    if (b!=0) decodedPassword.append(b);
                }
                if (decodedPassword.size()>0) password=decodedPassword.toString("UTF_8");
                break;
            }
            default:
                break;
        }

        pageAllocator=new UsageMapPage(1,0,this,f);
        loadCatalog(f);
    }

    protected void copyTablesTo(ConcurrentFile src,AccessDatabase dbTar,ConcurrentFile ft,SessionOptions config,boolean noRows)throws SQLException{
        PendingWriteQueue pq=new PendingWriteQueue();
        // Reserved object ids
        pq.table.put(0x0F000000,new Integer(0x0F000000));
        pq.table.put(0x10000000,new Integer(0x10000000));
        pq.table.put(0x80000000,new Integer(0x80000000));
        pq.table.put(0x80000001,new Integer(0x80000001));
        pq.table.put(0x0F000001,new Integer(0x0F000001));
        pq.table.put(0x0F000002,new Integer(0x0F000002));
        pq.table.put(0x0F000003,new Integer(0x0F000003));

        // Source objects that also exist in the target by type and name map their source id to the
        // target id. The reserved ids above map to themselves.
        TableMetadata[] sysCats=findCatalogEntries(null,config.charset,true);
        for (int i=0; i<sysCats.length; i++) {
            TableMetadata ent=dbTar.findEntryByType(sysCats[i].type,
                    sysCats[i].getName(config.charset),config.charset);
            if (ent==null) continue;
            pq.table.put(sysCats[i].kind,new Integer(ent.kind));
            pq.writeEntries(sysCats[i].kind,ent.kind,ft);
        }

        // Only tables absent from the target get a new definition. readOnly tables skip the
        // lookup, so they are always written.
        TableMetadata[] catalogs=findCatalogEntries(new String[]{"SYSTEM TABLE","TABLE"},config.charset,true);
        for (int i=0;i<catalogs.length; i++) {
            TableDefinition tdSrc=openTableDef(catalogs[i],false,src,config.charset);
            TableMetadata tar=tdSrc.readOnly?null:dbTar.findEntryFallback(catalogs[i].getName(config.charset),config.charset);
            if (tar!=null) continue;
            tdSrc.writeTableDefinition(catalogs[i].kind,dbTar,ft,config,pq,noRows);
        }
        // An id left in pq.overflow after the definitions are written is an error.
        if (pq.overflow.size()>0) throw ConversionErrors.newSQLException("Internal Error for unknown tableid clone",393216);

        // For each listed system table, this holds the row-array indexes of its object-id columns,
        // keyed by definition page.
        IntObjectMap tableLookup=new IntObjectMap(); // Key table page, value int[] of id column indexes
        mapObjectId(tableLookup,"MSysNavPaneGroups","ObjectId",src,config);
        mapObjectId(tableLookup,"MSysNavPaneGroupsToObjects","ObjectId",src,config);
        mapObjectId(tableLookup,"MSysQueries","ObjectId",src,config);
        mapObjectIdPair(tableLookup,"MSysObjects","Id","ParentId",src,config);
        mapObjectIdPair(tableLookup,"MSysComplexColumns","ConceptualTableID","FlatTableID",src,config);

        for (int j=0;j<catalogs.length; j++) {
            TableDefinition tdSrc=openTableDef(catalogs[j],false,src,config.charset);
            TableMetadata tar=dbTar.findEntry(catalogs[j].getName(config.charset),config.charset,true);
            TableDefinition tdTar;
            // A table missing from the target is opened at the page recorded for its id in
            // pq.slots. The low 24 bits of an object id give its definition page, e.g. 0x0F000010
            // gives page 16.
            if (tar==null) tdTar=getTableDefPage(pq.slots.get(catalogs[j].kind)&0xFFFFFF,dbTar,ft);
            else tdTar=dbTar.openTableDef(tar,false,ft,config.charset);
            // readOnly tables copy their rows unless noRows is set, and copy them raw when no
            // column needs converting. MSysACEs is merged, and other tables get their object ids
            // translated.
            if (tdSrc.readOnly) {
                if (!noRows) {
                    if (requiresRebuild(tdSrc,tdTar)) copyRowsMapped(tdSrc,src,tdTar,ft,config,null,null,false);
                    else copyRows(tdSrc,src,tdTar,ft,config);
                }
            }
            else if ("MSysACEs".equalsIgnoreCase(catalogs[j].getName(config.charset))) copyRelationships(tdSrc,src,tdTar,ft,config,pq);
            else copyRowsMapped(tdSrc,src,tdTar,ft,config,pq,(int[])tableLookup.get(tdSrc.pageNumber),"MSysObjects".equalsIgnoreCase(catalogs[j].getName(config.charset)));
        }
    }

    private void mapObjectId(IntObjectMap lookup,String tableName,String fieldName,ConcurrentFile srcFile,SessionOptions config)
            throws SQLException{
        TableMetadata ent;
        ent=this.findEntry(tableName,config.charset,true);
        if (ent==null) return;
        TableDefinition td=openTableDef(ent,false,srcFile,config.charset);
        AccessColumn nav=td.findColumn(fieldName,config.charset);
        // precision serves as the column's index in the value arrays that fillRowValues fills.
        lookup.put(td.pageNumber,new int[]{nav.precision});
    }

    private void mapObjectIdPair(IntObjectMap lookup,String tableName,String oid,String pid,ConcurrentFile srcFile,SessionOptions config)
            throws SQLException{
        TableMetadata ent;
        ent=this.findEntry(tableName,config.charset,true);
        if (ent==null) return;
        TableDefinition td=openTableDef(ent,false,srcFile,config.charset);
        AccessColumn navObjectId=td.findColumn(oid,config.charset);
        AccessColumn navParentId=td.findColumn(pid,config.charset);
        lookup.put(td.pageNumber,new int[]{navObjectId.precision,navParentId.precision});
    }

    /**
     * True when any column has one of the listed field types, or when a type 1 or 12 column moves
     * between two formats where exactly one has options 0.
     */
    private static boolean requiresRebuild(TableDefinition td,TableDefinition tdNew){
        for (int i = 0; i < td.columns.length; i++) {
            AccessColumn col=td.columns[i];
            int fieldType=col.getFieldType();
            switch (fieldType){
                case -4:
                case -1:
                case 1114:
                case 1132:
                case 1133:
                case 2000:
                case 2003:
                case 2004:
                case 2005:
                case 2009:
                    return true;
                case 1:
                case 12:
                    if (td.options!=tdNew.options && (td.options==0 || tdNew.options==0)) return true;
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    private void copyRows(TableDefinition tdSrc,ConcurrentFile srcFile,TableDefinition tdTar,ConcurrentFile ft,SessionOptions config)
            throws SQLException{
        // getNextDataPage(0) gives the first data page and null ends the chain. Rows that read as null
        // are skipped.
        DataPage dp=tdSrc.getNextDataPage(0,srcFile);
        while (dp!=null){
            for (int i=0; i<dp.rowCount; i++) {
                byte[] raw=dp.readRow(i,tdSrc.database,srcFile);
                if (raw!=null)
                    tdTar.storeRow(raw,false,null,ft,config.charset);
            }
            dp=tdSrc.getNextDataPage(dp.pageNumber,srcFile);
        }
    }

    private void copyRowsMapped(TableDefinition tdSrc,ConcurrentFile srcFile,TableDefinition tdTar,ConcurrentFile ft,
                                SessionOptions config,PendingWriteQueue pq,int[] idcols,boolean preSystem)
            throws SQLException {

        Object[] values=new Object[tdSrc.columnCount];
        int[] ncols=new int[tdTar.columnCount];
        for (int i=0;i<ncols.length;i++) ncols[i]=i;
        Object[] result=new Object[tdTar.columnCount];

        // Collect map between columns
        ObjectArrayList commonCols_=new ObjectArrayList();
        for (int i=0;i<tdSrc.columnCount;i++) {
            AccessColumn f=tdSrc.columns[i];
            AccessColumn fOther=tdTar.findColumn(f.getName(config.charset),config.charset);
            if (fOther!=null) commonCols_.add(new int[]{f.precision,fOther.precision});
        }
        int[][] commonCols=new int[commonCols_.size()][];
        for (int i=0;i<commonCols_.size(); i++)
            commonCols[i]=(int[])commonCols_.elementAt(i);

        // Fresh negative ids start at -0x7FFFFFF8. For MSysObjects the start moves past the
        // highest negative id already in the target, e.g. ids -0x7FFFFFF8 and -0x7FFFFFF5 give
        // -0x7FFFFFF4.
        int nextInitialId= -0x7FFFFFF8;
        if (preSystem) { // Find the next free negative id in the target.
            int iID=tdTar.findColumn("Id",config.charset).precision;
            DataPage dp=tdTar.getNextDataPage(0,ft);
            CursorSnapshot pvs=new CursorSnapshot(tdSrc);
            while (dp!=null){
                for (int i=0;i<dp.rowCount; i++) {
                    dp.fillRowValues(result,pvs,i,tdTar,ft);
                    // A rowCount of zero or less marks a deleted slot.
                    if (pvs.rowCount<=0) continue;
                    int oid=((Number)result[iID]).intValue();
                    if (oid<0 && oid>=nextInitialId) nextInitialId=oid+1;
                }
                dp=tdTar.getNextDataPage(dp.pageNumber,ft);
            }
        }

        CursorSnapshot pvs=new CursorSnapshot(tdSrc);
        DataPage dpSrc=tdSrc.getNextDataPage(0,srcFile);
        while (dpSrc!=null) {
            for (int i=0;i<dpSrc.rowCount; i++) {
                dpSrc.fillRowValues(values,pvs,i,tdSrc,srcFile);
                if (pvs.rowCount<=0) continue;

                if (idcols!=null) {
                    boolean reserved=true; // Rows whose ids are all reserved are skipped.
                    for (int ii=0;ii<idcols.length;ii++) {
                        int got=((Number)values[idcols[ii]]).intValue();
                        // Once one id column is not reserved, it and every later id column are
                        // translated; reserved ids before it are kept.
                        if (reserved) reserved=pq.table.containsKey(got);
                        if (!reserved) {
                            int newt=pq.slots.get(got);
                            // A negative MSysObjects id with no mapping gets the next fresh id.
                            // The id is recorded so later rows translate it the same way.
                            if (newt==Integer.MIN_VALUE && preSystem && got<0) {
                                newt=nextInitialId;
                                pq.slots.put(got,newt);
                                nextInitialId++;
                            }
                            values[idcols[ii]]=new Integer(newt);
                        }
                    }
                    if (reserved) continue;
                }
                for (int i2=0;i2<commonCols.length; i2++)
                    result[commonCols[i2][1]]=values[commonCols[i2][0]];
                tdTar.storeRow(tdTar.encodeRecord(ncols,result,null,ft,config.charset),false,null,ft,config.charset);
            }
            dpSrc=tdSrc.getNextDataPage(dpSrc.pageNumber,srcFile);
        }
    }

    /**
     * Target ACE rows are grouped by ObjectId. The first time a translated source id has no group,
     * the rows of the target's Tables object are written for it with ObjectId replaced. Ids that
     * already have target rows are left alone. Only the source ObjectId is used.
     */
    private void copyRelationships(TableDefinition tdSrc,ConcurrentFile src,TableDefinition tdTar,ConcurrentFile ft,SessionOptions config,PendingWriteQueue pq)
            throws SQLException {
        int ioid=tdSrc.findColumn("ObjectId",config.charset).precision;
        int ioidTar=tdTar.findColumn("ObjectId",config.charset).precision;
        int iacm=tdTar.findColumn("ACM",config.charset).precision;
        DataPage dpTar=tdTar.getNextDataPage(0,ft);
        IntObjectMap aces=new IntObjectMap();

        CursorSnapshot pvs=new CursorSnapshot(tdSrc);
        Object[] grisb=new Object[tdTar.columnCount];
        while (dpTar!=null){
            for (int i=0; i<dpTar.rowCount; i++) {
                dpTar.fillRowValues(grisb,pvs,i,tdTar,ft);
                if (pvs.rowCount<=0) continue;

                int oid=((Number)grisb[ioidTar]).intValue();
                {
                    ObjectArrayList g=(ObjectArrayList)aces.get(oid);
                    if (g==null) {g=new ObjectArrayList(); aces.put(oid,g);}
                    // The row is copied because grisb is refilled for every row.
                    g.add(ArrayUtil.copyValues(grisb));
                }
            }
            dpTar=tdTar.getNextDataPage(dpTar.pageNumber,ft);
        }
        int targetTablesId=tdTar.database.tablesObjectId;
        ObjectArrayList aesAny=(ObjectArrayList) aces.get(targetTablesId);
        // If the target has no rows for Tables, one default row with ACM 0xFFFFF is made up.
        if (aesAny==null) {
            aesAny=new ObjectArrayList();
            aces.put(targetTablesId, aesAny);
            aesAny.add(new Object[]{new Integer(targetTablesId),new byte[]{(byte)0xA6,0x33},
                    new Integer(0xFFFFF),Boolean.FALSE});
        }

        Object[] values=new Object[tdSrc.columnCount];
        int[] ncols=new int[tdTar.columnCount];
        for (int i=0;i<ncols.length;i++) ncols[i]=i;
        {
            DataPage dp=tdSrc.getNextDataPage(0,src);
            CursorSnapshot pvs2=new CursorSnapshot(tdSrc);
            while (dp!=null){
                for (int i=0;i<dp.rowCount; i++) {
                    dp.fillRowValues(values,pvs2,i,tdSrc,src);
                    if (pvs2.rowCount<=0) continue;
                    int ooid=((Number)values[ioid]).intValue();
                    int nid=pq.slots.get(ooid);
                    ObjectArrayList g=(ObjectArrayList) aces.get(nid);
                    if (g==null) {
                        g=new ObjectArrayList();
                        aces.put(nid,g);
                        for (int j=0;j<aesAny.size(); j++){
                            Object[] vals=(Object[]) aesAny.elementAt(j);
                            // For ids of zero or below, only template rows whose ACM is 0xFFFFF,
                            // 0xF00FE or 0xFFEFF are copied.
                            if (nid>0 || (((Number)vals[iacm]).intValue())==0xFFFFF
                                    ||(((Number)vals[iacm]).intValue())==0xF00FE || (((Number)vals[iacm]).intValue())==0xFFEFF) {
                                Object[] vals2= ArrayUtil.cloneArray(vals);
                                vals2[ioidTar]=new Integer(nid);
                                g.add(vals2);
                            }
                        }
                        for (int j=0;j<g.size();j++) {
                            Object[] vals2= (Object[])g.elementAt(j);
                            tdTar.storeRow(tdTar.encodeRecord(ncols,vals2,null,ft,config.charset),
                                    false,null,ft,config.charset);
                        }
                    }
                }
                dp=tdSrc.getNextDataPage(dp.pageNumber,src);
            }
        }
    }

    protected synchronized ResultTable getObjectsTable(ConcurrentFile f,String charset)throws SQLException{
        return objectsTable;
    }

    /**
     * Rebuilds the catalog from the table at page 2 and drops the name cache so it is rebuilt from
     * the new groups.
     */
    protected synchronized void loadCatalog(ConcurrentFile f)throws SQLException{
        TableDefinition td=getTableDefPage(2,this, f);
        entryCache=null;
        catalogGroups=ObjectArrayList.newArrays(13,20);
        AccessColumn navId=td.findColumn("Id",charsetName);
        AccessColumn navName=td.findColumn("Name",charsetName);
        AccessColumn navType=td.findColumn("Type",charsetName);
        AccessColumn navFlags=td.findColumn("Flags",charsetName);
        AccessColumn navSchema=td.findColumn("Database",charsetName);
        AccessColumn navRemark=td.findColumn("Connect",charsetName);
        AccessColumn navCatalog=td.findColumn("ForeignName",charsetName);
        AccessColumn navRawName=td.findColumn("LvProp",charsetName);
        AccessColumn navPid=td.findColumn("ParentId",charsetName);

        Object[] values=new Object[td.columnCount];
        CursorSnapshot pvs=new CursorSnapshot(td);

        ObjectArrayList all=new ObjectArrayList();

        DataPage dp;
        int dpPageNum=0;
        while ((dp=td.getNextDataPage(dpPageNum,f))!=null){
            for (int i=0; i<dp.rowCount; i++) {
                dp.fillRowValues(values,pvs,i,td,f);
                if (pvs.rowCount==0) continue;

                TableMetadata te=new TableMetadata();
                // Row values are indexed by each column's length field.
                te.setName(values[navName.length]);
                // The type is masked to 0..127, so every type from 12 up lands in group 12.
                te.type=(ValueConverter.toInt(values[navType.length],charsetName)&0x7F);
                te.kind=ValueConverter.toInt(values[navId.length],charsetName);
                te.flags=ValueConverter.toInt(values[navFlags.length],charsetName);
                te.schema=ValueConverter.toStr(values[navSchema.length],charsetName);
                te.remarks=ValueConverter.toStr(values[navRemark.length],charsetName);
                te.catalog=ValueConverter.toStr(values[navCatalog.length],charsetName);
                // The low 24 bits of Id give the definition page that openTableDef opens.
                te.id=te.kind&0xFFFFFF;
                te.rawName=(byte[])values[navRawName.length];
                if (te.type>=0 && te.type<12)
                    catalogGroups[te.type].add(te);
                else catalogGroups[12].add(te);
                if (te.type==3) {
                    // tablesObjectId selects the template rows in copyRelationships.
                    if ("Tables".equals(te.getName(charsetName))) tablesObjectId=te.kind;
                    else if ("Relationships".equals(te.getName(charsetName))) relationshipsObjectId=te.kind;
                }
                all.add(new Object[]{values[navId.length],values[navName.length],values[navType.length],values[navFlags.length],values[navPid.length]});
            }
            dpPageNum=dp.pageNumber;
        }
        objectsTable=new ResultTable("MSysObjects",objectsColumnNames,all,charsetName);
    }

    protected synchronized void invalidateRelationships(){
        relationshipsTable=null;
    }

    protected synchronized ResultTable getRelationshipsTable(ConcurrentFile f,String charset)throws SQLException{
        if (relationshipsTable==null) relationshipsTable=readSystemTable("MSysRelationships",relationshipsColumnNames,f,charset);
        return relationshipsTable;
    }
    protected ResultTable getComplexColumnsTable(ConcurrentFile f,String charset)throws SQLException{
        if (complexColumnsTable==null) complexColumnsTable=readSystemTable("MSysComplexColumns",complexColumnsColumnNames,f,charset);
        return complexColumnsTable;
    }
    protected synchronized ResultTable getQueriesTable(ConcurrentFile f,String charset)throws SQLException{
        // Sorted once when loaded, by Attribute and then Order.
        if (queriesTable==null) {queriesTable=readSystemTable("MSysQueries",queriesColumnNames,f,charset);queriesTable.orderBy(new String[]{"Attribute","Order"});}
        return queriesTable;
    }

    private ResultTable readSystemTable(String name,String[] cols,ConcurrentFile f,String charset)throws SQLException{
        TableDefinition td=openTableDef(findEntry(name,charset,true),false,f,charset);
        AccessColumn[] acs=new AccessColumn[cols.length];
        // The name is compared by reference, so only the literal "_rowid_" selects a row pointer
        // instead of a column.
        for (int i=0;i<acs.length; i++)
            if (cols[i]!="_rowid_") acs[i]=td.findColumn(cols[i],charset);

        ObjectArrayList all=new ObjectArrayList();
        CursorSnapshot pvs=new CursorSnapshot(td);
        Object[] values=new Object[td.columnCount];
        DataPage dp;
        int dpPageNum=0;
        while ((dp=td.getNextDataPage(dpPageNum,f))!=null){
            for (int i=0; i<dp.rowCount; i++) {
                dp.fillRowValues(values,pvs,i,td,f);
                if (pvs.rowCount==0) continue;

                Object[] rec=new Object[acs.length];
                for (int j=0;j<acs.length; j++) {
                    if (cols[j]=="_rowid_")
                        rec[j]=TableDefinition.createRowPointer(dpPageNum,i);
                    else rec[j]=values[acs[j].length];
                }
                all.add(rec);
            }
            dpPageNum=dp.pageNumber;
        }
        return new ResultTable(name,cols,all,charset);
    }

    private Object[] parseProperties(byte[] data,String charset)throws SQLException{
        if (data==null) return null;
        if (ArrayUtil.compareRegion(AccessPage.isZero(options) ?
                jet4PropertiesSignature : jet3PropertiesSignature,data, 0, 4)!=0)
            throw ConversionErrors.newSQLException("An invalid Access database properties data: "+
                    ArrayUtil.toHexString(data),139264);

        int p,pEnd;
        int rowType;
        ObjectArrayList pids=new ObjectArrayList();

        Object[] usgCols=null;
        ObjectArrayList usgs=new ObjectArrayList();
        ObjectArrayList missingCols=new ObjectArrayList();

        Object usgMissing=null;
        Object[] missingVals=null;

        p=4;
        while (p<data.length) {
            // A block starts with a 2-byte length that counts from the block start, then two
            // skipped bytes, then a 2-byte row type. Example: length 20 at offset 4 ends the block
            // at 24.
            pEnd=BigEndianWriter.readInt(data,p,2);
            p+=2;
            pEnd=p+pEnd-2;
            p+=2;
            rowType=BigEndianWriter.readInt(data,p,2);
            p+=2;
            // Type 0x80 lists the property names, each as a 2-byte size followed by the text. A
            // name's position is the id that value entries refer to, and only one such list is
            // allowed.
            if (rowType==0x80) {
                if (pids.size()>0)
                    throw ConversionErrors.newSQLException("Have more than one property name list: "+
                            ArrayUtil.toHexString(data),139264);
                while (p<pEnd) {
                    int size=BigEndianWriter.readInt(data,p,2);
                    p+=2;
                    Object pid=DataPage.readValueByType(options,Types.VARCHAR,data,p,size,charset);
                    pids.add(pid);
                    p+=size;
                }
                continue;
            }
            else if (rowType==0 || rowType==1 || rowType==2) {
                // The name list must come before any value block, because the value arrays are
                // sized from it. A value block seen first makes any entry throw.
                if (usgCols==null) usgCols=new Object[pids.size()];
                // Type 0 skips 6 bytes and its values become defaults. Types 1 and 2 begin with a
                // column-name record and start from a copy of the defaults seen so far.
                if (rowType==0) p+=6;
                else {
                    int recordEnd=BigEndianWriter.readInt(data,p,2);
                    p+=2;
                    recordEnd=p+recordEnd-2;
                    p+=2;
                    int size=BigEndianWriter.readInt(data,p,2);
                    p+=2;
                    // The name size is used only if it ends exactly at the record end; otherwise
                    // the record end wins.
                    if (p+size!=recordEnd) size=recordEnd-p;
                    usgMissing=DataPage.readValueByType(options,Types.VARCHAR,data,p,size,charset);
                    p+=size;
                    missingVals=ArrayUtil.cloneArray(usgCols);
                }

                for (;p<pEnd; ) {
                    // Each entry is a 2-byte length (not used), one skipped byte, a type code, a
                    // 2-byte property id, a 2-byte size, then the value.
                    BigEndianWriter.readInt(data,p,2); // Entry length
                    p+=2;
                    p++;
                    int type=ColumnMeta.toJdbcType(data[p]);
                    p++;
                    int pid=BigEndianWriter.readInt(data,p,2);
                    p+=2;
                    if (pid>=usgCols.length) throw ConversionErrors.newSQLException(
                            "Have more values than property names: "+
                            ArrayUtil.toHexString(data),139264);
                    int size=BigEndianWriter.readInt(data,p,2);
                    p+=2;
                    Object val=DataPage.readValueByType(options,type,data,p,size,charset);
                    p+=size;
                    if (rowType==0) usgCols[pid]=val;
                    else missingVals[pid]=val;
                }
                if (rowType==1 || rowType==2) {
                    usgs.add(usgMissing);
                    missingCols.add(missingVals);
                }
            }
            else {
                throw ConversionErrors.newSQLException("unknown row type "+rowType,139264);
            }
        }
        return new Object[]{pids,usgCols,usgs,missingCols};
    }

    /**
     * The first four bytes are reserved and later receive the block length. Row type 0x80 follows,
     * where parseProperties reads it.
     */
    private ByteBuilder buildPropertyNames(ObjectArrayList pids,String charset)throws SQLException{
        ByteBuilder g=new ByteBuilder();
        final int HDR=4;
        g.reserve(HDR);
        g.writeShort(0x80);

        for (int i=0;i<pids.size(); i++)
            DataPage.writeValueByType(options,Types.VARCHAR,g,pids.elementAt(i),charset);
        g.writeAt(0,g.size());
        return g;
    }

    /**
     * Builds one row-type-1 block for a column: a name record whose length covers its own 4-byte
     * header, then one entry per property id. The flag byte is 1 for the five boolean-like names
     * and 0 otherwise; parseProperties skips it.
     */
    private ByteBuilder buildPropertyEntry(ObjectArrayList pids,AccessColumn ac,int[] idsKind,int[] jdbcTypes,Object[] valuesPack,String charset)
            throws SQLException {
        ByteBuilder g=new ByteBuilder();
        final int HDR=4;
        g.reserve(HDR);
        final int option=0x01;
        g.writeShort(option); // Row type

        int oldMark=g.size();
        g.writeShort(0);
        g.writeShort(0);
        DataPage.writeValueByType(options,Types.VARCHAR,g,ac.getName(charset),charset);
        g.writeAt(oldMark,g.size()-oldMark);

        for (int j=0;j<idsKind.length; j++){
            oldMark=g.size();
            g.writeShort(0); // Length, filled in below
            if ("UnicodeCompression".equalsIgnoreCase((String)pids.elementAt(idsKind[j]))||
                    "AllowZeroLength".equalsIgnoreCase((String)pids.elementAt(idsKind[j]))||
                    "Required".equalsIgnoreCase((String)pids.elementAt(idsKind[j]))||
                    "AppendOnly".equalsIgnoreCase((String)pids.elementAt(idsKind[j]))||
                    "AllowMultipleValues".equalsIgnoreCase((String)pids.elementAt(idsKind[j]))) {
                g.append((byte)1); // type
            }
            else g.append((byte)0); // type
            g.append(ColumnMeta.fromJdbcType(options,jdbcTypes[j]));
            g.writeShort(idsKind[j]);
            DataPage.writeValueByType(options,jdbcTypes[j],g,valuesPack[j],charset);
            g.writeAt(oldMark,g.size()-oldMark);
        }
        g.writeAt(0,g.size());
        return g;
    }

    /**
     * Property groups whose column name doesn't match a column are skipped. AppendOnly applies
     * only to field type -1, and Expression only when atLeast3(cols.options). DecimalPlaces
     * applies only to field types 2, 8, 7 and 1112, and only for values 0..15. Columns given an
     * Expression are listed in columnOrder, which is null when there are none.
     */
    protected void applyProperties(TableDefinition cols,byte[] data,String charset)throws SQLException{
        Object[] res=parseProperties(data,charset);
        if (res==null) return;
        IntList expr=new IntList();
        ObjectArrayList pids=(ObjectArrayList)res[0];
        ObjectArrayList names=(ObjectArrayList)res[2];
        ObjectArrayList valuess=(ObjectArrayList)res[3];
        for (int k=0;k<names.size(); k++){
            String name=(String)names.elementAt(k);
            int pos=cols.findColumnIndex(name,charset);
            if (pos<0) continue;
            final AccessColumn ac;
            ac=cols.columns[pos];
            Object[] levels=(Object[])valuess.elementAt(k);
            int i;
            i=pids.indexOf("UnicodeCompression");if (i>=0&&levels[i]!=null) ac.readOnly=
                    ValueConverter.parseBoolean(levels[i],charset);
            i=pids.indexOf("AllowZeroLength");if (i>=0&&levels[i]!=null) ac.visible=
                    ValueConverter.parseBoolean(levels[i],charset);
            if (ac.getFieldType()==-1) {
                i=pids.indexOf("AppendOnly");if (i>=0&&levels[i]!=null) ac.primary=
                        ValueConverter.parseBoolean(levels[i],charset);
            }
            i=pids.indexOf("AllowMultipleValues");if (i>=0&&levels[i]!=null) ac.indexed=
                    ValueConverter.parseBoolean(levels[i],charset);
            i=pids.indexOf("Description");if (i>=0&&levels[i]!=null) ac.setName(
                    ValueConverter.toStr(levels[i],charset));
            i=pids.indexOf("DefaultValue");if (i>=0&&levels[i]!=null) ac.setDefault(levels[i]);
            // Required true sets nullable to 0; false sets it to 1.
            i=pids.indexOf("Required");if (i>=0&&levels[i]!=null) ac.setNullable(
                    (ValueConverter.parseBoolean(levels[i],charset))? 0 : 1);
            if (AccessPage.atLeast3(cols.options)) {
                i=pids.indexOf("Expression");
                if (i>=0&&levels[i]!=null) {
                    ac.setDefaultValue(levels[i]);
                    expr.add(pos);
                }
            }
            if (ac.getFieldType()==2||ac.getFieldType()==8||
                    ac.getFieldType()==7||ac.getFieldType()==1112) {
                i=pids.indexOf("DecimalPlaces");if (i>=0&&levels[i]!=null) {
                    int scale=ValueConverter.toInt(levels[i],charset);
                    if (scale>=0 && scale<=15) ac.setScale(scale);
                }
            }
        }
        cols.columnOrder=expr.size()==0?null:expr.toArray();
    }

    /**
     * Property ids 0..3 follow the order in which names are added below. The last two names are
     * listed only for versions 2, 3 and 5 and never get values here. Each property becomes its own
     * block, and null is returned when no column has any.
     */
    protected byte[] buildPropertiesBlob(AccessColumn[] acs,String charset)throws SQLException{
        boolean changed=false;
        ByteBuilder g=new ByteBuilder();
        g.write(AccessPage.isZero(options) ?
                jet4PropertiesSignature : jet3PropertiesSignature);
        ObjectArrayList pids=new ObjectArrayList();
        pids.add("DefaultValue");
        pids.add("Required");
        pids.add("AllowZeroLength");
        pids.add("Description");
        switch (options) {
            case 2:
            case 3:
            case 5:
                pids.add("AppendOnly");
                pids.add("AllowMultipleValues");
                break;
            default:break;
        }
        ByteBuilder pidBlock=buildPropertyNames(pids,charset);
        g.appendBuilder(pidBlock);
        for (int q=0;q<acs.length;q++){
            AccessColumn ac=acs[q];
            if (ac.hasDefault()) {
                changed=true;
                g.appendBuilder(buildPropertyEntry(pids,ac,new int[]{0},
                        new int[]{Types.VARCHAR},new Object[]{ac.getDefault()},charset));
            }
            if (ac.getNullable()==0) {
                changed=true;
                g.appendBuilder(buildPropertyEntry(pids,ac,new int[]{1},
                        new int[]{Types.BIT},new Object[]{Boolean.TRUE},charset));
            }
            if (!ac.visible) {
                changed=true;
                g.appendBuilder(buildPropertyEntry(pids,ac,new int[]{2},
                        new int[]{Types.BIT},new Object[]{Boolean.FALSE},charset));
            }
            if (ac.getDescription()!=null) {
                changed=true;
                g.appendBuilder(buildPropertyEntry(pids,ac,new int[]{3},
                        new int[]{Types.VARCHAR},new Object[]{ac.getDescription()},charset));
            }
        }
        if (!changed) return null; else return g.toByteArray();
    }

    protected void reloadHeader(ConcurrentFile f)throws SQLException{
        readPage(pageNumber,data,f);
        readHeader(f);
    }

    protected void reloadPage(AccessPage page,ConcurrentFile f)throws SQLException{
        readPage(page.pageNumber,page.data,f);
    }

    /**
     * Reads one or more whole pages.
     * @param pagenum The first page to read.
     * @param data The buffer to read into.
     * @param f The file to operate.
     */
    protected void readPage(int pagenum,byte[] data,ConcurrentFile f)throws SQLException{
        // Reads data.length bytes starting at pagenum, and a short read throws. A multi-page
        // buffer is processed page by page, each page with its own number. Page 0 never passes
        // through the cipher.
        if (f.read((long)pagenum*pageSize,data)!=data.length){
            throw ConversionErrors.newSQLException("An invalid Access page "+pagenum,139264);
        }
        if (pageCipher!=null && pagenum>0) {
            if (data.length==pageSize)
                pageCipher.encryptPageInPlace(pagenum,data,0);
            else for (int i=0;i<data.length/pageSize; i++){
                pageCipher.encryptPageInPlace(pagenum+i,data,i*pageSize);
            }
        }
    }

    protected void writePagePart(AccessPage page,int offset,int len,ConcurrentFile f)throws SQLException{
        // The cipher works on whole pages, so on an encrypted database a partial write rewrites
        // the whole page. Page 0 is always written as a range.
        if (pageCipher==null || page.pageNumber<=0) {
            f.writeRange((long)page.pageNumber*pageSize+offset,page.data,offset,len);
        }
        else {
            writePage(page,f);
        }
    }

    protected void writePage(AccessPage page,ConcurrentFile f)throws SQLException{
        writePageData(page.pageNumber,page.data,f);
    }

    protected void writePageData(int pagenum,byte[] data,ConcurrentFile f)throws SQLException{
        if (pageCipher!=null && pagenum>0) {
            if (data.length==pageSize)
                data=pageCipher.encryptPage(pagenum,data,0);
            else for (int i=0;i<data.length/pageSize; i++){
                // With several pages, the caller's buffer is overwritten with the encrypted bytes.
                System.arraycopy(pageCipher.encryptPage(pagenum+i,data,i*pageSize),0,
                        data,i*pageSize,pageSize);
            }
        }
        f.write((long)pagenum*pageSize,data);
    }

    /**
     * Page types 1..5 map to cache slots 0..3, with index types 3 and 4 sharing slot 2. A type
     * outside 0..5 throws an SQLException.
     */
    private static int toCacheIndex(byte pageType)throws SQLException{
        try {
            return pageCacheTypes[pageType];
        } catch (ArrayIndexOutOfBoundsException e){
            throw ConversionErrors.newSQLException("Inner Error: an unknown Access cache type "+pageType,
                    139264);
        }
    }
}
