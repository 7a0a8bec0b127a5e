/*
 * Stores each row value as a byte array in one list behind the cursor interface of its parent.
 * Every mutating method is synchronized and first replaces a list flagged as shared with a private
 * copy, so other holders of that list never see the change. Reads go straight to whichever list is
 * current. Integers pass through ByteConverter both ways, so append(int) and getValue use the same
 * encoding.
 */
package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A {@link AbstractExecution} whose row values are kept in a
 * {@link com.valsalia.collection.ByteArrayList}; a shared list is copied before its
 * first modification.
 */
public class BinaryValue extends AbstractExecution{


	/**
	 * Replaced by a private copy on the first write made while the inherited shared flag is set.
	 */
	private transient com.valsalia.collection.ByteArrayList buffer;

	public BinaryValue(com.valsalia.collection.ByteArrayList cglb,boolean releaseBuffers,int cols){
        super(releaseBuffers,cols);
        this.buffer=cglb;
    }

    @Override
    public int getSize(){return buffer.size();}

    /**
     * Goes through setBytes, so the copy-on-write check also applies to integer values.
     */
    @Override
    public void append(int i){setBytes(com.valsalia.global.ByteConverter.toBytes(i));}

    @Override
    public synchronized void setBytes(byte[]bytes){
        if(this.shared){
            this.buffer=new com.valsalia.collection.ByteArrayList(buffer);
            this.shared=false;
        }
        this.buffer.add(bytes);
    }
    @Override
    public synchronized void appendCase(int i){
        if(this.shared){
            this.buffer=new com.valsalia.collection.ByteArrayList(buffer);
            this.shared=false;
        }
        this.buffer.removeAt(i);
    }
    @Override
    public synchronized void setValue(int start,byte[]bytes){
        if(this.shared){
            this.buffer=new com.valsalia.collection.ByteArrayList(buffer);
            this.shared=false;
        }
        this.buffer.set(start,bytes);
    }
    @Override
    protected byte[] getBytesAt(int row){
        return buffer.get(row);
    }

    @Override
    protected int getValue(int index){
        return com.valsalia.global.ByteConverter.toInt(buffer.get(index));
    }

    public final static BinaryValue merge(BinaryValue A,BinaryValue B)throws SQLException{
        // The merged list is new, so the result starts with releaseBuffers false and takes its
        // column count from A's indexType; B's indexType is not consulted.
        return new BinaryValue(com.valsalia.collection.ByteArrayList.merge(A.buffer,B.buffer),false,A.indexType);
    }

    @Override
    protected void handleItem(Counter heapNode){
         // A node that is not a SortCursor makes the cast throw, and the catch then treats it as a
         // RowCounter and appends its count instead.
         try{setBytes(((SortCursor)heapNode).data);}
         catch(Exception e){append(((RowCounter)heapNode).count);}
    }
    @Override
    protected void addFrom(QueryNode qn)throws SQLException{setBytes(qn.getBytesValue());}

    @Override
    protected synchronized void flush(){
        // Sorts in place, so a shared list is copied first.
        if(this.shared){
            this.buffer=new com.valsalia.collection.ByteArrayList(buffer);
            this.shared=false;
        }
        buffer.flush();
    }

    @Override
    protected int executeStep(int option,QueryNode qn)throws SQLException{
        // Searches from position 0 for the node's byte value and passes option through to find
        // unchanged.
        return buffer.find(qn.getBytesValue(),0,option);
    }
}
