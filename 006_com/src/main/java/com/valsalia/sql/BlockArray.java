package com.valsalia.sql;

public abstract
class BlockArray extends AbstractGrid {
public	int blockSize;
public	BinaryContent[] blocks=null;
public	int[] blockLengths=null;
public	transient ValueSink journal=null;
	/** The row number of the first block, as a cursor walking the table counts it. */
public	int rowNo;

	/**
	 * Every row starts with a BinaryContent of blockSize, and its recorded length is blockSize.
	 */
	public BlockArray(int countRows,int countColumns,int blockSize) {
		super(countRows,countColumns);
		this.blockSize=blockSize;
		blocks=new BinaryContent[countRows];
		blockLengths=new int[countRows];
		for(int iRow=0;iRow<countRows;iRow++) {
			blocks[iRow]=new BinaryContent(blockSize);
			blockLengths[iRow]=blockSize;
		}
	}
	
	protected
	void setBlock(int iRow,byte[] data) {
		blocks[iRow].setData(data);
		// The recorded length follows the actual data, which may differ from blockSize.
		blockLengths[iRow]=data.length;
		if(journal!=null)
			journal.flush();
		// The journal is flushed before the row's cache is cleared.
		clearRows(iRow,1);
	}

	abstract protected
	int blockOffset(int iRow);

	abstract protected
	void setOffset(int iRow,int value);
	
	/**
	 * Copies only row 0 of cn. cn's cleared[0] and values[0] must be at least as long as this
	 * object's. Listeners are then set to position 0.
	 */
	protected
	void copyFrom(BlockArray cn) {
		position=0;
		state=1;
		setOffset(0,cn.blockOffset(0));
		blocks[0].copyFrom(cn.blocks[0]);
		if(journal!=null)
			journal.write(cn.journal);
		System.arraycopy(cn.cleared[0],0,cleared[0],0,cleared[0].length);
		System.arraycopy(cn.values[0],0,values[0],0,values[0].length);
		if(listeners!=null)
			for(int iRow=0;iRow<listeners.length;iRow++)
				listeners[iRow].invalidate(position);
	}
}
