/*
 * Presents the block elements of a Word body as ordered CellValue children and keeps the XML in
 * step when children are removed, inserted or merged. Children are read through getBodyList, which
 * returns either POI's live body element list or, once caching is on, a private copy of it. Any
 * removal that edits the XML directly switches caching on, and so does an SDT insertion, so that
 * list indices keep matching the XML. applyTo merges another container's children, or a single
 * value, into this one through mergeChildren or mergeChild, which call removeChildAt and
 * insertChild position by position. Subclasses choose the child types they allow through
 * acceptsType.
 */
package com.valsalia.sql.word;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.usermodel.IBody;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFootnote;
import org.apache.poi.xwpf.usermodel.XWPFHeaderFooter;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFSDT;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBody;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtBlock;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtContentBlock;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtEndPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtPr;

public abstract class ChildContainer extends CellValue {

	/**
	 * Document node handed to every child wrapper and to every node created by insertChild.
	 */
	DocxNode context;

	/**
	 * Rejects every type by default. applyTo, mergeChildren and mergeChild ask this before they
	 * take over a value, so a subclass that does not override it merges nothing.
	 */
	protected boolean acceptsType(int kind)
	{
		return false;
	}

	/**
	 * A container's element must be an IBody; any other element makes this cast throw.
	 */
	private IBody getBody()
	{
		return (IBody) getElement();
	}

	public boolean isCaching()
	{
		return cachingFlag;
	}

	public void setCaching(boolean cache)
	{
		cachingFlag = cache;

	}

	// while caching is on, a private copy of the body elements is used
	private List getBodyList()
	{
		if (isCaching())
		{
			if (bodyCache == null)
				bodyCache = new ArrayList(getBody().getBodyElements());
			return bodyCache;

		}
		else
		{
			return getBody().getBodyElements();
		}
	}

	/**
	 * Dropping the copy makes the next cached read copy POI's current list again.
	 */
	protected void clearCache()
	{
		this.bodyCache = null;
	}

	@Override
	public final int getChildCount()
	{
		return this.getBodyList().size();
	}

	@Override
	public final CellValue getChild(int index)
	{
		return wrapElement(this.context, this.getBody(),
				(IBodyElement) this.getBodyList().get(index));
	}

	/**
	 * Returns false and changes nothing when the node's element is not in the current child list.
	 */
	public final boolean removeChild(CellValue node) throws SQLException
	{
		int i = getBodyList().indexOf(node.getElement());
		if (i >= 0)
		{
			removeChildAt(i);
		}
		return i >= 0;
	}

	@Override
	protected final void removeChildAt(int index) throws SQLException
	{
		IBodyElement element = (IBodyElement) getBodyList().get(index);

		// POI's own removal is used only for a non-SDT element while caching is off. A DocxNode
		// removes by index through the document, and a header/footer removes paragraphs and
		// tables. Every other case falls through to the direct XML removal below.
		if (!(element instanceof XWPFSDT) && !isCaching())
		{
			if (this instanceof DocxNode)
			{
				((DocxNode) this).document.removeBodyElement(index);
				return;
			}
			if (this instanceof HeaderFooterHolder)
			{
				XWPFHeaderFooter headerFooter = ((HeaderFooterHolder) this).headerFooter;
				if (element instanceof XWPFParagraph)
				{
					headerFooter.removeParagraph((XWPFParagraph) element);
					return;
				}
				if (element instanceof XWPFTable)
				{
					headerFooter.removeTable((XWPFTable) element);
					return;
				}
			}
		}

		// The XML is edited directly from here on, and POI's body list would not reflect that.
		// Caching is therefore switched on (copying the list if no copy exists yet), and the entry
		// is dropped from the copy so that later indices stay aligned.
		setCaching(true);

		this.getBodyList().remove(index);
		if (element instanceof XWPFTable)
			ChildContainer.removeTableFrom(this.getBody(), (XWPFTable) element);
		else if (element instanceof XWPFParagraph)
			ChildContainer.removeParagraphFrom(this.getBody(), (XWPFParagraph) element);
		else if (element instanceof XWPFSDT)
			ChildContainer.removeSdtFrom(this.getBody(), (XWPFSDT) element);

	}

