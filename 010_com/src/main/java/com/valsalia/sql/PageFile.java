/*
 * Index file with a 512-byte header page holding block offsets, key size, flags, version,
 * expression text and an optional name. prepareScan, run by the constructor, parses that header
 * into fields and picks the type and block size. The block methods edit the in-memory header and
 * mark it dirty, and flushRows writes it back. writeHeader creates the header for a new file, and
 * computeIndexBytes turns a key value into fixed bytes, flipping sign bits of numbers and dates so
 * byte order follows numeric order.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.DateUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.StringCodec;
import com.valsalia.aggregate.IndexKeyWriter;
import com.valsalia.format.DecimalEncoder;
import com.valsalia.sql.common.Money;
import com.valsalia.sql.common.ValueConverter;
import com.valsalia.storage.PositionedStorage;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.VfsEntry;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;

public class PageFile
  extends ExpressionIndex
{
  /** Size in bytes of the header page and of the default block. */
  protected final static int PAGE_SIZE = 512;
  protected short fileType;

  /** Whether the index type lacks flag 1: only then does flag bit 4 alone not select format 4. */
  protected boolean isDefaultFormat()
  {
    return ( getType() & FLAG_ONE ) == 0;
  }

	@Override
 public long getDataOffset( int typeId )
	{
		long ret;
		switch( typeId )
		{
		case 1:
		case 2:
		case 32:
		case 128:
		case 2048:
			ret = 2147483646L;
			break;
		case 8:
    case 16:
    case 256:
			ret = 999999999L;
			break;
		case 4:
		case 64:
		case 1024:
			ret = 1073741824L;
			break;
		case 512:
			ret = 1073741822L;
			break;
		default:
			ret = 0;
		}
		return ret;
	}
	@Override
 public int getKeyLength( int type )
    {
      // Listed groups get 1, 1073741823 or 2; any other type gets PAGE_SIZE * 2, that is 1024.
      switch( type )
       {
       case 1:
       case 2:
       case 32:
       case 128:
       case 512:
       case 2048:
         return 1;
       case 4:
       case 64:
       case 1024:
         return 1073741823;
       case 8:
       case 16:
       case 256:
         return 2;
       default:
         return PAGE_SIZE * 2;
        }
    }


	/**
	 * Returns length of block of this table file in bytes.
	 */
	@Override
 public final int getBlockSize()
	 {
		 return blockSize;
	 }
	/**
	 * Read from header bytes 457-458; PAGE_SIZE when that field is 0 or not a multiple of 512.
	 */
	protected int blockSize;
	protected int rowSize = 0;
	protected int rowsPerBlock = 0;
	protected int flags = 0;
	protected int version = 0;

	// cachedType = -80298029 means no buffered value, is init value.
	private int cachedType = -80298029;

	@Override
	public int getKeyType()
	{
		if( cachedType == -80298029 )
					cachedType = ValueConverter.getTypeCode( getUserData() );
		return cachedType;
	}


	protected int[] getColumnIndexes()
	 {
		 if( columnIndexes == null )
		      columnIndexes = collectTypes( this );
		 return columnIndexes;
	 }
  /** Points to a buffer recording column indexes. */
	private int[] columnIndexes = null;

	private boolean dirty = false;
  /** offset of a free block stored in the header, -1 if there is none. */
  private long freeListHead = 0;
	private long nextBlockOffset = 0;

  @Override
 public synchronized long getRowCount()
   throws SQLException
   {
     // Hands out a block offset: with no free block recorded (-1) or while locked it allocates
     // blockSize bytes and advances the next-block offset in bytes 8-11; otherwise it reuses the
     // single recorded free block and writes -1 to bytes 4-7. Only the header buffer changes until
     // flushRows.
     long ret = 0;
     if( freeListHead == -1 || locked )
      {
        ret = allocateSpace( blockSize );
        nextBlockOffset = ret + blockSize;
        ByteUtil.writeLong( nextBlockOffset, data, 8, 4 );
        dirty = true;
      }
     else
      {
        ret = freeListHead;
        freeListHead = -1;
        ByteUtil.writeLong( freeListHead, data, 4, 4 );
        dirty = true;
      }
     return ret;
   }

  @Override
