package com.valsalia.sql.excel;

import com.valsalia.global.StringIntMap;

/**
 * A cell reference is converted from (column, row) combination to a readable string like "A1", "AA3"...
 */
class CellRefFormatter{
  private static final char ABSOLUTE_MARKER='$';
  private static final char SHEET_SEPARATOR='!';// separator in a sheet reference like "Sheet1!2:3"
  
  private static void appendColumnLetters(StringBuffer s,int colIndex){
    if(colIndex/26>0){
      s.append((char)('A'+colIndex/26-1));
      colIndex%=26;
    }
    s.append((char)('A'+colIndex));
  }
/**
 * Create a dictionary for quick access to (column letters, index) associations.
 */
  protected static StringIntMap createCharTable(){
    StringIntMap dict = new StringIntMap(300,true);
    for(int i=0;i<256;i++){
      dict.put(columnLetters(i),i);
    }
    return dict;
  }

  static void appendCellRef(StringBuffer s,int rowIndex,int colIndex){
    appendColumnLetters(s,colIndex);
    s.append(Integer.toString(rowIndex+1));
  }
  static void appendAbsoluteCellRef(StringBuffer s,int rowIndex,boolean relativeRow,int colIndex,boolean relativeCol){
    if(relativeCol) s.append(ABSOLUTE_MARKER);
    appendColumnLetters(s,colIndex);
    if(relativeRow) s.append(ABSOLUTE_MARKER);
    s.append(Integer.toString(rowIndex+1));
  }
  static void appendSheetCellRef(StringBuffer s,BiffWorkbook ctx,int sheetIndex,int rowIndex,int colIndex){
    s.append(ctx.getSheet(sheetIndex).getText(ctx.getCharset()).replace("'","''"));
    s.append(SHEET_SEPARATOR);
    appendCellRef(s,rowIndex,colIndex);
  }
  /**
   * Get column part like "AA" from column index like 26, 0-based.
   */
  protected static String columnLetters(int colIndex){
    StringBuffer s = new StringBuffer(2);
    appendColumnLetters(s,colIndex);
    return s.toString();
  }
  static void appendSheetRange(StringBuffer s,BiffWorkbook ctx,
      int sheetIndex,int row1,boolean absoluteRow1,int col1,boolean absoluteCol1){
    s.append(ctx.getSheet(sheetIndex).getText(ctx.getCharset()).replace("'","''"));
    s.append(SHEET_SEPARATOR);
    appendAbsoluteCellRef(s,row1,absoluteRow1,col1,absoluteCol1);
  }

  static String sheetCellRef(BiffWorkbook ctx,int sheetIndex,int rowIndex,int colIndex){
    StringBuffer s = new StringBuffer();
    appendSheetCellRef(s,ctx,sheetIndex,rowIndex,colIndex);
    return s.toString();
  }

  static String cellRef(int rowIndex,int colIndex){
    StringBuffer s = new StringBuffer();
    appendCellRef(s,rowIndex,colIndex);
    return s.toString();
  }
/**
 * Find the beginning position of the row(number) part.
 */
  private static int findDigitStart(String sCell){
    int pos=sCell.lastIndexOf(SHEET_SEPARATOR)+1;
    boolean found=false;
    while(!found&&pos<sCell.length()){
      char c = sCell.charAt(pos);
      if(c>='0'&&c<='9'){
        found=true;
        break;
      }
      pos++;
    }
    return pos;
  }
  /**
   * Get column number (0-based) from a string cell reference, which might contain a sheet part.
   */
  static int parseColumn(String sCell){
    int pos=findDigitStart(sCell);// starting position of row part
    String upper = sCell.toUpperCase();
    int colIndex=0;
    int end=pos;
    pos=sCell.lastIndexOf(SHEET_SEPARATOR)+1;// Be aware of the sheet separator.
    if(sCell.charAt(pos)==ABSOLUTE_MARKER) pos++;
    if(sCell.charAt(end-1)==ABSOLUTE_MARKER) end--;
    for(int i=pos;i<end;i++){
      if(i!=pos) colIndex=(colIndex+1)*26;
      colIndex+=upper.charAt(i)-'A';
    }
    return colIndex;
  }

  /**
   * Get row number from a string cell reference. Be that it numbers from 0!
   * @return    the row number (0-based)
   */
  static int parseRow(String sCell){
    int rowIndex;
    int pos=findDigitStart(sCell);
    try{
      rowIndex=Integer.parseInt(sCell.substring(pos))-1;
    }catch(NumberFormatException x){
      rowIndex=65535;// Cannot parse this. Just make an invalid row number.
    }
    return rowIndex;
  }
/**
 * Absolute column refers to "C" in "$C97"
 */
  static boolean isRelativeColumn(String sCell){
    return sCell.charAt(sCell.lastIndexOf(SHEET_SEPARATOR)+1)!=ABSOLUTE_MARKER;
  }
/**
 * Absolute row refers to "97" in "$C$97".
 */
  static boolean isRelativeRow(String sCell){
    return sCell.charAt(findDigitStart(sCell)-1)!=ABSOLUTE_MARKER;
  }
/**
 * Get the sheet name of a range, or empty String if there is no explicit sheet reference. e.g. "Sheet1" is returned from "Sheet1!A1:B5"
 * @param sRange    a string reference to a range
 */
  static String sheetNameOf(String sRange){
    int pos=sRange.lastIndexOf(SHEET_SEPARATOR);
    if(pos==-1) return "";
    else return sRange.substring(0,pos);
  }
  static String formatSheetRange(String sheetName,int rowFrom,int colFrom,int rowTo,int colTo){
    StringBuffer s = new StringBuffer();
    if(sheetName!=null){
      s.append('\'');
      if(sheetName.indexOf('\'')==-1) s.append(sheetName);
      else s.append(sheetName.replace("'","''"));
      s.append('\'');
      s.append(SHEET_SEPARATOR);
    }
    appendCellRef(s,rowFrom,colFrom);
    s.append(':');
    appendCellRef(s,rowTo,colTo);
    return s.toString();
  }
}
