/*
 * Wraps one Word text run so it can be read as text or a JSON object, and so new text or
 * formatting can be written back into its paragraph. Writes go through applyTo, which sets changed
 * formatting on the run and then, if the text differs, swaps the run for a new one that keeps the
 * run properties. The static helpers copy runs between paragraphs, possibly of another document:
 * copyRun picks the XML container, copyRunContent walks the run's children, and copyPicture and
 * copyMarkup handle drawings and comment references, mapping ids through the target paragraph's
 * context. extractText flattens run XML into plain text, and a lazily built underline map links
 * style names to UnderlinePatterns in both directions.
 */
package com.valsalia.sql.word;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.io.ByteBufferStream;
import com.dorlafen.json.JsonList;
import com.dorlafen.json.JsonObject;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.poi.ooxml.POIXMLException;
import org.apache.poi.ooxml.POIXMLTypeLoader;
import org.apache.poi.ooxml.util.DocumentHelper;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFFieldRun;
import org.apache.poi.xwpf.usermodel.XWPFHyperlink;
import org.apache.poi.xwpf.usermodel.XWPFHyperlinkRun;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.XmlToken;
import org.apache.xmlbeans.impl.values.XmlAnyTypeImpl;
import org.apache.xmlbeans.impl.values.XmlValueDisconnectedException;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTChart;
import org.openxmlformats.schemas.drawingml.x2006.main.CTBlip;
import org.openxmlformats.schemas.drawingml.x2006.main.CTBlipFillProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGraphicalObject;
import org.openxmlformats.schemas.drawingml.x2006.main.CTNonVisualDrawingProps;
import org.openxmlformats.schemas.drawingml.x2006.main.CTNonVisualPictureProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPictureLocking;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPoint2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPositiveSize2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPresetGeometry2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTShapeProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTStretchInfoProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTransform2D;
import org.openxmlformats.schemas.drawingml.x2006.main.STShapeType;
import org.openxmlformats.schemas.drawingml.x2006.picture.CTPicture;
import org.openxmlformats.schemas.drawingml.x2006.picture.CTPictureNonVisual;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTInline;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDrawing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTEmpty;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFFCheckBox;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFldChar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFtnEdnRef;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHyperlink;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTMarkup;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPTab;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRuby;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRubyContent;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSimpleField;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTString;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STFldCharType;
import org.apache.poi.ooxml.util.POIXMLUnits;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XWPFRun adapter
 */
public class RunAdapter extends CellValue
{

	/**
	 * Paragraph adapter that holds the run; its paragraph is used and locked during replacement,
	 * and its context is the source side of id mapping when the run is copied.
	 */
	WordParagraph owner;

	@Override
	protected Object getElement()
	{
		return run;
	}

	/**
	 * Position of the run in the paragraph's run list when the adapter was made; replaceRun checks
	 * it and looks the run up again if the list has shifted since then.
	 */
	int index;

	XWPFRun run;

	public RunAdapter(WordParagraph owner, int index, XWPFRun run)
	{
		super();
		this.owner = owner;
		this.index = index;
		this.run = run;
	}

	@Override
	public String getText()
	{
		return run.text();
	}

	@Override
	public void writeText(AbstractObjectList list)
	{
		list.append(run.text());
	}

	@Override
	public JsonObject toJson()
	{
		return runToJson(run);
	}

	/**
	 * Only the run's first text element becomes "text", so a run split over several text elements
	 * reports just its first part. When that part is null the object holds only the "text" key and
	 * no formatting keys; otherwise each key is added only for a non-default value, e.g. a bold
	 * red run gives text, bold=true and color, with no italic key.
	 */
	private static JsonObject runToJson(XWPFRun run)
	{
		JsonList list = new JsonList();
		String text;
		list.put("text", text = run.getText(0));
		if (text != null)
		{
			if (run.isBold())
				list.put("bold", Boolean.TRUE);
			if (run.getColor() != null)
				list.put("color", run.getColor());
			if (run.getFontFamily() != null)
				list.put("font", run.getFontFamily());
			if (run.getFontSize() > 0)
				list.put("fontSize", run.getFontSize());
			if (run.isItalic())
				list.put("italic", Boolean.TRUE);
			if (run.isShadowed())
				list.put("shadow", Boolean.TRUE);
			if (run.isStrikeThrough())
				list.put("strike", Boolean.TRUE);
			if (run.getUnderline() != UnderlinePatterns.NONE)
				list.put("underline", getUnderlineCache().findKey(run.getUnderline()));
		}
		return list;
	}

