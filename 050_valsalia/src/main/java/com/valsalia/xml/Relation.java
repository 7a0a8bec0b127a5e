/*
 * Holds a name and an optional relationship. The constructor accepts only a null or "synonyms"
 * relationship and rejects any level specification.
 */
package com.valsalia.xml;

class Relation {
    protected String name;
    protected String relationship;
    protected LevelSpec levels;

    protected Relation(String name, String relationship, LevelSpec levels) throws XmlException {
        this.name = name;
        if (relationship != null) {
            // Any relationship other than "synonyms" throws app:XQE0002. A null relationship
            // leaves the field null.
            if (!relationship.equals("synonyms"))
                throw new XmlException(2, "app:XQE0002",
                        "Relationship \"" + relationship + "\"" + " doesn't be supported");
            else
                this.relationship = relationship;
        }
        // A non-null levels argument always throws, so the levels field is never assigned.
        if (levels != null)
            throw new XmlException(2, "app:XQE0002",
                    "levels doesn't be supported");
    }
}
