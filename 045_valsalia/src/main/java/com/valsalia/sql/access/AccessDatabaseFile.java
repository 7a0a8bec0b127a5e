/*
 * Opens a page-structured database file, reads its header page and keeps its system catalog in
 * memory, then serves pages, allocation and copying from that state. readHeader must run first: it
 * sets the page size from fileFlags, checks the signatures, sets up the page cipher and any stored
 * password, builds the page usage map and ends with loadCatalog. loadCatalog reads the catalog
 * table into lists by object type, which the findEntry, getCatalogEntries and getTableDef methods
 * search. Pages are fetched through getPage, which looks in per-kind IntObjectCache slots when
 * caching is on and otherwise builds the page with createPage. copyDatabaseObjects copies catalog
 * objects, table definitions and rows into another file, and remaps object ids through a
 * RowIdBuffer.
 */
package com.valsalia.sql.access;

import com.dorlafen.global.ArrayUtils;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CharsetCodec;
import com.dorlafen.global.Convert;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntMap;
import com.dorlafen.global.LittleEndian;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.StringMap;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.SharedFile;
import com.valsalia.global.IntObjectCache;
import com.valsalia.sql.ColumnRef;
import com.valsalia.sql.MemoryTable;

import java.io.File;
import java.sql.SQLException;

/**
 * Extends AccessPage because the header is itself page 0. readHeader fills the inherited
 * pageNumber, pageData, pageSize and fileFlags, and the other methods read pageSize and fileFlags
 * from them.
 */
class AccessDatabaseFile extends AccessPage
{
    /**
     * Two-byte little-endian values that readHeader reads at header offsets 0x38, 0x3a and 0x3c.
     */
    int                 sortOrder, codePageId, localeId;
    /**
     * Usage map built at the end of readHeader. Per allocatePage's own doc, a set bit marks a free
     * page: allocatePage clears the bit and freePage sets it.
     */
    UsageMap            pageAllocator;

    /**
     * Three-byte little-endian value that readHeader reads at header offset 0x6e.
     */
    int                 headerExtra;
    /**
     * Non-null only when readHeader sets up encryption, which happens only for fileFlags 0 or 1.
     * While it is set, reads and writes of every page numbered above 0 go through it, and page 0
     * never does.
     */
    PageDecrypter       pageCipher;

    /**
     * Owner whose refreshCommitState is called before each cached page lookup and again in
     * getTableDef to decide whether a table definition must be reloaded.
     */
    SharedAccessDatabase     database;

    /**
     * loadCatalog passes this value where other methods pass an encoding string, both to
     * findColumnByName and to the Convert calls.
     */
    private String      fileName;

    /**
     * Lazily built map from "name&objectType" to catalog entry. It is volatile so the
     * double-checked build in findEntryByTypeName publishes it whole. loadCatalog resets it to
     * null so that it is rebuilt from the new lists.
     */
    private volatile StringMap nameIndex = null;
    /**
     * Holds a byte[] for fileFlags 0, a String for fileFlags 1, or stays as it was when the header
     * holds no password. resolvePassword accepts both forms.
     */
    private Object      password;
    /**
     * Stays null when the constructor is told not to cache. Otherwise it holds four caches, and
     * cacheTypeIndex picks the slot from a page's type tag.
     */
    IntObjectCache[] pageCaches;
    /**
     * Id of the type-3 catalog entry named exactly "Tables". It stays 0 when no such entry exists.
     * copyAccessControlRows uses that object's permission rows as defaults.
     */
    protected int       tablesObjectId;
    /**
     * Id of the type-3 catalog entry named exactly "Relationships", set during loadCatalog.
     */
    protected int       relationshipsObjectId;
    /**
     * loadCatalog replaces the whole array with 13 lists. Slots 0 to 11 hold entries by object
     * type, and slot 12 collects every entry whose masked type falls outside that range.
     */
    private ObjectList[] catalogEntries;                                // parsed catalog entries, by object type

    /**
     * These give the column order of each in-memory system table. buildSystemTable looks every
     * name up in the stored table except the literal "_rowid_", which none of these lists contain.
     */
    private static final String SYSOBJECTS_COLUMNS[]      = { "Id", "Name", "Type", "Flags", "ParentId"                                           };
    private static final String RELATIONSHIPS_COLUMNS[]   = { "szRelationship", "szColumn", "szReferencedObject", "szReferencedColumn", "grbit", "icolumn", "szObject" };
    private static final String COMPLEX_COLUMNS_COLUMNS[] = { "ColumnName", "ConceptualTableID", "FlatTableID", "ComplexTypeObjectID", "ComplexID" };
    private static final String QUERIES_COLUMNS[]         = { "Attribute", "Name1", "Name2", "Expression", "Flag", "ObjectId", "Order" };

    private MemoryTable        systemObjectsTable;
    private MemoryTable        relationshipsTable;
    private MemoryTable        complexColumnsTable;
    private MemoryTable        queriesTable;

    /**
     * The first four bytes of a column-properties blob must match one of these two tags: the first
     * when AccessPage.isZero(fileFlags) holds, otherwise the second. encodeColumnProperties writes
     * the same tag it would check.
     */
    private static final byte propertiesMagicJet4[] = { 0x4b, 0x4b, 0x44, 0x00 };
    private static final byte propertiesMagicJet3[] = { 0x4d, 0x52, 0x32, 0x00 };

    /**
     * Maps a page type tag to a cache slot. Tag 1 uses slot 0, tag 2 slot 1, tags 3 and 4 share
     * slot 2, and tag 5 uses slot 3. Tags below 0 or above 5 fall outside the array and
     * cacheIndexOf turns them into an SQLException.
     */
    private static final int cacheTypeIndex[]      = { -1, 0, 1, 2, 2, 3 };

    /**
     * Both constructor arguments of each cache, in slot order: data pages 1200, table definitions
     * 150, index pages 150, usage maps 250.
     */
    private static final int cacheSizes[]      = { 1200, 150, 150, 250 };

    /**
     * decodeHeaderSegment XORs this over the header bytes that start at offset 0x18. It uses all
     * 128 entries for fileFlags 1 and the first 126 for fileFlags 0.
     */
    private static final byte decryptKey[] = new byte[ 128 ];

    private static final byte spareKey[] = new byte[ 32 ];

    /**
     * readHeader compares this with the four header bytes at 0x3e. A mismatch means the file is
     * encrypted.
     */
    private static final byte encryptionSignature[] = new byte[ 4 ];

    /**
     * For fileFlags 0, readHeader XORs these 14 bytes with header bytes 0x42 to 0x4f to recover
     * the stored password.
     */
    private static final byte passwordMask[] = new byte[ 14 ];

    private static final byte saltBytes[] = new byte[ 6 ];

    private static final byte cipherKeyA[] = new byte[ 62 ];

    private static final byte cipherKeyB[] = new byte[ 38 ];

    private static final byte cipherKeyC[] = new byte[ 40 ];

    /**
     * Returns a copy of length bytes from the header. For fileFlags 0 and 1 it XORs the part of
     * that copy that overlaps the key window [0x18, 0x18 + keyLength) with decryptKey, so header
     * offset 0x18 meets key index 0. Other fileFlags get the bytes back unchanged.
     */
    private byte[] decodeHeaderSegment( int offset, int length )
    {
        byte[]      subData = ArrayUtils.readBytes( pageData, offset, length, length );

        if ( fileFlags == 0x00 || fileFlags == 0x01 )
        {
            int         keyStart = 0x18, keyLength = fileFlags == 0x00 ? decryptKey.length - 2 : decryptKey.length;
            int         offsetLimit = offset + length;

            // The loop is clamped to the overlap of the request and the window. For offset 0x3e
            // and length 4, from is 0x3e and to is 0x42, so the copy's bytes 0 to 3 are XORed with
            // key bytes 0x26 to 0x29. A request that lies wholly outside the window gives from >=
            // to, and the copy is left as read.
            int         from = offset > keyStart ? offset : keyStart;
            int         to = offsetLimit > keyStart + keyLength ? keyStart + keyLength : offsetLimit;

            if ( from < to )
                for ( int i = from; i < to; i++ )
                    subData[ i - offset ] ^= decryptKey[ i - keyStart ];
        }

        return subData;
    }

    /**
     * A String password is returned as stored. A byte[] password is decoded with the caller's
     * encoding, so the same bytes can give different text under different encodings.
     */
    public String resolvePassword( String encoding )
    {
        if ( password instanceof String )
            return (String)password;

        return CharsetCodec.decode( (byte[])password, encoding );
    }

    /**
     * Empties every page cache, each under its own lock, so that later getPage calls reread from
     * disk. It then flags the cached catalog entries of object types 3 and 1 as stale and calls
     * reloadHeader, which reparses page 0 and replaces catalogEntries through loadCatalog. It
     * assumes caching was enabled.
     */
    protected synchronized void flushCaches( SharedFile handler ) throws SQLException
    {
        for ( int i = 0; i < pageCaches.length; i++ )
            synchronized ( pageCaches[i] )
            {
                pageCaches[i].clear();
            }

        for ( int i = 0; i < catalogEntries.length; i++ )
            if ( i == 3 || i == 1 )
                for ( int j = 0; j < catalogEntries[i].size(); j++ )
                    ((CatalogEntry)catalogEntries[i].get( j )).stale = true;

        reloadHeader( handler );
    }

    /**
     * Only stores references and, if cached is true, creates the four caches sized from
     * cacheSizes. Nothing is read here, so readHeader must run before any page, catalog or
     * allocation call, because those rely on pageSize, fileFlags and catalogEntries.
     */
    protected AccessDatabaseFile( SharedAccessDatabase database, String fileName, boolean cached ) throws SQLException
    {
        this.database = database;
        this.fileName = fileName;

        if ( cached )
        {
            pageCaches = new IntObjectCache[ 4 ];
            for ( int i = 0; i < pageCaches.length; i++ )
                pageCaches[i] = new IntObjectCache( cacheSizes[i], cacheSizes[i] );
        }
    }

