/*
 * Builds the field descriptors of a record layout, either from XML or from a text field section.
 * The text path reads a header line of counts, sizes the array by totalItems, and then calls
 * XfdField.parseFieldLine repeatedly. Two small int arrays are passed to every call and carry the
 * cursor state between calls. Once every field is parsed, format 4 derives each field's level from
 * offset containment, and redefining fields are matched or given a FILLER. Formats 4 and 5 then
 * insert FILLER fields for byte gaps. bindFields later appends every field's definition, FILLERs
 * included, in array order.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.PageCache;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.ByteWriter;
import com.valsalia.global.TextBuffer;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ParseList;
import com.valsalia.global.ValueUtil;
import com.valsalia.text.StringUtil;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlNode;
import com.valsalia.xml.parse.XmlUtil;

import java.sql.SQLException;

class FieldSection{

  int elementaryItems, elementaryItemsWithOccurs;

  int totalItems, totalItemsWithOccurs;

  /**
   * Sized from the header count, then replaced by a longer array each time a FILLER is inserted.
   */
  XfdField[] fields;

  /**
   * Creates one XfdField per xfd:field element, in document order.
   */
  protected void readHeader( XmlNode node ){

    this.elementaryItems = XmlUtil.getInt( node, "xfd:elementary-items" );

    this.elementaryItemsWithOccurs = XmlUtil
            .getInt( node, "xfd:elementary-items-with-occurs" );

    this.totalItems = XmlUtil.getInt( node, "xfd:total-items" );

    this.totalItemsWithOccurs = XmlUtil.getInt( node,
            "xfd:total-items-with-occurs" );

    ParseList list = XmlUtil.getElements( node, "xfd:field" );

    this.fields = new XfdField[list.size()];

    for( int col = 0; col < this.fields.length; col++ ){

      this.fields[col] = new XfdField();

      XmlElement fieldNode = (XmlElement)list
              .get( col );

      this.fields[col].readAttributes( fieldNode );

    }

  }

  /**
   * Returns the bytes consumed from offset. It throws if the header's token count does not fit the
   * format, or if field lines run out before every field is parsed.
   */
  protected int parseFieldSection( PageCache l, int offset,
          ByteWriter lineBuf, byte[] lineBytes, String prefix,
          int format ) throws SQLException{
    int total = 0;

    lineBuf.reset();

    int rowLen = l.readLine( offset + total, lineBuf, lineBytes );

    total += rowLen;

    {

      String line = lineBuf
              .readString( prefix );

      // A null header line skips all parsing, and only that line's length is returned at the end.
      if( line != null ){

        String[] toks = StringUtil
                .split( line, ',' );

        // Format 5 expects four comma tokens, format 4 three and format 3 two. For example,
        // "10,12,15" is accepted only with format 4.
        if( !( (toks.length == 4 && format == 5)
                || (toks.length == 3 && format == 4)
                || (toks.length == 2 && format == 3) ) ){

          throw ErrorFactory
                  .create(
                          new StringBuffer()
                                  .append(
                                          "Unknown line in Field Section: "
                                                  + line )
                                  .toString(),
                          786689 );

        }

        // Format 3 carries no elementary counts, so those fields keep their previous values.
        if( format == 5 || format == 4 ){

          this.elementaryItems = ValueUtil.parseInt( toks[0], prefix );

          this.elementaryItemsWithOccurs = ValueUtil.parseInt( toks[1],
                  prefix );

          this.totalItems = ValueUtil.parseInt( toks[2], prefix );

          if( format == 5 ){

            this.totalItemsWithOccurs = ValueUtil.parseInt( toks[3],
                    prefix );

          }

        }

        else if( format == 3 ){

          this.totalItems = ValueUtil.parseInt( toks[0], prefix );

          this.totalItemsWithOccurs = ValueUtil.parseInt( toks[1],
                  prefix );

        }

        // Entries start null and are created lazily just before parseFieldLine fills them.
        this.fields = new XfdField[this.totalItems];

        // Scratch state that parseFieldLine carries from one call to the next; it is not read
        // here.
        int[] level_currentField_nullBytes = new int[4];

        // Slot 0 holds the bytes the last call consumed, slot 1 the index of the next field, and
        // slot 2 must not be positive for parsing to count as finished.
        int[] rowsWritten_fieldIndex_lastActionCode = new int[3];

        do{

          // Parsing is done only when the field index has reached the array length and slot 2 is
          // not positive.
          if( rowsWritten_fieldIndex_lastActionCode[1] >= this.fields.length
                  && rowsWritten_fieldIndex_lastActionCode[2] <= 0 ){

            // All fields are parsed; insert FILLER fields where the layout has gaps.
            if( format == 4 ){
              // Derive each field's level from offset containment.
              for( int myCol = 0; myCol < this.fields.length; myCol++ ){
                // The nearest earlier field that encloses this one sets its level, one deeper than
                // that field; otherwise the level stays 1.
                this.fields[myCol].level = 1;
                for( int n = myCol - 1; n >= 0; n-- ){
                  // Containment means the field starts at or after n, ends at or before n's end,
                  // and has a strictly smaller span of bytes times occurs. Example: n at offset 0
                  // spanning 10 encloses a field at offset 4 spanning 2.
                  if( (this.fields[myCol].offset >= this.fields[n].offset)
                          && (this.fields[myCol].offset
                                  + this.fields[myCol].bytes
                                  * this.fields[myCol].occurs <= this.fields[n].offset
                                  + this.fields[n].bytes
                                  * this.fields[n].occurs)
                          && (this.fields[myCol].bytes
                                  * this.fields[myCol].occurs < this.fields[n].bytes
                                  * this.fields[n].occurs) ){

                    this.fields[myCol].level = this.fields[n].level + 1;

                    // Finds the nearest earlier sibling between the parent and this field. If that
                    // sibling ends before this field starts, a FILLER fills the gap. Example: a
                    // sibling at offset 4 spanning 2 ends at 6, so a field at 8 gets a FILLER at
                    // offset 6 of 2 bytes.
                    for( int o = myCol - 1; o > n; o-- ){
                      if( this.fields[myCol].level == this.fields[o].level ){
                        if( this.fields[o].offset
                                + this.fields[o].bytes
                                * this.fields[o].occurs < this.fields[myCol].offset ){
                          // insert FILLER
                          XfdField device = new XfdField();
                          device.fieldName = "FILLER";
                          device.offset = this.fields[o].offset
                                  + this.fields[o].bytes
                                  * this.fields[o].occurs;
                          device.bytes = this.fields[myCol].offset
                                  - device.offset;
                          device.type = '\u0010';
                          device.length = device.bytes;
                          device.scale = 0;
                          device.userFlags = 0;
                          device.condition = this.fields[myCol].condition;
                          device.level = this.fields[myCol].level;

                          // rebuild the fields array
                          this.fields = (XfdField[])ByteArrays.insert(
                                  this.fields, myCol, device );

                          // After the insert the current field sits at myCol+1. This step,
                          // together with the loop increment, moves past both entries.
                          myCol++;
                        }
                        break;
                      }
                    }

                    break;
                  }
                }
              }
            }

            // check redefines offset
            for( int myCol = 1; myCol < this.fields.length; myCol++ ){
              // A field with condition 999 that is not deeper than its predecessor, and does not
              // start past it, is treated as a candidate redefinition.
              if( this.fields[myCol].condition == 999
                      && this.fields[myCol].level <= this.fields[myCol - 1].level ){
                if( this.fields[myCol].offset <= this.fields[myCol - 1].offset ){
                  XfdField redefinesField = null;
                  // The scan stops at the first shallower field, so it stays under the same
                  // parent. Since it keeps overwriting, the earliest matching non-FILLER field at
                  // the same offset, span and level is chosen.
                  for( int j = myCol - 1; j >= 0; j-- ){
                    if( this.fields[myCol].level > this.fields[j].level ){
                      break;
                    }
                    if( this.fields[myCol].offset == this.fields[j].offset
                            && this.fields[myCol].bytes
                            * this.fields[myCol].occurs == this.fields[j].bytes
                            * this.fields[j].occurs
                            && this.fields[myCol].level == this.fields[j].level
                            && !"FILLER".equals( this.fields[j].fieldName ) ){
                      redefinesField = this.fields[j];
                    }
                  }
                  if( redefinesField != null ){
                    this.fields[myCol].redefinesName = redefinesField.fieldName;
                  }
                  else{
                    // insert FILLER for redefines
                    if( this.fields[myCol].level > 1 ){
                      // With no match, a FILLER that copies the nearest shallower non-FILLER
                      // field's offset, occurs, length and level is inserted before this field and
                      // is marked as redefining that field.
                      for( int j = myCol - 1; j >= 0; j-- ){
                        if( this.fields[myCol].level > this.fields[j].level ){
                          if( !"FILLER".equals( this.fields[j].fieldName ) ){
                            XfdField device = new XfdField();
                            device.fieldName = "FILLER";
                            device.offset = this.fields[j].offset;
                            device.occurs = this.fields[j].occurs;
                            device.type = '\u0010';
                            device.length = this.fields[j].bytes;
                            device.scale = 0;
                            device.userFlags = 0;
                            device.condition = 999;
                            device.level = this.fields[j].level;
                            device.redefinesName = this.fields[j].fieldName;

                            // rebuild the fields array
                            this.fields = (XfdField[])ByteArrays.insert(
                                    this.fields, myCol, device );
                            break;
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
            // Format 3 gets no gap FILLERs.
            if( format != 4 && format != 5 ){
              return total;
            }
            // insert FILLER for gaps to the parent field and to the previous sibling
            for( int myCol = 1; myCol < this.fields.length; myCol++ ){
              // The first field is never examined, and the bound is re-read, so
              // inserted FILLERs extend it. Redefining fields overlay storage and get no gap
              // FILLER.
              if( this.fields[myCol].redefinesName != null ){
                continue;
              }
              for( int j = myCol - 1; j >= 0; j-- ){
                // If the first earlier field reached is shallower, it is the parent, and this
                // field is its first child. Example: a parent at offset 10 with a child at 14 gets
                // a FILLER at offset 10 of 4 bytes.
                if( this.fields[myCol].level > this.fields[j].level ){
                  // check offset and length
                  if( this.fields[myCol].offset <= this.fields[j].offset ){
                    // ignore
                  } // insert FILLER
                  else{
                    XfdField device = new XfdField();
                    device.fieldName = "FILLER";
                    device.offset = this.fields[j].offset;
                    device.bytes = this.fields[myCol].offset
                            - device.offset;
                    device.type = '\u0010';
                    device.length = device.bytes;
                    device.scale = 0;
                    device.userFlags = 0;
                    device.condition = this.fields[myCol].condition;
                    device.level = this.fields[myCol].level;

                    // rebuild the fields array
                    this.fields = (XfdField[])ByteArrays.insert(
                            this.fields, myCol, device );
                  }
                  break;
                }
                // Skips deeper fields and redefining siblings, so only the nearest plain
                // same-level sibling is compared.
                if( this.fields[myCol].level < this.fields[j].level
                        || this.fields[myCol].level != this.fields[j].level
                        || this.fields[j].redefinesName != null ){
                  continue; // skip deeper levels and redefines
                }
                // check offset and length
                if( this.fields[j].offset
                        + this.fields[j].bytes
                        * this.fields[j].occurs < this.fields[myCol].offset ){
                  // insert FILLER
                  XfdField device = new XfdField();
                  device.fieldName = "FILLER";
                  device.offset = this.fields[j].offset
                          + this.fields[j].bytes
                          * this.fields[j].occurs;
                  device.bytes = this.fields[myCol].offset
                          - device.offset;
                  device.type = '\u0010';
                  device.length = device.bytes;
                  device.scale = 0;
                  device.userFlags = 0;
                  device.condition = this.fields[myCol].condition;
                  device.level = this.fields[myCol].level;

                  // rebuild the fields array
                  this.fields = (XfdField[])ByteArrays.insert(
                          this.fields, myCol, device );

                }

                // Only the first parent or plain sibling found is checked against each field.
                break;
              }
            }

            return total;

          }

          // Clamped so that a field index past the end still points at the last field.
          int index = rowsWritten_fieldIndex_lastActionCode[1];

          if( index >= this.fields.length ){

            index = this.fields.length - 1;

          }

          if( this.fields[index] == null ){

            this.fields[index] = new XfdField();

          }

          // Consumes one or more lines from offset+total and advances the cursor slots in the
          // shared arrays.
          this.fields[index].parseFieldLine( l, offset + total,
                  lineBuf, lineBytes, prefix, format, this,
                  level_currentField_nullBytes,
                  rowsWritten_fieldIndex_lastActionCode );

          // A call that consumes nothing ends the loop without finishing, and the exception below
          // reports how many fields were parsed.
          total += rowsWritten_fieldIndex_lastActionCode[0];

        }while( rowsWritten_fieldIndex_lastActionCode[0] != 0 );

        throw ErrorFactory
                .create(
                        "Parsed "
                                + rowsWritten_fieldIndex_lastActionCode[1]
                                + " column, but want "
                                + this.fields.length + " columns",
                        786689 );

      }

    }

    return total;
  }

  protected void bindFields( XfdDefinition xd, TextBuffer dealer,
          int offset ) throws SQLException{
    for( int col = 0; col < this.fields.length; col++ ){
      this.fields[col].appendDefinition( dealer, 0, xd, this, col );
    }
  }

}
