package com.valsalia.sql.text;

/**
 * Layout of a text table file, as the shared table cache holds it under the file's path key: the
 * columns packed back to back into records of recordLength bytes after a header of headerLength
 * bytes; usesLobFile when fixed-width large-object columns keep their values in the LOB companion
 * file, variableLength when variable-width columns do; compression is null for plain files;
 * options is the CSV format the table was defined with (null for a table of the data-file
 * extension).
 */
class TableStructure {
	TableDef[] columns;
	int columnCount;
	int recordLength;
	int headerLength;
	boolean usesLobFile;
	boolean variableLength;
	Object compression;
	CsvFormat options;

	TableStructure(CsvFormat options) {
		this.options = options;
	}
}
