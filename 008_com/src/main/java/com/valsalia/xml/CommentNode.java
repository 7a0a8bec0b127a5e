/*
 * Renders a comment node as its text between comment delimiters, and toString reuses the same
 * rendering into a fresh buffer.
 */
package com.valsalia.xml;

import com.dorlafen.global.CharStringBuilder;
import com.dorlafen.global.StatementBinder;
import com.dorlafen.global.StringBinder;

import java.sql.SQLException;

public class CommentNode extends RawText implements StatementBinder {
   public CommentNode(String c) {
      super(c);
   }

   @Override
   public String toString() {
      CharStringBuilder buf = new CharStringBuilder();

      try {
         // Rendering here passes no binder or encoding; any SQLException becomes an unchecked
         // Error that keeps only the message.
         this.execute(null, buf, null);
      } catch (SQLException e) {
         throw new Error(e.getMessage());
      }

      return buf.toString();
   }

   @Override
   public void execute(StringBinder cs, CharStringBuilder buf, String et) throws SQLException {
      buf.appendString("<!--");
      // A null text still produces the delimiters, giving an empty comment.
      if(this.text != null) {
         buf.appendString(this.text);
      }

      buf.appendString("-->");
      CharStringBuilder.writeTo(cs, buf, et);
   }
}
