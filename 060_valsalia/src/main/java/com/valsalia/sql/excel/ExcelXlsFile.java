/*
 * Parses and rebuilds the compound document container that wraps an Excel workbook stream. load
 * reads the header, collects the FAT sector list from the header and any DDFAT sectors, builds the
 * big and mini sector chains, reads the directory, moves the standard entries to fixed indexes and
 * passes the workbook entry's stream to a BiffContext. Entry contents are mapped lazily into
 * VirtualFile objects that point at blocks of the backing ByteStream instead of being copied.
 * After markDirty, save serializes the workbook into outputBuffer. writeFile then lays out the
 * header, DDFAT, entry data, mini stream, mini FAT, FAT and directory in that order, reading
 * unchanged entries back through readStream as it writes.
 */
package com.valsalia.sql.excel;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.ByteStream;
import com.valsalia.concurrent.FileConfig;
import com.valsalia.concurrent.StreamFactory;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.IntSet;
import com.valsalia.global.LittleEndian;
import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/*Reads and writes the OLE2 compound document that holds an Excel workbook*/
class  ExcelXlsFile
{

	/**
	 * Eight bytes that load and isValidXls compare against the start of the header, and that
	 * writeFile copies to the start of every header it writes.
	 */
	protected final static byte signature[] =
		{
		(byte) 208, (byte) 207, (byte) 17,	 (byte) 224,   (byte) 161 , (byte) 177,
		(byte) 26,	(byte) 225 };

	/**
	 * load replaces this with 1 shifted by the value at header offset 30; writeFile uses the
	 * current value both for its layout and for the shift it writes back.
	 */
	private int bigBlockSize = 512; //could be 4096 in a valid XLS file
	private int smallBlockSize = 64;
	/**
	 * Entries smaller than this are stored in mini sectors inside the root entry's stream, and all
	 * others in big sectors; load replaces the value from header offset 56.
	 */
	private int miniStreamCutoff = 4096;

	private final static int SIGNATURE_SIZE = 8;
	/**
	 * Number of FAT sector numbers held in the header itself, starting at offset 76: 76 + 109 * 4
	 * = 512, one full 512-byte header.
	 */
	private final static int HEADER_FAT_COUNT = 109;
	/**
	 * Bytes per directory record; the directory stream is cut into records of this size.
	 */
	private final static int ENTRY_SIZE = 128;

	private final static int FREE_SECTOR = -1; //means there is no Sector or chain in place
	private final static int END_OF_CHAIN = -2; //means there this block ends the chain
	private final static int FAT_SECTOR = -3; //means there there is only a Fat Entry here
	private final static int DIFAT_SECTOR = -4; //means there there is only a DIFAT Entry here

	/**
	 * Directory records in on-disk order; the sibling and child fields of each record are indexes
	 * into this list, so inserting or removing a record shifts them.
	 */
	private RecordList entries;
	private DirectoryEntry rootEntry;
	private DirectoryEntry workbookEntry;
	private BiffContext workbook;
	private ByteStream stream;
 /**
  * FAT: entry n holds the sector that follows sector n in its chain, or END_OF_CHAIN at the last
  * one; its length bounds every big-sector chain walk.
  */
 private int sectorChain[];
 /**
  * Mini FAT with the same layout, indexed by mini sector number within the root entry's stream.
  */
 private int miniSectorChain[];
 /**
  * Holds the serialized workbook only while writeFile runs; while it is set, readStream serves
  * workbook reads from it.
  */
 private ByteArrayBuilder outputBuffer;
 /**
  * Set by markDirty; save does nothing unless it is true, and clears it after a write that did not
  * throw.
  */
 private boolean dirty = false;

  /**
   * Returns null for any index outside the list, including negative link values, so callers handle
   * a missing link and a broken one the same way.
   */
  private DirectoryEntry getEntry( int index ) {
  if ( index >=0 && index < entries.size( ) )
   return (DirectoryEntry) entries.get( index );
  else
   return null;
 }
 
 private int findEntryIndex( String name ){
  return searchEntryIndex( name, rootEntry );
 }
 /**
  * Checks the root's child, then walks only its chain of left siblings and its chain of right
  * siblings. Names off those two chains, or a null start, fall through to a linear scan of every
  * entry. Matching ignores case, and -1 means no match.
  */
 private int searchEntryIndex( String name, DirectoryEntry start ){
  int idx = start == null ? -1 : start.child;
  if ( idx >= 0 ) {
   final DirectoryEntry root = getEntry( idx );
   if ( root != null ) {
    if ( root.name.equalsIgnoreCase( name ) )
     return idx;
    //search in Root-Red-Black Tree, left siblings
    DirectoryEntry e = root;
    // Each walk stops after as many steps as there are entries, so a link cycle in a damaged
    // directory cannot loop forever.
    int nLen = entries.size( );
    while ( ( idx = e.leftSibling ) != FREE_SECTOR ) {
     if ( ( e = getEntry( idx ) ) == null
      || ( --nLen ) < 0 )
      break;
     if ( e.name.equalsIgnoreCase( name ) )
      return idx;
    }
    //search in Root-Red-Black Tree, right siblings
    e = root;
    nLen = entries.size( );
    while ( ( idx = e.rightSibling ) != FREE_SECTOR ) {
     if ( ( e = getEntry( idx ) ) == null
      || ( --nLen ) < 0 )
      break;
     if ( e.name.equalsIgnoreCase( name ) )
      return idx;
    }
   }
  }
  //search in Array
  for( int i=0;i<entries.size( );i++ ){
   // The scan also finds entries while rootEntry is still null, as during ensureStandardEntries
   // called from initWriter.
   if ( ( (DirectoryEntry) entries.get( i ) ).name.equalsIgnoreCase( name ) )
    return i;
  }
  return -1;
 }

