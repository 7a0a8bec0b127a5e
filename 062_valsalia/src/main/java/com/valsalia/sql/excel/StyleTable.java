/*
 * Loads an xlsx stylesheet element into lists by table, with custom number formats in a map keyed
 * by numFmtId text. Once fonts through cellStyleXfs are loaded, each xf entry gets its pattern and
 * formatter from that map, or the default format when no custom entry exists. getEntry finds
 * entries through getTable, using the same tag numbers that were passed to StyleLoader. addCellXf
 * and getOrAddNumFmtId add new entries, and addCellXf also edits stylesXml and marks the
 * destination source opened.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectHashtable;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlParser;

import java.sql.SQLException;

// Cached tables of an xlsx stylesheet.
class StyleTable
{
    /**
     * Kept so that addCellXf can add xf elements to the stylesheet.
     */
    protected XmlElement        stylesXml;
    /**
     * Stays null when the stylesheet has no numFmts element.
     */
    protected ObjectHashtable numberFormatsById;
    protected ObjectArrayList fonts;
    protected ObjectArrayList fills;
    protected ObjectArrayList borders;
    protected ObjectArrayList cellXfs;
    protected ObjectArrayList cellStyleXfs;
    protected ObjectArrayList dxfs;
    protected ObjectArrayList tableStyles;
    protected ObjectArrayList colors;

    // Loads the style tables needed for Excel cell styles and number formats.

    StyleTable(XmlElement xml, FontInfo[] fonts, com.valsalia.xml.parse.XmlParser parser) throws SQLException
    {
        stylesXml = xml;
        XmlElement formatsXml = XmlParser.getChild(xml, "numFmts");
        // Custom number formats keyed by numFmtId.
        if (formatsXml != null)
            numberFormatsById = StyleLoader.loadNumFmtMap(13,
                                                          formatsXml, fonts, "numFmtId", parser);
        this.fonts = StyleLoader.loadList(0, xml, fonts);
        this.fills = StyleLoader.loadList(1, xml, fonts);
        this.borders = StyleLoader.loadList(2, xml, fonts);
        this.cellXfs = StyleLoader.loadList(3, xml, fonts);
        this.cellStyleXfs = StyleLoader.loadList(4, xml, fonts);
        int i;
        // Custom formats must already be loaded here, because applyNumberFormat looks each
        // numFmtId up in numberFormatsById. A cell's style index points into cellXfs.
        if (cellXfs != null)
            for (i = 0; i < cellXfs.size(); i++)
                applyNumberFormat((NumberFormatRecord) cellXfs.getElement(i));
        if (cellStyleXfs != null)
            for (i = 0; i < cellStyleXfs.size(); i++)
                applyNumberFormat((NumberFormatRecord) cellStyleXfs.getElement(i));

        // These tables are loaded after format resolution and play no part in it.
        this.dxfs = StyleLoader.loadList(5, xml, fonts);
        this.tableStyles = StyleLoader.loadList(6, xml, fonts);
        this.colors = StyleLoader.loadList(7, xml, fonts);
    }

    private void applyNumberFormat(NumberFormatRecord r) throws SQLException
    {
        XlsxNumberFormat nf = null;

        // Only entries with a numFmtId greater than 0 need format resolution.
        if (r.numFmtId > 0)
        {

            // Map keys are strings, so an id of 164 is looked up as "164".
            nf = numberFormatsById != null ? (XlsxNumberFormat) numberFormatsById.get(String.valueOf(r.numFmtId)) : null;

            if (nf != null)
            {
                r.formatCode = nf.format.pattern;

                if (nf.format.isNumber)
                {
                    r.formatter = nf.format.getNumberFormat();
                    // Number formats also record whether their text round-trips; date formats get
                    // only a date formatter.
                    r.noRoundTrip = !nf.format.roundTrips;
                }
                else if (nf.format.isDate)
                {
                    r.formatter = nf.format.getDateFormat();
                }
            }
            else
            {
                // An id greater than 0 with no custom entry gets the default format for that
                // record.
                NumberFormatRecord.setDefaultFormat(r, null);
            }
        }
    }

    private Object getTable(int tagid)
    {
        // Tag numbers match those given to StyleLoader (0 to 7 for lists, 13 for the number-format
        // map); any other tag gives null.
        Object a = null;

        switch (tagid)
        {
        case 0:
            a = fonts;
            break;
        case 1:
            a = fills;
            break;
        case 2:
            a = borders;
            break;
        case 3:
            a = cellXfs;
            break;
        case 4:
            a = cellStyleXfs;
            break;
        case 5:
            a = dxfs;
            break;
        case 6:
            a = tableStyles;
            break;
        case 7:
            a = colors;
            break;
        case 13:
            a = numberFormatsById;
            break;
        default:
            break;
        }

        return a;
    }

    /**
     * Returns the index of the first xf with the same numFmtId, or appends a new xf element and
     * record and returns its index.
     */
    protected int addCellXf(int numfmtId, com.valsalia.xml.parse.FileSource dst, FontInfo[] fonts) throws SQLException
    {
        // Creates the cellXfs element when the stylesheet has none.
        if (this.cellXfs == null)
        {
            XmlElement xe = new XmlElement("cellXfs");
            stylesXml.addChild(xe);
            // The list is rebuilt from the newly added, still empty element, so later appends have
            // a list to go into.
            this.cellXfs = StyleLoader.loadList(3, stylesXml, fonts);
        }

        int styleId;

        for (int i = 0; i < this.cellXfs.size(); i++)
        {
            NumberFormatRecord nf = (NumberFormatRecord) this.cellXfs.getElement(i);
            // Only numFmtId is compared, so an existing xf with a different font, fill or border
            // is reused.
            if (nf.numFmtId == numfmtId)
            {
                return i;
            }
        }

        NumberFormatRecord nf = new NumberFormatRecord();

        nf.numFmtId = numfmtId;
        applyNumberFormat(nf);

        XmlElement cellXfs = XmlParser.getChild(stylesXml, "cellXfs");
        XmlElement xe = new XmlElement("xf");
        cellXfs.addChild(xe);
        xe.setAttribute("numFmtId", "" + nf.numFmtId);
        xe.setAttribute("fontId", "" + nf.fontId);
        xe.setAttribute("fillId", "" + nf.fillId);
        xe.setAttribute("borderId", "" + nf.borderId);

        dst.setOpened(true);

        // The add, the count attribute and the returned index are all done under the list's lock,
        // so the index points at this entry; a size of 3 after the add returns 2.
        synchronized (this.cellXfs)
        {
            this.cellXfs.add(nf);
            cellXfs.setAttribute("count", "" + this.cellXfs.size());
            styleId = this.cellXfs.size() - 1;
        }

        return styleId;
    }

    protected Object getEntry(int tagid, int index)
    {
        Object a = this.getTable(tagid);

        if (a instanceof ObjectArrayList)
        {
            ObjectArrayList al = (ObjectArrayList) a;
            // An index past the end of a list gives null.
            if (al.size() > index)
                return al.getElement(index);
        }
        else if (a instanceof ObjectHashtable)
        {
            // Map tables are looked up with the index as a string key.
            return ((ObjectHashtable) a).get(index + "");
        }

        return null;
    }

    // Finds the number-format identifier of a pattern or adds the pattern under a new one.

    protected int getOrAddNumFmtId(String pattern)
    {
        // The pattern is looked up in reverse to find an existing key, which is parsed back to an
        // int.
        Object key = this.numberFormatsById.getKey(pattern);
        if (key != null)
            return Integer.parseInt((String) key);

        // With "165" and "166" already taken, the loop settles on 167 and the pattern is stored
        // under "167".
        int id = 165;

        // New identifiers are taken from 165 upward, skipping those in use.
        while (true)
        {
            key = String.valueOf(id);

            if (numberFormatsById.containsKey(key))
            {
                id++;

                continue;
            }
            else
            {
                break;
            }
        }

        numberFormatsById.put(key, pattern);

        return id;
    }
}
