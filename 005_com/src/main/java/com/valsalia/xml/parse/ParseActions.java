/*
 * Turns the reductions of a table-driven LR parse of XML text into document objects and parser
 * events. Each call to dispatch picks the action for one rule number, reads the rule's values from
 * mainStack just below or at base, and returns a new ParseNode that carries a tag and the built
 * value. Prolog items go into the context document, and items after the root go into
 * xmlParser.document.trailing. Inside the root, xmlParser.cache works as the stack of open
 * elements: start tags push, end tags pop and compare names, and content is appended to the top
 * entry. DTD rules build DocumentType data and register declarations through xmlParser.
 */
package com.valsalia.xml.parse;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;
import com.valsalia.xml.CDataSection;
import com.valsalia.xml.CharRef;
import com.valsalia.xml.CommentNode;
import com.valsalia.xml.Document;
import com.valsalia.xml.DocumentType;
import com.valsalia.xml.ElementWithAttributes;
import com.valsalia.xml.EntityReference;
import com.valsalia.xml.NameTest;
import com.valsalia.xml.ProcessingInstruction;
import com.valsalia.xml.QName;
import com.valsalia.xml.WildcardCondition;
import com.valsalia.xml.XmlCodec;
import com.valsalia.xml.XmlDeclaration;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlUtils;

import java.sql.SQLException;

/**
 * Holds no constructor, so both fields start null and are assigned from elsewhere in the package
 * before reductions run.
 */
class ParseActions
{
  /**
   * Shared parser state used by most actions: the open-element cache, the namespace flag and name
   * pool, the trailing document, the state machine and the text buffer. It is dereferenced without
   * a null check, so it has to be set before any rule that touches it reduces.
   */
  XmlResultParser xmlParser;
  /**
   * Receives the declaration, doctype and prolog items from rules 4 to 7. It may stay null, and
   * those rules then drop their values but still reduce normally.
   */
  Document context;

  // Reduce actions are split into groups of thirty rule numbers.
  public final ParseNode dispatch(
    int ruleIndex,
    LRParser parser,
    ObjectStack mainStack,
    int base)
    throws SQLException
  {
    // Integer division picks the group. Rule 47 gives 47 / 30 = 1 and goes to reduceAttributes,
    // and rule 95 gives 3 and goes to reduceDocument. Rules 0 to 29 give 0 and fall to the
    // default. Numbers from 130 to 149 reach reduceAttDef and hit its throwing default. Numbers of
    // 150 or more, or below -29, fall to reduceContent and throw there, because it has no matching
    // case.
    switch (ruleIndex / 30)
    {
    case 1 :
      return reduceAttributes(ruleIndex, parser, mainStack, base);
    case 2 :
      return reduceElementDecl(ruleIndex, parser, mainStack, base);
    case 3 :
      return reduceDocument(ruleIndex, parser, mainStack, base);
    case 4 :
      return reduceAttDef(ruleIndex, parser, mainStack, base);
    default :
      return reduceContent(ruleIndex, parser, mainStack, base);
    }
  }

