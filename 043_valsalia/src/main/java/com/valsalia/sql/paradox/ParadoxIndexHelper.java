/*
 * Lists, finds, creates and deletes the primary (PX) and paired X/Y secondary index files that sit
 * beside a table's data file. collectIndexFiles scans the directory for existing pairs and feeds
 * findIndexFiles, which opens them, and dropIndex, which deletes them. createIndexes checks index
 * definitions against the table columns and hands primary and secondary column lists to
 * writeIndexes. writeIndexes builds files through createPrimaryIndex and createSecondaryIndex,
 * then the caller rebuilds them through the table. The table header's keyFieldCount and fileType
 * are shared state: fileType 2 marks a table without a primary index file, and these methods
 * switch it between 0 and 2.
 */
package com.valsalia.sql.paradox;

import com.valsalia.expression.ColumnReference;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.TextCodec;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.storage.ConnectionConfig;
import com.valsalia.storage.StorageFile;
import com.valsalia.storage.FileFactory;
import com.valsalia.storage.RandomFile;

import java.sql.SQLException;

public class ParadoxIndexHelper {

	// name suffixes of the X/Y secondary index file pairs
	private static final String suffixes[] = {
			"01", "02", "03", "04", "05", "06", "07", "08", "09", "0A", "0B", "0C", "0D", "0E", "0F", "G0", "G1", "G2", "G3", "G4", "G5", "G6", "G7",
			"G8", "G9", "GA", "GB", "GC", "GD", "GE", "GF" };

	/**
	 * Builds one row per key column for the given index and then for each entry of idxfiles, in
	 * that order. The row layout depends on fh_version. A null idxfile or idxfiles is skipped, so
	 * both null gives an empty list.
	 */
	protected static ObjectArrayList getIndexInfo( ParadoxIndex idxfile, ParadoxIndex idxfiles[], int fh_version, boolean unique, String tmp_filename ) throws SQLException {
		ObjectArrayList result = new ObjectArrayList();

		if( idxfile != null ) {
			addIndexInfoRows( result, idxfile, fh_version, unique, tmp_filename );
		}

		if( idxfiles != null ) {
			for( int i = 0; i < idxfiles.length; i++ ) {
				addIndexInfoRows( result, idxfiles[i], fh_version, unique, tmp_filename );
			}
		}

		return result;
	}

	private static final void addIndexInfoRows( ObjectArrayList result, ParadoxIndex idx, int fh_version, boolean unique, String tmp_filename ) throws SQLException {

		// In unique mode only indexes whose indexKind is 2 or 3 add rows. Every other index is
		// skipped before the version switch is reached.
		if( unique && idx.indexKind != 2 && idx.indexKind != 3 ) {
			return;
		}

		Object[] row;
		Object qualifier;

		switch( fh_version ) {

		case 3:
			// Version 3 rows leave out indexKind 3. Since kind 3 never gets here, the qualifier
			// below is true for every kind except 2.
			if( idx.indexKind == 3 ) {
				break;
			}

			qualifier = Boolean.valueOf( idx.indexKind != 2 && idx.indexKind != 3 );

			row = new Object[13];
			row[3] = qualifier;
			row[4] = idx.file.toString();
			if( idx.header.auxText == null ) {
				row[5] = "SECONDARYKEY";
			} else {
				row[5] = TextCodec.decode( idx.header.auxText, tmp_filename );
			}
			row[6] = new Short( ( short )3 );
			row[7] = new Short( ( short )1 );
			String[] names = idx.getColumnNames( tmp_filename );
			// Bit 32 of indexFlags gives "D", otherwise "A". The value is shared by all rows of
			// this index.
			row[9] = ( ( idx.header.indexFlags & 32 ) != 0 ? "D" : "A" );
			row[12] = null;

			// Each row gets the key's ordinal and column name. The next row is a clone, because
			// the list holds the array itself. For names {"A","B"} this gives rows with (1,"A")
			// and (2,"B"); without the clone both entries would show (2,"B").
			for( int i = 0; i < names.length; i++ ) {
				row[7] = new Short( ( short )( i + 1 ) );
				row[8] = names[i];

				result.add( row );

				if( i < names.length - 1 ) {
					row = row.clone();
				}
			}
			break;

		case 4:
			if( idx.indexKind != 3 ) {
				break;
			}

			// Version 4 reports only indexKind 3 and uses a shorter six-slot row. Slot 3 is the
			// column name and slot 4 its 1-based position.
			row = new Object[6];
			String[] list = idx.getColumnNames( tmp_filename );

			if( idx.header.auxText == null ) {
				row[5] = "PRIMARYKEY";
			} else {
				row[5] = TextCodec.decode( idx.header.auxText, tmp_filename );
			}

			for( int i = 0; i < list.length; i++ ) {
				row[3] = list[i];
				row[4] = new Short( ( short )( i + 1 ) );

				result.add( row );

				if( i < list.length - 1 ) {
					row = row.clone();
				}
			}
			break;

		default:
			// Any fh_version other than 3 or 4 fails, even when there is no row to report.
			throw SQLState.SQLException("Internal Error in getIndexInfo: " + fh_version, 393216);
		}
	}

