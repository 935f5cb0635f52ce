package oracle.xdo.common.log;

import java.io.IOException;
import java.io.Writer;

/**
 * Stand-in for Oracle XDO's XDOLogImpl: writes the engine's log lines to a Writer.
 */
public class XDOLogImpl {
  private Writer mDestination;

  public void setDestination(Writer pDestination) {
    mDestination = pDestination;
  }

  void log(String pMessage) {
    try {
      mDestination.write(pMessage + System.lineSeparator());
      mDestination.flush();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