    /**
     * Drops the page from the slot chosen by its own tag, so the next getPage for that number
     * rereads the file. Without caching it does nothing.
     */
    protected void releasePage( AccessPage page ) throws SQLException
    {
        if ( pageCaches != null )
            pageCaches[ cacheIndexOfPage( page ) ].remove( page.pageNumber );
    }

    /**
     * Returns a cached page when caching is on and the page is present. Otherwise it builds the
     * page with createPage into a fresh page-size buffer and caches it. pageType -1 asks for an
     * index page of either kind.
     */
    private static AccessPage getPage( byte pageType, int pageNumber, AccessPage parent, AccessDatabaseFile file, SharedFile handler ) throws SQLException
    {
        AccessPage      page = null;

        if ( file.pageCaches != null )
        {
            // Called before every cached lookup, and only when caching is on.
            file.database.refreshCommitState( false );

            // an index page may be cached as either of the two index kinds
            if ( pageType == -1 )
            {
                page = (AccessPage)file.pageCaches[ cacheIndexOf( (byte)4 ) ].get( pageNumber );

                if ( page == null )
                    page = (AccessPage)file.pageCaches[ cacheIndexOf( (byte)3 ) ].get( pageNumber );
            }
            else
                page = (AccessPage)file.pageCaches[ cacheIndexOf( pageType ) ].get( pageNumber );
        }

        if ( page == null )
        {
            // A new buffer is used for each miss, so a cached page object never shares its bytes
            // with another page.
            page = createPage( pageType, pageNumber, new byte[ file.pageSize ], parent, file, handler );
            // The page is stored under the slot for its own tag, not the requested one. This
            // matters for pages tagged 9, which cacheIndexOfPage files with data or index pages.
            if ( file.pageCaches != null )
                file.pageCaches[ cacheIndexOfPage( page ) ].put( page.pageNumber, page );
        }

        return page;
    }

    /**
     * Fills pageData from the file (decrypted when a cipher is set), checks that the page's tag
     * fits the requested type, then builds the matching page object and runs its parse step. A
     * type-2 request also reads the full table definition through file and handler.
     */
    private static AccessPage createPage( byte pageType, int pageNumber, byte pageData[], AccessPage parent, AccessDatabaseFile file, SharedFile handler ) throws SQLException
    {
        AccessPage      page;

        // Page numbers must fit in 24 bits, the same width that loadCatalog and
        // copyDatabaseObjects take from the low bits of an object id. So 0x00fffffe is the highest
        // page accepted.
        if ( pageNumber >= 0x00ffffff || pageNumber < 0 )
            throw ErrorFactory.create( "An invalid Access database page " + pageNumber, 139264 );
        file.writePageBytes( pageNumber, pageData, handler );

        // A tag is accepted when it equals the requested type, or when -1 was requested and the
        // tag is 3 or 4. A tag of 9 is also accepted for requests of -1 or 1: a data-page request
        // for a page tagged 9 passes, while a table-definition request for it throws.
        if ( pageType != pageData[ 0x00 ] && ( pageType != -1 || pageData[ 0x00 ] != 4 && pageData[ 0x00 ] != 3 ) )
        {
            if ( pageData[ 0x00 ] != 9 || pageType != -1 && pageType != 1 )
                throw ErrorFactory.create( "An unexpected " + pageTypeName( pageType ) + " " + pageNumber + " with tag " + pageTypeName( pageData[ 0x00 ] ), 139264 );
        }

        switch ( pageType )
        {
        case -1 : 
        case 3 : 
        case 4 : 
            page = new AccessIndexPage( parent, pageNumber, pageData );
            ((AccessIndexPage)page).parseHeader();
            break;

        case 1 : 
            page = new DataPage( parent, pageNumber, pageData );
            ((DataPage)page).readHeader();
            break;

        case 2 : 
            page = new AccessTable( parent, pageNumber, pageData );
            ((AccessTable)page).readTableDefinition( file, handler );
            break;

        case 5 : 
            page = new UsageMapPage( parent, pageNumber, pageData );
            ((UsageMapPage)page).validatePage();
            break;

        default :
            throw ErrorFactory.create( "An unknown Access database page " + pageNumber, 139264 );
        }

        return page;
    }

    /**
     * A table definition page's parent is the file itself, and it is cached in slot 1.
     */
    protected static AccessTable loadTableDefPage( int pageNumber, AccessDatabaseFile file, SharedFile handler ) throws SQLException
    {
        return (AccessTable)getPage( (byte)2, pageNumber, file, file, handler );
    }

    /**
     * Data pages keep the caller's parent, for example the table being scanned.
     */
    protected static DataPage loadDataPage( int pageNumber, AccessPage parent, AccessDatabaseFile file, SharedFile handler ) throws SQLException
    {
        return (DataPage)getPage( (byte)1, pageNumber, parent, file, handler );
    }

    protected static UsageMapPage loadUsageMapPage( int pageNumber, AccessDatabaseFile file, SharedFile handler ) throws SQLException
    {
        return (UsageMapPage)getPage( (byte)5, pageNumber, file, file, handler );
    }

    /**
     * Index pages are read through the file held as table.database, not through this instance.
     */
    protected static AccessIndexPage loadIndexPage( int pageNumber, AccessPage parent, AccessTable table, SharedFile handler ) throws SQLException
    {
        return (AccessIndexPage)getPage( (byte)-1, pageNumber, parent, table.database, handler );
    }

    /**
     * Lowers recursionDepth on the returned page. When caching is on, that page may be the cached
     * instance, so later loads of the same page see the lowered value while it stays cached.
     */
    protected static AccessIndexPage loadIndexPageForUpdate( int pageNumber, AccessPage parent, AccessTable table, SharedFile handler ) throws SQLException
    {
        AccessIndexPage         result = loadIndexPage( pageNumber, parent, table, handler );

        result.recursionDepth--;
        return result;
    }

    /**
     * Collects catalog entries in a fixed order: type 1, then type 6, then type 5. types filters
     * by type name; null means all types. Type-1 entries carrying any of the flag bits 0x80000002
     * are left out unless showHidden is true.
     */
    protected CatalogEntry[] getCatalogEntries( String types[], String encoding, boolean showHidden ) throws SQLException
    {
        ObjectList  result = new ObjectList( catalogEntries[1].size() );
        CatalogEntry entry;

        for ( int i = 0; i < catalogEntries[1].size(); i++ )
        {
            entry = (CatalogEntry)catalogEntries[1].get( i );
            if ( types != null )
                if ( ArrayUtils.indexOfString( types, entry.getTypeName() ) < 0 )
                    continue;
            if ( !showHidden && ( entry.flags & 0x80000002 ) != 0 )
                continue;
            result.add( entry );
        }
        // A type-6 entry is listed only when its Connect value (parentName) is null, its
        // ForeignName (fileName) and Database (path) values are set, and that path names an
        // existing file on disk.
        if ( types == null || ArrayUtils.indexOfString( types, AccessPage.objectTypeName( 6 ) ) >= 0 )
            for ( int i = 0; i < catalogEntries[6].size(); i++ )
            {
                entry = (CatalogEntry)catalogEntries[6].get( i );
                if ( entry.parentName == null && entry.fileName != null && entry.path != null && ( new File( entry.path ) ).isFile() )
                    result.add( entry );
            }

        if ( types == null || ArrayUtils.indexOfString( types, AccessPage.objectTypeName( 5 ) ) >= 0 )
            for ( int i = 0; i < catalogEntries[5].size(); i++ )
            {
                entry = (CatalogEntry)catalogEntries[5].get( i );
                // Type-5 entries are accepted when flags is 0, exactly 0x10, or has bit 0x80,
                // 0x10000000 or 0x08000000 set. An entry with flags 0x20, for example, is rejected
                // here.
                if ( entry != null && ( entry.flags == 0 || ( entry.flags & 0x00000080 ) != 0 ||
                        entry.flags == 0x00000010 || ( entry.flags & 0x10000000 ) != 0 ||
                        ( entry.flags & 0x08000000 ) != 0 ) )
                    result.add( entry );
            }

        // This is a reference comparison, so only the PROCEDURE_TYPES array itself takes this
        // pass; an equal array built elsewhere does not. This pass also accepts flags 0x20, 0x30
        // and 0x40.
        if ( types == AccessTableTypes.PROCEDURE_TYPES )
            for ( int i = 0; i < catalogEntries[5].size(); i++ )
            {
                entry = (CatalogEntry)catalogEntries[5].get( i );
                if ( entry != null && ( entry.flags == 0 || ( entry.flags & 0x00000080 ) != 0 ||
                        entry.flags == 0x00000010 || entry.flags == 0x00000020 ||
                        entry.flags == 0x00000030 || entry.flags == 0x00000040 ||
                        ( entry.flags & 0x10000000 ) != 0 || ( entry.flags & 0x08000000 ) != 0 ) )
                    result.add( entry );
            }

        // The array keeps the order of insertion, so a type-5 entry accepted by both passes
        // appears twice.
        CatalogEntry        resultArray[] = new CatalogEntry[ result.size() ];
        result.toArray( resultArray );
        return resultArray;
    }

    /**
     * With makeReal set, types 3 and 1 are searched first, and neither search checks flags, so
     * hidden and system tables are found. Otherwise, or when neither search finds the name, the
     * filtered lookup of findUsableEntry decides.
     */
    protected CatalogEntry findEntry( String name, String encoding, boolean makeReal ) 
    {
        if ( makeReal )              // look in object types 3 and 1 first
        {
            CatalogEntry        re = findEntryByTypeName( 3, name, encoding );

            if ( re == null )
                re = findEntryByTypeName( 1, name, encoding );
            if ( re != null )
                return re;
        }

        return findUsableEntry( name, encoding );
    }

