/*
 * Holds a mutable byte array together with an owner context and an integer-keyed attribute map.
 * Every byte-replacing path ends in assignRange or setBytes, and both of those clear the owner and
 * attributes. copyFrom therefore sets the owner and attributes again after copying the bytes.
 * Equality and hashing look only at the bytes.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.Copyable;
import com.dorlafen.global.IntHashMap;
import com.dorlafen.global.SqlConstants;

/**
 * <p>内存中的一个字节值.</p>
 *
 */
public class ByteValue implements Copyable{
    private byte[] data;
    public transient ValueContext owner;
    public transient IntHashMap attributes;
    public byte[] getData(){return data;}
    public static byte[] bytesOf(Object o){
        // Returns the wrapped array itself for a ByteValue; any other object is cast to byte[], so
        // another type throws ClassCastException.
        if(o instanceof ByteValue)return ((ByteValue)o).data;else return(byte[])o;
    }
    public void setValue(Object other){
        if(other instanceof ByteValue)this.copyFrom((ByteValue)other);
        else setBytes((byte[])other);
    }
    public void copyFrom(ByteValue other){
        if(other==null){
            this.data=null;
            this.owner=null;
            this.attributes=null;
        }
        else{
            // setBytes clears owner and attributes, which is why they are copied from the source
            // only after this call.
            setBytes(other.data);
            this.owner=other.owner;
            this.attributes=other.attributes;
            if(this.attributes!=null){
                // The map is cloned so that a later putAttribute on one value does not change the
                // other's map.
                this.attributes=(IntHashMap)this.attributes.clone();
            }
        }
    }
    public void setBytes(byte[] data){
        if(data==null)this.data=null;
        else assignRange(data,0,data.length);
        this.owner=null;
        this.attributes=null;
    }
    public void truncate(int newCapacity){
       // A non-positive capacity empties the value. Only a capacity smaller than the current
       // length copies anything: a 10-byte value with truncate(4) keeps bytes 0 to 3. Larger
       // capacities leave the data untouched.
       if(newCapacity<=0)data=SqlConstants.EMPTY_BYTES;
       else if(data!=null&&newCapacity<data.length)assignRange(data,0,newCapacity);
    }
    public void assignRange(byte[] newData,int sourcePosition,int length){
       if(length==0)data=SqlConstants.EMPTY_BYTES;
       else{
            // An existing array of exactly the requested length is overwritten in place; any other
            // length gets a new array.
            if(data==null||data.length!=length)data=new byte[length];
            System.arraycopy(newData,sourcePosition,data,0,length);
       }
       owner=null;
       this.attributes=null;
    }
    public void putAttribute(int index, Object value){
        if(this.attributes==null)this.attributes=new IntHashMap();
        this.attributes.put(index,value);
    }
    public ByteValue(int size){
        if(size>0)this.data=new byte[size];
    }
    public ByteValue(byte[] data){
        this.data=data;
    }
    
	@Override
	public Object clone(){
        ByteValue clone=null;
        try{
            clone=(ByteValue)super.clone();
            // super.clone is shallow, so only the bytes are duplicated here; owner and attributes
            // stay shared with the original.
            if(this.data!=null)clone.data=ArrayUtil.copy(this.data);
        }catch(CloneNotSupportedException ex){ex.printStackTrace();}
        return clone;
    }
    @Override
    public boolean equals(Object o){
        if(o instanceof ByteValue){
            ByteValue b=(ByteValue)o;
            if(ArrayUtil.equalBytes(data,b.data))return true;
        }
        return false;
    }
    @Override
    public int hashCode(){
        int h=1;
        // A null or empty array both hash to 1, matching equals, which compares only the bytes.
        if(data!=null)for(byte x:data)h=31*h+x;
        return h;
    }
}