public synchronized void setRowCount( int hight )
   {
     // Records the offset as the free block in header bytes 4-7, replacing any earlier one; an
     // unchanged value leaves the header clean.
     if( freeListHead != hight )
      {
        freeListHead = hight;
        ByteUtil.writeLong( freeListHead, data, 4, 4 );
        dirty = true;
      }
   }

  @Override
public synchronized boolean flushRows( boolean inited )
    throws SQLException
   {
     // Writes the whole header buffer at rowId only when something changed, and reports whether it
     // wrote.
     if( dirty )
      {
        currentSegment().writeFully( rowId, data );
        dirty = false;
        return true;
      }
     return false;
   }

  @Override
public void load( IndexKeyWriter obsoleted )
    throws SQLException
   {
     ((LinkedIndexNode)engine).bulkLoad( obsoleted );
   }


  @Override
public void prepareScan()
    throws SQLException
   {
     // Header layout: 0-3 first block offset, 4-7 free block, 8-11 next block, 12-13 key size, 14
     // flags, 15 version, 16-235 expression, 236-455 name, 457-458 block size.
     data = new byte[ PAGE_SIZE ];
     currentSegment().readAt( rowId, data);
     length = ByteUtil.readInt( data, 0, 4 );
     freeListHead = ByteUtil.readInt( data, 4, 4 );
     nextBlockOffset = ByteUtil.readInt( data, 8, 4 );
     size = ByteUtil.readInt( data, 12, 2 );
     blockSize = ByteUtil.readInt( data, 457, 2 );
     // writeHeader leaves the block size field 0 for fixed-size files, so such files take
     // PAGE_SIZE here and are flagged indexed.
     if( blockSize == 0 || blockSize % PAGE_SIZE != 0 )
      {
        blockSize = PAGE_SIZE;
        setIndexed( true );
      }
     else
      {
        setIndexed( false );
      }
     rowSize = size + getShift();
     rowsPerBlock = getBlockSize() / rowSize;
     flags = data[14];
     // Flag 4 gives type 4 only for file types 48, 49, 50 or a non-default format; otherwise flag
     // 1 gives type 2 and anything else type 1.
     if( ((flags&4) != 0)
         && ( fileType == 48
           || fileType == 49
           || fileType == 50
           || ! isDefaultFormat()
           ) )
       setType( 4 );
     else if( (flags&1) != 0 )
       setType( 2 );
     else
       setType( 1 );
     if( freeListHead == 0 )
      freeListHead = -1;
     version = data[15];
     nullable = new boolean[ 1 ];
     positions = new int[ 1 ];
     positions[0] = size;
     int start = 16;
     int end = start;
     while( end < 236 && data[end] != 0)
                      end ++;
     if( end > start )
       description = StringCodec.decode( data, start, end - start, filter );
     if( (flags & 8) != 0 )
      {
        start = 236;
        end = start;
        while( end < 456 && data[end] != 0 )
                         end++;
        if( end > start )
   				 name = StringCodec.decode( data, start, end - start, filter );
      }
     rowsPerBlock = (blockSize - 12) / rowSize;
     int fileSize = (int) currentSegment().getSize();
     // An offset that is 0 or more than one block from the file end is rebuilt: a 5000-byte file
     // with 1024-byte blocks gives 4488 / 1024 * 1024 + 512 = 4608.
     if( nextBlockOffset == 0L
         || nextBlockOffset > fileSize + blockSize
         || nextBlockOffset < fileSize - blockSize
       )
       nextBlockOffset = (fileSize - PAGE_SIZE) / blockSize * blockSize + PAGE_SIZE;

		 parseIndexExpressions( filter, true );
     engine = new LinkedIndexNode( this );
   }

  @Override
