package oracle.xdo.template;

/**
 * Stand-in for Oracle XDO's FormProcessor: filling PDF forms is not there yet.
 */
public class FormProcessor {
  public void setTemplate(String pTemplate) {
    throw new UnsupportedOperationException("FormProcessor");
  }

  public void setData(String pData) {
    throw new UnsupportedOperationException("FormProcessor");
  }

  public void setOutput(String pOutput) {
    throw new UnsupportedOperationException("FormProcessor");
  }

  public void setConfig(String pConfig) {
    throw new UnsupportedOperationException("FormProcessor");
  }

  public void setLocale(String pLocale) {
    throw new UnsupportedOperationException("FormProcessor");
  }

  public void process() {
    throw new UnsupportedOperationException("FormProcessor");
  }
}