  protected BiffContext getWorkbook( ) {
  return workbook;
 }
  /**
   * With no backing stream there is nothing to wait for; otherwise the result is whatever
   * changeMode reports for the given wait.
   */
  protected synchronized boolean checkAvailable( int milliseconds ) throws java.sql.SQLException {
  if ( stream != null )
   return stream.changeMode( milliseconds );
  else
   return true;
 }

  /**
   * Builds the entry's VirtualFile once and caches it in entry.data. Big entries and the root map
   * their sectors directly. Small entries map ranges of the root's mapped stream, which
   * writeMiniChain obtains through this same method. With no backing stream the cached file stays
   * empty.
   */
  private synchronized VirtualFile getEntryStream(
  final DirectoryEntry entry
  ) throws java.sql.SQLException {
  if ( entry.data == null ) {
   entry.data = new VirtualFile( ); //simulate a file
   if ( stream != null ) {
    // The root is mapped from big sectors whatever its size, because its stream is the mini
    // stream.
    if ( entry == rootEntry || entry.size >= miniStreamCutoff ) { //Big Block
     readBigChainInto( entry.data, stream, entry.startSector, sectorChain );
    } else { //Mini Block
     writeMiniChain( entry.data, entry.startSector );
    }
   }
  }
  return entry.data;
 }

  /**
   * During writeFile, bytes of the workbook stream come from outputBuffer, clipped to the data
   * left: with length 5000, position 4096 and size 4096, it copies 904. A position at or past the
   * end returns -1. Other files read from the backing stream, or return -1 when there is none.
   */
  protected synchronized int readStream(
  int position, byte[] buf, int offset, int size, VirtualFile file
  ) throws java.sql.SQLException {
  if ( file == workbookEntry.data && outputBuffer != null ) {
   if ( file.length( ) > position ) {
    int bytesRead = size;
    if ( file.length( ) < position + size )
     bytesRead = (int) ( file.length( ) - position );
    ArrayUtil.copy(
     outputBuffer.buffer( ),
     position,
     buf,
     offset,
     bytesRead
    );
    return bytesRead;
   }
  } else {
   if ( stream != null )
    return file.read( position, buf, offset, size, stream );
  }
  return -1;
 }
  /**
   * Releases the stream and buffer if the object is collected without an explicit release.
   */
  protected void finalize( ) throws java.sql.SQLException {
  release( );
 }
  /**
   * Each close sits in try/finally, so the field is nulled even if close throws, and a later load
   * or save never reuses a closed object.
   */
  protected void release( ) throws java.sql.SQLException {
  if ( stream != null ) {
   try {
    stream.close( );
   } finally {
    stream = null;
   }
  }
  if ( outputBuffer != null ) {
   try {
    outputBuffer.close( );
   } finally {
    outputBuffer = null;
   }
  }
  workbook = null;
 }

  /**
   * True only if 512 header bytes can be read and they start with signature; any exception counts
   * as not valid, and the stream is closed in every case.
   */
  protected final static boolean isValidXls( AbstractFile file, FileConfig config ) {
  ByteStream stream = null;
  try {
   try {
    stream = StreamFactory.openStream( file, 6, 1024 << 2, config, 1024 << 2 );
    final byte[] buffer = new byte[ 512 ]; //for header
    if ( stream.read( 0L, buffer ) == buffer.length /*not empty*/
      && ArrayUtil.compare( signature, buffer, 0, signature.length ) == 0 ) /*signature matched*/
     return true;
   } catch ( Exception e ) {
   }
  } finally {
   if ( stream != null ) {
    try {
     stream.close( );
    } catch ( Exception e ) {
    }
   }
  }
  return false;
 }

