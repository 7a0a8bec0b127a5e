package com.valsalia.sql.access;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntObjectMap;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashtable;
import com.dorlafen.global.TextCodec;
import com.valsalia.concurrent.AbstractStore;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.global.LruCache;
import com.valsalia.sql.Column;
import com.valsalia.sql.IndexedTable;
import java.io.File;
import java.sql.SQLException;

/**
 * Access database file: header parsing, optional page caches, the catalog read from the system
 * objects table, property blobs, page encryption and whole-database cloning.
 */
class AccessDatabase extends AccessBase {
	private static final byte[] keyMaterialA = new byte[32];
	private static final byte[] encryptionHeaderMarker = new byte[4];
	private static final byte[] legacyCipherKey = new byte[14];
	private static final byte[] keyMaterialB = new byte[6];
	private static final byte[] keyMaterialC = new byte[62];
	private static final byte[] trailingKeyMaterial = new byte[38];
	private static final byte[] keyMaterialD = new byte[40];
	int headerWordA;
	int headerWordB;
	int headerWordC;
	int headerLongD;
	PageCipher pageCipher;
	/**
	 * XOR mask applied to the database header starting at offset 24.
	 */
	private static final byte[] xorKeyTable = new byte[128];
	private Object password;
	PageMap pageMap;
	SharedAccessFile connection;
	private LruCache[] pageCaches;
	private String databaseName;
	private volatile ObjectHashtable objectCache = null;
	protected int tablesObjectId;
	protected int relationshipsObjectId;
	private ObjectArrayList[] catalogByType;
	private IndexedTable systemObjects;
	private static final String[] systemObjectColumns = { "Id", "Name", "Type",
			"Flags", "ParentId" };
	private IndexedTable relationshipsTable;
	private static final String[] relationshipColumns = { "szRelationship",
			"szColumn", "szReferencedObject", "szReferencedColumn", "grbit",
			"icolumn", "szObject" };
	private IndexedTable complexColumnsTable;
	private static final String[] complexColumnNames = { "ColumnName",
			"ConceptualTableID", "FlatTableID", "ComplexTypeObjectID",
			"ComplexID", "ConceptualTableID" };
	private IndexedTable queriesTable;
	private static final String[] queryColumns = { "Attribute", "Name1",
			"Name2", "Expression", "Flag", "ObjectId", "Order" };
	private static final byte[] propertiesMagicKkd = { 0x4B, 0x4B, 0x44, 0x00 };
	private static final byte[] propertiesMagicMr2 = { 0x4D, 0x52, 0x32, 0x00 };
	private static final int[] cacheTypeIndex = { -1, 0, 1, 2, 2, 3 };
	private static final int[] cacheSizes = { 1200, 150, 150, 250 };

	/**
	 * Copies header bytes and removes the header XOR mask from them.
	 */
	private byte[] readEncryptedBlock(int offset, int bytes) {
		byte[] block = ByteArrayUtil.copyRange(pageData, offset, bytes);
		if (formatVersion == 0 || formatVersion == 1) {
			int tableStart = 24;
			int tableLength = formatVersion == 0 ? xorKeyTable.length - 2
					: xorKeyTable.length;
			// Clamp the start of the masked range to the table start.
			int fromTable = (offset > tableStart) ? offset : tableStart;
			// Clamp the end of the masked range to the table end. If the two ranges do not
			// overlap, fromTable >= toTable and the block is returned unmasked.
			int toTable = (offset + bytes > tableStart + tableLength) ? tableStart
					+ tableLength : offset + bytes;
			if (fromTable < toTable) {
				for (int k = fromTable; k < toTable; k++) {
					block[k - offset] ^= xorKeyTable[k - tableStart];
				}
			}
		}
		return block;
	}

	public String getPassword(String charset) {
		if (password instanceof String) {
			return (String) password;
		}
		return TextCodec.decode((byte[]) password, charset);
	}

	protected synchronized void reload(AbstractStore f)
			throws SQLException {
		// Each cache is cleared under its own lock before the header and catalog are read again.
		for (int i = 0; i < this.pageCaches.length; i++) {
			LruCache cache = this.pageCaches[i];
			synchronized (cache) {
				cache.clear();
			}
		}
		// Cached type-3 and type-1 entries are marked dirty before the reload.
		for (int j = 0; j < this.catalogByType.length; j++) {
			if (j == 3 || j == 1) {
				for (int k = 0; k < this.catalogByType[j].size(); k++) {
					CatalogEntry cat = (CatalogEntry) this.catalogByType[j]
							.get(k);
					cat.dirty = true;
				}
			}
		}
		initialize(f);
	}

	protected AccessDatabase(SharedAccessFile c, String databaseName,
			boolean useCache) throws SQLException {
		connection = c;
		this.databaseName = databaseName;
		if (useCache) {
			// Four caches sized 1200, 150, 150 and 250 serve data, table-definition, index and
			// usage-map pages. When useCache is false pageCaches stays null, and every cache path
			// checks for that.
			pageCaches = new LruCache[4];
			for (int i = 0; i < pageCaches.length; i++) {
				pageCaches[i] = new LruCache(cacheSizes[i], cacheSizes[i]);
			}
		}
	}

	/**
	 * Removes a page from the page cache.
	 */
	protected void evictPage(AccessBase page) throws SQLException {
		if (pageCaches != null)
			pageCaches[cacheTypeIndex(page.getPageType())].remove(page.pageNumber);
	}

	/**
	 * Returns a page of a given type, from the cache when possible.
	 */
	private static AccessBase fetchPage(byte expectedType, int pageNumber,
			AccessBase parent, AccessDatabase file, AbstractStore db)
			throws SQLException {
		AccessBase page = null;
		if (file.pageCaches != null) {
			file.connection.refreshHeader(false);
			// Index tags 3 and 4 share one cache slot, so an index page can be looked up without
			// knowing its exact tag.
			if (expectedType == -1) {
				page = (AccessBase) file.pageCaches[cacheTypeIndex(
						(byte) 4)].get(pageNumber);
				if (page == null) {
					page = (AccessBase) file.pageCaches[cacheTypeIndex(
							(byte) 3)].get(pageNumber);
				}
			} else {
				page = (AccessBase) file.pageCaches[cacheTypeIndex(expectedType)]
						.get(pageNumber);
			}
		}
		if (page == null) {
			page = parsePage(expectedType, pageNumber, new byte[file.pageSize],
					parent, file, db);
			if (file.pageCaches != null)
				file.pageCaches[cacheTypeIndex(page.getPageType())].put(
						page.pageNumber, page);
		}
		return page;
	}

	/**
	 * Reads a page of a given type from a file.
	 */
	private static AccessBase parsePage(byte expectedType, int pageNumber,
			byte[] pageBuf, AccessBase parent, AccessDatabase file,
			AbstractStore db) throws SQLException {
		// Page numbers must fit in 24 bits, matching the objectId & 0xFFFFFF derivation in
		// loadSystemObjects.
		if (pageNumber >= 0x00ffffff || pageNumber < 0) {
			throw ErrorFactory.create("An invalid Access database page "
					+ pageNumber, 139264);
		}
		file.readPageBytes(pageNumber, pageBuf, db);
		// expectedType -1 accepts either index tag, 3 or 4. Any other expected type must equal the
		// tag exactly.
		if (expectedType != pageBuf[0]
				&& (expectedType != -1 || pageBuf[0] != 4 && pageBuf[0] != 3)) {
			throw ErrorFactory.create("An unexpected "
					+ AccessBase.describePageType(expectedType) + " " + pageNumber
					+ " with tag " + AccessBase.describePageType(pageBuf[0]), 139264);
		}
		switch (pageBuf[0]) {
		case 2:
			TableDefPage tableDefPage = new TableDefPage(parent, pageNumber,
					pageBuf);
			tableDefPage.parseTableDefinition(file, db);
			return tableDefPage;
		case 3:
		case 4:
		case -1:
			IndexPage indexPage = new IndexPage(parent, pageNumber, pageBuf);
			indexPage.readIndexHeader();
			return indexPage;
		case 1:
			DataPage dataPage = new DataPage(parent, pageNumber, pageBuf);
			dataPage.readHeader();
			return dataPage;
		case 5:
			UsageMap usageMap = new UsageMap(parent, pageNumber, pageBuf);
			usageMap.readUsageMapHeader();
			return usageMap;
		default:
			throw ErrorFactory.create(
					"An unknown Access database page " + pageNumber, 139264);
		}
	}