public void flush()
    throws SQLException
   {
     byte[] value = StringCodec.encode( getUserData().toString(), filter );
     byte[] value_ = getExtraData() != null? StringCodec.encode( getExtraData().toString(), filter ) : null;
     // The expression region 16-235 is zeroed so a shorter text leaves none of the old bytes; the
     // header is then marked dirty and written at once.
     Arrays.fill( data, 16, 236, (byte)0 );
     ArrayUtil.copy( value, data, 16, value.length );
     if( value_ != null )
      ArrayUtil.copy( value_, data, 236, value_.length );
     dirty = true;
     flushRows( false );
   }

  final static int NONE = -1;

 /**
 * Returns suitable size of data block under restriction of row size.
 * Suitable block size may be 1k, 2k, 4k depending on row size.
 * @param rowSize row size of table.
 * @return suitable block size for this table.
 */
  protected static int compute(int rowSize)
  {
    // Rows up to 32 bytes get 1024-byte blocks, up to 64 get 2048, larger ones 4096; a 40-byte row
    // gives 2048.
    if (rowSize <= 32)
        return 1024;
    if (rowSize <= 64)
        return 2048;
    return 4096;
  }

  public final static void writeHeader( boolean fixedBlockSize, PositionedStorage target, boolean isCalendar, ColumnInfo t, String encoding )
         throws SQLException
   {
      int length = PAGE_SIZE;
      {
        if( ! fixedBlockSize )
         {
           length = compute( t.size );
         }
      }

      // write file header and block header.
      int offSet = PageFile.PAGE_SIZE;
				// Rounds the header up to the block size: for 512 it stays 512, and for 1024, 2048
				// or 4096 the expression gives 0 + length.
				if( offSet % length != 0 )
					offSet = (offSet / length) + length;

			byte[] head = new byte[offSet];
			// offset of the first block
			ByteUtil.writeInt( offSet, head, 0, 4 );
			// recent free record
			ByteUtil.writeInt( NONE, head, 4, 4 );
			// next block offset
			ByteUtil.writeInt( offSet + length, head, 8, 4 );
			// key size
			ByteUtil.writeInt(t.size, head, 12, 2);
			// flag
			if( isCalendar || (t.getType()&2) != 0 )
       {
				 // Flag bits: 1 for calendar or type bit 2, else 4 for type bit 4, plus 8 with
				 // extra data; prepareScan reads the same bits.
				 head[14] |= 1;
       }
             else if( (t.getType()&4) != 0 )
              {
				        head[14] |= 4;
              }
      if( t.getExtraData() != null )
        head[14] |= 8;
			head[15] = 1;
      byte[] info = StringCodec.encode( t.description, encoding );
      if( info.length > 220 )
       {
         throw ErrorFactory.create( "the length of " + t.description + " expression is over 220 bytes limitation.", 139264 );
       }
      ArrayUtil.copyAll( info, head, 16 );
      if( t.getExtraData() != null )
       {
         info = StringCodec.encode( t.name, encoding );
         if( info.length > 220 )
          {
            throw ErrorFactory.create( "the length of " + t.name + " expression is over 220 bytes limitation.", 139264 );
          }
         ArrayUtil.copyAll( info, head, 236 );
       }
			// Only variable-size headers store the block size; fixed ones keep 0, which
			// prepareScan maps to PAGE_SIZE.
			if( ! fixedBlockSize )
			// block size
				 ByteUtil.writeInt( length, head, 457, 2 );
      // write root block
      byte[] udp = new byte[ PAGE_SIZE ];
      // The root block is a separate 512-byte page, handed to writePair together with the header
      // at position 0.
      BTreeIndexNode.writeHeaderFields( udp, 3, 0, NONE, NONE );
      target.writePair( 0, head, udp );
   }


	@Override
 protected byte[] computeIndexBytes( int length , Object cache, int blockSize, String encoding )
  throws SQLException
  {
    byte[] ret;
    int dataType = getKeyType();
		// Without a value the key is all zero bytes of the given length, except type 91, whose
		// first byte is Byte.MIN_VALUE.
		if( cache == null )
		{
			switch(dataType)
			{
      case 91:
			  ret = new byte[ length  ];
				if( dataType == 91  )
					ret[0] = Byte.MIN_VALUE;
        break;
						default:
                  ret = new byte[ length  ];
                  break;
			}
			return ret;
		}
		switch(dataType)
		{
		case -7:
		case 16:
			ret = new byte[1];
			if( ObjectUtil.toBoolean( cache, encoding ) )
				ret[0] = 'T';
			else
				ret[0] = 'F';
			return ret;
		case -6:
		case -5:
		case 4:
		case 5:
      {
			int v = ObjectUtil.toInt( cache, encoding );
			// Flipping the sign bit makes unsigned byte order match signed order: 5 becomes
			// 0x80000005 and -1 (0xFFFFFFFF) becomes 0x7FFFFFFF, which sorts lower.
			if( v >= 0 )
				v = v | 0x80000000;
			else
				v = v & 0x7FFFFFFF;
			return ByteUtil.intToBytes(v);
      }
		case -4:
		case -3:
		case -2:
		case -1:
		case 1:
		case 12:
      {
        ret = ObjectUtil.toBytes( cache, encoding );
        if( ret.length == length )
          return ret;
        // Short text is padded with spaces to the key length, on the left when the expression is
        // the STR() function (function 61), whose numbers are right-aligned.
        if( ExpressionIndex.isBooleanExpr( getUserData() ) )
          return padLeft( ret, length, (byte)32 );
        return padRight( ret, length, (byte)32 );
      }
		case 2:
    case 3:
    case 6:
		case 7:
		case 8:
 			{
   			byte[] binary = DecimalEncoder.encode( ObjectUtil.toDecimal( cache, encoding, null ) );
        // adjust the sign so that the byte order follows the numeric order
        if( (binary[0]&0x80) == 0 )
          binary[0] |= 0x80;
        else
          for( int i = 0; i < binary.length; i++)
              binary[i] ^= 0xFF;
 			 return binary;
       }
		case 91:
		case 92:
		case 93:
 			{
     		  long b = DateUtil.toMillis( (Date)ObjectUtil.toDate( cache, encoding ) );
     			// A zero value skips the arithmetic; otherwise the day count is shifted left 31
     			// and, for type 93, a time part is added: for 01:00, seconds is 3600, t is 3600 *
     			// 116480 / 86399 = 4853, and since 3 is not above 7, rounded is 485.
     			if( b != 0 )
     				if( dataType == 93 )
     				{
                  long seconds = b % 86400000L / 1000L;
                  long t = seconds * 116480L / 86399L;
                  long rounded;
                  if( t % 10L > 7L )
                    rounded = t / 10L + 1L;
                  else
                    rounded = t / 10L;
     				    b = (b / 86400000L << 31) + (4702495534168932352L + (seconds * 24855L + rounded));
              }
						else
				      b = (b / 86400000L << 31) + 4702495534168932352L;
        // Negative values are inverted and others get the top bit set, so byte order follows
        // numeric order as for ints.
        if( b < 0 )
          b = ~b;
        else
          b = b | 0x8000000000000000L ;
    		 return ByteUtil.longToBytes( b );
    	 }
  	case 1112:
      // Money keys use their stored value, others are converted to a long; the sign bit is then
      // flipped as for dates.
      long l = cache instanceof Money ? ((Money)cache).getValue() : ObjectUtil.toLong( cache, encoding );
        if( l >= 0 )
          l = l | 0x8000000000000000L ;
        else
          l = l & 0x7FFFFFFFFFFFFFFFL;
      return ByteUtil.longToBytes( l );
		default:
			throw ErrorFactory.create( "Failed to transfer class "
															+cache.getClass().getName()+": "
															+cache + " to byte[] because data type is "
                              +dataType + "."
														, 139264);
		}
	}

  @Override
protected void buildIndex( VfsEntry fileInfo, PositionedStorage target, SegmentedIndex[] columns, String encoding, BaseTable now )
			throws SQLException
	{
		// Truncates the file and writes a fixed-size header from the first column's info, using
		// the charset of now.
		target.setLength( 0L );
		PageFile.writeHeader( true, target, false, columns[0], now.getCharset() );
	}


  protected PageFile( PositionedStorage[] storages, int paramIdx, int columnIdx, byte[] name, int tableType , short FPage, StorageConfig config, String encoding)
    throws SQLException
  {
    super( storages, paramIdx, columnIdx, name, tableType, config, encoding );
    // Set before prepareScan, which reads it to choose type 4.
    fileType = FPage;
    prepareScan();
    // Without a name, the expression text read from the header becomes the user data.
    if( name == null )
      setUserData( (Object)description );
  }

}
