/*
 * Adapts an Apache POI XWPFParagraph to the document node model: its runs are the children, each
 * exposed through a fresh RunAdapter, and SqlContext supplies the current paragraph, font and page
 * settings. Writes arrive through insertChild, the two applyTo overloads and assignText, and each
 * returns how many writes it made. copyFrom and copyRuns copy one paragraph into another by
 * walking the source's XML children in order. They reuse destination runs by position and map
 * style, comment and bookmark ids through the destination DocxNode. applyPageLayout works on the
 * whole document's section properties rather than on the paragraph.
 */
package com.valsalia.sql.word;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.json.JsonList;
import com.dorlafen.json.JsonObject;
import com.dorlafen.json.page.PageSetup;

import java.math.BigInteger;
import java.sql.SQLException;
import java.util.List;

import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFHyperlinkRun;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFSDT;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBody;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHyperlink;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTMarkupRange;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageSz;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTProofErr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRunTrackChange;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtBlock;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSimpleField;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSmartTagRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STPageOrientation;

public class WordParagraph extends WordNode {
    /**
     * Owning document node; copyFrom and copyMarkupRange ask the destination's context to
     * translate ids that come from the source's context.
     */
    DocxNode context;
    XWPFParagraph paragraph;

    @Override
    protected Object getElement() {
        return paragraph;
    }

    /**
     * Builds a new adapter on every call; i must be below the run count, or List.get throws
     * IndexOutOfBoundsException.
     */
    protected RunAdapter runAt(int i) {
        return new RunAdapter(this, i, paragraph.getRuns().get(i));
    }

    public WordParagraph(DocxNode context, XWPFParagraph paragraph) {
        this.context = context;
        this.paragraph = paragraph;
    }

    @Override
    public String getText() {
        return paragraph.getText();
    }

    @Override
    public void collectCells(AbstractObjectList list) {
        List runs = paragraph.getRuns();
        for(int i = 0; i < runs.size(); i++){
            list.append(runAt(i));
        }
    }

    /**
     * Created on the first getAlignmentMap call and reused afterwards; keys are the
     * ParagraphAlignment constant names in upper case.
     */
    private static ObjectHashMap alignmentMap;
    private static ObjectHashMap getAlignmentMap() {
        if (alignmentMap == null) {
            alignmentMap = new ObjectHashMap(16, true);
            alignmentMap.put("LEFT", ParagraphAlignment.LEFT);
            alignmentMap.put("RIGHT", ParagraphAlignment.RIGHT);
            alignmentMap.put("CENTER", ParagraphAlignment.CENTER);
            alignmentMap.put("BOTH", ParagraphAlignment.BOTH);
            alignmentMap.put("DISTRIBUTE", ParagraphAlignment.DISTRIBUTE);
            alignmentMap.put("HIGH_KASHIDA", ParagraphAlignment.HIGH_KASHIDA);
            alignmentMap.put("LOW_KASHIDA", ParagraphAlignment.LOW_KASHIDA);
            alignmentMap.put("MEDIUM_KASHIDA", ParagraphAlignment.MEDIUM_KASHIDA);
            alignmentMap.put("NUM_TAB", ParagraphAlignment.NUM_TAB);
            alignmentMap.put("THAI_DISTRIBUTE", ParagraphAlignment.THAI_DISTRIBUTE);
        }
        return alignmentMap;
    }

    /**
     * Returns null both when the setting has no alignment and when the text is not a map key, e.g.
     * "CENTER" gives ParagraphAlignment.CENTER while "middle" gives null.
     */
    public static ParagraphAlignment parseAlignment(ParagraphSettings paragraphConfig) throws SQLException {
        ParagraphAlignment alignment = null;
        String s = paragraphConfig.getAlignment();
        if (s != null) {
            alignment = (ParagraphAlignment)getAlignmentMap().lookup(s);
            if (alignment != null) {
                return alignment;
            }
        }
        return null;
    }

