/*
 * Models an element as a QName plus content and an attribute list, and serializes itself as
 * markup. Content is null, one XmlElement, an ObjectList of children or some other object.
 * Attributes are LiteralQName records matched by localPart, with optional case-insensitive
 * comparison through Charsets.equalNames. Removing an attribute nulls its slot instead of
 * shrinking the list, so the searches skip null slots. getAttribute falls back to defaults from
 * the dtd declarations.
 */
package com.valsalia.xml;

import com.valsalia.concurrent.WriteContext;
import com.valsalia.global.CharWriter;
import com.valsalia.global.IndexResolver;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

public class XmlElement extends QName implements QueryPrintable {
 ElementDecl3 dtd ;
 Object content;
 protected ObjectList attributes; //LiteralQName set.

 public Object getContent(){return content;}

 public ObjectList contentAsList(){
  // An ObjectList is returned as is, so changes to the result change this element. A single child
  // is wrapped in a new one-item list, and anything else, null included, gives an empty list.
  if(content instanceof ObjectList)
   return (ObjectList)content;
  else if(content instanceof XmlElement){
   ObjectList ret = new ObjectList(1);
   ret.add(content);
   return ret;
  }
  return new ObjectList(0);
 }

 public boolean isEmpty(){
  // Nulled attribute slots still count in size, so an element whose attributes were all removed is
  // not reported empty.
  return content==null && (attributes==null || attributes.size()==0);
 }

 public void clear(){
  content = null;
  attributes=null;
 }

 /** Gives the element another name (ALTER TABLE ... RENAME). */
 public void rename(String name) {
  localPart = name;
 }

 public void setContent(Object content2) {
  content = content2;
 }

 public void clearContent() {
  content = null;
 }

 public void removeContent(Object node) {
  // Matching is by identity, and only the first matching child in a list is removed.
  if(content == node)
     content = null;
  else if (content instanceof ObjectList) {
   ObjectList cnts = (ObjectList)content;
   for (int i = 0; i < cnts.size(); i++) {
    if (cnts.get(i) == node) {
     cnts.remove(i);
     return;
    }
   }
  }
 }

 //------------------------- Constructor ------------------------
 public XmlElement(String localPart){
  super(localPart,null,localPart);
 }
 public XmlElement(String localPart,Object content){
  super(localPart,null,localPart);
  this.content = content;
 }
 XmlElement(QName name){
  super(name);
 }


 //--------------------------- Attributes -----------

 // Searches backwards from startFrom, then forwards past it.
 private int findAttributeIndex(String attrname, int startFrom, boolean ignoreCase){
  // Creating the list here lets callers add right after a -1 result without their own null check.
  if(attributes==null){
   attributes = new ObjectList();
   return -1;
  }
  // Clamping keeps the backward scan in range: with 3 attributes and startFrom 5 it checks 2, 1,
  // 0, and the forward loop then has nothing left.
  if (startFrom >= attributes.size())
   startFrom = attributes.size() - 1;
  for (int i = startFrom; i >= 0; i--) {
   if (attributes.get(i) != null && Charsets.equalNames( ( (LiteralQName)attributes.get(i)).localPart, attrname,
                  ignoreCase)) {
    return i;
   }
  }
  for (int i = startFrom + 1; i < attributes.size(); i++) {
   if (attributes.get(i) != null && Charsets.equalNames( ( (LiteralQName)attributes.get(i)).localPart, attrname,
                  ignoreCase)) {
    return i;
   }
  }
  return -1;
 }

 public void mergeAttributes(XmlElement src, boolean ignoreCase) {
  if (src.attributes == null)
   return;
  for (int i = 0; i < src.attributes.size(); i++) {
   LiteralQName attr2 = (LiteralQName)src.attributes.get(i);
   if (attr2 == null)
    continue;
   attr2 = new LiteralQName(attr2);
   // Searching from 0 also creates this element's list when it had none, which the add below
   // relies on.
   int dup = this.findAttributeIndex(attr2.localPart, 0, ignoreCase);
   // A same-named attribute is replaced in place and keeps its position; others are appended.
   if (dup >= 0)
    this.attributes.set(dup, attr2);
   else
    this.attributes.add(attr2);
  }
 }