	/**
	 * Returns how many changes were made. A JSON value is read as text plus formatting; any other
	 * value is converted to a string and changes only the text. Example: {"text":"Hi","bold":true}
	 * on a plain run whose text is "Hello" sets bold (1) and replaces the run (1), returning 2.
	 */
	@Override
	public int applyTo(Object value, SqlContext context, String columnName) throws SQLException
	{
		String str;
		int ret = 0;
		if (value instanceof JsonObject)
		{
			JsonList props = (JsonList) value;
			// Without a "text" key the current text is reused, so only the formatting can change.
			str = props.hasKey("text") ? props.getString("text") : run.text();
			// Formatting goes onto the old run first, so the property copy taken by replaceRun
			// already holds the new values.
			ret += applyProperties(run, props);
		}
		else
		{
			str = ValueConverter.toStringValue(value, columnName);
		}
		if (!ValueConverter.stringEquals(str, run.text(), false))
		{
			// replace the run by a new run holding the text
			replaceRun(owner, index, run, str);
			ret++;
		}
		return ret;
	}

	@Override
	public int applyTo(SqlContext context) throws SQLException
	{
		// Nothing is pending on a run without a value, so zero changes are reported.
		return 0;
	}

	/**
	 * Removes the run and inserts a fresh one at the same place that holds only the given text, so
	 * tabs, breaks, drawings and fields of the old run are dropped. If the stored index no longer
	 * points at this run it is looked up again, and if the run is gone from the paragraph nothing
	 * happens.
	 */
	private static void replaceRun(WordParagraph para, int index, XWPFRun r, String val)
	{
		synchronized (para)
		{
			List runList = para.paragraph.getRuns();
			if (index >= runList.size() || r != runList.get(index))
				index = runList.indexOf(r);
			if (index < 0)
				return;
			// The run properties are copied before removeRun, because removing the run takes its
			// XML out of the paragraph; the copy is then set on the new run so its formatting
			// carries over.
			CTRPr pr = r.getCTR().getRPr() != null ? (CTRPr) r.getCTR().getRPr().copy() : null;
			para.paragraph.removeRun(index);
			XWPFRun r2 = para.paragraph.insertNewRun(index);
			if (pr != null)
				r2.getCTR().setRPr(pr);
			// A null value becomes an empty string, so the new run always has a text element.
			r2.setText(val != null ? val : "");
		}
	}

	/**
	 * Returns the index the run had, or -1 when the paragraph does not hold it, in which case
	 * nothing is removed.
	 */
	protected static int removeRunFrom(XWPFParagraph p, XWPFRun r)
	{
		synchronized (p)
		{
			int index = p.getRuns().indexOf(r);
			if (index >= 0)
				p.removeRun(index);
			return index;
		}
	}

	/**
	 * Changes only the list returned by getRuns, replacing the entry at index or appending when
	 * index is at or past the end; no XML is changed in this method.
	 */
	protected static void setRunAt(XWPFParagraph p, int index, XWPFRun r)
	{
		synchronized (p)
		{
			List<XWPFRun> list = p.getRuns();
			if (index >= list.size())
				list.add(r);
			else
				list.set(index, r);
		}
	}

