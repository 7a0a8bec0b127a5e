/*
 * Turns each grammar reduction of an XML document and its DTD into side effects and a result
 * value. execute receives the action number, the parser, the value stack and the index of the top
 * entry, and reads the right-hand-side values counting back from the top: offset-0, offset-1 and
 * so on. It returns a Holder that pairs the left-hand-side symbol number with the new value.
 * Element content flows through builder: start tags push onto builder.elements, end tags pop and
 * check that stack, and text, references, CDATA, comments and instructions attach to the element
 * on top. DTD productions build DocType, entity, content-model and attribute-list values and
 * report them through builder's onPair, onTriple, onEntry and onPhase calls, while a few prolog
 * items are collected into declState when it is set.
 */
package com.valsalia.xml;

import com.valsalia.collect.ObjectList;
import com.valsalia.collect.TypeConverter;
import com.valsalia.parser.Holder;
import com.valsalia.parser.LrParser;

// Reduce actions of the XML/DTD grammar: each case builds the value of the
// reduced production from the values on the parser stack and returns it
// together with the symbol number of the production's left-hand side.
class ParserActions {
   /**
    * Dereferenced without a null check by the content and DTD cases, so it must be set before any
    * of those reductions run. Its elements stack holds the open elements, with the innermost one
    * on top.
    */
   ArrayNodeList builder;
   /**
    * May be null: the prolog cases 0x05, 0x06 and 0x07 test it and skip their work when it is
    * absent.
    */
   SessionContext declState;

