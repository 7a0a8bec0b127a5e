/*
 * Keeps an ordered, growable list of attributes, each a LiteralQName whose prefix holds the URI,
 * namespaceUri the local name, localPart the qualified name, prefixValue the type and value the
 * value. Only the first length slots are live, and lookups by name scan them linearly and return
 * the first match. Getters by index answer null for a bad index, while setters and removeAttribute
 * throw ArrayIndexOutOfBoundsException through throwIndexError.
 */
package com.valsalia.xml;

public class AttributeList{
 /**
  * 在特定方法调用中，一个容纳该属性的数组。大小根据实际需要增加
  */
 private LiteralQName attributes[];

 /**
  * 重复属性错误
  */
 public void addUniqueAttribute(String uri, String localName, String qName, String type, String value)throws XmlException {
  // Uniqueness is checked only by qualified name, so two entries with the same URI and local name
  // but different qNames are both accepted.
  if(getIndex(qName) >= 0) throw new XmlException(XmlException.LEVEL_2,"1","duplicate attribute '"+qName+"'");
  addAttribute( uri,  localName,  qName,  type,  value);
 }

 private static boolean equalsNullSafe(String s1, String s2){
  // Two nulls compare equal, so a lookup with a null URI matches attributes stored without one.
  if(s1 == null) return s2 == null;
  return s1.equals(s2);
 }

 public int getLength(){ return length;}

 public String getURI(int index){
  // Any failure, such as a null array, a negative index or an index past length whose slot is
  // null, becomes a null result.
  try{
   return attributes[index].prefix;
  }catch(Exception e){return null;}
 }

 public String getLocalName(int index){
  try{
   return attributes[index].namespaceUri;
  }catch(Exception e){return null;}
 }

 public String getQName(int index){
  try{
  return attributes[index].localPart;
  }catch(Exception e){return null;}
 }

 public String getType(int index){
  try{
  return attributes[index].prefixValue;
  }catch(Exception e){return null;}
 }

 public String getValue(int index){
  try{
   return attributes[index].value;
  }catch(Exception e){return null;}
 }

 public int getIndex(String uri, String localName){
  // Both the URI and the local name must match, compared null-safely; the first hit wins.
  for(int i = 0; i < length; i++)
   if(equalsNullSafe(attributes[i].prefix,uri) && equalsNullSafe(attributes[i].namespaceUri,localName))
    return i;
  return -1;
 }

 public int getIndex(String qName){
  for(int i = 0; i < length; i++)
   if(equalsNullSafe(attributes[i].localPart,qName)) return i;
  return -1;
 }

 public String getType(String uri, String localName){
  for(int i = 0; i < length; i++)
   if(equalsNullSafe(attributes[i].prefix,uri) && equalsNullSafe(attributes[i].namespaceUri,localName))
    return attributes[i].prefixValue;
  return null;
 }

 public String getType(String name){
  for(int i = 0; i < length; i++)
   if(equalsNullSafe(attributes[i].localPart,name))
    return attributes[i].prefixValue;
  return null;
 }

 public String getValue(String uri, String localName){
  for(int i = 0; i < length; i++)
   if(equalsNullSafe(attributes[i].prefix,uri) && equalsNullSafe(attributes[i].namespaceUri,localName))
    return attributes[i].value;
  return null;
 }

 public String getValue(String qName){
  for(int i = 0; i < length; i++)
   if(equalsNullSafe(attributes[i].localPart,qName)) return attributes[i].value;
  return null;
 }

 private int length; // logical number of attributes in array

 public AttributeList() {
  length = 0;
  attributes = null;
 }

 /**
  * copy constructor
  */
 public AttributeList(AttributeList other) {
  copyFrom(other);
 }

 public void clear() {
  if (attributes != null) {
   for (int i=0; i<this.length; i++)
    attributes[i] = null; // free references
  }
  this.length = 0;
 }

 /**
  * this = other
  */
 public void copyFrom(AttributeList a) {
  // clear runs first so old references are dropped. When the other list is empty the old array is
  // kept; otherwise a new array of exactly its length is filled.
  clear();
  length = a.getLength();
  if (length > 0) attributes = new LiteralQName[length];
  for (int i=0 ; i < length ; ++i) {
   // Each entry is rebuilt from the other list's strings, so setters on one list do not change the
   // other's records.
   attributes[i] = new LiteralQName(a.getQName(i),a.getURI(i), a.getLocalName(i));
   attributes[i].prefixValue  = a.getType(i);
   attributes[i].value = a.getValue(i);
  }
 }

 public void addAttribute(String uri, String localName, String qName, String type, String value){
  LiteralQName attr = new LiteralQName(qName,uri,localName);
  attr.prefixValue = type;
  attr.value=value;
  addAttribute(attr);
 }

 public void addAttribute(LiteralQName attr){
  // The given object itself is stored, so changes made to it afterwards show in this list.
  ensureCapacity(length+1);
  attributes[length] = attr;
  length++;
 }

 public void setAttribute(int index, String uri, String localName, String qName, String type, String value){
  if(index >= 0 && index < length){
   // The old record is replaced rather than edited, so a LiteralQName passed in through
   // addAttribute(LiteralQName) is left untouched.
   attributes[index] = new LiteralQName(qName,uri,localName);
   attributes[index].prefixValue  = type;
   attributes[index].value = value;
  }else{
   throwIndexError(index);//quits method, throwing unchecked ArrayIndexOutOfBoundsException
  }
 }

 public void removeAttribute(int index){
  if(index >= 0 && index < length){
   // Later entries shift left one place: removing index 0 of 3 copies entries 1 and 2 down. The
   // old last slot is then nulled so no stale reference stays and getters past length keep
   // returning null.
   if (index < length-1)
    System.arraycopy( attributes,index+1, attributes,index, length-index-1);
   attributes[length-1] = null;
   length--;
  }else{
   throwIndexError(index);
  }
 }

 public void setURI(int index, String prefixToSet){
  if(index >= 0 && index < length) attributes[index].prefix = prefixToSet;
  else throwIndexError(index);
 }

 public void setLocalName(int index, String localNameToSet){
  if(index >= 0 && index < length) attributes[index].namespaceUri = localNameToSet;
  else throwIndexError(index);
 }

 public void setQName(int index, String qNameToSet){
  if(index >= 0 && index < length) attributes[index].localPart = qNameToSet;
  else throwIndexError(index);
 }

 public void setType(int index, String typeToSet){
  if(index >= 0 && index < length) attributes[index].prefixValue = typeToSet;
  else throwIndexError(index);
 }

 public void setValue(int index, String valueToSet){
  if(index >= 0 && index < length) attributes[index].value = valueToSet;
  else throwIndexError(index);
 }

 // PRIVATE
 private void ensureCapacity(int newSize){
  if(newSize <= 0) return;
  if (attributes != null && attributes.length >= newSize) return;
  // Growth starts from the current capacity, or 10 for a missing or empty array, and doubles until
  // it reaches newSize: capacity 10 asked for 11 becomes 20.
  int arrayLength = attributes != null && attributes.length != 0 ? attributes.length : 10;
  for(; arrayLength < newSize; arrayLength *= 2){}; //at least newSize
  LiteralQName newAttributes[] = new LiteralQName[arrayLength];
  if (length > 0)
  System.arraycopy(attributes, 0, newAttributes, 0, length);
  attributes = newAttributes;
 }

 private void throwIndexError(int index) throws ArrayIndexOutOfBoundsException{
  String msg = "Attempt to modify attribute at illegal index: "+index;
  throw new ArrayIndexOutOfBoundsException(msg);
 }
}
