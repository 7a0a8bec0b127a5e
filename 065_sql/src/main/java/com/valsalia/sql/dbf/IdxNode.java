package com.valsalia.sql.dbf;

import com.valsalia.data.NumberBytes;
import com.valsalia.expression.Condition;
import com.valsalia.file.RecordBuffer;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.IntBytes;
import com.valsalia.global.IntList;
import com.valsalia.global.SQLState;
import com.valsalia.query.KeySource;
import com.valsalia.sql.OperatorCompare;

import java.sql.SQLException;

/**
 * B-tree index node stored on a 512-byte page. A 12-byte header holds flags (2 bytes), entry count
 * (2), prevPage (4) and nextPage (4). After it come 500 bytes of entries, each a key of keyLength
 * bytes followed by a pointer of blockSize bytes. The field named level holds the entry count, not
 * the tree depth.
 */
class IdxNode extends KeyNode
{
	///////////////////////////////////////////////
	//Constants
	protected static final int TYPE_ROOT=0;
	/**
	 * Bit 0 of flags is the last-in-level mark, so type tests use flags&TYPE_LEAF. Roots and
	 * branches both fail that test.
	 */
	protected static final int TYPE_BRANCH=1;
	protected static final int TYPE_LEAF=2;

	//////////////////////////////////////////////	
	//Runtime properties
	private int parentIndex;//offset of this node's entry in its parent node

	//////////////////////////////////////////////	
	//Private properties
	private int flags=0;
	//low-bit: 0=normal node; 1=last node in a level;
	//high-bit:00=root node (pointer to a lower level(node))
	//high-bit:01=branch node (pointer to a node)
	//high-bit:10=leaf node (pointer to a record_num)
	private int prevPage=0;//-1 or number of previous node page (pointer to a node)
	private int nextPage=0;//-1 or number of next node page (pointer to a node)

	/////////////////////////////////////////////////////////////////////
	// Returns the offset of this node's entry in its parent node.
	// If it can't be located, throw an exception so that the index gets rebuilt.
	private final int locateInParent() throws java.sql.SQLException
	{
		// A node without a parent has no entry to find. Error code 143360 asks for a reindex
		// rather than guessing.
		if(parent==null)
		{
			throw SQLState.SQLException("Please reindex index expression "+table.expression+": Failed to find his parent node for a child index node at:"+offset, 143360);
		}
		//First check
		if(parentIndex<parent.level && offset==IntBytes.readInt(parent.nodeBytes,parentIndex+table.keyLength,parent.blockSize))
		{
			return parentIndex;
		}
		/////////////////////////////////////////////////////////////////////////////////////
		//Search it in the whole parent node
		byte[] array=IntBytes.toBytes(offset);
		// The full scan rewrites parentIndex, so a hit stays cached for the next call.
		parentIndex=0;
		for(int l=0;l<parent.level;l++)
		{
			if(ByteUtil.compareKey(parent.nodeBytes,parentIndex+table.keyLength,parent.blockSize,array)==0)
			{//Find it ok. so return his index in parent node.
				return parentIndex;
			}
			// Advance by one whole entry, key plus pointer.
			parentIndex+=table.keyLength+parent.blockSize;
		}
		//Couldn't find this node in parent child nodes, error.
		throw SQLState.SQLException("Please reindex index expression "+table.expression+": Failed to find a child node at:"+offset+" in his parent node.", 143360);
	}
	//////////////////////////////////////////////////////////////////////
	protected IdxNode(DBFNonIndexedTable _p) throws java.sql.SQLException
	{
		super(_p);
		updateCase();
	}
	
	//Get node's child
	private static IdxNode getChild(IdxNode _p,int offset,int index) throws java.sql.SQLException
	{
		KeyNode node=_p.table.getCachedNode(offset);
		// A cached node may carry a stale parent object. If that parent has the same page, it is
		// rebound to _p. Otherwise it is dropped and read again, so parent links always reach the
		// live caller.
		if(node!=null && node.parent!=_p)
		{//SafetyTest
			if(node.parent.offset==_p.offset)
			{
				node.parent=_p;
			}else
			{//The next code will load it again
				node=null;
			}
		}
		if(node==null)
		{
			node=new IdxNode(_p,offset,index);
			_p.table.addCachedNode(node);
		}
		return (IdxNode)node;
	}