	/**
	 * Gathers only secondary X/Y pairs, because pk is false, and gathers them as two-element
	 * arrays. It returns null rather than an empty array when none exist.
	 */
	protected static final ParadoxIndex[] findIndexFiles(ParadoxIndex dirFile, int mode, int paradoxVer, ConnectionConfig cf) throws SQLException {
		ObjectList tmp = new ObjectArrayList(3);
		collectIndexFiles( tmp, dirFile, false, false, paradoxVer, cf );
		if( tmp.size() == 0 )
			return null;

		StorageFile[][] idx_files = new StorageFile[tmp.size()][];
		tmp.toArray( idx_files );
		ParadoxIndex result[] = new ParadoxIndex[ idx_files.length ];

		for( int i=0; i<idx_files.length; i++ ) {
			// Each pair is opened under dirFile, but only the X file's index object ends up in the
			// result.
			result[i] = loadIndex( idx_files[i], dirFile, mode, paradoxVer, cf );
		}
		return result;
	}

	/**
	 * Opens file[0] under the table's index object and then opens file[1] with the X index as its
	 * parent. The order matters because the Y file is opened against the X file's object.
	 */
	protected static ParadoxIndex loadIndex( StorageFile file[], ParadoxIndex dirFile, int mode, int paradoxVer, ConnectionConfig cf ) throws SQLException {
		ParadoxIndex idxfile = new ParadoxIndex(file[0]);
		idxfile.open( dirFile, mode, paradoxVer, cf );
		
		ParadoxIndex idx2 = new ParadoxIndex(file[1]);
		idx2.open( idxfile, mode, paradoxVer, cf );
		
		return idxfile;
	}

	/**
	 * The X file gets type 5 and the Y file gets type 4 for 0-prefixed suffixes; for G-prefixed
	 * ones they get 8 and 7. For example, index 16 ("G1") makes X type 8 and Y type 7.
	 */
	private static void setSecondaryFileType( StorageFile file, int index, boolean is2ndFile ) {
		int type;

		if( is2ndFile ) {
			if( index < 15 ) {
				type = 4;
			} else {
				type = 7;
			}
		} else {
			if( index < 15 ) {
				type = 5;
			} else {
				type = 8;
			}
		}
		file.setType( type );
	}

	/**
	 * Picks a free X/Y secondary file pair in the given directory.
	 * @param dir directory of the table.
	 * @return file1, file2 of the 2nd index.
	 * @throws SQLException if no free file name is left.
	 */
	protected static final StorageFile[] createSecondaryFiles( int fh_version, StorageFile dir, int paradoxVer ) throws SQLException {
		int start = 0, end = 15;

		// A value of 1 or less searches indices 0 to 14 only, and anything larger searches 15 to
		// 30. A slot is taken only when neither its X nor its Y name exists.
		if( fh_version > 1 ) {
			start = 15;
			end = suffixes.length;
		}

		for( int i = start; i < end; i++ ) {
			StorageFile file1 = dir.resolve( "", "X" + suffixes[i] );
			if( file1.exists() ) {
				continue;
			}
			StorageFile file2 = dir.resolve( "", "Y" + suffixes[i] );
			if( file2.exists() ) {
				continue;
			}

			// The two files only get their types here; nothing is created on disk.
			setSecondaryFileType( file1, i, false );
			setSecondaryFileType( file2, i, true );

			return new StorageFile[] {
					file1, file2 };
		}

		throw SQLState.SQLException("Failed to create secondary file for " + dir + " because failed to assign a secondary file name.", 213252);
	}

