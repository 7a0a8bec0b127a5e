/*
 * Keeps the schema type table, giving each registered name a small sequential index. Public type
 * ids are that index shifted left by six bits, and getTypeId, getTypeById and getTypeName convert
 * between the two forms. A duplicate definition is rejected unless the name is in the XML Schema
 * namespace or was deferred beforehand. The registry also tracks known prefixes, named groups and
 * an ordered list of names that can be joined with spaces.
 */
package com.valsalia.xml;

class TypeRegistry {

    private com.dorlafen.global.ObjectHashMap typeDefinitions;
    private com.dorlafen.global.ObjectHashMap typeNamesById;
    private com.dorlafen.global.ObjectHashMap idsByTypeName;
    private com.dorlafen.global.ObjectHashMap namedGroups;
    private com.dorlafen.global.ObjectList knownPrefixes;
    // names that may be defined again without a duplicate-definition error
    private com.dorlafen.global.ObjectList deferredNames;
    private com.dorlafen.global.ObjectList orderedNames;

    protected TypeRegistry() {
        this.typeDefinitions = new com.dorlafen.global.ObjectHashMap();
        this.typeNamesById = new com.dorlafen.global.ObjectHashMap();
        this.idsByTypeName = new com.dorlafen.global.ObjectHashMap();
        this.knownPrefixes = new com.dorlafen.global.ObjectList();
        this.namedGroups = new com.dorlafen.global.ObjectHashMap();
        this.deferredNames = new com.dorlafen.global.ObjectList();
        this.orderedNames = new com.dorlafen.global.ObjectList();
    }

    synchronized void addPrefix(String prefix) {
        knownPrefixes.add(prefix);
    }

    synchronized boolean hasPrefix(String prefix) {
        return knownPrefixes.contains(prefix);
    }

    synchronized void registerType(String n, SchemaNode type) throws XmlException {
        if (!deferredNames.contains(n)) {
            // Built-in XML Schema names may be registered again without error, and the new node
            // then replaces the stored one.
            if (typeDefinitions.get(n) != null && !n.startsWith("{http://www.w3.org/2001/XMLSchema}")) {
                throw new XmlException(787202,
                        "err:XQST0035",
                        "Type " + n +
                        " defined more than once");
            }
        } else {
            // The deferral is used up here: the name is removed from the deferred list before the
            // definition is stored.
            deferredNames.remove(n);
        }
        // A new name's id is the map size before the insert, so distinct names get 0, 1, 2 in
        // registration order; a name defined again keeps its id.
        Integer id = (Integer) idsByTypeName.get(n);
        if (id == null) {
            id = new Integer(typeDefinitions.size());
        }
        typeDefinitions.put(n, type);
        typeNamesById.put(id, n);
        idsByTypeName.put(n, id);

    }


    SchemaNode getType(String typeName) {
        return (SchemaNode) typeDefinitions.get(typeName);
    }

    /**
     * Takes an id in the shifted form produced by getTypeId and resolves it through the
     * index-to-name map and then the name-to-node map.
     */
    SchemaNode getTypeById(int id) {

        int a = id;
        // The low six bits of the id are discarded, so ids 128 through 191 all map to index 2.
        int onceShift = a >> 6;
        Integer index = new Integer(onceShift);
        String typeName = (String) typeNamesById.get(index);
        return getType(typeName);
    }

    String getTypeName(int id) {

        int a = id;
        int onceShift = a >> 6;
        Integer index = new Integer(onceShift);
        return (String) typeNamesById.get(index);
    }

    Integer getTypeId(String typeName) {
        Integer key = (Integer) idsByTypeName.get(typeName);
        if (key != null) {
            int col = key.intValue();
            // Index 2 becomes 2 << 6 = 128, which is the form getTypeById and getTypeName expect.
            // A null result means the name was never registered.
            return Integer.valueOf(String.valueOf(col << 6));
        } else {
            return null;
        }
    }

    synchronized String joinOrderedNames() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < orderedNames.size(); ++i) {
            // Names are separated by single spaces with none before the first, so the names a and
            // b give "a b".
            if (i > 0) sb.append(" ");
            sb.append(orderedNames.get(i));
        }
        return sb.toString();
    }

    synchronized void addOrderedName(String name) {
        orderedNames.add(name);
    }


    public static final int KIND_ATOMIC = 0;
    public static final int KIND_LIST = 1;
    public static final int KIND_UNION = 2;
    public static final int KIND_COMPLEX = 3;
    public static final int KIND_ANY = 4;

    /**
     * Both arguments are ignored, and KIND_ANY is returned every time.
     */
    public static int getDefaultKind(int sn, TypeRegistry tr) {
      return KIND_ANY;
    }

    synchronized void registerGroup(String name, com.dorlafen.global.ObjectList added) {
        namedGroups.putIfAbsent(name, added);
    }

    com.dorlafen.global.ObjectList getGroup(String name) {
        Object tmp = namedGroups.get(name);
        if (tmp != null) return (com.dorlafen.global.ObjectList) tmp;
        return null;
    }

    void addDeferred(String name) {
        deferredNames.add(name);
    }

}
