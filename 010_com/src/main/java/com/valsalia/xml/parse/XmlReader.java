/*
 * Reads XML into documents through pooled parsers, and treats an element's child elements as rows
 * whose values are addressed by path expressions gathered into an XPathSet. selectElement builds
 * such a set from the element's attributes or from the names found under its children. The get,
 * insert, update, rename and remove methods then walk those paths one step at a time, recursing
 * with index as the current step, and attribute paths stop one step early, at length-2. Static
 * encoding alias and signature tables are filled once in the static initializer. Each reader
 * instance keeps its own pools of idle parsers and XPath compilers, each locked on its own list.
 */
package com.valsalia.xml.parse;

import com.dorlafen.codec.Base64Decoder;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.WorkerPool;
import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.LinkedObjectList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectIntHashMap;
import com.dorlafen.global.ObjectListBase;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.StringCodec;
import com.dorlafen.global.TextBuffer;
import com.valsalia.aggregate.Operators;
import com.valsalia.storage.PositionedStorage;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.VfsEntry;
import com.valsalia.util.TextUtil;
import com.valsalia.xml.Attribute;
import com.valsalia.xml.CDataSection;
import com.valsalia.xml.Document;
import com.valsalia.xml.Fragment;
import com.valsalia.xml.XQueryException;
import com.valsalia.xml.XmlAttribute;
import com.valsalia.xml.XmlBinder;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.DocumentRef;
import com.valsalia.xml.XmlUtil;
import com.valsalia.xml.xpath.XPathCompiler;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * Instances own the two pools and the storage config handed to new parsers. The static helpers
 * need no instance, and parsers created by the static parse methods get no owning reader.
 */
public class XmlReader {

   /**
    * Maps declared XML encoding names to Java charset names, and toJavaEncoding reads it. It is
    * filled once in the static initializer and never changed afterwards.
    */
   private static EncodingMap encodingAliases = new EncodingMap(640, true);
   // Leading bytes of a document; each row pairs with the entry of encodingNames at the same index.
   protected static final byte[][] encodingSignatures;
   /**
    * Has eight entries, one for each of the eight signature rows, and several rows share the same
    * name.
    */
   protected static final String[] encodingNames;
   /**
    * Holds the connection given to the constructor. release() sets it to null.
    */
   WorkerPool owner;
   /**
    * Given to each parser that borrowParser creates. After release() it is null, so parsers
    * created from then on receive a null config.
    */
   StorageConfig config;
   /**
    * A null value marks the reader as released. The pool methods lock the list object itself
    * rather than the reader.
    */
   private LinkedObjectList parserPool = new LinkedObjectList();
   /**
    * release() does not touch this pool, so XPath compilers can still be borrowed and returned
    * after a release.
    */
   private LinkedObjectList xpathPool = new LinkedObjectList();

   /**
    * Looks the name up in the alias table and returns the Java name it maps to, or the name
    * unchanged when there is no entry. A null name gives null. For example, "ISO-8859-1" becomes
    * "ISO8859_1", "UTF-8" becomes "UTF8", and a name missing from the table comes back as given.
    */
   public static String toJavaEncoding(String name) {
      if (name == null) {
         return null;
      } else {
         String javaName = (String)encodingAliases.get(name);
         return javaName != null?javaName:name;
      }
   }

   @Override
   protected void finalize() {
      // Lets a reader that is garbage-collected without an explicit release still drop its pooled
      // parsers.
      this.release();
   }

   /**
    * True once release() has run, because release() is the only shown code that sets parserPool to
    * null.
    */
   protected boolean isReleased() {
      return this.parserPool == null;
   }

   /**
    * Can be called more than once, since a second call finds the pool already null and skips the
    * clear. It synchronizes on the reader, while borrowing and returning lock the pool list, so
    * the two do not exclude each other.
    */
   public synchronized void release() {
      if(this.parserPool != null) {
         this.parserPool.clear();
         this.parserPool = null;
      }

      this.owner = null;
      this.config = null;
   }

   // Keeps at most 30 idle parsers for reuse.
   protected void returnParser(XmlParser parser) {
      // Copying the field into a local means the null check, the lock and the add all act on the
      // same list, even if release() sets the field to null in the meantime.
      LinkedObjectList pool = this.parserPool;
      if(pool != null) {
         synchronized(pool) {
            // When the pool already holds 30 parsers, the returned one is not kept and is left for
            // garbage collection.
            if(pool.size() < 30) {
               pool.add(parser);
            }

         }
      }
   }

   /**
    * Reuses the oldest idle parser if there is one, and otherwise creates a new parser bound to
    * this reader and its current config. After release() the pool is null, so every call creates a
    * new parser.
    */
   private XmlParser borrowParser() {
      LinkedObjectList pool = this.parserPool;
      if(pool != null) {
         synchronized(pool) {
            if(pool.size() > 0) {
               return (XmlParser)pool.removeFirst();
            }
         }
      }

      // Also reached when the pool exists but is empty.
      return new XmlParser(this, this.config);
   }

   /**
    * Borrows a parser and lets it parse the entry from the given storage. Nothing in this method
    * puts the parser back into the pool.
    */
   public FileSource parse(VfsEntry f, PositionedStorage storage, boolean validate) throws XQueryException {
      return this.borrowParser().parseInput(f, storage, validate);
   }

   /**
    * Works without a reader instance: the parser gets a null owner and the caller's config, and it
    * never enters a pool.
    */
   public static FileSource parseWithConfig(VfsEntry f, PositionedStorage storage, boolean validate, StorageConfig config) throws XQueryException {
      return (new XmlParser(null, config)).parseInput(f, storage, validate);
   }

   /**
    * Parses with a throwaway parser and a default StorageConfig built from zero and nulls. An
    * XQueryException is turned into an SQLException with the same message and the same error code
    * that parseString uses.
    */
   public static Document parseStream(InputStream stream) throws SQLException {
      try {
         StorageConfig e = new StorageConfig(0, null, null, null);
         return (new XmlParser(null, e)).parseStream(stream);
      } catch (XQueryException ex) {
         throw ErrorFactory.create(ex.getMessage(), 139264);
      }
   }

   /**
    * Hands the XML text to the parser's parseUri. Errors are converted exactly as in parseStream.
    */
   public static Document parseString(String xml) throws SQLException {
      try {
         StorageConfig e = new StorageConfig(0, null, null, null);
         return (new XmlParser(null, e)).parseUri(xml);
      } catch (XQueryException ex) {
         throw ErrorFactory.create(ex.getMessage(), 139264);
      }
   }

   /**
    * Wraps the text in a CONTENT element so that plain text or several sibling nodes parse as one
    * document, then returns that root's content. For example, "a<b/>" is parsed as
    * "<CONTENT>a<b/></CONTENT>".
    */
   public static Fragment parseContent(String content) throws SQLException {
      return parseString("<CONTENT>" + content + "</CONTENT>").root.getContent();
   }

   /**
    * Uses the same cap of 30 idle entries as the parser pool. It locks the field directly, which
    * works because this pool is never set to null.
    */
   protected void returnXPathContext(XPathCompiler ctx) {
      synchronized(this.xpathPool) {
         if(this.xpathPool.size() < 30) {
            this.xpathPool.add(ctx);
         }

      }
   }

   /**
    * Takes the oldest pooled compiler, or creates a new one when the pool is empty.
    */
   private XPathCompiler borrowXPathContext() {
      synchronized(this.xpathPool) {
         if(this.xpathPool.size() > 0) {
            return (XPathCompiler)this.xpathPool.removeFirst();
         }
      }

      return new XPathCompiler();
   }

   /**
    * Borrows a compiler and returns whatever its parseDocument produces for the expression text.
    * The compiler is not put back here.
    */
   public Object evaluateXPath(String xpath) throws XQueryException {
      return this.borrowXPathContext().parseDocument(xpath);
   }

   /**
    * The config given here is handed to every parser this reader creates, until release() clears
    * it.
    */
   public XmlReader(WorkerPool connection, StorageConfig config) {
      this.config = config;
      this.owner = connection;
   }

   /**
    * Resolves the system identifier against the parent of the entry being parsed, so it is read as
    * relative to that entry's directory. An SQLException from the lookup is rethrown as an
    * XQueryException whose message names the identifier and which keeps the original as its cause.
    */
   protected static UnparsedEntity createEntity(ParseContext parseCtx, String debugPath, String path, String qname, StorageConfig cfg) throws XQueryException {
      try {
         VfsEntry e = parseCtx.entry.getParent().childNamed(path);
         return new UnparsedEntity(debugPath, path, qname, e, cfg);
      } catch (SQLException ex) {
         throw new XQueryException(2, "3", "Invalid system identifier: " + path, ex);
      }
   }

