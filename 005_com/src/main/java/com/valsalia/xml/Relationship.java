/*
 * Validates a relationship on construction: the relationship must be null or exactly "synonyms",
 * and levels must be null, otherwise XmlException is thrown. The name is stored as given.
 */
package com.valsalia.xml;

public class Relationship
{
	protected String name;

	protected  String relationship;
   protected  Slot levels;

	public  Relationship(String name, String ralationship, Slot levels) throws XmlException
	{
		this.name = name;
		if (ralationship != null) {
			if (!ralationship.equals("synonyms")){
				throw new XmlException(787202,
						"app:XQE0002",
						"Relationship \"" + ralationship
								+ "\"" + " doesn't be supported");
			}
			this.relationship = ralationship;
		}
		if (levels != null) {
			throw new XmlException(787202,
					"app:XQE0002",
							"levels doesn't be supported");
		}
	}
}
