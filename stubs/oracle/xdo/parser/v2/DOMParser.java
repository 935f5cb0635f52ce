package oracle.xdo.parser.v2;

import java.io.InputStream;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for Oracle XDO's DOMParser: parses with the JDK's DOM.
 */
public class DOMParser {
  private XMLDocument mDocument;

  /** The JDK's DOM keeps whitespace already: the stand-in has no use for this. */
  public void setPreserveWhitespace(boolean pPreserve) {
  }

  public void parse(InputStream pIn) throws Exception {
    mDocument = new XMLDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pIn));
  }

  public XMLDocument getDocument() {
    return mDocument;
  }
}