   /**
    * Builds an XML declaration followed by an empty element and encodes it to bytes. The config
    * must not be null, since its fields are read directly. For example, name "r" with no
    * properties and no encoding gives <?xml version="1.0"?><r/>, encoded as ISO8859_1.
    */
   public static byte[] serializeEmptyElement(String name, StorageConfig config) throws SQLException {
      int xmlVer = 10;
      TextBuffer sb = new TextBuffer();
      sb.append("<?xml version=\"");
      // Version 1.1 is written only when the properties contain versionNumber equal to exactly
      // "1.1". Any other value, or no properties at all, keeps 1.0.
      if(config.properties != null && "1.1".equals(config.properties.getProperty("versionNumber"))) {
         xmlVer = 11;
      }

      switch(xmlVer) {
      case 10:
         sb.append("1.0");
         break;
      case 11:
         sb.append("1.1");
      }

      sb.append("\"");
      String encoding = config.encoding;
      if(encoding != null) {
         sb.append(" encoding=\"");
         sb.append(encoding);
         sb.append("\"");
      }

      sb.append("?>");
      sb.append("<");
      sb.append(name);
      sb.append("/>");
      // The fallback is chosen only after the declaration has been written, so the text still
      // carries no encoding attribute while the bytes use ISO8859_1.
      if(encoding == null) {
         encoding = "ISO8859_1";
      }

      return ObjectUtil.toBytes(sb, encoding);
   }

   /**
    * Maps each pair of codes to one shared code: 51 and 61 both become 1036, 52 and 62 both become
    * 1035, and so on up to 56 and 66. Any other value is returned unchanged.
    */
   private static int mapTypeCode(int type) {
      switch(type) {
      case 51:
      case 61:
         return 1036;
      case 52:
      case 62:
         return 1035;
      case 53:
      case 63:
         return 1032;
      case 54:
      case 64:
         return 1034;
      case 55:
      case 65:
         return 1031;
      case 56:
      case 66:
         return 1033;
      default:
         return type;
      }
   }

   /**
    * Only the twelve codes 51 to 56 and 61 to 66 are evaluated, and every other code returns null.
    * An evaluated code is first reduced through mapTypeCode, so 53 and 63 reach Operators.evaluate
    * as the same operator.
    */
   public static Object applyArithmetic(int opCode, Object sel, Object value, boolean swap) {
      switch(opCode) {
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
      case 61:
      case 62:
      case 63:
      case 64:
      case 65:
      case 66:
         try {
            if(value instanceof Number) {
            }
            int e = mapTypeCode(opCode);
            return Operators.evaluate(e, sel, value, 8, null);
         } catch (SQLException ex) {
            return Boolean.FALSE;
         }
      default:
         return null;
      }
   }

   /**
    * Derives the row name and the value paths for treating elem's children as rows. A maxValues of
    * 0 means no limit, and any negative value means one. Attributes of elem whose value holds
    * exactly three comma-separated integers define the paths directly. Otherwise paths are
    * gathered from the first rows, or from elem itself when elem is the only row.
    */
   public static XPathSet selectElement(Document doc, XmlElement elem, String name, int maxValues, boolean caseInsensitive) {
      if(maxValues <= 0) {
         maxValues = maxValues == 0?Integer.MAX_VALUE:1;
      }

      ObjectArrayList paths = new ObjectArrayList();
      // Maps each path's raw name to its position in paths, so each path is added only once.
      ObjectIntHashMap nameToIndex = new ObjectIntHashMap(32, caseInsensitive);
      // Stays true unless an attribute supplies an explicit path. Once it is false, no paths are
      // gathered from the children.
      boolean firstValueIsWhole = true;
      Object attrValue = elem.getAttributes();
      if(attrValue != null) {
         String[] parent = null;
         if(attrValue instanceof ObjectListBase) {
            ObjectListBase attrList = (ObjectListBase)attrValue;

            for(int count = 0; count < attrList.size(); ++count) {
               XmlAttribute attr = (XmlAttribute)attrList.get(count);
               // 44 is the character code of a comma. indexOf must be greater than 0, so a value
               // that starts with a comma is skipped.
               if(attr.value.indexOf(44) > 0) {
                  String[] attrValues = TextUtil.split(attr.value, ',');
                  // For example, the value "1,2,3" sets sentinel 1, defaultPosition 2 and position
                  // 3. "1,2" or "1,2,3,4" is ignored because the count is not three.
                  if(attrValues.length == 3) {
                     XPathExpression e = XPathExpression.create(parent, attr.getName(), count);

                     // If any of the three numbers does not parse, the path is not registered and
                     // the attribute is skipped silently.
                     try {
                        e.sentinel = Integer.parseInt(attrValues[0]);
                        e.defaultPosition = Integer.parseInt(attrValues[1]);
                        e.position = Integer.parseInt(attrValues[2]);
                        nameToIndex.put(e.getRawName(), paths.size());
                        paths.add(e);
                        firstValueIsWhole = false;
                     } catch (Exception ex) {
                     }
                  }
               }
            }
         } else {
            // A single attribute is stored without a list and gets the same handling, with index
            // 0.
            XmlAttribute attr = (XmlAttribute)attrValue;
            if(attr.value.indexOf(44) > 0) {
               String[] attrValues = TextUtil.split(attr.value, ',');
               if(attrValues.length == 3) {
                  XPathExpression e = XPathExpression.create(parent, attr.getName(), 0);

                  try {
                     e.sentinel = Integer.parseInt(attrValues[0]);
                     e.defaultPosition = Integer.parseInt(attrValues[1]);
                     e.position = Integer.parseInt(attrValues[2]);
                     nameToIndex.put(e.getRawName(), paths.size());
                     paths.add(e);
                     firstValueIsWhole = false;
                  } catch (Exception ex) {
                  }
               }
            }
         }
      }

      if(name == null) {
         // Children are scanned for rows only when elem is the document root, or when it has no
         // type info and either has no attributes or has an element as its first child.
         if(doc.root == elem || elem.getTypeInfo() == null && (attrValue == null || elem.getChild(0L) instanceof XmlElement)) {
            int count = 0;
            int n = 0;
            Object fragment;
            // count counts every child visited, including text and non-matching elements. n counts
            // the rows whose paths were collected.
            for(; n < maxValues && (fragment = elem.getChild(count)) != null; ++count) {
               if(fragment instanceof XmlElement) {
                  XmlElement child = (XmlElement)fragment;
                  if(name == null) {
                     // The first element child fixes the row name, and later children must match
                     // it.
                     name = child.getName();
                  } else if(!XmlUtil.namesMatch(child.getName(), name, caseInsensitive)) {
                     continue;
                  }

                  if(firstValueIsWhole) {
                     collectPaths(paths, nameToIndex, null, child, maxValues);
                     ++n;
                  } else {
                     // With explicit paths, meeting the first matching row just ends the loop.
                     n = maxValues;
                  }
               }
            }

            // count is 0 only when elem has no children at all. In that case elem itself becomes
            // the single row under its own name.
            if(count > 0) {
               // Example: for <rows><row a="1"><x>5</x></row><row a="2"/></rows> with name null
               // and maxValues 0, the name becomes "row". The paths are the attribute a and the
               // element x, both taken from the first row, and the second row's a is a duplicate
               // that is skipped.
               return new XPathSet(name, paths, caseInsensitive);
            }
         }

         name = elem.getName();
      } else if(!XmlUtil.namesMatch(elem.getName(), name, caseInsensitive)) {
         int count = 0;
         int n = 0;
         Object fragment;
         for(; n < maxValues && (fragment = elem.getChild(count)) != null; ++count) {
            if(fragment instanceof XmlElement) {
               XmlElement child = (XmlElement)fragment;
               if(XmlUtil.namesMatch(child.getName(), name, caseInsensitive)) {
                  if(firstValueIsWhole) {
                     collectPaths(paths, nameToIndex, null, child, maxValues);
                     ++n;
                  } else {
                     n = maxValues;
                  }
               }
            }
         }

         // If elem has no children, the requested name is dropped and elem's own name is used
         // below.
         if(count > 0) {
            return new XPathSet(name, paths, caseInsensitive);
         }

         name = elem.getName();
      }

      // Reached when elem itself is the row. It collects paths from elem's declared attributes,
      // its actual attributes and its children.
      if(firstValueIsWhole) {
         collectPaths(paths, nameToIndex, null, elem, maxValues);
      }

      return new XPathSet(name, paths, caseInsensitive);
   }

   /**
    * Adds a path only if its raw name is not registered yet. Duplicates are dropped, so the first
    * occurrence keeps its slot.
    */
   private static void addPath(ObjectArrayList paths, ObjectIntHashMap nameToIndex, String[] parent, String name, int index) {
      XPathExpression nextPath = XPathExpression.create(parent, name, index);
      if(nameToIndex.get(nextPath.getRawName()) < 0) {
         nameToIndex.put(nextPath.getRawName(), paths.size());
         paths.add(nextPath);
      }

   }

