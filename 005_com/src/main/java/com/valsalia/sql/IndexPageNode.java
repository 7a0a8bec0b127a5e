/*
 * Maintains an on-disk tree of bitmap pages that stores one bit per record number. Leaf pages
 * cover a fixed span of record numbers from a base record. Branch pages hold key/page pairs whose
 * key is the last record number under that child. Pages are read through the owner's current index
 * and cached by position. fetchRow and encodeInto walk the tree, decodeForward flips the bit of a
 * record already covered, and decodeBackward inserts, creating leaves and splitting pages upward
 * while the root keeps its page.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.BitUtils;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.LongSink;
import com.dorlafen.global.LongList;
import com.dorlafen.global.SqlErrors;
import com.valsalia.paradox.ByteArrays;
import java.sql.SQLException;

public class IndexPageNode extends IndexFilterNode {
  /**
   * Kept in step with the first two bytes of prefix; a page loses the root bit whenever it splits.
   */
  private int flags = 0; // unsigned short
  private long leftPage = 0L; //uint
  private long rightPage = 0L; //uint
  /**
   * Record number of a leaf's bit 0; for leaves written by writeNode it is a multiple of
   * BLOCK_SPAN, and it is read from prefix bytes 12 to 15.
   */
  private int baseRecord = 0; //uint
  protected static final int KIND_EMPTY = 0x00;
  protected static final int KIND_ROOT = 0x01;
  protected static final int KIND_LEAF = 0x02;
  /**
   * 3968 record numbers per leaf, one for each bit of the 496-byte leaf suffix (496 * 8 = 3968).
   */
  private final static int BLOCK_SPAN = 248 * 16;
  /**
   * A branch splits once it already holds 62 entries; at 8 bytes each, that is 496 of its 500
   * suffix bytes.
   */
  private final static int MAX_ENTRIES = 62;
  private int slotOffset; //This node is located at parent's suffix[slotOffset]
  protected IndexPageNode(TableNode n) throws SQLException {
    super(n);
    reset();
  }

  /**
   * Children are cached by page position in the owner, so repeated descents reuse one node object;
   * off is the child's expected slot in the parent and only serves as a first guess in
   * findSlotInParent.
   */
  private static IndexPageNode getOrCreateChild(IndexPageNode parent, long position,int off) throws SQLException {
    IndexFilterNode node = (IndexFilterNode) parent.owner.findBlock(parent, position);
    if (node == null) {
      node = new IndexPageNode(parent, position,off);
      parent.owner.putBlock(node);
    }
    return (IndexPageNode) node;
  }

  /////////////////////////////////////////////////////////////
  //// The following constructors and methods are
  //// called only inside this class.
  ////////////////////////////////////////////////////////////
  private IndexPageNode(IndexPageNode parent, long position,int off) throws SQLException {
    super(parent, position);
    this.slotOffset=off;
    reset();
  }

  /**
   * The two flag bytes are read first because the leaf bit decides how the 512-byte page is split:
   * 16 header and 496 bitmap bytes for a leaf, 12 header and 500 entry bytes for a branch.
   * position2 is the used bit count of a leaf or the entry count of a branch.
   */
  protected void reset() throws SQLException {
    byte[] h = new byte[2];
    IndexedCommand t = (IndexedCommand) this.owner;
    t.getCurrentIndex().readAt(this.position, h);
    this.flags = ByteCodec.readUnsignedLE(h, 0, 2);
    boolean isLeaf = (flags & KIND_LEAF) != 0;
    if (isLeaf) {
      this.prefix = new byte[16];
      this.suffix = new byte[496];
    } else {
      this.prefix = new byte[12];
      this.suffix = new byte[500];
    }
    t.getCurrentIndex().readPairAt(this.position, this.prefix, this.suffix);
    this.position2 = ByteCodec.readUnsignedLE(this.prefix, 2, 2);
    this.leftPage = ByteCodec.readUnsignedLE(this.prefix, 4, 4);
    this.rightPage = ByteCodec.readUnsignedLE(this.prefix, 8, 4);
    if (isLeaf) {
      this.baseRecord = ByteCodec.readUnsigned(this.prefix, 12, 4);
    }
  }

  public void fetchRowWith(LongSink buf,ParamEncoder encoder,KeyLayout column) throws SQLException{
    throw SqlErrors.createSqlException("Inner error on optimize expression ", 393216);
  }
  //for query
  public void fetchRow(LongSink buf, byte[][] x, int c, Object O,int offset) throws SQLException {
    // Adds to buf the record numbers of leaf bits selected by operator code c; branches visit
    // their children in entry order.
    IndexedCommand t = (IndexedCommand) owner;
    boolean isLeaf = (flags & KIND_LEAF) != 0;
    if (isLeaf) {
      // In the leaf that starts at record 0, bit 0 is skipped, so record number 0 is never
      // reported.
      int s = (this.baseRecord == 0) ? 1 : 0;
      switch (c) {
        // A record matches when its bit equals the first byte of x[0], e.g. x[0][0] = 1 selects
        // records whose bit reads 1.
        case 1036: //================Equ==================
        case 1037: { //=================Eql==================
          byte knownBit = x[0][0];
          for (int i = s; i < this.position2; ++i) {
            byte t2=BitUtils.getBit(this.suffix[ i / 8], i % 8);
            if (  t2== knownBit) {
              buf.add(this.baseRecord + i);
            }
          }
          break;
        }
        // Only the first matching record of each leaf is added before the scan stops.
        case 1082: { // Gtr
          byte knownBit =  x[0][0]; 
          for (int i = s; i < position2; ++i) {
            if (BitUtils.getBit(suffix[ i / 8], i % 8) == knownBit) {
              buf.add(this.baseRecord + i);
              break;
            }
          }
          break;
        }
        // Each bit is wrapped as a one-byte key for evaluateSegment, and bit 0 of its result marks
        // a match.
        default: {
          byte [] k=new byte[1];
          for (int i = s; i < position2; ++i) {
            k[0]=BitUtils.getBit(suffix[i / 8], i % 8);
            int r=evaluateSegment(t,k,0,t.position,x,c,O,false);
            boolean match=(r&1)!=0;
            if (match) {
              buf.add(this.baseRecord + i);
            }
          }
        }
      }
    } else {
      // Each branch entry is 8 bytes, with the child page number after the 4-byte key, hence idx +
      // 4.
      for (int i = 0,idx=0; i < this.position2; ++i,idx+=8) {
        long p = ByteCodec.readUnsigned(this.suffix, idx+4, getState());
        IndexPageNode c2= getOrCreateChild(this, p,idx); 
        c2.fetchRow(buf, x, c, O,offset);
      }
    }
  }

  /**
   * Overridden : Write all indexed record numbers
   * @param buf collector of record numbers
   * @throws SQLException
   */
  public void encodeInto(LongList buf) throws SQLException {
    // Leaves contribute every record number from their first usable bit up to position2 - 1,
    // whatever the bit's value; branches recurse in entry order.
    if ((this.flags & KIND_LEAF) != 0) {
      int b = (this.baseRecord == 0) ? 1 : 0;
      for (int i = b,x=0; i < this.position2; ++i,x+=8) {
        buf.add((long) (this.baseRecord + i));
      }
    } else {
      for (int i = 0,x=0; i < this.position2; ++i,x+=8) {
        long p = ByteCodec.readUnsigned(this.suffix, x+4, getState());
        IndexPageNode c= getOrCreateChild(this, p,x);
        c.encodeInto(buf);
      }
    }
  }

  /**
   * Changes the bit of a record that already lies inside a leaf's used range and writes the page
   * straight away. It returns false when no entry key reaches L or the record lies at or past
   * position2, and then adds nothing.
   */
  protected boolean decodeForward(byte[] e, long L) throws SQLException {
    if ((flags & KIND_LEAF) != 0) {
      int off = (int) (L - baseRecord);
      if (off >= 0 && off < this.position2) {
        // e[0] == 1 sets the bit; any other value clears it.
        if (e[0] == 0x01) { //set bit
          suffix[off / 8] = BitUtils.setBit(suffix[ off / 8], off % 8);
        } else { //clear bit
          suffix[ off / 8] = BitUtils.clearBit(suffix[ off / 8], off % 8);
        }
        suffixPending=true;
        flushPending();
        return true;
      }
    } else {
      // Keys are the last record number under each child, so the first key >= L picks the child
      // whose span can hold L.
      for (int j = 0,x=0; j < this.position2; ++j,x+=8) {
        long p = ByteCodec.readUnsigned(this.suffix, x, getState());
        if (p >= L) {
          p = ByteCodec.readUnsigned(this.suffix, x+4, getState());
          IndexPageNode c= getOrCreateChild(this, p,x);
          return c.decodeForward(e, L);
        }
      }
    }
    return false;
  }

  /**
   * Header layout, little-endian: flags at 0, count at 2, left page at 4 and right page at 8;
   * writeNode adds a leaf's base at 12.
   */
  protected static final void writeHeader(byte[] b, int flags, int pos, long P, long N) {
    ByteCodec.writeIntLE(flags, b, 0, 2);
    ByteCodec.writeIntLE(pos, b, 2, 2);
    ByteCodec.writeLongLE(P, b, 4, 4);
    ByteCodec.writeLongLE(N, b, 8, 4);
  }

  /**
   * Builds a fresh leaf holding only record L: the base is L rounded down to a multiple of 3968
   * and the count reaches L. E.g. L = 5000 gives base 3968, position 1032, count 1033 and bit 0 of
   * byte 16 + 129 set; a null v leaves that bit clear.
   */
  protected static void writeNode(byte[] b, int flags, byte[] v, long L, long P, long N) throws SQLException {
    long base = L / BLOCK_SPAN * BLOCK_SPAN;
    ByteCodec.writeLongBE(base, b, 12, 4);
    int position = (int) (L - base);
    writeHeader(b, flags, position + 1, P, N);
    if (v != null) {
      b[16 + position / 8] = BitUtils.setBit(b[16 + position / 8], position % 8);
    }
  }

  //Allocate and write one new index node;
  private long allocateNode(int flags, byte[] v, long L, int P, int N) throws SQLException {
    // The block is written whole, so every byte past the header and the single bit is zero.
    byte[] ba = new byte[owner.getBlockSize()];
    IndexPageNode.writeNode(ba, flags, v, L, P, N);
    long n = ((IndexedCommand)owner).allocateAligned(owner.getBlockSize());
    ((IndexedCommand)owner).getCurrentIndex().writeFully(n, ba);
    return n;
  }

  /**
   * A leaf handles the insert itself, and a branch descends to the first child whose key is >= L.
   * When no key reaches L, x ends at position2 * 8, so the new leaf's entry is appended after the
   * last one.
   */
  protected boolean decodeBackward(byte[] e, long L) throws SQLException {
    if ((this.flags & KIND_LEAF) != 0) {
      return this.insertBeyondSpan(e, L);
    }
    int j = 0,x=0;
    long p = 0l;
    for (; j < this.position2; ++j,x+=8) {
      long N = ByteCodec.readUnsigned(this.suffix, x, getState());
      if (N >= L) {
        p = ByteCodec.readUnsigned(this.suffix, x+4, getState());
        break;
      }
    }
    if (p == 0l) { //page not exist
      long n = this.allocateNode(KIND_LEAF, e, L, -1, -1);
      // The new entry's key is the last record of L's span, e.g. L = 5000 gives 3968 + 3968 - 1 =
      // 7935.
      this.insertEntry(x, (L / BLOCK_SPAN) * BLOCK_SPAN + BLOCK_SPAN - 0x01, (int) n);
      return true;
    } else { //page exist
      IndexPageNode c= getOrCreateChild(this, p,x);
      return c.decodeBackward(e, L);
    }
  }

  /**
   * Writes P into sibling page N's left link (offset 4) when A is true and its right link (offset
   * 8) otherwise, then drops N from the cache so a later read sees the change; -1 means there is
   * no sibling.
   */
  private boolean linkSibling(long N, long P, boolean A) throws SQLException {
    if (N == -1L) {
      return false;
    } // end of if ()
    ((IndexedCommand)this.owner).getCurrentIndex().writeBigEndianIntAt(N + (A?4:8), (int) P);
    this.owner.removeAt(N);
    return true;
  }

  /**
   * Inserts key N and page P at byte offset j. When the page already holds 62 entries it splits:
   * `entries` entries stay here, and the rest, including the new one, move to a new right page O.
   */
  private void insertEntry(int j, long N, long P) throws SQLException {
    IndexedCommand t = (IndexedCommand)owner;
    int maxEntries=8;
    if (MAX_ENTRIES > this.position2) {
      // Shifts the entries from j onward right by one 8-byte slot, opening the gap the new key and
      // page are written into.
      ByteArrays.move(this.suffix, j, j + maxEntries, this.position2 * maxEntries - j);
      ByteCodec.writeLongBE(N, this.suffix, j, getState());
      ByteCodec.writeLongBE(P, this.suffix, j + 4, getState());
      this.position2 += 1;
      ByteCodec.writeIntLE(this.position2, this.prefix, 2, 2);
    } else {//split
      byte[] L = new byte[this.suffix.length];
      // Sizes the left half from the insertion slot: 1 at the start, position2 - 1 at the end, and
      // otherwise a third, a half or two thirds. E.g. position2 = 62 and j = 320 (slot 40): 40 is
      // not above 41 but is above 20, so entries = 31 and postEntries = 32.
      int entries = j / maxEntries;
      if (entries == 0) { //start point
        entries += 1;
      } else if (entries == this.position2) { // dest point
        entries -= 1;
      } else {
        if (entries > (this.position2 * 2 / 3)) {
          entries = (this.position2 * 2 / 3);
        } else if (entries > (this.position2 / 3)) {
          entries = (this.position2 / 2);
        } else {
          entries = (this.position2 / 3);
        }
      }
      int postEntries = this.position2 + 1 - entries; //right portion.
      int idx;
      // When the new entry falls in the left half, the last left entry moves over with the right
      // half; otherwise the right half is built in L around the new entry. In the example above,
      // idx = 248, and 9 old entries, the new one and 22 more make the 32 right entries.
      if (j < entries * maxEntries) {
        idx = (entries - 1) * maxEntries;
        ArrayUtil.copy(this.suffix, idx, L, 0, postEntries * maxEntries);
        ByteArrays.move(this.suffix, j, j + maxEntries, idx - j);
        ByteCodec.writeLongBE(N, this.suffix, j, getState());
        ByteCodec.writeLongBE(P, this.suffix, j + 4, getState());
      } else {
        idx = entries * maxEntries;
        ArrayUtil.copy(this.suffix, idx, L, 0, j - idx);
        ByteCodec.writeLongBE(N, L, j - idx, getState());
        ByteCodec.writeLongBE(P, L, (j - idx) + 4, getState());
        ArrayUtil.copy(this.suffix, j, L, (j - idx) + maxEntries, this.position2 * maxEntries - j);
      }
      if ((this.flags & KIND_ROOT) != 0) {
        this.flags &= 0xFFFE;
        ByteCodec.writeIntLE(this.flags, this.prefix, 0, 2);
      }
      // The right half always gets a new page. The left half reuses this page's position unless
      // this is the root, whose page must stay the root, in which case it gets a new page Q.
      long O = t.allocateAligned(owner.getBlockSize());
      long Q;
      if (this.parent== null) {
        Q = t.allocateAligned(owner.getBlockSize());
      } else {
        Q = this.position;
        t.removeAt(this.position);
      }
      // The right page keeps this page's old right link and points left at Q, and each linkSibling
      // call makes the neighbour on that side point back.
      ByteCodec.writeIntLE(postEntries, this.prefix, 2, 2);
      ByteCodec.writeLongLE(Q, this.prefix, 4, 4);
      t.getCurrentIndex().writePairAt(O, this.prefix, L);
      this.linkSibling(this.rightPage, O, true);
      this.position2 = entries;
      ByteCodec.writeIntLE(this.position2, this.prefix, 2, 2);
      ByteCodec.writeLongLE(this.leftPage, this.prefix, 4, 4);
      this.rightPage = O; //relink
      ByteCodec.writeLongLE(this.rightPage, this.prefix, 8, 4);
      this.linkSibling(this.leftPage, Q, false);
      // A split root becomes a two-entry root over Q and O. Otherwise the parent's key for this
      // page becomes the left half's last key and the right half is inserted just after it, which
      // may split the parent in turn.
      if (this.parent == null) {
        t.getCurrentIndex().writePairAt(Q, this.prefix, this.suffix);
        IndexPageNode.initRootNode(this, ByteCodec.readUnsigned(this.suffix, (entries - 1) * maxEntries, getState()), Q, ByteCodec.readUnsigned(L,
            (postEntries - 1) * maxEntries, getState()), O);
      } else {
        long S = ByteCodec.readUnsigned(this.suffix, (entries - 1) * maxEntries, getState());
        int branchPoint = findSlotInParent(); //change parent's suffix
        ByteCodec.writeLongBE(S, ((IndexFilterNode)this.parent).suffix, branchPoint, getState());
        long leftPageNumber = ByteCodec.readUnsigned(L, (postEntries - 1) * maxEntries, getState());
        ((IndexPageNode)this.parent ).insertEntry(branchPoint + maxEntries, leftPageNumber, O);
      }
    }
    this.prefixPending = true;
    this.suffixPending = true;
    flushPending();
  }

  /**
   * Returns the byte offset of this page's entry in the parent, trying the remembered slotOffset
   * before scanning every entry; with no parent, or no entry pointing here, it throws error 143360
   * asking for a reindex.
   */
  private final int findSlotInParent() throws SQLException{
    if (this.parent == null) {
      throw SqlErrors.createSqlException(
          "Please reindex index expression " + owner.errorText + ": Failed to find his parent node for a child index node at:" + this.position,
          143360);
    }
    IndexFilterNode parent = (IndexFilterNode)this.parent;
    int N=(int)this.position ;
    // Try quick match.
    if ( N == ByteCodec.readUnsigned(parent.suffix, this.slotOffset+4, getState())) return this.slotOffset;
    //Otherwise Loop through each page number in this parent node's suffix.
    this.slotOffset=0;
   for (int j = 0; j < parent.position2; ++j,this.slotOffset += 8) {
      if( ByteCodec.readUnsigned(parent.suffix, this.slotOffset+4, getState()) == N){
        return this.slotOffset;
      }
    }
    throw SqlErrors.createSqlException(
        "Please reindex index expression " + owner.errorText + ": Failed to find a child node at:" + this.position + " in his parent node.",
        143360);
  }

  /**
   * Rewrites T as a root branch holding exactly two key/page pairs with both sibling links at -1;
   * a leaf-sized buffer (16-byte prefix) is first replaced by branch-sized buffers and the entry
   * width reset.
   */
  private static final void initRootNode(IndexPageNode T, long leftPage, long leftEntry, long rightPage, long rightEntry) {
    if (T.prefix.length == 16) {
      //initialize an index branch node;
      T.prefix = new byte[12];
      T.suffix = new byte[500];
      T.setState(T.owner.getInitialState());
    }
    T.flags = KIND_ROOT;
    ByteCodec.writeIntLE(T.flags, T.prefix, 0, 2);
    T.position2 = 2;
    ByteCodec.writeIntLE(T.position2, T.prefix, 2, 2);
    T.leftPage = -1L;
    ByteCodec.writeLongLE(T.leftPage, T.prefix, 4, 4);
    T.rightPage = -1L;
    ByteCodec.writeLongLE(T.rightPage, T.prefix, 8, 4);
    int off=0;
    ByteCodec.writeLongBE(leftPage, T.suffix, off, 4);
    off+=4;
    ByteCodec.writeLongBE(leftEntry, T.suffix, off, T.getState());
    off+=T.getState();
    ByteCodec.writeLongBE(rightPage, T.suffix, off, 4);
    off+=4;
    ByteCodec.writeLongBE(rightEntry, T.suffix, off, T.getState());
  }

  /**
   * Inside the span (0 <= off < 3968) the bit is set or cleared, and position2 grows to off + 1
   * when needed, e.g. off = 100 with position2 = 40 gives 101. Outside it, a new leaf W holding
   * only L is placed beside this one.
   */
  private boolean insertBeyondSpan(byte[] e, long L) throws SQLException {
    IndexedCommand t = (IndexedCommand) owner;
    int off = (int) (L - this.baseRecord);
    if (off >= 0 && off < 248 * 16) {
      if (e[0] == (byte) 0x01) { // set bit
        this.suffix [ off / 8] = BitUtils.setBit(this.suffix[ off / 8], off % 8);
      } else { //clear bit
        this.suffix [ off / 8] = BitUtils.clearBit(this.suffix[ off / 8], off % 8);
      }
      if (off >= this.position2) {
        this.position2 = off + 1;
        ByteCodec.writeIntLE(this.position2, this.prefix, 2, 2);
      }
      this.prefixPending = this.suffixPending = true;
      this.flushPending();
      return true;
    }
    // This page's bitmap moves to Q: a new page for the root, whose position must stay the root,
    // and this page's own position otherwise.
    long Q;
    if (this. parent == null) {
      Q = t.allocateAligned(owner.getBlockSize());
    } else {
      Q = (int) this.position;
      t.removeAt(this.position);
    }
    long W = t.allocateAligned(owner.getBlockSize());
    byte[] ba = new byte[t.getBlockSize()];
    // off < 0 means L lies below this leaf, so W becomes its left neighbour; otherwise W becomes
    // its right neighbour.
    if (off < 0) { //in left
      IndexPageNode.writeNode(ba, KIND_LEAF, e, L, this.leftPage, Q);
      this.leftPage = W;
      ByteCodec.writeLongLE(this.leftPage, this.prefix, 4, 4);
    } else { //in right
      IndexPageNode.writeNode(ba, KIND_LEAF, e, L, Q, this.rightPage);
      this.rightPage = W;
      ByteCodec.writeLongLE(this.rightPage, this.prefix, 8, 4);
    }
    if ((this.flags & KIND_ROOT) != 0) {
      this.flags &= 0xFFFE;
      ByteCodec.writeIntLE(this.flags, this.prefix, 0, 2);
    }
    t.getCurrentIndex().writePairAt(Q, this.prefix, this.suffix);
    t.getCurrentIndex().writeFully(W, ba);
    // A root gets one key per leaf, the last record of each span, ordered so the lower leaf comes
    // first; e.g. baseRecord 0 and L = 5000 give entries (3967, Q) and (7935, W).
    if (this. parent == null) {
      long L1, L2;
      if (off <= 0) {
        long swap = W;
        W = Q;
        Q = swap;
        L1 = (L / BLOCK_SPAN) * BLOCK_SPAN + BLOCK_SPAN - 0x01;
        L2 = (baseRecord + BLOCK_SPAN - 0x01);
      } else {
        L1 = (baseRecord + BLOCK_SPAN - 0x01);
        L2 = (L / BLOCK_SPAN) * BLOCK_SPAN + BLOCK_SPAN - 0x01;
      }
      IndexPageNode.initRootNode(this, L1, Q, L2, W);
      prefixPending = suffixPending = true;
      flushPending();
    } else {
      // The new leaf's entry goes right after this node's entry in the parent, or right before it
      // when the new leaf is the lower one.
      int branchPoint = findSlotInParent(); //change parent's suffix   
       if(off>=0) branchPoint+=8;
      ((IndexPageNode)this.parent ).insertEntry(branchPoint, (L / BLOCK_SPAN) * BLOCK_SPAN + BLOCK_SPAN - 0x01, W);
    }
    return true;
  }
}