	protected static final StorageFile getPrimaryKeyFile( ParadoxIndex idx, int paradoxVer, ConnectionConfig cf ) throws SQLException {
		// With no key fields, the header is marked fileType 2 and no file is returned. Callers
		// read null as "no primary index".
		if( idx.header.keyFieldCount == 0 ) {
			idx.header.fileType = 2;
			return null;
		}

		StorageFile file = idx.file.resolve( "", "PX" );
		file.setType( 1 );
		// An existing usable PX file is returned as it is. Otherwise a new one is built from the
		// first keyFieldCount header columns, and creating it throws if a PX entry already exists.
		if( file.isUsable() ) {
			return file;
		}

		ObjectArrayList keys = new ObjectArrayList( idx.header.keyFieldCount );
		keys.addFromArray(0, idx.header.columns, 0, idx.header.keyFieldCount);
		createPrimaryIndex( false, file, keys, idx.header, 0, paradoxVer, cf );
		return file;
	}

	/**
	 * Collects the index files of a table.
	 * @param list output list, each item is StorageFile[] { file1, file2 }.
	 * @param idx index object.
	 * @param pk true to collect primary key.
	 * @param flat true to output one dimensional list.
	 * @throws SQLException
	 */
	protected static final void collectIndexFiles( ObjectList list, ParadoxIndex idx, boolean pk, boolean flat, int paradoxVer, ConnectionConfig cf ) throws SQLException {
		// The primary key is looked up only when pk is requested and the header's fileType is 0.
		// If that lookup yields no file, the method returns before scanning any secondary pairs.
		if( idx.header.fileType == 0 && pk ) {
			StorageFile pkFile1 = getPrimaryKeyFile( idx, paradoxVer, cf );
			if( pkFile1 == null ) {
				return;
			}
			if( flat ) {
				list.add(pkFile1);
			} else {
				list.add(new StorageFile[] {
						pkFile1 });
			}
		}

		// Suffixes are scanned in array order, so pairs come out 0-prefixed first and then
		// G-prefixed. A pair is listed only when both its X and Y files exist.
		for( int i = 0; i < suffixes.length; i++ ) {
			StorageFile file1 = idx.file.resolve( "", "X" + suffixes[i] );
			if( !file1.exists() ) {
				continue;
			}
			StorageFile file2 = idx.file.resolve( "", "Y" + suffixes[i] );
			if( !file2.exists() ) {
				continue;
			}

			setSecondaryFileType( file1, i, false );
			setSecondaryFileType( file2, i, true );

			if( flat ) {
				list.add(file1);
				list.add(file2);
			} else {
				list.add(new StorageFile[] {
						file1, file2 });
			}
		}
	}