   /**
    * Same as addPath, but the last step is the attribute name prefixed with '@'.
    */
   private static void addAttributePath(ObjectArrayList paths, ObjectIntHashMap nameToIndex, String[] parent, XmlAttribute name, int index) {
      XPathExpression nextPath = XPathExpression.create(parent, '@' + name.getName(), index);
      if(nameToIndex.get(nextPath.getRawName()) < 0) {
         nameToIndex.put(nextPath.getRawName(), paths.size());
         paths.add(nextPath);
      }

   }

   /**
    * Registers paths in order: declared attributes from the type info, then attributes actually
    * present, then child elements. Only the first maxElementValues children are scanned, and the
    * scan stops at the first missing child. A child that has attributes but no content is recursed
    * into with the parent steps extended by its name, so its attributes become deeper paths.
    */
   private static void collectPaths(ObjectArrayList paths, ObjectIntHashMap nameToIndex, String[] parent, XmlElement elem, int maxElementValues) {
      if(elem.getTypeInfo() != null) {
         Attribute[] attributes = elem.getTypeInfo().attributeDecls;

         for(int i = 0; i < attributes.length; ++i) {
            addPath(paths, nameToIndex, parent, '@' + attributes[i].getName(), i);
         }
      }

      Object attrValue = elem.getAttributes();
      if(attrValue != null) {
         if(attrValue instanceof ObjectListBase) {
            ObjectListBase attrList = (ObjectListBase)attrValue;

            for(int i = 0; i < attrList.size(); ++i) {
               addAttributePath(paths, nameToIndex, parent, (XmlAttribute)attrList.get(i), i);
            }
         } else {
            addAttributePath(paths, nameToIndex, parent, (XmlAttribute)attrValue, 0);
         }
      }

      for(int i = 0; i < maxElementValues; ++i) {
         Object fragment = elem.getChild(i);
         if(fragment == null) {
            break;
         }

         if(fragment instanceof XmlElement) {
            XmlElement child = (XmlElement)fragment;
            // A child without attributes, or with content, is a plain value and gets only its own
            // path.
            if(child.getAttributes() == null || child.getChild(0L) != null) {
               addPath(paths, nameToIndex, parent, child.getName(), i);
            } else if(nameToIndex.get(XPathExpression.joinValues(parent, parent == null?0:parent.length, child.getName())) < 0) {
               addPath(paths, nameToIndex, parent, child.getName(), i);
               String[] nextPath;
               if(parent == null) {
                  nextPath = new String[]{child.getName()};
               } else {
                  // The steps array is extended rather than changed, because other calls at this
                  // level go on using the old parent array.
                  nextPath = (String[])ArrayUtil.append((Object[])parent, (Object)child.getName());
               }

               collectPaths(paths, nameToIndex, nextPath, child, maxElementValues);
            }
         }
      }

   }

   /**
    * Gives the row count that goes with getValues. With two or more children it is the size of the
    * content list. With exactly one child it is 1. With no children, elem counts as one row only
    * if it has type info or attributes, and otherwise 0.
    */
   public static int countValues(XmlElement elem) {
      if(elem.getChild(0L) != null) {
         return elem.getChild(1L) != null?((ObjectListBase)elem.getContentValue()).size():1;
      } else {
         return elem.getTypeInfo() != null || elem.getAttributes() != null?1:0;
      }
   }

   /**
    * The child at index must be an element, because it is cast without a check. When there is no
    * child at that index, elem itself is read as the single row, which matches the count of 1 from
    * countValues.
    */
   public static Object[] getValues(XmlElement elem, XPathSet xpathSet, long index) {
      Object value = elem.getChild(index);
      if(value != null) {
         XmlElement subelem = (XmlElement)value;
         return extractValues(subelem, xpathSet);
      } else {
         return elem.getTypeInfo() == null && elem.getAttributes() == null?null:extractValues(elem, xpathSet);
      }
   }

   /**
    * Returns null for a row whose name does not match the set's name. Otherwise it returns one
    * slot per path, and slots without a value stay null.
    */
   private static Object[] extractValues(XmlElement elem, XPathSet xpathSet) {
      if(!XmlUtil.namesMatch(elem.getName(), xpathSet.name, xpathSet.caseInsensitive)) {
         return null;
      } else {
         Object[] ret = new Object[xpathSet.paths.length];
         fillValuesWithMapping(ret, elem, xpathSet.index);
         return ret;
      }
   }

   /**
    * Writes declared attribute defaults first, then the attributes actually present, so an actual
    * attribute overwrites the default in the same slot. Names that do not map to a Number are
    * ignored. For example, with id mapped to 2, the attribute id="7" sets values[2] to "7".
    */
   private static void fillValues(Object[] values, XmlElement elem, EncodingMap nameToIndex) {
      if(elem.getTypeInfo() != null) {
         Attribute[] attributes = elem.getTypeInfo().attributeDecls;

         for(int i = 0; i < attributes.length; ++i) {
            if(attributes[i].value != null) {
               Object position = nameToIndex.get(attributes[i].getName());
               if(position instanceof Number) {
                  values[((Number)position).intValue()] = attributes[i].value;
               }
            }
         }
      }

      Object attrValue = elem.getAttributes();
      if(attrValue != null) {
         if(attrValue instanceof ObjectListBase) {
            ObjectListBase attrList = (ObjectListBase)attrValue;

            for(int i = 0; i < attrList.size(); ++i) {
               XmlAttribute attr = (XmlAttribute)attrList.get(i);
               Object position = nameToIndex.get(attr.getName());
               if(position instanceof Number) {
                  values[((Number)position).intValue()] = attr.value;
               }
            }
         } else {
            XmlAttribute attr = (XmlAttribute)attrValue;
            Object position = nameToIndex.get(attr.getName());
            if(position instanceof Number) {
               values[((Number)position).intValue()] = attr.value;
            }
         }
      }

   }

   /**
    * Leaf children mapped to a Number in the trie go to that slot. A child mapped to a nested
    * PathTrie stores its keys at the trie's depth slot when a path ends at that child, adds that
    * child's attributes, and ends the scan.
    */
   private static void fillValuesWithMapping(Object[] values, XmlElement elem, PathTrie pathMap) {
      // Attribute slots are filled before the children, so a child that maps to the same slot
      // overwrites the attribute's value.
      fillValues(values, elem, pathMap.attributes);

      Object value;
      // Holds the name of the last child that filled a slot. A later child with that name ends the
      // scan, so only the first value of a repeated child is read. For example,
      // <row><a>1</a><a>2</a></row> yields only "1" for a.
      String lastName = null;
      int i = 0;

      while((value = elem.getChild(i)) != null) {
         if(value instanceof XmlElement) {
            XmlElement subelem = (XmlElement)value;
            Object next = pathMap.children.get(subelem.getName());
            if(subelem.getName().equals(lastName)) {
               break;
            }

            if(next instanceof Number) {
               int index = ((Number)next).intValue();
               lastName = subelem.getName();
               // "base64" followed at position 6 by 'b' (raw bytes) or 's' (UTF-8 text)
               if(subelem.getContentValue() instanceof CDataSection && ((CDataSection)subelem.getContentValue()).data.startsWith("base64") && (((CDataSection)subelem.getContentValue()).data.charAt(6) == 98 || ((CDataSection)subelem.getContentValue()).data.charAt(6) == 115)) {
                  // The payload starts at index 7, after the six-character prefix and the one
                  // marker character.
                  values[index] = Base64Decoder.decode(((CDataSection)subelem.getContentValue()).data, 7);
                  if(((CDataSection)subelem.getContentValue()).data.charAt(6) == 115) {
                     // With the 's' marker, the decoded bytes are turned back into text as UTF-8.
                     // With the 'b' marker they stay a byte array.
                     values[index] = StringCodec.fromBytes((byte[])values[index], "UTF-8");
                  }
               } else {
                  values[index] = subelem.getContentValue();
               }
            } else if(next instanceof PathTrie) {
               PathTrie subPathMap = (PathTrie)next;
               subelem.getName();
               // A negative depth means the nested trie has no slot of its own, so only its
               // attributes are filled.
               if(subPathMap.depth >= 0) {
                  values[subPathMap.depth] = subPathMap.getKeys();
               }
               fillValues(values, subelem, subPathMap.attributes);
               break;
            }
         }

         ++i;
      }

   }

