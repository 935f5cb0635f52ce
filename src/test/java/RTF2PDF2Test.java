/*
 * Runs RTF2PDF2 in a child JVM on a parameter XML written into a JUnit temporary folder, then
 * checks what the run leaves there: the output document, tmp/RunXDO_ret.txt, tmp/tmp.xsl and the
 * logs under log/. param() builds the parameter elements, run() writes them to param.xml and waits
 * for the child, and read() loads a text file relative to the folder root. One folder serves as
 * tmppath, tbhome and userconfigdir, so every path the tests assert on lies under it. Tests that
 * run twice reuse the folder, so the second run overwrites the first run's RunXDO_ret.txt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.extractor.ExtractorFactory;
import org.apache.poi.extractor.POITextExtractor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs RTF2PDF2 as a user does, in a child JVM with stubs/bin on PATH, on the example's template and data.
 */
public class RTF2PDF2Test {
  /**
   * Absolute, so the parameter file does not depend on the child's directory; tests also replace
   * this exact text to point the template elsewhere.
   */
  private static final String TEMPLATE = new File("example/template.rtf").getAbsolutePath();
  @Rule
  public TemporaryFolder mTmp = new TemporaryFolder();

  /** The parameter elements for a run of the given type in the temporary folder. */
  private String param(String pType, String pOut) {
    // One directory for tmppath, tbhome and userconfigdir, so the tmp and log files read later all
    // sit under the temporary root.
    String dir = mTmp.getRoot().getPath();
    // pOut goes in as raw markup, so callers pass whole elements ("<out>…</out>",
    // "<xlifffile>…</xlifffile>") or "" to leave the output out.
    return "<template>" + TEMPLATE + "</template><data>" + new File("example/data.xml").getAbsolutePath()
      + "</data>" + pOut + "<tmppath>" + dir + "</tmppath><locale>en-US</locale><tbhome>" + dir + "</tbhome>"
      + "<mastertemplate>" + TEMPLATE + "</mastertemplate><userconfigdir>" + dir + "</userconfigdir><type>" + pType + "</type>";
  }

  /** Writes the parameter file, runs the program on it and returns its exit code. */
  private int run(String pParam) throws Exception {
    File param = new File(mTmp.getRoot(), "param.xml");
    Files.writeString(param.toPath(), "<param>" + pParam + "</param>");
    // The running JVM's java and class path make the child load the same compiled RTF2PDF2 and
    // libraries; inheritIO sends its output to the test console.
    ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
      System.getProperty("java.class.path"), "RTF2PDF2", param.getPath()).inheritIO();
    // stubs/bin comes first, so its executables shadow any of the same name further along the
    // system PATH.
    pb.environment().put("PATH", new File("stubs/bin").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
    // Blocks until the child exits and returns its exit code; there is no timeout, so a hung child
    // hangs the test.
    return pb.start().waitFor();
  }

  private String read(String pFile) throws Exception {
    // Trimmed so a file holding "0" plus a line break compares equal to "0".
    return Files.readString(new File(mTmp.getRoot(), pFile).toPath()).trim();
  }

  private static String pdfText(File pPdf) throws Exception {
    try (PDDocument pdf = Loader.loadPDF(pPdf)) {
      return new PDFTextStripper().getText(pdf);
    }
  }

  /** Checks that the text holds the title, every data row and the clerk. */
  private static void assertRows(String pText) {
    // Each string must appear somewhere in the text; order and layout are not checked.
    for (String row : new String[] {"Fruit sales, May", "Apples: 120 boxes", "Pears: 75 boxes", "Plums: 30 boxes", "by Sato"}) {
      assertTrue(pText, pText.contains(row));
    }
  }

  /** A PDF preview, with the options: style template, locale and the engine config found before the user's. */
  @Test
  public void previewsPdf() throws Exception {
    // Both candidate configs exist; the log assertion below requires config/xdoconfig.xml, not the
    // root xdo.cfg, to be the one passed to setConfig.
    File config = new File(mTmp.newFolder("config"), "xdoconfig.xml");
    Files.writeString(config.toPath(), "<config/>");
    Files.writeString(new File(mTmp.getRoot(), "xdo.cfg").toPath(), "<config/>");
    File out = new File(mTmp.getRoot(), "out.pdf");
    assertEquals(0, run(param("PDF", "<out>" + out + "</out>")));
    // Other tests expect "1" here when the engine fails.
    assertEquals("0", read("tmp/RunXDO_ret.txt"));
    assertRows(pdfText(out));
    String xsl = read("tmp/tmp.xsl");
    assertTrue(xsl, xsl.contains("<fo:root xml:lang=\"en-US\">") && xsl.contains("font-family=\"Helvetica\" font-size=\"12pt\""));
    assertTrue(read("log/rtf2pdf.log").contains("FOProcessor setConfig: " + config));
    // Format 1 is the code the FOProcessor stub uses for PDF.
    assertTrue(read("log/xdolog.log").contains("FOProcessor: wrote format 1 " + out));
  }