	/**
	 * copy run to paragraph
	 * 
	 * @param toPara
	 *            target paragraph
	 * @param toRun
	 *            target run, or null to create one
	 * @param fromRun
	 *            source run
	 * @return the target run
	 * @throws SQLException
	 */
	protected static XWPFRun copyRun(WordParagraph toPara, XWPFRun toRun, RunAdapter fromRun) throws SQLException
	{
		// A given target run is emptied of every child element, run properties included, so the
		// copy does not mix with its old content.
		if (toRun != null)
		{
			XmlCursor cursor = toRun.getCTR().newCursor();
			// remove all child
			cursor.selectPath("child::*");
			while (cursor.toNextSelection())
			{
				cursor.removeXml();
			}
			cursor.dispose();

		}
		// Hyperlink and simple field runs live inside a wrapper element, so a new wrapper is added
		// to the target paragraph and each inner source run is copied into a new inner run. When
		// no target run was given, the first new inner run becomes the one returned and registered
		// with the paragraph.
		if (fromRun.run instanceof XWPFHyperlinkRun)
		{
			XWPFHyperlinkRun hr = (XWPFHyperlinkRun) fromRun.run;
			CTHyperlink xh = hr.getCTHyperlink();
			// The relationship id is translated through the target context, so the copy points at
			// the target document's relation rather than the source's id.
			String newId = (String) toPara.context.mapReference(fromRun.owner.context, 6, xh.getId());
			CTHyperlink ctHyperlink = toPara.paragraph.getCTP().addNewHyperlink();
			ctHyperlink.setId(newId);
			for (CTR r1 : xh.getRList())
			{
				CTR newR = ctHyperlink.addNewR();
				if (toRun == null)
					toRun = new XWPFHyperlinkRun(ctHyperlink, newR, toPara.paragraph);
				copyRunContent(toPara, toRun, newR, fromRun, r1);
			}
			toPara.paragraph.addRun(toRun);

			XWPFHyperlink link = hr.getHyperlink(fromRun.run.getDocument());
			// A copied hyperlink with a relationship is recorded in the target context under its new
			// id, keeping the source URL and text.
			if (link != null)
				toPara.context.getNodeList(6).append(new WordHyperlink(toPara.context.document, new XWPFHyperlink(newId, link.getURL()), hr.text()));
		}
		else if (fromRun.run instanceof XWPFFieldRun)
		{
			XWPFFieldRun fr = (XWPFFieldRun) fromRun.run;
			CTSimpleField xf = fr.getCTField();
			CTSimpleField ctSimpleField = toPara.paragraph.getCTP().addNewFldSimple();
			for (CTR r1 : xf.getRList())
			{
				CTR newR = ctSimpleField.addNewR();
				if (toRun == null)
					toRun = new XWPFFieldRun(ctSimpleField, newR, toPara.paragraph);
				copyRunContent(toPara, toRun, newR, fromRun, r1);
			}
			toPara.paragraph.addRun(toRun);
		}
		else
		{
			// A plain run is copied straight into the target run's own XML element.
			if (toRun == null)
			{
				try
				{
					toRun = toPara.paragraph.createRun();
				}
				catch (XmlValueDisconnectedException e)
				{
					System.out.println(toPara.paragraph.toString());
					throw e;
				}
			}
			copyRunContent(toPara, toRun, toRun.getCTR(), fromRun, fromRun.run.getCTR());
		}
		// Pictures whose drawings copyRunContent already copied are counted in the target, so this
		// loop copies only the rest. Example: a source with 2 pictures and a target that already
		// got 1 starts at index 1 and copies one more.
		for (int i = toRun.getEmbeddedPictures().size(); i < fromRun.run.getEmbeddedPictures().size(); i++)
		{
			copyPicture(toPara, toRun, fromRun.run.getEmbeddedPictures().get(i), fromRun.run);
		}
		return toRun;
	}

	/**
	 * Copies a picture of a source run into the target run.
	 */
	private static void copyPicture(WordParagraph toPara, XWPFRun toRun, XWPFPicture picture, XWPFRun fromRun)
	{
		try
		{
			// The size is read from the source picture's shape transform. The int casts keep the
			// low 32 bits, so the size carries over unchanged only while it fits in an int.
			CTPositiveSize2D sz = picture.getCTPicture().getSpPr().getXfrm().getExt();
			XWPFPictureData pictureData = picture.getPictureData();
			// Within one document the existing picture data is reused through its relation id;
			// across documents the bytes are added to the target as new picture data and the new
			// data is recorded in the target context.
			if (toPara.context.document == fromRun.getDocument())
			{
				String relationId = fromRun.getDocument().getRelationId(pictureData);
				addPicture(toPara.context, toRun, relationId, pictureData.getPictureType(), pictureData.getFileName(), (int) sz.getCx(), (int) sz.getCy());
			}
			else
			{
				XWPFPicture newPicture = toRun.addPicture(new ByteBufferStream(pictureData.getData()), pictureData.getPictureType(),
					pictureData.getFileName(), (int) sz.getCx(), (int) sz.getCy());
				XWPFPictureData pictureData2 = newPicture.getPictureData();
				toPara.context.getNodeList(5).append(new FileNode(pictureData2));
			}
		}
		catch (Exception e)
		{
			// ignore all error..
		}
	}

