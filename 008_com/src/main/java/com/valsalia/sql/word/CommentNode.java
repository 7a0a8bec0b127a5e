package com.valsalia.sql.word;

import java.math.BigInteger;
import java.sql.SQLException;

import com.dorlafen.json.JsonObject;
import com.dorlafen.json.JsonObject2;

import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.xmlbeans.XmlCursor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTComment;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTMarkupRange;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText;

/**
 * A comment of a Word document (type 4; DocxNode lists the document's comments and makes one for a value of
 * type 4): its author and text, and the text of the document the comment marks.
 */
public class CommentNode extends CellValue
{
	/** The document the comment belongs to. */
	DocxNode owner;

	CTComment comment;

	public CommentNode(DocxNode owner, CTComment comment)
	{
		setType(4);
		this.owner = owner;
		this.comment = comment;
	}

	/** The text of the comment's paragraphs, one line each. */
	public static String getText(CTComment comment)
	{
		StringBuilder text = new StringBuilder();
		CTP[] paragraphs = comment.getPArray();
		for (int i = 0; i < paragraphs.length; i++)
		{
			if (i > 0)
				text.append('\n');
			appendRuns(text, paragraphs[i].getRArray());
		}
		return text.toString();
	}

	private static void appendRuns(StringBuilder text, CTR[] runs)
	{
		for (int i = 0; i < runs.length; i++)
		{
			CTText[] parts = runs[i].getTArray();
			for (int j = 0; j < parts.length; j++)
				text.append(parts[j].getStringValue());
		}
	}

	/** Gives the comment its author and, as its one paragraph, the text; false where it has no text. */
	public static boolean setContent(CTComment comment, String author, String text)
	{
		if (text == null)
			return false;
		if (author != null)
			comment.setAuthor(author);
		while (comment.sizeOfPArray() > 0)
			comment.removeP(0);
		comment.addNewP().addNewR().addNewT().setStringValue(text);
		return true;
	}

	/**
	 * The text the comment of the id marks in the paragraph, the runs between its range start and end; null
	 * where the paragraph holds no range of that id.
	 */
	public static String findText(XWPFParagraph paragraph, BigInteger id)
	{
		StringBuilder text = null;
		XmlCursor cursor = paragraph.getCTP().newCursor();
		try
		{
			for (boolean more = cursor.toFirstChild(); more; more = cursor.toNextSibling())
			{
				Object element = cursor.getObject();
				String name = cursor.getName().getLocalPart();
				if (element instanceof CTMarkupRange && id.equals(((CTMarkupRange) element).getId()))
				{
					if (name.equals("commentRangeStart"))
						text = new StringBuilder();
					else if (name.equals("commentRangeEnd"))
						break;
				}
				else if (text != null && element instanceof CTR)
					appendRuns(text, new CTR[] { (CTR) element });
			}
		}
		finally
		{
			cursor.dispose();
		}
		return text == null ? null : text.toString();
	}

	@Override
	protected Object getElement()
	{
		return this.comment;
	}

	@Override
	public String getText()
	{
		return getText(this.comment);
	}

	@Override
	public int applyTo(SqlContext context) throws SQLException
	{
		return 0;
	}

	@Override
	public JsonObject toJson()
	{
		JsonObject json = new JsonObject2();
		json.put("author", this.comment.getAuthor());
		json.put("text", getText(this.comment));
		return json;
	}
}
