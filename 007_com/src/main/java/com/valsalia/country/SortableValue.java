/*
 * Wraps a value and builds a byte sort key for it. The key starts with a head byte that groups
 * values by kind. Comparing keys byte by byte from the start orders the kinds as: numbers (10),
 * dates (20), other text (50), false (60), true (65), tagged values (70) and null (80). After the
 * head, KeyFieldCodec or the Collator supplies the bytes that order values within a kind.
 */
package com.valsalia.country;

import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ValueUtil;

import java.sql.SQLException;
import java.text.Collator;
import java.util.Date;

public class SortableValue extends ValueHolder implements SortKeyProvider
{
    
    public SortableValue(Object value)
    {
        super(value);
    }

    /**
     * Derive a sort key from value: a leading kind byte followed by the
     * encoded value. The key is computed once and kept.
     * @param encoding encoding
     * @param coll collator for character values
     * @return sort key of the value
     */
    public byte[] toSortKey(String encoding, Collator coll) throws SQLException
    {
        // Only the first call computes the key; later calls return the same array whatever
        // encoding or collator they pass. The field is transient, so the key is rebuilt after
        // deserialization.
        if (this.sortKey==null)
        {
            Object value = this.getValue();
            byte[] ret = null;
            byte head = 50;
            if (value == null)
                head = 80;
            else if (value instanceof TaggedValue)
            {
                head = 70;
                ret = KeyFieldCodec.toBytes(12,value.toString(),encoding);
            }
            else if (value instanceof Boolean)
                head = (byte) (((Boolean)value).booleanValue()?65:60);
            else if (value instanceof Number)
            {
                head = 10;
                ret = KeyFieldCodec.toBytes(8,value,encoding);
            }
            else if (value instanceof Date)
            {
                head = 20;
                ret = KeyFieldCodec.toBytes(93,value,encoding);
            }
            else
            {
                String s = ValueUtil.toText(value, encoding);
                boolean isNum = true;
                // Text made only of digits, '.', 'e', '+' and '-' is tried as a decimal; if the
                // conversion throws, the text is sorted as text instead, e.g. "e-".
                for (int j=0;j<s.length();j++) 
                {
                    char ch = s.charAt(j);
                    if (!Character.isDigit(ch) && ch!='.' && ch!='e' && ch!='+' && ch!='-') {isNum=false;break;}
                }
                if (isNum)
                {
                    try {
                        ValueUtil.toDecimal(value,encoding);
                        // Numeric string
                        head = 10;
                        ret = KeyFieldCodec.toBytes(8,value,encoding);
                    } catch (Exception ignored) {}
                }
                if (ret==null)
                {
                    com.dorlafen.global.ByteBuilder b = new com.dorlafen.global.ByteBuilder();
                    // '-' and '\'' are removed before collating; a trailing space marks the removal
                    boolean flag = false;
                    // Example: "O'Neil" is collated as "ONeil" and gets a trailing 32 byte.
                    if(s.indexOf('-')>=0)
                    {
                        flag = true;
                        s = StringUtil.replace(s, "-", "");
                    }
                    if(s.indexOf('\'')>=0)
                    {
                        flag = true;
                        s = StringUtil.replace(s, "'", "");
                    }
                    b.write(coll.getCollationKey(s).toByteArray());
                    if(flag){
                        b.writeByte((byte)32);//use space ' ' for signature
                    }
                    ret = b.toByteArray();
                }
            }
    
            // Null and booleans have no payload, so their key is the single head byte.
            this.sortKey = new byte[1 + (ret != null ? ret.length : 0)];
            this.sortKey[0] = head;
            if (ret != null)
                System.arraycopy(ret, 0, this.sortKey, 1, ret.length);
        }
        return this.sortKey;
    }
    
	private transient byte[] sortKey; // cached
	
    public int byteLength(int flag,int charSize, String rawEncode) throws SQLException
    {
        // Reports one more than the held value's length.
        return super.byteLength(flag,charSize, rawEncode)+1;
    }
}
