/*
 * An unchecked exception that saves its own stack trace to a new file under AppDirs.getLogDir()
 * each time one is constructed. If the write fails, the error goes to Logger and the exception is
 * still created.
 */
package com.renletro.exception;

import com.renletro.emv2.AppDirs;
import com.renletro.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoggingException extends RuntimeException {
	/**
	 * 将异常堆栈保存为文件进行记录
	 */
	private DateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	
	
	private	File logFile=AppDirs.getLogDir();

	public LoggingException() {
		super();
		// Field initializers run after super() and before this line, so dateFormat and logFile are
		// already set when saveStackTrace uses them.
		saveStackTrace(this);
	}

	public LoggingException(String detailMessage) {
		super(detailMessage);
		saveStackTrace(this);
	}

	/**
	 * Returns the written file's name, or null when the write step threw; both constructors
	 * discard the result.
	 */
	private String saveStackTrace(RuntimeException e) {
		String fileName=null;
		StringBuffer buffer = new StringBuffer();
		Writer wr = new StringWriter();
		PrintWriter out = new PrintWriter(wr);
		e.printStackTrace(out);
		Throwable causedBy=e.getCause();
		while(causedBy!=null){
			causedBy.printStackTrace(out);
			causedBy=causedBy.getCause();
		}
		out.close();
		buffer.append(wr.toString());
		try {
			long timestamp=System.currentTimeMillis();
			// The millisecond suffix keeps files made within the same second apart; the date part
			// alone would give them the same name.
			fileName="bw-exception-"+dateFormat.format(new Date())+"-"+timestamp+".log";
			File outFile=new File(logFile.getAbsoluteFile()+File.separator+fileName);
			if(!outFile.exists()){
				outFile.createNewFile();
			}
			if(logFile!=null){
				FileOutputStream dumpLog=new FileOutputStream(outFile);
				dumpLog.write(buffer.toString().getBytes());
				dumpLog.close();
			}
		} catch (Exception ex) {
			Logger.logException(getClass(), ex);
			fileName=null;
		}
		return fileName;
	}
	
}