    /**
     * Looks for the name among type-1 entries, then type 6, then type 5, returning null when no
     * usable entry is found.
     */
    private CatalogEntry findUsableEntry( String name, String encoding )
    {
        CatalogEntry        entry = findEntryByTypeName( 1, name, encoding );

        // A hidden type-1 match ends the search with null, even if a type-6 or type-5 entry of the
        // same name exists.
        if ( entry != null && ( entry.flags & 0x80000002 ) != 0 )
            return null;

        if ( entry == null )
            entry = findEntryByTypeName( 6, name, encoding );
        if ( entry == null )
        {
            entry = findEntryByTypeName( 5, name, encoding );
            // A type-5 entry is usable only under the same flag rule as the PROCEDURE_TYPES pass
            // in getCatalogEntries.
            if ( entry == null || !( entry.flags == 0 || ( entry.flags & 0x00000080 ) != 0 ||
                    entry.flags == 0x00000010 || entry.flags == 0x00000020 || entry.flags == 0x00000030 ||
                    entry.flags == 0x00000040 || ( entry.flags & 0x10000000 ) != 0 || 
                    ( entry.flags & 0x08000000 ) != 0 ) )
                return null;
        }

        return entry;
    }

    /**
     * Returns the definition cached on the entry. It reloads when there is none yet or when
     * refreshCommitState(makeReal) returns true; refreshCommitState is not called at all when
     * nothing is cached. A reload reads the definition page in entry.pageCount, the low 24 bits of
     * the object id, then applies the entry's LvProp property blob and stores the result back on
     * the entry.
     */
    protected AccessTable getTableDef( CatalogEntry entry, boolean makeReal, SharedFile handler, String encoding ) throws SQLException
    {
        AccessTable         table = entry.tableDef;
        boolean             shouldLoad = table == null || this.database.refreshCommitState( makeReal );

        if ( shouldLoad )
        {
            table = loadTableDefPage( entry.pageCount, this, handler );
            // flagged is true only for type-1 entries with neither of the bits 0x80000002 set.
            // copyDatabaseObjects uses it to tell these tables from the other ones.
            table.flagged = entry.objectType == 1 && ( entry.flags & 0x80000002 ) == 0;
            applyColumnProperties( table, entry.rawData, encoding );
            entry.tableDef = table;
        }
        return table;
    }

    /**
     * parentId is matched against each entry's objectType: the key for ("Orders", 1) is
     * "Orders&1". The exact-key index is tried first. A case-insensitive scan follows only when
     * AccessPage.isZero(fileFlags) and encoding is non-null.
     */
    private CatalogEntry findEntryByTypeName( int parentId, String objectName, String encoding ) 
    {
        String              key = objectName + '&' + parentId;
        Object              value;

        CatalogEntry        entry;
        StringMap           index = nameIndex;

        // The index is built at most once per catalog load, under the instance lock. Index keys
        // come from getName(null), so the exact-key lookup can miss names that getName(encoding)
        // would match, and that gap is what the scan covers.
        if ( index == null )
            synchronized ( this )
            {
                index = nameIndex;
                if ( index == null )
                {
                    index = new StringMap( 100, true );
                    for ( int i = 0; i < catalogEntries.length; i++ )
                    for ( int j = 0; j < catalogEntries[i].size(); j++ )
                    {
                        value = catalogEntries[i].get( j );
                        index.put( ((CatalogEntry)value).getName( null ) + '&' + ((CatalogEntry)value).objectType, value );
                    }
                    nameIndex = index;
                }
            }

        value = index.get( key );
        if ( value != null )
            return (CatalogEntry)value;

        if ( AccessPage.isZero( fileFlags ) && encoding != null )
        {
            int from = 0, to = catalogEntries.length;

            // A parentId inside 0..12 limits the scan to that one list. Any other value scans
            // every list, and -1 then matches any object type.
            if ( parentId >= from && parentId < to )
            {
                from = parentId;
                to = parentId + 1;
            }

            for ( int i = from; i < to; i++ )
            for ( int j = 0; j < catalogEntries[i].size(); j++ )
            {
                entry = (CatalogEntry)catalogEntries[i].get( j );
                if ( objectName.equalsIgnoreCase( entry.getName( encoding ) ) )
                    if ( ( parentId == entry.objectType || parentId == -1 ) )
                        return entry;
            }
        }

        return null;
    }

    /**
     * Usage map bits are true for free pages (freePage sets true). findNext returns 8388607
     * when no free page exists, and then the file grows by three pages.
     */
    protected synchronized int allocatePage( SharedFile handler ) throws SQLException
    {
        // findNext searches the usage map from page 0. Any other result is an existing free page,
        // which the else branch claims.
        int                 result = pageAllocator.findNext( 0, this, handler );

        if ( result == 8388607 )
        {
            // result becomes the current page count, the first page past the end. For a file of
            // 100 pages of 4096 bytes, result is 100 and newFileSize is 103 × 4096.
            result = (int) ( handler.length() / pageSize );
            long        newFileSize = (long)( result + 3 ) * pageSize;

            // Files for which AccessPage.isZero(fileFlags) holds may not exceed 1 GB, and all
            // others may not exceed 2 GB. With 2048-byte pages, result 524286 gives 524289 × 2048
            // = 1,073,743,872 bytes, just over 0x40000000, so the call throws.
            if ( newFileSize > 0x40000000L && ( newFileSize > 0x80000000L || AccessPage.isZero( fileFlags ) ) )
                throw ErrorFactory.create( "Database file " + handler + " can't beyond a maximum file size of " + ( AccessPage.isZero( fileFlags ) ? "1" : "2" ) + "GB.", 786950 );

            // Writing one byte at the last offset extends the file to the full three pages before
            // the usage map refers to them.
            handler.writeByte( newFileSize - 1, 0 );
            // Each of the three branches below returns one of the three new pages and leaves the
            // others marked free in pageAllocator, so the next allocations can use them without
            // growing the file.
            int         relPage = UsageMap.findPageOutsideBitmap( result, result + 2, pageAllocator );

            if ( relPage > 0 )
            {
                UsageMap.setBitWithHint( relPage, true, pageAllocator, new int[] { relPage == result ? result+2 : result, result + 1 }, this, handler );
                // When the map's first byte is 0, page result+1 is marked free, and the returned
                // page moves to result+2 only if relPage was result itself. Otherwise relPage is
                // marked used and returned.
                if ( pageAllocator.usageMapBytes[ 0 ] == 0 )
                {
                    UsageMap.setBit( result + 1, true, pageAllocator, this, handler );
                    if ( relPage == result )
                        result += 2;
                }
                else
                {
                    UsageMap.setBit( relPage, false, pageAllocator, this, handler );
                    result = relPage;
                }
            }
            else
            {
                relPage = UsageMap.findAllocatedPage( result, result + 2, pageAllocator, this );
                if ( relPage > 0 )
                {
                    UsageMap.setBitWithHint( relPage, false, pageAllocator, new int[] { relPage == result ? result+2 : result }, this, handler );
                    UsageMap.setBit( result + 1, true, pageAllocator, this, handler );
                    result = relPage;
                }
                else
                {
                    // Without a usable relPage, page result is taken and pages result+1 and
                    // result+2 stay free for later calls.
                    UsageMap.setBit( result, false, pageAllocator, this, handler );
                    UsageMap.setBit( result + 1, true, pageAllocator, this, handler );
                    UsageMap.setBit( result + 2, true, pageAllocator, this, handler );
                }
            }
        }
        else
        {
            // The free page is claimed. If it lies past the end of the file, the file is extended
            // to cover it: for example, page 10 of 4096 bytes with a file length of 40960 writes
            // the byte at offset 45055.
            UsageMap.setBit( result, false, pageAllocator, this, handler );
            if ( (long)( result + 1 ) * pageSize > handler.length() )
                handler.writeByte( (long)( result + 1 ) * pageSize - 1, 0 );
        }

        return result;
    }

    /**
     * The page is marked free before it is dropped from the cache, so a stale cached copy can't be
     * handed out once its number is reusable.
     */
    protected void freePage( AccessPage page, SharedFile handler ) throws SQLException
    {
        UsageMap.setBit( page.pageNumber, true, pageAllocator, this, handler );
        releasePage( page );
    }