   /**
    * Reads one value: valueIndex picks the row among elem's children, and index picks the path
    * within the set. A missing or non-element row gives null.
    */
   public static Object getValueAt(XmlElement elem, XPathSet xpathSet, int index, int valueIndex) {
      Object value = elem.getChild(valueIndex);
      if(value instanceof XmlElement) {
         XmlElement subelem = (XmlElement)value;
         return findValue(subelem, xpathSet.paths[index], xpathSet.caseInsensitive, 0);
      } else {
         return null;
      }
   }

   /**
    * For an attribute path, recursion ends at step length-2, where the current element owns the
    * attribute named by the last step, picked by path.position. An element path ends at step
    * length-1 with the matching child's value.
    */
   public static Object findValue(XmlElement elem, XPathExpression path, boolean caseInsensitive, int index) {
      // The attribute is read from the element reached so far, using the last step as its name and
      // path.position to choose among several attributes.
      if(path.isAttribute() && path.length() - 2 == index) {
         return elem.getAttribute(path.getStep(path.length() - 1), path.position, caseInsensitive);
      } else {
         XmlElement nextElem = null;
         Object attr;
         // On the last element step, the child at path.position is tried first. If its name does
         // not match, the first child matching by name is used instead.
         if(!path.isAttribute() && path.length() - 1 == index && (attr = elem.getChild(path.position)) instanceof XmlElement) {
            XmlElement value = (XmlElement)attr;
            if(XmlUtil.matchesElement(value, path.getStep(index), caseInsensitive)) {
               nextElem = value;
            }
         }

         if(nextElem == null) {
            // Elsewhere on the path, only the first child matching the step is followed. A later
            // sibling with the same name is never reached.
            for(int pos = 0; (attr = elem.getChild(pos)) != null; ++pos) {
               if(attr instanceof XmlElement) {
                  XmlElement child = (XmlElement)attr;
                  if(XmlUtil.matchesElement(child, path.getStep(index), caseInsensitive)) {
                     nextElem = child;
                     break;
                  }
               }
            }
         }

         // If no child matches, the result is null. On the last element step it returns that
         // child's content, and otherwise it moves on to the next step. For example, a path with
         // steps x and y, called on the row at index 0, goes into x and returns the content of y.
         return nextElem == null?null:(!path.isAttribute() && path.length() - 1 == index?nextElem.getContentValue():findValue(nextElem, path, caseInsensitive, index + 1));
      }
   }

   /**
    * Builds a new row named after the set and writes each non-null value along its path, so null
    * values create no elements or attributes. The row is appended to elem, and the long returned
    * by appendChild is passed back.
    */
   public static long insertValues(XmlElement elem, XPathSet xpathSet, Object[] values) throws SQLException {
      XmlElement newElem = new XmlElement(xpathSet.name);

      for(int num = 0; num < values.length; ++num) {
         if(values[num] != null) {
            setValue(newElem, xpathSet.paths[num], values[num], xpathSet.caseInsensitive, 0);
         }
      }

      return elem.appendChild(newElem);
   }

   /**
    * Removes row index from elem. A single element as content can only be removed at index 0, and
    * an index beyond the list size does nothing. With compact, later rows shift down. Without it
    * the slot becomes null, so later indexes stay stable. For example, removing index 1 of three
    * rows without compact leaves the size at 3.
    */
   public static void removeAt(XmlElement elem, long index, boolean compact) {
      if(index >= 0L && elem.getChild(0L) != null) {
         if(elem.getContentValue() instanceof XmlElement && index == 0L) {
            elem.setValue(null);
         } else if(elem.getContentValue() instanceof ObjectListBase) {
            ObjectListBase list = (ObjectListBase)elem.getContentValue();
            if(list.size() > index) {
               if(compact) {
                  list.removeAt(index);
               } else {
                  list.setAt(index, null);
               }
            }
         }

      }
   }

   /**
    * Writes into the existing row at index. A row whose name differs from the set's name is left
    * untouched, and an index outside the rows does nothing.
    */
   public static void updateValues(XmlElement elem, long index, XPathSet xpathSet, Object[] values) throws SQLException {
      if(elem.getChild(0L) != null) {
         if(elem.getContentValue() instanceof XmlElement && index == 0L) {
            updateMatching((XmlElement)elem.getContentValue(), xpathSet, values);
         } else if(elem.getContentValue() instanceof ObjectListBase) {
            ObjectListBase list = (ObjectListBase)elem.getContentValue();
            if(list.getAt(index) instanceof XmlElement) {
               updateMatching((XmlElement)list.getAt(index), xpathSet, values);
            }
         }

      }
   }

   /**
    * Unlike insertValues, every slot is written, including nulls, so a null value is passed to
    * setValue as it is.
    */
   private static void updateMatching(XmlElement elem, XPathSet xpathSet, Object[] values) throws SQLException {
      if(XmlUtil.namesMatch(elem.getName(), xpathSet.name, xpathSet.caseInsensitive)) {
         for(int num = 0; num < values.length; ++num) {
            setValue(elem, xpathSet.paths[num], values[num], xpathSet.caseInsensitive, 0);
         }
      }

   }

   /**
    * Walks the path from step index, creating any missing elements. For example, setValue on an
    * empty row with steps x and y and value 5 creates x under the row and y under x, then sets y's
    * value to 5.
    */
   public static void setValue(XmlElement elem, XPathExpression path, Object value, boolean caseInsensitive, int index) throws SQLException {
      if(path.isAttribute() && path.length() - 2 == index) {
         // The value is turned into attribute text and put on the current element at
         // path.position.
         elem.putAttribute(path.getStep(path.length() - 1), ObjectUtil.toAttributeText(value, null), path.position, caseInsensitive);
      } else {
         XmlElement nextElem = null;
         // An element with no children gets a new element for this step as its whole content.
         if(elem.getChild(0L) == null) {
            nextElem = new XmlElement(XmlUtil.toName(path.getStep(index), false));
            elem.setValue(nextElem);
         } else if(elem.getContentValue() instanceof XmlElement) {
            XmlElement current = (XmlElement)elem.getContentValue();
            if(XmlUtil.matchesElement(current, path.getStep(index), caseInsensitive)) {
               nextElem = current;
            } else {
               // A single child that does not match is moved into a new list, and the new step
               // element is added after it, so the existing child is kept.
               ObjectArrayList parent = new ObjectArrayList();
               parent.add(current);
               elem.setValue(parent);
               nextElem = new XmlElement(XmlUtil.toName(path.getStep(index), false));
               parent.add(nextElem);
            }
         } else if(elem.getContentValue() instanceof ObjectListBase) {
            ObjectListBase list = (ObjectListBase)elem.getContentValue();

            // In a list, the first child that matches is reused. A new element is appended only
            // when none matches.
            for(int i = 0; i < list.size(); ++i) {
               if(list.get(i) instanceof XmlElement) {
                  XmlElement child = (XmlElement)list.get(i);
                  if(XmlUtil.matchesElement(child, path.getStep(index), caseInsensitive)) {
                     nextElem = child;
                     break;
                  }
               }
            }

            if(nextElem == null) {
               nextElem = new XmlElement(XmlUtil.toName(path.getStep(index), false));
               list.add(nextElem);
            }
         }

         if(!path.isAttribute() && path.length() - 1 == index) {
            nextElem.setValue(value);
         } else {
            setValue(nextElem, path, value, caseInsensitive, index + 1);
         }

      }
   }

   /**
    * Renames or moves the paths picked by fromIdx to the new paths in toPaths, for every row of
    * elem. fromIdx and toPaths must have the same length, because arrays sized by one are indexed
    * by the other.
    */
   public static void updateByPaths(XmlElement elem, XPathSet xpathSet, int[] fromIdx, String[] toPaths) throws SQLException {
      if(elem.getChild(0L) != null) {
         XPathExpression[] path = new XPathExpression[fromIdx.length];
         // true where only the last step differs, so the node can be renamed in place
         boolean[] directSet = new boolean[path.length];

         for(int i = 0; i < toPaths.length; ++i) {
            path[i] = new XPathExpression(toPaths[i]);
            // For example, steps a,b changed to a,c keep the length, the kind and the first step,
            // so only the last node is renamed. Steps a,b changed to c change the length, so the
            // value is moved instead.
            if(xpathSet.paths[fromIdx[i]].length() == path[i].length() && xpathSet.paths[fromIdx[i]].isAttribute() == path[i].isAttribute()) {
               directSet[i] = true;

               for(int j = 0; j < path[i].length() - 1; ++j) {
                  if(!XmlUtil.namesMatch(xpathSet.paths[fromIdx[i]].getStepName(j), path[i].getStepName(j), xpathSet.caseInsensitive)) {
                     directSet[i] = false;
                     break;
                  }
               }
            }
         }

         // Unlike updateValues, this applies to every row rather than to one row picked by index.
         if(elem.getContentValue() instanceof XmlElement) {
            updateMatchingPaths((XmlElement)elem.getContentValue(), xpathSet, fromIdx, path, directSet);
         } else if(elem.getContentValue() instanceof ObjectListBase) {
            ObjectListBase list = (ObjectListBase)elem.getContentValue();

            for(int i = 0; i < list.size(); ++i) {
               Object o = list.get(i);
               if(o instanceof XmlElement) {
                  updateMatchingPaths((XmlElement)o, xpathSet, fromIdx, path, directSet);
               }
            }
         }

      }
   }

