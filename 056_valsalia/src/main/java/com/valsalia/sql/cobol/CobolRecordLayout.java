/*
 * Turns a parsed copybook data description into a tree of CobolItem columns. bindLayout calls
 * buildColumns recursively over the top-level statements. For each statement, buildColumns creates
 * a CobolItem, works out its OCCURS kind, byte offset, filler padding and SQL type, and adds leaf
 * columns, REDEFINES owners and DEPENDING ON names to lists shared across the recursion.
 * bindLayout then links each REDEFINES item to the item it overlays, builds RENAMES items from
 * multi-name and single-name statements, and resolves each DEPENDING ON name to a flat column.
 * buildHeader writes the top columns back out as copybook text.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.TokenSet;
import com.valsalia.global.ParseList;
import com.valsalia.global.TextBuffer;
import com.valsalia.global.ValueUtil;
import com.valsalia.sql.NodeBase;

import java.sql.SQLException;
import java.sql.SQLWarning;

class CobolRecordLayout extends NodeBase {
	/**
	 * Leaf columns in declaration order, as gathered by buildColumns.
	 */
	CobolItem[] flatColumns;
	/**
	 * Items directly under the record, REDEFINES items excluded.
	 */
	CobolItem[] topColumns;

	/**
	 * Stays null unless at least one entry was gathered; the same holds for renamesColumns and
	 * dependingOnColumns.
	 */
	CobolItem[] redefinesColumns;
	CobolItem[] renamesColumns;

	/**
	 * Indexed in step with the DEPENDING ON names list, so an item's savedLength picks its counter
	 * column here.
	 */
	CobolItem[] dependingOnColumns;

	/**
	 * Handed to every CobolItem constructor.
	 */
	int version;

	boolean hasVariableOccurs;

	/**
	 * recordLength is the total length of the top items; minRecordLength is that total, or the sum
	 * of their OCCURS minimum lengths when any OCCURS is variable.
	 */
	int columnCount, recordLength, minRecordLength;

	boolean hasRenames;

	/**
	 * The table's index file, where one was found beside its data file (IndexResolver opens a
	 * layout with it once), and the index definition its description gave: none of the
	 * descriptions this release reads gives one, so it stays null.
	 */
	com.valsalia.concurrent.FileHandle indexFile;
	Object indexDefinition;

	private SQLWarning warnings = null;
	protected transient CopybookSource spec;

	protected transient String tableName;

	static final String FILLER_NAME = "FILLER";

	protected SQLWarning getWarnings() {
		return warnings;
	}

	private void addWarning(SQLWarning warning) {
		if (warnings == null) {
			warnings = warning;
		} else {
			warnings.setNextWarning(warning);
		}
	}

	protected void clearWarnings() {
		warnings = null;
	}



	protected transient CobolFileAttributes attributes;

	CobolRecordLayout(NodeBase parent, int version) {
		super(parent);
		this.version = version;
	}

	protected byte[] buildHeader() throws SQLException {
		final TextBuffer text = new TextBuffer();
		// Six spaces and then '*' put the comment indicator in column 7, as fixed-format COBOL
		// requires.
		text.appendRepeated(' ', 6);
		text.append('*');
		text.appendLine("Created by Sample Record Tool");

		for (int i = 0; i < topColumns.length; i++) {
			topColumns[i].writeClause(text, 0);
		}

		// The text is encoded as ISO8859_1.
		final byte[] array = ValueUtil.toBytes(text, "ISO8859_1");
		return array;
	}

	protected static final void bindLayout(
			final CobolRecordLayout layout,
			final CopybookSource cobolparser, final ConnectionConfig conn)
			throws SQLException {
		layout.spec = cobolparser;

		layout.tableName = cobolparser.sourceName;
		layout.attributes = cobolparser.context;

		final ParseList leafList, redefinesList, renamesList, ownerList, dependOnList;

		leafList = new ParseList();

		redefinesList = new ParseList();
		renamesList = new ParseList();
		ownerList = new ParseList();
		dependOnList = new ParseList();

		// Fills leafList, redefinesList and the other lists as a side effect; the later steps all
		// read from them.
		layout.topColumns = buildColumns(layout, 0, cobolparser.topLevelStatements,
				leafList, redefinesList, renamesList, ownerList, dependOnList, conn, true, false);

		layout.flatColumns = new CobolItem[leafList.size()];
		leafList.copyInto(layout.flatColumns);

		// Each REDEFINES target is looked up in turn among the flat columns, then the top columns,
		// then the REDEFINES items met before it (recursing into their children), and then by
		// matching those earlier items' literal names or their children; only if all of these fail
		// is an error raised.
		for (int i1 = 0; i1 < ownerList.size(); i1++) {
			final CobolItem redefinesItem = (CobolItem) ownerList.get(i1);
			CobolItem realItem = findColumn(layout.flatColumns, redefinesItem.redefines);
			if (realItem == null) {
				realItem = findColumn(layout.topColumns, redefinesItem.redefines);
			}
			if (realItem == null && i1 > 0) {
				final CobolItem[] subItems = new CobolItem[i1];
				final ParseList tmpList = new ParseList(i1);
				tmpList.addRange(ownerList, 0, i1);
				tmpList.copyInto(subItems);
				realItem = findColumn(subItems, redefinesItem.redefines);
			}
			if (realItem == null) {
				for (int i = 0; i < i1; i++) {
					final CobolItem preItem = (CobolItem) ownerList.get(i);
					if (redefinesItem.redefines.equalsIgnoreCase(preItem
							.toLiteral())) {
						realItem = preItem;
						break;
					}
					if (preItem.children != null) {
						realItem = findColumn(preItem.children, redefinesItem.redefines);
						if (realItem != null) {
							break;
						}
					}
				}
			}
			if (realItem != null) {
				// The REDEFINES item takes the overlaid item as parent and is kept among
				// redefinesColumns.
				redefinesItem.parent = realItem;
				redefinesList.add(redefinesItem);
			} else {
				throw ErrorFactory.create("Redefines to an unknown " + redefinesItem.redefines
								+ " name. Please email support@vendor.example for support.",
						139264);
			}
		}

		if (cobolparser.multiStatements != null) {
			for (int i1 = 0; i1 < cobolparser.multiStatements.size(); i1++) {
				final CobolDataItem renamesNode = (CobolDataItem) cobolparser.multiStatements.get(i1);
				final DataName[] nameArray = (DataName[]) renamesNode.renamesClause.data;
				final ParseList items = new ParseList();
				// Gathers every item from the first name through the second; an empty result means
				// the first name was never found.
				findRenamesRange(items, layout.topColumns, nameArray[0].getQualifiedName(),
						nameArray[1].getQualifiedName());
				if (items.size() == 0) {
					throw ErrorFactory.create(" RENAMES clause has wrong colum name "+nameArray[0].getQualifiedName() +" THROUGH " + nameArray[1].getQualifiedName(),
							139264);
				}
				final CobolItem renamesItem = new CobolItem(layout.version, renamesNode, conn.encoding);
				renamesItem.children = new CobolItem[items.size()];
				items.copyInto(renamesItem.children);
				// A first child without a parent lies at top level, so the type is resolved from
				// the children and its offset copied; any other case is given type 2000.
				if (renamesItem.children[0].parent == null) {
					resolveFormat(renamesItem);
					renamesItem.precision2 = renamesItem.children[0].precision2;
				} else {
					renamesItem.setSqlType(2000);
				}
				// Multi-name RENAMES items go into redefinesColumns, while single-name ones below
				// go into renamesColumns.
				redefinesList.add(renamesItem);
				renamesItem.dataOffset = 1;
			}
		}

		if (cobolparser.singleStatements != null) {
			for (int i1 = 0; i1 < cobolparser.singleStatements.size(); i1++) {
				final CobolDataItem renamesSingleNode = (CobolDataItem) cobolparser.singleStatements.get(i1);
				final DataName[] nameArray = (DataName[]) renamesSingleNode.renamesClause.data;
				final CobolItem renamesSingleItem =
						new CobolItem(layout.version, renamesSingleNode, conn.encoding);
				// A single-name RENAMES wraps exactly one existing column, found
				// case-insensitively anywhere in the tree.
				renamesSingleItem.children = new CobolItem[]{findColumn(
						layout.topColumns, nameArray[0].getQualifiedName())};
				if (renamesSingleItem.children[0] == null) {
					throw ErrorFactory.create(" RENAMES clause has wrong colum name "+nameArray[0].getQualifiedName(),
							139264);
				}
				if (renamesSingleItem.children[0].parent == null) {
					resolveFormat(renamesSingleItem);
					renamesSingleItem.precision2 = renamesSingleItem.children[0].precision2;
				} else {
					renamesSingleItem.setSqlType(2000);
				}
				renamesList.add(renamesSingleItem);
			}
		}

		if (redefinesList.size() > 0) {
			layout.redefinesColumns = new CobolItem[redefinesList.size()];
			redefinesList.copyInto(layout.redefinesColumns);
		}

		if (renamesList.size() > 0) {
			layout.renamesColumns = new CobolItem[renamesList.size()];
			renamesList.copyInto(layout.renamesColumns);
		}

		if (dependOnList.size() > 0) {
			layout.dependingOnColumns = new CobolItem[dependOnList.size()];
			for (int i1 = 0; i1 < dependOnList.size(); i1++) {
				// Names were lower-cased when collected; findColumn ignores case, so they still
				// match the declared names.
				layout.dependingOnColumns[i1] = findColumn(layout.flatColumns,
						(String) dependOnList.get(i1));
				if (layout.dependingOnColumns[i1] == null) {
					throw ErrorFactory.create(dependOnList.get(i1)
							+ " is not atomic depending name. Please email support@vendor.example for support.",
									139264);
				}
			}
		}
	}

	private static final CobolItem[] buildColumns(
			final CobolRecordLayout layout, final int level,
			final ParseList statements, final ParseList leafColumns, ParseList redefines,
			ParseList renames, ParseList owners, ParseList dependOnItems,
			final ConnectionConfig conn, final boolean isTopColumnClause, final boolean ignored)
			throws SQLException {
		int offset = 0;
		// Stays set once an item with a variable OCCURS is met, so every later sibling is flagged
		// through parentVarFlag.
		boolean varOccursFlag = false;

		final ParseList itemList = new ParseList(statements.size());

		for (int i1 = 0; i1 < statements.size(); i1++) {
			boolean parentVarFlag = varOccursFlag;
			final CobolDataItem node = (CobolDataItem) statements.get(i1);
			final CobolItem newItem = new CobolItem(layout.version, node, conn.encoding);

			// The kind is stored in dataOffset and read by resolveFormat: base 0, or 4 after a
			// variable sibling; 2 or 6 for a fixed OCCURS; 3 or 7 for OCCURS DEPENDING ON; 16 for
			// REDEFINES, which overrides the others.
			int occursKind = 0;

			if (parentVarFlag) {
				occursKind = 4;
			}
			if (node.occursClause != null) {
				final Object[] occList = (Object[]) node.occursClause.data;
				newItem.occurs = ((Number) occList[1]).intValue();
				// occList holds the minimum and maximum counts first; a missing minimum means a
				// fixed count equal to the maximum.
				newItem.minOccurs = (occList[0] == null ? newItem.occurs
						: ((Number) occList[0]).intValue());
				if ((newItem.minOccurs != newItem.occurs || newItem.minOccurs > 1) && newItem.sqlType2 != 12) {
					newItem.setSqlType(2000);
				}
				if (occList.length == 4) {
					final DataName dependOnName = (DataName) occList[2];
					final ParseList indexes = (ParseList) occList[3];
					if (indexes != null) {
						throw ErrorFactory.create("OCCURS clause contains index expression. Please email support@vendor.example .", 40960);
					}
					if (dependOnName != null) {
						occursKind = parentVarFlag ? 7 : 3;

						newItem.dependingOn = dependOnName.getQualifiedName();
						// savedLength holds the index of the counter name in dependOnItems, and
						// names are shared ignoring case; items depending on "N-CNT" and "n-cnt"
						// both get index 0.
						newItem.savedLength = dependOnItems.indexOf(newItem.dependingOn.toLowerCase());
						if (newItem.savedLength < 0) {
							newItem.savedLength = dependOnItems.size();
							dependOnItems.add(newItem.dependingOn.toLowerCase());
						}
						varOccursFlag = true;
						layout.hasVariableOccurs = true;
						newItem.minOccurs = 0;

					} else {
						occursKind = parentVarFlag ? 6 : 2;
					}
				} else {
					// In this form occList[2] is a parse node whose operand names the counter, and
					// the node itself is kept in valueHolder.
					occursKind = parentVarFlag ? 7 : 3;

					final com.valsalia.d.ParseNode idNode = (com.valsalia.d.ParseNode) occList[2];
					newItem.dependingOn = ((DataName) idNode.operand).getQualifiedName();
					newItem.savedLength = dependOnItems.indexOf(newItem.dependingOn.toLowerCase());
					if (newItem.savedLength < 0) {
						newItem.savedLength = dependOnItems.size();
						dependOnItems.add(newItem.dependingOn.toLowerCase());
					}
					newItem.valueHolder = idNode;
					varOccursFlag = true;
					layout.hasVariableOccurs = true;
					newItem.minOccurs = 0;
				}
			}

			if (node.redefines != null) {
				owners.add(newItem);
				occursKind = 16;
			}

			if (node.children != null) {
				// Children stay top-clause only when this item occurs exactly once, and everything
				// under a REDEFINES is passed on as ignored.
				final boolean bTopClause = isTopColumnClause && newItem.minOccurs == 1 && newItem.occurs == 1;
				newItem.children = buildColumns(layout, level + 1, node.children, leafColumns,
						redefines, renames, owners, dependOnItems, conn, bTopClause, ignored || node.redefines != null);

				if (!varOccursFlag && layout.hasVariableOccurs) {
					varOccursFlag = true;
				}

				for (int j = 0; j < newItem.children.length; j++) {
					newItem.children[j].parent = newItem;
				}

				if (newItem.picture != null) {
					final int length1 = newItem.getLength();
					int length2 = 0;

					for (int j1 = 0; j1 < newItem.children.length; j1++) {
						length2 += newItem.children[j1].getLength();
					}

					length2 *= newItem.occurs;

					// A group with its own picture that is longer than its children gets a FILLER
					// for the gap; a picture length of 20 over children of 6 and 4 bytes occurring
					// once adds a 10-byte FILLER.
					if (length1 > length2) {
						final CobolDataItem fillerNode = new CobolDataItem();
						fillerNode.name = FILLER_NAME;
						fillerNode.picture = new PictureNode(
								7, length1 - length2);

						final CobolItem filler = new CobolItem(newItem.options, fillerNode, conn.encoding);
						filler.parent = newItem;
						newItem.children = (CobolItem[]) ByteArrays.append(newItem.children,filler);
					}
				}

				if (node.redefines == null) {
					// Differs when the parent is top-clause but this group repeats; the whole
					// group then becomes one leaf column instead of its parts.
					if (isTopColumnClause != bTopClause) {
						if (!ignored) {
							leafColumns.add(newItem);
						}
						// Groups of kind 0 or 4 move to 1 or 5.
						switch (occursKind) {
						case 0:
							occursKind = 1;
							break;
						case 4:
							occursKind = 5;
							break;
						}
					} else if (ignored || node.children.size() >= 1) {
						if (!ignored) {
							redefines.add(newItem);
						}
						switch (occursKind) {
						case 0:
							occursKind = 1;
							break;
						case 4:
							occursKind = 5;
							break;
						}
					} else {
						if (renames == null) {
							renames = new ParseList();
						}
						renames.add(newItem);
					}
				}
			} else {
				if (node.redefines == null) {
					// An elementary item with neither a picture nor a length cannot be laid out.
					if (node.picture == null && newItem.getLength() == 0) {
						throw ErrorFactory.create(newItem.toLiteral()
														+ " has an unknow format. Please email support@vendor.example for support.",
												139264);
					}
					if (isTopColumnClause && !ignored) {
						leafColumns.add(newItem);
					}
				}
			}

			newItem.dataOffset = occursKind;

			resolveFormat(newItem);

			if (node.redefines == null) {
				// scale2 holds the position among non-REDEFINES siblings and precision2 the byte
				// offset in the parent; with siblings of 4 and 8 bytes and a REDEFINES between
				// them, the offsets are 0 and 4, and the REDEFINES item does not move offset.
				newItem.scale2 = itemList.size();
				newItem.precision2 = offset;
				itemList.add(newItem);
				offset += newItem.getLength();
			}
		}

		final CobolItem buffer2[] = new CobolItem[itemList.size()];
		itemList.copyInto(buffer2);

		// Only the outermost call sets the record lengths, from the running offset of the top
		// items.
		if (level == 0) {
			layout.recordLength = offset;
			if (layout.hasVariableOccurs) {
				layout.minRecordLength = 0;
				for (int i1 = 0; i1 < buffer2.length; i1++) {
					layout.minRecordLength += buffer2[i1].getOccursLength();
				}
			} else {
				layout.minRecordLength = layout.recordLength;
			}
		}

		return buffer2;
	}

	private static final CobolItem findColumn(final CobolItem[] items,
			final String name) {
		// Depth-first: an item is checked before its children, and the first case-insensitive
		// match on name2 wins.
		for (int i = 0; i < items.length; i++) {
			final CobolItem item = items[i];
			if (name.equalsIgnoreCase(item.name2)) {
				return item;
			}
			if (item.children != null) {
				final CobolItem founded = findColumn(item.children, name);
				if (founded != null) {
					return founded;
				}
			}
		}
		return null;
	}

	private static final boolean findRenamesRange(final ParseList list,
			final CobolItem[] items, final String start, final String end) {
		for (int i = 0; i < items.length; i++) {
			// The start name is sought until something has been collected; after that, every
			// visited item is added until the end name matches. With A, B(B1, B2), C and the range
			// A through C, the list becomes A, B, B1, B2, C.
			final String key = list.size() == 0 ? start : end;
			final CobolItem item = items[i];
			if (key.equalsIgnoreCase(item.name2)) {
				list.add(item);
				// key == end compares references, which is sound because key is assigned straight
				// from end; equal start and end names stop after a single item.
				if (key == end || end.equalsIgnoreCase(start)) {
					return true;
				}
			} else if (key == end) {
				list.add(item);
			}

			if (item.children != null) {
				if (findRenamesRange(list, item.children, start, end)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Resolves the SQL type of a group item from its children.
	 */
	private static final void resolveFormat(final CobolItem item) {
		if (item.children != null) {
			// The first case lists the kinds 0 to 15 whose bit of value 2 is clear and the second
			// those where it is set; kind 16 and above leave the type unchanged.
			switch (item.dataOffset) {
			case 0:
			case 1:
			case 4:
			case 5:
			case 8:
			case 9:
			case 12:
			case 13:
			{
				if (item.children.length == 1) {
					item.sqlType2 = item.children[0].sqlType2;
					item.setSqlType(item.children[0].getSqlType());
				} else {
					// Collection stops at the second distinct type, since only "exactly one
					// distinct type" matters.
					final TokenSet sqlTypes = new TokenSet();
					for (int i = 0; i < item.children.length; i++) {
						final int b = item.children[i].getSqlType();
						if (!sqlTypes.contains(b)) {
							sqlTypes.add(b);
							if (sqlTypes.size() > 1) {
								break;
							}
						}
					}
					if (sqlTypes.size() == 1 && sqlTypes.get(0) == 12) {
						item.sqlType2 = sqlTypes.get(0);
						item.setSqlType(sqlTypes.get(0));
					} else {
						item.sqlType2 = 2000;
						item.setSqlType(2000);
					}
				}
				break;
			}

			case 2:
			case 3:
			case 6:
			case 7:
			case 10:
			case 11:
			case 14:
			case 15:
			{
				item.setSqlType(2000);

				break;
			}
			default:
				break;
			}
		}
	}
}
