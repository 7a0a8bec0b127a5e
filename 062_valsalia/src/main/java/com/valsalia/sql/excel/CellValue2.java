/*
 * Holds one cell value parsed from an xlsx worksheet c element, with the cell's position in its
 * row, a type code and a style index. parse turns the t attribute into a type code and takes the
 * value from an inline is element or a v element. It converts numbers, shared-string indexes and
 * booleans, and passes numeric values with a positive style through the workbook's palette lookup.
 * Every field is transient and is written in the same order by two paths: writeTo with the
 * byte-array constructor for the project's serial buffer, and writeObject with readObject for Java
 * serialization.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.SerialWritable;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SerialBuffer;
import com.valsalia.sql.common.ObjectSize;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlParser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

// One logical cell stored in the Excel result set.
class CellValue2 implements CellValue, SerialWritable, Serializable
{
    private transient Object value;

    public Object getValue()
    {
        return value;
    }

    private CellValue2(Object value, int rowIndex, byte type, int styleIndex)
    {
        this.value = value;
        this.rowIndex = rowIndex;
        this.type = type;
        this.styleIndex = styleIndex;

    }

    /**
     * Reads rowIndex as 4 little-endian bytes, then the type byte, then styleIndex as 4 bytes,
     * then the value, advancing pos[0] past each so the caller can keep decoding after this cell;
     * starting at pos 10, pos is 19 when the value is read.
     */
    public CellValue2(byte[] serialized, int[] pos) throws SQLException
    {
        rowIndex = ByteCodec.readLittleEndian(serialized, pos[0], 4);
        pos[0] += 4;
        type = serialized[pos[0]];
        pos[0]++;
        styleIndex = ByteCodec.readLittleEndian(serialized, pos[0], 4);
        pos[0] += 4;
        value = SerialBuffer.decodeObject(serialized, pos, ObjectCodec.getInstance());
    }
    public void writeTo(SerialBuffer data) throws SQLException
    {
        // A marker byte comes first, then the four fields in the order the byte-array constructor
        // reads them.
        data.writeRawByte((byte) -31);
        data.writeInt(rowIndex);
        data.writeRawByte(type);
        data.writeInt(styleIndex);
        data.writeObject(value, ObjectCodec.getInstance());
    }

    // The position of the cell's c element in its row, as parse was given it.
    protected transient int rowIndex;
    // Cell type code derived from the t attribute.
    protected transient byte type;

    // Style index from the s attribute.
    protected transient int styleIndex;

    /**
     * Type 0, which parse turns into a Double, gives 8; codes 1, 2 and 5 give 12; 3, the Boolean
     * case, gives 16; every other code, including 4, is measured from the value through
     * ObjectSize.
     */
    public int getRecordType()
    {
        switch (type)
        {
            case 0:
            return 8;

            case 1:
            return 12;

            case 2:
            return 12;

            case 3:
            return 16;

            case 5:
            return 12;

            default:
            return ObjectSize.sizeOf(value);
        }

    }

    /**
     * The returned cell always carries the given rowIndex and the type from StringUtil.toCellType;
     * value stays null when the expected is or v child is missing.
     */
    protected static CellValue2 parse(XlsxWorkbook workeBook, XmlElement c, int rowIndex) throws SQLException
    {
        XmlElement valele;
        Object value = null;
        byte type = StringUtil.toCellType(XmlParser.getText(c, "t"));

        switch (type)
        {

            case 2:
            // Inline string: a single t element or several rich-text runs.
            XmlElement ise = XmlParser.getChild(c, "is");
            // A cell marked as an inline string but with no is child keeps a null value.
            if (ise == null)
                break;
            {
                // When the is element holds a single element, only a t element gives a value; any
                // other element, such as a lone rich-text run, leaves value null.
                if (ise.getContent() instanceof XmlElement)
                {
                    XmlElement  t = (XmlElement) ise.getContent();
                    if (t.getQualifiedName().equals("t"))
                        value = t.getContent();
                }
                else
                {
                ObjectArrayList childs = XmlParser.getNodes(ise, "t");

                // With no t children the loop below runs zero times, and value becomes the empty
                // string rather than null.
                if (childs.size() == 1)
                {
                    value = ((XmlElement) childs.getElement(0)).getContent();
                }
                    else
                    {
                        // Concatenate the text of all runs.

                        StringBuffer sb = new StringBuffer();

                        for (int i = 0; i < childs.size(); i++)
                        {
                            XmlElement xe = (XmlElement) childs.getElement(i);
                            sb.append((String)xe.getContent());
                        }

                        value = sb.toString();
                    }

                }
            }
            break;

            case 4:
            // Raw text of the v element.
            valele = XmlParser.getChild(c, "v");
            if (valele != null)
            {
                value = valele.getContent();
            }
            break;

            // Other type codes read the v element and then convert its text according to the type;
            // codes without a case keep the raw text.
            default:
            valele = XmlParser.getChild(c, "v");
            if (valele != null)
            {
                value = valele.getContent();
                if (value != null)
                    switch (type)
                {
                    case 0:
                    // Double.valueOf throws NumberFormatException if the v text is not a number.
                    value = Double.valueOf((String) value);
                    break;

                    case 1:
                    // Index into the shared string table.
                    value = workeBook.sharedStringAt(Integer.parseInt((String) value));
                    break;

                    case 3:
                    // Only the first character is checked: "0" gives FALSE and anything else, such
                    // as "1", gives TRUE; empty text throws StringIndexOutOfBoundsException.
                    value = (((String) value).charAt(0) == '0') ? Boolean.FALSE : Boolean.TRUE;
                    break;

                    default:
                    break;
                }
            }
            break;
        }// switch

        int style = XmlParser.getTextAsIntOrMinusOne(c, "s");
        // Only Number values with a style index above 0 are passed to resolvePaletteNumber; style
        // 0, a negative result and non-numeric values are kept as they are.
        if (style > 0 && value instanceof Number)
        {
            value = workeBook.resolvePaletteNumber((Number) value, style);
        }

        return new CellValue2(value, rowIndex, type, style);

    }

    /**
     * Must write int, byte, int and object in the same order that readState reads them.
     */
    private synchronized void writeState(ObjectOutputStream stream) throws IOException
    {
        stream.writeInt(rowIndex);
        stream.writeByte(type);
        stream.writeInt(styleIndex);
        stream.writeObject(value);
    }

    private synchronized void readState(ObjectInputStream stream) throws IOException, java.lang.ClassNotFoundException
    {
        rowIndex = stream.readInt();
        type = stream.readByte();
        styleIndex = stream.readInt();
        value = stream.readObject();
    }

    private void writeObject(ObjectOutputStream stream) throws IOException
    {
        // defaultWriteObject is not called; because every field is transient, writeState carries
        // the whole state.
        writeState(stream);
    }

    private void readObject(ObjectInputStream stream) throws IOException, java.lang.ClassNotFoundException
    {
        readState(stream);
    }
}
