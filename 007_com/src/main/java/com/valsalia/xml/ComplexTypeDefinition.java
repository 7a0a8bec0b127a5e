/*
 * Collects the parsed parts of a complex type definition in a schema. setStringValue keeps only
 * the name, and addChild files each child by its componentType into one of three single-use slots.
 * Code 5 goes to simpleContent and code 27 to complexContent, and the two exclude each other; code
 * 23 goes to content. Any other code, or a second child for a filled slot, raises an
 * XQueryException.
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

/**
 * @task complex type definition in a schema document
 */
class ComplexTypeDefinition extends SchemaComponent {
	protected String name;

	protected ContentGroup content;

	protected ElementDecl2 complexContent;

	protected ElementDecl simpleContent;

	protected ComplexTypeDefinition(ParseContext context) throws XQueryException {
		super(context, 4);
	}

	protected void setStringValue(int type , String value) throws XQueryException {
		switch (type) {
			// Only attribute type 2 is kept, as the name; every other string attribute is ignored
			// without error.
			case 2:
				this.name = value;
				break;

			default:
				break;
		}
	}

	protected void addChild(SchemaComponent child) throws XQueryException {

		switch (child.componentType) {
			case 5:
				// The duplicate check runs before the coexistence check, so a repeated child
				// reports the duplicate rather than the conflict.
				if (this.simpleContent != null)
					throw new XQueryException(787202 , "1" , this.getComponentName() + " doesn't allow more than one " + child.getComponentName());
				if (this.complexContent != null)
					throw new XQueryException(787202 , "1" , this.getComponentName() + " doesn't allow coexistence of " + child.getComponentName()
							+ " and " + this.complexContent.getComponentName());
				this.simpleContent = (ElementDecl) child;
				break;
			case 23:
				if (this.content != null)
					throw new XQueryException(787202 , "1" , this.getComponentName() + " doesn't allow more than one " + child.getComponentName());
				this.content = (ContentGroup) child;
				break;
			case 27:
				if (this.complexContent != null)
					throw new XQueryException(787202 , "1" , this.getComponentName() + " doesn't allow more than one " + child.getComponentName());
				if (this.simpleContent != null)
					throw new XQueryException(787202 , "1" , this.getComponentName() + " doesn't allow coexistence of " + child.getComponentName()
							+ " and " + this.simpleContent.getComponentName());
				this.complexContent = (ElementDecl2) child;
				break;
			default:
				throw new XQueryException(787202 , "3" , this.getComponentName() + " doesn't allow sub " + child.getComponentName());
		}
	}

}
