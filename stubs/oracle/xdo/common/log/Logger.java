package oracle.xdo.common.log;

/**
 * Stand-in for Oracle XDO's Logger: keeps the engine's log, where the stand-in processors write their steps.
 */
public class Logger {
  private static XDOLogImpl mLog;

  public static void setLog(XDOLogImpl pLog) {
    mLog = pLog;
  }

  public static void log(String pMessage) {
    if (mLog != null) {
      mLog.log(pMessage);
    }
  }
}