	protected static TableDefPage readTablePage(int pageNumber,
			AccessDatabase file, AbstractStore db) throws SQLException {
		return (TableDefPage) fetchPage((byte) 2, pageNumber, file, file, db);
	}

	protected static DataPage readDataPage(int pageNumber, AccessBase parent,
			AccessDatabase file, AbstractStore db) throws SQLException {
		return (DataPage) fetchPage((byte) 1, pageNumber, parent, file, db);
	}

	protected static UsageMap readUsageMap(int pageNumber, AccessDatabase file,
			AbstractStore db) throws SQLException {
		return (UsageMap) fetchPage((byte) 5, pageNumber, file, file, db);
	}

	protected static IndexPage readIndexPage(int pageNumber, AccessBase parent,
			TableDefPage table, AbstractStore db) throws SQLException {
		return (IndexPage) fetchPage((byte) -1, pageNumber, parent,
				table.pageFile, db);
	}

	protected static IndexPage readIndexPageNoCount(int pageNumber,
			AccessBase parent, TableDefPage table, AbstractStore db)
			throws SQLException {
		IndexPage result = readIndexPage(pageNumber, parent, table, db);
		// Returns the page with recursionDepth one lower than readIndexPage leaves it, for callers
		// that do not keep the page.
		result.recursionDepth -= 1;
		return result;
	}

	/**
	 * Returns the catalog entries of tables, linked tables and views.
	 */
	protected CatalogEntry[] findObjects(String[] tableTypes, String charset,
			boolean hidden) throws SQLException {
		ObjectArrayList result = new ObjectArrayList(
				this.catalogByType[1].size());
		for (int i = 0; i < this.catalogByType[1].size(); i++) {
			CatalogEntry object = (CatalogEntry) this.catalogByType[1]
					.get(i);
			if (tableTypes != null
					&& !(ByteArrayUtil.indexOf(tableTypes,
							object.getType()) >= 0))
				continue;
			if (!hidden && (object.flags & 0x80000002) != 0)
				continue;
			result.add(object);
		}
		if (tableTypes == null
				|| ByteArrayUtil.indexOf(tableTypes, AccessBase
						.getObjectTypeName(6)) >= 0) {
			for (int i = 0; i < this.catalogByType[6]
					.size(); i++) {
				CatalogEntry catalogEntry = (CatalogEntry) this.catalogByType[6]
						.get(i);
				// Linked entries are listed only with no connect string, a foreign name and a
				// database path that names an existing file.
				if (catalogEntry.connectString != null)
					continue;
				if (catalogEntry.foreignName == null)
					continue;
				if (catalogEntry.databasePath == null)
					continue;
				if (!new File(catalogEntry.databasePath).isFile())
					continue;
				result.add(catalogEntry);
			}
		}
		if (tableTypes == null
				|| ByteArrayUtil.indexOf(tableTypes, AccessBase
						.getObjectTypeName(5)) >= 0) {
			for (int i = 0; i < this.catalogByType[5]
					.size(); i++) {
				CatalogEntry catalogEntry = (CatalogEntry) this.catalogByType[5]
						.get(i);
				if (catalogEntry == null)
					continue;
				// Kept when flags is 0, has bit 0x80 set, equals 16, or has bit 0x10000000 or
				// 0x08000000 set.
				if ((catalogEntry.flags != 0 && (catalogEntry.flags & 0x80) == 0)
						&& catalogEntry.flags != 16
						&& (catalogEntry.flags & 0x10000000) == 0
						&& (catalogEntry.flags & 0x08000000) == 0)
					continue;
				result.add(catalogEntry);
			}
		}
		// This is a reference comparison, so only the PROCEDURE_TYPES array itself enables the
		// wider flag filter.
		if (tableTypes == AccessDatabaseMetaData.PROCEDURE_TYPES) {
			for (int i = 0; i < this.catalogByType[5]
					.size(); i++) {
				CatalogEntry catalogEntry = (CatalogEntry) this.catalogByType[5]
						.get(i);
				if (catalogEntry == null)
					continue;
				if ((catalogEntry.flags != 0 && (catalogEntry.flags & 0x80) == 0)
						&& catalogEntry.flags != 16
						&& catalogEntry.flags != 32
						&& catalogEntry.flags != 48
						&& catalogEntry.flags != 64
						&& (catalogEntry.flags & 0x10000000) == 0
						&& (catalogEntry.flags & 0x08000000) == 0)
					continue;
				result.add(catalogEntry);
			}
		}
		CatalogEntry[] arr = new CatalogEntry[result.size()];
		result.toArray(arr);
		return arr;
	}

	protected CatalogEntry findObject(String name, String charset,
			boolean anyType) {
		CatalogEntry catalog = null;
		if (anyType) {
			catalog = findCachedObject(3, name, charset);
			if (catalog == null)
				catalog = findCachedObject(1, name, charset);
			if (catalog != null)
				return catalog;
		}
		return lookupObject(name, charset);
	}

	private CatalogEntry lookupObject(String name, String charset) {
		CatalogEntry catalog = findCachedObject(1, name, charset);
		// A hidden type-1 entry hides the name completely; types 6 and 5 are not tried.
		if (catalog != null && (catalog.flags & 0x80000002) != 0)
			return null;
		if (catalog == null)
			catalog = findCachedObject(6, name, charset);
		if (catalog == null) {
			catalog = findCachedObject(5, name, charset);
			if (catalog == null)
				return null;
			if ((catalog.flags != 0 && (catalog.flags & 0x80) == 0)
					&& catalog.flags != 16
					&& catalog.flags != 32
					&& catalog.flags != 48
					&& catalog.flags != 64
					&& (catalog.flags & 0x10000000) == 0
					&& (catalog.flags & 0x08000000) == 0)
				return null;
		}
		return catalog;
	}

	protected TableDefPage openTable(CatalogEntry cat, boolean forced,
			AbstractStore db, String charset) throws SQLException {
		TableDefPage table = cat.cachedTable;
		// The cached definition is replaced when refreshHeader reports a change or forced asks for
		// it.
		if (table == null || connection.refreshHeader(forced)) {
			table = readTablePage(cat.pageNumber, this, db);
			table.readOnly = cat.objectType == 1
					&& (cat.flags & 0x80000002) == 0;
			applyProperties(table, cat.properties, charset);
			cat.cachedTable = table;
		}
		return table;
	}