  /**
   * Handles rules 0 to 29, and every rule number that dispatch does not route to another group.
   * Values are read as mainStack.get(base - k), where base - 0 is the rightmost symbol of the rule
   * and each larger k steps one symbol to the left.
   */
  private ParseNode reduceContent(int ruleIndex, LRParser parser, ObjectStack mainStack, int base)
    throws SQLException
  {
    switch (ruleIndex)
    {
      case 0:
        {
          Object result = null;
          // Takes the value one entry below the top rather than the top itself. It asks the parser
          // to stop, then hands that value up under tag 0.
          Object start = ((ParseNode)mainStack.get(base - 1)).value;
          parser.stop();
          return new ParseNode(0, start);
        }
      case 1:
        // Rules 1 to 3 only mark that a symbol was recognized, so they carry no value.
        return new ParseNode(2, null);
      case 2:
        return new ParseNode(3, null);
      case 3:
        return new ParseNode(3, null);
      case 4:
        {
          Object result = null;
          XmlDeclaration declaration = (XmlDeclaration)((ParseNode)mainStack.get(base - 0)).value;
          // The declaration is stored only when a context document exists. Without one the rule
          // still reduces, and the declaration is discarded.
          if (context != null)
          {
            context.header = declaration;
          }
          return new ParseNode(4, result);
        }
      case 5:
        {
          Object result = null;
          Object item = ((ParseNode)mainStack.get(base - 0)).value;
          if (context != null)
          {
            // The leading list is created on the first prolog item only, so a document with no
            // such items keeps leading null. Case 7 does the same for middle.
            if (context.leading == null)
            {
              context.leading = new ObjectList();
            }
            context.leading.add(item);
          }
          return new ParseNode(4, result);
        }
      case 6:
        {
          Object result = null;
          DocumentType doctype = (DocumentType)((ParseNode)mainStack.get(base - 0)).value;
          if (context != null)
          {
            // The doctype is kept in the body field of the context document, not in a dedicated
            // doctype field.
            context.body = doctype;
          }
          return new ParseNode(5, result);
        }
      case 7:
        {
          Object result = null;
          Object item = ((ParseNode)mainStack.get(base - 0)).value;
          if (context != null)
          {
            if (context.middle == null)
            {
              context.middle = new ObjectList();
            }
            context.middle.add(item);
          }
          return new ParseNode(5, result);
        }
      case 8:
        {
          Object result = null;
          XmlDeclaration declaration = (XmlDeclaration)((ParseNode)mainStack.get(base - 0)).value;
          // Rules 8 to 10 pass the declaration up unchanged under tag 8, and rule 9 supplies null
          // when there is none. Rules 11 to 13 do the same under tag 9.
          return new ParseNode(8, declaration);
        }
      case 9:
        {
          Object result = null;
          return new ParseNode(8, null);
        }
      case 10:
        {
          Object result = null;
          XmlDeclaration declaration = (XmlDeclaration)((ParseNode)mainStack.get(base - 0)).value;
          return new ParseNode(8, declaration);
        }
      case 11:
        {
          Object result = null;
          XmlDeclaration declaration = (XmlDeclaration)((ParseNode)mainStack.get(base - 0)).value;
          return new ParseNode(9, declaration);
        }
      case 12:
        {
          Object result = null;
          return new ParseNode(9, null);
        }
      case 13:
        {
          Object result = null;
          XmlDeclaration declaration = (XmlDeclaration)((ParseNode)mainStack.get(base - 0)).value;
          return new ParseNode(9, declaration);
        }
      case 14:
        {
          Object result = null;
          // Handles a whole element that is not appended to any parent and never enters the cache,
          // so it opens and closes in one reduction. Compare rule 17, which handles the same shape
          // inside an open element.
          XmlElement element = (XmlElement)((ParseNode)mainStack.get(base - 1)).value;
          ParseNode endNode = (ParseNode)mainStack.get(base - 0);
          // Only elements of this package's ParseNode type that report isLoading get their length
          // extended to the end node. Other XmlElement types are left as they are.
          if ((element instanceof com.valsalia.xml.parse.ParseNode) && (((com.valsalia.xml.parse.ParseNode)element).isLoading()))
            ((com.valsalia.xml.parse.ParseNode)element).updateLength(endNode);
          // Both events fire back to back, 514 and then 515, because there is no separate end tag.
          // The name pool is flushed after them, so the events run while the element's namespace
          // scope is still open.
          xmlParser.onElement(512, 514, element);
          xmlParser.onElement(512, 515, element);
          if (xmlParser.namespaces) {
            xmlParser.flushNamePool();
          }
          return new ParseNode(7, result);
        }
      case 15:
        {
          Object result = null;
          XmlElement element = (XmlElement)((ParseNode)mainStack.get(base - 1)).value;
          ParseNode endNode = (ParseNode)mainStack.get(base - 0);
          // Handles a root start tag with content: it fires only the first event and pushes the
          // element, so that the matching end tag in rule 16 can pop it and fire the second event.
          xmlParser.onElement(512, 514, element);
          xmlParser.cache.push(element);
          return new ParseNode(7, result);
        }
      case 16:
        {
          Object result = null;
          QName end = (QName)((ParseNode)mainStack.get(base - 1)).value;
          ParseNode endNode = (ParseNode)mainStack.get(base - 0);
          // An end tag with nothing open cannot match anything. For example, a stray </a> is
          // rejected here before pop is called on an empty cache.
          if (xmlParser.cache.getSize() == 0)
          {
            throw SqlErrors.createSqlException(
              "3 </" + end.asText() +
              "> has not the match of <" + end.asText() + ">.",
              787202
            );
          }
          XmlElement element = (XmlElement)xmlParser.cache.pop();
          // Names are compared by their text form. For <a><b></a>, the pop yields b while the end
          // tag names a, and "b" differs from "a", so this branch runs.
          if (!(element.asText().equals(end.asText()))) {
            // The open nodes are closed through the popped element before the exception is thrown,
            // so xmlParser is left with no dangling open element. The caller still sees the
            // failure.
            xmlParser.closeOpenNodes(element);
            throw SqlErrors.createSqlException("3 <" + end.asText() + "> does not close <" + element.asText() + ">.", 787202);
          }
          if ((element instanceof com.valsalia.xml.parse.ParseNode) && (((com.valsalia.xml.parse.ParseNode)element).isLoading()))
            ((com.valsalia.xml.parse.ParseNode)element).updateLength(endNode);
          // Reached only when the names agree. The length update comes before the closing event,
          // and the name pool is flushed after it, which matches the order used in rule 14.
          xmlParser.onElement(512, 515, element);
          if (xmlParser.namespaces) {
            xmlParser.flushNamePool();
          }
          return new ParseNode(7, result);
        }
      case 17:
        {
          Object result = null;
          XmlElement el = (XmlElement)((ParseNode)mainStack.get(base - 1)).value;
          ParseNode endNode = (ParseNode)mainStack.get(base - 0);
          // Same shape as rule 14, but inside an open element. An empty cache here means a second
          // root, which is rejected.
          if (xmlParser.cache.getSize() == 0) {
            throw SqlErrors.createSqlException("3 </" + el.asText() + "> can not be another root element.", 787202);
          }
          XmlElement parent = (XmlElement)xmlParser.cache.peek();
          // The child is attached to the top open element before either event fires, so listeners
          // already see it in place under its parent.
          xmlParser.appendValue(parent, el);
          if ((el instanceof com.valsalia.xml.parse.ParseNode) && (((com.valsalia.xml.parse.ParseNode)el).isLoading()))
            ((com.valsalia.xml.parse.ParseNode)el).updateLength(endNode);
          xmlParser.onElement(512, 514, el);
          xmlParser.onElement(512, 515, el);
          if (xmlParser.namespaces) {
            xmlParser.flushNamePool();
          }
          return new ParseNode(7, result);
        }
      case 18:
        {
          Object result = null;
          XmlElement el = (XmlElement)((ParseNode)mainStack.get(base - 1)).value;
          ParseNode endNode = (ParseNode)mainStack.get(base - 0);
          if (xmlParser.cache.getSize() == 0) {
            throw SqlErrors.createSqlException("3 </" + el.asText() + "> can not be another root element.", 787202);
          }
          XmlElement parent = (XmlElement)xmlParser.cache.peek();
          xmlParser.appendValue(parent, el);
          xmlParser.onElement(512, 514, el);
          // The nested element is appended to its parent and then pushed, so its own children and
          // its end tag act on it until rule 16 pops it again.
          xmlParser.cache.push(el);
          return new ParseNode(7, result);
        }
      case 19:
        {
          Object result = null;
          String data = (String)((ParseNode)mainStack.get(base - 0)).value;
          // Character data is valid only inside an element. Rules 20 and 21 apply the same check
          // to references and CDATA sections and throw the same kind of error.
          if (xmlParser.cache.getSize() == 0) {
            throw SqlErrors.createSqlException("3 CharData" + data + " can not be part of Misc.", 787202);
          }
          XmlElement peek = (XmlElement)xmlParser.cache.peek();
          xmlParser.appendValue(peek, data);
          return new ParseNode(7, result);
        }
      case 20:
        {
          Object result = null;
          Object reference = ((ParseNode)mainStack.get(base - 0)).value;
          if (xmlParser.cache.getSize() == 0) {
            throw SqlErrors.createSqlException("3 Reference" + reference + " can not be part of Misc.", 787202);
          }
          XmlElement peek = (XmlElement)xmlParser.cache.peek();
          xmlParser.appendValue(peek, reference);
          return new ParseNode(7, result);
        }
      case 21:
        {
          Object result = null;
          CDataSection section = (CDataSection)((ParseNode)mainStack.get(base - 0)).value;
          if (xmlParser.cache.getSize() == 0) {
            throw SqlErrors.createSqlException("3 CDSect" + section + " can not be part of Misc.", 787202);
          }
          XmlElement peek = (XmlElement)xmlParser.cache.peek();
          xmlParser.appendValue(peek, section);
          return new ParseNode(7, result);
        }
      case 22:
        {
          Object result = null;
          ProcessingInstruction pi = (ProcessingInstruction)((ParseNode)mainStack.get(base - 0)).value;
          // Processing instructions and comments are allowed outside the root. With no open
          // element they are collected in trailing, and otherwise they become children of the top
          // element.
          if (xmlParser.cache.getSize() == 0) {
            // When xmlParser.document is null, an item outside the root is silently dropped rather
            // than rejected.
            if (xmlParser.document != null) {
              if (xmlParser.document.trailing == null) {
                xmlParser.document.trailing = new ObjectList();
              }
              xmlParser.document.trailing.add(pi);
            }
          } else {
            XmlElement peek = (XmlElement)xmlParser.cache.peek();
            xmlParser.appendValue(peek, pi);
          }
          return new ParseNode(7, result);
        }
      case 23:
        {
          Object result = null;
          CommentNode comment = (CommentNode)((ParseNode)mainStack.get(base - 0)).value;
          if (xmlParser.cache.getSize() == 0) {
            if (xmlParser.document != null) {
              if (xmlParser.document.trailing == null) {
                xmlParser.document.trailing = new ObjectList();
              }
              xmlParser.document.trailing.add(comment);
            }
          } else {
            XmlElement peek = (XmlElement)xmlParser.cache.peek();
            xmlParser.appendValue(peek, comment);
          }
          return new ParseNode(7, result);
        }
      case 24:
        {
          Object result = null;
          String text = (String)((ParseNode)mainStack.get(base - 0)).value;
          // Plain text goes to trailing only when no element is open. When an element is open,
          // this rule discards the text instead of appending it.
          if ((xmlParser.cache.getSize() == 0) &&
            (xmlParser.document != null))
          {
            if (xmlParser.document.trailing == null) {
              xmlParser.document.trailing = new ObjectList();
            }
            xmlParser.document.trailing.add(text);
          }
          return new ParseNode(7, result);
        }
      case 25:
        {
          Object result = null;
          // The whole stack entry is kept, not just its value, and handed to createNode together
          // with the name.
          ParseNode startNode = (ParseNode)mainStack.get(base - 1);
          QName qName = (QName)((ParseNode)mainStack.get(base - 0)).value;
          // The name pool opens a scope at each start tag. Cases 14, 16 and 17 flush it once the
          // element ends, so namespace names do not carry over between elements.
          if (xmlParser.namespaces) {
            xmlParser.namePool.pushScope();
          }
          XmlElement e = xmlParser.createNode(qName, startNode);
          return new ParseNode(13, e);
        }
      case 26:
        {
          Object result = null;
          // Reads the element from two symbols down, the attribute name one down and the value on
          // top, so attributes reduce one by one onto the element built in rule 25.
          XmlElement el = (XmlElement)((ParseNode)mainStack.get(base - 2)).value;
          QName obj = (QName)((ParseNode)mainStack.get(base - 1)).value;
          String txt = (String)((ParseNode)mainStack.get(base - 0)).value;
          // A null prefix leaves the name as is. An empty prefix takes the default namespace,
          // any other the namespace bound to it.
          if ((xmlParser.namespaces) && (obj.getPrefix() != null)) {
            obj = xmlParser.getBuffers().qualify(obj, obj.getPrefix().length() > 0 ? xmlParser.namePool.lookupUri(obj.getPrefix()) : xmlParser.namePool.getDefaultUri());
          }
          // The same element object is returned under tag 13, which lets the next attribute rule
          // pick it up again from base - 2.
          el.addAttributeChecked(new NameTest(obj, txt), false);
          return new ParseNode(13, el);
        }
      case 27:
        {
          Object result = null;
          String txt = (String)((ParseNode)mainStack.get(base - 0)).value;
          // The section object rises under tag 32, while its raw text is also reported through
          // onMessage, followed by a range event.
          CDataSection section = new CDataSection(txt);
          xmlParser.onMessage(512, 513, txt);
          xmlParser.onRange(256, 259);
          return new ParseNode(32, section);
        }
      case 28:
        {
          Object result = null;
          String txt = (String)((ParseNode)mainStack.get(base - 0)).value;
          return new ParseNode(10, txt);
        }
      case 29:
        {
          Object result = null;
          ProcessingInstruction pi = (ProcessingInstruction)((ParseNode)mainStack.get(base - 0)).value;
          return new ParseNode(10, pi);
        }
      default:
        throw new SQLException("Invalid action number found in internal parse table");
    }
  }