	//Construct a child node
	private IdxNode(IdxNode _p,int offset,int index) throws java.sql.SQLException
	{
		super(_p,offset);
		this.parentIndex=index;
		updateCase();
	}
	
	//Read header of Key Node from disk
	protected void updateCase() throws java.sql.SQLException
	{
		// Header and body are read into separate buffers; 12 + 500 matches the 512-byte pages
		// written by allocateNode and bulkLoad.
		keyBytes=new byte[12];
		nodeBytes=new byte[500];
		table.getFile().readNode(offset,keyBytes,nodeBytes);
		flags=NumberBytes.readInt(keyBytes,0,2);
		level=NumberBytes.readInt(keyBytes,2,2);
		prevPage=NumberBytes.readInt(keyBytes,4,4);
		nextPage=NumberBytes.readInt(keyBytes,8,4);
	}
	
	protected final void writeKey(IntList j) throws java.sql.SQLException
	{
		if((flags&TYPE_LEAF)!=0)
		{//Leaf node to pointer to a Record
			for(int offset=0,l=0,n=0;l<level;l++,offset+=n)
			{
				int index=IntBytes.readInt(nodeBytes,offset+table.keyLength,blockSize);
				// Pointers of zero or below are not collected.
				if(index>0)
				{
					j.add(index);
				}
				n=((DBFNonIndexedTable)table).entrySize;
			}
		}else
		{
			//Root or Branch node to pointer to a Child node
			for(int offset=0,l=0,n=0;l<level;l++,offset+=n)
			{
				IdxNode child=getChild(this,IntBytes.readInt(nodeBytes,offset+table.keyLength,blockSize),offset);
				child.writeKey(j);
				n=((DBFNonIndexedTable)table).entrySize;
			}
		}
	}
	
