import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs RTF2PDF2 as a user does, in a child JVM with stubs/bin on PATH, on the example's template and data.
 */
public class RTF2PDF2Test {
  private static final String TEMPLATE = new File("example/template.rtf").getAbsolutePath();
  @Rule
  public TemporaryFolder mTmp = new TemporaryFolder();

  /** The parameter elements for a run of the given type in the temporary folder. */
  private String param(String pType, String pOut) {
    String dir = mTmp.getRoot().getPath();
    return "<template>" + TEMPLATE + "</template><data>" + new File("example/data.xml").getAbsolutePath()
      + "</data>" + pOut + "<tmppath>" + dir + "</tmppath><locale>en-US</locale><tbhome>" + dir + "</tbhome>"
      + "<mastertemplate>" + TEMPLATE + "</mastertemplate><userconfigdir>" + dir + "</userconfigdir><type>" + pType + "</type>";
  }

  /** Writes the parameter file, runs the program on it and returns its exit code. */
  private int run(String pParam) throws Exception {
    File param = new File(mTmp.getRoot(), "param.xml");
    Files.writeString(param.toPath(), "<param>" + pParam + "</param>");
    ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
      System.getProperty("java.class.path"), "RTF2PDF2", param.getPath()).inheritIO();
    pb.environment().put("PATH", new File("stubs/bin").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
    return pb.start().waitFor();
  }

  private String read(String pFile) throws Exception {
    return Files.readString(new File(mTmp.getRoot(), pFile).toPath()).trim();
  }

  /** Job 1, with the options: style template, locale and the engine config found before the user's. */
  @Test
  public void previewsPdf() throws Exception {
    File config = new File(mTmp.newFolder("config"), "xdoconfig.xml");
    Files.writeString(config.toPath(), "<config/>");
    Files.writeString(new File(mTmp.getRoot(), "xdo.cfg").toPath(), "<config/>");
    File out = new File(mTmp.getRoot(), "out.pdf");
    assertEquals(0, run(param("PDF", "<out>" + out + "</out>")));
    assertEquals("0", read("tmp/RunXDO_ret.txt"));
    try (PDDocument pdf = Loader.loadPDF(out)) {
      String text = new PDFTextStripper().getText(pdf);
      for (String row : new String[] {"Fruit sales, May", "Apples: 120 boxes", "Pears: 75 boxes", "Plums: 30 boxes", "by Sato"}) {
        assertTrue(text, text.contains(row));
      }
    }
    String xsl = read("tmp/tmp.xsl");
    assertTrue(xsl, xsl.contains("<fo:root xml:lang=\"en-US\">") && xsl.contains("font-family=\"Helvetica\" font-size=\"12pt\""));
    assertTrue(read("log/rtf2pdf.log").contains("FOProcessor setConfig: " + config));
    assertTrue(read("log/xdolog.log").contains("FOProcessor: wrote PDF " + out));
  }

  /** Job 11: the XSL made from the template. */
  @Test
  public void exportsXsl() throws Exception {
    File out = new File(mTmp.getRoot(), "out.xsl");
    run(param("XSL", "<out>" + out + "</out>"));
    String xsl = Files.readString(out.toPath());
    assertTrue(xsl, xsl.contains("<xsl:for-each select=\"SALES/ITEM\">\n<fo:block><xsl:value-of select=\"NAME\"/>: "
      + "<xsl:value-of select=\"QTY\"/> boxes</fo:block>\n</xsl:for-each>"));
    assertEquals("0", read("tmp/RunXDO_ret.txt"));
  }

  /** Job 15: with no out, the result lands in tmp and the shell is asked to open it. */
  @Test
  public void opensResultWithoutOut() throws Exception {
    run(param("PDF", ""));
    String[] outs = new File(mTmp.getRoot(), "tmp").list((dir, name) -> name.endsWith("out.pdf"));
    assertEquals(1, outs.length);
    String log = read("log/rtf2pdf.log");
    assertTrue(log, log.contains("START " + new File(mTmp.getRoot(), "tmp/" + outs[0])));
  }

  /** A missing required element stops before anything is written; a missing template fails the engine. */
  @Test
  public void failsOnMissingElementOrTemplate() throws Exception {
    assertEquals(1, run(param("PDF", "").replace("<locale>en-US</locale>", "")));
    assertFalse(new File(mTmp.getRoot(), "tmp").exists());
    run(param("PDF", "").replace(TEMPLATE, TEMPLATE + ".missing"));
    assertEquals("1", read("tmp/RunXDO_ret.txt"));
    assertTrue(read("log/rtf2pdf.log").contains("FileNotFoundException"));
  }
}