    /**
     * Reparses the header from page 0 into a fresh buffer, then rebuilds the usage map and the
     * catalog, so every other method depends on it having run.
     */
    protected void readHeader( SharedFile handler ) throws SQLException
    {
        pageNumber = 0;
        pageData = new byte[ 4096 ];

        // read the whole first page (2K or 4K)
        int         iLen = handler.read( 0L, pageData );

        // A read that returns neither a full 2048-byte page nor a full 4096-byte page rejects the
        // file.
        if ( iLen != 2048 && iLen != 4096 )
            throw ErrorFactory.create( "An invalid Access database file", 786689 );

        // The file-kind code is read as four bytes at offset 20. The value 259 is treated the same
        // as 3.
        fileFlags = LittleEndian.readUnsigned( pageData, 20, 4 );
        if ( fileFlags == 259 )
            fileFlags = 3;

        // For these files a page is 2048 bytes, so the buffer is cut down to that size. A
        // 4096-byte page is required for the other known kinds.
        if ( AccessPage.isZero( fileFlags ) )
        {
            pageSize = 2048;
            pageData = ArrayUtils.copyRange( pageData, 0, 2048 );
        }
        else if ( AccessPage.isNonZero( fileFlags ) )
        {
            pageSize = 4096;
            if ( iLen == 2048 )
                throw ErrorFactory.create( "An invalid Access database file", 786689 );
        }
        else
            throw ErrorFactory.create( "An unknown Access database file", 786689 );

        // Page 0 must carry tag 0, the three bytes at 1 must read 1, the 15-byte signature at 0x04
        // must match the family of fileFlags (0 and 1, or 2, 3 and 5), and byte 0x13 must be 0.
        if ( getPageType() != 0 || LittleEndian.readUnsigned( pageData, 1, 3 ) != 0x01 || 
                !( ( fileFlags == 0 || fileFlags == 1 ) && ArrayUtils.regionEquals( JET_HEADER_SIGNATURE, pageData, 0x04, 15 ) == 0 ||
                   ( fileFlags == 2 || fileFlags == 3 || fileFlags == 5 ) && ArrayUtils.regionEquals( ACE_HEADER_SIGNATURE, pageData, 0x04, 15 ) == 0 ) || 
                 pageData[ 0x13 ] != 0x00 )
                throw ErrorFactory.create( "An invalid Access database page " + pageNumber, 139264 );

        sortOrder = LittleEndian.readUnsigned( pageData, 0x38, 2 );
        codePageId = LittleEndian.readUnsigned( pageData, 0x3a, 2 );
        localeId = LittleEndian.readUnsigned( pageData, 0x3c, 2 );
        headerExtra = LittleEndian.readUnsigned( pageData, 0x6e, 3 );
        // regionEquals returns 0 on a match, as the signature checks above rely on. So a
        // difference here marks the file as encrypted. Only fileFlags 0 and 1 can build a
        // PageDecrypter, from the four header bytes at 0x3e after decodeHeaderSegment; other kinds
        // are refused.
        if ( ArrayUtils.regionEquals( AccessDatabaseFile.encryptionSignature, pageData, 0x3e, 4 ) != 0 )
            switch ( fileFlags )
            {
            case 0x00 :
            case 0x01 :
                pageCipher = new PageDecrypter( pageSize, decodeHeaderSegment( 0x3e, 4 ) );
                break;

            default :
                throw ErrorFactory.create( "An unsupported encrypted Access database file", 786689 );
            }

        switch ( fileFlags )
        {
        case 0x00 :
            // The mask is copied and XORed with the header bytes, and trailing zero bytes are
            // trimmed. An empty result stores no password.
            byte        decodePass[] = ArrayUtils.copyOf( passwordMask );
            for ( int i = 0; i < decodePass.length; i++ )
                decodePass[ i ] ^= pageData[ i + 0x42 ];
            decodePass = ArrayUtils.trimTrailing( decodePass, (byte)0 );

            if ( decodePass != null && decodePass.length > 0 )
                password = decodePass;
            break;

        case 0x01 :
            // RC4-style decoding of the 128 header bytes holding the password
            byte[]      s = new byte[ 128 ];
            // The 128 header bytes from 0x18 are copied into s and decoded in place. pageData
            // itself is not changed.
            ArrayUtils.arrayCopy( pageData, 0x18, s, 0, s.length );
            int[]       k = new int[ 4 ];
            int[]       b = new int[ 256 + 2 ];

            int         n = 0;
            int         x = 0, y = 0;
    
            // b starts as the identity permutation of 0..255. Its two extra slots, 0x100 and
            // 0x101, hold the y and x counters between the scheduling and output steps.
            for ( int i = 0; i <= 0x00ff; i++ )
                b[ i ] = i;
            // Key scheduling: each step adds the next word of k, cycling through its four entries,
            // and swaps b[i] with b[n].
            for ( int i = 0; i <= 0x00ff; )
            {
                n = ( k[ x ] + b[ i ] + n ) & 0x800000ff;
                
                int         temp = b[ i ]; 
                b[ i ] = b[ n ];
                b[ n ] = temp;
    
                x = ( x + 1 ) % k.length;
                i++;
            }
    
            y = b[ 0x100 ];
            x = b[ 0x101 ];
            // Output step: y and x advance, b[y] and b[x] are swapped, and the byte at b[b[y] +
            // b[x]] is XORed into s, one byte per position across all 128.
            for ( int i = 1; i <= s.length; i++ )
            {
                y = 255 & ( y + 1 );
                x = 255 & ( b[ y ] + x ); 
                int temp = b[ y ];
                b[ y ] = b[ x ];
                b[ x ] = temp;
                n = 255 & ( b[ y ] + b[ x ] );
                s[ i - 1 ] ^= b[ n ];
            }
            b[ 0x100 ] = y;
            b[ 0x101 ] = x;
    
            // The eight bytes at 0x5a of the decoded block are read as a long, taken as the bits
            // of a double, and truncated to int.
            long        tmpLow = (int)Double.longBitsToDouble( LittleEndian.readLong( s, 0x5a, 8 ) );
            ByteBuilder pwBuffer = new ByteBuilder( 20 );
    
            // Twenty 16-bit values are read from offset 42. Only the low byte survives the cast to
            // byte, so each character is s[42 + 2i], XORed with the low byte of tmpLow when i is
            // even. Zero bytes are dropped.
            for ( int i = 0; i < 20; i++ )
            {
                int         value = s[ i * 2 + 42 ] + 256 * s[ i * 2 + 42 + 1 ];
    
                if ( i % 2 == 0 )
                    value = (int)( value ^ tmpLow );

                byte        c = (byte)value;
                if ( c != 0 )
                    pwBuffer.writeByte( c );
            }
    
            // The password stays unchanged when every decoded byte is zero.
            if ( pwBuffer.size() > 0 )
                password = pwBuffer.toString( "UTF-8" );
            break;

        default :
            break;
        }

        // load the page usage map
        pageAllocator = new UsageMap( 1, 0, this, handler );

        // load all catalog information into generic structures
        loadCatalog( handler );
    }

    /**
     * Runs in three steps: map source object ids to destination ids, create the table definitions,
     * then copy rows. The copy code reads the mappings collected in rowIds.
     */
    protected void copyDatabaseObjects( SharedFile sourceHandler, AccessDatabaseFile destDb, SharedFile destHandler, ConnectionConfig options, boolean isEncryptedDb ) throws SQLException
    {
        CatalogEntry        entry, datumEntry;
        AccessTable         table;

        // pendingByRow and keyIndex in rowIds carry the id mappings from the first step to the row
        // copies. Seven fixed ids are entered as mapping to themselves; copyRowsWithIds skips a
        // row when all of its checked ids are such keys.
        RowIdBuffer         rowIds = new RowIdBuffer();

        rowIds.pendingByRow.put( 0x0f000000, new Integer( 0x0f000000 ) );
        rowIds.pendingByRow.put( 0x10000000, new Integer( 0x10000000 ) );
        rowIds.pendingByRow.put( 0x80000000, new Integer( 0x80000000 ) );
        rowIds.pendingByRow.put( 0x80000001, new Integer( 0x80000001 ) );
        rowIds.pendingByRow.put( 0x0f000001, new Integer( 0x0f000001 ) );
        rowIds.pendingByRow.put( 0x0f000002, new Integer( 0x0f000002 ) );
        rowIds.pendingByRow.put( 0x0f000003, new Integer( 0x0f000003 ) );

        CatalogEntry        tables[];

        // first, build the database object map
        CatalogEntry        dests[] = getCatalogEntries( null, options.encoding, true );
        // Hidden objects are included, and each one found in the destination under the same name
        // and object type has its id mapping recorded and flushed.
        for ( int i = 0; i < dests.length; i++ )
        {
            entry = dests[i];
            datumEntry = destDb.findEntryByTypeName( entry.objectType, entry.getName( options.encoding ), options.encoding );

            if ( datumEntry != null )
            {
                rowIds.pendingByRow.put( entry.type, new Integer( datumEntry.type ) );  
                rowIds.flushPending( entry.type, datumEntry.type, destHandler );
            }
        }

        // now before we copy any actual data, copy/create all tables
        String        typeNames[] = { "SYSTEM TABLE", "TABLE" };
        // Only system tables and tables are copied, in catalog order.
        tables = getCatalogEntries( typeNames, options.encoding, true );
        for ( int i = 0; i < tables.length; i++ )
        {
            table = getTableDef( tables[i], false, sourceHandler, options.encoding );
            datumEntry = null;
            // Only tables that are not flagged may reuse a destination table of the same name.
            // Flagged tables are always created anew by writeDefinition.
            if ( !table.flagged )
                datumEntry = destDb.findUsableEntry( tables[i].getName( options.encoding ), options.encoding );

            if ( datumEntry == null )
                table.writeDefinition( tables[i].type, destDb, destHandler, options, rowIds, isEncryptedDb );
        }

        // Any id left in overflowMap after all definitions are written counts as an internal
        // failure, and the copy stops before any rows are written.
        if ( rowIds.overflowMap.size() > 0 )
            throw ErrorFactory.create( "Internal Error for unknown tableid clone", 393216 );

        // Keys are a table's definition page number in the source, and values are the indexes of
        // the columns that hold object ids. A table that isn't present simply has no entry.
        IntMap hintMap = new IntMap();
        addColumnIdMapping( hintMap, "MSysNavPaneGroups", "ObjectId", sourceHandler, options );
        addColumnIdMapping( hintMap, "MSysNavPaneGroupsToObjects", "ObjectId", sourceHandler, options );
        addColumnIdMapping( hintMap, "MSysQueries", "ObjectId", sourceHandler, options );
        addTwoColumnIdMapping( hintMap, "MSysObjects", "Id", "ParentId", sourceHandler, options );
        addTwoColumnIdMapping( hintMap, "MSysComplexColumns", "ConceptualTableID", "FlatTableID", sourceHandler, options );

        // now copy the rows
        for ( int i = 0; i < tables.length; i++ )
        {
            table = getTableDef( tables[i], false, sourceHandler, options.encoding );
            // The destination entry is found by name, with makeReal set so that hidden system
            // tables are matched.
            datumEntry = destDb.findEntry( tables[i].getName( options.encoding ), options.encoding, true );

            // A table created by writeDefinition is found through the id recorded for it in keyIndex. The
            // low 24 bits of that id are its definition page.
            AccessTable         targetDef = datumEntry == null ? loadTableDefPage( rowIds.keyIndex.get( tables[i].type ) & 0x00ffffff, destDb, destHandler ) : destDb.getTableDef( datumEntry, false, destHandler, options.encoding );
            // Flagged tables are skipped entirely when copying into an encrypted database.
            // Otherwise their rows are copied column by column when requiresSpecialCopy demands
            // it, and as raw row bytes when it doesn't.
            if ( table.flagged )
            {
                if ( !isEncryptedDb )
                    if ( requiresSpecialCopy( table, targetDef ) )
                        copyRowsWithIds( table, sourceHandler, targetDef, destHandler, options, null, null, false );
                    else
                        copyRows( table, sourceHandler, targetDef, destHandler, options );
            }
            else
                if ( "MSysACEs".equalsIgnoreCase( tables[i].getName( options.encoding ) ) )
                    copyAccessControlRows( table, sourceHandler, targetDef, destHandler, options, rowIds );
                else
                    copyRowsWithIds( table, sourceHandler, targetDef, destHandler, options, rowIds, (int[])hintMap.get( table.pageNumber ), "MSysObjects".equalsIgnoreCase( tables[i].getName( options.encoding ) ) );
        }
    }

