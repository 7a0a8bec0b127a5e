/*
 * A table-driven parser built on ParseState: the three static tables are handed out through the
 * table getters, and each reduction is passed to a SqlParseActions instance through performAction.
 * bindSql stores the text, mode and a TextReader on the shared ParserState, initParser resets the
 * token cursor and both lists, and nextToken then reads tokens from that state in order. Mode and
 * text come from the connection's link state when a connection is given, and from the constructor
 * otherwise.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.TextReader;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.ParseStack;
import com.dorlafen.global.TableCodec;
import com.dorlafen.parser.ParseItem;
import com.dorlafen.parser.ParseState;
import java.sql.SQLException;

public class QueryParser extends ParseState {
   /**
    * These three tables are filled once in the static block and shared by every instance.
    */
   protected static final short[][] keywordTable;
   protected static final short[][] operatorTable;
   protected static final short[][] symbolTable;
   /**
    * Its parser field is set to this instance in initParser.
    */
   protected SqlParseActions factory;
   private BaseConnection context;
   /**
    * Used only when context is null; see getMode and getText.
    */
   private int mode;
   private String text = null;
   String sql;
   ParserState state = new ParserState();
   /**
    * Cursor for nextToken; count holds the token total read in initParser.
    */
   private int index;
   int count;
   int position;
   /**
    * Both lists are created with the argument 5 and emptied on every initParser call.
    */
   ExprList operands = new ExprList(5);
   ExprList operators = new ExprList(5);

   public short[][] getRuleTable() {
      return keywordTable;
   }

   public short[][] getActionTable() {
      return operatorTable;
   }

   public short[][] getGotoTable() {
      return symbolTable;
   }

   protected void initActions() {
      this.factory = new SqlParseActions();
   }

   /**
    * The rule number, state, stack and dot pass unchanged to the factory, which returns the item
    * for that reduction.
    */
   public ParseItem performAction(int ruleID, ParseState state, ParseStack stack, int dot) throws Exception {
      return this.factory.dispatchAction(ruleID, state, stack, dot);
   }

   public int getInitialState() {
      return 0;
   }

   public int getStartProduction() {
      return 0;
   }

   public int getEofSymbol() {
      return 0;
   }

   public int getErrorSymbol() {
      return 1;
   }

   /**
    * The count is taken from the state at this point, so it reflects the input bound before the
    * call.
    */
   public void initParser() throws Exception {
      this.factory.parser = this;
      this.index = 0;
      this.count = this.state.getTokenCount();
      this.position = 0;
      this.operands.clear();
      this.operators.clear();
   }

   /**
    * Post-increment, so the first call reads token 0 and the next reads token 1.
    */
   public ParseItem nextToken() throws Exception {
      return this.state.getToken(this.index++);
   }

   protected QueryParser(BaseConnection context) {
      this.context = context;
   }

   private QueryParser(int mode, String text) {
      this.mode = mode;
      this.text = text;
   }

   protected ConnectOptions getConfig() {
      return this.context == null ? null : this.context.getLinkState();
   }

   protected int getMode() {
      // getConfig is null only when context is null, so the second branch dereferences a config
      // fetched from the connection.
      return this.context == null ? this.mode : this.getConfig().mode;
   }

   protected String getText() {
      return this.context == null ? this.text : this.getConfig().encoding;
   }

   public void parse(String source) {
      this.bindSql(1, source);
   }

   /**
    * Unlike parse, which always uses mode 1, this lets parseSelect choose the mode.
    */
   private void bindSql(int sqlMode, String source) {
      this.state.mode = sqlMode;
      this.sql = source;
      this.state.setInput(new TextReader(source));
   }

   // Parses a standalone expression by wrapping it in a SELECT and returns its first column.
   public static final Object parseSelect(int sqlMode, String expression, int mode, String text) throws SQLException {
      try {
         QueryParser parser = new QueryParser(mode, text);
         // For example, the expression a+1 is parsed as SELECT a+1.
         parser.bindSql(sqlMode, "SELECT " + expression);
         // Takes the first clause as a SelectClause and returns its first column.
         return ((SelectClause) ((ParseTree) parser.runParser().result).clauses.get(0)).columns.get(0);
      } catch (Exception e) {
         SQLException error;
         // A SQLException is chained under the new error; any other exception only adds its
         // message.
         if (e instanceof SQLException) {
            error = ExceptionFactory.create("Can't parse " + expression + "", 270336);
            error.setNextException((SQLException) e);
         } else {
            error = ExceptionFactory.create("Can't parse " + expression + "" + e.getMessage(), 270336);
         }

         throw error;
      }
   }

   static {
      keywordTable = TableCodec.decodeTable("");
      operatorTable = TableCodec.decodeTable("");
      symbolTable = TableCodec.decodeTable("");
   }
}