  private ParseNode reduceAttributes(int ruleIndex, LRParser parser, ObjectStack mainStack, int base)
    throws SQLException
  {
    switch (ruleIndex)
    {
      case 30:
        {
          Object result = null;
          CommentNode comment = (CommentNode)((ParseNode)mainStack.get(base - 0)).value;
          return new ParseNode(10, comment);
        }
      case 31:
        {
          Object result = null;
          String name = (String)((ParseNode)mainStack.get(base - 2)).value;
          StringBuffer buffer = (StringBuffer)((ParseNode)mainStack.get(base - 1)).value;
          // A null buffer means the body was empty, so the instruction is built with null data
          // rather than an empty string.
          String data = (buffer == null) ? null : buffer.toString();
          ProcessingInstruction pi = new ProcessingInstruction(name, data);
          xmlParser.onMessageWithSource(512, 521, name, data);
          return new ParseNode(29, pi);
        }
      case 32:
        {
          Object result = null;
          String text = (String)((ParseNode)mainStack.get(base - 0)).value;
          CommentNode comment = new CommentNode(text);
          xmlParser.onMessage(256, 257, text);
          return new ParseNode(31, comment);
        }
      case 33:
        // Starts the body accumulation with null. Rules 34 and 35 create the buffer lazily and
        // keep appending to the same object.
        return new ParseNode(30, null);
      case 34:
        {
          Object result = null;
          StringBuffer buffer = (StringBuffer)((ParseNode)mainStack.get(base - 1)).value;
          String str = (String)((ParseNode)mainStack.get(base - 0)).value;
          // For pieces "ab" and then "cd", rule 33 yields null, the first append creates a buffer
          // holding "ab", and the second returns that same buffer holding "abcd".
          if (buffer == null) {
            buffer = new StringBuffer();
          }
          buffer.append(str);
          return new ParseNode(30, buffer);
        }
      case 35:
        {
          Object result = null;
          StringBuffer buffer = (StringBuffer)((ParseNode)mainStack.get(base - 1)).value;
          String str = (String)((ParseNode)mainStack.get(base - 0)).value;
          if (buffer == null) {
            buffer = new StringBuffer();
          }
          buffer.append(str);
          return new ParseNode(30, buffer);
        }
      case 36:
        return new ParseNode(1, null);
      case 37:
        return new ParseNode(1, null);
      case 38:
        {
          Object result = null;
          QName name = (QName)((ParseNode)mainStack.get(base - 1)).value;
          // A doctype that has only a root name. The root name is stored as text, and the detail
          // event gets null for both external ids.
          DocumentType dt = new DocumentType();
          dt.rootName = name.asText();
          xmlParser.onMessageWithDetail(256, 262, name.asText(), null, null);
          xmlParser.onRange(256, 263);
          return new ParseNode(6, dt);
        }
      case 39:
        {
          Object result = null;
          // Completes a DocumentType built by an earlier reduction four symbols down, instead of
          // creating a new one. It fills entityTable from the declaration value and internalSubset
          // from the list.
          DocumentType dt = (DocumentType)((ParseNode)mainStack.get(base - 4)).value;
          XmlDeclaration ann = (XmlDeclaration)((ParseNode)mainStack.get(base - 2)).value;
          ObjectList il = (ObjectList)((ParseNode)mainStack.get(base - 1)).value;
          dt.entityTable = ann;
          dt.internalSubset = il;
          xmlParser.onRange(256, 263);
          return new ParseNode(6, dt);
        }
      case 40:
        {
          Object result = null;
          QName name = (QName)((ParseNode)mainStack.get(base - 4)).value;
          ObjectList il = (ObjectList)((ParseNode)mainStack.get(base - 2)).value;
          DocumentType dt = new DocumentType();
          dt.rootName = name.asText();
          dt.internalSubset = il;
          xmlParser.onMessageWithDetail(256, 262, name.asText(), null, null);
          xmlParser.onRange(256, 263);
          return new ParseNode(6, dt);
        }
      case 41:
        {
          Object result = null;
          QName name = (QName)((ParseNode)mainStack.get(base - 1)).value;
          String[] extids = (String[])((ParseNode)mainStack.get(base - 0)).value;
          DocumentType dt = new DocumentType();
          dt.rootName = name.asText();
          dt.externalIds = extids;
          // The extids array comes from rule 102 or 103, so slot 0 may be null while slot 1 holds
          // the second literal. Both slots are passed to addEntry unchanged.
          xmlParser.stateMachine.addEntry(20, "[dtd]", extids[0], extids[1], false);
          return new ParseNode(12, dt);
        }
      case 42:
        {
          Object result = null;
          QName name = (QName)((ParseNode)mainStack.get(base - 4)).value;
          String[] extids = (String[])((ParseNode)mainStack.get(base - 3)).value;
          ObjectList il = (ObjectList)((ParseNode)mainStack.get(base - 1)).value;
          DocumentType dt = new DocumentType();
          dt.rootName = name.asText();
          dt.externalIds = extids;
          dt.internalSubset = il;
          xmlParser.stateMachine.addEntry(20, "[dtd]", extids[0], extids[1], false);
          return new ParseNode(12, dt);
        }
      case 43:
        return new ParseNode(14, null);
      case 44:
        {
          Object result = null;
          // Rules 44 to 46 share one pattern: a null list from rule 43 is replaced on the first
          // item, and later items are appended to that same list. For items x and then y, this
          // gives null, then [x], then [x, y].
          ObjectList oldObjectList = (ObjectList)((ParseNode)mainStack.get(base - 1)).value;
          Object obj = ((ParseNode)mainStack.get(base - 0)).value;
          if (oldObjectList == null) {
            oldObjectList = new ObjectList();
          }
          oldObjectList.add(obj);
          return new ParseNode(14, oldObjectList);
        }
      case 45:
        {
          Object result = null;
          ObjectList oldObjectList = (ObjectList)((ParseNode)mainStack.get(base - 1)).value;
          Object obj = ((ParseNode)mainStack.get(base - 0)).value;
          if (oldObjectList == null) {
            oldObjectList = new ObjectList();
          }
          oldObjectList.add(obj);
          return new ParseNode(14, oldObjectList);
        }
      case 46:
        {
          Object result = null;
          ObjectList oldObjectList = (ObjectList)((ParseNode)mainStack.get(base - 1)).value;
          Object obj = ((ParseNode)mainStack.get(base - 0)).value;
          if (oldObjectList == null) {
            oldObjectList = new ObjectList();
          }
          oldObjectList.add(obj);
          return new ParseNode(14, oldObjectList);
        }
      case 47:
        // Rules 47 to 53 recognize their symbols without producing a value.
        return new ParseNode(48, null);
      case 48:
        return new ParseNode(48, null);
      case 49:
        return new ParseNode(48, null);
      case 50:
        return new ParseNode(15, null);
      case 51:
        return new ParseNode(15, null);
      case 52:
        return new ParseNode(15, null);
      case 53:
        return new ParseNode(15, null);
      case 54:
        {
          Object result = null;
          ProcessingInstruction el2 = (ProcessingInstruction)((ParseNode)mainStack.get(base - 0)).value;
          return new ParseNode(15, el2);
        }
      case 55:
        {
          Object result = null;
          CommentNode el2 = (CommentNode)((ParseNode)mainStack.get(base - 0)).value;
          return new ParseNode(15, el2);
        }
      case 56:
        {
          Object result = null;
          WildcardCondition text = (WildcardCondition)((ParseNode)mainStack.get(base - 0)).value;
          return new ParseNode(16, text);
        }
      case 57:
        {
          Object result = null;
          String txt = (String)((ParseNode)mainStack.get(base - 0)).value;
          return new ParseNode(16, txt);
        }
      case 58:
        {
          Object result = null;
          String txt = (String)((ParseNode)mainStack.get(base - 0)).value;
          // Rules 58 and 59 both wrap the text in a WildcardCondition under tag 25. Rule 56 then
          // passes such a condition up under tag 16.
          WildcardCondition wc = new WildcardCondition(txt);
          return new ParseNode(25, wc);
        }
      case 59:
        {
          Object result = null;
          String txt = (String)((ParseNode)mainStack.get(base - 0)).value;
          WildcardCondition wc = new WildcardCondition(txt);
          return new ParseNode(25, wc);
        }
      default:
        throw new SQLException("Invalid action number found in internal parse table");
    }
  }

