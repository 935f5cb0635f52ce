/*
 * Reads a parameter XML file, turns a template plus XML data into the requested output with the
 * XDO processors, and reports the outcome through ReturnFile status files. main calls readXML
 * first, which fills the public fields (paths, locale, output type). From those fields it derives
 * the temporary, output, font and config locations, then sets up logging and working directories.
 * It then hands off to runXDO, which picks one run* method by mOutType. runRTFto and runRTFtoFO
 * both write their intermediate stylesheet to tmp/tmp.xsl, and runRTFto reads the tmp/tmp.rtf copy
 * that main makes just before runXDO.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.Properties;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.log.XDOLogImpl;
import oracle.xdo.parser.v2.DOMParser;
import oracle.xdo.parser.v2.XMLDocument;
import oracle.xdo.template.FOProcessor;
import oracle.xdo.template.FormProcessor;
import oracle.xdo.template.RTFProcessor;
import oracle.xdo.template.fo.util.FOUtility;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RTF2PDF2 {
  /**
   * Default file names for inputs, temporaries and outputs. Unless the parameter file gives a
   * non-empty <out>, main prefixes the output name with a random number and a timestamp. XSL, FO
   * and XLIFF output all share out.xml.
   */
  public static final String mInRtfFileName = "new_template.rtf";
  public static final String mTmpXSLFileName = "tmp.xsl";
  public static final String mInDataFileName = "data.xml";
  public static final String mOutPdfFileName = "out.pdf";
  public static final String mOutHtmlFileName = "out.htm";
  public static final String mOutXSLStyleSheetFileName = "out.xml";
  public static final String mOutFOFileName = "out.xml";
  public static final String mOutExcelFileName = "out.xls";
  public static final String mOutRtfFileName = "out.rtf";
  public static final String mOutXliffFileName = "out.xml";
  public static final String mOutPptFileName = "out.ppt";
  public static final String mXDOConfigFileName = "xdo.cfg";
  public static final String mXDOConfigXmlFileName = "xdoconfig.xml";
  public static final String mOutExcel2007FileName = "out.xlsx";
  public static final String mOutPpt2007FileName = "out.pptx";
  public static final String mOutDocXFileName = "out.docx";
  /**
   * Base directory taken from the <tmppath> element; the log/ and tmp/ working directories, HTML
   * image and CSS directories and the status files are all placed under it.
   */
  public String mCurrentDirPath = "";
  /**
   * Internal output type codes, set by setOutType and switched on by main and runXDO; they are not
   * the numeric codes later passed to FOProcessor.setOutputFormat (HTML is 1 here but 3 there).
   */
  private static final byte OUT_TYPE_PDF = 0;
  private static final byte OUT_TYPE_HTML = 1;
  private static final byte OUT_TYPE_XSL = 2;
  private static final byte OUT_TYPE_FO = 3;
  private static final byte OUT_TYPE_EXCEL = 4;
  private static final byte OUT_TYPE_RTF = 5;
  private static final byte OUT_TYPE_XLIFF = 6;
  private static final byte OUT_TYPE_PDFFORM = 7;
  private static final byte OUT_TYPE_PDF_WITH_XLIFF = 8;
  private static final byte OUT_TYPE_PPT = 9;
  private static final byte OUT_TYPE_MHTML = 10;
  private static final byte OUT_TYPE_PPT2007 = 11;
  private static final byte OUT_TYPE_EXCEL2007 = 12;
  private static final byte OUT_TYPE_DOCX = 13;

  public File mMasterTemplateFile = null;
  public File mInTemplateFile = null;
  public File mTmpXSLFile = null;
  public File mInDataFile = null;
  public File mOutFile = null;
  public boolean mFileNameUnique = true;
  public String mLocale = null;
  public String mFontDirPath = null;
  public File mInXLIFFFile = null;
  public File mLogFile = null;
  public File mErrLogFile = null;
  /**
   * Stays PDF when the <type> text matches none of the names in setOutType.
   */
  public byte mOutType = OUT_TYPE_PDF;
  /**
   * Appended directly to mCurrentDirPath or mInstallationDirPath with no separator added; mFontDir
   * uses a backslash where the others use forward slashes.
   */
  private static String mLogDir = "/log/";
  private static String mTmpDir = "/tmp/";
  private static String mFontDir = "\\fonts";
  private static String mConfDir = "/config/";
  public static final String mTmpRTFFileName = "tmp.rtf";
  public File mTmpRTFFile = null;
  public File mXDOConfFile = null;
  private TBLogger mLg;
  protected ReturnFile mRf;
  public String mInstallationDirPath = "";
  public String mUserConfigDirPath = null;
  /**
   * True only when readXML found a non-empty <out>; main then keeps that path and does not open
   * the result after a successful run.
   */
  public boolean mIsOutFileset = false;

  public static void main(String[] args) throws FileNotFoundException
  {
    RTF2PDF2 r2p = new RTF2PDF2();

    try
    {
      // args[0] must be the parameter XML path; a missing argument or any failure in readXML exits
      // with 1 before this run creates any log or status file.
      if ( !r2p.readXML(args[0]) )
      {
        System.exit(1);
      }
    }
    catch (Exception e) {
      System.exit(1);
    }

    // Only the paths are built here; the tmp directory they live in is created further down by
    // createDirs.
    r2p.mTmpXSLFile = new File(r2p.mCurrentDirPath + mTmpDir, mTmpXSLFileName);
    r2p.mTmpRTFFile = new File(r2p.mCurrentDirPath + mTmpDir + mTmpRTFFileName);

    // Default output name for the chosen type, used only when <out> was not given.
    String tmpFileName;
    switch(r2p.mOutType){
      case OUT_TYPE_EXCEL:
        tmpFileName = mOutExcelFileName;
        break;
      case OUT_TYPE_HTML:
        tmpFileName = mOutHtmlFileName;
        break;
      case OUT_TYPE_PDF:
        tmpFileName = mOutPdfFileName;
        break;
      case OUT_TYPE_XSL:
        tmpFileName = mOutXSLStyleSheetFileName;
        break;
      case OUT_TYPE_FO:
        tmpFileName = mOutFOFileName;
        break;
      case OUT_TYPE_RTF:
        tmpFileName = mOutRtfFileName;
        break;
      case OUT_TYPE_XLIFF:
        tmpFileName = mOutXliffFileName;
        break;
      case OUT_TYPE_PDF_WITH_XLIFF:
        tmpFileName = mOutPdfFileName;
        break;
      case OUT_TYPE_PDFFORM:
        tmpFileName = mOutPdfFileName;
        break;
      case OUT_TYPE_PPT:
        tmpFileName = mOutPptFileName;
        break;
      case OUT_TYPE_MHTML:
        tmpFileName = mOutExcelFileName;
        break;
      case OUT_TYPE_PPT2007:
        tmpFileName = mOutPpt2007FileName;
        break;
      case OUT_TYPE_EXCEL2007:
        tmpFileName = mOutExcel2007FileName;
        break;
      case OUT_TYPE_DOCX:
        tmpFileName = mOutDocXFileName;
        break;
      default:
        tmpFileName = mOutPdfFileName;
        break;
    }

    // Without <out>, the name becomes a random number 0..99, then the current milliseconds, then
    // the default name; e.g. 42 and 123456 give 42123456out.pdf. For XLIFF the <xlifffile> path
    // set by readXML is kept instead.
    if (!r2p.mIsOutFileset) {
      long timeL = System.currentTimeMillis();
      int ran = (int)(Math.random() * 100);
      tmpFileName = Integer.toString(ran) + Long.toString(timeL) + tmpFileName;

      if (r2p.mOutType != OUT_TYPE_XLIFF)
        r2p.mOutFile = new File(r2p.mCurrentDirPath + mTmpDir, tmpFileName);
    }
    // The font directory is published as the XDO_FONT_DIR system property before any processor is
    // created.
    r2p.mFontDirPath = r2p.mInstallationDirPath + mFontDir;
    System.setProperty("XDO_FONT_DIR", r2p.mFontDirPath);

    // Lookup order: <tbhome>/config/xdo.cfg, then <tbhome>/config/xdoconfig.xml, then xdo.cfg in
    // <userconfigdir>. The last candidate is not checked here; each run* method calls isFile
    // before passing it on, so a missing file just means no config is applied.
    r2p.mXDOConfFile  = new File(r2p.mInstallationDirPath + mConfDir, mXDOConfigFileName);
    if (!r2p.mXDOConfFile.isFile()) {
      r2p.mXDOConfFile  = new File(r2p.mInstallationDirPath + mConfDir, mXDOConfigXmlFileName);
      if (!r2p.mXDOConfFile.isFile()) {
        r2p.mXDOConfFile  = new File(r2p.mUserConfigDirPath, mXDOConfigFileName);
      }
    }

    // Logging is set up before any other step that writes through mLg.
    r2p.mLg = new TBLogger(r2p.mCurrentDirPath);
    r2p.mLg.setLogs();
    r2p.mRf = new ReturnFile(r2p.mCurrentDirPath);
    // The previous run's RunXDO_ret.txt is removed first so a stale result is not left in place
    // while this run works; RunXDO_ret_e.txt is then written with 0.
    if (!r2p.mRf.deleteReturnFile()) {
      r2p.mLg.println("Return File delete failed.");
    }
    r2p.mRf.createReturnFileE();

    r2p.mLg.println("ConfFile: " + r2p.mXDOConfFile);
    r2p.mLg.println("Font Dir: " + r2p.mFontDirPath);
    r2p.mLg.println("Out File: " + r2p.mOutFile.getAbsolutePath());

    // Creates <tmppath>/log/ and <tmppath>/tmp/; if either fails, RunXDO_ret.txt records 1 and the
    // process exits with 1.
    if(!r2p.createDirs())
    {
      r2p.mLg.closeLogs();
      r2p.mRf.createReturnFile(false);
      System.exit(1);
    }

    // runRTFto reads this copy rather than the original template; a failed copy is only logged and
    // does not stop the run.
    r2p.copyFiles(r2p.mInTemplateFile, r2p.mTmpRTFFile);

    // Library log output goes to xdolog.log inside the logger's directory.
    File logFile = new File(r2p.mLg.getLogDirName() + "/xdolog.log");
    XDOLogImpl li = new XDOLogImpl();
    li.setDestination(new OutputStreamWriter(new FileOutputStream(logFile)));
    Logger.setLog(li);

    // RunXDO_ret.txt gets 0 on success and 1 on failure, but the process exit code below is 0 in
    // both cases.
    if (r2p.runXDO())
    {
      r2p.mRf.createReturnFile(true);
      if (!r2p.mIsOutFileset) {
        // Opens the generated file through cmd.exe; the FOR loop's %~sa expands the quoted path to
        // its short form, so START receives a path without spaces or quotes. Runs only for
        // generated names, i.e. when <out> was absent.
        r2p.runCmd("cmd.exe /C FOR %a In (\"" + r2p.mOutFile.getAbsolutePath() + "\") DO START %~sa");
      }
      r2p.mLg.closeLogs();
    }
    else
    {
      r2p.mLg.closeLogs();
      r2p.mRf.createReturnFile(false);
    }

    System.exit(0);
  }

  /**
   * Copies each line of the command's standard output to the log until the stream ends, so the
   * call blocks until the command closes its output; any exception is logged and not rethrown.
   */
  public void runCmd(String cmd) {
    try {
      mLg.println("runCmd Start");
      Process process= Runtime.getRuntime().exec(cmd);
      InputStream is = process.getInputStream();
      BufferedReader br = new BufferedReader(new InputStreamReader(is));
      String line ;
      while(( line = br.readLine())!= null) {
        mLg.println(line);
      }
    }
    catch (Exception e) {
      e.printStackTrace(mLg.getLogWriter());
    }
    mLg.println("runCmd End" );
  }

  /**
   * Copies in 256-byte chunks, replacing any existing content of out; errors are written to the
   * log and not reported to the caller.
   */
  private void copyFiles(File in, File out)
  {
    try
    {
      FileInputStream input = new FileInputStream(in);
      FileOutputStream output = new FileOutputStream(out);
      int len;
      byte[] buf = new byte[256];
      while((len = input.read(buf)) != -1)
      {
        output.write(buf, 0, len);
      }
      output.flush();
      output.close();
      input.close();
    }
    catch (FileNotFoundException e) {
      e.printStackTrace(mLg.getLogWriter());
      return;
    }
    catch (IOException e) {
      e.printStackTrace(mLg.getLogWriter());
      return;
    }
  }

  /**
   * Uses mkdir, not mkdirs, so <tmppath> itself must already exist; both directories are tried
   * even when the first fails, and failures are printed to standard output.
   */
  private boolean createDirs()
  {
    boolean ret = true;
    File logDir = new File(mCurrentDirPath + mLogDir);
    File tmpDir = new File(mCurrentDirPath + mTmpDir);

    if (!logDir.exists())
      if (!logDir.mkdir()) {
        ret = false;
        System.out.println("Log Dir creations failed");
      }
    if (!tmpDir.exists())
      if (!tmpDir.mkdir()) {
        ret = false;
        System.out.println("Tmp Dir creations failed");
      }

    return ret;
  }

  /**
   * Every OUT_TYPE constant has a case here, so ret stays false only when the chosen run* method
   * reports failure.
   */
  private boolean runXDO() {
    boolean ret = false;

    switch(mOutType){
      case OUT_TYPE_PDF:
      case OUT_TYPE_EXCEL:
      case OUT_TYPE_HTML:
      case OUT_TYPE_RTF:
      case OUT_TYPE_PPT:
      case OUT_TYPE_MHTML:
      case OUT_TYPE_PDF_WITH_XLIFF:
      case OUT_TYPE_PPT2007:
      case OUT_TYPE_EXCEL2007:
      case OUT_TYPE_DOCX:
        ret = runRTFto();
        break;
      case OUT_TYPE_PDFFORM:
        ret = runPDFForm();
        break;
      case OUT_TYPE_FO:
        ret = runRTFtoFO();
        break;
      case OUT_TYPE_XLIFF:
        ret = runRTFtoXliff();
        break;
      case OUT_TYPE_XSL:
        ret = runRTFtoXSL();
        break;
    }

    return ret;
  }

  /**
   * Two-stage conversion: RTFProcessor turns tmp/tmp.rtf into the stylesheet tmp/tmp.xsl, then
   * FOProcessor applies it to the data and writes mOutFile in the format picked by the switch
   * below. Any exception from either stage is logged and turned into false.
   */
  private boolean runRTFto()
  {
    try {
      Properties p = new Properties();
      mLg.println("Run XDO Start");
      RTFProcessor rProcessor = new RTFProcessor(mTmpRTFFile.getAbsolutePath());
      // The style template is applied only when <mastertemplate> names an existing file.
      if (mMasterTemplateFile.isFile()) {
        rProcessor.setStyleTemplate(mMasterTemplateFile.getAbsolutePath());
      }
      rProcessor.setOutput(mTmpXSLFile.getAbsolutePath());
      mLg.println("Template: " + mTmpRTFFile.getAbsolutePath());
      if (mLocale != null) {
        rProcessor.setLocale(mLocale);
        mLg.println("RTFProcessor setLocale: " + mLocale );
      }
      // For PDFWITHXLIFF, the RTF stage is switched to XLIFF extraction and the FO stage later
      // receives the <xlifffile> path.
      if (mOutType == OUT_TYPE_PDF_WITH_XLIFF) {
        rProcessor.setExtractXLIFF(true);
        mLg.println("RTFProcessor setExtractXLIFF(true)");
      }
      if (mXDOConfFile.isFile()) {
        rProcessor.setConfig(mXDOConfFile.getAbsolutePath());
        mLg.println("RTFProcessor setConfig: " + mXDOConfFile.getAbsolutePath() );
      }
      rProcessor.process();
      FOProcessor fProcessor = new FOProcessor();
      if (mOutType == OUT_TYPE_PDF_WITH_XLIFF) {
        fProcessor.setXLIFF(mInXLIFFFile.getAbsolutePath());
        mLg.println("FOProcessor setXLIFF: " + mInXLIFFFile.getAbsolutePath());
      }
      // A missing data file does not fail the run: the template is rendered against an empty
      // <dummy/> document instead.
      if (!mInDataFile.exists()) {
        fProcessor.setData(new StringReader("<dummy/>"));
        mLg.println("FOProcessor setData: dummy data" );
      } else {
        fProcessor.setData(mInDataFile.getAbsolutePath());
        mLg.println("FOProcessor setData: " + mInDataFile.getAbsolutePath());
      }
      fProcessor.setTemplate(mTmpXSLFile.getAbsolutePath());
      fProcessor.setOutput(mOutFile.getAbsolutePath());
      if (mLocale != null) {
        fProcessor.setLocale(mLocale);
        mLg.println("FOProcessor setLocale: " + mLocale);
      }
      // Each case passes its own numeric format code. HTML, Excel and MHTML also send generated
      // images to <tmppath>/tmp/ with ./ as base URI. HTML and Excel also place CSS in <tmppath>.
      switch(mOutType) {
        case OUT_TYPE_PDF:
        case OUT_TYPE_PDF_WITH_XLIFF:
          fProcessor.setOutputFormat((byte) 1);
          fProcessor.setConfig(p);
          break;
        case OUT_TYPE_HTML:
          fProcessor.setOutputFormat((byte) 3);
          p.put("html-image-dir", mCurrentDirPath + mTmpDir);
          p.put("html-image-base-uri","./");
          p.put("html-css-dir", mCurrentDirPath);
          p.put("html-css-base-uri", "./");
          fProcessor.setConfig(p);
          break;
        case OUT_TYPE_EXCEL:
          fProcessor.setOutputFormat((byte) 4);
          p.put("html-image-dir", mCurrentDirPath + mTmpDir);
          p.put("html-image-base-uri","./");
          p.put("html-css-dir", mCurrentDirPath);
          p.put("html-css-base-uri", "./");
          fProcessor.setConfig(p);
          break;
        case OUT_TYPE_RTF:
          fProcessor.setOutputFormat((byte) 2);
          fProcessor.setConfig(p);
          break;
        case OUT_TYPE_MHTML:
          mLg.println("Output type: MHTML");
          p.put("html-image-dir", mCurrentDirPath + mTmpDir);
          p.put("html-image-base-uri","./");
          // The xslt.-prefixed key carries a value wrapped in single quotes, the form of an XPath
          // string literal.
          p.put("xslt._XDOCHARTTYPE", "'image/png'" );

          fProcessor.setOutputFormat((byte) 35);
          fProcessor.setConfig(p);
          break;

        case OUT_TYPE_DOCX:
          fProcessor.setOutputFormat((byte) 21);
          fProcessor.setConfig(p);
          break;

        case OUT_TYPE_EXCEL2007:
          fProcessor.setOutputFormat((byte) 36);
          fProcessor.setConfig(p);
          break;

        case OUT_TYPE_PPT:
          fProcessor.setOutputFormat((byte) 25);
          fProcessor.setConfig(p);
          break;
        case OUT_TYPE_PPT2007:
          fProcessor.setOutputFormat((byte) 26);
          fProcessor.setConfig(p);
          break;
        default: // pdf
          fProcessor.setOutputFormat((byte) 1);
          fProcessor.setConfig(p);
          break;
      }
      // The config file is applied after the properties set above; which of the two takes effect
      // for a shared key is left to FOProcessor.
      if (mXDOConfFile.isFile()) {
        fProcessor.setConfig(mXDOConfFile.getAbsolutePath());
        mLg.println("FOProcessor setConfig: " + mXDOConfFile.getAbsolutePath());
      }
      fProcessor.generate();
      mLg.println("Run XDO end");
      return true;
    } catch (Exception e) {
      e.printStackTrace(mLg.getLogWriter());
      return false;
    }
  }

  /**
   * Reads the original template, not the tmp.rtf copy. The XLIFF goes to mOutFile, which readXML
   * set from <xlifffile>. The processor's main output goes to tmp/out.fo.
   */
  private boolean runRTFtoXliff()
  {
    try {
      mLg.println("Run XDO Start");
      File foFile = new File(mCurrentDirPath + mTmpDir, "out.fo");
      RTFProcessor rProcessor = new RTFProcessor(mInTemplateFile.getAbsolutePath());
      rProcessor.setXLIFFOutput(mOutFile.getAbsolutePath());
      rProcessor.setOutput(foFile.getAbsolutePath());
      if (mLocale != null) {
        rProcessor.setLocale(mLocale);
      }
      if (mXDOConfFile.isFile()) {
        rProcessor.setConfig(mXDOConfFile.getAbsolutePath());
      }
      rProcessor.process();
      mLg.println("Run XDO end");
      return true;
    } catch (Exception e) {
      e.printStackTrace(mLg.getLogWriter());
      return false;
    }
  }

  /**
   * Single RTF stage: the generated stylesheet itself is the result, written straight to mOutFile.
   */
  private boolean runRTFtoXSL()
  {
    try {
      mLg.println("Run XDO Start");
      RTFProcessor rProcessor = new RTFProcessor(mInTemplateFile.getAbsolutePath());
      rProcessor.setOutput(mOutFile.getAbsolutePath());
      if (mLocale != null) {
        rProcessor.setLocale(mLocale);
      }
      if (mXDOConfFile.isFile()) {
        rProcessor.setConfig(mXDOConfFile.getAbsolutePath());
      }
      rProcessor.process();
      mLg.println("Run XDO end");
      return true;
    } catch (Exception e) {
      e.printStackTrace(mLg.getLogWriter());
      return false;
    }
  }

  /**
   * The RTF stage writes tmp/tmp.xsl, then FOUtility combines it with the data file, and the
   * returned stream is copied to mOutFile in 256-byte chunks.
   */
  private boolean runRTFtoFO()
  {
    try {
      mLg.println("Run XDO Start");
      RTFProcessor rProcessor = new RTFProcessor(mInTemplateFile.getAbsolutePath());
      rProcessor.setOutput(mTmpXSLFile.getAbsolutePath());
      if (mLocale != null) {
        rProcessor.setLocale(mLocale);
      }
      if (mXDOConfFile.isFile()) {
        rProcessor.setConfig(mXDOConfFile.getAbsolutePath());
      }
      rProcessor.process();
      FOUtility foUtil = new FOUtility();
      foUtil.setXml(mInDataFile.getAbsolutePath());
      foUtil.setXsl(mTmpXSLFile.getAbsolutePath());
      InputStream foIs = foUtil.createFO();
      FileOutputStream output = new FileOutputStream(mOutFile);
      int len;
      byte[] buf = new byte[256];
      while((len = foIs.read(buf)) != -1)
      {
        output.write(buf, 0, len);
      }
      output.flush();
      output.close();
      foIs.close();
      mLg.println("Run XDO end");
      return true;
    } catch (Exception e) {
      e.printStackTrace(mLg.getLogWriter());
      return false;
    }
  }

  /**
   * Fills the original template with the data file through FormProcessor in one step; no
   * stylesheet or temporary copy is involved.
   */
  private boolean runPDFForm() {
    try {
      mLg.println("Run XDO Start");
      FormProcessor fProcessor = new FormProcessor();
      fProcessor.setTemplate(mInTemplateFile.getAbsolutePath());
      fProcessor.setData(mInDataFile.getAbsolutePath());
      fProcessor.setOutput(mOutFile.getAbsolutePath());
      if (mXDOConfFile.isFile()) {
        fProcessor.setConfig(mXDOConfFile.getAbsolutePath());
      }
      if (mLocale != null) {
        fProcessor.setLocale(mLocale);
      }
      fProcessor.process();
      mLg.println("Run XDO end");
      return true;
    } catch (Exception e) {
      e.printStackTrace(mLg.getLogWriter());
      return false;
    }
  }

  /**
   * Fills the fields main relies on. The elements template, data, tmppath, locale, tbhome,
   * mastertemplate, userconfigdir and type are required. Each is read from the first matching
   * element's first child, so a missing or empty one throws and the method returns false. Only
   * <out> may be absent or empty; <xlifffile> is needed for the two XLIFF types.
   */
  private boolean readXML(String pParamFile) throws Exception
  {
    try
    {
      DOMParser domParser = new DOMParser();
      // Whitespace is kept, so values are taken verbatim: <template> a.rtf</template> yields the
      // path " a.rtf".
      domParser.setPreserveWhitespace(true);
      FileInputStream fis = new FileInputStream(pParamFile);
      domParser.parse(fis);
      XMLDocument xmlDocument = domParser.getDocument();
      fis.close();

      Element root = xmlDocument.getDocumentElement();

      // Template File
      NodeList list = root.getElementsByTagName("template");
      Element el = (Element)list.item(0);
      String strVal = el.getFirstChild().getNodeValue();
      mInTemplateFile = new File(strVal);

      // Data File
      list = root.getElementsByTagName("data");
      el = (Element)list.item(0);
      strVal = el.getFirstChild().getNodeValue();
      mInDataFile = new File(strVal);

      // Out file
      try {
        // Inside its own try so that a missing or empty <out> is silently skipped and main falls
        // back to the generated output name.
        list = root.getElementsByTagName("out");
        el = (Element)list.item(0);
        strVal = el.getFirstChild().getNodeValue();
        if (strVal.length() > 0) {
          mOutFile = new File(strVal);
          mIsOutFileset = true;
        }
      } catch (Exception e) {
      }

      // TMP path
      list = root.getElementsByTagName("tmppath");
      el = (Element)list.item(0);
      strVal = el.getFirstChild().getNodeValue();
      mCurrentDirPath = strVal;

      // Locale
      list = root.getElementsByTagName("locale");
      el = (Element)list.item(0);
      strVal = el.getFirstChild().getNodeValue();
      mLocale = strVal;

      // TB Installaion Dir
      list = root.getElementsByTagName("tbhome");
      el = (Element)list.item(0);
      strVal = el.getFirstChild().getNodeValue();
      mInstallationDirPath = strVal;

      // Master Template
      list = root.getElementsByTagName("mastertemplate");
      el = (Element)list.item(0);
      strVal = el.getFirstChild().getNodeValue();
      mMasterTemplateFile = new File(strVal);

      // User Config Dir
      list = root.getElementsByTagName("userconfigdir");
      el = (Element)list.item(0);
      strVal = el.getFirstChild().getNodeValue();
      mUserConfigDirPath = strVal;

      // Out Type
      list = root.getElementsByTagName("type");
      el = (Element)list.item(0);
      strVal = el.getFirstChild().getNodeValue();
      setOutType(strVal);

      // For XLIFF output, <xlifffile> replaces any <out> path as the output file; for PDFWITHXLIFF
      // it is the translation input instead.
      switch (mOutType) {
        case OUT_TYPE_XLIFF:
          list = root.getElementsByTagName("xlifffile");
          el = (Element)list.item(0);
          strVal = el.getFirstChild().getNodeValue();
          mOutFile = new File(strVal);
          break;
        case OUT_TYPE_PDF_WITH_XLIFF:
          list = root.getElementsByTagName("xlifffile");
          el = (Element)list.item(0);
          strVal = el.getFirstChild().getNodeValue();
          mInXLIFFFile = new File(strVal);
          break;
        default:
          break;
      }

      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Case-insensitive match against fixed names. An unmatched value leaves mOutType unchanged, so
   * "excel2007" selects EXCEL2007 while "XLS" keeps the PDF default.
   */
  private void setOutType(String type){

    if (type.equalsIgnoreCase("HTML")) {
      mOutType = OUT_TYPE_HTML;
    } else if (type.equalsIgnoreCase("PDF")) {
      mOutType = OUT_TYPE_PDF;
    } else if (type.equalsIgnoreCase("XSL")) {
      mOutType = OUT_TYPE_XSL;
    } else if (type.equalsIgnoreCase("FO")) {
      mOutType = OUT_TYPE_FO;
    } else if (type.equalsIgnoreCase("EXCEL")) {
      mOutType = OUT_TYPE_EXCEL;
    } else if (type.equalsIgnoreCase("RTF")) {
      mOutType = OUT_TYPE_RTF;
    } else if (type.equalsIgnoreCase("XLIFF")) {
      mOutType = OUT_TYPE_XLIFF;
    } else if (type.equalsIgnoreCase("PDFFORM")) {
      mOutType = OUT_TYPE_PDFFORM;
    } else if (type.equalsIgnoreCase("PDFWITHXLIFF")) {
      mOutType = OUT_TYPE_PDF_WITH_XLIFF;
    } else if (type.equalsIgnoreCase("PPT")) {
      mOutType = OUT_TYPE_PPT;
    } else if (type.equalsIgnoreCase("PPT2007")) {
      mOutType = OUT_TYPE_PPT2007;
    } else if (type.equalsIgnoreCase("MHTML")) {
      mOutType = OUT_TYPE_MHTML;
    } else if (type.equalsIgnoreCase("Excel2007")) {
      mOutType = OUT_TYPE_EXCEL2007;
    } else if (type.equalsIgnoreCase("DOCX")) {
      mOutType = OUT_TYPE_DOCX;
    }
  }
}