    /**
     * Records one object-id column for a table found by name. Nothing is recorded when the table
     * is absent.
     */
    private void addColumnIdMapping( IntMap hintMap, String tableName, String columnName, SharedFile sourceHandler, ConnectionConfig options ) throws SQLException
    {
        CatalogEntry        obj = findEntry( tableName, options.encoding, true );

        if ( obj != null )
        {
            AccessTable         table = getTableDef( obj, false, sourceHandler, options.encoding );
            hintMap.put( table.pageNumber, new int[]{ table.findColumnByName( columnName, options.encoding ).getIndex() } );
        }
    }

    /**
     * Records two object-id columns of one table, in the given order, which is also the order
     * copyRowsWithIds checks them in.
     */
    private void addTwoColumnIdMapping( IntMap hintMap, String tableName, String columnName1, String columnName2, SharedFile sourceHandler, ConnectionConfig options ) throws SQLException
    {
        CatalogEntry        obj = findEntry( tableName, options.encoding, true );

        if ( obj != null )
        {
            AccessTable         table = getTableDef( obj, false, sourceHandler, options.encoding );
            hintMap.put( table.pageNumber, new int[]{ table.findColumnByName( columnName1, options.encoding ).getIndex(), table.findColumnByName( columnName2, options.encoding ).getIndex() } );
        }
    }

    /**
     * Returns true at the first source column whose JDBC type can't be copied as raw row bytes.
     * These include LONGVARCHAR (-1), LONGVARBINARY (-4), JAVA_OBJECT (2000), CLOB, BLOB, ARRAY,
     * SQLXML and the other listed codes.
     */
    private static boolean requiresSpecialCopy( AccessTable src, AccessTable dest )
    {
        for ( int i = 0; i < src.columns.length; i++ )
            switch ( src.columns[ i ].getType() )
            {
            case -1 :
            case -4 :
            case 2000 :
                return true;

            case 12 :
            case 1 : 
                // CHAR and VARCHAR columns force the column-by-column copy only when the two
                // files' fileFlags differ and one of them is 0. Files with fileFlags 2 and 3 copy
                // text raw, while 0 and 2 do not.
                if ( src.fileFlags != dest.fileFlags && ( src.fileFlags == 0 || dest.fileFlags == 0 ) )
                    return true;
                break;

            case 2005 :  
            case 2004 :  
            case 2003 :  
            case 1114 :  
            case 1132 :  
            case 1133 :  
            case 2009 :  
                return true;

            default :
                break;
            }

        return false;
    }

    /**
     * Walks the source data pages from getNextDataPage(0) and writes each non-null row's bytes
     * unchanged into the destination. It relies on both tables having the same row layout.
     */
    private void copyRows( AccessTable srcTable, SharedFile sourceHandler, AccessTable destTable, SharedFile destHandler, ConnectionConfig options ) throws SQLException
    {
        byte[]        row;
        DataPage      page = srcTable.getNextDataPage( 0, sourceHandler );

        while ( page != null )
        {
            for ( int i = 0; i < page.recordCount; i++ )
            {
                row = page.getRowBytes( i, srcTable.database, sourceHandler );
                if ( row != null )
                    destTable.writeRecord( row, false, null, destHandler, options.encoding );
            }
            page = srcTable.getNextDataPage( page.pageNumber, sourceHandler );
        }
    }

    /**
     * Copies live rows by column name. Destination columns with no same-named source column are
     * written as null, because dstVals is cleared once and only the matched slots are overwritten
     * for each row. With null rowIds and hintCols, it copies by name without remapping.
     */
    private void copyRowsWithIds( AccessTable srcTable, SharedFile sourceHandler, AccessTable destTable, SharedFile destHandler, ConnectionConfig options, RowIdBuffer rowIds, int[] hintCols, boolean containsObjectIds ) throws SQLException
    {
        Object              srcVals[] = new Object[ srcTable.columnCount ];
        Column              newCols[] = destTable.columns;
        Object              dstVals[] = new Object[ destTable.columnCount ];

        // pairs of source and destination column indexes with the same name
        ObjectList    indexes = new ObjectList();
        for ( int i = 0; i < srcTable.columnCount; i++ )
        {
            Column column = srcTable.columns[ i ];
            ColumnRef         to = destTable.findColumnByName( column.getName( options.encoding ), options.encoding );

            if ( to != null )
                indexes.add( new int[] { column.getIndex(), to.getIndex() } );
        }

        int         vs[][] = new int[ indexes.size() ][];
        for ( int i = 0; i < indexes.size(); i++ )
            vs[ i ] = (int[])indexes.get( i );

        // Integer.MIN_VALUE + 8, the floor for newly issued negative ids.
        int         hIndex = -2147483640;
        if ( containsObjectIds )
        {
            int         idColumn = destTable.findColumnByName( "Id", options.encoding ).getIndex();

            // next free negative id after those already in the destination
            DataPage rows = destTable.getNextDataPage( 0, destHandler );
            CursorState         state = new CursorState( srcTable );
            while ( rows != null )
            {
                for ( int i = 0; i < rows.recordCount; i++ )
                {
                    rows.readRowValues( dstVals, state, i, destTable, destHandler );
                    if ( state.version > 0 )
                    {
                        int         s = ((Number)dstVals[ idColumn ]).intValue();
                        if ( s < 0 && s >= hIndex )
                            hIndex = s + 1;
                    }
                }

                rows = destTable.getNextDataPage( rows.pageNumber, destHandler );
            }
        }

        // The scan above used dstVals as a buffer, so it is cleared before copying.
        java.util.Arrays.fill( dstVals, null );
        CursorState         state = new CursorState( srcTable );
        DataPage            page = srcTable.getNextDataPage( 0, sourceHandler );
        while ( page != null )
        {
            for ( int i = 0; i < page.recordCount; i++ )
            {
                page.readRowValues( srcVals, state, i, srcTable, sourceHandler );
                // Rows whose version is not positive are skipped, in both scans.
                if ( state.version <= 0 )
                    continue;

                if ( hintCols != null )
                {
                    // rows whose ids are all reserved ones are skipped; other ids are remapped
                    boolean     copyRecord = true;
                    // The ids are checked in hint order. While every id so far is a reserved key,
                    // the row stays skippable. From the first id that isn't reserved, that id and
                    // all later ones are rewritten through keyIndex. With the hints Id and
                    // ParentId, a reserved Id and a non-reserved ParentId keep Id and remap
                    // ParentId.
                    for ( int j = 0; j < hintCols.length; j++ )
                    {
                        int         s = ((Number)srcVals[ hintCols[ j ] ]).intValue();

                        if ( copyRecord )
                            copyRecord = rowIds.pendingByRow.containsKey( s );
                        if ( !copyRecord )
                        {
                            int         mapped = rowIds.keyIndex.get( s );

                            // A keyIndex miss shows up as Integer.MIN_VALUE. In MSysObjects, a
                            // negative source id with no mapping gets the next hIndex, and that
                            // value is saved so later rows that refer to the same id get the same
                            // value.
                            if ( mapped == Integer.MIN_VALUE && containsObjectIds && s < 0 )
                            {
                                mapped = hIndex;
                                rowIds.keyIndex.put( s, mapped );
                                hIndex++;
                            }
                            srcVals[ hintCols[ j ] ] = new Integer( mapped );
                        }
                    }

                    if ( copyRecord )
                        continue;
                }

                // vs holds pairs of source and destination indexes, so each copied value moves to
                // its same-named destination column.
                for ( int j = 0; j < vs.length; j++ )
                    dstVals[ vs[ j ][ 1 ] ] = srcVals[ vs[ j ][ 0 ] ];
                destTable.writeRecord( destTable.encodeRow( newCols, dstVals, null, destHandler, options.encoding ), false, null, destHandler, options.encoding );
            }

            page = srcTable.getNextDataPage( page.pageNumber, sourceHandler );
        }
    }