  /**
   * Any previous stream and buffer are released first, so the same object can be reloaded. Counts
   * and sector numbers from the header are checked against the stream length or the chain bounds
   * before use, so damaged input ends in an SQLException rather than an endless loop or an array
   * overrun.
   */
  protected void load( ByteStream stream, String name ) throws java.sql.SQLException {
  release( );
  this.stream = stream;
  int i, j, nCount;
  final byte[] buffer = new byte[ bigBlockSize ];
  if ( this.stream.read( 0L, buffer ) != 512 )
   throw SQLState.SQLException( "An invalid Excel XLS file", 0x000C0001 );
  if ( ArrayUtil.compare( signature, buffer, 0, signature.length ) != 0 )
   throw SQLState.SQLException( "An invalid (or older version) Excel XLS file", 0x000C0001 );

  //reading header
  final int bigShift = LittleEndian.get( buffer, 30, 2 );
  final int smallShift = LittleEndian.get( buffer, 32, 2 );
  // The shifts give the block sizes: 9 means 512-byte big blocks and 6 means 64-byte mini blocks.
  // A big block larger than the whole stream is rejected.
  if ( bigShift < 9 || bigShift > 30 || smallShift < 0 || smallShift > bigShift
    || ( 1L << bigShift ) > this.stream.length( ) )
   throw SQLState.SQLException( "An invalid Excel XLS file", 0x000C0001 );
  bigBlockSize = 1 << bigShift;
  smallBlockSize = 1 << smallShift;
  final int bbdCount = LittleEndian.get( buffer, 44, 4 );
  // Computed as a long so a huge FAT count cannot overflow before the size checks; each FAT sector
  // yields bigBlockSize / 4 chain entries.
  final long fatBytes = (long) bbdCount * bigBlockSize;
  if ( bbdCount < 0 || fatBytes > this.stream.length( ) || fatBytes > Integer.MAX_VALUE )
   throw SQLState.SQLException( "A corrupted data", 0x00022000 );
  final int sectorStart = LittleEndian.get( buffer, 48, 4 );
  miniStreamCutoff = LittleEndian.get( buffer, 56, 4 );
  int ssatStart = LittleEndian.get( buffer, 60, 4 );
  final int ssatCount = LittleEndian.get( buffer, 64, 4 );
  int ddfatStart = LittleEndian.get( buffer, 68, 4 );
  final int ddfatCount = LittleEndian.get( buffer, 72, 4 );
  i = 0;
  // The header lists at most 109 FAT sectors; any others come from the DDFAT chain.
  nCount = HEADER_FAT_COUNT; //how many FAT to read
  if ( bbdCount < nCount )
   nCount = bbdCount;
  final int[] all = new int[bbdCount];//bbd
  int offset = 76;
  while ( i < nCount ) {
   all[ i++ ] = LittleEndian.get( buffer, offset, 4 );
   offset += 4;
  }
  // Read the DDFAT Sector
  byte[] longBuffer = new byte[ 4 ];
  // Each DDFAT sector holds bigBlockSize / 4 - 1 FAT sector numbers followed by the number of the
  // next DDFAT sector: 127 numbers plus one link for 512-byte blocks. The link is read only while
  // FAT sectors remain.
  for ( int block = 0; block < ddfatCount && i < bbdCount; block++ ) {
   nCount = ( bigBlockSize / 4 ) - 1;
   if ( ( bbdCount - i ) < nCount )
    nCount = ( bbdCount - i );
   offset = sectorOffset( ddfatStart );
   for ( int k = 0; k < nCount; k++ ) {
    this.stream.readBytes( offset, longBuffer, 0, 4 );
    all[ i++ ] = LittleEndian.get( longBuffer, 0, 4 );
    offset += 4;
   }
   if ( i < bbdCount ) {
    this.stream.readBytes( offset, longBuffer, 0, 4 );
    ddfatStart = LittleEndian.get( longBuffer, 0, 4 );
   }
  }

  // Read the Big Block Descriptor Table (BBD/BAT)
  sectorChain = new int[ (int) ( fatBytes / 4 ) ];
  int nSector = 0;
  // A negative FAT sector number is skipped without advancing nSector, so later FAT sectors fill
  // the following slots and the unfilled tail of sectorChain keeps zeros.
  for ( i = 0; i < bbdCount; i++ ) {
   if ( all[ i ] < 0 )
    continue;
   offset = sectorOffset( all[ i ] );
   for ( j = 0; j < ( bigBlockSize / 4 ); j++ ) {
    this.stream.readBytes( offset, longBuffer, 0, 4 );
    final int n = LittleEndian.get( longBuffer, 0, 4 );
    // A sector whose next link is itself would make any chain through it endless.
    if ( n == nSector ) {
     throw SQLState.SQLException( "A corrupted data", 0x00022000 ); //this will cause a dead lock
    }
    sectorChain[ nSector++ ] = n;
    offset += 4;
   }
  }

  //Read the Mini(Small) Block Descriptor Table
  final IntSet v = new IntSet( bigBlockSize / 4 );
  // A mini FAT start of FREE_SECTOR means there are no mini sectors, and miniSectorChain stays
  // empty. Otherwise its sectors are followed through sectorChain with the same bounds and cycle
  // check as other chains.
  if ( ssatStart != FREE_SECTOR ) {
   int steps = 0;
   while ( ssatStart != END_OF_CHAIN ) {
    checkChainSector( ssatStart, sectorChain.length, ++steps );
    offset = sectorOffset( ssatStart );
    for ( j = 0; j < ( bigBlockSize / 4 ); j++ ) {
     this.stream.readBytes( offset, longBuffer, 0, 4 );
     final int n = LittleEndian.get( longBuffer, 0, 4 );
     if ( n == v.size( ) ) {
      throw SQLState.SQLException( "A corrupted data", 0x00022000 ); //this will cause a dead lock
     }
     v.add( n );
     offset += 4;
    }
    ssatStart = sectorChain[ ssatStart ];
   }
  }
  miniSectorChain = v.toArray( );

  //Read the directory chain
  final ByteArrayBuilder directory = readChain( this.stream, sectorStart, sectorChain );
  entries = new RecordList( );
  rootEntry = null;
  workbookEntry = null;

  // The directory is read whole through its FAT chain. Its length is a multiple of bigBlockSize,
  // so it splits into whole 128-byte records.
  for ( i = 0; i < directory.size( ); i += ENTRY_SIZE ) {
   final DirectoryEntry entryDe = new DirectoryEntry( directory, i );
   // A nameless type 5 record is taken as the root. A nameless record with nonzero size is treated
   // as damage, while empty nameless records are kept as unused slots.
   if ( entryDe.name.length( ) == 0 ) {
    if ( entryDe.type == 5 )
     entryDe.name = "Root Entry";
    else if ( entryDe.size != 0 )
     throw SQLState.SQLException( "An non-empty directory entry hasn't associated name.", 0x00022000 );
   }
   entries.add( entryDe );
   // The first type 5 record becomes the root, but any later record named Root Entry replaces it.
   if ( ( rootEntry == null && entryDe.type == 5 )
     || entryDe.name.equalsIgnoreCase( "Root Entry" ) ) {
    rootEntry = entryDe;
   }
  }
  workbookEntry = getEntry( findEntryIndex( "Workbook" ) );
  // An entry named Book is renamed so that later lookups and the written directory use Workbook.
  if ( workbookEntry == null ) {
   if ( ( workbookEntry = getEntry( findEntryIndex( "Book" ) ) ) != null )
    workbookEntry.name = "Workbook";
  }

  if ( rootEntry == null )
   throw SQLState.SQLException( "Failed to find work book.", 0x00022000 );
  // Runs before the workbook is loaded so the standard entries sit at their fixed indexes;
  // writeFile relies on this when it writes entry 0 as the root.
  ensureStandardEntries( );
  workbook = new BiffContext( name );
  workbook.load( this, getEntryStream( workbookEntry ) );
 }

