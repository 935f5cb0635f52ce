/*
 * Writes one-line UTF-8 status files into <current dir>/tmp/, containing 0 for success or 1 for
 * failure. RTF2PDF2 deletes RunXDO_ret.txt at start, then writes RunXDO_ret_e.txt, then writes
 * RunXDO_ret.txt again once the outcome is known.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 *
 * RunXDO_ret.txt書き込みクラス
 *
 *
 */
public class ReturnFile {

  private static final String mReturnFileName = "RunXDO_ret.txt";
  private static final String mReturnFileNameE = "RunXDO_ret_e.txt";
  private String mCurrentDirPath = "";
  public File mReturnFile = null;

  /**
   * コンストラクタ
   * @param path カレントディレクトリパス
   */
  public ReturnFile(String path) {
    mCurrentDirPath = path;
  }

  /**
   * RunXDO_ret.txtファイルを削除します。
   * @return boolean true:success false:failure
   */
  public boolean deleteReturnFile()
  {
    File  retFile = new File(getReturnFilePath(mReturnFileName));

    if (retFile.exists())
      if (!retFile.delete())
        return false;

    return true;
  }

  /**
   * 指定ファイルのパスを返します。
   * @return String ${CURRENT_DIR}/tmp/${pFile}
   */
  private String getReturnFilePath(String pFile)
  {
    return (getTmpDirName() + pFile);
  }

  /**
   * Tmpディレクトリ名を返します。
   * @return String ${CURRENT_DIR}/tmp/
   */
  private String getTmpDirName()
  {
    // Appends /tmp/ to the path as given, the same directory RTF2PDF2 uses for its temporaries.
    return (mCurrentDirPath + "/tmp/");
  }

  /**
   * ディレクトリを作成します。
   * @return boolean true:success false:failure
   */
  private boolean createDirs()
  {
    boolean ret = true;
    File  tmpDir = new File(getTmpDirName());

    // Single-level mkdir, so the current directory must already exist; createFile ignores the
    // result.
    if (!tmpDir.exists())
      if (!tmpDir.mkdir())
        ret = false;

     return ret;
  }

  /**
   * RunXDO_ret_e.txtファイルを作成します。
   */
  public void createReturnFileE()
  {
    // Always writes 0.
    createFile(mReturnFileNameE, true);
  }

  /**
   * RunXDO_ret.txtファイルを作成します。
   * @param pRet boolean true:success false:failure
   */
  public void createReturnFile(boolean pRet)
  {
    createFile(mReturnFileName, pRet);
  }

  /**
   * Each call recreates the file, replacing earlier content; an I/O error is printed to standard
   * error and not passed to the caller.
   */
  private void createFile(String pFile, boolean pRet)
  {
    createDirs();
    File retFile = new File(getReturnFilePath(pFile));
    try {
      PrintWriter retPw=
        new PrintWriter(
           new OutputStreamWriter(new FileOutputStream(retFile), "UTF-8")
           , true);
      if (pRet) {
        retPw.println("0");
      } else {
        retPw.println("1");
      }
      retPw.close();
    } catch (IOException e ) {
      e.printStackTrace(System.err);
    }
  }
}
