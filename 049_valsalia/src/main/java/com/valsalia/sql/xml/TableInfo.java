package com.valsalia.sql.xml;

import com.valsalia.sql.FormatOptions;

class TableInfo extends FormatOptions
{			
	/*---------------------TABLE INFO------------------*/			
	static final String STUFFED_COLUMN = "_StuffedColumn";
	static final String XML_SEPARATOR = "_XML_Separator";
	static final String XML_EOL = "_XML_EOL";
	static final String XML_QUOTER = "_XML_Quoter";
	static final String XML_COMMENT = "_XML_Comment";
	static final String XML_COLUMN_COUNT_4_EMPTY_FILE = "_XML_ColumnCount4EmptyFile";
	static final String XML_HEADER = "_XML_Header";
	
	/**
	 * Column descriptors and counts filled in for this table.
	 */
	ColumnValue columns[];
	int columnCount;
	/** Where the records start in the file (after a byte-order mark and the header line). */
	int rowCount;
	/** The byte length of one record. */
	int byteLength;
	/** Some column keeps its data in the session's LOB file. */
	boolean hasHeader;
	/** The records have a LOB file of their own (other LOB columns, or a descriptor with no columns). */
	boolean hasFooter;
	
	/**
	 * Copies the format settings from ft; owner is kept as given.
	 */
	TableInfo(FormatOptions ft,CharsetDescriptor owner)
	{
		super(ft);
		this.owner = owner;
	}
	CharsetDescriptor owner;
}