  private ParseNode reduceElementDecl(int ruleIndex, LRParser parser, ObjectStack mainStack, int base)
    throws SQLException
  {
    switch (ruleIndex)
    {
      case 60:
        {
          Object result = null;
          QName name = (QName)((ParseNode)mainStack.get(base - 2)).value;
          Object ch = ((ParseNode)mainStack.get(base - 1)).value;
          // Reports an element declaration. The content model value is joined with '|' before it
          // is passed on with the element name.
          xmlParser.onMessageWithSource(1280, 1282, name.asText(), XmlCodec.joinValues(ch, '|'));
          return new ParseNode(17, result);
        }
      case 61:
        {
          Object result = null;
          // Rules 61 and 62 represent the two keyword content models as fixed strings.
          return new ParseNode(36, "EMPTY");
        }
      case 62:
        {
          Object result = null;
          return new ParseNode(36, "ANY");
        }
      case 63:
        {
          Object result = null;
          Object list = ((ParseNode)mainStack.get(base - 0)).value;
          return new ParseNode(36, list);
        }
      case 64:
        {
          Object result = null;
          Object list = ((ParseNode)mainStack.get(base - 0)).value;
          return new ParseNode(36, list);
        }
      case 65:
        {
          Object result = null;
          return new ParseNode(37, "(#PCDATA)");
        }
      case 66:
        {
          Object result = null;
          return new ParseNode(37, "(#PCDATA)*");
        }
      case 67:
        {
          Object result = null;
          ObjectList ol = (ObjectList)((ParseNode)mainStack.get(base - 2)).value;
          // The mixed model is built from the list's own toString inside fixed "(#PCDATA|" and
          // ")*" text, so its exact form depends on ObjectList.
          String s = "(#PCDATA|" + ol.toString() + ")*";
          return new ParseNode(37, s);
        }
      case 68:
        {
          Object result = null;
          Object ch = ((ParseNode)mainStack.get(base - 0)).value;
          return new ParseNode(40, ch);
        }
      case 69:
        {
          Object result = null;
          Object ch = ((ParseNode)mainStack.get(base - 1)).value;
          Object sym = ((ParseNode)mainStack.get(base - 0)).value;
          // A particle followed by a suffix rises as a two-element array of the particle and the
          // suffix. Without a suffix, rule 68 passes the bare value.
          Object[] rt = { ch, sym };
          return new ParseNode(40, rt);
        }
      case 70:
        {
          Object result = null;
          return new ParseNode(38, "?");
        }
      case 71:
        {
          Object result = null;
          return new ParseNode(38, "*");
        }
      case 72:
        {
          Object result = null;
          return new ParseNode(38, "+");
        }
      case 73:
        {
          Object result = null;
          ObjectList ol = (ObjectList)((ParseNode)mainStack.get(base - 0)).value;
          return new ParseNode(39, ol);
        }
      case 74:
        {
          Object result = null;
          ObjectList ol = (ObjectList)((ParseNode)mainStack.get(base - 0)).value;
          return new ParseNode(39, ol);
        }
      case 75:
        {
          Object result = null;
          Object name = ((ParseNode)mainStack.get(base - 0)).value;
          // Starts a list with a single particle.
          ObjectList ol = new ObjectList(10);
          ol.add(name);
          return new ParseNode(43, ol);
        }
      case 76:
        {
          Object result = null;
          // Appends the particle on top to the list two symbols down. The entry between them is
          // skipped.
          ObjectList ol = (ObjectList)((ParseNode)mainStack.get(base - 2)).value;
          Object ch = ((ParseNode)mainStack.get(base - 0)).value;
          ol.add(ch);
          return new ParseNode(43, ol);
        }
      case 77:
        {
          Object result = null;
          Object name = ((ParseNode)mainStack.get(base - 2)).value;
          Object ch = ((ParseNode)mainStack.get(base - 0)).value;
          // Starts a list with two particles taken around the skipped middle entry. Rule 78 then
          // extends it in the same way as rule 76.
          ObjectList ol = new ObjectList(10);
          ol.add(name);
          ol.add(ch);
          return new ParseNode(44, ol);
        }
      case 78:
        {
          Object result = null;
          ObjectList ol = (ObjectList)((ParseNode)mainStack.get(base - 2)).value;
          Object ch = ((ParseNode)mainStack.get(base - 0)).value;
          ol.add(ch);
          return new ParseNode(44, ol);
        }
      case 79:
        {
          Object result = null;
          Object name = ((ParseNode)mainStack.get(base - 0)).value;
          return new ParseNode(42, name);
        }
      case 80:
        {
          Object result = null;
          Object name = ((ParseNode)mainStack.get(base - 1)).value;
          Object ch = ((ParseNode)mainStack.get(base - 0)).value;
          Object[] rt = { name, ch };
          return new ParseNode(42, rt);
        }
      case 81:
        {
          Object result = null;
          QName cr = (QName)((ParseNode)mainStack.get(base - 0)).value;
          return new ParseNode(41, cr);
        }
      case 82:
        {
          Object result = null;
          ObjectList ol = (ObjectList)((ParseNode)mainStack.get(base - 0)).value;
          return new ParseNode(41, ol);
        }
      case 83:
        {
          Object result = null;
          ObjectList ol = (ObjectList)((ParseNode)mainStack.get(base - 0)).value;
          return new ParseNode(41, ol);
        }
      case 84:
        {
          Object result = null;
          // The list sits one symbol below the top, so the top entry is skipped. Rule 84 returns
          // it under tag 46 and rule 85 under tag 45.
          ObjectList oldObjectList = (ObjectList)((ParseNode)mainStack.get(base - 1)).value;
          return new ParseNode(46, oldObjectList);
        }
      case 85:
        {
          Object result = null;
          ObjectList oldObjectList = (ObjectList)((ParseNode)mainStack.get(base - 1)).value;
          return new ParseNode(45, oldObjectList);
        }
      case 86:
        {
          Object result = null;
          // Reads the attribute owner, but returns no value.
          ElementWithAttributes el1 = (ElementWithAttributes)((ParseNode)mainStack.get(base - 2)).value;
          return new ParseNode(18, result);
        }
      case 87:
        {
          Object result = null;
          QName cr2 = (QName)((ParseNode)mainStack.get(base - 0)).value;
          // Reuses an already known element or creates a new one. registerElement is called in
          // both cases, before the owner rises under tag 35 for the attribute rules that follow.
          ElementWithAttributes owner = xmlParser.findElement(cr2);
          if (owner == null) {
            owner = new ElementWithAttributes(cr2);
          }
          xmlParser.registerElement(owner);
          return new ParseNode(35, owner);
        }
      case 88:
        {
          Object result = null;
          ElementWithAttributes owner = (ElementWithAttributes)((ParseNode)mainStack.get(base - 3)).value;
          QName cr2 = (QName)((ParseNode)mainStack.get(base - 2)).value;
          Object ch = ((ParseNode)mainStack.get(base - 1)).value;
          // Rules 88 and 89 differ only in the kind number passed to addNodeValue. Both pass null
          // for the value text and return the same owner, so further definitions chain onto it.
          xmlParser.addNodeValue(owner, cr2, ch, 2, null);
          return new ParseNode(35, owner);
        }
      case 89:
        {
          Object result = null;
          ElementWithAttributes owner = (ElementWithAttributes)((ParseNode)mainStack.get(base - 3)).value;
          QName cr2 = (QName)((ParseNode)mainStack.get(base - 2)).value;
          Object ch = ((ParseNode)mainStack.get(base - 1)).value;
          xmlParser.addNodeValue(owner, cr2, ch, 1, null);
          return new ParseNode(35, owner);
        }
      default:
        throw new SQLException("Invalid action number found in internal parse table");
    }
  }