   /**
    * offset is the stack index of the rightmost symbol of the production being reduced. A
    * production of n symbols therefore sits at offset-(n-1) through offset, and each case reads
    * only the positions it needs; for example, case 0x28 takes the doctype name from offset-4 and
    * the internal subset list from offset-2. The first Holder argument is the left-hand symbol
    * number and the second is its value, which may be null.
    */
   public Holder execute(int action, LrParser state, ObjectList stack, int offset) throws Exception {
      switch(action) { 
	 case 0x00:  {
			Object $0 = null;          
			// The value handed back comes from one below the top, not from the top entry.
			Object value_1 = ((Holder)stack.get(offset-1)).value;          
			// reset is called on the parser before this reduction's value is returned.
			state.reset();
			return new Holder(0, value_1);
		} 
	 case 0x01:  {
			// Productions without a semantic value return only their left-hand symbol, with a null
			// value.
			return new Holder(2, null);
		} 
	 case 0x02:  {
			return new Holder(3, null);
		} 
	 case 0x03:  {
			return new Holder(3, null);
		} 
	 case 0x04:  {
			Object $0 = null;          
			XmlDeclaration value_0 = (XmlDeclaration)((Holder)stack.get(offset-0)).value;          
			return new Holder(4, $0);
		} 
	 case 0x05:  {
			Object $0 = null;          
			Object value_0 = ((Holder)stack.get(offset-0)).value;          
			// The item is kept only when declState exists. The list is created on the first item,
			// so it stays null when no such item occurs.
			if (declState!=null) {
				if (declState.pendingAttributes==null)
					declState.pendingAttributes = new ObjectList();
				
				declState.pendingAttributes.add(value_0);
			}
			
			return new Holder(4, $0);
		} 
	 case 0x06:  {
			Object $0 = null;          
			DocType value_0 = (DocType)((Holder)stack.get(offset-0)).value;          
			// Each later DocType overwrites pending, so only the last one reduced is kept.
			if (declState!=null) declState.lock = value_0;
			
			return new Holder(5, $0);
		} 
	 case 0x07:  {
			Object $0 = null;          
			Object value_0 = ((Holder)stack.get(offset-0)).value;          
			// Same lazy creation as the attribute list above, but the items go into children.
			if (declState!=null) {
				if (declState.children==null)
					declState.children = new ObjectList();
				
				declState.children.add(value_0);
			}
			
			return new Holder(5, $0);
		} 
	 case 0x08:  {
			return new Holder(8, null);
		} 
	 case 0x09:  {
			return new Holder(8, null);
		} 
	 case 0x0A:  {
			return new Holder(8, null);
		} 
	 case 0x0B:  {
			return new Holder(9, null);
		} 
	 case 0x0C:  {
			return new Holder(9, null);
		} 
	 case 0x0D:  {
			return new Holder(9, null);
		} 
	 case 0x0E:  { // empty element at document level
			Object $0 = null;          
			// The Element built by the tag production sits one below the top. The top entry is the
			// closing token, and its whole Holder is passed to update, not just its value.
			Element value_1 = (Element)((Holder)stack.get(offset-1)).value;          
			Holder value_0 = ((Holder)stack.get(offset-0));          
			// update runs only while the component is still pending, and it runs before the entry
			// and triple callbacks fire for this element.
			if ( value_1 instanceof ComponentBase && ((ComponentBase)value_1).isPending() )
			                           ((ComponentBase)value_1).update(value_0);
			// An empty element is reported as an opening entry immediately followed by its closing
			// triple. It is never pushed on builder.elements, so it cannot take content.
			builder.onEntry(512, 514, value_1.getPrefix(), value_1.getQualifiedName(), value_1.getNamespaceUri(), value_1);
			builder.onTriple(512, 515, value_1.getPrefix(), value_1.getQualifiedName(), value_1.getNamespaceUri());
			// In namespace-aware mode the declarations are flushed right after the element's close
			// has been reported.
			if (builder.namespaceAware) builder.flushDeclarations();
			
			return new Holder(7, $0);
		} 
	 case 0x0F:  { // start tag at document level
			Object $0 = null;          
			// Unlike cases 0x11 and 0x12, this case does not check builder.elements, because a tag
			// at document level needs no open parent.
			Element value_1 = (Element)((Holder)stack.get(offset-1)).value;
			Holder value_0 = ((Holder)stack.get(offset-0));
			builder.onEntry(512, 514, value_1.getPrefix(), value_1.getQualifiedName(), value_1.getNamespaceUri(), value_1);
			// Pushing the element makes it the target of the content that follows and the element
			// that its matching end tag will pop.
			builder.elements.push(value_1);
			
			return new Holder(7, $0);
		} 
	 case 0x10:  { // end tag
			Object $0 = null;          
			XmlName value_1 = (XmlName)((Holder)stack.get(offset-1)).value;          
			Holder value_0 = ((Holder)stack.get(offset-0));          
			// An end tag with no open element fails. The message uses the closing tag's local name
			// twice, because no opening tag is available.
			if ( builder.elements.size()==0 )
			throw new XmlException(2, "3",
			                            "</"+ value_1.getLocalName()+"> has not the match of <" + value_1.getLocalName() + ">.");
			// The element is popped before the name check, so it is already off the stack when the
			// mismatch exception is thrown.
			Element e = (Element)builder.elements.pop();
			// The popped element's getName() is compared with the closing tag's local name. For
			// <a><b></a>, b is popped, closeOpen receives b, and the error says that </a> does not
			// close <b>.
			if (!e.getName().equals(value_1.getLocalName())) {
			   builder.closeOpen(e);
			   throw new XmlException(2, "3",
			                            "</"+ value_1.getLocalName()+"> does not close <" + e.getName() + ">.");
			}
			// The end is set only while the component is still pending (its count negative), so an end recorded
			// earlier is kept. It comes from the closing token's Holder.
			if ( e instanceof ComponentBase && ((ComponentBase)e).isPending() )
			    ((ComponentBase)e).update(value_0);
			// The close is reported with the popped element's own prefix, qualified name and
			// namespace URI, not with the name written in the closing tag.
			builder.onTriple(512, 515, e.getPrefix(), e.getQualifiedName(), e.getNamespaceUri());
			
			// The flush comes after the close callback, so declarations made on this element are
			// handled once it has ended.
			if (builder.namespaceAware) builder.flushDeclarations();
			return new Holder(7, $0);
		} 
	 case 0x11:  { // empty element inside another element
			Object $0 = null;          
			Element value_1 = (Element)((Holder)stack.get(offset-1)).value;          
			Holder value_0 = ((Holder)stack.get(offset-0));
			// Inside-element productions require an open parent. With an empty stack the tag would
			// be a second root, so it is rejected.
			if ( builder.elements.size()==0 )
			throw new XmlException(2, "3",
			                            "</"+ value_1.getName()+"> can not be another root element.");
			Element e = (Element)builder.elements.peek();
			// The child is attached to the current top element before its callbacks fire. Because
			// it is not pushed, the parent stays on top for the content that follows.
			builder.applyValue(e, value_1);
			if ( value_1 instanceof ComponentBase && ((ComponentBase)value_1).isPending() )
			    ((ComponentBase)value_1).update(value_0);
			builder.onEntry(512, 514, value_1.getPrefix(), value_1.getQualifiedName(), value_1.getNamespaceUri(), value_1);
			builder.onTriple(512, 515, value_1.getPrefix(), value_1.getQualifiedName(), value_1.getNamespaceUri());
			
			if (builder.namespaceAware) builder.flushDeclarations();
			return new Holder(7, $0);
		} 
	 case 0x12:  { // start tag inside another element
			Object $0 = null;          
			Element value_1 = (Element)((Holder)stack.get(offset-1)).value;          
			Holder value_0 = ((Holder)stack.get(offset-0));          
			if ( builder.elements.size()==0 )
			throw new XmlException(2, "3",
			                            "</"+ value_1.getName()+"> can not be another root element.");
			// The parent is peeked, not popped, so it stays open beneath the new child.
			Element e = (Element)builder.elements.peek();
			builder.applyValue(e, value_1);
			builder.onEntry(512, 514, value_1.getPrefix(), value_1.getQualifiedName(), value_1.getNamespaceUri(), value_1);
			// After being attached to its parent, the child is pushed so that it receives the
			// content up to its own end tag.
			builder.elements.push(value_1);
			                    
			return new Holder(7, $0);
		} 
	 case 0x13:  {
			Object $0 = null;          
			String value_0 = (String)((Holder)stack.get(offset-0)).value;
			// Character data outside every element is rejected. Cases 0x14 and 0x15 apply the same
			// rule to references and CDATA sections.
			if ( builder.elements.size()==0 )
			throw new XmlException(2, "3",
			                            "CharData"+value_0+" can not be part of Misc.");
			Element e = (Element)builder.elements.peek();
			builder.applyValue(e, value_0);
			
			return new Holder(7, $0);
		} 
	 case 0x14:  {
			Object $0 = null;          
			Object value_0 = ((Holder)stack.get(offset-0)).value;          
			if ( builder.elements.size()==0 )
			throw new XmlException(2, "3",
			                            "Reference"+value_0+" can not be part of Misc.");
			Element e = (Element)builder.elements.peek();
			builder.applyValue(e, value_0);
			
			return new Holder(7, $0);
		} 
	 case 0x15:  {
			Object $0 = null;          
			CDataNode value_0 = (CDataNode)((Holder)stack.get(offset-0)).value;          
			if ( builder.elements.size()==0 )
			throw new XmlException(2, "3",
			                            "CDSect"+value_0+" can not be part of Misc.");
			Element e = (Element)builder.elements.peek();
			builder.applyValue(e, value_0);
			
			return new Holder(7, $0);
		} 
	 case 0x16:  {
			Object $0 = null;          
			ProcessingInstruction value_0 = (ProcessingInstruction)((Holder)stack.get(offset-0)).value;          
			// With no open element, a processing instruction does not fail. It is appended to
			// builder.state's errors list when builder.state is set, and dropped otherwise.
			if ( builder.elements.size()==0 ) {
			  if (builder.state != null) {
			    if (builder.state.errors==null)
			        declState.errors = new ObjectList();
			    
			    builder.state.errors.add(value_0); 
			  }
			}
			else
			{
			   // Inside an element, the instruction becomes content of the innermost open element.
			   Element e = (Element)builder.elements.peek();	   
			   builder.applyValue(e, value_0);	   
			}
			
			return new Holder(7, $0);
		} 
	 case 0x17:  {
			Object $0 = null;          
			CommentNode value_0 = (CommentNode)((Holder)stack.get(offset-0)).value;          
			// Comments follow the same rule as processing instructions: they are recorded on
			// builder.state at document level and attached to the innermost element otherwise.
			if ( builder.elements.size()==0 ) {
			  if (builder.state!=null) {
			    if (builder.state.errors==null)
			        declState.errors = new ObjectList();
			    
			    builder.state.errors.add(value_0);
			  }
			}
			else
			{
			   Element e = (Element)builder.elements.peek();	   
			   builder.applyValue(e, value_0);	   
			}
			
			return new Holder(7, $0);
		} 
	 case 0x18:  {
			Object $0 = null;          
			String value_0 = (String)((Holder)stack.get(offset-0)).value;          
			// The string is recorded only when no element is open and builder.state exists. Inside
			// an element this production attaches nothing.
			if ( builder.elements.size()==0 && builder.state!=null) {
			     if (builder.state.errors==null)
			        declState.errors = new ObjectList();
			    
			     builder.state.errors.add(value_0);  
			}
			
			return new Holder(7, $0);
		} 
	 case 0x19:  {
			Object $0 = null;          
			Holder value_1 = ((Holder)stack.get(offset-1));          
			XmlName value_0 = (XmlName)((Holder)stack.get(offset-0)).value;          
			// The namespace context is pushed before the element is created, so every start tag
			// opens a new scope in namespace-aware mode. createElement receives the name and the
			// whole Holder one below the top.
			if (builder.namespaceAware) builder.nsContext.pushContext();
			// This element is the value that case 0x1A extends attribute by attribute.
			Element e = builder.createElement(value_0, value_1);  
			
			return new Holder(13, e);
		} 
	 case 0x1A:  {
			Object $0 = null;          
			Element value_2 = (Element)((Holder)stack.get(offset-2)).value;          
			XmlName value_1 = (XmlName)((Holder)stack.get(offset-1)).value;          
			String value_0 = (String)((Holder)stack.get(offset-0)).value;          
			// Each attribute is built from its name and value and added to the element found three
			// entries down. That same element is returned, so the next attribute reduction
			// receives it again.
			Attribute a = new Attribute(value_1, value_0);
			// In namespace-aware mode, a non-empty prefix takes the URI bound to it in nsContext,
			// and an empty but non-null prefix takes the default URI. A null prefix leaves the
			// value unset. The URI is stored through setSystemId.
			if (builder.namespaceAware && a.getPrefix()!=null) {
			   if (a.getPrefix().length()>0)
			      a.setSystemId(builder.nsContext.getUri(a.getPrefix()));                 
			   else
			      a.setSystemId(builder.nsContext.getDefaultUri());                 
			}
			
			value_2.addAttribute(a, false);
			return new Holder(13, value_2);
		} 
	 case 0x1B:  {
			Object $0 = null;          
			String value_0 = (String)((Holder)stack.get(offset-0)).value;
			// The text of the section is reported through onMessage, onPhase is called next, and
			// the node is returned as the value for symbol 32.
			CDataNode section = new CDataNode(value_0);
			builder.onMessage(512, 513, value_0);
			builder.onPhase(256, 259);
			
			return new Holder(32, section);
		} 
	 case 0x1C:  {
			Object $0 = null;          
			String value_0 = (String)((Holder)stack.get(offset-0)).value;
			return new Holder(10, value_0);
		} 
	 case 0x1D:  {
			Object $0 = null;          
			ProcessingInstruction value_0 = (ProcessingInstruction)((Holder)stack.get(offset-0)).value;          
			return new Holder(10, value_0);
		} 
	 case 0x1E:  {
			Object $0 = null;          
			CommentNode value_0 = (CommentNode)((Holder)stack.get(offset-0)).value;          
			return new Holder(10, value_0);
		} 
	 case 0x1F:  { // processing instruction: target and optional data
			Object $0 = null;          
			String value_2 = (String)((Holder)stack.get(offset-2)).value;          
			StringBuffer value_1 = (StringBuffer)((Holder)stack.get(offset-1)).value;          
			// The data part is optional. When the empty production 0x21 supplied a null buffer,
			// the data string is null, and that null reaches both the ProcessingInstruction and
			// onPair.
			String data = value_1==null?null:value_1.toString();
			ProcessingInstruction pi = new ProcessingInstruction(value_2, data);
			builder.onPair(512, 521, value_2, data);
			
			return new Holder(29, pi);
		} 
	 case 0x20:  {
			Object $0 = null;          
			String value_0 = (String)((Holder)stack.get(offset-0)).value;          
			CommentNode c = new CommentNode(value_0);  
			builder.onMessage(256, 257, value_0);
			
			return new Holder(31, c);
		} 
	 case 0x21:  {
			return new Holder(30, null);
		} 
	 case 0x22:  {
			Object $0 = null;          
			StringBuffer value_1 = (StringBuffer)((Holder)stack.get(offset-1)).value;          
			String value_0 = (String)((Holder)stack.get(offset-0)).value;          
			// Data pieces accumulate in one buffer. The first piece after the empty production
			// finds null and creates the buffer, and later pieces append to it, so pieces "a" then
			// "b" give "ab".
			if (value_1==null) {
			    value_1 = new StringBuffer();
			}
			value_1.append(value_0);
			
			return new Holder(30, value_1);
		} 
	 case 0x23:  {
			Object $0 = null;          
			// Same accumulation as case 0x22, for the other kind of data piece.
			StringBuffer value_1 = (StringBuffer)((Holder)stack.get(offset-1)).value;          
			String value_0 = (String)((Holder)stack.get(offset-0)).value;          
			if (value_1==null) {
			    value_1 = new StringBuffer();
			}
			value_1.append(value_0);
			
			return new Holder(30, value_1);
		} 
	 case 0x24:  {
			return new Holder(1, null);
		} 
	 case 0x25:  {
			return new Holder(1, null);
		} 
	 case 0x26:  {
			Object $0 = null;          
			XmlName value_1 = (XmlName)((Holder)stack.get(offset-1)).value;          
			// A DOCTYPE with only a name gets a fresh DocType whose rootName is the local name.
			// The name is reported through onTriple with null ids, then onPhase is called.
			DocType dtd = new DocType();
			dtd.rootName = value_1.getLocalName();
			builder.onTriple(256, 262, value_1.getLocalName(), null, null);
			builder.onPhase(256, 263);
			
			return new Holder(6, dtd);
		} 
	 case 0x27:  {
			Object $0 = null;          
			DocType value_4 = (DocType)((Holder)stack.get(offset-4)).value;          
			XmlDeclaration value_2 = (XmlDeclaration)((Holder)stack.get(offset-2)).value;          
			ObjectList value_1 = (ObjectList)((Holder)stack.get(offset-1)).value;          
			// The DocType built earlier in this production is filled in, not replaced, and the
			// same object is returned.
			value_4.externalSubset = value_2;
			value_4.internalSubset = value_1;
			builder.onPhase(256, 263);
			
			return new Holder(6, value_4);
		} 
	 case 0x28:  {
			Object $0 = null;          
			XmlName value_4 = (XmlName)((Holder)stack.get(offset-4)).value;          
			ObjectList value_2 = (ObjectList)((Holder)stack.get(offset-2)).value;          
			// Same as case 0x26, except that the declarations found between the brackets, two
			// below the top, become the internal subset.
			DocType dtd = new DocType();
			dtd.rootName = value_4.getLocalName();
			dtd.internalSubset = value_2;
			builder.onTriple(256, 262, value_4.getLocalName(), null, null);
			builder.onPhase(256, 263);
			
			return new Holder(6, dtd);
		} 
	 case 0x29:  {
			Object $0 = null;          
			XmlName value_1 = (XmlName)((Holder)stack.get(offset-1)).value;          
			String[] value_0 = (String[])((Holder)stack.get(offset-0)).value;          
			DocType dtd = new DocType();
			dtd.rootName = value_1.getLocalName();
			// The id pair comes from case 0x66 or 0x67: index 0 is the public id, which is null
			// for a system-only id, and index 1 is the system id.
			dtd.externalIds = value_0;
			// The DTD is announced to builder.walker under the label "[dtd]", with the public id
			// and the system id passed as separate arguments.
			builder.walker.declare(20, "[dtd]", value_0[0], value_0[1], false);
			
			return new Holder(12, dtd);
		} 
	 case 0x2A:  {
			Object $0 = null;          
			XmlName value_4 = (XmlName)((Holder)stack.get(offset-4)).value;          
			String[] value_3 = (String[])((Holder)stack.get(offset-3)).value;          
			ObjectList value_1 = (ObjectList)((Holder)stack.get(offset-1)).value;          
			DocType dtd = new DocType();
			dtd.rootName = value_4.getLocalName();
			dtd.externalIds = value_3;
			// Same as case 0x29, with an internal subset taken from one below the top in addition
			// to the external ids.
			dtd.internalSubset = value_1;
			builder.walker.declare(20, "[dtd]", value_3[0], value_3[1], false);
			
			return new Holder(12, dtd);
		} 
	 case 0x2B:  {
			return new Holder(14, null);
		} 
	 case 0x2C:  {
			Object $0 = null;          
			ObjectList value_1 = (ObjectList)((Holder)stack.get(offset-1)).value;          
			Object value_0 = ((Holder)stack.get(offset-0)).value;          
			// The empty production 0x2B yields null, so the first declaration creates the list and
			// later ones are added to that same list. Cases 0x2D and 0x2E behave the same way for
			// the other kinds of declaration.
			if (value_1==null) 
			                            value_1 = new ObjectList();
			
			value_1.add(value_0);
			return new Holder(14, value_1);
		} 
	 case 0x2D:  {
			Object $0 = null;          
			ObjectList value_1 = (ObjectList)((Holder)stack.get(offset-1)).value;          
			Object value_0 = ((Holder)stack.get(offset-0)).value;          
			if (value_1==null) 
			                            value_1 = new ObjectList();
			
			value_1.add(value_0);
			return new Holder(14, value_1);
		} 
	 case 0x2E:  {
			Object $0 = null;          
			ObjectList value_1 = (ObjectList)((Holder)stack.get(offset-1)).value;          
			Object value_0 = ((Holder)stack.get(offset-0)).value;          
			if (value_1==null) 
			                            value_1 = new ObjectList();
			
			value_1.add(value_0);
			return new Holder(14, value_1);
		} 
	 case 0x2F:  {
			return new Holder(48, null);
		} 
	 case 0x30:  {
			return new Holder(48, null);
		} 
	 case 0x31:  {
			return new Holder(48, null);
		} 
	 case 0x32:  {
			return new Holder(15, null);
		} 
	 case 0x33:  {
			return new Holder(15, null);
		} 
	 case 0x34:  {
			return new Holder(15, null);
		} 
	 case 0x35:  {
			return new Holder(15, null);
		} 
	 case 0x36:  {
			Object $0 = null;          
			ProcessingInstruction value_0 = (ProcessingInstruction)((Holder)stack.get(offset-0)).value;          
			return new Holder(15, value_0);
		} 
	 case 0x37:  {
			Object $0 = null;          
			CommentNode value_0 = (CommentNode)((Holder)stack.get(offset-0)).value;          
			return new Holder(15, value_0);
		} 
	 case 0x38:  {
			Object $0 = null;          
			EntityRef value_0 = (EntityRef)((Holder)stack.get(offset-0)).value;          
			return new Holder(16, value_0);
		} 
	 case 0x39:  {
			Object $0 = null;          
			String value_0 = (String)((Holder)stack.get(offset-0)).value;          
			return new Holder(16, value_0);
		} 
	 case 0x3A:  {
			Object $0 = null;          
			String value_0 = (String)((Holder)stack.get(offset-0)).value;          
			EntityRef name = new EntityRef(value_0);
			
			return new Holder(25, name);
		} 
	 case 0x3B:  {
			Object $0 = null;          
			String value_0 = (String)((Holder)stack.get(offset-0)).value;          
			EntityRef name = new EntityRef(value_0);
			
			return new Holder(25, name);
		} 
	 case 0x3C:  { // element declaration: name and content model
			Object $0 = null;          
			XmlName value_2 = (XmlName)((Holder)stack.get(offset-2)).value;          
			Object value_1 = ((Holder)stack.get(offset-1)).value;          
			// The content model value is passed to ContentSpec.format with '|' as the second
			// argument, and the result is reported with the element's local name.
			builder.onPair(1280, 1282, value_2.getLocalName(), ContentSpec.format(value_1, '|'));
			return new Holder(17, $0);
		} 
	 case 0x3D:  {
			Object $0 = null;          
			return new Holder(36, "EMPTY");
		} 
	 case 0x3E:  {
			Object $0 = null;          
			return new Holder(36, "ANY");
		} 
	 case 0x3F:  {
			Object $0 = null;          
			Object value_0 = ((Holder)stack.get(offset-0)).value;          
			return new Holder(36, value_0);
		} 
	 case 0x40:  {
			Object $0 = null;          
			Object value_0 = ((Holder)stack.get(offset-0)).value;          
			return new Holder(36, value_0);
		} 
	 case 0x41:  {
			Object $0 = null;          
			return new Holder(37, "(#PCDATA)");
		} 
	 case 0x42:  {
			Object $0 = null;          
			return new Holder(37, "(#PCDATA)*");
		} 
	 case 0x43:  {
			Object $0 = null;          
			ObjectList value_2 = (ObjectList)((Holder)stack.get(offset-2)).value;          
			// Mixed content is rebuilt as text around the name list's own toString. The list is
			// read from two below the top, past the symbol between them.
			String mixed = "(#PCDATA|" + value_2.toString() + ")*";
			return new Holder(37, mixed);
		} 
	 case 0x44:  {
			Object $0 = null;          
			Object value_0 = ((Holder)stack.get(offset-0)).value;          
			return new Holder(40, value_0);
		} 
	 case 0x45:  {
			Object $0 = null;          
			Object value_1 = ((Holder)stack.get(offset-1)).value;          
			Object value_0 = ((Holder)stack.get(offset-0)).value;          
			// A content particle with an occurrence suffix becomes a two-element array holding the
			// particle and its "?", "*" or "+" string. Without a suffix, case 0x44 passes the
			// particle through unchanged.
			Object[] pair = {value_1, value_0};
			return new Holder(40, pair);
		} 
	 case 0x46:  {
			Object $0 = null;          
			return new Holder(38, "?");
		} 
	 case 0x47:  {
			Object $0 = null;          
			return new Holder(38, "*");
		} 
	 case 0x48:  {
			Object $0 = null;          
			return new Holder(38, "+");
		} 
	 case 0x49:  {
			Object $0 = null;          
			ObjectList value_0 = (ObjectList)((Holder)stack.get(offset-0)).value;          
			return new Holder(39, value_0);
		} 
	 case 0x4A:  {
			Object $0 = null;          
			ObjectList value_0 = (ObjectList)((Holder)stack.get(offset-0)).value;          
			return new Holder(39, value_0);
		} 
	 case 0x4B:  {
			Object $0 = null;          
			Object value_0 = ((Holder)stack.get(offset-0)).value;          
			// Content-model lists are built in two ways. Case 0x4B starts a list with one item and
			// case 0x4C appends the next item, while case 0x4D starts with two items and case 0x4E
			// appends. The symbol between two items is never read.
			ObjectList x=new ObjectList(10);
			x.add(value_0);
			
			return new Holder(43, x);
		} 
	 case 0x4C:  {
			Object $0 = null;          
			ObjectList value_2 = (ObjectList)((Holder)stack.get(offset-2)).value;          
			Object value_0 = ((Holder)stack.get(offset-0)).value;          
			// The list from two below the top is changed in place and returned, not copied.
			ObjectList x=value_2;
			x.add(value_0);
			
			return new Holder(43, x);
		} 
	 case 0x4D:  {
			Object $0 = null;          
			Object value_2 = ((Holder)stack.get(offset-2)).value;          
			Object value_0 = ((Holder)stack.get(offset-0)).value;          
			ObjectList x=new ObjectList(10);
			x.add(value_2);
			x.add(value_0);
			
			return new Holder(44, x);
		} 
	 case 0x4E:  {
			Object $0 = null;          
			ObjectList value_2 = (ObjectList)((Holder)stack.get(offset-2)).value;          
			Object value_0 = ((Holder)stack.get(offset-0)).value;          
			ObjectList x=value_2;
			x.add(value_0);
			
			return new Holder(44, x);
		} 
	 case 0x4F:  {
			Object $0 = null;          
			Object value_0 = ((Holder)stack.get(offset-0)).value;          
			return new Holder(42, value_0);
		} 
	 case 0x50:  {
			Object $0 = null;          
			Object value_1 = ((Holder)stack.get(offset-1)).value;          
			Object value_0 = ((Holder)stack.get(offset-0)).value;          
			// Same particle-and-suffix pairing as case 0x45, for the other particle form.
			Object[] pair = {value_1, value_0};
			return new Holder(42, pair);
		} 
	 case 0x51:  {
			Object $0 = null;          
			XmlName value_0 = (XmlName)((Holder)stack.get(offset-0)).value;          
			return new Holder(41, value_0);
		} 
	 case 0x52:  {
			Object $0 = null;          
			ObjectList value_0 = (ObjectList)((Holder)stack.get(offset-0)).value;          
			return new Holder(41, value_0);
		} 
	 case 0x53:  {
			Object $0 = null;          
			ObjectList value_0 = (ObjectList)((Holder)stack.get(offset-0)).value;          
			return new Holder(41, value_0);
		} 
	 case 0x54:  {
			Object $0 = null;          
			// The list is taken from one below the top, between the symbols that surround it.
			ObjectList value_1 = (ObjectList)((Holder)stack.get(offset-1)).value;          
			return new Holder(46, value_1);
		} 
	 case 0x55:  {
			Object $0 = null;          
			ObjectList value_1 = (ObjectList)((Holder)stack.get(offset-1)).value;          
			return new Holder(45, value_1);
		} 
	 case 0x56:  {
			Object $0 = null;          
			NamespaceMap value_2 = (NamespaceMap)((Holder)stack.get(offset-2)).value;          
			return new Holder(18, $0);
		} 
	 case 0x57:  { // attribute list declaration: reuse an existing list for the element
			Object $0 = null;          
			XmlName value_0 = (XmlName)((Holder)stack.get(offset-0)).value;          
			// The map is registered whether it was found or newly made. Cases 0x58 to 0x5B then
			// extend that same map and return it, so every attribute definition for the element
			// lands in one object.
			NamespaceMap list = builder.findNode(value_0);
			if (list==null) {
				list = new NamespaceMap(value_0);
			}
			builder.register(list);
			
			return new Holder(35, list);
		} 
	 case 0x58:  {
			Object $0 = null;          
			NamespaceMap value_3 = (NamespaceMap)((Holder)stack.get(offset-3)).value;          
			XmlName value_2 = (XmlName)((Holder)stack.get(offset-2)).value;          
			Object value_1 = ((Holder)stack.get(offset-1)).value;          
			// Each of the four attribute-definition cases passes a different fourth argument to
			// recordNode (2, 1, 3 and 0). Only cases 0x5A and 0x5B also pass their trailing
			// string; the other two pass null.
			builder.recordNode(value_3, value_2, value_1, 2, null);
			
			return new Holder(35, value_3);
		} 
	 case 0x59:  {
			Object $0 = null;          
			NamespaceMap value_3 = (NamespaceMap)((Holder)stack.get(offset-3)).value;          
			XmlName value_2 = (XmlName)((Holder)stack.get(offset-2)).value;          
			Object value_1 = ((Holder)stack.get(offset-1)).value;          
			builder.recordNode(value_3, value_2, value_1, 1, null);
			
			return new Holder(35, value_3);
		} 
	 case 0x5A:  {
			Object $0 = null;          
			NamespaceMap value_4 = (NamespaceMap)((Holder)stack.get(offset-4)).value;          
			XmlName value_3 = (XmlName)((Holder)stack.get(offset-3)).value;          
			Object value_2 = ((Holder)stack.get(offset-2)).value;          
			String value_0 = (String)((Holder)stack.get(offset-0)).value;          
			builder.recordNode(value_4, value_3, value_2, 3, value_0);
			
			return new Holder(35, value_4);
		} 
	 case 0x5B:  {
			Object $0 = null;          
			NamespaceMap value_3 = (NamespaceMap)((Holder)stack.get(offset-3)).value;          
			XmlName value_2 = (XmlName)((Holder)stack.get(offset-2)).value;          
			Object value_1 = ((Holder)stack.get(offset-1)).value;          
			String value_0 = (String)((Holder)stack.get(offset-0)).value;          
			builder.recordNode(value_3, value_2, value_1, 0, value_0);
			
			return new Holder(35, value_3);
		} 
	 case 0x5C:  {
			return new Holder(19, null);
		} 
	 case 0x5D:  {
			Object $0 = null;          
			String value_1 = (String)((Holder)stack.get(offset-1)).value;          
			String value_0 = (String)((Holder)stack.get(offset-0)).value;          
			// An internal general entity is defined with 1 as the third argument and reported
			// under its plain name. Case 0x60 passes 2 instead and prefixes the reported name with
			// %.
			builder.define(value_1, value_0, 1);
			builder.onPair(1280, 1284, value_1, value_0);
			
			return new Holder(21, $0);
		} 
	 case 0x5E:  {
			Object $0 = null;          
			String value_1 = (String)((Holder)stack.get(offset-1)).value;          
			String[] value_0 = (String[])((Holder)stack.get(offset-0)).value;          
			// An external entity is resolved with builder.state, and the public and system ids are
			// passed as separate arguments.
			builder.resolveCached(builder.state, value_1, value_0[0], value_0[1], 1);
			
			return new Holder(21, $0);
		} 
	 case 0x5F:  {
			Object $0 = null;          
			String value_3 = (String)((Holder)stack.get(offset-3)).value;          
			String[] value_2 = (String[])((Holder)stack.get(offset-2)).value;          
			String value_0 = (String)((Holder)stack.get(offset-0)).value;          
			// With a trailing name, resolution goes through resolveWithPath, and the same four
			// strings are then reported through onEntry.
			builder.resolveWithPath(builder.state, value_3, value_2[0], value_2[1], value_0, 1);
			builder.onEntry(768, 770, value_3, value_2[0], value_2[1], value_0);
			
			return new Holder(21, $0);
		} 
	 case 0x60:  { // parameter entity
			Object $0 = null;          
			String value_1 = (String)((Holder)stack.get(offset-1)).value;          
			String value_0 = (String)((Holder)stack.get(offset-0)).value;          
			builder.define(value_1, value_0, 2);
			builder.onPair(1280, 1284, "%"+value_1, value_0);
			
			return new Holder(21, $0);
		} 
	 case 0x61:  { // external parameter entity
			Object $0 = null;          
			String value_1 = (String)((Holder)stack.get(offset-1)).value;          
			String[] value_0 = (String[])((Holder)stack.get(offset-0)).value;          
			builder.resolveCached(builder.state, value_1, value_0[0], value_0[1], 2);
			
			return new Holder(21, $0);
		} 
	 case 0x62:  {
			Object $0 = null;          
			EntityRef value_0 = (EntityRef)((Holder)stack.get(offset-0)).value;          
			return new Holder(26, value_0);
		} 
	 case 0x63:  {
			Object $0 = null;          
			String value_0 = (String)((Holder)stack.get(offset-0)).value;          
			// This production wraps its name in a NamedEntry, while case 0x62 passes an existing
			// EntityRef through.
			NamedEntry ref = new NamedEntry(value_0);
			
			return new Holder(26, ref);
		} 
	 case 0x64:  {
			Object $0 = null;          
			String value_0 = (String)((Holder)stack.get(offset-0)).value;          
			EntityRef a = new EntityRef(value_0);
			
			return new Holder(27, a);
		} 
	 case 0x65:  {
			Object $0 = null;          
			String value_0 = (String)((Holder)stack.get(offset-0)).value;          
			EntityRef a = new EntityRef(value_0);
			
			return new Holder(27, a);
		} 
	 case 0x66:  { // system id only
			Object $0 = null;          
			String value_0 = (String)((Holder)stack.get(offset-0)).value;          
			// Only the system id is normalized, and index 0 stays null. This is the null public id
			// that cases 0x29 and 0x2A forward to builder.walker.
			String[] x = new String[]{null, XmlUtil.normalizeWhitespace(value_0)};
			return new Holder(11, x);
		} 
	 case 0x67:  { // public id and system id
			Object $0 = null;          
			String value_1 = (String)((Holder)stack.get(offset-1)).value;          
			String value_0 = (String)((Holder)stack.get(offset-0)).value;          
			// Both ids are whitespace-normalized before they are stored, with the public id at
			// index 0 and the system id at index 1.
			String[] x = new String[]{XmlUtil.normalizeWhitespace(value_1), XmlUtil.normalizeWhitespace(value_0)};
			return new Holder(11, x);
		} 
	 case 0x68:  {
			Object $0 = null;          
			String value_2 = (String)((Holder)stack.get(offset-2)).value;          
			String[] value_1 = (String[])((Holder)stack.get(offset-1)).value;          
			// The name and both ids are reported as they stand, taken from the pair built by case
			// 0x66 or 0x67.
			builder.onTriple(768, 769, value_2, value_1[0], value_1[1]);
			
			return new Holder(20, $0);
		} 
	 case 0x69:  {
			Object $0 = null;          
			String value_3 = (String)((Holder)stack.get(offset-3)).value;          
			String value_1 = (String)((Holder)stack.get(offset-1)).value;          
			// The single literal is normalized and reported in the public-id position, with null
			// in the system-id position.
			builder.onTriple(768, 769, value_3, XmlUtil.normalizeWhitespace(value_1), null);
			
			return new Holder(20, $0);
		} 
	 case 0x6A:  {
			return new Holder(22, null);
		} 
	 case 0x6B:  {
			return new Holder(22, null);
		} 
	 case 0x6C:  {
			return new Holder(23, null);
		} 
	 case 0x6D:  {
			return new Holder(24, null);
		} 
	 case 0x6E:  {
			return new Holder(33, null);
		} 
	 case 0x6F:  {
			return new Holder(33, null);
		} 
	 case 0x70:  {
			return new Holder(28, null);
		} 
	 case 0x71:  {
			return new Holder(28, null);
		} 
	 case 0x72:  {
			Object $0 = null;          
			XmlName value_1 = (XmlName)((Holder)stack.get(offset-1)).value;          
			builder.onTriple(256, 262, value_1.getLocalName(), null, null);
			
			return new Holder(47, $0);
		} 
	 case 0x73:  {
			Object $0 = null;          
			XmlName value_2 = (XmlName)((Holder)stack.get(offset-2)).value;          
			String[] value_1 = (String[])((Holder)stack.get(offset-1)).value;          
			// Same report as case 0x72, with the two ids from the external-id pair in place of the
			// two nulls.
			builder.onTriple(256, 262, value_2.getLocalName(), value_1[0], value_1[1]);
			
			return new Holder(47, $0);
		} 
	 case 0x74:  {
			Object $0 = null;          
			// Each keyword production yields a fixed Integer code from 3 through 10 under symbol
			// 49, and TypeConverter.integerObjectOf supplies the object.
			Integer integer = TypeConverter.integerObjectOf(3);
			return new Holder(49, integer);
		} 
	 case 0x75:  {
			Object $0 = null;          
			Integer integer = TypeConverter.integerObjectOf(4);
			return new Holder(49, integer);
		} 
	 case 0x76:  {
			Object $0 = null;          
			Integer integer = TypeConverter.integerObjectOf(5);
			return new Holder(49, integer);
		} 
	 case 0x77:  {
			Object $0 = null;          
			Integer integer = TypeConverter.integerObjectOf(6);
			return new Holder(49, integer);
		} 
	 case 0x78:  {
			Object $0 = null;          
			Integer integer = TypeConverter.integerObjectOf(7);
			return new Holder(49, integer);
		} 
	 case 0x79:  {
			Object $0 = null;          
			Integer integer = TypeConverter.integerObjectOf(8);
			return new Holder(49, integer);
		} 
	 case 0x7A:  {
			Object $0 = null;          
			Integer integer = TypeConverter.integerObjectOf(9);
			return new Holder(49, integer);
		} 
	 case 0x7B:  {
			Object $0 = null;          
			Integer integer = TypeConverter.integerObjectOf(10);
			return new Holder(49, integer);
		} 
	 case 0x7C:  {
			Object $0 = null;          
			ObjectList value_1 = (ObjectList)((Holder)stack.get(offset-1)).value;          
			// The two list-valued forms pair code 1 or 2 with the list read from one below the
			// top, so consumers of symbol 49 receive either an Integer or an Object[] pair.
			Object[] pair = {TypeConverter.integerObjectOf(1), value_1};
			return new Holder(49, pair);
		} 
	 case 0x7D:  {
			Object $0 = null;          
			ObjectList value_1 = (ObjectList)((Holder)stack.get(offset-1)).value;          
			Object[] pair = {TypeConverter.integerObjectOf(2), value_1};
			return new Holder(49, pair);
		} 
	 case 0x7E:  {
			Object $0 = null;          
			String value_0 = (String)((Holder)stack.get(offset-0)).value;          
			ObjectList list = new ObjectList();
			list.add(value_0);
			return new Holder(50, list);
		} 
	 case 0x7F:  {
			Object $0 = null;          
			ObjectList value_2 = (ObjectList)((Holder)stack.get(offset-2)).value;          
			// The item two entries above the list is appended in place, and the symbol between
			// them is not read. Case 0x81 does the same for names.
			value_2.add((String)((Holder)stack.get(offset-0)).value);
			return new Holder(50, value_2);
		} 
	 case 0x80:  {
			Object $0 = null;          
			XmlName value_0 = (XmlName)((Holder)stack.get(offset-0)).value;          
			ObjectList list = new ObjectList();
			list.add(value_0);
			return new Holder(51, list);
		} 
	 case 0x81:  {
			Object $0 = null;          
			ObjectList value_2 = (ObjectList)((Holder)stack.get(offset-2)).value;          
			value_2.add((XmlName)((Holder)stack.get(offset-0)).value);
			return new Holder(51, value_2);
		} 
      // Any action number outside 0x00 to 0x81 ends in this exception.
      default: throw new XmlException("Invalid action number found in internal parse table"); 
   } 
}
}