  /**
   * For each standard name whose entry is not already at index i, either moves the found entry to
   * i or, if the name is absent, creates one there. Before the move, every link is renumbered
   * through adjustIndex so it still points at the same record afterwards. The created bit mask
   * marks indexes that got new entries; their links already use final indexes, so later passes
   * skip them. Only indexes 0 to 3 can be created; a missing name beyond those throws.
   */
  private void ensureStandardEntries( ) throws java.sql.SQLException {
  int i, j, idx, created = 0;
  //make sure there Root Entry, Workbook, SummaryInformation, DocumentSummary
  for ( i = 0; i < DirectoryEntry.STANDARD_NAMES.length; i++ ) {
   //make sure index not changed
   if ( ( idx = findEntryIndex( DirectoryEntry.STANDARD_NAMES[ i ] ) ) != i ) {
    //shift the tree links to the moved entry
    for ( j = 0; j < entries.size( ); j++ ) {
     // An entry made below already links to the places the standard entries end in.
     if ( j < i && ( created & 1 << j ) != 0 )
      continue;
     final DirectoryEntry entry = (DirectoryEntry) entries.get( j );
     entry.leftSibling = adjustIndex( entry.leftSibling, idx, i );
     entry.rightSibling = adjustIndex( entry.rightSibling, idx, i );
     entry.child = adjustIndex( entry.child, idx, i );
    }
    //remove old one if needed
    final DirectoryEntry entryDe;
    if ( idx >= 0 ) {
     entryDe = (DirectoryEntry) entries.remove( idx );
    } else {
     created |= 1 << i;
     // Created entries link by their final indexes: the root's child is 1, Workbook's left sibling
     // is 3, and index 2 has 1 on its left and 3 on its right.
     switch ( i ) {
     case 0:
      entryDe = new DirectoryEntry( -2, "Root Entry", (byte) 5, (byte) 0 );
      entryDe.child = 1;
      break;
     case 1:
      entryDe = new DirectoryEntry( 0, "Workbook", (byte) 2, (byte) 0 );
      entryDe.leftSibling = 3;
      break;
     case 2:
      entryDe = new DirectoryEntry( 8, "\5SummaryInformation", (byte) 2, (byte) 0 );
      entryDe.leftSibling = 1;
      entryDe.rightSibling = 3;
      break;
     case 3:
      entryDe = new DirectoryEntry( 16, "\5DocumentSummaryInformation", (byte) 2, (byte) 0 );
      break;
     default:
      throw SQLState.SQLException( "Failed to find entry " + DirectoryEntry.STANDARD_NAMES[ i ], 0x00022000 );
     }
    }
    entries.insert( i, entryDe );
   }
  }
 }
  /**
   * Used when an entry moves from srcIdx down to dstIdx: with srcIdx 5 and dstIdx 1, links 1 to 4
   * become 2 to 5 because the entries between move up one slot. A new entry inserted at dstIdx
   * (srcIdx -1) moves every link from dstIdx on up one slot. Negative links are left alone.
   */
  private int adjustIndex( int src, int srcIdx, int dstIdx ) {
  if ( src >= 0 && src == srcIdx )
   return dstIdx;
  if ( src >= dstIdx && srcIdx < 0 )
   return src + 1;
  if ( src >= 0 && src >= dstIdx && src <= srcIdx && srcIdx != dstIdx ) {
   if ( srcIdx > dstIdx )
    ++src;
   else
    --src;
  }
  return src;
 }
  /**
   * Starts an empty document. With no entries, ensureStandardEntries creates all four standard
   * entries; root and workbook are then looked up by name and the workbook is created for the
   * given version. The backing stream is not touched.
   */
  protected void initWriter( int version, String name ) throws java.sql.SQLException {
  entries = new RecordList( );
  rootEntry = null;
  workbookEntry = null;
  ensureStandardEntries( );

  rootEntry = getEntry( findEntryIndex( "Root Entry" ) );
  workbookEntry = getEntry( findEntryIndex( "Workbook" ) );
  workbook = new BiffContext( name );
  workbook.create( version );
 }

 /*Gets the corresponding offset for a sector number*/
  final private int sectorOffset( final int sector ) {
  // The header occupies the first big block, so sector n starts one block later: with 512-byte
  // blocks, sector 0 is at 512 and sector 3 at 2048.
  return ( sector + 1 ) * bigBlockSize;
 }

  /**
   * Reads the whole entry into memory, choosing the big or mini chain by the same rule as
   * getEntryStream.
   */
  protected ByteArrayBuilder readEntryData(
  final DirectoryEntry entry, final ByteStream LOC
  ) throws java.sql.SQLException {
  if ( entry == rootEntry || entry.size >= miniStreamCutoff ) //Big Block
   return readChain( LOC, entry.startSector, sectorChain );
  else //Mini Block
   return readMiniChain( LOC, entry.startSector );
 }

