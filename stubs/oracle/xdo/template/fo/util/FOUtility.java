package oracle.xdo.template.fo.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Map;
import javax.xml.transform.stream.StreamSource;

import oracle.xdo.template.FOProcessor;

/**
 * Stand-in for Oracle XDO's FOUtility: the XSL-FO that the XSL makes of the XML, by FOProcessor's transform.
 */
public class FOUtility {
  private String mXml;
  private String mXsl;

  public void setXml(String pXml) {
    mXml = pXml;
  }

  public void setXsl(String pXsl) {
    mXsl = pXsl;
  }

  public InputStream createFO() throws Exception {
    return new ByteArrayInputStream(FOProcessor.createFO(new StreamSource(new File(mXml)), mXsl, Map.of()));
  }
}