  private ParseNode reduceDocument(int ruleIndex, LRParser parser, ObjectStack mainStack, int base)
    throws SQLException
  {
    switch (ruleIndex)
    {
      case 90:
        {
          Object result = null;
          // Rule 90 reads the owner four symbols down and the value on top, skipping the entry
          // between them. Rule 91 reads four adjacent entries. They pass kind 3 and kind 0 to
          // addNodeValue.
          ElementWithAttributes owner = (ElementWithAttributes)((ParseNode)mainStack.get(base - 4)).value;
          QName name = (QName)((ParseNode)mainStack.get(base - 3)).value;
          Object obj = ((ParseNode)mainStack.get(base - 2)).value;
          String txt = (String)((ParseNode)mainStack.get(base - 0)).value;
          xmlParser.addNodeValue(owner, name, obj, 3, txt);
          return new ParseNode(35, owner);
        }
      case 91:
        {
          Object result = null;
          ElementWithAttributes owner = (ElementWithAttributes)((ParseNode)mainStack.get(base - 3)).value;
          QName name = (QName)((ParseNode)mainStack.get(base - 2)).value;
          Object obj = ((ParseNode)mainStack.get(base - 1)).value;
          String txt = (String)((ParseNode)mainStack.get(base - 0)).value;
          xmlParser.addNodeValue(owner, name, obj, 0, txt);
          return new ParseNode(35, owner);
        }
      case 92:
        return new ParseNode(19, null);
      case 93:
        {
          Object result = null;
          String str = (String)((ParseNode)mainStack.get(base - 1)).value;
          String value = (String)((ParseNode)mainStack.get(base - 0)).value;
          // Registers the name and literal value with mode 1, then reports them through a source
          // event.
          xmlParser.getOrCreateCachedSession(str, value, 1);
          xmlParser.onMessageWithSource(1280, 1284, str, value);
          return new ParseNode(21, result);
        }
      case 94:
        {
          Object result = null;
          String str = (String)((ParseNode)mainStack.get(base - 1)).value;
          String[] extids = (String[])((ParseNode)mainStack.get(base - 0)).value;
          // Reads the ids from the same two-slot array as the doctype rules, so extids[0] may be
          // null here as well.
          xmlParser.getOrCreateConnection(xmlParser.stateMachine.parseContext, str, extids[0], extids[1], 1);
          return new ParseNode(21, result);
        }
      case 95:
        {
          Object result = null;
          String str = (String)((ParseNode)mainStack.get(base - 3)).value;
          String[] extids = (String[])((ParseNode)mainStack.get(base - 2)).value;
          String notation = (String)((ParseNode)mainStack.get(base - 0)).value;
          xmlParser.getOrCreateConnectionWithUrl(xmlParser.stateMachine.parseContext, str, extids[0], extids[1], notation, 1);
          xmlParser.onMessageWithValue(768, 770, str, extids[0], extids[1], notation);
          return new ParseNode(21, result);
        }
      case 96:
        {
          Object result = null;
          String str = (String)((ParseNode)mainStack.get(base - 1)).value;
          String value = (String)((ParseNode)mainStack.get(base - 0)).value;
          xmlParser.getOrCreateCachedSession(str, value, 2);
          // Mirrors rule 93 with mode 2, and reports the name with a leading "%". Rule 97 mirrors
          // rule 94 in the same way.
          xmlParser.onMessageWithSource(1280, 1284, "%" + str, value);
          return new ParseNode(21, result);
        }
      case 97:
        {
          Object result = null;
          String str = (String)((ParseNode)mainStack.get(base - 1)).value;
          String[] extids = (String[])((ParseNode)mainStack.get(base - 0)).value;
          xmlParser.getOrCreateConnection(xmlParser.stateMachine.parseContext, str, extids[0], extids[1], 2);
          return new ParseNode(21, result);
        }
      case 98:
        {
          Object result = null;
          // Rules 98 and 99 rise under tag 26: an existing entity reference is passed as is, while
          // a plain name is wrapped as a CharRef.
          EntityReference el2 = (EntityReference)((ParseNode)mainStack.get(base - 0)).value;
          return new ParseNode(26, el2);
        }
      case 99:
        {
          Object result = null;
          String name = (String)((ParseNode)mainStack.get(base - 0)).value;
          CharRef el2 = new CharRef(name);
          return new ParseNode(26, el2);
        }
      case 100:
        {
          Object result = null;
          String name = (String)((ParseNode)mainStack.get(base - 0)).value;
          EntityReference el2 = new EntityReference(name);
          return new ParseNode(27, el2);
        }
      case 101:
        {
          Object result = null;
          String name = (String)((ParseNode)mainStack.get(base - 0)).value;
          EntityReference el2 = new EntityReference(name);
          return new ParseNode(27, el2);
        }
      case 102:
        {
          Object result = null;
          String name = (String)((ParseNode)mainStack.get(base - 0)).value;
          // With one literal, slot 0 is left null and slot 1 holds the normalized literal.
          // Consumers read the array by slot, not by length.
          String[] ids = { null, XmlUtils.normalizeSpace(xmlParser.textBuffer, name) };
          return new ParseNode(11, ids);
        }
      case 103:
        {
          Object result = null;
          String name = (String)((ParseNode)mainStack.get(base - 1)).value;
          String oldString = (String)((ParseNode)mainStack.get(base - 0)).value;
          // With two literals, both are normalized with the shared text buffer and fill slots 0
          // and 1 in order.
          String[] ids = { XmlUtils.normalizeSpace(xmlParser.textBuffer, name), XmlUtils.normalizeSpace(xmlParser.textBuffer, oldString) };
          return new ParseNode(11, ids);
        }
      case 104:
        {
          Object result = null;
          String str = (String)((ParseNode)mainStack.get(base - 2)).value;
          String[] extids = (String[])((ParseNode)mainStack.get(base - 1)).value;
          // Reports the name together with both id slots unchanged.
          xmlParser.onMessageWithDetail(768, 769, str, extids[0], extids[1]);
          return new ParseNode(20, result);
        }
      case 105:
        {
          Object result = null;
          String name = (String)((ParseNode)mainStack.get(base - 3)).value;
          String oldString = (String)((ParseNode)mainStack.get(base - 1)).value;
          // Takes the name three symbols down and the literal one symbol down. Only the literal is
          // normalized, and the last detail is null.
          xmlParser.onMessageWithDetail(768, 769, name, XmlUtils.normalizeSpace(xmlParser.textBuffer, oldString), null);
          return new ParseNode(20, result);
        }
      case 106:
        // Rules 106 to 113 only recognize their symbols and carry no value.
        return new ParseNode(22, null);
      case 107:
        return new ParseNode(22, null);
      case 108:
        return new ParseNode(23, null);
      case 109:
        return new ParseNode(24, null);
      case 110:
        return new ParseNode(33, null);
      case 111:
        return new ParseNode(33, null);
      case 112:
        return new ParseNode(28, null);
      case 113:
        return new ParseNode(28, null);
      case 114:
        {
          Object result = null;
          QName name = (QName)((ParseNode)mainStack.get(base - 1)).value;
          xmlParser.onMessageWithDetail(256, 262, name.asText(), null, null);
          return new ParseNode(47, result);
        }
      case 115:
        {
          Object result = null;
          QName name = (QName)((ParseNode)mainStack.get(base - 2)).value;
          String[] extids = (String[])((ParseNode)mainStack.get(base - 1)).value;
          // Like rule 114, but it forwards both external id slots instead of nulls.
          xmlParser.onMessageWithDetail(256, 262, name.asText(), extids[0], extids[1]);
          return new ParseNode(47, result);
        }
      case 116:
        {
          Object result = null;
          // Rules 116 to 123 each return a fixed integer code from 3 to 10 under tag 49.
          Integer value = ValueConverter.integerObject(3);
          return new ParseNode(49, value);
        }
      case 117:
        {
          Object result = null;
          Integer value = ValueConverter.integerObject(4);
          return new ParseNode(49, value);
        }
      case 118:
        {
          Object result = null;
          Integer value = ValueConverter.integerObject(5);
          return new ParseNode(49, value);
        }
      case 119:
        {
          Object result = null;
          Integer value = ValueConverter.integerObject(6);
          return new ParseNode(49, value);
        }
      default:
        throw new SQLException("Invalid action number found in internal parse table");
    }
  }