	/**
	 * Creates the indexes described by the given definitions.
	 * @param indexes index definitions.
	 * @param cf storage configuration.
	 * @param charset charset used for the index hints.
	 */
	protected static final int createIndexes( boolean mdb, ParadoxTableFile dt, String name, String phName, boolean primaryKey, IndexDefinition[] indexes, int blockSize, int paradoxVer,
			ConnectionConfig cf, String charset ) throws SQLException {
		ObjectArrayList pkList = new ObjectArrayList( indexes.length );
		ObjectArrayList list_2nd = new ObjectArrayList( indexes.length );
		ObjectArrayList hintList = new ObjectArrayList( indexes.length );
		com.valsalia.sql.common.ExpressionContext conti = new com.valsalia.sql.common.ExpressionContext(dt.getContextSource());
		Object[] exprs;
		ColumnReference exp;
		ParadoxField col, tmp;

		for( int i = 0; i < indexes.length; i++ ) {
			// An Object[] expression is a compound index, and any other value is treated as a
			// one-column index.
			if( indexes[i].expression instanceof Object[] ) {
				exprs = ( Object[] )indexes[i].expression;
			} else {
				exprs = new Object[] {
						indexes[i].expression };
			}

			for( int j = 0; j < exprs.length; j++ ) {
				if( !(exprs[j] instanceof ColumnReference) ) {
					throw SQLState.SQLException("An invalid index expression " + indexes[i].expression + ", since Paradox doesn't support complicated expression!", 270337);
				}
				exp = ( ColumnReference )exprs[j];

				col = ParadoxTable.findColumn( exp, dt, conti );
				if( col == null ) {
					throw SQLState.SQLException("An invalid index expression " + indexes[i].expression + ", since failed to find column " + exp.getColumnName() + " !", 213249);
				}
				if( ParadoxField.isLobType( col.column.kind ) ) {
					throw SQLState.SQLException("Failed to create index because " + col.getName() + " is a log column.", 139264);
				}

				// Primary-key columns must form a prefix of the table in column order. The n-th
				// distinct key column must sit at position n, so keys at positions 0 and 1 pass,
				// while a key on position 1 alone throws. A repeated column is ignored.
				if( indexes[i].indexType == 3 ) {
					if( !pkList.contains( col ) ) {
						if( pkList.size() != col.position ) {
							throw SQLState.SQLException("Failed to create index because Paradox has strict limitatio for PRIMARY KEY column.",
									139264);
						}
						pkList.add(col);
					}
				} else {
					// A clone is used so that the unique flag and keyNumber set for the index
					// never touch the table's own column object.
					tmp = ( ParadoxField )col.clone();
					if( primaryKey || indexes[i].indexType == 2 ) {
						tmp.setUnique( true );
					}
					// The first column of each definition opens a new column list and adds one
					// hint entry. This keeps list_2nd and hintList index-aligned for writeIndexes.
					if( j == 0 ) {
						list_2nd.add( new ObjectArrayList( exprs.length ) );
						hintList.add( TextCodec.encode(indexes[i].getName( charset ), charset) );
					}
					ObjectArrayList subList = ( ObjectArrayList )list_2nd.get( list_2nd.size() - 1 );
					// keyNumber is the column's 1-based table position. For example, the column at
					// position 2 gets keyNumber 3.
					tmp.keyNumber = tmp.position + 1;
					subList.add( tmp );
				}
			}
		}

		ParadoxHeader dh = dt.getHeader();
		int oldRC = dh.keyFieldCount;
		byte oldType = dh.fileType;

		ObjectArrayList out = writeIndexes( mdb, dt.getDataFile().file, dh, pkList, list_2nd, hintList, blockSize, paradoxVer, cf );

		// The data file header is rewritten only if writeIndexes changed the key count or the file
		// type.
		if( oldRC != dh.keyFieldCount || oldType != dh.fileType ) {
			dt.getDataFile().syncHeader();
		}

		StorageFile[][] result = new StorageFile[out.size()][];
		if( result.length > 0 ) {

			out.toArray( result );

			// The new index files are filled from the table data only when at least one file was
			// created.
			dt.rebuildIndexes( result, paradoxVer, cf );
		}

		return ArrayUtil.countElements( result );
	}

