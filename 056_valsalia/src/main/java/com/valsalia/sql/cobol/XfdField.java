/*
 * Describes one record field: its offset, byte size, type code, digit length, scale, flags,
 * condition, level and name. It is filled either from XML child elements or from one
 * comma-separated line of the text format. In the text format, group marker lines open and close
 * OCCURS groups. Counters shared with the field section pass through int arrays and track these
 * groups. appendDefinition turns the field into one data-description entry with PIC, USAGE, SIGN,
 * OCCURS and REDEFINES clauses, wrapped at 72 characters.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.PageCache;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.ByteWriter;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.TextBuffer;
import com.valsalia.global.ValueUtil;
import com.valsalia.text.StringUtil;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlParser;

import java.sql.SQLException;

// 字段
class XfdField {

    int offset;

    int bytes;

    int type;

    int length;

    int scale;

    int userFlags;

    int condition;

    int level;

    String fieldName;

    String extraInfo;

    /**
     * The default of 1 means no OCCURS clause is written.
     */
    int occurs = 1;

    String redefinesName;

    /**
     * Only the numeric columns, level and name come from XML; extraInfo, occurs and redefinesName
     * keep their defaults.
     */
    protected void readAttributes(XmlElement fx) {
        this.offset = XmlParser.getChildInt(fx, "xfd:field-offset");
        this.bytes = XmlParser.getChildInt(fx, "xfd:field-bytes");
        this.type = XmlParser.getChildInt(fx, "xfd:field-type");
        this.length = XmlParser.getChildInt(fx, "xfd:field-length");
        this.scale = XmlParser.getChildInt(fx, "xfd:field-scale");
        this.userFlags = XmlParser.getChildInt(fx, "xfd:field-user-flags");
        this.condition = XmlParser.getChildInt(fx, "xfd:field-condition");
        this.level = XmlParser.getChildInt(fx, "xfd:field-level");
        this.fieldName = XmlParser.getChildText(fx, "xfd:field-name");
    }

    // Process a line in Text XFD
    protected void parseFieldLine(PageCache file, int filePos, ByteWriter buffer, byte[] temporary, String encoding,
            int version, FieldSection xfdFieldAttribute, int[] occursFields, int[] fieldCount) throws SQLException {
        // fieldCount[0] returns the bytes consumed, including skipped '#' lines. fieldCount[1] is
        // the running count of field entries, and fieldCount[2] is the group depth. occursFields
        // holds the group's start index, end index, repeat count and item length.
        String[] details;
        buffer.reset();
        fieldCount[0] = file.readLine(filePos, buffer, temporary);
        String line = buffer.getString(encoding);
        if (line == null) {
            return;
        }
        // Leading '#' lines are consumed, and their lengths are added so the caller skips them.
        while (line.length() > 0 && line.charAt(0) == '#') {
            buffer.reset();
            fieldCount[0] += file.readLine(filePos + fieldCount[0], buffer, temporary);
            line = buffer.getString(encoding);
            if (line == null) {
                return;
            }
        }
        details = StringUtil.split(line, ',');
        // Two- or four-column lines are group markers, acted on only when the first value exceeds
        // 90000. Four columns open a group: "90001,5,12,0" sets a repeat count of 5 and an item
        // length of 12. Two columns close it.
        if (details.length == 2 || details.length == 4) {
            int fPosition = ValueUtil.parseInt(details[0], encoding);
            if (fPosition > 90000) { // 组合域
                if (details.length == 4) {
                    // occursField[0]数组最开始项的序号,fieldCount[1]
                    occursFields[0] = fieldCount[1];
                    // occursField[2]为组合域的行数，occursField[3]为该组合域单行的长度
                    occursFields[2] = ValueUtil.parseInt(details[1], encoding);
                    occursFields[3] = ValueUtil.parseInt(details[2], encoding);

                    fieldCount[2] += 1; // 索引层级
                } else {
                    // occursField[1]数组最后项的序号

                    occursFields[1] = fieldCount[1];

                    fieldCount[2] -= 1; // 索引层级

                    // Version 3 inserts a synthetic text-type (16) field at the group's start
                    // index. Its name is a fixed prefix plus that index, and it takes the opening
                    // line's repeat count and length. The insert shifts the members up by one,
                    // which is why the level-2 loop runs from start+1 up to the recorded end
                    // index.
                    if (version == 3) {

                        // 写入一条新的XFDField
                        XfdField occursField = new XfdField();

                        occursField.occurs = occursFields[2];
                        occursField.length = occursFields[3];

                        occursField.fieldName = new StringBuffer().append("hxtt-occursField-")
                                .append(occursFields[0]).toString();

                        occursField.level = 1;

                        occursField.type = 16;
                        fieldCount[1]++;
                        xfdFieldAttribute.fields = (XfdField[]) ByteArrays.insert(xfdFieldAttribute.fields,
                                occursFields[0], occursField);

                        // 虚拟域，每个OCCURS域的Level都成为2
                        for (int j = occursFields[0] + 1; j < occursFields[1] + 1; j++)
                            xfdFieldAttribute.fields[j].level = 2;
                    } else {
                        // Other versions add no field; the repeat count goes on the group's first
                        // member.
                        xfdFieldAttribute.fields[occursFields[0]].occurs = occursFields[2];
                    }
                }
            }
        } else if (details.length >= 9 && version == 5 || details.length >= 8 && (version == 4 || version == 3)) {
            offset = ValueUtil.parseInt(details[0], encoding);
            bytes = ValueUtil.parseInt(details[1], encoding);
            type = ValueUtil.parseInt(details[2], encoding);
            length = ValueUtil.parseInt(details[3], encoding);
            scale = ValueUtil.parseInt(details[4], encoding);
            userFlags = ValueUtil.parseInt(details[5], encoding);
            condition = ValueUtil.parseInt(details[6], encoding);
            // Versions 3 and 4 have no level column, so column 7 is the name and the level is
            // fixed at 1. Version 5 has the level in column 7 and the name in column 8. extraInfo
            // is kept only when the line has exactly one more column.
            if (version == 4 || version == 3) {
                fieldName = details[7];
                if (details.length == 9) {
                    extraInfo = details[8];
                }
                level = 1;
            } else {
                level = ValueUtil.parseInt(details[7], encoding);
                fieldName = details[8];
                if (details.length == 10) {
                    extraInfo = details[9];
                }
            }
            fieldCount[1]++;
        } else {
            throw ErrorFactory.createException(new StringBuffer().append("Unknown line in Field Section: ").append(line).toString(),
                    786689);
        }
    }

    /**
     * Indents 7 spaces plus 6 per nesting level and writes a two-digit level number. Level 5 at
     * nesting 1 gives 13 spaces, then "05 NAME".
     */
    protected void appendDefinition(TextBuffer writer, int level, XfdDefinition xfdMapping, FieldSection xfdField, int fieldIndex) throws SQLException {

        int startPos = writer.length();

        writer.appendChars(' ', 7);
        writer.appendChars(' ', level * 6);

        if (this.level < 10)
            writer.appendChar('0');
        writer.append(new StringBuffer().append(this.level).append(" ").toString());
        writer.append(fieldName);

        boolean signed = false;

        // The signed types have no break, so they fall through and share the PIC building below
        // with the unsigned types.
        switch (type) {
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 9:
        case 11:
        case 13:
            signed = true;
        case 0:
        case 1:
        case 7:
        case 8:
        case 10:
        case 12:
        case 14:
            writer.append(" PIC ");
            if (signed)
                writer.append("s");
            // Positive scales are rejected, so length+scale is the integer digit count and -scale
            // is the decimal digit count. Length 7 with scale -2 gives "9(5)v9(2)".
            if (this.scale > 0) {
                throw ErrorFactory.createException(
                        new StringBuffer().append("Met unknown xfd:field-scale ").append(scale).toString(),
                        786689);
            }
            if ((length + scale) > 0) {
                writer.append("9");
                if ((length + scale) > 1) {
                    // Binary types take their digit count from the byte width: 1 gives 2, 2 gives
                    // 4, 3 gives 9, and any other width gives 18, whatever length says.
                    if (type == 11 || type == 12 || type == 13 || type == 14) {
                        int len = 18;
                        switch (bytes) {
                        case 1:
                            len = 2;
                            break;
                        case 2:
                            len = 4;
                            break;
                        case 3:
                            len = 9;
                            break;
                        }
                        writer.append(new StringBuffer().append("(").append(len).append(")").toString());
                    } else {
                        writer.append(new StringBuffer().append("(").append(length + scale).append(")").toString());
                    }
                }
            }
            if (scale < 0) {
                writer.append("v");
                writer.append("9");
                if (scale < -1)
                    writer.append(new StringBuffer().append("(").append(-scale).append(")").toString());
            }

            // Type 10 maps to COMP-6, 8 and 9 to COMP-3, 6 and 7 to COMP, and 11 to 14 to BINARY.
            // The other numeric types get no USAGE clause.
            if (type == 10 || type == 9 || type == 8 || type == 7 || type == 6 || type == 11 || type == 12
                    || type == 13 || type == 14) {
                writer.append(" USAGE IS ");
                if (type == 10)
                    writer.append("COMP-6");
                else if (type == 9 || type == 8)
                    writer.append("COMP-3");
                else if (type == 7 || type == 6)
                    writer.append("COMP");
                else if (type == 11 || type == 12 || type == 13 || type == 14)
                    writer.append("BINARY");
            }
            break;
        // Alphanumeric types must have scale 0 and become X or X(length).
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
            writer.append(" PIC ");
            if (this.scale != 0) {
                throw ErrorFactory.createException(
                        new StringBuffer().append("Met unknown xfd:field-scale ").append(scale).toString(),
                        786689);
            }
            writer.append("X");
            if (length > 1) {
                writer.append(new StringBuffer().append("(").append(length).append(")").toString());
            }
            break;
        default:
            throw ErrorFactory
                    .createException(new StringBuffer().append("Met unknown xfd:field-type ").append(type).toString(),
                            786689);
        }
        // A signed field with one byte more than its digits, such as length 5 with 6 bytes, has a
        // separate sign.
        if (signed && bytes == length + 1) {
            writer.append(" SIGN IS");
            writer.append(" SEPARATE");
        }
        if (occurs > 1) {
            writer.append(" OCCURS ");
            writer.append(new StringBuffer().append(occurs).append(" TIMES ").toString());
        }
        // Condition 0 adds nothing. 999 adds REDEFINES only when a name is set. Any other value
        // just has to be within the definition's condition count, and it is not written.
        switch (condition) {
        case 0:
            break;
        case 999: // 重定义
            if (redefinesName != null) {
                // 写入field:REDEFINES field
                writer.append(" REDEFINES ");
                writer.append(redefinesName);
            }
            break;
        default:
            if (xfdMapping.conditions.conditionCount < condition) {
                throw ErrorFactory.createException(new StringBuffer().append("Met unknown xfd:field-condition ").append(condition)
                        .toString(), 786689);
            }
            break;
        }
        writer.appendLine(".");
        // The entry is measured from startPos, including the line end. While it is longer than 72
        // characters, the code searches back from the 70th character for whitespace, stopping at
        // offset 2 if none is found. There it inserts CRLF, six spaces and a '-' continuation
        // mark, then measures again from after the mark.
        while (writer.length() - startPos > 72) {
            int edge = 70, standard = 1;
            while (standard != 0 && edge > 2) {
                if (writer.charAt(startPos + edge) == '\r'
                        || writer.charAt(startPos + edge) == '\n'
                        || writer.charAt(startPos + edge) == ' '
                        || writer.charAt(startPos + edge) == '\t')
                    standard = 0;
                else
                    edge--;
            }
            startPos += edge;
            writer.insertChar(startPos++, '\r');
            writer.insertChar(startPos++, '\n');
            writer.insertChars(startPos, ' ', 6);
            startPos += 6;
            writer.insertChar(startPos++, '-');
        }
    }

}