	////////////////////////////////////////////////////////////
	/**
	 * Collects the record numbers whose keys match the condition.
	 */
	protected void collectKeys(IntList l,Condition where,byte[][] min,int coind)
		throws java.sql.SQLException
	{
		if((flags&TYPE_LEAF)!=0)
		{//Leaf node to pointer to a Record
			for(int offset=0,n=0;n<level;n++)
			{
				int i=searchKey(table,nodeBytes,offset,
					coind,min,0,where);
				int bas=offset+table.keyLength;
				// searchKey result bits as used here: 2 ends the scan, 1 means the entry matches.
				// offset briefly holds the record number, so the next position is computed from
				// bas.
				if((i&2)!=0)
				{
					break;
				}else if((i&1)!=0)
				{
					offset=IntBytes.readInt(nodeBytes,bas,blockSize);
					if(offset>0)
					{
						l.add(offset);
					}
				}
				offset=bas+blockSize;
			}
		}else
		{//Root or Branch node to pointer to a Child node
			for(int offset=0,index=0,n=0;index<level;index++,offset+=n)
			{
				int i=searchKey(table,nodeBytes,offset,
					coind,min,1,where);
				n=((DBFNonIndexedTable)table).entrySize;
				// Bit 4 means the child cannot hold matches and is skipped. Bit 2, checked after
				// descending, ends the scan.
				if((i&4)==0)
				{//May find in Sub Nodes

					IdxNode child=getChild(this,IntBytes.readInt(nodeBytes,offset+table.keyLength,blockSize),offset);
					child.collectKeys(l,where,min,coind);
					if((i&2)!=0)
					{//By the way, you needn't search farther in this Node.
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Returns the record number stored with the first leaf key equal to values[0], or 0 when there
	 * is none. Branch entries are compared against values[1].
	 */
	protected int search(byte[][] values) throws java.sql.SQLException
	{
		//////////////////////////////////////////////////////////
		if((flags&TYPE_LEAF)!=0)
		{//Leaf node to pointer to a Record
			for(int offset=0,i=0;i<level;i++)
			{
				int k=ByteUtil.compareKey(nodeBytes,offset,table.keyLength,values[0]);
				int j=offset+table.keyLength;
				if(k>0)
				{
					return 0;
				}else if(k==0)
				{
					return IntBytes.readInt(nodeBytes,j,blockSize);
				}
				offset=j+blockSize;
			}
			return 0;
		}else
		{//Root or Branch node to pointer to a Child node
			int l=((DBFNonIndexedTable)table).entrySize;
			for(int offset=0,j=0;j<level;j++,offset+=l)
			{
				int k=ByteUtil.compareKey(nodeBytes,offset,table.keyLength,values[1]);
				// Branch keys are the largest key of their child, since split and bulkLoad copy
				// the last key upward. The first child with key >= target is therefore the first
				// that can hold the target. On equality the next child is tried as well, because
				// equal keys can spread over several children; a greater key ends the search.
				if(k>=0)
				{//Because it's the smallest one of child, doesn't skip it!
					int baseOffset=offset+table.keyLength;
					IdxNode child=getChild(this,IntBytes.readInt(nodeBytes,baseOffset,blockSize),offset);
					int m=child.search(values);
					if(m>0)
					{
						return m;
					}
					if(k>0)
					{
						break;
					}
				}
			}
			return 0;
		}
	}
	
	////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////
	/**
	 * Insert a key->value entry in a position.
	 */
	private void insertAt(int offset,byte[][] minKeys,int record_num)
		throws java.sql.SQLException
	{
		int a=((DBFNonIndexedTable)table).entrySize;
		// Room left: the tail shifts right by one entry to open the slot. Example with entrySize
		// 14, level 3, offset 14: 28 bytes move from 14 to 28.
		if(((DBFNonIndexedTable)table).capacity>level)
		{
			//Shift
			NumberBytes.move(nodeBytes,offset,offset+a,level*a-offset);
			// Leaves store keys[0], branches keys[1].
			byte[] keys=minKeys[(flags&TYPE_LEAF)!=0?0:1];
			ByteUtil.putKey(keys,nodeBytes,offset,table.keyLength);
			IntBytes.writeInt(record_num,nodeBytes,offset+table.keyLength,blockSize);
			level++;
			NumberBytes.writeInt(level,keyBytes,2,2);
			keyDirty=true;nodeDirty=true;
			flushPending();
		}else
		{//Overflow, split this node and insert again
			// After a split the slot offset is stale, so insertion restarts from the parent, or
			// from this node when it was the root.
			split(offset);
			IdxNode node=parent==null?this:(IdxNode)parent;//Retry from the parent node
			node.removeKey(minKeys,record_num);
		}
	}
	
	/**
	 * Split a full index Node.
	 */
	private void split(int offset)
		throws java.sql.SQLException
	{
		int entrySize=((DBFNonIndexedTable)table).entrySize;
		int threshold=((DBFNonIndexedTable)table).capacity;
		////////////////////////////////////////////////////////////////////
		int s=offset/entrySize;
		if(s==0)
		{
			s=1;
		}else if(s==level)
		{
			s=level-1;
		}else if(s>level*2/3)
		{
			s=level*2/3;
		}else if(s>level/3)
		{
			s=level/2;
		}else
		{
			s=level/3;
		}
		int lsize=level-s;
		byte[] leftBytes=new byte[nodeBytes.length];//That is large enough
		ByteUtil.copyRange(nodeBytes,s*entrySize,leftBytes,0,lsize*entrySize);
		ByteUtil.clearBytes(nodeBytes,s*entrySize,lsize*entrySize);
////////////////////////////////////////////////////////
// Upper part goes to a new page
////////////////////////////////////////////////////////
		if((flags&1)!=0)
		{//This node isn't the last one of its level any more
			// The new upper page now follows this node, so the last-in-level bit is cleared.
			flags&=0xfffe;
			NumberBytes.writeInt(flags,keyBytes,0,2);
		}
		int rnum=table.allocatePage();
		//If current node is root node, its lower part moves to a new page too
		int left;
		// A root must keep its page. Its lower part therefore also moves to a new page, and the
		// root page is rewritten as a two-entry branch.
		if(parent==null)
		{
			left=table.allocatePage();
		}else
		{
			left=this.offset;
			table.removeCachedOffset(this.offset);
		}
		//Write the new node's header and entries
		NumberBytes.writeInt(lsize,keyBytes,2,2);//Level
		// The new page's header reuses keyBytes: count lsize and prevPage left, while flags and
		// nextPage still hold this node's earlier values.
		NumberBytes.writeInt(left,keyBytes,4,4);
		table.getFile().writeNode(rnum,keyBytes,leftBytes);
		//Update next Page's prevPage
		updatePointer(nextPage,rnum,true);
////////////////////////////////////////////////////////
// Lower part stays
////////////////////////////////////////////////////////
		level=s;
		NumberBytes.writeInt(level,keyBytes,2,2);//Level
		NumberBytes.writeInt(prevPage,keyBytes,4,4);
		nextPage=rnum;
		NumberBytes.writeInt(nextPage,keyBytes,8,4);
		if(left!=this.offset)//New offset
		{
			updatePointer(prevPage,left,false);
		}
		// Making room in a full parent first keeps the insertAt below from splitting it. rebalance
		// returns this node's new entry offset there.
		if(parent!=null && threshold==parent.level)
		{//Parent is full, make room in it first
			parentIndex=((IdxNode)parent).rebalance(locateInParent());
		}
		if(parent==null)
		{//Gen a new root
			// The lower part must reach its new page before initRoot overwrites this node's header
			// and body as the root.
			table.getFile().writeNode(left,keyBytes,nodeBytes);//Commit lower part
			initRoot(this,TYPE_BRANCH,
					nodeBytes,(s-1)*entrySize,left,
					leftBytes,(lsize-1)*entrySize,rnum);
		}
		keyDirty=true;nodeDirty=true;
		flushPending();
		if(parent!=null)
		{//Update this node's key in parent and add an entry for the new node
			int off=locateInParent();
			// This node's parent key becomes its new last key. The new page gets an entry right
			// after it, keyed by its own last key, so parent keys stay equal to child maxima.
			ByteUtil.copyRange(nodeBytes,(s-1)*entrySize,parent.nodeBytes,off,table.keyLength);//MinKeys
			byte[] values=ByteUtil.subArray(leftBytes,(lsize-1)*entrySize,table.keyLength);
			byte[][] keys={values,values};
			((IdxNode)parent).insertAt(off+entrySize,keys,rnum);
		}
	}
	
	/**
	 * Moves part of this full node to a new page, and returns the adjusted offset.
	 */
	private int rebalance(int offset)
		throws java.sql.SQLException
	{
		// If entry s lies in the lower half, the entries after it move to the new page; otherwise
		// the entries before it move. When the parent has room, the new page gets its own parent
		// entry. When there is no parent or it is full, a pointer to the new page stays inside
		// this node instead.
		int a=((DBFNonIndexedTable)table).entrySize;
		int threshold=((DBFNonIndexedTable)table).capacity;
		////////////////////////////////////////////////////////////////////
		int s=offset/a;
		byte[] nb=new byte[nodeBytes.length];
		int index=table.allocatePage();
		int maxmum=-1;
		int minmum=-1;
		if(s<level/2)
		{
			s++;
			int l=level-s;
			//Copy bytes to new Page
			ByteUtil.copyRange(nodeBytes,s*a,nb,0,l*a);
			//Clear bytes of this node
			ByteUtil.clearBytes(nodeBytes,s*a,l*a);
			maxmum=l;
			if(parent!=null && threshold!=parent.level)
			{
				ByteUtil.copyRange(nodeBytes,(s-1)*a,parent.nodeBytes,locateInParent(),table.keyLength);//MinKeys
				byte[] values=ByteUtil.subArray(nb,(l-1)*a,table.keyLength);
				byte[][] keys={values,values};
				((IdxNode)parent).insertAt(locateInParent()+a,keys,index);//add one entry to parent Node
				level=s;
			}else
			{
				// The pointer to the new page takes the slot right after s, keyed by the new
				// page's last key.
				ByteUtil.copyRange(nb,(l-1)*a,nodeBytes,s*a,table.keyLength);
				IntBytes.writeInt(index,nodeBytes,s*a+table.keyLength,blockSize);
				level=s+1;
			}
		}else
		{
			int l=level-s;
			//Copy bytes to new Page
			ByteUtil.copyRange(nodeBytes,0,nb,0,s*a);
			maxmum=s;
			if(parent!=null && threshold!=parent.level)
			{
				NumberBytes.move(nodeBytes,s*a,0,l*a);
				ByteUtil.clearBytes(nodeBytes,l*a,s*a);
				level=l;
				// The entries before s have left, so the target entry is now first.
				offset=0;
				byte[] keyBytes=ByteUtil.subArray(nb,(s-1)*a,table.keyLength);
				byte[][] keys={keyBytes,keyBytes};
				((IdxNode)parent).insertAt(locateInParent(),keys,index);//add one entry to parent Node
			}else
			{
				// Entry s-1 is kept as slot 0, so the last moved key labels the new page and the
				// target then sits at offset a.
				NumberBytes.move(nodeBytes,(s-1)*a,0,(l+1)*a);
				ByteUtil.clearBytes(nodeBytes,(l+1)*a,(s-1)*a);
				IntBytes.writeInt(index,nodeBytes,table.keyLength,blockSize);
				level=l+1;
				offset=a;
			}
		}
		// keyBytes serves as scratch for the new page's header (non-leaf type, prev -1, next -1).
		// It is restored for this node right after.
		NumberBytes.writeInt(TYPE_ROOT,keyBytes,0,2);//Flags of the new node
		NumberBytes.writeInt(maxmum,keyBytes,2,2);
		NumberBytes.writeInt(minmum,keyBytes,4,4);
		NumberBytes.writeInt(-1,keyBytes,8,4);
		table.getFile().writeNode(index,keyBytes,nb);
		NumberBytes.writeInt(flags,keyBytes,0,2);
		NumberBytes.writeInt(level,keyBytes,2,2);
		NumberBytes.writeInt(prevPage,keyBytes,4,4);
		NumberBytes.writeInt(nextPage,keyBytes,8,4);
		keyDirty=true;nodeDirty=true;
		flushPending();
		return offset;
	}
	
	private boolean updatePointer(int offset,int pointer,boolean b)
		throws java.sql.SQLException
	{
		// -1 means no neighbour: nothing is written and false is returned.
		if(offset==-1)
		{
			return false;
		}
		//Update the prev (b) or next pointer of the remote IdxNode
		table.getFile().write(offset+(b?4:8),NumberBytes.toBytes(pointer));
		table.removeCachedOffset(offset);//So that the node will be loaded again.
		return true;
	}
	
	/**
	 * Remove a key->value entry in a position.
	 */
	private void removeEntry(int offset)
		throws java.sql.SQLException
	{
		int a=((DBFNonIndexedTable)table).entrySize;
		//Shift
		NumberBytes.move(nodeBytes,offset+a,offset,(level-1)*a-offset);
		////Level
		level--;
		////Write back
		NumberBytes.writeInt(level,keyBytes,2,2);
		// An emptied non-root node is unlinked from its siblings and its entry is removed from the
		// parent, which can cascade upward. A root stays even when empty.
		if((parent!=null) && (level==0))
		{//End of a node, connect its nearest nodes, reusing it.
			updatePointer(prevPage,nextPage,false);
			updatePointer(nextPage,prevPage,true);
			int off=locateInParent();
			table.setRecordCount(this.offset);
			table.removeCachedNode(this);
			((IdxNode)parent).removeEntry(off);
			//By the way, Set parent dirty
			parent.flushPending();
		}
		keyDirty=true;nodeDirty=true;
		flushPending();
		
	}
	
	//Insert a key->value in a node, both for Branch node(overflow) and Leaf node
	protected boolean removeKey(byte[][] keys,int record_num)
		throws java.sql.SQLException
	{
		// This method adds keys/record_num despite its name. It stops at the first entry
		// KeyMatcher accepts, then inserts there in a leaf or descends in a branch. It returns
		// false only for a duplicate under type 2.
		int a=((DBFNonIndexedTable)table).entrySize;
		int l=(flags&TYPE_LEAF)!=0?1:0;
		int k=table.type!=1?29:27;
		int j=-1;
		int offset=0;
		int prev=-1;
		int n;
		for(n=0;n<level;n++)
		{
			byte[] minKey=l!=0?keys[0]:keys[1];
			j=ByteUtil.compareKey(nodeBytes,offset,table.keyLength,minKey);
			if((OperatorCompare.ascendingResult(j,k)&1)!=0)
			{//Insert at offset
				break;
			}
			offset+=a;
			prev=j;
		}
		if(l!=0)
		{
			// Unless type is 1, equal keys and the two extreme compare results count as
			// duplicates. Mode 2 skips the insert silently; other modes throw.
			if(table.type!=1 && (j==0 || j==Integer.MAX_VALUE || j==Integer.MIN_VALUE))
			{
				if(table.type==2)
				{
					return false;
				}
				throw SQLState.SQLException("Failed to insert a duplicate key of Record "+record_num, 143360);
			}
			insertAt(offset,keys,record_num);
			return true;
		}
		//Branch node or root node
		if(level==0)
		{//Empty node(root node), insert it to a new Leaf node first
			// An empty root gets a new leaf holding this key and record, plus a pointer to that
			// leaf.
			int id=allocateNode(TYPE_LEAF,keys[0],record_num,-1,-1);
			insertAt(offset,keys,id);
			return true;
		}
		// A key equal to the last entry steps back onto that child instead of counting as past the
		// end.
		if(n==level && j==0)
		{
			n--;
			offset-=a;
		}
		IdxNode kNode;
		if(n>=level)
		{//Larger than all keys: update the last keys down to the leaf level
			// A key above every branch key raises the last key on each level of the rightmost
			// path, keeping branch keys equal to child maxima.
			kNode=this;
			do
			{
				int last=(kNode.level-1)*(table.keyLength+kNode.blockSize);
				ByteUtil.putKey(keys[1],kNode.nodeBytes,last,kNode.table.keyLength);
				kNode.nodeDirty=true;
				kNode.flushPending();
				kNode=getChild(kNode,IntBytes.readInt(kNode.nodeBytes,last+table.keyLength,kNode.blockSize),last);
			}while(kNode.level>0 && (kNode.flags&TYPE_LEAF)==0);
		}else
		{
			kNode=getChild(this,IntBytes.readInt(nodeBytes,offset+table.keyLength,blockSize),offset);
			// If the previous entry equals the key and this child starts above it, the previous
			// child is used so equal keys stay together.
			if(j>0 && prev==0 && ByteUtil.compareKey(kNode.nodeBytes,0,table.keyLength,keys[1])>0)
			{//Use the previous child instead
				int previous=offset-a;
				kNode=getChild(this,IntBytes.readInt(nodeBytes,previous+table.keyLength,blockSize),previous);
			}
		}
		return kNode.removeKey(keys,record_num);
	}
	//////////////////////////////////////////////////////////////////////
	//Remove the entry of a key and a record number
	protected boolean insertKey(byte[][] minKeys,int record_num)
		throws java.sql.SQLException
	{
		// This method removes an entry despite its name: the one whose key matches and whose
		// pointer equals record_num's bytes.
		return deleteFrom(minKeys,IntBytes.toBytes(record_num),record_num);
	}
	
	private boolean deleteFrom(byte[][] minKeys,byte[] key,int record_num)
		throws java.sql.SQLException
	{
		int l=(flags&TYPE_LEAF)!=0?1:0;
		int offset=0;
		int a=((DBFNonIndexedTable)table).entrySize;
		for(int n=0;n<level;offset+=a,n++)
		{
			int m=ByteUtil.compareKey(nodeBytes,offset,minKeys[l!=0?0:1]);
			if(l!=0)
			{
				// Keys are sorted, so a greater leaf key means the entry is absent.
				if(m>0)
				{
					return false;
				}else if(m==0)
				{
					if(ByteUtil.compareKey(nodeBytes,offset+table.keyLength,key)==0)
					{
						removeEntry(offset);
						return true;
					}
				}
			}else if(m>=0)
			{
				// Equal branch keys may continue into later children, so the search goes on unless
				// this key is greater.
				if(getChild(this,IntBytes.readInt(nodeBytes,offset+table.keyLength,blockSize),offset).deleteFrom(minKeys,key,record_num))
				{
					return true;
				}
				if(m>0)
				{
					return false;
				}
			}
		}
		return false;
	}
	//////////////////////////////////////////////////////////////////////
	/**
	 * @return int the page of a newly allocated node
	 */
	private int allocateNode(int type,byte[] minKey,int id,int prevPage,int nextPage)
		throws java.sql.SQLException
	{
		// Count is 1 when a first entry is written at offset 12, right after the header.
		byte[] nodeBytes=new byte[512];
		writeHeader(nodeBytes,type,minKey==null?0:1,prevPage,nextPage);
		//Copy min key and id;
		if(minKey!=null)
		{
			ByteUtil.putKey(minKey,nodeBytes,12,table.keyLength);
			IntBytes.writeInt(id,nodeBytes,12+table.keyLength,blockSize);
		}
		int pageIndex=table.allocatePage();
		table.getFile().write(pageIndex,nodeBytes);
		return pageIndex;
	}
	
	protected final static void writeHeader(byte[] b,int flags,int count,int prevPage,int nextPage)
	{
		NumberBytes.writeInt(flags,b,0,2);
		NumberBytes.writeInt(count,b,2,2);
		NumberBytes.writeInt(prevPage,b,4,4);
		NumberBytes.writeInt(nextPage,b,8,4);
	}
	
	protected void rebuild(KeySource keys)
		throws java.sql.SQLException
	{//Insert sorted Keys sequentially into current KeyNode
		bulkLoad(this,keys,table.keyLength);
		table.seekIndex(false);
	}
	
	private final static void initRoot(IdxNode parent,int rootType,
		byte[] leftKeys,int leftOffset,int leftPointer,
		byte[] rightKeys,int rightOffset,int rightPointer)
	{
		//Write Root Node infomation and arrays
		int i=0;
		//Type
		parent.flags=rootType;
		NumberBytes.writeInt(parent.flags,parent.keyBytes,i,2);
		//Level
		parent.level=2;
		NumberBytes.writeInt(parent.level,parent.keyBytes,2,2);
		//PrevPage
		parent.prevPage=-1;
		NumberBytes.writeInt(parent.prevPage,parent.keyBytes,4,4);
		//NextPage
		parent.nextPage=-1;
		NumberBytes.writeInt(parent.nextPage,parent.keyBytes,8,4);
		//Nodes
		int offset=0;
		ByteUtil.copyRange(leftKeys,leftOffset,parent.nodeBytes,offset,parent.table.keyLength);
		offset+=parent.table.keyLength;
		IntBytes.writeInt(leftPointer,parent.nodeBytes,offset,parent.blockSize);
		offset+=parent.blockSize;
		ByteUtil.copyRange(rightKeys,rightOffset,parent.nodeBytes,offset,parent.table.keyLength);
		offset+=parent.table.keyLength;
		IntBytes.writeInt(rightPointer,parent.nodeBytes,offset,parent.blockSize);
	}
	
	////////////////////////////////////////////////////////////////////
	//Direct rebuild index for performance
	////////////////////////////////////////////////////////////////////
	private final static void bulkLoad(IdxNode index,KeySource source,int keyLength)
		throws java.sql.SQLException
	{
		// Each item is a key plus a 4-byte pointer. Example: keyLength 10 gives 14-byte items and
		// 500/14 = 35 items per node.
		byte[] keyBytes=new byte[keyLength+4];//[keyBytes,pageNo]
		RecordBuffer buffer=new RecordBuffer(keyBytes.length,source.tempStore(),500);
		//Build Leaf nodes, fill one by one
		int flags=IdxNode.TYPE_LEAF;
		int count=0;
		int capacity=500/keyBytes.length;

		int prevPage=-1;
		int nextPage=-1;

		//Node buffer for reusing
		byte[] nodeBuffer=new byte[512];

		IdxNode.writeHeader(nodeBuffer,flags,count,prevPage,nextPage);

		// Keys arrive sorted. When a node is full it goes to disk, and its last key with its page
		// is appended to buffer as an entry for the level above.
		for(int i=0;i<source.count();i++)
		{
			source.readKey(i,keyBytes);
			IntBytes.readInt(keyBytes,keyLength,4);

			if(capacity>count)
			{//Room left in this node
				ByteUtil.copyRange(keyBytes,0,nodeBuffer,12+count*keyBytes.length,keyBytes.length);
				count++;
				continue;
			}
			//Node is full, write it out
			int page;
			// The next page is allocated before writing so the header can link forward; the
			// following node then reuses that page.
			if(nextPage==-1)
			{
				page=index.table.allocatePage();
			}else
			{//It has been allocated already
				page=nextPage;
				index.table.removeCachedOffset(page);
			}
			int prev=page;
			nextPage=index.table.allocatePage();
			IdxNode.writeHeader(nodeBuffer,flags,count,prevPage,nextPage);
			index.table.getFile().write(prev,nodeBuffer);
			prevPage=prev;

			ByteUtil.clearBytes(nodeBuffer,12,500);//Clear IdxNode
			//Remember the last key of the written node for the upper level
			source.readKey(i-1,keyBytes);

			IntBytes.writeInt(page,keyBytes,keyLength,4);
			buffer.append(keyBytes);
			// The current key did not fit, so it is retried in the cleared node.
			i--;
			count=0;

		}

		int level;
		// With one leaf, it is written to the index's own page as root with the last-in-level bit.
		// Otherwise the final leaf goes to the preallocated page and also gets an upper entry. An
		// empty source yields an empty root leaf.
		if(nextPage==-1)
		{//Only one node: it is the root
			level=index.offset;
			flags|=1;
		}else
		{
			level=nextPage;
			nextPage=-1;
			IntBytes.writeInt(level,keyBytes,keyLength,4);
			buffer.append(keyBytes);
		}

		IdxNode.writeHeader(nodeBuffer,flags,count,prevPage,nextPage);
		index.table.getFile().write(level,nodeBuffer);
		if(buffer.size()>0)
		{//Build from bottom to top
			// Upper-level nodes use type 0, which fails the leaf test.
			flags=TYPE_ROOT;
			// Each pass reads one level's entries, [lower,target), and appends the next level's
			// entries after them. It ends when a level fits in one node, which is written to the
			// index's own page.
			for(int lower=0,target=0;(target=buffer.size())>lower;lower=target)
			{
				//Build upper levels, fill one by one
				prevPage=-1;
				nextPage=-1;

				ByteUtil.clearBytes(nodeBuffer,12,500);//Need to reclear this IdxNode
				count=0;
				for(int j=lower;j<target;j++)
				{
					buffer.read(j,keyBytes);
					if(capacity>count)
					{//Room left in this node
						ByteUtil.copyRange(keyBytes,0,nodeBuffer,12+count*keyBytes.length,keyBytes.length);
						count++;
						continue;
					}
					//Node is full, write it out
					int page;
					if(nextPage==-1)
					{
						page=index.table.allocatePage();
					}else
					{
						page=nextPage;
						index.table.removeCachedOffset(page);
					}
					int prev=page;
					nextPage=index.table.allocatePage();
					IdxNode.writeHeader(nodeBuffer,flags,count,prevPage,nextPage);
					index.table.getFile().write(prev,nodeBuffer);
					prevPage=prev;

					ByteUtil.clearBytes(nodeBuffer,12,500);//Clear IdxNode

					buffer.read(j-1,keyBytes);
					IntBytes.writeInt(page,keyBytes,keyLength,4);
					buffer.append(keyBytes);
					j--;
					count=0;
				}

				if(nextPage==-1)
				{//Only one node in this level: it is the root
					level=index.offset;
					flags|=1;
				}else
				{
					level=nextPage;
					nextPage=-1;
					IntBytes.writeInt(level,keyBytes,keyLength,4);
					buffer.append(keyBytes);
				}

				IdxNode.writeHeader(nodeBuffer,flags,count,prevPage,nextPage);
				index.table.getFile().write(level,nodeBuffer);
			}
		}
		buffer.close();
	}
}