	/**
	 * Looks up a catalog entry by name and type; type -1 matches any type.
	 */
	private CatalogEntry findCachedObject(int type, String name, String charset) {
		String id = name + "&" + type;
		// Double-checked initialisation on the volatile field. The map is keyed by name&type, with
		// names taken from getName(null). loadSystemObjects resets it to null so it is rebuilt
		// from the new catalog.
		if (objectCache == null) {
			synchronized (this) {
				if (objectCache == null) {
					objectCache = new ObjectHashtable(1000, true);
					for (int i = 0; i < catalogByType.length; i++) {
						for (int j = 0; j < catalogByType[i].size(); j++) {
							CatalogEntry cat = (CatalogEntry) catalogByType[i]
									.get(j);
							objectCache.put(cat.getName(null) + "&"
									+ cat.objectType, cat);
						}
					}
				}
			}
		}
		Object catobj = objectCache.get(id);
		if (catobj != null)
			return (CatalogEntry) catobj;
		// Object types are stored masked with 0x7f, so type -1 never matches a cache key. It can
		// only be found by this case-insensitive scan, which runs only for small-page files when a
		// charset is given. The scan searches one bucket when type is a valid bucket index,
		// otherwise all buckets.
		if (AccessBase.isJet3(formatVersion) && charset != null) {
			int first = 0;
			int last = catalogByType.length;
			if (type >= first && type < last) {
				first = type;
				last = type + 1;
			}
			for (int k = first; k < last; k++) {
				for (int i = 0; i < catalogByType[k].size(); i++) {
					CatalogEntry cat = (CatalogEntry) catalogByType[k].get(i);
					if (name.equalsIgnoreCase(cat.getName(charset))
							&& (type == cat.objectType || type == -1)) {
						return cat;
					}
				}
			}
		}
		return null;
	}

	protected synchronized int allocatePage(AbstractStore db)
			throws SQLException {
		int result = pageMap.findFreePage(0, this, db);
		// 0x7FFFFF from findFreePage means no free page. The file then grows by three pages,
		// starting at the current page count.
		if (result == 0x7FFFFF) {
			result = (int) (db.getLength() / pageSize);
			long newLength = (long) (result + 3) * pageSize;
			// Growth fails past 1GB for small-page formats and past 2GB otherwise. Example: with
			// 4096-byte pages and 262144 existing pages, newLength is 1073754112, which is refused
			// only for small-page formats.
			if (newLength > 1073741824L
					&& (newLength > 2147483648L || AccessBase
							.isJet3(formatVersion))) {
				throw ErrorFactory
						.create("Database file "
										+ db
										+ " can't beyond a maximum file size of "
										+ (AccessBase.isJet3(formatVersion) ? "1"
												: "2") + "GB.", 786950);
			}
			// Writing one byte at the new last offset extends the file to newLength.
			db.writeByteAt(newLength - 1L, 0);
			// If any of the three new pages lacks usage-map coverage, one of them becomes a map
			// page and the returned page is shifted so that it is never the map page itself.
			int mapPage = PageMap.findUncoveredPage(result, result + 2, pageMap);
			if (mapPage > 0) {
				PageMap.addMapPage(mapPage, true, pageMap, new int[] {
						(mapPage == result) ? result + 2 : result,
						result + 1 }, this, db);
				if (pageMap.mapState[0] == 0) {
					PageMap.setPageFree(result + 1, true, pageMap, this, db);
					if (mapPage == result)
						result += 2;
				} else {
					PageMap.setPageFree(mapPage, false, pageMap, this, db);
					result = mapPage;
				}
			} else {
				mapPage = PageMap.findUncoveredPageInDatabase(result, result + 2, pageMap, this);
				if (mapPage > 0) {
					PageMap.addMapPage(mapPage, false, pageMap,
							new int[] { (mapPage == result) ? result + 2
									: result }, this, db);
					PageMap.setPageFree(result + 1, true, pageMap, this, db);
					result = mapPage;
				} else {
					PageMap.setPageFree(result, false, pageMap, this, db);
					PageMap.setPageFree(result + 1, true, pageMap, this, db);
					PageMap.setPageFree(result + 2, true, pageMap, this, db);
				}
			}
		} else {
			PageMap.setPageFree(result, false, pageMap, this, db);
			// A reused free page may lie beyond the current end of the file. Example: page 10 with
			// 4096-byte pages needs a length of 45056, so a byte is written at 45055.
			if ((long) (result + 1) * pageSize > db.getLength()) {
				db.writeByteAt((long) (result + 1) * pageSize - 1L, 0);
			}
		}
		return result;
	}

	protected void freePage(AccessBase page, AbstractStore db)
			throws SQLException {
		PageMap.setPageFree(page.pageNumber, true, pageMap, this, db);
		// Evicted after freeing, so a later fetch parses the page again instead of returning the
		// old copy.
		evictPage(page);
	}

	protected void readHeader(AbstractStore db) throws SQLException {
		pageNumber = 0;
		this.pageData = new byte[4096];
		int dbPageSize = db.readAt(0L, this.pageData);
		// The first read has to return exactly 2048 or 4096 bytes. A file whose length lies
		// between the two is rejected.
		if (dbPageSize != 2048 && dbPageSize != 4096) {
			throw ErrorFactory.create("An invalid Access database file", 786689);
		}
		formatVersion = ByteUtils.getIntSwapped(this.pageData, 20, 4);
		// 259 is normalised to 3, so both values follow the version-3 paths below.
		if (formatVersion == 259)
			formatVersion = 3;
		if (AccessBase.isJet3(formatVersion)) {
			pageSize = 2048;
			this.pageData = ByteArrayUtil.copyOfRange(this.pageData, 0, 2048);
		} else {
			if (!AccessBase.isJet4OrLater(formatVersion))
				throw ErrorFactory.create("An unknown Access database file", 786689);
			pageSize = 4096;
			// Large-page formats need a full 4096-byte first page.
			if (dbPageSize == 2048)
				throw ErrorFactory.create("An invalid Access database file", 786689);
		}
		// Accept only a page-0 tag, the value 1 in bytes 1..3, the 15-byte signature matching the
		// version and a zero byte at 0x13. Anything else fails at the end of this method.
		if (getPageType() == 0
				&& ByteUtils.getIntSwapped(this.pageData, 0x01, 3) == 0x01
				&& ((formatVersion == 0 || formatVersion == 1)
						&& ByteArrayUtil.compare(this.pageData, 0x04, 15,
								AccessBase.JET_DB_SIGNATURE) == 0
						|| (formatVersion == 2 || formatVersion == 3 || formatVersion == 5)
						&& ByteArrayUtil.compare(this.pageData, 0x04, 15,
								AccessBase.ACE_DB_SIGNATURE) == 0)
				&& this.pageData[0x13] == 0) {
			headerWordA = ByteUtils.getIntSwapped(this.pageData, 0x38, 2);
			headerWordB = ByteUtils.getIntSwapped(this.pageData, 0x3a, 2);
			headerWordC = ByteUtils.getIntSwapped(this.pageData, 0x3c, 2);
			headerLongD = ByteUtils.getIntSwapped(this.pageData, 0x6e, 3);
			// When the four bytes at 0x3e differ from encryptionHeaderMarker, only versions 0 and
			// 1 get a page cipher. Its key bytes are unmasked first; other versions are rejected.
			if (ByteArrayUtil.compare(this.pageData, 0x3e, 4,
					encryptionHeaderMarker) != 0) {
				switch (formatVersion) {
				case 0:
				case 1:
					pageCipher = new PageCipher(pageSize,
							readEncryptedBlock(0x3e, 4));
					break;
				default:
					throw ErrorFactory
							.create("An unsupported encrypted Access database file", 786689);
				}
			}
			switch (formatVersion) {
			case 0: {
				byte[] x = ByteArrayUtil.copy(legacyCipherKey);
				for (int i = 0; i < x.length; i++) {
					x[i] ^= this.pageData[0x42 + i];
				}
				// The password ends at the first zero byte and is kept as raw bytes, which
				// getPassword decodes with the caller's charset.
				byte[] b = ByteArrayUtil.truncateAt(x, (byte) 0);
				if (b != null && b.length > 0)
					password = b;
				break;
			}
			case 1: {
				// The password area is decoded with an RC4-like keystream.
				byte[] K = new byte[128];
				ByteArrayUtil.copy(this.pageData, 0x18, K, 0, K.length);
				int[] keyXOR = { 0, 0, 0, 0 };
				// Slots 256 and 257 hold the two stream indices, and their final values are stored
				// back after the 128 bytes. All sums are non-negative here, so the 0x800000FF mask
				// keeps indices within 0..255.
				int[] SBox = new int[258];
				for (int z = 0; z <= 255; z++)
					SBox[z] = z;
				int t = 0;
				int a = 0;
				for (int z = 0; z <= 255; z++) {
					t = keyXOR[a] + SBox[z] + t & 0x800000FF;
					int swap = SBox[z];
					SBox[z] = SBox[t];
					SBox[t] = swap;
					a++;
					a = a % 4;
				}
				int cipherpos = 0;
				int b = SBox[256];
				int index2 = SBox[257];
				for (int z = 1; z <= 128; z++) {
					b++;
					b = b & 0x800000FF;
					int index1 = b & 0xFF;
					index2 = SBox[index1] + (index2 & 0xFF) & 0x800000FF;
					int swap = SBox[b];
					SBox[index1] = SBox[index2];
					SBox[index2] = swap;
					int z1 = SBox[index1] + SBox[index2 & 0xFF] & 0x800000FF;
					K[cipherpos] ^= SBox[z1];
					cipherpos++;
				}
				SBox[256] = b;
				SBox[257] = index2;
				// The eight bytes at 0x5A are read as a double's bit pattern and truncated to int.
				long key = (int) Double.longBitsToDouble(ByteUtils.readLong(K, 0x5A, 8));
				ByteBuffer bb = new ByteBuffer(20);
				for (int j = 0; j < 20; j++) {
					// K holds signed bytes, so the word can be negative. Only its low byte is
					// kept, and zero bytes are dropped.
					int i1 = K[j * 2 + 42] + 256 * K[j * 2 + 43];
					if (j % 2 == 0)
						i1 = (int) (i1 ^ key);
					byte k = (byte) i1;
					if (k != 0)
						bb.writeByte(k);
				}
				if (bb.size() > 0)
					password = bb.toString("UTF-8");
				break;
			}
			default:
				break;
			}
			// The usage map starts at page 1 and the catalog table is at page 2.
			pageMap = new PageMap(1, 0, this, db);
			loadSystemObjects(db);
			return;
		}
		throw ErrorFactory.create("An invalid Access database page " + pageNumber, 139264);
	}

