/*
 * Holds a parsed UPDATE statement: the target table names, the SET assignments and the WHERE
 * condition. It writes one entry for each column that an assignment sets.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;

class UpdateCommand extends BufferedResult {
                protected ObjectArrayList assignments, condition;

                protected UpdateCommand(ObjectArrayList names,
                        ObjectArrayList set, Object where) throws SQLException {

                        // Only a QualifiedName is accepted as the first target. Any other value
                        // raises a syntax error, and no fields are set.
                        if (names.get(0) instanceof QualifiedName) {

                                typeCode = 71;
                                buffer = names;
                                assignments = set;
                                // The WHERE value is turned into a list with
                                // ValueConverter.toList, using code 1042.
                                condition = ValueConverter.toList(
                                        where, 1042);
                        } else {
                                throw SqlErrors.create(
                                        "Syntax Error: Only a updateable table name can be used as first table in Update SQL.",
                                        270336);
                        }

                }
                @Override
                protected void writeTo(ObjectArrayList in) {
                        super.writeTo(in);
                        for (int i = 0; i < assignments.size(); i++) {
                                // Element 0 of each assignment array is the list of columns it
                                // sets. For example, an assignment whose list holds a and b adds
                                // two entries, {"UPDATE","COLUMN",a,name} and
                                // {"UPDATE","COLUMN",b,name}.
                                ObjectArrayList names = (ObjectArrayList) ((Object[]) assignments.get(i))[0];
                                for (int j = 0; j < names.size(); j++) {
                                        in.append(new Object[]{"UPDATE",
                                                "COLUMN", names.get(j), name});
                                }
                        }
                }
        }