   /**
    * Moves are done in the order of fromIdx, so each move sees the tree as left by the earlier
    * ones. A move writes to the new path only when the old path gave a non-null value, so a
    * missing source leaves the target untouched.
    */
   private static void updateMatchingPaths(XmlElement elem, XPathSet xpathSet, int[] fromIdx, XPathExpression[] path, boolean[] directSet) throws SQLException {
      if(XmlUtil.namesMatch(elem.getName(), xpathSet.name, xpathSet.caseInsensitive)) {
         for(int num = 0; num < fromIdx.length; ++num) {
            if(directSet[num]) {
               renamePath(elem, xpathSet.paths[fromIdx[num]], path[num].getStep(path[num].length() - 1), xpathSet.caseInsensitive, 0);
            } else {
               Object value = takeValue(elem, xpathSet.paths[fromIdx[num]], xpathSet.caseInsensitive, 0);
               if(value != null) {
                  setValue(elem, path[num], value, xpathSet.caseInsensitive, 0);
               }
            }
         }

      }
   }

   /**
    * Follows the same route as setValue but never creates elements. If a step is not found,
    * nothing is renamed. Only the first matching child is followed at each step.
    */
   private static void renamePath(XmlElement elem, XPathExpression path, Object newName, boolean caseInsensitive, int index) {
      if(path.isAttribute() && path.length() - 2 == index) {
         elem.renameAttribute(path.getStep(path.length() - 1), XmlUtil.toName(newName, true), path.position, caseInsensitive);
      } else if(elem.getChild(0L) != null) {
         XmlElement nextElem = null;
         if(elem.getContentValue() instanceof XmlElement) {
            XmlElement next = (XmlElement)elem.getContentValue();
            if(XmlUtil.matchesElement(next, path.getStep(index), caseInsensitive)) {
               nextElem = next;
            }
         } else if(elem.getContentValue() instanceof ObjectListBase) {
            ObjectListBase list = (ObjectListBase)elem.getContentValue();

            for(int i = 0; i < list.size(); ++i) {
               if(list.get(i) instanceof XmlElement) {
                  XmlElement child = (XmlElement)list.get(i);
                  if(XmlUtil.matchesElement(child, path.getStep(index), caseInsensitive)) {
                     nextElem = child;
                     break;
                  }
               }
            }
         }

         if(nextElem != null) {
            // The node at the end of the path is renamed in place, so its content and attributes
            // stay.
            if(!path.isAttribute() && path.length() - 1 == index) {
               nextElem.rename(XmlUtil.toName(newName, true));
            } else {
               renamePath(nextElem, path, newName, caseInsensitive, index + 1);
            }
         }

      }
   }

   /**
    * Clears path number index in every row whose name matches the set's name. Rows with other
    * names are skipped.
    */
   public static void removeValues(XmlElement elem, XPathSet xpathSet, int index) {
      if(elem.getContentValue() != null) {
         if(elem.getContentValue() instanceof XmlElement) {
            removeMatching((XmlElement)elem.getContentValue(), xpathSet.name, xpathSet.paths[index], xpathSet.caseInsensitive);
         } else if(elem.getContentValue() instanceof ObjectListBase) {
            ObjectListBase list = (ObjectListBase)elem.getContentValue();

            for(int i = 0; i < list.size(); ++i) {
               Object o = list.get(i);
               if(o instanceof XmlElement) {
                  removeMatching((XmlElement)o, xpathSet.name, xpathSet.paths[index], xpathSet.caseInsensitive);
               }
            }
         }
      }

   }

   private static void removeMatching(XmlElement elem, String name, XPathExpression path, boolean caseInsensitive) {
      if(XmlUtil.namesMatch(elem.getName(), name, caseInsensitive)) {
         // The value that was taken is not used here, and the removal is the only effect.
         takeValue(elem, path, caseInsensitive, 0);
      }

   }

   /**
    * Detaches the node named by the path and returns its former content. An attribute path ends
    * with the removal of that attribute, returning what removeAttribute returns. For an element
    * path, only the step at index is matched among elem's children: the first matching child is
    * detached whole and its content returned. When nothing matches, the result is null.
    */
   public static Object takeValue(XmlElement elem, XPathExpression path, boolean caseInsensitive, int index) {
      if(path.isAttribute() && path.length() - 2 == index) {
         return elem.removeAttribute(path.getStep(path.length() - 1), path.position, caseInsensitive);
      } else {
         if(elem.getContentValue() != null) {
            if(elem.getContentValue() instanceof XmlElement) {
               if(XmlUtil.matchesElement((XmlElement)elem.getContentValue(), path.getStep(index), caseInsensitive)) {
                  Object tmp1 = elem.getContentValue();
                  elem.setValue(null);
                  return ((XmlElement)tmp1).getContentValue();
               }
            } else if(elem.getContentValue() instanceof ObjectListBase) {
               ObjectListBase list = (ObjectListBase)elem.getContentValue();

               for(int i = 0; i < list.size(); ++i) {
                  if(list.get(i) instanceof XmlElement) {
                     XmlElement value = (XmlElement)list.get(i);
                     if(XmlUtil.matchesElement(value, path.getStep(index), caseInsensitive)) {
                        list.remove(i);
                        return value.getContentValue();
                     }
                  }
               }
            }
         }

         return null;
      }
   }

   public static Object getValue(XmlElement element, String name) {
      // Exact-case lookup of the first child with that name. A missing child gives null.
      return getValueOrNull(element, name, false);
   }

   private static Object getValueOrNull(XmlElement element, String name, boolean caseInsensitive) {
      XmlElement child = element.findChildByName(name, caseInsensitive);
      return child != null?child.getContentValue():null;
   }

   public static int getInt(XmlElement element, String name) {
      return getIntValue(element, name, 0, false);
   }

   public static int getIntOrDefault(XmlElement element, String name, int default_) {
      return getIntValue(element, name, default_, false);
   }

   /**
    * Only String content is parsed. A missing child or non-text content gives the default, and
    * non-numeric text throws NumberFormatException.
    */
   private static int getIntValue(XmlElement element, String name, int default_, boolean caseInsensitive) {
      Object value = getValueOrNull(element, name, caseInsensitive);
      return value instanceof String?Integer.parseInt((String)value):default_;
   }

   public static String getString(XmlElement element, String name) {
      return getStringValue(element, name, null, false);
   }

   public static String getStringOrDefault(XmlElement element, String name, String default_) {
      return getStringValue(element, name, default_, false);
   }

   /**
    * Content that is not a String, such as nested elements, returns the default rather than
    * failing.
    */
   private static String getStringValue(XmlElement element, String name, String default_, boolean caseInsensitive) {
      Object value = getValueOrNull(element, name, caseInsensitive);
      return value instanceof String?(String)value:default_;
   }

   public static String getStringOrNull(XmlElement parent, String childName, String valueColumnName) {
      return findStringOrNull(parent, childName, valueColumnName, false);
   }

   /**
    * Reads the attribute valueColumnName from the first child named childName. A missing child
    * gives null.
    */
   private static String findStringOrNull(XmlElement parent, String childName, String valueColumnName, boolean caseInsensitive) {
      XmlElement child = parent.findChildByName(childName, caseInsensitive);
      return child != null?getText(child, valueColumnName):null;
   }

   public static int getIntForPath(XmlElement parent, String childName, String valueColumnName) {
      return getIntValueForPath(parent, childName, valueColumnName, false);
   }

   private static int getIntValueForPath(XmlElement parent, String childName, String valueColumnName, boolean caseInsensitive) {
      String s = findStringOrNull(parent, childName, valueColumnName, caseInsensitive);
      // A missing child or a missing attribute gives 0. Text that is not numeric throws
      // NumberFormatException.
      return s != null?Integer.parseInt(s):0;
   }

   public static int getIntOrMinusOne(XmlElement parent, String childName, String valueColumnName) {
      return getIntValueOrMinusOne(parent, childName, valueColumnName, false);
   }

   private static int getIntValueOrMinusOne(XmlElement parent, String childName, String valueColumnName, boolean caseInsensitive) {
      String s = findStringOrNull(parent, childName, valueColumnName, caseInsensitive);
      // Same as getIntValueForPath except that a missing value gives -1, so it can be told apart
      // from a stored 0.
      return s != null?Integer.parseInt(s):-1;
   }