	/**
	 * Locates the paragraph's XML object, then finds its position among the body's paragraph
	 * elements only. For example, a paragraph that is the second w:p gives removeP(1), however
	 * many tables lie between. For a body type other than document, cell or header/footer, list
	 * stays null and nothing is removed.
	 */
	private static void removeParagraphFrom(IBody body, XWPFParagraph paragraph)
	{
		CTBody ctBody = null;
		List list = null;
		if (body instanceof XWPFDocument)
		{
			ctBody = ((XWPFDocument) body).getDocument().getBody();
			list = ctBody.getPList();
		}
		else if (body instanceof XWPFTableCell)
		{
			list = ((XWPFTableCell) body).getCTTc().getPList();
		}
		else if (body instanceof XWPFHeaderFooter)
			list = ((XWPFHeaderFooter) body)._getHdrFtr().getPList();

		if (list != null)
		{
			int index = list.indexOf(findElementObject(
					body, paragraph));
			if (index >= 0)
			{
				if (body instanceof XWPFDocument)
					((XWPFDocument) body).getDocument().getBody()
							.removeP(index);

				else if (body instanceof XWPFTableCell)
					((XWPFTableCell) body).getCTTc().removeP(index);
				else if (body instanceof XWPFHeaderFooter)
					((XWPFHeaderFooter) body)._getHdrFtr().removeP(index);
			}
		}
	}

	/**
	 * Works like removeParagraphFrom but counts only table elements, so the index passed to
	 * removeTbl is the table's position among the body's tables.
	 */
	private static void removeTableFrom(IBody body, XWPFTable table)
	{
		CTBody ctBody = null;
		List list = null;
		if (body instanceof XWPFDocument)
		{
			ctBody = ((XWPFDocument) body).getDocument().getBody();
			list = ctBody.getTblList();
		}
		else if (body instanceof XWPFTableCell)
		{
			list = ((XWPFTableCell) body).getCTTc().getTblList();
		}
		else if (body instanceof XWPFHeaderFooter)
			list = ((XWPFHeaderFooter) body)._getHdrFtr().getTblList();

		if (list != null)
		{
			int index = list.indexOf(findElementObject(
					body, table));
			if (index >= 0)
			{
				if (body instanceof XWPFDocument)
					((XWPFDocument) body).getDocument().getBody()
							.removeTbl(index);
				else if (body instanceof XWPFTableCell)
					((XWPFTableCell) body).getCTTc().removeTbl(index);
				else if (body instanceof XWPFHeaderFooter)
					((XWPFHeaderFooter) body)._getHdrFtr().removeTbl(index);
			}
		}
	}

	/**
	 * Works like removeParagraphFrom, counting only sdt elements for removeSdt.
	 */
	private static void removeSdtFrom(IBody body, XWPFSDT sdt)
	{
		CTBody ctBody = null;
		List list = null;
		if (body instanceof XWPFDocument)
		{
			ctBody = ((XWPFDocument) body).getDocument().getBody();
			list = ctBody.getSdtList();
		}
		else if (body instanceof XWPFTableCell)
		{
			list = ((XWPFTableCell) body).getCTTc().getSdtList();
		}
		else if (body instanceof XWPFHeaderFooter)
			list = ((XWPFHeaderFooter) body)._getHdrFtr().getSdtList();

		if (list != null)
		{
			int index = list
					.indexOf(findElementObject(body, sdt));
			if (index >= 0)
			{
				if (body instanceof XWPFDocument)
					((XWPFDocument) body).getDocument().getBody()
							.removeSdt(index);
				else if (body instanceof XWPFTableCell)
					((XWPFTableCell) body).getCTTc().removeSdt(index);
				else if (body instanceof XWPFHeaderFooter)
					((XWPFHeaderFooter) body)._getHdrFtr().removeSdt(index);
			}
		}
	}

