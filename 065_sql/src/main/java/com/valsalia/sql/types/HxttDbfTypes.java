/*
 * Holds the HXTT DBF column types as a singleton registry. The static block builds one shared
 * TypeKind per type, with its SQL type code, precision and scale ranges and option bits. The first
 * getInstance creates the instance, and AbstractTypeRegistry's constructor then calls initTypes to
 * register every constant. Names with parentheses or spaces are stored under keys with those
 * characters removed, so "OTHER (Currency)" becomes "OTHERCurrency"; TypeRegistry.getType reaches
 * the two OTHER kinds by the names "OLE" and "CURRENCY" instead.
 */
package com.valsalia.sql.types;

public class HxttDbfTypes extends AbstractTypeRegistry {

        /**
         * Set on the first getInstance call and reused afterwards.
         */
        private static TypeRegistry instance = null;

        public static TypeKind CHAR;
        public static TypeKind VARCHAR;
        public static TypeKind LONGVARCHAR;
        public static TypeKind NUMERIC;
        public static TypeKind DECIMAL;
        public static TypeKind BIT;
        public static TypeKind INTEGER;
        public static TypeKind FLOAT;
        public static TypeKind DOUBLE;
        public static TypeKind BINARY;
        public static TypeKind VARBINARY;
        public static TypeKind LONGVARBINARY;
        public static TypeKind DATE;
        public static TypeKind TIMESTAMP;
        public static TypeKind BOOLEAN;
        public static TypeKind BLOB;
        public static TypeKind CLOB;
        public static TypeKind OTHER_CURRENCY;
        public static TypeKind OTHER_GRAPHICS;
		public static TypeKind JAVA_OBJECT_TYPE;

        static {
            CHAR = new TypeKind("CHAR", 1);
            CHAR.setPrecisionRange(1, 254);
            CHAR.setOptions(2);
            VARCHAR = new TypeKind("VARCHAR", 12);
            VARCHAR.setPrecisionRange(1, 254);
            VARCHAR.setOptions(2);
            LONGVARCHAR = new TypeKind("LONGVARCHAR", -1);
            LONGVARCHAR.setPrecisionRange(1, 65534);
            LONGVARCHAR.setOptions(2);
            NUMERIC = new TypeKind("NUMERIC", 2);
            NUMERIC.setPrecisionRange(1, 38);
            NUMERIC.setScaleRange(0, 15);
            // Using the option bits that MetaDataTypeRegistry assigns, 11 is 1 + 2 + 8.
            NUMERIC.setOptions(11);
            DECIMAL = new TypeKind("DECIMAL", 3);
            DECIMAL.setPrecisionRange(1, 38);
            DECIMAL.setScaleRange(0, 15);
            DECIMAL.setOptions(11);
            BIT = new TypeKind("BIT", 16);
            INTEGER = new TypeKind("INTEGER", 4);
            FLOAT = new TypeKind("FLOAT", 6);
            FLOAT.setOptions(3);
            DOUBLE = new TypeKind("DOUBLE", 8);
            BINARY = new TypeKind("BINARY", -2);
            BINARY.setPrecisionRange(1, Integer.MAX_VALUE);
            BINARY.setOptions(2);
            VARBINARY = new TypeKind("VARBINARY", -3);
            VARBINARY.setPrecisionRange(1, 255);
            VARBINARY.setOptions(2);
            LONGVARBINARY = new TypeKind("LONGVARBINARY", -4);
            LONGVARBINARY.setPrecisionRange(1, Integer.MAX_VALUE);
            LONGVARBINARY.setOptions(2);
            DATE = new TypeKind("DATE", 93);
            TIMESTAMP = new TypeKind("TIMESTAMP", 93);
            BOOLEAN = new TypeKind("BOOLEAN", 16);
            BLOB = new TypeKind("BLOB", 2004);
            CLOB = new TypeKind("CLOB", 2005);
            OTHER_CURRENCY = new TypeKind("OTHER (Currency)", 1111);
            OTHER_GRAPHICS = new TypeKind("OTHER (GRAPHICS)", 1111);
			JAVA_OBJECT_TYPE = new TypeKind("JAVA_OBJECT", 2000);
        }

        /**
         * Only getInstance creates the registry; the superclass constructor has already run
         * initTypes by the time this body runs.
         */
        private HxttDbfTypes()  {  }

        protected static final TypeRegistry getInstance() {
            if (instance != null)
                return instance;

            instance = new HxttDbfTypes();
            return instance;
        }

        /**
         * Registers nothing when the name map is already filled, so a second call cannot add
         * duplicate entries to the type list.
         */
        public void initTypes() {
            if (typesByName.size() != 0) return;

                register(CHAR);
                register(VARCHAR);
                register(LONGVARCHAR);

                register(NUMERIC);
                register(DECIMAL);

                register(BIT);
                register(INTEGER);
                register(FLOAT);
                register(DOUBLE);

                register(BINARY);
                register(VARBINARY);
                register(LONGVARBINARY);

                register(DATE);
                register(TIMESTAMP);

                register(BOOLEAN);
                register(BLOB);
                register(CLOB);

                register(OTHER_CURRENCY);
                register(OTHER_GRAPHICS);

				register(JAVA_OBJECT_TYPE);
        }

    }