 /**
  * 属性内容一定不能为null
  * @param attrAsLiteralQName LiteralQName
  */
 void addAttribute(LiteralQName attrAsLiteralQName,
                   boolean caseInsensitive) throws XmlException {
  // The duplicate test also creates the list, so the add below works on a fresh element. A clash
  // throws code 2 with state "1".
  if (findAttributeIndex(attrAsLiteralQName.localPart, 0, caseInsensitive) >= 0)
   throw new XmlException(2, "1",
                          "Element " + localPart + "has a duplicate attribute " +
                          attrAsLiteralQName.localPart);
  attributes.add(attrAsLiteralQName);
 }

 public void setAttribute(String attrname, String value){
  setAttributeValue(attrname, value, 0, false);
 }

 protected void setAttributeValue(String attrname, String value,int startFrom,boolean ignoreCase){
  int idx = this.findAttributeIndex(attrname, startFrom, ignoreCase);
  if (idx >= 0) {
   LiteralQName at = (LiteralQName) attributes.get(idx);
   at.value = value;
  }
  else {
   LiteralQName lq = new LiteralQName(attrname,false,null);
   lq.value = value;
   attributes.add(lq);
  }
 }

 void updateAttribute(String oldname, String newname, int startFrom, boolean ignoreCase) {
  int idx = this.findAttributeIndex(oldname, startFrom, ignoreCase);
  if (idx >= 0) {
   LiteralQName at = (LiteralQName) attributes.get(idx);
   at.setLocalName(newname);
  }
 }

 Object removeAttribute(String attrname, int startFrom, boolean ignoreCase) {
  int idx = this.findAttributeIndex(attrname, startFrom, ignoreCase);
  if (idx >= 0) {
   // The slot is nulled rather than removed, so the other attributes keep their indexes.
   return attributes.set(idx, null);
  }
  return null;
 }

 public String getAttribute(String attrname, int startFrom, boolean ignoreCase){
  if (attributes != null) {
   int idx = this.findAttributeIndex(attrname, startFrom, ignoreCase);
   if (idx >= 0) {
    return ( (LiteralQName) attributes.get(idx)).value;
   }
  }
  // With no matching attribute, the dtd default is used. An exact-name map lookup runs first; when
  // ignoring case, a scan follows that compares the name field AttributeDecl.getLocalName also
  // returns.
  if(dtd!=null){
   AttributeDecl atd = (AttributeDecl)dtd.attributeMap.get(attrname);
   if(atd!=null)
    return atd.defaultValue;
   if(ignoreCase){
    AttributeDecl[] atds = dtd.attributes;
    for (int i = 0; i < atds.length; i++)
     if(Charsets.equalNames(attrname,atds[i].name.namespaceUri,ignoreCase)){
      return atds[i].defaultValue;
     }
   }
  }
  return null;
 }

 protected void fillValues(Object[] cols,IndexResolver ir) {

  if (attributes != null) {
   for (int i = 0; i < attributes.size(); i++) {
    LiteralQName att = (LiteralQName) attributes.get(i);
    // Each attribute's namespaceUri field is the key. Only a Number result is used as a column
    // index; any other result skips the attribute.
    Object idx = ir.get(att.namespaceUri);
    if(idx instanceof Number)
     cols[ ( (Number) idx).intValue()] = att.value;
   }
  }
 }

 @Override
 public void writeTo(WriteContext context,CharWriter out,String indentControl) throws SQLException{
    out.write('<');
    out.write(localPart);
    if (attributes != null)
     XmlUtils.writeValue(context,out, attributes,indentControl);
    // Null content gives a self-closing tag; otherwise the content is written between open and
    // close tags named by localPart.
    if(content==null){
     out.write("/>");
    }
    else {
     out.write('>');
     XmlUtils.writeValue(context,out,content,indentControl);
     out.write("</");
     out.write(localPart);
     out.write('>');
    }
    XmlUtils.writeBuffer(context,out,indentControl);
   }

}
