package com.valsalia.sql.text;

import com.valsalia.sql.TableInfo;

class CsvTableInfo extends TableInfo {

  final static byte STUFFED_MARKER = '*';

  /**
   * TextSchemaParser uses _CSV_Separator and _CSV_Header as extra column names in its generated
   * create table statements, e.g. "_CSV_Header boolean default true".
   */
  final static String STUFFED_COLUMN_KEY = "_StuffedColumn";
  final static String CSV_SEPARATOR_KEY = "_CSV_Separator";
  final static String CSV_EOL_KEY = "_CSV_EOL";
  final static String CSV_QUOTER_KEY = "_CSV_Quoter";
  final static String CSV_COMMENT_KEY = "_CSV_Comment";
  final static String CSV_COLUMN_COUNT_4_EMPTY_FILE_KEY =
      "_CSV_ColumnCount4EmptyFile";
  /**
   * Whether the csv file has header row?
   */
  final static String CSV_HEADER_KEY = "_CSV_Header";
  ColumnValue columns[];
  int columnCount;

  /**
   * Offset of the first record: the bytes of the header (and any leading comment lines) before it.
   */
  int currentColumn;
  /**
   * Length of one record in the fixed-width row form, the deletion flag byte included.
   */
  int currentRow;

  /**
   * Set when the columns were derived or retyped from the file's own contents.
   */
  boolean modified;

  boolean headerPresent;
  boolean quotedRecord;
  boolean eolSeen;

  CsvSettings settings;

  CsvTableInfo(TableInfo table,
               CsvSettings set) {
    super(table);
    settings = set;
  }

}