	protected void cloneDatabase(AbstractStore db, AccessDatabase targetDatabase, AbstractStore targetDb, ConnectionConfig info, boolean structureOnly) throws SQLException {

		IdRemapper cat = new IdRemapper();

		// Fixed ids are mapped to themselves so that rows referring to them are treated as already
		// present.
		cat.forward.put(251658240, new Integer(251658240));
		cat.forward.put(268435456, new Integer(268435456));
		cat.forward.put(Integer.MIN_VALUE, new Integer(Integer.MIN_VALUE));
		cat.forward.put(-2147483647, new Integer(-2147483647));
		cat.forward.put(251658241, new Integer(251658241));
		cat.forward.put(251658242, new Integer(251658242));
		cat.forward.put(251658243, new Integer(251658243));

		CatalogEntry[] srcTableObjects = this.findObjects((String[]) null,
				info.charSet, true);
		for (int i = 0; i < srcTableObjects.length; i++) {

			CatalogEntry obj = targetDatabase.findCachedObject(srcTableObjects[i]
					.objectType, srcTableObjects[i].getName(info.charSet),
					info.charSet);
			if (obj != null) {
				cat.forward.put(srcTableObjects[i].objectId, new Integer(
						obj.objectId));

				cat.copyTable(srcTableObjects[i].objectId, obj.objectId,
						targetDb);
			}
		}
		CatalogEntry[] sysTableObjects = this.findObjects(new String[] { "SYSTEM TABLE", "TABLE" }, info.charSet, true);
		for (int i = 0; i < sysTableObjects.length; i++) {
			TableDefPage sourceTable = this.openTable(sysTableObjects[i], false, db, info.charSet);
			CatalogEntry lookupObject = null;
			if (!sourceTable.readOnly)
				lookupObject = targetDatabase.lookupObject(sysTableObjects[i]
						.getName(info.charSet), info.charSet);
			// Only missing tables are cloned; readOnly tables are always cloned because no target
			// lookup is done for them.
			if (lookupObject == null)
				sourceTable.writeTablePage(sysTableObjects[i].objectId, targetDatabase, targetDb, info, cat, structureOnly);
		}
		// Every id queued while cloning definitions must be resolved by now.
		if (cat.sourceIds.size() > 0)
			throw ErrorFactory.create("Internal Error for unknown tableid clone", 393216);

		IntObjectMap reseedColumns = new IntObjectMap();
		registerIdColumn(reseedColumns, "MSysNavPaneGroups", "ObjectId", db, info);
		registerIdColumn(reseedColumns, "MSysNavPaneGroupsToObjects", "ObjectId", db, info);
		registerIdColumn(reseedColumns, "MSysQueries", "ObjectId", db, info);
		registerIdColumns(reseedColumns, "MSysObjects", "Id", "ParentId", db, info);
		registerIdColumns(reseedColumns, "MSysComplexColumns", "ConceptualTableID", "FlatTableID", db, info);

		for (int j = 0; j < sysTableObjects.length; j++) {
			TableDefPage fromTable = this.openTable(sysTableObjects[j], false, db, info.charSet);
			CatalogEntry matchingObject = targetDatabase.findObject(sysTableObjects[j].getName(info.charSet), info.charSet, true);
			TableDefPage toTable;
			if (matchingObject != null) {
				toTable = targetDatabase.openTable(matchingObject, false, targetDb, info.charSet);
			} else {
				// A table cloned above is found by the low 24 bits of its remapped id.
				toTable = readTablePage(cat.idRemap.get(sysTableObjects[j].objectId) & 0xFFFFFF,
						targetDatabase, targetDb);
			}
			if (fromTable.readOnly) {
				if (!structureOnly)
					if (requiresRowCopy(fromTable, toTable))
						copyRowsRemapped(fromTable, db, toTable, targetDb, info, null, null, false);
					else
						copyRows(fromTable, db, toTable, targetDb, info);
			} else {
				if ("MSysACEs".equalsIgnoreCase(sysTableObjects[j]
						.getName(info.charSet))) {
					copyAccessControlEntries(fromTable, db, toTable, targetDb,
							info, cat);
				} else {
					copyRowsRemapped(fromTable, db, toTable, targetDb, info,
							cat, (int[]) reseedColumns.get(fromTable.pageNumber),
							"MSysObjects".equalsIgnoreCase(sysTableObjects[j]
									.getName(info.charSet)));
				}
			}
		}
	}

	/**
	 * Records, under the table's page number, the column indexes whose ids are remapped during a
	 * copy. Nothing is recorded when the table does not exist.
	 */
	private void registerIdColumn(IntObjectMap reseedColumns, String tableName, String columnName, AbstractStore db, ConnectionConfig info) throws SQLException {
		CatalogEntry object = this.findObject(tableName, info.charSet, true);
		if (object != null) {
			TableDefPage table = this.openTable(object, false, db, info.charSet);
			reseedColumns.put(table.pageNumber, new int[] { table.getColumnByName(columnName, info.charSet).getIndex() });
		}
	}

