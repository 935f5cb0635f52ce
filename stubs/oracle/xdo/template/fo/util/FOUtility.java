package oracle.xdo.template.fo.util;

import java.io.InputStream;

/**
 * Stand-in for Oracle XDO's FOUtility: the XSL-FO export is not there yet.
 */
public class FOUtility {
  public void setXml(String pXml) {
    throw new UnsupportedOperationException("FOUtility");
  }

  public void setXsl(String pXsl) {
    throw new UnsupportedOperationException("FOUtility");
  }

  public InputStream createFO() {
    throw new UnsupportedOperationException("FOUtility");
  }
}
