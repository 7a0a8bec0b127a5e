package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.Copyable;
import com.dorlafen.global.IntObjectList;

/**
 * Holds binary data together with an optional locator and attributes.
 */
public class BytesValue implements Copyable {
    
    private       byte[] data;         //binary data, can be null

    /**
     * Locator object.
     */
    public transient CounterState locator;

    /**
     * Attributes keyed by id.
     */
    public transient IntObjectList attributes;
    
    /**
     * Returns a reference to data field.
     *
     * @return Blob's content
     * @see  #data
     */
    public byte[] getBytes(){
        return data;
    }

    /**
     *Sets value from Object(a BytesValue object or byte[] array)
     */
    public void setValue(Object value) {
        // A null value goes to setBytes and clears everything; a value of any other type fails the
        // byte[] cast.
        if(value instanceof BytesValue)
            assign((BytesValue)value);
        else
            setBytes((byte[])value);
    }

    /**
     * Sets value from other Blob object.
     *
     * @param other  Blob object
     *
     */
    public void assign(BytesValue other) {
        // setBytes clears locator and attributes, so they are copied from other only afterwards.
        // Attributes are cloned so that setAttribute on either object does not change the other.
        if (other == null) {
            data = null;
            locator=null;
            attributes=null;
        } else {
            setBytes(other.data);
            locator=other.locator;
            attributes=other.attributes;
            if(attributes!=null)
                attributes=(IntObjectList) attributes.clone();
        }
    }

    /**
     * Sets blob's content.
     *
     * @param b  Blob's content
     */
    public void setBytes(byte[] b) {
        if (b == null) {
            data = null;
            locator=null;
            attributes=null;
        } else
            setBytesRange(b, 0, b.length);
    }

    /**
     * Truncates the binary data to length or less.
     */
    public void truncate(int len){
        // Only shrinks the data. A length of 0 or less gives the shared empty array.
        if(len<=0)
            data=ByteUtil.EMPTY;
        else if(data!=null && len<data.length)
            setBytesRange(data,0,len);
    }
    /**
     * Sets blob's content.
     *
     * @param b    buffer
     * @param start  From where in the buffer will content start
     * @param count  Content's length
     */
    public void setBytesRange(byte[] b, int start, int count) {
        // Every call clears locator and attributes. A count of 0 shares ByteUtil.EMPTY. When the
        // length matches, the existing array is overwritten in place, so a reference taken from
        // getBytes sees the new content.
        if (count == 0) {
            data = ByteUtil.EMPTY;
        } else {
            // create new blob only when length differs
            if (data == null || data.length != count)
                data = new byte[count];
            System.arraycopy(b, start, data, 0, count);
        }
        locator=null;
        attributes=null;
    }
    
    public void setAttribute(int id,Object value){
        if(this.attributes==null) this.attributes=new IntObjectList();
        this.attributes.put(id, value);
    }
    
    /**
     * A length of 0 or less leaves data null.
     */
    public BytesValue(int len){
        if(len>0) data=new byte[len];
    }

    /**
     * Creates new Blob object.
     * @param b  Binary content
     *
     */
    public BytesValue(byte[] b) {
        // The caller's array is kept without a copy.
        data=b;
    }

    /**
     * Prepares copy of Blob as object of Object type.
     */
    public Object clone(){
        BytesValue b=null;
        try{
            // The data array is copied, but locator and attributes are shared with the original.
            b=(BytesValue)super.clone();
            if(this.data!=null)
                b.data=ArrayUtil.copyArray(data);
        }catch(CloneNotSupportedException e){
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Returns true when o is a BytesValue with the same binary content.
     */
    public boolean equals(Object o) {
        if(o instanceof BytesValue){
            BytesValue b=(BytesValue)o;
            if(ArrayUtil.arraysEqual(data,b.data)){
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        return data==null ? 0 : data.length;
    }
}