	private void registerIdColumns(IntObjectMap reseedColumns, String tableName, String firstColumnName, String secondColumnName, AbstractStore db, ConnectionConfig info) throws SQLException {
		CatalogEntry object = this.findObject(tableName, info.charSet, true);
		if (object != null) {
			TableDefPage table = this.openTable(object, false, db, info.charSet);
			reseedColumns.put(table.pageNumber, new int[] { table.getColumnByName(firstColumnName, info.charSet).getIndex(),
			                table.getColumnByName(secondColumnName, info.charSet).getIndex() });
		}
	}

	/**
	 * Returns whether rows must be decoded and re-encoded instead of copied
	 * as raw record bytes.
	 */
	private static boolean requiresRowCopy(TableDefPage fromTable, TableDefPage toTable) {
		for (int i = 0; i < fromTable.columns.length; i++) {
			switch (fromTable.columns[i].getSqlType()) {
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
					if (fromTable.formatVersion != toTable.formatVersion) {
						if (fromTable.formatVersion == 0 || toTable.formatVersion == 0)
							return true;
					}
					break;
				default:
					break;
			}
		}
		return false;
	}

	private void copyRows(TableDefPage fromTable, AbstractStore fromStore, TableDefPage toTable, AbstractStore toStore, ConnectionConfig info) throws SQLException {
		for (DataPage page = fromTable.getNextPage(0, fromStore); page != null; page = fromTable.getNextPage(page.pageNumber, fromStore)) {
			for (int j = 0; j < page.rowCount; j++) {
				byte[] bytes = page.readRow(j, fromTable.pageFile, fromStore);
				if (bytes != null)
					toTable.writeRecord(bytes, false, null, toStore, info.charSet);
			}
		}
	}

	private void copyRowsRemapped(TableDefPage fromTable, AbstractStore fromStore, TableDefPage toTable, AbstractStore toStore, ConnectionConfig info, IdRemapper cat, int[] withId, boolean generateId) throws SQLException {
		Object[] fromData = new Object[fromTable.columnCount];
		com.valsalia.sql.access.Column[] toColumns = toTable.columns;
		Object[] toData = new Object[toTable.columnCount];
		ObjectArrayList copyColIndexes = new ObjectArrayList();
		// Source columns without a same-named target column are dropped.
		for (int i = 0; i < fromTable.columnCount; i++) {
			com.valsalia.sql.access.Column fromColumn = fromTable.columns[i];
			Column toColumn = toTable.getColumnByName(fromColumn
					.getStringValueWith(info.charSet), info.charSet);
			if (toColumn != null)
				copyColIndexes.add(new int[] { fromColumn.getIndex(),
						toColumn.getIndex() });
		}
		int[][] copy = new int[copyColIndexes.size()][];
		for (int i = 0; i < copyColIndexes.size(); i++) {
			copy[i] = (int[]) copyColIndexes.get(i);
		}
		// When generateId is set, new negative ids continue after the largest negative Id already
		// in the target that is not below -0x7FFFFFF8. Example: existing Ids -2147483640 and
		// -2147483630 start the counter at -2147483629. Positive Ids are ignored.
		int initialIdCounter = -0x7FFFFFF8;
		if (generateId) {
			int idColumn = toTable.getColumnByName("Id", info.charSet).getIndex();
			DataPage toPage = toTable.getNextPage(0, toStore);
			RowCursor cursor = new RowCursor(fromTable);
			while (toPage != null) {
				for (int toRow = 0; toRow < toPage.rowCount; toRow++) {
					toPage.readRowValues(toData, cursor, toRow,
							toTable, toStore);
					if (cursor.columnCount > 0) {
						int id = ((Number) toData[idColumn]).intValue();
						if (id < 0 && id >= initialIdCounter)
							initialIdCounter = id + 1;
					}
				}
				toPage = toTable.getNextPage(toPage.pageNumber, toStore);
			}
		}
		int idCounter = initialIdCounter;
		RowCursor cursor = new RowCursor(fromTable);
		DataPage fromPage = fromTable.getNextPage(0, fromStore);
		while (fromPage != null) {
			for (int fromRow = 0; fromRow < fromPage.rowCount; fromRow++) {
				fromPage.readRowValues(fromData, cursor, fromRow, fromTable,
						fromStore);
				if (cursor.columnCount > 0) {
					if (withId != null) {
						boolean isObject = true;
						for (int i = 0; i < withId.length; i++) {
							int value = ((Number) fromData[withId[i]]).intValue();
							if (isObject)
								isObject = cat.forward.containsKey(value);
							if (isObject)
								continue;
							int remapped = cat.idRemap.get(value);
							// A result of Integer.MIN_VALUE is treated as "no mapping". Only
							// negative source ids in the MSysObjects copy receive a fresh id from
							// the counter. Any other unmapped id is written as Integer.MIN_VALUE.
							if (remapped == Integer.MIN_VALUE && generateId
									&& value < 0) {
								remapped = idCounter;
								cat.idRemap.put(value, remapped);
								idCounter++;
							}
							fromData[withId[i]] = new Integer(remapped);
						}
						if (isObject)
							continue;
					}
					for (int i = 0; i < copy.length; i++) {
						toData[copy[i][1]] = fromData[copy[i][0]];
					}
					byte[] record = toTable.buildRecordBytes(toColumns,
							toData, null, toStore, info.charSet);
					toTable.writeRecord(record, false, null, toStore, info.charSet);
				}
			}
			fromPage = fromTable.getNextPage(fromPage.pageNumber, fromStore);
		}
	}

	private void copyAccessControlEntries(TableDefPage fromTable, AbstractStore fromStore, TableDefPage toTable, AbstractStore toStore, ConnectionConfig info, IdRemapper cat) throws SQLException {
		int aceObjectIdIndex = fromTable.getColumnByName("ObjectId",
				info.charSet).getIndex();
		int idIndex = toTable.getColumnByName("ObjectId", info.charSet)
				.getIndex();
		int aceData = toTable.getColumnByName("ACM", info.charSet).getIndex();
		DataPage toPage = toTable.getNextPage(0, toStore);
		RowCursor cursor = new RowCursor(fromTable);
		Object[] toData = new Object[toTable.columnCount];
		// Existing target ACE rows are grouped by ObjectId. Each mapped object gets ACEs once,
		// copied from the Tables object's rows: all of them for a positive id, and only rows with
		// the listed ACM values otherwise.
		IntObjectMap allAces = new IntObjectMap();
		while (toPage != null) {
			for (int toRow = 0; toRow < toPage.rowCount; toRow++) {
				toPage.readRowValues(toData, cursor, toRow, toTable, toStore);
				if (cursor.columnCount > 0) {
					int key = ((Number) toData[idIndex]).intValue();
					ObjectArrayList objectAces = (ObjectArrayList) allAces
							.get(key);
					if (objectAces == null) {
						objectAces = new ObjectArrayList();
						allAces.put(key, objectAces);
					}
					objectAces.add(ByteArrayUtil.copy(toData));
				}
			}
			toPage = toTable.getNextPage(toPage.pageNumber, toStore);
		}
		ObjectArrayList tableAces = (ObjectArrayList) allAces
				.get(toTable.pageFile.tablesObjectId);
		// Without ACEs for the Tables object, a single default row is supplied as the template.
		if (tableAces == null) {
			tableAces = new ObjectArrayList();
			allAces.put(toTable.pageFile.tablesObjectId, tableAces);
			tableAces.add(new Object[] { new Integer(toTable.pageFile.tablesObjectId),
					new byte[] { -90, 51 }, new Integer(1048575),
					Boolean.FALSE });
		}
		Object[] fromData = new Object[fromTable.columnCount];
		com.valsalia.sql.access.Column[] toColumns = toTable.columns;
		RowCursor fromCursor = new RowCursor(fromTable);
		DataPage fromPage = fromTable.getNextPage(0, fromStore);
		while (fromPage != null) {
			for (int fromRow = 0; fromRow < fromPage.rowCount; fromRow++) {
				fromPage.readRowValues(fromData, fromCursor, fromRow, fromTable,
						fromStore);
				if (fromCursor.columnCount > 0) {
					int key = ((Number) fromData[aceObjectIdIndex]).intValue();
					int mappedKey = cat.idRemap.get(key);
					if ((ObjectArrayList) allAces.get(mappedKey) == null) {
						ObjectArrayList objectAces = new ObjectArrayList();
						allAces.put(mappedKey, objectAces);
						for (int i = 0; i < tableAces.size(); i++) {
							Object[] oneAce = (Object[]) tableAces.get(i);
							if (mappedKey > 0
									|| ((Number) oneAce[aceData]).intValue() == 1048575
									|| ((Number) oneAce[aceData]).intValue() == 983294
									|| ((Number) oneAce[aceData]).intValue() == 1048319) {
								Object[] newAce = ByteArrayUtil
										.copy(oneAce);
								newAce[idIndex] = new Integer(mappedKey);
								objectAces.add(newAce);
							}
						}
						for (int i = 0; i < objectAces.size(); i++) {
							byte[] oneAceBytes = toTable.buildRecordBytes(
									toColumns, (Object[]) objectAces.get(i),
									null, toStore, info.charSet);
							toTable.writeRecord(oneAceBytes, false, null, toStore,
									info.charSet);
						}
					}
				}
			}
			fromPage = fromTable.getNextPage(fromPage.pageNumber, fromStore);
		}
	}