  /** Each other preview format, read back, holds every row. */
  @Test
  public void previewsOtherFormats() throws Exception {
    // Each entry is "TYPE:extension"; "Excel2007:xlsx", for example, runs type Excel2007 into
    // out.xlsx.
    for (String type : new String[] {"RTF:rtf", "HTML:htm", "EXCEL:xls", "MHTML:mht", "DOCX:docx", "Excel2007:xlsx", "PPT:ppt", "PPT2007:pptx"}) {
      String ext = type.split(":")[1];
      File out = new File(mTmp.getRoot(), "out." + ext);
      // The exit code is ignored here; the ret file below is checked instead.
      run(param(type.split(":")[0], "<out>" + out + "</out>"));
      assertEquals(type, "0", read("tmp/RunXDO_ret.txt"));
      // The four binary formats are read through POI's extractor; the rest are compared as raw
      // file text. A null resource is allowed in try-with-resources and is simply not closed.
      try (POITextExtractor poi = List.of("docx", "xlsx", "ppt", "pptx").contains(ext) ? ExtractorFactory.createExtractor(out) : null) {
        assertRows(poi == null ? Files.readString(out.toPath()) : poi.getText());
      }
    }
  }

  /** A translated PDF takes the XLIFF's targets, and the template's text where the XLIFF lacks a piece. */
  @Test
  public void previewsPdfWithXliff() throws Exception {
    File xliff = new File(mTmp.getRoot(), "out.xlf");
    run(param("XLIFF", "<xlifffile>" + xliff + "</xlifffile>"));
    // Replaces one target and deletes trans-unit 2 outright, so the PDF run must fall back to the
    // template's own text for that piece.
    Files.writeString(xliff.toPath(), Files.readString(xliff.toPath()).replace("<target>Checked by</target>", "<target>Geprüft von</target>")
      .replace("<trans-unit id=\"2\"><source>boxes</source><target>boxes</target></trans-unit>", ""));
    File out = new File(mTmp.getRoot(), "out.pdf");
    run(param("PDFWITHXLIFF", "<out>" + out + "</out><xlifffile>" + xliff + "</xlifffile>"));
    String text = pdfText(out);
    // No "Checked" proves the target replaced the source; "boxes" still present proves the deleted
    // unit took the template text.
    assertTrue(text, text.contains("Geprüft von Sato") && !text.contains("Checked") && text.contains("Apples: 120 boxes"));
  }

  /** The XSL made from the template. */
  @Test
  public void exportsXsl() throws Exception {
    File out = new File(mTmp.getRoot(), "out.xsl");
    run(param("XSL", "<out>" + out + "</out>"));
    String xsl = Files.readString(out.toPath());
    // Exact text, newlines included: the for-each tags become their own lines around the row's
    // block.
    assertTrue(xsl, xsl.contains("<xsl:for-each select=\"SALES/ITEM\">\n<fo:block><xsl:value-of select=\"NAME\"/>: "
      + "<xsl:value-of select=\"QTY\"/> boxes</fo:block>\n</xsl:for-each>"));
    assertEquals("0", read("tmp/RunXDO_ret.txt"));
  }

  /** The XSL-FO of template and data. */
  @Test
  public void exportsFo() throws Exception {
    File out = new File(mTmp.getRoot(), "out.fo");
    run(param("FO", "<out>" + out + "</out>"));
    String fo = Files.readString(out.toPath());
    assertTrue(fo, fo.contains("<fo:root xml:lang=\"en-US\" xmlns:fo=\"http://www.w3.org/1999/XSL/Format\">"));
    assertRows(fo);
  }

  /** A trans-unit for each piece of the template's text, in template order. */
  @Test
  public void extractsXliff() throws Exception {
    File xliff = new File(mTmp.getRoot(), "out.xlf");
    run(param("XLIFF", "<xlifffile>" + xliff + "</xlifffile>"));
    String text = Files.readString(xliff.toPath());
    // Units are numbered in template order (":" then "boxes" then "Checked by"), with each target
    // equal to its source.
    assertTrue(text, text.contains("<file original=\"template.rtf\" source-language=\"en-US\" target-language=\"en-US\""
      + " datatype=\"XDO\"><body>\n<trans-unit id=\"1\"><source>:</source><target>:</target></trans-unit>\n"
      + "<trans-unit id=\"2\"><source>boxes</source><target>boxes</target></trans-unit>\n"
      + "<trans-unit id=\"3\"><source>Checked by</source><target>Checked by</target></trans-unit>\n</body>"));
  }

