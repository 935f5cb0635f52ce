package oracle.xdo.template;

import java.io.File;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.xdo.common.log.Logger;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Stand-in for Oracle XDO's FormProcessor: fills a PDF form's fields from the data with Apache PDFBox.
 */
public class FormProcessor {
  private String mTemplate;
  private String mData;
  private String mOutput;

  public void setTemplate(String pTemplate) {
    mTemplate = pTemplate;
  }

  public void setData(String pData) {
    mData = pData;
  }

  public void setOutput(String pOutput) {
    mOutput = pOutput;
  }

  /** The stand-in has no use for XDO's configuration. */
  public void setConfig(String pConfig) {
  }

  /** The stand-in has no use for the locale. */
  public void setLocale(String pLocale) {
  }

  /**
   * Sets each field named as an element of the data to the first such element's text, and saves.
   */
  public void process() throws Exception {
    Document data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(mData));
    try (PDDocument pdf = Loader.loadPDF(new File(mTemplate))) {
      PDAcroForm form = pdf.getDocumentCatalog().getAcroForm();
      if (form == null) {
        throw new IllegalArgumentException("FormProcessor: no form in " + mTemplate);
      }
      for (PDField field : form.getFieldTree()) {
        NodeList list = data.getElementsByTagName(field.getFullyQualifiedName());
        if (list.getLength() > 0) {
          field.setValue(list.item(0).getTextContent());
        }
      }
      pdf.save(new File(mOutput));
    }
    Logger.log("FormProcessor: filled " + mTemplate + " with " + mData + " into " + mOutput);
  }
}