	protected synchronized IndexedTable getSystemObjects(AbstractStore db,
			String charset) throws SQLException {
		return systemObjects;
	}

	protected synchronized void loadSystemObjects(AbstractStore db)
			throws SQLException {
		TableDefPage sysObjectTable = readTablePage(2, this, db);
		objectCache = null;
		catalogByType = ObjectArrayList.createArray(13, 20);
		com.valsalia.sql.access.Column idField = (com.valsalia.sql.access.Column) sysObjectTable.getColumnByName(
				"Id", databaseName);
		com.valsalia.sql.access.Column nameField = (com.valsalia.sql.access.Column) sysObjectTable.getColumnByName(
				"Name", databaseName);
		com.valsalia.sql.access.Column typeField = (com.valsalia.sql.access.Column) sysObjectTable.getColumnByName(
				"Type", databaseName);
		com.valsalia.sql.access.Column flagsField = (com.valsalia.sql.access.Column) sysObjectTable.getColumnByName(
				"Flags", databaseName);
		com.valsalia.sql.access.Column databasePathField = (com.valsalia.sql.access.Column) sysObjectTable
				.getColumnByName("Database", databaseName);
		com.valsalia.sql.access.Column connectStringField = (com.valsalia.sql.access.Column) sysObjectTable
				.getColumnByName("Connect", databaseName);
		com.valsalia.sql.access.Column foreignNameField = (com.valsalia.sql.access.Column) sysObjectTable
				.getColumnByName("ForeignName", databaseName);
		com.valsalia.sql.access.Column propertiesField = (com.valsalia.sql.access.Column) sysObjectTable.getColumnByName(
				"LvProp", databaseName);
		com.valsalia.sql.access.Column parentIdField = (com.valsalia.sql.access.Column) sysObjectTable.getColumnByName(
				"ParentId", databaseName);
		Object[] currentRowData = new Object[sysObjectTable.columnCount];
		RowCursor cursor = new RowCursor(sysObjectTable);
		ObjectArrayList dataValues = new ObjectArrayList();
		DataPage dataPage;
		for (int nextDataPageNumber = 0; (dataPage = sysObjectTable.getNextPage(nextDataPageNumber, db)) != null; nextDataPageNumber = dataPage.pageNumber) {
			for (int dataRowNumber = 0; dataRowNumber < dataPage.rowCount; dataRowNumber++) {
				dataPage.readRowValues(currentRowData, cursor, dataRowNumber,
						sysObjectTable, db);
				if (cursor.columnCount == 0)
					continue;
				CatalogEntry c = new CatalogEntry();
				c.setName(currentRowData[nameField.getIndex()]);
				c.objectType = Equality.toInt(
						currentRowData[typeField.getIndex()], databaseName) & 0x7f;
				c.objectId = Equality.toInt(
						currentRowData[idField.getIndex()], databaseName);
				c.flags = Equality.toInt(
						currentRowData[flagsField.getIndex()], databaseName);
				c.databasePath = Equality.toStringValue(
						currentRowData[databasePathField.getIndex()],
						databaseName);
				c.connectString = Equality.toStringValue(
						currentRowData[connectStringField.getIndex()],
						databaseName);
				c.foreignName = Equality.toStringValue(
						currentRowData[foreignNameField.getIndex()],
						databaseName);
				// The page number is the low 24 bits of the object id.
				c.pageNumber = c.objectId & 0x00FFFFFF;
				c.properties = (byte[]) currentRowData[propertiesField
						.getIndex()];
				// Types 0..11 get their own bucket; every other type goes into bucket 12.
				if (c.objectType >= 0 && c.objectType < 12) {
					catalogByType[c.objectType].add(c);
				} else {
					catalogByType[12].add(c);
				}
				if (c.objectType == 3) {
					if ("Tables".equals(c.getName(databaseName))) {
						tablesObjectId = c.objectId;
					} else if ("Relationships".equals(c
							.getName(databaseName))) {
						relationshipsObjectId = c.objectId;
					}
				}
				dataValues
						.add(new Object[] {
								currentRowData[idField.getIndex()],
								currentRowData[nameField.getIndex()],
								currentRowData[typeField.getIndex()],
								currentRowData[flagsField.getIndex()],
								currentRowData[parentIdField.getIndex()] });
			}
		}
		systemObjects = new IndexedTable("MSysObjects", systemObjectColumns,
				dataValues, databaseName);
	}

	protected synchronized void clearRelationshipsTable() {
		relationshipsTable = null;
	}

	protected synchronized IndexedTable getRelationships(AbstractStore db,
			String charset) throws SQLException {
		if (relationshipsTable == null)
			relationshipsTable = buildSystemTable("MSysRelationships",
					relationshipColumns, db, charset);
		return relationshipsTable;
	}

	protected IndexedTable getComplexColumns(AbstractStore db, String charset)
			throws SQLException {
		if (complexColumnsTable == null) {
			complexColumnsTable = buildSystemTable("MSysComplexColumns",
			complexColumnNames, db, charset);
		}
		return complexColumnsTable;
	}

	protected IndexedTable getQueries(AbstractStore db, String charset)
			throws SQLException {
		if (queriesTable == null) {
			queriesTable = buildSystemTable("MSysQueries", queryColumns, db,
					charset);
			// Queries are indexed on Attribute and Order after loading.
			queriesTable.createIndex(new String[] { "Attribute", "Order" });
		}

		return queriesTable;
	}