	/**
	 * Copies the child elements of a source CTR into a target CTR.
	 */
	protected static void copyRunContent(WordParagraph toPara, XWPFRun toRun, CTR toRun_CTR, RunAdapter fromRun, CTR fromRun_CTR) throws SQLException
	{
		// Children are visited in document order and each known kind is rebuilt on the target, so
		// their order is kept; kinds not listed here are skipped. The cursor is disposed in
		// finally even when copyMarkup throws.
		XmlCursor cursor = fromRun_CTR.newCursor();
		try
		{
		cursor.selectPath("child::*");
		while (cursor.toNextSelection())
		{
			XmlObject obj = cursor.getObject();
			if (obj instanceof CTText)
			{
				CTText original = ((CTText) obj);
				// Field instruction text shares the CTText type with normal text, so the element
				// name tells them apart; only the instruction copy carries the xml:space value
				// over.
				if ("w:instrText".equals(obj.getDomNode().getNodeName()))
				{
					CTText cttext = toRun_CTR.addNewInstrText();
					cttext.setStringValue(((CTText) obj).getStringValue());
					if (original.getSpace() != null)
						cttext.setSpace(original.getSpace());
				}
				else
				{
					toRun_CTR.addNewT().setStringValue(((CTText) obj).getStringValue());
				}
			}
			else if (obj instanceof CTRPr)
			{
				CTRPr pr = ((CTRPr) obj);
				CTRPr toRun_CTR_RPR = toRun_CTR.getRPr();
				if (toRun_CTR_RPR == null)
					toRun_CTR_RPR = toRun_CTR.addNewRPr();
				toRun_CTR.setRPr(pr);
				// A character style id is translated through the target context so the copied run
				// uses the id of the matching style in the target.
				if (pr.sizeOfRStyleArray() > 0 && pr.getRStyleArray(0).getVal() != null)
				{
					CTString tostyle = toRun_CTR_RPR.sizeOfRStyleArray() > 0 ? toRun_CTR_RPR.getRStyleArray(0) : toRun_CTR_RPR.addNewRStyle();
					String style = pr.getRStyleArray(0).getVal();
					if (style != null)
						style = (String) toPara.context.mapReference(fromRun.owner.context, 109, style);
					tostyle.setVal(style);
				}
			}
			else if (obj instanceof CTMarkup)
			{
				copyMarkup(toPara, toRun_CTR, fromRun, (CTMarkup) obj);
			}
			else if (obj instanceof CTBr)
			{
				// A new break element is added without copying any attributes of the source break.
				toRun_CTR.addNewBr();
			}
			else if (obj instanceof CTEmpty)
			{
				// All of these elements share the CTEmpty type, so the local name picks which one
				// to add; the match ignores case, which is why names such as "PgNum" also match
				// "pgNum".
				String tag = obj.getDomNode().getLocalName();
				if ("tab".equalsIgnoreCase(tag))
					toRun_CTR.addNewTab();
				else if ("lastRenderedPageBreak".equalsIgnoreCase(tag))
					toRun_CTR.addNewLastRenderedPageBreak();
				else if ("AnnotationRef".equalsIgnoreCase(tag))
					toRun_CTR.addNewAnnotationRef();
				else if ("ContinuationSeparator".equalsIgnoreCase(tag))
					toRun_CTR.addNewContinuationSeparator();
				else if ("PgNum".equalsIgnoreCase(tag))
					toRun_CTR.addNewPgNum();
				else if ("Separator".equalsIgnoreCase(tag))
					toRun_CTR.addNewSeparator();
				else if ("NoBreakHyphen".equalsIgnoreCase(tag))
					toRun_CTR.addNewNoBreakHyphen();
				else if ("Cr".equalsIgnoreCase(tag))
					toRun_CTR.addNewCr();
				else if ("EndnoteRef".equalsIgnoreCase(tag))
					toRun_CTR.addNewEndnoteRef();
				else if ("FootnoteRef".equalsIgnoreCase(tag))
					toRun_CTR.addNewFootnoteRef();
				else if ("DayLong".equalsIgnoreCase(tag))
					toRun_CTR.addNewDayLong();
				else if ("DayShort".equalsIgnoreCase(tag))
					toRun_CTR.addNewDayShort();
				else if ("MonthLong".equalsIgnoreCase(tag))
					toRun_CTR.addNewMonthLong();
				else if ("MonthShort".equalsIgnoreCase(tag))
					toRun_CTR.addNewMonthShort();
				else if ("SoftHyphen".equalsIgnoreCase(tag))
					toRun_CTR.addNewSoftHyphen();
				else if ("YearLong".equalsIgnoreCase(tag))
					toRun_CTR.addNewYearLong();
				else if ("YearShort".equalsIgnoreCase(tag))
					toRun_CTR.addNewYearShort();
			}
			else if (obj instanceof CTFldChar)
			{
				// Only the field character type is copied; other attributes and child data of the
				// source element are not.
				toRun_CTR.addNewFldChar().setFldCharType(((CTFldChar) obj).getFldCharType());
			}
			else if (obj instanceof CTDrawing)
			{
				// Each drawing copies the next source picture not yet in the target, using the
				// target's picture count as the index, so the copies follow the order of the
				// source drawings.
				if (fromRun.run.getEmbeddedPictures().size() > toRun.getEmbeddedPictures().size())
					copyPicture(toPara, toRun, fromRun.run.getEmbeddedPictures().get(toRun.getEmbeddedPictures().size()),
						fromRun.run);
			}
		}
		}
		finally
		{
			cursor.dispose();
		}
	}

