/*
 * Turns each grammar reduction into a value, chosen by rule number. performAction reads the values
 * of the reduced production's symbols from the values stack at fixed offsets below stackpos,
 * builds or changes an object, and returns it in a new ParseSymbol tagged with a symbol number.
 * Small values feed larger ones: picture elements and qualified names become Operand or
 * AssignClause objects, clause lists are applied to DataItem objects, and items are added to
 * RecordBuilder objects. Records are gathered into an ObjectList, which rule 0 returns after
 * calling doneParsing on the parser. Many cases change an object taken from the stack instead of
 * copying it, so one object may be extended by several reductions in turn.
 */
package com.valsalia.sql.cobol;

import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectStack;
import com.valsalia.global.SQLState;
import com.valsalia.parser.LrParser;
import com.valsalia.parser.ParseSymbol;
import com.valsalia.sql.SortKey;

import java.sql.SQLException;

/**
 * Semantic actions of the COBOL record description grammar. Each case builds
 * the value of one reduced production from the symbols on the parse stack.
 */
class CobolParseActions {
  CobolTable cobolParser;

  CobolParseActions() {
    super();
  }

  /**
   * Returns the value of the production chosen by ruleNumber. stackpos indexes the rightmost
   * symbol of the production in values, so stackpos-0 is its last symbol and stackpos-n is the
   * symbol n places earlier. Each case reads only the offsets it needs. In its own code, this
   * method throws SQLException only from cases 111 and 112, when list sizes differ, and from the
   * default branch.
   */
  public final ParseSymbol performAction(int ruleNumber, LrParser parser,
      ObjectStack values, int stackpos)
    throws SQLException
      {
        // Cases that pass the same first argument to ParseSymbol build alternatives of one symbol.
        // For example, cases 3, 4 and 5 all yield symbol 4 holding a RecordBuilder.
        switch (ruleNumber) {
          case 0:
          {
            Object $$ = null;
            ObjectList $1 = (ObjectList) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            // Only rule 0 calls doneParsing. The record list one below the top of the stack
            // becomes the value of the finished parse.
            parser.doneParsing();
            return new ParseSymbol(0, $1);
          }

          case 1:
          {
            Object $$ = null;
            RecordBuilder $rv = (RecordBuilder) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            // A single record is wrapped in a new one-element list. This way symbol 1 carries an
            // ObjectList in both of its cases, since case 2 passes an existing list through.
            ObjectList $av = new ObjectList();
            $av.add($rv);
            return new ParseSymbol(1, $av);
          }

          case 2:
          {
            Object $$ = null;
            ObjectList $rv = (ObjectList) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            return new ParseSymbol(1, $rv);
          }

          case 3:
          {
            Object $$ = null;
            // The String two below the top names the record, and the DataItem at the top becomes
            // its first item.
            String $1 = (String) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            DataItem $2 = (DataItem) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            // Case 3 starts a named builder and case 4 an unnamed one. Case 5 adds each further
            // DataItem to the same builder object taken from the stack, so addItem sees the items
            // in source order.
            RecordBuilder $rv = new RecordBuilder();
            $rv.recordName = $1;
            $rv.addItem($2);
            return new ParseSymbol(4, $rv);
          }

          case 4:
          {
            Object $$ = null;
            DataItem $1 = (DataItem) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            RecordBuilder $rv = new RecordBuilder();
            $rv.addItem($1);
            return new ParseSymbol(4, $rv);
          }

          case 5:
          {
            Object $$ = null;
            RecordBuilder $rv = (RecordBuilder) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            DataItem $2 = (DataItem) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            $rv.addItem($2);
            return new ParseSymbol(4, $rv);
          }

          case 6:
          {
            // An empty sequence yields null rather than an empty list. Cases 7 and 8 create the
            // list only when the first element arrives.
            return new ParseSymbol(2, null);
          }

          case 7:
          {
            Object $$ = null;
            ObjectList $rv = (ObjectList) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            Object $2 = ((ParseSymbol) values.elementAt(stackpos-0)).value;
            // Merges the new value into the running list. A null value changes nothing. A list is
            // adopted as it is when nothing has been gathered yet, and is otherwise appended
            // element by element. Any other object is added as one element. For example, a running
            // list [A] with a new value [B, C] becomes [A, B, C], while a null running list with a
            // single value D becomes a new list [D].
            if ($2!=null) {
              if ($rv==null) {
                // When the running list is null, an incoming ObjectList becomes the running list
                // itself, not a copy, so later additions also change that list.
                if ($2 instanceof ObjectList) $rv = (ObjectList)$2;
                else { $rv = new ObjectList(); $rv.add($2); }
              } else if ($2 instanceof ObjectList) {
                $rv.addAll((ObjectList)$2);
              } else {
                $rv.add($2);
              }
            }
            return new ParseSymbol(2,$rv);
          }

          case 8:
          {
            Object $$ = null;
            ObjectList $rv = (ObjectList) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            // The AssignClause sits one below the top. A null clause leaves the list unchanged,
            // and the list is created only when the first non-null clause arrives.
            AssignClause dataItemL1 = (AssignClause) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            if (dataItemL1!=null) {
              if ($rv==null) {
                $rv = new ObjectList();
                $rv.add(dataItemL1);
              } else {
                $rv.add(dataItemL1);
              }
            }
            return new ParseSymbol(2,$rv);
          }

          case 9:
          {
            Object $$ = null;
            // Cases 9 to 11 pass the top value up unchanged as symbol 3. Case 9 accepts any type,
            // while the casts in cases 10 and 11 require a RecordBuilder.
            Object $1 = ((ParseSymbol) values.elementAt(stackpos-0)).value;
            return new ParseSymbol(3,$1);
          }

          case 10:
          {
            Object $$ = null;
            RecordBuilder $rv = (RecordBuilder) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            return new ParseSymbol(3,$rv);
          }

          case 11:
          {
            Object $$ = null;
            RecordBuilder $rv = (RecordBuilder) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            return new ParseSymbol(3,$rv);
          }

          case 12:
          {
            Object $$ = null;
            String $1 = (String) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            Object $2 = ((ParseSymbol) values.elementAt(stackpos-0)).value;
            // Builds a new clause from the name one below the top and the value at the top, which
            // may be of any type.
            AssignClause $rv = new AssignClause($1,$2);
            return new ParseSymbol(37,$rv);
          }

          case 13:
          {
            Object $$ = null;
            String $1 = (String) ((ParseSymbol) values.elementAt(stackpos-3)).value;
            Object $2 = ((ParseSymbol) values.elementAt(stackpos-2)).value;
            // The parent name is at the top of the stack, and the name and value sit three and two
            // places below it.
            String $3 = (String) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            AssignClause $rv = new AssignClause($1,$2);
            $rv.parentName = $3;
            return new ParseSymbol(37,$rv);
          }

          case 14:
          {
            Object $$ = null;
            // Cases 14 to 27 each take an AssignClause built earlier from the stack and return
            // that same object. Most of them set one field, so a clause gathers its settings as
            // the grammar reduces them.
            AssignClause $rv = (AssignClause) ((ParseSymbol) values.elementAt(stackpos-3)).value;
            ParseSymbol $3 = (ParseSymbol) values.elementAt(stackpos-1);
            // The index comes from the token's value object, which must be a Number. intValue
            // turns a fractional Number such as 2.7 into 2.
            $rv.index = ((Number)$3.value).intValue();
            return new ParseSymbol(37,$rv);
          }

          case 15:
          {
            Object $$ = null;
            AssignClause $rv = (AssignClause) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            ParseSymbol $2 = (ParseSymbol) values.elementAt(stackpos-0);
            // Unlike case 14, the level comes from the token's intValue field, not from its value
            // object.
            $rv.level = $2.intValue;
            return new ParseSymbol(37,$rv);
          }

          case 16:
          {
            Object $$ = null;
            AssignClause $rv = (AssignClause) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            QualifiedName $3 = (QualifiedName) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            // initialValue holds a QualifiedName here but a CobolDefaultValue in case 17, so code
            // reading the field must handle both types.
            $rv.initialValue = $3;
            return new ParseSymbol(37,$rv);
          }

          case 17:
          {
            Object $$ = null;
            AssignClause $rv = (AssignClause) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            ParseSymbol $3 = (ParseSymbol) values.elementAt(stackpos-0);
            // The default value is built from both the integer and the object carried by the
            // literal token.
            $rv.initialValue = new CobolDefaultValue($3.intValue, $3.value);
            return new ParseSymbol(37,$rv);
          }

          case 18:
          {
            Object $$ = null;
            AssignClause $rv = (AssignClause) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            return new ParseSymbol( 37, $rv );
          }

          case 19:
          {
            Object $$ = null;
            AssignClause $rv = (AssignClause) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            String redefines = (String) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            return new ParseSymbol(37,$rv);
          }

          case 20:
          {
            Object $$ = null;
            AssignClause $rv = (AssignClause) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            ParseSymbol $2 = (ParseSymbol) values.elementAt(stackpos-0);
            // The offset here, and the length in case 22, come from the token's intValue field.
            $rv.offset = $2.intValue;
            return new ParseSymbol(37,$rv);
          }

          case 21:
          {
            Object $$ = null;
            AssignClause $rv = (AssignClause) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            String $2 = (String) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            // occursText stores the text at the top of the stack. Case 23 instead stores an
            // argument array, such as those built by cases 28 to 30, in occursArgs.
            $rv.occursText = $2;
            return new ParseSymbol(37,$rv);
          }

          case 22:
          {
            Object $$ = null;
            AssignClause $rv = (AssignClause) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            ParseSymbol $2 = (ParseSymbol) values.elementAt(stackpos-0);
            $rv.length = $2.intValue;
            return new ParseSymbol(37,$rv);
          }

          case 23:
          {
            Object $$ = null;
            AssignClause $rv = (AssignClause) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            Object[] arr = (Object[]) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            $rv.occursArgs = arr;
            return new ParseSymbol(37,$rv);
          }

          case 24:
          {
            Object $$ = null;
            AssignClause $rv = (AssignClause) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            String $2 = (String) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            $rv.redefinesName = $2;
            return new ParseSymbol(37,$rv);
          }

          case 25:
          {
            Object $$ = null;
            AssignClause $rv = (AssignClause) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            Object[] arr = (Object[]) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            // subscripts is created on first use, and each further subscript array is appended.
            // The list thus holds one array per reduction, in source order.
            if ($rv.subscripts==null) {
              $rv.subscripts = new ObjectList();
            }
            $rv.subscripts.add((Object) arr);
            return new ParseSymbol(37,$rv);
          }

          case 26:
          {
            Object $$ = null;
            AssignClause $rv = (AssignClause) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            QualifiedName $2 = (QualifiedName) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            $rv.qualifiedRef = $2;
            return new ParseSymbol(37,$rv);
          }

          case 27:
          {
            Object $$ = null;
            AssignClause $rv = (AssignClause) ((ParseSymbol) values.elementAt(stackpos-3)).value;
            QualifiedName $2 = (QualifiedName) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            QualifiedName $3 = (QualifiedName) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            $rv.qualifiedRef = $2;
            return new ParseSymbol(37,$rv);
          }

          case 28:
          {
            Object $$ = null;
            String name = (String) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            // Each array has three slots. The first is a name. The second holds that same name in
            // cases 28 and 29, or an argument list in case 30. The third is a Boolean flag that
            // only case 29 sets to TRUE. Code reading the second slot must therefore check whether
            // it holds a String or an ObjectList.
            Object[] x  = new Object[] { name, name, Boolean.FALSE};
            return new ParseSymbol(39, x);
          }

          case 29:
          {
            Object $$ = null;
            // The name is one below the top here, and only the flag differs from case 28.
            String name = (String) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            Object[] x  = new Object[] { name, name, Boolean.TRUE};
            return new ParseSymbol(39, x);
          }

          case 30:
          {
            Object $$ = null;
            String $rv = (String) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            // The argument list sits at the top and the name two below it.
            ObjectList $args = (ObjectList) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            Object[] x = new Object[] { $rv, $args, Boolean.FALSE};
            return new ParseSymbol(39, x);
          }

          case 31:
          {
            Object $$ = null;
            String $1 = (String) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            // Symbol 38 carries either a String, as here, or a CobolDefaultValue, as in case 32.
            return new ParseSymbol(38, $1 );
          }

          case 32:
          {
            Object $$ = null;
            ParseSymbol $1 = (ParseSymbol) values.elementAt(stackpos-0);
            CobolDefaultValue c =
              new CobolDefaultValue($1.intValue, $1.value);
            return new ParseSymbol(38, c);
          }

          case 33:
          {
            // An empty record sequence is null. Cases 34 and 35 read null as no record gathered
            // yet.
            return new ParseSymbol(5,null);
          }

          case 34:
          {
            Object $$ = null;
            // Adds a new named group to the growing set of records, whose value is null, one
            // RecordBuilder, or an ObjectList of them. For example, null becomes the new builder
            // itself. A builder R1 becomes the list [R1, R2], where R2 is the new builder. A list
            // [R1, R2] gets R3 appended in place.
            Object $1 = ((ParseSymbol) values.elementAt(stackpos-4)).value;
            String recordName = (String) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            ObjectList recordClauses = (ObjectList) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            Object $rv = $1;
            RecordBuilder dataGroup = new RecordBuilder();
            if ($1 == null) {
              $rv = dataGroup;
            } else if ($1 instanceof RecordBuilder) {
              ObjectList $av = new ObjectList();
              $av.add($1);
              $av.add(dataGroup);
              $rv = $av;
            } else {
              ObjectList $av = (ObjectList)$rv;
              $av.add(dataGroup);
            }
            dataGroup.recordName = recordName;
            // Clauses are read into the new group only when the production supplied a non-null
            // clause list.
            if (! (recordClauses == null)) {
              dataGroup.readClauses(recordClauses);
            }
            return new ParseSymbol(5,$rv);
          }

          case 35:
          {
            Object $$ = null;
            // Adds a DataItem to the newest record in the same three-shaped value that case 34
            // builds. A null value gets a new builder, and a single builder receives the item
            // itself. For a list, the last entry receives the item while the whole list stays the
            // result. For example, with [R1, R2] the item goes to R2 and [R1, R2] is returned.
            Object $1 = ((ParseSymbol) values.elementAt(stackpos-1)).value;
            DataItem $2 = (DataItem) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            RecordBuilder $rv;
            Object $result;
            if ($1==null) {
              $rv = new RecordBuilder();
              $result = $rv;
            } else if ($1 instanceof RecordBuilder) {
              $rv = (RecordBuilder)$1;
              $result = $rv;
            } else {
              ObjectList $av = (ObjectList)$1;
              // A list here must be non-empty and end in a RecordBuilder, because its last entry
              // is cast and receives the item.
              $rv = (RecordBuilder)$av.get($av.size()-1);
              $result = $av;
            }
            $rv.addItem($2);
            return new ParseSymbol(5,$result);
          }

          case 36:
          {
            return new ParseSymbol(6,null);
          }

          case 37:
          {
            Object $$ = null;
            RecordBuilder record = (RecordBuilder) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            DataItem $2 = (DataItem) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            // A null record means no item has been gathered yet, so the builder is created on
            // demand. Case 39 does the same for symbol 7.
            if (record==null) record = new RecordBuilder();
            record.addItem($2);
            return new ParseSymbol(6,record);
          }

          case 38:
          {
            return new ParseSymbol(7,null);
          }

          case 39:
          {
            Object $$ = null;
            RecordBuilder record = (RecordBuilder) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            DataItem $2 = (DataItem) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            if (record==null) record = new RecordBuilder();
            record.addItem($2);
            return new ParseSymbol(7,record);
          }

          case 40:
          {
            return new ParseSymbol(9,null);
          }

          case 41:
          {
            Object $$ = null;
            // Null operands are dropped, and the list is created only when the first non-null
            // operand arrives. The value therefore stays null for a sequence whose operands all
            // produced null.
            ObjectList $rv = (ObjectList) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            Operand op = (Operand) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            if (op!=null) {
              if ($rv==null) $rv = new ObjectList();
              $rv.add(op);
            }
            return new ParseSymbol(9,$rv);
          }

          case 42:
          {
            Object $$ = null;
            // Same as case 41, but the list is two below the top instead of one.
            ObjectList $rv = (ObjectList) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            Operand op = (Operand) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            if (op!=null) {
              if ($rv==null) $rv = new ObjectList();
              $rv.add(op);
            }
            return new ParseSymbol(9,$rv);
          }

          case 43:
          {
            return new ParseSymbol(10, null);
          }

          case 44:
          {
            return new ParseSymbol(10, null);
          }

          case 45:
          {
            return new ParseSymbol(10, null);
          }

          case 46:
          {
            return new ParseSymbol(10, null);
          }

          case 47:
          {
            return new ParseSymbol(10, null);
          }

          case 48:
          {
            return new ParseSymbol(10, null);
          }

          case 49:
          {
            return new ParseSymbol(10, null);
          }

          case 50:
          {
            return new ParseSymbol(10, null);
          }

          case 51:
          {
            Object $$ = null;
            String $1 = (String) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            // Among the alternatives of symbol 10 in this switch, only this one carries data: an
            // Operand holding the token text. All the others return null.
            Operand op = new Operand(29, $1);
            return new ParseSymbol(10,op);
          }

          case 52:
          {
            return new ParseSymbol(10, null);
          }

          case 53:
          {
            return new ParseSymbol(10, null);
          }

          case 54:
          {
            return new ParseSymbol(11, null);
          }

          case 55:
          {
            return new ParseSymbol(11, null);
          }

          case 56:
          {
            return new ParseSymbol(12, null);
          }

          case 57:
          {
            return new ParseSymbol(12, null);
          }

          case 58:
          {
            return new ParseSymbol(12, null);
          }

          case 59:
          {
            return new ParseSymbol(13, null);
          }

          case 60:
          {
            return new ParseSymbol(13, null);
          }

          case 61:
          {
            Object $$ = null;
            QualifiedName $1 = (QualifiedName) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            return new ParseSymbol(13, $$);
          }

          case 62:
          {
            Object $$ = null;
            QualifiedName $1 = (QualifiedName) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            return new ParseSymbol(13, $$);
          }

          case 63:
          {
            Object $$ = null;
            QualifiedName $1 = (QualifiedName) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            return new ParseSymbol(13, $$);
          }

          case 64:
          {
            return new ParseSymbol(14, null);
          }

          case 65:
          {
            return new ParseSymbol(14, null);
          }

          case 66:
          {
            return new ParseSymbol(15, null);
          }

          case 67:
          {
            Object $$ = null;
            QualifiedName $1 = (QualifiedName) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            return new ParseSymbol(15, $1 );
          }

          case 68:
          {
            Object $$ = null;
            QualifiedName $1 = (QualifiedName) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            return new ParseSymbol( 16, $1 );
          }

          case 69:
          {
            Object $$ = null;
            QualifiedName $1 = (QualifiedName) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            return new ParseSymbol( 16, $1 );
          }

          case 70:
          {
            Object $$ = null;
            String $1 = (String) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            // Starts a name with no qualifiers. Cases 71 and 72 then append each qualifier to its
            // parent list.
            QualifiedName qname = new QualifiedName();
            qname.name = $1;
            return new ParseSymbol( 17, qname);
          }

          case 71:
          {
            Object $$ = null;
            QualifiedName qname = (QualifiedName) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            String $3 = (String) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            // The name after the qualifier is added to qname.parent, which is created on first use.
            if (qname.parent==null) qname.parent = new ObjectList();
            // For a name A followed by qualifiers B and then C, name stays A and parent becomes
            // [B, C], in the order the qualifiers were reduced.
            qname.parent.add((Object) $3);
            return new ParseSymbol( 17, qname);
          }

          case 72:
          {
            Object $$ = null;
            QualifiedName qname = (QualifiedName) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            String $3 = (String) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            // Case 72 repeats case 71 for another rule number. Both return the same QualifiedName
            // object that came from the stack.
            if (qname.parent==null) qname.parent = new ObjectList();
            qname.parent.add((Object) $3);
            return new ParseSymbol( 17, qname);
          }

          case 73:
          {
            Object $$ = null;
            ParseSymbol $1 = (ParseSymbol) values.elementAt(stackpos-0);
            QualifiedName qname = new QualifiedName();
            // Here the name carries only a register type, read from the token's intValue; no name
            // or value is set.
            qname.registerType = $1.intValue;
            return new ParseSymbol( 18, qname);
          }

          case 74:
          {
            Object $$ = null;
            String $1 = (String) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            QualifiedName qname = new QualifiedName();
            // Cases 74 and 75 both set registerType to 1 and store the token's value, a String
            // here and any object in case 75.
            qname.registerType = 1;
            qname.value = $1;
            return new ParseSymbol( 18, qname);
          }

          case 75:
          {
            Object $$ = null;
            Object $1 = ((ParseSymbol) values.elementAt(stackpos-0)).value;
            QualifiedName qname = new QualifiedName();
            qname.registerType = 1;
            qname.value = $1;
            return new ParseSymbol( 18, qname);
          }

          case 76:
          {
            return new ParseSymbol( 20, null);
          }

          case 77:
          {
            return new ParseSymbol( 20, null);
          }

          case 78:
          {
            Object $$ = null;
            String $1 = (String) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            ObjectList $rv = new ObjectList();
            // Starts a list of names with one entry. Case 79 appends later names to the list it
            // takes from the stack, so that list must be non-null there.
            $rv.add((Object) $1);
            return new ParseSymbol( 21, $rv);
          }

          case 79:
          {
            Object $$ = null;
            ObjectList $rv = (ObjectList) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            String $2 = (String) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            $rv.add((Object) $2);
            return new ParseSymbol( 21, $rv);
          }

          case 80:
          {
            return new ParseSymbol( 22, null);
          }

          case 81:
          {
            return new ParseSymbol( 22, null);
          }

          case 82:
          {
            Object $$ = null;
            // Symbol 23 carries a QualifiedName here and a CobolDefaultValue in case 83.
            QualifiedName total = (QualifiedName) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            return new ParseSymbol( 23, total);
          }

          case 83:
          {
            Object $$ = null;
            CobolDefaultValue total = (CobolDefaultValue) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            return new ParseSymbol( 23, total);
          }

          case 84:
          {
            Object $$ = null;
            ParseSymbol $1 = (ParseSymbol) values.elementAt(stackpos-0);
            // Case 84 uses the two-argument constructor. Case 85 passes the same token fields but
            // adds true as an extra first argument.
            CobolDefaultValue c = new CobolDefaultValue($1.intValue, $1.value);
            return new ParseSymbol( 36, c);
          }

          case 85:
          {
            Object $$ = null;
            ParseSymbol $1 = (ParseSymbol) values.elementAt(stackpos-0);
            CobolDefaultValue c = new CobolDefaultValue(true, $1.intValue, $1.value);
            return new ParseSymbol( 36, c);
          }

          case 86:
          {
            return new ParseSymbol( 24, null);
          }

          case 87:
          {
            return new ParseSymbol( 24, null);
          }

          case 88:
          {
            return new ParseSymbol( 25, null);
          }

          case 89:
          {
            return new ParseSymbol( 25, null);
          }

          case 90:
          {
            Object $$ = null;
            QualifiedName $1 = (QualifiedName) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            // Cases 90 and 91 gather QualifiedName values into one list, with case 91 appending in
            // place to the list taken from the stack.
            ObjectList ret = new ObjectList();
            ret.add($1);
            return new ParseSymbol( 26, ret);
          }

          case 91:
          {
            Object $$ = null;
            ObjectList ret = (ObjectList) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            QualifiedName $2 = (QualifiedName) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            ret.add($2);
            return new ParseSymbol( 26, ret);
          }

          case 92:
          {
            Object $$ = null;
            // The level number arrives as an Integer value and the name as a String. The clause
            // list one below the top is applied only when present.
            Integer $1 = (Integer) ((ParseSymbol) values.elementAt(stackpos-3)).value;
            String $2 = (String) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            ObjectList $3 = (ObjectList) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            DataItem $rv = new DataItem();
            $rv.level = $1;
            $rv.name = $2;
            if ($3!=null) {
              $rv.applyClauses($3);
            }
            return new ParseSymbol(8,$rv);
          }

          case 93:
          {
            Object $$ = null;
            Integer $1 = (Integer) ((ParseSymbol) values.elementAt(stackpos-3)).value;
            ObjectList $3 = (ObjectList) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            DataItem $rv = new DataItem();
            $rv.level = $1;
            // Cases 93 and 94 have no name token, so the item is named FILLER. In case 93 the
            // clause list is one below the top; case 94 is one symbol shorter.
            $rv.name = "FILLER";
            if ($3!=null) {
              $rv.applyClauses($3);
            }
            return new ParseSymbol(8,$rv);
          }

          case 94:
          {
            Object $$ = null;
            Integer $1 = (Integer) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            ObjectList $2 = (ObjectList) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            DataItem $rv = new DataItem();
            $rv.level = $1;
            $rv.name = "FILLER";
            if ($2!=null) {
              $rv.applyClauses($2);
            }
            return new ParseSymbol(8,$rv);
          }

          case 95:
          {
            Object $$ = null;
            Integer $1 = (Integer) ((ParseSymbol) values.elementAt(stackpos-3)).value;
            String $2 = (String) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            Operand $3 = (Operand) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            DataItem $rv = new DataItem();
            $rv.level = $1;
            $rv.name = $2;
            if ($3!=null) {
              // Cases 95 and 97 carry a single Operand instead of a list, and pass it to
              // applyClause rather than applyClauses.
              $rv.applyClause($3);
            }
            return new ParseSymbol(8,$rv);
          }

          case 96:
          {
            Object $$ = null;
            Integer $1 = (Integer) ((ParseSymbol) values.elementAt(stackpos-3)).value;
            String $2 = (String) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            ObjectList $3 = (ObjectList) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            DataItem $rv = new DataItem();
            $rv.level = $1;
            $rv.name = $2;
            if ($3!=null) {
              $rv.applyClauses($3);
            }
            return new ParseSymbol(8,$rv);
          }

          case 97:
          {
            Object $$ = null;
            Integer $1 = (Integer) ((ParseSymbol) values.elementAt(stackpos-3)).value;
            String $2 = (String) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            Operand $3 = (Operand) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            DataItem $rv = new DataItem();
            $rv.level = $1;
            $rv.name = $2;
            if ($3!=null) {
              $rv.applyClause($3);
            }
            return new ParseSymbol(8,$rv);
          }

          case 98:
          {
            return new ParseSymbol(27, null);
          }

          case 99:
          {
            Object $$ = null;
            // Builds the operand list by the same rule as case 41: nulls are dropped and the list
            // is created on first use.
            ObjectList $rv = (ObjectList) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            Operand op = (Operand) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            if (op!=null) {
              if ($rv==null) $rv = new ObjectList();
              $rv.add(op);
            }
            return new ParseSymbol( 27, $rv);
          }

          case 100:
          {
            Object $$ = null;
            PictureElement $1 = (PictureElement) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            // Case 100 wraps a picture string in an Operand. Cases 102 and 106 wrap the token's
            // intValue under different first arguments.
            Operand pa = new Operand(7, $1);
            return new ParseSymbol( 28, pa);
          }

          case 101:
          {
            Object $$ = null;
            Operand op = (Operand) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            return new ParseSymbol( 28, op);
          }

          case 102:
          {
            Object $$ = null;
            ParseSymbol $1 = (ParseSymbol) values.elementAt(stackpos-0);
            Operand c = new Operand(6, $1.intValue);
            return new ParseSymbol( 28, c);
          }

          case 103:
          {
            Object $$ = null;
            String $1 = (String) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            Operand op = new Operand(9, $1);
            return new ParseSymbol( 28, op );
          }

          case 104:
          {
            return new ParseSymbol(28, null);
          }

          case 105:
          {
            return new ParseSymbol(28, null);
          }

          case 106:
          {
            Object $$ = null;
            ParseSymbol $1 = (ParseSymbol) values.elementAt(stackpos-0);
            Operand op = new Operand(8, $1.intValue); return new ParseSymbol(28, op);
          }

          case 107:
          {
            Object $$ = null;
            Operand op = (Operand) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            return new ParseSymbol( 28, op);
          }

          case 108:
          {
            return new ParseSymbol( 28, null );
          }

          case 109:
          {
            Object $$ = null;
            ParseSymbol $1 = (ParseSymbol) values.elementAt(stackpos-0);
            Operand op = new Operand(4, 0); return new ParseSymbol( 28, op );
          }

          case 110:
          {
            Object $$ = null;
            Operand op = new Operand(3, 0); return new ParseSymbol( 28, op );
          }

          case 111:
          {
            Object $$ = null;
            // When both the index-name list and the expression list exist, they must be the same
            // size, or an SQLException is thrown. Each SortKey is then bound to the expression at
            // the same position. For example, two keys and two expressions bind key 0 to
            // expression 0 and key 1 to expression 1, while two keys and three expressions fail.
            // If either list is null, nothing is bound, and the names list is still stored.
            ParseSymbol $1 = (ParseSymbol) values.elementAt(stackpos-3);
            QualifiedName indexName = (QualifiedName) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            ObjectList indexNames = (ObjectList) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            ObjectList indexExprs = (ObjectList) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            if (!(indexNames==null || indexExprs==null)) {
              if (indexNames.size()!=indexExprs.size()) {
                throw SQLState.SQLException("indexName list must correspond to index expression list.", 270336);
              }
              for (int i=0,len=indexNames.size();i<len;i++) {
                ((SortKey)indexNames.get(i)).bind(indexExprs.get(i));
              }
            }
            // The payload is a four-slot array in both cases 111 and 112. Case 111 leaves the
            // first slot null. Case 112 fills it with the value five below the top and puts the
            // value three below the top in the second slot.
            Operand op = new Operand(5, new Object[] {
                null,
                $1.value,
                indexName,
                indexNames });
            return new ParseSymbol( 29, op);
          }

          case 112:
          {
            Object $$ = null;
            ParseSymbol $1 = (ParseSymbol) values.elementAt(stackpos-5);
            // Applies the same size check and binding as case 111.
            ParseSymbol $3 = (ParseSymbol) values.elementAt(stackpos-3);
            QualifiedName indexName = (QualifiedName) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            ObjectList indexNames = (ObjectList) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            ObjectList indexExprs = (ObjectList) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            if (!(indexNames==null || indexExprs==null)) {
              if (indexNames.size()!=indexExprs.size()) {
                throw SQLState.SQLException("indexName list must correspond to index expression list.", 270336);
              }
              for (int i=0,len=indexNames.size();i<len;i++) {
                ((SortKey)indexNames.get(i)).bind(indexExprs.get(i));
              }
            }
            Operand op = new Operand(5, new Object[] {
                $1.value,
                $3.value,
                indexName,
                indexNames });
            return new ParseSymbol( 29, op);
          }

          case 113:
          {
            return new ParseSymbol( 30, null);
          }

          case 114:
          {
            Object $$ = null;
            ObjectList indexNames = (ObjectList) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            ObjectList indexExprs = (ObjectList) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            SortKey boolArg = new SortKey();
            // Cases 114 and 115 differ only in the descending flag: false here, true in case 115.
            // Each creates one SortKey whose names are the whole expression list, so a single flag
            // covers every name in it.
            boolArg.descending = new boolean[] { false };
            boolArg.names = indexExprs;
            ObjectList $rv = indexNames;
            // The incoming list, or a new one when it is null, is extended in place with the new
            // key. Keys therefore stay in the order their clauses were reduced.
            if ($rv==null) $rv = new ObjectList();
            $rv.add(boolArg);
            return new ParseSymbol( 30, $rv);
          }

          case 115:
          {
            Object $$ = null;
            ObjectList indexNames = (ObjectList) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            ObjectList indexExprs = (ObjectList) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            SortKey boolArg = new SortKey();
            boolArg.descending = new boolean[] { true };
            boolArg.names = indexExprs;
            ObjectList $rv = indexNames;
            if ($rv==null) $rv = new ObjectList();
            $rv.add(boolArg);
            return new ParseSymbol( 30, $rv);
          }

          case 116:
          {
            return new ParseSymbol( 31, null);
          }

          case 117:
          {
            Object $$ = null;
            ObjectList $1 = (ObjectList) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            return new ParseSymbol( 31, $1 );
          }

          case 118:
          {
            Object $$ = null;
            PictureElement $1 = (PictureElement) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            return new ParseSymbol( 32, $1 );
          }

          case 119:
          {
            Object $$ = null;
            PictureElement $rv = (PictureElement) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            PictureElement p = (PictureElement) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            // append is called on the first picture element, so the element taken from the stack
            // is extended in place and returned; no new element is built.
            $rv.append(p);
            return new ParseSymbol( 32, $rv);
          }

          case 120:
          {
            Object $$ = null;
            PictureElement $rv = (PictureElement) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            PictureElement p1 = (PictureElement) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            PictureElement p2 = (PictureElement) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            // p2 is appended to p1 first, so p1 already includes p2 by the time it is appended to
            // the first element.
            p1.append(p2);
            $rv.append(p1);
            return new ParseSymbol( 32, $rv);
          }

          case 121:
          {
            Object $$ = null;
            PictureElement $rv = (PictureElement) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            PictureElement p = (PictureElement) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            $rv.append(p);
            return new ParseSymbol( 32, $rv);
          }

          case 122:
          {
            Object $$ = null;
            PictureElement $1 = (PictureElement) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            return new ParseSymbol( 33, $1 );
          }

          case 123:
          {
            Object $$ = null;
            PictureElement $rv = (PictureElement) ((ParseSymbol) values.elementAt(stackpos-3)).value;
            ParseSymbol $3 = (ParseSymbol) values.elementAt(stackpos-1);
            // The repeat count comes from the token's value object, which must be a Number. It
            // overwrites the element's length.
            $rv.length = ((Number)$3.value).intValue();
            return new ParseSymbol( 33, $rv);
          }

          case 124:
          {
            Object $$ = null;
            QualifiedName $1 = (QualifiedName) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            // Case 124 wraps one name and case 125 two names in a QualifiedName array for an
            // Operand. Cases 126 and 127 do the same with default values.
            Operand q = new Operand(1, new QualifiedName[] {$1});
            return new ParseSymbol( 34, q);
          }

          case 125:
          {
            Object $$ = null;
            QualifiedName $1 = (QualifiedName) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            QualifiedName $3 = (QualifiedName) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            Operand q = new Operand(1, new QualifiedName[] {$1, $3});
            return new ParseSymbol( 34, q);
          }

          case 126:
          {
            Object $$ = null;
            CobolDefaultValue $1 = (CobolDefaultValue) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            Operand q = new Operand(2, new CobolDefaultValue[] {$1});
            return new ParseSymbol( 35, q);
          }

          case 127:
          {
            Object $$ = null;
            CobolDefaultValue $1 = (CobolDefaultValue) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            CobolDefaultValue $3 = (CobolDefaultValue) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            Operand q = new Operand(2, new CobolDefaultValue[] {$1, $3});
            return new ParseSymbol( 35, q);
          }

          case 128:
          {
            Object $$ = null;
            Operand q = (Operand) ((ParseSymbol) values.elementAt(stackpos-1)).value;
            CobolDefaultValue $3 = (CobolDefaultValue) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            ObjectList $rv;
            // After the first extension the payload becomes a list, so such an Operand's payload
            // is either the original array or an ObjectList of arrays. For example, a payload [a]
            // extended with b becomes a list of [a] and [b]. A later case 129 with c and d then
            // appends [c, d].
            if (q.payload instanceof ObjectList) {
              $rv = (ObjectList)q.payload;
            } else {
              $rv = new ObjectList();
              $rv.add(q.payload);
              // Storing the new list back into q.payload lets later reductions of cases 128 and
              // 129 find the list and append to it, rather than wrapping it again.
              q.payload = $rv;
            }
            $rv.add((Object) new CobolDefaultValue[] { $3 });
            return new ParseSymbol( 35, q);
          }

          case 129:
          {
            Object $$ = null;
            Operand q = (Operand) ((ParseSymbol) values.elementAt(stackpos-3)).value;
            CobolDefaultValue $3 = (CobolDefaultValue) ((ParseSymbol) values.elementAt(stackpos-2)).value;
            CobolDefaultValue $4 = (CobolDefaultValue) ((ParseSymbol) values.elementAt(stackpos-0)).value;
            ObjectList $rv;
            if (q.payload instanceof ObjectList) {
              $rv = (ObjectList)q.payload;
            } else {
              $rv = new ObjectList();
              $rv.add(q.payload);
              q.payload = $rv;
            }
            // Case 129 appends a two-element array, matching the pairs built by case 127.
            $rv.add((Object) new CobolDefaultValue[] {
                $3,
                $4
            });
            return new ParseSymbol( 35, q);
          }

          default:
            // Reached for any rule number outside 0 to 129, the numbers this switch handles.
            throw new SQLException("Invalid action number found in internal parse table");
        }
      }
}
