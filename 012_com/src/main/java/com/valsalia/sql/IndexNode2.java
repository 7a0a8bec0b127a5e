/*
 * Holds one node of an index tree, which is either a bitmap leaf or a branch; flag value 2 in the
 * first two page bytes decides which. A leaf has a 16-byte header (flags, count, left and right
 * sibling pages, base row id) and a 496-byte body with one bit per row, where row offset i sits in
 * byte i>>3 at bit i%8. A branch has a 12-byte header and a body of 8-byte entries, each an upper
 * row-id bound followed by a child page. Reads (collectMatches, visitRowIds) recurse from branches
 * through loadChild, which reuses the block's node cache. Writes (setRowBit, insertRow) descend
 * into the first entry whose bound is at least the row id. A full leaf or branch splits into a new
 * page, and the split is pushed into the parent through insertAt; at the root, initAsRoot turns
 * this node into a new two-entry root instead.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.RowIdSink;

import java.sql.SQLException;

/**
 * 呸有意思的类，统一了位图索引和B+树索引
 */
public class IndexNode2 extends PageNode {
  /**
   * Value 2 marks a bitmap leaf. Value 1 is what initAsRoot sets on a new root, and it is cleared
   * whenever the node splits.
   */
  private int flags=0;
  /**
   * Sibling pages on the same level; -1 means there is no sibling, which linkPage checks for.
   */
  private long leftPage=0,rightPage=0;
  private int baseRowId=0; //位图节点的起始行号

  protected static final int TYPE_EMPTY=0,TYPE_LEAF=1,TYPE_BRANCH=2;
  //位图节点可容纳的行数
  private static final int LEAF_BIT_CAPACITY=3968;
  //分支节点可容纳的项数
  private static final int MAX_BRANCH_ENTRIES=62;
  /**
   * Byte offset of this node's entry in the parent's body (the kPos from the parent's scan);
   * findChildSlot uses it as a first guess.
   */
  private int slotIndex;

