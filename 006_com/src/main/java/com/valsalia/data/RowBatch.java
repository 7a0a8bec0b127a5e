/*
 * Lays out one fixed-width row from a list of Aggregate column descriptors, giving each cell a
 * type, a byte offset and a length. When mask names are given, a null-indicator cell of one bit
 * per name, rounded up to whole bytes, comes first. Kind-10 bit columns then get a mask into that
 * indicator instead of bytes of their own. decodeInto, reset and the set methods all walk the same
 * cells, reading or writing each one at row start plus its offset.
 */
package com.valsalia.data;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.concurrent.ConnectionConfig;

import java.sql.SQLException;

public class RowBatch {
	private Aggregate[] cells;
	private int[] types = null;
	private int[] rowOffsets = null;
	private int[] lengths = null;
	/**
	 * Sum of all cell lengths, built up in the constructor from 0.
	 */
	public int totalLength;
	/**
	 * 默认为空
	 */
	public Aggregate nullIndicator = null;
	/**
	 * Each entry is {scale index, bit mask}, with mask 0 when the scale is not among the mask
	 * names.
	 */
	public int[][] bitMasks;

	public RowBatch(ObjectArrayList desc, Object[] maskNames, Object[] scales, int defaultSize)
			throws SQLException {
		ObjectArrayList newDesc = new ObjectArrayList(5);
		if (maskNames != null) {
			// One bit per mask name, rounded up, so 10 names take 2 bytes.
			nullIndicator = new Aggregate(-1, false, new Integer((maskNames.length + 7) / 8));
			newDesc.add(nullIndicator);
			ObjectArrayList nullBits = new ObjectArrayList(scales.length);
			for (int i = 0; i < scales.length; ++i) {
				int yIndex = ByteArrayUtil.indexOfElement(maskNames, scales[i]);
				// The first name takes the highest bit: with 10 names, position 0 gives 1 << 9 =
				// 512.
				nullBits.add(new int[] { i, (yIndex < 0 ? 0 : 1 << (maskNames.length - 1 - yIndex)) });
			}
			bitMasks = new int[nullBits.size()][];
			for (int i = 0; i < bitMasks.length; ++i) {
				bitMasks[i] = (int[]) nullBits.get(i);
			}
		}
		for (int ii = 0; ii < desc.size(); ++ii) {
			Aggregate d = (Aggregate) desc.get(ii);
			switch (d.getKind()) {
			case 10:
				// bit columns
				if (maskNames != null) {
					int yIndex = ByteArrayUtil.indexOfElement(maskNames, d.getArgument());
					// A bit column takes no cell of its own; it keeps its mask and the indicator
					// cell instead, and without mask names it is dropped with no mask.
					d.setBitMask(new Object[] { new Integer((yIndex < 0 ? 0 : 1 << (maskNames.length - 1 - yIndex))), nullIndicator });
				}
				break;
			default:
				newDesc.add(d);
				break;
			}
		}
		cells = new Aggregate[newDesc.size()];
		newDesc.copyInto(cells);
		types = new int[cells.length];
		rowOffsets = new int[cells.length];
		lengths = new int[cells.length];
		// Offsets add up in order: lengths 2, 4 and 8 give offsets 0, 2 and 6, and a totalLength
		// of 14.
		for (int i = 0; i < cells.length; ++i) {
			types[i] = cells[i].getDataType();
			rowOffsets[i] = totalLength;
			lengths[i] = cells[i].getLength(defaultSize);
			totalLength += lengths[i];
		}
	}

	/**
	 * reg is where the row starts in buff; each cell is decoded from its own offset and length.
	 */
	public void decodeInto(byte[] buff, int reg, ConnectionConfig props) throws SQLException {
		for (int ii = 0; ii < cells.length; ++ii) {
			Aggregate d = cells[ii];
			Aggregate.decode(d, types[ii], buff, reg + rowOffsets[ii], lengths[ii], props);
		}
	}

	public void reset() {
		for (int ii = 0; ii < cells.length; ++ii) {
			Aggregate d = cells[ii];
			d.reset();
		}
	}

	/**
	 * Each cell is written at reg plus its offset; the set methods differ only in which writeTo
	 * form they call.
	 */
	protected void setString(byte[] buff, int reg, int limit, String xCode) throws SQLException {
		for (int ii = 0; ii < cells.length; ++ii) {
			Aggregate d = cells[ii];
			d.writeTo(types[ii], buff, reg + rowOffsets[ii], lengths[ii], limit, xCode);
		}
	}

	protected void setBinary(byte[] buff, int reg, int yBin) throws SQLException {
		for (int ii = 0; ii < cells.length; ++ii) {
			Aggregate d = cells[ii];
			d.writeTo(types[ii], buff, reg + rowOffsets[ii], lengths[ii], yBin);
		}
	}

	protected void setStringWithCharset(byte[] buff, int reg, int limit, String assumedCharset, ConnectionConfig props) throws SQLException {
		for (int ii = 0; ii < cells.length; ++ii) {
			Aggregate d = cells[ii];
			d.writeTo(types[ii], buff, reg + rowOffsets[ii], lengths[ii], limit, assumedCharset, props);
		}
	}

	protected void setTextNullable(byte[] buff, int reg, int limit, String charset) throws SQLException {
		for (int ii = 0; ii < cells.length; ++ii) {
			Aggregate d = cells[ii];
			d.writeTo(types[ii], buff, reg + rowOffsets[ii], lengths[ii], charset);
		}
	}
}