	/**
	 * Writes the primary and secondary index files.
	 * @param dir working directory.
	 * @param pk primary key columns or null.
	 * @param index2th secondary key column lists or null.
	 * @param dh table header, updated when indexes are written.
	 * @param cf storage configuration.
	 * @return list of StorageFile[], one entry per created index.
	 */
	protected static final ObjectArrayList writeIndexes( boolean bulkMode, StorageFile dir, ParadoxHeader dh, ObjectArrayList pk, ObjectArrayList index2th, ObjectArrayList hintList, int blockSize, int paradoxVer, ConnectionConfig cf )
			throws SQLException {
		ObjectArrayList result = new ObjectArrayList( 10 );
		StorageFile file;
		// keyFieldCount is updated only when a new PX file was really written. In bulk mode an
		// existing PX file makes createPrimaryIndex return 0, which leaves the header unchanged.
		if( pk != null && pk.size() > 0 ) {
			file = dir.resolve( "", "PX" );
			file.setType( 1 );
			if( createPrimaryIndex( bulkMode, file, pk, dh, blockSize, paradoxVer, cf ) > 0 ) {
				dh.keyFieldCount = pk.size();
				result.add( new StorageFile[] {
						file });
			}
		}

		if( index2th != null && index2th.size() > 0 ) {
			byte hint[] = null;
			ObjectArrayList list;
			int colCount;
			ParadoxField tmp;
			Object item;
			for( int i = 0; i < index2th.size(); i++ ) {
				list = ( ObjectArrayList )index2th.get( i );
				colCount = list.size();
				if( colCount <= 0 ) {
					continue;
				}
				// A secondary index needs the primary key columns passed in pk; the header's
				// existing key fields are not consulted.
				if( pk == null || pk.size() == 0 ) {
					throw SQLState.SQLException("Failed to create secondary index  because Paradox requires PRIMARY KEY column as precondition.", 139264);
				}

				// append the primary key columns after the secondary key columns
				for( int j = 0; j < pk.size(); j++ ) {
					item = pk.get( j );
					if( item instanceof ParadoxField ) {
						tmp = ( ParadoxField )( ( ParadoxField )item ).clone();
						// The appended key columns are numbered after the secondary columns, and
						// keyNumber 0 marks them as non-key. For example, an index on C with
						// primary key A,B gives [C, A at position 1, B at position 2], followed by
						// the hint column.
						tmp.position = colCount + j;
						tmp.keyNumber = 0;
						item = tmp;
					}
					list.add(item);
				}

				// hintList holds one entry per secondary index
				if( hintList != null ) {
					hint = ( byte[] )hintList.get( i );
				}
				// This last column is named "Hint" for fileVersion 9 or lower and "Blk Num" for
				// later versions.
				list.add( new ColumnDefinition( ( dh.fileVersion <= 9 ? "Hint" : "Blk Num" ), 5, 2, 0, 0, null ) );

				StorageFile[] out = createSecondaryIndex( dir, list, colCount, hint, dh, blockSize, paradoxVer, cf );
				result.add( out );
			}
		}

		// Once any index file is written, a table marked fileType 2 is switched back to 0.
		if( result.size() > 0 && dh.fileType == 2 ) {
			dh.fileType = 0;
		}
		return result;
	}

	private static final int createPrimaryIndex( boolean bulkMode, StorageFile file, ObjectArrayList pk, ParadoxHeader dh, int blockSize, int paradoxVer, ConnectionConfig cf ) throws SQLException {
		// An existing regular file returns 0 only in bulk mode, and otherwise throws. An existing
		// entry that is not a regular file always throws.
		if( file.exists() ) {
			if( file.isFile() ) {
				if( bulkMode ) {
					return 0;
				}
				throw SQLState.SQLException("Failed to create primary key file " + file + " because it exists.", 274193);
			}
			throw SQLState.SQLException("Failed to create primary key file " + file + " because there is a directory with the same name.", 213252);
		}
		ParadoxHeader header = new ParadoxHeader();
		byte sstType = ( byte )file.getFileType();
		// The new header takes its file type from the type set on the file (1 for PX) and its file
		// version from the parent header dh.
		header.setup( pk, 0, sstType, dh.fileVersion, blockSize, ParadoxHeader.typeBlock( dh, sstType ), TextCodec.encode( file.getName(), cf.encoding ), null, cf.encoding );
		FileFactory.create( file, null, paradoxVer, cf );
		RandomFile pkBlk = FileFactory.open( file, 1, paradoxVer, cf );
		// The stream is closed in finally, so a failure while writing the header still releases
		// the file.
		try {
			ParadoxIndex.initHeader( pkBlk, header );
		} finally {
			pkBlk.close();
			pkBlk = null;
		}
		return 1;
	}