   public static boolean getBoolean(XmlElement parent, String childName, String valueColumnName) {
      return getBooleanValue(parent, childName, valueColumnName, false);
   }

   private static boolean getBooleanValue(XmlElement parent, String childName, String valueColumnName, boolean caseInsensitive) {
      // Only the exact lower-case text "true" counts. A missing child, a missing attribute or
      // "TRUE" gives false.
      return "true".equals(findStringOrNull(parent, childName, valueColumnName, caseInsensitive));
   }

   public static String getText(XmlElement element, String attributeName) {
      // Reads the first attribute with that name, position 0, using an exact-case match.
      return element.getAttribute(attributeName, 0, false);
   }

   public static int getIntOrZero(XmlElement element, String attributeName) {
      String s = getText(element, attributeName);
      // A missing attribute gives 0. Non-numeric text throws NumberFormatException.
      return s != null?Integer.parseInt(s):0;
   }

   public static int getIntOrMinusOneByName(XmlElement element, String attributeName) {
      String s = getText(element, attributeName);
      // A missing attribute gives -1 instead of 0.
      return s != null?Integer.parseInt(s):-1;
   }

   public static boolean isTrue(XmlElement firstChild, String attributeName) {
      return "true".equals(getText(firstChild, attributeName));
   }

   public static XmlElement selectChild(XmlElement element, XPathExpression path, boolean caseInsensitive) {
      // The element itself must match step 0 of the path before the rest of the path is searched
      // from it. Otherwise the result is null.
      return !XmlUtil.matchesElement(element, path.getStep(0), caseInsensitive)?null:element.findByPath(path, caseInsensitive, 0);
   }

   public static ObjectArrayList getList(XmlElement element, String name) {
      return element.findChildrenByName(name, false);
   }

   public static void setBinding(int index, XmlBinder binder, Object bindingRow, XmlElement insertionRow, String defaultElementName) throws SQLException {
      // Delegates the collection to insertionRow with an exact-case match.
      insertionRow.collectChildren(index, binder, bindingRow, defaultElementName, false);
   }

   public static XmlElement getElement(XmlElement insertionRow, String defaultElementName) {
      return insertionRow.findChildByName(defaultElementName, false);
   }

   public static XmlElement getElementWith(XmlElement insertionRow, String childName, String matchPath) {
      return insertionRow.findChildBetween(childName, matchPath, false);
   }

   /**
    * Delegates with an exact-case match, and returns the removed child or null.
    */
   public static XmlElement takeElement(XmlElement insertionRow, String childName, String condition1Column, String condition1Value, String condition2Column, String condition2Value) {
      return takeElementMatching(insertionRow, childName, condition1Column, condition1Value, condition2Column, condition2Value, false);
   }

   /**
    * Finds and detaches the first child with the given name whose two attributes equal the two
    * given values. A single element as content is cleared when it matches. In a list, the matching
    * entry is removed, so the entries after it shift down.
    */
   public static XmlElement takeElementMatching(XmlElement insertionRow, String childName, String condition1Column, String condition1Value, String condition2Column, String condition2Value, boolean caseInsensitive) {
      if(insertionRow.getContentValue() instanceof XmlElement) {
         XmlElement child = (XmlElement)insertionRow.getContentValue();
         if(XmlUtil.namesMatch(child.getName(), childName, caseInsensitive) && XmlUtil.namesMatch(condition1Value, getText(child, condition1Column), caseInsensitive) && XmlUtil.namesMatch(condition2Value, getText(child, condition2Column), caseInsensitive)) {
            insertionRow.setValue(null);
            return child;
         }
      } else if(insertionRow.getContentValue() instanceof ObjectListBase) {
         ObjectListBase list = (ObjectListBase)insertionRow.getContentValue();

         for(int i = 0; i < list.size(); ++i) {
            Object o = list.get(i);
            if(o instanceof XmlElement) {
               XmlElement child1 = (XmlElement)o;
               if(XmlUtil.namesMatch(child1.getName(), childName, caseInsensitive) && XmlUtil.namesMatch(condition1Value, getText(child1, condition1Column), caseInsensitive) && XmlUtil.namesMatch(condition2Value, getText(child1, condition2Column), caseInsensitive)) {
                  list.remove(i);
                  return child1;
               }
            }
         }
      }

      return null;
   }

   /**
    * Wraps a new, empty Document that has a fresh DocumentRef in a FileSource for the given entry,
    * storage and config.
    */
   public static FileSource createResult(VfsEntry f, PositionedStorage storage, StorageConfig config, String prettyPrintString) {
      Document doc = new Document();
      doc.ref = new DocumentRef();
      return new FileSource(doc, f, storage, config, prettyPrintString);
   }