    /**
     * Merges permission rows: each mapped destination object that has no rows yet gets copies of
     * the "Tables" object's rows with its own id. The source rows supply only the ObjectId; their
     * other values are not copied.
     */
    private void copyAccessControlRows( AccessTable srcTable, SharedFile sourceHandler, AccessTable destTable, SharedFile destHandler, ConnectionConfig options, RowIdBuffer rowIds ) throws SQLException
    {
        int                 srcObjIdIndex = srcTable.findColumnByName( "ObjectId", options.encoding ).getIndex();
        int                 dstIdIndex = destTable.findColumnByName( "ObjectId", options.encoding ).getIndex();
        int                 acmIndex = destTable.findColumnByName( "ACM", options.encoding ).getIndex();
        DataPage            page = destTable.getNextDataPage( 0, destHandler );

        CursorState         state = new CursorState( srcTable );
        Object              dstVals[] = new Object[ destTable.columnCount ];
        IntMap              existingPerms = new IntMap();

        // group the destination's existing entries by object id
        while ( page != null )
        {
            for ( int i = 0; i < page.recordCount; i++ )
            {
                page.readRowValues( dstVals, state, i, destTable, destHandler );
                if ( state.version <= 0 )
                    continue;

                int         key = ((Number)dstVals[ dstIdIndex ]).intValue();

                ObjectList  objperms = (ObjectList)existingPerms.get( key );
                if ( objperms == null )
                {
                    objperms = new ObjectList();
                    existingPerms.put( key, objperms );
                }
                objperms.add( ArrayUtils.copyArray( dstVals, dstVals.length ) );
            }

            page = destTable.getNextDataPage( page.pageNumber, destHandler );
        }

        // the entries of the "Tables" object serve as defaults for new objects
        ObjectList  tmpUserAcl = (ObjectList)existingPerms.get( destTable.database.tablesObjectId );
        // Without any "Tables" rows, a single synthetic default row is built in place, with the
        // values in the order the array lists them.
        if ( tmpUserAcl == null )
        {
            tmpUserAcl = new ObjectList();
            existingPerms.put( destTable.database.tablesObjectId, tmpUserAcl );
            tmpUserAcl.add( new Object[] { new Integer( destTable.database.tablesObjectId ), new byte[] { (byte)0xA6, 0x33 }, new Integer( 1048575 ), Boolean.FALSE } );
        }

        Object              srcVals[] = new Object[ srcTable.columnCount ];
        Column              newCols[] = destTable.columns;
        CursorState         srcState = new CursorState( srcTable );

        int                 srcObjId, dstObjId;

        for ( page = srcTable.getNextDataPage( 0, sourceHandler ); page != null; page = srcTable.getNextDataPage( page.pageNumber, sourceHandler ) )
        {
            for ( int i = 0; i < page.recordCount; i++ )
            {
                page.readRowValues( srcVals, srcState, i, srcTable, sourceHandler );
                if ( srcState.version <= 0 )
                    continue;

                srcObjId = ((Number)srcVals[ srcObjIdIndex ]).intValue();
                dstObjId = rowIds.keyIndex.get( srcObjId );

                // An object that already has rows, whether from the destination or from an earlier
                // row in this loop, is skipped, so each object gets its rows at most once.
                if ( existingPerms.get( dstObjId ) != null )
                    continue;

                ObjectList  newPerms = new ObjectList();
                existingPerms.put( dstObjId, newPerms );
                for ( int j = 0; j < tmpUserAcl.size(); j++ )
                {
                    Object      defaults[] = (Object[])tmpUserAcl.get( j );
                    // Objects with a positive id get every default row. Other objects get only the
                    // defaults whose ACM is one of the three listed values.
                    if ( dstObjId > 0 || ((Number)defaults[ acmIndex ]).intValue() == 1048575
                            || ((Number)defaults[ acmIndex ]).intValue() == 983294
                            || ((Number)defaults[ acmIndex ]).intValue() == 1048319 )
                    {
                        Object      tempDstVals[] = ArrayUtils.cloneArray( defaults );
                        tempDstVals[ dstIdIndex ] = new Integer( dstObjId );
                        newPerms.add( tempDstVals );
                    }
                }

                for ( int j = 0; j < newPerms.size(); j++ )
                    destTable.writeRecord( destTable.encodeRow( newCols, (Object[])newPerms.get( j ), null, destHandler, options.encoding ), false, null, destHandler, options.encoding );
            }
        }
    }

    /**
     * Returns the table built by the last loadCatalog, without reading the file.
     */
    protected synchronized MemoryTable getSystemObjectsTable( SharedFile handler, String encoding ) throws SQLException
    {
        return systemObjectsTable;
    }

    /**
     * Reads the catalog table, whose definition is on page 2, one data page at a time. It keeps
     * every row whose version is non-zero, negative values included, unlike the copy methods,
     * which need a positive version. It fills the lists by object type and collects Id, Name,
     * Type, Flags and ParentId rows for the in-memory MSysObjects table.
     */
    protected synchronized void loadCatalog( SharedFile handler ) throws SQLException
    {
        AccessTable         table = loadTableDefPage( 0x02, this, handler );
        DataPage            page;
        int                 pno = 0;

        // The name index is cleared before the lists are replaced, so a later lookup rebuilds it
        // from the new entries.
        nameIndex = null;
        catalogEntries = ObjectList.newArray( 13, 20 );

        Column              idColumn = (Column)table.findColumnByName( "Id", fileName );
        Column              nameCol = (Column)table.findColumnByName( "Name", fileName );
        Column              typeCol = (Column)table.findColumnByName( "Type", fileName );
        Column              flagsCol = (Column)table.findColumnByName( "Flags", fileName );
        Column              databaseCol = (Column)table.findColumnByName( "Database", fileName );
        Column              connectCol = (Column)table.findColumnByName( "Connect", fileName );
        Column              foreignNameCol = (Column)table.findColumnByName( "ForeignName", fileName );
        Column              lvPropCol = (Column)table.findColumnByName( "LvProp", fileName );
        Column              parentCol = (Column)table.findColumnByName( "ParentId", fileName );
        Object              values[] = new Object[ table.columnCount ];

        CursorState         state = new CursorState( table );
        ObjectList          sysRows = new ObjectList();

        CatalogEntry        entry;
        while ( ( page = table.getNextDataPage( pno, handler ) ) != null )
        {
            for ( int i = 0; i < page.recordCount; i++ )
            {
                page.readRowValues( values, state, i, table, handler );
                if ( state.version != 0 )
                {
                    entry = new CatalogEntry();

                    entry.setName( values[ nameCol.getIndex() ] );
                    // Only the low seven bits of Type count as the object type, so stored values 1
                    // and 0x81 both land in list 1.
                    entry.objectType = Convert.toInt( values[ typeCol.getIndex() ], fileName ) & 0x007f;
                    entry.type = Convert.toInt( values[ idColumn.getIndex() ], fileName );
                    entry.flags = Convert.toInt( values[ flagsCol.getIndex() ], fileName );
                    entry.path = Convert.toText( values[ databaseCol.getIndex() ], fileName );
                    entry.parentName = Convert.toText( values[ connectCol.getIndex() ], fileName );
                    entry.fileName = Convert.toText( values[ foreignNameCol.getIndex() ], fileName );
                    // The low 24 bits of the object id name the table definition page that
                    // getTableDef and openTableFrom look for.
                    entry.pageCount = entry.type & 0x00ffffff;
                    entry.rawData = (byte[])values[ lvPropCol.getIndex() ];

                    if ( entry.objectType >= 0 && entry.objectType < 12 )
                        catalogEntries[ entry.objectType ].add( entry );
                    else
                        catalogEntries[ 12 ].add( entry );

                    // These names are compared case-sensitively, and only for type-3 entries.
                    if ( entry.objectType == 3 )
                        if ( "Tables".equals( entry.getName( fileName ) ) )
                            tablesObjectId = entry.type;
                        else
                            if ( "Relationships".equals( entry.getName( fileName ) ) )
                                relationshipsObjectId = entry.type;

                    sysRows.add( new Object[] { values[ idColumn.getIndex() ], values[ nameCol.getIndex() ], values[ typeCol.getIndex() ], values[ flagsCol.getIndex() ], values[ parentCol.getIndex() ] } );
                }
            }

            // The next getNextDataPage call continues after the page just read, and ends the loop
            // by returning null.
            pno = page.pageNumber;
        }

        systemObjectsTable = new MemoryTable( "MSysObjects", SYSOBJECTS_COLUMNS, sysRows, fileName );
    }

    /**
     * Makes the next getRelationshipsTable call rebuild the table from disk.
     */
    protected synchronized void clearRelationshipsTable()
    {
        relationshipsTable = null;
    }

    /**
     * Built once on first use and then reused. Later callers get that table even if they pass
     * another encoding, until clearRelationshipsTable runs.
     */
    protected synchronized MemoryTable getRelationshipsTable( SharedFile handler, String encoding ) throws SQLException
    {
        if ( relationshipsTable == null )
            relationshipsTable = buildSystemTable( "MSysRelationships", RELATIONSHIPS_COLUMNS, handler, encoding );

        return relationshipsTable;
    }

    /**
     * Built once on first use and kept for the life of this object. Nothing shown here clears it.
     */
    protected synchronized MemoryTable getComplexColumnsTable( SharedFile handler, String encoding ) throws SQLException
    {
        if ( complexColumnsTable == null )
            complexColumnsTable = buildSystemTable( "MSysComplexColumns", COMPLEX_COLUMNS_COLUMNS, handler, encoding );

        return complexColumnsTable;
    }

    /**
     * Built once, and indexed on Attribute and Order at that point.
     */
    protected synchronized MemoryTable getQueriesTable( SharedFile handler, String encoding ) throws SQLException
    {
        if ( queriesTable == null )
        {
            queriesTable = buildSystemTable( "MSysQueries", QUERIES_COLUMNS, handler, encoding );
            queriesTable.setIndexColumns( new String[] { "Attribute", "Order" } );
         }

        return queriesTable;
    }