	/**
	 * Initializes a secondary index file pair.
	 * @param dir working directory.
	 * @param index2th key columns of the secondary index, followed by the primary key columns and the hint column.
	 * @param colCount number of secondary key columns.
	 * @param hint hint bytes for the index, may be null.
	 * @param dh header of the table.
	 * @param customConfig storage configuration.
	 * @throws SQLException
	 */
	private static final StorageFile[] createSecondaryIndex( StorageFile dir, ObjectArrayList index2th, int colCount, byte[] hint, ParadoxHeader dh, int blockSize, int paradoxVer, ConnectionConfig customConfig )
			throws SQLException {
		// allocate the X/Y file pair
		StorageFile[] out = createSecondaryFiles( colCount, dir, paradoxVer );

		if( colCount == 1 ) {
			// The single key field is a copy (of a field in createIndexes, of a column description
			// in createTable), so renaming it does not rename the table column.
			Object col = index2th.get( 0 );
			if( col instanceof ParadoxColumn )
				( ( ParadoxColumn )col ).data = TextCodec.encode( "Sec Key", customConfig.encoding );
			else
				( ( ParadoxField )col ).columnName = "Sec Key";
		}

		// initialize secondary index.
		ParadoxHeader sh = new ParadoxHeader();
		byte sstType = ( byte )out[0].getFileType();
		// The header counts every column except the trailing hint column as part of the index.
		sh.setup( index2th, index2th.size() - 1, sstType, dh.fileVersion, blockSize, ParadoxHeader.typeBlock( dh, sstType ), TextCodec.encode( out[0].getName(), customConfig.encoding ),
				hint, customConfig.encoding );
		FileFactory.create( out[0], null, paradoxVer, customConfig );
		RandomFile sb = FileFactory.open( out[0], 1, paradoxVer, customConfig );
		try {
			ParadoxIndex.initHeader( sb, sh );
		} finally {
			sb.close();
			sb = null;
		}

		// initialize the second file as a primary-style index over all columns except the hint column.
		ObjectArrayList tmp = new ObjectArrayList( index2th.size() - 1 );
		// The Y file is built as a primary-style index over the same columns without the hint. It
		// takes its file version from the secondary header sh and not from the table header.
		tmp.addRange( index2th, 0, index2th.size() - 1 );
		createPrimaryIndex( false, out[1], tmp, sh, blockSize, paradoxVer, customConfig );
		return out;
	}

	protected static final int dropIndex( boolean ignoreNotFound, ParadoxIndex dirFile, String tmp_filename, String indexName, ObjectList removes, int paradox_ver, ConnectionConfig cf )
			throws SQLException {
		int deleted = cf.lockMode;

		ObjectList list2 = new ObjectArrayList( 5 );
		ObjectList fulllist = new ObjectArrayList( 5 );

		collectIndexFiles( fulllist, dirFile, true, false, paradox_ver, cf );

		// Without an index name or a removal list, every index file is dropped, including PX.
		if( indexName == null && removes == null ) {
			list2 = fulllist;
		} else if( removes != null ) {

			// Any removal list is rejected before a file is deleted.
			throw SQLState.SQLException("Now Quillsoft Paradox doesn't support remove one index name from a compound index file.", 393216);
			
		} else if( indexName != null ) {
			for( int i = 0; i < fulllist.size(); i++ ) {
				StorageFile tmp[] = ( StorageFile[] )fulllist.get( i );
				// Matching compares the first file of each entry case-insensitively. That is the
				// PX file for the primary key and the X file for a secondary pair.
				if( tmp[0].getName().equalsIgnoreCase( indexName ) ) {
					list2.add(tmp);
				}
			}
			if( list2.size() == 0 ) {
				if( ignoreNotFound )
					return 0;
				else
					throw SQLState.SQLException("Failed to drop index from " + indexName + " because it doesn't exist or isn't an index file.",
							393216);
			}
		}

		int count = 0;
		for( int i = 0; i < list2.size(); i++ ) {
			StorageFile[] del = ( StorageFile[] )list2.get( i );
			for( int j = 0; j < del.length; j++ ) {
				del[j].delete();
			}
			// The count adds the length of each entry (1 for PX, 2 for a pair), whatever delete()
			// reports.
			count += del.length;
		}

		// record in the header that the primary index file is gone
		StorageFile idxfile = dirFile.file.resolve(tmp_filename, "PX");
		// When the PX file is gone, fileType is set to 2 both in memory and as a byte at offset 4
		// of the open stream, so the change persists on disk.
		if( !idxfile.isFile() && dirFile.header.fileType == 0 ) {

			dirFile.header.fileType = 2;

			dirFile.stream.writeByte( 4L, 2 );

		}

		return count;
	}

}
