package oracle.xdo.template;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import oracle.xdo.common.log.Logger;

/**
 * Stand-in for Oracle XDO's RTFProcessor: turns an RTF template into an XSLT 1.0 stylesheet that makes XSL-FO,
 * one A4 page sequence with a fo:block for each paragraph. Tags: &lt;?NAME?&gt; is a value,
 * &lt;?for-each:PATH?&gt; ... &lt;?end for-each?&gt; repeats what stands between them.
 */
public class RTFProcessor {
  private static final Pattern TAG = Pattern.compile("<\\?(.*?)\\?>");
  private final String mTemplate;
  private String mOutput;
  private String mLocale;
  private String mFont = "";

  public RTFProcessor(String pTemplate) {
    mTemplate = pTemplate;
  }

  public void setOutput(String pOutput) {
    mOutput = pOutput;
  }

  public void setLocale(String pLocale) {
    mLocale = pLocale;
  }

  /** The stand-in has no use for XDO's configuration. */
  public void setConfig(String pConfig) {
  }

  /**
   * Takes the font family and size of the style template's first character for the whole flow.
   */
  public void setStyleTemplate(String pStyleTemplate) throws Exception {
    AttributeSet a = ((StyledDocument) read(pStyleTemplate)).getCharacterElement(0).getAttributes();
    mFont = " font-family=\"" + esc(StyleConstants.getFontFamily(a)) + "\" font-size=\""
      + StyleConstants.getFontSize(a) + "pt\"";
  }

  public void setExtractXLIFF(boolean pExtract) {
    throw new UnsupportedOperationException("RTFProcessor.setExtractXLIFF");
  }

  public void setXLIFFOutput(String pXliff) {
    throw new UnsupportedOperationException("RTFProcessor.setXLIFFOutput");
  }

  public void process() throws Exception {
    Document doc = read(mTemplate);
    StringBuilder xsl = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
      + " xmlns:fo=\"http://www.w3.org/1999/XSL/Format\">\n<xsl:template match=\"/\">\n<fo:root");
    if (mLocale != null) {
      xsl.append(" xml:lang=\"").append(esc(mLocale)).append('"');
    }
    xsl.append(">\n<fo:layout-master-set><fo:simple-page-master master-name=\"A4\" page-width=\"210mm\""
      + " page-height=\"297mm\" margin=\"20mm\"><fo:region-body/></fo:simple-page-master></fo:layout-master-set>\n"
      + "<fo:page-sequence master-reference=\"A4\"><fo:flow flow-name=\"xsl-region-body\"").append(mFont).append(">\n");
    for (String para : doc.getText(0, doc.getLength()).split("\n")) {
      boolean block = !para.trim().matches("<\\?(for-each:.*|end for-each)\\?>");
      xsl.append(block ? "<fo:block>" : "");
      Matcher m = TAG.matcher(para);
      int at = 0;
      while (m.find()) {
        xsl.append(esc(para.substring(at, m.start())));
        String tag = m.group(1).trim();
        if (tag.startsWith("for-each:")) {
          xsl.append("<xsl:for-each select=\"").append(esc(tag.substring(9).trim())).append("\">");
        } else if (tag.equals("end for-each")) {
          xsl.append("</xsl:for-each>");
        } else {
          xsl.append("<xsl:value-of select=\"").append(esc(tag)).append("\"/>");
        }
        at = m.end();
      }
      xsl.append(esc(para.substring(at))).append(block ? "</fo:block>\n" : "\n");
    }
    xsl.append("</fo:flow></fo:page-sequence></fo:root>\n</xsl:template>\n</xsl:stylesheet>\n");
    Files.write(Paths.get(mOutput), xsl.toString().getBytes(StandardCharsets.UTF_8));
    Logger.log("RTFProcessor: wrote XSL " + mOutput);
  }

  private static Document read(String pRtf) throws Exception {
    RTFEditorKit kit = new RTFEditorKit();
    Document doc = kit.createDefaultDocument();
    try (InputStream in = new FileInputStream(pRtf)) {
      kit.read(in, doc, 0);
    }
    Logger.log("RTFProcessor: read RTF " + pRtf);
    return doc;
  }

  static String esc(String pText) {
    return pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