	/**
	 * copy markup; only comment references are supported
	 * 
	 * @param toPara
	 *            target paragraph
	 * @param toR
	 *            target CTR
	 * @param fromRun
	 *            source run
	 * @param o
	 *            markup to copy
	 * @throws SQLException
	 */
	protected static void copyMarkup(WordParagraph toPara, CTR toR, RunAdapter fromRun, CTMarkup o) throws SQLException
	{
		// Comment references get their id translated through the target context. Any other markup
		// tag stops the copy with an SQLException that names the tag.
		CTMarkup obj = o;
		String tag = obj.getDomNode().getLocalName();
		CTMarkup markup = null;
		if (tag.equalsIgnoreCase("commentReference"))
		{
			BigInteger newBi = (BigInteger) toPara.context.mapReference(fromRun.owner.context, 4, obj.getId());
			markup = toR.addNewCommentReference();
			if (markup != null)
				markup.setId(newBi);
		}
		else
		{
			throw SqlErrors.create("Please contact support@vendor.example to support markup " + tag, 40960);
		}
	}

	/**
	 * Adds an inline picture that refers to an existing relation.
	 * 
	 * @param node
	 *            document node that supplies the drawing id
	 * @param run
	 *            run receiving the picture
	 * @param relationId
	 *            relation id of the picture data
	 * @param pictureType
	 *            picture type
	 * @param fileName
	 *            file name, used as description
	 * @param width
	 *            width
	 * @param height
	 *            height
	 * @return return picture.
	 * @throws InvalidFormatException
	 * @throws IOException
	 */

