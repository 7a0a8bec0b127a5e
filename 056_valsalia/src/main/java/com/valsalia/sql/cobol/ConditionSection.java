/*
 * Reads a table's condition count, either from an XML descriptor node or from a text section read
 * line by line through a page cache. The text path reads a count line, then reads past that many
 * following lines, and returns the bytes consumed.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.PageCache;
import com.valsalia.global.ByteWriter;
import com.valsalia.global.ValueUtil;
import com.valsalia.xml.XmlNode;
import com.valsalia.xml.parse.XmlUtil;

import java.sql.SQLException;

class ConditionSection{

  int conditionCount;

  protected void readConditionCount( XmlNode tableNode ){

    this.conditionCount = XmlUtil.getInt( tableNode,
            "xfd:condition-count" );

  }

  /**
   * Returns the bytes consumed from offset: the header line plus one line per condition. It
   * returns 0 when readString yields null for the header. Example: a header holding 3 makes four
   * lines in all.
   */
  protected int parseConditions( PageCache l, int offset,
          ByteWriter lineBuf, byte[] lineBytes, String prefix )
          throws SQLException{
    int total = 0;

    lineBuf.reset();

    {

      int rowLen;

      rowLen = l.readLine( offset
              + total, lineBuf, lineBytes );

      total += rowLen;

      {

        String dataFileName = lineBuf
                .readString( prefix );

        if( dataFileName != null ){

          this.conditionCount = ValueUtil.parseInt( dataFileName,
                  prefix );

          // The condition lines are only read past, so each loop step just advances total.
          for( int i = 0; i < conditionCount; i++ ){

            rowLen = l.readLine( offset + total,
                    lineBuf, lineBytes );

            total += rowLen;

          }

        }

        else return (0);

      }

    }

    return (total);
  }

}