	@Override
	protected final CellValue insertChild(int index, Object value, SqlContext tc, String path) throws SQLException
	{
		// The SDT is appended when the body is empty, else inserted before the child at the
		// given index. Returns null for body types without an sdt list.
		if (value instanceof SdtBlockNode)
		{
			CTSdtBlock sdt = null;
			// An empty body has no child for cursorAt to land on, so the SDT is appended instead
			// of inserted.
			if (getChildCount() == 0)
				sdt = ChildContainer.addSdt(this.getBody());
			else
				sdt = ChildContainer.insertSdtAt(index, this.getBody());
			if (sdt != null)
			{
				// The new SDT exists only in the XML, so caching is switched on and it is added to
				// the cached list at index to keep it reachable by getChild.
				setCaching(true);
				ChildContainer.copySdtContent(sdt, (SdtBlockNode) value);
				XWPFSDT result = new XWPFSDT(sdt, this.getBody());
				getBodyList().add(index, result);
				return new SdtBlockNode(this.context, this.getBody(), result);
			}
			return null;
		}
		IBody body = this.getBody();
		if (body instanceof XWPFDocument)
		{
			// A whole-document value is applied to this container, and the method then returns
			// null.
			if (value instanceof AbstractDocumentNode)
				this.applyTo(value, tc, path);
			else
			{
				// A null value keeps subKind 0. The node is created only when acceptsType allows
				// that kind.
				int subKind = 0;
				DocxNode docx = (DocxNode) this;
				if (value != null)
				{
					subKind = docx.wrapNode(value).getType();
				}

				if (this.acceptsType(subKind))
				{
					CellValue node = docx.createNode(
							2, subKind, value, tc, path);
					if (node != null)
						node.applyTo(tc);

					// Under caching, the created element is added at the end of the cached list,
					// not at index.
					if (this.isCaching()
							&& ((node instanceof TableNode) || (node instanceof WordParagraph)))
					{
						this.getBodyList().add((IBodyElement) node.getElement());
					}
					return node;
				}
				return null;
			}
		}
		else
		{
			CellValue node;
			// The new element is appended at the end of the body. This happens when the body is
			// empty, or when index is 0 and this container is a PositionNode.
			if (this.getChildCount() == 0
					|| (index == 0 && this instanceof PositionNode))
			{
				// Table, chart, shape and position values all get a new table element; every other
				// value gets a paragraph.
				if ((value instanceof TableNode)
						|| (value instanceof ChartNode)
						|| (value instanceof ShapeNode)
						|| value instanceof PositionNode)
				{
					XWPFTable table = null;

					if (this.getBody() instanceof XWPFDocument)
						table = ((XWPFDocument) this.getBody())
								.createTable();
					else if (this.getBody() instanceof XWPFTableCell)
					{
						// In a table cell, the table is inserted at the cursor of a freshly added
						// paragraph. It therefore lands before that paragraph, which remains as
						// the cell's last element.
						XWPFParagraph paragraph = ((XWPFTableCell) this.getBody())
								.addParagraph();
						XmlCursor cursor = paragraph.getCTP().newCursor();
						table = paragraph.getBody().insertNewTbl(cursor);
						cursor.dispose();
					}
					else if (this.getBody() instanceof XWPFHeaderFooter)
					{
						table = ((XWPFHeaderFooter) this.getBody())
								.createTable(1, 1);
					}
					node = new TableNode(this.context, table);
				}
				else
				{
					XWPFParagraph paragraph = null;
					if (this.getBody() instanceof XWPFDocument)
						paragraph = ((XWPFDocument) this.getBody())
								.createParagraph();
					else if (this.getBody() instanceof XWPFTableCell)
						paragraph = ((XWPFTableCell) this.getBody())
								.addParagraph();
					else if (this.getBody() instanceof XWPFHeaderFooter)
						paragraph = ((XWPFHeaderFooter) this
								.getBody()).createParagraph();
					node = new WordParagraph(this.context, paragraph);
				}
			}
			else
			{
				// The cursor sits on the child now at index, so the new element goes in before it
				// and takes over that index.
				XmlCursor cursor = cursorAt(body, index);
				if ((value instanceof TableNode)
						|| (value instanceof ChartNode)
						|| (value instanceof ShapeNode)
						|| value instanceof PositionNode)
				{
					XWPFTable table = body.insertNewTbl(cursor);
					node = new TableNode(this.context, table);
					cursor.dispose();
				}
				else
				{
					XWPFParagraph result = body
							.insertNewParagraph(cursor);

					node = new WordParagraph(this.context, result);
					cursor.dispose();
				}
			}
			// Mirrors the XML change in the cached list. An appended element goes to the end of
			// the list, and any other element goes to index.
			if (this.isCaching())
				if ((node instanceof TableNode)
						|| (node instanceof WordParagraph))
					this.getBodyList().add(index == 0 && this instanceof PositionNode
							? this.getBodyList().size() : index, (IBodyElement) node.getElement());
			// The new, empty element is filled from the value only after it has been placed.
			node.applyTo(value, tc, path);
			return node;

		}
		return null;
	}

	List bodyCache;

	private boolean cachingFlag;

	public ChildContainer(DocxNode context)
	{
		this.context = context;
	}

	/**
	 * Returns 1 when a CellValue was merged and 0 when its type is not accepted. A container of
	 * the same type merges with subtype -1, so every child type except 208 may be dropped. An
	 * accepted container of another type limits dropping to children of that type. Values that are
	 * not CellValues go to the superclass.
	 */
	@Override
	public int applyTo(Object value, SqlContext tc, String path) throws SQLException
	{
		if (value instanceof CellValue)
		{
			if (value instanceof ChildContainer)
			{
				if (((ChildContainer) value).getType() == this.getType())
					mergeChildren(this, (ChildContainer) value, tc, path, -1);
				else if (acceptsType(((ChildContainer) value).getType()))
					mergeChildren(this, (ChildContainer) value, tc, path,
							((ChildContainer) value).getType());
				else
					return 0;
				return 1;
			}
			else
			{
				if (acceptsType(((CellValue) value).getType()))
					mergeChild(this, (CellValue) value, tc, path);
				else
					return 0;
				return 1;
			}
		}
		else
			return super.applyTo(value, tc, path);
	}

