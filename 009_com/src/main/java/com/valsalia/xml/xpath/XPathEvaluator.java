/*
 * Static helpers that parse XPath text into expression arrays, turn expressions and results into
 * booleans and strings, evaluate binary operators through Operators, and walk trees of Sized and
 * Labeled nodes. The walkers collect one XPathStep per distinct path into a goals list paired with
 * a map keyed by path. Both must be passed together, since registerNode and parseIndexSpecs always
 * add to both. The collected steps are then used to bind a node's attributes and children into row
 * arrays indexed by the TableContext columns. The remaining helpers read, write, move and remove
 * values at step paths inside XmlElement trees.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.codec.XCodec;
import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.DelimitedName;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntList;
import com.dorlafen.global.Labeled;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectIntHashMap;
import com.dorlafen.global.Sized;
import com.dorlafen.global.SqlConstants;
import com.dorlafen.global.TextUtils;
import com.dorlafen.json.JsonCursor;
import com.dorlafen.json.JsonList;
import com.dorlafen.json.JsonNode;
import com.dorlafen.json.JsonObject;
import com.dorlafen.json.JsonUtil;
import com.valsalia.aggregate.Operators;
import com.valsalia.sql.SqlSettings;
import com.valsalia.sql.SqlTableInfo;
import com.valsalia.xml.XNamedValue;
import com.valsalia.xml.XPathCall;
import com.valsalia.xml.XPathExpr;
import com.valsalia.xml.XTextNode;
import com.valsalia.xml.XmlAttribute;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlElementBase;
import com.valsalia.xml.XmlText;

import java.sql.SQLException;

public class XPathEvaluator {

   /**
    * Only the last expression decides. An empty array throws ArrayIndexOutOfBoundsException,
    * because the index becomes -1.
    */
   public static boolean testLastNode( XPathExpr[] args )
   {
      return toBoolean(args[args.length-1]);
   }
   public static boolean toBoolean(Object exp)
   {
      if(exp instanceof XPathStep){
         return ((XPathStep)exp).isPredicate();
      } else if (exp instanceof XPathOp) return ((XPathOp)exp).isAttributeRef();
      else if (exp instanceof XPathName) return ((XPathName)exp).isAttributeRef();
      else if (exp instanceof String) {
         String s = (String)exp;
         return (s.length()>0 && s.charAt(0)=='@');
      }
      else if (exp instanceof XTextNode) return toBoolean(((XTextNode)exp).getLabel());
      else return false;
   }
   public static String toStringValue(Object exp, boolean onlyText)
   {
      StringBuffer sb = new StringBuffer();
      appendValue(sb, exp, onlyText);
      return sb.toString();
   }
   /**
    * Flattens lists and arrays recursively, separating items with commas and adding no brackets. A
    * null item appends nothing, but its comma is still written, so a list [a, null, b] becomes
    * "a,,b".
    */
   public static void appendValue(StringBuffer sb, Object leaf, boolean onlyText)
   {
      if (leaf instanceof ObjectArrayList) {
         ObjectArrayList ar = (ObjectArrayList)leaf;
         for(int i = 0 ; i < ar.size() ; i++) {
            if (i>0) sb.append(',');
            appendValue(sb, ar.get(i), onlyText);
         }
      } else if (leaf instanceof Object[]) {
         Object[] ar = (Object[])leaf;
         for(int i = 0 ; i < ar.length ; i++) {
            if (i>0) sb.append(',');
            appendValue(sb, ar[i], onlyText);
         }
      } else if (leaf instanceof XmlText) {
         // Text nodes are rendered through toText, so onlyText reaches every nested text node.
         sb.append(((XmlText)leaf).toText(onlyText));
      } else if(leaf!=null){
         sb.append(leaf.toString());
      }
   }
   
   /**
    * Reduces a name-like value to plain text: strings pass through, text nodes give their label,
    * names recurse into their expression, a delimited name gives its first component and a
    * wildcard gives "*".
    */
   public static String stringValue(Object value, boolean onlyText)
   {
      if(value instanceof String){
         return (String) value;
      } else if(value instanceof XTextNode){
         return ((XTextNode)value).getLabel();
      } else if (value instanceof XPathName) {
         return stringValue(((XPathName)value).getExpression(), onlyText);
      } else if (value instanceof DelimitedName){
         return ((DelimitedName)value).getComponent(0);
      } else if (value instanceof XPathWildcard){
         return "*";
      } else if (value instanceof XPathOp) {
         // An operator is always rendered by the text of its operand. A null value reaches
         // toString at the end and throws NullPointerException.
         XPathOp exp = ((XPathOp)value);
         XPathExpr name = exp.operand;
         switch (exp.opCode) {
            case 31 :
            case 32 :
            case 101 :
               name = exp.operand;
         }
         if (exp.opCode == 76 && onlyText)
            name = exp.operand;
         return stringValue(name, onlyText);
      } else
         return value.toString();
   }
   
   /**
    * Trims the text and parses it, insisting on exactly one top-level expression. A VirtualEntry
    * that wraps an XPathExpr[] is unwrapped, so the caller receives that array rather than a
    * one-element array.
    */
   public static XPathExpr[] parse(String xpath)throws SQLException
   {
      try {
         XPathExprList explist;
         if(xpath!=null)xpath = xpath.trim();
         if(xpath!=null && xpath.length()!=0){
            XPathParser xp = new XPathParser();
            explist=xp.parse(xpath);
         } else {
            // A null or blank path becomes a single op 32, which opToString prints as "//", with a
            // null operand. evaluateExpression tests for exactly this shape to return its input
            // unchanged.
            explist = new XPathExprList(new XPathOp(32, null));
         }
         if(explist.size()>1)
            throw ErrorFactory.create(
            "Met more than one xpath single expression in "+xpath, 270337);
         XPathExpr obj = explist.get(0);
         if(obj instanceof VirtualEntry){
            Object value = ((VirtualEntry)obj).value;
            if(value instanceof XPathExpr[]) {
               return (XPathExpr[])value;
            }
         }
         return new XPathExpr[]{obj};
      } catch(SQLException e){
         int er = e.getErrorCode();
         switch(er) {
            case 787201:
            case 787202:
            case 787203:
               break;
            default:
               e = ErrorFactory.create("Invalid xpath: " +e.getMessage(),
               270337);
         }
         throw e;
      }
   }
   
   /**
    * Maps an xpath operator code to the operator code of the expression evaluator.
    */
   private static int mapOpCode(int op)
   {
      // Each comparison pair (51 and 61, 52 and 62, and so on) maps to one shared evaluator code.
      // An unlisted positive code comes back negated, for example 2 gives -2, so it can never
      // equal one of the positive mapped codes.
      switch(op){
         case 1:return 1051;
         case 3:return 1053;
         case 4:return 1054;
         case 6:return 1055;
         case 11:return 1042;
         case 12:return 1043;
         case 21:return 1011;
         case 22:return 1013;
         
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
            return -op;
      }
   }
   
   /**
    * Gives text for operator codes. Both codes of a comparison pair print the same symbol, and an
    * unlisted code prints as "unknown " plus the code, for example 7 gives "unknown 7".
    */
   public static String opToString(int opCode)
   {
      switch(opCode){
         case 1: return "+";
         case 2: return "=";
         case 3: return "*";
         case 11: return "AND";
         case 12: return "OR";
         
         case 21: return "UNION";
         case 22: return "INTERSECT";
         
         case 31: return "/";
         case 32: return "//";
         
         case 51:
         case 61:
            return "==";
         case 52:
         case 62:
            return "!=";
         case 53:
         case 63:
            return "<";
         case 54:
         case 64:
            return "<=";
         case 55:
         case 65:
            return ">";
         case 56:
         case 66:
            return ">=";
            
         case 76: return "@";
         case 101: return "*";
         
         case 201: return "document-node";
         case 219: return "empty-sequence";
         case 229: return "attribute";
         case 331: return "";
      }
      return "unknown " + opCode;
   }
   
   
   /**
    * Only the binary codes listed below are delegated to Operators.evaluate, with the mapped code
    * and fot.environment. A failing evaluation, a unary code and an unknown code all give null, so
    * null alone does not tell them apart.
    */
   public static Object evaluateOp(
      int opCode, Object v1, Object v2, XPathContext fot
   )
   {
      switch (opCode) {
         case 1 :
         case 3 :
         case 11 :
         case 12 :
         case 21 :
         case 22 :

         case 51 :
         case 52 :
         case 53 :
         case 54 :
         case 55 :
         case 56 :

         case 61 :
         case 62 :
         case 63 :
         case 64 :
         case 65 :
         case 66 :
            try {
               return Operators.evaluate( 
                  mapOpCode(opCode), v1, v2, fot.environment, null );
            } catch (SQLException e) {
               return null;
            }
            default://unary op
               return null;
      }
   }

   
   public static XPathStep newStep(String name)
   {
      XPathStep ret = null;
      int kc = TableContext.keyToCode(name);
      if(kc>0) {
         ret = new XPathStep(name);
         ret.setDepth(kc);
         ret.setPredicateResult(Boolean.FALSE);
      } else if (name.length() > 0 && name.charAt(0) == '@') {
         ret = new XPathStep(name.substring(1));
         ret.setPredicateResult(Boolean.TRUE);
      } else {
         ret = new XPathStep(name);
         ret.setPredicateResult(Boolean.FALSE);
      }
      return ret;
   }
   
   /**
    * collect steps
    */
   private static XPathStep getOrAddNode(
      Labeled child, int innerIndex, XPathStep step, ObjectArrayList goals,
      ObjectHashMap maps, XPathContext fot
   )
   {
      // The candidate is thrown away when a step with the same path is already registered, so
      // repeated children share one step.
      XPathStep object = createNode(child, innerIndex, step, goals, fot);
      return registerNode(goals, maps, object, fot);
   }
   
   /**
    * Without a parent the step is a root step made from the label and the child's position. With a
    * parent it is a child step numbered goals.size(), the index it will get if registerNode
    * appends it, and built under fot.pathMode. An empty label is marked matched at once.
    */
   private static XPathStep createNode(
      Labeled child, int innerIndex, XPathStep step, ObjectArrayList goals,
      XPathContext fot
   )
   {
      XPathStep object;
      if(step==null) {
         object = new XPathStep(child.getLabel(), innerIndex);
      } else {
         object = new XPathStep(goals.size(), step, child.getLabel(), fot.pathMode);
      }
      if(child.getLabel().length()==0){
         object.setMatched(true);
      }
      return object;
   }
   
   private static XPathStep registerNode(
      ObjectArrayList goals, ObjectHashMap maps, XPathStep object,
      XPathContext fot
   )
   {
      // goals keeps discovery order and maps gives lookup by path. Adding through here keeps any
      // path from appearing twice in goals.
      XPathStep step = (XPathStep)maps.get(object.getPath());
      if(step==null) {
         step = object;
         maps.put(step.getPath(), step);
         goals.add(step);
      }
      return step;
   }
   /**
    * Attribute steps are keyed as '@' followed by the step's path, so they are stored apart from
    * element steps, which registerNode keys by the bare path.
    */
   private static void registerAttribute(
      ObjectArrayList goals, ObjectHashMap maps, String name, int index,
      XPathContext fot
   )
   {
      XPathStep child = new XPathStep(name, index);
      child.setPredicateResult(Boolean.TRUE);
      String key = '@' + child.getPath();
      
      if(maps.get(key)==null){
         maps.put(key, child);
         goals.add(child);
      }
   }
   
   /**
    * Collects the steps of the named nodes below par.
    * @return true if a child that is not a node was met, or no child was read.
    */
   protected static boolean collectMatches(
      TableContext tx, ObjectArrayList goals, ObjectHashMap maps,
      IntList invs, Sized par, int size, XPathContext fot, 
      XPathStep step, int depth
   )
   {
      Object lock = SqlConstants.LOCK;
      // In recursive mode, each container of type 33 records its step's index in goals into invs
      // once, guarded by the flag, until invs reaches fot.maxIndexes.
      if(
         tx.context.recursive && par.getType()==33 
            && !step.isFlagged() && invs.size()<fot.maxIndexes
      ) {
         invs.addValue(goals.indexOf(step));
         step.setFlagged(true);
      }
      // At depth 0 an unflagged step is dropped, so top-level children start new root steps
      // instead of nesting under it.
      if(depth==0 && !step.isFlagged()){
         step=null;
      }
      // Hitting fot.maxDepth returns false, just like a completed walk that met only nodes.
      if(depth>=fot.maxDepth)return false;
      // The top element's attributes are registered before its children. If that switched on row
      // mode, the child walk is skipped.
      if(depth==0 && par instanceof XmlElement){
         collectFromNode(goals, maps, tx, (XmlElement)par, fot);
         if(tx.rowMode)return false;
      }
      Object item;
      boolean special=false;
      XPathStep node;
      int i;
      
      // par.item returns SqlConstants.LOCK past the last item, so the loop ends at whichever comes
      // first, LOCK or size.
      for(i=0;i<size;i++){
         
         item=par.item(i);
         if(item==lock)break;
         if(item instanceof Sized){
            Sized node2 = (Sized)item;
            switch(node2.getType()) {
               case -94:
               case 31:
               case 32:
               case 33:
               case 35:
                  node=step;
                  if(item instanceof Labeled){
                     Labeled child = (Labeled)item;
                     String label = child.getLabel();
                     if(label.length()>0) {
                        // A labeled child with a non-empty label gets its own step; at depth 0 it
                        // is a root step. An unlabeled child, or one with an empty label, keeps
                        // the parent's step.
                        node = getOrAddNode(
                           child, i, (depth==0) ? null : step,
                           goals, maps, fot);
                     }
                  }
                  
                  if(tx.context.recursive){
                     boolean isMatched = (node!=null && node.isMatched());
                     
                     int subCount = goals.size();
                     
                     // Containers of type 33 do not add to the depth, so nesting of that type does
                     // not count toward maxDepth.
                     collectMatches(
                        tx, goals, maps, invs,
                        node2, size, fot, node, depth+((node2.getType()==33)?0:1));
                     
                     // This break leaves only the switch, not the loop. A step that was already
                     // matched, or a missing step, is simply not updated, and the scan goes on
                     // with the next child.
                     if(isMatched || node==null){
                        break;
                     }
                     // New goals added while walking below the child mean it has descendants, so
                     // its step is marked matched.
                     if(subCount<goals.size())node.setMatched(true);
                  }
                  break;
               default:
                  special=true;
            }
            
         } else if(item!=null)
            special=true;//number or String etc
      }
      
      // True when a child other than a node was seen (a number, a string or an unlisted type), or
      // when nothing was read because size was 0 or the first item was LOCK.
      return special || i==0;
   }
   /**
    * Registers the attribute steps of an element.
    */
   public static void collectFromNode(
      ObjectArrayList goals, ObjectHashMap maps, TableContext tx,
      XmlElement node, XPathContext fot)
   {
      Object object;
      object = node.getNamedValues();
      if (object != null) {
         // Named values are first tried as index specs, but only while at most one goal exists. On
         // success parseIndexSpecs has already filled goals and maps. If the context has no name
         // yet, it becomes "row" and switches to row mode.
         if (goals.size() <= 1
            && parseIndexSpecs(goals, maps, object)) {
            if (tx.getName() == null) {
               tx.setName("row");
               tx.rowMode = true;
            }
         }else if( object instanceof AbstractObjectList ) {
            AbstractObjectList list = (AbstractObjectList)object;
            for(int i=0;i<list.size();i++){
               registerAttribute(goals, maps,
                  ((XNamedValue)list.get(i)).getLabel(),  i, fot);
            }
         } else {
            registerAttribute(goals, maps,
               ((XNamedValue)object).getLabel(),  0, fot);
         }
      }
      
      // Row mode, whether set just now or before, skips the element's base attributes.
      if(tx.rowMode)return;
      XmlElementBase e = node.getBase();
      if(e instanceof XmlElementBase){
         XmlAttribute[] ar = ((XmlElementBase)e).attributes;
         for(int i=0;i<ar.length;i++)
            registerAttribute(goals, maps,
               ar[i].getLabel(),  i, fot);
      }
   }
   
   /**
    * Like collectMatches, but starts from par and goes down at most three levels. It registers
    * each labeled child and hands grandchildren to collectMatches when the context is recursive.
    */
   private static void walkNodes(
      TableContext tx, ObjectArrayList goals, ObjectHashMap maps,
      IntList invs, Sized par, int size, XPathContext fot, 
      XPathStep step,
      int depth
   )
   {
      Object lock = SqlConstants.LOCK;

      XPathStep node=step;
      // Below the root, a labeled par with a non-empty label gets its own step under the incoming
      // one, and the incoming step is marked matched.
      if (par instanceof Labeled
         && depth != 0) {
         Labeled child = (Labeled)par;
         String label = child.getLabel();
         if (label.length() > 0) {
            if (node != null)
               node.setMatched(true);
            node = getOrAddNode(child, 0, node, goals, maps, fot);
         }
      }
      if(depth >= 3)return;
      //the goal base:
      int goalBase = goals.size();
      if(depth==0 && par instanceof XmlElement)
         collectFromNode(goals, maps, tx, (XmlElement)par, fot);
      Object item;
      boolean special=false;
      for(int i=0;i<size;i++){
         item=par.item(i);
         if(item==lock)break;
         if(item instanceof Sized){
            Sized node2 = (Sized)item;
            switch(node2.getType()) {
               case -94:
               case 31:
               case 32:
               case 35:
                  if(item instanceof Labeled){
                     Labeled child = (Labeled)item;
                     String label = child.getLabel();
                     if(label.length()>0) {
                        XPathStep node3 = 
                           getOrAddNode(child, i, node, goals, maps, fot);
                        int subCount = goals.size();
                        if(tx.context.recursive){
                           Object x;
                           int j;
                           // Each Sized grandchild is walked by collectMatches one level deeper,
                           // up to the LOCK sentinel.
                           for( j=0 ; (x=node2.item(j))!=lock ; j++ ){
                              if( x instanceof Sized ){
                                 collectMatches(
                                    tx, goals, maps, invs,
                                    (Sized)x, size, fot, node3, depth+1);
                              }
                           }
                        }
                        if(subCount < goals.size()){
                           //found sub node:
                           node3.setMatched(true);
                        }
                     }
                  } else {
                     special=true;
                  }
                  break;
               case 33: {
                     if(item instanceof Labeled) {
                        Labeled child = (Labeled)item;
                        if(child.getLabel().length()>0) {
                           XPathStep node3 = 
                              getOrAddNode(child, i, node, goals, maps, fot);
                           int subCount = goals.size();
                           // The maxIndexes limit is checked once before the grandchild loop. The
                           // step's index in goals enters invs only at the first Sized grandchild.
                           if(tx.context.recursive && invs.size()<fot.maxIndexes){
                              Object x;
                              int j;
                              for( j=0 ; (x=node2.item(j))!=lock ; j++ ){
                                 if( x instanceof Sized ){
                                    if(!node3.isFlagged()){
                                       invs.addValue(goals.indexOf(node3));
                                       node3.setFlagged(true);
                                    }
                                    collectMatches(
                                       tx, goals, maps, invs,
                                       (Sized)x, size, fot, node3, depth+1);
                                 }
                              }
                           }
                        }
                     } else {
                        special=true;
                     }
                  }
                  break;
               default:
                  special=true;
            }
            
         } else if(item!=null)
            special=true;
         
         // Once a child other than a node has been seen the scan is cut short. For example, a
         // string at index 0 still lets items 0 to 11 be read before the loop stops.
         if(special && i>10)
            break;
      }
      if (node != null && goalBase < goals.size())
         node.setMatched(true);
   }
   
   /**
    * Builds one row of tx.columns.length values, with column 0 holding the value itself. It
    * returns null to skip an element that does not carry the table name in row mode over data of
    * type -94. Later writes replace earlier ones, so a child bound by name overrides an attribute
    * bound to the same column.
    */
   public static Object[] bindValues(Object value, TableContext tx)
      throws java.sql.SQLException
   {
      Object[] row;
      if(tx.rowMode && tx.getData().getType()==-94 
         && value instanceof Labeled 
         && value instanceof XmlElement 
         && !((XmlElement)value).hasName(tx.getName(), tx.context)
         ){
         return null;
      }
      row = new Object[tx.columns.length];

      row[0] = value;
      // The position and mark columns are filled only when their codes are 100002 and 100003.
      // evaluate sends codes from 100001 upward to TableContext.getValueByCode.
      if (tx.positionIndex >= 0
         && (tx.columns[tx.positionIndex].getCode() == 100002)
         ) {
         row[tx.positionIndex] = evaluate(value, tx.columns[tx.positionIndex], tx.context);
      }
      if (tx.markIndex >= 0
         && (tx.columns[tx.markIndex].getCode() == 100003)
         ) {
         row[tx.markIndex] = evaluate(value, tx.columns[tx.markIndex], tx.context);
      }

      if (tx.valueIndex.size() > 0
         && value instanceof XmlElement
         ) {
         bindByName(row, (XmlElement)value, tx.valueIndex);
      }
      if (value instanceof Sized) {
         Sized item = (Sized)value;
         if (tx.nameIndex.size() > 0
            ) {
            switch (item.getType()) {
               case 32 :
                  Object object2;
                  Labeled labeled;
                  String name2;
                  int icol;
                  // For type 32 only labeled children bind, each by its own label. A negative
                  // column from getByHash means the child has no column.
                  for (int i = 0; (object2 = item.item(i)) != SqlConstants.LOCK; i++) {
                     if (object2 instanceof Labeled) {
                        labeled = (Labeled)object2;
                        name2 = labeled.getLabel();
                        icol = tx.nameIndex.getByHash(labeled.hashCode(), name2);
                        if (icol >= 0)
                           row[icol] = object2;
                     }
                  }
                  break;
               default :
                  Object child;
                  String name;
                  int index;
                  for (int i = 0; (child = item.item(i)) != SqlConstants.LOCK; i++) {
                     if (child instanceof Labeled) {
                        labeled = (Labeled)child;
                        name = labeled.getLabel();
                        // In other containers an unnamed child binds by its position, for example
                        // the third child becomes "__child__3". Among children with the same name,
                        // the last one wins.
                        if (name.length() == 0)
                           name = "__child__" + (i + 1);
                        index = tx.nameIndex.getByHash(labeled.hashCode(), name);
                        if (index >= 0)
                           row[index] = child;
                     }
                  }
                  break;
            }
         }
      }
      return row;
   }

   /**
    * Binds attribute values that are not null first, then named values, each to the column that
    * getByHash finds for its own hashCode and label. A single named value is handled like a
    * one-element list, and a named value overwrites an attribute mapped to the same column.
    */
   private static void bindByName(Object[] row, XmlElement object,ObjectIntHashMap values){
      XmlElementBase e = object.getBase();
      if(e instanceof XmlElementBase){
         XmlAttribute[] ar = ((XmlElementBase)e).attributes;
         for(int i=0;i<ar.length;i++){
            if(ar[i].value!=null) {
               int icol = values.
               getByHash(ar[i].hashCode(),
                  ar[i].getLabel());
               if(icol>=0){
                  row[icol] = ar[i].value;
               }
            }
         }
      }
      Object value = object.getNamedValues();
      if(value!=null){
         if( value instanceof AbstractObjectList ){
            AbstractObjectList list = (AbstractObjectList)value;
            for(int i=0;i<list.size();i++){
               XNamedValue object2 = (XNamedValue)list.get(i);
               int icol = values.
               getByHash(object2.hashCode(),
                  object2.getLabel());
               if(icol>=0){
                  row[icol] = object2.getValue();
               }
            }
         } else {
            XNamedValue object2 = (XNamedValue)value;
            int icol = values.
            getByHash(object2.hashCode(),
               object2.getLabel());
            if(icol>=0){
               row[icol] = object2.getValue();
            }
         }
      
      }
   }
   
   /**
    * Same binding order as bindByName, but the map gives the column as a Number for a label.
    * Labels mapped to anything else are skipped.
    */
   private static void bindByPath(Object[] row, XmlElement object,ObjectHashMap values){
      XmlElementBase e = object.getBase();
      if(e instanceof XmlElementBase){
         XmlAttribute[] ar = ((XmlElementBase)e).attributes;
         for(int i=0;i<ar.length;i++){
            if(ar[i].value!=null) {
               Object value = values.get(ar[i].getLabel());
               if(value instanceof Number){
                  int icol = ((Number)value).intValue();
                  row[icol] = ar[i].value;
               }
            }
         }
      }
      Object value = object.getNamedValues();
      if(value!=null){
         if( value instanceof AbstractObjectList ){
            AbstractObjectList list = (AbstractObjectList)value;
            for(int i=0;i<list.size();i++){
               XNamedValue object2 = (XNamedValue)list.get(i);
               Object index = values.get(object2.getLabel());
               if(index instanceof Number){
                  int icol = ((Number)index).intValue();
                  row[icol] = object2.getValue();
               }
            }
         } else {
            XNamedValue object2 = (XNamedValue)value;
            Object index = values.get(object2.getLabel());
            if(index instanceof Number){
               int icol = ((Number)index).intValue();
               row[icol] = object2.getValue();
            }
         }
      }
   }
   
   /**
    * Reads column specs written as comma separated numbers in attribute values.
    * @return true if specs were found and all of them could be parsed.
    */
   public static boolean parseIndexSpecs(ObjectArrayList goals, ObjectHashMap maps, Object object) 
   {
      // Specs look like "type,index,scale", for example "12,3,0" gives type 12, index 3 and scale
      // 0. A list entry may add a fourth part that is passed to XCodec.decode. Values whose part
      // count does not fit are ignored without counting as failures.
      ObjectArrayList list = new ObjectArrayList();
      int count = 0;
      if( object instanceof AbstractObjectList ){
         AbstractObjectList att = (AbstractObjectList)object;
         for(int i=0;i<att.size();i++){
            XNamedValue atti = (XNamedValue)att.get(i);
            String value = String.valueOf(atti.getValue());
            // indexOf(',') > 0 requires text before the first comma, so ",1,2" is not taken as a
            // spec.
            if( atti instanceof Labeled && value != null && value.indexOf(',') > 0 ){
               String[] ar = TextUtils.splitToArray(value, ',');
               if( ar.length == 3 || ar.length == 4 ) {
                  XPathStep node = new XPathStep(atti.getLabel(), i);
                  try{
                     node.type = Integer.parseInt(ar[0]);
                     node.setIndex( Integer.parseInt(ar[1]));
                     node.scale = Integer.parseInt(ar[2]);
                     if(ar.length == 4)
                        node.value = XCodec.decode(ar[3]);
                     
                     list.add(node);
                  } catch ( Exception e ) {
                     count ++;
                  }
               }
            }
         }
      } else { 
         // A single named value accepts only the three-part form and gets no list position.
         XNamedValue atti = (XNamedValue)object;
         String value = String.valueOf(atti.getValue());
         if(value.indexOf(',') > 0) {
            String[] ar = TextUtils.splitToArray(value, ',');
            if(ar.length == 3) {
               XPathStep node = new XPathStep(atti.getLabel());
               try{
                  node.type = Integer.parseInt(ar[0]);
                  node.setIndex( Integer.parseInt(ar[1]));
                  node.scale = Integer.parseInt(ar[2]);
                  
                  list.add(node);
               } catch ( Exception e ) {
                  count ++;
               }
            }
         }
      }
      // One bad number among the candidates rejects them all. Nothing is added to goals or maps
      // and false is returned.
      if( list.size() > 0 && count == 0 ){
         for ( int i = 0 ; i < list.size() ; i++ ) {
            XPathStep node = (XPathStep)list.get(i);
            goals.add(node);
            maps.put(node.getPath(), node);
         }
         return true;
      } else {
         return false;
      }
   }

   /**
    * Writes the entry's index, column count and key column as comma-separated text, for example
    * "2,5,0", followed by the XCodec-encoded condition SQL when one exists. The text is stored in
    * the attribute named by the entry's table key. The buffer is reset first, so one CharBuilder
    * can be reused.
    */
   public static void appendTableInfo(
      XmlElement table, SqlTableInfo firstEntry, CharBuilder cb, 
      XPathContext fot, String tableName) throws SQLException
   {
      cb.setLength(0);
      cb.append(firstEntry.getIndex()+"");
      cb.append(","+firstEntry.getColumnCount());
      cb.append(","+firstEntry.getKeyColumn());
      if( firstEntry.getCondition() != null ){
         String sql = Equality.toText(firstEntry.getCondition(), tableName);
         cb.append(","+XCodec.encode(sql));
      }
      table.putAttribute(firstEntry.getTableKey(), cb.toString(), fot);
   }

   /**
    * b is a position, and negative values are ignored. A single element value exists only at
    * position 0 and is cleared entirely. In a list, remove shifts later items down, while
    * otherwise the slot is set to null so positions stay the same; a b past the end changes
    * nothing.
    */
   public static void removeItem(Sized row, long b, boolean remove)
   {
      if(b>=0 && JsonUtil.hasContent(row)) {
         if( row.getValue() instanceof XmlElement && b==0){
            row.clearValue();
         } else if( row.getValue() instanceof AbstractObjectList ){
            AbstractObjectList list = (AbstractObjectList)row.getValue();
            if(list.size()>b){
               if(remove) list.removeItem(b); else list.setItem(b, null);
            }
         }
      }
   }
   
   /**
    * Follows the same position rule as removeItem. A list item is filled only when it is an
    * element.
    */
   public static void fillItem(
      Sized row, long b, TableContext tx, Object[] ar
   ) throws SQLException
   {
      if(JsonUtil.hasContent(row)){
         if( row.getValue() instanceof XmlElement && b==0 ){
            fillValues((XmlElement)row.getValue(), tx, ar);
         } else if( row.getValue() instanceof AbstractObjectList ){
            AbstractObjectList list = (AbstractObjectList)row.getValue();
            if(list.getItem(b) instanceof XmlElement){
               fillValues( ((XmlElement)list.getItem(b)), tx, ar);
            }
         }
      }
   }
   
   /**
    * Values are paired with columns by index, and nothing is written when the element's name
    * differs from the table name.
    */
   private static void fillValues(
      XmlElement xe, TableContext tx, Object[] ar
   ) throws SQLException
   {
      if(xe.hasName(tx.getName(), tx.context)){
         for(int i=0;i<ar.length;i++)
            setNodeValue(xe, tx.columns[i], ar[i], tx.context, 0);
      }
   }
   
   /**
    * Stores the value at the step's path below cur, creating missing child elements.
    */
   public static void setNodeValue(
      XmlElement cur, XPathStep step, Object value, XPathContext fot, int depth
   ) throws SQLException
   {
      String str;
      // An attribute step ends at its last component, where the value's text is set as an
      // attribute at the step's position.
      if(step.isPredicate() && step.getStepCount()-1==depth){
         cur.setAttribute(
            step.getComponent(step.getStepCount()-1),
            Equality.toText(value, null),
            step.getPosition(), fot);
         return;
      }
      XmlElement xe = null;
      // Picks or creates the child named by the step at this depth. For example, path a/b with
      // value 5 on an empty cur creates a, then b under a, and sets b's value to 5.
      str = stringValue(step.getStep(depth), false);
      if(!JsonUtil.hasContent(cur)){
         cur.setValue(xe=cur.createChild(str));
      } else if( cur.getValue() instanceof XmlElement ){
         xe = (XmlElement)cur.getValue();
         // A single child with another name is turned into a list holding the old child and the
         // new one, so neither is lost.
         if(!JsonUtil.matchesName(xe, str, fot.ignoreCase)){
            ObjectArrayList list = new ObjectArrayList();
            list.add(xe);
            cur.setValue(list);
            xe = cur.createChild(str);
            list.add(xe);
         }
      } else if( cur.getValue() instanceof AbstractObjectList ){
         AbstractObjectList list = (AbstractObjectList)cur.getValue();
         for(int i=0;i<list.size();i++){
            if( list.get(i) instanceof XmlElement ){
               XmlElement child = (XmlElement)list.get(i);
               if( JsonUtil.matchesName(child, str, fot.ignoreCase) ){
                  xe = child;
                  break;
               }
            }
         }
         if( xe == null ){
            xe = cur.createChild(str);
            list.add(xe);
         }
      }
      // The last element step takes the value itself; any earlier step recurses one level deeper.
      if(!step.isPredicate() && step.getStepCount()-1==depth)
         xe.setValue(value);
      else
         setNodeValue(xe, step, value, fot, depth+1);
      
   }
   
   /**
    * Each entry i works on the column at index[i]. When destination is set, that column's path
    * receives the last step of step[i] as text. Otherwise the value is removed from the column's
    * path and written at step[i]'s path, which moves it. Nothing is written when no value was
    * found.
    */
   protected static void fillByIndex(
      XmlElement row, TableContext tx, int[] index, XPathStep[] step, boolean[] destination
   )
   throws java.sql.SQLException
   {
      if(row.hasName(tx.getName(), tx.context)){
         for(int i=0;i<index.length;i++){
            if(destination[i]){
               setChildValue(row, tx.columns[index[i]], 
                  step[i].getStep(step[i].getStepCount()-1),
                  tx.context, 0);
            } else {
               Object value = getChildValue(row, tx.columns[index[i]], tx.context, 0);
               if(value != null) setNodeValue(row, step[i], value, tx.context, 0);
            }
         }
      }
   }

   /**
    * Sets the text at the step's path below cur if that path exists.
    */
   private static void setChildValue(
      XmlElement cur, XPathStep step, Object value, XPathContext fot, int depth
   )
   {
      String str;
      if(step.isPredicate() && step.getStepCount()-1==depth){
         cur.replaceAttribute(step.getComponent(step.getStepCount()-1),
            stringValue(value, true),
            step.getPosition(), fot);
         return;
      }
      // Unlike setNodeValue this never creates elements and stops silently at the first missing
      // child.
      if(!JsonUtil.hasContent(cur)) return;
      XmlElement xe = null;
      str = stringValue(step.getStep(depth), false);
      if(cur.getValue() instanceof XmlElement ){
         xe = (XmlElement)cur.getValue();
         if(!JsonUtil.matchesName(xe, str, fot.ignoreCase)){
            xe = null;
         }
      } else if( cur.getValue() instanceof AbstractObjectList ){
         AbstractObjectList list = (AbstractObjectList)cur.getValue();
         for(int i=0;i<list.size();i++){
            if( list.get(i) instanceof XmlElement ){
               XmlElement child = (XmlElement)list.get(i);
               if( JsonUtil.matchesName(child, str, fot.ignoreCase) ){
                  xe = child;
                  break;
               }
            }
         }
      }
      if( xe != null ){
         if( !step.isPredicate() && step.getStepCount()-1==depth ){
            // At the final element the text is appended, so existing content stays.
            xe.appendText(new XTextNode(stringValue(value, true)));
         } else {
            setChildValue(xe, step, value, fot, depth+1);
         }
      }
   }
   /**
    * Removes the value at the step's path if the element has the given name.
    */
   protected static void setByStep(
      XmlElement el, String table, XPathStep step,
      XPathContext fot
   )
   {
      if(el.hasName(table, fot)){
         // The removed value is discarded.
         getChildValue(el, step, fot, 0);
      }
   }
   
   /**
    * Removes and returns the value at the step's path below cur.
    */
   public static Object getChildValue(
      XmlElement cur, XPathStep step, XPathContext fot, int depth
   )
   {
      String str;
      if(step.isPredicate() && step.getStepCount()-1==depth){
         return cur.removeAttribute(step.getComponent(step.getStepCount()-1), step.getPosition(), fot);
      } else if(cur.getValue()==null){
         return null;
      }
      str = stringValue(step.getStep(depth), false);
      if(cur.getValue() instanceof XmlElement ){
         if(JsonUtil.matchesName(
            (XmlElement)cur.getValue(), str, fot.ignoreCase)){
            if(step.isPredicate() || step.getStepCount()-1!=depth)
               return getChildValue((XmlElement)cur.getValue(), step, fot, depth+1);
            Object value = cur.getValue();
            cur.setValue(null);
            return value;
         }
      } else if( cur.getValue() instanceof AbstractObjectList ){
         AbstractObjectList list = (AbstractObjectList)cur.getValue();
         for(int i=0;i<list.size();i++){
            if( list.get(i) instanceof XmlElement ){
               XmlElement child = (XmlElement)list.get(i);
               if( JsonUtil.matchesName(child, str, fot.ignoreCase) ){
                  if(step.isPredicate() || step.getStepCount()-1!=depth)
                     return getChildValue(child, step, fot, depth+1);
                  list.removeAt(i);
                  return child.getValue();
               }
            }
         }
      }
      return null;
   }
   
   /**
    * Gives the found child's value, or null when findChild returns no child.
    */
   private static Object findValue(XmlElement e, String name, boolean errorIfNotFound)
   {
      XmlElement child = e.findChild(name, errorIfNotFound);
      if(child!=null)return child.getValue();
      else return null;
   }
   

   /**
    * Only String values are parsed, and any other value gives the default. Text that is not a
    * number throws NumberFormatException.
    */
   public static int getIntValue(XmlElement e, String name, 
   int defaul, XPathContext fot) {
      Object value = findValue(e, name, fot.ignoreCase);
      if(value instanceof String) {
         return Integer.parseInt(((String)value));
      } else return defaul;       
   }

   public static String getStringOr(XmlElement e, String name, 
   String defaul, XPathContext fot) {
      Object value = findValue(e, name, fot.ignoreCase);
      if(value instanceof String) {
         return (String)value;
      } else return defaul;       
   }
