package oracle.xdo.parser.v2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in for Oracle XDO's XMLDocument: holds a JDK DOM document.
 */
public class XMLDocument {
  private final Document mDocument;

  XMLDocument(Document pDocument) {
    mDocument = pDocument;
  }

  public Element getDocumentElement() {
    return mDocument.getDocumentElement();
  }
}