 /**
  * Each step reads one full big block and fails on a short read, so the result is a whole number
  * of blocks and may run past the entry's size.
  */
 private final ByteArrayBuilder readChain(
  final ByteStream LOC,
  int sector,
  final int[] chains
  ) throws java.sql.SQLException {
  final ByteArrayBuilder buffers = new ByteArrayBuilder( bigBlockSize );
  final byte[] buffer = new byte[ bigBlockSize ];
  int offset;
  int steps = 0;
  while ( sector != END_OF_CHAIN ) {
   checkChainSector( sector, chains.length, ++steps );
   offset = sectorOffset( sector );
   if ( LOC.read( offset, buffer ) != buffer.length )
    throw SQLState.SQLException( "A corrupted data", 0x00022000 );
   buffers.write( buffer );
   sector = chains[ sector ];
  }
  return buffers;
 }

 /**
  * The root's whole big-sector chain is read on every call to reach the mini stream. Each mini
  * sector is then copied from offset mini * smallBlockSize: mini sector 9 with 64-byte blocks
  * starts at 576.
  */
 private ByteArrayBuilder readMiniChain(
  final ByteStream LOC,
  int mini
  ) throws java.sql.SQLException {
  final ByteArrayBuilder bigBlocks = readChain( LOC, rootEntry.startSector, sectorChain );
  final ByteArrayBuilder miniBlocks = new ByteArrayBuilder( bigBlockSize );
  int steps = 0;
  while ( mini != END_OF_CHAIN ) {
   checkChainSector( mini, miniSectorChain.length, ++steps );
   miniBlocks.append( bigBlocks, mini * smallBlockSize, smallBlockSize );
   mini = miniSectorChain[ mini ];
  }
  return miniBlocks;
 }

 /**
  * Maps sector blocks into the file without reading them; it only checks that each block lies
  * inside the stream.
  */
 private final void readBigChainInto(
  final VirtualFile file,
  final ByteStream LOC,
  int sector, final int[] chains
 ) throws java.sql.SQLException {
  final byte[] buffer = new byte[ bigBlockSize ];
  long offset;
  int steps = 0;
  while ( sector != END_OF_CHAIN ) {
   checkChainSector( sector, chains.length, ++steps );
   offset = sectorOffset( sector );
   if ( LOC.length( ) >= offset + buffer.length )
    file.addBlock( offset, buffer.length );
   else
    throw SQLState.SQLException( "A corrupted data", 0x00022000 );
   sector = chains[ sector ];
  }
 }
 /**
  * Adds each mini sector of the chain as a range of the root entry's mapped stream; no bytes are
  * copied here.
  */
 private void writeMiniChain(
  final VirtualFile file, int mini
  ) throws java.sql.SQLException {
  VirtualFile bigBlocks = getEntryStream( rootEntry );
  int steps = 0;
  while ( mini != END_OF_CHAIN ) {
   checkChainSector( mini, miniSectorChain.length, ++steps );
   file.addRange( bigBlocks, mini * smallBlockSize, smallBlockSize );
   mini = miniSectorChain[ mini ];
  }
 }

 /**
  * A chain can never be longer than its table, so more steps than entries means a cycle; a
  * negative or too-large sector means a bad link.
  */
 private static void checkChainSector( final int sector, final int chainLength, final int steps ) throws java.sql.SQLException {
  if ( sector < 0 || sector >= chainLength || steps > chainLength )
   throw SQLState.SQLException( "A corrupted data", 0x00022000 );
 }

 /**
  * Rounds up: 1000 bytes in 512-byte blocks needs 2 sectors, and 0 bytes needs 0.
  */
 private int bigSectorCount( int size ) {
  int ret = ( size / bigBlockSize );
  if ( ( size % bigBlockSize ) > 0 )
   ret += 1;
  return ret;
 }
 /**
  * Same rounding for mini sectors: 100 bytes in 64-byte blocks needs 2.
  */
 private int miniSectorCount( int size ) {
  int ret = ( size / smallBlockSize );
  if ( ( size % smallBlockSize ) > 0 )
   ret += 1;
  return ret;
 }

 protected void markDirty( ) {
  dirty = true;
 }
 /**
  * With a loaded file, its bytes are first copied into a file with the BAK extension and stream is
  * pointed at that copy. Entries read during writeFile then come from the unchanged backup while
  * the original is truncated and rewritten, and stream is restored in finally even if writing
  * fails. Without a loaded file, the document is written to a new file.
  */
 protected void save( AbstractFile file ) throws java.sql.SQLException {
  if ( dirty ) {
   if ( stream != null ) {
    //save backup
    final ByteStream copy = StreamFactory.open(
     file.withExtension( "BAK" ), 1, 1024 << 2,
     new FileConfig( 0, null, null, null )
    );
    try {
     copy.copyFrom( 0L, stream );
     final ByteStream orginal = stream;
     stream = copy;
     try {
      orginal.changeMode( 1 );
      writeFile( orginal );
     } finally {
      stream = orginal; //restore the original stream
     }
    } finally {
     copy.close( );
    }
   } else {
    //create new
    final ByteStream copy = StreamFactory.open(
     file, 1, 1024 << 2,
     new FileConfig( 0, null, null, null )
    );
    try {
     writeFile( copy );
    } finally {
     copy.close( );
    }
   }
   dirty = false;
  }
 }