  protected IndexNode2(BlockIndex block) throws SQLException {
    super(block);
    // The header is read at once, so flags, count and the leaf or branch layout are known before
    // any other call.
    loadHeader();
  }
  private static IndexNode2 loadChild(IndexNode2 parent,long pageId,int slotIndex)throws SQLException{
    PageNode child;
    // The cache is keyed by parent and page id; a node is built and cached only on a miss, so
    // repeated descents share one object per cached page.
    child = (PageNode)(parent.block).findCached(parent,pageId);
    if(null==child){
      child = new IndexNode2(parent,pageId,slotIndex);
      parent.block.addCached(child);
    }
    return (IndexNode2)child;
  }
  private IndexNode2(IndexNode2 parent,long pageId,int index) throws SQLException {
    super(parent,pageId);
    this.slotIndex = index;
    loadHeader();
  }
  @Override
  protected void loadHeader() throws SQLException{
    // Only the two flag bytes are read first, because their leaf bit decides the header and body
    // sizes used for the full read.
    byte[] buf = new byte[2];
    ( (IndexImpl) block).pages().read(pageId,buf);
    flags = ByteUtil.readUnsigned(buf,0,2);
    boolean gamual = (flags&2)!=0;
    if(gamual){//位图节点
      header = new byte[16];
      body = new byte[496];
    }
    else{
      header = new byte[12];
      body = new byte[500];
    }
    ( (IndexImpl) block).pages().readHeaderAndBody(pageId,header,body);
    count = ByteUtil.readUnsigned(header,2,2);
    leftPage = ByteUtil.readInt(header,4,4);
    rightPage = ByteUtil.readInt(header,8,4);
    // Only leaves carry a base row id, stored in header bytes 12 to 15.
    if(gamual)baseRowId = ByteUtil.readInt(header,12,4);
  }
  @Override
  public void optimizeExpression(RowIdSink sink, OptimizeInfo oi, OptimizeContext x) throws SQLException {
    // Always raises an SQLException instead of optimizing.
    throw com.dorlafen.global.SqlExceptions.create("Inner error on optimize expression ", 393216);
  }
  /**
   * 位图节点内收集匹配的行号；分支节点对所有子节点递归调用collectMatches
   * @param sink
   * @param value 位图比较时value[0][0]为要比较的位值
   * @param comparisonOperator
   * @param keyDataType
   * @param keyColumn
   * @throws SQLException
   */
  @Override
  public void collectMatches(RowIdSink sink,byte[][] value,int comparisonOperator,
                           Object keyDataType,int keyColumn) throws SQLException {
    IndexImpl t = (IndexImpl)block;
    if( (flags&2)!=0){
      // When the leaf starts at base 0, offset 0 is skipped, so row id 0 is never reported.
      int index = (baseRowId==0 ? 1 :0 );
      switch(comparisonOperator){
      case 1036:
      case 1037:{
        // For operators 1036 and 1037, each bit is compared directly with value[0][0], and every
        // row whose bit equals it is added.
        int lopingValue = value[0][0];
        for(int len=count; index < len; ++index){
          if( (com.dorlafen.global.BitUtil.getBit(body[(int) (index >> 3)], ( (int) (index) % 8))) ==
             lopingValue) {
            sink.add(baseRowId + index);
          }
        }
        break;
      }
      case 1082:{//只取第一条匹配
        int lopingValue = value[0][0];
        for(int len=count; index < len; ++index){
          if( (com.dorlafen.global.BitUtil.getBit(body[(int) (index >> 3)], ( (int) (index) % 8))) ==
             lopingValue) {
            sink.add(baseRowId + index);
            break;
          }
        }
        break;
      }
      default:{
          // Any other operator: each bit is wrapped in a one-byte array and compared through
          // matchValue, and the row is kept when bit 0 of the result is set.
          byte[] basis = new byte[1];
          for(int len=count; index < len; ++index){
            basis[0] = com.dorlafen.global.BitUtil.getBit(body[(int) (index >> 3)], ( (int) (index) % 8));
            if((matchValue(t, basis,0,t.charset, value,comparisonOperator, keyDataType,
                        false) & 1) != 0) {
              sink.add(baseRowId + index);
            }
          }
        break;
      }
      }//end switch
    }else{
      // Branch: every child is visited in entry order, with kPos passed as its slot offset.
      int kPos = 0;
      for(int index = 0; index < count; ++index) {
        loadChild(this, ByteUtil.readInt(this.body, kPos + 4, pointerWidth()), kPos).collectMatches(sink, value,
                                                                      comparisonOperator,
                                                                      keyDataType, keyColumn);
        kPos += 8;
      }
    }
  }
  @Override
  public void visitRowIds(com.dorlafen.global.LongList recordIds) throws SQLException {
    if( (flags&2)!=0){
      // Adds every row id the leaf covers, from its base (or 1 when the base is 0) up to base +
      // count - 1, whatever value each bit holds.
      for(int index = (baseRowId == 0 ? 1 : 0); index < count; ++index) {
        recordIds.add((long) (baseRowId + index));
      }
    }else{
      int kPos = 0;
      for(int i = 0; i < count; ++i) {
        loadChild(this, ByteUtil.readInt(this.body, kPos + 4, pointerWidth()), kPos).visitRowIds(recordIds);
        kPos += 8;
      }
    }
  }
  /**
   * 设置位图索引节点中某一行的位为1或0
   * @param bit
   * @param rowOffset
   * @throws SQLException
   * @return boolean
   */
  @Override
  protected boolean setRowBit(byte[] bit, long rowOffset)  throws SQLException {
    if((flags&2)!=0){
      // Only rows already inside the leaf's count can change here; anything outside returns false
      // and leaves the page untouched. Example: base 3968 and row 4000 give offset 32, which is
      // byte 4, bit 0.
      int index = (int)(rowOffset-baseRowId);
      if(index>=0&&index<count){
        if(bit[0]==1)
          body[(int)(index>>3)] = com.dorlafen.global.BitUtil.setBit(body[(int)(index>>3)],index%8);
        else
          body[(int)(index>>3)] = com.dorlafen.global.BitUtil.clearBit(body[(int)(index>>3)],index%8);
        modified = true;
        notifyModified();
        return true;
      }
    }
    else{ //branch节点
      // Branch: descends into the first child whose bound is at least rowOffset; if every bound is
      // lower, nothing changes and false is returned.
      int kPos = 0;
      for(int index = 0;index<count;++index){
        if(ByteUtil.readInt(body,kPos,pointerWidth())>=rowOffset){
          return loadChild(this,ByteUtil.readInt(body,kPos+4,pointerWidth()),kPos).setRowBit(bit,rowOffset);
        }
        kPos += 8;
      }
    }
    return false;
  }
  protected static final void writeHeader(byte[] buf,int type, int count,long leftPage,long rightPage){
    // Layout: flags in bytes 0-1, count in 2-3, left sibling in 4-7, right sibling in 8-11.
    ByteUtil.writeUnsigned(type,buf,0, 2);
    ByteUtil.writeUnsigned(count,buf,2, 2);
    ByteUtil.writeLong(leftPage,buf,4, 4);
    ByteUtil.writeLong(rightPage,buf,8, 4);
  }
  protected static void writeNode(byte[] buf,int type,byte[] bit,long rowId,long leftPage,long rightPage)throws SQLException{
    // The base is rowId rounded down to a multiple of 3968. Example: rowId 5000 gives base 3968,
    // offset 1032 and count 1033, and the bit goes to byte 16+129, bit 0.
    long base = rowId/LEAF_BIT_CAPACITY;
    base *= LEAF_BIT_CAPACITY;
    ByteUtil.writeNumber(base,buf,12, 4);
    int count = (int)(rowId-base);
    writeHeader(buf,type,count+1,leftPage,rightPage);
    // The row's bit is set only when bit is non-null and bit[0] is 1.
    if(bit!=null&&bit[0]==1){
      buf[16 + count / 8] = com.dorlafen.global.BitUtil.setBit(buf[16 + count / 8], (count % 8));
    }
  }
  private long writeNewPage(int type, byte[] bit,long rowId,int leftPage,int rightPage)throws SQLException{
    // The whole node is built in memory and written to a freshly allocated page in one call.
    byte[] buf = new byte[block.nodeSize()];
    writeNode(buf,type,bit,rowId,leftPage,rightPage);
    long pageOffset = ( (IndexImpl) block).allocatePage();
    ( (IndexImpl) block).pages().write(pageOffset,buf);
    return pageOffset;
  }
  @Override
  protected boolean insertRow(byte[] value, long keyIndex)
      throws SQLException {
    if( (flags&2)!=0){
      return insertIntoLeaf(value,keyIndex);
    }
    else{
      int kPos = 0;
      long pageOffset = 0;
      // Picks the first entry whose bound is at least keyIndex; when none is found, kPos is left
      // at the end of the entries.
      for(int index = 0;index<count;index++){
        if(ByteUtil.readInt(body,kPos,pointerWidth())>=keyIndex){
          pageOffset = ByteUtil.readInt(body,kPos+4,pointerWidth());
          break;
        }
        kPos += 8;
      }
      // No child covers the key. A new sibling-less leaf is written and appended with the last row
      // id of the key's 3968-row block as its bound; keyIndex 5000 gives the bound 7935.
      if(pageOffset==0){
        pageOffset = writeNewPage(2,value,keyIndex,-1,-1);
        insertAt(kPos,(keyIndex/LEAF_BIT_CAPACITY)*LEAF_BIT_CAPACITY
                         +LEAF_BIT_CAPACITY-1,(int)pageOffset);
        return true;
      }
      else{
        return loadChild(this,pageOffset,kPos).insertRow(value,keyIndex);
      }
    }
  }
  private boolean linkPage(long selfPage,long brotherPage,boolean toLeft) throws SQLException{
    if(selfPage==-1)return false;
    ( (IndexImpl) block).pages().writeLong(selfPage+(toLeft?4:8), brotherPage);
    block.releasePage(selfPage);
    return true;
  }
  private void insertAt(int index, long l, long r)throws SQLException {
    IndexImpl t = (IndexImpl)block;
    final int width = 8;
    // When there is room, the entries from index onward shift by 8 bytes and the new bound and
    // child fill the gap.
    if(MAX_BRANCH_ENTRIES>count){
      com.valsalia.util.ByteArrays.move(body,index,index + width,count * width - index);
      ByteUtil.writeNumber(l,body,index, pointerWidth());
      ByteUtil.writeNumber(r,body,index+4, pointerWidth());
      ++count;
      ByteUtil.writeUnsigned(count,header,2, 2);
    }else{
      byte[] buf = new byte[body.length];
      // Full branch: stage is the number of entries kept on the left, chosen from the insert
      // position. With count 62, inserting at entry 0 keeps 1, at the end keeps 61, past entry 41
      // keeps 41, past entry 20 keeps 31, and anywhere else keeps 20. The right half gets count +
      // 1 - stage entries.
      int stage = index/8;
      if(stage==0)stage++;
      else if(stage==count)stage--;
      else if(stage>count*2/3)stage = count*2/3;
      else if(stage>count/3)stage = count/2;
      else stage = count/3;
      int right = count+1-stage;
      // New entry in the left half: the last count - stage + 1 entries move to buf, then the rest
      // shift to open the gap.
      if(index<stage*width) {
        int indexOfMediumIndex = (stage-1)*width;
        com.dorlafen.global.ArrayUtil.copy(body, indexOfMediumIndex, buf, 0, right * width);
        com.valsalia.util.ByteArrays.move(body,index,index + width,indexOfMediumIndex - index);
        ByteUtil.writeNumber(l,body,index, pointerWidth());
        ByteUtil.writeNumber(r,body,index + 4, pointerWidth());
      }
      else{
        // New entry in the right half: buf receives the entries from stage up to index, then the
        // new entry, then the remaining entries.
        int indexOfMediumIndex = stage*width;
        int bufIndex = index - indexOfMediumIndex;
        com.dorlafen.global.ArrayUtil.copy(body,indexOfMediumIndex, buf,0,bufIndex);
        ByteUtil.writeNumber(l,buf,bufIndex, pointerWidth());
        ByteUtil.writeNumber(r,buf,bufIndex + 4, pointerWidth());
        com.dorlafen.global.ArrayUtil.copy(body,index,buf,bufIndex+width,count * width - index);
      }
      // The root bit is dropped before the header is copied onto the split pages.
      if( (flags & 1) != 0) {
        flags &= 0xfffe;
        ByteUtil.writeUnsigned(flags,header,0,2);
      }
      long rightNode = t.allocatePage();
      long leftNode;
      // A root keeps its page as root, so its left half needs a fresh page; any other node keeps
      // its own page for the left half.
      if(parent==null)leftNode = t.allocatePage();
      else {
        leftNode = pageId;
        t.releasePage(pageId);
      }
      // The right page's header is written before rightPage changes, so it still carries the old
      // right sibling; linkPage then points that sibling back at the new page.
      ByteUtil.writeUnsigned(right,header,2, 2);
      ByteUtil.writeLong(leftNode,header,4, 4);
      t.pages().writeNode(rightNode,header,buf);
      linkPage(rightPage,rightNode,true);

      // This node becomes the left half, linked to the right to the new page.
      count = stage;
      ByteUtil.writeUnsigned(count,header,2, 2);
      ByteUtil.writeLong(leftPage,header,4, 4);
      rightPage = rightNode;
      ByteUtil.writeLong(rightPage,header,8, 4);
      linkPage(leftPage,leftNode,false);
      if(parent==null){
        // Root split: the left half is copied to its new page, and this node is rebuilt as a root
        // whose two bounds are the last keys of each half.
        t.pages().writeNode(leftNode, header,
                             this.body);
        l = ByteUtil.readInt(body,(stage - 1) * width, pointerWidth());
        r = ByteUtil.readInt(buf,(right - 1) * width, pointerWidth());
        initAsRoot(this,l,leftNode,r,rightNode);
      } else {
        // Non-root split: the parent's entry for this node takes the left half's last bound, and
        // the right half is inserted just after it, which may split the parent in turn.
        index = ByteUtil.readInt(body,(stage - 1) * width, pointerWidth());
        stage = findChildSlot();
        ByteUtil.writeNumber(index,( (PageNode) parent).body,stage, pointerWidth());
        index = ByteUtil.readInt(buf,(right - 1) * width, pointerWidth());
        ( (IndexNode2) parent).insertAt(stage + width, index, rightNode);
      }
    }
    dirty = true;
    modified = true;
    notifyModified();
  }