	protected static XWPFPicture addPicture(DocxNode node, XWPFRun run, String relationId, int pictureType, String fileName, int width, int height)
		throws InvalidFormatException, IOException
	{
		try
		{
			// An inline drawing is added to the run, and its graphic is filled from a small XML
			// string with an empty pic:pic element, parsed first to DOM and then to an XmlObject.
			// The distances, document properties, extent and the picture's fill and shape are
			// added after that.
			CTInline inline = run.getCTR().addNewDrawing().addNewInline();

			String blipXML = "<a:graphic xmlns:a=\"" + CTGraphicalObject.type.getName().getNamespaceURI() + "\">" + "<a:graphicData uri=\""
				+ CTPicture.type.getName().getNamespaceURI() + "\">" + "<pic:pic xmlns:pic=\"" + CTPicture.type.getName().getNamespaceURI() + "\" />"
				+ "</a:graphicData>" + "</a:graphic>";
			Element doc = DocumentHelper.readDocument(new InputSource(new StringReader(blipXML))).getDocumentElement();
			XmlObject xobj = XmlToken.Factory.parse(doc, POIXMLTypeLoader.DEFAULT_XML_OPTIONS);
			inline.set(xobj);

			inline.setDistT(0);
			inline.setDistR(0);
			inline.setDistB(0);
			inline.setDistL(0);

			CTNonVisualDrawingProps docPr = inline.addNewDocPr();
			// The drawing id comes from the node's id counter, so each call uses a new number for
			// both the drawing name and the picture name, e.g. id 7 gives "Drawing 7" and "Picture
			// 7".
			long id = node.nextId();
			docPr.setId(id);
			docPr.setName("Drawing " + id);
			docPr.setDescr(fileName);

			// The outer extent and the shape transform get the same width and height, so the
			// picture is shown at the size it is stored at.
			CTPositiveSize2D extent = inline.addNewExtent();
			extent.setCx(width);
			extent.setCy(height);

			// The pic:pic element just placed in the graphic is looked up again so the picture
			// parts can be added to it.
			CTPicture pic = (CTPicture) findPictures(inline.getGraphic().getGraphicData()).get(0);

			CTPictureNonVisual nvPicPr = pic.addNewNvPicPr();
			CTNonVisualDrawingProps cNvPr = nvPicPr.addNewCNvPr();
			cNvPr.setId(0);
			cNvPr.setName("Picture " + id);
			cNvPr.setDescr(fileName);
			CTNonVisualPictureProperties cNvPicPr = nvPicPr.addNewCNvPicPr();
			CTPictureLocking picLocks = cNvPicPr.addNewPicLocks();
			picLocks.setNoChangeAspect(true);

			CTBlipFillProperties blipFill = pic.addNewBlipFill();
			CTBlip blip = blipFill.addNewBlip();
			// The blip refers to the picture data only by relation id; no picture bytes are added
			// here, so the id must already exist in the document.
			blip.setEmbed(relationId);
			CTStretchInfoProperties stretch = blipFill.addNewStretch();
			stretch.addNewFillRect();

			CTShapeProperties spPr = pic.addNewSpPr();
			CTTransform2D xfrm = spPr.addNewXfrm();
			CTPoint2D off = xfrm.addNewOff();
			off.setX(0L);
			off.setY(0L);
			CTPositiveSize2D ext = xfrm.addNewExt();
			ext.setCx(width);
			ext.setCy(height);
			CTPresetGeometry2D prstGeom = spPr.addNewPrstGeom();
			prstGeom.setPrst(STShapeType.RECT);
			prstGeom.addNewAvLst();

			XWPFPicture xwpfPicture = new XWPFPicture(pic, run);
			// The new picture is added to the run's picture list, which the copy loops use as a
			// count of pictures already copied.
			run.getEmbeddedPictures().add(xwpfPicture);
			return xwpfPicture;
		}
		catch (XmlException e)
		{
			throw new IllegalStateException(e);
		}
		catch (SAXException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Gets the list of pictures below the given object.
	 * 
	 * @param obj
	 *            It is CTGraphicalObject.
	 * @return return List of CTPicture.
	 */
	@SuppressWarnings("rawtypes")
	static List findPictures(XmlObject obj)
	{
		// Finds every pic:pic element at any depth below obj. Matches that come back untyped are
		// parsed again from their XML text as CTPicture, and a parse failure is thrown as
		// POIXMLException; anything still not a CTPicture is left out.
		List result = new ArrayList();
		XmlObject[] pics = obj.selectPath("declare namespace pic='" + CTPicture.type.getName().getNamespaceURI()
			+ "' .//pic:pic");
		for (XmlObject pic : pics)
		{
			if (pic instanceof XmlAnyTypeImpl)
			{
				try
				{
					pic = CTPicture.Factory.parse(pic.toString(), POIXMLTypeLoader.DEFAULT_XML_OPTIONS);
				}
				catch (XmlException e)
				{
					throw new POIXMLException(e);
				}
			}
			if (pic instanceof CTPicture)
			{
				result.add(pic);
			}
		}
		return result;
	}

	/**
	 * if the string starts or ends with whitespace, make sure we keep it
	 * after saving by explicitly setting xml:space="preserve"
	 * 
	 * @param xs
	 */
	static void preserverSpace(XmlString xs)
	{
		// Only a plain space at the start or end triggers the attribute, e.g. " a" gets
		// xml:space="preserve" while "a" or a leading tab does not.
		String val = xs.getStringValue();
		if (val != null && (val.startsWith(" ") || val.endsWith(" ")))
		{
			XmlCursor c = xs.newCursor();
			// Moving to the next token from the start of the element places the cursor where an
			// attribute can be inserted on that element.
			c.toNextToken();
			c.insertAttributeWithValue(new QName("http://www.w3.org/XML/1998/namespace", "space"), "preserve");
			c.dispose();
		}
	}

	/**
	 * Adds an <tt>&lt;c:chart&gt;</tt> element to the <tt>CTInline</tt>
	 * object that corresponds to the relationship between the Chart part and
	 * the Document Level Part.
	 * 
	 * @param embedId
	 */
	protected static CTInline addChart(DocxNode node, XWPFRun run, String embedId) throws InvalidFormatException, IOException
	{
		try
		{
			// Builds the same graphic skeleton as addPicture, but with a chart element that refers
			// to the chart part by embedId. embedId goes into the attribute as is, so a value with
			// a double quote or ampersand makes the parse fail and is thrown as
			// IllegalStateException. No extent is set, and the inline is returned so the caller
			// can finish it.
			CTInline inline = run.getCTR().addNewDrawing().addNewInline();

			String blipXML = "<a:graphic xmlns:a=\"" + CTGraphicalObject.type.getName().getNamespaceURI() + "\">" + "<a:graphicData uri=\""
				+ CTChart.type.getName().getNamespaceURI() + "\">" + "<c:chart xmlns:c=\"" + CTChart.type.getName().getNamespaceURI() + "\" "
				+ "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" " + "r:id=\"" + embedId + "\" />"
				+ "</a:graphicData>" + "</a:graphic>";
			Element doc = DocumentHelper.readDocument(new InputSource(new StringReader(blipXML))).getDocumentElement();
			XmlObject xobj = XmlToken.Factory.parse(doc, POIXMLTypeLoader.DEFAULT_XML_OPTIONS);
			inline.set(xobj);

			inline.setDistT(0);
			inline.setDistR(0);
			inline.setDistB(0);
			inline.setDistL(0);

			CTNonVisualDrawingProps docPr = inline.addNewDocPr();
			long id = node.nextId();
			docPr.setId(id);
			docPr.setName("chart " + id);

			return inline;
		}
		catch (XmlException e)
		{
			throw new IllegalStateException(e);
		}
		catch (SAXException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Prints the id, node and local name of each markup child to standard output and always
	 * returns 1; the XML is not changed.
	 */
	protected static int dumpMarkups(XmlObject xo)
	{
		XmlCursor cur = xo.newCursor();
		cur.selectPath("*");
		cur.selectPath("child::*");
		while (cur.toNextSelection())
		{
			XmlObject obj = cur.getObject();
			if (obj instanceof CTMarkup)
			{
				CTMarkup markup = (CTMarkup) obj;
				System.out.println(markup.getId());
				Node n = markup.getDomNode();
				System.out.println(n);
				System.out.println(n.getLocalName());
			}
		}
		cur.dispose();

		return 1;
	}

	/**
	 * Walks all descendants in document order with two flags. Reaching w:rt turns on annotation
	 * mode, reaching w:rubyBase turns it off and turns on base mode, and each later element adds
	 * its text to sb when it fits the mode chosen by bRT. Elements before the first of these tags
	 * add nothing.
	 */
	private static void appendRubyText(XmlObject xo, StringBuilder sb, boolean bRT)
	{
		// collects the text of either the ruby annotation (w:rt) or the ruby base (w:rubyBase)
		XmlCursor xc = xo.newCursor();
		xc.selectPath(".//*");
		boolean rt = false, rb = false;
		while (xc.toNextSelection())
		{
			XmlObject obj = xc.getObject();
			if (obj instanceof CTRubyContent)
			{
				String tag = obj.getDomNode().getNodeName();
				if ("w:rt".equals(tag))
				{
					rt = true;
				}
				else if ("w:rubyBase".equals(tag))
				{
					rt = false;
					rb = true;
				}
			}
			else if (bRT && rt)
			{
				appendText(obj, sb);
			}
			else if (!bRT && rb)
			{
				appendText(obj, sb);
			}
		}
		xc.dispose();

	}

	/**
	 * Turns one element into its plain text share; elements of any other type add nothing. Field
	 * instruction text is left out, so a field adds only its shown result.
	 */
	private static void appendText(XmlObject obj, StringBuilder sb)
	{
		if (obj instanceof CTText)
		{
			if (!"w:instrText".equals(obj.getDomNode().getNodeName()))
			{
				sb.append(((CTText) obj).getStringValue());
			}
		}

		if (obj instanceof CTFldChar)
		{
			CTFldChar ch = (CTFldChar) obj;
			// Each checkbox in a form field start is written as "|X|" when its default is on and
			// as "|_|" otherwise, so a field with one unchecked box adds "|_|".
			if (ch.getFldCharType() == STFldCharType.BEGIN && ch.getFfData() != null)
			{
				List bs = ch.getFfData().getCheckBoxList();
				for (Object b : bs)
				{
					CTFFCheckBox checkBox = (CTFFCheckBox) b;
					if (checkBox.getDefault() != null && POIXMLUnits.parseOnOff(checkBox.getDefault()))
					{
						sb.append("|X|");
					}
					else
					{
						sb.append("|_|");
					}
				}
			}
		}
		if (obj instanceof CTPTab)
			sb.append('\t');
		if (obj instanceof CTBr)
			sb.append('\n');
		if (obj instanceof CTEmpty)
		{
			String tag = obj.getDomNode().getNodeName();
			// Both the prefixed and the bare name are accepted, so the text is the same with or
			// without a namespace prefix on the node.
			if ("w:tab".equals(tag) || "tab".equals(tag))
				sb.append('\t');
			if ("w:br".equals(tag) || "br".equals(tag))
				sb.append('\n');
			if ("w:cr".equals(tag) || "cr".equals(tag))
				sb.append('\n');
		}
		if (obj instanceof CTFtnEdnRef)
		{
			CTFtnEdnRef refRun = (CTFtnEdnRef) obj;
			String tag = refRun.getDomNode().getLocalName();
			// Any reference that is not a footnote reference is written as an endnote, e.g.
			// footnote id 3 gives "[footnoteRef:3]".
			if (tag.equals("footnoteReference"))
				sb.append("[footnoteRef:" + refRun.getId().intValue() + "]");
			else
				sb.append("[endnoteRef:" + refRun.getId().intValue() + "]");
		}
	}

	/**
	 * Reads only the direct children of the cursor's element; ruby elements add just their base
	 * text, not the annotation. The cursor is disposed here, so the caller must not use it
	 * afterwards.
	 */
	public static String extractText(XmlCursor xc)
	{
		StringBuilder sb = new StringBuilder(64);
		xc.selectPath("./*");
		while (xc.toNextSelection())
		{
			XmlObject obj = xc.getObject();
			if (obj instanceof CTRuby)
			{
				appendRubyText(obj, sb, false);
			}
			else
			{
				appendText(obj, sb);
			}
		}
		xc.dispose();
		return sb.toString();

	}

	/**
	 * Each property is set only when the JSON gives it and it differs from the run, and the count
	 * of properties set is returned. Color and font are compared ignoring case, so "ff0000"
	 * against "FF0000" counts as no change; they are skipped when absent or null.
	 */
	private static int applyProperties(XWPFRun run, JsonObject props) throws SQLException
	{
		int ret = 0;
		if (props.hasKey("bold") && run.isBold() != props.getBoolean("bold"))
		{
			run.setBold(props.getBoolean("bold"));
			ret++;
		}
		if (props.getString("color") != null && !props.getString("color").equalsIgnoreCase(run.getColor()))
		{
			run.setColor(props.getString("color"));
			ret++;
		}
		if (props.getString("font") != null && !props.getString("font").equalsIgnoreCase(run.getFontFamily()))
		{
			run.setFontFamily(props.getString("font"));
			ret++;
		}
		if (props.hasKey("fontSize") && run.getFontSize() != props.getInt("fontSize"))
		{
			run.setFontSize(props.getInt("fontSize"));
			ret++;
		}
		if (props.hasKey("italic") && run.isItalic() != props.getBoolean("italic"))
		{
			run.setItalic(props.getBoolean("italic"));
			ret++;
		}
		if (props.hasKey("shadow") && run.isShadowed() != props.getBoolean("shadow"))
		{
			run.setShadow(props.getBoolean("shadow"));
			ret++;
		}
		if (props.hasKey("strike") && run.isStrikeThrough() != props.getBoolean("strike"))
		{
			run.setStrikeThrough(props.getBoolean("strike"));
			ret++;
		}
		// The underline name goes through the same map as runToJson, so a name from toJson can be
		// fed back here.
		if (props.hasKey("underline") && run.getUnderline() != getUnderlineCache().lookup(props.getString("underline")))
		{
			run.setUnderline((UnderlinePatterns) getUnderlineCache().lookup(props.getString("underline")));
			ret++;
		}
		return ret;
	}

	/**
	 * Built once on first use and shared by all instances, since its entries never change.
	 */
	private static ObjectHashMap underlineCache;

	/**
	 * Synchronized so concurrent first calls do not both build the map. Keys are the
	 * UnderlinePatterns constant names, and the map is used for name-to-enum lookups and for
	 * findKey reverse lookups.
	 */
	private static synchronized ObjectHashMap getUnderlineCache()
	{
		if (underlineCache == null)
		{
			underlineCache = new ObjectHashMap(16, true);
			underlineCache.put("DASH", UnderlinePatterns.DASH);
			underlineCache.put("SINGLE", UnderlinePatterns.SINGLE);
			underlineCache.put("DOT_DASH", UnderlinePatterns.DOT_DASH);
			underlineCache.put("DOTTED", UnderlinePatterns.DOTTED);
			underlineCache.put("DOUBLE", UnderlinePatterns.DOUBLE);
			underlineCache.put("DASH_DOT_DOT_HEAVY", UnderlinePatterns.DASH_DOT_DOT_HEAVY);
			underlineCache.put("DASH_DOT_HEAVY", UnderlinePatterns.DASH_DOT_HEAVY);
			underlineCache.put("DASH_LONG", UnderlinePatterns.DASH_LONG);
			underlineCache.put("DASH_LONG_HEAVY", UnderlinePatterns.DASH_LONG_HEAVY);
			underlineCache.put("DASHED_HEAVY", UnderlinePatterns.DASHED_HEAVY);
			underlineCache.put("DOT_DOT_DASH", UnderlinePatterns.DOT_DOT_DASH);
			underlineCache.put("DOTTED_HEAVY", UnderlinePatterns.DOTTED_HEAVY);
			underlineCache.put("NONE", UnderlinePatterns.NONE);
			underlineCache.put("THICK", UnderlinePatterns.THICK);
			underlineCache.put("WAVE", UnderlinePatterns.WAVE);
			underlineCache.put("WAVY_DOUBLE", UnderlinePatterns.WAVY_DOUBLE);
			underlineCache.put("WAVY_HEAVY", UnderlinePatterns.WAVY_HEAVY);
			underlineCache.put("WORDS", UnderlinePatterns.WORDS);
		}
		return underlineCache;
	}

	/**
	 * Maps the font's underline name through the same map; a null or unknown name gives NONE, so
	 * the result is never null.
	 */
	public static UnderlinePatterns toUnderline(FontStyle oldFont) throws SQLException
	{
		String ul = oldFont.getUnderline();
		UnderlinePatterns up;
		if (ul != null && (up = (UnderlinePatterns) getUnderlineCache().lookup(ul)) != null)
			return up;
		else
			return UnderlinePatterns.NONE;
	}
}