 /**
  * The workbook is serialized first because every size in the layout depends on it; the header and
  * tables can only be built once all entry sizes are known.
  */
 private void writeFile( ByteStream file ) throws java.sql.SQLException {
  outputBuffer = new ByteArrayBuilder( 1024 << 4 );
  try {
   workbook.write( outputBuffer );
  } catch ( java.sql.SQLException t ) {
   throw t;
  } catch ( Throwable t ) {
   throw SQLState.SQLException( "Failed to output excel file", t, 0x00060000 );
  }

  // A workbook shorter than the cutoff is lengthened to it, so it always goes to big sectors: 3000
  // bytes become 4096 with the default cutoff.
  if ( outputBuffer.size( ) < miniStreamCutoff ) { //too short to express
   outputBuffer.setLength( miniStreamCutoff );
  }

  //prepare workbook, create, calculate workbook
  workbookEntry.data = new VirtualFile( );
  // A single block makes workbookEntry.data match the check in readStream, which then serves it
  // from outputBuffer.
  workbookEntry.data.addBlock( 0L, outputBuffer.size( ) );
  workbookEntry.size = outputBuffer.size( );

  //we now know the sizes of everything, so construct the header
  DirectoryEntry entry;
  int i, j, nCount, nSector;
  int bigBlockNeeded = 0;
  int miniBlockNeeded = 0;

  // The root is left out because its stream is the mini stream itself, which is counted next.
  for ( i = 0; i < entries.size( ); i++ ) {
   entry = (DirectoryEntry) entries.get( i );
   if ( entry != rootEntry ) {
    if ( entry.size >= miniStreamCutoff )
     //large
     bigBlockNeeded += bigSectorCount( entry.size );
    else
     //small
     miniBlockNeeded += miniSectorCount( entry.size );
   }
  }
  //count how many blocks the mini stream, the ssat and the directory need
  int nBlocksSat = bigSectorCount( miniBlockNeeded * smallBlockSize );
  int nBlocksSsat = bigSectorCount( miniBlockNeeded * 4 );
  int nBlocksDir = bigSectorCount( entries.size( ) * ENTRY_SIZE );
  // nBlocksSat, nBlocksSsat and nBlocksDir are the big sectors for the mini stream, for the mini
  // FAT at four bytes per mini sector, and for the directory records. The FAT must also map its
  // own sectors, so its count is taken over nBlocks plus an estimate of itself: 200 blocks with
  // 512-byte sectors give ceil(201 / 128) = 2, then ceil(202 / 128) = 2 FAT sectors.
  int nBlocks = bigBlockNeeded + nBlocksSat + nBlocksSsat + nBlocksDir;
  //count how many blocks using for fat
  int nBlocksSatFat = (int) ( Math.ceil( ( nBlocks + (int) Math.ceil( ( (double) nBlocks + 1 ) / ( bigBlockSize / 4 ) ) ) / (double) ( bigBlockSize / 4 ) ) );
  //more fat blocks than the header can list need DDFAT blocks
  int nBlocksExtended = 0;
  int blockSectorExtended = END_OF_CHAIN;
  // More than 108 FAT sectors brings in DDFAT sectors of bigBlockSize / 4 - 1 entries each, and
  // the FAT count is recomputed to cover them. For 14000 blocks of 512 bytes, the estimate is 111,
  // so one DDFAT sector is added and the count becomes ceil(14112 / 128) = 111.
  if ( nBlocksSatFat > HEADER_FAT_COUNT - 1 ) {
   blockSectorExtended = 0;
   nBlocksExtended = (int) Math.ceil( (double) ( nBlocksSatFat - HEADER_FAT_COUNT + 1 ) / ( bigBlockSize / 4 - 1 ) );
   nBlocksSatFat = (int) Math.ceil( (double) ( nBlocks + nBlocksExtended + nBlocksSatFat ) / ( bigBlockSize / 4 ) );
  }

  //Identification Storage Header Array
  byte[] buffer = new byte[bigBlockSize];
  // Header fields: minor version 0x3E, major version 3 and the byte-order mark FFFE, then the two
  // block shifts taken from the sizes by base-2 logarithm, so 512 gives 9 and 64 gives 6.
  ArrayUtil.copyInto( signature, buffer, 0 );
  buffer[ 24 ] = (byte) 62;
  buffer[ 26 ] = (byte) 3;
  buffer[ 28 ] = (byte) 0xfe;
  buffer[ 29 ] = (byte) 0xff;
  LittleEndian.put( (short) ( ( Math.log( bigBlockSize ) / Math.log( 2 ) ) ), buffer, 30, 2 );
  LittleEndian.put( (short) ( ( Math.log( smallBlockSize ) / Math.log( 2 ) ) ), buffer, 32, 2 );
  LittleEndian.put( nBlocksSatFat, buffer, 44, 4 );
  LittleEndian.put( miniStreamCutoff, buffer, 56, 4 );
  int blockSectorStart;
  int blockSectorMinisatStart = END_OF_CHAIN; //the first block number of the mini stream
  int blockSectorDirStart;
  // Sector layout after the DDFAT sectors: big entry data, then mini stream, mini FAT, FAT and
  // directory. blockSectorDirStart is the first mini FAT sector and goes to offset 60. Without
  // mini data, both mini starts are END_OF_CHAIN and the FAT follows the big data.
  if ( miniBlockNeeded != 0 ) {
   blockSectorMinisatStart = nBlocksExtended + bigBlockNeeded;
   blockSectorDirStart = blockSectorMinisatStart + nBlocksSat;/*the first block number of ssat*/
   blockSectorStart = blockSectorDirStart + nBlocksSsat/*the first block number of fat*/;
  } else {
   blockSectorDirStart = END_OF_CHAIN;
   blockSectorStart = nBlocksExtended + bigBlockNeeded;
  }
  final int blockSectorDir = blockSectorStart + nBlocksSatFat; //the first block number of dir
  LittleEndian.put( blockSectorDir, buffer, 48, 4 ); //Directory start block
  LittleEndian.put( blockSectorDirStart, buffer, 60, 4 ); //Short-sector Allocation Table SAT start block
  LittleEndian.put( nBlocksSsat, buffer, 64, 4 ); //Count of small sector SAT block
  LittleEndian.put( blockSectorExtended, buffer, 68, 4 ); //DDFAT start block
  LittleEndian.put( nBlocksExtended, buffer, 72, 4 ); //Count of DDFAT block

  // The header lists FAT sectors as consecutive numbers from blockSectorStart, at most 109; unused
  // slots are filled with 0xff bytes, which read as FREE_SECTOR.
  i = 0;
  nCount = HEADER_FAT_COUNT; //how many SAT block number in header
  if ( nBlocksSatFat < nCount )
   nCount = nBlocksSatFat;
  int offset = 76;

  nSector = blockSectorStart;
  while ( i < nCount ) {
   LittleEndian.put( nSector++, buffer, offset, 4 );
   offset += 4;
   i++;
  }
  for ( i = offset; i < bigBlockSize; i++ )
   buffer[ i ] = (byte) 0xff;
  // Write the pre-blocks to disk
  file.setLength( 0L );
  // The output was just truncated to zero length, which is why save points stream at the backup
  // before calling this.
  offset = 0;
  file.write( offset, buffer );
  offset += buffer.length;
  // Write the Extension block, continuing with the fat blocks the header can't hold
  if ( nBlocksExtended > 0 ) {
   // DDFAT sectors are numbered from 0, so each one links to the next as i + 1; the one that lists
   // the last FAT sector ends with END_OF_CHAIN.
   nCount = 0;
   buffer = new byte[nBlocksExtended * bigBlockSize];
   j = 0;
   for ( i = 0; i < nBlocksExtended; i++ ) {
    //fill a sector
    nCount = ( bigBlockSize / 4 ) - 1;
    if ( ( nBlocksSatFat - ( nSector - blockSectorStart ) ) < nCount )
     nCount = ( nBlocksSatFat - ( nSector - blockSectorStart ) );
    for ( int k = 0; k < nCount; k++ ) {
     LittleEndian.put( nSector++, buffer, j, 4 );
     j += 4;
    }
    LittleEndian.put( nSector - blockSectorStart == nBlocksSatFat ? END_OF_CHAIN : i + 1, buffer, j, 4 );
    j += 4;
   }
   for ( i = j; i < buffer.length; i++ )
    buffer[ i ] = (byte) 0xff;
   file.write( offset, buffer );
   offset += buffer.length;
   buffer = null;
  }

  // Big entries are written in list order, the same order their chains take in the FAT and their
  // start sectors take in the directory below.
  for ( i = 0; i < entries.size( ); i++ ) {
   entry = (DirectoryEntry) entries.get( i );
   if ( entry != rootEntry ) {
    if ( entry.size >= miniStreamCutoff ) {
     offset += writeEntryData( entry, file, offset );
    }
   }
  }
  // Write the mini stream
  if ( nBlocksSsat > 0 ) {
   // Small entries are packed back to back into the mini stream, each padded to smallBlockSize;
   // empty entries take no mini sectors.
   for ( i = 0; i < entries.size( ); i++ ) {
    entry = (DirectoryEntry) entries.get( i );
    if ( entry != rootEntry ) {
     if ( ( entry.size < miniStreamCutoff ) && ( entry.size > 0 ) ) {
      offset += writeEntryData( entry, file, offset );
     }
    }
   }
   // The offset then skips the unused tail of the mini stream's last big sector: 3 mini sectors
   // use 192 of 512 bytes, so 320 bytes are skipped.
   final int miniSize = ( bigBlockSize * nBlocksSat ) - ( smallBlockSize * miniBlockNeeded );
   if ( miniSize > 0 ) {
    offset += miniSize;
   }
  }
  // Write ssat
  if ( nBlocksSsat > 0 ) {
   // Mini FAT chains follow the same packing order, and i is always the next mini sector number.
   // Entries of 100 and 200 bytes give 1, END_OF_CHAIN, 3, 4, 5, END_OF_CHAIN.
   buffer = new byte[nBlocksSsat * bigBlockSize];
   i = 1;
   nCount = 0;
   j = 0;
   for ( int e = 0; e < entries.size( ); e++ ) {
    entry = (DirectoryEntry) entries.get( e );
    if ( entry != rootEntry ) {
     if ( ( entry.size < miniStreamCutoff ) && ( entry.size > 0 ) ) {
      nCount = miniSectorCount( entry.size );
      for ( int k = 0; k < nCount - 1; k++ ) {
       LittleEndian.put( i, buffer, j, 4 );
       j += 4;
       i++;
      }
      LittleEndian.put( END_OF_CHAIN, buffer, j, 4 );
      j += 4;
      i++;
     }
    }
   }
   file.write( offset, buffer );
   offset += buffer.length;
   buffer = null;
  }
  // Write big sbd, start with ExtBlocks
  final ByteArrayBuilder bsbd = new ByteArrayBuilder( bigBlockSize );
  // The FAT is built in sector order, so each entry's position equals its sector number. It holds
  // DIFAT_SECTOR markers for the DDFAT sectors, the big entry chains, the mini stream and mini FAT
  // chains, FAT_SECTOR markers for the FAT itself, and then the directory chain.
  for ( i = 0; i < nBlocksExtended; i++ ) {
   bsbd.writeInt( DIFAT_SECTOR );
  }
  if ( bigBlockNeeded > 0 ) {
   i = nBlocksExtended;
   nCount = 0;
   for ( j = 0; j < entries.size( ); j++ ) {
    entry = (DirectoryEntry) entries.get( j );
    if ( entry != rootEntry ) {
     if ( entry.size >= miniStreamCutoff ) {
      nCount = bigSectorCount( entry.size );
      writeSectorChain( bsbd, i, nCount );
      i += nCount;
     }
    }
   }
  }

  // Write the chains of the mini stream and of the ssat
  if ( blockSectorMinisatStart != END_OF_CHAIN ) {
   writeSectorChain( bsbd, blockSectorMinisatStart, nBlocksSat );
   writeSectorChain( bsbd, blockSectorDirStart, nBlocksSsat );
  }

  // Write Sat
  for ( i = 0; i < nBlocksSatFat; i++ ) {
   bsbd.writeInt( FAT_SECTOR/*0xfdffffff*/ );
  }
  writeSectorChain( bsbd, blockSectorDir, nBlocksDir );

  // The rest of the last FAT sector is filled with FREE_SECTOR values.
  if ( bsbd.size( ) % bigBlockSize != 0 ) {
   for ( i = bsbd.size( ) % bigBlockSize; i < bigBlockSize; i++ )
    bsbd.writeByte( (byte) -1 );
  }
  file.writeBytes( offset, bsbd.buffer( ), 0, bsbd.size( ) );
  offset += bsbd.size( );

  // Write directories
  final ByteArrayBuilder os = new ByteArrayBuilder( bigBlockSize * nBlocksDir );
  // The root's size is the total mini stream length, counted in whole mini sectors.
  int nOffset = 0;
  for ( i = 0; i < entries.size( ); i++ ) {
   entry = (DirectoryEntry) entries.get( i );
   if ( entry != rootEntry ) {
    if ( entry.size < miniStreamCutoff )
     nOffset += miniSectorCount( entry.size ) * smallBlockSize;
   }
  }

  // The root record is written first, from a copy of entry 0, so the root must sit at index 0; its
  // start sector is then set to the mini stream's first sector.
  if ( entries.size( ) >= DirectoryEntry.STANDARD_NAMES.length ) {
   entry = new DirectoryEntry( getEntry( 0 ) );
   entry.startSector = blockSectorDirStart;
  } else {
   entry = new DirectoryEntry( blockSectorDirStart, "Root Entry", (byte) 5, (byte) 0 );
   entry.child = 1;
  }
  entry.startSector = blockSectorMinisatStart;
  entry.size = nOffset;
  os.write( entry.toBytes( workbook ) );
  // Start sectors are handed out in the order the data was written: big entries from the first
  // sector after the DDFAT sectors, small entries from mini sector 0. An empty entry gets the
  // current mini counter but uses no sectors.
  i = nBlocksExtended; //next big block
  nSector = 0; //next mini block
  for ( j = 0; j < entries.size( ); j++ ) {
   entry = (DirectoryEntry) entries.get( j );
   if ( entry != rootEntry ) {
    final DirectoryEntry xEntry = new DirectoryEntry( entry );
    if ( entry.size >= miniStreamCutoff ) {
     nBlocks = i;
     i += bigSectorCount( entry.size );
    } else {
     nBlocks = nSector;
     nSector += miniSectorCount( entry.size );
    }
    xEntry.startSector = nBlocks;
    os.write( xEntry.toBytes( workbook ) );
   }
  }
  file.writeBytes( offset, os.buffer( ), 0, os.size( ) );
  offset += os.size( );

  // Clearing both sends later workbook reads back to the backing stream instead of the finished
  // buffer.
  outputBuffer = null;
  workbookEntry.data = null;
 }
 /**
  * Copies the entry's mapped stream through readStream in chunks of eight big blocks, then pads
  * with zeros to a whole mini or big block, chosen by the copied length. Returns the bytes written
  * including padding: 5000 bytes with 512-byte blocks becomes 5120.
  */
 private int writeEntryData( final DirectoryEntry entry, final ByteStream LOC, int offset ) throws java.sql.SQLException {
  //data
  int nLen = 0;
  final VirtualFile raf = getEntryStream( entry );
  if ( raf != null ) {
   final byte[] buffer = new byte[bigBlockSize << 3];
   int nRead;
   while ( nLen < raf.length( ) ) {
    nRead = readStream( nLen, buffer, 0, buffer.length, raf );
    LOC.writeBytes( offset + nLen, buffer, 0, nRead );
    nLen += nRead;
   }
  }
  final int blockSize = ( nLen < miniStreamCutoff ) ? smallBlockSize : bigBlockSize;
  final int padding = ( ( ( nLen + blockSize - 1 ) / blockSize ) * blockSize ) - nLen;
  if ( padding > 0 ) { //padding required
   final byte[] pad = new byte[padding];
   LOC.write( offset + nLen, pad );
   nLen += pad.length;
  }
  return nLen;
 }
 /**
  * Appends nCount FAT entries for sectors from nSector onward: each points to the next sector and
  * the last is END_OF_CHAIN, so nSector 5 with nCount 3 writes 6, 7, END_OF_CHAIN. The inner loop
  * fills only up to the end of the current FAT sector each pass without changing the values. A
  * count of 0 still writes one END_OF_CHAIN.
  */
 private void writeSectorChain(
  final ByteArrayBuilder builder,
  int nSector, int nCount ) {
  //chain
  int n = nSector + 1;
  int nStart;
  nCount--;
  while ( nCount > 0 ) {
   nStart = ( bigBlockSize - ( builder.size( ) % bigBlockSize ) ) / 4;
   if ( nStart > nCount )
    nStart = nCount;
   for ( int i = 0; i < nStart; i++ ) {
    builder.writeInt( n );
    n++;
   }
   nCount -= nStart;
  }
  builder.writeInt( END_OF_CHAIN ); //end of chain
 }
}