  /**
   * 在父节点中查找本节点所在的槽位
   * @throws SQLException
   * @return int
   */
  private final int findChildSlot() throws SQLException {
    if(this.parent==null)throw com.dorlafen.global.SqlExceptions.create (
  "Please reindex index expression " + block.name +
": Failed to find his parent node for a child index node at:" +
         pageId,143360);
    PageNode parent=(PageNode)this.parent;
    int findIndex = (int)pageId;
    // The cached slot is checked first; otherwise the parent is scanned and slotIndex is updated
    // to the matching offset.
    if (findIndex == ByteUtil.readInt(parent.body, slotIndex + 4, pointerWidth())) {
      return slotIndex;
    }
    slotIndex = 0;
    for(int index = 0; index < parent.count; ++index) {
      if (ByteUtil.readInt(parent.body, slotIndex + 4, pointerWidth()) == findIndex) {
        return slotIndex;
      }
      slotIndex += 8;
    }
    throw com.dorlafen.global.SqlExceptions.create (
"Please reindex index expression " + block.name + ": Failed to find a child node at:" +
      pageId + " in his parent node.",143360);
  }

  private static final void initAsRoot(IndexNode2 me,long index,long child,long indexOfNewFirstIndex,long newFirstChild){
    // A 16-byte header means the node was a leaf, so it switches to branch-sized buffers and takes
    // a new page id through setRoot.
    if(me.header.length==16 ){
      me.header = new byte[12];
      me.body = new byte[500];
      me.setRoot(me.block.newPageId());
    }
    // Value 1 with no leaf bit, two entries and no siblings.
    me.flags = 1;
    ByteUtil.writeUnsigned(me.flags,me.header,0, 2);
    me.count = 2;
    ByteUtil.writeUnsigned(me.count,me.header,2, 2);
    me.leftPage = -1;
    ByteUtil.writeLong(me.leftPage,me.header,4, 4);
    me.rightPage = -1;
    ByteUtil.writeLong(me.rightPage,me.header,8, 4);

    // Each entry is a 4-byte bound followed by a pointerWidth-byte child, with the two halves in
    // order.
    int pos = 0;
    ByteUtil.writeNumber(index,me.body,pos, 4);
    pos+=4;
    ByteUtil.writeNumber(child,me.body,pos, me.pointerWidth());
    pos += me.pointerWidth();
    ByteUtil.writeNumber(indexOfNewFirstIndex,me.body,pos, 4);
    pos+=4;
    ByteUtil.writeNumber(newFirstChild,me.body,pos, me.pointerWidth());
  }
  /**
   * 把一条记录插入到本页面节点
   * @param value
   * @param keyIndex
   * @throws SQLException
   * @return boolean
   */
  private boolean insertIntoLeaf(byte[] value,long keyIndex)throws SQLException {
    IndexImpl t = (IndexImpl)block;
    // The offset is relative to the leaf base; 0 to 3967 fits in the 496-byte bitmap.
    int index = (int) (keyIndex - baseRowId);
    if(index>=0&&index<LEAF_BIT_CAPACITY) {
      if(value[0]==1)
        body[(int)(index>>3)] = com.dorlafen.global.BitUtil.setBit(body[(int)(index>>3)],index%8);
      else
        body[(int)(index>>3)] = com.dorlafen.global.BitUtil.clearBit(body[(int)(index>>3)],index%8);
      // Writing past the count extends it, so the rows in between become covered with whatever
      // bits they hold.
      if(index>=count) {
        count = index + 1;
        ByteUtil.writeUnsigned(count,header,2, 2);
      }
      dirty = true;
      modified = true;
      notifyModified();
      return true;
    }
    // Split: this leaf's content goes to leftNode, which is its own page when it has a parent or a
    // fresh page at the root. rightNode is always the new single-row leaf built from keyIndex,
    // whichever side it lies on.
    long leftNode = parent==null?t.allocatePage():(int)(pageId);
    if(parent!=null)t.releasePage(pageId);
    long rightNode = t.allocatePage();
    byte[] buf = new byte[t.nodeSize()];
    // A key below the base puts the new leaf on the left, linked to this node's old left sibling
    // and to leftNode, and this node's left link becomes the new page. Otherwise the same is done
    // on the right.
    if(index<0){//加入左边节点
      writeNode(buf,2,value,keyIndex,this.leftPage,leftNode);
      leftPage = rightNode;
      ByteUtil.writeLong(leftPage,header,4, 4);
    }else{
      writeNode(buf,2,value,keyIndex,leftNode,this.rightPage);
      rightPage = rightNode;
      ByteUtil.writeLong(rightPage,header,8, 4);
    }
    if( (flags&1) != 0) {
      flags &= 0xfffe;
      ByteUtil.writeUnsigned(flags,header,0,2);
    }
    t.pages().writeNode(leftNode, header,
                        this.body);
    t.pages().write(rightNode,buf);
    if(parent==null){
      long l,r,li,ri;
      // Root: two entries ordered by row id, each bound being the last row of its 3968-row block;
      // base 0 and keyIndex 5000 go right, with bounds 3967 and 7935.
      if(index<=0){//a) to left
        l = rightNode;r=leftNode;
        li = (keyIndex/LEAF_BIT_CAPACITY)*LEAF_BIT_CAPACITY+LEAF_BIT_CAPACITY-1;
        ri = baseRowId+LEAF_BIT_CAPACITY-1;
      }else {//b) to right
        l = leftNode;r=rightNode;
        li = baseRowId+LEAF_BIT_CAPACITY-1;
        ri = (keyIndex/LEAF_BIT_CAPACITY)*LEAF_BIT_CAPACITY+LEAF_BIT_CAPACITY-1;
      }
      initAsRoot(this,li,l,ri,r);
      dirty = true;
      modified = true;
      notifyModified();
    } else{
      // findChildSlot gives the byte offset of this node's entry in the parent.
      index = findChildSlot();
      // The new entry goes right after this node's entry in the parent, or right before it when
      // the key lies below this block.
      if(keyIndex>=baseRowId)index+=8;
      ( (IndexNode2) parent).insertAt(index,keyIndex/LEAF_BIT_CAPACITY*LEAF_BIT_CAPACITY
                      +LEAF_BIT_CAPACITY-1,
                      rightNode);
    }
    return true;
  }
}