	private IndexedTable buildSystemTable(String name, String[] columnNames, AbstractStore db, String charset) throws SQLException {

		TableDefPage relTable = openTable(findObject(name, charset, true), false, db, charset);

		Column[] cols = new Column[columnNames.length];
		for (int i = 0; i < cols.length; i++) {
			// Reference comparison, so only the interned literal marks the row-id pseudo-column.
			if (columnNames[i] != "_rowid_") {
				cols[i] = relTable.getColumnByName(columnNames[i], charset);
			}
		}
		ObjectArrayList rows = new ObjectArrayList();

		RowCursor cursor = new RowCursor(relTable);
		Object[] values = new Object[relTable.columnCount];
		DataPage page;
		for (int next = 0; (page = relTable.getNextPage(next, db)) != null; next = page.pageNumber) {
			for (int j = 0; j < page.rowCount; j++) {
				page.readRowValues(values, cursor, j, relTable, db);
				if (cursor.columnCount != 0) {
					Object[] v = new Object[cols.length];
					for (int k = 0; k < cols.length; k++) {
						if (columnNames[k] == "_rowid_") {
							v[k] = TableDefPage.encodePageRef(
									next, j);
						} else {
							v[k] = values[cols[k].getIndex()];
						}
					}
					rows.add(v);
				}
			}
		}
		return new IndexedTable(name, columnNames, rows, charset);
	}

	/**
	 * Parses an LvProp blob into the property name list, the table-level
	 * values, the column names and the column values.
	 */
	private Object[] parseProperties(byte[] props, String charset) throws SQLException {
		if (props == null)
			return null;
		if (ByteArrayUtil.compare(props, 0, 4,
				AccessBase.isJet3(formatVersion) ? propertiesMagicKkd : propertiesMagicMr2) != 0) {
			throw ErrorFactory.create("An invalid Access database properties data: " + ByteArrayUtil.toHexString(props), 139264);
		}
		ObjectArrayList nameList = new ObjectArrayList();
		Object[] names = null;

		ObjectArrayList rowIds = new ObjectArrayList();
		ObjectArrayList rowValues = new ObjectArrayList();
		Object rowId = null;
		Object[] values = null;

		int i = 4;
		while (i < props.length) {
			int entryLength = ByteUtils.getIntSwapped(props, i, 2);
			i += 2;
			// The 2-byte length counts from the start of the length field itself, so an entry at
			// offset 4 with length 16 ends at 20. The two bytes skipped next are the upper half of
			// the 4-byte length written by the builders.
			int entryEnd = (i + entryLength) - 2;
			i += 2;
			int type = ByteUtils.getIntSwapped(props, i, 2);
			i += 2;
			if (type == 128) {
				if (nameList.size() > 0)
					throw ErrorFactory
							.create("Have more than one property name list: "
									+ ByteArrayUtil.toHexString(props), 139264);
				while (i < entryEnd) {
					int len = ByteUtils.getIntSwapped(props, i, 2);
					i += 2;
					Object name = DataPage.convertValue(formatVersion,
							12, props, i, len, charset);
					i += len;
					nameList.add(name);
				}
			} else if (type == 0 || type == 1 || type == 2) {
				// The names array is sized from the name list when the first value entry arrives,
				// so the name list (type 128) has to come before any value entry. Type 0 fills
				// names with table-level values.
				if (names == null)
					names = new Object[nameList.size()];
				if (type == 0)
					i += 6;
				else {
					int len = ByteUtils.getIntSwapped(props, i, 2);
					i += 2;
					int s = (i + len) - 2;
					i += 2;
					len = ByteUtils.getIntSwapped(props, i, 2);
					i += 2;
					// When the inner name length disagrees with the enclosing block length, the
					// block end wins.
					if (i + len != s)
						len = s - i;
					rowId = DataPage.convertValue(formatVersion,
							12, props, i, len, charset);
					i += len;
					// Each column row starts from a copy of the table-level values, so a property
					// the row does not set inherits the table-level value.
					values = ByteArrayUtil.copy(names);
				}
				while (i < entryEnd) {
					// The per-value length is skipped. The byte after it is the flag that
					// buildPropertyEntry writes, followed by the type code, the name index and the
					// value length.
					ByteUtils.getIntSwapped(props, i, 2);
					i += 2;
					i++;
					int proptype = ColumnReader.toSqlType(props[i]);
					i++;
					int namei = ByteUtils.getIntSwapped(props, i, 2);
					i += 2;
					// A name index outside the name list is rejected instead of being stored.
					if (namei >= names.length)
						throw ErrorFactory.create(
								"Have more values than property names: "
										+ ByteArrayUtil.toHexString(props), 139264);
					int len = ByteUtils.getIntSwapped(props, i, 2);
					i += 2;
					Object value = DataPage.convertValue(formatVersion,
							proptype, props, i, len, charset);
					i += len;
					if (type == 0)
						names[namei] = value;
					else
						values[namei] = value;
				}
				if (type == 1 || type == 2) {
					rowIds.add(rowId);
					rowValues.add(values);
				}
			} else
				throw ErrorFactory.create("unknown row type " + type, 139264);
		}
		return new Object[] { nameList, names, rowIds, rowValues };
	}

	private ByteBuffer buildPropertyNameList(ObjectArrayList propNames, String charset) throws SQLException {

		ByteBuffer list = new ByteBuffer();
		list.reserve(4);
		list.writeShort(128);
		for (int i = 0; i < propNames.size(); i++) {
			DataPage.writeValue(formatVersion, 12,
					list, propNames.get(i), charset);
		}
		// The total length is stored as 4 bytes at offset 0, which the parser reads as 2 bytes
		// followed by 2 skipped bytes.
		list.putInt(0, list.size());
		return list;
	}

	private ByteBuffer buildPropertyEntry(ObjectArrayList propNames, com.valsalia.sql.access.Column column, int[] propNameIndexes, int[] propTypes, Object[] propData, String charset) throws SQLException {

		ByteBuffer list = new ByteBuffer();
		list.reserve(4);
		list.writeShort(1);
		int lengthOffset = list.size();
		list.writeShort(0);
		list.writeShort(0);
		DataPage.writeValue(formatVersion, 12, list, column.getStringValueWith(
						charset), charset);
		// Overwrites both placeholder shorts with the block length measured from lengthOffset.
		list.putInt(lengthOffset, list.size() - lengthOffset);
		for (int i = 0; i < propNameIndexes.length; i++) {
			int sublengthOffset = list.size();
			list.writeShort(0);
			if ("UnicodeCompression".equalsIgnoreCase((String) propNames.get(propNameIndexes[i]))
					|| "AllowZeroLength".equalsIgnoreCase((String) propNames.get(propNameIndexes[i]))
					|| "Required".equalsIgnoreCase((String) propNames.get(propNameIndexes[i]))
					|| "AppendOnly".equalsIgnoreCase((String) propNames.get(propNameIndexes[i]))
					|| "AllowMultipleValues".equalsIgnoreCase((String) propNames.get(propNameIndexes[i]))) {
				// The parser skips this flag byte.
				list.writeByte((byte) 1);
			} else {
				list.writeByte((byte) 0);
			}
			list.writeByte(ColumnReader.fromSqlType(formatVersion,
					propTypes[i]));
			list.writeShort(propNameIndexes[i]);
			DataPage.writeValue(formatVersion, propTypes[i], list,
					propData[i], charset);
			list.putInt(sublengthOffset, list.size()
					- sublengthOffset);
		}
		list.putInt(0, list.size());
		return list;
	}