  private ParseNode reduceAttDef(int ruleIndex, LRParser parser, ObjectStack mainStack, int base)
    throws SQLException
  {
    switch (ruleIndex)
    {
      case 120:
        {
          Object result = null;
          Integer value = ValueConverter.integerObject(7);
          return new ParseNode(49, value);
        }
      case 121:
        {
          Object result = null;
          Integer value = ValueConverter.integerObject(8);
          return new ParseNode(49, value);
        }
      case 122:
        {
          Object result = null;
          Integer value = ValueConverter.integerObject(9);
          return new ParseNode(49, value);
        }
      case 123:
        {
          Object result = null;
          Integer value = ValueConverter.integerObject(10);
          return new ParseNode(49, value);
        }
      case 124:
        {
          Object result = null;
          ObjectList list = (ObjectList)((ParseNode)mainStack.get(base - 1)).value;
          // Rules 124 and 125 return a two-element array under tag 49: code 1 or 2 followed by the
          // list found one symbol below the top.
          Object[] values =
            { ValueConverter.integerObject(1), list };
          return new ParseNode(49, values);
        }
      case 125:
        {
          Object result = null;
          ObjectList list = (ObjectList)((ParseNode)mainStack.get(base - 1)).value;
          Object[] values =
            { ValueConverter.integerObject(2), list };
          return new ParseNode(49, values);
        }
      case 126:
        {
          Object result = null;
          String name = (String)((ParseNode)mainStack.get(base - 0)).value;
          // Starts a list of names. Rule 127 appends to the list two symbols down.
          ObjectList list = new ObjectList();
          list.add(name);
          return new ParseNode(50, list);
        }
      case 127:
        {
          Object result = null;
          ObjectList list = (ObjectList)((ParseNode)mainStack.get(base - 2)).value;
          list.add((String)((ParseNode)mainStack.get(base - 0)).value);
          return new ParseNode(50, list);
        }
      case 128:
        {
          Object result = null;
          QName name = (QName)((ParseNode)mainStack.get(base - 0)).value;
          ObjectList list = new ObjectList();
          // Like rules 126 and 127, but the items are QName values, and rule 129 appends to the
          // list two symbols down.
          list.add(name);
          return new ParseNode(51, list);
        }
      case 129:
        {
          Object result = null;
          ObjectList list = (ObjectList)((ParseNode)mainStack.get(base - 2)).value;
          list.add((QName)((ParseNode)mainStack.get(base - 0)).value);
          return new ParseNode(51, list);
        }
      default:
        // Each group ends this way, so a rule number routed to a group that has no case for it
        // fails with an SQLException rather than returning null.
        throw new SQLException("Invalid action number found in internal parse table");
    }
  }
}