    /**
     * Loads the named system table through findEntry with makeReal set, so hidden tables are
     * found. It copies the listed columns of every row with a non-zero version into a MemoryTable.
     * "_rowid_" is compared by reference, so only the literal constant is replaced by a packed row
     * id.
     */
    private MemoryTable buildSystemTable( String tableName, String construction[], SharedFile handler, String encoding ) throws SQLException
    {
        CatalogEntry        entry = findEntry( tableName, encoding, true );
        AccessTable         table = getTableDef( entry, false, handler, encoding );

        ColumnRef            tableCols[] = new ColumnRef[ construction.length ];
        for ( int i = 0; i < tableCols.length; i++ )
            if ( construction[i] != "_rowid_" )
                tableCols[i] = table.findColumnByName( construction[i], encoding );

        ObjectList                 values = new ObjectList();
        CursorState                state = new CursorState( table );
        Object                    vals[] = new Object[ table.columnCount ];

        int                        pno = 0;
        for ( DataPage page; ( page = table.getNextDataPage( pno, handler ) ) != null; pno = page.pageNumber )
            for ( int i = 0; i < page.recordCount; i++ )
            {
                page.readRowValues( vals, state, i, table, handler );
                if ( state.version != 0 )
                {
                    Object                rowValue[] = new Object[ tableCols.length ];
                    for ( int j = 0; j < tableCols.length; j++ )
                        if ( construction[j] == "_rowid_" )
                            rowValue[j] = Convert.toInteger( AccessTable.packRowId( pno, i ) );
                        else
                            rowValue[j] = vals[ tableCols[ j ].getIndex() ];
                    values.add( rowValue );
                }
            }

        return new MemoryTable( tableName, construction, values, encoding );
    }

    /**
     * Decodes a property blob into four parts: the property names, the default values, and the
     * column names with their value arrays, the last two in matching order. It returns null for a
     * null blob and throws on a bad tag, a second name list, an unknown chunk type or a value
     * index past the names.
     */
    private Object[] parseProperties( byte[] propData, String encoding ) throws SQLException
    {
        if ( propData == null )
            return null;

        // check the properties header
        if ( ArrayUtils.regionEquals( AccessPage.isZero( fileFlags ) ? propertiesMagicJet4 : propertiesMagicJet3, propData, 0, 4 ) != 0 )
            throw ErrorFactory.create( "An invalid Access database properties data: " + ArrayUtils.toHex( propData ), 139264 );

        ObjectList                propertyNames = new ObjectList();
        Object                    defaultValues[] = null;

        ObjectList                returnedTableName = new ObjectList();
        ObjectList                returnedColumnNames = new ObjectList();

        Object                    tempTableName = null;
        Object                    tvals[] = null;

        int                        type;
        int                        len, currentPos = 4, vlen;
        while ( currentPos < propData.length )
        {
            // Each chunk starts with a length that counts itself. Only its low two bytes are read,
            // and two more are skipped, so a chunk of length 20 that starts at 4 ends at 24.
            len = LittleEndian.readUnsigned( propData, currentPos, 2 );
            currentPos += 2;

            int        nextPropPos = currentPos + len - 2;
            currentPos += 2;

            int        ptype = LittleEndian.readUnsigned( propData, currentPos, 2 );
            currentPos += 2;

            // property name list
            if ( ptype == 0x80 )
            {
                if ( propertyNames.size() > 0 )
                    throw ErrorFactory.create( "Have more than one property name list: " + ArrayUtils.toHex( propData ), 139264 );

                // Names are stored as a two-byte length followed by the text. Only one name list
                // may appear.
                while ( currentPos < nextPropPos )
                {
                    len = LittleEndian.readUnsigned( propData, currentPos, 2 );
                    currentPos += 2;
                    propertyNames.add( DataPage.decodeValueOfType( fileFlags, 12, propData, currentPos, len, encoding ) );
                    currentPos += len;
                }
                continue;
            }

            if ( ptype != 0x00 && ptype != 0x01 && ptype != 0x02 )
                throw ErrorFactory.create( "unknown row type " + ptype, 139264 );

            // Sized by the names read so far, so the name list must come before any value chunk.
            if ( defaultValues == null )
                defaultValues = new Object[ propertyNames.size() ];
            if ( ptype == 0x00 )
                currentPos += 6;
            else
            {
                // block naming the column the following values belong to
                int        blockLen = LittleEndian.readUnsigned( propData, currentPos, 2 );
                currentPos += 2;

                int        blockEnd = currentPos + blockLen - 2;
                currentPos += 2;

                int        tableNameLen = LittleEndian.readUnsigned( propData, currentPos, 2 );
                currentPos += 2;
                if ( currentPos + tableNameLen != blockEnd )
                    tableNameLen = blockEnd - currentPos;
                tempTableName = DataPage.decodeValueOfType( fileFlags, 12, propData, currentPos, tableNameLen, encoding );
                currentPos += tableNameLen;
                // A column's values start as a copy of the defaults, so properties absent from its
                // block inherit them.
                tvals = ArrayUtils.cloneArray( defaultValues );
            }

            while ( currentPos < nextPropPos )
            {
                // Each value entry has a two-byte entry length (read and ignored), one skipped
                // byte, a type byte, a two-byte property index, a two-byte value length and the
                // value bytes.
                LittleEndian.readUnsigned( propData, currentPos, 2 );
                currentPos += 2;
                currentPos++;
                type = AccessColumn.toJdbcType( propData[ currentPos ] );
                currentPos++;

                int        columnIndex = LittleEndian.readUnsigned( propData, currentPos, 2 );
                currentPos += 2;

                if ( columnIndex >= defaultValues.length )
                    throw ErrorFactory.create( "Have more values than property names: " + ArrayUtils.toHex( propData ), 139264 );

                vlen = LittleEndian.readUnsigned( propData, currentPos, 2 );
                currentPos += 2;

                Object    value = DataPage.decodeValueOfType( fileFlags, type, propData, currentPos, vlen, encoding );
                currentPos += vlen;

                if ( ptype == 0x00 )
                    defaultValues[ columnIndex ] = value;
                else
                    tvals[ columnIndex ] = value;
            }

            if ( ptype == 0x01 || ptype == 0x02 )
            {
                returnedTableName.add( tempTableName );
                returnedColumnNames.add( tvals );
            }
        }

        return new Object[ ] { propertyNames, defaultValues, returnedTableName, returnedColumnNames };
    }

    /**
     * Writes one name-list chunk. The length is first written as a placeholder, then patched with
     * the chunk's final size, which matches how parseProperties reads a chunk length.
     */
    private ByteBuilder encodeNameList( ObjectList names, String encoding ) throws SQLException
    {
        ByteBuilder        data = new ByteBuilder();

        data.writeInt( 0x04 );
        data.writeShort( 0x80 );
        for ( int n = 0; n < names.size(); n++ )
            DataPage.writeValueOfType( fileFlags, 12, data, names.get( n ), encoding );
        data.putInt( 0, data.size() );

        return data;
    }

    /**
     * Writes one type-1 chunk for a single column: a block naming the column, then one entry per
     * index with its value encoded as types[i]. Both the block length and the chunk length are
     * patched after writing.
     */
    private ByteBuilder encodePropertyBlock( ObjectList propertyNames, Column owner, int indexes[], int types[], Object values[], String encoding ) throws SQLException
    {
        ByteBuilder        data = new ByteBuilder();

        data.writeInt( 0x04 );
        data.writeShort( 0x01 );
        int        lpos = data.size();

        // These two shorts reserve the block's four-byte length, which putInt fills in once the
        // name is written.
        data.writeShort( 0 );
        data.writeShort( 0 );
        DataPage.writeValueOfType( fileFlags, 12, data, owner.getName( encoding ), encoding );

        data.putInt( lpos, data.size() - lpos );

        for ( int i = 0; i < indexes.length; i++ )
        {
            int               npos = data.size();

            ByteBuilder       valueData = new ByteBuilder();
            DataPage.writeValueOfType( fileFlags, types[ i ], valueData, values[ i ], encoding );
            data.writeShort( 6 + valueData.size() );
            // The entry's flag byte is 1 for the five properties named here and 0 for all others.
            if ( "UnicodeCompression".equalsIgnoreCase( (String)propertyNames.get( indexes[ i ] ) ) || "AllowZeroLength".equalsIgnoreCase( (String)propertyNames.get( indexes[ i ] ) ) || "Required".equalsIgnoreCase( (String)propertyNames.get( indexes[ i ] ) ) || "AppendOnly".equalsIgnoreCase( (String)propertyNames.get( indexes[ i ] ) ) || "AllowMultipleValues".equalsIgnoreCase( (String)propertyNames.get( indexes[ i ] ) ) )
                data.writeByte( (byte)0x01 );
            else
                data.writeByte( (byte)0x00 );

            data.writeByte( AccessColumn.toInternalType( fileFlags, types[ i ] ) );
            data.writeShort( indexes[ i ] );

            data.append( valueData );
        }

        data.putInt( 0, data.size() );
        return data;
    }

    /**
     * Registers table, read from its definition page defPage, with the catalog entry of that
     * page, as getTableDef does: the entry's column properties apply and the entry keeps it.
     */
    protected void openTableFrom( AccessTable table, int defPage, String encoding ) throws SQLException
    {
        // Takes the first entry, in any type list, whose page equals defPage. Nothing changes when
        // there is no such entry or when the catalog isn't loaded yet.
        for ( int i = 0; catalogEntries != null && i < catalogEntries.length; i++ )
            for ( int j = 0; j < catalogEntries[i].size(); j++ )
            {
                CatalogEntry    entry = (CatalogEntry)catalogEntries[i].get( j );
                if ( entry.pageCount == defPage )
                {
                    applyColumnProperties( table, entry.rawData, encoding );
                    entry.tableDef = table;
                    return;
                }
            }
    }