/**
 * Returns the text of columnId in the child element nodeName, or null if there is no such child.
 */
   public static String getText(
      XmlElement e, String nodeName, String columnId, XPathContext fot)
   {
      XmlElement child = e.findChild(nodeName, fot.ignoreCase);
      if(child!=null)return getTextValue(child, columnId, fot);
      else return null;
   }
   
   /**
    * A missing child gives 0, which cannot be told apart from a stored 0. Text that is not a
    * number throws NumberFormatException.
    */
   public static int getInt(
      XmlElement e, String nodeName, String columnId, XPathContext fot)
   {
      String value = getText(e, nodeName, columnId, fot);
      if(value!=null)return Integer.parseInt(value);
      else return 0;
   }
   /**
    * A missing child gives -1. Text that is not a number throws NumberFormatException.
    */
   public static int getIntOrMinusOne(
      XmlElement e, String nodeName, String columnId, XPathContext fot)
   {
      String value = getText(e, nodeName, columnId, fot);
      if(value!=null)return Integer.parseInt(value);
      else return -1;
   }
   
   /**
    * Only the exact, case-sensitive text "true" counts. "TRUE" and a missing child give false.
    */
   public static boolean getBool(
      XmlElement e, String nodeName, String columnId, XPathContext fot)
   {
      String value = getText(e, nodeName, columnId, fot);
      return "true".equals(value); 
   }
   
   /**
    * Reads the first occurrence, at position 0, of columnId.
    */
   public static String getTextValue(XmlElement e, String columnId, XPathContext fot){
      return e.getChildText(columnId, 0, fot);
   }
   
   /**
    * The default stands only for a missing value. Text that is not a number still throws
    * NumberFormatException.
    */
   public static int getIntOrDefault(
      XmlElement e, String columnId, 
      XPathContext fot, int defaultValue
   )
   {
      String value = getTextValue(e, columnId, fot);
      if(value!=null)return Integer.parseInt(value);
      else return defaultValue;
   }

   public static int getIntOrZero(
      XmlElement e, String columnId, XPathContext fot)
   {
      String value = getTextValue(e, columnId, fot);
      if(value!=null)return Integer.parseInt(value);
      else return 0;
   }
   public static int getIntOrNegOne(
      XmlElement e, String columnId, XPathContext fot)
   {
      String value = getTextValue(e, columnId, fot);
      if(value!=null)return Integer.parseInt(value);
      else return -1;
   }
   public static boolean getBoolValue(
      XmlElement e, String columnId, XPathContext fot)
   {
      String value = getTextValue(e, columnId, fot);
      return "true".equals(value); 
   }


   /**
    * Names are unwrapped to their expression. Only op 31, which opToString prints as "/", counts
    * as a child path.
    */
   public static boolean isChildPath(Object data)
   {
      if(data instanceof XPathName) {
         return isChildPath(((XPathName)data).getExpression());
      } else if(data instanceof XPathOp) {
         return ((XPathOp)data).opCode==31;
      } else return false;
   }
   
   public static XmlElement evaluateExpression(
      XmlElement top, XPathExpr[] xpaths, XPathContext fot,
      SqlSettings settings, boolean asColumn
   )
   {
      // An op with a null operand, which parse gives for an empty path, leaves top unchanged. &&
      // binds tighter than ||, so sql type 2009 alone is enough, while a self name also needs a
      // context that is not recursive.
      if(xpaths.length==1 && xpaths[0] instanceof XPathOp
         && ((XPathOp)xpaths[0]).operand==null
         && (com.dorlafen.json.JsonUtil.toSqlType(top.getType())==2009
               || TableContext.isSelfName(top.getLabel()) && !fot.recursive
            )
         ) {
      } else {
         XPathCall cmd = new XPathCall(top, xpaths, fot, settings.getOption(), asColumn);
         // Only the first and second results are read. LOCK as the first result with no named
         // values means the call produced nothing, so its container is used, or null when there is
         // none.
         Object value = cmd.item(0L);
         if(value==SqlConstants.LOCK && cmd.getNamedValues()==null){
            Sized top2 = cmd.getContainer();
            if(top2==null)
               return null;
            else if(top2 instanceof XmlElement) {
               top = (XmlElement)cmd.getContainer();
            } else {
               top = cmd;
            }
         } else if( value instanceof XmlElement && cmd.item(1L)==SqlConstants.LOCK && ((XmlElement)value).size()==2 && com.dorlafen.json.JsonUtil.findChild(((XmlElement)value).getValue(),
                  "__columns__",
                  true) instanceof Sized
            && com.dorlafen.json.JsonUtil.findChild(((XmlElement)value).getValue(),
                  "__rows__",
                  true) instanceof Sized
            ) {
            top = ((XmlElement)value);
         } else if(value!=top){
            top = cmd;
         } else {
            // When the result is top itself, types 31 and 32 still return the call wrapper unless
            // top is inline.
            switch(top.getType()){
               case 31:
               case 32:
                  if(!top.isInline()){
                     top = cmd;
                  }
                  break;
            }
         }
      }
      return top; 
   }
   

   /**
    * Removes and returns the child element named elementName whose texts at
    * name1 and name2 equal value1 and value2.
    */
   public static XmlElement findMatchingChild(
      XmlElement el2, String elementName, String name1,
      String value1, String name2, String value2, XPathContext fot
   )
   {
      // Only the first match is taken, with names and texts compared under fot.ignoreCase. A
      // single matching child is detached by clearing el2's value, and a list child is removed by
      // index. When nothing matches, null is returned and el2 is unchanged.
      if( el2.getValue() instanceof XmlElement ){
         XmlElement child = (XmlElement)el2.getValue();
         if(
            child.hasName(elementName, fot) &&
            TextUtils.equalsCaseOption(value1, getTextValue(child, name1, fot), fot.ignoreCase)
            && TextUtils.equalsCaseOption(value2, getTextValue(child, name2, fot), fot.ignoreCase)
         ){
            el2.setValue(null);
            return child;
         }
      } else if( el2.getValue() instanceof AbstractObjectList ){
         AbstractObjectList list = (AbstractObjectList)el2.getValue();
         for(int i=0;i<list.size();i++){
            Object o = list.get(i);
            if( o instanceof XmlElement ){
               XmlElement child = (XmlElement)o;
               if(
                  child.hasName(elementName, fot) &&
                  TextUtils.equalsCaseOption(value1, getTextValue(child, name1, fot), fot.ignoreCase)
                  && TextUtils.equalsCaseOption(value2, getTextValue(child, name2, fot), fot.ignoreCase)
               ){
                  list.removeAt(i);
                  return child;
               }
            }
         }
      }
      return null;
   }
   
   /**
    * Nested VirtualEntry wrappers are unwrapped until a plain value remains. All other values come
    * back unchanged.
    */
   public static Object resolveValue(Object value, XPathContext fot)
   {
      if( value instanceof String ||
         value instanceof Number ||
         value instanceof ObjectHashMap ||
         value instanceof Sized
         ) {
         return value;
      } else if(value instanceof VirtualEntry){
         return resolveValue(((VirtualEntry)value).value, fot);
      }
      return value;
   }
   
   public static Object evaluateWithFlags(Object object, XPathExpr step, int plain)
   {
      // Only bit value 8 of plain is read; it turns on ignoreCase, so for example plain 9 gives
      // ignoreCase true.
      XPathContext fot = new XPathContext(100, true);
      fot.ignoreCase = (plain & 8) != 0;
      return evaluate(object, step, fot);
   }

   public static Object evaluate(Object value, XPathExpr step, XPathContext fot)
   {
      Object value2 = null;
      if(step instanceof XPathStep) {
         XPathStep step2 = (XPathStep)step;
         // Codes from 100001 upward bypass path selection; bindValues relies on this for its
         // position and mark columns.
         if(step2.getCode()>=100001){
            return TableContext.getValueByCode(value, step2.getCode(), fot.ignoreCase);
         } else if(step2.isPredicate()){
            if(value instanceof JsonObject) {
               JsonObject gf = (JsonObject)value;
               value2 = gf.selectAttribute(step2.getComponent(0), step2, fot.ignoreCase);
            }
         } else {
            // A plain step selects by its first component and passes itself as the cursor, so the
            // cursor can record the found position.
            value2 = selectValue(value, step2.getComponent(0), step2, fot.ignoreCase);
         }
         
      } else {
         value2 = step.evaluate(value, fot);
      }
      return value2;
   }



   /**
    * select value by name.
    * @param value the node to search in
    * @param name the name to select
    * @param comparable receives the position of the found value
    * @return the found value, or null
    */
   public static Object selectValue(Object value, String name, JsonCursor comparable, boolean ignoreCase)
   {
      Object value2 = null;
      if(value instanceof Sized) {
         Sized object3 = (Sized)value;
         switch(object3.getType()){
            // Containers of type 32 are searched by name through selectChild, and the cursor is
            // not moved.
            case 32:
               JsonNode node = (JsonNode)value;
               Object v = node.selectChild(name, ignoreCase);
               if(v!=null)
                  value2 = v;
               break;
            default:
               int oddo = comparable.getPosition();
               // For type 31 the item at the cursor's current position is tried first. For
               // example, with the cursor at 2 and item 2 carrying the name, it is returned
               // without a scan.
               if(object3.getType()==31){
                  Object object4 = object3.item(oddo);
                  if( JsonUtil.isNamed(object4, name, ignoreCase) ) {
                     comparable.setPosition(oddo);
                     return object4;
                  }
               }
               ObjectArrayList list = null;
               Object object4;
               for(int i=0;(object4 = object3.item(i))!=SqlConstants.LOCK;i++){
                  // In a container of type 33 each child of type 31 or 32 contributes its first
                  // item with the name. All hits are wrapped in a JsonList, even a single hit, and
                  // the cursor is not moved.
                  if( object3.getType() == 33 ){
                     if(object4 instanceof Sized){
                        Sized ar = (Sized)object4;
                        switch( ar.getType() ) {
                           case 31:
                           case 32:
                              int k2 = 0;
                              Object object5;
                              while ( (object5 = ar.item(k2)) != SqlConstants.LOCK ) {
                                 if( JsonUtil.isNamed(object5, name, ignoreCase) ) {
                                    break;
                                 }
                                 k2 ++;
                              }
                              if(object5!=SqlConstants.LOCK) {
                                 if(list==null)list=new ObjectArrayList();
                                 list.add(object5);
                              }
                           default:break;
                        }
                     }
                  } else if( JsonUtil.isNamed(object4, name, ignoreCase) ) {
                     // On a direct match the cursor is set to the loop index i.
                     comparable.setPosition(i);
                     value2 = object4;
                     break;
                  }
               }

               if(list!=null) {
                  value2 = new JsonList(list);
               }
         }
         
      } else if(value instanceof ObjectHashMap) {
         // Maps are looked up by name directly, without a cursor.
         ObjectHashMap object4 = (ObjectHashMap)value;
         value2 = object4.lookup(name, ignoreCase);
      } else if(value instanceof Labeled){
         // A plain labeled value matches only itself and puts the cursor at 0.
         if( JsonUtil.isNamed(value, name, ignoreCase) ){
            comparable.setPosition(0);
            value2 = value;
         }
      }
      
      return value2;
   }
   
   /**
    * Tests a predicate, or all predicates of a list, against the row.
    * @param row
    * @param pr
    * @param fot the table context
    * @return true if every predicate evaluates to true
    */
   public static boolean matchesPredicate(Object row, Object pr, XPathContext fot)
   {
      Object value2 = null;
      // A result that is itself an expression means pr was not a predicate.
      if(pr instanceof XPathExpr){
         value2 = ((XPathExpr)pr).evaluate(row, fot);
         if(value2 instanceof XPathExpr)return false;//not predicate.
      } else if(pr instanceof AbstractObjectList) {
         // Every predicate in a list must hold. An empty list gives true, and the first failure
         // ends the check.
         AbstractObjectList list = (AbstractObjectList)pr;
         for(int i=0;i<list.size();i++){
            if(!matchesPredicate(row, list.get(i), fot)){
               return false;
            }
         }
         return true;
      }
      // Only Boolean.TRUE passes, so a string "true" or a null pr gives false.
      return Boolean.TRUE.equals(value2);
   }
   

}