	/**
	 * Walks the value's accepted children in order while keeping a position, child, in this node.
	 * Matching types are applied in place, and unmatched value children are inserted at that
	 * position. Leftover node children in scope are then removed. Example with types A and B: node
	 * [A,B], value [B,A], subtype -1. At val 0, B differs from A, but A follows within two values,
	 * so B is inserted giving [B,A,B]. At val 1, A is applied in place. The trailing B is then
	 * removed, leaving [B,A]. childCount is tracked by hand, one per insert or remove.
	 */
	protected static void mergeChildren(ChildContainer node, ChildContainer value,
			SqlContext tc, String column, int subtype) throws SQLException
	{
		int childCount = node.getChildCount();
		int valCount = value.getChildCount();
		int child = 0;
		for (int val = 0; val < valCount; val++)
		{
			CellValue valueChild = value
					.getChild(val);
			if (!node.acceptsType(valueChild.getType()))
				continue;
			if (child < childCount)
			{
				CellValue nodeChild = node.getChild(child);
				if (nodeChild.getType() == valueChild.getType())
				{
					if (nodeChild.canApply())
					{
						nodeChild.applyTo(
								valueChild, tc, column);
						child++;
						continue;
					}
					else
					{
						// A child that cannot take the value is removed, and the value child is
						// inserted in its place below.
						node.removeChildAt(child);
						childCount--;
					}
				}
				else
				{
					// keep the child when it shows up within the next two values
					boolean flag = false;
					// Looks at the next two value children only (val+1 and val+2). If one of them
					// has this node child's type, the node child is kept for a later match and the
					// value child is inserted before it.
					for (int i = 1; i < 3; i++)
						if ((val + i) < valCount)
							if (value.getChild(val + i)
									.getType() == nodeChild.getType())
							{
								flag = true;
								break;
							}
					if (!flag)
						if (((subtype < 0) && (nodeChild.getType() != 208))
								|| (subtype == nodeChild.getType()))
						{
							node.removeChildAt(child);
							childCount--;
						}
						else
							child++;
				}
			}
			node.insertChild(child++, valueChild, tc,
					column);
			childCount++;
		}
		// Runs backwards so that each removal leaves the lower indices still to be visited
		// unchanged.
		for (int i = childCount - 1; i >= child; i--)
		{
			CellValue nodeChild = node.getChild(i);
			if (((subtype < 0) && (nodeChild.getType() != 208))
					|| (subtype == nodeChild.getType()))
				node.removeChildAt(i);
		}
	}

	/**
	 * Applies the value to the first child of the same type. If that child cannot take the value,
	 * it is removed and the value is inserted at its position. With no same-type child, the value
	 * is appended at the end. Later children of that type are then removed. For example, node
	 * [A,B,A] with a value of type A applies to index 0 and removes the A at index 2.
	 */
	protected static void mergeChild(ChildContainer node, CellValue value,
			SqlContext tc, String column) throws SQLException
	{
		int childCount = node.getChildCount();

		int child = 0;
		int c1 = 0;
		while (child < childCount)
		{
			CellValue current = node.getChild(child);
			if (current.getType() != value.getType())
			{
				child++;
				continue;
			}

			if (current.canApply())
			{
				current.applyTo(value, tc, column);
				c1++;
				child++;
			}
			else
			{
				node.removeChildAt(child);
				childCount--;
			}
			break;
		}

		if (c1 == 0)
		{

			node.insertChild(child, value, tc, column);
			child++;
			childCount++;

		}
		for (int i = childCount - 1; i >= child; i--)
			if (value.getType() == node.getChild(i).getType())
				node.removeChildAt(i);
	}

	/**
	 * Body elements other than paragraph, table and SDT are wrapped as UnsupportedValue.
	 */
	protected static CellValue wrapElement(DocxNode context, IBody body, IBodyElement value)
	{
		if (value instanceof XWPFParagraph)
			return new WordParagraph(context,
					(XWPFParagraph) value);
		if (value instanceof XWPFTable)
			return new TableNode(context, (XWPFTable) value);

		if (value instanceof XWPFSDT)
			return new SdtBlockNode(context, body,
					(XWPFSDT) value);
		return new UnsupportedValue(value);
	}

