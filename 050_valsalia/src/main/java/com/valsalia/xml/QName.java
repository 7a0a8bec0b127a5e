/*
 * Holds a qualified name as local part, prefix and namespace URI. It can be built directly,
 * copied, parsed from text split on the first colon, or resolved through a NamespaceStack.
 * Equality and hashing use only localPart and namespaceUri, so names that differ only in prefix
 * are equal. equals also accepts a String, which it compares with localPart alone.
 */
package com.valsalia.xml;

/**
 * <p>
 * A Qualified Name recommended in XML specification.
 * </p>
 */
public class QName {
   public String localPart;   
   protected String prefix;      
   public String namespaceUri; 

   public QName(QName qName) {
      copyFrom(qName);
   }

   /**
    * The fields are shared, not copied: both objects then refer to the same three strings.
    */
   public void copyFrom(QName qName) {
      this.localPart = qName.localPart;
      this.prefix    = qName.prefix;
      this.namespaceUri = qName.namespaceUri;       
   }

   public QName(String localPart, String prefix, String namespaceUri) {
      // A null local part is stored as "", so equals, hashCode and toString never dereference a
      // null localPart.
      if (localPart == null) {
         this.localPart = "";
      } else {
         this.localPart = localPart;
      }
      this.prefix = prefix;
      this.namespaceUri = namespaceUri;
   }   

   @Override
   public final boolean equals(Object obj) {
      if (obj instanceof QName) {
         QName that = (QName) obj;
         return (this.localPart.equals(that.localPart) &&
                 this.namespaceUri.equals(that.namespaceUri));
      }
      else if (obj instanceof String) {
          return this.localPart.equals(obj);
      }
      return false;
   }

   @Override
   public final int hashCode() {
      // XORs the same two fields that equals compares, so equal names hash alike. The prefix is
      // left out for the same reason.
      return localPart.hashCode() ^ namespaceUri.hashCode();
   }

   @Override
   public String toString() {      
      if (localPart.length() == 0) {
         return namespaceUri;
      } else {
         return "{" + localPart + "}" + namespaceUri;
      }
   }

   public static QName parse(String str) throws XmlException {
      String whole  = str;
      String prefix = null;
      String local  = str;
      if (str != null) {
         int i = str.indexOf(':');
         // A colon in the first position leaves no room for a prefix and is rejected below, so
         // ":b" throws err:FOCA0002.
         if (i > 0) {
            prefix = str.substring(0, i);
         } else if (i == 0) {
            throw new XmlException(3, "err:FOCA0002", "QName" + str + "has an empty string as prefix");
         }
         // The increment turns the no-colon result of -1 into 0, so i == 0 below means there is no
         // prefix and the whole string is the local part.
         i++;
         if (i == 0) {
            local = str;
         } else {
            local = str.substring(i);
         }
         // Text ending in a colon, such as "a:", leaves an empty local part and throws. A null
         // input skips every check.
         if (local.length() == 0) {
            throw new XmlException(3, "err:FOCA0002", "QName" + str + "has an empty string as loca part");
         }
      }
      return new QName(whole, prefix, local);
   }   

   public void setLocalName(String localName) {
      this.namespaceUri = localName;
      this.localPart = localName;
      this.prefix = null;
   }

   /**
    * With resolve set, "a:b" puts into prefix the URI the stack returns for "a", and puts "b" into
    * namespaceUri. Without a colon, prefix is "" and namespaceUri is the whole name. In every case
    * localPart keeps the full input text.
    */
   public QName(String name, boolean resolve, NamespaceStack namespaces) {
		this.localPart = name;
		if (resolve) {
			int i = name.indexOf(':');
			if (i >= 0) {
				this.prefix = namespaces.getNamespaceUri(name.substring(0, i));
			} else {
				this.prefix = "";
			}
			i++;
			if (i == 0) {
				this.namespaceUri = name;
			} else {
				this.namespaceUri = name.substring(i);
			}
		} else {
			this.prefix = "";
			this.namespaceUri = name;

		}
	}
}
