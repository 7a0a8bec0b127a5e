/*
 * Lays out a fixed-width packed row from column nodes and decodes rows from a byte array into
 * those nodes. The constructor takes type-10 nodes out of the layout. When bitmap columns are
 * given, it links those nodes to a null-bitmap node placed at the start of the row. It gives each
 * kept node a byte offset within the row. The decode methods then walk the kept nodes in that
 * layout order and hand each node its slice of the source buffer.
 */
package com.valsalia.expr;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectArrayList;

import java.sql.SQLException;

public class RowDecoder {
    private ColumnNode[] nodes;
    private int[] offsets = null;
    private int[] rowOffsets = null;
    private int[] lengths = null;
    public int totalLength;         //所有nodes的行大小之和
    public ColumnNode nullBitmap = null;
    public int[][] bitmaps;

    public RowDecoder(ObjectArrayList sourceNodes, Object[] bitmapColumns, Object[] typeArray, int charSize) throws SQLException {
        ObjectArrayList keepers = new ObjectArrayList(5); //未来依然有效的列
        if (bitmapColumns != null) {
            // One bit per bitmap column, rounded up to whole bytes: 10 columns need (10+7)/8 = 2
            // bytes. It is added to keepers first, so it sits at row offset 0.
            nullBitmap = new ColumnNode(-1, false,new Integer((bitmapColumns.length + 7) / 8));
            keepers.add(nullBitmap);
            ObjectArrayList bitmaps_ = new ObjectArrayList(typeArray.length);
            for (int i = 0; i < typeArray.length; i++) {
                int mask = ArrayUtil.indexOf(bitmapColumns, typeArray[i]);
                // Bits are assigned from the high end: with 3 bitmap columns the first gets 1<<2 =
                // 4 and the last gets 1. A type not found in bitmapColumns gets mask 0.
                bitmaps_.add(new int[]{i, (mask < 0) ? 0 : (1 << (bitmapColumns.length-1-mask))});
            }

            bitmaps = new int[bitmaps_.size()][];
            for (int i = 0; i < bitmaps.length; i++) {
                bitmaps[i] = (int[]) bitmaps_.get2(i);
            }
        }

        //过滤、去除、保留列
        for (int i = 0; i < sourceNodes.size(); i++) {
            ColumnNode node = (ColumnNode) sourceNodes.get2(i);
            switch (node.getType()) {
            case 10:
                // Type-10 nodes are never kept in the layout; when there is no bitmap they get no
                // parameters at all.
                if (bitmapColumns != null) {
                    int mask = ArrayUtil.indexOf(bitmapColumns, node.getName());
                    node.setParams(new Object[] {new Integer((mask < 0) ? 0 : (1<<(bitmapColumns.length- 1 - mask))), nullBitmap});
                }
                break;
            default:
                keepers.add(node);
                break;
            }
        }

        nodes = new ColumnNode[keepers.size()];
        keepers.copyTo(nodes);
        offsets = new int[nodes.length];
        rowOffsets = new int[nodes.length];
        lengths = new int[nodes.length];
        // Offsets build up in keeper order, so widths 2, 4 and 8 give row offsets 0, 2 and 6 and a
        // totalLength of 14.
        for (int i = 0; i < nodes.length; i++) {
            offsets[i] = nodes[i].getFixedSize();   //实际的原始大小
            rowOffsets[i] = totalLength;            //从行开头的偏移
            lengths[i] = nodes[i].getWidth(charSize);
            totalLength += lengths[i];
        }
    }

    /**
     * offset marks where the row starts in source; each node is decoded from offset plus its own
     * row offset, over its computed width.
     */
    public void decode(byte source[], int offset, int count, String encoding) throws SQLException {
        for (int i = 0; i < nodes.length; i++) {
            ColumnNode.decode(nodes[i],offsets[i],source,offset + rowOffsets[i],lengths[i],count,encoding);
        }
    }

    public void close() {
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].close();
        }
    }

    //values and bytes of current row
    //取转换后的原始值
    protected void decodeValues(byte source[], int offset, int count, String encoding)
    throws SQLException {
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].decodeValues(offsets[i], source, offset+rowOffsets[i], lengths[i], count, encoding);
        }
    }
    //取原始字节
    protected void decodeBytes(byte source[], int offset, int count, String encoding)
    throws SQLException {
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].decodeBytes(offsets[i], source, offset+rowOffsets[i], lengths[i], count, encoding);
        }
    }
    //得到原始大小
    protected void decodeSizes(byte source[], int offset, int count, String encoding)
    throws SQLException {
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].decodeSizes(offsets[i], source, offset+rowOffsets[i], lengths[i], encoding);
        }
    }
}
