package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

import com.valsalia.global.XmlTextSink;
import com.valsalia.global.TextBuffer;

/**
 * This class represents a processing instruction made of a target and
 * its content, written as &lt;?target content?&gt;.
 * etc:
 * &lt;?xml-stylesheet href="standard.css" type="text/css"?&gt;
 * has target='xml-stylesheet', content='href="standard.css" type="text/css"'
 */

public class ProcessingInstruction extends EntityRef implements com.valsalia.global.StatementHandler{

  transient String content;

  public ProcessingInstruction(String target, String content) {
    super(target);
    this.content = content;
  }

  public String toString() {
    TextBuffer sb = new TextBuffer();
    try {
      handle(null, sb, null);
    }
    catch (SQLException e) {
      throw new Error(e.getMessage());
    }
    return sb.toString();
  }

  /**
   * Output to sb.
   * @param response XmlTextSink
   * @param sb TextBuffer
   * @param mask String
   * @throws SQLException
   */
  public void handle(XmlTextSink response, TextBuffer sb, String mask) throws
      SQLException {

    sb.appendString("<?");
    // A null target is skipped, which leaves just "<?" before any content.
    if (text != null) {
      sb.appendString(text);
    }

    // The separating space is written only with content: target "a" with null content gives
    // "<?a?>", and content "b" gives "<?a b?>".
    if (content != null) {
      sb.appendChar(' ');
      sb.appendString(content);
    }
    sb.appendString("?>");

    XmlUtils.writeChildren(response, sb, mask);
  }

  /**
   * Only content is written here; target goes to the superclass constructor and is not part of
   * this state.
   */
  private synchronized void writeState(ObjectOutputStream out) throws IOException {
    XmlUtils.writeOptionalString(out, this.content);
  }

  private synchronized void readState(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    this.content = XmlUtils.readOptionalString(in);
  }
  private void writeObject(ObjectOutputStream out) throws IOException {
    writeState(out);
  }
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    readState(in);
  }

}
