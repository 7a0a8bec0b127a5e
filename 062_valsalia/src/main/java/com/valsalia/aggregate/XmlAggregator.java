package com.valsalia.aggregate;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.xml.ComplexTypeDef;
import com.valsalia.xml.ValueHolder;
import com.valsalia.xml.XmlDeclaration;

/**
 * How XMLAGG joins its rows' XML into one sequence (missing from the first commit, written from
 * AggregateFunction): a row's nodes go to the sequence in turn, a document giving its element, and
 * the documents' declarations fold into one: the version they share (none where they differ,
 * which AggregateFunction then sets to 1.0 where standalone is given), standalone no where any
 * says no and yes where all say yes.
 */
public final class XmlAggregator {
    private XmlAggregator() {
    }

    public static XmlDeclaration append(ObjectArrayList items, XmlDeclaration declaration, Object value, String encode) {
        if (value == null)
            return declaration;
        if (value instanceof ValueHolder) {
            ValueHolder holder = (ValueHolder) value;
            for (int i = 0; i < holder.size(); i++)
                declaration = append(items, declaration, holder.getAt(i), encode);
            return declaration;
        }
        if (value instanceof ComplexTypeDef) {
            ComplexTypeDef document = (ComplexTypeDef) value;
            declaration = fold(declaration, document.prefix);
            if (document.complexContent != null)
                items.add(document.complexContent);
            return declaration;
        }
        if (value instanceof XmlDeclaration)
            return fold(declaration, (XmlDeclaration) value);
        items.add(value);
        return declaration;
    }

    private static XmlDeclaration fold(XmlDeclaration into, XmlDeclaration from) {
        if (from == null)
            return into;
        if (into == null) {
            into = new XmlDeclaration();
            into.version = from.version;
            into.encoding = from.encoding;
            into.standalone = from.standalone;
            return into;
        }
        if (into.version != null && !into.version.equals(from.version))
            into.version = null;
        if (Boolean.FALSE.equals(into.standalone) || Boolean.FALSE.equals(from.standalone))
            into.standalone = Boolean.FALSE;
        else if (!(Boolean.TRUE.equals(into.standalone) && Boolean.TRUE.equals(from.standalone)))
            into.standalone = null;
        return into;
    }
}
