/*
 * Collects data, template, output path, format and XLIFF targets through setters, then generate()
 * transforms and writes; setXLIFF must run before generate() for its targets to reach the
 * stylesheet as parameters. The locale and configuration setters store nothing, and any format
 * code not handled in write() throws UnsupportedOperationException.
 */
package oracle.xdo.template;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import oracle.xdo.common.log.Logger;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.TextBox;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for Oracle XDO's FOProcessor: transforms the data with the template (the JDK's XSLT) into XSL-FO
 * and renders that. Output formats 1 (PDF) and 2 (RTF) go through Apache FOP; the others take the text of
 * each fo:block: 3 and 4 HTML, 35 MHTML, 21 DOCX, 36 XLSX, 25 PPT, 26 PPTX (Apache POI).
 */
public class FOProcessor {
  private Source mData;
  private String mTemplate;
  private String mOutput;
  private byte mFormat;
  private final Map<String, String> mXliff = new HashMap<>();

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

  /**
   * Reads the XLIFF's trans-units: each target becomes the template's parameter xliff + id.
   */
  public void setXLIFF(String pXliff) throws Exception {
    NodeList units = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(pXliff))
      .getElementsByTagName("trans-unit");
    for (int i = 0; i < units.getLength(); i++) {
      Element unit = (Element) units.item(i);
      mXliff.put("xliff" + unit.getAttribute("id"), unit.getElementsByTagName("target").item(0).getTextContent());
    }
    Logger.log("FOProcessor: read XLIFF " + pXliff);
  }

  public void generate() throws Exception {
    byte[] fo = createFO(mData, mTemplate, mXliff);
    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(mOutput))) {
      if (mFormat == 1 || mFormat == 2) {
        Fop fop = FopFactory.newInstance(new File(".").toURI())
          .newFop(mFormat == 1 ? MimeConstants.MIME_PDF : MimeConstants.MIME_RTF, out);
        TransformerFactory.newInstance().newTransformer()
          .transform(new StreamSource(new ByteArrayInputStream(fo)), new SAXResult(fop.getDefaultHandler()));
      } else {
        write(blocks(fo), out);
      }
    }
    Logger.log("FOProcessor: wrote format " + mFormat + " " + mOutput);
  }

  /**
   * Writes the blocks' text in the output format.
   */
  private void write(List<String> pBlocks, OutputStream pOut) throws Exception {
    StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body>\n");
    for (String block : pBlocks) {
      html.append("<p>").append(RTFProcessor.esc(block)).append("</p>\n");
    }
    html.append("</body></html>\n");
    switch (mFormat) {
      case 3:
      case 4:
        pOut.write(html.toString().getBytes(StandardCharsets.UTF_8));
        break;
      case 35:
        pOut.write(("MIME-Version: 1.0\r\nContent-Type: multipart/related; boundary=\"RTF2PDF2-part\"\r\n\r\n"
          + "--RTF2PDF2-part\r\nContent-Type: text/html; charset=\"UTF-8\"\r\n\r\n" + html
          + "\r\n--RTF2PDF2-part--\r\n").getBytes(StandardCharsets.UTF_8));
        break;
      case 21:
        try (XWPFDocument doc = new XWPFDocument()) {
          for (String block : pBlocks) {
            doc.createParagraph().createRun().setText(block);
          }
          doc.write(pOut);
        }
        break;
      case 36:
        try (XSSFWorkbook book = new XSSFWorkbook()) {
          Sheet sheet = book.createSheet();
          for (int i = 0; i < pBlocks.size(); i++) {
            sheet.createRow(i).createCell(0).setCellValue(pBlocks.get(i));
          }
          book.write(pOut);
        }
        break;
      case 25:
      case 26:
        try (SlideShow<?, ?> show = mFormat == 25 ? new HSLFSlideShow() : new XMLSlideShow()) {
          TextBox<?, ?> box = show.createSlide().createTextBox();
          box.setText(String.join("\n", pBlocks));
          box.setAnchor(new java.awt.Rectangle(36, 36, 648, 468));
          show.write(pOut);
        }
        break;
      default:
        throw new UnsupportedOperationException("FOProcessor: output format " + mFormat);
    }
  }

  /**
   * The text of each fo:block of the XSL-FO.
   */
  private static List<String> blocks(byte[] pFo) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    NodeList nodes = factory.newDocumentBuilder().parse(new ByteArrayInputStream(pFo))
      .getElementsByTagNameNS("http://www.w3.org/1999/XSL/Format", "block");
    List<String> blocks = new ArrayList<>();
    for (int i = 0; i < nodes.getLength(); i++) {
      blocks.add(nodes.item(i).getTextContent());
    }
    return blocks;
  }

  /**
   * Transforms the data with the XSL, given the parameters, into XSL-FO.
   */
  public static byte[] createFO(Source pData, String pXsl, Map<String, String> pParams) throws Exception {
    ByteArrayOutputStream fo = new ByteArrayOutputStream();
    Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(new File(pXsl)));
    pParams.forEach(transformer::setParameter);
    transformer.transform(pData, new StreamResult(fo));
    Logger.log("FOProcessor: transformed " + (pData.getSystemId() == null ? "dummy data" : pData.getSystemId())
      + " with " + pXsl + " into XSL-FO");
    return fo.toByteArray();
  }
}
