package oracle.xdo.template;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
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
 * &lt;?for-each:PATH?&gt; ... &lt;?end for-each?&gt; repeats what stands between them. Each piece of literal text
 * (trimmed, when not empty) is numbered 1, 2, ... for XLIFF.
 */
public class RTFProcessor {
  private static final Pattern TAG = Pattern.compile("<\\?(.*?)\\?>");
  private final String mTemplate;
  private String mOutput;
  private String mLocale;
  private String mFont = "";
  private boolean mExtract;
  private String mXliff;
  private final List<String> mPieces = new ArrayList<>();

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

  /**
   * Makes the stylesheet take each piece N from its parameter xliffN, whose default is the piece.
   */
  public void setExtractXLIFF(boolean pExtract) {
    mExtract = pExtract;
  }

  /**
   * Makes process() also write an XLIFF 1.0 file with a trans-unit for each piece.
   */
  public void setXLIFFOutput(String pXliff) {
    mXliff = pXliff;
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
        xsl.append(text(para.substring(at, m.start())));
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
      xsl.append(text(para.substring(at))).append(block ? "</fo:block>\n" : "\n");
    }
    xsl.append("</fo:flow></fo:page-sequence></fo:root>\n</xsl:template>\n</xsl:stylesheet>\n");
    StringBuilder params = new StringBuilder();
    StringBuilder units = new StringBuilder();
    for (int i = 1; i <= mPieces.size(); i++) {
      String piece = esc(mPieces.get(i - 1));
      params.append("<xsl:param name=\"xliff").append(i).append("\">").append(piece).append("</xsl:param>\n");
      units.append("<trans-unit id=\"").append(i).append("\"><source>").append(piece).append("</source><target>")
        .append(piece).append("</target></trans-unit>\n");
    }
    if (mExtract) {
      xsl.insert(xsl.indexOf("<xsl:template"), params);
    }
    Files.write(Paths.get(mOutput), xsl.toString().getBytes(StandardCharsets.UTF_8));
    Logger.log("RTFProcessor: wrote XSL " + mOutput);
    if (mXliff != null) {
      String lang = esc(mLocale);
      Files.write(Paths.get(mXliff), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xliff version=\"1.0\"><file original=\""
        + esc(Paths.get(mTemplate).getFileName().toString()) + "\" source-language=\"" + lang + "\" target-language=\""
        + lang + "\" datatype=\"XDO\"><body>\n" + units + "</body></file></xliff>\n").getBytes(StandardCharsets.UTF_8));
      Logger.log("RTFProcessor: wrote XLIFF " + mXliff);
    }
  }

  /**
   * Literal text; a piece of it, when extracting, comes from its parameter.
   */
  private String text(String pText) {
    String piece = pText.trim();
    if (piece.isEmpty()) {
      return esc(pText);
    }
    mPieces.add(piece);
    if (!mExtract) {
      return esc(pText);
    }
    int at = pText.indexOf(piece);
    return "<xsl:text>" + esc(pText.substring(0, at)) + "</xsl:text><xsl:value-of select=\"$xliff" + mPieces.size()
      + "\"/><xsl:text>" + esc(pText.substring(at + piece.length())) + "</xsl:text>";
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