   static {
      // Alias keys are written in upper case. Several aliases can map to one Java name, and some
      // names map to themselves so that names already known still resolve through the table.
      encodingAliases.put("EBCDIC-CP-US", "Cp037");
      encodingAliases.put("EBCDIC-CP-CA", "Cp037");
      encodingAliases.put("EBCDIC-CP-NL", "Cp037");
      encodingAliases.put("EBCDIC-CP-WT", "Cp037");
      encodingAliases.put("EBCDIC-CP-DK", "Cp277");
      encodingAliases.put("EBCDIC-CP-NO", "Cp277");
      encodingAliases.put("EBCDIC-CP-FI", "Cp278");
      encodingAliases.put("EBCDIC-CP-SE", "Cp278");
      encodingAliases.put("EBCDIC-CP-IT", "Cp280");
      encodingAliases.put("EBCDIC-CP-ES", "Cp284");
      encodingAliases.put("EBCDIC-CP-GB", "Cp285");
      encodingAliases.put("EBCDIC-CP-FR", "Cp297");
      encodingAliases.put("EBCDIC-CP-AR1", "Cp420");
      encodingAliases.put("EBCDIC-CP-GR", "Cp423");
      encodingAliases.put("EBCDIC-CP-HE", "Cp424");
      encodingAliases.put("EBCDIC-CP-BE", "Cp500");
      encodingAliases.put("EBCDIC-CP-CH", "Cp500");
      encodingAliases.put("EBCDIC-CP-ROECE", "Cp870");
      encodingAliases.put("EBCDIC-CP-YU", "Cp870");
      encodingAliases.put("EBCDIC-CP-IS", "Cp871");
      encodingAliases.put("EBCDIC-CP-TR", "Cp905");
      encodingAliases.put("EBCDIC-CP-AR2", "Cp918");
      // Both of these names resolve to the same Java encoding.
      encodingAliases.put("UTF-16", "Unicode");
      encodingAliases.put("ISO-10646-UCS-2", "Unicode");
      encodingAliases.put("ANSI_X3.4-1986", "ASCII");
      encodingAliases.put("ASCII", "ASCII");
      encodingAliases.put("CP367", "ASCII");
      encodingAliases.put("CSASCII", "ASCII");
      encodingAliases.put("IBM-367", "ASCII");
      encodingAliases.put("IBM367", "ASCII");
      encodingAliases.put("ISO-IR-6", "ASCII");
      encodingAliases.put("ISO646-US", "ASCII");
      encodingAliases.put("ISO_646.IRV:1991", "ASCII");
      encodingAliases.put("US", "ASCII");
      encodingAliases.put("US-ASCII", "ASCII");
      encodingAliases.put("BIG5", "BIG5");
      encodingAliases.put("CSBIG5", "BIG5");
      encodingAliases.put("CP037", "Cp037");
      encodingAliases.put("CSIBM037", "Cp037");
      encodingAliases.put("IBM-37", "Cp037");
      encodingAliases.put("IBM037", "Cp037");
      encodingAliases.put("CP1026", "Cp1026");
      encodingAliases.put("CSIBM1026", "Cp1026");
      encodingAliases.put("IBM-1026", "Cp1026");
      encodingAliases.put("IBM1026", "Cp1026");
      encodingAliases.put("CP1047", "Cp1047");
      encodingAliases.put("IBM-1047", "Cp1047");
      encodingAliases.put("IBM1047", "Cp1047");
      encodingAliases.put("CCSID01140", "Cp1140");
      encodingAliases.put("CP01140", "Cp1140");
      encodingAliases.put("IBM-1140", "Cp1140");
      encodingAliases.put("IBM01140", "Cp1140");
      encodingAliases.put("CCSID01141", "Cp1141");
      encodingAliases.put("CP01141", "Cp1141");
      encodingAliases.put("IBM-1141", "Cp1141");
      encodingAliases.put("IBM01141", "Cp1141");
      encodingAliases.put("CCSID01142", "Cp1142");
      encodingAliases.put("CP01142", "Cp1142");
      encodingAliases.put("IBM-1142", "Cp1142");
      encodingAliases.put("IBM01142", "Cp1142");
      encodingAliases.put("CCSID01143", "Cp1143");
      encodingAliases.put("CP01143", "Cp1143");
      encodingAliases.put("IBM-1143", "Cp1143");
      encodingAliases.put("IBM01143", "Cp1143");
      encodingAliases.put("CCSID01144", "Cp1144");
      encodingAliases.put("CP01144", "Cp1144");
      encodingAliases.put("IBM-1144", "Cp1144");
      encodingAliases.put("IBM01144", "Cp1144");
      encodingAliases.put("CCSID01145", "Cp1145");
      encodingAliases.put("CP01145", "Cp1145");
      encodingAliases.put("IBM-1145", "Cp1145");
      encodingAliases.put("IBM01145", "Cp1145");
      encodingAliases.put("CCSID01146", "Cp1146");
      encodingAliases.put("CP01146", "Cp1146");
      encodingAliases.put("IBM-1146", "Cp1146");
      encodingAliases.put("IBM01146", "Cp1146");
      encodingAliases.put("CCSID01147", "Cp1147");
      encodingAliases.put("CP01147", "Cp1147");
      encodingAliases.put("IBM-1147", "Cp1147");
      encodingAliases.put("IBM01147", "Cp1147");
      encodingAliases.put("CCSID01148", "Cp1148");
      encodingAliases.put("CP01148", "Cp1148");
      encodingAliases.put("IBM-1148", "Cp1148");
      encodingAliases.put("IBM01148", "Cp1148");
      encodingAliases.put("CCSID01149", "Cp1149");
      encodingAliases.put("CP01149", "Cp1149");
      encodingAliases.put("IBM-1149", "Cp1149");
      encodingAliases.put("IBM01149", "Cp1149");
      encodingAliases.put("WINDOWS-1250", "Cp1250");
      encodingAliases.put("WINDOWS-1251", "Cp1251");
      encodingAliases.put("WINDOWS-1252", "Cp1252");
      encodingAliases.put("WINDOWS-1253", "Cp1253");
      encodingAliases.put("WINDOWS-1254", "Cp1254");
      encodingAliases.put("WINDOWS-1255", "Cp1255");
      encodingAliases.put("WINDOWS-1256", "Cp1256");
      encodingAliases.put("WINDOWS-1257", "Cp1257");
      encodingAliases.put("WINDOWS-1258", "Cp1258");
      encodingAliases.put("CP273", "Cp273");
      encodingAliases.put("CSIBM273", "Cp273");
      encodingAliases.put("IBM-273", "Cp273");
      encodingAliases.put("IBM273", "Cp273");
      encodingAliases.put("CP277", "Cp277");
      encodingAliases.put("CSIBM277", "Cp277");
      encodingAliases.put("IBM-277", "Cp277");
      encodingAliases.put("IBM277", "Cp277");
      encodingAliases.put("CP278", "Cp278");
      encodingAliases.put("CSIBM278", "Cp278");
      encodingAliases.put("IBM-278", "Cp278");
      encodingAliases.put("IBM278", "Cp278");
      encodingAliases.put("CP280", "Cp280");
      encodingAliases.put("CSIBM280", "Cp280");
      encodingAliases.put("IBM-280", "Cp280");
      encodingAliases.put("IBM280", "Cp280");
      encodingAliases.put("CP284", "Cp284");
      encodingAliases.put("CSIBM284", "Cp284");
      encodingAliases.put("IBM-284", "Cp284");
      encodingAliases.put("IBM284", "Cp284");
      encodingAliases.put("CP285", "Cp285");
      encodingAliases.put("CSIBM285", "Cp285");
      encodingAliases.put("IBM-285", "Cp285");
      encodingAliases.put("IBM285", "Cp285");
      encodingAliases.put("CP290", "Cp290");
      encodingAliases.put("CSIBM290", "Cp290");
      encodingAliases.put("EBCDIC-JP-KANA", "Cp290");
      encodingAliases.put("IBM-290", "Cp290");
      encodingAliases.put("IBM290", "Cp290");
      encodingAliases.put("CP297", "Cp297");
      encodingAliases.put("CSIBM297", "Cp297");
      encodingAliases.put("IBM-297", "Cp297");
      encodingAliases.put("IBM297", "Cp297");
      encodingAliases.put("CP420", "Cp420");
      encodingAliases.put("CSIBM420", "Cp420");
      encodingAliases.put("IBM-420", "Cp420");
      encodingAliases.put("IBM420", "Cp420");
      encodingAliases.put("CP424", "Cp424");
      encodingAliases.put("CSIBM424", "Cp424");
      encodingAliases.put("IBM-424", "Cp424");
      encodingAliases.put("IBM424", "Cp424");
      encodingAliases.put("437", "Cp437");
      encodingAliases.put("CP437", "Cp437");
      encodingAliases.put("CSPC8CODEPAGE437", "Cp437");
      encodingAliases.put("IBM-437", "Cp437");
      encodingAliases.put("IBM437", "Cp437");
      encodingAliases.put("CP500", "Cp500");
      encodingAliases.put("CSIBM500", "Cp500");
      encodingAliases.put("IBM-500", "Cp500");
      encodingAliases.put("IBM500", "Cp500");
      encodingAliases.put("CP775", "Cp775");
      encodingAliases.put("CSPC775BALTIC", "Cp775");
      encodingAliases.put("IBM-775", "Cp775");
      encodingAliases.put("IBM775", "Cp775");
      encodingAliases.put("850", "Cp850");
      encodingAliases.put("CP850", "Cp850");
      encodingAliases.put("CSPC850MULTILINGUAL", "Cp850");
      encodingAliases.put("IBM-850", "Cp850");
      encodingAliases.put("IBM850", "Cp850");
      encodingAliases.put("852", "Cp852");
      encodingAliases.put("CP852", "Cp852");
      encodingAliases.put("CSPCP852", "Cp852");
      encodingAliases.put("IBM-852", "Cp852");
      encodingAliases.put("IBM852", "Cp852");
      encodingAliases.put("855", "Cp855");
      encodingAliases.put("CP855", "Cp855");
      encodingAliases.put("CSIBM855", "Cp855");
      encodingAliases.put("IBM-855", "Cp855");
      encodingAliases.put("IBM855", "Cp855");
      encodingAliases.put("857", "Cp857");
      encodingAliases.put("CP857", "Cp857");
      encodingAliases.put("CSIBM857", "Cp857");
      encodingAliases.put("IBM-857", "Cp857");
      encodingAliases.put("IBM857", "Cp857");
      encodingAliases.put("CCSID00858", "Cp858");
      encodingAliases.put("CP00858", "Cp858");
      encodingAliases.put("IBM-858", "Cp858");
      encodingAliases.put("IBM00858", "Cp858");
      encodingAliases.put("860", "Cp860");
      encodingAliases.put("CP860", "Cp860");
      encodingAliases.put("CSIBM860", "Cp860");
      encodingAliases.put("IBM-860", "Cp860");
      encodingAliases.put("IBM860", "Cp860");
      encodingAliases.put("861", "Cp861");
      encodingAliases.put("CP-IS", "Cp861");
      encodingAliases.put("CP861", "Cp861");
      encodingAliases.put("CSIBM861", "Cp861");
      encodingAliases.put("IBM-861", "Cp861");
      encodingAliases.put("IBM861", "Cp861");
      encodingAliases.put("862", "Cp862");
      encodingAliases.put("CP862", "Cp862");
      encodingAliases.put("CSPC862LATINHEBREW", "Cp862");
      encodingAliases.put("IBM-862", "Cp862");
      encodingAliases.put("IBM862", "Cp862");
      encodingAliases.put("863", "Cp863");
      encodingAliases.put("CP863", "Cp863");
      encodingAliases.put("CSIBM863", "Cp863");
      encodingAliases.put("IBM-863", "Cp863");
      encodingAliases.put("IBM863", "Cp863");
      encodingAliases.put("CP864", "Cp864");
      encodingAliases.put("CSIBM864", "Cp864");
      encodingAliases.put("IBM-864", "Cp864");
      encodingAliases.put("IBM864", "Cp864");
      encodingAliases.put("865", "Cp865");
      encodingAliases.put("CP865", "Cp865");
      encodingAliases.put("CSIBM865", "Cp865");
      encodingAliases.put("IBM-865", "Cp865");
      encodingAliases.put("IBM865", "Cp865");
      encodingAliases.put("866", "Cp866");
      encodingAliases.put("CP866", "Cp866");
      encodingAliases.put("CSIBM866", "Cp866");
      encodingAliases.put("IBM-866", "Cp866");
      encodingAliases.put("IBM866", "Cp866");
      encodingAliases.put("CP-AR", "Cp868");
      encodingAliases.put("CP868", "Cp868");
      encodingAliases.put("CSIBM868", "Cp868");
      encodingAliases.put("IBM-868", "Cp868");
      encodingAliases.put("IBM868", "Cp868");
      encodingAliases.put("CP-GR", "Cp869");
      encodingAliases.put("CP869", "Cp869");
      encodingAliases.put("CSIBM869", "Cp869");
      encodingAliases.put("IBM-869", "Cp869");
      encodingAliases.put("IBM869", "Cp869");
      encodingAliases.put("CP870", "Cp870");
      encodingAliases.put("CSIBM870", "Cp870");
      encodingAliases.put("IBM-870", "Cp870");
      encodingAliases.put("IBM870", "Cp870");
      encodingAliases.put("CP871", "Cp871");
      encodingAliases.put("CSIBM871", "Cp871");
      encodingAliases.put("IBM-871", "Cp871");
      encodingAliases.put("IBM871", "Cp871");
      encodingAliases.put("CP918", "Cp918");
      encodingAliases.put("CSIBM918", "Cp918");
      encodingAliases.put("IBM-918", "Cp918");
      encodingAliases.put("IBM918", "Cp918");
      encodingAliases.put("CCSID00924", "Cp924");
      encodingAliases.put("CP00924", "Cp924");
      encodingAliases.put("EBCDIC-LATIN9--EURO", "Cp924");
      encodingAliases.put("IBM-924", "Cp924");
      encodingAliases.put("IBM00924", "Cp924");
      encodingAliases.put("CSEUCPKDFMTJAPANESE", "EUCJIS");
      encodingAliases.put("EUC-JP", "EUCJIS");
      encodingAliases.put("EXTENDED_UNIX_CODE_PACKED_FORMAT_FOR_JAPANESE", "EUCJIS");
      encodingAliases.put("GB18030", "GB18030");
      encodingAliases.put("CSGB2312", "GB2312");
      encodingAliases.put("GB2312", "GB2312");
      encodingAliases.put("ISO-2022-CN", "ISO2022CN");
      encodingAliases.put("CSISO2022KR", "ISO2022KR");
      encodingAliases.put("ISO-2022-KR", "ISO2022KR");
      encodingAliases.put("CP819", "ISO8859_1");
      encodingAliases.put("CSISOLATIN1", "ISO8859_1");
      encodingAliases.put("IBM-819", "ISO8859_1");
      encodingAliases.put("IBM819", "ISO8859_1");
      encodingAliases.put("ISO-8859-1", "ISO8859_1");
      encodingAliases.put("ISO-IR-100", "ISO8859_1");
      encodingAliases.put("ISO_8859-1", "ISO8859_1");
      encodingAliases.put("L1", "ISO8859_1");
      encodingAliases.put("LATIN1", "ISO8859_1");
      encodingAliases.put("CSISOLATIN2", "ISO8859_2");
      encodingAliases.put("ISO-8859-2", "ISO8859_2");
      encodingAliases.put("ISO-IR-101", "ISO8859_2");
      encodingAliases.put("ISO_8859-2", "ISO8859_2");
      encodingAliases.put("L2", "ISO8859_2");
      encodingAliases.put("LATIN2", "ISO8859_2");
      encodingAliases.put("CSISOLATIN3", "ISO8859_3");
      encodingAliases.put("ISO-8859-3", "ISO8859_3");
      encodingAliases.put("ISO-IR-109", "ISO8859_3");
      encodingAliases.put("ISO_8859-3", "ISO8859_3");
      encodingAliases.put("L3", "ISO8859_3");
      encodingAliases.put("LATIN3", "ISO8859_3");
      encodingAliases.put("CSISOLATIN4", "ISO8859_4");
      encodingAliases.put("ISO-8859-4", "ISO8859_4");
      encodingAliases.put("ISO-IR-110", "ISO8859_4");
      encodingAliases.put("ISO_8859-4", "ISO8859_4");
      encodingAliases.put("L4", "ISO8859_4");
      encodingAliases.put("LATIN4", "ISO8859_4");
      encodingAliases.put("CSISOLATINCYRILLIC", "ISO8859_5");
      encodingAliases.put("CYRILLIC", "ISO8859_5");
      encodingAliases.put("ISO-8859-5", "ISO8859_5");
      encodingAliases.put("ISO-IR-144", "ISO8859_5");
      encodingAliases.put("ISO_8859-5", "ISO8859_5");
      encodingAliases.put("ARABIC", "ISO8859_6");
      encodingAliases.put("ASMO-708", "ISO8859_6");
      encodingAliases.put("CSISOLATINARABIC", "ISO8859_6");
      encodingAliases.put("ECMA-114", "ISO8859_6");
      encodingAliases.put("ISO-8859-6", "ISO8859_6");
      encodingAliases.put("ISO-IR-127", "ISO8859_6");
      encodingAliases.put("ISO_8859-6", "ISO8859_6");
      encodingAliases.put("CSISOLATINGREEK", "ISO8859_7");
      encodingAliases.put("ECMA-118", "ISO8859_7");
      encodingAliases.put("ELOT_928", "ISO8859_7");
      encodingAliases.put("GREEK", "ISO8859_7");
      encodingAliases.put("GREEK8", "ISO8859_7");
      encodingAliases.put("ISO-8859-7", "ISO8859_7");
      encodingAliases.put("ISO-IR-126", "ISO8859_7");
      encodingAliases.put("ISO_8859-7", "ISO8859_7");
      encodingAliases.put("CSISOLATINHEBREW", "ISO8859_8");
      encodingAliases.put("HEBREW", "ISO8859_8");
      encodingAliases.put("ISO-8859-8", "ISO8859_8");
      encodingAliases.put("ISO-8859-8-I", "ISO8859_8");
      encodingAliases.put("ISO-IR-138", "ISO8859_8");
      encodingAliases.put("ISO_8859-8", "ISO8859_8");
      encodingAliases.put("CSISOLATIN5", "ISO8859_9");
      encodingAliases.put("ISO-8859-9", "ISO8859_9");
      encodingAliases.put("ISO-IR-148", "ISO8859_9");
      encodingAliases.put("ISO_8859-9", "ISO8859_9");
      encodingAliases.put("L5", "ISO8859_9");
      encodingAliases.put("LATIN5", "ISO8859_9");
      encodingAliases.put("CSISO2022JP", "JIS");
      encodingAliases.put("ISO-2022-JP", "JIS");
      encodingAliases.put("CSISO13JISC6220JP", "JIS0201");
      encodingAliases.put("X0201", "JIS0201");
      encodingAliases.put("CSISO87JISX0208", "JIS0208");
      encodingAliases.put("ISO-IR-87", "JIS0208");
      encodingAliases.put("X0208", "JIS0208");
      encodingAliases.put("X0208DBIJIS_X0208-1983", "JIS0208");
      encodingAliases.put("CSISO159JISX02121990", "JIS0212");
      encodingAliases.put("ISO-IR-159", "JIS0212");
      encodingAliases.put("X0212", "JIS0212");
      encodingAliases.put("CSKOI8R", "KOI8_R");
      encodingAliases.put("KOI8-R", "KOI8_R");
      encodingAliases.put("EUC-KR", "KSC5601");
      encodingAliases.put("CSWINDOWS31J", "MS932");
      encodingAliases.put("WINDOWS-31J", "MS932");
      encodingAliases.put("CSSHIFTJIS", "SJIS");
      encodingAliases.put("MS_KANJI", "SJIS");
      encodingAliases.put("SHIFT_JIS", "SJIS");
      encodingAliases.put("TIS-620", "TIS620");
      encodingAliases.put("UTF-16BE", "UTF-16BE");
      encodingAliases.put("UTF-16LE", "UTF-16LE");
      // The only alias for the target UTF8.
      encodingAliases.put("UTF-8", "UTF8");
      // Each row holds four leading bytes, matched by index to encodingNames. Reordering or adding
      // a row requires the same change in encodingNames.
      encodingSignatures = new byte[][]{{(byte)0, (byte)0, (byte)0, (byte)60}, {(byte)60, (byte)0, (byte)0, (byte)0}, {(byte)0, (byte)0, (byte)60, (byte)0}, {(byte)0, (byte)60, (byte)0, (byte)0}, {(byte)0, (byte)60, (byte)0, (byte)63}, {(byte)60, (byte)0, (byte)63, (byte)0}, {(byte)60, (byte)63, (byte)120, (byte)109}, {(byte)76, (byte)111, (byte)167, (byte)148}};
      // The first four entries share one name, so four different leading byte patterns resolve to
      // the same encoding.
      encodingNames = new String[]{"ISO-10646-UCS-4", "ISO-10646-UCS-4", "ISO-10646-UCS-4", "ISO-10646-UCS-4", "UTF-16BE", "UTF-16LE", "UTF-8", "Cp037"};
   }
}