    @Override
    protected CellValue insertChild(int index, Object newValue, SqlContext ctx, String name) throws SQLException {
        String text = ValueConverter.toStringValue(newValue, name);
        XWPFRun run = insertRunWithText(paragraph, index, text);
        FontStyle fontConfig = ctx.currentTextFormat;
        FontSetting fontSetting = ctx.currentFont;
        run.setBold(fontConfig.isBold());
        String color = fontConfig.getColor();
        if (color != null) {
            run.setColor(color);
        }
        if (fontSetting.getName() != null) {
            run.setFontFamily(fontSetting.getName());
        }
        run.setFontSize(fontConfig.getFontSize());
        run.setItalic(fontConfig.isItalic());
        run.setShadow(fontConfig.isShadow());
        run.setStrikeThrough(fontConfig.isStrike());
        run.setUnderline(RunAdapter.toUnderline(fontConfig));
        return new RunAdapter(this, index, run);
    }

    @Override
    protected boolean canApply() {
        return true;
    }

    @Override
    public int getChildCount(){
        return paragraph.getRuns().size();
    }

    @Override
    public CellValue getChild(int i){
        return runAt(i);
    }

    @Override
    protected void removeChildAt(int i) throws SQLException {
        paragraph.removeRun(i);
    }

    @Override
    public JsonObject toJson() {
        JsonList l = new JsonList();
        l.put("text", paragraph.getText());
        return l;
    }

    @Override
    public int applyTo(SqlContext ctx) throws SQLException {
        int writeCount = 0;
        ParagraphSettings paragraphConfig = ctx.currentParagraph;
        ParagraphAlignment alignment = parseAlignment(paragraphConfig);
        if (alignment != null && alignment != paragraph.getAlignment()) {
            paragraph.setAlignment(alignment);
            writeCount++;
        }
        if (paragraphConfig.hasKey("indentationFirstLine") && paragraph.getIndentationFirstLine() != paragraphConfig.getInt("indentationFirstLine")) {
            paragraph.setIndentationFirstLine(paragraphConfig.getInt("indentationFirstLine"));
            writeCount++;
        }
        if (paragraphConfig.isWordWrapped() != paragraph.isWordWrapped()) {
            paragraph.setWordWrapped(paragraphConfig.isWordWrapped());
            writeCount++;
        }
        return writeCount;
    }

