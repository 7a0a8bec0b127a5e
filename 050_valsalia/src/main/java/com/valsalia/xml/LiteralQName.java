/*
 * A QName that also carries an attribute value, printed as a name="value" pair. The copy
 * constructor carries both extra fields along with the name parts.
 */
package com.valsalia.xml;

import com.valsalia.concurrent.WriteContext;
import com.valsalia.global.CharWriter;
import java.sql.SQLException;

class LiteralQName extends QName implements QueryPrintable {
   /**
    * When null, writeTo prints nothing at all.
    */
   String value;
   String prefixValue;

   public LiteralQName(String name, boolean resolve,
             NamespaceStack ns) {
      super(name, resolve, ns);
   }

   protected LiteralQName(String localName, String prefix,
             String namespaceUri) {
      super(localName, prefix, namespaceUri);
   }

   /**
    * Copies the three name parts plus value and prefixValue, so the copy prints the same attribute
    * as the source.
    */
   protected LiteralQName(LiteralQName src) {
      super(src.localPart, src.prefix, src.namespaceUri);
      this.value = src.value;
      this.prefixValue = src.prefixValue;
   }

   @Override
   public void writeTo(WriteContext context, CharWriter out,
             String attrPrefix) throws SQLException {
      // For localPart "id" and value "7" this appends a space, id, '=' and then the value as
      // written by XmlUtils.writeAttributeValue.
      if (value != null) {
         out.append(' ');
         out.appendString(localPart);
         out.append('=');
         XmlUtils.writeAttributeValue(out, value);
      }
   }
}