  /** In a PDF form, the field with data takes its value, the other stays; a PDF with no form fails. */
  @Test
  public void fillsPdfForm() throws Exception {
    File form = new File(mTmp.getRoot(), "form.pdf");
    try (PDDocument pdf = new PDDocument()) {
      PDPage page = new PDPage();
      pdf.addPage(page);
      PDAcroForm acro = new PDAcroForm(pdf);
      pdf.getDocumentCatalog().setAcroForm(acro);
      PDResources res = new PDResources();
      // The Helv font resource and default appearance let PDFBox draw field appearances when
      // setValue is called.
      res.put(COSName.HELV, new PDType1Font(Standard14Fonts.FontName.HELVETICA));
      acro.setDefaultResources(res);
      acro.setDefaultAppearance("/Helv 10 Tf 0 g");
      String[] names = {"CLERK", "NOTE"};
      for (int i = 0; i < names.length; i++) {
        PDTextField field = new PDTextField(acro);
        field.setPartialName(names[i]);
        PDAnnotationWidget widget = field.getWidgets().get(0);
        // Fields are stacked 50 points apart: CLERK at y=700, NOTE at y=650, each 200 by 20.
        widget.setRectangle(new PDRectangle(50, 700 - 50 * i, 200, 20));
        widget.setPage(page);
        page.getAnnotations().add(widget);
        acro.getFields().add(field);
        // The data has a CLERK element but none for NOTE, so "none" must survive in NOTE.
        field.setValue("none");
      }
      pdf.save(form);
      // The second save gives plain.pdf, whose catalog refers to no form, for the failure case
      // below.
      pdf.getDocumentCatalog().setAcroForm(null);
      pdf.save(new File(mTmp.getRoot(), "plain.pdf"));
    }
    File out = new File(mTmp.getRoot(), "out.pdf");
    // Only the template element changes; mastertemplate still names the RTF.
    run(param("PDFFORM", "<out>" + out + "</out>").replace("<template>" + TEMPLATE, "<template>" + form));
    assertEquals("0", read("tmp/RunXDO_ret.txt"));
    try (PDDocument pdf = Loader.loadPDF(out)) {
      PDAcroForm acro = pdf.getDocumentCatalog().getAcroForm();
      assertEquals("Sato", acro.getField("CLERK").getValueAsString());
      assertEquals("none", acro.getField("NOTE").getValueAsString());
    }
    // "</template>" matches only the template element, since the master template's value ends with
    // "</mastertemplate>".
    run(param("PDFFORM", "<out>" + out + "</out>").replace(TEMPLATE + "</template>", mTmp.getRoot() + "/plain.pdf</template>"));
    assertEquals("1", read("tmp/RunXDO_ret.txt"));
  }

  /** With no out, the result lands in tmp and the shell is asked to open it. */
  @Test
  public void opensResultWithoutOut() throws Exception {
    // An empty pOut gives no out element at all.
    run(param("PDF", ""));
    // Only a name ending in out.pdf is required; list returns null if tmp was not created, which
    // fails with an exception.
    String[] outs = new File(mTmp.getRoot(), "tmp").list((dir, name) -> name.endsWith("out.pdf"));
    assertEquals(1, outs.length);
    String log = read("log/rtf2pdf.log");
    assertTrue(log, log.contains("START " + new File(mTmp.getRoot(), "tmp/" + outs[0])));
  }

  /** A missing required element stops before anything is written; a missing template fails the engine. */
  @Test
  public void failsOnMissingElementOrTemplate() throws Exception {
    // Without a locale the run must exit 1 before even creating tmp.
    assertEquals(1, run(param("PDF", "").replace("<locale>en-US</locale>", "")));
    assertFalse(new File(mTmp.getRoot(), "tmp").exists());
    // replace changes every occurrence, so template and mastertemplate both name the missing file.
    run(param("PDF", "").replace(TEMPLATE, TEMPLATE + ".missing"));
    assertEquals("1", read("tmp/RunXDO_ret.txt"));
    assertTrue(read("log/rtf2pdf.log").contains("FileNotFoundException"));
  }
}