    /**
     * A null string or any parse failure yields null, and the caller then leaves that margin
     * alone.
     */
    private static BigInteger parseTwips(String s) {
        if (s != null) {
            try {
                return twipsOf(Float.parseFloat(s));
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private static BigInteger twipsOf(float f) {
        return BigInteger.valueOf(toTwips(f));
    }

    /**
     * Scales by 144/2.54 (about 56.69 per unit) and adds 0.5 before truncating, e.g. 25.4 gives
     * 1440, and 10 gives 566.93 + 0.5, truncated to 567.
     */
    private static long toTwips(float mm) {
        return (long)(mm * 144.0F / 2.54F + 0.5);
    }

    /**
     * Returns at once unless at least one of head, foot, leftMargin or rightMargin is present, so
     * a page setting with only size or rotation changes nothing. The section and margin elements
     * are created when missing.
     */
    public static void applyPageLayout(XWPFDocument doc, SqlContext ctx) {
        PageSetup page = ctx.currentPage;
        if (!page.hasKey("head") && !page.hasKey("foot") && !page.hasKey("leftMargin") && !page.hasKey("rightMargin")) {
            return;
        }
        CTBody body = doc.getDocument().getBody();
        CTSectPr sectPr = body.isSetSectPr()? body.getSectPr() : body.addNewSectPr();
        CTPageMar pgMar = sectPr.getPgMar();
        if (pgMar == null) {
            pgMar = sectPr.addNewPgMar();
        }
        // Each margin is written only when its value parses and differs from the current one; head
        // and foot set the top and bottom margins.
        if (page.hasKey("head") && parseTwips(page.getString("head")) != null && !parseTwips(page.getString("head")).equals(pgMar.getTop())) {
            pgMar.setTop(parseTwips(page.getString("head")));
        }
        if (page.hasKey("foot") && parseTwips(page.getString("foot")) != null && !parseTwips(page.getString("foot")).equals(pgMar.getBottom())) {
            pgMar.setBottom(parseTwips(page.getString("foot")));
        }
        if (page.hasKey("leftMargin") && parseTwips(page.getString("leftMargin")) != null && !parseTwips(page.getString("leftMargin")).equals(pgMar.getLeft())) {
            pgMar.setLeft(parseTwips(page.getString("leftMargin")));
        }
        if (page.hasKey("rightMargin") && parseTwips(page.getString("rightMargin")) != null && !parseTwips(page.getString("rightMargin")).equals(pgMar.getRight())) {
            pgMar.setRight(parseTwips(page.getString("rightMargin")));
        }
        // Width and height go through the same twips conversion as the margins.
        int[] size = NumberUtil.parseDimensions(page.getString("size"));
        if (size != null) {
            CTPageSz pgSz = sectPr.isSetPgSz()? sectPr.getPgSz() : sectPr.addNewPgSz();
            pgSz.setW(twipsOf((float)size[0]));
            pgSz.setH(twipsOf((float)size[1]));
        }
        // Orientation is written when no page size exists yet or the rotation is 90 modulo 180.
        // Rotations of 0 or 180 give PORTRAIT; 90 or 270 give LANDSCAPE. Only the orient attribute
        // changes; width and height keep their values.
        if (!sectPr.isSetPgSz() || page.getRotate() % 180 == 90) {
            CTPageSz pgSz = sectPr.isSetPgSz()? sectPr.getPgSz() : sectPr.addNewPgSz();
            if (page.getRotate() % 180 == 0) {
                pgSz.setOrient(STPageOrientation.PORTRAIT);
            } else {
                pgSz.setOrient(STPageOrientation.LANDSCAPE);
            }
        }
    }

    /**
     * Matches a run's whole text exactly, not a substring, and returns the first match; a null
     * string or no match gives -1.
     */
    public static int indexOfRunText(XWPFParagraph paragraph, String str) {
        if (str != null) {
            List runs = paragraph.getRuns();
            for (int i = 0; i < runs.size(); i++) {
                XWPFRun run = (XWPFRun)runs.get(i);
                if (!str.equals(run.text())) {
                    continue;
                }
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies runs, style and paragraph properties from src onto dest, reusing dest runs by
     * position. maxRuns starts as the smaller of the two run counts. copyRuns overwrites dest runs
     * below it and appends beyond it, and the walk repeats while pos stays below maxRuns.
     */
    protected static void copyFrom(WordParagraph dest, WordParagraph src) throws SQLException {
        if (dest.paragraph == src.paragraph) {
            return;
        }
        List destRuns = dest.paragraph.getRuns();
        int destRunCount = destRuns.size();
        int srcRunCount = src.paragraph.getRuns().size();
        int maxRuns = srcRunCount > destRunCount? destRunCount : srcRunCount;
        int pos = 0;
        while (pos < maxRuns) {
            pos = copyRuns(dest, destRuns, maxRuns, src.context, src, pos, src.paragraph.getCTP());
        }
        // When the walk counted a different number of runs, both counts are raised to at least
        // pos. E.g. dest has 2 runs and src has 4: the walk overwrites two and appends two, pos
        // becomes 4, both counts become 4, and nothing more is added below.
        if (pos != maxRuns) {
            maxRuns = pos;
            if(maxRuns > destRunCount){
                destRunCount = maxRuns;
            }
            if(maxRuns > srcRunCount){
                srcRunCount = maxRuns;
            }
        }
        // E.g. dest has 5 runs and src has 3: pos ends at 3, the counts still differ, and dest
        // runs 4 and 3 are removed so dest keeps 3.
        if (destRunCount != srcRunCount) {
            if (maxRuns < srcRunCount) {
                for(int i = maxRuns; i < srcRunCount; i++){
                    appendRun(dest, src.runAt(i));
                }
            } else {
                // Removing from the highest index down keeps the indexes still to be removed
                // valid.
                for(int i = destRunCount-1; i >= maxRuns; i--){
                    dest.paragraph.removeRun(i);
                }
            }
        }
        String styleID = src.paragraph.getStyleID();
        if (styleID != null) {
            // The source style id is translated through the destination context before it is set
            // on dest.
            String mappedStyle = (String)dest.context.mapReference(src.context, 109, (Object)styleID);
            dest.paragraph.setStyle(mappedStyle);
        }
        if (src.paragraph.getCTP().getPPr() != null) {
            // A pPr element is created first when dest has none, then replaced by the source's
            // properties.
            if (dest.paragraph.getCTP().getPPr() == null) {
                dest.paragraph.getCTP().addNewPPr();
            }
            dest.paragraph.getCTP().setPPr(src.paragraph.getCTP().getPPr());
        }
    }

    /**
     * @return next position
     */
    protected static int copyRuns(WordParagraph dest, List destRuns, int maxRuns, DocxNode srcContext, WordParagraph src, int pos, XmlObject object) throws SQLException {
        // Walks the direct child elements of object in document order. Each run-bearing child
        // copies src.runAt(pos) and then advances pos, so pos must keep pace with src's run list.
        // Dest runs below maxRuns are overwritten; past it, null is passed as the target, as
        // appendRun does.
        XmlCursor c = object.newCursor();
        c.selectPath("child::*");
        while (c.toNextSelection()) {
            XmlObject o = c.getObject();
            if (o instanceof CTR) {
                RunAdapter.copyRun(dest, pos < maxRuns? (XWPFRun)destRuns.get(pos) : null, src.runAt(pos));
                pos++;
            } else if (o instanceof CTHyperlink) {
                RunAdapter.copyRun(dest, pos < maxRuns? (XWPFRun)destRuns.get(pos) : null, src.runAt(pos));
                pos++;
            } else if (o instanceof CTSimpleField) {
                RunAdapter.copyRun(dest, pos < maxRuns? (XWPFRun)destRuns.get(pos) : null, src.runAt(pos));
                pos++;
            } else if (o instanceof CTSdtBlock) {
                new XWPFSDT((CTSdtBlock)o, dest.paragraph.getBody());
            } else if (o instanceof CTSdtRun) {
                new XWPFSDT((CTSdtRun)o, dest.paragraph.getBody());
            } else if (o instanceof CTRunTrackChange) {
                //add all the Runs touched by the track change
                for (CTR r: ((CTRunTrackChange)o).getRArray()) {
                    // Each run inside the track change takes one position.
                    RunAdapter.copyRun(dest, pos < maxRuns? (XWPFRun)destRuns.get(pos) : null, src.runAt(pos));
                    pos++;
                }
            } else if (o instanceof CTSmartTagRun) {
                // Smart tags nest runs, so the walk recurses with the current pos and continues
                // from the position it returns.
                pos = copyRuns(dest, destRuns, maxRuns, srcContext, src, pos, o);
            } else if (o instanceof CTMarkupRange) {
                copyMarkupRange(dest, srcContext, (CTMarkupRange)o);
            } else if (o instanceof CTPPr) {
                // paragraph properties are copied by copyFrom
            } else if (o instanceof CTProofErr) {
                CTProofErr proofErr = (CTProofErr)o;
                // Only the proof-error type is carried over, as a new element appended to the dest
                // paragraph.
                dest.paragraph.getCTP().addNewProofErr().setType(proofErr.getType());
            } else {
                // other elements are ignored
            }
        }
        // Releases the cursor once the walk is finished.
        c.dispose();
        return pos;

    }

    /**
     * Recreates comment-range and bookmark markers in dest, matching the element's local name
     * without regard to case. Comment ids go through mapReference with kind 4 and bookmark ids
     * through mapId; bookmark starts also keep their name. Other names add nothing. If a mapping
     * gives null, the marker is still added but without an id.
     */
    protected static void copyMarkupRange(WordParagraph dest, DocxNode srcContext, CTMarkupRange o) {
        CTP cTP = dest.paragraph.getCTP();
        String localName = o.getDomNode().getLocalName();
        CTMarkupRange range = null;
        BigInteger id = null;
        if (localName.equalsIgnoreCase("commentRangeStart")) {
            range = cTP.addNewCommentRangeStart();
            id = (BigInteger)dest.context.mapReference(srcContext, 4, o.getId());
        } else if (localName.equalsIgnoreCase("commentRangeEnd")) {
            range = cTP.addNewCommentRangeEnd();
            id = (BigInteger)dest.context.mapReference(srcContext, 4, o.getId());
        } else if (localName.equalsIgnoreCase("bookmarkStart")) {
            CTBookmark bookmarkStart = cTP.addNewBookmarkStart();
            bookmarkStart.setName(((CTBookmark)o).getName());
            range = bookmarkStart;
            id = (BigInteger)dest.context.mapId(srcContext, o.getId());
        } else if (localName.equalsIgnoreCase("bookmarkEnd")) {
            range = cTP.addNewBookmarkEnd();
            id = (BigInteger)dest.context.mapId(srcContext, o.getId());
        }
        if (id != null) {
            range.setId(id);
        }
    }

    protected static XWPFRun appendRun(WordParagraph dest, RunAdapter src) throws SQLException {
        return RunAdapter.copyRun(dest, null, src);
    }

    /**
     * Positions at or past the run count append instead of inserting, so pos may exceed the
     * current count.
     */
    protected static XWPFRun insertRun(WordParagraph dest, int pos, RunAdapter src) throws SQLException {
        if(pos >= dest.paragraph.getRuns().size()){
            return appendRun(dest, src);
        } else {
            XWPFRun newRun = dest.paragraph.insertNewRun(pos);
            return RunAdapter.copyRun(dest, newRun, src);
        }
    }

    protected static XWPFRun createRunWithText(XWPFParagraph paragraph, String text) {
        XWPFRun run = paragraph.createRun();
        // A null text becomes an empty string in the new run.
        run.setText(text != null ? text : "");
        return run;
    }

    protected static XWPFRun insertRunWithText(XWPFParagraph paragraph, int pos, String text) {
        if(pos >= paragraph.getRuns().size()){
            return createRunWithText(paragraph, text);
        }
        XWPFRun run = paragraph.insertNewRun(pos);
        run.setText(text != null ? text : "");
        return run;
    }

    @Override
    public int applyTo(Object newValue, SqlContext ctx, String name) throws SQLException {
        // Each case handled here returns 1 whether or not anything changed.
        if (newValue instanceof WordParagraph) {
            copyFrom(this, (WordParagraph)newValue);
            return 1;
        }
        if (newValue instanceof JsonObject) {
            // A JSON value is unwrapped to its "text" entry when present. Without that entry, or
            // when the entry is null, the value matches neither type below and goes to the
            // superclass.
            JsonList c = (JsonList)newValue;
            String s = c.getString("text");
            if (s != null || c.containsKey("text", true)) {
                newValue = s;
            }
        }
        if (newValue instanceof RunAdapter || newValue instanceof String) {
            List runs = paragraph.getRuns();
            // Removes every run except the first, counting down so lower indexes stay valid.
            for(int i = runs.size()-1; i > 0; i--){
                paragraph.removeRun(i);
            }
            if (newValue instanceof String) {
                String text = (String)newValue;
                if (runs.size() > 0) {
                    // The new text run is inserted in front of the old first run, which then sits
                    // at index 1 and is removed, leaving exactly one run.
                    XWPFRun run = paragraph.insertNewRun(0);
                    run.setText(text != null ? text : "");
                    paragraph.removeRun(1);
                } else {
                    createRunWithText(paragraph, text);
                }
            } else {
                RunAdapter text = (RunAdapter)newValue;
                // A RunAdapter is copied into the remaining first run, or appended when the
                // paragraph had no runs.
                if (runs.size() > 0) {
                    RunAdapter.copyRun(this, (XWPFRun)runs.get(0), text);
                } else {
                    appendRun(this, text);
                }
            }
            return 1;
        }
        return super.applyTo(newValue, ctx, name);
    }

    /**
     * Spreads value over the existing cells, using each cell's text as an anchor. If the
     * cells give "Hello " and "world", the value "Hi world" ends cell 0 where "world" starts: cell
     * 0 becomes "Hi " and the last cell gets "world". Returns the write count, and 0 when the text
     * already matches.
     */
    public int assignText(String value, SqlContext ctx, String name) throws SQLException {
        int writeCount = 0;
        // offset marks where the unassigned part of value starts; the loop stops when the runs or
        // the value run out.
        if (!ValueConverter.stringEquals(getText(), value, false)) {
            int offset = 0;
            int index;
            loop: for (index = 0; index < getChildCount() && offset < value.length(); index++) {
                String cn = getChild(index).getText();
                // The last run reached takes the whole rest of the value.
                if (index == getChildCount()-1) {
                    writeCount += getChild(index).applyTo(value.substring(offset), ctx, name);
                } else {
                    int cnLen = cn != null? cn.length() : 0;
                    int pos = cnLen > 0? value.indexOf(cn, offset) : offset;
                    // The run's old text sits exactly at offset, so that run is left untouched and
                    // skipped over.
                    if (pos == offset && cnLen > 0) {
                        offset += cnLen;
                    } else {
                        if (pos <= offset) {
                            // the cell's old text is not ahead: end this cell where a later cell's text starts
                            for (int k = index+1; k < getChildCount(); k++) {
                                String next = getChild(k).getText();
                                // A null or empty text gives a position at or before offset, so
                                // that run is passed over in this search.
                                int newPos = next != null? value.indexOf(next, offset) : pos;
                                if (newPos > offset) {
                                    writeCount += getChild(index).applyTo(value.substring(offset, newPos), ctx, name);
                                    offset = newPos;
                                    continue loop;
                                }
                                // No later text lies ahead, so this cell takes all the rest and
                                // offset moves to the end, which ends the loop.
                                if (k == getChildCount()-1) {
                                    writeCount += getChild(index).applyTo(value.substring(offset), ctx, name);
                                    offset = value.length();
                                }
                            }
                            continue loop;
                        }
                        // The old text lies further on, so the cell takes everything up to and
                        // including it. E.g. cell text "world" with value "Hi world!" at offset 0:
                        // pos is 3, the cell gets "Hi world" and offset moves to 8.
                        writeCount += getChild(index).applyTo(value.substring(offset, pos+cnLen), ctx, name);
                        offset = pos + cnLen;
                    }
                }
            }
            // Runs never reached are each passed null through their applyTo, and those writes are
            // counted too.
            while(index < getChildCount()) {
                writeCount += getChild(index).applyTo(null, ctx, name);
                index++;
            }
        }
        return writeCount;
    }

    /**
     * Returns the first hyperlink run with this hyperlink id, or null; id must be non-null because
     * equals is called on it.
     */
    protected static XWPFHyperlinkRun findHyperlinkRun(XWPFParagraph paragraph, String id) {
        for (XWPFRun run : paragraph.getRuns()) {
            if (run instanceof XWPFHyperlinkRun) {
                if (id.equals(((XWPFHyperlinkRun)run).getHyperlinkId())) {
                    return (XWPFHyperlinkRun)run;
                }
            }
        }
        return null;
    }
}
