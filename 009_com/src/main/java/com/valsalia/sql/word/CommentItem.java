/*
 * Wraps a Word comment element as a node whose value is the comment's plain text. Reading joins
 * the text of every run in every paragraph with no separator. Merging turns a CommentItem,
 * CTComment, JSON object or any other value into an author and a text, and updateComment then
 * rewrites the comment as one paragraph holding one run.
 */
package com.valsalia.sql.word;

import com.dorlafen.global.Equality;
import com.dorlafen.json.ListJsonObject;
import com.dorlafen.json.AbstractJsonObject;

import java.math.BigInteger;
import java.sql.SQLException;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.xmlbeans.XmlCursor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTComment;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTMarkupRange;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText;

public class CommentItem extends NodeBase {
    /**
     * The wrapped comment, which getText, toJson and mergeValue read or rewrite in place.
     */
    CTComment comment;

    TableContext parent;

    public CommentItem(TableContext p, CTComment c) {
        parent = p;
        comment = c;
    }

    @Override
    protected Object getWrapped() {
        return comment;
    }

    @Override
    public String getText() {
        return getCommentText(comment);
    }

    @Override
    public AbstractJsonObject toJson() {
        ListJsonObject objRet = new ListJsonObject();

        // getCommentText returns a builder's string, so author and id are added whenever the
        // comment carries them.
        String strText = getCommentText(comment);
        objRet.setValue("text", strText);
        if (strText != null) {
            if (comment.getAuthor() != null) {
                objRet.setValue("author", comment.getAuthor());
            }
            if (comment.getId() != null) {
                objRet.setValue("id", comment.getId());
            }
        }
        return objRet;
    }

    @Override
    public int write(@SuppressWarnings("unused") RenderContext rc) throws SQLException {
        // Rendering never changes a comment, so no modification is counted.
        return 0;
    }

    @Override
    public int mergeValue(Object objValue, @SuppressWarnings("unused") RenderContext context, String fieldTypeName) throws SQLException {
        // A CommentItem is unwrapped to its CTComment so both kinds go through the same branch.
        if (objValue instanceof CommentItem) {
            objValue = ((CommentItem) objValue).comment;
        }
        String strAuthor = null;
        String strText = null;
        CTComment ctComment = null;
        if (objValue instanceof CTComment) {
            ctComment = (CTComment) objValue;
            strAuthor = ctComment.getAuthor();
            strText = getCommentText(ctComment);
        } else if (objValue instanceof AbstractJsonObject) {
            ListJsonObject obj = (ListJsonObject) objValue;
            strAuthor = obj.getString("author");
            strText = obj.getString("text");
        } else {
            // Any other value becomes text through Equality.asText with the field type name; no
            // author is known, so updateComment uses its default.
            strText = Equality.asText(objValue, fieldTypeName);
        }
        updateComment(comment, strAuthor, strText);
        // One modification is reported even when updateComment finds the text already equal.
        return 1;
    }

    public static boolean updateComment(CTComment ctComment, String strAuthor, String newText) {
        boolean blnModified = false;
        // Nothing is written when the new text is null or equals the joined current text, and then
        // the author is left alone too; for example, merging "Hi" into a comment reading "Hi"
        // returns false.
        if (newText != null && !newText.equals(joinParagraphs(ctComment.getPList()))) {
            if (strAuthor == null) {
                strAuthor = "Sample Author";
            }
            ctComment.setAuthor(strAuthor);
            // delete paragraphs
            for (int k = ctComment.getPList().size() - 1; k >= 0; k--) {
                ctComment.removeP(k);
            }
            // add new value.
            CTP ctP1 = ctComment.addNewP();
            CTR ctR = ctP1.addNewR();
            CTText t = ctR.addNewT();
            t.setStringValue(newText);
            blnModified = true;
        }
        return blnModified;

    }

    /**
     * Stops at the first comment range start in the paragraph whose id matches, moves to the
     * element after it and reads text from there with ChunkReader; returns null when no id
     * matches.
     */
    protected static String findRangeText(XWPFParagraph p, BigInteger id) {
        String strText = null;
        List<CTMarkupRange> listRanges = p.getCTP().getCommentRangeStartList();
        for (CTMarkupRange range : listRanges) {
            if (range.getId().equals(id)) {
                XmlCursor cursor = range.newCursor();
                try {
                    cursor.toNextSibling();
                    strText = ChunkReader.readText(cursor);
                } finally {
                    cursor.dispose();
                }
                break;
            }
        }
        return strText;
    }

    protected static String getCommentText(CTComment comment) {
        List<CTP> listPs = comment.getPList();
        return joinParagraphs(listPs);
    }

    /**
     * Paragraph texts are joined without a separator, so paragraphs "Hi" and "there" give
     * "Hithere", and an empty list gives an empty string.
     */
    protected static String joinParagraphs(List<CTP> listPs) {
        StringBuilder sb = new StringBuilder();
        appendParagraphs(sb, listPs);
        return sb.toString();
    }

    protected static void appendParagraphs(StringBuilder sb, List<CTP> listPs) {
        for (CTP p : listPs) {
            appendRuns(sb, p.getRList());
        }
    }

    /**
     * Joins the text of all runs.
     * 
     * @param listRuns
     *            Runs.
     * @return Text in runs.
     */
    protected static String getRunsText(List<CTR> listRuns) {
        StringBuilder sb = new StringBuilder();
        appendRuns(sb, listRuns);
        return sb.toString();
    }

    /**
     * Append text in listRuns to sb.
     */
    protected static void appendRuns(StringBuilder sb, List<CTR> listRuns) {
        for (CTR r : listRuns) {
            appendTexts(sb, r.getTList());
        }
    }

    /**
     * Append text in listTs to sb.
     */
    protected static void appendTexts(StringBuilder sb, List<CTText> listTs) {
        for (CTText t : listTs) {
            sb.append(t.getStringValue());
        }
    }
}