	/**
	 * Steps a cursor through the body's XML children once per body element, up to and including
	 * the match. For example, the element at position 2 is reached after three steps, and the
	 * third child element is returned. This relies on each body element matching one XML child, in
	 * the same order.
	 */
	static protected XmlObject findElementObject(IBody body, IBodyElement element)
	{
		XmlCursor cursor;
		if (body instanceof XWPFDocument)
			cursor = ((XWPFDocument) body).getDocument().getBody().newCursor();
		else if (body instanceof XWPFTableCell)
			cursor = ((XWPFTableCell) body).getCTTc().newCursor();
		else if (body instanceof XWPFHeaderFooter)
			cursor = ((XWPFHeaderFooter) body)._getHdrFtr().newCursor();
		else
			cursor = ((XWPFFootnote) body).getCTFtnEdn().newCursor();
		cursor.selectPath("child::*");
		for (IBodyElement e : body.getBodyElements())
		{
			cursor.toNextSelection();
			if (e == element)
				break;
		}
		XmlObject object = cursor.getObject();
		cursor.dispose();
		return object;
	}

	/**
	 * Takes childIndex+1 steps, so the cursor ends on the child element at zero-based childIndex;
	 * index 0 lands on the first child.
	 */
	static protected XmlCursor cursorAt(IBody body, int childIndex)
	{
		XmlCursor cursor;
		if (body instanceof XWPFDocument)
			cursor = ((XWPFDocument) body).getDocument().getBody().newCursor();
		else if (body instanceof XWPFTableCell)
			cursor = ((XWPFTableCell) body).getCTTc().newCursor();
		else if (body instanceof XWPFHeaderFooter)
			cursor = ((XWPFHeaderFooter) body)._getHdrFtr().newCursor();
		else
			cursor = ((XWPFFootnote) body).getCTFtnEdn().newCursor();

		cursor.selectPath("child::*");
		for (int i = 0; i <= childIndex; i++)
			cursor.toNextSelection();
		return cursor;

	}

	/**
	 * beginElement inserts an empty w:sdt at the cursor, before the child at index, and leaves the
	 * cursor inside it. toParent then moves the cursor to the new element itself. Unsupported body
	 * types give null.
	 */
	private static CTSdtBlock insertSdtAt(int index, IBody ibody)
	{
		CTSdtBlock sdtBlock = null;
		if (ibody instanceof XWPFDocument || ibody instanceof XWPFTableCell
				|| ibody instanceof XWPFHeaderFooter)
		{
			XmlCursor cursor = cursorAt(ibody, index);
			cursor.beginElement("sdt", CTSdtBlock.type.getName().getNamespaceURI());
			cursor.toParent();
			sdtBlock = (CTSdtBlock) cursor.getObject();
			cursor.dispose();
		}
		return sdtBlock;
	}

	/**
	 * Returns null for body types without an sdt list, and insertChild then returns null too.
	 */
	private static CTSdtBlock addSdt(IBody ibody)
	{
		CTSdtBlock sdtBlock = null;
		if (ibody instanceof XWPFDocument)
			sdtBlock = ((XWPFDocument) ibody).getDocument().getBody().addNewSdt();
		else if (ibody instanceof XWPFTableCell)
			sdtBlock = ((XWPFTableCell) ibody).getCTTc().addNewSdt();
		else if (ibody instanceof XWPFHeaderFooter)
			sdtBlock = ((XWPFHeaderFooter) ibody)._getHdrFtr().addNewSdt();
		return sdtBlock;
	}

	/**
	 * Reads the source SDT's XML through its own body and sets the target's properties, content
	 * and end properties from the source's parts. Children of any other kind are ignored.
	 */
	protected static void copySdtContent(CTSdtBlock target, SdtBlockNode source)
	{
		XmlCursor cursor = ChildContainer.findElementObject(source.body,
				source.sdt).newCursor();
		cursor.selectPath("child::*");
		while (cursor.toNextSelection())
		{
			XmlObject child = cursor.getObject();
			if (child instanceof CTSdtPr)
			{
				target.addNewSdtPr();
				target.setSdtPr((CTSdtPr) child);
				child = target.getSdtPr();
			}
			else if (child instanceof CTSdtContentBlock)
			{
				target.addNewSdtContent();
				target.setSdtContent((CTSdtContentBlock) child);
			}
			else if (child instanceof CTSdtEndPr)
			{
				target.addNewSdtEndPr();
				target.setSdtEndPr((CTSdtEndPr) child);
			}

		}
		cursor.dispose();
	}
}
