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
  TextColumn per[];
  int totalCols;

  int currentCol;
  int currentRow;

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