    /**
     * Applies the per-column blocks of a property blob to the table's columns and skips names that
     * don't resolve to a Column. It leaves table.spareColumns listing the columns that received an
     * Expression, or null when none did.
     */
    protected void applyColumnProperties( AccessTable table, byte[] propData, String encoding ) throws SQLException
    {
        Object              values[] = parseProperties( propData, encoding );
        if ( values == null )
            return;

        ObjectList    indexPops = new ObjectList();
        ObjectList    propertyNames = (ObjectList)values[ 0 ], propertyTables = (ObjectList)values[ 2 ], propertyValues = (ObjectList)values[ 3 ];
        for ( int i = 0; i < propertyTables.size(); i++ )
        {
            String              colname = (String)propertyTables.get( i );
            ColumnRef            example = table.findColumnByName( colname, encoding );

            if ( !( example instanceof Column ) )
                continue;

            Column              column = (Column)example;
            Object              val[] = (Object[])propertyValues.get( i );
            int                 index;

            // Properties are copied to column fields as the code pairs them: UnicodeCompression to
            // readOnly, AllowZeroLength to nullable, AppendOnly to autoIncrement (for type -1
            // columns only), AllowMultipleValues to dirty.
            if ( ( index = propertyNames.indexOf( "UnicodeCompression" ) ) >= 0 && val[index] != null )
                column.readOnly = Convert.toBoolean( val[ index ], encoding );

            if ( ( index = propertyNames.indexOf( "AllowZeroLength" ) ) >= 0 && val[index] != null )
                column.nullable = Convert.toBoolean( val[ index ], encoding );

            if ( column.getType() == -1 )
                if ( ( index = propertyNames.indexOf( "AppendOnly" ) ) >= 0 && val[index] != null )
                    column.autoIncrement = Convert.toBoolean( val[ index ], encoding );

            if ( ( index = propertyNames.indexOf( "AllowMultipleValues" ) ) >= 0 && val[index] != null )
                column.dirty = Convert.toBoolean( val[ index ], encoding );

            if ( ( index = propertyNames.indexOf( "Description" ) ) >= 0 && val[index] != null )
                column.setDescription( Convert.toText( val[ index ], encoding ) );

            if ( ( index = propertyNames.indexOf( "DefaultValue" ) ) >= 0 && val[index] != null )
                column.setDefault( val[ index ] );

            // A Required value of true is stored as 0 and false as 1. encodeColumnProperties uses
            // the same rule, writing Required true when getRequired() is 0.
            if ( ( index = propertyNames.indexOf( "Required" ) ) >= 0 && val[index] != null )
                column.setRequired( Convert.toBoolean( val[ index ], encoding ) ? 0 : 1 );

            // Expressions are read only when AccessPage.isVersionAtLeast3 holds for the table's
            // fileFlags.
            if ( AccessPage.isVersionAtLeast3( table.fileFlags ) && ( index = propertyNames.indexOf( "Expression" ) ) >= 0 && val[index] != null )
            {
                column.setDefaultValue( val[ index ] );
                indexPops.add( example );
            }

            // DecimalPlaces applies to column types 2, 8, 7 and 1112, and only values from 0 to 15
            // are kept.
            if ( column.getType() == 2 || column.getType() == 8 || 
                column.getType() == 7 || column.getType() == 1112 )
                if ( ( index = propertyNames.indexOf( "DecimalPlaces" ) ) >= 0 && val[index] != null )
                {
                    int        decimalDigits = Convert.toInt( val[ index ], encoding );

                    if ( decimalDigits >= 0 && decimalDigits <= 15 )
                        column.setScale( decimalDigits );
                }
        }

        // Reset on every call, so a reload without expressions clears any earlier list.
        table.spareColumns = null;
        if ( indexPops.size() > 0 )
        {
            table.spareColumns = new Column[ indexPops.size() ];
            indexPops.toArray( table.spareColumns );
        }
    }

    /**
     * Builds a property blob in the layout parseProperties reads: the tag, a name list, then one
     * block per property a column has. It returns null when no column has any property, so the tag
     * and name list are never returned alone.
     */
    protected byte[] encodeColumnProperties( Column columns[], String encoding ) throws SQLException
    {
        Column                    column;

        boolean                   hasProperties = false;
        ByteBuilder        data = new ByteBuilder();

        data.write( AccessPage.isZero( fileFlags ) ? propertiesMagicJet4 : propertiesMagicJet3 );

        ObjectList      propertyNames = new ObjectList();
        propertyNames.add( "DefaultValue" );
        propertyNames.add( "Required" );
        propertyNames.add( "AllowZeroLength" );
        propertyNames.add( "Description" );
        // For fileFlags 2, 3 and 5 the name list also carries AppendOnly and AllowMultipleValues,
        // although no value for them is written here.
        switch ( fileFlags )
        {
        case 0x02 :
        case 0x03 :
        case 0x05 :
            propertyNames.add( "AppendOnly" );
            propertyNames.add( "AllowMultipleValues" );
            break;

        default :
            break;
        }
        data.append( encodeNameList( propertyNames, encoding ) );

        for ( int j = 0; j < columns.length; j++ )
        {
            column = columns[ j ];

            if ( column.hasDefaultValue() )
            {
                hasProperties = true;
                // Indexes 0 to 3 follow the order of the name list. Text uses JDBC type 12
                // (VARCHAR) and flags use -7 (BIT).
                data.append( encodePropertyBlock( propertyNames, column, new int[] { 0x0000 }, new int[] { 12 }, new Object[] { column.getDefaultValue() }, encoding ) );
            }
    
            if ( column.getRequired() == 0 )
            {
                hasProperties = true;
                data.append( encodePropertyBlock( propertyNames, column, new int[] { 0x0001 }, new int[] { -7 }, new Object[] { Boolean.TRUE }, encoding ) );
            }
    
            // A non-nullable column is written as AllowZeroLength false, the reverse of how
            // applyColumnProperties reads that property.
            if ( column.nullable == false )
            {
                hasProperties = true;
                data.append( encodePropertyBlock( propertyNames, column, new int[] { 0x0002 }, new int[] { -7 }, new Object[] { Boolean.FALSE }, encoding ) );
            }
    
            if ( column.getDescription() != null )
            {
                hasProperties = true;
                data.append( encodePropertyBlock( propertyNames, column, new int[] { 0x0003 }, new int[] { 12 }, new Object[] { column.getDescription() }, encoding ) );
            }
        }

        return hasProperties ? data.toByteArray() : null;
    }

    /**
     * Refreshes pageData from page 0, then reparses it in readHeader, which also rebuilds the
     * usage map and the catalog.
     */
    protected void reloadHeader( SharedFile handler ) throws SQLException
    {
        writePageBytes( pageNumber, pageData, handler );
        readHeader( handler );
    }

    /**
     * Refills page.pageData from the file through writePageBytes, so the buffer ends up holding
     * the file's current content for that page.
     */
    protected void writeBackPage( AccessPage page, SharedFile handler ) throws SQLException
    {
        writePageBytes( page.pageNumber, page.pageData, handler );
    }

    /**
     * Reads pageData.length bytes at pageNumber × pageSize and throws on a short read. The offset
     * is a long because 24-bit page numbers times 4096 overflow int. A buffer holding several
     * pages is decrypted slice by slice: three pages at page 10 decrypt pages 10, 11 and 12 at
     * offsets 0, pageSize and 2 × pageSize.
     */
    protected void writePageBytes( int pageNumber, byte pageData[], SharedFile handler ) throws SQLException
    {
        if ( handler.read( pageNumber * (long) pageSize, pageData ) != pageData.length )
            throw ErrorFactory.create( "An invalid Access page " + pageNumber, 139264 );

        if ( pageCipher != null && pageNumber > 0 )
            if ( pageData.length == pageSize )
                pageCipher.decrypt( pageNumber, pageData, 0 );
            else
                for ( int i = 0; i < pageData.length / pageSize; i++ )
                    pageCipher.decrypt( pageNumber + i, pageData, i * pageSize );
    }

    /**
     * With a cipher, a partial write of any page but page 0 becomes a full-page write, because
     * pages are encrypted whole.
     */
    protected void writePageRange( AccessPage page, int off, int len, SharedFile handler ) throws SQLException
    {
        if ( pageCipher != null && page.pageNumber > 0 )
            writePage( page, handler );
        else
            handler.writeRange( page.pageNumber * (long)pageSize + off, page.pageData, off, len );
    }

    protected void writePage( AccessPage page, SharedFile handler ) throws SQLException
    {
        writePageData( page.pageNumber, page.pageData, handler );
    }

    /**
     * Encrypts pages above 0 before writing. For a multi-page buffer, the encrypted slices are
     * copied back into the caller's array, so it holds encrypted bytes after the call.
     */
    protected void writePageData( int pageNumber, byte pageData[], SharedFile handler ) throws SQLException
    {
        if ( pageCipher != null && pageNumber > 0 )
            if ( pageData.length == pageSize )
                pageData = pageCipher.encrypt( pageNumber, pageData, 0 );
            else
                for ( int i = 0; i < pageData.length / pageSize; i++ )
                    System.arraycopy( pageCipher.encrypt( pageNumber + i, pageData, i * pageSize ), 0, pageData, i * pageSize, pageSize );

         handler.write( pageNumber * (long)pageSize, pageData );
    }

    /**
     * Turns an out-of-range type tag, such as 7 or 9, into an SQLException instead of an array
     * error.
     */
    private static int cacheIndexOf( byte pageType ) throws SQLException
    {
        try
        {
            return cacheTypeIndex[ pageType ];
        }
        catch ( ArrayIndexOutOfBoundsException e )
        {
            throw ErrorFactory.create( "Inner Error: an unknown Access cache type " + pageType, 139264 );
        }
    }

    private static int cacheIndexOfPage( AccessPage page ) throws SQLException
    {
        // The slot is chosen from the page's own tag rather than the requested type, so getPage
        // and releasePage agree on it.
        byte        pageType = page.getPageType();

        // pages tagged 9 are cached with the kind of page that holds them
        if ( pageType == 9 )
            if ( page instanceof DataPage )
                pageType = 1; 
            else if ( page instanceof AccessIndexPage )
                pageType = 3;

        return cacheIndexOf( pageType );
    }


    /** Copying the database's objects into a new file (pack, truncate) is not in this release. */
    protected void packTo( SharedFile sourceHandler, AccessDatabaseFile destDb, SharedFile destHandler, ConnectionConfig options, boolean truncate ) throws SQLException
    {
        // SQLFeatureNotSupportedException is a subclass of SQLException, so it fits the declared
        // throws clause, and every call ends here.
        throw new java.sql.SQLFeatureNotSupportedException( "Packing a database is not supported in this release" );
    }
}
