package oracle.xdo.template;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Properties;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import oracle.xdo.common.log.Logger;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;

/**
 * Stand-in for Oracle XDO's FOProcessor: transforms the data with the template (the JDK's XSLT) into XSL-FO
 * and renders that; output format 1 is PDF, through Apache FOP.
 */
public class FOProcessor {
  private Source mData;
  private String mTemplate;
  private String mOutput;
  private byte mFormat;

  public void setData(String pData) {
    mData = new StreamSource(new File(pData));
  }

  public void setData(Reader pData) {
    mData = new StreamSource(pData);
  }

  public void setTemplate(String pTemplate) {
    mTemplate = pTemplate;
  }

  public void setOutput(String pOutput) {
    mOutput = pOutput;
  }

  /** The stand-in has no use for the locale: the template's xml:lang carries it. */
  public void setLocale(String pLocale) {
  }

  /** The stand-in has no use for XDO's configuration. */
  public void setConfig(Properties pConfig) {
  }

  /** The stand-in has no use for XDO's configuration. */
  public void setConfig(String pConfig) {
  }

  public void setOutputFormat(byte pFormat) {
    mFormat = pFormat;
  }

  public void setXLIFF(String pXliff) {
    throw new UnsupportedOperationException("FOProcessor.setXLIFF");
  }

  public void generate() throws Exception {
    if (mFormat != 1) {
      throw new UnsupportedOperationException("FOProcessor: output format " + mFormat);
    }
    byte[] fo = createFO(mData, mTemplate);
    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(mOutput))) {
      Fop fop = FopFactory.newInstance(new File(".").toURI()).newFop(MimeConstants.MIME_PDF, out);
      TransformerFactory.newInstance().newTransformer()
        .transform(new StreamSource(new ByteArrayInputStream(fo)), new SAXResult(fop.getDefaultHandler()));
    }
    Logger.log("FOProcessor: wrote PDF " + mOutput);
  }

  /**
   * Transforms the data with the XSL into XSL-FO.
   */
  static byte[] createFO(Source pData, String pXsl) throws Exception {
    ByteArrayOutputStream fo = new ByteArrayOutputStream();
    TransformerFactory.newInstance().newTransformer(new StreamSource(new File(pXsl)))
      .transform(pData, new StreamResult(fo));
    Logger.log("FOProcessor: transformed " + (pData.getSystemId() == null ? "dummy data" : pData.getSystemId())
      + " with " + pXsl + " into XSL-FO");
    return fo.toByteArray();
  }
}