	protected void applyProperties(TableDefPage table, byte[] data, String charset) throws SQLException {
		Object[] parsed = parseProperties(data, charset);
		if (parsed == null)
			return;
		ObjectArrayList columnList = new ObjectArrayList();
		ObjectArrayList nameList = (ObjectArrayList) parsed[0];
		ObjectArrayList rowIds = (ObjectArrayList) parsed[2];
		ObjectArrayList rowValues = (ObjectArrayList) parsed[3];
		for (int j = 0; j < rowIds.size(); j++) {
			Column col0 = table.getColumnByName((String) rowIds.get(j), charset);
			if (!(col0 instanceof com.valsalia.sql.access.Column))
				continue;
			com.valsalia.sql.access.Column col = (com.valsalia.sql.access.Column) col0;
			Object[] values = (Object[]) rowValues.get(j);
			// Each property is applied only when its name is in the list and the value is
			// non-null. AppendOnly applies only to LONGVARCHAR (-1) columns.
			int i = nameList.indexOf("UnicodeCompression");
			if (i >= 0 && values[i] != null)
				col.unicodeCompression = Equality.toBoolean(
						values[i], charset);
			i = nameList.indexOf("AllowZeroLength");
			if (i >= 0 && values[i] != null)
				col.allowZeroLength = Equality.toBoolean(
						values[i], charset);
			if (col.getSqlType() == -1) {
				i = nameList.indexOf("AppendOnly");
				if (i >= 0 && values[i] != null)
					col.appendOnly = Equality.toBoolean(
							values[i], charset);
			}
			i = nameList.indexOf("AllowMultipleValues");
			if (i >= 0 && values[i] != null)
				col.allowMultipleValues = Equality.toBoolean(
						values[i], charset);
			i = nameList.indexOf("Description");
			if (i >= 0 && values[i] != null)
				col.setDescription(Equality.toStringValue(values[i], charset));
			i = nameList.indexOf("DefaultValue");
			if (i >= 0 && values[i] != null)
				col.setDefaultValue(values[i]);
			i = nameList.indexOf("Required");
			// Required true maps to nullable 0, otherwise 1.
			if (i >= 0 && values[i] != null)
				col.setNullable(Equality.toBoolean(values[i], charset) ? 0 : 1);
			if (AccessBase.isAceOrLater(table.formatVersion)) {
				i = nameList.indexOf("Expression");
				if (i >= 0 && values[i] != null) {
					col.setExpression(values[i]);
					columnList.add(col0);
				}
			}
			if (col.getSqlType() == 2
					|| col.getSqlType() == 8
					|| col.getSqlType() == 7
					|| col.getSqlType() == 1112) {
				i = nameList.indexOf("DecimalPlaces");
				if (i >= 0 && values[i] != null) {
					int pl = Equality.toInt(values[i], charset);
					// Decimal places outside 0..15 are ignored.
					if (pl >= 0 && pl <= 15)
						col.setDecimalPlaces(pl);
				}
			}
		}
		// Reset first so that a reparse leaves no stale expression columns.
		table.expressionColumns = null;
		if (columnList.size() > 0) {
			table.expressionColumns = new com.valsalia.sql.access.Column[columnList.size()];
			columnList.toArray(table.expressionColumns);
		}
	}

	protected byte[] buildProperties(com.valsalia.sql.access.Column[] columns, String charset) throws SQLException {
		boolean foundProperties = false;
		ByteBuffer file = new ByteBuffer();
		file.write(AccessBase.isJet3(formatVersion) ? propertiesMagicKkd
						: propertiesMagicMr2);
		ObjectArrayList propList = new ObjectArrayList();
		// Entries refer to properties by index, so this order fixes indexes 0..3 below.
		propList.add("DefaultValue");
		propList.add("Required");
		propList.add("AllowZeroLength");
		propList.add("Description");
		switch (formatVersion) {
		case 2:
		case 3:
		case 5:
			propList.add("AppendOnly");
			propList.add("AllowMultipleValues");
			break;
		default:
			break;
		}
		file.write(buildPropertyNameList(propList, charset));
		for (int i = 0; i < columns.length; i++) {
			com.valsalia.sql.access.Column column = columns[i];
			if (column.isValueSet()) {
				foundProperties = true;
				file.write(buildPropertyEntry(propList, column, new int[] { 0 }, new int[] { 12 }, new Object[] { column.getDefaultValue() }, charset));
			}
			if (column.getNullable() == 0) {
				foundProperties = true;
				file.write(buildPropertyEntry(propList, column, new int[] { 1 }, new int[] { -7 }, new Object[] { Boolean.TRUE }, charset));
			}
			if (!column.allowZeroLength) {
				foundProperties = true;
				file.write(buildPropertyEntry(propList, column, new int[] { 2 }, new int[] { -7 }, new Object[] { Boolean.FALSE }, charset));
			}
			if (column.getDescription() != null) {
				foundProperties = true;
				file.write(buildPropertyEntry(propList, column, new int[] { 3 }, new int[] { 12 }, new Object[] { column.getDescription() }, charset));
			}
		}

		// Null when no column has any property to store.
		return foundProperties ? file.toByteArray() : null;
	}

	protected void initialize(AbstractStore db) throws SQLException {
		readPageBytes(pageNumber, pageData, db);
		readHeader(db);
	}

	protected void readPage(AccessBase page, AbstractStore db) throws SQLException {
		readPageBytes(page.pageNumber, page.pageData, db);
	}

	protected void readPageBytes(int pageNumber, byte[] pageBuffer, AbstractStore db) throws SQLException {
		// A short read of any page, including a truncated last page, is an error.
		if (db.readAt((long) pageNumber * pageSize, pageBuffer) != pageBuffer.length)
			throw ErrorFactory.create("An invalid Access page " + pageNumber, 139264);
		// Page 0 is never passed to the cipher; its header is handled by readEncryptedBlock
		// instead. Multi-page buffers are decrypted one page at a time with consecutive page
		// numbers. Example: 3 pages from page 10 decrypt 10, 11 and 12 at offsets 0, pageSize and
		// 2*pageSize.
		if (pageCipher != null && pageNumber > 0) {
			if (pageBuffer.length == pageSize)
				pageCipher.decrypt(pageNumber, pageBuffer, 0);
			else {
				for (int k = 0; k < pageBuffer.length / pageSize; k++) {
					pageCipher.decrypt(pageNumber + k, pageBuffer, k * pageSize);
				}
			}
		}
	}

	protected void writePageRegion(AccessBase page, int beginIndex, int length, AbstractStore db) throws SQLException {
		// With a cipher active, a partial write is replaced by a write of the whole page, because
		// encryption works on entire pages.
		if (pageCipher != null && page.pageNumber > 0) {
			writePage(page, db);
		} else
			db.writeBytesAt((long) page.pageNumber * pageSize + beginIndex, page.pageData, beginIndex, length);
	}

	protected void writePage(AccessBase page, AbstractStore db) throws SQLException {
		writePageBytes(page.pageNumber, page.pageData, db);
	}

	protected void writePageBytes(int pageNumber, byte[] pageBuffer, AbstractStore db) throws SQLException {
		if (pageCipher != null && pageNumber > 0) {
			if (pageBuffer.length == pageSize)
				pageBuffer = pageCipher.encrypt(pageNumber, pageBuffer, 0);
			else {
				// In the multi-page case the encrypted bytes are copied back into the caller's
				// buffer, so after the call it holds ciphertext. The single-page case writes the
				// array that encrypt returns.
				for (int k = 0; k < pageBuffer.length / pageSize; k++) {
					System.arraycopy(pageCipher.encrypt(pageNumber + k, pageBuffer, k * pageSize), 0, pageBuffer, k * pageSize, pageSize);
				}
			}
		}
		db.writeAt((long) pageNumber * pageSize, pageBuffer);
	}

	/**
	 * Types 3 and 4 share cache index 2. An out-of-range type becomes an SQLException instead of
	 * an array exception.
	 */
	private static int cacheTypeIndex(byte pageType) throws SQLException {
		try {
			return cacheTypeIndex[pageType];
		} catch (ArrayIndexOutOfBoundsException e) {
			throw ErrorFactory.create("Inner Error: an unknown Access cache type " + pageType, 139264);
		}
	}
}
