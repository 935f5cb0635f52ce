/*
 * Sends log lines to standard output until setLogs redirects them to a UTF-8 file log/rtf2pdf.log
 * under the given path; the constructor first deletes any earlier file.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class TBLogger {
	
	private String mCurrentDirPath = "";
	
	public File mLogFile = null;
	/**
	 * Not autoflushed, so console output may wait until closeLogs.
	 */
	private PrintWriter mSystemLog = new PrintWriter(System.out);
	
	public TBLogger(String path){
		mCurrentDirPath = path;
		deleteLogs();
	}
	
	public String getLogFileName(){
		
		return getLogDirName() + "/rtf2pdf.log";
		
	}
		
	public String getLogDirName(){
		return mCurrentDirPath + "/log";
	}
	
	private boolean createDirs(){
		boolean ret = true;
		File logDir = new File( getLogDirName() );
		if( !logDir.exists() ){
			// mkdir makes only the last directory, so a missing parent fails here.
			if( !logDir.mkdir() ){
				ret = false;
				System.out.println( "Log Dir creations failed" );
			}
		}
		
		return ret;
	}
	
	public void setLogs(){
		
		createDirs();
		
		File logFile = new File( getLogFileName() );
		
		try {
			// Autoflush on each println; if opening fails, the earlier writer stays in use.
			mSystemLog = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile) , "UTF-8"), true);
		} catch (IOException e) {
			e.printStackTrace(System.err);
		}
		
		
	}
	
	public void println( String message ){
		mSystemLog.println( message );

	}
	
	public void println( Object message ){
		mSystemLog.println( message );

	}
	
	public void closeLogs(){
		// If setLogs never succeeded, this closes System.out itself.
		mSystemLog.close();
	}
	
	private void deleteLogs(){
		
		File logFile = new File( getLogFileName() );
		
		if( logFile.exists() ){
			logFile.delete();
		}
			
		
	}

	public PrintWriter getLogWriter(){
		return mSystemLog;
	}
}
