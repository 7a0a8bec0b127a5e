package com.valsalia.sql.excel;

import com.valsalia.xml.XmlElement;

// Collects the text of the t runs of an XLSX rich text element.
class RichTextParser
{
    /**
     * Concatenated text of the t runs.
     */
    String text;

    /**
     * Only leading element children are read, because the loop stops at the first child that is
     * not an XmlElement. rPr runs are skipped.
     */
    RichTextParser(XmlElement richText, FontInfo[] fonts)
    {
        Object child;
        StringBuffer parts = new StringBuffer();
        for (int i = 0; (child = richText.getChild(i)) instanceof XmlElement; i++)
        {
            XmlElement element = (XmlElement) child;
            if ("rPr".equals(element.getQualifiedName()))
                continue;
            if ("t".equals(element.getQualifiedName()))
                parts.append((String) element.getContent());
        }
        text = parts.toString();
    }
}
